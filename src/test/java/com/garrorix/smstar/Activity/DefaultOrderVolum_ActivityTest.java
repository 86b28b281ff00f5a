/*
 * Robolectric tests for the screen that sets default order lots per commodity. The first test
 * saves 3 lots for 沪金 and checks that the value is kept while 螺纹钢 stays at 1. It then checks that
 * the order board's lot field is prefilled with 3, and that an order placed from it reaches the
 * server with volume 3. The second test, on the 纽约商品交易所 list, checks that a 0 entry is not kept
 * while a 4 is.
 */
package com.garrorix.smstar.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 71: default order lots per commodity (DefaultOrderVolum_Activity, from SystemSetting order_shoushu_set). */
@RunWith(RobolectricTestRunner.class)
public class DefaultOrderVolum_ActivityTest extends TestEnv.WithServer {

    /**
     * tv_item4 in the matching row of volume_right_list is the editable lot count.
     */
    private static TextView lots(ActivityController<DefaultOrderVolum_Activity> screen, String commodityName) {
        ViewGroup list = screen.get().findViewById(R.id.volume_right_list);
        return TestEnv.row(list, commodityName).findViewById(R.id.tv_item4);
    }

    @Test
    public void defaultLotsArePrefilledOnTheOrderBoardAndOrdered() throws Exception {
        TestEnv.logIn();
        ActivityController<MarketActivity> market = TestEnv.openOrderBoard("SHFE", "au", "2508");
        ActivityController<SystemSetting> settings = SystemSettingTest.openSettings(market);
        settings.get().findViewById(R.id.order_shoushu_set).performClick();
        ActivityController<DefaultOrderVolum_Activity> volumes = TestEnv.openNext(settings);
        lots(volumes, "沪金").setText("3");
        TestEnv.back(volumes, settings);

        settings.get().findViewById(R.id.order_shoushu_set).performClick();
        volumes = TestEnv.openNext(settings);
        assertEquals("3", lots(volumes, "沪金").getText().toString());
        // An untouched commodity keeps the default of 1, so the saved 3 applies only to 沪金.
        assertEquals("1", lots(volumes, "螺纹钢").getText().toString());
        TestEnv.back(volumes, settings);
        TestEnv.back(settings, market);

        // Coming back from settings, the order board's lot field already carries the saved
        // default.
        assertEquals("3", ((TextView) market.get().findViewById(R.id.edt_count)).getText().toString());
        market.get().findViewById(R.id.llyt_buy_more).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm message ends with the side and the lot count.
        assertTrue(((TextView) confirm.findViewById(R.id.txt_msg)).getText().toString().endsWith("买入 , 3"));
        confirm.findViewById(R.id.btn_pos).performClick();
        // Expects this buy to be the only demo order, so it is read at index 0.
        assertEquals(Boolean.TRUE, TestEnv.waitFor(() -> server.getOrders("demo").size() == 1, 30));
        assertEquals(3, server.getOrders("demo").get(0).getVolume());
    }

    @Test
    public void zeroLotsAreRefusedOnAnotherExchange() throws Exception {
        TestEnv.logIn();
        // Opens settings with an empty Intent, with no order board behind it.
        ActivityController<SystemSetting> settings = Robolectric.buildActivity(SystemSetting.class, new Intent()).setup();
        settings.get().findViewById(R.id.order_shoushu_set).performClick();
        ActivityController<DefaultOrderVolum_Activity> volumes = TestEnv.openNext(settings);
        ViewGroup exchanges = volumes.get().findViewById(R.id.volume_exchange_list);
        TestEnv.row(exchanges, "纽约商品交易所").performClick();
        // Lets the right list refill with the chosen exchange's commodities before its rows are
        // edited.
        TestEnv.waitFor(() -> false, 1);
        lots(volumes, "COMEX黄金").setText("0");
        lots(volumes, "COMEX白银").setText("4");
        TestEnv.back(volumes, settings);

        settings.get().findViewById(R.id.order_shoushu_set).performClick();
        volumes = TestEnv.openNext(settings);
        TestEnv.row((ViewGroup) volumes.get().findViewById(R.id.volume_exchange_list), "纽约商品交易所").performClick();
        TestEnv.waitFor(() -> false, 1);
        // The 0 entry was not kept, and the row shows the default of 1 again.
        assertEquals("1", lots(volumes, "COMEX黄金").getText().toString());
        assertEquals("4", lots(volumes, "COMEX白银").getText().toString());
    }
}
