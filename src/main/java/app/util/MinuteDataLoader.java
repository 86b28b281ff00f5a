/*
 * Fetches the five days strictly one after another: loadData fills days and calls loadDay(0), and
 * each loaded day calls loadDay for the next, so the chain stops after the fifth day or at a day
 * whose request times out or is refused too often. Days after the current one come from the
 * MinuteCacheManager file when it has bars, else send asks the history channel and arms a timeout.
 * Reply pieces arrive on the reader thread and gather in received until the last one, then
 * dayLoaded builds the minute map. day, requestId and received describe the single request in
 * flight and are touched only under the loader's monitor.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garrorix.smstar.Bean.LevelTime;
import com.garrorix.smstar.Bean.NotificationEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ML.Domain.History.DomainModel.EnumTimeUnitOuterClass.EnumTimeUnit;
import ML.Domain.History.DomainModel.ReqMarketHistoryIntervalDataOuterClass.ReqMarketHistoryIntervalData;
import ML.Domain.History.DomainModel.RspMarketHistoryIntervalDataOuterClass.RspMarketHistoryIntervalData;
import ML.Models.RspBaseInfoOuterClass.RspBaseInfo;
import api.TradeApi;
import app.bean.MinuteBar;
import app.ui.dialog.SessionManager;
import callback.ResponseCallback;
import marketfront.api.Models.RspMarketContractOuterClass.RspMarketContract;

/**
 * Loads the minute chart of a contract: the current trading day (0) and the four trading days
 * before it (1-4, weekends skipped), one-minute bars from the history channel. Each day becomes a
 * map from minute key ("yyyy-MM-dd HH:mm") to MinuteBar holding every minute of the day's
 * sessions: minutes without a trade carry the price and totals before them, minutes still to come
 * have price 0. When a day is ready the listener gets a NotificationEvent "Minute_History_Data"
 * with the day's number as flagInt (on the main thread). Finished days are kept in
 * MinuteCacheManager under the tag.
 */
public class MinuteDataLoader {

    /**
     * Both calls are posted to the main thread through mainHandler, and only while a listener is
     * set.
     */
    public interface DataListener {

        /** The contract's trading sessions ("HH:mm-HH:mm|…"). */
        void onTradeTimeChanged(String allowTradeTime);

        /** A day's minutes are ready: flagInt 0 is the current day, 1-4 the days before it. */
        void onMinuteHistory(NotificationEvent event);
    }

    private static final String ROUTE = "History/ReqMarketHistoryIntervalData";
    /**
     * dayMinutes always holds exactly this many maps; index 0 is the day passed to loadData.
     */
    private static final int DAYS = 5;
    /**
     * Counted from an accepted send; the last reply piece removes the timeout before it fires.
     */
    private static final long TIMEOUT_MILLIS = 15000;
    private static final long RETRY_MILLIS = 1000;
    /**
     * With a 1000 ms delay, 20 refused sends span about 19 seconds; after the 20th, day becomes -1
     * and the chain stops.
     */
    private static final int SEND_ATTEMPTS = 20;

    private final Context context;
    private final TradeApi channel;
    private final String tag;
    /**
     * Timeout, retries and listener posts all go through this handler, so
     * removeCallbacksAndMessages(null) cancels every pending task of the loader at once.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private RspMarketContract contract;
    private DataListener listener;
    /**
     * Keeps init and release idempotent, so the callback is registered with the channel at most
     * once.
     */
    private boolean registered;

    private final List<LevelTime> days = new ArrayList<>();
    /**
     * reset puts new empty maps into the slots instead of removing them, so the indexes 0-4 the
     * getters read stay valid.
     */
    private final List<Map<String, MinuteBar>> dayMinutes = new ArrayList<>();
    private String lastTimeKey;
    /**
     * Index of the day being loaded, -1 when no chain runs; a retry or reply for another index is
     * ignored.
     */
    private int day = -1;
    /**
     * -1 means no request is pending, which makes onHistory drop every reply.
     */
    private int requestId = -1;
    private int sendAttempts;
    /**
     * Pieces of the pending reply, kept until the piece marked last arrives.
     */
    private final List<RspMarketHistoryIntervalData> received = new ArrayList<>();

    private final ResponseCallback<RspMarketHistoryIntervalData> historyCallback = new ResponseCallback<RspMarketHistoryIntervalData>() {
        @Override
        public void onResponse(RspMarketHistoryIntervalData response) {
            onHistory(response);
        }

        /** On the reader thread: gathering the minutes is kept off the main thread. */
        @Override
        public boolean callOnMainThread() {
            return false;
        }
    };

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            // The timeout runs on the main thread while replies run on the reader thread, so it
            // takes the same monitor.
            synchronized (MinuteDataLoader.this) {
                // The day did not arrive: the days after it are not asked for either.
                requestId = -1;
                day = -1;
                received.clear();
            }
        }
    };

    /**
     * @param channel the history channel; when another channel is given, the session's history
     *                channel is used
     * @param tag     cache tag: "Minute" or "OrderMinute"
     */
    public MinuteDataLoader(Context context, TradeApi channel, RspMarketContract contract, String tag) {
        // With a null context the cache is neither read nor written, and every day is asked from
        // the server.
        this.context = context == null ? null : context.getApplicationContext();
        // Only a channel named "history" is kept; any other, or null, is replaced by the session's
        // history channel.
        this.channel = channel != null && "history".equals(channel.getName()) ? channel : SessionManager.getInstance().getHistorySession();
        this.contract = contract;
        this.tag = tag;
        for (int i = 0; i < DAYS; i++) {
            dayMinutes.add(new LinkedHashMap<String, MinuteBar>());
        }
    }

    public void setDataListener(DataListener listener) {
        this.listener = listener;
    }

    /** Starts listening for the history replies. */
    public synchronized void init() {
        if (!registered) {
            // Replies come through this callback on the reader thread, not the main thread.
            channel.register(RspMarketHistoryIntervalData.class, historyCallback);
            registered = true;
        }
    }

    /** Ends the loader: a day that a reply thread finishes afterwards reaches no listener. */
    public synchronized void release() {
        // Resetting first cancels posted listener calls before the listener is cleared.
        reset();
        listener = null;
        if (registered) {
            channel.unregister(RspMarketHistoryIntervalData.class, historyCallback);
            registered = false;
        }
    }

    /** Drops the loaded days and any request still running. */
    public synchronized void reset() {
        mainHandler.removeCallbacksAndMessages(null);
        requestId = -1;
        day = -1;
        received.clear();
        days.clear();
        lastTimeKey = null;
        for (int i = 0; i < DAYS; i++) {
            dayMinutes.set(i, new LinkedHashMap<String, MinuteBar>());
        }
    }

    public synchronized void setContract(RspMarketContract contract) {
        this.contract = contract;
    }

    /** Loads the trading day given and the four before it, one after the other. */
    public void loadData(LevelTime levelTime) {
        String allowTradeTime;
        synchronized (this) {
            if (contract == null || levelTime == null || levelTime.getStartTime() == null) {
                return;
            }
            init();
            // Cancels the previous run's timeout and retries; the day maps are not cleared, so
            // each slot shows its old minutes until its day is loaded again.
            mainHandler.removeCallbacksAndMessages(null);
            received.clear();
            days.clear();
            LevelTime current = levelTime;
            // Each step goes back to the previous weekday: given a Monday, the list holds Monday,
            // Friday, Thursday, Wednesday and Tuesday.
            for (int i = 0; i < DAYS; i++) {
                days.add(current);
                current = previousTradingDay(current);
            }
            allowTradeTime = contract.getAllowTradeTime();
        }
        final String tradeTime = allowTradeTime;
        // The sessions reach the listener before any day's minutes, since this post is queued
        // ahead of dayLoaded's posts.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onTradeTimeChanged(tradeTime);
                }
            }
        });
        // Called outside the lock; loadDay takes the monitor itself.
        loadDay(0);
    }

    private static LevelTime previousTradingDay(LevelTime levelTime) {
        LevelTime previous = levelTime.getPreDayLevelTime(levelTime);
        Calendar calendar = Calendar.getInstance();
        // The weekday is read from the span's start time in the default time zone; at most seven
        // more steps back are taken.
        for (int i = 0; i < 7; i++) {
            calendar.setTime(previous.getStartTime());
            int weekday = calendar.get(Calendar.DAY_OF_WEEK);
            if (weekday != Calendar.SATURDAY && weekday != Calendar.SUNDAY) {
                break;
            }
            previous = previous.getPreDayLevelTime(previous);
        }
        return previous;
    }

    /** A finished day comes from the cache when it is there, else from the server. */
    private void loadDay(int index) {
        List<RspMarketHistoryIntervalData> cached = null;
        synchronized (this) {
            // Past the last day the chain ends with day -1.
            if (index >= days.size()) {
                day = -1;
                return;
            }
            day = index;
            LevelTime level = days.get(index);
            // Day 0 is never read from the cache, as it may still be trading.
            if (index > 0 && context != null) {
                cached = MinuteCacheManager.getInstance().read(context, contract, tag, dayName(level));
            }
            // A cache file with no bars counts as a miss.
            if (cached == null || cached.isEmpty()) {
                received.clear();
                sendAttempts = 0;
                send();
                return;
            }
        }
        // Cached days chain by recursion on the calling thread: dayLoaded calls loadDay for the
        // next index.
        dayLoaded(index, cached, false);
    }

    private synchronized void send() {
        LevelTime level = days.get(day);
        // One bar per minute of the span: a 09:00-15:00 span asks for 360; Math.max keeps the
        // count at 1 for an empty span.
        int minutes = (int) ((level.getEndTime().getTime() - level.getStartTime().getTime()) / 60000);
        ReqMarketHistoryIntervalData request = ReqMarketHistoryIntervalData.newBuilder()
                .setExchangeNo(contract.getExchangeNo())
                .setCommodityNo(contract.getCommodityNo())
                .setContractNo(contract.getContractNo())
                .setTimeUnit(EnumTimeUnit.OneMinute)
                .setInterval(1)
                .setEndTime(DateUtils.formatDateTime(level.getEndTime()))
                .setCount(Math.max(1, minutes))
                .build();
        // A negative id means the channel refused the request, and no reply will come.
        requestId = channel.send(ROUTE, request);
        if (requestId < 0) {
            if (++sendAttempts < SEND_ATTEMPTS) {
                final int index = day;
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (MinuteDataLoader.this) {
                            // Skips the retry when the chain has moved to another day or a request
                            // is already pending.
                            if (day == index && requestId < 0) {
                                send();
                            }
                        }
                    }
                }, RETRY_MILLIS);
            } else {
                day = -1;
            }
            return;
        }
        mainHandler.postDelayed(timeout, TIMEOUT_MILLIS);
    }

    private void onHistory(RspMarketHistoryIntervalData response) {
        List<RspMarketHistoryIntervalData> bars;
        int index;
        synchronized (this) {
            RspBaseInfo info = response.getBaseInfo();
            // Replies to earlier or foreign requests carry another id and are ignored.
            if (requestId < 0 || info.getRequestId() != requestId) {
                return;
            }
            if (!info.getBlsLast()) {
                received.add(response);
                return;
            }
            mainHandler.removeCallbacks(timeout);
            // An error reply yields an empty bar list; the day still loads, with no prices, and
            // the chain goes on.
            if (info.hasErrInfo() && info.getErrInfo().getErrorID() != 0) {
                received.clear();
            }
            bars = new ArrayList<>(received);
            received.clear();
            requestId = -1;
            // The index is captured under the lock, because day may change once it is released.
            index = day;
        }
        dayLoaded(index, bars, true);
    }

    private void dayLoaded(int index, List<RspMarketHistoryIntervalData> bars, boolean fromServer) {
        Map<String, MinuteBar> minutes;
        synchronized (this) {
            // After reset days is empty, so a day finished late by a reply thread is dropped here.
            if (index < 0 || index >= days.size()) {
                return;
            }
            LevelTime level = days.get(index);
            String[] last = new String[1];
            minutes = buildDay(level, bars, last);
            dayMinutes.set(index, minutes);
            if (index == 0) {
                lastTimeKey = last[0];
            }
            // Only days whose end time has passed and that came from the server with bars are
            // written, so days read from the cache are not rewritten.
            boolean finished = level.getEndTime().getTime() <= System.currentTimeMillis();
            if (fromServer && index > 0 && finished && context != null && !bars.isEmpty()) {
                MinuteCacheManager.getInstance().write(context, contract, tag, dayName(level), bars);
            }
        }
        final NotificationEvent event = new NotificationEvent();
        event.setTypeName("Minute_History_Data");
        event.setFlagInt(index);
        event.setFlagBoolean(true);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onMinuteHistory(event);
                }
            }
        });
        // Moves on to the next day whether or not this one had bars.
        loadDay(index + 1);
    }

    /**
     * Every minute of the day's sessions, filled from the bars. last[0] becomes the key of the
     * latest minute that traded, or the first minute when none did.
     */
    private Map<String, MinuteBar> buildDay(LevelTime level, List<RspMarketHistoryIntervalData> bars, String[] last) {
        String allowTradeTime = contract.getAllowTradeTime();
        Map<String, RspMarketHistoryIntervalData> byMinute = new HashMap<>();
        String lastTraded = null;
        Calendar calendar = Calendar.getInstance();
        for (RspMarketHistoryIntervalData bar : bars) {
            Date time = DateUtils.parse(bar.getBeginTime());
            // Bars outside the span [start, end) or outside the sessions are dropped.
            if (time == null || time.before(level.getStartTime()) || !time.before(level.getEndTime())) {
                continue;
            }
            calendar.setTime(time);
            if (!KLineMerger.inSession(calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE), allowTradeTime)) {
                continue;
            }
            String key = DateUtils.formatMinute(time);
            byMinute.put(key, bar);
            // Minute keys ("yyyy-MM-dd HH:mm") compare as strings in time order, so the greatest
            // key is the latest minute.
            if (lastTraded == null || key.compareTo(lastTraded) > 0) {
                lastTraded = key;
            }
        }
        Map<String, MinuteBar> minutes = new LinkedHashMap<>();
        calendar.setTime(level.getStartTime());
        double totalVolume = 0;
        double turnover = 0;
        float price = 0;
        float avgPrice = 0;
        while (calendar.getTime().before(level.getEndTime())) {
            int minuteOfDay = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
            if (KLineMerger.inSession(minuteOfDay, allowTradeTime)) {
                Date date = calendar.getTime();
                String key = DateUtils.formatMinute(date);
                MinuteBar minute = new MinuteBar();
                minute.setDate(date);
                minute.setTime(date.getTime());
                RspMarketHistoryIntervalData bar = byMinute.get(key);
                // Minutes after the latest traded one are left without a price, volume totals or
                // average.
                boolean traded = lastTraded != null && key.compareTo(lastTraded) <= 0;
                if (bar != null) {
                    price = (float) bar.getClose();
                    totalVolume += bar.getVolume();
                    turnover += bar.getClose() * bar.getVolume();
                    // Volume-weighted: bars closing at 10 with volume 2 and at 12 with volume 2
                    // give turnover 44 over volume 4, an average of 11.
                    avgPrice = totalVolume > 0 ? (float) (turnover / totalVolume) : price;
                    minute.setVolume(bar.getVolume());
                }
                // Minutes before the first trade have price 0 and also stay unset.
                if (traded && price != 0) {
                    minute.setPrice(price);
                    minute.setAvgPrice(avgPrice);
                    minute.setTotalVolume(totalVolume);
                    minute.setTurnover(turnover);
                    minute.setCumulativeVolume(totalVolume);
                }
                // The first session minute is the fallback key until a traded minute overrides it
                // below.
                if (last[0] == null) {
                    last[0] = key;
                }
                minutes.put(key, minute);
            }
            calendar.add(Calendar.MINUTE, 1);
        }
        if (lastTraded != null) {
            last[0] = lastTraded;
        }
        return minutes;
    }

    private static String dayName(LevelTime level) {
        // The start time names the cache file, so each of a contract's days has its own file.
        return DateUtils.format(level.getStartTime(), "yyyyMMdd_HHmm");
    }

    /** The current day's minutes. */
    public synchronized Map<String, MinuteBar> getBaseMinutes() {
        // Returns a copy, so callers on other threads never see the map a reply thread is
        // replacing.
        return new LinkedHashMap<>(dayMinutes.get(0));
    }

    /** Key of the current day's latest traded minute. */
    public synchronized String getLastTimeKey() {
        return lastTimeKey;
    }

    /**
     * Session 1 to 4 are the days 1 to 4 before the current one.
     */
    public synchronized Map<String, MinuteBar> getSession1Minutes() {
        return new LinkedHashMap<>(dayMinutes.get(1));
    }

    public synchronized Map<String, MinuteBar> getSession2Minutes() {
        return new LinkedHashMap<>(dayMinutes.get(2));
    }

    public synchronized Map<String, MinuteBar> getSession3Minutes() {
        return new LinkedHashMap<>(dayMinutes.get(3));
    }

    public synchronized Map<String, MinuteBar> getSession4Minutes() {
        return new LinkedHashMap<>(dayMinutes.get(4));
    }
}
