package app.util;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * New number formats for prices and amounts. Each call returns a fresh instance, which the caller
 * then sets to its own number of decimals.
 */
public class NumberFormats {

    /** A decimal format with '.' as separator; grouping adds thousands separators. */
    public static NumberFormat create(boolean grouping) {
        NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
        format.setGroupingUsed(grouping);
        return format;
    }

    public static NumberFormat getFormat(boolean grouping) {
        return create(grouping);
    }

    public static NumberFormat getNumberFormat(boolean grouping) {
        return create(grouping);
    }
}
