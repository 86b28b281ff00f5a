/*
 * Records timestamped trade-log entries for a user and lists the days that have entries, with both
 * actions going to MarketCache under the "tradelog" directory.
 */
package app.util;

import android.content.Context;

import com.garrorix.smstar.Bean.TraderLogBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.ui.dialog.MarketCache;

/**
 * Writes the trade log that TradeLogActivity shows: one list of lines per day.
 */
public class EventLogger {

    static final String LOG_DIR = "tradelog";
    private static final EventLogger instance = new EventLogger();

    public static EventLogger getInstance(Context context) {
        return instance;
    }

    public void log(String userName, String message) {
        Date now = new Date();
        TraderLogBean bean = new TraderLogBean();
        bean.setUserName(userName);
        bean.setMessage(message);
        // Both strings come from the same Date, so an entry's day always matches its timestamp
        // even across midnight. Locale.US keeps ASCII digits whatever the device locale.
        bean.setItem_time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
        bean.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now));
        MarketCache.getInstance().appendLog(LOG_DIR, bean);
    }

    public Long[] getTradeLogDates() {
        return MarketCache.getInstance().getLogDates(LOG_DIR);
    }
}
