/*
 * Copies the parent runner's build-system properties and overrides only the manifest and
 * resource-APK entries, whose paths are relative to the directory the tests run in.
 */
package co.caldevo;

import java.util.Properties;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/** Runs a test on the watch face's manifest and resource APK instead of the phone app's. */
public class WatchTestRunner extends RobolectricTestRunner {

    public WatchTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Properties getBuildSystemApiProperties() {
        Properties properties = new Properties();
        // Copying first keeps every other property the parent supplies.
        properties.putAll(super.getBuildSystemApiProperties());
        properties.setProperty("android_merged_manifest", "src/wear/AndroidManifest.xml");
        properties.setProperty("android_resource_apk", "target/wear.apk");
        return properties;
    }
}
