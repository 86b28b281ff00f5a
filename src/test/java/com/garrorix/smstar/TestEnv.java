package com.garrorix.smstar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

import api.TradeApi;
import standin.StandInServer;
import startup.LaunchState;

/**
 * Test plumbing: the stand-in server on free loopback ports, letting app time pass, and forgetting
 * the app's singletons between tests (Robolectric gives each test a new Application but keeps the
 * static state of the app's classes).
 */
public final class TestEnv {

    private static final String[] SINGLETONS = {"app.ui.dialog.SessionManager", "app.ui.dialog.MarketCache",
            "app.util.WebSocketManager", "app.util.MarketDataManager", "util.NoticeManager", "app.util.MarketSubscriber",
            "app.util.FavoriteManager", "app.util.ActivityLogger", "app.util.ActivityHelper", "app.util.ConnectionStatus"};

    private TestEnv() {
    }

    public static StandInServer startServer() throws Exception {
        StandInServer server = StandInServer.start(0, 0, 0, 0);
        usePorts(server.getTradePort(), server.getMarketPort(), server.getHistoryPort(), server.getHttpPort());
        return server;
    }

    /** Points the app at a loopback port where nothing listens. */
    public static void noServer() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        usePorts(port, port, port, port);
    }

    private static void usePorts(int trade, int market, int history, int http) {
        System.setProperty("moni.tradePort", String.valueOf(trade));
        System.setProperty("moni.marketPort", String.valueOf(market));
        System.setProperty("moni.historyPort", String.valueOf(history));
        System.setProperty("moni.httpPort", String.valueOf(http));
    }

    /** Lets app time pass (main looper) while background threads run, until the condition holds. */
    public static <T> T waitFor(Callable<T> condition, int seconds) throws Exception {
        for (int i = 0; i < seconds * 10; i++) {
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return null;
    }

    /** Waits until the trade and market channels are up, as they are once the splash has passed. */
    public static void connected() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.ui.dialog.SessionManager.getInstance().getTradeSession().isConnected()
                        && app.ui.dialog.SessionManager.getInstance().getMarketSession().isConnected();
            }
        }, 15);
    }

    /**
     * As after the splash and the login screen: the base data loaded (as the splash loads it), then
     * the user logged in through LoginActivity.
     */
    public static void loggedIn(String user, String password) throws Exception {
        connected();
        new Thread(new Runnable() {
            @Override
            public void run() {
                app.util.WebSocketManager.getInstance().connect(true, false, new app.util.WebSocketManager.ConnectCallback() {
                    @Override
                    public void onStatusMessage(String message) {
                    }

                    @Override
                    public void onLoadingChanged(boolean loading) {
                    }
                });
            }
        }).start();
        final Activity login = org.robolectric.Robolectric.buildActivity(com.garrorix.smstar.Activity.LoginActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !app.ui.dialog.MarketCache.getInstance().getContracts().isEmpty()
                        && "模拟期货".contentEquals(((android.widget.TextView) login.findViewById(com.dalhwkhw.moni.R.id.open_name)).getText());
            }
        }, 15);
        ((android.widget.EditText) login.findViewById(com.dalhwkhw.moni.R.id.username)).setText(user);
        ((android.widget.EditText) login.findViewById(com.dalhwkhw.moni.R.id.psw)).setText(password);
        login.findViewById(com.dalhwkhw.moni.R.id.btn_login).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        }, 15);
    }

    /** The contract of the server's base data, as the quote list hands it to the screens it opens. */
    public static marketfront.api.Models.RspMarketContractOuterClass.RspMarketContract contract(String commodityNo, String contractNo) {
        for (marketfront.api.Models.RspMarketContractOuterClass.RspMarketContract c : app.ui.dialog.MarketCache.getInstance().getContracts()) {
            if (c.getCommodityNo().equals(commodityNo) && c.getContractNo().equals(contractNo)) {
                return c;
            }
        }
        throw new IllegalArgumentException(commodityNo + contractNo);
    }

    /** The activity the given one started last, or null. */
    public static Class<?> startedBy(Activity activity) throws ClassNotFoundException {
        android.content.Intent next = shadowOf(activity).peekNextStartedActivity();
        return next == null || next.getComponent() == null ? null : Class.forName(next.getComponent().getClassName());
    }

    /**
     * Closes the app's channels and forgets its singletons and the activities subscribed to
     * EventBus, as a new process would.
     */
    public static void resetApp() throws Exception {
        forgetSingletons();
        // A background job of the finished test may have reopened one meanwhile.
        Thread.sleep(300);
        forgetSingletons();
        LaunchState.getInstance().setStage(-1);
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    private static void forgetSingletons() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> cls = Class.forName(name);
            for (Field field : cls.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(null);
                if (field.getType() == cls && value != null) {
                    for (Field member : cls.getDeclaredFields()) {
                        member.setAccessible(true);
                        Object state = Modifier.isStatic(member.getModifiers()) ? null : member.get(value);
                        if (state instanceof TradeApi) {
                            ((TradeApi) state).close();
                        } else if (state instanceof Map) {
                            ((Map<?, ?>) state).clear();
                        }
                    }
                    if (!Modifier.isFinal(field.getModifiers())) {
                        field.set(null, null);
                    }
                } else if (value instanceof Collection) {
                    ((Collection<?>) value).clear();
                } else if (value instanceof Map) {
                    ((Map<?, ?>) value).clear();
                } else if (!Modifier.isFinal(field.getModifiers()) && !field.getType().isPrimitive()) {
                    field.set(null, null);
                } else if (field.getType() == boolean.class && !Modifier.isFinal(field.getModifiers())) {
                    field.setBoolean(null, false);
                }
            }
        }
    }
}
