/*
 * Shows take-profit and stop-loss conditions in two tabs, one for conditions still waiting and one
 * for those already acted on, and keeps them in step with the trading and market channels. Each
 * callback made in registerCallbacks, except the add-market one, turns its response into a Message
 * for the handler. The handler passes it to handleQueryResponse, handleRtnEvent,
 * handleRemoveResponse, handleOrderActResponse or broadcastMarketEvent. Records collect in
 * orderList and pendingList; refreshTask rebuilds untriggeredList and triggeredList from them,
 * subscribes market data for the waiting contracts and hands both lists to each registered
 * StopLossView. reloadAll clears the lists and sends a new query once the channel, session and
 * query callback are ready, and the query's last packet starts the rebuild.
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

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import callback.ResponseCallback;

import app.adapter.TabPagerAdapter3;
import app.position.BaseFragment2;
import app.position.StopSurplusFragment;
import app.position.StopSurplusLossFragment;
import app.util.ActivityHelper;
import app.ui.dialog.MarketCache;
import app.ui.dialog.SessionManager;
import app.util.ActivityLogger;
import app.util.BackgroundExecutor;
import app.util.EventLogger;
import app.util.ListUpdater;
import app.util.MarketDataManager;
import app.util.MarketSubscriber;
import app.util.NumberFormats;
import app.util.ToastUtils;

import com.dalhwkhw.moni.R;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.garrorix.smstar.Bean.MyselfRspQryStopSurplusAndLossOuterClass;
import com.garrorix.smstar.Bean.NotificationEvent;
import com.garrorix.smstar.ViewPage.LazyViewPages;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import marketfront.api.Models.AddMarketResponseOuterClass;
import marketfront.api.Models.RspMarketContractOuterClass;
import marketfront.api.Models.SendMarketConllectResposeOuterClass;
import marketfront.api.Models.SendMarketResposeOuterClass;

import org.greenrobot.eventbus.EventBus;

/**
 * Relies on the inherited getTradeChannel and getMarketChannel, which may return null until a
 * channel exists, so each subscribe method and triggerQuery polls for them. The click listener
 * serves the back image handled in onClick.
 */
public class HightcloadActivity extends BaseActivity implements View.OnClickListener{
    private ImageView mIvBackHightcload;
    private SlidingTabLayout tabLayout;
    private LazyViewPages viewPager;
    /**
     * Built in initViews in tab order: StopSurplusLossFragment first, then StopSurplusFragment.
     */
    private BaseFragment2[] fragments;
    /**
     * Loaded from the string array resource not_list in initViews and handed to the pager adapter.
     */
    private String[] titles;
    /**
     * Contract that each tab view implements and registers through setListener. refresh is called
     * from refresh() before the lists are cleared and queried again. showUntriggered and
     * showTriggered are called at the end of refreshTask with the live display lists, which later
     * rebuilds clear and refill in place, so a view that keeps the reference sees those rebuilds.
     */
    public interface StopLossView {
        void refresh();
        void showUntriggered(ArrayList<MyselfRspQryStopSurplusAndLossOuterClass> LMStopLList);
        void showTriggered(ArrayList<MyselfRspQryStopSurplusAndLossOuterClass> LMStopLList);

    }

    /** Both tabs: the untriggered one (StopSurplusLossFragment) and the triggered one (StopSurplusFragment). */
    private final List<StopLossView> listeners = new ArrayList<>();
    /**
     * Contract list read once from MarketCache in initViews; refreshTask applies contract names
     * only when it is non-null and non-empty.
     */
    private List<RspMarketContractOuterClass.RspMarketContract> marketContracts;
    /**
     * Maps exchangeNo + commodityNo + contractNo, joined with no separator, to a contract. For
     * example exchange "X", commodity "ab" and contract "01" give the key "Xab01".
     */
    private Map<String, RspMarketContractOuterClass.RspMarketContract> contractMap = new HashMap<>();
    /**
     * Set true by refreshTask once a rebuild has filled the display lists; no code in this class
     * sets it back to false.
     */
    private boolean dataLoaded = false;
    private TabPagerAdapter3 pagerAdapter;
    /**
     * Readiness flags filled from the MarketDataManager registration results: tradeReady from the
     * query callback, marketReady from the remove callback, orderActReady from the order-act
     * callback, marketDataReady from the add-market callback and sendReady from the send-market
     * callback. Each is forced to false while its channel is missing. triggerQuery waits on
     * tradeReady, and the market subscriptions in refreshTask report sendReady as their readiness.
     */
    private boolean tradeReady = false;
    private boolean marketReady = false;
    private boolean orderActReady = false;
    private boolean marketDataReady = false;
    private boolean sendReady = false;
    /**
     * Used by the push log lines to normalise an insert time: the T separator is replaced by a
     * space, the text is parsed and then formatted back with the same pattern.
     */
    private SimpleDateFormat dateFormat;
    private NumberFormat numberFormat;
    /**
     * The callbacks are kept in fields because the subscribe methods and onDestroy pass these same
     * instances to register and unregister. registerCallbacks replaces them with new instances on
     * every reload.
     */
    private ResponseCallback<RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss> queryCallback;
    private ResponseCallback<RtnStopSurplusAndLossOuterClass.RtnStopSurplusAndLoss> rtnCallback;
    private ResponseCallback<RspRemoveStopSurplusAndLossOuterClass.RspRemoveStopSurplusAndLoss> removeCallback;
    private ResponseCallback<RspStopSurplusAndLossOrderActOuterClass.RspStopSurplusAndLossOrderAct> orderActCallback;
    private ResponseCallback<AddMarketResponseOuterClass.AddMarketResponse> addMarketCallback;
    private ResponseCallback<SendMarketResposeOuterClass.SendMarketRespose> sendMarketCallback;
    private ResponseCallback<SendMarketConllectResposeOuterClass.SendMarketConllectRespose> collectCallback;

    /**
     * Returns the live display list that refreshTask clears and refills, not a copy.
     */
    public ArrayList<MyselfRspQryStopSurplusAndLossOuterClass> getUntriggeredList() {
        return untriggeredList;
    }

    /**
     * Scratch builder shared by toStopLoss and toStopLossFromRtn. Each call replaces it with a new
     * builder before filling it, and the returned message is built from it, so earlier results are
     * not changed by later calls.
     */
    private RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss.Builder builder;

    public ArrayList<MyselfRspQryStopSurplusAndLossOuterClass> getTriggeredList() {
        return triggeredList;
    }

    /**
     * Display lists, one entry per shown row, so a condition with both prices set can appear
     * twice. Only refreshTask adds to them. reloadAll, the last query packet and refreshTask
     * itself clear them. The fields are never reassigned, so views that hold the reference stay
     * current.
     */
    public ArrayList<MyselfRspQryStopSurplusAndLossOuterClass> untriggeredList = new ArrayList<>();
    public ArrayList<MyselfRspQryStopSurplusAndLossOuterClass> triggeredList = new ArrayList<>();

    /**
     * Read by the isReady check of each market subscription that refreshTask makes.
     */
    public boolean isSendReady() {
        return sendReady;
    }

    /**
     * triggerQuery sends the query only while this is true.
     */
    public boolean isTradeReady() {
        return tradeReady;
    }

    public boolean isOrderActReady() {
        return orderActReady;
    }

    public boolean isMarketReady() {
        return marketReady;
    }

    private boolean needsRefresh = false;

    /**
     * Message codes that the callbacks post to handler; handleMessage switches on them and ignores
     * any other code.
     */
    private final int MSG_QUERY = 0;
    private final int MSG_RTN = 1;
    private final int MSG_REMOVE = 2;
    private final int MSG_ORDER_ACT = 3;
    private final int MSG_REFRESH = 4;
    private final int MSG_MARKET = 5;

    /**
     * Created with the no-argument constructor, so it runs on the Looper of the thread that builds
     * the activity, the main thread. Callbacks post here so that list handling and view updates
     * happen on that one thread. The 50 ms retry loops and refreshTask are posted here too.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NotificationEvent smessage;
            switch (msg.what ) {
                case MSG_QUERY: {
                    // Each case takes the response back out of the Bundle under the key "event",
                    // where the callback put it.
                    RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss event = (RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss) msg.getData().getSerializable("event");
                    handleQueryResponse(event);
                    return;
                }
                case MSG_RTN: {
                    // After a push is merged, a NotificationEvent named StopLossChange goes to the
                    // default EventBus. The remove and order-act cases do the same, while the
                    // query, refresh and market cases post nothing.
                    RtnStopSurplusAndLossOuterClass.RtnStopSurplusAndLoss event = (RtnStopSurplusAndLossOuterClass.RtnStopSurplusAndLoss) msg.getData().getSerializable("event");
                    handleRtnEvent(event);
                     smessage = new NotificationEvent();
                    smessage.setTypeName("StopLossChange");
                    EventBus.getDefault().post(smessage);
                    return;
                }
                case MSG_REMOVE: {
                    RspRemoveStopSurplusAndLossOuterClass.RspRemoveStopSurplusAndLoss event = (RspRemoveStopSurplusAndLossOuterClass.RspRemoveStopSurplusAndLoss) msg.getData().getSerializable("event");
                    handleRemoveResponse(event);
                    smessage = new NotificationEvent();
                    smessage.setTypeName("StopLossChange");
                    EventBus.getDefault().post(smessage);
                    return;
                }
                case MSG_ORDER_ACT: {
                    RspStopSurplusAndLossOrderActOuterClass.RspStopSurplusAndLossOrderAct event = (RspStopSurplusAndLossOrderActOuterClass.RspStopSurplusAndLossOrderAct) msg.getData().getSerializable("event");
                    handleOrderActResponse(event);
                    smessage = new NotificationEvent();
                    smessage.setTypeName("StopLossChange");
                    EventBus.getDefault().post(smessage);
                    return;
                }
                // Sent only by refreshAllChannels, 200 ms after it cancels all pending handler
                // work.
                case MSG_REFRESH: {
                    refresh();
                    return;
                }
                case MSG_MARKET: {
                    // Quotes are not used by this screen; they are rebroadcast for other
                    // receivers.
                    SendMarketResposeOuterClass.SendMarketRespose event = (SendMarketResposeOuterClass.SendMarketRespose) msg.getData().getSerializable("event");
                    broadcastMarketEvent(event);
                    return;
                }
				default:
					return;
            }
        }
    };
    /**
     * Last session state seen by triggerQuery, which sends the query only when it is true.
     */
    private boolean connected = false;
    /**
     * Source list for the untriggered tab. handleQueryResponse, handleRtnEvent and
     * onActivityResult reassign it from ListUpdater's return value, so read it through the field
     * each time rather than keeping a reference.
     */
    public  ArrayList<RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss> orderList = new ArrayList<>();
    /**
     * Source list for the triggered tab, filled from records in the triggered status group and
     * reassigned the same way as orderList.
     */
    public ArrayList<RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss> pendingList = new ArrayList<>();
    /**
     * Builds the tab pager from the titles array and binds the sliding tab strip to it. Needs
     * tabLayout and viewPager from initData and titles from initViews.
     */
    private void setupViewPager() {
        TabPagerAdapter3 tabPagerAdapter3=new TabPagerAdapter3(getSupportFragmentManager(),titles);
        pagerAdapter=tabPagerAdapter3;
        viewPager.setAdapter(tabPagerAdapter3);
        // With two tabs, a limit of 2 keeps both pages alive while the other one is shown.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setViewPager(viewPager);

    }
    /**
     * Lets every tab view reset, then reloads. An exception from a view or from the reload is
     * printed and swallowed; if a view throws, the remaining views and the reload are skipped.
     */
    public void refresh() {
        try {
            for (StopLossView listener : listeners) listener.refresh();
            reloadAll();
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Creates a new callback for each response type and registers it right after assigning it,
     * because each subscribe method reads the field. Swapping that order would register a null or
     * previous callback. Called from reloadAll, so every reload creates and registers a fresh set.
     */
    public void registerCallbacks() {
        // Forwards each query packet to the handler as MSG_QUERY without inspecting it.
        queryCallback = new ResponseCallback<RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss>() {
            public boolean registered = false;
            @Override
            public void onResponse(RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss event) {
                Message msg = new Message();
                msg.what = MSG_QUERY;
                Bundle bundle = new Bundle();
                bundle.putSerializable("event", event);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        };
        subscribeQuery();
        // Receives pushed state changes of a condition and forwards each as MSG_RTN.
        rtnCallback = new ResponseCallback<RtnStopSurplusAndLossOuterClass.RtnStopSurplusAndLoss>() {
            public boolean registered = false;

            @Override
            public void onResponse(RtnStopSurplusAndLossOuterClass.RtnStopSurplusAndLoss rtnStopSurplusAndLoss) {
                super.onResponse(rtnStopSurplusAndLoss);
                Message msg = new Message();
                msg.what = MSG_RTN;
                Bundle bundle = new Bundle();
                bundle.putSerializable("event", rtnStopSurplusAndLoss);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        };
        subscribeRtn();
        // Receives remove replies and forwards each as MSG_REMOVE.
        removeCallback = new ResponseCallback<RspRemoveStopSurplusAndLossOuterClass.RspRemoveStopSurplusAndLoss>() {
            public boolean registered = false;

            @Override
            public void onResponse(RspRemoveStopSurplusAndLossOuterClass.RspRemoveStopSurplusAndLoss rspRemoveStopSurplusAndLoss) {
                super.onResponse(rspRemoveStopSurplusAndLoss);
                Message msg = new Message();
                msg.what = MSG_REMOVE;
                Bundle bundle = new Bundle();
                bundle.putSerializable("event", rspRemoveStopSurplusAndLoss);
                msg.setData(bundle);
                handler.sendMessage(msg);

            }
        };
        subscribeRemove();
        // Receives order-act replies and forwards each as MSG_ORDER_ACT.
        orderActCallback = new ResponseCallback<RspStopSurplusAndLossOrderActOuterClass.RspStopSurplusAndLossOrderAct>() {
            public boolean registered = false;
            @Override
            public void onResponse(RspStopSurplusAndLossOrderActOuterClass.RspStopSurplusAndLossOrderAct rspStopSurplusAndLossOrderAct) {
                super.onResponse(rspStopSurplusAndLossOrderAct);
                Message msg = new Message();
                msg.what = MSG_ORDER_ACT;
                Bundle bundle = new Bundle();
                bundle.putSerializable("event", rspStopSurplusAndLossOrderAct);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        };
        subscribeOrderAct();
        // Passes the response to the base callback; nothing reaches the handler for add-market
        // replies.
        addMarketCallback = new ResponseCallback<AddMarketResponseOuterClass.AddMarketResponse>() {
            public boolean registered = false;
            @Override
            public void onResponse(AddMarketResponseOuterClass.AddMarketResponse addMarketResponse) {
                super.onResponse(addMarketResponse);
                if (!addMarketResponse.getBaseInfo().getBlsLast()) {
                    addMarketResponse.getBaseInfo().getErrInfo().getErrorMsg().equals("success");
                }
            }
        };
        subscribeAddMarket();
        // Each single quote is forwarded as MSG_MARKET.
        sendMarketCallback = new ResponseCallback<SendMarketResposeOuterClass.SendMarketRespose>() {
            public boolean registered = false;
            @Override
            public void onResponse(SendMarketResposeOuterClass.SendMarketRespose sendMarketRespose) {
                super.onResponse(sendMarketRespose);
                Message msg = new Message();
                msg.what = MSG_MARKET;
                Bundle bundle = new Bundle();
                bundle.putSerializable("event", sendMarketRespose);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        };
        subscribeSendMarket();
        // Batched quotes: each element of the market list becomes its own MSG_MARKET message, in
        // list order, so the handler treats them like single quotes. A null list sends nothing.
        collectCallback = new ResponseCallback<SendMarketConllectResposeOuterClass.SendMarketConllectRespose>() {
            @Override
            public boolean isPersistent() {
                return false;
            }

            @Override
            public void onResponse(SendMarketConllectResposeOuterClass.SendMarketConllectRespose sendMarketConllectRespose) {
                super.onResponse(sendMarketConllectRespose);
                List<SendMarketResposeOuterClass.SendMarketRespose> sendMarketResposeList = sendMarketConllectRespose.getMarketListList();
                if (sendMarketResposeList != null) {

                    for (int i = 0; i < sendMarketResposeList.size(); i++) {

                        SendMarketResposeOuterClass.SendMarketRespose event = sendMarketResposeList.get(i);
                        Message msg = new Message();
                        msg.what = MSG_MARKET;
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("event", event);
                        msg.setData(bundle);
                        handler.sendMessage(msg);

                    }

                }

            }
        };
        try {
            // Registered directly on the market channel, with no MarketDataManager step, no
            // readiness flag and no retry. When the channel is null the call throws and the stack
            // trace is printed.
            getMarketChannel().register(SendMarketConllectResposeOuterClass.SendMarketConllectRespose.class, collectCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a display row back into a query record for orderList. The row type has no base info,
     * relation id, user, account, expiry, trigger control, trigger type or loss point, so those
     * fields stay at protobuf defaults. onActivityResult copies them from the listed record with
     * the same id.
     */
    public RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss toStopLoss(MyselfRspQryStopSurplusAndLossOuterClass item) {
        builder = RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss.newBuilder();
        builder.setStopSurplusAndLossID(item.getStopSurplusAndLossID());
        builder.setStopSurplusAndLossStatus(item.getStopSurplusAndLossStatus());
        builder.setModeType(item.getModeType());
        builder.setTriggerPriceType(item.getTriggerPriceType());
        builder.setExchangeNo(item.getExchangeNo());
        builder.setExchangeName(item.getExchangeName());
        builder.setCommodityType(item.getCommodityType());
        builder.setCommodityNo(item.getCommodityNo());
        builder.setCommodityName(item.getCommodityName());
        builder.setContractNo(item.getContractNo());
        builder.setContractName(item.getContractName());
        builder.setOrderType(item.getOrderType());
        builder.setVolume(item.getVolume());
        builder.setTriggerVolume(item.getTriggerVolume());
        builder.setStopLossTriggerPrice(item.getStopLossTriggerPrice());
        builder.setStopSurplusTriggerPrice(item.getStopSurplusTriggerPrice());
        builder.setStopLossOverPricePoints(item.getStopLossOverPricePoints());
        builder.setLevelOverPricePoints(item.getLevelOverPricePoints());
        builder.setTimeCondition(item.getTimeCondition());
        builder.setPositionDirection(item.getPositionDirection());
        builder.setPrePointPrice(item.getPrePointPrice());
        builder.setLocalOrderNo(item.getLocalOrderNo());
        builder.setFailReason(item.getFailReason());
        builder.setInsertDateTime(item.getInsertDateTime());
        builder.setTriggerDateTime(item.getTriggerDateTime());
        builder.setFLoss(item.getFloss());
        return builder.build();
    }
    /**
     * Copies the push's fields into a query record, including the ones toStopLoss cannot fill, so
     * that pushes and query packets share orderList and pendingList and ListUpdater can match
     * them.
     */
    public RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss toStopLossFromRtn(RtnStopSurplusAndLossOuterClass.RtnStopSurplusAndLoss item) {
        builder = RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss.newBuilder();
        builder.setBaseInfo(item.getBaseInfo());
        builder.setStopSurplusAndLossID(item.getStopSurplusAndLossID());
        builder.setStopSurplusAndLossStatus(item.getStopSurplusAndLossStatus());
        builder.setModeType(item.getModeType());
        builder.setRelationID(item.getRelationID());
        builder.setTriggerPriceType(item.getTriggerPriceType());
        builder.setUserID(item.getUserID());
        builder.setUserAccountNo(item.getUserAccountNo());
        builder.setExchangeNo(item.getExchangeNo());
        builder.setExchangeName(item.getExchangeName());
        builder.setCommodityType(item.getCommodityType());
        builder.setCommodityNo(item.getCommodityNo());
        builder.setCommodityName(item.getCommodityName());
        builder.setContractNo(item.getContractNo());
        builder.setContractName(item.getContractName());
        builder.setOrderType(item.getOrderType());
        builder.setVolume(item.getVolume());
        builder.setTriggerVolume(item.getTriggerVolume());
        builder.setStopLossTriggerPrice(item.getStopLossTriggerPrice());
        builder.setStopSurplusTriggerPrice(item.getStopSurplusTriggerPrice());
        builder.setStopLossOverPricePoints(item.getStopLossOverPricePoints());
        builder.setLevelOverPricePoints(item.getLevelOverPricePoints());
        builder.setTimeCondition(item.getTimeCondition());
        builder.setExpireDateTime(item.getExpireDateTime());
        builder.setTriggerControl(item.getTriggerControl());
        builder.setPositionDirection(item.getPositionDirection());
        builder.setPrePointPrice(item.getPrePointPrice());
        builder.setLocalOrderNo(item.getLocalOrderNo());
        builder.setFailReason(item.getFailReason());
        builder.setInsertDateTime(item.getInsertDateTime());
        builder.setTriggerDateTime(item.getTriggerDateTime());
        builder.setTriggerType(item.getTriggerType());
        builder.setFLossPoint(item.getFLossPoint());
        builder.setFLoss(item.getFLoss());
        return builder.build();
    }
    /**
     * Registers the single-quote callback once the market channel exists and checks again every 50
     * ms until then. sendReady holds the registration result and is kept false while waiting.
     */
    public void subscribeSendMarket() {
        if (getMarketChannel() != null) {
            MarketDataManager.getInstance().registerSendMarket(sendMarketCallback, new MarketDataManager.MarketDataCallback() {
                @Override
                public void onResult(boolean ready) {
                    setSendReady(ready);
                }
            });
        } else {
            setSendReady(false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    subscribeSendMarket();
                }
            }, 50);
        }
    }

    /**
     * Same polling pattern for the add-market callback; the result goes to marketDataReady.
     */
    public void subscribeAddMarket() {
        if (getMarketChannel() != null) {
            MarketDataManager.getInstance().registerAddMarket(addMarketCallback, new MarketDataManager.MarketDataCallback() {
                @Override
                public void onResult(boolean ready) {
                    setMarketDataReady(ready);
                }
            });
        } else {
            setMarketDataReady(false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    subscribeAddMarket();
                }
            }, 50);
        }
    }

    /**
     * Waits for the trade channel, then registers the remove callback; its result lands in
     * marketReady, which isMarketReady reports.
     */
    public void subscribeRemove() {
        if (getTradeChannel() != null) {
            MarketDataManager.getInstance().registerRemoveStopSurplusAndLoss(removeCallback, new MarketDataManager.MarketDataCallback() {
                @Override
                public void onResult(boolean ready) {
                    setMarketReady(ready);
                }
            });
        } else {
            setMarketReady(false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    subscribeRemove();
                }
            }, 50);
        }
    }

    /**
     * Waits for the trade channel, then registers the order-act callback and stores the result in
     * orderActReady.
     */
    public void subscribeOrderAct() {
        if (getTradeChannel() != null) {
            MarketDataManager.getInstance().registerStopSurplusAndLossOrderAct(orderActCallback, new MarketDataManager.MarketDataCallback() {
                @Override
                public void onResult(boolean ready) {
                    setOrderActReady(ready);
                }
            });
        } else {
            setOrderActReady(false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    subscribeOrderAct();
                }
            }, 50);
        }
    }

    /**
     * Waits for the trade channel, then registers the query callback. tradeReady is the gate
     * triggerQuery checks, so the query is not sent before its reply callback is registered.
     */
    public void subscribeQuery() {
        if (getTradeChannel() != null) {
            MarketDataManager.getInstance().registerQryStopSurplusAndLoss(queryCallback, new MarketDataManager.MarketDataCallback() {
                @Override
                public void onResult(boolean ready) {
                    setTradeReady(ready);
                }
            });
        } else {
            setTradeReady(false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    subscribeQuery();
                }
            }, 50);
        }
    }

    /**
     * Same 50 ms wait for the trade channel, but this registration takes no result callback, so
     * pushes have no readiness flag.
     */
    public void subscribeRtn() {
        if (getTradeChannel() != null) {
            MarketDataManager.getInstance().registerRtnStopSurplusAndLoss(rtnCallback);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    subscribeRtn();
                }
            }, 50);
        }
    }

    /**
     * Collapses equal entries by passing them through a HashSet and refilling the same list
     * object, which is also returned. Generated protobuf messages compare by field values, so
     * identical records merge: [A, B, A] becomes two entries. Order is lost; the rows built from
     * these lists are sorted afterwards.
     */
    public static ArrayList removeDuplicates(ArrayList list) {
        HashSet h = new HashSet(list);
        list.clear();
        list.addAll(h);
        return list;
    }

    @Override
    public int getLayoutId() {
        return R.layout.hightcload;
    }

    /**
     * Needs initData to have set tabLayout and viewPager, which setupViewPager and the tab
     * listener use. The contract map is built before reloadAll so that the first rebuild can apply
     * contract names, and titles are loaded before the adapter is built.
     */
    @Override
    protected void initViews() {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        numberFormat = NumberFormats.create(false);
        marketContracts = MarketCache.getInstance().getContracts();
        for (int i = 0; i < marketContracts.size(); i++) {
            // When two contracts share a key, the first one is kept and later ones are skipped.
            if (!contractMap.containsKey(marketContracts.get(i).getExchangeNo() + marketContracts.get(i).getCommodityNo() + marketContracts.get(i).getContractNo())) {
                contractMap.put(marketContracts.get(i).getExchangeNo() + marketContracts.get(i).getCommodityNo() + marketContracts.get(i).getContractNo(), marketContracts.get(i));
            }

        }
        getIntent();
         fragments = new BaseFragment2[] { new StopSurplusLossFragment(),  new StopSurplusFragment()};
        titles = getResources().getStringArray(R.array.not_list);
        setupViewPager();
        // Starts the first registration and query; rows appear once the query's last packet is
        // handled.
        reloadAll();
        // Selecting a tab moves the pager; reselecting does nothing.
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    /**
     * Handles one query packet. A packet without the last flag is read as one record and sorted
     * into a source list by its status. The last packet marks the end, and its record fields are
     * not stored.
     */
    public void handleQueryResponse(RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss event) {
        String errMsg = event.getBaseInfo().getErrInfo().getErrorMsg();
        // On the last packet the display lists are emptied at once and refreshTask is posted. It
        // runs after this message and rebuilds from everything gathered.
        if (event.getBaseInfo().getBlsLast()) {
            untriggeredList.clear();
            triggeredList.clear();
            handler.post(refreshTask);
        }
        else {

            // Status codes split into two groups. Codes 1, 4, 5 and 6 go to pendingList, which
            // feeds the triggered tab. Codes 0, 3 and 7 go to orderList, which feeds the
            // untriggered tab. Any other code is dropped. handleRtnEvent uses the same grouping,
            // so change both together. Other screens' queries reach this handler too, so a record
            // already listed is replaced by its id, not added again.
            int status=event.getStopSurplusAndLossStatus().getNumber();
switch (status){
    case 1:
        pendingList = ListUpdater.update(pendingList, event, "update");
        break;

    case 4:
        pendingList = ListUpdater.update(pendingList, event, "update");
        break;

    case 5:
        pendingList = ListUpdater.update(pendingList, event, "update");
        break;


    case 6:
        pendingList = ListUpdater.update(pendingList, event, "update");
        break;

    case 0:
        orderList = ListUpdater.update(orderList, event, "update");
        break;

    case 3:
        orderList = ListUpdater.update(orderList, event, "update");
        break;

    case 7:
        orderList = ListUpdater.update(orderList, event, "update");
        break;
    default:
        break;



}
        }
    }

    /**
     * Handles a pushed state change. The last-flag packet posts refreshTask. Any other push may be
     * logged and is moved between the source lists, but the tab lists are not rebuilt here, only
     * the next time refreshTask runs.
     */
    public void handleRtnEvent(RtnStopSurplusAndLossOuterClass.RtnStopSurplusAndLoss event) {
        RspBaseInfoOuterClass.RspBaseInfo baseInfo = event.getBaseInfo();
        // Locked on the activity, the same lock refreshTask holds, so list moves and a rebuild do
        // not interleave.
        synchronized (this) {
            if (baseInfo.getBlsLast()) {
                handler.post(refreshTask);
            } else {
                EnumList.MLConditionStateType status = event.getStopSurplusAndLossStatus();

                // Direction 1 and 2 and time conditions 0 and 1 map to fixed labels for the logs;
                // any other number leaves an empty label.
                int timeConditionType = event.getTimeCondition().getNumber();
                int buySellType = event.getPositionDirection().getNumber();

                String buySell;
                String validityPeriod;
                buySell = "";
                validityPeriod = "";
                if (buySellType == 1) {
                    buySell = "买入";
                } else if (buySellType == 2) {
                    buySell = "卖出";
                }


                if (timeConditionType == 0) {
                    validityPeriod = "当日有效";
                } else if (timeConditionType == 1) {
                    validityPeriod = "永久有效";
                }
                // Logging only: each status listed below writes the same fields to both
                // EventLogger and ActivityLogger, with the status name in the prefix, and other
                // statuses write nothing. An insert time that does not parse throws here, and the
                // empty catch skips the rest of the logging while the list update below still
                // runs.
                try {
                    if (status == EnumList.MLConditionStateType.ML_CONDITIONSTATE_NONE) {
                        EventLogger.getInstance(this).log("", "止盈止损推送:(待触发)," +
                                "委托单号:" + event.getLocalOrderNo() +
                                ",订单类型:" + event.getOrderType() +
                                ",交易所编号:" + event.getExchangeNo() +
                                ",品种编号:" + event.getCommodityNo() +
                                ",品种类别:" + event.getCommodityType() +
                                ",合约名称:" + event.getContractName() +
                                ",手数:" + event.getVolume() +
                                ",买卖方向:" + buySell +
                                ",止盈触发价:" + event.getStopSurplusTriggerPrice() +
                                ",止损触发价:" + event.getStopLossTriggerPrice() +
                                ",有效期类型:" + validityPeriod +
                                ",创建时间:" + dateFormat.format(dateFormat.parse(event.getInsertDateTime().replace("T"," ")))


                        );
                        ActivityLogger.getInstance(this).log("止盈止损推送:(待触发)," +
                                "委托单号:" + event.getLocalOrderNo() +
                                ",订单类型:" + event.getOrderType() +
                                ",交易所编号:" + event.getExchangeNo() +
                                ",品种编号:" + event.getCommodityNo() +
                                ",品种类别:" + event.getCommodityType() +
                                ",合约名称:" + event.getContractName() +
                                ",手数:" + event.getVolume() +
                                ",买卖方向:" + buySell +
                                ",止盈触发价:" + event.getStopSurplusTriggerPrice() +
                                ",止损触发价:" + event.getStopLossTriggerPrice() +
                                ",有效期类型:" + validityPeriod +
                                ",创建时间:" + dateFormat.format(dateFormat.parse(event.getInsertDateTime().replace("T"," ")))
                        );

                    } else if (status == EnumList.MLConditionStateType.ML_CONDITIONSTATE_SEND) {
                        EventLogger.getInstance(this).log("", "止盈止损推送:(已触发)," +
                                "委托单号:" +event.getLocalOrderNo() +
                                ",订单类型:" + event.getOrderType() +
                                ",交易所编号:" + event.getExchangeNo() +
                                ",品种编号:" + event.getCommodityNo() +
                                ",品种类别:" + event.getCommodityType() +
                                ",合约名称:" + event.getContractName() +
                                ",手数:" + event.getVolume() +
                                ",买卖方向:" + buySell +
                                ",止盈触发价:" + event.getStopSurplusTriggerPrice() +
                                ",止损触发价:" + event.getStopLossTriggerPrice() +
                                ",有效期类型:" + validityPeriod +
                                ",创建时间:" + dateFormat.format(dateFormat.parse(event.getInsertDateTime().replace("T"," ")))

                        );
                        ActivityLogger.getInstance(this).log("止盈止损推送:(已触发)," +
                                "委托单号:" + event.getLocalOrderNo() +
                                ",订单类型:" + event.getOrderType() +
                                ",交易所编号:" + event.getExchangeNo() +
                                ",品种编号:" + event.getCommodityNo() +
                                ",品种类别:" + event.getCommodityType() +
                                ",合约名称:" + event.getContractName() +
                                ",手数:" + event.getVolume() +
                                ",买卖方向:" + buySell +
                                ",止盈触发价:" + event.getStopSurplusTriggerPrice() +
                                ",止损触发价:" + event.getStopLossTriggerPrice() +
                                ",有效期类型:" + validityPeriod +
                                ",创建时间:" + dateFormat.format(dateFormat.parse(event.getInsertDateTime().replace("T"," ")))
                        );
                    } else if (status == EnumList.MLConditionStateType.ML_CONDITIONSTATE_DELETE) {
                        EventLogger.getInstance(this).log("", "止盈止损推送:(已删除)," +
                                "委托单号:" + event.getLocalOrderNo() +
                                ",订单类型:" + event.getOrderType() +
                                ",交易所编号:" + event.getExchangeNo() +
                                ",品种编号:" + event.getCommodityNo() +
                                ",品种类别:" + event.getCommodityType() +
                                ",合约名称:" + event.getContractName() +
                                ",手数:" + event.getVolume() +
                                ",买卖方向:" + buySell +
                                ",止盈触发价:" + event.getStopSurplusTriggerPrice() +
                                ",止损触发价:" + event.getStopLossTriggerPrice() +
                                ",有效期类型:" + validityPeriod +
                                ",创建时间:" + dateFormat.format(dateFormat.parse(event.getInsertDateTime().replace("T"," ")))

                        );
                        ActivityLogger.getInstance(this).log("止盈止损推送:(已删除)," +
                                "委托单号:" + event.getLocalOrderNo() +
                                ",订单类型:" + event.getOrderType() +
                                ",交易所编号:" + event.getExchangeNo() +
                                ",品种编号:" + event.getCommodityNo() +
                                ",品种类别:" + event.getCommodityType() +
                                ",合约名称:" + event.getContractName() +
                                ",手数:" + event.getVolume() +
                                ",买卖方向:" + buySell +
                                ",止盈触发价:" + event.getStopSurplusTriggerPrice() +
                                ",止损触发价:" + event.getStopLossTriggerPrice() +
                                ",有效期类型:" + validityPeriod +
                                ",创建时间:" + dateFormat.format(dateFormat.parse(event.getInsertDateTime().replace("T"," ")))
                        );
                    } else if (status == EnumList.MLConditionStateType.ML_CONDITIONSTATE_EXPIRED) {
                        EventLogger.getInstance(this).log("", "止盈止损推送:(已过期)," +
                                "委托单号:" + event.getLocalOrderNo() +
                                ",订单类型:" + event.getOrderType() +
                                ",交易所编号:" + event.getExchangeNo() +
                                ",品种编号:" + event.getCommodityNo() +
                                ",品种类别:" + event.getCommodityType() +
                                ",合约名称:" + event.getContractName() +
                                ",手数:" + event.getVolume() +
                                ",买卖方向:" + buySell +
                                ",止盈触发价:" + event.getStopSurplusTriggerPrice() +
                                ",止损触发价:" + event.getStopLossTriggerPrice() +
                                ",有效期类型:" + validityPeriod +
                                ",创建时间:" + dateFormat.format(dateFormat.parse(event.getInsertDateTime().replace("T"," ")))

                        );
                        ActivityLogger.getInstance(this).log("止盈止损推送:(已过期)," +
                                "委托单号:" + event.getLocalOrderNo() +
                                ",订单类型:" + event.getOrderType() +
                                ",交易所编号:" + event.getExchangeNo() +
                                ",品种编号:" + event.getCommodityNo() +
                                ",品种类别:" + event.getCommodityType() +
                                ",合约名称:" + event.getContractName() +
                                ",手数:" + event.getVolume() +
                                ",买卖方向:" + buySell +
                                ",止盈触发价:" + event.getStopSurplusTriggerPrice() +
                                ",止损触发价:" + event.getStopLossTriggerPrice() +
                                ",有效期类型:" + validityPeriod +
                                ",创建时间:" + dateFormat.format(dateFormat.parse(event.getInsertDateTime().replace("T"," ")))
                        );
                    } else if (status == EnumList.MLConditionStateType.ML_CONDITIONSTATE_ORDER_SUCCESS) {
                        EventLogger.getInstance(this).log("", "止盈止损推送:(下单成功)," +
                                "委托单号:" + event.getLocalOrderNo() +
                                ",订单类型:" + event.getOrderType() +
                                ",交易所编号:" + event.getExchangeNo() +
                                ",品种编号:" + event.getCommodityNo() +
                                ",品种类别:" + event.getCommodityType() +
                                ",合约名称:" + event.getContractName() +
                                ",手数:" + event.getVolume() +
                                ",买卖方向:" + buySell +
                                ",止盈触发价:" + event.getStopSurplusTriggerPrice() +
                                ",止损触发价:" + event.getStopLossTriggerPrice() +
                                ",有效期类型:" + validityPeriod +
                                ",创建时间:" + dateFormat.format(dateFormat.parse(event.getInsertDateTime().replace("T"," ")))

                        );
                        ActivityLogger.getInstance(this).log("止盈止损推送:(下单成功)," +
                                "委托单号:" + event.getLocalOrderNo() +
                                ",订单类型:" + event.getOrderType() +
                                ",交易所编号:" + event.getExchangeNo() +
                                ",品种编号:" + event.getCommodityNo() +
                                ",品种类别:" + event.getCommodityType() +
                                ",合约名称:" + event.getContractName() +
                                ",手数:" + event.getVolume() +
                                ",买卖方向:" + buySell +
                                ",止盈触发价:" + event.getStopSurplusTriggerPrice() +
                                ",止损触发价:" + event.getStopLossTriggerPrice() +
                                ",有效期类型:" + validityPeriod +
                                ",创建时间:" + dateFormat.format(dateFormat.parse(event.getInsertDateTime().replace("T"," ")))
                        );
                    } else if (status == EnumList.MLConditionStateType.ML_CONDITIONSTATE_ORDER_FAIL) {
                        // Of all the status branches, only the order-fail entries add the error
                        // message from the push's base info, right after the order number.
                        EventLogger.getInstance(this).log("", "止盈止损推送:(下单失败)," +
                                "委托单号:" + event.getLocalOrderNo() +
                                ",失败原因:" + event.getBaseInfo().getErrInfo().getErrorMsg() +
                                ",订单类型:" + event.getOrderType() +
                                ",交易所编号:" + event.getExchangeNo() +
                                ",品种编号:" + event.getCommodityNo() +
                                ",品种类别:" + event.getCommodityType() +
                                ",合约名称:" + event.getContractName() +
                                ",手数:" + event.getVolume() +
                                ",买卖方向:" + buySell +
                                ",止盈触发价:" + event.getStopSurplusTriggerPrice() +
                                ",止损触发价:" + event.getStopLossTriggerPrice() +
                                ",有效期类型:" + validityPeriod +
                                ",创建时间:" + dateFormat.format(dateFormat.parse(event.getInsertDateTime().replace("T"," ")))

                        );
                        ActivityLogger.getInstance(this).log("止盈止损推送:(下单失败)," +
                                "委托单号:" + event.getLocalOrderNo() +
                                ",失败原因:" + event.getBaseInfo().getErrInfo().getErrorMsg() +
                                ",订单类型:" + event.getOrderType() +
                                ",交易所编号:" + event.getExchangeNo() +
                                ",品种编号:" + event.getCommodityNo() +
                                ",品种类别:" + event.getCommodityType() +
                                ",合约名称:" + event.getContractName() +
                                ",手数:" + event.getVolume() +
                                ",买卖方向:" + buySell +
                                ",止盈触发价:" + event.getStopSurplusTriggerPrice() +
                                ",止损触发价:" + event.getStopLossTriggerPrice() +
                                ",有效期类型:" + validityPeriod +
                                ",创建时间:" + dateFormat.format(dateFormat.parse(event.getInsertDateTime().replace("T"," ")))
                        );
                    } else if (status == EnumList.MLConditionStateType.ML_CONDITIONSTATE_MATCH) {
                        EventLogger.getInstance(this).log("", "止盈止损推送:(已成交)," +
                                "委托单号:" + event.getLocalOrderNo() +
                                ",订单类型:" + event.getOrderType() +
                                ",交易所编号:" + event.getExchangeNo() +
                                ",品种编号:" + event.getCommodityNo() +
                                ",品种类别:" + event.getCommodityType() +
                                ",合约名称:" + event.getContractName() +
                                ",手数:" + event.getVolume() +
                                ",买卖方向:" + buySell +
                                ",止盈触发价:" + event.getStopSurplusTriggerPrice() +
                                ",止损触发价:" + event.getStopLossTriggerPrice() +
                                ",有效期类型:" + validityPeriod +
                                ",创建时间:" + dateFormat.format(dateFormat.parse(event.getInsertDateTime().replace("T"," ")))

                        );
                        ActivityLogger.getInstance(this).log("止盈止损推送:(已成交)," +
                                "委托单号:" + event.getLocalOrderNo() +
                                ",订单类型:" + event.getOrderType() +
                                ",交易所编号:" + event.getExchangeNo() +
                                ",品种编号:" + event.getCommodityNo() +
                                ",品种类别:" + event.getCommodityType() +
                                ",合约名称:" + event.getContractName() +
                                ",手数:" + event.getVolume() +
                                ",买卖方向:" + buySell +
                                ",止盈触发价:" + event.getStopSurplusTriggerPrice() +
                                ",止损触发价:" + event.getStopLossTriggerPrice() +
                                ",有效期类型:" + validityPeriod +
                                ",创建时间:" + dateFormat.format(dateFormat.parse(event.getInsertDateTime().replace("T"," ")))
                        );
                    } else if (status == EnumList.MLConditionStateType.ML_CONDITIONSTATE_SLEEP) {
                        EventLogger.getInstance(this).log("", "止盈止损推送:(未激活)," +
                                "委托单号:" + event.getLocalOrderNo() +
                                ",订单类型:" + event.getOrderType() +
                                ",交易所编号:" + event.getExchangeNo() +
                                ",品种编号:" + event.getCommodityNo() +
                                ",品种类别:" + event.getCommodityType() +
                                ",合约名称:" + event.getContractName() +
                                ",手数:" + event.getVolume() +
                                ",买卖方向:" + buySell +
                                ",止盈触发价:" + event.getStopSurplusTriggerPrice() +
                                ",止损触发价:" + event.getStopLossTriggerPrice() +
                                ",有效期类型:" + validityPeriod +
                                ",创建时间:" + dateFormat.format(dateFormat.parse(event.getInsertDateTime().replace("T"," ")))

                        );
                        ActivityLogger.getInstance(this).log("止盈止损推送:(未激活)," +
                                "委托单号:" + event.getLocalOrderNo() +
                                ",订单类型:" + event.getOrderType() +
                                ",交易所编号:" + event.getExchangeNo() +
                                ",品种编号:" + event.getCommodityNo() +
                                ",品种类别:" + event.getCommodityType() +
                                ",合约名称:" + event.getContractName() +
                                ",手数:" + event.getVolume() +
                                ",买卖方向:" + buySell +
                                ",止盈触发价:" + event.getStopSurplusTriggerPrice() +
                                ",止损触发价:" + event.getStopLossTriggerPrice() +
                                ",有效期类型:" + validityPeriod +
                                ",创建时间:" + dateFormat.format(dateFormat.parse(event.getInsertDateTime().replace("T"," ")))
                        );
                    }
                }catch (Exception ex) {
                }
                // Waiting statuses 0, 3 and 7 are written into orderList with the update mode. Any
                // other status first goes through orderList with the delete mode. Statuses 1, 4, 5
                // and 6 are then written into pendingList, so a condition that fires moves from
                // the untriggered source to the triggered one. Other numbers get only the delete
                // pass.
                int status2 = status.getNumber();
                if (status2 == 0 ||status2 == 3||status2 == 7) {
                    orderList = (ArrayList<RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss>)
                            ListUpdater.update(orderList, toStopLossFromRtn(event), "update");
                }
                else {
                    orderList = (ArrayList<RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss>)
                            ListUpdater.update(orderList, toStopLossFromRtn(event), "delete");
                    if (status2 == 1 ||status2 == 4||status2 == 5||status2 == 6) {
                        pendingList = (ArrayList<RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss>)
                                ListUpdater.update(pendingList, toStopLossFromRtn(event), "update");
                        setNeedsRefresh(false);
                    }
                }
            }
        }
    }

    public void setDataLoaded(boolean dataLoaded) {
        this.dataLoaded = dataLoaded;

    }

    /**
     * Rebroadcasts a quote as a system broadcast whose action is the package name, with the quote
     * under the extra market_event, for receivers listening on that action.
     */
    public void broadcastMarketEvent(SendMarketResposeOuterClass.SendMarketRespose event) {
        Intent intent = new Intent();
        intent.setAction(getPackageName());
        intent.putExtra("market_event", event);
        this.sendBroadcast(intent);
    }

    /**
     * Only the last packet of a remove reply shows a toast. Error id 0 shows the fixed success
     * text, and any other id shows the server's message. Earlier packets are ignored.
     */
    public void handleRemoveResponse(RspRemoveStopSurplusAndLossOuterClass.RspRemoveStopSurplusAndLoss event) {
        if (event.getBaseInfo().getBlsLast()) {
            String info = event.getBaseInfo().getErrInfo().getErrorID() == 0 ? "删除成功" : event.getBaseInfo().getErrInfo().getErrorMsg();
            ToastUtils.showShortToast(this, info);
        }

    }

    /**
     * Same pattern for an order-act reply: only the last packet shows a toast, with fixed text for
     * error id 0 and the server's message otherwise.
     */
    public void handleOrderActResponse(RspStopSurplusAndLossOrderActOuterClass.RspStopSurplusAndLossOrderAct event) {
        RspBaseInfoOuterClass.RspBaseInfo baseInfo = event.getBaseInfo();
        RspErrInfoOuterClass.RspErrInfo errInfo = baseInfo.getErrInfo();
        String errMsg = errInfo.getErrorMsg();
        String info;

        if (baseInfo.getBlsLast()) {
            if (errInfo.getErrorID() == 0) {
                info = "修改成功";
                ToastUtils.showShortToast(this, info);
            } else {
                ToastUtils.showShortToast(this, errMsg);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 10086) {
            String result = data.getExtras().getString("result");
            MyselfRspQryStopSurplusAndLossOuterClass item = (MyselfRspQryStopSurplusAndLossOuterClass) data.getExtras().getSerializable("event");


            if (result.equals("成功")) {
                if (orderList != null && orderList.size() > 0) {
                    // The edited row lacks the fields listed at toStopLoss. The loop finds the
                    // listed record with the same id, compared as strings, and copies those fields
                    // from it before the update writes the record back. If no id matches, the
                    // edited record goes in with those fields at their defaults.
                    RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss edited = toStopLoss(item);
                    for (RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss old : orderList) {
                        if (String.valueOf(old.getStopSurplusAndLossID()).equals(String.valueOf(edited.getStopSurplusAndLossID()))) {
                            edited = edited.toBuilder().setBaseInfo(old.getBaseInfo()).setRelationID(old.getRelationID())
                                    .setUserID(old.getUserID()).setUserAccountNo(old.getUserAccountNo())
                                    .setExpireDateTime(old.getExpireDateTime()).setTriggerControl(old.getTriggerControl())
                                    .setTriggerType(old.getTriggerType()).setFLossPoint(old.getFLossPoint()).build();
                            break;
                        }
                    }
                    // Runs only when orderList already has entries; an empty list stays empty.
                    orderList = (ArrayList<RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss>)
                            ListUpdater.update(orderList, edited, "update");
                }
                // Posted on every success, even when orderList was empty, so the tabs redraw from
                // the current source lists.
                handler.post(refreshTask);
            }
        }

    }
/**
 * Registers the callbacks again, then clears all four lists and starts the query on a new thread.
 * handleQueryResponse refills the source lists, and the last packet triggers the rebuild.
 */
public void reloadAll(){
    registerCallbacks();
    if (orderList != null) {
        orderList.clear();
    }
    if (pendingList != null) {
        pendingList.clear();
    }
    if (untriggeredList != null) {
        untriggeredList.clear();
    }
    if (triggeredList != null) {
        triggeredList.clear();
    }
    // The first triggerQuery runs on this new thread. Any retry it schedules is posted to handler
    // and runs on the main thread.
    Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
            triggerQuery();
        }
    });
    thread.start();

}

    /**
     * Adds a tab view once; registering the same instance again has no effect. No code here
     * removes a view.
     */
    public void setListener(StopLossView listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }
    /**
     * Written by the registration results and the polling loops; the getters above expose them.
     */
    public void setSendReady(boolean sendReady) {
        this.sendReady = sendReady;
    }
    public void setTradeReady(boolean tradeReady) {
        this.tradeReady = tradeReady;
    }
    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }
    public void setMarketReady(boolean marketReady) {
        this.marketReady = marketReady;
    }
    public void setMarketDataReady(boolean marketDataReady) {
        this.marketDataReady = marketDataReady;
    }
    public void setOrderActReady(boolean orderActReady) {
        this.orderActReady = orderActReady;
    }

    /**
     * Finds the tab strip, pager and back image. These must be set before initViews uses them.
     */
    @Override
    protected void initData() {
        tabLayout=findViewById(R.id.tab_layout);
        viewPager=findViewById(R.id.timeline_viewpager);
        mIvBackHightcload = findViewById(R.id.shihsi);
        mIvBackHightcload.setOnClickListener(this);

    }

    /**
     * Only the back image is wired to this listener; it closes the screen.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.shihsi:
                finish();
                break;
        }
    }

    /**
     * Tears down in order after the base teardown. Pending handler work goes first, so no retry
     * loop or refreshTask runs on a destroyed activity. Then the trade callbacks are unregistered,
     * then the market callbacks, and then quote subscriptions for the contracts in untriggeredList
     * are dropped. Each channel block is skipped when its channel is null, and exceptions are
     * printed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (getTradeChannel() != null) {
            try {
                getTradeChannel().unregister(RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss.class, queryCallback);
                getTradeChannel().unregister(RtnStopSurplusAndLossOuterClass.RtnStopSurplusAndLoss.class, rtnCallback);
                getTradeChannel().unregister(RspRemoveStopSurplusAndLossOuterClass.RspRemoveStopSurplusAndLoss.class, removeCallback);
                getTradeChannel().unregister(RspStopSurplusAndLossOrderActOuterClass.RspStopSurplusAndLossOrderAct.class, orderActCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (getMarketChannel() != null) {
            try {
                getMarketChannel().unregister(AddMarketResponseOuterClass.AddMarketResponse.class, addMarketCallback);
                getMarketChannel().unregister(SendMarketResposeOuterClass.SendMarketRespose.class, sendMarketCallback);
                // Unsubscribing runs on the background executor and reads untriggeredList as it
                // stands when the task runs, so a contract listed twice is unsubscribed twice.
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (untriggeredList != null && untriggeredList.size() > 0) {
                            for (int i = 0; i < untriggeredList.size(); i++) {
                                MarketSubscriber.getInstance(getMarketChannel(), HightcloadActivity.this).unsubscribe(untriggeredList.get(i).getExchangeNo(),
                                        untriggeredList.get(i).getCommodityNo(), untriggeredList.get(i).getContractNo());
                            }
                        }




                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Sorts rows in place, newest insert time first, by comparing o2's time to o1's. A time that
     * fails to parse gives null, the comparison then throws, and the catch prints it and leaves
     * the list in whatever order the sort had reached.
     */
    @Override
    public  void sortStopSurplusAndLoss(final ArrayList<MyselfRspQryStopSurplusAndLossOuterClass> StopLossList) {
        try {
            Collections.sort(StopLossList, new Comparator<MyselfRspQryStopSurplusAndLossOuterClass>() {
                @Override
                public int compare(MyselfRspQryStopSurplusAndLossOuterClass o1, MyselfRspQryStopSurplusAndLossOuterClass o2) {

                    return parseDateTime(o2.getInsertDateTime()).compareTo(parseDateTime(o1.getInsertDateTime()));
                }


            });
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Parses an insert time after turning a T separator into a space, with a new formatter on each
     * call. Because a ParsePosition is passed, bad input returns null instead of throwing. Text
     * after the seconds is ignored, so a trailing fraction still parses.
     */
    @Override
    public  Date parseDateTime(String datetime) {
        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        return (Date) simpleDateFormat.parse(datetime.replace("T", " "), pos);


    }
    /**
     * Rebuilds the display lists from the source lists, applies contract names, subscribes quotes
     * for waiting conditions, sorts the rows and hands them to every view, then logs the counts.
     * It runs on the handler thread, under the activity lock it shares with handleRtnEvent.
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            synchronized (HightcloadActivity.this) {
                // Emptied first so that a rebuild never adds to the previous rows.
                untriggeredList.clear();
                triggeredList.clear();
                try {
                    // Duplicates are removed before the split; a failure there is printed and the
                    // split still runs.
                    if (orderList != null) {
                        orderList = removeDuplicates(orderList);
                    }
                    if (pendingList != null) {
                        pendingList = removeDuplicates(pendingList);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                //拆分为未触发和已触发的止盈止损列表
                for (int i = 0; i < orderList.size(); i++) {
                    // Each record becomes rows according to which trigger prices are non-zero.
                    // Only the take-profit price gives one row labelled 止盈, and only the stop-loss
                    // price gives one labelled 止损. Both give two rows with the same id, 止损 first
                    // and then 止盈, and both zero give none. For example, stop-loss 3500 with
                    // take-profit 3600 shows as two rows.
                    if (orderList.get(i).getStopLossTriggerPrice() == 0 && orderList.get(i).getStopSurplusTriggerPrice() != 0) {
                        untriggeredList.add(new MyselfRspQryStopSurplusAndLossOuterClass(orderList.get(i).getStopSurplusAndLossID(),
                                orderList.get(i).getStopSurplusAndLossStatus(), "止盈", orderList.get(i).getTriggerPriceType(), orderList.get(i).getTriggerControl(),
                                orderList.get(i).getExchangeNo(), orderList.get(i).getExchangeName(), orderList.get(i).getCommodityType(), orderList.get(i).getCommodityNo(), orderList.get(i).getCommodityName(), orderList.get(i).getContractNo(),
                                orderList.get(i).getContractName(), orderList.get(i).getOrderType(), orderList.get(i).getVolume(), orderList.get(i).getTriggerVolume(), orderList.get(i).getStopLossTriggerPrice(),
                                orderList.get(i).getStopSurplusTriggerPrice(), orderList.get(i).getStopLossOverPricePoints(), orderList.get(i).getLevelOverPricePoints(), orderList.get(i).getTimeCondition(),
                                orderList.get(i).getPositionDirection(), orderList.get(i).getPrePointPrice(), orderList.get(i).getLocalOrderNo(), orderList.get(i).getFailReason(), orderList.get(i).getTriggerDateTime(), orderList.get(i).getInsertDateTime(),
                                orderList.get(i).getFLoss()));
                    } else if (orderList.get(i).getStopLossTriggerPrice() != 0 && orderList.get(i).getStopSurplusTriggerPrice() == 0) {
                        untriggeredList.add(new MyselfRspQryStopSurplusAndLossOuterClass(orderList.get(i).getStopSurplusAndLossID(),
                                orderList.get(i).getStopSurplusAndLossStatus(), "止损", orderList.get(i).getTriggerPriceType(), orderList.get(i).getTriggerControl(),
                                orderList.get(i).getExchangeNo(), orderList.get(i).getExchangeName(), orderList.get(i).getCommodityType(), orderList.get(i).getCommodityNo(), orderList.get(i).getCommodityName(), orderList.get(i).getContractNo(),
                                orderList.get(i).getContractName(), orderList.get(i).getOrderType(), orderList.get(i).getVolume(), orderList.get(i).getTriggerVolume(), orderList.get(i).getStopLossTriggerPrice(),
                                orderList.get(i).getStopSurplusTriggerPrice(), orderList.get(i).getStopLossOverPricePoints(), orderList.get(i).getLevelOverPricePoints(), orderList.get(i).getTimeCondition(),
                                orderList.get(i).getPositionDirection(), orderList.get(i).getPrePointPrice(), orderList.get(i).getLocalOrderNo(), orderList.get(i).getFailReason(), orderList.get(i).getTriggerDateTime(), orderList.get(i).getInsertDateTime(),
                                orderList.get(i).getFLoss()));
                    } else if (orderList.get(i).getStopLossTriggerPrice() != 0 && orderList.get(i).getStopSurplusTriggerPrice() != 0) {
                        RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss item = orderList.get(i);
                        for (int s = 0; s < 2; s++) {
                            if (s == 0) {
                                untriggeredList.add(new MyselfRspQryStopSurplusAndLossOuterClass(item.getStopSurplusAndLossID(),
                                        item.getStopSurplusAndLossStatus(), "止损", item.getTriggerPriceType(), item.getTriggerControl(),
                                        item.getExchangeNo(), item.getExchangeName(), item.getCommodityType(), item.getCommodityNo(), item.getCommodityName(), item.getContractNo(),
                                        item.getContractName(), item.getOrderType(), item.getVolume(), item.getTriggerVolume(), item.getStopLossTriggerPrice(),
                                        item.getStopSurplusTriggerPrice(), item.getStopLossOverPricePoints(), item.getLevelOverPricePoints(), item.getTimeCondition(),
                                        item.getPositionDirection(), item.getPrePointPrice(), item.getLocalOrderNo(), item.getFailReason(), item.getTriggerDateTime(), item.getInsertDateTime(),
                                        item.getFLoss()));

                            } else {
                                untriggeredList.add(new MyselfRspQryStopSurplusAndLossOuterClass(item.getStopSurplusAndLossID(),
                                        item.getStopSurplusAndLossStatus(), "止盈", item.getTriggerPriceType(), item.getTriggerControl(),
                                        item.getExchangeNo(), item.getExchangeName(), item.getCommodityType(), item.getCommodityNo(), item.getCommodityName(), item.getContractNo(),
                                        item.getContractName(), item.getOrderType(), item.getVolume(), item.getTriggerVolume(), item.getStopLossTriggerPrice(),
                                        item.getStopSurplusTriggerPrice(), item.getStopLossOverPricePoints(), item.getLevelOverPricePoints(), item.getTimeCondition(),
                                        item.getPositionDirection(), item.getPrePointPrice(), item.getLocalOrderNo(), item.getFailReason(), item.getTriggerDateTime(), item.getInsertDateTime(),
                                        item.getFLoss()));
                            }
                        }
                    }
                }
                // Triggered records are split the same way when only one price is set.
                for (int i = 0; i < pendingList.size(); i++) {
                    if (pendingList.get(i).getStopLossTriggerPrice() == 0 && pendingList.get(i).getStopSurplusTriggerPrice() != 0) {
                        triggeredList.add(new MyselfRspQryStopSurplusAndLossOuterClass(pendingList.get(i).getStopSurplusAndLossID(),
                                pendingList.get(i).getStopSurplusAndLossStatus(), "止盈", pendingList.get(i).getTriggerPriceType(), pendingList.get(i).getTriggerControl(),
                                pendingList.get(i).getExchangeNo(), pendingList.get(i).getExchangeName(), pendingList.get(i).getCommodityType(), pendingList.get(i).getCommodityNo(), pendingList.get(i).getCommodityName(), pendingList.get(i).getContractNo(),
                                pendingList.get(i).getContractName(), pendingList.get(i).getOrderType(), pendingList.get(i).getVolume(), pendingList.get(i).getTriggerVolume(), pendingList.get(i).getStopLossTriggerPrice(),
                                pendingList.get(i).getStopSurplusTriggerPrice(), pendingList.get(i).getStopLossOverPricePoints(), pendingList.get(i).getLevelOverPricePoints(), pendingList.get(i).getTimeCondition(),
                                pendingList.get(i).getPositionDirection(), pendingList.get(i).getPrePointPrice(), pendingList.get(i).getLocalOrderNo(), pendingList.get(i).getFailReason(), pendingList.get(i).getTriggerDateTime(), pendingList.get(i).getInsertDateTime(),
                                pendingList.get(i).getFLoss()));
                    } else if (pendingList.get(i).getStopLossTriggerPrice() != 0 && pendingList.get(i).getStopSurplusTriggerPrice() == 0) {
                        triggeredList.add(new MyselfRspQryStopSurplusAndLossOuterClass(pendingList.get(i).getStopSurplusAndLossID(),
                                pendingList.get(i).getStopSurplusAndLossStatus(), "止损", pendingList.get(i).getTriggerPriceType(), pendingList.get(i).getTriggerControl(),
                                pendingList.get(i).getExchangeNo(), pendingList.get(i).getExchangeName(), pendingList.get(i).getCommodityType(), pendingList.get(i).getCommodityNo(), pendingList.get(i).getCommodityName(), pendingList.get(i).getContractNo(),
                                pendingList.get(i).getContractName(), pendingList.get(i).getOrderType(), pendingList.get(i).getVolume(), pendingList.get(i).getTriggerVolume(), pendingList.get(i).getStopLossTriggerPrice(),
                                pendingList.get(i).getStopSurplusTriggerPrice(), pendingList.get(i).getStopLossOverPricePoints(), pendingList.get(i).getLevelOverPricePoints(), pendingList.get(i).getTimeCondition(),
                                pendingList.get(i).getPositionDirection(), pendingList.get(i).getPrePointPrice(), pendingList.get(i).getLocalOrderNo(), pendingList.get(i).getFailReason(), pendingList.get(i).getTriggerDateTime(), pendingList.get(i).getInsertDateTime(),
                                pendingList.get(i).getFLoss()));
                    } else if (pendingList.get(i).getStopLossTriggerPrice() != 0 && pendingList.get(i).getStopSurplusTriggerPrice() != 0) {
                        RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss item = pendingList.get(i);
                        // With both prices set, a triggered record gives one row: trigger type 1
                        // gives the 止损 row, type 2 gives the 止盈 row, and any other type gives no
                        // row.
                        if (item.getTriggerType().getNumber() == 1) {
                            triggeredList.add(new MyselfRspQryStopSurplusAndLossOuterClass(item.getStopSurplusAndLossID(),
                                    item.getStopSurplusAndLossStatus(),"止损", item.getTriggerPriceType(), item.getTriggerControl(),
                                    item.getExchangeNo(), item.getExchangeName(), item.getCommodityType(), item.getCommodityNo(), item.getCommodityName(), item.getContractNo(),
                                    item.getContractName(), item.getOrderType(), item.getVolume(), item.getTriggerVolume(), item.getStopLossTriggerPrice(),
                                    item.getStopSurplusTriggerPrice(), item.getStopLossOverPricePoints(), item.getLevelOverPricePoints(), item.getTimeCondition(),
                                    item.getPositionDirection(), item.getPrePointPrice(), item.getLocalOrderNo(), item.getFailReason(), item.getTriggerDateTime(), item.getInsertDateTime(),
                                    item.getFLoss()));
                        }
                        else if (item.getTriggerType().getNumber() == 2) {
                            triggeredList.add(new MyselfRspQryStopSurplusAndLossOuterClass(item.getStopSurplusAndLossID(),
                                    item.getStopSurplusAndLossStatus(), "止盈", item.getTriggerPriceType(), item.getTriggerControl(),
                                    item.getExchangeNo(), item.getExchangeName(), item.getCommodityType(), item.getCommodityNo(), item.getCommodityName(), item.getContractNo(),
                                    item.getContractName(), item.getOrderType(), item.getVolume(), item.getTriggerVolume(), item.getStopLossTriggerPrice(),
                                    item.getStopSurplusTriggerPrice(), item.getStopLossOverPricePoints(), item.getLevelOverPricePoints(), item.getTimeCondition(),
                                    item.getPositionDirection(), item.getPrePointPrice(), item.getLocalOrderNo(), item.getFailReason(), item.getTriggerDateTime(), item.getInsertDateTime(),
                                    item.getFLoss()));
                        }
                    }
                }
                // Replaces each row's contract name with the cached contract's name when the
                // joined key is found; rows without a match keep the name from the record.
                if (marketContracts != null && !marketContracts.isEmpty()) {
                    for (int i = 0; i < untriggeredList.size(); i++) {
                        if (contractMap.containsKey(untriggeredList.get(i).getExchangeNo() + untriggeredList.get(i).getCommodityNo() + untriggeredList.get(i).getContractNo())) {
                            untriggeredList.get(i).setContractName(contractMap.get(untriggeredList.get(i).getExchangeNo() + untriggeredList.get(i).getCommodityNo() + untriggeredList.get(i).getContractNo()).getContractName());
                        }
                    }
                    for (int i = 0; i < triggeredList.size(); i++) {
                        if (contractMap.containsKey(triggeredList.get(i).getExchangeNo() + triggeredList.get(i).getCommodityNo() + triggeredList.get(i).getContractNo())) {
                            triggeredList.get(i).setContractName(contractMap.get(triggeredList.get(i).getExchangeNo() + triggeredList.get(i).getCommodityNo() + triggeredList.get(i).getContractNo()).getContractName());
                        }
                    }
                }
                // Subscribes quotes for every untriggered row, so a contract that appears in two
                // rows is requested twice.
                if (getMarketChannel() != null&&untriggeredList!=null&&untriggeredList.size()>0) {
                    for (int u = 0; u < untriggeredList.size(); u++) {
                        // MarketDataManager is asked for each row whichever screen is on top. Its
                        // readiness check follows sendReady, and its result is ignored.
                        MarketDataManager.getInstance().subscribe(untriggeredList.get(u).getExchangeNo(), untriggeredList.get(u).getCommodityNo(), untriggeredList.get(u).getContractNo(), new MarketDataManager.MarketDataCallback() {
                            @Override
                            public boolean isReady() {
                                return isSendReady();

                            }

                            @Override
                            public void onResult(boolean ready) {

                            }

                        });
                        // The direct subscription is made only while this activity is the top
                        // screen.
                        if(ActivityHelper.getInstance().getTopActivity() instanceof HightcloadActivity) {
                            // The count key joins the three codes with commas, unlike
                            // contractMap's key. A count of 0 or 1 leads to a subscribe; 2 or more
                            // skips it.
                            int po = MarketSubscriber.getInstance(getMarketChannel(), HightcloadActivity.this).getSubscriptionCount(untriggeredList.get(u).getExchangeNo() + "," + untriggeredList.get(u).getCommodityNo() + "," + untriggeredList.get(u).getContractNo());
                            if (po <= 1) {
                                MarketSubscriber.getInstance(getMarketChannel(), HightcloadActivity.this).subscribe(untriggeredList.get(u).getExchangeNo(),
                                        untriggeredList.get(u).getCommodityNo(), untriggeredList.get(u).getContractNo());
                            }
                        }
                    }
                }
                // Both lists are sorted before they are handed over, so the views always receive
                // them newest first. Each tab's view gets both lists.
                setDataLoaded(true);
                sortStopSurplusAndLoss(triggeredList);
                sortStopSurplusAndLoss(untriggeredList);
                for (StopLossView listener : listeners) {
                    listener.showTriggered(triggeredList);
                    listener.showUntriggered(untriggeredList);
                }
                // Logs the two row counts after the lists have been handed to the views.
                if (untriggeredList != null&& triggeredList != null) {
                    String info = "未触发的止盈止损列表长度为"+untriggeredList.size()+",已触发的止盈止损列表长度为"+triggeredList.size();

                    ActivityLogger.getInstance(HightcloadActivity.this).log("云端止盈止损页面接收到止盈止损:"+info);
                }
            }
        }
    };
    /**
     * Sends the query once three conditions hold: the trade channel exists, the session reports
     * connected, and tradeReady is true. Each failed check schedules another attempt 50 ms later
     * on the handler. It keeps polling until all three hold, or until refreshAllChannels or
     * onDestroy clears the handler.
     */
    private void triggerQuery() {
        // The request is built with no fields set.
        ReqQryStopSurplusAndLossOuterClass.ReqQryStopSurplusAndLoss build = ReqQryStopSurplusAndLossOuterClass.ReqQryStopSurplusAndLoss.newBuilder().build();
        if (getTradeChannel()!= null) {
            connected = SessionManager.getInstance().getSession().isConnected();
            if (connected) {
                //查询回调注册完成后才发送请求
                if (isTradeReady()) {
                    // Replies return through queryCallback as MSG_QUERY packets, ending with a
                    // last-flag packet that starts the rebuild.
                    getTradeChannel().send("StopSurplusAndLoss/ReqQryStopSurplusAndLoss", build);
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            triggerQuery();
                        }
                    }, 50);
                }
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        triggerQuery();
                    }
                }, 50);
            }
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    triggerQuery();
                }
            }, 50);
        }

    }
    @Override
    public void refreshAllChannels() {
        if (ActivityHelper.getInstance().getTopActivity() instanceof HightcloadActivity) {
            MarketSubscriber.getInstance(getMarketChannel(), HightcloadActivity.this).reset();
        }
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(MSG_REFRESH, 200);
    }

}
