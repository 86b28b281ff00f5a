package com.garrorix.smstar.Activity;

import ML.Models.Trade.RspBalanceBillOuterClass;
import ML.Models.Trade.RspOrderActionOuterClass;
import ML.Models.Trade.RspOrderOuterClass;
import ML.Models.Trade.RspQryConditionOrderOuterClass;
import ML.Models.Trade.RspQryStopSurplusAndLossOuterClass;
import ML.Models.Trade.RspRemoveStopSurplusAndLossOuterClass;
import ML.Models.Trade.RspTradeOuterClass;
import ML.Models.Trade.RtnOrderOuterClass;
import ML.Models.Trade.RtnTradeOuterClass;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;
import app.util.BackgroundExecutor;
import app.util.FlashAnimator;
import app.util.MarketDataManager;
import app.util.MarketSubscriber;
import app.chart.color.PreferenceKeys;
import app.ui.dialog.SharedPrefs;
import app.position.KLineFragment;
import app.position.MinuteFragment;
import com.dalhwkhw.moni.R;
import com.github.mikephil.charting.data.PositionData;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garrorix.smstar.Bean.AgreementInfoBean;
import com.garrorix.smstar.Bean.NotificationEvent;
import com.garrorix.smstar.Weight.DrawLineAnalysisPopupWindow;
import com.garrorix.smstar.Weight.DrawLineOrderPopupWindow;
import com.garrorix.smstar.Weight.DrawLineStopProfitLossPopupWindow;
import com.garrorix.smstar.Weight.TimePeriodPopup;
import com.zhy.autolayout.AutoRelativeLayout;
import receiver.MarketInfoReceiver;
import callback.ResponseCallback;
import java.util.ArrayList;
import java.util.List;
import marketfront.api.Models.AddMarketResponseOuterClass;
import marketfront.api.Models.RspMarketContractOuterClass;
import marketfront.api.Models.SendMarketConllectResposeOuterClass;
import marketfront.api.Models.SendMarketResposeOuterClass;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Market screen that reacts to pager page changes, clicks and period picks. Quote subscriptions
 * are taken in onResume and dropped in onStop, while channel listeners, receivers and handlers are
 * released in onDestroy.
 */
public class MarketActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, TimePeriodPopup.OnPeriodSelectedListener {

    @ViewInject(R.id.back)
    private ImageView backButton;

    @ViewInject(R.id.iv_collect)
    private ImageView collectIcon;

    @ViewInject(R.id.iv_stop_loss)
    private ImageView stopLossIcon;

    @ViewInject(R.id.stop_profit_loss)
    private ImageView stopProfitLossIcon;

    @ViewInject(R.id.rlyt_yqzz)
    private AutoRelativeLayout yqzzLayout;

    @ViewInject(R.id.tv_exit)
    private TextView exitText;

    @ViewInject(R.id.market_username_tv)
    private TextView usernameText;

    private Handler delayHandler;
    private Handler uiHandler;
    boolean destroyed;
    private ConditionOrderReceiver marketReceiver;


    @ViewInject(R.id.flush)
    private ImageView flushIcon;

    public double accountRate;
    private ResponseCallback<ML.Models.Trade.RspQryConditionOrderOuterClass.RspQryConditionOrder> conditionOrderCallback;
    private ResponseCallback<RspOrderOuterClass.RspOrder> orderCallback;
    private ResponseCallback<RtnOrderOuterClass.RtnOrder> rtnOrderCallback;
    private ResponseCallback<ML.Models.Trade.RspOrderActionOuterClass.RspOrderAction> rspOrderActionCallback;
    private ResponseCallback<ML.Models.Trade.RspTradeOuterClass.RspTrade> rspTradeCallback;
    private ResponseCallback<RtnTradeOuterClass.RtnTrade> rtnTradeCallback;
    private ResponseCallback<RspBalanceBillOuterClass.RspBalanceBill> balanceBillCallback;
    private IntentFilter receiverFilter;


    @ViewInject(R.id.rl_drawline_warning)
    private AutoRelativeLayout drawLineWarningLayout ;

    //是否显示止损线
    private Boolean showStopLossLine;
    //是否显示持仓价线
    private Boolean showPositionLine;
    //是否显示挂单价线
    private Boolean showOrderLine;
    //是否显示挂单价线
    private Boolean showPendingOrderLine;
    //是否显示警戒价线
    private Boolean showWarningLine;
    //是否显示画线分析
    private Boolean showAnalysisLine;
    private DrawLineStopProfitLossPopupWindow stopProfitLossPopup;
    private DrawLineOrderPopupWindow orderPopup;
    private MinuteFragment minuteFragment;
    private KLineFragment kLineFragment;
    private DrawLineAnalysisPopupWindow analysisPopup;
    private MarketInfoReceiver marketInfoReceiver;
    private boolean localReceiverRegistered;
    private AgreementInfoBean currentAgreement;
    private RspMarketContractOuterClass.RspMarketContract currentContract;
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Starts at -1, which matches no pager index.
     */
    private int currentPage = -1;
    private ArrayList<AgreementInfoBean> agreementList;
    private ArrayList<AgreementInfoBean> agreements;
    private List<PositionData> positionDataList;
    private boolean running;
    private ArrayList<RspQryConditionOrderOuterClass.RspQryConditionOrder> conditionOrderRecords;
    private boolean firstLoad;
    private boolean warningsLoaded;
    private ArrayList<RspOrderOuterClass.RspOrder> orderList;
    private boolean positionsLoaded;

    @Override
    protected void onDestroy() {
        // Everything after super.onDestroy sits in one try block, so the first step that throws
        // skips all the cleanup after it.
        super.onDestroy();
        releaseResources();
        if (!destroyed) {
            destroyed = true;
        }
        try{
            this.running = false;
            unregisterReceiver(marketReceiver);
            // popupShowing is a shared static flag, so it is reset only when this screen actually
            // dismisses a visible popup.
            if (stopProfitLossPopup != null) {
                if (stopProfitLossPopup.isShowing()) {
                    stopProfitLossPopup.dismiss();
                    PreferenceKeys.popupShowing = false;
                }
                stopProfitLossPopup = null;
            }
            if (orderPopup != null) {
                if (orderPopup.isShowing()) {
                    orderPopup.dismiss();
                    PreferenceKeys.popupShowing = false;
                }
                orderPopup = null;
            }
            if (analysisPopup != null) {
                if (analysisPopup.isShowing()) {
                    analysisPopup.dismiss();
                    PreferenceKeys.popupShowing = false;
                }
                analysisPopup = null;
            }
            // The flag pairs with the registration in onResume, so LocalBroadcastManager is never
            // asked to unregister a receiver it does not hold.
            if (marketInfoReceiver != null && localReceiverRegistered) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(marketInfoReceiver);
                localReceiverRegistered = false;
            }


            // These seven listeners share the trade channel with other screens and are removed one
            // by one by message class. The channel is re-fetched for each call.
            if (getTradeChannel() != null) {
                getTradeChannel().removeListener(RspQryConditionOrderOuterClass.RspQryConditionOrder.class, conditionOrderCallback);
                getTradeChannel().removeListener(RspOrderOuterClass.RspOrder.class, orderCallback);
                getTradeChannel().removeListener(RtnOrderOuterClass.RtnOrder.class, rtnOrderCallback);
                getTradeChannel().removeListener(RspOrderActionOuterClass.RspOrderAction.class, rspOrderActionCallback);
                getTradeChannel().removeListener(RspTradeOuterClass.RspTrade.class, rspTradeCallback);
                getTradeChannel().removeListener(RtnTradeOuterClass.RtnTrade.class, rtnTradeCallback);
                getTradeChannel().removeListener(RspBalanceBillOuterClass.RspBalanceBill.class, balanceBillCallback);
                if (conditionOrderRecords != null) {
                    conditionOrderRecords.clear();
                }
            }

            if (fragments != null) {
                fragments.clear();
                fragments = null;
            }
            // These three market listeners are added again on every onResume and are removed only
            // here.
            if (getMarketChannel() != null) {
                getMarketChannel().removeListener(AddMarketResponseOuterClass.AddMarketResponse.class, addMarketCallback);
                getMarketChannel().removeListener(SendMarketResposeOuterClass.SendMarketRespose.class, sendMarketCallback);
                getMarketChannel().removeListener(SendMarketConllectResposeOuterClass.SendMarketConllectRespose.class, collectCallback);
            }

            SharedPrefs.remove("RiskHint");
            // Handlers are cleared last so any pending subscribeRtnOrder retry cannot run after
            // the screen is gone.
            delayHandler.removeCallbacksAndMessages(null);
            uiHandler.removeCallbacksAndMessages(null);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread. A null type name throws NullPointerException in the String switch,
     * and unknown names are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationEvent(NotificationEvent notificationEvent) {
        String typeName = notificationEvent.getTypeName();
        switch (typeName) {
            case "isShowStopLossLine":
                //是否显示止损线
                showStopLossLine = (Boolean) SharedPrefs.get("isShowStopLossLine", true);
                break;
            case "Kline_Period_Change":
                //时间周期改变
                loadKlinePeriods();
                updatePeriodTitle(false);
                break;
            case "isShowPositionLine":
                //是否显示持仓价线
                showPositionLine = (Boolean) SharedPrefs.get("isShowPositionLine", true);
                break;
            case "isShowOrderLine":
                //是否显示挂单价线
                showOrderLine = (Boolean) SharedPrefs.get("isShowOrderLine", true);
                break;
            case "isShowGuadanLine":
                //是否显示挂单价线
                showPendingOrderLine = (Boolean) SharedPrefs.get("isShowGuadanLine", true);
                // Relays the new flag under a different type name so the chart can redraw
                // pending-order lines. This switch has no case for that name, so the post cannot
                // loop back here.
                NotificationEvent chartEvent = new NotificationEvent();
                chartEvent.setTypeName("DrawLine_GuadanData_Change");
                chartEvent.setFlagBoolean(showPendingOrderLine);
                EventBus.getDefault().post(chartEvent);
                break;
            case "PriceWarningChanged":
                refreshPriceWarnings();
                updateSelectedWarning();
                break;
            case "Analysis_Change":
                loadLineAnalysis();
                break;
            case "isShowAnalysisLine":
                //是否显示画线分析
                showAnalysisLine = (Boolean) SharedPrefs.get("isShowAnalysisLine", true);
                // Same relay for analysis lines, posted under a name this subscriber does not
                // handle.
                NotificationEvent drawEvent = new NotificationEvent();
                drawEvent.setTypeName("count_huaxianfenxi_key");
                drawEvent.setFlagBoolean(showAnalysisLine);
                EventBus.getDefault().post(drawEvent);
                break;
            case "isShowWarningLine":
                //是否显示警戒价线
                showWarningLine = (Boolean) SharedPrefs.get("isShowWarningLine", true);
                break;
            case "StopLossChange":
                markPendingRefresh();
                break;
        }
    }


    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        selectPage(position);
    }

    @Override
    protected void onPause() {//activity失去焦点
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // reloadOnResume is set in onStop, so data reloads once after the screen returns from
        // being hidden, not on the first resume.
        if (this.reloadOnResume) {
            this.loadMarketData();
            this.reloadOnResume=false;
        }
        try {
            // A failure to add market listeners is logged and does not stop the rest of onResume.
            getMarketChannel().addListener(AddMarketResponseOuterClass.AddMarketResponse.class, addMarketCallback);
            getMarketChannel().addListener(SendMarketResposeOuterClass.SendMarketRespose.class, sendMarketCallback);
            getMarketChannel().addListener(SendMarketConllectResposeOuterClass.SendMarketConllectRespose.class, collectCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The cast assumes "islogin" was stored as a Boolean. With no stored value the user is
        // treated as logged out.
        boolean userLoggedIn = (Boolean) SharedPrefs.get("islogin", false);
        FlashAnimator.of(this, flushIcon).start(flushIcon);
        if (userLoggedIn){
            usernameText.setText((String) SharedPrefs.get("UserName", ""));
            if(exitText!=null){
                exitText.setText("退出登录");
            }
            refreshIcons();
            if (agreements != null && agreements.size() > 1) {
                for (int i = 0; i < agreements.size() - 1; i++) {
                    MarketSubscriber.getInstance(this.getMarketChannel(), this).subscribe(agreements.get(i).getExchangeNo1(), agreements.get(i).getCommodityNo1(), agreements.get(i).getContractNo1());
                }
            }

            if(agreementList != null && agreementList.size() > 1){
                // Trade requests for held agreements run on the background executor to keep
                // network work off the main thread.
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < getHoldingAgreements(MarketActivity.this).size() - 1;i++) {
                            sendTradeRequest(((AgreementInfoBean) getHoldingAgreements(MarketActivity.this).get(i)).getExchangeNo1(), ((AgreementInfoBean) getHoldingAgreements(MarketActivity.this).get(i)).getCommodityNo1(), ((AgreementInfoBean) getHoldingAgreements(MarketActivity.this).get(i)).getContractNo1());
                        }
                    }
                });

            }

            if (this.getTradeChannel() != null) {
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (getResponseList(MarketActivity.this) == null || getResponseList(MarketActivity.this).size() == 0) {

                        } else {
                            // The list is cleared while holding its own monitor, so other code
                            // that synchronizes on the same list does not see a partial clear.
                            synchronized (getResponseList(MarketActivity.this)) {
                                getResponseList(MarketActivity.this).clear();
                            }
                        }

                        // Runs whether or not the list held anything, so orders are always
                        // refreshed on resume when a trade channel exists.
                        MarketDataManager.getInstance().refreshOrders();
                    }
                });
            }

        } else{
            // Logged-out users get no condition-order counters.
            findViewById(R.id.condition_number).setVisibility(View.GONE);
            findViewById(R.id.condition_msg_number).setVisibility(View.GONE);
        }

        registerReceiver(marketReceiver, receiverFilter);

        // EventBus throws if the same subscriber registers twice, and onResume runs many times.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The local receiver is created and registered once per activity instance, and reuse is
        // gated by the same flag onDestroy clears.
        if (marketInfoReceiver == null && !localReceiverRegistered) {
            marketInfoReceiver = new MarketInfoReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.garrorix.smstar.action.receive.market.info");
            LocalBroadcastManager.getInstance(this).registerReceiver(marketInfoReceiver, filter);
            localReceiverRegistered = true;
        }

        try {
            getTradeChannel().addCallback(RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss.class, qryStopSurplusCallback);
            getTradeChannel().addCallback(RspRemoveStopSurplusAndLossOuterClass.RspRemoveStopSurplusAndLoss.class, removeStopSurplusCallback);
            if (currentContract != null) {
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // getCurrentContract is read inside the task, so this uses the contract
                        // current when the task runs, not when it was queued.
                        MarketSubscriber.getInstance(getMarketChannel(), MarketActivity.this).subscribe(getCurrentContract(MarketActivity.this).getExchangeNo(), getCurrentContract(MarketActivity.this).getCommodityNo(), getCurrentContract(MarketActivity.this).getContractNo());
                        sendTradeRequest(getCurrentContract(MarketActivity.this).getExchangeNo(), getCurrentContract(MarketActivity.this).getCommodityNo(), getCurrentContract(MarketActivity.this).getContractNo());
                    }
                });
            }
            resubscribeIfNeeded();
            if (this.minuteFragment != null) {
                // Both chart fragments are handed the current contract again with -1 as the second
                // argument. Either fragment may not exist yet.
                this.minuteFragment.setContract(currentContract, -1);
            }
            if (this.kLineFragment != null) {
                this.kLineFragment.setContract(currentContract, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks the screen as hidden so the next onResume reloads market data.
        this.reloadOnResume = true;
        //页面不可见，停止订阅数据
        Log.e("已订阅的合约", "*****marketactivity中的onstop*****");
        // Unsubscribing goes through the executor, so it may finish after onStop returns. Nothing
        // is sent when the market channel is null.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (getMarketChannel() != null) {
                    if (getCurrentContract(MarketActivity.this) != null) {
                        MarketSubscriber.getInstance(getMarketChannel(), MarketActivity.this).unsubscribe(getCurrentContract(MarketActivity.this).getExchangeNo(), getCurrentContract(MarketActivity.this).getCommodityNo(), getCurrentContract(MarketActivity.this).getContractNo());
                    }
                    // Bulk unsubscribe runs only when the agreement cache exists and holds at
                    // least one entry.
                    if (getAgreementCache(MarketActivity.this) != null && getAgreementCache(MarketActivity.this).size() > 0) {
                        MarketSubscriber.getInstance(getMarketChannel(), MarketActivity.this).unsubscribeAll(getAgreementCache(MarketActivity.this));
                    }
                }
            }
        });

    }

    /**
     * 请求委托回报，交易通道未就绪时每50毫秒重试一次
     */
    public void subscribeRtnOrder() {
        // There is no retry limit. Retries stop only when the trade channel appears or onDestroy
        // clears delayHandler.
        if (getTradeChannel() != null) {
            MarketDataManager.getInstance().requestOrders(rtnOrderCallback, null);
        } else {
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    subscribeRtnOrder();
                }
            }, 50);
        }
    }

    private ResponseCallback<RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss> qryStopSurplusCallback;
    private ResponseCallback<RspRemoveStopSurplusAndLossOuterClass.RspRemoveStopSurplusAndLoss> removeStopSurplusCallback;

    private ResponseCallback<SendMarketResposeOuterClass.SendMarketRespose> sendMarketCallback;
    private ResponseCallback<SendMarketConllectResposeOuterClass.SendMarketConllectRespose> collectCallback;
    private ResponseCallback<AddMarketResponseOuterClass.AddMarketResponse> addMarketCallback;
    private boolean reloadOnResume;
    private boolean periodsLoaded;

    /**
     * Returns the held list itself, or null before positions are set, so callers must check for
     * null and should not modify it.
     */
    public List<PositionData> getPositionData() {
        return positionDataList;
    }
}
