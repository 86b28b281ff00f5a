package data;

import com.garrorix.smstar.Bean.IndexBean;
import com.garrorix.smstar.Bean.ServerConfigBean;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import app.ui.dialog.MarketCache;
import app.ui.dialog.SharedPrefs;
import ML.Models.Trade.RspCurrencyOuterClass;

/**
 * Stores settings and base data chosen on the settings screens. An indicator list is saved as a
 * JSON array of IndexBean in the preference of its key ("zhangdieList", "chengjiaoliangList").
 */
public class DataManager {

    private static final DataManager INSTANCE = new DataManager();

    public static DataManager getInstance() {
        return INSTANCE;
    }

    public ServerConfigBean getServerConfig() {
        return MarketCache.getInstance().getServerConfig();
    }

    public void saveList(String key, List<IndexBean> list) {
        SharedPrefs.putString(key, new Gson().toJson(list == null ? new ArrayList<IndexBean>() : list));
    }

    /**
     * The currency rates become the cached ones that funds are converted with; an empty reply
     * keeps the cached rates.
     */
    public void saveRates(List<RspCurrencyOuterClass.RspCurrency> rates) {
        if (rates != null && !rates.isEmpty()) {
            MarketCache.getInstance().setCurrencyList(new ArrayList<>(rates));
        }
    }
}
