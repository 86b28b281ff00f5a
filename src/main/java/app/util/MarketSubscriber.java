package app.util;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import api.TradeApi;
import app.ui.dialog.SessionManager;
import marketfront.api.Models.ReqAddMarketOuterClass;
import marketfront.api.Models.ReqRemoveMarketOuterClass;

/**
 * Quote subscriptions of the whole app, counted per contract ("exchange,commodity,contract"):
 * the market server is asked for a contract when its count goes from 0 to 1.
 */
public class MarketSubscriber {

    private static MarketSubscriber instance;

    private final Map<String, Integer> counts = new LinkedHashMap<>();

    /** Quotes always come over the market channel, whichever channel the caller holds. */
    public static synchronized MarketSubscriber getInstance(TradeApi channel, Context context) {
        if (instance == null) {
            instance = new MarketSubscriber();
        }
        return instance;
    }

    public synchronized void subscribe(String exchangeNo, String commodityNo, String contractNo) {
        String key = exchangeNo + "," + commodityNo + "," + contractNo;
        Integer count = counts.get(key);
        counts.put(key, count == null ? 1 : count + 1);
        if (count == null) {
            send(exchangeNo, commodityNo, contractNo);
        }
    }

    public synchronized void unsubscribe(String exchangeNo, String commodityNo, String contractNo) {
        String key = exchangeNo + "," + commodityNo + "," + contractNo;
        Integer count = counts.get(key);
        if (count == null) {
            return;
        }
        if (count > 1) {
            counts.put(key, count - 1);
        } else {
            counts.remove(key);
            SessionManager.getInstance().getMarketSession().send("Market/ReqRemoveMarket",
                    ReqRemoveMarketOuterClass.ReqRemoveMarket.newBuilder()
                            .setExchangeNo(exchangeNo)
                            .setCommodityNo(commodityNo)
                            .setContractNo(contractNo)
                            .build());
        }
    }

    /** Asks the market server again for every counted contract, e.g. after a new login. */
    public synchronized void resubscribe() {
        for (String key : counts.keySet()) {
            String[] parts = key.split(",", -1);
            send(parts[0], parts[1], parts[2]);
        }
    }

    private void send(String exchangeNo, String commodityNo, String contractNo) {
        SessionManager.getInstance().getMarketSession().send("Market/ReqAddMarket",
                ReqAddMarketOuterClass.ReqAddMarket.newBuilder()
                        .setExchangeNo(exchangeNo)
                        .setCommodityNo(commodityNo)
                        .setContractNo(contractNo)
                        .build());
    }
}
