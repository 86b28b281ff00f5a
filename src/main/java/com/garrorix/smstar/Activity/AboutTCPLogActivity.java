/*
 * Lists the saved TCP log names for the trade, market and history-market channels, which arrive as
 * string-list extras on the launching intent, and opens a detail screen for a tapped name.
 * initData looks up the views and wires the back and long-press actions. initViews then fills the
 * lists from those views, so initData has to run first or initViews meets null layouts. A long
 * press on the detail area asks for confirmation. It then removes the three log folders under the
 * app's files directory, resets the matching cached lists to empty and closes the screen.
 */
package com.garrorix.smstar.Activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import app.util.FileUtil;
import app.util.SpCacheUtils;

import app.adapter.TcpLogTextAdapter;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Weight.CustomAlertDialog;

import com.zhy.autolayout.AutoLinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AboutTCPLogActivity extends BaseActivity {

    /**
     * Each channel has a container, a list view, an adapter and a backing list; a clicked row's
     * position is looked up in that channel's backing list.
     */
    private AutoLinearLayout tradeLayout, marketLayout, histroymarketLayout;
    private ListView tradeListView, marketListView, histroymarketListView;
    private TcpLogTextAdapter tradeAdapter, marketAdapter, histroymarketAdapter;
    private List<String> tradeLogs, marketLogs, histroymarketLogs;
    private Intent intent;
    private ImageView backButton;
    private CustomAlertDialog dialog;
    private AutoLinearLayout detailLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_about_showdailog;
    }

    @Override
    protected void initViews() {
        intent = getIntent();
        // A missing extra or an empty list hides that channel's section. No adapter is then
        // created for it and its backing list stays null.
        List<String> tempData = intent.getStringArrayListExtra("trade_tcp_log");
        if (tempData != null && !tempData.isEmpty()) {
            tradeLogs = tempData;
            tradeLayout.setVisibility(View.VISIBLE);
            tradeAdapter = new TcpLogTextAdapter(this, tradeLogs);
            tradeListView.setAdapter(tradeAdapter);
        } else {
            tradeLayout.setVisibility(View.GONE);
        }

        tempData = intent.getStringArrayListExtra("market_tcp_log");
        if (tempData != null && !tempData.isEmpty()) {
            marketLogs = tempData;
            marketLayout.setVisibility(View.VISIBLE);
            marketAdapter = new TcpLogTextAdapter(this, marketLogs);
            marketListView.setAdapter(marketAdapter);
        } else {
            marketLayout.setVisibility(View.GONE);
        }


        tempData = intent.getStringArrayListExtra("histroymarket_tcp_log");
        if (tempData != null && !tempData.isEmpty()) {
            histroymarketLogs = tempData;
            histroymarketLayout.setVisibility(View.VISIBLE);
            histroymarketAdapter = new TcpLogTextAdapter(this, histroymarketLogs);
            histroymarketListView.setAdapter(histroymarketAdapter);
        } else {
            histroymarketLayout.setVisibility(View.GONE);
        }

        // Each listener passes a type tag and the tapped name, which the detail screen uses to
        // pick the store and the log to load.
        tradeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AboutTCPLogActivity.this, AboutTcpLogDetailActivity.class);
                intent.putExtra("tcp_type", "trade");
                intent.putExtra("tcp_file_name", tradeLogs.get(position));
                AboutTCPLogActivity.this.startActivity(intent);
            }
        });

        marketListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AboutTCPLogActivity.this, AboutTcpLogDetailActivity.class);
                intent.putExtra("tcp_type", "market");
                intent.putExtra("tcp_file_name", marketLogs.get(position));
                AboutTCPLogActivity.this.startActivity(intent);
            }
        });

        histroymarketListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AboutTCPLogActivity.this, AboutTcpLogDetailActivity.class);
                // This tag is spelled "histrormarket", unlike the "histroymarket" extra and folder
                // names. AboutTcpLogDetailActivity checks for this exact spelling, so the two must
                // change together.
                intent.putExtra("tcp_type", "histrormarket");
                intent.putExtra("tcp_file_name", histroymarketLogs.get(position));
                AboutTCPLogActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {
        // All views used by initViews are looked up here, which is why this must run before it.
        detailLayout=findViewById(R.id.tcplog_detail_layout);
        tradeLayout = findViewById(R.id.trade_tcp_layout);
        tradeListView = findViewById(R.id.trade_tcp_lv);
        marketLayout = findViewById(R.id.market_tcp_layout);
        marketListView = findViewById(R.id.market_tcp_lv);
        histroymarketLayout = findViewById(R.id.histroymarket_tcp_layout);
        histroymarketListView = findViewById(R.id.histroymarket_tcp_lv);
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The dialog is built once here and reconfigured with its title, message and buttons on
        // every long press.
        dialog = new CustomAlertDialog(this).build();
        // 长按后确认删除本地保存的全部TCP日志
        detailLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                dialog.setMessageGravity(0);
                dialog.reset().setCancelable(false).setTitle("提示")
                        .setMessage("确定删除本地的所有TCP通信日志?")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The three folder names match the channel names, and the same
                                // names are the cached-list keys reset below.
                                FileUtil.deleteFile(getFilesDir().getAbsolutePath() + File.separator + "tcp_trade");
                                FileUtil.deleteFile(getFilesDir().getAbsolutePath() + File.separator + "tcp_market");
                                FileUtil.deleteFile(getFilesDir().getAbsolutePath() + File.separator + "tcp_histroymarket");
                                // The day lists AboutActivity offers are emptied with the folders.
                                SpCacheUtils.saveObject(AboutTCPLogActivity.this, "tcp_trade", new ArrayList<String>());
                                SpCacheUtils.saveObject(AboutTCPLogActivity.this, "tcp_market", new ArrayList<String>());
                                SpCacheUtils.saveObject(AboutTCPLogActivity.this, "tcp_histroymarket", new ArrayList<String>());
                                dialog.dismiss();
                                // The screen closes after deletion because the names it lists now
                                // refer to removed logs.
                                finish();
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }).show();
                // Returning true consumes the long press, so no ordinary click is delivered for
                // the same touch.
                return true;
            }
        });
    }
}
