/*
 * Checks the triggered-warnings list reached from the manage screen's iv_triggered button. It
 * reuses the manage-screen test's helpers to store one active and one triggered warning. Deleting
 * the triggered row must remove only that warning, leaving the active one both in the store and on
 * the manage screen.
 */
package com.garrorix.smstar.Activity;

import static com.garrorix.smstar.Activity.PriceWarningListManageActivityTest.saved;
import static com.garrorix.smstar.Activity.PriceWarningListManageActivityTest.stored;
import static com.garrorix.smstar.Activity.PriceWarningListManageActivityTest.warning;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.TestEnv;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 63: the triggered warnings, opened from the manage screen; deleting one. */
@RunWith(RobolectricTestRunner.class)
public class PriceWarningTriggerListActivityTest extends TestEnv.WithServer {

    @Test
    public void listsTheTriggeredWarningsAndDeletesOne() throws Exception {
        stored(warning("au", "2508", "800", false), warning("rb", "2510", "3300", true));
        TestEnv.baseData();
        PriceWarningListManageActivity manage = Robolectric.buildActivity(PriceWarningListManageActivity.class).setup().get();
        manage.findViewById(R.id.iv_triggered).performClick();
        // follow builds the activity that the click started and returns it.
        View list = TestEnv.follow(manage, PriceWarningTriggerListActivity.class).findViewById(R.id.rv_triggered_warning);
        // Only the triggered warning is listed, as trigger time, name and reason joined by '|'.
        assertEquals(List.of("2026-01-05 10:00:00|螺纹钢2510|最新价3300高于3300"), TestEnv.recyclerRows(list));

        PriceWarningListManageActivityTest.tapRowButton(list, 0, R.id.bt_delete);
        // Confirms the delete in the dialog that asks for it.
        TestEnv.dialogText("确定删除？").getRootView().findViewById(R.id.btn_pos).performClick();
        assertEquals(List.of(), TestEnv.recyclerRows(list));
        assertEquals(1, saved().size());
        assertEquals("沪金2508", saved().get(0).getContractName());
        // The active warning is still listed on the manage screen.
        assertEquals(List.of("沪金2508|800"), TestEnv.recyclerRows(manage.findViewById(R.id.rv_price_warning)));
    }
}
