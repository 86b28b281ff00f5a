package quote;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.LinkedHashSet;
import java.util.Set;

import api.TradeApi;
import app.ui.dialog.SessionManager;
import marketfront.api.Models.ReqAddMarketOuterClass;

/**
 * The contracts whose quotes the screens asked for. A contract is requested from the market server
 * at once when the market channel is up, and all of them again whenever it comes back, so a
 * subscription made while disconnected is not lost.
 */
public class QuoteManager {

    private static QuoteManager instance;

    private final Set<String> contracts = new LinkedHashSet<>();

    public static synchronized QuoteManager getInstance() {
        if (instance == null) {
            instance = new QuoteManager();
            EventBus.getDefault().register(instance);
        }
        return instance;
    }

    public void subscribeContract(String exchangeNo, String commodityNo, String contractNo) {
        synchronized (contracts) {
            contracts.add(exchangeNo + "," + commodityNo + "," + contractNo);
        }
        TradeApi market = SessionManager.getInstance().getMarketSession();
        if (market.isConnected()) {
            send(market, exchangeNo, commodityNo, contractNo);
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onSessionStatus(SessionManager.SessionStatusEvent event) {
        if (!SessionManager.MARKET_CHANNEL.equals(event.getChannel()) || !event.isConnected()) {
            return;
        }
        String[] keys;
        synchronized (contracts) {
            keys = contracts.toArray(new String[0]);
        }
        TradeApi market = SessionManager.getInstance().getMarketSession();
        for (String key : keys) {
            String[] parts = key.split(",", -1);
            send(market, parts[0], parts[1], parts[2]);
        }
    }

    private static void send(TradeApi market, String exchangeNo, String commodityNo, String contractNo) {
        market.send("Market/ReqAddMarket", ReqAddMarketOuterClass.ReqAddMarket.newBuilder()
                .setExchangeNo(exchangeNo)
                .setCommodityNo(commodityNo)
                .setContractNo(contractNo)
                .build());
    }
}
