/*
 * Draws an intraday price chart as a custom Android view: a main area with price and average-price
 * lines, overlays for positions, stop levels, conditional orders, price warnings and analysis
 * lines, and a sub chart that shows volume, MACD, RSI or KD. Data arrives through setData or
 * updateLatestLine. updateScale turns it into the shared scale fields (maxPrice, minPrice, yScale,
 * volumeScale, pointWidth, pointStep), which the draw methods read through priceToY, indexToX and
 * volumeToY. onDraw paints the layers in a fixed order after drawGrid shifts the canvas down by
 * topPadding, so later layers sit on top of earlier ones. Touch handling moves a crosshair with an
 * info panel, a tap on the sub chart cycles the indicator, and flings and pinches are sent as
 * message codes to a Handler the host supplies through setHandler.
 */
package com.garrorix.smstar.zxchart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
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
import com.github.mikephil.charting.utils.CommonUtil;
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

public class MinuteChartView extends View implements GestureDetector.OnGestureListener {
    /**
     * Receives the message codes for pinches and vertical flings and runs the delayed rescale in
     * updateLatestLine. It is dereferenced without a check, so setHandler must be called before
     * any of those paths run.
     */
    private Handler handler;
    private Context context;
    private GestureDetectorCompat gestureDetector;
    /**
     * Sizes are in pixels once init has run: subChartHeight, topPadding and bottomPadding start as
     * dp values and init converts them in place. mainHeight and mainWidth stay 0 until
     * onSizeChanged, and onDraw draws nothing beyond the background while either is 0.
     */
    private int mainHeight = 0, mainWidth = 0,
            subChartHeight = 120,//副图高度
            topPadding = 20, bottomPadding = 15,
            gridRows = 6;
    /**
     * maxPrice and minPrice are the padded bounds of the price axis set by updateScale. valueStart
     * is the price the axis is centred on and the base for the right-hand percentage labels.
     * maxVolume is the top of the volume scale, already inflated by 10 percent.
     */
    private float maxPrice, minPrice, maxVolume, valueStart;
    private  boolean positionsVisible;
    private boolean analysisLinesVisible;
    private  boolean buyOrdersVisible;
    private  boolean sellOrdersVisible;
    private  boolean priceWarningVisible;
    private boolean analysisLabelsVisible=true;
    private PriceWarningBean priceWarning;
    /**
     * Point count captured by setData. pointWidth divides mainWidth by it, so it sets the
     * crosshair's x spacing even after updateLatestLine appends more points.
     */
    private long maxPointCount;
    private int backgroundColor;
    private Paint averagePaint = new Paint(Paint.ANTI_ALIAS_FLAG),//均价线
            gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG),
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG),
            priceLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG),
            crosshairPaint = new Paint(Paint.ANTI_ALIAS_FLAG),
            preDayPaint = new Paint(Paint.ANTI_ALIAS_FLAG),
            decreasePaint = new Paint(Paint.ANTI_ALIAS_FLAG),
            increasePaint = new Paint(Paint.ANTI_ALIAS_FLAG),
            infoTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG),
            infoBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG),
            warningPaint = new Paint(Paint.ANTI_ALIAS_FLAG),
            labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG),
            markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG),
            dashedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Info panel geometry. infoBoxWidth is converted from dp in init, while infoPadding and
     * infoRightMargin are used as raw pixels.
     */
    private int infoPadding = 2, infoBoxWidth = 75, infoRightMargin = 4;
    /**
     * Pixels per price unit, volume unit, MACD unit and RSI/KD unit. updateScale sets yScale and
     * volumeScale; macdScale and oscillatorScale are set by the indicator draw methods and keep 1
     * until that indicator has been drawn. pointWidth is the crosshair's pixel width per data
     * point.
     */
    private float yScale =1, volumeScale =1,macdScale=1,oscillatorScale=1, pointWidth,
            textSize = 14.0f, infoTextSize = 14.0f;
    /**
     * crosshairVisible is set by a long press and cleared by a tap, a cancel or a plain release.
     * swipeEnabled is cleared by a pinch so that the fling that follows it is not forwarded, and
     * onFling sets it again.
     */
    private boolean crosshairVisible = false, swipeEnabled = true;
    private List<IMinuteLine> lines = new ArrayList<>();
    /**
     * Stride through lines when drawing the price line; updateScale sets it to points per pixel,
     * at least 1.
     */
    private int pointStep = 0;
    /**
     * Index of the point under the crosshair, clamped into the range of lines by
     * updateSelectedIndex.
     */
    private int selectedIndex;
    /**
     * touchRawX/Y hold the last move position. crosshairX/Y are the crosshair position, which
     * onDraw clamps to the chart before drawing.
     */
    private float touchRawX = 0f, touchRawY = 0f, crosshairY = 0, crosshairX = 0f;
    /**
     * priceFormat is rebuilt with the instrument's precision in drawAxisLabels, so the info panels
     * and formatYValue rely on drawAxisLabels having run earlier in the same onDraw. percentFormat
     * is created in setData with two fraction digits.
     */
    private NumberFormat priceFormat, percentFormat;
    private int precision = 0;
    /**
     * Price step from setData. drawAxisLabels uses five of these steps on either side of
     * valueStart when the data has no spread.
     */
    private double pricejump = 0.0D;
    private MinuteValueFormatter volumeFormatter;
    /**
     * Index of the live point. The triangle marker sits at its price, and the gap filling in
     * drawPriceLine stops there.
     */
    private int currentIndex = 0;
    /**
     * dragging turns true once onDraw has drawn the crosshair and is cleared only by a release
     * with no movement and no crosshair. detailMode mirrors whether the last onDraw showed the
     * crosshair.
     */
    boolean dragging = false;
    boolean detailMode = false;
    int infoPosition = 1; //1=right, 2=left
    /**
     * Number of earlier days shown before the current one. 0 means a single-day chart, the only
     * case in which analysis lines and the start/end time labels are drawn.
     */
    private int previousDays;
    private Date startDate, endDate;
    /**
     * referencePrice is the base for the change and percent rows of the info panel; holdQuantity
     * is shown in its last row.
     */
    private double referencePrice,holdQuantity;
    /**
     * Session ranges split from timeRangeSpec at '|', each parsed later as 'HH:mm-HH:mm'.
     */
    private String[] timeRanges;
    private int minSpan = 50, spanOffset = 10;
    private List<PositionData> positions=new ArrayList<>();
    private boolean positionLabelsVisible=true;
    private boolean stopLossLabelsVisible=true;
    private boolean stopLossVisible;
    /**
     * Set while a delayed rescale is queued, so repeated updateLatestLine calls schedule at most
     * one.
     */
    private boolean pendingRefresh = false;
    private List<ConditionOrderData> buyConditionOrders = new ArrayList<>();
    private boolean buyLabelsVisible=true;
    private List<ConditionOrderData> sellConditionOrders = new ArrayList<>();
    private boolean sellLabelsVisible=true;
    private List<AnalysisLine> analysisLines = new ArrayList<>();
    private boolean warningLabelsVisible=true;
    private  int indicatorType=0;//指标类型 0成交量 1MACD 2RSI 3KD

    private MACDEntity macdEntity;
    String timeRangeSpec;
    private KDJEntity kdjEntity;
    private float downX, downY;
    /**
     * Seven left-axis prices, one per grid line (gridRows + 1), filled by drawAxisLabels each
     * frame.
     */
    double[] yAxisVal = new double[7];
    boolean touchMoved = false;
    /**
     * lastRawX/Y are the previous touch position, used to move the crosshair by deltas. anchorX/Y
     * are where the crosshair was drawn in the previous frame, so a drag continues from there
     * instead of jumping to the finger.
     */
    float lastRawX = 0, lastRawY = 0, anchorX = 0, anchorY = 0;
    /**
     * Distances between the two fingers at the start and end of a pinch, compared in
     * ACTION_POINTER_UP.
     */
    double pinchStartDistance = 0, pinchDistance = 0;

    public MinuteChartView(Context context, AttributeSet set) {
        super(context, set);
        // init converts the sizes and sets up the paints. The view still draws nothing until
        // onSizeChanged gives it a size and setData gives it points.
        init(context);
    }

    //前几日区域的背景
    private synchronized void drawPreDayBackground(Canvas canvas) {
        // Runs before drawGrid translates the canvas, so it adds topPadding itself. The shaded
        // block spans previousDays/(previousDays + 1) of the width across both chart areas; for
        // example, a width of 1000 with 3 earlier days shades 0 to 750.
        if (previousDays == 0) {
            return;
        }

        preDayPaint.setAntiAlias(true);
        preDayPaint.setStyle(Paint.Style.FILL);
        preDayPaint.setDither(true);
        preDayPaint.setColor(ContextCompat.getColor(getContext(),R.color.chart_background_preday));
        canvas.drawRect(new RectF(0, topPadding, (float) mainWidth * previousDays / (previousDays + 1), topPadding + mainHeight + subChartHeight), preDayPaint);
    }

    /**
     * Draws the K line with priceLinePaint and the D line with averagePaint from a KDJEntity built
     * from lines and currentIndex with the parameters 9, 3, 3. The largest K or D value sets
     * oscillatorScale, so that value reaches the top of the sub chart and 0 the bottom;
     * formatYValue reads the same scale back for the crosshair. Each segment joins the previous
     * point to the current one, starting with point 0 joined to itself. An exception is printed
     * and skips the indicator for that frame.
     */
    private synchronized void drawKdj(Canvas canvas) {
        try {

            kdjEntity = new KDJEntity(lines, currentIndex, 9, 3, 3);

            List<Float> kList = kdjEntity.getK();
            List<Float> dList = kdjEntity.getD();
            if (kList == null) {

                return;
            }

            float maxAll = 0;
            for (int i = 0; i < kList.size(); i++) {
                if (kList.get(i) > maxAll) {
                    maxAll = kList.get(i);
                }
                if (dList.get(i) > maxAll) {
                    maxAll = dList.get(i);
                }

            }
            // An int divided by a float gives a float scale. With a peak of 80 and a 320 px sub
            // chart, one unit is 4 px.
            this.oscillatorScale = this.subChartHeight/ (maxAll);
            float xPos = indexToX(0);

            float Kfirst = kdjToY(maxAll, kList.get(0));

            float Pfirst = kdjToY(maxAll, dList.get(0));

            for (int i = 0; i < kList.size(); i++) {
                float x = indexToX(i);


                float Kpos = kdjToY(maxAll, kList.get(i));
                canvas.drawLine(xPos, Kfirst, x, Kpos, priceLinePaint);
                float Ppos = kdjToY(maxAll, dList.get(i));
                canvas.drawLine(xPos, Pfirst, x, Ppos, averagePaint);
                Kfirst = Kpos;
                Pfirst = Ppos;
                xPos = x;

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the 7-period RSI with priceLinePaint and the 14-period RSI with averagePaint, joined
     * segment by segment from point 0 at the same x positions as the price line. A null 7-period
     * list ends the method. An exception is printed and skips the indicator for that frame.
     */
    private synchronized void drawRsi(Canvas canvas) {
        try {
            RSIEntity rsi7 = new RSIEntity(lines, currentIndex, 7);
            RSIEntity rsi14 = new RSIEntity(lines, currentIndex, 14);
            List<Float> rsi7List = rsi7.getRSIs();
            List<Float> rsi14List = rsi14.getRSIs();
            if (rsi7List == null) {
                return;
            }

            float maxAll = 0;
            for (int i = 0; i < rsi7List.size(); i++) {
                if (rsi7List.get(i) > maxAll) {
                    maxAll = rsi7List.get(i);
                }
                if (rsi14List.get(i) > maxAll) {
                    maxAll = rsi14List.get(i);
                }
            }
            // RSI ranges from 0 to 100, so the full scale is fixed to match the 80/50/20 guides.
            maxAll = 100f;
            // With the scale set from 100, kdjToY maps 100 to mainHeight and 0 to the sub chart
            // bottom, and 80 lands one fifth of the way down.
            this.oscillatorScale = this.subChartHeight / (maxAll);
            float xPos = indexToX(0);

            float rsi7First = kdjToY(maxAll, rsi7List.get(0));

            float rsi14First = kdjToY(maxAll, rsi14List.get(0));

            for (int i = 0; i < rsi7List.size(); i++) {
                float x = indexToX(i);

                float rsi7Pos = kdjToY(maxAll, rsi7List.get(i));
                canvas.drawLine(xPos, rsi7First, x, rsi7Pos, priceLinePaint);
                float rsi14Pos = kdjToY(maxAll, rsi14List.get(i));
                canvas.drawLine(xPos, rsi14First, x, rsi14Pos, averagePaint);
                rsi7First = rsi7Pos;
                rsi14First = rsi14Pos;
                xPos = x;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Draws the text on both axes and the sub chart headings: left prices, right percentages from
     * valueStart, sub chart scale labels or guides for the active indicator, and the session start
     * and end times on a single-day chart. It also rebuilds priceFormat, which the info panels and
     * formatYValue use afterwards.
     */
    private synchronized void drawAxisLabels(Canvas canvas) {

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        //用等差数列算出左侧价格坐标
        float d4 = Math.abs(maxPrice - valueStart);//正的差
        float d5 = Math.abs(minPrice - valueStart);//负的差
        if (d4 == 0 && d5 == 0) {
            MathTools.CreateSequence(valueStart - 5 * pricejump
                    , 7, valueStart + 5 * pricejump, yAxisVal);
        } else if (d4 == d5) {
            MathTools.CreateSequence(valueStart - d4
                    , 7, valueStart + d5, yAxisVal);

        } else if (d4 > d5) {

            MathTools.CreateSequence(valueStart - d4
                    , 7, maxPrice, yAxisVal);
        } else if (d4 < d5) {

            MathTools.CreateSequence(minPrice
                    , 7, valueStart + d5, yAxisVal);
        }

        // The array returned by testReverseSelf replaces yAxisVal before the rows below read it
        // from index 0 down. If the call throws, the array keeps the values CreateSequence filled
        // in.
        try {
            yAxisVal = MathTools.testReverseSelf(yAxisVal);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //y轴的间隔
        float y_span = mainHeight / gridRows;
        float price_span = (maxPrice - minPrice) / gridRows;

        // Rows 0 to 2 lie above the middle line, row 3 is the middle at valueStart, and rows 4 to
        // 6 lie below. Each band gets its own text colour for the current theme.
        for (int i = 0; i <= gridRows; ++i) {

            // A new format is built on each pass. The last one stays in priceFormat after the
            // loop, with exactly precision fraction digits rounded half-up.
            priceFormat = NumberFormats.create(false);
            priceFormat.setMinimumFractionDigits(precision);
            priceFormat.setMaximumFractionDigits(precision);
            priceFormat.setRoundingMode(RoundingMode.HALF_UP);


            if (!Config.isDefaultLight) {
                textPaint.setColor(Color.parseColor("#fd0100"));
            } else {
                textPaint.setColor(context.getResources().getColor(R.color.laght_light));
            }

            if (0 <= i && i < 3) {

                if (!Config.isDefaultLight) {
                    textPaint.setColor(Color.parseColor("#fd0100"));
                } else {
                    textPaint.setColor(context.getResources().getColor(R.color.laght_light));
                }
                String s1 = priceFormat.format(yAxisVal[i]);
                // textBaseline places the text just below the grid line's y, and the extra 6 px
                // lifts it above the line.
                canvas.drawText(s1, 0, textBaseline(i * y_span) - 6, textPaint);

            } else if (i == 3) {
                if (!Config.isDefaultLight) {
                    textPaint.setColor(Color.parseColor("#ffffff"));
                } else {
                    textPaint.setColor(context.getResources().getColor(R.color.color_text_black));
                }
                String s1 = priceFormat.format(yAxisVal[i]);
                canvas.drawText(s1, 0, textBaseline(i * y_span) - 6, textPaint);

            } else if (i > 3) {

                if (!Config.isDefaultLight) {
                    textPaint.setColor(Color.parseColor("#4fd119"));
                } else {
                    textPaint.setColor(context.getResources().getColor(R.color.sale_color_light));
                }
                String s1 = priceFormat.format(yAxisVal[i]);
                canvas.drawText(s1, 0, textBaseline(i * y_span) - 6, textPaint);

            }

        }
        int height;
        // The sub chart labels depend on indicatorType: 0 volume scale, 1 MACD heading, 2 RSI
        // guides and levels, 3 KD heading. Any other value draws nothing here.
        switch (this.indicatorType) {
            case 0:
                //Volume
                float volumeSpan = subChartHeight / 3;


                // Row 0 at the sub chart top gets no scale label. Rows 1 and 2 show two thirds and
                // one third of maxVolume at those heights; for example, a maxVolume of 1100 gives
                // 733 and 366.
                for (int i = 0; i < 3; ++i) {


                    if (i != 0) {
                        if (!Config.isDefaultLight) {
                            textPaint.setColor(Color.parseColor("#fd0100"));
                        } else {
                            textPaint.setColor(context.getResources().getColor(R.color.laght_light));
                        }
                        float y = mainHeight + i * volumeSpan + textHeight / 3.0f;
                        canvas.drawText(formatWhole(maxVolume / 3.0F * (3 - i)), 0, y, textPaint);

                        height = Utils.calcTextHeight(textPaint, "CJL");
                        textPaint.setColor(getResources().getColor(R.color.chart_mayes));
                        // The heading is drawn on each labelled pass at the same spot, after its
                        // own colour switch, so it keeps that colour rather than the scale text's.
                        canvas.drawText("CJL", 0, mainHeight + height, textPaint);
                    }
                }

                break;
            case 1:
                height = Utils.calcTextHeight(textPaint, "MACD");
                textPaint.setColor(getResources().getColor(R.color.chart_mayes));
                canvas.drawText("MACD(12,26,9)", 0, mainHeight + height, textPaint);
                break;
            case 2:
                // Dashed guides at one fifth, one half and four fifths of the sub chart height. On
                // drawRsi's fixed 0 to 100 scale these are the 80, 50 and 20 levels labelled
                // below.
                dashedPaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
                dashedPaint.setColor(Color.parseColor("#353535"));

                int y = mainHeight + subChartHeight / 5;
                canvas.drawLine(0, y, mainWidth, y, dashedPaint);
                y = mainHeight + subChartHeight / 2;
                canvas.drawLine(0, y, mainWidth, y, dashedPaint);
                y = mainHeight + subChartHeight * 4 / 5;
                canvas.drawLine(0, y, mainWidth, y, dashedPaint);
                height = Utils.calcTextHeight(textPaint, "RSI");
                textPaint.setColor(getResources().getColor(R.color.chart_mayes));
                canvas.drawText("RSI(7,14)", 0, mainHeight + height, textPaint);
                textPaint.setColor(getResources().getColor(R.color.chart_red));
                canvas.drawText("80", 0, mainHeight + subChartHeight / 5, textPaint);
                canvas.drawText("50", 0, mainHeight + subChartHeight / 2, textPaint);
                canvas.drawText("20", 0, mainHeight + subChartHeight * 4 / 5, textPaint);
                break;
            case 3:
                height = Utils.calcTextHeight(textPaint, "KD");
                textPaint.setColor(getResources().getColor(R.color.chart_mayes));
                canvas.drawText("KD(9,3,3)", 0, mainHeight + height, textPaint);
                break;
        }

        //右侧 涨跌幅
        for (int i = 0; i <= gridRows; ++i) {
            // Price at row i, counted from the top. With min 94, max 106 and valueStart 100, rows
            // 0, 3 and 6 give 106, 100 and 94, labelled 6%, 0% and -6%.
            float pricevalue = minPrice + (gridRows - i) * price_span;
            String s = formatPrice((pricevalue - valueStart) * 100 / valueStart) + "%";
            // Rows above gridRows/2, the middle row and the rows below each get their own colour.
            // The text is right-aligned by measuring it against mainWidth.
            if (0 <= i && i < gridRows / 2) {
                if (!Config.isDefaultLight) {
                    textPaint.setColor(Color.parseColor("#fd0100"));
                } else {
                    textPaint.setColor(context.getResources().getColor(R.color.laght_light));
                }
                canvas.drawText(s, mainWidth - textPaint.measureText(s), textBaseline(i * y_span) - 6, textPaint);
            }
            if (1 <= i && i == gridRows / 2) {
                if (!Config.isDefaultLight) {
                    textPaint.setColor(Color.parseColor("#ffffff"));
                } else {
                    textPaint.setColor(context.getResources().getColor(R.color.color_text_black));
                }
                canvas.drawText(s, mainWidth - textPaint.measureText(s), textBaseline(i * y_span) - 6, textPaint);
            }
            if (1 <= i && i > gridRows / 2) {
                if (!Config.isDefaultLight) {
                    textPaint.setColor(Color.parseColor("#4fd119"));
                } else {
                    textPaint.setColor(context.getResources().getColor(R.color.sale_color_light));
                }
                canvas.drawText(s, mainWidth - textPaint.measureText(s), textBaseline(i * y_span) - 6, textPaint);
            }


        }

        // Start and end time labels under the sub chart appear only on a single-day chart. With
        // earlier days, drawTimeGrid draws a date at each day start instead.
        if (previousDays == 0) {
            String first = DateUtil.shortTimeFormat.format(startDate);
            float y = mainHeight + subChartHeight + Utils.calcTextHeight(textPaint, first);
            try {
                if (!Config.isDefaultLight) {
                    textPaint.setColor(Color.parseColor("#fd0100"));
                } else {
                    textPaint.setColor(context.getResources().getColor(R.color.laght_light));
                }
                canvas.drawText(first, 0, y, textPaint);
                String last = DateUtil.shortTimeFormat.format(endDate);
                canvas.drawText(last, mainWidth - textPaint.measureText(DateUtil.shortTimeFormat.format(endDate)), y, textPaint);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Chooses which point feeds the info panel and which side of the view the panel goes on. An
     * index outside lines draws no panel.
     */
    private synchronized void drawCrosshairInfo(Canvas canvas, int i) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        if (lines == null) {

            return;
        }
        if (i < 0 || i >= lines.size()) {
            return;
        }
        IMinuteLine lastLine = lines.get(i);

        if (i >= 0) {
            //价格为0时向前找有效的点
            int j = i;
            // If every point back to index 0 has price 0, the loop stops with point 0 as the
            // source whatever its price. The time row in the panel still uses point i.
            while (lines.get(j).getPrice() == 0 && --j >= 0) {
                lastLine = lines.get(j);
            }
        }
        // Hysteresis: within 230 px of the left edge the panel goes right, within 230 px of the
        // right edge it goes left, and in between it stays on its previous side so it does not
        // flip while the crosshair crosses the middle.
        float x = crosshairX;
        if (x < 230) {
            drawInfoPanelRight(canvas, fm, lastLine, i);
            infoPosition = 1;
        } else if (x > canvas.getWidth() - 230) {
            drawInfoPanelLeft(canvas, fm, lastLine, i);
            infoPosition = 2;
        } else {
            if (infoPosition == 1) {
                drawInfoPanelRight(canvas, fm, lastLine, i);
            } else if (infoPosition == 2) {
                drawInfoPanelLeft(canvas, fm, lastLine, i);
            }
        }
    }

    //屏幕左侧 信息板
    private void drawInfoPanelLeft(Canvas canvas, Paint.FontMetrics fm, IMinuteLine tempLine, int i) {
        // Row height mixes the info paint's descent with the ascent of the axis paint passed in as
        // fm. The panel is 14 rows plus 10 px tall. An outer box and an inner box inset by
        // infoPadding form its border.
        float infoTextHeight = infoTextPaint.getFontMetrics().descent - fm.ascent;
        if (Config.isDefaultLight) {
            infoBoxPaint.setColor(Color.parseColor("#cccccc"));
        } else {
            infoBoxPaint.setColor(getResources().getColor(R.color.chart_white));
        }
        canvas.drawRect(0, 0, infoBoxWidth, infoTextHeight * 14 + 10, infoBoxPaint);
        if (Config.isDefaultLight) {
            infoBoxPaint.setColor(Color.parseColor("#ffffff"));
        } else {
            infoBoxPaint.setColor(getResources().getColor(R.color.chart_background));
        }
        canvas.drawRect(infoPadding, infoPadding, infoBoxWidth - infoPadding, infoTextHeight * 14 + (10 - infoPadding), infoBoxPaint);


        // Shifts the canvas for the text rows. The shift stays in effect for the rest of onDraw,
        // and the panel is the last layer drawn.
        canvas.translate(5, 5);
        double minuteAdd = tempLine.getPrice() - this.referencePrice;
        PreciseCompute.div(minuteAdd, this.referencePrice, 2);
        // Change percent from referencePrice: a reference of 100 and a price of 103 give 3.00%.
        // The rows that follow are the crosshair value, time, average price, change, percent, last
        // price, volume, volume change and holding quantity.
        double v = minuteAdd / this.referencePrice * 100.0;
        if (!Config.isDefaultLight) {
            infoTextPaint.setColor(getResources().getColor(R.color.chart_mayes));
        } else {
            infoTextPaint.setColor(getResources().getColor(R.color.minute_chart_line_color_light));
        }

        // The first row is the value under the horizontal crosshair line: a price in the main
        // area, or an indicator or volume reading in the sub chart.
        canvas.drawText("" + formatYValue(crosshairY), 0, infoTextHeight, infoTextPaint);

        canvas.drawText(DateUtil.shortTimeFormat.format(lines.get(i).getDate()), 0, infoTextHeight * 2, infoTextPaint);
        if (!Config.isDefaultLight) {
            infoTextPaint.setColor(getResources().getColor(R.color.color_text_white));
        } else {
            infoTextPaint.setColor(context.getResources().getColor(R.color.color_text_black));
        }

        canvas.drawText("均价",
                0, infoTextHeight * 3, infoTextPaint);


        canvas.drawText(priceFormat.format(tempLine.getAvgPrice()), 0, infoTextHeight * 4, infoTextPaint);

        canvas.drawText("涨跌",
                 0,
                infoTextHeight * 5, infoTextPaint);


        canvas.drawText(priceFormat.format( minuteAdd), 0, infoTextHeight * 6,
                infoTextPaint);


        canvas.drawText(percentFormat.format(v)
                        + "%", 0, infoTextHeight * 7,
                infoTextPaint);

        canvas.drawText("成交价",
                 0, infoTextHeight * 8,
                infoTextPaint);
        canvas.drawText(formatPrice(tempLine.getPrice()), 0, infoTextHeight * 9, infoTextPaint);


        canvas.drawText("成交量", 0, infoTextHeight * 10, infoTextPaint);
        canvas.drawText(trimTrailingZeros(volumeFormatter.format(tempLine.getVolume())), 0, infoTextHeight * 11, infoTextPaint);

        // Volume change from the previous point, truncated to int. Its colour is chosen by sign.
        // Point 0 has no predecessor, so it shows its own volume in the same colour as a positive
        // change.
        float diff = tempLine.getVolume();
        if (i > 0) {
            IMinuteLine l1 = lines.get(i - 1);
            diff = (int) (diff - l1.getVolume());
            if (diff <= 0) {
                infoTextPaint.setColor(getResources().getColor(R.color.chart_green));

            } else {
                infoTextPaint.setColor(getResources().getColor(R.color.chart_red));
            }
        } else {
            infoTextPaint.setColor(getResources().getColor(R.color.chart_red));
        }
        diff = (int) diff;
        canvas.drawText(trimTrailingZeros(volumeFormatter.format(diff)), 0, infoTextHeight * 12, infoTextPaint);

        if (!Config.isDefaultLight) {
            infoTextPaint.setColor(getResources().getColor(R.color.color_text_white));
        } else {
            infoTextPaint.setColor(context.getResources().getColor(R.color.color_text_black));
        }

        canvas.drawText("持仓量", 0, infoTextHeight * 13, infoTextPaint);
        // BigDecimal.valueOf uses the double's shortest decimal string, and toPlainString avoids
        // exponent notation before the trailing zeros are trimmed.
        canvas.drawText(trimTrailingZeros(BigDecimal.valueOf(holdQuantity).toPlainString()), 0, infoTextHeight * 14, infoTextPaint);
    }

    //屏幕右侧 信息板
    private void drawInfoPanelRight(Canvas canvas, Paint.FontMetrics fm, IMinuteLine tempLine, int i) {
        // Same rows as drawInfoPanelLeft. The box ends infoRightMargin short of the right edge,
        // and the text starts at the view width minus infoBoxWidth, plus the 5 px shift.
        float infoTextHeight = infoTextPaint.getFontMetrics().descent - fm.ascent;
        if (Config.isDefaultLight) {
            infoBoxPaint.setColor(Color.parseColor("#cccccc"));
        } else {
            infoBoxPaint.setColor(getResources().getColor(R.color.chart_white));
        }
        canvas.drawRect(canvas.getWidth() - infoBoxWidth, 0, canvas.getWidth() - infoRightMargin, infoTextHeight * 14 + 10, infoBoxPaint);
        if (Config.isDefaultLight) {
            infoBoxPaint.setColor(Color.parseColor("#ffffff"));
        } else {
            infoBoxPaint.setColor(getResources().getColor(R.color.chart_background));
        }
        canvas.drawRect(canvas.getWidth() - (infoBoxWidth - infoPadding), infoPadding,
                canvas.getWidth() - (infoRightMargin + infoPadding), infoTextHeight * 14 + (10 - infoPadding), infoBoxPaint);

        canvas.translate(5, 5);
        double minuteAdd = tempLine.getPrice() - this.referencePrice;
        double v = minuteAdd / this.referencePrice * 100.0;
        PreciseCompute.div(minuteAdd, this.referencePrice, 2);
        if (!Config.isDefaultLight) {
            infoTextPaint.setColor(getResources().getColor(R.color.chart_mayes));
        } else {
            infoTextPaint.setColor(getResources().getColor(R.color.minute_chart_line_color_light));
        }

        float textX = canvas.getWidth() - infoBoxWidth;
        canvas.drawText("" + formatYValue(crosshairY), textX, infoTextHeight, infoTextPaint);

        canvas.drawText(DateUtil.shortTimeFormat.format(lines.get(i).getDate()), textX, infoTextHeight * 2, infoTextPaint);
        if (!Config.isDefaultLight) {
            infoTextPaint.setColor(getResources().getColor(R.color.color_text_white));
        } else {
            infoTextPaint.setColor(context.getResources().getColor(R.color.color_text_black));
        }

        canvas.drawText("均价", textX, infoTextHeight * 3, infoTextPaint);
        canvas.drawText(priceFormat.format(tempLine.getAvgPrice()), textX, infoTextHeight * 4, infoTextPaint);
        canvas.drawText("涨跌", textX, infoTextHeight * 5, infoTextPaint);
        canvas.drawText(priceFormat.format(minuteAdd), textX, infoTextHeight * 6, infoTextPaint);
        canvas.drawText(percentFormat.format(v) + "%", textX, infoTextHeight * 7, infoTextPaint);
        canvas.drawText("成交价", textX, infoTextHeight * 8, infoTextPaint);
        canvas.drawText(formatPrice(tempLine.getPrice()), textX, infoTextHeight * 9, infoTextPaint);
        canvas.drawText("成交量", textX, infoTextHeight * 10, infoTextPaint);
        canvas.drawText(trimTrailingZeros(volumeFormatter.format(tempLine.getVolume())), textX, infoTextHeight * 11, infoTextPaint);

        float diff = tempLine.getVolume();
        if (i > 0) {
            IMinuteLine l1 = lines.get(i - 1);
            diff = (int) (diff - l1.getVolume());
            if (diff <= 0) {
                infoTextPaint.setColor(getResources().getColor(R.color.chart_green));
            } else {
                infoTextPaint.setColor(getResources().getColor(R.color.chart_red));
            }
        } else {
            infoTextPaint.setColor(getResources().getColor(R.color.chart_red));
        }
        diff = (int) diff;
        canvas.drawText(trimTrailingZeros(volumeFormatter.format(diff)), textX, infoTextHeight * 12, infoTextPaint);

        if (!Config.isDefaultLight) {
            infoTextPaint.setColor(getResources().getColor(R.color.color_text_white));
        } else {
            infoTextPaint.setColor(context.getResources().getColor(R.color.color_text_black));
        }

        canvas.drawText("持仓量", textX, infoTextHeight * 13, infoTextPaint);
        canvas.drawText(trimTrailingZeros(BigDecimal.valueOf(holdQuantity).toPlainString()), textX, infoTextHeight * 14, infoTextPaint);
    }

    /**
     * Draws DEA with averagePaint, DIF with priceLinePaint and one histogram bar per MACD value,
     * from a MACDEntity built from lines and currentIndex. The largest absolute value among the
     * three series sets macdScale so that value spans half the sub chart, which keeps zero on the
     * middle line.
     */
    private synchronized void drawMacd(Canvas canvas) {

        macdEntity = new MACDEntity(lines, currentIndex);

        List<Float> deaList = macdEntity.getDEA();

        List<Float> difList = macdEntity.getDIF();
        List<Float> macdList = macdEntity.getMACD();
        // An empty DEA list ends the method before any scale is set. The three lists are read at
        // the same indices, so they must be the same length.
        if (deaList.size() == 0) {

            return;
        }
        float maxAll = 0;
        for (int i = 0; i < deaList.size(); i++) {
            if (Math.abs(deaList.get(i)) > maxAll) {
                maxAll = Math.abs(deaList.get(i));
            }
            if (Math.abs(difList.get(i))> maxAll) {
                maxAll = Math.abs(difList.get(i));
            }
            if (Math.abs(macdList.get(i)) > maxAll) {
                maxAll = Math.abs(macdList.get(i));
            }
        }
        // subChartHeight/2 is integer division. With a 360 px sub chart and a peak magnitude of
        // 0.6, one unit is 300 px, so +0.6 maps to mainHeight and -0.6 to the sub chart bottom.
        this.macdScale=this.subChartHeight/2 / (maxAll);
        float xPos = indexToX(0);

        float deaFirst = macdToY(maxAll, deaList.get(0));

        float difFirst = macdToY(maxAll, difList.get(0));

        for (int i = 0; i < deaList.size(); i++) {
            float x = indexToX(i);

            float deaPos = macdToY(maxAll, deaList.get(i));
            canvas.drawLine(xPos, deaFirst, x, deaPos, averagePaint);

            float difPos = macdToY(maxAll, difList.get(i));
            canvas.drawLine(xPos, difFirst, x, difPos, priceLinePaint);

            float macdPos = macdToY(maxAll, macdList.get(i));
            // A position below the middle line means a negative value. Those bars use
            // priceLinePaint and the others decreasePaint, each drawn from the zero line to the
            // value.
            if (macdPos > mainHeight + subChartHeight / 2) {
                canvas.drawLine(x, mainHeight + subChartHeight / 2, x, macdPos, priceLinePaint);
            } else {
                canvas.drawLine(x, mainHeight + subChartHeight / 2, x, macdPos, decreasePaint);

            }
            deaFirst = deaPos;
            difFirst = difPos;
            xPos = x;


        }

    }

    /**
     * 价格线、均价线、成交量及副图指标
     */
    private synchronized void drawPriceLine(Canvas canvas) {

        // Walks lines with stride pointStep and joins each point to the last valid one with the
        // price line, the average line and, when indicatorType is 0, a volume bar. It then draws
        // the chosen sub chart indicator. Nothing is drawn when there are no lines.
        if (lines.size() > 0) {
            // updateScale leaves maxVolume at or below 1.1 when the raw peak volume was at most 1,
            // including the case where no nonzero-price point had volume (0 becomes 1, then the
            // 10% margin). The whole line and indicator drawing is skipped then.
            if (maxVolume <= 1.1f) {
                return;
            }
            float previousX = indexToX(0);
            IMinuteLine previousLine = lines.get(0);
            int size = lines.size();
            for (int j = 0; j < lines.size(); j += pointStep) {
                IMinuteLine l = lines.get(j);
                // A null entry ends the walk, so later points stay undrawn.
                if (l == null) {
                    break;
                }
                float x = indexToX(j);
                // Day boundaries: with 960 points and 3 earlier days, j = 240, 480 and 720 start
                // new days. Resetting previousLine and previousX there stops a segment from
                // joining one day's close to the next day's open.
                if (previousDays != 0) {

                    for (int i = 1; i <= previousDays; ++i) {

                        int value = size * i / (previousDays + 1);
                        if (j == value) {//每日分界处不连线
                            previousLine = l;
                            previousX = x;
                        }
                    }

                }

                // Only points with both a price and an average price are joined, and only to a
                // predecessor that also has both. The average segment is also skipped when either
                // end is at or below minPrice.
                if (l.getPrice() != 0 && l.getAvgPrice() != 0) {
                    if (previousLine.getPrice() != 0 && previousLine.getAvgPrice() != 0) {
                        if (previousLine.getAvgPrice() > minPrice && l.getAvgPrice() > minPrice) {
                            canvas.drawLine(previousX, priceToY(previousLine.getAvgPrice()), x, priceToY(l.getAvgPrice()), averagePaint);

                        }

                        canvas.drawLine(previousX, priceToY(previousLine.getPrice()), x, priceToY(l.getPrice()), priceLinePaint);
                        Paint paint;
                        if (indicatorType == 0) {
                            // This reads as (j == 0 && price <= valueStart) || price <= previous
                            // price. At j = 0 previousLine is point 0 itself, so the first bar
                            // gets increasePaint. After that, a price at or below the previous
                            // point uses increasePaint and a higher one decreasePaint.
                            if (j == 0 && l.getPrice() <= valueStart || l.getPrice() <= previousLine.getPrice()) {
                                paint = increasePaint;
                            } else {
                                paint = decreasePaint;
                            }

                            if (l.getVolume() > 0) {
                                // Bar height comes from this point's volume. A bar that would
                                // reach above mainHeight is cut at mainHeight.
                                float pr = volumeToY(l.getVolume());
                                if (pr < mainHeight) {
                                    pr = mainHeight;
                                }
                                // volumeToY(0) is the sub chart bottom, mainHeight +
                                // subChartHeight, so each bar grows upward from there.
                                canvas.drawLine(x, volumeToY(0), x, pr, paint);
                            }
                        }
                    }
                    // previousLine moves only on a valid point, so a run of zero-price points is
                    // bridged from the last valid one.
                    previousLine = l;
                } else if (j < currentIndex && j > 0 && previousLine.getAvgPrice() > minPrice) {
                    // A zero-price point before currentIndex, other than point 0, carries the last
                    // valid price and average forward as flat segments and repeats that point's
                    // volume bar. This leaves no holes before the live point. Past currentIndex
                    // such points draw nothing.
                    canvas.drawLine(previousX, priceToY(previousLine.getAvgPrice()), x, priceToY(previousLine.getAvgPrice()), averagePaint);

                    canvas.drawLine(previousX, priceToY(previousLine.getPrice()), x, priceToY(previousLine.getPrice()), priceLinePaint);
                    Paint paint;
                    if (indicatorType == 0) {
                        if (j == 0 && previousLine.getPrice() <= valueStart || previousLine.getPrice() <= previousLine.getPrice()) {
                            paint = increasePaint;
                        } else {
                            paint = decreasePaint;
                        }
                        float pr = volumeToY(previousLine.getVolume());
                        if (pr < mainHeight) {
                            pr = mainHeight;
                        }
                        canvas.drawLine(x, volumeToY(0), x, pr, paint);
                    }
                }

                // previousX advances on every visited point, so a carried-forward segment starts
                // at the previous visited x.
                previousX = x;
            }


            // Indicators 1 to 3 are drawn over the sub chart after the price walk; volume (type 0)
            // was already drawn inside the walk.
            switch (this.indicatorType) {
                case 1:
                    drawMacd(canvas); //MACD
                    break;
                case 2:
                    drawRsi(canvas); //RSI
                    break;
                case 3:
                    drawKdj(canvas); //KDJ
                    break;

                default:
                    break;
            }
        }

    }

    //持仓线及止盈止损线
    private synchronized void drawPositions(Canvas canvas) {
        // For each position, draws a labelled dashed line at its price and, when stop levels are
        // shown, a line for each stop entry. lastPrice holds the previous label's y in pixels, not
        // a price, and 0 is read as no previous label.
        if(this.positions!=null && positions.size()>0){
            float lastPrice = 0;
            for (PositionData position : positions) {
                // A null entry ends the whole method, so positions after it are not drawn.
                if(position == null){
                    return;
                }
                float pricetop = priceToY((float) position.getPrice());
                String spartLable = "";
                // Direction 1 gets one prefix and every other value the other. The label continues
                // with the volume and its unit, the floating profit in percentFormat and the
                // currency code.
                if (position.getDirection() == 1) {
                    spartLable = spartLable + "多";
                } else {
                    spartLable = spartLable + "空";
                }

                spartLable = spartLable + position.getVolume() + "手  " +
                        percentFormat.format(position.getFloatProfit())+position.getCurrencyNo();

                if(this.positionsVisible && positionLabelsVisible) {
                    float span = Math.abs(pricetop - lastPrice);
                    if(lastPrice != 0) {
                        // When this label would sit within one text height of the previous one, it
                        // is drawn below its line instead of above, so the two boxes do not
                        // overlap.
                        if (span <= Utils.calcTextHeight(labelPaint, spartLable)) { //上下对调
                            drawPositionLabel(canvas, mainWidth, pricetop, spartLable, false);
                        } else {
                            drawPositionLabel(canvas, mainWidth, pricetop, spartLable, true);

                        }
                    }else{
                        drawPositionLabel(canvas, mainWidth, pricetop, spartLable, true);
                    }
                    lastPrice = pricetop;
                }

                // Stop entries are drawn only when setPositions enabled them and their labels are
                // on. getStopLoss() of 1 picks one suffix and any other value the other;
                // drawStopLossLabel then uses that suffix to choose the box colour.
                if(this.stopLossVisible && stopLossLabelsVisible){
                    List<StopLossProfit> list = position.getList();
                    if(list != null && list.size() > 0){
                        for (int p1 = 0; p1 < list.size(); p1++) {
                            StopLossProfit lossProfit = list.get(p1);
                            pricetop = priceToY((float) lossProfit.getPrice());
                            String stopLossStr = lossProfit.getPrice() + "  ";//价格
                            if (lossProfit.getStopLoss() == 1) {
                                stopLossStr = stopLossStr + "止盈";
                            } else {
                                stopLossStr = stopLossStr + "止损";
                            }
                            stopLossStr = stopLossStr + lossProfit.getVolume() + "手 ";
                            drawStopLossLabel(canvas, mainWidth, pricetop, stopLossStr);
                        }
                    }
                }

            }

            }

    }

    /**
     * Refreshes each analysis line's pixel y values from its stored prices with priceToY, so the
     * lines follow the current price scale, and passes the line to AnalysisLineHelper for drawing.
     * The y values are refreshed even when drawing is off. Drawing needs analysisLinesVisible,
     * analysisLabelsVisible and a single-day chart. Types 0 to 4 read the horizontal, trend,
     * channel, broken and golden line objects; other types are ignored.
     */
    private void drawAnalysisLines(Canvas canvas) {

        for (int i = 0; i < analysisLines.size(); i++) {

            AnalysisLine analysisLine = analysisLines.get(i);
            LineAnalysisEntity lineAnalysisEntity = analysisLine.getLineAnalysisEntity();
            // Vertical bounds for the helper: the main chart area in the translated canvas.
            analysisLine.setTop(0);
            analysisLine.setBottom(getMainHeight());
            switch (lineAnalysisEntity.getAnalysisType()) {
                case 0:
                    HorizontalLine horizontalLine = analysisLine.getHorizontalLine();
                    horizontalLine.y = priceToY(horizontalLine.price);
                    if (analysisLinesVisible && analysisLabelsVisible && previousDays == 0) {
                        AnalysisLineHelper.getsInstance(context).drawHorizontalLine(canvas, analysisLine);
                    }
                    break;
                case 1:
                    TrendLine trendLine = analysisLine.getTrendLine();
                    Node point1 = trendLine.point1;
                    Node point2 = trendLine.point2;
                    // Nodes that are not set are null and are skipped.
                    if (point1 != null) {
                        point1.y = priceToY(point1.price);
                    }
                    if (point2 != null) {
                        point2.y = priceToY(point2.price);
                    }
                    if (analysisLinesVisible && analysisLabelsVisible && previousDays == 0) {
                        AnalysisLineHelper.getsInstance(context).drawTrendLine(canvas, analysisLine);
                    }
                    break;
                case 2:
                    ChannelLine channelLine = analysisLine.getChannelLine();
                    point1 = channelLine.point1;
                    point2 = channelLine.point2;
                    Node point3 = channelLine.point3;
                    if (point1 != null) {
                        point1.y = priceToY(point1.price);
                    }
                    if (point2 != null) {
                        point2.y = priceToY(point2.price);
                    }
                    if (point3 != null) {
                        point3.y = priceToY(point3.price);
                    }
                    if (analysisLinesVisible && analysisLabelsVisible && previousDays == 0) {
                        AnalysisLineHelper.getsInstance(context).drawChannelLine(canvas, analysisLine);
                    }
                    break;
                case 3:
                    List<Node> nodes = analysisLine.getBrokenLine().mNodes;
                    for (int j = 0; j < nodes.size(); j++) {
                        Node point = nodes.get(j);
                        if (point == null) {
                            continue;
                        }
                        point.y = priceToY(point.price);
                    }
                    if (analysisLinesVisible && analysisLabelsVisible && previousDays == 0) {
                        AnalysisLineHelper.getsInstance(context).drawBrokenLine(canvas, analysisLine);
                    }
                    break;
                case 4:
                    GoldenLine goldenLine = analysisLine.getGoldenLine();
                    Node point21 = goldenLine.point1;
                    Node point22 = goldenLine.point2;
                    if (point21 != null) {
                        point21.y = priceToY(point21.price);
                    }
                    if (point22 != null) {
                        point22.y = priceToY(point22.price);
                    }
                    if (analysisLinesVisible && analysisLabelsVisible && previousDays == 0) {
                        AnalysisLineHelper.getsInstance(context).drawGoldenLine(canvas, analysisLine);
                    }
                    break;

            }

        }
    }

    /**
     * Draws a gray dash-dot line across maxWidth at pricetop, then a translucent box with white
     * text at the left. The box sits above the line when top is true and below it otherwise.
     */
    private void drawPositionLabel(Canvas canvas, float maxWidth, float pricetop, String s, boolean top) {
        // Clamped to the main area in the translated canvas, so a position outside the visible
        // price range still shows at the top or bottom edge.
        if(pricetop < this.topPadding){
            pricetop = this.topPadding;
        }else if(pricetop > this.mainHeight){
            pricetop = this.mainHeight;
        }
        // warningPaint and labelPaint are shared by all the label methods, so each property used
        // here is set again rather than carried over from a previous call.
        warningPaint.setColor(Color.GRAY);
        warningPaint.setStyle(Paint.Style.STROKE);
        warningPaint.setStrokeWidth(2);
        warningPaint.setPathEffect(new DashPathEffect(new float[]{10, 5, 2, 5}, 0));
        Path path = new Path();
        path.reset();
        float minWidth = 0;
        path.moveTo(minWidth, pricetop);
        path.lineTo(maxWidth, pricetop);

        canvas.drawPath(path, warningPaint);
        canvas.save();

        labelPaint.setColor(Color.parseColor("#33ffffff"));
        labelPaint.setTextAlign(Paint.Align.LEFT);
        labelPaint.setTextSize(Utils.convertDpToPixel(14));
        int calcTextHeight = Utils.calcTextHeight(labelPaint, s);
        int calcTextWidth = Utils.calcTextWidth(labelPaint, s);
        // With top true, the box spans pricetop - height - 2 to pricetop and the baseline sits 2
        // px above the line. With top false, the box spans pricetop to pricetop + height + 2 and
        // the baseline sits inside it.
        if (top) {
            canvas.drawRect(4, pricetop, calcTextWidth + 1, pricetop - calcTextHeight - 2, labelPaint);

        } else {
            canvas.drawRect(4, pricetop, calcTextWidth + 1, pricetop + calcTextHeight + 2, labelPaint);

        }

        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.LEFT);
        if (top) {
            canvas.drawText(s, 5, pricetop - 2, labelPaint);

        } else {
            canvas.drawText(s, 5, pricetop + calcTextHeight + 1, labelPaint);

        }
    }
    //当前价位置的三角标记
    private synchronized void drawSelectionMarker(Canvas canvas) {
        // Draws a filled triangle at the right edge, pointing left at the live point's price, 15
        // dp wide and 10 px tall. A currentIndex outside lines draws nothing.
        if (this.currentIndex >= 0 && this.currentIndex < lines.size()) {
            float y = priceToY(lines.get(currentIndex).getPrice());
            Path path = new Path();
            float width = Utils.convertDpToPixel(15);
            path.moveTo(mainWidth - width, y);
            path.lineTo(mainWidth, y - 5);
            path.lineTo(mainWidth, y + 5);
            path.close();
            markerPaint.setColor(getResources().getColor(R.color.chart_mayes));
            markerPaint.setStyle(Paint.Style.FILL);
            canvas.drawPath(path, markerPaint);
        }
    }

    /**
     * Draws each buy-side conditional order as a dashed line at its price, labelled with price,
     * side and volume. Directions 1 and 2 build the two label kinds; any other direction gets an
     * empty label. A label within one text height of the previous label flips below its line, as
     * in drawPositions.
     */
    private void drawBuyConditionOrders(Canvas canvas) {
        float lastPrice = 0;
        float contentWidth = mainWidth;
        for (int i = 0; i < buyConditionOrders.size(); i++) {
            ConditionOrderData buyConditionOrder = buyConditionOrders.get(i);
            float pricetop = priceToY((float) buyConditionOrder.getPrice());
            String spartLable = "";
            if (buyConditionOrder.getDirection() == 1) {
                spartLable = spartLable + "" + buyConditionOrder.getPrice() + ",买开" + buyConditionOrder.getVolume()+"手";
            } else if (buyConditionOrder.getDirection() == 2) {
                spartLable = spartLable + "" + buyConditionOrder.getPrice() + ",卖开" + buyConditionOrder.getVolume()+"手";

            }
            if(this.buyOrdersVisible && this.buyLabelsVisible) {
                float span = Math.abs(pricetop - lastPrice);
                if(lastPrice != 0) {
                    if (span <= Utils.calcTextHeight(labelPaint, spartLable)) { //上下对调
                        drawOrderLabel(canvas, contentWidth, pricetop,spartLable, false);
                    } else {
                        drawOrderLabel(canvas, contentWidth, pricetop, spartLable, true);

                    }
                }else{
                    drawOrderLabel(canvas, contentWidth, pricetop, spartLable, true);
                }
                lastPrice = pricetop;
            }
        }
    }

    /**
     * Same layout as drawBuyConditionOrders, but the label starts with a fixed prefix, so an
     * unknown direction shows the prefix alone.
     */
    private void drawSellConditionOrders(Canvas canvas) {
        float lastPrice = 0;
        float contentWidth = mainWidth;
        for (int i = 0; i < sellConditionOrders.size(); i++) {
            ConditionOrderData sellConditionOrder = sellConditionOrders.get(i);
            float pricetop = priceToY((float) sellConditionOrder.getPrice());
            String spartLable = "挂单";
            if (sellConditionOrder.getDirection() == 1) {
                spartLable = spartLable + sellConditionOrder.getPrice() + ",买" + sellConditionOrder.getVolume() + "手";
            } else if (sellConditionOrder.getDirection() == 2) {
                spartLable = spartLable + sellConditionOrder.getPrice() + ",卖" + sellConditionOrder.getVolume() + "手";
            }
            if (this.sellOrdersVisible && this.sellLabelsVisible) {
                float span = Math.abs(pricetop - lastPrice);
                if (lastPrice != 0) {
                    if (span <= Utils.calcTextHeight(labelPaint, spartLable)) { //上下对调
                        drawOrderLabel(canvas, contentWidth, pricetop, spartLable, false);
                    } else {
                        drawOrderLabel(canvas, contentWidth, pricetop, spartLable, true);
                    }
                } else {
                    drawOrderLabel(canvas, contentWidth, pricetop, spartLable, true);
                }
                lastPrice = pricetop;
            }
        }
    }

    /**
     * Shared by both conditional order lists: a white 5/5 dashed line across maxWidth, plus a
     * translucent box and white text at the left. Unlike drawPositionLabel, pricetop is not
     * clamped, so an order outside the price range is drawn outside the main area.
     */
    private void drawOrderLabel(Canvas canvas, float maxWidth, float pricetop, String s, boolean top){
        warningPaint.setColor(Color.WHITE);
        warningPaint.setStyle(Paint.Style.STROKE);
        warningPaint.setStrokeWidth(2);
        warningPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
        Path path = new Path();
        path.reset();
        float minWidth = 0;
        path.moveTo(minWidth,pricetop);
        path.lineTo(maxWidth,pricetop);

        canvas.drawPath(path,warningPaint);
        canvas.save();

        labelPaint.setColor(Color.parseColor("#33ffffff"));
        labelPaint.setTextAlign(Paint.Align.LEFT);
        labelPaint.setTextSize(Utils.convertDpToPixel(14));
        int calcTextHeight = Utils.calcTextHeight(labelPaint, s);
        int calcTextWidth = Utils.calcTextWidth(labelPaint, s);
        if(top) {
            canvas.drawRect(4, pricetop, calcTextWidth + 1, pricetop - calcTextHeight - 2, labelPaint);

        }else{
            canvas.drawRect(4, pricetop, calcTextWidth + 1, pricetop + calcTextHeight + 2, labelPaint);

        }
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.LEFT);
        if(top) {
            canvas.drawText(s, 5, pricetop - 2, labelPaint);

        }else{
            canvas.drawText(s, 5, pricetop+calcTextHeight+1, labelPaint);

        }
    }

    /**
     * The box colour depends on whether the text contains the suffix that drawPositions appends
     * when getStopLoss() is not 1. The box sits below the line, and the text baseline is placed 30
     * px below it regardless of text size.
     */
    private void drawStopLossLabel(Canvas canvas, float maxWidth, float pricetop, String s) {

        warningPaint.setColor(Color.WHITE);
        warningPaint.setStyle(Paint.Style.STROKE);
        warningPaint.setStrokeWidth(2);
        warningPaint.setPathEffect(new DashPathEffect(new float[]{10, 5, 2, 5}, 0));
        Path path = new Path();
        path.reset();
        float minWidth = 0;

        path.moveTo(minWidth, pricetop);
        path.lineTo(maxWidth, pricetop);
        canvas.drawPath(path, warningPaint);
        canvas.save();
        if (s.contains("止损")) {
            labelPaint.setColor(Color.parseColor("#5500ff00"));

        } else {
            labelPaint.setColor(Color.parseColor("#55ff0000"));

        }
        labelPaint.setTextAlign(Paint.Align.LEFT);
        labelPaint.setTextSize(Utils.convertDpToPixel(14));
        int calcTextHeight = Utils.calcTextHeight(labelPaint, s);
        int calcTextWidth = Utils.calcTextWidth(labelPaint, s);
        canvas.drawRect(4, pricetop, calcTextWidth + 1, pricetop + calcTextHeight + 2, labelPaint);

        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(s, 5, pricetop + 30, labelPaint);
    }

    /**
     * Returns a baseline for text at the grid line y = top: down a quarter of the text height,
     * less the descent. With ascent -11 and descent 3, top 100 gives 100.5.
     */
    public float textBaseline(float top) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        return top + textHeight / 4 - fm.descent;
    }

    /**
     * Formats to two decimals in the default locale, then strips trailing zeros and a trailing
     * point: 3.50 becomes 3.5 and 2.00 becomes 2. In a locale whose decimal mark is not '.', the
     * string contains no '.' and is returned as formatted.
     */
    public String formatPrice(float pr) {
        String s = String.format("%.2f", pr);
        while (true) {
            char last_pr = s.charAt(s.length() - 1);
            if (!s.contains(".") || last_pr != '0' && last_pr != '.') {
                return s;
            }
            s = s.substring(0, s.length() - 1);
        }
    }

    /**
     * The int cast truncates toward zero, so 733.3 gives 733. The digits contain no '.', so the
     * loop returns on its first pass. Values outside the int range clamp to Integer.MAX_VALUE or
     * MIN_VALUE.
     */
    public String formatWhole(float pr) {
        String s = String.valueOf((int) pr);
        int len = s.length();
        while (true) {
            char last_pr = s.charAt(--len);
            if (!s.contains(".") || last_pr != '0' && last_pr != '.') {
                return s;
            }
            s = s.substring(0, s.length() - 1);
            len = s.length();
        }
    }

    /**
     * Only strings with a '.' after the first character are changed. The anchored pattern removes
     * all the trailing zeros, then a trailing point is removed. 12.500 becomes 12.5, 10.0 becomes
     * 10, and 100 stays 100.
     */
    public static String trimTrailingZeros(String s) {
        return s.indexOf(".") > 0 ? s.replaceAll("0+?$", "").replaceAll("[.]$", "") : s;
    }

    //十字线纵坐标对应的价格或成交量
    private String formatYValue(float y) {
        // Converts the crosshair's y into the value it points at. In the main area the price is
        // interpolated from minPrice at the bottom to maxPrice at the top: mainHeight 600, range
        // 94 to 106 and y 150 give 103. Outside both areas the raw y is returned as text.
        if (y > 0 && y < mainHeight + subChartHeight) {
            if (y < mainHeight) {
                priceFormat.setMinimumFractionDigits(precision);
                priceFormat.setMaximumFractionDigits(precision);
                return priceFormat.format((mainHeight - y) * (maxPrice - minPrice) / mainHeight + minPrice);
            }
            if (y >= mainHeight && y < mainHeight + subChartHeight) {
                // MACD reads 0 at the middle of the sub chart; RSI and KD read 0 at the bottom.
                if (indicatorType == 1) {
                    return formatPrice((mainHeight + subChartHeight / 2 - y) / macdScale);
                } else if (indicatorType == 2 || indicatorType == 3) {
                    return formatPrice((mainHeight + subChartHeight - y) / oscillatorScale);
                }
                // For volume, the top reads maxVolume and the bottom reads 0.
                return "" + formatWhole((subChartHeight - (y - mainHeight)) * maxVolume / subChartHeight);
            }
        }
        return "" + y;
    }


    /**
     * Inverse of priceToY: y 0 reads maxPrice, and each pixel down subtracts 1/yScale.
     */
    public float yToPrice(float y) {
        return maxPrice - y / this.yScale;
    }

    /**
     * Clamps x / pointWidth into the range of lines, then counts from the last point instead of
     * the first. With 240 points, an x in slot 10 gives 229.
     */
    public int xToIndex(float x) {
        int index = (int) (x / pointWidth);
        if (index < 0) {
            index = 0;
        }
        if (index > lines.size() - 1) {
            index = lines.size() - 1;
        }
        return lines.size() - 1 - index;
    }

    /**
     * maxPrice maps to y 0 and minPrice to mainHeight, in the canvas already shifted by
     * topPadding. Prices outside the range land outside the main area.
     */
    public float priceToY(float price) {
        return (maxPrice - price) * this.yScale;


    }

    /**
     * max maps to mainHeight. With macdScale set to half the sub chart over max, 0 maps to the
     * middle of the sub chart and -max to its bottom.
     */
    private float macdToY(float max, float value) {
        return (max - value) * this.macdScale + mainHeight;
    }

    /**
     * max maps to mainHeight, and 0 maps to the sub chart bottom once oscillatorScale is
     * subChartHeight / max.
     */
    private float kdjToY(float max, float value) {
        return (max - value) * this.oscillatorScale + mainHeight;
    }

    /**
     * Converts the dp and sp defaults to pixels in place and sets the theme colours from
     * Config.isDefaultLight. It is called once from the constructor; a second call would convert
     * the already converted sizes again.
     */
    private void init(Context context) {
        this.context = context;
        gestureDetector = new GestureDetectorCompat(context, this);
        topPadding = dpToPx(topPadding);
        bottomPadding = dpToPx(bottomPadding);
        textSize = spToPx(textSize);
        subChartHeight = dpToPx(subChartHeight);
        if (!Config.isDefaultLight) {
            gridPaint.setColor(this.context.getResources().getColor(R.color.chart_grid_line_dark));
        } else {
            gridPaint.setColor(this.context.getResources().getColor(R.color.chart_grid_line_light));
        }
        // dpToPx rounds to an int, so 0.1 dp becomes a stroke width of 0 px on densities below 5,
        // which Android draws as a hairline.
        gridPaint.setStrokeWidth(dpToPx(0.1f));
        if (!Config.isDefaultLight) {
            textPaint.setColor(Color.parseColor("#fd0100"));
        } else {
            textPaint.setColor(this.context.getResources().getColor(R.color.laght_light));
        }
        textPaint.setTextSize(textSize);
        textPaint.setStrokeWidth(dpToPx(0.5f));

        infoTextPaint.setColor(getResources().getColor(R.color.chart_white));
        infoTextSize = spToPx(infoTextSize);
        infoTextPaint.setTextSize(infoTextSize);
        infoTextPaint.setStrokeWidth(dpToPx(1));
        infoBoxWidth = dpToPx(infoBoxWidth);
        infoBoxPaint.setColor(getResources().getColor(R.color.chart_white));
        infoBoxPaint.setStrokeWidth(dpToPx(1));


        if (!Config.isDefaultLight) {
            priceLinePaint.setColor(this.context.getResources().getColor(R.color.minute_chart_line_color_dark));
        } else {
            priceLinePaint.setColor(this.context.getResources().getColor(R.color.minute_chart_line_color_light));
        }
        priceLinePaint.setStrokeWidth(dpToPx(1));
        if (!Config.isDefaultLight) {
            averagePaint.setColor(this.context.getResources().getColor(R.color.minute_chart_average_line_color_dark));
        } else {
            averagePaint.setColor(this.context.getResources().getColor(R.color.minute_chart_average_line_color_light));
        }
        averagePaint.setStrokeWidth(dpToPx(1));
        averagePaint.setTextSize(textSize);

        if (!Config.isDefaultLight) {
            crosshairPaint.setColor(Color.parseColor("#ffffff"));
        } else {
            crosshairPaint.setColor(Color.parseColor("#000000"));
        }

        crosshairPaint.setStrokeWidth(dpToPx(0.8f));

        crosshairPaint.setTextSize(textSize);
        // These two paints colour the volume bars; decreasePaint also draws the MACD bars at or
        // above zero.
        increasePaint.setColor(ContextCompat.getColor(getContext(), R.color.chart_green));
        decreasePaint.setColor(ContextCompat.getColor(getContext(), R.color.chart_red));
        // The background comes from a theme attribute and fills the whole view at the start of
        // each draw.
        this.backgroundColor = CommonUtil.getValueOfColorAttr(this.context, R.attr.chart_bg_color);
        preDayPaint.setColor(backgroundColor);
        // Default volume formatter, which setVolumeFormatter can replace.
        volumeFormatter = new BigValueFormatter();
        dashedPaint.setColor(Color.parseColor("#353535"));


    }

    /**
     * 双指触摸时，父View不拦截触摸事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the parent's interception is affected; the event still goes through normal dispatch
        // to onTouchEvent.
        if (ev.getPointerCount() == 2) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Replaces the point at index, or appends when index is past the end, and makes index the live
     * point. An append always goes to the end, so index should equal lines.size() for the point to
     * land there. The rescale is debounced: at most one is queued, with a delay of (previousDays +
     * 1) × 600 ms, for example 600 ms for a single day and 3000 ms with four earlier days.
     */
    public void updateLatestLine(int index, IMinuteLine line, boolean needRefresh) {
        currentIndex = index;
        if( lines.size()-1 >= index) {
            lines.set(index, line);
        }
        else {
            addLine(line);
        }
        if (needRefresh && !pendingRefresh) {
            pendingRefresh = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // maxVolume must be cleared before updateScale, which takes the maximum with
                    // the old value and then adds 10%. Without the reset the scale would grow on
                    // every refresh.
                    maxVolume=0;

                    updateScale();
                    pendingRefresh = false;
                }
            }, (previousDays + 1) * 300 * 2);
        }
    }


    private void addLine(IMinuteLine line) {
        lines.add(line);
    }

    private int getItemSize() {
        return lines.size();
    }

    /**
     * Stores the day count, prices and session spec. If both dates are set and start is before
     * end, it then replaces lines with list and rescales on the UI thread. timeRanges must be
     * non-null because it is split right away. A start not before end shows a toast and keeps the
     * old points, although the other fields have already been updated. context must be an Activity
     * for the runOnUiThread cast.
     */
    public void setData(int previousDays, Collection<? extends IMinuteLine> list, @NonNull Date start, @NonNull Date end, float referencePrice, String timeRanges, int precision, double priceJum, double holdQuantity,int indicatorIndex) {
        this.previousDays = previousDays;
        this.holdQuantity = holdQuantity;
        this.referencePrice = referencePrice;
        this.pricejump = priceJum;
        this.precision = precision;
        this.timeRangeSpec = timeRanges;
        this.timeRanges = timeRanges.split("\\|");

        this.startDate = start;
        this.endDate = end;
        // indicatorIndex is stored as currentIndex, the index of the live point.
        currentIndex = indicatorIndex;
        percentFormat = NumberFormats.create(false);
        percentFormat.setMinimumFractionDigits(2);
        percentFormat.setMaximumFractionDigits(2);
        if (startDate != null && endDate != null) {
            if (startDate.getTime() >= endDate.getTime()) {
                Toast.makeText(context, "开始时间不能大于结束时间", Toast.LENGTH_SHORT).show();
                return;
            }
            // pointWidth is derived from this count, so the crosshair spacing follows the size of
            // list.
            this.maxPointCount = list.size();

            // A zero reference price is replaced by a fixed nonzero value, so the percentage
            // labels and info rows divide by a nonzero base.
            if (this.referencePrice == 0) {
                this.referencePrice = 10000;
            }
            this.setValueStart((float) this.referencePrice);

            lines.clear();
            lines.addAll(list);


            // Cleared for the same reason as in updateLatestLine.
            maxVolume = 0;
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateScale();
                }
            });


        }
    }

    public void setAnalysisLabelsVisible(boolean visible) {
        analysisLabelsVisible = visible;
        postInvalidate();
    }

    /**
     * Recomputes the scale fields from lines. A null entry returns early with no repaint, leaving
     * maxPrice and minPrice at partial values. Zero-price points count toward maxPrice but not
     * toward minPrice or maxVolume. The range is then made symmetric around valueStart with a 20%
     * margin: valueStart 100 with prices 95 to 103 gives increase 3, decrease 5 and interval 6, so
     * the axis runs from 94 to 106.
     */
    public synchronized void updateScale() {

        // Float.MIN_VALUE is the smallest positive float, so the running maximum starts just above
        // 0.
        maxPrice = Float.MIN_VALUE;
        minPrice = Float.MAX_VALUE;

        for (int i = 0; i < lines.size(); ++i) {
            IMinuteLine l = lines.get(i);
            if (l == null) {
                return;
            }
            maxPrice = Math.max(maxPrice, l.getPrice());
            if (l.getPrice() != 0) {
                minPrice = Math.min(minPrice, l.getPrice());
                float v = l.getVolume();
                maxVolume = Math.max(maxVolume, v);
            }

        }

        float increase = (maxPrice - valueStart);
        float decrease = (valueStart - minPrice);
        float maxInterval = 0;
        if (increase > decrease) {
            maxInterval = increase;
        } else {
            maxInterval = decrease;
        }
        maxInterval = maxInterval * 1.2f;
        maxPrice = valueStart + maxInterval;
        minPrice = valueStart - maxInterval;
        // A range with no spread from valueStart is widened by 5% of maxPrice each way. The second
        // line uses the already raised maxPrice, so 100 becomes 105 on top and 94.75 at the
        // bottom.
        if (maxPrice == minPrice) {
            maxPrice += Math.abs(maxPrice * 0.05f);
            minPrice -= Math.abs(maxPrice * 0.05f);
            // Reached only when valueStart is 0. The axis top becomes 1, so yScale divides by a
            // nonzero range.
            if (maxPrice == 0) {
                maxPrice = 1f;
            }
        }
        yScale = mainHeight / (maxPrice - minPrice);
        // A zero peak becomes 1 so volumeScale stays finite. The 10% margin keeps the tallest bar
        // just under the sub chart top.
        if (maxVolume == 0) {
            maxVolume = 1;
        }


        maxVolume = maxVolume * 1.1f;//10%


        // With a 360 px sub chart and a raw peak of 1000 (1100 after the margin), one volume unit
        // is about 0.327 px.
        volumeScale = subChartHeight / (maxVolume);


        // Until onSizeChanged supplies a width, the x spacing and stride stay unset and no repaint
        // is requested.
        if (mainWidth == 0) {
            return;
        }
        // For example, 1080 px over 270 points gives 4 px per point.
        pointWidth = mainWidth / (float) (getMaxPointCount());
        //计算点步骤
        pointStep = lines.size() / mainWidth;
        // Integer points per pixel: 2400 points on 1080 px give a stride of 2. Fewer points than
        // pixels give 0, which is raised to 1 so the drawing loop advances.
        if (pointStep == 0) {
            pointStep = 1;
        }
        decreasePaint.setStrokeWidth(1);
        increasePaint.setStrokeWidth(1);
        postInvalidate();
    }

    private long getMaxPointCount() {
        return maxPointCount;
    }

    /**
     * Right edge of the point's slot: with 1000 px and 250 points, index 0 is at 4 and index 249
     * at 1000. It uses lines.size() while pointWidth uses maxPointCount; the two agree until
     * updateLatestLine appends points.
     */
    private float indexToX(int index) {
        return (float) mainWidth * (index + 1) / lines.size();
    }


    /**
     * Volume 0 maps to mainHeight + subChartHeight and maxVolume to mainHeight.
     */
    private float volumeToY(float volume) {
        return mainHeight + this.volumeScale * (maxVolume - volume);
    }

    /**
     * Draws up to two warning lines, for the upper and lower warning prices held as text. Empty
     * text is skipped. Non-empty text goes through Float.parseFloat, which throws on text that is
     * not a number.
     */
    private void drawPriceWarnings(Canvas canvas) {
        if(priceWarning == null){
            return;
        }
        if (!TextUtils.isEmpty(priceWarning.getPriceTop())) {
            float pricetop = priceToY(Float.parseFloat(priceWarning.getPriceTop()));
            String spartLable = "";
            spartLable = spartLable + "预警价格：" + priceWarning.getPriceTop();
            if(this.priceWarningVisible && warningLabelsVisible)
                drawWarningLabel(canvas, mainWidth, pricetop, spartLable);
        }
        if (!TextUtils.isEmpty(priceWarning.getPriceBottom())) {
            float pricebottom = priceToY(Float.parseFloat(priceWarning.getPriceBottom()));
            String spartLable = "";
            spartLable = spartLable + "预警价格：" + priceWarning.getPriceBottom();
            if(this.priceWarningVisible && warningLabelsVisible)
                drawWarningLabel(canvas, mainWidth, pricebottom, spartLable);
        }
    }

    /**
     * Unlike drawPositionLabel, a warning price off the main area is skipped rather than clamped.
     * The box and text are drawn above the line.
     */
    private void drawWarningLabel(Canvas canvas, float maxWidth, float pricetop, String s) {
        if (pricetop < 0 || pricetop > mainHeight)//预警价超出绘制区域
            return;
        warningPaint.setColor(Color.WHITE);
        warningPaint.setStyle(Paint.Style.STROKE);
        warningPaint.setStrokeWidth(2);
        warningPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
        float minWidth = 0;
        Path path = new Path();
        path.reset();
        path.moveTo(minWidth, pricetop);
        path.lineTo(maxWidth, pricetop);

        canvas.drawPath(path, warningPaint);
        canvas.save();
        labelPaint.setColor(Color.parseColor("#33ffffff"));
        labelPaint.setTextAlign(Paint.Align.LEFT);
        labelPaint.setTextSize(Utils.convertDpToPixel(14));
        int calcTextHeight = Utils.calcTextHeight(labelPaint, s);
        int calcTextWidth = Utils.calcTextWidth(labelPaint, s);
        canvas.drawRect(4, pricetop, calcTextWidth + 1, pricetop - calcTextHeight - 2, labelPaint);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(s, 5, pricetop - 2, labelPaint);

    }

    /**
     * Shifts the canvas down by topPadding with no restore, so each later layer in onDraw,
     * including every priceToY result, is measured from the top of the main area.
     */
    private synchronized void drawGrid(Canvas canvas) {
        canvas.translate(0, (float) topPadding);
        canvas.scale(1, 1);
        //y间隔
        float interval = mainHeight / gridRows;
        for (int i = 0; i <= gridRows; ++i) {
            // The row indices are literals that match gridRows = 6. Rows 1, 2, 4 and 5 are dashed
            // across the full view width, row 6 is drawn as a path across the full width, and rows
            // 0 and 3 are solid lines to mainWidth.
            if (i == 1 || i == 2 || i == 4 || i == 5) {

                gridPaint.setStyle(Paint.Style.STROKE);
                gridPaint.setPathEffect(new DashPathEffect(new float[]{4, 4}, 0));
                Path path = new Path();
                path.reset();

                path.moveTo(0, interval * i);
                path.lineTo(getWidth(), interval * i);
                canvas.drawPath(path, gridPaint);
            } else if (i == 6) {

                gridPaint.setStyle(Paint.Style.STROKE);
                gridPaint.setPathEffect(new DashPathEffect(new float[]{0, 0}, 0));
                Path path = new Path();
                path.reset();

                path.moveTo(0, interval * i);
                path.lineTo(getWidth(), interval * i);
                canvas.drawPath(path, gridPaint);

            } else {
                canvas.drawLine(0, interval * i, mainWidth, interval * i, gridPaint);

            }
        }
        // Draws the middle line again and the bottom edge of the sub chart, then the time grid.
        canvas.drawLine(0, interval * gridRows / 2, mainWidth, interval * gridRows / 2, gridPaint);
        canvas.drawLine(0, mainHeight + subChartHeight, mainWidth, mainHeight + subChartHeight, gridPaint);
        drawTimeGrid(canvas);
    }

    //在指定下标处画竖线和时间
    private void drawTimeTick(Path path, Canvas canvas, int lineIndex) {
        // Draws a vertical grid line through both chart areas and a time label at lineIndex.
        // Indices past the data or within 60 points of the end are skipped. x is the left edge of
        // the slot, one slot left of indexToX.
        try {
            if (lineIndex >= lines.size() || lines.size() - lineIndex <= 60)
                return;
            String s = DateUtil.shortTimeFormat.format(lines.get(lineIndex).getDate());

            path.reset();
            float x = (float) mainWidth * lineIndex / lines.size();
            path.moveTo(x, 0);
            path.lineTo(x, mainHeight + subChartHeight);
            canvas.drawPath(path, gridPaint);
            // The label is shifted left by five times the font descent. Exceptions, including date
            // formatting failures, are printed and the tick is skipped.
            canvas.drawText(s, x - textPaint.getFontMetrics().descent * 5, mainHeight + subChartHeight + Utils.calcTextHeight(textPaint, s), textPaint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //时间刻度线
    private void drawTimeGrid(Canvas canvas) {
        // Draws the vertical time lines. A single-day chart places ticks either at a fixed point
        // spacing or at the cumulative end of each session from timeRanges. A multi-day chart
        // draws a date at the start of each day and a solid line at each day start after the
        // first.
        if (timeRangeSpec == null)
            return;
        if (!Config.isDefaultLight) {
            textPaint.setColor(Color.parseColor("#fd0100"));
        } else {
            textPaint.setColor(this.context.getResources().getColor(R.color.laght_light));
        }
        Path path = new Path();
        if (previousDays == 0) {
            gridPaint.setStyle(Paint.Style.STROKE);
            gridPaint.setPathEffect(new DashPathEffect(new float[]{4, 4}, 0));
            int startHour, startMinute, endHour, endMinute;
            if (this.timeRanges.length == 1) {
                // Ticks every k points, where k is a quarter of the points rounded to a multiple
                // of 60. 240 points give k = 60 and ticks at 60 and 120, since 180 is within 60 of
                // the end. Fewer than 120 points round k to 0 and draw no ticks.
                int k = Math.round(lines.size() / 4f / 60f) * 60;
                for (int i = k; k > 0 && i < lines.size() - 1; i += k) {

                    drawTimeTick(path, canvas, i);
                }
            } else if (this.timeRanges.length == 2) {
                // With two sessions, the length of the second one decides: at least 60 minutes
                // gives a tick at the cumulative end of each session, and a shorter one falls back
                // to the fixed spacing. For 09:30-11:30|13:00-15:00 and 240 points, ticks go at
                // 120 and 240, and 240 is skipped as past the data.
                int off = 0;
                String[] items = this.timeRanges[1].split("-");
                String[] t1 = items[0].split(":");
                String[] t2 = items[1].split(":");
                startHour = Integer.parseInt(t1[0]);
                startMinute = Integer.parseInt(t1[1]);
                endHour = Integer.parseInt(t2[0]);
                endMinute = Integer.parseInt(t2[1]);
                int minutes = minutesBetween(startHour, startMinute, endHour, endMinute);
                if (minutes >= 60) {
                    for (int i = 0; i < this.timeRanges.length; ++i) {
                        String[] infos = timeRanges[i].split("-");
                        String[] start = infos[0].split(":");
                        String[] end = infos[1].split(":");
                        startHour = Integer.parseInt(start[0]);
                        startMinute = Integer.parseInt(start[1]);
                        endHour = Integer.parseInt(end[0]);
                        endMinute = Integer.parseInt(end[1]);
                        minutes = minutesBetween(startHour, startMinute, endHour, endMinute);
                        off += minutes;
                        drawTimeTick(path, canvas, off);
                    }

                } else {
                    int k = Math.round(lines.size() / 4f / 60f) * 60;
                    for (int i = k; k > 0 && i < lines.size() - 1; i += k) {

                        drawTimeTick(path, canvas, i);
                    }


                }


            } else {
                // Three or more sessions give a tick at each cumulative session end. An entry not
                // shaped 'HH:mm-HH:mm' throws out of onDraw, since these parses are not caught.
                int off = 0;
                for (int i = 0; i < this.timeRanges.length; ++i) {
                    String[] items = timeRanges[i].split("-");
                    String[] start = items[0].split(":");
                    String[] end = items[1].split(":");
                    int startHour2 = Integer.parseInt(start[0]);
                    int startMinute2 = Integer.parseInt(start[1]);
                    int endHour2 = Integer.parseInt(end[0]);
                    int endMinute2 = Integer.parseInt(end[1]);
                    off += minutesBetween(startHour2, startMinute2, endHour2, endMinute2);

                    drawTimeTick(path, canvas, off);


                }
            }
        } else {
            gridPaint.setStyle(Paint.Style.STROKE);
            gridPaint.setPathEffect(new DashPathEffect(new float[]{0, 0}, 0));
            String s;
            // The step is the number of points per day. With 960 points and 3 earlier days, dates
            // go at 0, 240, 480 and 720, and lines at all of them except 0.
            for (int i = 0; i < lines.size(); i += lines.size() / (previousDays + 1)) {

                s = DateUtil.DateFormat.format(lines.get(i).getDate());
                float x = (float) mainWidth * i / lines.size();
                if (i != 0) {
                    gridPaint.setPathEffect(new DashPathEffect(new float[]{0, 0}, 0));
                    path.reset();
                    path.moveTo(x, 0);
                    path.lineTo(x, mainHeight + subChartHeight);
                    canvas.drawPath(path, gridPaint);
                }
                canvas.drawText(s, x, mainHeight + subChartHeight + Utils.calcTextHeight(textPaint, s), textPaint);

            }
        }
    }

    //两个时刻之间的分钟数，跨天时按次日计算
    private int minutesBetween(int t1hour, int t1minute, int t2hour, int t2minute) {
        // 21:00 to 02:30 gives (1440 - 1260) + 150 = 330. Equal times give a full 1440.
        int offset = 0;
        int t1Val = t1hour * 60 + t1minute;
        int t2Val = t2hour * 60 + t2minute;
        if (t1Val < t2Val) {
            offset = t2Val - t1Val;
        } else {
            offset = (24 * 60 - t1Val) + t2Val;
        }
        return offset;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Layer order matters. The pre-day shading comes before the grid's translate, the price
        // line sits under positions, orders, analysis lines and warnings, and the axis labels
        // rebuild priceFormat before the crosshair panel uses it. The panel's own translate comes
        // last.
        super.onDraw(canvas);
        synchronized (this) {
            canvas.drawColor(backgroundColor);
            // Nothing beyond the background is drawn until there is a size and at least one point.
            if (mainWidth == 0 || mainHeight == 0 || lines == null || lines.size() == 0) {

                return;
            }

            drawPreDayBackground(canvas);
            drawGrid(canvas);


            drawPriceLine(canvas);
            drawPositions(canvas);
            drawBuyConditionOrders(canvas);

            drawSellConditionOrders(canvas);
            drawAnalysisLines(canvas);
            drawPriceWarnings(canvas);
            drawAxisLabels(canvas);
            drawSelectionMarker(canvas);

            // detailMode is set only here, so it tells the touch code whether the last frame
            // showed the crosshair.
            detailMode = false;
            if (crosshairVisible ) {
                detailMode = true;
                if (!Config.isDefaultLight) {
                    textPaint.setColor(Color.parseColor("#ffffff"));
                } else {
                    textPaint.setColor(this.context.getResources().getColor(R.color.color_text_black));
                }
                if (crosshairX < 0) {//禁止滑出左边界
                    crosshairX = 0;
                }
                // The right limit uses pointWidth from maxPointCount, so the crosshair stops on
                // the last point's slot.
                if (crosshairX > pointWidth * (lines.size() - 1)) {//禁止滑出右边界
                    crosshairX = pointWidth * (lines.size() - 1);
                }
                canvas.drawLine(crosshairX, 0, crosshairX, mainHeight + subChartHeight, priceLinePaint);//竖线

                if (crosshairY < 0) {
                    crosshairY = 0;
                }
                if (crosshairY > mainHeight + subChartHeight) {
                    crosshairY = mainHeight + subChartHeight;
                }
                canvas.drawLine(0, crosshairY, mainWidth, crosshairY, priceLinePaint);//横线
                // The clamped position becomes the anchor, so the next drag continues from where
                // the crosshair is drawn rather than from outside the chart.
                anchorX = crosshairX;
                anchorY = crosshairY;
                // selectedIndex comes from the crosshair x, so the panel shows the point under the
                // vertical line.
                updateSelectedIndex(anchorX);
                IMinuteLine l = lines.get(selectedIndex);
                float crossx = indexToX(selectedIndex);
                String s = DateUtil.shortTimeFormat.format(l.getDate());
                float x = crossx - textPaint.measureText(s) / 2;
                if (x < 0) {
                    x = 0;
                }
                if (x > mainWidth - textPaint.measureText(s)) {
                    textPaint.measureText(s);
                }
                dragging = true;
                // crosshairVisible is true inside this block, so the panel is given selectedIndex.
                drawCrosshairInfo(canvas, crosshairVisible ? selectedIndex : lines.size() - 1);
            }

        }
    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        // The main area gets what is left after the paddings and the fixed sub chart: a 1000 px
        // tall view with 60, 45 and 360 px leaves 535. maxVolume is cleared before updateScale for
        // the reason given in updateLatestLine.
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        mainHeight = newHeight - topPadding - bottomPadding - subChartHeight;
        mainWidth = newWidth;
        maxVolume = 0;
        updateScale();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector sees every event first, so long press, tap and fling handling run
        // alongside this switch. Positions here are raw screen coordinates with a fixed 120 dp
        // subtracted from y, while downX/downY keep view coordinates.
        gestureDetector.onTouchEvent(event);

        float x = event.getRawX();
        float y = event.getRawY() - dpToPx((float) 120);
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                lastRawX = x;
                lastRawY = y;

                // While a crosshair drag is in progress, a new touch leaves the crosshair where it
                // is; otherwise the crosshair jumps to the touch.
                if (!dragging) {
                    anchorX = x;
                    anchorY = y;
                    crosshairX = x;
                    crosshairY = y;
                }
                if (detailMode) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                touchMoved = true;

                touchRawX = x;
                touchRawY = y;
                // The crosshair moves by the finger's change since the last event, starting from
                // the anchor set in onDraw.
                crosshairX = x - lastRawX + anchorX;
                crosshairY = y - lastRawY + anchorY;
                lastRawX = x;
                lastRawY = y;

                // Returning false when neither a crosshair nor the detail view is active lets the
                // parent handle single-finger moves. With several fingers the event is consumed
                // without moving anything.
                if (dragging) {
                    if (detailMode) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }


                    x = touchRawX;
                } else if (event.getPointerCount() == 1) {
                    if (crosshairVisible) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                        x = crosshairX;
                    } else if (detailMode) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                        x = touchRawX;
                    } else {
                        return false;
                    }
                } else {
                    return true;
                }
                updateSelectedIndex(x);
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                crosshairVisible = false;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // A release after a drag, or with the crosshair shown, keeps the crosshair on
                // screen. Only a release with neither clears it and ends dragging.
                if (touchMoved || crosshairVisible) {
                    touchMoved = false;
                    return true;
                }
                dragging = false;
                crosshairVisible = false;
                invalidate();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                //记录双指起始距离
                if (event.getPointerCount() == 2) {
                    // The distance is taken from int-truncated coordinates: fingers at (100, 200)
                    // and (400, 600) give 300 and 400, so 500.
                    int c21 = Math.abs((int) event.getX(0) - (int) event.getX(1));
                    int c31 = Math.abs((int) event.getY(0) - (int) event.getY(1));
                    double dx = c21;
                    double dy = c31;
                    pinchStartDistance = Math.sqrt(dx * dx + dy * dy);
                }

                break;

            case MotionEvent.ACTION_POINTER_UP:
                //双指缩放结束，按距离变化通知放大或缩小
                if (event.getPointerCount() == 2) {
                    // The next fling is not treated as a swipe, and onFling sets swipeEnabled
                    // back. A wider finger spread sends message 5, a narrower one 4, and an
                    // unchanged distance sends nothing.
                    swipeEnabled = false;
                    int x_move = Math.abs((int) event.getX(0) - (int) event.getX(1));
                    int y_move = Math.abs((int) event.getY(0) - (int) event.getY(1));
                    double dx = x_move;
                    double dy = y_move;
                    pinchDistance = Math.sqrt(dx * dx + dy * dy);
                    if (pinchDistance > pinchStartDistance) {
                        handler.sendEmptyMessage(5);

                    } else if (pinchDistance < pinchStartDistance) {
                        handler.sendEmptyMessage(4);
                    } else {
                        return true;
                    }

                }
                break;


            default:

                break;
        }


        return true;
    }

    /**
     * Replaces the analysis lines without a redraw and without changing their visibility;
     * setAnalysisLines does both.
     */
    public void setAnalysisList(List<AnalysisLine> analysisList) {
        analysisLines.clear();
        analysisLines.addAll(analysisList);
    }

    public void setAnalysisLines(boolean visible, List<AnalysisLine> analysisList) {
        analysisLines.clear();
        analysisLines.addAll(analysisList);
        analysisLinesVisible = visible;
        postInvalidate();
    }

    /**
     * Items are added to the view's own list, so adding or removing items in the caller's list
     * afterwards has no effect until the next call.
     */
    public void setSellConditionOrders(boolean visible, List<ConditionOrderData> list) {
        sellConditionOrders.clear();
        sellConditionOrders.addAll(list);
        sellOrdersVisible = visible;
        postInvalidate();
    }

    public void setBuyConditionOrders(boolean visible, List<ConditionOrderData> list) {
        buyConditionOrders.clear();
        buyConditionOrders.addAll(list);
        buyOrdersVisible = visible;
        postInvalidate();
    }

    //mode: 0全不显示 1只显示持仓 2只显示止盈止损 3全部显示
    public void setPositions(int mode, List<PositionData> list) {
        positions.clear();
        positions.addAll(list);
        switch (mode) {
            case 0:
                positionsVisible = false;
                stopLossVisible = false;
                break;
            case 1:
                positionsVisible = true;
                stopLossVisible = false;
                break;
            case 2:
                positionsVisible = false;
                stopLossVisible = true;
                break;
            case 3:
                positionsVisible = true;
                stopLossVisible = true;
                break;
        }
        postInvalidate();
    }

    /**
     * A null bean stops warning drawing whatever visible is.
     */
    public void setPriceWarning(boolean visible, PriceWarningBean bean) {
        priceWarning = bean;
        priceWarningVisible = visible;
        postInvalidate();
    }

    public void setSellLabelsVisible(boolean visible) {
        sellLabelsVisible = visible;
        postInvalidate();
    }

    public void setBuyLabelsVisible(boolean visible) {
        buyLabelsVisible = visible;
        postInvalidate();
    }

    public void setPositionLabelsVisible(boolean visible) {
        positionLabelsVisible = visible;
        postInvalidate();
    }

    public void setStopLossLabelsVisible(boolean visible) {
        stopLossLabelsVisible = visible;
        postInvalidate();
    }

    public void setWarningLabelsVisible(boolean visible) {
        warningLabelsVisible = visible;
        postInvalidate();
    }

    public int getMainHeight() {
        return mainHeight;
    }

    public int getMainWidth() {
        return mainWidth;
    }

    /**
     * Formatted with DateUtil.longTimeFormat; null until setData supplies a start.
     */
    public String getStartTime() {
        if (startDate != null) {
            return DateUtil.longTimeFormat.format(startDate);
        }
        return null;
    }

    public int getTopPadding() {
        return topPadding;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Adds 0.5 before truncating, so 15 dp gives 41 px at density 2.75 (41.25) and 38 px at
     * density 2.5 (37.5).
     */
    public int dpToPx(float dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Same rounding, using the scaled density, so text sizes follow the user's font size setting.
     */
    public int spToPx(float sp) {
        float scaledDensity = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scaledDensity + 0.5f);
    }


    /**
     * Sets the price the axis is centred on. setData calls it with the reference price, and the
     * change reaches the chart at the next updateScale.
     */
    public void setValueStart(float valueStart) {
        this.valueStart = valueStart;
    }

    public void setVolumeFormatter(MinuteValueFormatter formatter) {
        this.volumeFormatter = formatter;
    }


    /**
     * Maps x to a point by pointWidth and clamps it: with 4 px per point, x 101 gives 25, and an x
     * past the last slot gives the last index.
     */
    private void updateSelectedIndex(float x) {
        selectedIndex = (int) (x / pointWidth);
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }

        if (selectedIndex > lines.size() - 1) {
            selectedIndex = lines.size() - 1;
        }

    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true lets the detector go on to report long presses, flings and taps for this
        // gesture.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }


    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {


        // Forwarded only when no crosshair detail is showing. A mostly vertical fling sends
        // message 8 when moving down and 7 when moving up. A single fling right after a pinch is
        // dropped.
        if (!detailMode) {
            if (swipeEnabled) {
                if (Math.abs(e1.getY() - e2.getY()) > Math.abs(e1.getX() - e2.getX())) {
                    if (velocityY > 0) {
                        handler.sendEmptyMessage(8);
                    } else if (velocityY < 0) {
                        handler.sendEmptyMessage(7);
                    }
                }
            }
            swipeEnabled = true;
        }


        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // Shows the crosshair and stops the parent from intercepting the drag that follows.
        crosshairVisible = true;
        updateSelectedIndex(e.getX());
        invalidate();
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Scrolling is handled in onTouchEvent; returning true only consumes it here.
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // The increment is last in the && chain, so indicatorType advances only for taps inside
        // the sub chart, cycling 0, 1, 2, 3 and back to 0. e.getY() is in view coordinates, so
        // topPadding is subtracted before comparing it with the chart areas.
        this.crosshairVisible = false;
        //点击副图切换指标
        if (e.getY() - topPadding > mainHeight && e.getY() - topPadding < mainHeight + subChartHeight && ++this.indicatorType > 3) {
            this.indicatorType = 0;
        }
        invalidate();
        return true;
    }

}
