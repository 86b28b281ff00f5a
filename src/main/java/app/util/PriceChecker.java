package app.util;

import java.math.BigDecimal;

/**
 * Checks that a price lies on the commodity's tick grid, e.g. 100.5 is valid for a tick of 0.5
 * and 100.3 is not. Computed in decimal so that float ticks such as 0.1 do not leave a remainder.
 */
public class PriceChecker {

    private static final PriceChecker INSTANCE = new PriceChecker();

    private PriceChecker() {
    }

    public static PriceChecker getInstance() {
        return INSTANCE;
    }

    public boolean isValidPrice(double price, double tick) {
        if (tick <= 0) {
            return true;
        }
        BigDecimal remainder = PriceCalculator.dec(price).remainder(PriceCalculator.dec(tick));
        return remainder.compareTo(BigDecimal.ZERO) == 0;
    }

    public boolean isMultiple(double price, double tick) {
        return isValidPrice(price, tick);
    }
}
