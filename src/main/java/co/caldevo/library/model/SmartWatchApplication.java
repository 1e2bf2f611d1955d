/*
 * Application that builds the preferences, registers the weather store in a store container and
 * makes that container the Wearable data-layer listener, so data items changed elsewhere land in
 * the matching store. Other code reaches these objects through getInstance once onCreate has run;
 * the weather REST service is built lazily on first use.
 */
package co.caldevo.library.model;

import android.app.Application;

import co.caldevo.library.mobile.Preferences;
import co.caldevo.library.mobile.weather.OpenWeatherMapService;
import co.caldevo.library.model.datastores.DataItemStoreContainer;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

import retrofit.RestAdapter;

/**
 * The application of both apps: it keeps the data stores in step with the Wearable data layer.
 */
public class SmartWatchApplication extends Application {

    /**
     * The system property that gives the weather server's address.
     */
    public static final String WEATHER_ENDPOINT_PROPERTY = "weather.endpoint";
    private static final String DEFAULT_WEATHER_ENDPOINT = "http://api.openweathermap.org/data/2.5";

    /**
     * Set in onCreate, so getInstance returns null before the application has been created.
     */
    private static SmartWatchApplication sInstance;

    private DataItemStoreContainer mStoreContainer;
    private WeatherStore mWeatherStore;
    private Preferences mPreferences;
    private GoogleApiClient mGoogleApiClient;
    private OpenWeatherMapService mWeatherService;

    public static SmartWatchApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;

        mPreferences = new Preferences(this);
        mStoreContainer = new DataItemStoreContainer();
        mWeatherStore = new WeatherStore(this);
        // Only stores added to the container receive data-layer changes; a store built elsewhere
        // has to be reloaded by hand.
        mStoreContainer.addStore(mWeatherStore);

        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
        mGoogleApiClient.connect();
        // The listener is added right after connect is called, without waiting for the connection
        // to finish.
        Wearable.DataApi.addListener(mGoogleApiClient, mStoreContainer);
    }

    public DataItemStoreContainer getStoreContainer() {
        return mStoreContainer;
    }

    public WeatherStore getWeatherStore() {
        return mWeatherStore;
    }

    public Preferences getPreferences() {
        return mPreferences;
    }

    public OpenWeatherMapService getWeatherService() {
        if (mWeatherService == null) {
            // The weather.endpoint system property is read only on this first call; setting it
            // later has no effect once the service exists. With no property set, requests go to
            // the default endpoint with /weather appended.
            mWeatherService = new RestAdapter.Builder()
                    .setEndpoint(System.getProperty(WEATHER_ENDPOINT_PROPERTY, DEFAULT_WEATHER_ENDPOINT))
                    .build()
                    .create(OpenWeatherMapService.class);
        }
        return mWeatherService;
    }
}
