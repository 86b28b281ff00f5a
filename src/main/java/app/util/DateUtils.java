package app.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Date texts of the quotes, trades and charts. Times are local; the texts are
 * "yyyy-MM-dd HH:mm:ss.SSS" or "yyyy-MM-dd HH:mm:ss" (quotes, bars), "yyyy-MM-dd HH:mm" (minute
 * keys) and "yyyy-MM-dd" or "yyyyMMdd" (days); the server's "T" separator is also read.
 */
public class DateUtils {

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String MINUTE = "yyyy-MM-dd HH:mm";
    private static final String DAY = "yyyy-MM-dd";
    private static final String TIME = "HH:mm:ss";

    /** Tried in order; a text must match a pattern completely. */
    private static final String[] PATTERNS = {
            "yyyy-MM-dd HH:mm:ss.SSS", DATE_TIME, MINUTE, DAY, "yyyyMMdd HH:mm:ss", "yyyyMMddHHmmss", "yyyyMMdd"
    };

    private static final ThreadLocal<Map<String, SimpleDateFormat>> FORMATS = new ThreadLocal<Map<String, SimpleDateFormat>>() {
        @Override
        protected Map<String, SimpleDateFormat> initialValue() {
            return new HashMap<>();
        }
    };

    private static SimpleDateFormat formatOf(String pattern) {
        SimpleDateFormat format = FORMATS.get().get(pattern);
        if (format == null) {
            format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            FORMATS.get().put(pattern, format);
        }
        return format;
    }

    /** Reads any of the texts above; null for null or an unreadable text. */
    public static Date parse(String text) {
        if (text == null) {
            return null;
        }
        String value = text.trim().replace('T', ' ').replace('/', '-');
        for (String pattern : PATTERNS) {
            ParsePosition position = new ParsePosition(0);
            Date date = formatOf(pattern).parse(value, position);
            if (date != null && position.getIndex() == value.length()) {
                return date;
            }
        }
        return null;
    }

    public static Date parseDate(String text) {
        return parse(text);
    }

    public static Date parseDate(long millis) {
        return new Date(millis);
    }

    public static Date parseMinute(String text) {
        return parse(text);
    }

    /** Reads a quote time with the caller's two formats, with milliseconds first. */
    public static Date parseTime(SimpleDateFormat millisFormat, SimpleDateFormat secondFormat, String text) {
        ParsePosition position = new ParsePosition(0);
        Date date = millisFormat.parse(text, position);
        if (date != null && position.getIndex() == text.length()) {
            return date;
        }
        position = new ParsePosition(0);
        date = secondFormat.parse(text, position);
        return date != null ? date : parse(text);
    }

    /** "" for a null date. */
    public static String format(Date date, String pattern) {
        return date == null ? "" : formatOf(pattern).format(date);
    }

    public static String formatDateTime(Date date) {
        return format(date, DATE_TIME);
    }

    public static String toDateString(Date date) {
        return formatDateTime(date);
    }

    /** The minute key of a time, e.g. "2025-04-11 09:30". */
    public static String formatMinute(Date date) {
        return format(date, MINUTE);
    }

    public static String formatTime(Date date) {
        return format(date, TIME);
    }

    /** A count-down: "mm:ss", or "HH:mm:ss" from one hour on. */
    public static String formatDuration(long millis) {
        long seconds = Math.max(0, millis / 1000);
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long rest = seconds % 60;
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, rest);
        }
        return String.format("%02d:%02d", minutes, rest);
    }

    /** Whole calendar days from from to to: positive when to is later. */
    public static long daysBetween(Date from, Date to) {
        // Rounded, so a daylight-saving hour between the two midnights does not cut off a day.
        return Math.round((startOfDay(to) - startOfDay(from)) / (24 * 60 * 60 * 1000.0));
    }

    /** Milliseconds from first to second: positive when second is later. */
    public static long timeDiff(Date first, Date second) {
        return second.getTime() - first.getTime();
    }

    /**
     * Whether the time falls on the trading day given (any of the texts above), or on today when
     * no trading day is given. A time in none of the texts above is refused.
     */
    public static boolean isToday(String tradingDay, String dateTime) throws ParseException {
        Date day = parse(tradingDay);
        Date date = parse(dateTime);
        if (date == null) {
            throw new ParseException(String.valueOf(dateTime), 0);
        }
        return format(day == null ? new Date() : day, DAY).equals(format(date, DAY));
    }

    private static long startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
