package com.garrorix.smstar.Activity;
import ML.Models.Trade.RspCurrencyAccountOuterClass;
import ML.Models.Trade.RspCurrencyOuterClass;
import ML.Models.Trade.RspOrderActionOuterClass;
import ML.Models.Trade.RspOrderOuterClass;
import ML.Models.Trade.RspTradeOuterClass;
import ML.Models.Trade.RtnCurrencyAccountOuterClass;
import ML.Models.Trade.RtnPositionDetailOuterClass;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import callback.ResponseCallback;
import com.dalhwkhw.moni.R;
import com.github.mikephil.charting.data.ConditionOrderData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.data.PositionData;
import com.github.mikephil.charting.data.StopLossProfit;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garrorix.smstar.Bean.AgreementInfoBean;
import com.garrorix.smstar.Bean.Commoditybean;
import com.garrorix.smstar.Bean.Commoditybeans;
import com.garrorix.smstar.Bean.MyselfRspQryStopSurplusAndLossOuterClass;
import com.garrorix.smstar.Bean.NotificationEvent;
import com.garrorix.smstar.Bean.PriceWarningBean;
import com.garrorix.smstar.Bean.ServerConfigBean;
import com.garrorix.smstar.Bean.guadan;
import com.garrorix.smstar.Weight.CustomAlertDialog;
import com.garrorix.smstar.Weight.DrawLineWarningPopupWindow;
import com.garrorix.smstar.Weight.MarketViewPager;
import com.garrorix.smstar.Weight.TimePeriodPopup;
import com.zhy.autolayout.AutoRelativeLayout;
import event.MarketEvent;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;
import marketfront.api.Models.RspMarketCommodityOuterClass;
import marketfront.api.Models.RspMarketContractOuterClass;
import marketfront.api.Models.SendMarketResposeOuterClass;
import model.KLinePeriod;
import request.RequestIds;
import app.ui.dialog.MarketCache;
import app.ui.dialog.SharedPrefs;
import app.util.KLinePeriodStore;
import app.util.ThemeManager;

import org.greenrobot.eventbus.EventBus;

public class MarketActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, TimePeriodPopup.OnPeriodSelectedListener {

    @ViewInject(R.id.vp_market)
    private MarketViewPager marketViewPager;

    private List<SendMarketResposeOuterClass.SendMarketRespose> marketResponseList = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    private List<KLinePeriod> klinePeriods;
    private TimePeriodPopup periodPopup;
    private Handler uiHandler;

    private List<MyselfRspQryStopSurplusAndLossOuterClass> stopSurplusList;
    private Map<String, RspMarketCommodityOuterClass.RspMarketCommodity> commodityMap;

    private RspCurrencyOuterClass.RspCurrency getCurrency(String currencyNo) {
        // Unknown currency numbers throw rather than return null, so callers get an exception
        // until the currency callback has stored that currency.
        if (!currencyMap.containsKey(currencyNo)) {
            throw new IllegalArgumentException("当前币种不存在:" + currencyNo);
        } else {
            return currencyMap.get(currencyNo);
        }
    }

    /**
     * Propagates the IllegalArgumentException from getCurrency for unknown currencies.
     */
    private double getCurrencyTradeRate(String currencyNo) {
        return getCurrency(currencyNo).getTradeRate();
    }

    private Map<String, RspCurrencyOuterClass.RspCurrency> currencyMap;

    private MarketEvent marketEvent;

    public double accountRate;
    private String chartPeriod = "0";
    public KLinePeriod selectedPeriod;
    private Boolean showWarningLine;
    private Boolean showOrderLine;

    private boolean drawLineEnabled;
    private PriceWarningBean selectedPriceWarning;
    private List<ConditionOrderData> conditionOrders;
    private List<PriceWarningBean> priceWarningHistory;

    private ArrayList<AgreementInfoBean> agreementList;

    private List<ConditionOrderData> conditionOrderHistory;


    private List<PieEntry> pieEntries = new ArrayList<>();

    /**
     * Weak reference to this activity, handed out through getSelfRef.
     */
    private WeakReference<MarketActivity> activityRef = new WeakReference<>(this);

    public interface TouchInterceptor {
        boolean onTouch(MotionEvent ev);
    }

    public int marketDot;

    private RspMarketContractOuterClass.RspMarketContract currentContract;
    private Handler marketHandler;
    private Timer refreshTimer;
    private TimerTask refreshTask;
    private ArrayList<RspOrderOuterClass.RspOrder> orderList;
    private ArrayList<guadan> guadanList;

    private List<PositionData> positionDataList;
    private boolean userRelyPhone;

    private ArrayList<AgreementInfoBean> agreements;
    private List<Commoditybeans> commodityBeanList;

    private ArrayList<RspTradeOuterClass.RspTrade> tradeList;
    private boolean autoLoad;
    private String tradingDay;
    private boolean currencyLoaded;
    private int insideOrOutsideFlag;
    private boolean accountLoaded;
    private boolean positionLoaded;
    private boolean contractLoaded;
    private boolean tradeLoaded;
    private boolean configLoaded;
    private boolean orderLoaded;
    private DrawLineWarningPopupWindow warningPopup;
    private boolean initialized;
    private List<Commoditybean> commodityBeans;
    private Map<String, AgreementInfoBean> agreementMap;
    private boolean isBaseCurrencyDisplay;
    private boolean accountReady;
    private SimpleDateFormat dateFormat;
    private ReentrantLock dataLock;
    private ResponseCallback<RtnPositionDetailOuterClass.RtnPositionDetail> rtnPositionDetailCallback;
    @ViewInject(R.id.message_iv)
    private ImageView messageIcon;
    @ViewInject(R.id.rightmenu)
    private ImageView rightMenuIcon;
    private ArrayList<RspMarketCommodityOuterClass.RspMarketCommodity> commodityList;
    private MarketCallback marketCallback;
    int currentPage;

    private void registerCallbacks() {
        clearCallback = new ResponseCallback<RspCurrencyOuterClass.RspCurrency>() {
            @Override
            public void onResponse(RspCurrencyOuterClass.RspCurrency response) {
                super.onResponse(response);
                // The packet flagged as last only signals the UI handler and is not stored. Every
                // other packet is stored by currency number, and a repeated number replaces the
                // earlier entry.
                if (response.getBaseInfo().getBlsLast()) {
                    getUiHandler(MarketActivity.this).sendEmptyMessage(7);
                } else {
                    getCurrencyMap(MarketActivity.this).put(response.getCurrencyNo(), response);
                }
            }
        };

        // Caught so a failure here still lets the remaining callbacks register.
        try {
            refreshTradeState();
        } catch (Exception e) {
            e.printStackTrace();
        }

        currencyAccountCallback = new ResponseCallback<RspCurrencyAccountOuterClass.RspCurrencyAccount>() {
            @Override
            public void onResponse(RspCurrencyAccountOuterClass.RspCurrencyAccount response) {
                if (response != null) {
                    int requestId = response.getBaseInfo().getRequestId();
                    int reqId = RequestIds.getInstance().next(false);
                    // Responses are forwarded only when their request id equals the id from
                    // RequestIds. All others are dropped without notice.
                    if (requestId == reqId) {
                        response.getBaseInfo().getErrInfo();
                        // Data crosses to the handler's thread inside a Bundle under the key
                        // "event", as do the other callbacks below.
                        Message msg = new Message();
                        msg.what = 4;
                        Bundle b = new Bundle();
                        b.putSerializable("event", response);
                        msg.setData(b);
                        getUiHandler(MarketActivity.this).sendMessage(msg);
                    }
                }
            }
        };
        subscribeCurrencyAccount();
        // A failure while subscribing is logged, and position-detail registration below still
        // runs.
        try {
            rtnCurrencyAccountCallback = new ResponseCallback<RtnCurrencyAccountOuterClass.RtnCurrencyAccount>() {
                @Override
                public void onResponse(RtnCurrencyAccountOuterClass.RtnCurrencyAccount response) {
                    super.onResponse(response);
                    Message msg = new Message();
                    msg.what = 9;
                    Bundle b = new Bundle();
                    b.putSerializable("event", response);
                    msg.setData(b);
                    getUiHandler(MarketActivity.this).sendMessage(msg);
                }
            };
            subscribeRtnCurrencyAccount();
        } catch (Exception e) {
            e.printStackTrace();
        }

        rtnPositionDetailCallback = new ResponseCallback<RtnPositionDetailOuterClass.RtnPositionDetail>() {
            @Override
            public void onResponse(RtnPositionDetailOuterClass.RtnPositionDetail response) {
                super.onResponse(response);
                // Here the last-flagged packet is the one skipped, so only non-last position
                // updates reach the UI handler.
                if (!response.getBaseInfo().getBlsLast()) {
                    Message msg = new Message();
                    msg.what = 8;
                    Bundle b = new Bundle();
                    b.putSerializable("event", response);
                    msg.setData(b);
                    getUiHandler(MarketActivity.this).sendMessage(msg);
                    Log.e("持仓变化通知", response.getContractName());
                }
            }
        };
        subscribeRtnPositionDetail();
    }

    /**
     * Static accessors let code outside the activity reach private members; each one reads or
     * forwards without extra logic.
     */
    static String getSelectedOption(MarketActivity marketActivity) {
        return marketActivity.chartPeriod;
    }

    static void forwardRefresh(MarketActivity marketActivity) {
        marketActivity.loadLineAnalysis();
    }

    static ArrayList getHoldingAgreements(MarketActivity marketActivity) {
        return marketActivity.agreementList;
    }

    static void forwardOrderNotify(MarketActivity marketActivity) {
        marketActivity.notifyOrderChange();
    }

    /**
     * Returns null when the map is null, empty or lacks the key.
     */
    private RspMarketCommodityOuterClass.RspMarketCommodity findCommodity(String commodityNo) {
        if (commodityMap == null) {
            return null;
        } else {
            return commodityMap.isEmpty() ? null : (commodityMap.containsKey(commodityNo) ? commodityMap.get(commodityNo) : null);
        }
    }

    /**
     * Loads the periods, writes them straight back, and rebuilds the wheel entries. The result is
     * one entry per period plus a trailing settings icon, so wheel index i matches klinePeriods
     * index i.
     */
    private void loadKlinePeriods() {
        String savedPeriod = (String) SharedPrefs.get("kline_period", "1日");
        klinePeriods = KLinePeriodStore.getInstance(this).loadAll();
        KLinePeriodStore.getInstance(this).saveAll(klinePeriods);
        pieEntries.clear();

        // Short labels (s/m/h) for the period wheel
        for (KLinePeriod p : klinePeriods) {
            p.setSelected(false);
            String periodStr = p.getLabel();
            // Only the first unit found is shortened, e.g. "5分钟" becomes "5m". Labels with none of
            // these units stay as they are.
            if (periodStr.contains("秒钟")) {
                periodStr = periodStr.replace("秒钟", "s");
            } else if (periodStr.contains("分钟")) {
                periodStr = periodStr.replace("分钟", "m");
            } else if (periodStr.contains("小时")) {
                periodStr = periodStr.replace("小时", "h");
            }
            PieEntry pe = new PieEntry(1.0F, periodStr);
            pieEntries.add(pe);
        }

        PieEntry pieEntryInitial = new PieEntry(1.0F, this.getResources().getDrawable(R.drawable.setting_up));
        pieEntries.add(pieEntryInitial);
        // Select the saved period, falling back to the first one
        for (int i = klinePeriods.size() - 1; i >= 0; i--) {
            if (klinePeriods.get(i).getLabel().equals(savedPeriod)) {
                klinePeriods.get(i).setSelected(true);
                selectedPeriod = klinePeriods.get(i);
                break;
            } else {
                if (i == 0) {
                    klinePeriods.get(i).setSelected(true);
                    selectedPeriod = klinePeriods.get(i);
                }
            }
        }


        // The popup is only updated if it already exists; otherwise it must be given klinePeriods
        // when created.
        if (periodPopup != null) {
            periodPopup.setPeriods(klinePeriods);
        }
    }

    /**
     * Only the per-source loaded flags are cleared; initialized and accountReady keep their
     * values.
     */
    private void resetLoadFlags() {
        configLoaded = false;
        orderLoaded = false;
        autoLoad = false;
        tradeLoaded = false;
        positionLoaded = false;
        contractLoaded = false;
        currencyLoaded = false;
        accountLoaded = false;
    }

    private ResponseCallback clearCallback;
    private ResponseCallback<RspCurrencyAccountOuterClass.RspCurrencyAccount> currencyAccountCallback;
    private ResponseCallback<RtnCurrencyAccountOuterClass.RtnCurrencyAccount> rtnCurrencyAccountCallback;
    static Handler getUiHandler(MarketActivity marketActivity) {
        return marketActivity.uiHandler;
    }
    private CustomAlertDialog pagerAdapter2;

    static void forwardWarningNotify(MarketActivity marketActivity) {
        marketActivity.updateSelectedWarning();
    }
    /**
     * With no cached config, the previous values of these fields stay in place.
     */
    private void loadServerConfig() {
        ServerConfigBean config = MarketCache.getInstance().getServerConfig();
        if (config != null) {
            insideOrOutsideFlag = config.getInsideOrOutsideFlag();
            tradingDay = config.getTradingDay();
            // Any non-zero value counts as true.
            userRelyPhone = config.getUserRelyPhone() != 0;
        }
    }

    private Boolean showPositionLine;

    private ResponseCallback<RspOrderActionOuterClass.RspOrderAction> rspOrderActionCallback;

    static MarketEvent getMarketEvent(MarketActivity marketActivity) {
        return marketActivity.marketEvent;
    }

    static void forwardPositionUpdate(MarketActivity marketActivity) {
        marketActivity.refreshPositionData();
    }

    /**
     * Does nothing unless line drawing is on. The event carries showOrderLine as its flag.
     */
    private void notifyOrderChange() {
        if (drawLineEnabled) {
            updateConditionOrders(getRawConditionOrders(), conditionOrders);
            NotificationEvent event = new NotificationEvent();
            event.setTypeName("DrawLine_OrderData_Change");
            event.setFlagBoolean(showOrderLine);
            EventBus.getDefault().post(event);
        }
    }

    static Handler getMarketHandler(MarketActivity marketActivity) {
        return marketActivity.marketHandler;
    }

    static void forwardPriceUpdate(MarketActivity marketActivity) {
        marketActivity.showPriceWarning();
    }

    /**
     * Builds the same exchange, commodity and contract concatenation used to match stops and
     * warnings. Throws NullPointerException with the given message for a null bean.
     */
    private String buildAgreementKey(AgreementInfoBean bean) {
        Objects.requireNonNull(bean, "持仓合约不能为空");
        return bean.getExchangeNo1() + bean.getCommodityNo1() + bean.getContractNo1();
    }

    /**
     * Rebuilds positionDataList from scratch, so null or empty agreements leave it empty.
     * Synchronized so two rebuilds cannot interleave their clear and add steps. positionDataList
     * must already exist.
     */
    private synchronized void buildPositionData(List<AgreementInfoBean> agreements, List<MyselfRspQryStopSurplusAndLossOuterClass> stopList) {
        this.positionDataList.clear();
        if (agreements != null && agreements.size() > 0) {
            for (int i = 0; i < agreements.size(); ++i) {
                AgreementInfoBean agreement = agreements.get(i);
                PositionData positionData = new PositionData();
                positionData.setCommodityNo(agreement.getCommodityNo1());
                positionData.setContractNo(agreement.getContractNo());
                positionData.setExchangeNo(agreement.getExchangeNo1());
                positionData.setPrice(agreement.getPrice1());
                positionData.setVolume(agreement.getVolume1());
                positionData.setDirection(agreement.getNumber());
                positionData.setLocalPositionNo(agreement.getLocalPositionNo());
                positionData.setFloatProfit(agreement.getFdyk());
                // In base-currency display the currency is blanked to an empty string instead of
                // the agreement's own currency.
                String currencyNo = this.isBaseCurrencyDisplay ? "" : agreement.getCurrencyNo();
                positionData.setCurrencyNo(currencyNo);
                // Integer.parseInt throws NumberFormatException if the commodity type is not
                // numeric, which aborts the whole rebuild.
                positionData.setCommodityType(Integer.parseInt(agreement.getCommodityType()));
                // With null or empty stopList the position's list is never set, rather than being
                // set to an empty list.
                if (stopList != null && stopList.size() > 0) {
                    List<StopLossProfit> list = new ArrayList<>();

                    for (int j = 0; j < stopList.size(); ++j) {
                        MyselfRspQryStopSurplusAndLossOuterClass stopBean = stopList.get(j);
                        // Stop entries are matched to a position by direction alone, so every
                        // entry in stopList with the same direction is attached to this position.
                        if (positionData.getDirection() == stopBean.getPositionDirection().getNumber()) {
                            StopLossProfit stopLossProfit = new StopLossProfit();
                            // Mode "止盈" maps to stopLoss 1 and takes the surplus trigger price.
                            // Every other mode maps to 2 and takes the loss trigger price.
                            if (stopBean.getModeType().equals("止盈")) {
                                stopLossProfit.setPrice(stopBean.getStopSurplusTriggerPrice());
                                stopLossProfit.setStopLoss(1);
                            } else {
                                stopLossProfit.setPrice(stopBean.getStopLossTriggerPrice());
                                stopLossProfit.setStopLoss(2);
                            }

                            // Order types other than 0 and 1 leave orderType unset on the entry.
                            if (stopBean.getOrderType().getNumber() == 0) {
                                stopLossProfit.setOrderType("0");
                            } else if (stopBean.getOrderType().getNumber() == 1) {
                                stopLossProfit.setOrderType("1");
                            }

                            // Only the untriggered part is shown: volume 5 with 2 already
                            // triggered gives 3.
                            stopLossProfit.setVolume(stopBean.getVolume() - stopBean.getTriggerVolume());
                            stopLossProfit.setStopSurplusAndLossID(stopBean.getStopSurplusAndLossID());
                            stopLossProfit.setStopLossTriggerPrice(stopBean.getStopLossTriggerPrice());
                            stopLossProfit.setStopSurplusTriggerPrice(stopBean.getStopSurplusTriggerPrice());
                            stopLossProfit.setStopLossOverPricePoints(stopBean.getStopLossOverPricePoints());
                            stopLossProfit.setLevelOverPricePoints(stopBean.getLevelOverPricePoints());
                            stopLossProfit.setFloss(stopBean.getFloss());
                            stopLossProfit.setTimeInForceType(stopBean.getTimeCondition().getNumber());
                            stopLossProfit.setCommodityType(stopBean.getCommodityType().getNumber());
                            stopLossProfit.setPositionDirection(stopBean.getPositionDirection().getNumber());
                            stopLossProfit.setMlTriggerControlType(stopBean.getTriggerControlType().getNumber());
                            list.add(stopLossProfit);
                        }
                    }

                    positionData.setList(list);
                }

                positionDataList.add(positionData);
            }

        }
    }

    /**
     * Exposes dataLock so outside code can share the same lock with this activity.
     */
    static ReentrantLock getPositionLock(MarketActivity marketActivity) {
        return marketActivity.dataLock;
    }

    static void forwardAccountUpdate(MarketActivity marketActivity) {
        marketActivity.refreshAll();
    }

    /**
     * Returns the stop orders whose exchange, commodity and contract concatenation equals the
     * current contract's. Returns an empty list when there is no current contract.
     */
    private synchronized ArrayList<MyselfRspQryStopSurplusAndLossOuterClass> findMatchingStopOrders() {
        ArrayList<MyselfRspQryStopSurplusAndLossOuterClass> filteredList = new ArrayList<>();
        if (currentContract != null) {
            // Iterates a snapshot copy, so changes to stopSurplusList after the copy do not affect
            // this pass.
            for (MyselfRspQryStopSurplusAndLossOuterClass stopBean : new ArrayList<>(stopSurplusList)) {
                String stopKey = stopBean.getExchangeNo() + stopBean.getCommodityNo() + stopBean.getContractNo();
                String contractKey = currentContract.getExchangeNo() + currentContract.getCommodityNo() + currentContract.getContractNo();
                if (stopKey.equals(contractKey)) {
                    filteredList.add(stopBean);
                }
            }
        }

        return filteredList;
    }
    @ViewInject(R.id.short_time_line)
    private AutoRelativeLayout shortTimeLineLayout;
    @ViewInject(R.id.rl_stop_loss)
    private AutoRelativeLayout stopLossLayout;
    @ViewInject(R.id.tv_exit)
    private TextView exitText;

    static WeakReference getSelfRef(MarketActivity marketActivity) {
        return marketActivity.activityRef;
    }

    static List getMarketResponses(MarketActivity marketActivity) {
        return marketActivity.marketResponseList;
    }

    static RspMarketContractOuterClass.RspMarketContract getCurrentContract(MarketActivity marketActivity) {
        return marketActivity.currentContract;
    }

    /**
     * Picks the first warning whose key matches the current contract, or null if none does. The
     * event is posted either way, so listeners also hear when the selection clears.
     */
    private void updateSelectedWarning() {
        if (drawLineEnabled) {
            selectedPriceWarning = null;
            // Needs priceWarningHistory and currentContract set whenever drawLineEnabled is true.
            for (PriceWarningBean warning : priceWarningHistory) {
                String warningKey = warning.getExchangeNo() + warning.getCommodityNo() + warning.getContractNo();
                String contractKey = currentContract.getExchangeNo() + currentContract.getCommodityNo() + currentContract.getContractNo();
                if (warningKey.equals(contractKey)) {
                    selectedPriceWarning = warning;
                    break;
                }
            }

            NotificationEvent event = new NotificationEvent();
            event.setTypeName("DrawLine_Warning_Change");
            event.setFlagBoolean(showWarningLine);
            EventBus.getDefault().post(event);
        }
    }


    /**
     * Chooses the menu icon by night mode. Any failure is logged and the current icon stays.
     */
    private void updateRightIcon() {
        try {
            if (ThemeManager.getInstance().isNightMode()) {
                rightMenuIcon.setImageDrawable(getResources().getDrawable(R.drawable.right_iv_ture));
            } else {
                rightMenuIcon.setImageDrawable(getResources().getDrawable(R.drawable.right_iv));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores full window opacity when a popup closes.
     */
    class PopupDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            MarketActivity.this.setWindowAlpha(1.0F);
        }
    }
}
