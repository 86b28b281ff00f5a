package com.garrorix.smstar.Activity;

import ML.Models.EnumList;
import ML.Models.Trade.RspCurrencyAccountOuterClass;
import ML.Models.Trade.RspPositionDetailOuterClass;
import ML.Models.Trade.RspQryConditionOrderOuterClass;
import ML.Models.Trade.RspQryStopSurplusAndLossOuterClass;
import ML.Models.Trade.RspTradeOuterClass;
import ML.Models.Trade.RtnCurrencyAccountOuterClass;
import ML.Models.Trade.RtnPositionDetailOuterClass;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import callback.ResponseCallback;
import chart.KLinePeriod;
import com.dalhwkhw.moni.R;
import com.github.mikephil.charting.data.ConditionOrderData;
import com.github.mikephil.charting.entity.AnalysisLine;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garrorix.smstar.Bean.AgreementInfoBean;
import com.garrorix.smstar.Bean.Commoditybean;
import com.garrorix.smstar.Bean.Commoditybeans;
import com.garrorix.smstar.Bean.NotificationEvent;
import com.garrorix.smstar.Weight.TimePeriodPopup;
import com.zhy.autolayout.AutoRelativeLayout;

import app.position.KLineFragment;
import app.position.MinuteFragment;
import app.position.OrderFragment;
import app.position.RundownFragment;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import marketfront.api.Models.AddMarketResponseOuterClass;
import marketfront.api.Models.RspMarketCommodityOuterClass;
import marketfront.api.Models.RspMarketContractOuterClass;
import marketfront.api.Models.SendMarketResposeOuterClass;

import org.greenrobot.eventbus.EventBus;
import app.ui.dialog.MarketCache;
import app.ui.dialog.SharedPrefs;
import app.util.BackgroundExecutor;
import app.util.CommodityBeanHelper;
import app.util.DateUtils;
import app.util.FavoriteManager;
import app.util.MarketSubscriber;
import app.util.PriceFormatter;
import app.util.StringUtils;

public class MarketActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, TimePeriodPopup.OnPeriodSelectedListener {
    private List<RspMarketContractOuterClass.RspMarketContract> contractList;
    private ArrayList<RspMarketCommodityOuterClass.RspMarketCommodity> commodityList;
    private List<Commoditybean> commodityBeans;
    private List<Commoditybeans> commodityBeanList;
    private Map<String, RspMarketContractOuterClass.RspMarketContract> contractMap = new HashMap<>();
    private Map<String, RspMarketCommodityOuterClass.RspMarketCommodity> commodityMap;
    private Map<String, Commoditybean> commodityMap2;
    private Map<String, Commoditybeans> commodityBeanMap;
    private boolean ordersLoaded;
    private PriceFormatter priceFormatter;
    private boolean accountLoaded;
    private RundownFragment rundownFragment;
    private OrderFragment accountSession;
    private KLineFragment kLineFragment;
    private MinuteFragment minuteFragment;
    public double accountRate;
    public int marketDot;
    private List<Fragment> fragments = new ArrayList<>();// 碎片（页面）容器

    EnumList.MLCommodityType commodityType;
    public KLinePeriod contractInfo;
    /**
     * -1 means no tab is selected yet.
     */
    private int selectedIndex = -1;// 选中tab索引
    /**
     * Page index as used by refreshCurrentPage: 0 rundown, 1 minute, 2 K-line, 3 order page. The
     * screen starts on the minute page.
     */
    private int currentPage = 1;
    private boolean busy;
    Runnable refreshRunnable;
    private HashMap<String, Double> contractPriceMap;
    private String accountNo;


    private double currentPrice = 0.0;
    private double availableFunds;//可用资金
    private double totalEquity;
    private double lastPrice2;

    private double usedMargin;
    private final int maxCount;
    private boolean autoRefresh;
    private RspMarketContractOuterClass.RspMarketContract currentContract;
    private boolean autoLoad;
    private ReentrantLock dataLock;
    public List<RspCurrencyAccountOuterClass.RspCurrencyAccount> currencyAccounts;
    /**
     * Position rows for the list. The last element is always the summary row, so per-position rows
     * are inserted at index 0 and loops stop one short of the end.
     */
    private ArrayList<AgreementInfoBean> agreements;
    private int accountType;
    Map<String, ArrayList<RspPositionDetailOuterClass.RspPositionDetail>> positionDetailMap;
    private Boolean showWarningLine;
    private Boolean showAnalysisLine;
    private String currentDisplayValue = "0";
    private boolean drawLineEnabled;
    private Boolean defaultFlag;
    private Boolean showOrderLine;
    private Boolean showPositionLine;
    private Boolean showStopLine;
    private Boolean showConditionLine;
    private Boolean showPriceLine;
    private Boolean showTradeLine;
    private List<RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss> qryStopSurplusList;
    private List<ConditionOrderData> conditionOrderHistory;
    private List<AnalysisLine> analysisLines;
    private Map<String, AgreementInfoBean> agreementMap;
    private ArrayList<AgreementInfoBean> agreementList;
    private boolean firstCountEquity;
    private boolean marketSubscribed;
    private boolean chartReady;
    private boolean positionsLoaded;
    int retryCount;
    private boolean awaitingResult;
    private boolean reconnecting;

    @ViewInject(R.id.rl_clear_cur_data)
    private AutoRelativeLayout clearCurDataLayout;

    @ViewInject(R.id.rl_drawline_warning)
    private AutoRelativeLayout drawLineWarningLayout;

    @ViewInject(R.id.rl_price_warning_manage)
    private AutoRelativeLayout priceWarningManageLayout;

    @ViewInject(R.id.iv_clear_cur_data)
    private ImageView clearCurDataIcon;

    @ViewInject(R.id.tv_clear_cur)
    private TextView clearCurText;

    @ViewInject(R.id.warning_number)
    private TextView warningNumberText;

    @ViewInject(R.id.codes)
    private TextView codesText;

    @ViewInject(R.id.myself_content)
    private AutoRelativeLayout myselfContentLayout;

    @ViewInject(R.id.iv_collect)
    private ImageView collectIcon;

    @ViewInject(R.id.about)
    private AutoRelativeLayout about;

    @ViewInject(R.id.rlyt_clear)
    private AutoRelativeLayout rlyt_clear;

    @ViewInject(R.id.rlyt_history_result)
    private AutoRelativeLayout rlyt_history_result;

    @ViewInject(R.id.rlyt_check_while)
    private AutoRelativeLayout rlyt_check_while;

    @ViewInject(R.id.idea)
    private AutoRelativeLayout idea;

    @ViewInject(R.id.rlyt_exit)
    private AutoRelativeLayout rlyt_exit;
    private ResponseCallback<AddMarketResponseOuterClass.AddMarketResponse> addMarketCallback;
    private ResponseCallback<RspPositionDetailOuterClass.RspPositionDetail> positionDetailCallback;
    private ResponseCallback<RtnPositionDetailOuterClass.RtnPositionDetail> rtnPositionDetailCallback;
    private ResponseCallback<RspCurrencyAccountOuterClass.RspCurrencyAccount> currencyAccountCallback;
    private ResponseCallback<RtnCurrencyAccountOuterClass.RtnCurrencyAccount> rtnCurrencyAccountCallback;
    private ResponseCallback<RspTradeOuterClass.RspTrade> rspTradeCallback;
    private ResponseCallback<RspQryConditionOrderOuterClass.RspQryConditionOrder> conditionOrderCallback;
    private ResponseCallback clearCallback;

    public interface OnTouchInterceptor {
        boolean onTouch(MotionEvent event);
    }

    class PopupDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            // Restores full window opacity once a popup closes.
            setBackgroundAlpha(1.0F);
        }
    }

    /**
     * 刷新画线
     */
    private synchronized void refreshAll() {
        // Runs for account updates and quote changes alike, so it is synchronized to keep the
        // position and stop-order lines from being rebuilt concurrently. Any failure is swallowed
        // and the lines stay as they were.
        try {
            // 画线状态且存在当前合约
            if (drawLineEnabled && currentContract != null) {
                // 持仓，挂单记录管理
                buildPositionData(findMatchingAgreements(), findMatchingStopOrders());
                // 刷新画图
                postDrawLineChange();
            }
        } catch (Exception e) {
        }
    }

    static List getFragments(MarketActivity marketActivity) {
        return marketActivity.fragments;
    }

    static void setSelectedIndex(MarketActivity marketActivity, int index) {
        marketActivity.selectedIndex = index;
    }

    /**
     * 按最新价计算持仓浮动盈亏
     */
    private void calculateProfit(AgreementInfoBean bean, SendMarketResposeOuterClass.SendMarketRespose quote) {
        try {
            // A last price of 0 means no quote yet, so the floating profit is forced to 0 rather
            // than measured against 0.
            double lastPrice = quote.getLastPrice();
            bean.setLastPrice1(lastPrice);
            if (lastPrice != 0.0) {
                double minuend;
                double subtrahend;
                // Direction 2 reverses the sign: profit grows as the price falls below the open
                // price. For example, open at 100, last at 98, 3 lots gives (100 - 98) * 3 = 6.
                if (bean.getNumber() == 2) {
                    minuend = bean.getPrice1();
                    subtrahend = quote.getLastPrice();
                } else {
                    minuend = quote.getLastPrice();
                    subtrahend = bean.getPrice1();
                }
                double profit = (minuend - subtrahend) * bean.getVolume1();
                double factor;
                // With base-currency display the amount is scaled by contract size and then by the
                // currency's trade rate. With contract size 10 and rate 7, the 6 above becomes 6 *
                // 10 * 7 = 420. Otherwise it is only scaled by contract size, giving 60.
                if ((Boolean) SharedPrefs.get("clientIsBaseCurrencyDisplay", Boolean.FALSE)) {
                    profit *= bean.getContractSize();
                    factor = bean.getTradeRate();
                } else {
                    factor = bean.getContractSize();
                }
                bean.setFdyk(profit * factor);
            } else {
                bean.setFdyk(0.0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static int getCurrentTab(MarketActivity marketActivity) {
        return marketActivity.currentPage;
    }

    static void setLastPrice(MarketActivity marketActivity, double d) {
        marketActivity.lastPrice2 = d;
    }

    private void loadContract(boolean z) {
        // Reset first, so an unknown contract key or a failed lookup leaves the last price at 0
        // instead of the previous contract's price.
        lastPrice2 = 0.0;
        try {
            // The key is exchange + commodity + contract number concatenated, the same key used by
            // contractMap.
            Double price = contractPriceMap.get(currentContract.getExchangeNo() + currentContract.getCommodityNo() + currentContract.getContractNo());
            lastPrice2 = price != null ? price.doubleValue() : 0.0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (codesText != null && currentContract != null && !StringUtils.isEmpty(currentContract.getContractName())) {
            codesText.setText(currentContract.getContractName());
        }
        refreshCollectIcon();
        if (currentContract != null && codesText != null && !StringUtils.isEmpty(currentContract.getContractName())) {
            setAdaptiveTextSize(currentContract.getContractName(), codesText);
        }
        // Price precision and account rate are only refreshed once commodity data has been loaded.
        // Until then the previous contract's values remain.
        if (currentContract != null && commodityMap != null) {
            priceFormatter = new PriceFormatter(this, currentContract.getExchangeNo(), currentContract.getCommodityNo(), commodityMap);
            marketDot = priceFormatter.getMarketDot();
            accountRate = priceFormatter.getAccountRate();
        }
        try {
            // The network calls run off the UI thread. They read the current contract when the
            // task runs, so a contract switched in between is the one requested.
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Subscription is only requested when the caller asks for it. The trade
                    // request is always sent.
                    if (z) {
                        MarketSubscriber.getInstance(getMarketChannel(), MarketActivity.this).subscribe(getCurrentContract(MarketActivity.this).getExchangeNo(), getCurrentContract(MarketActivity.this).getCommodityNo(), getCurrentContract(MarketActivity.this).getContractNo());
                    }
                    sendTradeRequest(getCurrentContract(MarketActivity.this).getExchangeNo(), getCurrentContract(MarketActivity.this).getCommodityNo(), getCurrentContract(MarketActivity.this).getContractNo());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新或新增持仓记录，持仓手数为0时移除并退订行情
     */
    private void updatePosition(RspPositionDetailOuterClass.RspPositionDetail detail) {
        String localPositionNo = detail.getLocalPositionNo();
        // Positions are keyed by local position number. A known position with volume 0 is dropped
        // from both the list and the map, and its quote is unsubscribed.
        if (agreementMap.containsKey(localPositionNo)) {
            if (detail.getVolume() == 0) {
                MarketSubscriber.getInstance(getMarketChannel(), this).unsubscribe(detail.getExchangeNo(), detail.getCommodityNo(), detail.getContractNo());
                agreements.remove(agreementMap.get(localPositionNo));
                agreementMap.remove(localPositionNo);
            } else {
                fillAgreementFromPosition(agreementMap.get(localPositionNo), detail);
            }
        } else {
            // New positions take size, precision and tick from the commodity keyed by exchange +
            // commodity, and the rate from the position's currency.
            RspMarketCommodityOuterClass.RspMarketCommodity commodity = findCommodity(detail.getExchangeNo()
                    + detail.getCommodityNo());
            double tradeRate = getCurrencyTradeRate(detail.getCurrencyNo());
            AgreementInfoBean bean = new AgreementInfoBean();
            bean.setContractSize(commodity.getContractSize());
            bean.setMarketDot(commodity.getMarketDot());
            bean.setSmall(commodity.getCommodityTickSize());
            bean.setTradeRate(tradeRate);
            fillAgreementFromPosition(bean, detail);
            // Inserted at the front so the summary row stays last.
            agreements.add(0, bean);
            agreementMap.put(bean.getLocalPositionNo(), bean);
            // A new position needs trade data and live quotes to compute its floating profit.
            sendTradeRequest(detail.getExchangeNo(), detail.getCommodityNo(), detail.getContractNo());
            MarketSubscriber.getInstance(getMarketChannel(), this).subscribe(detail.getExchangeNo(), detail.getCommodityNo(), detail.getContractNo());
        }
    }

    static boolean isPositionsLoaded(MarketActivity marketActivity) {
        return marketActivity.positionsLoaded;
    }

    static void setCurrentDisplayValue(MarketActivity marketActivity, String value) {
        marketActivity.currentDisplayValue = value;
    }

    private void onRtnPositionDetail(RtnPositionDetailOuterClass.RtnPositionDetail detail) {
        updatePosition(toPositionDetail(detail));
    }

    static boolean isOrdersLoaded(MarketActivity marketActivity) {
        return marketActivity.ordersLoaded;
    }

    static void setCurrentPrice(MarketActivity marketActivity, double price) {
        marketActivity.currentPrice = price;
    }

    /**
     * 合并成交记录
     */
    private void mergeAgreements() {
        double totalprices = 0;
        agreementList.clear();
        HashMap<String, AgreementInfoBean> map = new HashMap<>();
        if (agreements != null && agreements.size() > 0) {
            // The final element is the summary row. It is excluded from merging and appended
            // unchanged at the end. With only the summary row present, the result holds just that
            // row.
            for (int i = 0; i < agreements.size() - 1; i++) {
                AgreementInfoBean info = agreements.get(i);
                // Rows merge only when exchange, commodity, contract and direction all match.
                // Opposite directions of one contract stay separate.
                String codesStr = info.getExchangeNo1() + info.getCommodityNo1() + info.getContractNo1() + info.getNumber();
                //存在相同code合并
                if (map.containsKey(codesStr)) {
                    AgreementInfoBean temp = map.get(codesStr);
                    //持仓均价
                    totalprices = (temp.getPrice1() * temp.getVolume1() + info.getPrice1() * info.getVolume1()) / (temp.getVolume1() + info.getVolume1());
                    double mul = Math.pow(10, info.getMarketDot());
                    temp.setPrice1((double) Math.round(totalprices * mul) / mul);
                    temp.setV(temp.getVolume1() * temp.getPrice1());
                    //手数
                    temp.setVolume1(temp.getVolume1() + info.getVolume1());
                    //浮动盈亏
                    temp.setFdyk(temp.getFdyk() + info.getFdyk());
                    //盈利点差
                    temp.setYljc(temp.getYljc() + info.getYljc());
                    //盈利合计
                    temp.setOne(temp.getOne() + info.getOne());
                    //今仓、昨仓统计
                    if (accountType == 1) {
                        int todayCount = 0;
                        int historyCount = 0;
                        String dateString = info.getTradeDay();
                        if (dateString == null || dateString.isEmpty()) {
                            dateString = info.getPositionDateTime();
                        }
                        try {
                            if (dateString != null && !dateString.isEmpty()) {
                                dateString = dateString.replace("T", " ");
                                if (DateUtils.isSameTradeDay(accountNo, dateString)) {
                                    todayCount = info.getVolume1();
                                } else {
                                    historyCount = info.getVolume1();
                                }
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        temp.setTodayVolume(temp.getTodayVolume() + todayCount);
                        temp.setYesterdayVolume(temp.getYesterdayVolume() + historyCount);
                    }
                    continue;
                }
                //复制一份保存备用
                map.put(codesStr, copyBean(info));
            }
            for (Map.Entry<String, AgreementInfoBean> en : map.entrySet()) {
                agreementList.add(en.getValue());
            }
            // HashMap order is arbitrary, so rows are sorted before the summary row is appended.
            sortAgreementsByTime(agreementList);
            agreementList.add(agreements.get(agreements.size() - 1));
        }
    }

    static boolean isChartReady(MarketActivity marketActivity) {
        return marketActivity.chartReady;
    }

    static void deliverCurrencyAccount(MarketActivity marketActivity, RspCurrencyAccountOuterClass.RspCurrencyAccount account) {
        marketActivity.onCurrencyAccountQueried(account);
    }

    /**
     * 汇总
     */
    private void updateSummaryRow() {
        // Totals cover every row except the last, which receives them. With 4 rows the label
        // becomes "汇总(3)".
        if (agreements != null && agreements.size() > 0) {
            int totalNum = 0;
            double totalYljc = 0;
            double totalFdyk = 0;
            for (int j = 0; j < agreements.size() - 1; j++) {
                totalNum += agreements.get(j).getVolume1();
                totalYljc += agreements.get(j).getOne();
                totalFdyk += agreements.get(j).getFdyk();
            }
            AgreementInfoBean hzAgreementInfoBean = agreements.get(agreements.size() - 1);
            hzAgreementInfoBean.setOne(totalYljc);
            hzAgreementInfoBean.setVolume1(totalNum);
            hzAgreementInfoBean.setFdyk(totalFdyk);
            hzAgreementInfoBean.setContractName("汇总(" + (agreements.size() - 1) + ")");
        }
    }

    static boolean isAutoLoad(MarketActivity marketActivity) {
        return marketActivity.autoLoad;
    }

    static void deliverPositionDetail(MarketActivity marketActivity, RspPositionDetailOuterClass.RspPositionDetail detail) {
        marketActivity.onPositionDetailQueried(detail);
    }

    static boolean isReconnecting(MarketActivity marketActivity) {
        return marketActivity.reconnecting;
    }

    static void deliverCurrencyAccountChange(MarketActivity marketActivity, RtnCurrencyAccountOuterClass.RtnCurrencyAccount account) {
        marketActivity.onCurrencyAccountChanged(account);
    }

    private void loadLineAnalysis() {
        if (drawLineEnabled) {
            //加载画线分析记录
            //缓存的文件路径
            String cachfile = MarketActivity.this.getFilesDir().getAbsolutePath() + "/LineAnalysis";
            //画线记录文件名称：交易所_品种(_合约)_合约名称_周期类型
            String fileName = "";
            // For the primary series the contract number is left out, so every contract of that
            // series shares one drawing file. The period type keeps drawings for different periods
            // apart.
            if (currentContract.getIsPrimarySerial()) {
                fileName += currentContract.getExchangeNo() + "_" + currentContract.getCommodityNo();
            } else {
                fileName += currentContract.getExchangeNo() + "_" + currentContract.getCommodityNo() + "_" + currentContract.getContractNo();
            }
            fileName += "_" + currentContract.getContractName();
            //周期分类
            fileName += "_" + contractInfo.getPeriodType();
            //文件内容
            List<AnalysisLine> listTemp = MarketCache.getInstance().loadAnalysisLines(cachfile, fileName);
            // Cleared before loading, so a missing file leaves no drawings from the previous
            // contract.
            analysisLines.clear();
            if (listTemp != null) {
                analysisLines.addAll(listTemp);
            }
            //发送广播事件
            NotificationEvent notificationEvent = new NotificationEvent();
            //1.数据类型
            notificationEvent.setTypeName("DrawLine_Analysis_Change");
            //2.数据内容
            notificationEvent.setFlagBoolean(showAnalysisLine);
            //发送广播
            EventBus.getDefault().post(notificationEvent);
        }
    }

    /**
     * 按各币种汇率汇总账户权益、保证金与可用资金
     */
    private void calculateAccountSummary(double floatingProfit) {
        List<RspCurrencyAccountOuterClass.RspCurrencyAccount> accounts = currencyAccounts;
        if (accounts != null && !accounts.isEmpty()) {
            double equity = 0.0;
            double margin = 0.0;
            double frozenCommission = 0.0;
            double frozenMargin = 0.0;
            double frozenMoney = 0.0;
            for (int i = 0; i < currencyAccounts.size(); i++) {
                double rate = getCurrencyTradeRate(currencyAccounts.get(i).getCurrencyNo());
                // Currencies without a positive trade rate are left out of every total.
                if (rate > 0.0) {
                    equity += (currencyAccounts.get(i).getCurrDeposit() + currencyAccounts.get(i).getUnExpiredCloseProfit()
                            + currencyAccounts.get(i).getUnCloseProfit()) * rate;
                    margin += currencyAccounts.get(i).getCurrMargin() * rate;
                    frozenCommission += currencyAccounts.get(i).getFrozenCommission() * rate;
                    frozenMargin += currencyAccounts.get(i).getFrozenMargin() * rate;
                    frozenMoney += currencyAccounts.get(i).getFrozenMoney() * rate;
                }
            }
            // Available funds are equity plus floating profit minus margin and all frozen amounts.
            // For example, equity 10000, float 200, margin 3000 and frozen 500 leave 6700.
            double total = equity + floatingProfit;
            availableFunds = total - margin - frozenCommission - frozenMargin - frozenMoney;
            totalEquity = total;
            usedMargin = margin;
            // Records in preferences that the first equity calculation has happened.
            if (firstCountEquity) {
                SharedPrefs.put("isFirstCountQy", Boolean.FALSE);
            }
            // Equity changes can move the position lines, so they are redrawn here.
            refreshAll();
        }
    }

    static boolean isAutoRefresh(MarketActivity marketActivity) {
        return marketActivity.autoRefresh;
    }

    static void deliverQuotes(MarketActivity marketActivity, List list) {
        marketActivity.onQuotesReceived(list);
    }

    /**
     * 刷新自选图标
     */
    private void refreshCollectIcon() {
        try {
            // The favorites list is reloaded before the check, so changes made on other screens
            // are reflected.
            FavoriteManager.getInstance().load();
            if (FavoriteManager.getInstance().isFavorite(currentContract)) {
                collectIcon.setImageResource(R.drawable.ic_collect_fill);
                // The tag records the shown state: 1 for a favorite, 0 otherwise.
                collectIcon.setTag(1);
            } else {
                collectIcon.setImageResource(R.drawable.ic_collect_bound);
                collectIcon.setTag(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static boolean isBusy(MarketActivity marketActivity) {
        return marketActivity.busy;
    }

    static void deliverMarketQuote(MarketActivity marketActivity, SendMarketResposeOuterClass.SendMarketRespose response) {
        marketActivity.handleMarketQuote(response);
    }

    static Boolean getDefaultFlag(MarketActivity marketActivity) {
        return marketActivity.defaultFlag;
    }

    static void triggerResubscribe(MarketActivity marketActivity) {
        marketActivity.resubscribeIfNeeded();
    }

    /**
     * 加载缓存的合约、品种数据
     */
    private void loadMarketData() {
        List<RspMarketContractOuterClass.RspMarketContract> contracts = MarketCache.getInstance().getContracts();
        contractList = contracts;
        if (contracts != null) {
            for (RspMarketContractOuterClass.RspMarketContract contract : contracts) {
                String key = contract.getExchangeNo() + contract.getCommodityNo() + contract.getContractNo();
                // The first contract seen for a key wins and later duplicates are ignored. The map
                // is never cleared here, so entries from earlier loads stay.
                if (!contractMap.containsKey(key)) {
                    contractMap.put(key, contract);
                }
            }
        }
        ArrayList<RspMarketCommodityOuterClass.RspMarketCommodity> commodities = MarketCache.getInstance().getCommodities();
        commodityList = commodities;
        if (commodities != null) {
            commodityMap = CommodityBeanHelper.toCommodityMap(commodities);
        }
        List<Commoditybean> beans = MarketCache.getInstance().getCommoditybeanList();
        commodityBeans = beans;
        if (beans != null) {
            commodityMap2 = CommodityBeanHelper.toCommoditybeanMap(this, beans);
        }
        List<Commoditybeans> beansList = MarketCache.getInstance().getCommoditybeansList();
        commodityBeanList = beansList;
        if (beansList != null) {
            commodityBeanMap = CommodityBeanHelper.toCommoditybeansMap(this, beansList);
        }
        // Without a current contract, the price precision and account rate keep their previous
        // values.
        if (currentContract != null) {
            priceFormatter = new PriceFormatter(this, currentContract.getExchangeNo(), currentContract.getCommodityNo(), commodityMap);
            marketDot = priceFormatter.getMarketDot();
            accountRate = priceFormatter.getAccountRate();
        }
    }

    private void refreshCurrentPage() {
        // Page numbers other than 0 to 3 refresh nothing.
        if (currentPage == 0) {
            this.rundownFragment.updateContractImage(this.currentContract, -1);
        } else if (currentPage == 1) {
            this.minuteFragment.refreshContract(this.currentContract, -1);
        } else if (currentPage == 2) {
            kLineFragment.refreshChart(this.currentContract, -1);
        } else if (currentPage == 3) {
            this.accountSession.setContract(this.currentContract, -1);
        }
    }

    static KLineFragment getKLineFragment(MarketActivity marketActivity) {
        return marketActivity.kLineFragment;
    }

    static void triggerReconnect(MarketActivity marketActivity) {
        marketActivity.onReconnect();
    }

    /**
     * 发送挂单画线广播
     */
    private void sendGuadanChanged() {
        // 画线状态
        if (drawLineEnabled) {
            // Pending orders and condition orders are rebuilt into order lines before the event is
            // posted, so subscribers read the new lines.
            buildOrderLines(getPendingOrders(), conditionOrderHistory);
            // 发送广播
            NotificationEvent notificationEvent = new NotificationEvent();
            // The event type string must match what chart subscribers listen for. The flag carries
            // whether order lines are visible.
            notificationEvent.setTypeName("DrawLine_GuadanData_Change");
            notificationEvent.setFlagBoolean(showOrderLine);
            EventBus.getDefault().post(notificationEvent);
        }
    }

    static SendMarketResposeOuterClass.SendMarketRespose getSendMarketResponse(MarketActivity marketActivity) {
        return marketActivity.sendMarketResponse;
    }

    static void deliverSubscribeResponse(MarketActivity marketActivity, SendMarketResposeOuterClass.SendMarketRespose response) {
        marketActivity.handleSubscribeResponse(response);
    }
}
