package app.chart.color;

/**
 * Names of settings kept in SharedPrefs.
 */
public class PreferenceKeys {

    /** Boolean: the user turned on fingerprint login. */
    public static final String FINGERPRINT_ENABLED = "fingerprint_enabled";
}
