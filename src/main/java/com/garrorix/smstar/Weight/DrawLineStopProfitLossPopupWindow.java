/*
 * Lays an editable line overlay on the market screen's chart, with one horizontal line for each
 * open position and one for each of its take-profit or stop-loss orders, and turns the user's line
 * edits into stop-order requests. The constructor must run initViews, then initChartData, then
 * registerOrderListeners, because chart bounds are pushed into the overlay view and the trade
 * client comes from the activity. The overlay view reports selection, drags, zooming and save
 * prompts as numbered messages to the shared handler. Server replies arrive through callbacks on
 * the trade client and are posted to the same handler, which resets the buttons and asks the
 * activity to reload. Line geometry comes from the minute chart in mode 1 and from the candle
 * chart's transformer in mode 2.
 */
package com.garrorix.smstar.Weight;

import ML.Models.EnumList;
import ML.Models.RspBaseInfoOuterClass;
import ML.Models.RspErrInfoOuterClass;
import ML.Models.Trade.RspRemoveStopSurplusAndLossOuterClass;
import ML.Models.Trade.RspStopSurplusAndLossOrderActOuterClass;

import callback.ResponseCallback;
import api.TradeApi;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.ui.dialog.SessionManager;

import app.util.PriceFormatter;
import app.util.ToastUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalhwkhw.moni.R;
import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.PositionData;
import com.github.mikephil.charting.data.StopLossProfit;
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.garrorix.smstar.Activity.MarketActivity;
import com.garrorix.smstar.Bean.LineEntity;
import com.garrorix.smstar.zxchart.MinuteChartView;
import com.zhy.autolayout.utils.AutoUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import marketfront.api.Models.RspMarketContractOuterClass;

/**
 * Popup that hosts the overlay, a volume field with its own price keyboard, and save and delete
 * buttons; the context passed in must be a MarketActivity, because initChartData casts it.
 */
public class DrawLineStopProfitLossPopupWindow extends PopupWindow implements View.OnClickListener {
    private View rootView;
    private CombinedChart combinedChart;
    private MarketActivity marketActivity;
    /**
     * Chart kind taken from marketActivity.getCurrentPage(): 1 uses the minute chart and 2 the
     * candle chart, and any other value leaves the lines unbuilt and the labels at "0".
     */
    private int chartMode = 2;
    /**
     * Cached positions that every rebuild iterates; it is refilled in place with clear and addAll
     * rather than replaced, so it is never null.
     */
    private List<PositionData> positionDataList = new ArrayList<>();
    /**
     * Reusable two-slot buffers for the chart transformer, which converts in place; slot 0 is x
     * and slot 1 is y.
     */
    private float[] tempPoint = new float[2];
    private float[] valuePoint = new float[2];
    /**
     * Inset that keeps line labels 15 dp in from the candle chart's right edge; recomputed on
     * every geometry refresh.
     */
    private float offsetPx;
    private float chartWidth;
    private float chartHeight;
    /**
     * Vertical animation phase of the candle chart; prices are multiplied by it before being
     * mapped to pixels, so lines follow a chart that is still animating.
     */
    private float phaseY;
    /**
     * Value-to-pixel mapping of the last candle data set; it is refreshed only when that chart has
     * data sets, otherwise the previous instance stays in use.
     */
    private Transformer transformer;
    private Context context;
    private DrawLineView chartLineView;
    private MinuteChartView minuteChartView;
    private TradeApi pushClient;
    private ResponseCallback<RspStopSurplusAndLossOrderActOuterClass.RspStopSurplusAndLossOrderAct> orderCallback;
    private CustomAlertDialog confirmDialog;
    /**
     * Minimum price step from PriceFormatter, used by snapToTick so that dragged lines land on
     * valid prices.
     */
    private double priceTick;
    private PriceFormatter priceHelper;
    private NumberFormat numberFormat = NumberFormat.getNumberInstance();
    private LineEntity selectedLine; //用于保存当前modify的line数据
    private LineEntity pendingSelectLine; //用于记录需要自动被选中的画线

    /**
     * Same list instance on every rebuild: it is cleared, refilled and handed to
     * chartLineView.setLines again.
     */
    private List<LineEntity> lineEntities = new ArrayList<>();
    private RspMarketContractOuterClass.RspMarketContract marketContract;

    /**
     * Bound by ButterKnife in initViews; these views are null until then.
     */
    @BindView(R.id.bt_save)
    Button bt_save;
    @BindView(R.id.bt_delete)
    Button bt_delete;
    @BindView(R.id.ll_count)
    LinearLayout ll_count;
    @BindView(R.id.et_count)
    CustomKeyboardEditText et_count;
    @BindView(R.id.ll_view_content)
    LinearLayout ll_view_content;
    @BindView(R.id.view_keyboard_view)
    LinearLayout view_keyboard_view;

    private LinearLayout keyboardContainer;
    private KeyboardView keyboardView;
    private ImageView keyboardIconView;
    private TextView keyboardTopText;
    /**
     * Screen height passed in by the caller; initViews subtracts a scaled margin from it to size
     * the popup.
     */
    private int windowHeight;


    public DrawLineStopProfitLossPopupWindow(Context context, int windowHeight, RspMarketContractOuterClass.RspMarketContract marketContract) {
        this.context = context;
        this.windowHeight = windowHeight;
        this.marketContract = marketContract;
        // Must run first: it creates chartLineView, which initChartData then uses for
        // setDrawBounds.
        initViews();
        // Sets marketActivity and pushClient, which registerOrderListeners and refreshLines need.
        initChartData();
        //注册回调函数
        try {
            // A failure to register is only printed, so the popup still opens but may not react to
            // server replies.
            registerOrderListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Draws the first set of lines from the positions cached by initChartData.
        refreshLines();
    }

    /**
     * Sends a create or modify stop request for one line; the reply comes back through
     * orderCallback as handler message 11 or 12, which closes the loading state by reloading.
     */
    private void sendStopOrder(LineEntity lineEntity) {
        //提示语
        marketActivity.showLoadingDialogWithText("请稍后...");
        // Default trigger control for new orders, and the fallback when a stored code is neither
        // 0, 1 nor 2.
        EnumList.MLTriggerControlType mlTriggerControlType = EnumList.MLTriggerControlType.ML_TRIGGERCONTROL_POSITION;
        // A non-null ID means the line mirrors an existing order, so this is a modify: the stored
        // order type is reused and the stored code is mapped (0 to NONE, 1 to POSITION, 2 to
        // ORDER).
        if (lineEntity.getStopSurplusAndLossID() != null) {
            if (lineEntity.getMlTriggerControlType() == 0) {
                mlTriggerControlType = EnumList.MLTriggerControlType.ML_TRIGGERCONTROL_NONE;
            } else if (lineEntity.getMlTriggerControlType() == 1) {
                mlTriggerControlType = EnumList.MLTriggerControlType.ML_TRIGGERCONTROL_POSITION;
            } else if (lineEntity.getMlTriggerControlType() == 2) {
                mlTriggerControlType = EnumList.MLTriggerControlType.ML_TRIGGERCONTROL_ORDER;
            }
            // The first numeric argument is marketActivity.getChartPeriod() parsed as a double,
            // the same value updateLineLabel compares against; a non-numeric value throws
            // NumberFormatException here.
            SessionManager.getInstance().getStopOrderApi().placeStopOrder(marketActivity, Double.parseDouble(marketActivity.getChartPeriod()),
                    lineEntity.getVolume(),
                    marketContract.getCommodityNo(),
                    lineEntity.getCommodityType(), marketContract.getContractNo(),
                    marketContract.getExchangeNo(), lineEntity.getOrderType(), lineEntity.getLevelOverPricePoints()
                    , lineEntity.getDirection(), lineEntity.getStopLossOverPricePoints(),
                    lineEntity.getStopLossTriggerPrice(), lineEntity.getTimeInForceType(), lineEntity.getStopSurplusTriggerPrice(),
                    lineEntity.getStopSurplusAndLossID(), lineEntity.getFloss(), mlTriggerControlType);
        } else {
            // New line: order type "0", an empty ID and position trigger control, with both
            // trigger prices as updateLineLabel last set them, so one side is 0 unless an original
            // price was kept.
            SessionManager.getInstance().getStopOrderApi().placeStopOrder(marketActivity, Double.parseDouble(marketActivity.getChartPeriod()), lineEntity.getVolume(),
                    marketContract.getCommodityNo(),
                    lineEntity.getCommodityType(), marketContract.getContractNo(),
                    marketContract.getExchangeNo(), "0", lineEntity.getLevelOverPricePoints()
                    , lineEntity.getDirection(), lineEntity.getStopLossOverPricePoints(),
                    lineEntity.getStopLossTriggerPrice(), lineEntity.getTimeInForceType(), lineEntity.getStopSurplusTriggerPrice(),
                    "", lineEntity.getFloss(), EnumList.MLTriggerControlType.ML_TRIGGERCONTROL_POSITION);
        }
    }

    /**
     * Builds the confirm dialog once and reuses it; the listeners read selectedLine and
     * pendingSelectLine at click time, so each showing acts on the current values.
     */
    private void showSaveDialog() {
        if (confirmDialog == null) {
            confirmDialog = new CustomAlertDialog(context).build();
            confirmDialog.setMessage("是否保存刚才修改的画线？");
            confirmDialog.setPositiveButton("保存", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                    // Saves whatever line the overlay has selected now. pendingSelectLine is left
                    // set, so the next rebuild in loadMinuteLines or loadCandleLines marks the
                    // matching line as selected again.
                    selectedLine = chartLineView.getSeletedLine();
                    sendStopOrder(selectedLine);
                }
            });
            confirmDialog.setNegativeButton("不保存", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                    // Discard puts the overlay's copy of the pending line back, then clears it so
                    // no later rebuild selects it.
                    chartLineView.restoreLine(pendingSelectLine);
                    pendingSelectLine = null;
                }
            });
        }
        confirmDialog.show();
    }

    /**
     * Turns a line's pixel position into a tick-snapped price, decides whether it is a take-profit
     * or a stop-loss, sets the matching trigger prices and label, and pushes the line back to the
     * overlay.
     */
    private void updateLineLabel(LineEntity lineEntity) {
        String price = "0";
        if (chartMode == 1) {
            // Minute mode: loadMinuteLines stored y with the top padding added, so it is removed
            // here before converting back to a price.
            price = priceHelper.formatPrice(snapToTick(minuteChartView.yToPrice(lineEntity.getY() - minuteChartView.getTopPadding())));
        } else if (chartMode == 2) {
            // Re-reads the candle chart geometry before converting, because zooming or scrolling
            // may have changed the transform since the lines were built.
            combinedChart = marketActivity.getKlineChart();
            if (combinedChart != null) {
                ChartAnimator animator = combinedChart.getAnimator();
                ChartData candleData = combinedChart.getCandleData();
                if (candleData != null) {
                    List dataSetList = candleData.getDataSets();
                    if (dataSetList != null && dataSetList.size() > 0) {
                        ICandleDataSet iCandleDataSet = (ICandleDataSet) candleData.getDataSets().get(dataSetList.size() - 1);
                        List<PositionData> positionDataList = iCandleDataSet.getPositionDataList();
                        this.positionDataList.clear();
                        this.positionDataList.addAll(positionDataList);
                        transformer = combinedChart.getTransformer(iCandleDataSet.getAxisDependency());
                        chartWidth = combinedChart.getWidth();
                        phaseY = animator.getPhaseY();
                        offsetPx = Utils.convertDpToPixel(15);
                        chartHeight = combinedChart.getHeight();
                        float offetTop = combinedChart.getExtraTopOffset();
                        int chartTop = combinedChart.getTop();
                        int chartBottom = combinedChart.getBottom();
                        // Limits dragging in the overlay to the chart's plot area, from its top
                        // plus the extra top offset down to its bottom.
                        chartLineView.setDrawBounds(chartTop + (int) offetTop, chartBottom);
                    }
                }
            }
            // Mode 2 converts the line's own x and y; only y is used, snapped to the tick and then
            // formatted.
            valuePoint[0] = lineEntity.getX();
            valuePoint[1] = lineEntity.getY();
            // If the chart has no candle data sets, this uses the transformer kept from an earlier
            // refresh.
            transformer.pixelsToValue(valuePoint);
            valuePoint[1] = snapToTick(valuePoint[1]);
            price = priceHelper.formatPrice(valuePoint[1]);
        }
        // The price string is parsed back to a double below, so the formatter's output must be
        // plain numeric text.
        String labelStr = null;
        // Long lines (direction 1) above or at the reference value become take-profit; for
        // example, with a reference of 100 and a line at 101 with a volume of 2, the label reads
        // "101  止盈2手", lineType becomes 2 and the surplus trigger becomes 101.
        if (lineEntity.getDirection() == 1) {
            //buyer
            double priceCurrent = Double.parseDouble(price);
            // Reference value is marketActivity.getChartPeriod() parsed as a double; a price equal
            // to it counts as take-profit for both directions, because the short branch tests with
            // a strict greater-than.
            if (priceCurrent >= Double.parseDouble(marketActivity.getChartPeriod())) {
                labelStr = price + "  止盈" + lineEntity.getVolume() + "手";
                lineEntity.setLineType(2);
                lineEntity.setStopSurplusTriggerPrice(Double.parseDouble(price));
                // When an existing order whose stopLoss flag is 1 is dragged into the take-profit
                // zone and its loaded stop-loss trigger was non-zero, that trigger is restored
                // instead of being zeroed, so the other side of the order survives the edit.
                if (!TextUtils.isEmpty(lineEntity.getStopSurplusAndLossID())&&lineEntity.getStopLoss()==1&&lineEntity.getOriginalStopLossTriggerPrice()!=0) { //存在的订单并是止盈单,但是原来有止损变止盈的，止损价格不能设置为0
                    lineEntity.setStopLossTriggerPrice(lineEntity.getOriginalStopLossTriggerPrice());
                } else {
                    // Otherwise only the take-profit side is sent, with the stop-loss trigger at
                    // 0.
                    lineEntity.setStopLossTriggerPrice(0);
                }
            } else {
                labelStr = price + "  止损" + lineEntity.getVolume() + "手";
                lineEntity.setLineType(3);
                lineEntity.setStopLossTriggerPrice(Double.parseDouble(price));
                if (!TextUtils.isEmpty(lineEntity.getStopSurplusAndLossID())&&lineEntity.getStopLoss()==2&&lineEntity.getOriginalStopSurplusTriggerPrice()!=0) {  //存在的订单并是止损单
                    lineEntity.setStopSurplusTriggerPrice(lineEntity.getOriginalStopSurplusTriggerPrice());
                } else {
                    lineEntity.setStopSurplusTriggerPrice(0);
                }
            }
        } else {
            // seller
            double priceCurrent = Double.parseDouble(price);
            // Short side mirrors the long side: above the reference is stop-loss (lineType 3), and
            // at or below it is take-profit (lineType 2).
            if (priceCurrent > Double.parseDouble(marketActivity.getChartPeriod())) {
                labelStr = price + "  止损" + lineEntity.getVolume() + "手";
                lineEntity.setLineType(3);
                lineEntity.setStopLossTriggerPrice(Double.parseDouble(price));
                // Same rule as the long stop-loss branch: an existing order with stopLoss flag 2
                // keeps its original non-zero take-profit trigger.
                if (!TextUtils.isEmpty(lineEntity.getStopSurplusAndLossID())&&lineEntity.getStopLoss()==2&&lineEntity.getOriginalStopSurplusTriggerPrice()!=0) { //存在的订单并是止损单
                    lineEntity.setStopSurplusTriggerPrice(lineEntity.getOriginalStopSurplusTriggerPrice());
                } else {
                    lineEntity.setStopSurplusTriggerPrice(0);
                }
            } else {
                // Short take-profit, with the same rule for keeping the original stop-loss
                // trigger.
                labelStr = price + "  止盈" + lineEntity.getVolume() + "手";
                lineEntity.setLineType(2);
                lineEntity.setStopSurplusTriggerPrice(Double.parseDouble(price));
                if (!TextUtils.isEmpty(lineEntity.getStopSurplusAndLossID())&&lineEntity.getStopLoss()==1&&lineEntity.getOriginalStopLossTriggerPrice()!=0) { //存在的订单并是止盈单,但是原来有止损变止盈的，止损价格不能设置为0
                    lineEntity.setStopLossTriggerPrice(lineEntity.getOriginalStopLossTriggerPrice());
                } else {
                    lineEntity.setStopLossTriggerPrice(0);
                }
            }
        }
        // The label is set on the same LineEntity object that sendStopOrder later reads, so its
        // trigger prices match what is shown.
        lineEntity.setText(labelStr);
        chartLineView.updateLine(lineEntity);
    }

    /**
     * Rebuilds every line for the candle chart: it first refreshes the geometry from the last
     * candle data set, then adds one line per position followed by one line per stop entry of that
     * position.
     */
    private void loadCandleLines() {
        // Clears the drawn lines and returns when no positions are cached.
        if (positionDataList == null || positionDataList.size() <= 0) {
            lineEntities.clear();
            chartLineView.setLines(lineEntities);
            return;
        }
        // The geometry block matches the one in initChartData and updateLineLabel; all three must
        // stay in step, or lines would be placed with stale scales.
        combinedChart = marketActivity.getKlineChart();
        if (combinedChart != null) {
            ChartAnimator animator = combinedChart.getAnimator();
            ChartData candleData = combinedChart.getCandleData();
            if (candleData != null) {
                List dataSetList = candleData.getDataSets();
                if (dataSetList != null && dataSetList.size() > 0) {
                    ICandleDataSet iCandleDataSet = (ICandleDataSet) candleData.getDataSets().get(dataSetList.size() - 1);
                    List<PositionData> positionDataList = iCandleDataSet.getPositionDataList();
                    this.positionDataList.clear();
                    this.positionDataList.addAll(positionDataList);
                    transformer = combinedChart.getTransformer(iCandleDataSet.getAxisDependency());
                    chartWidth = combinedChart.getWidth();
                    phaseY = animator.getPhaseY();
                    offsetPx = Utils.convertDpToPixel(15);
                    chartHeight = combinedChart.getHeight();
                    float offetTop = combinedChart.getExtraTopOffset();
                    int chartTop = combinedChart.getTop();
                    int chartBottom = combinedChart.getBottom();
                    chartLineView.setDrawBounds(chartTop + (int) offetTop, chartBottom);
                }
            }
        }
        // The loop below reads the field, which has just been refilled from the chart's data set,
        // not the list the guard checked.
        lineEntities.clear();
        // Order matters to the overlay: each position line is added directly before its own stop
        // lines.
        for (PositionData positionData : positionDataList) {
            LineEntity lineEntity = new LineEntity();
            tempPoint[0] = 0;
            // Only y matters for a horizontal line, so x is set to 0 and later replaced by the
            // right-edge inset; the price is scaled by phaseY to match the chart's drawing.
            tempPoint[1] = (float) positionData.getPrice() * phaseY;
            transformer.pointValuesToPixel(tempPoint);
            String text = "";
            // Label example: a long position of 3 lots with a floating profit of 1234.5 in
            // currency "USD" reads "多3手  1234.50USD", using numberFormat's fixed two decimals and
            // no grouping.
            text += positionData.getDirection() == 1 ? "多" : "空";
            text += positionData.getVolume() + "手  ";
            text += numberFormat.format(positionData.getFloatProfit()) + positionData.getCurrencyNo();
            lineEntity.setDirection(positionData.getDirection());
            lineEntity.setPrice(positionData.getPrice());
            // Every line is anchored at the chart width minus the 15 dp inset.
            lineEntity.setX(chartWidth - offsetPx);
            lineEntity.setY(tempPoint[1]);
            // Type 1 marks a position line; handler message 1 treats such a selection as
            // read-only.
            lineEntity.setLineType(1);
            lineEntity.setVolume(positionData.getVolume());
            lineEntity.setPosiVolume(positionData.getVolume());
            lineEntity.setText(text);
            lineEntity.setPositionText(text);
            lineEntity.setLocalPositionNo(positionData.getLocalPositionNo());
            lineEntity.setCommodityType(positionData.getCommodityType());
            // Re-selects a line after a rebuild; position lines are matched by local position
            // number. The pending line is cleared on the first match, so at most one line is
            // selected.
            if (pendingSelectLine != null && pendingSelectLine.getLineType() == 1
                    && pendingSelectLine.getLocalPositionNo().equals(positionData.getLocalPositionNo())) {
                lineEntity.setSelect(true);
                pendingSelectLine = null;
            }
            lineEntities.add(lineEntity);
            // Each stop entry becomes its own line: stopLoss value 1 gives take-profit (type 2),
            // and any other value gives stop-loss (type 3).
            List<StopLossProfit> stopLossProfitList = positionData.getList();
            if (stopLossProfitList != null && stopLossProfitList.size() > 0) {
                for (StopLossProfit stopLossProfit : stopLossProfitList) {
                    LineEntity line = new LineEntity();
                    tempPoint[0] = 0;
                    tempPoint[1] = (float) stopLossProfit.getPrice() * phaseY;
                    transformer.pointValuesToPixel(tempPoint);
                    line.setStopLoss(stopLossProfit.getStopLoss());
                    String stopText = stopLossProfit.getPrice() + "  ";
                    if (stopLossProfit.getStopLoss() == 1) { //profit
                        stopText += "止盈";
                        line.setLineType(2);
                    } else {
                        stopText += "止损";
                        line.setLineType(3);
                    }
                    stopText += stopLossProfit.getVolume() + "手 ";
                    line.setDirection(stopLossProfit.getPositionDirection());
                    // Stop lines keep the position's entry price while their y comes from the stop
                    // price.
                    line.setPrice(positionData.getPrice());
                    line.setX(chartWidth - offsetPx);
                    line.setY(tempPoint[1]);
                    line.setVolume(stopLossProfit.getVolume());
                    // The position's volume is kept as the ceiling that the volume field's text
                    // watcher enforces.
                    line.setPosiVolume(positionData.getVolume());
                    line.setText(stopText);
                    line.setStopSurplusAndLossID(stopLossProfit.getStopSurplusAndLossID());
                    line.setStopLossTriggerPrice(stopLossProfit.getStopLossTriggerPrice());
                    line.setStopSurplusTriggerPrice(stopLossProfit.getStopSurplusTriggerPrice());
                    line.setStopLossOverPricePoints(stopLossProfit.getStopLossOverPricePoints());
                    line.setLevelOverPricePoints(stopLossProfit.getLevelOverPricePoints());
                    line.setFloss(stopLossProfit.getFloss());
                    line.setTimeInForceType(stopLossProfit.getTimeInForceType());
                    line.setCommodityType(stopLossProfit.getCommodityType());
                    line.setOrderType(stopLossProfit.getOrderType());
                    line.setMlTriggerControlType(stopLossProfit.getMlTriggerControlType());
                    // Loaded trigger prices are kept as originals so updateLineLabel can restore
                    // the untouched side, and the delete button can tell whether both sides exist.
                    line.setOriginalStopLossTriggerPrice(stopLossProfit.getStopLossTriggerPrice());
                    line.setOriginalStopSurplusTriggerPrice(stopLossProfit.getStopSurplusTriggerPrice());
                    // Stop lines are re-selected by order ID instead of position number, and only
                    // when the pending line is itself of type 2 or 3.
                    if (pendingSelectLine != null && (pendingSelectLine.getLineType() == 2
                            || pendingSelectLine.getLineType() == 3)
                            && pendingSelectLine.getStopSurplusAndLossID() != null
                            && pendingSelectLine.getStopSurplusAndLossID().equals(stopLossProfit.getStopSurplusAndLossID())) {
                        line.setSelect(true);
                        pendingSelectLine = null;
                    }
                    lineEntities.add(line);
                }
            }
        }
        // Empty or not, the rebuilt list replaces whatever the overlay showed.
        chartLineView.setLines(lineEntities);
    }

    /**
     * Minute-chart version of loadCandleLines: it builds the same lines, but uses the chart's own
     * price-to-y mapping and does not refresh geometry, relying on the bounds set in
     * initChartData.
     */
    private void loadMinuteLines() {
        if (positionDataList == null || positionDataList.size() <= 0) {
            lineEntities.clear();
            chartLineView.setLines(lineEntities);
            return;
        }
        // Uses the positions cached by initChartData or reloadLines as they are.
        lineEntities.clear();
        for (PositionData positionData : positionDataList) {
            LineEntity lineEntity = new LineEntity();
            // priceToY is relative to the plot; the top padding is added when y is stored, and
            // updateLineLabel subtracts it again.
            float y = minuteChartView.priceToY((float) positionData.getPrice());
            String text = "";
            text += positionData.getDirection() == 1 ? "多" : "空";
            text += positionData.getVolume() + "手  ";
            text += numberFormat.format(positionData.getFloatProfit()) + positionData.getCurrencyNo();
            lineEntity.setDirection(positionData.getDirection());
            lineEntity.setPrice(positionData.getPrice());
            // Minute lines are anchored at the main plot width, not at an inset from the view
            // edge.
            lineEntity.setX(minuteChartView.getMainWidth());
            lineEntity.setY(y + minuteChartView.getTopPadding());
            lineEntity.setLineType(1);
            lineEntity.setVolume(positionData.getVolume());
            lineEntity.setPosiVolume(positionData.getVolume());
            lineEntity.setText(text);
            lineEntity.setPositionText(text);
            lineEntity.setLocalPositionNo(positionData.getLocalPositionNo());
            lineEntity.setCommodityType(positionData.getCommodityType());
            if (pendingSelectLine != null && pendingSelectLine.getLineType() == 1
                    && pendingSelectLine.getLocalPositionNo().equals(positionData.getLocalPositionNo())) {
                lineEntity.setSelect(true);
                pendingSelectLine = null;
            }
            lineEntities.add(lineEntity);
            List<StopLossProfit> stopLossProfitList = positionData.getList();
            if (stopLossProfitList != null && stopLossProfitList.size() > 0) {
                for (StopLossProfit stopLossProfit : stopLossProfitList) {
                    LineEntity line = new LineEntity();
                    // Stop lines use their own stop price for y, while their price field keeps the
                    // position's entry price.
                    float dy = minuteChartView.priceToY((float) stopLossProfit.getPrice());
                    line.setStopLoss(stopLossProfit.getStopLoss());
                    String stopText = stopLossProfit.getPrice() + "  ";
                    if (stopLossProfit.getStopLoss() == 1) { //profit
                        stopText += "止盈";
                        line.setLineType(2);
                    } else {
                        stopText += "止损";
                        line.setLineType(3);
                    }
                    stopText += stopLossProfit.getVolume() + "手 ";
                    line.setDirection(stopLossProfit.getPositionDirection());
                    // Apart from geometry, the fields copied here match loadCandleLines, so save
                    // and delete behave the same in both modes.
                    line.setPrice(positionData.getPrice());
                    line.setX(minuteChartView.getMainWidth());
                    line.setY(dy + minuteChartView.getTopPadding());
                    line.setVolume(stopLossProfit.getVolume());
                    line.setPosiVolume(positionData.getVolume());
                    line.setText(stopText);
                    line.setStopSurplusAndLossID(stopLossProfit.getStopSurplusAndLossID());
                    line.setStopLossTriggerPrice(stopLossProfit.getStopLossTriggerPrice());
                    line.setStopSurplusTriggerPrice(stopLossProfit.getStopSurplusTriggerPrice());
                    line.setStopLossOverPricePoints(stopLossProfit.getStopLossOverPricePoints());
                    line.setLevelOverPricePoints(stopLossProfit.getLevelOverPricePoints());
                    line.setFloss(stopLossProfit.getFloss());
                    line.setTimeInForceType(stopLossProfit.getTimeInForceType());
                    line.setCommodityType(stopLossProfit.getCommodityType());
                    line.setOrderType(stopLossProfit.getOrderType());
                    line.setOriginalStopLossTriggerPrice(stopLossProfit.getStopLossTriggerPrice());
                    line.setOriginalStopSurplusTriggerPrice(stopLossProfit.getStopSurplusTriggerPrice());
                    line.setMlTriggerControlType(stopLossProfit.getMlTriggerControlType());
                    // Same re-selection rule as the candle version: match by order ID, then clear
                    // the pending line.
                    if (pendingSelectLine != null && (pendingSelectLine.getLineType() == 2
                            || pendingSelectLine.getLineType() == 3)
                            && pendingSelectLine.getStopSurplusAndLossID() != null
                            && pendingSelectLine.getStopSurplusAndLossID().equals(stopLossProfit.getStopSurplusAndLossID())) {
                        line.setSelect(true);
                        pendingSelectLine = null;
                    }
                    lineEntities.add(line);
                }
            }
        }
        chartLineView.setLines(lineEntities);
    }

    /**
     * Rounds a price to the nearest multiple of the tick, with halves rounding up. With a tick of
     * 0.5 and a price of 10.3, 10.3 / 0.5 = 20.6 truncates to 20, giving 10.0; the remainder 0.3
     * is at least 0.25, so the result is 10.5.
     */
    private float snapToTick(float price) {
        // Goes through the decimal string, so the float is the one nearest the tick as printed
        // rather than a narrowing of the double's binary value.
        float tickPrice = Float.parseFloat(String.valueOf(priceTick));
        // The int cast truncates toward zero; with a zero tick the product is 0 and the remainder
        // is NaN, so 0 is returned.
        float finalPrice = ((int) (price / tickPrice)) * tickPrice;
        // Adds one tick when the remainder reaches half a tick, which turns the truncation into
        // round-half-up for positive prices.
        if ((price % tickPrice) >= tickPrice / 2) {
            finalPrice += tickPrice;
        }
        return finalPrice;
    }

    /**
     * Reads the activity's chart state into the fields every other method uses; it runs from the
     * constructor and again 200 ms after each zoom.
     */
    private void initChartData() {
        // Throws ClassCastException if the popup was opened from any context other than
        // MarketActivity.
        marketActivity = (MarketActivity) context;
        chartMode = marketActivity.getCurrentPage();
        pushClient = marketActivity.getTradeService();
        priceHelper = new PriceFormatter(context, marketContract.getExchangeNo(),
                marketContract.getCommodityNo());
        // The tick is fixed per exchange and commodity of the contract passed to the constructor.
        priceTick = priceHelper.getPriceTick();
        // Minute mode takes positions from the activity and bounds the overlay to the main plot,
        // from the top padding to the top padding plus the main height.
        if (chartMode == 1) {
            List<PositionData> positionDataList = marketActivity.getPositionData();
            this.positionDataList.clear();
            this.positionDataList.addAll(positionDataList);
            minuteChartView = marketActivity.getMinuteChart();
            if (minuteChartView != null) {
                int mainHeight = minuteChartView.getMainHeight();
                int topPadding = minuteChartView.getTopPadding();
                chartLineView.setDrawBounds(topPadding, topPadding + mainHeight);
            }
        } else if (chartMode == 2) {
            // Candle mode takes positions from the last data set of the candle chart instead of
            // from the activity.
            combinedChart = marketActivity.getKlineChart();
            if (combinedChart != null) {
                ChartAnimator animator = combinedChart.getAnimator();
                ChartData candleData = combinedChart.getCandleData();
                if (candleData != null) {
                    List dataSetList = candleData.getDataSets();
                    if (dataSetList != null && dataSetList.size() > 0) {
                        ICandleDataSet iCandleDataSet = (ICandleDataSet) candleData.getDataSets().get(dataSetList.size() - 1);
                        List<PositionData> positionDataList = iCandleDataSet.getPositionDataList();
                        this.positionDataList.clear();
                        this.positionDataList.addAll(positionDataList);
                        transformer = combinedChart.getTransformer(iCandleDataSet.getAxisDependency());
                        chartWidth = combinedChart.getWidth();
                        phaseY = animator.getPhaseY();
                        offsetPx = Utils.convertDpToPixel(15);
                        chartHeight = combinedChart.getHeight();
                        float offetTop = combinedChart.getExtraTopOffset();
                        int chartTop = combinedChart.getTop();
                        int chartBottom = combinedChart.getBottom();
                        chartLineView.setDrawBounds(chartTop + (int) offetTop, chartBottom);
                    }
                }
            }
        }
        // Fixed two decimals with no grouping separators, used for floating-profit labels; for
        // example, 12345.678 is shown as 12345.68.
        numberFormat.setGroupingUsed(false);
        numberFormat.setMinimumFractionDigits(2);
        numberFormat.setMaximumFractionDigits(2);
    }

    /**
     * Subscribes to stop-order replies on the trade client. Both callbacks act only on the packet
     * marked last, and they hand results to the handler so that view changes run on the handler's
     * thread.
     */
    private void registerOrderListeners() {
        // Kept in a field so that the dismiss listener can remove exactly this instance.
        orderCallback = new ResponseCallback<RspStopSurplusAndLossOrderActOuterClass.RspStopSurplusAndLossOrderAct>() {
            public boolean handled = false;

            @Override
            public void onResponse(RspStopSurplusAndLossOrderActOuterClass.RspStopSurplusAndLossOrderAct rsp) {
                RspBaseInfoOuterClass.RspBaseInfo baseInfo = rsp.getBaseInfo();
                RspErrInfoOuterClass.RspErrInfo errInfo = baseInfo.getErrInfo();
                errInfo.getErrorMsg();
                // Earlier packets of a multi-part reply are ignored; error ID 0 on the last one
                // counts as success.
                if (baseInfo.getBlsLast()) {
                    if (errInfo.getErrorID() == 0) {
                        // Message 11 resets the editing state and reloads, and message 12 shows
                        // "保存失败" and reloads.
                        handler.sendEmptyMessage(11);
                    } else {
                        handler.sendEmptyMessage(12);
                    }
                }
            }
        };
        // Added with addCallback and removed again in onDismiss.
        pushClient.addCallback(RspStopSurplusAndLossOrderActOuterClass.RspStopSurplusAndLossOrderAct.class, orderCallback);
        // Removal replies map to 13 (success) and 14 (failure); this callback is passed to
        // register and keeps no field reference.
        pushClient.register(RspRemoveStopSurplusAndLossOuterClass.RspRemoveStopSurplusAndLoss.class,
                new ResponseCallback<RspRemoveStopSurplusAndLossOuterClass.RspRemoveStopSurplusAndLoss>() {
            public boolean handled = false;

            @Override
            public void onResponse(RspRemoveStopSurplusAndLossOuterClass.RspRemoveStopSurplusAndLoss response) {
                super.onResponse(response);
                // Same last-packet rule as the order callback above.
                if (response.getBaseInfo().getBlsLast()) {
                    if (response.getBaseInfo().getErrInfo().getErrorID() == 0) {
                        handler.sendEmptyMessage(13);
                    } else {
                        handler.sendEmptyMessage(14);
                    }
                }
            }
        });
    }

    /**
     * Inflates the popup, binds the views, creates the line overlay and the custom keyboard, and
     * wires all the listeners; it must run before initChartData.
     */
    private void initViews() {
        rootView = View.inflate(context, R.layout.pop_drawline_stop_profit_loss, null);
        ButterKnife.bind(this, rootView);
        setContentView(rootView);
        // The popup fills the given window height minus a screen-scaled margin of 80 units.
        int co = AutoUtils.getPercentHeightSize(80);
        int height = windowHeight - co;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(height);
        setTouchable(true);
        // Returning false passes every touch on to normal dispatch, so the overlay and buttons
        // receive drags and taps.
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // A non-focusable popup that ignores outside touches leaves the screen behind it usable
        // while it is shown.
        setFocusable(false);
        setOutsideTouchable(false);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setInputMethodMode(INPUT_METHOD_FROM_FOCUSABLE);
        // Detaches the order-reply callback when the popup closes; exceptions are printed and
        // ignored.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (pushClient != null) {
                    try {
                        pushClient.removeCallback(RspStopSurplusAndLossOrderActOuterClass.RspStopSurplusAndLossOrderAct.class, orderCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        // The overlay gets the handler field, which is already built by its field initializer
        // because initializers run before the constructor body.
        chartLineView = new DrawLineView(context, 0, handler);
        //添加view
        ll_view_content.removeAllViews();
        ll_view_content.addView(chartLineView);

        // The price keyboard is inflated here and hosted in view_keyboard_view; et_count types
        // through it rather than the system keyboard.
        keyboardContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.price_input_keyboard, null);
        keyboardIconView = (ImageView) keyboardContainer.findViewById(R.id.price_input_keyboard_iv_top);
        keyboardView = (KeyboardView) keyboardContainer.findViewById(R.id.keyboard_view);
        keyboardTopText = (TextView) keyboardContainer.findViewById(R.id.price_input_keyboard_top);
        view_keyboard_view.removeAllViews();
        view_keyboard_view.addView(keyboardContainer);
        // Set again on each tap of the volume field.
        et_count.setKeyboard(keyboardView);
        keyboardIconView.setOnClickListener(this);
        et_count.setOnClickListener(this);
        ll_count.setOnClickListener(this);
        bt_save.setOnClickListener(this);
        bt_delete.setOnClickListener(this);
        et_count.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Keeps the typed volume between 1 and the position's volume, then updates the
            // selected line. For example, with a position volume of 3, typing 5 sets the text to
            // "3"; that fires this watcher again, which then applies 3.
            @Override
            public void afterTextChanged(Editable s) {
                String count = s.toString();
                if (!TextUtils.isEmpty(count) && selectedLine != null) {
                    // Integer.parseInt throws on text that is not a number; empty text is skipped
                    // by the check above.
                    if (Integer.parseInt(count) > selectedLine.getPosiVolume()) {
                        et_count.setText(String.valueOf(selectedLine.getPosiVolume()));
                        return;
                    } else if (Integer.parseInt(count) == 0) {
                        et_count.setText("1");
                        return;
                    }
                    // Volume changes relabel the line through updateLineLabel, so the trigger
                    // prices are recomputed from its current position.
                    selectedLine.setVolume(Integer.parseInt(count));
                    updateLineLabel(selectedLine);
                }
            }
        });
    }

    /**
     * Handles the save and delete buttons and shows or hides the volume keyboard.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_save:
                // Saves the overlay's current selection as it is.
                selectedLine = chartLineView.getSeletedLine();
                sendStopOrder(selectedLine);
                break;
            case R.id.bt_delete:
                selectedLine = chartLineView.getSeletedLine();
                // A line with an order ID is changed on the server; a line without one exists only
                // in the overlay.
                if (selectedLine.getStopSurplusAndLossID() != null) {
                    //提示语
                    marketActivity.showLoadingDialogWithText("请稍后...");
                    //止盈止损都存在时，只把所选一侧的触发价置0
                    if (selectedLine.getOriginalStopLossTriggerPrice() != 0 && selectedLine.getOriginalStopSurplusTriggerPrice() != 0) {
                        // When both trigger sides were loaded, deleting removes only the side this
                        // line shows, by resending the order with that trigger at 0.
                        EnumList.MLTriggerControlType mlTriggerControlType = EnumList.MLTriggerControlType.ML_TRIGGERCONTROL_POSITION;
                        if (selectedLine.getMlTriggerControlType() == 0) {
                            mlTriggerControlType = EnumList.MLTriggerControlType.ML_TRIGGERCONTROL_NONE;
                        } else if (selectedLine.getMlTriggerControlType() == 1) {
                            mlTriggerControlType = EnumList.MLTriggerControlType.ML_TRIGGERCONTROL_POSITION;
                        } else if (selectedLine.getMlTriggerControlType() == 2) {
                            mlTriggerControlType = EnumList.MLTriggerControlType.ML_TRIGGERCONTROL_ORDER;
                        }
                        // A take-profit entry (stopLoss 1) is resent with the surplus trigger at
                        // 0, keeping the stop-loss; the other branch zeroes the stop-loss and
                        // keeps the take-profit.
                        if (selectedLine.getStopLoss() == 1) {
                            SessionManager.getInstance().getStopOrderApi().placeStopOrder(marketActivity, Double.parseDouble(marketActivity.getChartPeriod()), selectedLine.getVolume(),
                                    marketContract.getCommodityNo(),
                                    selectedLine.getCommodityType(), marketContract.getContractNo(),
                                    marketContract.getExchangeNo(), selectedLine.getOrderType(), selectedLine.getLevelOverPricePoints()
                                    , selectedLine.getDirection(), selectedLine.getStopLossOverPricePoints(),
                                    selectedLine.getStopLossTriggerPrice(), selectedLine.getTimeInForceType(), 0,
                                    selectedLine.getStopSurplusAndLossID(), selectedLine.getFloss(), mlTriggerControlType);
                        } else {
                            SessionManager.getInstance().getStopOrderApi().placeStopOrder(marketActivity, Double.parseDouble(marketActivity.getChartPeriod()), selectedLine.getVolume(),
                                    marketContract.getCommodityNo(),
                                    selectedLine.getCommodityType(), marketContract.getContractNo(),
                                    marketContract.getExchangeNo(), selectedLine.getOrderType(), selectedLine.getLevelOverPricePoints()
                                    , selectedLine.getDirection(), selectedLine.getStopLossOverPricePoints(),
                                    0, selectedLine.getTimeInForceType(), selectedLine.getStopSurplusTriggerPrice(),
                                    selectedLine.getStopSurplusAndLossID(), selectedLine.getFloss(), mlTriggerControlType);
                        }

                    } else {
                        // With only one side set, the whole order is removed; the reply becomes
                        // message 13 or 14.
                        SessionManager.getInstance().getStopOrderApi().removeStopOrder(marketActivity, selectedLine.getStopSurplusAndLossID());
                    }

                } else {
                    // Unsaved line: it is removed locally, and message 13 reuses the success path
                    // to reset the controls and reload.
                    chartLineView.deleteSelectedLine();
                    handler.sendEmptyMessage(13);
                }
                break;
            case R.id.price_input_keyboard_iv_top:
                //隐藏键盘
                keyboardContainer.setVisibility(View.GONE);
                // Hiding the keyboard also switches the volume box back to its normal background.
                ll_count.setBackground(context.getResources().getDrawable(R.drawable.login_oval));
                break;
            // The field and its container show the keyboard in the same way.
            case R.id.et_count:
                view_keyboard_view.setVisibility(View.VISIBLE);
                if (keyboardContainer.getVisibility() == View.GONE) {
                    keyboardContainer.setVisibility(View.VISIBLE);
                }
                ll_count.setBackground(context.getResources().getDrawable(R.drawable.order_shapedown));
                et_count.setKeyboard(keyboardView);
                break;
            // Same action as tapping et_count, so a tap anywhere on the row opens the keyboard.
            case R.id.ll_count:
                view_keyboard_view.setVisibility(View.VISIBLE);
                if (keyboardContainer.getVisibility() == View.GONE) {
                    keyboardContainer.setVisibility(View.VISIBLE);
                }
                ll_count.setBackground(context.getResources().getDrawable(R.drawable.order_shapedown));
                et_count.setKeyboard(keyboardView);
                break;
            default:
                break;
        }
    }

    /**
     * Reloads positions from the activity and rebuilds; in mode 2, loadCandleLines then replaces
     * them with the candle data set's positions.
     */
    public synchronized void reloadLines() {
        List<PositionData> positionDataList = marketActivity.getPositionData();
        this.positionDataList.clear();
        this.positionDataList.addAll(positionDataList);
        // Modes other than 1 and 2 only refresh the cache.
        if (chartMode == 1) {
            loadMinuteLines();
        } else if (chartMode == 2) {
            loadCandleLines();
        }
    }

    /**
     * Rebuilds from the cached positions without fetching new ones.
     */
    public void refreshLines() {
        if (chartMode == 1) {
            loadMinuteLines();
        } else if (chartMode == 2) {
            loadCandleLines();
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * created the popup. Cases 0 and 2 fall through to re-enable the controls, and every other
     * case returns early.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes 0 to 5 are the ones the overlay is given the handler to send; 11 to 14 come
            // from the reply callbacks and the local delete.
            switch (msg.what) {
                case 0://刷新画线
                    // A drag has moved the line, so the selection is taken from the message and
                    // relabelled.
                    selectedLine = (LineEntity) msg.obj;
                    updateLineLabel(selectedLine);
                    break;
                case 1://选中画线，禁用编辑
                    // Position lines (type 1) can be inspected but not edited: the volume and
                    // header are shown, and all controls are disabled.
                    selectedLine = (LineEntity) msg.obj;
                    et_count.setText(String.valueOf(selectedLine.getVolume()));
                    if (selectedLine.getDirection() == 1) {//多
                        keyboardTopText.setText("全部多头持仓" + selectedLine.getPosiVolume() + "手");
                    } else {
                        keyboardTopText.setText("全部空头持仓" + selectedLine.getPosiVolume() + "手");
                    }
                    // Returns early so the re-enable block at the end is skipped.
                    ll_count.setEnabled(false);
                    et_count.setEnabled(false);
                    bt_save.setEnabled(false);
                    bt_delete.setEnabled(false);
                    return;
                case 2://选中画线，可编辑
                    // An editable selection shows its volume and the full position size in the
                    // keyboard header; the controls are enabled at the end.
                    selectedLine = (LineEntity) msg.obj;
                    et_count.setText(String.valueOf(selectedLine.getVolume()));
                    if (selectedLine.getDirection() == 1) {//多
                        keyboardTopText.setText("全部多头持仓" + selectedLine.getPosiVolume() + "手");
                    } else {
                        keyboardTopText.setText("全部空头持仓" + selectedLine.getPosiVolume() + "手");
                    }
                    break;
                case 3://弹出保存提示
                    // Kept so that the discard path can restore it and a later rebuild can select
                    // it again.
                    pendingSelectLine = (LineEntity) msg.obj;
                    showSaveDialog();
                    return;
                case 5://放大
                    // Zooming is only wired to the candle chart; in minute mode the message is
                    // ignored.
                    if (chartMode != 2) {
                        return;
                    }
                    // Clears the selection and disables editing, since a line's pixel position no
                    // longer matches its price after scaling.
                    marketActivity.scaleChart(1.4f, 1);
                    selectedLine = null;
                    chartLineView.clearSelection();
                    ll_count.setEnabled(false);
                    et_count.setEnabled(false);
                    bt_save.setEnabled(false);
                    bt_delete.setEnabled(false);
                    // Geometry is read again after 200 ms so the chart has applied its new scale
                    // before the lines are rebuilt.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initChartData();
                            refreshLines();
                        }
                    }, 200);
                    return;
                case 4://缩小
                    if (chartMode != 2) {
                        return;
                    }
                    marketActivity.scaleChart(0.8f, 1);
                    selectedLine = null;
                    chartLineView.clearSelection();
                    ll_count.setEnabled(false);
                    et_count.setEnabled(false);
                    bt_save.setEnabled(false);
                    bt_delete.setEnabled(false);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initChartData();
                            refreshLines();
                        }
                    }, 200);
                    return;
                // Success of a modify or delete: the activity reloads, the selection is cleared,
                // and the controls stay disabled until a new line is selected.
                case 11://修改成功
                case 13://删除成功
                    // Reload and a pending-refresh mark are requested from the activity; this code
                    // does not rebuild the lines itself.
                    marketActivity.reloadData();
                    chartLineView.clearSelection();
                    marketActivity.markPendingRefresh();
                    ll_count.setEnabled(false);
                    et_count.setEnabled(false);
                    bt_save.setEnabled(false);
                    bt_delete.setEnabled(false);
                    selectedLine = null;
                    return;
                // Failure keeps the selection, shows a short toast and reloads, so the lines can
                // return to their server state.
                case 12://修改失败
                    ToastUtils.showShortToast(context, "保存失败");
                    marketActivity.reloadData();
                    return;
                // Same handling as a failed save, with its own message.
                case 14://删除失败
                    ToastUtils.showShortToast(context, "删除失败");
                    marketActivity.reloadData();
                    return;
                default:
                    return;
            }
            // Reached only by cases 0 and 2, after a drag or an editable selection.
            ll_count.setEnabled(true);
            et_count.setEnabled(true);
            bt_save.setEnabled(true);
            bt_delete.setEnabled(true);
        }
    };
}
