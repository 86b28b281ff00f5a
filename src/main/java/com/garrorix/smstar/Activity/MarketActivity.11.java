package com.garrorix.smstar.Activity;

import ML.Models.Trade.RspOrderActionOuterClass;
import ML.Models.Trade.RspOrderOuterClass;
import ML.Models.Trade.RspTradeOuterClass;
import ML.Models.Trade.RtnOrderOuterClass;
import ML.Models.Trade.RtnTradeOuterClass;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import callback.ResponseCallback;
import com.github.mikephil.charting.data.ConditionOrderData;
import com.github.mikephil.charting.utils.AnalysisLineHelper;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garrorix.smstar.Bean.Commoditybean;
import com.garrorix.smstar.Bean.PriceWarningBean;
import com.garrorix.smstar.Weight.DrawLineAnalysisPopupWindow;
import com.garrorix.smstar.Weight.DrawLineOrderPopupWindow;
import com.garrorix.smstar.Weight.DrawLineStopProfitLossPopupWindow;
import com.garrorix.smstar.Weight.TimePeriodPopup;
import app.util.ToastUtils;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import market.MarketEvent;
import marketfront.api.Models.RspMarketContractOuterClass;
import request.RequestSequence;
import app.ui.dialog.AppConfig;
import app.ui.dialog.SharedPrefs;

/**
 * @Desc 行情页面
 */

public class MarketActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
        TimePeriodPopup.OnPeriodSelectedListener {


    private boolean commodityLoading;
    private boolean accountLoaded;

    private FragmentPagerAdapter pagerAdapter;
    private String redirectUrl;
    private boolean busy;
    private Map<String, Commoditybean> commodityMap2;
    private boolean commodityLoaded;

    @Override
    public int getLayoutId() {
        return com.dalhwkhw.moni.R.layout.marketlayout;
    }


    /**
     * 打开行情地址
     */
    public void openMarketUrl() {
        //Token
        String token = (String) SharedPrefs.get("token", "");
        String secretKey = (String) SharedPrefs.get("secretKey", "");
        // AppConfig is initialised here, before AppConfig.sign is called below.
        AppConfig.init(this);
        String UrlInsUserMgr = (String) SharedPrefs.get("insUserMgrMT", "");
        String StrUrlIndex;
        String StrOnce;
        String StrTimestamp;
        // With no address stored, only a toast is shown: redirectUrl is not changed, no activity
        // is started and busy is left as it was.
        if (!UrlInsUserMgr.isEmpty()) {
            long unixTime = System.currentTimeMillis();//Unix时间戳
            DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS"); // 设置日期格式
            // Integer division drops the milliseconds, so the timestamp is whole seconds.
            StrTimestamp = String.valueOf(unixTime / 1000);
            StrOnce = dateFormat.format(new Date(unixTime));
            // The signature covers once, then timestamp, then secretKey, concatenated in that
            // order, and both values come from the same unixTime so they agree. For example,
            // unixTime 1234567 ms gives timestamp "1234", in seconds, while once keeps the
            // millisecond digits.
            StrUrlIndex = UrlInsUserMgr + "?token=" + token
                    + "&redirectType=0&once=" + StrOnce + "&timestamp=" + StrTimestamp
                    + "&sign=" + AppConfig.digest(StrOnce + StrTimestamp + secretKey);

            redirectUrl = StrUrlIndex;

            // startActivity throws ActivityNotFoundException when nothing handles the VIEW intent;
            // the catch keeps that from ending the activity.
            try {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                String runUrl = String.valueOf(redirectUrl); // 待跳转的地址
                Uri content_url = Uri.parse(runUrl);
                intent.setData(content_url);
                startActivity(intent);


            } catch (Exception e) {
                e.printStackTrace();
            }


            // Reached whether or not startActivity threw, because the exception is caught and only
            // printed.
            busy = false;
        } else {
            ToastUtils.showShortToast(this, "请求地址不能为空");
        }
    }

    private boolean dirty;


    /*************************************************************************************************************************************************************
     *                                                                                                                                                        报单事件回调
     *************************************************************************************************************************************************************
     */

    private ResponseCallback<RspOrderActionOuterClass.RspOrderAction> rspOrderActionCallback;

    private ResponseCallback<RspTradeOuterClass.RspTrade> rspTradeCallback;

    /**
     * Starts at "0" until a tab is chosen.
     */
    private String currentTab = "0";//当前的tab

    public String getCurrentTab() {
        return currentTab;
    }


    /*************************************************************************************************************************************************************
     *                                                                                                                                                      成交事件回调
     *************************************************************************************************************************************************************
     */

    private ResponseCallback<RtnTradeOuterClass.RtnTrade> rtnTradeCallback;

    public void setContract(RspMarketContractOuterClass.RspMarketContract contract) {
        // A null contract is ignored. The trade request is sent only while a market channel
        // exists.
        if (contract == null) return;
        if (getMarketChannel() != null) {
            sendTradeRequest(contract.getExchangeNo(), contract.getCommodityNo(), contract.getContractNo());
        }
    }


    private ArrayList<RspTradeOuterClass.RspTrade> tradeList;

    /**
     * Returns the field itself, not a copy, so callers share the same list and may get null before
     * it is set.
     */
    public ArrayList<RspTradeOuterClass.RspTrade> getTrades() {
        return tradeList;
    }


    private java.util.ArrayList<RspTradeOuterClass.RspTrade> detailTradeList;

    /**
     * Returns the field itself, not a copy.
     */
    public java.util.ArrayList<RspTradeOuterClass.RspTrade> getPendingTrades() {
        return detailTradeList;
    }


    /*************************************************************************************************************************************************************
     *                                                                                                                                                   报单事件回调
     *************************************************************************************************************************************************************
     */
    private ResponseCallback<RspOrderOuterClass.RspOrder> orderCallback;

    private ResponseCallback<RtnOrderOuterClass.RtnOrder> rtnOrderCallback;

    /**
     * Binds three callbacks, each followed by its subscription step: the order response, the
     * pushed order and the order-action response.
     */
    public void bindOrderCallbacks() {
        // Each callback field is assigned before the matching subscribe or refresh call that
        // follows it.
        orderCallback = new ResponseCallback<RspOrderOuterClass.RspOrder>() {
            public boolean handled = false;

            @Override
            public void onResult(RspOrderOuterClass.RspOrder order) {
                super.onResult(order);
                if (order == null) return;
                long requestId = order.getBaseInfo().getRequestId();
                RequestSequence sequence = RequestSequence.getInstance();

                long originSeq = sequence.getOrderRequestId(false);


                // Only a response whose request id equals getOrderRequestId(false) is forwarded;
                // replies to other order requests are dropped.
                if (requestId == originSeq) {
                    // Each callback posts its own what code (20, 30, 40, 50, 60), so the handler
                    // can tell the event types apart; the payload is always under the key "event".
                    Message message = new Message();
                    message.what = 20;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("event", order);
                    message.setData(bundle);
                    // Results go through the UI handler and not straight to views.
                    MarketActivity.getUiHandler(MarketActivity.this).sendMessage(message);
                }
            }
        };

        refreshOrderState();

        rtnOrderCallback = new ResponseCallback<RtnOrderOuterClass.RtnOrder>() {
            public boolean handled = false;

            @Override
            public void onResult(RtnOrderOuterClass.RtnOrder order) {
                super.onResult(order);

                // Pushed orders are not filtered by request id, and there is no null check, so
                // every one is posted to the UI handler.
                order.getBaseInfo().getErrInfo();
                Message message = new Message();
                message.what = 30;
                Bundle bundle = new Bundle();
                bundle.putSerializable("event", order);
                message.setData(bundle);
                MarketActivity.getUiHandler(MarketActivity.this).sendMessage(message);
            }
        };

        subscribeRtnOrder();

        rspOrderActionCallback = new ResponseCallback<RspOrderActionOuterClass.RspOrderAction>() {
            public boolean handled = false;

            @Override
            public void onResult(RspOrderActionOuterClass.RspOrderAction action) {
                super.onResult(action);

                Message message = new Message();
                message.what = 40;
                Bundle bundle = new Bundle();
                bundle.putSerializable("event", action);
                message.setData(bundle);
                MarketActivity.getUiHandler(MarketActivity.this).sendMessage(message);
            }
        };

        subscribeOrderAction();
    }

    private boolean loaded;

    private double askPrice;
    private double bidPrice;

    public double getBidPrice() {
        return bidPrice;
    }

    public double getAskPrice() {
        return askPrice;
    }

    private RspMarketContractOuterClass.RspMarketContract currentContract;


    /*************************************************************************************************************************************************************
     *                                                                                                                                                      成交事件回调
     *************************************************************************************************************************************************************
     */

    private boolean pending;

    /**
     * Binds the trade response callback, then the pushed-trade callback, each followed by its
     * subscribe call.
     */
    public void bindTradeCallbacks() {
        rspTradeCallback = new ResponseCallback<RspTradeOuterClass.RspTrade>() {
            public boolean handled = false;

            @Override
            public void onResult(RspTradeOuterClass.RspTrade trade) {
                if (trade == null) return;
                long requestId = trade.getBaseInfo().getRequestId();
                RequestSequence sequence = RequestSequence.getInstance();
                long originSeq = sequence.getTradeRequestId(false);
                // Same filter as for orders: only the reply to getTradeRequestId(false) reaches
                // the UI handler.
                if (requestId == originSeq) {
                    Message message = new Message();
                    message.what = 50;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("event", trade);
                    message.setData(bundle);
                    MarketActivity.getUiHandler(MarketActivity.this).sendMessage(message);
                }
            }
        };
        subscribeTrade();

        rtnTradeCallback = new ResponseCallback<RtnTradeOuterClass.RtnTrade>() {
            @Override
            public void onResult(RtnTradeOuterClass.RtnTrade trade) {
                super.onResult(trade);
                trade.getBaseInfo();
                Message message = new Message();
                message.what = 60;
                Bundle bundle = new Bundle();
                bundle.putSerializable("event", trade);
                message.setData(bundle);
                MarketActivity.getUiHandler(MarketActivity.this).sendMessage(message);
            }
        };

        subscribeRtnTrade();
    }


    /**
     * 设置更新
     */
    public void setLoaded(boolean flag2) {
        this.loaded = flag2;
    }

    /**
     * 设置订单点击
     */
    public void setLocked(boolean flag2) {
        // Despite the method name, this writes accountLoaded; the class has no separate locked
        // field.
        this.accountLoaded = flag2;
    }


    /**
     * 设置合约刷新
     */
    private RefreshCallback contractListener;

    public void setContractListener(RefreshCallback Listener) {
        this.contractListener = Listener;
    }


    public interface RefreshCallback {
        void onRefresh();
    }

    private int currentIndex;
    /**
     * 自定义的条件订单
     */
    private List<ConditionOrderData> conditionOrders;

    /**
     * 价格预警
     */
    private List<PriceWarningBean> priceWarningList;//当前预警

    /**
     * 预警点
     */
    private PriceWarningBean selectedPriceWarning;


    /**
     * 预警历史
     */
    private List<PriceWarningBean> priceWarningHistory;


    /**
     * 止赢止损
     */
    private DrawLineStopProfitLossPopupWindow stopProfitLossPopup;

    private DrawLineAnalysisPopupWindow analysisPopup;


    /**
     * 画线订单的弹窗
     */
    private DrawLineOrderPopupWindow orderPopup;

    private AnalysisLineHelper analysisLineHelper;

    /**
     * 画线工具
     */
    public AnalysisLineHelper getAnalysisLineHelper() {
        return analysisLineHelper;
    }


    @ViewInject(com.dalhwkhw.moni.R.id.message_iv)
    private ImageView messageIcon;

    @ViewInject(com.dalhwkhw.moni.R.id.codes)
    private TextView codesText;


    //上一次位置线显示状态
    private Boolean showPositionLine;


    @ViewInject(com.dalhwkhw.moni.R.id.iv_collect)
    private ImageView collectIcon;

    private boolean paused;


    /**
     * 暂停刷新
     */
    public boolean isPaused2() {
        return paused;
    }


    /**
     * K线回调
     */
    private MarketEvent klineCallback;


    public Map<String, Commoditybean> getCommodityMap2() {
        return commodityMap2;
    }


    /**
     * 获取合约品种
     */
    public RspMarketContractOuterClass.RspMarketContract getContract() {
        return currentContract;
    }


}
