// Stand-in trading server for local runs and tests (the real server can't be had here): the trade port's routes.
package standin;

import com.google.protobuf.Message;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import ML.Models.RspLoginOuterClass.RspLogin;
import ML.Models.Trade.ReqBalanceBillConfirmOuterClass.ReqBalanceBillConfirm;
import ML.Models.Trade.ReqConditionOrderActOuterClass.ReqConditionOrderAct;
import ML.Models.Trade.ReqDeleteNoticesOuterClass.ReqDeleteNotices;
import ML.Models.Trade.ReqLoginOuterClass.ReqLogin;
import ML.Models.Trade.ReqOrderActionOuterClass.ReqOrderAction;
import ML.Models.Trade.ReqPlaceOrderOuterClass.ReqPlaceOrder;
import ML.Models.Trade.ReqQryBalanceBillOuterClass.ReqQryBalanceBill;
import ML.Models.Trade.ReqQryNoticesOuterClass.ReqQryNotices;
import ML.Models.Trade.ReqRemoveStopSurplusAndLossOuterClass.ReqRemoveStopSurplusAndLoss;
import ML.Models.Trade.ReqStopSurplusAndLossOrderActOuterClass.ReqStopSurplusAndLossOrderAct;
import ML.Models.Trade.ReqUpdateNoticesOuterClass.ReqUpdateNotices;
import ML.Models.Trade.ReqUserPasswordUpdateOuterClass.ReqUserPasswordUpdate;
import ML.Models.Trade.RspBalanceBillConfirmOuterClass.RspBalanceBillConfirm;
import ML.Models.Trade.RspBalanceBillOuterClass.RspBalanceBill;
import ML.Models.Trade.RspCurrencyAccountOuterClass.RspCurrencyAccount;
import ML.Models.Trade.RspCurrencyOuterClass.RspCurrency;
import ML.Models.Trade.RspInsInfoOuterClass.RspInsInfo;
import ML.Models.Trade.RspNoticesOuterClass.RspNotices;
import ML.Models.Trade.RspOrderActionOuterClass.RspOrderAction;
import ML.Models.Trade.RspOrderOuterClass.RspOrder;
import ML.Models.Trade.RspPlaceOrderOuterClass.RspPlaceOrder;
import ML.Models.Trade.RspPositionDetailOuterClass.RspPositionDetail;
import ML.Models.Trade.RspQryConditionOrderOuterClass.RspQryConditionOrder;
import ML.Models.Trade.RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss;
import ML.Models.Trade.RspRemoveStopSurplusAndLossOuterClass.RspRemoveStopSurplusAndLoss;
import ML.Models.Trade.RspStopSurplusAndLossOrderActOuterClass.RspStopSurplusAndLossOrderAct;
import ML.Models.Trade.RspTradeOuterClass.RspTrade;
import ML.Models.Trade.RspUserPasswordUpdateOuterClass.RspUserPasswordUpdate;
import standin.Frames.Conn;
import standin.Frames.Fail;

/** Trade port: login, institutions, orders and queries; every route but login and institutions needs a login on the connection. */
final class TradeChannel implements Frames.Handler {

    private interface Body {
        void run(Conn conn, int requestId, byte[] body) throws Exception;
    }

    /** A route: its reply type (for error replies; null when the route has no reply) and its handler. */
    private record Route(Message replyType, boolean needsLogin, Body body) {
    }

    private final StandInServer server;
    private final Accounts accounts;
    private final Map<String, Route> routes = new HashMap<>();
    private final Set<Conn> conns = ConcurrentHashMap.newKeySet();

    TradeChannel(StandInServer server) {
        this.server = server;
        this.accounts = server.accounts;
        open("Ins/ReqQryInsInfo", RspInsInfo.getDefaultInstance(),
                (c, id, b) -> c.stream(id, server.institutions(), RspInsInfo.getDefaultInstance()));
        open("User/ReqLogin", RspLogin.getDefaultInstance(), (c, id, b) -> login(c, id, ReqLogin.parseFrom(b)));
        on("User/ReqLogout", null, (c, id, b) -> {
            accounts.dropToken(c.token);
            c.user = null;
            c.token = null;
        });
        on("User/ReqUserPasswordUpdate", RspUserPasswordUpdate.getDefaultInstance(), (c, id, b) -> {
            ReqUserPasswordUpdate r = ReqUserPasswordUpdate.parseFrom(b);
            accounts.changePassword(c.user, r.getOldPassword(), r.getNewPassword());
            c.send(Frames.with(RspUserPasswordUpdate.getDefaultInstance(), Frames.info(id, true, "修改成功")), id);
        });
        on("Currency/ReqQryCurrency", RspCurrency.getDefaultInstance(),
                (c, id, b) -> c.stream(id, currencies(), RspCurrency.getDefaultInstance()));
        on("Order/ReqPlaceOrder", RspPlaceOrder.getDefaultInstance(), (c, id, b) ->
                accounts.placeOrder(c.user, ReqPlaceOrder.parseFrom(b), () -> c.reply(id, RspPlaceOrder.getDefaultInstance(), true)));
        on("Order/ReqOrderAction", RspOrderAction.getDefaultInstance(), (c, id, b) ->
                accounts.orderAction(c.user, ReqOrderAction.parseFrom(b), () -> c.reply(id, RspOrderAction.getDefaultInstance(), true)));
        on("Order/ReqQryOrder", RspOrder.getDefaultInstance(),
                (c, id, b) -> c.stream(id, accounts.orders(c.user), RspOrder.getDefaultInstance()));
        on("Trade/ReqQryTrade", RspTrade.getDefaultInstance(),
                (c, id, b) -> c.stream(id, accounts.trades(c.user), RspTrade.getDefaultInstance()));
        on("InvestorPosition/ReqQryPositionDetail", RspPositionDetail.getDefaultInstance(),
                (c, id, b) -> c.stream(id, accounts.positions(c.user), RspPositionDetail.getDefaultInstance()));
        on("CurrencyAccount/ReqQryCurrencyAccount", RspCurrencyAccount.getDefaultInstance(),
                (c, id, b) -> c.stream(id, accounts.accounts(c.user), RspCurrencyAccount.getDefaultInstance()));
        on("StopSurplusAndLoss/ReqQryStopSurplusAndLoss", RspQryStopSurplusAndLoss.getDefaultInstance(),
                (c, id, b) -> c.stream(id, accounts.stops(c.user), RspQryStopSurplusAndLoss.getDefaultInstance()));
        on("StopSurplusAndLoss/ReqStopSurplusAndLossAct", RspStopSurplusAndLossOrderAct.getDefaultInstance(), (c, id, b) ->
                accounts.stopAct(c.user, ReqStopSurplusAndLossOrderAct.parseFrom(b),
                        () -> c.reply(id, RspStopSurplusAndLossOrderAct.getDefaultInstance(), true)));
        on("StopSurplusAndLoss/ReqRemoveStopSurplusAndLoss", RspRemoveStopSurplusAndLoss.getDefaultInstance(), (c, id, b) ->
                accounts.removeStop(c.user, ReqRemoveStopSurplusAndLoss.parseFrom(b).getStopSurplusAndLossID(),
                        () -> c.reply(id, RspRemoveStopSurplusAndLoss.getDefaultInstance(), true)));
        on("ConditionOrder/ReqQryConditionOrder", RspQryConditionOrder.getDefaultInstance(),
                (c, id, b) -> c.stream(id, accounts.conditions(c.user), RspQryConditionOrder.getDefaultInstance()));
        on("ConditionOrder/ReqConditionOrderAct", RspQryConditionOrder.getDefaultInstance(),
                (c, id, b) -> c.reply(id, accounts.conditionAct(c.user, ReqConditionOrderAct.parseFrom(b)), true));
        on("BalanceBill/ReqQryBalanceBill", RspBalanceBill.getDefaultInstance(), (c, id, b) -> {
            RspBalanceBill bill = accounts.balanceBill(c.user, ReqQryBalanceBill.parseFrom(b).getTradingDay());
            c.stream(id, bill == null ? List.of() : List.of(bill), RspBalanceBill.getDefaultInstance());
        });
        on("BalanceBill/ReqBalanceBillConfirm", RspBalanceBillConfirm.getDefaultInstance(), (c, id, b) -> {
            accounts.confirmBill(c.user, ReqBalanceBillConfirm.parseFrom(b).getBalanceBillNo());
            c.reply(id, RspBalanceBillConfirm.getDefaultInstance(), true);
        });
        on("Notice/ReqQryNotices", RspNotices.getDefaultInstance(), (c, id, b) -> {
            ReqQryNotices r = ReqQryNotices.parseFrom(b);
            c.stream(id, accounts.notices(c.user, r.getPageIndex(), r.getPageSize()), RspNotices.getDefaultInstance());
        });
        on("Notice/ReqDeleteNotices", RspNotices.getDefaultInstance(), (c, id, b) -> {
            accounts.deleteNotices(c.user, ReqDeleteNotices.parseFrom(b).getIds());
            c.reply(id, RspNotices.getDefaultInstance(), true);
        });
        on("Notice/ModifyUserNoticeState", null, (c, id, b) -> {
            ReqUpdateNotices r = ReqUpdateNotices.parseFrom(b);
            accounts.markRead(c.user, r.getIds(), r.getOper());
        });
    }

    private void open(String route, Message replyType, Body body) {
        routes.put(route, new Route(replyType, false, body));
    }

    private void on(String route, Message replyType, Body body) {
        routes.put(route, new Route(replyType, true, body));
    }

    @Override
    public void handle(Conn conn, String name, int requestId, byte[] body) throws Exception {
        Route route = routes.get(name);
        if (route == null) {
            System.err.println("[standin] trade port: unknown route " + name);
            return;
        }
        try {
            if (route.needsLogin && conn.user == null) throw new Fail(1000, "请先登录");
            route.body.run(conn, requestId, body);
        } catch (Fail | IllegalArgumentException e) { // the latter: an enum value this server does not know
            Fail f = e instanceof Fail fail ? fail : new Fail(9001, "请求参数不正确");
            if (route.replyType != null) conn.fail(requestId, route.replyType, f);
        }
    }

    @Override
    public void opened(Conn conn) {
        conns.add(conn);
    }

    @Override
    public void closed(Conn conn) {
        conns.remove(conn);
        accounts.dropToken(conn.token);
    }

    private void login(Conn conn, int id, ReqLogin r) {
        Accounts.User u = accounts.login(r.getUserID(), r.getPassword(), r.getAuthCode());
        accounts.dropToken(conn.token);
        conn.user = u;
        conn.token = accounts.newToken(u);
        RspLogin.Builder login = RspLogin.newBuilder().setUserID(u.id()).setUserAccountNo(u.d.userAccountNo);
        conn.reply(id, login.build(), false);
        conn.reply(id, login.setToken(conn.token).setSecretKey(UUID.randomUUID().toString().replace("-", "").substring(0, 16))
                .setRiskRatio(u.d.riskRatio).setNeedModifyPwd(u.d.needModifyPwd).build(), true);
    }

    private List<RspCurrency> currencies() {
        List<RspCurrency> out = new ArrayList<>();
        for (Data.Currency c : server.data.currencies) {
            out.add(RspCurrency.newBuilder().setCurrencyNo(c.currencyNo).setCurrencyName(c.currencyName).setTradeRate(c.tradeRate).build());
        }
        return out;
    }

    /**
     * A push (request id 0, not last) to every trade connection logged in as the user, then, as a reply
     * stream ends, an empty one of its type flagged last. Notices get none: their handler takes each push
     * for a notice.
     */
    void push(String userId, Message message) {
        for (Conn conn : conns) {
            Accounts.User u = conn.user;
            if (u != null && u.id().equals(userId)) {
                conn.push(message);
                if (!(message instanceof RspNotices)) {
                    conn.send(Frames.with(message.getDefaultInstanceForType(), Frames.info(0, true)), 0);
                }
            }
        }
    }

    /** A push to every trade connection, flagged last (cache version and trading day pushes act only then). */
    void broadcastLast(Message message) {
        for (Conn conn : conns) {
            conn.send(Frames.with(message, Frames.info(0, true)), 0);
        }
    }
}
