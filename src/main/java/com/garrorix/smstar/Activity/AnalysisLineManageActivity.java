/*
 * Lists the saved line-analysis files from the app's LineAnalysis directory and lets the user
 * check entries and delete them from both the list and disk. Check toggles arrive through
 * onCheckChanged, which counts selections and shows or hides the manage bar. Cancel, delete and
 * both back paths reset that count and hide the bar. Leaving the screen posts an Analysis_Change
 * NotificationEvent on the default EventBus before finishing.
 */
package com.garrorix.smstar.Activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.util.FileUtil;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Adapter.AnalysisLineAdapter;
import com.garrorix.smstar.Bean.AnalysisFile;
import com.garrorix.smstar.Bean.NotificationEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import recycler.LineDividerDecoration;
import widget.RecyclerSetup;

import org.greenrobot.eventbus.EventBus;

import app.ui.dialog.MarketCache;

/**
 * 分析线文件管理页面
 */
public class AnalysisLineManageActivity extends BaseActivity implements View.OnClickListener, AnalysisLineAdapter.OnCheckListener {
    @BindView(R.id.rv_analysis)
    RecyclerView rv_analysis;
    @BindView(R.id.iv_back)
    ImageView iv_back;
    @BindView(R.id.ll_manage)
    LinearLayout ll_manage;
    @BindView(R.id.tv_cancel)
    TextView tv_cancel;
    @BindView(R.id.tv_delete)
    TextView tv_delete;

    /**
     * Filled once in initViews and handed to the adapter; the delete and reset loops walk this
     * same list.
     */
    private List<AnalysisFile> analysisFiles = new ArrayList<>();
    private AnalysisLineAdapter analysisAdapter;
    /**
     * Number of currently checked items, kept in step by onCheckChanged; the manage bar is visible
     * while it is above zero, and it returns to 0 whenever all checks are cleared.
     */
    private int selectedCount = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_analysis_line_manage;
    }

    @Override
    protected void initViews() {
        MarketCache marketCache = new MarketCache();
        // The same directory path is rebuilt in the delete branch, and the two must agree for
        // deletes to reach the listed files.
        String savePath = getFilesDir().getAbsolutePath() + "/LineAnalysis";
        File saveDirFile = new File(savePath);
        if (saveDirFile.exists() && saveDirFile.isDirectory()) {
            File[] files = saveDirFile.listFiles();
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    AnalysisFile analysisFile = new AnalysisFile();
                    String fileName = files[i].getName();
                    // The entity file sits in the same directory but is not a line file, so it is
                    // skipped.
                    if (fileName.equals("LineAnalysisEntity")) continue;
                    // Names are split on underscores from the right: for "a_b_5" the period is "5"
                    // and the contract name is "b". Names with no underscore are not listed at
                    // all.
                    if (fileName.contains("_")) {
                        analysisFile.setFileName(fileName);
                        analysisFile.setPeriod(fileName.substring(fileName.lastIndexOf("_")+1));
                        String tempName = fileName.substring(0, fileName.lastIndexOf("_"));
                        analysisFile.setContractName(tempName.substring(tempName.lastIndexOf("_")+1));

                        // The stored line list is attached only when reading returns non-null;
                        // otherwise the file is still listed, without lines.
                        List lineList = marketCache.readList(savePath, fileName);
                        if (lineList != null) {
                            analysisFile.setLineList(lineList);
                        }
                        analysisFiles.add(analysisFile);
                    }
                }
            }
            // This uses the adapter built in initData, so initData must have run first; it is
            // reached even when the directory holds no files.
            analysisAdapter.setFiles(analysisFiles);
        }
    }

    @Override
    protected void initData() {
        // Binding must come before any use of the view fields below, which stay null until the
        // generated binding fills them.
        ButterKnife.bind(this);
        RecyclerSetup.setup(this, rv_analysis);
        rv_analysis.setHasFixedSize(true);
        analysisAdapter = new AnalysisLineAdapter(this, this);
        rv_analysis.setAdapter(analysisAdapter);
        rv_analysis.addItemDecoration(new LineDividerDecoration(this, 0, 2, ContextCompat.getColor(this, R.color.item_driver_color_dark)));
        rv_analysis.addItemDecoration(new LineDividerDecoration(this, 1, 2, ContextCompat.getColor(this, R.color.item_driver_color_dark)));
        iv_back.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
    }

    @Override
    public void onCheckChanged(int state) {
        // state 1: an item was checked; otherwise an item was unchecked
        if (state == 1) {
            selectedCount++;
            // The bar appears with the first checked item; later checks only raise the count.
            if (ll_manage.getVisibility() == View.GONE) {
                ll_manage.setVisibility(View.VISIBLE);
            }
        } else {
            selectedCount--;
            // The bar hides only when the last checked item is unchecked: after two checks and one
            // uncheck the count is 1 and the bar stays shown.
            if (selectedCount == 0) {
                if (ll_manage.getVisibility() == View.VISIBLE) {
                    ll_manage.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 redraws the current list; other codes are ignored here.
        if (requestCode == 0) {
            analysisAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The back key clears the checks and posts the change event, the same steps as the back
        // icon in onClick.
        exitManageMode();
        NotificationEvent notificationEvent = new NotificationEvent();
        notificationEvent.setTypeName("Analysis_Change");
        EventBus.getDefault().post(notificationEvent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.iv_back:
                exitManageMode();
                NotificationEvent notificationEvent = new NotificationEvent();
                notificationEvent.setTypeName("Analysis_Change");
                EventBus.getDefault().post(notificationEvent);
                finish();
                break;
            case R.id.tv_cancel:
                exitManageMode();
                break;
            case R.id.tv_delete:
                // An iterator is used so checked items can be removed during the loop without a
                // ConcurrentModificationException. Each removed item's file is deleted from the
                // LineAnalysis directory by its stored name.
                Iterator<AnalysisFile> it = analysisFiles.iterator();
                while (it.hasNext()) {
                    AnalysisFile item = it.next();
                    if (item.isCheck()) {
                        it.remove();
                        String savePath = getFilesDir().getAbsolutePath() + "/LineAnalysis";
                        FileUtil.deleteFile(savePath + "/" +item.getFileName());
                    }
                }
                analysisAdapter.notifyDataSetChanged();
                // All checked items are gone, so the count returns to zero and the bar is hidden.
                selectedCount = 0;
                if (ll_manage.getVisibility() == View.VISIBLE) {
                    ll_manage.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Unchecks every item, zeroes the count, redraws the list and hides the manage bar; cancel,
     * the back icon and the back key all use it.
     */
    private void exitManageMode() {
        selectedCount = 0;
        for (AnalysisFile item : analysisFiles) {
            item.setCheck(false);
        }
        analysisAdapter.notifyDataSetChanged();
        if (ll_manage.getVisibility() == View.VISIBLE) {
            ll_manage.setVisibility(View.GONE);
        }
    }
}
