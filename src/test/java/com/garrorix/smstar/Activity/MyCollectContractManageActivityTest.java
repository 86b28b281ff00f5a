/*
 * Checks how the contract manager screen edits the watch list, reusing SlindingActivityNewTest and
 * MarketActivityTest helpers to open screens, go back between them and read the watch list. Each
 * test picks the first exchange group's rebar tab through rebarContracts and finds grid cells by
 * their text through contract. A tap toggles a contract, and the cell's tag then reads 1 or 0. The
 * outcome is checked on the main screen after the manager closes.
 */
package com.garrorix.smstar.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.TestEnv;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/** Job 18: managing the watch list by exchange and commodity, from the contract screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectContractManageActivityTest {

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

    /** The SHFE group of the manager with its 螺纹钢 tab chosen: the grid of rebar contracts. */
    private static GridView rebarContracts(MyCollectContractManageActivity manage) throws Exception {
        // The container's first child must be the SHFE group, and its grid shows 4 contracts
        // before any tab is chosen.
        View shfe = ((ViewGroup) manage.findViewById(R.id.ll_container)).getChildAt(0);
        assertEquals("上海期货交易所", SlindingActivityNewTest.text(shfe, R.id.tv_exchange_name));
        GridView grid = shfe.findViewById(R.id.gv_contract);
        assertEquals(4, grid.getAdapter().getCount());
        RecyclerView tabs = shfe.findViewById(R.id.recyclerView);
        // Tab position 2 must be the rebar commodity. findViewByPosition gives null if that tab is
        // not laid out, and the next line then fails.
        View rebar = tabs.getLayoutManager().findViewByPosition(2);
        assertEquals("螺纹钢", SlindingActivityNewTest.text(rebar, R.id.tv_name));
        rebar.performClick();
        // The condition never holds, so waitFor just waits out its timeout of 1, giving the grid
        // time to refill after the tab tap.
        TestEnv.waitFor(() -> false, 1);
        return grid;
    }

    private static TextView contract(GridView grid, String name) {
        // Searches only the grid's laid-out children. A cell that is not laid out is not found,
        // and the method returns null.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView item = grid.getChildAt(i).findViewById(R.id.tv_name);
            if (name.contentEquals(item.getText())) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void contractTappedInTheManagerShowsInTheWatchList() throws Exception {
        ActivityController<SlindingActivity_new> main = SlindingActivityNewTest.openMain();
        ActivityController<MarketActivity> market = MarketActivityTest.open(main, "沪金2508");
        market.get().findViewById(R.id.myself_content).performClick();
        Intent intent = shadowOf(market.get()).getNextStartedActivity();
        // The drawer entry must start the manager. The captured intent then builds it, while the
        // contract screen is paused and stopped as if covered.
        assertEquals(MyCollectContractManageActivity.class.getName(), intent.getComponent().getClassName());
        market.pause().stop();
        ActivityController<MyCollectContractManageActivity> manage = Robolectric.buildActivity(MyCollectContractManageActivity.class, intent).setup();

        GridView grid = rebarContracts(manage.get());
        // With the rebar tab chosen, the grid holds 2 contracts instead of 4.
        assertEquals(2, grid.getAdapter().getCount());
        contract(grid, "螺纹钢2601").performClick();

        // Going back twice returns to the main screen, whose watch list must now show the tapped
        // contract.
        SlindingActivityNewTest.back(manage, market);
        SlindingActivityNewTest.back(market, main);
        assertTrue(SlindingActivityNewTest.watchListShows(main.get(), "螺纹钢2601"));
    }

    @Test
    public void tappingAWatchedContractAgainTakesItOff() throws Exception {
        ActivityController<SlindingActivity_new> main = SlindingActivityNewTest.openMain();
        // Here the manager is built with no intent, directly over the paused main screen.
        main.pause().stop();
        ActivityController<MyCollectContractManageActivity> manage = Robolectric.buildActivity(MyCollectContractManageActivity.class).setup();
        GridView grid = rebarContracts(manage.get());
        contract(grid, "螺纹钢2510").performClick();
        // The tag tracks the watched state: 1 after the first tap and 0 after the second. The cell
        // is looked up again before each tap and each check.
        assertEquals(1, contract(grid, "螺纹钢2510").getTag());
        contract(grid, "螺纹钢2510").performClick();
        assertEquals(0, contract(grid, "螺纹钢2510").getTag());
        SlindingActivityNewTest.back(manage, main);
        assertFalse(SlindingActivityNewTest.watchListShows(main.get(), "螺纹钢2510"));
    }
}
