/*
 * Shows one notice passed in the intent extra "id" and, in the background, sends a notice-state
 * update for it over the trade channel. initData finds the views and initViews fills them, so
 * initData must have run first. The send waits until the trade session is connected and a trade
 * channel exists, checking again every 50 ms through handler9. onDestroy sets destroyed and clears
 * pending callbacks so the retries stop with the screen.
 */
package com.garrorix.smstar.Activity;

import ML.Models.Trade.ReqUpdateNoticesOuterClass;
import ML.Models.Trade.RspNoticesOuterClass;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.BackgroundExecutor;

import com.dalhwkhw.moni.R;

import app.ui.dialog.SharedPrefs;
import app.ui.dialog.SessionManager;

public class Msgcentent extends BaseActivity implements View.OnClickListener{

    private TextView title,time,centent;
    /**
     * Created on the thread that builds the activity, so every retry posted here runs on that
     * thread, while the first check runs on the executor.
     */
    Handler handler9 = new Handler();
    /**
     * Volatile because onDestroy writes it on the main thread while the first check reads it on
     * the executor thread.
     */
    private volatile boolean destroyed;
    private ImageView back;

    @Override
    public int getLayoutId() {
        return R.layout.message_content;
    }

    @Override
    protected void initViews() {
        UseDeviceSizeApplication mApp = (UseDeviceSizeApplication)getApplication();
        final Intent intent = getIntent();
        final RspNoticesOuterClass.RspNotices notice = (RspNoticesOuterClass.RspNotices) intent.getSerializableExtra("id");
        int flag = intent.getIntExtra("flag",-1);

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                loadNoticeWhenReady (notice);
            }
        });

        title.setText(notice.getTitle());
        time.setText(notice.getCreateTime());
        centent.setText(notice.getContent());
    }

    @Override
    protected void initData() {

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        title = (TextView) findViewById(R.id.msg_title);
        time = (TextView) findViewById(R.id.msg_time);
        centent = (TextView) findViewById(R.id.msg_centent);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        // Removes retries already queued; the destroyed check stops one that is already running.
        handler9.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Builds the request from the stored "UserName" (empty when none), the notice id and oper 1,
     * then sends it to the "Notice/ModifyUserNoticeState" route.
     */
    private void markNoticeRead(String id){
        ReqUpdateNoticesOuterClass.ReqUpdateNotices.Builder reqUpdateNotices = ReqUpdateNoticesOuterClass.ReqUpdateNotices.newBuilder();
        reqUpdateNotices.setUserCode((String) SharedPrefs.get("UserName", ""));
        reqUpdateNotices.setIds(id);
        reqUpdateNotices.setOper(1);
        ReqUpdateNoticesOuterClass.ReqUpdateNotices reqmark =reqUpdateNotices.build();

        getTradeChannel().send("Notice/ModifyUserNoticeState", reqmark);
    }

    //连接未就绪时每50毫秒重试
    public void loadNoticeWhenReady(final RspNoticesOuterClass.RspNotices notice) {
        if (destroyed) {
            return;
        }
        // A connected session and a non-null channel are both needed; if either is missing another
        // check is posted, so the loop goes on until both hold or the activity is destroyed.
        if(SessionManager.getInstance().getTradeSession().isConnected()) {
            if(getTradeChannel()!=null) {
                markNoticeRead(notice.getId());
            }else{
                handler9.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadNoticeWhenReady (notice);
                    }
                }, 50);
            }
        } else {
            handler9.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadNoticeWhenReady (notice);
                }
            }, 50);
        }
    }

}
