/*
 * Keeps a cached weather forecast up to date from the device's position. It runs as an
 * IntentService that is woken by a repeating half-hour alarm, by a delivered location fix, or by a
 * network-connected signal. Static helpers turn the stored preference on or off and create or
 * cancel the alarm. Each intent is routed by its integer reason extra while a partial wake lock is
 * held. An update uses a recent last-known fix or asks for a single new one; a fetched forecast
 * goes into the weather store, which is committed through a Wearable API client connected in
 * onCreate.
 */
package co.caldevo.library.mobile.weather;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import co.caldevo.library.model.SmartWatchApplication;
import co.caldevo.library.model.WeatherStore;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

import retrofit.RetrofitError;

public class WeatherCheckingService extends IntentService
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = WeatherCheckingService.class.getSimpleName();

    /**
     * Extra key and reason codes that tell the three intents apart; any other value, including a
     * missing extra, matches no case in onHandleIntent.
     */
    private static final String INTENT_ARG_REASON = "a";
    private static final int INTENT_REASON_UPDATE = 1;
    private static final int INTENT_REASON_POSITION_RECEIVED = 2;
    private static final int INTENT_REASON_NETWORK_CONNECTED = 3;

    /**
     * Static, so it outlives each service instance within the process. A RetrofitError sets it,
     * and any call that returns clears it. Only a network-connected intent reads it.
     */
    private static boolean sErrorDuringUpdate = false;

    /**
     * The context argument is unused; the answer comes from the application-wide preferences.
     */
    public static boolean isWeatherUpdateStarted(Context context) {
        return SmartWatchApplication.getInstance()
                .getPreferences()
                .isWeatherUpdatesOn();
    }

    public static boolean containsWeatherUpdateStarted(Context context) {
        return SmartWatchApplication.getInstance()
                .getPreferences()
                .containsWeatherUpdatesOn();
    }

    /**
     * Starting the service here fetches weather only if the last fetch failed, because the
     * network-connected case checks sErrorDuringUpdate.
     */
    public static void checkWeatherIfNeeded(Context context) {
        if (SmartWatchApplication.getInstance().getPreferences().isWeatherUpdatesOn()) {
            context.startService(createNetworkConnectedIntent(context));
        }
    }

    public static void setupAlarmIfNeeded(Context context) {
        if (SmartWatchApplication.getInstance().getPreferences().isWeatherUpdatesOn()) {
            startUpdates(context);
        }
    }

    /**
     * The preference is saved before the alarm check, so the flag is on even when the alarm
     * already exists.
     */
    public static void startUpdates(Context context) {
        SmartWatchApplication.getInstance().getPreferences().setWeatherUpdates(true);
        Log.d(TAG, "Trying to setup alarm...");
        AlarmManager alarmManager =
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent serviceIntent = createUpdateIntent(context);
        // With FLAG_NO_CREATE this lookup returns null when no matching PendingIntent (request
        // code 0, update intent) exists, which is taken to mean no alarm is set.
        PendingIntent pIntent =
                PendingIntent.getService(context, 0, serviceIntent,
                        PendingIntent.FLAG_NO_CREATE);
        if (pIntent == null) {
            // starting the service just in case it wasn't started previously
            context.startService(serviceIntent);
            PendingIntent pi = PendingIntent.getService(context, 0,
                    serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // RTC does not wake the device, so a due alarm is delivered when the device next
            // wakes. The first trigger is now, then every 30 minutes.
            alarmManager.setRepeating(AlarmManager.RTC,
                    System.currentTimeMillis(), AlarmManager.INTERVAL_HALF_HOUR, pi);
            Log.d(TAG, "... alarm set successfully.");
        } else {
            Log.d(TAG, "... alarm is already set.");
        }
    }

    public static void stopUpdates(Context context) {
        SmartWatchApplication.getInstance().getPreferences().setWeatherUpdates(false);

        Intent serviceIntent = createUpdateIntent(context);
        context.stopService(serviceIntent);
        // The alarm and its PendingIntent go too, so that startUpdates sets the alarm again.
        PendingIntent pIntent =
                PendingIntent.getService(context, 0, serviceIntent, PendingIntent.FLAG_NO_CREATE);
        if (pIntent != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pIntent);
            pIntent.cancel();
        }
    }

    /**
     * All three factories target this service and differ only in the reason extra.
     */
    private static Intent createUpdateIntent(Context context) {
        return new Intent(context, WeatherCheckingService.class)
                .putExtra(INTENT_ARG_REASON, INTENT_REASON_UPDATE);
    }

    private static Intent createNewPositionIntent(Context context) {
        return new Intent(context, WeatherCheckingService.class)
                .putExtra(INTENT_ARG_REASON, INTENT_REASON_POSITION_RECEIVED);
    }

    private static Intent createNetworkConnectedIntent(Context context) {
        return new Intent(context, WeatherCheckingService.class)
                .putExtra(INTENT_ARG_REASON, INTENT_REASON_NETWORK_CONNECTED);
    }

    /**
     * Set in onCreate and used by onHandleIntent on the IntentService worker thread.
     */
    private LocationManager mLocationManager;
    private PowerManager.WakeLock mWakeLock;
    private GoogleApiClient mGoogleApiClient;
    private OpenWeatherMapService mWeatherService;
    private WeatherStore mWeatherStore;

    public WeatherCheckingService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // connect() returns before the connection exists. The callbacks below only log, and
        // onDestroy disconnects.
        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).
                addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        mGoogleApiClient.connect();

        mWeatherService = SmartWatchApplication.getInstance().getWeatherService();
        mWeatherStore = SmartWatchApplication.getInstance().getWeatherStore();
        PowerManager powerManager =
                (PowerManager) getSystemService(POWER_SERVICE);
        // The partial lock keeps the CPU running while one intent is handled.
        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                WeatherCheckingService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Releasing in finally means an exception thrown by a handler still frees the lock.
        mWakeLock.acquire();
        try {
            // A missing extra yields -1, which no case matches, so such an intent is dropped.
            int reason = intent.getIntExtra(INTENT_ARG_REASON, -1);
            switch (reason) {
                case INTENT_REASON_UPDATE:
                    Log.d(TAG, "=== Received update intent ===");
                    onUpdateIntent(intent);
                    break;
                case INTENT_REASON_POSITION_RECEIVED:
                    Log.d(TAG, "=== Received position intent ===");
                    onNewPositionIntent(intent);
                    break;
                case INTENT_REASON_NETWORK_CONNECTED:
                    Log.d(TAG, "=== Received network connected intent ===");
                    if (sErrorDuringUpdate) {
                        onUpdateIntent(intent);
                    }
                    break;
            }
        } finally {
            mWakeLock.release();
        }
    }

    private void onNewPositionIntent(Intent intent) {
        // Filled in when a fix requested by onUpdateIntent arrives. An intent without the extra is
        // ignored.
        Location location = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
        if (location != null) {
            updateWeather(location.getLatitude(), location.getLongitude(), location.getAccuracy(),
                    "new position from: " + location.getProvider());
        }
    }

    private void onUpdateIntent(Intent intent) {
        // GPS is tried first, then network, and each fix is used only if acceptLocation passes it.
        // Example: a GPS fix 90 minutes old is rejected and a network fix 10 minutes old is used.
        Location lastLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (!acceptLocation(lastLocation)) {
            lastLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (!acceptLocation(lastLocation)) {
                lastLocation = null;
            } else {
                Log.d(TAG, "Last known network position is not accepted.");
            }
        } else {
            Log.d(TAG, "Last known gps position is not accepted.");
        }
        if (lastLocation != null) {
            Log.d(TAG, "Requesting weather with position from " + lastLocation.getProvider());
            updateWeather(lastLocation.getLatitude(), lastLocation.getLongitude(), lastLocation.getAccuracy(),
                    "last known position from: " + lastLocation.getProvider());
        } else {
            // The requested fix is delivered as the KEY_LOCATION_CHANGED extra, which
            // onNewPositionIntent reads. Its own request code keeps it apart from the alarm's
            // update intent, which differs from it only in its extras.
            PendingIntent newPositionIntent =
                    PendingIntent.getService(this, 1, createNewPositionIntent(this), PendingIntent.FLAG_UPDATE_CURRENT);
            // Network is preferred for a fresh fix. If both providers are disabled, nothing is
            // requested and the cache stays as it was until the next alarm.
            if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                Log.d(TAG, "Requesting position from network");
                mLocationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, newPositionIntent);
            } else if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Log.d(TAG, "Requesting position from gps");
                mLocationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, newPositionIntent);
            } else {
                Log.d(TAG, "Requesting position from: All providers are disabled");
            }
        }
    }

    /**
     * Age is measured against the wall clock. INTERVAL_HOUR is 3,600,000 ms, so a fix exactly one
     * hour old still passes and one a millisecond older does not.
     */
    private boolean acceptLocation(Location location) {
        return location != null && System.currentTimeMillis() - location.getTime() <=
                AlarmManager.INTERVAL_HOUR;
    }

    private void updateWeather(double latitude, double longitude, double accuracy, String dataSource) {
        try {
            Log.d(TAG, "Trying to get weather...");
            // A blocking network call, allowed here because onHandleIntent runs off the main
            // thread. Retrofit reports transport and HTTP failures as RetrofitError.
            WeatherForecast weather = mWeatherService.getWeather(latitude, longitude);
            if (weather != null) {
                Log.d(TAG, "    ...received weather forecast." +
                        " Temp: " + weather.getMain().getTemp() +
                        " icon: " + weather.getWeather().get(0).getIcon());
                // Only the first entry of the weather list supplies the icon and condition. The
                // forecast date is the local time the response arrived, not a time taken from the
                // response.
                mWeatherStore.setTemperature(weather.getMain().getTemp());
                mWeatherStore.setWeatherIcon(weather.getWeather().get(0).getIcon());
                mWeatherStore.setForecastDate(System.currentTimeMillis());
                mWeatherStore.setCity(weather.getName());
                mWeatherStore.setCondition(weather.getWeather().get(0).getMain());
                // The store is pushed through the client connected in onCreate, which may not have
                // finished connecting yet.
                mWeatherStore.commitSynchronously(mGoogleApiClient);
            } else {
                Log.d(TAG, "    ...weather == null");
            }
        } catch (RetrofitError e) {
            Log.e(TAG, "    ...weather error: " + e.getMessage(), e);
            // keep the flag so the update is retried once the network is back
            sErrorDuringUpdate = true;
            return;
        }
        // Reached after a successful store or a null response, so either one clears the retry
        // flag.
        sErrorDuringUpdate = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mGoogleApiClient.disconnect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.w(TAG, "Google api connection failed: " + result.getErrorCode());
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.i(TAG, "Google api connected");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i(TAG, "Google api connection suspended: " + cause);
    }
}
