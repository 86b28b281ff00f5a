package app.ui.dialog;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.chart.color.AppSettings;

/**
 * Preference keys, the user-centre addresses (all on the configured server host) and the
 * encryption of stored secrets.
 */
public class AppConfig {

    /** The logged-in flag: every name the screens use for it is this one key. */
    public static final String KEY_LOGIN = "islogin";
    public static final String LOGIN_FLAG = KEY_LOGIN;
    public static final String IS_LOGIN = KEY_LOGIN;

    private static final byte[] KEY = "moni-local-store".getBytes(StandardCharsets.UTF_8);

    /** AES of the text, Base64 encoded; used for the stored password and device id. */
    public static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reverses encrypt; text that was not made by encrypt gives "". */
    public static String decrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /** The device id SplashActivity stored under "uuid". */
    public static String getDeviceId(Context context) {
        return decrypt((String) SharedPrefs.get("uuid", ""));
    }

    private static String serverUrl() {
        return "http://" + AppSettings.getHost() + ":" + AppSettings.getPort();
    }

    public static String getServerAddress(Context context) {
        return serverUrl();
    }

    public static String getServerUrl(Context context) {
        return serverUrl();
    }

    public static String getWebUrl(Context context) {
        return serverUrl();
    }

    public static String getReferer(Context context) {
        return serverUrl() + "/";
    }
}
