package com.garrorix.smstar.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Activity.AnalysisLineManageActivity;
import com.garrorix.smstar.Activity.MarketActivity;
import com.garrorix.smstar.TestEnv;

import java.io.File;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.ui.dialog.SharedPrefs;
import standin.StandInServer;
import startup.LaunchState;

/** Jobs 31 and 32: drawing an analysis line on the K-line chart, and the saved lines' manager. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisLineTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Trading-hours mode is set once for the class, before the shared server is started.
        TestEnv.tradingHours();
        server = TestEnv.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void started() {
        LaunchState.getInstance().setStage(1);
    }

    @After
    public void tearDown() throws Exception {
        TestEnv.resetApp();
    }

    /** Opens the drawing popup from the drawer and returns its drawing surface. */
    static View startDrawing(MarketActivity market) throws Exception {
        market.findViewById(R.id.rl_analysis).performClick();
        // The condition is never true, so this just waits out the limit of 1 and lets the popup
        // open.
        TestEnv.waitFor(() -> false, 1);
        // The drawing surface is taken as the first child of the content container in the topmost
        // window.
        return ((ViewGroup) TestEnv.topWindow(market).findViewById(R.id.ll_view_content)).getChildAt(0);
    }

    /** Picks the shape in the shape popup (图形). */
    static void pickShape(MarketActivity market, View popup, int shape) {
        popup.findViewById(R.id.bt_line).performClick();
        // The main looper is run so the shape popup is showing before topWindow is asked for it.
        shadowOf(Looper.getMainLooper()).idle();
        TestEnv.topWindow(market).findViewById(shape).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lineDrawnAndSavedIsThereAfterReopeningAndGoneAfterDeletingItInTheManager() throws Exception {
        MarketActivity market = TestEnv.openMarket("au", "2508", 1);
        KLineChartTest.openKLine(market);
        View surface = startDrawing(market);
        View popup = TestEnv.topWindow(market);
        pickShape(market, popup, R.id.bt_shuipingxian);
        // A horizontal line needs only one tap, here at half the width and a third of the height.
        IndexTest.tap(surface, surface.getWidth() / 2f, surface.getHeight() / 3f);
        // Ending the drawing saves the line, and the file name joins exchange, product, contract,
        // display name and period.
        market.findViewById(R.id.iv_analysis).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, market.getAnalysisLines().size());
        File saved = new File(market.getFilesDir(), "LineAnalysis/SHFE_au_2508_沪金2508_OneDay");
        assertTrue(saved.exists());

        market.finish();
        MarketActivity reopened = TestEnv.openMarket("au", "2508", 1);
        KLineChartTest.openKLine(reopened);
        // The reopened screen reloads the line from the file, and type 0 is what a horizontal line
        // is stored as.
        assertEquals(1, reopened.getAnalysisLines().size());
        assertEquals(0, reopened.getAnalysisLines().get(0).getLineAnalysisEntity().getAnalysisType());

        AnalysisLineManageActivity manage = Robolectric.buildActivity(AnalysisLineManageActivity.class, new Intent()).setup().get();
        RecyclerView files = manage.findViewById(R.id.rv_analysis);
        assertEquals(1, files.getAdapter().getItemCount());
        // Selecting the only row and deleting it, then leaving the manager, removes both the file
        // and the line on the still-open chart once the looper runs.
        files.getChildAt(0).performClick();
        manage.findViewById(R.id.tv_delete).performClick();
        manage.findViewById(R.id.iv_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!saved.exists());
        assertEquals(0, reopened.getAnalysisLines().size());
    }

    @Test
    public void drawingNeedsTheAnalysisLinesShown() throws Exception {
        // With display of analysis lines switched off, the drawer entry only shows a toast, so the
        // K-line is never opened here.
        SharedPrefs.put("isShowAnalysisLine", false);
        MarketActivity market = TestEnv.openMarket("au", "2508", 1);
        market.findViewById(R.id.rl_analysis).performClick();
        assertEquals("请先在设置里选择显示画线分析", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void brokenLineIsNotSavedWithFewerThanThreePoints() throws Exception {
        MarketActivity market = TestEnv.openMarket("au", "2508", 1);
        KLineChartTest.openKLine(market);
        View surface = startDrawing(market);
        View popup = TestEnv.topWindow(market);
        pickShape(market, popup, R.id.bt_zhexian);
        // Only two taps are made for a broken line, so saving is refused with the
        // at-least-three-points toast.
        IndexTest.tap(surface, surface.getWidth() / 3f, surface.getHeight() / 3f);
        IndexTest.tap(surface, surface.getWidth() / 2f, surface.getHeight() / 2f);
        popup.findViewById(R.id.bt_save_line).performClick();
        assertEquals("至少需要绘制3个点", ShadowToast.getTextOfLatestToast());
    }
}

