package com.garrorix.smstar.Activity;

import ML.Models.EnumList;
import ML.Models.RspBaseInfoOuterClass;
import ML.Models.RspErrInfoOuterClass;
import ML.Models.Trade.RspOrderOuterClass;
import ML.Models.Trade.RspQryStopSurplusAndLossOuterClass;

import callback.ResponseCallback;
import api.TradeApi;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;

import app.ui.dialog.AppConfig;
import app.ui.dialog.SharedPrefs;
import app.ui.dialog.SessionManager;
import app.util.ActivityLogger;
import app.util.BackgroundExecutor;
import app.util.FlashAnimator;
import app.util.StringUtils;
import app.util.ToastUtils;
import com.dalhwkhw.moni.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garrorix.smstar.Bean.PriceWarningBean;
import com.garrorix.smstar.Bean.guadan;
import com.garrorix.smstar.Units.NetStatusView;
import com.garrorix.smstar.Weight.DrawLineStopProfitLossPopupWindow;
import com.garrorix.smstar.Weight.TimePeriodPopup;
import com.zhy.autolayout.AutoRelativeLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import marketfront.api.Models.RspMarketContractOuterClass;

public class MarketActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, TimePeriodPopup.OnPeriodSelectedListener {

    @ViewInject(R.id.rl_clear_cur_data)
    private AutoRelativeLayout clearCurDataLayout;
    @ViewInject(R.id.iv_clear_cur_data)
    private ImageView clearCurDataIcon;
    @ViewInject(R.id.about)
    private AutoRelativeLayout aboutLayout;
    @ViewInject(R.id.rlyt_history_result)
    private AutoRelativeLayout historyResultLayout;
    @ViewInject(R.id.idea)
    private AutoRelativeLayout idea;
    @ViewInject(R.id.iv_stop_loss)
    private ImageView stopLossIcon;

    @ViewInject(R.id.market_username_tv)
    private TextView marketUsernameText;
    @ViewInject(R.id.warning_number)
    private TextView warningNumberText;

    @ViewInject(R.id.nsv_status)
    private NetStatusView netStatusView;
    private PriceWarningBean selectedPriceWarning;

    private ArrayList<guadan> guadanList;
    private ArrayList<RspOrderOuterClass.RspOrder> orderList;
    Intent intent;

    private int currentPage;
    private float touchDownX;
    private ArrayList<TouchInterceptor> listeners;

    private final int holdingTabIndex;

    private boolean accountLoaded;

    private float alpha;

    private double availableFunds;

    private boolean isBaseCurrencyDisplay;

    private Handler retryHandler;


    /**
     * This starts as "0", so getLastPriceText returns a number string before any price has been
     * set.
     */
    private String currentDisplayValue = "0";

    private boolean commodityLoaded;

    private boolean autoLoad;
    private boolean autoRefresh;
    private boolean positionsLoaded;
    private boolean fundsLoaded;

    private ResponseCallback<RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss> qryStopSurplusCallback;

    @ViewInject(R.id.flush)
    private ImageView flushIcon;

    private Map<String, RspMarketContractOuterClass.RspMarketContract> contractMap = new HashMap<>();

    private boolean channelConnected;
    private float touchMoveX;

    private HandlerThread handlerThread;
    private float touchDownY;
    private float touchMoveY;
    private boolean ordersLoaded;
    private boolean tradeChannelConnected;
    private boolean ready;
    private String selectedCode;
    private String accountNo;
    private DrawLineStopProfitLossPopupWindow stopProfitLossPopup2;
    EnumList.MLPositionEffectType positionEffectType;
    int counter;

    /**
     * This restores full window opacity when the popup closes, undoing the dimming applied while
     * it was open.
     */
    class PopupDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            MarketActivity.this.setWindowAlpha(1.0F);
        }
    }

    /**
     * This rebuilds guadanList from orderList. Listeners are notified even when orderList is null,
     * and in that case they get the cleared list.
     */
    public void refreshPendingOrders() {
        if (guadanList!= null) {
            guadanList.clear();
        }
        sortOrdersByTime();
        if (orderList!=null) {
            // The list is refilled under its own lock, so other code that locks on guadanList sees
            // the finished list.
            synchronized (guadanList) {

                if (orderList.size()> 0) {
                    for (int i = 0; i < orderList.size(); i++) {
                        // Only orders that are queued, partly finished, being modified or being
                        // cancelled count as pending. Orders in any other state are left out. The
                        // four branches build the same guadan.
                        if (orderList.get(i).getOrderState().equals(EnumList.MLOrderStateType.ML_ORDER_STATE_QUEUED)) {
                            guadanList.add(new guadan(orderList.get(i).getLimitPrice(), orderList.get(i).getVolume(), orderList.get(i).getDirection(), orderList.get(i).getContractName(), orderList.get(i).getVolumeTraded(), orderList.get(i).getInsertDateTime(),
                                    orderList.get(i).getLocalOrderNo(), orderList.get(i).getCommodityNo(), orderList.get(i).getExchangeNo(), orderList.get(i).getMarketDot_()));
                        } else if (orderList.get(i).getOrderState().equals(EnumList.MLOrderStateType.ML_ORDER_STATE_PARTFINISHED)) {
                            guadanList.add(new guadan(orderList.get(i).getLimitPrice(), orderList.get(i).getVolume(), orderList.get(i).getDirection(), orderList.get(i).getContractName(), orderList.get(i).getVolumeTraded(), orderList.get(i).getInsertDateTime(),
                                    orderList.get(i).getLocalOrderNo(), orderList.get(i).getCommodityNo(), orderList.get(i).getExchangeNo(), orderList.get(i).getMarketDot_()));
                        } else if (orderList.get(i).getOrderState().equals(EnumList.MLOrderStateType.ML_ORDER_STATE_MODIFYING)) {
                            guadanList.add(new guadan(orderList.get(i).getLimitPrice(), orderList.get(i).getVolume(), orderList.get(i).getDirection(), orderList.get(i).getContractName(), orderList.get(i).getVolumeTraded(), orderList.get(i).getInsertDateTime(),
                                    orderList.get(i).getLocalOrderNo(), orderList.get(i).getCommodityNo(), orderList.get(i).getExchangeNo(), orderList.get(i).getMarketDot_()));
                        } else if (orderList.get(i).getOrderState().equals(EnumList.MLOrderStateType.ML_ORDER_STATE_CANCELING)) {
                            guadanList.add(new guadan(orderList.get(i).getLimitPrice(), orderList.get(i).getVolume(), orderList.get(i).getDirection(), orderList.get(i).getContractName(), orderList.get(i).getVolumeTraded(), orderList.get(i).getInsertDateTime(),
                                    orderList.get(i).getLocalOrderNo(), orderList.get(i).getCommodityNo(), orderList.get(i).getExchangeNo(), orderList.get(i).getMarketDot_()));
                        }
                    }
                    ActivityLogger.getInstance(this).log("下单版页面委托集合长度为:" + orderList.size() + ",挂单集合长度为:" + guadanList.size());
                }else{
                    ActivityLogger.getInstance(this).log("下单版页面委托集合长度为0");
                }

                // This is set only when orderList exists, even if it is empty.
                ordersLoaded = true;
            }

        }

        sendGuadanChanged();
    }

    public String getLastPriceText() {
        return currentDisplayValue;
    }

    /**
     * This only reloads the popup's lines when the popup is showing. It never closes the popup.
     */
    public void dismissStopProfitPopup() {
        if (stopProfitLossPopup2 != null && stopProfitLossPopup2.isShowing()) {
            stopProfitLossPopup2.reloadLines();
        }
    }


    @Override
    public void onLoginFailed() {
        super.onLoginFailed();
        try {
            if (!this.isFinishing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    public TradeApi getTradeService() {
        return getTradeChannel();
    }


    /**
     * Order results arrive as a stream. Every message before the last one adds a single order, and
     * the message flagged last only ends the batch, so its own order is never added.
     */
    public void onOrderReceived(RspOrderOuterClass.RspOrder order) {
        if (order != null) {
            try {
                RspBaseInfoOuterClass.RspBaseInfo baseInfo = order.getBaseInfo();
                RspErrInfoOuterClass.RspErrInfo errInfo = baseInfo.getErrInfo();
                if (!baseInfo.getBlsLast()) {
                    // Only messages whose error text is exactly "success" are stored. Failed ones
                    // are dropped without any log.
                    if (errInfo.getErrorMsg().equals("success")) {
                        // The list is created lazily under the activity lock, so two threads
                        // delivering the first orders at once cannot each create their own list
                        // and lose the other's entries.
                        synchronized (MarketActivity.this) {
                            if (orderList == null) {
                                orderList = new ArrayList<RspOrderOuterClass.RspOrder>();
                            }
                        }
                        synchronized (orderList) {
                            // An order is stored once only. A repeat, as judged by indexOfOrder,
                            // is dropped here, so replaying a batch does not double the pending
                            // list.
                            if (indexOfOrder(orderList, order, null) == -1) {
                                // The market dot is set before the order is stored, so every order
                                // in the list carries it when refreshPendingOrders copies it into
                                // a guadan.
                                order.setMarketDot_(computeMarketDot(order));
                                orderList.add(order);
                            }
                        }
                    }
                } else {
                    // The base-currency display setting is read again once per batch, so a change
                    // to it takes effect on the next full order load.
                    isBaseCurrencyDisplay = (boolean) SharedPrefs.get("clientIsBaseCurrencyDisplay", false);

                    // The rebuild and trade refresh hold the orderList lock, so no new order can
                    // be added halfway through building the pending list.
                    synchronized (orderList) {
                        ActivityLogger.getInstance(this).log("下单版页面接收到委托数据完毕");
                        refreshPendingOrders();
                        MarketActivity.this.refreshAfterTrade();
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    public void startFlushAnimation() {
        FlashAnimator.create(MarketActivity.this, flushIcon).start();
    }

    @Override
    public void onLoginSucceeded() {
        // These steps run on the UI thread because they touch views and show toasts. Both login
        // preferences are set before any follow-up action starts.
        super.onLoginSucceeded();
        try {
            if (!this.isFinishing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getNetStatusView(MarketActivity.this).startLinking();
                        SharedPrefs.put("user_login_status", true);
                        SharedPrefs.put("islogin", true);
                        // The three flag checks are independent, so more than one of these actions
                        // can start after a single login.
                        if (getFirstLoadFlag(MarketActivity.this)){
                            // Opening the market page needs the stored insUserMgrMT value. The
                            // other two actions need both the market and the trade address, and
                            // each shows the same address error when one is missing.
                            if (StringUtils.isNotEmpty((String) SharedPrefs.get("insUserMgrMT", ""))) {
                                openMarketUrl();
                            } else {
                                ToastUtils.showAlternateToastPopup(MarketActivity.this,getResources().getString(R.string.addressException));
                            }
                        }

                        if (getPositionFlag(MarketActivity.this)){

                            if (StringUtils.isNotEmpty(AppConfig.getMarketAddress(MarketActivity.this)) && StringUtils.isNotEmpty(AppConfig.getTradeAddress(MarketActivity.this))) {
                                subscribePositions();
                            } else {
                                ToastUtils.showAlternateToastPopup(MarketActivity.this,getResources().getString(R.string.addressException));
                            }
                        }

                        if (getAccountFlag(MarketActivity.this)){
                            if (StringUtils.isNotEmpty(AppConfig.getMarketAddress(MarketActivity.this)) && StringUtils.isNotEmpty(AppConfig.getTradeAddress(MarketActivity.this))) {
                                openIdeaActivity();
                            } else {
                                ToastUtils.showAlternateToastPopup(MarketActivity.this,getResources().getString(R.string.addressException));
                            }
                        }


                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    public double getBalance() {
        return availableFunds;
    }


    public interface TouchInterceptor {
        boolean onTouch(MotionEvent ev);
    }

    public void addTouchListener(TouchInterceptor ev) {
        listeners.add(ev);
    }

    public PriceWarningBean getWarningBean() {
        return selectedPriceWarning;
    }

    /**
     * This does nothing unless auto-connect is enabled. While there is no trade channel, the
     * session is down, or the page is not both paused and visible, it retries every 50 ms, which
     * is up to 20 tries a second, with no limit on attempts.
     */
    public void pollQuoteConnection() {
        if ((boolean) SharedPrefs.get(AppConfig.KEY_AUTO_CONNECT, false)) {
            if (getTradeChannel() != null) {
                channelConnected = SessionManager.getInstance().getSession().isConnected();
                if (channelConnected) {
                    if (isPaused() && isVisible()) {
                        BackgroundExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                SessionManager.getInstance().getSession().refreshQuotes();
                                // With the merge flag set, quotes are refreshed every 5000 ms on
                                // the background thread until the state flag turns true. Without
                                // it, quotes are refreshed once and the loop stops.
                                if (getMergeFlag(MarketActivity.this)){
                                    try {
                                        Thread.sleep(5000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                if(!getStateFlag(MarketActivity.this)){
                                    pollQuoteConnection();
                                }
                                }
                            }
                        });
                    } else {
                        retryHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pollQuoteConnection();
                            }
                        }, 50);
                    }
                } else {
                    retryHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pollQuoteConnection();
                        }
                    }, 50);
                }

            } else {
                retryHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pollQuoteConnection();
                    }
                }, 50);
            }
            //创建handler发送消息做循环
        }
    }

    public ArrayList<RspOrderOuterClass.RspOrder> getOrders() {
        return orderList;
    }

    /**
     * This works like pollQuoteConnection but gates on isPaused2 alone, refreshes trades, and
     * stops repeating once the ready flag is true.
     */
    public void pollTradeConnection() {
        if ((boolean) SharedPrefs.get(AppConfig.KEY_AUTO_CONNECT, false)) {
            if (getTradeChannel() != null) {
                channelConnected = SessionManager.getInstance().getSession().isConnected();
                if (channelConnected) {
                    if (isPaused2()) {
                        BackgroundExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                SessionManager.getInstance().getSession().refreshTrades();
                                if (getMergeFlag(MarketActivity.this)){
                                    try {
                                        Thread.sleep(5000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    if(!getReadyFlag(MarketActivity.this)){
                                        pollTradeConnection();
                                    }
                                }
                            }
                        });
                    } else {
                        retryHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pollTradeConnection();
                            }
                        }, 50);
                    }
                } else {
                    retryHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pollTradeConnection();
                        }
                    }, 50);

                }

            } else {
                retryHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pollTradeConnection();
                    }
                }, 50);

            }
            //创建handler发送消息做循环
        }
    }

    public void removeTouchListener(TouchInterceptor ev) {
        listeners.remove(ev);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * The request is held back and retried every 50 ms until the request session is connected.
     * Each retry sends the same function name, request id and context, and there is no limit on
     * attempts.
     */
    public void sendTradeRequest(String FuncName , String ReqId ,String context ) {
            tradeChannelConnected = SessionManager.getInstance().getRequestSession().isConnected();
            if (tradeChannelConnected) {
                SessionManager.getInstance().getRequestSession().sendRequest(FuncName,  ReqId, context);
            } else {
                retryHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendTradeRequest(FuncName,  ReqId, context);
                    }
                }, 50);
            }
    }

}
