package app.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Decimal arithmetic on prices and volumes without binary rounding noise (0.3 - 0.1 gives 0.2).
 */
public class MathUtil {

    private static final int DIVIDE_SCALE = 8;

    /** a / b; 0 when b is 0. */
    public static double divide(double a, double b) {
        if (b == 0) {
            return 0;
        }
        return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), DIVIDE_SCALE, RoundingMode.HALF_UP).doubleValue();
    }

    /** a - b. */
    public static double subtract(double a, double b) {
        return BigDecimal.valueOf(a).subtract(BigDecimal.valueOf(b)).doubleValue();
    }
}
