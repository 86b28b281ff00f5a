/*
 * Tests the active-warnings screen by writing warnings straight into the MarketCache list under
 * "PriceWarning" and opening the screen over it. The checks cover the list rows and what the
 * screen writes back to that list after a change or a deletion. warning, stored, saved and
 * tapRowButton are static helpers that the triggered-warnings test reuses. One test checks the
 * horizontal list widget on its own, and one checks that a stored warning outlives an app reset.
 */
package com.garrorix.smstar.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.ConcatAdapter;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Bean.PriceWarningBean;
import com.garrorix.smstar.TestEnv;
import com.garrorix.smstar.Weight.HRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.ui.dialog.MarketCache;

/** Job 62: the active warnings (drawer 预警管理): listed, modified, deleted, and still there after a restart. */
@RunWith(RobolectricTestRunner.class)
public class PriceWarningListManageActivityTest extends TestEnv.WithServer {

    @BeforeClass
    public static void pauseTicker() {
        // Paused so the last price a screen reads stays where the server left it.
        server.setTickerPaused(true);
    }

    /** A warning as the warning screens store it: contract, price above, and whether it has fired. */
    static PriceWarningBean warning(String commodityNo, String contractNo, String priceTop, boolean triggered) {
        // priceTop is the only threshold set. A triggered bean also gets a trigger time and a
        // reason built from priceTop, which the triggered list shows.
        PriceWarningBean bean = new PriceWarningBean();
        bean.setExchangeNo("SHFE");
        bean.setCommodityNo(commodityNo);
        bean.setContractNo(contractNo);
        // For example, "au" and "2508" give "沪金2508". Any other commodity gets the 螺纹钢 name.
        bean.setContractName(("au".equals(commodityNo) ? "沪金" : "螺纹钢") + contractNo);
        bean.setPriceTop(priceTop);
        bean.setTriggered(triggered);
        if (triggered) {
            bean.setTriggerTime("2026-01-05 10:00:00");
            bean.setTriggerReason("最新价3300高于" + priceTop);
        }
        return bean;
    }

    static void stored(PriceWarningBean... warnings) {
        // List.of gives an immutable list, so it is copied into an ArrayList before being stored.
        MarketCache.getInstance().putList("PriceWarning", new ArrayList<>(List.of(warnings)));
    }

    static List<PriceWarningBean> saved() {
        // Reads back the same key that stored writes, so asserts see what the screen saved.
        return MarketCache.getInstance().getList("PriceWarning");
    }

    /** Taps the row, then the button its selection shows. */
    static void tapRowButton(View list, int row, int button) {
        View item = TestEnv.rowView(list, row);
        item.findViewById(R.id.ll_item).performClick();
        // Fetched again after the tap because selecting rebinds the row. The bottom bar must be
        // visible before a button inside it can be pressed.
        item = TestEnv.rowView(list, row);
        assertEquals(View.VISIBLE, item.findViewById(R.id.ll_bottom).getVisibility());
        item.findViewById(button).performClick();
    }

    private static PriceWarningListManageActivity openManage() throws Exception {
        // The base data is loaded before the screen is built.
        TestEnv.baseData();
        return Robolectric.buildActivity(PriceWarningListManageActivity.class).setup().get();
    }

    @Test
    public void listsTheActiveWarningsAndSavesAModification() throws Exception {
        stored(warning("au", "2508", "800", false), warning("rb", "2510", "3300", true));
        PriceWarningListManageActivity manage = openManage();
        View list = manage.findViewById(R.id.rv_price_warning);
        // Only the untriggered warning is listed: the triggered rb warning is left out. Rows read
        // as name|price.
        assertEquals(List.of("沪金2508|800"), TestEnv.recyclerRows(list));

        tapRowButton(list, 0, R.id.bt_modify);
        // The modify form is a PopupWindow, taken as the latest one the application has shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View form = popup.getContentView();
        assertEquals("修改价格预警 - 沪金2508", ((TextView) form.findViewById(R.id.tv_top_title)).getText().toString());
        assertEquals("800", ((EditText) form.findViewById(R.id.et_price_top)).getText().toString());
        // The warning's contract is subscribed; its quote gives the price the entry is checked against.
        TestEnv.waitFor(() -> manage.getLastPrice() != 0, 10);
        ((EditText) form.findViewById(R.id.et_price_top)).setText("790");
        form.findViewById(R.id.bt_sure).performClick();
        assertFalse(popup.isShowing());
        // Confirming closes the popup and writes the new price into the stored bean, which the
        // list then shows.
        assertEquals("790", saved().get(0).getPriceTop());
        assertEquals(List.of("沪金2508|790"), TestEnv.recyclerRows(list));
    }

    @Test
    public void clearingEveryThresholdDeletesTheWarning() throws Exception {
        stored(warning("au", "2508", "800", false));
        PriceWarningListManageActivity manage = openManage();
        View list = manage.findViewById(R.id.rv_price_warning);
        tapRowButton(list, 0, R.id.bt_modify);
        View form = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TestEnv.waitFor(() -> manage.getLastPrice() != 0, 10);
        // Clearing the only threshold and confirming deletes the warning instead of saving it,
        // with a toast saying so.
        form.findViewById(R.id.tv_price_top_clear).performClick();
        form.findViewById(R.id.bt_sure).performClick();
        assertEquals("预警删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), saved());
        assertEquals(List.of(), TestEnv.recyclerRows(list));
    }

    @Test
    public void deletedWarningIsGone() throws Exception {
        stored(warning("au", "2508", "800", false), warning("rb", "2510", "3300", false));
        View list = openManage().findViewById(R.id.rv_price_warning);
        // Deletes the second row (rb). After the dialog is confirmed, only the au warning is left,
        // both stored and listed.
        tapRowButton(list, 1, R.id.bt_delete);
        TestEnv.dialogText("确定删除？").getRootView().findViewById(R.id.btn_pos).performClick();
        assertEquals(1, saved().size());
        assertEquals("沪金2508", saved().get(0).getContractName());
        assertEquals(List.of("沪金2508|800"), TestEnv.recyclerRows(list));
    }

    @Test
    public void liftingAFingerFromAListWithAPlainRecyclerAdapterKeepsItsOffset() throws Exception {
        // Built in code with no attribute set and given an empty ConcatAdapter, so no rows take
        // part. A down and an up at the same point, 10 ms apart, must leave the horizontal offset
        // at 0.
        HRecyclerView list = new HRecyclerView(openManage(), null);
        list.setHeaderListData(new String[]{"合约"});
        list.setAdapter(new ConcatAdapter());
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(0, list.getmMoveOffsetX());
    }

    @Test
    public void warningsSurviveARestart() throws Exception {
        stored(warning("au", "2508", "800", false));
        // A new process: the app's state forgotten, the Application created again.
        TestEnv.resetApp();
        RuntimeEnvironment.getApplication().onCreate();
        started();
        // The warning stored before the reset is listed on the freshly built screen.
        assertEquals(List.of("沪金2508|800"), TestEnv.recyclerRows(openManage().findViewById(R.id.rv_price_warning)));
    }
}
