package data;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import app.ui.dialog.SharedPrefs;

/**
 * The device id sent with logins: the "uuid" the start screen made, else the Android id.
 */
public class DeviceUtils {

    public static String getDeviceId(Context context) {
        String uuid = (String) SharedPrefs.get("uuid", "");
        if (!TextUtils.isEmpty(uuid)) {
            return uuid;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : "a" + androidId;
    }
}
