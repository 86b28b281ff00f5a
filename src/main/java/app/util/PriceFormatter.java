package app.util;

import android.content.Context;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

import app.ui.dialog.MarketCache;
import marketfront.api.Models.RspMarketCommodityOuterClass;

/**
 * The price rules of one commodity: display decimals (MarketDot), tick size and contract size.
 * The commodity is taken from the given map (keyed exchangeNo + commodityNo) or else from the
 * commodities in MarketCache; an unknown commodity has 2 decimals, tick 0.01 and size 1.
 */
public class PriceFormatter {

    private final String exchangeNo;
    private final String commodityNo;
    private final int marketDot;
    private final double tickSize;
    private final double contractSize;
    private final NumberFormat numberFormat;

    public PriceFormatter(Context context, String exchangeNo, String commodityNo) {
        this(context, exchangeNo, commodityNo, null);
    }

    public PriceFormatter(Context context, String exchangeNo, String commodityNo,
                          Map<String, RspMarketCommodityOuterClass.RspMarketCommodity> commodityMap) {
        this.exchangeNo = exchangeNo;
        this.commodityNo = commodityNo;
        RspMarketCommodityOuterClass.RspMarketCommodity commodity = null;
        if (commodityMap != null) {
            commodity = commodityMap.get(exchangeNo + commodityNo);
        }
        if (commodity == null) {
            commodity = findCommodity(exchangeNo, commodityNo);
        }
        if (commodity != null) {
            marketDot = Math.max(0, commodity.getMarketDot());
            tickSize = commodity.getCommodityTickSize() > 0 ? commodity.getCommodityTickSize() : Math.pow(10, -marketDot);
            contractSize = commodity.getContractSize() > 0 ? commodity.getContractSize() : 1;
        } else {
            marketDot = 2;
            tickSize = 0.01;
            contractSize = 1;
        }
        numberFormat = NumberFormats.create(false);
        numberFormat.setMinimumFractionDigits(marketDot);
        numberFormat.setMaximumFractionDigits(marketDot);
        numberFormat.setRoundingMode(RoundingMode.HALF_UP);
    }

    private static RspMarketCommodityOuterClass.RspMarketCommodity findCommodity(String exchangeNo, String commodityNo) {
        List<RspMarketCommodityOuterClass.RspMarketCommodity> commodities = MarketCache.getInstance().getCommodities();
        if (commodities != null) {
            for (RspMarketCommodityOuterClass.RspMarketCommodity commodity : commodities) {
                if (commodity.getExchangeNo().equals(exchangeNo) && commodity.getCommodityNo().equals(commodityNo)) {
                    return commodity;
                }
            }
        }
        return null;
    }

    /** The price with the commodity's decimals, e.g. 3520.5 with 2 decimals gives "3520.50". */
    public synchronized String format(double price) {
        return numberFormat.format(price);
    }

    public String formatPrice(double price) {
        return format(price);
    }

    public int getMarketDot() {
        return marketDot;
    }

    public int getDecimalDigits() {
        return marketDot;
    }

    public double getTickSize() {
        return tickSize;
    }

    public double getPriceTick() {
        return tickSize;
    }

    /** The tick size as text without trailing zeros, e.g. "0.5" or "1". */
    public String getTickLabel() {
        return BigDecimal.valueOf(tickSize).stripTrailingZeros().toPlainString();
    }

    /** Contract size: the value of one price point of one lot. */
    public double getAccountRate() {
        return contractSize;
    }

    public String getFormatInfo() {
        return exchangeNo + commodityNo + " dot=" + marketDot + " tick=" + getTickLabel() + " size=" + contractSize;
    }
}
