package app.chart.color;

import app.ui.dialog.SharedPrefs;

/**
 * Build switches and the server's address. The host is the saved "ServerIp" when one is set,
 * else this machine; the ports can be given as system properties (moni.tradePort, …).
 */
public class AppSettings {

    private static final String DEFAULT_HOST = "127.0.0.1";

    public static String getHost() {
        String ip = (String) SharedPrefs.get("ServerIp", "");
        return ip == null || ip.trim().isEmpty() ? DEFAULT_HOST : ip.trim();
    }

    /** The HTTP port of the user centre and the log upload. */
    public static int getPort() {
        return Integer.getInteger("moni.httpPort", 17080);
    }

    public static int getTradePort() {
        return Integer.getInteger("moni.tradePort", 17001);
    }

    public static int getMarketPort() {
        return Integer.getInteger("moni.marketPort", 17002);
    }

    public static int getHistoryPort() {
        return Integer.getInteger("moni.historyPort", 17003);
    }

    /** false: institutions, base data and the cache version come over the market channel. */
    public static boolean isCacheEnabled() {
        return false;
    }

    /** The key the institution list is asked for under. */
    public static String getQueryKey() {
        return "moni";
    }

    /** Institution whose users may log in when none was chosen; must contain "@". */
    public static String getDefaultAuthCode() {
        return "demo@moni";
    }

    public static boolean isServerMode() {
        return true;
    }

    /**
     * The real-name check asks for, besides both sides of the ID card: "0" a bank card photo; any
     * other value the application form (see getApplicationFormMode) or else a video.
     */
    public static String getBankCardMode() {
        return "1";
    }

    /** "true": a photo of the filled-in application form instead of the video. */
    public static String getApplicationFormMode() {
        return "false";
    }

    /** "1": the front of the ID card is photographed held in the hand. */
    public static String getHandheldIdMode() {
        return "0";
    }

    /** "3" three guide pages, "2" two. */
    public static String getGuideType() {
        return "3";
    }
}
