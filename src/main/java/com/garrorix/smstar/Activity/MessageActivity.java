/*
 * Shows the paged notice list kept by NoticeManager. initViews resets the manager, binds a
 * NoticeAdapter and requests the first page; each tap on the footer label requests another, and
 * the callbacks set that label and refresh the adapter on the UI thread. Tapping a row marks that
 * notice read and opens it in Msgcentent, a long press opens MessageDeleteActivity, and pushed
 * ImportNoticeEvents refresh the list. initViews needs messageList and loadMoreText, which only
 * initData assigns.
 */
package com.garrorix.smstar.Activity;

import ML.Models.Trade.RspNoticesOuterClass;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.NoticeAdapter;
import util.NoticeManager;

import com.dalhwkhw.moni.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backImage;
    private ListView messageList;
    private NoticeAdapter adapter;
    private TextView loadMoreText;//加载更多
    private SimpleDateFormat timeFormat;
    private LinearLayout titleLayout;

    @Override
    public int getLayoutId() {
        return R.layout.messagelayout;
    }


    @Override
    protected void initViews() {
        timeFormat = new SimpleDateFormat("HH:mm:ss");
        NoticeManager.getInstance().reset();
        adapter = new NoticeAdapter(this);
        messageList.setAdapter(adapter);
        loadMore();

    }

    private void loadMore() {
        // Label and adapter changes in these callbacks go through runOnUiThread, so they run on
        // the main thread whichever thread the callback comes on.
        NoticeManager.getInstance().loadNotices(new NoticeManager.NoticeCallback() {
            @Override
            public void onHasMore() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The label text doubles as state: onClick loads another page only while
                        // it reads "加载更多".
                        loadMoreText.setText("加载更多");
                        adapter.refresh();
                    }
                });
            }

            @Override
            public void onFailure() {

            }

            @Override
            public void onNoMore() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Once this text is set, taps on the label no longer load.
                        loadMoreText.setText("没有更多消息了");
                        adapter.refresh();

                    }
                });
            }
        });
    }

    @Override
    protected void initData() {
        messageList = (ListView) findViewById(R.id.message_vp);
        loadMoreText = (TextView) findViewById(R.id.im_message);
        loadMoreText.setOnClickListener(this);

        titleLayout=(LinearLayout)findViewById(R.id.biaoti);
        backImage = (ImageView) findViewById(R.id.back);
        backImage.setOnClickListener(this);
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes straight into getNotices(), so the adapter rows have to follow
                // that list's order.
                ArrayList<RspNoticesOuterClass.RspNotices> list = NoticeManager.getInstance().getNotices();
                if (!list.get(position).getIsRead()) {
                    // Notices are immutable messages, so an unread one is rebuilt with the read
                    // flag set and put back at the same index before it is opened.
                    RspNoticesOuterClass.RspNotices.Builder n = list.get(position).toBuilder();
                    n.setIsRead(true);
                    list.set(position, n.build());
                }
                Intent intent = new Intent(MessageActivity.this, Msgcentent.class);
                // The whole notice, not just an id, is passed under the "id" key.
                intent.putExtra("id", list.get(position));
                startActivity(intent);

            }
        });
        messageList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The delete screen opens only when there are notices; returning true consumes the
                // long press so the item click does not also fire.
                if(!NoticeManager.getInstance().getNotices().isEmpty()){
                    Intent intent=new Intent(MessageActivity.this,MessageDeleteActivity.class);
                    MessageActivity.this.startActivity(intent);
                }
                return true;
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_message:
                if ("加载更多".equals(loadMoreText.getText().toString().trim())) {
                    loadMore();
                }
                break;
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registration is checked first because EventBus throws when the same subscriber is
        // registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The adapter is refreshed on each resume so changes made while another screen was in
        // front show up.
        if (adapter != null) {
            adapter.refresh();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * ASYNC mode delivers on a background thread, hence the hop to the UI thread before
     * refreshing.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void receivePushImportNoticeEvent(NoticeManager.ImportNoticeEvent event) {
        if (event != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.refresh();

                }
            });
        }

    }


}
