package com.garrorix.smstar.Activity;

import ML.Models.EnumList;
import ML.Models.RspBaseInfoOuterClass;
import ML.Models.RspErrInfoOuterClass;
import ML.Models.Trade.RspBalanceBillOuterClass;
import ML.Models.Trade.RspCurrencyAccountOuterClass;
import ML.Models.Trade.RspPlaceOrderOuterClass;
import ML.Models.Trade.RspPositionDetailOuterClass;
import ML.Models.Trade.RspPositionStatisOuterClass;
import ML.Models.Trade.RspQryConditionOrderOuterClass;
import ML.Models.Trade.RspQryStopSurplusAndLossOuterClass;
import ML.Models.Trade.RspRemoveStopSurplusAndLossOuterClass;
import ML.Models.Trade.RspTradeOuterClass;
import ML.Models.Trade.RtnPositionDetailOuterClass;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;

import app.chart.color.PreferenceKeys;
import core.RequestIds;
import app.ui.dialog.SessionManager;
import app.ui.dialog.SharedPrefs;
import app.util.ActivityLogger;
import app.util.BackgroundExecutor;
import app.util.ListUpdater;
import app.util.PriceFormatter;
import app.util.ToastUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garrorix.smstar.Bean.AgreementInfoBean;
import com.garrorix.smstar.Bean.MyselfRspQryStopSurplusAndLossOuterClass;
import com.garrorix.smstar.Bean.NotificationEvent;
import com.garrorix.smstar.Units.NetStatusView;
import com.garrorix.smstar.Weight.CustomAlertDialog;
import com.garrorix.smstar.Weight.MarketViewPager;
import com.garrorix.smstar.Weight.TimePeriodPopup;
import com.zhy.autolayout.AutoRelativeLayout;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import marketfront.api.Models.AddMarketResponseOuterClass;
import marketfront.api.Models.RspMarketContractOuterClass;
import marketfront.api.Models.SendMarketConllectResposeOuterClass;
import marketfront.api.Models.SendMarketResposeOuterClass;

import org.greenrobot.eventbus.EventBus;

import callback.ResponseCallback;
import kline.KLinePeriod;

public class MarketActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, TimePeriodPopup.OnPeriodSelectedListener {

    private List<RspMarketContractOuterClass.RspMarketContract> contractList;
    private CustomAlertDialog pagerAdapter2;
    private ArrayList<AgreementInfoBean> agreements;
    private List<MyselfRspQryStopSurplusAndLossOuterClass> stopSurplusList;
    private List<RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss> qryStopSurplusList;
    @ViewInject(com.dalhwkhw.moni.R.id.rlyt_yqzz)
    private AutoRelativeLayout inviteLayout;
    @ViewInject(com.dalhwkhw.moni.R.id.tv_title)
    private TextView titleText;
    @ViewInject(com.dalhwkhw.moni.R.id.rl_stop_loss)
    private AutoRelativeLayout stopLossLayout;
    @ViewInject(com.dalhwkhw.moni.R.id.rl_price_warning)
    private AutoRelativeLayout priceWarningLayout;
    @ViewInject(com.dalhwkhw.moni.R.id.rl_drawline_warning)
    private AutoRelativeLayout drawLineWarningLayout;
    @ViewInject(com.dalhwkhw.moni.R.id.rl_clear_cur_data)
    private AutoRelativeLayout clearCurDataLayout;
    @ViewInject(com.dalhwkhw.moni.R.id.rb_jiaoyi)
    private RadioButton tradeRadioButton;
    @ViewInject(com.dalhwkhw.moni.R.id.iv_collect)
    private ImageView collectIcon;
    @ViewInject(com.dalhwkhw.moni.R.id.iv_stop_loss)
    private ImageView stopLossIcon;
    @ViewInject(com.dalhwkhw.moni.R.id.iv_order_start)
    private ImageView orderStartIcon;
    @ViewInject(com.dalhwkhw.moni.R.id.iv_order)
    private ImageView orderIcon;
    @ViewInject(com.dalhwkhw.moni.R.id.short_time_line)
    private AutoRelativeLayout shortTimeLineLayout;
    @ViewInject(com.dalhwkhw.moni.R.id.iv_warning)
    private ImageView warningIcon;
    @ViewInject(com.dalhwkhw.moni.R.id.iv_analysis)
    private ImageView analysisIcon;
    @ViewInject(com.dalhwkhw.moni.R.id.message_iv)
    private ImageView messageIcon;
    @ViewInject(com.dalhwkhw.moni.R.id.search)
    private ImageView searchIcon;
    @ViewInject(com.dalhwkhw.moni.R.id.market_username_tv)
    private TextView marketUsernameView;
    @ViewInject(com.dalhwkhw.moni.R.id.vp_market)
    private MarketViewPager marketViewPager;
    private SimpleDateFormat dateFormat;
    @ViewInject(com.dalhwkhw.moni.R.id.stop_profit_loss)
    private ImageView stopProfitLossImage;
    private List<SendMarketResposeOuterClass.SendMarketRespose> marketResponseList = new ArrayList<>();
    private Boolean showPositionLine;
    private Boolean showStopLossLine;
    private Boolean showWarningLine;
    @ViewInject(com.dalhwkhw.moni.R.id.rl_analysis)
    private AutoRelativeLayout analysisLayout;
    @ViewInject(com.dalhwkhw.moni.R.id.rl_analysis_manage)
    private AutoRelativeLayout analysisManageLayout;
    @ViewInject(com.dalhwkhw.moni.R.id.rl_order)
    private AutoRelativeLayout orderLayout;
    @ViewInject(com.dalhwkhw.moni.R.id.light_order)
    private ImageView lightOrderIcon;
    @ViewInject(butterknife.R.id.time)
    private ImageView timeIcon;
    public KLinePeriod contractInfo;
    private String cachedText;
    private String pendingText;
    private boolean initialized;
    private int currentPage = 1;
    private int selectedIndex = -1;
    private Map<String, RspMarketContractOuterClass.RspMarketContract> contractMap = new HashMap<>();
    private RspMarketContractOuterClass.RspMarketContract currentContract;
    private PriceFormatter priceFormatter;

    @ViewInject(com.dalhwkhw.moni.R.id.nsv_status)
    private NetStatusView netStatusView;


    /**
     * Returns an empty list when agreementList or currentContract is null. A contract matches when
     * buildAgreementKey gives exactly exchange, commodity and contract numbers joined with no
     * separator.
     */
    private synchronized ArrayList<AgreementInfoBean> findMatchingAgreements() {
        ArrayList<AgreementInfoBean> matchedAgreements = new ArrayList<>();
        if (agreementList == null || currentContract == null) return matchedAgreements;
        // The loop runs over a snapshot, so changes to agreementList made during the loop do not
        // affect it.
        List<AgreementInfoBean> copy = new ArrayList<>(agreementList);
        for (int i = 0; i < copy.size(); i++) {
            String key = buildAgreementKey(copy.get(i));
            String contractCode = currentContract.getExchangeNo() + currentContract.getCommodityNo() + currentContract.getContractNo();
            if (key.equals(contractCode)) {
                matchedAgreements.add(copy.get(i));
            }
        }
        return matchedAgreements;
    }

    /**
     * true hides all seven panels and false shows them all; they never differ from one another.
     */
    private void setPanelVisibility(boolean hidden) {
        shortTimeLineLayout.setVisibility(hidden ? View.GONE : View.VISIBLE);
        analysisLayout.setVisibility(hidden ? View.GONE : View.VISIBLE);
        analysisManageLayout.setVisibility(hidden ? View.GONE : View.VISIBLE);
        orderLayout.setVisibility(hidden ? View.GONE : View.VISIBLE);
        stopLossLayout.setVisibility(hidden ? View.GONE : View.VISIBLE);
        drawLineWarningLayout.setVisibility(hidden ? View.GONE : View.VISIBLE);
        orderStartIcon.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    /**
     * An exception is printed and swallowed, so views already changed before it keep their new
     * state.
     */
    private void showDetailReport() {
        try {
            homeRadio.setChecked(true);
            titleText.setText("详细报表");
            collectIcon.setVisibility(View.GONE);
            stopLossIcon.setVisibility(View.GONE);
            orderIcon.setVisibility(View.GONE);
            warningIcon.setVisibility(View.GONE);
            analysisIcon.setVisibility(View.GONE);
            searchIcon.setVisibility(View.GONE);
            lightOrderIcon.setVisibility(View.GONE);
            marketUsernameView.setVisibility(View.GONE);
            timeIcon.setVisibility(View.GONE);
            stopProfitLossImage.setVisibility(View.GONE);
            rightMenuLayout.setVisibility(View.GONE);
            // Panels are hidden last, after the title and icons.
            setPanelVisibility(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fingerprint login is used only when it is enabled and a user name is cached; every other
     * case opens LoginActivity with fragment_flag 1. The result returns under request code 1001.
     */
    private void navigateToLogin() {
        boolean fingerprintEnabled = (Boolean) SharedPrefs.get(PreferenceKeys.FINGERPRINT_ENABLED, Boolean.FALSE);
        String cachedUsername = (String) SharedPrefs.get("UserName", "");
        Intent intent;
        if (fingerprintEnabled) {
            if (cachedUsername.length() > 0) {
                intent = new Intent(this, FingerPrint_LoginActivity.class);
            } else {
                intent = new Intent(this, LoginActivity.class);
                intent.putExtra("fragment_flag", 1);
            }
        } else {
            intent = new Intent(this, LoginActivity.class);
            intent.putExtra("fragment_flag", 1);
        }
        startActivityForResult(intent, 1001);
    }

    /**
     * Unlike the detail report, this keeps the user name, stop profit image and right menu
     * visible, shows the price warning panel and hides the clear data panel.
     */
    private void showOrderTab() {
        try {
            tradeRadioButton.setChecked(true);
            titleText.setText("下单板");
            collectIcon.setVisibility(View.GONE);
            stopLossIcon.setVisibility(View.GONE);
            orderIcon.setVisibility(View.GONE);
            warningIcon.setVisibility(View.GONE);
            analysisIcon.setVisibility(View.GONE);
            searchIcon.setVisibility(View.GONE);
            lightOrderIcon.setVisibility(View.GONE);
            marketUsernameView.setVisibility(View.VISIBLE);
            timeIcon.setVisibility(View.GONE);
            stopProfitLossImage.setVisibility(View.VISIBLE);
            rightMenuLayout.setVisibility(View.VISIBLE);
            clearCurDataLayout.setVisibility(View.GONE);
            priceWarningLayout.setVisibility(View.VISIBLE);
            setPanelVisibility(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ResponseCallback<RspQryConditionOrderOuterClass.RspQryConditionOrder> conditionOrderCallback;
    private ArrayList<AgreementInfoBean> agreementList;
    private boolean refreshing;
    private boolean accountLoaded2;
    private ResponseCallback<RspBalanceBillOuterClass.RspBalanceBill> balanceBillCallback;
    private ResponseCallback<RspPositionDetailOuterClass.RspPositionDetail> positionDetailCallback;
    private List<SendMarketResposeOuterClass.SendMarketRespose> marketResponses;
    private ResponseCallback<RspPlaceOrderOuterClass.RspPlaceOrder> placeOrderCallback;
    private ResponseCallback<RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss> qryStopSurplusCallback;
    private ResponseCallback<RspRemoveStopSurplusAndLossOuterClass.RspRemoveStopSurplusAndLoss> removeStopSurplusCallback;
    private ResponseCallback<SendMarketResposeOuterClass.SendMarketRespose> sendMarketCallback;
    private ResponseCallback<SendMarketConllectResposeOuterClass.SendMarketConllectRespose> collectCallback;
    private ResponseCallback<AddMarketResponseOuterClass.AddMarketResponse> addMarketCallback;
    Runnable refreshRunnable;
    private final int primaryCode;
    private final int secondaryCode;
    private boolean viewsReady;
    private boolean pendingUpdate;
    private boolean panelHidden;
    EnumList.MLCommodityType commodityType;


    private void initCallbacks() {
        conditionOrderCallback = new ResponseCallback<RspQryConditionOrderOuterClass.RspQryConditionOrder>() {
            @Override
            public void onResponse(RspQryConditionOrderOuterClass.RspQryConditionOrder rspQryConditionOrder) {
                super.onResponse(rspQryConditionOrder);
                rspQryConditionOrder.getBaseInfo().getErrInfo().getErrorMsg();
                // The final packet only signals the market handler with message 10; it carries no
                // order to store.
                if (rspQryConditionOrder.getBaseInfo().getBlsLast()) {
                    getMarketHandler(MarketActivity.this).sendEmptyMessage(10);
                } else {
                    int status = rspQryConditionOrder.getConditionStatus().getNumber();
                    // Only statuses 0, 3 and 7 are kept; every other status is dropped.
                    switch (status) {
                        case 0:
                        case 7:
                        case 3:
                            // An empty list takes the order directly; otherwise ListUpdater.merge
                            // is used in "update" mode, so an order already in the list is merged
                            // rather than appended twice.
                            if (getConditionOrderList(MarketActivity.this).size() > 0) {
                                // 进行更新
                                updateAgreementList(MarketActivity.this, ListUpdater.merge(getConditionOrderList(MarketActivity.this), rspQryConditionOrder, "update"));
                            } else {
                                getConditionOrderList(MarketActivity.this).add(rspQryConditionOrder);
                            }
                            break;
                    }
                }
            }
        };

        balanceBillCallback = new ResponseCallback<RspBalanceBillOuterClass.RspBalanceBill>() {
            private RspCurrencyAccountOuterClass.RspCurrencyAccount userAccount;
            private List<RspCurrencyAccountOuterClass.RspCurrencyAccount> userAccounts;
            private List<RspPositionDetailOuterClass.RspPositionDetail> positionDetails;
            private List<RspPositionStatisOuterClass.RspPositionStatis> positionStatis;
            private List<RspTradeOuterClass.RspTrade> trades;
            private String balanceBillNo = "";
            private boolean billReceived = false;

            @Override
            public void onResponse(RspBalanceBillOuterClass.RspBalanceBill rspBalanceBill) {
                super.onResponse(rspBalanceBill);
                // Responses whose request id differs from the current balance bill request are
                // dropped, so late replies to an earlier request never open the close screen.
                if (rspBalanceBill == null || rspBalanceBill.getBaseInfo().getRequestId() != RequestIds.getInstance().getBalanceBillRequestId(false)) {
                    return;
                }
                // On the final packet, the time line is shown only when no trades, position
                // statistics or position details were captured, which means no bill packet arrived
                // before it.
                if (rspBalanceBill.getBaseInfo().getBlsLast()) {
                    if (trades == null && positionStatis == null && positionDetails == null) {
                        setTimeLineShown(MarketActivity.this, true);
                    } else {
                        setTimeLineShown(MarketActivity.this, false);
                    }
                    refreshAccountView();
                } else {
                    // Only the first non-final packet is captured and opens CloseActivity; later
                    // non-final packets reaching this callback instance are ignored, so the screen
                    // opens at most once per callback.
                    if (!this.billReceived) {
                        this.billReceived = true;
                        ActivityLogger.getInstance(MarketActivity.this).log("下单版页面结算单接收到结算单");
                        trades = rspBalanceBill.getTradesList();
                        positionStatis = rspBalanceBill.getPositionStatisList();
                        positionDetails = rspBalanceBill.getPositionDetailsList();
                        userAccounts = rspBalanceBill.getUserAccountsList();
                        userAccount = rspBalanceBill.getUserAccounts(0);
                        balanceBillNo = rspBalanceBill.getBalanceBillNo();
                        Intent intent = new Intent(MarketActivity.this, CloseActivity.class);
                        intent.putExtra("tradesList", (Serializable) trades);
                        intent.putExtra("positionStatisList", (Serializable) positionStatis);
                        intent.putExtra("positionDetailsList", (Serializable) positionDetails);
                        intent.putExtra("userAccountsList", (Serializable) userAccounts);
                        intent.putExtra("userAccountsCount", userAccount);
                        intent.putExtra("balanceBillNo", balanceBillNo);
                        startActivity(intent);
                    }
                }
            }
        };
        // Runs after balanceBillCallback is assigned; moving it above the assignment would run it
        // while the field is still null.
        requestBalanceBill();

        positionDetailCallback = new ResponseCallback<RspPositionDetailOuterClass.RspPositionDetail>() {
            @Override
            public void onResponse(RspPositionDetailOuterClass.RspPositionDetail rspPositionDetail) {
                if(null!=rspPositionDetail){
                    // Replies to any other position detail request are ignored.
                    if(rspPositionDetail.getBaseInfo().getRequestId() == RequestIds.getInstance().getPositionDetailRequestId(false)){
                        rspPositionDetail.getBaseInfo().getErrInfo();
                        // The detail is passed as message 6 with bundle key "event" so it is
                        // handled on the UI handler's thread rather than the callback's.
                        Message msg = new Message();
                        msg.what = 6;
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("event", rspPositionDetail);
                        msg.setData(bundle);
                        getUiHandler(MarketActivity.this).sendMessage(msg);
                    }
                }
            }
        };
        // Placed after positionDetailCallback is assigned, for the same reason as
        // requestBalanceBill.
        requestPositionDetail();

        placeOrderCallback = new ResponseCallback<RspPlaceOrderOuterClass.RspPlaceOrder>() {
            @Override
            public void onResponse(RspPlaceOrderOuterClass.RspPlaceOrder rspPlaceOrder) {
                RspBaseInfoOuterClass.RspBaseInfo baseInfo = rspPlaceOrder.getBaseInfo();
                RspErrInfoOuterClass.RspErrInfo errInfo = baseInfo.getErrInfo();
                final String msg = errInfo.getErrorMsg();
                final int code = errInfo.getErrorID();
                // Only the final packet is acted on. Success does nothing visible; a nonzero error
                // id shows the server message as a toast on the UI thread.
                if (baseInfo.getBlsLast()) {
                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToastPopup(MarketActivity.this, msg);
                            }
                        });
                    }
                }
            }
        };
        // Unlike the stop profit and loss callbacks, this one is registered as soon as it is
        // created.
        getTradeChannel().register(RspPlaceOrderOuterClass.RspPlaceOrder.class, placeOrderCallback);

        qryStopSurplusCallback = new ResponseCallback<RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss>() {
            public boolean loaded = false;

            @Override
            public void onResponse(RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss rspQryStopSurplusAndLoss) {
                rspQryStopSurplusAndLoss.getBaseInfo().getErrInfo().getErrorMsg();
                // The final packet clears stopSurplusList but keeps qryStopSurplusList, then posts
                // refreshRunnable to the UI handler so the view rebuilds from the collected
                // results.
                if (rspQryStopSurplusAndLoss.getBaseInfo().getBlsLast()) {
                    getStopSurplusLossList(MarketActivity.this).clear();
                    getUiHandler(MarketActivity.this).post(refreshRunnable);
                } else {
                    EnumList.MLConditionStateType conditionStatus = rspQryStopSurplusAndLoss.getStopSurplusAndLossStatus();
                    rspQryStopSurplusAndLoss.getLocalOrderNo();
                    int status = conditionStatus.getNumber();
                    switch (status) {
                        case 0:
                        case 3:
                        case 7:
                            // Statuses 0, 3 and 7 are added only if containsStopSurplusAndLoss
                            // finds no match, so a repeated packet does not duplicate an entry.
                            if (!MarketActivity.this.containsStopSurplusAndLoss((ArrayList<RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss>) getStopSurplusLossResults(MarketActivity.this), rspQryStopSurplusAndLoss)) {
                                getStopSurplusLossResults(MarketActivity.this).add(rspQryStopSurplusAndLoss);
                            }
                            break;
                    }
                }
            }
        };

        removeStopSurplusCallback = new ResponseCallback<RspRemoveStopSurplusAndLossOuterClass.RspRemoveStopSurplusAndLoss>() {
            public boolean loaded = false;

            @Override
            public void onResponse(RspRemoveStopSurplusAndLossOuterClass.RspRemoveStopSurplusAndLoss rspRemoveStopSurplusAndLoss) {
                super.onResponse(rspRemoveStopSurplusAndLoss);
                // Acts only when the final packet reports error id 0. Both lists are cleared and
                // the query is reissued on the background executor, so the list is rebuilt from
                // the server.
                if (rspRemoveStopSurplusAndLoss.getBaseInfo().getBlsLast() &&
                        rspRemoveStopSurplusAndLoss.getBaseInfo().getErrInfo().getErrorID() == 0) {
                    getStopSurplusLossList(MarketActivity.this).clear();
                    getStopSurplusLossResults(MarketActivity.this).clear();
                    BackgroundExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            SessionManager.getInstance().getTradeService().queryStopSurplusAndLoss();
                        }
                    });
                }
            }
        };

        addMarketCallback = new ResponseCallback<AddMarketResponseOuterClass.AddMarketResponse>() {
            @Override
            public void onResponse(AddMarketResponseOuterClass.AddMarketResponse rspAddmarketcontract) {
                super.onResponse(rspAddmarketcontract);
                boolean blsLast = rspAddmarketcontract.getBaseInfo().getBlsLast();
                // Only non-final packets are checked; the final packet never raises a toast.
                if (!blsLast) {
                    String msg = rspAddmarketcontract.getBaseInfo().getErrInfo().getErrorMsg();
                    int errorID = rspAddmarketcontract.getBaseInfo().getErrInfo().getErrorID();
                    // The toast needs both a message other than "success" and a nonzero error id;
                    // either one alone is not treated as a failure.
                    if (!msg.equals("success") && errorID != 0) {
                        ToastUtils.showShortToast(MarketActivity.this, "订阅行情失败");
                    }

                }
            }
        };

        sendMarketCallback = new ResponseCallback<SendMarketResposeOuterClass.SendMarketRespose>() {
            @Override
            public boolean isOneShot() {
                return false;
            }

            @Override
            public void onResponse(SendMarketResposeOuterClass.SendMarketRespose rspSendMarketRespose) {
                super.onResponse(rspSendMarketRespose);
                getMarketResponses2(MarketActivity.this).add(rspSendMarketRespose);
            }
        };
        collectCallback = new ResponseCallback<SendMarketConllectResposeOuterClass.SendMarketConllectRespose>() {
            @Override
            public boolean isOneShot() {
                return false;
            }

            @Override
            public void onResponse(SendMarketConllectResposeOuterClass.SendMarketConllectRespose rspSendMarketConllectRespose) {
                super.onResponse(rspSendMarketConllectRespose);
                List<SendMarketResposeOuterClass.SendMarketRespose> marketListList = rspSendMarketConllectRespose.getMarketListList();
                // Each batch is appended in full to the same list that single quotes go to.
                if (null != marketListList) {
                    getMarketResponses2(MarketActivity.this).addAll(marketListList);
                }
            }
        };

        // Runs after every callback above is assigned, so the market callbacks it registers are
        // non-null.
        registerMarketCallbacks();
    }

    static List getMarketResponses2(MarketActivity activity) {
        return activity.marketResponses;
    }

    static ImageView getMessageImage(MarketActivity activity) {
        return activity.messageIcon;
    }

    // Flag: 3 = both lines shown, 1 = position line only, 2 = stop-loss line only, 0 = none
    private void postDrawLineChange() {
        // Both showPositionLine and showStopLossLine must be set before this runs; unboxing a null
        // Boolean throws.
        NotificationEvent event = new NotificationEvent();
        event.setTypeName("DrawLine_Data_Change");
        event.setFlagInt(showPositionLine.booleanValue() && showStopLossLine.booleanValue() ? 3
                : showPositionLine.booleanValue() && !showStopLossLine.booleanValue() ? 1
                : !showPositionLine.booleanValue() && showStopLossLine.booleanValue() ? 2 : 0);
        EventBus.getDefault().post(event);
    }

    static ArrayList getAgreementCache(MarketActivity activity) {
        return activity.agreements;
    }

    private void updatePeriodTitle(boolean sync) {
        // Day, week and month periods drop their leading digit; for example "1日" becomes "日", then
        // "日线". Other names are shown unchanged.
        if ("1日".equals(contractInfo.getName()) || "1周".equals(contractInfo.getName()) || "1月".equals(contractInfo.getName())) {
            titleText.setText(contractInfo.getName().substring(1) + "线");
        } else {
            titleText.setText(contractInfo.getName());
        }
        // The period-checked event is posted only when sync is true; loadLineAnalysis runs in
        // either case.
        if (sync) {
            NotificationEvent event = new NotificationEvent();
            event.setTypeName("Kline_Period_Checked");
            EventBus.getDefault().post(event);
        }
        loadLineAnalysis();
    }

    static CustomAlertDialog getPagerAdapter(MarketActivity activity) {
        return activity.pagerAdapter2;
    }

    static List getStopSurplusLossList(MarketActivity activity) {
        return activity.stopSurplusList;
    }

    static List getStopSurplusLossResults(MarketActivity activity) {
        return activity.qryStopSurplusList;
    }

    private void resubscribeIfNeeded() {
        // The flag is cleared first, so this runs once for each time accountLoaded2 is set.
        if (accountLoaded2) {
            accountLoaded2 = false;
            // Both lists are emptied before the callbacks are registered, so results from an
            // earlier account cannot mix with the new query.
            stopSurplusList.clear();
            qryStopSurplusList.clear();
            try {
                getTradeChannel().register(RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss.class, qryStopSurplusCallback);
                getTradeChannel().register(RspRemoveStopSurplusAndLossOuterClass.RspRemoveStopSurplusAndLoss.class, removeStopSurplusCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SessionManager.getInstance().getTradeService().queryStopSurplusAndLoss();
        }
    }

    static NetStatusView getNetStatusView(MarketActivity activity) {
        return activity.netStatusView;
    }

    static PriceFormatter getPriceFormatter(MarketActivity activity) {
        return activity.priceFormatter;
    }

    /**
     * Copies a pushed position detail into the response type field by field, so both can be
     * handled by the same code. The base info is copied as well, request id included.
     */
    private RspPositionDetailOuterClass.RspPositionDetail toRspPositionDetail(RtnPositionDetailOuterClass.RtnPositionDetail detail) {
        RspPositionDetailOuterClass.RspPositionDetail.Builder builder = RspPositionDetailOuterClass.RspPositionDetail.newBuilder();
        builder.setBaseInfo(detail.getBaseInfo());
        builder.setLocalPositionNo(detail.getLocalPositionNo());
        builder.setDirection(detail.getDirection());
        builder.setContractNo(detail.getContractNo());
        builder.setCommodityType(detail.getCommodityType());
        builder.setContractName(detail.getContractName());
        builder.setPrice(detail.getPrice());
        builder.setVolume(detail.getVolume());
        builder.setFreezeVolume(detail.getFreezeVolume());
        builder.setVolumeTotal(detail.getVolumeTotal());
        builder.setMargin(detail.getMargin());
        builder.setPerMargin(detail.getPerMargin());
        builder.setLastPrice(detail.getLastPrice());
        builder.setPositionProfit(detail.getPositionProfit());
        builder.setCloseProfit(detail.getCloseProfit());
        builder.setPositionDateTime(detail.getPositionDateTime());
        builder.setUserId(detail.getUserId());
        builder.setUserName(detail.getUserName());
        builder.setUserAccountNo(detail.getUserAccountNo());
        builder.setCurrencyNo(detail.getCurrencyNo());
        builder.setCommodityNo(detail.getCommodityNo());
        builder.setCommodityName(detail.getCommodityName());
        builder.setCommodityType(detail.getCommodityType());
        builder.setExchangeNo(detail.getExchangeNo());
        builder.setExchangeName(detail.getExchangeName());
        builder.setTopAccountNo(detail.getTopAccountNo());
        builder.setTopAccountName(detail.getTopAccountName());
        builder.setAgentId(detail.getAgentId());
        builder.setAgentName(detail.getAgentName());
        builder.setTradeChannel(detail.getTradeChannel());
        // The trading day is copied only when it is non-null and non-empty; otherwise the builder
        // keeps its default.
        if (detail.getTradingDay() != null && !detail.getTradingDay().equals("")) {
            builder.setTradingDay(detail.getTradingDay());
        }
        return builder.build();
    }

    static boolean isAccountReady(MarketActivity activity) {
        return activity.accountReady;
    }
}
