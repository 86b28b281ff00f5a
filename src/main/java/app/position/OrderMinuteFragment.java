/*
 * Shows a minute-by-minute intraday chart for one contract inside MarketActivity, and keeps its
 * last bar updated from live ticks. A loader delivers today's bars and up to four earlier session
 * maps through onMinuteHistory. rebuildMinuteList joins them, oldest first, into minuteList, and
 * drawRunnable hands that list to the chart on the main thread. Tick batches enter through
 * pushHistory and run on a background HandlerThread, where they are filtered to the current
 * contract, deduplicated and sorted. They are then either buffered in pendingHistory until history
 * exists or merged by applyUpdates into the bar at currentIndex, which messages uiHandler to
 * redraw that bar. dataLock coordinates minuteList and currentIndex between the worker thread, the
 * executor used by requestContract and the main thread, where messages 4 and 5 widen or narrow the
 * number of history maps shown.
 */
package app.position;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import app.util.AppExecutor;
import app.util.DateUtils;
import app.util.MathUtil;
import app.util.MinuteDataLoader;
import app.util.PriceFormatter;
import app.util.StringUtils;
import app.bean.MinuteBar;
import app.ui.dialog.MarketCache;
import app.ui.dialog.SharedPrefs;
import app.chart.color.AppSettings;
import app.chart.color.PreferenceKeys;

import com.dalhwkhw.moni.R;
import com.github.mikephil.charting.entity.AnalysisLine;
import com.github.mikephil.charting.entity.IMinuteLine;
import com.garrorix.smstar.Bean.PriceWarningBean;
import com.github.mikephil.charting.utils.DateUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garrorix.smstar.Activity.MarketActivity;
import com.garrorix.smstar.Activity.UseDeviceSizeApplication;
import com.garrorix.smstar.Bean.LevelTime;
import com.garrorix.smstar.Bean.NotificationEvent;
import com.garrorix.smstar.zxchart.OrderMinuteChartView;

import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.locks.ReentrantLock;

import marketfront.api.Models.RspMarketCommodityOuterClass;
import marketfront.api.Models.RspMarketContractOuterClass;
import marketfront.api.Models.SendMarketResposeOuterClass;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 订单分时
 *
 */
public class OrderMinuteFragment extends BaseFragment3 implements MinuteDataLoader.DataListener {
    /** 详情类 */
    private RspMarketContractOuterClass.RspMarketContract contract;
    /**
     * Injected by ViewUtils.inject in createView; initData later gives it uiHandler and all
     * drawing goes through it on the main thread.
     */
    @ViewInject(R.id.minuteChartView) private OrderMinuteChartView chartView;
    /**
     * Set in initViews from getContext and cast to MarketActivity in several places, so this
     * relies on the fragment being hosted by that activity.
     */
    private Context appContext;
    private UseDeviceSizeApplication deviceApp;

    /**
     * Created in initData, reset by resetState, started by requestContract with the current
     * levelTime, and released in onDestroy; this fragment is its DataListener, so results come
     * back through onMinuteHistory and onTradeTimeChanged.
     */
    private MinuteDataLoader minuteLoader;

    /** 合约交易时间 */
    private String allowTradeTime;
    /** 小数点位数 */
    private int priceDecimals;
    /** 最小变动 */
    private double priceUnit;
    /**
     * Rebuilt for each contract with minimum and maximum fraction digits both set to priceDecimals
     * and grouping off; with 2 decimals, 3500 formats as 3500.00 and never as 3,500.00.
     */
    public NumberFormat priceFormat;
    /**
     * Previous settlement price read from the activity; drawRunnable skips drawing while it is 0,
     * and onMinuteHistory retries after 100 ms until it is set.
     */
    private float basePrice;
    /**
     * Built from allowTradeTime in resetState and moved back off a weekend there; its end time is
     * passed to the chart in drawRunnable.
     */
    private LevelTime levelTime;
    /**
     * Date of the first bar in minuteList after each non-empty rebuild; it names the analysis-line
     * file in loadAnalysisLines and is the cutoff in deleteStaleCacheFiles.
     */
    private Date startDate;
    private double accumulatedAmount = 0;

    /**
     * Position in minuteList of the bar that live ticks update; -1 until onMinuteHistory finds
     * currentKey, and shifted by messages 4 and 5 whenever a history map is added to or removed
     * from the front of the list.
     */
    private int currentIndex = -1;
    /**
     * Stays false until the first rebuild in onMinuteHistory; until then the worker thread buffers
     * ticks in pendingHistory and does not merge them.
     */
    private boolean historyLoaded = false;
    /**
     * Incremented on each rebuild in onMinuteHistory and reset to 0 by resetState; applyUpdates
     * does nothing while it is 0.
     */
    private int loadCount;
    /**
     * Ticks received before history loaded, kept deduplicated and time-sorted; applyUpdates puts
     * them at the head of its next batch and empties this list.
     */
    private List<SendMarketResposeOuterClass.SendMarketRespose> pendingHistory;
    private List<SendMarketResposeOuterClass.SendMarketRespose> overflowHistory;

    /**
     * 分时数据源，需要通过 {@link Collections#synchronizedMap(Map)} 包裹，避免并发插入导致结构被破坏。
     */
    private Map<String, MinuteBar> minuteDataMap = Collections.synchronizedMap(new LinkedHashMap<>());
    /**
     * rebuildMinuteList places historyMap4 first and minuteDataMap last, so a higher number sits
     * further back in time; each map is filled by onMinuteHistory for its own flag value.
     */
    private Map<String, MinuteBar> historyMap1 = Collections.synchronizedMap(new LinkedHashMap<>());
    private Map<String, MinuteBar> historyMap2 = Collections.synchronizedMap(new LinkedHashMap<>());
    private Map<String, MinuteBar> historyMap3 = Collections.synchronizedMap(new LinkedHashMap<>());
    private Map<String, MinuteBar> historyMap4 = Collections.synchronizedMap(new LinkedHashMap<>());
    /**
     * 根据 {@link #minuteDataMap} 及各历史数据重新生成的数据源
     */
    private List<MinuteBar> minuteList = new ArrayList<>();
    /**
     * Last minute key the loader reported with today's bars; after every rebuild its position in
     * minuteList becomes currentIndex.
     */
    private String currentKey;

    /**
     * Worker thread for tick batches; dataHandler runs on its looper, and onDestroy quits it.
     */
    private HandlerThread dataThread;
    private Handler dataHandler;
    /**
     * Shared by the worker thread, the executor task in requestContract and the main-thread
     * handlers; message 2 only tries it so that a busy worker makes the redraw be dropped, not
     * queued.
     */
    private ReentrantLock dataLock = new ReentrantLock();
    /**
     * Number of history maps shown, kept between 0 and 4 by messages 4 and 5; set at startup from
     * the stored day count, and loadAnalysisLines reads files only while it is 0.
     */
    private int maxLoadLevel = 0;
    /**
     * Level of the most recent rebuild, passed to the chart as the first argument of setData.
     */
    private int requestLevel = 0;

    /**
     * Both formats are handed to DateUtils.parseTime with each tick's update-time string wherever
     * a tick time is turned into a Date.
     */
    private SimpleDateFormat millisFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    private SimpleDateFormat secondFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Saved analysis lines for this contract and startDate, read from the files directory and
     * passed to the chart.
     */
    private List<AnalysisLine> analysisLines = new ArrayList<>();
    private MarketCache fileStore = new MarketCache();
    private PriceFormatter priceCalculator;
    /**
     * Commodity details from the activity, used by PriceFormatter to get decimal digits and tick
     * size; refreshed in initData and onResume.
     */
    private Map<String, RspMarketCommodityOuterClass.RspMarketCommodity> commodityMap = new HashMap<>();

    /**
     * 构造函数
     *
     * @param contract 详情
     */
    @SuppressLint("ValidFragment") public OrderMinuteFragment(RspMarketContractOuterClass.RspMarketContract contract) {
        // Used only until requestContract, which replaces it with the activity's current contract.
        this.contract = contract;
    }

    /**
     * No-argument form used when the framework recreates the fragment; contract stays null until
     * requestContract reads it from the activity.
     */
    public OrderMinuteFragment() {
    }

    /**
     * 每次切换合约时会调用，需要处理那些和合约数据有关联的变量
     */
    private synchronized void resetState() {
        // Per-contract values are derived only when a contract exists; an exception is printed and
        // leaves the previous values in place.
        if (contract != null) {
            try {
                allowTradeTime = contract.getAllowTradeTime();
                priceCalculator = new PriceFormatter(appContext, contract.getExchangeNo(), contract.getCommodityNo(), commodityMap);
                priceDecimals = priceCalculator.getDecimalDigits();
                priceUnit = priceCalculator.getTickSize();
                priceFormat = NumberFormat.getNumberInstance();
                priceFormat.setMinimumFractionDigits(priceDecimals);
                priceFormat.setMaximumFractionDigits(priceDecimals);
                priceFormat.setGroupingUsed(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The base price is read again for each contract because the chart is drawn relative to
        // it, and drawing waits while it is 0.
        if (getActivity() != null) {
            basePrice = (float) ((MarketActivity) getActivity()).getPreSettlementPrice();
        }
        // Clearing the index, the flags and every map means applyUpdates stays inactive until
        // onMinuteHistory rebuilds for the new contract.
        currentIndex = -1;
        historyLoaded = false;
        loadCount = 0;
        if (pendingHistory != null) {
            pendingHistory.clear();
        }
        if (overflowHistory != null) {
            overflowHistory.clear();
        }
        if (minuteDataMap != null) {
            minuteDataMap.clear();
        }
        if (historyMap1 != null) {
            historyMap1.clear();
        }
        if (historyMap2 != null) {
            historyMap2.clear();
        }
        if (historyMap3 != null) {
            historyMap3.clear();
        }
        if (historyMap4 != null) {
            historyMap4.clear();
        }
        if (minuteList != null) {
            minuteList.clear();
        }
        // 开始时间落在周末时，取前一天的交易时间
        levelTime = new LevelTime(appContext, allowTradeTime);
        // Calendar.SUNDAY is 1 and Calendar.SATURDAY is 7; the Sunday check runs first so that a
        // start moved back from Sunday is checked again against Saturday.
        Calendar calendar = levelTime.getCalendar();
        if (null != levelTime.getStartTime()) {
            calendar.setTime(levelTime.getStartTime());
            if (calendar.get(Calendar.DAY_OF_WEEK) == 1) {
                levelTime = levelTime.getPreDayLevelTime(levelTime);
            }
            calendar.setTime(levelTime.getStartTime());
            if (calendar.get(Calendar.DAY_OF_WEEK) == 7) {
                levelTime = levelTime.getPreDayLevelTime(levelTime);
            }
        }
        // 先重置为默认值
        minuteLoader.reset();
    }

    /**
     * 把行情数据合并到当前分时数据中
     *
     * @param sendMarketResposeList 实时推送数据 和 历史数据
     */
    private synchronized void applyUpdates(List<SendMarketResposeOuterClass.SendMarketRespose> sendMarketResposeList) {
        // 将等待转化的历史数据放到实时数据的头部
        if (loadCount < 1 || minuteList == null) {
            // Returns before any rebuild has produced bars; loadCount is raised in onMinuteHistory
            // together with historyLoaded.
            return;
        }
        // Buffered early ticks are older than this batch, so they are put at index 0 to keep the
        // merge in time order.
        if (pendingHistory != null && !pendingHistory.isEmpty()) {
            sendMarketResposeList.addAll(0, pendingHistory);
            pendingHistory.clear();
        }
        // 如果没有 实时数据 和 历史数据，则不执行下面的逻辑
        if (sendMarketResposeList != null && !sendMarketResposeList.isEmpty()) {
            if (overflowHistory == null) {
                overflowHistory = new ArrayList<>();
            }
            // With currentIndex -1 no current bar is known, so the whole batch is skipped and no
            // redraw is posted.
            if (currentIndex != -1) {
                // Sorting today's keys as strings gives the earliest and latest day; the day is
                // the text before the first space of each key.
                Set<String> keys = minuteDataMap.keySet();
                TreeSet<String> treeSet = new TreeSet<>(keys);
                String startKey = treeSet.first();
                String endKey = treeSet.last();
                String startDay = startKey.substring(0, startKey.indexOf(" "));
                String endDay = endKey.substring(0, endKey.indexOf(" "));
                MinuteBar currentData = minuteList.get(currentIndex);
                long startTime = 0;
                long endTime = 0;
                for (int i = 0, size = sendMarketResposeList.size(); i < size; i++) {
                    SendMarketResposeOuterClass.SendMarketRespose sendMarketRespose = sendMarketResposeList.get(i);
                    // trimToMinute cuts at the last colon, so a time ending 10:15:30.500 gives a
                    // key ending 10:15, and updateTime puts :30.500 back on whichever key is
                    // finally chosen.
                    String updateKey = trimToMinute(sendMarketRespose.getUpdateTime());
                    String updateTime = updateKey + sendMarketRespose.getUpdateTime().substring(sendMarketRespose.getUpdateTime().lastIndexOf(":"));
                    // 如果分时数据源中不存在该key
                    if (!minuteDataMap.containsKey(updateKey)) {
                        String testKey;
                        Calendar calendar = new GregorianCalendar();
                        // The suffix starts at the last space, so it keeps the leading space and
                        // joins directly onto a day string.
                        String suffix = updateKey.substring(updateKey.lastIndexOf(" "));
                        testKey = startDay + suffix;
                        String endKey1 = endDay + suffix;
                        // 在startDay 和 endDay 的时间区间内，查找同一时刻存在的key
                        while (DateUtils.parseMinute(testKey).getTime() <= DateUtils.parseMinute(endKey1).getTime()) {
                            if (minuteDataMap.containsKey(testKey)) {
                                updateKey = testKey;
                                updateTime = updateKey + sendMarketRespose.getUpdateTime().substring(sendMarketRespose.getUpdateTime().lastIndexOf(":"));
                                break;
                            }
                            calendar.setTime(DateUtils.parseMinute(testKey));
                            calendar.add(Calendar.DATE, 1);
                            testKey = DateUtils.formatMinute(calendar.getTime());
                        }
                    }
                    // Tick time in milliseconds; the current bar covers its start time up to, but
                    // not including, 60000 ms later.
                    startTime = DateUtils.parseTime(millisFormat, secondFormat, updateTime).getTime();
                    endTime = currentData.getDate().getTime() + 60000; // 一分钟后的时间戳
                    // 时间落在当前分钟内
                    if (startTime >= currentData.getDate().getTime() && startTime < endTime) {
                        // A last price of 0 leaves the bar's previous price unchanged.
                        if (sendMarketRespose.getLastPrice() != 0) {
                            minuteDataMap.get(updateKey).setPrice((float) sendMarketRespose.getLastPrice());
                        }
                        // The volume for this minute is the tick's running total minus the
                        // previous bar's running total. For example, 1250 minus 1200 gives 50.
                        // At the first bar, or when the previous bar's total is 0, there is
                        // nothing to subtract from, so the tick's own volume is used instead.
                        int currentVolume = currentIndex == 0 ? sendMarketRespose.getVolume() : sendMarketRespose.getTotalVolume() - (int) minuteList.get(currentIndex - 1).getTotalVolume();
                        if (currentIndex > 0 && minuteList.get(currentIndex - 1).getTotalVolume() == 0) {
                            currentVolume = sendMarketRespose.getVolume();
                        }
                        // 成交量当前分钟成交的实时量
                        minuteDataMap.get(updateKey).setVolume(currentVolume);
                        // 成交总量
                        minuteDataMap.get(updateKey).setTotalVolume(sendMarketRespose.getTotalVolume());
                        // 成交金额
                        minuteDataMap.get(updateKey).setTurnover(findLastValue(currentIndex - 1) + sendMarketRespose.getLastPrice() * currentVolume);
                        // 累计成交量
                        minuteDataMap.get(updateKey).setCumulativeVolume(findLastTurnover(currentIndex - 1) + currentVolume);
                        // 先计算新的均价,必须要累计成交量大于0
                        if (minuteDataMap.get(updateKey).getSumVolume() > 0) {
                            // 更新当前均价
                            minuteDataMap.get(updateKey).setAvgPrice((float) MathUtil.divide(minuteDataMap.get(updateKey).getTurnover(), minuteDataMap.get(updateKey).getSumVolume()));
                            // 均价为0
                            if (minuteDataMap.get(updateKey).getAvgPrice() <= 0) {
                                // The average is turnover divided by cumulative volume, for
                                // example 35000 over 10 gives 3500. A non-positive result falls
                                // back to the nearest nonzero average before this bar.
                                minuteDataMap.get(updateKey).setAvgPrice(findLastAvgPrice(currentIndex - 1));
                            }
                        } else { // 否则均价和上一个相同
                            // With no cumulative volume yet, the bar carries the last known
                            // average forward.
                            minuteDataMap.get(updateKey).setAvgPrice(findLastAvgPrice(currentIndex - 1));
                        }
                        // The bar is written back so minuteList and minuteDataMap keep the same
                        // object at this position.
                        minuteList.set(currentIndex, minuteDataMap.get(updateKey));
                        // Refreshing currentData makes the next tick in the batch compare against
                        // the bar just updated.
                        currentData = minuteList.get(currentIndex);
                    }
                    else if (startTime >= currentData.getDate().getTime() && !StringUtils.isEmpty(updateKey) && minuteDataMap.containsKey(updateKey)) {
                        // 120000 ms is two minutes. A tick less than two minutes past the current
                        // bar moves on to the next bar. A later one is located by its minute key;
                        // if that key is not in minuteList the tick is skipped and the current bar
                        // stays.
                        int previousIndex = currentIndex;
                        if (startTime - currentData.getDate().getTime() < 120000) { // 相差不足两分钟则取下一个索引，否则按时间查找
                            currentIndex = currentIndex + 1;
                        } else {
                            // findIndexOfTime searches minuteList for the key, so a jump across a
                            // gap lands on the matching bar, if there is one.
                            currentIndex = findIndexOfTime(updateKey);
                        }
                        if (currentIndex != -1) {
                            // date holds the minute start and time the exact moment; a tick at
                            // 10:16:05.200 gets a date of 10:16:00.000 and a time with the full
                            // milliseconds.
                            minuteDataMap.get(updateKey).setDate(DateUtils.parseMinute(DateUtils.formatMinute(DateUtils.parseTime(millisFormat, secondFormat, updateTime))));
                            minuteDataMap.get(updateKey).setTime(DateUtils.parseTime(millisFormat, secondFormat, updateTime).getTime());
                            // 找到了索引，更新当前分钟和线的数据
                            if (sendMarketRespose.getLastPrice() != 0) {
                                minuteDataMap.get(updateKey).setPrice((float) sendMarketRespose.getLastPrice());
                            }
                            // Same per-minute volume rule as the in-minute branch: the tick's
                            // running total minus the previous bar's, or the tick's own volume
                            // when that total is 0.
                            int currentVolume = sendMarketRespose.getTotalVolume() - (int) minuteList.get(currentIndex - 1).getTotalVolume();
                            if (minuteList.get(currentIndex - 1).getTotalVolume() == 0) {
                                currentVolume = sendMarketRespose.getVolume();
                            }
                            // 成交量当前分钟成交的实时量
                            minuteDataMap.get(updateKey).setVolume(currentVolume);
                            // 成交总量
                            minuteDataMap.get(updateKey).setTotalVolume(sendMarketRespose.getTotalVolume());
                            // 成交金额
                            minuteDataMap.get(updateKey).setTurnover(findLastValue(currentIndex - 1) + sendMarketRespose.getLastPrice() * currentVolume);
                            // 累计成交量
                            minuteDataMap.get(updateKey).setCumulativeVolume(findLastTurnover(currentIndex - 1) + currentVolume);
                            // 先计算新的均价,必须要累计成交量大于0
                            if (minuteDataMap.get(updateKey).getSumVolume() > 0) {
                                // 更新当前均价
                                minuteDataMap.get(updateKey).setAvgPrice((float) MathUtil.divide(minuteDataMap.get(updateKey).getTurnover(), minuteDataMap.get(updateKey).getSumVolume()));
                                // 均价为0
                                if (minuteDataMap.get(updateKey).getAvgPrice() <= 0) {
                                    minuteDataMap.get(updateKey).setAvgPrice(findLastAvgPrice(currentIndex - 1));
                                }
                            } else { // 否则均价和上一个相同
                                minuteDataMap.get(updateKey).setAvgPrice(findLastAvgPrice(currentIndex - 1));
                            }
                            // Storing the bar at the new index makes it the bar that later ticks
                            // in this batch update.
                            minuteList.set(currentIndex, minuteDataMap.get(updateKey));
                            currentData = minuteList.get(currentIndex);
                        } else {
                            // A key missing from minuteList restores the earlier index, so the
                            // tick is dropped without losing the current position.
                            currentIndex = previousIndex;
                        }
                    }
                }
                // One redraw is posted per batch, carrying the last bar touched; case 2 of
                // uiHandler draws it at currentIndex.
                MinuteBar obj = minuteList.get(currentIndex);
                Message msg = Message.obtain();
                msg.what = 2;
                msg.obj = obj;
                uiHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Joins history maps and today's map oldest first, going back maxFlagInt maps; 2 gives
     * historyMap2, then historyMap1, then today. A value outside 0 to 4 leaves the list empty.
     */
    private synchronized void rebuildMinuteList(int maxFlagInt) {
        minuteList.clear();
        switch (maxFlagInt) {
            case 4:
                minuteList.addAll(historyMap4.values());
                minuteList.addAll(historyMap3.values());
                minuteList.addAll(historyMap2.values());
                minuteList.addAll(historyMap1.values());
                minuteList.addAll(minuteDataMap.values());
                break;
            case 3:
                minuteList.addAll(historyMap3.values());
                minuteList.addAll(historyMap2.values());
                minuteList.addAll(historyMap1.values());
                minuteList.addAll(minuteDataMap.values());
                break;
            case 2:
                minuteList.addAll(historyMap2.values());
                minuteList.addAll(historyMap1.values());
                minuteList.addAll(minuteDataMap.values());
                break;
            case 1:
                minuteList.addAll(historyMap1.values());
                minuteList.addAll(minuteDataMap.values());
                break;
            case 0:
                minuteList.addAll(minuteDataMap.values());
                break;
        }
        if (!minuteList.isEmpty()) {
            // startDate is taken from the first bar so that the analysis-line file and the cache
            // cleanup match the oldest shown day.
            startDate = minuteList.get(0).getDate();
            requestLevel = maxFlagInt;
            // Analysis lines are read only while none are held, and are pushed to the chart only
            // if the file gave some.
            if (analysisLines.size() == 0) {
                loadAnalysisLines();
                if (analysisLines.size() > 0) {
                    chartView.setAnalysisLines(((MarketActivity) appContext).isShowAnalysisLine(), analysisLines);
                }
            }
        } else {
            requestLevel = maxFlagInt;
        }
        // Drawing is posted to the main thread; drawRunnable takes dataLock, so it waits for a
        // caller that still holds it.
        uiHandler.post(drawRunnable);
    }

    /**
     * 初始化HandlerThread
     */
    private void initLoaderThread() {
        // The worker thread is started before its looper is used to build dataHandler.
        dataThread = new HandlerThread("OrderFenshiFragment");
        dataThread.start();
        dataHandler = new Handler(dataThread.getLooper()) {
            @Override public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    // Only what 0 is handled, and pushHistory sends exactly that with a list of
                    // ticks.
                    List<SendMarketResposeOuterClass.SendMarketRespose> sendMarketResposeList = (List<SendMarketResposeOuterClass.SendMarketRespose>) msg.obj;
                    // 过滤掉合约不一致的数据
                    sendMarketResposeList = filterHistoryByContract(sendMarketResposeList);
                    if (sendMarketResposeList == null || sendMarketResposeList.isEmpty()) {
                        return;
                    }
                    // A detached fragment has no activity, and its batch is dropped.
                    MarketActivity activity = (MarketActivity) getActivity();
                    if (activity == null) {
                        return;
                    }
                    if (historyLoaded) {
                        if (msg.what == 0) {
                            try {
                                // The lock is held during the merge, so a redraw message arriving
                                // on the main thread meanwhile is dropped by its tryLock.
                                dataLock.lock();
                                applyUpdates(prepareHistory(sendMarketResposeList));
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                dataLock.unlock();
                            }
                        }
                    } else {
                        // Before history arrives, ticks pile up here and are deduplicated and
                        // re-sorted on every batch, so applyUpdates receives them in time order.
                        if (pendingHistory == null) {
                            pendingHistory = new ArrayList<SendMarketResposeOuterClass.SendMarketRespose>();
                        }
                        pendingHistory.addAll(sendMarketResposeList);
                        pendingHistory = prepareHistory(pendingHistory);
                    }
                }
            }
        };
    }

    /*工具方法*/
    private synchronized int findIndexOfTime(String key) {
        // Linear scan that formats each bar's date as a minute string and returns the first index
        // whose string contains the key; an empty list or no match gives -1.
        if (minuteList != null && !minuteList.isEmpty()) {
            for (int i = 0; i < minuteList.size(); i++) {
                if (DateUtils.formatMinute(minuteList.get(i).getDate()).contains(key)) {
                    return i;
                }
            }
        } else {
            return -1;
        }
        return -1;
    }

    /**
     * Deletes this contract's saved analysis-line files dated before startDate. The name prefix
     * matches loadAnalysisLines: exchange, commodity and contract name for a primary serial, with
     * the contract number added otherwise. The text after the last underscore is read as the date.
     */
    private void deleteStaleCacheFiles() {
        // Nothing is deleted until a rebuild has set startDate.
        if (startDate != null) {
            String parentPath = appContext.getFilesDir().getAbsolutePath() + "/" + "LineAnalysis/Minute";
            File parentFile = new File(parentPath);
            if (parentFile.exists() && parentFile.isDirectory()) {
                File[] files = parentFile.listFiles();
                if (files != null && files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        File file = files[i];
                        String fileName = file.getName();
                        if (contract.getIsPrimarySerial()) {
                            if (fileName.contains(contract.getExchangeNo() + "_" + contract.getCommodityNo() + "_" + contract.getContractName())) {
                                String date = fileName.substring(fileName.lastIndexOf("_") + 1);
                                if (DateUtils.parseMinute(date).getTime() < startDate.getTime()) {
                                    file.delete();
                                }
                            }
                        } else {
                            if (fileName.contains(contract.getExchangeNo() + "_" + contract.getCommodityNo() + "_" + contract.getContractNo() + "_" + contract.getContractName())) {
                                String date = fileName.substring(fileName.lastIndexOf("_") + 1);
                                if (DateUtils.parseMinute(date).getTime() < startDate.getTime()) {
                                    file.delete();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Deduplicates ticks by their exact update-time string, keeping the first of any equal pair
     * because TreeSet.add keeps the existing element. It then orders them by parsed time in
     * milliseconds. A null or empty input is returned unchanged.
     */
    private List<SendMarketResposeOuterClass.SendMarketRespose> prepareHistory(List<SendMarketResposeOuterClass.SendMarketRespose> input) {
        if (input != null && !input.isEmpty()) {
            // 使用 TreeSet 去重，并指定排序规则为按时间字符串排序
            Set<SendMarketResposeOuterClass.SendMarketRespose> treeSet = new TreeSet<SendMarketResposeOuterClass.SendMarketRespose>(
                    new Comparator<SendMarketResposeOuterClass.SendMarketRespose>() {
                        @Override
                        public int compare(SendMarketResposeOuterClass.SendMarketRespose o1, SendMarketResposeOuterClass.SendMarketRespose o2) {
                            return o1.getUpdateTime().compareTo(o2.getUpdateTime());
                        }
                    });
            treeSet.addAll(input);
            // 转成 List 进行后续排序
            input = new ArrayList<>(treeSet);

            // 按照时间戳排序
            Collections.sort(input, new Comparator<SendMarketResposeOuterClass.SendMarketRespose>() {
                @Override
                public int compare(SendMarketResposeOuterClass.SendMarketRespose o1, SendMarketResposeOuterClass.SendMarketRespose o2) {
                    return Long.compare(DateUtils.parseTime(millisFormat, secondFormat, o1.getUpdateTime()).getTime(),
                            DateUtils.parseTime(millisFormat, secondFormat, o2.getUpdateTime()).getTime());
                }
            });
        }
        return input;
    }

    /**
     * 加载划线分析
     */
    private void loadAnalysisLines() {
        // Files are read only while no history maps are shown; the file name ends with startDate
        // formatted by DateUtil.longTimeFormat.
        if (maxLoadLevel == 0) {
            if (startDate == null) {
                return;
            }
            String startTime = DateUtil.longTimeFormat.format(startDate);
            if (startTime != null) {
                String parentPath = appContext.getFilesDir().getAbsolutePath() + "/" + "LineAnalysis/Minute";
                String fileName;
                fileName = contract.getIsPrimarySerial() ?
                        contract.getExchangeNo() + "_" + contract.getCommodityNo() + "_" + contract.getContractName() + "_" + startTime :
                        contract.getExchangeNo() + "_" + contract.getCommodityNo() + "_" + contract.getContractNo() + "_" + contract.getContractName() + "_" + startTime;
                // A null read leaves analysisLines empty after the clear, so lines from an earlier
                // contract or day do not persist.
                List<AnalysisLine> analysisLines = (List<AnalysisLine>) fileStore.readList(parentPath, fileName);
                this.analysisLines.clear();
                if (analysisLines != null) {
                    this.analysisLines.addAll(analysisLines);
                }
            }
        }
    }

    /**
     * 过滤出与当前合约相关的数据
     */
    private synchronized List<SendMarketResposeOuterClass.SendMarketRespose> filterHistoryByContract(List<SendMarketResposeOuterClass.SendMarketRespose> sourceList) {
        // Keeps ticks whose exchange, commodity and instrument IDs, joined without separators,
        // equal the contract's exchange, commodity and contract numbers joined the same way. A
        // null contract yields an empty list, and an item that throws is skipped.
        List<SendMarketResposeOuterClass.SendMarketRespose> list = new ArrayList<>();
        for (int i = 0; i < sourceList.size(); i++) {
            if (contract != null) {
                try {
                    String key = contract.getExchangeNo() + contract.getCommodityNo() + contract.getContractNo();
                    String sendKey = sourceList.get(i).getExchangeID() + sourceList.get(i).getCommodityNo() + sourceList.get(i).getInstrumentID();
                    if (key.equals(sendKey)) {
                        list.add(sourceList.get(i));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    private void requestContract() {
        // The contract is read on the calling thread; reset and loading then run on the shared
        // executor.
        contract = ((MarketActivity) getActivity()).getContract();
        AppExecutor.getInstance().getExecutor().execute(new Runnable() {
            @Override public void run() {
                dataLock.lock();
                try {
                    // resetState must finish first because loadData is given the levelTime it
                    // rebuilds, and the lock stops ticks from merging into half-cleared maps.
                    resetState();
                } finally {
                    dataLock.unlock();
                }
                minuteLoader.setContract(contract);
                minuteLoader.loadData(levelTime);
            }
        });
    }

    private String trimToMinute(String timeStr) {
        // Cuts at the last colon, removing seconds and any milliseconds; a string with no colon
        // makes substring throw.
        return timeStr.substring(0, timeStr.lastIndexOf(":"));
    }

    /** 找到之前the last of 均价 */
    private float findLastAvgPrice(int currentIndex) {
        // Walks back from the given index down to 1, so bar 0 is never examined, and returns the
        // first nonzero average or 0 if none.
        for (int i = currentIndex; i > 0; i--) {
            if (minuteList.get(i).getAvgPrice() != 0) {
                return minuteList.get(i).getAvgPrice();
            }
        }
        return 0;
    }

    /** 找到之前the last of 成交额 */
    private double findLastValue(int currentIndex) {
        // Same backward walk as findLastAvgPrice, returning the nearest nonzero turnover or 0.
        for (int i = currentIndex; i > 0; i--) {
            if (minuteList.get(i).getTurnover() != 0) {
                return minuteList.get(i).getTurnover();
            }
        }
        return 0;
    }

    /** 找到之前the last of 成交量 */
    private double findLastTurnover(int currentIndex) {
        // Same backward walk, returning the nearest nonzero cumulative volume (getSumVolume) or 0.
        for (int i = currentIndex; i > 0; i--) {
            if (minuteList.get(i).getSumVolume() != 0) {
                return minuteList.get(i).getSumVolume();
            }
        }
        return 0;
    }

    /** 转换为图表使用的价格预警对象 */
    private PriceWarningBean toWarningBean(com.garrorix.smstar.Bean.PriceWarningBean source) {
        // Copies exchange, commodity, contract number, contract name and the top and bottom prices
        // into a new bean; a null source gives null.
        if (source == null) {
            return null;
        }
        PriceWarningBean target = new PriceWarningBean();
        target.setExchangeNo(source.getExchangeNo());
        target.setCommodityNo(source.getCommodityNo());
        target.setContractNo(source.getContractNo());
        target.setContractName(source.getContractName());
        target.setPriceTop(source.getPriceTop());
        target.setPriceBottom(source.getPriceBottom());
        return target;
    }
    /**
     * Created on the thread that constructs the fragment and handles chart and worker messages: 7
     * and 8 switch contract through the activity, 4 and 5 change the number of history maps shown,
     * and 2 redraws one bar.
     */
    @SuppressLint("HandlerLeak") private Handler uiHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Both cases pass fixed arguments to the activity's switchAdjacentContract: 7
                // passes 1 and 1, 8 passes 1 and 0.
                case 7:
                    ((MarketActivity) getActivity()).switchAdjacentContract(1, 1);
                    break;
                case 8:
                    ((MarketActivity) getActivity()).switchAdjacentContract(1, 0);
                    break;
                // 加载更早一级的历史数据
                case 4:
                    try {
                        dataLock.lock();
                        // The level rises only when the next older map holds bars; at level 4 no
                        // case matches, so the level is raised to 5 and then clamped back to 4.
                        boolean hasHistory = true;
                        switch (maxLoadLevel) {
                            case 0:
                                if (historyMap1.size() == 0) {
                                    hasHistory = false;
                                }
                                break;
                            case 1:
                                if (historyMap2.size() == 0) {
                                    hasHistory = false;
                                }
                                break;
                            case 2:
                                if (historyMap3.size() == 0) {
                                    hasHistory = false;
                                }
                                break;
                            case 3:
                                if (historyMap4.size() == 0) {
                                    hasHistory = false;
                                }
                                break;
                        }
                        if (hasHistory) {
                            maxLoadLevel += 1;
                            if (maxLoadLevel <= 4) {
                                // After rebuilding, the newly added map sits in front of the
                                // current bar, so the index moves by that map's size: with
                                // currentIndex 30 and 240 bars in historyMap1, going to level 1
                                // gives 270.
                                rebuildMinuteList(maxLoadLevel);
                                if (currentIndex == -1) {
                                    // The current minute is still unknown, so there is nothing to shift.
                                } else if (maxLoadLevel == 1) {
                                    currentIndex = currentIndex + historyMap1.values().size();
                                } else if (maxLoadLevel == 2) {
                                    currentIndex = currentIndex + historyMap2.values().size();
                                } else if (maxLoadLevel == 3) {
                                    currentIndex = currentIndex + historyMap3.values().size();
                                } else if (maxLoadLevel == 4) {
                                    currentIndex = currentIndex + historyMap4.values().size();
                                }
                            } else {
                                // Reached only from level 4, where there is no older map, so the
                                // level stays at 4 without a rebuild.
                                maxLoadLevel = 4;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        dataLock.unlock();
                    }
                    break;
                // 减少一级历史数据
                case 5:
                    try {
                        dataLock.lock();
                        // Going down removes the oldest shown map, so the index drops by its size;
                        // from level 1 to 0 the size of historyMap1 is subtracted. Going below 0
                        // is undone and nothing is rebuilt.
                        maxLoadLevel -= 1;
                        if (maxLoadLevel >= 0) {
                            rebuildMinuteList(maxLoadLevel);
                            if (currentIndex == -1) {
                                // The current minute is still unknown, so there is nothing to shift.
                            } else if (maxLoadLevel == 0) {
                                currentIndex = currentIndex - historyMap1.values().size();
                            } else if (maxLoadLevel == 1) {
                                currentIndex = currentIndex - historyMap2.values().size();
                            } else if (maxLoadLevel == 2) {
                                currentIndex = currentIndex - historyMap3.values().size();
                            } else if (maxLoadLevel == 3) {
                                currentIndex = currentIndex - historyMap4.values().size();
                            }
                        } else {
                            maxLoadLevel = 0;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        dataLock.unlock();
                    }
                    break;
                // 更新当前分钟的数据
                case 2:
                    // 如果子线程还没执行完毕，就丢弃掉，这样避免发生连锁反应，避免出现很多消息堆积
                    if (!dataLock.tryLock()) {
                        return;
                    }
                    try {
                        MarketActivity activity = (MarketActivity) getActivity();
                        if (activity == null) {
                            return;
                        }
                        boolean selected = false;
                        // The bar is drawn as selected only when this fragment is visible and the
                        // activity's current page is 1.
                        if (getUserVisibleHint() && activity.getCurrentPage() == 1) {
                            selected = true;
                        }
                        chartView.updateLine(currentIndex, (IMinuteLine) msg.obj, selected);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        dataLock.unlock();
                    }
                    break;
            }
        }
    };
    /**
     * 绘制具体任务，只会通过 post 方式执行该runnable
     */
    Runnable drawRunnable = new Runnable() {
        @Override public void run() {
            // Nothing is drawn until the base price is known; holding the lock keeps minuteList
            // and currentIndex from changing during setData.
            if (basePrice != 0) {
                dataLock.lock();
                try {
                    chartView.setData(requestLevel, minuteList, startDate, levelTime.getEndTime(), basePrice, allowTradeTime, priceDecimals, priceUnit, accumulatedAmount, currentIndex);
                } finally {
                    dataLock.unlock();
                }
            }
        }
    };

    @Override public void initData() {
        // The worker thread and the minute loader are created before requestContract, because the
        // executor task it starts calls into minuteLoader.
        deviceApp = (UseDeviceSizeApplication) getActivity().getApplication();
        chartView.setHandler(uiHandler);
        chartView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        commodityMap = ((MarketActivity) getActivity()).getCommodityMap();
        if (AppSettings.getCheckDays().equals("0")) {
            // Check-days "0" shows today only. Otherwise the stored level count (default 1) is
            // turned into a 0-based number of extra history maps.
            maxLoadLevel = 1 - 1;
        } else {
            // A stored value of 3, for example, gives level 2, so historyMap2, historyMap1 and
            // today are shown.
            maxLoadLevel = ((Integer) SharedPrefs.get(PreferenceKeys.MINUTE_DAYS, 1)) - 1;
        }
        try {
            initLoaderThread();
            // An exception here is only printed, which leaves minuteLoader or dataHandler possibly
            // null for later calls.
            minuteLoader = new MinuteDataLoader(appContext, getChannel(), contract, "OrderMinute");
            minuteLoader.init();
            minuteLoader.setDataListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestContract();
    }

    @Override public void initViews() {
        // appContext is set here; the EventBus registration pairs with the unregister in
        // onDestroyView.
        appContext = getContext();
        EventBus.getDefault().register(this);
    }

    @Override protected void onVisibleRefresh() {
        try {
            RspMarketContractOuterClass.RspMarketContract contract = ((MarketActivity) getActivity()).getContract();
            // Contracts are compared by exchange, commodity and contract number; the same contract
            // only redraws, while a different one goes through a full reset and reload.
            String contractStr = this.contract.getExchangeNo() + this.contract.getCommodityNo() + this.contract.getContractNo();
            String newContractStr = contract.getExchangeNo() + contract.getCommodityNo() + contract.getContractNo();
            // 同一个合约只刷新界面，否则重新加载
            if (contractStr.equals(newContractStr)) {
                chartView.invalidate();
            } else {
                requestContract();
            }
            if (((MarketActivity) getActivity()).getSendMarketRespose() != null) {
                // This rebuilds the price formatter with the three-argument form, without
                // commodityMap; priceDecimals and priceUnit keep the values set in resetState.
                priceCalculator = new PriceFormatter(appContext, this.contract.getExchangeNo(), this.contract.getCommodityNo());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override protected void onInvisible() {
        super.onInvisible();
    }

    /**
     * @param allowTradeTime 允许交易时间
     */
    @Override public void onTradeTimeChanged(String allowTradeTime) {
        // Only the stored string changes here; levelTime is rebuilt from it at the next
        // resetState.
        this.allowTradeTime = allowTradeTime;
    }

    /**
     * Entry point for tick batches, which are handed to the worker thread as what 0; batches are
     * dropped while dataHandler is null, before initData or after onDestroy.
     */
    public void pushHistory(List<SendMarketResposeOuterClass.SendMarketRespose> obj) {
        Message message = Message.obtain();
        message.what = 0;
        message.obj = obj;
        if (dataHandler != null) {
            dataHandler.sendMessage(message);
        }
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Old analysis files are removed using the last startDate, and then the loader is
        // released. Nulling dataHandler makes later pushHistory calls drop their batches, and
        // quitting the thread discards its queued messages.
        deleteStaleCacheFiles();
        minuteLoader.release();
        dataHandler = null;
        if (dataThread != null) {
            dataThread.quit();
        }
        dataThread = null;
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Clearing both handlers cancels queued redraws, posted drawRunnable calls and the delayed
        // history retry before the view is gone.
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            if (uiHandler != null) {
                uiHandler.removeCallbacksAndMessages(null);
            }
            if (dataHandler != null) {
                dataHandler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据type和flag做不同的处理
     *
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN) public void onNotificationEvent(NotificationEvent event) {
        // Routes chart toggles and overlay data by event type name; most cases pass flagBoolean,
        // DrawLine_Data_Change passes flagInt, and unknown types are ignored.
        String type = event.getTypeName();
        switch (type) {
            case "count_chicangxian_key":
                chartView.setPositionLabelEnabled(event.isFlagBoolean());
                break;
            case "count_guadan_key":
                chartView.setPendingOrdersEnabled(event.isFlagBoolean());
                break;
            case "DrawLine_GuadanData_Change":
                chartView.setPendingOrders(event.isFlagBoolean(), ((MarketActivity) appContext).getConditionOrderDataList());
                break;
            case "DrawLine_Analysis_Change":
                // The analysis file is read again first so that the chart receives the lines
                // currently saved for this day.
                loadAnalysisLines();
                chartView.setAnalysisLines(event.isFlagBoolean(), analysisLines);
                break;
            case "count_huaxianfenxi_key":
                chartView.setAnalysisEnabled(event.isFlagBoolean());
                break;
            case "DrawLine_Warning_Change":
                chartView.setPriceWarning(event.isFlagBoolean(), toWarningBean(((MarketActivity) getActivity()).getWarningBean()));
                break;
            case "count_huaxianxiadan_key":
                chartView.setOpenOrdersEnabled(event.isFlagBoolean());
                break;
            case "count_zhiyingzhisun_key":
                chartView.setStopLossEnabled(event.isFlagBoolean());
                break;
            case "DrawLine_Data_Change":
                chartView.setPositions(event.getFlagInt(), ((MarketActivity) appContext).getPositionData());
                break;
            case "DrawLine_OrderData_Change":
                chartView.setOpenOrders(event.isFlagBoolean(), ((MarketActivity) appContext).getConditionOrders());
                break;
            case "count_warning_key":
                chartView.setPriceWarningEnabled(event.isFlagBoolean());
                break;
            default:
                break;
        }
    }

    @Override public void onResume() {
        super.onResume();
        // The activity's map replaces the local one only when it is non-null, so an earlier map
        // survives a null.
        if (((MarketActivity) getActivity()).getCommodityMap() != null) {
            commodityMap = ((MarketActivity) getActivity()).getCommodityMap();
        }
    }

    public void updateContract(RspMarketContractOuterClass.RspMarketContract contract, int flagInt) {
        // The given contract is overwritten at once because requestContract reads the contract
        // again from the activity.
        this.contract = contract;
        requestContract();
    }

    @Override public void onMinuteHistory(NotificationEvent event) {
        // Flag 0 delivers today's bars together with the last minute key; flags 1 to 4 each fill
        // the history map with the same number.
        if (event.getTypeName().equals("Minute_History_Data")) {
            switch (event.getFlagInt()) {
                case 0:
                    minuteDataMap.clear();
                    minuteDataMap.putAll(minuteLoader.getBaseMinutes());
                    currentKey = minuteLoader.getLastTimeKey();
                    break;
                case 1:
                    historyMap1.clear();
                    historyMap1.putAll(minuteLoader.getSession1Minutes());
                    break;
                case 2:
                    historyMap2.clear();
                    historyMap2.putAll(minuteLoader.getSession2Minutes());
                    break;
                case 3:
                    historyMap3.clear();
                    historyMap3.putAll(minuteLoader.getSession3Minutes());
                    break;
                case 4:
                    historyMap4.clear();
                    historyMap4.putAll(minuteLoader.getSession4Minutes());
                    break;
            }
            // Only levels within the shown range trigger a rebuild, and the rebuild goes back as
            // many maps as the delivered flag.
            if (event.getFlagInt() <= maxLoadLevel) {
                if (basePrice != 0) {
                    rebuildMinuteList(event.getFlagInt());
                    if (!StringUtils.isEmpty(currentKey)) {
                        // Adding history in front moves every bar, so the current bar's position
                        // is searched again after each rebuild.
                        currentIndex = findIndexOfTime(currentKey);
                    }
                    loadCount++;
                    historyLoaded = true;
                    ((MarketActivity) appContext).startFlushAnimation();
                    ((MarketActivity) getActivity()).reloadData();
                } else { // 基准价尚未获取时，延迟100ms后重试
                    // The base price is read again, and the same event is reissued at the full
                    // shown level after 100 ms, so the retry rebuilds with every loaded map once
                    // the price is non-zero.
                    basePrice = (float) ((MarketActivity) getActivity()).getPreSettlementPrice();
                    NotificationEvent params = new NotificationEvent();
                    params.setTypeName("Minute_History_Data");
                    params.setFlagBoolean(true);
                    params.setFlagInt(maxLoadLevel);
                    uiHandler.postDelayed(new Runnable() {
                        @Override public void run() {
                            onMinuteHistory(params);
                        }
                    }, 100);
                }
            }
        }
    }

    @Override public View createView(LayoutInflater inflater) {
        // The layout is inflated without a parent, and injection then fills the @ViewInject chart
        // field.
        View view = inflater.inflate(R.layout.fragment_order_fenshi, null);
        ViewUtils.inject(this, view);
        return view;
    }
 
}
