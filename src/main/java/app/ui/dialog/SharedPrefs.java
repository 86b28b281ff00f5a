/*
 * Wraps one private SharedPreferences file behind static methods. put and get choose the typed
 * accessor by checking the runtime class of the value or default in order: Boolean, Integer, Long,
 * then Float, with String as the fallback.
 */
package app.ui.dialog;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preference file. get returns the stored value in the type of the default, so
 * callers cast it; init is called once by the application.
 */
public class SharedPrefs {

    private static final String FILE_NAME = "share_data";
    /**
     * Null until init runs, so init must come before any other call.
     */
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type is stored as its toString(), so a Double 1.5 becomes the string
            // "1.5".
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates the in-memory values at once and writes the file in the background.
        editor.apply();
    }

    public static void putString(String key, String value) {
        put(key, value);
    }

    /**
     * The default's type must match how the key was stored. SharedPreferences throws
     * ClassCastException when it does not.
     */
    public static Object get(String key, Object defaultValue) {
        if (defaultValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return prefs.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return prefs.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return prefs.getFloat(key, (Float) defaultValue);
        }
        // A null default also lands here and yields the stored string, or null.
        return prefs.getString(key, (String) defaultValue);
    }

    public static boolean getValue(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public static void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public static void clear() {
        prefs.edit().clear().apply();
    }
}
