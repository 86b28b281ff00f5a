package com.garrorix.smstar.Activity;

import ML.Models.EnumList;
import ML.Models.Trade.RspCurrencyAccountOuterClass;
import ML.Models.Trade.RspCurrencyOuterClass;
import ML.Models.Trade.RspOrderOuterClass;
import ML.Models.Trade.RspPositionDetailOuterClass;
import ML.Models.Trade.RspQryConditionOrderOuterClass;
import ML.Models.Trade.RspQryStopSurplusAndLossOuterClass;
import ML.Models.Trade.RspTradeOuterClass;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.viewpager.widget.ViewPager;

import com.dalhwkhw.moni.R;
import com.github.mikephil.charting.data.ConditionOrderData;
import com.github.mikephil.charting.data.PositionData;
import com.github.mikephil.charting.entity.AnalysisLine;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garrorix.smstar.Bean.AgreementInfoBean;
import com.garrorix.smstar.Bean.Commoditybean;
import com.garrorix.smstar.Bean.Commoditybeans;
import com.garrorix.smstar.Bean.MyselfRspQryStopSurplusAndLossOuterClass;
import com.garrorix.smstar.Bean.PriceWarningBean;
import com.garrorix.smstar.Bean.guadan;
import com.garrorix.smstar.Weight.TimePeriodPopup;
import com.zhy.autolayout.AutoRelativeLayout;

import app.ui.dialog.AppConfig;
import app.ui.dialog.SharedPrefs;
import event.MarketEvent;
import app.position.MinuteFragment;
import app.util.ActivityLogger;
import app.util.BackgroundExecutor;
import app.util.MarketDataManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import marketfront.api.Models.RspMarketCommodityOuterClass;
import marketfront.api.Models.RspMarketContractOuterClass;
import marketfront.api.Models.SendMarketResposeOuterClass;

public class MarketActivity extends BaseActivity
        implements ViewPager.OnPageChangeListener, View.OnClickListener, TimePeriodPopup.OnPeriodSelectedListener {

    private List<Commoditybeans> commodityBeanList;
    private List<RspMarketContractOuterClass.RspMarketContract> contractList;

    private String accountNo;
    private String selectedCode;
    private MinuteFragment minuteFragment;
    private boolean quoteLoaded;
    private boolean isBaseCurrencyDisplay;
    private float touchStartX;
    private float touchStartY;
    private final int maxItems2 = 3;
    private boolean firstLoadDone = false;
    /**
     * This list is public and starts empty rather than null.
     */
    public List<RspCurrencyAccountOuterClass.RspCurrencyAccount> currencyAccounts = new ArrayList();
    private double availableFunds = 0;
    /**
     * Guards agreements, agreementList and the summary figures derived from them in
     * recalculateAgreements.
     */
    private ReentrantLock dataLock = new ReentrantLock();

    /**
     * Holds the position details for each key string, using an ArrayMap rather than a HashMap.
     */
    Map<String, ArrayList<RspPositionDetailOuterClass.RspPositionDetail>> positionDetailMap = new ArrayMap<>();

    private ArrayList<AgreementInfoBean> agreementList = new ArrayList<>();
    private ArrayList<AgreementInfoBean> agreements = new ArrayList<>();
    private List<PositionData> positionDataList = new ArrayList<>();
    private Map<String, RspMarketCommodityOuterClass.RspMarketCommodity> commodityMap = new HashMap<>();
    private Map<String, Commoditybeans> commodityBeanMap = new HashMap<>();
    private Map<String, Commoditybean> commodityMap2 = new HashMap<>();
    private Map<String, RspCurrencyOuterClass.RspCurrency> currencyMap = new HashMap<>();
    private List<MyselfRspQryStopSurplusAndLossOuterClass> stopSurplusList = new ArrayList<>();
    private List<RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss> qryStopSurplusList = new ArrayList<>();

    private List<SendMarketResposeOuterClass.SendMarketRespose> marketResponses = new ArrayList<>();
    private MarketEvent klineCallback = new MarketEvent();
    private Boolean showPriceWarning = true;
    /**
     * Chart period starts at "0" and is replaced through setChartPeriod.
     */
    private String chartPeriod = "0";

    private Boolean showWarningLine = true;

    private Boolean listExpanded = true;
    private Boolean listSorted = true;

    private Boolean priceProtectOn = true;
    private Boolean priceProtectConfirm = true;

    private Boolean closeAllConfirm = true;

    private boolean hasOpenItems = false;

    private boolean firstResume = true;
    private boolean tradeViewVisible = false;
    private boolean quoteViewVisible = false;

    public boolean changed;
    private boolean dirty = false;

    private boolean commodityMapSource = false;

    private List<PriceWarningBean> priceWarningHistory = new ArrayList<PriceWarningBean>();

    private List<ConditionOrderData> conditionOrders = new ArrayList<>();
    private List<ConditionOrderData> conditionOrderHistory = new ArrayList<>();
    private List<AnalysisLine> analysisLines = new ArrayList<>();

    @ViewInject(R.id.market_username_tv)
    private TextView usernameText;

    @ViewInject(R.id.rlyt_yqzz)
    private AutoRelativeLayout inviteLayout;

    @ViewInject(R.id.light_order)
    private ImageView lightOrderIcon;

    @ViewInject(R.id.flush)
    private ImageView flushIcon;

    @ViewInject(R.id.iv_stop_loss)
    private ImageView stopLossIcon;
    @ViewInject(R.id.rl_price_warning)
    private AutoRelativeLayout priceWarningLayout;

    /**
     * A Handler built without a Looper argument is bound to the looper of the thread that
     * constructs the activity, so these cases run on that thread and may touch views.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message paramMessage) {
            super.handleMessage(paramMessage);
            switch (paramMessage.what) {
                case 3:
                    refreshBoard(MarketActivity.this);
                    break;
                case 5:
                    // Case 5 expects the quote stored in the bundle under the key "event13".
                    Bundle bundle = paramMessage.getData();
                    SendMarketResposeOuterClass.SendMarketRespose sendMarketRespose = (SendMarketResposeOuterClass.SendMarketRespose) bundle.getSerializable("event13");
                    updateResponse(MarketActivity.this, sendMarketRespose);
                    break;
                case 10:
                    // A null or empty record list hides both badges. Otherwise both badges show
                    // the same count.
                    if (getConditionOrderRecords(MarketActivity.this) != null && getConditionOrderRecords(MarketActivity.this).size() > 0) {
                        findViewById(R.id.condition_number).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.condition_number)).setText(getConditionOrderRecords(MarketActivity.this).size() + "");
                        findViewById(R.id.condition_msg_number).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.condition_msg_number)).setText(getConditionOrderRecords(MarketActivity.this).size() + "");

                        ActivityLogger.getInstance(MarketActivity.this).log("下单版页面获取到未触发条件单数量" + getConditionOrderRecords(MarketActivity.this).size());
                    } else {
                        findViewById(R.id.condition_number).setVisibility(View.GONE);
                        findViewById(R.id.condition_msg_number).setVisibility(View.GONE);
                        ActivityLogger.getInstance(MarketActivity.this).log("下单版页面获取到未触发条件单数量为0");
                    }

                    // The orders are forwarded before the loaded flag is set, so the redraw that
                    // follows sees the flag already true.
                    forwardOrderNotify(MarketActivity.this);
                    setConditionOrdersLoaded(MarketActivity.this, true);
                    refreshDisplay();
                    break;
            }
        }
    };
    private Map<String, AgreementInfoBean> agreementMap = new HashMap<>();

    private boolean conditionRequested = false;

    private ArrayList<RspQryConditionOrderOuterClass.RspQryConditionOrder> conditionOrderRecords = new ArrayList<RspQryConditionOrderOuterClass.RspQryConditionOrder>();

    private boolean busy = false;

    private boolean accountFlag = false;
    private boolean accountRequested = false;
    // Splits each queried record into separate take-profit and stop-loss entries
    Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {

            // Clearing first means running this again rebuilds the list instead of appending
            // duplicates.
            getStopSurplusLossList(MarketActivity.this).clear();
            for (int i = 0; i < getStopSurplusLossResults(MarketActivity.this).size(); i++) {

                // A record produces an entry only for each trigger price that is non-zero. A
                // record with both prices at zero produces no entry at all.
                if (((RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss) getStopSurplusLossResults(MarketActivity.this).get(i)).getStopLossTriggerPrice() == 0 && ((RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss) getStopSurplusLossResults(MarketActivity.this).get(i)).getStopSurplusTriggerPrice() != 0) {
                    RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss rspQryStopSurplusAndLoss = (RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss) getStopSurplusLossResults(MarketActivity.this).get(i);
                    MyselfRspQryStopSurplusAndLossOuterClass myselfRspQryStopSurplusAndLoss = new MyselfRspQryStopSurplusAndLossOuterClass(
                            rspQryStopSurplusAndLoss.getStopSurplusAndLossID(), rspQryStopSurplusAndLoss.getStopSurplusAndLossStatus(), "止盈", rspQryStopSurplusAndLoss.getTriggerPriceType(), rspQryStopSurplusAndLoss.getTriggerControl(),
                            rspQryStopSurplusAndLoss.getExchangeNo(), rspQryStopSurplusAndLoss.getExchangeName(), rspQryStopSurplusAndLoss.getCommodityType(), rspQryStopSurplusAndLoss.getCommodityNo(), rspQryStopSurplusAndLoss.getCommodityName(),
                            rspQryStopSurplusAndLoss.getContractNo(), rspQryStopSurplusAndLoss.getContractName(), rspQryStopSurplusAndLoss.getOrderType(), rspQryStopSurplusAndLoss.getVolume(), rspQryStopSurplusAndLoss.getTriggerVolume(),
                            rspQryStopSurplusAndLoss.getStopLossTriggerPrice(), rspQryStopSurplusAndLoss.getStopSurplusTriggerPrice(), rspQryStopSurplusAndLoss.getStopLossOverPricePoints(), rspQryStopSurplusAndLoss.getLevelOverPricePoints(),
                            rspQryStopSurplusAndLoss.getTimeCondition(), rspQryStopSurplusAndLoss.getPositionDirection(), rspQryStopSurplusAndLoss.getPrePointPrice(), rspQryStopSurplusAndLoss.getLocalOrderNo(),
                            rspQryStopSurplusAndLoss.getFailReason(), rspQryStopSurplusAndLoss.getTriggerDateTime(), rspQryStopSurplusAndLoss.getInsertDateTime(), rspQryStopSurplusAndLoss.getFLoss()
                    );
                    getStopSurplusLossList(MarketActivity.this).add(myselfRspQryStopSurplusAndLoss);
                } else if (((RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss) getStopSurplusLossResults(MarketActivity.this).get(i)).getStopLossTriggerPrice() != 0 && ((RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss) getStopSurplusLossResults(MarketActivity.this).get(i)).getStopSurplusTriggerPrice() == 0) {
                    RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss rspQryStopSurplusAndLoss = (RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss) getStopSurplusLossResults(MarketActivity.this).get(i);
                    MyselfRspQryStopSurplusAndLossOuterClass myselfRspQryStopSurplusAndLoss = new MyselfRspQryStopSurplusAndLossOuterClass(
                            rspQryStopSurplusAndLoss.getStopSurplusAndLossID(), rspQryStopSurplusAndLoss.getStopSurplusAndLossStatus(), "止损", rspQryStopSurplusAndLoss.getTriggerPriceType(), rspQryStopSurplusAndLoss.getTriggerControl(),
                            rspQryStopSurplusAndLoss.getExchangeNo(), rspQryStopSurplusAndLoss.getExchangeName(), rspQryStopSurplusAndLoss.getCommodityType(), rspQryStopSurplusAndLoss.getCommodityNo(), rspQryStopSurplusAndLoss.getCommodityName(),
                            rspQryStopSurplusAndLoss.getContractNo(), rspQryStopSurplusAndLoss.getContractName(), rspQryStopSurplusAndLoss.getOrderType(), rspQryStopSurplusAndLoss.getVolume(), rspQryStopSurplusAndLoss.getTriggerVolume(),
                            rspQryStopSurplusAndLoss.getStopLossTriggerPrice(), rspQryStopSurplusAndLoss.getStopSurplusTriggerPrice(), rspQryStopSurplusAndLoss.getStopLossOverPricePoints(), rspQryStopSurplusAndLoss.getLevelOverPricePoints(),
                            rspQryStopSurplusAndLoss.getTimeCondition(), rspQryStopSurplusAndLoss.getPositionDirection(), rspQryStopSurplusAndLoss.getPrePointPrice(), rspQryStopSurplusAndLoss.getLocalOrderNo(),
                            rspQryStopSurplusAndLoss.getFailReason(), rspQryStopSurplusAndLoss.getTriggerDateTime(), rspQryStopSurplusAndLoss.getInsertDateTime(), rspQryStopSurplusAndLoss.getFLoss()
                    );
                    getStopSurplusLossList(MarketActivity.this).add(myselfRspQryStopSurplusAndLoss);
                } else if (((RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss) getStopSurplusLossResults(MarketActivity.this).get(i)).getStopLossTriggerPrice() != 0 && ((RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss) getStopSurplusLossResults(MarketActivity.this).get(i)).getStopSurplusTriggerPrice() != 0) {
                    RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss rspQryStopSurplusAndLoss = (RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss) getStopSurplusLossResults(MarketActivity.this).get(i);
                    for (int j = 0; j < 2; j++) {
                        if (j == 0) {
                            MyselfRspQryStopSurplusAndLossOuterClass myselfRspQryStopSurplusAndLoss = new MyselfRspQryStopSurplusAndLossOuterClass(
                                    rspQryStopSurplusAndLoss.getStopSurplusAndLossID(), rspQryStopSurplusAndLoss.getStopSurplusAndLossStatus(), "止损", rspQryStopSurplusAndLoss.getTriggerPriceType(), rspQryStopSurplusAndLoss.getTriggerControl(),
                                    rspQryStopSurplusAndLoss.getExchangeNo(), rspQryStopSurplusAndLoss.getExchangeName(), rspQryStopSurplusAndLoss.getCommodityType(), rspQryStopSurplusAndLoss.getCommodityNo(), rspQryStopSurplusAndLoss.getCommodityName(),
                                    rspQryStopSurplusAndLoss.getContractNo(), rspQryStopSurplusAndLoss.getContractName(), rspQryStopSurplusAndLoss.getOrderType(), rspQryStopSurplusAndLoss.getVolume(), rspQryStopSurplusAndLoss.getTriggerVolume(),
                                    rspQryStopSurplusAndLoss.getStopLossTriggerPrice(), rspQryStopSurplusAndLoss.getStopSurplusTriggerPrice(), rspQryStopSurplusAndLoss.getStopLossOverPricePoints(), rspQryStopSurplusAndLoss.getLevelOverPricePoints(),
                                    rspQryStopSurplusAndLoss.getTimeCondition(), rspQryStopSurplusAndLoss.getPositionDirection(), rspQryStopSurplusAndLoss.getPrePointPrice(), rspQryStopSurplusAndLoss.getLocalOrderNo(),
                                    rspQryStopSurplusAndLoss.getFailReason(), rspQryStopSurplusAndLoss.getTriggerDateTime(), rspQryStopSurplusAndLoss.getInsertDateTime(), rspQryStopSurplusAndLoss.getFLoss()
                            );
                            getStopSurplusLossList(MarketActivity.this).add(myselfRspQryStopSurplusAndLoss);
                        } else {
                            MyselfRspQryStopSurplusAndLossOuterClass myselfRspQryStopSurplusAndLoss = new MyselfRspQryStopSurplusAndLossOuterClass(
                                    rspQryStopSurplusAndLoss.getStopSurplusAndLossID(), rspQryStopSurplusAndLoss.getStopSurplusAndLossStatus(), "止盈", rspQryStopSurplusAndLoss.getTriggerPriceType(), rspQryStopSurplusAndLoss.getTriggerControl(),
                                    rspQryStopSurplusAndLoss.getExchangeNo(), rspQryStopSurplusAndLoss.getExchangeName(), rspQryStopSurplusAndLoss.getCommodityType(), rspQryStopSurplusAndLoss.getCommodityNo(), rspQryStopSurplusAndLoss.getCommodityName(),
                                    rspQryStopSurplusAndLoss.getContractNo(), rspQryStopSurplusAndLoss.getContractName(), rspQryStopSurplusAndLoss.getOrderType(), rspQryStopSurplusAndLoss.getVolume(), rspQryStopSurplusAndLoss.getTriggerVolume(),
                                    rspQryStopSurplusAndLoss.getStopLossTriggerPrice(), rspQryStopSurplusAndLoss.getStopSurplusTriggerPrice(), rspQryStopSurplusAndLoss.getStopLossOverPricePoints(), rspQryStopSurplusAndLoss.getLevelOverPricePoints(),
                                    rspQryStopSurplusAndLoss.getTimeCondition(), rspQryStopSurplusAndLoss.getPositionDirection(), rspQryStopSurplusAndLoss.getPrePointPrice(), rspQryStopSurplusAndLoss.getLocalOrderNo(),
                                    rspQryStopSurplusAndLoss.getFailReason(), rspQryStopSurplusAndLoss.getTriggerDateTime(), rspQryStopSurplusAndLoss.getInsertDateTime(), rspQryStopSurplusAndLoss.getFLoss()
                            );
                            getStopSurplusLossList(MarketActivity.this).add(myselfRspQryStopSurplusAndLoss);
                        }
                    }
                }
            }

            // These steps run only after the list is fully rebuilt, so the account forward, the
            // loaded flag and the redraw all see the complete set.
            forwardAccountUpdate(MarketActivity.this);

            dismissStopProfitPopup();
            setStopSurplusLossLoaded(MarketActivity.this, true);
            refreshDisplay();
            if (getStopSurplusLossList(MarketActivity.this) != null) {
                ActivityLogger.getInstance(MarketActivity.this).log("下单版页面接收止盈止损完毕:未触发的止盈止损集合长度为" + getStopSurplusLossList(MarketActivity.this).size());
            } else {
                ActivityLogger.getInstance(MarketActivity.this).log("下单版页面接收止盈止损完毕:但是未触发的止盈止损集合为空");
            }
        }
    };
    private boolean stopLossRequested = false;
    private boolean conditionOrdersLoaded = false;
    private boolean stopSurplusLossLoaded = false;
    private boolean accountLoaded = false;
    private boolean accountLoaded2 = false;
    private boolean positionsLoaded = false;
    private boolean configLoaded = false;
    private boolean ordersLoaded = false;
    private boolean tradesLoaded = false;
    private boolean fundsLoaded = false;
    private boolean currencyLoaded = false;
    private boolean awaitingResult = false;
    private boolean resultHandled = false;
    int refreshCount = 1;

    boolean autoScroll = true;
    private boolean touchMoved = false;
    private boolean touchConsumed = false;

    private ArrayList<TouchInterceptor> listeners = new ArrayList<>();
    private boolean guideShown = false;
    private boolean commodityLoaded = false;
    private ArrayList<RspOrderOuterClass.RspOrder> orderList = new ArrayList<>();
    private ArrayList<guadan> guadanList = new ArrayList<>();
    private ArrayList<RspTradeOuterClass.RspTrade> tradeList = new ArrayList<>();
    private ArrayList<RspTradeOuterClass.RspTrade> detailTradeList = new ArrayList<>();

    private Map<String, ArrayList<RspTradeOuterClass.RspTrade>> tradeMap = new ArrayMap<>();

    private boolean tradeRefreshing = false;
    private final int maxItems = 20;
    private final int requestCodeTrade = 30;
    private final int requestCodeCondition = 40;
    private final int requestCodeLogin = 50;

    private final int maxCount = 60;
    private boolean quoteRefreshing = false;

    private boolean positionRefreshing = false;
    private boolean autoRefresh = false;
    private boolean autoLoad = false;
    private boolean orderSubmitting = false;

    EnumList.MLCommodityType commodityType = EnumList.MLCommodityType.ML_COMMODITY_TYPE_FUTURES;
    EnumList.MLPositionEffectType positionEffectType = null;

    /**
     * Static accessors let nested and anonymous classes reach private state through the activity
     * instance.
     */
    static MinuteFragment getMinuteFragment(MarketActivity activity) {
        return activity.minuteFragment;
    }

    /**
     * Only stores the value. No reload or redraw is started from here.
     */
    static void setChartPeriod(MarketActivity activity, String chartPeriod) {
        activity.chartPeriod = chartPeriod;
    }

    /**
     * Recomputes floating profit for every agreement whose exchange, commodity and contract all
     * match the quote, then rebuilds the summary row and the account totals from agreementList.
     */
    private void recalculateAgreements(SendMarketResposeOuterClass.SendMarketRespose respose) {
        try {
            // dataLock is held across both loops and the summary calls, so other holders of
            // dataLock never see one list updated and the other not. The finally block releases it
            // even when a step throws.
            dataLock.lock();
            // Only agreements is recalculated here. Nothing from it goes into the total d.
            for (int i = 0; i < agreements.size(); i++) {
                AgreementInfoBean bean = agreements.get(i);
                if (respose.getExchangeID().equals(bean.getExchangeNo1()) && respose.getCommodityNo().equals(bean.getCommodityNo1()) && respose.getInstrumentID().equals(bean.getContractNo())) {
                    calculateProfit(bean, respose);
                }
            }
            // Running total of floating profit, in base currency or converted, that is passed to
            // calculateAccountSummary.
            double d = 0.0d;
            for (int j = 0; j <= agreementList.size() - 1; j++) {
                AgreementInfoBean bean2 = agreementList.get(j);
                if (respose.getExchangeID().equals(bean2.getExchangeNo1()) && respose.getCommodityNo().equals(bean2.getCommodityNo1()) && respose.getInstrumentID().equals(bean2.getContractNo())) {
                    calculateProfit(bean2, respose);
                }
                // The last entry of agreementList is left out of the total d, though its profit
                // was still recalculated just above. With three entries only the first two are
                // summed, and a list of one or zero entries gives d = 0.
                if (j < agreementList.size() - 1) {
                    if (isBaseCurrencyDisplay) {
                        // In base-currency display the floating profit is added as is. Otherwise
                        // it is converted with the entry's trade rate, so fdyk 100 at rate 7.0
                        // adds 700.
                        d += agreementList.get(j).getFdyk();
                    } else {
                        d += agreementList.get(j).getFdyk() * agreementList.get(j).getTradeRate();
                    }
                }
            }
            // The summary row is refreshed before the account totals are computed from d.
            updateSummaryRow();
            calculateAccountSummary(d);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dataLock.unlock();
        }
    }

    private void reloadTradeData(boolean force) {
        // Runs only when the trade-login preference is true and a trade channel exists. Otherwise
        // it is a no-op.
        if (((Boolean) SharedPrefs.get(AppConfig.tradeLoginKey, false)) && getTradeChannel() != null) {
            // The monitor is held only while the task is handed to the executor. The body runs
            // later on the background thread without it.
            synchronized (MarketActivity.this) {
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Both stop lists are emptied before the cache is cleared, so no entries
                        // from before the reload stay visible.
                        if (getStopSurplusLossList(MarketActivity.this) != null && getStopSurplusLossList(MarketActivity.this).size() != 0) {
                            getStopSurplusLossList(MarketActivity.this).clear();
                        }
                        if (getStopSurplusLossResults(MarketActivity.this) != null && getStopSurplusLossResults(MarketActivity.this).size() != 0) {
                            getStopSurplusLossResults(MarketActivity.this).clear();
                        }
                        // Subscriptions are cleared only on a forced reload while an order is
                        // pending. A plain reload keeps them and only clears the cache.
                        if (force && isOrderPending()) {
                            MarketDataManager.getInstance().clearSubscriptions();
                        }
                        // The cache is cleared on every reload, forced or not.
                        MarketDataManager.getInstance().clearCache();
                        // Each callback carries its own readiness check. Here the load callback
                        // waits for the quote subscription, and onResult ignores the outcome.
                        MarketDataManager.getInstance().addLoadCallback(new MarketDataManager.MarketDataCallback() {
                            @Override
                            public boolean isReady() {
                                return isQuoteSubscribed();
                            }

                            @Override
                            public void onResult(boolean ok) {
                            }
                        });
                        // The refresh callback is registered only when auto-subscribe is not
                        // blocked, and it waits for both positions and the account.
                        if (!isAutoSubscribeBlocked()) {
                            MarketDataManager.getInstance().addRefreshCallback(new MarketDataManager.MarketDataCallback() {
                                @Override
                                public boolean isReady() {
                                    return isPositionLoaded() && isAccountReady();
                                }

                                @Override
                                public void onResult(boolean ok) {
                                }
                            });
                        }
                        // The order callback needs trading enabled as well as a ready account.
                        MarketDataManager.getInstance().addOrderCallback(new MarketDataManager.MarketDataCallback() {
                            @Override
                            public boolean isReady() {
                                return isTradeEnabled() && isAccountReady();
                            }

                            @Override
                            public void onResult(boolean ok) {
                            }
                        });
                    }
                });
            }
        }
    }

    // Restores the window alpha once the popup closes
    class PopupDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            setWindowAlpha(1f);
        }
    }
}
