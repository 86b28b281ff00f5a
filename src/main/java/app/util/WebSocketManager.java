package app.util;

import com.google.protobuf.MessageLite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ML.Models.RspBaseInfoOuterClass;
import api.TradeApi;
import app.ui.dialog.MarketCache;
import app.ui.dialog.SessionManager;
import callback.ResponseCallback;
import marketfront.api.Models.ReqQryCommodityOuterClass;
import marketfront.api.Models.ReqQryContractOuterClass;
import marketfront.api.Models.ReqQryExchangeOuterClass;
import marketfront.api.Models.RspMarketCommodityOuterClass;
import marketfront.api.Models.RspMarketContractOuterClass;
import marketfront.api.Models.RspMarketExchangeOuterClass;

/**
 * Loads the base data (exchanges, commodities, contracts) from the market channel into
 * MarketCache at start and again when the screens ask for a sync.
 */
public class WebSocketManager {

    public interface ConnectCallback {
        void onStatusMessage(String message);

        void onLoadingChanged(boolean loading);
    }

    public interface WebSocketCallback {
        void onProgress(String message);

        /** true when the sync starts, false when it has ended. */
        void onStateChanged(boolean start);
    }

    private static final long QUERY_TIMEOUT_SECONDS = 20;
    private static WebSocketManager instance;

    /** Set when a channel dropped during a load, so the start screen loads again once it is back. */
    public volatile boolean reconnecting;
    public volatile boolean syncing;
    private volatile boolean stopped;
    private Map<String, RspMarketCommodityOuterClass.RspMarketCommodity> commodityMap;
    private Map<String, RspMarketContractOuterClass.RspMarketContract> contractMap;

    public static synchronized WebSocketManager getInstance() {
        if (instance == null) {
            instance = new WebSocketManager();
        }
        return instance;
    }

    /** Loads the base data; runs on the calling (background) thread. */
    public void connect(boolean cacheEnabled, boolean cleanCache, ConnectCallback callback) {
        callback.onLoadingChanged(true);
        if (load(callback)) {
            callback.onLoadingChanged(false);
        } else {
            reconnecting = true;
        }
    }

    /** Loads the base data again on a background thread, e.g. after the institution changed. */
    public void syncContracts(boolean cacheEnabled, final boolean cleanCache, final WebSocketCallback callback) {
        syncing = true;
        callback.onStateChanged(true);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (cleanCache) {
                    reset();
                }
                load(new ConnectCallback() {
                    @Override
                    public void onStatusMessage(String message) {
                        callback.onProgress(message);
                    }

                    @Override
                    public void onLoadingChanged(boolean loading) {
                    }
                });
                if (syncing) {
                    syncing = false;
                    callback.onStateChanged(false);
                }
            }
        });
    }

    public void stopSync() {
        stopped = true;
    }

    /** Abandons a load that is waiting for a channel that went away. */
    public void closeConnection() {
        stopped = true;
    }

    /** Forgets the loaded base data, so the next load starts from the server's lists. */
    public synchronized void reset() {
        commodityMap = null;
        contractMap = null;
    }

    /** Commodities keyed exchange + commodity number. */
    public synchronized Map<String, RspMarketCommodityOuterClass.RspMarketCommodity> getInsContractMap() {
        return commodityMap;
    }

    /** Contracts keyed exchange + commodity + contract number. */
    public synchronized Map<String, RspMarketContractOuterClass.RspMarketContract> getMarketContractMap() {
        return contractMap;
    }

    private boolean load(ConnectCallback callback) {
        stopped = false;
        TradeApi market = SessionManager.getInstance().getMarketSession();
        callback.onStatusMessage("正在加载交易所信息...");
        List<RspMarketExchangeOuterClass.RspMarketExchange> exchanges = query(market, "Market/ReqQryExchange",
                ReqQryExchangeOuterClass.ReqQryExchange.newBuilder().build(),
                RspMarketExchangeOuterClass.RspMarketExchange.class);
        if (exchanges == null) {
            return false;
        }
        callback.onStatusMessage("正在加载品种信息...");
        List<RspMarketCommodityOuterClass.RspMarketCommodity> commodities = query(market, "Market/ReqQryCommodity",
                ReqQryCommodityOuterClass.ReqQryCommodity.newBuilder().build(),
                RspMarketCommodityOuterClass.RspMarketCommodity.class);
        if (commodities == null) {
            return false;
        }
        callback.onStatusMessage("正在加载合约信息...");
        List<RspMarketContractOuterClass.RspMarketContract> contracts = query(market, "Market/ReqQryContract",
                ReqQryContractOuterClass.ReqQryContract.newBuilder().build(),
                RspMarketContractOuterClass.RspMarketContract.class);
        if (contracts == null) {
            return false;
        }
        Map<String, RspMarketCommodityOuterClass.RspMarketCommodity> commodityKeys = new HashMap<>();
        for (RspMarketCommodityOuterClass.RspMarketCommodity commodity : commodities) {
            commodityKeys.put(commodity.getExchangeNo() + commodity.getCommodityNo(), commodity);
        }
        Map<String, RspMarketContractOuterClass.RspMarketContract> contractKeys = new HashMap<>();
        for (RspMarketContractOuterClass.RspMarketContract contract : contracts) {
            contractKeys.put(contract.getExchangeNo() + contract.getCommodityNo() + contract.getContractNo(), contract);
        }
        MarketCache.getInstance().setBaseData(exchanges, new ArrayList<>(commodities), contracts);
        synchronized (this) {
            commodityMap = commodityKeys;
            contractMap = contractKeys;
        }
        MarketCache.getInstance().getContractLoadProgress().setHyIsLoadComplete(true);
        return true;
    }

    /**
     * Sends one query and collects the records of its reply up to the last message; null when the
     * channel is down, the load was stopped or the reply did not end in time.
     */
    private <T> List<T> query(TradeApi api, String route, MessageLite request, Class<T> replyClass) {
        final List<T> records = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        final int[] requestId = {0};
        ResponseCallback<T> callback = new ResponseCallback<T>() {
            @Override
            public void onResponse(T record) {
                RspBaseInfoOuterClass.RspBaseInfo info = TradeApi.baseInfoOf(record);
                synchronized (records) {
                    if (info.getRequestId() != requestId[0]) {
                        return;
                    }
                    if (info.getBlsLast()) {
                        done.countDown();
                    } else {
                        records.add(record);
                    }
                }
            }

            /** On the reader thread: the loading thread waits for the last record, possibly the main thread. */
            @Override
            public boolean callOnMainThread() {
                return false;
            }
        };
        api.register(replyClass, callback);
        try {
            synchronized (records) {
                requestId[0] = api.send(route, request);
            }
            if (requestId[0] < 0 || !done.await(QUERY_TIMEOUT_SECONDS, TimeUnit.SECONDS) || stopped) {
                return null;
            }
            return records;
        } catch (InterruptedException e) {
            return null;
        } finally {
            api.unregister(replyClass, callback);
        }
    }
}
