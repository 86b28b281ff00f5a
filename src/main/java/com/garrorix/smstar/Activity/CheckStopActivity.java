/*
 * Shows the stop-profit and stop-loss orders attached to one position and keeps them current. The
 * position comes from the launching intent. initViews registers four trade-channel callbacks, then
 * polls every 50 ms until the trade session is connected and the query callback is registered, and
 * then asks the server for all stop orders. Query rows collect in queriedStopList until the
 * last-flagged packet arrives; refreshStopLists then keeps this position's rows with status number
 * 0, splits them into a stop-profit list and a stop-loss list, and hands both to the registered
 * StopListListener tabs. Pushes edit queriedStopList in place, and a last-flagged push triggers
 * the same rebuild; quote responses refresh the last price the listeners show.
 */
package com.garrorix.smstar.Activity;

import ML.Models.EnumList;
import ML.Models.RspBaseInfoOuterClass;
import ML.Models.RspErrInfoOuterClass;
import ML.Models.Trade.ReqQryStopSurplusAndLossOuterClass;
import ML.Models.Trade.RspQryStopSurplusAndLossOuterClass;
import ML.Models.Trade.RspRemoveStopSurplusAndLossOuterClass;
import ML.Models.Trade.RspStopSurplusAndLossOrderActOuterClass;
import ML.Models.Trade.RtnStopSurplusAndLossOuterClass;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.util.ActivityLogger;
import app.util.BackgroundExecutor;
import app.util.CommodityBeanHelper;
import app.util.EventLogger;
import app.util.ListUpdater;
import app.util.MarketDataManager;
import app.util.MarketSubscriber;
import app.util.NumberFormats;
import app.util.ToastUtils;

import app.adapter.TabPagerAdapter2;
import app.position.BaseFragment2;
import app.position.StopLossFragment;
import app.position.StopOrderFragment;

import app.util.ActivityHelper;
import app.ui.dialog.MarketCache;
import app.ui.dialog.SharedPrefs;
import app.ui.dialog.SessionManager;

import callback.ResponseCallback;

import com.dalhwkhw.moni.R;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.github.mikephil.charting.utils.Config;
import com.garrorix.smstar.Bean.AgreementInfoBean;
import com.garrorix.smstar.Bean.Commoditybean;
import com.garrorix.smstar.Bean.MyselfRspQryStopSurplusAndLossOuterClass;
import com.garrorix.smstar.Bean.NotificationEvent;
import com.garrorix.smstar.Units.KeyboardEditText_new;
import com.garrorix.smstar.Units.KeyboardEditTextshoushu_new;
import com.garrorix.smstar.ViewPage.LazyViewPages;
import com.zhy.autolayout.AutoLinearLayout;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import marketfront.api.Models.AddMarketResponseOuterClass;
import marketfront.api.Models.SendMarketResposeOuterClass;

import org.greenrobot.eventbus.EventBus;

/**
 * 止盈止损页面
 */
public class CheckStopActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tapping it opens CheckStopSplitActivity for the same position and then closes this screen
     * (see onClick).
     */
    private TextView splitTextView;
    private ImageView backButton;

    /**
     * Tab strip bound to viewPager in setupViewPager; selecting or reselecting a tab hides any
     * custom keyboard that is open.
     */
    private SlidingTabLayout tabLayout;
    private LazyViewPages viewPager;
    /**
     * Built from tabTitles and agreementInfo, so both must be set before setupViewPager runs.
     */
    private TabPagerAdapter2 pagerAdapter;

    /**
     * Loaded from the tab_check_stop string array in initData; its length decides how many tabs
     * the adapter reports.
     */
    private String[] tabTitles;
    /**
     * Filled in initViews with a StopOrderFragment and a StopLossFragment, in that order.
     */
    private BaseFragment2[] tabFragments;

    /**
     * Identity of the position this screen serves, copied from agreementInfo; refreshStopLists
     * joins them with positionFlag into the key that each stop row must match.
     */
    private String exchangeNo, commodityNo, contractNo;
    /**
     * Direction number of the position (agreementInfo.getNumber()), compared with each stop row's
     * getPositionDirection().getNumber().
     */
    private int positionFlag;
    /**
     * Never null after initViews, because positionOf always returns a bean or throws.
     */
    private AgreementInfoBean agreementInfo;
    /**
     * Its minimum and maximum fraction digits are both set to marketDot in initViews, so every
     * price it formats shows exactly that many decimals.
     */
    private NumberFormat priceFormat;
    /**
     * Formatted last price handed to listeners; "---" when a quote reports a last price of 0.
     */
    private String lastPriceText;
    /**
     * Price step of the commodity, read from the "commodityTickSize" extra; 0 when the extra is
     * absent.
     */
    private double tickSize;
    /**
     * Decimal places for prices, from the "marketDot" extra; 0 when absent, which makes
     * priceFormat print whole numbers.
     */
    private int marketDot;

    /**
     * Raw query rows for every contract, not only this position. queryCallback appends to it,
     * pushes update or delete rows in it through ListUpdater, and pollLoadStopList clears it
     * before each new request.
     */
    private ArrayList<RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss> queriedStopList = new ArrayList<>();
    /**
     * Rebuilt by refreshStopLists and holding only the "止盈" (stop-profit) entries with status
     * number 0 for this position; getTriggeredList and updateTriggered expose this same list
     * object.
     */
    private ArrayList<MyselfRspQryStopSurplusAndLossOuterClass> triggeredStopList = new ArrayList<>();
    /**
     * Rebuilt by refreshStopLists and holding only the "止损" (stop-loss) entries with status number
     * 0 for this position; exposed through getUntriggeredList and updateUntriggered.
     */
    private ArrayList<MyselfRspQryStopSurplusAndLossOuterClass> untriggeredStopList = new ArrayList<>();
    private List<Commoditybean> commodityList;
    /**
     * Built once in initViews from the cached commodity list by CommodityBeanHelper.toMap;
     * getCommodityMap returns this map itself.
     */
    private Map<String, Commoditybean> commodityMap = new HashMap<>();

    private final int addAction = 1;
    private final int deleteAction = 2;
    /**
     * Message code that makes handler3 call reloadStopLists; refreshAllChannels sends it after a
     * 200 ms delay.
     */
    private final int refreshAction = 3;
    /**
     * Each flag mirrors the success value of the matching channel registration and is set to false
     * while that channel is still null. Of the five, only queryDone gates loading:
     * pollLoadStopList waits for it before sending the query.
     */
    private boolean queryDone, orderActDone, removeDone, addMarketDone, sendMarketDone;
    /**
     * False while a reload is in progress; refreshStopLists sets it to true once listeners have
     * the new lists, whether or not dedupe and sorting succeeded.
     */
    private boolean listLoaded = false;
    /**
     * Last connection state read from the trade session by pollLoadStopList.
     */
    private boolean connected = false;

    /**
     * Chooses the toast wording in orderActCallback: 0 reports an add, any other value reports a
     * delete; set from outside through setActionType.
     */
    private int actionType = 0;
    /** The stop-profit tab and the stop-loss tab. */
    private final List<StopListListener> listeners = new ArrayList<>();
    /**
     * Kept so a second tap on the hint icon or text can dismiss the popup instead of opening
     * another.
     */
    private PopupWindow bottomHintPopup;
    /**
     * Created with the no-argument constructor in a field initializer, so it runs on the thread
     * that constructs the activity, the Android main thread. Every retry, refreshRunnable and push
     * hand-off is posted here, which is why one removeCallbacksAndMessages(null) call cancels all
     * pending work.
     */
    private Handler handler3 = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Message 1 carries a stop push from rtnCallback and message 2 a quote response, each
            // as a Serializable under key "event"; refreshAction (3) needs no payload.
            switch (message.what) {
                case 1:
                    RtnStopSurplusAndLossOuterClass.RtnStopSurplusAndLoss data1 = (RtnStopSurplusAndLossOuterClass.RtnStopSurplusAndLoss) message.getData().getSerializable("event");
                    onRtnStopLoss(data1);
                    break;
                case 2:
                    SendMarketResposeOuterClass.SendMarketRespose data2 = (SendMarketResposeOuterClass.SendMarketRespose) message.getData().getSerializable("event");
                    onSendMarketResponse(data2);
                    break;
                case refreshAction:
                    reloadStopLists();
                    break;
            }
        }
    };
    /**
     * Used both to parse and to reformat insert times in showLossStateNotice; the input has its
     * "T" replaced with a space first so it fits this pattern.
     */
    private SimpleDateFormat dateFormat;
    /**
     * The first-visit notice built in setupViewPager; set to null once either of its buttons is
     * pressed.
     */
    private AlertDialog hintDialog;
    private ImageView hintImageView;
    private TextView hintTextView;

    /**
     * Reassigned on every subscribeCallbacks call. onDestroy unregisters whatever objects these
     * fields hold at that moment.
     */
    private ResponseCallback<RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss> queryCallback;
    private ResponseCallback<RspStopSurplusAndLossOrderActOuterClass.RspStopSurplusAndLossOrderAct> orderActCallback;
    private ResponseCallback<RspRemoveStopSurplusAndLossOuterClass.RspRemoveStopSurplusAndLoss> removeCallback;
    private ResponseCallback<RtnStopSurplusAndLossOuterClass.RtnStopSurplusAndLoss> rtnCallback;

    /**
     * Creates the four callbacks and registers each one straight after it is built, because each
     * subscribe method passes the field's current value to MarketDataManager. Every subscribe
     * retries every 50 ms on handler3 until its channel exists, so this returns before
     * registration is complete. Must run before pollLoadStopList can make progress, because the
     * query is only sent once subscribeQuery's registration has set queryDone.
     */
    public void subscribeCallbacks() {
        queryCallback = new ResponseCallback<RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss>() {
            public boolean started = false;

            // Rows come one per packet. A packet with the last flag ends the batch and schedules
            // refreshStopLists on handler3; its own contents are not stored.
            @Override
            public void onResponse(RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss data) {
                super.onResponse(data);
                if (data.getBaseInfo().getBlsLast()) {
                    handler3.post(refreshRunnable);
                } else {
                    // Skips a row that containsStopSurplusAndLoss already finds in the list, so a
                    // repeated packet does not produce a second entry.
                    if (queriedStopList != null && !containsStopSurplusAndLoss(queriedStopList, data)) {
                        queriedStopList.add(data);
                    }
                }
            }
        };
        subscribeQuery();
        orderActCallback = new ResponseCallback<RspStopSurplusAndLossOrderActOuterClass.RspStopSurplusAndLossOrderAct>() {
            public boolean started = false;

            @Override
            public void onResponse(RspStopSurplusAndLossOrderActOuterClass.RspStopSurplusAndLossOrderAct data) {
                // Answer to an add or delete request on a stop order. Only the last-flagged packet
                // is acted on, and an error ID of 0 means success.
                super.onResponse(data);
                RspBaseInfoOuterClass.RspBaseInfo baseInfo = data.getBaseInfo();
                if (baseInfo.getBlsLast()) {
                    RspErrInfoOuterClass.RspErrInfo errInfo = baseInfo.getErrInfo();
                    if (errInfo.getErrorID() == 0) {
                        // The wording depends on actionType as it stands when the answer arrives,
                        // so it must be set before the request is sent.
                        if (actionType == 0) {
                            ToastUtils.showShortToast(CheckStopActivity.this, "添加成功");
                        } else {
                            ToastUtils.showShortToast(CheckStopActivity.this, "删除成功");
                        }
                        // On success, broadcasts a NotificationEvent named "StopLossChange" on the
                        // default EventBus so other screens can reload; failures only show the
                        // server's error message.
                        NotificationEvent event = new NotificationEvent();
                        event.setTypeName("StopLossChange");
                        EventBus.getDefault().post(event);
                    } else {
                        if (actionType == 0) {
                            ToastUtils.showShortToast(CheckStopActivity.this, "添加失败：" + errInfo.getErrorMsg());
                        } else {
                            ToastUtils.showShortToast(CheckStopActivity.this, "删除失败：" + errInfo.getErrorMsg());
                        }
                    }
                }
            }
        };
        subscribeOrderAct();
        removeCallback = new ResponseCallback<RspRemoveStopSurplusAndLossOuterClass.RspRemoveStopSurplusAndLoss>() {
            public boolean started = false;

            @Override
            public void onResponse(RspRemoveStopSurplusAndLossOuterClass.RspRemoveStopSurplusAndLoss data) {
                // Same last-packet and error-ID rule as orderActCallback, but always worded as a
                // delete.
                super.onResponse(data);
                RspBaseInfoOuterClass.RspBaseInfo baseInfo = data.getBaseInfo();
                if (baseInfo.getBlsLast()) {
                    RspErrInfoOuterClass.RspErrInfo errInfo = baseInfo.getErrInfo();
                    if (errInfo.getErrorID() == 0) {
                        ToastUtils.showShortToast(CheckStopActivity.this, "删除成功");
                        NotificationEvent event = new NotificationEvent();
                        event.setTypeName("StopLossChange");
                        EventBus.getDefault().post(event);
                    } else {
                        ToastUtils.showShortToast(CheckStopActivity.this, "删除失败：" + errInfo.getErrorMsg());
                    }
                }
            }
        };
        subscribeRemove();
        rtnCallback = new ResponseCallback<RtnStopSurplusAndLossOuterClass.RtnStopSurplusAndLoss>() {
            public boolean started = false;

            @Override
            public void onResponse(RtnStopSurplusAndLossOuterClass.RtnStopSurplusAndLoss data) {
                super.onResponse(data);
                Message msg = new Message();
                msg.what = 1;
                Bundle data1 = new Bundle();
                data1.putSerializable("event", data);
                msg.setData(data1);
                handler3.sendMessage(msg);
            }
        };

        subscribeRtn();
    }

    @Override
    public int getLayoutId() {
        return R.layout.checkstoplayoutnew;
    }

    /**
     * Sets the whole window's alpha, where 1 is fully opaque; showBottomHint and
     * PopupDismissListener both pass 1, so the window stays opaque.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    public AgreementInfoBean getAgreementInfo() {
        return agreementInfo;
    }

    /**
     * Copies a push into the query-row type field by field, base info included, so ListUpdater can
     * match and replace entries in queriedStopList. A field added to both messages but not copied
     * here is dropped from the list.
     */
    public RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss convertRtnToRsp(RtnStopSurplusAndLossOuterClass.RtnStopSurplusAndLoss data) {
        RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss.Builder builder = RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss.newBuilder();
        builder.setBaseInfo(data.getBaseInfo());
        builder.setStopSurplusAndLossID(data.getStopSurplusAndLossID());
        builder.setStopSurplusAndLossStatus(data.getStopSurplusAndLossStatus());
        builder.setModeType(data.getModeType());
        builder.setRelationID(data.getRelationID());
        builder.setTriggerPriceType(data.getTriggerPriceType());
        builder.setUserID(data.getUserID());
        builder.setUserAccountNo(data.getUserAccountNo());
        builder.setExchangeNo(data.getExchangeNo());
        builder.setExchangeName(data.getExchangeName());
        builder.setCommodityType(data.getCommodityType());
        builder.setCommodityNo(data.getCommodityNo());
        builder.setCommodityName(data.getCommodityName());
        builder.setContractNo(data.getContractNo());
        builder.setContractName(data.getContractName());
        builder.setOrderType(data.getOrderType());
        builder.setVolume(data.getVolume());
        builder.setTriggerVolume(data.getTriggerVolume());
        builder.setStopLossTriggerPrice(data.getStopLossTriggerPrice());
        builder.setStopSurplusTriggerPrice(data.getStopSurplusTriggerPrice());
        builder.setStopLossOverPricePoints(data.getStopLossOverPricePoints());
        builder.setLevelOverPricePoints(data.getLevelOverPricePoints());
        builder.setTimeCondition(data.getTimeCondition());
        builder.setExpireDateTime(data.getExpireDateTime());
        builder.setTriggerControl(data.getTriggerControl());
        builder.setPositionDirection(data.getPositionDirection());
        builder.setPrePointPrice(data.getPrePointPrice());
        builder.setLocalOrderNo(data.getLocalOrderNo());
        builder.setFailReason(data.getFailReason());
        builder.setInsertDateTime(data.getInsertDateTime());
        builder.setTriggerDateTime(data.getTriggerDateTime());
        builder.setTriggerType(data.getTriggerType());
        builder.setFLossPoint(data.getFLossPoint());
        builder.setFLoss(data.getFLoss());
        return builder.build();
    }

    public int getMarketDot() {
        return marketDot;
    }

    public double getTickSize() {
        return tickSize;
    }

    /**
     * Runs the startup sequence: commodity data, the position from the intent, price settings, the
     * tab pager, callback registration, the first load poll and the quote subscription.
     * setupViewPager uses viewPager, tabLayout and hintTextView, which are assigned in initData,
     * so initData must already have run.
     */
    @Override
    protected void initViews() {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//最终解析时间格式
        priceFormat = NumberFormats.create(false);
        commodityList = MarketCache.getInstance().getCommoditybeanList();
        // Built once here; later commodity cache changes do not reach this map.
        commodityMap = CommodityBeanHelper.toMap(this, commodityList);
        Intent intent = getIntent();
        // Throws if the intent carries neither an AgreementInfoBean nor a stop row under "total",
        // since everything below reads agreementInfo.
        agreementInfo = positionOf(intent);
        exchangeNo = agreementInfo.getExchangeNo1();
        commodityNo = agreementInfo.getCommodityNo1();
        contractNo = agreementInfo.getContractNo1();
        // The bean's number is used as the position's direction number, matching how positionOf
        // fills it from a stop row.
        positionFlag = agreementInfo.getNumber();

        tabFragments = new BaseFragment2[]{
                new StopOrderFragment(),
                new StopLossFragment()
        };

        tickSize = intent.getDoubleExtra("commodityTickSize", 0F);
        marketDot = intent.getIntExtra("marketDot", 0);

        setupViewPager();
        // Example: with marketDot 2, a last price of 12.5 prints with two decimals and 12.345 is
        // rounded to two decimals; with the default 0, prices print as whole numbers.
        priceFormat.setMinimumFractionDigits(marketDot);
        priceFormat.setMaximumFractionDigits(marketDot);
        lastPriceText = priceFormat.format(agreementInfo.getLastPrice1());
        // Callbacks first, then the poll: pollLoadStopList keeps retrying until subscribeQuery's
        // registration sets queryDone.
        subscribeCallbacks();
        pollLoadStopList();
        // Uses getContractNo rather than getContractNo1 for the contract; positionOf fills both
        // fields for that reason.
        MarketSubscriber.getInstance(getMarketChannel(), this).subscribe(agreementInfo.getExchangeNo1(), agreementInfo.getCommodityNo1(), agreementInfo.getContractNo());
    }

    /**
     * Posted to handler3 by the last query packet and by a last-flagged push, so every rebuild
     * runs on the main thread.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshStopLists();
        }
    };

    /**
     * Rebuilds both display lists from queriedStopList and pushes them to every listener. Rows for
     * other positions are ignored, and rows whose status number is not 0 are dropped. A row with
     * only a stop-profit price adds one "止盈" entry to triggeredStopList, a row with only a
     * stop-loss price adds one "止损" entry to untriggeredStopList, and a row with both adds one of
     * each. A row with both prices 0 adds nothing.
     */
    public void refreshStopLists() {
        if (triggeredStopList != null) {
            triggeredStopList.clear();
        }
        if (untriggeredStopList != null) {
            untriggeredStopList.clear();
        }
        if (queriedStopList != null) {
            for (int i = 0; i < queriedStopList.size(); i++) {
                RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss stopSurplusAndLoss = queriedStopList.get(i);
                // Key built by plain concatenation. Example: exchange "E", commodity "C", contract
                // "01" and flag 1 give "EC011"; the row matches only if its own fields join to the
                // same string.
                String positionContract = exchangeNo + commodityNo + contractNo + positionFlag;
                String stopContract = stopSurplusAndLoss.getExchangeNo() + stopSurplusAndLoss.getCommodityNo()
                        + stopSurplusAndLoss.getContractNo() + stopSurplusAndLoss.getPositionDirection().getNumber();

                if (positionContract.equals(stopContract)) {
                    // Trigger prices are tested against exact 0, which is read as "not set" for
                    // that side.
                    if (stopSurplusAndLoss.getStopLossTriggerPrice() == 0 && stopSurplusAndLoss.getStopSurplusTriggerPrice() != 0) {
                        if (stopSurplusAndLoss.getStopSurplusAndLossStatus().getNumber() == 0) {

                            // The third argument is the label the entry carries: "止盈" here, "止损"
                            // in the stop-loss branches.
                            MyselfRspQryStopSurplusAndLossOuterClass data = new MyselfRspQryStopSurplusAndLossOuterClass(
                                    stopSurplusAndLoss.getStopSurplusAndLossID(),
                                    stopSurplusAndLoss.getStopSurplusAndLossStatus(),
                                    "止盈",
                                    stopSurplusAndLoss.getTriggerPriceType(),
                                    stopSurplusAndLoss.getTriggerControl(),
                                    stopSurplusAndLoss.getExchangeNo(),
                                    stopSurplusAndLoss.getExchangeName(),
                                    stopSurplusAndLoss.getCommodityType(),
                                    stopSurplusAndLoss.getCommodityNo(),
                                    stopSurplusAndLoss.getCommodityName(),
                                    stopSurplusAndLoss.getContractNo(),
                                    stopSurplusAndLoss.getContractName(),
                                    stopSurplusAndLoss.getOrderType(),
                                    stopSurplusAndLoss.getVolume(),
                                    stopSurplusAndLoss.getTriggerVolume(),
                                    stopSurplusAndLoss.getStopLossTriggerPrice(),
                                    stopSurplusAndLoss.getStopSurplusTriggerPrice(),
                                    stopSurplusAndLoss.getStopLossOverPricePoints(),
                                    stopSurplusAndLoss.getLevelOverPricePoints(),
                                    stopSurplusAndLoss.getTimeCondition(),
                                    stopSurplusAndLoss.getPositionDirection(),
                                    stopSurplusAndLoss.getPrePointPrice(),
                                    stopSurplusAndLoss.getLocalOrderNo(),
                                    stopSurplusAndLoss.getFailReason(),
                                    stopSurplusAndLoss.getTriggerDateTime(),
                                    stopSurplusAndLoss.getInsertDateTime(),
                                    stopSurplusAndLoss.getFLoss()
                            );
                            triggeredStopList.add(data);
                        }
                    } else if (stopSurplusAndLoss.getStopLossTriggerPrice() != 0 && stopSurplusAndLoss.getStopSurplusTriggerPrice() == 0) {
                        if (stopSurplusAndLoss.getStopSurplusAndLossStatus().getNumber() == 0) {
                            MyselfRspQryStopSurplusAndLossOuterClass data = new MyselfRspQryStopSurplusAndLossOuterClass(
                                    stopSurplusAndLoss.getStopSurplusAndLossID(),
                                    stopSurplusAndLoss.getStopSurplusAndLossStatus(),
                                    "止损",
                                    stopSurplusAndLoss.getTriggerPriceType(),
                                    stopSurplusAndLoss.getTriggerControl(),
                                    stopSurplusAndLoss.getExchangeNo(),
                                    stopSurplusAndLoss.getExchangeName(),
                                    stopSurplusAndLoss.getCommodityType(),
                                    stopSurplusAndLoss.getCommodityNo(),
                                    stopSurplusAndLoss.getCommodityName(),
                                    stopSurplusAndLoss.getContractNo(),
                                    stopSurplusAndLoss.getContractName(),
                                    stopSurplusAndLoss.getOrderType(),
                                    stopSurplusAndLoss.getVolume(),
                                    stopSurplusAndLoss.getTriggerVolume(),
                                    stopSurplusAndLoss.getStopLossTriggerPrice(),
                                    stopSurplusAndLoss.getStopSurplusTriggerPrice(),
                                    stopSurplusAndLoss.getStopLossOverPricePoints(),
                                    stopSurplusAndLoss.getLevelOverPricePoints(),
                                    stopSurplusAndLoss.getTimeCondition(),
                                    stopSurplusAndLoss.getPositionDirection(),
                                    stopSurplusAndLoss.getPrePointPrice(),
                                    stopSurplusAndLoss.getLocalOrderNo(),
                                    stopSurplusAndLoss.getFailReason(),
                                    stopSurplusAndLoss.getTriggerDateTime(),
                                    stopSurplusAndLoss.getInsertDateTime(),
                                    stopSurplusAndLoss.getFLoss()
                            );
                            untriggeredStopList.add(data);
                        }

                    } else if (stopSurplusAndLoss.getStopLossTriggerPrice() != 0 && stopSurplusAndLoss.getStopSurplusTriggerPrice() != 0) {
                        // Pass j = 0 yields the "止损" entry and pass j = 1 the "止盈" entry; both
                        // passes test the same status, so a row gives either both entries or
                        // neither.
                        for (int j = 0; j < 2; j++) {

                            if (j == 0) {
                                if (stopSurplusAndLoss.getStopSurplusAndLossStatus().getNumber() == 0) {
                                    MyselfRspQryStopSurplusAndLossOuterClass data = new MyselfRspQryStopSurplusAndLossOuterClass(
                                            stopSurplusAndLoss.getStopSurplusAndLossID(),
                                            stopSurplusAndLoss.getStopSurplusAndLossStatus(),
                                            "止损",
                                            stopSurplusAndLoss.getTriggerPriceType(),
                                            stopSurplusAndLoss.getTriggerControl(),
                                            stopSurplusAndLoss.getExchangeNo(),
                                            stopSurplusAndLoss.getExchangeName(),
                                            stopSurplusAndLoss.getCommodityType(),
                                            stopSurplusAndLoss.getCommodityNo(),
                                            stopSurplusAndLoss.getCommodityName(),
                                            stopSurplusAndLoss.getContractNo(),
                                            stopSurplusAndLoss.getContractName(),
                                            stopSurplusAndLoss.getOrderType(),
                                            stopSurplusAndLoss.getVolume(),
                                            stopSurplusAndLoss.getTriggerVolume(),
                                            stopSurplusAndLoss.getStopLossTriggerPrice(),
                                            stopSurplusAndLoss.getStopSurplusTriggerPrice(),
                                            stopSurplusAndLoss.getStopLossOverPricePoints(),
                                            stopSurplusAndLoss.getLevelOverPricePoints(),
                                            stopSurplusAndLoss.getTimeCondition(),
                                            stopSurplusAndLoss.getPositionDirection(),
                                            stopSurplusAndLoss.getPrePointPrice(),
                                            stopSurplusAndLoss.getLocalOrderNo(),
                                            stopSurplusAndLoss.getFailReason(),
                                            stopSurplusAndLoss.getTriggerDateTime(),
                                            stopSurplusAndLoss.getInsertDateTime(),
                                            stopSurplusAndLoss.getFLoss()
                                    );
                                    untriggeredStopList.add(data);
                                }

                            } else {
                                if (stopSurplusAndLoss.getStopSurplusAndLossStatus().getNumber() == 0) {

                                    MyselfRspQryStopSurplusAndLossOuterClass data = new MyselfRspQryStopSurplusAndLossOuterClass(
                                            stopSurplusAndLoss.getStopSurplusAndLossID(),
                                            stopSurplusAndLoss.getStopSurplusAndLossStatus(),
                                            "止盈",
                                            stopSurplusAndLoss.getTriggerPriceType(),
                                            stopSurplusAndLoss.getTriggerControl(),
                                            stopSurplusAndLoss.getExchangeNo(),
                                            stopSurplusAndLoss.getExchangeName(),
                                            stopSurplusAndLoss.getCommodityType(),
                                            stopSurplusAndLoss.getCommodityNo(),
                                            stopSurplusAndLoss.getCommodityName(),
                                            stopSurplusAndLoss.getContractNo(),
                                            stopSurplusAndLoss.getContractName(),
                                            stopSurplusAndLoss.getOrderType(),
                                            stopSurplusAndLoss.getVolume(),
                                            stopSurplusAndLoss.getTriggerVolume(),
                                            stopSurplusAndLoss.getStopLossTriggerPrice(),
                                            stopSurplusAndLoss.getStopSurplusTriggerPrice(),
                                            stopSurplusAndLoss.getStopLossOverPricePoints(),
                                            stopSurplusAndLoss.getLevelOverPricePoints(),
                                            stopSurplusAndLoss.getTimeCondition(),
                                            stopSurplusAndLoss.getPositionDirection(),
                                            stopSurplusAndLoss.getPrePointPrice(),
                                            stopSurplusAndLoss.getLocalOrderNo(),
                                            stopSurplusAndLoss.getFailReason(),
                                            stopSurplusAndLoss.getTriggerDateTime(),
                                            stopSurplusAndLoss.getInsertDateTime(),
                                            stopSurplusAndLoss.getFLoss()
                                    );
                                    triggeredStopList.add(data);
                                }
                            }
                        }
                    }
                }
            }
            // Any exception from dedupe, reverse or sort is printed and swallowed; the lists are
            // still handed to listeners in whatever state they reached.
            try {
                if (triggeredStopList != null && !triggeredStopList.isEmpty()) {
                    // Returns the same list object, so the listeners and getters keep seeing this
                    // instance.
                    triggeredStopList = removeDuplicates(triggeredStopList);
                }
                // Reverses whatever order the dedupe left; sortStopSurplusAndLoss below then sets
                // the final order.
                Collections.reverse(triggeredStopList);
                if (untriggeredStopList != null && !untriggeredStopList.isEmpty()) {
                    untriggeredStopList = removeDuplicates(untriggeredStopList);
                }
                Collections.reverse(untriggeredStopList);

                sortStopSurplusAndLoss(triggeredStopList);
                sortStopSurplusAndLoss(untriggeredStopList);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Set before listeners are told, so a listener that asks isListLoaded during its
            // update sees true.
            listLoaded = true;
            // Listeners receive the activity's own list objects rather than copies, so the next
            // rebuild's clear() also empties what a listener still holds unless it copied the
            // data.
            for (StopListListener listener : listeners) {
                listener.updateTriggered(triggeredStopList);
                listener.updateUntriggered(untriggeredStopList);
            }
            if (triggeredStopList != null && untriggeredStopList != null) {

                // Logs the two list sizes for this position. triggeredStopList is counted as the
                // stop-profit list and untriggeredStopList as the stop-loss list, matching how
                // they were filled above.
                ActivityLogger.getInstance(CheckStopActivity.this).log("止盈止损列表类中请求未触发的止盈止损:" +
                        "当前合约的交易所编号为:" + exchangeNo + "," +
                        "品种编号为:" + commodityNo + "," +
                        "合约编号为:" + contractNo + "," +
                        "持仓方向标记为:" + positionFlag + "," +
                        "该持仓合约未触发的止盈列表集合长度为:" + triggeredStopList.size() + "," +
                        "未触发的止损列表集合长度为:" + untriggeredStopList.size());
            }
        }

    }

    /**
     * Registers a quote-response callback once the market channel exists, storing the registration
     * result in sendMarketDone. While the channel is null, the flag is set to false and the call
     * is re-posted on the given handler every 50 ms, with no limit on attempts.
     */
    public void subscribeSendMarket(final ResponseCallback<SendMarketResposeOuterClass.SendMarketRespose> callback, final Handler sendMarket) {
        if (getMarketChannel() != null) {
            MarketDataManager.getInstance().registerSendMarket(callback, new MarketDataManager.MarketDataCallback() {
                @Override
                public void onResult(boolean success) {
                    setSendMarketDone(success);
                }
            });
        } else {
            setSendMarketDone(false);
            sendMarket.postDelayed(new Runnable() {
                @Override
                public void run() {
                    subscribeSendMarket(callback, sendMarket);
                }
            }, 50);
        }
    }

    /**
     * Same retry pattern as subscribeSendMarket, for add-market responses and the addMarketDone
     * flag.
     */
    public void subscribeAddMarket(final ResponseCallback<AddMarketResponseOuterClass.AddMarketResponse> callback, final Handler addMarket) {
        if (getMarketChannel() != null) {
            MarketDataManager.getInstance().registerAddMarket(callback, new MarketDataManager.MarketDataCallback() {
                @Override
                public void onResult(boolean success) {
                    setAddMarketDone(success);
                }
            });
        } else {
            setAddMarketDone(false);
            addMarket.postDelayed(new Runnable() {
                @Override
                public void run() {
                    subscribeAddMarket(callback, addMarket);
                }
            }, 50);
        }
    }

    /**
     * Registers removeCallback once the trade channel exists; until then it sets removeDone to
     * false and retries every 50 ms on handler3, so onDestroy's removeCallbacksAndMessages stops
     * the retries.
     */
    public void subscribeRemove() {
        if (getTradeChannel() != null) {
            MarketDataManager.getInstance().registerRemoveStopSurplusAndLoss(removeCallback, new MarketDataManager.MarketDataCallback() {
                @Override
                public void onResult(boolean success) {
                    setRemoveDone(success);
                }
            });
        } else {
            setRemoveDone(false);
            handler3.postDelayed(new Runnable() {
                @Override
                public void run() {
                    subscribeRemove();
                }
            }, 50);
        }
    }

    /**
     * Same pattern for orderActCallback and orderActDone.
     */
    public void subscribeOrderAct() {
        if (getTradeChannel() != null) {
            MarketDataManager.getInstance().registerStopSurplusAndLossOrderAct(orderActCallback, new MarketDataManager.MarketDataCallback() {
                @Override
                public void onResult(boolean success) {
                    setOrderActDone(success);
                }
            });
        } else {
            setOrderActDone(false);
            handler3.postDelayed(new Runnable() {
                @Override
                public void run() {
                    subscribeOrderAct();
                }
            }, 50);
        }
    }

    /**
     * Looks up the views and wires their clicks. It must finish before initViews' setupViewPager,
     * which uses viewPager, tabLayout and hintTextView.
     */
    @Override
    protected void initData() {
        backButton = (ImageView) this.findViewById(R.id.back);
        tabLayout = (SlidingTabLayout) this.findViewById(R.id.tab_layout);
        // Switching tabs could leave a custom keyboard open over the other tab, so both select and
        // reselect hide it.
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int i) {
                hideKeyboards();
            }

            @Override
            public void onTabReselect(int i) {
                hideKeyboards();
            }
        });
        viewPager = (LazyViewPages) this.findViewById(R.id.timeline_viewpager);
        tabTitles = getResources().getStringArray(R.array.tab_check_stop);
        backButton.setOnClickListener(this);

        hintTextView = this.findViewById(R.id.stopsurphint_layout_tv);
        hintTextView.setOnClickListener(this);
        hintImageView = this.findViewById(R.id.stopsurphint_iv);
        // Chooses the hint arrow drawable from the chart library's global light-theme flag.
        if (Config.isDefaultLight) {
            hintImageView.setBackground(getResources().getDrawable(R.drawable.black_tradelog_up));
        } else {
            hintImageView.setBackground(getResources().getDrawable(R.drawable.white_tradelog_up));
        }
        hintImageView.setOnClickListener(this);
        splitTextView = this.findViewById(R.id.split);
        splitTextView.setOnClickListener(this);
    }

    /**
     * Registers queryCallback once the trade channel exists. queryDone takes the registration
     * result, and pollLoadStopList waits for it to be true before sending the query.
     */
    public void subscribeQuery() {
        if (getTradeChannel() != null) {
            MarketDataManager.getInstance().registerQryStopSurplusAndLoss(queryCallback, new MarketDataManager.MarketDataCallback() {
                @Override
                public void onResult(boolean success) {
                    setQueryDone(success);
                }
            });
        } else {
            setQueryDone(false);
            handler3.postDelayed(new Runnable() {
                @Override
                public void run() {
                    subscribeQuery();
                }
            }, 50);
        }
    }

    /**
     * Unlike the others, this one sets no done flag: registration has no result callback, and
     * nothing waits on it.
     */
    public void subscribeRtn() {
        if (getTradeChannel() != null) {
            MarketDataManager.getInstance().registerRtnStopSurplusAndLoss(rtnCallback);
        } else {
            handler3.postDelayed(new Runnable() {
                @Override
                public void run() {
                    subscribeRtn();
                }
            }, 50);
        }
    }

    /**
     * Returns the map itself; changes made by a caller show up here too.
     */
    public Map<String, Commoditybean> getCommodityMap() {
        return commodityMap;
    }

    /**
     * Same object the listeners receive; it changes in place on every rebuild.
     */
    public ArrayList<MyselfRspQryStopSurplusAndLossOuterClass> getUntriggeredList() {
        return untriggeredStopList;
    }

    public ArrayList<MyselfRspQryStopSurplusAndLossOuterClass> getTriggeredList() {
        return triggeredStopList;
    }

    public boolean isSendMarketDone() {
        return sendMarketDone;
    }

    /**
     * True only after the query callback's registration reported success; pollLoadStopList keeps
     * polling until then.
     */
    public boolean isQueryDone() {
        return queryDone;
    }

    public boolean isRemoveDone() {
        return removeDone;
    }

    public boolean isOrderActDone() {
        return orderActDone;
    }

    /**
     * False from the start of reloadStopLists until refreshStopLists has delivered new lists.
     */
    public boolean isListLoaded() {
        return listLoaded;
    }

    /**
     * Full reload driven by the refreshAction message: callbacks are recreated and registered
     * again, the list is requested again, and each listener's reload runs right away, before new
     * data arrives. Exceptions are printed and swallowed, so a failure part way through leaves
     * listLoaded false until a later rebuild.
     */
    public void reloadStopLists() {
        try {
            listLoaded = false;
            // Replaces the four callback fields with new objects; onDestroy unregisters only those
            // new objects.
            subscribeCallbacks();
            pollLoadStopList();
            for (StopListListener listener : listeners) {
                listener.reload();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Null responses are ignored. The price text is recomputed and pushed to listeners on
     * handler3, so listener UI code runs on the main thread wherever the response came from.
     */
    public void onSendMarketResponse(final SendMarketResposeOuterClass.SendMarketRespose sendMarketRespose) {
        if (sendMarketRespose != null) {
            handler3.post(new Runnable() {
                @Override
                public void run() {
                    // A last price of exactly 0 is treated as "no price" and shown as "---"
                    // instead of a formatted zero.
                    lastPriceText = sendMarketRespose.getLastPrice() != 0 ? priceFormat.format(sendMarketRespose.getLastPrice())
                            : "---";
                    for (StopListListener listener : listeners) {
                        listener.updateLastPrice(lastPriceText);
                    }
                }
            });
        }
    }

    /**
     * Each non-last push is logged and applied to queriedStopList without touching the display
     * lists; only a last-flagged push schedules refreshStopLists, so a batch of pushes shows up on
     * screen in one rebuild.
     */
    public void onRtnStopLoss(final RtnStopSurplusAndLossOuterClass.RtnStopSurplusAndLoss rtnSurplusAndLoss) {
        if (!rtnSurplusAndLoss.getBaseInfo().getBlsLast()) {
            handler3.post(new Runnable() {
                @Override
                public void run() {
                    showLossStateNotice(rtnSurplusAndLoss, rtnSurplusAndLoss.getStopSurplusAndLossStatus(), rtnSurplusAndLoss.getModeType());
                }
            });

            // Status number 2 removes the row from queriedStopList; any other status replaces or
            // adds it through ListUpdater's "update" mode.
            if (rtnSurplusAndLoss.getStopSurplusAndLossStatus().getNumber() == 2) {
                queriedStopList = ListUpdater.update(queriedStopList, convertRtnToRsp(rtnSurplusAndLoss), "delete");
            } else {
                queriedStopList = ListUpdater.update(queriedStopList, convertRtnToRsp(rtnSurplusAndLoss), "update");
            }
        } else {
            handler3.post(refreshRunnable);
        }

    }

    /**
     * Resubscribes this contract's quotes, then wipes every pending message and runnable on
     * handler3, including 50 ms retries and queued pushes. A reload is then scheduled after 200
     * ms. Calls within 200 ms collapse into one reload, because each call removes the previous
     * pending one. unsubscribeAll runs only when this activity is on top of ActivityHelper.
     */
    @Override
    public void refreshAllChannels() {
        if (ActivityHelper.getInstance().currentActivity() instanceof CheckStopActivity) {
            MarketSubscriber.getInstance(getMarketChannel(), this).unsubscribeAll();
        }
        if (agreementInfo != null) {
            MarketSubscriber.getInstance(getMarketChannel(), this).subscribe(agreementInfo.getExchangeNo1(), agreementInfo.getCommodityNo1(), agreementInfo.getContractNo());
        }
        handler3.removeCallbacksAndMessages(null);
        handler3.sendEmptyMessageDelayed(refreshAction, 200);
    }

    /**
     * Removes duplicates as judged by the elements' equals and hashCode, by passing the list
     * through a HashSet. HashSet iteration order is unspecified, so the list's previous order is
     * lost and callers must sort afterwards. The list is cleared and refilled in place and
     * returned.
     */
    public ArrayList removeDuplicates(ArrayList list) {       //去重方法
        synchronized (this) {
            HashSet hs = new HashSet(list);     //set是不允许重复的集合，所以可以利用这个集合来去除集合中的重复项
            list.clear();
            list.addAll(hs);
            return list;
        }
    }

    /**
     * Sends the stop-order query once three conditions hold: the trade channel exists, the trade
     * session reports connected, and the query callback is registered. If any is missing it checks
     * again after 50 ms on handler3, with no limit on attempts, until onDestroy clears the
     * handler.
     */
    public void pollLoadStopList() {
        if (getTradeChannel() != null) {
            // Reads the trade session from SessionManager only after the channel check, so the
            // session lookup happens only once the channel is up.
            connected = SessionManager.getInstance().getTradeSession().isConnected() ? true : false;
            if (connected) {
                if (isQueryDone()) {
                    // 清空列表后重新请求止盈止损单

                    if (queriedStopList != null) {
                        // All three lists are emptied before the request so rows from the previous
                        // load are not merged with the new answer; the display lists stay empty
                        // until the last packet triggers a rebuild.
                        queriedStopList.clear();
                    }
                    if (triggeredStopList != null) {
                        triggeredStopList.clear();
                    }
                    if (untriggeredStopList != null) {
                        untriggeredStopList.clear();
                    }

                    // The network send runs on BackgroundExecutor, off the main thread that
                    // pollLoadStopList runs on.
                    BackgroundExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            requestStopList();
                        }
                    });
                } else {
                    handler3.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pollLoadStopList();
                        }
                    }, 50);
                }
            } else {
                handler3.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pollLoadStopList();
                    }
                }, 50);
            }
        } else {
            handler3.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pollLoadStopList();
                }
            }, 50);
        }

    }

    /**
     * Sends an empty query request on the "StopSurplusAndLoss/ReqQryStopSurplusAndLoss" route; no
     * filter is set, so the answer covers every stop order for the account and refreshStopLists
     * does the filtering.
     */
    private void requestStopList() {
        ReqQryStopSurplusAndLossOuterClass.ReqQryStopSurplusAndLoss request = ReqQryStopSurplusAndLossOuterClass.ReqQryStopSurplusAndLoss.newBuilder()
                .build();
        getTradeChannel().send("StopSurplusAndLoss/ReqQryStopSurplusAndLoss", request);
    }

    /**
     * Initially the position's last price formatted in initViews, later replaced by each quote
     * response.
     */
    public String getLastPriceText() {
        return lastPriceText;
    }

    /**
     * Writes one entry to EventLogger and one to ActivityLogger for a push; it shows nothing on
     * screen. Direction and validity are turned into labels, and the insert time is parsed and
     * reformatted. A state outside the seven checked values logs nothing.
     */
    private void showLossStateNotice(RtnStopSurplusAndLossOuterClass.RtnStopSurplusAndLoss stopLoss, EnumList.MLConditionStateType stateType, String modeType) {
//      买入或者卖出
        int orderDirection = stopLoss.getPositionDirection().getNumber();
        String orderDirectionName = "";
        // Direction number 1 is labelled "买入" and 2 "卖出"; any other value leaves the label empty
        // in the log.
        if (orderDirection == 1) {
            orderDirectionName = "买入";
        } else if (orderDirection == 2) {
            orderDirectionName = "卖出";
        }

//      有效期类型
        int timeConditionNum = stopLoss.getTimeCondition().getNumber();
        String timeConditionName = "";

        // Validity number 0 is labelled "当日有效" and 1 "永久有效"; other values leave it empty.
        if (timeConditionNum == 0) {
            timeConditionName = "当日有效";
        } else if (timeConditionNum == 1) {
            timeConditionName = "永久有效";
        }

//      止盈止损状态
        String stopSurplusAndLossStatusString = "";

        // Any exception, such as an insert time that does not fit dateFormat after the "T" is
        // replaced, is swallowed, so that push is simply not logged.
        try {
            if (EnumList.MLConditionStateType.ML_CONDITIONSTATE_NONE == stateType) {
                stopSurplusAndLossStatusString = "待触发";
                // The time text is parsed and then formatted with the same pattern, so a value
                // that parses is written back in yyyy-MM-dd HH:mm:ss form; if parsing fails,
                // neither log call in this branch runs.
                EventLogger.getInstance(CheckStopActivity.this).log("", "止盈止损推送:(" + stopSurplusAndLossStatusString + "),委托单号:" + stopLoss.getLocalOrderNo() + ",订单类型:" + stopLoss.getOrderType() + ",交易所编号:" + stopLoss.getExchangeNo() + ",品种编号:" + stopLoss.getCommodityNo()
                        + ",品种类别:" + stopLoss.getCommodityType() + ",合约名称:" + stopLoss.getContractName() + ",手数:" + stopLoss.getVolume() + ",买卖方向:" + orderDirectionName +
                        ",止盈触发价:" + stopLoss.getStopSurplusTriggerPrice() + ",止损触发价:" + stopLoss.getStopLossTriggerPrice() + ",有效期类型:" + timeConditionName +
                        ",创建时间:" + dateFormat.format(dateFormat.parse(stopLoss.getInsertDateTime().replace("T", " "))));
                ActivityLogger.getInstance(CheckStopActivity.this).log("止盈止损推送:(" + stopSurplusAndLossStatusString + "),委托单号:" + stopLoss.getLocalOrderNo() + ",订单类型:" + stopLoss.getOrderType() + ",交易所编号:" + stopLoss.getExchangeNo() + ",品种编号:" + stopLoss.getCommodityNo()
                        + ",品种类别:" + stopLoss.getCommodityType() + ",合约名称:" + stopLoss.getContractName() + ",手数:" + stopLoss.getVolume() + ",买卖方向:" + orderDirectionName +
                        ",止盈触发价:" + stopLoss.getStopSurplusTriggerPrice() + ",止损触发价:" + stopLoss.getStopLossTriggerPrice() + ",有效期类型:" + timeConditionName +
                        ",创建时间:" + dateFormat.format(dateFormat.parse(stopLoss.getInsertDateTime().replace("T", " "))));
            } else if (EnumList.MLConditionStateType.ML_CONDITIONSTATE_SEND == stateType) {
                stopSurplusAndLossStatusString = "已触发";
                EventLogger.getInstance(CheckStopActivity.this).log("", "止盈止损推送:(" + stopSurplusAndLossStatusString + "),委托单号:" + stopLoss.getLocalOrderNo() + ",订单类型:" + stopLoss.getOrderType() + ",交易所编号:" + stopLoss.getExchangeNo() + ",品种编号:" + stopLoss.getCommodityNo()
                        + ",品种类别:" + stopLoss.getCommodityType() + ",合约名称:" + stopLoss.getContractName() + ",手数:" + stopLoss.getVolume() + ",买卖方向:" + orderDirectionName +
                        ",止盈触发价:" + stopLoss.getStopSurplusTriggerPrice() + ",止损触发价:" + stopLoss.getStopLossTriggerPrice() + ",有效期类型:" + timeConditionName +
                        ",创建时间:" + dateFormat.format(dateFormat.parse(stopLoss.getInsertDateTime().replace("T", " "))));
                ActivityLogger.getInstance(CheckStopActivity.this).log("止盈止损推送:(" + stopSurplusAndLossStatusString + "),委托单号:" + stopLoss.getLocalOrderNo() + ",订单类型:" + stopLoss.getOrderType() + ",交易所编号:" + stopLoss.getExchangeNo() + ",品种编号:" + stopLoss.getCommodityNo()
                        + ",品种类别:" + stopLoss.getCommodityType() + ",合约名称:" + stopLoss.getContractName() + ",手数:" + stopLoss.getVolume() + ",买卖方向:" + orderDirectionName +
                        ",止盈触发价:" + stopLoss.getStopSurplusTriggerPrice() + ",止损触发价:" + stopLoss.getStopLossTriggerPrice() + ",有效期类型:" + timeConditionName +
                        ",创建时间:" + dateFormat.format(dateFormat.parse(stopLoss.getInsertDateTime().replace("T", " "))));
            } else if (EnumList.MLConditionStateType.ML_CONDITIONSTATE_DELETE == stateType) {
                stopSurplusAndLossStatusString = "已删除";
                EventLogger.getInstance(CheckStopActivity.this).log("", "止盈止损推送:(" + stopSurplusAndLossStatusString + "),委托单号:" + stopLoss.getLocalOrderNo() + ",订单类型:" + stopLoss.getOrderType() + ",交易所编号:" + stopLoss.getExchangeNo() + ",品种编号:" + stopLoss.getCommodityNo()
                        + ",品种类别:" + stopLoss.getCommodityType() + ",合约名称:" + stopLoss.getContractName() + ",手数:" + stopLoss.getVolume() + ",买卖方向:" + orderDirectionName +
                        ",止盈触发价:" + stopLoss.getStopSurplusTriggerPrice() + ",止损触发价:" + stopLoss.getStopLossTriggerPrice() + ",有效期类型:" + timeConditionName +
                        ",创建时间:" + dateFormat.format(dateFormat.parse(stopLoss.getInsertDateTime().replace("T", " "))));
                ActivityLogger.getInstance(CheckStopActivity.this).log("止盈止损推送:(" + stopSurplusAndLossStatusString + "),委托单号:" + stopLoss.getLocalOrderNo() + ",订单类型:" + stopLoss.getOrderType() + ",交易所编号:" + stopLoss.getExchangeNo() + ",品种编号:" + stopLoss.getCommodityNo()
                        + ",品种类别:" + stopLoss.getCommodityType() + ",合约名称:" + stopLoss.getContractName() + ",手数:" + stopLoss.getVolume() + ",买卖方向:" + orderDirectionName +
                        ",止盈触发价:" + stopLoss.getStopSurplusTriggerPrice() + ",止损触发价:" + stopLoss.getStopLossTriggerPrice() + ",有效期类型:" + timeConditionName +
                        ",创建时间:" + dateFormat.format(dateFormat.parse(stopLoss.getInsertDateTime().replace("T", " "))));
            } else if (EnumList.MLConditionStateType.ML_CONDITIONSTATE_EXPIRED == stateType) {
                stopSurplusAndLossStatusString = "已过期";
                EventLogger.getInstance(CheckStopActivity.this).log("", "止盈止损推送:(" + stopSurplusAndLossStatusString + "),委托单号:" + stopLoss.getLocalOrderNo() + ",订单类型:" + stopLoss.getOrderType() + ",交易所编号:" + stopLoss.getExchangeNo() + ",品种编号:" + stopLoss.getCommodityNo()
                        + ",品种类别:" + stopLoss.getCommodityType() + ",合约名称:" + stopLoss.getContractName() + ",手数:" + stopLoss.getVolume() + ",买卖方向:" + orderDirectionName +
                        ",止盈触发价:" + stopLoss.getStopSurplusTriggerPrice() + ",止损触发价:" + stopLoss.getStopLossTriggerPrice() + ",有效期类型:" + timeConditionName +
                        ",创建时间:" + dateFormat.format(dateFormat.parse(stopLoss.getInsertDateTime().replace("T", " "))));
                ActivityLogger.getInstance(CheckStopActivity.this).log("止盈止损推送:(" + stopSurplusAndLossStatusString + "),委托单号:" + stopLoss.getLocalOrderNo() + ",订单类型:" + stopLoss.getOrderType() + ",交易所编号:" + stopLoss.getExchangeNo() + ",品种编号:" + stopLoss.getCommodityNo()
                        + ",品种类别:" + stopLoss.getCommodityType() + ",合约名称:" + stopLoss.getContractName() + ",手数:" + stopLoss.getVolume() + ",买卖方向:" + orderDirectionName +
                        ",止盈触发价:" + stopLoss.getStopSurplusTriggerPrice() + ",止损触发价:" + stopLoss.getStopLossTriggerPrice() + ",有效期类型:" + timeConditionName +
                        ",创建时间:" + dateFormat.format(dateFormat.parse(stopLoss.getInsertDateTime().replace("T", " "))));
            } else if (EnumList.MLConditionStateType.ML_CONDITIONSTATE_ORDER_SUCCESS == stateType) {
                stopSurplusAndLossStatusString = "下单成功";
                EventLogger.getInstance(CheckStopActivity.this).log("", "止盈止损推送:(" + stopSurplusAndLossStatusString + "),委托单号:" + stopLoss.getLocalOrderNo() + ",订单类型:" + stopLoss.getOrderType() + ",交易所编号:" + stopLoss.getExchangeNo() + ",品种编号:" + stopLoss.getCommodityNo()
                        + ",品种类别:" + stopLoss.getCommodityType() + ",合约名称:" + stopLoss.getContractName() + ",手数:" + stopLoss.getVolume() + ",买卖方向:" + orderDirectionName +
                        ",止盈触发价:" + stopLoss.getStopSurplusTriggerPrice() + ",止损触发价:" + stopLoss.getStopLossTriggerPrice() + ",有效期类型:" + timeConditionName +
                        ",创建时间:" + dateFormat.format(dateFormat.parse(stopLoss.getInsertDateTime().replace("T", " "))));
                ActivityLogger.getInstance(CheckStopActivity.this).log("止盈止损推送:(" + stopSurplusAndLossStatusString + "),委托单号:" + stopLoss.getLocalOrderNo() + ",订单类型:" + stopLoss.getOrderType() + ",交易所编号:" + stopLoss.getExchangeNo() + ",品种编号:" + stopLoss.getCommodityNo()
                        + ",品种类别:" + stopLoss.getCommodityType() + ",合约名称:" + stopLoss.getContractName() + ",手数:" + stopLoss.getVolume() + ",买卖方向:" + orderDirectionName +
                        ",止盈触发价:" + stopLoss.getStopSurplusTriggerPrice() + ",止损触发价:" + stopLoss.getStopLossTriggerPrice() + ",有效期类型:" + timeConditionName +
                        ",创建时间:" + dateFormat.format(dateFormat.parse(stopLoss.getInsertDateTime().replace("T", " "))));
            } else if (EnumList.MLConditionStateType.ML_CONDITIONSTATE_ORDER_FAIL == stateType) {
                stopSurplusAndLossStatusString = "下单失败";
                // The order-fail branch is the only one that also logs the error message from the
                // push's base info.
                EventLogger.getInstance(CheckStopActivity.this).log("", "止盈止损推送:(" + stopSurplusAndLossStatusString + "),委托单号:" + stopLoss.getLocalOrderNo() + ",失败原因:" + stopLoss.getBaseInfo().getErrInfo().getErrorMsg() + ",订单类型:" + stopLoss.getOrderType() + ",交易所编号:" + stopLoss.getExchangeNo() + ",品种编号:" + stopLoss.getCommodityNo()
                        + ",品种类别:" + stopLoss.getCommodityType() + ",合约名称:" + stopLoss.getContractName() + ",手数:" + stopLoss.getVolume() + ",买卖方向:" + orderDirectionName +
                        ",止盈触发价:" + stopLoss.getStopSurplusTriggerPrice() + ",止损触发价:" + stopLoss.getStopLossTriggerPrice() + ",有效期类型:" + timeConditionName +
                        ",创建时间:" + dateFormat.format(dateFormat.parse(stopLoss.getInsertDateTime().replace("T", " "))));
                ActivityLogger.getInstance(CheckStopActivity.this).log("止盈止损推送:(" + stopSurplusAndLossStatusString + "),委托单号:" + stopLoss.getLocalOrderNo() + ",失败原因:" + stopLoss.getBaseInfo().getErrInfo().getErrorMsg() + ",订单类型:" + stopLoss.getOrderType() + ",交易所编号:" + stopLoss.getExchangeNo() + ",品种编号:" + stopLoss.getCommodityNo()
                        + ",品种类别:" + stopLoss.getCommodityType() + ",合约名称:" + stopLoss.getContractName() + ",手数:" + stopLoss.getVolume() + ",买卖方向:" + orderDirectionName +
                        ",止盈触发价:" + stopLoss.getStopSurplusTriggerPrice() + ",止损触发价:" + stopLoss.getStopLossTriggerPrice() + ",有效期类型:" + timeConditionName +
                        ",创建时间:" + dateFormat.format(dateFormat.parse(stopLoss.getInsertDateTime().replace("T", " "))));

            } else if (EnumList.MLConditionStateType.ML_CONDITIONSTATE_MATCH == stateType) {
                stopSurplusAndLossStatusString = "已成交";
                EventLogger.getInstance(CheckStopActivity.this).log("", "止盈止损推送:(" + stopSurplusAndLossStatusString + "),委托单号:" + stopLoss.getLocalOrderNo() + ",订单类型:" + stopLoss.getOrderType() + ",交易所编号:" + stopLoss.getExchangeNo() + ",品种编号:" + stopLoss.getCommodityNo()
                        + ",品种类别:" + stopLoss.getCommodityType() + ",合约名称:" + stopLoss.getContractName() + ",手数:" + stopLoss.getVolume() + ",买卖方向:" + orderDirectionName +
                        ",止盈触发价:" + stopLoss.getStopSurplusTriggerPrice() + ",止损触发价:" + stopLoss.getStopLossTriggerPrice() + ",有效期类型:" + timeConditionName +
                        ",创建时间:" + dateFormat.format(dateFormat.parse(stopLoss.getInsertDateTime().replace("T", " "))));
                ActivityLogger.getInstance(CheckStopActivity.this).log("止盈止损推送:(" + stopSurplusAndLossStatusString + "),委托单号:" + stopLoss.getLocalOrderNo() + ",订单类型:" + stopLoss.getOrderType() + ",交易所编号:" + stopLoss.getExchangeNo() + ",品种编号:" + stopLoss.getCommodityNo()
                        + ",品种类别:" + stopLoss.getCommodityType() + ",合约名称:" + stopLoss.getContractName() + ",手数:" + stopLoss.getVolume() + ",买卖方向:" + orderDirectionName +
                        ",止盈触发价:" + stopLoss.getStopSurplusTriggerPrice() + ",止损触发价:" + stopLoss.getStopLossTriggerPrice() + ",有效期类型:" + timeConditionName +
                        ",创建时间:" + dateFormat.format(dateFormat.parse(stopLoss.getInsertDateTime().replace("T", " "))));


            } else if (EnumList.MLConditionStateType.ML_CONDITIONSTATE_SLEEP == stateType) {
                stopSurplusAndLossStatusString = "未激活";

                EventLogger.getInstance(CheckStopActivity.this).log("", "止盈止损推送:(" + stopSurplusAndLossStatusString + "),委托单号:" + stopLoss.getLocalOrderNo() + ",订单类型:" + stopLoss.getOrderType() + ",交易所编号:" + stopLoss.getExchangeNo() + ",品种编号:" + stopLoss.getCommodityNo()
                        + ",品种类别:" + stopLoss.getCommodityType() + ",合约名称:" + stopLoss.getContractName() + ",手数:" + stopLoss.getVolume() + ",买卖方向:" + orderDirectionName +
                        ",止盈触发价:" + stopLoss.getStopSurplusTriggerPrice() + ",止损触发价:" + stopLoss.getStopLossTriggerPrice() + ",有效期类型:" + timeConditionName +
                        ",创建时间:" + dateFormat.format(dateFormat.parse(stopLoss.getInsertDateTime().replace("T", " "))));
                ActivityLogger.getInstance(CheckStopActivity.this).log("止盈止损推送:(" + stopSurplusAndLossStatusString + "),委托单号:" + stopLoss.getLocalOrderNo() + ",订单类型:" + stopLoss.getOrderType() + ",交易所编号:" + stopLoss.getExchangeNo() + ",品种编号:" + stopLoss.getCommodityNo()
                        + ",品种类别:" + stopLoss.getCommodityType() + ",合约名称:" + stopLoss.getContractName() + ",手数:" + stopLoss.getVolume() + ",买卖方向:" + orderDirectionName +
                        ",止盈触发价:" + stopLoss.getStopSurplusTriggerPrice() + ",止损触发价:" + stopLoss.getStopLossTriggerPrice() + ",有效期类型:" + timeConditionName +
                        ",创建时间:" + dateFormat.format(dateFormat.parse(stopLoss.getInsertDateTime().replace("T", " "))));
            }
        } catch (Exception e) {

        }



    }

    /**
     * Must be called before an add or delete request so orderActCallback picks the right toast
     * wording: 0 for add, anything else for delete.
     */
    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    /**
     * The position this screen is for: "total" is the position itself when opened from the
     * position list; when opened to revise a stop order, "total" is that order and the position
     * comes from "bean", or else is rebuilt from the order's contract, side and lots.
     */
    private AgreementInfoBean positionOf(Intent intent) {
        Object total = intent.getSerializableExtra("total");
        if (total instanceof AgreementInfoBean) {
            return (AgreementInfoBean) total;
        }
        Object bean = intent.getSerializableExtra("bean");
        if (bean instanceof AgreementInfoBean) {
            return (AgreementInfoBean) bean;
        }
        // Reached only when neither extra is an AgreementInfoBean; "total" is then cast to a stop
        // row, which throws ClassCastException for any other type.
        MyselfRspQryStopSurplusAndLossOuterClass stop = (MyselfRspQryStopSurplusAndLossOuterClass) total;
        AgreementInfoBean position = new AgreementInfoBean();
        position.setExchangeNo1(stop.getExchangeNo());
        position.setCommodityNo1(stop.getCommodityNo());
        position.setContractNo(stop.getContractNo());
        // Both contract fields get the same value because initViews reads getContractNo1 for
        // matching while the quote subscribe and unsubscribe calls read getContractNo.
        position.setContractNo1(stop.getContractNo());
        position.setContractName(stop.getContractName());
        // Stores the commodity type enum's number as text, so enum number 1 becomes "1".
        position.setCommodityType(String.valueOf(stop.getCommodityType().getNumber()));
        // The stop row's direction number becomes the position number, which refreshStopLists
        // later compares with each row's direction.
        position.setNumber(stop.getPositionDirection().getNumber());
        // Volume comes from the stop order's lots, not from any held quantity, since that is all
        // the row carries.
        position.setVolume1(stop.getVolume());
        return position;
    }

    /**
     * Adds a listener only if an equal one is not already registered, so a fragment that registers
     * again after being recreated gets no second update; listeners are called in registration
     * order.
     */
    public void setListener(StopListListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Set from the subscribeSendMarket registration result.
     */
    public void setSendMarketDone(boolean sendMarketDone) {
        this.sendMarketDone = sendMarketDone;
    }

    /**
     * Dispatches clicks for the split, back, check and hint views; other ids are ignored.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Passes on the same position, marketDot and tick size extras this screen received.
            // The case has no break, so it runs on into the back case and closes this screen, as
            // the comment below states.
            case R.id.split: {
                Intent intent = new Intent(this, CheckStopSplitActivity.class);
                intent.putExtra("total", agreementInfo);
                intent.putExtra("marketDot", marketDot);
                intent.putExtra("commodityTickSize", tickSize);
                startActivity(intent);
            }
            // 打开拆分页面后同时关闭本页面
            case R.id.back:
                this.finish();
                break;
            // Opens HightcloadActivity with no extras.
            case R.id.check:
                startActivity(new Intent(this, HightcloadActivity.class));
                break;
            // The hint arrow and the hint text share one action: toggle the bottom popup.
            case R.id.stopsurphint_iv:
            case R.id.stopsurphint_layout_tv: {
                showBottomHint(view);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Tears down in a fixed order: pending handler work first, then the four trade callbacks, then
     * the quote subscription. Each group sits in its own try block, so a failure in one does not
     * skip the other.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears every pending retry, reload and push message, so none of them runs on the
        // destroyed activity.
        handler3.removeCallbacksAndMessages(null);
        if (getTradeChannel() != null) {
            try {
                // Unregisters the callback objects the fields hold now; objects replaced by an
                // earlier reloadStopLists are not covered by these calls.
                getTradeChannel().unregister(RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss.class, queryCallback);
                getTradeChannel().unregister(RspStopSurplusAndLossOrderActOuterClass.RspStopSurplusAndLossOrderAct.class, orderActCallback);
                getTradeChannel().unregister(RspRemoveStopSurplusAndLossOuterClass.RspRemoveStopSurplusAndLoss.class, removeCallback);
                getTradeChannel().unregister(RtnStopSurplusAndLossOuterClass.RtnStopSurplusAndLoss.class, rtnCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (getMarketChannel() != null) {
            try {
                // Undoes the subscribe made in initViews, using the same three identifiers; an
                // exception here is printed and ignored.
                MarketSubscriber.getInstance(getMarketChannel(), this).unsubscribe(agreementInfo.getExchangeNo1(), agreementInfo.getCommodityNo1(), agreementInfo.getContractNo());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Binds the pager and tabs, then decides on the first-visit notice: while the stored "flag" is
     * true (the default), the hint text is hidden and a dialog is shown; once it is false, the
     * hint text is visible.
     */
    private void setupViewPager() {
        pagerAdapter = new TabPagerAdapter2(getSupportFragmentManager(), tabTitles, this.agreementInfo);
        viewPager.setAdapter(pagerAdapter);
        // The value 0 is passed as-is to LazyViewPages; what that class does with it is decided
        // there.
        viewPager.setOffscreenPageLimit(0);
        tabLayout.setViewPager(viewPager);
        // Read through SharedPrefs with a default of true, so a fresh install always sees the
        // dialog.
        Boolean flag = ((Boolean) SharedPrefs.get("flag", true));
        if (flag) {
            hintTextView.setVisibility(View.GONE);
            hintDialog = new AlertDialog.Builder(this).create();
            hintDialog.setTitle("提示：");

            View view = getLayoutInflater().inflate(R.layout.checkstoplayouthint_qjh, null);
            Button confirm = (Button) view.findViewById(R.id.checkhint_confirm);
            Button cancel = (Button) view.findViewById(R.id.checkhint_cancel);

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Confirming stores false so the dialog does not appear again. The hint text
                    // stays hidden on this visit and only appears when the screen is next opened.
                    hintDialog.cancel();
                    hintDialog = null;
                    SharedPrefs.put("flag", false);
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancelling leaves the flag true and closes the screen, so the dialog returns
                    // on the next visit.
                    hintDialog.cancel();
                    hintDialog = null;
                    finish();
                }
            });

            hintDialog.setView(view);
            hintDialog.show();
        } else {
            // Later visits skip the dialog and show the hint text, which can open the bottom
            // popup.
            hintTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds nothing to the base onStart; kept as a plain override.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Any touch that reaches the activity itself hides the custom keyboard before normal handling;
     * the touch is not consumed here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        hideKeyboards();
        return super.onTouchEvent(event);
    }

    /**
     * Only the two custom keyboard edit text types are closed; any other focused view is left
     * alone, as is a null focusedEditText.
     */
    private void hideKeyboards() {
        if (focusedEditText != null) {
            if (focusedEditText instanceof KeyboardEditTextshoushu_new) {
                ((KeyboardEditTextshoushu_new) focusedEditText).hideKeyboard();
            }
            if (focusedEditText instanceof KeyboardEditText_new) {
                ((KeyboardEditText_new) focusedEditText).hideKeyboard();
            }
        }
    }

    /**
     * Public and read only by hideKeyboards here; it stays null unless other code assigns the view
     * that currently owns a custom keyboard.
     */
    public View focusedEditText = null;

    /**
     * Set from the subscribeAddMarket registration result.
     */
    public void setAddMarketDone(boolean addMarketDone) {
        this.addMarketDone = addMarketDone;
    }

    /**
     * Set from the subscribeQuery registration result; pollLoadStopList waits until this is true.
     */
    public void setQueryDone(boolean queryDone) {
        this.queryDone = queryDone;
    }

    public void setRemoveDone(boolean removeDone) {
        this.removeDone = removeDone;
    }

    public void setOrderActDone(boolean orderActDone) {
        this.orderActDone = orderActDone;
    }


    /**
     * Implemented by the tabs. refreshStopLists calls both update methods with the current lists,
     * quote responses call updateLastPrice, and reloadStopLists calls reload before new data
     * arrives.
     */
    public interface StopListListener {
        /**
         * Receives triggeredStopList, which refreshStopLists fills with the "止盈" entries.
         */
        void updateTriggered(ArrayList<MyselfRspQryStopSurplusAndLossOuterClass> list);

        /**
         * Receives untriggeredStopList, which refreshStopLists fills with the "止损" entries.
         */
        void updateUntriggered(ArrayList<MyselfRspQryStopSurplusAndLossOuterClass> list);

        void updateLastPrice(String lastPriceText);

        void reload();
    }

    /**
     * Toggles the hint popup. If it is showing, the tap dismisses it; otherwise a new full-width
     * popup is inflated and shown at the bottom of the screen. Tapping its content, or outside it,
     * also dismisses it.
     */
    public void showBottomHint(View view) {
        // 一个自定义的布局，作为显示的内容
        if (bottomHintPopup != null && bottomHintPopup.isShowing()) {
            bottomHintPopup.dismiss();
        } else {
            View contentView = getLayoutInflater().inflate(R.layout.activity_checkstop_bottom_hint, null);
            // A new PopupWindow is built on every open; the old one is only kept to test isShowing
            // on the next tap.
            bottomHintPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            AutoLinearLayout layout = contentView.findViewById(R.id.stopsurphint_layout);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bottomHintPopup.dismiss();
                }
            });

            bottomHintPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            bottomHintPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.tab_unchecked_color6));
            bottomHintPopup.setBackgroundDrawable(dw);
            // 设置好参数之后再show
            bottomHintPopup.setFocusable(false);
            //点击外部消失
            bottomHintPopup.setOutsideTouchable(true);

            //动画效果 从底部弹起
            bottomHintPopup.setAnimationStyle(R.style.AnimationBottomFade);

            // Receives the tapped view's screen position; the popup is placed by Gravity.BOTTOM
            // with zero offsets, not by these values.
            int[] location = new int[2];
            //获取在整个屏幕内的绝对坐标
            view.getLocationOnScreen(location);
            //设置窗口阴影透明度
            setWindowAlpha(1f);
            // Resets the window alpha to 1 when the popup closes.
            bottomHintPopup.setOnDismissListener(new CheckStopActivity.PopupDismissListener());
            bottomHintPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
            // Called after the line above, so this adjust-resize mode is the one in effect.
            bottomHintPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // The anchor view only supplies the window token; Gravity.BOTTOM with zero offsets
            // pins the popup to the bottom edge.
            bottomHintPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }


    /**
     * 弹窗关闭时恢复窗口透明度
     */
    class PopupDismissListener implements PopupWindow.OnDismissListener {
        /**
         * Restores full opacity however the popup was closed: by a content tap, an outside touch
         * or a second tap on the hint.
         */
        @Override
        public void onDismiss() {
            setWindowAlpha(1f);

        }
    }
}
