package com.garrorix.smstar.Activity;

import ML.Models.Trade.RspCurrencyAccountOuterClass;
import ML.Models.Trade.RspCurrencyOuterClass;
import ML.Models.Trade.RspOrderOuterClass;
import ML.Models.Trade.RspPositionDetailOuterClass;
import ML.Models.Trade.RspQryConditionOrderOuterClass;
import ML.Models.Trade.RspTradeOuterClass;
import ML.Models.Trade.RtnCurrencyAccountOuterClass;
import ML.Models.Trade.RtnOrderOuterClass;
import ML.Models.Trade.RtnTradeOuterClass;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import callback.ResponseCallback;
import com.dalhwkhw.moni.R;
import app.util.ActivityLogger;
import app.util.KLineCacheManager;
import app.util.MinuteCacheManager;
import app.util.PriceFormatter;
import app.util.StringUtils;
import app.util.ThemeManager;
import com.github.mikephil.charting.data.ConditionOrderData;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garrorix.smstar.Bean.Commoditybeans;
import com.garrorix.smstar.Bean.PriceWarningBean;
import com.garrorix.smstar.Bean.guadan;
import com.garrorix.smstar.Weight.StopProfitLossOpenPopupWindow;
import com.garrorix.smstar.Weight.TimePeriodPopup;
import com.zhy.autolayout.AutoRelativeLayout;

import event.MarketEvent;
import event.MarketEventData;
import app.position.KLineFragment;
import app.position.MinuteFragment;
import app.position.RundownFragment;
import fragment.TradeFragment;
import helper.MarketHelper;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;
import marketfront.api.Models.RspMarketCommodityOuterClass;
import marketfront.api.Models.RspMarketContractOuterClass;
import marketfront.api.Models.SendMarketResposeOuterClass;

import org.greenrobot.eventbus.EventBus;
import app.ui.dialog.MarketCache;
import app.ui.dialog.SharedPrefs;

public class MarketActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, TimePeriodPopup.OnPeriodSelectedListener {
    @ViewInject(R.id.flush)
    private ImageView flushIcon;

    @ViewInject(R.id.back)
    private ImageView backIcon;

    @ViewInject(R.id.tv_title)
    private TextView titleTextView;

    @ViewInject(R.id.rlyt_check_while)
    private AutoRelativeLayout checkWhileLayout;

    @ViewInject(R.id.short_time_line)
    private AutoRelativeLayout shortTimeLineLayout;

    @ViewInject(R.id.fl_rightmenu)
    private FrameLayout rightMenuFrame;

    @ViewInject(R.id.myself_content)
    private AutoRelativeLayout myselfContentLayout;

    @ViewInject(R.id.Auth_usename)
    private AutoRelativeLayout authUsernameLayout;

    @ViewInject(R.id.rlyt_yqzz)
    private AutoRelativeLayout yqzzLayout;

    @ViewInject(R.id.rl_stop_loss)
    private AutoRelativeLayout stopLossLayout;

    @ViewInject(R.id.rl_order)
    private AutoRelativeLayout orderLayout;

    @ViewInject(R.id.rl_analysis_manage)
    private AutoRelativeLayout analysisManageLayout;

    private String cachedString;

    Intent intent;
    private SimpleDateFormat dateFormat2;
    int counter;
    private List<Fragment> fragments = new ArrayList<>();
    //刷新定时器
    private Timer refreshTimer;
    private TimerTask refreshTask;
    private Handler uiHandler;

    @ViewInject(R.id.rightmenu)
    private ImageView rightMenuIcon;

    private RspMarketContractOuterClass.RspMarketContract currentContract;
    private List<RspMarketContractOuterClass.RspMarketContract> marketContractList;
    private Map<String, ArrayList<RspTradeOuterClass.RspTrade>> tradeMap;
    private ArrayList<RspTradeOuterClass.RspTrade> detailTradeList;
    private Map<String, RspCurrencyOuterClass.RspCurrency> currencyMap;
    private Map<String, RspMarketCommodityOuterClass.RspMarketCommodity> commodityMap;
    public List<RspCurrencyAccountOuterClass.RspCurrencyAccount> currencyAccounts;

    private double lastPrice = 0.0;

    private com.garrorix.smstar.Weight.OrderOptionPopup dialog;
    private TimePeriodPopup timePeriodPopup;

    private PriceFormatter priceFormatter;
    private boolean autoRefresh;

    private boolean accountLoaded;
    private boolean accountReady;
    private final int maxItems2;

    private SendMarketResposeOuterClass.SendMarketRespose sendMarketResponse;
    private List<PriceWarningBean> priceWarningList;
    private List<PriceWarningBean> priceWarningHistory;

    @ViewInject(R.id.warning_number)
    private TextView warningNumberText;
    private boolean positionLoaded;
    private boolean firstResume;
    private boolean orderLoaded;
    private boolean warningLoaded;
    private boolean tradeLoaded;
    private ReentrantLock dataLock;

    private int currentPage = 1;
    boolean firstEnter;
    private List<SendMarketResposeOuterClass.SendMarketRespose> marketResponseList = new ArrayList<>();

    Map<String, ArrayList<RspPositionDetailOuterClass.RspPositionDetail>> positionDetailMap;
    private ArrayList<RspQryConditionOrderOuterClass.RspQryConditionOrder> conditionOrderRecords;
    private String cachedLabel;
    private IntentFilter intentFilter;
    private Boolean showAnalysisLine;
    private Boolean showWarningLine;
    private Boolean showAverageLine;
    private Boolean showVolume;
    private Boolean showPositionLine;
    private Boolean showOrderLine;
    private Boolean showConditionLine;
    private Boolean showStopLine;
    private final int maxItems;
    private Map<String, Commoditybeans> commodityBeanMap;

    private KLineFragment kLineFragment;
    private MinuteFragment minuteFragment;
    private RundownFragment rundownFragment;
    private WeakReference<MarketActivity> activityRef = new WeakReference<>(this);
    private TradeFragment accountSession;
    private ResponseCallback<RtnCurrencyAccountOuterClass.RtnCurrencyAccount> rtnCurrencyAccountCallback;
    private MarketEventData marketEventData;
    private MarketHelper marketHelper;
    private ResponseCallback clearCallback;
    private StopProfitLossOpenPopupWindow stopProfitLossOpenPopup;

    /**
     * Static accessors give other code in this package access to private state of a given activity
     * instance.
     */
    static void setPositionLoaded(MarketActivity activity, boolean loaded) {
        activity.positionLoaded = loaded;
    }

    static void setShowAnalysisLine(MarketActivity activity, Boolean show) {
        activity.showAnalysisLine = show;
    }

    static void setShowAverageLine(MarketActivity activity, Boolean show) {
        activity.showAverageLine = show;
    }

    static ArrayList getConditionOrderRecords(MarketActivity activity) {
        return activity.conditionOrderRecords;
    }

    static void setShowStopLine(MarketActivity activity, Boolean show) {
        activity.showStopLine = show;
    }

    static Map getCurrencyMap(MarketActivity activity) {
        return activity.currencyMap;
    }

    static void setShowOrderLine(MarketActivity activity, Boolean show) {
        activity.showOrderLine = show;
    }

    static ImageView getFlushIcon(MarketActivity activity) {
        return activity.flushIcon;
    }

    static void setShowConditionLine(MarketActivity activity, Boolean show) {
        activity.showConditionLine = show;
    }

    static com.garrorix.smstar.Weight.OrderOptionPopup getOrderOptionPopup(MarketActivity activity) {
        return activity.dialog;
    }

    static void setShowWarningLine(MarketActivity activity, Boolean show) {
        activity.showWarningLine = show;
    }

    static double getLastPrice(MarketActivity activity) {
        return activity.lastPrice;
    }

    static void setSendMarketResponse(MarketActivity activity, SendMarketResposeOuterClass.SendMarketRespose response) {
        activity.sendMarketResponse = response;
    }

    private void convertConditionOrders(List<RspQryConditionOrderOuterClass.RspQryConditionOrder> inputOrders, List<ConditionOrderData> outputChartOrders) {
        // Output is cleared first, so null or empty input leaves an empty list.
        outputChartOrders.clear();
        if (inputOrders != null && inputOrders.size() > 0) {
            for (RspQryConditionOrderOuterClass.RspQryConditionOrder order : inputOrders) {
                ConditionOrderData data = new ConditionOrderData();
                data.setExchangeNo(order.getExchangeNo());
                data.setCommodityNo(order.getCommodityNo());
                data.setContractNo(order.getContractNo());
                // For condition orders the chart line is drawn at the stop price.
                data.setPrice(order.getStopPrice());
                data.setVolume(order.getVolume());
                data.setLocalOrderNo(order.getLocalOrderNo());
                data.setDirection(order.getDirection().getNumber());
                data.setOrderType(order.getOrderType().getNumber());
                data.setCommodityType(order.getCommodityType().getNumber());
                outputChartOrders.add(data);
            }
        }
    }
    private void convertGuadanOrders(List<guadan> inputOrders, List<ConditionOrderData> outputChartOrders) {
        outputChartOrders.clear();
        if (inputOrders != null && inputOrders.size() > 0) {
            for (guadan order : inputOrders) {
                ConditionOrderData data = new ConditionOrderData();
                data.setExchangeNo(order.getExchangeNo());
                data.setCommodityNo(order.getCommodityNo());
                // For pending orders the chart line uses the limit price; contract number, order
                // type and commodity type are left unset.
                data.setPrice(order.getLimitPrice());
                data.setVolume(order.getVolume());
                data.setLocalOrderNo(order.getLocalOrderNo());
                data.setDirection(order.getDirection().getNumber());
                outputChartOrders.add(data);
            }
        }
    }
    // 启动刷新定时器
    private void startRefreshTimer() {
        // 创建定时器
        if (refreshTimer == null) {
            refreshTimer = new Timer();
        }

        // 创建定时器任务
        if (refreshTask == null) {
            refreshTask = new TimerTask() {
                @Override
                public void run() {
                    // Copy first, then clear the shared list, so this tick works from its own
                    // snapshot and the next tick starts empty.
                    List<SendMarketResposeOuterClass.SendMarketRespose> list = new ArrayList<>();
                    list.addAll(getMarketResponses2(MarketActivity.this));
                    //清除行情
                    getMarketResponses2(MarketActivity.this).clear();
                    // Ticks with no new quotes return without posting an event or touching
                    // positions.
                    if (list.isEmpty()) {
                        return;
                    }
                    //刷新k线（秒）
                    getKlineCallback(MarketActivity.this).setData(list);
                    EventBus.getDefault().post(getKlineCallback(MarketActivity.this));
                    //持仓行情
                    setPositionList(MarketActivity.this, list);
                }
            };

            // Scheduling happens only when a new task is created, so repeated calls never run two
            // tasks at once.
            refreshTimer.schedule(refreshTask, 200, 200); // 200毫秒后开始，每200毫秒执行一次
        }
    }
    // 停止刷新定时器
    private void stopRefreshTimer() {
        Timer timer = refreshTimer;
        if (timer != null) {
            // A cancelled java.util.Timer cannot be scheduled again, so both references are
            // cleared and startRefreshTimer builds fresh ones.
            timer.cancel();
            refreshTimer = null;
        }
        TimerTask task = refreshTask;
        if (task != null) {
            task.cancel();
            refreshTask = null;
        }
    }
    private void loadPriceWarnings() {
        priceWarningList = MarketCache.getInstance().getList("PriceWarning");
        // priceWarningHistory must already be created; it ends up holding only warnings that have
        // not fired yet.
        priceWarningHistory.clear();
        if (null != priceWarningList) {
            for (PriceWarningBean warning : priceWarningList) {
                if (!warning.isTriggered()) {
                    priceWarningHistory.add(warning);
                }
            }
        }
        try {
            // Badge shows the count of untriggered warnings and is hidden at zero; view errors are
            // caught so a missing badge view cannot break loading.
            if (priceWarningHistory.size() > 0) {
                ThemeManager.getInstance().setWarningActive(true);
                warningNumberText.setText(String.valueOf(priceWarningHistory.size()));
                warningNumberText.setVisibility(View.VISIBLE);
            } else {
                ThemeManager.getInstance().setWarningActive(false);
                warningNumberText.setVisibility(View.GONE);
            }
            updateRightIcon();
        } catch (Exception e){
            e.printStackTrace();
        }

    }
    // 清除过期缓存（超过30天）
    private void clearExpiredCaches() {
        // 检查最后清除时间
        long lastK = (Long) SharedPrefs.get("KLineClearTime", Long.parseLong("0"));

        long now = System.currentTimeMillis();

        // 如果超过30天，清除缓存
        if (now - lastK > 2592000000L) {
            KLineCacheManager m = new KLineCacheManager();
            m.deleteCache(activityRef.get(), "KLine");
            m.deleteCache(activityRef.get(), "OrderKLine");
            // 更新保存时间
            SharedPrefs.put("KLineClearTime", now);
        }

        // 检查最后清除时间
        long lastM = (Long) SharedPrefs.get("MinuteClearTime", Long.parseLong("0"));


        // 如果超过30天，清除缓存
        if (now - lastM > 2592000000L) {
            MinuteCacheManager.getInstance().deleteCache(activityRef.get(), "Minute");
            MinuteCacheManager.getInstance().deleteCache(activityRef.get(), "OrderMinute");
            // 更新保存时间
            SharedPrefs.put("MinuteClearTime", now);
        }


    }
    // 接收资金账户查询回报，最后一条时刷新页面
    private void handleCurrencyAccount(RspCurrencyAccountOuterClass.RspCurrencyAccount account) {
        // Rows before the last-flag record are collected, skipping any account number already
        // present; the last-flag record itself is never added.
        if (!account.getBaseInfo().getBlsLast()) {
            if (findAccountIndex(currencyAccounts, account.getAccountNo()) == -1) {
                currencyAccounts.add(account);
            }
        } else {
            try {
                // Refresh runs once per query, after all accounts have arrived; any exception is
                // swallowed.
                setLoadingVisible(true);
                refreshAccountList();
                refreshTradeList();
                refreshPositionList();
                String log;
                if (currencyAccounts != null && !currencyAccounts.isEmpty()) {
                    log = "\u4e0b\u5355\u7248\u9875\u9762\u63a5\u6536\u8d44\u91d1\u8d26\u6237\u5b8c\u6bd5:\u8d44\u91d1\u8d26\u6237\u96c6\u5408\u957f\u5ea6\u4e3a"
                            + currencyAccounts.size();
                } else {
                    log = "\u4e0b\u5355\u7248\u9875\u9762\u63a5\u6536\u8d44\u91d1\u8d26\u6237\u5b8c\u6bd5:\u4f46\u662f\u8d44\u91d1\u8d26\u6237\u96c6\u5408\u4e3a\u7a7a";
                }
                ActivityLogger.getInstance(this).log(log);
            } catch (Exception e) {}
        }
    }
    // 接收持仓明细回报，按合约和方向分组
    private void handlePositionDetail(RspPositionDetailOuterClass.RspPositionDetail detail) {
        try {
            if (!detail.getBaseInfo().getBlsLast()) {
                // Key joins exchange, commodity, contract and the direction's enum number, e.g.
                // "E" + "C" + "01" + 1 gives "EC011", so long and short details of one contract
                // sit in separate lists.
                String key = detail.getExchangeNo() + detail.getCommodityNo() + detail.getContractNo()
                        + detail.getDirection().getNumber();
                if (positionDetailMap.containsKey(key)) {
                    // Duplicate details already in the list are not added again.
                    if (findPositionDetailIndex(positionDetailMap.get(key), detail, null) == -1) {
                        positionDetailMap.get(key).add(detail);
                    }
                } else {
                    ArrayList<RspPositionDetailOuterClass.RspPositionDetail> list = new ArrayList<>();
                    list.add(detail);
                    positionDetailMap.put(key, list);
                }
            } else {
                // The last-flag record carries no detail to store; it only marks the end of the
                // query and triggers the rebuild.
                buildAgreementList();
            }
        } catch (Exception e) {}
    }
    private void openMessageActivity() {
        startActivity(intent = new Intent(this, MessageActivity.class));
    }
    // 资金变动推送：更新对应币种的资金账户
    private void handleRtnCurrencyAccount(RtnCurrencyAccountOuterClass.RtnCurrencyAccount account) {
        try {
            // Pushes flagged as last are ignored entirely.
            if (!account.getBaseInfo().getBlsLast()) {
                for (int i = 0; i < currencyAccounts.size(); i++) {
                    // Accounts are matched by currency number and only the first match is updated.
                    if (account.getCurrencyNo().equals(currencyAccounts.get(i).getCurrencyNo())) {
                        // Protobuf messages are immutable, so a rebuilt copy replaces the list
                        // entry; fields not copied below keep their values from the query.
                        RspCurrencyAccountOuterClass.RspCurrencyAccount.Builder builder = currencyAccounts.get(i).toBuilder();
                        builder.setCurrDeposit(account.getCurrDeposit());
                        builder.setCurrMargin(account.getCurrMargin());
                        builder.setFrozenCommission(account.getFrozenCommission());
                        builder.setFrozenMargin(account.getFrozenMargin());
                        builder.setFrozenMoney(account.getFrozenMoney());
                        builder.setUnExpiredCloseProfit(account.getUnExpiredCloseProfit());
                        builder.setUnCloseProfit(account.getUnCloseProfit());
                        currencyAccounts.set(i, builder.build());
                        break;
                    }
                }
                // Refresh runs even when no account matched the pushed currency.
                refreshPositionList();
                ActivityLogger.getInstance(this)
                        .log("\u4e0b\u5355\u7248\u9875\u9762\u63a5\u6536\u5230\u8d44\u91d1\u53d8\u52a8\u63a8\u9001:\u8d44\u91d1\u8d26\u6237\u957f\u5ea6\u4e3a"
                        + currencyAccounts.size());
                refreshTradeList();
            }
        } catch (Exception e) {}
    }
    // 按成交或委托的币种取汇率
    private double getCurrencyRate(Object object) {
        // Only trade and order messages supply a currency number; any other object passes an empty
        // string on.
        StringBuffer buffer = new StringBuffer();
        if (object instanceof RspTradeOuterClass.RspTrade) {
            buffer.append(((RspTradeOuterClass.RspTrade) object).getCurrencyNo());
        } else if (object instanceof RtnTradeOuterClass.RtnTrade) {
            buffer.append(((RtnTradeOuterClass.RtnTrade) object).getCurrencyNo());
        } else if (object instanceof RspOrderOuterClass.RspOrder) {
            buffer.append(((RspOrderOuterClass.RspOrder) object).getCurrencyNo());
        } else if (object instanceof RtnOrderOuterClass.RtnOrder) {
            buffer.append(((RtnOrderOuterClass.RtnOrder) object).getCurrencyNo());
        }

        return getCurrencyTradeRate(buffer.toString());
    }
    // 按交易所+品种取行情小数位数
    private int getCommodityDot(Object object) {
        // Decimal places are looked up by exchange + commodity; a null or empty map, an unknown
        // object type or a missing key gives 0.
        if (!(commodityMap == null || commodityMap.isEmpty())) {
            StringBuffer buffer = new StringBuffer();
            if (object instanceof RspTradeOuterClass.RspTrade) {
                buffer.append(((RspTradeOuterClass.RspTrade) object).getExchangeNo() + ((RspTradeOuterClass.RspTrade) object).getCommodityNo());
            } else if (object instanceof RtnTradeOuterClass.RtnTrade) {
                buffer.append(((RtnTradeOuterClass.RtnTrade) object).getExchangeNo() + ((RtnTradeOuterClass.RtnTrade) object).getCommodityNo());
            } else if (object instanceof RspOrderOuterClass.RspOrder) {
                buffer.append(((RspOrderOuterClass.RspOrder) object).getExchangeNo() + ((RspOrderOuterClass.RspOrder) object).getCommodityNo());
            } else if (object instanceof RtnOrderOuterClass.RtnOrder) {
                buffer.append(((RtnOrderOuterClass.RtnOrder) object).getExchangeNo() + ((RtnOrderOuterClass.RtnOrder) object).getCommodityNo());
            }
            if (!StringUtils.isEmpty(buffer.toString()) && commodityMap.containsKey(buffer.toString())) {
                return commodityMap.get(buffer.toString()).getMarketDot();
            }
        }
        return 0;
    }
    private void updateStopProfitLossPrice(SendMarketResposeOuterClass.SendMarketRespose sms) {
        if (sms != null) {
            if (stopProfitLossOpenPopup != null && stopProfitLossOpenPopup.isShowing()) {
                //如果选择的合约一致才更新界面
                String contractNo = currentContract.getCommodityNo() + currentContract.getContractNo();
                String instrumentID = sms.getCommodityNo() + sms.getInstrumentID();
                if (contractNo.equals(instrumentID)) {
                    if (priceFormatter != null)
                        stopProfitLossOpenPopup.updateLastPrice(priceFormatter.format(sms.getLastPrice()));
                }
            }
        }
    }
    /**
     * Synchronized so that two batches never interleave their use of marketResponseList, which is
     * cleared and refilled for every batch.
     */
    private synchronized void handleMarketResponses(List<SendMarketResposeOuterClass.SendMarketRespose> responseList) {
        try {
            if (responseList != null && !responseList.isEmpty()) {
                marketResponseList.clear();
                for (int i = 0; i < responseList.size(); i++) {
                    SendMarketResposeOuterClass.SendMarketRespose sms = responseList.get(i);
                    // A missing current contract or a null entry ends the whole batch here, so
                    // later entries are skipped and no fragment receives this batch.
                    if (currentContract == null || sms == null) {
                        return;
                    }
                    // Matching key is exchange + commodity + contract on both sides; only quotes
                    // for the contract on screen reach the fragments.
                    String contractNo = currentContract.getExchangeNo() + currentContract.getCommodityNo() + currentContract.getContractNo();
                    String instrumentID = sms.getExchangeID() + sms.getCommodityNo() + sms.getInstrumentID();
                    if (contractNo.equals(instrumentID)) {
                        marketResponseList.add(sms);
                    }
                    // A message (what 5, key "event13") is sent for every quote in the batch,
                    // whether or not it matches the current contract.
                    Message message = new Message();
                    message.what = 5;
                    Bundle ndle = new Bundle();
                    ndle.putSerializable("event13", sms);
                    message.setData(ndle);
                    uiHandler.sendMessage(message);
                }
                // The rundown view is fed only while page 0 is shown and the trade view only on
                // page 3; the minute and K-line fragments are always fed.
                if (rundownFragment != null && currentPage == 0) {
                    rundownFragment.updateMarketData(marketResponseList);
                }
                if (minuteFragment != null) {
                    minuteFragment.updateMarketData(marketResponseList);
                }
                if (kLineFragment != null) {
                    kLineFragment.updateMarketData(marketResponseList);
                }
                if (accountSession != null && currentPage == 3) {
                    accountSession.updateMarketData(marketResponseList);
                }
                // Price widgets and popups are touched only on the UI thread; this runs after the
                // loop, so it sees the batch's latest quote rather than one per quote.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        try {
                            if (getMarketResponses(MarketActivity.this).size() > 0) {
                                setSendMarketResponse(MarketActivity.this,
                                        (SendMarketResposeOuterClass.SendMarketRespose) getMarketResponses(MarketActivity.this)
                                        .get(getMarketResponses(MarketActivity.this).size() - 1));
                                if (getSendMarketResponse(MarketActivity.this) == null) {
                                    return;
                                }
                                if (getTradeDataHelper(MarketActivity.this) != null) {
                                    setCurrentDisplayValue(MarketActivity.this, getTradeDataHelper(MarketActivity.this).format(getSendMarketResponse(MarketActivity.this).getAskPrice1()));
                                    setBidDisplayValue(MarketActivity.this, getTradeDataHelper(MarketActivity.this).format(getSendMarketResponse(MarketActivity.this).getBidPrice1()));
                                    String result = getTradeDataHelper(MarketActivity.this).format(getSendMarketResponse(MarketActivity.this).getLastPrice());
                                    setSelectedCode(MarketActivity.this, result);
                                }
                                setLastPrice(MarketActivity.this, getSendMarketResponse(MarketActivity.this).getPreSettlementPrice());
                                setFloatProfit(MarketActivity.this, getSendMarketResponse(MarketActivity.this).getUpperLimitPrice());
                                setLastPrice2(MarketActivity.this, getSendMarketResponse(MarketActivity.this).getLowerLimitPrice());
                                if (getOrderOptionPopup(MarketActivity.this) != null) {
                                    getOrderOptionPopup(MarketActivity.this).updatePrices(
                                            getSendMarketResponse(MarketActivity.this).getBidPrice1(),
                                            getSendMarketResponse(MarketActivity.this).getAskPrice1(),
                                            getSendMarketResponse(MarketActivity.this).getLastPrice());
                                }
                                //仓单下单页面刷新
                                if (getStopProfitLossOpenPopup(MarketActivity.this) != null && getStopProfitLossOpenPopup(MarketActivity.this).isShowing()) {
                                    getStopProfitLossOpenPopup(MarketActivity.this).updateLastPrice(getSelectedOption(MarketActivity.this));
                                }
                            }
                        } catch (Exception ex) {
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
