/*
 * Shows the orders returned by a ReqQryOrder sent through the application's TradeApi. initData
 * registers a RspOrder callback and then sends the query on a new thread. Each non-final response
 * whose error message is "success" is appended to orders on the callback's own thread. The final
 * response posts updateRunnable, which builds a new adapter over the list, reverses the list and
 * binds the adapter to rightListView. Pausing or hiding empties the list, and hiding or destroying
 * removes the callback.
 */
package app.position;

import ML.Models.RspBaseInfoOuterClass.RspBaseInfo;
import ML.Models.RspErrInfoOuterClass.RspErrInfo;
import ML.Models.Trade.ReqQryOrderOuterClass.ReqQryOrder;
import ML.Models.Trade.RspOrderOuterClass.RspOrder;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import callback.ResponseCallback;
import api.TradeApi;

import app.adapter.OrderAdapter;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Activity.UseDeviceSizeApplication;
import com.garrorix.smstar.Units.MyListView;
import com.garrorix.smstar.Units.MySyncHorizontalScrollView;

import java.util.ArrayList;
import java.util.Collections;

public class OrderQueryFragment extends BaseFragment2 {

	MySyncHorizontalScrollView titleScroll = null;
	MySyncHorizontalScrollView contentScroll = null;
	MyListView listView = null;
	MyListView rightListView = null;
	OrderAdapter adapter = null;

	ArrayList<RspOrder> orders = new ArrayList<RspOrder>();
	Handler handler = new Handler();
	/**
	 * Runs once per query on the handler's thread. It reverses the collected list in place right
	 * after the adapter is built over it: with responses A, B, C collected, the list becomes C, B,
	 * A.
	 */
	Runnable updateRunnable = new Runnable() {
		
		@Override
		public void run() {
			adapter = new OrderAdapter(context, 0, orders);
			Collections.reverse(orders);
			rightListView.setAdapter(adapter);
		}
	};
	
	private TradeApi tradeApi;
    private ResponseCallback<RspOrder> orderListener;
    
    	/**
    	 * Stores sectionNumber in the arguments under the key "section_number".
    	 */
    	public static OrderQueryFragment newInstance(int sectionNumber) {
		OrderQueryFragment fragment = new OrderQueryFragment();
		Bundle args = new Bundle();
		args.putInt("section_number", sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}
    
    private void requestOrderList() {
    	ReqQryOrder.Builder builder = ReqQryOrder.newBuilder();
    	builder.setUserID("1");
    	builder.setUserAccountNo("1");
    	ReqQryOrder request = builder.build();
    	// Called from the worker thread in initData, after tradeApi is set and the listener is
    	// registered. The user ID and the account number are both fixed at "1".
    	tradeApi.send("Order/ReqQryOrder", request);
    }

	/**  
	  * 注册委托查询回调，收齐后刷新列表
	  */
    private void registerListener() {
    	// Removes the earlier callback so that re-registering does not leave two listeners, each
    	// appending every order.
    	if (orderListener != null) {
    		tradeApi.removeListener(RspOrder.class, orderListener);
    	}
    	orderListener = new ResponseCallback<RspOrder>() {
			public boolean received = false;
			@Override
			public void onResponse(RspOrder order) {
				RspBaseInfo baseInfo = order.getBaseInfo();
				RspErrInfo errInfo = baseInfo.getErrInfo();
				// The final response (getBlsLast true) carries no order to keep; it only triggers
				// the list rebuild.
				if (!baseInfo.getBlsLast()) {
					String info = errInfo.getErrorMsg();
					errInfo.getErrorID();
					if (info.equals("success")) {
						// This add runs on the callback's own thread, while the final rebuild goes
						// through the handler.
						orders.add(order);
					}
				} else {
					handler.post(updateRunnable);
				}
			}
		};
		tradeApi.addListener(RspOrder.class, orderListener);
    }
	
	   @Override
	    public void onPause() {
		   super.onPause();
		   orders.clear();
	   }

	   @Override
	   public void onDestroy() {
		   super.onDestroy();
		   if (tradeApi != null && orderListener != null) {
			   tradeApi.removeListener(RspOrder.class, orderListener);
		   }
	   }
	   
	   	@Override
	   	public void setUserVisibleHint(boolean isVisibleToUser) {
			super.setUserVisibleHint(isVisibleToUser);
			if (!isVisibleToUser) {
				// 这个方法会在这个fragment显示或者隐藏的时候都会调用 可以通过参数isVisibleToUser来判断是否显示
				orders.clear();
				// tradeApi is assigned only in initData, so hiding the fragment before that throws
				// here; the exception is caught and printed.
				try {
		            tradeApi.removeListener(RspOrder.class, orderListener);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		   @Override
			public View createView(LayoutInflater inflater) {
				return rootView = inflater.inflate(R.layout.weituo, null);
			}

			@Override
			protected void initData() {
				Activity activity = getActivity();
				UseDeviceSizeApplication app = (UseDeviceSizeApplication)activity.getApplication();
				tradeApi = app.getTradeApi();
		   
				try {
					registerListener();
				} catch(Exception e) {
					e.printStackTrace();
				}

				new Thread(new Runnable() {
					
					@Override
					public void run() {
						requestOrderList();
					}
				}).start();
			}

			@Override
			public void initViews() {
				titleScroll = (MySyncHorizontalScrollView) rootView.findViewById(R.id.rightTitleHorscrollView);
				contentScroll = (MySyncHorizontalScrollView) rootView.findViewById(R.id.rightContentHorscrollView);
				// Only the right-hand list view is looked up. updateRunnable binds to it, so this
				// must run before a query completes.
				rightListView = (MyListView) rootView.findViewById(R.id.contentListViewRight);
				
				// Each scroll view is given the other as its sync view, which links the title row
				// and the content rows in both directions.
				titleScroll.setmSyncView(contentScroll);
				contentScroll.setmSyncView(titleScroll);
			}
}
