package app.util;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Price-axis labels with the commodity's decimals. The float axis value is read through its
 * shortest decimal text, so 3520.1f shows "3520.10" and not "3520.09".
 */
public class PriceValueFormatter extends ValueFormatter {

    private final int decimals;

    public PriceValueFormatter(int decimals) {
        this.decimals = Math.max(0, decimals);
    }

    @Override
    public String getFormattedValue(float value) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return "";
        }
        return new BigDecimal(Float.toString(value)).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }
}
