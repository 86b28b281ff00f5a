/*
 * Drives a three-layer K-line view: a candlestick main chart with an optional trend indicator, a
 * sub chart with one oscillator or volume indicator, and an invisible overlay chart whose gesture
 * listener is given the other two charts. Bars from loadKLines pass through updateKLines into one
 * shared DataParse. A handler message then runs reloadCharts, which rebuilds every chart's data,
 * sets the X bounds, scrolls, and applies the same zoom to all three. Live quotes enter through
 * updateKLineByMarket, which edits or appends the last bar and then schedules refreshAllCharts.
 * mainIndexPosition, subIndexPosition and the shared description arrays keep the drawn indicator
 * and its label text in step.
 */
package com.garrorix.smstar.zxchart;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.chart.color.AppSettings;
import app.chart.color.MaColorPalette;
import app.chart.color.PreferenceKeys;
import app.ui.dialog.SharedPrefs;
import app.util.DateUtils;
import app.util.DensityUtil2;
import app.util.DecimalValueFormatter;
import app.util.IndexDataManager;
import app.util.KLineMerger;
import app.util.MathUtil;
import app.util.NumberFormats;
import app.util.PriceValueFormatter;
import app.util.StringUtils;

import com.dalhwkhw.moni.R;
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
import com.github.mikephil.charting.interfaces.datasets.IBubbleDataSet;
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.BarLineChartTouchListener;
import com.github.mikephil.charting.listener.OnChartClickListener;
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
import com.garrorix.smstar.Bean.NotificationEvent;
import com.garrorix.smstar.Bean.chart.DataParse;
import com.garrorix.smstar.Bean.chart.SAREntity;
import com.garrorix.smstar.Weight.CircleMenuPopupWindow;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import kline.KLinePeriod;

import marketfront.api.Models.SendMarketResposeOuterClass;

import org.greenrobot.eventbus.EventBus;

/**
 * K线图主控件，集多条副图与主图联动
 */
public class OrderKLineCombinedChart extends LinearLayout implements ChartSyncGestureListener.ChartScrollListener {
    // 主图坐标参数
    private final float barScale = 0.95f; // 主图X轴两端留白
    /**
     * Padding on each end of the X axes. The main chart runs from barScale to xMax + barScale; the
     * sub and overlay charts run from this value to xMax + this value. With 100 bars the main axis
     * spans 0.95..99.95 and the others span 0.45..99.45, so the first and last candles are not
     * clipped at the edges.
     */
    private final float subXMinOffset = 0.45f; // 子图X轴左侧为了对齐主图偏移
    /**
     * Set from the gesture listener through onAutoScrollChanged, and set back to true by
     * resetState. refreshAllCharts jumps to the newest bar only while this is true, so a user who
     * has scrolled back stays in place when live ticks arrive.
     */
    private boolean autoScrollToEnd = true; // 是否滚动到最新数据
    /**
     * Position in subIndexBeans. updateSubChart and updateSubDescription reset it to 0 once it
     * runs past the end, so repeated taps cycle through the selected sub indicators.
     */
    protected int subIndexPosition = 0; // 当前副图索引
    private XAxis mainXAxis; // 主图的x轴
    private float extraRightOffset = 15f; // 各图表右侧间距
    private YAxis mainLeftAxis; // 主图的左Y线
    private YAxis mainRightAxis; // 主图的右Y轴
    private XAxis subXAxis; // 副图的x轴
    private YAxis subLeftAxis; // 副图的左Y线
    private YAxis subRightAxis; // 副图的右Y轴
    /**
     * Position in mainIndexBeans, where -1 means candles only. updateMainChart sets it to -1 once
     * it reaches the list size. With two selected indicators, taps give 0, 1, then 2 which becomes
     * -1, then -1 + 1 = 0 again.
     */
    protected int mainIndexPosition = 0; // 当前主图索引

    // 主图
    private Context context;
    private CandleCombinedChart mainChart; // 主图
    /**
     * Price precision set by setMarketdot. It is read whenever a price formatter or the MA label
     * is built, so it has to be set before the charts are rebuilt.
     */
    private int priceDecimals;
    private CircleMenuPopupWindow periodMenu; // K线周期切换菜单
    private SubIndexCombinedChart subIndexChart; // 副图
    private SubIndexCombinedChart transparentChart; // 透明图
    private CircleMenuPopupWindow mainIndexMenu; // 主图指标切换菜单
    private CircleMenuPopupWindow subIndexMenu; // 副图指标切换菜单
    /**
     * True when AppSettings reports market mode "1". A tap on the overlay then opens the circular
     * menus instead of stepping to the next indicator.
     */
    private boolean isSingleMarket; // 点击图表时是否弹出转盘菜单
    /**
     * Set to true only by onChartScrolled, on a user scroll, and back to false only by resetState.
     * While true, updateKLines puts each incoming batch in front of the current bars, and
     * reloadCharts and syncViewports keep the earlier view position and zoom.
     */
    private boolean prependData; // 是否向前加载历史数据
    private boolean primarySerial;
    /**
     * In prepend mode this is how many bars the last batch added: the new size minus the old size,
     * for example 300 - 200 = 100. reloadCharts then moves to x = 99, the bar just before the
     * previously first one. In append mode it only holds the full size.
     */
    private int newDataStart; // 新增数据起始索引
    /**
     * Makes syncViewports reset zoom on the first load. syncViewports clears it, and resetState
     * sets it again.
     */
    private boolean needsViewportFit = true; // 是否需要重新适配视图大小
    /**
     * Bar count after the previous updateKLines. It is used to compute the growth of the next
     * prepended batch; 0 means no earlier load.
     */
    private int lastDataSize; // 上次数据长度
    /**
     * Growth factor of the last prepend, new size divided by old size. For example 300 / 200 =
     * 1.5. syncViewports multiplies the current zoom by it so each candle keeps its on-screen
     * width after the earlier bars are added.
     */
    private float viewportZoomRatio = 1f; // 视图缩放比例
    /**
     * Trading-time description passed to KLineMerger.alignToPeriod whenever a bar is stamped to
     * its period.
     */
    private String allowTradeTime; // 允许交易的时间

    /**
     * Period slices come from the hosting MarketActivity each time the menu opens. The last slice
     * is treated as the entry that opens period management.
     */
    private List<PieEntry> klinePeriodEntries; // K线周期列表
    private List<PieEntry> mainIndexEntries; // 主图指标列表
    /**
     * Built by getIndexList: one slice per selected swing indicator, then one settings icon. The
     * main list has a clear icon and then a settings icon.
     */
    private List<PieEntry> subIndexEntries; // 副图指标列表
    /**
     * The bar list the parser returns after the latest merge. The X formatters, the description
     * methods, the tick merging and the viewport moves all index into it by x value.
     */
    private ArrayList<KLineBean> kLineBeans; // 当前K线列表
    /**
     * Working list that updateKLines refills from the parser's current bars before merging in a
     * new batch.
     */
    private LinkedList<KLineBean> kLineCache = new LinkedList<>(); // 历史缓存

    // 其他
    private ArrayList<SendMarketResposeOuterClass.SendMarketRespose> pendingMarketResponses = new ArrayList<>(); // 待处理行情
    /**
     * True after construction or resetState. mergePendingMarketData sets it to false on its first
     * run, so the buffer is replayed once per load cycle.
     */
    private boolean pendingFirstMerge = true; // 是否第一次合并
    /**
     * While true, onChartScrolled returns at once, so no request for earlier data is made.
     */
    private boolean tagRefreshing = false; // 为true时不触发加载更早数据
    /**
     * Scratch arrays shared by every description builder. Each builder overwrites them and then
     * passes them to one chart, so the builder that ran last decides what they hold.
     */
    private int[] descriptionColors; // 描述字体颜色
    private String[] descriptionTexts; // 描述字体
    /**
     * Created on the first updateKLines and then reused. Every indicator series the charts draw is
     * computed inside it. Chart builders and description methods dereference it, so they need at
     * least one loadKLines first.
     */
    private DataParse dataParser; // 数据解析
    /**
     * Asked for older bars by onChartScrolled. If it is null, no request is made.
     */
    private KLineLoadListener kLineLoadListener; // K线加载监听
    private int subAxisTextSize = 10;
    private int descriptionTextSize = 10;
    private Paint linePaint;
    /**
     * Overlay switches read by createCandleSet when it builds a candle set. The public setters
     * change them and request a redraw.
     */
    private boolean showWarning, showPositionLine, showStopLossLine, showOrder, showAnalysis, showGuadan;
    /**
     * Selected trend and swing indicators, refilled by getIndexList. The two position fields index
     * into these lists.
     */
    private List<IndexBean> mainIndexBeans = new ArrayList<>();
    private List<IndexBean> subIndexBeans = new ArrayList<>();
    /**
     * The setters clear and refill these lists in place instead of replacing them, so the list
     * objects handed to the candle datasets stay the same objects.
     */
    private List<PositionData> positionDataList = new ArrayList<>();
    private boolean showPositionTemp = true, showStopLossTemp = true;
    private List<ConditionOrderData> orderDataList = new ArrayList<>();
    private List<ConditionOrderData> guadanDataList = new ArrayList<>();
    private List<AnalysisLine> analysisLines = new ArrayList<>();
    private boolean showGuadanTemp = true;
    private boolean showOrderTemp = true;
    private boolean showAnalysisTemp = true;
    private boolean showWarningTemp = true;
    private PriceWarningBean priceWarning;
    /**
     * Built with Handler's no-argument constructor, so it uses the looper of the thread that
     * constructs the view. Messages sent from loadKLines and updateKLineByMarket therefore run the
     * chart rebuilds on that thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 is a live-tick refresh that keeps the scroll position. Message 1 is a full
            // reload after a new batch of bars.
            switch (msg.what) {
                case 0:
                    // Sent by updateKLineByMarket after a 300 ms delay. Each tick batch with
                    // isUpdate set queues its own message.
                    refreshAllCharts(false);
                    break;
                case 1:
                    // reloadCharts reads the last bar, so an empty or missing list skips the
                    // reload.
                    if (kLineBeans != null && !kLineBeans.isEmpty()) {
                        reloadCharts();
                    }
                    break;
            }
        }
    };

    /**
     * The two-argument constructor is the one used when the view is inflated from XML. All setup
     * is done in initView.
     */
    public OrderKLineCombinedChart(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * Initial horizontal zoom that puts about 60 bars across the width. For example 300 bars give
     * a scale of 5, so 300 / 5 = 60 bars are visible.
     */
    private float barScaleFor(float count) {
        return count / 60f;
    }

    /**
     * Does two jobs. It installs the sub chart's X label formatter for the period's time unit,
     * then appends the batch to kLinesAll, or inserts it at the front in prepend mode, and returns
     * the combined list. The formatters read the kLineBeans field each time they are called, so
     * they follow the field after later reloads. Units without a case keep the formatter installed
     * before.
     */
    private LinkedList<KLineBean> mergeKLines(KLinePeriod period, ArrayList<KLineBean> kLineBeans, LinkedList<KLineBean> kLinesAll) {
        switch (period.getTimeUnit()) {
            case OneMinute:
                subXAxis.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(final float value) {
                        // A float x is truncated to a bar position, so 12.7 labels bar 12.
                        // Positions outside the list get an empty label.
                        int valueNew = (int) value;
                        if (valueNew >= 0 && valueNew < OrderKLineCombinedChart.this.kLineBeans.size()) {
                            KLineBean dataCandle = OrderKLineCombinedChart.this.kLineBeans.get(valueNew);
                            return DateUtils.format(DateUtils.parse(dataCandle.strAllDate),"HH:mm");
                        } else {
                            return "";
                        }
                    }
                });
                break;
            // Sub-minute bars show seconds; minute bars show only hours and minutes.
            case FiveSecond:
                subXAxis.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(final float value) {
                        int valueNew = (int) value;
                        if (valueNew >= 0 && valueNew < OrderKLineCombinedChart.this.kLineBeans.size()) {
                            KLineBean dataCandle = OrderKLineCombinedChart.this.kLineBeans.get(valueNew);
                            return DateUtils.format(DateUtils.parse(dataCandle.strAllDate),"HH:mm:ss");
                        } else {
                            return "";
                        }
                    }
                });
                break;
            // Hourly bars are labelled by month and day, not by time.
            case OneHour:
                subXAxis.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(final float value) {
                        int valueNew = (int) value;
                        if (valueNew >= 0 && valueNew < OrderKLineCombinedChart.this.kLineBeans.size()) {
                            KLineBean dataCandle = OrderKLineCombinedChart.this.kLineBeans.get(valueNew);
                            return DateUtils.format(DateUtils.parse(dataCandle.strAllDate),"MM-dd");
                        } else {
                            return "";
                        }
                    }
                });
                break;
            case OneDay:
                subXAxis.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(final float value) {
                        int valueNew = (int) value;
                        if (valueNew >= 0 && valueNew < OrderKLineCombinedChart.this.kLineBeans.size()) {
                            KLineBean dataCandle = OrderKLineCombinedChart.this.kLineBeans.get(valueNew);
                            return DateUtils.format(DateUtils.parse(dataCandle.strAllDate),"yyyy-MM-dd");
                        } else {
                            return "";
                        }
                    }
                });
                break;
            // Weekly and monthly bars share the full date format used for daily bars.
            case OneWeek:
            case OneMonth:
                subXAxis.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(final float value) {
                        int valueNew = (int) value;
                        if (valueNew >= 0 && valueNew < OrderKLineCombinedChart.this.kLineBeans.size()) {
                            KLineBean dataCandle = OrderKLineCombinedChart.this.kLineBeans.get(valueNew);
                            return DateUtils.format(DateUtils.parse(dataCandle.strAllDate),"yyyy-MM-dd");
                        } else {
                            return "";
                        }
                    }
                });
                break;
            // Any other time unit leaves the current formatter untouched.
            default:
                break;
        }
        // In prepend mode the batch is assumed to be older than the list. addAll(0, ...) keeps the
        // batch order ahead of the existing bars, and here kLinesAll must already be non-null.
        if (prependData) {
            kLinesAll.addAll(0, kLineBeans);
        } else {
            // When kLinesAll is null a new list is made and returned. Otherwise the caller's own
            // list object is returned.
            if (kLinesAll == null) {
                kLinesAll = new LinkedList<>();
            }
            kLinesAll.addAll(kLineBeans);
        }
        return kLinesAll;
    }

    /**
     * Builds the price candle set shared by every main-chart layout and by the overlay. It applies
     * the theme colours and loads all overlay lines and their switches: position, stop loss,
     * orders, analysis lines, price warning and pending orders.
     */
    private CandleDataSet createCandleSet(ArrayList<CandleEntry> candleEntries, boolean isCustomCandleColor) {
        CandleDataSet set = new CandleDataSet(candleEntries, "KLine");
        set.setDrawHorizontalHighlightIndicator(false);
        set.setHighlightEnabled(true);
        set.setHighLightColor(context.getResources().getColor(R.color.white));
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        // In the light theme rising candles are filled; in the dark theme they are drawn as
        // outlines, see the STROKE style below.
        if (Config.isDefaultLight) {
            set.setDecreasingColor(context.getResources().getColor(R.color.linsale_color_light));
            set.setDecreasingPaintStyle(Paint.Style.FILL);
            set.setIncreasingColor(context.getResources().getColor(R.color.laght_light));
            set.setIncreasingPaintStyle(Paint.Style.FILL);
            set.setNeutralColor(context.getResources().getColor(R.color.black));
        } else {
            set.setDecreasingColor(context.getResources().getColor(R.color.linsale_color));
            set.setDecreasingPaintStyle(Paint.Style.FILL);
            set.setIncreasingColor(context.getResources().getColor(R.color.laght));
            set.setIncreasingPaintStyle(Paint.Style.STROKE);
            set.setNeutralColor(context.getResources().getColor(R.color.white));
        }
        set.setShadowColorSameAsCandle(true);
        set.setValueTextSize(10f);
        set.setDrawValues(true);
        // Passed true only by the two custom main layouts. The candle entries then carry their own
        // colouring.
        set.setCustomCandleColor(isCustomCandleColor);
        //持仓线，止损线，成交线，挂单线，预警线
        set.setShowPositionLine(showPositionLine);
        set.setShowStopLossLine(showStopLossLine);
        set.setPositionDataList(positionDataList);
        set.setShowPositionTemp(showPositionTemp);
        set.setShowStopLossTemp(showStopLossTemp);
        set.setOrderDataList(orderDataList);
        set.setShowOrder(showOrder);
        set.setShowOrderTemp(showOrderTemp);
        set.setAnalysisDataList(analysisLines);
        set.setShowAnalysis(showAnalysis);
        set.setShowAnalysisTemp(showAnalysisTemp);
        // Casting the context means the view must be hosted by MarketActivity. Under any other
        // activity building a candle set throws ClassCastException.
        set.setAnalysisLineHelper(((MarketActivity) context).getAnalysisLineHelper());
        set.setShowWarning(showWarning);
        set.setShowWarningTemp(showWarningTemp);
        set.setPriceWarningBean(priceWarning);
        set.setGuadanDataList(guadanDataList);
        set.setShowGuadan(showGuadan);
        set.setShowGuadanTemp(showGuadanTemp);
        return set;
    }

    /**
     * Updates only the label text of both charts for the given bar; the chart data is not touched.
     */
    private void refreshCharts(int index) {
        updateMainDescription(index);
        updateSubDescription(index);
    }

    /**
     * Candle set with fixed dark-theme colours, both directions filled and no value text.
     * setSkyEye1Chart uses it for its two trend series.
     */
    private CandleDataSet createPlainCandleSet(ArrayList<CandleEntry> candleEntries) {
        CandleDataSet set = new CandleDataSet(candleEntries, "KLine");
        set.setDrawHorizontalHighlightIndicator(false);
        set.setHighlightEnabled(true);
        set.setHighLightColor(context.getResources().getColor(R.color.white));
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setDecreasingColor(context.getResources().getColor(R.color.linsale_color));
        set.setDecreasingPaintStyle(Paint.Style.FILL);
        set.setIncreasingColor(context.getResources().getColor(R.color.laght));
        set.setIncreasingPaintStyle(Paint.Style.FILL);
        set.setNeutralColor(context.getResources().getColor(R.color.white));
        set.setShadowColorSameAsCandle(true);
        set.setValueTextSize(10f);
        set.setDrawValues(false);
        return set;
    }

    /**
     * The label reads the indicator's parameters in order and then the BBI value at the bar. For
     * parameters 3, 6, 12, 24 it gives "BBI(3,6,12,24)   BBI:" followed by the value. Any
     * exception, such as a bar index past the list, is printed and the chart keeps its previous
     * label.
     */
    private void setBBIDescription(int index, IndexBean indexBean) {
        try {
            List<IndexParamBean> params = indexBean.getParams();
            String name = "BBI(";
            for (int i = 0; i < params.size(); i++) {
                if (i == (params.size() - 1)) {
                    name = name + params.get(i).getValue() + ")   " + "BBI:";
                } else {
                    name = name + params.get(i).getValue() + ",";
                }
            }
            // The "####.##" pattern prints at most two decimals and drops trailing zeros, so
            // 3.14159 becomes "3.14" and 12.50 becomes "12.5".
            String format = "####.##";
            NumberFormat numberFormat = new DecimalFormat(format);
            //曲线的颜色根据指标索引的位置对应，这个颜色跟指标颜色保持一致
            descriptionColors = new int[]{ContextCompat.getColor(context, MaColorPalette.getMaColors().get(0))};
            // The BBI list is read at the bar index with no period offset.
            descriptionTexts = new String[]{name + numberFormat.format(dataParser.getBbiList().get(index).getY())};
            mainChart.setDescriptionCustom(descriptionColors, descriptionTexts);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The header lists every parameter, and then one "BIASn value" pair per non-zero parameter
     * with data at that bar. Lines are numbered by position (i + 1), not by parameter value. The
     * colour list grows with the text list, so entry n of each belongs together. The leading
     * spaces move the text right.
     */
    private void setBIASDescription(int index, IndexBean indexBean, SubIndexCombinedChart chart) {
        try {
            String decimal = "####.##";
            NumberFormat numberFormat = new DecimalFormat(decimal);
            List<IndexParamBean> params = indexBean.getParams();
            List<String> text = new ArrayList<>();//文本
            // The header gets the first palette colour just below. Colour i then goes with line i,
            // matching createLineSet(i, ...) in setBIASChart.
            String biasStr = "                  BIAS(";
            for (int i = 0; i < params.size(); i++) {
                if (i == params.size() - 1) {
                    biasStr = biasStr + params.get(i).getValue() + ")   ";
                } else {
                    biasStr = biasStr + params.get(i).getValue() + ",";
                }
            }
            text.add(biasStr);
            //颜色
            List<Integer> colors = new ArrayList<>();
            colors.add(ContextCompat.getColor(context, MaColorPalette.getMaColors().get(0)));
            for (int i = 0; i < params.size(); i++) {
                if (params.get(i).getValue() != 0) {
                    // BIAS values are read at the bar index itself. Unlike the MA label, the index
                    // is not shifted back by the period.
                    if (index >= 0 && dataParser.getBiasList(i) != null && !dataParser.getBiasList(i).isEmpty()) {
                        if (dataParser.getBiasList(i).size() > index) {
                            int valueI = i + 1;
                            text.add("BIAS" + valueI + "  " + numberFormat.format(dataParser.getBiasList(i).get(index).getY()));
                            colors.add(ContextCompat.getColor(context, MaColorPalette.getMaColors().get(i)));
                        }
                    }
                }
            }
            // Unboxes the colour list into the int array that setDescriptionCustom takes.
            descriptionColors = colors.stream().mapToInt(Integer::valueOf).toArray();
            descriptionTexts = new String[text.size()];
            descriptionTexts = text.toArray(descriptionTexts);
            chart.setDescriptionCustom(descriptionColors, descriptionTexts);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges a batch into what the parser already holds and recomputes its line data. It also
     * records counts for later viewport work. Example: 200 bars shown and 100 older bars prepended
     * give a size of 300, newDataStart 100, zoom ratio 1.5 and lastDataSize 300.
     */
    private void updateKLines(ArrayList<KLineBean> kLineBeans, KLinePeriod period) {
        if (dataParser == null) {
            dataParser = new DataParse();
        }
        // Refilling the cache from the parser makes the merge start from the bars currently shown,
        // not from an older copy.
        kLineCache.clear();
        kLineCache.addAll(dataParser.getKLineDatas());
        kLineCache = mergeKLines(period, kLineBeans, kLineCache);
        // From here on kLineBeans refers to the parser's list, so later edits by the tick merging
        // act on the data the parser computes from.
        dataParser.addParseKLine(kLineCache);
        this.kLineBeans = dataParser.getKLineDatas();
        if (this.kLineBeans != null && !this.kLineBeans.isEmpty()) {
            KLineBean last = this.kLineBeans.get(this.kLineBeans.size() - 1);
            // The newest bar is stamped to its period with the trading-time rules before the
            // indicator lines are computed.
            KLineMerger.alignToPeriod(last, period, allowTradeTime);
            dataParser.initLineDatas(this.kLineBeans);
        }
        // A zoom ratio is only computed when an earlier load exists, which avoids dividing by zero
        // on the first prepend.
        if (prependData) {
            if (lastDataSize != 0) {
                viewportZoomRatio = (float) this.kLineBeans.size() / lastDataSize;
            }
            // Gives how many bars this batch added at the front.
            newDataStart = this.kLineBeans.size() - lastDataSize;
        } else {
            // In append mode reloadCharts does not read this value; it scrolls to the last bar
            // instead.
            newDataStart = this.kLineBeans.size();
        }
        // Saved after both branches so the next prepend can measure its own growth.
        lastDataSize = this.kLineBeans.size();
    }

    /**
     * Shows UP, MB and DN for the bar. The lists are read at the bar index minus the first
     * parameter, assumed to be the period. With period 20, bar 25 reads position 5; bars before 20
     * leave the label as it was. Colours 1, 0 and 2 match the up, mb and dn lines in
     * setBollLineByChart.
     */
    private void setBOLLDescription(int index, IndexBean indexBean) {
        try {
            List<IndexParamBean> params = indexBean.getParams();
            // The three band lists share one offset, so all three positions are the same.
            int upIndex = index - params.get(0).getValue();
            int mbIndex = index - params.get(0).getValue();
            int dnIndex = index - params.get(0).getValue();
            String format = "####.##";
            NumberFormat numberFormat = new DecimalFormat(format);
            if (upIndex >= 0 && upIndex <= dataParser.getBollDataUP().size() - 1) {
                // Palette order 1, 0, 2 follows the order of the texts below: UP, MB, DN.
                descriptionColors = new int[]{ContextCompat.getColor(context, MaColorPalette.getMaColors().get(1)),
                        ContextCompat.getColor(context, MaColorPalette.getMaColors().get(0)),
                        ContextCompat.getColor(context, MaColorPalette.getMaColors().get(2))};
                descriptionTexts = new String[]{"BOLL   UP:" + numberFormat.format(dataParser.getBollDataUP().get(upIndex).getY()),
                        "MB:" + numberFormat.format(dataParser.getBollDataMB().get(mbIndex).getY()),
                        "DN:" + numberFormat.format(dataParser.getBollDataDN().get(dnIndex).getY())};
                mainChart.setDescriptionCustom(descriptionColors, descriptionTexts);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Configures the sub chart: horizontal drag only, dashed vertical grid, Y labels inside on the
     * left, no right axis. It must run before mergeKLines, which installs formatters on subXAxis.
     */
    private void setupSubChart() {
        subIndexChart.setDrawBorders(true);
        subIndexChart.setBorderWidth(1f);
        if (Config.isDefaultLight) {
            subIndexChart.setBorderColor(ContextCompat.getColor(context, R.color.chart_grid_line_light));
        } else {
            subIndexChart.setBorderColor(ContextCompat.getColor(context, R.color.half_transparent_laght));
        }
        subIndexChart.setDragEnabled(true);
        subIndexChart.setScaleYEnabled(false);
        subIndexChart.setHardwareAccelerationEnabled(false);
        subIndexChart.getLegend().setEnabled(false);
        subIndexChart.setDragDecelerationEnabled(true);
        subIndexChart.setDragDecelerationFrictionCoef(0.9f);
        subIndexChart.setDoubleTapToZoomEnabled(false);
        subIndexChart.setNoDataText("");
        Description description = new Description();
        description.setEnabled(true);
        description.setTextSize(descriptionTextSize);
        subIndexChart.setDescription(description);
        // setChartSetPadding and the bottom and right offsets belong to the project's own chart
        // classes, whose code is not shown here.
        subIndexChart.setChartSetPadding(true);
        subIndexChart.setExtraBottomOffset(6f);
        subIndexChart.setExtraRightOffset(extraRightOffset);
        subXAxis = subIndexChart.getXAxis();
        subXAxis.setDrawGridLines(true);
        subXAxis.setDrawAxisLine(false);
        // The X label preference is read once, when the view is built. Changing it later has no
        // effect until the view is recreated.
        boolean isShowXAxisLabels = (Boolean) SharedPrefs.get(PreferenceKeys.SHOW_LABEL_ENABLED, Boolean.FALSE);
        subXAxis.setDrawLabels(isShowXAxisLabels);
        // The forced count of 4 only lasts until the first refresh. After that getLabelCount sets
        // it from the bar count.
        subXAxis.setLabelCount(4, true);
        subXAxis.setTextColor(ContextCompat.getColor(context, R.color.laght));
        subXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        if (Config.isDefaultLight) {
            subXAxis.setGridColor(ContextCompat.getColor(context, R.color.chart_grid_line_light));
        } else {
            subXAxis.setGridColor(ContextCompat.getColor(context, R.color.half_transparent_laght));
        }
        subXAxis.enableGridDashedLine(CommonUtil.dip2px(context, 4), CommonUtil.dip2px(context, 3), 0f);
        subXAxis.setGridLineWidth(0.7f);
        subXAxis.setAvoidFirstLastClipping(true);
        subXAxis.setDrawLimitLinesBehindData(true);
        subXAxis.setTextSize(descriptionTextSize);
        // Two forced labels inside the plot show roughly the range of the indicator.
        subLeftAxis = subIndexChart.getAxisLeft();
        subLeftAxis.setDrawGridLines(false);
        subLeftAxis.setDrawAxisLine(false);
        subLeftAxis.setTextColor(ContextCompat.getColor(context, R.color.laght));
        subLeftAxis.setDrawLabels(true);
        subLeftAxis.setLabelCount(2, true);
        subLeftAxis.setValueLineInside(true);
        subLeftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        subLeftAxis.setTextSize(subAxisTextSize);
        subRightAxis = subIndexChart.getAxisRight();
        subRightAxis.setDrawLabels(false);
        subRightAxis.setDrawGridLines(false);
        subRightAxis.setDrawAxisLine(false);
    }

    /**
     * Single CCI value at the bar index. Indices outside the list leave the label as it was.
     */
    private void setCCIDescription(int index, SubIndexCombinedChart chart) {
        String format = "####.##";
        NumberFormat numberFormat = new DecimalFormat(format);
        if (index >= 0 && index <= dataParser.getCciData().size() - 1) {
            descriptionColors = new int[]{ContextCompat.getColor(context, MaColorPalette.getMaColors().get(0))};
            descriptionTexts = new String[]{"                  CCI    CCI:" + numberFormat.format(dataParser.getCciData().get(index).getY())};
            chart.setDescriptionCustom(descriptionColors, descriptionTexts);
        }
    }

    /**
     * Configures the main price chart: horizontal drag only, dashed grid on both axes, price
     * labels inside on the left, no right axis. The top offset adds space above the plot.
     */
    private void setupMainChart() {
        mainChart.setDrawBorders(true);
        mainChart.setBorderWidth(1f);
        if (Config.isDefaultLight) {
            mainChart.setBorderColor(ContextCompat.getColor(context, R.color.chart_grid_line_light));
        } else {
            mainChart.setBorderColor(ContextCompat.getColor(context, R.color.half_transparent_laght));
        }
        mainChart.setDragEnabled(true);
        mainChart.setScaleYEnabled(false);
        mainChart.setHardwareAccelerationEnabled(false);
        mainChart.setDrawValueAboveBar(false);
        mainChart.getLegend().setEnabled(false);
        mainChart.setDragDecelerationEnabled(true);
        mainChart.setDragDecelerationFrictionCoef(0.9f);
        mainChart.setDoubleTapToZoomEnabled(false);
        mainChart.setNoDataText("");
        Description description = new Description();
        description.setEnabled(true);
        description.setTextSize(descriptionTextSize);
        mainChart.setDescription(description);
        // Extra top offset of 28 is used only on the main chart.
        mainChart.setExtraTopOffset(28f);
        mainChart.setExtraRightOffset(extraRightOffset);
        mainXAxis = mainChart.getXAxis();
        mainXAxis.setDrawLabels(true);
        mainXAxis.setLabelCount(4, false);
        mainXAxis.setDrawGridLines(true);
        mainXAxis.setDrawAxisLine(false);
        mainXAxis.setGridLineWidth(0.7f);
        mainXAxis.enableGridDashedLine(CommonUtil.dip2px(context, 4), CommonUtil.dip2px(context, 3), 0f);
        if (Config.isDefaultLight) {
            mainXAxis.setGridColor(ContextCompat.getColor(context, R.color.chart_grid_line_light));
        } else {
            mainXAxis.setGridColor(ContextCompat.getColor(context, R.color.half_transparent_laght));
        }
        mainXAxis.setTextColor(ContextCompat.getColor(context, R.color.laght));
        mainXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        mainXAxis.setAvoidFirstLastClipping(true);
        mainXAxis.setDrawLimitLinesBehindData(true);
        mainXAxis.setTextSize(descriptionTextSize);
        mainLeftAxis = this.mainChart.getAxisLeft();
        mainLeftAxis.setDrawGridLines(true);
        mainLeftAxis.setDrawAxisLine(false);
        mainLeftAxis.setDrawLabels(true);
        mainLeftAxis.setLabelCount(2, false);
        mainLeftAxis.enableGridDashedLine(CommonUtil.dip2px(context, 4), CommonUtil.dip2px(context, 3), 0f);
        mainLeftAxis.setTextColor(ContextCompat.getColor(context, R.color.laght));
        if (Config.isDefaultLight) {
            mainLeftAxis.setGridColor(ContextCompat.getColor(context, R.color.chart_grid_line_light));
        } else {
            mainLeftAxis.setGridColor(ContextCompat.getColor(context, R.color.half_transparent_laght));
        }
        mainLeftAxis.setGridLineWidth(0.7f);
        mainLeftAxis.setValueLineInside(true);
        mainLeftAxis.setDrawTopBottomGridLine(false);
        mainLeftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        // Built while priceDecimals still has its default. Main layouts that call
        // PriceValueFormatter later replace this formatter with one using the value from
        // setMarketdot.
        mainLeftAxis.setValueFormatter(new DecimalValueFormatter(priceDecimals));
        mainLeftAxis.setTextSize(subAxisTextSize);
        mainRightAxis = this.mainChart.getAxisRight();
        mainRightAxis.setDrawLabels(false);
        mainRightAxis.setDrawGridLines(false);
        mainRightAxis.setDrawAxisLine(false);
        mainRightAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
    }

    /**
     * Same layout as the BIAS label, but the first line is called CR and the others CRMA1, CRMA2
     * and so on. These names match the datasets built in setCRChart.
     */
    private void setCRDescription(int index, IndexBean indexBean, SubIndexCombinedChart chart) {
        try {
            String format = "####.##";
            NumberFormat numberFormat = new DecimalFormat(format);
            List<IndexParamBean> params = indexBean.getParams();
            List<String> texts = new ArrayList<>();
            String preName = "                  CR(";
            for (int i = 0; i < params.size(); i++) {
                if (i == params.size() - 1) {
                    preName = preName + params.get(i).getValue() + ")   ";
                } else {
                    preName = preName + params.get(i).getValue() + ",";
                }
            }
            texts.add(preName);
            List<Integer> colors = new ArrayList<>();
            colors.add(ContextCompat.getColor(context, MaColorPalette.getMaColors().get(0)));
            for (int i = 0; i < params.size(); i++) {
                if (params.get(i).getValue() != 0) {
                    if (index >= 0 && dataParser.getCrList(i) != null && !dataParser.getCrList(i).isEmpty()) {
                        if (dataParser.getCrList(i).size() > index) {
                            // Position 0 is the CR line itself; later positions are its moving
                            // averages, named by position.
                            if (i == 0) {
                                texts.add("CR" + "  " + numberFormat.format(dataParser.getCrList(i).get(index).getY()));
                                colors.add(ContextCompat.getColor(context, MaColorPalette.getMaColors().get(i)));
                            } else {
                                texts.add("CRMA" + i + "  " + numberFormat.format(dataParser.getCrList(i).get(index).getY()));
                                colors.add(ContextCompat.getColor(context, MaColorPalette.getMaColors().get(i)));
                            }
                        }
                    }
                }
            }
            descriptionColors = colors.stream().mapToInt(Integer::valueOf).toArray();
            descriptionTexts = new String[texts.size()];
            descriptionTexts = texts.toArray(descriptionTexts);
            chart.setDescriptionCustom(descriptionColors, descriptionTexts);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Configures the overlay so that nothing of its own shows: no border, no axis lines, no
     * labels, no description. It still allows drag and horizontal zoom, because gestures reach the
     * other charts through it.
     */
    private void setupTransparentChart() {
        transparentChart.setDrawBorders(false);
        transparentChart.setBorderWidth(0.7f);
        if (Config.isDefaultLight) {
            transparentChart.setBorderColor(ContextCompat.getColor(context, R.color.chart_grid_line_light));
        } else {
            transparentChart.setBorderColor(ContextCompat.getColor(context, R.color.half_transparent_laght));
        }
        transparentChart.setDragEnabled(true);
        transparentChart.setScaleYEnabled(false);
        transparentChart.setHardwareAccelerationEnabled(false);
        transparentChart.getLegend().setEnabled(false);
        transparentChart.setDragDecelerationEnabled(true);
        transparentChart.setDragDecelerationFrictionCoef(0.9f);
        transparentChart.setDoubleTapToZoomEnabled(false);
        // Until resetChart clears it, the overlay shows the loading text while it has no data.
        transparentChart.setNoDataText(getResources().getString(com.chad.library.R.string.loading));
        Description description = new Description();
        description.setEnabled(false);
        description.setTextSize(descriptionTextSize);
        transparentChart.setDescription(description);
        transparentChart.setChartSetPadding(true);
        transparentChart.setExtraRightOffset(extraRightOffset);
        // All three axes of the overlay are hidden; only its X range matters.
        XAxis xAxis = transparentChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawLabels(false);
        YAxis yAxis = transparentChart.getAxisLeft();
        yAxis.setDrawGridLines(false);
        yAxis.setDrawAxisLine(false);
        yAxis.setDrawLabels(false);
        YAxis yAxis2 = transparentChart.getAxisRight();
        yAxis2.setDrawLabels(false);
        yAxis2.setDrawGridLines(false);
        yAxis2.setDrawAxisLine(false);
    }

    /**
     * Expects at least three parameters and shows all three in the header. DDD and AMA are read at
     * the bar index; the bounds are checked on both lists.
     */
    private void setDMADescription(int index, IndexBean indexBean, SubIndexCombinedChart chart) {
        try {
            String format = "####.##";
            NumberFormat numberFormat = new DecimalFormat(format);
            List<IndexParamBean> params = indexBean.getParams();
            // Both lists are checked because the two values are read at the same index.
            if (index >= 0 && index < dataParser.getDddList().size() && index < dataParser.getAmaList().size()) {
                descriptionColors = new int[]{ContextCompat.getColor(context, MaColorPalette.getMaColors().get(0)),
                        ContextCompat.getColor(context, MaColorPalette.getMaColors().get(1))};
                descriptionTexts = new String[]{
                        "                  DMA(" + params.get(0).getValue() + "," + params.get(1).getValue() + "," + params.get(2).getValue() + ")    DDD " + numberFormat.format(dataParser.getDddList().get(index).getY()),
                        "AMA " + numberFormat.format(dataParser.getAmaList().get(index).getY())
                };
                chart.setDescriptionCustom(descriptionColors, descriptionTexts);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters here: inflate, look up the three charts, configure each one, and only then
     * attach gestures, because the overlay listener needs both other charts. Last it loads the
     * indicator and analysis lists from settings and from the host activity.
     */
    private void initView(Context context, AttributeSet attrs) {
        setWillNotDraw(false);
        this.context = context;
        // A string comparison on the mode setting, so any value other than "1" means indicators
        // are cycled by tap.
        this.isSingleMarket = AppSettings.getMarketMode().equals("1");
        LayoutInflater.from(context).inflate(R.layout.order_kline_view, this);
        mainChart = findViewById(R.id.cmb_kline_chart); // 主图
        subIndexChart = findViewById(R.id.cmb_index_chart); // 副图
        transparentChart = findViewById(R.id.transparent_chart); // 透明图
        subIndexChart.setMaxVisibleValueCount(1000);
        transparentChart.setMaxVisibleValueCount(1000);
        mainChart.setMaxVisibleValueCount(1000);
        setupMainChart();
        setupSubChart();
        setupTransparentChart();
        mainChart.setAutoScaleMinMaxEnabled(true);
        subIndexChart.setAutoScaleMinMaxEnabled(true);
        transparentChart.setAutoScaleMinMaxEnabled(true);
        // Attached only after all three charts exist and are configured.
        setupGestureListeners();

        linePaint = new Paint();
        if (Config.isDefaultLight) {
            linePaint.setColor(context.getResources().getColor(R.color.black));
        } else {
            linePaint.setColor(context.getResources().getColor(R.color.white));
        }
        linePaint.setStrokeWidth(DensityUtil2.dp2px(context, 0.8f));

        // Builds the pie entries now, so a menu can be opened before any data arrives.
        getIndexList();
        getAnalysisList();
    }

    /**
     * Header "EMA", then "EMA<param>:value" for each non-zero parameter with a value at the bar.
     * EMA lists are read at the bar index with no offset, and colour i matches line i in
     * setEMALineByChart.
     */
    private void setEMADescription(int index, IndexBean indexBean) {
        try {
            String format = "####.##";
            NumberFormat numberFormat = new DecimalFormat(format);
            List<String> names = new ArrayList<>();
            String name = "EMA    ";
            names.add(name);
            List<Integer> colors = new ArrayList<>();
            colors.add(ContextCompat.getColor(context, MaColorPalette.getMaColors().get(0)));
            List<IndexParamBean> params = indexBean.getParams();
            for (int i = 0; i < params.size(); i++) {
                if (params.get(i).getValue() != 0) {
                    // Parameters equal to zero are skipped here, the same as in the chart builder.
                    if (index >= 0 && dataParser.getEmaList(i) != null && !dataParser.getEmaList(i).isEmpty()) {
                        if (dataParser.getEmaList(i).size() > index) {
                            names.add("EMA" + params.get(i).getValue() + ":" + numberFormat.format(dataParser.getEmaList(i).get(index).getY()));
                            colors.add(ContextCompat.getColor(context, MaColorPalette.getMaColors().get(i)));
                        }
                    }
                }
            }
            descriptionColors = colors.stream().mapToInt(Integer::valueOf).toArray();
            descriptionTexts = new String[names.size()];
            descriptionTexts = names.toArray(descriptionTexts);
            mainChart.setDescriptionCustom(descriptionColors, descriptionTexts);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true when the last loaded bar is later than the given time, so callers drop a bar
     * stamped before the newest one. Example: last bar 10:05, candidate 10:03 gives true and the
     * bar is not added. Equal times give false, and an empty list gives false.
     */
    private boolean isAfterLastKLine(String strAllDate) {
        if (kLineBeans != null && !kLineBeans.isEmpty()) {
            long lastTime = DateUtils.parse(kLineBeans.get(kLineBeans.size() - 1).strAllDate).getTime();
            long newTime = DateUtils.parse(strAllDate).getTime();
            // The comparison is strict, so a candidate with the same start time as the last bar is
            // still accepted.
            if (lastTime > newTime) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Rebuild path used for live ticks. It recomputes the lines, rebuilds all three datasets and
     * widens the X bounds to the new last bar. If the user has scrolled back, autoScrollToEnd is
     * false and no position is changed. The shown code only calls it with false.
     */
    private void refreshAllCharts(boolean isChartsLoadingData) {
        if (kLineBeans == null || kLineBeans.size() == 0) {
            return;
        }
        // The lines are recomputed first because the tick merging has changed the last bar or
        // added a new one.
        dataParser.initLineDatas(kLineBeans);
        mainXAxis.setLabelCount(getLabelCount(), true);
        subXAxis.setLabelCount(getLabelCount(), true);
        // 更新主图
        updateMainChart();
        updateSubChart();
        updateTransparentChart();
        // The bounds are set again on every refresh because xMax grows when a tick adds a bar.
        mainChart.getXAxis().setAxisMinimum(barScale);
        subIndexChart.getXAxis().setAxisMinimum(subXMinOffset);
        transparentChart.getXAxis().setAxisMinimum(subXMinOffset);
        mainChart.getXAxis().setAxisMaximum(mainChart.getCombinedData().getXMax() + barScale);
        subIndexChart.getXAxis().setAxisMaximum(subIndexChart.getCombinedData().getXMax() + subXMinOffset);
        transparentChart.getXAxis().setAxisMaximum(transparentChart.getCombinedData().getXMax() + subXMinOffset);
        mainChart.setAutoScaleMinMaxEnabled(true);
        subIndexChart.setAutoScaleMinMaxEnabled(true);
        transparentChart.setAutoScaleMinMaxEnabled(true);
        mainChart.notifyDataSetChanged();
        subIndexChart.notifyDataSetChanged();
        transparentChart.notifyDataSetChanged();
        if(kLineBeans == null || kLineBeans.isEmpty()) return;
        // Loading mode only redraws. Otherwise the view jumps to the newest bar, but only when
        // auto-scroll is on.
        if (isChartsLoadingData) {
            mainChart.invalidate();
            subIndexChart.invalidate();
            transparentChart.invalidate();
        } else if (autoScrollToEnd) {
            // All three charts get the same X, so the candles, the indicator and the overlay line
            // up. The labels are then refreshed for that last bar.
            mainChart.moveViewToX(kLineBeans.size() - 1);
            subIndexChart.moveViewToX(kLineBeans.size() - 1);
            transparentChart.moveViewToX(kLineBeans.size() - 1);
            refreshCharts(kLineBeans.size() - 1);
        }
    }

    /**
     * Keeps at least two decimals: 0 gives 2, and 4 stays 4.
     */
    private int clampDecimals(int dotNum) {
        //最少保留2位小数
        if (dotNum > 2) {
            return dotNum;
        } else {
            return 2;
        }
    }

    /**
     * The label shows each non-zero MA period and its value. The value is read at the bar index
     * minus the period, so MA5 at bar 10 reads position 5 and periods longer than the bar index
     * are skipped. The format uses priceDecimals with at least two digits, so with 3 decimals 12.5
     * prints "12.500".
     */
    private void setMADescription(int index, IndexBean indexBean) {
        NumberFormat numberFormat = NumberFormats.getFormat(false);
        //设置小数位
        numberFormat.setMinimumFractionDigits(clampDecimals(priceDecimals));
        // Minimum and maximum fraction digits are equal, so every value has the same number of
        // decimals.
        numberFormat.setMaximumFractionDigits(clampDecimals(priceDecimals));
        try {
            List<String> names = new ArrayList<>();
            String name = "MA    ";
            names.add(name);
            List<Integer> colors = new ArrayList<>();
            colors.add(ContextCompat.getColor(context, MaColorPalette.getMaColors().get(0)));
            List<IndexParamBean> params = indexBean.getParams();
            for (int i = 0; i < params.size(); i++) {
                // The offset differs for each period because each MA list starts at its own first
                // full window.
                int currentSIndex = index - params.get(i).getValue();
                if (params.get(i).getValue() != 0) {
                    if (currentSIndex >= 0 && dataParser.getMaDataL(i) != null && !dataParser.getMaDataL(i).isEmpty()) {
                        if (dataParser.getMaDataL(i).size() > currentSIndex) {
                            names.add("MA" + params.get(i).getValue() + ":" + numberFormat.format(dataParser.getMaDataL(i).get(currentSIndex).getY()));
                            colors.add(ContextCompat.getColor(context, MaColorPalette.getMaColors().get(i)));
                        }
                    }
                }
            }
            descriptionColors = colors.stream().mapToInt(Integer::valueOf).toArray();
            descriptionTexts = new String[names.size()];
            descriptionTexts = names.toArray(descriptionTexts);
            mainChart.setDescriptionCustom(descriptionColors, descriptionTexts);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * K, D and J are read at the same bar index. The bounds are checked against the K list, and
     * the colours follow palette order 0, 1, 2 like the lines in setKDJChart.
     */
    private void setKDJDescription(int index, SubIndexCombinedChart chart) {
        String format = "####.##";
        NumberFormat numberFormat = new DecimalFormat(format);
        if (index >= 0 && index <= dataParser.getkData().size() - 1) {
            descriptionColors = new int[]{ContextCompat.getColor(context, MaColorPalette.getMaColors().get(0)),
                    ContextCompat.getColor(context, MaColorPalette.getMaColors().get(1)),
                    ContextCompat.getColor(context, MaColorPalette.getMaColors().get(2))};
            descriptionTexts = new String[]{
                    "                  KDJ    K:" + numberFormat.format(dataParser.getkData().get(index).getY()),
                    "D:" + numberFormat.format(dataParser.getdData().get(index).getY()),
                    "J:" + numberFormat.format(dataParser.getjData().get(index).getY())
            };
            chart.setDescriptionCustom(descriptionColors, descriptionTexts);
        }
    }

    /**
     * MACD label with DIF in colour 0 and DEA in colour 1, the same colours setMACDChart gives the
     * two lines.
     */
    private void setMACDDescription(int index, SubIndexCombinedChart chart) {
        String format = "####.##";
        NumberFormat numberFormat = new DecimalFormat(format);
        if (index >= 0 && index < dataParser.getDeaData().size() && index < dataParser.getDifData().size()) {
            descriptionColors = new int[]{ContextCompat.getColor(context, MaColorPalette.getMaColors().get(0)),
                    ContextCompat.getColor(context, MaColorPalette.getMaColors().get(1))};
            descriptionTexts = new String[]{
                    "                  MACD    DIFF " + numberFormat.format(dataParser.getDifData().get(index).getY()),
                    "DEA " + numberFormat.format(dataParser.getDeaData().get(index).getY())
            };
            chart.setDescriptionCustom(descriptionColors, descriptionTexts);
        }
    }

    /**
     * Picks the label builder from the indicator name. A null indicator clears the label to one
     * empty string. A name without a case leaves the last label in place.
     */
    private void showMainDescription(IndexBean indexBean, int index) {
        if (indexBean == null) {//未显示主图指标
            // An empty text array keeps the description layout but shows nothing, which is what
            // candles-only mode needs.
            mainChart.setDescriptionCustom(new int[]{ContextCompat.getColor(context, MaColorPalette.getMaColors().get(0))}, new String[]{""});
            return;
        }
        switch (indexBean.getName()) {
            case "MA":
                //主图MA
                setMADescription(index, indexBean);
                break;
            case "EMA":
                //主图EMA
                setEMADescription(index, indexBean);
                break;
            case "BOLL":
                setBOLLDescription(index, indexBean);
                break;
            case "SAR":
                setSARDescription(index, indexBean);
                break;
            case "BBI":
                setBBIDescription(index, indexBean);
                break;
            case "智能":
                setSmartAnalysisDescription();
                break;
            case "能量":
                setVolumeAnalysisDescription();
                break;
            case "PUBU":
                setPUBUDescription(index, indexBean);
                break;
        }
    }

    /**
     * Only a negative index is ruled out. An index past the OBV list throws, and the catch prints
     * it, leaving the label unchanged.
     */
    private void setOBVDescription(int index, SubIndexCombinedChart chart) {
        try {
            String decimal = "####.##";
            NumberFormat numberFormat = new DecimalFormat(decimal);
            if (index >= 0) {
                descriptionColors = new int[]{ContextCompat.getColor(context, MaColorPalette.getMaColors().get(0))};
                descriptionTexts = new String[]{"                  OBV    OBV " + numberFormat.format(dataParser.getObvList().get(index).getY())};
                chart.setDescriptionCustom(descriptionColors, descriptionTexts);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects two parameters. The header and the PSY value share palette colour 0 and PSYMA uses
     * colour 1, matching the line colours in setPSYChart.
     */
    private void setPSYDescription(int index, IndexBean indexBean, SubIndexCombinedChart chart) {
        try {
            String format = "####.##";
            NumberFormat numberFormat = new DecimalFormat(format);
            List<IndexParamBean> params = indexBean.getParams();
            if (index >= 0) {
                // The first two entries have the same colour because the header text and the PSY
                // value are drawn as separate pieces.
                descriptionColors = new int[]{ContextCompat.getColor(context, MaColorPalette.getMaColors().get(0)),
                        ContextCompat.getColor(context, MaColorPalette.getMaColors().get(0)),
                        ContextCompat.getColor(context, MaColorPalette.getMaColors().get(1))};
                descriptionTexts = new String[]{
                        "                  PSY(" + params.get(0).getValue() + "," + params.get(1).getValue() + ")    ",
                        "PSY "+ numberFormat.format(dataParser.getPsyList().get(index).getY()),
                        "PSYMA "+ numberFormat.format(dataParser.getPsyMaList().get(index).getY())
                };
                chart.setDescriptionCustom(descriptionColors, descriptionTexts);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * PUBU values are read at the bar index minus (4 × period − 1). With period 4 the shift is 15,
     * so bar 20 reads position 5; shorter histories are skipped. Non-zero periods only.
     */
    private void setPUBUDescription(int index, IndexBean indexBean) {
        try {
            String format = "####.##";
            NumberFormat numberFormat = new DecimalFormat(format);
            List<String> names = new ArrayList<>();
            String name = "PUBU    ";
            names.add(name);
            List<Integer> colors = new ArrayList<>();
            colors.add(ContextCompat.getColor(context, MaColorPalette.getMaColors().get(0)));
            List<IndexParamBean> params = indexBean.getParams();
            for (int i = 0; i < params.size(); i++) {
                // The factor of four used for this shift must match the first valid point of the
                // series that DataParse builds, otherwise the label shows a value from a different
                // bar.
                int currentSIndex = index - (params.get(i).getValue() * 4 - 1);
                if (params.get(i).getValue() != 0) {
                    if (currentSIndex >= 0 && dataParser.getPb(i) != null && !dataParser.getPb(i).isEmpty()) {
                        if (dataParser.getPb(i).size() > currentSIndex) {
                            names.add("PB" + params.get(i).getValue() + ":" + numberFormat.format(dataParser.getPb(i).get(currentSIndex).getY()));
                            colors.add(ContextCompat.getColor(context, MaColorPalette.getMaColors().get(i)));
                        }
                    }
                }
            }
            descriptionColors = colors.stream().mapToInt(Integer::valueOf).toArray();
            descriptionTexts = new String[names.size()];
            descriptionTexts = names.toArray(descriptionTexts);
            mainChart.setDescriptionCustom(descriptionColors, descriptionTexts);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same layout as the BIAS label, with lines named RSI1, RSI2 and so on by position.
     */
    private void setRSIDescription(int index, IndexBean indexBean, SubIndexCombinedChart chart) {
        try {
            String format = "####.##";
            NumberFormat numberFormat = new DecimalFormat(format);
            List<IndexParamBean> params = indexBean.getParams();
            List<String> names = new ArrayList<>();
            String name = "                  RSI(";
            for (int i = 0; i < params.size(); i++) {
                if (i == (params.size() - 1)) {
                    name = name + params.get(i).getValue() + ")   ";
                } else {
                    name = name + params.get(i).getValue() + ",";
                }
            }
            names.add(name);
            List<Integer> colors = new ArrayList<>();
            colors.add(ContextCompat.getColor(context, MaColorPalette.getMaColors().get(0)));
            for (int i = 0; i < params.size(); i++) {
                if (params.get(i).getValue() != 0) {
                    if (index >= 0 && dataParser.getRsiData(i) != null && !dataParser.getRsiData(i).isEmpty()) {
                        if (dataParser.getRsiData(i).size() > index) {
                            int valueI = i + 1;
                            names.add("RSI" + valueI + "  " + numberFormat.format(dataParser.getRsiData(i).get(index).getY()));
                            colors.add(ContextCompat.getColor(context, MaColorPalette.getMaColors().get(i)));
                        }
                    }
                }
            }
            descriptionColors = colors.stream().mapToInt(Integer::valueOf).toArray();
            descriptionTexts = new String[names.size()];
            descriptionTexts = names.toArray(descriptionTexts);
            chart.setDescriptionCustom(descriptionColors, descriptionTexts);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the SAR parameters and the SAR value at the bar. When the model is marked as not
     * increasing, a "-" is placed before the number.
     */
    private void setSARDescription(int index, IndexBean indexBean) {
        try {
            List<IndexParamBean> params = indexBean.getParams();
            String name = "SAR(";
            for (int i = 0; i < params.size(); i++) {
                if (i == (params.size() - 1)) {
                    name = name + params.get(i).getValue() + ")   " + "SAR:";
                } else {
                    name = name + params.get(i).getValue() + ",";
                }
            }
            String format = "####.##";
            NumberFormat numberFormat = new DecimalFormat(format);
            descriptionColors = new int[]{ContextCompat.getColor(context, MaColorPalette.getMaColors().get(0))};
            // The SAR model list is read without a bounds check. An index past it throws, and the
            // catch prints it.
            SAREntity.SARModel sarModel = dataParser.getSARModelList().get(index);
            if (sarModel.isIncrease) {
                descriptionTexts = new String[]{name + numberFormat.format(sarModel.sar)};
            } else {
                descriptionTexts = new String[]{name + "-" + numberFormat.format(sarModel.sar)};
            }
            mainChart.setDescriptionCustom(descriptionColors, descriptionTexts);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks bounds on the main trend candle list but reads the two trend line lists at the same
     * index. Colours 1 and 3 match the lines built in setSkyEye1Chart.
     */
    private void setSkyEye1Description(int index, SubIndexCombinedChart chart) {
        try {
            String format = "####.##";
            NumberFormat numberFormat = new DecimalFormat(format);
            if (index >= 0 && index <= dataParser.getSkyEyeNoOneMainTrendList().size() - 1) {
                descriptionColors = new int[]{ContextCompat.getColor(context, MaColorPalette.getMaColors().get(0)),
                        ContextCompat.getColor(context, MaColorPalette.getMaColors().get(1)),
                        ContextCompat.getColor(context, MaColorPalette.getMaColors().get(3))};
                descriptionTexts = new String[]{
                        "                  天眼1号 ",
                        "主趋势 " + numberFormat.format(dataParser.getSkyEyeNoOneMainTrendLineList().get(index).getY()),
                        "次趋势 " + numberFormat.format(dataParser.getSkyEyeNoOneTimeTrendLineList().get(index).getY())
                };
                chart.setDescriptionCustom(descriptionColors, descriptionTexts);
            }
        } catch (Exception e) {
            Log.e(OrderKLineCombinedChart.class.getSimpleName(), " " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * One value read from the single bar series built in setSkyEye2Chart.
     */
    private void setSkyEye2Description(int index, SubIndexCombinedChart chart) {
        String format = "####.##";
        NumberFormat numberFormat = new DecimalFormat(format);
        if (index >= 0 && index <= dataParser.getSkyEyeNoTwoList().size() - 1) {
            descriptionColors = new int[]{ContextCompat.getColor(context, MaColorPalette.getMaColors().get(0))};
            descriptionTexts = new String[]{
                    "                  天眼2号 :" + numberFormat.format(dataParser.getSkyEyeNoTwoList().get(index).getY())
            };
            chart.setDescriptionCustom(descriptionColors, descriptionTexts);
        }
    }

    /**
     * 开启/关闭标记视图，开启时禁止拖动
     *
     * @param show true：开启，false：关闭
     */
    private void setMarkerMode(boolean show) {
        // The marker flag and drag lock are set on all three charts together, so none of them
        // scrolls on its own while a marker is shown.
        mainChart.getOnTouchListener().setOpenMarkerView(show);
        subIndexChart.getOnTouchListener().setOpenMarkerView(show);
        transparentChart.getOnTouchListener().setOpenMarkerView(show);
        mainChart.setDragEnabled(!show);
        subIndexChart.setDragEnabled(!show);
        transparentChart.setDragEnabled(!show);
    }

    /**
     * Fixed label text for this layout; no bar value is shown, so the index is not needed.
     */
    private void setSmartAnalysisDescription() {
        try {
            descriptionColors = new int[]{ContextCompat.getColor(context, MaColorPalette.getMaColors().get(0))};
            descriptionTexts = new String[]{"天眼智能系统"};
            mainChart.setDescriptionCustom(descriptionColors, descriptionTexts);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Full rebuild after a batch load. It is synchronized on this view, like updateKLineByMarket,
     * so tick merging does not change kLineBeans in the middle of a rebuild. The target X is the
     * last bar when appending, or the bar before the old first bar when prepending. Any exception
     * is printed and the rest of the rebuild is skipped.
     */
    private synchronized void reloadCharts() {
        try {
            dataParser.initLineDatas(kLineBeans);
            mainXAxis.setLabelCount(getLabelCount(), true);
            subXAxis.setLabelCount(getLabelCount(), true);
            // 更新主图
            updateMainChart();
            updateSubChart();
            updateTransparentChart();
            float barIndex;
            // Prepending keeps the user where they were instead of jumping to the newest bar.
            if (prependData) {
                float offset = newDataStart - 1f;
                // newDataStart of 1 gives offset 0 and newDataStart of 0 gives -1; both are
                // clamped to x = 0.
                barIndex = kLineBeans != null && offset > 0f ? offset : 0f;
            } else {
                barIndex = kLineBeans.size() - 1;
            }
            mainChart.getXAxis().setAxisMinimum(barScale);
            subIndexChart.getXAxis().setAxisMinimum(subXMinOffset);
            transparentChart.getXAxis().setAxisMinimum(subXMinOffset);
            mainChart.getXAxis().setAxisMaximum(mainChart.getCombinedData().getXMax() + barScale);
            subIndexChart.getXAxis().setAxisMaximum(subIndexChart.getCombinedData().getXMax() + subXMinOffset);
            transparentChart.getXAxis().setAxisMaximum(transparentChart.getCombinedData().getXMax() + subXMinOffset);
            mainChart.moveViewToX(barIndex);
            subIndexChart.moveViewToX(barIndex);
            transparentChart.moveViewToX(barIndex);
            // Notified after the move so the charts recompute with the new bounds and data.
            mainChart.notifyDataSetChanged();
            subIndexChart.notifyDataSetChanged();
            transparentChart.notifyDataSetChanged();
            mainChart.setAutoScaleMinMaxEnabled(true);
            subIndexChart.setAutoScaleMinMaxEnabled(true);
            transparentChart.setAutoScaleMinMaxEnabled(true);
            // Zoom is reset only on the first fit or when prepending; see syncViewports.
            syncViewports(mainChart, subIndexChart, transparentChart);
            // The labels always show the newest bar, even when the view has moved to the prepended
            // position.
            refreshCharts(kLineBeans.size() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setVolumeAnalysisDescription() {
        try {
            descriptionColors = new int[]{ContextCompat.getColor(context, MaColorPalette.getMaColors().get(0))};
            descriptionTexts = new String[]{"天眼能量系统"};
            mainChart.setDescriptionCustom(descriptionColors, descriptionTexts);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bubble set for the SAR dots. 0 marks rising, 1 marks falling and -1 is transparent. Any
     * other value keeps the dataset's default colour.
     */
    private BubbleDataSet createBubbleSet(int downOrIncrease, String Label, ArrayList<BubbleEntry> bubbleEntries) {
        BubbleDataSet set = new BubbleDataSet(bubbleEntries, Label);
        set.setHighlightEnabled(false);
        set.setDrawValues(false);

        // Fixed colours, so the SAR dots do not change with the light or dark theme.
        if (downOrIncrease == 0) {
            //上涨
            set.setColor(Color.parseColor("#ff0000"));
        } else if (downOrIncrease == 1) {
            //下跌
            set.setColor(Color.parseColor("#00ff00"));
        } else if (downOrIncrease == -1) {
            set.setColor(context.getResources().getColor(R.color.transparent));
        }
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setNormalizeSizeEnabled(false);
        return set;
    }

    /**
     * Called after the indicator settings change. It reloads the selections, clamps both positions
     * into the new lists, rebuilds both charts and refreshes the labels for the last bar.
     * kLineBeans must be non-null here.
     */
    public void refreshIndexes() {
        getIndexList();

        // With an empty list this gives -1, which means candles only.
        if (mainIndexPosition >= mainIndexBeans.size()) { //如果当前显示的段线索引超过数组了
            mainIndexPosition = mainIndexBeans.size() - 1;
        }
        updateMainChart();

        // The sub position never becomes negative; an empty list gives 0 and updateSubChart then
        // hides the sub chart.
        if (subIndexPosition >= subIndexBeans.size()) {//如果当前显示的段线索引超过数组了
            subIndexPosition = subIndexBeans.size() - 1;
            if (subIndexPosition < 0) { //超过了，可能是空数组，全部隐藏时的情况
                subIndexPosition = 0;
            }
        }
        updateSubChart();
        refreshCharts(kLineBeans.size() - 1);
    }

    /**
     * Resets to the first sub indicator when the position is past the list, just as updateSubChart
     * does, so the label and the chart stay on the same indicator.
     */
    private void updateSubDescription(int index) {
        if (subIndexPosition >= subIndexBeans.size()) {
            subIndexPosition = 0;
        }
        IndexBean indexBean = subIndexBeans.size() == 0 ? null : subIndexBeans.get(subIndexPosition);
        showSubDescription(indexBean, index);
    }

    /**
     * Chooses the sub label by indicator name. A null indicator still writes a MACD label to the
     * sub chart, although setSubIndexChart hides the sub chart in that case.
     */
    private void showSubDescription(IndexBean indexBean, int index) {
        if (indexBean == null) { //未启用副图指标
            // With no sub indicator the data is whatever was built last, so this only affects text
            // on a hidden chart.
            setMACDDescription(index, subIndexChart);
            return;
        }
        switch (indexBean.getName()) {
            case "MACD":
                setMACDDescription(index, subIndexChart);
                break;
            case "KDJ":
                setKDJDescription(index, subIndexChart);
                break;
            case "RSI":
                setRSIDescription(index, indexBean, subIndexChart);
                break;
            case "天眼1号":
                setSkyEye1Description(index, subIndexChart);
                break;
            case "天眼2号":
                setSkyEye2Description(index, subIndexChart);
                break;
            case "DMA":
                setDMADescription(index, indexBean, subIndexChart);
                break;
            case "WR":
                setWRDescription(index, indexBean, subIndexChart);
                break;
            case "BIAS":
                setBIASDescription(index, indexBean, subIndexChart);
                break;
            case "CCI":
                setCCIDescription(index, subIndexChart);
                break;
            case "OBV":
                setOBVDescription(index, subIndexChart);
                break;
            case "PSY":
                setPSYDescription(index, indexBean, subIndexChart);
                break;
            case "CR":
                setCRDescription(index, indexBean, subIndexChart);
                break;
            case "CJL":
                setCJLDescription(index, subIndexChart);
                break;
        }
    }

    /**
     * Pattern shared by most sub builders: compute the series, reset the Y bounds so auto-scaling
     * picks the range, format with zero decimals, then combine the indicator lines with an
     * invisible bar set. One line per parameter, coloured by position.
     */
    private void setBIASChart(IndexBean indexBean, YAxis leftAxis, SubIndexCombinedChart chart) {
        clearChart(chart);
        dataParser.initBIAS(kLineBeans, indexBean);
        // Resetting both bounds removes any fixed minimum, such as the -0.3 set by setVolumeChart.
        leftAxis.resetAxisMaximum();
        leftAxis.resetAxisMinimum();
        leftAxis.setValueFormatter(new DecimalValueFormatter(0));
        // The transparent bars come from getBarDatasKDJ with highlighting on, so the highlight
        // colour marker_line_bg can be drawn even though the bars cannot be seen.
        BarDataSet barDataSet = new BarDataSet(this.dataParser.getBarDatasKDJ(), "BarDataSet");
        barDataSet.setHighlightEnabled(true);
        barDataSet.setHighLightAlpha(255);
        barDataSet.setHighLightColor(getResources().getColor(R.color.marker_line_bg));
        barDataSet.setDrawValues(false);
        barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        barDataSet.setColor(getResources().getColor(R.color.transparent));
        BarData barData = new BarData(barDataSet);
        ArrayList<ILineDataSet> lineEntries = new ArrayList<>();
        List<IndexParamBean> params = indexBean.getParams();
        for (int i = 0; i < params.size(); i++) {
            lineEntries.add(createLineSet(i, "BIAS" + (i + 1), dataParser.getBiasList(i)));
        }
        LineData lineData = new LineData(lineEntries);
        CombinedData data2 = new CombinedData();
        data2.setData(lineData);
        data2.setData(barData);
        chart.setData(data2);
    }

    /**
     * Volume label: VOL is the Y of the candle entry at the bar. When an OPID value exists at that
     * bar it is also shown, multiplied by dataParser.getOpidVolBalance(). When the index is
     * outside the candle list the call below reapplies the current shared arrays.
     */
    private void setCJLDescription(int index, SubIndexCombinedChart chart) {
        try {
            if (index >= 0 && index <= dataParser.getCandleEntries().size() - 1) {
                if (index >= 0 && index <= dataParser.getOpidList().size() - 1) {
                    descriptionColors = new int[]{
                            ContextCompat.getColor(context, MaColorPalette.getMaColors().get(1)),
                            ContextCompat.getColor(context, MaColorPalette.getMaColors().get(0))
                    };
                    descriptionTexts = new String[]{
                            "                  CJL    VOL：" + dataParser.getCandleEntries().get(index).getY(),
                            "OPID：" + dataParser.getOpidList().get(index).getY() * dataParser.getOpidVolBalance()
                    };
                } else {
                    descriptionColors = new int[]{
                            ContextCompat.getColor(context, MaColorPalette.getMaColors().get(1))
                    };
                    descriptionTexts = new String[]{
                            "                  CJL    VOL：" + dataParser.getCandleEntries().get(index).getY(),
                    };
                }
            }
            // Runs whether or not the branches above assigned anything.
            chart.setDescriptionCustom(descriptionColors, descriptionTexts);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single WR value at the bar. Only negative indices are excluded; a larger index throws and is
     * printed.
     */
    private void setWRDescription(int index, IndexBean indexBean, SubIndexCombinedChart chart) {
        try {
            String format = "####.##";
            NumberFormat numberFormat = new DecimalFormat(format);
            List<IndexParamBean> params = indexBean.getParams();
            if (index >= 0) {
                descriptionColors = new int[]{ContextCompat.getColor(context, MaColorPalette.getMaColors().get(0))};
                descriptionTexts = new String[]{
                        "                  WR(" + params.get(0).getValue() + ")    WR " + numberFormat.format(dataParser.getWrData().get(index).getY())
                };
                chart.setDescriptionCustom(descriptionColors, descriptionTexts);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as setBIASChart, with one CCI line in colour 0.
     */
    private void setCCIChart(IndexBean indexBean, YAxis leftAxis, SubIndexCombinedChart chart) {
        clearChart(chart);
        dataParser.initCCI(kLineBeans, indexBean);
        leftAxis.resetAxisMaximum();
        leftAxis.resetAxisMinimum();
        leftAxis.setValueFormatter(new DecimalValueFormatter(0));
        BarDataSet barDataSet = new BarDataSet(this.dataParser.getBarDatasKDJ(), "BarDataSet");
        barDataSet.setHighlightEnabled(true);
        barDataSet.setHighLightAlpha(255);
        barDataSet.setHighLightColor(getResources().getColor(R.color.marker_line_bg));
        barDataSet.setDrawValues(false);
        barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        barDataSet.setColor(getResources().getColor(R.color.transparent));
        BarData barData = new BarData(barDataSet);
        ArrayList<ILineDataSet> lineEntries = new ArrayList<>();
        lineEntries.add(createLineSet(0, "cci", (ArrayList) dataParser.getCciData()));
        LineData lineData = new LineData(lineEntries);
        CombinedData data2 = new CombinedData();
        data2.setData(lineData);
        data2.setData(barData);
        chart.setData(data2);
    }

    /**
     * Gives the overlay the same X range as the visible charts by loading the same candle entries
     * with drawing turned off, a transparent CCI line and transparent bars. Gestures on the
     * overlay therefore map to the same bar positions.
     */
    private void updateTransparentChart() {
        clearChart(transparentChart);
        CandleDataSet set = createCandleSet(dataParser.getCandleEntries(), false);
        CandleData candleData = new CandleData(set);
        // setDrawData(false) keeps the candles in the data, so they still count for xMax and Y
        // auto-scaling, but they are not painted.
        candleData.setDrawData(false);

        // initTransCCI fills the parser's CCI list, which is then read just below through
        // getCciData.
        dataParser.initTransCCI(kLineBeans);
        BarDataSet barDataSet = new BarDataSet(this.dataParser.getBarDatasKDJ(), "BarDataSet");
        barDataSet.setHighlightEnabled(true);
        barDataSet.setHighLightAlpha(255);
        barDataSet.setHighLightColor(getResources().getColor(R.color.marker_line_bg));
        barDataSet.setDrawValues(false);
        barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        barDataSet.setColor(getResources().getColor(R.color.transparent));
        BarData barData = new BarData(barDataSet);
        ArrayList<ILineDataSet> lineEntries = new ArrayList<>();
        // Colour index -1 makes createLineSet use the transparent colour.
        lineEntries.add(createLineSet(-1, "cci", (ArrayList) dataParser.getCciData()));
        LineData lineData = new LineData(lineEntries);
        CombinedData data2 = new CombinedData();
        data2.setData(lineData);
        data2.setData(barData);
        data2.setData(candleData);

        transparentChart.setData(data2);
    }

    /**
     * One CR line followed by its moving averages, named the same way as in setCRDescription so
     * the labels and lines match.
     */
    private void setCRChart(IndexBean indexBean, YAxis leftAxis, SubIndexCombinedChart chart) {
        clearChart(chart);
        dataParser.initCR(kLineBeans, indexBean);
        leftAxis.resetAxisMaximum();
        leftAxis.resetAxisMinimum();
        leftAxis.setValueFormatter(new DecimalValueFormatter(0));
        BarDataSet barDataSet = new BarDataSet(this.dataParser.getBarDatasKDJ(), "BarDataSet");
        barDataSet.setHighlightEnabled(true);
        barDataSet.setHighLightAlpha(255);
        barDataSet.setHighLightColor(getResources().getColor(R.color.marker_line_bg));
        barDataSet.setDrawValues(false);
        barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        barDataSet.setColor(getResources().getColor(R.color.transparent));
        BarData barData = new BarData(barDataSet);
        ArrayList<ILineDataSet> lineEntries = new ArrayList<>();
        List<IndexParamBean> params = indexBean.getParams();
        for (int i = 0; i < params.size(); i++) {
            if (i == 0) {
                lineEntries.add(createLineSet(i, "CR", dataParser.getCrList(i)));
            } else {
                lineEntries.add(createLineSet(i, "CRMA" + i, dataParser.getCrList(i)));
            }
        }
        LineData lineData = new LineData(lineEntries);
        CombinedData data2 = new CombinedData();
        data2.setData(lineData);
        data2.setData(barData);
        chart.setData(data2);
    }

    /**
     * Copies the host activity's analysis lines and switches. The stored list is replaced only
     * when the activity returns a non-empty list; otherwise the previous lines stay.
     */
    private void getAnalysisList() {
        List<AnalysisLine> analysisLines = ((MarketActivity) context).getAnalysisLines();
        // A null or empty list leaves this.analysisLines as it was.
        if (analysisLines != null && analysisLines.size() > 0) {
            this.analysisLines.clear();
            this.analysisLines.addAll(analysisLines);
        }
        showAnalysis = ((MarketActivity) context).isShowAnalysisLine();
        showAnalysisTemp = ((MarketActivity) context).isShowAnalysisTemp();
    }

    /**
     * Rebuilds both indicator lists and their pie entries from IndexDataManager, keeping only
     * selected indicators. Every slice has weight 1, so the slices are equal. Main entries end
     * with a clear icon and then a settings icon; sub entries end with a settings icon only.
     */
    private void getIndexList() {
        mainIndexBeans.clear();
        List<IndexBean> trendList = IndexDataManager.getInstance(context).getTrendIndexes();
        if (mainIndexEntries == null) {
            mainIndexEntries = new ArrayList<>();
        }
        mainIndexEntries.clear();
        for (IndexBean indexBean : trendList) {
            if (indexBean.isSelect()) {
                mainIndexBeans.add(indexBean);
                PieEntry entry = new PieEntry(1f, indexBean.getName());
                mainIndexEntries.add(entry);
            }
        }
        // The clear slice sits at position mainIndexBeans.size(). When it is chosen,
        // updateMainChart turns that position into -1, which shows candles only.
        mainIndexEntries.add(new PieEntry(1f, getResources().getDrawable(R.drawable.icon_clear_dark)));
        mainIndexEntries.add(new PieEntry(1f, getResources().getDrawable(R.drawable.setting_up)));

        subIndexBeans.clear();
        List<IndexBean> swingList = IndexDataManager.getInstance(context).getSwingIndexes();
        if (subIndexEntries == null) {
            subIndexEntries = new ArrayList<>();
        }
        subIndexEntries.clear();
        for (IndexBean indexBean : swingList) {
            if (indexBean.isSelect()) {
                subIndexBeans.add(indexBean);
                PieEntry entry = new PieEntry(1f, indexBean.getName());
                subIndexEntries.add(entry);
            }

        }
        // The last slice is always settings; the menu listeners rely on this.
        subIndexEntries.add(new PieEntry(1f, getResources().getDrawable(R.drawable.setting_up)));
    }

    /**
     * 配置手势监听
     */
    private void setupGestureListeners() {
        // The overlay owns the gestures. Its sync listener is given the main and sub charts, and
        // this view receives its scroll, auto-scroll and period callbacks. Clicks go through the
        // overlay's touch listener.
        transparentChart.setOnChartGestureListener(new ChartSyncGestureListener(this, transparentChart, new Chart[]{mainChart, subIndexChart}));
        ((BarLineChartTouchListener) transparentChart.getOnTouchListener()).setOnChartClickListener(new OnChartClickListener() {
            @Override
            public void onClick(Boolean isOpenMarkerView, MotionEvent me) {
                // A tap while a marker is open only closes the marker and does nothing else.
                if (isOpenMarkerView) {
                    setMarkerMode(false);
                    return;
                }

                // Compares the tap's Y, in overlay coordinates, with the main chart's height: taps
                // above it belong to the main chart, all others to the sub chart.
                if (me.getY() >= 0 && me.getY() < mainChart.getHeight()) {
                    if (isSingleMarket) {
                        int startY = mainChart.getTop() + mainChart.getHeight();
                        int startX = 0;
                        int endY = mainChart.getTop();
                        int endX = mainChart.getWidth();
                        // 以主图对角线划分点击区域
                        float targetY = (endY - startY) * me.getX() / (endX - startX) + (startY * endX - startX * endY) / (endX - startX);
                        // Smaller Y is higher on screen, so this branch is the upper-left
                        // triangle.
                        if (me.getY() < targetY) {
                            showKLinePeriodMenu();
                        } else {
                            showMainIndexMenu();
                        }
                    } else {
                        // Cycling mode: the gradient background is turned off because only the
                        // custom layouts turn it on, then the next indicator is selected and
                        // updateMainChart wraps the position.
                        mainChart.setDrawGradientBg(false);
                        mainIndexPosition++;
                        updateMainChart();
                        refreshCharts(kLineBeans.size() - 1);
                        mainChart.notifyDataSetChanged();
                    }
                } else {
                    // Below the main chart: a menu in single-market mode, otherwise the next sub
                    // indicator, wrapping to 0.
                    if (isSingleMarket) {
                        showSubIndexMenu();
                    } else {
                        subIndexChart.setDrawGradientBg(false);
                        subIndexPosition++;
                        updateSubChart();
                        refreshCharts(kLineBeans.size() - 1);
                        subIndexChart.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onLongPressClick(Boolean isOpenMarkerView, MotionEvent me) {

            }
        });
    }

    /**
     * Same pattern as setBIASChart, with DDD in colour 0 and AMA in colour 1, the colours used by
     * the DMA label.
     */
    private void setDMAChart(IndexBean indexBean, YAxis leftAxis, SubIndexCombinedChart chart) {
        clearChart(chart);
        dataParser.initDMA(kLineBeans, indexBean);
        leftAxis.resetAxisMaximum();
        leftAxis.resetAxisMinimum();
        leftAxis.setValueFormatter(new DecimalValueFormatter(0));
        BarDataSet barDataSet = new BarDataSet(this.dataParser.getBarDatasKDJ(), "BarDataSet");
        barDataSet.setHighlightEnabled(true);
        barDataSet.setHighLightAlpha(255);
        barDataSet.setHighLightColor(getResources().getColor(R.color.marker_line_bg));
        barDataSet.setDrawValues(false);
        barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        barDataSet.setColor(getResources().getColor(R.color.transparent));
        BarData barData = new BarData(barDataSet);
        ArrayList<ILineDataSet> lineEntries = new ArrayList<>();
        lineEntries.add(createLineSet(0, "DDD", dataParser.getDddList()));
        lineEntries.add(createLineSet(1, "AMA", dataParser.getAmaList()));
        LineData lineData = new LineData(lineEntries);
        CombinedData data2 = new CombinedData();
        data2.setData(lineData);
        data2.setData(barData);
        chart.setData(data2);
    }

    /**
     * On the first fit, or whenever prepending, resets all three touch matrices to the same
     * horizontal scale and caps their maximum zoom. Example: 300 bars give scale 5 and a maximum
     * of 300 / 127 × 5 ≈ 11.8. After a prepend from 200 to 300 bars at zoom 2, the scale becomes
     * 1.5 × 2 = 3.
     */
    private void syncViewports(CombinedChart primaryChart, CombinedChart secondaryChart, CombinedChart tertiaryChart) {
        // The flag is cleared first, so later reloads that only append keep whatever zoom the user
        // has set.
        if (needsViewportFit || prependData) {
            needsViewportFit = false;
            float maxZoom = maxZoom(kLineBeans.size());
            float scaleX = barScaleFor(kLineBeans.size());
            // A chart that was never zoomed still has scale 1, so the default based on bar count
            // is used instead of the ratio.
            if (prependData && primaryChart.getScaleX() != 1f) {
                scaleX = viewportZoomRatio * primaryChart.getScaleX();
            }
            // The same scale and limit go to each chart's viewport handler. If one chart is given
            // a different scale, its bars no longer line up with the others.
            ViewPortHandler handler = primaryChart.getViewPortHandler();
            handler.setMaximumScaleX(maxZoom);
            Matrix matrix = handler.getMatrixTouch();
            matrix.reset();
            matrix.postScale(scaleX, 1.0f);
            ViewPortHandler secondaryHandler = secondaryChart.getViewPortHandler();
            secondaryHandler.setMaximumScaleX(maxZoom);
            Matrix secondaryMatrix = secondaryHandler.getMatrixTouch();
            secondaryMatrix.reset();
            secondaryMatrix.postScale(scaleX, 1.0f);
            ViewPortHandler tertiaryHandler = tertiaryChart.getViewPortHandler();
            tertiaryHandler.setMaximumScaleX(maxZoom);
            Matrix tertiaryMatrix = tertiaryHandler.getMatrixTouch();
            tertiaryMatrix.reset();
            tertiaryMatrix.postScale(scaleX, 1.0f);
        }
    }

    /**
     * Same pattern as setBIASChart, with K, D and J in palette colours 0, 1 and 2.
     */
    private void setKDJChart(IndexBean indexBean, YAxis yAxis, SubIndexCombinedChart chart) {
        clearChart(chart);
        dataParser.initKDJ(kLineBeans, indexBean);
        yAxis.resetAxisMaximum();
        yAxis.resetAxisMinimum();
        yAxis.setValueFormatter(new DecimalValueFormatter(0));
        BarDataSet barDataSet = new BarDataSet(this.dataParser.getBarDatasKDJ(), "BarDataSet");
        barDataSet.setHighlightEnabled(true);
        barDataSet.setHighLightAlpha(255);
        barDataSet.setHighLightColor(getResources().getColor(R.color.marker_line_bg));
        barDataSet.setDrawValues(false);
        barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        barDataSet.setColor(getResources().getColor(R.color.transparent));
        BarData barData = new BarData(barDataSet);
        ArrayList<ILineDataSet> lineEntries = new ArrayList<>();
        lineEntries.add(createLineSet(0, "K", (ArrayList) dataParser.getkData()));
        lineEntries.add(createLineSet(1, "D", (ArrayList) dataParser.getdData()));
        lineEntries.add(createLineSet(2, "J", (ArrayList) dataParser.getjData()));
        LineData lineData = new LineData(lineEntries);
        CombinedData data2 = new CombinedData();
        data2.setData(lineData);
        data2.setData(barData);
        chart.setData(data2);
    }

    /**
     * Candles only, used when no main indicator is chosen. The Y formatter is not replaced here.
     */
    private void setDefaultMainChart() {
        clearChart(mainChart);
        CandleDataSet set = createCandleSet(dataParser.getCandleEntries(), false);
        CandleData candleData = new CandleData(set);
        CombinedData combinedData = new CombinedData();
        combinedData.setData(candleData);
        mainChart.setData(combinedData);
    }

    /**
     * Thin line without circles or value text. Its colour is palette entry index, or transparent
     * for -1, so index must be -1 or a valid palette position.
     */
    private LineDataSet createLineSet(int index, String label, ArrayList<Entry> lineEntries) {
        LineDataSet lineDataSet = new LineDataSet(lineEntries, label);
        lineDataSet.setHighlightEnabled(true);
        lineDataSet.setDrawValues(false);
        // Colours come from the same MaColorPalette the labels use, so label text colour and line
        // colour match when both use the same index.
        lineDataSet.setColor(index == -1 ? context.getResources().getColor(R.color.transparent) : context.getResources().getColor(MaColorPalette.getMaColors().get(index)));
        lineDataSet.setLineWidth(1f);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        return lineDataSet;
    }

    /**
     * MACD histogram bars, coloured by direction and theme, plus the DEA and DIF lines. Unlike the
     * other sub builders, the Y labels use priceDecimals.
     */
    private void setMACDChart(IndexBean indexBean, YAxis leftAxis, SubIndexCombinedChart chart) {
        clearChart(chart);
        dataParser.initMACD(kLineBeans, indexBean);
        leftAxis.resetAxisMaximum();
        leftAxis.resetAxisMinimum();
        leftAxis.setValueFormatter(new DecimalValueFormatter(priceDecimals));
        BarDataSet set = new BarDataSet(this.dataParser.getMacdData(), "macd");
        set.setHighlightEnabled(true);
        set.setHighLightColor(ContextCompat.getColor(context, R.color.white));
        set.setValueTextSize(10f);
        set.setDrawValues(false);
        if (Config.isDefaultLight) {
            set.setNeutralColor(ContextCompat.getColor(context, R.color.black));
            set.setIncreasingColor(ContextCompat.getColor(context, R.color.laght_light));
            set.setDecreasingColor(ContextCompat.getColor(context, R.color.linsale_color_light));
        } else {
            set.setNeutralColor(ContextCompat.getColor(context, R.color.white));
            set.setIncreasingColor(ContextCompat.getColor(context, R.color.laght));
            set.setDecreasingColor(ContextCompat.getColor(context, R.color.linsale_color));
        }
        set.setIncreasingPaintStyle(Paint.Style.FILL);
        set.setDecreasingPaintStyle(Paint.Style.FILL);
        BarData mBarData = new BarData(set);
        // Bars use 0.3 of a slot, so each histogram bar is narrower than a candle.
        mBarData.setBarWidth(0.3f);

        ArrayList<ILineDataSet> lineNodes = new ArrayList<>();
        // DEA is drawn in colour 1 and DIF in colour 0, the same colours setMACDDescription uses.
        lineNodes.add(createLineSet(1, indexBean.getName(), (ArrayList) dataParser.getDeaData()));
        lineNodes.add(createLineSet(0, indexBean.getName(), (ArrayList) dataParser.getDifData()));
        LineData lineData = new LineData(lineNodes);
        CombinedData data = new CombinedData();
        data.setData(mBarData);
        data.setData(lineData);
        chart.setData(data);
    }

    /**
     * Chooses the main indicator from mainIndexPosition and builds its layout. A null indicator
     * means candles only.
     */
    private void updateMainChart() {
        if (mainIndexPosition >= mainIndexBeans.size()) {
            // -1 marks candles only; the cycling tap adds one to it, which gives 0.
            mainIndexPosition = -1;
        }
        IndexBean indexBean = mainIndexPosition == -1 || mainIndexBeans.size() == 0 ? null : mainIndexBeans.get(mainIndexPosition);
        setMainChart(indexBean);
    }

    /**
     * Same pattern as setBIASChart, with one OBV line; it takes no parameters.
     */
    private void setOBVChart(YAxis leftAxis, SubIndexCombinedChart chart) {
        clearChart(chart);
        dataParser.initOBV(kLineBeans);
        leftAxis.resetAxisMaximum();
        leftAxis.resetAxisMinimum();
        leftAxis.setValueFormatter(new DecimalValueFormatter(0));
        BarDataSet barDataSet = new BarDataSet(this.dataParser.getBarDatasKDJ(), "BarDataSet");
        barDataSet.setHighlightEnabled(true);
        barDataSet.setHighLightAlpha(255);
        barDataSet.setHighLightColor(getResources().getColor(R.color.marker_line_bg));
        barDataSet.setDrawValues(false);
        barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        barDataSet.setColor(getResources().getColor(R.color.transparent));
        BarData barData = new BarData(barDataSet);
        ArrayList<ILineDataSet> lineEntries = new ArrayList<>();
        lineEntries.add(createLineSet(0, "OBV", dataParser.getObvList()));
        LineData lineData = new LineData(lineEntries);
        CombinedData data2 = new CombinedData();
        data2.setData(lineData);
        data2.setData(barData);
        chart.setData(data2);
    }

    /**
     * Same pattern as setBIASChart, with PSY in colour 0 and PSYMA in colour 1.
     */
    private void setPSYChart(IndexBean indexBean, YAxis leftAxis, SubIndexCombinedChart chart) {
        clearChart(chart);
        dataParser.initPSY(kLineBeans, indexBean);
        leftAxis.resetAxisMaximum();
        leftAxis.resetAxisMinimum();
        leftAxis.setValueFormatter(new DecimalValueFormatter(0));
        BarDataSet barDataSet = new BarDataSet(this.dataParser.getBarDatasKDJ(), "BarDataSet");
        barDataSet.setHighlightEnabled(true);
        barDataSet.setHighLightAlpha(255);
        barDataSet.setHighLightColor(getResources().getColor(R.color.marker_line_bg));
        barDataSet.setDrawValues(false);
        barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        barDataSet.setColor(getResources().getColor(R.color.transparent));
        BarData barData = new BarData(barDataSet);
        ArrayList<ILineDataSet> lineEntries = new ArrayList<>();
        lineEntries.add(createLineSet(0, "PSY", dataParser.getPsyList()));
        lineEntries.add(createLineSet(1, "PSYMA", dataParser.getPsyMaList()));
        LineData lineData = new LineData(lineEntries);
        CombinedData data2 = new CombinedData();
        data2.setData(lineData);
        data2.setData(barData);
        chart.setData(data2);
    }

    /**
     * Same pattern as setBIASChart, with one RSI line per parameter, named RSI1, RSI2 and so on by
     * position.
     */
    private void setRSIChart(IndexBean indexBean, YAxis leftAxis, SubIndexCombinedChart chart) {
        clearChart(chart);
        dataParser.initRSI(kLineBeans, indexBean);
        leftAxis.resetAxisMaximum();
        leftAxis.resetAxisMinimum();
        leftAxis.setValueFormatter(new DecimalValueFormatter(0));
        BarDataSet barDataSet = new BarDataSet(this.dataParser.getBarDatasKDJ(), "BarDataSet");
        barDataSet.setHighlightEnabled(true);
        barDataSet.setHighLightAlpha(255);
        barDataSet.setHighLightColor(getResources().getColor(R.color.marker_line_bg));
        barDataSet.setDrawValues(false);
        barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        barDataSet.setColor(getResources().getColor(R.color.transparent));
        BarData barData = new BarData(barDataSet);
        List<IndexParamBean> params = indexBean.getParams();
        ArrayList<ILineDataSet> lineEntries = new ArrayList<>();
        for (int i = 0; i < params.size(); i++) {
            lineEntries.add(createLineSet(i, "RSI" + (i + 1), (ArrayList) dataParser.getRsiData(i)));
        }
        LineData lineData = new LineData(lineEntries);
        CombinedData data2 = new CombinedData();
        data2.setData(lineData);
        data2.setData(barData);
        chart.setData(data2);
    }

    /**
     * Builds two trend candle series, two matching trend lines and the invisible bar set, and
     * turns on the gradient background. The Y bounds and formatter are not reset, so they stay as
     * the previous sub indicator left them.
     */
    private void setSkyEye1Chart(YAxis leftAxis, SubIndexCombinedChart chart) {
        chart.setDraw(true);
        chart.setDrawGradientBg(true);
        dataParser.initSkyEyeNoOne(kLineBeans);
        BarDataSet barDataSet = new BarDataSet(this.dataParser.getBarDatasKDJ(), "BarDataSet");
        barDataSet.setHighlightEnabled(true);
        barDataSet.setHighLightAlpha(255);
        barDataSet.setHighLightColor(getResources().getColor(R.color.marker_line_bg));
        barDataSet.setDrawValues(false);
        barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        barDataSet.setColor(getResources().getColor(R.color.transparent));
        BarData barData = new BarData(barDataSet);
        ArrayList<ICandleDataSet> candleEntries = new ArrayList<>();
        //主趋势数据
        candleEntries.add(createPlainCandleSet(dataParser.getSkyEyeNoOneMainTrendList()));
        //次趋势数据
        candleEntries.add(createPlainCandleSet(dataParser.getSkyEyeNoOneTimeTrendList()));

        ArrayList<ILineDataSet> lineDataSets = new ArrayList<>();
        // Line colours 1 and 3 are the same palette entries used for the two values in
        // setSkyEye1Description.
        lineDataSets.add(createLineSet(1, "主趋势", dataParser.getSkyEyeNoOneMainTrendLineList()));
        lineDataSets.add(createLineSet(3, "次趋势", dataParser.getSkyEyeNoOneTimeTrendLineList()));

        LineData lineData = new LineData(lineDataSets);
        CandleData candleData = new CandleData(candleEntries);
        CombinedData data2 = new CombinedData();
        data2.setData(lineData);
        data2.setData(candleData);
        data2.setData(barData);
        chart.setData(data2);
    }

    /**
     * Candles plus one BBI line in colour 0, the colour of the BBI label.
     */
    private void setBBILineByChart(IndexBean indexBean) {
        clearChart(mainChart);
        dataParser.initBBILine(kLineBeans, indexBean);
        mainLeftAxis.setValueFormatter(new PriceValueFormatter(priceDecimals));
        CandleDataSet set = createCandleSet(dataParser.getCandleEntries(), false);
        CandleData candleData = new CandleData(set);

        ArrayList<ILineDataSet> lineDataSets = new ArrayList<>();
        //颜色只有一条
        lineDataSets.add(createLineSet(0, indexBean.getName(), dataParser.getBbiList()));

        LineData lineData = new LineData(lineDataSets);
        CombinedData data2 = new CombinedData();
        data2.setData(lineData);
        data2.setData(candleData);
        mainChart.setData(data2);
    }

    /**
     * Candles plus three band lines. Colours 1, 0 and 2 match the BOLL label. The Y formatter is
     * not replaced here.
     */
    private void setBollLineByChart(IndexBean indexBean) {
        clearChart(mainChart);
        dataParser.initBOLL(kLineBeans, indexBean);
        CandleDataSet set = createCandleSet(dataParser.getCandleEntries(), false);
        CandleData candleData = new CandleData(set);

        ArrayList<ILineDataSet> lineDataSets = new ArrayList<>();
        // The order up, mb, dn does not affect colour; the colour comes from the index argument.
        lineDataSets.add(createLineSet(1, "up", dataParser.getBollDataUP()));
        lineDataSets.add(createLineSet(0, "mb", dataParser.getBollDataMB()));
        lineDataSets.add(createLineSet(2, "dn", dataParser.getBollDataDN()));

        LineData lineData = new LineData(lineDataSets);
        CombinedData data2 = new CombinedData();
        data2.setData(lineData);
        data2.setData(candleData);
        mainChart.setData(data2);
    }

    /**
     * Candles plus one EMA line per positive parameter. Each line keeps colour i from its
     * parameter position, so skipping a zero parameter leaves a gap in the colours, just as the
     * label does.
     */
    private void setEMALineByChart(IndexBean indexBean) {
        clearChart(mainChart);
        //初始化数据
        dataParser.initEMALine(kLineBeans, indexBean);
        mainLeftAxis.setValueFormatter(new PriceValueFormatter(priceDecimals));
        CandleDataSet set = createCandleSet(dataParser.getCandleEntries(), false);
        CandleData candleData = new CandleData(set);
        ArrayList<ILineDataSet> lineDataSets = new ArrayList<>();
        List<IndexParamBean> params = indexBean.getParams();
        for (int i = 0; i < params.size(); i++) {
            // A zero or negative parameter gets no line.
            if (params.get(i).getValue() > 0) {
                lineDataSets.add(createLineSet(i, "EMA" + params.get(i).getValue(), dataParser.getEmaList(i)));
            }
        }
        LineData lineData = new LineData(lineDataSets);
        CombinedData data2 = new CombinedData();
        data2.setData(lineData);
        data2.setData(candleData);
        mainChart.setData(data2);
    }

    /**
     * Candles plus one MA line per parameter. Unlike EMA and PUBU, lines are added for zero
     * parameters too.
     */
    private void setKLineByChart(IndexBean indexBean) {
        clearChart(mainChart);
        //初始化数据
        dataParser.initKLineMA(kLineBeans, indexBean);
        mainLeftAxis.setValueFormatter(new PriceValueFormatter(priceDecimals));
        CandleDataSet set = createCandleSet(dataParser.getCandleEntries(), false);
        CandleData candleData = new CandleData(set);
        ArrayList<ILineDataSet> lineDataSets = new ArrayList<>();
        List<IndexParamBean> params = indexBean.getParams();
        for (int i = 0; i < params.size(); i++) {
            // Line i uses colour i, which is also the colour setMADescription gives that period's
            // text.
            lineDataSets.add(createLineSet(i, "MA" + params.get(i).getValue(), dataParser.getMaDataL(i)));
        }
        LineData lineData = new LineData(lineDataSets);
        CombinedData data2 = new CombinedData();
        data2.setData(lineData);
        data2.setData(candleData);
        mainChart.setData(data2);
    }

    /**
     * Dispatches on the indicator name. A name with no case builds nothing, so the main chart
     * keeps its previous data.
     */
    private void setMainChart(IndexBean indexBean) {
        if (indexBean == null) { //无主图指标时只画K线
            setDefaultMainChart();
            return;
        }
        switch (indexBean.getName()) {
            case "MA": //MA
                setKLineByChart(indexBean);
                break;
            case "EMA": //EMA
                setEMALineByChart(indexBean);
                break;
            case "BOLL": //BOLL
                setBollLineByChart(indexBean);
                break;
            case "SAR": //SAR
                setSARByChart(indexBean);
                break;
            case "BBI": //BBI
                setBBILineByChart(indexBean);
                break;
            case "智能": // 天眼智能系统
                setSmartMainChart();
                break;
            case "能量":// 天眼能量系统
                setVolumeMainChart();
                break;
            case "PUBU":// 瀑布
                setPuBuLineByChart(indexBean);
                break;
        }
    }

    /**
     * Candles plus one line per positive PUBU parameter. Colours follow parameter position, as in
     * setPUBUDescription.
     */
    private void setPuBuLineByChart(IndexBean indexBean) {
        clearChart(mainChart);
        //初始化数据
        dataParser.initPuBuLine(kLineBeans, indexBean);
        mainLeftAxis.setValueFormatter(new PriceValueFormatter(priceDecimals));
        CandleDataSet set = createCandleSet(dataParser.getCandleEntries(), false);
        CandleData candleData = new CandleData(set);
        ArrayList<ILineDataSet> lineDataSets = new ArrayList<>();
        List<IndexParamBean> params = indexBean.getParams();
        for (int i = 0; i < params.size(); i++) {
            if (params.get(i).getValue() > 0) {
                lineDataSets.add(createLineSet(i, "pb" + params.get(i).getValue(), dataParser.getPb(i)));
            }
        }
        LineData lineData = new LineData(lineDataSets);
        CombinedData data2 = new CombinedData();
        data2.setData(lineData);
        data2.setData(candleData);
        mainChart.setData(data2);
    }

    private void setSARByChart(IndexBean indexBean) {
        clearChart(mainChart);
        // The SAR series are computed before the candle set is built, so both are based on the
        // same bars.
        dataParser.initSAR(kLineBeans, indexBean);
        CandleDataSet set = createCandleSet(dataParser.getCandleEntries(), false);
        CandleData candleData = new CandleData(set);

        ArrayList<IBubbleDataSet> bubbleDataSets = new ArrayList<>();

        // Rising and falling SAR points go in separate bubble sets so each can have its own
        // colour.
        bubbleDataSets.add(createBubbleSet(0, "up", (ArrayList) dataParser.getSarIncreaseData()));
        bubbleDataSets.add(createBubbleSet(1, "dn", (ArrayList) dataParser.getSarDecreaseData()));

        BubbleData bubbleData = new BubbleData(bubbleDataSets);

        CombinedData data2 = new CombinedData();
        data2.setData(bubbleData);
        data2.setData(candleData);
        mainChart.setData(data2);
    }

    /**
     * Builds the sub chart for the chosen indicator. With none chosen the sub chart is hidden;
     * otherwise it is made visible after building. A name with no case still makes it visible,
     * showing the data built last.
     */
    private void setSubIndexChart(IndexBean indexBean) {
        if (indexBean == null) {
            // GONE lets the layout give the sub chart's space to the other views.
            subIndexChart.setVisibility(GONE);
            return;
        }
        switch (indexBean.getName()) {
            case "MACD":
                //MACD
                setMACDChart(indexBean, subLeftAxis, subIndexChart);
                break;
            case "KDJ": //KDJ
                setKDJChart(indexBean, subLeftAxis, subIndexChart);
                break;
            case "RSI": //RSI
                setRSIChart(indexBean, subLeftAxis, subIndexChart);
                break;
            case "天眼1号"://天眼1号
                setSkyEye1Chart(subLeftAxis, subIndexChart);
                break;
            case "天眼2号": //天眼2号
                setSkyEye2Chart(subLeftAxis, subIndexChart);
                break;
            case "DMA"://DMA
                setDMAChart(indexBean, subLeftAxis, subIndexChart);
                break;
            case "WR"://WR
                setWRChart(indexBean, subLeftAxis, subIndexChart);
                break;
            case "BIAS"://BIAS
                setBIASChart(indexBean, subLeftAxis, subIndexChart);
                break;
            case "CCI"://CCI
                setCCIChart(indexBean, subLeftAxis, subIndexChart);
                break;
            case "OBV"://OBV
                setOBVChart(subLeftAxis, subIndexChart);
                break;
            case "PSY"://PSY
                setPSYChart(indexBean, subLeftAxis, subIndexChart);
                break;
            case "CR"://CR
                setCRChart(indexBean, subLeftAxis, subIndexChart);
                break;
            case "CJL"://CJL
                setVolumeChart(subLeftAxis, subIndexChart);
                break;
        }
        // Runs after any successful build, so a sub chart hidden earlier appears again.
        subIndexChart.setVisibility(VISIBLE);
    }

    /**
     * Sets the flag that stops onChartScrolled from requesting earlier bars, then redraws.
     */
    private void setTagRefreshUI(boolean isTagRefreshing) {
        tagRefreshing = isTagRefreshing;
        invalidate();
    }

    /**
     * Number of X labels from the bar count: 60 or more gives 4, 40 to 59 gives 3, 20 to 39 gives
     * 2, 16 to 19 gives 1, and 15 or fewer gives 0. Callers force exactly this count.
     */
    private int getLabelCount() {
        if (kLineBeans != null && !kLineBeans.isEmpty()) {
            if (kLineBeans.size() >= 60) {
                return 4;
            } else if (kLineBeans.size() < 60 && kLineBeans.size() >= 40) {
                return 3;
            } else if (kLineBeans.size() < 40 && kLineBeans.size() >= 20) {
                return 2;
            } else if (kLineBeans.size() > 15 && kLineBeans.size() < 20) {
                return 1;
            } else return 0;
        }
        return 0;
    }

    /**
     * One bar series, coloured by direction with the dark-theme palette, on a gradient background.
     * Its Y labels use priceDecimals.
     */
    private void setSkyEye2Chart(YAxis leftAxis, SubIndexCombinedChart chart) {
        chart.setDrawGradientBg(true);
        clearChart(chart);
        dataParser.initSkyEyeNoTwo(kLineBeans);
        leftAxis.resetAxisMaximum();
        leftAxis.resetAxisMinimum();
        leftAxis.setValueFormatter(new DecimalValueFormatter(priceDecimals));
        BarDataSet set = new BarDataSet(this.dataParser.getSkyEyeNoTwoList(), "skyEyeNoTwo");

        set.setHighlightEnabled(true);
        set.setHighLightColor(ContextCompat.getColor(context, R.color.white));
        set.setValueTextSize(10f);
        set.setDrawValues(false);
        set.setNeutralColor(ContextCompat.getColor(context, R.color.white));
        set.setIncreasingColor(ContextCompat.getColor(context, R.color.laght));
        set.setDecreasingColor(ContextCompat.getColor(context, R.color.linsale_color));
        set.setIncreasingPaintStyle(Paint.Style.FILL);
        set.setDecreasingPaintStyle(Paint.Style.FILL);

        BarData mBarData = new BarData(set);
        mBarData.setBarWidth(0.3f);

        CombinedData data = new CombinedData();
        data.setData(mBarData);
        chart.setData(data);

    }

    /**
     * Main layout that uses the parser's own candle entries with custom candle colours, three
     * lines and a gradient background. The third line is dashed, with 10-pixel dashes, 10-pixel
     * gaps and phase 10.
     */
    private void setSmartMainChart() {
        mainChart.setDraw(true);
        mainChart.setDrawGradientBg(true);
        dataParser.initSkyEyeSmartAnalysis(kLineBeans);
        mainLeftAxis.setValueFormatter(new PriceValueFormatter(priceDecimals));
        CandleDataSet set = createCandleSet(dataParser.getSkyEyeSmartKLineList(), true);
        CandleData candleData = new CandleData(set);

        ArrayList<ILineDataSet> lineDataSets = new ArrayList<>();
        LineDataSet lineDataSet = createLineSet(0, "梦想线1", dataParser.getSkyEyeSmartDreamOneLineList());
        lineDataSet.setCustomLineColor(true);
        lineDataSets.add(lineDataSet);
        LineDataSet lineDataSet2 = createLineSet(1, "梦想线2", dataParser.getSkyEyeSmartDreamTwoLineList());
        lineDataSet2.setCustomLineColor(true);
        lineDataSets.add(lineDataSet2);
        LineDataSet lineDataSet3 = createLineSet(2, "梦想线3", dataParser.getSkyEyeSmartDreamThreeLineList());
        lineDataSet3.setCustomLineColor(true);
        // Only the third line is dashed.
        lineDataSet3.enableDashedLine(10, 10, 10);
        lineDataSets.add(lineDataSet3);

        LineData lineData = new LineData(lineDataSets);
        CombinedData data = new CombinedData();
        data.setData(lineData);
        data.setData(candleData);
        mainChart.setData(data);
    }

    private void clearChart(CombinedChart chart) {
    }

    /**
     * Same structure as setSmartMainChart, with three lines from the volume analysis series.
     */
    private void setVolumeMainChart() {
        mainChart.setDraw(true);
        mainChart.setDrawGradientBg(true);
        dataParser.initSkyEyeVolumeAnalysis(kLineBeans);
        mainLeftAxis.setValueFormatter(new PriceValueFormatter(priceDecimals));
        CandleDataSet set = createCandleSet(dataParser.getSkyEyeVolumeKLineList(), true);
        CandleData candleData = new CandleData(set);

        ArrayList<ILineDataSet> lineDataSets = new ArrayList<>();
        LineDataSet lineDataSet = createLineSet(0, "梦想线", dataParser.getSkyEyeVolumeDreamLineList());
        lineDataSet.setCustomLineColor(true);
        lineDataSets.add(lineDataSet);
        LineDataSet lineDataSet2 = createLineSet(1, "mah", dataParser.getSkyEyeVolumeMahLineList());
        lineDataSet2.setCustomLineColor(true);
        lineDataSets.add(lineDataSet2);
        LineDataSet lineDataSet3 = createLineSet(2, "mal", dataParser.getSkyEyeVolumeMalLineList());
        lineDataSet3.setCustomLineColor(true);
        lineDataSets.add(lineDataSet3);

        LineData lineData = new LineData(lineDataSets);
        CombinedData data = new CombinedData();
        data.setData(lineData);
        data.setData(candleData);
        mainChart.setData(data);
    }

    /**
     * Wraps the sub position to 0 and builds the chosen sub indicator, or hides the sub chart when
     * the list is empty.
     */
    private void updateSubChart() {
        if (subIndexPosition >= subIndexBeans.size()) { //如果发现角标超过 数据了，请归0
            subIndexPosition = 0;
        }
        IndexBean indexBean = subIndexBeans.size() == 0 ? null : subIndexBeans.get(subIndexPosition);
        setSubIndexChart(indexBean);
    }

    /**
     * Volume bars coloured by direction and theme. The Y minimum is fixed at -0.3 while the
     * maximum auto-scales.
     */
    private void setVolumeChart(YAxis leftAxis, SubIndexCombinedChart chart) {
        leftAxis.resetAxisMaximum();
        leftAxis.resetAxisMinimum();
        // Keeps the bottom of the range a little below zero, so the baseline is not placed exactly
        // on the lower edge.
        leftAxis.setAxisMinimum(-0.3f);
        //初始化数据
        BarDataSet set = new BarDataSet(this.dataParser.getBarEntries(), "macd");
        set.setHighlightEnabled(true);
        set.setHighLightColor(ContextCompat.getColor(context, R.color.white));
        set.setValueTextSize(10f);
        set.setDrawValues(false);
        if (Config.isDefaultLight) {
            set.setNeutralColor(ContextCompat.getColor(context, R.color.black));
            set.setIncreasingColor(ContextCompat.getColor(context, R.color.laght_light));
            set.setDecreasingColor(ContextCompat.getColor(context, R.color.linsale_color_light));
            set.setIncreasingPaintStyle(Paint.Style.FILL);
        } else {
            set.setNeutralColor(ContextCompat.getColor(context, R.color.white));
            set.setIncreasingColor(ContextCompat.getColor(context, R.color.laght));
            set.setDecreasingColor(ContextCompat.getColor(context, R.color.linsale_color));
            set.setIncreasingPaintStyle(Paint.Style.STROKE);
        }
        set.setDecreasingPaintStyle(Paint.Style.FILL);
        // The volume moving averages are computed after the bar set has already read
        // getBarEntries, so the bars use whatever entries the parser held at that point.
        dataParser.initVlumeMA(kLineBeans);
        BarData mBarData = new BarData(set);
        CombinedData data = new CombinedData();
        data.setData(mBarData);
        chart.setData(data);
    }

    /**
     * Replays the buffered quotes against the loaded bars once per load cycle. A quote in the same
     * period as the last bar updates that bar; any other quote with a changed cumulative volume
     * becomes a new bar aligned to the period. Exceptions are printed and the rest of the replay
     * is skipped.
     */
    private void mergePendingMarketData(KLinePeriod kLinePeriod) {
        try {
            // The flag is cleared before anything else, so an empty buffer or an exception still
            // ends the one-time replay.
            if (pendingFirstMerge) {
                pendingFirstMerge = false;
                if (pendingMarketResponses == null || pendingMarketResponses.isEmpty()) {
                    return;
                }
                for (int i = 0; i < pendingMarketResponses.size(); i++) {
                    long newStartTime = DateUtils.parse(pendingMarketResponses.get(i).getUpdateTime()).getTime();
                    // KLineMerger decides whether the quote time belongs to the same period as the
                    // last bar.
                    if (KLineMerger.isSamePeriod(newStartTime, kLineBeans.get(kLineBeans.size() - 1))) {
                        // 校正高低点
                        kLineBeans.get(kLineBeans.size() - 1).low = kLineBeans.get(kLineBeans.size() - 1).low < pendingMarketResponses.get(i).getLastPrice() ? kLineBeans.get(kLineBeans.size() - 1).low :
                                (float) pendingMarketResponses.get(i).getLastPrice();
                        kLineBeans.get(kLineBeans.size() - 1).high = kLineBeans.get(kLineBeans.size() - 1).high > pendingMarketResponses.get(i).getLastPrice() ?
                                kLineBeans.get(kLineBeans.size() - 1).high : (float) pendingMarketResponses.get(i).getLastPrice();
                        // vol becomes the result of MathUtil.divide on the quote's cumulative
                        // volume and the bar's totalVol, but only when that result is not smaller.
                        // So vol never goes down within a bar.
                        float newVol = (float) MathUtil.divide(pendingMarketResponses.get(i).getTotalVolume(), kLineBeans.get(kLineBeans.size() - 1).totalVol);
                        kLineBeans.get(kLineBeans.size() - 1).vol = newVol >= kLineBeans.get(kLineBeans.size() - 1).vol ? newVol : kLineBeans.get(kLineBeans.size() - 1).vol;
                        kLineBeans.get(kLineBeans.size() - 1).close = (float) pendingMarketResponses.get(i).getLastPrice();
                        kLineBeans.get(kLineBeans.size() - 1).openInterest = (float) pendingMarketResponses.get(i).getOpenInterest();
                    } else {
                        // A new bar is made only when the cumulative volume has changed. For
                        // example 15000 against the last bar's 14800 gives a new bar with vol 200;
                        // an equal total adds nothing.
                        if ((pendingMarketResponses.get(i).getTotalVolume()) - kLineBeans.get(kLineBeans.size() - 1).totalVol != 0) {
                            KLineBean bean = new KLineBean();
                            bean.close = (float) pendingMarketResponses.get(i).getLastPrice();
                            bean.high = (float) pendingMarketResponses.get(i).getLastPrice();
                            bean.low = (float) pendingMarketResponses.get(i).getLastPrice();
                            bean.open = (float) pendingMarketResponses.get(i).getLastPrice();
                            bean.openInterest = (float) pendingMarketResponses.get(i).getOpenInterest();
                            // The new bar's vol is the increase over the previous bar's cumulative
                            // total, and its totalVol is stored for the next comparison.
                            bean.vol = pendingMarketResponses.get(i).getTotalVolume() - kLineBeans.get(kLineBeans.size() - 1).totalVol;
                            bean.totalVol = pendingMarketResponses.get(i).getTotalVolume();
                            bean.strAllDate = DateUtils.formatDateTime(DateUtils.parse(pendingMarketResponses.get(i).getUpdateTime()));
                            //设置其对应的时间戳
                            KLineBean lineBean = KLineMerger.alignToPeriod(bean, kLinePeriod, allowTradeTime);
                            //合并数据
                            if (lineBean != null && !isAfterLastKLine(lineBean.strAllDate)) {
                                // Added only when alignment gave a bar and it does not start
                                // before the current last bar.
                                kLineBeans.add(lineBean);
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
     * Same pattern as setBIASChart, with one WR line; only the first parameter appears in its
     * label.
     */
    private void setWRChart(IndexBean indexBean, YAxis leftAxis, SubIndexCombinedChart chart) {
        clearChart(chart);
        dataParser.initWR(kLineBeans, indexBean);
        leftAxis.resetAxisMaximum();
        leftAxis.resetAxisMinimum();
        leftAxis.setValueFormatter(new DecimalValueFormatter(0));
        BarDataSet barDataSet = new BarDataSet(this.dataParser.getBarDatasKDJ(), "BarDataSet");
        barDataSet.setHighlightEnabled(true);
        barDataSet.setHighLightAlpha(255);
        barDataSet.setHighLightColor(getResources().getColor(R.color.marker_line_bg));
        barDataSet.setDrawValues(false);
        barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        barDataSet.setColor(getResources().getColor(R.color.transparent));
        BarData barData = new BarData(barDataSet);
        ArrayList<ILineDataSet> lineEntries = new ArrayList<>();
        lineEntries.add(createLineSet(0, "WR", (ArrayList) dataParser.getWrData()));
        LineData lineData = new LineData(lineEntries);
        CombinedData data2 = new CombinedData();
        data2.setData(lineData);
        data2.setData(barData);
        chart.setData(data2);
    }

    /**
     * Maximum horizontal zoom. Under 60 bars it is count / 60, below 1, for example 30 bars give
     * 0.5. From 60 bars up it is count / 127 × 5, for example 254 bars give 10.
     */
    private float maxZoom(float barLength) {
        if (barLength < 60) {
            return barLength / 60;
        }
        return barLength / 127 * 5;
    }

    /**
     * 展示转盘菜单
     */
    public void showKLinePeriodMenu() {
        // The period slices are fetched from MarketActivity each time, then a new popup is built
        // and centred over the main chart.
        klinePeriodEntries = ((MarketActivity) context).getPieEntries();
        periodMenu = new CircleMenuPopupWindow(context, klinePeriodEntries);
        periodMenu.setCenterText("K线周期");
        periodMenu.initPopup();
        periodMenu.setCircleMenuListener(periodMenuListener);
        int periodMenuWidth = periodMenu.getWidth();
        int periodMenuHeight = periodMenu.getHeight();
        // showAsDropDown places the popup below its anchor. x = half the view width minus half the
        // menu width, and y = minus half the chart height minus half the menu height. With width
        // 1080, menu 600 and chart height 800 this gives (240, -700), the centre of the chart.
        periodMenu.showAsDropDown(mainChart, (getWidth() / 2) - (periodMenuWidth / 2), (-(mainChart.getHeight() / 2)) - (periodMenuHeight / 2));
    }

    /**
     * 展示转盘菜单
     */
    public void showMainIndexMenu() {
        // Same placement as the period menu, using the main indicator entries built by
        // getIndexList.
        mainIndexMenu = new CircleMenuPopupWindow(context, mainIndexEntries);
        mainIndexMenu.setCenterText("主图指标");
        mainIndexMenu.initPopup();
        mainIndexMenu.setCircleMenuListener(mainIndexMenuListener);
        int periodMenuWidth = mainIndexMenu.getWidth();
        int periodMenuHeight = mainIndexMenu.getHeight();
        mainIndexMenu.showAsDropDown(mainChart, (getWidth() / 2) - (periodMenuWidth / 2), (-(mainChart.getHeight() / 2)) - (periodMenuHeight / 2));
    }

    /**
     * 展示转盘菜单
     */
    public void showSubIndexMenu() {
        // Sub indicator menu built from subIndexEntries.
        subIndexMenu = new CircleMenuPopupWindow(context, subIndexEntries);
        subIndexMenu.setCenterText("副图指标");
        subIndexMenu.initPopup();
        subIndexMenu.setCircleMenuListener(subIndexMenuListener);
        int periodMenuWidth = subIndexMenu.getWidth();
        int periodMenuHeight = subIndexMenu.getHeight();
        // A Y offset of minus the menu height puts the popup's bottom at the sub chart's bottom,
        // so it covers the sub chart instead of hanging below it.
        subIndexMenu.showAsDropDown(subIndexChart, (getWidth() / 2) - (periodMenuWidth / 2), (-periodMenuHeight));
    }

    /**
     * Clears the overlay's loading text first, so the emptied charts show nothing until new data
     * arrives.
     */
    public void resetChart() {
        transparentChart.setNoDataText("");
        clearCharts();
    }

    public void setShowAnalysisTemp(boolean isShow) {
        showAnalysisTemp = isShow;
        postInvalidate();
    }

    /**
     * Replaces the analysis lines in place and sets their switch. lines must not be null, since
     * addAll throws on null.
     */
    public void setAnalysisLines(boolean isShow, List<AnalysisLine> lines) {
        analysisLines.clear();
        analysisLines.addAll(lines);
        showAnalysis = isShow;
        postInvalidate();
    }

    /**
     * Pending order lines use the same in-place replacement as orders and analysis lines.
     */
    public void setGuadanData(boolean isShow, List<ConditionOrderData> orderDatas) {
        guadanDataList.clear();
        guadanDataList.addAll(orderDatas);
        showGuadan = isShow;
        postInvalidate();
    }

    /**
     * Public entry for showing another bar's values in the main label. A position past the list
     * becomes -1 first, so the label and updateMainChart agree on candles-only mode.
     */
    public void updateMainDescription(int index) {
        if (mainIndexPosition >= mainIndexBeans.size()) {//如果发现角标超过 数据了，请归0
            mainIndexPosition = -1;//如果大于，这里特殊处理，-1视为不显示
        }
        IndexBean indexBean = mainIndexPosition == -1 || mainIndexBeans.size() == 0 ? null : mainIndexBeans.get(mainIndexPosition);
        showMainDescription(indexBean, index);
    }

    public void setOrderData(boolean isShow, List<ConditionOrderData> orderDatas) {
        orderDataList.clear();
        orderDataList.addAll(orderDatas);
        showOrder = isShow;
        postInvalidate();
    }

    /**
     * Reloads positions from MarketActivity and sets the two line switches from showModel. Values
     * other than 0 to 3 keep the current switches.
     */
    public void setPositionData(int showModel) {
        positionDataList.clear();
        positionDataList.addAll(((MarketActivity) context).getPositionData());
        //1 持仓线  2 止损线 3 持仓线+止损线 0 都不显示
        switch (showModel) {
            // Mode 0 keeps the position data but hides both lines.
            case 0:
                showPositionLine = false;
                showStopLossLine = false;
                break;
            case 1:
                showPositionLine = true;
                showStopLossLine = false;
                break;
            case 2:
                showPositionLine = false;
                showStopLossLine = true;
                break;
            case 3:
                showPositionLine = true;
                showStopLossLine = true;
                break;
        }
        postInvalidate();
    }

    /**
     * The warning object and its switch are replaced together. postInvalidate asks for a redraw of
     * this container and may be called from a background thread.
     */
    public void setPriceWarning(boolean isShow, PriceWarningBean warningBean) {
        this.priceWarning = warningBean;
        showWarning = isShow;
        postInvalidate();
    }

    /**
     * Each "Temp" switch below is a separate flag read by createCandleSet next to its main show
     * flag.
     */
    public void setShowGuadanTemp(boolean isShow) {
        showGuadanTemp = isShow;
        postInvalidate();
    }

    public void setShowOrderTemp(boolean isShow) {
        showOrderTemp = isShow;
        postInvalidate();
    }

    public void setShowPositionTemp(boolean isShow) {
        showPositionTemp = isShow;
        postInvalidate();
    }

    public void setShowStopLossTemp(boolean isShow) {
        showStopLossTemp = isShow;
        postInvalidate();
    }

    public void setShowWarningTemp(boolean isShow) {
        showWarningTemp = isShow;
        postInvalidate();
    }

    /**
     * Called by ChartSyncGestureListener, whose code is not shown here. The value decides whether
     * refreshAllCharts moves to the newest bar.
     */
    @Override
    public void onAutoScrollChanged(ChartSyncGestureListener listener, boolean isAutoScroll) {
        autoScrollToEnd = isAutoScroll;
    }

    /**
     * Re-arms the load-cycle flags: next load appends, refits zoom, replays buffered quotes once
     * and follows the newest bar. It does not clear any data; clearData and clearCharts do that.
     */
    public void resetState() {
        needsViewportFit = true;
        prependData = false;
        pendingFirstMerge = true;
        newDataStart = 0;
        autoScrollToEnd = true;
        lastDataSize = 0;
    }

    /**
     * Period changes reported by the gesture listener are passed to MarketActivity together with
     * their type.
     */
    @Override
    public void onPeriodChanged(int period, int type) {
        ((MarketActivity) context).onVisibleRangeChanged(period, type);
    }

    /**
     * Asks for earlier bars when the user scrolls. The leftmost visible X must lie on an existing
     * bar and the first bar must have a date. Each user-driven scroll event that passes these
     * checks calls onLoadEarlier and turns on prepend mode for the next loadKLines. kLineBeans
     * must be non-null once a listener is set.
     */
    @Override
    public void onChartScrolled(float lowestVisibleX, boolean isUserScrolling) {
        if (tagRefreshing) {
            return;
        }
        if (kLineLoadListener == null) {
            return;
        }
        int lowestIndex = (int) lowestVisibleX;
        // An X left of the first bar or right of the last one is ignored.
        if (lowestIndex < 0 || lowestIndex > kLineBeans.size() - 1) {
            return;
        }
        // The first bar's date is passed on so the loader can fetch the bars before it.
        String earlyestTime = kLineBeans.get(0).strAllDate;
        if (StringUtils.isBlank(earlyestTime)) {
            return;
        }
        // Only user gestures switch on prepend mode; scrolls made by code do not.
        if (isUserScrolling) {
            prependData = isUserScrolling;
            kLineLoadListener.onLoadEarlier(earlyestTime);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Merges the batch at once on the caller's thread, then posts message 1 so reloadCharts runs
     * on the handler's thread. After releaseHandler the send throws NullPointerException, which
     * the catch here prints.
     */
    public void loadKLines(ArrayList<KLineBean> kLineBeans, KLinePeriod mLastKLinePeriod) {
        try {
            updateKLines(kLineBeans, mLastKLinePeriod);
            // Even when the batch was empty, the handler's case 1 checks for bars before
            // reloading.
            messageHandler.sendEmptyMessage(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CombinedChart getCombinedChart() {
        return mainChart;
    }

    /**
     * Returns the live list, so callers see later tick merges and loads.
     */
    public List<KLineBean> getKLineDatas() {
        return kLineBeans;
    }

    @Override
    public void onDrawForeground(Canvas canvas) {
        super.onDrawForeground(canvas);
    }

    /**
     * Applies live quotes to the bars. Nothing happens until bars exist. While the first merge is
     * pending the quotes are buffered and mergePendingMarketData replays them. After that each
     * quote edits the last bar or appends one. It is synchronized with reloadCharts, and isUpdate
     * schedules a refresh.
     */
    public synchronized void updateKLineByMarket(List<SendMarketResposeOuterClass.SendMarketRespose> data, KLinePeriod kLinePeriod, boolean isUpdate) {
        if (kLineBeans == null) return;
        if (kLineBeans.isEmpty()) return;
        //---一般用于消息回来的比加载数据还早---先缓存-----
        if (pendingFirstMerge) {
            // Buffered quotes are replayed by mergePendingMarketData on the line after this.
            pendingMarketResponses.addAll(data);
        }
        try {
            //----合并数据--会加一条新的数据
            mergePendingMarketData(kLinePeriod);
            //----更新最后一条K线数据对象----
            if (!pendingFirstMerge) {
                // From here on quotes update the bars directly.
                for (int i = 0; i < data.size(); i++) {
                    long newStartTime = DateUtils.parse(data.get(i).getUpdateTime()).getTime();
                    //合并更新和添加
                    if (KLineMerger.isSamePeriod(newStartTime, kLineBeans.get(kLineBeans.size() - 1))) {
                        // 校正高低点
                        kLineBeans.get(kLineBeans.size() - 1).low = kLineBeans.get(kLineBeans.size() - 1).low < data.get(i).getLastPrice() ? kLineBeans.get(kLineBeans.size() - 1).low :
                                (float) data.get(i).getLastPrice();
                        // High and low only widen: a 10.20 high stays when the price is 10.15 and
                        // becomes 10.30 when the price is 10.30.
                        kLineBeans.get(kLineBeans.size() - 1).high = kLineBeans.get(kLineBeans.size() - 1).high > data.get(i).getLastPrice() ?
                                kLineBeans.get(kLineBeans.size() - 1).high : (float) data.get(i).getLastPrice();
                        // Same rule as in the replay: vol only changes when the MathUtil.divide
                        // result is not smaller than the current vol.
                        float newVol = (float) MathUtil.divide(data.get(i).getTotalVolume(), kLineBeans.get(kLineBeans.size() - 1).totalVol);
                        kLineBeans.get(kLineBeans.size() - 1).vol = newVol >= kLineBeans.get(kLineBeans.size() - 1).vol ? newVol : kLineBeans.get(kLineBeans.size() - 1).vol;
                        kLineBeans.get(kLineBeans.size() - 1).close = (float) data.get(i).getLastPrice();
                        kLineBeans.get(kLineBeans.size() - 1).openInterest = (float) data.get(i).getOpenInterest();
                        kLineBeans.get(kLineBeans.size() - 1).date = DateUtils.formatDateTime(DateUtils.parse(data.get(i).getUpdateTime()));
                    } else {
                        //初始一个新的时间对象，时间应该是大于上一条数据的时间，数据才合理
                        long newNewStartTime = DateUtils.parse(data.get(i).getUpdateTime()).getTime();
                        // A quote outside the last bar's period must also come after that bar's
                        // end time. With an end of 10:05:00, a 10:04:59 quote is ignored.
                        long oldLastBeenTime = DateUtils.parse(kLineBeans.get(kLineBeans.size() - 1).strEndDate).getTime();
                        //当前的时间大于上次结束的时间，才是添加一条新的数据
                        if (newNewStartTime > oldLastBeenTime) {
                            // An unchanged cumulative volume means no trade happened, so no bar is
                            // opened.
                            if ((data.get(i).getTotalVolume()) - kLineBeans.get(kLineBeans.size() - 1).totalVol != 0) {
                                KLineBean bean = new KLineBean();
                                bean.close = (float) data.get(i).getLastPrice();
                                bean.high = (float) data.get(i).getLastPrice();
                                bean.low = (float) data.get(i).getLastPrice();
                                bean.open = (float) data.get(i).getLastPrice();
                                bean.openInterest = (float) data.get(i).getOpenInterest();
                                bean.vol = data.get(i).getTotalVolume() - kLineBeans.get(kLineBeans.size() - 1).totalVol;
                                bean.date = DateUtils.formatDateTime(DateUtils.parse(data.get(i).getUpdateTime()));
                                bean.strAllDate = DateUtils.formatDateTime(DateUtils.parse(data.get(i).getUpdateTime()));
                                bean.totalVol = data.get(i).getTotalVolume();
                                // Alignment gives the bar the start time of its period. A null
                                // result, or a start before the last bar, is not added.
                                KLineBean lineBean = KLineMerger.alignToPeriod(bean, kLinePeriod, allowTradeTime);
                                if (lineBean != null && !isAfterLastKLine(lineBean.strAllDate)) {
                                    kLineBeans.add(lineBean);
                                }
                            }
                        }
                    }
                }
                // The 300 ms delay gives refreshAllCharts time to run on the handler's thread. It
                // is skipped after an exception, because the catch bypasses it.
                if (isUpdate) messageHandler.sendEmptyMessageDelayed(0, 300);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    float lastTouchX = 0;
    float lastTouchY = 0;

    /**
     * Read by every KLineMerger.alignToPeriod call, so it should be set before bars or quotes
     * arrive.
     */
    public void setAllowTradeTime(String allowTradeTime) {
        this.allowTradeTime = allowTradeTime;
    }

    public void setKLineLoadListener(KLineLoadListener kLineLoadListener) {
        this.kLineLoadListener = kLineLoadListener;
    }

    /**
     * Read when a chart or label is rebuilt, so it should be set before loadKLines for the first
     * render to use it.
     */
    public void setMarketdot(int priceDecimals) {
        this.priceDecimals = priceDecimals;
    }

    /**
     * Period menu: ordinary slices are announced on EventBus's default bus as
     * "Order_Kline_Period_Checked" with the slice position and entry, and this view does not
     * reload itself. The last slice opens KLinePeriodManageActivity.
     */
    CircleMenuPopupWindow.CircleMenuListener periodMenuListener = new CircleMenuPopupWindow.CircleMenuListener() {
        @Override
        public void onSliceSelected(int index, PieEntry pieEntry) {
            // Only the final slice is treated as management, so the host's entry list must end
            // with that entry.
            if (index < klinePeriodEntries.size() - 1) {
                NotificationEvent event = new NotificationEvent();
                event.setTypeName("Order_Kline_Period_Checked");
                event.setFlagInt(index);
                event.setObject(pieEntry);
                EventBus.getDefault().post(event);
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

    public void setPrimarySerial(boolean primarySerial) {
        this.primarySerial = primarySerial;
    }

    /**
     * Main indicator menu. Slices up to the one before last set mainIndexPosition. With 3 selected
     * indicators, slice 3 is the clear icon: updateMainChart turns 3 into -1 and shows candles
     * only. Slice 4, the last one, opens IndexSettingActivity.
     */
    CircleMenuPopupWindow.CircleMenuListener mainIndexMenuListener = new CircleMenuPopupWindow.CircleMenuListener() {
        @Override
        public void onSliceSelected(int index, PieEntry pieEntry) {
            // The gradient background is turned off because only the custom main layouts set it,
            // and they set it again themselves.
            if (index < mainIndexEntries.size() - 1) {
                mainChart.setDrawGradientBg(false);
                mainIndexPosition = index;
                updateMainChart();
                updateMainDescription(kLineBeans.size() - 1);
                mainChart.notifyDataSetChanged();
                mainChart.invalidate();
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
     * Sub indicator menu. Since the only extra slice is the last one, every other slice maps
     * directly to subIndexBeans.
     */
    CircleMenuPopupWindow.CircleMenuListener subIndexMenuListener = new CircleMenuPopupWindow.CircleMenuListener() {
        @Override
        public void onSliceSelected(int index, PieEntry pieEntry) {
            // The chosen slice becomes the sub position, the chart is rebuilt, and the label is
            // refreshed for the last bar.
            if (index < subIndexEntries.size() - 1) {
                subIndexChart.setDrawGradientBg(false);
                subIndexPosition = index;
                updateSubChart();
                updateSubDescription(kLineBeans.size() - 1);
                subIndexChart.notifyDataSetChanged();
                subIndexChart.invalidate();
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
     * Empties all three charts and drops their offsets and queued viewport jobs. Bar lists and
     * flags are untouched, so clearData and resetState are needed to start from nothing.
     */
    public void clearCharts() {
        mainChart.clear();
        subIndexChart.clear();
        transparentChart.clear();
        mainChart.resetViewPortOffsets();
        subIndexChart.resetViewPortOffsets();
        transparentChart.resetViewPortOffsets();
        mainChart.clearAllViewportJobs();
        subIndexChart.clearAllViewportJobs();
        transparentChart.clearAllViewportJobs();
        // The parser exists only after the first load, so an early call skips it.
        if (dataParser != null) {
            dataParser.clearCacheValues();
        }
    }

    /**
     * Removes every queued refresh and drops the handler, so it is meant for teardown. Later
     * loadKLines and live-refresh sends throw NullPointerException, and their catch blocks print
     * it.
     */
    public void releaseHandler() {
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
    }

    /**
     * Empties the quote buffer, the current bars and the merge cache. The flags set by resetState
     * stay as they are.
     */
    public void clearData() {
        if (pendingMarketResponses != null) {
            pendingMarketResponses.clear();
        }
        if (kLineBeans != null) {
            kLineBeans.clear();
        }
        if (kLineCache != null) {
            kLineCache.clear();
        }
    }

    /**
     * Implemented by the host to load bars older than the given date string, the date of the first
     * loaded bar.
     */
    public interface KLineLoadListener {
        void onLoadEarlier(String earlyestTime);
    }
}
