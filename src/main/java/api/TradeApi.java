package api;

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

import ML.Models.RspBaseInfoOuterClass;
import ML.Models.Trade.ReqLoginOuterClass;
import ML.Models.Trade.ReqLogoutOuterClass;
import ML.Models.Trade.ReqQryInsInfoOuterClass;
import ML.Models.Trade.ReqUserPasswordUpdateOuterClass;
import callback.ResponseCallback;

/**
 * One long-lived TCP channel to the trading server (trade, market or history). Requests go out as
 * frames named by their route; replies come back named by their message class and are handed to
 * the callbacks registered for that class. Frame layout (all three channels, big-endian):
 * <pre>
 * u32 bodyLength | u16 nameLength | name (UTF-8) | i32 requestId | protobuf payload
 * </pre>
 * The server copies the request id into BaseInfo.RequestId of every reply; pushes carry 0.
 */
public class TradeApi {

    public interface StateListener {
        void onStateChanged(TradeApi api, boolean connected);
    }

    private static final int RETRY_MILLIS = 3000;
    private static final int CONNECT_TIMEOUT_MILLIS = 3000;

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
    private Thread readerThread;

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

    public synchronized void close() {
        closed = true;
        closeSocket();
        if (readerThread != null) {
            readerThread.interrupt();
        }
    }

    private void runConnection() {
        while (!closed) {
            Socket s = proxy == null ? new Socket() : new Socket(proxy);
            try {
                s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MILLIS);
                socket = s;
                out = new DataOutputStream(s.getOutputStream());
                setStatus(1);
                readFrames(s.getInputStream());
            } catch (IOException e) {
                // refused, timed out or dropped: retried below
            }
            closeQuietly(s);
            socket = null;
            out = null;
            if (!closed) {
                setStatus(-1);
            }
            if (closed) {
                break;
            }
            try {
                Thread.sleep(RETRY_MILLIS);
            } catch (InterruptedException e) {
                if (closed) {
                    break;
                }
            }
        }
    }

    /** Tells the listener about each change between connected and failed, not about retries. */
    private void setStatus(int newStatus) {
        int old = status;
        status = newStatus;
        if (old != newStatus && stateListener != null) {
            stateListener.onStateChanged(this, newStatus == 1);
        }
    }

    private void readFrames(InputStream stream) throws IOException {
        DataInputStream in = new DataInputStream(stream);
        while (!closed) {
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
        if (list == null || list.isEmpty()) {
            return;
        }
        final Object message;
        try {
            message = parser(messageName).invoke(null, (Object) payload);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        boolean last = isLast(message);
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

    private static boolean isLast(Object message) {
        RspBaseInfoOuterClass.RspBaseInfo baseInfo = baseInfoOf(message);
        return baseInfo != null && baseInfo.getBlsLast();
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
            return -1;
        }
        byte[] nameBytes = route.getBytes(StandardCharsets.UTF_8);
        byte[] payload = message.toByteArray();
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
