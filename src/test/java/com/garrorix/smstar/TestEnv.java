package com.garrorix.smstar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Activity.LoginActivity;

import api.TradeApi;
import app.ui.dialog.MarketCache;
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

    /**
     * Waits until the trade and market channels are up and the server's configuration is loaded,
     * as they are once the splash has passed.
     */
    public static void connected() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.ui.dialog.SessionManager.getInstance().getTradeSession().isConnected()
                        && app.ui.dialog.SessionManager.getInstance().getMarketSession().isConnected()
                        && MarketCache.getInstance().getServerConfig() != null;
            }
        }, 15);
    }

    /** A test class with the stand-in server: each test starts past the splash and ends with resetApp. */
    public abstract static class WithServer {
        protected static StandInServer server;

        @BeforeClass
        public static void startServer() throws Exception {
            server = TestEnv.startServer();
        }

        @AfterClass
        public static void stopServer() {
            server.stop();
        }

        @Before
        public void started() {
            LaunchState.getInstance().setStage(1);
        }

        @After
        public void tearDown() throws Exception {
            resetApp();
        }
    }

    /** The login screen the intent starts, once it shows the server's default institution. */
    public static LoginActivity openLogin(Intent intent) throws Exception {
        return loginScreen(intent).get();
    }

    private static ActivityController<LoginActivity> loginScreen(Intent intent) throws Exception {
        connected();
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        TextView institution = screen.get().findViewById(R.id.open_name);
        waitFor(() -> "模拟期货".contentEquals(institution.getText()), 15);
        return screen;
    }

    /** Types the user and password into the login screen and taps 登录. */
    public static void submit(LoginActivity login, String user, String password) {
        type(login, R.id.username, user);
        type(login, R.id.psw, password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Whether a toast with the text is shown within ten seconds of app time. */
    public static boolean toasted(String text) throws Exception {
        return waitFor(() -> ShadowToast.showedToast(text), 10) != null;
    }

    /** The view of the latest dialog that shows the text, once it does (within ten seconds of app time). */
    public static TextView dialogText(String text) throws Exception {
        return waitFor(() -> {
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog == null ? null : findText(dialog.getWindow().getDecorView(), text);
        }, 10);
    }

    /** The first text view in the tree whose text contains the given one, or null. */
    public static TextView findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types the text into the screen's field with that id. */
    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Logs the user in on the login screen the intent starts, with 记住密码 ticked; returns the
     * screen once it has finished.
     */
    public static LoginActivity login(Intent intent, String user, String password) throws Exception {
        ActivityController<LoginActivity> screen = loginScreen(intent);
        LoginActivity login = screen.get();
        ((CheckBox) login.findViewById(R.id.close_psw)).setChecked(true);
        submit(login, user, password);
        waitFor(login::isFinishing, 15);
        // Gone, as the system destroys a finished screen: its login listener no longer answers.
        screen.pause().stop().destroy();
        return login;
    }

    /** Opens the screen the given one started last, with the intent it was started with. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError(expected.getSimpleName() + " not started, got " + next);
        }
        return Robolectric.buildActivity(expected, next).setup().get();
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

    /** The base data loaded, as the splash loads it. */
    public static void baseData() throws Exception {
        connected();
        new Thread(() -> app.util.WebSocketManager.getInstance().connect(true, false, new app.util.WebSocketManager.ConnectCallback() {
            @Override
            public void onStatusMessage(String message) {
            }

            @Override
            public void onLoadingChanged(boolean loading) {
            }
        })).start();
        waitFor(() -> !MarketCache.getInstance().getContracts().isEmpty(), 15);
    }

    /** As after the splash and the login screen: the base data loaded, then the user logged in through LoginActivity. */
    public static void loggedIn(String user, String password) throws Exception {
        baseData();
        login(new Intent(), user, password);
    }

    /** The contract of the server's base data, as the quote list hands it to the screens it opens. */
    public static marketfront.api.Models.RspMarketContractOuterClass.RspMarketContract contract(String commodityNo, String contractNo) {
        for (marketfront.api.Models.RspMarketContractOuterClass.RspMarketContract c : MarketCache.getInstance().getContracts()) {
            if (c.getCommodityNo().equals(commodityNo) && c.getContractNo().equals(contractNo)) {
                return c;
            }
        }
        throw new IllegalArgumentException(commodityNo + contractNo);
    }

    /** The contract screen a quote-list row tap opens (flag 1: the minute page), with the extras the list passes. */
    public static com.garrorix.smstar.Activity.MarketActivity contractScreen(String commodityNo, String contractNo) {
        java.util.ArrayList<marketfront.api.Models.RspMarketContractOuterClass.RspMarketContract> list = new java.util.ArrayList<>(MarketCache.getInstance().getContracts());
        MarketCache.getInstance().putList("contractList", list);
        marketfront.api.Models.RspMarketContractOuterClass.RspMarketContract row = contract(commodityNo, contractNo);
        Intent intent = new Intent().putExtra("marketDot", row.getMarketDot()).putExtra("commodityTickSize", row.getCommodityTickSize())
                .putExtra("rspcontract", row).putExtra("position", list.indexOf(row)).putExtra("flag", 1)
                .putExtra("preCloseMap", new java.util.HashMap<String, Double>());
        return Robolectric.buildActivity(com.garrorix.smstar.Activity.MarketActivity.class, intent).setup().get();
    }

    /** The rows a RecyclerView (or the one inside an HRecyclerView) shows, each as its visible texts joined by "|". */
    public static java.util.List<String> rows(View list) {
        androidx.recyclerview.widget.RecyclerView recycler = list instanceof com.garrorix.smstar.Weight.HRecyclerView
                ? ((com.garrorix.smstar.Weight.HRecyclerView) list).getmRecyclerView() : (androidx.recyclerview.widget.RecyclerView) list;
        @SuppressWarnings("unchecked")
        androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> adapter =
                (androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>) recycler.getAdapter();
        java.util.List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            androidx.recyclerview.widget.RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(texts(holder.itemView));
        }
        return rows;
    }

    /** The view of the row as the list shows it (bound anew when the list has not laid it out). */
    public static View rowView(View list, int row) {
        androidx.recyclerview.widget.RecyclerView recycler = list instanceof com.garrorix.smstar.Weight.HRecyclerView
                ? ((com.garrorix.smstar.Weight.HRecyclerView) list).getmRecyclerView() : (androidx.recyclerview.widget.RecyclerView) list;
        shadowOf(Looper.getMainLooper()).idle();
        androidx.recyclerview.widget.RecyclerView.ViewHolder shown = recycler.findViewHolderForAdapterPosition(row);
        if (shown != null) {
            return shown.itemView;
        }
        @SuppressWarnings("unchecked")
        androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> adapter =
                (androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>) recycler.getAdapter();
        androidx.recyclerview.widget.RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(row));
        adapter.bindViewHolder(holder, row);
        return holder.itemView;
    }

    /** The visible texts in the view, in tree order, joined by "|". */
    public static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        return String.join("|", texts);
    }
}
