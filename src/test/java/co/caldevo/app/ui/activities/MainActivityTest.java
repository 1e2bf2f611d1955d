/*
 * Robolectric tests that drive MainActivity: the tab bar and pager, the watchface page's buttons,
 * the settings page's four preferences, the weather-updates service, and the toast shown when a
 * commit fails. Settings changes go through each preference's change listener. After each change
 * the main looper is idled, so that posted work runs before the assertions.
 */
package co.caldevo.app.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import co.caldevo.app.model.SettingsStore;
import co.caldevo.library.mobile.weather.WeatherCheckingService;
import co.caldevo.library.model.TemperatureFormat;
import co.caldevo.simplistics.watch.face.wear.R;

import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static void idle() {
        // Runs every task waiting on the main looper, so work the activity posted finishes before
        // the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity start() {
        // setup takes the activity through create, start and resume before the first idle.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static PreferenceScreen settingsScreen(MainActivity activity) {
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.activity_main_view_pager + ":1");
        return fragment.getPreferenceScreen();
    }

    private static void change(MainActivity activity, int index, Object newValue) {
        Preference preference = settingsScreen(activity).getPreference(index);
        // Calls the listener directly instead of clicking, and requires it to accept the value; a
        // false return would mean the preference is not saved.
        assertTrue(preference.getOnPreferenceChangeListener().onPreferenceChange(preference, newValue));
        idle();
    }

    /** The settings as the watch reads them from the data layer. */
    private static SettingsStore watchSettings() {
        // A second client and a new SettingsStore read the settings back from the data layer, as
        // the watch would.
        GoogleApiClient client = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).build();
        client.connect();
        SettingsStore store = new SettingsStore(RuntimeEnvironment.getApplication());
        store.reload(client);
        return store;
    }

    @Test
    public void tabsAndPagerStayInStep() {
        MainActivity activity = start();
        ActionBar actionBar = activity.getActionBar();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.activity_main_view_pager);
        assertEquals(2, actionBar.getTabCount());
        assertEquals("Watchface", actionBar.getTabAt(0).getText());
        assertEquals("Settings", actionBar.getTabAt(1).getText());

        actionBar.selectTab(actionBar.getTabAt(1));
        idle();
        // Selecting the second tab moves the pager to page 1, and that page holds the preferences.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(settingsScreen(activity).getPreferenceCount() > 0);

        pager.setCurrentItem(0);
        idle();
        // Paging back selects the first tab, so tabs and pager stay in step both ways.
        assertEquals(0, actionBar.getSelectedNavigationIndex());
    }

    @Test
    public void watchfacePageShowsTheWatchAndOpensTheStore() {
        MainActivity activity = start();
        assertNotNull(((ImageView) activity.findViewById(R.id.fragment_watchface_img_watch)).getDrawable());

        activity.findViewById(R.id.fragment_watchface_btn_rate_us).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate button opens the app's own store page through a market URI built from its
        // package name.
        assertEquals("market://details?id=co.caldevo.simplistics.watch.face.wear", rate.getDataString());

        activity.findViewById(R.id.fragment_watchface_btn_more_faces).performClick();
        assertEquals("http://faces.example/redirect/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void settingsPageSavesAndCommitsEachSetting() {
        MainActivity activity = start();
        PreferenceScreen screen = settingsScreen(activity);
        // Indices 0 to 3 follow this order, and every change(activity, index, ...) call below
        // depends on it.
        assertEquals(4, screen.getPreferenceCount());
        assertEquals("Analog watch mode", screen.getPreference(0).getTitle());
        assertEquals("Show weather", screen.getPreference(1).getTitle());
        assertEquals("12/24-hour format", screen.getPreference(2).getTitle());
        assertEquals("Temperature Unit", screen.getPreference(3).getTitle());
        assertEquals("12-hour mode", screen.getPreference(2).getSummary());
        assertEquals("Fahrenheit", screen.getPreference(3).getSummary());
        // Starting state: 12-hour mode, Fahrenheit, weather shown, and the 12/24 option enabled.
        assertTrue(screen.getPreference(2).isEnabled());
        assertTrue(((CheckBoxPreference) screen.getPreference(1)).isChecked());

        change(activity, 2, "24");
        change(activity, 3, TemperatureFormat.CELSIUS.getKey());
        // Analog mode is switched on last, after the clock format and unit have been changed.
        change(activity, 0, true);

        SettingsStore watch = watchSettings();
        assertTrue(watch.isAnalogMode());
        assertTrue(watch.is24hFormat(false));
        assertEquals(TemperatureFormat.CELSIUS, watch.getTemperatureFormat(null));
        screen = settingsScreen(activity);
        assertEquals("24-hour mode", screen.getPreference(2).getSummary());
        assertEquals("Celsius", screen.getPreference(3).getSummary());
        // With analog mode on, the 12/24-hour option is disabled, yet its 24-hour value is still
        // kept.
        assertFalse(screen.getPreference(2).isEnabled());
        assertTrue(((CheckBoxPreference) screen.getPreference(0)).isChecked());
        // No toast means none of the three commits reported a failure.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void showWeatherStartsAndStopsTheUpdates() {
        MainActivity activity = start();
        Application application = RuntimeEnvironment.getApplication();

        change(activity, 1, false);
        assertFalse(watchSettings().isShowWeather());
        assertFalse(WeatherCheckingService.isWeatherUpdateStarted(application));
        // Turning weather off stops WeatherCheckingService and clears its started flag.
        assertEquals(WeatherCheckingService.class.getName(),
                shadowOf(application).getNextStoppedService().getComponent().getClassName());

        // Turning it back on sets the flag and starts the service again.
        change(activity, 1, true);
        assertTrue(WeatherCheckingService.isWeatherUpdateStarted(application));
        assertEquals(WeatherCheckingService.class.getName(),
                shadowOf(application).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void failedCommitShowsTheToast() {
        MainActivity activity = start();
        // After the disconnect, the next commit fails and the activity answers with the toast.
        activity.getGoogleApiClient().disconnect();
        change(activity, 0, true);
        assertEquals("Couldn't communicate with watch.", ShadowToast.getTextOfLatestToast());
    }
}
