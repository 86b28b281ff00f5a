package app.util;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.math.RoundingMode;
import java.text.NumberFormat;

/**
 * Chart labels of indicator values with a fixed number of decimals, e.g. 0.125 with 2 gives "0.13".
 */
public class DecimalValueFormatter extends ValueFormatter {

    private final NumberFormat format;

    public DecimalValueFormatter(int decimals) {
        format = NumberFormats.create(false);
        format.setMinimumFractionDigits(Math.max(0, decimals));
        format.setMaximumFractionDigits(Math.max(0, decimals));
        format.setRoundingMode(RoundingMode.HALF_UP);
    }

    @Override
    public String getFormattedValue(float value) {
        return format.format(value);
    }
}
