/*
 * Shows a popup over the market screen's chart where price-alert lines for one contract are drawn,
 * selected, saved and deleted. initChart reads the activity's current page (1 uses the minute
 * chart, 2 the candle chart), its price-to-pixel mapping and the tick size, and findActiveWarning
 * picks the stored alert record. loadLines then turns that record's top and bottom prices into
 * LineEntity rows shown by a DrawLineView. The DrawLineView is given the handler, whose messages
 * select or reprice lines, rescale the candle chart or reset the buttons. Save and delete rewrite
 * the cached "PriceWarning" list, post a PriceWarningChanged event and reload the lines.
 */
package com.garrorix.smstar.Weight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.util.PriceFormatter;
import app.util.MarketSubscriber;
import app.util.ToastUtils;

import com.dalhwkhw.moni.R;
import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.garrorix.smstar.Activity.MarketActivity;
import com.garrorix.smstar.Bean.LineEntity;
import com.garrorix.smstar.Bean.NotificationEvent;
import com.garrorix.smstar.Bean.PriceWarningBean;
import com.garrorix.smstar.zxchart.MinuteChartView;
import com.zhy.autolayout.utils.AutoUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import marketfront.api.Models.RspMarketContractOuterClass;

import org.greenrobot.eventbus.EventBus;

import app.ui.dialog.MarketCache;
import app.ui.dialog.SessionManager;

public class DrawLineWarningPopupWindow extends PopupWindow implements View.OnClickListener {

    private View contentView;
    @BindView(R.id.ll_view_content)
    LinearLayout ll_view_content;
    @BindView(R.id.bt_save)
    Button bt_save;
    @BindView(R.id.bt_delete)
    Button bt_delete;
    @BindView(R.id.bt_add)
    Button bt_add;

    /**
     * Supplies the exchange, commodity and contract numbers used to match, create and subscribe
     * alert records, and to build the PriceFormatter.
     */
    private RspMarketContractOuterClass.RspMarketContract contract ;
    private PriceFormatter priceFormatter;

    private Context context;
    private DrawLineView drawLineView;
    private MarketActivity activity;

    /**
     * Page code read from the activity in initChart: 1 works through minuteChartView, 2 through
     * combinedChart and transformer, and any other value makes the line builders do nothing.
     */
    private int chartType = 2;
    private CombinedChart combinedChart;
    private MinuteChartView minuteChartView;

    private PriceWarningBean warningBean;
    /**
     * Holds the whole cached list; warningBean is one of its elements, so edits to the bean change
     * the list that save and delete write back.
     */
    private List<PriceWarningBean> warningBeans = new ArrayList<>();

    private Transformer transformer;
    private float chartWidth;
    private float chartHeight;
    /**
     * Reused [x, y] buffers that Transformer converts in place; valuePoints goes price to pixel,
     * touchPoints goes pixel to price.
     */
    private float[] valuePoints = new float[2];
    private float phaseY;
    /**
     * 15 dp, subtracted from chartWidth as the x of candle-chart lines built from stored prices.
     */
    private float pixelOffset;
    private float[] touchPoints = new float[2];

    private LineEntity selectedLine;
    private LineEntity movingLine;
    private NumberFormat numberFormat;

    private int screenHeight;
    /**
     * Tick size from the formatter; roundToStep snaps prices to multiples of it.
     */
    private double priceStep;

    /**
     * Handed to drawLineView.setLines; the load methods clear and rebuild it, and the add button
     * appends to it.
     */
    private List<LineEntity> lines = new ArrayList<>();

    public DrawLineWarningPopupWindow(Context context, int screenHeight, RspMarketContractOuterClass.RspMarketContract contract) {
        this.numberFormat = NumberFormat.getNumberInstance();
        this.context = context;
        this.screenHeight = screenHeight;
        this.contract = contract;
        // initView must run first because initChart sets bounds on the DrawLineView it creates,
        // and loadLines needs the chartType, transformer and warningBean that initChart sets.
        initView();
        initChart();
        loadLines();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Takes the line as the selection, recomputes its price from its current y and
                // enables save and delete.
                case 0:
                    selectedLine = (LineEntity) msg.obj;
                    updateLinePrice(selectedLine);
                    bt_save.setEnabled(true);
                    bt_delete.setEnabled(true);
                    break;
                // Selects the line without repricing it.
                case 2:
                    selectedLine = (LineEntity) msg.obj;
                    bt_save.setEnabled(true);
                    bt_delete.setEnabled(true);
                    break;
                case 3:
                    movingLine = (LineEntity) msg.obj;
                    break;
                // Candle chart only: scales the x axis by 0.8 and drops all lines, then rebuilds
                // them 200 ms later so initChart reads the transformer and sizes after the chart
                // has applied the new scale.
                case 4:
                    if (chartType == 2) {
                        activity.scaleChart(0.8f, 1.0f);
                        selectedLine = null;
                        drawLineView.clearLines();
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                initChart();
                                loadLines();
                            }
                        }, 200);
                    }
                    break;
                // Same as case 4 but scales the x axis by 1.4.
                case 5:
                    if (chartType == 2) {
                        activity.scaleChart(1.4f, 1.0f);
                        selectedLine = null;
                        drawLineView.clearLines();
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                initChart();
                                loadLines();
                            }
                        }, 200);
                    }
                    break;
                // Sent after a save (11) or delete (13): clears the drawn lines and selection,
                // leaving only the add button enabled.
                case 11:
                case 13:
                    drawLineView.clearLines();
                    bt_save.setEnabled(false);
                    bt_delete.setEnabled(false);
                    bt_add.setEnabled(true);
                    selectedLine = null;
                    drawLineView.invalidate();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Converts the line's y back to a price, snaps it to the tick size and writes price, label and
     * line type 5 back to the view.
     */
    private void updateLinePrice(LineEntity lineEntity) {
        String priceValue = "0";
        if (chartType == 1) {
            float y = lineEntity.getY();
            // createLine and addLine add the top padding to y, so it is removed before the minute
            // chart maps y to a price.
            float yy = y - minuteChartView.getTopPadding();
            float price = minuteChartView.yToPrice(yy);
            price = roundToStep(price);
            priceValue = priceFormatter.format(price);
        } else if (chartType == 2) {
            touchPoints[0] = lineEntity.getX();
            touchPoints[1] = lineEntity.getY();
            transformer.pixelsToValue(touchPoints);
            touchPoints[1] = roundToStep(touchPoints[1]);
            priceValue = priceFormatter.format(touchPoints[1]);
        }
        String txt = "预警价格：" + priceValue;
        // The price is parsed from the formatted text, so the stored value matches the label
        // exactly.
        lineEntity.setPrice(Double.parseDouble(priceValue));
        lineEntity.setText(txt);
        lineEntity.setLineType(5);
        drawLineView.updateLine(lineEntity);
    }

    /**
     * 创建默认预警线
     */
    private LineEntity createLine() {
        // On the minute chart the line starts at the previous settlement price; on the candle
        // chart at the vertical middle; for other chart types a blank entity without text is
        // returned.
        LineEntity lineEntity = new LineEntity();
        float y;
        String priceValue;
        if (chartType == 1) {
            y = minuteChartView.priceToY((float) activity.getPreSettlementPrice());
            priceValue = "预警价格：" + activity.getPreSettlementPrice();
            lineEntity.setPrice(activity.getPreSettlementPrice());
            lineEntity.setX(minuteChartView.getMainWidth());
            lineEntity.setPointerX(minuteChartView.getMainWidth() / 2);
            lineEntity.setY(y + minuteChartView.getTopPadding());
        } else if (chartType == 2) {
            // For example a chart of height 600 with top 100 gives y = 400; the price at that
            // pixel is then read and snapped.
            y = (int) (combinedChart.getHeight() / 2) + combinedChart.getTop();
            touchPoints[0] = chartWidth;
            touchPoints[1] = y;
            transformer.pixelsToValue(touchPoints);
            touchPoints[1] = roundToStep(touchPoints[1]);
            String formattedPrice = priceFormatter.format(touchPoints[1]);
            priceValue = "预警价格：" + formattedPrice;
            lineEntity.setPrice(Double.parseDouble(formattedPrice));
            lineEntity.setX(chartWidth);
            lineEntity.setPointerX(chartWidth / 2.0f);
            lineEntity.setY(y);
        } else {
            return lineEntity;
        }
        lineEntity.setText(priceValue);
        lineEntity.setLineType(5);
        lineEntity.setSelect(true);
        return lineEntity;
    }

    /**
     * Removes the selected line and, when it came from a stored record, clears that side of the
     * record and persists the list.
     */
    private void deleteWarning(LineEntity lineEntity) {
        // With no record, or stopLoss 0, the line is only removed from the view: no cache write,
        // event or reset message.
        if (warningBean == null ||  lineEntity.getStopLoss() == 0) {
            drawLineView.deleteSelectedLine();
            return;
        }
        if (lineEntity.getStopLoss() == 1) {
            warningBean.setPriceTop("");
        } else if (lineEntity.getStopLoss() == 2) {
            warningBean.setPriceBottom("");
        }
        // The record is dropped only when both prices and both increase bounds are empty, so a
        // record still holding the other side is kept.
        if (TextUtils.isEmpty(warningBean.getPriceTop()) && TextUtils.isEmpty(warningBean.getPriceBottom()) && TextUtils.isEmpty(warningBean.getIncreaseTop())  && TextUtils.isEmpty(warningBean.getIncreaseBottom())) {
            warningBeans.remove(warningBean);
        }
        MarketCache.getInstance().putList("PriceWarning", warningBeans);
        drawLineView.deleteSelectedLine();

        NotificationEvent event = new NotificationEvent();
        event.setTypeName("PriceWarningChanged");

        EventBus.getDefault().post(event);
        handler.sendEmptyMessage(13);
    }

    /**
     * Rebuilds lines from the active record's top and bottom prices, or makes one default line
     * when there is no record.
     */
    private void loadCandleLines() {
        if (warningBean != null) {
            lines.clear();
            // With both prices empty it returns before setLines, so the view keeps its current
            // lines and selectedLine is left unchanged.
            if (TextUtils.isEmpty(warningBean.getPriceTop()) && TextUtils.isEmpty(warningBean.getPriceBottom())) {
                return;
            }
            if (!TextUtils.isEmpty(warningBean.getPriceTop())) {
                LineEntity lineEntity = new LineEntity();
                addLine(lineEntity, warningBean.getPriceTop(), 1);
            }
            if (!TextUtils.isEmpty(warningBean.getPriceBottom())) {
                LineEntity lineEntity1 = new LineEntity();
                addLine(lineEntity1, warningBean.getPriceBottom(), 2);
            }

        } else {
            // No record yet: one default line is offered and save is enabled so it can be stored.
            lines.clear();
            bt_save.setEnabled(true);
            LineEntity lineEntity = createLine();
            lines.add(lineEntity);
        }
        drawLineView.setLines(lines);
        // createLine marks its line with select set, so the default line can come back as the
        // selection here.
        selectedLine = drawLineView.getSeletedLine();
    }

    /**
     * Places a line for a stored price string and tags it with type: 1 for the top price, 2 for
     * the bottom price.
     */
    private void addLine(LineEntity lineEntity, String stopPrice, int type) {
        String txt;
        if (chartType == 1) {
            float y = minuteChartView.priceToY(Float.parseFloat(stopPrice));
            txt = "预警价格：" +  priceFormatter.format(Double.parseDouble(stopPrice));
            lineEntity.setPrice(Double.parseDouble(stopPrice));
            lineEntity.setX(minuteChartView.getMainWidth());
            lineEntity.setY(y + minuteChartView.getTopPadding());
            lineEntity.setLineType(5);
            lineEntity.setText(txt);
        } else if (chartType == 2) {
            valuePoints[0] = 0;
            // The price is scaled by the animator's phase before mapping, as the chart scales its
            // values; at phase 1 a price of 3500 maps unchanged to its pixel y.
            valuePoints[1] = Float.parseFloat(stopPrice) * phaseY;
            transformer.pointValuesToPixel(valuePoints);
            txt = "预警价格：" +  stopPrice;
            lineEntity.setPrice(Double.parseDouble(stopPrice));
            lineEntity.setX(chartWidth - pixelOffset);
            lineEntity.setY(valuePoints[1]);
            lineEntity.setLineType(5);
            lineEntity.setText(txt);
        } else {
            return;
        }
        // stopLoss tells saveWarning and deleteWarning which side of the record this line holds.
        lineEntity.setStopLoss(type);
        lines.add(lineEntity);
    }

    /**
     * Same steps as loadCandleLines; addLine and createLine choose the minute-chart mapping from
     * chartType.
     */
    private void loadMinuteLines() {
        if (warningBean != null) {
            lines.clear();
            if (TextUtils.isEmpty(warningBean.getPriceTop()) && TextUtils.isEmpty(warningBean.getPriceBottom())) {
                return;
            }
            if (!TextUtils.isEmpty(warningBean.getPriceTop())) {
                LineEntity lineEntity = new LineEntity();
                addLine(lineEntity, warningBean.getPriceTop(), 1);
            }
            if (!TextUtils.isEmpty(warningBean.getPriceBottom())) {
                LineEntity lineEntity1 = new LineEntity();
                addLine(lineEntity1, warningBean.getPriceBottom(), 2);
            }

        } else {
            lines.clear();
            bt_save.setEnabled(true);
            LineEntity lineEntity = createLine();
            lines.add(lineEntity);
        }
        drawLineView.setLines(lines);
        selectedLine = drawLineView.getSeletedLine();
    }

    // 按最小变动价位四舍五入
    private float roundToStep(float value) {
        // The double tick size is turned into a float through its decimal text.
        float step = Float.parseFloat(String.valueOf(priceStep));
        // Truncates to a whole number of steps, then adds one step when the remainder is at least
        // half a step: with step 0.5, 10.3 gives 20 steps = 10.0 with remainder 0.3 ≥ 0.25, so
        // 10.5; 10.2 gives 10.0.
        float res = (int)(value / step) * step;
        float remainder = value % step;
        if (remainder >= step / 2){
            res+=step;
        }
        return res;
    }

    /**
     * Selects the first untriggered bean whose exchange, commodity and contract numbers
     * concatenate to this contract's. Triggered beans are skipped. When nothing matches,
     * warningBean is null.
     */
    private void findActiveWarning() {
        warningBean = null;
        // A null cache entry is replaced by an empty list so saveWarning can append a new record
        // to it.
        warningBeans = MarketCache.getInstance().getList("PriceWarning");
        if (warningBeans == null) {
            warningBeans = new ArrayList<>();
        }
        for (int i = 0; i < warningBeans.size(); i++) {
            PriceWarningBean bean = warningBeans.get(i);
            if (bean.isTriggered()) {
                continue;
            }
            String str1 = bean.getExchangeNo()+ bean.getCommodityNo()+ bean.getContractNo();
            String str2 = contract.getExchangeNo() + contract.getCommodityNo() + contract.getContractNo();
            if (str1.equals(str2)) {
                warningBean = bean;
                break;
            }
        }
    }

    /**
     * Refreshes chart type, formatter, tick size, active record and the drawing bounds of the
     * DrawLineView from the current chart.
     */
    private void initChart() {
        activity = (MarketActivity) context;
        chartType = activity.getCurrentPage();
        priceFormatter = new PriceFormatter(context, contract.getExchangeNo(), contract.getCommodityNo());
        priceStep = priceFormatter.getTickSize();
        findActiveWarning();
        if (chartType == 1) {
            minuteChartView = activity.getMinuteChart();
            if (minuteChartView != null) {
                int mainHeight = minuteChartView.getMainHeight();
                int padding = minuteChartView.getTopPadding();
                drawLineView.setDrawBounds(padding, mainHeight + padding);
            }
        } else if (chartType == 2) {
            combinedChart = activity.getKlineChart();
            if (combinedChart != null) {
                ChartAnimator animator = combinedChart.getAnimator();
                float topExtraPadding = combinedChart.getExtraTopOffset();
                int top = combinedChart.getTop();
                int bottom = combinedChart.getBottom();
                CandleData candleData = combinedChart.getCandleData();
                // Without candle data or datasets, transformer, chartWidth and phaseY keep their
                // earlier values.
                if (candleData != null) {
                    List<ICandleDataSet> sets = candleData.getDataSets();
                    if (sets != null && sets.size() > 0) {
                        // Uses the last candle dataset's axis so line pixels match that dataset's
                        // scale.
                        ICandleDataSet dataSet = candleData.getDataSets().get(sets.size() - 1);
                        transformer = combinedChart.getTransformer(dataSet.getAxisDependency());
                        chartWidth = combinedChart.getWidth();
                        phaseY = animator.getPhaseY();
                        pixelOffset = Utils.convertDpToPixel(15f);
                        chartHeight = combinedChart.getHeight();
                        // Lines are limited to the area from the chart top plus its extra top
                        // offset down to the chart bottom.
                        drawLineView.setDrawBounds(top + (int) topExtraPadding, bottom);
                    }
                }
            }
        }

        numberFormat.setGroupingUsed(false);
        numberFormat.setMinimumFractionDigits(2);
        numberFormat.setMaximumFractionDigits(2);
    }

    private void initView() {
        contentView = View.inflate(context, R.layout.pop_drawline_warning, null);
        ButterKnife.bind(this, contentView);
        setContentView(contentView);
        // The popup fills the screen height less 80 units scaled by AutoUtils.
        int barHeight = AutoUtils.getPercentHeightSize(80);
        int popHeight = screenHeight - barHeight;

        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(popHeight);
        setTouchable(true);
        // Returning false lets every touch go on to the popup's own views.
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // The popup never takes focus and is not dismissed by touches outside it.
        setFocusable(false);
        setOutsideTouchable(false);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_FROM_FOCUSABLE);

        this.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }

        });
        // The content area holds only a fresh DrawLineView sharing this handler.
        drawLineView = new DrawLineView(context, 2, handler);
        ll_view_content.removeAllViews();
        ll_view_content.addView(drawLineView);
        bt_save.setOnClickListener(this);
        bt_delete.setOnClickListener(this);
        bt_add.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A new line is added only when none is selected; otherwise a toast asks the user to
            // save the current line first.
            case R.id.bt_add:
                selectedLine = drawLineView.getSeletedLine();
                if (selectedLine == null) {
                    bt_save.setEnabled(true);
                    bt_delete.setEnabled(true);
                    LineEntity lineEntity = createLine();
                    lines.add(lineEntity);
                    drawLineView.setLines(lines);
                    selectedLine = drawLineView.getSeletedLine();
                } else {
                    ToastUtils.showLongToast(context, "请先保存当前画线");
                }
                break;
            // After saving or deleting, the record and lines are reloaded from the cache.
            case R.id.bt_save:
                selectedLine = drawLineView.getSeletedLine();
                saveWarning(selectedLine);
                refreshWarnings();
                break;
            case R.id.bt_delete:
                selectedLine = drawLineView.getSeletedLine();
                deleteWarning(selectedLine);
                refreshWarnings();
                break;
            default:
                break;
        }
    }


    private void refreshWarnings() {
        findActiveWarning();
        loadLines();
    }

    /**
     * Stores the line's price as the record's top or bottom price, creating and appending a record
     * for this contract when none is active.
     */
    private void saveWarning(LineEntity lineEntity) {
        if (this.warningBean == null) {
            this.warningBean = new PriceWarningBean();
            warningBean.setExchangeNo(contract.getExchangeNo());
            warningBean.setCommodityNo(contract.getCommodityNo());
            warningBean.setContractNo(contract.getContractNo());
            warningBean.setContractName(contract.getContractName());
            warningBeans.add(warningBean);
        }
        // The reference price is the value parsed from activity.getChartPeriod().
        double currentPrice = Double.parseDouble(activity.getChartPeriod());
        double stopLossPrice = lineEntity.getPrice();
        int stopLoss = lineEntity.getStopLoss();
        // A line below the reference becomes the bottom price, otherwise the top; the side it was
        // loaded as is cleared first, so a top line at 105 moved to 95 with reference 100 leaves
        // top empty and bottom "95.0".
        if (stopLossPrice < currentPrice) {
            if (stopLoss == 1) {
                warningBean.setPriceTop("");
            }
            warningBean.setPriceBottom(String.valueOf(stopLossPrice));
        } else {
            if (stopLoss == 2) {
                warningBean.setPriceBottom("");
            }
            warningBean.setPriceTop(String.valueOf(stopLossPrice));
        }
        MarketCache.getInstance().putList("PriceWarning", warningBeans);
        if (activity != null) {
            String exchangeNo = warningBean.getExchangeNo();
            String commodityNo = warningBean.getCommodityNo();
            String contractNo = warningBean.getContractNo();

            // Subscribes the contract's quotes on the session's market client and through
            // MarketSubscriber.
            SessionManager.getInstance().getMarketClient().subscribe(exchangeNo, commodityNo, contractNo);

            MarketSubscriber.getInstance(activity.getActionBarHost(), activity).subscribe(true, exchangeNo, commodityNo, contractNo);
        }

        NotificationEvent event = new NotificationEvent();
        event.setTypeName("PriceWarningChanged");

        EventBus.getDefault().post(event);
        handler.sendEmptyMessage(11);
    }

    /**
     * Picks the loader for the current chart type; for any other type nothing is loaded.
     */
    public void loadLines() {
        if (chartType == 1) {
            loadMinuteLines();
        } else if (chartType == 2) {
            loadCandleLines();
        }
    }

}
