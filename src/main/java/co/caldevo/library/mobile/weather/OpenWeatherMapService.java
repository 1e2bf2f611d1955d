/*
 * Retrofit interface whose getWeather sends GET /weather with lat and lon query parameters and
 * blocks until the reply is mapped to a WeatherForecast.
 */
package co.caldevo.library.mobile.weather;

import retrofit.http.GET;
import retrofit.http.Query;

/**
 * The weather server's current-weather call.
 */
public interface OpenWeatherMapService {

    @GET("/weather")
    WeatherForecast getWeather(@Query("lat") double latitude, @Query("lon") double longitude);
}
