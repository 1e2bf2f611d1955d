/*
 * Android application class that records its single instance in a static field from the
 * constructor and exposes it through two static getters. On creation it builds a SettingsStore,
 * registers it with the inherited store container, and resumes weather updates only if they were
 * already started.
 */
package co.caldevo.app;

import co.caldevo.app.model.SettingsStore;
import co.caldevo.library.model.SmartWatchApplication;
import co.caldevo.library.mobile.weather.WeatherCheckingService;

public class SimplisticsApplication extends SmartWatchApplication
{
    /**
     * Null until the platform constructs the application; both getInstance and
     * getSimplisticsInstance return this field.
     */
    private static SimplisticsApplication sInstance;

    private SettingsStore mSettingsStore;

    public static SmartWatchApplication getInstance()
    {
        return getSimplisticsInstance();
    }

    public static SimplisticsApplication getSimplisticsInstance()
    {
        return sInstance;
    }

    public SimplisticsApplication()
    {
        sInstance = this;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        mSettingsStore = new SettingsStore(this);

        getStoreContainer().addStore(mSettingsStore);

        // Only restarts updates that were already running, so a user who turned weather off does
        // not get updates again at launch.
        if(WeatherCheckingService.isWeatherUpdateStarted(sInstance))
        {
            WeatherCheckingService.startUpdates(this);
        }
    }

    public SettingsStore getSettingsStore()
    {
        return mSettingsStore;
    }
}
