/*
 * Robolectric tests for the screen that picks the price type used when a position is reversed
 * (反手). The first test buys a lot and reopens the order board. It then switches the type from 市价
 * to 最新 and checks that the choice is kept. Finally it reverses the position from the position row
 * and checks the server gets a sell at the displayed last price. The second test checks that
 * tapping the chosen option clears it, and that another option can then be chosen and is stored.
 */
package com.garrorix.smstar.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import ML.Models.EnumList;
import ML.Models.Trade.RspOrderOuterClass;
import app.ui.dialog.SharedPrefs;

/**
 * Job 73: the reverse (反手) price type (FanshouOrder_SetActivity, from SystemSetting). A phone-sized
 * screen leaves room for the order board's position list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class FanshouOrder_SetActivityTest extends TestEnv.WithServer {

    @Test
    public void latestPriceTypeReversesAPositionAtTheLatestPrice() throws Exception {
        TestEnv.logIn();
        // A lot bought earlier: the contract screen opened afterwards lists it under 持仓.
        ActivityController<MarketActivity> market = TestEnv.openOrderBoard("SHFE", "au", "2508");
        // Buys one lot and confirms it, to have a position to reverse later.
        market.get().findViewById(R.id.llyt_buy_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        TestEnv.waitFor(() -> server.getOrders("demo").size() == 1, 30);
        // Finishing and destroying the first board means the board opened next is a fresh screen,
        // which lists the position.
        market.get().finish();
        market.pause().stop().destroy();

        ActivityController<MarketActivity> board = TestEnv.openOrderBoard("SHFE", "au", "2508");
        ActivityController<SystemSetting> settings = SystemSettingTest.openSettings(board);
        settings.get().findViewById(R.id.order_fanshou_price_set).performClick();
        ActivityController<FanshouOrder_SetActivity> reverse = TestEnv.openNext(settings);
        // 市价 is the choice on first opening.
        assertTrue(OrderPriceSetActivityTest.chosen(reverse.get().findViewById(R.id.fanshou_shijia)));
        reverse.get().findViewById(R.id.fanshou_zuixin).performClick();
        TestEnv.back(reverse, settings);

        settings.get().findViewById(R.id.order_fanshou_price_set).performClick();
        reverse = TestEnv.openNext(settings);
        assertTrue(OrderPriceSetActivityTest.chosen(reverse.get().findViewById(R.id.fanshou_zuixin)));
        assertFalse(OrderPriceSetActivityTest.chosen(reverse.get().findViewById(R.id.fanshou_shijia)));
        TestEnv.back(reverse, settings);
        TestEnv.back(settings, board);

        // waitFor returns the lambda's value once it is not null, so this yields the reverse
        // button of the 沪金2508 row as soon as the row appears.
        View backhand = TestEnv.waitFor(() -> {
            View row = PositionTabTest.row(board.get(), 0, "沪金2508");
            return row == null ? null : row.findViewById(R.id.backhand);
        }, 30);
        // The board shows "--" after its resume until the next quote has come.
        TextView lastPrice = TestEnv.orderBoard(board).getView().findViewById(R.id.last_price);
        TestEnv.waitFor(() -> !"--".contentEquals(lastPrice.getText()), 15);
        // The price is captured before the click, so the message and the order are checked against
        // the same value.
        String last = lastPrice.getText().toString();
        backhand.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Reversing the bought lot is a sell of 1 at the latest price, and the message names the
        // price type.
        assertEquals("沪金2508 , 反手操作为最新价 , " + last + " , 卖 , 1",
                ((TextView) confirm.findViewById(R.id.txt_msg)).getText().toString());
        confirm.findViewById(R.id.btn_pos).performClick();
        // Two orders are expected: the earlier buy and the reversing sell.
        assertEquals(Boolean.TRUE, TestEnv.waitFor(() -> server.getOrders("demo").size() == 2, 30));
        RspOrderOuterClass.RspOrder order = server.getOrders("demo").get(1);
        assertEquals(EnumList.MLSideType.ML_SIDE_SELL, order.getDirection());
        assertEquals(Double.parseDouble(last), order.getLimitPrice(), 1e-9);
    }

    @Test
    public void aClearedChoiceCanBeChosenAgain() throws Exception {
        // A fresh screen with 市价 chosen, as in the first test.
        FanshouOrder_SetActivity reverse = Robolectric.buildActivity(FanshouOrder_SetActivity.class).setup().get();
        // Tapping the chosen 市价 clears it; the next tap chooses 最新 and stores it.
        reverse.findViewById(R.id.fanshou_shijia).performClick();
        assertFalse(OrderPriceSetActivityTest.chosen(reverse.findViewById(R.id.fanshou_shijia)));
        reverse.findViewById(R.id.fanshou_zuixin).performClick();
        assertTrue(OrderPriceSetActivityTest.chosen(reverse.findViewById(R.id.fanshou_zuixin)));
        // 最新 is stored under fanshou_price as 2; the default of 1 is returned only if nothing was
        // stored.
        assertEquals(2, SharedPrefs.get("fanshou_price", 1));
    }
}
