/*
 * Runs the main screen's search button through to the contract screen. The intent it starts is
 * captured, a search activity is built from it, a contract is picked, and a MarketActivity is
 * built from the intent the pick starts. Unlike the tests on TestEnv.WithServer, it starts and
 * stops its own server per class and resets the app after every test.
 */
package com.garrorix.smstar.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.TestEnv;

import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import marketfront.api.Models.RspMarketContractOuterClass.RspMarketContract;
import standin.StandInServer;

/** Job 20: search from the main screen and open the contract found. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityMainTest {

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
        TestEnv.resetApp();
    }

    @Test
    public void contractFoundByCodeOpensItsScreen() throws Exception {
        ActivityController<SlindingActivity_new> main = SlindingActivityNewTest.openMain();
        main.get().findViewById(R.id.main_search).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SearchActivityMain.class.getName(), intent.getComponent().getClassName());
        // Main is paused and stopped, as it would be when the search screen covers it.
        main.pause().stop();
        SearchActivityMain search = Robolectric.buildActivity(SearchActivityMain.class, intent).setup().get();

        // "2601" matches exactly one contract. search waits until the list has that count.
        ListView list = SearchActivityTest.search(search, "2601", 1);
        assertEquals(List.of("螺纹钢2601"), SearchActivityTest.results(list));
        // Clicks position 0. No row view is needed, so null is passed.
        list.performItemClick(null, 0, 0);
        assertTrue(search.isFinishing());
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(MarketActivity.class.getName(), open.getComponent().getClassName());
        // The picked contract travels as the serializable "rspcontract" extra.
        assertEquals("2601", ((RspMarketContract) open.getSerializableExtra("rspcontract")).getContractNo());

        MarketActivity market = Robolectric.buildActivity(MarketActivity.class, open).setup().get();
        assertEquals("螺纹钢2601", SlindingActivityNewTest.text(market.getWindow().getDecorView(), R.id.codes));
        // The contract screen must show a last price on its minute page.
        MarketActivityTest.shown(MarketActivityTest.page(market, app.position.MinuteFragment.class), R.id.last_price);
    }
}
