package app.util;

import android.app.Activity;
import android.os.Handler;

import api.TradeApi;
import app.ui.dialog.AppConfig;
import app.ui.dialog.SessionManager;
import callback.ResponseCallback;
import ML.Models.Trade.RtnTradingDayChangedOuterClass;

/**
 * Registers the screens' callbacks on the channel that carries each message and sends the
 * matching requests; readiness is reported through a MarketDataCallback.
 */
public class MarketDataManager {

    private static MarketDataManager instance;

    public static synchronized MarketDataManager getInstance() {
        if (instance == null) {
            instance = new MarketDataManager();
        }
        return instance;
    }

    private TradeApi trade() {
        return SessionManager.getInstance().getTradeSession();
    }

    private TradeApi market() {
        return SessionManager.getInstance().getMarketSession();
    }

    /** Sends the login on the given trade channel; the replies reach the registered RspLogin callbacks. */
    public void login(String tag, Activity activity, TradeApi channel, String userName, String password, Handler handler) {
        if (channel != null) {
            channel.login(userName, password, AppConfig.getDeviceId(activity));
        }
    }

    /** Registers the login callback; the result tells whether the trade channel is connected. */
    public void registerLoginListener(Class<?> loginClass, ResponseCallback<?> callback, MarketDataCallback result) {
        trade().register(loginClass, callback);
        result.onResult(trade().isConnected());
    }

    public void subscribeTradingDayChanged(ResponseCallback<RtnTradingDayChangedOuterClass.RtnTradingDayChanged> callback) {
        trade().register(RtnTradingDayChangedOuterClass.RtnTradingDayChanged.class, callback);
    }

    /** The cache-version push comes over the trade channel when cacheEnabled, else the market one. */
    public void subscribeCacheVersion(boolean cacheEnabled, Class<?> versionClass, ResponseCallback<?> callback) {
        (cacheEnabled ? trade() : market()).register(versionClass, callback);
    }

    public abstract static class MarketDataCallback {
        public void onResult(boolean result) {
        }
    }
}
