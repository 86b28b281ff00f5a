/*
 * Queries the user's trades and shows them in a list, newest first. initData replaces any earlier
 * trade callback on the app's TradeApi and then sends the query from a background thread. Each
 * non-final response whose error message is "success" is posted to the handler and appended to
 * trades. The final response posts updateListRunnable, which builds the adapter, reverses the list
 * and shows it. Hiding the tab or pausing clears the list; hiding or destroying removes the
 * callback.
 */
package app.position;

import ML.Models.RspBaseInfoOuterClass;
import ML.Models.RspErrInfoOuterClass;
import ML.Models.Trade.ReqQryTradeOuterClass;
import ML.Models.Trade.RspTradeOuterClass;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import app.adapter.TradeAdapter;
import callback.ResponseCallback;
import api.TradeApi;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Activity.UseDeviceSizeApplication;
import com.garrorix.smstar.Units.MyListView;

import java.util.ArrayList;
import java.util.Collections;

public class TradeHistoryFragment extends BaseFragment2 {

	private TradeAdapter adapter;
	private MyListView listView;
	/**
	 * 默认构造函数
	 */
	public TradeHistoryFragment() {

	}
	/**
	 * The section number is stored in the arguments under "section_number".
	 */
	public static TradeHistoryFragment newInstance(int sectionNumber) {
        TradeHistoryFragment fragment = new TradeHistoryFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }
	@Override
	public void onPause() {
		super.onPause();

		//清空成交集合数据
		trades.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// When the tab is hidden, the callback is removed; only initData registers it again.
		if (!isVisibleToUser) {


			//清空成交集合
			trades.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}

			try {
				//移除成交监听
				apiClient.removeListener(RspTradeOuterClass.RspTrade.class, tradeListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	ArrayList<RspTradeOuterClass.RspTrade> trades = new ArrayList<RspTradeOuterClass.RspTrade>();
	@Override
	public View createView(LayoutInflater inflater) {
		rootView = inflater.inflate(R.layout.chengjiao, null);
		return rootView;
	}
	/**
	 * The no-argument Handler uses the looper of the thread that creates the fragment. Posts from
	 * the callback run there in order, so every append lands before the final list update.
	 */
	Handler handler = new Handler();
	Runnable updateListRunnable = new Runnable() {
		@Override
		public void run() {
			// Reversing in place after the responses have arrived puts the last received trade
			// first: responses A, B, then the final one give [B, A].
			adapter = new TradeAdapter(context, 0, trades);
			//倒叙输出
			Collections.reverse(trades);

			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	};

	private void registerTradeListener() {
		tradeListener = new ResponseCallback<RspTradeOuterClass.RspTrade>() {
			public boolean started = false;
			@Override
			public void onResponse(final RspTradeOuterClass.RspTrade trade) {
				RspBaseInfoOuterClass.RspBaseInfo baseInfo = trade.getBaseInfo();
				RspErrInfoOuterClass.RspErrInfo errInfo = baseInfo.getErrInfo();

				// The final response only triggers the display and is never added itself;
				// responses whose message is not "success" are skipped.
				if (!baseInfo.getBlsLast()) {

					String errDesc = errInfo.getErrorMsg();
					errInfo.getErrorID();

					if (errDesc.equals("success")) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								trades.add(trade);
							}
						});
					}

				} else {
					//最后一条，更新成交列表数据
					handler.post(updateListRunnable);
				}
			}
		};
		apiClient.addListener(RspTradeOuterClass.RspTrade.class, tradeListener);
	}
	/**
	 * The request carries "1" as both user ID and account number and is sent on the
	 * "Trade/ReqQryTrade" route.
	 */
	private void sendTradeQuery() { //查询成交
		ReqQryTradeOuterClass.ReqQryTrade.Builder reqQryTradeBuilder = ReqQryTradeOuterClass.ReqQryTrade.newBuilder();
		reqQryTradeBuilder.setUserID("1");
		reqQryTradeBuilder.setUserAccountNo("1");
		ReqQryTradeOuterClass.ReqQryTrade reqQryTrade = reqQryTradeBuilder.build();
		//query -- 查询
		apiClient.send("Trade/ReqQryTrade", reqQryTrade);
	}
	private ResponseCallback<RspTradeOuterClass.RspTrade> tradeListener;
	private TradeApi apiClient ;
	@Override
	protected void initData() {
		apiClient = ((UseDeviceSizeApplication) getActivity().getApplication()).getTradeApi();

		try {
			//注册成交监听
			if (tradeListener != null) {
				apiClient.removeListener(RspTradeOuterClass.RspTrade.class, tradeListener);
			}
			registerTradeListener();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The query is sent off the main thread. Responses are added to trades on the handler, and
		// the final one posts the list update there.
		final Thread sendQuery = new Thread(new Runnable() {
			@Override
			public void run() {
				//查询成交 -- 在子线程
				sendTradeQuery();
			}
		});

		sendQuery.start();
	}

	@Override
	protected void initViews() {
		listView = (MyListView) rootView.findViewById(R.id.contentListViewRight);
	}

	@Override
	public void onLazyLoad() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			//移除成交监听
			if (apiClient != null && tradeListener != null) {
				apiClient.removeListener(RspTradeOuterClass.RspTrade.class, tradeListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
