/*
 * Shows the entries of one saved TCP log and lets the user copy them all as text. The log is
 * chosen by the type tag and file name extras that AboutTCPLogActivity sends. initData must run
 * before initViews, because the title view and list view used there are looked up in initData. The
 * copy action reads the same logs list that the adapter was given.
 */
package com.garrorix.smstar.Activity;

import tcplog.TcpLogStore;
import tcplog.TcpLogEntry;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.util.ToastUtils;

import app.adapter.TcpLogDetailAdapter;

import com.dalhwkhw.moni.R;

import java.util.ArrayList;
import java.util.List;

public class AboutTcpLogDetailActivity extends BaseActivity {
    /**
     * Starts empty, so an unknown type tag or a null store result leaves the adapter with an empty
     * list rather than a null one.
     */
    private List<TcpLogEntry> logs = new ArrayList<>();
    private ListView logListView;
    private TcpLogDetailAdapter logAdapter;
    private Intent intent;
    private ImageView backButton;
    private TextView copyTextView,titleView;


    @Override
    public int getLayoutId() {
        return R.layout.activity_abouttcplog_detail;
    }

    @Override
    protected void initViews() {
        intent = getIntent();
        String type = intent.getStringExtra("tcp_type");
        String tag = intent.getStringExtra("tcp_file_name");
        // The title is the file name followed by a fixed suffix.
        titleView.setText(tag+"的缓存日志");
        if (type.equals("trade")) {
            if (TcpLogStore.getTradeLogs(this, tag) != null) {
                logs.clear();
                logs.addAll(TcpLogStore.getTradeLogs(this, tag));
            }
        } else if (type.equals("market")) {
            if (TcpLogStore.getMarketLogs(this, tag) != null) {
                logs.clear();
                logs.addAll(TcpLogStore.getMarketLogs(this,tag));
            }
        } else if (type.equals("histrormarket")) {
            if (TcpLogStore.getHistoryMarketLogs(this, tag) != null) {
                logs.clear();
                logs.addAll(TcpLogStore.getHistoryMarketLogs(this,tag));
            }
        }
        logAdapter = new TcpLogDetailAdapter(this, logs);
        logListView.setAdapter(logAdapter);
    }

    @Override
    protected void initData() {
        logListView = (ListView) findViewById(R.id.about_tcplog_detail_lv);
        copyTextView = findViewById(R.id.about_tcplog_detail_tv);
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        copyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each entry becomes "time:event,status,message", and entries are separated by
                // \r\n with none after the last one. For example, two entries give
                // "t1:e1,s1,m1\r\nt2:e2,s2,m2". An empty list copies nothing and shows no toast.
                if (logs != null && !logs.isEmpty()) {
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < logs.size(); i++) {
                        sb.append(logs.get(i).getTime() +":"+logs.get(i).getEvent() + "," + logs.get(i).getStatus() + "," + logs.get(i).getMessage());
                        if (i < logs.size() - 1) {
                            sb.append("\r\n");
                        }
                    }
                    if (copyToClipboard(sb.toString())) {
                        ToastUtils.show(AboutTcpLogDetailActivity.this, "复制设备标识到剪切板");
                    }
                }
            }
        });
        titleView=findViewById(R.id.detail_title);
    }

    /**
     * Any exception while getting the clipboard service or setting the clip returns false, which
     * suppresses the success toast.
     */
    private boolean copyToClipboard(String text) {
        try {
            // 获取ClipboardManager实例
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // 创建ClipData
            ClipData clip = ClipData.newPlainText("Label", text);
            // 将ClipData设置到剪贴板
            clipboard.setPrimaryClip(clip);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
