package com.garrorix.smstar.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.TestEnv;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ML.Models.Trade.RspCurrencyAccountOuterClass.RspCurrencyAccount;
import app.ui.dialog.SharedPrefs;

/**
 * Job 56: funds and risk on the order board (TradeFragment.updateEquity fed by MarketActivity's
 * funds), reached from the drawer's money entry; the risk prompt and its 5-minute hold-back. Each
 * test trades as its own user, so the server's state of one does not reach the other.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderBoardFundsTest extends TestEnv.WithServer {

    @BeforeClass
    public static void pauseTicker() {
        server.setTickerPaused(true);
    }

    static TextView dialogButton(String title, String button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && TestEnv.findText(dialog.getWindow().getDecorView(), title) != null
                ? TestEnv.findText(dialog.getWindow().getDecorView(), button) : null;
    }

    /** Taps 买开 for the lots at market, confirms, and once the server holds it moves the price one yuan up. */
    private static void buyAndTick(MarketActivity board, String user, int lots) throws Exception {
        int held = server.getPositions(user).size();
        ((EditText) board.findViewById(R.id.edt_count)).setText(String.valueOf(lots));
        board.findViewById(R.id.llyt_buy_more).performClick();
        TextView place = TestEnv.waitFor(() -> dialogButton("委托确认", "下单"), 10);
        assertNotNull("order confirmation", place);
        place.performClick();
        TestEnv.waitFor(() -> server.getPositions(user).size() > held, 10);
        server.setLastPrice("SHFE", "au", "2508", server.getPositions(user).get(0).getLastPrice() + 1.0);
    }

    /** Equity, available funds and margin of the server's accounts, in the base currency. */
    private static double[] serverFunds(String user) {
        double equity = 0, available = 0, margin = 0;
        for (RspCurrencyAccount a : server.getAccounts(user)) {
            double rate = "USD".equals(a.getCurrencyNo()) ? 7.1 : 1;
            equity += rate * (a.getCurrDeposit() + a.getFloatingProfit());
            available += rate * a.getCurrUse();
            margin += rate * a.getCurrMargin();
        }
        return new double[]{equity, available, margin};
    }

    private static String money(double value) {
        return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static Callable<String> shows(MarketActivity board, int id, String expected) {
        return () -> {
            String text = ((TextView) board.findViewById(id)).getText().toString();
            return text.equals(expected) ? text : null;
        };
    }

    private static String shown(MarketActivity board, int id) {
        return ((TextView) board.findViewById(id)).getText().toString();
    }

    @Test
    public void drawerMoneyEntryShowsTheServersFundsAndRiskAfterFills() throws Exception {
        TestEnv.loggedIn("demo", "demo123");
        MarketActivity board = TestEnv.contractScreen("au", "2508");
        board.findViewById(R.id.money_Data).performClick();
        assertEquals(3, board.getCurrentPage());
        String equity = money(serverFunds("demo")[0]);
        assertEquals(equity, TestEnv.waitFor(shows(board, R.id.dyn_equity, equity), 15));
        // The second fill comes while the first position has a floating profit.
        buyAndTick(board, "demo", 1);
        buyAndTick(board, "demo", 1);
        double[] funds = serverFunds("demo");
        TestEnv.waitFor(shows(board, R.id.order_user, money(funds[1])), 15);
        assertEquals(money(funds[0]), shown(board, R.id.dyn_equity));
        assertEquals(money(funds[1]), shown(board, R.id.order_user));
        assertEquals(money(funds[2] / funds[0] * 100) + "%", shown(board, R.id.risp));
    }

    @Test
    public void riskAtTheAlertLevelPromptsOnceThenIsHeldBack() throws Exception {
        // The level SeekBarActivity saves: 10 % of the server's 80 %, so 8 %; one lot of au is about 18 %.
        SharedPrefs.put("isriskratio", true);
        SharedPrefs.put("riskratio", 10);
        TestEnv.loggedIn("trader2", "trader123");
        MarketActivity board = Robolectric.buildActivity(MarketActivity.class,
                new Intent().putExtra("rspcontract", TestEnv.contract("au", "2508")).putExtra("flag", 3)).setup().get();
        TestEnv.waitFor(shows(board, R.id.dyn_equity, money(serverFunds("trader2")[0])), 15);
        buyAndTick(board, "trader2", 1);
        TextView understood = TestEnv.waitFor(() -> dialogButton("风险提示", "知道了"), 20);
        assertNotNull("risk prompt", understood);
        understood.performClick();
        assertFalse(((String) SharedPrefs.get("RiskHint", "")).isEmpty());
        server.setLastPrice("SHFE", "au", "2508", server.getPositions("trader2").get(0).getPrice() + 2.0);
        TestEnv.waitFor(() -> false, 5);
        assertFalse("prompt held back for 5 minutes", ShadowDialog.getLatestDialog().isShowing());
    }
}
