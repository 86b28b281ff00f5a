/*
 * Shows a stack of four MPAndroidChart-based charts for K-line data: candles with an optional
 * trend indicator, two sub charts that each show one swing indicator or volume, and a transparent
 * chart on top that takes every gesture and relays it to the other three. setKLineData merges bars
 * into the DataParse cache and posts a full rebuild to the UI handler. onMarketUpdate folds live
 * ticks into the last bar or appends bars, then posts a lighter refresh 300 ms later. A selection
 * on any chart is mirrored to all four and drawn as a crosshair with markers in onDrawForeground.
 * The context must be a MarketActivity.
 */
package com.garrorix.smstar.zxchart;

import ML.Domain.History.DomainModel.EnumTimeUnitOuterClass;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.chart.color.AppSettings;
import app.chart.color.MaColorPalette;
import app.chart.color.PreferenceKeys;
import app.ui.dialog.SharedPrefs;
import app.util.DateUtils;
import app.util.DecimalValueFormatter;
import app.util.DensityUtil;
import app.util.DensityUtil2;
import app.util.IndexDataManager;
import app.util.KLineMerger;
import app.util.MathUtil;
import app.util.NumberFormats;
import app.util.PriceValueFormatter;
import app.util.StringUtils;
import app.util.TagLog;

import chart.marker.CandleMarkerView;
import chart.marker.SimpleMarkerView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BubbleData;
import com.github.mikephil.charting.data.BubbleDataSet;
import com.github.mikephil.charting.data.BubbleEntry;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.ConditionOrderData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.data.PositionData;
import com.github.mikephil.charting.entity.AnalysisLine;
import com.garrorix.smstar.Bean.PriceWarningBean;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBubbleDataSet;
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.BarLineChartTouchListener;
import com.github.mikephil.charting.listener.OnChartClickListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.CommonUtil;
import com.github.mikephil.charting.utils.Config;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.github.mikephil.charting.zxchart.CandleCombinedChart;
import com.github.mikephil.charting.zxchart.SubIndexCombinedChart;
import com.garrorix.smstar.Activity.IndexSettingActivity;
import com.garrorix.smstar.Activity.KLinePeriodManageActivity;
import com.garrorix.smstar.Activity.MarketActivity;
import com.garrorix.smstar.Bean.IndexBean;
import com.garrorix.smstar.Bean.IndexParamBean;
import com.garrorix.smstar.Bean.KLineBean;
import com.garrorix.smstar.Bean.chart.DataParse;
import com.garrorix.smstar.Bean.chart.SAREntity;
import com.garrorix.smstar.Weight.CircleMenuPopupWindow;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kline.KLinePeriod;

import marketfront.api.Models.SendMarketResposeOuterClass;

import com.dalhwkhw.moni.R;

/**
 * K线组合图表视图
 * <p>
 * 功能：
 * 1. 支持蜡烛图、成交量、指标线的显示
 * 2. 支持同步手势操作
 * 3. 支持高亮和标记显示
 * 4. 支持分析线显示
 */
public class KLineCombinedChart extends LinearLayout implements ChartSyncGestureListener.ChartScrollListener {

    // 上下文和UI组件
    private Context context;
    private LoadingDialog loadingDialog;
    /**
     * The candle chart sits at the top of the inflated layout, and the volume and index charts sit
     * below it in that order. The highlight code and the crosshair code both depend on this order,
     * because they convert a touch Y from one chart into another by adding or subtracting these
     * charts' heights.
     */
    private CandleCombinedChart candleChart;
    private SubIndexCombinedChart volumeChart;
    private SubIndexCombinedChart indexChart;
    /**
     * This is the transparent chart laid over the others. It owns the synchronising gesture
     * listener and the click listener, and setTransCCIData gives it undrawn candle data plus
     * transparent bar and line sets, so it can be touched and highlighted across the full x range
     * without painting anything visible.
     */
    private SubIndexCombinedChart tagChart;

    // 坐标轴
    private XAxis candleXAxis, volumeXAxis, indexXAxis;
    private YAxis candleYAxis, volumeYAxis, indexYAxis;
    private YAxis candleYAxisRight, volumeYAxisRight, indexYAxisRight;

    // 数据相关
    private ArrayList<KLineBean> kLines;
    /**
     * Created lazily by loadKLines. It holds the merged bar list that kLines points to and every
     * indicator series that the set*Data and describe* methods read by bar index.
     */
    private DataParse dataParser;
    /**
     * Stored by loadKLines. The time marker reads its time unit to decide how much of the bar's
     * start and end strings to show.
     */
    private KLinePeriod periodType;
    /**
     * Asked for older bars by onScrolled when the user drags past the left edge. If it is null,
     * that request is never made.
     */
    private KLineLoadListener loadListener;

    // 缓存K线数据列表
    private LinkedList<KLineBean> cachedKLines = new LinkedList<>();
    // 存储接收到的行情数据
    private ArrayList<SendMarketResposeOuterClass.SendMarketRespose> pendingMarketResponses = new ArrayList<>();

    // UI辅助组件
    private CandleMarkerView candleMarker, subMarker;
    /**
     * This marker is drawn along the bottom of the view under the vertical crosshair line. It
     * shows the highlighted bar's time span, and the amount of detail depends on periodType.
     */
    private SimpleMarkerView timeMarker;
    /**
     * The countdown text view. It is updated only through uiHandler message 2, and stopCountDown
     * hides it again.
     */
    private TextView countDownView;
    /**
     * Draws both crosshair lines in onDrawForeground. initView sets it to black on the light theme
     * and white otherwise, with a 0.8 dp stroke.
     */
    private Paint crosshairPaint;

    // 圆形菜单
    private CircleMenuPopupWindow periodMenu;
    private CircleMenuPopupWindow mainIndexMenu;
    private CircleMenuPopupWindow subIndexMenu;
    private CircleMenuPopupWindow subVolMenu;

    // 配置参数
    private String allowTradeTime;
    /**
     * The number of decimals used for prices in the axis formatters and in the markers.
     * setMarketdot sets it, and it defaults to 0 until that call is made.
     */
    private int markerDecimals;
    /**
     * The device screen width, read once in initView. The marker placement in drawHighlightOverlay
     * compares the crosshair x against it, not against this view's own width.
     */
    private int screenWidth;
    /**
     * When a load is not prepending, this is the total bar count. After a prepend it is the number
     * of bars just added, and refreshAllCharts moves the view to visibleCount - 1 so the seam
     * between old and new bars stays on screen.
     */
    private int visibleCount;
    private int highlightXIndex;
    /**
     * The ratio of the new bar count to the old one after a prepend. For example, 400 bars after
     * 200 gives 2.0, and applyViewportScale multiplies the current x scale by it so each bar keeps
     * its on-screen width.
     */
    private float zoomScale = 1.0f;
    /**
     * The width in dp of the left and right bands where the crosshair forces the price marker to
     * the opposite side of the chart, so that the marker does not cover the bar under the finger.
     */
    private final int edgeMargin = 90;  // 边距
    private float rightOffset = 15f;  // 右侧偏移
    /**
     * These margins pad the x axis ranges. With xMax 99, the candle chart spans 0.95 to 99.95 and
     * each sub chart spans 0.45 to 99.45.
     */
    private final float candleXMargin = 0.95f, subXMargin = 0.45f;

    // 状态标志
    boolean needsInitialLoad = true;  // 需要初始加载
    /**
     * When true, the next applyViewportScale call resets all four touch matrices to a fresh zoom
     * level and then clears this flag. setPrepending sets it again for a new load.
     */
    private boolean needsViewportReset = true;  // 需要重置视口
    /**
     * Toggled by the gesture listener through onAutoScrollChanged. While it is true, refreshCharts
     * scrolls all four charts to the newest bar after each live update.
     */
    private boolean autoScrollEnabled = true;  // 自动跟随最新数据
    /**
     * Set by onScrolled when older bars are requested. While it is set, mergeKLines inserts the
     * incoming bars at the front, loadKLines records how many were added, and applyViewportScale
     * keeps the current zoom level.
     */
    private boolean prepending = false;  // 前置数据
    /**
     * When true, onDrawForeground draws the crosshair and markers. It also stops onScrolled from
     * asking for older bars while a point is highlighted.
     */
    private boolean showTagHighlight = false;  // 显示标签高亮
    /**
     * Read from the COUNT_DOWN_ENABLED preference. onMarketUpdate starts the countdown only when
     * this flag is true and countDownRunning is false, so the timer is started at most once until
     * stopCountDown runs.
     */
    private boolean countDownEnabled = false;  // 倒计时启用
    private boolean countDownRunning = false;  // 倒计时运行中

    // 时间相关
    private long lastRefreshTime;  // 最后刷新时间
    /**
     * The bar length in milliseconds, computed by updateCountDown. IntervalTask reloads
     * countDownMillis with this value each time a bar's countdown runs out.
     */
    private long intervalMillis = 0;  // 周期毫秒
    /**
     * The time left in the current bar. IntervalTask counts it down by 1000 on every tick.
     */
    private long countDownMillis = 0;  // 倒计时毫秒

    // 描述文本配置
    private int[] descriptionColors;  // 颜色列表
    /**
     * These hold the colours and texts last passed to a chart's description. describeVolume passes
     * them again unchanged when its index is out of range, so that chart keeps showing the
     * previous text.
     */
    private String[] descriptionTexts;  // 描述文本列表
    /**
     * The bar count after the previous load. It is the base for zoomScale and visibleCount on the
     * next prepend, and setPrepending resets it to 0.
     */
    private int previousDataSize;  // 上一次数据大小

    // 功能开关
    private boolean primarySerial;  // 主数据序列

    // 构造函数
    public KLineCombinedChart(Context context, @Nullable AttributeSet attrs) {
        // The layout inflation and the chart setup run in initView, so the view is usable as soon
        // as it is built from XML.
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * Passed to each candle data set by createCandleSet. setWarningTempVisible changes it.
     */
    private boolean showWarningTemp = true;

    /**
     * The position of the chosen indicator in mainIndexes. A value of -1, or any value past the
     * end of the list, shows plain candles with no indicator lines.
     */
    protected int mainIndexType = 0;
    protected int subVolType = 0;
    /**
     * The sub index chart starts on the second selected swing indicator. updateSubIndexSelection
     * also returns to position 1 when the stored choice is out of range and more than one
     * indicator is selected.
     */
    protected int subIndexType = 1;
    /**
     * The task that is currently scheduled on refreshTimer. startCountDown cancels it before it
     * schedules a new one, so only one countdown ticks at a time.
     */
    private IntervalTask intervalTask;  // 间隔任务
    private Timer refreshTimer;  // 刷新定时器
    /**
     * Created with the no-argument constructor, so this handler runs on the looper of the thread
     * that builds the view. The Timer and market-data callers go through it to touch the charts
     * and the countdown view. releaseHandler sets it to null, after which IntervalTask stops
     * posting.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: // 刷新当前屏幕数据
                    // Message 0 is posted 300 ms after a live tick update. It rebuilds the chart
                    // data and follows the newest bar only while autoScrollEnabled is true.
                    refreshCharts(false);
                    break;
                case 1: // 刷新所有数据
                    // A full rebuild needs at least one bar. Without this check, refreshAllCharts
                    // would read the last bar at index -1.
                    if (kLines == null || kLines.isEmpty()) {
                        return;
                    }
                    refreshAllCharts();
                    break;
                case 2: // 倒计时
                    // Message 2 carries the formatted remaining time from IntervalTask. The
                    // countdown view is shown on the first tick it receives.
                    String strText = (String) msg.obj;
                    countDownView.setText(strText);
                    if (countDownView.getVisibility() == View.GONE) {
                        countDownView.setVisibility(View.VISIBLE);
                    }
                    break;
            }

        }
    };

    // 倒计时任务
    protected class IntervalTask extends TimerTask {

        @Override
        public void run() {
            // The timer runs this every 1000 ms. Integer division makes the check true for any
            // value from -999 to 999 ms, and the countdown then wraps to a full bar length. For
            // example, with a 60 000 ms bar, a value of 800 becomes 60 000 rather than going
            // negative.
            countDownMillis = countDownMillis - 1000L;
            if (countDownMillis / 1000 == 0) {
                countDownMillis = intervalMillis;
            }

            String strTime = DateUtils.formatDuration(countDownMillis);

            // This runs on the Timer thread, so the text is handed to uiHandler. Only the main
            // thread may touch countDownView.
            if (uiHandler != null) {
                // 通过handler将得到的数据发送到主线程处理
                Message message = uiHandler.obtainMessage();
                message.what = 2;
                message.obj = strTime;
                uiHandler.sendMessage(message);
            }
        }
    }

    /**
     * Filled from MarketActivity each time showPeriodMenu runs. The last slice opens period
     * management and does not select a period.
     */
    private List<PieEntry> periodEntries;
    /**
     * One slice for each selected trend indicator, followed by a clear slice and a settings slice.
     * This is why the listener treats every position except the last as a selection.
     */
    private List<PieEntry> mainIndexEntries;
    /**
     * One slice for each selected swing indicator, followed by a single settings slice. The volume
     * menu and the index menu share this list.
     */
    private List<PieEntry> subIndexEntries;

    /**
     * Only indicators marked as selected are kept here, in the order IndexDataManager returns
     * them. mainIndexType and the menu slice positions both index into this list.
     */
    private List<IndexBean> mainIndexes = new ArrayList<>();
    private List<IndexBean> subIndexes = new ArrayList<>();
    protected int xAxisTextSize = 10, yAxisTextSize = 10;

    CircleMenuPopupWindow.CircleMenuListener periodListener = new CircleMenuPopupWindow.CircleMenuListener() {
        @Override
        public void onSliceSelected(int entryIndex, PieEntry entry) {
            // Every slice except the last one selects a period through the activity. The last
            // slice opens KLinePeriodManageActivity instead.
            if (entryIndex < periodEntries.size() - 1) {
                ((MarketActivity) context).selectPeriod(entryIndex, entry);
            } else {
                Intent intent = new Intent(getContext(), KLinePeriodManageActivity.class);
                context.startActivity(intent);
            }
        }

        @Override
        public void onNothingSelected() {

        }

        @Override
        public void onPieHoleClick() {

        }
    };
    CircleMenuPopupWindow.CircleMenuListener mainIndexListener = new CircleMenuPopupWindow.CircleMenuListener() {
        @Override
        public void onSliceSelected(int entryIndex, PieEntry entry) {
            // The clear slice sits at position mainIndexes.size(). Selecting it stores a
            // mainIndexType that updateMainIndexSelection then finds out of range, sets to -1 and
            // draws as plain candles.
            if (entryIndex < mainIndexEntries.size() - 1) {
                // The gradient background is used only by the two custom main indicators, so it is
                // turned off before the new selection is drawn.
                candleChart.setDrawGradientBg(false);
                mainIndexType = entryIndex;
                // The choice is saved under chartKLineType, which initView reads back when the new
                // chart style is enabled.
                SharedPrefs.put("chartKLineType", entryIndex);
                updateMainIndexSelection();
                updateMainDescriptionAt(kLines.size() - 1);
                candleChart.notifyDataSetChanged();
                candleChart.invalidate();
            } else {
                Intent intent = new Intent(getContext(), IndexSettingActivity.class);
                context.startActivity(intent);
            }
        }

        @Override
        public void onNothingSelected() {

        }

        @Override
        public void onPieHoleClick() {

        }
    };
    CircleMenuPopupWindow.CircleMenuListener subIndexListener = new CircleMenuPopupWindow.CircleMenuListener() {
        @Override
        public void onSliceSelected(int entryIndex, PieEntry entry) {
            // The sub index menu has no clear slice, so every position before the settings slice
            // is a valid index into subIndexes.
            if (entryIndex < subIndexEntries.size() - 1) {
                indexChart.setDrawGradientBg(false);
                subIndexType = entryIndex;
                SharedPrefs.put("subIndexType", entryIndex);
                updateSubIndexSelection();
                updateSubIndexDescription(kLines.size() - 1);
                indexChart.notifyDataSetChanged();
                indexChart.invalidate();
            } else {
                Intent intent = new Intent(getContext(), IndexSettingActivity.class);
                context.startActivity(intent);
            }
        }

        @Override
        public void onNothingSelected() {

        }

        @Override
        public void onPieHoleClick() {

        }
    };
    CircleMenuPopupWindow.CircleMenuListener subVolListener = new CircleMenuPopupWindow.CircleMenuListener() {
        @Override
        public void onSliceSelected(int entryIndex, PieEntry entry) {
            // The volume chart's menu uses the same swing indicator list as the index chart. The
            // choice is saved separately under subVolType.
            if (entryIndex < subIndexEntries.size() - 1) {
                volumeChart.setDrawGradientBg(false);
                subVolType = entryIndex;
                SharedPrefs.put("subVolType", entryIndex);
                updateSubVolSelection();
                updateSubVolAt(kLines.size() - 1);
                volumeChart.notifyDataSetChanged();
                volumeChart.invalidate();
            } else {
                Intent intent = new Intent(getContext(), IndexSettingActivity.class);
                context.startActivity(intent);
            }
        }

        @Override
        public void onNothingSelected() {

        }

        @Override
        public void onPieHoleClick() {

        }
    };

    /**
     * Set from AppSettings in initView. When it is true, taps on the charts open circular menus
     * and the volume chart can show any swing indicator. When it is false, taps cycle through the
     * indicators and the volume chart always shows volume bars.
     */
    private boolean newStyleEnabled;

    /**
     * Rewrites the description text of all three visible charts for one bar. The same bar index is
     * used in each chart's own series.
     */
    private void refreshHighlights(int index) {

        updateMainDescriptionAt(index);

        // In the new style, the volume chart shows whatever indicator subVolType selects, so its
        // text comes from that indicator and not from plain volume.
        if (newStyleEnabled) {
            updateSubVolAt(index);
        } else {
            describeVolume(index, volumeChart);
        }

        updateSubIndexDescription(index);
    }

    /**
     * Resets an out-of-range subVolType to 0 without saving it, unlike updateSubVolSelection. If
     * no swing indicator is selected, the text falls back to plain volume.
     */
    private void updateSubVolAt(int index) {
        if (subVolType >= subIndexes.size()) {
            subVolType = 0;
        }

        IndexBean indexBean = subIndexes.size() == 0 ? null : subIndexes.get(subVolType);
        updateSubVolDescription(indexBean, index);
    }

    /**
     * Wires the gesture, selection and click listeners on the four charts. refreshCharts calls
     * this again on every live update, which replaces the earlier listeners.
     */
    private void bindChartListeners() {

        // Only the transparent top chart gets the synchronising gesture listener. Drags and zooms
        // on it are copied to the three charts passed in the array, and this view receives the
        // scroll and range callbacks.
        tagChart.setOnChartGestureListener(new ChartSyncGestureListener(this, tagChart, new Chart[]{candleChart, volumeChart, indexChart}));

        // Each of the four selection listeners rebuilds the same highlight for the other charts.
        // The differences are only in how the touch Y is shifted by chart heights, which gives
        // each chart a position in its own coordinates.
        candleChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

            @Override
            public void onNothingSelected() {
                // When nothing is selected, the crosshair overlay is hidden and every chart clears
                // its tag, so no stale marker remains.
                setTagRefreshUI(false);
                candleChart.resetViewTag();
                volumeChart.resetViewTag();
                indexChart.resetViewTag();
                tagChart.resetViewTag();
            }

            @Override
            public void onValueSelected(Entry entry, Highlight h) {
                // Recorded for the clicked bar; the same index is used for all four charts because
                // they share one x axis.
                highlightXIndex = entry.getXIndex();
                // Each copy keeps the original x, y, raw and touch positions. For the charts
                // below, only the touch Y changes, so the horizontal line lands on the matching
                // height in each one.
                final Highlight ch1 = new Highlight(h.getX(), h.getY(), 1, 0);
                ch1.setRawY(h.getRawY());
                ch1.setRawX(h.getRawX());
                ch1.setTouchY(h.getTouchY());
                ch1.setTouchX(h.getTouchX());
                candleChart.highlightValues(new Highlight[]{ch1});

                final Highlight ch2 = new Highlight(h.getX(), h.getY(), 1, 0);
                // A touch on the candle chart is shifted up by the candle height for the volume
                // chart. For example, with a candle height of 600, a touch at Y 650 becomes 50.
                ch2.setTouchY(h.getTouchY() - candleChart.getHeight());
                ch2.setTouchX(h.getTouchX());
                ch2.setRawX(h.getRawX());
                ch2.setRawY(h.getRawY());
                volumeChart.highlightValues(new Highlight[]{ch2});

                // For the index chart, the candle and volume heights are both subtracted, so the
                // touch Y is measured from the top of the index chart.
                float y3 = h.getTouchY() - candleChart.getHeight() - volumeChart.getHeight();
                final Highlight ch3 = new Highlight(h.getX(), h.getY(), 1, 0);
                ch3.setTouchY(y3);
                ch3.setTouchX(h.getTouchX());
                ch3.setRawX(h.getRawX());
                ch3.setRawY(h.getRawY());
                indexChart.highlightValues(new Highlight[]{ch3});
                float y4 = h.getTouchY() - candleChart.getHeight() - volumeChart.getHeight() - indexChart.getHeight();
                final Highlight ch4 = new Highlight(h.getX(), h.getY(), 1, 0);
                ch4.setTouchY(y4);
                ch4.setTouchX(h.getTouchX());
                ch4.setRawX(h.getRawX());
                ch4.setRawY(h.getRawY());
                tagChart.highlightValues(new Highlight[]{ch4});

                // All four touch listeners are put into the same mode 7, so a drag after a
                // selection acts the same on whichever chart receives it.
                candleChart.getOnTouchListener().setTouchMode(7);
                indexChart.getOnTouchListener().setTouchMode(7);
                volumeChart.getOnTouchListener().setTouchMode(7);
                tagChart.getOnTouchListener().setTouchMode(7);

                // This turns on the foreground overlay and then refreshes the description texts
                // for the selected bar.
                setTagRefreshUI(true);
                refreshHighlights(entry.getXIndex());
            }
        });

        volumeChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

            @Override
            public void onNothingSelected() {
                setTagRefreshUI(false);
                candleChart.resetViewTag();
                volumeChart.resetViewTag();
                indexChart.resetViewTag();
                tagChart.resetViewTag();
            }

            @Override
            public void onValueSelected(Entry e, Highlight h) {
                highlightXIndex = e.getXIndex();
                final Highlight ch1 = new Highlight(h.getX(), h.getY(), 1, 0);
                // For a touch on the volume chart, the candle chart gets the touch Y plus the
                // candle height, while the index and tag charts get the touch Y minus the heights
                // of the charts in between.
                ch1.setTouchY(h.getTouchY() + candleChart.getHeight());
                ch1.setTouchX(h.getTouchX());
                ch1.setRawX(h.getRawX());
                ch1.setRawY(h.getRawY());
                candleChart.highlightValues(new Highlight[]{ch1});

                float y2 = h.getTouchY() - volumeChart.getHeight();
                final Highlight ch2 = new Highlight(h.getX(), h.getY(), 1, 0);
                ch2.setTouchY(y2);
                ch2.setTouchX(h.getTouchX());
                ch2.setRawX(h.getRawX());
                ch2.setRawY(h.getRawY());
                indexChart.highlightValues(new Highlight[]{ch2});

                float y3 = h.getTouchY() - volumeChart.getHeight() - indexChart.getHeight();
                final Highlight ch3 = new Highlight(h.getX(), h.getY(), 1, 0);
                ch3.setTouchY(y3);
                ch3.setTouchX(h.getTouchX());
                ch3.setRawX(h.getRawX());
                ch3.setRawY(h.getRawY());
                tagChart.highlightValues(new Highlight[]{ch3});

                candleChart.getOnTouchListener().setTouchMode(7);
                indexChart.getOnTouchListener().setTouchMode(7);
                volumeChart.getOnTouchListener().setTouchMode(7);
                tagChart.getOnTouchListener().setTouchMode(7);

                setTagRefreshUI(true);
                refreshHighlights(e.getXIndex());
            }
        });

        indexChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

            @Override
            public void onNothingSelected() {
                setTagRefreshUI(false);
                candleChart.resetViewTag();
                volumeChart.resetViewTag();
                indexChart.resetViewTag();
                tagChart.resetViewTag();
            }

            @Override
            public void onValueSelected(Entry e, Highlight h) {
                highlightXIndex = e.getXIndex();

                // 主图高亮
                final Highlight ch1 = new Highlight(h.getX(), h.getY(), 1, 0);
                // For a touch on the index chart, the charts above get the touch Y plus the
                // heights of the charts between them.
                ch1.setTouchY(h.getTouchY() + volumeChart.getHeight() + candleChart.getHeight());
                ch1.setTouchX(h.getTouchX());
                ch1.setRawX(h.getRawX());
                ch1.setRawY(h.getRawY());
                // Only the index chart's listener passes setDraw. It forwards the original touch
                // point to the candle chart and volume chart copies.
                ch1.setDraw(h.getTouchX(), h.getTouchY());
                candleChart.highlightValues(new Highlight[]{ch1});
                // 副图1高亮
                float y2 = h.getTouchY() + volumeChart.getHeight();
                final Highlight ch2 = new Highlight(h.getX(), h.getY(), 1, 0);
                ch2.setTouchY(y2);
                ch2.setTouchX(h.getTouchX());
                ch2.setRawX(h.getRawX());
                ch2.setRawY(h.getRawY());
                ch2.setDraw(h.getTouchX(), h.getTouchY());
                volumeChart.highlightValues(new Highlight[]{ch2});
                // 标签高亮
                float y4 = h.getTouchY() - indexChart.getHeight();
                // The tag chart's Y is shifted by subtracting the index chart's height.
                final Highlight ch3 = new Highlight(h.getX(), h.getY(), 1, 0);
                ch3.setTouchY(y4);
                ch3.setTouchX(h.getTouchX());
                ch3.setRawX(h.getRawX());
                ch3.setRawY(h.getRawY());
                tagChart.highlightValues(new Highlight[]{ch3});

                candleChart.getOnTouchListener().setTouchMode(7);
                indexChart.getOnTouchListener().setTouchMode(7);
                volumeChart.getOnTouchListener().setTouchMode(7);
                tagChart.getOnTouchListener().setTouchMode(7);

                setTagRefreshUI(true);
                refreshHighlights(e.getXIndex());
            }
        });

        tagChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

            @Override
            public void onNothingSelected() {
                setTagRefreshUI(false);
                candleChart.resetViewTag();
                volumeChart.resetViewTag();
                indexChart.resetViewTag();
                tagChart.resetViewTag();
            }

            @Override
            public void onValueSelected(Entry e, Highlight h) {
                highlightXIndex = e.getXIndex();
                final Highlight ch1 = new Highlight(h.getX(), h.getY(), 1, 0);
                // A touch on the transparent chart is mapped into the candle, volume and index
                // charts by adding the heights of the charts below each of them.
                ch1.setTouchY(h.getTouchY() + indexChart.getHeight() + volumeChart.getHeight() + candleChart.getHeight());
                ch1.setTouchX(h.getTouchX());
                ch1.setRawX(h.getRawX());
                ch1.setRawY(h.getRawY());
                candleChart.highlightValues(new Highlight[]{ch1});

                float y2 = h.getTouchY() + indexChart.getHeight() + volumeChart.getHeight();
                final Highlight ch2 = new Highlight(h.getX(), h.getY(), 1, 0);
                ch2.setTouchY(y2);
                ch2.setTouchX(h.getTouchX());
                ch2.setRawX(h.getRawX());
                ch2.setRawY(h.getRawY());
                volumeChart.highlightValues(new Highlight[]{ch2});

                float y3 = h.getTouchY() + indexChart.getHeight();
                final Highlight ch3 = new Highlight(h.getX(), h.getY(), 1, 0);
                ch3.setTouchY(y3);
                ch3.setTouchX(h.getTouchX());
                ch3.setRawX(h.getRawX());
                ch3.setRawY(h.getRawY());
                indexChart.highlightValues(new Highlight[]{ch3});

                candleChart.getOnTouchListener().setTouchMode(7);
                indexChart.getOnTouchListener().setTouchMode(7);
                volumeChart.getOnTouchListener().setTouchMode(7);
                tagChart.getOnTouchListener().setTouchMode(7);
                setTagRefreshUI(true);
                refreshHighlights(e.getXIndex());
            }
        });

        ((BarLineChartTouchListener) tagChart.getOnTouchListener()).setOnChartClickListener(new OnChartClickListener() {
            // The click listener is installed on the transparent chart's touch listener. Because
            // that chart covers the whole stack, a tap's Y value decides which chart band was
            // tapped.
            @Override
            public void onClick(Boolean hasEntryHighlight, MotionEvent e) {

                // A tap while a point is highlighted only dismisses the crosshair and marker mode.
                // It does not open menus or change indicators.
                if (hasEntryHighlight) {
                    setTagRefreshUI(!hasEntryHighlight);
                    setOpenMarkerMode(false);
                    return;
                }

                // The tapped band is found from cumulative heights. Y from 0 up to the candle
                // height is the candle band, the next volume-height range is the volume band, and
                // anything below that is the index band.
                if (e.getY() >= 0 && e.getY() < candleChart.getHeight()) {

                    if (newStyleEnabled) {

                        // 主图对角线上方弹出周期菜单，下方弹出主图指标菜单
                        int y1 = candleChart.getTop() + candleChart.getHeight();

                        // The diagonal runs from the candle chart's bottom-left corner (0, y1) to
                        // its top-right corner (x1, y3).
                        int x1 = candleChart.getWidth();
                        int x2 = 0;

                        int y3 = candleChart.getTop();

                        // With x2 fixed at 0, k is the chart width and b / k is simply y1, so
                        // stopY = y1 + (y3 - y1) * x / width.
                        int k = x1 - x2;
                        int b = y1 * x1 - y3 * x2;

                        float x3 = e.getX();
                        // For example, with top 0, height 600, width 1000 and a tap at x 500,
                        // stopY is -600 * 500 / 1000 + 600 = 300. A tap at Y 200 is above the
                        // diagonal and opens the period menu.
                        float stopY = (y3 - y1) * x3 / k + b / k;
                        if (e.getY() < stopY) {
                            showPeriodMenu();
                        } else {
                            showMainIndexMenu();
                        }

                    } else {
                        // In the old style, each tap moves to the next main indicator. One step
                        // past the last one, updateMainIndexSelection sets -1 and shows plain
                        // candles, and the next tap goes back to position 0.
                        candleChart.setDrawGradientBg(false);
                        mainIndexType++;
                        updateMainIndexSelection();
                        updateMainDescriptionAt(kLines.size() - 1);
                        candleChart.notifyDataSetChanged();
                    }
                } else if (e.getY() >= candleChart.getHeight() && e.getY() < candleChart.getHeight() + volumeChart.getHeight()) {

                    // In the new style, the volume band opens its own indicator menu. In the old
                    // style, this branch passes the false highlight flag, which hides the overlay
                    // and leaves marker mode.
                    if (newStyleEnabled) {

                        showSubVolMenu();

                    } else {
                        setTagRefreshUI(hasEntryHighlight);
                        setOpenMarkerMode(hasEntryHighlight);
                    }

                } else {
                    if (newStyleEnabled) {

                        showSubIndexMenu();

                    } else {
                        // In the old style, each tap steps to the next sub indicator. Past the
                        // end, updateSubIndexSelection wraps to position 1 when more than one
                        // indicator is selected, and to 0 otherwise.
                        indexChart.setDrawGradientBg(false);
                        subIndexType++;
                        updateSubIndexSelection();
                        updateSubIndexDescription(kLines.size() - 1);
                        indexChart.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onLongPressClick(Boolean flag, MotionEvent e) {
                // A long press turns the overlay and marker mode on or off according to the flag
                // it receives.
                setTagRefreshUI(flag);
                setOpenMarkerMode(flag);
            }
        });
    }

    /**
     * Chooses the x-axis label count from the bar count: 60 or more gives 4, 40 to 59 gives 3, 20
     * to 39 gives 2, 16 to 19 gives 1, and 15 or fewer, or no bars, gives 0.
     */
    private int visibleCountForSize() {
        if (kLines == null || kLines.isEmpty()) {
            return 0;
        }
        if (kLines.size() >= 60) {
            return 4;
        } else if (kLines.size() < 60 && kLines.size() >= 40) {
            return 3;
        } else if (kLines.size() < 40 && kLines.size() >= 20) {
            return 2;
        } else if (kLines.size() > 15 && kLines.size() < 20) {
            return 1;
        }
        return 0;
    }

    private void clearChart(CombinedChart chart) {
    }

    /**
     * Reports true before the first load, after clearCachedData empties the bars, or when no
     * parser exists yet.
     */
    public boolean isDataEmpty() {
        return dataParser == null || this.kLines == null || this.kLines.size() == 0;
    }

    /**
     * Re-reads the selected indicators, for example after the settings screen changes them. The
     * stored selections are then clamped to the new list sizes and the charts and descriptions are
     * redrawn.
     */
    public void reloadIndexes() {
        getIndexList();
        // If the main list becomes empty, this clamp gives -1, which means plain candles.
        if (mainIndexType >= mainIndexes.size()) {
            mainIndexType = mainIndexes.size() - 1;
        }
        updateMainIndexSelection();
        // The sub selection is clamped to the last entry and never below 0. This differs from
        // updateSubIndexSelection, which falls back to position 1.
        if (subIndexType >= subIndexes.size()) {
            subIndexType = subIndexes.size() - 1;
            if (subIndexType < 0) {
                subIndexType = 0;
            }
        }
        updateSubIndexSelection();
        // Assumes kLines is already loaded. The descriptions are refreshed for the newest bar.
        refreshHighlights(kLines.size() - 1);
    }

    /**
     * Switches all four touch listeners between marker mode and normal mode together, so they
     * never disagree about which mode is active.
     */
    private void setOpenMarkerMode(boolean open) {
        candleChart.getOnTouchListener().setOpenMarkerView(open);
        volumeChart.getOnTouchListener().setOpenMarkerView(open);
        indexChart.getOnTouchListener().setOpenMarkerView(open);
        tagChart.getOnTouchListener().setOpenMarkerView(open);
        // Dragging is turned off while the marker is open, so moving the finger moves the
        // crosshair instead of scrolling the charts.
        candleChart.setDragEnabled(!open);
        volumeChart.setDragEnabled(!open);
        indexChart.setDragEnabled(!open);
        tagChart.setDragEnabled(!open);
    }

    /**
     * Rebuilds every chart from kLines after a new load. Order matters: the indicator series are
     * rebuilt first, then the axis ranges are taken from the new data, then the view is moved, and
     * only then is the zoom applied. Any exception is printed and the rest of the rebuild is
     * skipped.
     */
    private synchronized void refreshAllCharts() {
        try {
            // The base candle and bar series are rebuilt before the indicator setters run, because
            // those setters read them.
            dataParser.initLineDatas(this.kLines);
            int count = visibleCountForSize();
            candleXAxis.setLabelCount(count, true);
            volumeXAxis.setLabelCount(count, true);
            indexXAxis.setLabelCount(count, true);

            // The selection methods rebuild the data of each visible chart. In the old style, the
            // volume chart always gets plain volume bars instead of a chosen indicator.
            updateMainIndexSelection();

            if (newStyleEnabled) {
                updateSubVolSelection();
            } else {
                setVolumeMAData(volumeYAxis, volumeChart);
            }
            updateSubIndexSelection();
            // The transparent chart is rebuilt as well, so its x range and entries match the newly
            // loaded bars.
            setTransCCIData();

            // After a prepend, the view goes to the last of the newly added bars. For example,
            // with 100 bars prepended, visibleCount is 100 and the position is 99. Otherwise the
            // view goes to the newest bar.
            float pos = prepending ? (visibleCount > 0 && kLines != null ? (float) (visibleCount - 1) : 0) : kLines.size() - 1;

            // The x ranges are set from each chart's own data. The candle chart uses the 0.95
            // margin and the other charts use 0.45.
            candleChart.getXAxis().setAxisMinimum(candleXMargin);
            indexChart.getXAxis().setAxisMinimum(subXMargin);
            tagChart.getXAxis().setAxisMinimum(subXMargin);
            volumeChart.getXAxis().setAxisMinimum(subXMargin);

            candleChart.getXAxis().setAxisMaximum(candleChart.getCombinedData().getXMax() + candleXMargin);
            indexChart.getXAxis().setAxisMaximum(indexChart.getCombinedData().getXMax() + subXMargin);
            tagChart.getXAxis().setAxisMaximum(tagChart.getCombinedData().getXMax() + subXMargin);
            volumeChart.getXAxis().setAxisMaximum(volumeChart.getCombinedData().getXMax() + subXMargin);

            // The four charts are moved together so their bars stay lined up in columns.
            candleChart.moveViewToX(pos);
            volumeChart.moveViewToX(pos);
            indexChart.moveViewToX(pos);
            tagChart.moveViewToX(pos);

            // notifyDataSetChanged makes each chart recompute its bounds from the data that was
            // just set.
            candleChart.notifyDataSetChanged();
            volumeChart.notifyDataSetChanged();
            indexChart.notifyDataSetChanged();
            tagChart.notifyDataSetChanged();

            candleChart.setAutoScaleMinMaxEnabled(true);
            volumeChart.setAutoScaleMinMaxEnabled(true);
            indexChart.setAutoScaleMinMaxEnabled(true);
            tagChart.setAutoScaleMinMaxEnabled(true);
            // Applies the zoom only on a fresh load or a prepend. needsViewportReset keeps later
            // rebuilds from undoing a zoom the user made.
            applyViewportScale(candleChart, volumeChart, indexChart, tagChart);
            // The descriptions show the newest bar by default.
            refreshHighlights(this.kLines.size() - 1);
            // loadingDialog is only read here. While it is null, this step does nothing.
            if (loadingDialog != null) {
                loadingDialog.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The lighter refresh used after live ticks, and after refreshData with invalidateOnly true.
     * It rebuilds the data like refreshAllCharts, but it does not reset the zoom or close the
     * loading dialog. It moves the view only when auto-scroll is on.
     */
    private void refreshCharts(boolean invalidateOnly) {
        // With no bars this does nothing, because the indicator setters would read an empty
        // parser.
        if (kLines != null && kLines.size() != 0) {
            dataParser.initLineDatas(this.kLines);
            candleXAxis.setLabelCount(visibleCountForSize(), true);
            volumeXAxis.setLabelCount(visibleCountForSize(), true);
            indexXAxis.setLabelCount(visibleCountForSize(), true);

            updateMainIndexSelection();

            if (newStyleEnabled) {
                updateSubVolSelection();
            } else {
                setVolumeMAData(volumeYAxis, volumeChart);
            }
            updateSubIndexSelection();
            setTransCCIData();
            // The listeners are rebound because the charts received new data sets.
            bindChartListeners();

            candleChart.getXAxis().setAxisMinimum(candleXMargin);
            indexChart.getXAxis().setAxisMinimum(subXMargin);
            tagChart.getXAxis().setAxisMinimum(subXMargin);
            volumeChart.getXAxis().setAxisMinimum(subXMargin);

            candleChart.getXAxis().setAxisMaximum(candleChart.getCombinedData().getXMax() + candleXMargin);
            indexChart.getXAxis().setAxisMaximum(indexChart.getCombinedData().getXMax() + subXMargin);
            tagChart.getXAxis().setAxisMaximum(tagChart.getCombinedData().getXMax() + subXMargin);
            volumeChart.getXAxis().setAxisMaximum(volumeChart.getCombinedData().getXMax() + subXMargin);

            candleChart.setAutoScaleMinMaxEnabled(true);
            volumeChart.setAutoScaleMinMaxEnabled(true);
            indexChart.setAutoScaleMinMaxEnabled(true);
            tagChart.setAutoScaleMinMaxEnabled(true);

            candleChart.notifyDataSetChanged();
            volumeChart.notifyDataSetChanged();
            indexChart.notifyDataSetChanged();
            tagChart.notifyDataSetChanged();

            if (kLines != null && !kLines.isEmpty()) {
                // invalidateOnly redraws the charts in place and keeps the user's scroll position.
                // Otherwise, the view follows the newest bar only while autoScrollEnabled is true.
                if (invalidateOnly) {
                    candleChart.invalidate();
                    volumeChart.invalidate();
                    indexChart.invalidate();
                    tagChart.invalidate();
                } else if (autoScrollEnabled) {
                    // 跟随到最新一根K线
                    candleChart.moveViewToX(kLines.size() - 1);
                    // All four charts are scrolled to the same newest index, and then the
                    // descriptions are refreshed for it.
                    volumeChart.moveViewToX(kLines.size() - 1);
                    indexChart.moveViewToX(kLines.size() - 1);
                    tagChart.moveViewToX(kLines.size() - 1);
                    refreshHighlights(kLines.size() - 1);
                }
            }
        }
    }

    /**
     * Resets each chart's touch matrix to an x scale of min and caps zooming at max. All four
     * charts get identical settings so their columns stay aligned.
     */
    private void applyViewportScale(CombinedChart candle, CombinedChart volume, CombinedChart index, CombinedChart tag) {
        // This runs on the first rebuild after setPrepending and after every prepend. At other
        // times the user's zoom is left alone.
        if (needsViewportReset || prepending) {
            needsViewportReset = false;
            // Both limits come from the bar count. For example, 254 bars give a maximum of 10 and
            // an initial scale of about 4.23, which shows roughly 60 bars across the width.
            float max = scaleFactorLarge(this.kLines.size());
            float min = scaleFactorSmall(this.kLines.size());
            // On a prepend, the current candle scale is multiplied by zoomScale, so the bars
            // already on screen keep their width after the data grows. When the scale is exactly
            // 1.0, the count-based default is used instead.
            if (prepending) {
                float candleScale = candle.getScaleX();
                if (candleScale != 1.0f)
                    min = zoomScale * candleScale;
            }

            ViewPortHandler vph = candle.getViewPortHandler();
            vph.setMaximumScaleX(max);
            Matrix touchMatrix = vph.getMatrixTouch();
            // Resetting the matrix before postScale replaces any earlier zoom or pan instead of
            // adding to it.
            touchMatrix.reset();
            touchMatrix.postScale(min, 1);

            vph = volume.getViewPortHandler();
            vph.setMaximumScaleX(max);
            touchMatrix = vph.getMatrixTouch();
            touchMatrix.reset();
            touchMatrix.postScale(min, 1);

            vph = index.getViewPortHandler();
            vph.setMaximumScaleX(max);
            touchMatrix = vph.getMatrixTouch();
            touchMatrix.reset();
            touchMatrix.postScale(min, 1);

            vph = tag.getViewPortHandler();
            vph.setMaximumScaleX(max);
            touchMatrix = vph.getMatrixTouch();
            touchMatrix.reset();
            touchMatrix.postScale(min, 1);
        }
    }

    /**
     * The maximum x zoom. Below 60 bars it equals the initial scale, so no zooming in is allowed;
     * for example, 30 bars give 0.5 for both. At 60 bars or more it is dataCount * 5 / 127.
     */
    private float scaleFactorLarge(float dataCount) {
        if (dataCount < 60) {
            return dataCount / 60;
        } else {
            return dataCount / 127 * 5;
        }
    }

    /**
     * The initial x scale. dataCount / 60 sizes the bars so that about 60 of them fill the
     * viewport.
     */
    private float scaleFactorSmall(float dataCount) {
        return dataCount / 60;
    }

    /**
     * Makes sure the MA description prints at least two decimals. For example, 0 or 1 gives 2, and
     * 3 stays 3.
     */
    private int atLeastTwoDigits(int digits) {
        if (digits > 2) {
            return digits;
        }
        return 2;
    }

    /**
     * Builds the candle chart for the current main indicator. An out-of-range position is turned
     * into -1, and -1 or an empty list draws plain candles.
     */
    private void updateMainIndexSelection() {
        if (mainIndexType >= mainIndexes.size()) {
            mainIndexType = -1;
        }

        // The -1 check comes first, so get is never called with -1.
        IndexBean indexBean = mainIndexType == -1 ? null : (mainIndexes.size() == 0 ? null : mainIndexes.get(mainIndexType));
        setMainChart(indexBean);
    }

    /**
     * Applies the same clamping as updateMainIndexSelection, but refreshes only the description
     * text for bar index, not the chart data.
     */
    public void updateMainDescriptionAt(int index) {
        if (mainIndexType >= mainIndexes.size()) {
            mainIndexType = -1;
        }

        IndexBean indexBean = mainIndexType == -1 ? null : (mainIndexes.size() == 0 ? null : mainIndexes.get(mainIndexType));
        updateMainDescription(indexBean, index);
    }

    /**
     * Dispatches on the indicator name. A name not listed here leaves the candle chart's previous
     * data in place.
     */
    private void setMainChart(IndexBean indexBean) {
        if (indexBean == null) {
            setPlainKLineChart();
            return;
        }

        String target = indexBean.getName();
        switch (target) {
            case "MA":
                setKLineByChart(indexBean);
                break;
            case "EMA":
                setEMALineByChart(indexBean);
                break;
            case "PUBU":
                setPuBuLineByChart(indexBean);
                break;
            case "BOLL":
                setBollLineByChart(indexBean);
                break;
            case "BBI":
                setBBILineByChart(indexBean);
                break;
            case "SAR":
                setSARByChart(indexBean);
                break;
            case "能量":
                setVolumeAnalysisData();
                break;
            case "智能":
                setSkyEyeSmartData();
                break;
            default:
                break;
        }
    }

    /**
     * Draws candles with no indicator lines. The y-axis formatter set by an earlier indicator is
     * kept.
     */
    private void setPlainKLineChart() {
        clearChart(candleChart);
        CandleDataSet candleDataSet = createCandleSet(dataParser.getCandleEntries(), false);
        CandleData candleData = new CandleData(candleDataSet);
        CombinedData combinedData = new CombinedData();
        combinedData.setData(candleData);
        candleChart.setData(combinedData);
    }

    /**
     * Builds the index chart for subIndexType. An out-of-range value is reset and saved before
     * use, and an empty list hides the chart.
     */
    private void updateSubIndexSelection() {

        // The reset prefers position 1, the default second indicator, when there are at least two.
        // For example, if the list shrinks from 5 to 3 while position 4 is selected, the chart
        // shows position 1.
        if (subIndexType >= subIndexes.size()) {
            if (subIndexes.size() > 1) {
                subIndexType = 1;
            } else {
                subIndexType = 0;
            }
            SharedPrefs.put("subIndexType", subIndexType);
        }

        // A null bean makes setSubIndexChart hide the index chart.
        IndexBean indexBean = subIndexes.size() == 0 ? null : subIndexes.get(subIndexType);
        setSubIndexChart(indexBean);

    }

    /**
     * Builds the volume chart for subVolType. It resets to 0 and saves the value when the
     * selection is out of range, and it hides the chart when no swing indicator is selected.
     */
    private void updateSubVolSelection() {

        if (subVolType >= subIndexes.size()) {
            subVolType = 0;
            SharedPrefs.put("subVolType", 0);
        }

        IndexBean indexBean = subIndexes.size() == 0 ? null : subIndexes.get(subVolType);
        setSubVolChart(indexBean);
    }

    /**
     * Draws candles with one moving-average line for each parameter of the bean. Each line takes
     * its colour from its position in MaColorPalette.
     */
    private void setKLineByChart(IndexBean indexBean) {

        clearChart(candleChart);
        // dataParser must compute the averages before getMaDataL is read below.
        dataParser.initKLineMA(this.kLines, indexBean);

        // 数据绑定
        candleYAxis.setValueFormatter(new PriceValueFormatter(markerDecimals));

        CandleDataSet candleDataSet = createCandleSet(dataParser.getCandleEntries(), false);
        CandleData candleData = new CandleData(candleDataSet);
        ArrayList<ILineDataSet> lineDataSets = new ArrayList<ILineDataSet>();
        List<IndexParamBean> paramBeans = indexBean.getParams();
        // Every parameter gets a line, including a zero period. In contrast, the EMA and PUBU
        // builders skip parameters whose value is not above zero.
        for (int i = 0; i < paramBeans.size(); i++) {
            LineDataSet lineSet = createLineSet(i, "MA" + paramBeans.get(i).getValue(), dataParser.getMaDataL(i));
            lineDataSets.add(lineSet);
        }

        LineData lineData = new LineData(lineDataSets);
        CombinedData combinedData = new CombinedData();
        combinedData.setData(lineData);
        combinedData.setData(candleData);
        candleChart.setData(combinedData);
    }

    /**
     * A line colour index of -1 makes the line transparent, which the tag chart uses. Any other
     * index must exist in MaColorPalette. Values, circles and the right axis are not used.
     */
    private LineDataSet createLineSet(int index, String label, ArrayList<Entry> entries) {
        LineDataSet lineDataSet = new LineDataSet(entries, label);
        lineDataSet.setHighlightEnabled(true);
        lineDataSet.setDrawValues(false);
        // For example, index 1 picks the second palette colour, so a chart's lines and its
        // description texts match when both use the same index.
        lineDataSet.setColor(index == -1 ? context.getResources().getColor(R.color.transparent) : context.getResources().getColor(MaColorPalette.getColors().get(index)));
        lineDataSet.setLineWidth(1f);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        return lineDataSet;
    }

    /**
     * Colours for SAR markers: 0 is red, 1 is green, and -1 is transparent. Any other index keeps
     * the library's default colour. Size normalisation is turned off, so each bubble uses its own
     * size value.
     */
    private BubbleDataSet createBubbleSet(int index, String label, ArrayList<BubbleEntry> entries) {
        BubbleDataSet bubbleDataSet = new BubbleDataSet(entries, label);
        bubbleDataSet.setHighlightEnabled(false);
        bubbleDataSet.setDrawValues(false);
        if (index == -1) {
            bubbleDataSet.setColor(context.getResources().getColor(R.color.transparent));
        } else if (index == 0) {
            // 红色
            int redColor = Color.parseColor("#ff0000");
            bubbleDataSet.setColor(redColor);
        } else if (index == 1) {
            int greenColor = Color.parseColor("#00ff00");
            bubbleDataSet.setColor(greenColor);
        }
        bubbleDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        bubbleDataSet.setNormalizeSizeEnabled(false);
        return bubbleDataSet;
    }

    /**
     * Draws candles plus one EMA line for each positive parameter. The colour is still chosen by
     * the parameter's position, so skipping a zero parameter does not shift the colours of the
     * others.
     */
    private void setEMALineByChart(IndexBean indexBean) {
        clearChart(candleChart);
        dataParser.initEMALine(this.kLines, indexBean);

        // 数据绑定
        candleYAxis.setValueFormatter(new PriceValueFormatter(markerDecimals));
        CandleDataSet candleDataSet = createCandleSet(dataParser.getCandleEntries(), false);
        CandleData candleData = new CandleData(candleDataSet);
        ArrayList<ILineDataSet> lineDataSets = new ArrayList<ILineDataSet>();
        List<IndexParamBean> paramBeans = indexBean.getParams();
        for (int i = 0; i < paramBeans.size(); i++) {
            if (paramBeans.get(i).getValue() > 0) {
                LineDataSet lineSet = createLineSet(i, "EMA" + paramBeans.get(i).getValue(), dataParser.getEmaList(i));
                lineDataSets.add(lineSet);
            }
        }
        LineData lineData = new LineData(lineDataSets);
        CombinedData combinedData = new CombinedData();
        combinedData.setData(lineData);
        combinedData.setData(candleData);
        candleChart.setData(combinedData);
    }

    /**
     * Draws candles plus one PUBU line for each positive parameter. The series come from getPb, by
     * parameter position.
     */
    private void setPuBuLineByChart(IndexBean indexBean) {
        clearChart(candleChart);
        dataParser.initPuBuLine(this.kLines, indexBean);

        // 数据绑定
        candleYAxis.setValueFormatter(new PriceValueFormatter(markerDecimals));
        CandleDataSet candleDataSet = createCandleSet(dataParser.getCandleEntries(), false);
        CandleData candleData = new CandleData(candleDataSet);
        ArrayList<ILineDataSet> lineDataSets = new ArrayList<ILineDataSet>();
        List<IndexParamBean> paramBeans = indexBean.getParams();
        for (int i = 0; i < paramBeans.size(); i++) {
            if (paramBeans.get(i).getValue() > 0) {
                LineDataSet lineSet = createLineSet(i, "pb" + paramBeans.get(i).getValue(), dataParser.getPb(i));
                lineDataSets.add(lineSet);
            }
        }
        LineData lineData = new LineData(lineDataSets);
        CombinedData combinedData = new CombinedData();
        combinedData.setData(lineData);
        combinedData.setData(candleData);
        candleChart.setData(combinedData);
    }

    /**
     * Draws candles with three BOLL bands: up in colour 1, mb in colour 0 and dn in colour 2.
     * describeBOLL uses the same colour order.
     */
    private void setBollLineByChart(IndexBean indexBean) {
        clearChart(candleChart);
        dataParser.initBOLL(this.kLines, indexBean);

        // 数据绑定
        CandleDataSet candleDataSet = createCandleSet(dataParser.getCandleEntries(), false);
        CandleData candleData = new CandleData(candleDataSet);
        ArrayList<ILineDataSet> lineDataSets = new ArrayList<ILineDataSet>();
        // The Y formatter is not changed here, so the one set by the previous indicator stays in
        // effect.
        LineDataSet lineSet = createLineSet(1, "up", dataParser.getBollDataUP());
        lineDataSets.add(lineSet);
        lineSet = createLineSet(0, "mb", dataParser.getBollDataMB());
        lineDataSets.add(lineSet);
        lineSet = createLineSet(2, "dn", dataParser.getBollDataDN());
        lineDataSets.add(lineSet);
        LineData lineData = new LineData(lineDataSets);
        CombinedData combinedData = new CombinedData();
        combinedData.setData(lineData);
        combinedData.setData(candleData);
        candleChart.setData(combinedData);
    }

    /**
     * Draws candles with a single BBI line in palette colour 0, labelled with the indicator's
     * name.
     */
    private void setBBILineByChart(IndexBean indexBean) {
        clearChart(candleChart);
        dataParser.initBBILine(this.kLines, indexBean);

        // 数据绑定
        candleYAxis.setValueFormatter(new PriceValueFormatter(markerDecimals));
        CandleDataSet candleDataSet = createCandleSet(dataParser.getCandleEntries(), false);
        CandleData candleData = new CandleData(candleDataSet);
        ArrayList<ILineDataSet> lineDataSets = new ArrayList<ILineDataSet>();
        LineDataSet lineSet = createLineSet(0, indexBean.getName(), dataParser.getBbiList());
        lineDataSets.add(lineSet);
        LineData lineData = new LineData(lineDataSets);
        CombinedData combinedData = new CombinedData();
        combinedData.setData(lineData);
        combinedData.setData(candleData);
        candleChart.setData(combinedData);
    }

    /**
     * Writes the candle chart's description for bar index. A null bean writes one empty text, and
     * a name that is not handled leaves the previous text.
     */
    public void updateMainDescription(IndexBean bean, int index) {

        if (bean == null) {
            candleChart.setDescriptionCustom(new int[]{ContextCompat.getColor(context, MaColorPalette.getColors().get(0))}, new String[]{""});
            return;
        }

        // The cases match the ones in setMainChart. A new main indicator needs a branch in both
        // switches.
        switch (bean.getName()) {
            case "EMA":
                describeEMA(index, bean);
                break;
            case "PUBU":
                describePUBU(index, bean);
                break;
            case "BOLL":
                describeBOLL(index, bean);
                break;
            case "BBI":
                describeBBI(index, bean);
                break;
            case "SAR":
                describeSAR(index, bean);
                break;
            case "能量":
                describeVolumeSystem();
                break;
            case "智能":
                describeIntelligence();
                break;
            case "MA":
                setKLineMAData(index, bean);
                break;
        }
    }

    /**
     * Builds "MAn:value" texts, one for each parameter that has a value at this bar. The values
     * are formatted with at least two decimals so that prices of different precision line up.
     */
    private void setKLineMAData(int i, IndexBean indexBean) {
        NumberFormat df = NumberFormats.create(false);
        df.setMinimumFractionDigits(atLeastTwoDigits(markerDecimals));
        df.setMaximumFractionDigits(atLeastTwoDigits(markerDecimals));
        try {
            List<String> stringList = new ArrayList<>();
            List<Integer> integers = new ArrayList<>();
            // The first text is a header, so the texts list and the colours list always have the
            // same length.
            stringList.add("MA    ");
            integers.add(ContextCompat.getColor(context, MaColorPalette.getColors().get(0)));
            List<IndexParamBean> paramBeans = indexBean.getParams();
            for (int index = 0; index < paramBeans.size(); index++) {
                // 均线数据从第n根开始，需减去周期数
                int maIndex = i - paramBeans.get(index).getValue();
                // A parameter is skipped when its period is 0, when the bar lies before the series
                // starts, or when the series is missing or too short. For example, MA5 at bar 20
                // reads entry 15, while MA30 at bar 20 is skipped.
                if (paramBeans.get(index).getValue() == 0 || maIndex < 0 || dataParser.getMaDataL(index) == null || dataParser.getMaDataL(index).isEmpty() || dataParser.getMaDataL(index).size() <= maIndex)
                    continue;
                stringList.add("MA" + paramBeans.get(index).getValue() + ":" + df.format(dataParser.getMaDataL(index).get(maIndex).getY()));
                integers.add(ContextCompat.getColor(context, MaColorPalette.getColors().get(index)));
            }

            // Colours and texts stay paired by position because each continue skips both lists
            // together.
            descriptionColors = integers.stream().mapToInt(Integer::valueOf).toArray();
            descriptionTexts = new String[stringList.size()];
            descriptionTexts = stringList.toArray(descriptionTexts);
            candleChart.setDescriptionCustom(descriptionColors, descriptionTexts);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds "PBn:value" texts for the PUBU lines. The formatting uses up to two decimals with no
     * grouping.
     */
    private void describePUBU(int i, IndexBean indexBean) {
        try {
            NumberFormat df = new DecimalFormat("####.##");
            List<IndexParamBean> paramBeans = indexBean.getParams();
            List<String> stringList = new ArrayList<>();
            List<Integer> integers = new ArrayList<>();
            stringList.add("PUBU    ");
            integers.add(ContextCompat.getColor(context, MaColorPalette.getColors().get(0)));
            for (int index = 0; index < paramBeans.size(); index++) {
                // 瀑布线数据从第 4n-1 根开始
                int chartPuBuLineIndex = i - (paramBeans.get(index).getValue() * 4 - 1);
                // A PUBU series starts at bar 4n - 1, so the entry at bar i is i - (4n - 1). For
                // example, PB4 at bar 40 reads entry 40 - 15 = 25, and any bar before 15 is
                // skipped.
                if (paramBeans.get(index).getValue() == 0 || chartPuBuLineIndex < 0 || dataParser.getPb(index) == null || dataParser.getPb(index).isEmpty() || dataParser.getPb(index).size() <= chartPuBuLineIndex)
                    continue;
                stringList.add("PB" + paramBeans.get(index).getValue() + ":" + df.format(dataParser.getPb(index).get(chartPuBuLineIndex).getY()));
                integers.add(ContextCompat.getColor(context, MaColorPalette.getColors().get(index)));
            }

            // The header is always present, so this list is never empty and the description is
            // always written.
            if (stringList.size() != 0) {
                descriptionColors = integers.stream().mapToInt(Integer::valueOf).toArray();
                descriptionTexts = new String[stringList.size()];
                descriptionTexts = stringList.toArray(descriptionTexts);
                candleChart.setDescriptionCustom(descriptionColors, descriptionTexts);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * EMA series are indexed directly by bar, with no offset. This differs from MA and PUBU, whose
     * series start later.
     */
    private void describeEMA(int i, IndexBean indexBean) {
        try {
            NumberFormat df = new DecimalFormat("####.##");
            List<IndexParamBean> paramBeans = indexBean.getParams();
            List<String> stringList = new ArrayList<>();
            List<Integer> integers = new ArrayList<>();
            stringList.add("EMA    ");
            integers.add(ContextCompat.getColor(context, MaColorPalette.getColors().get(0)));
            for (int index = 0; index < paramBeans.size(); index++) {
                // Parameters with a period of 0, and bars past the end of a series, are skipped.
                if (paramBeans.get(index).getValue() == 0 || i < 0 || dataParser.getEmaList(index) == null || dataParser.getEmaList(index).isEmpty() || dataParser.getEmaList(index).size() <= i)
                    continue;
                stringList.add("EMA" + paramBeans.get(index).getValue() + ":" + df.format(dataParser.getEmaList(index).get(i).getY()));
                integers.add(ContextCompat.getColor(context, MaColorPalette.getColors().get(index)));
            }

            if (stringList.size() != 0) {
                descriptionColors = integers.stream().mapToInt(Integer::valueOf).toArray();
                descriptionTexts = new String[stringList.size()];
                descriptionTexts = stringList.toArray(descriptionTexts);
                candleChart.setDescriptionCustom(descriptionColors, descriptionTexts);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * All three band positions use the first parameter as their offset. For example, with a first
     * parameter of 20, bar 50 reads entry 30 from each band.
     */
    private void describeBOLL(int i, IndexBean indexBean) {
        try {
            List<IndexParamBean> paramBeans = indexBean.getParams();
            int index_up = i - paramBeans.get(0).getValue();
            int index_mb = i - paramBeans.get(0).getValue();
            int index_dn = i - paramBeans.get(0).getValue();

            NumberFormat df = new DecimalFormat("####.##");

            // Only the up band's range is checked. When the bar is before the bands begin, the
            // previous description stays unchanged.
            if (index_up >= 0 && index_up <= dataParser.getBollDataUP().size() - 1) {
                int[] colors = new int[]{ContextCompat.getColor(context, MaColorPalette.getColors().get(1)), ContextCompat.getColor(context, MaColorPalette.getColors().get(0)), ContextCompat.getColor(context, MaColorPalette.getColors().get(2))};
                String[] texts = new String[]{"BOLL   UP:" + df.format(dataParser.getBollDataUP().get(index_up).getY()), "MB:" + df.format(dataParser.getBollDataMB().get(index_mb).getY()), "DN:" + df.format(dataParser.getBollDataDN().get(index_dn).getY())};
                descriptionColors = colors;
                descriptionTexts = texts;
                candleChart.setDescriptionCustom(descriptionColors, descriptionTexts);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The header lists every parameter, such as "BBI(3,6,12,24)   BBI:", followed by the value at
     * bar i.
     */
    private void describeBBI(int i, IndexBean indexBean) {
        try {
            List<IndexParamBean> paramBeans = indexBean.getParams();
            String chooseName = "BBI";

            // The closing bracket and the label are added only after the last parameter, so a bean
            // with no parameters leaves the header as just "(".
            String str = "(";
            for (int index = 0; index < paramBeans.size(); index++) {
                if (index == paramBeans.size() - 1) {
                    str += (paramBeans.get(index).getValue() + ")   " + chooseName + ":");
                } else {
                    str += (paramBeans.get(index).getValue() + ",");
                }
            }
            NumberFormat df = new DecimalFormat("####.##");

            int[] colors = new int[]{ContextCompat.getColor(context, MaColorPalette.getColors().get(0))};
            // No range check is done here. An index outside the BBI list throws an exception,
            // which is printed, and the old text stays.
            String[] texts = new String[]{chooseName + str + df.format(dataParser.getBbiList().get(i).getY())};
            descriptionColors = colors;
            descriptionTexts = texts;
            candleChart.setDescriptionCustom(descriptionColors, descriptionTexts);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The text has the same header layout as BBI. A decreasing SAR point gets a leading minus
     * sign, so the description shows the direction without a colour change.
     */
    private void describeSAR(int i, IndexBean indexBean) {
        try {
            List<IndexParamBean> paramBeans = indexBean.getParams();
            String chooseName = "SAR";

            String str = "(";
            for (int index = 0; index < paramBeans.size(); index++) {
                if (index == paramBeans.size() - 1) {
                    str += (paramBeans.get(index).getValue() + ")   " + chooseName + ":");
                } else {
                    str += (paramBeans.get(index).getValue() + ",");
                }
            }
            NumberFormat df = new DecimalFormat("####.##");

            int[] colors = new int[]{ContextCompat.getColor(context, MaColorPalette.getColors().get(0))};
            String[] texts;
            // The SAR model list is indexed directly by bar. An out-of-range index is caught and
            // printed.
            SAREntity.SARModel model = (SAREntity.SARModel) dataParser.getSARModelList().get(i);
            if (model.isIncrease)
                texts = new String[]{chooseName + str + df.format(model.sar)};
            else
                texts = new String[]{chooseName + str + "-" + df.format(model.sar)};

            descriptionColors = colors;
            descriptionTexts = texts;
            candleChart.setDescriptionCustom(descriptionColors, descriptionTexts);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The two custom main indicators have no per-bar values, so their descriptions are fixed text
     * in palette colour 0 and ignore the bar index.
     */
    private void describeVolumeSystem() {
        try {
            int[] colors = new int[]{ContextCompat.getColor(context, MaColorPalette.getColors().get(0))};
            String[] texts = new String[]{"天眼能量系统"};
            descriptionColors = colors;
            descriptionTexts = texts;
            candleChart.setDescriptionCustom(descriptionColors, descriptionTexts);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void describeIntelligence() {
        try {
            int[] colors = new int[]{ContextCompat.getColor(context, MaColorPalette.getColors().get(0))};
            String[] texts = new String[]{"天眼智能系统"};
            descriptionColors = colors;
            descriptionTexts = texts;
            candleChart.setDescriptionCustom(descriptionColors, descriptionTexts);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows K, D and J at bar i in palette colours 0, 1 and 2, the same colours setKDJData uses.
     * Only the K list's range is checked.
     */
    private void describeKDJ(int i, SubIndexCombinedChart chart) {
        NumberFormat df = new DecimalFormat("####.##");
        // When the index is out of range, the chart keeps its previous description.
        if (i >= 0 && i <= dataParser.getkData().size() - 1) {
            int[] colors = new int[]{ContextCompat.getColor(context, MaColorPalette.getColors().get(0)), ContextCompat.getColor(context, MaColorPalette.getColors().get(1)), ContextCompat.getColor(context, MaColorPalette.getColors().get(2))};
            String[] texts = new String[]{"                  KDJ    K:" + df.format(dataParser.getkData().get(i).getY()), "D:" + df.format(dataParser.getdData().get(i).getY()), "J:" + df.format(dataParser.getjData().get(i).getY())};
            descriptionColors = colors;
            descriptionTexts = texts;
            chart.setDescriptionCustom(descriptionColors, descriptionTexts);
        }
    }

    /**
     * The header lists every RSI period, such as "RSI(6,12,24)". Each series then appears as RSI1,
     * RSI2 and so on in the palette colour of its position.
     */
    private void describeRSI(int i, IndexBean indexBean, SubIndexCombinedChart chart) {
        try {
            NumberFormat df = new DecimalFormat("####.##");
            List<IndexParamBean> paramBeans = indexBean.getParams();
            List<String> stringList = new ArrayList<>();
            List<Integer> integers = new ArrayList<>();

            // The periods are joined by commas, and the closing bracket comes after the last one.
            String str = "(";
            for (int index = 0; index < paramBeans.size(); index++) {
                if (index == paramBeans.size() - 1) {
                    str += (paramBeans.get(index).getValue() + ")   ");
                } else {
                    str += (paramBeans.get(index).getValue() + ",");
                }
            }

            stringList.add("                  RSI" + str);
            integers.add(ContextCompat.getColor(context, MaColorPalette.getColors().get(0)));

            for (int index = 0; index < paramBeans.size(); index++) {
                // A zero period, a negative bar index, and a series that is missing or too short
                // each skip that series.
                if (paramBeans.get(index).getValue() == 0 || i < 0 || dataParser.getRsiData(index) == null || dataParser.getRsiData(index).isEmpty() || dataParser.getRsiData(index).size() <= i)
                    continue;
                // The label uses position + 1, not the period value. This matches the line labels
                // set in setRSIData.
                stringList.add("RSI" + (index + 1) + "  " + df.format(dataParser.getRsiData(index).get(i).getY()));
                integers.add(ContextCompat.getColor(context, MaColorPalette.getColors().get(index)));

            }

            if (stringList.size() != 0) {
                descriptionColors = integers.stream().mapToInt(Integer::valueOf).toArray();
                descriptionTexts = new String[stringList.size()];
                descriptionTexts = stringList.toArray(descriptionTexts);
                chart.setDescriptionCustom(descriptionColors, descriptionTexts);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Built like the RSI description. A header lists the periods, and each present series is
     * labelled BIAS1, BIAS2 and so on.
     */
    private void describeBIAS(int i, IndexBean indexBean, SubIndexCombinedChart chart) {
        try {
            NumberFormat df = new DecimalFormat("####.##");
            List<IndexParamBean> paramBeans = indexBean.getParams();
            List<String> stringList = new ArrayList<>();
            List<Integer> integers = new ArrayList<>();

            String str = "(";
            for (int index = 0; index < paramBeans.size(); index++) {
                if (index == paramBeans.size() - 1) {
                    str += (paramBeans.get(index).getValue() + ")   ");
                } else {
                    str += (paramBeans.get(index).getValue() + ",");
                }
            }

            stringList.add("                  BIAS" + str);
            integers.add(ContextCompat.getColor(context, MaColorPalette.getColors().get(0)));

            for (int index = 0; index < paramBeans.size(); index++) {
                if (paramBeans.get(index).getValue() == 0 || i < 0 || dataParser.getBiasList(index) == null || dataParser.getBiasList(index).isEmpty() || dataParser.getBiasList(index).size() <= i)
                    continue;
                stringList.add("BIAS" + (index + 1) + "  " + df.format(dataParser.getBiasList(index).get(i).getY()));
                integers.add(ContextCompat.getColor(context, MaColorPalette.getColors().get(index)));
            }

            if (stringList.size() != 0) {
                descriptionColors = integers.stream().mapToInt(Integer::valueOf).toArray();
                descriptionTexts = new String[stringList.size()];
                descriptionTexts = stringList.toArray(descriptionTexts);
                chart.setDescriptionCustom(descriptionColors, descriptionTexts);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows one WR value at bar i, with the first parameter in the label. Only a negative index is
     * rejected here; an index past the end throws, and the exception is caught and printed.
     */
    private void describeWR(int i, IndexBean indexBean, SubIndexCombinedChart chart) {
        try {
            NumberFormat df = new DecimalFormat("####.##");
            List<IndexParamBean> paramBeans = indexBean.getParams();
            if (i >= 0) {
                int[] colors = new int[]{ContextCompat.getColor(context, MaColorPalette.getColors().get(0))};
                String[] texts = new String[]{"                  WR(" + paramBeans.get(0).getValue() + ")    WR " + df.format(dataParser.getWrData().get(i).getY())};
                descriptionColors = colors;
                descriptionTexts = texts;
                chart.setDescriptionCustom(descriptionColors, descriptionTexts);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the CCI value at bar i. When the index is outside the CCI list, the previous text is
     * kept.
     */
    private void describeCCI(int i, SubIndexCombinedChart chart) {
        NumberFormat df = new DecimalFormat("####.##");
        if (i >= 0 && i <= dataParser.getCciData().size() - 1) {
            int[] colors = new int[]{ContextCompat.getColor(context, MaColorPalette.getColors().get(0))};
            String[] texts = new String[]{"                  CCI    CCI:" + df.format(dataParser.getCciData().get(i).getY())};
            descriptionColors = colors;
            descriptionTexts = texts;
            chart.setDescriptionCustom(descriptionColors, descriptionTexts);
        }
    }

    /**
     * Series 0 is shown as CR, and series n as CRMAn. This is the same naming setCRData uses for
     * its lines.
     */
    private void describeCR(int i, IndexBean indexBean, SubIndexCombinedChart chart) {
        try {
            NumberFormat df = new DecimalFormat("####.##");
            List<IndexParamBean> paramBeans = indexBean.getParams();
            List<String> stringList = new ArrayList<>();
            List<Integer> integers = new ArrayList<>();

            String str = "(";
            for (int index = 0; index < paramBeans.size(); index++) {
                if (index == paramBeans.size() - 1) {
                    str += (paramBeans.get(index).getValue() + ")   ");
                } else {
                    str += (paramBeans.get(index).getValue() + ",");
                }
            }

            stringList.add("                  CR" + str);
            integers.add(ContextCompat.getColor(context, MaColorPalette.getColors().get(0)));

            for (int index = 0; index < paramBeans.size(); index++) {
                if (paramBeans.get(index).getValue() == 0 || i < 0 || dataParser.getCrList(index) == null || dataParser.getCrList(index).isEmpty() || dataParser.getCrList(index).size() <= i)
                    continue;
                // Both branches use the palette colour of the series position, so the text colour
                // matches the line colour.
                if (index == 0) {
                    stringList.add("CR" + "  " + df.format(dataParser.getCrList(index).get(i).getY()));
                    integers.add(ContextCompat.getColor(context, MaColorPalette.getColors().get(index)));
                } else {
                    stringList.add("CRMA" + (index) + "  " + df.format(dataParser.getCrList(index).get(i).getY()));
                    integers.add(ContextCompat.getColor(context, MaColorPalette.getColors().get(index)));
                }
            }

            if (stringList.size() != 0) {
                descriptionColors = integers.stream().mapToInt(Integer::valueOf).toArray();
                descriptionTexts = new String[stringList.size()];
                descriptionTexts = stringList.toArray(descriptionTexts);
                chart.setDescriptionCustom(descriptionColors, descriptionTexts);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows DDD and AMA at bar i. The header needs at least three parameters, and both lists must
     * be long enough for index i.
     */
    private void describeDMA(int i, IndexBean indexBean, SubIndexCombinedChart chart) {
        try {
            NumberFormat df = new DecimalFormat("####.##");
            List<IndexParamBean> paramBeans = indexBean.getParams();
            // Both lists are checked because either may be shorter than the bar list.
            if (i >= 0 && i < dataParser.getDddList().size() && i < dataParser.getAmaList().size()) {
                int[] colors = new int[]{ContextCompat.getColor(context, MaColorPalette.getColors().get(0)), ContextCompat.getColor(context, MaColorPalette.getColors().get(1))};
                String[] texts = new String[]{"                  DMA(" + paramBeans.get(0).getValue() + "," + paramBeans.get(1).getValue() + "," + paramBeans.get(2).getValue() + ")    DDD " + df.format(dataParser.getDddList().get(i).getY()), "AMA " + df.format(dataParser.getAmaList().get(i).getY())};
                descriptionColors = colors;
                descriptionTexts = texts;
                chart.setDescriptionCustom(descriptionColors, descriptionTexts);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows OBV at bar i. Only a negative index is rejected; a missing entry throws, and the
     * exception is caught and printed.
     */
    private void describeOBV(int i, SubIndexCombinedChart chart) {
        try {
            NumberFormat df = new DecimalFormat("####.##");
            if (i >= 0) {
                int[] colors = new int[]{ContextCompat.getColor(context, MaColorPalette.getColors().get(0))};
                String[] texts = new String[]{"                  OBV    OBV " + df.format(dataParser.getObvList().get(i).getY())};
                descriptionColors = colors;
                descriptionTexts = texts;
                chart.setDescriptionCustom(descriptionColors, descriptionTexts);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The first text holds only the header, with both parameters. The PSY value and the PSYMA
     * value follow as separate texts.
     */
    private void describePSY(int i, IndexBean indexBean, SubIndexCombinedChart chart) {
        try {
            NumberFormat df = new DecimalFormat("####.##");
            List<IndexParamBean> paramBeans = indexBean.getParams();
            if (i >= 0) {
                // Colour 0 appears twice, once for the header and once for the PSY value, so there
                // is one colour for each of the three texts.
                int[] colors = new int[]{ContextCompat.getColor(context, MaColorPalette.getColors().get(0)), ContextCompat.getColor(context, MaColorPalette.getColors().get(0)), ContextCompat.getColor(context, MaColorPalette.getColors().get(1))};
                String[] texts = new String[]{"                  PSY(" + paramBeans.get(0).getValue() + "," + paramBeans.get(1).getValue() + ")    ", "PSY " + df.format(dataParser.getPsyList().get(i).getY()), "PSYMA " + df.format(dataParser.getPsyMaList().get(i).getY())};
                descriptionColors = colors;
                descriptionTexts = texts;
                chart.setDescriptionCustom(descriptionColors, descriptionTexts);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the bar volume, and also OPID when that series reaches bar i. OPID is scaled back by
     * getOpidVolBalance before it is printed.
     */
    private void describeVolume(int i, SubIndexCombinedChart chart) {
        try {
            // When i is outside the bar entries, neither branch runs, and the previous colour and
            // text arrays are written again.
            if (i >= 0 && i <= dataParser.getBarEntries().size() - 1) {
                // The OPID list can be shorter than the bar list. Bars beyond its end show volume
                // alone.
                if (i >= 0 && i <= dataParser.getOpidList().size() - 1) {
                    descriptionColors = new int[]{ContextCompat.getColor(context, MaColorPalette.getColors().get(1)), ContextCompat.getColor(context, MaColorPalette.getColors().get(0))};
                    descriptionTexts = new String[]{"                  CJL    VOL：" + dataParser.getBarEntries().get(i).getY(), "OPID：" + dataParser.getOpidList().get(i).getY() * dataParser.getOpidVolBalance()};
                } else {
                    descriptionColors = new int[]{ContextCompat.getColor(context, MaColorPalette.getColors().get(1))};
                    descriptionTexts = new String[]{"                  CJL    VOL：" + dataParser.getBarEntries().get(i).getY()};
                }
            }
            // This call runs even when i was out of range. The charts then show whatever the last
            // describe* method stored.
            chart.setDescriptionCustom(descriptionColors, descriptionTexts);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only the main-trend candle list's range is checked. The values printed come from the two
     * trend line lists at the same index.
     */
    private void describeSkyEyeOne(int i, SubIndexCombinedChart chart) {
        try {
            NumberFormat df = new DecimalFormat("####.##");
            if (i >= 0 && i <= dataParser.getSkyEyeNoOneMainTrendList().size() - 1) {
                int[] colors = new int[]{ContextCompat.getColor(context, MaColorPalette.getColors().get(0)), ContextCompat.getColor(context, MaColorPalette.getColors().get(1)), ContextCompat.getColor(context, MaColorPalette.getColors().get(3))};
                String[] texts = new String[]{"                  天眼1号 ", "主趋势 " + df.format(dataParser.getSkyEyeNoOneMainTrendLineList().get(i).getY()), "次趋势 " + df.format(dataParser.getSkyEyeNoOneTimeTrendLineList().get(i).getY())};
                descriptionColors = colors;
                descriptionTexts = texts;
                chart.setDescriptionCustom(descriptionColors, descriptionTexts);
            }
        } catch (Exception e) {

            Log.e(KLineCombinedChart.class.getSimpleName(), " " + e.getLocalizedMessage());
            e.printStackTrace();
        }

    }

    /**
     * Shows one value from the list that also feeds this indicator's bar set.
     */
    private void describeSkyEyeTwo(int i, SubIndexCombinedChart chart) {
        NumberFormat df = new DecimalFormat("####.##");
        if (i >= 0 && i <= dataParser.getSkyEyeNoTwoList().size() - 1) {
            int[] colors = new int[]{ContextCompat.getColor(context, MaColorPalette.getColors().get(0))};
            String[] texts = new String[]{"                  天眼2号 :" + df.format(dataParser.getSkyEyeNoTwoList().get(i).getY())};
            descriptionColors = colors;
            descriptionTexts = texts;
            chart.setDescriptionCustom(descriptionColors, descriptionTexts);

        }
    }

    /**
     * Shows DIFF and DEA. Both lists must reach bar i, or the previous text stays.
     */
    private void describeMACD(int i, SubIndexCombinedChart chart) {
        NumberFormat df = new DecimalFormat("####.##");
        if (i >= 0 && i < dataParser.getDeaData().size() && i < dataParser.getDifData().size()) {
            int[] colors = new int[]{ContextCompat.getColor(context, MaColorPalette.getColors().get(0)), ContextCompat.getColor(context, MaColorPalette.getColors().get(1))};
            String[] texts = new String[]{"                  MACD    DIFF " + df.format(dataParser.getDifData().get(i).getY()), "DEA " + df.format(dataParser.getDeaData().get(i).getY())};
            descriptionColors = colors;
            descriptionTexts = texts;
            chart.setDescriptionCustom(descriptionColors, descriptionTexts);
        }
    }

    /**
     * Turns on the chart's custom drawing and gradient background. The candles come from the
     * parser's own recoloured list, not the plain candle entries, and createCandleSet is told to
     * keep those custom colours.
     */
    private void setSkyEyeSmartData() {
        candleChart.setDraw(true);
        candleChart.setDrawGradientBg(true);
        dataParser.initSkyEyeSmartAnalysis(this.kLines);

        // 数据绑定
        candleYAxis.setValueFormatter(new PriceValueFormatter(markerDecimals));

        // Passing true to createCandleSet keeps the per-entry colours from this list instead of
        // the standard rise and fall colours.
        CandleDataSet candleDataSet = createCandleSet(dataParser.getSkyEyeSmartKLineList(), true);
        CandleData candleData = new CandleData(candleDataSet);
        ArrayList<ILineDataSet> lineDataSets = new ArrayList<ILineDataSet>();
        LineDataSet lineSet = createLineSet(0, "梦想线1", dataParser.getSkyEyeSmartDreamOneLineList());
        lineSet.setCustomLineColor(true);
        lineDataSets.add(lineSet);
        lineSet = createLineSet(1, "梦想线2", dataParser.getSkyEyeSmartDreamTwoLineList());
        lineSet.setCustomLineColor(true);
        lineDataSets.add(lineSet);
        lineSet = createLineSet(2, "梦想线3", dataParser.getSkyEyeSmartDreamThreeLineList());
        lineSet.setCustomLineColor(true);
        // Only the third line is dashed. The 10, 10 dash pattern sets dash and gap lengths, and
        // the final 10 is the phase.
        lineSet.enableDashedLine(10, 10, 10);
        lineDataSets.add(lineSet);
        LineData lineData = new LineData(lineDataSets);
        CombinedData combinedData = new CombinedData();
        combinedData.setData(lineData);
        combinedData.setData(candleData);
        candleChart.setData(combinedData);
    }

    /**
     * Works like setSkyEyeSmartData, with a custom gradient background and recoloured candles, but
     * it draws three lines from the volume analysis series.
     */
    private void setVolumeAnalysisData() {
        candleChart.setDraw(true);
        candleChart.setDrawGradientBg(true);
        dataParser.initSkyEyeVolumeAnalysis(this.kLines);

        // 数据绑定
        candleYAxis.setValueFormatter(new PriceValueFormatter(markerDecimals));

        CandleDataSet candleDataSet = createCandleSet(dataParser.getSkyEyeVolumeKLineList(), true);
        CandleData candleData = new CandleData(candleDataSet);
        ArrayList<ILineDataSet> lineDataSets = new ArrayList<ILineDataSet>();
        LineDataSet lineSet = createLineSet(0, "梦想线", dataParser.getSkyEyeVolumeDreamLineList());
        lineSet.setCustomLineColor(true);
        lineDataSets.add(lineSet);
        lineSet = createLineSet(1, "mah", dataParser.getSkyEyeVolumeMahLineList());
        lineSet.setCustomLineColor(true);
        lineDataSets.add(lineSet);
        lineSet = createLineSet(2, "mal", dataParser.getSkyEyeVolumeMalLineList());
        lineSet.setCustomLineColor(true);
        lineDataSets.add(lineSet);
        LineData lineData = new LineData(lineDataSets);
        CombinedData combinedData = new CombinedData();
        combinedData.setData(lineData);
        combinedData.setData(candleData);
        candleChart.setData(combinedData);
    }

    /**
     * Clamps subIndexType to 0 without saving it. This differs from updateSubIndexSelection, which
     * prefers position 1 and saves the value.
     */
    protected void updateSubIndexDescription(int i) {
        if (subIndexType >= subIndexes.size()) {
            subIndexType = 0;
        }

        IndexBean indexBean = subIndexes.size() == 0 ? null : subIndexes.get(subIndexType);
        updateIndexDescription(indexBean, i);

    }

    /**
     * When no swing indicator is selected, the index chart's description falls back to MACD. The
     * cases match setSubIndexChart.
     */
    private void updateIndexDescription(IndexBean indexBean, int index) {
        if (indexBean == null) {
            describeMACD(index, indexChart);
            return;
        }
        switch (indexBean.getName()) {
            case "天眼1号":
                describeSkyEyeOne(index, indexChart);
                break;
            case "天眼2号":
                describeSkyEyeTwo(index, indexChart);
                break;
            case "MACD":
                describeMACD(index, indexChart);
                break;
            case "KDJ":
                describeKDJ(index, indexChart);
                break;
            case "OBV":
                describeOBV(index, indexChart);
                break;
            case "DMA":
                describeDMA(index, indexBean, indexChart);
                break;
            case "PSY":
                describePSY(index, indexBean, indexChart);
                break;
            case "CJL":
                describeVolume(index, indexChart);
                break;
            case "BIAS":
                describeBIAS(index, indexBean, indexChart);
                break;
            case "CCI":
                describeCCI(index, indexChart);
                break;
            case "WR":
                describeWR(index, indexBean, indexChart);
                break;
            case "RSI":
                describeRSI(index, indexBean, indexChart);
                break;
            case "CR":
                describeCR(index, indexBean, indexChart);
                break;

            default:
        }
    }

    /**
     * When no swing indicator is selected, the volume chart's description shows plain volume, the
     * same fallback the old style always uses.
     */
    private void updateSubVolDescription(IndexBean indexBean, int index) {
        if (indexBean == null) {
            describeVolume(index, volumeChart);
            return;
        }
        switch (indexBean.getName()) {
            case "天眼1号":
                describeSkyEyeOne(index, volumeChart);
                break;
            case "天眼2号":
                describeSkyEyeTwo(index, volumeChart);
                break;
            case "MACD":
                describeMACD(index, volumeChart);
                break;
            case "KDJ":
                describeKDJ(index, volumeChart);
                break;
            case "OBV":
                describeOBV(index, volumeChart);
                break;
            case "DMA":
                describeDMA(index, indexBean, volumeChart);
                break;
            case "PSY":
                describePSY(index, indexBean, volumeChart);
                break;
            case "CJL":
                describeVolume(index, volumeChart);
                break;
            case "BIAS":
                describeBIAS(index, indexBean, volumeChart);
                break;

            case "CCI":
                describeCCI(index, volumeChart);
                break;
            case "WR":
                describeWR(index, indexBean, volumeChart);
                break;
            case "RSI":
                describeRSI(index, indexBean, volumeChart);
                break;
            case "CR":
                describeCR(index, indexBean, volumeChart);
                break;
            default:
        }
    }


    /**
     * Builds the candle set that every main chart and the tag chart use. The rise and fall colours
     * and the stroke style follow the light or dark theme, and the set carries every trading
     * overlay.
     */
    private CandleDataSet createCandleSet(ArrayList<CandleEntry> entries, final boolean isCustomCandleColor) {
        CandleDataSet candleDataSet = new CandleDataSet(entries, "KLine");
        candleDataSet.setDrawHorizontalHighlightIndicator(false);
        candleDataSet.setHighlightEnabled(true);
        candleDataSet.setHighLightColor(context.getResources().getColor(R.color.white)); // 高亮颜色
        candleDataSet.setAxisDependency(YAxis.AxisDependency.LEFT); // 设置Y轴依赖
        // On the light theme, rising candles are filled. On the dark theme, they are hollow
        // outlines. Falling candles are filled on both.
        if (Config.isDefaultLight) {
            candleDataSet.setDecreasingColor(this.context.getResources().getColor(R.color.linsale_color_light)); // 设置下跌颜色
            candleDataSet.setDecreasingPaintStyle(Paint.Style.FILL);

            candleDataSet.setIncreasingColor(this.context.getResources().getColor(R.color.laght_light)); // 设置上涨颜色
            candleDataSet.setIncreasingPaintStyle(Paint.Style.FILL);

            candleDataSet.setNeutralColor(this.context.getResources().getColor(R.color.black)); // 设置平盘颜色
        } else {
            candleDataSet.setDecreasingColor(this.context.getResources().getColor(R.color.linsale_color)); // 设置下跌颜色
            candleDataSet.setDecreasingPaintStyle(Paint.Style.FILL);

            candleDataSet.setIncreasingColor(this.context.getResources().getColor(R.color.laght)); // 设置上涨颜色
            candleDataSet.setIncreasingPaintStyle(Paint.Style.STROKE);

            candleDataSet.setNeutralColor(this.context.getResources().getColor(R.color.white)); // 设置平盘颜色
        }
        candleDataSet.setShadowColorSameAsCandle(true); // 阴影与蜡烛颜色相同
        candleDataSet.setValueTextSize(10f); // 设置值文本大小
        candleDataSet.setDrawValues(true); // 绘制值

        // When this is true, the set is meant to use per-entry colours from the custom indicator
        // lists instead of the rise and fall colours.
        candleDataSet.setCustomCandleColor(isCustomCandleColor);

        // The overlay switches are copied by value when the set is built, so a later change to a
        // flag such as showOrder reaches the chart only when the next rebuild calls this method.
        // The lists passed are the same objects that the setters clear and refill.
        candleDataSet.setShowPositionLine(showPosition);
        candleDataSet.setShowStopLossLine(showStopLoss);
        candleDataSet.setPositionDataList(positionDataList);
        candleDataSet.setShowPositionTemp(showPositionTemp);

        candleDataSet.setShowStopLossTemp(showStopLossTemp);

        candleDataSet.setOrderDataList(orderDataList);
        candleDataSet.setShowOrder(showOrder);
        candleDataSet.setShowOrderTemp(showOrderTemp);

        candleDataSet.setAnalysisDataList(analysisDataList);
        candleDataSet.setShowAnalysis(showAnalysis);
        candleDataSet.setShowAnalysisTemp(showAnalysisTemp);
        // Requires a MarketActivity context. The analysis line helper comes from the activity.
        candleDataSet.setAnalysisLineHelper(((MarketActivity) context).getAnalysisLineHelper());

        candleDataSet.setShowWarning(showWarning);
        candleDataSet.setShowWarningTemp(showWarningTemp);
        candleDataSet.setPriceWarningBean(priceWarningBean);

        candleDataSet.setGuadanDataList(guadanDataList);
        candleDataSet.setShowGuadan(showGuadan);
        candleDataSet.setShowGuadanTemp(showGuadanTemp);

        return candleDataSet;
    }


    /**
     * The entry point for a full load. Bars are merged and the parser updated synchronously, while
     * the chart rebuild is posted to the handler so it runs on the UI thread.
     */
    public void setKLineData(ArrayList<KLineBean> datas, KLinePeriod kLinePeriod) {
        try {
            // Any exception during the merge is printed, and the rebuild message is not sent.
            loadKLines(datas, kLinePeriod);
            // Message 1 leads to refreshAllCharts, which exits early if the merge left kLines
            // empty.
            uiHandler.sendEmptyMessage(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a batch of live quotes to the bar list. When a quote falls inside the last bar's
     * period, that bar is updated; when it is later than the bar's end and the total volume
     * changed, a new bar is appended. Quotes that arrive before the first rebuild are buffered and
     * replayed by mergeMarketResponses.
     */
    public synchronized void onMarketUpdate(List<SendMarketResposeOuterClass.SendMarketRespose> datas, KLinePeriod kLinePeriod, boolean isPanel) {
        lastRefreshTime = System.currentTimeMillis();
        // Ticks are ignored until setKLineData has loaded at least one bar, because every branch
        // reads the last bar.
        if (this.kLines == null) {
            return;
        }
        // 检查kLineDatas是否为空
        if (this.kLines.isEmpty()) {
            return;
        }
        // 首次加载时先缓存行情数据
        if (this.needsInitialLoad) {
            // The first batch after a load is stored in pendingMarketResponses.
            // mergeMarketResponses replays it and clears needsInitialLoad.
            this.pendingMarketResponses.addAll(datas);
        }
        try {
            mergeMarketResponses(kLinePeriod);
            // This flag is read after mergeMarketResponses has cleared it, so the loop runs on
            // every call that reaches it, including the one that first cleared the flag.
            if (!this.needsInitialLoad) {
                for (int i = 0; i < datas.size(); i++) {

                    // 在当前K线的时间段内
                    if (KLineMerger.isSamePeriod(DateUtils.parse(datas.get(i).getUpdateTime()).getTime(), this.kLines.get(this.kLines.size() - 1))) {
                        // 更新最后一根K线数据
                        this.kLines.get(this.kLines.size() - 1).low = this.kLines.get(this.kLines.size() - 1).low < datas.get(i).getLastPrice() ? this.kLines.get(this.kLines.size() - 1).low : (float) datas.get(i).getLastPrice();
                        // The high and low only widen. For example, a bar with a low of 10.2 and a
                        // high of 10.8 that receives a tick at 10.9 keeps its low of 10.2 and gets
                        // a high of 10.9.
                        this.kLines.get(this.kLines.size() - 1).high = this.kLines.get(this.kLines.size() - 1).high > datas.get(i).getLastPrice() ? this.kLines.get(this.kLines.size() - 1).high : (float) datas.get(i).getLastPrice();
                        // 成交量取总成交量与K线总成交量的差值，不小于已有成交量
                        float timeVol = (float) MathUtil.subtract(datas.get(i).getTotalVolume(), this.kLines.get(this.kLines.size() - 1).totalVol);
                        // The tick's volume is its total volume minus the bar's stored total. The
                        // bar keeps the larger of that difference and its current vol; for
                        // example, a stored total of 1000, a current vol of 30 and a tick total of
                        // 1012 leave vol at 30.
                        this.kLines.get(this.kLines.size() - 1).vol = timeVol >= this.kLines.get(this.kLines.size() - 1).vol ? timeVol : this.kLines.get(this.kLines.size() - 1).vol;

                        // Close, open interest, the last update time and the running total all
                        // take the tick's values. The next tick's volume difference is measured
                        // from this new total.
                        this.kLines.get(this.kLines.size() - 1).close = (float) datas.get(i).getLastPrice();
                        this.kLines.get(this.kLines.size() - 1).openInterest = (float) datas.get(i).getOpenInterest();
                        this.kLines.get(this.kLines.size() - 1).date = DateUtils.toDateString(DateUtils.parse(datas.get(i).getUpdateTime()));
                        // Saving the total here makes the next tick's difference cover only the
                        // volume traded since this tick.
                        this.kLines.get(this.kLines.size() - 1).totalVol = datas.get(i).getTotalVolume();
                    } else {
                        // 最新时间大于最后一根K线的结束时间，才生成新的K线数据
                        if ((DateUtils.parse(datas.get(i).getUpdateTime()).getTime() > DateUtils.parse(this.kLines.get(this.kLines.size() - 1).strEndDate).getTime())) {
                            // A new bar is started only when the tick is later than the current
                            // bar's end time and the total volume has changed. A quote with an
                            // unchanged total does not create an empty bar.
                            float totalVolume = datas.get(i).getTotalVolume();
                            // 总成交量一样时不生成
                            if ((totalVolume - this.kLines.get(this.kLines.size() - 1).totalVol) != 0) {

                                // 距上次更新超过5分钟
                                if (DateUtils.parse(datas.get(i).getUpdateTime()).getTime() - DateUtils.parse(this.kLines.get(this.kLines.size() - 1).date).getTime() > 1000 * 60 * 5) {

                                    // When more than five minutes separate the tick from the last
                                    // bar's latest update, the activity is asked to reload. The
                                    // new bar is still appended below.
                                    TagLog.log("shuaxin", "000");
                                    ((MarketActivity) context).refreshPage(2);

                                }

                                // A new bar opens at the tick price, so open, high, low and close
                                // are all equal. Its volume is the change in total volume since
                                // the previous bar.
                                KLineBean kLineBean = new KLineBean();
                                kLineBean.close = (float) datas.get(i).getLastPrice();
                                kLineBean.high = (float) datas.get(i).getLastPrice();
                                kLineBean.low = (float) datas.get(i).getLastPrice();
                                kLineBean.open = (float) datas.get(i).getLastPrice();
                                kLineBean.openInterest = (float) datas.get(i).getOpenInterest();
                                kLineBean.vol = totalVolume - this.kLines.get(this.kLines.size() - 1).totalVol;
                                kLineBean.date = DateUtils.toDateString(DateUtils.parse(datas.get(i).getUpdateTime()));
                                kLineBean.strAllDate = DateUtils.toDateString(DateUtils.parse(datas.get(i).getUpdateTime()));
                                kLineBean.totalVol = datas.get(i).getTotalVolume();

                                // alignToPeriod snaps the new bar to the period boundary and may
                                // return null. A null result, or a bar earlier than the last one,
                                // is dropped, so bars stay in time order.
                                kLineBean = KLineMerger.alignToPeriod(kLineBean, kLinePeriod, allowTradeTime);
                                if (kLineBean != null && !isStaleDate(kLineBean.strAllDate)) {
                                    this.kLines.add(kLineBean);
                                }
                            }
                        }
                    }
                }

                // Operator precedence makes this condition read as FiveSecond OR (OneMinute with
                // an interval of 5 or less), and the whole thing is then ANDed with the countdown
                // flags and isPanel. For example, a 15-minute period never starts the countdown.
                if ((kLinePeriod.getTimeUnit() == EnumTimeUnitOuterClass.EnumTimeUnit.FiveSecond || kLinePeriod.getTimeUnit() == EnumTimeUnitOuterClass.EnumTimeUnit.OneMinute && kLinePeriod.getInterval() <= 5) &&
                        countDownEnabled && !countDownRunning && isPanel) {
                    // The remaining time is measured from the newest bar before the timer starts,
                    // and the timer is started only once until stopCountDown runs.
                    updateCountDown(this.kLines.get(this.kLines.size() - 1), kLinePeriod);
                    startCountDown();
                    countDownRunning = true;
                }

                // Only callers that pass isPanel get a redraw. The 300 ms delay lets several tick
                // batches share one refresh.
                if (isPanel) {
                    uiHandler.sendEmptyMessageDelayed(0, 300);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查日期是否早于最后一根K线
     */
    private boolean isStaleDate(String date) {
        // Reports whether date is earlier than the last bar's start time. With no bars, nothing
        // counts as stale.
        if (this.kLines == null || this.kLines.isEmpty())
            return false;
        // Dates that are equal are not stale, so a new bar in the same second as the last one is
        // still accepted.
        if (DateUtils.parse(this.kLines.get(this.kLines.size() - 1).strAllDate).getTime() > DateUtils.parse(date).getTime()) {
            return true;
        }
        return false;
    }

    /**
     * 计算倒计时时间
     */
    private void updateCountDown(KLineBean kLineBean, KLinePeriod kLinePeriod) {

        // The bar length covers only the two short time units. For any other unit it stays 0, and
        // IntervalTask would then reset the countdown to 0 on each tick.
        intervalMillis = 0;
        switch (kLinePeriod.getTimeUnit()) {
            case FiveSecond:
                // 将秒转换为毫秒
                intervalMillis += kLinePeriod.getInterval() * 1000;
                break;
            case OneMinute:
                // 将分钟转换为毫秒
                intervalMillis += kLinePeriod.getInterval() * 60 * 1000;
                break;
            default:
                break;
        }

        // The time left is the bar start plus the bar length minus the last update time. For
        // example, a one-minute bar whose last tick came 42 s after its start has 60000 - 42000 =
        // 18000 ms left.
        String endTime = kLineBean.date;
        countDownMillis = DateUtils.parse(kLineBean.strAllDate).getTime() + intervalMillis -
                DateUtils.parse(endTime).getTime();
    }

    /**
     * Cancels the task and the timer, and hides the countdown text. The next qualifying market
     * update can then start a fresh countdown.
     */
    public void stopCountDown() {
        if (intervalTask != null) {
            intervalTask.cancel();
            intervalTask = null;
        }

        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        // Clearing this flag lets onMarketUpdate start the countdown again.
        countDownRunning = false;
        countDownView.setVisibility(GONE);
    }

    /**
     * Reuses the timer if it already exists and replaces any scheduled task. This way only one
     * task posts countdown text.
     */
    private void startCountDown() {

        if (refreshTimer == null) {
            refreshTimer = new Timer();
        }

        if (intervalTask != null) {
            intervalTask.cancel();
            intervalTask = null;
        }

        intervalTask = new IntervalTask();
        // The first tick runs immediately and then once a second, on the Timer's background
        // thread.
        refreshTimer.schedule(intervalTask, 0, 1000);

    }

    // 绘制十字线和标记视图
    private void drawHighlightOverlay(Canvas canvas, CombinedChart chart) {
        // Draws the crosshair, a price marker and a time marker for each highlight on the given
        // chart. onDrawForeground passes the candle chart, and the lines span this whole view, so
        // one overlay covers all four charts.
        if (chart == null) {
            return;
        }
        if (chart.getHighlighted() == null) {
            return;
        }
        // 遍历所有高亮值
        for (int i = 0; i < chart.getHighlighted().length; i++) {
            // 获取当前高亮值和对应的实体
            Highlight highlight = chart.getHighlighted()[i];
            // The candle entry under the highlight supplies the bar index and the screen position.
            // Highlights with no matching candle entry are skipped.
            Entry highLightEntrys = chart.getCombinedData().getCandleData().getEntryForHighlight(highlight);
            // The highlight's x is the bar index. It is used directly as an index into kLines for
            // open interest, date and volume.
            int index = (int) highlight.getX();

            if (highLightEntrys == null) {
                continue;
            }
            // The highlight is skipped when the entry found is for a different bar than the
            // highlight's x.
            if (highLightEntrys.getXIndex() != (int) chart.getHighlighted()[i].getX()) {
                continue;
            }
            // The screen position of the highlighted entry. Its x sets the vertical line and the
            // marker side.
            float[] touchPostion = chart.getTouchPostion(highLightEntrys, highlight);
            // Drawing happens only when that point lies inside the content area of the candle,
            // index or volume chart.
            if (candleChart.getViewPortHandler().isInBounds(touchPostion[0], touchPostion[1])
                    || indexChart.getViewPortHandler().isInBounds(touchPostion[0], touchPostion[1])
                    || volumeChart.getViewPortHandler().isInBounds(touchPostion[0], touchPostion[1])) {

                ICandleDataSet candleDataSet = (ICandleDataSet) chart.getCombinedData().getCandleData().getDataSetForEntry(highLightEntrys);
                // The previous bar's candle is looked up, but the markers are given
                // getEntryForIndex(index - 1), clamped at 0, as the previous entry.
                List<CandleEntry> candleEntries = candleDataSet.getEntriesForXValue(index - 1);
                CandleEntry preEntry = null;
                if (index < 1 || candleEntries == null || candleEntries.isEmpty()) {
                } else preEntry = candleEntries.get(0);

                // 计算水平线的位置
                float y = highlight.getRawY() - DensityUtil2.dp2px(context, 100) - DensityUtil2.dp2px(context, 0.5f);
                // The horizontal line follows the raw touch Y, shifted up by a fixed 100.5 dp, and
                // spans the full view width.
                canvas.drawLine(0, y, getWidth(), y, crosshairPaint);

                // 计算垂直线的位置
                float x = touchPostion[0];
                // The vertical line starts 28 dp from the top and stops 20 dp above the bottom.
                canvas.drawLine(x, DensityUtil2.dp2px(context, 28), x, getHeight() - DensityUtil2.dp2px(context, 20), crosshairPaint);

                // These are the cumulative bottom edges of the three visible charts. They decide
                // which chart converts the line's Y into a value for the marker.
                float candleMaxY = this.candleChart.getHeight();
                float volumeMaxY = this.candleChart.getHeight() + this.volumeChart.getHeight();
                float indexMaxY = this.candleChart.getHeight() + this.volumeChart.getHeight() + this.indexChart.getHeight();
                float markerHeight = 0;

                if (y <= candleMaxY) {
                    markerHeight = this.candleChart.getYValue(y);
                } else if (y > candleMaxY && y <= volumeMaxY) {
                    // A line in the volume band is converted in volume chart coordinates. For
                    // example, with a candle height of 600, a Y of 700 reads volumeChart at 100.
                    markerHeight = this.volumeChart.getYValue(y - this.candleChart.getHeight());
                } else if (y > volumeMaxY && y <= indexMaxY) {
                    markerHeight = this.indexChart.getYValue(y - this.candleChart.getHeight() - this.volumeChart.getHeight());
                }

                // Open interest for the highlighted bar, shown by whichever price marker is drawn.
                float openInterest = this.kLines.get(index).openInterest;

                // 绘制标记视图
                if (x < DensityUtil2.dp2px(context, edgeMargin)) {
                    // When the crosshair is within 90 dp of the left edge, the marker is drawn on
                    // the right side. When it is within 90 dp of the screen's right edge, the
                    // marker is drawn on the left, so it never covers the bar under the finger.
                    drawSubMarker(canvas, openInterest, markerHeight, candleDataSet.getEntryForIndex(Math.max(index - 1, 0)), highLightEntrys, highlight);
                } else if (x > this.screenWidth - DensityUtil2.dp2px(context, edgeMargin)) {
                    drawMainMarker(canvas, openInterest, markerHeight, candleDataSet.getEntryForIndex(Math.max(index - 1, 0)), highLightEntrys, highlight);
                } else if (x < DensityUtil2.dp2px(context, edgeMargin) || x > this.screenWidth - DensityUtil2.dp2px(context, edgeMargin)) {

                } else {
                    // 主图的marker显示则优先显示；如果主图没显示，才显示副图的marker
                    if (this.candleMarker.rootLayout.getVisibility() == VISIBLE || this.subMarker.rootLayout.getVisibility() == VISIBLE) {
                        // In the middle zone, the marker stays on the side it was last drawn on,
                        // so it does not jump as the finger crosses the centre. The left-side
                        // marker is the default.
                        if (this.candleMarker.rootLayout.getVisibility() == VISIBLE) {
                            drawMainMarker(canvas, openInterest, markerHeight, candleDataSet.getEntryForIndex(Math.max(index - 1, 0)), highLightEntrys, highlight);
                        } else {
                            if (this.subMarker.rootLayout.getVisibility() == VISIBLE) {
                                drawSubMarker(canvas, openInterest, markerHeight, candleDataSet.getEntryForIndex(Math.max(index - 1, 0)), highLightEntrys, highlight);
                            }
                        }
                    } else {
                        drawMainMarker(canvas, openInterest, markerHeight, candleDataSet.getEntryForIndex(Math.max(index - 1, 0)), highLightEntrys, highlight);
                    }
                }

                // 时间指示view
                if (timeMarker != null) {

                    // The time marker reads the start and end strings of the highlighted bar from
                    // kLines.
                    String strDate = this.kLines.get((int) highlight.getX()).strAllDate;
                    String strEndDate = this.kLines.get((int) highlight.getX()).strEndDate;
                    // 准备数据
                    String tradingTime = "";
                    // 日k、周k、月k不显示结束时间
                    switch (this.periodType.getTimeUnit()) {
                        // For second and minute bars the text is the full start, a tilde, and the
                        // time part of the end, which is everything after its last space.
                        case FiveSecond:
                        case OneMinute:
                            tradingTime = strDate + "~" + strEndDate.substring(strEndDate.lastIndexOf(" ") + 1);//时分秒
                            break;
                        case OneHour:
                            // For hourly bars the text is the first 16 characters of the start, up
                            // to the minutes, then a tilde and the first five characters of the
                            // end's time part.
                            String strOrderDate = strDate.substring(0, 16);//年月日 时分
                            String strEndOrderDate = strEndDate.substring(strEndDate.lastIndexOf(" ") + 1).substring(0, 5);
                            tradingTime = strOrderDate + "~" + strEndOrderDate;
                            break;
                        // For daily bars only the date part before the last space is shown. Any
                        // other unit gives an empty text.
                        case OneDay:
                            tradingTime = strDate.substring(0, strDate.lastIndexOf(" "));//年月日
                            break;
                        default:
                            break;
                    }

                    timeMarker.setData(tradingTime);

                    timeMarker.refreshContent(highLightEntrys, highlight);

                    // The width of the text in pixels, used to keep the time marker inside the
                    // screen near the right edge.
                    float textWidth = measureTextWidth(context, tradingTime, timeMarker.getTextSize());

                    SimpleMarkerView markerView = timeMarker;
                    // The marker is measured and laid out by hand because it is drawn onto the
                    // canvas, not added to the view hierarchy.
                    markerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
                    // 绘制标记视图
                    if (x >= screenWidth - textWidth / 2) {
                        // Near the right edge the marker ends at the crosshair. Elsewhere it is
                        // centred on the crosshair, 20 dp above the bottom.
                        markerView.draw(canvas, x - timeMarker.getWidth(), this.getHeight() - DensityUtil2.dp2px(context, 20));
                    } else {
                        markerView.draw(canvas, x - timeMarker.getWidth() / 2, this.getHeight() - DensityUtil2.dp2px(context, 20));
                    }
                }
            }
        }
    }

    /**
     * Converts an sp text size to pixels with the display's scaled density, then measures the
     * text. For example, 10 sp at a scaled density of 3 gives 30 px.
     */
    public float measureTextWidth(Context context, String text, float textSizeSp) {
        TextPaint textPaint = new TextPaint();
        float textSizePx = context.getResources().getDisplayMetrics().scaledDensity * textSizeSp;
        textPaint.setTextSize(textSizePx);
        return textPaint.measureText(text);
    }

    /**
     * Draws the marker against the right edge of the candle chart's content, 30 dp from the top.
     * It then records that the right-side marker is the visible one.
     */
    private void drawSubMarker(Canvas canvas, float openInterest, float markerHeight, Entry lastEntry, Entry highLightEntry, Highlight highlight) {
        // 绘制右侧标记视图
        if (subMarker != null) {
            // markerHeight is the axis value under the horizontal line, not a pixel height.
            subMarker.setData(markerHeight);
            subMarker.setMarketdot(markerDecimals);
            if (lastEntry instanceof CandleEntry) {
                subMarker.setPreEntry((CandleEntry) lastEntry);
            }
            if (highLightEntry instanceof CandleEntry) {
                subMarker.setPreEntry((CandleEntry) lastEntry);
            }

            subMarker.setStrCcl(openInterest);

            // The date and volume come from kLines at the highlighted entry's x index.
            String date = this.kLines.get((int) highLightEntry.getXIndex()).strAllDate;
            float vol = this.kLines.get((int) highLightEntry.getXIndex()).vol;
            subMarker.setTime(date);
            subMarker.setVol(vol);

            subMarker.refreshContent(highLightEntry, highlight);

            subMarker.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            subMarker.layout(0, 0, subMarker.getMeasuredWidth(), subMarker.getMeasuredHeight());
            subMarker.draw(canvas, this.candleChart.getViewPortHandler().contentRight() - subMarker.getWidth(), DensityUtil2.dp2px(context, 30));
        }
        // These visibility flags hold no drawn view. drawHighlightOverlay reads them to keep the
        // marker on the same side.
        candleMarker.rootLayout.setVisibility(GONE);
        subMarker.rootLayout.setVisibility(VISIBLE);
    }

    /**
     * Draws the marker at the left edge, 30 dp from the top, and records that the left-side marker
     * is the visible one.
     */
    private void drawMainMarker(Canvas canvas, float openInterest, float markerHeight, Entry lastEntry, Entry highlightEntry, Highlight highlight) {
        // 绘制左侧标记视图
        if (candleMarker != null) {
            candleMarker.setData(markerHeight);
            candleMarker.setMarketdot(markerDecimals);
            if (lastEntry instanceof CandleEntry) {
                candleMarker.setPreEntry((CandleEntry) lastEntry);
            }
            candleMarker.setStrCcl(openInterest);

            // The bar's date and volume are read from kLines at the highlight's x value.
            String date = this.kLines.get((int) highlight.getX()).strAllDate;
            float vol = this.kLines.get((int) highlight.getX()).vol;
            candleMarker.setTime(date);
            candleMarker.setVol(vol);

            candleMarker.refreshContent(highlightEntry, highlight);

            candleMarker.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            candleMarker.layout(0, 0, candleMarker.getMeasuredWidth(), candleMarker.getMeasuredHeight());
            candleMarker.draw(canvas, 0, DensityUtil2.dp2px(context, 30));
        }
        candleMarker.rootLayout.setVisibility(VISIBLE);
        subMarker.rootLayout.setVisibility(GONE);
    }

    /**
     * Re-reads the countdown preference. Turning it off stops the timer right away; turning it on
     * takes effect at the next qualifying market update.
     */
    public void updateCountDownState() {
        countDownEnabled = (boolean) SharedPrefs.get(PreferenceKeys.COUNT_DOWN_ENABLED, false);
        if (!countDownEnabled) {
            stopCountDown();
        }
    }

    /**
     * 设置图表的视图的放大比例
     */
    public void zoomCharts(float scaleX, float scaleY) {
        // 对candleChart进行缩放
        this.candleChart.zoom(scaleX, scaleY, getWidth(), getHeight() / 2);
        // 对volumeChart进行缩放
        this.volumeChart.zoom(scaleX, scaleY, getWidth(), getHeight() / 2);
        // 对indexChart进行缩放
        this.indexChart.zoom(scaleX, scaleY, getWidth(), getHeight() / 2);
        // 对tagChart（透明图表）进行缩放
        this.tagChart.zoom(scaleX, scaleY, getWidth(), getHeight() / 2);
    }

    /**
     * Applies the label preference to the index chart only. The index chart is the one that shows
     * time labels under the sub charts.
     */
    public void refreshXAxisLabels() {
        // 更新副图X轴标签的可见性设置
        indexXAxis = indexChart.getXAxis();
        boolean isVisible = (boolean) SharedPrefs.get(PreferenceKeys.SHOW_LABEL_ENABLED, false);
        indexXAxis.setDrawLabels(isVisible);
        // 重绘视图
        invalidate();
    }

    /**
     * Redraws with fresh data and keeps the scroll position, because invalidateOnly is true.
     */
    public void refreshData() {
        refreshCharts(true);
    }

    /**
     * The period entries are fetched from the activity each time the menu opens, so changes to the
     * period list show up right away.
     */
    public void showPeriodMenu() {
        periodEntries = ((MarketActivity) context).getPieEntries();
        periodMenu = new CircleMenuPopupWindow(context, periodEntries);
        periodMenu.setCenterText("K线周期");
        periodMenu.initPopup();
        periodMenu.setCircleMenuListener(periodListener);
        // The offsets aim the popup at the centre of the candle chart. Half the chart height is
        // subtracted because a drop-down opens below its anchor.
        periodMenu.showAsDropDown(candleChart, getWidth() / 2 - periodMenu.getWidth() / 2, -candleChart.getHeight() / 2 - periodMenu.getHeight() / 2);
    }

    /**
     * Each call builds a new popup from the current mainIndexEntries and centres it over the
     * candle chart.
     */
    public void showMainIndexMenu() {
        mainIndexMenu = new CircleMenuPopupWindow(context, mainIndexEntries);
        mainIndexMenu.setCenterText("主图指标");
        mainIndexMenu.initPopup();
        mainIndexMenu.setCircleMenuListener(mainIndexListener);
        mainIndexMenu.showAsDropDown(candleChart, getWidth() / 2 - mainIndexMenu.getWidth() / 2, -candleChart.getHeight() / 2 - mainIndexMenu.getHeight() / 2);
    }

    /**
     * Centred over the index chart. The choice is handled by subIndexListener.
     */
    public void showSubIndexMenu() {
        subIndexMenu = new CircleMenuPopupWindow(context, subIndexEntries);
        subIndexMenu.setCenterText("副图指标");
        subIndexMenu.initPopup();
        subIndexMenu.setCircleMenuListener(subIndexListener);
        subIndexMenu.showAsDropDown(indexChart, getWidth() / 2 - subIndexMenu.getWidth() / 2, -indexChart.getHeight() / 2 - subIndexMenu.getHeight() / 2);
    }

    /**
     * Uses the same swing indicator entries as the index menu, but it is centred over the volume
     * chart and handled by subVolListener.
     */
    public void showSubVolMenu() {
        subVolMenu = new CircleMenuPopupWindow(context, subIndexEntries);
        subVolMenu.setCenterText("副图指标");
        subVolMenu.initPopup();
        subVolMenu.setCircleMenuListener(subVolListener);
        subVolMenu.showAsDropDown(volumeChart, getWidth() / 2 - subVolMenu.getWidth() / 2, -volumeChart.getHeight() / 2 - subVolMenu.getHeight() / 2);
    }

    @Override
    public void onAutoScrollChanged(ChartSyncGestureListener listener, boolean enabled) {
        // The gesture listener reports whether the user is at the newest bar. refreshCharts
        // auto-scrolls only while this is true.
        autoScrollEnabled = enabled;
    }

    @Override
    public void onRangeChanged(int firstVisible, int lastVisible) {
        // The first and last visible bar indices are passed to the activity.
        MarketActivity activity = (MarketActivity) context;
        activity.onVisibleRangeChanged(firstVisible, lastVisible);
    }

    @Override
    public void onScrolled(float scrollDistance, boolean isToLeft) {
        // No older data is requested while the crosshair is shown or when no load listener is set.
        if (this.showTagHighlight || loadListener == null) return;

        // The scroll distance, truncated to an int, is treated as a bar position and must lie
        // inside kLines. This also keeps an empty list from reaching kLines.get(0).
        int position = (int) scrollDistance;
        if (position < 0 || position > kLines.size() - 1) return;

        // 滑到左侧时请求加载更早的数据
        String firstDate = kLines.get(0).strAllDate;
        // Only leftward scrolls request more data, and only when the oldest bar has a start date
        // to use as the boundary.
        if (StringUtils.isEmpty(firstDate) || !isToLeft) return;

        // This flag stays set until setPrepending clears it. The next load then inserts the bars
        // at the front and keeps the zoom level.
        prepending = isToLeft;
        loadListener.onLoadRequested(firstDate);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    /**
     * The overlay is drawn in the foreground pass, above all four child charts. Drawing errors are
     * caught, so a bad index never crashes the layout.
     */
    @Override
    public void onDrawForeground(Canvas canvas) {
        super.onDrawForeground(canvas);
        try {
            if (showTagHighlight) {
                drawHighlightOverlay(canvas, candleChart);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties all four charts and their viewport offsets and jobs, clears the parser cache, and
     * stops the countdown. The view can then load a different symbol or period.
     */
    public void clearAll() {
        candleChart.clear();
        volumeChart.clear();
        indexChart.clear();
        tagChart.clear();
        // Resetting offsets and clearing the pending viewport jobs keeps earlier moves and zooms
        // from acting on the next data set.
        candleChart.resetViewPortOffsets();
        volumeChart.resetViewPortOffsets();
        indexChart.resetViewPortOffsets();
        tagChart.resetViewPortOffsets();

        candleChart.clearAllViewportJobs();
        volumeChart.clearAllViewportJobs();
        indexChart.clearAllViewportJobs();
        tagChart.clearAllViewportJobs();
        if (dataParser != null) {
            dataParser.clearCacheValues();
        }
        // stopCountDown also hides the countdown text.
        stopCountDown();
    }

    /**
     * Drops all pending refresh and countdown messages. After this, tick updates and the timer can
     * no longer reach the charts through the handler.
     */
    public void releaseHandler() {
        // 释放Handler的引用
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
    }

    /**
     * Empties the buffered quotes, the live bar list and the merge cache.
     */
    public void clearCachedData() {

        if (pendingMarketResponses != null) {
            pendingMarketResponses.clear();
        }
        if (kLines != null) {
            kLines.clear();
        }
        if (cachedKLines != null) {
            cachedKLines.clear();
        }
    }

    /**
     * Clears the tag chart's placeholder text first, so an empty view shows nothing instead of the
     * loading text.
     */
    public void clearData() {

        tagChart.setNoDataText("");
        clearAll();
    }

    /**
     * invalidate triggers onDrawForeground, which draws the overlay or omits it depending on this
     * flag.
     */
    private void setTagRefreshUI(boolean highlight) {
        showTagHighlight = highlight;
        invalidate();
    }

    /**
     * Draws candles plus SAR points as bubbles: red for rising points in the "up" set and green
     * for falling points in the "dn" set.
     */
    private void setSARByChart(IndexBean indexBean) {
        clearChart(candleChart);

        dataParser.initSAR(this.kLines, indexBean);

        CandleDataSet candleDataSet = createCandleSet(dataParser.getCandleEntries(), false);
        CandleData candleData = new CandleData(candleDataSet);

        ArrayList<IBubbleDataSet> bubbleDataSets = new ArrayList<IBubbleDataSet>();
        // The parser's SAR lists are cast to ArrayList, so initSAR must have filled them with
        // ArrayList instances.
        BubbleDataSet bubbleDataSet = createBubbleSet(0, "up", (ArrayList<BubbleEntry>) dataParser.getSarIncreaseData());
        bubbleDataSets.add(bubbleDataSet);

        bubbleDataSet = createBubbleSet(1, "dn", (ArrayList<BubbleEntry>) dataParser.getSarDecreaseData());
        bubbleDataSets.add(bubbleDataSet);

        BubbleData bubbleData = new BubbleData(bubbleDataSets);
        CombinedData combinedData = new CombinedData();
        combinedData.setData(bubbleData);
        combinedData.setData(candleData);
        candleChart.setData(combinedData);

    }

    /**
     * Builds the index chart's data for the chosen swing indicator and shows the chart. Each
     * setter is given the index chart's left axis to reset and format.
     */
    private void setSubIndexChart(IndexBean indexBean) {
        // A null bean means no swing indicator is selected, so the chart is hidden, not drawn
        // empty.
        if (indexBean == null) {
            indexChart.setVisibility(GONE);
            return;
        }
        switch (indexBean.getName()) {
            case "RSI":
                setRSIData(indexYAxis, indexChart, indexBean);
                break;
            case "KDJ":
                setKDJData(indexYAxis, indexChart, indexBean);
                break;
            case "OBV":
                setOBVData(indexYAxis, indexChart);
                break;
            case "DMA":
                setDMAData(indexYAxis, indexChart, indexBean);
                break;
            case "PSY":
                setPSYData(indexYAxis, indexChart, indexBean);
                break;
            case "CJL":
                setVolumeMAData(indexYAxis, indexChart);
                break;
            case "BIAS":
                setBIASData(indexYAxis, indexChart, indexBean);
                break;
            case "CCI":
                setCCIData(indexYAxis, indexChart, indexBean);
                break;
            case "WR":
                setWRData(indexYAxis, indexChart, indexBean);
                break;
            case "MACD":
                setMACDData(indexYAxis, indexChart, indexBean);
                break;
            case "天眼1号":
                setSkyEyeOneData(indexYAxis, indexChart);
                break;
            case "天眼2号":
                setSkyEyeTwoData(indexYAxis, indexChart);
                break;
            case "CR":
                setCRData(indexYAxis, indexChart, indexBean);
                break;
            default:
                break;
        }

        // The chart is shown even for an unknown name. It then keeps its previous data.
        indexChart.setVisibility(VISIBLE);
    }

    /**
     * Mirrors setSubIndexChart for the volume chart, so both sub charts can show the same set of
     * indicators.
     */
    private void setSubVolChart(IndexBean indexBean) {
        if (indexBean == null) {
            volumeChart.setVisibility(GONE);
            return;
        }
        switch (indexBean.getName()) {
            case "RSI":
                setRSIData(volumeYAxis, volumeChart, indexBean);
                break;
            case "KDJ":
                setKDJData(volumeYAxis, volumeChart, indexBean);
                break;
            case "OBV":
                setOBVData(volumeYAxis, volumeChart);
                break;
            case "DMA":
                setDMAData(volumeYAxis, volumeChart, indexBean);
                break;
            case "PSY":
                setPSYData(volumeYAxis, volumeChart, indexBean);
                break;
            case "CJL":
                setVolumeMAData(volumeYAxis, volumeChart);
                break;
            case "BIAS":
                setBIASData(volumeYAxis, volumeChart, indexBean);
                break;
            case "CCI":
                setCCIData(volumeYAxis, volumeChart, indexBean);
                break;
            case "WR":
                setWRData(volumeYAxis, volumeChart, indexBean);
                break;
            case "MACD":
                setMACDData(volumeYAxis, volumeChart, indexBean);
                break;
            case "天眼1号":
                setSkyEyeOneData(volumeYAxis, volumeChart);
                break;
            case "天眼2号":
                setSkyEyeTwoData(volumeYAxis, volumeChart);
                break;
            case "CR":
                setCRData(volumeYAxis, volumeChart, indexBean);
                break;
            default:
                break;
        }

        volumeChart.setVisibility(VISIBLE);
    }

    /**
     * Draws volume bars coloured by rise and fall. The axis limits are reset and the minimum is
     * pinned at -0.3, so zero-volume bars sit just above the bottom.
     */
    private void setVolumeMAData(YAxis indexYAxis, SubIndexCombinedChart chart) {
        indexYAxis.resetAxisMaximum();
        indexYAxis.resetAxisMinimum();
        // The minimum is set after the resets, so this value overrides the automatic minimum.
        indexYAxis.setAxisMinimum(-0.3f);
        // 数据绑定
        BarDataSet macdBarDataSet = new BarDataSet(dataParser.getBarEntries(), "macd");
        macdBarDataSet.setHighlightEnabled(true);
        macdBarDataSet.setHighLightColor(ContextCompat.getColor(context, R.color.white));
        macdBarDataSet.setValueTextSize(10f);
        macdBarDataSet.setDrawValues(false);
        if (Config.isDefaultLight) {
            macdBarDataSet.setNeutralColor(ContextCompat.getColor(context, R.color.black)); // 设置平盘颜色
            macdBarDataSet.setIncreasingColor(ContextCompat.getColor(context, R.color.laght_light)); // 设置上涨颜色
            macdBarDataSet.setDecreasingColor(ContextCompat.getColor(context, R.color.linsale_color_light));  // 设置下跌颜色
            macdBarDataSet.setIncreasingPaintStyle(Paint.Style.FILL);
        } else {
            macdBarDataSet.setNeutralColor(ContextCompat.getColor(context, R.color.white)); // 设置平盘颜色
            macdBarDataSet.setIncreasingColor(ContextCompat.getColor(context, R.color.laght)); // 设置上涨颜色
            macdBarDataSet.setDecreasingColor(ContextCompat.getColor(context, R.color.linsale_color));  // 设置下跌颜色
            macdBarDataSet.setIncreasingPaintStyle(Paint.Style.STROKE);
        }
        macdBarDataSet.setDecreasingPaintStyle(Paint.Style.FILL);

        // The volume averages are computed after the bar set is built. The bar entries used above
        // come from the parser's existing series.
        dataParser.initVlumeMA(this.kLines);

        BarData barData = new BarData(macdBarDataSet);
        CombinedData combinedData = new CombinedData();
        combinedData.setData(barData);

        chart.setData(combinedData);


    }

    /**
     * Draws the MACD histogram as narrow bars, with DEA in colour 1 and DIF in colour 0.
     * describeMACD prints them in that colour order.
     */
    private void setMACDData(YAxis indexYAxis, SubIndexCombinedChart chart, IndexBean indexBean) {
        clearChart(chart);
        dataParser.initMACD(this.kLines, indexBean);

        indexYAxis.resetAxisMaximum();
        indexYAxis.resetAxisMinimum();
        // 数据绑定
        indexYAxis.setValueFormatter(new DecimalValueFormatter(markerDecimals));
        // Histogram values use the price decimals, while most other swing indicators format their
        // axis with 0 decimals.
        BarDataSet macdBarDataSet = new BarDataSet(dataParser.getMacdData(), "macd");
        macdBarDataSet.setHighlightEnabled(true);
        macdBarDataSet.setHighLightColor(ContextCompat.getColor(context, R.color.white));
        macdBarDataSet.setValueTextSize(10f);
        macdBarDataSet.setDrawValues(false);
        if (Config.isDefaultLight) {
            macdBarDataSet.setNeutralColor(ContextCompat.getColor(context, R.color.black)); // 设置平盘颜色
            macdBarDataSet.setIncreasingColor(ContextCompat.getColor(context, R.color.laght_light)); // 设置上涨颜色
            macdBarDataSet.setDecreasingColor(ContextCompat.getColor(context, R.color.linsale_color_light));  // 设置下跌颜色
        } else {
            macdBarDataSet.setNeutralColor(ContextCompat.getColor(context, R.color.white)); // 设置平盘颜色
            macdBarDataSet.setIncreasingColor(ContextCompat.getColor(context, R.color.laght)); // 设置上涨颜色
            macdBarDataSet.setDecreasingColor(ContextCompat.getColor(context, R.color.linsale_color));  // 设置下跌颜色
        }
        macdBarDataSet.setIncreasingPaintStyle(Paint.Style.FILL);
        macdBarDataSet.setDecreasingPaintStyle(Paint.Style.FILL);

        BarData barData = new BarData(macdBarDataSet);
        // Bars 0.3 wide leave space between the histogram columns.
        barData.setBarWidth(0.3f);

        ArrayList<ILineDataSet> lineDataSets = new ArrayList<ILineDataSet>();
        // The parser's lists are cast to ArrayList, so initMACD must have filled them with that
        // type.
        LineDataSet lineSet = createLineSet(1, indexBean.getName(), (ArrayList<Entry>) dataParser.getDeaData());
        lineDataSets.add(lineSet);
        lineSet = createLineSet(0, indexBean.getName(), (ArrayList<Entry>) dataParser.getDifData());
        lineDataSets.add(lineSet);
        LineData lineData = new LineData(lineDataSets);

        CombinedData combinedData = new CombinedData();
        combinedData.setData(barData);
        combinedData.setData(lineData);

        chart.setData(combinedData);

    }

    /**
     * Draws K, D and J lines over a transparent bar set. The bars give the chart an entry to
     * highlight at each bar without drawing anything.
     */
    private void setKDJData(YAxis indexYAxis, SubIndexCombinedChart chart, IndexBean indexBean) {
        clearChart(chart);
        dataParser.initKDJ(this.kLines, indexBean);

        indexYAxis.resetAxisMaximum();
        indexYAxis.resetAxisMinimum();
        indexYAxis.setValueFormatter(new DecimalValueFormatter(0));
        // This getBarDatasKDJ series is also used for the transparent bars of the OBV, RSI, BIAS,
        // CR, WR, CCI, PSY, DMA and tag charts.
        BarDataSet macdBarDataSet = new BarDataSet(dataParser.getBarDatasKDJ(), "BarDataSet");
        macdBarDataSet.setHighlightEnabled(true);
        macdBarDataSet.setHighLightAlpha(255);//255为不透明
        macdBarDataSet.setHighLightColor(getResources().getColor(R.color.marker_line_bg));
        macdBarDataSet.setDrawValues(false);
        macdBarDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        macdBarDataSet.setColor(getResources().getColor(R.color.transparent));
        BarData barData = new BarData(macdBarDataSet);

        ArrayList<ILineDataSet> lineDataSets = new ArrayList<ILineDataSet>();
        LineDataSet lineSet = createLineSet(0, "K", (ArrayList<Entry>) dataParser.getkData());
        lineDataSets.add(lineSet);
        lineSet = createLineSet(1, "D", (ArrayList<Entry>) dataParser.getdData());
        lineDataSets.add(lineSet);
        lineSet = createLineSet(2, "J", (ArrayList<Entry>) dataParser.getjData());
        lineDataSets.add(lineSet);
        LineData lineData = new LineData(lineDataSets);

        CombinedData combinedData = new CombinedData();
        combinedData.setData(lineData);
        combinedData.setData(barData);
        chart.setData(combinedData);
    }

    /**
     * Draws a single OBV line in colour 0 over the transparent highlight bars.
     */
    private void setOBVData(YAxis indexYAxis, SubIndexCombinedChart chart) {
        clearChart(chart);
        dataParser.initOBV(this.kLines);

        indexYAxis.resetAxisMaximum();
        indexYAxis.resetAxisMinimum();
        indexYAxis.setValueFormatter(new DecimalValueFormatter(0));
        BarDataSet macdBarDataSet = new BarDataSet(dataParser.getBarDatasKDJ(), "BarDataSet");
        macdBarDataSet.setHighlightEnabled(true);
        macdBarDataSet.setHighLightAlpha(255);//255为不透明
        macdBarDataSet.setHighLightColor(getResources().getColor(R.color.marker_line_bg));
        macdBarDataSet.setDrawValues(false);
        macdBarDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        macdBarDataSet.setColor(getResources().getColor(R.color.transparent));
        BarData barData = new BarData(macdBarDataSet);

        ArrayList<ILineDataSet> lineDataSets = new ArrayList<ILineDataSet>();
        LineDataSet lineSet = createLineSet(0, "OBV", dataParser.getObvList());
        lineDataSets.add(lineSet);
        LineData lineData = new LineData(lineDataSets);

        CombinedData combinedData = new CombinedData();
        combinedData.setData(lineData);
        combinedData.setData(barData);
        chart.setData(combinedData);
    }

    /**
     * Adds one RSI line for each parameter, labelled RSI1, RSI2 and so on. Unlike describeRSI,
     * zero periods are not skipped here.
     */
    private void setRSIData(YAxis indexYAxis, SubIndexCombinedChart chart, IndexBean indexBean) {
        clearChart(chart);
        dataParser.initRSI(this.kLines, indexBean);

        indexYAxis.resetAxisMaximum();
        indexYAxis.resetAxisMinimum();
        indexYAxis.setValueFormatter(new DecimalValueFormatter(0));
        BarDataSet macdBarDataSet = new BarDataSet(dataParser.getBarDatasKDJ(), "BarDataSet");
        macdBarDataSet.setHighlightEnabled(true);
        macdBarDataSet.setHighLightAlpha(255);//255为不透明
        macdBarDataSet.setHighLightColor(getResources().getColor(R.color.marker_line_bg));
        macdBarDataSet.setDrawValues(false);
        macdBarDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        macdBarDataSet.setColor(getResources().getColor(R.color.transparent));
        BarData barData = new BarData(macdBarDataSet);
        List<IndexParamBean> paramBeans = indexBean.getParams();

        ArrayList<ILineDataSet> lineDataSets = new ArrayList<ILineDataSet>();

        // The parser must hold one RSI series for each parameter. getRsiData(i) is read for every
        // position.
        for (int i = 0; i < paramBeans.size(); i++) {
            LineDataSet lineSet = createLineSet(i, "RSI" + (i + 1), (ArrayList<Entry>) dataParser.getRsiData(i));
            lineDataSets.add(lineSet);
        }
        LineData lineData = new LineData(lineDataSets);
        CombinedData combinedData = new CombinedData();
        combinedData.setData(lineData);
        combinedData.setData(barData);
        chart.setData(combinedData);
    }

    /**
     * Adds one BIAS line for each parameter, in palette order, over the transparent highlight
     * bars.
     */
    private void setBIASData(YAxis indexYAxis, SubIndexCombinedChart chart, IndexBean indexBean) {
        clearChart(chart);
        dataParser.initBIAS(this.kLines, indexBean);

        indexYAxis.resetAxisMaximum();
        indexYAxis.resetAxisMinimum();
        indexYAxis.setValueFormatter(new DecimalValueFormatter(0));
        BarDataSet macdBarDataSet = new BarDataSet(dataParser.getBarDatasKDJ(), "BarDataSet");
        macdBarDataSet.setHighlightEnabled(true);
        macdBarDataSet.setHighLightAlpha(255);//255为不透明
        macdBarDataSet.setHighLightColor(getResources().getColor(R.color.marker_line_bg));
        macdBarDataSet.setDrawValues(false);
        macdBarDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        macdBarDataSet.setColor(getResources().getColor(R.color.transparent));
        BarData barData = new BarData(macdBarDataSet);
        List<IndexParamBean> paramBeans = indexBean.getParams();

        ArrayList<ILineDataSet> lineDataSets = new ArrayList<ILineDataSet>();

        for (int i = 0; i < paramBeans.size(); i++) {
            LineDataSet lineSet = createLineSet(i, "BIAS" + (i + 1), dataParser.getBiasList(i));
            lineDataSets.add(lineSet);
        }
        LineData lineData = new LineData(lineDataSets);
        CombinedData combinedData = new CombinedData();
        combinedData.setData(lineData);
        combinedData.setData(barData);
        chart.setData(combinedData);
    }

    /**
     * Adds one CR line for each parameter. The first is the CR line itself, and the rest are its
     * moving averages.
     */
    private void setCRData(YAxis indexYAxis, SubIndexCombinedChart chart, IndexBean indexBean) {
        clearChart(chart);
        dataParser.initCR(this.kLines, indexBean);

        indexYAxis.resetAxisMaximum();
        indexYAxis.resetAxisMinimum();
        indexYAxis.setValueFormatter(new DecimalValueFormatter(0));
        BarDataSet macdBarDataSet = new BarDataSet(dataParser.getBarDatasKDJ(), "BarDataSet");
        macdBarDataSet.setHighlightEnabled(true);
        macdBarDataSet.setHighLightAlpha(255);//255为不透明
        macdBarDataSet.setHighLightColor(getResources().getColor(R.color.marker_line_bg));
        macdBarDataSet.setDrawValues(false);
        macdBarDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        macdBarDataSet.setColor(getResources().getColor(R.color.transparent));
        BarData barData = new BarData(macdBarDataSet);
        List<IndexParamBean> paramBeans = indexBean.getParams();

        ArrayList<ILineDataSet> lineDataSets = new ArrayList<ILineDataSet>();

        for (int i = 0; i < paramBeans.size(); i++) {
            LineDataSet lineSet;
            // The label numbering starts at 1 for the averages. For example, parameter position 2
            // becomes CRMA2.
            if (i == 0) {
                lineSet = createLineSet(i, "CR", dataParser.getCrList(i));
            } else {
                lineSet = createLineSet(i, "CRMA" + (i), dataParser.getCrList(i));
            }

            lineDataSets.add(lineSet);
        }
        LineData lineData = new LineData(lineDataSets);
        CombinedData combinedData = new CombinedData();
        combinedData.setData(lineData);
        combinedData.setData(barData);
        chart.setData(combinedData);
    }

    /**
     * Draws one WR line from the parser's WR series over the transparent highlight bars.
     */
    private void setWRData(YAxis indexYAxis, SubIndexCombinedChart chart, IndexBean indexBean) {
        clearChart(chart);
        dataParser.initWR(this.kLines, indexBean);

        indexYAxis.resetAxisMaximum();
        indexYAxis.resetAxisMinimum();
        indexYAxis.setValueFormatter(new DecimalValueFormatter(0));
        BarDataSet macdBarDataSet = new BarDataSet(dataParser.getBarDatasKDJ(), "BarDataSet");
        macdBarDataSet.setHighlightEnabled(true);
        macdBarDataSet.setHighLightAlpha(255);//255为不透明
        macdBarDataSet.setHighLightColor(getResources().getColor(R.color.marker_line_bg));
        macdBarDataSet.setDrawValues(false);
        macdBarDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        macdBarDataSet.setColor(getResources().getColor(R.color.transparent));
        BarData barData = new BarData(macdBarDataSet);

        ArrayList<ILineDataSet> lineDataSets = new ArrayList<ILineDataSet>();
        LineDataSet lineSet = createLineSet(0, "WR", (ArrayList<Entry>) dataParser.getWrData());
        lineDataSets.add(lineSet);
        LineData lineData = new LineData(lineDataSets);

        CombinedData combinedData = new CombinedData();
        combinedData.setData(lineData);
        combinedData.setData(barData);
        chart.setData(combinedData);
    }

    /**
     * Draws one CCI line in colour 0 over the transparent highlight bars.
     */
    private void setCCIData(YAxis indexYAxis, SubIndexCombinedChart chart, IndexBean indexBean) {
        clearChart(chart);
        dataParser.initCCI(this.kLines, indexBean);

        indexYAxis.resetAxisMaximum();
        indexYAxis.resetAxisMinimum();
        indexYAxis.setValueFormatter(new DecimalValueFormatter(0));
        BarDataSet macdBarDataSet = new BarDataSet(dataParser.getBarDatasKDJ(), "BarDataSet");
        macdBarDataSet.setHighlightEnabled(true);
        macdBarDataSet.setHighLightAlpha(255);//255为不透明
        macdBarDataSet.setHighLightColor(getResources().getColor(R.color.marker_line_bg));
        macdBarDataSet.setDrawValues(false);
        macdBarDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        macdBarDataSet.setColor(getResources().getColor(R.color.transparent));
        BarData barData = new BarData(macdBarDataSet);

        ArrayList<ILineDataSet> lineDataSets = new ArrayList<ILineDataSet>();
        LineDataSet lineSet = createLineSet(0, "cci", (ArrayList<Entry>) dataParser.getCciData());
        lineDataSets.add(lineSet);
        LineData lineData = new LineData(lineDataSets);

        CombinedData combinedData = new CombinedData();
        combinedData.setData(lineData);
        combinedData.setData(barData);
        chart.setData(combinedData);
    }

    /**
     * Draws PSY in colour 0 and PSYMA in colour 1 over the transparent highlight bars.
     */
    private void setPSYData(YAxis indexYAxis, SubIndexCombinedChart chart, IndexBean indexBean) {
        clearChart(chart);
        dataParser.initPSY(this.kLines, indexBean);

        indexYAxis.resetAxisMaximum();
        indexYAxis.resetAxisMinimum();
        indexYAxis.setValueFormatter(new DecimalValueFormatter(0));
        BarDataSet macdBarDataSet = new BarDataSet(dataParser.getBarDatasKDJ(), "BarDataSet");
        macdBarDataSet.setHighlightEnabled(true);
        macdBarDataSet.setHighLightAlpha(255);//255为不透明
        macdBarDataSet.setHighLightColor(getResources().getColor(R.color.marker_line_bg));
        macdBarDataSet.setDrawValues(false);
        macdBarDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        macdBarDataSet.setColor(getResources().getColor(R.color.transparent));
        BarData barData = new BarData(macdBarDataSet);

        ArrayList<ILineDataSet> lineDataSets = new ArrayList<ILineDataSet>();
        LineDataSet lineSet = createLineSet(0, "PSY", dataParser.getPsyList());
        lineDataSets.add(lineSet);
        lineSet = createLineSet(1, "PSYMA", dataParser.getPsyMaList());
        lineDataSets.add(lineSet);
        LineData lineData = new LineData(lineDataSets);

        CombinedData combinedData = new CombinedData();
        combinedData.setData(lineData);
        combinedData.setData(barData);
        chart.setData(combinedData);
    }

    /**
     * Draws DDD in colour 0 and AMA in colour 1, matching the colours describeDMA uses.
     */
    private void setDMAData(YAxis indexYAxis, SubIndexCombinedChart chart, IndexBean indexBean) {
        clearChart(chart);
        dataParser.initDMA(this.kLines, indexBean);

        indexYAxis.resetAxisMaximum();
        indexYAxis.resetAxisMinimum();
        indexYAxis.setValueFormatter(new DecimalValueFormatter(0));
        BarDataSet macdBarDataSet = new BarDataSet(dataParser.getBarDatasKDJ(), "BarDataSet");
        macdBarDataSet.setHighlightEnabled(true);
        macdBarDataSet.setHighLightAlpha(255);//255为不透明
        macdBarDataSet.setHighLightColor(getResources().getColor(R.color.marker_line_bg));
        macdBarDataSet.setDrawValues(false);
        macdBarDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        macdBarDataSet.setColor(getResources().getColor(R.color.transparent));
        BarData barData = new BarData(macdBarDataSet);

        ArrayList<ILineDataSet> lineDataSets = new ArrayList<ILineDataSet>();
        LineDataSet lineSet = createLineSet(0, "DDD", dataParser.getDddList());
        lineDataSets.add(lineSet);
        lineSet = createLineSet(1, "AMA", dataParser.getAmaList());
        lineDataSets.add(lineSet);
        LineData lineData = new LineData(lineDataSets);

        CombinedData combinedData = new CombinedData();
        combinedData.setData(lineData);
        combinedData.setData(barData);
        chart.setData(combinedData);
    }


    /**
     * Combines two candle sets, two trend lines in colours 1 and 3, and the transparent highlight
     * bars. It turns on the chart's custom drawing and gradient background, and the axis is not
     * reset.
     */
    private void setSkyEyeOneData(YAxis indexYAxis, SubIndexCombinedChart chart) {
        // The menu listeners turn the gradient off again before they apply the next indicator.
        chart.setDraw(true);
        chart.setDrawGradientBg(true);
        dataParser.initSkyEyeNoOne(this.kLines);


        BarDataSet macdBarDataSet = new BarDataSet(dataParser.getBarDatasKDJ(), "BarDataSet");
        macdBarDataSet.setHighlightEnabled(true);
        macdBarDataSet.setHighLightAlpha(255);//255为不透明
        macdBarDataSet.setHighLightColor(getResources().getColor(R.color.marker_line_bg));
        macdBarDataSet.setDrawValues(false);
        macdBarDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        macdBarDataSet.setColor(getResources().getColor(R.color.transparent));
        BarData barData = new BarData(macdBarDataSet);

        ArrayList<ICandleDataSet> candleDataSets = new ArrayList<ICandleDataSet>();
        // The trend candles use fixed dark-theme colours and draw no values, unlike the main
        // candle set.
        CandleDataSet candleDataSet = createPlainCandleSet(dataParser.getSkyEyeNoOneMainTrendList());
        candleDataSets.add(candleDataSet);

        candleDataSet = createPlainCandleSet(dataParser.getSkyEyeNoOneTimeTrendList());

        candleDataSets.add(candleDataSet);

        CandleData candleData = new CandleData(candleDataSets);

        ArrayList<ILineDataSet> lineDataSets = new ArrayList<ILineDataSet>();
        LineDataSet lineSet = createLineSet(1, "主趋势", dataParser.getSkyEyeNoOneMainTrendLineList());
        lineDataSets.add(lineSet);
        lineSet = createLineSet(3, "次趋势", dataParser.getSkyEyeNoOneTimeTrendLineList());
        lineDataSets.add(lineSet);
        LineData lineData = new LineData(lineDataSets);

        CombinedData combinedData = new CombinedData();
        combinedData.setData(lineData);
        combinedData.setData(candleData);
        combinedData.setData(barData);
        chart.setData(combinedData);
    }

    /**
     * A minimal candle set that ignores the theme and carries no overlays. It is used for the
     * sub-chart trend candles.
     */
    private CandleDataSet createPlainCandleSet(ArrayList<CandleEntry> skyEyeNoOneMainTrendList) {
        CandleDataSet candleDataSet = new CandleDataSet(skyEyeNoOneMainTrendList, "KLine");
        candleDataSet.setDrawHorizontalHighlightIndicator(false);
        candleDataSet.setHighlightEnabled(true);
        candleDataSet.setHighLightColor(context.getResources().getColor(R.color.white)); // 高亮颜色
        candleDataSet.setAxisDependency(YAxis.AxisDependency.LEFT); // 设置Y轴依赖

        candleDataSet.setDecreasingColor(this.context.getResources().getColor(R.color.linsale_color)); // 设置下跌颜色
        candleDataSet.setDecreasingPaintStyle(Paint.Style.FILL);

        candleDataSet.setIncreasingColor(this.context.getResources().getColor(R.color.laght)); // 设置上涨颜色
        candleDataSet.setIncreasingPaintStyle(Paint.Style.FILL);

        candleDataSet.setNeutralColor(this.context.getResources().getColor(R.color.white)); // 设置平盘颜色

        candleDataSet.setShadowColorSameAsCandle(true); // 阴影与蜡烛颜色相同
        candleDataSet.setValueTextSize(10f); // 设置值文本大小
        candleDataSet.setDrawValues(false); // 不绘制值

        return candleDataSet;
    }


    /**
     * Draws the parser's list as rise/fall-coloured bars 0.3 wide on a gradient background. The
     * axis uses the price decimals.
     */
    private void setSkyEyeTwoData(YAxis indexYAxis, SubIndexCombinedChart chart) {
        chart.setDrawGradientBg(true);
        clearChart(chart);
        dataParser.initSkyEyeNoTwo(this.kLines);

        // 数据绑定
        indexYAxis.resetAxisMaximum();
        indexYAxis.resetAxisMinimum();
        indexYAxis.setValueFormatter(new DecimalValueFormatter(markerDecimals));
        BarDataSet barDataSet = new BarDataSet(dataParser.getSkyEyeNoTwoList(), "skyEyeNoTwo");
        barDataSet.setHighlightEnabled(true);
        barDataSet.setHighLightColor(ContextCompat.getColor(context, R.color.white));
        barDataSet.setValueTextSize(10f);
        barDataSet.setDrawValues(false);
        barDataSet.setNeutralColor(ContextCompat.getColor(context, R.color.white)); // 设置平盘颜色
        barDataSet.setIncreasingColor(ContextCompat.getColor(context, R.color.laght)); // 设置上涨颜色
        barDataSet.setDecreasingColor(ContextCompat.getColor(context, R.color.linsale_color));  // 设置下跌颜色
        barDataSet.setIncreasingPaintStyle(Paint.Style.FILL);
        barDataSet.setDecreasingPaintStyle(Paint.Style.FILL);


        BarData barData = new BarData(barDataSet);
        barData.setBarWidth(0.3f);

        CombinedData combinedData = new CombinedData();
        combinedData.setData(barData);
        chart.setData(combinedData);
    }

    // 透明标签图的数据，只用于手势和高亮
    private void setTransCCIData() {
        // The transparent chart holds candle data that is not drawn, so selections on it return
        // candle entries with a bar index. This data must be rebuilt whenever kLines changes, or
        // its x range drifts from the visible charts.
        clearChart(tagChart);
        CandleDataSet candleDataSet = createCandleSet(dataParser.getCandleEntries(), false);
        CandleData candleData = new CandleData(candleDataSet);
        // setDrawData(false) keeps the candles from being drawn while they still count for hit
        // testing and highlighting.
        candleData.setDrawData(false);
        dataParser.initTransCCI(this.kLines);

        BarDataSet macdBarDataSet = new BarDataSet(dataParser.getBarDatasKDJ(), "BarDataSet");
        macdBarDataSet.setHighlightEnabled(true);
        macdBarDataSet.setHighLightAlpha(255);//255为不透明
        macdBarDataSet.setHighLightColor(getResources().getColor(R.color.marker_line_bg));
        macdBarDataSet.setDrawValues(false);
        macdBarDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        macdBarDataSet.setColor(getResources().getColor(R.color.transparent));
        BarData barData = new BarData(macdBarDataSet);

        ArrayList<ILineDataSet> lineDataSets = new ArrayList<ILineDataSet>();
        // Colour index -1 makes the CCI line transparent.
        LineDataSet lineSet = createLineSet(-1, "cci", (ArrayList<Entry>) dataParser.getCciData());
        lineDataSets.add(lineSet);
        LineData lineData = new LineData(lineDataSets);

        CombinedData combinedData = new CombinedData();
        combinedData.setData(lineData);
        combinedData.setData(barData);
        combinedData.setData(candleData);
        tagChart.setData(combinedData);
    }

    /**
     * Setup order matters here. The style preferences are read before any chart is configured, the
     * charts are set up before the listeners are bound, and the index and analysis lists are
     * loaded last because they need the inflated views and the activity.
     */
    private void initView(Context context, AttributeSet attrs) {

        // A LinearLayout skips drawing by default. Clearing that flag lets onDrawForeground paint
        // the crosshair overlay.
        setWillNotDraw(false);

        this.context = context;
        // Chart style "1" turns on the menu-driven new style and restores the saved indicator
        // choices. In the old style, the fields keep their defaults of 0, 0 and 1.
        newStyleEnabled = AppSettings.getChartStyle().equals("1");

        if (newStyleEnabled) {
            mainIndexType = (int) SharedPrefs.get("chartKLineType", 0);
            subVolType = (int) SharedPrefs.get("subVolType", 0);
            subIndexType = (int) SharedPrefs.get("subIndexType", 1);
        }

        // The countdown preference is read once here and read again by updateCountDownState.
        countDownEnabled = (boolean) SharedPrefs.get(PreferenceKeys.COUNT_DOWN_ENABLED, false);

        // The layout must contain all four charts and the countdown text with the ids below. The
        // rest of the class uses these views without null checks.
        LayoutInflater.from(context).inflate(R.layout.item_kline_view, this);

        candleChart = findViewById(R.id.cmb_kline_chart);
        volumeChart = findViewById(R.id.cmb_volume_chart);
        indexChart = findViewById(R.id.cmb_index_chart);
        tagChart = findViewById(R.id.transparent_chart);
        countDownView = findViewById(R.id.tv_count_down);

        candleMarker = new CandleMarkerView(this.context, R.layout.mymarkerview);
        subMarker = new CandleMarkerView(this.context, R.layout.mymarkerview);
        timeMarker = new SimpleMarkerView(this.context, R.layout.mymarker);

        // The device screen width. It is used as the right-hand limit when placing the markers.
        screenWidth = DensityUtil.getScreenWidth(getContext());

        // A limit of 1000 raises the point count below which the charts draw value labels.
        indexChart.setMaxVisibleValueCount(1000);
        tagChart.setMaxVisibleValueCount(1000);
        candleChart.setMaxVisibleValueCount(1000);
        volumeChart.setMaxVisibleValueCount(1000);


        // Each setup method also stores that chart's axes in the axis fields. The setters and the
        // formatters read those fields later.
        setupCandleChart();
        setupVolumeChart();
        setupIndexChart();
        setupTagChart();

        candleChart.setAutoScaleMinMaxEnabled(true);
        volumeChart.setAutoScaleMinMaxEnabled(true);
        indexChart.setAutoScaleMinMaxEnabled(true);
        tagChart.setAutoScaleMinMaxEnabled(true);

        // Listeners are bound once here and again on every refreshCharts.
        bindChartListeners();

        crosshairPaint = new Paint();
        crosshairPaint.setColor(Config.isDefaultLight ? this.context.getResources().getColor(R.color.black) : this.context.getResources().getColor(R.color.white));
        crosshairPaint.setStrokeWidth(DensityUtil2.dp2px(this.context, 0.8f));

        // These need the MarketActivity context, and they fill the menu entries and the analysis
        // overlay before the first data load.
        getIndexList();
        getAnalysisList();
    }

    /**
     * The volume chart scrolls and zooms only along x. It has dashed vertical grid lines and no x
     * labels, and its y labels sit inside the chart on the left axis.
     */
    private void setupVolumeChart() {
        volumeChart.setDrawBorders(true);
        volumeChart.setBorderWidth(1f);
        volumeChart.setBorderColor(Config.isDefaultLight ? ContextCompat.getColor(context, R.color.chart_grid_line_light) : ContextCompat.getColor(context, R.color.half_transparent_laght));
        volumeChart.setDragEnabled(true); // 启用拖动
        volumeChart.setScaleYEnabled(false); // 禁用Y轴缩放
        // Hardware acceleration is turned off for each chart.
        volumeChart.setHardwareAccelerationEnabled(false);
        volumeChart.getLegend().setEnabled(false);
        volumeChart.setDragDecelerationEnabled(true);// 允许拖动减速
        volumeChart.setDragDecelerationFrictionCoef(0.9f);// 拖动减速的摩擦系数
        volumeChart.setDoubleTapToZoomEnabled(false);
        volumeChart.setNoDataText("");

        // 描述文本
        Description chartDescription = new Description();
        chartDescription.setEnabled(true);
        chartDescription.setTextSize(xAxisTextSize);

        volumeChart.setDescription(chartDescription);

        // Every chart gets the same extra right offset, so their content areas stay the same width
        // and the bars line up in columns.
        volumeChart.setExtraRightOffset(rightOffset);

        volumeXAxis = volumeChart.getXAxis();
        volumeXAxis.setDrawGridLines(true);
        volumeXAxis.setDrawAxisLine(false);
        volumeXAxis.setDrawLabels(false);
        volumeXAxis.setLabelCount(4, true);
        volumeXAxis.setTextColor(ContextCompat.getColor(context, R.color.laght));
        volumeXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        volumeXAxis.setGridColor(Config.isDefaultLight ? ContextCompat.getColor(context, R.color.chart_grid_line_light) : ContextCompat.getColor(context, R.color.half_transparent_laght));
        volumeXAxis.enableGridDashedLine(CommonUtil.dip2px(context, 4), CommonUtil.dip2px(context, 3), 0);
        volumeXAxis.setGridLineWidth(0.7f);
        volumeXAxis.setAvoidFirstLastClipping(true);
        volumeXAxis.setDrawLimitLinesBehindData(true);
        volumeXAxis.setTextSize(xAxisTextSize);

        // The left axis shows two labels, forced to the bottom and top of the range, formatted
        // with no decimals.
        volumeYAxis = volumeChart.getAxisLeft();
        volumeYAxis.setDrawGridLines(false); // 不绘制Y轴网格线
        volumeYAxis.setDrawAxisLine(false); // 不绘制Y轴线
        volumeYAxis.setTextColor(ContextCompat.getColor(context, R.color.laght)); // 设置文本颜色
        volumeYAxis.setDrawLabels(true); // 绘制标签
        volumeYAxis.setLabelCount(2, true); // 设置标签数量和强制标签显示
        volumeYAxis.setValueLineInside(true);
        volumeYAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART); // 设置轴位置
        volumeYAxis.setTextSize(yAxisTextSize);
        volumeYAxis.setValueFormatter(new DecimalValueFormatter(0));
        // This 0 minimum is later replaced by the reset and -0.3 in setVolumeMAData, or by the
        // reset in other indicator setters.
        volumeYAxis.setAxisMinimum(0f);

        volumeYAxisRight = volumeChart.getAxisRight();
        volumeYAxisRight.setDrawLabels(false);
        volumeYAxisRight.setDrawGridLines(false);
        volumeYAxisRight.setDrawAxisLine(false);
    }

    /**
     * Set up like the volume chart, with one difference: whether its x labels are drawn depends on
     * the SHOW_LABEL_ENABLED preference, so the time labels can sit under the lowest chart.
     */
    private void setupIndexChart() {
        indexChart.setDrawBorders(true);
        indexChart.setBorderWidth(1f);
        indexChart.setBorderColor(Config.isDefaultLight ? ContextCompat.getColor(context, R.color.chart_grid_line_light) : ContextCompat.getColor(context, R.color.half_transparent_laght));
        indexChart.setDragEnabled(true); // 启用拖动
        indexChart.setScaleYEnabled(false); // 禁用Y轴缩放
        indexChart.setHardwareAccelerationEnabled(false);
        indexChart.getLegend().setEnabled(false);
        indexChart.setDragDecelerationEnabled(true);// 允许拖动减速
        indexChart.setDragDecelerationFrictionCoef(0.9f);// 拖动减速的摩擦系数
        indexChart.setDoubleTapToZoomEnabled(false);
        indexChart.setNoDataText("");

        // 描述文本
        Description chartDescription = new Description();
        chartDescription.setEnabled(true);
        chartDescription.setTextSize(xAxisTextSize);

        indexChart.setDescription(chartDescription);
        // The extra bottom offset leaves room for the x labels when they are turned on.
        indexChart.setChartSetPadding(true);
        indexChart.setExtraBottomOffset(6);
        indexChart.setExtraRightOffset(rightOffset);

        indexXAxis = indexChart.getXAxis();
        indexXAxis.setDrawGridLines(true);
        indexXAxis.setDrawAxisLine(false);//是否绘制X轴线
        // 根据偏好设置是否绘制标签
        boolean showLabels = (boolean) SharedPrefs.get(PreferenceKeys.SHOW_LABEL_ENABLED, false);
        // mergeKLines later gives this axis a time formatter that matches the period.
        indexXAxis.setDrawLabels(showLabels);
        indexXAxis.setLabelCount(4, true);
        indexXAxis.setTextColor(ContextCompat.getColor(context, R.color.laght));
        indexXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        indexXAxis.setGridColor(Config.isDefaultLight ? ContextCompat.getColor(context, R.color.chart_grid_line_light) : ContextCompat.getColor(context, R.color.half_transparent_laght));
        indexXAxis.enableGridDashedLine(CommonUtil.dip2px(context, 4), CommonUtil.dip2px(context, 3), 0);
        indexXAxis.setGridLineWidth(0.7f);
        indexXAxis.setAvoidFirstLastClipping(true);
        indexXAxis.setDrawLimitLinesBehindData(true);
        indexXAxis.setTextSize(xAxisTextSize);

        indexYAxis = indexChart.getAxisLeft();
        indexYAxis.setDrawGridLines(false); // 不绘制Y轴网格线
        indexYAxis.setDrawAxisLine(false); // 不绘制Y轴线
        indexYAxis.setTextColor(ContextCompat.getColor(context, R.color.laght)); // 设置文本颜色
        indexYAxis.setDrawLabels(true); // 绘制标签
        indexYAxis.setLabelCount(2, true); // 设置标签数量和强制标签显示
        indexYAxis.setValueLineInside(true);
        indexYAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART); // 设置轴位置
        indexYAxis.setTextSize(yAxisTextSize);

        indexYAxisRight = indexChart.getAxisRight();
        indexYAxisRight.setDrawLabels(false);
        indexYAxisRight.setDrawGridLines(false);
        indexYAxisRight.setDrawAxisLine(false);
    }

    /**
     * The tag chart shows no borders, axes, labels or description. It keeps dragging and x-only
     * scaling because it is the chart that receives the gestures.
     */
    private void setupTagChart() {
        tagChart.setDrawBorders(false);
        tagChart.setBorderWidth(0.7f);
        tagChart.setBorderColor(ContextCompat.getColor(context, Config.isDefaultLight ? R.color.chart_grid_line_light : R.color.half_transparent_laght));
        tagChart.setDragEnabled(true); // 启用拖动
        tagChart.setScaleYEnabled(false); // 禁用Y轴缩放
        tagChart.setHardwareAccelerationEnabled(false);
        tagChart.getLegend().setEnabled(false);
        tagChart.setDragDecelerationEnabled(true);// 允许拖动减速
        tagChart.setDragDecelerationFrictionCoef(0.9f);// 拖动减速的摩擦系数
        tagChart.setDoubleTapToZoomEnabled(false);
        // Only this chart shows a loading text while it has no data. clearData blanks that text.
        tagChart.setNoDataText(getResources().getString(com.chad.library.R.string.loading));

        // 描述文本
        Description chartDescription = new Description();
        chartDescription.setEnabled(false);
        chartDescription.setTextSize(xAxisTextSize);

        tagChart.setDescription(chartDescription);
        tagChart.setChartSetPadding(true);
        tagChart.setExtraRightOffset(rightOffset);

        XAxis xAxis = tagChart.getXAxis();
        xAxis.setDrawGridLines(false);  // 禁用X轴网格线
        xAxis.setDrawAxisLine(false);  // 禁用X轴线
        xAxis.setDrawLabels(false);  // 禁用X轴标签

        YAxis yAxis = tagChart.getAxisLeft();
        yAxis.setDrawGridLines(false);  // 禁用Y轴网格线
        yAxis.setDrawAxisLine(false);  // 禁用Y轴线
        yAxis.setDrawLabels(false);  // 禁用Y轴标签

        YAxis rightAxis = tagChart.getAxisRight();
        rightAxis.setDrawLabels(false);  // 禁用Y轴标签
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawAxisLine(false);
    }

    /**
     * The top chart shows x labels and dashed grid lines on both axes. The extra top offset leaves
     * room for the description line above the candles.
     */
    private void setupCandleChart() {
        candleChart.setDrawBorders(true);
        candleChart.setBorderWidth(1f);
        candleChart.setBorderColor(Config.isDefaultLight ? ContextCompat.getColor(context, R.color.chart_grid_line_light) : ContextCompat.getColor(context, R.color.half_transparent_laght));
        candleChart.setDragEnabled(true); // 启用拖动
        candleChart.setScaleYEnabled(false); // 禁用Y轴缩放
        candleChart.setHardwareAccelerationEnabled(false);
        candleChart.setDrawValueAboveBar(false);
        candleChart.getLegend().setEnabled(false);
        candleChart.setDragDecelerationEnabled(true);// 允许拖动减速
        candleChart.setDragDecelerationFrictionCoef(0.9f);// 拖动减速的摩擦系数
        candleChart.setDoubleTapToZoomEnabled(false);
        candleChart.setNoDataText("");

        // 描述文本
        Description chartDescription = new Description();
        chartDescription.setEnabled(true);
        chartDescription.setTextSize(xAxisTextSize);

        candleChart.setDescription(chartDescription);

        // The 28 here is the same figure as the 28 dp where the crosshair's vertical line starts
        // in drawHighlightOverlay.
        candleChart.setExtraTopOffset(28f);
        candleChart.setExtraRightOffset(rightOffset);

        candleXAxis = candleChart.getXAxis();
        candleXAxis.setDrawLabels(true);
        candleXAxis.setLabelCount(4, false);
        candleXAxis.setDrawGridLines(true); // 设置X轴网格线可见
        candleXAxis.setDrawAxisLine(false);
        candleXAxis.setGridLineWidth(0.7f);
        candleXAxis.enableGridDashedLine(CommonUtil.dip2px(context, 4), CommonUtil.dip2px(context, 3), 0);
        candleXAxis.setGridColor(Config.isDefaultLight ? ContextCompat.getColor(context, R.color.chart_grid_line_light) : ContextCompat.getColor(context, R.color.half_transparent_laght));
        candleXAxis.setTextColor(ContextCompat.getColor(context, R.color.laght));
        candleXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        candleXAxis.setAvoidFirstLastClipping(true);
        candleXAxis.setDrawLimitLinesBehindData(true);
        candleXAxis.setTextSize(xAxisTextSize);

        candleYAxis = candleChart.getAxisLeft();
        candleYAxis.setDrawGridLines(true); // 设置Y轴网格线可见
        candleYAxis.setDrawAxisLine(false); // 不绘制Y轴线
        candleYAxis.setDrawLabels(true); // 绘制标签
        candleYAxis.setLabelCount(2, false);
        candleYAxis.enableGridDashedLine(CommonUtil.dip2px(context, 4), CommonUtil.dip2px(context, 3), 0);
        candleYAxis.setTextColor(ContextCompat.getColor(context, R.color.laght)); // 设置文本颜色
        candleYAxis.setGridColor(Config.isDefaultLight ? ContextCompat.getColor(context, R.color.chart_grid_line_light) : ContextCompat.getColor(context, R.color.half_transparent_laght));

        candleYAxis.setGridLineWidth(0.7f);
        candleYAxis.setValueLineInside(true);
        candleYAxis.setDrawTopBottomGridLine(false); // 不绘制顶部和底部网格线
        candleYAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        // markerDecimals is still 0 when this runs. The MA, EMA, PUBU, BBI and custom builders
        // later swap in a price formatter that uses the current value.
        candleYAxis.setValueFormatter(new DecimalValueFormatter(markerDecimals));
        candleYAxis.setTextSize(yAxisTextSize);

        candleYAxisRight = candleChart.getAxisRight();
        candleYAxisRight.setDrawLabels(false);
        candleYAxisRight.setDrawGridLines(false);
        candleYAxisRight.setDrawAxisLine(false);
        candleYAxisRight.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
    }

    /**
     * Rebuilds the selected main and swing indicator lists and their menu slices. The main menu
     * gets a clear slice and a settings slice, and the sub menu gets only a settings slice, so
     * each listener's size - 1 check marks the last slice as settings.
     */
    private void getIndexList() {
        mainIndexes.clear();
        List<IndexBean> mainIndexList = IndexDataManager.getInstance(context).getTrendIndexes();
        // The entry lists are created on first use and cleared on later calls, so the same list
        // objects are reused.
        if (mainIndexEntries == null)
            mainIndexEntries = new ArrayList<>();
        mainIndexEntries.clear();
        // Indicators that are not selected are left out of both the list and the menu, so a
        // slice's position equals the indicator's position in the list.
        for (IndexBean indexBean : mainIndexList) {
            if (!indexBean.isSelect())
                continue;
            mainIndexes.add(indexBean);
            PieEntry pieEntry = new PieEntry(1, indexBean.getName());
            mainIndexEntries.add(pieEntry);
        }
        // The clear slice sits directly after the indicators. Selecting it gives a position past
        // the list, which draws plain candles.
        PieEntry pieEntry = new PieEntry(1, getResources().getDrawable(R.drawable.icon_clear_dark));
        mainIndexEntries.add(pieEntry);
        pieEntry = new PieEntry(1, getResources().getDrawable(R.drawable.setting_up));
        mainIndexEntries.add(pieEntry);
        subIndexes.clear();
        List<IndexBean> subIndexList = IndexDataManager.getInstance(context).getSwingIndexes();
        if (subIndexEntries == null)
            subIndexEntries = new ArrayList<>();
        subIndexEntries.clear();
        // The sub list is built the same way, but without a clear slice. The volume and index
        // menus share it.
        for (IndexBean indexBean : subIndexList) {
            if (!indexBean.isSelect())
                continue;
            subIndexes.add(indexBean);
            PieEntry pieEntry1 = new PieEntry(1, indexBean.getName());
            subIndexEntries.add(pieEntry1);
        }
        pieEntry = new PieEntry(1, getResources().getDrawable(R.drawable.setting_up));
        subIndexEntries.add(pieEntry);
    }

    /**
     * 缓存Kline数据
     */
    private void loadKLines(ArrayList<KLineBean> newKLines, KLinePeriod kLinePeriod) {
        // Stored for the time marker's format choice.
        periodType = kLinePeriod;

        // The parser is created once and kept across loads, so its bar list grows as prepends and
        // appends arrive.
        if (dataParser == null) {
            dataParser = new DataParse();
        }

        // 记录刷新时间
        lastRefreshTime = System.currentTimeMillis();
        // The cache is rebuilt from the parser's current bars plus the new ones. mergeKLines
        // places the new bars at the front or the back depending on prepending.
        cachedKLines.clear();
        // 缓存已有数据
        cachedKLines.addAll(dataParser.getKLineDatas());
        // 合并最新的数据
        cachedKLines = mergeKLines(kLinePeriod, newKLines, cachedKLines);
        // The parser takes the combined list, and kLines is then re-read from it.
        dataParser.addParseKLine(cachedKLines);
        // 获取更新后的K线数据
        this.kLines = dataParser.getKLineDatas();

        // The last bar is aligned to the period boundary, and the base series are built before the
        // chart rebuild.
        if (this.kLines != null && !this.kLines.isEmpty()) {
            // The result of alignToPeriod is not assigned here. Any change has to happen inside
            // the bar object that is passed in.
            KLineMerger.alignToPeriod(this.kLines.get(this.kLines.size() - 1), kLinePeriod, allowTradeTime);
            dataParser.initLineDatas(this.kLines);
        }


        // On a prepend, the zoom ratio and the count of new bars are recorded. For example,
        // growing from 200 to 300 bars gives a zoomScale of 1.5 and a visibleCount of 100.
        if (prepending) {
            if (previousDataSize != 0) {
                // The guard avoids dividing by zero on the first load after setPrepending, when no
                // previous size exists.
                zoomScale = (float) this.kLines.size() / previousDataSize;
            }
            visibleCount = this.kLines.size() - previousDataSize;
        } else {
            visibleCount = this.kLines.size();
        }
        // The size is saved as the base for the next prepend.
        previousDataSize = this.kLines.size();
    }

    /**
     * 按周期设置副图X轴时间格式，并把新数据合并到缓存
     */
    private LinkedList<KLineBean> mergeKLines(KLinePeriod kLinePeriod, ArrayList<KLineBean> newKLines, LinkedList<KLineBean> cached) {
        switch (kLinePeriod.getTimeUnit()) {
            case FiveSecond:
                // Each formatter reads the kLines field when the axis is drawn, not when the
                // formatter is built, so bars appended later still get labels. Positions outside
                // the list give an empty label.
                indexXAxis.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value) {
                        // The axis value is truncated to a bar index. For example, 12.7 labels bar
                        // 12.
                        int index = (int) value;
                        if (index >= 0 && index < kLines.size()) {
                            return DateUtils.format(DateUtils.parse(kLines.get(index).strAllDate), "HH:mm:ss");
                        }
                        return "";
                    }
                });
                break;
            case OneMinute:
                indexXAxis.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value) {
                        int index = (int) value;
                        if (index >= 0 && index < kLines.size()) {
                            return DateUtils.format(DateUtils.parse(kLines.get(index).strAllDate), "HH:mm");
                        }
                        return "";
                    }
                });
                break;
            case OneHour:
                indexXAxis.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value) {
                        int index = (int) value;
                        if (index >= 0 && index < kLines.size()) {
                            return DateUtils.format(DateUtils.parse(kLines.get(index).strAllDate), "MM-dd");
                        }
                        return "";
                    }
                });
                break;
            case OneDay:
                indexXAxis.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value) {
                        int index = (int) value;
                        if (index >= 0 && index < kLines.size()) {
                            return DateUtils.format(DateUtils.parse(kLines.get(index).strAllDate), "yyyy-MM-dd");
                        }
                        return "";
                    }
                });
                break;
            case OneWeek:
            case OneMonth:
                indexXAxis.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value) {
                        int index = (int) value;
                        if (index >= 0 && index < kLines.size()) {
                            return DateUtils.format(DateUtils.parse(kLines.get(index).strAllDate), "yyyy-MM-dd");
                        }
                        return "";
                    }
                });
                break;
            default:
                break;
        }
        // 前置加载时新数据放在最前面
        if (prepending) {
            // Older bars go to the front, so the indices of the existing bars shift up by the
            // number added.
            cached.addAll(0, newKLines);
        } else {
            // New bars are appended in the order given. No duplicates are removed here.
            if (cached == null) {
                cached = new LinkedList<>();
            }
            cached.addAll(newKLines);
        }
        return cached;
    }

    /**
     * Loads the activity's analysis lines and display flags when the view is built. An empty or
     * null list from the activity leaves the current list as it is.
     */
    private void getAnalysisList() {
        // This cast requires the view's context to be a MarketActivity.
        List<AnalysisLine> lineList = ((MarketActivity) context).getAnalysisLines();
        if (lineList != null && lineList.size() > 0) {
            analysisDataList.clear();
            analysisDataList.addAll(lineList);
        }

        showAnalysis = ((MarketActivity) context).isShowAnalysisLine();
        showAnalysisTemp = ((MarketActivity) context).isShowAnalysisTemp();
    }

    /**
     * Replaces the analysis lines in place, so createCandleSet still passes the same list object,
     * and then schedules a redraw.
     */
    public void setAnalysisList(boolean showCurrent, List<AnalysisLine> lineList) {

        analysisDataList.clear();
        analysisDataList.addAll(lineList);
        showAnalysis = showCurrent;

        postInvalidate();
    }

    /**
     * postInvalidate can be called from any thread. This setter and the ones below use it for that
     * reason.
     */
    public void setAnalysisTempVisible(boolean isTempVisible) {
        showAnalysisTemp = isTempVisible;
        postInvalidate();
    }

    /**
     * The trading-time text passed to KLineMerger.alignToPeriod whenever a bar is aligned.
     */
    public void setAllowTradeTime(String allowTradeTime) {
        this.allowTradeTime = allowTradeTime;
    }

    /**
     * Set this before the user scrolls, or onScrolled never asks for older data.
     */
    public void setKLineLoadListener(KLineLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    /**
     * These lists and flags are read each time createCandleSet builds a candle set, and the public
     * setters below change them.
     */
    ArrayList<AnalysisLine> analysisDataList = new ArrayList<>();
    boolean showAnalysis = false;
    boolean showAnalysisTemp = true;

    /**
     * Reloads the positions from the activity, then sets the flags by type: 0 hides both lines, 1
     * shows the position, 2 shows the stop loss, and 3 shows both. Any other type keeps the
     * previous flags.
     */
    public void setPositionType(int type) {
        // The list is cleared and refilled, not replaced, so data sets built earlier keep pointing
        // at the same list.
        positionDataList.clear();
        positionDataList.addAll(((MarketActivity) context).getPositionData());

        switch (type) {
            case 0:
                showPosition = false;
                showStopLoss = false;
                break;
            case 1:
                showPosition = true;
                showStopLoss = false;
                break;
            case 2:
                showPosition = false;
                showStopLoss = true;
                break;
            case 3:
                showPosition = true;
                showStopLoss = true;
                break;
        }
        postInvalidate();
    }

    /**
     * Replaces the condition orders in place and sets whether they are shown.
     */
    public void setOrderList(boolean flag, List<ConditionOrderData> orderList) {
        orderDataList.clear();
        orderDataList.addAll(orderList);
        showOrder = flag;
        postInvalidate();
    }

    /**
     * Replaces the guadanDataList contents in place and sets whether they are shown.
     */
    public void setGuadanList(boolean flag, List<ConditionOrderData> orderList) {
        guadanDataList.clear();
        guadanDataList.addAll(orderList);
        showGuadan = flag;
        postInvalidate();
    }

    /**
     * Stores the price warning and its visibility for the next candle set and schedules a redraw.
     */
    public void setPriceWarning(boolean isWarning, PriceWarningBean priceWarningBean) {
        this.priceWarningBean = priceWarningBean;
        showWarning = isWarning;
        postInvalidate();
    }

    /**
     * These fields start with no data and every overlay hidden. The Temp flags start true.
     */
    List<PositionData> positionDataList = new ArrayList<>();
    boolean showPosition = false;
    boolean showStopLoss = false;
    boolean showPositionTemp = true;
    boolean showStopLossTemp = true;
    List<ConditionOrderData> orderDataList = new ArrayList<>();
    List<ConditionOrderData> guadanDataList = new ArrayList<>();
    boolean showOrder = false;
    boolean showGuadan = false;
    boolean showOrderTemp = true;
    boolean showGuadanTemp = true;
    PriceWarningBean priceWarningBean;
    boolean showWarning = false;

    /**
     * Each Temp setter below changes one flag and schedules a redraw. The flag reaches the candle
     * set when createCandleSet next runs.
     */
    public void setGuadanTempVisible(boolean isTempVisible) {
        showGuadanTemp = isTempVisible;
        postInvalidate();
    }

    public void setOrderTempVisible(boolean isTempVisible) {
        showOrderTemp = isTempVisible;
        postInvalidate();
    }

    public void setPositionTempVisible(boolean isTempVisible) {
        showPositionTemp = isTempVisible;
        postInvalidate();
    }

    public void setStopLossTempVisible(boolean isTempVisible) {
        showStopLossTemp = isTempVisible;
        postInvalidate();
    }

    public void setWarningTempVisible(boolean isTempVisible) {
        showWarningTemp = isTempVisible;
        postInvalidate();
    }

    /**
     * Returns the candle chart, not the transparent chart that receives the gestures.
     */
    public CombinedChart getCombinedChart() {
        return candleChart;
    }

    /**
     * Returns the list this view works on, not a copy, so a caller that changes it changes the
     * charts' data.
     */
    public List<KLineBean> getKLineDatas() {
        return kLines;
    }

    public LoadingDialog getLoadingDialog() {
        return loadingDialog;
    }

    /**
     * Sets the price decimals that later axis formatters, descriptions and markers use.
     */
    public void setMarketdot(int marketdot) {
        this.markerDecimals = marketdot;
    }

    public void setPrimarySerial(boolean isPrimarySerial) {
        this.primarySerial = isPrimarySerial;
    }

    /**
     * Replays the quotes buffered before the first rebuild, in arrival order, the first time a
     * market update arrives after a load. Each quote either updates the last bar or appends a new
     * one.
     */
    private void mergeMarketResponses(KLinePeriod kLinePeriod) {
        try {
            // 首次收到行情时，把缓存的行情合并到K线
            if (this.needsInitialLoad) {
                // The flag is cleared before the replay, so even a failed or empty replay is not
                // tried again.
                this.needsInitialLoad = false;
                // The buffer is not cleared after the replay. setPrepending sets the flag again,
                // but only clearCachedData empties the list.
                if (pendingMarketResponses != null && !pendingMarketResponses.isEmpty()) {
                    // Quotes are taken in arrival order. The volume difference for each one is
                    // measured against the quote before it.
                    for (int i = 0; i < pendingMarketResponses.size(); i++) {
                        // 获取接收到的行情数据时间戳
                        long responseTimestamp = DateUtils.parse(pendingMarketResponses.get(i).getUpdateTime()).getTime();
                        // 检查时间戳是否在最后一根K线的时间段内
                        if (KLineMerger.isSamePeriod(responseTimestamp, this.kLines.get(this.kLines.size() - 1))) {
                            // 更新最后一根K线数据
                            this.kLines.get(this.kLines.size() - 1).low = this.kLines.get(this.kLines.size() - 1).low < pendingMarketResponses.get(i).getLastPrice() ? this.kLines.get(this.kLines.size() - 1).low : (float) pendingMarketResponses.get(i).getLastPrice();
                            // The low and high only ever widen with each replayed quote, the same
                            // as in live updates.
                            this.kLines.get(this.kLines.size() - 1).high = this.kLines.get(this.kLines.size() - 1).high > pendingMarketResponses.get(i).getLastPrice() ? this.kLines.get(this.kLines.size() - 1).high : (float) pendingMarketResponses.get(i).getLastPrice();
                            // The first buffered quote contributes its own volume, and each later
                            // one contributes the difference in total volume from the quote before
                            // it. For example, totals of 500, 520 and 535 after a first volume of
                            // 8 add 8, 20 and 15.
                            float timeVol = i == 0 ? pendingMarketResponses.get(i).getVolume() : pendingMarketResponses.get(i).getTotalVolume() - pendingMarketResponses.get(i - 1).getTotalVolume();
                            // The difference is added to the bar's volume. A negative difference,
                            // which would lower it, is ignored.
                            this.kLines.get(this.kLines.size() - 1).vol = timeVol + this.kLines.get(this.kLines.size() - 1).vol >= this.kLines.get(this.kLines.size() - 1).vol ? timeVol + this.kLines.get(this.kLines.size() - 1).vol : this.kLines.get(this.kLines.size() - 1).vol;
                            this.kLines.get(this.kLines.size() - 1).close = (float) pendingMarketResponses.get(i).getLastPrice();
                            this.kLines.get(this.kLines.size() - 1).openInterest = (float) pendingMarketResponses.get(i).getOpenInterest();
                            // The stored total moves forward, so a later live tick measures its
                            // difference from this quote.
                            this.kLines.get(this.kLines.size() - 1).totalVol = pendingMarketResponses.get(i).getTotalVolume();
                        } else {
                            // As in live updates, a quote outside the bar's period starts a new
                            // bar only when the total volume has changed.
                            float totalVolume = pendingMarketResponses.get(i).getTotalVolume();
                            // 总成交量有变化时生成新的K线
                            if (totalVolume - this.kLines.get(this.kLines.size() - 1).totalVol != 0) {
                                // The replayed bar opens at the quote price. Unlike the live path,
                                // it does not set date, so only strAllDate is filled before
                                // alignment.
                                KLineBean kLineBean = new KLineBean();
                                kLineBean.close = (float) pendingMarketResponses.get(i).getLastPrice();
                                kLineBean.high = (float) pendingMarketResponses.get(i).getLastPrice();
                                kLineBean.low = (float) pendingMarketResponses.get(i).getLastPrice();
                                kLineBean.open = (float) pendingMarketResponses.get(i).getLastPrice();
                                kLineBean.openInterest = (float) pendingMarketResponses.get(i).getOpenInterest();
                                // Its volume uses the same rule as above: the first quote's own
                                // volume, or the difference from the previous quote's total.
                                kLineBean.vol = i == 0 ? pendingMarketResponses.get(i).getVolume() : pendingMarketResponses.get(i).getTotalVolume() - pendingMarketResponses.get(i - 1).getTotalVolume();
                                kLineBean.totalVol = pendingMarketResponses.get(i).getTotalVolume();
                                kLineBean.strAllDate = DateUtils.toDateString(DateUtils.parse(pendingMarketResponses.get(i).getUpdateTime()));
                                // A null result from alignToPeriod, or a bar earlier than the last
                                // one, is dropped, so the bar list stays in time order.
                                kLineBean = KLineMerger.alignToPeriod(kLineBean, kLinePeriod, allowTradeTime);
                                if (kLineBean != null && !isStaleDate(kLineBean.strAllDate)) {
                                    this.kLines.add(kLineBean);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重置加载状态
     */
    public void setPrepending() {
        // Despite its name, this resets the view for a fresh load: the next rebuild resets the
        // zoom, the next bars are appended, the next market batch is buffered again, and
        // auto-scroll turns back on.
        this.needsViewportReset = true;
        this.prepending = false;
        // Setting this again makes the next onMarketUpdate buffer its quotes and replay them,
        // instead of updating bars right away.
        this.needsInitialLoad = true;
        this.visibleCount = 0;
        this.autoScrollEnabled = true;
        this.previousDataSize = 0;
    }

    /**
     * Implemented by the owner to fetch bars older than the given start date. The owner is
     * expected to pass the result to setKLineData while prepending is set.
     */
    public interface KLineLoadListener {
        void onLoadRequested(String date);
    }

}
