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

import com.garrorix.smstar.Activity.LoginActivity;
import com.garrorix.smstar.Activity.MarketActivity;

import org.robolectric.Robolectric;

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

    /** Loads the base data as the splash does, then logs demo/demo123 in through LoginActivity (the trade login). */
    public static void tradeLogin() throws Exception {
        baseData();
        logIn(Robolectric.buildActivity(LoginActivity.class).setup().get());
    }

    /** Waits for the channels and loads exchanges, commodities and contracts as the splash does. */
    public static void baseData() throws Exception {
        connected();
        app.util.WebSocketManager.getInstance().connect(false, false, new app.util.WebSocketManager.ConnectCallback() {
            @Override
            public void onStatusMessage(String message) {
            }

            @Override
            public void onLoadingChanged(boolean loading) {
            }
        });
    }

    /** Logs demo/demo123 in on the login screen and waits until it closes. */
    public static void logIn(final LoginActivity login) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "模拟期货".contentEquals(((android.widget.TextView) login.findViewById(com.dalhwkhw.moni.R.id.open_name)).getText());
            }
        }, 15);
        ((android.widget.EditText) login.findViewById(com.dalhwkhw.moni.R.id.username)).setText("demo");
        ((android.widget.EditText) login.findViewById(com.dalhwkhw.moni.R.id.psw)).setText("demo123");
        login.findViewById(com.dalhwkhw.moni.R.id.btn_login).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        }, 15);
    }

    /** Opens the contract's order board as the quote list's 下单 does (MarketActivity, flag 3). */
    public static MarketActivity openOrderBoard(String contractNo) {
        return openMarket(contractNo, 3);
    }

    /** Opens MarketActivity on the contract as the quote list does: flag 1 (a tap, minute chart) or 3 (下单, order board). */
    public static MarketActivity openMarket(String contractNo, int flag) {
        android.content.Intent intent = new android.content.Intent();
        for (marketfront.api.Models.RspMarketContractOuterClass.RspMarketContract contract : app.ui.dialog.MarketCache.getInstance().getContracts()) {
            if ((contract.getCommodityNo() + contract.getContractNo()).equals(contractNo)) {
                intent.putExtra("rspcontract", contract);
            }
        }
        intent.putExtra("flag", flag);
        return Robolectric.buildActivity(MarketActivity.class, intent).setup().get();
    }

    /** A condition that never holds, to let app time pass. */
    public static Callable<Boolean> never() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return false;
            }
        };
    }

    /** Taps the view showing that text in the latest showing dialog that has it. */
    public static void tapInDialog(String text) {
        java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        StringBuilder seen = new StringBuilder();
        for (int i = shown.size() - 1; i >= 0; i--) {
            android.app.Dialog dialog = shown.get(i);
            if (dialog.isShowing()) {
                android.view.View view = findText(dialog.getWindow().getDecorView(), text);
                if (view != null) {
                    view.performClick();
                    return;
                }
                seen.append(texts(dialog.getWindow().getDecorView())).append(" / ");
            }
        }
        throw new AssertionError("no showing dialog with " + text + ": " + seen);
    }

    /** The first visible view under root showing exactly that text, or null. */
    public static android.view.View findText(android.view.View root, String text) {
        if (root.getVisibility() != android.view.View.VISIBLE) {
            return null;
        }
        if (root instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) root).getText())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                android.view.View found = findText(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view of that class under root, or null. */
    public static <T> T find(android.view.View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The visible texts under root, joined by "|". */
    public static String texts(android.view.View root) {
        StringBuilder out = new StringBuilder();
        if (root.getVisibility() == android.view.View.VISIBLE) {
            if (root instanceof android.widget.TextView && ((android.widget.TextView) root).getText().length() > 0) {
                out.append(((android.widget.TextView) root).getText()).append('|');
            }
            if (root instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                    out.append(texts(((android.view.ViewGroup) root).getChildAt(i)));
                }
            }
        }
        return out.toString();
    }

    /** The texts of every window shown now (activities, dialogs, popups), joined by "|". */
    public static String windowTexts() throws Exception {
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        StringBuilder out = new StringBuilder();
        for (Object view : new java.util.ArrayList<>((java.util.List<?>) views.get(global))) {
            out.append(texts((android.view.View) view));
        }
        return out.toString();
    }

    /** The root view of the window shown last (a popup, dialog or activity). */
    public static android.view.View lastWindow() throws Exception {
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        java.util.List<?> shown = (java.util.List<?>) views.get(global);
        return (android.view.View) shown.get(shown.size() - 1);
    }

    /**
     * With the ticker paused the only quote is the one sent when the contract was subscribed,
     * which may reach MarketActivity before its order page; sends the same price again so the
     * board shows it.
     */
    public static void quoteAgain(StandInServer server, final MarketActivity market) throws Exception {
        marketfront.api.Models.SendMarketResposeOuterClass.SendMarketRespose quote = waitFor(
                new Callable<marketfront.api.Models.SendMarketResposeOuterClass.SendMarketRespose>() {
                    @Override
                    public marketfront.api.Models.SendMarketResposeOuterClass.SendMarketRespose call() {
                        return market.getSendMarketRespose();
                    }
                }, 15);
        final android.widget.TextView shown = market.findViewById(com.dalhwkhw.moni.R.id.tell_price);
        for (int i = 0; i == 0 || i < 5 && "--".contentEquals(shown.getText()); i++) {
            server.setLastPrice(quote.getExchangeID(), quote.getCommodityNo(), quote.getInstrumentID(), quote.getLastPrice());
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !"--".contentEquals(shown.getText());
                }
            }, 3);
        }
    }
}
