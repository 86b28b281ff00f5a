/*
 * Builds an auth code string from the stored authCode value. When that value is null or empty it
 * uses the AppSettings default instead. The code is cut to at most 20 characters, then a dash
 * separator and a fixed literal suffix are appended.
 */
package app.util;

import android.content.Context;

import app.ui.dialog.SharedPrefs;
import app.chart.color.AppSettings;

public class AuthCodeUtils {

    public static String getAuthCode(Context context) {
        String authCode = (String) SharedPrefs.get("authCode", "");
        if (null == authCode || StringUtils.isEmpty(authCode)) {
            authCode = AppSettings.getDefaultAuthCode();
        }
        StringBuffer sb = new StringBuffer();
        authCode = truncateCode(authCode);
        authCode = authCode.concat("---");

        sb.append(authCode).append("2025-04-11 15:38:58");
        return sb.toString();
    }

    private static String truncateCode(String authCode) {
        String code = authCode;
        // A code of 20 or fewer characters passes through unchanged. A 25-character code keeps
        // only its first 20.
        if (authCode.length() >= 20) {
            code = authCode.substring(0, 20);
        }
        return code;
    }
}
