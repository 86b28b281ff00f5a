/*
 * Tests the MySelfFragment account pages against a server inherited from TestEnv.WithServer, with
 * the server's ticker paused for the class. place() sends a ReqPlaceOrder straight on the trade
 * session; rows() switches the ViewPager to a tab, waits for its page, list and adapter, and
 * returns each row as its visible texts joined by "|", and listIn finds the first ListView
 * depth-first. The query test compares each tab with the server's own records for demo, while the
 * order tests create a working limit order for trader2, open its long-press menu with
 * menuOnWorkingOrder and check the result through working().
 */
package com.garrorix.smstar.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.TestEnv;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ML.Models.EnumList.MLOrderStateType;
import ML.Models.EnumList.MLOrderType;
import ML.Models.EnumList.MLPositionEffectType;
import ML.Models.EnumList.MLSideType;
import ML.Models.Trade.ReqPlaceOrderOuterClass.ReqPlaceOrder;
import ML.Models.Trade.RspCurrencyAccountOuterClass.RspCurrencyAccount;
import ML.Models.Trade.RspOrderOuterClass.RspOrder;
import ML.Models.Trade.RspPositionDetailOuterClass.RspPositionDetail;
import ML.Models.Trade.RspTradeOuterClass.RspTrade;
import app.adapter.CurrencyAccountAdapter;
import app.ui.dialog.SessionManager;

/**
 * Jobs 58 and 59: the account pages (an Activity despite its name; nothing in the app starts it)
 * list the server's records, and a working order is modified or cancelled from the 挂单 tab. The
 * tests trade as different users (demo: queries; trader2: working orders at their own prices), so
 * the server's state of one does not reach the others.
 */
@RunWith(RobolectricTestRunner.class)
public class MySelfFragmentTest extends TestEnv.WithServer {

    @BeforeClass
    public static void pauseTicker() {
        // Paused before any test, so last prices change only where a test sets them.
        server.setTickerPaused(true);
    }

    /** A buy order of a SHFE contract sent on the app's trade channel, as the order board sends it. */
    private static void place(String commodityNo, String contractNo, MLOrderType type, double price, int lots) {
        // Sends on the trade session directly, so a user must be logged in first; every order is a
        // SHFE buy to open.
        SessionManager.getInstance().getTradeSession().send("Order/ReqPlaceOrder", ReqPlaceOrder.newBuilder()
                .setExchangeNo("SHFE").setCommodityNo(commodityNo).setContractNo(contractNo).setDirection(MLSideType.ML_SIDE_BUY)
                .setOrderType(type).setLimitPrice(price).setVolume(lots)
                .setPositionEffectType(MLPositionEffectType.ML_PositionEffect_OPEN).build());
    }

    /** The rows the tab lists once its query has been answered, each as its visible texts joined by "|". */
    private static List<String> rows(MySelfFragment pages, int tab) throws Exception {
        ViewPager pager = pages.findViewById(R.id.order_fragment);
        pager.setCurrentItem(tab);
        // Pager pages are tagged "android:switcher:<pager id>:<position>", which finds the tab's
        // page once setCurrentItem has created it.
        Fragment page = TestEnv.waitFor(() -> pages.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + tab), 5);
        // The page's view may not exist yet; null keeps waitFor polling.
        ListView list = TestEnv.waitFor(() -> page.getView() == null ? null : listIn(page.getView()), 5);
        // If no adapter appears in time, the loop's adapter check yields an empty list, which a
        // test reads as no rows.
        TestEnv.waitFor(() -> list.getAdapter() != null, 10);
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position.
            rows.add(TestEnv.texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // Depth-first, so the first ListView in child order wins; a view with no ListView below it
        // yields null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    @Test
    public void eachTabListsTheServersRecordsAfterAFill() throws Exception {
        TestEnv.loggedIn("demo", "demo123");
        place("au", "2508", MLOrderType.ML_ORDER_TYPE_MARKET, 0, 2);
        // A 2-lot market order; waits until the server holds the position.
        TestEnv.waitFor(() -> server.getPositions("demo").size() == 1, 10);
        // Setting the last price one above the entry gives the position a floating profit, e.g. an
        // entry of 3500 makes the last 3501.
        server.setLastPrice("SHFE", "au", "2508", server.getPositions("demo").get(0).getPrice() + 1.0);
        // Read after the price change so the last price and profit match what the page shows.
        RspPositionDetail position = server.getPositions("demo").get(0);
        RspOrder order = server.getOrders("demo").get(0);
        RspTrade trade = server.getTrades("demo").get(0);

        MySelfFragment pages = Robolectric.buildActivity(MySelfFragment.class).setup().get();
        // %.0f rounds the server's doubles to whole numbers, as the position row shows them.
        assertEquals(List.of(String.format("au2508|买|2|%.0f|%.0f|%.0f|%.0f|CNY", position.getPrice(), position.getLastPrice(),
                position.getPositionProfit(), position.getMargin())), rows(pages, 0));
        // The working-order tab is empty because the market order filled.
        assertEquals(List.of(), rows(pages, 1));
        // substring(11) drops the date and the space from the date-time stamp, leaving the time of
        // day.
        assertEquals(List.of(String.format("沪金2508|完全成交|买|0.00|0.00|2|2|%.2f|当日有效|%s", order.getPriceTraded(),
                order.getInsertDateTime().substring(11))), rows(pages, 2));
        assertEquals(List.of(String.format("沪金2508|买|%.2f|2|%.2f|%s|%s", trade.getPrice(), trade.getCommission(),
                trade.getCloseProfit(), trade.getTradeDateTime().substring(11))), rows(pages, 3));
        // 资金: currency, total, available, margin, … as the server's accounts have them.
        List<String> funds = new ArrayList<>();
        for (RspCurrencyAccount a : server.getAccounts("demo")) {
            // Total is deposit plus floating profit and, like available, is cut to an int, so
            // 1000.9 becomes 1000.
            funds.add(a.getCurrencyNo() + "|" + (int) (a.getCurrDeposit() + a.getFloatingProfit()) + "|" + (int) a.getCurrUse() + "|" + a.getCurrMargin());
        }
        List<String> shown = new ArrayList<>();
        for (String row : rows(pages, 4)) {
            // Only the first four fields are compared; split takes a regex, hence the escaped bar.
            shown.add(String.join("|", List.of(row.split("\\|")).subList(0, 4)));
        }
        assertEquals(funds, shown);
    }

    @Test
    public void fundsShowDepositAndWithdrawalAsTheirAmounts() {
        // Builds one row straight from the adapter, with null convertView and parent.
        View row = new CurrencyAccountAdapter(RuntimeEnvironment.getApplication(), 0, List.of(RspCurrencyAccount.newBuilder()
                .setCurrencyNo("CNY").setDeposit(5000.1).setWithdraw(200.0).build())).getView(0, null, null);
        // Withdraw 200.0 shows as "200" while 5000.1 keeps its decimal, so whole amounts lose the
        // ".0".
        assertEquals("200", ((TextView) row.findViewById(R.id.tv_item7)).getText().toString());
        assertEquals("5000.1", ((TextView) row.findViewById(R.id.tv_item8)).getText().toString());
    }

    /** trader2's working rb2510 order at the price, the 挂单 tab listing it, and the 改单/撤单 menu opened on its row. */
    private static ListView menuOnWorkingOrder(double price) throws Exception {
        TestEnv.loggedIn("trader2", "trader123");
        // Each test uses its own limit price, so working() finds that test's order among those
        // earlier tests left for trader2.
        place("rb", "2510", MLOrderType.ML_ORDER_TYPE_LIMIT, price, 1);
        TestEnv.waitFor(() -> working(price) != null, 10);
        MySelfFragment pages = Robolectric.buildActivity(MySelfFragment.class).setup().get();
        List<String> rows = rows(pages, 1);
        int row = -1;
        for (int i = 0; i < rows.size(); i++) {
            // price is a double, so the prefix reads e.g. "螺纹钢2510|买|3200.0|1|1|"; the last
            // matching row wins.
            if (rows.get(i).startsWith("螺纹钢2510|买|" + price + "|1|1|")) {
                row = i;
            }
        }
        assertTrue("挂单 lists the server's working order", row >= 0);
        // Uses the layout id in the switcher tag, the same id the pager had when rows() built tab
        // 1.
        ListView list = listIn(pages.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.order_fragment + ":1").getView());
        // Calls the long-click listener directly with a null view, as a long press on that row
        // would.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertNotNull("option menu", menu);
        // The menu's options are the first ListView in the dialog's window.
        return (ListView) listIn(menu.getWindow().getDecorView());
    }

    /** trader2's order that the server still has working at the price, or null. */
    private static RspOrder working(double price) {
        for (RspOrder order : server.getOrders("trader2")) {
            // Compares the price with ==, so the server must return the limit price unchanged.
            if (order.getLimitPrice() == price && order.getOrderState() == MLOrderStateType.ML_ORDER_STATE_QUEUED) {
                return order;
            }
        }
        return null;
    }

    /** Taps 改单 and confirms the dialog with the typed price and lots. */
    private static void modify(ListView menu, String price, String lots) {
        // Position 0 of the menu is 改单; the cancel test uses position 1, 撤单.
        menu.performItemClick(null, 0, 0);
        Dialog change = ShadowDialog.getLatestDialog();
        ((EditText) change.findViewById(R.id.amount_price)).setText(price);
        ((EditText) change.findViewById(R.id.amount_data)).setText(lots);
        change.findViewById(R.id.sure).performClick();
    }

    @Test
    public void modifiedWorkingOrderChangesOnTheServer() throws Exception {
        ListView menu = menuOnWorkingOrder(3200.0);
        // Read before modifying, so the test can show the same order changed rather than a new one
        // placed.
        String orderNo = working(3200.0).getLocalOrderNo();
        modify(menu, "3202", "2");
        RspOrder modified = TestEnv.waitFor(() -> working(3202.0), 10);
        assertNotNull("order modified", modified);
        assertEquals(orderNo, modified.getLocalOrderNo());
        assertEquals(2, modified.getVolume());
    }

    @Test
    public void modifyToAPriceTheServerRefusesShowsItsMessage() throws Exception {
        ListView menu = menuOnWorkingOrder(3198.0);
        modify(menu, "3500", "1");
        // The refusal text comes from the server and appears as a toast; the lambda returns it
        // once it matches, else null.
        assertEquals("委托价格超出涨跌停板范围", TestEnv.waitFor(() -> "委托价格超出涨跌停板范围".equals(ShadowToast.getTextOfLatestToast())
                ? ShadowToast.getTextOfLatestToast() : null, 10));
        assertNotNull("still working at its price", working(3198.0));
    }

    @Test
    public void modifyWithoutLotsIsRefused() throws Exception {
        ListView menu = menuOnWorkingOrder(3196.0);
        modify(menu, "3197", "0");
        // The zero-lot check runs in the app before sending, so the toast is there without
        // waiting.
        assertEquals("请输入正确的价格和手数", ShadowToast.getTextOfLatestToast());
        // One interval passes so a request sent anyway would have time to reach the server.
        TestEnv.waitFor(() -> false, 2);
        assertNotNull("unchanged", working(3196.0));
    }

    @Test
    public void cancelledWorkingOrderIsCancelledOnTheServer() throws Exception {
        ListView menu = menuOnWorkingOrder(3194.0);
        String orderNo = working(3194.0).getLocalOrderNo();
        menu.performItemClick(null, 1, 1);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls until the same local order number is in the cancelled state.
        assertEquals(MLOrderStateType.ML_ORDER_STATE_CANCELED, TestEnv.waitFor(() -> {
            for (RspOrder order : server.getOrders("trader2")) {
                if (order.getLocalOrderNo().equals(orderNo) && order.getOrderState() == MLOrderStateType.ML_ORDER_STATE_CANCELED) {
                    return order.getOrderState();
                }
            }
            return null;
        }, 10));
    }
}
