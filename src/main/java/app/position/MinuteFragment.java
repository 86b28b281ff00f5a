/*
 * Drives an intraday minute chart and a quote panel for one contract, taking live ticks and loaded
 * history and turning them into bars for the chart. Tick batches enter through postMinuteData and
 * go to a worker HandlerThread (message 0), which keeps only ticks for the current contract and
 * sends the newest to uiHandler (message 1) to refresh the price labels. Until history is loaded
 * the worker buffers ticks in dataList; after that it sorts, dedupes and merges them into the base
 * minute map under dataLock, then posts message 2 to redraw the latest bar. History segments
 * arrive through onMinuteHistory into five minute-keyed maps, and fillDisplay joins the older
 * segments in front of the base segment for the chart. Switching contract goes through
 * reloadContractState, which clears all state under dataLock before asking the loader for new
 * data.
 */
package app.position;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.bean.MinuteBar;
import app.chart.color.AppSettings;
import app.chart.color.PreferenceKeys;
import app.theme.ThemeUtils;
import app.ui.dialog.MarketCache;
import app.ui.dialog.SharedPrefs;
import app.util.AppExecutor;
import app.util.DateUtils;
import app.util.ImageLoader2;
import app.util.MinuteDataLoader;
import app.util.PriceFormatter;
import app.util.StringUtils;

import com.dalhwkhw.moni.R;
import com.github.mikephil.charting.entity.AnalysisLine;
import com.github.mikephil.charting.entity.IMinuteLine;
import com.garrorix.smstar.Bean.PriceWarningBean;
import com.github.mikephil.charting.utils.Config;
import com.github.mikephil.charting.utils.DateUtil;
import com.github.mikephil.charting.utils.PreciseCompute;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garrorix.smstar.Activity.MarketActivity;
import com.garrorix.smstar.Activity.UseDeviceSizeApplication;
import com.garrorix.smstar.Bean.LevelTime;
import com.garrorix.smstar.Bean.NotificationEvent;
import com.garrorix.smstar.zxchart.MinuteChartView;
import com.xuhao.didi.socket.common.interfaces.utils.TextUtils;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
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
 * Registered as the loader's listener in initData, so history and trade-time updates from
 * MinuteDataLoader reach this fragment.
 */
public class MinuteFragment extends BaseFragment3 implements MinuteDataLoader.DataListener {

	// ===================== 手势处理相关 =====================
	private MarketActivity.TouchInterceptor touchListener; // 触摸事件拦截器
	/**
	 * Fed every touch the activity forwards through touchListener; of the gestures, only a fling
	 * has an effect.
	 */
	private GestureDetector gestureDetector; // 手势检测器
	private GestureListener gestureListener = new GestureListener(); // 手势监听器

	// ===================== 应用与上下文 =====================
	private UseDeviceSizeApplication app; // 应用程序实例
	/**
	 * Replaced on every contract switch; filterContractTicks compares incoming ticks against it,
	 * and the analysis-line file names are built from it.
	 */
	private RspMarketContractOuterClass.RspMarketContract contract; // 当前合约对象

	// ===================== 时间与格式化相关 =====================

	private String tradeTime; // 允许交易的时间字符串
	/**
	 * resetState sets this to priceScale fraction digits, but each applyQuote call changes it to 1
	 * and then 2 digits for the abbreviations and percentages.
	 */
	public NumberFormat numberFormat; // 数字格式化器（用于格式化价格、数量等）
	/**
	 * Set by fillDisplay to the date of the first displayed bar; used as the date in the analysis
	 * file name and as the cutoff in deleteStaleFiles.
	 */
	private Date currentDate; // 当前展示数据的起始日期
	/**
	 * Both formats are handed to DateUtils.parseTime when sortAndDedupeTicks orders ticks by their
	 * update time.
	 */
	private SimpleDateFormat fullTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"); // 带毫秒的时间格式
	private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // 标准时间格式

	// ===================== 价格与数量相关 =====================
	private Map<String, RspMarketCommodityOuterClass.RspMarketCommodity> quoteMap = new HashMap<String, RspMarketCommodityOuterClass.RspMarketCommodity>(); // 品种信息映射

	/**
	 * Taken from priceFormatter.getMarketDot in resetState and passed to the chart in refreshTask.
	 */
	private int priceScale; // 价格小数位数
	private PriceFormatter priceFormatter; // 价格格式化工具类
	/**
	 * Refreshed from each quote and passed to the chart on the next full redraw.
	 */
	private double openInterest = 0.0; // 当前持仓量
	/**
	 * Taken from priceFormatter.getTickSize in resetState.
	 */
	private double priceUnit; // 合约最小变动价位（如0.01）

	/**
	 * While this is 0, refreshTask draws nothing and onMinuteHistory keeps retrying every 100 ms.
	 */
	private float preSettlePrice; // 昨结算价（用于计算涨跌）
	/**
	 * Flipped by each tap on volumeLayout; applyQuote reads it to choose the full or the
	 * abbreviated text.
	 */
	private boolean showFullNumbers = false; // 是否显示完整数字（切换完整/万显示）
	private String totalVolumeText; // 成交量完整数字
	/**
	 * Both abbreviated strings stay null until a value is longer than six characters; resetState
	 * sets them back to null.
	 */
	private String totalVolumeFull; // 成交量简写（万）
	private String openInterestText; // 持仓量完整数字
	private String openInterestFull; // 持仓量简写（万）

	// ===================== 界面状态相关 =====================

	private List<SendMarketResposeOuterClass.SendMarketRespose> dataList; // 历史数据加载完成前缓存的推送数据
	/**
	 * mergeTicks works on its parameter of the same name; this field is only created there and
	 * cleared in resetState.
	 */
	private List<SendMarketResposeOuterClass.SendMarketRespose> pendingList; // 待处理的分时数据列表

	/**
	 * Position in displayList of the bar the last merged tick landed in. mergeTicks does nothing
	 * while it is -1, and the chart gets it in updateLatestLine and setData.
	 */
	private int selectedIndex = -1; // 最新分时点在展示列表中的索引（-1表示未定位）
	/**
	 * Once this becomes 2, applyQuote puts an extra sequence before the "/" between the change and
	 * its percentage.
	 */
	private int layoutMode = 1; // 布局模式，配置变更后为2
	/**
	 * Cleared by the first message 1 and set again by resetState.
	 */
	private boolean autoScroll = true; // 首个行情到达前为true
	/**
	 * mergeTicks returns at once while this is below 1, so live ticks stay buffered until a needed
	 * history segment has been shown.
	 */
	private int updateCount; // 历史数据加载完成的次数
	public boolean dataLoaded = false; // 数据是否已加载完成

	/**
	 * Target count of extra segments, from 0 to 4. initData sets it from preferences, and chart
	 * messages 4 and 5 change it by one.
	 */
	private int sessionIndex = 0; // 需要展示的附加历史段数（0=仅基础数据）
	/**
	 * Count that the last fillDisplay actually used; the chart gets this, not sessionIndex.
	 */
	private int displayType = 0; // 当前展示的附加历史段数

	/**
	 * Guards segment switches (messages 4 and 5), tick merging, the reset on a contract switch and
	 * full redraws. Single-bar redraws only try-lock it, so they never wait on a merge.
	 */
	private ReentrantLock dataLock = new ReentrantLock(); // 数据操作锁，防止并发冲突

	/**
	 * fillDisplay fills this with the same MinuteBar objects held in the maps, so when mergeTicks
	 * changes a bar in baseMinutes, the bar at selectedIndex here shows the change without a
	 * rebuild.
	 */
	private List<MinuteBar> displayList = new ArrayList<>();// 分时数据列表（当前显示的分时点）

	/**
	 * Image of contentLayout shown on coverImage while a switch animation runs; recycled in
	 * onDestroy.
	 */
	private Bitmap snapshot; // 切换合约时的视图快照（用于过渡动画）
	/**
	 * Used only when locknum is -1: switch requests less than 500 ms apart are dropped.
	 */
	private long lastClickTime = 0l; // 上次切换时间（用于防抖）

	/**
	 * Set when the base history arrives; findTimeIndex uses it to place selectedIndex on the
	 * matching bar.
	 */
	private String lastTimeKey; // 最后一条数据的时间
	private List<AnalysisLine> analysisLines = new ArrayList<>();
	private MarketCache analysisReader = new MarketCache();

	// key=分钟时间("yyyy-MM-dd HH:mm") -> value=该分钟的分时点
	private Map<String, MinuteBar> baseMinutes = Collections.synchronizedMap(new LinkedHashMap<String, MinuteBar>());// 基础分时点存储
	/**
	 * session1Minutes through session4Minutes hold older segments, keyed like baseMinutes.
	 * fillDisplay puts the highest-numbered segment first, so the display runs from session4 to
	 * base.
	 */
	private Map<String, MinuteBar> session1Minutes = Collections.synchronizedMap(new LinkedHashMap<String, MinuteBar>());
	private Map<String, MinuteBar> session2Minutes = Collections.synchronizedMap(new LinkedHashMap<String, MinuteBar>());
	private Map<String, MinuteBar> session3Minutes = Collections.synchronizedMap(new LinkedHashMap<String, MinuteBar>());
	private Map<String, MinuteBar> session4Minutes = Collections.synchronizedMap(new LinkedHashMap<String, MinuteBar>());

	/**
	 * Rebuilt in resetState from tradeTime; its end time goes to the chart, and the whole object
	 * goes to the loader.
	 */
	private LevelTime levelTime; // 交易时段
	/**
	 * Runs workHandler, so sorting, deduping and merging ticks stay off the main thread.
	 */
	private HandlerThread workThread; // 工作线程（处理数据计算，避免阻塞UI）

	private Handler workHandler; // 工作线程消息处理器（接收数据处理任务）

	/**
	 * Created with the default constructor, so it uses the looper of the thread that builds the
	 * fragment. The chart receives it through setHandler in initData. Codes: 1 quote labels, 2
	 * latest bar, 4 and 5 segment count, 7 and 8 panel switch.
	 */
	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler() // 主线程UI更新处理器（确保UI操作在主线程）
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Receives the newest filtered tick from the worker; only the first message after a
			// reset changes autoScroll.
			case 1:
				applyQuote((SendMarketResposeOuterClass.SendMarketRespose) msg.obj);
				if (autoScroll) {

					try {
						autoScroll = false;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				break;

			case 2: // 更新最新一条数据
				// 尝试获取数据锁，获取失败直接返回
				if (!dataLock.tryLock()) {
					// If a merge, a segment switch or a full redraw holds the lock, this
					// single-bar redraw is dropped; the next merge sends another one.
					return;
				}
				try {

					MarketActivity parentFrag = (MarketActivity) getActivity();
					// Returning here still passes through finally, so the lock taken above is
					// released.
					if (parentFrag == null) {
						return;
					}
					// 更新图表最新数据
					chartView.updateLatestLine(selectedIndex, (IMinuteLine) msg.obj, getUserVisibleHint() && parentFrag.getCurrentPage() == 1);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// 确保释放锁
					dataLock.unlock();
				}
				break;
			// The bars of the segment being removed sit at the front of displayList, so
			// selectedIndex moves down by that segment's size.
			case 5: // 减少一段历史数据
				try {
					dataLock.lock();
					// Example: session1 has 240 bars and the latest tick is at base index 100, so
					// selectedIndex is 340; after this step sessionIndex is 0, fillDisplay(0) runs
					// and selectedIndex becomes 340 - 240 = 100.
					sessionIndex--;
					if (sessionIndex >= 0) {
						// 填充新的展示列表
						fillDisplay(sessionIndex);
						// 调整索引（减去移除的那段数据）
						if (sessionIndex == 0)
							selectedIndex = selectedIndex - session1Minutes.values().size();
						else if (sessionIndex == 1)
							selectedIndex = selectedIndex - session2Minutes.values().size();
						else if (sessionIndex == 2)
							selectedIndex = selectedIndex - session3Minutes.values().size();
						else if (sessionIndex == 3)
							selectedIndex = selectedIndex - session4Minutes.values().size();
					}
					else {
						// 已到最少，禁止继续
						sessionIndex = 0;
						// This return and the one in case 4 still run the finally block, so the
						// lock is always released.
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// 确保释放锁
					dataLock.unlock();
				}
				break;


			case 4: // 增加一段历史数据
				try {
					dataLock.lock();
					// hasData requires the segment about to be added to be non-empty; for example,
					// at sessionIndex 2, session3Minutes must have bars.
					int currentSessionIndex = sessionIndex; // 当前段数
					// 检查要追加的数据是否存在，不存在则不切换
					boolean hasData = (currentSessionIndex == 0 && !session1Minutes.isEmpty()) || (currentSessionIndex == 1 && !session2Minutes.isEmpty()) || (currentSessionIndex == 2 && !session3Minutes.isEmpty()) || (currentSessionIndex == 3 && !session4Minutes.isEmpty()) || currentSessionIndex < 0 || currentSessionIndex > 3;
					if (!hasData) {
						return;
					}
					// At sessionIndex 4 the check above passes because the index is over 3; the
					// increment makes it 5, and the else branch below puts it back to 4 without
					// redrawing.
					sessionIndex++;

					// The added segment goes in front, so selectedIndex moves up by its size,
					// which reverses case 5.
					if (sessionIndex <= 4) {
						// 填充新的展示列表
						fillDisplay(sessionIndex);
						// 调整索引（加上追加的那段数据）
						if (sessionIndex == 1)
							selectedIndex = selectedIndex + session1Minutes.values().size();
						else if (sessionIndex == 2)
							selectedIndex = selectedIndex + session2Minutes.values().size();
						else if (sessionIndex == 3)
							selectedIndex = selectedIndex + session3Minutes.values().size();
						else if (sessionIndex == 4)
							selectedIndex = selectedIndex + session4Minutes.values().size();
					} else {
						// 已到最多，禁止继续
						sessionIndex = 4;
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// 确保释放锁
					dataLock.unlock();
				}
				break;

			// Messages 7 and 8 ask for the same panel switches that an upward or downward fling in
			// GestureListener does.
			case 7:
				// 通知主界面切换面板
				((MarketActivity) getActivity()).switchPanel(1, 1);
				break;
			case 8:
				// 通知主界面切换面板
				((MarketActivity) getActivity()).switchPanel(1, 0);
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Shows the snapshot while refreshContract plays the cover animation.
	 */
	@ViewInject(R.id.iv_cover)
	private ImageView coverImage;
	/**
	 * getChartOffsetY reports this layout's vertical position on screen.
	 */
	@ViewInject(R.id.ll_bottom)
	private LinearLayout bottomLayout;
	@ViewInject(R.id.minuteChartView)
	private MinuteChartView chartView;

	@ViewInject(R.id.tell_price) // 卖价
	private TextView tellPriceView;

	@ViewInject(R.id.tell_vol) // 卖手
	private TextView tellVolView;

	@ViewInject(R.id.buy_price) // 买价
	private TextView buyPriceView;

	@ViewInject(R.id.buy_vol) // 买手
	private TextView buyVolView;

	@ViewInject(R.id.open_interest) // 持仓量
	private TextView openInterestView;

	@ViewInject(R.id.total_volume) // 总手/总量
	private TextView totalVolumeView;

	@ViewInject(R.id.last_price) // 当前价
	private TextView lastPriceView;

	@ViewInject(R.id.amplitude) // 涨跌/涨跌幅
	private TextView amplitudeView;

	/**
	 * Tapping this layout switches open interest and volume between full and abbreviated text.
	 */
	@ViewInject(R.id.ll_volume)
	private LinearLayout volumeLayout;
	/**
	 * refreshContract draws this layout into snapshot.
	 */
	@ViewInject(R.id.ll_content)
	private LinearLayout contentLayout;
	/**
	 * Assigned in initViews from getContext; later code casts it to MarketActivity.
	 */
	private Context context;

	/**
	 * Created in initData; resetState calls its reset, reloadContractState starts its load, and
	 * onDestroy releases it.
	 */
	private MinuteDataLoader dataLoader; // 分时数据加载器

	/**
	 * With this constructor, contract stays null until reloadContractState reads it from the
	 * activity.
	 */
	public MinuteFragment() {
	}

	@SuppressLint("ValidFragment")
	public MinuteFragment(RspMarketContractOuterClass.RspMarketContract contract) {
		this.contract = contract;
	}


	/**
	 * Only the part of timeKey after its first 11 characters, the part after the "yyyy-MM-dd "
	 * date, is compared. The result is the first bar, scanning from the oldest displayed segment,
	 * whose formatted time contains that clock text. A key shorter than 11 characters makes
	 * substring throw.
	 */
	private synchronized int findTimeIndex(String timeKey) {
		if (displayList == null || displayList.isEmpty()) return -1;

		for (int i = 0; i < displayList.size(); i++) {
			String currentKey = DateUtils.formatTime( displayList.get(i).getDate());
			if (currentKey.contains(timeKey.substring(11))) {
				return i; // 找到了最后显示的数据点的索引
			}
		}
		return -1;
	}
	/**
	 * On destroy, removes analysis-line files for this contract whose date suffix falls before
	 * currentDate, so only files from the displayed range on remain.
	 */
	private void deleteStaleFiles() {
		Date currentDate = this.currentDate;
		if (currentDate == null) {
			return;
		}

		// Same directory that loadAnalysisLines reads.
		String dirPath = context.getFilesDir().getAbsolutePath() + "/LineAnalysis/Minute";
		File file = new File(dirPath);
		if (!file.exists() || !file.isDirectory()) {
			return;
		}

		File[] fi = file.listFiles();
		if (fi != null && fi.length > 0) {
			for (int i = 0; i < fi.length; i++) {

				File f = fi[i];
				String name = f.getName();
				// Primary-serial contracts leave out the contract number, the same rule
				// loadAnalysisLines uses to build the name.
				if (contract.getIsPrimarySerial()) {
					if (name.contains(contract.getExchangeNo() + "_" + contract.getCommodityNo() + "_" + contract.getContractName())) {
						// The text after the last underscore is the date that loadAnalysisLines
						// appends to each file name.
						String dateString = name.substring(name.lastIndexOf("_") + 1);

						Date fileDate = DateUtils.parseDate(dateString);
						if (fileDate.getTime() < currentDate.getTime()) {
							f.delete();

						}
					}
				} else {
					if (name.contains(contract.getExchangeNo() + "_" + contract.getCommodityNo() + "_" + contract.getContractNo() + "_" + contract.getContractName())) {
						String dateString = name.substring(name.lastIndexOf("_") + 1);

						Date fileDate = DateUtils.parseDate(dateString);
						if (fileDate.getTime() < currentDate.getTime()) {
							f.delete();

						}
					}
				}
			}

		}

	}

	/**
	 * Returns a null or empty list unchanged. Otherwise it drops ticks whose update-time strings
	 * are equal, then sorts by parsed time. If anything throws, it returns the input as it was.
	 */
	private List<SendMarketResposeOuterClass.SendMarketRespose> sortAndDedupeTicks(List<SendMarketResposeOuterClass.SendMarketRespose> dataList) {
		try {
			if (dataList == null || dataList.isEmpty()) {
				return dataList;
			}

			// 第一步：按UpdateTime去重
			Set<SendMarketResposeOuterClass.SendMarketRespose> randomSet = new TreeSet<>(new Comparator<SendMarketResposeOuterClass.SendMarketRespose>() {
				@Override
				public int compare(SendMarketResposeOuterClass.SendMarketRespose o1, SendMarketResposeOuterClass.SendMarketRespose o2) {
					return o1.getUpdateTime().compareTo(o2.getUpdateTime());
				}
			});
			// When two ticks compare equal, TreeSet.addAll keeps the one already in the set, so
			// the earlier entry in dataList wins; in the buffering path, a buffered tick beats a
			// new one with the same time.
			randomSet.addAll(dataList);

			// 转换为List
			List<SendMarketResposeOuterClass.SendMarketRespose> result = new ArrayList<>(randomSet);

			// 第二步：排序
			Collections.sort(result, new Comparator<SendMarketResposeOuterClass.SendMarketRespose>() {
				@Override
				public int compare(SendMarketResposeOuterClass.SendMarketRespose o1, SendMarketResposeOuterClass.SendMarketRespose o2) {
					// 使用毫秒比较
					Date date1 = DateUtils.parseTime(fullTimeFormat, timeFormat, o1.getUpdateTime());
					Date date2 = DateUtils.parseTime(fullTimeFormat, timeFormat, o2.getUpdateTime());
					// Orders by the parsed instant in milliseconds, not by the raw strings.
					return Long.compare(date1.getTime(), date2.getTime());
				}
			});

			// Returns a new list; callers must use the return value.
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataList;
	}

	// 加载分析线（读取缓存中的分析线）
	private void loadAnalysisLines() {

		// Analysis lines are read only when no extra segments are shown; otherwise analysisLines
		// keeps whatever it already held.
		if (getSessionType() != 0)
			return;

		Date currentDate = this.currentDate;
		if (currentDate == null) {
			return;
		}
		// The date part of the file name comes from currentDate, so fillDisplay must have run
		// first.
		String dateString = DateUtil.longTimeFormat.format(currentDate);
		if (dateString == null) {
			return;
		}
		String dirPath = context.getFilesDir().getAbsolutePath() + "/LineAnalysis/Minute";

		// The name is exchange, commodity, optionally contract number, contract name and date,
		// joined by underscores, the same pattern deleteStaleFiles matches.
		String fileName = contract.getIsPrimarySerial() ? contract.getExchangeNo() + "_" + contract.getCommodityNo() + "_" + contract.getContractName() + "_" + dateString : contract.getExchangeNo() + "_" + contract.getCommodityNo() + "_" + contract.getContractNo() + "_" + contract.getContractName() + "_" + dateString;
		List<AnalysisLine> lines = this.analysisReader.readList(dirPath, fileName);
		// Cleared before filling, so a missing file (null from readList) leaves no lines.
		this.analysisLines.clear();
		if (lines != null) {
			this.analysisLines.addAll(lines);
		}
	}

	/**
	 * Reads the contract from the activity, which replaces any value refreshContract just set. The
	 * reset runs under dataLock on an executor thread, so the worker's merge and refreshTask never
	 * see maps half cleared; the loader restarts only after the lock is released.
	 */
	private void reloadContractState() {

		contract = ((MarketActivity) getActivity()).getContract();

		AppExecutor.getInstance().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				dataLock.lock();
				try {
					resetState();
				} finally {
					dataLock.unlock();
				}
				dataLoader.setContract(contract);
				dataLoader.loadData(levelTime);
			}
		});
	}

	/**
	 * Cuts at the last colon, dropping seconds and milliseconds: "… 10:15:30.500" becomes "…
	 * 10:15", the minute key used by the maps.
	 */
	private String stripSeconds(String time) {
		return time.substring(0, time.lastIndexOf(":"));
	}

	/**
	 * The three findPrev helpers walk back from i to index 1, never checking index 0, and return
	 * the first non-zero value or 0. For example, i = 3 checks 3, then 2, then 1.
	 */
	private double findPrevTurnover(int i, List<MinuteBar> c) {
		for (; i > 0; i--) {
			if (c.get(i).getTurnover() != 0.0) {
				return c.get(i).getTurnover();
			}
		}

		return 0.0;
	}

	private double findPrevVolume(int i, List<MinuteBar> c) {
		for (; i > 0; i--) {
			if (c.get(i).getCumulativeVolume() != 0) {
				return c.get(i).getCumulativeVolume();
			}
		}

		return 0.0;
	}

	private float findPrevAvgPrice(int i, List<MinuteBar> c) {
		for (; i > 0; i--) {
			if (c.get(i).getAvgPrice() != 0) {
				return c.get(i).getAvgPrice();
			}
		}

		return 0.0f;
	}

	/**
	 * Builds a new bean with exchange, commodity, contract and the top and bottom prices copied
	 * from the given one; null in gives null out.
	 */
	private PriceWarningBean toPriceWarning(com.garrorix.smstar.Bean.PriceWarningBean bean) {
		if (bean == null) {
			return null;
		}

		PriceWarningBean res = new PriceWarningBean();
		res.setExchangeNo(bean.getExchangeNo());
		res.setCommodityNo(bean.getCommodityNo());
		res.setContractNo(bean.getContractNo());
		res.setContractName(bean.getContractName());
		res.setPriceTop(bean.getPriceTop());
		res.setPriceBottom(bean.getPriceBottom());
		return res;
	}

	/**
	 * 重置状态（初始化或合约切换时调用）
	 */
	private synchronized void resetState() {

		// 初始化合约相关信息（交易时间、价格格式等）
		if (contract != null) {
			// Any failure here leaves the previous formatter, scale and tick size in place; the
			// rest of the reset still runs.
			try {
				tradeTime = contract.getAllowTradeTime();
				// The formatter gets quoteMap, which initData and onResume take from the activity.
				priceFormatter = new PriceFormatter(context, contract.getExchangeNo(), contract.getCommodityNo(), quoteMap);
				priceScale = priceFormatter.getMarketDot();
				priceUnit = priceFormatter.getTickSize();

				// Used below to show prices with exactly priceScale decimals and no thousands
				// separators.
				numberFormat = NumberFormat.getNumberInstance();
				numberFormat.setMinimumFractionDigits(priceScale);
				numberFormat.setMaximumFractionDigits(priceScale);
				numberFormat.setGroupingUsed(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Taken from the activity so refreshTask can draw before the first quote arrives.
		if (getActivity() != null)
			preSettlePrice = (float) ((MarketActivity) getActivity()).getPreSettlementPrice();
		// These resets make the worker buffer ticks again, and mergeTicks skips until new history
		// is shown.
		selectedIndex = -1;
		autoScroll = true;
		dataLoaded = false;
		updateCount = 0;
		openInterestFull = null;
		totalVolumeFull = null;

		// 清空所有数据存储
		if (dataList != null) dataList.clear();
		if (pendingList != null) pendingList.clear();
		if (baseMinutes != null) baseMinutes.clear();
		if (session1Minutes != null) session1Minutes.clear();
		if (session2Minutes != null) session2Minutes.clear();
		if (session3Minutes != null) session3Minutes.clear();
		if (session4Minutes != null) session4Minutes.clear();
		if (displayList != null) displayList.clear();

		// 初始化交易时段，起始日为周日或周六时取前一交易日
		levelTime = new LevelTime(context, tradeTime);
		// The Sunday check runs before the Saturday check, so if stepping back from a Sunday start
		// lands on a Saturday, the second check steps back again.
		Calendar calendar = levelTime.getCalendar();
		if (levelTime.getStartTime() != null) {
			calendar.setTime(levelTime.getStartTime());
			if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
				levelTime = levelTime.getPreDayLevelTime(levelTime);
			}
			calendar.setTime(levelTime.getStartTime());
			if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
				levelTime = levelTime.getPreDayLevelTime(levelTime);
			}
		}

		// Called last, once the maps here are empty, so loader and fragment start over together.
		dataLoader.reset();

	}

	/**
	 * Only stores the value; levelTime is rebuilt from it only at the next resetState.
	 */
	@Override
	public void onTradeTimeChanged(String tradeTime) {
		// 更新允许交易时间
		this.tradeTime = tradeTime;
	}

	/**
	 * Nothing sets it back to 1, so every later applyQuote uses the two-line form.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		layoutMode = 2;
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void initData() {
		app = (UseDeviceSizeApplication) getActivity().getApplication();
		chartView.setHandler(uiHandler);
		chartView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		quoteMap = ((MarketActivity) getActivity()).getCommodityMap();
		// A setting of "0" means one day; otherwise the stored day count, default 1, is used.
		// Subtracting one below gives the number of extra segments: 3 stored days give
		// sessionIndex 2.
		String checkdays = AppSettings.getCheckDays();

		if (checkdays.equals("0")) {
			sessionIndex = 1;
		} else {
			sessionIndex = ((int) SharedPrefs.get(PreferenceKeys.MINUTE_DAYS, 1));
		}
		sessionIndex = sessionIndex - 1;
		try {
			// The worker starts before the loader exists; postMinuteData drops batches while
			// workHandler is still null.
			initWorkThread();
			dataLoader = new MinuteDataLoader(context, getChannel(), contract, "Minute");
			dataLoader.init();

			dataLoader.setDataListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Starts the first load, which also runs resetState.
		reloadContractState();

	}

	/**
	 * locknum -1 means a plain switch, debounced to one per 500 ms. Any other value captures the
	 * current content as a picture, covers the view with it and animates it using locknum.
	 */
	public void refreshContract(RspMarketContractOuterClass.RspMarketContract c, int locknum) {
		contract = c;
		if (locknum == -1) {
			long nowTime = System.currentTimeMillis();
			if (nowTime - lastClickTime < 500l) {
				return;
			}
			lastClickTime = nowTime;
		}

		if (locknum != -1 && contentLayout != null) {
			// Fails if contentLayout has not been laid out yet, since its width and height are
			// then 0.
			snapshot = Bitmap.createBitmap(contentLayout.getWidth(), contentLayout.getHeight(), Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(snapshot);
			contentLayout.draw(canvas);
			coverImage.setImageBitmap(snapshot);
			coverImage.setVisibility(View.VISIBLE);
			ImageLoader2.getInstance().playCoverAnimation(coverImage, locknum);

			System.gc();
		}

		// Runs in both cases, after the cover is in place, so the old picture hides the reset.
		reloadContractState();

	}

	@Override
	public void initViews() {
		// Must be set before initData, because the loader, the formatter and LevelTime all receive
		// it.
		context = getContext();
		// 注册EventBus（接收外部事件）
		EventBus.getDefault().register(this);

		gestureDetector = new GestureDetector(getActivity(), gestureListener);
		gestureDetector.setIsLongpressEnabled(true);

		// Passes every touch the activity forwards into the detector; the detector's result is
		// returned to the activity.
		touchListener = new MarketActivity.TouchInterceptor() {
			@Override
			public boolean onTouch(MotionEvent ev) {
				return gestureDetector.onTouchEvent(ev);
			}

		};
		((MarketActivity) getActivity()).addTouchListener(touchListener);

		// 点击切换成交量/持仓量的完整与简写显示
		volumeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFullNumbers = !showFullNumbers;

				// Falls back to the full text while no abbreviation has been built.
				if (showFullNumbers || TextUtils.isEmpty(openInterestFull)) {
					openInterestView.setText(openInterestText);
				} else {
					openInterestView.setText(openInterestFull);
				}
				if (showFullNumbers || TextUtils.isEmpty(totalVolumeFull)) {
					totalVolumeView.setText(totalVolumeText);
				} else {
					totalVolumeView.setText(totalVolumeFull);
				}
			}

		});
	}

	@Override
	protected void onVisibleRefresh() {
		try {
			// 合约未变时只重绘，否则重新加载
			RspMarketContractOuterClass.RspMarketContract refreshContract = ((MarketActivity) getActivity()).getContract();
			// Same-contract check on exchange, commodity and contract number; only a change
			// triggers a full reload.
			String oldPair = contract.getExchangeNo() + contract.getCommodityNo() + contract.getContractNo();
			String newPair = refreshContract.getExchangeNo() + refreshContract.getCommodityNo() + refreshContract.getContractNo();
			if (oldPair.equals(newPair)) {
				chartView.invalidate();
			} else {
				reloadContractState();
			}

			// Shows the activity's latest quote at once, without waiting for the next tick batch.
			SendMarketResposeOuterClass.SendMarketRespose respose = ((MarketActivity) getActivity()).getSendMarketRespose();
			if (respose != null) {
				// This formatter is built without quoteMap, unlike the one in resetState.
				priceFormatter = new PriceFormatter(context, contract.getExchangeNo(), contract.getCommodityNo());
				applyQuote(respose);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onInvisible() {
		super.onInvisible();
	}

	/**
	 * 应用最新行情数据到 UI 显示
	 */
	private void applyQuote(SendMarketResposeOuterClass.SendMarketRespose respose) {
		// Runs on the main thread through message 1 or onVisibleRefresh.
		if (respose == null)
			return;
		// 更新持仓量
		openInterest = respose.getOpenInterest();
		// 获取昨结算价，用于计算涨跌
		preSettlePrice = (float) respose.getPreSettlementPrice();

		// 设置卖价信息
		tellPriceView.setText(priceFormatter.format(respose.getAskPrice1()));
		tellVolView.setText(respose.getAskVolume1() + "");

		// 设置买价信息
		buyPriceView.setText(priceFormatter.format(respose.getBidPrice1()));
		buyVolView.setText(respose.getBidVolume1() + "");

		// 格式化持仓量显示
		numberFormat.setMaximumFractionDigits(1);
		numberFormat.setMinimumFractionDigits(1);
		numberFormat.setRoundingMode(RoundingMode.HALF_UP);

		openInterestText = trimTrailingZeros(BigDecimal.valueOf(openInterest).toPlainString()); // 完整显示
		// Example: open interest 1234567 gives "1234567", which has 7 characters, so it becomes
		// 123.4567, formatted "123.5" plus the ten-thousands suffix.
		if (openInterestText.length() > 6) {
			openInterestFull = numberFormat.format(openInterest / (10000.0)) + "\u4e07"; // 简写显示（万）
			if (!showFullNumbers) {
				openInterestView.setText(openInterestFull);
			} else {
				openInterestView.setText(openInterestText);
			}
		} else {
			openInterestView.setText(openInterestText);
		}

		// 格式化总成交量显示
		totalVolumeText = (respose.getTotalVolume() + "");
		// Same rule for total volume, based on the length of its decimal string.
		if (totalVolumeText.length() > 6) {
			totalVolumeFull = numberFormat.format(respose.getTotalVolume() / (10000.0)) + "\u4e07";
			if (!showFullNumbers) {
				totalVolumeView.setText(totalVolumeFull);
			} else {
				totalVolumeView.setText(totalVolumeText);
			}
		} else {
			totalVolumeView.setText(totalVolumeText);
		}

		// 设置最新价
		lastPriceView.setText(priceFormatter.format(respose.getLastPrice()));
		// 计算涨跌和涨跌幅
		double amplitude = respose.getLastPrice() - respose.getPreSettlementPrice();
		// Same price format as the other prices, so the change keeps the contract's decimals.
		String amplitudepr = priceFormatter.format(amplitude);
		// The percentage uses two decimals; this setting stays until the next call changes it
		// again.
		numberFormat.setMaximumFractionDigits(2);
		numberFormat.setMinimumFractionDigits(2);
		numberFormat.setRoundingMode(RoundingMode.HALF_UP);

		// This is computed before the zero check; with a zero settlement price the division gives
		// a non-finite double instead of throwing, and the branch below shows "0%". Example: last
		// 105, settlement 100, change 5, text "5.00%".
		String avgRate = (numberFormat.format((amplitude * 100) / respose.getPreSettlementPrice())) + "%";
		if (respose.getPreSettlementPrice() == 0) {
			amplitudeView.setText("0%");
		} else {
			if (layoutMode == 2)
				amplitudeView.setText(amplitudepr + "\\n/" + avgRate);
			else
				amplitudeView.setText(amplitudepr + "/" + avgRate);
		}

		// Green when the settlement price is above the value, red otherwise; the checks below
		// change a value equal to the settlement price to black in the light theme and white
		// otherwise.
		tellPriceView.setTextColor(respose.getPreSettlementPrice() > respose.getAskPrice1() ? ThemeUtils.getThemeAttrData(context, R.attr.app_green_text_color) : ThemeUtils.getThemeAttrData(context, R.attr.app_red_text_color));
		lastPriceView.setTextColor(respose.getPreSettlementPrice() > respose.getLastPrice() ? ThemeUtils.getThemeAttrData(context, R.attr.app_green_text_color) : ThemeUtils.getThemeAttrData(context, R.attr.app_red_text_color));
		buyPriceView.setTextColor(respose.getPreSettlementPrice() > respose.getBidPrice1() ? ThemeUtils.getThemeAttrData(context, R.attr.app_green_text_color) : ThemeUtils.getThemeAttrData(context, R.attr.app_red_text_color));
		amplitudeView.setTextColor(respose.getPreSettlementPrice() > respose.getLastPrice() ? ThemeUtils.getThemeAttrData(context, R.attr.app_green_text_color) : ThemeUtils.getThemeAttrData(context, R.attr.app_red_text_color));

		if (respose.getPreSettlementPrice() == respose.getAskPrice1()) {// 等于昨结算价时用中性色
			if (Config.isDefaultLight) {
				tellPriceView.setTextColor(context.getResources().getColor(R.color.black));
			} else {
				tellPriceView.setTextColor(context.getResources().getColor(R.color.white));
			}
		}
		if (respose.getPreSettlementPrice() == respose.getLastPrice()) {// 等于昨结算价时用中性色
			if (Config.isDefaultLight) {
				lastPriceView.setTextColor(context.getResources().getColor(R.color.black));
				amplitudeView.setTextColor(context.getResources().getColor(R.color.black));
			} else {
				lastPriceView.setTextColor(context.getResources().getColor(R.color.white));
				amplitudeView.setTextColor(context.getResources().getColor(R.color.white));

			}
		}
		if (respose.getPreSettlementPrice() == respose.getBidPrice1()) {// 等于昨结算价时用中性色
			if (Config.isDefaultLight) {
				buyPriceView.setTextColor(context.getResources().getColor(R.color.black));
			} else {
				buyPriceView.setTextColor(context.getResources().getColor(R.color.white));
			}
		}
	}

	/**
	 * Touches only strings with a "." after the first character. "12.500" becomes "12.5", "12.000"
	 * becomes "12." and then "12", and "1200" stays "1200".
	 */
	public static String trimTrailingZeros(String intput) {

		String output = intput;
		// 找到小数点
		if (intput.indexOf(".") > 0) {
			// 去掉小数末尾的0
			output = output.replaceAll("0+?$", "");
			// 末尾的0去掉后，如果后面没有数字了，小数点也去掉
			output = output.replaceAll("[.]$", "");
		}


		return output;
	}

	/**
	 * 合并新数据（实时推送的最新分时点）
	 *
	 * @param pendingList 待处理的新数据列表
	 */
	private synchronized void mergeTicks(List<SendMarketResposeOuterClass.SendMarketRespose> pendingList) {
		// The caller holds dataLock. Nothing runs until a needed history segment has been shown.
		if (updateCount < 1 || displayList == null) {
			return; // 数据未加载完成，不处理
		}

		// Buffered ticks go in front of the batch; they were sorted and deduped among themselves
		// but are not deduped against this batch.
		if (dataList != null && !dataList.isEmpty()) {
			pendingList.addAll(0, dataList);
			dataList.clear();
		}

		if (pendingList == null || pendingList.isEmpty()) {
			return; // 空数据不处理
		}

		if (this.pendingList == null) {
			this.pendingList = new ArrayList<>();
		}

		if (selectedIndex == -1) {
			return; // 未定位最新分时点，不处理
		}

		// 收集当前所有数据（用于合并）
		Set<String> baseTemp = baseMinutes.keySet();
		// Copy of the base bars in map order, used only by the findPrev helpers.
		List<MinuteBar> displayListTemp = new ArrayList<>(baseMinutes.values());

		// 找到最旧和最新的数据键
		TreeSet<String> keys = new TreeSet<>(baseTemp);
		// Sorted base keys; each tick's position in this list gives its index. An empty
		// baseMinutes makes get(0) throw, and the worker's catch absorbs it.
		ArrayList<String> minList = new ArrayList<>(keys);
		Object o1 = minList.get(0);
		Object o2 = minList.get(minList.size() - 1);
		String minKey = o1.toString();
		String maxKey = o2.toString();
		// 提取日期部分
		String minDatePart = minKey.substring(0, minKey.indexOf(" "));
		String maxDatePart = maxKey.substring(0, maxKey.indexOf(" "));

		// 处理新数据（pendingList）
		int newIndex = 0;
		for (SendMarketResposeOuterClass.SendMarketRespose item : pendingList) {
			// Minute key for the tick, for example "… 10:15".
			String key = stripSeconds(item.getUpdateTime());
			String dateTime = item.getUpdateTime().substring(item.getUpdateTime().lastIndexOf(":"));

			// 若当前key不存在，从最旧日期起按天向后查找已有的同一时刻
			if (!baseMinutes.containsKey(key)) {
				// When the tick's own date has no bar at that minute, each day from minDatePart to
				// maxDatePart is tried, and the earliest day with a bar at the same clock minute
				// gives the key. If no day matches, indexOf below returns -1, the else branch
				// reads a null bar, and the exception ends the batch in the worker's catch.
				Calendar calendar = new GregorianCalendar();
				String timePart = key.substring(key.lastIndexOf(" "));
				String startDateTime = minDatePart + timePart;
				String endDateTime = maxDatePart + timePart;
				while (DateUtils.parseDate(startDateTime).getTime() <= DateUtils.parseDate(endDateTime).getTime()) {
					if (baseMinutes.containsKey(startDateTime)) {
						dateTime = item.getUpdateTime().substring(item.getUpdateTime().lastIndexOf(":"));
						key = startDateTime;
						break;
					}
					calendar.setTime(DateUtils.parseDate(startDateTime));
					calendar.add(Calendar.DAY_OF_MONTH, 1);
					startDateTime = DateUtils.formatMinute(calendar.getTime());
				}
			}

			// 获取当前key的索引（在baseTemp中的位置）
			int index = minList.indexOf(key);

			// The bar is changed in place; since displayList holds the same objects, the chart
			// sees the change.
			MinuteBar currentMinute;
			if (index > 0) {
				// 不是时间轴第一个点，需要从前一个点合并数据
				String prevKey = minList.get(index - 1);
				MinuteBar prevMinute = baseMinutes.get(prevKey);
				currentMinute = baseMinutes.get(key);

				// A tick whose total volume is below the bar's recorded total is stale and leaves
				// the bar untouched.
				if (currentMinute.getTotalVolume() <= item.getTotalVolume()) {
					// 更新当前点数据（本批第一条累加成交量，其后用总量差值）
					currentMinute.setPrice((float) item.getLastPrice());
					// Example for a later tick in the batch: previous bar total 5000, tick total
					// 5030, so volume = 30.
					int volume = newIndex == 0 ? (int) (item.getVolume() + prevMinute.getVolume()) : item.getTotalVolume() - (int) prevMinute.getTotalVolume();
					volume = prevMinute.getTotalVolume() == 0.0 ? (int) (currentMinute.getVolume() + item.getVolume()) : volume; // 前一点无总量时累加
					currentMinute.setVolume(volume);
					// Turnover and cumulative volume build on the previous bar. When that bar's
					// value is 0, the nearest earlier non-zero bar supplies it. Example: previous
					// turnover 0, earlier bar 50000, price 10, volume 30, so turnover = 50300.
					currentMinute.setTotalVolume(item.getTotalVolume());
					// 计算累计金额
					currentMinute.setTurnover(prevMinute.getTurnover() == 0.0 ? (findPrevTurnover(index - 1, displayListTemp) + item.getLastPrice() * volume) : (prevMinute.getTurnover() + item.getLastPrice() * volume));
					// 计算累计成交量
					currentMinute.setCumulativeVolume( prevMinute.getCumulativeVolume() == 0 ? (findPrevVolume(index - 1, displayListTemp) + volume) : prevMinute.getCumulativeVolume() + volume);
					// 计算均价
					if (currentMinute.getCumulativeVolume() > 0.0) {
						// Average = turnover / cumulative volume, for example 50300 / 5030 = 10; a
						// result of 0 or less falls back to the nearest earlier non-zero average.
						currentMinute.setAvgPrice((float) (PreciseCompute.div(currentMinute.getTurnover(), currentMinute.getCumulativeVolume())));
						if (currentMinute.getAvgPrice() <= 0.0f) {
							currentMinute.setAvgPrice(findPrevAvgPrice(index - 1, displayListTemp));
						}
					} else {
						currentMinute.setAvgPrice(findPrevAvgPrice(index - 1, displayListTemp));
					}
				}
			} else {
				// 是时间轴第一个点，直接更新
				currentMinute = baseMinutes.get(key);
				if (currentMinute.getTotalVolume() <= item.getTotalVolume()) {
					currentMinute.setPrice((float) item.getLastPrice());
					int volume = (int) (item.getVolume() + currentMinute.getVolume());
					currentMinute.setVolume(volume);
					currentMinute.setTotalVolume(item.getTotalVolume());
					// 计算累计金额（首条数据基于自身）
					currentMinute.setTurnover(item.getLastPrice() * volume);
					currentMinute.setCumulativeVolume( currentMinute.getCumulativeVolume() + item.getVolume());
					// 计算均价（无累计量时直接用最新价）
					currentMinute.setAvgPrice((float) (currentMinute.getCumulativeVolume() > 0.0 ? PreciseCompute.div(currentMinute.getTurnover(), currentMinute.getCumulativeVolume()) : item.getLastPrice()));
				}
			}

			// 计算当前点在展示列表中的索引（用于更新界面）
			int displayIndex;
			// Bars of extra segments come first in displayList, so their sizes are added. Example:
			// sessionIndex 2, session2 200 bars, session1 240 bars, base index 50, so displayIndex
			// = 490.
			if (sessionIndex == 1) {
				displayIndex = index + session1Minutes.values().size();
			} else if (sessionIndex == 2) {
				displayIndex = index + session2Minutes.values().size() + session1Minutes.values().size();
			} else if (sessionIndex == 3) {
				displayIndex = index + session3Minutes.values().size() + session2Minutes.values().size() + session1Minutes.values().size();
			} else if (sessionIndex == 4) {
				displayIndex = index + session4Minutes.values().size() + session3Minutes.values().size() + session2Minutes.values().size() + session1Minutes.values().size();
			} else {
				displayIndex = index;
			}
			// Set for each tick, so the last tick of the batch decides which bar message 2
			// redraws.
			selectedIndex = displayIndex;
			newIndex++;
		}

		// 刷新界面（更新最新一条数据）
		IMinuteLine latestLine = displayList.get(selectedIndex);
		// Message 2 is handled on the main thread, normally after the worker has released
		// dataLock; if the lock is still held then, the single-bar redraw is skipped.
		Message msg = Message.obtain();
		msg.obj = latestLine;
		msg.what = 2;
		uiHandler.sendMessage(msg);
	}

	/**
	 * 初始化工作线程（处理数据合并）
	 */
	private void initWorkThread() {
		workThread = new HandlerThread("FenshiFragment");
		workThread.start();

		// Bound to the worker's looper, so message 0 and everything it calls run off the main
		// thread.
		workHandler = new Handler(workThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					// 过滤当前合约的数据
					List<SendMarketResposeOuterClass.SendMarketRespose> filtered = filterContractTicks((List<SendMarketResposeOuterClass.SendMarketRespose>) msg.obj);
					if (filtered == null || filtered.isEmpty()) {
						return;
					}

					MarketActivity parentFrag = (MarketActivity) getActivity();
					if (parentFrag == null) {
						return;
					}
					// 仅当当前 Fragment 可见且处于对应页面时，才更新行情UI
					boolean realVisible = getUserVisibleHint() && parentFrag.getCurrentPage() == 1;

					// Labels update only when the fragment is visible and the activity shows page
					// 1; merging happens either way.
					if (realVisible) {
						// 通知UI更新
						Message uiMsg = Message.obtain();
						uiMsg.what = 1;
						// The last tick in arrival order, which is not necessarily the latest
						// update time.
						uiMsg.obj = filtered.get(filtered.size() - 1);
						uiHandler.sendMessage(uiMsg);
					}

					// 若数据已加载，合并新数据；否则暂时保存
					if (dataLoaded) {
						if (msg.what == 0) {
							try {
								// Held for the whole merge, so segment switches, resets and full
								// redraws wait for it.
								dataLock.lock();
								mergeTicks(sortAndDedupeTicks(filtered));
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								dataLock.unlock();
							}
						}
					} else {
						// 保存到缓存列表（dataList）
						if (dataList == null) {
							dataList = new ArrayList<>();
						}
						dataList.addAll(filtered);
						// The whole buffer is sorted and deduped again after each batch.
						dataList = sortAndDedupeTicks(dataList);
					}
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 过滤当前合约的数据（防止其他合约数据混入）
	 *
	 * @param sourceList 原始数据列表
	 * @return 仅包含当前合约的数据
	 */
	private synchronized List<SendMarketResposeOuterClass.SendMarketRespose> filterContractTicks(List<SendMarketResposeOuterClass.SendMarketRespose> sourceList) {
		List<SendMarketResposeOuterClass.SendMarketRespose> filtered = new ArrayList<>();
		for (int i = 0; i < sourceList.size(); i++) {
			try {
				// A null contract keeps every tick out, so the result is empty.
				if (contract == null) {
					continue; // 合约未初始化，跳过
				}

				// Compares exchange, commodity and contract number against the tick's exchange ID,
				// commodity and instrument ID, joined without separators.
				String currentContractCode = contract.getExchangeNo() + contract.getCommodityNo() + contract.getContractNo();
				String itemContractCode = sourceList.get(i).getExchangeID() + sourceList.get(i).getCommodityNo() + sourceList.get(i).getInstrumentID();
				if (currentContractCode.equals(itemContractCode)) {
					filtered.add(sourceList.get(i));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return filtered;
	}

	/**
	 * 填充展示列表（按附加段数将更早的数据排在基础数据之前）
	 *
	 * @param type 附加历史段数（0~4）
	 */
	private synchronized void fillDisplay(int type) {

		// Callers hold dataLock, so refreshTask never reads the list halfway through a rebuild.
		displayList.clear(); // 清空当前展示列表

		// Oldest segment first, base last; a type outside 0 to 4 leaves the list empty.
		switch (type) {
		case 0: {
			displayList.addAll(baseMinutes.values());
			break;
		}
		case 1: {
			displayList.addAll(session1Minutes.values());
			displayList.addAll(baseMinutes.values());
			break;
		}
		case 2: {

			displayList.addAll(session2Minutes.values());
			displayList.addAll(session1Minutes.values());
			displayList.addAll(baseMinutes.values());

			break;
		}
		case 3: {
			displayList.addAll(session3Minutes.values());
			displayList.addAll(session2Minutes.values());
			displayList.addAll(session1Minutes.values());
			displayList.addAll(baseMinutes.values());
			break;
		}
		case 4: {
			displayList.addAll(session4Minutes.values());
			displayList.addAll(session3Minutes.values());
			displayList.addAll(session2Minutes.values());
			displayList.addAll(session1Minutes.values());
			displayList.addAll(baseMinutes.values());

			break;
		}
		}

		// The first bar's date becomes the date for analysis files and the chart.
		if (!displayList.isEmpty()) {
			currentDate = displayList.get(0).getDate();
			displayType = type; // 更新当前展示段数

			// Analysis lines are read only while none are held, and loadAnalysisLines adds nothing
			// when extra segments are shown.
			if (analysisLines.size() == 0) {
				loadAnalysisLines();
				if (analysisLines.size() > 0) {
					chartView.setAnalysisLines(((MarketActivity) context).isShowAnalysisLine(), analysisLines);
				}
			}


			// Drawing happens later on the main thread; refreshTask takes dataLock itself.
			uiHandler.post(refreshTask);
		} else {
			// An empty list still records the type and redraws, so the chart is cleared.
			displayType = type;
			uiHandler.post(refreshTask);
		}
	}

	/**
	 * Hands the whole display state to the chart under dataLock; nothing is drawn until the
	 * settlement price is known.
	 */
	Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			if (preSettlePrice != 0.0) {
				dataLock.lock();
				try {
					chartView.setData(displayType, displayList, currentDate, levelTime.getEndTime(), preSettlePrice, tradeTime, priceScale, priceUnit, openInterest, selectedIndex);
				} finally {
					dataLock.unlock();
				}
			}
		}
	};

	/**
	 * Public entry point for live tick batches; it can be called from any thread.
	 */
	public void postMinuteData(List<SendMarketResposeOuterClass.SendMarketRespose> ticks) {
		Message msg = Message.obtain();
		msg.what = 0;
		// A copy: the caller refills its list with the next batch before the worker gets to this one.
		msg.obj = new ArrayList<>(ticks);
		// Batches are dropped before initData creates the worker and after onDestroy clears it.
		if (workHandler != null)
			workHandler.sendMessage(msg);
	}

	public MinuteChartView getChart() {
		return chartView;
	}

	/**
	 * Returns the screen y of bottomLayout, or 0 while that view is missing.
	 */
	public float getChartOffsetY() {
		int[] values = new int[2];
		if (bottomLayout != null)
			bottomLayout.getLocationOnScreen(values);
		return values[1];
	}


	// 外部获取当前附加段数
	public int getSessionType() {
		// loadAnalysisLines reads this, which is why analysis lines load only when no extra
		// segments are shown.
		return sessionIndex;
	}

	/**
	 * Runs on the main thread. Each event type turns one chart overlay on or off using the event's
	 * boolean, except positions, which take the event's int.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onNotificationEvent(NotificationEvent event) {
		String eventName = event.getTypeName();
		switch (eventName) {
		case "DrawLine_Warning_Change":
			chartView.setPriceWarning(event.isFlagBoolean(), toPriceWarning(((MarketActivity) getActivity()).getWarningBean()));
			break;
		case "DrawLine_Analysis_Change":
			// Reloads from file first; with extra segments shown, the lines already held are
			// passed on unchanged.
			loadAnalysisLines();

			chartView.setAnalysisLines(event.isFlagBoolean(), this.analysisLines);

			break;
		case "DrawLine_OrderData_Change":
			chartView.setBuyConditionOrders(event.isFlagBoolean(), ((MarketActivity) context).getConditionOrders());
			break;
		case "count_huaxianxiadan_key":
			chartView.setBuyLabelsVisible(event.isFlagBoolean());
			break;
		case "DrawLine_GuadanData_Change":
			chartView.setSellConditionOrders(event.isFlagBoolean(), ((MarketActivity) context).getConditionOrderDataList());
			break;
		case "count_guadan_key":
			chartView.setSellLabelsVisible(event.isFlagBoolean());
			break;
		case "DrawLine_Data_Change":

			// The positions overlay takes the event's int flag instead of its boolean.
			chartView.setPositions(event.getFlagInt(), ((MarketActivity) context).getPositionData());
			break;
		case "count_chicangxian_key":
			chartView.setPositionLabelsVisible(event.isFlagBoolean());
			break;
		case "count_huaxianfenxi_key":
			chartView.setAnalysisLabelsVisible(event.isFlagBoolean());
			break;

		case "count_zhiyingzhisun_key":
			chartView.setStopLossLabelsVisible(event.isFlagBoolean());
			break;
		case "count_warning_key":
			chartView.setWarningLabelsVisible(event.isFlagBoolean());
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Keeps the previous map when the activity has none.
		if (((MarketActivity) getActivity()).getCommodityMap() != null) {
			quoteMap = ((MarketActivity) getActivity()).getCommodityMap();
		}

	}

	/**
	 * Flag 0 is the base segment and flags 1 to 4 are older segments; each copies the loader's map
	 * into the matching field.
	 */
	@Override
	public void onMinuteHistory(NotificationEvent event) {
		if (event.getTypeName().equals("Minute_History_Data")) {
			switch (event.getFlagInt()) {
			case 0:
				baseMinutes.clear();
				baseMinutes.putAll(dataLoader.getBaseMinutes());
				lastTimeKey = dataLoader.getLastTimeKey();
				break;
			case 1:
				session1Minutes.clear();
				session1Minutes.putAll(dataLoader.getSession1Minutes());
				break;

			case 2:
				session2Minutes.clear();
				session2Minutes.putAll(dataLoader.getSession2Minutes());
				break;

			case 3:
				session3Minutes.clear();
				session3Minutes.putAll(dataLoader.getSession3Minutes());
				break;

			case 4:
				session4Minutes.clear();
				session4Minutes.putAll(dataLoader.getSession4Minutes());
				break;

			}

			// Only segments within sessionIndex trigger a redraw. With sessionIndex 2: base gives
			// fillDisplay(0), session1 gives fillDisplay(1), session2 gives fillDisplay(2);
			// session3 is stored and only shown after message 4.
			if (event.getFlagInt() <= sessionIndex) {// 需要展示的数据到达后立刻刷新
				if (preSettlePrice != 0) {
					fillDisplay(event.getFlagInt());
					if (!StringUtils.isEmpty(lastTimeKey)) {
						// Places selectedIndex on the bar that matches the loader's last time key.
						selectedIndex = findTimeIndex(lastTimeKey);
					}
					// These two steps switch the worker from buffering to merging and let
					// mergeTicks run.
					updateCount++;
					dataLoaded = true;
					((MarketActivity) context).startFlushAnimation();
					((MarketActivity) getActivity()).reloadData();
				} else {
					// 昨结算价未就绪，取值后延迟重试
					preSettlePrice = (float) ((MarketActivity) getActivity()).getPreSettlementPrice();
					// The retry event uses sessionIndex as its flag, not the original flag, and
					// runs again every 100 ms until the settlement price is non-zero.
					final NotificationEvent event1 = new NotificationEvent();
					event1.setTypeName("Minute_History_Data");
					event1.setFlagBoolean(true);
					event1.setFlagInt(sessionIndex);
					uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// 使用新的对象重新触发数据加载
							onMinuteHistory(event1);
						}
					}, 100);
				}
			}
		}
	}

	@Override
	public View createView(LayoutInflater inflater) {
		// Fields marked with ViewInject stay null until the inject call below.
		View v = inflater.inflate(R.layout.shifenmy, null);
		ViewUtils.inject(this, v);
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs before the loader and the worker are released, using the last currentDate.
		deleteStaleFiles();
		if (snapshot != null && !snapshot.isRecycled()) {
			snapshot.recycle();
		}
		((MarketActivity) getActivity()).removeTouchListener(touchListener);
		dataLoader.release();
		// Clearing the handler makes later postMinuteData calls drop their batches.
		workHandler = null;
		if (workThread != null) {
			workThread.quit();
		}
		workThread = null;

	}

	/**
	 * Only a fling does anything. A negative velocityY, which is upward, sends switchPanel(1, 1)
	 * and anything else sends switchPanel(1, 0), the same as messages 7 and 8.
	 */
	public class GestureListener implements GestureDetector.OnGestureListener {

		@Override // 用户轻触触摸屏，由1个MotionEvent ACTION_DOWN触发
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override // 用户(轻触触摸屏后)松开，由一个1个MotionEvent ACTION_UP触发
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		// 经过计时器时间长度后，没有松开或拖动，动作仍没有结束
		public void onShowPress(MotionEvent e) {
		}

		@Override
		// 长按屏幕时触发
		public void onLongPress(MotionEvent e) {
		}

		@Override // 用户按下触摸屏，快速移动后松开时触发
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (velocityY < 0) {
				((MarketActivity) getActivity()).switchPanel(1, 1);
			} else {
				((MarketActivity) getActivity()).switchPanel(1, 0);
			}
			return true;
		}

		@Override // 拖动屏幕时触发
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}
	}

	/**
	 * Unregisters from EventBus and clears both handler queues, so queued quotes, merges and
	 * redraws do not run after the views are gone.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		try {
			if (EventBus.getDefault().isRegistered(this))
				EventBus.getDefault().unregister(this);
			if (uiHandler != null) {
				uiHandler.removeCallbacksAndMessages(null);
			}
			if (workHandler != null) {
				workHandler.removeCallbacksAndMessages(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
