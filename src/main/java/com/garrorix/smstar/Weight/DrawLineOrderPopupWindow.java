/*
 * Shows a popup over the market screen where the condition orders of one contract appear as
 * horizontal lines that can be added, moved, saved and deleted, on either the minute chart
 * (chartType 1) or the K-line chart (chartType 2). Prices and pixel positions are converted with
 * the minute chart's priceToY/yToPrice or with the K-line chart's Transformer. loadChartData must
 * run before refreshLines, because it fills the chart references, transformer, formatter and order
 * list that the line builders read. Edits reported by DrawLineView through the handler update
 * currentLine. Save and delete go through ConditionOrderManager, whose results come back as
 * EventBus NotificationEvents and are turned into handler messages 11 to 14.
 */
package com.garrorix.smstar.Weight;

import ML.Models.Trade.RspQryConditionOrderOuterClass;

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
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.util.ConditionOrderManager;
import app.util.PriceFormatter;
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
import com.garrorix.smstar.zxchart.MinuteChartView;
import com.zhy.autolayout.utils.AutoUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import marketfront.api.Models.RspMarketContractOuterClass;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also acts as the click listener for the keyboard close icon, the lots field and its container,
 * and the save, delete and add buttons, all dispatched in onClick.
 */
public class DrawLineOrderPopupWindow    extends PopupWindow implements View.OnClickListener {
    private MinuteChartView minuteChart; // 分时图
    private CombinedChart combinedChart;
    private View rootView;
    private List<LineEntity> lineEntities = new ArrayList<>();
    /**
     * Overwritten from activity.getCurrentPage() on every loadChartData. Value 1 selects the
     * minute-chart path and 2 the K-line path; any other value builds no lines and leaves
     * updateLine's price at "0".
     */
    private int chartType=2;
    private PriceFormatter priceFormatter;
    /**
     * The line being edited. Set from handler messages and from the view's selection, and reset to
     * null after a save or delete succeeds or the K-line chart is rescaled.
     */
    private LineEntity currentLine;
    /**
     * Holds the line sent with message 3 while the save dialog is open. It is cleared by "don't
     * save", or when buildPriceLines/buildTimeLines meets the order with the same local order
     * number.
     */
    private LineEntity pendingLine;
    /**
     * Tick size from PriceFormatter; roundToStep snaps every pixel-derived price to a multiple of
     * it.
     */
    private double priceStep;
    private  CustomAlertDialog confirmDialog;
    private Context context;
    private TradeApi tradeSession;
    private MarketActivity activity;
    private List<RspQryConditionOrderOuterClass.RspQryConditionOrder> conditionOrders = new ArrayList<>();
    private RspMarketContractOuterClass.RspMarketContract contract;
    private int screenHeight;
    private Transformer transformer; // K线
    private float chartWidth; // K线画线区域宽度
    private float chartHeight; // K线画线区域高度
    private float pointerOffset; // K线画线X偏移
    private float phaseY; // 动画Y
    /**
     * Two-element [x, y] scratch buffers that the Transformer overwrites in place. Each conversion
     * must read its result before the next conversion reuses the array.
     */
    private float pixelBuffer[] = new float[2];
    private float valueBuffer[] = new float[2];
    private KeyboardView keyboard;  //手数输入键盘
    /**
     * Configured in loadChartData to exactly two decimals without grouping separators.
     */
    private NumberFormat priceFormat = NumberFormat.getNumberInstance();
    @BindView(R.id.rg_direction)
    RadioGroup rg_direction;
    @BindView(R.id.et_count)
    CustomKeyboardEditText et_count;
    @BindView(R.id.ll_count)
    LinearLayout ll_count;

    @BindView(R.id.bt_save)
    Button bt_save;
    @BindView(R.id.bt_delete)
    Button bt_delete;
    @BindView(R.id.bt_add)
    Button bt_add;

    @BindView(R.id.ll_view_content)
    LinearLayout ll_view_content;
    private DrawLineView orderLineView; // 画线框

    private LinearLayout keyboardContainer;
    private ImageView keyboardTopIcon;
    private TextView keyboardTopText;

    @BindView(R.id.view_keyboard_view)
    LinearLayout view_keyboard_view;

    /**
     * Given to DrawLineView in initView, and also fed messages 11 to 14 by this class. Each
     * message with an object carries the LineEntity it concerns.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    currentLine= (LineEntity) msg.obj;
                    // Re-derives the price and label from the line's new pixel position, then
                    // enables the lots, save and delete controls.
                    updateLine(currentLine);
                    ll_count.setEnabled(true);
                    et_count.setEnabled(true);
                    bt_save.setEnabled(true);
                    bt_delete.setEnabled(true);
                    break;
                case 2:
                    currentLine= (LineEntity) msg.obj;
                    // Copies the chosen line's volume and direction into the controls. A direction
                    // other than 1 or 2 leaves the radio group as it was.
                    et_count.setText(String.valueOf(currentLine.getVolume()));
                    if(currentLine.getDirection()==1){
                        rg_direction.check(R.id.bt_buy);
                    }else if(currentLine.getDirection()==2){
                        rg_direction.check(R.id.bt_sell);
                    }
                    ll_count.setEnabled(true);
                    et_count.setEnabled(true);
                    bt_save.setEnabled(true);
                    bt_delete.setEnabled(true);
                    break;
                case 3:
                    pendingLine= (LineEntity) msg.obj;
                    showSaveDialog();
                    break;
                case 4:
                    // Rescaling only applies to the K-line chart; on the minute chart the message
                    // is ignored.
                    if (chartType != 2) return;
                    activity.scaleChart(0.8F,1f);
                    currentLine=null;
                    orderLineView.clearHighlight();
                    // After 200 ms, loadChartData re-reads the transformer, size and draw bounds
                    // of the rescaled chart, and refreshLines re-maps every order price to a pixel
                    // row.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadChartData();
                            refreshLines();
                        }
                    },200);
                    break;
                case 5:
                    if (chartType != 2) return;
                    activity.scaleChart(1.4F,1f);
                    currentLine=null;
                    orderLineView.clearHighlight();
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadChartData();
                            refreshLines();
                        }
                    },200);

                    break;
                case 11://条件单新增或修改成功，重新加载数据
                    // A save succeeded: reload the activity's data and return the controls to
                    // their idle state, where only the add button is enabled.
                    activity.reloadData();
                    orderLineView.clearHighlight();
                    ll_count.setEnabled(false);
                    et_count.setEnabled(false);
                    bt_save.setEnabled(false);
                    bt_delete.setEnabled(false);
                    rg_direction.clearCheck();
                    bt_add.setEnabled(true);
                    currentLine=null;
                    // Drops the manager's pending state for the order that was just saved.
                    ConditionOrderManager.getInstance().clearPending();

                    break;
                case 12://条件单提交失败
                    // The toast says the save failed. Data is reloaded so the lines match the
                    // server state again.
                    ToastUtils.showShortToast(context,"保存失败");
                    activity.reloadData();//重新加载数据
                    break;
                case 13://条件单删除成功，重新加载数据
                    activity.reloadData();//重新加载数据
                    orderLineView.clearHighlight();
                    ll_count.setEnabled(false);
                    et_count.setEnabled(false);
                    bt_save.setEnabled(false);
                    bt_delete.setEnabled(false);
                    rg_direction.clearCheck();
                    bt_add.setEnabled(true);
                    // Same idle reset as message 11, but the manager's pending state is left
                    // untouched.
                    currentLine=null;
                    break;
                case 14://条件单删除失败
                    // The toast says the delete failed.
                    ToastUtils.showShortToast(context,"删除失败");
                    activity.reloadData();//重新加载数据
                    break;
            }
        }
    };

    /**
     * The order matters: initView creates orderLineView and binds the buttons; loadChartData needs
     * the view to set draw bounds; registerListener needs the tradeSession that loadChartData
     * fetched; refreshLines needs all of these.
     */
    public DrawLineOrderPopupWindow(Context context, int screenHeight,
                                    RspMarketContractOuterClass.RspMarketContract contract) {
        this.context = context;
        this.screenHeight = screenHeight;
        this.contract = contract;
        initView();
        loadChartData();
        registerListener();
        refreshLines();
    }

    /**
     * Pulls the chart mode, trade session, price formatter, tick size, condition orders and chart
     * geometry from the hosting activity. It runs again after each zoom message.
     */
    private void loadChartData(){
        // Guarded because this method runs more than once, and EventBus throws when the same
        // subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The context must be a MarketActivity; any other context fails here with a
        // ClassCastException.
        activity = (MarketActivity) context;
        int chartType = activity.getCurrentPage();
        this.chartType=chartType;
        tradeSession = activity.getTradeService();
        priceFormatter = new PriceFormatter(context, contract.getExchangeNo(),
                contract.getCommodityNo());
        priceStep = priceFormatter.getTickSize();
        // Copied into this window's own list, so later removals in removeOrdersWithId change only
        // that list.
        List<RspQryConditionOrderOuterClass.RspQryConditionOrder> tempConditionOrders = activity.getRawConditionOrders();
        conditionOrders.clear();
        if (tempConditionOrders.size() != 0) {
            conditionOrders.addAll(tempConditionOrders);
        }
        if (chartType == 1){
            minuteChart = activity.getMinuteChart();
            if (minuteChart != null) {
                int mainHeight = minuteChart.getMainHeight();
                int topPadding = minuteChart.getTopPadding();
                // Lines on the minute chart may move only between the top padding and the bottom
                // of the main area, e.g. padding 20 and main height 400 give bounds 20 to 420.
                orderLineView.setDrawBounds(topPadding, mainHeight + topPadding);
            }
        }else if (chartType == 2){
            combinedChart = activity.getKlineChart();
            if (combinedChart != null) {
                ChartAnimator anim = combinedChart.getAnimator();
                CandleData candleData = combinedChart.getCandleData();
                if (candleData != null) {
                    List<ICandleDataSet> dataSets= candleData.getDataSets();
                    if(dataSets!=null && dataSets.size()>0){
                        // Uses the last candle data set's axis to choose the transformer for
                        // price/pixel conversion.
                        ICandleDataSet set1 = candleData.
                                getDataSets().get(dataSets.size() - 1);
                        transformer = combinedChart.getTransformer(set1.getAxisDependency());
                        chartWidth = combinedChart.getWidth();
                        phaseY = anim.getPhaseY();
                        // The K-line line pointer is drawn 15 dp in from the right edge; see the X
                        // set in buildPriceLines.
                        pointerOffset = Utils.convertDpToPixel(15f);
                        chartHeight = combinedChart.getHeight();
                        int extraTopOffset = (int) combinedChart.getExtraTopOffset();
                        // The K-line draw area starts below the chart's extra top offset and ends
                        // at the chart's bottom.
                        int top = combinedChart.getTop() + extraTopOffset;
                        int bottom = combinedChart.getBottom();
                        orderLineView.setDrawBounds(top, bottom);
                    }
                }
            }
        }
        priceFormat.setGroupingUsed(false);
        priceFormat.setMinimumFractionDigits(2);
        priceFormat.setMaximumFractionDigits(2);
    }

    private void registerListener(){
        ConditionOrderManager.getInstance().register(context, tradeSession);
    }

    /**
     * Keeps only orders whose ConditionOrderID is null. On a change event the entries that carry
     * IDs are then replaced by the manager's current list.
     */
    private void removeOrdersWithId(List<RspQryConditionOrderOuterClass.RspQryConditionOrder> conditionOrders) {
        if (conditionOrders != null) {
            Iterator<RspQryConditionOrderOuterClass.RspQryConditionOrder> iterator = conditionOrders.iterator();
            while (iterator.hasNext()) {
                RspQryConditionOrderOuterClass.RspQryConditionOrder order = iterator.next();
                if (order.getConditionOrderID() != null) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Recomputes a line's price from its pixel Y, snaps it to the tick size, rebuilds the label,
     * sets the trigger type, and pushes the line back to the view.
     */
    private void updateLine(LineEntity lineEntity) {
        String orderPrice = "0";
        if (chartType == 1) {
            // Lines on the minute chart are stored with the top padding added, so it is removed
            // before converting Y to a price.
            float v0 = lineEntity.getY() - minuteChart.getTopPadding();
            float v = minuteChart.yToPrice(v0);
            v=roundToStep(v);
            orderPrice = priceFormatter.format(v);

        } else if (chartType == 2) {
            valueBuffer[0] = lineEntity.getX();
            valueBuffer[1] = lineEntity.getY();
            // Converts the pixel pair in place to chart values; index 1 then holds the price.
            transformer.pixelsToValue(valueBuffer);
            valueBuffer[1]= roundToStep(valueBuffer[1]);
            orderPrice = priceFormatter.format(valueBuffer[1]);
        }
        String s = "";
        // Direction 1 is labelled buy-open, 2 is sell-open, and 0 (no side chosen) gets no side
        // text.
        if (lineEntity.getDirection() == 1) {
            s = orderPrice + ",买开";
        } else if (lineEntity.getDirection() == 2) {
            s = orderPrice + ",卖开";
        } else {
            s = orderPrice + ",";
        }
        // The label is the price, the side text, then the volume followed by the lots unit.
        String text = s + lineEntity.getVolume() + "手";

        // The order price is compared with the value parsed from activity.getChartPeriod(). For
        // example, if that value is 3490, an order at 3500 gets trigger type 0 and one at 3480
        // gets type 1. A non-numeric string throws NumberFormatException.
        double currentPrice = Double.parseDouble(activity.getChartPeriod());
        double price = Double.parseDouble(orderPrice);
        if(price>=currentPrice){
            lineEntity.setTriggerConditionType(0);
        }else{
            lineEntity.setTriggerConditionType(1);
        }
        lineEntity.setPrice(Double.parseDouble(orderPrice));
        lineEntity.setText(text);
        lineEntity.setLineType(4);
        orderLineView.updateLine(lineEntity);
    }

    /**
     * Builds an unsaved, selected line with no order IDs. Volume comes from the lots field
     * (default 1) and the side from the radio group (0 when neither side is checked).
     */
    private LineEntity createNewLine() {
        LineEntity lineEntity = new LineEntity();
        String count="";
        if(!TextUtils.isEmpty(et_count.getText())){
            count=et_count.getText().toString();
        }else {
            count="1";
        }
        int direction=0;
        if(rg_direction.getCheckedRadioButtonId()!=-1){
            if(rg_direction.getCheckedRadioButtonId()==R.id.bt_buy){
                direction=1;
            }else  if(rg_direction.getCheckedRadioButtonId()==R.id.bt_sell){
                direction=2;
            }
        }else{
            direction=0;
        }

        if (chartType == 1) {
            int width = minuteChart.getMainWidth();
            // On the minute chart a new line starts at the activity's pre-settlement price,
            // stretched across the main width with its pointer in the middle.
            float y = minuteChart.priceToY((float) activity.getPreSettlementPrice());
            String orderPrice = priceFormatter.format(activity.getPreSettlementPrice());
            String s = orderPrice + ",";
            String text = s + count + "手";
            lineEntity.setPrice(Double.parseDouble(orderPrice));
            lineEntity.setVolume(Integer.parseInt(count));
            lineEntity.setX(width);
            lineEntity.setPointerX(width / 2);
            lineEntity.setY(y + minuteChart.getTopPadding());
            lineEntity.setText(text);
        } else {
            // Without a transformer the line is returned with no price or position set, only its
            // volume and label left unset as well.
            if (chartType != 2 || transformer == null) {
                return lineEntity;
            }
            // Places a new K-line line at the vertical middle of the chart. Integer division
            // applies, so a height of 601 with top 100 gives 300 + 100 = 400.
            float y = combinedChart.getHeight() / 2 + combinedChart.getTop();

            valueBuffer[0] = chartWidth;
            valueBuffer[1] = y;
            transformer.pixelsToValue(valueBuffer);
            // Snaps the price at that pixel row to the tick, e.g. 3501.3 with step 0.5 becomes
            // 3501.5.
            valueBuffer[1]= roundToStep(valueBuffer[1]);
            String orderPrice = priceFormatter.format(valueBuffer[1]);
            String s = orderPrice + ",";
            String text = s + count + "手";

            // 更新线上数据
            if (orderPrice != null) {
                lineEntity.setPrice(Double.parseDouble(orderPrice));
            }
            lineEntity.setVolume(Integer.parseInt(count));
            lineEntity.setX(chartWidth);
            lineEntity.setPointerX(chartWidth / 2F);
            lineEntity.setY(y);
            lineEntity.setText(text);
        }
        lineEntity.setLineType(4);
        lineEntity.setDirection(direction);
        lineEntity.setSelect(true);
        return lineEntity;
    }


    /**
     * Maps each condition order to a K-line line at its stop price. With no orders it offers a
     * single new default line instead.
     */
    private void buildPriceLines() {
        // Existing orders cannot be placed without a transformer, so the current lines are left
        // unchanged in that case.
        if (transformer == null && conditionOrders != null && conditionOrders.size() > 0) {
            return;
        }
        if (conditionOrders != null && conditionOrders.size() > 0) {
            lineEntities.clear();
            Iterator<RspQryConditionOrderOuterClass.RspQryConditionOrder> iterator =
                    conditionOrders.iterator();
            while (iterator.hasNext()) {
                RspQryConditionOrderOuterClass.RspQryConditionOrder conditionOrder = iterator.next();
                LineEntity lineEntity = new LineEntity();
                pixelBuffer[0] = 0F;
                // Only Y matters here. The stop price is scaled by the animator's Y phase before
                // conversion to pixels, matching how the chart is drawn mid-animation.
                pixelBuffer[1] = (float) conditionOrder.getStopPrice() * phaseY;
                transformer.pointValuesToPixel(pixelBuffer);

                String orderPrice = "";
                orderPrice += priceFormatter.format(conditionOrder.getStopPrice());
                String s = "";
                // Any direction number other than 1 is labelled as sell-open.
                if (conditionOrder.getDirection().getNumber() == 1) {
                    s = orderPrice + ",买开";
                } else {
                    s = orderPrice + ",卖开";
                }
                String text = s + conditionOrder.getVolume() + "手";
                lineEntity.setDirection(conditionOrder.getDirection().getNumber());
                lineEntity.setPrice(conditionOrder.getStopPrice());
                lineEntity.setX(chartWidth - pointerOffset);
                lineEntity.setY(pixelBuffer[1]);
                lineEntity.setLineType(4);
                lineEntity.setVolume(conditionOrder.getVolume());
                lineEntity.setText(text);

                lineEntity.setLocalOrderNo(conditionOrder.getLocalOrderNo());
                lineEntity.setCommodityType(conditionOrder.getCommodityType().getNumber());
                lineEntity.setConditionOrderID(conditionOrder.getConditionOrderID());
                lineEntity.setStopSurplusAndLossID(conditionOrder.getStopSurplusAndLossID());
                lineEntity.setStopLossTriggerPrice(conditionOrder.getStopLossTriggerPrice());
                lineEntity.setStopSurplusTriggerPrice(conditionOrder.getStopSurplusTriggerPrice());
                lineEntity.setStopLossOverPricePoints(conditionOrder.getStopLossOverPricePoints());
                lineEntity.setLevelOverPricePoints(conditionOrder.getLevelOverPricePoints());
                lineEntity.setTriggerConditionType(conditionOrder.getTriggerCondition().getNumber());
                lineEntity.setMlTriggerControlType(conditionOrder.getTriggerControl().getNumber());

                // After a reload, the order matching the line that was being saved is reselected,
                // and the held pendingLine is released at its first match.
                if (pendingLine != null && pendingLine.getLineType() == 4 &&
                        pendingLine.getLocalOrderNo().equals(conditionOrder.getLocalOrderNo())) {
                    lineEntity.setSelect(true);
                    pendingLine = null;
                }

                lineEntities.add(lineEntity);
            }
        } else {
            lineEntities.clear();
            // With no orders, the save button is enabled so the default line can be submitted
            // right away.
            bt_save.setEnabled(true);
            LineEntity lineEntity = createNewLine();
            lineEntities.add(lineEntity);
        }
        orderLineView.setLines(lineEntities);
        // May be null when no line is marked as selected.
        currentLine=orderLineView.getSeletedLine();
    }


    /**
     * Same mapping as buildPriceLines but for the minute chart: Y comes from priceToY plus the top
     * padding, and X from the main width.
     */
    private void buildTimeLines() {
        if (conditionOrders != null && conditionOrders.size() > 0) {
            lineEntities.clear();
            Iterator<RspQryConditionOrderOuterClass.RspQryConditionOrder> iterator =
                    conditionOrders.iterator();
            while (iterator.hasNext()) {
                RspQryConditionOrderOuterClass.RspQryConditionOrder conditionOrder = iterator.next();
                LineEntity lineEntity = new LineEntity();
                //计算线对应Y坐标
                float y = minuteChart.priceToY((float) conditionOrder.getStopPrice());
                String orderPrice = "";
                orderPrice += priceFormatter.format(conditionOrder.getStopPrice());
                String s = "";
                if (conditionOrder.getDirection().getNumber() == 1) {
                    s = orderPrice + ",买开";
                } else {
                    s = orderPrice + ",卖开";
                }
                String text = s + conditionOrder.getVolume() + "手";
                lineEntity.setDirection(conditionOrder.getDirection().getNumber());
                lineEntity.setPrice(conditionOrder.getStopPrice());
                lineEntity.setX(minuteChart.getMainWidth());
                lineEntity.setY(y + minuteChart.getTopPadding());
                lineEntity.setLineType(4);
                lineEntity.setVolume(conditionOrder.getVolume());
                lineEntity.setText(text);

                lineEntity.setLocalOrderNo(conditionOrder.getLocalOrderNo());
                lineEntity.setCommodityType(conditionOrder.getCommodityType().getNumber());
                lineEntity.setConditionOrderID(conditionOrder.getConditionOrderID());
                lineEntity.setStopSurplusAndLossID(conditionOrder.getStopSurplusAndLossID());
                lineEntity.setStopLossTriggerPrice(conditionOrder.getStopLossTriggerPrice());
                lineEntity.setStopSurplusTriggerPrice(conditionOrder.getStopSurplusTriggerPrice());
                lineEntity.setStopLossOverPricePoints(conditionOrder.getStopLossOverPricePoints());
                lineEntity.setLevelOverPricePoints(conditionOrder.getLevelOverPricePoints());
                lineEntity.setTriggerConditionType(conditionOrder.getTriggerCondition().getNumber());
                lineEntity.setMlTriggerControlType(conditionOrder.getTriggerControl().getNumber());


                if (pendingLine != null && pendingLine.getLineType() == 4 &&
                        pendingLine.getLocalOrderNo().equals(conditionOrder.getLocalOrderNo())) {
                    lineEntity.setSelect(true);
                    pendingLine = null;
                }

                lineEntities.add(lineEntity);
            }

        } else {
            lineEntities.clear();
            bt_save.setEnabled(true);
            LineEntity lineEntity = createNewLine();
            lineEntities.add(lineEntity);
        }

        orderLineView.setLines(lineEntities);
        currentLine=orderLineView.getSeletedLine();
    }


    /**
     * Rounds half up to the nearest tick. The double step goes through its string form to get a
     * float, e.g. "0.5" gives 0.5f.
     */
    private float roundToStep(float rawValue) {
        float stepValue = Float.parseFloat(String.valueOf(priceStep));
        // For raw 10.3 with step 0.5, the truncated multiple is 20 × 0.5 = 10.0.
        float v = (int) (rawValue / stepValue) * stepValue;
        float v1 = rawValue % stepValue;
        // The remainder 10.3 % 0.5 = 0.3 reaches half a step (0.25), so the result is 10.5; a
        // remainder of 0.2 would give 10.0.
        if (v1 >= stepValue / 2) {
            return v + stepValue;
        } else {
            return v;
        }

    }

    /**
     * Rebuilds every line from conditionOrders for the current chart mode.
     */
    public void refreshLines() {
        if (chartType == 1) {
            buildTimeLines();
        } else if (chartType == 2) {
            buildPriceLines();
        }
    }

    /**
     * Inflates and binds the layout, sizes the window, and wires the line view, custom keyboard
     * and all listeners.
     */
    private void initView() {
        rootView = View.inflate(context, R.layout.pop_drawline_order, null);
        ButterKnife.bind(this, rootView);
        setContentView(rootView);
        // The window height is the screen height minus the scaled size of 80 design units.
        int percentHeightSize = AutoUtils.getPercentHeightSize(80);
        int Height = screenHeight - percentHeightSize;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(Height);
        setTouchable(true);
        // Returning false lets every touch go through normal dispatch to the popup's views.
        setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // Not focusable and not dismissed by outside touches, so the chart behind keeps receiving
        // input while the popup is open.
        setFocusable(false);
        setOutsideTouchable(false);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_FROM_FOCUSABLE);
        // Undoes the registrations made by loadChartData and registerListener, so events stop
        // after dismissal.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                ConditionOrderManager.getInstance().unregister();
                if (EventBus.getDefault().isRegistered(DrawLineOrderPopupWindow.this)) {
                    EventBus.getDefault().unregister(DrawLineOrderPopupWindow.this);
                }
            }
        });

         // 创建画线视图并添加到内容布局中
          orderLineView=new DrawLineView(context,1,handler);
         ll_view_content.removeAllViews();
         ll_view_content.addView(orderLineView);
          // The custom lots keyboard is placed inside the popup and attached to the lots field,
          // not shown as the system input method.
          keyboardContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.price_input_keyboard, null);
          keyboardTopIcon = keyboardContainer.findViewById(R.id.price_input_keyboard_iv_top);
          keyboard = keyboardContainer.findViewById(R.id.keyboard_view);
          keyboardTopText = keyboardContainer.findViewById(R.id.price_input_keyboard_top);
          view_keyboard_view.removeAllViews();
          view_keyboard_view.addView(keyboardContainer);
          et_count.setKeyboard(keyboard);
          keyboardTopIcon.setOnClickListener(this);
          et_count.setOnClickListener(this);
          ll_count.setOnClickListener(this);
          bt_save.setOnClickListener(this);
          bt_delete.setOnClickListener(this);
          bt_add.setOnClickListener(this);
          et_count.addTextChangedListener(new TextWatcher() {
              @Override
              public void beforeTextChanged(CharSequence s, int start, int count, int after) {

              }

              @Override
              public void onTextChanged(CharSequence s, int start, int before, int count) {

              }

              @Override
              public void afterTextChanged(Editable s) {
                  // A value of 0 is rewritten to "1", which fires this watcher again with 1. An
                  // empty field sets the volume to 0, which the save paths reject. Any change
                  // redraws the current line.
                  String text = s.toString();
                  if (!TextUtils.isEmpty(text) && currentLine != null) {
                      if (Integer.parseInt(text) == 0) {
                          et_count.setText("1");
                          return;
                      }

                      currentLine.setVolume(Integer.parseInt(text));
                      updateLine(currentLine);
                  } else if (TextUtils.isEmpty(text) && currentLine != null) {
                      currentLine.setVolume(0);
                      updateLine(currentLine);
                  }
              }
          });

          // Changing the side updates the current line's direction and its label; with no current
          // line the change only affects future new lines.
          rg_direction.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
              @Override
              public void onCheckedChanged(RadioGroup group, int checkedId) {
                  if(currentLine!=null){
                      if(checkedId==R.id.bt_buy){
                          currentLine.setDirection(1);
                      }else if(checkedId==R.id.bt_sell){
                          currentLine.setDirection(2);
                      }
                      updateLine(currentLine);
                  }
              }
          });

    }

    /**
     * Shows a loading dialog. The outcome arrives later as a Condition_Order_Success or
     * Condition_Order_Failed event.
     */
    private void submitOrder(LineEntity lineEntity) {
        activity.showLoadingDialogWithText("请稍后...");
        ConditionOrderManager.getInstance().
                submitConditionOrder(contract, lineEntity);
    }

    /**
     * The dialog is built once and reused. Its buttons read currentLine and pendingLine when
     * clicked, not when the dialog is built.
     */
    private void showSaveDialog() {
        if (confirmDialog == null) {
            confirmDialog = new CustomAlertDialog(context).build();
            confirmDialog.setMessage("是否保存刚才修改的画线？");
            confirmDialog.setPositiveButton("保存", new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    confirmDialog.dismiss();
                    // Saves the view's selected line after the same side and volume checks as the
                    // save button.
                    currentLine = orderLineView.getSeletedLine();
                    if(rg_direction.getCheckedRadioButtonId()==-1){
                        ToastUtils.showLongToast(context,"请选择买卖方向");
                    }else if(currentLine.getVolume()==0){
                        ToastUtils.showLongToast(context,"请输入手数");
                    }else {
                        submitOrder(currentLine);
                    }

                }
            });
            confirmDialog.setNegativeButton("不保存", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDialog.dismiss();
                    // Puts the line back to the state kept in pendingLine, then drops it.
                    orderLineView.restoreLine(pendingLine);
                    pendingLine = null;
                }
            });
        }
        confirmDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Tapping the lots field or its container opens the custom keyboard and marks the next
            // input to reset the field.
            case R.id.et_count:
                et_count.setIsResetInput(true);
                view_keyboard_view.setVisibility(View.VISIBLE);
                if (keyboardContainer.getVisibility() == View.GONE) {
                    keyboardContainer.setVisibility(View.VISIBLE);
                    ll_count.setBackground(context.getResources().getDrawable(R.drawable.order_shapedown));
                    et_count.setKeyboard(keyboard);
                } else {
                    ll_count.setBackground(context.getResources().getDrawable(R.drawable.order_shapedown));
                    et_count.setKeyboard(keyboard);
                }
                break;
            case R.id.ll_count:
                et_count.setIsResetInput(true);
                view_keyboard_view.setVisibility(View.VISIBLE);
                if (keyboardContainer.getVisibility() == View.GONE) {
                    keyboardContainer.setVisibility(View.VISIBLE);
                    ll_count.setBackground(context.getResources().getDrawable(R.drawable.order_shapedown));
                    et_count.setKeyboard(keyboard);
                } else {
                    ll_count.setBackground(context.getResources().getDrawable(R.drawable.order_shapedown));
                    et_count.setKeyboard(keyboard);
                }
                break;
            // Hides only the keyboard content and restores the field's normal background.
            case R.id.price_input_keyboard_iv_top:
                keyboardContainer.setVisibility(View.GONE);
                ll_count.setBackground(context.getResources().getDrawable(R.drawable.login_oval));
                break;
            case R.id.bt_save:

                // Only the line selected in the view is saved; a side and a non-zero volume must
                // be chosen first.
                currentLine=orderLineView.getSeletedLine();
                if(currentLine==null){
                    return;
                }else{
                    if (rg_direction.getCheckedRadioButtonId() == -1) {
                        ToastUtils.showLongToast(context, "请选择买卖方向");
                    } else {
                        if (currentLine.getVolume() == 0) {
                            ToastUtils.showLongToast(context, "请输入手数");
                        } else {
                            //提交条件单
                            submitOrder(currentLine);
                        }
                    }
                }
                break;

            case R.id.bt_delete:
                currentLine=orderLineView.getSeletedLine();
                if(currentLine==null){
                    return;
                }else {
                    // A line without a ConditionOrderID was never submitted, so it is removed
                    // locally and handled like a successful delete. Otherwise the delete goes to
                    // the server and its result comes back as an event.
                    if(currentLine.getConditionOrderID()==null){
                        orderLineView.clearSelection();
                        handler.sendEmptyMessage(13);
                    }else {
                        activity.showLoadingDialogWithText("请稍后...");
                        ConditionOrderManager.getInstance().deleteConditionOrder(currentLine.getConditionOrderID());
                    }
                }
                break;
            case R.id.bt_add:
                // Only one line may be selected at a time; a new line is added only when none is
                // selected, and it is appended to the existing lines.
                currentLine=orderLineView.getSeletedLine();
                if(currentLine==null){
                    ll_count.setEnabled(true);
                    et_count.setEnabled(true);
                    bt_save.setEnabled(true);
                    bt_delete.setEnabled(true);
                    LineEntity newLine = createNewLine();
                    lineEntities.add(newLine);
                    orderLineView.setLines(lineEntities);
                    currentLine=orderLineView.getSeletedLine();
                }else{
                    ToastUtils.showLongToast(context,"请先保存当前画线");
                }
                break;
        }
    }
    /**
     * Runs on the main thread, so it can touch views directly. Each known event type is forwarded
     * to the handler or refreshes the lines.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NotificationEvent notifyEvent) {
        String typeName = notifyEvent.getTypeName();
        switch (typeName) {
            case "Condition_Order_Success": {
                handler.sendEmptyMessage(11);
                break;
            }
            case "Condition_Order_Failed": {
                handler.sendEmptyMessage(12);
                break;
            }
            case "Condition_Order_Change": {
                // Orders carrying IDs are dropped and replaced by the manager's list for the
                // activity's contract. Orders without IDs stay, then every line is rebuilt.
                removeOrdersWithId(conditionOrders);
                List<RspQryConditionOrderOuterClass.RspQryConditionOrder> tempConditionOrder =
                        ConditionOrderManager.getInstance().getConditionOrders(activity.getContract());
                if (tempConditionOrder != null) {
                    conditionOrders.addAll(tempConditionOrder);
                }
                refreshLines();
                break;
            }
            case "Condition_Delete_Success": {
                orderLineView.clearSelection();
                handler.sendEmptyMessage(13);
                break;
            }
            case "Condition_Delete_Failed": {
                handler.sendEmptyMessage(14);
                break;
            }
            default:
                break;
        }
    }

}
