/*
 * Runs a popup drawing layer over a market chart where the user draws, styles, locks and deletes
 * analysis lines of five kinds (horizontal, trend, channel, broken and golden) on either the
 * minute chart (mode 1) or the candle chart (mode 2). The constructor builds the views. After a
 * 200 ms delay, loadLineAnalysis reads the saved tool settings and the chart geometry, and
 * refreshLines reads the saved lines and maps their stored prices and times back to pixels.
 * Messages on the handler given to AnalysisChartView drive selection, deletion and zoom;
 * sub-popups report style choices through EventBus to onEvent; toolbar taps go to onClick. All of
 * these paths share lineAnalysis, lines and selectedLine, and dismissing the popup writes the
 * finished lines to a per-contract file.
 */
package com.garrorix.smstar.Weight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.util.DateUtils;
import app.util.DensityUtil;
import app.util.FileUtil;
import app.util.PriceFormatter;
import app.util.ToastUtils;

import com.dalhwkhw.moni.R;
import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.entity.AnalysisLine;
import com.github.mikephil.charting.entity.BrokenLine;
import com.github.mikephil.charting.entity.ChannelLine;
import com.github.mikephil.charting.entity.GoldenLine;
import com.github.mikephil.charting.entity.HorizontalLine;
import com.github.mikephil.charting.entity.LineAnalysisEntity;
import com.github.mikephil.charting.entity.Node;
import com.github.mikephil.charting.entity.TrendLine;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;
import com.github.mikephil.charting.utils.DateUtil;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.garrorix.smstar.Activity.MarketActivity;
import com.garrorix.smstar.zxchart.MinuteChartView;
import com.zhy.autolayout.utils.AutoUtils;

import kline.KLinePeriod;
import app.ui.dialog.MarketCache;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import marketfront.api.Models.RspMarketContractOuterClass;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Every toolbar button registered in initView routes its tap to the single onClick switch below,
 * keyed on the view id.
 */
public class DrawLineAnalysisPopupWindow extends PopupWindow implements View.OnClickListener {

    private Context context;
    /**
     * Same object as context, cast in initView, so the popup only works when built from a
     * MarketActivity; its charts, current page, contract period and drawerLayout are read from
     * here.
     */
    private MarketActivity activity;
    private View contentView;
    /**
     * Supplies the exchange, commodity and contract numbers and the contract name. These build the
     * line file names in refreshLines and onDismiss and are stamped onto each new line in
     * updateLinePrices.
     */
    private RspMarketContractOuterClass.RspMarketContract contract;
    /**
     * Recreated on every loadLineAnalysis call and used for reading and writing both the tool
     * entity and the per-contract line lists. It stays null until the first delayed load has run.
     */
    private MarketCache lineStorage;
    /**
     * Views bound by ButterKnife.bind in initView; every one of them is null before that call.
     */
    @BindView(R.id.bt_delete_pre)
    ImageButton bt_delete_pre;
    @BindView(R.id.bt_color)
    ImageButton bt_color;
    @BindView(R.id.bt_line_width)
    ImageButton bt_line_width;
    @BindView(R.id.bt_line_type)
    ImageButton bt_line_type;
    @BindView(R.id.bt_line)
    ImageButton bt_line;
    @BindView(R.id.bt_category)
    ImageButton bt_category;
    @BindView(R.id.bt_setting)
    ImageButton bt_setting;
    @BindView(R.id.bt_delete)
    ImageButton bt_delete;
    @BindView(R.id.bt_lock)
    ImageButton bt_lock;
    @BindView(R.id.bt_save_line)
    Button bt_save_line;
    @BindView(R.id.bt_cancel_line)
    Button bt_cancel_line;
    @BindView(R.id.ll_view_content)
    LinearLayout ll_view_content;
    @BindView(R.id.ll_line_action)
    LinearLayout ll_line_action;

    /**
     * Minute-chart start time taken from the MinuteChartView; it ends the minute-mode line file
     * name, so minute lines are stored separately for each start time value.
     */
    private String startTime;
    /**
     * The default 2 is overwritten by activity.getCurrentPage() in loadLineAnalysis. Any value
     * other than 1 follows the candle branches in onDismiss, refreshLines and updateNodePosition,
     * while formatPrice only handles 1 and 2 and otherwise returns its fallback text.
     */
    private int analysisMode = 2;// 1代表分时图 2代表K线图
    /**
     * Current tool settings; analysis type -1 means no drawing tool is active. It is replaced by a
     * new entity built from the selected line or from an EventBus event, and the same object is
     * handed to chartView and to the style sub-popups.
     */
    private LineAnalysisEntity lineAnalysis;
    /**
     * Used only once, in initView, to size the popup height.
     */
    private int screenHeight;

    /**
     * Decimal setting and tick size both come from the PriceFormatter for the contract's exchange
     * and commodity; tickSize is the rounding step used by roundToTick.
     */
    private int marketDot;
    private double tickSize;
    private PriceFormatter priceFormatter;

    /**
     * The candle-chart references here are set only in the mode 2 branch of loadLineAnalysis;
     * minuteChartView is set only in mode 1. Code in the other mode's branches never reads them.
     */
    private CombinedChart combinedChart;
    private KLinePeriod timeProvider;
    private ChartAnimator animator;
    private MinuteChartView minuteChartView;
    /**
     * Transformer of the last candle data set's axis; it performs every pixel-to-value and
     * value-to-pixel conversion in candle mode.
     */
    private Transformer transformer;
    private ICandleDataSet candleDataSet;

    private float chartWidth;// 主图宽度
    private float chartHeight;// 主图高度
    private float phaseY;

    // 主图右侧留白
    private float padding;

    //当前绘制图形的边界
    private float top;// 图形绘制界限（顶）
    /**
     * Both modes set these bounds in loadLineAnalysis. updateLinePrices copies all four onto a
     * line the first time it is priced, and refreshLines re-copies only top and bottom, and only
     * in minute mode.
     */
    private float bottom;// 图形绘制界限（底）
    private float left;// 图形绘制界限（左）
    private float right;// 图形绘制界限（右）

    /**
     * Created in initView with this class's handler. It receives the current entity, the line
     * list, the draw bounds and the tool state (0 idle, 1 drawing), and owns the selected line
     * that the delete, cancel and save actions query.
     */
    private AnalysisChartView chartView;
    /**
     * Each sub-popup is created on its first button tap and reused afterwards; it is shown
     * anchored to the activity's drawerLayout, 50 dp above the bottom.
     */
    private AnalysisTypePopupWindow analysisTypePopup;// 图形选择界面
    private LineColorPopupWindow lineColorPopup;// 颜色选择界面
    private LineWidthPopupWindow lineWidthPopup;// 线条宽度选择界面
    private LineTypePopupWindow lineTypePopup;// 线条样式选择界面
    private LineCategoryPopupWindow lineCategoryPopup;//价差类型
    private LineSettingPopupWindow lineSettingPopup;//黄金分割等设置

    // 准备删除的线条
    private AnalysisLine pendingLine;
    // 当前选中的线条
    private AnalysisLine selectedLine;
    // 线条列表
    private List<AnalysisLine> lines = new ArrayList<>();
    // K线线条文件是否已读取
    private boolean linesLoaded;

    /**
     * Scratch pairs for transformer conversions. Each use writes both slots before converting, so
     * no value carries over from an earlier call.
     */
    private float[] pixelBuffer = new float[2];
    private float[] valueBuffer = new float[2];

    private NumberFormat numberFormat = NumberFormat.getNumberInstance();

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the popup, so
     * construction must happen on a thread that has a Looper; every handled message then runs on
     * that thread.
     */
    private Handler handler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message codes: 0 updates the current line's prices and lock button, 1 warns that
            // drawing must start in the main chart area, 2 selects an existing line, 3 marks a
            // line for deletion, and 4 and 5 zoom the candle chart out and in.
            switch (msg.what) {
                case 0:
                    // msg.obj is the line being drawn or moved. Its lock state picks the icon, and
                    // only a finished line (isDone) may be locked.
                    selectedLine = (AnalysisLine) msg.obj;
                    if (selectedLine.isLocked()) {
                        bt_lock.setImageResource(R.drawable.drawline_analysis_locked_selector);
                    } else {
                        bt_lock.setImageResource(R.drawable.drawline_analysis_unlock_selector);
                    }
                    if (selectedLine != null && selectedLine.isDone()) {
                        bt_lock.setEnabled(true);
                    } else {
                        bt_lock.setEnabled(false);
                    }
                    // Re-prices every node from its pixel position and, in candle mode, snaps node
                    // x and records the candle time through updateNodePosition, so the line can be
                    // restored later from price and time alone.
                    updateLinePrices(selectedLine);
                    break;
                case 1:
                    // Shown when the handler receives code 1; the text asks the user to draw
                    // inside the main chart area.
                    ToastUtils.showLongToast(context, "请在主图区域画线");
                    break;
                case 2:
                    selectedLine = (AnalysisLine) msg.obj;
                    // Selecting a line copies its entity into lineAnalysis, so the style
                    // sub-popups that are opened next edit the selection's settings rather than
                    // the last tool's.
                    lineAnalysis = new LineAnalysisEntity(selectedLine.getLineAnalysisEntity());
                    chartView.setLineAnalysis(lineAnalysis);
                    // Button pattern per type, the same as in onEvent: type 0 enables setting but
                    // not category, types 1 and 2 enable category but not setting, type 3 enables
                    // neither, and type 4 enables both. Color, width, style and delete are on for
                    // every type.
                    switch (lineAnalysis.getAnalysisType()) {
                        case 0:
                            bt_color.setEnabled(true);
                            bt_line_width.setEnabled(true);
                            bt_line_type.setEnabled(true);
                            bt_category.setEnabled(false);
                            bt_setting.setEnabled(true);
                            bt_delete.setEnabled(true);
                            if (selectedLine != null && selectedLine.isDone()) {
                                bt_lock.setEnabled(true);
                            } else {
                                bt_lock.setEnabled(false);
                            }
                            break;
                        case 1:
                            bt_color.setEnabled(true);
                            bt_line_width.setEnabled(true);
                            bt_line_type.setEnabled(true);
                            bt_category.setEnabled(true);
                            bt_setting.setEnabled(false);
                            bt_delete.setEnabled(true);
                            if (selectedLine != null && selectedLine.isDone()) {
                                bt_lock.setEnabled(true);
                            } else {
                                bt_lock.setEnabled(false);
                            }
                            break;
                        case 2:
                            bt_color.setEnabled(true);
                            bt_line_width.setEnabled(true);
                            bt_line_type.setEnabled(true);
                            bt_category.setEnabled(true);
                            bt_setting.setEnabled(false);
                            bt_delete.setEnabled(true);
                            if (selectedLine != null && selectedLine.isDone()) {
                                bt_lock.setEnabled(true);
                            } else {
                                bt_lock.setEnabled(false);
                            }
                            break;
                        case 3:
                            bt_color.setEnabled(true);
                            bt_line_width.setEnabled(true);
                            bt_line_type.setEnabled(true);
                            bt_category.setEnabled(false);
                            bt_setting.setEnabled(false);
                            bt_delete.setEnabled(true);
                            if (selectedLine != null && selectedLine.isDone()) {
                                bt_lock.setEnabled(true);
                            } else {
                                bt_lock.setEnabled(false);
                            }
                            // bt_delete_pre removes node flag - 1, so a flag of 0 leaves nothing
                            // to remove and the button is hidden. Any positive flag shows it.
                            if (selectedLine.getBrokenLine().flag == 0) {
                                bt_delete_pre.setVisibility(View.GONE);
                            } else {
                                bt_delete_pre.setVisibility(View.VISIBLE);
                            }

                            break;
                        case 4:
                            bt_color.setEnabled(true);
                            bt_line_width.setEnabled(true);
                            bt_line_type.setEnabled(true);
                            bt_category.setEnabled(true);
                            bt_setting.setEnabled(true);
                            bt_delete.setEnabled(true);
                            if (selectedLine != null && selectedLine.isDone()) {
                                bt_lock.setEnabled(true);
                            } else {
                                bt_lock.setEnabled(false);
                            }
                            break;
                    }
                    if (selectedLine.isLocked()) {
                        bt_lock.setImageResource(R.drawable.drawline_analysis_locked_selector);
                    } else {
                        bt_lock.setImageResource(R.drawable.drawline_analysis_unlock_selector);
                    }
                    break;
                case 3:
                    // Code 3 stores the line in pendingLine and returns the toolbar to the no-tool
                    // state (type -1, chart view type 0). Every style, delete and lock button is
                    // disabled and the delete-previous button is hidden.
                    pendingLine = (AnalysisLine) msg.obj;
                    lineAnalysis.setAnalysisType(-1);
                    chartView.setType(0);
                    bt_color.setEnabled(false);
                    bt_line_width.setEnabled(false);
                    bt_line_type.setEnabled(false);
                    bt_category.setEnabled(false);
                    bt_setting.setEnabled(false);
                    bt_delete.setEnabled(false);
                    bt_lock.setEnabled(false);
                    bt_delete_pre.setVisibility(View.GONE);
                    break;
                case 4:
                    // Zoom works only on the candle chart; in minute mode the message is ignored.
                    // The scale factors are 0.8 here and 1.4 in case 5, each applied to the x axis
                    // with y unchanged.
                    if (analysisMode != 2) {
                        return;
                    }
                    activity.scaleChart(0.8f, 1f);
                    // The selection is cleared because the scaled chart moves every line. The
                    // delayed reload then rereads the transformer and bounds and remaps the
                    // in-memory lines; linesLoaded stays true, so the file is not read again.
                    selectedLine = null;
                    chartView.clearSelection();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadLineAnalysis();
                            refreshLines();
                        }
                    }, 200);
                    break;
                case 5:
                    if (analysisMode != 2) {
                        return;
                    }
                    // Mirror of case 4 with a factor of 1.4 instead of 0.8; the same 200 ms
                    // delayed reload follows.
                    activity.scaleChart(1.4f, 1f);
                    selectedLine = null;
                    chartView.clearSelection();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadLineAnalysis();
                            refreshLines();
                        }
                    }, 200);
                    break;
            }
        }
    };

    public DrawLineAnalysisPopupWindow(Context context, int screenHeight, RspMarketContractOuterClass.RspMarketContract contract) {
        this.context = context;
        this.screenHeight = screenHeight;
        this.contract = contract;

        // initView must run first because it sets activity and chartView, which both scaleChart
        // and the delayed loaders use. Until the delayed Runnable runs, lineStorage,
        // priceFormatter, tickSize and the chart references are unset, and every method that reads
        // them depends on that load having happened.
        initView();
        activity.scaleChart(1f, 1f);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // loadLineAnalysis must precede refreshLines: it sets analysisMode, lineStorage,
                // the transformer, candleDataSet and the minute chart reference that refreshLines
                // reads.
                loadLineAnalysis();
                refreshLines();
            }
        }, 200);
    }

    /**
     * 更新绘制节点价格
     */
    private void updateLinePrices(AnalysisLine line) {
        // A line whose entity is null skips all pricing and stamping but is still passed to
        // chartView.updateLine at the end. Each branch reads prices back from pixels through
        // formatPrice, so a stored price is always the tick-rounded value the user sees.
        LineAnalysisEntity lineAnalysisEntity = line.getLineAnalysisEntity();
        if (lineAnalysisEntity != null) {
            HorizontalLine horizontalLine;
            BrokenLine brokenLine;
            GoldenLine goldenLine;
            ChannelLine channelLine;
            Node point1;
            Node point2;
            Node point3;
            TrendLine trendLine;
            switch (lineAnalysisEntity.getAnalysisType()) {
                case 0:// 单水平线
                    horizontalLine = line.getHorizontalLine();
                    // A horizontal line is pinned to the right edge of the main area (minute main
                    // width, or candle width minus padding) and priced from its y alone. It has no
                    // Node, so updateNodePosition is not called for it.
                    if (analysisMode == 1) {
                        horizontalLine.x = minuteChartView.getMainWidth();
                    } else if (analysisMode == 2) {
                        horizontalLine.x = chartWidth - padding;
                    }
                    String text = formatPrice("0", horizontalLine.x, horizontalLine.y);
                    // The formatted text is parsed back into the float price, which relies on
                    // priceFormatter.format producing a plain number; Float.parseFloat throws
                    // NumberFormatException on anything else. The same text is kept for display.
                    horizontalLine.price = Float.parseFloat(text);
                    horizontalLine.text = text;
                    break;
                case 1:
                    trendLine = line.getTrendLine();
                    point1 = trendLine.point1;
                    point2 = trendLine.point2;
                    // Trend, channel and golden lines may hold null points while they are being
                    // drawn; a null point is neither priced nor repositioned.
                    if (point1 != null) {
                        point1.price = Float.parseFloat(formatPrice("0", point1.x, point1.y));
                        updateNodePosition(point1);
                    }
                    if (point2 != null) {
                        point2.price = Float.parseFloat(formatPrice("0", point2.x, point2.y));
                        updateNodePosition(point2);
                    }
                    break;
                case 2:
                    channelLine = line.getChannelLine();
                    point1 = channelLine.point1;
                    point2 = channelLine.point2;
                    point3 = channelLine.point3;
                    if (point1 != null) {
                        point1.price = Float.parseFloat(formatPrice("0", point1.x, point1.y));
                        updateNodePosition(point1);
                    }
                    if (point2 != null) {
                        point2.price = Float.parseFloat(formatPrice("0", point2.x, point2.y));
                        updateNodePosition(point2);
                    }
                    if (point3 != null) {
                        point3.price = Float.parseFloat(formatPrice("0", point3.x, point3.y));
                        updateNodePosition(point3);
                    }
                    break;
                case 3:// 曲线绘制
                    brokenLine = line.getBrokenLine();
                    // Every non-null node of a broken line is priced and repositioned in list
                    // order; null entries are skipped.
                    for (Node item : brokenLine.mNodes) {
                        if (item != null) {
                            item.price = Float.parseFloat(formatPrice("0", item.x, item.y));
                            updateNodePosition(item);
                        }
                    }
                    break;
                case 4:
                    goldenLine = line.getGoldenLine();
                    point1 = goldenLine.point1;
                    point2 = goldenLine.point2;
                    if (point1 != null) {
                        point1.price = Float.parseFloat(formatPrice("0", point1.x, point1.y));
                        updateNodePosition(point1);
                    }
                    if (point2 != null) {
                        point2.price = Float.parseFloat(formatPrice("0", point2.x, point2.y));
                        updateNodePosition(point2);
                    }
                    break;
            }
            // Contract identity, time unit and draw bounds are stamped only while the line has no
            // exchange number, so a line keeps the bounds and period it was drawn with. The time
            // unit is set only in candle mode.
            if (line.getExchangeNo() == null) {
                line.setExchangeNo(contract.getExchangeNo());
                line.setCommodityNo(contract.getCommodityNo());
                line.setContractNo(contract.getContractNo());
                if (analysisMode == 2) {
                    line.setTimeUnit(timeProvider.getTimeUnit());
                }
                line.setTop(top);
                line.setBottom(bottom);
                line.setLeft(left);
                line.setRight(right);
                line.setMarketDot(marketDot);
            }
        }
        // Runs for every branch, including a line without an entity, so the chart view always
        // receives the updated object.
        chartView.updateLine(line);// 更新线条数据
    }

    /**
     * 四舍五入
     */
    private float roundToTick(float d) {
        // The tick size goes through its decimal string to a float, which is the step value.
        // Example with step 0.5 and d = 10.3: 10.3 / 0.5 = 20.6 truncates to 20, giving v1 = 10.0;
        // the remainder 0.3 is at least 0.25, so the result is 10.5. With d = 10.2 the remainder
        // 0.2 is below 0.25 and 10.0 is returned.
        float v = Float.parseFloat(String.valueOf(tickSize));
        // The int cast truncates toward zero, so v1 is the largest whole number of steps not above
        // d for positive prices.
        float v1 = (int) (d / v) * v;
        float v2 = d % v;
        return v2 >= (v / 2) ? v1 + v : v1;// 四舍五入
    }

    /**
     * 计算当前点的价格文本
     */
    private String formatPrice(String price, float x, float y) {
        // The price argument is only the fallback: callers pass "0", which comes back unchanged
        // when analysisMode is neither 1 nor 2. In minute mode the top padding is subtracted
        // before yToPrice, the inverse of the priceToY plus getTopPadding mapping in refreshLines.
        if (analysisMode == 1) {
            float price1 = minuteChartView.yToPrice(y - minuteChartView.getTopPadding());
            price1 = roundToTick(price1);
            price = priceFormatter.format(price1);
        } else if (analysisMode == 2) {

            // pixelsToValue converts both slots in place. Only the y result, the price, is used; x
            // is loaded because the transformer works on pairs.
            valueBuffer[0] = x;
            valueBuffer[1] = y;

            transformer.pixelsToValue(valueBuffer);

            // The price is snapped to the tick grid before formatting, so a node dragged between
            // ticks always shows and stores a tradable price.
            valueBuffer[1] = roundToTick(valueBuffer[1]);

            price = priceFormatter.format(valueBuffer[1]);
        }
        return price;
    }

    /**
     * 读取画线设置并初始化图表参数
     */
    private void loadLineAnalysis() {
        // Registration is guarded because this method runs again after every zoom; onDismiss
        // removes the registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        String lineDir;
        lineStorage = new MarketCache();
        lineDir = context.getFilesDir().getAbsolutePath();
        lineDir += "/LineAnalysis";
        // The tool settings use one fixed file under files/LineAnalysis for every contract, unlike
        // the line lists, which are stored per contract and period.
        lineAnalysis = (LineAnalysisEntity) lineStorage.readObject(lineDir, "LineAnalysisEntity");

        // When nothing is stored yet, a fresh entity is used.
        if (lineAnalysis == null) {
            lineAnalysis = new LineAnalysisEntity();
        }
        chartView.setLineAnalysis(lineAnalysis);
        // Type -1 means no tool is active, so only the shape button stays usable. onDismiss always
        // saves the entity with type -1, so a reopened popup normally starts in this state.
        if (lineAnalysis.getAnalysisType() == -1) {
            bt_line.setEnabled(true);
            bt_color.setEnabled(false);
            bt_line_width.setEnabled(false);
            bt_line_type.setEnabled(false);
            bt_category.setEnabled(false);
            bt_setting.setEnabled(false);
            bt_delete.setEnabled(false);
            bt_lock.setEnabled(false);
        }

        // The mode and the period provider are read from the activity on every call, so a reload
        // after a page change picks up the other chart.
        analysisMode = activity.getCurrentPage();
        timeProvider = activity.getContractInfo();

        // The formatter is keyed on the contract's exchange and commodity; its tick size drives
        // roundToTick and its decimal setting is stamped onto new lines.
        priceFormatter = new PriceFormatter(context, contract.getExchangeNo(), contract.getCommodityNo());
        tickSize = priceFormatter.getTickSize();
        marketDot = priceFormatter.getMarketDot();

        // The minute draw band runs from the top padding to the top padding plus the main height.
        // Example: padding 20 and main height 400 give the band 20 to 420. Width is the full view
        // width.
        if (analysisMode == 1) {// 分时图
            minuteChartView = activity.getMinuteChart();
            if (minuteChartView != null) {
                int mainHeight = minuteChartView.getMainHeight();
                int topPadding = minuteChartView.getTopPadding();

                top = topPadding;
                bottom = topPadding + mainHeight;
                left = 0;
                right = minuteChartView.getWidth();

                chartView.setDrawBounds((int) top, (int) bottom);
                startTime = minuteChartView.getStartTime();
            }
        } else if (analysisMode == 2) {// K线图
            combinedChart = activity.getKlineChart();
            if (combinedChart != null) {
                animator = combinedChart.getAnimator();

                ChartData candleData = combinedChart.getCandleData();
                if (candleData != null) {
                    List dataSets = candleData.getDataSets();
                    if (dataSets != null && dataSets.size() > 0) {
                        // The last data set of the candle data is taken as the price series. Its
                        // axis transformer handles all conversions and its entries serve the time
                        // lookups in refreshLines and updateNodePosition. With no candle data or
                        // no data sets, none of the candle fields are set.
                        candleDataSet = (ICandleDataSet) candleData.getDataSets().get(dataSets.size() - 1);
                        transformer = combinedChart.getTransformer(candleDataSet.getAxisDependency());

                        chartWidth = combinedChart.getWidth();
                        phaseY = animator.getPhaseY();
                        // Right-side gap of 15 dp converted to pixels. Example: at a density of 3
                        // this is 45 px, so a 1080 px chart gets a right bound of 1035.
                        padding = Utils.convertDpToPixel(15f);
                        chartHeight = combinedChart.getHeight();
                        float extraTopOffset = combinedChart.getExtraTopOffset();
                        // View.getTop is the chart's top edge within its parent; adding the
                        // chart's extra top offset moves the upper draw limit below that offset.
                        top = combinedChart.getTop() + extraTopOffset;
                        bottom = combinedChart.getBottom();
                        left = 0;
                        right = chartWidth - padding;
                        chartView.setDrawBounds((int) top, (int) bottom);
                    }
                }
            }
        }

        // Configures the shared NumberFormat for two fixed decimals with no grouping separators.
        numberFormat.setGroupingUsed(false);
        numberFormat.setMinimumFractionDigits(2);
        numberFormat.setMaximumFractionDigits(2);
    }

    /**
     * Builds the popup. It casts the context to MarketActivity, inflates and binds the layout,
     * sizes the window, installs the saving dismiss listener, creates chartView with the shared
     * handler and wires every toolbar button to onClick.
     */
    private void initView() {
        activity = (MarketActivity) context;
        contentView = View.inflate(context, R.layout.pop_drawline_analysis, null);
        ButterKnife.bind(this, contentView);
        setContentView(contentView);
        int topMarginHeight = AutoUtils.getPercentHeightSize(80);
        // The height is the screen height minus an AutoUtils-scaled margin of 80 height units,
        // leaving that strip at the top of the screen uncovered.
        int popupHeight = screenHeight - topMarginHeight;
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(popupHeight);
        setTouchable(true);
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false hands every touch to the popup's normal dispatch, so chartView
                // receives it.
                return false;
            }
        });
        // The popup does not take input focus and is not dismissed by touches outside it.
        setFocusable(false);
        setOutsideTouchable(false);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_FROM_FOCUSABLE);

        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                // Persists the session: the tool entity is saved with type -1, the selection is
                // cleared, unfinished lines are dropped, and the remaining lines are written to
                // the contract's file or the file is deleted. The minute and candle branches
                // differ only in folder and file-name suffix.
                String lineDir;
                String contractInfo;
                if (analysisMode == 1) {
                    lineDir = context.getFilesDir().getAbsolutePath();
                    lineDir += "/LineAnalysis";
                    lineAnalysis.setAnalysisType(-1);
                    lineStorage.saveObject(lineDir, "LineAnalysisEntity", lineAnalysis);
                    // Minute lines live in the LineAnalysis/Minute subfolder; candle lines sit
                    // directly in LineAnalysis.
                    lineDir += "/Minute";// 更改为分时文件夹
                    // File name: exchange_commodity for a primary-serial contract, otherwise
                    // exchange_commodity_contract, then _name_ and the minute start time. Example:
                    // exchange A, commodity B, contract C and name N give A_B_C_N_ followed by the
                    // start time. refreshLines must build the same name to read the file back.
                    if (contract.getIsPrimarySerial()) {
                        contractInfo = contract.getExchangeNo() + "_" + contract.getCommodityNo();
                    } else {
                        contractInfo = contract.getExchangeNo() + "_" + contract.getCommodityNo() + "_" + contract.getContractNo();
                    }
                    contractInfo = contractInfo + "_" + contract.getContractName() + "_" + startTime;
                    // The selected flag is cleared before saving so lines are not stored in the
                    // selected state.
                    if (selectedLine != null) {
                        selectedLine.setSelect(false);
                        selectedLine = null;
                    }
                    for (Iterator<AnalysisLine> iterator = lines.iterator(); iterator.hasNext(); ) {
                        AnalysisLine line = iterator.next();
                        // Unfinished lines are removed except horizontal ones (type 0), which are
                        // kept even when not marked done. Example: a broken line left with two
                        // nodes and never saved is discarded.
                        if (line.getLineAnalysisEntity().getAnalysisType() != 0 && !line.isDone()) {
                            iterator.remove();
                        }
                    }

                    // An empty list deletes the file instead of saving it, so the next
                    // refreshLines finds no file and keeps no stale lines.
                    if (lines.size() != 0) {
                        lineStorage.saveList(lineDir, contractInfo, lines);
                    } else {
                        FileUtil.deleteFile(lineDir + "/" + contractInfo);
                    }
                } else {
                    lineDir = context.getFilesDir().getAbsolutePath();
                    lineDir += "/LineAnalysis";
                    lineAnalysis.setAnalysisType(-1);
                    lineStorage.saveObject(lineDir, "LineAnalysisEntity", lineAnalysis);
                    if (contract.getIsPrimarySerial()) {
                        contractInfo = contract.getExchangeNo() + "_" + contract.getCommodityNo();
                    } else {
                        contractInfo = contract.getExchangeNo() + "_" + contract.getCommodityNo() + "_" + contract.getContractNo();
                    }
                    // In candle mode the file name ends with the chart period's time unit, so each
                    // period keeps its own set of lines.
                    contractInfo = contractInfo + "_" + contract.getContractName() + "_" + timeProvider.getTimeUnit();
                    if (selectedLine != null) {
                        selectedLine.setSelect(false);
                        selectedLine = null;
                    }
                    for (Iterator<AnalysisLine> iterator = lines.iterator(); iterator.hasNext(); ) {
                        AnalysisLine line = iterator.next();
                        if (line.getLineAnalysisEntity().getAnalysisType() != 0 && !line.isDone()) {
                            iterator.remove();
                        }
                    }

                    if (lines.size() != 0) {
                        lineStorage.saveList(lineDir, contractInfo, lines);
                    } else {
                        FileUtil.deleteFile(lineDir + "/" + contractInfo);
                    }
                }
                // Only this object's registration is removed; the check keeps a dismiss before the
                // first delayed load from unregistering something that was never registered.
                if (EventBus.getDefault().isRegistered(DrawLineAnalysisPopupWindow.this)) {
                    EventBus.getDefault().unregister(DrawLineAnalysisPopupWindow.this);
                }
            }
        });

        // The handler passed here is the one whose messages drive selection, deletion and zoom
        // above; any previous child of the content container is removed first.
        chartView = new AnalysisChartView(context, handler);
        ll_view_content.removeAllViews();
        ll_view_content.addView(chartView);
        bt_delete_pre.setOnClickListener(this);
        bt_delete.setOnClickListener(this);
        bt_lock.setOnClickListener(this);
        bt_line.setOnClickListener(this);
        bt_color.setOnClickListener(this);
        bt_line_width.setOnClickListener(this);
        bt_line_type.setOnClickListener(this);
        bt_category.setOnClickListener(this);
        bt_setting.setOnClickListener(this);

        bt_cancel_line.setOnClickListener(this);
        bt_save_line.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        BrokenLine brokenLine;
        List<Node> mNodes;
        switch (v.getId()) {
            case R.id.bt_delete_pre:
                // Deletes one node of the selected broken line at index flag - 1. It refuses when
                // only three or fewer nodes remain or when the line is locked. Example: five nodes
                // with flag 3 remove index 2, leaving four.
                brokenLine = selectedLine.getBrokenLine();
                if (brokenLine != null) {
                    mNodes = brokenLine.mNodes;
                    if (mNodes.size() <= 3) {
                        ToastUtils.showLongToast(context, "至少需要绘制3个点");
                        return;
                    }
                    if (selectedLine.isLocked()) {
                        ToastUtils.showLongToast(context, "锁定状态下不能删除节点");
                        return;
                    }
                    if (brokenLine.flag > 0) {
                        mNodes.remove(brokenLine.flag - 1);
                        chartView.postInvalidate();
                    }
                }
                break;
            case R.id.bt_line:// 图形
                // The button's selected state marks its sub-popup as open: it is set here and
                // cleared in onEvent when the sub-popup posts an entity with the matching flag, so
                // a second tap while open does nothing.
                if (!v.isSelected()) {

                    if (analysisTypePopup == null) {
                        analysisTypePopup = new AnalysisTypePopupWindow(context);
                    }
                    if (!analysisTypePopup.isShowing()) {
                        analysisTypePopup.showAtLocation(activity.drawerLayout, Gravity.BOTTOM, 0, DensityUtil.dp2px(context, 50f));
                    }
                    // The sub-popup is bound to the current entity so it starts from the active
                    // settings.
                    analysisTypePopup.bindEntity(lineAnalysis);
                    v.setSelected(true);
                }
                break;
            case R.id.bt_line_type:// 线条样式
                if (!v.isSelected()) {
                    if (lineTypePopup == null) {
                        lineTypePopup = new LineTypePopupWindow(context);
                    }
                    if (!lineTypePopup.isShowing()) {
                        lineTypePopup.showAtLocation(activity.drawerLayout, Gravity.BOTTOM, 0, DensityUtil.dp2px(context, 50f));
                    }
                    lineTypePopup.refreshLineType(lineAnalysis);
                    v.setSelected(true);
                }
                break;
            case R.id.bt_color:// 颜色
                if (!v.isSelected()) {
                    if (lineColorPopup == null) {
                        lineColorPopup = new LineColorPopupWindow(context);
                    }
                    if (!lineColorPopup.isShowing()) {
                        lineColorPopup.showAtLocation(activity.drawerLayout, Gravity.BOTTOM, 0, DensityUtil.dp2px(context, 50f));
                    }
                    lineColorPopup.setLineEntity(lineAnalysis);
                    v.setSelected(true);
                }
                break;
            case R.id.bt_line_width:// 线条宽度
                if (!v.isSelected()) {
                    if (lineWidthPopup == null) {
                        lineWidthPopup = new LineWidthPopupWindow(context);
                    }
                    if (!lineWidthPopup.isShowing()) {
                        lineWidthPopup.showAtLocation(activity.drawerLayout, Gravity.BOTTOM, 0, DensityUtil.dp2px(context, 50f));
                    }
                    lineWidthPopup.refreshLineWidth(lineAnalysis);
                    v.setSelected(true);
                }
                break;
            case R.id.bt_category:// 价差类型
                if (!v.isSelected()) {
                    if (lineCategoryPopup == null) {
                        lineCategoryPopup = new LineCategoryPopupWindow(context);
                    }
                    if (!lineCategoryPopup.isShowing()) {
                        lineCategoryPopup.showAtLocation(activity.drawerLayout, Gravity.BOTTOM, 0, DensityUtil.dp2px(context, 50f));
                    }
                    lineCategoryPopup.setLineEntity(lineAnalysis);
                    v.setSelected(true);
                }
                break;
            case R.id.bt_setting:// 设置
                if (!v.isSelected()) {
                    if (lineSettingPopup == null) {
                        lineSettingPopup = new LineSettingPopupWindow(context);
                    }
                    if (!lineSettingPopup.isShowing()) {
                        lineSettingPopup.showAtLocation(activity.drawerLayout, Gravity.BOTTOM, 0, DensityUtil.dp2px(context, 50f));
                    }
                    lineSettingPopup.bindEntity(lineAnalysis);
                    v.setSelected(true);
                }
                break;
            case R.id.bt_delete:// 删除
                // Deletes the chart view's selected line if there is one, then returns to the
                // no-tool state and hides both the save/cancel row and the delete-previous button.
                if (chartView.getSeletedLine() != null) {
                    chartView.deleteSelectedLine();
                }
                lineAnalysis.setAnalysisType(-1);
                chartView.setType(0);
                bt_color.setEnabled(false);
                bt_line_width.setEnabled(false);
                bt_line_type.setEnabled(false);
                bt_category.setEnabled(false);
                bt_setting.setEnabled(false);
                bt_delete.setEnabled(false);
                bt_lock.setEnabled(false);
                ll_line_action.setVisibility(View.GONE);
                bt_delete_pre.setVisibility(View.GONE);
                break;
            case R.id.bt_lock:// 锁定
                // Toggling the lock only changes the flag and the icon; the chart is redrawn so
                // the new state shows at once. It does nothing when no line is selected.
                if (selectedLine != null) {
                    selectedLine.setLocked(!selectedLine.isLocked());
                    if (selectedLine.isLocked()) {
                        bt_lock.setImageResource(R.drawable.drawline_analysis_locked_selector);
                    } else {
                        bt_lock.setImageResource(R.drawable.drawline_analysis_unlock_selector);
                    }
                    chartView.postInvalidate();
                }
                break;
            case R.id.bt_cancel_line:// 取消画线
                // Same reset as delete, except that the delete-previous button keeps its
                // visibility.
                if (chartView.getSeletedLine() != null) {
                    chartView.deleteSelectedLine();
                }
                lineAnalysis.setAnalysisType(-1);
                chartView.setType(0);
                bt_color.setEnabled(false);
                bt_line_width.setEnabled(false);
                bt_line_type.setEnabled(false);
                bt_category.setEnabled(false);
                bt_setting.setEnabled(false);
                bt_delete.setEnabled(false);
                bt_lock.setEnabled(false);
                ll_line_action.setVisibility(View.GONE);
                break;
            case R.id.bt_save_line:// 保存画线
                AnalysisLine seletedLine = chartView.getSeletedLine();
                // Only a broken line with at least three nodes can be saved; a selected line of
                // any other type gets the same three-point warning and nothing changes. On success
                // the line is marked done, which also lets it be locked.
                if (seletedLine != null) {
                    brokenLine = seletedLine.getBrokenLine();

                    if (brokenLine != null) {
                        mNodes = brokenLine.mNodes;
                        if (mNodes.size() < 3) {
                            ToastUtils.showLongToast(context, "至少需要绘制3个点");
                            return;
                        }
                    } else {
                        ToastUtils.showLongToast(context, "至少需要绘制3个点");
                        return;
                    }
                    seletedLine.setDone(true);
                }
                // Runs even when the chart view has no selected line, leaving the toolbar in the
                // broken-line editing pattern with delete-previous shown.
                chartView.setType(0);
                bt_color.setEnabled(true);
                bt_line_width.setEnabled(true);
                bt_line_type.setEnabled(true);
                bt_category.setEnabled(false);
                bt_setting.setEnabled(false);
                bt_delete.setEnabled(true);
                bt_lock.setEnabled(true);
                ll_line_action.setVisibility(View.GONE);
                bt_delete_pre.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LineAnalysisEntity entity) {
        // The flag says which sub-popup sent the entity: 0 shape, 1 color, 2 width, 3 style, 4
        // category, 5 setting. Clearing that button's selected state lets it open its popup again.
        switch (entity.getFlag()) {
            case 0:// 图形
                bt_line.setSelected(false);
                break;
            case 1:// 颜色
                bt_color.setSelected(false);
                break;
            case 2:// 宽度
                bt_line_width.setSelected(false);
                break;
            case 3:// 样式
                bt_line_type.setSelected(false);
                break;
            case 4://价差
                bt_category.setSelected(false);
                break;
            case 5:// 设置
                bt_setting.setSelected(false);
                break;
        }
        // The event's entity is copied into lineAnalysis and passed to chartView, so each choice
        // becomes the active tool setting.
        lineAnalysis = new LineAnalysisEntity(entity);
        chartView.setLineAnalysis(lineAnalysis);

        // The shape button stays usable in every state so a tool can always be picked.
        bt_line.setEnabled(true);

        switch (entity.getAnalysisType()) {
            case -1:
                // Type -1 sets the chart view to type 0 and disables the style buttons; every
                // drawing type sets the chart view to type 1. The enable pattern per type matches
                // the selection handler.
                chartView.setType(0);
                bt_color.setEnabled(false);
                bt_line_width.setEnabled(false);
                bt_line_type.setEnabled(false);
                bt_category.setEnabled(false);
                bt_setting.setEnabled(false);
                bt_delete.setEnabled(false);
                bt_lock.setEnabled(false);
                break;
            case 0:
                chartView.setType(1);
                bt_color.setEnabled(true);
                bt_line_width.setEnabled(true);
                bt_line_type.setEnabled(true);
                bt_category.setEnabled(false);
                bt_setting.setEnabled(true);
                bt_delete.setEnabled(true);
                if (selectedLine != null && selectedLine.isDone()) {
                    bt_lock.setEnabled(true);
                } else {
                    bt_lock.setEnabled(false);
                }
                break;
            case 1:
                chartView.setType(1);
                bt_color.setEnabled(true);
                bt_line_width.setEnabled(true);
                bt_line_type.setEnabled(true);
                bt_category.setEnabled(true);
                bt_setting.setEnabled(false);
                bt_delete.setEnabled(true);
                if (selectedLine != null && selectedLine.isDone()) {
                    bt_lock.setEnabled(true);
                } else {
                    bt_lock.setEnabled(false);
                }
                break;
            case 2:
                chartView.setType(1);
                bt_color.setEnabled(true);
                bt_line_width.setEnabled(true);
                bt_line_type.setEnabled(true);
                bt_category.setEnabled(true);
                bt_setting.setEnabled(false);
                bt_delete.setEnabled(true);
                if (selectedLine != null && selectedLine.isDone()) {
                    bt_lock.setEnabled(true);
                } else {
                    bt_lock.setEnabled(false);
                }
                break;
            case 3:
                chartView.setType(1);
                bt_color.setEnabled(true);
                bt_line_width.setEnabled(true);
                bt_line_type.setEnabled(true);
                bt_category.setEnabled(false);
                bt_setting.setEnabled(false);
                bt_delete.setEnabled(true);
                if (selectedLine != null && selectedLine.isDone()) {
                    bt_lock.setEnabled(true);
                } else {
                    bt_lock.setEnabled(false);
                }
                // The save/cancel row appears only while a broken line is being started; it stays
                // hidden when the selected line already has a broken line.
                if (selectedLine != null && selectedLine.getBrokenLine() != null) {
                    ll_line_action.setVisibility(View.GONE);
                } else {
                    ll_line_action.setVisibility(View.VISIBLE);
                }

                break;
            case 4:
                chartView.setType(1);
                bt_color.setEnabled(true);
                bt_line_width.setEnabled(true);
                bt_line_type.setEnabled(true);
                bt_category.setEnabled(true);
                bt_setting.setEnabled(true);
                bt_delete.setEnabled(true);
                if (selectedLine != null && selectedLine.isDone()) {
                    bt_lock.setEnabled(true);
                } else {
                    bt_lock.setEnabled(false);
                }
                // A golden line never keeps category 0; it is switched to 1.
                if (lineAnalysis.getLineCategory() == 0) {
                    lineAnalysis.setLineCategory(1);

                }
                break;
        }
    }

    /**
     * 根据当前周期读取线条
     */
    public void refreshLines() {
        // Rebuilds the pixel positions of all stored lines for the current chart and hands the
        // list to chartView. In minute mode only y is recomputed from price. In candle mode each
        // point is matched to the candle whose time span contains it, and a line is hidden unless
        // every point is found near the visible range.
        List<AnalysisLine> linesCache;
        AnalysisLine line;
        LineAnalysisEntity entity;
        HorizontalLine horizontalLine;
        int analysisType;
        List<Node> mNodes;
        Node node;
        ChannelLine channelLine;
        Node point1;
        Node point2;
        Node point3;
        GoldenLine goldenLine;
        TrendLine trendLine;
        String lineDir;
        String lineFile;
        if (analysisMode == 1) {
            lineDir = context.getFilesDir().getAbsolutePath();
            lineDir += "/LineAnalysis";
            lineDir += "/Minute";// 更改为分时文件夹

            if (contract.getIsPrimarySerial()) {
                lineFile = contract.getExchangeNo() + "_" + contract.getCommodityNo();
            } else {
                lineFile = contract.getExchangeNo() + "_" + contract.getCommodityNo() + "_" + contract.getContractNo();
            }
            lineFile = lineFile + "_" + contract.getContractName() + "_" + startTime;

            // Minute lines are reread from the file on every call; when no file exists, whatever
            // is already in the list is kept.
            linesCache = lineStorage.readList(lineDir, lineFile);
            // 相同合约数据读取
            if (linesCache != null) {
                // The list is refilled in place rather than replaced, so the object previously
                // handed to chartView stays the same.
                lines.clear();
                lines.addAll(linesCache);
            }
            for (int i = 0; i < lines.size(); i++) {
                line = lines.get(i);
                entity = line.getLineAnalysisEntity();
                analysisType = entity.getAnalysisType();
                switch (analysisType) {
                    case 0:// 水平线绘制
                        horizontalLine = line.getHorizontalLine();
                        // The inverse of the minute branch of formatPrice: the price is mapped to
                        // a chart y and the top padding is added back. Minute-mode x values are
                        // kept as stored.
                        horizontalLine.y = minuteChartView.priceToY(horizontalLine.price) + minuteChartView.getTopPadding();
                        break;
                    case 1:// 趋势线绘制
                        trendLine = line.getTrendLine();
                        point1 = trendLine.point1;
                        point2 = trendLine.point2;
                        if (point1 != null) {
                            point1.y = minuteChartView.priceToY(point1.price) + minuteChartView.getTopPadding();
                        }
                        if (point2 != null) {
                            point2.y = minuteChartView.priceToY(point2.price) + minuteChartView.getTopPadding();
                        }
                        break;
                    case 2:// 通道线绘制
                        channelLine = line.getChannelLine();
                        point1 = channelLine.point1;
                        point2 = channelLine.point2;
                        point3 = channelLine.point3;
                        if (point1 != null) {
                            point1.y = minuteChartView.priceToY(point1.price) + minuteChartView.getTopPadding();
                        }
                        if (point2 != null) {
                            point2.y = minuteChartView.priceToY(point2.price) + minuteChartView.getTopPadding();
                        }
                        if (point3 != null) {
                            point3.y = minuteChartView.priceToY(point3.price) + minuteChartView.getTopPadding();
                        }
                        break;
                    case 3:// 曲线绘制
                        BrokenLine brokenLine = line.getBrokenLine();
                        mNodes = brokenLine.mNodes;
                        for (int j = 0; j < mNodes.size(); j++) {
                            node = mNodes.get(j);
                            if (node != null) {
                                node.y = minuteChartView.priceToY(node.price) + minuteChartView.getTopPadding();
                            }
                        }
                        break;
                    case 4:// 黄金分割线绘制
                        goldenLine = line.getGoldenLine();
                        point1 = goldenLine.point1;
                        point2 = goldenLine.point2;
                        if (point1 != null) {
                            point1.y = minuteChartView.priceToY(point1.price) + minuteChartView.getTopPadding();
                        }
                        if (point2 != null) {
                            point2.y = minuteChartView.priceToY(point2.price) + minuteChartView.getTopPadding();
                        }
                        break;
                }
                // Minute lines take the current draw band, so a resized chart moves their bounds
                // with it.
                line.setTop(top);
                line.setBottom(bottom);
            }
        } else {
            lineDir = context.getFilesDir().getAbsolutePath();
            lineDir += "/LineAnalysis";
            if (contract.getIsPrimarySerial()) {
                lineFile = contract.getExchangeNo() + "_" + contract.getCommodityNo();
            } else {
                lineFile = contract.getExchangeNo() + "_" + contract.getCommodityNo() + "_" + contract.getContractNo();
            }
            // Must match the file name built in the candle branch of onDismiss, or saved lines
            // will not be found.
            lineFile = lineFile + "_" + contract.getContractName() + "_" + timeProvider.getTimeUnit();

            // The saved file is read only once, so lines drawn before a zoom are kept.
            if (!linesLoaded) {
                linesCache = lineStorage.readList(lineDir, lineFile);
                // 相同合约数据读取
                if (linesCache != null) {
                    lines.clear();
                    lines.addAll(linesCache);
                }
                linesLoaded = true;
            }
            for (int i = 0; i < lines.size(); i++) {
                line = lines.get(i);
                entity = line.getLineAnalysisEntity();
                // These bounds depend only on the chart state, not on the line. Visible x limits
                // are turned into entry indexes, rounding the left limit down and the right one
                // up; a missing entry gives index 0.
                int entryCount = candleDataSet.getEntryCount();
                float phaseX = Math.max(0f, Math.min(1f, animator.getPhaseX()));
                float minX = combinedChart.getLowestVisibleX();
                float maxX = combinedChart.getHighestVisibleX();
                CandleEntry entryForXValue = candleDataSet.getEntryForXValue(minX, Float.NaN, DataSet.Rounding.DOWN);
                CandleEntry entryForXValue1 = candleDataSet.getEntryForXValue(maxX, Float.NaN, DataSet.Rounding.UP);
                int left1 = (entryForXValue == null) ? 0 : candleDataSet.getEntryIndex(entryForXValue);
                int right1 = (entryForXValue1 == null) ? 0 : candleDataSet.getEntryIndex(entryForXValue1);
                // The right index is scaled by the clamped animation phase. Example: visible
                // indexes 100 to 180 with phaseX 0.5 give 100 + 40 = 140.
                right1 = left1 + (int) ((right1 - left1) * phaseX);

                //多取60根为缓存
                int left2 = left1 - 60;
                // Sixty extra candles on each side are searched so points just off screen still
                // get positions. Example: left index 30 minus 60 is clamped to 0.
                if (left2 < 0) {
                    left2 = 0;
                }

                int right2 = right1 + 60;
                // Example: right index 180 plus 60 is 240, capped at 199 when there are 200
                // entries. With no entries the cap is -1, the search loops never run, and every
                // non-horizontal line is hidden.
                if (right2 > entryCount - 1) {
                    right2 = entryCount - 1;
                }
                combinedChart.getVisibleXRange();
                analysisType = entity.getAnalysisType();
                // Horizontal lines (type 0) only get their y rebuilt from the stored price.
                switch (analysisType) {
                    case 0:// 水平线绘制
                        horizontalLine = line.getHorizontalLine();
                        // The x slot is a placeholder, since only the converted y is used.
                        // Horizontal lines keep their stored x and their show flag is not changed
                        // here.
                        pixelBuffer[0] = 0f;
                        pixelBuffer[1] = horizontalLine.price;
                        transformer.pointValuesToPixel(pixelBuffer);
                        horizontalLine.y = pixelBuffer[1];
                        break;
                    case 1:// 趋势线绘制
                        trendLine = line.getTrendLine();
                        point1 = trendLine.point1;
                        point2 = trendLine.point2;
                        boolean isShow1 = false;
                        boolean isShow2 = false;
                        // A point matches a candle when its time lies within the candle's start
                        // and end time, both ends inclusive. The loop goes on after a match, so
                        // when a time sits on the boundary of two candles the later one wins. The
                        // x used is the entry x plus 0.5, converted together with the stored
                        // price.
                        for (int k = left2; k <= right2; k++) {
                            CandleEntry entry = candleDataSet.getEntryForIndex(k);
                            if (point1 != null) {
                                // Trend lines parse times with DateUtils.parseDate, while the
                                // other types use DateUtil.YmdHmsToDate, so node times and candle
                                // times must be readable by both.
                                if (DateUtils.parseDate(point1.time).getTime() >= DateUtils.parseDate(entry.getTime()).getTime() && DateUtils.parseDate(point1.time).getTime() <= DateUtils.parseDate(entry.getEndTime()).getTime()) {
                                    pixelBuffer[0] = entry.getX() + 0.5f;
                                    pixelBuffer[1] = point1.price;
                                    transformer.pointValuesToPixel(pixelBuffer);
                                    point1.x = pixelBuffer[0];
                                    point1.y = pixelBuffer[1];
                                    isShow1 = true;
                                }
                            }
                            if (point2 != null) {
                                if (DateUtils.parseDate(point2.time).getTime() >= DateUtils.parseDate(entry.getTime()).getTime() && DateUtils.parseDate(point2.time).getTime() <= DateUtils.parseDate(entry.getEndTime()).getTime()) {
                                    pixelBuffer[0] = entry.getX() + 0.5f;
                                    pixelBuffer[1] = point2.price;
                                    transformer.pointValuesToPixel(pixelBuffer);
                                    point2.x = pixelBuffer[0];
                                    point2.y = pixelBuffer[1];
                                    isShow2 = true;
                                }
                            }

                        }
                        // A trend line is drawn only when both points fall within the searched
                        // candles; otherwise it is kept but hidden.
                        if (isShow1 && isShow2) {
                            line.setShow(true);
                        } else {
                            line.setShow(false);
                        }
                        break;
                    case 2:// 通道线绘制
                        channelLine = line.getChannelLine();
                        point1 = channelLine.point1;
                        point2 = channelLine.point2;
                        point3 = channelLine.point3;
                        isShow1 = false;
                        isShow2 = false;
                        boolean isShow3 = false;
                        for (int k = left2; k <= right2; k++) {
                            CandleEntry entry = candleDataSet.getEntryForIndex(k);
                            if (point1 != null) {
                                if (DateUtil.YmdHmsToDate(point1.time).getTime() >= DateUtil.YmdHmsToDate(entry.getTime()).getTime()
                                        && DateUtil.YmdHmsToDate(point1.time).getTime() <= DateUtil.YmdHmsToDate(entry.getEndTime()).getTime()) {
                                    pixelBuffer[0] = entry.getX() + 0.5f;
                                    pixelBuffer[1] = point1.price;
                                    transformer.pointValuesToPixel(pixelBuffer);
                                    point1.x = pixelBuffer[0];
                                    point1.y = pixelBuffer[1];
                                    isShow1 = true;
                                }
                            }

                            if (point2 != null) {
                                if (DateUtil.YmdHmsToDate(point2.time).getTime() >= DateUtil.YmdHmsToDate(entry.getTime()).getTime() &&
                                        DateUtil.YmdHmsToDate(point2.time).getTime() <= DateUtil.YmdHmsToDate(entry.getEndTime()).getTime()) {
                                    pixelBuffer[0] = entry.getX() + 0.5f;
                                    pixelBuffer[1] = point2.price;
                                    transformer.pointValuesToPixel(pixelBuffer);
                                    point2.x = pixelBuffer[0];
                                    point2.y = pixelBuffer[1];
                                    isShow2 = true;
                                }
                            }

                            if (point3 != null) {
                                if (DateUtil.YmdHmsToDate(point3.time).getTime() >= DateUtil.YmdHmsToDate(entry.getTime()).getTime() &&
                                        DateUtil.YmdHmsToDate(point3.time).getTime() <= DateUtil.YmdHmsToDate(entry.getEndTime()).getTime()) {
                                    pixelBuffer[0] = entry.getX() + 0.5f;
                                    pixelBuffer[1] = point3.price;
                                    transformer.pointValuesToPixel(pixelBuffer);
                                    point3.x = pixelBuffer[0];
                                    point3.y = pixelBuffer[1];
                                    isShow3 = true;
                                }
                            }
                        }
                        // A channel line needs all three points matched to be shown.
                        if (isShow1 && isShow2 && isShow3) {
                            line.setShow(true);
                        } else {
                            line.setShow(false);
                        }
                        break;
                    case 3:// 曲线绘制
                        BrokenLine brokenLine = line.getBrokenLine();
                        mNodes = brokenLine.mNodes;
                        isShow1 = false;
                        question:
                        for (int j = 0; j < mNodes.size(); j++) {
                            node = mNodes.get(j);
                            if (node != null) {
                                for (int k = left2; k <= right2; k++) {
                                    CandleEntry entry = candleDataSet.getEntryForIndex(k);
                                    if (DateUtil.YmdHmsToDate(node.time).getTime() >= DateUtil.YmdHmsToDate(entry.getTime()).getTime()
                                            && DateUtil.YmdHmsToDate(node.time).getTime() <= DateUtil.YmdHmsToDate(entry.getEndTime()).getTime()) {
                                        pixelBuffer[0] = entry.getX() + 0.5f;
                                        pixelBuffer[1] = node.price;
                                        transformer.pointValuesToPixel(pixelBuffer);
                                        node.x = pixelBuffer[0];
                                        node.y = pixelBuffer[1];

                                        isShow1 = true;
                                        break;
                                    } else {
                                        if (k == right2) {
                                            isShow1 = false;
                                        }
                                    }

                                }
                                if (!isShow1) {
                                    break question;
                                }
                            }
                        }

                        if (isShow1) {
                            line.setShow(true);
                        } else {
                            line.setShow(false);
                        }
                        break;
                    case 4:// 黄金分割线绘制
                        goldenLine = line.getGoldenLine();
                        point1 = goldenLine.point1;
                        point2 = goldenLine.point2;
                        isShow1 = false;
                        isShow2 = false;
                        for (int k = left2; k <= right2; k++) {
                            CandleEntry entry = candleDataSet.getEntryForIndex(k);
                            if (point1 != null) {
                                if (DateUtil.YmdHmsToDate(point1.time).getTime() >= DateUtil.YmdHmsToDate(entry.getTime()).getTime() &&
                                        DateUtil.YmdHmsToDate(point1.time).getTime() <= DateUtil.YmdHmsToDate(entry.getEndTime()).getTime()) {
                                    pixelBuffer[0] = entry.getX() + 0.5f;
                                    pixelBuffer[1] = point1.price;
                                    transformer.pointValuesToPixel(pixelBuffer);
                                    point1.x = pixelBuffer[0];
                                    point1.y = pixelBuffer[1];

                                    isShow1 = true;
                                }
                            }

                            if (point2 != null) {
                                if (DateUtil.YmdHmsToDate(point2.time).getTime() >= DateUtil.YmdHmsToDate(entry.getTime()).getTime() &&
                                        DateUtil.YmdHmsToDate(point2.time).getTime() <= DateUtil.YmdHmsToDate(entry.getEndTime()).getTime()) {
                                    pixelBuffer[0] = entry.getX() + 0.5f;
                                    pixelBuffer[1] = point2.price;
                                    transformer.pointValuesToPixel(pixelBuffer);
                                    point2.x = pixelBuffer[0];
                                    point2.y = pixelBuffer[1];

                                    isShow2 = true;
                                }
                            }
                        }
                        // A golden line, like a trend line, is shown only when both points are
                        // found.
                        if (isShow1 && isShow2) {
                            line.setShow(true);
                        } else {
                            line.setShow(false);
                        }
                        break;
                }
            }
        }
        // The same list instance is passed on every call, including after an in-place reload.
        chartView.setLines(lines);
    }

    /**
     * 刷新坐标点
     */
    public void updateNodePosition(Node node) {
        // Minute mode only records the index under the node's x. Candle mode snaps the node onto
        // the candle under the touch: x moves to the chart's touch position for the highlighted
        // entry, and time is set to that candle's start time, which refreshLines later matches.
        // The highlight's x value is used directly as the entry index, and candle mode needs
        // combinedChart and candleDataSet to be loaded.
        if (analysisMode == 1) {
            node.mCount = minuteChartView.xToIndex(node.x);
        } else {
            Highlight highlight = combinedChart.getHighlightByTouchPoint(node.x, node.y, node.rawX, node.rawY);
            Entry entryForHighlight = combinedChart.getCandleData().getEntryForHighlight1(highlight);
            int index = (int) highlight.getX();
            node.x = combinedChart.getTouchPostion(entryForHighlight, highlight)[0];
            node.time = candleDataSet.getEntryForIndex(index).getTime();
        }
    }

}
