/*
 * Robolectric tests for the settlement bill shown after the trade login and for the past-bill
 * lookup. Before each test, a trade login opens the order board. The next helper scans the screens
 * that board has started until one of the wanted class appears, then builds it from that intent.
 * The tests check the server's confirmation flag, the close-today count, a lookup of the previous
 * weekday's bill, and the refusal of a future date.
 */
package com.garrorix.smstar.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.TestEnv;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ML.Models.EnumList;
import ML.Models.Trade.RspTradeOuterClass;

/** Jobs 50 and 51: the settlement bill confirmed after the trade login (CloseActivity) and past bills (FindCloseBill). */
@RunWith(RobolectricTestRunner.class)
public class SettlementBillTest extends TestEnv.WithServer {

    /**
     * Set before each test, and read by next and openPastBills to look at the screens this board
     * started.
     */
    private MarketActivity market;

    @Before
    public void openBoard() throws Exception {
        TestEnv.tradeLogin();
        market = TestEnv.openOrderBoard("au2508");
    }

    private <T extends android.app.Activity> T next(Class<T> screen) throws Exception {
        // Polls for up to 15 units of TestEnv.waitFor's timing, since the board may start the bill
        // screen only after a server reply.
        Intent intent = TestEnv.waitFor(new Callable<Intent>() {
            @Override
            public Intent call() {
                Intent next = shadowOf(market).getNextStartedActivity();
                // Intents for other screens are taken off the queue and dropped while scanning.
                while (next != null && !screen.getName().equals(next.getComponent().getClassName())) {
                    next = shadowOf(market).getNextStartedActivity();
                }
                return next;
            }
        }, 15);
        assertNotNull(screen.getSimpleName() + " opened", intent);
        // Built from the started intent itself, so the extras the board put in reach the new
        // screen.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void billShownAfterTheTradeLoginIsConfirmedOnTheServer() throws Exception {
        // The flag starts unconfirmed, so the later true can only come from the tap on sure.
        assertFalse(server.isLatestBillConfirmed("demo"));
        final CloseActivity bill = next(CloseActivity.class);
        assertEquals("1000000.0", ((TextView) bill.findViewById(R.id.lastclose)).getText().toString());
        bill.findViewById(R.id.sure).performClick();
        assertEquals(Boolean.TRUE, TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Kept as a loop until the screen finishes, because the confirmation may go to the
                // server before the screen closes.
                return bill.isFinishing();
            }
        }, 15));
        assertTrue(server.isLatestBillConfirmed("demo"));
    }

    @Test
    public void billListsACloseTodayTradeAmongTheClosingTrades() throws Exception {
        // A lot bought and sold again the same day by 平今仓: the sale is a close-today (开平 4) trade.
        ArrayList<RspTradeOuterClass.RspTrade> trades = new ArrayList<>();
        // One builder serves both trades; each build overwrites only the fields set on that line,
        // so the sale keeps the contract, volume, open price and time of the purchase.
        RspTradeOuterClass.RspTrade.Builder trade = RspTradeOuterClass.RspTrade.newBuilder().setExchangeNo("SHFE")
                .setCommodityNo("au").setContractNo("2508").setContractName("沪金2508").setVolume(1).setPrice(560.0)
                .setOpenPrice(560.0).setTradeDateTime("2025-07-01 10:00:00");
        trades.add(trade.setLocalMatchNo("1").setDirection(EnumList.MLSideType.ML_SIDE_BUY)
                .setPositionEffect(EnumList.MLPositionEffectType.ML_PositionEffect_OPEN).build());
        // The sale sets its own price of 561.0 and the close-today effect on top of the shared
        // fields.
        trades.add(trade.setLocalMatchNo("2").setDirection(EnumList.MLSideType.ML_SIDE_SELL).setPrice(561.0)
                .setPositionEffect(EnumList.MLPositionEffectType.ML_PositionEffect_COVER_TODAY).build());
        // The trades and a bill number go in as extras, as the board would pass them.
        Intent intent = new Intent(market, CloseActivity.class).putExtra("tradesList", trades).putExtra("balanceBillNo", "1");
        CloseActivity bill = Robolectric.buildActivity(CloseActivity.class, intent).setup().get();
        // Only the one close-today sale counts as a closing trade, so the count is 1.
        assertEquals("共计:1", ((TextView) bill.findViewById(R.id.pingcang_count)).getText().toString());
    }

    private static String previousTradingDay() {
        // Takes the first ten characters of the account's trading day as an ISO date and steps
        // back one day.
        LocalDate day = LocalDate.parse(server.getAccounts("demo").get(0).getTradingDay().substring(0, 10)).minusDays(1);
        // Skips Saturday and Sunday only; for a Monday trading day, Sunday and Saturday are passed
        // over to reach Friday.
        while (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY) {
            day = day.minusDays(1);
        }
        // Month and day are not zero-padded, so the seventh month and the fourth day are written
        // as -7-4.
        return day.getYear() + "-" + day.getMonthValue() + "-" + day.getDayOfMonth();
    }

    private FindCloseBill openPastBills() throws Exception {
        // Taps the board's history entry, which starts the past-bill screen that next then picks
        // up.
        market.findViewById(R.id.rlyt_history_result).performClick();
        return next(FindCloseBill.class);
    }

    @Test
    public void pastBillOfTheLastTradingDayIsShown() throws Exception {
        final FindCloseBill bills = openPastBills();
        ((TextView) bills.findViewById(butterknife.R.id.time)).setText(previousTradingDay());
        // Starts the query for the date written into the time field.
        bills.findViewById(R.id.find).performClick();
        assertNotNull("yesterday's balance shown", TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Null until the balance appears, so waitFor keeps polling instead of taking an
                // early value.
                return "1000000.0".contentEquals(((TextView) bills.findViewById(R.id.lastclose)).getText()) ? true : null;
            }
        }, 15));
        assertEquals("demo", ((TextView) bills.findViewById(R.id.username)).getText().toString());
        // A found bill makes the scroll view visible.
        assertEquals(View.VISIBLE, bills.findViewById(R.id.scrollview).getVisibility());
    }

    @Test
    public void aDayAfterTodayIsNotQueried() throws Exception {
        FindCloseBill bills = openPastBills();
        // Tomorrow is built in the same unpadded form the query field uses.
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        ((TextView) bills.findViewById(butterknife.R.id.time)).setText(tomorrow.getYear() + "-" + tomorrow.getMonthValue() + "-" + tomorrow.getDayOfMonth());
        bills.findViewById(R.id.find).performClick();
        assertEquals("暂时不支持该日期的查询", ((TextView) bills.findViewById(R.id.tv_findclose)).getText().toString());
        // A refused date keeps the result area gone.
        assertEquals(View.GONE, bills.findViewById(R.id.scrollview).getVisibility());
    }
}
