package com.garrorix.smstar.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.TestEnv;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ML.Models.EnumList;
import ML.Models.Trade.RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss;
import app.position.StopLossFragment;
import standin.StandInServer;
import startup.LaunchState;

/** Jobs 52–54: cloud stop-profit/stop-loss set for a position (CheckStopActivity), split (CheckStopSplitActivity), reviewed (HightcloadActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class CloudStopTest {

    private static StandInServer server;
    private MarketActivity market;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestEnv.startServer();
        server.setTickerPaused(true);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void started() throws Exception {
        LaunchState.getInstance().setStage(1);
        TestEnv.tradeLogin();
    }

    @After
    public void tearDown() throws Exception {
        TestEnv.resetApp();
    }

    static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
        Intent intent = TestEnv.waitFor(new Callable<Intent>() {
            @Override
            public Intent call() {
                Intent next = shadowOf(from).getNextStartedActivity();
                while (next != null && !screen.getName().equals(next.getComponent().getClassName())) {
                    next = shadowOf(from).getNextStartedActivity();
                }
                return next;
            }
        }, 15);
        assertNotNull(screen.getSimpleName() + " opened", intent);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static View fragmentView(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass() == type) {
                return fragment.getView();
            }
        }
        return null;
    }

    /** Buys a lot on the board and opens the position's cloud stop screen from its row, past the first-visit notice. */
    private CheckStopActivity stopScreenForBoughtPosition(String contractNo) throws Exception {
        market = TestEnv.openOrderBoard(contractNo);
        View row = PositionTabTest.boughtRow(market, server, contractNo);
        row.findViewById(R.id.layout_top).performClick();
        TestEnv.waitFor(TestEnv.never(), 1);
        String name = TestEnv.texts(row).split("\\|")[0];
        PositionTabTest.row(market, 0, name).findViewById(R.id.checkstop).performClick();
        CheckStopActivity stops = next(market, CheckStopActivity.class);
        TestEnv.tapInDialog("确定");
        return stops;
    }

    private static List<RspQryStopSurplusAndLoss> stopsWhen(final EnumList.MLConditionStateType status) throws Exception {
        return TestEnv.waitFor(new Callable<List<RspQryStopSurplusAndLoss>>() {
            @Override
            public List<RspQryStopSurplusAndLoss> call() {
                List<RspQryStopSurplusAndLoss> found = new java.util.ArrayList<>();
                for (RspQryStopSurplusAndLoss stop : server.getStops("demo")) {
                    if (stop.getStopSurplusAndLossStatus() == status) {
                        found.add(stop);
                    }
                }
                return found.isEmpty() ? null : found;
            }
        }, 15);
    }

    @Test
    public void stopLossSetForAPositionIsListedAndFiresWhenThePriceCrossesIt() throws Exception {
        CheckStopActivity stops = stopScreenForBoughtPosition("au2508");
        ((View) TestEnv.findText(stops.getWindow().getDecorView(), "止损").getParent()).performClick();
        TestEnv.waitFor(TestEnv.never(), 1);
        View form = fragmentView(stops, StopLossFragment.class);
        ((TextView) form.findViewById(R.id.count1)).setText("1");
        ((TextView) form.findViewById(R.id.check_prices2)).setText("750.00");
        form.findViewById(R.id.weituo).performClick();
        TestEnv.findText(TestEnv.lastWindow(), "市价").performClick();
        form.findViewById(R.id.addcheck).performClick();
        RspQryStopSurplusAndLoss stop = stopsWhen(EnumList.MLConditionStateType.ML_CONDITIONSTATE_NONE).get(0);
        assertEquals(750.00, stop.getStopLossTriggerPrice(), 0.001);
        assertEquals(0.0, stop.getStopSurplusTriggerPrice(), 0.001);

        market.findViewById(R.id.check_ll).performClick();
        HightcloadActivity records = next(market, HightcloadActivity.class);
        assertNotNull("listed", TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestEnv.texts(records.getWindow().getDecorView()).contains("沪金2508|买|止损|触发价:750.0|1|未触发") ? true : null;
            }
        }, 15));

        server.setLastPrice("SHFE", "au", "2508", 749.00);
        assertNotNull("fired", stopsWhen(EnumList.MLConditionStateType.ML_CONDITIONSTATE_MATCH));
        assertNotNull("position closed", PositionTabTest.positionsOn(server, "au2508", EnumList.MLSideType.ML_SIDE_BUY, 0));
        // The record moves to the triggered tab.
        assertNotNull("shown as filled", TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestEnv.texts(records.getWindow().getDecorView()).contains("触发价:750.0|1|已成交") ? true : null;
            }
        }, 15));
    }
}
