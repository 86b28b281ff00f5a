/*
 * Shows trade log entries grouped by date: it reads the list of logged dates, lets the user pick
 * one from a bottom dialog, and lists that day's entries taken from the market cache. initData
 * binds the header views and builds the dialog, and initViews then fills the date list and loads
 * the first date. initData must therefore run first, because initViews uses the dialog's list view
 * and the time label. The dates array is shared state whose positions index both the dialog list
 * and the cache lookup.
 */
package com.garrorix.smstar.Activity;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.adapter.TradeLogDateAdapter;
import app.adapter.TraderLogAdapter;
import app.ui.dialog.MarketCache;
import app.util.EventLogger;

import com.dalhwkhw.moni.R;
import com.github.mikephil.charting.utils.Config;
import com.garrorix.smstar.Bean.TraderLogBean;

import java.util.ArrayList;
import java.util.List;

public class TradeLogActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;

    private LinearLayout showTimeLayout;
    private TextView timeText;

    private ListView tradeListView;
    private TraderLogAdapter tradeAdapter;
    /**
     * The list handed to the adapter; loadTradeLogs replaces it with each chosen date's list from
     * the cache.
     */
    private List<TraderLogBean> tradeLogs = new ArrayList<>();
    //日期列表
    private Long[] dates;
    //弹窗中的日期codelist
    private ListView dateListView;
    //弹窗adapter
    private TradeLogDateAdapter dateAdapter;
    //弹窗中的日期 codelist弹窗
    private AlertDialog dateDialog;
    //弹窗中的日期codelist弹窗页面
    private View dateDialogView;
    //弹窗中的日期codelist弹窗下部关闭
    private ImageView dateBottomImage;

    @Override
    public int getLayoutId() {
        return R.layout.readelayout;
    }

    @Override
    protected void initViews() {
        try {
            // A failure is only logged and leaves dates null, so the dialog list stays empty and
            // the dialog never opens.
            dates = EventLogger.getInstance(this).getTradeLogDates();
        } catch (Exception e) {
            Log.e("TradeLogActivity", "Failed to read trade log dates", e);
        }

        // Position 0 becomes the default selection; with no dates nothing is loaded and the entry
        // list stays empty.
        if (dates != null && dates.length > 0) {
            dateAdapter = new TradeLogDateAdapter(this, dates);
            dateListView.setAdapter(dateAdapter);
            // Dates are yyyyMMdd numbers: inserting "-" at index 4 gives yyyy-MMdd, and because
            // the string is now one longer, index 7 falls after the month, giving yyyy-MM-dd.
            timeText.setText(new StringBuilder(String.valueOf(dates[0])).insert(4, "-").insert(7, "-"));
            loadTradeLogs(0);
        }

        // Positions here match indexes in dates because the dialog adapter was built from the same
        // array.
        dateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                timeText.setText(new StringBuilder(String.valueOf(dates[position])).insert(4, "-").insert(7, "-"));
                //加载数据
                loadTradeLogs(position);
                if (dateDialog.isShowing()) {
                    dateDialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void initData() {
        backButton = (ImageView) findViewById(R.id.back);
        showTimeLayout = (LinearLayout) findViewById(R.id.show_time);
        timeText = (TextView) findViewById(R.id.time_time);
        tradeListView = (ListView) findViewById(R.id.myrecyclerview);

        showTimeLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);

        initDateDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // Toggles the date dialog, which only opens when at least one date exists.
            case R.id.show_time:
                if (dates != null && dates.length > 0) {
                    if (dateDialog.isShowing()) {
                        dateDialog.dismiss();
                    } else {
                        dateDialog.show();
                        // Anchors the dialog to the bottom edge and stretches it to the full
                        // display width.
                        dateDialog.getWindow().setGravity(Gravity.BOTTOM);
                        WindowManager.LayoutParams lp = dateDialog.getWindow().getAttributes();
                        lp.width = getWindowManager().getDefaultDisplay().getWidth();
                        dateDialog.getWindow().setAttributes(lp);
                    }
                }
                // The header background is swapped on every tap, whether or not the dialog opened.
                showTimeLayout.setBackground(getResources().getDrawable(R.drawable.order_shapedown));
                break;
            // This is the close image inside the dialog; it shares this listener, which
            // initDateDialog registers.
            case R.id.trade_log_bottom_iv:
                if (dateDialog != null && dateDialog.isShowing()) {
                    dateDialog.dismiss();
                }
                break;
        }
    }

    /**
     * Builds the date dialog from its own layout and takes dateListView from it, which initViews
     * needs. Any earlier dialog view is detached from its parent first, since a view can have only
     * one parent when it is set into the new dialog.
     */
    public void initDateDialog() {
        dateDialog = new AlertDialog.Builder(this).create();
        if (dateDialogView != null) {
            ViewGroup parent = (ViewGroup) dateDialogView.getParent();
            if (parent != null) {
                parent.removeView(dateDialogView);
            }
        }
        dateDialogView = getLayoutInflater().inflate(R.layout.activity_tradelog_date, null);
        dateBottomImage = dateDialogView.findViewById(R.id.trade_log_bottom_iv);
        dateBottomImage.setOnClickListener(this);

        dateListView = dateDialogView.findViewById(R.id.trade_log_bottom_lv);

        dateDialog.setView(dateDialogView);
    }

    /**
     * Loads the entries for dates[position] from MarketCache. The first non-null result creates
     * the adapter and the row click handler; later results are pushed into that same adapter
     * through setTraderLogs. A null result leaves the adapter as it was.
     */
    public void loadTradeLogs(int position) {
        if (tradeLogs != null) {
            tradeLogs.clear();
        }
        // The caller must pass a valid index into dates; there is no bounds check here.
        tradeLogs = MarketCache.getInstance().getTraderLogs(String.valueOf(dates[position]));
        if (tradeLogs != null) {
            if (tradeAdapter == null) {
                tradeAdapter = new TraderLogAdapter(this, tradeLogs);
                tradeListView.setAdapter(tradeAdapter);

                tradeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        if (view != null) {
                            // Relies on the adapter storing a TraderLogViewHolder as each row's
                            // tag.
                            TraderLogAdapter.TraderLogViewHolder viewHolder = (TraderLogAdapter.TraderLogViewHolder) view.getTag();
                            // Only messages containing ":" get an expandable detail row; all
                            // others keep it hidden.
                            if (viewHolder.messageView.getText().toString().contains(":")) {
                                if (viewHolder.messageBottomView.getVisibility() == View.GONE) {
                                    viewHolder.messageBottomView.setVisibility(View.VISIBLE);
                                    // The arrow icon follows the Config.isDefaultLight flag, black
                                    // when it is set and white otherwise; "up" marks an expanded
                                    // row and "down" a collapsed one.
                                    if (Config.isDefaultLight) {
                                        viewHolder.signView.setBackground(getResources().getDrawable(R.drawable.black_tradelog_up));
                                    } else {
                                        viewHolder.signView.setBackground(getResources().getDrawable(R.drawable.white_tradelog_up));
                                    }
                                } else {
                                    viewHolder.messageBottomView.setVisibility(View.GONE);
                                    if (Config.isDefaultLight) {
                                        viewHolder.signView.setBackground(getResources().getDrawable(R.drawable.black_tradelog_down));
                                    } else {
                                        viewHolder.signView.setBackground(getResources().getDrawable(R.drawable.white_tradelog_down));
                                    }
                                }
                            } else {
                                viewHolder.messageBottomView.setVisibility(View.GONE);
                            }

                        }
                    }
                });
            } else {
                //刷新数据
                tradeAdapter.setTraderLogs(tradeLogs);
            }
        }
    }
}
