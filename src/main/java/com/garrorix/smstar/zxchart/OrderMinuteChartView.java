/*
 * Draws an intraday minute chart: a price area with price and average-price lines over a grid, and
 * below it an indicator area that shows volume bars, MACD, RSI or KD, with horizontal overlays for
 * positions, stop-loss and take-profit levels, open and pending orders, price warnings and drawn
 * analysis lines. setData stores the series and session strings and posts updateScale to the UI
 * thread. updateScale turns the data and the view size into the ranges and pixel scales that
 * priceToY, volumeToY and indexToX read, and onSizeChanged calls it again, so both size and data
 * must be present before anything is drawn. onDraw runs the draw steps in a fixed order under the
 * view's lock. Touches move a crosshair with an info panel, a tap on the indicator area cycles the
 * indicator, and vertical flings and pinches send message codes to the Handler given by
 * setHandler.
 */
package com.garrorix.smstar.zxchart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;

import app.util.NumberFormats;

import com.dalhwkhw.moni.R;
import com.github.mikephil.charting.data.ConditionOrderData;
import com.github.mikephil.charting.data.PositionData;
import com.github.mikephil.charting.data.StopLossProfit;
import com.github.mikephil.charting.entity.AnalysisLine;
import com.github.mikephil.charting.entity.ChannelLine;
import com.github.mikephil.charting.entity.GoldenLine;
import com.github.mikephil.charting.entity.HorizontalLine;
import com.github.mikephil.charting.entity.IMinuteLine;
import com.github.mikephil.charting.entity.LineAnalysisEntity;
import com.github.mikephil.charting.entity.Node;
import com.garrorix.smstar.Bean.PriceWarningBean;
import com.github.mikephil.charting.entity.TrendLine;
import com.github.mikephil.charting.formatter.BigValueFormatter;
import com.github.mikephil.charting.formatter.MinuteValueFormatter;
import com.github.mikephil.charting.utils.AnalysisLineHelper;
import com.github.mikephil.charting.utils.Config;
import com.github.mikephil.charting.utils.DateUtil;
import com.github.mikephil.charting.utils.MathTools;
import com.github.mikephil.charting.utils.PreciseCompute;
import com.github.mikephil.charting.utils.Utils;
import com.garrorix.smstar.Bean.chart.KDJEntity;
import com.garrorix.smstar.Bean.chart.MACDEntity;
import com.garrorix.smstar.Bean.chart.RSIEntity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Holds all chart state in fields. The setters, updateScale and the touch callbacks write these
 * fields, and the draw methods read them during onDraw, mostly under the view's own lock.
 */
public class OrderMinuteChartView extends View implements GestureDetector.OnGestureListener {
    /**
     * Height of the price area in pixels. onSizeChanged sets it to the view height minus both
     * paddings and volumeHeight, so the indicator area always sits directly below it.
     */
    private int mainHeight = 0;
    private int mainWidth = 0;
    /**
     * Indicator area height, given in dp here and converted to pixels once by initView.
     */
    private int volumeHeight = 120;
    /**
     * Both paddings are converted from dp to px in initView. The top padding is the canvas
     * translation applied by drawGrid.
     */
    private int topPadding =20;
    private int bottomPadding =15;

    private Paint averageLinePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint gridPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint linePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint crosshairPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint headerPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint fallPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint risePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint labelPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint panelPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint guidePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint labelBgPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint markerPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint rsiGridPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * panelPadding and panelMargin stay raw pixels, while panelWidth is converted from dp in
     * initView; the info panels use all three to inset their border rectangles.
     */
    private int panelPadding = 2;
    private int panelWidth = 75;
    private int panelMargin = 4;

    /**
     * Session ranges split from timeRangeText on "|". drawTimeAxis expects each entry to be
     * "HH:mm-HH:mm".
     */
    private String[] timeRanges;
    /**
     * Horizontal pixels per data point, mainWidth divided by pointCount. Touch handling and onDraw
     * use it to turn a crosshair x into a series index.
     */
    private float pixelsPerPoint;
    /**
     * Point count captured by setData. updateLine appends do not change it.
     */
    private long pointCount;
    /**
     * Reference price at the centre of the price axis: the previous close given to setData, or
     * 10000 when that is 0. Percent labels and the axis range are computed from it.
     */
    private float basePrice;
    /**
     * Pixels per price unit, mainHeight / (maxPrice - minPrice), set by updateScale.
     */
    private float priceScale = 1;
    private float volumeScale = 1;
    /**
     * macdScale and rsiScale are set by the indicator draw methods, not by updateScale.
     * formatPrice reads them back, so the value shown for a y in the indicator area follows the
     * last indicator drawn.
     */
    private float macdScale = 1;
    private float rsiScale = 1;

    private float axisTextSize = 14;
    private float priceTextSize = 14;
    /**
     * After updateScale these are the padded axis bounds placed symmetrically around basePrice,
     * not the raw extremes of the data.
     */
    private float maxPrice;
    private float minPrice;
    private float maxVolume;
    /**
     * When true, onDraw draws the crosshair lines and the info panel. A single tap, a plain
     * ACTION_UP and ACTION_CANCEL clear it.
     */
    private boolean crosshairVisible = false;
    /**
     * Cleared when a two-finger gesture ends, so the fling that may follow a pinch sends no
     * message. onFling sets it back afterwards.
     */
    private boolean flingEnabled = true;
    /**
     * The minute series being drawn. setData replaces it and updateLine edits or extends it.
     */
    private List<IMinuteLine> lines = new ArrayList<>();
    /**
     * Stride used by drawPriceLine through the series: lines.size() / mainWidth, never below 1, so
     * roughly one point per pixel is drawn.
     */
    private int indexStep = 0;

    private float lastRawX = 0;
    private float lastTouchY = 0;
    /**
     * The price area is split into this many rows. drawGrid and drawAxisLabels hard-code the rows
     * for a count of 6 (row 3 is the base-price row), so changing it means changing those too.
     */
    private int gridCount = 6;
    /**
     * Crosshair position in view pixels. onDraw clamps it to the plotted points and to the height
     * of both areas.
     */
    private float crosshairY = 0;
    private float crosshairX =0;
    private boolean pendingOrderVisible;
    private boolean openOrderVisible;
    private boolean analysisVisible;
    private MACDEntity macdEntity;
    private KDJEntity kdjEntity;
    private Handler handler;
    private Date startDate;
    private Date endDate;
    /**
     * Number of decimals for price labels, taken from setData.
     */
    private int decimalPlaces =0;
    /**
     * Price increment from setData. It is used only when the range around basePrice is flat, to
     * spread the axis labels ±5 steps.
     */
    private double priceStep=0;
    /**
     * 0 means one trading day with session ticks. n > 0 means n + 1 days laid out in equal slices
     * with date labels, and analysis lines are then hidden.
     */
    private int dayCount = 0;
    /**
     * Holding quantity shown on the last row of the info panel.
     */
    private double holdQuantity;
    /**
     * Rebuilt by drawAxisLabels on every frame. formatPrice and the info panels use it, so they
     * rely on drawAxisLabels running earlier in the same onDraw.
     */
    private NumberFormat priceFormat;
    /**
     * Created by setData with exactly two fraction digits. The info panels and the position labels
     * use it, so setData must run before the first draw.
     */
    private NumberFormat percentFormat;
    /**
     * Index of the latest point. The marker is drawn at this point, the indicator entities are
     * built with it, and points without a price before it are drawn as flat segments.
     */
    private int markIndex = 0;
    /**
     * Set when onDraw draws the crosshair. While it is true, ACTION_DOWN keeps the existing
     * crosshair position, and moves are handled without the single-finger checks.
     */
    boolean crosshairActive = false;
    /**
     * Reset on every frame and set only when the crosshair is drawn. While true it blocks fling
     * messages and makes touches keep the parent from intercepting.
     */
    boolean touchHandled = false;

    /**
     * Side of the last info panel: 1 is the right edge and 2 the left edge. It is kept so the
     * panel does not jump sides while the crosshair is in the middle band.
     */
    int labelSide = 1;
    /**
     * Previous close used for the change and percent rows. setData replaces 0 with 10000.
     */
    private double prevClose;
    /**
     * Raw session string from setData. When it is null the time axis is skipped.
     */
    String timeRangeText;
    private Context context;
    private int backgroundColor ;
    private int initialPointCount = 50;
    private int minPointCount = 10;
    private List<PositionData> positions = new ArrayList<>();
    private boolean positionLabelEnabled = true;
    private boolean stopLossEnabled = true;
    private boolean refreshPending = false;
    private List<ConditionOrderData> openOrders = new ArrayList<>();
    private boolean openOrderEnabled = true;
    private List<ConditionOrderData> pendingOrders = new ArrayList<>();
    private boolean pendingOrderEnabled = true;
    private List<AnalysisLine> analysisLines = new ArrayList<>();
    private boolean analysisEnabled = true;
    private boolean positionPriceVisible;
    private boolean stopLossVisible;
    private boolean priceWarningVisible;
    private PriceWarningBean priceWarning;
    private boolean priceWarningEnabled = true;
    /**
     * Indicator shown below the price area: 0 volume, 1 MACD, 2 RSI, 3 KD. A tap on that area
     * advances it and wraps after 3.
     */
    private int indicatorType = 0;
    /**
     * Set by any move. ACTION_UP then consumes the gesture and keeps the crosshair.
     */
    boolean moved = false;
    private float touchDownX;
    private float touchDownY;
    /**
     * Last raw touch point. Each move adds the delta since this point to the crosshair position
     * saved at the last draw.
     */
    float lastX = 0;
    float lastY = 0;
    /**
     * Crosshair position as onDraw last drew it. This is the base that ACTION_MOVE adds finger
     * deltas to.
     */
    float downCrosshairX=0;
    float downCrosshairY=0;
    /**
     * Finger distances when the second finger lands and when one lifts. Comparing them decides the
     * pinch message.
     */
    double lastPinchDistance = 0;
    double pinchDistance = 0;
    /**
     * Seven axis labels for the gridCount + 1 row lines. Index 0 is drawn on the top row.
     */
    double[] priceLabels = new double[7];
    /**
     * Formats volumes in the info panel. BigValueFormatter is the default and setVolumeFormatter
     * can replace it.
     */
    private MinuteValueFormatter volumeFormatter;

    /**
     * Layout-inflation constructor. Every pixel size and paint is set up here through initView.
     */
    public OrderMinuteChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Converts the dp and sp fields to pixels in place and sets the theme colours. Each field is
     * overwritten with its converted value, so running this a second time would convert again; it
     * must run once.
     */
    private void initView(Context context) {
        this.context=context;
        // The detector sends taps and flings back to this view's OnGestureListener methods.
        gestureDetector = new GestureDetectorCompat(context, this);
            topPadding=dpToPx(topPadding);
            bottomPadding=dpToPx(bottomPadding);
            axisTextSize=spToPx(axisTextSize);
            volumeHeight=dpToPx(volumeHeight);
            // The light or dark palette is read from Config.isDefaultLight at construction. Only
            // the paints recoloured inside the draw methods follow a later change of that flag.
            if (Config.isDefaultLight){
                gridPaint.setColor(context.getResources().getColor(R.color.chart_grid_line_light));
            }else {
                gridPaint.setColor(context.getResources().getColor(R.color.chart_grid_line_dark));
            }

            gridPaint.setStrokeWidth(dpToPx(0.1f));
            if (Config.isDefaultLight){
                textPaint.setColor(context.getResources().getColor(R.color.laght_light));
            }else {
                textPaint.setColor(Color.parseColor("#fd0100"));
            }
            textPaint.setTextSize(axisTextSize);
            textPaint.setStrokeWidth(dpToPx(0.5f));
            labelPaint.setColor(getResources().getColor(R.color.chart_white));
            priceTextSize=spToPx(priceTextSize);
            labelPaint.setTextSize(priceTextSize);
            labelPaint.setStrokeWidth(dpToPx(1f));
            panelWidth=dpToPx(panelWidth);
            panelPaint.setColor(getResources().getColor(R.color.chart_white));

            panelPaint.setStrokeWidth(dpToPx(1f));
            if (Config.isDefaultLight){
                linePaint.setColor(context.getResources().getColor(R.color.minute_chart_line_color_light));
            }else {
                linePaint.setColor(context.getResources().getColor(R.color.minute_chart_line_color_dark));
            }
            linePaint.setStrokeWidth(dpToPx(1f));
            if (Config.isDefaultLight){
                averageLinePaint.setColor(context.getResources().getColor(R.color.minute_chart_average_line_color_light));
            }else {
                averageLinePaint.setColor(context.getResources().getColor(R.color.minute_chart_average_line_color_dark));
            }
            averageLinePaint.setStrokeWidth(dpToPx(1f));
            averageLinePaint.setTextSize(axisTextSize);
            if (Config.isDefaultLight){
                crosshairPaint.setColor(Color.parseColor("#000000"));
            }else {
                crosshairPaint.setColor(Color.parseColor("#ffffff"));
            }
            crosshairPaint.setStrokeWidth(dpToPx(0.8f));
            crosshairPaint.setTextSize(axisTextSize);
            risePaint.setColor(ContextCompat.getColor(getContext(), R.color.chart_green));
            fallPaint.setColor(ContextCompat.getColor(getContext(), R.color.chart_red));
            // The same colour fills the canvas in onDraw and is kept in headerPaint.
            backgroundColor = ContextCompat.getColor(getContext(), R.color.main_title_below_bar_dark);
            headerPaint.setColor(backgroundColor);

        // BigValueFormatter is the default volume formatter and setVolumeFormatter may replace it.
        volumeFormatter=new BigValueFormatter();
        rsiGridPaint.setColor(Color.parseColor("#353535"));
    }

    /**
     * Strips trailing fraction zeros and then a trailing point, but only when the point comes
     * after the first character. For example "12.500" becomes "12.5", "3.000" becomes "3", and
     * "1200" is unchanged because it has no point.
     */
    public static String trimTrailingZeros(String number) {
        if(number.indexOf(".")>0){
            // The reluctant quantifier is anchored at the end, so every trailing zero is still
            // removed in one call.
            number = number.replaceAll("0+?$", "");
            // After "3.000" has lost its zeros, this drops the bare point left in "3.".
            number = number.replaceAll("[.]$", "");

            return number;
        }else {
            return number;
        }

    }
    /**
     * Appends without rescaling. The caller decides when updateScale runs.
     */
    private void addLine(IMinuteLine line){
        lines.add(line);
    }
    /**
     * Returns the minutes in an HH:mm range, wrapping past midnight when the end is not after the
     * start. For 21:00–02:30, 1260 and 150 give (1440 − 1260) + 150 = 330. Equal times give 1440,
     * a full day.
     */
    private int minutesBetween(int startHour, int startMinute, int endHour, int endMinute) {
        int totalStartMinutes = startHour * 60 + startMinute;
        int totalEndMinutes = endHour * 60 + endMinute;

        if (totalStartMinutes < totalEndMinutes) {
            return totalEndMinutes - totalStartMinutes;
        } else {
            // the range crosses midnight
            int minutesUntilMidnight = 24 * 60 - totalStartMinutes;
            int minutesFromMidnight = totalEndMinutes;
            return minutesUntilMidnight + minutesFromMidnight;
        }
    }

    private int selectedIndex;
    /**
     * Truncates x / pixelsPerPoint to an index and clamps it into the series. For example, 1080 px
     * over 270 points is 4 px per point, so x = 401 selects index 100.
     */
    private void updateSelectedIndex(float crossX) {
        selectedIndex = (int) (crossX / pixelsPerPoint);
        if (selectedIndex < 0) selectedIndex = 0;
        if (selectedIndex > lines.size()-1) selectedIndex = lines.size()-1;
    }

    /**
     * Turns a crosshair y back into a value, using the ranges from the last updateScale and the
     * scales from the last indicator draw. A y of exactly 0, or one at or beyond the bottom of the
     * indicator area, is returned as its own number.
     */
    private String formatPrice(float y){
        // A y in the price area maps to a price and a y in the indicator area to the indicator's
        // value (a volume for the volume bars);
        // anything else is returned as text. Example: mainHeight 500, range 96.4 to 103.6, y 125
        // gives 96.4 + 7.2 * 375 / 500 = 101.8.
        if (y > 0 && y < mainHeight+volumeHeight){
            if (y<mainHeight){
                float maxValue=maxPrice;
                float minValue=minPrice;
                // Decimals are set on every call because the shared format is rebuilt by
                // drawAxisLabels.
                priceFormat.setMinimumFractionDigits(decimalPlaces);
                priceFormat.setMaximumFractionDigits(decimalPlaces);
                return priceFormat.format(minValue+(maxValue-minValue)*(mainHeight-y)/mainHeight);
            }else if (y>=mainHeight && y<mainHeight+volumeHeight){
                // MACD reads 0 at the middle of the indicator area; RSI and KD read 0 at its bottom.
                if (indicatorType == 1) {
                    // For example, with volumeHeight 200 and macdScale 2, a y 50 px below
                    // mainHeight is 50 px above the middle and reads (100 − 50) / 2 = 25.
                    return formatFloat((mainHeight + volumeHeight / 2 - y) / macdScale);
                } else if (indicatorType == 2 || indicatorType == 3) {
                    return formatFloat((mainHeight + volumeHeight - y) / rsiScale);
                }
                // maxVolume already includes the 1.1 headroom from updateScale, so the top of the
                // area reads that padded value and the bottom reads 0.
                return formatInt((maxVolume) * (volumeHeight - (y - mainHeight)) / volumeHeight );
            }else {
                return y + "";
            }
        }else {
            return y + "";
        }
    }
    private int getItemSize() {
        return lines.size();
    }
    private long getMaxPointCount() {
        return pointCount;
    }
    /**
     * Recomputes every anchor's y from its stored price on each frame, so drawn lines follow any
     * rescaling even while they are hidden. Only y is updated; x coordinates stay as stored. Lines
     * are drawn only when shown, enabled and on a single-day chart. Types 0–4 are horizontal,
     * trend, channel, broken and golden lines, and any other type is ignored.
     */
    private void drawAnalysisLines(Canvas canvas){
        for (int i = 0; i < analysisLines.size(); i++) {
            AnalysisLine analysisLine=this.analysisLines.get(i);
            LineAnalysisEntity lineAnalysisEntity=analysisLine.getLineAnalysisEntity();
            // Limits each line to the price area before the helper draws it.
            analysisLine.setTop(0);
            analysisLine.setBottom(getMainHeight());
            switch (lineAnalysisEntity.getAnalysisType()){
                case 0:
                    HorizontalLine horizontalLine = analysisLine.getHorizontalLine();
                    horizontalLine.y = priceToY(horizontalLine.price);
                    if (analysisVisible && analysisEnabled &&dayCount==0){
                        AnalysisLineHelper.getsInstance(context).drawHorizontalLine(canvas,analysisLine);
                    }
                    break;
                case 1:
                    TrendLine trendLine = analysisLine.getTrendLine();
                    Node trandLine_node_1 = trendLine.point1;
                    Node trandLine_node_2 = trendLine.point2;
                    // Anchors may still be null while a line is being placed, so each one is
                    // checked before its y is set.
                    if( trandLine_node_1!=null){
                        trandLine_node_1.y = priceToY(trandLine_node_1.price);
                    }
                    if (trandLine_node_2!=null){
                        trandLine_node_2.y = priceToY(trandLine_node_2.price);
                    }
                    if (analysisVisible && analysisEnabled &&dayCount==0){
                        AnalysisLineHelper.getsInstance(context).drawTrendLine(canvas,analysisLine);
                    }
                    break;
                case 2:
                    ChannelLine channelLine = analysisLine.getChannelLine();
                    Node channel_node_1 = channelLine.point1;
                    Node channel_node_2 = channelLine.point2;
                    Node channel_node_3 = channelLine.point3;
                    if (channel_node_1!= null){
                        channel_node_1.y = priceToY(channel_node_1.price);
                    }
                    if (channel_node_2!=null){
                        channel_node_2.y = priceToY(channel_node_2.price);
                    }
                    if (channel_node_3!=null){
                        channel_node_3.y = priceToY(channel_node_3.price);
                    }
                    if (analysisVisible && analysisEnabled &&dayCount==0){
                        AnalysisLineHelper.getsInstance(context).drawChannelLine(canvas,analysisLine);
                    }
                    break;
                case 3:
                    // A broken line may have any number of nodes, and each non-null node gets its
                    // y refreshed.
                    List<Node> mNodes = analysisLine.getBrokenLine().mNodes;
                    for (int j = 0; j < mNodes.size(); j++) {
                        Node node = mNodes.get(j);
                        if ( node !=null){
                            node.y = priceToY(node.price);
                        }
                    }
                    if (analysisVisible && analysisEnabled &&dayCount==0){
                        AnalysisLineHelper.getsInstance(context).drawBrokenLine(canvas,analysisLine);
                    }
                    break;
                case 4:
                    GoldenLine goldenLine = analysisLine.getGoldenLine();
                    Node golden_node_1 = goldenLine.point1;
                    Node golden_node_2 = goldenLine.point2;
                    if( golden_node_1!=null){
                        golden_node_1.y = priceToY(golden_node_1.price);
                    }
                    if (golden_node_2!=null){
                        golden_node_2.y = priceToY(golden_node_2.price);
                    }
                    if (analysisVisible && analysisEnabled &&dayCount==0){
                        AnalysisLineHelper.getsInstance(context).drawGoldenLine(canvas,analysisLine);
                    }
                    break;
            }
        }
    }
    /**
     * Draws vertical separators and time or date labels under the indicator area. It is called
     * from drawGrid after the canvas translation, so y = 0 is the top of the price area.
     */
    private void drawTimeAxis(Canvas canvas){
        if (timeRangeText==null){
            return;
        }
        if (Config.isDefaultLight){
            textPaint.setColor(context.getResources().getColor(R.color.laght_light));
        }else {
            textPaint.setColor(Color.parseColor("#fd0100"));
        }
        Path linePath = new Path();
        // On a single-day chart the separators are dashed, and their positions come from the
        // session layout.
        if (dayCount==0){
            gridPaint.setStyle(Paint.Style.STROKE);
            gridPaint.setPathEffect(new DashPathEffect(new float[]{4, 4}, 0));
            if (timeRanges.length==1){
                // With one session, ticks fall on multiples of 60 points near a quarter of the
                // series. For 960 points, 960 / 4 / 60 = 4, giving step 240 and ticks at 240, 480
                // and 720.
                int initialAxisIndex = Math.round((lines.size()/4.0f) / 60) * 60;
                int axisEvery = Math.round((lines.size()/4.0f) / 60) * 60;
                // too few points give a zero step
                if (axisEvery > 0) {
                    for (int i = initialAxisIndex; i < lines.size()-1 ; i += axisEvery)
                        drawTimeTick(linePath, canvas, i);
                }
            }else if (timeRanges.length==2){

                // With two sessions, the length of the second one decides between session-end
                // ticks and evenly spaced ticks.
                String[] noonTimeStart=timeRanges[1].split("-");
                String[] startTime = noonTimeStart[0].split(":");
                String[] endTime = noonTimeStart[1].split(":");
                int minutesBetween =  minutesBetween(Integer.parseInt(startTime[0]), Integer.parseInt(startTime[1]), Integer.parseInt(endTime[0]), Integer.parseInt(endTime[1]));
                // Ticks at the cumulative end of each session, which treats the minute count as
                // the point index. For "09:30-11:30|13:00-15:00" the ticks are at 120 and 240;
                // drawTimeTick drops 240 when it is not more than 60 points from the end.
                if (minutesBetween >= 60){
                    int totalMinutesBetween=0;
                    for (int i = 0; i < timeRanges.length; i++) {
                        String[] splits=timeRanges[i].split("-");
                        String[] startTimes = splits[0].split(":");
                        String[] endTimes = splits[1].split(":");
                        totalMinutesBetween= totalMinutesBetween+minutesBetween(Integer.parseInt(startTimes[0]), Integer.parseInt(startTimes[1]), Integer.parseInt(endTimes[0]), Integer.parseInt(endTimes[1]));
                        drawTimeTick(linePath, canvas, totalMinutesBetween);
                    }
                }else {
                    int initialAxisIndex = Math.round((lines.size()/4.0f) / 60) * 60;
                    int axisEvery = Math.round((lines.size()/4.0f) / 60) * 60;
                    // too few points give a zero step
                    if (axisEvery > 0) {
                        for (int i = initialAxisIndex; i < lines.size()-1 ; i += axisEvery)
                            drawTimeTick(linePath, canvas, i);
                    }
                }


            }else {

                // Three or more sessions always get a tick at each session's cumulative end.
                int totalMinutesBetween=0;
                for (int i = 0; i < timeRanges.length; i++) {
                    String[] splits=timeRanges[i].split("-");
                    String[] startTimes = splits[0].split(":");
                    String[] endTimes = splits[1].split(":");
                    totalMinutesBetween= totalMinutesBetween+minutesBetween(Integer.parseInt(startTimes[0]), Integer.parseInt(startTimes[1]), Integer.parseInt(endTimes[0]), Integer.parseInt(endTimes[1]));
                    drawTimeTick(linePath, canvas, totalMinutesBetween);
                }
            }
        }else {
            // Multi-day charts use solid separators, one slice per day. For 400 points and
            // dayCount 3 the step is 100, so labels go at 0, 100, 200 and 300, with lines at all
            // but 0.
            gridPaint.setStyle(Paint.Style.STROKE);
            gridPaint.setPathEffect(new DashPathEffect(new float[]{0, 0}, 0));
            for (int i = 0; i < lines.size(); i=i+lines.size()/(dayCount+1)) {
                // Each day's label is the date of that day's first point.
                String x = DateUtil.DateFormat.format(lines.get(i).getDate());
                float v = (float) mainWidth * i / lines.size();
                if (i!=0){
                    gridPaint.setPathEffect(new DashPathEffect(new float[]{0, 0}, 0));
                    linePath.reset();
                    linePath.moveTo(v, 0);
                    linePath.lineTo(v, mainHeight+volumeHeight);
                    canvas.drawPath(linePath, gridPaint);
                }
                canvas.drawText(x, v, mainHeight+volumeHeight +Utils.calcTextHeight(textPaint, x), textPaint);
            }
        }


    }
    /**
     * Draws a dashed line and a label for each open order. When an order's y is within one label
     * height of the previous visible order, its label is flipped above the line so the two do not
     * overlap. A y of 0 counts as no previous order.
     */
    private void drawOpenOrders(Canvas canvas) {
        float lastY=0;
        for (int i = 0; i < openOrders.size(); i++) {
            ConditionOrderData data = openOrders.get(i);
            float price = (float) data.getPrice();
            float positionY =priceToY(price);
            String label="";
            // Direction 1 and 2 get a buy or sell label with price and volume. Any other direction
            // leaves the label empty, and its line is still drawn.
            if (data.getDirection()==1){
                label=data.getPrice()+",买开"+data.getVolume()+"手";
            }else if (data.getDirection()==2){
                label=data.getPrice()+",卖开"+data.getVolume()+"手";
            }
            if (openOrderVisible && openOrderEnabled){
                if (lastY !=0 && Math.abs(positionY- lastY)<= Utils.calcTextHeight(labelBgPaint,label)){
                    drawOrderLabel(canvas,mainWidth,positionY,label,true);
                }else {
                    drawOrderLabel(canvas,mainWidth,positionY,label,false);
                }
                lastY =positionY;
            }

        }
    }

    /**
     * Translates the canvas down by topPadding and never restores it, so every later draw in
     * onDraw works relative to the top of the price area. drawGrid must therefore run first.
     */
    private synchronized void drawGrid(Canvas canvas) {

        canvas.translate(0, topPadding);
        canvas.scale(1, 1);
        // This is integer division before the conversion to float. For example, a mainHeight of
        // 500 gives 83 px rows, with lines from 0 down to 498.
        float columnSpace = mainHeight / gridCount;
        int i = 0;
        while (i <= gridCount) {
            // Rows 1, 2, 4 and 5 are dashed across the full view width. Row 6, the bottom of the
            // price area, is drawn as a path with the solid effect.
            if (i==1 || i==2 || i==4 || i==5){
                gridPaint.setStyle(Paint.Style.STROKE);
                gridPaint.setPathEffect(new DashPathEffect(new float[]{4, 4}, 0));
                Path linePath = new Path();
                linePath.reset();
                linePath.moveTo(0, i * columnSpace);
                linePath.lineTo(getWidth(), i * columnSpace);
                canvas.drawPath(linePath, gridPaint);
            }else if (i==6){
                gridPaint.setStyle(Paint.Style.STROKE);
                gridPaint.setPathEffect(new DashPathEffect(new float[]{0, 0}, 0));
                Path linePath = new Path();
                linePath.reset();
                linePath.moveTo(0, i * columnSpace);
                linePath.lineTo(getWidth(), i * columnSpace);
                canvas.drawPath(linePath, gridPaint);
            }else {
                canvas.drawLine(0, i * columnSpace, mainWidth, i * columnSpace, gridPaint);
            }
            i++;
        }
        // Redraws the middle line of the price area (row 3, at 249 px in the 500 px example),
        // which is the base-price row.
        canvas.drawLine(0, gridCount * columnSpace / 2, mainWidth, columnSpace * gridCount / 2, gridPaint);
        // Bottom edge of the indicator area. The time labels sit just below it.
        canvas.drawLine(0, mainHeight+volumeHeight, mainWidth, mainHeight+volumeHeight, gridPaint);
        drawTimeAxis(canvas);
    }
    /**
     * Same layout and overlap rule as the open orders. Direction 1 and 2 add a buy or sell part to
     * the label, and other directions keep only the pending-order prefix.
     */
    private void drawPendingOrders(Canvas canvas) {
        float lastY=0;
        for (int i = 0; i < pendingOrders.size(); i++) {
            ConditionOrderData data = pendingOrders.get(i);
            float price = (float) data.getPrice();
            float positionY = priceToY(price);
            String label="";
            if (data.getDirection()==1){
                label="挂单"+data.getPrice()+",买"+data.getVolume()+"手";
            }else if (data.getDirection()==2){
                label="挂单"+data.getPrice()+",卖"+data.getVolume()+"手";
            }else {
                label="挂单";
            }
            if (pendingOrderVisible && pendingOrderEnabled){
                if (lastY !=0 && Math.abs(positionY- lastY)<= Utils.calcTextHeight(labelBgPaint,label)){

                    drawOrderLabel(canvas,mainWidth,positionY,label,true);
                }else {
                    drawOrderLabel(canvas,mainWidth,positionY,label,false);
                }
                lastY =positionY;
            }
        }
    }
    /**
     * KD with periods 9, 3 and 3, scaled so the largest K or D value reaches the top of the
     * indicator area and 0 sits at its bottom. rsiScale is shared, so formatPrice then reads KD
     * values. Exceptions are printed and the indicator is skipped for that frame.
     */
    private synchronized void drawKdj(Canvas canvas) {
        try {
            kdjEntity=new KDJEntity(lines, markIndex,9,3,3);
            List<Float> K = kdjEntity.getK();
            List<Float> D = kdjEntity.getD();
            if (K==null){
                return;
            }
            float max = 0.0f;
            for (int i = 0; i < K.size(); i++) {
                if (K.get(i) > max) max = K.get(i);
                if (D.get(i) > max) max = D.get(i);
            }
            // For example, a largest value of 80 with volumeHeight 200 gives a scale of 2.5, so a
            // value of 40 is drawn 100 px below mainHeight.
            rsiScale = (volumeHeight) / (max);

            // The first segment starts at the first point itself, so nothing dangles in from the
            // left edge.
            float lastX = indexToX(0);
            float lastKDJ_Y = rsiToY(max,K.get(0));
            float lastMACD_Y = rsiToY(max,D.get(0));
            for (int i = 0; i < K.size(); i++) {
                // indexToX is used here, so the indicator points line up with the price line
                // above.
                float x = indexToX(i);
                float y1 = rsiToY(max,K.get(i));
                canvas.drawLine(lastX, lastKDJ_Y, x, y1, linePaint);
                float y2 = rsiToY(max,D.get(i));
                canvas.drawLine(lastX, lastMACD_Y, x, y2, averageLinePaint);
                lastKDJ_Y = y1;
                lastMACD_Y = y2;
                lastX = x;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * RSI over 7 and 14 periods, drawn as two lines with the same paints as the price and average
     * lines. Exceptions are printed and the indicator is skipped for that frame.
     */
    private synchronized void drawRsi(Canvas canvas) {
        try {
            RSIEntity rsiEntity7=new RSIEntity(lines, markIndex,7);
            RSIEntity rsiEntity14=new RSIEntity(lines, markIndex,14);
            List<Float> rsi7 = rsiEntity7.getRSIs();
            List<Float> rsi14 = rsiEntity14.getRSIs();
            if (rsi7==null){
                return;
            }
            float max = 0.0f;
            for (int i = 0; i < rsi7.size(); i++) {
                if (rsi7.get(i) > max) max = rsi7.get(i);
                if (rsi14.get(i) > max) max = rsi14.get(i);
            }
            // RSI ranges from 0 to 100, so the full scale is fixed to match the 80/50/20 guides.
            max = 100f;
            // For example, volumeHeight 200 gives 2 px per RSI point, so 80 lands 40 px below
            // mainHeight, on the 1/5 guide line drawn by drawAxisLabels.
            rsiScale = (volumeHeight) / (max);

            float lastX = indexToX(0);
            float lastRsi7_Y = rsiToY(max,rsi7.get(0));
            float lastRsi14_Y = rsiToY(max,rsi14.get(0));
            for (int i = 0; i < rsi7.size(); i++) {
                float x = indexToX(i);
                float y1 = rsiToY(max,rsi7.get(i));
                canvas.drawLine(lastX, lastRsi7_Y, x, y1, linePaint);
                float y2 = rsiToY(max,rsi14.get(i));
                canvas.drawLine(lastX, lastRsi14_Y, x, y2, averageLinePaint);
                lastRsi7_Y = y1;
                lastRsi14_Y = y2;
                lastX = x;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Treats i as a point index. Nothing is drawn past the series or within 60 points of its end,
     * which is where drawAxisLabels writes the end time.
     */
    private void drawTimeTick(Path linePath, Canvas canvas, int i) {
        if (i < lines.size() && lines.size() - i > 60) {
            String x = DateUtil.shortTimeFormat.format(lines.get(i).getDate());
            linePath.reset();
            // Places the tick at i / size of the width. indexToX places points at (i + 1) / size,
            // so ticks and points differ by one slot.
            float v = (float) mainWidth * i / lines.size();
            linePath.moveTo(v, 0);
            linePath.lineTo(v, mainHeight+volumeHeight);
            canvas.drawPath(linePath, gridPaint);
            // The label is shifted left by five font descents so it sits roughly centred on the
            // tick.
            canvas.drawText(x, v - ((textPaint.getFontMetrics().descent) * 5),mainHeight+volumeHeight +Utils.calcTextHeight(textPaint, x), textPaint);
        }
    }

    /**
     * Draws a 14-row info panel at the left edge for the crosshair point. Each row is one
     * labelPaint descent minus one textPaint ascent tall. The rows are: value at the crosshair y,
     * time, average price, change, change percent, price, volume, volume delta and holding.
     */
    private void drawInfoPanelLeft(Canvas canvas, Paint.FontMetrics fontMetrics, IMinuteLine currentLine, int i) {
        float space = (labelPaint.getFontMetrics().descent - fontMetrics.ascent);


        if (Config.isDefaultLight){
            panelPaint.setColor(Color.parseColor("#cccccc"));
        }else {
            panelPaint.setColor(getResources().getColor(R.color.chart_white));
        }
        // The outer rectangle is the border colour. The inner one, inset by panelPadding, is the
        // fill.
        canvas.drawRect(0, 0, panelWidth, space*14 + 10, panelPaint);

        if (Config.isDefaultLight){
            panelPaint.setColor(Color.parseColor("#ffffff"));
        }else {
            panelPaint.setColor(getResources().getColor(R.color.chart_background));
        }
        canvas.drawRect(panelPadding, panelPadding, panelWidth - panelPadding, space*14 + (10 - panelPadding), panelPaint);
        float translation=5;
        // This translation is not undone. The panel is the last thing drawn in the frame, so
        // nothing later depends on it.
        canvas.translate(translation, translation);
        float boxHeight = space;
        float boxLineHeight = space;
        // Change and percent are measured against prevClose. For example, a close of 3500 and a
        // price of 3535 give 35 and 1.00%.
        double zhangdie=(currentLine.getPrice()-prevClose);
        PreciseCompute.div(zhangdie,prevClose,2);
        double zhangdiefu_100=(zhangdie)/prevClose*100;
        if (Config.isDefaultLight){
            labelPaint.setColor(getResources().getColor(R.color.minute_chart_line_color_light));
        }else {
            labelPaint.setColor(getResources().getColor(R.color.chart_mayes));
        }
        canvas.drawText(formatPrice(crosshairY), 0, boxLineHeight, labelPaint);
        // The time comes from the selected index, while the other rows come from currentLine,
        // which may be an earlier point found by drawCrosshairInfo.
        canvas.drawText( DateUtil.shortTimeFormat.format(lines.get(i).getDate()), 0, boxHeight+boxLineHeight, labelPaint);
        if (Config.isDefaultLight){
            labelPaint.setColor(context.getResources().getColor(R.color.color_text_black));
        }else {
            labelPaint.setColor(getResources().getColor(R.color.color_text_white));
        }
        canvas.drawText("均价", 0, boxHeight*2+boxLineHeight, labelPaint);
        canvas.drawText(priceFormat.format(currentLine.getAvgPrice()), 0, boxHeight*3+boxLineHeight, labelPaint);
        canvas.drawText("涨跌", 0, boxHeight*4+boxLineHeight, labelPaint);
        canvas.drawText( priceFormat.format(zhangdie), 0, boxHeight*5+boxLineHeight, labelPaint);
        canvas.drawText(percentFormat.format(zhangdiefu_100) + "%", 0, boxHeight*6+boxLineHeight, labelPaint);
        canvas.drawText("成交价", 0, boxHeight*7+boxLineHeight, labelPaint);
        canvas.drawText(formatFloat(currentLine.getPrice()), 0, boxHeight*8+boxLineHeight, labelPaint);
        canvas.drawText("成交量", 0, boxHeight*9+boxLineHeight, labelPaint);
        canvas.drawText(trimTrailingZeros(volumeFormatter.format(currentLine.getVolume())), 0, boxHeight*10+boxLineHeight, labelPaint);

        // Volume delta against the point before the selected index, truncated to int. A rise is
        // drawn red and no rise green. For example, 1500 after 1200 shows 300 in red. The first
        // point shows its own volume in red.
        float cjlvalue=currentLine.getVolume();
        int value=0;
        if (i>0){
            value=(int)(cjlvalue-lines.get(i-1).getVolume());
            if (value<=0){
                labelPaint.setColor(getResources().getColor(R.color.chart_green));
            }else {
                labelPaint.setColor(getResources().getColor(R.color.chart_red));
            }
        }else{
            value=(int)cjlvalue;
            labelPaint.setColor(getResources().getColor(R.color.chart_red));
        }
        canvas.drawText(trimTrailingZeros(volumeFormatter.format(value)), 0, boxHeight*11+boxLineHeight, labelPaint);
        if (Config.isDefaultLight){
            labelPaint.setColor(context.getResources().getColor(R.color.color_text_black));
        }else {
            labelPaint.setColor(getResources().getColor(R.color.color_text_white));
        }
        canvas.drawText("持仓量", 0, boxHeight*12+boxLineHeight, labelPaint);
        // BigDecimal.toPlainString keeps large quantities out of exponent notation before the
        // zeros are trimmed.
        canvas.drawText(trimTrailingZeros(BigDecimal.valueOf(holdQuantity).toPlainString()), 0, boxHeight*13+boxLineHeight, labelPaint);

    }

    /**
     * Same 14 rows as the left panel, drawn at the right edge from x = width − panelWidth. The
     * border stops panelMargin short of the right edge.
     */
    private void drawInfoPanelRight(Canvas canvas, Paint.FontMetrics fontMetrics, IMinuteLine currentLine, int i) {
        float space = (labelPaint.getFontMetrics().descent - fontMetrics.ascent);

        if (Config.isDefaultLight){
            panelPaint.setColor(Color.parseColor("#cccccc"));
        }else {
            panelPaint.setColor(getResources().getColor(R.color.chart_white));
        }
        canvas.drawRect(canvas.getWidth() - panelWidth, 0, canvas.getWidth() - panelMargin, space*14 + 10, panelPaint);

        if (Config.isDefaultLight){
            panelPaint.setColor(Color.parseColor("#ffffff"));
        }else {
            panelPaint.setColor(getResources().getColor(R.color.chart_background));
        }
        canvas.drawRect(canvas.getWidth() - (panelWidth - panelPadding), panelPadding, canvas.getWidth() - (panelMargin + panelPadding), space*14 + (10 - panelPadding), panelPaint);
        float translation=5;
        canvas.translate(translation, translation);
        float boxHeight = space;
        float boxLineHeight = space;
        float left = canvas.getWidth() - panelWidth;
        // The change is divided by prevClose, so a 0 previous close would fail here; setData
        // replaces 0 with 10000.
        double zhangdie=(currentLine.getPrice()-prevClose);
        double zhangdiefu_100=(zhangdie)/prevClose*100;
        PreciseCompute.div(zhangdie,prevClose,2);
        if (Config.isDefaultLight){
            labelPaint.setColor(getResources().getColor(R.color.minute_chart_line_color_light));
        }else {
            labelPaint.setColor(getResources().getColor(R.color.chart_mayes));
        }
        canvas.drawText(formatPrice(crosshairY), left, boxLineHeight, labelPaint);
        canvas.drawText( DateUtil.shortTimeFormat.format(lines.get(i).getDate()), left, boxHeight+boxLineHeight, labelPaint);
        if (Config.isDefaultLight){
            labelPaint.setColor(context.getResources().getColor(R.color.color_text_black));
        }else {
            labelPaint.setColor(getResources().getColor(R.color.color_text_white));
        }
        canvas.drawText("均价", left, boxHeight*2+boxLineHeight, labelPaint);
        canvas.drawText(priceFormat.format(currentLine.getAvgPrice()), left, boxHeight*3+boxLineHeight, labelPaint);
        canvas.drawText("涨跌", left, boxHeight*4+boxLineHeight, labelPaint);
        canvas.drawText( priceFormat.format(zhangdie), left, boxHeight*5+boxLineHeight, labelPaint);
        canvas.drawText(percentFormat.format(zhangdiefu_100) + "%", left, boxHeight*6+boxLineHeight, labelPaint);
        canvas.drawText("成交价", left, boxHeight*7+boxLineHeight, labelPaint);
        canvas.drawText(formatFloat(currentLine.getPrice()), left, boxHeight*8+boxLineHeight, labelPaint);
        canvas.drawText("成交量", left, boxHeight*9+boxLineHeight, labelPaint);
        canvas.drawText(trimTrailingZeros(volumeFormatter.format(currentLine.getVolume())), left, boxHeight*10+boxLineHeight, labelPaint);

        float cjlvalue=currentLine.getVolume();
        int value=0;
        if (i>0){
            value=(int)(cjlvalue-lines.get(i-1).getVolume());
            if (value<=0){
                labelPaint.setColor(getResources().getColor(R.color.chart_green));
            }else {
                labelPaint.setColor(getResources().getColor(R.color.chart_red));
            }
        }else{
            value=(int)cjlvalue;
            labelPaint.setColor(getResources().getColor(R.color.chart_red));
        }
        canvas.drawText(trimTrailingZeros(volumeFormatter.format(value)), left, boxHeight*11+boxLineHeight, labelPaint);
        if (Config.isDefaultLight){
            labelPaint.setColor(context.getResources().getColor(R.color.color_text_black));
        }else {
            labelPaint.setColor(getResources().getColor(R.color.color_text_white));
        }
        canvas.drawText("持仓量", left, boxHeight*12+boxLineHeight, labelPaint);
        canvas.drawText(trimTrailingZeros(BigDecimal.valueOf(holdQuantity).toPlainString()), left, boxHeight*13+boxLineHeight, labelPaint);
    }

    /**
     * MACD from the entity built up to markIndex, scaled so the largest absolute DEA, DIF or
     * histogram value fills half the indicator area. Zero sits at the middle line, so positive
     * values go up and negative values go down.
     */
    private synchronized void drawMacd(Canvas canvas) {

        macdEntity=new MACDEntity(lines, markIndex);
        List<Float> DEA = macdEntity.getDEA();
        List<Float> DIF = macdEntity.getDIF();
        List<Float> MACD = macdEntity.getMACD();
        // An empty series stops here, before max stays 0 and the scale divides by it.
        if (DEA.size() == 0) {
            return;
        }
        float max = 0.0f;
        for (int i = 0; i < DEA.size(); i++) {
            if (Math.abs(DEA.get(i)) > max) max = Math.abs(DEA.get(i));
            if (Math.abs(DIF.get(i)) > max) max = Math.abs(DIF.get(i));
            if (Math.abs(MACD.get(i)) > max) max = Math.abs(MACD.get(i));
        }
        // For example, with max 0.5 and volumeHeight 200 the scale is 200, so 0.25 is drawn 50 px
        // below mainHeight, halfway up the upper half.
        macdScale = (volumeHeight/2) / (max);

        float lastX = indexToX(0);
        float lastDEA_Y = macdToY(max,DEA.get(0));
        float lastDIF_Y = macdToY(max,DIF.get(0));
        for (int i = 0; i < DEA.size(); i++) {
            float x = indexToX(i);
            float y1 = macdToY(max,DEA.get(i));
            canvas.drawLine(lastX, lastDEA_Y, x, y1, averageLinePaint);
            float y2 = macdToY(max,DIF.get(i));
            canvas.drawLine(lastX, lastDIF_Y, x, y2, linePaint);
            float y3 = macdToY(max,MACD.get(i));

            // Bars that end below the middle line (negative values) use linePaint, and bars above
            // it use fallPaint. Each bar starts at the middle line.
            if (y3> mainHeight+volumeHeight/2){
                canvas.drawLine(x, mainHeight+volumeHeight/2, x, y3, linePaint);

            }else {
                canvas.drawLine(x, mainHeight+volumeHeight/2, x, y3, fallPaint);
            }
            lastDEA_Y = y1;
            lastDIF_Y = y2;
            lastX = x;
        }
    }
    /**
     * Draws a white dashed line across the price area at y, then a translucent box with the label
     * at the left edge. When isOne is true the box and text go above the line; otherwise they go
     * below it.
     */
    private void drawOrderLabel(Canvas canvas,float x,float y,String text,boolean isOne){
        guidePaint.setColor(Color.WHITE);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(2);
        guidePaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
        Path linePath = new Path();
        linePath.reset();
        linePath.moveTo(0, y);
        linePath.lineTo(x, y);
        canvas.drawPath(linePath, guidePaint);
        canvas.save();
        labelBgPaint.setColor(Color.parseColor("#33ffffff"));
        labelBgPaint.setTextAlign(Paint.Align.LEFT);
        labelBgPaint.setTextSize(Utils.convertDpToPixel(14f));
        int textHeight = Utils.calcTextHeight(labelBgPaint, text);
        int textWidth = Utils.calcTextWidth(labelBgPaint, text);
        float left=4;
        float right=textWidth+1;
        float top=y;
        float bottom=0;
        // label sits above the line, or below it when it would overlap the previous one
        if (isOne){
            // top is y, so the rectangle's vertical edges come out reversed here. It still spans
            // the label height above the line.
            bottom=y-textHeight-2;
        }else {
            bottom=y+textHeight+2;
        }
        canvas.drawRect(left, top, right, bottom, labelBgPaint);
        labelBgPaint.setColor(Color.WHITE);
        labelBgPaint.setTextAlign(Paint.Align.LEFT);
        // The baseline sits 2 px above the line, or one label height plus 1 px below it, matching
        // the box just drawn.
        canvas.drawText(text,5,isOne ? y-2 : y+textHeight+1,labelBgPaint);



    }
    /**
     * Like drawOrderLabel but gray with a dash-dot pattern. y is first clamped between topPadding
     * and mainHeight, so a position price outside the visible range still shows at the nearest
     * edge.
     */
    private void drawPositionLine(Canvas canvas,float x,float y,String text,boolean isOne){
        if (y<topPadding){
            y=topPadding;
        }else{
            if (y>mainHeight){
                y=mainHeight;
            }
        }
        guidePaint.setColor(Color.GRAY);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(2);
        guidePaint.setPathEffect(new DashPathEffect(new float[]{10, 5, 2, 5}, 0));
        Path linePath = new Path();
        linePath.reset();
        linePath.moveTo(0, y);
        linePath.lineTo(x, y);
        canvas.drawPath(linePath, guidePaint);
        canvas.save();
        labelBgPaint.setColor(Color.parseColor("#33ffffff"));
        labelBgPaint.setTextAlign(Paint.Align.LEFT);
        labelBgPaint.setTextSize(Utils.convertDpToPixel(14f));
        int textHeight = Utils.calcTextHeight(labelBgPaint, text);
        int textWidth = Utils.calcTextWidth(labelBgPaint, text);
        float left=4;
        float right=textWidth+1;
        float top=y;
        float bottom=0;
        if (isOne){
            bottom=y-textHeight-2;
        }else {
            bottom=y+textHeight+2;
        }
        canvas.drawRect(left, top, right, bottom, labelBgPaint);
        labelBgPaint.setColor(Color.WHITE);
        labelBgPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(text,5,isOne ? y-2 : y+textHeight+1,labelBgPaint);



    }
    /**
     * Draws a filled triangle 15 dp wide and 10 px tall at the right edge, pointing left at the
     * price of the latest point. It is skipped when markIndex is outside the series.
     */
    private synchronized void drawMarker(Canvas canvas) {
        if (markIndex<0 || markIndex>=lines.size()){
            return;
        }
        float markY=priceToY(lines.get(markIndex).getPrice());
        Path path=new Path();
        float markW=Utils.convertDpToPixel(15);
        path.moveTo(mainWidth-markW, markY);
        path.lineTo(mainWidth, markY-5);
        path.lineTo(mainWidth, markY+5);
        path.close();
        markerPaint.setColor(getResources().getColor(R.color.chart_mayes));
        markerPaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, markerPaint);
    }
    /**
     * Draws the price and average lines, plus volume bars when indicatorType is 0, stepping by
     * indexStep, and then draws the selected indicator over them.
     */
    private synchronized void drawPriceLine(Canvas canvas) {
        if(lines.size() <= 0){
            return;
        }

        // When no point carries volume, updateScale turns maxVolume 0 into 1 and then 1.1, so such
        // a series stops here. Before updateScale has run after setData, maxVolume is 0 and
        // drawing also stops.
        if (maxVolume <= 1.1f) return;
        IMinuteLine previousLine = lines.get(0);
        float lastX = indexToX(0);
        int total=lines.size();
        for (int i = 0; i < lines.size(); i+=indexStep) {
            IMinuteLine line = lines.get(i);
            if (line == null) break;
            float x = indexToX(i);
            // each day starts a new line
            if (dayCount!=0){
                for (int j=1;j<=dayCount;j++){
                    if (i == total*j/(dayCount+1)){
                        previousLine=line;
                        lastX=x;
                    }
                }
            }

            // A point without a price or average is drawn as a flat continuation of the previous
            // values only before markIndex. At or after markIndex nothing is drawn, so the empty
            // rest of the day stays blank.
            if (line.getPrice() == 0 || line.getAvgPrice()==0){
                if (i<markIndex && i>0){
                    if (previousLine.getAvgPrice() > minPrice){
                        canvas.drawLine(lastX, priceToY(previousLine.getAvgPrice()), x, priceToY(previousLine.getAvgPrice()), averageLinePaint);
                        canvas.drawLine(lastX, priceToY(previousLine.getPrice()), x, priceToY(previousLine.getPrice()), linePaint);
                        switch (indicatorType){
                            case 0:
                                Paint paint;
                                if (i == 0 && previousLine.getPrice() <= basePrice||previousLine.getPrice()<=previousLine.getPrice()) {
                                    paint = risePaint;
                                } else paint = fallPaint;
                                float priceY;
                                priceY = volumeToY(previousLine.getVolume());
                                // The bar top is clamped at mainHeight so a bar never rises into
                                // the price area.
                                if (priceY < mainHeight) priceY = mainHeight;

                                canvas.drawLine(x, volumeToY(0), x, priceY, paint);
                                break;
                            default:
                                break;
                        }

                    }
                }
                lastX = x;
                continue;
            }
            // Until the first point with both values appears there is nothing to join from, so
            // that point simply becomes the start.
            if (previousLine.getPrice() == 0 || previousLine.getAvgPrice()==0) {
                previousLine = line;
                lastX = x;
                continue;
            }
            // The average line is skipped when either end is at or below minPrice.
            if (previousLine.getAvgPrice() > minPrice && line.getAvgPrice() > minPrice) {
                canvas.drawLine(lastX, priceToY(previousLine.getAvgPrice()), x, priceToY(line.getAvgPrice()), averageLinePaint);
            }
            canvas.drawLine(lastX, priceToY(previousLine.getPrice()), x, priceToY(line.getPrice()), linePaint);
            switch (indicatorType){
                case 0:
                    Paint paint;
                    // risePaint is chosen when the price did not rise from the previous point, or
                    // for a first point at or below basePrice. fallPaint is used otherwise.
                    if (i == 0 && line.getPrice() <= basePrice||line.getPrice()<=previousLine.getPrice()) {
                        paint = risePaint;
                    } else paint = fallPaint;
                    // Zero volume draws no bar.
                    if (line.getVolume() > 0) {
                        float priceY;
                        priceY = volumeToY(line.getVolume());
                        if (priceY < mainHeight) priceY = mainHeight;
                        canvas.drawLine(x, volumeToY(0), x, priceY, paint);
                    }
                    break;
                default:
                    break;
            }
            previousLine = line;
            lastX = x;
        }

        // The indicators are drawn after the loop, so they sit on top of anything already in that
        // area.
        switch (indicatorType){
            case 1:
                drawMacd(canvas);
                break;
            case 2:
                drawRsi(canvas);
                break;
            case 3:
                drawKdj(canvas);
                break;
            default:
                break;
        }

    }


    /**
     * maxVolume maps to mainHeight and 0 maps to the bottom of the indicator area. For example,
     * with maxVolume 1100 and volumeHeight 220, the scale is 0.2 and a volume of 550 lands 110 px
     * below mainHeight.
     */
    private float volumeToY(float volume) {
        return (maxVolume - volume) * volumeScale +mainHeight;
    }

    /**
     * max maps to mainHeight. MACD uses macdScale so that 0 lands at the middle; RSI and KD use
     * rsiScale so that 0 lands at the bottom.
     */
    private float macdToY(float max,float macd) {
        return  (max - macd)* macdScale+mainHeight;
    }

    private float rsiToY(float max,float rsi) {
        return  (max - rsi)* rsiScale+mainHeight;
    }
    /**
     * Point i sits at (i + 1) / size of the width, so the last point touches the right edge. For
     * example, 240 points on 960 px put index 0 at 4 and index 239 at 960.
     */
    private float indexToX(int index) {
        return (float) mainWidth *(index+1)/lines.size();
    }

    /**
     * Picks the point to describe and draws the info panel on the side away from the crosshair.
     * Within 230 px of the left edge the panel goes right, and within 230 px of the right edge it
     * goes left. In between, the last side is kept.
     */
    private synchronized void drawCrosshairInfo(Canvas canvas, int lastSelectedIndex) {

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();

        if (lines == null) return;

        if (lastSelectedIndex < 0 || lastSelectedIndex >= lines.size()) return;

        IMinuteLine currentPoint = lines.get(lastSelectedIndex);


        // walk back to the nearest point that has a price
        int i =lastSelectedIndex;
        if( lastSelectedIndex>=0) {
            currentPoint = lines.get(lastSelectedIndex);
            // If every earlier point is also unpriced, the walk stops at index 0 and describes
            // that point.
            while (currentPoint.getPrice() == 0) {
                if (--i >=0) {
                    currentPoint = lines.get(i);
                } else {
                    break;
                }
            }
        }


        if (crosshairX < 230) {
            drawInfoPanelRight(canvas, fontMetrics, currentPoint, lastSelectedIndex);
            labelSide = 1;
        } else if (crosshairX > canvas.getWidth() - 230) {
            drawInfoPanelLeft(canvas, fontMetrics, currentPoint, lastSelectedIndex);
            labelSide = 2;
        }else {
            if (labelSide==1){
                drawInfoPanelRight(canvas, fontMetrics, currentPoint, lastSelectedIndex);
            }else if (labelSide ==2){
                drawInfoPanelLeft(canvas, fontMetrics, currentPoint, lastSelectedIndex);
            }
        }
    }

    /**
     * Draws a white dash-dot line and a tinted box below it. The green tint is used when the text
     * carries the stop-loss word, and the red tint for take-profit. The text baseline is a fixed
     * 30 px below the line, whatever the text size.
     */
    private void drawStopLossLine(Canvas canvas, float x, float y, String text) {
        guidePaint.setColor(Color.WHITE);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(2);
        guidePaint.setPathEffect(new DashPathEffect(new float[]{10, 5, 2, 5}, 0));
        Path linePath = new Path();
        linePath.reset();
        linePath.moveTo(0, y);
        linePath.lineTo(x, y);
        canvas.drawPath(linePath, guidePaint);
        canvas.save();
        if (text.contains("止损")){
            labelBgPaint.setColor(Color.parseColor("#5500ff00"));
        }else {
            labelBgPaint.setColor(Color.parseColor("#55ff0000"));
        }
        labelBgPaint.setTextAlign(Paint.Align.LEFT);
        labelBgPaint.setTextSize(Utils.convertDpToPixel(14f));
        int textHeight = Utils.calcTextHeight(labelBgPaint, text);
        int textWidth = Utils.calcTextWidth(labelBgPaint, text);

        float left=4;
        float right=textWidth+1;
        float top=y ;
        float bottom=y +textHeight+2;

        canvas.drawRect(left, top, right, bottom, labelBgPaint);
        labelBgPaint.setColor(Color.WHITE);
        labelBgPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(text,5,y + 30,labelBgPaint);
    }

    /**
     * Draws the price labels on the left edge, the indicator title and guides, the percent labels
     * on the right edge, and the session start and end times. It also rebuilds priceFormat, which
     * the crosshair panel later in onDraw relies on.
     */
    private synchronized void drawAxisLabels(Canvas canvas) {
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float fontHeight = fontMetrics.descent - fontMetrics.ascent;




        float basePrice = this.basePrice;
        float differAmount = Math.abs(maxPrice - basePrice);
        float differAmount2= Math.abs(minPrice - basePrice);


        // A flat range around basePrice spreads the labels ±5 priceSteps. For example, base 3500
        // with step 1 gives 3495 to 3505.
        if (differAmount==0 && differAmount2==0){
            MathTools.CreateSequence(basePrice-5*priceStep, 7, basePrice+5*priceStep, priceLabels);
        }else if (differAmount==differAmount2){
            MathTools.CreateSequence(basePrice-differAmount, 7, basePrice+differAmount2, priceLabels);
        }else if (differAmount>differAmount2){
            MathTools.CreateSequence(basePrice-differAmount, 7, maxPrice, priceLabels);
        }else if (differAmount<differAmount2){
            MathTools.CreateSequence(minPrice, 7, basePrice+differAmount2, priceLabels);
        }


        try {
            priceLabels = MathTools.testReverseSelf(priceLabels);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Price per grid row, used by the percent labels on the right edge. For example, 96.4 to
        // 103.6 over 6 rows is 1.2 per row.
        float range = maxPrice - minPrice;
        float rangePerY = range / gridCount;
        float columnSpace = mainHeight / gridCount;
        for (int i=0; i<=gridCount; i++) {
            String label;
            // The shared format is rebuilt with the current decimals and half-up rounding.
            // formatPrice and the info panels reuse it after this method.
            priceFormat = NumberFormats.create(false);
            priceFormat.setMinimumFractionDigits(decimalPlaces);
            priceFormat.setMaximumFractionDigits(decimalPlaces);
            priceFormat.setRoundingMode(RoundingMode.HALF_UP);
            if (Config.isDefaultLight){
                textPaint.setColor(context.getResources().getColor(R.color.laght_light));
            }else {
                textPaint.setColor(Color.parseColor("#fd0100"));
            }
            // Rows above the middle, the middle row and rows below it each get their own colour,
            // matching the rise, base and fall colours used for the percent labels.
            if (i>=0 && i<3 ){
                if (Config.isDefaultLight){
                    textPaint.setColor(context.getResources().getColor(R.color.laght_light));
                }else {
                    textPaint.setColor(Color.parseColor("#fd0100"));
                }
                label = priceFormat.format(priceLabels[i]);
                // centerTextY minus 6 puts the text just above the row line at i × columnSpace.
                canvas.drawText(label, 0, centerTextY(i*columnSpace) - 6, textPaint);
            }else if (i==3){
                if (Config.isDefaultLight){
                    textPaint.setColor(context.getResources().getColor(R.color.color_text_black));
                }else {
                    textPaint.setColor(Color.parseColor("#ffffff"));
                }
                label = priceFormat.format(priceLabels[i]);
                canvas.drawText(label, 0, centerTextY(i*columnSpace) - 6, textPaint);
            }else if(i>3){
                if (Config.isDefaultLight){
                    textPaint.setColor(context.getResources().getColor(R.color.sale_color_light));
                }else {
                    textPaint.setColor(Color.parseColor("#4fd119"));
                }
                label = priceFormat.format(priceLabels[i]);
                canvas.drawText(label, 0, centerTextY(i*columnSpace) - 6, textPaint);
            }

        }

        switch (indicatorType){
            case 0:
                float maxVolume = this.maxVolume;
                // Volume labels at 2/3 and 1/3 of maxVolume on rows 1 and 2. For example, a
                // maxVolume of 3000 gives 2000 and 1000. The title is drawn at the top of the
                // area.
                float columnSpace2 = volumeHeight / 3;
                for (int i = 0; i < 3; i++) {
                    if (i!=0){
                        String label2;
                        label2 = formatInt(maxVolume / 3 * (3-i));
                        if (Config.isDefaultLight){
                            textPaint.setColor(context.getResources().getColor(R.color.laght_light));
                        }else {
                            textPaint.setColor(Color.parseColor("#fd0100"));
                        }
                        canvas.drawText(label2, 0, mainHeight + i * columnSpace2 + fontHeight/3, textPaint);
                        String cjl="CJL";
                        float top=Utils.calcTextHeight(textPaint,cjl);
                        textPaint.setColor(getResources().getColor(R.color.chart_mayes));
                        canvas.drawText(cjl, 0, mainHeight+top, textPaint);
                    }

                }
                break;
            case 1:
                String cjl="MACD";
                float top=Utils.calcTextHeight(textPaint,cjl);
                textPaint.setColor(getResources().getColor(R.color.chart_mayes));
                canvas.drawText("MACD(12,26,9)", 0, mainHeight+top, textPaint);
                break;
            case 2:
                int mTop=mainHeight;
                int mVolumeHeight=volumeHeight;
                // The guides at 1/5, 1/2 and 4/5 of the height match 80, 50 and 20 because drawRsi
                // always scales to 0–100.
                rsiGridPaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
                rsiGridPaint.setColor(Color.parseColor("#353535"));
                canvas.drawLine(0, mTop+mVolumeHeight/5, mainWidth, mTop+ mVolumeHeight/5, rsiGridPaint);
                canvas.drawLine(0, mVolumeHeight/2+mTop, mainWidth, mTop+mVolumeHeight/2, rsiGridPaint);
                canvas.drawLine(0, (mVolumeHeight*4)/5+mTop, mainWidth, mTop+(mVolumeHeight*4)/5, rsiGridPaint);
                String rsi="RSI";
                float rsiTop=Utils.calcTextHeight(textPaint,rsi);
                textPaint.setColor(getResources().getColor(R.color.chart_mayes));
                canvas.drawText("RSI(7,14)", 0, mainHeight+rsiTop, textPaint);
                textPaint.setColor(getResources().getColor(R.color.chart_red));
                canvas.drawText("80",0 , mainHeight + volumeHeight/5, textPaint);
                canvas.drawText("50", 0, mainHeight + volumeHeight/2 , textPaint);
                canvas.drawText("20", 0, mainHeight + (volumeHeight*4)/5, textPaint);
                break;
            case 3:
                String kdj="KD";
                float kTop=Utils.calcTextHeight(textPaint,kdj);
                textPaint.setColor(getResources().getColor(R.color.chart_mayes));
                canvas.drawText("KD(9,3,3)", 0, mainHeight+kTop, textPaint);
                break;
            default:
                break;
        }

        // percentage change against the base price on the right edge
        for (int i = 0; i <= gridCount; i++) {
            // Row i holds the price gridCount − i rows up from the bottom. For example, row 0 with
            // minPrice 96.4, a step of 1.2 and base 100 is 103.6, shown as 3.6%.
            float value = minPrice + rangePerY * (gridCount - i);
            String percent = formatFloat((value - basePrice) * 100 / basePrice) + "%";
            if (i >= 0 && i < gridCount / 2) {
                if (Config.isDefaultLight){
                    textPaint.setColor(context.getResources().getColor(R.color.laght_light));
                }else {
                    textPaint.setColor(Color.parseColor("#fd0100"));
                }
                canvas.drawText(percent, mainWidth - textPaint.measureText(percent), centerTextY(i*columnSpace) - 6, textPaint);
            }
            if (i >= 1 && i == gridCount / 2) {
                if (Config.isDefaultLight){
                    textPaint.setColor(context.getResources().getColor(R.color.color_text_black));
                }else {
                    textPaint.setColor(Color.parseColor("#ffffff"));
                }
                canvas.drawText(percent, mainWidth - textPaint.measureText(percent), centerTextY(i*columnSpace) - 6, textPaint);
            }
            if (i >= 1 && i > gridCount / 2) {
                if (Config.isDefaultLight){
                    textPaint.setColor(context.getResources().getColor(R.color.sale_color_light));
                }else {
                    textPaint.setColor(Color.parseColor("#4fd119"));
                }
                canvas.drawText(percent, mainWidth - textPaint.measureText(percent), centerTextY(i*columnSpace) - 6, textPaint);
            }
        }

        // Only a single-day chart gets the start time at the left and the end time at the right,
        // under the indicator area. Multi-day charts are labelled by drawTimeAxis.
        if (dayCount == 0) {
            String startTime = DateUtil.shortTimeFormat.format(startDate);
            float timeY = mainHeight + volumeHeight + Utils.calcTextHeight(textPaint, startTime);
            try {
                if (Config.isDefaultLight){
                    textPaint.setColor(context.getResources().getColor(R.color.laght_light));
                }else {
                    textPaint.setColor(Color.parseColor("#fd0100"));
                }
                canvas.drawText(startTime, 0, timeY, textPaint);
                canvas.drawText(DateUtil.shortTimeFormat.format(endDate),
                        mainWidth - textPaint.measureText(DateUtil.shortTimeFormat.format(endDate)), timeY, textPaint);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Shifts y down by a quarter of the font height and up by the descent. For example, a 20 px
     * font with descent 4 gives y + 1.
     */
    public float centerTextY(float y) {
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float fontHeight = fontMetrics.descent - fontMetrics.ascent;
        return y + (fontHeight / 4) - fontMetrics.descent;
    }
    /**
     * Formats to two decimals with String.format in the default locale, then drops trailing zeros
     * and a trailing point while a point remains. For example, "3.50" gives "3.5", and "10.00"
     * gives "10" without touching the zero before the point.
     */
    public String formatFloat(float f) {
        String format="%.2f";
        String string = String.format(format,f);
        char c = string.charAt(string.length() - 1);
        while (string.contains(".") && (c == '0' || c == '.')){
            string = string.substring(0,string.length()-1);
            c = string.charAt(string.length() - 1);
        }
        return string;
    }

    /**
     * Truncates toward zero, so 1234.9 becomes "1234".
     */
    public String formatInt(float f) {
        int num = (int) f;
        String string = String.valueOf(num);
        char c = string.charAt(string.length() - 1);
        int i=string.length()-1;
        while (string.contains(".") && (c == '0' || c == '.')){
            string = string.substring(0,string.length()-1);
            i=string.length()-1;
            c = string.charAt(i);
        }

        return string;
    }
    /**
     * maxPrice maps to 0 and minPrice to mainHeight. For example, with 96.4–103.6 over 500 px,
     * 101.8 is drawn at y = 1.8 × 69.4 ≈ 125.
     */
    public float priceToY(float price) {
        return (maxPrice - price) * priceScale;
    }
    public void setValueStart(float baseValue) {
        this.basePrice = baseValue;
    }
    /**
     * Replaces the series and display settings. The context must be an Activity, because the
     * rescale is posted with runOnUiThread. timeRangeText must not be null, since it is split
     * before any check. Null dates, or a start not before the end, return early after the fields
     * above are already set, and the second case also shows a toast.
     */
    public void setData(int dayCount, Collection<? extends IMinuteLine> lines, @NonNull Date startDate, @NonNull Date endDate, float prev, String timeRangeText, int decimalPlaces, double priceStep,double holdQuantity,int markIndex) {
        this.dayCount=dayCount;
        this.holdQuantity = holdQuantity;
        this.prevClose = prev;
        this.priceStep=priceStep;
        this.decimalPlaces=decimalPlaces;
        this.timeRangeText=timeRangeText;
        // The pipe is escaped because split takes a regular expression.
        this.timeRanges=timeRangeText.split("\\|");
        this.startDate=startDate;
        this.endDate=endDate;
        this.markIndex=markIndex;
        percentFormat = NumberFormats.create(false);
        percentFormat.setMinimumFractionDigits(2);
        percentFormat.setMaximumFractionDigits(2);
        if (this.startDate!=null && this.endDate!=null){
            if (this.startDate.getTime()>=this.endDate.getTime()){
                Toast.makeText(context, "开始时间不能大于结束时间", Toast.LENGTH_SHORT).show();
                return;
            }
        }else {
            return;
        }

        // pointCount fixes the horizontal density in updateScale. Points later appended with
        // updateLine do not change it.
        this.pointCount = lines.size();
        if (this.prevClose==0){
            this.prevClose=10000;
        }
        setValueStart((float) this.prevClose);
        this.lines.clear();
        this.lines.addAll(lines);
        // updateScale only raises maxVolume, so it is cleared here; otherwise an earlier peak
        // would keep flattening the new bars.
        maxVolume = 0;
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateScale();
            }
        });
    }
    public void setAnalysisEnabled(boolean analysisEnabled){
        this.analysisEnabled=analysisEnabled;
        postInvalidate();
    }
    /**
     * Derives the axis ranges and scales from the series and the view size, then requests a
     * redraw. Zero prices are left out of the minimum and out of maxVolume. A null point returns
     * early and leaves the previous scales in place.
     */
    public synchronized void updateScale() {
        maxPrice = Float.MIN_VALUE;
        minPrice = Float.MAX_VALUE;
        for (int i=0; i<lines.size();i++) {
            IMinuteLine line = lines.get(i);
            if (line == null) return;
            maxPrice = Math.max(maxPrice, line.getPrice());
            if (line.getPrice()!=0){
                minPrice = Math.min(minPrice,line.getPrice());
                float volume = line.getVolume();
                maxVolume = Math.max(maxVolume, volume);
            }

        }
        // keep the base price centred
        float priceDifferMax= maxPrice-basePrice;
        float priceDifferMin= basePrice-minPrice;
        float priceDiffer=priceDifferMin;
        if (priceDifferMax>priceDifferMin){
            priceDiffer=priceDifferMax;
        }else {
            priceDiffer=priceDifferMin;
        }
        priceDiffer=priceDiffer*1.2f;
        maxPrice=basePrice+priceDiffer;
        minPrice=basePrice-priceDiffer;

        // A completely flat range is widened by 5%. maxPrice is raised first and its new value
        // sets the drop, so 100 becomes 105 and 94.75.
        if (maxPrice==minPrice) {
            maxPrice=maxPrice+Math.abs(maxPrice*0.05f);
            minPrice = minPrice-Math.abs(maxPrice*0.05f);
            // A series of zero prices still gets a non-empty range, because maxPrice becomes 1.
            if (maxPrice==0){
                maxPrice=1;
            }
        }
        priceScale = (mainHeight) / (maxPrice  - minPrice);
        if (maxVolume == 0) {
            maxVolume = 1;
        }
        // The 10% headroom keeps the tallest bar below the top of the indicator area. For example,
        // a peak of 1000 gives a top of 1100.
        maxVolume=maxVolume*1.1f;
        volumeScale = volumeHeight / maxVolume;
        // Before the first layout the width is 0, so the horizontal scales wait for onSizeChanged
        // to call this method again.
        if (mainWidth == 0) return;
        this.pixelsPerPoint = mainWidth /  (float) getMaxPointCount();
        // For example, 2400 points across 1080 px gives a stride of 2. Anything under one point
        // per pixel gives 1.
        indexStep = lines.size() / mainWidth;
        if (indexStep == 0) indexStep = 1;
        fallPaint.setStrokeWidth(1);
        risePaint.setStrokeWidth(1);


        // postInvalidate is used because this method also runs from the Handler callback in
        // updateLine.
        postInvalidate();
    }

    /**
     * Copies the given lines into the view's own list and redraws. The Node objects themselves are
     * shared, and their y values are rewritten on every draw.
     */
    public void setAnalysisLines(boolean analysisVisible,List<AnalysisLine> analysisLines){
        this.analysisLines.clear();
        this.analysisLines.addAll(analysisLines);
        this.analysisVisible=analysisVisible;
        postInvalidate();
    }

    public void setPendingOrders(boolean pendingOrderVisible, List<ConditionOrderData> pendingOrders){
        this.pendingOrders.clear();
        this.pendingOrders.addAll(pendingOrders);
        this.pendingOrderVisible=pendingOrderVisible;
        postInvalidate();
    }
    public void setOpenOrders(boolean openOrderVisible,List<ConditionOrderData> openOrders){

        this.openOrders.clear();
        this.openOrders.addAll(openOrders);
        this.openOrderVisible=openOrderVisible;
        postInvalidate();
    }
    /**
     * 0 hides both the position lines and the stop lines, 1 shows only positions, 2 only stop
     * lines, and 3 both. Any other value keeps the previous flags while still replacing the list.
     */
    public void setPositions(int positionVisible, List<PositionData> positions){
        this.positions.clear();
        this.positions.addAll(positions);
        switch (positionVisible){
            case 0:
                positionPriceVisible=false;
                stopLossVisible=false;
                break;
            case 1:
                positionPriceVisible=true;
                stopLossVisible=false;
                break;
            case 2:
                positionPriceVisible=false;
                stopLossVisible=true;
                break;
            case 3:
                positionPriceVisible=true;
                stopLossVisible=true;
                break;
        }
        postInvalidate();
    }
    /**
     * The warning bean is kept by reference, and its prices are parsed again on each draw.
     */
    public void setPriceWarning(boolean priceWarningVisible,PriceWarningBean priceWarning){
        this.priceWarning=priceWarning;
        this.priceWarningVisible=priceWarningVisible;
        postInvalidate();
    }
    public void setPendingOrdersEnabled(boolean enabled) {
        this.pendingOrderEnabled = enabled;
        postInvalidate();
    }
    public void setOpenOrdersEnabled(boolean enabled) {
        this.openOrderEnabled = enabled;
        postInvalidate();
    }

    public void setPositionLabelEnabled(boolean enabled) {
        this.positionLabelEnabled = enabled;
        postInvalidate();
    }

    public void setStopLossEnabled(boolean enabled) {
        this.stopLossEnabled = enabled;
        postInvalidate();
    }

    public void setPriceWarningEnabled(boolean priceWarningEnabled) {
        this.priceWarningEnabled = priceWarningEnabled;
        postInvalidate();
    }

    /**
     * Rounds to the nearest pixel using the font scale.
     */
    public int spToPx(float spValue) {
        final float scale = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }

    /**
     * Two pointers stop the parent from intercepting, so a pinch reaches onTouchEvent instead of
     * scrolling the container.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (ev.getPointerCount() ==2){
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Replaces the point at index, or appends it at the end when index is past the series, and
     * makes it the latest point. With refresh, at most one rescale is pending at a time, run after
     * (dayCount + 1) × 600 ms, for example 1800 ms for three days. A Handler must be set first.
     */
    public void updateLine(int index, IMinuteLine line, boolean refresh) {
        this.markIndex=index;
        if (lines.size()-1>=index){
            lines.set(index, line);
        }else {
            addLine(line);
        }

        if (refresh && !refreshPending){
            refreshPending=true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This is cleared for the same reason as in setData, so the rescale measures
                    // only the current volumes.
                    maxVolume = 0;
                    updateScale();
                    refreshPending=false;
                }
            },(dayCount+1)*600);
        }
    }

    public int getMainHeight() {
        return mainHeight;
    }

    public int getMainWidth() {
        return mainWidth;
    }


    public String getStartTime(){
        if (startDate!=null){
            return DateUtil.longTimeFormat.format(startDate);
        }else {
            return null;
        }

    }
    public int getTopPadding() {
        return topPadding;
    }

    /**
     * Rounds to the nearest pixel. For example, 15 dp at density 3 gives (int) 45.5 = 45.
     */
    public int dpToPx(float dp) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Returning true claims the gesture, so the detector goes on to report taps and flings.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    /**
     * The draw order matters. drawGrid translates the canvas, the overlays go over the price line,
     * drawAxisLabels builds the priceFormat the crosshair panel uses, and the crosshair comes last
     * so it sits on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (this) {
            canvas.drawColor(backgroundColor);
            // Nothing but the background is drawn before the first layout or without data.
            if (mainWidth == 0 || mainHeight == 0 ) return;

            if (lines == null || lines.size() == 0)  return;

            drawGrid(canvas);
            drawPriceLine(canvas);
            drawPositions(canvas);

            drawOpenOrders(canvas);
            drawPendingOrders(canvas);
            drawAnalysisLines(canvas);
            drawPriceWarning(canvas);
            drawAxisLabels(canvas);
            drawMarker(canvas);

            // Cleared on every frame and set again only when the crosshair is drawn, so fling and
            // intercept decisions follow the last frame.
            touchHandled = false;
            if (crosshairVisible){
                touchHandled = true;
                if (Config.isDefaultLight){
                    textPaint.setColor(context.getResources().getColor(R.color.color_text_black));
                }else {
                    textPaint.setColor(Color.parseColor("#ffffff"));
                }
                if (crosshairX<0){
                    crosshairX=0;
                }
                // The vertical line stops at the last point's slot, (size − 1) × pixelsPerPoint.
                if (crosshairX >(lines.size()-1)*pixelsPerPoint){
                    crosshairX =(lines.size()-1)*pixelsPerPoint;
                }
                canvas.drawLine(crosshairX, 0, crosshairX, mainHeight+volumeHeight, linePaint);
                if (crosshairY<0){
                    crosshairY=0;
                }
                if (crosshairY>(mainHeight+volumeHeight)){
                    crosshairY=(mainHeight+volumeHeight);
                }
                canvas.drawLine(0, crosshairY, mainWidth, crosshairY, linePaint);
                // The clamped position is saved so the next drag delta continues from where the
                // line is actually shown.
                downCrosshairX=crosshairX;
                downCrosshairY=crosshairY;
                // The index is recomputed from the clamped x, so the panel always describes a
                // point inside the series.
                updateSelectedIndex(downCrosshairX);
                IMinuteLine line = lines.get(selectedIndex);
                float xPos = indexToX(selectedIndex);
                String date = DateUtil.shortTimeFormat.format(line.getDate());
                float xOffset = 0;
                xOffset = xPos - textPaint.measureText(date) / 2;
                if (xOffset < 0) {
                    xOffset = 0;
                }
                if (xOffset > mainWidth - textPaint.measureText(date)) {
                    xOffset = mainWidth - textPaint.measureText(date);
                }
                crosshairActive = true;
                drawCrosshairInfo(canvas, crosshairVisible?selectedIndex:lines.size()-1);
            }
        }
    }


    /**
     * Only vertical-dominant flings count: downward velocity sends 8 and upward sends 7. Nothing
     * is sent while the crosshair was drawn in the last frame, or right after a pinch.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (!touchHandled) {
            if (flingEnabled) {
                if (Math.abs(e1.getY() - e2.getY()) >Math.abs(e1.getX() - e2.getX()) && velocityY > 0) {
                    handler.sendEmptyMessage(8);
                } else if (Math.abs(e1.getY() - e2.getY()) >Math.abs(e1.getX() - e2.getX()) && velocityY < 0) {
                    handler.sendEmptyMessage(7);
                }
            }
            // The flag is restored after every fling, so only the fling that ends a pinch is
            // suppressed.
            flingEnabled = true;
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    /**
     * Hides the crosshair. A tap inside the indicator area also advances the indicator.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        crosshairVisible = false;
        // The tap y is shifted by topPadding to match the coordinates the areas are drawn in.
        float touchY = e.getY() - topPadding;

        // a tap on the indicator area switches to the next indicator
        if (touchY>mainHeight && touchY<mainHeight+volumeHeight){
            // The indicator wraps after KD, so 3 goes back to volume.
            indicatorType=indicatorType+1;
            if (indicatorType>3){
                indicatorType=0;
            }

        }

        invalidate();
        return true;
    }

    /**
     * Lays out the areas and rescales. For example, a height of 800 with paddings 60 and 45 and a
     * volume area of 360 leaves a mainHeight of 335.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        mainHeight = h-topPadding-bottomPadding - volumeHeight;
        mainWidth = w;
        maxVolume = 0;
        updateScale();
    }
    private GestureDetectorCompat gestureDetector;
    /**
     * Passes every event to the gesture detector first, then moves the crosshair by the finger's
     * travel between events.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        float clientX = ev.getRawX();
        // Positions use raw screen coordinates, with y shifted up by a fixed 120 dp.
        float clientY = ev.getRawY()-dpToPx(120);
        switch (ev.getAction()&MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = ev.getX();
                touchDownY = ev.getY();
                lastX = clientX;
                lastY = clientY;
                // While a crosshair is active, a new touch keeps the old position instead of
                // jumping to the finger.
                if (!crosshairActive){
                    downCrosshairX=clientX;
                    downCrosshairY=clientY;
                    crosshairX = clientX;
                    crosshairY = clientY;
                }

                if (touchHandled) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }

                break;
            case MotionEvent.ACTION_MOVE: {
                moved = true;
                lastRawX = clientX;
                lastTouchY = clientY;
                // Adds the finger's movement since the last event to the crosshair position saved
                // at the last draw.
                crosshairX = clientX - lastX + downCrosshairX;
                crosshairY = clientY - lastY + downCrosshairY;
                lastX = clientX;
                lastY = clientY;
                float crosshair = 0;
                if (crosshairActive) {
                    if (touchHandled) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    crosshair = lastRawX;
                } else {
                    if (ev.getPointerCount() == 1) {
                        if (crosshairVisible) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                            crosshair = crosshairX;
                        } else if (touchHandled) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                            crosshair = lastRawX;
                        } else {
                            // A single-finger drag without a crosshair is left unhandled here, so
                            // the parent can take it.
                            return false;
                        }
                    } else {
                        // Other multi-finger moves are consumed without moving the crosshair.
                        return true;
                    }
                }
                updateSelectedIndex(crosshair);
                invalidate();
            }
            break;
            case MotionEvent.ACTION_UP:
                // After a drag, or while the crosshair is shown, the up event is consumed and the
                // crosshair stays. A plain tap clears it.
                if (moved || crosshairVisible) {
                    moved = false;
                    return true;
                } else {
                    crosshairActive = false;
                    crosshairVisible = false;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                crosshairVisible = false;
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (ev.getPointerCount() == 2) {
                    // The distance between the two fingers when the second one lands is the
                    // reference the pinch end is compared with.
                    int x = Math.abs((int)ev.getX(0) - (int)ev.getX(1));
                    int y = Math.abs((int)ev.getY(0) - (int)ev.getY(1));
                    lastPinchDistance = Math.sqrt((x * x + y * y));
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // pinch: spreading sends 5, squeezing sends 4
                if (ev.getPointerCount() == 2) {
                    flingEnabled = false;
                    int x = Math.abs((int)ev.getX(0) - (int)ev.getX(1));
                    int y = Math.abs((int)ev.getY(0) - (int)ev.getY(1));
                    pinchDistance = Math.sqrt((x * x + y * y));
                    if (pinchDistance > lastPinchDistance) {
                        handler.sendEmptyMessage(5);
                    } else if (pinchDistance < lastPinchDistance) {
                        handler.sendEmptyMessage(4);
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Replaces the analysis lines without requesting a redraw, so the change shows on the next
     * frame.
     */
    public void setAnalysisList(List<AnalysisLine> analysisList) {
        analysisLines.clear();
        analysisLines.addAll(analysisList);
    }

    /**
     * Draws one line per position at its price, plus its stop-loss and take-profit lines when
     * those are shown. A null entry ends the loop for this frame. Here the label goes above the
     * line unless it lies within one label height of the previous one, the opposite of the order
     * labels.
     */
    private synchronized void drawPositions(Canvas canvas){

        if (positions!=null && positions.size()>0){
            float lastY=0;
            String direction="多";
            for (int i = 0; i < positions.size(); i++) {
                PositionData data = positions.get(i);

                if (data==null){
                    return;
                }
                float price = (float) data.getPrice();
                float positionY = priceToY(price);

                // Direction 1 gets the long marker and every other value the short marker.
                if (data.getDirection()==1){
                    direction="多";
                }else {
                    direction="空";
                }

                // The floating profit uses percentFormat, so it always shows two decimals,
                // followed by the currency code.
                String label=direction+data.getVolume()+"手"+"  "+percentFormat.format(data.getFloatProfit())+data.getCurrencyNo();
                if (positionPriceVisible && positionLabelEnabled){
                    if (lastY != 0){
                        if (Math.abs(positionY-lastY)<= Utils.calcTextHeight(labelBgPaint,label)){
                            drawPositionLine(canvas,mainWidth,positionY,label,false);
                        }else {
                            drawPositionLine(canvas,mainWidth,positionY,label,true);
                        }
                    }else {
                        drawPositionLine(canvas,mainWidth,positionY,label,true);
                    }
                    lastY =positionY;
                }
                if (stopLossVisible && stopLossEnabled){
                    List<StopLossProfit> stopLoss = data.getList();
                    if ( stopLoss != null &&stopLoss.size()>0){
                        for (int j = 0; j < stopLoss.size(); j++) {
                            StopLossProfit stopLossprofit = stopLoss.get(j);
                            float stopLossPrice = (float) stopLossprofit.getPrice();
                            float stopLossPriceY = priceToY(stopLossPrice);
                            String stopLossLabel=stopLossprofit.getPrice()+"  ";
                            // getStopLoss() == 1 marks a take-profit level, and anything else a
                            // stop-loss. The word is also what picks the box colour in
                            // drawStopLossLine.
                            if (stopLossprofit.getStopLoss()==1){
                                stopLossLabel=stopLossLabel+"止盈";
                            }else {
                                stopLossLabel=stopLossLabel+"止损";
                            }
                            stopLossLabel=stopLossLabel+stopLossprofit.getVolume()+"手"+" ";
                            drawStopLossLine(canvas,mainWidth,stopLossPriceY,stopLossLabel);
                        }
                    }
                }

            }
        }
    }
    /**
     * Parses the upper and lower warning prices from the bean's strings on every frame, even while
     * hidden. Float.parseFloat throws on text that is not a number. Empty strings skip that side.
     */
    private void drawPriceWarning(Canvas canvas) {
        if (priceWarning != null ){
            if (!TextUtils.isEmpty(priceWarning.getPriceTop())){
                float priceTop = Float.parseFloat(priceWarning.getPriceTop());
                float topY = priceToY(priceTop);
                String label="预警价格："+priceWarning.getPriceTop();

                if (priceWarningVisible && priceWarningEnabled){
                    drawPriceWarningLine(canvas,mainWidth,topY,label);
                }
            }
            if (!TextUtils.isEmpty(priceWarning.getPriceBottom())){
                float priceBottom = Float.parseFloat(priceWarning.getPriceBottom());
                float bottomY = priceToY(priceBottom);
                String label="预警价格："+priceWarning.getPriceBottom();

                if (priceWarningVisible && priceWarningEnabled){
                    drawPriceWarningLine(canvas,mainWidth,bottomY,label);
                }
            }
        }
    }
    /**
     * Unlike the position lines, a warning outside the price area is skipped rather than clamped.
     * The label always sits above the line.
     */
    private void drawPriceWarningLine(Canvas canvas,float x,float y,String text) {
        if (y<0 || y> mainHeight){
            return;
        }
        guidePaint.setColor(Color.WHITE);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(2);
        guidePaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
        Path linePath = new Path();
        linePath.reset();
        linePath.moveTo(0, y);
        linePath.lineTo(x, y);
        canvas.drawPath(linePath, guidePaint);
        canvas.save();
        labelBgPaint.setColor(Color.parseColor("#33ffffff"));
        labelBgPaint.setTextAlign(Paint.Align.LEFT);
        labelBgPaint.setTextSize(Utils.convertDpToPixel(14f));
        int textHeight = Utils.calcTextHeight(labelBgPaint, text);
        int textWidth = Utils.calcTextWidth(labelBgPaint, text);
        float left=4;
        float right=textWidth+1;
        float top=y;
        float bottom=y-textHeight-2;

        canvas.drawRect(left, top, right, bottom, labelBgPaint);
        labelBgPaint.setColor(Color.WHITE);
        labelBgPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(text,5,y - 2,labelBgPaint);
    }


    /**
     * Receives the pinch codes 4 and 5 and the fling codes 7 and 8, and runs the delayed rescale
     * from updateLine. It must be set before touches or refreshing updates arrive.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }





    /**
     * Replaces the formatter used for the volume rows of the info panel.
     */
    public void setVolumeFormatter(MinuteValueFormatter volumeFormatter) {
        this.volumeFormatter = volumeFormatter;
    }
}
