package com.garrorix.smstar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import api.TradeApi;
import app.position.TradeFragment;
import app.ui.dialog.MarketCache;
import app.util.WebSocketManager;
import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Activity.LoginActivity;
import com.garrorix.smstar.Activity.MarketActivity;
import marketfront.api.Models.RspMarketContractOuterClass;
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
            "app.util.FavoriteManager", "app.util.ActivityLogger", "app.util.ActivityHelper", "app.util.ConnectionStatus",
            "app.util.IndexDataManager"};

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
        }, 60);
    }

    /** The activity the given one started last, or null. */
    public static Class<?> startedBy(Activity activity) throws ClassNotFoundException {
        android.content.Intent next = shadowOf(activity).peekNextStartedActivity();
        return next == null || next.getComponent() == null ? null : Class.forName(next.getComponent().getClassName());
    }

    /**
     * Logs the server's demo user in through LoginActivity and loads the base data, as the start
     * and the login screen leave the app.
     */
    public static void logIn() throws Exception {
        connected();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        // Generous limits: app time passes faster than the server's real-time replies on a busy machine.
        waitFor(() -> "模拟期货".contentEquals(((TextView) login.findViewById(R.id.open_name)).getText()), 60);
        ((EditText) login.findViewById(R.id.username)).setText("demo");
        ((EditText) login.findViewById(R.id.psw)).setText("demo123");
        login.findViewById(R.id.btn_login).performClick();
        if (waitFor(login::isFinishing, 60) == null) {
            throw new IllegalStateException("not logged in");
        }
        WebSocketManager.getInstance().connect(false, false, new WebSocketManager.ConnectCallback() {
            @Override
            public void onStatusMessage(String message) {
            }

            @Override
            public void onLoadingChanged(boolean loading) {
            }
        });
    }

    /** Opens MarketActivity on its order page (flag 3) for a contract, as the quote list's 下单 does. */
    public static ActivityController<MarketActivity> openOrderBoard(
            String exchangeNo, String commodityNo, String contractNo) throws Exception {
        Intent intent = new Intent();
        for (RspMarketContractOuterClass.RspMarketContract contract : MarketCache.getInstance().getContracts()) {
            if ((contract.getExchangeNo() + contract.getCommodityNo() + contract.getContractNo())
                    .equals(exchangeNo + commodityNo + contractNo)) {
                intent.putExtra("rspcontract", contract);
            }
        }
        intent.putExtra("flag", 3);
        ActivityController<MarketActivity> market =
                Robolectric.buildActivity(MarketActivity.class, intent).setup();
        waitFor(() -> false, 2);
        return market;
    }

    /** The order board (page 3) of a contract screen opened by openOrderBoard. */
    public static TradeFragment orderBoard(ActivityController<MarketActivity> market) {
        for (Fragment fragment : market.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TradeFragment) {
                return (TradeFragment) fragment;
            }
        }
        return null;
    }

    /**
     * Opens the screen the given one started last, as the system would: the caller is paused and
     * stopped under it.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> openNext(
            ActivityController<? extends Activity> from) throws Exception {
        Intent next = shadowOf(from.get()).getNextStartedActivity();
        from.pause().stop();
        return Robolectric.buildActivity(
                (Class<T>) Class.forName(next.getComponent().getClassName()), next).setup();
    }

    /** The row of a list that shows the given text, or null. */
    public static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Leaves a screen (back) to the one under it, in the system's order: the top pauses, the one
     * under it restarts and resumes, then the top stops and is destroyed.
     */
    public static void back(ActivityController<? extends Activity> top,
                            ActivityController<? extends Activity> under) {
        top.get().finish();
        top.pause();
        under.restart().resume();
        top.stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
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
