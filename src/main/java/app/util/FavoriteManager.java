package app.util;

import java.util.ArrayList;

import app.ui.dialog.MarketCache;
import app.ui.dialog.SharedPrefs;
import marketfront.api.Models.RspMarketContractOuterClass;

/**
 * The watch list (自选) of the logged-in user, kept in a file per user. A contract is identified
 * by its exchange, commodity and contract numbers.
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

    public ArrayList<RspMarketContractOuterClass.RspMarketContract> getFavoriteContracts() {
        return getWatchList();
    }

    public synchronized boolean isFavorite(RspMarketContractOuterClass.RspMarketContract contract) {
        return indexOf(contract) >= 0;
    }

    /** Adds the contract at the end of the list unless it is there already, and saves the list. */
    public synchronized void addContract(RspMarketContractOuterClass.RspMarketContract contract) {
        if (contract != null && indexOf(contract) < 0) {
            watchList.add(contract);
            save();
        }
    }

    public synchronized void remove(RspMarketContractOuterClass.RspMarketContract contract) {
        int index = indexOf(contract);
        if (index >= 0) {
            watchList.remove(index);
            save();
        }
    }

    private int indexOf(RspMarketContractOuterClass.RspMarketContract contract) {
        if (contract == null) {
            return -1;
        }
        for (int i = 0; i < watchList.size(); i++) {
            RspMarketContractOuterClass.RspMarketContract item = watchList.get(i);
            if (item.getExchangeNo().equals(contract.getExchangeNo()) && item.getCommodityNo().equals(contract.getCommodityNo())
                    && item.getContractNo().equals(contract.getContractNo())) {
                return i;
            }
        }
        return -1;
    }

    private void save() {
        MarketCache.getInstance().writeFile(fileName(), new ArrayList<>(watchList));
    }

    private static String fileName() {
        return "favorites_" + SharedPrefs.get("UserName", "");
    }
}
