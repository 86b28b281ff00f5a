/*
 * Tests UploadRunningLogActivity, opened from SystemSetting's runninglog row after a login that
 * writes today's running log. confirmUpload checks that the dialog names today's date and
 * confirms; the outcome is read from the latest toast and from the logs the server received. The
 * upload goes to the HTTP port in the moni.httpPort system property, which one test points at port
 * 1, so tearDown sets it back to the server's port before resetting the app.
 */
package com.garrorix.smstar.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.TestEnv;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.ui.dialog.SharedPrefs;
import standin.StandInServer;

/** Job 78: upload a day's running log (SystemSetting 上传运行日志) to the server's log endpoint. */
@RunWith(RobolectricTestRunner.class)
public class UploadRunningLogActivityTest {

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
        // Runs after every test, so whichever test ran before, the next one reaches the server.
        System.setProperty("moni.httpPort", String.valueOf(server.getHttpPort()));
        TestEnv.resetApp();
    }

    /** Logs in (which writes the running log) and opens the upload screen from the settings. */
    private static UploadRunningLogActivity openUpload() throws Exception {
        TestEnv.logIn(TestEnv.startApp(), "demo", "demo123");
        MarketActivity market = TestEnv.openContract(1);
        market.findViewById(R.id.system_setting).performClick();
        SystemSetting settings = TestEnv.next(market, SystemSetting.class);
        settings.findViewById(R.id.runninglog_layout).performClick();
        return TestEnv.next(settings, UploadRunningLogActivity.class);
    }

    private static void confirmUpload(UploadRunningLogActivity upload) {
        upload.findViewById(R.id.upload_running_bt).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        assertEquals("确定上传" + today + "的运行日志吗？", ((TextView) confirm.findViewById(R.id.txt_msg)).getText().toString());
        confirm.findViewById(R.id.btn_pos).performClick();
    }

    private static Callable<Boolean> toastShown(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // ShadowToast holds the latest toast text, null before any toast, so this stays
                // false until the expected text appears.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    @Test
    public void theDaysRunningLogUploadsAndTheServerStoresIt() throws Exception {
        UploadRunningLogActivity upload = openUpload();
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // After a fresh login only today has a log, so the list holds one date row.
        assertEquals(List.of(today), TestEnv.rows((ListView) upload.findViewById(R.id.myrecyclerview)));

        confirmUpload(upload);
        assertEquals(Boolean.TRUE, TestEnv.waitFor(toastShown("上传成功"), 10));
        List<StandInServer.ClientLog> logs = server.getClientLogs();
        assertEquals(1, logs.size());
        // The server files the upload under the stored uuid as its errorId.
        assertEquals(SharedPrefs.get("uuid", ""), logs.get(0).errorId());
        String content = logs.get(0).errorMsg();
        // The content is a JSON array of log entries, each with its message and a versioninfo
        // field.
        assertTrue(content, content.startsWith("[{") && content.contains("\"message\":\"开始登录\"")
                && content.contains("\"message\":\"登录成功\"") && content.contains("\"versioninfo\":\"1.0\""));
    }

    @Test
    public void anUnreachableServerReportsTheUploadFailed() throws Exception {
        UploadRunningLogActivity upload = openUpload();
        // Nothing listens on port 1.
        System.setProperty("moni.httpPort", "1");
        confirmUpload(upload);
        assertEquals(Boolean.TRUE, TestEnv.waitFor(toastShown("上传失败"), 10));
        // The failed upload left nothing on the server.
        assertEquals(0, server.getClientLogs().size());
    }
}
