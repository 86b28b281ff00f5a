package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.ui.dialog.SharedPrefs;

/**
 * Whether the device has a network, and whether the user-centre token must be renewed first.
 */
public class NetUtil {

    /** How long a login token is used before the screens log in again. */
    private static final long TOKEN_LIFETIME_MILLIS = 30 * 60 * 1000L;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when no "token" is saved, or when the "tokenTime" the login saved with it (epoch
     * milliseconds, as text) is missing, unreadable or older than the token lifetime.
     */
    public static boolean needLogin(Context context) {
        String token = (String) SharedPrefs.get("token", "");
        if (token == null || token.isEmpty()) {
            return true;
        }
        long tokenTime;
        try {
            tokenTime = Long.parseLong((String) SharedPrefs.get("tokenTime", ""));
        } catch (NumberFormatException e) {
            return true;
        }
        long age = System.currentTimeMillis() - tokenTime;
        return age < 0 || age > TOKEN_LIFETIME_MILLIS;
    }
}
