/*
 * Abstract base for the app's screens: it fixes the setup order in onCreate and keeps a
 * per-channel connection state (network, trade, market, history) in ConnectionStatus. It also
 * shows a top banner while any channel is down and restarts the app when the contract cache
 * version or the trading day changes. Network events reach handleNetChange through EventBus, and
 * onResume replays the current connectivity through the same path. Login, cache-version and
 * trading-day listeners are registered through MarketDataManager and retry every 50 ms until the
 * needed channel exists. Login replies come back through the handler as message 20. Subclasses
 * react through empty hooks such as onChannelSwitched, onTradeStateChanged and onLoginFailed.
 */
package com.garrorix.smstar.Activity;

import ML.Models.RspLoginOuterClass;
import ML.Models.Trade.RspCurrencyAccountOuterClass;
import ML.Models.Trade.RspOrderOuterClass;
import ML.Models.Trade.RspPositionDetailOuterClass;
import ML.Models.Trade.RspQryConditionOrderOuterClass;
import ML.Models.Trade.RspQryStopSurplusAndLossOuterClass;
import ML.Models.Trade.RspTradeOuterClass;
import ML.Models.Trade.RtnCacheVersionOuterClass;
import ML.Models.Trade.RtnOrderOuterClass;
import ML.Models.Trade.RtnPositionDetailOuterClass;
import ML.Models.Trade.RtnTradeOuterClass;
import ML.Models.Trade.RtnTradingDayChangedOuterClass;

import callback.ResponseCallback;
import api.TradeApi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import startup.LaunchState;

import app.theme.ThemeUtils;

import app.util.ActivityHelper;
import app.util.ConnectionStatus;
import app.util.FileUtil;
import app.util.MarketDataManager;
import app.util.NetUtil;
import app.util.StringUtils;
import app.util.ToastUtils;

import app.chart.color.AppSettings;

import app.ui.dialog.AppConfig;
import app.ui.dialog.MarketCache;
import app.ui.dialog.SessionManager;
import app.ui.dialog.SharedPrefs;

import com.dalhwkhw.moni.R;
import com.github.mikephil.charting.utils.Config;
import com.garrorix.smstar.Bean.ContractLoadProgressBean;
import com.garrorix.smstar.Bean.MyselfRspQryStopSurplusAndLossOuterClass;
import com.garrorix.smstar.Bean.NotificationEvent;
import com.garrorix.smstar.Bean.ServerConfigBean;
import com.garrorix.smstar.Bean.StatusBean;
import com.garrorix.smstar.Weight.CustomAlertDialog;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import marketfront.api.Models.RtnMarketCacheVersionOuterClass;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import event.NetworkChangeEvent;

/**
 * BaseActivity基类
 */


public abstract class BaseActivity extends FragmentActivity {
    /**
     * handleNetChange returns at once while this is false. It starts true and is protected so
     * subclasses can change it.
     */
    protected boolean netReady = true;
    /**
     * Static, so it is shared by every screen. onCreate adds each instance, onDestroy removes it,
     * and finishAllActivities finishes and clears them all.
     */
    private static ArrayList<Activity> activityStack = new ArrayList<>();
    private List<StatusBean> statusBeans = new ArrayList<>();
    /**
     * Read from AppSettings in onCreate. It decides whether registerCacheVersionListener
     * subscribes to RtnCacheVersion on the trade channel (true) or to RtnMarketCacheVersion on the
     * market channel (false).
     */
    protected boolean cacheEnabled = false;
    /**
     * Set from the result flag passed to the login listener's MarketDataCallback, and reset to
     * false each time registerLoginListener has to wait for the trade channel.
     */
    private boolean offlineMode = false;
    /**
     * Replaced, not reused, by showLoadingDialog and showLoadingDialogWithText. It is closed
     * whenever the market channel or the device network is lost.
     */
    public LoadingDialog loadingDialog;
    //缓存版本和登录回调
    private ResponseCallback<RtnCacheVersionOuterClass.RtnCacheVersion> versionCallback;//缓存版本回调
    /**
     * versionCallback is built when cacheEnabled is true and this one when it is false.
     * subscribeCacheVersions rebuilds the chosen one on every call.
     */
    private ResponseCallback<RtnMarketCacheVersionOuterClass.RtnMarketCacheVersion> marketVersionCallback;//缓存版本回调
    private ResponseCallback<RtnTradingDayChangedOuterClass.RtnTradingDayChanged> tradingDayCallback;//交易日回调
    private ResponseCallback<RspLoginOuterClass.RspLogin> loginCallback;//登录回调
    /**
     * Together with layoutParams, adds headerToastView as a separate window for the connection
     * banner and removes it again.
     */
    public WindowManager windowManager;
    WindowManager.LayoutParams layoutParams;
    /**
     * The banner counts as showing when this view has a parent. showSocketHeader and
     * removeSocketHint both test getParent() so the view is never added twice or removed while
     * detached.
     */
    public View headerToastView;
    private PopupWindow noticePopup;

    /**
     * Content of noticePopup, inflated in initNoticeViews.
     */
    public View noticeToastView;
    public LoadingDialog compressDialog;
    public LoadingDialog uploadDialog;
    public int loadState = 0;
    private boolean isLoading = false;
    private int retryCount = 0;
    private RelativeLayout socketLayout;
    private RelativeLayout noticeLayout;
    private TextView socketMsgText;
    private TextView noticeText;
    private ImageView noticeIcon;
    /**
     * The activity is reached through this reference when dialogs, the theme or EventBus
     * registration need it.
     */
    private WeakReference<Activity> activityRef;//当前Activity的弱引用
    /**
     * Created anew in each onResume. The contract-change and trading-day restart dialogs call
     * reset() on it, so they rely on onResume having run first.
     */
    private CustomAlertDialog messageDialog;
    /**
     * The no-argument Handler binds to the thread that builds the activity, which is the main
     * thread. Besides the two message kinds it runs every 50 ms registration retry and delayed
     * contract dialog, so onDestroy's removeCallbacksAndMessages(null) cancels all of them.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 20://账号登录回调
                    Bundle bundle = msg.getData();
                    // Despite the key name, the bundle holds the whole RspLogin, put there by the
                    // loginCallback built in setupLoginCallback.
                    RspLoginOuterClass.RspLogin rspLogin = (RspLoginOuterClass.RspLogin) bundle.getSerializable("errorMsg");
                    handleLoginResult(rspLogin);
                    break;
                // Shows the important-notice popup. It is posted to the UI thread so it can also
                // be triggered from a message sent off the main thread.
                case 10:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showNoticeBanner();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Copied from the server config by loadOfflineTipConfig and 0 until a config is found. With 0
     * the disconnect banner is shown; with any other value each path that would show it is skipped
     * or the banner is removed.
     */
    int offlineTipDisabled;

    // 合约版本变动时提示重启（可延迟time秒）
    private void scheduleContractRefresh(int oldVersion,int time) {
        // A pushed version of 0 is ignored, as is a missing progress bean.
        if(oldVersion!=0){
            ContractLoadProgressBean bean = MarketCache.getInstance().getContractLoadProgress();
            if (bean != null && oldVersion != bean.getIsversion()) {
                // Records the pushed version before the dialog, so the bean holds both values
                // while the restart prompt is pending.
                bean.setTempisversion(oldVersion);
                try {
                    if(time==0){
                        showContractChangedDialog(bean);
                    }else{
                    // time is in seconds and is multiplied by 1000 for postDelayed. Because the
                    // runnable goes on this activity's handler, a pending dialog is dropped if the
                    // activity is destroyed first.
                    handler.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    showContractChangedDialog(bean);
                                }
                            }, time*1000);}
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Turns one connectivity event into status updates, banner changes, reconnect attempts and
     * hook calls. An event with an empty channel describes the device network; otherwise it names
     * "trade", "market" or "history" and tells whether that channel is up. Any exception is
     * printed and swallowed so a bad event does not reach EventBus.
     */
    private void handleNetChange(NetworkChangeEvent loc) {
        try {
        if(!isNetReady()){
            return;
        }

            // Re-read on every event so a changed server setting applies to this event's banner
            // decisions.
            loadOfflineTipConfig();
            if (loc.isNetworkConnected()) {//网络连接恢复
                ConnectionStatus.getInstance().markConnected("network");
                // The saved login flag. Trade-channel loss only shows the banner, marks the
                // channel down and re-logs in when the user is logged in.
                Boolean tradeType=(Boolean) SharedPrefs.get(AppConfig.KEY_LOGIN, false);//是否登录
                // Device-level event, including the one onResume builds. With the network back but
                // some channel still down, the banner stays and the first status-map entry is
                // reported.
                if(StringUtils.isEmpty(loc.getChannel())){
                    boolean isAllConnected=(ConnectionStatus.getInstance().isAllConnected());
                    if(!isAllConnected){
                        if (offlineTipDisabled == 0) {
                            showSocketHeader();
                            showSocketHint(2L);
                            try {
                                Map<String, String> item = ConnectionStatus.getInstance().getStatusMap();
                                // The loop breaks after the first non-null entry, so
                                // onChannelSwitched receives only the first key in the map's
                                // iteration order.
                                for (Map.Entry<String, String> st :
                                        item.entrySet()) {
                                    if(st!=null){
                                        onChannelSwitched(st.getKey());
                                        break;
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Tips disabled by the server config: the banner is removed even
                            // though a channel is still down.
                            removeSocketHint();
                        }
                        return;
                    }else{
                        removeSocketHint();
                        onTradeStateChanged(tradeType);
                    }
                } else if ("trade".equals(loc.getChannel())) {
                    // Trade channel lost: reconnectChannel tries another server. When not logged
                    // in, nothing is marked down and no hook is called.
                    if (!loc.isChannelConnected()) {
                        reconnectChannel("trade");
                        if (tradeType) {
                            if (offlineTipDisabled == 0) {
                                showSocketHeader();
                                if (socketMsgText != null) {
                                    showSocketHint(2L);
                                }
                            }
                            ConnectionStatus.getInstance().markDisconnected("trade");
                            onChannelSwitched("trade");
                        }
                        return;
                    }
                    // Read before markConnected so the code knows whether this is a recovery. Only
                    // a recovery while logged in triggers the automatic re-login below.
                    boolean wasTradeDown = ConnectionStatus.getInstance().isDisconnected("trade");
                    ConnectionStatus.getInstance().markConnected("trade");
                    if (tradeType) {
                        if (wasTradeDown) {
                            if (getTradeChannel() != null) {
                                // Re-login uses the saved user name, the decrypted saved password
                                // and the device id.
                                SessionManager.getInstance().getTradeSession().login(
                                        (String) SharedPrefs.get("UserName", ""),
                                        AppConfig.decrypt((String) SharedPrefs.get("password", "")),
                                        AppConfig.getDeviceId(this));
                                ConnectionStatus.getInstance().markConnected("trade");
                            }

                        }
                    }else{
                        ConnectionStatus.getInstance().markConnected("trade");
                    }
                    // Every channel is up, so the banner goes away, all listeners are
                    // re-subscribed and the subclass is told the current login state.
                    if (ConnectionStatus.getInstance().isAllConnected()) {
                        removeSocketHint();
                        refreshAllChannels();
                        onTradeStateChanged(tradeType);
                        return;
                    }
                    if (offlineTipDisabled == 0) {
                        showSocketHeader();
                        if (socketMsgText != null) {
                            showSocketHint(2L);
                        }
                    }
                    // Some channel is still down. When serverIsOfflineModle is false the method
                    // stops after reporting "market". When it is true it refreshes and notifies as
                    // if fully connected, while the banner stays up.
                    if (!((Boolean) SharedPrefs.get("serverIsOfflineModle", false)).booleanValue()) {
                        onChannelSwitched("market");
                        return;
                    }
                    refreshAllChannels();
                    onTradeStateChanged(tradeType);
                    return;
                } else if ("market".equals(loc.getChannel())) {
                    // Market channel lost: reconnect, show the banner, mark it down and close any
                    // loading dialog so the screen is not left blocked.
                    if (!loc.isChannelConnected()) {
                        reconnectChannel("market");
                        if (offlineTipDisabled == 0) {
                            showSocketHeader();
                            if (socketMsgText != null) {
                                showSocketHint(2L);
                            }
                        }

                        ConnectionStatus.getInstance().markDisconnected("market");
                        if (loadingDialog != null) {
                            closeLoadingDialog();
                        }
                        onChannelSwitched("market");
                        return;
                    }
                    ConnectionStatus.getInstance().markConnected("market");
                    // Market is back but another channel is still down; "trade" is the key
                    // reported to the subclass.
                    if (!ConnectionStatus.getInstance().isAllConnected()) {
                        if (offlineTipDisabled == 0) {
                            showSocketHeader();
                            if (socketMsgText != null) {
                                showSocketHint(2L);
                            }
                        }
                        onChannelSwitched("trade");
                        return;
                    }
                    removeSocketHint();
                    refreshAllChannels();
                    onTradeStateChanged(tradeType);
                    return;
                } else if ("history".equals(loc.getChannel()) && !loc.isChannelConnected()) {
                    reconnectChannel("histroy");
                }
            } else {
                //断网情况下
                Boolean bool2 = (Boolean) SharedPrefs.get(AppConfig.KEY_LOGIN, false);
                ConnectionStatus.getInstance().markDisconnected("network");
                ConnectionStatus.getInstance().markDisconnected("market");
                if (bool2) {
                    ConnectionStatus.getInstance().markDisconnected("trade");
                }
                if (offlineTipDisabled == 0) {
                    showSocketHeader();
                    if (socketMsgText != null) {
                        showSocketHint(5L);
                    }
                }
                if (loadingDialog != null) {
                    closeLoadingDialog();
                }
                onChannelSwitched("network");
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Leaves offlineTipDisabled unchanged when MarketCache has no server config yet.
     */
    private void loadOfflineTipConfig() {
        ServerConfigBean configBean = MarketCache.getInstance().getServerConfig();
        if (configBean != null) {
            this.offlineTipDisabled = configBean.getOfflinetipdisabled();
        }
    }

    /**
     * Runs inside onCreate after setContentView and before initViews, all within the synchronized
     * block there.
     */
    protected abstract void initData();

    /**
     * Non-cancellable prompt. Confirming deletes the six cached contract files and the contract
     * directory under the cache directory, resets the bean's loading progress, relaunches the
     * app's launch activity in a cleared task and kills the current process.
     */
    private void showContractChangedDialog(ContractLoadProgressBean bean) {
        try {
            // 弹窗提示重新启动
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    messageDialog.reset()
                            .setCancelable(false)
                            .setTitle("提示：")
                            .setMessage("合约信息已变动，将重新启动程序获取新的合约!")
                            .setPositiveButton("确定"
                                    , new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            //清除本地合约缓存
                                            synchronized (BaseActivity.this) {
                                                deleteFile("AllExchange");
                                                deleteFile("allcommodity");
                                                deleteFile("allcontract");
                                                deleteFile("AllExchangeMap");
                                                deleteFile("allcommodityMap");
                                                deleteFile("allcontractMap");
                                                FileUtil.deleteDir(getFilesDir().getAbsolutePath() + File.separator + MarketCache.getInstance().getCacheDirName() + File.separator + "contract");

                                                // Clears every finished flag and sets both list
                                                // indices back to 0, so contract loading restarts
                                                // from the first exchange and commodity.
                                                bean.setHyIsLoadComplete(false);//合约未加载完成
                                                bean.setFinishExchange(false);
                                                bean.setFinishCommodity(false);
                                                bean.setFinishContract(false);
                                                bean.setMarketListIndex(0);
                                                bean.setCommodityListIndex(0);
                                                Context context = BaseActivity.this;
                                                Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                                                // CLEAR_TOP and CLEAR_TASK start the launch activity
                                                // in a fresh task. Killing the process afterwards
                                                // means it starts with no in-memory state from this
                                                // run.
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                context.startActivity(intent);
                                                android.os.Process.killProcess(android.os.Process.myPid());
                                            }
                                        }
                                    }).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Polls every 50 ms through the handler until the trade channel exists, then subscribes
     * whatever tradingDayCallback holds at that moment.
     */
    public void registerTradingDayListener() {
        if (getTradeChannel() != null) {
            MarketDataManager.getInstance().subscribeTradingDayChanged(this.tradingDayCallback);
        } else {
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    registerTradingDayListener();
                }
            }, 50);
        }
    }

    /**
     * While the trade channel is missing it marks offline mode false and retries after 50 ms. Once
     * the channel exists, the login reply goes to loginCallback and the check result goes to
     * setOfflineMode.
     */
    public void registerLoginListener() {
        if (getTradeChannel() != null) {
            MarketDataManager.getInstance().registerLoginListener(RspLoginOuterClass.RspLogin.class, this.loginCallback, new MarketDataManager.MarketDataCallback() {
                @Override
                public void onResult(boolean isVerify) {
                    setOfflineMode(isVerify);
                }
            });
            return;
        }
        setOfflineMode(false);
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                registerLoginListener();
            }
        }, 50);
    }

    /**
     * Picks the message type, callback and required channel from cacheEnabled: trade channel with
     * versionCallback when true, market channel with marketVersionCallback when false. Either
     * branch retries after 50 ms until its channel exists.
     */
    public void registerCacheVersionListener() {
        MarketDataManager market;
        if (this.cacheEnabled) {
            if (getTradeChannel() != null) {
                market = MarketDataManager.getInstance();
                boolean z = this.cacheEnabled;
                market.subscribeCacheVersion(z, RtnCacheVersionOuterClass.RtnCacheVersion.class, this.versionCallback);
                return;
            }
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    registerCacheVersionListener();
                }
            }, 50);
        } else if (getMarketChannel() != null) {
            market = MarketDataManager.getInstance();
            boolean z2 = this.cacheEnabled;
            market.subscribeCacheVersion(z2, RtnMarketCacheVersionOuterClass.RtnMarketCacheVersion.class, this.marketVersionCallback);
        } else {
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    registerCacheVersionListener();
                }
            }, 50);
        }
    }

    /**
     * 获取历史数据接口
     */
    public TradeApi getHistoryChannel() {
        return SessionManager.getInstance().getHistorySession().getApi();
    }

    /**
     * 获取行情数据接口
     */
    public TradeApi getMarketChannel() {
        return SessionManager.getInstance().getMarketSession().getApi();
    }

    /**
     * 获取交易通讯接口
     */
    public TradeApi getTradeChannel() {
        return SessionManager.getInstance().getTradeSession().getTradeApi();
    }

    /**
     * Reflects the last result reported to registerLoginListener's MarketDataCallback.
     */
    public boolean isOfflineMode() {
        return this.offlineMode;
    }

    /**
     * length is a delay in milliseconds for a Handler on the calling thread. When it fires, the
     * banner text is cleared and the background is set to the disconnect colour with alpha 100 of
     * 255.
     */
    public void showSocketHint(long length) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!socketMsgText.getText().toString().isEmpty()) {
                    socketMsgText.setText("");
                }
                if (socketLayout != null) {
                    socketLayout.setBackground(((Activity) activityRef.get()).getDrawable(R.color.socket_disconnect_hint_top_bg));
                    socketLayout.getBackground().setAlpha(100);
                }
            }
        }, length);
    }

    /**
     * 自定义实现界面布局,必须返回一个布局资源Id
     *
     * @return 布局资源Id
     */
    protected abstract int getLayoutId();

    protected abstract void initViews();

    /**
     * The popup is full width (-1) and as tall as its content (-2). Being focusable and
     * outside-touchable, a tap outside it can dismiss it. showNoticeBanner displays it.
     */
    protected void initNoticeViews() {
        this.noticeToastView = getLayoutInflater().inflate(R.layout.layout_importnotice_header_toast, null);
        this.noticeLayout = this.noticeToastView.findViewById(R.id.layout_notice_msg);
        this.noticeText = this.noticeToastView.findViewById(R.id.tv_notice_msg);
        this.noticeIcon = this.noticeToastView.findViewById(R.id.iv_notice_msg);
        this.noticePopup = new PopupWindow(this.noticeToastView, -1, -2);
        this.noticePopup.setFocusable(true);
        this.noticePopup.setOutsideTouchable(true);
    }

    /**
     * The screen check uses ActivityHelper's current activity, not this instance. On the splash,
     * login, FingerPrint_LoginActivity and OpenComPanyActivity screens no callback is built or
     * registered. Elsewhere every call builds a new callback and registers it again.
     */
    public void setupLoginCallback() {
        if (!((ActivityHelper.getCurrentActivity() instanceof com.garrorix.smstar.Activity.SplashActivity)
                || (ActivityHelper.getCurrentActivity() instanceof com.garrorix.smstar.Activity.LoginActivity)
                || (ActivityHelper.getCurrentActivity() instanceof FingerPrint_LoginActivity)
                || (ActivityHelper.getCurrentActivity() instanceof OpenComPanyActivity))) {
            //不是启动、登录界面才需要监听登录回调
            loginCallback = new ResponseCallback<RspLoginOuterClass.RspLogin>(){
                @Override
                public void onResponse(RspLoginOuterClass.RspLogin rspResult) {
                    super.onResponse(rspResult);
                    // The reply is forwarded as message 20 so handleLoginResult runs on the
                    // handler's main thread instead of the thread that delivered the callback.
                    Message msg = new Message();
                    msg.what = 20;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("errorMsg", rspResult);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            };
            registerLoginListener();
        }
    }


    /**
     * Builds the banner and its window parameters but does not show it; showSocketHeader adds it.
     * NOT_FOCUSABLE with NOT_TOUCH_MODAL lets touches outside the banner reach the activity
     * beneath, and TOP gravity with x and y at 0 pins it to the top edge.
     */
    protected void initSocketViews() {
        headerToastView = getLayoutInflater().inflate(R.layout.layout_socket_header_toast, null);
        socketLayout = headerToastView.findViewById(R.id.top);
        socketMsgText = headerToastView.findViewById(R.id.tv_msg);

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, // 宽度
                WindowManager.LayoutParams.WRAP_CONTENT,  // 高度
                WindowManager.LayoutParams.TYPE_APPLICATION,  // 窗口类型
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,  // 标志
                PixelFormat.TRANSLUCENT  // 透明
        );

        layoutParams.gravity = Gravity.TOP;  // 窗口的位置
        layoutParams.x = 0;
        layoutParams.y = 0;
    }



    public boolean isNetReady() {
        return netReady;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screen other than the splash created while the launch state is -1 exits the app,
        // relaunches the launch activity in a cleared task and kills the process.
        if (!(this instanceof SplashActivity) && LaunchState.getInstance().getState() == -1) {
            ActivityHelper.exitApp("");
            Context context = this;
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        getWindow().setBackgroundDrawable(null);//移除窗口背景
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//不暗屏
        // Created before any init step because initData, initViews, the theme and EventBus
        // registration all reach the activity through it.
        activityRef = new WeakReference(BaseActivity.this);
        activityStack.add(BaseActivity.this);//记录Activity
        ActivityHelper.register(this);
        // The theme and status-bar colour are applied before setContentView.
        ThemeUtils.applyTheme(activityRef.get());
        applyStatusBarColor();
        // The layout is set before initData, where subclasses find their views.
        setContentView(getLayoutId());
        // Read before initData, so subclasses see the current setting during their own setup.
        this.cacheEnabled = AppSettings.isCacheEnabled();
        // The order is fixed: subclass data, subclass views, banner window, notice popup, and only
        // then EventBus registration. A network event therefore cannot arrive before the banner
        // views it uses exist.
        synchronized (this) {//防止线程争抢
            initData();
            initViews();
            initSocketViews();
            initNoticeViews();
            EventBus.getDefault().register(activityRef.get());
        }
    }

    @Override
    protected void onDestroy() {
        // The banner is its own window, so it is removed here. Clearing the handler stops pending
        // 50 ms retries and delayed restart dialogs from running on a dead screen.
        super.onDestroy();
        removeSocketHint();
        handler.removeCallbacksAndMessages(null);
        activityStack.remove(this);
        EventBus.getDefault().unregister(activityRef.get());
    }

    /**
     * 监听网络
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetChangeEvent(NetworkChangeEvent loc) {
        // Runs on the main thread. After the status is updated, the subclass hook gets whether
        // every tracked channel is now connected.
        handleNetChange(loc);
        onNetworkStatusChanged(ConnectionStatus.getInstance().isAllConnected());
    }

    /** After each network or channel event: whether the device network and every channel are up. */
    public void onNetworkStatusChanged(boolean connected) {
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Rebuilt on every resume so the restart dialogs attach to the screen now in front.
            messageDialog = new CustomAlertDialog(this).build();
            // Replays the device's current connectivity through handleNetChange as a device-level
            // event. Status changes that happened while this screen was paused then update its
            // banner.
            NetworkChangeEvent networkChangeEvent = new NetworkChangeEvent(NetUtil.isNetworkAvailable(activityRef.get()));
            handleNetChange(networkChangeEvent);

            // The splash screen does not re-subscribe here. Every other screen rebuilds the login,
            // cache-version and trading-day callbacks on each resume.
            if (!(this instanceof SplashActivity)) {
                //重新订阅缓存版本
                subscribeCacheVersions();
            }
            //断网后返回 重新显示提示面板
            if (this.offlineTipDisabled == 0) {

                // Any entry with a non-empty value shows the banner once, with a 3 ms hint delay,
                // while tips are enabled. An empty or null map returns early.
                Map<String, String> offlineStatus = ConnectionStatus.getInstance().getStatusMap();
                if (offlineStatus == null || offlineStatus.isEmpty()) {
                    return;
                }
                for (Map.Entry<String, String> item : offlineStatus.entrySet()) {
                    if (!StringUtils.isEmpty((String) item.getValue())) {
                        showSocketHeader();
                        if (socketMsgText != null) {
                            showSocketHint(3L);
                        }
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Acts only on a SlindingActivity_new whose user info exists with user type "yundun". The
     * application's address list is read as host at index 0 and port at index 1, so a list of a
     * host and "9000" calls switchServer(host, 9000).
     */
    public void reconnectChannel(String type) {
        if (!(this instanceof SlindingActivity_new)) {
            return;
        }
        if (((UseDeviceSizeApplication) getApplication()).getUserInfo() == null
                || !((UseDeviceSizeApplication) getApplication()).getUserInfo().getUserType().equals("yundun")) {
            return;
        }
        List<String> channelsList = ((UseDeviceSizeApplication) getApplication()).getServerAddress(type);
        if (channelsList != null && !channelsList.isEmpty()) {
            if (type.equals("trade")) {
                getTradeChannel().switchServer(channelsList.get(0), Integer.parseInt(channelsList.get(1)));
            } else if (type.equals("market")) {
                getMarketChannel().switchServer(channelsList.get(0), Integer.parseInt(channelsList.get(1)));
            } else {
                getHistoryChannel().switchServer(channelsList.get(0), Integer.parseInt(channelsList.get(1)));
            }
        }
    }

    /**
     * changeType is passed to setWindowTypeOverlay. Pressing the button dismisses the dialog and
     * posts a NotificationEvent of type "PriceWarningChanged" on the default EventBus.
     */
    public void showPriceWarningDialog(String warningText, String showState, boolean changeType) {
        try {
            CustomAlertDialog dialog = new CustomAlertDialog(activityRef.get()).build();
            dialog.setWindowTypeOverlay(changeType);
            dialog.setTitle(warningText).setMessage(showState).setPositiveButton("确定",
                    new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                      dialog.dismiss();
                       NotificationEvent serverMessage = new NotificationEvent();
                       serverMessage.setTypeName("PriceWarningChanged");
                       EventBus.getDefault().post(serverMessage);
                    }
                    });
           dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the three channel getters, then rebuilds and re-registers all listeners through
     * subscribeCacheVersions.
     */
    public void refreshAllChannels() {
        getHistoryChannel();
        getMarketChannel();
        getTradeChannel();
        subscribeCacheVersions();//重新订阅
    }

    /**
     * Hook called with the saved login flag once the connections are judged usable again.
     */
    public void onTradeStateChanged(boolean isLogged) {
    }

    /**
     * Hook that receives the key of the channel reported down: "network", "trade", "market" or the
     * first key of the status map.
     */
    public void onChannelSwitched(String statueKey) {
    }

    public void clearCachedKeys() {
        SharedPrefs.remove("textView");
        SharedPrefs.remove("user_qy");
        SharedPrefs.remove("user_bzj");
    }

    /**
     * Safe to call from any thread because the close is posted to the UI thread. The null check
     * happens when the runnable runs, not when it is posted.
     */
    public void closeLoadingDialog() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog != null) {
                        loadingDialog.close();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void closeCompressDialog() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (compressDialog != null) {
                        compressDialog.close();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void closeUploadDialog() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (uploadDialog != null) {
                        uploadDialog.close();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the banner only while it is attached and the window manager exists. Exceptions are
     * printed, not thrown.
     */
    public void removeSocketHint() {
        try {
            if (!(headerToastView == null || headerToastView.getParent() == null || windowManager == null)) {
                windowManager.removeView(headerToastView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes every tracked screen, then empties the static list.
     */
    public void finishAllActivities() {
        Iterator it = activityStack.iterator();
        while (it.hasNext()) {
            ((Activity) it.next()).finish();
        }
        activityStack.clear();
    }

    /**
     * Does nothing until the trade channel exists. Otherwise it logs in with the saved user name
     * and decrypted password and passes this handler to MarketDataManager under the tag "baseact".
     */
    public void requestLogin() {
        TradeApi channel = getTradeChannel();
        if (channel != null) {
            // Screens also log in from onCreate, before onResume listens: the reply must find the listener.
            if (loginCallback == null) {
                setupLoginCallback();
            }
            MarketDataManager.getInstance().login("baseact", BaseActivity.this, channel, (String) SharedPrefs.get("UserName", ""), AppConfig.decrypt((String) SharedPrefs.get("password", "")), this.handler);
        }
    }

    public void setOfflineMode(boolean offlineMode) {
        this.offlineMode = offlineMode;
    }

    /**
     * Shows the popup at the top of the decor view unless it is missing, already showing or the
     * activity is finishing. Tapping the banner dismisses it on MessageActivity and otherwise
     * opens MessageActivity first. Tapping the icon only dismisses.
     */
    public void showNoticeBanner() {
        try {
            if (!(this.noticePopup == null || isFinishing() || this.noticePopup.isShowing())) {
                this.noticePopup.showAtLocation(getWindow().getDecorView(), Gravity.TOP, 0, 0);
            }
            if (this.noticeText != null) {
                this.noticeText.setText("您有重要信息提示！请注意查看！");
            }
            if (ActivityHelper.getCurrentActivity() instanceof MessageActivity) {
                if (this.noticeLayout != null) {
                    this.noticeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BaseActivity.this.noticePopup.dismiss();
                        }
                    });
                }
            } else if (this.noticeLayout != null) {
                this.noticeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (noticePopup != null && noticePopup.isShowing()) {
                            //点击后跳转到消息界面
                            Intent intent = new Intent(BaseActivity.this, MessageActivity.class);
                            startActivity(intent);
                            noticePopup.dismiss();
                        }
                    }
                });
            }
            if (this.noticeIcon != null) {
                this.noticeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (noticePopup != null && noticePopup.isShowing()) {
                            noticePopup.dismiss();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes any previous loading dialog before creating a new one, so at most one stays
     * referenced. Back presses are intercepted while it shows.
     */
    public void showLoadingDialog() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog != null) {
                        loadingDialog.close();
                    }
                    loadingDialog = new LoadingDialog((Context) activityRef.get());
                    loadingDialog.setLoadingText("加载中...")
                            .setLoadSpeed(LoadingDialog.Speed.SPEED_TWO)
                            .setInterceptBack(true)
                            .show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as showLoadingDialog, but with caller-supplied text.
     */
    public void showLoadingDialogWithText(final String text) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog != null) {
                        loadingDialog.close();
                    }
                    loadingDialog = new LoadingDialog((Context) activityRef.get());
                    loadingDialog.setLoadingText(text)
                            .setLoadSpeed(LoadingDialog.Speed.SPEED_TWO)
                            .setInterceptBack(true)
                            .show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern for the compress dialog; showUploadDialog repeats it for uploads.
     */
    public void showCompressDialog() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (compressDialog != null) {
                        compressDialog.close();
                    }
                    compressDialog = new LoadingDialog((Context) activityRef.get());
                    compressDialog.setLoadingText("视频压缩中，请稍等...")
                            .setLoadSpeed(LoadingDialog.Speed.SPEED_TWO)
                            .setInterceptBack(true)
                            .show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives plain String events from EventBus. "market" and "trade" get their own toast text,
     * and any other string shows the history-server message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notificationSwitchServer(String targetServer) {
        ToastUtils.showAlternateToastPopup(this, targetServer.equals("market") ? "正在切换新的行情服务器,请稍等" : targetServer.equals("trade") ? "正在切换新的交易服务器,请稍等" : "正在切换新的历史服务器,请稍等");
    }

    public void showUploadDialog() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (uploadDialog != null) {
                        uploadDialog.close();
                    }
                    uploadDialog = new LoadingDialog((Context) activityRef.get());
                    uploadDialog.setLoadingText("视频正在上传，请稍等...")
                            .setLoadSpeed(LoadingDialog.Speed.SPEED_TWO)
                            .setInterceptBack(true)
                            .show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Drawing system bar backgrounds must be enabled before setStatusBarColor takes effect. The
     * colour follows Config.isDefaultLight.
     */
    public void applyStatusBarColor() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int colorResId;
        if (Config.isDefaultLight) {
            colorResId = R.color.color_sub_title_bg_main_light;
        } else {
            colorResId = R.color.color_sub_title_bg_main_dark;
        }
        window.setStatusBarColor(getResources().getColor(colorResId));

    }

    /**
     * Rebuilds the login callback, the cache-version callback for the current cacheEnabled mode
     * and the trading-day callback, then registers each. Only the message flagged BlsLast acts.
     */
    public void subscribeCacheVersions() {
        setupLoginCallback();
        if (!this.cacheEnabled) {
            this.marketVersionCallback = new ResponseCallback<RtnMarketCacheVersionOuterClass.RtnMarketCacheVersion>() {
                @Override
                public void onResponse(RtnMarketCacheVersionOuterClass.RtnMarketCacheVersion version) {
                    try {
                        // Only the final message of a push goes on to the version comparison.
                        // Exceptions from this handler are logged under "Exception: ".
                        if (version.getBaseInfo().getBlsLast()) {
                            int oldVersion = (int) version.getVersion();//缓存版本
                            int delaySeconds = version.getDelaySeconds();//延迟秒数
                            scheduleContractRefresh(oldVersion, delaySeconds);
                        }

                    } catch (Exception ex) {
                        Log.e("Exception: ", "合约推送异常" + ex);
                    }
                }
            };
        } else {
            this.versionCallback = new ResponseCallback<RtnCacheVersionOuterClass.RtnCacheVersion>() {
                @Override
                public void onResponse(RtnCacheVersionOuterClass.RtnCacheVersion version) {
                    if (version.getBaseInfo().getBlsLast()) {
                        int oldVersion = (int) version.getVersion();
                        int delaySeconds = version.getDelaySeconds();
                        scheduleContractRefresh(oldVersion, delaySeconds);
                    }
                }
            };
        }
        registerCacheVersionListener();

        // On the final trading-day message it shows a restart prompt through messageDialog.
        // Confirming relaunches the launch activity in a cleared task and kills the process.
        this.tradingDayCallback = new ResponseCallback<RtnTradingDayChangedOuterClass.RtnTradingDayChanged>() {
            public boolean triggered = false;

            @Override
            public void onResponse(RtnTradingDayChangedOuterClass.RtnTradingDayChanged result) {
                super.onResponse(result);
                if (result.getBaseInfo().getBlsLast()) {
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //交易日期发生变化  重启app
                                messageDialog.reset().setTitle("提示：").setMessage("交易日发生变更，即将重启程序!").setPositiveButton("确定"
                                        , new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                synchronized (BaseActivity.this) {
                                                    Context context = BaseActivity.this;
                                                    Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    context.startActivity(intent);
                                                    android.os.Process.killProcess(android.os.Process.myPid());
                                                }
                                            }
                                        }).show();
                            }
                        });
                    } catch (Exception tradingDayException) {
                        tradingDayException.printStackTrace();
                    }
                }
            }
        };
        registerTradingDayListener();
    }


    /**
     * 处理登录结果
     */
    public void handleLoginResult(RspLoginOuterClass.RspLogin rspLogin) {
        // Only the final message acts. ErrorID 0 stores the risk ratio, token, secret key, login
        // flag and current time in milliseconds as a string, then calls onLoginSucceeded. A
        // non-zero ErrorID calls onLoginFailed.
        boolean isLastResponse = rspLogin.getBaseInfo().getBlsLast();
        if (rspLogin.getBaseInfo().getErrInfo().getErrorID() == 0) {
            if (isLastResponse) {
                SharedPrefs.put("severriskratio", rspLogin.getRiskRatio() + "");
                SharedPrefs.put("token", rspLogin.getToken());
                SharedPrefs.put("secretKey", rspLogin.getSecretKey());
                SharedPrefs.put(AppConfig.KEY_LOGIN, Boolean.valueOf(true));
                SharedPrefs.put("tokenTime", System.currentTimeMillis() + "");
                onLoginSucceeded();
            }
        } else if (isLastResponse) {
            onLoginFailed();
        }
    }

    /**
     * Marks trade connected and removes the banner on the UI thread. Subclasses that override it
     * without calling super skip both.
     */
    public void onLoginSucceeded() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ConnectionStatus.getInstance().markConnected("trade");
                    removeSocketHint();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hook called once a final login reply carries a non-zero ErrorID.
     */
    public void onLoginFailed() {
    }

    /**
     * Adds the banner window only when it is not already attached and its window manager and
     * parameters exist. Adding it twice would throw, and exceptions are printed, not thrown.
     */
    public void showSocketHeader() {
        try {
            if (!(headerToastView == null || headerToastView.getParent() != null || windowManager == null || layoutParams == null)) {
                windowManager.addView(headerToastView, layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Linear search returning the first index whose account number equals acountno, or -1 for a
     * null or empty list or no match.
     */
    public int indexOfAccount(List<RspCurrencyAccountOuterClass.RspCurrencyAccount> itemsList, String acountno) {
        if (itemsList == null || itemsList.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < itemsList.size(); i++) {
            if (acountno.equals(((RspCurrencyAccountOuterClass.RspCurrencyAccount) itemsList.get(i)).getAccountNo())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Matches by local order number from whichever of rspOrder or rtnOrder is not null, testing
     * rspOrder first at each index. For example, with the list [A, B] and rtnOrder B, the result
     * is 1; with both arguments null it is -1.
     */
    public int indexOfOrder(List<RspOrderOuterClass.RspOrder> itemsList, RspOrderOuterClass.RspOrder rspOrder, RtnOrderOuterClass.RtnOrder rtnOrder) {
        if (itemsList == null || itemsList.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < itemsList.size(); i++) {
            if (rspOrder != null && rspOrder.getLocalOrderNo().equals(((RspOrderOuterClass.RspOrder) itemsList.get(i)).getLocalOrderNo())) {
                return i;
            }
            if (rtnOrder != null && rtnOrder.getLocalOrderNo().equals(((RspOrderOuterClass.RspOrder) itemsList.get(i)).getLocalOrderNo())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same search as indexOfOrder, keyed on the local position number.
     */
    public int indexOfPosition(List<RspPositionDetailOuterClass.RspPositionDetail> itemsList, RspPositionDetailOuterClass.RspPositionDetail rspPositionDetail, RtnPositionDetailOuterClass.RtnPositionDetail rtnPositionDetail) {
        if (itemsList == null || itemsList.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < itemsList.size(); i++) {
            if (rspPositionDetail != null && rspPositionDetail.getLocalPositionNo().equals(((RspPositionDetailOuterClass.RspPositionDetail) itemsList.get(i)).getLocalPositionNo())) {
                return i;
            }
            if (rtnPositionDetail != null && rtnPositionDetail.getLocalPositionNo().equals(((RspPositionDetailOuterClass.RspPositionDetail) itemsList.get(i)).getLocalPositionNo())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same search as indexOfOrder, keyed on the local match number.
     */
    public int indexOfTrade(List<RspTradeOuterClass.RspTrade> itemsList, RspTradeOuterClass.RspTrade rspTrade, RtnTradeOuterClass.RtnTrade rtnTrade) {
        if (itemsList == null || itemsList.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < itemsList.size(); i++) {
            if (rspTrade != null && rspTrade.getLocalMatchNo().equals(((RspTradeOuterClass.RspTrade) itemsList.get(i)).getLocalMatchNo())) {
                return i;
            }
            if (rtnTrade != null && rtnTrade.getLocalMatchNo().equals(((RspTradeOuterClass.RspTrade) itemsList.get(i)).getLocalMatchNo())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * An entry matches when the concatenated exchange, commodity and contract numbers are equal
     * and the stop IDs are equal. A null list, empty list or null target gives false.
     */
    public boolean containsStopSurplusAndLoss(ArrayList<RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss> stopSurplusAndLossList, RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss stopSurplusAndLoss) {
        if (stopSurplusAndLossList == null || stopSurplusAndLossList.size() <= 0 || stopSurplusAndLoss == null) {
            return false;
        }
        for (int i = 0; i < stopSurplusAndLossList.size(); i++) {
            if ((stopSurplusAndLoss.getExchangeNo() + stopSurplusAndLoss.getCommodityNo() + stopSurplusAndLoss.getContractNo()).equals(stopSurplusAndLossList.get(i).getExchangeNo() + stopSurplusAndLossList.get(i).getCommodityNo() + stopSurplusAndLossList.get(i).getContractNo()) && stopSurplusAndLoss.getStopSurplusAndLossID().equals(stopSurplusAndLossList.get(i).getStopSurplusAndLossID())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sorts in place, newest insert time first. Times that fail to parse sort last, and any
     * exception leaves the list as it was sorted so far.
     */
    public void sortConditionOrders(ArrayList<RspQryConditionOrderOuterClass.RspQryConditionOrder> conditionOrdersList) {
        try {
            Collections.sort(conditionOrdersList, new Comparator<RspQryConditionOrderOuterClass.RspQryConditionOrder>() {
                @Override
                public int compare(RspQryConditionOrderOuterClass.RspQryConditionOrder sort1, RspQryConditionOrderOuterClass.RspQryConditionOrder sort2) {
                    return compareNewestFirst(parseDateTime(sort1.getInsertDateTime()), parseDateTime(sort2.getInsertDateTime()));
                }
            });
        } catch (Exception sort) {
            sort.printStackTrace();
        }
    }

    public void sortStopSurplusAndLoss(ArrayList<MyselfRspQryStopSurplusAndLossOuterClass> stopSurplusAndLossList) {
        try {
            Collections.sort(stopSurplusAndLossList, new Comparator<MyselfRspQryStopSurplusAndLossOuterClass>() {
                @Override
                public int compare(MyselfRspQryStopSurplusAndLossOuterClass sort1, MyselfRspQryStopSurplusAndLossOuterClass sort2) {
                    return compareNewestFirst(parseDateTime(sort1.getInsertDateTime()), parseDateTime(sort2.getInsertDateTime()));
                }
            });
        } catch (Exception sort) {
            sort.printStackTrace();
        }
    }

    /**
     * Reverses natural date order, so later dates come first. For example, with d1 at 10:00 and d2
     * at 11:00, d2.compareTo(d1) is positive and 11:00 is placed before 10:00. Null dates go after
     * non-null ones, and two nulls compare equal.
     */
    private static int compareNewestFirst(Date d1, Date d2) {
        if (d1 == null || d2 == null) {
            return d1 == d2 ? 0 : (d1 == null ? 1 : -1);
        }
        return d2.compareTo(d1);
    }

    /**
     * A "T" separator is replaced by a space so both ISO-style and space-separated values parse.
     * With a ParsePosition, SimpleDateFormat returns null instead of throwing on bad input. A new
     * formatter is made on each call.
     */
    public Date parseDateTime(String dateTimeStr) {
        ParsePosition position = new ParsePosition(0);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTimeStr.replace("T", " "), position);
    }


    /**
     * Only posts when a loading dialog exists. The text goes to whatever dialog the field holds
     * when the runnable runs.
     */
    public void updateLoadingText(String newText) {
        if (loadingDialog != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.setLoadingText(newText);
                }
            });
        }
    }
}
