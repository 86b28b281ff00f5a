// Stand-in trading server for local runs and tests (the real server can't be had here): contract prices, the ticker and the recorded price path.
package standin;

import java.math.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Consumer;

import marketfront.api.Models.SendMarketResposeOuterClass.SendMarketRespose;

/**
 * The simulated market: every contract's last price walks on its commodity's tick grid inside the
 * limit prices, one step per tick. Each move is recorded (5-second and 1-minute bars) for the
 * history channel and handed to the listeners (quote pushes, fills and triggers).
 */
final class Market {

    static final ZoneId ZONE = ZoneId.systemDefault();
    private static final DateTimeFormatter UPDATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
    private static final long FIVE_SECONDS_KEPT = 2L * 24 * 3600_000;

    /** One contract's quote; fields are guarded by the Market lock. */
    static final class Quote {
        final Data.Exchange exchange;
        final Data.Commodity commodity;
        final Data.Contract contract;
        final String key;
        double last, preSettlement, open, high, low, bid, ask, openInterest;
        int bidVolume, askVolume, volume, totalVolume;
        long time;
        /** Recorded bars since the start, keyed by bar start (epoch ms): open, high, low, close, volume, open interest. */
        final TreeMap<Long, double[]> fiveSeconds = new TreeMap<>();
        final TreeMap<Long, double[]> minutes = new TreeMap<>();

        Quote(Data.Exchange exchange, Data.Commodity commodity, Data.Contract contract) {
            this.exchange = exchange;
            this.commodity = commodity;
            this.contract = contract;
            this.key = key(contract.exchangeNo, contract.commodityNo, contract.contractNo);
        }

        double tick() {
            return commodity.commodityTickSize;
        }
    }

    /**
     * The server's clock: the machine's, moved by the system property standin.clockOffsetMillis
     * (tests use it to stand on a trading day).
     */
    static long now() {
        return System.currentTimeMillis() + Long.getLong("standin.clockOffsetMillis", 0L);
    }

    static LocalDateTime nowTime() {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(now()), ZONE);
    }

    static String key(String exchangeNo, String commodityNo, String contractNo) {
        return exchangeNo + "|" + commodityNo + "|" + contractNo;
    }

    final long startMillis = now();
    final int historyDays;
    private final Map<String, Quote> quotes = new LinkedHashMap<>();
    private final List<Consumer<Quote>> listeners = new CopyOnWriteArrayList<>();
    private final Random random;
    private final ScheduledExecutorService ticker;
    private final int tickMillis;
    private volatile boolean paused;
    private volatile LocalDate tradingDay = nowTime().toLocalDate();

    Market(Data data) {
        random = new Random(data.seed);
        tickMillis = Math.max(50, data.tickMillis);
        historyDays = data.historyDays;
        for (Data.Contract c : data.contracts) {
            Quote q = new Quote(data.exchange(c.exchangeNo), data.commodity(c.exchangeNo, c.commodityNo), c);
            q.last = q.preSettlement = q.open = q.high = q.low = round(q, c.basePrice);
            q.openInterest = c.openInterest;
            q.time = startMillis;
            spread(q);
            record(q, startMillis, q.last, 0);
            quotes.put(q.key, q);
        }
        ticker = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "standin-ticker");
            t.setDaemon(true);
            return t;
        });
    }

    void start() {
        ticker.scheduleAtFixedRate(this::tick, tickMillis, tickMillis, TimeUnit.MILLISECONDS);
    }

    void stop() {
        ticker.shutdownNow();
    }

    void listen(Consumer<Quote> listener) {
        listeners.add(listener);
    }

    void setPaused(boolean paused) {
        this.paused = paused;
    }

    LocalDate tradingDay() {
        return tradingDay;
    }

    synchronized Collection<Quote> quotes() {
        return new ArrayList<>(quotes.values());
    }

    /** The contract, or null; an empty exchange number matches any exchange. */
    synchronized Quote quote(String exchangeNo, String commodityNo, String contractNo) {
        Quote q = quotes.get(key(exchangeNo, commodityNo, contractNo));
        if (q == null && (exchangeNo == null || exchangeNo.isEmpty())) {
            for (Quote other : quotes.values()) {
                if (other.contract.commodityNo.equals(commodityNo) && other.contract.contractNo.equals(contractNo)) return other;
            }
        }
        return q;
    }

    synchronized double price(Quote q) {
        return q.last;
    }

    /** The price on the contract's tick grid, at its number of decimals. */
    static double round(Quote q, double price) {
        double ticks = Math.round(price / q.tick());
        return BigDecimal.valueOf(ticks * q.tick()).setScale(q.commodity.marketDot, RoundingMode.HALF_UP).doubleValue();
    }

    static boolean onGrid(Quote q, double price) {
        return Math.abs(round(q, price) - price) < q.tick() / 1000;
    }

    private void tick() {
        if (paused) return;
        try {
            List<Quote> moved = new ArrayList<>();
            synchronized (this) {
                long now = now();
                for (Quote q : quotes.values()) {
                    int steps = random.nextInt(5) - 2;
                    double drift = (q.last - q.contract.basePrice) / q.contract.basePrice;
                    if (Math.abs(drift) > 0.03 && random.nextInt(3) == 0) {
                        steps = drift > 0 ? -1 : 1; // pulls back towards the base price
                    }
                    move(q, now, q.last + steps * q.tick(), 1 + random.nextInt(20));
                    moved.add(q);
                }
            }
            moved.forEach(this::fire);
        } catch (RuntimeException e) {
            System.err.println("[standin] ticker: " + e); // a thrown task would cancel the schedule
        }
    }

    /** Sets the contract's last price (tests) and hands the move to the listeners at once. */
    void setLastPrice(String exchangeNo, String commodityNo, String contractNo, double price) {
        Quote q = quote(exchangeNo, commodityNo, contractNo);
        if (q == null) throw new IllegalArgumentException("unknown contract " + key(exchangeNo, commodityNo, contractNo));
        synchronized (this) {
            move(q, now(), price, 1);
        }
        fire(q);
    }

    private void fire(Quote q) {
        for (Consumer<Quote> listener : listeners) {
            try {
                listener.accept(q);
            } catch (RuntimeException e) {
                System.err.println("[standin] price listener: " + e);
                e.printStackTrace();
            }
        }
    }

    private void move(Quote q, long now, double price, int volume) {
        double p = Math.max(q.contract.lowerLimitPrice, Math.min(q.contract.upperLimitPrice, round(q, price)));
        q.last = round(q, p);
        q.high = Math.max(q.high, q.last);
        q.low = Math.min(q.low, q.last);
        q.volume = volume;
        q.totalVolume += volume;
        q.openInterest = Math.max(0, q.openInterest + random.nextInt(7) - 3);
        q.time = now;
        spread(q);
        record(q, now, q.last, volume);
    }

    private void spread(Quote q) {
        if (random.nextBoolean()) {
            q.bid = q.last;
            q.ask = round(q, q.last + q.tick());
        } else {
            q.ask = q.last;
            q.bid = round(q, q.last - q.tick());
        }
        q.bidVolume = 1 + random.nextInt(50);
        q.askVolume = 1 + random.nextInt(50);
    }

    private void record(Quote q, long now, double price, int volume) {
        add(q.fiveSeconds, now - now % 5000, price, volume, q.openInterest);
        add(q.minutes, now - now % 60_000, price, volume, q.openInterest);
        while (q.fiveSeconds.firstKey() < now - FIVE_SECONDS_KEPT) {
            q.fiveSeconds.pollFirstEntry();
        }
        while (q.minutes.firstKey() < now - historyDays * 86_400_000L) {
            q.minutes.pollFirstEntry();
        }
    }

    private static void add(TreeMap<Long, double[]> bars, long start, double price, int volume, double openInterest) {
        double[] bar = bars.get(start);
        if (bar == null) {
            bars.put(start, new double[]{price, price, price, price, volume, openInterest});
        } else {
            bar[1] = Math.max(bar[1], price);
            bar[2] = Math.min(bar[2], price);
            bar[3] = price;
            bar[4] += volume;
            bar[5] = openInterest;
        }
    }

    /** The recorded moves in [from, to) merged into one bar (open, high, low, close, volume, open interest), or null. */
    synchronized double[] recorded(Quote q, boolean fiveSeconds, long from, long to) {
        double[] out = null;
        for (double[] bar : (fiveSeconds ? q.fiveSeconds : q.minutes).subMap(from, to).values()) {
            if (out == null) {
                out = bar.clone();
            } else {
                out[1] = Math.max(out[1], bar[1]);
                out[2] = Math.min(out[2], bar[2]);
                out[3] = bar[3];
                out[4] += bar[4];
                out[5] = bar[5];
            }
        }
        return out;
    }

    /** Starts a new trading day: yesterday's last price becomes the settlement price. */
    synchronized void rollDay(LocalDate next) {
        tradingDay = next;
        for (Quote q : quotes.values()) {
            q.preSettlement = q.open = q.high = q.low = q.last;
            q.totalVolume = 0;
            q.volume = 0;
        }
    }

    synchronized SendMarketRespose snapshot(Quote q) {
        Data.Contract c = q.contract;
        return SendMarketRespose.newBuilder()
                .setExchangeID(c.exchangeNo).setExchangeNo(c.exchangeNo).setCommodityNo(c.commodityNo)
                .setInstrumentID(c.contractNo).setContractNo(c.contractNo).setName(c.contractName)
                .setLastPrice(q.last).setPreSettlementPrice(q.preSettlement).setPreClosePrice(q.preSettlement)
                .setOpenPrice(q.open).setHighestPrice(q.high).setLowestPrice(q.low).setSettlementPrice(0)
                .setUpperLimitPrice(c.upperLimitPrice).setLowerLimitPrice(c.lowerLimitPrice)
                .setAskPrice1(q.ask).setAskVolume1(q.askVolume).setBidPrice1(q.bid).setBidVolume1(q.bidVolume)
                .setVolume(q.volume).setTotalVolume(q.totalVolume).setOpenInterest(q.openInterest)
                .setUpdateTime(LocalDateTime.ofInstant(Instant.ofEpochMilli(q.time), ZONE).format(UPDATE_TIME))
                .setTradingDay(tradingDay.toString())
                .build();
    }
}
