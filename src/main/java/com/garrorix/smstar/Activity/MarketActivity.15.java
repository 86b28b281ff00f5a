package com.garrorix.smstar.Activity;

import ML.Models.EnumList;
import ML.Models.RspBaseInfoOuterClass;
import ML.Models.RspErrInfoOuterClass;
import ML.Models.Trade.ReqPlaceOrderOuterClass;
import ML.Models.Trade.RspBalanceBillOuterClass;
import ML.Models.Trade.RspCurrencyAccountOuterClass;
import ML.Models.Trade.RspCurrencyOuterClass;
import ML.Models.Trade.RspOrderActionOuterClass;
import ML.Models.Trade.RspTradeOuterClass;
import ML.Models.Trade.RtnCurrencyAccountOuterClass;
import ML.Models.Trade.RtnTradeOuterClass;

import callback.ResponseCallback;
import api.TradeApi;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import app.util.ActivityLogger;
import app.util.EventLogger;
import app.util.MarketDataManager;
import app.util.MarketSubscriber;
import app.util.ToastUtils;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.ConditionOrderData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.entity.AnalysisLine;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garrorix.smstar.Bean.AgreementInfoBean;
import com.garrorix.smstar.Weight.DrawLineOrderPopupWindow;
import com.garrorix.smstar.Weight.DrawLineStopProfitLossPopupWindow;
import com.garrorix.smstar.Weight.StopProfitLossOpenPopupWindow;
import com.garrorix.smstar.Weight.TimePeriodPopup;
import com.garrorix.smstar.zxchart.MinuteChartView;
import com.zhy.autolayout.AutoLayoutInfo;
import com.zhy.autolayout.AutoRelativeLayout;
import com.zhy.autolayout.attr.TextSizeAttr;
import com.zhy.autolayout.utils.AutoLayoutHelper;

import app.event.MarketEvent;
import app.kline.KLinePeriod;
import app.position.KLineFragment;
import app.position.MinuteFragment;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import marketfront.api.Models.RspMarketContractOuterClass;
import marketfront.api.Models.SendMarketResposeOuterClass;

import app.ui.dialog.ActivityStack;
import app.ui.dialog.AppConfig;
import app.ui.dialog.SharedPrefs;

public class MarketActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, TimePeriodPopup.OnPeriodSelectedListener {


    private float downTouchY;
    public boolean changed;
    private Handler uiHandler;
    private float alpha;
    private float totalMoveX;
    private float totalMoveY;
    private float moveOffsetY;
    private float lastTouchX;
    private List<PieEntry> pieEntries = new ArrayList<>();

    @ViewInject(com.dalhwkhw.moni.R.id.Kline)
    private RadioButton klineRadio;
    @ViewInject(com.dalhwkhw.moni.R.id.iv_collect)
    private ImageView collectImage;
    @ViewInject(com.dalhwkhw.moni.R.id.iv_stop_loss)
    private ImageView stopLossImage;
    @ViewInject(com.dalhwkhw.moni.R.id.tv_exit)
    private TextView exitText;
    @ViewInject(com.dalhwkhw.moni.R.id.dl_market)
    public DrawerLayout drawerLayout;
    @ViewInject(com.dalhwkhw.moni.R.id.rl_analysis_manage)
    private AutoRelativeLayout analysisManageLayout;

    private ResponseCallback<RspBalanceBillOuterClass.RspBalanceBill> balanceBillCallback;
    private int distinguishTodayFlag;
    private int insideOrOutsideFlag;
    private StopProfitLossOpenPopupWindow stopProfitLossOpenPopup;
    private Timer timer;
    private TimerTask timerTask;
    private DrawLineStopProfitLossPopupWindow drawLineStopProfitLossPopup;
    private DrawLineOrderPopupWindow drawLineOrderPopup;
    private MinuteFragment minuteFragment;
    private KLineFragment klineFragment;
    /**
     * Page 1 uses minuteFragment and page 2 uses klineFragment in the touch checks; page 3
     * bypasses touch interception.
     */
    private int currentPage = 1;
    private boolean balanceReady;
    private boolean orderReady;
    private boolean tradeReady;
    private boolean firstLoad;
    private boolean periodTitleShown;
    private boolean dataRequested;

    /**
     * Intercepts a mainly vertical drag and hands it to the registered TouchInterceptor listeners
     * instead of the child views. While the stop-profit/loss popup is showing, every touch is
     * swallowed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //如果正在弹出盈亏弹窗，禁用touch事件
        if (stopProfitLossOpenPopup != null && stopProfitLossOpenPopup.isShowing())
            return false;

        // On page 3, or while the right drawer is open, touches go to the children untouched and
        // no movement is tracked.
        if (currentPage == 3) return super.dispatchTouchEvent(ev);

        if (drawerLayout.isDrawerOpen(Gravity.RIGHT))
            return super.dispatchTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                changed = false;
                totalMoveY = 0;
                totalMoveX = 0;
                lastTouchX = ev.getRawX();
                // alpha holds the previous raw Y and is reset to the touch-down point here.
                downTouchY = alpha = ev.getRawY();
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                float x = ev.getRawX();
                float y = ev.getRawY();
                // These totals are sums of absolute steps, so jitter back and forth still grows
                // them.
                totalMoveX += Math.abs(x - lastTouchX);
                totalMoveY += Math.abs(y - alpha);
                moveOffsetY += (y - alpha);
                lastTouchX = x;
                alpha = y;
            }
            break;
        }
        // The drag is claimed once the vertical path exceeds the horizontal path and reaches 100
        // px. For example, steps of 30, 40 and 35 px down with 20 px sideways give 105 and 20, so
        // the drag is intercepted.
        if (totalMoveX < totalMoveY && totalMoveY >= 100) {
            // A touch that starts above the chart area on the minute page, or above the K-line
            // chart when nothing is being drawn, still goes to the children.
            if (currentPage == 1 && minuteFragment.getChartOffsetY() > downTouchY)
                return super.dispatchTouchEvent(ev);
            if (currentPage == 2 && klineFragment.getChartTopOnScreen() > downTouchY && !klineFragment.hasDrawData())
                return super.dispatchTouchEvent(ev);
            if (currentPage == 3) return super.dispatchTouchEvent(ev);
            changed = true;
            for (TouchInterceptor touchInterceptor : listeners)
                touchInterceptor.onTouch(ev);
            // Returning true here means the children never see the rest of the gesture, and
            // changed stays true until the next ACTION_DOWN.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public CombinedChart getKlineChart() {
        return klineFragment.getCombinedChart2();
    }

    private RspMarketContractOuterClass.RspMarketContract currentContract;
    /**
     * Used by placeOrder as the upper limit for opening limit orders.
     */
    private double currentPrice = 0;
    /**
     * Used by placeOrder as the lower limit for opening limit orders.
     */
    private double lastPrice = 0;
    private boolean touchLocked;

    public void setTouchLocked(boolean b) {
        touchLocked = b;
    }

    public interface RefreshCallback {
        public void onRefresh();
    }

    public KLinePeriod contractInfo;

    @Override
    public void onPeriodSelected(KLinePeriod contract) {
        contractInfo = contract;
        updatePeriodTitle(true);
    }

    private String chartPeriod = "0";

    public String getChartPeriod() {
        return chartPeriod;
    }

    private boolean configLoaded;
    private boolean currentCodeValid;
    private Handler workHandler;
    private boolean contractLoaded;
    private boolean accountLoaded;
    private Map<String, RspCurrencyOuterClass.RspCurrency> currencyMap;
    private List<SendMarketResposeOuterClass.SendMarketRespose> marketResponses;
    private boolean autoLoad;
    private SendMarketResposeOuterClass.SendMarketRespose sendMarketResponse;
    private MarketEvent klineCallback;

    public SendMarketResposeOuterClass.SendMarketRespose getSendMarketRespose() {
        return sendMarketResponse;
    }


    public void showLoginDrawer() {

        // The button label follows the stored login flag, which defaults to not logged in when
        // absent.
        if ((Boolean) SharedPrefs.get(AppConfig.PREFERENCE_IS_LOGIN, Boolean.FALSE)) {
            exitText.setText("退出登录");
        } else {
            exitText.setText("登录");
        }

        drawerLayout.openDrawer(Gravity.RIGHT, true);
    }


    /**
     * Clears the currency key and resubscribes only when this activity is on top. Pending work on
     * both handlers is dropped, which also cancels queued 50 ms subscribe retries, so that only
     * the delayed message 3 drives the reload.
     */
    @Override
    public void onReconnected() {
        super.onReconnected();
        setCurrencyKey("");
        if (ActivityStack.getInstance().currentActivity() instanceof MarketActivity)
            MarketSubscriber.getInstance(getMarketChannel(), this).resubscribe();
        workHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        //断线重连
        workHandler.sendEmptyMessageDelayed(3, 200);
        Log.e("已订阅的合约", "*****marketactivity中的断线重连方法*****");
    }

    public void reloadData() {
        closeLoadingDialog();
    }

    public String getSelectedPeriod() {
        return chartPeriod;
    }

    public void openIdeaActivity() {
        startActivity(new Intent(this, IdeaActivity.class));
        // Cleared after launching so the pending request is not handled twice.
        ideaPending = false;
    }

    /**
     * 请求资金账户信息
     */
    public void subscribeCurrencyAccount() {
        if (getTradeChannel() != null) {
            MarketDataManager.getInstance().subscribeCurrencyAccount(currencyAccountCallback, new MarketDataManager.MarketDataCallback() {
                @Override
                public void onResult(boolean success) {
                    updateBalanceState(success);
                }
            });
        } else {
            updateBalanceState(false);
            workHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    subscribeCurrencyAccount();
                }
            }, 50);
        }
    }

    private ArrayList<TouchInterceptor> listeners;

    public interface TouchInterceptor {
        public boolean onTouch(MotionEvent ev);
    }


    private ResponseCallback<RspCurrencyAccountOuterClass.RspCurrencyAccount> currencyAccountCallback;

    private List<AnalysisLine> analysisLines;

    public List<AnalysisLine> getAnalysisLines() {
        return analysisLines;
    }

    private boolean ideaPending;
    private double lastPrice2;

    /**
     * 资金账户变化通知
     */
    public void subscribeRtnCurrencyAccount() {

        // Unlike the other subscriptions, this one reports no ready state; it only retries until a
        // trade channel exists.
        if (getTradeChannel() != null) {
            MarketDataManager.getInstance().subscribeRtnCurrencyAccount(rtnCurrencyAccountCallback);
        } else {
            workHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    subscribeRtnCurrencyAccount();
                }
            }, 50);
        }
    }

    private ResponseCallback<RtnCurrencyAccountOuterClass.RtnCurrencyAccount> rtnCurrencyAccountCallback;

    public TradeApi getActionBarHost() {
        return getMarketChannel();
    }

    /**
     * Builds and sends one order for currentContract, which must be set first. orderType, buy,
     * openOrClose and validity index straight into enum values(), so each must be a valid ordinal
     * or the call throws before anything is sent.
     */
    public void placeOrder(int orderType, int buy, double price, int volume, int validity, int openOrClose, boolean cp, int stopLoss, int stopProfit, boolean yes) {
        ReqPlaceOrderOuterClass.ReqPlaceOrder.Builder builder = ReqPlaceOrderOuterClass.ReqPlaceOrder.newBuilder();
        builder.setClientComment("Android");
        builder.setClientUniqueId((String) SharedPrefs.get("uuid", ""));
        builder.setUserID("1");
        builder.setUserAccountNo("mrk");
        String exchangeNo = currentContract.getExchangeNo();
        builder.setExchangeNo(exchangeNo);
        int type = currentContract.getCommodityType().getNumber();
        builder.setCommodityType(EnumList.MLCommodityType.values()[type]);
        String commodityNo = currentContract.getCommodityNo();
        builder.setCommodityNo(commodityNo);
        builder.setContractNo(currentContract.getContractNo());
        EnumList.MLOrderType orderType1 = EnumList.MLOrderType.values()[orderType];
        String orderStr = "";
        if (orderType == 0) {
            orderStr = "市价";
        } else {
            orderStr = "限价";
        }
        builder.setOrderType(orderType1);
        EnumList.MLSideType sideType = EnumList.MLSideType.values()[buy];
        String direction = "";
        if (buy == 1) {
            direction = "买入";
        } else {
            direction = "卖出";
        }
        builder.setDirection(sideType);
        builder.setLimitPrice(price);
        builder.setVolume(volume);
        String type3 = "";
        if (openOrClose == 1) {// 开仓
            builder.setPositionEffectType(EnumList.MLPositionEffectType.ML_PositionEffect_OPEN);
            type3 = "开仓";
            //内盘限价单,价格不能超过涨停/跌停板价格
            if (orderType != 0) {
                insideOrOutsideFlag = currentContract.getInsideOrOutsideFlag();
                if (insideOrOutsideFlag == 1) {
                    Log.e("下单价格控制", "开仓操作--内盘:limitPrice=" + price + "-zhangting_price=" + currentPrice + "-dieting_price=" + lastPrice);
                    // The log labels currentPrice as the upper limit and lastPrice as the lower
                    // one, so the price must lie in [lastPrice, currentPrice]. With 4800 and 5200,
                    // a price of 5250 shows the dialog and returns without sending the order.
                    if (price > currentPrice || price < lastPrice) {
                        // The dialog is posted to the UI thread so this method does not have to be
                        // called from it; the bounds it shows come from getLimitLow/getLimitHigh,
                        // not from the two fields compared above.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getPagerAdapter(MarketActivity.this).reset()
                                        .setTitle("价格提示:")
                                        .setMessage("当前合约的下单价格需在" + getLimitLow(MarketActivity.this) + "-" + getLimitHigh(MarketActivity.this) + "范围之内")
                                        .setPositiveButton("知道了", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                getPagerAdapter(MarketActivity.this).dismiss();
                                            }
                                        }).show();
                            }
                        });
                        return;
                    }
                }
            }
        } else { //平仓
            builder.setPositionEffectType(EnumList.MLPositionEffectType.ML_PositionEffect_COVER);
            // NONE is the default cover type. It is overwritten with TODAY only when the
            // distinguish-today flag is 1 and the today box is ticked.
            builder.setCoverPositionType(EnumList.MLCoverPositionType.ML_COVERPOSITION_NONE);
            type3 = "平仓";
            if (distinguishTodayFlag == 1) {
                if (yes) { //勾选了平今仓
                    builder.setCoverPositionType(EnumList.MLCoverPositionType.ML_COVERPOSITION_TODAY);
                    builder.setCoverPositionPriorityType(EnumList.MLCoverPositionPriorityType.ML_COVERPOSITIONPRIORITY_NONE);
                } else {
                    //根据优先级设置平仓类型
                    int proprity = (Integer) SharedPrefs.get("set_pingcang_youxianji", 0);
                    if (proprity == 0) { //不设置优先级
                        builder.setCoverPositionPriorityType(EnumList.MLCoverPositionPriorityType.ML_COVERPOSITIONPRIORITY_NONE);
                    } else if (proprity == 1) { //先平今仓
                        builder.setCoverPositionPriorityType(EnumList.MLCoverPositionPriorityType.ML_COVERPOSITIONPRIORITY_TODAY);
                    } else { //先平昨仓
                        builder.setCoverPositionPriorityType(EnumList.MLCoverPositionPriorityType.ML_COVERPOSITIONPRIORITY_BEFORE);
                    }
                }
            }
        }
        builder.setLockPositionType(EnumList.MLLockPositionType.ML_LOCK_YES);
        String time = "";
        // A validity other than 0 or 1 leaves the time condition unset and logs an empty validity
        // label.
        if (validity == 0) {
            builder.setTimeCondition(EnumList.MLTimeInForceType.ML_ORDER_TIMEINFORCE_GFD);
            time = "当日有效";
        } else if (validity == 1) {
            builder.setTimeCondition(EnumList.MLTimeInForceType.ML_ORDER_TIMEINFORCE_GTC);
            time = "永久有效";
        }
        // Stop-loss and take-profit points are put on the order only when cp is true; otherwise
        // the values passed in are ignored.
        if (cp) {
            builder.setHasSetStopSurplusAndLoss(cp);
            builder.setStopLossPoints(stopLoss);
            builder.setStopSurplusPoints(stopProfit);
        }
        builder.setRequestID(1024);
        EventLogger eventLogger;
        String text;
        ActivityLogger activityLogger;
        ReqPlaceOrderOuterClass.ReqPlaceOrder build = builder.build();
        // Logging happens only after the send, so an order rejected by the price check above never
        // reaches either log.
        getTradeChannel().send("Order/ReqPlaceOrder", build);
        if (cp) {
            eventLogger = EventLogger.getInstance(this);
            text = "止盈止损开仓:品种类别:" + type + ",委托类型:" + orderStr + ",委托价格:" + price + ",买卖方向:" + direction + ",交易所编号:" + exchangeNo + ",品种编号:" + commodityNo + ",合约名称:" + currentContract.getContractName() + ",手数:" + volume + ",有效期类型:" + time + ",止盈点数:" + stopProfit + ",止损点数:" + stopLoss;
            eventLogger.log("", text);
            activityLogger = ActivityLogger.getInstance(this);
            text = "止盈止损开仓:品种类别:" + type + ",委托类型:" + orderStr + ",委托价格:" + price + ",买卖方向:" + direction + ",交易所编号:" + exchangeNo + ",品种编号:" + commodityNo + ",合约名称:" + currentContract.getContractName() + ",手数:" + volume + ",有效期类型:" + time + ",止盈点数:" + stopProfit + ",止损点数:" + stopLoss;
            activityLogger.write(text);
        } else {
            eventLogger = EventLogger.getInstance(this);
            text = "下单:品种类别:" + type + ",开平仓:" + type3 + ",委托类型:" + orderStr + ",委托价格:" + price + ",买卖方向:" + direction + ",交易所编号:" + exchangeNo + ",品种编号:" + commodityNo + ",合约名称：" + currentContract.getContractName() + ",手数:" + volume + ",有效期类型:" + time;
            eventLogger.log("", text);
            activityLogger = ActivityLogger.getInstance(this);
            text = "下单:品种类别:" + type + ",开平仓:" + type3 + ",委托类型:" + orderStr + ",委托价格:" + price + ",买卖方向:" + direction + ",交易所编号:" + exchangeNo + ",品种编号:" + commodityNo + ",合约名称：" + currentContract.getContractName() + ",手数:" + volume + ",有效期类型:" + time;
            activityLogger.write(text);
        }
    }

    private ResponseCallback<RspOrderActionOuterClass.RspOrderAction> rspOrderActionCallback;

    private List<ConditionOrderData> conditionOrders;

    /**
     * 订阅撤单应答
     */
    public void subscribeOrderAction() {
        if (getTradeChannel() != null) {
            MarketDataManager.getInstance().subscribeOrderAction(rspOrderActionCallback, new MarketDataManager.MarketDataCallback() {
                @Override
                public void onResult(boolean success) {
                    updateOrderState(success);
                }
            });
        } else {
            updateOrderState(false);
            workHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    subscribeOrderAction();
                }
            }, 50);
        }
    }

    private ArrayList<AgreementInfoBean> agreements;

    public List<AgreementInfoBean> getAgreements() {
        return agreements;
    }

    /**
     * Sizes the price text by character count: 9 or more gives 20 px, 6 or fewer gives 26 px, and
     * 7 or 8 gives 24 px. An empty string returns early. The view's layout params must be
     * AutoLayoutParams or the cast throws.
     */
    public void setAdaptiveTextSize(String price, TextView textView) {
        if (price.isEmpty() || textView == null) return;
        int length = price.length();
        if (length >= 9) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20F);
            AutoLayoutInfo layoutInfo = ((AutoLayoutHelper.AutoLayoutParams) textView.getLayoutParams()).getAutoLayoutInfo();
            // The size is recorded in the view's AutoLayout info as well, so the library's layout
            // pass applies the same value instead of the earlier one.
            layoutInfo.addAttr(new TextSizeAttr(20, 0, 0));
        } else if (length <= 6 || (length > 6 && length >= 9)) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26F);
            AutoLayoutInfo layoutInfo = ((AutoLayoutHelper.AutoLayoutParams) textView.getLayoutParams()).getAutoLayoutInfo();
            layoutInfo.addAttr(new TextSizeAttr(26, 0, 0));
        } else if (length > 6 && length < 9) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24F);
            AutoLayoutInfo layoutInfo = ((AutoLayoutHelper.AutoLayoutParams) textView.getLayoutParams()).getAutoLayoutInfo();
            layoutInfo.addAttr(new TextSizeAttr(24, 0, 0));
        }
    }

    public void subscribeTrade() {
        if (getTradeChannel() != null) {
            MarketDataManager.getInstance().subscribeTrade(rspTradeCallback, new MarketDataManager.MarketDataCallback() {
                @Override
                public void onResult(boolean success) {
                    updateTradeState(success);
                }
            });
        } else {
            updateTradeState(false);
            workHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    subscribeTrade();
                }
            }, 50);
        }
    }

    private ResponseCallback<RspTradeOuterClass.RspTrade> rspTradeCallback;


    public MinuteChartView getMinuteChart() {
        return minuteFragment.getChart();
    }


    /**
     * Shows a toast only on the last packet of the response. An error ID of 0 shows the success
     * text; anything else shows the server's message.
     */
    public void showCancelResult(RspOrderActionOuterClass.RspOrderAction response) {
        if (null != response) {
            RspBaseInfoOuterClass.RspBaseInfo baseInfo = response.getBaseInfo();
            RspErrInfoOuterClass.RspErrInfo errInfo = baseInfo.getErrInfo();
            if (baseInfo.getBlsLast()) {
                String msg = errInfo.getErrorMsg();
                int id = errInfo.getErrorID();
                ToastUtils.showShortToast(MarketActivity.this, id == 0 ? "撤单成功" : msg);
            }
        }
    }

    /**
     * 订阅成交通知
     */
    public void subscribeRtnTrade() {
        if (getTradeChannel() != null) {
            MarketDataManager.getInstance().subscribeRtnTrade(rtnTradeCallback);
        } else {
            workHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    subscribeRtnTrade();
                }
            }, 50);
        }
    }

    private ResponseCallback<RtnTradeOuterClass.RtnTrade> rtnTradeCallback;

    public List<ConditionOrderData> getConditionOrders() {
        return conditionOrders;
    }
}
