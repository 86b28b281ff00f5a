/*
 * Shows the pending stop-surplus and stop-loss orders in a horizontal list and lets the user
 * delete them or open them for revision. Rows come from the host HightcloadActivity, either read
 * in initData or pushed through showUntriggered, and are held in allItems; refreshList builds the
 * adapter once and afterwards only swaps its items. Deleting a record that has only one trigger
 * price sends a remove request, while deleting one half of a record with both prices sends a
 * modify request that zeroes that half. Quote pushes from the channel callbacks and from the
 * broadcast receiver update lastPrice for the instrument in instrumentKey, and the modify request
 * carries that price. Each request path reposts itself every 50 ms on messageHandler until the
 * trade API, login and host readiness checks all pass. initData uses the receiver, filter and
 * recyclerView that initViews creates, so initViews must run first.
 */
package app.position;

import ML.Models.EnumList;
import ML.Models.Trade.ReqRemoveStopSurplusAndLossOuterClass;
import ML.Models.Trade.ReqStopSurplusAndLossOrderActOuterClass;
import ML.Models.Trade.RspQryStopSurplusAndLossOuterClass;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;

import app.adapter.StopSurplusLossAdapter2;
import app.chart.color.AppSettings;
import app.ui.dialog.SessionManager;
import app.ui.dialog.SharedPrefs;
import app.util.ActivityLogger;
import app.util.BackgroundExecutor;
import app.util.EventLogger;
import app.util.MarketDataManager;
import app.util.MarketSubscriber;
import app.util.NumberFormats;
import app.util.ToastUtils;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Activity.CheckStopActivity;
import com.garrorix.smstar.Activity.HightcloadActivity;
import com.garrorix.smstar.Activity.UseDeviceSizeApplication;
import com.garrorix.smstar.Bean.MyselfRspQryStopSurplusAndLossOuterClass;
import com.garrorix.smstar.Weight.HRecyclerView;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import marketfront.api.Models.AddMarketResponseOuterClass;
import marketfront.api.Models.SendMarketConllectResposeOuterClass;
import marketfront.api.Models.SendMarketResposeOuterClass;

import org.greenrobot.eventbus.EventBus;

import callback.ResponseCallback;
import api.TradeApi;
import app.holder.AdapterViewHolder;
import event.MarketEvent;

public class StopSurplusLossFragment extends BaseFragment2 implements HightcloadActivity.StopLossView {

    /**
     * List widget for the rows: initData gives it its header and refreshList gives it its adapter.
     */
    private HRecyclerView recyclerView;
    /**
     * Created in initData; refreshList only builds the adapter once this and timeFormat are
     * non-null.
     */
    private NumberFormat priceFormat;
    /**
     * Full date-and-time pattern handed to the adapter when it is first built.
     */
    private SimpleDateFormat timeFormat;
    private SimpleDateFormat timeOnlyFormat;

    /**
     * Built only once, on the first refreshList that finds its inputs ready; later refreshes only
     * call setItems on it.
     */
    private StopSurplusLossAdapter2 adapter;

    /**
     * Trade API used to send the remove and modify requests; it is fetched in initData, and each
     * retry path fetches it again from the application while it is null.
     */
    private TradeApi requestSender;
    // 广播接收器
    private MarketEventReceiver marketReceiver;
    /**
     * Matches a single action, the app's package name, as set up in initViews.
     */
    private IntentFilter receiverFilter;
    int pendingCount=0;
    /**
     * Allows one modify per delete click: onRemove sets it to true and the background task in
     * modifyStopItem sets it to false before sending. Further modify calls are dropped until the
     * next onRemove.
     */
    private boolean canTrigger = true;
    /**
     * Records whether the last delete click became a partial modify (true) or a full remove
     * (false).
     */
    private boolean partialModify = false;
    /**
     * Most recent quote taken from a broadcast.
     */
    private SendMarketResposeOuterClass.SendMarketRespose lastMarket;
    /**
     * Latest price for instrumentKey, written by quote messages and broadcasts. It is reset to 0
     * when the user deletes a row of a different instrument, and it is sent as the last price in
     * the modify request.
     */
    private double lastPrice;

    /**
     * Commodity number plus contract number of the last row whose delete became a modify; quotes
     * match it through commodity number plus instrument ID.
     */
    private String instrumentKey;

    int retryCount= 0;
    // Channel和回调
    private ResponseCallback<AddMarketResponseOuterClass.AddMarketResponse> addMarketCallback;
    /**
     * Kept in fields so registerMarketCallbacks and onDestroyView can remove the same instances
     * they added.
     */
    private ResponseCallback<SendMarketResposeOuterClass.SendMarketRespose> marketCallback;
    private ResponseCallback<SendMarketConllectResposeOuterClass.SendMarketConllectRespose> collectCallback;

    /**
     * Follows the list's refresh state through the listener set in refreshList; showUntriggered
     * redraws only while this is true.
     */
    private boolean autoLoad = true;
    /**
     * Read from preferences in initData and passed into the adapter's constructor, so a later
     * change only applies to an adapter built after it.
     */
    boolean serverOffline = false;
    boolean stockMode = false;
    /**
     * Host activity stored in onAttach; the cast there means this fragment only works inside a
     * HightcloadActivity.
     */
    private HightcloadActivity activity;

    /**
     * One event instance reused for every EventBus post.
     */
    private MarketEvent marketEvent = new MarketEvent();
    /**
     * Reused for every publish: it is cleared and then refilled, and the same list object is given
     * to marketEvent each time.
     */
    private ArrayList<SendMarketResposeOuterClass.SendMarketRespose> marketList = new ArrayList<SendMarketResposeOuterClass.SendMarketRespose>();

    /**
     * Order-type and validity labels set by onRemove and read by the background task in
     * modifyStopItem, so onRemove must set them before that task runs.
     */
    String orderTypeText = "";
    String timeConditionText = "";
    double stopLossPrice = 0;
    double stopSurplusPrice = 0;

    String timeConditionItem[] = {"当日有效", "永久有效"};
    String rsOptions[] = {"市价", "限价"};

    /**
     * Rows shown in the list, one row per trigger half. The field is replaced by reference with
     * the activity's list in initData and showUntriggered.
     */
    public ArrayList<MyselfRspQryStopSurplusAndLossOuterClass> allItems =
            new ArrayList<>();

    public ArrayList<MyselfRspQryStopSurplusAndLossOuterClass> stopLossItems =
            new ArrayList<>();

    /**
     * Raw query records that refreshTask expands into display rows.
     */
    public ArrayList<RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss> rawList =
            new ArrayList<>();

    public ArrayList<RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss> rawListCopy =
            new ArrayList<>();

    Handler handler = new Handler();

    /**
     * Created without a looper, so it binds to the looper of the thread that builds the fragment.
     * It turns quote messages into lastPrice updates and also runs every 50 ms retry; onDestroy
     * clears it.
     */
    Handler messageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message code 13 is what both quote callbacks post, with the quote stored under
                // "event".
                case 13:
                    Bundle bundle = msg.getData();
                    SendMarketResposeOuterClass.SendMarketRespose market = (SendMarketResposeOuterClass.SendMarketRespose) bundle.getSerializable("event");

                    // Only quotes for the instrument being modified update lastPrice. For example,
                    // commodity "AB" with instrument ID "01" matches an instrumentKey of "AB01"
                    // built from commodity "AB" and contract "01".
                    if (instrumentKey != null && !instrumentKey.isEmpty() && (market.getCommodityNo() + market.getInstrumentID()).equals(instrumentKey)) {
                        lastPrice = market.getLastPrice();
                    }
            }
        }
    };

    /**
     * Expands each raw record into rows by its two trigger prices. Only a surplus price gives one
     * "止盈" row; only a loss price gives one "止损" row; both give a "止损" row followed by a "止盈" row;
     * neither gives no row.
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // The rows are rebuilt from scratch, so stale rows never survive a pass.
            allItems.clear();
            stopLossItems.clear();
            for (int i = 0; i < rawList.size(); i++) {
                if (rawList.get(i).getStopLossTriggerPrice() == 0.0 && rawList.get(i).getStopSurplusTriggerPrice() != 0.0){
                    allItems.add(new MyselfRspQryStopSurplusAndLossOuterClass(rawList.get(i).getStopSurplusAndLossID(), rawList.get(i).getStopSurplusAndLossStatus(), "止盈",
                            rawList.get(i).getTriggerPriceType(), rawList.get(i).getTriggerControl(),
                            rawList.get(i).getExchangeNo(), rawList.get(i).getExchangeName(), rawList.get(i).getCommodityType(),
                            rawList.get(i).getCommodityNo(), rawList.get(i).getCommodityName(),
                            rawList.get(i).getContractNo(), rawList.get(i).getContractName(),
                            rawList.get(i).getOrderType(), rawList.get(i).getVolume(),
                            rawList.get(i).getTriggerVolume(), rawList.get(i).getStopLossTriggerPrice()
                            , rawList.get(i).getStopSurplusTriggerPrice(), rawList.get(i).getStopLossOverPricePoints(),
                            rawList.get(i).getLevelOverPricePoints(),
                            rawList.get(i).getTimeCondition(), rawList.get(i).getPositionDirection(),
                            rawList.get(i).getPrePointPrice(), rawList.get(i).getLocalOrderNo(),
                            rawList.get(i).getFailReason(), rawList.get(i).getTriggerDateTime(),
                            rawList.get(i).getInsertDateTime(), rawList.get(i).getFLoss()));
                } else if (rawList.get(i).getStopLossTriggerPrice() != 0.0 && rawList.get(i).getStopSurplusTriggerPrice() == 0.0) {
                    allItems.add(new MyselfRspQryStopSurplusAndLossOuterClass(rawList.get(i).getStopSurplusAndLossID(), rawList.get(i).getStopSurplusAndLossStatus(), "止损",
                            rawList.get(i).getTriggerPriceType(), rawList.get(i).getTriggerControl(),
                            rawList.get(i).getExchangeNo(), rawList.get(i).getExchangeName(), rawList.get(i).getCommodityType(),
                            rawList.get(i).getCommodityNo(), rawList.get(i).getCommodityName(),
                            rawList.get(i).getContractNo(), rawList.get(i).getContractName(),
                            rawList.get(i).getOrderType(), rawList.get(i).getVolume(),
                            rawList.get(i).getTriggerVolume(), rawList.get(i).getStopLossTriggerPrice()
                            , rawList.get(i).getStopSurplusTriggerPrice(), rawList.get(i).getStopLossOverPricePoints(),
                            rawList.get(i).getLevelOverPricePoints(),
                            rawList.get(i).getTimeCondition(), rawList.get(i).getPositionDirection(),
                            rawList.get(i).getPrePointPrice(), rawList.get(i).getLocalOrderNo(),
                            rawList.get(i).getFailReason(), rawList.get(i).getTriggerDateTime(),
                            rawList.get(i).getInsertDateTime(), rawList.get(i).getFLoss()));
                } else if (rawList.get(i).getStopLossTriggerPrice() != 0.0 && rawList.get(i).getStopSurplusTriggerPrice() != 0.0) {
                    // Two passes over the same record: j == 0 adds the stop-loss half and j == 1
                    // adds the surplus half, and both rows carry the same ID.
                    for (int j = 0; j < 2; j++) {
                        if (j == 0) {
                            allItems.add(new MyselfRspQryStopSurplusAndLossOuterClass(rawList.get(i).getStopSurplusAndLossID(), rawList.get(i).getStopSurplusAndLossStatus(), "止损",
                                    rawList.get(i).getTriggerPriceType(), rawList.get(i).getTriggerControl(),
                                    rawList.get(i).getExchangeNo(), rawList.get(i).getExchangeName(), rawList.get(i).getCommodityType(),
                                    rawList.get(i).getCommodityNo(), rawList.get(i).getCommodityName(),
                                    rawList.get(i).getContractNo(), rawList.get(i).getContractName(),
                                    rawList.get(i).getOrderType(), rawList.get(i).getVolume(),
                                    rawList.get(i).getTriggerVolume(), rawList.get(i).getStopLossTriggerPrice()
                                    , rawList.get(i).getStopSurplusTriggerPrice(), rawList.get(i).getStopLossOverPricePoints(),
                                    rawList.get(i).getLevelOverPricePoints(),
                                    rawList.get(i).getTimeCondition(), rawList.get(i).getPositionDirection(),
                                    rawList.get(i).getPrePointPrice(), rawList.get(i).getLocalOrderNo(),
                                    rawList.get(i).getFailReason(), rawList.get(i).getTriggerDateTime(),
                                    rawList.get(i).getInsertDateTime(), rawList.get(i).getFLoss()));
                        } else {
                            allItems.add(new MyselfRspQryStopSurplusAndLossOuterClass(rawList.get(i).getStopSurplusAndLossID(), rawList.get(i).getStopSurplusAndLossStatus(), "止盈",
                                    rawList.get(i).getTriggerPriceType(), rawList.get(i).getTriggerControl(),
                                    rawList.get(i).getExchangeNo(), rawList.get(i).getExchangeName(), rawList.get(i).getCommodityType(),
                                    rawList.get(i).getCommodityNo(), rawList.get(i).getCommodityName(),
                                    rawList.get(i).getContractNo(), rawList.get(i).getContractName(),
                                    rawList.get(i).getOrderType(), rawList.get(i).getVolume(),
                                    rawList.get(i).getTriggerVolume(), rawList.get(i).getStopLossTriggerPrice()
                                    , rawList.get(i).getStopSurplusTriggerPrice(), rawList.get(i).getStopLossOverPricePoints(),
                                    rawList.get(i).getLevelOverPricePoints(),
                                    rawList.get(i).getTimeCondition(), rawList.get(i).getPositionDirection(),
                                    rawList.get(i).getPrePointPrice(), rawList.get(i).getLocalOrderNo(),
                                    rawList.get(i).getFailReason(), rawList.get(i).getTriggerDateTime(),
                                    rawList.get(i).getInsertDateTime(), rawList.get(i).getFLoss()));
                        }
                    }

                }
            }

            // Subscription is skipped when there is no channel or no rows.
            if (getChannel() == null || allItems == null || allItems.size() <= 0) {
            } else {
                // Subscribes one quote feed per row, so a record with both prices asks for its
                // instrument twice.
                for (int i = 0; i < allItems.size(); i++) {
                    MarketDataManager.getInstance()
                            .subscribe(allItems.get(i).getExchangeNo(), allItems.get(i).getCommodityNo(),
                                    allItems.get(i).getContractNo());
                }
            }
        }


    };

    /**
     * Holds the result of the latest login check made by the request paths.
     */
    private boolean isLoading = false;

    /**
     * Sends the removal only when a trade API exists, the session is logged in and the host
     * reports isMarketReady. Otherwise it calls itself again after 50 ms, with no retry limit,
     * until those hold or onDestroy clears messageHandler. A successful send writes the ID to both
     * loggers.
     */
    private void removeStopSurplusLoss(String stopId) {
        ReqRemoveStopSurplusAndLossOuterClass.ReqRemoveStopSurplusAndLoss.Builder reqRemoveStopSurplusAndLoss = ReqRemoveStopSurplusAndLossOuterClass.ReqRemoveStopSurplusAndLoss.newBuilder();
        reqRemoveStopSurplusAndLoss.setClientComment("Android");
        // Client unique ID from preferences, falling back to an empty string when none is stored.
        String uuid = (String) SharedPrefs.get("uuid", "");
        reqRemoveStopSurplusAndLoss.setClientUniqueId(uuid);
        // 设置止盈止损ID
        reqRemoveStopSurplusAndLoss.setStopSurplusAndLossID(stopId);
        ReqRemoveStopSurplusAndLossOuterClass.ReqRemoveStopSurplusAndLoss removeRequest = reqRemoveStopSurplusAndLoss.build();
        // 检查并发送请求
        if (requestSender != null) {
            isLoading = SessionManager.getInstance().getSession().isLoggedIn();
            if (isLoading) {
                // Being logged in is not enough; the host must also report the market side ready
                // before the request goes out.
                if (activity.isMarketReady()) {
                    requestSender.send("StopSurplusAndLoss/ReqRemoveStopSurplusAndLoss", removeRequest);
                    EventLogger.getInstance(activity).log("","删除止盈止损单:止盈止损ID:"+stopId);
                    ActivityLogger.getInstance(activity).log("删除止盈止损单:止盈止损ID:"+stopId);
                    return;
                } else {
                    // 延迟重试
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            removeStopSurplusLoss(stopId);
                        }
                    }, 50);
                }
            }else {
                // 延迟重试
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        removeStopSurplusLoss(stopId);
                    }
                }, 50);
            }
        }else {
            // 延迟重试
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Fetches the trade API from the application again before retrying, so the
                    // next attempt can pass the null check.
                    requestSender = ((UseDeviceSizeApplication) activity.getApplicationContext()).getTradeApi();
                    removeStopSurplusLoss(stopId);
                }
            },50);
        }
    }

    /**
     * 用于创建新的 StopSurplusLossFragment 实例
     *
     * @param sectionNumber 表示分组或者用于区分Fragment的某个数值
     * @return StopSurplusLossFragment 的新实例
     */
    public static StopSurplusLossFragment newInstance(int sectionNumber) {
        // Stores sectionNumber in the arguments bundle under "section_number".
        StopSurplusLossFragment fragment = new StopSurplusLossFragment();
        // 在 Bundle 中传递参数给 Fragment
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);

        return fragment;
    }


    /**
     * Replaces the three quote callbacks on the channel. The old instances are removed first, so
     * repeated calls do not stack duplicates; on the first call marketCallback is null and removal
     * is skipped. Each add is skipped while getChannel() is null.
     */
    private void registerMarketCallbacks() {
        if (getChannel() != null && marketCallback != null) {
            getChannel().removeCallback(AddMarketResponseOuterClass.AddMarketResponse.class, addMarketCallback);
            getChannel().removeCallback(SendMarketResposeOuterClass.SendMarketRespose.class, marketCallback);
            getChannel().removeCallback(SendMarketConllectResposeOuterClass.SendMarketConllectRespose.class, collectCallback);
        }
        addMarketCallback = new ResponseCallback<AddMarketResponseOuterClass.AddMarketResponse>() {
            public boolean handled = false;

            @Override
            public void onResponse(AddMarketResponseOuterClass.AddMarketResponse addMarketResponse) {
                super.onResponse(addMarketResponse);
                // A toast appears only when getBlsLast() is false; the error message must equal
                // "success" exactly to count as success.
                if (!addMarketResponse.getBaseInfo().getBlsLast()) {
                    if (addMarketResponse.getBaseInfo().getErrInfo().getErrorMsg().equals("success")) {
                        ToastUtils.showShortToast(getActivity(), "订阅行情成功");
                    } else {
                        ToastUtils.showShortToast(getActivity(), "订阅行情失败");
                    }
                }
            }
        };
        if (getChannel() != null) {
            getChannel().addCallback(AddMarketResponseOuterClass.AddMarketResponse.class, addMarketCallback);
        }

        // Single-quote push. callOnMainThread returns false, so this runs off the main thread; it
        // posts the EventBus event and then hands the quote to messageHandler, which updates
        // lastPrice on its own thread.
        marketCallback = new ResponseCallback<SendMarketResposeOuterClass.SendMarketRespose>() {
            @Override
            public void onResponse(SendMarketResposeOuterClass.SendMarketRespose sendMarketRespose) {
                super.onResponse(sendMarketRespose);
                publishMarketEvent(sendMarketRespose, null);

                Message message = new Message();
                message.what = 13;
                Bundle bundle = new Bundle();
                bundle.putSerializable("event", sendMarketRespose);
                message.setData(bundle);
                messageHandler.sendMessage(message);
            }

            @Override
            public boolean callOnMainThread() {
                return false;
            }
        };
        if (getChannel()!=null) {
            getChannel().addCallback(SendMarketResposeOuterClass.SendMarketRespose.class, marketCallback);
        }

        // Batch push: the whole batch goes out as one EventBus event, then each quote in it
        // becomes its own code-13 message.
        collectCallback = new ResponseCallback<SendMarketConllectResposeOuterClass.SendMarketConllectRespose>() {
            @Override
            public void onResponse(SendMarketConllectResposeOuterClass.SendMarketConllectRespose sendMarketConllectRespose) {
                super.onResponse(sendMarketConllectRespose);
                publishMarketEvent(null, sendMarketConllectRespose);
                List<SendMarketResposeOuterClass.SendMarketRespose> subData = sendMarketConllectRespose.getMarketListList();
                if (subData != null) {
                    for (int i = 0; i < subData.size(); i++) {
                        SendMarketResposeOuterClass.SendMarketRespose sendMarketRespose = subData.get(i);
                        Message message = new Message();
                        message.what = 13;
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("event", sendMarketRespose);
                        message.setData(bundle);
                        messageHandler.sendMessage(message);
                    }
                }
            }

            @Override
            public boolean callOnMainThread() {
                return false;
            }
        };
        try {
            if (getChannel() != null) {
                getChannel().addCallback(SendMarketConllectResposeOuterClass.SendMarketConllectRespose.class, collectCallback);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Index of the last row picked, set by the adapter's selection callback.
     */
    int selectedPosition = 0;
@Override
protected void onPrepare() {
    super.onPrepare();
}
    /**
     * Uses the same gating and 50 ms retries as removeStopSurplusLoss. Once ready, it subscribes
     * the row's instrument and sends the removal on a background thread; removeStopSurplusLoss
     * checks readiness again and may itself retry.
     */
    public void removeStopItem(MyselfRspQryStopSurplusAndLossOuterClass item) {
        if (requestSender != null) {
            isLoading = SessionManager.getInstance().getSession().isLoggedIn();
            if (isLoading) {
                    if (activity.isMarketReady()) {
                        BackgroundExecutor.getInstance().execute(() -> {
                            if (getChannel() != null && activity != null) {
                                MarketSubscriber.getInstance(getChannel(), activity)
                                        .subscribe(item.getExchangeNo(), item.getCommodityNo(), item.getContractNo());
                            }
                            removeStopSurplusLoss(item.getStopSurplusAndLossID());
                        });
                        return;
                    }else {
                        // 延迟重试
                        messageHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                removeStopItem(item);
                            }
                        }, 50);
                    }
            }else {
                // 延迟重试
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        removeStopItem(item);
                    }
                }, 50);
            }
        } else {
            // 延迟重试
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestSender = ((UseDeviceSizeApplication) activity.getApplicationContext()).getTradeApi();
                    removeStopItem(item);
                }
            }, 50);
        }
    }

    /**
     * The first argument becomes the request's level over-price points. The readiness check here
     * is isOrderActReady, not isMarketReady. Once ready, a background task sends one modify, gated
     * by canTrigger, using lastPrice and the orderTypeText and timeConditionText fields as they
     * stand at that moment.
     */
    public void modifyStopItem(int SurplusOverPricePoints, int StopLossOverPricePoints, double stopLossTriggerPrice, double stopSurplusTriggerPrice, MyselfRspQryStopSurplusAndLossOuterClass item) {
        if (requestSender != null) {
            isLoading = SessionManager.getInstance().getSession().isLoggedIn();
            if (isLoading) {
                    if (activity.isOrderActReady()) {
                        BackgroundExecutor.getInstance().execute(() -> {
                            if (canTrigger) {
                                canTrigger = false;
                                // lastPrice is read after this 100 ms pause, so a quote delivered
                                // during the pause is included in the request.
                                SystemClock.sleep(100);
                                modifyStopLossByKey(lastPrice, item.getVolume(), item.getCommodityNo(), item.getCommodityType(),
                                        item.getContractNo(), item.getExchangeNo(), item.getContractName()
                                        , orderTypeText, SurplusOverPricePoints, item.getPositionDirection()
                                        , StopLossOverPricePoints, stopLossTriggerPrice, timeConditionText, stopSurplusTriggerPrice, item.getStopSurplusAndLossID()
                                        , item.getFloss(), item.getTriggerControlType());
                            }
                        });
                        return;
                    }else {
                        // 延迟重试
                        messageHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                modifyStopItem(SurplusOverPricePoints, StopLossOverPricePoints, stopLossTriggerPrice, stopSurplusTriggerPrice, item);
                            }
                        }, 50);
                    }
            }else {
                // 延迟重试
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        modifyStopItem(SurplusOverPricePoints, StopLossOverPricePoints, stopLossTriggerPrice, stopSurplusTriggerPrice, item);
                    }
                }, 50);
            }
        } else {
            // 延迟重试
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestSender = ((UseDeviceSizeApplication) activity.getApplicationContext()).getTradeApi();
                    modifyStopItem(SurplusOverPricePoints, StopLossOverPricePoints, stopLossTriggerPrice, stopSurplusTriggerPrice, item);
                }
            }, 50);
        }
    }

    /**
     * Always runs on the UI thread. The first call that finds the list, both formats and allItems
     * ready builds the adapter, hooks up row actions and the refresh-state listener, and attaches
     * it. Later calls only push allItems into the adapter. If the inputs are not ready and no
     * adapter exists, nothing happens.
     */
    public void refreshList() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                // 检查必要的数据是否就绪
                if (adapter == null && recyclerView != null && priceFormat != null && timeFormat != null && allItems != null){
                        // 初始化列表适配器，并传入数据列表、布局等参数
                        adapter = new StopSurplusLossAdapter2(context, allItems, R.layout.item_notlist_layout,
                                priceFormat, timeFormat, new AdapterViewHolder.ItemActionCallback() {
                            @Override
                            public void onItemSelected(int position) {
                                selectedPosition = position;
                            }

                            @Override
                            public void onItemClick(int position) {
                            }
                        }, serverOffline, stockMode);
                        adapter.setListener(new StopSurplusLossAdapter2.OnItemActionListener() {
                            @Override
                            public void onRemove(MyselfRspQryStopSurplusAndLossOuterClass item) {
                                // Only records whose status number is 0 can be changed; any other
                                // status shows a toast.
                                if (item.getStopSurplusAndLossStatus().getNumber() == 0) {
                                    // A record with both prices is shown as two rows, so deleting
                                    // one row must keep the other half and becomes a modify.
                                    if (item.getStopLossTriggerPrice() != 0 && item.getStopSurplusTriggerPrice() != 0) {
                                        canTrigger = true;
                                        if (getChannel() != null){
                                            // Switching to a different instrument clears
                                            // lastPrice, so a price from the previous instrument
                                            // is not sent with this one.
                                            if (!(item.getCommodityNo() + item.getContractNo()).equals(instrumentKey)) {
                                                lastPrice = 0;
                                            }
                                            instrumentKey = item.getCommodityNo() + item.getContractNo();
                                            SessionManager.getInstance().getMarketClient().subscribe(item.getExchangeNo(), item.getCommodityNo(), item.getContractNo());
                                        }
                                        // GFD maps to "当日有效"; every other validity type maps to
                                        // "永久有效".
                                        if (item.getTimeCondition() == EnumList.MLTimeInForceType.ML_ORDER_TIMEINFORCE_GFD){
                                            timeConditionText = "当日有效";
                                        }else {
                                            timeConditionText = "永久有效";
                                        }
                                        // Only the market and limit types set a label; any other
                                        // type leaves orderTypeText as it was before.
                                        if (item.getOrderType() == EnumList.MLOrderType.ML_ORDER_TYPE_MARKET){
                                            orderTypeText = "市价";
                                        }else if (item.getOrderType() == EnumList.MLOrderType.ML_ORDER_TYPE_LIMIT){
                                            orderTypeText = "限价";
                                        }
                                        // When a record carries both prices, removing one row is
                                        // sent as a modify that keeps the other half and zeroes
                                        // the removed half. For a "止盈" row the stop-loss price is
                                        // kept and the surplus price is sent as 0; for a "止损" row
                                        // it is the reverse. The kept half keeps its over-price
                                        // points and the removed half's are sent as 0.
                                        if (item.getModeType().equals("止盈")) {//为止盈省出的一半
                                            partialModify = true;
                                            modifyStopItem(0, item.getStopLossOverPricePoints(), item.getStopLossTriggerPrice(),0, item);
                                        } else if (item.getModeType().equals("止损")) {//为止损省出的一半
                                            partialModify = true;
                                            modifyStopItem(item.getLevelOverPricePoints(), 0, 0, item.getStopSurplusTriggerPrice(), item);
                                        }
                                    } else {//正常情况为删除单子
                                        partialModify = false;
                                        removeStopItem(item);
                                    }
                                } else {
                                    ToastUtils.showShortToast(context, "当前状态不可操作");
                                }
                            }

                            @Override
                            public void onRevise(MyselfRspQryStopSurplusAndLossOuterClass item) {
                                    // Opens CheckStopActivity with the row under "total" and
                                    // request code 10086, but only when the status number is 0.
                                    if (item.getStopSurplusAndLossStatus().getNumber() == 0) {
                                        Intent intent = new Intent(context, CheckStopActivity.class);
                                        intent.putExtra("total", (MyselfRspQryStopSurplusAndLossOuterClass) item);
                                        startActivityForResult(intent, 10086);
                                    } else {
                                        ToastUtils.showShortToast(context, "当前状态不可操作");
                                    }
                            }
                        });
                        recyclerView.setAdapter(adapter);
                        recyclerView.setOnRefreshStateListener(new HRecyclerView.RefreshStateListener() {
                            @Override
                            public void onRefreshStateChanged(boolean autoRefresh) {
                                // Turning auto refresh off stops showUntriggered from redrawing;
                                // allItems still changes.
                                autoLoad = autoRefresh;
                            }
                        });
                }else if (adapter != null && allItems != null){
                    adapter.setItems(allItems);
                }
                });
        }
    }

    @Override
    public void refresh() {
        // Removes the quote callbacks held in the callback fields and registers a new set in
        // their place.
        try {
            registerMarketCallbacks();  // 注册行情推送回调
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any other activity
        // type.
        this.activity  = (HightcloadActivity) activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending 50 ms retries and queued quote messages, so no request or lastPrice
        // update runs after the fragment is destroyed.
        messageHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initData, so onDestroyView must follow an initData that
        // ran.
        getActivity().unregisterReceiver(marketReceiver);
        if (getChannel() != null) {
            try {
                getChannel().removeCallback(AddMarketResponseOuterClass.AddMarketResponse.class, addMarketCallback);
                getChannel().removeCallback(SendMarketResposeOuterClass.SendMarketRespose.class, marketCallback);
                getChannel().removeCallback(SendMarketConllectResposeOuterClass.SendMarketConllectRespose.class, collectCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void showUntriggered(ArrayList<MyselfRspQryStopSurplusAndLossOuterClass> pendingList) {
        if (pendingList != null) {
            allItems = pendingList;
            if (autoLoad) {
                refreshList();
            }
        }
    }

    @Override
    public void showTriggered(ArrayList<MyselfRspQryStopSurplusAndLossOuterClass> triggeredList) {

    }

    @Override
    public View createView(LayoutInflater inflater) {
        // Inflated without a parent; initViews looks up the list inside rootView.
        return rootView = inflater.inflate(R.layout.notlist, null);
    }

    @Override
    protected void initData() {
        if (activity != null) {
            // Defaults to false when the preference is missing.
            serverOffline = (Boolean) SharedPrefs.get("serverIsOfflineModle", false);
            stockMode = AppSettings.isConditionOrderEnabled();
        }
        if (((HightcloadActivity) getActivity()).getUntriggeredList() != null) {
            allItems = ((HightcloadActivity) getActivity()).getUntriggeredList();
        }
        String[] list = getResources().getStringArray(R.array.notstopsurp_lv_title);//调用字符串数组
        recyclerView.setHeaderListData2(list,180);
        ((HightcloadActivity) getActivity()).setListener(this);
        // On Android 13 and later a runtime receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(marketReceiver, receiverFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(marketReceiver, receiverFilter);
        }
        requestSender = ((UseDeviceSizeApplication) getActivity().getApplication()).getTradeApi();
        timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        timeOnlyFormat = new SimpleDateFormat("HH:mm:ss");
        priceFormat = NumberFormats.create(false);
        try {
            registerMarketCallbacks();  // 注册行情推送回调
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Drawn last, because the adapter needs the formats created just above.
        refreshList();
    }

    @Override
    protected void initViews() {
        // Creates the receiver and its filter that initData registers; the filter's only action is
        // the package name.
        marketReceiver = new MarketEventReceiver();
        receiverFilter = new IntentFilter();
        receiverFilter.addAction(getActivity().getPackageName());
        recyclerView = (HRecyclerView) rootView.findViewById(R.id.hrlv_not_stopsurp);
    }

    /**
     * Builds and sends a modify act for an existing stop record. "市价" maps to
     * MLOrderType.values()[0] and "限价" to values()[1]; any other text leaves the order type unset.
     * "当日有效" maps to MLTimeInForceType.values()[0] and anything else to values()[1]. These lookups
     * depend on the enum declaration order. The trigger price type is always the last price.
     */
    private void modifyStopLossByKey(double lastPrice, int volume, String CommodityNo, EnumList.MLCommodityType CommodityType,
                                     String ContractNo, String ExchangeNo, String ContractName,
                                     String OrderType, int LevelOverPricePoints, EnumList.MLSideType PositionDirection,
                                     int StopLossOverPricePoints, double StopLossPrice, String timeConditionText, double stopSurplusPrice, String stopId
                                     , double floss, EnumList.MLTriggerControlType TriggerControlType) {
        ReqStopSurplusAndLossOrderActOuterClass.ReqStopSurplusAndLossOrderAct.Builder stopSurplusAndLossOrderAct = ReqStopSurplusAndLossOrderActOuterClass.ReqStopSurplusAndLossOrderAct.newBuilder();
        // 设置基本信息
        stopSurplusAndLossOrderAct.setClientComment("Android");
        String uuid = (String) SharedPrefs.get("uuid", "");
        stopSurplusAndLossOrderAct.setClientUniqueId(uuid);
        // 账户和订单ID设置
        stopSurplusAndLossOrderAct.setUserID("1");
        stopSurplusAndLossOrderAct.setVolume(volume);
        stopSurplusAndLossOrderAct.setStopSurplusAndLossID(stopId);
        // Sent as a modify against the given ID, even when this call is deleting one half of the
        // record.
        stopSurplusAndLossOrderAct.setActType(EnumList.MLActType.ML_ACT_MODIFY);
        // 合约信息设置
        stopSurplusAndLossOrderAct.setCommodityNo(CommodityNo);
        stopSurplusAndLossOrderAct.setCommodityType(CommodityType);
        stopSurplusAndLossOrderAct.setContractNo(ContractNo);
        stopSurplusAndLossOrderAct.setExchangeNo(ExchangeNo);

        stopSurplusAndLossOrderAct.setTriggerPriceType(EnumList.MLTriggerPriceType.ML_TRIGGER_PRICE_LAST);
        stopSurplusAndLossOrderAct.setTriggerControl(TriggerControlType);
        // 设置委托类型
        if (OrderType.equals("市价")) {
            stopSurplusAndLossOrderAct.setOrderType(EnumList.MLOrderType.values()[0]);
        } else if (OrderType.equals("限价")) {
            stopSurplusAndLossOrderAct.setOrderType(EnumList.MLOrderType.values()[1]);
        }
        stopSurplusAndLossOrderAct.setLevelOverPricePoints(LevelOverPricePoints);
        stopSurplusAndLossOrderAct.setStopSurplusTriggerPrice(stopSurplusPrice);
        // 设置买卖方向
        stopSurplusAndLossOrderAct.setPositionDirection(PositionDirection);
        // 设置止损价格
        stopSurplusAndLossOrderAct.setStopLossOverPricePoints(StopLossOverPricePoints);
        stopSurplusAndLossOrderAct.setStopLossTriggerPrice(StopLossPrice);
        // 设置过期类型
        if (timeConditionText.equals("当日有效")) {
            stopSurplusAndLossOrderAct.setTimeCondition(EnumList.MLTimeInForceType.values()[0]);
        } else {
            stopSurplusAndLossOrderAct.setTimeCondition(EnumList.MLTimeInForceType.values()[1]);
        }
        stopSurplusAndLossOrderAct.setFLoss(floss);
        // lastPrice here is the parameter, which modifyStopItem fills from the field at the time
        // it sends.
        stopSurplusAndLossOrderAct.setFLastPrice(lastPrice);
        ReqStopSurplusAndLossOrderActOuterClass.ReqStopSurplusAndLossOrderAct orderAct = stopSurplusAndLossOrderAct.build();
        requestSender.send("StopSurplusAndLoss/ReqStopSurplusAndLossAct", orderAct);
        String logStr = "";
        // Direction number 1 is logged as "买" and every other value as "卖"; the two branches
        // differ only in that word.
        if (PositionDirection.getNumber() == 1) {
            logStr = "删除(修改)止盈止损单:" + "品种类别:" + CommodityType + ",委托类型:" + OrderType + ",买卖方向:"+"买"+",交易所编号:" + ExchangeNo + ",品种编号:" + CommodityNo + ",合约名称:" + ContractName + ",手数:" + volume + ",止盈触发价:" + stopSurplusPrice + ",止损触发价:" + StopLossPrice + ",浮动止损:" + floss + ",有效期:" + timeConditionText;
            EventLogger.getInstance(activity).log("", logStr);
            ActivityLogger.getInstance(activity).log(logStr);
        } else {
            logStr = "删除(修改)止盈止损单:" + "品种类别:" + CommodityType + ",委托类型:" + OrderType + ",买卖方向:"+"卖"+",交易所编号:" + ExchangeNo + ",品种编号:" + CommodityNo + ",合约名称:" + ContractName + ",手数:" + volume + ",止盈触发价:" + stopSurplusPrice + ",止损触发价:" + StopLossPrice + ",浮动止损:" + floss + ",有效期:" + timeConditionText;
            EventLogger.getInstance(activity).log("", logStr);
            ActivityLogger.getInstance(activity).log(logStr);
        }
    }

    /**
     * Collects one quote, the quotes in a batch, or both, into marketList and posts marketEvent
     * only when there is at least one quote. It is called from the callback threads.
     */
    private void publishMarketEvent(SendMarketResposeOuterClass.SendMarketRespose market,
                                    SendMarketConllectResposeOuterClass.SendMarketConllectRespose marketConllect) {
        if (marketList != null) {
            marketList.clear();
        } else {
            marketList = new ArrayList<>();
        }
        if (market != null) {
            marketList.add(market);
        }
        if (marketConllect != null && marketConllect.getMarketListList() != null && !marketConllect.getMarketListList().isEmpty()) {
            marketList.addAll(marketConllect.getMarketListList());
        }
        if (marketList == null || marketList.isEmpty()) {
            return;
        }
        marketEvent.setMarkets(marketList);
        EventBus.getDefault().post(marketEvent);
    }

    /**
     * Takes a quote from the "market_event" extra and updates lastPrice when it matches
     * instrumentKey. The update sits inside a loop over the list's visible children, so it only
     * happens when at least one child view exists.
     */
    class MarketEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //事件消费行情事件
            if (intent.getParcelableExtra("market_event") != null) {
                lastMarket = (SendMarketResposeOuterClass.SendMarketRespose) (Object) intent.getParcelableExtra("market_event");
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    View view = recyclerView.getChildAt(i);
                    if (view != null){
                        AdapterViewHolder itemViewHolder = (AdapterViewHolder) view.getTag();
                        if (instrumentKey != null && !instrumentKey.isEmpty() && (lastMarket.getCommodityNo() + lastMarket.getInstrumentID()).equals(instrumentKey)) {
                            lastPrice = lastMarket.getLastPrice();
                        }
                    }
                }
            }
        }
    }
}
