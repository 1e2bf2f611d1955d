/*
 * Checks the data-item stores. It covers SettingsStore values and their fallbacks, delivery of a
 * commit to the application's registered store for the same path, reading values back with reload,
 * and TemperatureFormat's Kelvin conversion and key lookup. Commits go through a fresh
 * GoogleApiClient, and the main looper is idled so listener callbacks run before the assertions.
 */
package co.caldevo.library.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import co.caldevo.app.SimplisticsApplication;
import co.caldevo.app.model.SettingsStore;
import co.caldevo.library.model.datastores.DataItemStore;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataStoresTest {
    private final SimplisticsApplication mApp = (SimplisticsApplication) RuntimeEnvironment.getApplication();

    @Test
    public void settingsKeepTheirValuesAndDefaults() {
        SettingsStore settings = new SettingsStore(mApp);
        // With nothing stored, weather is shown and digital mode is used; the two getters that
        // take an argument return it as the fallback.
        assertTrue(settings.isShowWeather());
        assertFalse(settings.isAnalogMode());
        assertTrue(settings.is24hFormat(true));
        assertEquals(TemperatureFormat.CELSIUS, settings.getTemperatureFormat(TemperatureFormat.CELSIUS));

        settings.setShowWeather(false);
        settings.setIsAnalogMode(true);
        settings.setIs24hFormat(true);
        settings.setTemperatureFormat(TemperatureFormat.CELSIUS);
        assertFalse(settings.isShowWeather());
        assertTrue(settings.isAnalogMode());
        // Once a value is stored it wins over the fallback, so true comes back even when false is
        // passed.
        assertTrue(settings.is24hFormat(false));
        assertEquals(TemperatureFormat.CELSIUS, settings.getTemperatureFormat(TemperatureFormat.FAHRENHEIT));

        // Storing null clears the format, and the fallback is returned again.
        settings.setTemperatureFormat(null);
        assertEquals(TemperatureFormat.FAHRENHEIT, settings.getTemperatureFormat(TemperatureFormat.FAHRENHEIT));
    }

    @Test
    public void commitReachesTheRegisteredStoreOfItsPath() {
        // Each list records the fromLocalSync flag of every callback, in call order.
        final List<Boolean> settingsHeard = new ArrayList<>();
        final List<Boolean> weatherHeard = new ArrayList<>();
        mApp.getSettingsStore().registerListener(new DataItemStore.DataItemStoreListener() {
            @Override
            public void onDataItemStoreUpdated(boolean fromLocalSync) {
                settingsHeard.add(fromLocalSync);
            }
        });
        mApp.getWeatherStore().registerListener(new DataItemStore.DataItemStoreListener() {
            @Override
            public void onDataItemStoreUpdated(boolean fromLocalSync) {
                weatherHeard.add(fromLocalSync);
            }
        });
        GoogleApiClient client = new GoogleApiClient.Builder(mApp).build();
        client.connect();
        // A separate SettingsStore instance sends the commit, so the app's own store sees it only
        // through the data layer.
        SettingsStore phone = new SettingsStore(mApp);
        phone.setIsAnalogMode(true);
        phone.setTemperatureFormat(TemperatureFormat.CELSIUS);
        phone.commit(client);
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one callback, with false: a commit made by another store instance is not
        // reported as a local sync.
        assertEquals(List.of(false), settingsHeard);
        // The weather store listens on a different path, so its listener stays silent.
        assertTrue(weatherHeard.isEmpty());
        assertTrue(mApp.getSettingsStore().isAnalogMode());
        assertEquals(TemperatureFormat.CELSIUS, mApp.getSettingsStore().getTemperatureFormat(null));

        SettingsStore reloaded = new SettingsStore(mApp);
        // reload pulls the committed item through the client into a new instance.
        reloaded.reload(client);
        assertTrue(reloaded.isAnalogMode());
        assertEquals(TemperatureFormat.CELSIUS, reloaded.getTemperatureFormat(null));
        // The settings commit leaves the weather store untouched, and its temperature reads -1
        // while never set.
        assertEquals(-1, mApp.getWeatherStore().getTemperature(), 0);
    }

    @Test
    public void temperatureFormatsConvertKelvinAndComeBackByKey() {
        // Input is in Kelvin: 293.15 K is 20 °C, and 20 × 9/5 + 32 = 68 °F.
        assertEquals(68, TemperatureFormat.FAHRENHEIT.convert(293.15), 1e-9);
        assertEquals(20, TemperatureFormat.CELSIUS.convert(293.15), 1e-9);
        for (TemperatureFormat format : TemperatureFormat.values()) {
            assertEquals(format, TemperatureFormat.getByKey(format.getKey()));
        }
        // An unknown key gives null from the one-argument lookup; the two-argument form returns
        // its fallback for an unknown or null key.
        assertNull(TemperatureFormat.getByKey("kelvin"));
        assertEquals(TemperatureFormat.CELSIUS, TemperatureFormat.getByKey("kelvin", TemperatureFormat.CELSIUS));
        assertEquals(TemperatureFormat.CELSIUS, TemperatureFormat.getByKey(null, TemperatureFormat.CELSIUS));
    }
}
