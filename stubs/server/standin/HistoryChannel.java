// Stand-in trading server for local runs and tests (the real server can't be had here): the history port's bars.
package standin;

import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;

import ML.Domain.History.DomainModel.EnumTimeUnitOuterClass.EnumTimeUnit;
import ML.Domain.History.DomainModel.ReqMarketHistoryIntervalDataOuterClass.ReqMarketHistoryIntervalData;
import ML.Domain.History.DomainModel.RspMarketHistoryIntervalDataOuterClass.RspMarketHistoryIntervalData;
import standin.Frames.Conn;
import standin.Frames.Fail;

/**
 * History port: bars before a time, oldest first. Before the server started, prices follow a
 * deterministic seeded path (layered value noise, weekdays and trading sessions only) that ends at
 * the contract's start price; from the start on, bars are built from the prices the ticker really
 * made, so the newest bar closes at the current price and pages always join up. Nothing exists
 * before the start minus HistoryDays.
 */
final class HistoryChannel implements Frames.Handler {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter INPUT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss[.SSS]");
    /** Noise layers (ms); each moves the log price by about volatility * sqrt(layer / 1 day). */
    private static final long[] LAYERS = {5_000, 60_000, 900_000, 14_400_000, 86_400_000, 604_800_000, 2_592_000_000L};
    private static final int SAMPLES = 12;

    private final Market market;
    private final long seed;

    HistoryChannel(StandInServer server) {
        this.market = server.market;
        this.seed = server.data.seed;
    }

    @Override
    public void handle(Conn c, String name, int id, byte[] body) throws Exception {
        RspMarketHistoryIntervalData type = RspMarketHistoryIntervalData.getDefaultInstance();
        if (!name.equals("History/ReqMarketHistoryIntervalData")) {
            System.err.println("[standin] history port: unknown route " + name);
            return;
        }
        try {
            ReqMarketHistoryIntervalData r = ReqMarketHistoryIntervalData.parseFrom(body);
            Market.Quote q = market.quote(r.getExchangeNo(), r.getCommodityNo(), r.getContractNo());
            if (q == null) throw new Fail(2001, "合约不存在");
            if (r.getTimeUnit() == EnumTimeUnit.TimeUnitNone || r.getTimeUnit() == EnumTimeUnit.UNRECOGNIZED) throw new Fail(7001, "K线周期不正确");
            int count = r.getCount() <= 0 ? 200 : Math.min(r.getCount(), 5000);
            c.stream(id, bars(q, r.getTimeUnit(), Math.max(1, r.getInterval()), endTime(r.getEndTime()), count), type);
        } catch (Fail f) {
            c.fail(id, type, f);
        }
    }

    /**
     * Starts each quote's total volume at what its minute bars traded since the trading day began
     * (at the first session's start), so the totals of the ticks go on from the day's minute bars.
     */
    void openDayVolumes() {
        LocalDateTime start = time(market.startMillis);
        for (Market.Quote q : market.quotes()) {
            String first = q.contract.allowTradeTime.split("\\|")[0].trim().split("-")[0];
            LocalDateTime day = start.toLocalDate().atStartOfDay().plusSeconds(seconds(first));
            day = day.isAfter(start) ? day.minusDays(1) : day;
            int volume = 0;
            for (LocalDateTime t = day; t.isBefore(start); t = t.plusMinutes(1)) {
                RspMarketHistoryIntervalData bar = bar(q, EnumTimeUnit.OneMinute, 1, t, t.plusMinutes(1), 0);
                volume += bar == null ? 0 : bar.getVolume();
            }
            synchronized (market) {
                q.totalVolume += volume;
            }
        }
    }

    private static LocalDateTime endTime(String text) {
        String s = text.trim().replace('T', ' ');
        try {
            if (s.isEmpty()) {
                return Market.nowTime().plusNanos(1_000_000);
            } else if (s.matches("\\d{13}")) {
                return time(Long.parseLong(s));
            } else if (s.matches("\\d{14}")) {
                return LocalDateTime.parse(s, DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
            } else if (s.length() == 10) {
                return LocalDate.parse(s).atStartOfDay();
            }
            return LocalDateTime.parse(s.length() == 16 ? s + ":00" : s, INPUT);
        } catch (RuntimeException e) {
            throw new Fail(7002, "时间格式不正确");
        }
    }

    private static LocalDateTime time(long millis) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), Market.ZONE);
    }

    private static long millis(LocalDateTime time) {
        return time.atZone(Market.ZONE).toInstant().toEpochMilli();
    }

    private List<RspMarketHistoryIntervalData> bars(Market.Quote q, EnumTimeUnit unit, int n, LocalDateTime end, int count) {
        LocalDateTime now = Market.nowTime();
        if (end.isAfter(now)) {
            end = now.plusNanos(1_000_000);
        }
        LocalDateTime earliest = time(market.startMillis).minusDays(market.historyDays);
        double preSettlement = market.snapshot(q).getPreSettlementPrice();
        Deque<RspMarketHistoryIntervalData> out = new ArrayDeque<>();
        LocalDateTime start = floor(unit, n, end.minusNanos(1_000_000));
        for (int guard = 0; out.size() < count && !start.isBefore(earliest) && guard < 5_000_000; guard++) {
            RspMarketHistoryIntervalData bar = bar(q, unit, n, start, next(unit, n, start), preSettlement);
            if (bar != null) {
                out.addFirst(bar);
            }
            start = floor(unit, n, start.minusSeconds(1));
        }
        return new ArrayList<>(out);
    }

    private RspMarketHistoryIntervalData bar(Market.Quote q, EnumTimeUnit unit, int n, LocalDateTime start, LocalDateTime stop,
                                             double preSettlement) {
        long from = millis(start);
        long to = millis(stop);
        long t0 = market.startMillis;
        double open = Double.NaN;
        double close = Double.NaN;
        double high = Double.NEGATIVE_INFINITY;
        double low = Double.POSITIVE_INFINITY;
        double volume = 0;
        double openInterest = q.contract.openInterest;
        if (from < t0) {
            if (to <= t0 && !trading(q, unit, start, stop)) return null;
            long end = Math.min(to, t0);
            for (int i = 0; i <= SAMPLES; i++) {
                double p = history(q, from + (end - from) * i / SAMPLES);
                open = i == 0 ? p : open;
                close = p;
                high = Math.max(high, p);
                low = Math.min(low, p);
            }
            volume = Math.max(1, Math.round((end - from) / 2000.0 * (0.5 + Math.abs(noise(seed + 99, from / 5000.0)))));
            openInterest = Math.round(q.contract.openInterest * (1 + 0.05 * noise(seed + 98, from / 86_400_000.0)));
        }
        if (to > t0) {
            double[] live = market.recorded(q, unit == EnumTimeUnit.FiveSecond, from, to);
            if (live == null && from >= t0) return null;
            if (live != null) {
                open = Double.isNaN(open) ? live[0] : open;
                high = Math.max(high, live[1]);
                low = Math.min(low, live[2]);
                close = live[3];
                volume += live[4];
                openInterest = live[5];
            }
        }
        return RspMarketHistoryIntervalData.newBuilder()
                .setExchangeNo(q.contract.exchangeNo).setCommodityNo(q.contract.commodityNo).setContractNo(q.contract.contractNo)
                .setTimeUnit(unit).setInterval(n).setBeginTime(start.format(TIME)).setEndTime(stop.format(TIME))
                .setOpen(open).setHigh(high).setLow(low).setClose(close).setVolume((int) volume).setTotalVolume((int) volume)
                .setOpenInterest(openInterest).setPreSettlementPrice(preSettlement)
                .build();
    }

    /** The seeded price path: equal to the contract's start price at the server's start time. */
    private double history(Market.Quote q, long t) {
        return Market.round(q, q.contract.basePrice * Math.exp(walk(q, t) - walk(q, market.startMillis)));
    }

    private double walk(Market.Quote q, long t) {
        long layerSeed = seed ^ ((long) q.key.hashCode() * 0x9E3779B97F4A7C15L);
        double sum = 0;
        for (int i = 0; i < LAYERS.length; i++) {
            sum += q.commodity.volatility * Math.sqrt(LAYERS[i] / 86_400_000.0) * noise(layerSeed + i, (double) t / LAYERS[i]);
        }
        return sum;
    }

    /** Smoothed value noise in [-1, 1]. */
    private static double noise(long seed, double x) {
        long k = (long) Math.floor(x);
        double f = x - k;
        f = f * f * (3 - 2 * f);
        double a = hash(seed, k);
        return a + (hash(seed, k + 1) - a) * f;
    }

    private static double hash(long seed, long k) {
        long z = seed + k * 0x9E3779B97F4A7C15L;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        z ^= z >>> 31;
        return (z >>> 11) * 0x1.0p-53 * 2 - 1;
    }

    /** Whether a bar before the start lies in trading time: weekdays, and for intraday bars a session of AllowTradeTime. */
    private static boolean trading(Market.Quote q, EnumTimeUnit unit, LocalDateTime start, LocalDateTime stop) {
        if (unit == EnumTimeUnit.OneWeek || unit == EnumTimeUnit.OneMonth) return true;
        DayOfWeek day = start.getDayOfWeek();
        if (day == DayOfWeek.SATURDAY || day == DayOfWeek.SUNDAY) return false;
        if (unit == EnumTimeUnit.OneDay) return true;
        int a = start.toLocalTime().toSecondOfDay();
        int b = stop.toLocalDate().isAfter(start.toLocalDate()) ? 86_400 : stop.toLocalTime().toSecondOfDay();
        for (String session : q.contract.allowTradeTime.split("\\|")) {
            String[] ends = session.trim().split("-");
            if (ends.length != 2) continue;
            int s = seconds(ends[0]);
            int e = seconds(ends[1]);
            if (e > s ? a < e && s < b : s < b || a < e) return true;
        }
        return false;
    }

    private static int seconds(String hhmm) {
        String[] p = hhmm.trim().split(":");
        return Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60;
    }

    private static long unitSeconds(EnumTimeUnit unit) {
        return unit == EnumTimeUnit.FiveSecond ? 5 : unit == EnumTimeUnit.OneMinute ? 60 : 3600;
    }

    /** Start of the bar holding t: intraday bars restart each day; weeks start on Monday. */
    static LocalDateTime floor(EnumTimeUnit unit, int n, LocalDateTime t) {
        LocalDate d = t.toLocalDate();
        switch (unit) {
            case FiveSecond, OneMinute, OneHour -> {
                long length = unitSeconds(unit) * n;
                return d.atStartOfDay().plusSeconds(t.toLocalTime().toSecondOfDay() / length * length);
            }
            case OneDay -> {
                return LocalDate.ofEpochDay(Math.floorDiv(d.toEpochDay(), n) * n).atStartOfDay();
            }
            case OneWeek -> {
                long week = Math.floorDiv(d.with(DayOfWeek.MONDAY).toEpochDay() - 4, 7); // epoch day 4 was a Monday
                return LocalDate.ofEpochDay(Math.floorDiv(week, n) * n * 7 + 4).atStartOfDay();
            }
            default -> {
                int month = Math.floorDiv(d.getYear() * 12 + d.getMonthValue() - 1, n) * n;
                return LocalDate.of(month / 12, month % 12 + 1, 1).atStartOfDay();
            }
        }
    }

    static LocalDateTime next(EnumTimeUnit unit, int n, LocalDateTime start) {
        switch (unit) {
            case FiveSecond, OneMinute, OneHour -> {
                LocalDateTime end = start.plusSeconds(unitSeconds(unit) * n);
                LocalDateTime midnight = start.toLocalDate().plusDays(1).atStartOfDay();
                return end.isAfter(midnight) ? midnight : end;
            }
            case OneDay -> {
                return start.plusDays(n);
            }
            case OneWeek -> {
                return start.plusWeeks(n);
            }
            default -> {
                return start.plusMonths(n);
            }
        }
    }
}
