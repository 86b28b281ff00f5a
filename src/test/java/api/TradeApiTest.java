/*
 * Drives TradeApi against a ServerSocket on a free local port, with each test playing the remote
 * end by hand. Each test calls connect first, which creates the server and the channel and starts
 * connecting. The test then accepts the channel's socket, reads and writes length-prefixed frames
 * on it, and checks what reaches the registered callbacks, the TCP log or the state listener.
 * After every test, close shuts the channel before the server.
 */
package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ML.Models.RspBaseInfoOuterClass.RspBaseInfo;
import ML.Models.RspErrInfoOuterClass.RspErrInfo;
import ML.Models.RspLoginOuterClass.RspLogin;
import ML.Models.Trade.ReqLoginOuterClass.ReqLogin;
import ML.Models.Trade.RspOrderOuterClass.RspOrder;
import callback.ResponseCallback;
import com.garrorix.smstar.TestEnv;
import tcplog.TcpLogEntry;
import tcplog.TcpLogStore;

/** The channel against a raw socket peer: framing, dispatch by class and request id, reconnect. */
@RunWith(RobolectricTestRunner.class)
public class TradeApiTest {

    private ServerSocket server;
    private TradeApi api;

    @After
    public void close() throws Exception {
        if (api != null) {
            api.close();
        }
        server.close();
    }

    /**
     * Builds one frame as the peer side: a 4-byte length covering everything after it, a 2-byte
     * name length, the UTF-8 name, a 4-byte request id, then the payload. For "RspLogin" (8 bytes)
     * and a 20-byte payload the length is 2 + 8 + 4 + 20 = 34.
     */
    private static void write(DataOutputStream out, String name, int requestId, byte[] payload) throws Exception {
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        out.writeInt(2 + nameBytes.length + 4 + payload.length);
        out.writeShort(nameBytes.length);
        out.write(nameBytes);
        out.writeInt(requestId);
        out.write(payload);
        out.flush();
    }

    /**
     * Login reply whose base info carries the request id and the last flag, the two fields the
     * first test varies.
     */
    private static RspLogin login(int requestId, boolean last, String token) {
        return RspLogin.newBuilder().setToken(token)
                .setBaseInfo(RspBaseInfo.newBuilder().setRequestId(requestId).setBlsLast(last)
                        .setErrInfo(RspErrInfo.newBuilder().setErrorMsg("success")))
                .build();
    }

    private TradeApi connect(LinkedBlockingQueue<Boolean> states) throws Exception {
        // Port 0 lets the system pick a free port, which getLocalPort reads back.
        server = new ServerSocket(0);
        // The two package names are those of the request class (ML.Models.Trade) and the reply
        // classes (ML.Models) imported here.
        api = new TradeApi("trade", "127.0.0.1", server.getLocalPort(), "ML.Models.Trade", "ML.Models");
        api.setStateListener(new TradeApi.StateListener() {
            @Override
            public void onStateChanged(TradeApi channel, boolean connected) {
                states.add(connected);
            }
        });
        api.connect();
        return api;
    }

    @Test
    public void requestIsFramedAndRepliesReachCallbacksOfTheirClassUntilLast() throws Exception {
        connect(new LinkedBlockingQueue<Boolean>());
        Socket peer = server.accept();
        final List<RspLogin> logins = new CopyOnWriteArrayList<>();
        final List<Object> orders = new CopyOnWriteArrayList<>();
        // Counts the two replies to this request; the third, unrelated reply must not add to
        // logins.
        final CountDownLatch done = new CountDownLatch(2);
        final List<Boolean> onMain = new CopyOnWriteArrayList<>();
        ResponseCallback<RspLogin> oneShot = new ResponseCallback<RspLogin>() {
            @Override
            public void onResponse(RspLogin response) {
                logins.add(response);
                onMain.add(Looper.myLooper() == Looper.getMainLooper());
                done.countDown();
            }

            @Override
            public boolean isOneShot() {
                return true;
            }
        };
        // One-shot: the test expects it to stop receiving once a reply marked last has arrived.
        api.register(RspLogin.class, oneShot);
        api.register(RspOrder.class, new ResponseCallback<RspOrder>() {
            @Override
            public void onResponse(RspOrder response) {
                orders.add(response);
            }
        });
        // Set before login, because the peer checks that it comes back inside the ReqLogin
        // payload.
        api.setAuthCode("demo@moni");
        // The connect is asynchronous, so the test waits for it before sending.
        while (!api.isConnected()) {
            Thread.sleep(10);
        }
        int id = api.login("demo", "pw", "dev");

        DataInputStream in = new DataInputStream(peer.getInputStream());
        int length = in.readInt();
        byte[] route = new byte[in.readUnsignedShort()];
        in.readFully(route);
        assertEquals("User/ReqLogin", new String(route, StandardCharsets.UTF_8));
        assertEquals(id, in.readInt());
        // The payload size is what the length prefix leaves after the 2-byte name length, the
        // route and the 4-byte request id.
        byte[] payload = new byte[length - 2 - route.length - 4];
        in.readFully(payload);
        ReqLogin request = ReqLogin.parseFrom(payload);
        assertEquals("demo", request.getUserID());
        assertEquals("demo@moni", request.getAuthCode());

        DataOutputStream out = new DataOutputStream(peer.getOutputStream());
        // Two replies to the request, of which only the second is flagged last, then one more with
        // request id 0.
        write(out, "RspLogin", id, login(id, false, "").toByteArray());
        write(out, "RspLogin", id, login(id, true, "t1").toByteArray());
        write(out, "RspLogin", 0, login(0, true, "late").toByteArray());
        // Replies reach the callbacks on the main thread, by default.
        assertEquals(Boolean.TRUE, TestEnv.waitFor(() -> done.getCount() == 0, 5));
        // Gives a stray delivery of the third reply time to be posted, then runs the main looper
        // so that such a delivery would land in logins before the count is checked.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true, true), onMain);

        assertEquals(2, logins.size());
        assertEquals(id, logins.get(1).getBaseInfo().getRequestId());
        assertEquals("t1", logins.get(1).getToken());
        assertTrue("no other class was delivered", orders.isEmpty());
        peer.close();
    }

    @Test
    public void tcpLogRecordsTheLoginWithoutItsPassword() throws Exception {
        TradeApi.setLogContext(RuntimeEnvironment.getApplication());
        connect(new LinkedBlockingQueue<Boolean>());
        Socket peer = server.accept();
        api.setTradeCommunicationEnabled(true);
        while (!api.isConnected()) {
            Thread.sleep(10);
        }
        api.login("demo", "demo123", "dev");
        // Logs are kept per day, keyed by the date in this pattern.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        TcpLogEntry sent = TestEnv.waitFor(() -> {
            List<TcpLogEntry> entries = TcpLogStore.getTradeLogs(RuntimeEnvironment.getApplication(), day);
            for (int i = 0; entries != null && i < entries.size(); i++) {
                if (entries.get(i).getName().equals("User/ReqLogin")) {
                    return entries.get(i);
                }
            }
            return null;
        }, 5);
        // The logged request text names the user but must not contain the password.
        assertTrue(sent.getMessage(), sent.getMessage().contains("UserID: \"demo\"") && !sent.getMessage().contains("demo123"));
        peer.close();
    }

    @Test
    public void droppedConnectionIsReportedAndReopened() throws Exception {
        LinkedBlockingQueue<Boolean> states = new LinkedBlockingQueue<>();
        connect(states);
        // Accepting and closing at once makes the channel see a dropped connection right after it
        // connects.
        server.accept().close();
        assertEquals(Boolean.TRUE, states.poll(5, TimeUnit.SECONDS));
        assertEquals(Boolean.FALSE, states.poll(5, TimeUnit.SECONDS));
        assertEquals(-1, api.getStatus());
        // No new connect call is made here: the channel reopens the socket by itself, so the
        // server sees a second connection.
        Socket again = server.accept();
        assertEquals(Boolean.TRUE, states.poll(10, TimeUnit.SECONDS));
        assertTrue(api.isConnected());
        again.close();
    }
}
