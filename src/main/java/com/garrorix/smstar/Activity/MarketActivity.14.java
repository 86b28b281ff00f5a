package com.garrorix.smstar.Activity;

import ML.Models.EnumList;
import ML.Models.Trade.RspCurrencyOuterClass;
import ML.Models.Trade.RspOrderOuterClass;
import ML.Models.Trade.RspQryConditionOrderOuterClass;
import ML.Models.Trade.RspQryStopSurplusAndLossOuterClass;
import ML.Models.Trade.RspRemoveStopSurplusAndLossOuterClass;
import ML.Models.Trade.RspTradeOuterClass;
import ML.Models.Trade.RtnOrderOuterClass;
import ML.Models.Trade.RtnTradeOuterClass;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import callback.ResponseCallback;
import app.util.ActivityLogger;
import app.util.StringUtils;
import app.util.MarketDataManager;
import app.util.ToastUtils;
import app.util.PriceFormatter;
import app.util.MarketSubscriber;
import app.util.FlashAnimator;
import com.github.mikephil.charting.data.ConditionOrderData;
import com.github.mikephil.charting.data.PieEntry;
import com.google.gson.Gson;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garrorix.smstar.Bean.InsUserData;
import com.garrorix.smstar.Bean.MyselfRspQryStopSurplusAndLossOuterClass;
import com.garrorix.smstar.Bean.NetStatusChangeEvent;
import com.garrorix.smstar.Bean.ServerConfigBean;
import com.garrorix.smstar.Bean.Sign;
import com.garrorix.smstar.Bean.guadan;
import com.garrorix.smstar.Units.NetStatusView;
import com.garrorix.smstar.Weight.TimePeriodPopup;
import com.zhy.autolayout.AutoRelativeLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import app.position.MinuteFragment;
import app.position.KLineFragment;
import app.position.RundownFragment;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import marketfront.api.Models.RspMarketContractOuterClass;
import marketfront.api.Models.SendMarketConllectResposeOuterClass;

import okhttp3.Call;
import okhttp3.MediaType;

import org.greenrobot.eventbus.EventBus;

import app.ui.dialog.AppConfig;
import config.DataManager;
import app.ui.dialog.SharedPrefs;
import chart.KLinePeriod;

/**
 * Page 0 is the rundown page, 1 the minute page and 2 the K-line page. currentPage picks which one
 * receives contract changes.
 */
public class MarketActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, TimePeriodPopup.OnPeriodSelectedListener {

    @ViewInject(com.dalhwkhw.moni.R.id.codes)
    private TextView codesText;
    @ViewInject(com.dalhwkhw.moni.R.id.iv_collect)
    private ImageView collectIcon;
    @ViewInject(com.dalhwkhw.moni.R.id.iv_stop_loss)
    private ImageView stopLossIcon;
    @ViewInject(com.dalhwkhw.moni.R.id.flush)
    private ImageView flushIcon;
    private ResponseCallback<RspQryConditionOrderOuterClass.RspQryConditionOrder> conditionOrderCallback;
    @ViewInject(com.dalhwkhw.moni.R.id.nsv_status)
    private NetStatusView netStatusView;
    private HandlerThread workerThread;
    private Handler workerHandler;
    private ResponseCallback<RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss> stopLossQueryCallback;
    private PriceFormatter priceFormatter;
    private ResponseCallback<RspRemoveStopSurplusAndLossOuterClass.RspRemoveStopSurplusAndLoss> stopLossRemoveCallback;
    private int selectedIndex;
    private int subIndex;
    private List<RspMarketContractOuterClass.RspMarketContract> marketContractList;
    private String contractCode;
    private HashMap<String, Double> priceMap;
    private int currentContractIndex;
    private ResponseCallback<SendMarketConllectResposeOuterClass.SendMarketConllectRespose> collectCallback;
    @ViewInject(com.dalhwkhw.moni.R.id.dl_market)
    public DrawerLayout drawerLayout;
    private List<KLinePeriod> periodList;
    public KLinePeriod contractInfo;
    @ViewInject(com.dalhwkhw.moni.R.id.system_servertype)
    private AutoRelativeLayout serverTypeLayout;
    private RundownFragment rundownFragment; //-- 即时下单页
    @ViewInject(com.dalhwkhw.moni.R.id.system_servertype_tv1)
    private TextView serverTypeText;
    private MinuteFragment minuteFragment; //-- Fragment实例属性，分时版块
    private KLineFragment kLineFragment; //-- Fragment实例属性，K 线
    private boolean relyPhone;
    private Boolean showAnalysisLine;
    private RspMarketContractOuterClass.RspMarketContract currentContract;
    @ViewInject(com.dalhwkhw.moni.R.id.rl_order)
    private AutoRelativeLayout orderLayout;
    private String inputPrice = "0";
    /**
     * The activity starts on page 1, the minute page.
     */
    private int currentPage = 1;
    /**
     * This is a weak reference to the activity itself. While one of its own methods is running the
     * activity is reachable, so get() is non-null there.
     */
    private WeakReference<MarketActivity> activityRef = new WeakReference<>(this);
    private Map<String, RspCurrencyOuterClass.RspCurrency> currencyMap;
    private List<MyselfRspQryStopSurplusAndLossOuterClass> stopLossList;
    private Boolean showTradeLine;
    private List<ConditionOrderData> conditionOrderDataList;
    private ArrayList<RspQryConditionOrderOuterClass.RspQryConditionOrder> conditionOrderRecords;
    private boolean marketReady;
    private boolean accountFlag;
    private boolean tradeReady;
    Runnable refreshRunnable;
    private boolean contractChanged;
    private boolean positionLoaded;
    private boolean orderLoaded;
    private boolean tradeLoaded;
    private boolean fundLoaded;
    private boolean conditionLoaded;
    private boolean stopLossLoaded;
    int retryCount;
    boolean refreshing;
    private boolean commodityLoaded;
    private ArrayList<guadan> pendingOrders;
    private ArrayList<RspTradeOuterClass.RspTrade> tradeList;
    private boolean currencyLoaded;
    private final int presetOne;
    private final int presetTwo;
    private final int presetThree;
    private final int presetFour;
    private boolean firstLoad;
    private boolean resumed;
    private boolean stopLossEnabled;
    private boolean dataSynced;
    EnumList.MLPositionEffectType positionEffect;

    public interface TouchInterceptor {
        boolean onInterceptTouch(MotionEvent event);
    }

    //-- popup弹窗关闭时的监听
    class PopupDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            // Puts the window back to full opacity when the popup closes.
            MarketActivity.this.setBackgroundAlpha(1.0f);
        }
    }

    public interface RefreshCallback {
        void onRefresh();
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
        if ((Boolean) SharedPrefs.get(AppConfig.KEY_AUTO_REFRESH, Boolean.FALSE)) {
            refreshAll();
        }
        loadContract(reload);
        refreshTabData();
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
        // and leaves accountFlag unchanged.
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
                            if ((String) insUserData.getData().getBindPhone() != null) {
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
                this.accountFlag = false;
            } else {
                restr = "请求地址不能为空";
                ToastUtils.showShortToast(this, restr);
            }
        } else {

            if (!AppConfig.getBaseUrl(this).isEmpty()) {
                Intent quickIntent = new Intent(this, AuthMessageActivity.class);
                quickIntent.putExtra("relyPhone", this.relyPhone);
                startActivity(quickIntent);
                this.accountFlag = false;
            } else {
                restr = "请求地址不能为空";
                ToastUtils.showShortToast(this, restr);
            }
        }
    }

    public ArrayList<guadan> getPendingOrders() {
        return pendingOrders;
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
        return conditionOrderDataList;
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
        if ((Boolean) SharedPrefs.get(AppConfig.KEY_AUTO_REFRESH, Boolean.FALSE)) {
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
            rundownFragment.onContractChanged(currentContract, changeFlag);
        } else if (page == 1) {
            minuteFragment.onContractChanged(currentContract, changeFlag);
        } else if (page == 2) {
            kLineFragment.onContractChanged(currentContract, changeFlag);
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
        // pendingOrders and currentContract must be non-null.
        List<guadan> list = new ArrayList<>();
        for (guadan order : pendingOrders) {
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
    public void onNetworkFailed(String type) {
        // Updates the status view and the tip banner, then posts a FAILED event on the default
        // EventBus.
        netStatusView.showFailed();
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
                netStatusView.showConnected();
            } catch (Exception e) {
                // If the status view throws, the method returns without hiding the banner or
                // notifying the base class.
                e.printStackTrace();
                return;
            }
        } else {
            try {
                netStatusView.showDisconnected();
                // The disconnect handling runs only after the view shows disconnected, and is
                // skipped if that call throws.
                onDisconnected();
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
}
