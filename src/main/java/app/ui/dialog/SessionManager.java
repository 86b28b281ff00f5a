/*
 * Creates each TradeApi channel lazily under a lock, so every caller shares one instance per
 * channel. All channels use the same proxy field, and one listener fans each state change out as
 * several EventBus events. reconnect re-points only the channels already opened. Channels opened
 * later take their host from AppSettings.getHost() and their proxy from the field.
 */
package app.ui.dialog;

import java.net.Proxy;

import org.greenrobot.eventbus.EventBus;

import api.TradeApi;
import app.chart.color.AppSettings;
import app.util.MarketSubscriber;
import event.NetworkChangeEvent;

/**
 * Owns the three channels to the trading server. The server session is the trade channel and the
 * client session the market channel; each channel is opened on first use and reports its state
 * changes on EventBus.
 */
public class SessionManager {

    public static final String SERVER_STATUS = "server";
    public static final String CLIENT_STATUS = "client";
    public static final String TRADE_CHANNEL = "trade";
    public static final String MARKET_CHANNEL = "market";

    /** Set while the chart's draw-line warning mode is on. */
    public static volatile boolean drawLineWarningMode;

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static SessionManager instance;

    private TradeApi tradeSession;
    private TradeApi marketSession;
    private TradeApi historySession;
    /**
     * The last proxy given to reconnect. It is null until then, and open passes it to every
     * channel it creates.
     */
    private Proxy proxy;

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public synchronized TradeApi getTradeSession() {
        if (tradeSession == null) {
            // The trade channel gets two package names and the other channels one each; TradeApi
            // receives them as varargs.
            tradeSession = open(TRADE_CHANNEL, AppSettings.getTradePort(), "ML.Models.Trade", "ML.Models");
        }
        return tradeSession;
    }

    public synchronized TradeApi getMarketSession() {
        if (marketSession == null) {
            marketSession = open(MARKET_CHANNEL, AppSettings.getMarketPort(), "marketfront.api.Models");
        }
        return marketSession;
    }

    public synchronized TradeApi getHistorySession() {
        if (historySession == null) {
            historySession = open("history", AppSettings.getHistoryPort(), "ML.Domain.History.DomainModel");
        }
        return historySession;
    }

    /**
     * This getter and the six below are aliases: five return the trade session and two the market
     * session, so they never create extra channels.
     */
    public TradeApi getServerSession() {
        return getTradeSession();
    }

    public TradeApi getClientSession() {
        return getMarketSession();
    }

    public TradeApi getTradeClient() {
        return getTradeSession();
    }

    public TradeApi getSession() {
        return getTradeSession();
    }

    public TradeApi getClient() {
        return getTradeSession();
    }

    public TradeApi getStopOrderApi() {
        return getTradeSession();
    }

    public TradeApi getMarketClient() {
        return getMarketSession();
    }

    /** The app-wide, reference-counted quote subscriptions. */
    public MarketSubscriber getSubscriber() {
        // Calling this opens the market channel if it is not open yet.
        return MarketSubscriber.getInstance(getMarketSession(), null);
    }

    /** Points every open channel at the given host, through the proxy when one is set. */
    public synchronized void reconnect(String host, Proxy proxy) {
        // The proxy is stored first so the helper below applies it, and so channels opened after
        // this call also get it.
        this.proxy = proxy;
        // A channel that was never opened is null and is skipped; it connects with the current
        // settings on its first getter call.
        reconnect(tradeSession, host, AppSettings.getTradePort());
        reconnect(marketSession, host, AppSettings.getMarketPort());
        reconnect(historySession, host, AppSettings.getHistoryPort());
    }

    private void reconnect(TradeApi api, String host, int port) {
        if (api != null) {
            // The proxy is set before switchServer, so the connection made to the new host can use
            // it.
            api.setProxy(proxy);
            api.switchServer(host, port);
        }
    }

    private TradeApi open(String name, int port, String... packages) {
        // The host comes from AppSettings at open time, not from any earlier reconnect call.
        TradeApi api = new TradeApi(name, AppSettings.getHost(), port, packages);
        api.setProxy(proxy);
        // The listener is installed before connect(), so state changes that happen while
        // connecting still reach it.
        api.setStateListener(new TradeApi.StateListener() {
            @Override
            public void onStateChanged(TradeApi channel, boolean connected) {
                String channelName = channel.getName();
                // Every change posts two events for any channel, plus a ConnectEvent for trade and
                // market only. For example, the trade channel dropping posts
                // NetworkChangeEvent("trade", false), SessionStatusEvent("trade", false) and
                // ConnectEvent("server", false). The history channel posts no ConnectEvent.
                EventBus.getDefault().post(new NetworkChangeEvent(channelName, connected));
                EventBus.getDefault().post(new SessionStatusEvent(channelName, connected));
                if (TRADE_CHANNEL.equals(channelName)) {
                    EventBus.getDefault().post(new ConnectEvent(SERVER_STATUS, connected));
                } else if (MARKET_CHANNEL.equals(channelName)) {
                    EventBus.getDefault().post(new ConnectEvent(CLIENT_STATUS, connected));
                }
            }
        });
        api.connect();
        return api;
    }

    /** A channel came up or went down; the status is SERVER_STATUS (trade) or CLIENT_STATUS (market). */
    public static class ConnectEvent {
        private final String status;
        private final boolean success;

        public ConnectEvent(String status, boolean success) {
            this.status = status;
            this.success = success;
        }

        public String getStatus() {
            return status;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    /**
     * Carries the channel's own name ("trade", "market" or "history") and whether it is now
     * connected.
     */
    public static class SessionStatusEvent {
        private final String channel;
        private final boolean connected;

        public SessionStatusEvent(String channel, boolean connected) {
            this.channel = channel;
            this.connected = connected;
        }

        public String getChannel() {
            return channel;
        }

        public boolean isConnected() {
            return connected;
        }
    }
}
