package app.util;

import android.os.SystemClock;

/**
 * Guards against repeated taps.
 */
public class ClickGuard {

    private static final long MIN_CLICK_INTERVAL_MS = 500;

    // -1 until the first accepted click.
    private static long lastClickTime = -1;

    private ClickGuard() {
    }

    /**
     * True when this click comes less than 500 ms after the last accepted one; such a click is
     * ignored and does not restart the interval.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime >= 0 && now - lastClickTime < MIN_CLICK_INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
