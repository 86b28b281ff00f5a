package app.ui.dialog;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.chart.color.AppSettings;

/**
 * Preference keys, the user-centre addresses (all on the configured server host), the signature
 * of user-centre requests and the encryption of stored secrets.
 */
public class AppConfig {

    /** The preference key of the logged-in flag. */
    public static final String KEY_LOGIN = "islogin";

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

    /** AppConfig reads its values from SharedPrefs; this makes sure the preference file is open. */
    public static void init(Context context) {
        SharedPrefs.init(context);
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

    public static String getBaseUrl(Context context) {
        return serverUrl();
    }

    public static String getApiHost(Context context) {
        return serverUrl();
    }

    public static String getApiUrl(Context context) {
        return serverUrl();
    }

    public static String getWebHost(Context context) {
        return serverUrl();
    }

    /** Host of the user centre. */
    public static String getAddressIp(Context context) {
        return AppSettings.getHost();
    }

    /** Port of the user centre. */
    public static String getAddressPort(Context context) {
        return String.valueOf(AppSettings.getPort());
    }

    /** "host:port" of the market channel. */
    public static String getMarketAddress(Context context) {
        return AppSettings.getHost() + ":" + AppSettings.getMarketPort();
    }

    /** "host:port" of the trade channel. */
    public static String getTradeAddress(Context context) {
        return AppSettings.getHost() + ":" + AppSettings.getTradePort();
    }

    /**
     * The signature of a user-centre request: the lower-case hex MD5 of the given text, which the
     * callers build as nonce + timestamp + the secret key from the login.
     */
    public static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Same as digest. */
    public static String createSign(String text) {
        return digest(text);
    }

    /** Same as digest. */
    public static String computeSign(String text) {
        return digest(text);
    }
}
