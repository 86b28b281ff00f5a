package app.util;

/**
 * Null-safe string checks.
 */
public class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    // Null, empty or only whitespace.
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    // Usable as a setting such as a server address: not blank and not the text "null".
    public static boolean isValid(String str) {
        return !isBlank(str) && !"null".equalsIgnoreCase(str.trim());
    }
}
