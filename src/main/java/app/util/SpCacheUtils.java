/*
 * saveObject turns the value into bytes with Java serialization, encodes them as Base64 without
 * line breaks and stores the text under the key. readObject reverses these steps with the same
 * flag. Both methods are synchronized on the class and reach the file through prefs. On any
 * failure a stack trace is printed: a save then stores nothing, and a read returns null.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Small serializable objects kept in the preferences file "sp_cache", one per key (Java
 * serialization, Base64).
 */
public class SpCacheUtils {

    private static final String PREFS_NAME = "sp_cache";

    public static synchronized void saveObject(Context context, String key, Serializable value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            // Closing before toByteArray flushes the object stream's buffered bytes.
            out.close();
            // apply returns at once and writes the file in the background.
            prefs(context).edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The object saved under the key; null when there is none or it cannot be read. */
    public static synchronized Object readObject(Context context, String key) {
        String text = prefs(context).getString(key, null);
        if (text == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static SharedPreferences prefs(Context context) {
        // The application context is used, so no activity is held by the preferences.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
