/*
 * Preference screen that edits the shared SettingsStore and sends each change through the hosting
 * activity's GoogleApiClient. When the activity is created it registers a store listener and
 * reloads the store. Every store update rebuilds the whole screen from the current stored values.
 * Each preference's change listener writes the new value, commits the store and accepts the
 * change; the weather toggle also starts or stops weather updates. The listener is removed in
 * onDestroy.
 */
package co.caldevo.app.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.caldevo.app.SimplisticsApplication;
import co.caldevo.app.model.SettingsStore;
import co.caldevo.app.ui.activities.MainActivity;
import co.caldevo.library.model.TemperatureFormat;
import co.caldevo.library.mobile.weather.WeatherCheckingService;
import co.caldevo.library.model.datastores.DataItemStore;

import com.google.android.gms.common.api.GoogleApiClient;

public class SettingsFragment extends PreferenceFragment
{
    /**
     * The display names and the stored keys are parallel arrays: index 0 is Fahrenheit and index 1
     * is Celsius.
     */
    private String[] mTemperatureFormatEntries = new String[] { "Fahrenheit", "Celsius" };
    private String[] mTemperatureFormatEntryValues = new String[] { TemperatureFormat.FAHRENHEIT.getKey(), TemperatureFormat.CELSIUS.getKey() };

    private String[] mHourFormatEntries = new String[] { "12-hour mode", "24-hour mode" };
    /**
     * Index 1, "24", is read as 24-hour mode; any other value means 12-hour mode.
     */
    private String[] mHourFormatEntryValues = new String[] { "12", "24" };

    private CheckBoxPreference mShowWeather;
    private CheckBoxPreference mIsAnalogMode;
    private ListPreference mHourFormatPreference;
    private ListPreference mTemperatureFormatPreference;

    private SettingsStore mSettingsStore;

    /**
     * isCached is ignored; a cached update and a fresh update both rebuild the screen.
     */
    private DataItemStore.DataItemStoreListener mSettingsListener = new DataItemStore.DataItemStoreListener()
    {
        @Override
        public void onDataItemStoreUpdated(boolean isCached)
        {
            initScreen();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setBackgroundColor(Color.rgb(26, 26, 26));

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Depends on the application's onCreate having already created the store.
        mSettingsStore = SimplisticsApplication.getSimplisticsInstance().getSettingsStore();

        mSettingsStore.registerListener(mSettingsListener);
        // The screen is built only from the listener, so the listener must be registered before
        // reload for the reloaded values to show.
        mSettingsStore.reload(getGoogleApiClient());
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Still null if the fragment is destroyed before onActivityCreated has run.
        if(mSettingsStore != null)
        {
            mSettingsStore.unregisterListener(mSettingsListener);
        }
    }

    private void initScreen()
    {
        // Each call creates a new screen, and the preference fields are reassigned to the new
        // objects, so handlers always refer to the current controls.
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());

        mIsAnalogMode = new CheckBoxPreference(getActivity());
        mIsAnalogMode.setTitle("Analog watch mode");
        // The control starts from the stored value, not from values held by the preference
        // framework.
        mIsAnalogMode.setDefaultValue(mSettingsStore.isAnalogMode());
        mIsAnalogMode.setSummaryOn("Watch is in analog mode");
        mIsAnalogMode.setSummaryOff("Watch is in digital mode");
        mIsAnalogMode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                mSettingsStore.setIsAnalogMode((Boolean)newValue);
                mSettingsStore.commit(getGoogleApiClient());
                return true;
            }
        });

        screen.addPreference(mIsAnalogMode);

        mShowWeather = new CheckBoxPreference(getActivity());
        mShowWeather.setTitle("Show weather");
        mShowWeather.setDefaultValue(mSettingsStore.isShowWeather());
        mShowWeather.setSummaryOn("Show");
        mShowWeather.setSummaryOff("Hide");
        mShowWeather.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                boolean showWeather = (Boolean)newValue;

                mSettingsStore.setShowWeather(showWeather);
                mSettingsStore.commit(getGoogleApiClient());

                if(showWeather)
                {
                    WeatherCheckingService.startUpdates(getActivity());
                }
                else
                {
                    WeatherCheckingService.stopUpdates(getActivity());
                }

                return true;
            }
        });

        screen.addPreference(mShowWeather);

        String hourFormat;
        // Maps the stored boolean to an entry value: true gives "24", while false or no stored
        // value gives "12".
        if(mSettingsStore.is24hFormat(false))
        {
            hourFormat = mHourFormatEntryValues[1];
        }
        else
        {
            hourFormat = mHourFormatEntryValues[0];
        }

        mHourFormatPreference = new ListPreference(getActivity());
        mHourFormatPreference.setTitle("12/24-hour format");
        mHourFormatPreference.setEntries(mHourFormatEntries);
        mHourFormatPreference.setEntryValues(mHourFormatEntryValues);
        mHourFormatPreference.setDefaultValue(hourFormat);
        // Disabled whenever the store says analog mode. The state is read only here, so it changes
        // when the screen is next rebuilt.
        mHourFormatPreference.setEnabled(!mSettingsStore.isAnalogMode());
        setEntrySummary(mHourFormatPreference, hourFormat);
        mHourFormatPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                setEntrySummary(mHourFormatPreference, newValue);
                // Example: choosing "24" stores true and choosing "12" stores false, because only
                // index 1 is compared.
                mSettingsStore.setIs24hFormat(mHourFormatEntryValues[1].equals(newValue));
                mSettingsStore.commit(getGoogleApiClient());

                return true;
            }
        });

        screen.addPreference(mHourFormatPreference);

        // Fahrenheit is shown when no format is stored.
        TemperatureFormat temperatureFormat = mSettingsStore.getTemperatureFormat(TemperatureFormat.FAHRENHEIT);

        mTemperatureFormatPreference = new ListPreference(getActivity());
        mTemperatureFormatPreference.setTitle("Temperature Unit");
        mTemperatureFormatPreference.setEntries(mTemperatureFormatEntries);
        mTemperatureFormatPreference.setEntryValues(mTemperatureFormatEntryValues);
        mTemperatureFormatPreference.setDefaultValue(temperatureFormat.getKey());
        setEntrySummary(mTemperatureFormatPreference, temperatureFormat.getKey());
        mTemperatureFormatPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                setEntrySummary(mTemperatureFormatPreference, newValue);
                mSettingsStore.setTemperatureFormat(TemperatureFormat.getByKey((String) newValue));
                mSettingsStore.commit(getGoogleApiClient());

                return true;
            }
        });

        screen.addPreference(mTemperatureFormatPreference);

        setPreferenceScreen(screen);
    }

    /**
     * Shows the display label of a value as the summary. For example, "24" is found at index 1 and
     * shows "24-hour mode". A value with no match sets the summary to null. The cast means
     * entryValue must be a String.
     */
    private void setEntrySummary(ListPreference pref, Object entryValue)
    {
        int index = pref.findIndexOfValue((String)entryValue);
        String summary = null;
        if(index >= 0)
        {
            summary = (String) pref.getEntries()[index];
        }

        pref.setSummary(summary);
    }

    private MainActivity getMainActivity()
    {
        return (MainActivity)getActivity();
    }

    private GoogleApiClient getGoogleApiClient()
    {
        // The cast assumes the host is MainActivity; any other host throws ClassCastException.
        return getMainActivity().getGoogleApiClient();
    }
}
