// Stand-in trading server for local runs and tests (the real server can't be had here): start, stop, test controls and stored state.
package standin;

import java.io.IOException;
import java.util.*;
import java.util.concurrent.*;

import ML.Models.Trade.RspInsInfoOuterClass.RspInsInfo;
import ML.Models.Trade.RtnCacheVersionOuterClass.RtnCacheVersion;
import ML.Models.Trade.RtnTradingDayChangedOuterClass.RtnTradingDayChanged;
import marketfront.api.Models.RtnMarketCacheVersionOuterClass.RtnMarketCacheVersion;

/**
 * A local stand-in for the trading server: trade, market and history ports (protobuf frames, see
 * Frames) and an HTTP port, all on 127.0.0.1, over the demo data in standin.json. Start it with
 * {@link #start} (port 0 picks a free port) or run {@link #main} (17001/17002/17003/17080).
 */
public final class StandInServer {

    final Data data;
    final Market market;
    final Accounts accounts;
    private final ExecutorService pool;
    private final List<Frames.Port> ports = new ArrayList<>();
    private TradeChannel trade;
    private MarketChannel marketChannel;
    private HttpApi http;

    private StandInServer() {
        data = Data.load();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-io");
            t.setDaemon(true);
            return t;
        });
        market = new Market(data);
        accounts = new Accounts(data, market, (userId, message) -> trade.push(userId, message));
    }

    public static StandInServer start(int tradePort, int marketPort, int historyPort, int httpPort) throws IOException {
        StandInServer s = new StandInServer();
        try {
            s.trade = new TradeChannel(s);
            s.marketChannel = new MarketChannel(s);
            s.ports.add(new Frames.Port("trade", tradePort, s.trade, s.pool));
            s.ports.add(new Frames.Port("market", marketPort, s.marketChannel, s.pool));
            s.ports.add(new Frames.Port("history", historyPort, new HistoryChannel(s), s.pool));
            s.http = new HttpApi(s, httpPort, s.pool);
        } catch (IOException | RuntimeException e) {
            s.stop();
            throw e;
        }
        s.market.listen(s.marketChannel::onTick);
        s.market.listen(s.accounts::onPrice);
        s.market.start();
        return s;
    }

    /** Closes every port and connection and stops the ticker and all threads the server started. */
    public void stop() {
        market.stop();
        ports.forEach(Frames.Port::close);
        if (http != null) {
            http.stop();
        }
        pool.shutdownNow();
    }

    public int getTradePort() {
        return ports.get(0).port();
    }

    public int getMarketPort() {
        return ports.get(1).port();
    }

    public int getHistoryPort() {
        return ports.get(2).port();
    }

    public int getHttpPort() {
        return http.port();
    }

    String httpBase() {
        return "http://127.0.0.1:" + http.port();
    }

    /** The institutions (trade model), whatever key was asked for; user-centre URLs point at this server. */
    List<RspInsInfo> institutions() {
        List<RspInsInfo> out = new ArrayList<>();
        for (Data.Institution i : data.institutions) {
            String url = i.insUserMgrUrl == null ? "" : i.insUserMgrUrl;
            out.add(RspInsInfo.newBuilder().setName(i.name).setAuthCode(i.authCode).setGroupName(i.groupName)
                    .setInsCode(i.insCode).setIsTestIns(i.isTestIns).setInsUserMgrApi(httpBase())
                    .setInsUserMgrUrl(url.startsWith("/") ? httpBase() + url : url).build());
        }
        return out;
    }

    // ------------------------------------------------------------------ test controls

    /** Moves the contract's last price (kept on the tick grid and within the limit prices); fills and triggers run before this returns. */
    public void setLastPrice(String exchangeNo, String commodityNo, String contractNo, double price) {
        market.setLastPrice(exchangeNo, commodityNo, contractNo, price);
    }

    /** Stops (true) or resumes the random walk; setLastPrice still moves prices while it is stopped. */
    public void setTickerPaused(boolean paused) {
        market.setPaused(paused);
    }

    /** Pushes RtnMarketCacheVersion (market port) and RtnCacheVersion (trade port), flagged last. */
    public void pushCacheVersion(long version, int delaySeconds) {
        marketChannel.broadcastLast(RtnMarketCacheVersion.newBuilder().setVersion(version).setDelaySeconds(delaySeconds).build());
        trade.broadcastLast(RtnCacheVersion.newBuilder().setVersion(version).setDelaySeconds(delaySeconds).build());
    }

    /**
     * Settles the trading day (each user gets an unconfirmed balance bill, day orders are
     * cancelled), moves to the next weekday and pushes RtnTradingDayChanged (flagged last).
     */
    public void pushTradingDayChanged() {
        java.time.LocalDate next = market.tradingDay().plusDays(1);
        while (next.getDayOfWeek().getValue() > 5) {
            next = next.plusDays(1);
        }
        accounts.settle();
        market.rollDay(next);
        trade.broadcastLast(RtnTradingDayChanged.newBuilder().setTradingDay(next.toString()).build());
    }

    /** Stores a notice for the user and pushes it (RspNotices, request id 0) to the user's trade connections. */
    public void pushNotice(String userId, String title, String content, int level) {
        accounts.addNotice(userId, title, content, level);
    }

    // ------------------------------------------------------------------ stored state

    public record Sms(String phone, String text, String time) {
    }

    public record ClientLog(String errorId, String errorMsg, String time) {
    }

    public record Registration(String insCode, String inviteCode, String name, String phone, String time) {
    }

    public record Upload(String userId, String fileName, String path, long size, String fileType) {
    }

    public record RealNameSubmission(String userId, String realName, String idCardNo, String frontPath, String backPath,
                                     String bankCardPhotoPath, String videoPath, String time) {
    }

    /** A question-feedback entry; sent with UpperCamelCase keys (Id, Phone, Level, Description, PhotoPaths). */
    public record Feedback(int id, String userId, String phone, int level, String description, int sourceTerminal,
                           List<String> photoPaths, String createTime) {
    }

    private <T> List<T> copy(List<T> list) {
        synchronized (accounts) {
            return List.copyOf(list);
        }
    }

    /** Running logs posted to /android_client_log/. */
    public List<ClientLog> getClientLogs() { return copy(http.clientLogs); }

    public List<Feedback> getFeedback() { return copy(http.feedback); }

    public List<Registration> getRegistrations() { return copy(http.registrations); }

    public List<Upload> getUploads() { return copy(http.uploads); }

    public List<RealNameSubmission> getRealNameSubmissions() { return copy(http.realNameSubmissions); }

    /** Every SMS the server "sent" (verification codes, reset passwords); each is also printed to stdout. */
    public List<Sms> getSentSms() { return copy(http.sms); }

    /** The verification code last sent to the phone and not yet used, or null. */
    public String getSmsCode(String phone) {
        synchronized (accounts) {
            return http.smsCode(phone);
        }
    }

    /** The user's current password (it changes through the trade port and the forgotten-password page). */
    public String getPassword(String userId) {
        synchronized (accounts) {
            Accounts.User u = accounts.user(userId);
            return u == null ? null : u.d.password;
        }
    }

    /** The user's orders as Order/ReqQryOrder answers them, oldest first. */
    public List<ML.Models.Trade.RspOrderOuterClass.RspOrder> getOrders(String userId) {
        return accounts.orders(accounts.user(userId));
    }

    public static void main(String[] args) throws Exception {
        int[] ports = {17001, 17002, 17003, 17080};
        for (int i = 0; i < Math.min(args.length, 4); i++) {
            ports[i] = Integer.parseInt(args[i]);
        }
        StandInServer server = start(ports[0], ports[1], ports[2], ports[3]);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("[standin] trade " + server.getTradePort() + ", market " + server.getMarketPort()
                + ", history " + server.getHistoryPort() + ", http " + server.getHttpPort() + " on 127.0.0.1");
        new CountDownLatch(1).await();
    }
}
