/*
 * Reply holder that the REST layer fills by field name from the server's JSON, so main, weather,
 * name, temp and icon must keep their names; there are no setters, and a key missing from the
 * reply leaves its field null or zero.
 */
package co.caldevo.library.mobile.weather;

import java.util.List;

/**
 * The current weather as the weather server answers it; the temperature is in Kelvin.
 */
public class WeatherForecast {
    private Main main;
    private List<Weather> weather;
    private String name;

    public Main getMain() {
        return main;
    }

    public List<Weather> getWeather() {
        return weather;
    }

    public String getName() {
        return name;
    }

    public static class Main {
        private double temp;

        public double getTemp() {
            return temp;
        }
    }

    public static class Weather {
        private String main;
        private String icon;

        public String getMain() {
            return main;
        }

        public String getIcon() {
            return icon;
        }
    }
}
