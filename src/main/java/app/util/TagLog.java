package app.util;

import android.util.Log;

/**
 * Debug log lines under a tag.
 */
public class TagLog {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void d(String tag, String message) {
        log(tag, message);
    }
}
