package com.garrorix.smstar.Activity;

import ML.Models.EnumList;
import ML.Models.Trade.RspBalanceBillOuterClass;
import ML.Models.Trade.RspCurrencyAccountOuterClass;
import ML.Models.Trade.RspCurrencyOuterClass;
import ML.Models.Trade.RspOrderActionOuterClass;
import ML.Models.Trade.RspOrderOuterClass;
import ML.Models.Trade.RspPlaceOrderOuterClass;
import ML.Models.Trade.RspPositionDetailOuterClass;
import ML.Models.Trade.RspQryConditionOrderOuterClass;
import ML.Models.Trade.RspQryStopSurplusAndLossOuterClass;
import ML.Models.Trade.RspRemoveStopSurplusAndLossOuterClass;
import ML.Models.Trade.RspTradeOuterClass;
import ML.Models.Trade.RtnCurrencyAccountOuterClass;
import ML.Models.Trade.RtnOrderOuterClass;
import ML.Models.Trade.RtnPositionDetailOuterClass;
import ML.Models.Trade.RtnTradeOuterClass;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import callback.ResponseCallback;
import com.github.mikephil.charting.data.ConditionOrderData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.data.PositionData;
import com.github.mikephil.charting.entity.AnalysisLine;
import com.github.mikephil.charting.utils.AnalysisLineHelper;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garrorix.smstar.Bean.AgreementInfoBean;
import com.garrorix.smstar.Bean.Commoditybean;
import com.garrorix.smstar.Bean.Commoditybeans;
import com.garrorix.smstar.Bean.MyselfRspQryStopSurplusAndLossOuterClass;
import com.garrorix.smstar.Bean.PriceWarningBean;
import com.garrorix.smstar.Bean.guadan;
import com.garrorix.smstar.Units.NetStatusView;
import com.garrorix.smstar.Weight.DrawLineAnalysisPopupWindow;
import com.garrorix.smstar.Weight.DrawLineOrderPopupWindow;
import com.garrorix.smstar.Weight.DrawLineStopProfitLossPopupWindow;
import com.garrorix.smstar.Weight.DrawLineWarningPopupWindow;
import com.garrorix.smstar.Weight.MarketMenuPopup;
import com.garrorix.smstar.Weight.MarketViewPager;
import com.garrorix.smstar.Weight.OrderOptionPopup;
import com.garrorix.smstar.Weight.StopProfitLossOpenPopupWindow;
import com.garrorix.smstar.Weight.TimePeriodPopup;
import com.zhy.autolayout.AutoRelativeLayout;

import app.position.KLineFragment;
import app.position.MinuteFragment;
import app.position.OrderFragment;
import app.position.RundownFragment;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import kline.KLinePeriod;
import marketfront.api.Models.AddMarketResponseOuterClass;
import marketfront.api.Models.RspMarketCommodityOuterClass;
import marketfront.api.Models.RspMarketContractOuterClass;
import marketfront.api.Models.SendMarketConllectResposeOuterClass;
import marketfront.api.Models.SendMarketResposeOuterClass;
import quote.QuoteListener;
import quote.QuoteManager;
import storage.LocalInformation;
import app.util.PriceFormatter;

/**
 * The activity is its own page-change, click and period-selection listener, so pager, view and
 * time-period popup events all arrive at this one instance.
 */
public class MarketActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, TimePeriodPopup.OnPeriodSelectedListener {

    // Receives touch events forwarded from the activity
    public interface TouchInterceptor {
        boolean onTouch(MotionEvent event);
    }

    /**
     * This callback takes no arguments and returns nothing. klineCallback holds one of these.
     */
    public interface RefreshCallback {
        void onRefresh();
    }
    @ViewInject(com.dalhwkhw.moni.R.id.rl_price_warning)
    private AutoRelativeLayout priceWarningLayout;
    private float lastTouchX;
    @ViewInject(com.dalhwkhw.moni.R.id.rl_drawline_warning)
    private AutoRelativeLayout drawLineWarningLayout;
    private ResponseCallback<RspCurrencyAccountOuterClass.RspCurrencyAccount> currencyAccountCallback;
    private float lastTouchY;
    @ViewInject(com.dalhwkhw.moni.R.id.rl_price_warning_manage)
    private AutoRelativeLayout priceWarningManageLayout;
    private ResponseCallback<RtnCurrencyAccountOuterClass.RtnCurrencyAccount> rtnCurrencyAccountCallback;
    private AnalysisLineHelper analysisLineHelper;
    @ViewInject(com.dalhwkhw.moni.R.id.back)
    private ImageView backButton;
    @ViewInject(com.dalhwkhw.moni.R.id.warning_number)
    private TextView warningNumberText;
    private boolean drawLineEnabled;
    @ViewInject(com.dalhwkhw.moni.R.id.Kline)
    private RadioButton klineRadio;
    @ViewInject(com.dalhwkhw.moni.R.id.rl_clear_cur_data)
    private AutoRelativeLayout clearCurDataLayout;
    private ResponseCallback clearCallback;
    public boolean isDrawing;
    @ViewInject(com.dalhwkhw.moni.R.id.rb_home)
    private RadioButton homeRadio;
    @ViewInject(com.dalhwkhw.moni.R.id.iv_clear_cur_data)
    private ImageView clearCurDataIcon;
    /**
     * bidPrice and askPrice start at 0.0, so a zero here cannot be told apart from a price that
     * has not been set yet.
     */
    private double bidPrice;
    @ViewInject(com.dalhwkhw.moni.R.id.rb_more)
    private RadioButton moreRadio;
    @ViewInject(com.dalhwkhw.moni.R.id.tv_clear_cur)
    private TextView clearCurText;
    private double askPrice;
    @ViewInject(com.dalhwkhw.moni.R.id.rb_jiaoyi)
    private RadioButton tradeRadioButton;
    @ViewInject(com.dalhwkhw.moni.R.id.about)
    private AutoRelativeLayout aboutLayout;
    @ViewInject(com.dalhwkhw.moni.R.id.tv_title)
    private TextView titleText;
    @ViewInject(com.dalhwkhw.moni.R.id.rlyt_history_result)
    private AutoRelativeLayout historyResultLayout;
    private ResponseCallback<RspOrderOuterClass.RspOrder> orderCallback;
    @ViewInject(com.dalhwkhw.moni.R.id.codes)
    private TextView codesText;
    @ViewInject(com.dalhwkhw.moni.R.id.idea)
    private AutoRelativeLayout ideaLayout;
    private ResponseCallback<RspPositionDetailOuterClass.RspPositionDetail> positionDetailCallback;
    private FragmentPagerAdapter pagerAdapter;
    private ResponseCallback<RtnOrderOuterClass.RtnOrder> rtnOrderCallback;
    @ViewInject(com.dalhwkhw.moni.R.id.iv_collect)
    private ImageView collectIcon;
    @ViewInject(com.dalhwkhw.moni.R.id.rlyt_exit)
    private AutoRelativeLayout exitLayout;
    private ResponseCallback<RtnPositionDetailOuterClass.RtnPositionDetail> rtnPositionDetailCallback;
    private List<PriceWarningBean> priceWarningList;
    private ResponseCallback<RspTradeOuterClass.RspTrade> rspTradeCallback;
    @ViewInject(com.dalhwkhw.moni.R.id.iv_stop_loss)
    private ImageView stopLossIcon;
    @ViewInject(com.dalhwkhw.moni.R.id.rlyt_clear)
    private AutoRelativeLayout clearLayout;
    private ResponseCallback<RtnTradeOuterClass.RtnTrade> rtnTradeCallback;
    @ViewInject(com.dalhwkhw.moni.R.id.iv_order_start)
    private ImageView orderStartIcon;
    @ViewInject(com.dalhwkhw.moni.R.id.rlyt_check_while)
    private AutoRelativeLayout checkWhileLayout;
    private PriceWarningBean selectedPriceWarning;
    private ResponseCallback<RspOrderActionOuterClass.RspOrderAction> rspOrderActionCallback;
    @ViewInject(com.dalhwkhw.moni.R.id.iv_order)
    private ImageView orderIcon;
    @ViewInject(com.dalhwkhw.moni.R.id.short_time_line)
    private AutoRelativeLayout shortTimeLineLayout;
    @ViewInject(com.dalhwkhw.moni.R.id.iv_warning)
    private ImageView warningIcon;
    @ViewInject(com.dalhwkhw.moni.R.id.tv_exit)
    private TextView exitText;
    @ViewInject(com.dalhwkhw.moni.R.id.iv_analysis)
    private ImageView analysisIcon;
    @ViewInject(com.dalhwkhw.moni.R.id.message_iv)
    private ImageView messageIcon;
    private ArrayList<RspMarketCommodityOuterClass.RspMarketCommodity> commodityList;
    @ViewInject(com.dalhwkhw.moni.R.id.search)
    private ImageView searchIcon;
    @ViewInject(com.dalhwkhw.moni.R.id.rightmenu)
    private ImageView rightMenuIcon;
    @ViewInject(com.dalhwkhw.moni.R.id.market_username_tv)
    private TextView marketUsernameText;
    @ViewInject(com.dalhwkhw.moni.R.id.vp_market)
    private MarketViewPager marketViewPager;
    private List<Commoditybean> commodityBeans;
    /**
     * SimpleDateFormat keeps mutable state and is not thread-safe. This class has a worker thread
     * and a timer thread, so each formatter, this one and dateFormat2, has to stay on one thread.
     */
    private SimpleDateFormat dateFormat;
    @ViewInject(com.dalhwkhw.moni.R.id.light_order)
    private ImageView lightOrderIcon;
    private OrderOptionPopup dialog;
    private List<Commoditybeans> commodityBeanList;
    @ViewInject(com.dalhwkhw.moni.R.id.flush)
    private ImageView flushIcon;
    public int marketDot;
    private RefreshCallback klineCallback;
    /**
     * Unlike the other injected views, this id is taken from butterknife.R rather than
     * com.dalhwkhw.moni.R. Renaming or moving the view has to keep that constant in step.
     */
    @ViewInject(butterknife.R.id.time)
    private ImageView timeIcon;
    @ViewInject(com.dalhwkhw.moni.R.id.stop_profit_loss)
    private ImageView stopProfitLossImage;
    public double accountRate;
    private ResponseCallback<RspPlaceOrderOuterClass.RspPlaceOrder> placeOrderCallback;
    private ResponseCallback<RspQryConditionOrderOuterClass.RspQryConditionOrder> conditionOrderCallback;
    @ViewInject(com.dalhwkhw.moni.R.id.fl_rightmenu)
    private FrameLayout rightMenuLayout;
    private String contractNo;
    @ViewInject(com.dalhwkhw.moni.R.id.nsv_status)
    private NetStatusView netStatusView;
    private boolean dirty;
    private MarketMenuPopup menuPopup;
    private SendMarketResposeOuterClass.SendMarketRespose sendMarketRespose;
    private ResponseCallback<RspBalanceBillOuterClass.RspBalanceBill> balanceBillCallback;
    /**
     * A Handler built on a HandlerThread's Looper runs its messages on that thread, not the main
     * thread. The thread must be started before its Looper is taken, and quit to stop it.
     */
    private HandlerThread handlerThread;
    private Handler workHandler;
    private ResponseCallback<RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss> qryStopSurplusCallback;
    private PriceFormatter priceFormatter;
    private List<RspMarketContractOuterClass.RspMarketContract> contractList;
    private ResponseCallback<RspRemoveStopSurplusAndLossOuterClass.RspRemoveStopSurplusAndLoss> removeStopSurplusCallback;
    private int periodIndex;
    private int indicatorIndex;
    private List<RspMarketContractOuterClass.RspMarketContract> marketContractList;
    private String commodityNo;
    /**
     * Values are boxed Doubles. A key with no entry yields null, and unboxing that into a double
     * throws NullPointerException.
     */
    private HashMap<String, Double> contractPriceMap;
    private ResponseCallback<SendMarketResposeOuterClass.SendMarketRespose> sendMarketCallback;
    private int pageIndex;
    private ResponseCallback<SendMarketConllectResposeOuterClass.SendMarketConllectRespose> collectCallback;
    /**
     * This is a raw ArrayList, so elements come out as Object and readers must cast them without
     * any compile-time check.
     */
    private ArrayList pendingList;
    private ResponseCallback<AddMarketResponseOuterClass.AddMarketResponse> addMarketCallback;
    private double lastPrice2;
    private TimePeriodPopup fragmentHelper;
    @ViewInject(com.dalhwkhw.moni.R.id.rg_home)
    private RadioGroup homeRadioGroup;
    private StopProfitLossOpenPopupWindow stopProfitLossOpenPopup;
    /**
     * A Timer runs its tasks on its own background thread, not the main thread, so a task must not
     * touch the injected views directly.
     */
    private Timer refreshTimer;
    @ViewInject(com.dalhwkhw.moni.R.id.dl_market)
    public DrawerLayout drawerLayout;
    private List<KLinePeriod> periods;
    /**
     * A TimerTask that has been scheduled or cancelled cannot be scheduled again, so restarting
     * the timer needs a new task instance.
     */
    private TimerTask refreshTask;
    @ViewInject(com.dalhwkhw.moni.R.id.ll_title_bar)
    private LinearLayout titleBar;
    @ViewInject(com.dalhwkhw.moni.R.id.right)
    private AutoRelativeLayout rightLayout;
    public KLinePeriod contractInfo;
    private DrawLineStopProfitLossPopupWindow stopProfitLossPopup;
    @ViewInject(com.dalhwkhw.moni.R.id.system_servertype)
    private AutoRelativeLayout systemServerTypeLayout;
    private RundownFragment rundownFragment;
    private DrawLineOrderPopupWindow orderPopup;
    @ViewInject(com.dalhwkhw.moni.R.id.system_servertype_tv1)
    private TextView systemServerTypeText;
    private MinuteFragment minuteFragment;
    private DrawLineWarningPopupWindow warningPopup;
    @ViewInject(com.dalhwkhw.moni.R.id.system_setting)
    private AutoRelativeLayout systemSettingLayout;
    private KLineFragment kLineFragment;
    private DrawLineAnalysisPopupWindow analysisPopup;
    @ViewInject(com.dalhwkhw.moni.R.id.myself_content)
    private AutoRelativeLayout myselfContentLayout;
    private OrderFragment orderFragment;
    /**
     * These display flags are Boolean objects, not primitives. Each starts as null, and testing
     * one in an if or assigning it to a boolean throws NullPointerException until it has been set.
     * This applies to every Boolean show flag in the class.
     */
    private Boolean showPositionLine;
    private AgreementInfoBean selectedAgreement;
    @ViewInject(com.dalhwkhw.moni.R.id.Auth_usename)
    private AutoRelativeLayout authUsernameLayout;
    private boolean isLoggedIn;
    private Boolean showStopLossLine;
    @ViewInject(com.dalhwkhw.moni.R.id.money_Data)
    private AutoRelativeLayout moneyDataLayout;
    private String accountNo;
    private Boolean showOrderLine;
    @ViewInject(com.dalhwkhw.moni.R.id.dataset)
    private AutoRelativeLayout datasetLayout;
    private String userName;
    private Boolean showWarningLine;
    @ViewInject(com.dalhwkhw.moni.R.id.check_ll)
    private AutoRelativeLayout checkLayout;
    private MarketBroadcastReceiver marketReceiver;
    @ViewInject(com.dalhwkhw.moni.R.id.condition)
    private AutoRelativeLayout conditionLayout;
    private IntentFilter receiverFilter;
    private String exchangeNo;
    @ViewInject(com.dalhwkhw.moni.R.id.rlyt_yqzz)
    private AutoRelativeLayout inviteLayout;
    private SimpleDateFormat dateFormat2;
    private Boolean showAnalysisLine;
    Intent intent;
    @ViewInject(com.dalhwkhw.moni.R.id.rl_stop_loss)
    private AutoRelativeLayout stopLossLayout;
    private RspMarketContractOuterClass.RspMarketContract currentContract;
    private float downTouchX;
    @ViewInject(com.dalhwkhw.moni.R.id.rl_order)
    private AutoRelativeLayout orderLayout;
    private LocalInformation localInfo;
    private float downTouchY;
    @ViewInject(com.dalhwkhw.moni.R.id.rl_analysis)
    private AutoRelativeLayout analysisLayout;
    private QuoteManager quoteManager;
    private float moveTouchX;
    @ViewInject(com.dalhwkhw.moni.R.id.rl_analysis_manage)
    private AutoRelativeLayout analysisManageLayout;
    private float moveTouchY;
    /**
     * Only the fields from here to pieEntries are initialised at construction. Other collections
     * and objects in this class start as null and must be created before use, and other numbers
     * and flags start as zero or false.
     */
    private List<SendMarketResposeOuterClass.SendMarketRespose> marketResponseList = new ArrayList<>();
    private String currentDisplayValue = "0";
    private String currentTab = "0";
    private String chartPeriod = "0";
    private double currentPrice = 0.0;
    private double lastPrice = 0.0;
    private List<Fragment> fragments = new ArrayList<>();
    private int currentPage = 1;
    /**
     * -1 lies outside every list index, so it marks that nothing is selected yet.
     */
    private int selectedIndex = -1;
    /**
     * This holds the activity weakly, so whoever reads it must handle get() returning null once
     * the activity has been collected.
     */
    private WeakReference<MarketActivity> activityRef = new WeakReference<>(this);
    private Map<String, RspMarketContractOuterClass.RspMarketContract> contractMap = new HashMap<>();
    private List<PieEntry> pieEntries = new ArrayList<>();
    /**
     * This is final with no initialiser, so every constructor must assign it exactly once.
     */
    private final int refreshInterval;
    private boolean isFirstLoad;
    public List<RspCurrencyAccountOuterClass.RspCurrencyAccount> currencyAccounts;
    private double availableFunds;
    /**
     * This lock is not created here and holds null until assigned. Each lock() needs a matching
     * unlock() in a finally block. Being reentrant, the owning thread may take it again, and then
     * needs as many unlocks.
     */
    private ReentrantLock dataLock;
    /**
     * This map is package-private, so other classes in this package can read it and replace it
     * directly.
     */
    Map<String, ArrayList<RspPositionDetailOuterClass.RspPositionDetail>> positionDetailMap;
    private ArrayList<AgreementInfoBean> agreementArrayList;
    private ArrayList<AgreementInfoBean> agreementList;
    private List<PositionData> positionDataList;
    private Map<String, RspMarketCommodityOuterClass.RspMarketCommodity> commodityMap;
    private Map<String, Commoditybeans> commodityBeanMap;
    private Map<String, Commoditybean> commodityMap2;
    private Map<String, RspCurrencyOuterClass.RspCurrency> currencyMap;
    private List<MyselfRspQryStopSurplusAndLossOuterClass> myStopSurplusList;
    private List<RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss> qryStopSurplusList;
    private List<SendMarketResposeOuterClass.SendMarketRespose> marketResponses;
    private QuoteListener quoteListener;
    private Boolean showConditionLine;
    private Boolean showTradeLine;
    private Boolean showCostLine;
    private Boolean showGridLine;
    private Boolean showCrossLine;
    private Boolean showVolumeLine;
    private Boolean showLegend;
    private boolean busy;
    private boolean contractLoaded;
    private boolean commodityLoaded;
    private boolean accountLoaded;
    private boolean positionLoaded;
    private boolean configLoaded;
    private List<PriceWarningBean> priceWarningHistory;
    private List<ConditionOrderData> conditionOrderHistory;
    private List<ConditionOrderData> conditionOrders;
    private List<AnalysisLine> analysisLines;
    private Handler mainHandler;
    private Map<String, AgreementInfoBean> agreementMap;
    private boolean awaitingResult;
    private ArrayList<RspQryConditionOrderOuterClass.RspQryConditionOrder> conditionOrderRecords;
    private boolean orderLoaded;
    private boolean tradeLoaded;
    private boolean conditionLoaded;
    Runnable refreshRunnable;
    private boolean isBaseCurrencyDisplay;
    private boolean isPaused;
    private boolean isForeground;
    private boolean stopLossLoaded;
    private boolean warningLoaded;
    private boolean analysisLoaded;
    private boolean orderLineShown;
    private boolean warningLineShown;
    private boolean analysisLineShown;
    private boolean stopLossLineShown;
    private boolean positionLineShown;
    private boolean accountFlag;
    private boolean drawerOpen;
    int retryCount;
    boolean changed;
    private boolean touchMoved;
    private boolean longPressed;
    /**
     * Interceptors in this list are held strongly, so each one stays reachable as long as the
     * activity does unless it is removed.
     */
    private ArrayList<TouchInterceptor> listeners;
    private boolean isScrolling;
    private boolean isScaling;
    private ArrayList<RspOrderOuterClass.RspOrder> orderList;
    private ArrayList<guadan> guadanList;
    private ArrayList<RspTradeOuterClass.RspTrade> tradeList;
    private ArrayList<RspTradeOuterClass.RspTrade> detailTradeList;
    private Map<String, ArrayList<RspTradeOuterClass.RspTrade>> tradeMap;
    private boolean tradeDirty;
    /**
     * These five message codes are also final with no initialiser, so every constructor must
     * assign each of them exactly once.
     */
    private final int orderMessage;
    private final int tradeMessage;
    private final int positionMessage;
    private final int accountMessage;
    private final int conditionMessage;
    private boolean needRefreshOrder;
    private boolean needRefreshTrade;
    private boolean needRefreshPosition;
    private boolean needRefreshAccount;
    private boolean needRefreshCondition;
    EnumList.MLCommodityType commodityType;
    EnumList.MLPositionEffectType positionEffectType;
}
