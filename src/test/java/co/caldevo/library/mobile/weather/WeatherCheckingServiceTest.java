/*
 * Tests the weather update service end to end against a local weather server that starts on a free
 * port before each test and is reached through a system property. Started services and fired
 * alarms do not run by themselves. run puts one intent through the service's full create, handle
 * and destroy cycle, runStartedServices drains everything the app queued, and weatherItem reads
 * the /weather data item back as a Bundle. Location fixes come through the shadow location
 * manager, either as last-known fixes of a chosen age or as simulated updates delivered to the
 * pending intents the service requested.
 */
package co.caldevo.library.mobile.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import co.caldevo.app.SimplisticsApplication;
import co.caldevo.library.model.SmartWatchApplication;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.sun.net.httpserver.HttpServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLocationManager;

import weatherserver.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherCheckingServiceTest {
    /**
     * The test application must be a SimplisticsApplication, or this cast fails when the test
     * class is built.
     */
    private final SimplisticsApplication mApp = (SimplisticsApplication) RuntimeEnvironment.getApplication();
    private final ShadowApplication mShadowApp = shadowOf(mApp);
    private final ShadowLocationManager mLocations = shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE));
    private final ShadowAlarmManager mAlarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
    private HttpServer mServer;

    @Before
    public void startWeatherServer() throws Exception {
        // Port 0 lets the server take any free port. The real port is read back for the endpoint
        // URL and reused when the retry test restarts the server.
        mServer = WeatherServer.start(0, WeatherServer.PLACES);
        System.setProperty(SmartWatchApplication.WEATHER_ENDPOINT_PROPERTY, "http://localhost:" + mServer.getAddress().getPort());
    }

    @After
    public void stopWeatherServer() {
        mServer.stop(0);
    }

    private static Location location(String provider, double latitude, double longitude, long age) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The age is subtracted from now, so age 0 gives a fresh fix and a larger age an older
        // one.
        location.setTime(System.currentTimeMillis() - age);
        return location;
    }

    /** Runs the intent as the host's IntentService would. */
    private static void run(Intent intent) {
        // Runs the service's whole lifecycle on the test thread; the idle then delivers whatever
        // it posted to the main looper, such as data-layer callbacks.
        Robolectric.buildIntentService(WeatherCheckingService.class, intent).create().handleIntent().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs each intent that the app started. */
    private void runStartedServices() {
        // The queue is polled again after each run, so services started during a run are executed
        // too; the loop ends when the queue is empty.
        for (Intent intent; (intent = mShadowApp.getNextStartedService()) != null; ) {
            run(intent);
        }
    }

    /** The /weather item's values in the data layer, or null when there is none. */
    private Bundle weatherItem() {
        GoogleApiClient client = new GoogleApiClient.Builder(mApp).build();
        client.connect();
        // await blocks until the data layer answers, and getDataItem is null when nothing has been
        // written under /weather.
        DataItem item = Wearable.DataApi.getDataItem(client, PutDataRequest.create("/weather").getUri()).await().getDataItem();
        if (item == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(item.getData(), 0, item.getData().length);
        // The item's bytes hold a parcelled Bundle, and the position must be reset to 0 after
        // unmarshall before the Bundle can be read.
        parcel.setDataPosition(0);
        return parcel.readBundle();
    }

    @Test
    public void startAndStopUpdates() {
        WeatherCheckingService.startUpdates(mApp);
        // Asking a second time adds nothing: one service start and one alarm in total.
        WeatherCheckingService.startUpdates(mApp);
        assertTrue(mApp.getPreferences().isWeatherUpdatesOn());
        assertEquals(WeatherCheckingService.class.getName(), mShadowApp.getNextStartedService().getComponent().getClassName());
        assertNull(mShadowApp.getNextStartedService());
        assertEquals(1, mAlarms.getScheduledAlarms().size());
        // The alarm repeats every half hour.
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, mAlarms.peekNextScheduledAlarm().getIntervalMs());

        WeatherCheckingService.stopUpdates(mApp);
        assertFalse(mApp.getPreferences().isWeatherUpdatesOn());
        assertEquals(WeatherCheckingService.class.getName(), mShadowApp.getNextStoppedService().getComponent().getClassName());
        assertTrue(mAlarms.getScheduledAlarms().isEmpty());

        // Off stays off when the app starts again; turned on again, the alarm is set again.
        mApp.onCreate();
        // The stored off value keeps onCreate from scheduling, and a later start schedules exactly
        // one alarm again.
        assertTrue(mAlarms.getScheduledAlarms().isEmpty());
        WeatherCheckingService.startUpdates(mApp);
        assertEquals(1, mAlarms.getScheduledAlarms().size());
    }

    @Test
    public void updateFetchesTheWeatherOfTheLastKnownPlace() {
        long before = System.currentTimeMillis();
        // A fresh GPS fix at 52.1, 21.1, for which the test server answers Warsaw, 274.15 K, icon
        // 13d and Snow.
        mLocations.setLastKnownLocation(LocationManager.GPS_PROVIDER, location(LocationManager.GPS_PROVIDER, 52.1, 21.1, 0));
        WeatherCheckingService.startUpdates(mApp);
        runStartedServices();
        Bundle weather = weatherItem();
        assertEquals(274.15, weather.getDouble("temperature"), 1e-9);
        assertEquals("13d", weather.getString("weather_icon"));
        assertEquals("Snow", weather.getString("condition"));
        assertEquals("Warsaw", weather.getString("city"));
        // forecast_date is in milliseconds and must not be earlier than the start of the test.
        assertTrue(weather.getLong("forecast_date") >= before);
        // The same result is also mirrored into the application's own weather store.
        assertEquals(274.15, mApp.getWeatherStore().getTemperature(), 1e-9);

        // A GPS fix over an hour old gives way to a fresh network fix.
        mLocations.setLastKnownLocation(LocationManager.GPS_PROVIDER, location(LocationManager.GPS_PROVIDER, 52.1, 21.1, AlarmManager.INTERVAL_HOUR + 60000));
        mLocations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(LocationManager.NETWORK_PROVIDER, -33.9, 151.2, 0));
        WeatherCheckingService.stopUpdates(mApp);
        // Updates are stopped and the alarm is gone, yet a direct start with an extra still
        // fetches.
        mApp.startService(new Intent(mApp, WeatherCheckingService.class).putExtra("a", 1));
        runStartedServices();
        assertEquals("Sydney", weatherItem().getString("city"));
        assertEquals("01d", weatherItem().getString("weather_icon"));
    }

    @Test
    public void withoutAFreshFixOneFixIsAskedFor() {
        // With no last-known fix and only GPS enabled, the service must ask GPS for a single
        // update.
        mLocations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        mLocations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WeatherCheckingService.startUpdates(mApp);
        run(mShadowApp.getNextStartedService());
        assertEquals(1, mLocations.getLocationUpdatePendingIntents(LocationManager.GPS_PROVIDER).size());

        // The alarm still fires updates.
        mLocations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Runs the alarm's saved intent as a firing alarm would. There is still no fix, so nothing
        // is written and a request now goes to the network provider.
        run(shadowOf(mAlarms.getNextScheduledAlarm().operation).getSavedIntent());
        assertNull(weatherItem());
        List<PendingIntent> asked = mLocations.getLocationUpdatePendingIntents(LocationManager.NETWORK_PROVIDER);
        assertEquals(1, asked.size());

        // A position intent without a location changes nothing.
        run(shadowOf(asked.get(0)).getSavedIntent());
        assertNull(weatherItem());

        // The simulated fix goes to the registered pending intent, which starts the service again,
        // and runStartedServices then runs it.
        mLocations.simulateLocation(location(LocationManager.NETWORK_PROVIDER, 40.7, -74.0, 0));
        runStartedServices();
        assertEquals("New York", weatherItem().getString("city"));
    }

    @Test
    public void failedFetchIsRetriedWhenTheNetworkIsBack() throws Exception {
        // The port is kept so the server can return on the same endpoint URL.
        int port = mServer.getAddress().getPort();
        mServer.stop(0);
        mLocations.setLastKnownLocation(LocationManager.GPS_PROVIDER, location(LocationManager.GPS_PROVIDER, 51.5, -0.1, 0));
        WeatherCheckingService.startUpdates(mApp);
        runStartedServices();
        assertNull(weatherItem());

        mServer = WeatherServer.start(port, WeatherServer.PLACES);
        // After a failed fetch, a connectivity broadcast triggers a retry. The idle lets the
        // receiver queue the service before the queue is drained.
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        runStartedServices();
        assertEquals("London", weatherItem().getString("city"));

        // After a good fetch, the network coming back fetches nothing.
        mLocations.setLastKnownLocation(LocationManager.GPS_PROVIDER, location(LocationManager.GPS_PROVIDER, 35.7, 139.7, 0));
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        runStartedServices();
        assertEquals("London", weatherItem().getString("city"));
    }

    @Test
    public void bootSetsTheAlarmAgainWhenUpdatesAreOn() {
        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // With updates off, boot schedules nothing; once the preference is on, boot schedules one
        // alarm.
        assertTrue(mAlarms.getScheduledAlarms().isEmpty());

        mApp.getPreferences().setWeatherUpdates(true);
        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, mAlarms.getScheduledAlarms().size());
    }

    @Test
    public void appStartRestartsStoredUpdates() {
        // Nothing is started before onCreate, and storing the preference alone starts nothing
        // either.
        assertNull(mShadowApp.getNextStartedService());
        mApp.getPreferences().setWeatherUpdates(true);
        mApp.onCreate();
        assertEquals(WeatherCheckingService.class.getName(), mShadowApp.getNextStartedService().getComponent().getClassName());
        assertEquals(1, mAlarms.getScheduledAlarms().size());
    }
}
