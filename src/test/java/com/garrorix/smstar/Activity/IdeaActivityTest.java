/*
 * Exercises the feedback flow against a StandInServer started once for the class. A logged-in user
 * opens the feedback screen from the contract screen's drawer and attaches a generated PNG through
 * the content picker. The user then picks a level, types a phone and a description and submits,
 * after which the server's stored feedback and uploads are checked. Further tests cover a refusal
 * without a phone and the route through settings to the user's own feedback list, its detail
 * screen and the edit screen. The server's records persist across tests, so checks use counts
 * taken beforehand or the last entry, while app state is reset after each test.
 */
package com.garrorix.smstar.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.TestEnv;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Jobs 84–85: feedback with an image reaches the server (IdeaActivity), shows in "my feedback"
 * (SelectIdeaActivity, CheckIdeaActivity) and can be edited there (IdeaActivityxiugai).
 */
@RunWith(RobolectricTestRunner.class)
public class IdeaActivityTest {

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
        // Resets app state through TestEnv after each test, while the class-wide server keeps
        // running until stopServer.
        TestEnv.resetApp();
    }

    /** The drawer's feedback entry, shown as the settings' row is (login first, then the screen opens). */
    private static IdeaActivity openFeedback(MarketActivity market) throws Exception {
        // The idea entry sits in the drawer, so the menu is tapped first. The visibility check
        // makes the test fail at the drawer, not later in awaitNext, if the entry is hidden.
        market.findViewById(R.id.fl_rightmenu).performClick();
        assertEquals(View.VISIBLE, market.findViewById(R.id.idea).getVisibility());
        market.findViewById(R.id.idea).performClick();
        return TestEnv.awaitNext(market, IdeaActivity.class);
    }

    /** Picks the image in the system picker that the screen's add-image button opens. */
    private static void pickImage(Activity screen, File image) {
        screen.findViewById(R.id.onclick).performClick();
        // The add-image button starts the picker for a result. The test takes that intent from the
        // shadow and feeds back a file Uri as the picked image, so no real picker runs.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    }

    private static File photo(Activity screen) throws Exception {
        // Writes an 8×8 ARGB PNG into the activity's cache dir. The name photo.png is what the
        // server's upload record is later checked against.
        File file = new File(screen.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Wrapped as a Callable so waitFor can poll it; asserting right after the click would not wait
     * for the screen to finish.
     */
    private static Callable<Boolean> finishing(final Activity screen) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        };
    }

    /** Logs in and sends a feedback of level 严重 with one image from the contract screen's drawer. */
    private static MarketActivity submitFeedback(String description) throws Exception {
        TestEnv.logIn(TestEnv.startApp(), "demo", "demo123");
        MarketActivity market = TestEnv.openContract(1);
        IdeaActivity idea = openFeedback(market);
        File image = photo(idea);
        pickImage(idea, image);
        // One child in the image list means the picked file was accepted and shown.
        assertEquals(1, ((ViewGroup) idea.findViewById(R.id.recyclerView)).getChildCount());
        ((Spinner) idea.findViewById(R.id.sp_level)).setSelection(2);
        ((EditText) idea.findViewById(R.id.tv_phone)).setText("13800138000");
        ((EditText) idea.findViewById(R.id.et_content)).setText(description);
        // The counter shows what is left of a 300-character limit. For the 9-character description
        // 下单后持仓没有刷新 it reads 剩余字数：291.
        assertEquals("剩余字数：" + (300 - description.length()), ((TextView) idea.findViewById(R.id.text_count)).getText().toString());
        idea.findViewById(R.id.btn_submit).performClick();
        // The submit finishes the screen asynchronously, so finishing is polled up to the limit of
        // 10 before the toast is read.
        assertEquals(Boolean.TRUE, TestEnv.waitFor(finishing(idea), 10));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        return market;
    }

    @Test
    public void feedbackWithAnImageReachesTheServer() throws Exception {
        int before = server.getFeedback().size();
        submitFeedback("下单后持仓没有刷新");
        List<StandInServer.Feedback> stored = server.getFeedback();
        assertEquals(before + 1, stored.size());
        // The new entry sits at the old size as its index, since the list grew by one during this
        // submit.
        StandInServer.Feedback feedback = stored.get(before);
        assertEquals("13800138000", feedback.phone());
        assertEquals("下单后持仓没有刷新", feedback.description());
        // Spinner position 2 is stored as level 2, which the detail screen in the edit test shows
        // as 严重.
        assertEquals(2, feedback.level());
        assertEquals(2, feedback.sourceTerminal());
        assertEquals(1, feedback.photoPaths().size());
        StandInServer.Upload upload = server.getUploads().get(server.getUploads().size() - 1);
        assertEquals("photo.png", upload.fileName());
        // The feedback's photo path must end with the path the server gave the latest upload,
        // which ties the attachment to that uploaded file.
        assertTrue(feedback.photoPaths().get(0).endsWith(upload.path()));
    }

    @Test
    public void feedbackWithoutAPhoneIsRefused() throws Exception {
        TestEnv.logIn(TestEnv.startApp(), "demo", "demo123");
        IdeaActivity idea = openFeedback(TestEnv.openContract(1));
        ((EditText) idea.findViewById(R.id.et_content)).setText("没有电话");
        idea.findViewById(R.id.btn_submit).performClick();
        assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());
        // A condition for something that must not happen cannot be awaited. A fixed half-second
        // sleep gives any asynchronous submit time to finish the screen before the test asserts
        // that it did not.
        Thread.sleep(500);
        assertFalse(idea.isFinishing());
        // Scans all stored feedback, since earlier tests in the class also added entries; none may
        // carry this description.
        for (StandInServer.Feedback feedback : server.getFeedback()) {
            assertFalse(feedback.description().equals("没有电话"));
        }
    }

    @Test
    public void myFeedbackListsItAndAnEditReachesTheServer() throws Exception {
        MarketActivity market = submitFeedback("K线加载很慢");
        // Id of the feedback just created; the edit must keep this same id.
        final int id = server.getFeedback().get(server.getFeedback().size() - 1).id();

        market.findViewById(R.id.system_setting).performClick();
        SystemSetting settings = TestEnv.awaitNext(market, SystemSetting.class);
        settings.findViewById(R.id.select_idea).performClick();
        SelectIdeaActivity mine = TestEnv.awaitNext(settings, SelectIdeaActivity.class);
        final RecyclerView list = mine.findViewById(R.id.ry);
        // The list fills from the server asynchronously. It is usable once it has an adapter and
        // at least one row laid out.
        TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getChildCount() > 0;
            }
        }, 10);
        assertEquals("K线加载很慢", ((TextView) list.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());

        list.getChildAt(0).performClick();
        CheckIdeaActivity check = TestEnv.next(mine, CheckIdeaActivity.class);
        assertEquals("13800138000", ((TextView) check.findViewById(R.id.tv_phone)).getText().toString());
        assertEquals("严重", ((TextView) check.findViewById(R.id.sp_level)).getText().toString());
        assertEquals("K线加载很慢", ((TextView) check.findViewById(R.id.et_content)).getText().toString());
        assertEquals(1, ((RecyclerView) check.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        // On the detail screen the submit button opens the edit screen and finishes itself, so
        // isFinishing holds at once.
        check.findViewById(R.id.btn_submit).performClick();
        assertTrue(check.isFinishing());
        IdeaActivityxiugai edit = TestEnv.next(check, IdeaActivityxiugai.class);
        assertEquals("严重", ((TextView) edit.findViewById(R.id.sp_level)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_content)).setText("K线加载很慢，切换周期后更慢");
        edit.findViewById(R.id.btn_submit).performClick();
        assertEquals(Boolean.TRUE, TestEnv.waitFor(finishing(edit), 10));

        // The last stored entry still carries the original id, so the edit changed that record.
        // Phone, level and photo count are unchanged from the first submission.
        StandInServer.Feedback edited = server.getFeedback().get(server.getFeedback().size() - 1);
        assertEquals(id, edited.id());
        assertEquals("K线加载很慢，切换周期后更慢", edited.description());
        assertEquals("13800138000", edited.phone());
        assertEquals(2, edited.level());
        assertEquals(1, edited.photoPaths().size());
    }
}
