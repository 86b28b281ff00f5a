package app.util;

import android.content.Context;

import app.chart.color.AppSettings;

import com.garrorix.smstar.Bean.Commoditybean;
import com.garrorix.smstar.Bean.Commoditybeans;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import marketfront.api.Models.RspMarketCommodityOuterClass;

/**
 * Per-commodity order settings (over-price points, default lots, stop points) as the order
 * screens read them. The settings screens key their maps "exchange,commodity" (toMap, findCommodity,
 * filterByExchange); the order board keys its maps exchange + commodity without a separator
 * (toCommoditybeanMap, toCommoditybeansMap, getOverPricePoints, getDefaultVolume). Values the user
 * has not saved fall back to the app defaults.
 */
public class CommodityBeanHelper {

    private static String settingsKey(String exchangeNo, String commodityNo) {
        return exchangeNo + "," + commodityNo;
    }

    private static <T extends Commoditybean> Map<String, T> index(List<T> beans, String separator) {
        Map<String, T> map = new HashMap<>();
        if (beans != null) {
            for (T bean : beans) {
                map.put(bean.getExchangeno() + separator + bean.getCommodityno(), bean);
            }
        }
        return map;
    }

    /** The settings-screen map of the saved beans, keyed "exchange,commodity". */
    public static <T extends Commoditybean> Map<String, T> toMap(Context context, List<T> beans) {
        return index(beans, ",");
    }

    /** The order board's map of the order settings, keyed exchange + commodity. */
    public static Map<String, Commoditybean> toCommoditybeanMap(Context context, List<Commoditybean> beans) {
        return index(beans, "");
    }

    /** The order board's map of the stop settings, keyed exchange + commodity. */
    public static Map<String, Commoditybeans> toCommoditybeansMap(Context context, List<Commoditybeans> beans) {
        return index(beans, "");
    }

    /** The market commodities keyed exchange + commodity. */
    public static Map<String, RspMarketCommodityOuterClass.RspMarketCommodity> toCommodityMap(
            List<RspMarketCommodityOuterClass.RspMarketCommodity> commodities) {
        Map<String, RspMarketCommodityOuterClass.RspMarketCommodity> map = new HashMap<>();
        if (commodities != null) {
            for (RspMarketCommodityOuterClass.RspMarketCommodity commodity : commodities) {
                map.put(commodity.getExchangeNo() + commodity.getCommodityNo(), commodity);
            }
        }
        return map;
    }

    /** The beans of one exchange, ordered by commodity number. */
    public static <T extends Commoditybean> List<T> filterByExchange(String exchangeNo, Map<String, T> map) {
        List<T> result = new ArrayList<>();
        if (map != null) {
            for (T bean : map.values()) {
                if (bean.getExchangeno() != null && bean.getExchangeno().equals(exchangeNo)) {
                    result.add(bean);
                }
            }
        }
        Collections.sort(result, new Comparator<T>() {
            @Override
            public int compare(T a, T b) {
                return String.valueOf(a.getCommodityno()).compareTo(String.valueOf(b.getCommodityno()));
            }
        });
        return result;
    }

    /** The bean of a commodity in a settings-screen map, or null. */
    public static Commoditybean findCommodity(Map<String, Commoditybean> map, String exchangeNo, String commodityNo) {
        if (map == null) {
            return null;
        }
        return map.get(settingsKey(exchangeNo, commodityNo));
    }

    /**
     * Over-price points: saved marks the points as the user's; otherwise points never saved are the
     * app default.
     */
    public static Commoditybean resolveCommodity(Context context, boolean saved, Commoditybean bean) {
        if (saved) {
            bean.setSet(true);
        } else if (!bean.isSet()) {
            bean.setSuperprice(AppSettings.getDefaultSuperPrice());
        }
        return bean;
    }

    /** Default lots: saved marks the lots as the user's; otherwise lots never saved are the app default. */
    public static Commoditybean getSavedCommodity(Context context, boolean saved, Commoditybean bean) {
        if (saved) {
            bean.setSetVolume(true);
        } else if (!bean.isSetVolume()) {
            bean.setVolume(AppSettings.getDefaultLots());
        }
        return bean;
    }

    /** Stop points: saved marks them as the user's; points never saved stay 0 (no stop). */
    public static Commoditybeans updateCommodity(Context context, boolean saved, Commoditybeans bean) {
        if (saved) {
            bean.setSet(true);
        } else if (!bean.isSet()) {
            bean.setZhisun(0);
            bean.setZhiying(0);
        }
        return bean;
    }

    /** The over-price step of a commodity on the order board: its points times its tick. */
    public static float getOverPricePoints(Context context, Map<String, Commoditybean> map, String exchangeNo,
                                           String commodityNo, double tick) {
        Commoditybean bean = map == null ? null : map.get(exchangeNo + commodityNo);
        if (bean != null) {
            resolveCommodity(context, false, bean);
            float beanTick = bean.getPrice() > 0 ? bean.getPrice() : (float) tick;
            return PriceCalculator.calcOverPrice(bean.getSuperprice(), beanTick);
        }
        return PriceCalculator.calcOverPrice(AppSettings.getDefaultSuperPrice(), (float) tick);
    }

    /** The default lots of a commodity on the order board. */
    public static int getDefaultVolume(Context context, Map<String, Commoditybean> map, String exchangeNo, String commodityNo) {
        Commoditybean bean = map == null ? null : map.get(exchangeNo + commodityNo);
        if (bean != null) {
            return getSavedCommodity(context, false, bean).getVolume();
        }
        return AppSettings.getDefaultLots();
    }
}
