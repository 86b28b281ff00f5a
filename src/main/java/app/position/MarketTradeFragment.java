/*
 * Shows the trade list tab of its parent TradeFragment, with a summary bar under the list. The
 * parent pushes lists through onTradesUpdated, which stores the list and posts message 10 to a
 * main-looper handler. The handler calls refreshTradeList only while the view is alive, this tab
 * and its parent are both user-visible, and MarketActivity is the current activity.
 * refreshTradeList builds the adapter on its first call and afterwards relabels headers and swaps
 * in the data. initViews must run before initData, because initData uses the recycler view and the
 * parent's text views. bindBottomViews needs marketActivity, which onAttach sets.
 */
package app.position;

import ML.Models.Trade.RspTradeOuterClass;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapter.TradeListAdapter;
import api.TradeApi;
import app.holder.AdapterViewHolder;
import app.util.ActivityHelper;
import app.ui.dialog.MarketCache;
import app.ui.dialog.SharedPrefs;
import app.util.DensityUtil2;
import app.util.NumberFormats;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Activity.MarketActivity;
import com.garrorix.smstar.Activity.UseDeviceSizeApplication;
import com.garrorix.smstar.Weight.HRecyclerView;
import com.garrorix.smstar.Weight.OrderHorizontalScrollView;
import com.zhy.autolayout.AutoLinearLayout;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import marketfront.api.Models.RspMarketContractOuterClass;

/**
 * Trade list tab inside TradeFragment. It receives trade lists through TradeFragment.TradeListener
 * and keeps a summary bar under the list whose totals leave out the final entry of the list.
 */
public class MarketTradeFragment extends BaseFragment3 implements TradeFragment.TradeListener {
	private HRecyclerView recyclerView;
	private TradeListAdapter tradeAdapter;
	/**
	 * Set by the recycler view's refresh-state listener in refreshTradeList; while it is false,
	 * onTradesUpdated drops every incoming list.
	 */
	private boolean canRefresh = true;
	/**
	 * Set in onDestroyView and cleared in createView, so a refresh message still queued after the
	 * view is torn down does nothing.
	 */
	private boolean viewDestroyed = false;
	private ArrayList<RspTradeOuterClass.RspTrade> trades = new ArrayList<>();
	Handler refreshHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 10 is the only code this handler acts on; onTradesUpdated sends it and
			// onDestroyView removes pending ones.
			if (msg.what == 10 && !viewDestroyed && getParentFragment() != null && getUserVisibleHint() && getParentFragment().getUserVisibleHint() && ActivityHelper.getInstance().getCurrentActivity() instanceof MarketActivity) {
				refreshTradeList();
			}
		}
	};
	private List<String> tradeList = new ArrayList<>();
	/**
	 * Reset to 1 when the view is destroyed or the tab is hidden; the first initData pass after
	 * that raises it to 2.
	 */
	int loadCount = 1;
	private MarketActivity marketActivity;
	private TextView parentTitleView;
	private TextView parentSubtitleView;
	private String riskSetting;
	private String textViewSetting;
	private AutoLinearLayout bottomHintLayout;
	private OrderHorizontalScrollView bottomScrollView;
	private AutoLinearLayout bottomHintLayout2;
	private TextView item1View;
	private TextView item2View;
	private TextView item3View;
	private TextView item4View;
	private TextView volumeView;
	private TextView commissionView;
	private TextView profitView;
	private TextView blankView;
	private TextView item9View;
	private TextView item10View;
	private TextView item11View;
	private TextView hintNameView;
	private View item1SplitView;
	private View item2SplitView;
	private View item3SplitView;
	private View item4SplitView;
	private View item5SplitView;
	private View item6SplitView;
	private View item7SplitView;
	private View item8SplitView;
	private View item9SplitView;
	private View item10SplitView;
	private LinearLayout.LayoutParams splitLayoutParams;
	private LinearLayout.LayoutParams columnLayoutParams;
	private LinearLayout.LayoutParams wideLayoutParams;
	/**
	 * Read from preferences in bindBottomViews and onResume. When true, the sums use raw amounts;
	 * when false, each amount is first multiplied by its trade's rate.
	 */
	private boolean baseCurrencyDisplay;
	private TradeApi apiClient;
	private List<RspMarketContractOuterClass.RspMarketContract> contracts;
	/**
	 * Reconfigured by updateBottomBar to exactly two decimals, rounding up.
	 */
	private NumberFormat numberFormat = NumberFormats.getNumberFormat(false);// 设置数量的小数点格式
	/**
	 * 返回平仓盈亏总和（不含最后一条）
	 */
	private double sumProfit(boolean isUsd) {
		double sum = 0;
		try {
			if (trades != null && trades.size() > 0) {
				// The bound size - 1 skips the final entry: with 4 trades, indexes 0 to 2 are
				// summed, and a single trade gives 0.
				for (int i = 0; i < trades.size() - 1; i++) {
					// In the converted case, a close profit of 10 at rate 7 adds 70.
					sum = sum + (isUsd ? trades.get(i).getCloseProfit() : trades.get(i).getCloseProfit() * trades.get(i).getTradeRate_());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sum;
	}

	/**
	 * 返回手续费总和（不含最后一条）
	 */
	private double sumCommission(boolean isUsd) {
		double sum = 0;
		try {
			if (trades != null && trades.size() > 0) {
				for (int i = 0; i < trades.size() - 1; i++) {
					// Same scheme as sumProfit: the last entry is skipped and the amount is
					// converted by its own trade rate when the flag is false.
					sum = sum + (isUsd ? trades.get(i).getCommission() : trades.get(i).getCommission() * trades.get(i).getTradeRate_());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sum;
	}

	/**
	 * 返回数量总和（不含最后一条）
	 */
	private int sumVolume() {
		int volume = 0;
		if (trades != null && trades.size() != 0)
			try {
				// The int sum of volumes skips the last entry, like the other sums.
				for (int i = 0; i < trades.size() - 1; i++) {
					volume = volume + trades.get(i).getVolume();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		return volume;
	}

	public static MarketTradeFragment newInstance(int sectionNumber) {
		MarketTradeFragment fragment = new MarketTradeFragment();
		Bundle args = new Bundle();
		// The section number is stored in the fragment's arguments under "section_number".
		args.putInt("section_number", sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void initData() {
		// The headers come from a string array, then the current trades are shown. apiClient is
		// not needed by refreshTradeList, so it may be fetched afterwards.
		recyclerView.setHeaderListData(getResources().getStringArray(R.array.jiaoyi_chengjiao_title_name));
		refreshTradeList();
		apiClient = ((UseDeviceSizeApplication) getActivity().getApplication()).getTradeApi();
		// Both preference values default to "0" and are written straight into the parent's risk
		// and equity text views.
		riskSetting = (String) SharedPrefs.get("risk", "0");
		textViewSetting = (String) SharedPrefs.get("textView", "0");
		parentSubtitleView.setText(textViewSetting);
		parentTitleView.setText(riskSetting); // 风险率

		if (loadCount == 1) {
			loadCount++;
		}

	}

	@Override
	public void initViews() {
		contracts = MarketCache.getInstance().getContracts();
		// The parent must be a TradeFragment, or these casts throw.
		parentTitleView = ((TradeFragment) getParentFragment()).getRiskText(); // 风险率
		// The casts assume the parent is a TradeFragment; registering as its listener is how this
		// tab receives trade lists.
		parentSubtitleView = ((TradeFragment) getParentFragment()).getEquityText();
		recyclerView = (HRecyclerView) rootView.findViewById(R.id.hrlv_jiaoyi);

		((TradeFragment) getParentFragment()).setTradeListener(this);
		bindBottomViews();
	}

	@Override
	protected void onFirstVisible() {

	}

	@Override
	protected void onVisibleRefresh() {
		super.onVisibleRefresh();
	}

	public OrderHorizontalScrollView getBottomScrollView() {
		return bottomScrollView;
	}

	public HRecyclerView getRecyclerView() {
		return recyclerView;
	}

	public void updateBottomBar(boolean isRefreshBottomBar) {
		try {
			if (numberFormat == null) {
				numberFormat = NumberFormats.getNumberFormat(false);// 设置数量的小数点格式
			}
			// Two decimals with RoundingMode.UP rounds away from zero: 1.231 shows as "1.24" and
			// -1.231 as "-1.24".
			numberFormat.setMaximumFractionDigits(2);// 保留2位小数
			numberFormat.setMinimumFractionDigits(2);// 保留末尾的0
			numberFormat.setRoundingMode(RoundingMode.UP);// 向上取
			if (trades != null && trades.size() > 0) {
				// The count shown is size - 1, matching the sums: 5 trades give a label count of
				// 4. An empty list leaves the old label in place.
				item1View.setText("汇总(" + (trades.size() - 1) + ")");
			}
			item2View.setText("");
			item3View.setText("");
			item4View.setText("");
			// 数量
			volumeView.setText("" + sumVolume());
			// 手续费
			commissionView.setText(numberFormat.format(sumCommission(baseCurrencyDisplay)));
			// 盈亏
			profitView.setText(numberFormat.format(sumProfit(baseCurrencyDisplay)));
			// 占位
			blankView.setText("");

			if (trades != null && trades.size() > 0) {
				hintNameView.setText("汇总(" + (trades.size() - 1) + ")");
			}
			// Scrolling the bottom bar to the recycler view's horizontal offset keeps its columns
			// lined up with the list. The second hint layout appears only once that offset passes
			// 60 dp.
			if (isRefreshBottomBar) {
				if (bottomScrollView != null && recyclerView != null) {
					bottomScrollView.scrollTo(recyclerView.getmMoveOffsetX(), 0);
				}
				bottomHintLayout.setVisibility(View.VISIBLE);
				if (recyclerView.getmMoveOffsetX() > DensityUtil2.dip2px(context, 60.0F)) {
					bottomHintLayout2.setVisibility(View.VISIBLE);
				} else {
					bottomHintLayout2.setVisibility(View.GONE);
				}
			} else {
				bottomHintLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Looks up the summary bar views and sizes them. Separators are 1 dp wide and columns 90 dp;
	 * the placeholder and item11 are 130 dp. Columns 5 to 8 are shown and 9 to 11 hidden. One
	 * LayoutParams object is shared by each group of views.
	 */
	public void bindBottomViews() {
		bottomHintLayout = (AutoLinearLayout) rootView.findViewById(R.id.fragment_bottom_hint_layout);
		bottomScrollView = (OrderHorizontalScrollView) rootView.findViewById(R.id.fragment_bottom_scrollview);
		bottomHintLayout2 = (AutoLinearLayout) rootView.findViewById(R.id.fragment_bottom_hint_layout2);
		item1View = (TextView) rootView.findViewById(R.id.tv_item1);
		item2View = (TextView) rootView.findViewById(R.id.tv_item2);
		item3View = (TextView) rootView.findViewById(R.id.tv_item3);
		item4View = (TextView) rootView.findViewById(R.id.tv_item4);
		volumeView = (TextView) rootView.findViewById(R.id.tv_item5);
		commissionView = (TextView) rootView.findViewById(R.id.tv_item6);
		profitView = (TextView) rootView.findViewById(R.id.tv_item7);
		blankView = (TextView) rootView.findViewById(R.id.tv_item8);
		item9View = (TextView) rootView.findViewById(R.id.tv_item9);
		item10View = (TextView) rootView.findViewById(R.id.tv_item10);
		item11View = (TextView) rootView.findViewById(R.id.tv_item11);

		item1SplitView = rootView.findViewById(R.id.tv_item1_split);
		item2SplitView = rootView.findViewById(R.id.tv_item2_split);
		item3SplitView = rootView.findViewById(R.id.tv_item3_split);
		item4SplitView = rootView.findViewById(R.id.tv_item4_split);
		item5SplitView = rootView.findViewById(R.id.tv_item5_split);
		item6SplitView = rootView.findViewById(R.id.tv_item6_split);
		item7SplitView = rootView.findViewById(R.id.tv_item7_split);
		item8SplitView = rootView.findViewById(R.id.tv_item8_split);
		item9SplitView = rootView.findViewById(R.id.tv_item9_split);
		item10SplitView = rootView.findViewById(R.id.tv_item10_split);

		// This is also where the display-currency flag is first loaded, so a change is picked up
		// here or in onResume.
		baseCurrencyDisplay = (Boolean) SharedPrefs.get("clientIsBaseCurrencyDisplay", false);
		splitLayoutParams = new LinearLayout.LayoutParams(DensityUtil2.dip2px(marketActivity, 1.0F), LinearLayout.LayoutParams.MATCH_PARENT);
		item1SplitView.setLayoutParams(splitLayoutParams);
		item2SplitView.setLayoutParams(splitLayoutParams);
		item3SplitView.setLayoutParams(splitLayoutParams);
		item4SplitView.setLayoutParams(splitLayoutParams);
		item5SplitView.setLayoutParams(splitLayoutParams);
		item6SplitView.setLayoutParams(splitLayoutParams);
		item7SplitView.setLayoutParams(splitLayoutParams);
		item8SplitView.setLayoutParams(splitLayoutParams);
		item9SplitView.setLayoutParams(splitLayoutParams);
		item10SplitView.setLayoutParams(splitLayoutParams);
		// 普通文字
		columnLayoutParams = new LinearLayout.LayoutParams(DensityUtil2.dip2px(marketActivity, 90.0F), LinearLayout.LayoutParams.MATCH_PARENT);
		item1View.setLayoutParams(columnLayoutParams);
		item2View.setLayoutParams(columnLayoutParams);
		item3View.setLayoutParams(columnLayoutParams);
		item4View.setLayoutParams(columnLayoutParams);
		volumeView.setLayoutParams(columnLayoutParams);
		commissionView.setLayoutParams(columnLayoutParams);
		profitView.setLayoutParams(columnLayoutParams);
		blankView.setLayoutParams(columnLayoutParams);
		item9View.setLayoutParams(columnLayoutParams);
		item10View.setLayoutParams(columnLayoutParams);
		// 长文字
		wideLayoutParams = new LinearLayout.LayoutParams(DensityUtil2.dip2px(marketActivity, 130.0F), LinearLayout.LayoutParams.MATCH_PARENT);
		item11View.setLayoutParams(wideLayoutParams);

		item4SplitView.setVisibility(View.VISIBLE);
		item5SplitView.setVisibility(View.VISIBLE);
		item6SplitView.setVisibility(View.VISIBLE);
		item7SplitView.setVisibility(View.VISIBLE);
		item8SplitView.setVisibility(View.GONE);
		item9SplitView.setVisibility(View.GONE);
		item10SplitView.setVisibility(View.GONE);

		volumeView.setVisibility(View.VISIBLE);
		commissionView.setVisibility(View.VISIBLE);
		profitView.setVisibility(View.VISIBLE);
		blankView.setVisibility(View.VISIBLE);
		// This replaces the 90 dp params set above; the last setLayoutParams call wins, so the
		// placeholder ends up 130 dp wide.
		blankView.setLayoutParams(wideLayoutParams);
		item9View.setVisibility(View.GONE);
		item10View.setVisibility(View.GONE);
		item11View.setVisibility(View.GONE);

		hintNameView = (TextView) rootView.findViewById(R.id.hint_name);
	}

	/**
	 * A null list leaves everything unchanged. The first call creates the adapter with the
	 * activity's commodity map and attaches the refresh-state listener. Later calls only relabel
	 * headers and pass the list to the existing adapter.
	 */
	public void refreshTradeList() {
		if (trades == null) {
			return;
		} else {
			if (tradeAdapter == null) {
				tradeAdapter = new TradeListAdapter(context, trades, R.layout.chengjiao_item,
						new AdapterViewHolder.ItemActionCallback() {
							@Override
							public void onItemClick(int i) {
							}

							@Override
							public void onItemLongClick(int i) {
							}
						}, marketActivity.getCommodityMap(), recyclerView, this);
				tradeAdapter.setListener(new TradeListAdapter.TradeAdapterHook() {
				});
				recyclerView.setAdapter(tradeAdapter);

				recyclerView.setOnRefreshStateListener(new HRecyclerView.RefreshStateListener() {
					@Override
					public void onRefreshStateChanged(boolean refresh) {
						canRefresh = refresh;
						Log.e(MarketTradeFragment.class.getSimpleName(), " 是否可以刷新 " + canRefresh);
					}
				});
			} else {
				// Header cells 14 and 6 change with the parent's deal tab: when it reads "成交(合计)"
				// they show "最后成交" and "成交均价", otherwise "成交时间" and "成交价".
				if (((TradeFragment) getParentFragment()).getDealTab().getText().toString().equals("成交(合计)")) {
					((TextView) recyclerView.headerLayout.getChildAt(14)).setText("最后成交");
					((TextView) recyclerView.headerLayout.getChildAt(6)).setText("成交均价");
				} else {
					((TextView) recyclerView.headerLayout.getChildAt(14)).setText("成交时间");
					((TextView) recyclerView.headerLayout.getChildAt(6)).setText("成交价");
				}
				tradeAdapter.setTrades(trades);
			}
		}
	}

	@Override
	public void onTradesUpdated(ArrayList<RspTradeOuterClass.RspTrade> list) {
		// The incoming list object itself becomes the fragment's data. The refresh is posted so
		// that it runs on the main thread and passes the handler's visibility checks.
		if (canRefresh && list != null) {
			trades = list;
			refreshHandler.sendEmptyMessage(10);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast throws if the host activity is not a MarketActivity.
		marketActivity = (MarketActivity) context;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		loadCount = 1;
		viewDestroyed = true;
		// Removing queued messages and dropping the adapter means that, after the view is
		// recreated, the next refresh builds a new adapter bound to the new recycler view.
		refreshHandler.removeMessages(10);
		tradeAdapter = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		tradeList.clear();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reading the currency preference here makes the next bottom-bar update follow a
		// setting changed on another screen. The adapter is also given the current commodity map.
		if (marketActivity != null) {
			baseCurrencyDisplay = (Boolean) SharedPrefs.get("clientIsBaseCurrencyDisplay", false);
			if (marketActivity.getCommodityMap() != null && tradeAdapter != null) {
				tradeAdapter.setCommodities(marketActivity.getCommodityMap());
			}
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (!isVisibleToUser) {
			tradeList.clear();
			loadCount = 1;
		}
	}

	@Override
	public View createView(LayoutInflater inflater) {
		rootView = inflater.inflate(R.layout.chengjiao, null);
		// Clearing the flag lets the refresh handler act again once the view is recreated.
		viewDestroyed = false;
		return rootView;
	}
}
