/*
 * Checks TradeLogActivity, reached from the contract screen through SystemSetting's trade_log row,
 * against one server shared by the class. The first test places a market buy, waits until
 * MarketCache's log for today (keyed yyyyMMdd) ends with a full-fill push, then compares the
 * listed rows and their expandable details. The second puts an earlier day into MarketCache's day
 * map (keyed yyyy-MM-dd) and selects it from the date dialog. openTradeLog follows each started
 * activity with TestEnv.next, and today() formats the current date in either key format.
 */
package com.garrorix.smstar.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Bean.TraderLogBean;
import com.garrorix.smstar.TestEnv;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.ui.dialog.MarketCache;
import standin.StandInServer;

/** Job 77: the local trade log (SystemSetting 交易日志) lists the day's orders placed through the app. */
@RunWith(RobolectricTestRunner.class)
public class TradeLogActivityTest {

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

    private static TradeLogActivity openTradeLog(MarketActivity market) {
        market.findViewById(R.id.system_setting).performClick();
        SystemSetting settings = TestEnv.next(market, SystemSetting.class);
        settings.findViewById(R.id.trade_log).performClick();
        return TestEnv.next(settings, TradeLogActivity.class);
    }

    private static String today(String pattern) {
        // Locale.US keeps the digits and separators fixed whatever the default locale, so the text
        // compares with the app's date strings.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    @Test
    public void ordersPlacedTodayAreListedInTheTradeLog() throws Exception {
        TestEnv.logIn(TestEnv.startApp(), "demo", "demo123");
        final MarketActivity market = TestEnv.openContract(3);
        market.findViewById(R.id.llyt_buy_more).performClick();
        // The order board asks for confirmation by default, so the latest dialog's positive button
        // sends the order.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<TraderLogBean> logs = MarketCache.getInstance().getTraderLogs(today("yyyyMMdd"));
                // logs is null until today's first entry is written; the last entry is checked
                // because the fill push arrives after the login and order lines.
                return logs != null && logs.get(logs.size() - 1).getMessage().startsWith("下单推送:(完全成交)");
            }
        }, 15);

        TradeLogActivity log = openTradeLog(market);
        assertEquals(today("yyyy-MM-dd"), ((TextView) log.findViewById(R.id.time_time)).getText().toString());
        ListView rows = log.findViewById(R.id.myrecyclerview);
        // Each row is its visible texts joined by "|", e.g. "10:15:00|demo平仓单|平仓单" in the next
        // test, so endsWith skips the leading time.
        List<String> shown = TestEnv.rows(rows);
        assertTrue(shown.toString(), shown.get(0).endsWith("|demo开始登录|开始登录"));
        assertTrue(shown.toString(), shown.get(1).endsWith("|demo登录成功|登录成功"));
        assertTrue(shown.get(2), shown.get(2).contains("|下单:品种类别:1,开平仓:开仓,委托类型:市价,"));
        String filled = shown.get(shown.size() - 1);
        assertTrue(filled, filled.contains("|下单推送:(完全成交),委托单号:") && filled.contains(",合约名称:沪金2508,手数:1,买卖方向:买入,"));

        // A row with details opens them, one field per line, and closes them again.
        View row = rows.getAdapter().getView(shown.size() - 1, null, rows);
        // The same row view is clicked twice, so its detail text toggles visible and then gone.
        rows.performItemClick(row, shown.size() - 1, 0);
        TextView details = row.findViewById(R.id.item_tv_message_bottom);
        assertEquals(View.VISIBLE, details.getVisibility());
        // The details put the message's comma-separated fields on separate lines.
        assertTrue(details.getText().toString(), details.getText().toString().contains("\n合约名称:沪金2508\n手数:1\n"));
        rows.performItemClick(row, shown.size() - 1, 0);
        assertEquals(View.GONE, details.getVisibility());
    }

    @Test
    public void anEarlierDayLoggedByTheOrderBoardIsListedUnderItsDate() throws Exception {
        TestEnv.logIn(TestEnv.startApp(), "demo", "demo123");
        // The order board keeps its close-out lines in the day map, keyed yyyy-MM-dd.
        TraderLogBean close = new TraderLogBean();
        close.setUserName("demo");
        close.setMessage("平仓单");
        close.setItem_time("2025-04-10 10:15:00");
        Map<String, List<TraderLogBean>> days = MarketCache.getInstance().getTraderLogs();
        days.put("2025-04-10", new ArrayList<>(List.of(close)));
        // Setting the map back makes the cache hold the added day whether or not getTraderLogs
        // returned its own map.
        MarketCache.getInstance().setTraderLogs(days);

        TradeLogActivity log = openTradeLog(TestEnv.openContract(1));
        log.findViewById(R.id.show_time).performClick();
        Dialog dates = ShadowDialog.getLatestDialog();
        assertTrue(dates.isShowing());
        ListView dateList = dates.findViewById(R.id.trade_log_bottom_lv);
        // The date dialog lists today first, then the earlier day.
        assertEquals(List.of(today("yyyy-MM-dd"), "2025-04-10"), TestEnv.rows(dateList));

        // Position 1 picks the earlier date; the dialog closes and the list shows that day's
        // single line.
        dateList.performItemClick(null, 1, 1);
        assertTrue(!dates.isShowing());
        assertEquals("2025-04-10", ((TextView) log.findViewById(R.id.time_time)).getText().toString());
        assertEquals(List.of("10:15:00|demo平仓单|平仓单"), TestEnv.rows((ListView) log.findViewById(R.id.myrecyclerview)));
    }
}
