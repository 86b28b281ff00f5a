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

    /** About screen: "0" no picture, "1" company, contact and website texts, "2" no website and no picture. */
    public static String getAppType() {
        return "0";
    }

    /** The update address shown on the about screen for the server's update host. */
    public static String formatServerAddress(String ip) {
        if (ip == null || ip.trim().isEmpty()) {
            return "未获取到更新地址";
        }
        return ip.contains("://") ? ip.trim() : "http://" + ip.trim();
    }

    /** "0" hides the slide strip at the bottom of the quote list. */
    public static String getBottomSlideMode() {
        return "1";
    }

    /** "1": the K-line chart keeps the indices chosen in the index settings. */
    public static String getChartStyle() {
        return "1";
    }

    /** "1": the minute chart shows the number of days set in 分时天数; "0" only today. */
    public static String getCheckDays() {
        return "1";
    }

    /** "1": prices can be drawn on the charts as lines (orders, stops, warnings, analysis). */
    public static String getDisplayMode() {
        return "1";
    }

    /** "0" hides the limit-up and limit-down rows of the quote detail. */
    public static String getLimitDisplayMode() {
        return "1";
    }

    /** "1": a tap on the order K-line chart opens the ring menu instead of cycling indices. */
    public static String getMarketMode() {
        return "1";
    }

    /** "0" hides the select-idea and minute-days rows of the settings. */
    public static String getMode() {
        return "1";
    }

    /** "true": the order board has the trend tab. */
    public static String getShowTrend() {
        return "true";
    }

    /** Lots an order starts with until the user sets the commodity's default lots. */
    public static int getDefaultLots() {
        return 1;
    }

    /** Over-price points (ticks) of a 超价 order until the user sets the commodity's own. */
    public static int getDefaultSuperPrice() {
        return 1;
    }

    /** Whether stop and condition orders may be placed while the server is in offline mode. */
    public static boolean isConditionOrderEnabled() {
        return false;
    }

    /** Brand switches the order board reads at start; neither is on in this build. */
    public static boolean getFirstOption() {
        return false;
    }

    public static boolean getSecondOption() {
        return false;
    }
}
