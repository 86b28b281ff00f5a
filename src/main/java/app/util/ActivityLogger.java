/*
 * Stamps each message with the local time to the second and the app's version name, then appends
 * it to the shared market cache under the "runninglog" directory; the dates already logged are
 * read back from the same directory. The single instance is built once, on the first getInstance
 * call, from the application context.
 */
package app.util;

import android.content.Context;

import com.garrorix.smstar.Bean.RunningLogBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.ui.dialog.MarketCache;

/**
 * Writes the running log that UploadRunningLogActivity sends to the server: one list per day.
 */
public class ActivityLogger {

    static final String LOG_DIR = "runninglog";
    private static ActivityLogger instance;

    private final String version;

    private ActivityLogger(Context context) {
        // Read once here, so every entry carries the version found at the first getInstance call;
        // the context itself is not kept.
        version = AppInfoUtils.getVersionName(context);
    }

    public static synchronized ActivityLogger getInstance(Context context) {
        if (instance == null) {
            instance = new ActivityLogger(context.getApplicationContext());
        }
        return instance;
    }

    public void log(String message) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        MarketCache.getInstance().appendLog(LOG_DIR, new RunningLogBean(message, time, version));
    }

    public void write(String message) {
        log(message);
    }

    public Long[] getRunningLogDates() {
        return MarketCache.getInstance().getLogDates(LOG_DIR);
    }
}
