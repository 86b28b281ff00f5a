/*
 * Lets the user pick notices from NoticeManager's list and delete them. initViews copies each
 * notice into a MessageDeleteBean with its delete flag cleared and binds them to a
 * MessageDeleteAdapter; the select-all box sets or clears every flag. The delete button joins the
 * ids of flagged beans with commas and hands them to NoticeManager.deleteNotices with a
 * MessageDeleteCallback, and removeBeans strips beans with given ids from the list. initViews
 * relies on the views that initData assigns.
 */
package com.garrorix.smstar.Activity;

import ML.Models.Trade.RspNoticesOuterClass;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;

import app.adapter.MessageDeleteAdapter;
import util.NoticeManager;
import app.util.ToastUtils;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Bean.MessageDeleteBean;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.ArrayList;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;

public class MessageDeleteActivity extends BaseActivity implements View.OnClickListener {
    private ListView messageList;
    private ImageView backImage;
    private AutoLinearLayout backLayout;
    private Button deleteButton;
    private CheckBox selectAllCheck;
    private MessageDeleteAdapter adapter;
    /**
     * Taken from NoticeManager in initViews; loadBeans builds beans from it.
     */
    private ArrayList<RspNoticesOuterClass.RspNotices> notices = new ArrayList<>();
    private ArrayList<MessageDeleteBean> beans = new ArrayList<>();
    /**
     * Refilled on every delete tap from the beans whose delete flag is set.
     */
    private ArrayList<MessageDeleteBean> selectedBeans = new ArrayList<>();
    /**
     * Comma-joined ids of selectedBeans, emptied and rebuilt on each delete tap.
     */
    private StringBuffer selectedIds = new StringBuffer();
    private boolean selectAll = false;
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };


    /**
     * The same ids string is handed to the callback along with this activity.
     */
    public void deleteNotices(String ids) {
        NoticeManager.getInstance().deleteNotices(ids, new MessageDeleteCallback(this, ids));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_message_delete_layout;
    }

    @Override
    protected void initViews() {
        notices = NoticeManager.getInstance().getNotices();
        loadBeans();
        selectAllCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // All flags are set or cleared together and the adapter is given the list again;
                // setChecked here matches the box's current state, so CompoundButton does not call
                // this listener again.
                if (isChecked) {
                    if (beans != null && !beans.isEmpty()) {
                        for (int i = 0; i < beans.size(); i++) {
                            beans.get(i).setDelete(true);
                        }
                        selectAllCheck.setChecked(true);

                    }
                } else {
                    if (beans != null && !beans.isEmpty()) {
                        for (int i = 0; i < beans.size(); i++) {
                            beans.get(i).setDelete(false);
                        }
                        selectAllCheck.setChecked(false);
                    }
                }
                if (adapter != null && beans != null && !beans.isEmpty()) {
                    adapter.setBeans(beans);
                }
            }
        });
    }

    @Override
    protected void initData() {
        selectAllCheck = (CheckBox) findViewById(R.id.ck_msg_edit);
        messageList = (ListView) findViewById(R.id.lv_msg_edit);
        deleteButton = (Button) findViewById(R.id.delete_msg_bt);
        deleteButton.setOnClickListener(this);
        backImage = (ImageView) findViewById(R.id.iv_back);
        backImage.setOnClickListener(this);
        backLayout = (AutoLinearLayout) findViewById(R.id.layout_back);
        backLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_msg_bt://删除按钮
                // Earlier selections are cleared first so a second tap does not send old ids
                // again.
                if (selectedBeans != null) {
                    selectedBeans.clear();
                }
                if (selectedIds != null) {
                    int len = selectedIds.length();
                    selectedIds.delete(0, len);
                } else {
                    selectedIds = new StringBuffer();
                }
                if (beans != null && !beans.isEmpty()) {
                    for (int i = 0; i < beans.size(); i++) {
                        if (beans.get(i).isDelete()) {
                            selectedBeans.add(beans.get(i));
                        }
                    }
                }

                // Ids are joined with a comma after every entry except the last: beans with ids 7,
                // 8 and 9 give "7,8,9".
                if (selectedBeans != null && !selectedBeans.isEmpty()) {
                    for (int j = 0; j < selectedBeans.size(); j++) {
                        if (j == selectedBeans.size() - 1) {
                            selectedIds.append(selectedBeans.get(j).getId());
                        } else {
                            selectedIds.append(selectedBeans.get(j).getId()).append(",");
                        }
                    }
                    deleteNotices(selectedIds.toString());
                }else{
                    // With nothing flagged no delete request is made and a toast asks for at least
                    // one message.
                    ToastUtils.showShortToast(this,"请至少选择一条消息执行删除");
                }
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.layout_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // beans belongs to this screen and is cleared when it is destroyed.
        if (beans != null) {
            beans.clear();
        }
        // notices is NoticeManager's own list, which the message list still shows; it is kept.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().isRegistered(this);
        }

    }

    /**
     * Removes every bean whose id equals any comma-separated entry in ids: with "7,9" and beans 7,
     * 8 and 9 only 8 remains. The iterator's remove lets the list shrink while it is walked; a
     * null or empty ids string, or an empty list, leaves it unchanged.
     */
    public void removeBeans(String ids) {
        if (ids != null && !ids.isEmpty()) {
            if (!beans.isEmpty()) {

                String[] arrays = ids.split(",");
                Iterator<MessageDeleteBean> iterator = beans.iterator();
                while (iterator.hasNext()) {
                    MessageDeleteBean b = iterator.next();
                    for (String id : arrays) {
                        if (b.getId().equals(id)) {
                            iterator.remove();
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds beans from notices, one per notice in the same order with the delete flag false;
     * the adapter is made on the first call and given the new list afterwards. If notices is null
     * the list is only cleared.
     */
    public void loadBeans() {
        if (beans != null) {
            beans.clear();
        }
        if (notices != null) {
            for (int i = 0; i < notices.size(); i++) {
                // After clear, index i always equals the current size, so add(i, …) appends.
                beans.add(i, new MessageDeleteBean(notices.get(i).getId(), false, notices.get(i).getTitle(),
                        notices.get(i).getContent(), notices.get(i).getIsRead(), notices.get(i).getCreateTime(),
                        notices.get(i).getInsCode(), notices.get(i).getUserCode(), notices.get(i).getNoticeLevel()));
            }
            if (adapter == null) {
                adapter = new MessageDeleteAdapter(this, beans);
                messageList.setAdapter(adapter);
            } else {
                adapter.setBeans(beans);
            }
        }

    }
}
