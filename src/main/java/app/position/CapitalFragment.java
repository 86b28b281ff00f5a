/*
 * Shows the currency accounts returned for a query sent through the application's TradeApi.
 * initData registers a RspCurrencyAccount callback and then sends the query on a new thread. Each
 * non-final response whose error message is "success" is posted to the handler and appended to
 * accounts, and the final response posts updateRunnable, which builds a fresh adapter over that
 * list. Because every step goes through the same handler, the appends posted before the final
 * response run before the list is bound. Pausing or hiding the fragment empties the list, and
 * hiding or destroying it removes the callback.
 */
package app.position;

import ML.Models.RspBaseInfoOuterClass.RspBaseInfo;
import ML.Models.RspErrInfoOuterClass.RspErrInfo;
import ML.Models.Trade.ReqQryCurrencyAccountOuterClass.ReqQryCurrencyAccount;
import ML.Models.Trade.RspCurrencyAccountOuterClass.RspCurrencyAccount;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import callback.ResponseCallback;
import api.TradeApi;

import app.adapter.CurrencyAccountAdapter;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Activity.UseDeviceSizeApplication;
import com.garrorix.smstar.Units.MyListView;
import com.garrorix.smstar.Units.MySyncHorizontalScrollView;

import java.util.ArrayList;

public class CapitalFragment extends BaseFragment2 {

	MySyncHorizontalScrollView titleScroll = null;
	MySyncHorizontalScrollView contentScroll = null;
	MyListView listView = null;
	CurrencyAccountAdapter adapter = null;

	/**
	 * Filled only on the handler's thread by the runnables posted from the callback, and handed to
	 * every adapter that updateRunnable builds.
	 */
	ArrayList<RspCurrencyAccount> accounts = new ArrayList<RspCurrencyAccount>();
	Handler handler = new Handler();
	/**
	 * Runs once per query, after the final response. It builds a new adapter over the accumulated
	 * accounts instead of notifying the old one, so the list view is reset to that list.
	 */
	Runnable updateRunnable = new Runnable() {
		
		@Override
		public void run() {
			adapter = new CurrencyAccountAdapter(context, 0, accounts);
			listView.setAdapter(adapter);
		}
	};
	
	private TradeApi tradeApi;
    private ResponseCallback<RspCurrencyAccount> accountListener;
    
    	/**
    	 * Stores sectionNumber in the arguments under the key "section_number".
    	 */
    	public static CapitalFragment newInstance(int sectionNumber) {
		CapitalFragment fragment = new CapitalFragment();
		Bundle args = new Bundle();
		args.putInt("section_number", sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}
    
    private void requestAccountList() {
    	ReqQryCurrencyAccount.Builder builder = ReqQryCurrencyAccount.newBuilder();
    	builder.setUserID("1");
    	ReqQryCurrencyAccount request = builder.build();
    	// Runs on the worker thread started in initData. By then initData has set tradeApi and
    	// registered the listener.
    	tradeApi.send("CurrencyAccount/ReqQryCurrencyAccount", request);
    }

	/**  
	  * 注册资金账户查询回调，收齐后刷新列表
	  */
    private void registerListener() {
    	// Drops the previous callback first. Otherwise a second call would leave two listeners,
    	// each appending every account, and the list would hold each account twice.
    	if (accountListener != null) {
    		tradeApi.removeListener(RspCurrencyAccount.class, accountListener);
    	}
    	accountListener = new ResponseCallback<RspCurrencyAccount>() {
			public boolean received = false;
			@Override
			public void onResponse(final RspCurrencyAccount account) {
				RspBaseInfo baseInfo = account.getBaseInfo();
				RspErrInfo errInfo = baseInfo.getErrInfo();
				// Only non-final responses contribute accounts. The final one (getBlsLast true)
				// adds nothing and only triggers the rebuild.
				if (!baseInfo.getBlsLast()) {
					String info = errInfo.getErrorMsg();
					errInfo.getErrorID();
					if (info.equals("success")) {
						// Posting instead of adding directly means accounts is touched only on the
						// handler thread. It also keeps each append queued ahead of the
						// updateRunnable that the final response posts later.
						handler.post(new Runnable() {
							@Override
							public void run() {
								accounts.add(account);
							}
						});
					}
				} else {
					handler.post(updateRunnable);
				}
			}
		};
		tradeApi.addListener(RspCurrencyAccount.class, accountListener);
    }
	
	   @Override
	    public void onPause() {
		   super.onPause();
		   // Empties the list and tells the adapter, so the screen shows no rows until the final
		   // response of a later query rebuilds it.
		   accounts.clear();
		   if (adapter != null) {
			   adapter.notifyDataSetChanged();
		   }
	   }

	   @Override
	   public void onDestroy() {
		   super.onDestroy();
		   if (tradeApi != null && accountListener != null) {
			   tradeApi.removeListener(RspCurrencyAccount.class, accountListener);
		   }
	   }
	   
	   	@Override
	   	public void setUserVisibleHint(boolean isVisibleToUser) {
			super.setUserVisibleHint(isVisibleToUser);
			if (!isVisibleToUser) {
				// 这个方法会在这个fragment显示或者隐藏的时候都会调用 可以通过参数isVisibleToUser来判断是否显示
				accounts.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				// tradeApi is assigned only in initData, so hiding the fragment before that throws
				// here; the exception is caught and printed.
				try {
		            tradeApi.removeListener(RspCurrencyAccount.class, accountListener);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		   @Override
			public View createView(LayoutInflater inflater) {
				return rootView = inflater.inflate(R.layout.zijin, null);
			}

			@Override
			protected void initData() {
				UseDeviceSizeApplication app = (UseDeviceSizeApplication) getActivity().getApplication();
				tradeApi = app.getTradeApi();
		   
				// Registration happens before the request thread starts, so no response arrives
				// without a listener.
				try {
					registerListener();
				} catch(Exception e) {
					e.printStackTrace();
				}

				new Thread(new Runnable() {
					
					@Override
					public void run() {
						requestAccountList();
					}
				}).start();
			}

			@Override
			public void initViews() {
				titleScroll = (MySyncHorizontalScrollView) rootView.findViewById(R.id.rightTitleHorscrollView);
				contentScroll = (MySyncHorizontalScrollView) rootView.findViewById(R.id.rightContentHorscrollView);
				listView = (MyListView) rootView.findViewById(R.id.contentListViewRight);
				
				// Each scroll view is given the other as its sync view, which links the title row
				// and the content rows in both directions.
				titleScroll.setmSyncView(contentScroll);
				contentScroll.setmSyncView(titleScroll);
			}
}
