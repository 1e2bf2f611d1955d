/*
 * Temperature units that convert from Kelvin, are stored in the settings by key, and are looked up
 * by key with a fallback.
 */
package co.caldevo.library.model;

/**
 * Temperature units; the key is what the settings store, the suffix the unit's letter.
 */
public enum TemperatureFormat {
    FAHRENHEIT("fahrenheit", "F"),
    CELSIUS("celsius", "C");

    private final String mKey;
    private final String mSuffix;

    TemperatureFormat(String key, String suffix) {
        mKey = key;
        mSuffix = suffix;
    }

    public String getKey() {
        return mKey;
    }

    public String getSuffix() {
        return mSuffix;
    }

    public double convert(double kelvin) {
        // Celsius subtracts 273.15; Fahrenheit multiplies by 9/5 and subtracts 459.67. So 300 K
        // gives 26.85 C or 80.33 F.
        return this == CELSIUS ? kelvin - 273.15 : kelvin * 9 / 5 - 459.67;
    }

    public static TemperatureFormat getByKey(String key) {
        // Gives null for an unknown or null key.
        return getByKey(key, null);
    }

    /**
     * An unknown or null key gives the default.
     */
    public static TemperatureFormat getByKey(String key, TemperatureFormat def) {
        for (TemperatureFormat format : values()) {
            // Calling equals on the enum's own key makes a null argument match nothing instead of
            // throwing.
            if (format.mKey.equals(key)) {
                return format;
            }
        }
        return def;
    }
}
