/*
 * Typed accessors over a DataItemStore that lives under the "/settings" path. Each setter writes
 * one key with putBoolean or putString, and each getter reads that key back with a default. The
 * temperature format is stored as its key string, and a null format stores null.
 */
package co.caldevo.app.model;

import android.content.Context;

import co.caldevo.library.model.TemperatureFormat;
import co.caldevo.library.model.datastores.DataItemStore;

public class SettingsStore extends DataItemStore
{
    private static final String KEY_IS_ANALOG_MODE = "analog_mode";
    private static final String KEY_TEMPERATURE_TYPE = "temperature_type";
    private static final String KEY_IS_24H_FORMAT = "is_24h_format";
    private static final String KEY_SHOW_WEATHER = "show_weather";

    public SettingsStore(Context context)
    {
        super(context);
    }

    public void setIsAnalogMode(boolean isAnalogMode)
    {
        putBoolean(KEY_IS_ANALOG_MODE, isAnalogMode);
    }

    public boolean isAnalogMode()
    {
        // With no stored value the watch is in digital mode.
        return getBoolean(KEY_IS_ANALOG_MODE, false);
    }

    public void setTemperatureFormat(TemperatureFormat format)
    {
        putString(KEY_TEMPERATURE_TYPE, format == null ? null : format.getKey());
    }

    public TemperatureFormat getTemperatureFormat(TemperatureFormat def)
    {
        // The stored key string is mapped back through TemperatureFormat.getByKey, and the
        // caller's def is passed as the fallback.
        return TemperatureFormat.getByKey(getString(KEY_TEMPERATURE_TYPE), def);
    }

    public void setIs24hFormat(boolean is24hFormat)
    {
        putBoolean(KEY_IS_24H_FORMAT, is24hFormat);
    }

    public boolean is24hFormat(boolean def)
    {
        // The caller supplies the default; the settings screen passes false, which means 12-hour
        // mode.
        return getBoolean(KEY_IS_24H_FORMAT, def);
    }

    public void setShowWeather(boolean showWeather)
    {
        putBoolean(KEY_SHOW_WEATHER, showWeather);
    }

    public boolean isShowWeather()
    {
        // With no stored value weather is shown.
        return getBoolean(KEY_SHOW_WEATHER, true);
    }

    @Override
    public String getPath()
    {
        return "/settings";
    }
}
