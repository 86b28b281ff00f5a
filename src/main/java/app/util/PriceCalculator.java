package app.util;

import java.math.BigDecimal;

/**
 * Price arithmetic of the order screens, done in decimal so that adding ticks to a price such as
 * 0.1 + 0.2 gives 0.3 and not 0.30000000000000004. The over-price step of a commodity is its
 * over-price points times its tick: 3 points of a 0.5 tick give 1.5.
 */
public class PriceCalculator {

    /**
     * Ticks often arrive as floats widened to double (0.1f is 0.10000000149011612); a value that
     * is exactly a float is read back as that float's short decimal form.
     */
    static BigDecimal dec(double value) {
        if ((double) (float) value == value) {
            return new BigDecimal(String.valueOf((float) value));
        }
        return new BigDecimal(String.valueOf(value));
    }

    private static BigDecimal dec(float value) {
        return new BigDecimal(String.valueOf(value));
    }

    /** The over-price step: points times tick. */
    public static float calcOverPrice(int points, float tick) {
        return dec(tick).multiply(new BigDecimal(points)).floatValue();
    }

    /** The over-price step from the app default points, tick first. */
    public static float defaultPriceStep(float tick, int defaultPoints) {
        return calcOverPrice(defaultPoints, tick);
    }

    /** A buy at over price: the counter price raised by the over-price step. */
    public static double buySuperPrice(double price, float step) {
        return dec(price).add(dec(step)).doubleValue();
    }

    /** A sell at over price: the counter price lowered by the over-price step. */
    public static double sellSuperPrice(double price, float step) {
        return dec(price).subtract(dec(step)).doubleValue();
    }

    /** A quick buy: one tick above the price. */
    public static double buyFastPrice(double price, double tick) {
        return dec(price).add(dec(tick)).doubleValue();
    }

    /** A quick sell: one tick below the price. */
    public static double sellFastPrice(double price, double tick) {
        return dec(price).subtract(dec(tick)).doubleValue();
    }

    /** The gain per unit from the first price to the second: a buy passes (last, open). */
    public static double calculateRatio(double to, double from) {
        return dec(to).subtract(dec(from)).doubleValue();
    }
}
