package app.util;

import java.util.ArrayList;

import app.ui.dialog.MarketCache;
import app.ui.dialog.SharedPrefs;
import marketfront.api.Models.RspMarketContractOuterClass;

/**
 * The watch list (自选) of the logged-in user, kept in a file per user.
 */
public class FavoriteManager {

    private static FavoriteManager instance;

    private ArrayList<RspMarketContractOuterClass.RspMarketContract> watchList = new ArrayList<>();

    public static synchronized FavoriteManager getInstance() {
        if (instance == null) {
            instance = new FavoriteManager();
            instance.refresh();
        }
        return instance;
    }

    /** Reads the watch list of the user now stored under "UserName". */
    public synchronized void refresh() {
        ArrayList<RspMarketContractOuterClass.RspMarketContract> saved = MarketCache.getInstance().readFile(fileName());
        watchList = saved == null ? new ArrayList<RspMarketContractOuterClass.RspMarketContract>() : saved;
    }

    public synchronized ArrayList<RspMarketContractOuterClass.RspMarketContract> getWatchList() {
        return watchList;
    }

    private static String fileName() {
        return "favorites_" + SharedPrefs.get("UserName", "");
    }
}
