/*
 * Routes the screens' trade and quote traffic through the trade and market sessions that
 * SessionManager holds. Each public method wraps its work in a Step and passes it to whenReady.
 * With no MarketDataCallback, whenReady runs the Step at once; with one, it polls the callback's
 * isReady and then reports the Step's outcome through onResult. Trade queries are kept by name in
 * queries so that refresh and reload can send them again. Quote subscriptions are kept as
 * comma-joined keys in subscriptions so that clearSubscriptions can release them. Each collection
 * is guarded by its own monitor because Steps may run on the calling thread or on the main thread.
 */
package app.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import ML.Models.Trade.ReqQryBalanceBillOuterClass;
import ML.Models.Trade.ReqQryCurrencyAccountOuterClass;
import ML.Models.Trade.ReqQryCurrencyOuterClass;
import ML.Models.Trade.ReqQryOrderOuterClass;
import ML.Models.Trade.ReqQryPositionDetailOuterClass;
import ML.Models.Trade.ReqQryTradeOuterClass;
import ML.Models.Trade.RspBalanceBillOuterClass;
import ML.Models.Trade.RspCurrencyAccountOuterClass;
import ML.Models.Trade.RspCurrencyOuterClass;
import ML.Models.Trade.RspOrderActionOuterClass;
import ML.Models.Trade.RspOrderOuterClass;
import ML.Models.Trade.RspPositionDetailOuterClass;
import ML.Models.Trade.RspQryStopSurplusAndLossOuterClass;
import ML.Models.Trade.RspRemoveStopSurplusAndLossOuterClass;
import ML.Models.Trade.RspStopSurplusAndLossOrderActOuterClass;
import ML.Models.Trade.RspTradeOuterClass;
import ML.Models.Trade.RtnCurrencyAccountOuterClass;
import ML.Models.Trade.RtnOrderOuterClass;
import ML.Models.Trade.RtnPositionDetailOuterClass;
import ML.Models.Trade.RtnStopSurplusAndLossOuterClass;
import ML.Models.Trade.RtnTradeOuterClass;
import ML.Models.Trade.RtnTradingDayChangedOuterClass;
import api.TradeApi;
import app.ui.dialog.AppConfig;
import app.ui.dialog.SessionManager;
import app.ui.dialog.SharedPrefs;
import callback.ResponseCallback;
import marketfront.api.Models.AddMarketResponseOuterClass;
import marketfront.api.Models.SendMarketResposeOuterClass;
import request.RequestIds;
import request.RequestSequence;

/**
 * Registers the screens' callbacks on the channel that carries each message and sends the
 * matching requests. A MarketDataCallback holds the work back until its isReady is true (polled
 * every 50 ms, for at most a minute) and then reports whether it was done on a connected channel.
 * The trade queries it sent are remembered, so reload can send them again.
 */
public class MarketDataManager {

    /**
     * Spacing between isReady checks. With READY_TIMEOUT_MILLIS of 60000 this allows about 1200
     * polls before onResult(false).
     */
    private static final long READY_POLL_MILLIS = 50;
    private static final long READY_TIMEOUT_MILLIS = 60000;

    private static MarketDataManager instance;

    /**
     * Bound to the main looper, so every poll after the first runs on the main thread, whichever
     * thread called whenReady.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds one Query per kind, keyed by names such as "order". Insertion order sets the order in
     * which reload resends them. Putting an existing name replaces its Query without moving it.
     */
    private final Map<String, Query> queries = new LinkedHashMap<>();
    /**
     * Keys have the form "exchange,commodity,contract". Because this is a set, subscribing the
     * same contract twice leaves one key and so one unsubscribe.
     */
    private final Set<String> subscriptions = new LinkedHashSet<>();

    /**
     * Lazily creates the single shared instance; it is synchronized so two threads cannot each
     * create one.
     */
    public static synchronized MarketDataManager getInstance() {
        if (instance == null) {
            instance = new MarketDataManager();
        }
        return instance;
    }

    /**
     * Looked up on every call rather than cached, so Steps and resends use whatever session
     * SessionManager holds at that moment.
     */
    private TradeApi trade() {
        return SessionManager.getInstance().getTradeSession();
    }

    private TradeApi market() {
        return SessionManager.getInstance().getMarketSession();
    }

    /** Sends the login on the given trade channel; the replies reach the registered RspLogin callbacks. */
    public void login(String tag, Activity activity, TradeApi channel, String userName, String password, Handler handler) {
        // With no channel nothing is sent and nothing is reported.
        if (channel != null) {
            channel.login(userName, password, AppConfig.getDeviceId(activity));
        }
    }

    /** Registers the login callback; the result tells whether the trade channel is connected. */
    public void registerLoginListener(Class<?> loginClass, ResponseCallback<?> callback, MarketDataCallback result) {
        register(trade(), loginClass, callback, result);
    }

    public void subscribeTradingDayChanged(ResponseCallback<RtnTradingDayChangedOuterClass.RtnTradingDayChanged> callback) {
        // Registered at once, without waiting for readiness and without reporting a result.
        trade().register(RtnTradingDayChangedOuterClass.RtnTradingDayChanged.class, callback);
    }

    /** The cache-version push comes over the trade channel when cacheEnabled, else the market one. */
    public void subscribeCacheVersion(boolean cacheEnabled, Class<?> versionClass, ResponseCallback<?> callback) {
        (cacheEnabled ? trade() : market()).register(versionClass, callback);
    }

    // Quotes (market channel)

    public void registerSendMarket(ResponseCallback<SendMarketResposeOuterClass.SendMarketRespose> callback, MarketDataCallback result) {
        register(market(), SendMarketResposeOuterClass.SendMarketRespose.class, callback, result);
    }

    public void registerAddMarket(ResponseCallback<AddMarketResponseOuterClass.AddMarketResponse> callback, MarketDataCallback result) {
        register(market(), AddMarketResponseOuterClass.AddMarketResponse.class, callback, result);
    }

    public void subscribe(String exchangeNo, String commodityNo, String contractNo) {
        // Passing no result makes whenReady run the subscription immediately and discard whether
        // it succeeded.
        subscribe(exchangeNo, commodityNo, contractNo, null);
    }

    /** Asks for the quotes of a contract once the result is ready; clearSubscriptions releases them. */
    public void subscribe(final String exchangeNo, final String commodityNo, final String contractNo, MarketDataCallback result) {
        whenReady(result, new Step() {
            @Override
            public boolean run() {
                // The key is recorded before the request goes out and stays even when subscribe
                // returns a negative value, so clearSubscriptions still unsubscribes it.
                synchronized (subscriptions) {
                    subscriptions.add(exchangeNo + "," + commodityNo + "," + contractNo);
                }
                // Success means subscribe returned a non-negative value; a negative value gives
                // onResult(false).
                return market().subscribe(exchangeNo, commodityNo, contractNo) >= 0;
            }
        });
    }

    /** Releases the quote subscriptions made through subscribe. */
    public void clearSubscriptions() {
        ArrayList<String> keys;
        // Keys are copied and cleared under the lock but unsubscribed after it is released, so a
        // concurrent subscribe is not blocked by the unsubscribe calls and its key lands in the
        // fresh set.
        synchronized (subscriptions) {
            keys = new ArrayList<>(subscriptions);
            subscriptions.clear();
        }
        for (String key : keys) {
            // Limit -1 keeps empty trailing fields, so a key "EX,CM," still yields three parts
            // with an empty contract number.
            String[] parts = key.split(",", -1);
            // Goes to the market session current now, which may differ from the session that took
            // the subscription.
            market().unsubscribe(parts[0], parts[1], parts[2]);
        }
    }

    // Trade queries: each reply carries the request id the screens filter on

    /** Registers the currency-rate callback and asks for the rates. */
    public void registerCallback(ResponseCallback<RspCurrencyOuterClass.RspCurrency> callback, MarketDataCallback result) {
        // Unlike the other queries, this request is sent without an explicit request id.
        query("currency", RspCurrencyOuterClass.RspCurrency.class, callback, result, new Query() {
            @Override
            public int send() {
                return trade().send("Currency/ReqQryCurrency", ReqQryCurrencyOuterClass.ReqQryCurrency.newBuilder()
                        .setUserID(userId())
                        .build());
            }
        });
    }

    public void subscribeCurrencyAccount(ResponseCallback<RspCurrencyAccountOuterClass.RspCurrencyAccount> callback, MarketDataCallback result) {
        query("account", RspCurrencyAccountOuterClass.RspCurrencyAccount.class, callback, result, new Query() {
            @Override
            public int send() {
                // The id expression sits inside send, so each resend evaluates it again rather
                // than reusing the first id.
                return trade().send("CurrencyAccount/ReqQryCurrencyAccount", ReqQryCurrencyAccountOuterClass.ReqQryCurrencyAccount.newBuilder()
                        .setUserID(userId())
                        .build(), RequestIds.getInstance().next(true));
            }
        });
    }

    public void registerOrderCallback(ResponseCallback<RspOrderOuterClass.RspOrder> callback, MarketDataCallback result) {
        query("order", RspOrderOuterClass.RspOrder.class, callback, result, new Query() {
            @Override
            public int send() {
                // The account number is read from SharedPrefs under "UserNameAccountNo" on every
                // send, so a resend after it changes carries the new value.
                return trade().send("Order/ReqQryOrder", ReqQryOrderOuterClass.ReqQryOrder.newBuilder()
                        .setUserID(userId())
                        .setUserAccountNo((String) SharedPrefs.get("UserNameAccountNo", ""))
                        .build(), (int) RequestSequence.getInstance().getOrderRequestId(true));
            }
        });
    }

    public void subscribeTrade(ResponseCallback<RspTradeOuterClass.RspTrade> callback, MarketDataCallback result) {
        query("trade", RspTradeOuterClass.RspTrade.class, callback, result, new Query() {
            @Override
            public int send() {
                return trade().send("Trade/ReqQryTrade", ReqQryTradeOuterClass.ReqQryTrade.newBuilder()
                        .setUserID(userId())
                        .setUserAccountNo((String) SharedPrefs.get("UserNameAccountNo", ""))
                        .build(), (int) RequestSequence.getInstance().getTradeRequestId(true));
            }
        });
    }

    public void queryPositionDetail(ResponseCallback<RspPositionDetailOuterClass.RspPositionDetail> callback, MarketDataCallback result) {
        query("position", RspPositionDetailOuterClass.RspPositionDetail.class, callback, result, new Query() {
            @Override
            public int send() {
                return trade().send("InvestorPosition/ReqQryPositionDetail", ReqQryPositionDetailOuterClass.ReqQryPositionDetail.newBuilder()
                        .setUserID(userId())
                        .build(), RequestIds.getInstance().getPositionDetailRequestId(true));
            }
        });
    }

    /** Asks for the latest unconfirmed settlement bill. */
    public void queryBalanceBill(ResponseCallback<RspBalanceBillOuterClass.RspBalanceBill> callback, MarketDataCallback result) {
        query("bill", RspBalanceBillOuterClass.RspBalanceBill.class, callback, result, new Query() {
            @Override
            public int send() {
                return trade().send("BalanceBill/ReqQryBalanceBill", ReqQryBalanceBillOuterClass.ReqQryBalanceBill.newBuilder()
                        .setUserID(userId())
                        .setTradingDay("")
                        .build(), RequestIds.getInstance().getBalanceBillRequestId(true));
            }
        });
    }

    /** Sends the order query again. */
    public void refreshOrders() {
        // Does nothing until registerOrderCallback's Step has run and stored the "order" query,
        // and nothing after clearCache.
        resend("order");
    }

    public void reloadOrders() {
        refreshOrders();
    }

    /** Sends the trade query again. */
    public void refreshTrades() {
        resend("trade");
    }

    /** Sends every trade query made so far again, e.g. after a manual refresh. */
    public void reload() {
        ArrayList<String> names;
        synchronized (queries) {
            // Names are copied under the lock and resent outside it, so a send never holds the
            // lock that query and clearCache need.
            names = new ArrayList<>(queries.keySet());
        }
        for (String name : names) {
            // The return value of each send is ignored, so a failed resend is not reported.
            resend(name);
        }
    }

    /** Forgets the queries made so far; the screens' next queries are remembered anew. */
    public void clearCache() {
        synchronized (queries) {
            // Only the stored queries are dropped; callbacks already registered on the channels
            // stay. Refresh and reload send nothing until the screens query again.
            queries.clear();
        }
    }

    // Trade registrations and pushes

    public void subscribeOrderAction(ResponseCallback<RspOrderActionOuterClass.RspOrderAction> callback, MarketDataCallback result) {
        register(trade(), RspOrderActionOuterClass.RspOrderAction.class, callback, result);
    }

    /** Registers the order push; result may be null. */
    public void requestOrders(ResponseCallback<RtnOrderOuterClass.RtnOrder> callback, MarketDataCallback result) {
        // With a null result the push is registered at once, whatever the connection state.
        register(trade(), RtnOrderOuterClass.RtnOrder.class, callback, result);
    }

    public void subscribeRtnTrade(ResponseCallback<RtnTradeOuterClass.RtnTrade> callback) {
        trade().register(RtnTradeOuterClass.RtnTrade.class, callback);
    }

    public void subscribeRtnCurrencyAccount(ResponseCallback<RtnCurrencyAccountOuterClass.RtnCurrencyAccount> callback) {
        trade().register(RtnCurrencyAccountOuterClass.RtnCurrencyAccount.class, callback);
    }

    public void setRtnPositionDetailCallback(ResponseCallback<RtnPositionDetailOuterClass.RtnPositionDetail> callback) {
        trade().register(RtnPositionDetailOuterClass.RtnPositionDetail.class, callback);
    }

    public void registerQryStopSurplusAndLoss(ResponseCallback<RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss> callback,
                                              MarketDataCallback result) {
        register(trade(), RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss.class, callback, result);
    }

    public void registerStopSurplusAndLossOrderAct(ResponseCallback<RspStopSurplusAndLossOrderActOuterClass.RspStopSurplusAndLossOrderAct> callback,
                                                   MarketDataCallback result) {
        register(trade(), RspStopSurplusAndLossOrderActOuterClass.RspStopSurplusAndLossOrderAct.class, callback, result);
    }

    public void registerRemoveStopSurplusAndLoss(ResponseCallback<RspRemoveStopSurplusAndLossOuterClass.RspRemoveStopSurplusAndLoss> callback,
                                                 MarketDataCallback result) {
        register(trade(), RspRemoveStopSurplusAndLossOuterClass.RspRemoveStopSurplusAndLoss.class, callback, result);
    }

    public void registerRtnStopSurplusAndLoss(ResponseCallback<RtnStopSurplusAndLossOuterClass.RtnStopSurplusAndLoss> callback) {
        trade().register(RtnStopSurplusAndLossOuterClass.RtnStopSurplusAndLoss.class, callback);
    }

    /** Tells the callback, once it is ready, that it is. */
    public void addReadyListener(MarketDataCallback result) {
        // The Step does no work, so onResult(true) only signals readiness; a timeout still gives
        // onResult(false).
        whenReady(result, new Step() {
            @Override
            public boolean run() {
                return true;
            }
        });
    }

    /**
     * The caller evaluates the channel before the wait, so the callback goes to the session
     * current at call time even if SessionManager switches sessions while isReady is false. The
     * reported result is the connection state just after registering.
     */
    private void register(final TradeApi channel, final Class<?> messageClass, final ResponseCallback<?> callback,
                          MarketDataCallback result) {
        whenReady(result, new Step() {
            @Override
            public boolean run() {
                channel.register(messageClass, callback);
                return channel.isConnected();
            }
        });
    }

    private void query(final String name, final Class<?> replyClass, final ResponseCallback<?> callback,
                       MarketDataCallback result, final Query query) {
        whenReady(result, new Step() {
            @Override
            public boolean run() {
                // Here trade() is read when the Step runs, after readiness, unlike register, whose
                // channel is fixed at call time.
                trade().register(replyClass, callback);
                synchronized (queries) {
                    // Stored before the send, so reload also retries a query whose first send
                    // failed.
                    queries.put(name, query);
                }
                // A negative id from send means the request could not go out, which gives
                // onResult(false).
                return query.send() >= 0;
            }
        });
    }

    private void resend(String name) {
        Query query;
        synchronized (queries) {
            query = queries.get(name);
        }
        // Unknown names are ignored, for example before the first query of that kind or after
        // clearCache.
        if (query != null) {
            query.send();
        }
    }

    private void whenReady(final MarketDataCallback result, final Step step) {
        // Without a result the Step runs at once on the calling thread and its success is dropped.
        if (result == null) {
            step.run();
            return;
        }
        // uptimeMillis does not advance during deep sleep, so time the device spends asleep does
        // not count toward the minute.
        final long deadline = SystemClock.uptimeMillis() + READY_TIMEOUT_MILLIS;
        // The first check runs synchronously on the calling thread; only retries are posted to the
        // main-thread handler. With the default isReady of true, the Step therefore runs before
        // whenReady returns.
        new Runnable() {
            @Override
            public void run() {
                if (result.isReady()) {
                    result.onResult(step.run());
                } else if (SystemClock.uptimeMillis() < deadline) {
                    handler.postDelayed(this, READY_POLL_MILLIS);
                } else {
                    // On timeout the Step never runs: nothing is registered or sent, and no query
                    // is stored.
                    result.onResult(false);
                }
            }
        }.run();
    }

    private static String userId() {
        // Defaults to an empty string when no user name is stored; the cast expects the stored
        // value to be a String.
        return (String) SharedPrefs.get("UserName", "");
    }

    /**
     * One unit of deferred work. run returns whether it succeeded, and whenReady forwards that to
     * onResult.
     */
    private interface Step {
        boolean run();
    }

    /**
     * Kept per name so the same request, with its values and id re-read on each call, can be sent
     * again.
     */
    private interface Query {
        /** Sends the request; returns its id, or -1 when it could not be sent. */
        int send();
    }

    /**
     * Tells a caller how its registration or request went: onResult(true) when it was done on a
     * connected channel. isReady holds the work back until the caller is ready for it.
     */
    public abstract static class MarketDataCallback {
        /**
         * The default never holds work back, so the Step runs during the first, synchronous check.
         */
        public boolean isReady() {
            return true;
        }

        /**
         * Called exactly once per registration or request: with the Step's outcome, or with false
         * after the timeout. The default ignores it.
         */
        public void onResult(boolean result) {
        }
    }
}
