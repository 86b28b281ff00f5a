package com.garrorix.smstar.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.TestEnv;

import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import app.position.ContractListFragment;
import app.ui.dialog.MarketCache;
import app.ui.dialog.SharedPrefs;
import marketfront.api.Models.RspMarketContractOuterClass.RspMarketContract;
import standin.StandInServer;

/** Jobs 15, 16 and 17 on the main screen: the quote lists, opening a contract, the watch list. */
@RunWith(RobolectricTestRunner.class)
public class SlindingActivityNewTest {

    /**
     * Shared by every test in the class; started once in startServer and stopped once in
     * stopServer.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestEnv.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void tearDown() throws Exception {
        // A test that paused the ticker must not leave later tests without price updates.
        server.setTickerPaused(false);
        TestEnv.resetApp();
    }

    /** Starts the app as a returning user: the splash loads the base data and opens the main screen. */
    static ActivityController<SlindingActivity_new> openMain() throws Exception {
        // Clears the first-run flag before the splash reads it.
        SharedPrefs.put("isfrist", false);
        // Empties the application's queue of started screens, so the splash's next screen is not
        // mixed up with ones from an earlier test.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens an earlier run of the app started
        }
        SplashActivity splash = SplashActivityTest.launch();
        // Waits up to 20 units for the splash to pick its next screen, and requires that screen to
        // be the main one.
        assertEquals(SlindingActivity_new.class, TestEnv.waitFor(SplashActivityTest.nextScreen(splash), 20));
        // The main screen is built from the intent the splash started.
        return Robolectric.buildActivity(SlindingActivity_new.class, shadowOf(splash).getNextStartedActivity()).setup();
    }

    /** Taps 登录 on the main screen, logs in as the server's user and comes back with the result. */
    static void login(ActivityController<SlindingActivity_new> main) throws Exception {
        main.get().findViewById(R.id.main_login).performClick();
        // The login is started for a result, and this intent is kept so the result can be
        // delivered against it.
        Intent intent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        main.pause().stop();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        LoginActivity login = controller.get();
        // Waits until the login screen shows 模拟期货 in open_name before submitting.
        TestEnv.waitFor(() -> "模拟期货".contentEquals(((TextView) login.findViewById(R.id.open_name)).getText()), 15);
        TestEnv.submit(login, "demo", "demo123");
        TestEnv.waitFor(login::isFinishing, 15);
        // The login's result code and data go back to the main screen, as Android would deliver
        // them on return.
        shadowOf(main.get()).receiveResult(intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        back(controller, main);
    }

    /** A finished screen goes away and the one below it comes to the front again. */
    static void back(ActivityController<?> screen, ActivityController<?> below) {
        // The finished screen pauses first, the one below restarts and resumes, and only then is
        // the top screen stopped and destroyed.
        screen.pause();
        below.restart().resume();
        screen.stop().destroy();
    }

    /** The watch-list (自选) page of the main screen lists the contract. */
    static boolean watchListShows(SlindingActivity_new main, String contractName) throws Exception {
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(0);
        // The condition never holds, so this only waits out its limit, giving the page switch time
        // to settle.
        TestEnv.waitFor(() -> false, 1);
        ListAdapter rows = shownList(main).getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // The adapter's items are contract messages, compared by their contract name.
            if (contractName.equals(((RspMarketContract) rows.getItem(i)).getContractName())) {
                return true;
            }
        }
        return false;
    }

    /** As a new process would: the app forgets its state and its Application starts again. */
    static void restart() throws Exception {
        TestEnv.resetApp();
        // After the reset, the Application's onCreate runs again, standing in for a new process.
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** The quote list of the page shown. */
    static ListView shownList(SlindingActivity_new main) {
        ViewPager pager = main.findViewById(R.id.main_pager);
        // instantiateItem is used here to get the fragment of the current page, whose view holds
        // the list.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return page.getView().findViewById(R.id.lv_contract);
    }

    /** The row of the shown list that holds the contract, or null. */
    static View row(ListView list, String contractName) {
        // Only laid-out child views are searched, so a contract scrolled out of view gives null
        // even if it is in the adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (contractName.contentEquals(((TextView) row.findViewById(R.id.tv_contract_name)).getText())) {
                return row;
            }
        }
        return null;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Waits until the row of the shown list shows the last price. */
    static boolean showsPrice(SlindingActivity_new main, String contractName, String price) throws Exception {
        // TRUE only once the row exists and shows exactly the given price text, for up to 10
        // units.
        return Boolean.TRUE.equals(TestEnv.waitFor(() -> {
            View row = row(shownList(main), contractName);
            return row != null && price.equals(text(row, R.id.tv_last_price));
        }, 10));
    }

    /** Taps the contract's row on the shown page and opens the screen the tap started. */
    static ActivityController<MarketActivity> openContract(ActivityController<SlindingActivity_new> main, String contractName) {
        ListView list = shownList(main.get());
        View row = row(list, contractName);
        // The row's adapter position is used as both the position and the id of the click.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, position);
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        // The main screen is stopped before the contract screen is built over it.
        main.pause().stop();
        return Robolectric.buildActivity(MarketActivity.class, open).setup();
    }

    /** Long-presses the contract's row and taps the first entry (添加自选 / 删除自选) of the popup. */
    static String toggleWatchList(SlindingActivity_new main, String contractName) {
        ListView list = shownList(main);
        View row = row(list, contractName);
        int position = list.getPositionForView(row);
        // Calls the long-click listener directly, then takes the popup it showed from the
        // application shadow.
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView entry = popup.getContentView().findViewById(R.id.My);
        // The label is read before the tap, so callers can tell whether the entry added or removed
        // the contract.
        String label = entry.getText().toString();
        entry.performClick();
        return label;
    }

    @Test
    public void quoteListShowsTheServersMovingPrices() throws Exception {
        ActivityController<SlindingActivity_new> controller = openMain();
        SlindingActivity_new main = controller.get();
        // Before login, the first page shown is the exchange titled 上海期货交易所.
        assertEquals("上海期货交易所", main.getSelectedTitle());
        login(controller);
        // With the ticker paused, only the prices set below reach the list.
        server.setTickerPaused(true);
        server.setLastPrice("SHFE", "au", "2508", 770.00);
        assertTrue(showsPrice(main, "沪金2508", "770.00"));
        server.setLastPrice("SHFE", "au", "2508", 771.50);
        assertTrue(showsPrice(main, "沪金2508", "771.50"));
        View row = row(shownList(main), "沪金2508");
        // With the ticker paused, the rate here comes from the last price set, 771.50.
        assertEquals("1.51", text(row, R.id.tv_increase_rate));
    }

    /** A screen that shows two rows: a commodity button brings its contracts into view and subscribes them. */
    @Test
    @Config(qualifiers = "h260dp")
    public void commodityButtonJumpsToItsContracts() throws Exception {
        ActivityController<SlindingActivity_new> controller = openMain();
        SlindingActivity_new main = controller.get();
        login(controller);
        server.setTickerPaused(true);
        // With the h260dp screen, only the first rows fit, so 螺纹钢2601 starts out of view.
        server.setLastPrice("SHFE", "au", "2508", 765.00);
        assertTrue(showsPrice(main, "沪金2508", "765.00"));
        ListView list = shownList(main);
        // Null because the row is not laid out yet, although the contract is on the page.
        assertEquals(null, row(list, "螺纹钢2601"));
        server.setLastPrice("SHFE", "rb", "2601", 3300);

        RecyclerView buttons = ((View) list.getParent()).findViewById(R.id.rlv_main);
        // The button at position 1 is the rebar commodity, as the label check confirms.
        View rebar = buttons.getLayoutManager().findViewByPosition(1);
        assertEquals("螺纹钢", text(rebar, R.id.item_tv));
        rebar.performClick();
        assertTrue(showsPrice(main, "螺纹钢2601", "3300"));
        // The jump scrolls the list so its first visible row is at position 2.
        assertEquals(2, list.getFirstVisiblePosition());
    }

    @Test
    public void columnHeadersCycleTheirIndicators() throws Exception {
        ActivityController<SlindingActivity_new> controller = openMain();
        SlindingActivity_new main = controller.get();
        login(controller);
        // Waits for the row, because the quotes reach the list only after login.
        assertTrue(TestEnv.waitFor(() -> row(shownList(main), "沪金2508") != null, 10));
        View header = (View) shownList(main).getParent();
        View row = row(shownList(main), "沪金2508");
        assertEquals("涨幅", text(header, R.id.tv_increase));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_increase_rate).getVisibility());

        // One tap switches the column from 涨幅 to 涨跌: the row shows its value view and hides its
        // rate view.
        header.findViewById(R.id.spinner_increase).performClick();
        assertEquals("涨跌", text(header, R.id.tv_increase));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_increase_value).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tv_increase_rate).getVisibility());
        // A second tap wraps back to 涨幅, so this column cycles through two indicators.
        header.findViewById(R.id.spinner_increase).performClick();
        assertEquals("涨幅", text(header, R.id.tv_increase));

        assertEquals("成交量", text(header, R.id.tv_vol));
        // The volume column switches to 持仓量 the same way, swapping which of the row's two views is
        // visible.
        header.findViewById(R.id.spin_vol).performClick();
        assertEquals("持仓量", text(header, R.id.tv_vol));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_open_interest).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tv_total_volume).getVisibility());
    }

    @Test
    public void rowTapOpensTheContractScreenWithItsQuotes() throws Exception {
        ActivityController<SlindingActivity_new> controller = openMain();
        SlindingActivity_new main = controller.get();
        login(controller);
        server.setTickerPaused(true);
        server.setLastPrice("SHFE", "rb", "2510", 3260);
        assertTrue(showsPrice(main, "螺纹钢2510", "3260"));
        ListView list = shownList(main);
        View row = row(list, "螺纹钢2510");
        // Position 2 is where 螺纹钢2510 sits on this page, and it is passed as both position and id.
        list.performItemClick(row, 2, 2);

        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(MarketActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2510", ((RspMarketContract) open.getSerializableExtra("rspcontract")).getContractNo());
        // The position extra carries the tapped position, and flag is 1.
        assertEquals(2, open.getIntExtra("position", -1));
        assertEquals(1, open.getIntExtra("flag", 0));
        // The pre-close map is keyed by exchange, commodity and contract joined without
        // separators, giving SHFErb2510 the value 3250.0.
        assertEquals(3250.0, ((HashMap<?, ?>) open.getSerializableExtra("preCloseMap")).get("SHFErb2510"));
        List<RspMarketContract> saved = MarketCache.getInstance().getList("contractList");
        // The page's four contracts are cached under contractList for the contract screen.
        assertEquals(4, saved.size());
        // The chosen contract is stored as the exchange, a comma, then commodity and contract.
        assertEquals("SHFE,rb2510", SharedPrefs.get("exchangeName", ""));

        controller.pause().stop();
        MarketActivity market = Robolectric.buildActivity(MarketActivity.class, open).setup().get();
        assertEquals("螺纹钢2510", text(market.getWindow().getDecorView(), R.id.codes));
        assertEquals("3260", TestEnv.waitFor(() -> {
            String last = text(market.findViewById(R.id.vp_market), R.id.last_price);
            // The price shows -- until the first quote arrives, so null keeps waitFor polling for
            // the real value.
            return "--".equals(last) ? null : last;
        }, 10));
    }

    @Test
    public void longPressAddsToTheWatchListWhichOutlivesARestart() throws Exception {
        ActivityController<SlindingActivity_new> controller = openMain();
        SlindingActivity_new main = controller.get();
        login(controller);
        assertTrue(TestEnv.waitFor(() -> row(shownList(main), "螺纹钢2601") != null, 10));
        // The first popup entry reads 添加自选 for a contract not yet watched.
        assertEquals("添加自选", toggleWatchList(main, "螺纹钢2601"));
        assertTrue(watchListShows(main, "螺纹钢2601"));
        // watchListShows moved the pager to page 0, whose title is 自选.
        assertEquals("自选", main.getSelectedTitle());

        // After the reset and a new openMain, the app reopens on the watch list with the contract
        // still in it, so both were kept across the restart.
        restart();
        SlindingActivity_new again = openMain().get();
        assertEquals("自选", again.getSelectedTitle());
        assertNotNull(TestEnv.waitFor(() -> row(shownList(again), "螺纹钢2601"), 10));
    }

    @Test
    public void longPressOnAWatchedContractRemovesIt() throws Exception {
        ActivityController<SlindingActivity_new> controller = openMain();
        SlindingActivity_new main = controller.get();
        login(controller);
        assertTrue(TestEnv.waitFor(() -> row(shownList(main), "沪金2512") != null, 10));
        assertEquals("添加自选", toggleWatchList(main, "沪金2512"));
        // The same entry now reads 删除自选, and tapping it takes the contract off again.
        assertEquals("删除自选", toggleWatchList(main, "沪金2512"));
        assertFalse(watchListShows(main, "沪金2512"));
        // With the only watched contract removed, the watch-list page has no rows.
        assertEquals(0, shownList(main).getAdapter().getCount());
    }

    /** 下单 in the popup needs a login: without one it asks for it, for the main screen's result. */
    @Test
    public void orderFromThePopupAsksForLoginFirst() throws Exception {
        ActivityController<SlindingActivity_new> controller = openMain();
        SlindingActivity_new main = controller.get();
        // No login here, so the popup's 下单 must lead to the login screen.
        assertTrue(TestEnv.waitFor(() -> row(shownList(main), "沪金2508") != null, 10));
        ListView list = shownList(main);
        // The long click is sent with position and id 0, the row of 沪金2508 on this page.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, "沪金2508"), 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.order).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), next.intent.getComponent().getClassName());
        // The login is started for a result with request code 1001, so the main screen gets the
        // outcome back.
        assertEquals(1001, next.requestCode);
    }
}
