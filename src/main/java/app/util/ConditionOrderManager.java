/*
 * Keeps the user's condition orders in step with the trade channel. register subscribes the shared
 * callback and sends a query; every reply then comes through onConditionOrder, which tells a query
 * reply, a placement reply, a deletion reply and an unrequested push apart by comparing its
 * request id with the three pending ids. Query replies are gathered in queried and replace the
 * whole orders map only once the last one arrives; the other replies merge into orders by
 * condition order id. All of this state is guarded by the instance lock. submit and delete need a
 * prior register with a non-null TradeApi, otherwise they only post the failed event.
 */
package app.util;

import android.content.Context;

import ML.Models.EnumList;
import ML.Models.RspBaseInfoOuterClass;
import ML.Models.Trade.ReqConditionOrderActOuterClass;
import ML.Models.Trade.ReqQryConditionOrderOuterClass;
import ML.Models.Trade.RspQryConditionOrderOuterClass;

import api.TradeApi;

import app.ui.dialog.SharedPrefs;

import callback.ResponseCallback;

import com.garrorix.smstar.Activity.MarketActivity;
import com.garrorix.smstar.Bean.LineEntity;
import com.garrorix.smstar.Bean.NotificationEvent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import marketfront.api.Models.RspMarketContractOuterClass;

import org.greenrobot.eventbus.EventBus;

/**
 * Condition orders (条件单) of the draw-line order popup over the trade channel: loads the user's
 * condition orders ("ConditionOrder/ReqQryConditionOrder"), places one from a drawn line and
 * deletes one ("ConditionOrder/ReqConditionOrderAct"), and keeps them up to date from the
 * channel's pushes. Outcomes are posted on EventBus as NotificationEvent: Condition_Order_Success /
 * Condition_Order_Failed for a placement, Condition_Delete_Success / Condition_Delete_Failed for a
 * deletion, and Condition_Order_Change whenever the list changed.
 */
public class ConditionOrderManager {

    private static final String ROUTE_ACT = "ConditionOrder/ReqConditionOrderAct";
    private static final String ROUTE_QUERY = "ConditionOrder/ReqQryConditionOrder";
    /** condition_price: 6 limit at the trigger price, 7 limit at the over price, 8 market. */
    private static final int PRICE_TRIGGER = 6;
    private static final int PRICE_OVER = 7;

    private static ConditionOrderManager instance;

    /**
     * Keyed by condition order id in first-seen order; putting an id already present replaces its
     * record but keeps its place.
     */
    private final Map<String, RspQryConditionOrderOuterClass.RspQryConditionOrder> orders = new LinkedHashMap<>();
    /**
     * The batch of the running query, moved into orders when its last reply arrives.
     */
    private final List<RspQryConditionOrderOuterClass.RspQryConditionOrder> queried = new ArrayList<>();
    private Context context;
    private TradeApi tradeApi;
    /**
     * -1 means nothing is waiting; onConditionOrder also requires a non-zero request id, so a
     * request id of 0 never matches a pending request.
     */
    private int queryRequestId = -1;
    private int submitRequestId = -1;
    private int deleteRequestId = -1;

    /**
     * Kept in a field so that unregister removes exactly the callback that register added.
     */
    private final ResponseCallback<RspQryConditionOrderOuterClass.RspQryConditionOrder> callback =
            new ResponseCallback<RspQryConditionOrderOuterClass.RspQryConditionOrder>() {
                @Override
                public void onResponse(RspQryConditionOrderOuterClass.RspQryConditionOrder response) {
                    onConditionOrder(response);
                }
            };

    private ConditionOrderManager() {
    }

    public static synchronized ConditionOrderManager getInstance() {
        if (instance == null) {
            instance = new ConditionOrderManager();
        }
        return instance;
    }

    /** Starts listening on the trade channel and loads the user's condition orders. */
    public synchronized void register(Context context, TradeApi tradeApi) {
        // Drops the callback on any earlier TradeApi and forgets its pending ids before taking the
        // new one.
        unregister();
        this.context = context;
        this.tradeApi = tradeApi;
        // With no TradeApi nothing is subscribed or queried, and later placements and deletions
        // post their failed events.
        if (tradeApi == null) {
            return;
        }
        tradeApi.register(RspQryConditionOrderOuterClass.RspQryConditionOrder.class, callback);
        // Cleared so partial replies of an earlier, unfinished query do not mix into this one;
        // orders keeps its old content until this query's last reply.
        queried.clear();
        queryRequestId = tradeApi.send(ROUTE_QUERY, ReqQryConditionOrderOuterClass.ReqQryConditionOrder.newBuilder()
                .setUserID("1").build());
    }

    public synchronized void unregister() {
        if (tradeApi != null) {
            tradeApi.unregister(RspQryConditionOrderOuterClass.RspQryConditionOrder.class, callback);
        }
        tradeApi = null;
        context = null;
        clearPending();
    }

    /** Forgets the placement and deletion still waiting for their replies. */
    public synchronized void clearPending() {
        submitRequestId = -1;
        deleteRequestId = -1;
    }

    /** The waiting (not yet triggered) condition orders of a contract. */
    public synchronized List<RspQryConditionOrderOuterClass.RspQryConditionOrder> getConditionOrders(
            RspMarketContractOuterClass.RspMarketContract contract) {
        List<RspQryConditionOrderOuterClass.RspQryConditionOrder> result = new ArrayList<>();
        if (contract == null) {
            return result;
        }
        for (RspQryConditionOrderOuterClass.RspQryConditionOrder order : orders.values()) {
            // Only waiting orders whose exchange, commodity and contract all match the contract
            // are returned.
            if (isWaiting(order) && contract.getExchangeNo().equals(order.getExchangeNo())
                    && contract.getCommodityNo().equals(order.getCommodityNo())
                    && contract.getContractNo().equals(order.getContractNo())) {
                result.add(order);
            }
        }
        return result;
    }

    /**
     * Places a condition order from a drawn line: the line's side, lots and price as the trigger
     * price. It triggers when the price reaches the line from where it is now. The order price
     * follows the condition-order price setting (trigger price, over price or market).
     */
    public synchronized void submitConditionOrder(RspMarketContractOuterClass.RspMarketContract contract, LineEntity line) {
        // Fails at once, without sending anything.
        if (tradeApi == null || contract == null || line == null) {
            post("Condition_Order_Failed");
            return;
        }
        // Direction 1 is buy; any other value is sell.
        EnumList.MLSideType side = line.getDirection() == 1 ? EnumList.MLSideType.ML_SIDE_BUY : EnumList.MLSideType.ML_SIDE_SELL;
        double stopPrice = line.getPrice();
        // The reference price is the pre-settlement price when the registered context is the
        // market screen, and 0 otherwise.
        double lastPrice = context instanceof MarketActivity ? ((MarketActivity) context).getPreSettlementPrice() : 0;
        // Example: a line at 105 with a reference of 100 triggers at or above 105, and a line at
        // 95 triggers at or below 95. Without a reference, a buy is taken as rising and a sell as
        // falling.
        boolean rising = lastPrice > 0 ? stopPrice >= lastPrice : side == EnumList.MLSideType.ML_SIDE_BUY;
        // Mode 7, the over price, applies when no setting has been saved.
        int priceMode = (Integer) SharedPrefs.get("condition_price", PRICE_OVER);
        ReqConditionOrderActOuterClass.ReqConditionOrderAct.Builder builder = ReqConditionOrderActOuterClass.ReqConditionOrderAct.newBuilder()
                .setClientComment("Android")
                .setClientUniqueId((String) SharedPrefs.get("uuid", ""))
                .setUserID("1")
                .setActType(EnumList.MLActType.ML_ACT_INSERT)
                .setExchangeNo(contract.getExchangeNo())
                .setCommodityType(contract.getCommodityType())
                .setCommodityNo(contract.getCommodityNo())
                .setContractNo(contract.getContractNo())
                .setDirection(side)
                .setVolume(line.getVolume())
                .setStopPrice(stopPrice)
                .setTriggerCondition(rising ? EnumList.MLTriggerConditionType.ML_TRIGGERCONDITION_GREATER_EQUAL
                        : EnumList.MLTriggerConditionType.ML_TRIGGERCONDITION_LESS_EQUAL)
                .setTimeCondition(EnumList.MLTimeInForceType.ML_ORDER_TIMEINFORCE_GTC)
                .setTriggerControl(EnumList.MLTriggerControlType.ML_TRIGGERCONTROL_NONE)
                .setStopSurplusTriggerPrice(line.getStopSurplusTriggerPrice())
                .setStopLossTriggerPrice(line.getStopLossTriggerPrice())
                .setStopLossOverPricePoints(line.getStopLossOverPricePoints());
        // Example: tick 0.5 with 3 over points gives a step of 1.5, so a buy at 100 has limit
        // 101.5 and a sell has limit 98.5. In trigger mode the points are 0, so the limit equals
        // the trigger price. BigDecimal built from the string forms keeps ticks such as 0.1 free
        // of binary rounding.
        if (priceMode == PRICE_TRIGGER || priceMode == PRICE_OVER) {
            int points = priceMode == PRICE_OVER ? overPricePoints(contract) : 0;
            BigDecimal step = new BigDecimal(String.valueOf(contract.getCommodityTickSize())).multiply(new BigDecimal(points));
            BigDecimal limit = new BigDecimal(String.valueOf(stopPrice));
            limit = side == EnumList.MLSideType.ML_SIDE_BUY ? limit.add(step) : limit.subtract(step);
            builder.setOrderType(EnumList.MLOrderType.ML_ORDER_TYPE_LIMIT)
                    .setLimitPrice(limit.doubleValue())
                    .setLevelOverPricePoints(points);
        } else {
            // Every other mode value, including 8, sends a market order.
            builder.setOrderType(EnumList.MLOrderType.ML_ORDER_TYPE_MARKET);
        }
        // Only the latest placement is remembered; a reply to an earlier one then goes through the
        // push branch.
        submitRequestId = tradeApi.send(ROUTE_ACT, builder.build());
    }

    /** Deletes a waiting condition order. */
    public synchronized void deleteConditionOrder(String conditionOrderId) {
        if (tradeApi == null || conditionOrderId == null) {
            post("Condition_Delete_Failed");
            return;
        }
        deleteRequestId = tradeApi.send(ROUTE_ACT, ReqConditionOrderActOuterClass.ReqConditionOrderAct.newBuilder()
                .setClientComment("Android")
                .setClientUniqueId((String) SharedPrefs.get("uuid", ""))
                .setUserID("1")
                .setActType(EnumList.MLActType.ML_ACT_DELETE)
                .setConditionOrderID(conditionOrderId)
                .build());
    }

    /**
     * Uses the saved over points of the contract's commodity from the market cache, or the app
     * default when that commodity has no saved bean.
     */
    private int overPricePoints(RspMarketContractOuterClass.RspMarketContract contract) {
        List<com.garrorix.smstar.Bean.Commoditybean> beans = app.ui.dialog.MarketCache.getInstance().getCommoditybeanList();
        if (beans != null) {
            for (com.garrorix.smstar.Bean.Commoditybean bean : beans) {
                if (contract.getExchangeNo().equals(bean.getExchangeno()) && contract.getCommodityNo().equals(bean.getCommodityno())) {
                    // resolveCommodity writes the default points into the cached bean when they
                    // were never set.
                    return CommodityBeanHelper.resolveCommodity(context, false, bean).getSuperprice();
                }
            }
        }
        return app.chart.color.AppSettings.getDefaultSuperPrice();
    }

    /**
     * The events are chosen under the lock and posted after it is released, so EventBus
     * subscribers run without holding the manager's lock.
     */
    private void onConditionOrder(RspQryConditionOrderOuterClass.RspQryConditionOrder order) {
        String event = null;
        boolean changed = false;
        synchronized (this) {
            RspBaseInfoOuterClass.RspBaseInfo info = order.getBaseInfo();
            int requestId = info.getRequestId();
            boolean failed = info.getErrInfo().getErrorID() != 0;
            if (requestId != 0 && requestId == queryRequestId) {
                // A reply with an empty id is not stored, but its last flag still ends the batch.
                if (!order.getConditionOrderID().isEmpty()) {
                    queried.add(order);
                }
                if (info.getBlsLast()) {
                    // The map is replaced as a whole, so orders absent from the query's replies
                    // are dropped.
                    orders.clear();
                    for (RspQryConditionOrderOuterClass.RspQryConditionOrder item : queried) {
                        orders.put(item.getConditionOrderID(), item);
                    }
                    queried.clear();
                    queryRequestId = -1;
                    changed = true;
                }
            } else if (requestId != 0 && requestId == submitRequestId) {
                // Reset so that only the first reply settles the placement.
                submitRequestId = -1;
                if (failed) {
                    event = "Condition_Order_Failed";
                } else {
                    orders.put(order.getConditionOrderID(), order);
                    event = "Condition_Order_Success";
                    changed = true;
                }
            } else if (requestId != 0 && requestId == deleteRequestId) {
                deleteRequestId = -1;
                if (failed) {
                    event = "Condition_Delete_Failed";
                } else {
                    // The reply's record replaces the stored one; if its status is no longer
                    // waiting, getConditionOrders leaves it out.
                    orders.put(order.getConditionOrderID(), order);
                    event = "Condition_Delete_Success";
                    changed = true;
                }
            } else if (!failed && !order.getConditionOrderID().isEmpty()) {
                orders.put(order.getConditionOrderID(), order);
                changed = true;
            }
        }
        // The outcome event is posted before the change event.
        if (event != null) {
            post(event);
        }
        if (changed) {
            post("Condition_Order_Change");
        }
    }

    /**
     * The none and sleep statuses count as not yet triggered.
     */
    private static boolean isWaiting(RspQryConditionOrderOuterClass.RspQryConditionOrder order) {
        return order.getConditionStatus() == EnumList.MLConditionStateType.ML_CONDITIONSTATE_NONE
                || order.getConditionStatus() == EnumList.MLConditionStateType.ML_CONDITIONSTATE_SLEEP;
    }

    private static void post(String typeName) {
        NotificationEvent event = new NotificationEvent();
        event.setTypeName(typeName);
        EventBus.getDefault().post(event);
    }
}
