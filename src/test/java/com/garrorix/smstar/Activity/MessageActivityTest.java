/*
 * Drives the app under Robolectric against a server that startServer sets up once for the class
 * through TestEnv. Each test logs in, opens contract 1, has the server push notices to the demo
 * user, waits for the notice banner popup and taps it to reach the message list.
 * openMessagesFromBanner returns that list only after loaded sees the end-of-list footer, so later
 * row reads cover every page. Each read or delete is checked twice: once on the open screen, and
 * once on a new MessageActivity built by reopened, which loads its rows from the server again.
 */
package com.garrorix.smstar.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.TestEnv;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Jobs 82–83: a notice the server pushes shows the important-notice banner on the contract
 * screen, which opens the message list; a message opens and is marked read on the server; messages
 * are deleted on the server from the delete screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    /**
     * Shared by all tests in the class. It is started in startServer and stopped in stopServer,
     * and nothing in this class clears its notices between tests.
     */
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
        // Runs after every test so the next one starts from a reset app. The server is left
        // running.
        TestEnv.resetApp();
    }

    /** Logs in, opens a contract, lets the server push important notices and taps the banner. */
    private static MessageActivity openMessagesFromBanner(String... titles) throws Exception {
        // The app must be logged in as demo before the contract screen opens, because the notices
        // below are pushed to that user.
        TestEnv.logIn(TestEnv.startApp(), "demo", "demo123");
        MarketActivity market = TestEnv.openContract(1);
        for (String title : titles) {
            // Each title becomes a notice whose content is the title plus a fixed suffix, which
            // the read test checks on the message screen.
            server.pushNotice("demo", title, title + "的内容", 1);
        }
        // Polls, with a timeout of 10, for the latest popup that is showing and contains the
        // notice layout. Returning null keeps waitFor polling, so an unrelated popup is skipped
        // rather than accepted.
        final PopupWindow banner = TestEnv.waitFor(new Callable<PopupWindow>() {
            @Override
            public PopupWindow call() {
                PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                return popup != null && popup.isShowing() && popup.getContentView().findViewById(R.id.layout_notice_msg) != null ? popup : null;
            }
        }, 10);
        assertEquals("您有重要信息提示！请注意查看！", ((TextView) banner.getContentView().findViewById(R.id.tv_notice_msg)).getText().toString());
        banner.getContentView().findViewById(R.id.layout_notice_msg).performClick();
        // Tapping the banner must start MessageActivity from the contract screen, and TestEnv.next
        // builds the started activity.
        MessageActivity messages = TestEnv.next(market, MessageActivity.class);
        // Waits for all pages before returning, so callers read rows without racing the list's
        // paging.
        loaded(messages);
        return messages;
    }

    /** The rows of the message list once every page is loaded (the server's notices, newest first). */
    private static List<String> loaded(final MessageActivity messages) throws Exception {
        return TestEnv.waitFor(new Callable<List<String>>() {
            @Override
            public List<String> call() {
                // The list counts as fully loaded only once the footer text equals the end-of-list
                // message. Until then, null keeps waitFor polling. The rows come from
                // TestEnv.rows, whose fields the tests read as joined by '|'.
                return "没有更多消息了".contentEquals(((TextView) messages.findViewById(R.id.im_message)).getText())
                        ? TestEnv.rows((ListView) messages.findViewById(R.id.message_vp)) : null;
            }
        }, 10);
    }

    /** The rows the message list shows when it is opened again. */
    private static List<String> reopened() throws Exception {
        // Builds and fully sets up a new MessageActivity with no extras. Its rows therefore
        // reflect what the server returns now, not the first screen's in-memory list.
        return loaded(Robolectric.buildActivity(MessageActivity.class).setup().get());
    }

    /**
     * Matches on the first field by requiring title plus '|'. This keeps a title from matching a
     * longer title that starts with it. Returns null when no row matches, which the callers use to
     * assert a deletion.
     */
    private static String rowOf(List<String> rows, String title) {
        for (String row : rows) {
            if (row.startsWith(title + "|")) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void aPushedNoticeShowsOpensAndIsMarkedReadOnTheServer() throws Exception {
        MessageActivity messages = openMessagesFromBanner("系统维护");
        ListView list = messages.findViewById(R.id.message_vp);
        String row = TestEnv.rows(list).get(0);
        // The notice just pushed is the newest, so it is row 0. That row must start with the
        // title, hold the content and carry the unread marker.
        assertTrue(row, row.startsWith("系统维护|") && row.contains("|系统维护的内容") && row.contains("未读"));

        // Clicking row 0 opens the message screen, which must show the title, the content and a
        // non-empty time.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Msgcentent message = TestEnv.next(messages, Msgcentent.class);
        assertEquals("系统维护", ((TextView) message.findViewById(R.id.msg_title)).getText().toString());
        assertEquals("系统维护的内容", ((TextView) message.findViewById(R.id.msg_centent)).getText().toString());
        assertTrue(((TextView) message.findViewById(R.id.msg_time)).getText().length() > 0);
        // The open list must flip its own row to read, without being reloaded.
        assertTrue(TestEnv.rows(list).get(0).contains("已读"));

        // Opened again, the list comes from the server, which now has the notice as read.
        Thread.sleep(300);
        row = reopened().get(0);
        assertTrue(row, row.startsWith("系统维护|") && row.contains("已读"));
    }

    @Test
    public void aTickedMessageIsDeletedOnTheServerAndTheOthersStayListed() throws Exception {
        MessageActivity messages = openMessagesFromBanner("第一条", "第二条");
        ListView list = messages.findViewById(R.id.message_vp);
        int count = TestEnv.rows(list).size();

        // Calls the long-click listener directly instead of simulating a touch; it starts
        // MessageDeleteActivity. That started intent is then built into a controller, so the
        // delete screen can be paused, stopped and destroyed later.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ActivityController<MessageDeleteActivity> deleteScreen = Robolectric.buildActivity(MessageDeleteActivity.class,
                shadowOf(messages).getNextStartedActivity()).setup();
        MessageDeleteActivity delete = deleteScreen.get();
        final ListView ticks = delete.findViewById(R.id.lv_msg_edit);
        // The delete list shows each title with an empty second field, newest first. Index 1 is
        // therefore the first notice pushed, and that is the one ticked.
        assertEquals(List.of("第二条|", "第一条|"), TestEnv.rows(ticks).subList(0, 2));
        ((CheckBox) ticks.getChildAt(1).findViewById(R.id.message_delete_item_ck)).setChecked(true);
        delete.findViewById(R.id.delete_msg_bt).performClick();
        // Exactly one row should go, so the wait succeeds only once the delete list has count
        // minus one rows. For example, with 5 rows listed it waits for 4.
        final int left = count - 1;
        List<String> remaining = TestEnv.waitFor(new Callable<List<String>>() {
            @Override
            public List<String> call() {
                List<String> rows = TestEnv.rows(ticks);
                return rows.size() == left ? rows : null;
            }
        }, 10);
        // The success toast and the surviving newer notice confirm that only the ticked row was
        // removed.
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("第二条|", remaining.get(0));
        assertTrue(remaining.toString(), !remaining.contains("第一条|"));

        // Back on the message list, the messages that were not deleted are still there.
        delete.findViewById(R.id.layout_back).performClick();
        // Back must finish the delete screen. The message list, still alive underneath, is then
        // read in place and must already leave out the deleted row.
        assertTrue(delete.isFinishing());
        deleteScreen.pause().stop().destroy();
        List<String> rows = TestEnv.rows(list);
        assertEquals(left, rows.size());
        assertTrue(rows.toString(), rowOf(rows, "第二条") != null && rowOf(rows, "第一条") == null);
        // And so they are on the server.
        rows = reopened();
        assertEquals(left, rows.size());
        assertTrue(rows.toString(), rowOf(rows, "第二条") != null && rowOf(rows, "第一条") == null);
    }

    @Test
    public void deletingWithNothingTickedAsksForASelectionAndAllDeletesEvery() throws Exception {
        MessageActivity messages = openMessagesFromBanner("第三条");
        ListView list = messages.findViewById(R.id.message_vp);
        // Opens the delete screen by the same long click, this time letting TestEnv.next build it.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        MessageDeleteActivity delete = TestEnv.next(messages, MessageDeleteActivity.class);
        // With no box ticked, delete must refuse and show the please-select toast rather than
        // remove anything.
        delete.findViewById(R.id.delete_msg_bt).performClick();
        assertEquals("请至少选择一条消息执行删除", ShadowToast.getTextOfLatestToast());

        ((CheckBox) delete.findViewById(R.id.ck_msg_edit)).setChecked(true);
        delete.findViewById(R.id.delete_msg_bt).performClick();
        // ck_msg_edit is ticked before deleting, and afterwards both the delete list and a freshly
        // reopened message list must be empty.
        final ListView ticks = delete.findViewById(R.id.lv_msg_edit);
        assertEquals(Boolean.TRUE, TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestEnv.rows(ticks).isEmpty();
            }
        }, 10));
        assertEquals(List.of(), reopened());
    }
}
