package com.garrorix.smstar.Activity;

import ML.Models.EnumList;
import ML.Models.Trade.RspCurrencyAccountOuterClass;
import ML.Models.Trade.RspCurrencyOuterClass;
import ML.Models.Trade.RspOrderActionOuterClass;
import ML.Models.Trade.RspOrderOuterClass;
import ML.Models.Trade.RspPlaceOrderOuterClass;
import ML.Models.Trade.RspPositionDetailOuterClass;
import ML.Models.Trade.RspQryConditionOrderOuterClass;
import ML.Models.Trade.RspTradeOuterClass;
import ML.Models.Trade.RtnCurrencyAccountOuterClass;
import ML.Models.Trade.RtnOrderOuterClass;
import ML.Models.Trade.RtnPositionDetailOuterClass;
import ML.Models.Trade.RtnTradeOuterClass;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import callback.DataCallback;
import com.dalhwkhw.moni.R;
import app.util.ActivityLogger;
import app.util.FlashAnimator;
import app.util.PriceFormatter;
import app.util.StringUtils;
import com.github.mikephil.charting.entity.AnalysisLine;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garrorix.smstar.Bean.AgreementInfoBean;
import com.garrorix.smstar.Bean.Commoditybeans;
import com.garrorix.smstar.Weight.CustomAlertDialog;
import com.garrorix.smstar.Weight.MarketViewPager;
import com.garrorix.smstar.Weight.TimePeriodPopup;
import com.garrorix.smstar.Weight.ViewPagerHelper;
import com.zhy.autolayout.AutoRelativeLayout;

import app.position.KLineFragment;
import app.position.MinuteFragment;
import app.position.OrderFragment;
import app.position.RundownFragment;
import helper.CachedHelper;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import marketfront.api.Models.RspMarketCommodityOuterClass;
import marketfront.api.Models.RspMarketContractOuterClass;
import marketfront.api.Models.SendMarketConllectResposeOuterClass;
import marketfront.api.Models.SendMarketResposeOuterClass;

import data.DeviceUtils;
import app.ui.dialog.MarketCache;
import app.ui.dialog.SharedPrefs;

import app.chart.color.AppSettings;

/**
 *  行情展示页面
 */
public class MarketActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener, TimePeriodPopup.OnPeriodSelectedListener {
    // 行情壳布局
    @ViewInject(R.id.dl_market)
    public DrawerLayout drawerLayout;
    @ViewInject(R.id.vp_market)
    private MarketViewPager marketViewPager;
    private CustomAlertDialog alertDialog;

    private RspMarketContractOuterClass.RspMarketContract currentContract;

    private ArrayList noticeList;

    private List<Fragment> fragments = new ArrayList<>();
    private FragmentPagerAdapter pagerAdapter;
    //合约名称
    @ViewInject(R.id.codes)
    private TextView codesText;

    @ViewInject(R.id.back)
    private ImageView backButton;

    @ViewInject(R.id.iv_collect)
    private ImageView collectIcon;
    @ViewInject(R.id.iv_analysis)
    private ImageView analysisIcon;
    @ViewInject(R.id.stop_profit_loss)
    private ImageView stopProfitLossImage;
    @ViewInject(R.id.myself_content)
    private AutoRelativeLayout myselfContentLayout;
    @ViewInject(R.id.flush)
    private ImageView flushIcon;
    @ViewInject(R.id.rl_order)
    private AutoRelativeLayout orderLayout;
    @ViewInject(R.id.idea)
    private AutoRelativeLayout ideaLayout;
    @ViewInject(R.id.rl_stop_loss)
    private AutoRelativeLayout stopLossLayout;
    @ViewInject(R.id.rl_drawline_warning)
    private AutoRelativeLayout drawLineWarningLayout;

    private OrderFragment orderFragment;
    public List<RspCurrencyAccountOuterClass.RspCurrencyAccount> currencyAccounts;
    private Boolean showPositionLine;
    private Boolean showStopLossLine;
    private Boolean showOrderLine;
    private Boolean showAnalysisLine;
    private Boolean showWarningLine;
    private Boolean showGuadanLine;
    private double preClosePrice;
    private boolean isBaseCurrencyDisplay;
    public int marketDot;
    public double accountRate;
    private float touchStartX;
    private float touchStartY;
    private boolean ideaEnabled;
    private KLineFragment kLineFragment;
    private MinuteFragment minuteFragment;
    private RundownFragment rundownFragment;
    private PriceFormatter priceFormatter;
    private ArrayList<RspMarketCommodityOuterClass.RspMarketCommodity> commodityList;
    private List<RspMarketContractOuterClass.RspMarketContract> marketContractList;
    private String insCode;
    private String deviceId;
    private Map<String, RspMarketCommodityOuterClass.RspMarketCommodity> commodityMap;
    int counter;
    private ArrayList<AgreementInfoBean> agreements;
    EnumList.MLCommodityType commodityType;

    private double bidPrice;
    private double askPrice;
    private double availableFunds;
    private DataCallback<RspPositionDetailOuterClass.RspPositionDetail> positionDetailCallback;
    private DataCallback<RtnOrderOuterClass.RtnOrder> rtnOrderCallback;
    private DataCallback<RspTradeOuterClass.RspTrade> rspTradeCallback;
    private DataCallback<RtnTradeOuterClass.RtnTrade> rtnTradeCallback;
    private DataCallback<RspOrderActionOuterClass.RspOrderAction> orderActionCallback;
    private DataCallback<RspPlaceOrderOuterClass.RspPlaceOrder> placeOrderCallback;
    private DataCallback<SendMarketConllectResposeOuterClass.SendMarketConllectRespose> collectCallback;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat dateTimeFormat;
    private HandlerThread handlerThread;
    private Handler eventHandler;
    private HashMap<String, Double> preCloseMap;
    private int selectedPosition;
    private CachedHelper cachedHelper;
    private ReentrantLock dataLock;
    private Map<String, Commoditybeans> commoditybeans;
    private Map<String, RspCurrencyOuterClass.RspCurrency> currencyMap;
    private boolean isFirstCountQy;
    private boolean serverOfflineMode;
    private boolean firstOption;
    private boolean secondOption;
    private List<AnalysisLine> analysisLines;
    private Handler mainHandler;
    private boolean refreshPending;
    private ArrayList<RspQryConditionOrderOuterClass.RspQryConditionOrder> conditionOrderRecords;
    private boolean resumed;
    private boolean refreshing;
    private ArrayList<RspOrderOuterClass.RspOrder> orderList;
    private ArrayList<RspTradeOuterClass.RspTrade> tradeList;
    private ArrayList<RspTradeOuterClass.RspTrade> filteredTradeList;
    private Map<String, ArrayList<RspTradeOuterClass.RspTrade>> tradeMap;
    private boolean tradeLoaded;
    private final int limitCount;
    private boolean initialized;
    private boolean dataReady;

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void initViews() {
        // 服务器状态判断
        serverOfflineMode = (Boolean) SharedPrefs.get("serverIsOfflineModle", false);
        firstOption = AppSettings.getFirstOption();
        secondOption = AppSettings.getSecondOption();
        loadServerConfig();
        if (!ideaEnabled) {
            ideaLayout.setVisibility(View.GONE);
        }


        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        deviceId = DeviceUtils.getDeviceId(this);
        insCode = (String) SharedPrefs.get("InsCode", "");
        // 最新K线周期配置
        loadKlinePeriods();

        // 加载画画线选项
        showPositionLine = (Boolean) SharedPrefs.get("isShowPositionLine", true);
        showStopLossLine = (Boolean) SharedPrefs.get("isShowStopLossLine", true);
        showOrderLine = (Boolean) SharedPrefs.get("isShowOrderLine", true);
        showWarningLine = (Boolean) SharedPrefs.get("isShowWarningLine", true);
        showAnalysisLine = (Boolean) SharedPrefs.get("isShowAnalysisLine", true);
        showGuadanLine = (Boolean) SharedPrefs.get("isShowGuadanLine", true);

        // Currencies are keyed by currency number; a duplicate number keeps the later entry.
        List<RspCurrencyOuterClass.RspCurrency> currencyList = MarketCache.getInstance().getCurrencyList();
        if (currencyList != null && !currencyList.isEmpty()) {
            for (int i = 0; i < currencyList.size(); i++) {
                currencyMap.put(currencyList.get(i).getCurrencyNo(), currencyList.get(i));
            }
        }
        isFirstCountQy = (Boolean) SharedPrefs.get("isFirstCountQy", true);
        if (SharedPrefs.get("textView", "0.00") != null) {
            // The value may be a stored Double or a formatted string. String.valueOf handles both,
            // and removing commas turns "1,234.56" into 1234.56. A non-numeric stored value would
            // throw here.
            bidPrice = Double.parseDouble(String.valueOf(SharedPrefs.get("textView", "0.00")).replace(",", ""));
        }

        if (SharedPrefs.get("user_qy", "0.00") != null) {
            availableFunds = Double.parseDouble(String.valueOf(SharedPrefs.get("user_qy", "0.00")).replace(",", ""));
        }

        if (SharedPrefs.get("user_bzj", "0") != null) {
            askPrice = Double.parseDouble(String.valueOf(SharedPrefs.get("user_bzj", "0")).replace(",", ""));
        }

        isBaseCurrencyDisplay = (Boolean) SharedPrefs.get("clientIsBaseCurrencyDisplay", false);
        int flag = getIntent().getIntExtra("flag", 1);
        marketContractList = MarketCache.getInstance().getContractList("contractList");

        // Any of these extras may be absent. preCloseMap and noticeList then stay null, and
        // position falls back to -1.
        preCloseMap = (HashMap<String, Double>) getIntent().getSerializableExtra("preCloseMap");
        noticeList = (ArrayList) getIntent().getSerializableExtra("rspNoticesList");
        selectedPosition = getIntent().getIntExtra("position", -1);
        loadMarketData();

        // A contract passed in the intent replaces whatever currentContract held; without it the
        // field keeps its previous value.
        if (getIntent().getSerializableExtra("rspcontract") != null) {
            RspMarketContractOuterClass.RspMarketContract temp = (RspMarketContractOuterClass.RspMarketContract) getIntent().getSerializableExtra("rspcontract");
            currentContract = temp;
        }
        if (codesText != null && currentContract != null) {
            // The title keeps its layout text when the contract name is empty.
            if (!StringUtils.isEmpty(currentContract.getContractName())) {
                codesText.setText(currentContract.getContractName());
            }
        }

        refreshCollectIcon();
        // Without a contract no PriceFormatter is created, and marketDot and accountRate stay at
        // 0.
        if (currentContract != null) {
            setAdaptiveTextSize(currentContract.getContractName(), codesText);
            priceFormatter = new PriceFormatter(this, currentContract.getExchangeNo(), currentContract.getCommodityNo(), commodityMap);
            marketDot = priceFormatter.getDot();
            accountRate = priceFormatter.getRate();
        }
        try {
            // The key joins exchange, commodity and contract numbers with no separator, e.g.
            // "A"+"BC"+"1" gives "ABC1". A null preCloseMap or currentContract throws here and is
            // caught below, leaving preClosePrice at its default of 0. A missing key sets it to 0
            // explicitly.
            Double lastPriceFactor = preCloseMap.get(currentContract.getExchangeNo() + currentContract.getCommodityNo() + currentContract.getContractNo());
            if (lastPriceFactor == null) {
                preClosePrice = 0.00d;
            } else {
                preClosePrice = lastPriceFactor;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 图表Fragment

        rundownFragment = new RundownFragment(currentContract);
        minuteFragment = new MinuteFragment(currentContract);
        kLineFragment = new KLineFragment(currentContract);
        orderFragment = new OrderFragment(currentContract);
        // Insertion order fixes the page indices used everywhere else: 0 rundown, 1 minute, 2
        // K-line, 3 order. Reordering these breaks flag == 3 and the onPageSelected switch.
        fragments.add(rundownFragment);
        fragments.add(minuteFragment);
        fragments.add(kLineFragment);
        fragments.add(orderFragment);

        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                // A null list reports zero pages, so the adapter never calls getItem.
                return MarketActivity.getFragments(MarketActivity.this) == null ? 0
                        : MarketActivity.getFragments(MarketActivity.this).size();
            }

            @Override
            public Fragment getItem(int i) {
                return MarketActivity.getFragments(MarketActivity.this) == null ? null
                        : (Fragment) MarketActivity.getFragments(MarketActivity.this).get(i);
            }
        };
        marketViewPager.setAdapter(pagerAdapter);

        // flag defaults to 1. Only 3 opens the order page with the refresh icon shown; every other
        // value opens the minute page.
        if (flag == 3) {
            flushIcon.setVisibility(View.VISIBLE);
            marketViewPager.setCurrentItem(3, false);
            showOrderTab();
        } else {
            marketViewPager.setCurrentItem(1, false);
            showMinuteTab(); // 下拉栏显示默认是分时列表
        }

        ViewPagerHelper viewPagerHelper = new ViewPagerHelper(this);
        viewPagerHelper.attach(marketViewPager);

        marketViewPager.addOnPageChangeListener(this);
        marketViewPager.setSlide(false);

        alertDialog = new CustomAlertDialog(this).build();

        // Callback setup errors are printed and do not stop the rest of initialisation.
        try {
            initCallbacks();
            registerCallbacks();
        } catch (Exception e) {
            e.printStackTrace();
        }

        setupListeners();
        reloadTradeData(false);

        bindOrderCallbacks();
        bindTradeCallbacks();
        pollTradeConnection();
        pollQuoteConnection();
        // Requests trades for the opening contract once; page changes repeat the request when a
        // market channel exists.
        if (currentContract != null) {
            sendTradeRequest(currentContract.getExchangeNo(), currentContract.getCommodityNo(), currentContract.getContractNo());
        }

        // This sets a single listener in addition to the one added with addOnPageChangeListener,
        // so both this activity and the anonymous listener receive page events.
        marketViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:

                        MarketActivity.getDotImage(MarketActivity.this).setVisibility(View.GONE);

                        if (getMarketChannel() != null && getCurrentContract(MarketActivity.this) != null) {
                            sendTradeRequest(getCurrentContract(MarketActivity.this).getExchangeNo(), getCurrentContract(MarketActivity.this).getCommodityNo(), getCurrentContract(MarketActivity.this).getContractNo());
                        }

                        break;
                    case 1:

                        MarketActivity.getDotImage(MarketActivity.this).setVisibility(View.VISIBLE);
                        if (getMarketChannel() != null && getCurrentContract(MarketActivity.this) != null) {
                            sendTradeRequest(getCurrentContract(MarketActivity.this).getExchangeNo(), getCurrentContract(MarketActivity.this).getCommodityNo(), getCurrentContract(MarketActivity.this).getContractNo());
                        }

                        break;
                    case 2:
                        MarketActivity.getDotImage(MarketActivity.this).setVisibility(View.VISIBLE);
                        Log.e("checkedRG: ", "onPageSelected");
                        if (getMarketChannel() != null && getCurrentContract(MarketActivity.this) != null) {
                            sendTradeRequest(getCurrentContract(MarketActivity.this).getExchangeNo(), getCurrentContract(MarketActivity.this).getCommodityNo(), getCurrentContract(MarketActivity.this).getContractNo());
                        }

                        // Returning here skips the hide below, so only the K-line page leaves
                        // drawLineWarningLayout as it was. Pages 0, 1 and 3 hide it.
                        return;
                    case 3:
                        MarketActivity.getDotImage(MarketActivity.this).setVisibility(View.VISIBLE);
                        // The dot flashes only when the order page is selected.
                        FlashAnimator.create(MarketActivity.this, MarketActivity.getDotImage(MarketActivity.this)).start();
                        if (getMarketChannel() != null && getCurrentContract(MarketActivity.this) != null) {
                            sendTradeRequest(getCurrentContract(MarketActivity.this).getExchangeNo(), getCurrentContract(MarketActivity.this).getCommodityNo(), getCurrentContract(MarketActivity.this).getContractNo());
                        }

                        break;
                    default:
                        return;
                }
                MarketActivity.getDrawLineWarningLayout(MarketActivity.this).setVisibility(View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // 创建Handler线程
        handlerThread = new HandlerThread("MarketActivity");
        handlerThread.start();
        // handleMessage runs on the "MarketActivity" background looper, not the UI thread. Each
        // what code expects its payload under the Bundle key "event", except code 5, which uses
        // "event13".
        eventHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 4:
                        // 个人持仓里面的保证金信息
                        RspCurrencyAccountOuterClass.RspCurrencyAccount event = (RspCurrencyAccountOuterClass.RspCurrencyAccount) msg.getData().getSerializable("event");
                        MarketActivity.setCurrencyAccount(MarketActivity.this, event);

                        break;
                    case 5:
                        // 合约状态回调
                        SendMarketResposeOuterClass.SendMarketRespose event13 = (SendMarketResposeOuterClass.SendMarketRespose) msg.getData().getSerializable("event13");
                        // A null response is ignored; the other cases pass their payload on
                        // without a null check.
                        if (event13 != null) {
                            onSendMarketResponse(MarketActivity.this, event13);
                        }
                        break;
                    case 6:
                        RspPositionDetailOuterClass.RspPositionDetail event1 = (RspPositionDetailOuterClass.RspPositionDetail) msg.getData().getSerializable("event");

                        MarketActivity.setPositionDetail(MarketActivity.this, event1);
                        break;
                    case 7:
                        // 请求货币汇率回调
                        // 加载汇率
                        setRateLoaded(true);
                        try {
                            // The cached currency list is replaced only when the map is non-empty,
                            // so an empty rate reply does not wipe the cached list.
                            if (MarketActivity.getCurrencyMap(MarketActivity.this).values().size() > 0) {
                                MarketCache.getInstance().setCurrencyList(new ArrayList<>(MarketActivity.getCurrencyMap(MarketActivity.this).values()));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Funds are refreshed after rates arrive because every total depends on
                        // getCurrencyTradeRate.
                        refreshFunds();
                        if (MarketActivity.getCurrencyMap(MarketActivity.this).values().size() > 0) {
                            ActivityLogger.getInstance(MarketActivity.this).log("下单版页面接收汇率完毕" + ":汇率集合长度为" + MarketActivity.getCurrencyMap(MarketActivity.this).values().size());
                        } else {
                            ActivityLogger.getInstance(MarketActivity.this).log("下单版页面接收汇率完毕:" + "但是汇率集合为空");
                        }
                        break;
                    case 8:
                        RtnPositionDetailOuterClass.RtnPositionDetail event2 = (RtnPositionDetailOuterClass.RtnPositionDetail) msg.getData().getSerializable("event");
                        if (event2 != null) {
                            try {
                                // The position lock is held while the change is applied and is
                                // released in finally, even when onPositionDetailChanged throws.
                                getPositionLock(MarketActivity.this).lock();
                                onPositionDetailChanged(event2);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                getPositionLock(MarketActivity.this).unlock();
                            }
                        }
                        break;
                    case 9:
                        RtnCurrencyAccountOuterClass.RtnCurrencyAccount event3 = (RtnCurrencyAccountOuterClass.RtnCurrencyAccount) msg.getData().getSerializable("event");
                        MarketActivity.setRtnCurrencyAccount(MarketActivity.this, event3);
                        break;
                    case 20:
                        // 添加新订单
                        RspOrderOuterClass.RspOrder order = (RspOrderOuterClass.RspOrder) msg.getData().getSerializable("event");
                        onOrderReceived(order);

                        break;
                    case 30:
                        // 更新或删除订单
                        RtnOrderOuterClass.RtnOrder order1 = (RtnOrderOuterClass.RtnOrder) msg.getData().getSerializable("event");
                        updateOrderList(order1);
                        break;
                    case 40:
                        // 删除订单
                        RspOrderActionOuterClass.RspOrderAction order3 = (RspOrderActionOuterClass.RspOrderAction) msg.getData().getSerializable("event");
                        showCancelResult(order3);
                        break;
                    case 50:
                        // 添加新成交
                        RspTradeOuterClass.RspTrade order4 = (RspTradeOuterClass.RspTrade) msg.getData().getSerializable("event");
                        onTradeUpdate(order4);
                        break;
                    case 60:
                        // 更新成交列表
                        RtnTradeOuterClass.RtnTrade order5 = (RtnTradeOuterClass.RtnTrade) msg.getData().getSerializable("event");
                        updateTradeList(order5);
                        break;
                }
            }
        };

        initEventReceivers();

        // 延迟1秒后处理告警和刷新
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                forwardWarningNotify(MarketActivity.this);
                forwardRefresh(MarketActivity.this);
            }
        }, 1000L);

        // 初始化画线数据
        initDrawLines();
    }

    /**
     * 获取品种信息
     *
     * @return
     */
    public Map<String, Commoditybeans> getCommodityInfoMap() {
        return commoditybeans;
    }

    public void setCachedHelper(CachedHelper cachedHelper) {
        this.cachedHelper = cachedHelper;
    }

    /**
     * 查询当前合约的条件单
     * @return
     */
    public List<RspQryConditionOrderOuterClass.RspQryConditionOrder> getConditionOrders() {

        List<RspQryConditionOrderOuterClass.RspQryConditionOrder> list = new ArrayList<>();
        // Orders match the current contract by the same concatenated exchange + commodity +
        // contract key, e.g. "ABC1".
        for (RspQryConditionOrderOuterClass.RspQryConditionOrder order : conditionOrderRecords) {

            if ((order.getExchangeNo() + order.getCommodityNo() + order.getContractNo()).equals(currentContract.getExchangeNo()
                    + currentContract.getCommodityNo() + currentContract.getContractNo())) {
                list.add(order);
            }
        }

        return list;
    }

    /**
     * 通知资金的刷新
     */
    public void refreshMargin() {
        // The lock is released in finally, so an exception in the sum does not leave dataLock
        // held.
        try {
            dataLock.lock();
            // Margin is converted per currency and summed, skipping non-positive rates. For
            // example, 100 at rate 1 plus 50 at rate 7 gives 450.
            double currMargina = 0;
            if (null != currencyAccounts && currencyAccounts.size() > 0) {
                for (int i = 0; i < currencyAccounts.size(); i++) {//两个币种的保证金换算
                    double moneyRate = getCurrencyTradeRate(currencyAccounts.get(i).getCurrencyNo());
                    if (moneyRate > 0) {
                        currMargina += currencyAccounts.get(i).getCurrMargin() * moneyRate;
                    }
                }
            }
            if (agreements != null && agreements.size() > 0) {
                // Only the last agreement entry receives the total margin; an empty or null list
                // is left untouched.
                agreements.get(agreements.size() - 1).setOne(currMargina);
            }
        } catch (Exception E) {
            E.printStackTrace();
        } finally {
            dataLock.unlock();
        }
    }

    /**
     * 重新计算并保存资金数据
     */
    public void reloadFunds() {
        if (isReady() && hasAccount()) {
            // With no accounts, the previous totals, both in fields and in preferences, are kept
            // unchanged.
            if (currencyAccounts != null && !currencyAccounts.isEmpty()) {
                double currBalances = 0;
                double currMargin = 0;
                double currUseBalances = 0;

                for (int i = 0; i < currencyAccounts.size(); i++) {

                    //两个币种的总资金及可用资金换算
                    double moneyRate = getCurrencyTradeRate(currencyAccounts.get(i).getCurrencyNo());
                    // Currencies whose trade rate is not positive are left out of all three totals
                    // rather than counted at face value.
                    if (moneyRate > 0) {

                        // Equity per currency is deposit plus unclosed profit plus unexpired close
                        // profit. With the numbers above, balance adds 2 × 1050 = 2100 and margin
                        // adds 2 × 200 = 400.
                        double curDeposit = currencyAccounts.get(i).getCurrDeposit()
                                + currencyAccounts.get(i).getUnCloseProfit()
                                + currencyAccounts.get(i).getUnExpiredCloseProfit();
                        currBalances = currBalances + (moneyRate * curDeposit);
                        currMargin = currMargin + (moneyRate * currencyAccounts.get(i).getCurrMargin());

                        // Available funds per currency = rate × (equity − current margin − frozen
                        // margin − frozen commission − frozen money). With deposit 1000, unclosed
                        // profit 50, unexpired close profit 0, margin 200, frozen 30/5/15 and rate
                        // 2, this gives 2 × (1050 − 250) = 1600.
                        double currCanUse = moneyRate * (curDeposit - currencyAccounts.get(i).getCurrMargin()
                                - currencyAccounts.get(i).getFrozenMargin()
                                - currencyAccounts.get(i).getFrozenCommission()
                                - currencyAccounts.get(i).getFrozenMoney());

                        currUseBalances = currUseBalances + currCanUse;
                    }
                }
                bidPrice = currBalances;
                availableFunds = currUseBalances;
                askPrice = currMargin;

                // These keys are read back in initViews as the starting values, so the next page
                // opens with the last computed totals. "textView" holds total balance, "user_qy"
                // available funds and "user_bzj" margin.
                SharedPrefs.put("textView", currBalances);

                SharedPrefs.put("user_qy", currUseBalances);

                SharedPrefs.put("user_bzj", currMargin);
            }
        }

    }

    public boolean isDrawerOpen() {
        // Only the right-side drawer counts; a left drawer being open returns false.
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            return true;
        }
        return false;
    }
}
