/*
 * Wraps the private "smart_watch" SharedPreferences file that holds the phone's weather-updates
 * flag; reads go straight to the file, and writes go through apply.
 */
package co.caldevo.library.mobile;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The phone app's own flags, kept in SharedPreferences.
 */
public class Preferences {
    private static final String KEY_WEATHER_UPDATES_ON = "weather_updates_on";

    private final SharedPreferences mPreferences;

    public Preferences(Context context) {
        mPreferences = context.getSharedPreferences("smart_watch", Context.MODE_PRIVATE);
    }

    public boolean isWeatherUpdatesOn() {
        // False while nothing is stored, so containsWeatherUpdatesOn is the way to tell "never
        // set" from "set off".
        return mPreferences.getBoolean(KEY_WEATHER_UPDATES_ON, false);
    }

    /**
     * True once a value has been stored, on or off.
     */
    public boolean containsWeatherUpdatesOn() {
        return mPreferences.contains(KEY_WEATHER_UPDATES_ON);
    }

    public void setWeatherUpdates(boolean on) {
        // apply changes the in-memory value at once and writes to disk in the background, so a
        // read right after already sees the new value.
        mPreferences.edit().putBoolean(KEY_WEATHER_UPDATES_ON, on).apply();
    }
}
