package com.garrorix.smstar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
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

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import api.TradeApi;
import app.ui.dialog.MarketCache;
import app.ui.dialog.SharedPrefs;
import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Activity.LoginActivity;
import com.garrorix.smstar.Activity.MarketActivity;
import com.garrorix.smstar.Activity.SlindingActivity_new;
import com.garrorix.smstar.Activity.SplashActivity;
import app.position.TradeFragment;
import app.util.WebSocketManager;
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
            "app.util.FavoriteManager", "app.util.KLinePeriodStore", "app.util.ActivityLogger", "app.util.ActivityHelper", "app.util.ConnectionStatus",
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
        }, 60);
    }

    /**
     * The host's default notification sound, as a phone has one: Robolectric's MediaPlayer opens
     * only sources it has media info for (else RingtoneManager.getRingtone returns null), and its
     * ring stream, which a Ringtone plays on, starts at volume 0 (play() then starts nothing).
     */
    public static void notificationSound() {
        ShadowMediaPlayer.addMediaInfo(notificationSource(), new ShadowMediaPlayer.MediaInfo());
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_RING, audio.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
    }

    private static DataSource notificationSource() {
        return DataSource.toDataSource(Settings.System.DEFAULT_NOTIFICATION_URI.toString());
    }

    /** The notification sounds that play from now on, each added once it has played 1 ms. */
    public static java.util.List<Object> soundsPlayed() {
        java.util.List<Object> played = new java.util.concurrent.CopyOnWriteArrayList<>();
        ShadowMediaPlayer.getMediaInfo(notificationSource()).scheduleEventAtOffset(1, (player, shadow) -> played.add(player));
        return played;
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
            notificationSound();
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

    /** As openLogin, with the screen's controller, so that a test can destroy it once it has closed. */
    public static ActivityController<LoginActivity> loginScreen(Intent intent) throws Exception {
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

    /** Creates and shows the activity that the given one started last, which must be of the given class. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        Assert.assertNotNull(from.getClass().getSimpleName() + " started nothing", intent);
        Assert.assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Waits until the given activity starts one of the given class (passing over other screens it
     * starts meanwhile, such as the settlement-bill prompt after a login) and creates it.
     */
    public static <T extends Activity> T awaitNext(final Activity from, final Class<T> cls) throws Exception {
        android.content.Intent intent = waitFor(new Callable<android.content.Intent>() {
            @Override
            public android.content.Intent call() {
                android.content.Intent next;
                while ((next = shadowOf(from).getNextStartedActivity()) != null) {
                    if (next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) {
                        return next;
                    }
                }
                return null;
            }
        }, 20);
        Assert.assertNotNull(from.getClass().getSimpleName() + " did not start " + cls.getSimpleName(), intent);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Starts the app from its launcher entry, as a user who has seen the guide, and returns the
     * main screen it opens once the base data is loaded.
     */
    public static SlindingActivity_new startApp() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE);
        SharedPrefs.put("isfrist", false);
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(splash).peekNextStartedActivity() != null;
            }
        }, 20);
        return next(splash, SlindingActivity_new.class);
    }

    /** Opens the login screen from the main screen's login entry, once it shows the server's institution. */
    public static LoginActivity openLogin(SlindingActivity_new main) throws Exception {
        main.findViewById(R.id.main_login).performClick();
        final LoginActivity login = next(main, LoginActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // "机构名称" is the placeholder until the institution list has come.
                return !"机构名称".contentEquals(((android.widget.TextView) login.findViewById(R.id.open_name)).getText());
            }
        }, 15);
        return login;
    }

    /** Logs the user in from the main screen's login entry and hands the result back to it. */
    public static void logIn(SlindingActivity_new main, String user, String password) throws Exception {
        final LoginActivity login = openLogin(main);
        ((android.widget.EditText) login.findViewById(R.id.username)).setText(user);
        ((android.widget.EditText) login.findViewById(R.id.psw)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        Assert.assertEquals(Boolean.TRUE, waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        }, 15));
        shadowOf(main).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    }

    /**
     * Opens the contract screen on the first contract of the base data, with the extras the quote
     * list passes: flag 1 (row tap, quote page) or 3 (its 下单 entry, order page).
     */
    public static MarketActivity openContract(int flag) {
        marketfront.api.Models.RspMarketContractOuterClass.RspMarketContract contract = MarketCache.getInstance().getContracts().get(0);
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), MarketActivity.class)
                .putExtra("marketDot", contract.getMarketDot())
                .putExtra("commodityTickSize", contract.getCommodityTickSize())
                .putExtra("rspcontract", contract)
                .putExtra("position", 0)
                .putExtra("flag", flag);
        return Robolectric.buildActivity(MarketActivity.class, intent).setup().get();
    }

    /** The text each row of the list shows (its text views joined by "|"), as the adapter draws it. */
    public static java.util.List<String> rows(android.widget.AdapterView<?> list) {
        java.util.List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StringBuilder text = new StringBuilder();
            collectTexts(((android.widget.Adapter) list.getAdapter()).getView(i, null, list), text);
            rows.add(text.toString());
        }
        return rows;
    }

    private static void collectTexts(android.view.View view, StringBuilder text) {
        if (view instanceof android.widget.TextView) {
            text.append(text.length() == 0 ? "" : "|").append(((android.widget.TextView) view).getText());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectTexts(((android.view.ViewGroup) view).getChildAt(i), text);
            }
        }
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
        // The app clock starts again in every test, so the last tap of the previous one lies ahead.
        Field lastClick = Class.forName("app.util.ClickGuard").getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, -1);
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

    /**
     * Sets the default time zone so that the wall clock now reads 14:15, inside the SHFE session
     * 13:30-15:00 of the stand-in contracts, and on a weekend sets the server's clock back to the
     * Friday, the day the app's charts then show: the charts take the server's ticks whatever the
     * real hour and day. Call before the server starts.
     */
    public static void tradingHours() {
        long now = System.currentTimeMillis();
        long offset = (14 * 60 + 15) * 60_000L - now % 86_400_000L;
        long minutes = Math.floorMod(offset / 60_000L + 12 * 60, 24 * 60) - 12 * 60;
        java.time.DayOfWeek day = java.time.Instant.ofEpochMilli(now + minutes * 60_000L).atOffset(java.time.ZoneOffset.UTC).getDayOfWeek();
        int back = day == java.time.DayOfWeek.SATURDAY ? 1 : day == java.time.DayOfWeek.SUNDAY ? 2 : 0;
        System.setProperty("standin.clockOffsetMillis", String.valueOf(-back * 86_400_000L));
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(
                String.format("GMT%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60)));
    }

    /**
     * Loads the base data as the start does and opens a contract's detail screen as a quote-list
     * row does (flag 1 for a tap, 3 for the long-press 下单).
     */
    public static com.garrorix.smstar.Activity.MarketActivity openMarket(String commodityNo, String contractNo, int flag)
            throws Exception {
        connected();
        app.util.WebSocketManager.getInstance().connect(false, false, new app.util.WebSocketManager.ConnectCallback() {
            @Override
            public void onStatusMessage(String message) {
            }

            @Override
            public void onLoadingChanged(boolean loading) {
            }
        });
        java.util.List<marketfront.api.Models.RspMarketContractOuterClass.RspMarketContract> contracts =
                new java.util.ArrayList<>(app.ui.dialog.MarketCache.getInstance().getContracts());
        int position = 0;
        while (!(contracts.get(position).getCommodityNo().equals(commodityNo) && contracts.get(position).getContractNo().equals(contractNo))) {
            position++;
        }
        app.ui.dialog.MarketCache.getInstance().putList("contractList", contracts);
        android.content.Intent intent = new android.content.Intent()
                .putExtra("rspcontract", contracts.get(position)).putExtra("position", position).putExtra("flag", flag)
                .putExtra("preCloseMap", new java.util.HashMap<String, Double>());
        return org.robolectric.Robolectric.buildActivity(com.garrorix.smstar.Activity.MarketActivity.class, intent).setup().get();
    }

    /** The window added last (a popup or dialog over the screen), or the activity's own. */
    public static android.view.View topWindow(Activity activity) {
        java.util.List<android.view.View> views = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(activity.getWindowManager())).getViews();
        return views.isEmpty() ? activity.getWindow().getDecorView() : views.get(views.size() - 1);
    }

    /** The first visible TextView under the view showing exactly the text, or null. */
    public static android.widget.TextView findShownText(android.view.View view, String text) {
        if (view.getVisibility() != android.view.View.VISIBLE) {
            return null;
        }
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return (android.widget.TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.TextView found = findShownText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }


    /** Loads the base data as the splash does, then logs demo/demo123 in through LoginActivity (the trade login). */
    public static void tradeLogin() throws Exception {
        baseData();
        logIn(Robolectric.buildActivity(LoginActivity.class).setup().get());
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
                android.view.View view = findShownText(dialog.getWindow().getDecorView(), text);
                if (view != null) {
                    view.performClick();
                    return;
                }
                seen.append(texts(dialog.getWindow().getDecorView())).append(" / ");
            }
        }
        throw new AssertionError("no showing dialog with " + text + ": " + seen);
    }


    /** The base data loaded, as the splash loads it. */
    public static void baseData() throws Exception {
        connected();
        Thread load = new Thread(() -> app.util.WebSocketManager.getInstance().connect(true, false, new app.util.WebSocketManager.ConnectCallback() {
            @Override
            public void onStatusMessage(String message) {
            }

            @Override
            public void onLoadingChanged(boolean loading) {
            }
        }));
        load.start();
        waitFor(() -> !load.isAlive(), 30);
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
    public static java.util.List<String> recyclerRows(View list) {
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
    public static String shownTexts(android.view.View root) {
        StringBuilder out = new StringBuilder();
        if (root.getVisibility() == android.view.View.VISIBLE) {
            if (root instanceof android.widget.TextView && ((android.widget.TextView) root).getText().length() > 0) {
                out.append(((android.widget.TextView) root).getText()).append('|');
            }
            if (root instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                    out.append(shownTexts(((android.view.ViewGroup) root).getChildAt(i)));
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
            out.append(shownTexts((android.view.View) view));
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
     * which may reach MarketActivity before its order page, or before it listens; sends the
     * contract's price (the last quote's, else the base data's) again so the board shows it.
     */
    public static void quoteAgain(StandInServer server, final MarketActivity market) throws Exception {
        marketfront.api.Models.RspMarketContractOuterClass.RspMarketContract contract =
                (marketfront.api.Models.RspMarketContractOuterClass.RspMarketContract) market.getIntent().getSerializableExtra("rspcontract");
        marketfront.api.Models.SendMarketResposeOuterClass.SendMarketRespose quote = waitFor(market::getSendMarketRespose, 3);
        double price = quote != null ? quote.getLastPrice() : contract.getLastPrice();
        final android.widget.TextView shown = market.findViewById(com.dalhwkhw.moni.R.id.tell_price);
        for (int i = 0; i == 0 || i < 5 && "--".contentEquals(shown.getText()); i++) {
            server.setLastPrice(contract.getExchangeNo(), contract.getCommodityNo(), contract.getContractNo(), price);
            waitFor(() -> !"--".contentEquals(shown.getText()), 3);
        }
    }
}
