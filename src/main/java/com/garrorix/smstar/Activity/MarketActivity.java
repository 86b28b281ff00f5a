package com.garrorix.smstar.Activity;

import ML.Models.EnumList;
import ML.Models.RspBaseInfoOuterClass;
import ML.Models.RspErrInfoOuterClass;
import ML.Models.Trade.ReqPlaceOrderOuterClass;
import ML.Models.Trade.RspBalanceBillOuterClass;
import ML.Models.Trade.RspCurrencyAccountOuterClass;
import ML.Models.Trade.RspCurrencyOuterClass;
import ML.Models.Trade.RspOrderActionOuterClass;
import ML.Models.Trade.RspOrderOuterClass;
import ML.Models.Trade.RspPlaceOrderOuterClass;
import ML.Models.Trade.RspPositionDetailOuterClass;
import ML.Models.Trade.RspPositionStatisOuterClass;
import ML.Models.Trade.RspQryConditionOrderOuterClass;
import ML.Models.Trade.RspQryStopSurplusAndLossOuterClass;
import ML.Models.Trade.RspRemoveStopSurplusAndLossOuterClass;
import ML.Models.Trade.RspTradeOuterClass;
import ML.Models.Trade.RtnCurrencyAccountOuterClass;
import ML.Models.Trade.RtnOrderOuterClass;
import ML.Models.Trade.RtnPositionDetailOuterClass;
import ML.Models.Trade.RtnTradeOuterClass;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Bean.AgreementInfoBean;
import com.garrorix.smstar.Bean.Commoditybean;
import com.garrorix.smstar.Bean.Commoditybeans;
import com.garrorix.smstar.Bean.InsUserData;
import com.garrorix.smstar.Bean.MyselfRspQryStopSurplusAndLossOuterClass;
import com.garrorix.smstar.Bean.NetStatusChangeEvent;
import com.garrorix.smstar.Bean.NotificationEvent;
import com.garrorix.smstar.Bean.PriceWarningBean;
import com.garrorix.smstar.Bean.ServerConfigBean;
import com.garrorix.smstar.Bean.Sign;
import com.garrorix.smstar.Bean.guadan;
import com.garrorix.smstar.Units.NetStatusView;
import com.garrorix.smstar.Weight.CustomAlertDialog;
import com.garrorix.smstar.Weight.DrawLineAnalysisPopupWindow;
import com.garrorix.smstar.Weight.DrawLineOrderPopupWindow;
import com.garrorix.smstar.Weight.DrawLineStopProfitLossPopupWindow;
import com.garrorix.smstar.Weight.DrawLineWarningPopupWindow;
import com.garrorix.smstar.Weight.MarketMenuPopup;
import com.garrorix.smstar.Weight.MarketViewPager;
import com.garrorix.smstar.Weight.OrderOptionPopup;
import com.garrorix.smstar.Weight.PriceWarningPopupWindow;
import com.garrorix.smstar.Weight.StopProfitLossOpenPopupWindow;
import com.garrorix.smstar.Weight.TimePeriodPopup;
import com.garrorix.smstar.Weight.ViewPagerHelper;
import com.garrorix.smstar.zxchart.MinuteChartView;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.ConditionOrderData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.data.PositionData;
import com.github.mikephil.charting.data.StopLossProfit;
import com.github.mikephil.charting.entity.AnalysisLine;
import com.github.mikephil.charting.utils.AnalysisLineHelper;
import com.github.mikephil.charting.utils.Config;
import com.github.mikephil.charting.utils.PrefsUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zhy.autolayout.AutoLayoutInfo;
import com.zhy.autolayout.AutoRelativeLayout;
import com.zhy.autolayout.attr.TextSizeAttr;
import com.zhy.autolayout.utils.AutoLayoutHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import api.TradeApi;
import app.chart.color.AppSettings;
import app.chart.color.PreferenceKeys;
import app.position.TradeFragment;
import app.position.KLineFragment;
import app.position.MarketTradeFragment;
import app.position.MinuteFragment;
import app.position.PositionFragment2;
import app.position.RundownFragment;
import app.ui.dialog.AppConfig;
import app.ui.dialog.MarketCache;
import app.ui.dialog.SessionManager;
import app.ui.dialog.SharedPrefs;
import app.util.ActivityHelper;
import app.util.ActivityLogger;
import app.util.BackgroundExecutor;
import app.util.CommodityBeanHelper;
import app.util.DateUtils;
import app.util.DensityUtil;
import app.util.EventLogger;
import app.util.FavoriteManager;
import app.util.FlashAnimator;
import app.util.KLineCacheManager;
import app.util.KLinePeriodStore;
import app.util.ListUpdater;
import app.util.MarketDataManager;
import app.util.MarketSubscriber;
import app.util.MinuteCacheManager;
import app.util.PriceFormatter;
import app.util.StringUtils;
import app.util.ThemeManager;
import app.util.ToastUtils;
import app.util.VibrationHelper;
import app.util.ViewCallback;
import callback.DialogClickCallback;
import callback.ResponseCallback;
import chart.DrawLineState;
import data.DataManager;
import data.DeviceUtils;
import event.MarketEvent;
import event.MarketEventData;
import helper.CachedHelper;
import helper.MarketHelper;
import helper.ViewHelper;
import kline.KLinePeriod;
import marketfront.api.Models.AddMarketResponseOuterClass;
import marketfront.api.Models.RspMarketCommodityOuterClass;
import marketfront.api.Models.RspMarketContractOuterClass;
import marketfront.api.Models.SendMarketConllectResposeOuterClass;
import marketfront.api.Models.SendMarketResposeOuterClass;
import okhttp3.Call;
import okhttp3.MediaType;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import quote.MarketInfoReceiver;
import quote.QuoteListener;
import quote.QuoteManager;
import request.RequestIds;
import request.RequestSequence;
import storage.LocalInformation;
import trade.TradeInfoReceiver;
import util.NoticeManager;
import util.NoticeManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The activity is its own page-change, click and period-selection listener, so pager, view and
 * time-period popup events all arrive at this one instance.
 * <p>
 * Market screen for one contract. It switches between pages, refreshes the minute and K-line
 * charts, and turns position details into AgreementInfoBean rows.
 * <p>
 * Activity that listens for ViewPager page changes, view clicks and TimePeriodPopup period
 * selections. showOrderStatus reports order pushes to the user.
 * <p>
 *  行情展示页面
 * <p>
 * Main market screen. It hosts the tab pager and the toolbar and side-menu actions, and it
 * rebuilds the position and trade lists from received responses.
 * <p>
 * Page 0 is the rundown page, 1 the minute page and 2 the K-line page. currentPage picks which one
 * receives contract changes.
 * <p>
 * Screen for one contract's minute and K-line charts. Toolbar, drawer and drawing-line buttons
 * share the single onClick dispatcher below.
 * <p>
 * Market screen that reacts to pager page changes, clicks and period picks. Quote subscriptions
 * are taken in onResume and dropped in onStop, while channel listeners, receivers and handlers are
 * released in onDestroy.
 *
 * @Desc 行情页面
 */
public class MarketActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, TimePeriodPopup.OnPeriodSelectedListener {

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
    /*************************************************************************************************************************************************************
     *                                                                                                                                                   报单事件回调
     *************************************************************************************************************************************************************
     */
    private ResponseCallback<RspOrderOuterClass.RspOrder> orderCallback;
    //合约名称
    @ViewInject(R.id.codes)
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
    /**
     * 价格预警
     */
    private List<PriceWarningBean> priceWarningList;//当前预警
    private ResponseCallback<RspTradeOuterClass.RspTrade> rspTradeCallback;
    @ViewInject(com.dalhwkhw.moni.R.id.iv_stop_loss)
    private ImageView stopLossIcon;
    @ViewInject(com.dalhwkhw.moni.R.id.rlyt_clear)
    private AutoRelativeLayout clearLayout;
    /*************************************************************************************************************************************************************
     *                                                                                                                                                      成交事件回调
     *************************************************************************************************************************************************************
     */

    private ResponseCallback<RtnTradeOuterClass.RtnTrade> rtnTradeCallback;
    @ViewInject(com.dalhwkhw.moni.R.id.iv_order_start)
    private ImageView orderStartIcon;
    @ViewInject(com.dalhwkhw.moni.R.id.rlyt_check_while)
    private AutoRelativeLayout checkWhileLayout;
    /**
     * 预警点
     */
    private PriceWarningBean selectedPriceWarning;
    /*************************************************************************************************************************************************************
     *                                                                                                                                                        报单事件回调
     *************************************************************************************************************************************************************
     */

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
    private MarketEvent klineCallback = new MarketEvent();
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
    private boolean dirty = false;
    private MarketMenuPopup menuPopup;
    private SendMarketResposeOuterClass.SendMarketRespose sendMarketRespose;
    private ResponseCallback<RspBalanceBillOuterClass.RspBalanceBill> balanceBillCallback;
    /**
     * A Handler built on a HandlerThread's Looper runs its messages on that thread, not the main
     * thread. The thread must be started before its Looper is taken, and quit to stop it.
     */
    private HandlerThread handlerThread;
    /**
     * A Handler built without a Looper argument is bound to the looper of the thread that
     * constructs the activity, so these cases run on that thread and may touch views.
     */
    private Handler workHandler = new Handler() {
        @Override
        public void handleMessage(Message paramMessage) {
            super.handleMessage(paramMessage);
            switch (paramMessage.what) {
                case 3:
                    triggerReconnect(MarketActivity.this);
                    break;
                case 5:
                    // Case 5 expects the quote stored in the bundle under the key "event13".
                    Bundle bundle = paramMessage.getData();
                    SendMarketResposeOuterClass.SendMarketRespose sendMarketRespose = (SendMarketResposeOuterClass.SendMarketRespose) bundle.getSerializable("event13");
                    deliverSubscribeResponse(MarketActivity.this, sendMarketRespose);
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
                    setConditionLoaded(true);
                    refreshAll();
                    break;
            }
        }
    };
    private ResponseCallback<RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss> qryStopSurplusCallback;
    private PriceFormatter priceFormatter;
    private List<RspMarketContractOuterClass.RspMarketContract> contractList;
    private ResponseCallback<RspRemoveStopSurplusAndLossOuterClass.RspRemoveStopSurplusAndLoss> removeStopSurplusCallback;
    private int periodIndex;
    private int indicatorIndex;
    private List<RspMarketContractOuterClass.RspMarketContract> marketContractList;
    private String commodityNo;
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
    // 行情壳布局
    @ViewInject(R.id.dl_market)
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
    /**
     * 止赢止损
     */
    private DrawLineStopProfitLossPopupWindow stopProfitLossPopup;
    @ViewInject(com.dalhwkhw.moni.R.id.system_servertype)
    private AutoRelativeLayout systemServerTypeLayout;
    private RundownFragment rundownFragment;
    @ViewInject(com.dalhwkhw.moni.R.id.system_servertype_tv1)
    private TextView systemServerTypeText;
    private MinuteFragment minuteFragment;
    private DrawLineWarningPopupWindow warningPopup;
    @ViewInject(com.dalhwkhw.moni.R.id.system_setting)
    private AutoRelativeLayout systemSettingLayout;
    private KLineFragment kLineFragment;
    @ViewInject(com.dalhwkhw.moni.R.id.myself_content)
    private AutoRelativeLayout myselfContentLayout;
    private TradeFragment orderFragment;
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
    //是否显示止损线
    private Boolean showStopLossLine;
    @ViewInject(com.dalhwkhw.moni.R.id.money_Data)
    private AutoRelativeLayout moneyDataLayout;
    private String accountNo;
    //是否显示挂单价线
    private Boolean showOrderLine;
    @ViewInject(com.dalhwkhw.moni.R.id.dataset)
    private AutoRelativeLayout datasetLayout;
    private String userName;
    private Boolean showWarningLine = true;
    @ViewInject(com.dalhwkhw.moni.R.id.check_ll)
    private AutoRelativeLayout checkLayout;
    private ConditionOrderReceiver marketReceiver;
    @ViewInject(com.dalhwkhw.moni.R.id.condition)
    private AutoRelativeLayout conditionLayout;
    private IntentFilter receiverFilter;
    private String exchangeNo;
    @ViewInject(com.dalhwkhw.moni.R.id.rlyt_yqzz)
    private AutoRelativeLayout inviteLayout;
    /**
     * dateFormat2 must be set before showOrderStatus runs. If it is null, the resulting exception
     * is swallowed by the try and no log line is written, although the toast and the sound still
     * happen.
     */
    private SimpleDateFormat dateFormat2;
    //是否显示画线分析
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
    /**
     * This starts as "0", so getLastPriceText returns a number string before any price has been
     * set.
     */
    private String currentDisplayValue = "0";
    /**
     * Starts at "0" until a tab is chosen.
     */
    private String currentTab = "0";//当前的tab
    /**
     * Chart period starts at "0" and is replaced through setChartPeriod.
     */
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
     * This is a weak reference to the activity itself. While one of its own methods is running the
     * activity is reachable, so get() is non-null there.
     */
    private WeakReference<MarketActivity> activityRef = new WeakReference<>(this);
    private Map<String, RspMarketContractOuterClass.RspMarketContract> contractMap = new HashMap<>();
    private List<PieEntry> pieEntries = new ArrayList<>();
    private boolean isFirstLoad;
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
    private ArrayList<AgreementInfoBean> agreementArrayList;
    private ArrayList<AgreementInfoBean> agreementList = new ArrayList<>();
    private List<PositionData> positionDataList = new ArrayList<>();
    private Map<String, RspMarketCommodityOuterClass.RspMarketCommodity> commodityMap = new HashMap<>();
    private Map<String, Commoditybeans> commodityBeanMap = new HashMap<>();
    private Map<String, Commoditybean> commodityMap2 = new HashMap<>();
    private Map<String, RspCurrencyOuterClass.RspCurrency> currencyMap = new HashMap<>();
    private List<MyselfRspQryStopSurplusAndLossOuterClass> myStopSurplusList;
    private List<RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss> qryStopSurplusList = new ArrayList<>();
    private List<SendMarketResposeOuterClass.SendMarketRespose> marketResponses = new ArrayList<>();
    private QuoteListener quoteListener;
    private Boolean showConditionLine;
    private Boolean showTradeLine;
    private Boolean showCostLine;
    private Boolean showGridLine;
    private Boolean showCrossLine;
    private Boolean showVolumeLine;
    private Boolean showLegend;
    private boolean busy = false;
    private boolean contractLoaded;
    private boolean commodityLoaded = false;
    private boolean accountLoaded = false;
    private boolean positionLoaded;
    private boolean configLoaded = false;
    private List<PriceWarningBean> priceWarningHistory = new ArrayList<PriceWarningBean>();
    private List<ConditionOrderData> conditionOrderHistory = new ArrayList<>();
    private List<ConditionOrderData> conditionOrders = new ArrayList<>();
    private List<AnalysisLine> analysisLines = new ArrayList<>();
    private Map<String, AgreementInfoBean> agreementMap = new HashMap<>();
    private boolean awaitingResult = false;
    private ArrayList<RspQryConditionOrderOuterClass.RspQryConditionOrder> conditionOrderRecords = new ArrayList<RspQryConditionOrderOuterClass.RspQryConditionOrder>();
    private boolean orderLoaded;
    private boolean tradeLoaded;
    private boolean conditionLoaded;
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
            setStopLossLoaded(true);
            refreshAll();
            if (getStopSurplusLossList(MarketActivity.this) != null) {
                ActivityLogger.getInstance(MarketActivity.this).log("下单版页面接收止盈止损完毕:未触发的止盈止损集合长度为" + getStopSurplusLossList(MarketActivity.this).size());
            } else {
                ActivityLogger.getInstance(MarketActivity.this).log("下单版页面接收止盈止损完毕:但是未触发的止盈止损集合为空");
            }
        }
    };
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
    private boolean authPending = false;
    private boolean drawerOpen;
    int retryCount;
    public boolean changed;
    private boolean touchMoved = false;
    private boolean longPressed;
    private ArrayList<TouchInterceptor> listeners = new ArrayList<>();
    private boolean isScrolling;
    private boolean isScaling;
    private ArrayList<RspOrderOuterClass.RspOrder> orderList = new ArrayList<>();
    private ArrayList<guadan> guadanList = new ArrayList<>();
    private ArrayList<RspTradeOuterClass.RspTrade> tradeList = new ArrayList<>();
    private ArrayList<RspTradeOuterClass.RspTrade> detailTradeList = new ArrayList<>();
    private Map<String, ArrayList<RspTradeOuterClass.RspTrade>> tradeMap = new ArrayMap<>();
    private boolean tradeDirty;
    private boolean needRefreshOrder;
    private boolean needRefreshTrade;
    private boolean needRefreshPosition;
    private boolean needRefreshAccount;
    private boolean needRefreshCondition;
    EnumList.MLCommodityType commodityType = EnumList.MLCommodityType.ML_COMMODITY_TYPE_FUTURES;
    EnumList.MLPositionEffectType positionEffectType = null;
    private String selectedCode;
    private boolean quoteLoaded;
    private float touchStartX;
    private float touchStartY;
    private final int maxItems2 = 3;
    private boolean firstLoadDone = false;
    private ArrayList<AgreementInfoBean> agreements = new ArrayList<>();
    private List<MyselfRspQryStopSurplusAndLossOuterClass> stopSurplusList = new ArrayList<>();
    private Boolean showPriceWarning = true;
    private Boolean listExpanded = true;
    private Boolean listSorted = true;
    private Boolean priceProtectOn = true;
    private Boolean priceProtectConfirm = true;
    private Boolean closeAllConfirm = true;
    private boolean hasOpenItems = false;
    private boolean firstResume = true;
    private boolean tradeViewVisible = false;
    private boolean quoteViewVisible = false;
    private boolean commodityMapSource = false;
    @ViewInject(R.id.market_username_tv)
    private TextView usernameText;
    private boolean conditionRequested = false;
    private boolean accountRequested = false;
    private boolean stopLossRequested = false;
    private boolean conditionOrdersLoaded = false;
    private boolean stopSurplusLossLoaded = false;
    private boolean accountLoaded2 = false;
    private boolean positionsLoaded = false;
    private boolean ordersLoaded = false;
    private boolean tradesLoaded = false;
    private boolean fundsLoaded = false;
    private boolean currencyLoaded = false;
    private boolean resultHandled = false;
    int refreshCount = 1;
    boolean autoScroll = true;
    private boolean touchConsumed = false;
    private boolean guideShown = false;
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
    private int accountType;
    private Boolean showPriceLine;
    private boolean firstCountEquity;
    private boolean marketSubscribed;
    private boolean chartReady;
    private boolean reconnecting;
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
    private Handler uiHandler;
    private String tradingDay;
    private int insideOrOutsideFlag;
    private boolean initialized;
    private boolean accountReady;
    private ResponseCallback<AddMarketResponseOuterClass.AddMarketResponse> marketCallback;
    @ViewInject(com.dalhwkhw.moni.R.id.market_username_tv)
    private TextView marketUsernameView;
    private String cachedText;
    private String pendingText;
    private boolean refreshing;
    private boolean viewsReady;
    private boolean pendingUpdate;
    private boolean panelHidden;
    private SendMarketResposeOuterClass.SendMarketRespose sendMarketResponse;
    private int cachedValue;
    private TimePeriodPopup timePeriodPopup;
    private DrawLineOrderPopupWindow drawLineOrderPopup;
    private DrawLineAnalysisPopupWindow drawLineAnalysisPopup;
    private float cachedFloat;
    private boolean checkFlag;
    private boolean readyFlag;
    int counter;
    private boolean lockFlag;
    /**
     * Holds this activity weakly. The overlay dialog is built from get(), which returns this
     * instance for as long as the activity itself is reachable.
     */
    private WeakReference<MarketActivity> activityRef2 = new WeakReference<>(this);
    private String contractCode;
    private boolean popupShowing;
    private boolean firstLoad;
    private MarketInfoReceiver marketInfoReceiver;
    private TradeInfoReceiver tradeInfoReceiver;
    boolean reconnected;
    private boolean quotesReady;
    @ViewInject(R.id.back)
    private ImageView backIcon;
    @ViewInject(R.id.tv_title)
    private TextView titleTextView;
    @ViewInject(R.id.fl_rightmenu)
    private FrameLayout rightMenuFrame;
    @ViewInject(R.id.rlyt_yqzz)
    private AutoRelativeLayout yqzzLayout;
    private String cachedString;
    boolean firstEnter;
    private String cachedLabel;
    private IntentFilter intentFilter;
    private Boolean showAverageLine;
    private Boolean showVolume;
    private MarketEventData marketEventData;
    private MarketHelper marketHelper;
    public boolean chartExpanded;
    private Handler handler;
    private boolean contractChanged;
    private boolean quoteSubscribed;
    private boolean accountInfoLoaded;
    private boolean pendingRefresh;
    private boolean tradeEnabled;
    private boolean klineLoaded;
    private boolean minuteLoaded;
    private boolean orderListLoaded;
    private boolean orderPending;
    boolean forceReload;
    private boolean quickTradeEnabled;
    private boolean orderPanelShown;
    private boolean paused;
    private boolean optionFlag;
    private boolean commodityLoading;
    private String redirectUrl;
    private boolean loaded;
    /*************************************************************************************************************************************************************
     *                                                                                                                                                      成交事件回调
     *************************************************************************************************************************************************************
     */

    private boolean pending;
    /**
     * 设置合约刷新
     */
    private RefreshCallback contractListener;
    private int currentIndex;
    private CustomAlertDialog alertDialog;
    private ArrayList noticeList;
    private Boolean showGuadanLine;
    private double preClosePrice;
    private boolean ideaEnabled;
    private String insCode;
    private String deviceId;
    private ResponseCallback<RspOrderActionOuterClass.RspOrderAction> orderActionCallback;
    private HashMap<String, Double> preCloseMap;
    private int selectedPosition;
    private CachedHelper cachedHelper;
    private boolean isFirstCountQy;
    private boolean serverOfflineMode;
    private boolean firstOption;
    private boolean secondOption;
    private boolean refreshPending;
    private boolean resumed;
    private ArrayList<RspTradeOuterClass.RspTrade> filteredTradeList;
    private boolean dataReady;
    @ViewInject(com.dalhwkhw.moni.R.id.market_username_tv)
    private TextView market_username_tv;
    @ViewInject(com.dalhwkhw.moni.R.id.rg_home)
    private RadioGroup rg_home;
    private List<KLinePeriod> periodList;
    @ViewInject(com.dalhwkhw.moni.R.id.right)
    private AutoRelativeLayout right;
    @ViewInject(com.dalhwkhw.moni.R.id.system_setting)
    private AutoRelativeLayout system_setting;
    @ViewInject(com.dalhwkhw.moni.R.id.myself_content)
    private AutoRelativeLayout myself_content;
    private ViewHelper viewHelper;
    @ViewInject(com.dalhwkhw.moni.R.id.Auth_usename)
    private AutoRelativeLayout Auth_usename;
    @ViewInject(com.dalhwkhw.moni.R.id.money_Data)
    private AutoRelativeLayout money_Data;
    @ViewInject(com.dalhwkhw.moni.R.id.dataset)
    private AutoRelativeLayout dataset;
    private boolean tabInitialized;
    private HandlerThread workerThread;
    private Handler workerHandler;
    private ResponseCallback<RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss> stopLossQueryCallback;
    private ResponseCallback<RspRemoveStopSurplusAndLossOuterClass.RspRemoveStopSurplusAndLoss> stopLossRemoveCallback;
    private int subIndex;
    private HashMap<String, Double> priceMap;
    private int currentContractIndex;
    @ViewInject(com.dalhwkhw.moni.R.id.system_servertype)
    private AutoRelativeLayout serverTypeLayout;
    @ViewInject(com.dalhwkhw.moni.R.id.system_servertype_tv1)
    private TextView serverTypeText;
    private boolean relyPhone;
    private String inputPrice = "0";
    private List<MyselfRspQryStopSurplusAndLossOuterClass> stopLossList;
    private boolean marketReady;
    private boolean tradeReady;
    private boolean fundLoaded;
    private boolean stopLossEnabled;
    private boolean dataSynced;
    EnumList.MLPositionEffectType positionEffect;
    private float alpha;
    private float totalMoveX;
    private float totalMoveY;
    private float moveOffsetY;
    @ViewInject(com.dalhwkhw.moni.R.id.iv_collect)
    private ImageView collectImage;
    @ViewInject(com.dalhwkhw.moni.R.id.iv_stop_loss)
    private ImageView stopLossImage;
    private int distinguishTodayFlag;
    private Timer timer;
    private TimerTask timerTask;
    private DrawLineStopProfitLossPopupWindow drawLineStopProfitLossPopup;
    private boolean balanceReady;
    private boolean orderReady;
    private boolean periodTitleShown;
    private boolean dataRequested;
    private boolean touchLocked;
    private boolean currentCodeValid;
    private boolean ideaPending;
    @ViewInject(com.dalhwkhw.moni.R.id.market_username_tv)
    private TextView marketUsername;
    private String loginResult;
    private int selectedPeriodIndex;
    private boolean tradeRequested;
    private boolean orderRequested;
    private boolean tradeListBuilt;
    /**
     * Kline clicks cycle the period only once this is true and periodList is non-null.
     */
    private boolean periodListReady;
    @ViewInject(com.dalhwkhw.moni.R.id.iv_order_start)
    private ImageView orderStartImage;
    @ViewInject(com.dalhwkhw.moni.R.id.iv_order)
    private ImageView orderImage;
    @ViewInject(com.dalhwkhw.moni.R.id.iv_warning)
    private ImageView warningImage;
    @ViewInject(com.dalhwkhw.moni.R.id.iv_analysis)
    private ImageView analysisImage;
    @ViewInject(com.dalhwkhw.moni.R.id.search)
    private ImageView searchImage;
    @ViewInject(com.dalhwkhw.moni.R.id.light_order)
    private ImageView lightOrderImage;
    @ViewInject(butterknife.R.id.time)
    private ImageView timeImage;
    /**
     * onClick only ever sets this. While it stays true, later Kline clicks do nothing.
     */
    private boolean periodSwitching;
    private boolean serverModelRestricted;
    private boolean isTransferLogin;
    private boolean openAuthPage;
    private boolean openIdeaPage;
    /**
     * Goes from 0 to 1 on the first Kline click and is not changed after that by onClick.
     */
    int klineClickCount;
    @ViewInject(R.id.stop_profit_loss)
    private ImageView stopProfitLossIcon;
    boolean destroyed;
    //是否显示挂单价线
    private Boolean showPendingOrderLine;
    private boolean localReceiverRegistered;
    private AgreementInfoBean currentAgreement;
    private boolean running;
    private boolean warningsLoaded;
    private boolean reloadOnResume;
    private boolean periodsLoaded;
    @ViewInject(R.id.Kline)
    private RadioButton kline;
    @ViewInject(R.id.tv_title)
    private TextView title;
    @ViewInject(R.id.codes)
    private TextView combinedContract;
    @ViewInject(R.id.iv_stop_loss)
    private ImageView iv_stop_loss;
    private RefreshCallback listDataChanged;
    private boolean isProfitInBaseCurrency;
    private OrderOptionPopup popup;
    private SendMarketResposeOuterClass.SendMarketRespose marketRespose;
    private ResponseCallback<RspRemoveStopSurplusAndLossOuterClass.RspRemoveStopSurplusAndLoss> rspRemoveStopSurplusAndLossResponseCallback;
    private int index;
    private double preSettlementPrice;//昨结算价 (the quote's previous settlement price)
    @ViewInject(R.id.ll_title_bar)
    private LinearLayout ll_title_bar;
    private Boolean hasOrderSingleLine;
    private Boolean hasStopSurplusSingleLine;
    private Boolean hasTradeSingleLine;
    @ViewInject(R.id.check_ll)
    private AutoRelativeLayout check_ll;
    private float dragFactor3;
    private boolean isLoadBalanceBill;
    private boolean isBalanceBillReq;
    private boolean isRealtimeProfit;
    int _flag;
    boolean refreshFlag;
    // The pushed orders and trades update the lists the order board shows (orderList, getTrades,
    // getPendingTrades).
    private ArrayList<RspOrderOuterClass.RspOrder> orders = orderList;
    private ArrayList<RspTradeOuterClass.RspTrade> _tradeCombineList = tradeList;//合并
    private ArrayList<RspTradeOuterClass.RspTrade> _tradeOriginalList = detailTradeList;
    private boolean isInitialized;
    EnumList.MLCommodityType von = EnumList.MLCommodityType.ML_COMMODITY_TYPE_FUTURES;
    EnumList.MLPositionEffectType oft;
    private float touchDownX;
    private boolean channelConnected;
    private float touchMoveX;
    private float touchDownY;
    private float touchMoveY;
    private boolean tradeChannelConnected;
    private boolean ready;
    int counterS3;
    // 标志位
    private boolean flagO3;
    private boolean flagE3;
    private boolean flagL3;
    private int cachedIntC3;
    @ViewInject(R.id.market_username_tv)
    private TextView marketUsernameTv;
    private Boolean warningSelected;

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
        if (((Boolean) SharedPrefs.get(AppConfig.KEY_LOGIN, false)) && getTradeChannel() != null) {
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
                        MarketDataManager.getInstance().addReadyListener(new MarketDataManager.MarketDataCallback() {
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
                            MarketDataManager.getInstance().addReadyListener(new MarketDataManager.MarketDataCallback() {
                                @Override
                                public boolean isReady() {
                                    return isPositionsLoaded(MarketActivity.this) && isAccountReady(MarketActivity.this);
                                }

                                @Override
                                public void onResult(boolean ok) {
                                }
                            });
                        }
                        // The order callback needs trading enabled as well as a ready account.
                        MarketDataManager.getInstance().addReadyListener(new MarketDataManager.MarketDataCallback() {
                            @Override
                            public boolean isReady() {
                                return isTradeEnabled() && isAccountReady(MarketActivity.this);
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

    private void loadContract(boolean z) {
        // Reset first, so an unknown contract key or a failed lookup leaves the last price at 0
        // instead of the previous contract's price.
        lastPrice2 = 0.0;
        try {
            // The key is exchange + commodity + contract number concatenated, the same key used by
            // contractMap.
            Double price = preCloseMap.get(currentContract.getExchangeNo() + currentContract.getCommodityNo() + currentContract.getContractNo());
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
        updatePosition(toRspPositionDetail(detail));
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
                                if (DateUtils.isToday(accountNo, dateString)) {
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
                map.put(codesStr, cloneBean(info));
            }
            for (Map.Entry<String, AgreementInfoBean> en : map.entrySet()) {
                agreementList.add(en.getValue());
            }
            // HashMap order is arbitrary, so rows are sorted before the summary row is appended.
            sortByPositionTime(agreementList);
            agreementList.add(agreements.get(agreements.size() - 1));
        }
    }

    static boolean isChartReady(MarketActivity marketActivity) {
        return marketActivity.chartReady;
    }

    static void deliverCurrencyAccount(MarketActivity marketActivity, RspCurrencyAccountOuterClass.RspCurrencyAccount account) {
        marketActivity.handleCurrencyAccount(account);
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
        marketActivity.handlePositionDetail(detail);
    }

    static boolean isReconnecting(MarketActivity marketActivity) {
        return marketActivity.reconnecting;
    }

    static void deliverCurrencyAccountChange(MarketActivity marketActivity, RtnCurrencyAccountOuterClass.RtnCurrencyAccount account) {
        marketActivity.handleRtnCurrencyAccount(account);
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
            fileName += "_" + contractInfo.getTimeUnit();
            //文件内容
            List<AnalysisLine> listTemp = MarketCache.getInstance().readList(cachfile, fileName);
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
                // Currencies without a positive trade rate are left out of every total. The
                // account's UnCloseProfit (floating profit when it was sent) is left out: the live
                // floating profit of the positions is added below instead.
                if (rate > 0.0) {
                    equity += (currencyAccounts.get(i).getCurrDeposit() + currencyAccounts.get(i).getUnExpiredCloseProfit()) * rate;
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
            bidPrice = total;
            askPrice = margin;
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
        marketActivity.handleMarketResponses(list);
    }

    /**
     * 刷新自选图标
     */
    private void refreshCollectIcon() {
        try {
            // The favorites list is reloaded before the check, so changes made on other screens
            // are reflected.
            FavoriteManager.getInstance().refresh();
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
        marketActivity.recalculateAgreements(response);
    }

    static Boolean getDefaultFlag(MarketActivity marketActivity) {
        return marketActivity.showAnalysisLine;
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
            this.orderFragment.setContract(this.currentContract, -1);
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
            convertGuadanOrders(getPendingOrders(), conditionOrderHistory);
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
        marketActivity.updateStopProfitLossPrice(response);
    }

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
        unregisterRtnPositionDetail();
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
     * one entry per period plus a trailing settings icon, so wheel index i matches periodList
     * index i.
     */
    private void loadKlinePeriods() {
        String savedPeriod = (String) SharedPrefs.get("kline_period", "1日");
        periodList = KLinePeriodStore.getInstance(this).getPeriods();
        KLinePeriodStore.getInstance(this).savePeriods(periodList);
        pieEntries.clear();

        // Short labels (s/m/h) for the period wheel
        for (KLinePeriod p : periodList) {
            p.setSelected(false);
            String periodStr = p.getName();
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
        for (int i = periodList.size() - 1; i >= 0; i--) {
            if (periodList.get(i).getName().equals(savedPeriod)) {
                periodList.get(i).setSelected(true);
                contractInfo = periodList.get(i);
                break;
            } else {
                if (i == 0) {
                    periodList.get(i).setSelected(true);
                    contractInfo = periodList.get(i);
                }
            }
        }


        // The popup is only updated if it already exists; otherwise it must be given periodList
        // when created.
        if (timePeriodPopup != null) {
            timePeriodPopup.setPeriods(periodList);
        }
        periodListReady = true;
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

    static Handler getUiHandler(MarketActivity marketActivity) {
        return marketActivity.uiHandler;
    }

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
            relyPhone = config.getUserRelyPhone() != 0;
        }
    }

    static MarketEvent getMarketEvent(MarketActivity marketActivity) {
        return marketActivity.klineCallback;
    }

    static void forwardPositionUpdate(MarketActivity marketActivity) {
        marketActivity.showDrawLineWarning();
    }

    /**
     * Does nothing unless line drawing is on. The event carries showOrderLine as its flag.
     */
    private void notifyOrderChange() {
        if (drawLineEnabled) {
            convertConditionOrders(getRawConditionOrders(), conditionOrders);
            NotificationEvent event = new NotificationEvent();
            event.setTypeName("DrawLine_OrderData_Change");
            event.setFlagBoolean(showOrderLine);
            EventBus.getDefault().post(event);
        }
    }

    static Handler getMarketHandler(MarketActivity marketActivity) {
        return marketActivity.workHandler;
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
                            if (getConditionOrderRecords(MarketActivity.this).size() > 0) {
                                // 进行更新
                                updateConditionList(MarketActivity.this, ListUpdater.update(getConditionOrderRecords(MarketActivity.this), rspQryConditionOrder, "update"));
                            } else {
                                getConditionOrderRecords(MarketActivity.this).add(rspQryConditionOrder);
                            }
                            break;
                    }
                }
            }
        };
        // onNetworkStatusChanged registers it again after a reconnect.
        getTradeChannel().register(RspQryConditionOrderOuterClass.RspQryConditionOrder.class, conditionOrderCallback);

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
                        setPopupShowing(MarketActivity.this, true);
                    } else {
                        setPopupShowing(MarketActivity.this, false);
                    }
                    reloadFunds();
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
                    getMarketHandler(MarketActivity.this).post(refreshRunnable);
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
                            SessionManager.getInstance().getTradeSession().queryStopSurplusAndLoss();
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

    static CustomAlertDialog getAlertDialog(MarketActivity activity) {
        return activity.alertDialog;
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
            SessionManager.getInstance().getTradeSession().queryStopSurplusAndLoss();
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

    /**
     * Tabs map as follows: 0 is the detail report, 1 is minute, 2 is K-line and 3 is order. Any
     * other value is ignored.
     */
    private void onTabChecked(int tab) {
        if (tab != 0) {
            if (tab != 1) {
                if (tab != 2) {
                    if (tab == 3) {
                        this.showOrderTab();
                    }
                } else {
                    Log.e("checkedRG: ", "checkedRG");
                    this.showKlineTab();
                }
            } else {
                this.showMinuteTab();
            }
        } else {
            this.showDetailReport();
        }

    }

    /**
     * Switches the title bar and menu to the K-line view. Any exception is printed and swallowed,
     * which can leave the view partly updated.
     */
    private void showKlineTab() {
        try {
            this.klineRadio.setChecked(true);
            // Daily, weekly and monthly periods drop the leading count and add 线, so "1日" becomes
            // "日线"; any other period name is shown unchanged. A null contractInfo throws here,
            // and the catch below then skips every view change that follows.
            if ("1日".equals(this.contractInfo.getName()) || "1周".equals(this.contractInfo.getName()) || "1月".equals(this.contractInfo.getName())) {
                this.titleText.setText(this.contractInfo.getName().substring(1) + "线");
            } else {
                this.titleText.setText(this.contractInfo.getName());
            }

            this.stopLossIcon.setVisibility(View.GONE);
            this.orderIcon.setVisibility(View.GONE);
            this.warningIcon.setVisibility(View.GONE);
            this.analysisIcon.setVisibility(View.GONE);
            this.collectIcon.setVisibility(View.VISIBLE);
            this.searchIcon.setVisibility(View.VISIBLE);
            this.lightOrderIcon.setVisibility(View.VISIBLE);
            this.marketUsernameText.setVisibility(View.GONE);
            // The time selector is hidden while draw-line mode is on. The panel below is shown
            // only when draw-line mode is off.
            if (drawLineEnabled) {
                this.timeIcon.setVisibility(View.GONE);
            } else {
                this.timeIcon.setVisibility(View.VISIBLE);
            }
            this.stopProfitLossImage.setVisibility(View.GONE);
            this.rightMenuLayout.setVisibility(View.VISIBLE);
            this.clearCurDataLayout.setVisibility(View.VISIBLE);
            this.clearCurDataIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), com.dalhwkhw.moni.R.drawable.ic_clear_kline_file));
            this.clearCurText.setText("清除当前K线缓存");
            this.priceWarningLayout.setVisibility(View.VISIBLE);
            if (!drawLineEnabled) {
                setPanelVisibility(true);
            } else {
                setPanelVisibility(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Static accessors like this read the given instance's field directly. They do no null check,
     * so the activity must be non-null.
     */
    static ImageView getRightMenuIcon(MarketActivity activity) {
        return activity.rightMenuIcon;
    }

    private void clearCachedData() {
        if (this.agreementList != null) {
            this.agreementList.clear();
        }

        if (this.agreements != null) {
            this.agreements.clear();
            this.agreementMap.clear();
        }

        if (this.detailTradeList != null) {
            this.detailTradeList.clear();
        }

        if (this.tradeList != null) {
            this.tradeList.clear();
        }

        // currencyMap is cleared without a null check, so it must already exist when this runs.
        // agreementMap is likewise cleared only when agreements is non-null.
        this.currencyMap.clear();
        if (this.currencyAccounts != null) {
            this.currencyAccounts.clear();
        }

        if (this.orderList != null) {
            this.orderList.clear();
        }

        if (this.guadanList != null) {
            this.guadanList.clear();
        }
    }

    /**
     * Switches the title bar and menu to the minute view. It uses the same exception handling as
     * the K-line tab.
     */
    private void showMinuteTab() {
        try {
            this.moreRadio.setChecked(true);
            this.titleText.setText("分时图");
            this.stopLossIcon.setVisibility(View.GONE);
            this.orderIcon.setVisibility(View.GONE);
            this.warningIcon.setVisibility(View.GONE);
            this.analysisIcon.setVisibility(View.GONE);
            this.collectIcon.setVisibility(View.VISIBLE);
            this.searchIcon.setVisibility(View.VISIBLE);
            this.lightOrderIcon.setVisibility(View.VISIBLE);
            this.marketUsernameText.setVisibility(View.GONE);
            // Unlike the K-line tab, the minute tab always hides the time selector.
            this.timeIcon.setVisibility(View.GONE);
            this.stopProfitLossImage.setVisibility(View.GONE);
            this.rightMenuLayout.setVisibility(View.VISIBLE);
            this.clearCurDataLayout.setVisibility(View.VISIBLE);
            this.clearCurDataIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), com.dalhwkhw.moni.R.drawable.ic_clear_minute_data));
            this.clearCurText.setText("清除当前分时缓存");
            this.priceWarningLayout.setVisibility(View.VISIBLE);
            if (!drawLineEnabled) {
                setPanelVisibility(true);
            } else {
                setPanelVisibility(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showClearCacheDialog() {
        final CustomAlertDialog alertDialog = (new CustomAlertDialog(this.activityRef.get())).build();
        // currentPage 1 shows the minute-chart wording and 2 shows the K-line wording. Any other
        // value leaves the message unset.
        if (this.currentPage == 1) {
            alertDialog.setMessage("确定清除当前分时本地缓存吗？");
        } else if (this.currentPage == 2) {
            alertDialog.setMessage("确定清除当前K线本地缓存吗？");
        }

        alertDialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action is chosen by the current tab, not by currentPage. Tab 1 clears the
                // minute cache for the current contract and then requests a reload. Tab 2 clears
                // through the order manager and then reloads K-line data. Any other tab only
                // dismisses the dialog.
                if (MarketActivity.getCurrentTab(MarketActivity.this) == 1) {
                    MinuteCacheManager.getInstance().clearCache((Context) MarketActivity.getSelfRef(MarketActivity.this).get(),
                            MarketActivity.getCurrentContract(MarketActivity.this), "Minute");
                    MarketActivity.getMinuteFragment(MarketActivity.this).refreshContract(MarketActivity.getCurrentContract(MarketActivity.this), -1);
                } else if (MarketActivity.getCurrentTab(MarketActivity.this) == 2) {
                    MarketActivity.getOrderManager(MarketActivity.this).onClearChart();
                    MarketActivity.getOrderManager(MarketActivity.this).refreshChart(MarketActivity.getCurrentContract(MarketActivity.this), -1);
                }

                alertDialog.dismiss();
            }
        });
        alertDialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    static AutoRelativeLayout getShortTimeLineLayout(MarketActivity activity) {
        return activity.shortTimeLineLayout;
    }

    // Deep copy through Java serialization; falls back to the original object on failure.
    private <Tbean> Tbean cloneBean(Tbean bean) {
        try {
            ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
            ObjectOutputStream objectOutput = new ObjectOutputStream(byteOutput);
            objectOutput.writeObject(bean);
            // ObjectOutputStream buffers its output, so it is flushed before toByteArray; without
            // this the copy could be read from incomplete bytes.
            objectOutput.flush();
            ByteArrayInputStream byteInput = new ByteArrayInputStream(byteOutput.toByteArray());
            ObjectInputStream objectInput = new ObjectInputStream(byteInput);
            Object copy = objectInput.readObject();
            objectOutput.close();
            objectInput.close();
            // The cast is unchecked, and the caller gets back the type it passed in.
            return (Tbean) copy;
        } catch (IOException | ClassNotFoundException e) {
            Log.e("bean clone exception", e.getMessage());
            return bean;
        }
    }

    private void showDrawLineAnalysis() {
        // 5 is Gravity.RIGHT, which closes the right-side drawer before the draw-line popup opens.
        this.drawerLayout.closeDrawer(5);
        this.analysisIcon.setVisibility(View.VISIBLE);
        this.searchIcon.setVisibility(View.GONE);
        this.lightOrderIcon.setVisibility(View.GONE);
        this.timeIcon.setVisibility(View.GONE);
        this.rightMenuLayout.setVisibility(View.GONE);
        // drawerLayout.getHeight() is 0 until the layout has been measured, so this popup is sized
        // from the current layout pass.
        this.drawLineAnalysisPopup = new DrawLineAnalysisPopupWindow(this, this.drawerLayout.getHeight(), this.currentContract);
        this.drawLineAnalysisPopup.showAsDropDown(this.titleBar);
    }

    static StopProfitLossOpenPopupWindow getStopProfitLossOpenPopup(MarketActivity activity) {
        return activity.stopProfitLossOpenPopup;
    }

    /**
     * The start icon is swapped for the order icon while the draw-line order popup is open.
     */
    private void showDrawLineOrder() {
        this.drawerLayout.closeDrawer(5);
        this.orderStartIcon.setVisibility(View.GONE);
        this.orderIcon.setVisibility(View.VISIBLE);
        this.searchIcon.setVisibility(View.GONE);
        this.lightOrderIcon.setVisibility(View.GONE);
        this.timeIcon.setVisibility(View.GONE);
        this.rightMenuLayout.setVisibility(View.GONE);
        this.drawLineOrderPopup = new DrawLineOrderPopupWindow(this, this.drawerLayout.getHeight(), this.currentContract);
        this.drawLineOrderPopup.showAsDropDown(this.titleBar);
        this.drawLineOrderPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    static SimpleDateFormat getDateFormat(MarketActivity activity) {
        return activity.dateFormat;
    }

    private void showOrderOptionPopup(View view) {
        this.dialog = new OrderOptionPopup(this, this.currentContract, this.chartPeriod, this.currentDisplayValue, this.currentTab, this.commodityBeanMap);

        this.dialog.setAgreementList(this.agreementList);
        this.dialog.setOrderListener(new OrderOptionPopup.OrderSubmitListener() {

            @Override
            public void submitOrder(int buySell, int openClose, double price, int volume, int orderMode, int validDays, boolean triggerRequired, int stopLoss, int takeProfit) {
                // The trailing false is always passed for orders submitted from this popup.
                MarketActivity.this.placeOrder(buySell, openClose, price, volume, orderMode, validDays, triggerRequired, stopLoss, takeProfit, false);
            }
        });

        // 80 is Gravity.BOTTOM, which anchors the order popup to the bottom edge of the drawer
        // layout. A new popup is built on every call.
        this.dialog.showAtLocation(this.drawerLayout, 80, 0, 0);
    }

    private void showDrawLineStopProfit() {
        this.drawerLayout.closeDrawer(5);
        this.stopLossIcon.setVisibility(View.VISIBLE);
        this.searchIcon.setVisibility(View.GONE);
        this.lightOrderIcon.setVisibility(View.GONE);
        this.timeIcon.setVisibility(View.GONE);
        this.rightMenuLayout.setVisibility(View.GONE);
        this.stopProfitLossPopup = new DrawLineStopProfitLossPopupWindow(this, this.drawerLayout.getHeight(), this.currentContract);
        this.stopProfitLossPopup.showAsDropDown(this.titleBar);
        this.stopProfitLossPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Closing the stop-profit/loss popup refreshes market state. The other draw-line
                // popups do nothing on dismiss.
                MarketActivity.forwardAccountUpdate(MarketActivity.this);
            }
        });
    }

    static MarketViewPager getMarketViewPager(MarketActivity activity) {
        return activity.marketViewPager;
    }

    private void showDrawLineWarning() {
        // This sets process-wide static state. It stays true after this popup closes unless
        // something else resets it.
        SessionManager.drawLineWarningMode = true;
        this.warningSelected = Boolean.FALSE;
        this.drawerLayout.closeDrawer(5);
        this.warningIcon.setVisibility(View.VISIBLE);
        this.searchIcon.setVisibility(View.GONE);
        this.lightOrderIcon.setVisibility(View.GONE);
        this.timeIcon.setVisibility(View.GONE);
        this.rightMenuLayout.setVisibility(View.GONE);
        this.warningPopup = new DrawLineWarningPopupWindow(this, this.drawerLayout.getHeight(), this.currentContract);
        this.warningPopup.showAsDropDown(this.titleBar);
        this.warningPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        this.updateSelectedWarning();
        // On page 2 the warning lines are refreshed 300 ms later on the handler. This runs after
        // the popup is shown and after updateSelectedWarning has run.
        if (this.currentPage == 2) {
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MarketActivity.getOrderManager(MarketActivity.this).refreshChart(MarketActivity.getCurrentContract(MarketActivity.this), -1);
                }
            }, 300L);
        }

    }

    static double getPriceValue(MarketActivity activity) {
        return activity.lastPrice;
    }

    /**
     * The activity is recreated with the same intent, so its extras carry over. finish runs first,
     * and the new instance starts after this one is finishing.
     */
    private void restartActivity() {
        Intent intent = this.getIntent();
        this.finish();
        this.startActivity(intent);
    }

    static void setConditionOrders(MarketActivity activity, ArrayList list) {
        activity.conditionOrders = list;
    }

    private void showTimePeriodPopup() {
        try {
            // The popup is built once and then reused. setPeriods runs only here, so a list
            // assigned to periodList later is not passed to the existing popup.
            if (this.timePeriodPopup == null) {
                this.timePeriodPopup = new TimePeriodPopup(this);
                this.timePeriodPopup.setPeriods(this.periodList);
                this.timePeriodPopup.setOnPeriodSelectedListener(this);
                this.timePeriodPopup.showAtLocation(this.drawerLayout, 80, 0, 0);
            } else if (!this.timePeriodPopup.isShowing()) {
                this.timePeriodPopup.showAtLocation(this.drawerLayout, 80, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These package-private static setters let other classes in this package update the state of a
     * given instance.
     */
    static void setLastPrice(MarketActivity activity, double price) {
        activity.lastPrice = price;
    }

    static void setCurrentPage(MarketActivity activity, int page) {
        activity.currentPage = page;
    }

    static void setPopupShowing(MarketActivity activity, boolean showing) {
        activity.popupShowing = showing;
    }

    static void setAccountLoaded(MarketActivity activity, boolean loaded) {
        activity.accountLoaded = loaded;
    }

    static void setAccountLoaded2(MarketActivity activity, boolean loaded) {
        activity.accountLoaded2 = loaded;
    }

    // Re-registers the market listeners and reloads all data after the connection comes back.
    private void onReconnect() {
        try {
            ActivityLogger.getInstance(this).log("下单版页面断线重连");
            quotesReady = false;
            reconnected = true;
            resetLoadFlags();

            // The three market listeners are registered before the subscribe call below, so a
            // response to that request already has a handler.
            getMarketChannel().register(AddMarketResponseOuterClass.AddMarketResponse.class, addMarketCallback);
            getMarketChannel().register(SendMarketResposeOuterClass.SendMarketRespose.class, sendMarketCallback);
            getMarketChannel().register(SendMarketConllectResposeOuterClass.SendMarketConllectRespose.class, collectCallback);

            if (tradeInfoReceiver != null) {
                tradeInfoReceiver.refresh();
            }

            registerCallbacks();

            // Resubscription only happens when a contract has been chosen; with none, no quote
            // request is sent.
            if (currentContract != null)
                MarketSubscriber.getInstance(getMarketChannel(), this).subscribe(currentContract.getExchangeNo(), currentContract.getCommodityNo(), currentContract.getContractNo());
            FlashAnimator.with(this, flushIcon).start();
            // Order reloading and icon refresh only happen when logged in. Otherwise the two
            // condition counters are hidden instead.
            if ((Boolean) SharedPrefs.get(AppConfig.KEY_LOGIN, false)) {
                refreshIcons();
                try {
                    if (getTradeChannel() != null) {
                        // The pending-order clear and the order reload run on the background
                        // executor, not the UI thread.
                        BackgroundExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (getPendingOrders(MarketActivity.this) != null && getPendingOrders(MarketActivity.this).size() != 0) {
                                    // Clearing holds the list's own monitor, so it cannot
                                    // interleave with other code that synchronizes on the same
                                    // list. A null or empty list is not cleared, but reloadOrders
                                    // still runs.
                                    synchronized (getPendingOrders(MarketActivity.this)) {
                                        getPendingOrders(MarketActivity.this).clear();
                                    }
                                }
                                MarketDataManager.getInstance().reloadOrders();
                            }
                        });
                    }
                } catch (Exception e) {
                    // A failure to schedule the reload is only printed, and the rest of the
                    // reconnect continues.
                    e.printStackTrace();
                }
            } else {
                findViewById(com.dalhwkhw.moni.R.id.condition_number).setVisibility(View.GONE);
                findViewById(com.dalhwkhw.moni.R.id.condition_msg_number).setVisibility(View.GONE);
            }

            reloadTradeData(false);
            bindOrderCallbacks();
            bindTradeCallbacks();

            pollTradeConnection();
            pollQuoteConnection();
            // Both chart fragments are reloaded with the current contract and -1, after trade and
            // quote polling have been started.
            if (minuteFragment != null) {
                minuteFragment.refreshContract(currentContract, -1);
            }
            if (kLineFragment != null) {
                kLineFragment.refreshChart(currentContract, -1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The positive button opens the system overlay-permission settings. On cancel, x == 0 forwards
     * a price update; any other x forwards a position update when the trade flag is set, and
     * otherwise shows a toast.
     */
    private void showOverlayPermissionDialog(final int x) {
        final CustomAlertDialog dialog = new CustomAlertDialog(activityRef2.get()).build();
        dialog.setMessage("请打开悬浮窗权限，方便价格达到预警时弹窗提示您！");
        dialog.setPositiveButton("去设置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent I = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                startActivity(I);
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (x == 0)
                    forwardPriceUpdate(MarketActivity.this);
                else if (getTradeFlag(MarketActivity.this))
                    forwardPositionUpdate(MarketActivity.this);
                else
                    ToastUtils.showShortToast(MarketActivity.this, "请先在设置里选择显示预警线");
            }
        });
        dialog.show();
    }

    private void showTimeLineMenu(View anchorView) {
        View popupView = getLayoutInflater().inflate(R.layout.short_time_line, null);
        RadioGroup h1 = (RadioGroup) popupView.findViewById(R.id.check_rg_huaixanfenxi);
        RadioGroup hx1 = (RadioGroup) popupView.findViewById(R.id.check_rg_huaxianxiadan);
        RadioGroup zyzs = (RadioGroup) popupView.findViewById(R.id.check_rg_zhixingzhisun);
        RadioGroup cc = (RadioGroup) popupView.findViewById(R.id.check_rg_chicang);
        RadioGroup warning = (RadioGroup) popupView.findViewById(R.id.check_rg_warning);
        RadioGroup guadan = (RadioGroup) popupView.findViewById(R.id.check_rg_guadan);
        RadioButton on1 = (RadioButton) popupView.findViewById(R.id.check_off_huaixanfenxi);
        RadioButton on2 = (RadioButton) popupView.findViewById(R.id.check_on_huaixanfenxi);

        RadioButton off1 = (RadioButton) popupView.findViewById(R.id.check_off_huaxianxiadan);
        RadioButton off2 = (RadioButton) popupView.findViewById(R.id.check_on_huaxianxiadan);

        RadioButton on3 = (RadioButton) popupView.findViewById(R.id.check_off_zhixingzhisun);
        RadioButton off3 = (RadioButton) popupView.findViewById(R.id.check_on_zhixingzhisun);

        RadioButton on4 = (RadioButton) popupView.findViewById(R.id.check_on_chicang);
        RadioButton off4 = (RadioButton) popupView.findViewById(R.id.check_off_chicang);


        Button yincang = (Button) popupView.findViewById(R.id.all_yincang);
        // These checks run after the listeners are attached. RadioGroup.check notifies its
        // listener only when the checked id changes, so a group that was already off posts no
        // event. The explicit setters after the checks still set all six flags in every case.
        yincang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                h1.check(R.id.check_off_huaixanfenxi);
                hx1.check(R.id.check_off_huaxianxiadan);
                zyzs.check(R.id.check_off_zhixingzhisun);
                cc.check(R.id.check_off_chicang);
                warning.check(R.id.check_off_warning);
                guadan.check(R.id.check_off_guadan);
                setStopFlag(MarketActivity.this, false);
                setPositionFlag(MarketActivity.this, false);
                setOrderLineFlag(MarketActivity.this, false);
                setAnalysisFlag(MarketActivity.this, false);
                setWarningFlag(MarketActivity.this, false);
                setGuadanFlag(MarketActivity.this, false);

            }
        });

        Button xianshi = (Button) popupView.findViewById(R.id.all_xianshi);
        // Same as the hide-all button. Only groups that were off fire their listener and post an
        // event; all six flags are set to true regardless.
        xianshi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cc.check(R.id.check_on_chicang);
                h1.check(R.id.check_on_huaixanfenxi);
                hx1.check(R.id.check_on_huaxianxiadan);
                zyzs.check(R.id.check_on_zhixingzhisun);
                warning.check(R.id.check_on_warning);
                guadan.check(R.id.check_on_guadan);
                setStopFlag(MarketActivity.this, true);
                setPositionFlag(MarketActivity.this, true);
                setOrderLineFlag(MarketActivity.this, true);
                setAnalysisFlag(MarketActivity.this, true);
                setWarningFlag(MarketActivity.this, true);
                setGuadanFlag(MarketActivity.this, true);

            }
        });

        // Initial states are set before any listener is attached below, so opening the menu posts
        // no NotificationEvent and calls no flag setter. Each of the six Boolean fields must be
        // non-null here, because unboxing a null throws.
        h1.check(showAnalysisLine ? R.id.check_on_huaixanfenxi : R.id.check_off_huaixanfenxi);
        hx1.check(showOrderLine ? R.id.check_on_huaxianxiadan : R.id.check_off_huaxianxiadan);
        zyzs.check(showStopLossLine ? R.id.check_on_zhixingzhisun : R.id.check_off_zhixingzhisun);
        cc.check(showPositionLine ? R.id.check_on_chicang : R.id.check_off_chicang);
        warning.check(showWarningLine ? R.id.check_on_warning : R.id.check_off_warning);
        guadan.check(showGuadanLine ? R.id.check_on_guadan : R.id.check_off_guadan);
        h1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.check_off_huaixanfenxi:
                        NotificationEvent event = new NotificationEvent();
                        event.setTypeName("count_huaxianfenxi_key");
                        event.setFlagBoolean(false);
                        EventBus.getDefault().post(event);
                        setAnalysisFlag(MarketActivity.this, false);
                        break;
                    case R.id.check_on_huaixanfenxi:
                        NotificationEvent event1 = new NotificationEvent();
                        event1.setTypeName("count_huaxianfenxi_key");
                        event1.setFlagBoolean(true);
                        EventBus.getDefault().post(event1);
                        setAnalysisFlag(MarketActivity.this, true);
                        break;
                }

            }
        });

        hx1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.check_off_huaxianxiadan:
                        NotificationEvent event = new NotificationEvent();
                        event.setTypeName("count_huaxianxiadan_key");
                        event.setFlagBoolean(false);
                        EventBus.getDefault().post(event);
                        setOrderLineFlag(MarketActivity.this, false);
                        break;
                    case R.id.check_on_huaxianxiadan:
                        NotificationEvent event1 = new NotificationEvent();
                        event1.setTypeName("count_huaxianxiadan_key");
                        event1.setFlagBoolean(true);
                        EventBus.getDefault().post(event1);
                        setOrderLineFlag(MarketActivity.this, true);
                        break;
                }

            }
        });
        zyzs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.check_off_zhixingzhisun:
                        NotificationEvent event = new NotificationEvent();
                        event.setTypeName("count_zhiyingzhisun_key");
                        event.setFlagBoolean(false);
                        EventBus.getDefault().post(event);
                        setStopFlag(MarketActivity.this, false);
                        break;
                    case R.id.check_on_zhixingzhisun:
                        NotificationEvent event1 = new NotificationEvent();
                        event1.setTypeName("count_zhiyingzhisun_key");
                        event1.setFlagBoolean(true);
                        EventBus.getDefault().post(event1);
                        setStopFlag(MarketActivity.this, true);
                        break;
                }

            }
        });
        cc.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.check_off_chicang:
                        NotificationEvent event = new NotificationEvent();
                        event.setTypeName("count_chicangxian_key");
                        event.setFlagBoolean(false);
                        EventBus.getDefault().post(event);
                        setPositionFlag(MarketActivity.this, false);
                        break;
                    case R.id.check_on_chicang:
                        NotificationEvent event1 = new NotificationEvent();
                        event1.setTypeName("count_chicangxian_key");
                        event1.setFlagBoolean(true);
                        EventBus.getDefault().post(event1);
                        setPositionFlag(MarketActivity.this, true);
                        break;
                }

            }


        });

        warning.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.check_off_warning:
                        NotificationEvent event = new NotificationEvent();
                        event.setTypeName("count_warning_key");
                        event.setFlagBoolean(false);
                        EventBus.getDefault().post(event);
                        setWarningFlag(MarketActivity.this, false);
                        break;
                    case R.id.check_on_warning:
                        NotificationEvent event1 = new NotificationEvent();
                        event1.setTypeName("count_warning_key");
                        event1.setFlagBoolean(true);
                        EventBus.getDefault().post(event1);
                        setWarningFlag(MarketActivity.this, true);
                        break;
                }

            }
        });
        guadan.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.check_off_guadan:
                        NotificationEvent event = new NotificationEvent();
                        event.setTypeName("count_guadan_key");
                        event.setFlagBoolean(false);
                        EventBus.getDefault().post(event);
                        setGuadanFlag(MarketActivity.this, false);
                        break;
                    case R.id.check_on_guadan:
                        NotificationEvent event1 = new NotificationEvent();
                        event1.setTypeName("count_guadan_key");
                        event1.setFlagBoolean(true);
                        EventBus.getDefault().post(event1);
                        setGuadanFlag(MarketActivity.this, true);
                        break;
                }

            }
        });


        final PopupWindow window = new PopupWindow(popupView,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        popupView.findViewById(R.id.back_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        WindowManager manager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = manager.getDefaultDisplay().getWidth();
        // Not focusable and not outside-touchable, so touches outside do not close it; the
        // back_right view dismisses it.
        window.setFocusable(false);
        window.setOutsideTouchable(false);
        window.setAnimationStyle(R.style.AnimationBottomFade);
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        window.setOnDismissListener(new MarketActivity.PopupDismissListener());
        // Placed 140 px below the top of the screen regardless of where the anchor sits; the
        // anchor only provides the window to attach to.
        window.showAtLocation(anchorView, Gravity.TOP, 0, 140);
    }

    private void showPriceWarning() {
        // The right drawer is closed first; the warning popup is then placed at the top-left of
        // the drawer layout.
        drawerLayout.closeDrawer(Gravity.RIGHT);
        new PriceWarningPopupWindow(this, currentContract).showAtLocation(drawerLayout, Gravity.TOP | Gravity.LEFT, 0, 0);
    }

    private void showStopProfitLossPopup() {
        // A new popup is built on every call and replaces the previous reference. It receives the
        // current contract, chart period and price formatter as they are at this moment.
        stopProfitLossOpenPopup = new StopProfitLossOpenPopupWindow(this, currentContract, chartPeriod, priceFormatter);
        stopProfitLossOpenPopup.setListener(new StopProfitLossOpenPopupWindow.OrderListener() {
            @Override
            public void placeOrder(int buySell, int orderType, double orderPrice, int orderQty, int tradePriceType, int TakeProfit, int StopLoss) {
                // Forwards the popup's seven values and fills the remaining placeOrder arguments
                // with the fixed values 1, true and false.
                MarketActivity.this.placeOrder(buySell, orderType, orderPrice,
                        orderQty, tradePriceType, 1, true, TakeProfit, StopLoss, false);
            }
        });
        stopProfitLossOpenPopup.showAtLocation(drawerLayout, Gravity.TOP, 0, 0);

    }

    // Newest position first.
    private void sortByPositionTime(ArrayList<AgreementInfoBean> list) {
        if (list != null && list.size() > 1) {
            Collections.sort(list, new Comparator<AgreementInfoBean>() {
                @Override
                public int compare(AgreementInfoBean first, AgreementInfoBean second) {
                    return second.getPositionDateTime().compareTo(first.getPositionDateTime());
                }
            });
        }
    }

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
        activity.showStopLossLine = show;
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
                    getMarketEvent(MarketActivity.this).setMarkets(new ArrayList<>(list));
                    EventBus.getDefault().post(getMarketEvent(MarketActivity.this));
                    //持仓行情
                    deliverQuotes(MarketActivity.this, list);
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
            m.clearCache(activityRef.get(), "KLine");
            m.clearCache(activityRef.get(), "OrderKLine");
            // 更新保存时间
            SharedPrefs.put("KLineClearTime", now);
        }

        // 检查最后清除时间
        long lastM = (Long) SharedPrefs.get("MinuteClearTime", Long.parseLong("0"));


        // 如果超过30天，清除缓存
        if (now - lastM > 2592000000L) {
            MinuteCacheManager.getInstance().clearCache(activityRef.get(), "Minute");
            MinuteCacheManager.getInstance().clearCache(activityRef.get(), "OrderMinute");
            // 更新保存时间
            SharedPrefs.put("MinuteClearTime", now);
        }


    }

    // 接收资金账户查询回报，最后一条时刷新页面
    private void handleCurrencyAccount(RspCurrencyAccountOuterClass.RspCurrencyAccount account) {
        // Rows before the last-flag record are collected, skipping any account number already
        // present; the last-flag record itself is never added.
        if (!account.getBaseInfo().getBlsLast()) {
            if (indexOfAccount(currencyAccounts, account.getAccountNo()) == -1) {
                currencyAccounts.add(account);
            }
        } else {
            try {
                // Refresh runs once per query, after all accounts have arrived; any exception is
                // swallowed.
                setLoaded(true);
                reloadFunds();
                refreshHoldingTab();
                refreshMargin();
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
                    if (indexOfPosition(positionDetailMap.get(key), detail, null) == -1) {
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
                refreshMargin();
                ActivityLogger.getInstance(this)
                        .log("\u4e0b\u5355\u7248\u9875\u9762\u63a5\u6536\u5230\u8d44\u91d1\u53d8\u52a8\u63a8\u9001:\u8d44\u91d1\u8d26\u6237\u957f\u5ea6\u4e3a"
                        + currencyAccounts.size());
                refreshHoldingTab();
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
                    rundownFragment.dispatchMarketData(marketResponseList);
                }
                if (minuteFragment != null) {
                    minuteFragment.postMinuteData(marketResponseList);
                }
                if (kLineFragment != null) {
                    kLineFragment.pushQuotes(marketResponseList);
                }
                if (orderFragment != null && currentPage == 3) {
                    orderFragment.discinueMarket(marketResponseList);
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
                                    setChartPeriod(MarketActivity.this, getTradeDataHelper(MarketActivity.this).format(getSendMarketResponse(MarketActivity.this).getBidPrice1()));
                                    String result = getTradeDataHelper(MarketActivity.this).format(getSendMarketResponse(MarketActivity.this).getLastPrice());
                                    setSelectedCode(MarketActivity.this, result);
                                }
                                // The previous settlement price getPreSettlementPrice hands to the charts and the draw-line popups.
                                preSettlementPrice = getSendMarketResponse(MarketActivity.this).getPreSettlementPrice();
                                setCurrentPrice(MarketActivity.this, getSendMarketResponse(MarketActivity.this).getUpperLimitPrice());
                                setLastPrice(MarketActivity.this, getSendMarketResponse(MarketActivity.this).getLowerLimitPrice());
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

    /**
     * Fills the bean from a position detail and returns the same bean. Margin, floating P/L and
     * price difference are always overwritten from posD before any currency conversion, so calling
     * this again on the same bean does not convert twice.
     */
    private AgreementInfoBean fillAgreementFromPosition(AgreementInfoBean agB, RspPositionDetailOuterClass.RspPositionDetail posD) {

        // Read before the setters below, and the multiplier is written back unchanged.
        double multiplier = agB.getContractSize();
        double tradeRate1 = agB.getTradeRate();

        agB.setCommodityType(posD.getCommodityType().getNumber() + "");
        // Volume times price, without the contract multiplier.
        agB.setV(posD.getVolume() * posD.getPrice());
        agB.setCommodityNo1(posD.getCommodityNo());
        agB.setContractNo(posD.getContractNo());
        agB.setContractNo1(posD.getContractNo());
        agB.setExchangeNo1(posD.getExchangeNo());
        agB.setOne(posD.getMargin());
        agB.setLastPrice1(posD.getLastPrice());
        agB.setPrice1(posD.getPrice());
        agB.setVolume1(posD.getVolume());
        agB.setOpen(false);
        agB.setSetLossAndSurplus(false);
        agB.setLocalPositionNo(posD.getLocalPositionNo());
        // 浮动盈亏, 无最新价时为0
        double k;
        if (posD.getLastPrice() == 0) {
            k = 0;
        } else {
            // Direction 1 gains when the price rises, any other direction when it falls. For a
            // price of 100, last 105, volume 2 and multiplier 10: direction 1 gives (105-100)*2*10
            // = 100, and the other direction gives -100.
            if (posD.getDirection().getNumber() == 1) {
                k = (posD.getLastPrice() - posD.getPrice())
                        * posD.getVolume() * multiplier;

            } else {
                k = (posD.getPrice() - posD.getLastPrice())
                        * posD.getVolume() * multiplier;
            }
        }

        agB.setFdyk(k);
        agB.setNumber(posD.getDirection().getNumber());
        agB.setContractName(posD.getContractName());
        // Raw last-minus-open difference per unit. It does not depend on direction and is not
        // scaled by volume or multiplier.
        agB.setYljc((posD.getLastPrice() - posD.getPrice()));
        agB.setContractNo(posD.getContractNo());
        agB.setExchangeName(posD.getExchangeName());
        agB.setCurrencyNo(posD.getCurrencyNo());
        agB.setContractSize(multiplier);
        agB.setTradeDay(posD.getTradingDay());
        agB.setPositionDateTime(posD.getPositionDateTime());

        int volumeToday, volumeYesterday;

        // 按交易日(或持仓时间)区分今仓与昨仓
        try {
            volumeToday = 0;
            volumeYesterday = 0;

            // The trading day takes precedence over the position time. If both are null or empty,
            // today and yesterday volumes both stay 0. The "T" separator is replaced by a space
            // before the date check.
            if ((posD.getTradingDay()!=null) && (!posD.getTradingDay().isEmpty())) {
                if(DateUtils.isToday(accountNo,posD.getTradingDay().replace("T", " ")))
                {
                    volumeToday = posD.getVolume();
                } else {
                    volumeYesterday = posD.getVolume();
                }
            } else {
                if ((posD.getPositionDateTime()!=null) && (!posD.getPositionDateTime().isEmpty())) {
                    if (DateUtils.isToday(accountNo, posD.getPositionDateTime().replace("T", " "))) {
                        volumeToday = posD.getVolume();
                    } else {
                        volumeYesterday = posD.getVolume();
                    }
                }
            }

            agB.setTodayVolume(volumeToday);
            agB.setYesterdayVolume(volumeYesterday);
        } catch (Exception ex) {
            agB.setTodayVolume(0);
            agB.setYesterdayVolume(0);
        }

        // Converts into the base currency by multiplying with the trade rate. For example, a rate
        // of 7 turns a floating P/L of 100 into 700.
        if (isBaseCurrencyDisplay) {
            agB.setOne(agB.getOne() * tradeRate1);
            agB.setFdyk(agB.getFdyk() * tradeRate1);
            agB.setYljc(agB.getYljc() * tradeRate1);
        }
        return agB;
    }

    public boolean isKlineLoaded() {
        return klineLoaded;
    }

    /**
     * Does nothing without a server config. Codes 0 and 2 only close the sliding screen. Code 1
     * and any unknown code also open login.
     */
    public void logoutIfNotLoggedIn() {
        ServerConfigBean boo = MarketCache.getInstance().getServerConfig();
        if (boo != null) {
            int index = boo.getIsNoLoginShouldLogout();
            switch (index) {
                case 0:
                case 2:
                    ActivityHelper.finishActivity(SlindingActivity_new.class.getName());
                    break;
                case 1:
                default:
                    ActivityHelper.finishActivity(SlindingActivity_new.class.getName());
                    navigateToLogin();
            }
        }
    }

    public boolean isTradeEnabled() {
        return tradeEnabled;
    }

    public void markPendingRefresh() {
        pendingRefresh = true;
    }

    /**
     * Page 0 broadcasts the contract, and pages 1 and 2 reload their chart. Other pages do extra
     * work only when position subscription is enabled. Every path ends by re-applying the current
     * contract.
     */
    public void refreshPage(int page) {
        if (page == 0) {
            EventBus.getDefault().post(currentContract);
        } else if (page == 1) {
            FlashAnimator.with(this, flushIcon).start();
            minuteFragment.refreshContract(currentContract, -1);
        } else if (page == 2) {
            FlashAnimator.with(this, flushIcon).start();
            kLineFragment.refreshChart(currentContract, -1);
        } else if ((Boolean) SharedPrefs.get(AppConfig.KEY_LOGIN, Boolean.FALSE)) {
            // 订阅持仓合约行情(最后一项除外)
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (getAgreementCache(MarketActivity.this) != null
                            && getAgreementCache(MarketActivity.this).size() > 1) {
                        // Runs on the background executor, off the UI thread.
                        for (int i = 0; i < getAgreementCache(MarketActivity.this).size() - 1; i++) {
                            MarketSubscriber.getInstance(MarketActivity.this.getMarketChannel(), MarketActivity.this)
                                    .subscribe(((AgreementInfoBean) getAgreementCache(MarketActivity.this).get(i))
                                            .getExchangeNo1(),
                                            ((AgreementInfoBean) getAgreementCache(MarketActivity.this).get(i))
                                            .getCommodityNo1(),
                                            ((AgreementInfoBean) getAgreementCache(MarketActivity.this).get(i))
                                            .getContractNo1());
                        }
                    }
                }
            });
            // When nothing is reloaded, the refresh icon still flashes and is stopped after 3
            // seconds, so the user sees a response.
            if (forceReload || isDataReady()) {
                reloadData();
            } else {
                workHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MarketActivity activity = MarketActivity.this;
                        FlashAnimator.with(activity, getFlushIcon(activity)).start();
                    }
                });
                workHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MarketActivity activity = MarketActivity.this;
                        FlashAnimator.with(activity, getFlushIcon(activity)).stop();
                    }
                }, 3000L);
            }
        }
        setContract(currentContract);
    }

    public boolean isMinuteLoaded() {
        return minuteLoaded;
    }

    public AgreementInfoBean getSelectedAgreement()
    {
        return this.selectedAgreement;
    }

    public boolean isOrderPending() {
        return orderPending;
    }

    /**
     * Clears the open flag in both lists, skipping each list's last item. Lists with fewer than
     * two items are left as they are. An exception is printed and swallowed, so later items may
     * stay open.
     */
    public void closeOpenAgreements() {
        try {
            if (agreements != null && agreements.size() > 1) {
                for (int i = 0; i < agreements.size() - 1; i++) {
                    if (agreements.get(i).isOpen()) {
                        agreements.get(i).setOpen(false);
                    }
                }
            }

            if (agreementList != null && agreementList.size() > 1) {
                for (int i = 0; i < agreementList.size() - 1; i++) {
                    if (agreementList.get(i).isOpen()) {
                        agreementList.get(i).setOpen(false);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    public ArrayList<AgreementInfoBean> getAgreementList() {
        return this.agreementList;
    }

    public boolean isOrderListLoaded() {
        return orderListLoaded;
    }

    /**
     * Clears cached state and login preferences, then relaunches the app.
     */
    public void logoutAndRestart() {
        MarketCache.getInstance().clear();
        SharedPrefs.remove("isfrist");
        SharedPrefs.remove("InsCode");
        SharedPrefs.remove(AppConfig.KEY_LOGIN);
        deleteFile("status_type");
        SharedPrefs.remove("RiskHint");
        SharedPrefs.put("updateriskratio", Boolean.FALSE);

        finishAllActivities();
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // 268468224 is 0x10008000, which is FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK. The
        // launcher activity starts in a fresh task.
        intent.addFlags(268468224);
        startActivity(intent);
        // The process is killed after the relaunch is requested, so the new launch starts with no
        // in-memory state.
        android.os.Process.killProcess(android.os.Process.myPid());

    }

    /**
     * Returns the field itself, so changes made by callers affect this activity.
     */
    public Map<String, RspMarketContractOuterClass.RspMarketContract> getContractMap() {
        return contractMap;
    }

    public boolean isAccountLoaded() {
        return accountLoaded;
    }

    /**
     * Needs kLineFragment to be set before it is called.
     */
    public void scaleChart(float factor, float offsetX) {
        kLineFragment.scrollChart(factor, offsetX);
    }

    public Map<String, RspMarketCommodityOuterClass.RspMarketCommodity> getCommodityMap() {
        return commodityMap;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setSelectedAgreement(AgreementInfoBean s)
    {
        this.selectedAgreement = s;
    }

    /**
     * Turns one order push into user feedback. It shows a toast with the state in brackets plus
     * the contract name, volume and limit price, and writes the same detail line to EventLogger
     * and then ActivityLogger. For queued, filled, cancelled and failed states it can also vibrate
     * and/or play the default notification sound, as set in SharedPrefs. The toast always comes
     * first, so it appears even when logging fails.
     */
    public void showOrderStatus(RtnOrderOuterClass.RtnOrder mlRtnOrder) {
        EnumList.MLOrderStateType mOrderStatus = mlRtnOrder.getOrderState();
        int mTimeCondition = mlRtnOrder.getTimeCondition().getNumber();
        int mOrderDirection = mlRtnOrder.getDirection().getNumber();
        String direction = "";
        // Direction is matched on its raw number: 1 is buy and 2 is sell. Any other number leaves
        // the field empty in the log instead of failing.
        if (mOrderDirection == 1)
            direction = "买入";
        else if (mOrderDirection == 2)
            direction = "卖出";
        String condition = "";
        // Validity is matched the same way: 0 is valid for the day and 1 is permanent. Any other
        // number logs an empty value.
        if (mTimeCondition == 0)
            condition = "当日有效";
        else if (mTimeCondition == 1)
            condition = "永久有效";
        // The states are tested one at a time, and any state not listed in this chain gets
        // nothing: no toast, no log line, no vibration and no sound.
        if (mOrderStatus == EnumList.MLOrderStateType.ML_ORDER_STATE_SUBMIT) {
            // The toast always shows the limit price, even when a stop price is set; the stop
            // price appears only in the log line.
            ToastUtils.showToastPopup(this, "(终端提交)" + mlRtnOrder.getContractName() + ", " + mlRtnOrder.getVolume() + "手, " + mlRtnOrder.getLimitPrice());
            // Each logging block sits in its own try so that a malformed timestamp or a failing
            // logger cannot stop the vibration and sound step that follows. The exception is
            // swallowed without any trace, so a missing log line is the only sign of it.
            try {
                // Stop-profit and stop-loss points enter the text only when the order reports that
                // they were set, placed between the limit price and the validity type. Otherwise
                // both fields are left out entirely. Every state builds the same field order, so a
                // change to one variant has to be repeated in all branches.
                if (mlRtnOrder.getHasSetStopSurplusAndLoss()) {
                    // The creation time is parsed and reformatted inside the message text, so a
                    // ParseException or any other exception while building the string skips both
                    // log writes for this push. Replacing "T" with a space lets a value with a T
                    // between date and time match dateFormat2. SimpleDateFormat.parse(String)
                    // stops once its pattern is matched, so any text beyond what the pattern
                    // covers is dropped from the logged time.
                    EventLogger.getInstance(this).log("", "下单推送:(终端提交),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",止盈点数:" + mlRtnOrder.getStopSurplusPoints() + ",止损点数:" + mlRtnOrder.getStopLossPoints() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                    // ActivityLogger receives exactly the text that EventLogger got, with the
                    // timestamp parsed a second time. Change the two lines together so that the
                    // two logs stay identical.
                    ActivityLogger.getInstance(this).write("下单推送:(终端提交),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",止盈点数:" + mlRtnOrder.getStopSurplusPoints() + ",止损点数:" + mlRtnOrder.getStopLossPoints() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                } else {
                    EventLogger.getInstance(this).log("", "下单推送:(终端提交),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                    ActivityLogger.getInstance(this).write("下单推送:(终端提交),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                }
            } catch (Exception ignored) {
            }
        } else if (mOrderStatus == EnumList.MLOrderStateType.ML_ORDER_STATE_QUEUED) {
            ToastUtils.showToastPopup(this, "(已排队)" + mlRtnOrder.getContractName() + ", " + mlRtnOrder.getVolume() + "手, " + mlRtnOrder.getLimitPrice());
            try {
                if (mlRtnOrder.getHasSetStopSurplusAndLoss()) {
                    EventLogger.getInstance(this).log("", "下单推送:(已排队),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",止盈点数:" + mlRtnOrder.getStopSurplusPoints() + ",止损点数:" + mlRtnOrder.getStopLossPoints() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                    ActivityLogger.getInstance(this).write("下单推送:(已排队),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",止盈点数:" + mlRtnOrder.getStopSurplusPoints() + ",止损点数:" + mlRtnOrder.getStopLossPoints() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                } else {
                    EventLogger.getInstance(this).log("", "下单推送:(已排队),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                    ActivityLogger.getInstance(this).write("下单推送:(已排队),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                }
            } catch (Exception ignored) {
            }
            // Queued and failed orders share the weituohuibao_* switches, and each defaults to
            // FALSE when it was never stored. The stored values must be Boolean, because any other
            // type makes this cast throw. Unlike the logging, this step has no try around it, so
            // the vibration and sound are skipped and the exception reaches the caller.
            boolean weituohuibao_zhendong = (Boolean) SharedPrefs.get("weituohuibao_zhendong", Boolean.FALSE);
            boolean weituohuibao_lingsheng = (Boolean) SharedPrefs.get("weituohuibao_lingsheng", Boolean.FALSE);
            // Every branch that vibrates passes the same 1000L to VibrationHelper, so keep any
            // change to it in step across all five places.
            if (weituohuibao_zhendong)
                VibrationHelper.vibrate(this, 1000L);
            if (weituohuibao_lingsheng) {
                // This plays the device's default notification sound through the application
                // context. A new Ringtone is created on every push, and nothing here stops it.
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                r.play();
            }
        } else if (mOrderStatus == EnumList.MLOrderStateType.ML_ORDER_STATE_PARTFINISHED) {
            ToastUtils.showToastPopup(this, "(部分成交)" + mlRtnOrder.getContractName() + ", " + mlRtnOrder.getVolume() + "手, " + mlRtnOrder.getLimitPrice());
            try {
                if (mlRtnOrder.getHasSetStopSurplusAndLoss()) {
                    EventLogger.getInstance(this).log("", "下单推送:(部分成交),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",止盈点数:" + mlRtnOrder.getStopSurplusPoints() + ",止损点数:" + mlRtnOrder.getStopLossPoints() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                    ActivityLogger.getInstance(this).write("下单推送:(部分成交),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",止盈点数:" + mlRtnOrder.getStopSurplusPoints() + ",止损点数:" + mlRtnOrder.getStopLossPoints() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                } else {
                    EventLogger.getInstance(this).log("", "下单推送:(部分成交),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                    ActivityLogger.getInstance(this).write("下单推送:(部分成交),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                }
            } catch (Exception ignored) {
            }
            // Partial and full fills share the chengjiaohuibao_* switches. They are read again on
            // every push, so a settings change applies from the next report.
            boolean chengjiaohuibao_zhendong = (Boolean) SharedPrefs.get("chengjiaohuibao_zhendong", Boolean.FALSE);
            boolean chengjiaohuibao_lingsheng = (Boolean) SharedPrefs.get("chengjiaohuibao_lingsheng", Boolean.FALSE);
            if (chengjiaohuibao_zhendong)
                VibrationHelper.vibrate(this, 1000L);
            if (chengjiaohuibao_lingsheng) {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                r.play();
            }
        } else if (mOrderStatus == EnumList.MLOrderStateType.ML_ORDER_STATE_FINISHED) {
            ToastUtils.showToastPopup(this, "(完全成交)" + mlRtnOrder.getContractName() + ", " + mlRtnOrder.getVolume() + "手, " + mlRtnOrder.getLimitPrice());
            try {
                if (mlRtnOrder.getHasSetStopSurplusAndLoss()) {
                    EventLogger.getInstance(this).log("", "下单推送:(完全成交),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",止盈点数:" + mlRtnOrder.getStopSurplusPoints() + ",止损点数:" + mlRtnOrder.getStopLossPoints() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                    ActivityLogger.getInstance(this).write("下单推送:(完全成交),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",止盈点数:" + mlRtnOrder.getStopSurplusPoints() + ",止损点数:" + mlRtnOrder.getStopLossPoints() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                } else {
                    EventLogger.getInstance(this).log("", "下单推送:(完全成交),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                    ActivityLogger.getInstance(this).write("下单推送:(完全成交),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                }
            } catch (Exception ignored) {
            }
            boolean chengjiaohuibao_zhendong = (Boolean) SharedPrefs.get("chengjiaohuibao_zhendong", Boolean.FALSE);
            boolean chengjiaohuibao_lingsheng = (Boolean) SharedPrefs.get("chengjiaohuibao_lingsheng", Boolean.FALSE);
            if (chengjiaohuibao_zhendong)
                VibrationHelper.vibrate(this, 1000L);
            if (chengjiaohuibao_lingsheng) {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                r.play();
            }
        } else if (mOrderStatus == EnumList.MLOrderStateType.ML_ORDER_STATE_CANCELING) {
            ToastUtils.showToastPopup(this, "(待撤销)" + mlRtnOrder.getContractName() + ", " + mlRtnOrder.getVolume() + "手, " + mlRtnOrder.getLimitPrice());
            try {
                if (mlRtnOrder.getHasSetStopSurplusAndLoss()) {
                    EventLogger.getInstance(this).log("", "下单推送:(待撤销),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",止盈点数:" + mlRtnOrder.getStopSurplusPoints() + ",止损点数:" + mlRtnOrder.getStopLossPoints() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                    ActivityLogger.getInstance(this).write("下单推送:(待撤销),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",止盈点数:" + mlRtnOrder.getStopSurplusPoints() + ",止损点数:" + mlRtnOrder.getStopLossPoints() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                } else {
                    EventLogger.getInstance(this).log("", "下单推送:(待撤销),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                    ActivityLogger.getInstance(this).write("下单推送:(待撤销),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                }
            } catch (Exception ignored) {
            }
        } else if (mOrderStatus == EnumList.MLOrderStateType.ML_ORDER_STATE_MODIFYING) {
            ToastUtils.showToastPopup(this, "(待修改)" + mlRtnOrder.getContractName() + ", " + mlRtnOrder.getVolume() + "手, " + mlRtnOrder.getLimitPrice());
            try {
                if (mlRtnOrder.getHasSetStopSurplusAndLoss()) {
                    EventLogger.getInstance(this).log("", "下单推送:(待修改),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",止盈点数:" + mlRtnOrder.getStopSurplusPoints() + ",止损点数:" + mlRtnOrder.getStopLossPoints() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                    ActivityLogger.getInstance(this).write("下单推送:(待修改),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",止盈点数:" + mlRtnOrder.getStopSurplusPoints() + ",止损点数:" + mlRtnOrder.getStopLossPoints() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                } else {
                    EventLogger.getInstance(this).log("", "下单推送:(待修改),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                    ActivityLogger.getInstance(this).write("下单推送:(待修改),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                }
            } catch (Exception ignored) {
            }
        } else if (mOrderStatus == EnumList.MLOrderStateType.ML_ORDER_STATE_CANCELED) {
            ToastUtils.showToastPopup(this, "(完全撤单)" + mlRtnOrder.getContractName() + ", " + mlRtnOrder.getVolume() + "手, " + mlRtnOrder.getLimitPrice());
            try {
                if (mlRtnOrder.getHasSetStopSurplusAndLoss()) {
                    EventLogger.getInstance(this).log("", "下单推送:(完全撤单),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",止盈点数:" + mlRtnOrder.getStopSurplusPoints() + ",止损点数:" + mlRtnOrder.getStopLossPoints() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                    ActivityLogger.getInstance(this).write("下单推送:(完全撤单),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",止盈点数:" + mlRtnOrder.getStopSurplusPoints() + ",止损点数:" + mlRtnOrder.getStopLossPoints() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                } else {
                    EventLogger.getInstance(this).log("", "下单推送:(完全撤单),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                    ActivityLogger.getInstance(this).write("下单推送:(完全撤单),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                }
            } catch (Exception ignored) {
            }
            // Full and partial cancellation share the chedanhuibao_* switches. The pending-cancel
            // and pending-modify branches above read no switches and never vibrate or ring.
            boolean chedanhuibao_zhendong = (Boolean) SharedPrefs.get("chedanhuibao_zhendong", Boolean.FALSE);
            boolean chedanhuibao_lingsheng = (Boolean) SharedPrefs.get("chedanhuibao_lingsheng", Boolean.FALSE);
            if (chedanhuibao_zhendong)
                VibrationHelper.vibrate(this, 1000L);
            if (chedanhuibao_lingsheng) {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                r.play();
            }
        } else if (mOrderStatus == EnumList.MLOrderStateType.ML_ORDER_STATE_LEFTDELETED) {
            ToastUtils.showToastPopup(this, "(部分撤单)" + mlRtnOrder.getContractName() + ", " + mlRtnOrder.getVolume() + "手, " + mlRtnOrder.getLimitPrice());
            try {
                if (mlRtnOrder.getHasSetStopSurplusAndLoss()) {
                    EventLogger.getInstance(this).log("", "下单推送:(部分撤单),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",止盈点数:" + mlRtnOrder.getStopSurplusPoints() + ",止损点数:" + mlRtnOrder.getStopLossPoints() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                    ActivityLogger.getInstance(this).write("下单推送:(部分撤单),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",止盈点数:" + mlRtnOrder.getStopSurplusPoints() + ",止损点数:" + mlRtnOrder.getStopLossPoints() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                } else {
                    EventLogger.getInstance(this).log("", "下单推送:(部分撤单),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                    ActivityLogger.getInstance(this).write("下单推送:(部分撤单),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))));
                }
            } catch (Exception ignored) {
            }
            boolean chedanhuibao_zhendong = (Boolean) SharedPrefs.get("chedanhuibao_zhendong", Boolean.FALSE);
            boolean chedanhuibao_lingsheng = (Boolean) SharedPrefs.get("chedanhuibao_lingsheng", Boolean.FALSE);
            if (chedanhuibao_zhendong)
                VibrationHelper.vibrate(this, 1000L);
            if (chedanhuibao_lingsheng) {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                r.play();
            }
        } else if (mOrderStatus == EnumList.MLOrderStateType.ML_ORDER_STATE_FAIL) {
            // A failure shows the same toast layout as the other states; the reason for the
            // failure reaches only the two logs, not the user.
            ToastUtils.showToastPopup(this, "(指令失败)" + mlRtnOrder.getContractName() + ", " + mlRtnOrder.getVolume() + "手, " + mlRtnOrder.getLimitPrice());
            try {
                if (mlRtnOrder.getHasSetStopSurplusAndLoss()) {
                    // Only the failure branch appends the error message from the base info. It
                    // goes at the end of the line and is still inside the try, so any exception
                    // while building it also drops both log lines.
                    EventLogger.getInstance(this).log("", "下单推送:(指令失败),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",止盈点数:" + mlRtnOrder.getStopSurplusPoints() + ",止损点数:" + mlRtnOrder.getStopLossPoints() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))) + ",失败原因:" + mlRtnOrder.getBaseInfo().getErrInfo().getErrorMsg());
                    ActivityLogger.getInstance(this).write("下单推送:(指令失败),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",止盈点数:" + mlRtnOrder.getStopSurplusPoints() + ",止损点数:" + mlRtnOrder.getStopLossPoints() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))) + ",失败原因:" + mlRtnOrder.getBaseInfo().getErrInfo().getErrorMsg());
                } else {
                    EventLogger.getInstance(this).log("", "下单推送:(指令失败),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))) + ",失败原因:" + mlRtnOrder.getBaseInfo().getErrInfo().getErrorMsg());
                    ActivityLogger.getInstance(this).write("下单推送:(指令失败),委托单号:" + mlRtnOrder.getLocalOrderNo() + ",订单类型:" + mlRtnOrder.getOrderType() + ",交易所编号:" + mlRtnOrder.getExchangeNo() + ",品种编号:" + mlRtnOrder.getCommodityNo() + ",品种类别:" + mlRtnOrder.getCommodityType() + ",合约名称:" + mlRtnOrder.getContractName() + ",手数:" + mlRtnOrder.getVolume() + ",买卖方向:" + direction + ",条件价:" + mlRtnOrder.getStopPrice() + ",委托价格:" + mlRtnOrder.getLimitPrice() + ",有效期类型:" + condition + ",创建时间:" + dateFormat2.format(dateFormat2.parse(mlRtnOrder.getInsertDateTime().replace("T", " "))) + ",失败原因:" + mlRtnOrder.getBaseInfo().getErrInfo().getErrorMsg());
                }
            } catch (Exception ignored) {
            }
            // A failed instruction reuses the weituohuibao_* switches from the queued branch, not
            // a pair of its own. Renaming or splitting those keys changes both branches.
            boolean weituohuibao_zhendong = (Boolean) SharedPrefs.get("weituohuibao_zhendong", Boolean.FALSE);
            boolean weituohuibao_lingsheng = (Boolean) SharedPrefs.get("weituohuibao_lingsheng", Boolean.FALSE);
            if (weituohuibao_zhendong)
                VibrationHelper.vibrate(this, 1000L);
            if (weituohuibao_lingsheng) {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                r.play();
            }
        }
    }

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

    public String getCurrentTab() {
        return currentTab;
    }

    public void setContract(RspMarketContractOuterClass.RspMarketContract contract) {
        // A null contract is ignored. The trade request is sent only while a market channel
        // exists.
        if (contract == null) return;
        if (getMarketChannel() != null) {
            sendTradeRequest(contract.getExchangeNo(), contract.getCommodityNo(), contract.getContractNo());
        }
    }

    /**
     * Returns the field itself, not a copy, so callers share the same list and may get null before
     * it is set.
     */
    public ArrayList<RspTradeOuterClass.RspTrade> getTrades() {
        return tradeList;
    }

    /**
     * Returns the field itself, not a copy.
     */
    public java.util.ArrayList<RspTradeOuterClass.RspTrade> getPendingTrades() {
        return detailTradeList;
    }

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

    public double getBidPrice() {
        return bidPrice;
    }

    public double getAskPrice() {
        return askPrice;
    }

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

    public void setContractListener(RefreshCallback Listener) {
        this.contractListener = Listener;
    }

    /**
     * 画线工具
     */
    public AnalysisLineHelper getAnalysisLineHelper() {
        return analysisLineHelper;
    }

    /**
     * 暂停刷新
     */
    public boolean isPaused2() {
        return paused;
    }

    public Map<String, Commoditybean> getCommodityMap2() {
        return commodityMap2;
    }

    /**
     * 获取合约品种
     */
    public RspMarketContractOuterClass.RspMarketContract getContract() {
        return currentContract;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void initViews() {
        // 服务器状态判断
        serverOfflineMode = (Boolean) SharedPrefs.get("serverIsOfflineModle", false);
        firstOption = AppSettings.getFirstOption();
        secondOption = AppSettings.getSecondOption();
        ideaEnabled = !AppSettings.getMode().equals("0");
        loadServerConfig();
        if (!ideaEnabled) {
            ideaLayout.setVisibility(View.GONE);
        }


        dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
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
        List<RspCurrencyOuterClass.RspCurrency> currencyList = MarketCache.getInstance().getCurrencies();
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
        marketContractList = MarketCache.getInstance().getList("contractList");

        // Any of these extras may be absent. preCloseMap and noticeList then stay null, and
        // position falls back to -1.
        preCloseMap = (HashMap<String, Double>) getIntent().getSerializableExtra("preCloseMap");
        noticeList = (ArrayList) getIntent().getSerializableExtra("rspNoticesList");
        selectedPosition = getIntent().getIntExtra("position", -1);
        // The fling switch steps through "contractList" from the row that was tapped.
        currentContractIndex = selectedPosition;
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
            marketDot = priceFormatter.getMarketDot();
            accountRate = priceFormatter.getAccountRate();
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
        orderFragment = new TradeFragment(currentContract);
        // After the activity is recreated the pager shows the restored pages, so those are the
        // ones to talk to.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            if (restored instanceof RundownFragment) {
                rundownFragment = (RundownFragment) restored;
            } else if (restored instanceof MinuteFragment) {
                minuteFragment = (MinuteFragment) restored;
            } else if (restored instanceof KLineFragment) {
                kLineFragment = (KLineFragment) restored;
            } else if (restored instanceof TradeFragment) {
                orderFragment = (TradeFragment) restored;
            }
        }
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
                        FlashAnimator.with(MarketActivity.this, MarketActivity.getDotImage(MarketActivity.this)).start();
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
        uiHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 4:
                        // 个人持仓里面的保证金信息
                        RspCurrencyAccountOuterClass.RspCurrencyAccount event = (RspCurrencyAccountOuterClass.RspCurrencyAccount) msg.getData().getSerializable("event");
                        MarketActivity.deliverCurrencyAccount(MarketActivity.this, event);

                        break;
                    case 5:
                        // 合约状态回调
                        SendMarketResposeOuterClass.SendMarketRespose event13 = (SendMarketResposeOuterClass.SendMarketRespose) msg.getData().getSerializable("event13");
                        // A null response is ignored; the other cases pass their payload on
                        // without a null check.
                        if (event13 != null) {
                            deliverMarketQuote(MarketActivity.this, event13);
                        }
                        break;
                    case 6:
                        RspPositionDetailOuterClass.RspPositionDetail event1 = (RspPositionDetailOuterClass.RspPositionDetail) msg.getData().getSerializable("event");

                        MarketActivity.deliverPositionDetail(MarketActivity.this, event1);
                        break;
                    case 7:
                        // 请求货币汇率回调
                        // 加载汇率
                        setCurrencyLoaded(true);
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
                        reloadFunds();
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
                        MarketActivity.deliverCurrencyAccountChange(MarketActivity.this, event3);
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

        // The replies are handed to uiHandler, so the requests go out once it exists.
        // Callback setup errors are printed and do not stop the rest of initialisation.
        // The rates are asked for first: the positions' reply is converted with them.
        try {
            registerCallbacks();
            initCallbacks();
        } catch (Exception e) {
            e.printStackTrace();
        }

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

        startRefreshTimer();

        // 延迟1秒后处理告警和刷新
        workHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                forwardWarningNotify(MarketActivity.this);
                forwardRefresh(MarketActivity.this);
            }
        }, 1000L);

        // 初始化画线数据
        loadPriceWarnings();
    }

    /**
     * 获取品种信息
     *
     * @return
     */
    public Map<String, Commoditybeans> getCommodityInfoMap() {
        return commodityBeanMap;
    }

    public void setCachedHelper(CachedHelper cachedHelper) {
        this.cachedHelper = cachedHelper;
    }

    /**
     * 查询当前合约的条件单
     * @return
     */
    public List<RspQryConditionOrderOuterClass.RspQryConditionOrder> getRawConditionOrders() {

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
        if (currencyLoaded && isAccountLoaded()) {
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

    // Rebuilds the position lists from the received position details and subscribes their contracts.
    public List<AgreementInfoBean> buildAgreementList() {
        // This value is also read by buildTradeList when it converts detail rows, so that
        // conversion follows the setting as of the last position rebuild.
        isBaseCurrencyDisplay = (Boolean) SharedPrefs.get("clientIsBaseCurrencyDisplay", false);
        // The three lists are cleared and refilled under the agreementList lock, so other holders
        // of that lock never see them half rebuilt.
        synchronized (agreementList) {
            try {
                agreementList.clear();
                agreements.clear();
                agreementMap.clear();
                // The total volume over every position detail, used as the volume of the total
                // row.
                int un_num = 0;
                Iterator<Map.Entry<String, ArrayList<RspPositionDetailOuterClass.RspPositionDetail>>> positionDetailIterator =
                        positionDetailMap.entrySet().iterator();
                while (positionDetailIterator.hasNext()) {
                    Map.Entry<String, ArrayList<RspPositionDetailOuterClass.RspPositionDetail>> positionDetailEntry =
                            positionDetailIterator.next();
                    ArrayList<RspPositionDetailOuterClass.RspPositionDetail> positionDetailList = positionDetailEntry.getValue();
                    for (int i = 0; i < positionDetailList.size(); i++) {
                        RspPositionDetailOuterClass.RspPositionDetail positionDetail = positionDetailList.get(i);
                        un_num = un_num + positionDetail.getVolume();
                        updatePosition(positionDetail);
                    }
                }
                // Sorting happens before the total row is added so that the total stays at the
                // end.
                sortByPositionTime(agreements);
                AgreementInfoBean recorder2 = new AgreementInfoBean();
                recorder2.setVolume1(un_num);
                recorder2.setContractName("汇总(" + agreements.size() + ")");
                // The total row is always the last entry of agreements. Loops over agreements stop
                // at size() - 1 to skip it. For example, 3 positions give the label "汇总(3)" and 4
                // entries.
                agreements.add(agreements.size(), recorder2);
                positionDetailMap.clear();
                mergeAgreements();
                // Position contracts are subscribed only while this screen is on top of the
                // activity stack.
                if (ActivityHelper.getInstance().getTopActivity() instanceof MarketActivity) {
                    /* 订阅持仓合约 */
                    if (agreements != null && agreements.size() >= 1) {
                        for (int i = 0; i < agreements.size() - 1; i++) {
                            AgreementInfoBean agreementInfoBean = agreements.get(i);
                            MarketSubscriber.getInstance(getMarketChannel(), this).subscribe(agreementInfoBean.getExchangeNo1(),
                                    agreementInfoBean.getCommodityNo1(), agreementInfoBean.getContractNo1());
                        }
                    }
                }

                if (agreementList.size() > 0) {
                    // Trade requests are sent only when there are at least two merged entries. The
                    // loop skips the last entry, and the current contract is requested as well.
                    if (agreementList != null && agreementList.size() > 1) {
                        for (int i = 0; i < agreementList.size() - 1; i++) {
                            sendTradeRequest(agreementList.get(i).getExchangeNo1(), agreementList.get(i).getCommodityNo1(), agreementList.get(i).getContractNo1());
                        }
                        if (currentContract != null) {
                            sendTradeRequest(currentContract.getExchangeNo(), currentContract.getCommodityNo(), currentContract.getContractNo());
                        }
                    }

                    refreshAll();
                    dismissStopProfitPopup();
                    refreshHoldingTab();

                    ActivityLogger.getInstance(this).log("下单版页面接收持仓数据完毕:持仓合计的集合长度为"
                            + agreementList.size() + ",持仓明细的集合长度为"
                            + agreements.size());

                    // With no merged positions this flag stays unset, so isDataReady keeps
                    // returning false.
                    positionLoaded = true;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        return agreementList;
    }

    /**
     * True only once all eight load flags are set. tabInitialized is not part of this check.
     */
    public boolean isDataReady() {
        return configLoaded && tradeLoaded && autoLoad && quoteLoaded && positionLoaded && contractLoaded && orderLoaded && accountLoaded;
    }

    @Override
    protected void initData() {
        drawLineEnabled = AppSettings.getDisplayMode().equals("1");
        marketReceiver = new ConditionOrderReceiver();
        receiverFilter = new IntentFilter();
        // Broadcasts reach this receiver only when their action is the app's package name.
        receiverFilter.addAction(getPackageName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(marketReceiver, receiverFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(marketReceiver, receiverFilter);
        }

        // Views are injected before any @ViewInject field is used. Before this call those fields
        // are null.
        ActivityHelper.register(activityRef.get());
        ViewUtils.inject(activityRef.get());

        analysisLineHelper = AnalysisLineHelper.getsInstance(this);
        if (warningNumberText != null && warningNumberText.getLayoutParams() != null) {
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) warningNumberText.getLayoutParams();
            // Makes the warning badge a 20 dp square with centred text.
            layoutParams1.width = layoutParams1.height = DensityUtil.dp2px(activityRef.get(), 20.0F);
            warningNumberText.setLayoutParams(layoutParams1);
            warningNumberText.setGravity(Gravity.CENTER);
        }
        // ViewPager keeps this many pages on each side of the current one. With tab indices 0 to
        // 3, every page stays created while switching.
        marketViewPager.setOffscreenPageLimit(3);
        rg_home.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Log.e("onClick: ", "选中后情况下选择");
                switch (checkedId) {
                    case com.dalhwkhw.moni.R.id.rb_home:
                        // Choosing any tab other than K line resets the state to 0.
                        klineClickCount = 0;
                        MarketActivity.setTabIndex(MarketActivity.this, 0);
                        MarketActivity.getMarketViewPager(MarketActivity.this)
                                .setCurrentItem(MarketActivity.getCurrentTab(MarketActivity.this), false);
                        SharedPrefs.put("IsClickK", false);
                        break;
                    case com.dalhwkhw.moni.R.id.rb_jiaoyi:
                        klineClickCount = 0;
                        final Boolean loginMode = (Boolean) SharedPrefs.get(AppConfig.KEY_LOGIN, false);
                        final boolean isFingerPrint = (Boolean) SharedPrefs.get(PreferenceKeys.FINGERPRINT_ENABLED, false);
                        final String userName = (String) SharedPrefs.get("UserName", "");
                        // When not logged in, the pager is not moved. A login screen is opened
                        // with request code 1001, unless the resume flag is set, in which case
                        // nothing happens.
                        if (!loginMode) {
                            if (!MarketActivity.getResumeFlag(MarketActivity.this)) {
                                MarketActivity.setPriceWarningShown(MarketActivity.this, true);
                                Intent passwordIntent;
                                // Fingerprint login is used only when fingerprint is enabled and a
                                // stored user name is non-empty. Otherwise the password login
                                // screen is used.
                                if (!isFingerPrint) {
                                    passwordIntent = new Intent(MarketActivity.this, LoginActivity.class);
                                } else if (userName.length() > 0) {
                                    passwordIntent = new Intent(MarketActivity.this, FingerPrint_LoginActivity.class);
                                } else {
                                    passwordIntent = new Intent(MarketActivity.this, LoginActivity.class);
                                }
                                passwordIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                // Saves the tab shown before the switch, then marks tab 3 as the
                                // target.
                                MarketActivity.setSelectedIndex(MarketActivity.this, MarketActivity.getCurrentTab(MarketActivity.this));
                                MarketActivity.setTabIndex(MarketActivity.this, 3);
                                startActivityForResult(passwordIntent, 1001);
                            }
                        } else {
                            MarketActivity.setTabIndex(MarketActivity.this, 3);
                            MarketActivity.getMarketViewPager(MarketActivity.this)
                                    .setCurrentItem(MarketActivity.getCurrentTab(MarketActivity.this), false);
                            SharedPrefs.put("IsClickK", false);
                        }
                        break;
                    case com.dalhwkhw.moni.R.id.rb_more:
                        klineClickCount = 0;
                        MarketActivity.setTabIndex(MarketActivity.this, 1);
                        MarketActivity.getMarketViewPager(MarketActivity.this)
                                .setCurrentItem(MarketActivity.getCurrentTab(MarketActivity.this), false);
                        SharedPrefs.put("IsClickK", false);
                        break;
                    case com.dalhwkhw.moni.R.id.Kline:
                        MarketActivity.setTabIndex(MarketActivity.this, 2);
                        // The state becomes 1 only 100 ms after the K-line tab is chosen. Until
                        // then it still reads 0.
                        MarketActivity.getMarketHandler(MarketActivity.this).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                klineClickCount = 1;
                            }
                        }, 100L);
                        MarketActivity.getMarketViewPager(MarketActivity.this)
                                .setCurrentItem(MarketActivity.getCurrentTab(MarketActivity.this), false);
                        // "IsClickK" is true only after the K-line tab is chosen; the other tabs
                        // set it to false.
                        SharedPrefs.put("IsClickK", true);
                        Log.e("checkedRG: ", "再次点击K线");
                        break;
                }
            }
        });

        // Listeners are registered in this order. An exception at any view is swallowed and leaves
        // every later view without a listener.
        try {
            if (shortTimeLineLayout != null) {
                shortTimeLineLayout.setOnClickListener(this);
            }

            backButton.setOnClickListener(this);

            titleText.setOnClickListener(this);
            collectIcon.setOnClickListener(this);
            stopLossIcon.setOnClickListener(this);
            orderIcon.setOnClickListener(this);
            orderStartIcon.setOnClickListener(this);
            warningIcon.setOnClickListener(this);
            analysisIcon.setOnClickListener(this);
            searchIcon.setOnClickListener(this);
            lightOrderIcon.setOnClickListener(this);

            // The flush icon uses its own DialogClickCallback rather than this activity's onClick.
            // It acts on the page currently shown.
            flushIcon.setOnClickListener(new DialogClickCallback() {

                @Override
                public void onSingleClick(View view) {
                    MarketActivity.this.refreshPage(MarketActivity.getMarketViewPager(MarketActivity.this).getCurrentItem());
                }
            });

            timeIcon.setOnClickListener(this);

            stopProfitLossImage.setOnClickListener(this);

            rightMenuLayout.setOnClickListener(this);
            right.setOnClickListener(this);
            system_setting.setOnClickListener(this);
            myself_content.setOnClickListener(this);
            Auth_usename.setOnClickListener(this);
            money_Data.setOnClickListener(this);
            dataset.setOnClickListener(this);
            checkLayout.setOnClickListener(this);
            conditionLayout.setOnClickListener(this);
            inviteLayout.setOnClickListener(this);
            stopLossLayout.setOnClickListener(this);
            orderLayout.setOnClickListener(this);
            analysisLayout.setOnClickListener(this);
            analysisManageLayout.setOnClickListener(this);

            priceWarningLayout.setOnClickListener(this);
            drawLineWarningLayout.setOnClickListener(this);
            priceWarningManageLayout.setOnClickListener(this);
            clearCurDataLayout.setOnClickListener(this);
            aboutLayout.setOnClickListener(this);
            historyResultLayout.setOnClickListener(this);
            ideaLayout.setOnClickListener(this);
            exitLayout.setOnClickListener(this);
            clearLayout.setOnClickListener(this);
            checkWhileLayout.setOnClickListener(this);
            klineRadio.setOnClickListener(this);

        } catch (Exception e) {
        }
    }

    // Groups the received trades into one summary row per key and appends a total row to both lists.
    public ArrayList<RspTradeOuterClass.RspTrade> buildTradeList() {
        try {
            // Each list is emptied under its own lock before both are refilled together.
            if (tradeList != null) {
                synchronized (tradeList) {
                    tradeList.clear();
                }
            }
            if (detailTradeList != null) {
                synchronized (detailTradeList) {
                    detailTradeList.clear();
                }
            }
            // Both lists are locked in the order tradeList then detailTradeList. Other code that
            // holds both locks should use the same order to avoid deadlock.
            synchronized (tradeList) {
                synchronized (detailTradeList) {
                    Iterator<Map.Entry<String, ArrayList<RspTradeOuterClass.RspTrade>>> tradeIterator = tradeMap.entrySet().iterator();

                    RspTradeOuterClass.RspTrade rspTrade;
                    RspTradeOuterClass.RspTrade.Builder tradeBuilder;
                    while (tradeIterator.hasNext()) {
                        Map.Entry<String, ArrayList<RspTradeOuterClass.RspTrade>> trade = tradeIterator.next();
                        // Each map entry becomes one summary row in tradeList. Its individual
                        // trades also go to detailTradeList.
                        ArrayList<RspTradeOuterClass.RspTrade> marketDot = trade.getValue();
                        double closeProfit = 0.0D;
                        int vl511 = 0;
                        double price = 0.0D;
                        double fee = 0.0D;
                        String exchangeNo = null;
                        String commodityNo = null;
                        String contractNo = null;
                        String currencyNo = null;
                        String exchangeName = null;
                        EnumList.MLSideType orderType = null;
                        String serviceTradeTime = null;
                        String contractName = null;
                        double rate = 0.0D;
                        int marketDot1 = 0;
                        for (int detailTrade = 0; detailTrade < marketDot.size(); ++detailTrade) {
                            // Market dot and rate are taken from the first trade of the group
                            // only, then stamped onto every trade in that group.
                            if (detailTrade == 0) {
                                marketDot1 = this.getCommodityDot(marketDot.get(detailTrade));
                                rate = this.getCurrencyRate(marketDot.get(detailTrade));
                            }

                            marketDot.get(detailTrade).setMarketDot_(marketDot1);
                            marketDot.get(detailTrade).setTradeRate_(rate);
                            this.detailTradeList.add((marketDot.get(detailTrade)));
                            // These fields are overwritten on each pass, so the summary row
                            // carries the values of the last trade in the group. commodityType and
                            // positionEffectType end up holding the last trade of the last group,
                            // and the total rows below use them.
                            exchangeNo = marketDot.get(detailTrade).getExchangeNo();
                            commodityNo = marketDot.get(detailTrade).getCommodityNo();
                            contractName = marketDot.get(detailTrade).getContractName();
                            contractNo = marketDot.get(detailTrade).getContractNo();
                            currencyNo = marketDot.get(detailTrade).getCurrencyNo();
                            exchangeName = marketDot.get(detailTrade).getExchangeName();
                            this.commodityType = marketDot.get(detailTrade).getCommodityType();
                            this.positionEffectType = marketDot.get(detailTrade).getPositionEffect();
                            closeProfit += marketDot.get(detailTrade).getCloseProfit();
                            vl511 += marketDot.get(detailTrade).getVolume();
                            price += marketDot.get(detailTrade).getPrice() * marketDot.get(detailTrade).getVolume();
                            marketDot.get(detailTrade).getLocalMatchNo();
                            orderType = marketDot.get(detailTrade).getDirection();
                            fee += marketDot.get(detailTrade).getCommission();
                            serviceTradeTime = marketDot.get(detailTrade).getTradeDateTime();
                        }

                        RspTradeOuterClass.RspTrade.Builder rspTrade_ = RspTradeOuterClass.RspTrade.newBuilder();
                        boolean isDisplayInBaseCurrency = (Boolean) SharedPrefs.get("clientIsBaseCurrencyDisplay", false);
                        rspTrade_.setExchangeNo(exchangeNo);
                        rspTrade_.setCommodityNo(commodityNo);
                        rspTrade_.setContractNo(contractNo);
                        rspTrade_.setContractName(contractName);
                        rspTrade_.setCurrencyNo(currencyNo);
                        rspTrade_.setExchangeName(exchangeName);
                        rspTrade_.setCommodityType(this.commodityType);
                        rspTrade_.setVolume(vl511);
                        // In base-currency display, profit and commission are multiplied by the
                        // group's rate. For example, a profit of 50 at rate 7 shows as 350.
                        if (isDisplayInBaseCurrency) {
                            rspTrade_.setCloseProfit(closeProfit * rate);
                        } else {
                            rspTrade_.setCloseProfit(closeProfit);
                        }

                        rspTrade_.setPrice(price / vl511);
                        if (isDisplayInBaseCurrency) {
                            rspTrade_.setCommission(fee * rate);
                        } else {
                            rspTrade_.setCommission(fee);
                        }

                        rspTrade_.setDirection(orderType);
                        rspTrade_.setTradeDateTime(serviceTradeTime);
                        rspTrade_.setPositionEffect(this.positionEffectType);

                        RspTradeOuterClass.RspTrade tradeItem = rspTrade_.build();
                        // Market dot and rate are set on the built message, not through the
                        // builder. Every message rebuilt below gets them copied the same way.
                        tradeItem.setMarketDot_(marketDot1);
                        tradeItem.setTradeRate_(rate);
                        this.tradeList.add(tradeItem);
                    }

                    if (detailTradeList != null && this.isBaseCurrencyDisplay) {
                        for (int i = 0; i < detailTradeList.size(); i++) {
                            RspTradeOuterClass.RspTrade rspTrade1 = detailTradeList.get(i);
                            RspTradeOuterClass.RspTrade.Builder rspTrade_ = rspTrade1.toBuilder();
                            rspTrade_.setCommission(rspTrade1.getCommission() * rspTrade1.getTradeRate_());
                            rspTrade_.setCloseProfit(rspTrade1.getCloseProfit() * rspTrade1.getTradeRate_());
                            rspTrade = rspTrade_.build();
                            rspTrade.setMarketDot_(rspTrade1.getMarketDot_());
                            rspTrade.setTradeRate_(rspTrade1.getTradeRate_());
                            detailTradeList.set(i, rspTrade);
                        }
                    }

                    // The sum of the summary volumes equals the sum of all trade volumes. Both
                    // total rows use it.
                    int totalVolume;
                    if (this.tradeList != null) {
                        totalVolume = 0;

                        for (int rspTrade1 = 0; rspTrade1 < this.tradeList.size(); ++rspTrade1) {
                            totalVolume += this.tradeList.get(rspTrade1).getVolume();
                        }
                    } else {
                        totalVolume = 0;
                    }

                    // The total row for tradeList is labelled with the number of summary rows
                    // before the total itself is added. Profit, price and commission are 0, and
                    // the direction is a fixed value.
                    tradeBuilder = RspTradeOuterClass.RspTrade.newBuilder();
                    tradeBuilder.setExchangeNo("");
                    tradeBuilder.setCommodityNo("");
                    tradeBuilder.setContractNo("");
                    tradeBuilder.setContractName("汇总(" + this.tradeList.size() + ")");
                    tradeBuilder.setCurrencyNo("");
                    tradeBuilder.setExchangeName("");
                    tradeBuilder.setCommodityType(this.commodityType);
                    tradeBuilder.setVolume(totalVolume);
                    tradeBuilder.setCloseProfit(0.0D);
                    tradeBuilder.setPrice(0.0D);
                    tradeBuilder.setCommission(0.0D);
                    tradeBuilder.setDirection(EnumList.MLSideType.ML_SIDE_BUY);
                    tradeBuilder.setServiceTradeTime("");
                    this.tradeList.add(this.tradeList.size(), tradeBuilder.build());

                    tradeBuilder = RspTradeOuterClass.RspTrade.newBuilder();
                    tradeBuilder.setExchangeNo("");
                    tradeBuilder.setCommodityNo("");
                    tradeBuilder.setContractNo("");
                    // The label counts the detail rows, so it differs from the tradeList total
                    // whenever a group holds more than one trade.
                    tradeBuilder.setContractName("汇总(" + this.detailTradeList.size() + ")");
                    tradeBuilder.setCurrencyNo("");
                    tradeBuilder.setExchangeName("");
                    tradeBuilder.setCommodityType(this.commodityType);
                    tradeBuilder.setVolume(totalVolume);
                    tradeBuilder.setCloseProfit(0.0D);
                    tradeBuilder.setPrice(0.0D);
                    tradeBuilder.setCommission(0.0D);
                    tradeBuilder.setDirection(EnumList.MLSideType.ML_SIDE_BUY);
                    tradeBuilder.setServiceTradeTime("");
                    this.detailTradeList.add(this.detailTradeList.size(), tradeBuilder.build());
                    // The total rows are appended before sorting, so they are sorted along with
                    // the data. Their final position depends on how sortTradesByTime places an
                    // empty trade time. buildAgreementList instead sorts before appending its
                    // total row.
                    this.sortTradesByTime(this.tradeList);
                    this.sortTradesByTime(this.detailTradeList);
                    this.tradeMap.clear();
                    ActivityLogger.getInstance(this).log("下单版页面接收到成交完毕:成交集合长度为" + tradeList.size() + ",成交明细集合长度为" + detailTradeList.size());

                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return tradeList;
    }

    public boolean isShowAnalysisLine() {

        // Unboxes a Boolean field, so it must be assigned before the call or unboxing throws
        // NullPointerException.
        return this.showAnalysisLine;
    }

    //-- 切换合约
    public void switchContract(RspMarketContractOuterClass.RspMarketContract contract, boolean reload) {
        // The typed price goes back to "0" so the last contract's price does not carry over.
        currentContract = contract;
        inputPrice = "0";
        // The auto-refresh preference defaults to false when unset. When it is on, the full
        // refresh runs before the contract loads.
        if ((Boolean) SharedPrefs.get(AppConfig.KEY_LOGIN, Boolean.FALSE)) {
            refreshAll();
        }
        loadContract(reload);
        refreshCurrentPage();
    }

    public boolean isShowTradeLine() {
        // Same unboxing rule: showTradeLine must be assigned before this is called.
        return showTradeLine;
    }

    //-- 网络断开提示框
    public void showNetworkTip(String type) {
        // Nothing changes unless a server config exists and its offline-tip switch is 0. An empty
        // type hides the banner. "network", "market" and "trade" show it with a message. Any other
        // type returns without touching it. Exceptions are printed and swallowed.
        try {
            ServerConfigBean bean = DataManager.getInstance().getServerConfig();
            if (bean != null && bean.getOfflinetipdisabled() == 0) {
                if (!StringUtils.isEmpty(type)) {
                    TextView tipView;
                    String tip;
                    if (type.equals("network")) {
                        serverTypeLayout.setVisibility(View.VISIBLE);
                        tipView = serverTypeText;
                        tip = "[期货]行情、交易连接已断开，正在重连";
                    } else if (type.equals("market")) {
                        serverTypeLayout.setVisibility(View.VISIBLE);
                        // The banner is already visible here, so this return leaves it showing
                        // with its previous text.
                        if (getApplication() == null) {
                            return;
                        }
                        // A server mode of -1 shows the server-mode title instead of the reconnect
                        // message.
                        if (((UseDeviceSizeApplication) getApplication()).getServerMode() == -1) {
                            tipView = serverTypeText;
                            tip = "[期货]行情连接已断开，此时处于"
                                    + getResources().getString(com.dalhwkhw.moni.R.string.serverModleTitle);
                        } else {
                            tipView = serverTypeText;
                            tip = "[期货]行情连接已断开，正在重连";
                        }
                    } else {
                        if (!type.equals("trade")) {
                            return;
                        }
                        serverTypeLayout.setVisibility(View.VISIBLE);
                        tipView = serverTypeText;
                        tip = "[期货]交易连接已断开，正在重连";
                    }
                    tipView.setText(tip);
                } else {
                    serverTypeLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public KLinePeriod getContractInfo() {
        return contractInfo;
    }

    //-- 延时停止刷新按钮动画
    public void stopRefreshAnimation() {
        // Does nothing until isDataReady() is true. The flag clears at once but the animation
        // stops 1000 ms later, so it keeps spinning for a second after the data is ready.
        if (isDataReady()) {
            // The no-argument Handler binds to the calling thread's Looper, so this must run on a
            // thread that has one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MarketActivity activity = MarketActivity.this;
                    FlashAnimator.with(activity, MarketActivity.getMessageImage(activity)).stop();
                }
            }, 1000L);
            refreshing = false;
        }
    }

    /**
     * Loaders call these setters to record whether their part of the data has arrived.
     */
    public void setTradeLoaded(boolean tradeLoaded) {
        this.tradeLoaded = tradeLoaded;
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public void setOrderLoaded(boolean orderLoaded) {
        this.orderLoaded = orderLoaded;
    }

    //-- 账户授权入口，判断是否需要绑定手机号
    public void openAuthPage() {

        // With relyPhone set, the user info is fetched first to choose between the bind-phone and
        // auth pages; otherwise the auth page opens directly. An empty base URL only shows a toast
        // and leaves authPending unchanged.
        loadServerConfig();
        String loginUrl;
        final String restr;
        long orginTime;
        String token;
        String secretKey;
        Sign sign;
        String sign1;
        if (this.relyPhone) {

            if (!AppConfig.getBaseUrl(this).isEmpty()) {
                loginUrl = AppConfig.getBaseUrl(this) + "/api/Account/GetUserInfo";
                // The timestamp is in whole seconds and is narrowed to int for the Sign.
                orginTime = System.currentTimeMillis() / 1000L;
                token = (String) SharedPrefs.get("token", "");
                secretKey = (String) SharedPrefs.get("secretKey", "");
                // A UUID string without its four dashes is 32 hex characters; the first 24 of them
                // are the nonce.
                restr = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
                // The signature hashes nonce, timestamp and secret key joined in that order, e.g.
                // nonce N, 1000 seconds and key K hash the text N + "1000" + K.
                sign1 = AppConfig.digest(restr + orginTime + secretKey);
                sign = new Sign();
                sign.setNonstr(restr);
                sign.setSign(sign1);
                sign.setTimeStamp((int) orginTime);
                // The request body is the Sign object wrapped under the single key "Sign".
                Map<String, Sign> signMap = new HashMap<>();
                signMap.put("Sign", sign);
                Gson gson = new Gson();
                final String jsonString = gson.toJson(signMap);
                OkHttpUtils.postString().url(loginUrl)
                        .addHeader("Token", token)
                        .addHeader("Referer", AppConfig.getReferer(this))
                        .content(jsonString)
                        .mediaType(MediaType.parse("application/json; charset=utf-8"))
                        .build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, final Exception e, int i) {

                        // A failure only shows a toast with the exception text and is not retried.
                        ToastUtils.showShortToast(MarketActivity.this, "请求失败" + e);
                    }

                    @Override
                    public void onResponse(String s, int i) {

                        InsUserData insUserData = new Gson().fromJson(s, InsUserData.class);
                        // A ret of 0 means success; any other value shows the server's message
                        // instead.
                        if (insUserData.getRet() == 0) {
                            Intent intent;
                            // A non-null bound phone goes to the auth page. With no bound phone, a
                            // pending action leads to the bind page, otherwise to the auth page.
                            // The relyPhone extra carries the pending-action result, not the
                            // field.
                            if (insUserData.getData().getBindPhone() != null) {
                                intent = new Intent(MarketActivity.this, AuthMessageActivity.class);
                                boolean isAction = hasPendingAction(MarketActivity.this);
                                intent.putExtra("relyPhone", isAction);
                            } else if (hasPendingAction(MarketActivity.this)) {
                                intent = new Intent(MarketActivity.this, BindPhoneActivity.class);
                            } else {
                                intent = new Intent(MarketActivity.this, AuthMessageActivity.class);
                                boolean isAction = hasPendingAction(MarketActivity.this);
                                intent.putExtra("relyPhone", isAction);
                            }
                            MarketActivity.this.startActivity(intent);
                        } else {
                            ToastUtils.showShortToast(MarketActivity.this, insUserData.getMsg());
                        }
                    }
                });
                // This is cleared as soon as the request is sent, not when the response arrives.
                this.authPending = false;
            } else {
                restr = "请求地址不能为空";
                ToastUtils.showShortToast(this, restr);
            }
        } else {

            if (!AppConfig.getBaseUrl(this).isEmpty()) {
                Intent quickIntent = new Intent(this, AuthMessageActivity.class);
                quickIntent.putExtra("relyPhone", this.relyPhone);
                startActivity(quickIntent);
                this.authPending = false;
            } else {
                restr = "请求地址不能为空";
                ToastUtils.showShortToast(this, restr);
            }
        }
    }

    public ArrayList<guadan> getPendingOrders() {
        return guadanList;
    }

    public void setPositionLoaded(boolean positionLoaded) {
        this.positionLoaded = positionLoaded;
    }

    //-- 手动刷新
    public void manualRefresh() {

        // Flags are reset and caches cleared before the reloads start, so readiness checks wait
        // for the new responses instead of seeing the old loaded state.
        ActivityLogger.getInstance(this).log("下单版页面手动刷新");
        FlashAnimator.with(this, this.flushIcon).start();  // 刷新按钮动画
        this.dataSynced = false;
        //重置加载的flag
        resetLoadFlags();
        clearCachedData();
        reloadTradeData(true);
        pollTradeConnection();
        pollQuoteConnection();
        // Condition records are cleared only when the list is non-null and non-empty, after the
        // reload calls have been issued.
        ArrayList<RspQryConditionOrderOuterClass.RspQryConditionOrder> records = conditionOrderRecords;
        if (records != null && records.size() > 0) {
            conditionOrderRecords.clear();
        }
        MarketDataManager.getInstance().reload();
    }

    public List<ConditionOrderData> getConditionOrderDataList() {
        return conditionOrderHistory;
    }

    //-- type: 切换合约的页面，changeFlag: 0 上一个，其他 下一个
    public void switchAdjacentContract(int type, int changeFlag) {

        // Only the page that is showing may switch contracts. A null or empty contract list does
        // nothing.
        if (marketContractList == null || marketContractList.size() == 0 || type != currentPage) {
            return;
        }

        // Subscriptions are keyed as "exchange,commodity,contract". The outgoing contract is
        // unsubscribed only when it still has at least one subscription.
        MarketSubscriber subscriber = MarketSubscriber.getInstance(getMarketChannel(), this);
        if (changeFlag == 0) {
            int i = subscriber.getSubscriptionCount(marketContractList.get(currentContractIndex).getExchangeNo() + "," + marketContractList.get(currentContractIndex).getCommodityNo() + "," + marketContractList.get(currentContractIndex).getContractNo());
            if (i > 0) {
                MarketSubscriber.getInstance(getMarketChannel(), this).unsubscribe(marketContractList.get(currentContractIndex).getExchangeNo(), marketContractList.get(currentContractIndex).getCommodityNo(), marketContractList.get(currentContractIndex).getContractNo());
            }
            // This steps back with wraparound: with 5 contracts, index 0 moves to 4.
            this.currentContractIndex--;
            if (this.currentContractIndex < 0) {
                this.currentContractIndex = marketContractList.size() - 1;
            }
        } else {
            int i = subscriber.getSubscriptionCount(marketContractList.get(currentContractIndex).getExchangeNo() + "," + marketContractList.get(currentContractIndex).getCommodityNo() + "," + marketContractList.get(currentContractIndex).getContractNo());
            if (i > 0) {
                MarketSubscriber.getInstance(getMarketChannel(), this).unsubscribe(marketContractList.get(currentContractIndex).getExchangeNo(), marketContractList.get(currentContractIndex).getCommodityNo(), marketContractList.get(currentContractIndex).getContractNo());
            }

            // This steps forward with wraparound: with 5 contracts, index 4 moves to 0.
            this.currentContractIndex++;
            if (this.currentContractIndex > marketContractList.size() - 1) {
                this.currentContractIndex = 0;
            }
        }

        currentContract = marketContractList.get(currentContractIndex);
        if ((Boolean) SharedPrefs.get(AppConfig.KEY_LOGIN, Boolean.FALSE)) {
            refreshAll();
        }
        RspMarketContractOuterClass.RspMarketContract contract = currentContract;
        // The title changes only when the new contract has a non-empty name; otherwise the old
        // name stays.
        if (contract != null && codesText != null && !StringUtils.isEmpty(contract.getContractName())) {
            codesText.setText(currentContract.getContractName());
            setAdaptiveTextSize(currentContract.getContractName(), codesText);
        }
        loadContract(true);
        // Only the fragment for the current page gets the new contract and the direction flag.
        int page = currentPage;
        if (page == 0) {
            rundownFragment.updateContractImage(currentContract, changeFlag);
        } else if (page == 1) {
            minuteFragment.refreshContract(currentContract, changeFlag);
        } else if (page == 2) {
            kLineFragment.refreshChart(currentContract, changeFlag);
        }
        notifyOrderChange();
        loadLineAnalysis();
    }

    public void setFundLoaded(boolean fundLoaded) {
        this.fundLoaded = fundLoaded;
    }

    public void setBackgroundAlpha(float alpha) {
        // The attributes are read from this window and written back through the reference. 1.0 is
        // fully opaque.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.alpha = alpha;
        activityRef.get().getWindow().setAttributes(attributes);
    }

    //-- 当前合约的挂单
    public List<guadan> getCurrentContractOrders() {
        // Orders match on exchange, commodity and contract name joined without separators.
        // guadanList and currentContract must be non-null.
        List<guadan> list = new ArrayList<>();
        for (guadan order : guadanList) {
            if ((order.getExchangeNo() + order.getCommodityNo() + order.getContractName())
                    .equals(currentContract.getExchangeNo() + currentContract.getCommodityNo() + currentContract.getContractName())) {
                list.add(order);
            }
        }
        return list;
    }

    public void selectPeriod(int type, PieEntry itemRecord) {

        // An index past the end of periodList is ignored and keeps the current period.
        if (type < periodList.size()) {
            contractInfo = periodList.get(type);
            updatePeriodTitle(true);
        }
    }

    public void setStopLossLoaded(boolean stopLossLoaded) {
        this.stopLossLoaded = stopLossLoaded;
    }

    @Override
    public void onChannelSwitched(String type) {
        // Updates the status view and the tip banner, then posts a FAILED event on the default
        // EventBus.
        netStatusView.showFail();
        showNetworkTip(type);
        NetStatusChangeEvent event = new NetStatusChangeEvent(NetStatusChangeEvent.FAILED);
        EventBus.getDefault().post(event);
    }

    /**
     * Copies the pushed order field by field into a response message. Some fields are set twice
     * with the same value, and the later call wins.
     */
    public RspOrderOuterClass.RspOrder toRspOrder(RtnOrderOuterClass.RtnOrder order, int MarketDot) {

        RspOrderOuterClass.RspOrder.Builder builder = RspOrderOuterClass.RspOrder.newBuilder();

        builder.setBaseInfo(order.getBaseInfo());                                           // 基本信息
        builder.setLocalOrderNo(order.getLocalOrderNo());                                   // 本地报单号
        builder.setServiceOrderNo(order.getServiceOrderNo());                               // 服务器报单号
        builder.setUserID(order.getUserID());
        builder.setUserName(order.getUserName());
        builder.setUserAccountNo(order.getUserAccountNo());
        builder.setCurrencyNo(order.getCurrencyNo());                                       // 币种
        builder.setOrderState(order.getOrderState());                                       // 订单状态
        builder.setOrderType(order.getOrderType());                                         // 报单类型
        builder.setOrderSourceType(order.getOrderSourceType());                             // 订单来源
        builder.setExchangeNo(order.getExchangeNo());                                       // 交易所编码
        builder.setExchangeName(order.getExchangeName());                                   // 交易所名称
        builder.setExpireDateTime(order.getExpireDateTime());                               // 到期日期
        builder.setCommodityType(order.getCommodityType());                                 // 品种类型
        builder.setCommodityNo(order.getCommodityNo());                                     // 品种代码
        builder.setCommodityName(order.getCommodityName());                                 // 品种名称
        builder.setCommission(order.getCommission());                                       // 手续费
        builder.setContractNo(order.getContractNo());
        builder.setContractName(order.getContractName());

                                                                                        // === 下单参数 ===
        builder.setInsertDateTime(order.getInsertDateTime());                               // 下单时间
        builder.setOrderType(order.getOrderType());                                         // 报单类型
        builder.setOrderState(order.getOrderState());                                       // 委托状态
        builder.setOrderSourceType(order.getOrderSourceType());                             // 委单来源
        builder.setTimeCondition(order.getTimeCondition());                                 // 有效期类型
        builder.setMinVolume(order.getMinVolume());                                         // 最小成交量
        builder.setPositionEffect(order.getPositionEffect());                               // 开平
        builder.setDirection(order.getDirection());                                         // 买卖方向

        builder.setFrozenCommission(order.getFrozenCommission());                           // 冻结手续费
        builder.setFrozenMargin(order.getFrozenMargin());                                   // 冻结保证金
        builder.setShowVolume(order.getShowVolume());

        builder.setStopPrice(order.getStopPrice());                                         // 止损价

        builder.setHedgeFlag(order.getHedgeFlag());                                         // 投机套保标志
        builder.setCombHedgeFlag(order.getCombHedgeFlag());                                 // 组合套保标志
        builder.setCombOffsetFlag(order.getCombOffsetFlag());                               // 组合开平标志
                                                                                        // === 存储的下单参数 ===
        builder.setVolume(order.getVolume());                                               // 委托量
        builder.setVolumeTraded(order.getVolumeTraded());                                   // 总成交量
        builder.setLimitPrice(order.getLimitPrice());                                       // 报单价格
        builder.setFreezeVolume(order.getFreezeVolume());                                   // 冻结数量
        builder.setFrozenMargin(order.getFrozenMargin());                                   // 冻结保证金
        builder.setFrozenCommission(order.getFrozenCommission());                           // 冻结手续费
        builder.setPerMargin(order.getPerMargin());
        builder.setPerCommission(order.getPerCommission());
        builder.setPriceTraded(order.getPriceTraded());                                     // 成交价

        builder.setFailReason(order.getFailReason());                                       // 失败原因

        builder.setTopAccountNo(order.getTopAccountNo());                                   // 上级账户编号
        builder.setTopAccountName(order.getTopAccountName());                               // 上级账户名称
        builder.setTradeChannel(order.getTradeChannel());                                   // 交易通道
        builder.setAgentID(order.getAgentID());                                             // 代理商id
        builder.setAgentName(order.getAgentName());                                         // 代理商name

        RspOrderOuterClass.RspOrder build = builder.build();
        // MarketDot is attached to the built message, not through the builder.
        build.setMarketDot_(MarketDot);
        return build;

    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setConditionLoaded(boolean success) {

        this.conditionLoaded = success;
    }

    @Override
    public void onNetworkStatusChanged(boolean connected) {
        if (connected) {
            // On reconnect the condition-order callback is registered again on the trade channel.
            // A failure here is printed and the rest of the method still runs.
            try {
                getTradeChannel().register(RspQryConditionOrderOuterClass.RspQryConditionOrder.class, conditionOrderCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                netStatusView.showSuccess();
            } catch (Exception e) {
                // If the status view throws, the method returns without hiding the banner or
                // notifying the base class.
                e.printStackTrace();
                return;
            }
        } else {
            try {
                netStatusView.showFail();
                // The disconnect handling runs only after the view shows disconnected, and is
                // skipped if that call throws.
                showNetworkTip("network");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        try {
            // The banner is hidden on both connect and disconnect before the base class is told.
            View layout = this.serverTypeLayout;
            if (layout != null) {
                layout.setVisibility(View.GONE);
            }
            super.onNetworkStatusChanged(connected);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the pushed trade field by field into a response message.
     */
    public RspTradeOuterClass.RspTrade toRspTrade(RtnTradeOuterClass.RtnTrade trade, int MarketDot, double tradeRate) {
        RspTradeOuterClass.RspTrade.Builder builder = RspTradeOuterClass.RspTrade.newBuilder();
        builder.setBaseInfo(trade.getBaseInfo());
        builder.setLocalMatchNo(trade.getLocalMatchNo());
        builder.setLocalOrderNo(trade.getLocalOrderNo());
        builder.setContractNo(trade.getContractNo());
        builder.setContractName(trade.getContractName());
        builder.setPositionEffect(trade.getPositionEffect());
        builder.setDirection(trade.getDirection());
        builder.setHedgeFlag(trade.getHedgeFlag());
        builder.setServiceMatchNo(trade.getServiceMatchNo());
        builder.setPrice(trade.getPrice());
        builder.setVolume(trade.getVolume());
        builder.setCommission(trade.getCommission());
        builder.setCurrencyNo(trade.getCurrencyNo());
        builder.setTradeDateTime(trade.getTradeDateTime());
        builder.setUserId(trade.getUserId());
        builder.setUserName(trade.getUserName());
        builder.setUserAccountNo(trade.getUserAccountNo());
        builder.setCommodityNo(trade.getCommodityNo());
        builder.setCommodityName(trade.getCommodityName());
        builder.setCommodityType(trade.getCommodityType());
        builder.setExchangeNo(trade.getExchangeNo());
        builder.setExchangeName(trade.getExchangeName());
        builder.setTopAccountNo(trade.getTopAccountNo());
        builder.setTopAccountName(trade.getTopAccountName());
        builder.setTradeChannel(trade.getTradeChannel());
        builder.setAgentId(trade.getAgentId());
        builder.setAgentName(trade.getAgentName());
        builder.setServiceTradeTime(trade.getServiceTradeTime());
        builder.setCloseProfit(trade.getCloseProfit());
        RspTradeOuterClass.RspTrade build = builder.build();
        // The rate and MarketDot are attached to the built message, not through the builder.
        build.setTradeRate_(tradeRate);
        build.setMarketDot_(MarketDot);
        return build;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setCommodityLoaded(boolean success) {

        commodityLoaded = success;
    }

    public boolean isStopLossEnabled() {
        return stopLossEnabled;
    }

    public void setCurrencyLoaded(boolean success) {
        currencyLoaded = success;
    }

    /**
     * Intercepts a mainly vertical drag and hands it to the registered TouchInterceptor listeners
     * instead of the child views. While the stop-profit/loss popup is showing, every touch is
     * swallowed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //如果正在弹出盈亏弹窗，禁用touch事件
        if (stopProfitLossOpenPopup != null && stopProfitLossOpenPopup.isShowing())
            return false;

        // On page 3, or while the right drawer is open, touches go to the children untouched and
        // no movement is tracked.
        if (currentPage == 3) return super.dispatchTouchEvent(ev);

        if (drawerLayout.isDrawerOpen(Gravity.RIGHT))
            return super.dispatchTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                changed = false;
                totalMoveY = 0;
                totalMoveX = 0;
                lastTouchX = ev.getRawX();
                // alpha holds the previous raw Y and is reset to the touch-down point here.
                downTouchY = alpha = ev.getRawY();
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                float x = ev.getRawX();
                float y = ev.getRawY();
                // These totals are sums of absolute steps, so jitter back and forth still grows
                // them.
                totalMoveX += Math.abs(x - lastTouchX);
                totalMoveY += Math.abs(y - alpha);
                moveOffsetY += (y - alpha);
                lastTouchX = x;
                alpha = y;
            }
            break;
        }
        // The drag is claimed once the vertical path exceeds the horizontal path and reaches 100
        // px. For example, steps of 30, 40 and 35 px down with 20 px sideways give 105 and 20, so
        // the drag is intercepted.
        if (totalMoveX < totalMoveY && totalMoveY >= 100) {
            // A touch that starts above the chart area on the minute page, or above the K-line
            // chart when nothing is being drawn, still goes to the children.
            if (currentPage == 1 && minuteFragment.getChartOffsetY() > downTouchY)
                return super.dispatchTouchEvent(ev);
            if (currentPage == 2 && kLineFragment.getChartTopOnScreen() > downTouchY && !kLineFragment.hasDrawData())
                return super.dispatchTouchEvent(ev);
            if (currentPage == 3) return super.dispatchTouchEvent(ev);
            changed = true;
            for (TouchInterceptor touchInterceptor : listeners)
                touchInterceptor.onTouch(ev);
            // Returning true here means the children never see the rest of the gesture, and
            // changed stays true until the next ACTION_DOWN.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public CombinedChart getKlineChart() {
        return kLineFragment.getCombinedChart2();
    }

    public void setTouchLocked(boolean b) {
        touchLocked = b;
    }

    @Override
    public void onPeriodSelected(KLinePeriod contract) {
        contractInfo = contract;
        updatePeriodTitle(true);
    }

    public String getChartPeriod() {
        return chartPeriod;
    }

    public SendMarketResposeOuterClass.SendMarketRespose getSendMarketRespose() {
        return sendMarketResponse;
    }

    public void showLoginDrawer() {

        // The button label follows the stored login flag, which defaults to not logged in when
        // absent.
        if ((Boolean) SharedPrefs.get(AppConfig.KEY_LOGIN, Boolean.FALSE)) {
            exitText.setText("退出登录");
        } else {
            exitText.setText("登录");
        }

        drawerLayout.openDrawer(Gravity.RIGHT, true);
    }

    /**
     * Clears the currency key and resubscribes only when this activity is on top. Pending work on
     * both handlers is dropped, which also cancels queued 50 ms subscribe retries, so that only
     * the delayed message 3 drives the reload.
     */
    @Override
    public void refreshAllChannels() {
        super.refreshAllChannels();
        showNetworkTip("");
        if (ActivityHelper.getInstance().currentActivity() instanceof MarketActivity)
            MarketSubscriber.getInstance(getMarketChannel(), this).resubscribe();
        workHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        //断线重连
        workHandler.sendEmptyMessageDelayed(3, 200);
        Log.e("已订阅的合约", "*****marketactivity中的断线重连方法*****");
    }

    public void reloadData() {
        closeLoadingDialog();
    }

    public String getSelectedPeriod() {
        return chartPeriod;
    }

    public void openIdeaActivity() {
        startActivity(new Intent(this, IdeaActivity.class));
        // Cleared after launching so the pending request is not handled twice.
        ideaPending = false;
    }

    /**
     * 请求资金账户信息
     */
    public void subscribeCurrencyAccount() {
        if (getTradeChannel() != null) {
            MarketDataManager.getInstance().subscribeCurrencyAccount(currencyAccountCallback, new MarketDataManager.MarketDataCallback() {
                @Override
                public void onResult(boolean success) {
                    setLocked(success);
                }
            });
        } else {
            setLocked(false);
            workHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    subscribeCurrencyAccount();
                }
            }, 50);
        }
    }

    public List<AnalysisLine> getAnalysisLines() {
        return analysisLines;
    }

    /**
     * 资金账户变化通知
     */
    public void subscribeRtnCurrencyAccount() {

        // Unlike the other subscriptions, this one reports no ready state; it only retries until a
        // trade channel exists.
        if (getTradeChannel() != null) {
            MarketDataManager.getInstance().subscribeRtnCurrencyAccount(rtnCurrencyAccountCallback);
        } else {
            workHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    subscribeRtnCurrencyAccount();
                }
            }, 50);
        }
    }

    public TradeApi getActionBarHost() {
        return getMarketChannel();
    }

    /**
     * Builds and sends one order for currentContract, which must be set first. orderType, buy,
     * openOrClose and validity index straight into enum values(), so each must be a valid ordinal
     * or the call throws before anything is sent.
     */
    public void placeOrder(int orderType, int buy, double price, int volume, int validity, int openOrClose, boolean cp, int stopLoss, int stopProfit, boolean yes) {
        ReqPlaceOrderOuterClass.ReqPlaceOrder.Builder builder = ReqPlaceOrderOuterClass.ReqPlaceOrder.newBuilder();
        builder.setClientComment("Android");
        builder.setClientUniqueId((String) SharedPrefs.get("uuid", ""));
        builder.setUserID("1");
        builder.setUserAccountNo("mrk");
        String exchangeNo = currentContract.getExchangeNo();
        builder.setExchangeNo(exchangeNo);
        int type = currentContract.getCommodityType().getNumber();
        builder.setCommodityType(EnumList.MLCommodityType.values()[type]);
        String commodityNo = currentContract.getCommodityNo();
        builder.setCommodityNo(commodityNo);
        builder.setContractNo(currentContract.getContractNo());
        EnumList.MLOrderType orderType1 = EnumList.MLOrderType.values()[orderType];
        String orderStr = "";
        if (orderType == 0) {
            orderStr = "市价";
        } else {
            orderStr = "限价";
        }
        builder.setOrderType(orderType1);
        EnumList.MLSideType sideType = EnumList.MLSideType.values()[buy];
        String direction = "";
        if (buy == 1) {
            direction = "买入";
        } else {
            direction = "卖出";
        }
        builder.setDirection(sideType);
        builder.setLimitPrice(price);
        builder.setVolume(volume);
        String type3 = "";
        if (openOrClose == 1) {// 开仓
            builder.setPositionEffectType(EnumList.MLPositionEffectType.ML_PositionEffect_OPEN);
            type3 = "开仓";
            //内盘限价单,价格不能超过涨停/跌停板价格
            if (orderType != 0) {
                insideOrOutsideFlag = currentContract.getInsideOrOutsideFlag();
                if (insideOrOutsideFlag == 1) {
                    Log.e("下单价格控制", "开仓操作--内盘:limitPrice=" + price + "-zhangting_price=" + currentPrice + "-dieting_price=" + lastPrice);
                    // The log labels currentPrice as the upper limit and lastPrice as the lower
                    // one, so the price must lie in [lastPrice, currentPrice]. With 4800 and 5200,
                    // a price of 5250 shows the dialog and returns without sending the order.
                    if (price > currentPrice || price < lastPrice) {
                        // The dialog is posted to the UI thread so this method does not have to be
                        // called from it; the bounds it shows come from getLimitLow/getLimitHigh,
                        // not from the two fields compared above.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getAlertDialog(MarketActivity.this).reset()
                                        .setTitle("价格提示:")
                                        .setMessage("当前合约的下单价格需在" + getLastPrice(MarketActivity.this) + "-" + getLimitHigh(MarketActivity.this) + "范围之内")
                                        .setPositiveButton("知道了", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                getAlertDialog(MarketActivity.this).dismiss();
                                            }
                                        }).show();
                            }
                        });
                        return;
                    }
                }
            }
        } else { //平仓
            builder.setPositionEffectType(EnumList.MLPositionEffectType.ML_PositionEffect_COVER);
            // NONE is the default cover type. It is overwritten with TODAY only when the
            // distinguish-today flag is 1 and the today box is ticked.
            builder.setCoverPositionType(EnumList.MLCoverPositionType.ML_COVERPOSITION_NONE);
            type3 = "平仓";
            if (distinguishTodayFlag == 1) {
                if (yes) { //勾选了平今仓
                    builder.setCoverPositionType(EnumList.MLCoverPositionType.ML_COVERPOSITION_TODAY);
                    builder.setCoverPositionPriorityType(EnumList.MLCoverPositionPriorityType.ML_COVERPOSITIONPRIORITY_NONE);
                } else {
                    //根据优先级设置平仓类型
                    int proprity = (Integer) SharedPrefs.get("set_pingcang_youxianji", 0);
                    if (proprity == 0) { //不设置优先级
                        builder.setCoverPositionPriorityType(EnumList.MLCoverPositionPriorityType.ML_COVERPOSITIONPRIORITY_NONE);
                    } else if (proprity == 1) { //先平今仓
                        builder.setCoverPositionPriorityType(EnumList.MLCoverPositionPriorityType.ML_COVERPOSITIONPRIORITY_TODAY);
                    } else { //先平昨仓
                        builder.setCoverPositionPriorityType(EnumList.MLCoverPositionPriorityType.ML_COVERPOSITIONPRIORITY_BEFORE);
                    }
                }
            }
        }
        builder.setLockPositionType(EnumList.MLLockPositionType.ML_LOCK_YES);
        String time = "";
        // A validity other than 0 or 1 leaves the time condition unset and logs an empty validity
        // label.
        if (validity == 0) {
            builder.setTimeCondition(EnumList.MLTimeInForceType.ML_ORDER_TIMEINFORCE_GFD);
            time = "当日有效";
        } else if (validity == 1) {
            builder.setTimeCondition(EnumList.MLTimeInForceType.ML_ORDER_TIMEINFORCE_GTC);
            time = "永久有效";
        }
        // Stop-loss and take-profit points are put on the order only when cp is true; otherwise
        // the values passed in are ignored.
        if (cp) {
            builder.setHasSetStopSurplusAndLoss(cp);
            builder.setStopLossPoints(stopLoss);
            builder.setStopSurplusPoints(stopProfit);
        }
        builder.setRequestID(1024);
        EventLogger eventLogger;
        String text;
        ActivityLogger activityLogger;
        ReqPlaceOrderOuterClass.ReqPlaceOrder build = builder.build();
        // Logging happens only after the send, so an order rejected by the price check above never
        // reaches either log.
        getTradeChannel().send("Order/ReqPlaceOrder", build);
        if (cp) {
            eventLogger = EventLogger.getInstance(this);
            text = "止盈止损开仓:品种类别:" + type + ",委托类型:" + orderStr + ",委托价格:" + price + ",买卖方向:" + direction + ",交易所编号:" + exchangeNo + ",品种编号:" + commodityNo + ",合约名称:" + currentContract.getContractName() + ",手数:" + volume + ",有效期类型:" + time + ",止盈点数:" + stopProfit + ",止损点数:" + stopLoss;
            eventLogger.log("", text);
            activityLogger = ActivityLogger.getInstance(this);
            text = "止盈止损开仓:品种类别:" + type + ",委托类型:" + orderStr + ",委托价格:" + price + ",买卖方向:" + direction + ",交易所编号:" + exchangeNo + ",品种编号:" + commodityNo + ",合约名称:" + currentContract.getContractName() + ",手数:" + volume + ",有效期类型:" + time + ",止盈点数:" + stopProfit + ",止损点数:" + stopLoss;
            activityLogger.write(text);
        } else {
            eventLogger = EventLogger.getInstance(this);
            text = "下单:品种类别:" + type + ",开平仓:" + type3 + ",委托类型:" + orderStr + ",委托价格:" + price + ",买卖方向:" + direction + ",交易所编号:" + exchangeNo + ",品种编号:" + commodityNo + ",合约名称：" + currentContract.getContractName() + ",手数:" + volume + ",有效期类型:" + time;
            eventLogger.log("", text);
            activityLogger = ActivityLogger.getInstance(this);
            text = "下单:品种类别:" + type + ",开平仓:" + type3 + ",委托类型:" + orderStr + ",委托价格:" + price + ",买卖方向:" + direction + ",交易所编号:" + exchangeNo + ",品种编号:" + commodityNo + ",合约名称：" + currentContract.getContractName() + ",手数:" + volume + ",有效期类型:" + time;
            activityLogger.write(text);
        }
    }

    /**
     * 订阅撤单应答
     */
    public void subscribeOrderAction() {
        if (getTradeChannel() != null) {
            MarketDataManager.getInstance().subscribeOrderAction(rspOrderActionCallback, new MarketDataManager.MarketDataCallback() {
                @Override
                public void onResult(boolean success) {
                    setOrderLoaded(success);
                }
            });
        } else {
            setOrderLoaded(false);
            workHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    subscribeOrderAction();
                }
            }, 50);
        }
    }

    public List<AgreementInfoBean> getAgreements() {
        return agreements;
    }

    /**
     * Sizes the price text by character count: 9 or more gives 20 px, 6 or fewer gives 26 px, and
     * 7 or 8 gives 24 px. An empty string returns early. The view's layout params must be
     * AutoLayoutParams or the cast throws.
     */
    public void setAdaptiveTextSize(String price, TextView textView) {
        if (price.isEmpty() || textView == null) return;
        int length = price.length();
        if (length >= 9) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20F);
            AutoLayoutInfo layoutInfo = ((AutoLayoutHelper.AutoLayoutParams) textView.getLayoutParams()).getAutoLayoutInfo();
            // The size is recorded in the view's AutoLayout info as well, so the library's layout
            // pass applies the same value instead of the earlier one.
            layoutInfo.addAttr(new TextSizeAttr(20, 0, 0));
        } else if (length <= 6 || (length > 6 && length >= 9)) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26F);
            AutoLayoutInfo layoutInfo = ((AutoLayoutHelper.AutoLayoutParams) textView.getLayoutParams()).getAutoLayoutInfo();
            layoutInfo.addAttr(new TextSizeAttr(26, 0, 0));
        } else if (length > 6 && length < 9) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24F);
            AutoLayoutInfo layoutInfo = ((AutoLayoutHelper.AutoLayoutParams) textView.getLayoutParams()).getAutoLayoutInfo();
            layoutInfo.addAttr(new TextSizeAttr(24, 0, 0));
        }
    }

    public void subscribeTrade() {
        if (getTradeChannel() != null) {
            MarketDataManager.getInstance().subscribeTrade(rspTradeCallback, new MarketDataManager.MarketDataCallback() {
                @Override
                public void onResult(boolean success) {
                    setTradeLoaded(success);
                }
            });
        } else {
            setTradeLoaded(false);
            workHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    subscribeTrade();
                }
            }, 50);
        }
    }

    public MinuteChartView getMinuteChart() {
        return minuteFragment.getChart();
    }

    /**
     * Shows a toast only on the last packet of the response. An error ID of 0 shows the success
     * text; anything else shows the server's message.
     */
    public void showCancelResult(RspOrderActionOuterClass.RspOrderAction response) {
        if (null != response) {
            RspBaseInfoOuterClass.RspBaseInfo baseInfo = response.getBaseInfo();
            RspErrInfoOuterClass.RspErrInfo errInfo = baseInfo.getErrInfo();
            if (baseInfo.getBlsLast()) {
                String msg = errInfo.getErrorMsg();
                int id = errInfo.getErrorID();
                ToastUtils.showShortToast(MarketActivity.this, id == 0 ? "撤单成功" : msg);
            }
        }
    }

    /**
     * 订阅成交通知
     */
    public void subscribeRtnTrade() {
        if (getTradeChannel() != null) {
            MarketDataManager.getInstance().subscribeRtnTrade(rtnTradeCallback);
        } else {
            workHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    subscribeRtnTrade();
                }
            }, 50);
        }
    }

    public List<ConditionOrderData> getConditionOrders() {
        return conditionOrders;
    }

    /**
     * Handles one pushed trade record and ignores null input. Records arrive as a stream; a record
     * flagged as last ends the batch and carries no trade to store.
     */
    public void onTradeUpdate(RspTradeOuterClass.RspTrade trade) {
        // Locking on tradeMap keeps concurrent calls of this method from interleaving the map
        // updates and the one-time list build.
        synchronized (tradeMap) {
            if (trade != null) {
                try {
                    RspBaseInfoOuterClass.RspBaseInfo baseInfo = trade.getBaseInfo();
                    RspErrInfoOuterClass.RspErrInfo errInfo = baseInfo.getErrInfo();
                    if (!baseInfo.getBlsLast()) {
                        // Only records whose error message is exactly "success" are stored; any
                        // other record is dropped silently.
                        if (errInfo.getErrorMsg().equals("success")) {
                            // trades are grouped by exchange, commodity, contract, direction and position effect
                            String key = trade.getExchangeNo() + trade.getCommodityNo() + trade.getContractNo() + trade.getDirection().getNumber() + trade.getPositionEffect().getNumber();

                            if (tradeMap.containsKey(key)) {
                                // A record already present in its group, as judged by
                                // indexOfTrade, is not added a second time, so a repeated push
                                // leaves the group unchanged.
                                int tradeIndex = indexOfTrade(tradeMap.get(key), trade, null);
                                if (tradeIndex == -1) {
                                    tradeMap.get(key).add(trade);
                                }
                            } else {
                                ArrayList<RspTradeOuterClass.RspTrade> tempTradeList = new ArrayList<>();
                                tempTradeList.add(trade);
                                tradeMap.put(key, tempTradeList);
                            }
                        }
                    } else {
                        // The display preference is read again at each batch end and defaults to
                        // false when unset.
                        isBaseCurrencyDisplay = (Boolean) SharedPrefs.get("clientIsBaseCurrencyDisplay", Boolean.FALSE);
                        autoLoad = true;
                        // The list is built only at the first batch end for this activity; later
                        // batch ends only refresh the views.
                        if (!tradeListBuilt) {
                            tradeListBuilt = true;
                            buildTradeList();
                        }
                        refreshHoldingTab();
                    }
                } catch (Exception e) {
                    return;
                }
            }
        }
    }

    public void refreshTradeState() {
        if (getTradeChannel() != null) {
            // Once the trade channel exists, the manager's callback drives the loading indicator.
            MarketDataManager.getInstance().registerCallback(clearCallback, new MarketDataManager.MarketDataCallback() {
                @Override
                public void onResult(boolean isLoading) {
                    setCurrencyLoaded(isLoading);
                }
            });
            return;
        }
        // The indicator stays off while the channel is missing, and this method posts itself again
        // every 50 ms.
        setCurrencyLoaded(false);
        // retry until the trade channel is available
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshTradeState();
            }
        }, 50L);
    }

    public List<PieEntry> getPieEntries() {
        return pieEntries;
    }

    public void refreshIcons() {
        // The icon update is posted to the UI thread, so this method can be called from any
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // While a notice is pending, both icons use their highlighted drawables.
                if (NoticeManager.getInstance().hasNew()) {
                    ThemeManager.getInstance().setMarked(true);
                    getRightImage(MarketActivity.this).setImageDrawable(getResources().getDrawable(com.dalhwkhw.moni.R.drawable.right_iv_ture, getTheme()));
                    getMessageImage(MarketActivity.this).setImageDrawable(getResources().getDrawable(com.dalhwkhw.moni.R.drawable.message_iv_ture, getTheme()));
                    return;
                }
                ThemeManager.getInstance().setMarked(false);
                if (ThemeManager.getInstance().isMarked()) {
                    getRightImage(MarketActivity.this).setImageDrawable(getResources().getDrawable(com.dalhwkhw.moni.R.drawable.right_iv_ture, getTheme()));
                } else {
                    getRightImage(MarketActivity.this).setImageDrawable(getResources().getDrawable(com.dalhwkhw.moni.R.drawable.right_iv, getTheme()));
                }
                getMessageImage(MarketActivity.this).setImageDrawable(getResources().getDrawable(com.dalhwkhw.moni.R.drawable.message, getTheme()));
            }
        });
    }

    public void refreshOrderState() {
        if (getTradeChannel() != null) {
            MarketDataManager.getInstance().registerOrderCallback(orderCallback, new MarketDataManager.MarketDataCallback() {
                @Override
                public void onResult(boolean isLoading) {
                    // The flag PendingOrderFragment waits for before it sends a cancel.
                    setCommodityLoaded(isLoading);
                }
            });
            return;
        }
        setCommodityLoaded(false);
        // retry until the trade channel is available
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshOrderState();
            }
        }, 50L);
    }

    public List<KLinePeriod> getPeriodList() {
        return periodList;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 and 0 are Activity.RESULT_OK and RESULT_CANCELED; 2 is this screen's own code for a
        // chosen contract.
        if (resultCode == -1) {
            // -1 means that no page was recorded for restoring.
            selectedIndex = -1;
            loginResult = data.getExtras().getString("result");
            marketViewPager.setCurrentItem(currentPage, false);
            boolean needModifyPwd = data.getExtras().getBoolean("needModifyPwd");
            // Trade and quote data are reloaded only when the returned result is "成功".
            if (loginResult.equals("成功")) {
                boolean changeGroupLogin = (Boolean) SharedPrefs.get("isChangeGroupLogin", Boolean.FALSE);
                if (changeGroupLogin) {
                    // Server configuration is loaded again only when the login switched group.
                    loadServerConfig();
                }
                reloadTradeData(true);
                pollTradeConnection();
                pollQuoteConnection();
                if (needModifyPwd) {
                    // The dialog cannot be cancelled. The user must either leave the app, which
                    // clears the stored flags, or open the password change screen.
                    alertDialog.reset()
                            .setTitle("安全提醒")
                            .setMessage("你的账号存在安全风险，建议修改密码，否则无法使用")
                            .setCancelable(false).setNegativeButton("不予修改", new ViewCallback() {
                        @Override
                        public void onViewClick(View v) {
                            SharedPrefs.put("IS_SHOW_EXIT_ALERTDIALOG", false);
                            SharedPrefs.put(AppConfig.KEY_LOGIN, false);
                            SharedPrefs.remove("risk");
                            SharedPrefs.remove("textView");
                            ActivityHelper.exitApp(MarketActivity.this.getPackageName());
                        }
                    }).setPositiveButton("立即修改", new ViewCallback() {
                        @Override
                        public void onViewClick(View v) {
                            Intent intent = new Intent(MarketActivity.this, ChangePswActivity.class);
                            MarketActivity.this.startActivity(intent);
                        }
                    }).show();
                    return;
                }
                return;
            }
            return;
        } else if (resultCode == 0) {
            // On cancel, the page recorded before the launch is selected again. If none was
            // recorded, the current page is kept.
            int id = selectedIndex;
            if (id == -1) {
                id = marketViewPager.getCurrentItem();
            }
            onTabChecked(id);
            selectedIndex = -1;
            awaitingResult = false;
            return;
        } else if (resultCode == 2) {
            // Result code 2 carries the chosen contract under "rspcontract".
            if (data == null) {
                return;
            }
            RspMarketContractOuterClass.RspMarketContract contract = (RspMarketContractOuterClass.RspMarketContract) data.getSerializableExtra("rspcontract");
            // currentContract is overwritten even when the extra is missing, but the switch
            // happens only for a non-null contract.
            currentContract = contract;
            if (contract != null) {
                switchContract(contract, false);
            }
            // Open agreements are closed whether or not a contract came back.
            closeOpenAgreements();
            return;
        } else {
            return;
        }
    }

    /**
     * Actions that break out of the switch need a login and end at navigateToLogin. Actions that
     * return skip the login screen.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        Resources resources;
        int stringId;
        String message;
        String hint;
        Handler handler;
        Runnable runnable;
        BackgroundExecutor executor;
        Runnable task;
        switch (view.getId()) {
            // This case and the idea case run the same requestAccessToken on the background
            // executor. Only the flag set before it differs.
            case com.dalhwkhw.moni.R.id.Auth_usename:
                if ((Boolean) SharedPrefs.get(AppConfig.KEY_LOGIN, Boolean.FALSE)) {
                    authPending = true;
                    executor = BackgroundExecutor.getInstance();
                    task = new Runnable() {
                        @Override
                        public void run() {
                            MarketActivity.this.requestLogin();
                        }
                    };
                    executor.execute(task);
                    return;
                }
                break;
            case com.dalhwkhw.moni.R.id.Kline:
                {
                    // The first click is only counted; later clicks switch to the next K-line period, wrapping around
                    int clickCount = this.klineClickCount;
                    if (clickCount == 0) {
                        this.klineClickCount = clickCount + 1;
                        return;
                    }
                    // All three conditions must hold, otherwise the click is dropped silently.
                    // periodSwitching is set at once so that a second click cannot start another
                    // switch.
                    if (periodListReady && periodList != null && !periodSwitching) {
                        periodSwitching = true;
                        // The stored period name is matched against KLinePeriod.getName(). The
                        // default applies when nothing has been stored.
                        String period = (String) SharedPrefs.get("kline_period", "1\u65e5");
                        // Every item is cleared first, so at most one period ends up selected.
                        for (KLinePeriod item : periodList) {
                            item.setSelected(false);
                        }
                        int index = 0;
                        while (index < periodList.size()) {
                            if (!periodList.get(index).getName().equals(period)) {
                                index++;
                                continue;
                            }
                            Object next;
                            // Wraps from the last entry to the first. For example, with periods
                            // [A, B, C] and C stored, A is selected. With A stored, B is selected.
                            if (index == periodList.size() - 1) {
                                periodList.get(0).setSelected(true);
                                next = periodList.get(0);
                            } else {
                                List<KLinePeriod> periods = periodList;
                                int nextIndex = index + 1;
                                periods.get(nextIndex).setSelected(true);
                                next = periodList.get(nextIndex);
                            }
                            contractInfo = (KLinePeriod) next;
                            break;
                        }
                        // If the stored name matches no entry, nothing is selected and
                        // contractInfo keeps its previous value, which may be null. That value is
                        // still passed on here.
                        onPeriodSelected(contractInfo);
                        periodSwitching = false;
                        return;
                    }
                    return;
                }
            case com.dalhwkhw.moni.R.id.about:
                intent = new Intent(activityRef.get(), AboutActivity.class);
                startActivity(intent);
                return;
            case com.dalhwkhw.moni.R.id.back:
                finish();
                return;
            case com.dalhwkhw.moni.R.id.check_ll:
                if ((Boolean) SharedPrefs.get(AppConfig.KEY_LOGIN, Boolean.FALSE)) {
                    intent = new Intent(this, HightcloadActivity.class);
                    startActivity(intent);
                    return;
                }
                break;
            case com.dalhwkhw.moni.R.id.condition:
                if ((Boolean) SharedPrefs.get(AppConfig.KEY_LOGIN, Boolean.FALSE)) {
                    intent = new Intent(this, ListConditionActivity.class);
                    // The list shows the condition orders this screen holds.
                    intent.putExtra("trigger", new ArrayList<>(conditionOrderRecords));
                    startActivity(intent);
                    return;
                }
                break;
            case com.dalhwkhw.moni.R.id.dataset:
                if ((Boolean) SharedPrefs.get(AppConfig.KEY_LOGIN, Boolean.FALSE)) {
                    intent = new Intent(this, DatasetActivity.class);
                    startActivity(intent);
                    return;
                }
                break;
            case com.dalhwkhw.moni.R.id.fl_rightmenu:
                showLoginDrawer();
                return;
            case com.dalhwkhw.moni.R.id.idea:
                if ((Boolean) SharedPrefs.get(AppConfig.KEY_LOGIN, Boolean.FALSE)) {
                    ideaPending = true;
                    executor = BackgroundExecutor.getInstance();
                    task = new Runnable() {
                        @Override
                        public void run() {
                            MarketActivity.this.requestLogin();
                        }
                    };
                    executor.execute(task);
                    return;
                }
                break;
            case com.dalhwkhw.moni.R.id.iv_analysis:
                {
                    // 8 and 0 are View.GONE and View.VISIBLE. Closing a drawing mode hides its own
                    // button and restores the toolbar.
                    analysisImage.setVisibility(8);
                    collectImage.setVisibility(0);
                    searchImage.setVisibility(0);
                    lightOrderImage.setVisibility(0);
                    // The period selector button is shown only on the K-line chart (currentPage 2).
                    if (currentPage == 2) {
                        timeImage.setVisibility(0);
                    } else {
                        timeImage.setVisibility(8);
                    }
                    rightMenuLayout.setVisibility(0);
                    // Restores the flag that rl_analysis set to FALSE when drawing started.
                    showAnalysisLine = (Boolean) SharedPrefs.get("isShowAnalysisLine", Boolean.TRUE);
                    PopupWindow popup = drawLineAnalysisPopup;
                    // The drawing state is cleared only when a popup exists to dismiss. Otherwise
                    // DrawLineState.isDrawing keeps its current value.
                    if (popup != null) {
                        popup.dismiss();
                        DrawLineState.isDrawing = false;
                    }
                    loadLineAnalysis();
                    // On the K-line chart, the redraw is posted 300 ms later on workHandler instead
                    // of running immediately.
                    if (currentPage == 2) {
                        handler = workHandler;
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                MarketActivity.getOrderManager(MarketActivity.this).refreshChart(MarketActivity.getCurrentContract(MarketActivity.this), -1);
                            }
                        };
                        handler.postDelayed(runnable, 300L);
                        return;
                    }
                    return;
                }
            case com.dalhwkhw.moni.R.id.iv_collect:
                {
                    String toast;
                    // The tag must already hold an Integer: 0 means not a favourite, 1 means
                    // favourite. Every branch writes the opposite value back, so the next click
                    // toggles again.
                    if (((Integer) collectImage.getTag()).intValue() == 0) {
                        FavoriteManager.getInstance().addContract(currentContract);
                        collectImage.setImageResource(com.dalhwkhw.moni.R.drawable.ic_collect_fill);
                        collectImage.setTag(Integer.valueOf(1));
                        toast = "\u6dfb\u52a0\u81ea\u9009\u6210\u529f";
                    } else {
                        FavoriteManager.getInstance().remove(currentContract);
                        collectImage.setImageResource(com.dalhwkhw.moni.R.drawable.ic_collect_bound);
                        collectImage.setTag(Integer.valueOf(0));
                        toast = "\u53d6\u6d88\u81ea\u9009\u6210\u529f";
                    }
                    ToastUtils.showShortToast(this, toast);
                    return;
                }
            case com.dalhwkhw.moni.R.id.iv_order:
                {
                    orderImage.setVisibility(8);
                    orderStartImage.setVisibility(0);
                    collectImage.setVisibility(0);
                    searchImage.setVisibility(0);
                    lightOrderImage.setVisibility(0);
                    if (currentPage == 2) {
                        timeImage.setVisibility(0);
                    } else {
                        timeImage.setVisibility(8);
                    }
                    rightMenuLayout.setVisibility(0);
                    // Restores the flag that iv_order_start and rl_order set to FALSE while the
                    // order popup is open.
                    showOrderLine = (Boolean) SharedPrefs.get("isShowOrderLine", Boolean.TRUE);
                    PopupWindow popup = drawLineOrderPopup;
                    if (popup != null) {
                        popup.dismiss();
                        DrawLineState.isDrawing = false;
                    }
                    notifyOrderChange();
                    return;
                }
            case com.dalhwkhw.moni.R.id.iv_order_start:
                {
                    String loginKey = AppConfig.KEY_LOGIN;
                    Boolean falseValue = Boolean.FALSE;
                    // Same flow as rl_order, but without the serverModelRestricted check.
                    if ((Boolean) SharedPrefs.get(loginKey, falseValue)) {
                        if (showOrderLine) {
                            int type = currentPage;
                            // If the fragment for the current chart has not finished loading, the
                            // click is ignored without a message.
                            if (type == 1) {
                                if (!minuteFragment.dataLoaded) {
                                    return;
                                }
                            } else if (type == 2 && !kLineFragment.historyLoaded) {
                                return;
                            }
                            DrawLineState.isDrawing = true;
                            showDrawLineOrder();
                            // Clearing the flag stops a second click from opening another popup
                            // until iv_order reloads it from preferences.
                            showOrderLine = falseValue;
                            notifyOrderChange();
                            if (currentPage == 2) {
                                handler = workHandler;
                                runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        MarketActivity.getOrderManager(MarketActivity.this).refreshChart(MarketActivity.getCurrentContract(MarketActivity.this), -1);
                                    }
                                };
                                handler.postDelayed(runnable, 300L);
                                return;
                            }
                            return;
                        }
                        // Shown when the order line is switched off in preferences.
                        ToastUtils.showToast(this,
                                "\u8bf7\u5148\u5728\u8bbe\u7f6e\u91cc\u9009\u62e9\u663e\u793a\u6761\u4ef6\u5355\u7ebf");
                        return;
                    }
                    break;
                }
            case com.dalhwkhw.moni.R.id.iv_stop_loss:
                {
                    stopLossImage.setVisibility(8);
                    collectImage.setVisibility(0);
                    searchImage.setVisibility(0);
                    lightOrderImage.setVisibility(0);
                    if (currentPage == 2) {
                        timeImage.setVisibility(0);
                    } else {
                        timeImage.setVisibility(8);
                    }
                    rightMenuLayout.setVisibility(0);
                    Boolean defaultShow = Boolean.TRUE;
                    // Both flags use the same default, and either one being true lets rl_stop_loss
                    // start drawing.
                    showPositionLine = (Boolean) SharedPrefs.get("isShowPositionLine", defaultShow);
                    showStopLossLine = (Boolean) SharedPrefs.get("isShowStopLossLine", defaultShow);
                    PopupWindow popup = stopProfitLossPopup;
                    if (popup != null) {
                        popup.dismiss();
                        DrawLineState.isDrawing = false;
                    }
                    refreshAll();
                    if (currentPage == 2) {
                        // Unlike the other close actions, this one refreshes the K-line fragment
                        // directly and without a delay.
                        kLineFragment.refreshChart(currentContract, -1);
                    }
                    return;
                }
            case com.dalhwkhw.moni.R.id.iv_warning:
                {
                    warningImage.setVisibility(8);
                    collectImage.setVisibility(0);
                    searchImage.setVisibility(0);
                    lightOrderImage.setVisibility(0);
                    if (currentPage == 2) {
                        timeImage.setVisibility(0);
                    } else {
                        timeImage.setVisibility(8);
                    }
                    rightMenuLayout.setVisibility(0);
                    showWarningLine = (Boolean) SharedPrefs.get("isShowWarningLine", Boolean.TRUE);
                    PopupWindow popup = warningPopup;
                    if (popup != null) {
                        popup.dismiss();
                        DrawLineState.isDrawing = false;
                    }
                    updateSelectedWarning();
                    return;
                }
            case com.dalhwkhw.moni.R.id.light_order:
                if ((Boolean) SharedPrefs.get(AppConfig.KEY_LOGIN, Boolean.FALSE)) {
                    showOrderOptionPopup(drawerLayout);
                    return;
                }
                break;
            case com.dalhwkhw.moni.R.id.money_Data:
                if ((Boolean) SharedPrefs.get(AppConfig.KEY_LOGIN, Boolean.FALSE)) {
                    showMoneyData();
                    return;
                }
                break;
            case com.dalhwkhw.moni.R.id.myself_content:
                intent = new Intent(this, MyCollectContractManageActivity.class);
                startActivity(intent);
                return;
            case com.dalhwkhw.moni.R.id.right:
                // 5 is Gravity.RIGHT, the side the menu drawer opens from. The second argument
                // animates the close.
                drawerLayout.closeDrawer(5, true);
                return;
            case com.dalhwkhw.moni.R.id.rl_analysis:
                if (showAnalysisLine) {
                    // On the minute chart, drawing is allowed only when getSelectedDay() returns
                    // 0.
                    if (currentPage == 1 && minuteFragment.getSessionType() != 0) {
                        message = "\u4ec5\u663e\u793a\u5f53\u65e5\u5206\u65f6\u624d\u80fd\u753b\u7ebf";
                        ToastUtils.showToast(this, message);
                        return;
                    }
                    DrawLineState.isDrawing = true;
                    showDrawLineAnalysis();
                    // Set to FALSE while drawing, and reloaded from preferences by iv_analysis.
                    showAnalysisLine = Boolean.FALSE;
                    loadLineAnalysis();
                    if (currentPage == 2) {
                        handler = workHandler;
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                MarketActivity.getOrderManager(MarketActivity.this).refreshChart(MarketActivity.getCurrentContract(MarketActivity.this), -1);
                            }
                        };
                        handler.postDelayed(runnable, 300L);
                        return;
                    }
                    return;
                }
                hint = "\u8bf7\u5148\u5728\u8bbe\u7f6e\u91cc\u9009\u62e9\u663e\u793a\u753b\u7ebf\u5206\u6790";
                ToastUtils.showToast(this, hint);
                return;
            case com.dalhwkhw.moni.R.id.rl_analysis_manage:
                intent = new Intent(activityRef.get(), AnalysisLineManageActivity.class);
                startActivity(intent);
                return;
            case com.dalhwkhw.moni.R.id.rl_clear_cur_data:
                showClearCacheDialog();
                return;
            case com.dalhwkhw.moni.R.id.rl_drawline_warning:
                // Drawing a warning line needs overlay permission. The request code (1 here, 0 for
                // price warnings) tells the two requests apart.
                if (!Settings.canDrawOverlays(activityRef.get())) {
                    showOverlayPermissionDialog(1);
                    return;
                }
                if (showWarningLine) {
                    showDrawLineWarning();
                    return;
                }
                hint = "\u8bf7\u5148\u5728\u8bbe\u7f6e\u91cc\u9009\u62e9\u663e\u793a\u9884\u8b66\u7ebf";
                ToastUtils.showToast(this, hint);
                return;
            case com.dalhwkhw.moni.R.id.rl_order:
                {
                    // When the server model is restricted, the order line cannot be drawn,
                    // whatever the login state.
                    if (serverModelRestricted) {
                        resources = getResources();
                        stringId = com.dalhwkhw.moni.R.string.serverModleResuseToCondition;
                        message = resources.getString(stringId);
                        ToastUtils.showToast(this, message);
                        return;
                    }
                    String loginKey = AppConfig.KEY_LOGIN;
                    Boolean falseValue = Boolean.FALSE;
                    if ((Boolean) SharedPrefs.get(loginKey, falseValue)) {
                        if (showOrderLine) {
                            int type = currentPage;
                            if (type == 1) {
                                if (!minuteFragment.dataLoaded) {
                                    return;
                                }
                            } else if (type == 2 && !kLineFragment.historyLoaded) {
                                return;
                            }
                            DrawLineState.isDrawing = true;
                            showDrawLineOrder();
                            showOrderLine = falseValue;
                            notifyOrderChange();
                            if (currentPage == 2) {
                                handler = workHandler;
                                runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        MarketActivity.getOrderManager(MarketActivity.this).refreshChart(MarketActivity.getCurrentContract(MarketActivity.this), -1);
                                    }
                                };
                                handler.postDelayed(runnable, 300L);
                                return;
                            }
                            return;
                        }
                        ToastUtils.showToast(this,
                                "\u8bf7\u5148\u5728\u8bbe\u7f6e\u91cc\u9009\u62e9\u663e\u793a\u6761\u4ef6\u5355\u7ebf");
                        return;
                    }
                    break;
                }
            case com.dalhwkhw.moni.R.id.rl_price_warning:
                if (!Settings.canDrawOverlays(activityRef.get())) {
                    showOverlayPermissionDialog(0);
                    return;
                }
                showPriceWarning();
                return;
            case com.dalhwkhw.moni.R.id.rl_price_warning_manage:
                intent = new Intent(activityRef.get(), PriceWarningListManageActivity.class);
                startActivity(intent);
                return;
            case com.dalhwkhw.moni.R.id.rl_stop_loss:
                {
                    if (serverModelRestricted) {
                        resources = getResources();
                        stringId = com.dalhwkhw.moni.R.string.serverModleResuseToStopAndSurp;
                        message = resources.getString(stringId);
                        ToastUtils.showToast(this, message);
                        return;
                    }
                    String loginKey = AppConfig.KEY_LOGIN;
                    Boolean falseValue = Boolean.FALSE;
                    if ((Boolean) SharedPrefs.get(loginKey, falseValue)) {
                        // Drawing needs at least one of the position line or the stop-loss line to
                        // be enabled.
                        if (!showPositionLine && !showStopLossLine) {
                            hint = "\u5f53\u524d\u4e0d\u652f\u6301\u6b62\u76c8\u6b62\u635f\u753b\u7ebf";
                            ToastUtils.showToast(this, hint);
                            return;
                        }
                        DrawLineState.isDrawing = true;
                        showDrawLineStopProfit();
                        // Both flags are cleared together and restored together by iv_stop_loss.
                        showPositionLine = falseValue;
                        showStopLossLine = falseValue;
                        refreshAll();
                        if (currentPage == 2) {
                            handler = workHandler;
                            runnable = new Runnable() {
                                @Override
                                public void run() {
                                    MarketActivity.getOrderManager(MarketActivity.this).refreshChart(MarketActivity.getCurrentContract(MarketActivity.this), -1);
                                }
                            };
                            handler.postDelayed(runnable, 300L);
                            return;
                        }
                        return;
                    }
                    break;
                }
            case com.dalhwkhw.moni.R.id.rlyt_check_while:
                // Reads the stored theme, using Config.isDefaultLight as the default. Then it
                // switches to the opposite theme and records the new choice before
                // applyThemeChange runs.
                if (PrefsUtils.read(this, "theme_config", Config.isDefaultLight)) {
                    setTheme(com.dalhwkhw.moni.R.style.ThemeDark);
                    Config.setDefaultLight_my(false);
                } else {
                    setTheme(com.dalhwkhw.moni.R.style.ThemeLight);
                    Config.setDefaultLight_my(true);
                }
                restartActivity();
                return;
            case com.dalhwkhw.moni.R.id.rlyt_clear:
                // Asks for confirmation first. Only the positive button dismisses the dialog and
                // calls logoutAndRestart.
                alertDialog.build().setTitle("\u63d0\u793a")
                        .setMessage("\u6e05\u9664\u7f13\u5b58\u4f1a\u91cd\u542f\u5e94\u7528\uff0c\u786e\u5b9a\u6267\u884c?")
                        .setNegativeButton("\u53d6\u6d88", null).setPositiveButton("\u786e\u5b9a", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MarketActivity.getAlertDialog(MarketActivity.this).dismiss();
                        MarketActivity.this.logoutAndRestart();
                    }
                }).show();
                return;
            case com.dalhwkhw.moni.R.id.rlyt_exit:
                {
                    String loginKey = AppConfig.KEY_LOGIN;
                    Boolean falseValue = Boolean.FALSE;
                    if ((Boolean) SharedPrefs.get(loginKey, falseValue)) {
                        marketUsernameText.setText("");
                        marketUsernameText.setVisibility(8);
                        // The stored login flag is cleared before the trade logout is queued. Any
                        // login check made after this point treats the user as logged out.
                        SharedPrefs.put(AppConfig.KEY_LOGIN, falseValue);
                        SharedPrefs.remove("RiskHint");
                        SharedPrefs.put("updateriskratio", falseValue);
                        ActivityLogger.getInstance(this).log("\u9000\u51fa\u767b\u5f55");
                        EventLogger.getInstance(this).log("", "\u9000\u51fa\u767b\u5f55");
                        // The trade API logout runs on the background executor. The image updates
                        // after it are posted to the UI thread.
                        BackgroundExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                SessionManager.getInstance().getTradeSession().logout(0);
                            }
                        });
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The flag is cleared just before it is read, so the branch below
                                // normally picks right_iv.
                                NoticeManager.getInstance().setHasNew(false);
                                ImageView view;
                                Resources resources;
                                int drawableId;
                                if (NoticeManager.getInstance().hasNew()) {
                                    view = MarketActivity.getRightMenuIcon(MarketActivity.this);
                                    resources = MarketActivity.this.getResources();
                                    drawableId = com.dalhwkhw.moni.R.drawable.right_iv_ture;
                                } else {
                                    view = MarketActivity.getRightMenuIcon(MarketActivity.this);
                                    resources = MarketActivity.this.getResources();
                                    drawableId = com.dalhwkhw.moni.R.drawable.right_iv;
                                }
                                view.setImageDrawable(resources.getDrawable(drawableId));
                                MarketActivity.getMessageImage(MarketActivity.this)
                                        .setImageDrawable(MarketActivity.this.getResources()
                                        .getDrawable(com.dalhwkhw.moni.R.drawable.message));
                            }
                        });
                        logoutIfNotLoggedIn();
                    } else {
                        navigateToLogin();
                    }
                    // Runs after both the logout path and the login path, so the drawer always
                    // closes.
                    drawerLayout.closeDrawer(5);
                    return;
                }
            case com.dalhwkhw.moni.R.id.rlyt_history_result:
                if ((Boolean) SharedPrefs.get(AppConfig.KEY_LOGIN, Boolean.FALSE)) {
                    intent = new Intent(activityRef.get(), FindCloseBill.class);
                    startActivity(intent);
                    return;
                }
                break;
            case com.dalhwkhw.moni.R.id.rlyt_yqzz:
                if ((Boolean) SharedPrefs.get(AppConfig.KEY_LOGIN, Boolean.FALSE)) {
                    // The flag is set before login is called. The login uses the stored user name,
                    // the stored password passed through AppConfig.decrypt, and the device id.
                    busy = true;
                    SessionManager.getInstance().getTradeSession().login((String) SharedPrefs.get("UserName", ""), AppConfig.decrypt((String) SharedPrefs.get("password", "")), AppConfig.getDeviceId(this));
                    return;
                }
                break;
            case com.dalhwkhw.moni.R.id.search:
                {
                    Intent searchIntent = new Intent(this, SearchActivity.class);
                    // Started for a result with request code 1, with flag 2 passed in the extras.
                    searchIntent.putExtra("flag", 2);
                    startActivityForResult(searchIntent, 1);
                    return;
                }
            case com.dalhwkhw.moni.R.id.short_time_line:
                // Opens the short time line view anchored to its layout, and then closes every
                // open drawer.
                showTimeLineMenu(shortTimeLineLayout);
                drawerLayout.closeDrawers();
                return;
            case com.dalhwkhw.moni.R.id.stop_profit_loss:
                showStopProfitLossPopup();
                return;
            case com.dalhwkhw.moni.R.id.system_setting:
                intent = new Intent(this, SystemSetting.class);
                startActivity(intent);
                return;
            case butterknife.R.id.time:
                showTimePeriodPopup();
                return;
            default:
                return;
        }
        // Actions that need a logged-in user fall through to the login screen
        navigateToLogin();
    }

    @Override
    protected void onDestroy() {
        // Everything after super.onDestroy sits in one try block, so the first step that throws
        // skips all the cleanup after it.
        super.onDestroy();
        stopRefreshTimer();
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
            if (drawLineOrderPopup != null) {
                if (drawLineOrderPopup.isShowing()) {
                    drawLineOrderPopup.dismiss();
                    PreferenceKeys.popupShowing = false;
                }
                drawLineOrderPopup = null;
            }
            if (drawLineAnalysisPopup != null) {
                if (drawLineAnalysisPopup.isShowing()) {
                    drawLineAnalysisPopup.dismiss();
                    PreferenceKeys.popupShowing = false;
                }
                drawLineAnalysisPopup = null;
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
            workHandler.removeCallbacksAndMessages(null);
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
                loadPriceWarnings();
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
        onTabChecked(position);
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
        boolean userLoggedIn = (Boolean) SharedPrefs.get(AppConfig.KEY_LOGIN, false);
        FlashAnimator.with(this, flushIcon).start();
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
                this.minuteFragment.refreshContract(currentContract, -1);
            }
            if (this.kLineFragment != null) {
                this.kLineFragment.refreshChart(currentContract, -1);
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
        // clears workHandler.
        if (getTradeChannel() != null) {
            MarketDataManager.getInstance().requestOrders(rtnOrderCallback, null);
        } else {
            workHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    subscribeRtnOrder();
                }
            }, 50);
        }
    }

    /**
     * Returns the held list itself, or null before positions are set, so callers must check for
     * null and should not modify it.
     */
    public List<PositionData> getPositionData() {
        return positionDataList;
    }

    /*
    交易list添加或更新
    * */
    public void updateTradeList(final RtnTradeOuterClass.RtnTrade onRtntrade) {
        if (_tradeOriginalList==null) {
            _tradeOriginalList = new ArrayList<RspTradeOuterClass.RspTrade>();
        }
        // Both the detail and merged lists are rebuilt under this lock, and the null check on the
        // push comes after the lock is taken.
        synchronized (_tradeOriginalList) {
            if (onRtntrade == null){
                return;
            }
            if(!onRtntrade.getBaseInfo().getBlsLast()) {
                if (_tradeOriginalList != null && _tradeOriginalList.size() > 0) {
                    // Only a trade not already in the list is added; a repeated push leaves the
                    // details as they are.
                    if (indexOfTrade(_tradeOriginalList, null, onRtntrade) == -1) {
                        // The list always ends with a summary row, so the newest trade replaces
                        // that row and a fresh summary is appended below. An update arriving while
                        // the list is still empty changes nothing here.
                        _tradeOriginalList.remove(_tradeOriginalList.size() - 1);
                        int volume = getCommodityDot(onRtntrade);
                        double closePro = getCurrencyRate(onRtntrade);
                        _tradeOriginalList.add(_tradeOriginalList.size(), toRspTrade(onRtntrade, volume,closePro));
                        if (isProfitInBaseCurrency) {
                            //修改为基础货币
                            int size = _tradeOriginalList.size();
                            RspTradeOuterClass.RspTrade old = _tradeOriginalList.get(size - 1);
                            RspTradeOuterClass.RspTrade.Builder builder =  old.toBuilder();
                            // Commission and close profit are scaled by the trade rate, e.g.
                            // commission 2.5 at rate 7.0 becomes 17.5.
                            double l1 = builder.getCommission() * old.getTradeRate_();
                            builder.setCommission(l1);
                            double l2 = builder.getCloseProfit() * old.getTradeRate_();
                            builder.setCloseProfit(l2);
                            RspTradeOuterClass.RspTrade rspTrade = builder.build();
                            // Rate and dot are set on the built message rather than the builder,
                            // so they are copied across by hand.
                            rspTrade.setTradeRate_(old.getTradeRate_());
                            rspTrade.setMarketDot_(old.getMarketDot_());
                            _tradeOriginalList.set(_tradeOriginalList.size() - 1, rspTrade);
                        }
                    }

                    if (_tradeOriginalList != null && _tradeOriginalList.size() > 0) {
                        int totalVolume = 0;
                        for (int zz = 0; zz < _tradeOriginalList.size(); zz++) {
                            totalVolume += _tradeOriginalList.get(zz).getVolume();
                        }
                        RspTradeOuterClass.RspTrade.Builder b = RspTradeOuterClass.RspTrade.newBuilder();
                        b.setExchangeNo("");
                        b.setCommodityNo("");
                        b.setContractNo("");
                        // The summary row has empty identifiers and zero money fields. Its name
                        // counts the detail rows and its volume sums them, e.g. trades of 3 and 2
                        // lots give "汇总(2)" with volume 5.
                        b.setContractName("汇总("+ _tradeOriginalList.size()+")");
                        b.setCurrencyNo("");
                        b.setExchangeName("");
                        b.setCommodityType(von);
                        b.setVolume(totalVolume);
                        b.setCloseProfit(0);
                        b.setPrice(0);
                        b.setCommission(0);
                        b.setDirection(EnumList.MLSideType.ML_SIDE_BUY);
                        b.setServiceTradeTime("");
                        _tradeOriginalList.add(_tradeOriginalList.size(), b.build());
                        if(_tradeCombineList!=null){
                            _tradeCombineList.clear();
                        }
                        Map<String, ArrayList<RspTradeOuterClass.RspTrade>> mapTrade = new HashMap<>();
                        if (_tradeOriginalList != null && _tradeOriginalList.size() > 0) {
                            // The bound stops one short so the trailing summary row is never
                            // grouped. The key joins exchange, commodity, contract, direction
                            // number and position effect number.
                            for (int i = 0; i < _tradeOriginalList.size()-1; i++) {  //按照合约组合键分区   <key组合键,集合value>
                                ArrayList<RspTradeOuterClass.RspTrade> m;
                                if (mapTrade.containsKey(_tradeOriginalList.get(i).getExchangeNo() + _tradeOriginalList.get(i).getCommodityNo() + _tradeOriginalList.get(i).getContractNo() + _tradeOriginalList.get(i).getDirection().getNumber() + _tradeOriginalList.get(i).getPositionEffect().getNumber())) {
                                    m = mapTrade.get(_tradeOriginalList.get(i).getExchangeNo() + _tradeOriginalList.get(i).getCommodityNo() + _tradeOriginalList.get(i).getContractNo() + _tradeOriginalList.get(i).getDirection().getNumber() + _tradeOriginalList.get(i).getPositionEffect().getNumber());
                                    m.add(_tradeOriginalList.get(i));
                                } else {
                                    m = new ArrayList<RspTradeOuterClass.RspTrade>();
                                    m.add(_tradeOriginalList.get(i));
                                    mapTrade.put(_tradeOriginalList.get(i).getExchangeNo() + _tradeOriginalList.get(i).getCommodityNo() + _tradeOriginalList.get(i).getContractNo() + _tradeOriginalList.get(i).getDirection().getNumber() + _tradeOriginalList.get(i).getPositionEffect().getNumber(), m);
                                }
                            }
                        }

                        for (Map.Entry<String, ArrayList<RspTradeOuterClass.RspTrade>> entry : mapTrade.entrySet()) {//取出每个分组并相加
                            ArrayList<RspTradeOuterClass.RspTrade> tl = entry.getValue();
                            String exchangeNo = null;
                            String commodityNo = null;
                            String contractNo = null;
                            String contractName = null;
                            String currencyNo = null;
                            String exchangeName = null;
                            EnumList.MLSideType direction = null;
                            double closePrice = 0,commission = 0,tradeRate = 0,savePrice = 0;
                            int volume = 0,marketDot = 0;
                            String tradeDateTime = null;

                            // Summed fields add up over the group. Every other field keeps the
                            // value of the group's last trade.
                            for (int j = 0; j < tl.size(); j++) {
                                exchangeNo = tl.get(j).getExchangeNo();
                                commodityNo = tl.get(j).getCommodityNo();
                                contractName = tl.get(j).getContractName();
                                contractNo = tl.get(j).getContractNo();
                                currencyNo = tl.get(j).getCurrencyNo();
                                exchangeName = tl.get(j).getExchangeName();
                                // This writes the fields von and oft, not locals. The summary rows
                                // built next take von from whichever group the HashMap visited
                                // last.
                                von = tl.get(j).getCommodityType();
                                oft = tl.get(j).getPositionEffect();
                                closePrice += tl.get(j).getCloseProfit();
                                volume += tl.get(j).getVolume();
                                savePrice += tl.get(j).getPrice() * tl.get(j).getVolume();
                                tl.get(j).getLocalMatchNo();
                                direction = tl.get(j).getDirection();
                                commission += tl.get(j).getCommission();
                                // The first usable time is kept as it is. After that, the current
                                // trade's time replaces it when DateUtils.timeDiff of kept and
                                // current is positive. The "T" separator is swapped for a space
                                // before parsing, and a parse failure keeps the previous value.
                                if(tradeDateTime==null||tradeDateTime.isEmpty()||dateFormat2==null) {
                                    tradeDateTime = tl.get(j).getTradeDateTime();
                                } else {
                                    try {
                                        Date tmpDate = dateFormat2.parse(tradeDateTime.replace("T", " "));
                                        if(DateUtils.timeDiff(tmpDate, dateFormat2.parse(tl.get(j).getTradeDateTime().replace("T", " ")))>0 ){
                                            tradeDateTime = tl.get(j).getTradeDateTime();
                                        }

                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                                marketDot = tl.get(j).getMarketDot_();
                                tradeRate = tl.get(j).getTradeRate_();
                            }
                            RspTradeOuterClass.RspTrade.Builder builder = RspTradeOuterClass.RspTrade.newBuilder();
                            builder.setExchangeNo(exchangeNo);
                            builder.setCommodityNo(commodityNo);
                            builder.setContractNo(contractNo);
                            builder.setContractName(contractName);
                            builder.setCurrencyNo(currencyNo);
                            builder.setExchangeName(exchangeName);
                            builder.setCommodityType(von);
                            builder.setVolume(volume);
                            builder.setCloseProfit(closePrice);
                            builder.setCommission(commission);
                            // This is the volume-weighted average price, e.g. 2 lots at 100 and 1
                            // lot at 103 give 303 / 3 = 101. If a group's volume sums to 0, the
                            // double division yields NaN or Infinity rather than throwing.
                            double d = savePrice/volume;
                            builder.setPrice(d);
                            builder.setDirection(direction);
                            builder.setTradeDateTime(tradeDateTime);
                            builder.setPositionEffect(oft);
                            RspTradeOuterClass.RspTrade p = builder.build();
                            p.setMarketDot_(marketDot);
                            p.setTradeRate_(tradeRate);
                            _tradeCombineList.add(p);
                        }
                        int totalVolume2;
                        if (_tradeCombineList != null) {
                            totalVolume2 = 0;
                            for (int zz = 0; zz < _tradeCombineList.size(); zz++) {
                                totalVolume2 += _tradeCombineList.get(zz).getVolume();
                            }
                        } else {
                            totalVolume2 = 0;
                        }
                        // The merged list gets its own trailing summary row, counted over the
                        // merged groups only.
                        RspTradeOuterClass.RspTrade.Builder b2 = RspTradeOuterClass.RspTrade.newBuilder();
                        b2.setExchangeNo("");
                        b2.setCommodityNo("");
                        b2.setContractNo("");
                        b2.setContractName("汇总("+ _tradeCombineList.size()+")");
                        b2.setCurrencyNo("");
                        b2.setExchangeName("");
                        b2.setCommodityType(von);
                        b2.setVolume(totalVolume2);
                        b2.setCloseProfit(0);
                        b2.setPrice(0);
                        b2.setCommission(0);
                        b2.setDirection(EnumList.MLSideType.ML_SIDE_BUY);
                        b2.setServiceTradeTime("");
                        _tradeCombineList.add(_tradeCombineList.size(), b2.build());
                    }
                }
            }else{
                // A push flagged as last closes the batch: both lists are sorted newest first and
                // sizes are logged, with no trade added.
                if(_tradeCombineList != null && _tradeOriginalList != null) {
                    sortTradesByTime(_tradeCombineList);
                    sortTradesByTime(_tradeOriginalList);
                    ActivityLogger.getInstance(this).log("下单版页面接收到成交推送:成交合计集合长度为" + _tradeCombineList.size() + ",成交明细集合长度为" + _tradeOriginalList.size());
                }
            }
        }
    }

    public void requestBalanceBill() {
        if (getTradeChannel() != null) {
            MarketDataManager.getInstance().queryBalanceBill(balanceBillCallback, new MarketDataManager.MarketDataCallback() {
                @Override
                public void onResult(boolean ok) {
                    setFundLoaded(ok);
                }
            });
        } else {
            // Failure is reported first, then the query is retried every 50 ms until a trade
            // channel exists. There is no retry limit.
            setFundLoaded(false);
            workHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestBalanceBill();
                }
            }, 50);
        }
    }

    public double getPreSettlementPrice() {
        return preSettlementPrice;
    }

    /**
     * Pushes are ignored until position details have been loaded. The refresh steps follow only
     * after the position data is updated and merged.
     */
    public void onPositionDetailChanged(RtnPositionDetailOuterClass.RtnPositionDetail positionDetail) {
        if(agreements != null && agreements.size()>0) {
            onRtnPositionDetail(positionDetail);
            updateSummaryRow();
            mergeAgreements();
            if (listDataChanged != null) {
                listDataChanged.onRefresh();
            }
            if(popup !=null) {
                popup.refreshFromActivityList();
            }
            refreshAll();
            dismissStopProfitPopup();
            ActivityLogger.getInstance(this).log("下单版页面持仓变动推送:持仓集合长度为"+agreementList.size()+",持仓明细集合长度为" + agreements.size());
        }
    }

    public void requestPositionDetail() {
        if (getTradeChannel() != null) {
            MarketDataManager.getInstance().queryPositionDetail(positionDetailCallback, new MarketDataManager.MarketDataCallback() {
                @Override
                public void onResult(boolean ok) {
                    setPositionLoaded(ok);
                }
            });
        } else {
            // Same pattern as the balance bill: report failure, then poll every 50 ms for a trade
            // channel.
            setPositionLoaded(false);
            workHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestPositionDetail();
                }
            }, 50);
        }

    }

    /**
     * The casts rely on page 0 being PositionFragment2 and page 3 being MarketTradeFragment. Other
     * pages are not scrolled.
     */
    public void scrollCurrentPage(int x) {
        if (orderFragment != null && orderFragment.getPagerAdapter()!= null &&orderFragment.getViewPager() != null) {
            if (orderFragment.getViewPager().getCurrentItem() == 0) {
                PositionFragment2 positionFragment2 = (PositionFragment2) orderFragment.getPagerAdapter().getItem(0);
                View sv = positionFragment2.getBottomScrollView();
                sv.scrollTo(x,0);
            } else if (orderFragment.getViewPager().getCurrentItem() == 3) {
                MarketTradeFragment tradeFragment = (MarketTradeFragment) orderFragment.getPagerAdapter().getItem(3);
                View sv = tradeFragment.getBottomScrollView();
                sv.scrollTo(x,0);
            }
        }
    }

    public void sortTradesByTime(ArrayList<RspTradeOuterClass.RspTrade> trades) {
        if(trades == null)
            return;
        synchronized (trades) {
            try{
                if (trades.size() > 1) {
                    // 最后一项为汇总行，不参与排序
                    List<RspTradeOuterClass.RspTrade> tmpTradeList = trades.subList(0,trades.size() - 1);

                    // This is an exchange sort that puts later times first. Pairs where either
                    // date fails to parse are left unswapped, and any exception ends sorting
                    // silently.
                    for (int i = 0; i < tmpTradeList.size() - 1; i++) {
                        for (int j = i + 1; j < tmpTradeList.size(); j++) {
                            Date datei = DateUtils.parseDate(tmpTradeList.get(i).getTradeDateTime().replace("T", " "));
                            Date datej = DateUtils.parseDate(tmpTradeList.get(j).getTradeDateTime().replace("T", " "));
                            if (datei != null && datej != null) {
                                // 若第i位日期小于后面某一位，则交换
                                if (datei.before(datej)) {
                                    RspTradeOuterClass.RspTrade k = tmpTradeList.get(i);
                                    tmpTradeList.set(i, tmpTradeList.get(j));
                                    tmpTradeList.set(j, k);
                                }
                            }
                        }
                    }
                }
            }catch (Exception e) {
            }
        }
    }

    /**
     * This is delivered on a background thread, so showing the notice hops to the UI thread. Only
     * level 1 notices are shown.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void receivePushImportNoticeEvent(final NoticeManager.ImportNoticeEvent event) {
        if (event != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (event.getNotice().getNoticeLevel() == 1) {
                        showNoticeBanner();
                    }
                }
            });
        }
    }

    /**
     * This installs rtnPositionDetailCallback once a trade channel exists, polling every
     * 50 ms until then.
     */
    public void unregisterRtnPositionDetail() {
        if (getTradeChannel() != null) {
            MarketDataManager.getInstance().setRtnPositionDetailCallback(rtnPositionDetailCallback);
        } else {
            workHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    unregisterRtnPositionDetail();
                }
            }, 50);
        }
    }

    /**
     * Orders are sorted newest first by insert time, the same way trades are, but without a
     * trailing summary row.
     */
    public void sortOrdersByTime(){
        try{
            if (orders != null && orders.size() > 0) {
                for (int i = 0; i < orders.size() - 1; i++) {
                    for (int j = i + 1; j < orders.size(); j++) {
                        Date datai = DateUtils.parseDate(orders.get(i).getInsertDateTime().replace("T", " "));
                        Date dataj = DateUtils.parseDate(orders.get(j).getInsertDateTime().replace("T", " "));
                        if(datai != null && dataj != null) {
                            // 若第i位日期小于后面某一位，则交换
                            if (datai.before(dataj)) {
                                RspOrderOuterClass.RspOrder k = orders.get(i);
                                orders.set(i, orders.get(j));
                                orders.set(j, k);
                            }
                        }
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Date parseDateTime(String dataTime) {
        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat simpledateformat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");

        return  simpledateformat.parse(dataTime.replace("T", " "), pos);
    }

    /**
     * 订单添加到集合
     */
    public void updateOrderList(final RtnOrderOuterClass.RtnOrder rtnOrder) {
        if (rtnOrder == null){
            return;
        }
        if(!rtnOrder.getBaseInfo().getBlsLast()) {
            if (orders == null) {
                orders = new ArrayList<RspOrderOuterClass.RspOrder>();
            }
            showOrderStatus(rtnOrder);
            int volume = getCommodityDot(rtnOrder);
            synchronized (orders) {
                if (orders.size() > 0) {
                    //转换为rspOrder
                    int index  = indexOfOrder(orders, null, rtnOrder);
                    // A known order is replaced in place, keeping its position.
                    if (index != -1) {
                        orders.set(index, toRspOrder(rtnOrder, volume));
                    } else {
                        // A new order is appended and then the whole list is reversed, e.g. [A, B]
                        // plus C becomes [C, B, A].
                        orders.add(orders.size(), toRspOrder(rtnOrder, volume));
                        Collections.reverse(orders);
                    }
                } else {
                    // The first order goes in at position 0.
                    orders.add(0, toRspOrder(rtnOrder, volume));
                }
            }
        }else {
            ActivityLogger.getInstance(this).log("下单版页面接收到委托推送");
            refreshPendingOrders();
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
        if (stopProfitLossPopup != null && stopProfitLossPopup.isShowing()) {
            stopProfitLossPopup.reloadLines();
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
                                order.setMarketDot_(getCommodityDot(order));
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
                        MarketActivity.this.refreshHoldingTab();
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    public void startFlushAnimation() {
        FlashAnimator.with(MarketActivity.this, flushIcon).start();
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
                        SharedPrefs.put(AppConfig.KEY_LOGIN, true);
                        // The three flag checks are independent, so more than one of these actions
                        // can start after a single login.
                        if (isBusy(MarketActivity.this)){
                            // Opening the market page needs the stored insUserMgrMT value. The
                            // other two actions need both the market and the trade address, and
                            // each shows the same address error when one is missing.
                            if (StringUtils.isNotEmpty((String) SharedPrefs.get("insUserMgrMT", ""))) {
                                openMarketUrl();
                            } else {
                                ToastUtils.showAlternateToastPopup(MarketActivity.this,getResources().getString(R.string.addressException));
                            }
                        }

                        if (isAuthPending(MarketActivity.this)){

                            if (StringUtils.isNotEmpty(AppConfig.getMarketAddress(MarketActivity.this)) && StringUtils.isNotEmpty(AppConfig.getTradeAddress(MarketActivity.this))) {
                                openAuthPage();
                            } else {
                                ToastUtils.showAlternateToastPopup(MarketActivity.this,getResources().getString(R.string.addressException));
                            }
                        }

                        if (isIdeaPending(MarketActivity.this)){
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
        if ((boolean) SharedPrefs.get(AppConfig.KEY_LOGIN, false)) {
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
                                if (isAutoRefresh(MarketActivity.this)){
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
                        workHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pollQuoteConnection();
                            }
                        }, 50);
                    }
                } else {
                    workHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pollQuoteConnection();
                        }
                    }, 50);
                }

            } else {
                workHandler.postDelayed(new Runnable() {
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
        if ((boolean) SharedPrefs.get(AppConfig.KEY_LOGIN, false)) {
            if (getTradeChannel() != null) {
                channelConnected = SessionManager.getInstance().getSession().isConnected();
                if (channelConnected) {
                    if (isPaused2()) {
                        BackgroundExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                SessionManager.getInstance().getSession().refreshTrades();
                                if (isAutoRefresh(MarketActivity.this)){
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
                        workHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pollTradeConnection();
                            }
                        }, 50);
                    }
                } else {
                    workHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pollTradeConnection();
                        }
                    }, 50);

                }

            } else {
                workHandler.postDelayed(new Runnable() {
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
        return currencyLoaded;
    }

    /**
     * The request is held back and retried every 50 ms until the request session is connected.
     * Each retry sends the same function name, request id and context, and there is no limit on
     * attempts.
     */
    public void sendTradeRequest(String FuncName , String ReqId ,String context ) {
            tradeChannelConnected = SessionManager.getInstance().getMarketSession().isConnected();
            if (tradeChannelConnected) {
                SessionManager.getInstance().getMarketSession().subscribe(FuncName,  ReqId, context);
            } else {
                workHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendTradeRequest(FuncName,  ReqId, context);
                    }
                }, 50);
            }
    }

    static ArrayList getConditionOrders(MarketActivity activity) {
        return getConditionOrderRecords(activity);
    }

    static void updateConditionList(MarketActivity activity, List<RspQryConditionOrderOuterClass.RspQryConditionOrder> list) {
        activity.conditionOrderRecords = new ArrayList<>(list);
    }

    static ImageView getDotImage(MarketActivity activity) {
        return getFlushIcon(activity);
    }

    static AutoRelativeLayout getDrawLineWarningLayout(MarketActivity activity) {
        return activity.drawLineWarningLayout;
    }

    static KLineFragment getOrderManager(MarketActivity activity) {
        return getKLineFragment(activity);
    }

    static void setTabIndex(MarketActivity activity, int page) {
        setCurrentPage(activity, page);
    }

    static PriceFormatter getTradeDataHelper(MarketActivity activity) {
        return getPriceFormatter(activity);
    }

    static ImageView getRightImage(MarketActivity activity) {
        return getRightMenuIcon(activity);
    }

    static ArrayList<guadan> getPendingOrders(MarketActivity activity) {
        return activity.getPendingOrders();
    }

    static ArrayList<RspOrderOuterClass.RspOrder> getResponseList(MarketActivity activity) {
        return activity.getOrders();
    }

    static void setStopFlag(MarketActivity activity, boolean show) {
        activity.showStopLossLine = show;
    }

    static void setPositionFlag(MarketActivity activity, boolean show) {
        activity.showPositionLine = show;
    }

    static void setGuadanFlag(MarketActivity activity, boolean show) {
        activity.showGuadanLine = show;
    }

    static void setOrderLineFlag(MarketActivity activity, boolean show) {
        setShowOrderLine(activity, show);
    }

    static void setAnalysisFlag(MarketActivity activity, boolean show) {
        setShowAnalysisLine(activity, show);
    }

    static void setWarningFlag(MarketActivity activity, boolean show) {
        setShowWarningLine(activity, show);
    }

    static boolean getTradeFlag(MarketActivity activity) {
        return activity.showWarningLine;
    }

    static double getLimitHigh(MarketActivity activity) {
        return activity.currentPrice;
    }

    static boolean isIdeaPending(MarketActivity activity) {
        return activity.ideaPending;
    }

    static boolean isAuthPending(MarketActivity activity) {
        return activity.authPending;
    }

    static boolean hasPendingAction(MarketActivity activity) {
        return activity.relyPhone;
    }

    static boolean getResumeFlag(MarketActivity activity) {
        return activity.awaitingResult;
    }

    static void setPriceWarningShown(MarketActivity activity, boolean awaiting) {
        activity.awaitingResult = awaiting;
    }

    static boolean getStateFlag(MarketActivity activity) {
        return activity.marketReady;
    }

    static boolean getReadyFlag(MarketActivity activity) {
        return activity.tradeReady;
    }

    static void setSelectedCode(MarketActivity activity, String code) {
        activity.selectedCode = code;
    }

    // Position subscription is automatic only when the preference asks for it.
    private boolean isAutoSubscribeBlocked() {
        return !(Boolean) SharedPrefs.get(AppConfig.KEY_LOGIN, Boolean.FALSE);
    }

    private boolean isQuoteSubscribed() {
        return currentContract != null && MarketSubscriber.getInstance(getMarketChannel(), this).getSubscriptionCount(currentContract.getExchangeNo() + "," + currentContract.getCommodityNo() + "," + currentContract.getContractNo()) > 0;
    }

    public boolean isVisible() {
        return getWindow().getDecorView().isShown();
    }

    private void registerMarketCallbacks() {
        getMarketChannel().register(AddMarketResponseOuterClass.AddMarketResponse.class, addMarketCallback);
        getMarketChannel().register(SendMarketResposeOuterClass.SendMarketRespose.class, sendMarketCallback);
        getMarketChannel().register(SendMarketConllectResposeOuterClass.SendMarketConllectRespose.class, collectCallback);
    }

    // Tells the order board (TradeFragment) that positions, funds or trades changed.
    private void refreshHoldingTab() {
        if (listDataChanged != null) {
            listDataChanged.onRefresh();
        }
    }

    public void setRefreshCallback(RefreshCallback callback) {
        this.listDataChanged = callback;
    }

    private void showMoneyData() {
        drawerLayout.closeDrawer(Gravity.RIGHT);
        tradeRadioButton.setChecked(true);
    }

    public List<AgreementInfoBean> getAllAgreements() {
        return getAgreementList();
    }

    public void switchPanel(int type, int changeFlag) {
        switchAdjacentContract(type, changeFlag);
    }

    public void subscribeQuote(String exchangeNo, String commodityNo, String contractNo) {
        MarketSubscriber.getInstance(getMarketChannel(), this).subscribe(exchangeNo, commodityNo, contractNo);
    }

    // Forgets the last quote, so nothing of the previous contract is shown after a switch.
    public void resetQuotes() {
        sendMarketResponse = null;
        marketResponseList.clear();
    }

    public int getSubtotalMode() {
        return accountType;
    }

    public boolean isCommodityLoaded() {
        return commodityLoaded;
    }

    // Analysis lines show while their drawing popup is open, whatever the saved setting.
    public boolean isShowAnalysisTemp() {
        return drawLineAnalysisPopup != null && drawLineAnalysisPopup.isShowing();
    }

    // Receives touch events forwarded from the activity
    public interface TouchInterceptor {
        boolean onTouch(MotionEvent event);

        default boolean onInterceptTouch(MotionEvent event) {
            return onTouch(event);
        }
    }

    public interface OnTouchInterceptor {
        boolean onTouch(MotionEvent event);
    }

    /**
     * This callback takes no arguments and returns nothing. klineCallback holds one of these.
     */
    public interface RefreshCallback {
        void onRefresh();
    }

    //-- popup弹窗关闭时的监听
    class PopupDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            // Puts the window back to full opacity when the popup closes.
            MarketActivity.this.setBackgroundAlpha(1.0f);
        }
    }

    // 条件单状态推送：记录日志并更新条件单列表
    class ConditionOrderReceiver extends BroadcastReceiver {

        /**
         * Runs for each condition-order push. Logging and list maintenance depend only on the
         * numeric status, and the badge refresh at the end runs even when the intent carries no
         * order.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing "content" extra yields null, which skips both switches and goes straight
            // to the badge refresh.
            RspQryConditionOrderOuterClass.RspQryConditionOrder order = (RspQryConditionOrderOuterClass.RspQryConditionOrder) intent.getSerializableExtra("content");
            if (order != null) {
                // Statuses outside 0 to 7 fall through both switches, so they are neither logged
                // nor applied to the stored list.
                int status = order.getConditionStatus().getNumber();
                int timeCondition = order.getTimeCondition().getNumber();
                int dir = order.getDirection().getNumber();
                // Directions other than 1 or 2 leave this empty, so the log shows a blank
                // direction rather than failing.
                String directionText = "";
                if (dir == 1) {
                    directionText = "买入";
                } else if (dir == 2) {
                    directionText = "卖出";
                }
                // The same applies here: time conditions other than 0 or 1 are logged as an empty
                // validity type.
                String timeConditionText = "";
                if (timeCondition == 0) {
                    timeConditionText = "当日有效";
                } else if (timeCondition == 1) {
                    timeConditionText = "永久有效";
                }
                String finalTimeConditionText = timeConditionText;
                // The first switch only writes logs, and the second only changes the stored list.
                // A failure while logging therefore never stops the list update below.
                switch (status) {
                    case 0:                        // 待触发
                        try {
                            // The whole message, including the parsed creation time, is built
                            // before either logger is called. If the timestamp does not parse, the
                            // exception is swallowed and neither log line is written for this
                            // push. The "T" is replaced with a space so a date-time with a "T"
                            // separator can be read by the formatter from getDateFormat. The
                            // parsed Date is then printed back with the same formatter.
                            EventLogger.getInstance(MarketActivity.this).log("", "条件单推送:(待触发),委托单号:" + order.getLocalOrderNo() + ",订单类型:" + order.getOrderType() + ",交易所编号:" + order.getExchangeNo() + ",品种编号:" + order.getCommodityNo()+ ",品种类别:" + order.getCommodityType()+ ",合约名称：" + order.getContractName() + ",手数:" + order.getVolume() + ",买卖方向:" + directionText + ",条件价:" + order.getStopPrice() + ",委托价格:" + order.getLimitPrice() + ",止盈触发价:" + order.getStopSurplusTriggerPrice() + ",止损触发价:" + order.getStopLossTriggerPrice() + ",有效期类型:" + finalTimeConditionText + ",创建时间:" + getDateFormat(MarketActivity.this).format(getDateFormat(MarketActivity.this).parse(order.getInsertDateTime().replace("T", " "))));
                            // The activity log receives the same text as the event log, without
                            // the empty first argument.
                            ActivityLogger.getInstance(MarketActivity.this).log("条件单推送:(待触发),委托单号:" + order.getLocalOrderNo() + ",订单类型:" + order.getOrderType() + ",交易所编号:" + order.getExchangeNo() + ",品种编号:" + order.getCommodityNo()+ ",品种类别:" + order.getCommodityType()+ ",合约名称：" + order.getContractName() + ",手数:" + order.getVolume() + ",买卖方向:" + directionText + ",条件价:" + order.getStopPrice() + ",委托价格:" + order.getLimitPrice() + ",止盈触发价:" + order.getStopSurplusTriggerPrice() + ",止损触发价:" + order.getStopLossTriggerPrice() + ",有效期类型:" + finalTimeConditionText + ",创建时间:" + getDateFormat(MarketActivity.this).format(getDateFormat(MarketActivity.this).parse(order.getInsertDateTime().replace("T", " "))));
                        } catch (Exception e) {
                        }
                        break;
                    case 1:                         // 已触发
                        try {
                            EventLogger.getInstance(MarketActivity.this).log("", "条件单推送:(已触发),委托单号:" + order.getLocalOrderNo() + ",订单类型:" + order.getOrderType() + ",交易所编号:" + order.getExchangeNo() + ",品种编号:" + order.getCommodityNo()+ ",品种类别:" + order.getCommodityType()+ ",合约名称：" + order.getContractName() + ",手数:" + order.getVolume() + ",买卖方向:" + directionText + ",条件价:" + order.getStopPrice() + ",委托价格:" + order.getLimitPrice() + ",止盈触发价:" + order.getStopSurplusTriggerPrice() + ",止损触发价:" + order.getStopLossTriggerPrice() + ",有效期类型:" + finalTimeConditionText + ",创建时间:" + getDateFormat(MarketActivity.this).format(getDateFormat(MarketActivity.this).parse(order.getInsertDateTime().replace("T", " "))));
                            ActivityLogger.getInstance(MarketActivity.this).log("条件单推送:(已触发),委托单号:" + order.getLocalOrderNo() + ",订单类型:" + order.getOrderType() + ",交易所编号:" + order.getExchangeNo() + ",品种编号:" + order.getCommodityNo()+ ",品种类别:" + order.getCommodityType()+ ",合约名称：" + order.getContractName() + ",手数:" + order.getVolume() + ",买卖方向:" + directionText + ",条件价:" + order.getStopPrice() + ",委托价格:" + order.getLimitPrice() + ",止盈触发价:" + order.getStopSurplusTriggerPrice() + ",止损触发价:" + order.getStopLossTriggerPrice() + ",有效期类型:" + finalTimeConditionText + ",创建时间:" + getDateFormat(MarketActivity.this).format(getDateFormat(MarketActivity.this).parse(order.getInsertDateTime().replace("T", " "))));
                        } catch (Exception e) {
                        }
                        break;
                    case 2:                         // 已删除
                        try {
                            EventLogger.getInstance(MarketActivity.this).log("", "条件单推送:(已删除),委托单号:" + order.getLocalOrderNo() + ",订单类型:" + order.getOrderType() + ",交易所编号:" + order.getExchangeNo() + ",品种编号:" + order.getCommodityNo()+ ",品种类别:" + order.getCommodityType()+ ",合约名称：" + order.getContractName() + ",手数:" + order.getVolume() + ",买卖方向:" + directionText + ",条件价:" + order.getStopPrice() + ",委托价格:" + order.getLimitPrice() + ",止盈触发价:" + order.getStopSurplusTriggerPrice() + ",止损触发价:" + order.getStopLossTriggerPrice() + ",有效期类型:" + finalTimeConditionText + ",创建时间:" + getDateFormat(MarketActivity.this).format(getDateFormat(MarketActivity.this).parse(order.getInsertDateTime().replace("T", " "))));
                            ActivityLogger.getInstance(MarketActivity.this).log("条件单推送:(已删除),委托单号:" + order.getLocalOrderNo() + ",订单类型:" + order.getOrderType() + ",交易所编号:" + order.getExchangeNo() + ",品种编号:" + order.getCommodityNo()+ ",品种类别:" + order.getCommodityType()+ ",合约名称：" + order.getContractName() + ",手数:" + order.getVolume() + ",买卖方向:" + directionText + ",条件价:" + order.getStopPrice() + ",委托价格:" + order.getLimitPrice() + ",止盈触发价:" + order.getStopSurplusTriggerPrice() + ",止损触发价:" + order.getStopLossTriggerPrice() + ",有效期类型:" + finalTimeConditionText + ",创建时间:" + getDateFormat(MarketActivity.this).format(getDateFormat(MarketActivity.this).parse(order.getInsertDateTime().replace("T", " "))));
                        } catch (Exception e) {
                        }
                        break;
                    case 3:                         // 已过期
                        try {
                            EventLogger.getInstance(MarketActivity.this).log("", "条件单推送:(已过期),委托单号:" + order.getLocalOrderNo() + ",订单类型:" + order.getOrderType() + ",交易所编号:" + order.getExchangeNo() + ",品种编号:" + order.getCommodityNo()+ ",品种类别:" + order.getCommodityType()+ ",合约名称：" + order.getContractName() + ",手数:" + order.getVolume() + ",买卖方向:" + directionText + ",条件价:" + order.getStopPrice() + ",委托价格:" + order.getLimitPrice() + ",止盈触发价:" + order.getStopSurplusTriggerPrice() + ",止损触发价:" + order.getStopLossTriggerPrice() + ",有效期类型:" + finalTimeConditionText + ",创建时间:" + getDateFormat(MarketActivity.this).format(getDateFormat(MarketActivity.this).parse(order.getInsertDateTime().replace("T", " "))));
                            ActivityLogger.getInstance(MarketActivity.this).log("条件单推送:(已过期),委托单号:" + order.getLocalOrderNo() + ",订单类型:" + order.getOrderType() + ",交易所编号:" + order.getExchangeNo() + ",品种编号:" + order.getCommodityNo()+ ",品种类别:" + order.getCommodityType()+ ",合约名称：" + order.getContractName() + ",手数:" + order.getVolume() + ",买卖方向:" + directionText + ",条件价:" + order.getStopPrice() + ",委托价格:" + order.getLimitPrice() + ",止盈触发价:" + order.getStopSurplusTriggerPrice() + ",止损触发价:" + order.getStopLossTriggerPrice() + ",有效期类型:" + finalTimeConditionText + ",创建时间:" + getDateFormat(MarketActivity.this).format(getDateFormat(MarketActivity.this).parse(order.getInsertDateTime().replace("T", " "))));
                        } catch (Exception e) {
                        }
                        break;
                    case 4:                         // 下单成功
                        try {
                            EventLogger.getInstance(MarketActivity.this).log("", "条件单推送:(下单成功),委托单号:" + order.getLocalOrderNo() + ",订单类型:" + order.getOrderType() + ",交易所编号:" + order.getExchangeNo() + ",品种编号:" + order.getCommodityNo()+ ",品种类别:" + order.getCommodityType()+ ",合约名称：" + order.getContractName() + ",手数:" + order.getVolume() + ",买卖方向:" + directionText + ",条件价:" + order.getStopPrice() + ",委托价格:" + order.getLimitPrice() + ",止盈触发价:" + order.getStopSurplusTriggerPrice() + ",止损触发价:" + order.getStopLossTriggerPrice() + ",有效期类型:" + finalTimeConditionText + ",创建时间:" + getDateFormat(MarketActivity.this).format(getDateFormat(MarketActivity.this).parse(order.getInsertDateTime().replace("T", " "))));
                            ActivityLogger.getInstance(MarketActivity.this).log("条件单推送:(下单成功),委托单号:" + order.getLocalOrderNo() + ",订单类型:" + order.getOrderType() + ",交易所编号:" + order.getExchangeNo() + ",品种编号:" + order.getCommodityNo()+ ",品种类别:" + order.getCommodityType()+ ",合约名称：" + order.getContractName() + ",手数:" + order.getVolume() + ",买卖方向:" + directionText + ",条件价:" + order.getStopPrice() + ",委托价格:" + order.getLimitPrice() + ",止盈触发价:" + order.getStopSurplusTriggerPrice() + ",止损触发价:" + order.getStopLossTriggerPrice() + ",有效期类型:" + finalTimeConditionText + ",创建时间:" + getDateFormat(MarketActivity.this).format(getDateFormat(MarketActivity.this).parse(order.getInsertDateTime().replace("T", " "))));
                        } catch (Exception e) {
                        }
                        break;
                    case 5:                         // 下单失败
                        try {
                            // Only the failure status adds the error message from the base info.
                            // Any exception raised while reading that message is caught here and
                            // drops both log lines.
                            EventLogger.getInstance(MarketActivity.this).log("", "条件单推送:(下单失败),委托单号:" + order.getLocalOrderNo() + ",订单类型:" + order.getOrderType() + ",交易所编号:" + order.getExchangeNo() + ",品种编号:" + order.getCommodityNo()+ ",品种类别:" + order.getCommodityType()+ ",合约名称：" + order.getContractName() + ",手数:" + order.getVolume() + ",买卖方向:" + directionText + ",条件价:" + order.getStopPrice() + ",委托价格:" + order.getLimitPrice() + ",止盈触发价:" + order.getStopSurplusTriggerPrice() + ",止损触发价:" + order.getStopLossTriggerPrice() + ",有效期类型:" + finalTimeConditionText + ",创建时间:" + getDateFormat(MarketActivity.this).format(getDateFormat(MarketActivity.this).parse(order.getInsertDateTime().replace("T", " "))) + ",失败原因:" + order.getBaseInfo().getErrInfo().getErrorMsg());
                            // This failure reason uses a full-width colon, while the event log
                            // line above uses an ASCII one. Searches over the two logs must allow
                            // for both.
                            ActivityLogger.getInstance(MarketActivity.this).log("条件单推送:(下单失败),委托单号:" + order.getLocalOrderNo() + ",订单类型:" + order.getOrderType() + ",交易所编号:" + order.getExchangeNo() + ",品种编号:" + order.getCommodityNo()+ ",品种类别:" + order.getCommodityType()+ ",合约名称：" + order.getContractName() + ",手数:" + order.getVolume() + ",买卖方向:" + directionText + ",条件价:" + order.getStopPrice() + ",委托价格:" + order.getLimitPrice() + ",止盈触发价:" + order.getStopSurplusTriggerPrice() + ",止损触发价:" + order.getStopLossTriggerPrice() + ",有效期类型:" + finalTimeConditionText + ",创建时间:" + getDateFormat(MarketActivity.this).format(getDateFormat(MarketActivity.this).parse(order.getInsertDateTime().replace("T", " "))) + ",失败原因：" + order.getBaseInfo().getErrInfo().getErrorMsg());
                        } catch (Exception e) {
                        }
                        break;
                    case 6:                         // 已成交
                        try {
                            EventLogger.getInstance(MarketActivity.this).log("", "条件单推送:(已成交),委托单号:" + order.getLocalOrderNo() + ",订单类型:" + order.getOrderType() + ",交易所编号:" + order.getExchangeNo() + ",品种编号:" + order.getCommodityNo()+ ",品种类别:" + order.getCommodityType()+ ",合约名称：" + order.getContractName() + ",手数:" + order.getVolume() + ",买卖方向:" + directionText + ",条件价:" + order.getStopPrice() + ",委托价格:" + order.getLimitPrice() + ",止盈触发价:" + order.getStopSurplusTriggerPrice() + ",止损触发价:" + order.getStopLossTriggerPrice() + ",有效期类型:" + finalTimeConditionText + ",创建时间:" + getDateFormat(MarketActivity.this).format(getDateFormat(MarketActivity.this).parse(order.getInsertDateTime().replace("T", " "))));
                            ActivityLogger.getInstance(MarketActivity.this).log("条件单推送:(已成交),委托单号:" + order.getLocalOrderNo() + ",订单类型:" + order.getOrderType() + ",交易所编号:" + order.getExchangeNo() + ",品种编号:" + order.getCommodityNo()+ ",品种类别:" + order.getCommodityType()+ ",合约名称：" + order.getContractName() + ",手数:" + order.getVolume() + ",买卖方向:" + directionText + ",条件价:" + order.getStopPrice() + ",委托价格:" + order.getLimitPrice() + ",止盈触发价:" + order.getStopSurplusTriggerPrice() + ",止损触发价:" + order.getStopLossTriggerPrice() + ",有效期类型:" + finalTimeConditionText + ",创建时间:" + getDateFormat(MarketActivity.this).format(getDateFormat(MarketActivity.this).parse(order.getInsertDateTime().replace("T", " "))));

                        } catch (Exception e) {
                        }
                        break;
                    case 7:                         // 未激活
                        try {
                            EventLogger.getInstance(MarketActivity.this).log("", "条件单推送:(未激活),委托单号:" + order.getLocalOrderNo() + ",订单类型:" + order.getOrderType() + ",交易所编号:" + order.getExchangeNo() + ",品种编号:" + order.getCommodityNo()+ ",品种类别:" + order.getCommodityType()+ ",合约名称：" + order.getContractName() + ",手数:" + order.getVolume() + ",买卖方向:" + directionText + ",条件价:" + order.getStopPrice() + ",委托价格:" + order.getLimitPrice() + ",止盈触发价:" + order.getStopSurplusTriggerPrice() + ",止损触发价:" + order.getStopLossTriggerPrice() + ",有效期类型:" + finalTimeConditionText + ",创建时间:" + getDateFormat(MarketActivity.this).format(getDateFormat(MarketActivity.this).parse(order.getInsertDateTime().replace("T", " "))));
                            ActivityLogger.getInstance(MarketActivity.this).log("条件单推送:(未激活),委托单号:" + order.getLocalOrderNo() + ",订单类型:" + order.getOrderType() + ",交易所编号:" + order.getExchangeNo() + ",品种编号:" + order.getCommodityNo()+ ",品种类别:" + order.getCommodityType()+ ",合约名称：" + order.getContractName() + ",手数:" + order.getVolume() + ",买卖方向:" +  directionText + ",条件价:" + order.getStopPrice() + ",委托价格:" + order.getLimitPrice() + ",止盈触发价:" + order.getStopSurplusTriggerPrice() + ",止损触发价:" + order.getStopLossTriggerPrice() + ",有效期类型:" + finalTimeConditionText + ",创建时间:" + getDateFormat(MarketActivity.this).format(getDateFormat(MarketActivity.this).parse(order.getInsertDateTime().replace("T", " "))));
                        } catch (Exception e) {
                        }
                        break;

                }
                // Statuses 0, 3 and 7 keep the order in the stored list through "update", while 1
                // and 2 remove it through "delete". Statuses 4, 5 and 6 leave the list unchanged.
                switch (status) {
                    case 0:                        // 待触发
                        // This is a read-modify-write: the current list is fetched, changed by
                        // ListUpdater, and the result is stored back. Two pushes handled at once
                        // could overwrite each other's change.
                        updateConditionList(MarketActivity.this, ListUpdater.update(getConditionOrders(MarketActivity.this), order, "update"));
                        break;
                    case 1:                         // 已触发
                        // A triggered condition order is removed from the stored list.
                        updateConditionList(MarketActivity.this, ListUpdater.update(getConditionOrders(MarketActivity.this), order, "delete"));
                        break;
                    case 2:                         // 已删除
                        updateConditionList(MarketActivity.this, ListUpdater.update(getConditionOrders(MarketActivity.this), order, "delete"));
                        break;
                    case 3:                         // 已过期
                        // An expired order is passed as "update", so it stays in the stored list
                        // with its new status instead of being removed.
                        updateConditionList(MarketActivity.this, ListUpdater.update(getConditionOrders(MarketActivity.this), order, "update"));
                        break;
                    case 4:                         // 下单成功

                        break;
                    case 5:                         // 下单失败

                        break;
                    case 6:                         // 已成交

                        break;
                    case 7:                         // 未激活
                        updateConditionList(MarketActivity.this, ListUpdater.update(getConditionOrders(MarketActivity.this), order, "update"));
                        break;
                    default:
                        break;
                }
            }

            // Badge views are touched only on the UI thread. This block runs after every push, so
            // the badges always reflect the list as it stands after the switch above.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null list and an empty list are handled the same way, and both hide the
                    // badges.
                    if (getConditionOrders(MarketActivity.this) != null) {
                        if (getConditionOrders(MarketActivity.this).size() > 0) {
                            // Both badges show the same count, the size of the stored
                            // condition-order list.
                            findViewById(R.id.condition_number).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.condition_number)).setText(getConditionOrders(MarketActivity.this).size() + "");

                            // The message badge mirrors the condition badge. Any change to one
                            // needs the same change to the other to keep them in step.
                            findViewById(R.id.condition_msg_number).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.condition_msg_number)).setText(getConditionOrders(MarketActivity.this).size() + "");
                        } else {
                            findViewById(R.id.condition_number).setVisibility(View.GONE);
                            findViewById(R.id.condition_msg_number).setVisibility(View.GONE);
                        }
                    } else {
                        // This branch repeats the empty-list case so that a null list also hides
                        // both badges.
                        findViewById(R.id.condition_number).setVisibility(View.GONE);
                        findViewById(R.id.condition_msg_number).setVisibility(View.GONE);
                    }
                    // The forward-order notification runs after the badges are set, on every push,
                    // including pushes whose status changed nothing.
                    forwardOrderNotify(MarketActivity.this);
                }
            });

        }
    }

    /** The chart shows other bars now: an open drawn-line popup redraws its lines for them. */
    public void onVisibleRangeChanged(int firstVisible, int lastVisible) {
        if (drawLineAnalysisPopup != null && drawLineAnalysisPopup.isShowing()) {
            drawLineAnalysisPopup.refreshLines();
        }
    }
}
