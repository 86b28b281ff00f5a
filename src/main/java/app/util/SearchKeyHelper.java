package app.util;

import java.util.Locale;

/**
 * The search key of a contract name: Chinese characters become their pinyin initials, in lower
 * case like the query, e.g. "螺纹钢2410" gives "lwg2410".
 */
public class SearchKeyHelper {

    public static String toSearchKey(String text) {
        return TextFormatter.format(text).toLowerCase(Locale.US);
    }
}
