package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garrorix.smstar.Bean.KLineBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ML.Domain.History.DomainModel.ReqMarketHistoryIntervalDataOuterClass.ReqMarketHistoryIntervalData;
import ML.Domain.History.DomainModel.RspMarketHistoryIntervalDataOuterClass.RspMarketHistoryIntervalData;
import ML.Models.RspBaseInfoOuterClass.RspBaseInfo;
import api.TradeApi;
import app.ui.dialog.SessionManager;
import callback.ResponseCallback;
import kline.KLinePeriod;
import marketfront.api.Models.RspMarketContractOuterClass.RspMarketContract;
import marketfront.api.Models.SendMarketResposeOuterClass.SendMarketRespose;

/**
 * Loads the K-line bars of one contract and period from the history channel
 * ("History/ReqMarketHistoryIntervalData", replies RspMarketHistoryIntervalData oldest first and
 * an empty last one): load() fetches the newest page, loadMore(time) the page before a bar's
 * start. The bars are kept in the cache file of the contract and period (KLineCacheManager, by
 * tag), and older cached bars that join the newest page are handed over with it. Quotes that
 * arrive before the first page are held back and passed on after it. Results reach the callback
 * on the channel's thread (timeouts on the main thread).
 */
public class KLineDataLoader {

    public interface KLineDataCallback {

        /** The contract's trading sessions, before its bars. */
        void onAllowTradeTime(String allowTradeTime);

        /** Bars, oldest first: the first page, or an older page to put in front. */
        void onHistoryLoaded(List<RspMarketHistoryIntervalData> dataList);

        /** Quotes of the contract to merge into the bars. */
        void onMarketSnapshot(List<SendMarketRespose> responses);

        /** A quote opened a new bar. */
        void onChartUpdated();

        /** An older page was put in front: redraw a little later. */
        void onDelayedUpdate();

        /** There are no bars before the requested time. */
        void onNoMoreData();

        /** The contract has no bars: show an empty chart. */
        void onClearChart();

        /** The first page did not arrive: load everything again. */
        void onReload();

        /** A request ended, with or without bars. */
        void onLoadFinished();
    }

    private static final String ROUTE = "History/ReqMarketHistoryIntervalData";
    private static final int PAGE = 300;
    private static final int CACHE_LIMIT = 3000;
    private static final long TIMEOUT_MILLIS = 15000;
    private static final long RETRY_MILLIS = 1000;
    private static final int SEND_ATTEMPTS = 20;
    private static final long RELOAD_DELAY_MILLIS = 3000;

    /** The cache file of the current contract and period. */
    public File fileIndex;

    private final Context context;
    private final TradeApi channel;
    private final String tag;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final KLineCacheManager cacheManager = new KLineCacheManager();

    private RspMarketContract contract;
    private KLinePeriod period;
    private KLineDataCallback callback;

    private boolean registered;
    private boolean loading;
    private boolean loadingMore;
    private boolean firstPageLoaded;
    private int requestId = -1;
    private String requestEndTime = "";
    private int sendAttempts;
    private String noMoreBefore;
    private long lastBarEnd;
    private final List<RspMarketHistoryIntervalData> received = new ArrayList<>();
    /** The bars known so far for the cache, oldest first. */
    private final List<RspMarketHistoryIntervalData> bars = new ArrayList<>();
    private final List<SendMarketRespose> pendingQuotes = new ArrayList<>();

    private final ResponseCallback<RspMarketHistoryIntervalData> historyCallback = new ResponseCallback<RspMarketHistoryIntervalData>() {
        @Override
        public void onResponse(RspMarketHistoryIntervalData response) {
            onHistory(response);
        }

        /** On the reader thread: gathering the bars is kept off the main thread. */
        @Override
        public boolean callOnMainThread() {
            return false;
        }
    };

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            fail();
        }
    };

    /**
     * @param channel the history channel; when another channel is given, the session's history
     *                channel is used
     * @param tag     cache tag: "KLine" or "OrderKLine"
     */
    public KLineDataLoader(Context context, TradeApi channel, RspMarketContract contract, String tag) {
        this.context = context == null ? null : context.getApplicationContext();
        this.channel = channel != null && "history".equals(channel.getName()) ? channel : SessionManager.getInstance().getHistorySession();
        this.contract = contract;
        this.tag = tag;
    }

    public void setCallback(KLineDataCallback callback) {
        this.callback = callback;
    }

    /** Starts listening for the history replies. */
    public synchronized void init() {
        if (!registered) {
            channel.register(RspMarketHistoryIntervalData.class, historyCallback);
            registered = true;
        }
    }

    /** Stops listening and drops what is pending. */
    public synchronized void release() {
        reset();
        if (registered) {
            channel.unregister(RspMarketHistoryIntervalData.class, historyCallback);
            registered = false;
        }
    }

    /** Forgets the current request, the bars and the held-back quotes. */
    public synchronized void reset() {
        mainHandler.removeCallbacksAndMessages(null);
        requestId = -1;
        loading = false;
        loadingMore = false;
        firstPageLoaded = false;
        noMoreBefore = null;
        lastBarEnd = 0;
        received.clear();
        bars.clear();
        pendingQuotes.clear();
        fileIndex = null;
    }

    public synchronized void setContract(RspMarketContract contract) {
        this.contract = contract;
    }

    public synchronized void setPeriod(KLinePeriod period) {
        this.period = period;
    }

    public synchronized boolean isLoading() {
        return loading || loadingMore;
    }

    public synchronized void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    /** Requests the newest page of bars. */
    public void load() {
        String allowTradeTime;
        synchronized (this) {
            if (contract == null || period == null) {
                return;
            }
            init();
            if (context != null) {
                fileIndex = cacheManager.createFileIndex(context, contract, period, tag);
                loadIndex(context, contract, fileIndex);
            }
            allowTradeTime = contract.getAllowTradeTime();
        }
        if (callback != null) {
            callback.onAllowTradeTime(allowTradeTime);
        }
        request("");
    }

    /** Requests the page of bars before the given bar start ("yyyy-MM-dd HH:mm:ss"). */
    public void loadMore(String time) {
        synchronized (this) {
            // Nothing to ask while the first page is missing or a request runs, nor again for a
            // bar already known to be the first one.
            boolean ask = contract != null && period != null && firstPageLoaded && !loading
                    && !(time != null && time.equals(noMoreBefore));
            if (ask) {
                request(time == null ? "" : time);
                return;
            }
            loadingMore = false;
        }
        if (callback != null) {
            callback.onLoadFinished();
        }
    }

    private synchronized void request(String endTime) {
        mainHandler.removeCallbacks(timeout);
        requestEndTime = endTime;
        received.clear();
        loading = true;
        sendAttempts = 0;
        send();
    }

    private synchronized void send() {
        ReqMarketHistoryIntervalData request = ReqMarketHistoryIntervalData.newBuilder()
                .setExchangeNo(contract.getExchangeNo())
                .setCommodityNo(contract.getCommodityNo())
                .setContractNo(contract.getContractNo())
                .setTimeUnit(period.getTimeUnit())
                .setInterval(period.getInterval())
                .setEndTime(requestEndTime)
                .setCount(PAGE)
                .build();
        requestId = channel.send(ROUTE, request);
        if (requestId < 0) {
            // The channel is not connected (yet): try again shortly.
            if (++sendAttempts < SEND_ATTEMPTS) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (KLineDataLoader.this) {
                            if (loading && requestId < 0) {
                                send();
                            }
                        }
                    }
                }, RETRY_MILLIS);
                return;
            }
            mainHandler.post(timeout);
            return;
        }
        mainHandler.postDelayed(timeout, TIMEOUT_MILLIS);
    }

    private void onHistory(RspMarketHistoryIntervalData response) {
        List<RspMarketHistoryIntervalData> page;
        boolean first;
        boolean error;
        synchronized (this) {
            RspBaseInfo info = response.getBaseInfo();
            if (requestId < 0 || info.getRequestId() != requestId) {
                return;
            }
            if (!info.getBlsLast()) {
                received.add(response);
                return;
            }
            mainHandler.removeCallbacks(timeout);
            error = info.hasErrInfo() && info.getErrInfo().getErrorID() != 0;
            if (error) {
                received.clear();
            }
            page = new ArrayList<>(received);
            received.clear();
            requestId = -1;
            first = !firstPageLoaded;
        }
        if (error) {
            fail();
            return;
        }
        if (first) {
            firstPage(page);
        } else {
            olderPage(page);
        }
    }

    private void firstPage(List<RspMarketHistoryIntervalData> page) {
        List<RspMarketHistoryIntervalData> all;
        List<SendMarketRespose> quotes;
        synchronized (this) {
            all = joinCache(page);
            bars.clear();
            bars.addAll(all);
            firstPageLoaded = true;
            loading = false;
            quotes = new ArrayList<>(pendingQuotes);
            pendingQuotes.clear();
            lastBarEnd = all.isEmpty() ? 0 : time(all.get(all.size() - 1).getEndTime());
        }
        saveIndex(context, contract, fileIndex);
        if (callback == null) {
            return;
        }
        if (all.isEmpty()) {
            callback.onClearChart();
        } else {
            callback.onHistoryLoaded(all);
            if (!quotes.isEmpty()) {
                callback.onMarketSnapshot(quotes);
            }
        }
        callback.onLoadFinished();
    }

    private void olderPage(List<RspMarketHistoryIntervalData> page) {
        synchronized (this) {
            loading = false;
            loadingMore = false;
            if (page.isEmpty()) {
                noMoreBefore = requestEndTime;
            } else {
                bars.addAll(0, page);
            }
        }
        if (!page.isEmpty()) {
            saveIndex(context, contract, fileIndex);
        }
        if (callback == null) {
            return;
        }
        if (page.isEmpty()) {
            callback.onNoMoreData();
        } else {
            callback.onHistoryLoaded(page);
            callback.onDelayedUpdate();
        }
        callback.onLoadFinished();
    }

    /**
     * The cached bars older than the page in front of it, when the cache holds the page's first
     * bar (so nothing is missing in between); else just the page.
     */
    private List<RspMarketHistoryIntervalData> joinCache(List<RspMarketHistoryIntervalData> page) {
        List<RspMarketHistoryIntervalData> all = new ArrayList<>();
        if (!page.isEmpty()) {
            String first = page.get(0).getBeginTime();
            boolean joins = false;
            for (RspMarketHistoryIntervalData bar : bars) {
                if (bar.getBeginTime().equals(first)) {
                    joins = true;
                    break;
                }
            }
            if (joins) {
                for (RspMarketHistoryIntervalData bar : bars) {
                    if (bar.getBeginTime().compareTo(first) < 0) {
                        all.add(bar);
                    }
                }
            }
        }
        all.addAll(page);
        return all;
    }

    /** A request that got no answer or an error: a first page is loaded again by the screen, a later one may be asked for again. */
    private void fail() {
        boolean first;
        synchronized (this) {
            if (!loading) {
                return;
            }
            first = !firstPageLoaded;
            requestId = -1;
            loading = false;
            loadingMore = false;
            received.clear();
        }
        if (callback == null) {
            return;
        }
        callback.onLoadFinished();
        if (first) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onReload();
                    }
                }
            }, RELOAD_DELAY_MILLIS);
        }
    }

    /**
     * Quotes to merge into the bars: those of the contract are passed on, or held back until the
     * first page is there.
     */
    public void appendMarketResponses(List<SendMarketRespose> responses) {
        List<SendMarketRespose> quotes = new ArrayList<>();
        boolean newBar = false;
        synchronized (this) {
            if (responses == null || contract == null) {
                return;
            }
            for (SendMarketRespose response : responses) {
                if (isOfContract(response)) {
                    quotes.add(response);
                }
            }
            if (quotes.isEmpty()) {
                return;
            }
            if (!firstPageLoaded) {
                pendingQuotes.addAll(quotes);
                return;
            }
            if (lastBarEnd > 0 && period != null) {
                for (SendMarketRespose quote : quotes) {
                    Date time = DateUtils.parse(quote.getUpdateTime());
                    if (time != null && time.getTime() >= lastBarEnd) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(time);
                        lastBarEnd = KLineMerger.bounds(calendar, period.getTimeUnit(), Math.max(1, period.getInterval()))[1].getTimeInMillis();
                        newBar = true;
                    }
                }
            }
        }
        if (callback != null) {
            callback.onMarketSnapshot(quotes);
            if (newBar) {
                callback.onChartUpdated();
            }
        }
    }

    private boolean isOfContract(SendMarketRespose response) {
        String contractNo = response.getContractNo().isEmpty() ? response.getInstrumentID() : response.getContractNo();
        String exchangeNo = response.getExchangeNo().isEmpty() ? response.getExchangeID() : response.getExchangeNo();
        return contract.getCommodityNo().equals(response.getCommodityNo()) && contract.getContractNo().equals(contractNo)
                && (exchangeNo.isEmpty() || contract.getExchangeNo().equals(exchangeNo));
    }

    /**
     * The chart's bars: start and end times as the server gives them, and as latest-price time
     * the end of a finished bar or now for the running one.
     */
    public ArrayList<KLineBean> buildKLines(List<RspMarketHistoryIntervalData> dataList, KLinePeriod period) {
        ArrayList<KLineBean> list = new ArrayList<>();
        if (dataList == null) {
            return list;
        }
        long now = System.currentTimeMillis();
        for (RspMarketHistoryIntervalData data : dataList) {
            KLineBean bean = new KLineBean();
            bean.strAllDate = data.getBeginTime();
            bean.strEndDate = data.getEndTime();
            long end = time(data.getEndTime());
            bean.date = end > now ? DateUtils.formatDateTime(new Date(now)) : data.getEndTime();
            bean.open = (float) data.getOpen();
            bean.high = (float) data.getHigh();
            bean.low = (float) data.getLow();
            bean.close = (float) data.getClose();
            bean.vol = data.getVolume();
            bean.totalVol = data.getTotalVolume();
            bean.openInterest = (float) data.getOpenInterest();
            list.add(bean);
        }
        return list;
    }

    /** Writes the bars known so far (the newest CACHE_LIMIT) to the cache file. */
    public void saveIndex(Context context, RspMarketContract contract, File fileIndex) {
        List<RspMarketHistoryIntervalData> copy;
        synchronized (this) {
            if (fileIndex == null || !isLoaderContract(contract)) {
                return;
            }
            copy = new ArrayList<>(bars.subList(Math.max(0, bars.size() - CACHE_LIMIT), bars.size()));
        }
        KLineCacheManager.write(fileIndex, copy);
    }

    /** Reads the cache file's bars as the bars known so far. */
    public void loadIndex(Context context, RspMarketContract contract, File fileIndex) {
        List<RspMarketHistoryIntervalData> cached = KLineCacheManager.read(fileIndex);
        synchronized (this) {
            if (isLoaderContract(contract)) {
                bars.clear();
                bars.addAll(cached);
            }
        }
    }

    private boolean isLoaderContract(RspMarketContract other) {
        return other != null && this.contract != null && KLineCacheManager.contractKey(other).equals(KLineCacheManager.contractKey(this.contract));
    }

    private static long time(String text) {
        Date date = DateUtils.parse(text);
        return date == null ? 0 : date.getTime();
    }
}
