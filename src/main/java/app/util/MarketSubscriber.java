package app.util;

import android.content.Context;

import com.garrorix.smstar.Bean.AgreementInfoBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import api.TradeApi;
import app.ui.dialog.SessionManager;

/**
 * Quote subscriptions of the whole app, counted per contract ("exchange,commodity,contract"):
 * the market server is asked for a contract when it gains its first holder, and told to stop
 * when the last holder is gone. A contract with a price warning stays subscribed at count 0.
 */
public class MarketSubscriber {

    /** One contract's subscription. */
    public static class Subscription {
        private int count;
        private boolean warning;

        public int getCount() {
            return count;
        }

        /** A price warning watches the contract, so it stays subscribed. */
        public boolean isWarning() {
            return warning;
        }
    }

    private static MarketSubscriber instance;

    private final Map<String, Subscription> subscriptions = new LinkedHashMap<>();

    /** Quotes always come over the market channel, whichever channel the caller holds. */
    public static synchronized MarketSubscriber getInstance(TradeApi channel, Context context) {
        if (instance == null) {
            instance = new MarketSubscriber();
        }
        return instance;
    }

    public void subscribe(String exchangeNo, String commodityNo, String contractNo) {
        subscribe(false, exchangeNo, commodityNo, contractNo);
    }

    /** Adds a holder; warning marks the contract as watched by a price warning. */
    public synchronized void subscribe(boolean warning, String exchangeNo, String commodityNo, String contractNo) {
        String key = key(exchangeNo, commodityNo, contractNo);
        Subscription subscription = subscriptions.get(key);
        if (subscription == null) {
            subscription = new Subscription();
            subscriptions.put(key, subscription);
            market().subscribe(exchangeNo, commodityNo, contractNo);
        }
        subscription.count++;
        subscription.warning |= warning;
    }

    public synchronized void unsubscribe(String exchangeNo, String commodityNo, String contractNo) {
        Subscription subscription = subscriptions.get(key(exchangeNo, commodityNo, contractNo));
        if (subscription == null) {
            return;
        }
        if (subscription.count > 0) {
            subscription.count--;
        }
        release(exchangeNo, commodityNo, contractNo, subscription);
    }

    /** Sets or clears the price-warning hold on a contract, subscribing or releasing it as needed. */
    public synchronized void updateSubscription(boolean warning, String exchangeNo, String commodityNo, String contractNo) {
        Subscription subscription = subscriptions.get(key(exchangeNo, commodityNo, contractNo));
        if (subscription == null) {
            if (warning) {
                subscription = new Subscription();
                subscription.warning = true;
                subscriptions.put(key(exchangeNo, commodityNo, contractNo), subscription);
                market().subscribe(exchangeNo, commodityNo, contractNo);
            }
            return;
        }
        subscription.warning = warning;
        release(exchangeNo, commodityNo, contractNo, subscription);
    }

    /** Drops every holder; only contracts with a price warning stay subscribed. */
    public synchronized void unsubscribeAll() {
        for (String key : new ArrayList<>(subscriptions.keySet())) {
            Subscription subscription = subscriptions.get(key);
            subscription.count = 0;
            String[] parts = key.split(",", -1);
            release(parts[0], parts[1], parts[2], subscription);
        }
    }

    /** Drops one holder of each position's contract (rows without a contract are skipped). */
    public void unsubscribeAll(List<?> agreements) {
        for (Object item : agreements) {
            if (item instanceof AgreementInfoBean && ((AgreementInfoBean) item).getExchangeNo1() != null) {
                AgreementInfoBean agreement = (AgreementInfoBean) item;
                unsubscribe(agreement.getExchangeNo1(), agreement.getCommodityNo1(), agreement.getContractNo1());
            }
        }
    }

    /** Forgets every subscription without telling the server, e.g. after its connection was lost. */
    public synchronized void reset() {
        subscriptions.clear();
    }

    /** Asks the market server again for every held contract, e.g. after a new login. */
    public synchronized void resubscribe() {
        for (String key : subscriptions.keySet()) {
            String[] parts = key.split(",", -1);
            market().subscribe(parts[0], parts[1], parts[2]);
        }
    }

    /** The subscription of a contract, or null when nothing holds it. */
    public synchronized Subscription getContract(String exchangeNo, String commodityNo, String contractNo) {
        return subscriptions.get(key(exchangeNo, commodityNo, contractNo));
    }

    /** The number of holders of the contract with the given key ("exchange,commodity,contract"). */
    public synchronized int getSubscriptionCount(String key) {
        Subscription subscription = subscriptions.get(key);
        return subscription == null ? 0 : subscription.count;
    }

    private void release(String exchangeNo, String commodityNo, String contractNo, Subscription subscription) {
        if (subscription.count == 0 && !subscription.warning) {
            subscriptions.remove(key(exchangeNo, commodityNo, contractNo));
            market().unsubscribe(exchangeNo, commodityNo, contractNo);
        }
    }

    private static String key(String exchangeNo, String commodityNo, String contractNo) {
        return exchangeNo + "," + commodityNo + "," + contractNo;
    }

    private static TradeApi market() {
        return SessionManager.getInstance().getMarketSession();
    }
}
