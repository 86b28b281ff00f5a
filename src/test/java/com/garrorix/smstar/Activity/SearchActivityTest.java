/*
 * Tests SearchActivity in two roles: picking a contract and returning it to the contract screen as
 * a result, and its primary and watch-list filters. results and search are shared helpers, also
 * used by the main-screen search test. It runs its own server per class. After each test the
 * ticker is unpaused, because one test pauses it, and the app is reset.
 */
package com.garrorix.smstar.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.TestEnv;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.position.MinuteFragment;
import marketfront.api.Models.RspMarketContractOuterClass.RspMarketContract;
import standin.StandInServer;

/** Job 19: picking a contract for the contract screen, and the search screen's filters. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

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
        server.setTickerPaused(false);
        TestEnv.resetApp();
    }

    /** The names of the contracts the result list shows. */
    static List<String> results(ListView list) {
        // Reads every adapter item, not just the rows on screen, and returns the names in adapter
        // order.
        ListAdapter rows = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            names.add(((RspMarketContract) rows.getItem(i)).getContractName());
        }
        return names;
    }

    /** Types into the search field and waits until the list shows that many contracts. */
    static ListView search(android.app.Activity screen, String text, int count) throws Exception {
        ((EditText) screen.findViewById(R.id.et_search)).setText(text);
        ListView list = screen.findViewById(R.id.user_list);
        // Waits, for up to 10, until the filtered count equals count, so the caller reads the list
        // only after the filtering has finished.
        TestEnv.waitFor(() -> list.getAdapter().getCount() == count, 10);
        return list;
    }

    @Test
    public void pickedContractReplacesTheOneOnTheContractScreen() throws Exception {
        ActivityController<MarketActivity> market = MarketActivityTest.open(SlindingActivityNewTest.openMain(), "沪金2508");
        server.setTickerPaused(true);
        // The ticker is paused first, so the fixed price stays until the contract screen shows it.
        server.setLastPrice("COMEX", "SI", "2509", 36.600);
        market.get().findViewById(R.id.search).performClick();
        // The search was started for a result, so the request intent is kept and the result can be
        // delivered back.
        ShadowActivity.IntentForResult request = shadowOf(market.get()).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), request.intent.getComponent().getClassName());
        market.pause().stop();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, request.intent).setup().get();

        ListView list = search(search, "2509", 1);
        assertEquals(List.of("COMEX白银2509"), results(list));
        list.performItemClick(null, 0, 0);
        assertTrue(search.isFinishing());
        assertEquals(2, shadowOf(search).getResultCode());
        Intent result = shadowOf(search).getResultIntent();
        // The result intent is handed back with code 2, then the contract screen restarts and
        // resumes as it would on returning.
        shadowOf(market.get()).receiveResult(request.intent, 2, result);
        market.restart().resume();

        assertEquals("COMEX白银2509", SlindingActivityNewTest.text(market.get().getWindow().getDecorView(), R.id.codes));
        // The silver contract's minute page shows the price set before the search.
        assertTrue(MarketActivityTest.shows(MarketActivityTest.page(market.get(), MinuteFragment.class), R.id.last_price, "36.600"));
    }

    /** The search screen as the contract screen opens it, once the start has loaded the base data. */
    static SearchActivity openSearch() throws Exception {
        SlindingActivityNewTest.openMain();
        return Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("flag", 2)).setup().get();
    }

    @Test
    public void primaryTabShowsOnlyPrimaryContracts() throws Exception {
        SearchActivity search = openSearch();
        ListView list = search.findViewById(R.id.user_list);
        // With no filter, all six contracts are listed. The first tap on main narrows the list to
        // four, and a second tap restores it.
        assertEquals(6, list.getAdapter().getCount());
        search.findViewById(R.id.main).performClick();
        assertEquals(List.of("沪金2508", "螺纹钢2510", "COMEX黄金2508", "COMEX白银2509"), results(list));
        search.findViewById(R.id.main).performClick();
        assertEquals(6, list.getAdapter().getCount());
    }

    @Test
    public void watchListTabWithAnEmptyWatchListSaysSo() throws Exception {
        SearchActivity search = openSearch();
        search.findViewById(R.id.my).performClick();
        // An empty watch list produces a toast and leaves the full list of six unchanged.
        assertEquals("自选列表为空", ShadowToast.getTextOfLatestToast());
        assertEquals(6, ((ListView) search.findViewById(R.id.user_list)).getAdapter().getCount());
    }
}
