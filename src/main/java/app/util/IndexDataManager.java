/*
 * Builds four index lists once, on first use, from hard-coded defaults overlaid with saved
 * choices, and hands the same mutable lists to every caller. The trend and swing lists are read
 * from MarketCache, while the two quote-column lists are read from JSON strings in SharedPrefs.
 * The update methods restore one index's parameters from a freshly built default list, and nothing
 * in this class writes the lists back.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import com.garrorix.smstar.Bean.IndexBean;
import com.garrorix.smstar.Bean.IndexParamBean;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import app.ui.dialog.MarketCache;
import app.ui.dialog.SharedPrefs;

/**
 * The technical indexes the charts offer and their parameters, and the columns the quote list can
 * show. The lists are shared: the setting screens switch indexes on and off and change parameters
 * in place, then save them (trend and swing lists through MarketCache as "TrendIndexList" and
 * "SwingIndexList", the quote columns as "zhangdieList" and "chengjiaoliangList"). Saved choices
 * are read back over the defaults, so an index added later still appears.
 */
public class IndexDataManager {

    /**
     * Created by the synchronized getInstance, so two threads cannot build two sets of lists.
     */
    private static IndexDataManager instance;

    /**
     * Each list is built once and returned as is, so a change made by one caller is seen by every
     * other caller.
     */
    private final List<IndexBean> trendIndexes;
    private final List<IndexBean> swingIndexes;
    private final List<IndexBean> increaseIndexs;
    private final List<IndexBean> volumeIndexs;

    private IndexDataManager() {
        trendIndexes = merge(defaultTrend(), MarketCache.getInstance().getList("TrendIndexList"));
        swingIndexes = merge(defaultSwing(), MarketCache.getInstance().getList("SwingIndexList"));
        // Unlike the trend and swing lists, these two come from preference JSON, and a missing,
        // empty or malformed entry leaves the defaults.
        increaseIndexs = merge(defaultIncrease(), readPreference("zhangdieList"));
        volumeIndexs = merge(defaultVolume(), readPreference("chengjiaoliangList"));
    }

    public static synchronized IndexDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new IndexDataManager();
        }
        return instance;
    }

    /** Main-chart indexes (type 0). */
    public List<IndexBean> getTrendIndexes() {
        return trendIndexes;
    }

    /** Sub-chart indexes (type 1); the first one selected goes to the volume pane. */
    public List<IndexBean> getSwingIndexes() {
        return swingIndexes;
    }

    /** The quote list's change column choices, in the order the list switches through them. */
    public List<IndexBean> getIncreaseIndexs() {
        return increaseIndexs;
    }

    /** The quote list's volume column choices. */
    public List<IndexBean> getVolumeIndexs() {
        return volumeIndexs;
    }

    /**
     * All fifteen update methods only call resetParams, so the bean's own name decides which
     * defaults apply, e.g. updateMA given the KDJ bean resets KDJ.
     */
    public void updateMA(IndexBean indexBean) {
        resetParams(indexBean);
    }

    public void updateEMA(IndexBean indexBean) {
        resetParams(indexBean);
    }

    public void updateBOLL(IndexBean indexBean) {
        resetParams(indexBean);
    }

    public void updateSAR(IndexBean indexBean) {
        resetParams(indexBean);
    }

    public void updateBBI(IndexBean indexBean) {
        resetParams(indexBean);
    }

    public void updatePUBU(IndexBean indexBean) {
        resetParams(indexBean);
    }

    public void updateMACD(IndexBean indexBean) {
        resetParams(indexBean);
    }

    public void updateKDJ(IndexBean indexBean) {
        resetParams(indexBean);
    }

    public void updateRSI(IndexBean indexBean) {
        resetParams(indexBean);
    }

    public void updateWR(IndexBean indexBean) {
        resetParams(indexBean);
    }

    public void updateBIAS(IndexBean indexBean) {
        resetParams(indexBean);
    }

    public void updateCCI(IndexBean indexBean) {
        resetParams(indexBean);
    }

    public void updateCR(IndexBean indexBean) {
        resetParams(indexBean);
    }

    public void updatePSY(IndexBean indexBean) {
        resetParams(indexBean);
    }

    public void updateDMA(IndexBean indexBean) {
        resetParams(indexBean);
    }

    /** Puts the index's parameters back to their default values. */
    private void resetParams(IndexBean indexBean) {
        // A new default list is built on each call, so values edited in the shared lists never
        // leak into the defaults. Type 0 searches the trend defaults and any other type the swing
        // defaults, so a quote-column bean finds no match and stays unchanged.
        List<IndexBean> defaults = indexBean.getType() == 0 ? defaultTrend() : defaultSwing();
        for (IndexBean def : defaults) {
            // Only the first default with that name is used, and an index with no default keeps
            // its values.
            if (def.getName().equals(indexBean.getName())) {
                copyValues(def, indexBean);
                return;
            }
        }
    }

    private static void copyValues(IndexBean from, IndexBean to) {
        List<IndexParamBean> source = from.getParams();
        List<IndexParamBean> target = to.getParams();
        // Values are copied by position up to the shorter list, e.g. five defaults onto a bean
        // with three parameters set only the first three. Names and bounds are left alone.
        for (int i = 0; i < source.size() && i < target.size(); i++) {
            target.get(i).setValue(source.get(i).getValue());
        }
    }

    /**
     * The defaults with the saved choices applied: the saved selection and, where the saved index
     * still has the same parameters, the saved values.
     */
    private static List<IndexBean> merge(List<IndexBean> defaults, List<?> saved) {
        // No saved list means the defaults are used untouched.
        if (saved == null) {
            return defaults;
        }
        // The result keeps the defaults' order and members. A saved name that no default has is
        // dropped, and items that are not IndexBean are skipped. A default with no saved match
        // keeps its built-in state, and if a name is saved twice the later entry wins.
        for (IndexBean def : defaults) {
            for (Object item : saved) {
                if (!(item instanceof IndexBean) || !def.getName().equals(((IndexBean) item).getName())) {
                    continue;
                }
                IndexBean old = (IndexBean) item;
                // The selection is copied even when the parameter count differs, but the values
                // only when the counts match, e.g. a saved MA with four parameters against five
                // defaults keeps its on/off state and gets the default values.
                def.setSelect(old.isSelect());
                if (old.getParams() != null && old.getParams().size() == def.getParams().size()) {
                    copyValues(old, def);
                }
            }
        }
        return defaults;
    }

    /** A list saved as a JSON array of IndexBean in the preference of the key, or null. */
    private static List<IndexBean> readPreference(String key) {
        // SharedPrefs.get returns an Object, and anything other than a non-empty String counts as
        // nothing saved.
        Object json = SharedPrefs.get(key, "");
        if (!(json instanceof String) || TextUtils.isEmpty((String) json)) {
            return null;
        }
        try {
            // If Gson gives null, as for the JSON text null, the result is an empty list rather
            // than null, and merge then finds no matches and keeps the defaults.
            IndexBean[] beans = new Gson().fromJson((String) json, IndexBean[].class);
            List<IndexBean> list = new ArrayList<>();
            if (beans != null) {
                for (IndexBean bean : beans) {
                    list.add(bean);
                }
            }
            return list;
        } catch (RuntimeException e) {
            // Gson reports malformed JSON as a RuntimeException, which is logged and treated as
            // nothing saved.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The arguments are name, default value, min and max in that order, e.g. BOLL's N starts at 20
     * within 5 to 300.
     */
    private static IndexParamBean param(String name, int value, int min, int max) {
        return new IndexParamBean(name, value, min, max);
    }

    private static List<IndexBean> defaultTrend() {
        List<IndexBean> list = new ArrayList<>();
        list.add(new IndexBean("MA", 0, true, param("MA1", 5, 0, 250), param("MA2", 10, 0, 250),
                param("MA3", 20, 0, 250), param("MA4", 40, 0, 250), param("MA5", 60, 0, 250)));
        list.add(new IndexBean("EMA", 0, true, param("EMA1", 5, 0, 250), param("EMA2", 10, 0, 250),
                param("EMA3", 20, 0, 250), param("EMA4", 60, 0, 250)));
        list.add(new IndexBean("BOLL", 0, true, param("N", 20, 5, 300), param("P", 2, 1, 10)));
        list.add(new IndexBean("SAR", 0, true, param("N", 4, 2, 100), param("步长", 2, 1, 100), param("极限", 20, 2, 100)));
        list.add(new IndexBean("BBI", 0, true, param("N1", 3, 1, 100), param("N2", 6, 1, 100),
                param("N3", 12, 1, 100), param("N4", 24, 1, 100)));
        list.add(new IndexBean("PUBU", 0, true, param("PB1", 4, 0, 60), param("PB2", 6, 0, 60), param("PB3", 9, 0, 60),
                param("PB4", 13, 0, 60), param("PB5", 18, 0, 60), param("PB6", 24, 0, 60)));
        // These two have no parameters and start unselected, so reset and merge can only change
        // their selection.
        list.add(new IndexBean("智能", 0, false));
        list.add(new IndexBean("能量", 0, false));
        return list;
    }

    private static List<IndexBean> defaultSwing() {
        List<IndexBean> list = new ArrayList<>();
        // Order here survives merge, so CJL stays the first selected swing index unless it is
        // switched off.
        list.add(new IndexBean("CJL", 1, true));
        list.add(new IndexBean("MACD", 1, true, param("SHORT", 12, 2, 200), param("LONG", 26, 2, 200), param("M", 9, 2, 200)));
        list.add(new IndexBean("KDJ", 1, true, param("N", 9, 1, 100), param("M1", 3, 1, 100), param("M2", 3, 1, 100)));
        list.add(new IndexBean("RSI", 1, true, param("N1", 6, 2, 100), param("N2", 12, 2, 100), param("N3", 24, 2, 100)));
        list.add(new IndexBean("WR", 1, true, param("N", 14, 2, 100)));
        list.add(new IndexBean("BIAS", 1, true, param("N1", 6, 1, 300), param("N2", 12, 1, 300), param("N3", 24, 1, 300)));
        list.add(new IndexBean("CCI", 1, true, param("N", 14, 2, 100)));
        list.add(new IndexBean("CR", 1, true, param("N", 26, 1, 300), param("M1", 10, 0, 100),
                param("M2", 20, 0, 100), param("M3", 40, 0, 100)));
        list.add(new IndexBean("PSY", 1, true, param("N", 12, 2, 100), param("M", 6, 2, 100)));
        list.add(new IndexBean("DMA", 1, true, param("N1", 10, 2, 60), param("N2", 50, 2, 250), param("M", 10, 2, 100)));
        list.add(new IndexBean("OBV", 1, true));
        list.add(new IndexBean("天眼1号", 1, false));
        list.add(new IndexBean("天眼2号", 1, false));
        return list;
    }

    private static List<IndexBean> defaultIncrease() {
        List<IndexBean> list = new ArrayList<>();
        // Both quote-column lists hold the same four names, with type 2 here and type 3 below.
        // Each list selects a different pair: the first two names here, and the other two in the
        // volume list.
        list.add(new IndexBean("涨幅", 2, true));
        list.add(new IndexBean("涨跌", 2, true));
        list.add(new IndexBean("成交量", 2, false));
        list.add(new IndexBean("持仓量", 2, false));
        return list;
    }

    private static List<IndexBean> defaultVolume() {
        List<IndexBean> list = new ArrayList<>();
        list.add(new IndexBean("成交量", 3, true));
        list.add(new IndexBean("持仓量", 3, true));
        list.add(new IndexBean("涨幅", 3, false));
        list.add(new IndexBean("涨跌", 3, false));
        return list;
    }
}
