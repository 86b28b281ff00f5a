// Stand-in trading server for local runs and tests (the real server can't be had here): users, orders, fills, positions, funds, stops, condition orders, bills and notices.
package standin;

import com.google.protobuf.Message;

import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import ML.Models.EnumList.*;
import ML.Models.Trade.ReqConditionOrderActOuterClass.ReqConditionOrderAct;
import ML.Models.Trade.ReqOrderActionOuterClass.ReqOrderAction;
import ML.Models.Trade.ReqPlaceOrderOuterClass.ReqPlaceOrder;
import ML.Models.Trade.ReqStopSurplusAndLossOrderActOuterClass.ReqStopSurplusAndLossOrderAct;
import ML.Models.Trade.RspBalanceBillOuterClass.RspBalanceBill;
import ML.Models.Trade.RspCurrencyAccountOuterClass.RspCurrencyAccount;
import ML.Models.Trade.RspNoticesOuterClass.RspNotices;
import ML.Models.Trade.RspOrderOuterClass.RspOrder;
import ML.Models.Trade.RspPositionDetailOuterClass.RspPositionDetail;
import ML.Models.Trade.RspPositionStatisOuterClass.RspPositionStatis;
import ML.Models.Trade.RspQryConditionOrderOuterClass.RspQryConditionOrder;
import ML.Models.Trade.RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss;
import ML.Models.Trade.RspTradeOuterClass.RspTrade;
import ML.Models.Trade.RtnCurrencyAccountOuterClass.RtnCurrencyAccount;
import ML.Models.Trade.RtnOrderOuterClass.RtnOrder;
import ML.Models.Trade.RtnPositionDetailOuterClass.RtnPositionDetail;
import ML.Models.Trade.RtnStopSurplusAndLossOuterClass.RtnStopSurplusAndLoss;
import ML.Models.Trade.RtnTradeOuterClass.RtnTrade;
import standin.Frames.Fail;

/**
 * All trading state, guarded by this object's lock. Requests come from the trade channel, price
 * moves from the market; pushes go out through the Pusher to every trade connection of the user.
 */
final class Accounts {

    interface Pusher {
        void push(String userId, Message message);
    }

    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final DateTimeFormatter TEXT_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final MLSideType BUY = MLSideType.ML_SIDE_BUY;
    private static final MLSideType SELL = MLSideType.ML_SIDE_SELL;
    private static final MLOrderType MARKET = MLOrderType.ML_ORDER_TYPE_MARKET;
    private static final MLOrderType LIMIT = MLOrderType.ML_ORDER_TYPE_LIMIT;
    private static final MLOrderStateType QUEUED = MLOrderStateType.ML_ORDER_STATE_QUEUED;
    private static final MLConditionStateType NONE = MLConditionStateType.ML_CONDITIONSTATE_NONE;
    private static final MLCommodityType FUTURES = MLCommodityType.ML_COMMODITY_TYPE_FUTURES;

    final class User {
        final Data.User d;
        final Data.Institution ins;
        final Map<String, Acct> accounts = new LinkedHashMap<>();
        final List<Order> orders = new ArrayList<>();
        final List<RspPositionDetail.Builder> positions = new ArrayList<>();
        final List<RspTrade> trades = new ArrayList<>();
        final List<RspQryStopSurplusAndLoss.Builder> stops = new ArrayList<>();
        final List<RspQryConditionOrder.Builder> conditions = new ArrayList<>();
        final List<Bill> bills = new ArrayList<>();
        final List<RspNotices.Builder> notices = new ArrayList<>();

        User(Data.User d) {
            this.d = d;
            this.ins = data.institutionByAuthCode(d.authCode);
        }

        String id() {
            return d.userID;
        }
    }

    /** One currency of a user: yesterday's balance and today's realised profit and fees. */
    static final class Acct {
        final String currency;
        double preDeposit, closeProfit, commission;

        Acct(String currency, double preDeposit) {
            this.currency = currency;
            this.preDeposit = preDeposit;
        }
    }

    /** An order and what it does: how much it closes and opens, and which stop or condition order placed it. */
    static final class Order {
        final RspOrder.Builder o;
        final Market.Quote q;
        int closeVolume, openVolume;
        boolean todayOnly;
        MLCoverPositionPriorityType priority = MLCoverPositionPriorityType.ML_COVERPOSITIONPRIORITY_NONE;
        String positionNo = "", stopId, conditionId;

        Order(RspOrder.Builder o, Market.Quote q) {
            this.o = o;
            this.q = q;
        }
    }

    static final class Bill {
        final String no;
        final LocalDate day;
        final RspBalanceBill message;
        boolean confirmed;

        Bill(LocalDate day, RspBalanceBill message, boolean confirmed) {
            this.no = message.getBalanceBillNo();
            this.day = day;
            this.message = message;
            this.confirmed = confirmed;
        }
    }

    private final Data data;
    private final Market market;
    private final Pusher pusher;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new ConcurrentHashMap<>();
    private long sequence = 100_000;

    Accounts(Data data, Market market, Pusher pusher) {
        this.data = data;
        this.market = market;
        this.pusher = pusher;
        data.users.forEach(this::addUser);
        data.notices.sort(Comparator.comparing((Data.Notice n) -> n.createTime).reversed());
        for (Data.Notice n : data.notices) {
            User u = users.get(n.userCode);
            if (u != null) {
                u.notices.add(notice(u, n.title, n.content, n.createTime, n.noticeLevel).setIsRead(n.isRead));
            }
        }
    }

    private static Fail fail(int code, String message) {
        return new Fail(code, message);
    }

    private static double r2(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private synchronized String next() {
        return String.valueOf(++sequence);
    }

    private static String now() {
        return Market.nowTime().format(DATE_TIME);
    }

    private String today() {
        return market.tradingDay() + " 00:00:00";
    }

    private static MLSideType opposite(MLSideType side) {
        return side == BUY ? SELL : BUY;
    }

    private static boolean on(Market.Quote q, String exchangeNo, String commodityNo, String contractNo) {
        Data.Contract c = q.contract;
        return c.exchangeNo.equals(exchangeNo) && c.commodityNo.equals(commodityNo) && c.contractNo.equals(contractNo);
    }

    private Market.Quote quote(String exchangeNo, String commodityNo, String contractNo) {
        Market.Quote q = market.quote(exchangeNo, commodityNo, contractNo);
        if (q == null) throw fail(2001, "合约不存在");
        return q;
    }

    private static double round(Market.Quote q, double price) {
        return price > 0 ? Market.round(q, price) : 0;
    }

    private void push(User u, Message message) {
        pusher.push(u.id(), message);
    }

    private void pushStop(User u, RspQryStopSurplusAndLoss.Builder s) {
        push(u, Frames.as(s.build(), RtnStopSurplusAndLoss.getDefaultInstance()));
    }

    private void pushOrder(User u, Order order) {
        push(u, Frames.as(order.o.build(), RtnOrder.getDefaultInstance()));
    }

    // ---------------------------------------------------------------- users, logins, passwords

    synchronized User addUser(Data.User d) {
        if (users.containsKey(d.userID)) throw fail(1003, "用户名已存在");
        User u = new User(d);
        data.currencies.forEach(c -> u.accounts.put(c.currencyNo, new Acct(c.currencyNo, d.deposits.getOrDefault(c.currencyNo, 0.0))));
        LocalDate previous = market.tradingDay().minusDays(1);
        while (previous.getDayOfWeek() == DayOfWeek.SATURDAY || previous.getDayOfWeek() == DayOfWeek.SUNDAY) {
            previous = previous.minusDays(1);
        }
        u.bills.add(bill(u, previous, d.billConfirmed)); // yesterday's settlement, waiting for confirmation unless the data says otherwise
        users.put(d.userID, u);
        return u;
    }

    synchronized User user(String userId) {
        return users.get(userId);
    }

    synchronized User login(String userId, String password, String authCode) {
        User u = users.get(userId);
        if (u == null || !u.d.password.equals(password)) throw fail(1001, "用户名或密码错误");
        if (!u.d.authCode.equals(authCode)) throw fail(1002, "该用户不属于所选机构");
        return u;
    }

    String newToken(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        return token;
    }

    void dropToken(String token) {
        if (token != null) tokens.remove(token);
    }

    User byToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    synchronized void changePassword(User u, String oldPassword, String newPassword) {
        if (!u.d.password.equals(oldPassword)) throw fail(1101, "原密码错误");
        if (newPassword == null || newPassword.isEmpty()) throw fail(1102, "新密码不能为空");
        if (newPassword.equals(oldPassword)) throw fail(1103, "新密码不能与原密码相同");
        u.d.password = newPassword;
        u.d.needModifyPwd = false;
    }

    // ---------------------------------------------------------------- queries

    synchronized List<RspOrder> orders(User u) {
        return u.orders.stream().map(order -> order.o.build()).toList();
    }

    synchronized List<RspTrade> trades(User u) {
        return List.copyOf(u.trades);
    }

    synchronized List<RspPositionDetail> positions(User u) {
        return u.positions.stream().map(this::position).toList();
    }

    synchronized List<RspCurrencyAccount> accounts(User u) {
        return u.accounts.values().stream().map(a -> account(u, a, market.tradingDay())).toList();
    }

    synchronized List<RspQryStopSurplusAndLoss> stops(User u) {
        return u.stops.stream().map(RspQryStopSurplusAndLoss.Builder::build).toList();
    }

    synchronized List<RspQryConditionOrder> conditions(User u) {
        return u.conditions.stream().map(RspQryConditionOrder.Builder::build).toList();
    }

    private Market.Quote quoteOf(RspPositionDetail.Builder p) {
        return market.quote(p.getExchangeNo(), p.getCommodityNo(), p.getContractNo());
    }

    /** The position at the current price. */
    private RspPositionDetail position(RspPositionDetail.Builder p) {
        Market.Quote q = quoteOf(p);
        double last = market.price(q);
        return p.clone().setLastPrice(last).setPositionProfit(r2(profit(p, q, last))).build();
    }

    private static double profit(RspPositionDetail.Builder p, Market.Quote q, double price) {
        return (price - p.getPrice()) * p.getVolume() * q.commodity.contractSize * (p.getDirection() == BUY ? 1 : -1);
    }

    /** The account in one currency: balance, margin, frozen money and floating profit at current prices. */
    private RspCurrencyAccount account(User u, Acct a, LocalDate day) {
        double margin = 0, floating = 0, frozenMargin = 0, frozenCommission = 0;
        for (RspPositionDetail.Builder p : u.positions) {
            if (p.getCurrencyNo().equals(a.currency)) {
                margin += p.getMargin();
                floating += profit(p, quoteOf(p), market.price(quoteOf(p)));
            }
        }
        for (Order order : u.orders) {
            if (order.o.getOrderState() == QUEUED && order.o.getCurrencyNo().equals(a.currency)) {
                frozenMargin += order.o.getFrozenMargin();
                frozenCommission += order.o.getFrozenCommission();
            }
        }
        double deposit = a.preDeposit + a.closeProfit - a.commission;
        double equity = deposit + floating;
        return RspCurrencyAccount.newBuilder() // one account number per currency: the app keys its account list by it
                .setAccountNo(u.d.userAccountNo + a.currency).setUserId(u.id()).setCurrencyNo(a.currency).setTradingDay(day + " 00:00:00")
                .setPreDeposit(r2(a.preDeposit)).setCurrDeposit(r2(deposit)).setCurrMargin(r2(margin))
                .setCurrUse(r2(equity - margin - frozenMargin - frozenCommission))
                .setCloseProfit(r2(a.closeProfit)).setUnCloseProfit(r2(floating)).setFloatingProfit(r2(floating))
                .setCommission(r2(a.commission)).setFrozenCommission(r2(frozenCommission)).setFrozenMargin(r2(frozenMargin))
                .setRiskRatio(equity > 0 ? Math.round(margin / equity * 10_000) / 10_000.0 : 0)
                .build();
    }

    private void pushAccount(User u, String currency) {
        push(u, Frames.as(account(u, u.accounts.get(currency), market.tradingDay()), RtnCurrencyAccount.getDefaultInstance()));
    }

    // ---------------------------------------------------------------- orders

    private int held(User u, Market.Quote q, MLSideType side, boolean todayOnly) {
        int volume = 0;
        for (RspPositionDetail.Builder p : u.positions) {
            if (p.getDirection() == side && on(q, p.getExchangeNo(), p.getCommodityNo(), p.getContractNo())
                    && (!todayOnly || p.getTradingDay().equals(today()))) {
                volume += p.getVolume();
            }
        }
        return volume;
    }

    /** Held volume on one side, less what resting close orders (other than exclude) already hold. */
    private int closable(User u, Market.Quote q, MLSideType side, boolean todayOnly, Order exclude) {
        int volume = held(u, q, side, todayOnly);
        for (Order order : u.orders) {
            if (order != exclude && order.q == q && order.o.getOrderState() == QUEUED && opposite(order.o.getDirection()) == side) {
                volume -= order.closeVolume;
            }
        }
        return Math.max(0, volume);
    }

    private static double margin(Market.Quote q, double price, int volume) {
        return r2(price * volume * q.commodity.contractSize * q.commodity.marginRate);
    }

    /** Checks an order (new or modified), decides how much it closes and opens and what it freezes; throws Fail with the reason. */
    private void plan(User u, Order order, int volume, double limitPrice) {
        Market.Quote q = order.q;
        RspOrder.Builder o = order.o;
        if (o.getDirection() != BUY && o.getDirection() != SELL) throw fail(2002, "买卖方向不正确");
        if (volume <= 0 || volume > 1000) throw fail(2003, "委托数量不正确");
        if (o.getOrderType() == LIMIT) {
            if (limitPrice <= 0 || !Market.onGrid(q, limitPrice)) throw fail(2004, "委托价格不正确");
            if (limitPrice > q.contract.upperLimitPrice || limitPrice < q.contract.lowerLimitPrice) throw fail(2005, "委托价格超出涨跌停板范围");
        } else if (o.getOrderType() != MARKET) {
            throw fail(2009, "委托类型不正确");
        }
        int closable = closable(u, q, opposite(o.getDirection()), order.todayOnly, order);
        int close = 0;
        switch (o.getPositionEffect()) {
            case ML_PositionEffect_COVER, ML_PositionEffect_COVER_TODAY -> {
                if (closable == 0) throw fail(2006, "没有可平的持仓");
                if (closable < volume) throw fail(2007, "可平仓位不足");
                close = volume;
            }
            case ML_PositionEffect_COVER_OPEN -> { // close what is held, open the rest on the other side
                if (closable == 0) throw fail(2006, "没有可平的持仓");
                close = Math.min(volume, closable);
            }
            default -> {
            }
        }
        int open = volume - close;
        double price = o.getOrderType() == LIMIT ? limitPrice : market.price(q);
        double frozenMargin = margin(q, price, open);
        double frozenCommission = r2(q.commodity.commission * volume);
        double available = account(u, u.accounts.get(q.commodity.currencyNo), market.tradingDay()).getCurrUse()
                + o.getFrozenMargin() + o.getFrozenCommission();
        if (open > 0 && frozenMargin + frozenCommission > available) throw fail(2008, "可用资金不足");
        order.closeVolume = close;
        order.openVolume = open;
        o.setVolume(volume).setLimitPrice(o.getOrderType() == LIMIT ? limitPrice : 0)
                .setFrozenMargin(frozenMargin).setFrozenCommission(frozenCommission)
                .setPerMargin(margin(q, price, 1)).setPerCommission(q.commodity.commission);
    }

    private Order newOrder(User u, Market.Quote q, MLSideType side, MLOrderType type, double limitPrice, int volume,
                           MLPositionEffectType effect, boolean todayOnly, MLTimeInForceType timeCondition, String source) {
        if (side == MLSideType.UNRECOGNIZED || type == MLOrderType.UNRECOGNIZED) throw fail(2002, "委托参数不正确");
        String no = next();
        RspOrder.Builder o = RspOrder.newBuilder()
                .setLocalOrderNo(no).setServiceOrderNo("S" + no).setUserID(u.id()).setUserName(u.d.userName)
                .setUserAccountNo(u.d.userAccountNo).setCurrencyNo(q.commodity.currencyNo)
                .setOrderState(MLOrderStateType.ML_ORDER_STATE_SUBMIT).setOrderType(type).setOrderSourceType(source)
                .setExchangeNo(q.exchange.exchangeNo).setExchangeName(q.exchange.exchangeName).setCommodityType(FUTURES)
                .setCommodityNo(q.commodity.commodityNo).setCommodityName(q.commodity.commodityName)
                .setContractNo(q.contract.contractNo).setContractName(q.contract.contractName)
                .setInsertDateTime(now()).setMinVolume(1).setDirection(side)
                .setTimeCondition(timeCondition == MLTimeInForceType.UNRECOGNIZED ? MLTimeInForceType.ML_ORDER_TIMEINFORCE_GFD : timeCondition)
                .setPositionEffect(effect == MLPositionEffectType.ML_PositionEffect_NONE || effect == MLPositionEffectType.UNRECOGNIZED
                        ? MLPositionEffectType.ML_PositionEffect_OPEN : effect);
        Order order = new Order(o, q);
        order.todayOnly = todayOnly || effect == MLPositionEffectType.ML_PositionEffect_COVER_TODAY;
        plan(u, order, volume, limitPrice);
        return order;
    }

    synchronized void placeOrder(User u, ReqPlaceOrder r, Runnable ack) {
        Market.Quote q = quote(r.getExchangeNo(), r.getCommodityNo(), r.getContractNo());
        Order order = newOrder(u, q, r.getDirection(), r.getOrderType(), r.getLimitPrice(), r.getVolume(), r.getPositionEffectType(),
                r.getCoverPositionType() == MLCoverPositionType.ML_COVERPOSITION_TODAY, r.getTimeCondition(), r.getClientComment());
        order.priority = r.getCoverPositionPriorityType();
        order.positionNo = r.getLocalPositionNo();
        order.o.setHasSetStopSurplusAndLoss(r.getHasSetStopSurplusAndLoss())
                .setStopLossPoints(r.getStopLossPoints()).setStopSurplusPoints(r.getStopSurplusPoints());
        ack.run();
        submit(u, order);
    }

    /** SUBMIT, QUEUED, then a fill when the order crosses the current price. */
    private void submit(User u, Order order) {
        u.orders.add(order);
        pushOrder(u, order);
        order.o.setOrderState(QUEUED);
        pushOrder(u, order);
        pushAccount(u, order.o.getCurrencyNo());
        tryFill(u, order, market.price(order.q));
    }

    private void tryFill(User u, Order order, double price) {
        RspOrder.Builder o = order.o;
        if (o.getOrderType() == MARKET || (o.getDirection() == BUY ? price <= o.getLimitPrice() : price >= o.getLimitPrice())) {
            fill(u, order, price);
        } else if (o.getTimeCondition() == MLTimeInForceType.ML_ORDER_TIMEINFORCE_FAK || o.getTimeCondition() == MLTimeInForceType.ML_ORDER_TIMEINFORCE_FOK) {
            cancel(u, order, "未能立即成交，已撤销");
        }
    }

    synchronized void orderAction(User u, ReqOrderAction r, Runnable ack) {
        Order order = u.orders.stream().filter(x -> x.o.getLocalOrderNo().equals(r.getLocalOrderNo())).findFirst()
                .orElseThrow(() -> fail(2101, "委托不存在"));
        boolean delete = r.getActionFlag() == MLOrderActType.ML_ORDER_DELETE;
        if (order.o.getOrderState() != QUEUED) throw fail(2102, "委托已成交或已撤销，不能" + (delete ? "撤单" : "改单"));
        if (delete) {
            ack.run();
            cancel(u, order, "");
            return;
        }
        if (r.getActionFlag() != MLOrderActType.ML_ORDER_MODIFY) throw fail(2103, "操作类型不正确");
        if (order.o.getOrderType() != LIMIT) throw fail(2104, "市价委托不能改单");
        RspOrder saved = order.o.build();
        int close = order.closeVolume, open = order.openVolume;
        try { // VolumeChange > 0 is the new volume, LimitPrice > 0 the new price
            plan(u, order, r.getVolumeChange() > 0 ? r.getVolumeChange() : saved.getVolume(),
                    r.getLimitPrice() > 0 ? r.getLimitPrice() : saved.getLimitPrice());
        } catch (Fail f) {
            order.o.clear().mergeFrom(saved);
            order.closeVolume = close;
            order.openVolume = open;
            throw f;
        }
        ack.run();
        order.o.setOrderState(MLOrderStateType.ML_ORDER_STATE_MODIFYING);
        pushOrder(u, order);
        order.o.setOrderState(QUEUED);
        pushOrder(u, order);
        pushAccount(u, order.o.getCurrencyNo());
        tryFill(u, order, market.price(order.q));
    }

    private void cancel(User u, Order order, String reason) {
        order.o.setOrderState(MLOrderStateType.ML_ORDER_STATE_CANCELED).setFrozenMargin(0).setFrozenCommission(0).setFailReason(reason);
        pushOrder(u, order);
        pushAccount(u, order.o.getCurrencyNo());
    }

    /** The positions an order closes, in closing order: the named position, then today's first if asked, else oldest first. */
    private List<RspPositionDetail.Builder> toClose(User u, Order order) {
        MLSideType side = opposite(order.o.getDirection());
        boolean todayFirst = order.priority == MLCoverPositionPriorityType.ML_COVERPOSITIONPRIORITY_TODAY;
        return u.positions.stream()
                .filter(p -> p.getDirection() == side && p.getVolume() > 0 && on(order.q, p.getExchangeNo(), p.getCommodityNo(), p.getContractNo())
                        && (!order.todayOnly || p.getTradingDay().equals(today())))
                .sorted(Comparator.comparing((RspPositionDetail.Builder p) -> !p.getLocalPositionNo().equals(order.positionNo))
                        .thenComparing(p -> todayFirst != p.getTradingDay().equals(today())))
                .toList();
    }

    /** Fills the whole order at the price: closes, opens, books profit and fees, then pushes order, trades, positions, account. */
    private void fill(User u, Order order, double price) {
        RspOrder.Builder o = order.o;
        Market.Quote q = order.q;
        Data.Commodity cm = q.commodity;
        Acct acct = u.accounts.get(cm.currencyNo);
        List<RspPositionDetail.Builder> touched = new ArrayList<>();
        List<RspTrade> made = new ArrayList<>();
        int closed = 0;
        double profit = 0, openAmount = 0;
        for (RspPositionDetail.Builder p : order.closeVolume > 0 ? toClose(u, order) : List.<RspPositionDetail.Builder>of()) {
            int v = Math.min(order.closeVolume - closed, p.getVolume());
            double part = (price - p.getPrice()) * v * cm.contractSize * (p.getDirection() == BUY ? 1 : -1);
            profit += part;
            openAmount += p.getPrice() * v;
            closed += v;
            p.setVolume(p.getVolume() - v).setMargin(r2(p.getPerMargin() * (p.getVolume() - v))).setCloseProfit(r2(p.getCloseProfit() + part));
            touched.add(p);
            if (closed == order.closeVolume) break;
        }
        if (closed > 0) {
            acct.closeProfit += profit;
            made.add(trade(u, order, order.todayOnly ? MLPositionEffectType.ML_PositionEffect_COVER_TODAY : MLPositionEffectType.ML_PositionEffect_COVER,
                    closed, price, openAmount / closed, r2(profit)));
        }
        RspPositionDetail.Builder opened = null;
        if (order.openVolume > 0) {
            opened = RspPositionDetail.newBuilder()
                    .setLocalPositionNo(next()).setDirection(o.getDirection())
                    .setExchangeNo(q.exchange.exchangeNo).setExchangeName(q.exchange.exchangeName).setCommodityType(FUTURES)
                    .setCommodityNo(cm.commodityNo).setCommodityName(cm.commodityName)
                    .setContractNo(q.contract.contractNo).setContractName(q.contract.contractName).setCurrencyNo(cm.currencyNo)
                    .setPrice(price).setVolume(order.openVolume).setVolumeTotal(order.openVolume)
                    .setMargin(margin(q, price, order.openVolume)).setPerMargin(margin(q, price, 1))
                    .setPositionDateTime(now()).setTradingDay(today())
                    .setUserId(u.id()).setUserName(u.d.userName).setUserAccountNo(u.d.userAccountNo);
            u.positions.add(opened);
            touched.add(opened);
            made.add(trade(u, order, MLPositionEffectType.ML_PositionEffect_OPEN, order.openVolume, price, price, 0));
        }
        double commission = r2(cm.commission * o.getVolume());
        acct.commission += commission;
        o.setOrderState(MLOrderStateType.ML_ORDER_STATE_FINISHED).setVolumeTraded(o.getVolume()).setPriceTraded(price)
                .setCommission(commission).setFrozenMargin(0).setFrozenCommission(0);
        pushOrder(u, order);
        for (RspTrade t : made) {
            u.trades.add(t);
            push(u, Frames.as(t, RtnTrade.getDefaultInstance()));
        }
        touched.forEach(p -> push(u, Frames.as(position(p), RtnPositionDetail.getDefaultInstance()))); // volume 0: closed
        u.positions.removeIf(p -> p.getVolume() == 0);
        pushAccount(u, cm.currencyNo);
        if (opened != null && o.getHasSetStopSurplusAndLoss()) { // stop points (ticks) given with the order
            double tick = q.tick() * (o.getDirection() == BUY ? 1 : -1);
            createStop(u, q, o.getDirection(), opened.getVolume(),
                    o.getStopLossPoints() > 0 ? Market.round(q, price - o.getStopLossPoints() * tick) : 0,
                    o.getStopSurplusPoints() > 0 ? Market.round(q, price + o.getStopSurplusPoints() * tick) : 0,
                    MARKET, 0, 0, MLTimeInForceType.ML_ORDER_TIMEINFORCE_GTC, 0, MLTriggerControlType.ML_TRIGGERCONTROL_POSITION);
        }
        for (RspQryStopSurplusAndLoss.Builder s : u.stops) {
            if (s.getStopSurplusAndLossID().equals(order.stopId)) {
                pushStop(u, s.setStopSurplusAndLossStatus(MLConditionStateType.ML_CONDITIONSTATE_MATCH));
            }
        }
        for (RspQryConditionOrder.Builder c : u.conditions) {
            if (c.getConditionOrderID().equals(order.conditionId)) {
                if (opened != null && (c.getStopLossTriggerPrice() > 0 || c.getStopSurplusTriggerPrice() > 0)) {
                    RspQryStopSurplusAndLoss.Builder s = createStop(u, q, o.getDirection(), opened.getVolume(), c.getStopLossTriggerPrice(),
                            c.getStopSurplusTriggerPrice(), MARKET, c.getLevelOverPricePoints(), c.getStopLossOverPricePoints(),
                            c.getTimeCondition(), 0, c.getTriggerControl());
                    c.setStopSurplusAndLossID(s.getStopSurplusAndLossID()).setStopSurplusAndLossStatus(NONE);
                }
                push(u, c.setConditionStatus(MLConditionStateType.ML_CONDITIONSTATE_MATCH).build());
            }
        }
    }

    private RspTrade trade(User u, Order order, MLPositionEffectType effect, int volume, double price, double openPrice, double closeProfit) {
        RspOrder.Builder o = order.o;
        String no = next();
        return RspTrade.newBuilder()
                .setLocalMatchNo(no).setLocalOrderNo(o.getLocalOrderNo()).setServiceMatchNo("T" + no)
                .setExchangeNo(o.getExchangeNo()).setExchangeName(o.getExchangeName()).setCommodityType(o.getCommodityType())
                .setCommodityNo(o.getCommodityNo()).setCommodityName(o.getCommodityName())
                .setContractNo(o.getContractNo()).setContractName(o.getContractName())
                .setPositionEffect(effect).setDirection(o.getDirection()).setPrice(price)
                .setOpenPrice(Math.round(openPrice * 1e6) / 1e6).setVolume(volume)
                .setCommission(r2(order.q.commodity.commission * volume)).setCloseProfit(closeProfit)
                .setCurrencyNo(o.getCurrencyNo()).setTradeDateTime(now()).setServiceTradeTime(now())
                .setUserId(u.id()).setUserName(u.d.userName).setUserAccountNo(u.d.userAccountNo)
                .build();
    }

    // ---------------------------------------------------------------- price moves: fills and triggers

    synchronized void onPrice(Market.Quote q) {
        double price = market.price(q);
        for (User u : users.values()) {
            for (Order order : new ArrayList<>(u.orders)) {
                if (order.q == q && order.o.getOrderState() == QUEUED) tryFill(u, order, price);
            }
            for (RspQryStopSurplusAndLoss.Builder s : new ArrayList<>(u.stops)) {
                if (s.getStopSurplusAndLossStatus() == NONE && on(q, s.getExchangeNo(), s.getCommodityNo(), s.getContractNo())) {
                    checkStop(u, s, q, price);
                }
            }
            for (RspQryConditionOrder.Builder c : new ArrayList<>(u.conditions)) {
                if (c.getConditionStatus() == NONE && on(q, c.getExchangeNo(), c.getCommodityNo(), c.getContractNo())
                        && (c.getTriggerCondition() == MLTriggerConditionType.ML_TRIGGERCONDITION_GREATER_EQUAL
                        ? price >= c.getStopPrice() : price <= c.getStopPrice())) {
                    triggerCondition(u, c, q);
                }
            }
        }
    }

    private void checkStop(User u, RspQryStopSurplusAndLoss.Builder s, Market.Quote q, double price) {
        boolean longPosition = s.getPositionDirection() == BUY;
        if (s.getFLoss() > 0) { // floating stop: the stop-loss follows the best price at FLoss distance
            double best = longPosition ? Math.max(s.getPrePointPrice(), price) : Math.min(s.getPrePointPrice(), price);
            double trail = Market.round(q, longPosition ? best - s.getFLoss() : best + s.getFLoss());
            double loss = s.setPrePointPrice(best).getStopLossTriggerPrice();
            if (loss == 0 || (longPosition ? trail > loss : trail < loss)) pushStop(u, s.setStopLossTriggerPrice(trail));
        }
        double loss = s.getStopLossTriggerPrice(), surplus = s.getStopSurplusTriggerPrice();
        if (loss > 0 && (longPosition ? price <= loss : price >= loss)) {
            triggerStop(u, s, q, MLStopSurplusAndLossTriggerType.ML_TRIGGERTYPE_STOPLOSS, loss, s.getStopLossOverPricePoints());
        } else if (surplus > 0 && (longPosition ? price >= surplus : price <= surplus)) {
            triggerStop(u, s, q, MLStopSurplusAndLossTriggerType.ML_TRIGGERTYPE_STOPSURPLUS, surplus, s.getLevelOverPricePoints());
        }
    }

    /** SEND, then a closing order through the normal path: ORDER_SUCCESS (MATCH when it fills) or ORDER_FAIL. */
    private void triggerStop(User u, RspQryStopSurplusAndLoss.Builder s, Market.Quote q, MLStopSurplusAndLossTriggerType kind,
                             double triggerPrice, int overPoints) {
        pushStop(u, s.setStopSurplusAndLossStatus(MLConditionStateType.ML_CONDITIONSTATE_SEND).setTriggerType(kind).setTriggerDateTime(now()));
        MLSideType side = opposite(s.getPositionDirection());
        int volume = Math.min(s.getVolume(), closable(u, q, s.getPositionDirection(), false, null));
        double limit = Market.round(q, triggerPrice + (side == BUY ? 1 : -1) * overPoints * q.tick());
        limit = Math.max(q.contract.lowerLimitPrice, Math.min(q.contract.upperLimitPrice, limit));
        try {
            if (volume <= 0) throw fail(2006, "没有可平的持仓");
            Order order = newOrder(u, q, side, s.getOrderType(), limit, volume, MLPositionEffectType.ML_PositionEffect_COVER, false,
                    MLTimeInForceType.ML_ORDER_TIMEINFORCE_GFD, "止盈止损");
            order.stopId = s.getStopSurplusAndLossID();
            pushStop(u, s.setStopSurplusAndLossStatus(MLConditionStateType.ML_CONDITIONSTATE_ORDER_SUCCESS)
                    .setLocalOrderNo(order.o.getLocalOrderNo()).setTriggerVolume(volume));
            submit(u, order);
        } catch (Fail f) {
            pushStop(u, s.setStopSurplusAndLossStatus(MLConditionStateType.ML_CONDITIONSTATE_ORDER_FAIL).setFailReason(f.getMessage()));
        }
    }

    /** SEND, then an opening order: ORDER_SUCCESS (MATCH when it fills) or ORDER_FAIL; each change is pushed. */
    private void triggerCondition(User u, RspQryConditionOrder.Builder c, Market.Quote q) {
        push(u, c.setConditionStatus(MLConditionStateType.ML_CONDITIONSTATE_SEND).setTriggerDateTime(now()).build());
        try {
            Order order = newOrder(u, q, c.getDirection(), c.getOrderType(), c.getLimitPrice(), c.getVolume(),
                    MLPositionEffectType.ML_PositionEffect_OPEN, false, c.getTimeCondition(), "条件单");
            order.conditionId = c.getConditionOrderID();
            push(u, c.setConditionStatus(MLConditionStateType.ML_CONDITIONSTATE_ORDER_SUCCESS).setLocalOrderNo(order.o.getLocalOrderNo()).build());
            submit(u, order);
        } catch (Fail f) {
            push(u, c.setConditionStatus(MLConditionStateType.ML_CONDITIONSTATE_ORDER_FAIL).setFailReason(f.getMessage()).build());
        }
    }

    // ---------------------------------------------------------------- stop-profit / stop-loss

    private RspQryStopSurplusAndLoss.Builder createStop(User u, Market.Quote q, MLSideType side, int volume, double loss, double surplus,
                                                        MLOrderType type, int levelPoints, int lossPoints, MLTimeInForceType timeCondition,
                                                        double floss, MLTriggerControlType control) {
        RspQryStopSurplusAndLoss.Builder s = RspQryStopSurplusAndLoss.newBuilder()
                .setStopSurplusAndLossID(next()).setStopSurplusAndLossStatus(NONE)
                .setTriggerPriceType(MLTriggerPriceType.ML_TRIGGER_PRICE_LAST).setUserID(u.id()).setUserAccountNo(u.d.userAccountNo)
                .setExchangeNo(q.exchange.exchangeNo).setExchangeName(q.exchange.exchangeName).setCommodityType(FUTURES)
                .setCommodityNo(q.commodity.commodityNo).setCommodityName(q.commodity.commodityName)
                .setContractNo(q.contract.contractNo).setContractName(q.contract.contractName)
                .setOrderType(type).setVolume(volume).setStopLossTriggerPrice(loss).setStopSurplusTriggerPrice(surplus)
                .setStopLossOverPricePoints(lossPoints).setLevelOverPricePoints(levelPoints).setTimeCondition(timeCondition)
                .setTriggerControl(control).setPositionDirection(side).setPrePointPrice(market.price(q))
                .setInsertDateTime(now()).setFLoss(floss).setFLossPoint(Math.round(floss / q.tick()));
        u.stops.add(s);
        pushStop(u, s);
        return s;
    }

    private RspQryStopSurplusAndLoss.Builder stop(User u, String id, boolean forChange) {
        RspQryStopSurplusAndLoss.Builder s = u.stops.stream().filter(x -> x.getStopSurplusAndLossID().equals(id)).findFirst()
                .orElseThrow(() -> fail(3004, "止盈止损单不存在"));
        if (forChange && s.getStopSurplusAndLossStatus() != NONE) throw fail(3005, "止盈止损单已触发或已删除");
        return s;
    }

    synchronized void stopAct(User u, ReqStopSurplusAndLossOrderAct r, Runnable ack) {
        if (r.getActType() == MLActType.ML_ACT_DELETE) {
            removeStop(u, r.getStopSurplusAndLossID(), ack);
            return;
        }
        if (r.getStopLossTriggerPrice() < 0 || r.getStopSurplusTriggerPrice() < 0 || r.getFLoss() < 0) throw fail(3006, "触发价不正确");
        if (r.getActType() == MLActType.ML_ACT_INSERT) {
            Market.Quote q = quote(r.getExchangeNo(), r.getCommodityNo(), r.getContractNo());
            if (r.getVolume() <= 0) throw fail(3001, "止盈止损数量不正确");
            if (r.getStopLossTriggerPrice() == 0 && r.getStopSurplusTriggerPrice() == 0 && r.getFLoss() == 0) throw fail(3002, "请设置止盈价或止损价");
            if (r.getPositionDirection() != BUY && r.getPositionDirection() != SELL) throw fail(2002, "持仓方向不正确");
            if (held(u, q, r.getPositionDirection(), false) < r.getVolume()) throw fail(3003, "持仓不足");
            ack.run();
            createStop(u, q, r.getPositionDirection(), r.getVolume(), round(q, r.getStopLossTriggerPrice()), round(q, r.getStopSurplusTriggerPrice()),
                    r.getOrderType(), r.getLevelOverPricePoints(), r.getStopLossOverPricePoints(), r.getTimeCondition(), r.getFLoss(), r.getTriggerControl());
            return;
        }
        RspQryStopSurplusAndLoss.Builder s = stop(u, r.getStopSurplusAndLossID(), true);
        Market.Quote q = quote(s.getExchangeNo(), s.getCommodityNo(), s.getContractNo());
        ack.run();
        s.setVolume(r.getVolume() > 0 ? r.getVolume() : s.getVolume()).setOrderType(r.getOrderType())
                .setStopLossTriggerPrice(round(q, r.getStopLossTriggerPrice())).setStopSurplusTriggerPrice(round(q, r.getStopSurplusTriggerPrice()))
                .setLevelOverPricePoints(r.getLevelOverPricePoints()).setStopLossOverPricePoints(r.getStopLossOverPricePoints())
                .setTimeCondition(r.getTimeCondition()).setTriggerControl(r.getTriggerControl())
                .setFLoss(r.getFLoss()).setFLossPoint(Math.round(r.getFLoss() / q.tick())).setPrePointPrice(market.price(q));
        if (s.getStopLossTriggerPrice() == 0 && s.getStopSurplusTriggerPrice() == 0 && s.getFLoss() == 0) { // both legs cleared
            s.setStopSurplusAndLossStatus(MLConditionStateType.ML_CONDITIONSTATE_DELETE);
        }
        pushStop(u, s);
    }

    synchronized void removeStop(User u, String id, Runnable ack) {
        RspQryStopSurplusAndLoss.Builder s = stop(u, id, true);
        ack.run();
        pushStop(u, s.setStopSurplusAndLossStatus(MLConditionStateType.ML_CONDITIONSTATE_DELETE));
    }

    // ---------------------------------------------------------------- condition orders

    /** Inserts or deletes a condition order, pushes the change and returns it as stored. */
    synchronized RspQryConditionOrder conditionAct(User u, ReqConditionOrderAct r) {
        if (r.getActType() != MLActType.ML_ACT_INSERT) {
            RspQryConditionOrder.Builder c = u.conditions.stream().filter(x -> x.getConditionOrderID().equals(r.getConditionOrderID()))
                    .findFirst().orElseThrow(() -> fail(4004, "条件单不存在"));
            if (c.getConditionStatus() != NONE && c.getConditionStatus() != MLConditionStateType.ML_CONDITIONSTATE_SLEEP) throw fail(4005, "条件单已触发或已删除");
            if (r.getActType() != MLActType.ML_ACT_DELETE) throw fail(4006, "条件单不支持修改，请删除后重新下单");
            push(u, c.setConditionStatus(MLConditionStateType.ML_CONDITIONSTATE_DELETE).build()); // every change is pushed, as for stops
            return c.build();
        }
        Market.Quote q = quote(r.getExchangeNo(), r.getCommodityNo(), r.getContractNo());
        if (r.getDirection() != BUY && r.getDirection() != SELL) throw fail(2002, "买卖方向不正确");
        if (r.getVolume() <= 0 || r.getVolume() > 1000) throw fail(4001, "委托数量不正确");
        if (r.getStopPrice() <= 0 || !Market.onGrid(q, r.getStopPrice())) throw fail(4002, "触发价格不正确");
        if (r.getOrderType() == LIMIT && (r.getLimitPrice() <= 0 || !Market.onGrid(q, r.getLimitPrice()))) throw fail(4003, "委托价格不正确");
        RspQryConditionOrder.Builder c = RspQryConditionOrder.newBuilder()
                .setConditionOrderID(next()).setConditionStatus(NONE).setUserID(u.id()).setUserAccountNo(u.d.userAccountNo)
                .setExchangeNo(q.exchange.exchangeNo).setCommodityType(FUTURES).setCommodityNo(q.commodity.commodityNo)
                .setContractNo(q.contract.contractNo).setContractName(q.contract.contractName)
                .setOrderType(r.getOrderType()).setDirection(r.getDirection()).setVolume(r.getVolume())
                .setStopPrice(r.getStopPrice()).setLimitPrice(r.getOrderType() == LIMIT ? r.getLimitPrice() : 0)
                .setTriggerCondition(r.getTriggerCondition()).setTriggerControl(r.getTriggerControl()).setTimeCondition(r.getTimeCondition())
                .setStopSurplusTriggerPrice(round(q, r.getStopSurplusTriggerPrice())).setStopLossTriggerPrice(round(q, r.getStopLossTriggerPrice()))
                .setStopLossOverPricePoints(r.getStopLossOverPricePoints()).setLevelOverPricePoints(r.getLevelOverPricePoints())
                .setInsertDateTime(now());
        u.conditions.add(c);
        push(u, c.build());
        return c.build();
    }

    // ---------------------------------------------------------------- balance bills and settlement

    private Bill bill(User u, LocalDate day, boolean confirmed) {
        List<RspPositionDetail> positions = positions(u);
        RspBalanceBill.Builder b = RspBalanceBill.newBuilder().setBalanceBillNo(u.d.userAccountNo + day.toString().replace("-", ""))
                .setTradingDay(day.toString()).addAllTrades(u.trades).addAllPositionDetails(positions);
        Map<String, RspPositionStatis.Builder> statis = new LinkedHashMap<>();
        for (RspPositionDetail p : positions) {
            RspPositionStatis.Builder s = statis.computeIfAbsent(p.getExchangeNo() + p.getCommodityNo() + p.getContractNo(),
                    k -> RspPositionStatis.newBuilder().setExchangeNo(p.getExchangeNo()).setCommodityNo(p.getCommodityNo())
                            .setContractNo(p.getContractNo()).setLastPrice(p.getLastPrice()));
            if (p.getDirection() == BUY) {
                int v = s.getHoldBuyVolume() + p.getVolume();
                s.setHoldBuyPrice((s.getHoldBuyPrice() * s.getHoldBuyVolume() + p.getPrice() * p.getVolume()) / v).setHoldBuyVolume(v);
            } else {
                int v = s.getHoldSaleVolume() + p.getVolume();
                s.setHoldSalePrice((s.getHoldSalePrice() * s.getHoldSaleVolume() + p.getPrice() * p.getVolume()) / v).setHoldSaleVolume(v);
            }
            s.setPositionProfit(r2(s.getPositionProfit() + p.getPositionProfit())).setMargin(r2(s.getMargin() + p.getMargin()));
        }
        statis.values().forEach(b::addPositionStatis);
        u.accounts.values().forEach(a -> b.addUserAccounts(account(u, a, day)));
        return new Bill(day, b.build(), confirmed);
    }

    /** Empty date: the latest bill while it is unconfirmed; else the bill of that day ("yyyy-M-d"); null when there is none. */
    synchronized RspBalanceBill balanceBill(User u, String date) {
        Bill latest = u.bills.isEmpty() ? null : u.bills.get(u.bills.size() - 1);
        if (date == null || date.isBlank()) return latest != null && !latest.confirmed ? latest.message : null;
        LocalDate day;
        try {
            String[] parts = date.trim().split("[-/ T]");
            day = parts.length >= 3 ? LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]))
                    : LocalDate.parse(date.trim(), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (RuntimeException e) {
            throw fail(5001, "日期格式不正确");
        }
        for (int i = u.bills.size() - 1; i >= 0; i--) {
            if (u.bills.get(i).day.equals(day)) return u.bills.get(i).message;
        }
        return null;
    }

    /** Confirms the bill with that number (the latest unconfirmed one when the number is empty). */
    synchronized void confirmBill(User u, String billNo) {
        for (int i = u.bills.size() - 1; i >= 0; i--) {
            Bill b = u.bills.get(i);
            if (billNo == null || billNo.isEmpty() ? !b.confirmed : b.no.equals(billNo)) {
                b.confirmed = true;
                return;
            }
        }
        throw fail(5002, "结算单不存在");
    }

    /** Ends the trading day: an unconfirmed bill per user, balances roll over, day orders are cancelled, day stops and condition orders expire. */
    synchronized void settle() {
        LocalDate day = market.tradingDay();
        MLTimeInForceType gtc = MLTimeInForceType.ML_ORDER_TIMEINFORCE_GTC;
        for (User u : users.values()) {
            u.bills.add(bill(u, day, false));
            for (Acct a : u.accounts.values()) {
                a.preDeposit = r2(a.preDeposit + a.closeProfit - a.commission);
                a.closeProfit = a.commission = 0;
            }
            u.trades.clear();
            u.orders.stream().filter(o -> o.o.getOrderState() == QUEUED && o.o.getTimeCondition() != gtc).forEach(o -> cancel(u, o, "当日有效委托已过期"));
            u.orders.removeIf(order -> order.o.getOrderState() != QUEUED);
            u.stops.stream().filter(s -> s.getStopSurplusAndLossStatus() == NONE && s.getTimeCondition() != gtc)
                    .forEach(s -> pushStop(u, s.setStopSurplusAndLossStatus(MLConditionStateType.ML_CONDITIONSTATE_EXPIRED)));
            u.conditions.stream().filter(c -> c.getConditionStatus() == NONE && c.getTimeCondition() != gtc)
                    .forEach(c -> push(u, c.setConditionStatus(MLConditionStateType.ML_CONDITIONSTATE_EXPIRED).build()));
        }
    }

    // ---------------------------------------------------------------- notices

    private RspNotices.Builder notice(User u, String title, String content, String createTime, int level) {
        return RspNotices.newBuilder().setId(next()).setTitle(title).setContent(content).setCreateTime(createTime)
                .setInsCode(u.ins == null ? "" : u.ins.insCode).setUserCode(u.id()).setNoticeLevel(level);
    }

    /** One page (PageIndex from 0), newest first. */
    synchronized List<RspNotices> notices(User u, int pageIndex, int pageSize) {
        int size = pageSize > 0 ? pageSize : 20;
        return u.notices.stream().skip((long) Math.max(0, pageIndex) * size).limit(size).map(RspNotices.Builder::build).toList();
    }

    private static Set<String> ids(String commaList) {
        Set<String> ids = new HashSet<>(Arrays.asList(String.valueOf(commaList).split(",")));
        ids.removeIf(String::isBlank);
        return ids;
    }

    synchronized void deleteNotices(User u, String commaList) {
        Set<String> ids = ids(commaList);
        if (!u.notices.removeIf(n -> ids.contains(n.getId()))) throw fail(6001, "消息不存在");
    }

    /** Oper 1 marks the listed notices (all when none are listed) read. */
    synchronized void markRead(User u, String commaList, int oper) {
        Set<String> ids = ids(commaList);
        u.notices.stream().filter(n -> ids.isEmpty() || ids.contains(n.getId())).forEach(n -> n.setIsRead(oper == 1));
    }

    synchronized void addNotice(String userId, String title, String content, int level) {
        User u = users.get(userId);
        if (u == null) throw new IllegalArgumentException("unknown user " + userId);
        RspNotices.Builder n = notice(u, title, content, Market.nowTime().format(TEXT_TIME), level);
        u.notices.add(0, n);
        push(u, n.build());
    }
}
