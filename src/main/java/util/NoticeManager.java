/*
 * Keeps the notice list and matches each RspNotices reply to what asked for it by its request id:
 * a page load, a delete, or, with id 0, a push. loadNotices and deleteNotices send a request and
 * store the caller's callback under the id that send returns; the single registered callback later
 * removes that entry and reports. Page replies arrive as several messages and are buffered until
 * the one flagged last; pageIndex moves on only after a full page, and reset sets it back to zero.
 * The hasNew flag is set by pushes and cleared by the caller.
 */
package util;

import com.garrorix.smstar.Activity.MessageDeleteCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import ML.Models.RspBaseInfoOuterClass;
import ML.Models.Trade.ReqDeleteNoticesOuterClass;
import ML.Models.Trade.ReqQryNoticesOuterClass;
import ML.Models.Trade.RspNoticesOuterClass;
import api.TradeApi;
import app.ui.dialog.SessionManager;
import app.ui.dialog.SharedPrefs;
import callback.ResponseCallback;

/**
 * The user's notices from the trade server: loaded a page at a time, deleted on the server, and
 * pushed by it (a push is posted as an ImportNoticeEvent and marks that there is something new).
 * The list is changed on the main thread only.
 */
public class NoticeManager {

    public interface NoticeCallback {
        void onHasMore();

        void onFailure();

        void onNoMore();
    }

    /** A notice the server pushed. */
    public static class ImportNoticeEvent {
        private final RspNoticesOuterClass.RspNotices notice;

        public ImportNoticeEvent(RspNoticesOuterClass.RspNotices notice) {
            this.notice = notice;
        }

        public RspNoticesOuterClass.RspNotices getNotice() {
            return notice;
        }
    }

    private static final int PAGE_SIZE = 20;
    /**
     * Created lazily under the class lock, so the callback is registered with the trade session
     * only once per process.
     */
    private static NoticeManager instance;

    private final ArrayList<RspNoticesOuterClass.RspNotices> notices = new ArrayList<>();
    /**
     * Callbacks of pending page loads, keyed by the request id that send returned; an entry leaves
     * when its last reply comes.
     */
    private final Map<Integer, NoticeCallback> pageRequests = new HashMap<>();
    private final Map<Integer, MessageDeleteCallback> deleteRequests = new HashMap<>();
    /**
     * The id string each delete was sent with, kept so a successful reply can drop the same
     * notices from the local list.
     */
    private final Map<Integer, String> deletedIds = new HashMap<>();
    /**
     * Replies of the current page load that are not flagged last; the reply flagged last moves
     * them into notices.
     */
    private final List<RspNoticesOuterClass.RspNotices> page = new ArrayList<>();
    private int pageIndex;
    private volatile boolean hasNew;

    public static synchronized NoticeManager getInstance() {
        if (instance == null) {
            instance = new NoticeManager();
            instance.trade().register(RspNoticesOuterClass.RspNotices.class, instance.callback);
        }
        return instance;
    }

    private TradeApi trade() {
        return SessionManager.getInstance().getTradeSession();
    }

    public ArrayList<RspNoticesOuterClass.RspNotices> getNotices() {
        return notices;
    }

    /** True after a pushed notice until the user has seen it (setHasNew(false)). */
    public boolean hasNew() {
        return hasNew;
    }

    public void setHasNew(boolean hasNew) {
        this.hasNew = hasNew;
    }

    /** Forgets the loaded pages, so the next load starts at the first one. */
    public void reset() {
        notices.clear();
        pageIndex = 0;
    }

    public void loadNotices(NoticeCallback noticeCallback) {
        int id = trade().send("Notice/ReqQryNotices", ReqQryNoticesOuterClass.ReqQryNotices.newBuilder()
                .setUserCode((String) SharedPrefs.get("UserName", ""))
                .setPageIndex(pageIndex)
                .setPageSize(PAGE_SIZE)
                .build());
        // A negative id means the request was not sent, so the caller hears of the failure at once
        // and no callback is kept.
        if (id < 0) {
            noticeCallback.onFailure();
        } else {
            pageRequests.put(id, noticeCallback);
        }
    }

    /** Deletes the notices with the given comma-separated ids on the server. */
    public void deleteNotices(String ids, MessageDeleteCallback deleteCallback) {
        int id = trade().send("Notice/ReqDeleteNotices", ReqDeleteNoticesOuterClass.ReqDeleteNotices.newBuilder()
                .setUserCode((String) SharedPrefs.get("UserName", ""))
                .setIds(ids)
                .build());
        if (id < 0) {
            deleteCallback.onResult(false, "网络异常");
        } else {
            deleteRequests.put(id, deleteCallback);
            deletedIds.put(id, ids);
        }
    }

    private final ResponseCallback<RspNoticesOuterClass.RspNotices> callback = new ResponseCallback<RspNoticesOuterClass.RspNotices>() {
        @Override
        public void onResponse(RspNoticesOuterClass.RspNotices notice) {
            RspBaseInfoOuterClass.RspBaseInfo info = notice.getBaseInfo();
            int id = info.getRequestId();
            if (pageRequests.containsKey(id)) {
                if (!info.getBlsLast()) {
                    page.add(notice);
                    return;
                }
                notices.addAll(page);
                NoticeCallback done = pageRequests.remove(id);
                // With PAGE_SIZE 20, twenty buffered notices mean there may be more, so the next
                // load asks for page pageIndex+1; seven mean the end, and pageIndex stays.
                if (page.size() == PAGE_SIZE) {
                    pageIndex++;
                    page.clear();
                    done.onHasMore();
                } else {
                    page.clear();
                    done.onNoMore();
                }
            } else if (deleteRequests.containsKey(id)) {
                boolean ok = info.getErrInfo().getErrorID() == 0;
                // Commas on both sides make the match exact: for ids "3,12,40" the text
                // ",3,12,40," contains ",12," but not ",112,".
                String ids = "," + deletedIds.remove(id) + ",";
                if (ok) {
                    // Walking from the end keeps the indexes still to be visited valid after a
                    // removal.
                    for (int i = notices.size() - 1; i >= 0; i--) {
                        if (ids.contains("," + notices.get(i).getId() + ",")) {
                            notices.remove(i);
                        }
                    }
                }
                deleteRequests.remove(id).onResult(ok, info.getErrInfo().getErrorMsg());
            } else if (id == 0) {
                notices.add(0, notice);
                hasNew = true;
                EventBus.getDefault().post(new ImportNoticeEvent(notice));
            }
        }

        @Override
        public boolean callOnMainThread() {
            return true;
        }
    };
}
