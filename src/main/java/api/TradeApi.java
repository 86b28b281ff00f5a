package api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.protobuf.MessageLite;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import ML.Models.EnumList;
import ML.Models.RspBaseInfoOuterClass;
import ML.Models.Trade.ReqBalanceBillConfirmOuterClass;
import ML.Models.Trade.ReqLoginOuterClass;
import ML.Models.Trade.ReqLogoutOuterClass;
import ML.Models.Trade.ReqQryBalanceBillOuterClass;
import ML.Models.Trade.ReqQryInsInfoOuterClass;
import ML.Models.Trade.ReqQryStopSurplusAndLossOuterClass;
import ML.Models.Trade.ReqRemoveStopSurplusAndLossOuterClass;
import ML.Models.Trade.ReqStopSurplusAndLossOrderActOuterClass;
import ML.Models.Trade.ReqUserPasswordUpdateOuterClass;
import app.ui.dialog.MarketCache;
import app.ui.dialog.SharedPrefs;
import app.util.ActivityLogger;
import app.util.EventLogger;
import app.util.MarketDataManager;
import app.util.MarketSubscriber;
import callback.ResponseCallback;
import marketfront.api.Models.ReqAddMarketOuterClass;
import marketfront.api.Models.ReqRemoveMarketOuterClass;
import tcplog.TcpLogStore;

/**
 * One long-lived TCP channel to the trading server (trade, market or history). Requests go out as
 * frames named by their route; replies come back named by their message class and are handed to
 * the callbacks registered for that class. Frame layout (all three channels, big-endian):
 * <pre>
 * u32 bodyLength | u16 nameLength | name (UTF-8) | i32 requestId | protobuf payload
 * </pre>
 * The server copies the request id into BaseInfo.RequestId of every reply; pushes carry 0.
 * While its TCP-log switch is on, a channel records every frame and connection change in
 * tcplog.TcpLogStore.
 */
public class TradeApi {

    public interface StateListener {
        void onStateChanged(TradeApi api, boolean connected);
    }

    private static final int RETRY_MILLIS = 3000;
    private static final int CONNECT_TIMEOUT_MILLIS = 3000;
    private static final String LOGIN_REPLY = "RspLogin";

    private static Context logContext;

    private final String name;
    private final String[] packages;
    private final Map<String, List<ResponseCallback>> callbacks = new ConcurrentHashMap<>();
    private final Map<String, Method> parsers = new ConcurrentHashMap<>();
    private final AtomicInteger requestIds = new AtomicInteger();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private StateListener stateListener;
    private volatile String host;
    private volatile int port;
    private volatile Proxy proxy;
    private volatile Socket socket;
    private volatile DataOutputStream out;
    private volatile int status;
    private volatile String authCode = "";
    private volatile boolean closed = true;
    private volatile boolean loggedIn;
    private volatile boolean logEnabled;
    private volatile Thread readerThread;

    /**
     * @param name     "trade", "market" or "history"
     * @param packages Java packages holding the reply classes of this channel
     */
    public TradeApi(String name, String host, int port, String... packages) {
        this.name = name;
        this.host = host;
        this.port = port;
        this.packages = packages;
    }

    /** The context whose files folder holds the TCP logs; set once by the application. */
    public static void setLogContext(Context context) {
        logContext = context.getApplicationContext();
    }

    public String getName() {
        return name;
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    /** 0 while the first connection attempt runs, 1 connected, -1 failed. */
    public int getStatus() {
        return status;
    }

    public boolean isConnected() {
        return status == 1;
    }

    /** True from a successful login on this channel until logout or a dropped connection. */
    public boolean isLoggedIn() {
        return loggedIn;
    }

    /** Connected and logged in: requests that need a session can be sent. */
    public boolean isReady() {
        return isConnected() && loggedIn;
    }

    /** Host and port while a connection is open, else null. */
    public String getConnectInfo() {
        return isConnected() ? host + ":" + port : null;
    }

    public TradeApi getApi() {
        return this;
    }

    public TradeApi getTradeApi() {
        return this;
    }

    public synchronized void connect() {
        if (!closed) {
            return;
        }
        closed = false;
        status = 0;
        readerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                runConnection();
            }
        }, "channel-" + name);
        readerThread.setDaemon(true);
        readerThread.start();
    }

    /** Moves the channel to another server; the reader loop reconnects there. */
    public void switchServer(String host, int port) {
        this.host = host;
        this.port = port;
        status = 0;
        closeSocket();
        connect();
    }

    /** Closes the channel for good; only persistent callbacks stay registered. */
    public synchronized void close() {
        closed = true;
        closeSocket();
        if (readerThread != null) {
            readerThread.interrupt();
        }
        for (List<ResponseCallback> list : callbacks.values()) {
            for (ResponseCallback callback : list) {
                if (!callback.isPersistent()) {
                    list.remove(callback);
                }
            }
        }
    }

    /** True once the channel is closed or this thread is no longer its reader. */
    private boolean isStopped() {
        return closed || Thread.currentThread() != readerThread;
    }

    private void runConnection() {
        while (!isStopped()) {
            Socket s = proxy == null ? new Socket() : new Socket(proxy);
            try {
                s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MILLIS);
                if (isStopped()) {
                    closeQuietly(s);
                    break;
                }
                socket = s;
                out = new DataOutputStream(s.getOutputStream());
                setStatus(1);
                readFrames(s.getInputStream());
            } catch (IOException e) {
                // refused, timed out or dropped: retried below
            }
            closeQuietly(s);
            if (socket == s) {
                socket = null;
                out = null;
            }
            if (!isStopped()) {
                setStatus(-1);
            }
            if (isStopped()) {
                break;
            }
            try {
                Thread.sleep(RETRY_MILLIS);
            } catch (InterruptedException e) {
                if (isStopped()) {
                    break;
                }
            }
        }
    }

    /** Tells the listener about each change between connected and failed, not about retries. */
    private void setStatus(int newStatus) {
        int old = status;
        status = newStatus;
        if (newStatus != 1) {
            loggedIn = false;
        }
        if (old != newStatus) {
            log(0, host + ":" + port, newStatus == 1 ? "connect" : "disconnect", newStatus == 1 ? "成功" : "失败", "");
            if (stateListener != null) {
                stateListener.onStateChanged(this, newStatus == 1);
            }
        }
    }

    private void readFrames(InputStream stream) throws IOException {
        DataInputStream in = new DataInputStream(stream);
        while (!isStopped()) {
            int length = in.readInt();
            byte[] nameBytes = new byte[in.readUnsignedShort()];
            in.readFully(nameBytes);
            int requestId = in.readInt();
            byte[] payload = new byte[length - 2 - nameBytes.length - 4];
            in.readFully(payload);
            dispatch(new String(nameBytes, StandardCharsets.UTF_8), payload);
        }
    }

    private void dispatch(String messageName, byte[] payload) {
        List<ResponseCallback> list = callbacks.get(messageName);
        if ((list == null || list.isEmpty()) && !LOGIN_REPLY.equals(messageName) && !logEnabled) {
            return;
        }
        final Object message;
        try {
            message = parser(messageName).invoke(null, (Object) payload);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        RspBaseInfoOuterClass.RspBaseInfo baseInfo = baseInfoOf(message);
        noteReply(messageName, baseInfo, list, message);
        if (list == null) {
            return;
        }
        boolean last = baseInfo != null && baseInfo.getBlsLast();
        for (final ResponseCallback callback : new ArrayList<>(list)) {
            if (callback.isOneShot() && last) {
                list.remove(callback);
            }
            if (callback.callOnMainThread()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(message);
                    }
                });
            } else {
                try {
                    callback.onResponse(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** The BaseInfo that every reply carries; null for a message without one. */
    public static RspBaseInfoOuterClass.RspBaseInfo baseInfoOf(Object message) {
        try {
            return (RspBaseInfoOuterClass.RspBaseInfo) message.getClass().getMethod("getBaseInfo").invoke(message);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * What a reply tells besides its data: the login state, a server error for MarketCache's error
     * list, and a TCP-log line unless every callback it goes to is silent.
     */
    private void noteReply(String messageName, RspBaseInfoOuterClass.RspBaseInfo baseInfo, List<ResponseCallback> list,
                           Object message) {
        int errorId = baseInfo == null ? 0 : baseInfo.getErrInfo().getErrorID();
        if (LOGIN_REPLY.equals(messageName)) {
            if (errorId != 0) {
                loggedIn = false;
            } else if (baseInfo != null && baseInfo.getBlsLast()) {
                loggedIn = true;
            }
        }
        if (errorId != 0) {
            MarketCache.getInstance().addErrorMessage(name + " " + messageName + ": " + baseInfo.getErrInfo().getErrorMsg());
        }
        boolean silent = list != null && !list.isEmpty();
        if (list != null) {
            for (ResponseCallback callback : list) {
                silent &= callback.isSilent();
            }
        }
        if (!silent) {
            log(baseInfo == null ? 0 : baseInfo.getRequestId(), messageName, "receive",
                    errorId == 0 ? "成功" : baseInfo.getErrInfo().getErrorMsg(), message);
        }
    }

    private Method parser(String messageName) throws ClassNotFoundException, NoSuchMethodException {
        Method method = parsers.get(messageName);
        if (method == null) {
            ClassNotFoundException missing = null;
            for (String pkg : packages) {
                try {
                    Class<?> cls = Class.forName(pkg + "." + messageName + "OuterClass$" + messageName);
                    method = cls.getMethod("parseFrom", byte[].class);
                    break;
                } catch (ClassNotFoundException e) {
                    missing = e;
                }
            }
            if (method == null) {
                throw missing;
            }
            parsers.put(messageName, method);
        }
        return method;
    }

    /** Sends a request under the given route; returns its request id, or -1 when not connected. */
    public int send(String route, MessageLite message) {
        return send(route, message, requestIds.incrementAndGet());
    }

    public int send(String route, MessageLite message, int requestId) {
        DataOutputStream stream = out;
        if (stream == null) {
            log(requestId, route, "send", "未连接", message);
            return -1;
        }
        byte[] nameBytes = route.getBytes(StandardCharsets.UTF_8);
        byte[] payload = message.toByteArray();
        // Logged before writing, so the entry comes before that of the reply.
        log(requestId, route, "send", "发送", message);
        try {
            synchronized (stream) {
                stream.writeInt(2 + nameBytes.length + 4 + payload.length);
                stream.writeShort(nameBytes.length);
                stream.write(nameBytes);
                stream.writeInt(requestId);
                stream.write(payload);
                stream.flush();
            }
            return requestId;
        } catch (IOException e) {
            log(requestId, route, "send", "失败", message);
            closeSocket();
            return -1;
        }
    }

    /** Logs in on this (trade) channel; the replies are RspLogin. */
    public int login(String userName, String password, String deviceId) {
        return send("User/ReqLogin", ReqLoginOuterClass.ReqLogin.newBuilder()
                .setClientComment("Android")
                .setUserID(userName)
                .setPassword(password)
                .setDeviceId(deviceId)
                .setAuthCode(authCode)
                .build());
    }

    public int logout(int requestId) {
        loggedIn = false;
        return send("User/ReqLogout", ReqLogoutOuterClass.ReqLogout.newBuilder().build());
    }

    /** Changes the logged-in user's password; the replies are RspUserPasswordUpdate. */
    public int updatePassword(String oldPassword, String newPassword) {
        return send("User/ReqUserPasswordUpdate", ReqUserPasswordUpdateOuterClass.ReqUserPasswordUpdate.newBuilder()
                .setClientComment("Android")
                .setOldPassword(oldPassword)
                .setNewPassword(newPassword)
                .build());
    }

    /** Asks for the institution list published under the key; the replies are RspInsInfo. */
    public int request(int requestId, String key) {
        return send("Ins/ReqQryInsInfo", ReqQryInsInfoOuterClass.ReqQryInsInfo.newBuilder().setKey(key).build());
    }

    /** The institution the next login is for. */
    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    /** Asks for the settlement bill of a day ("yyyy-M-d"; empty: the latest unconfirmed one); the replies are RspBalanceBill. */
    public int queryBalanceBill(String tradingDay) {
        return send("BalanceBill/ReqQryBalanceBill", ReqQryBalanceBillOuterClass.ReqQryBalanceBill.newBuilder()
                .setUserID((String) SharedPrefs.get("UserName", ""))
                .setTradingDay(tradingDay)
                .build());
    }

    /** Confirms a settlement bill; requestId 0 takes the next id. The reply is RspBalanceBillConfirm. */
    public int confirmBalanceBill(int requestId, String balanceBillNo) {
        ReqBalanceBillConfirmOuterClass.ReqBalanceBillConfirm request = ReqBalanceBillConfirmOuterClass.ReqBalanceBillConfirm.newBuilder()
                .setUserID((String) SharedPrefs.get("UserName", ""))
                .setBalanceBillNo(balanceBillNo)
                .build();
        String route = "BalanceBill/ReqBalanceBillConfirm";
        return requestId == 0 ? send(route, request) : send(route, request, requestId);
    }

    /** Asks for the user's stop-profit/stop-loss orders; the replies are RspQryStopSurplusAndLoss. */
    public int queryStopSurplusAndLoss() {
        return send("StopSurplusAndLoss/ReqQryStopSurplusAndLoss", ReqQryStopSurplusAndLossOuterClass.ReqQryStopSurplusAndLoss.newBuilder()
                .setUserID((String) SharedPrefs.get("UserName", ""))
                .build());
    }

    /**
     * Places a cloud stop-profit/stop-loss order, or modifies the one with the given id (empty:
     * new). Commodity type, direction and time in force are the numbers of their protobuf enums;
     * the order type is "市价"/"0" (market) or "限价"/"1" (limit). The reply is
     * RspStopSurplusAndLossOrderAct; the order is written to both logs.
     */
    public int placeStopOrder(Context context, double lastPrice, int volume, String commodityNo, int commodityType,
                              String contractNo, String exchangeNo, String orderType, int levelOverPricePoints,
                              int direction, int stopLossOverPricePoints, double stopLossTriggerPrice,
                              int timeInForceType, double stopSurplusTriggerPrice, String stopSurplusAndLossID,
                              double floss, EnumList.MLTriggerControlType triggerControl) {
        boolean limit = "限价".equals(orderType) || "1".equals(orderType);
        String id = stopSurplusAndLossID == null ? "" : stopSurplusAndLossID;
        ReqStopSurplusAndLossOrderActOuterClass.ReqStopSurplusAndLossOrderAct request =
                ReqStopSurplusAndLossOrderActOuterClass.ReqStopSurplusAndLossOrderAct.newBuilder()
                        .setClientComment("Android")
                        .setClientUniqueId((String) SharedPrefs.get("uuid", ""))
                        .setUserID((String) SharedPrefs.get("UserName", ""))
                        .setStopSurplusAndLossID(id)
                        .setActType(id.isEmpty() ? EnumList.MLActType.ML_ACT_INSERT : EnumList.MLActType.ML_ACT_MODIFY)
                        .setExchangeNo(exchangeNo)
                        .setCommodityTypeValue(commodityType)
                        .setCommodityNo(commodityNo)
                        .setContractNo(contractNo)
                        .setTriggerPriceType(EnumList.MLTriggerPriceType.ML_TRIGGER_PRICE_LAST)
                        .setTriggerControl(triggerControl)
                        .setOrderType(limit ? EnumList.MLOrderType.ML_ORDER_TYPE_LIMIT : EnumList.MLOrderType.ML_ORDER_TYPE_MARKET)
                        .setVolume(volume)
                        .setPositionDirectionValue(direction)
                        .setStopSurplusTriggerPrice(stopSurplusTriggerPrice)
                        .setLevelOverPricePoints(levelOverPricePoints)
                        .setStopLossTriggerPrice(stopLossTriggerPrice)
                        .setStopLossOverPricePoints(stopLossOverPricePoints)
                        .setTimeConditionValue(timeInForceType)
                        .setFLoss(floss)
                        .setFLastPrice(lastPrice)
                        .build();
        String text = (id.isEmpty() ? "新增" : "修改") + "止盈止损单:交易所编号:" + exchangeNo + ",品种编号:" + commodityNo
                + ",合约编号:" + contractNo + ",委托类型:" + (limit ? "限价" : "市价")
                + ",买卖方向:" + (direction == EnumList.MLSideType.ML_SIDE_BUY_VALUE ? "买" : "卖") + ",手数:" + volume
                + ",止盈触发价:" + stopSurplusTriggerPrice + ",止损触发价:" + stopLossTriggerPrice + ",浮动止损:" + floss;
        writeTradeLog(context, text);
        return send("StopSurplusAndLoss/ReqStopSurplusAndLossAct", request);
    }

    /** Deletes a cloud stop-profit/stop-loss order; the reply is RspRemoveStopSurplusAndLoss. */
    public int removeStopOrder(Context context, String stopSurplusAndLossID) {
        writeTradeLog(context, "删除止盈止损单:" + stopSurplusAndLossID);
        return send("StopSurplusAndLoss/ReqRemoveStopSurplusAndLoss",
                ReqRemoveStopSurplusAndLossOuterClass.ReqRemoveStopSurplusAndLoss.newBuilder()
                        .setClientComment("Android")
                        .setClientUniqueId((String) SharedPrefs.get("uuid", ""))
                        .setStopSurplusAndLossID(stopSurplusAndLossID)
                        .build());
    }

    private static void writeTradeLog(Context context, String text) {
        EventLogger.getInstance(context).log((String) SharedPrefs.get("UserName", ""), text);
        ActivityLogger.getInstance(context).log(text);
    }

    /** Asks the market server for the quotes of one contract, outside MarketSubscriber's counts. */
    public int subscribe(String exchangeNo, String commodityNo, String contractNo) {
        return send("Market/ReqAddMarket", ReqAddMarketOuterClass.ReqAddMarket.newBuilder()
                .setExchangeNo(exchangeNo)
                .setCommodityNo(commodityNo)
                .setContractNo(contractNo)
                .build());
    }

    public int unsubscribe(String exchangeNo, String commodityNo, String contractNo) {
        return send("Market/ReqRemoveMarket", ReqRemoveMarketOuterClass.ReqRemoveMarket.newBuilder()
                .setExchangeNo(exchangeNo)
                .setCommodityNo(commodityNo)
                .setContractNo(contractNo)
                .build());
    }

    /** Asks again for the quotes of every contract the app holds a subscription to. */
    public void refreshQuotes() {
        MarketSubscriber.getInstance(this, null).resubscribe();
    }

    /** Sends the order board's trade query again. */
    public void refreshTrades() {
        MarketDataManager.getInstance().refreshTrades();
    }

    // TCP log switches: AboutActivity calls the one named after the channel it holds.

    public boolean isTradeCommunicationEnabled() {
        return logEnabled;
    }

    public void setTradeCommunicationEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public boolean isMarketCommunicationEnabled() {
        return logEnabled;
    }

    public void setMarketCommunicationEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public boolean isHistoryMarketCommunicationEnabled() {
        return logEnabled;
    }

    public void setHistoryMarketCommunicationEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    /** Ends the TCP log of the channel ("trade", "market" or "histroymarket") with a closing entry. */
    public void closeCommunication(String channel) {
        if (logContext != null) {
            TcpLogStore.record(logContext, channel, 0, host + ":" + port, "close", "成功", "通信日志已关闭");
        }
    }

    private void log(int requestId, String messageName, String event, String state, Object message) {
        if (logEnabled && logContext != null) {
            if (message instanceof ReqLoginOuterClass.ReqLogin) {
                message = ((ReqLoginOuterClass.ReqLogin) message).toBuilder().clearPassword().build();
            } else if (message instanceof ReqUserPasswordUpdateOuterClass.ReqUserPasswordUpdate) {
                message = ((ReqUserPasswordUpdateOuterClass.ReqUserPasswordUpdate) message).toBuilder()
                        .clearOldPassword().clearNewPassword().build();
            }
            TcpLogStore.record(logContext, name, requestId, messageName, event, state, String.valueOf(message));
        }
    }

    public void register(Class<?> messageClass, ResponseCallback<?> callback) {
        if (callback == null) {
            return;
        }
        List<ResponseCallback> list = callbacks.get(messageClass.getSimpleName());
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            callbacks.put(messageClass.getSimpleName(), list);
        }
        if (!list.contains(callback)) {
            list.add(callback);
        }
    }

    public void unregister(Class<?> messageClass, ResponseCallback<?> callback) {
        List<ResponseCallback> list = callbacks.get(messageClass.getSimpleName());
        if (list != null) {
            list.remove(callback);
        }
    }

    public void addListener(Class<?> messageClass, ResponseCallback<?> callback) {
        register(messageClass, callback);
    }

    public void addCallback(Class<?> messageClass, ResponseCallback<?> callback) {
        register(messageClass, callback);
    }

    public void removeListener(Class<?> messageClass, ResponseCallback<?> callback) {
        unregister(messageClass, callback);
    }

    public void removeCallback(Class<?> messageClass, ResponseCallback<?> callback) {
        unregister(messageClass, callback);
    }

    private void closeSocket() {
        closeQuietly(socket);
    }

    private static void closeQuietly(Socket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }
}
