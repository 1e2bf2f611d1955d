/*
 * Data-layer store for the latest weather: the phone sets the fields and commits, and the watch
 * reads them back after a reload or a change event. Every value sits in the base class's Bundle
 * under the keys below.
 */
package co.caldevo.library.model;

import android.content.Context;

import co.caldevo.library.model.datastores.DataItemStore;

/**
 * The last weather that the phone fetched, kept under the path /weather.
 */
public class WeatherStore extends DataItemStore {
    private static final String KEY_TEMPERATURE = "temperature";
    private static final String KEY_WEATHER_ICON = "weather_icon";
    private static final String KEY_FORECAST_DATE = "forecast_date";
    private static final String KEY_CITY = "city";
    private static final String KEY_CONDITION = "condition";

    public WeatherStore(Context context) {
        super(context);
    }

    public void setTemperature(double kelvin) {
        // Kept raw in Kelvin; TemperatureFormat.convert turns it into a display unit.
        putDouble(KEY_TEMPERATURE, kelvin);
    }

    /**
     * In Kelvin; -1 while no temperature is known.
     */
    public double getTemperature() {
        // -1 is below absolute zero, so it cannot collide with a real reading and a caller can
        // test for it.
        return getDouble(KEY_TEMPERATURE, -1);
    }

    public void setWeatherIcon(String icon) {
        putString(KEY_WEATHER_ICON, icon);
    }

    public String getWeatherIcon() {
        // Null while no icon has been stored.
        return getString(KEY_WEATHER_ICON);
    }

    public void setForecastDate(long forecastDate) {
        // Only written here; no getter reads this value back.
        putLong(KEY_FORECAST_DATE, forecastDate);
    }

    public void setCity(String city) {
        putString(KEY_CITY, city);
    }

    public void setCondition(String condition) {
        putString(KEY_CONDITION, condition);
    }

    @Override
    public String getPath() {
        // Both apps must use this exact path, because the container matches change events by exact
        // path and reload looks the item up by it.
        return "/weather";
    }
}
