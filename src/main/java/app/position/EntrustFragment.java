/*
 * Lists the orders held by MarketActivity and lets the user cancel one. initViews finds the list
 * view and takes three text views from the parent TradeFragment. initData binds the header, loads
 * the orders once and starts refreshHandler, which re-reads the activity's orders every second
 * while this fragment and its parent are visible and MarketActivity is current. The adapter is
 * built on the first load and afterwards only receives the new list. Acting on an order in a
 * cancellable state opens a confirm dialog whose positive button sends a delete ReqOrderAction,
 * which is retried every 50 ms until commodities are loaded. onDestroyView stops the timer and the
 * retries and drops the adapter.
 */
package app.position;

import ML.Models.EnumList;
import ML.Models.Trade.ReqOrderActionOuterClass.ReqOrderAction;
import ML.Models.Trade.RspCurrencyOuterClass.RspCurrency;
import ML.Models.Trade.RspOrderOuterClass.RspOrder;
import ML.Models.Trade.RspPositionDetailOuterClass.RspPositionDetail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import app.adapter.OrderAdapter;
import app.adapter.OrderListAdapter;
import app.util.ActivityHelper;
import app.ui.dialog.MarketCache;
import app.ui.dialog.SharedPrefs;
import app.ui.dialog.SessionManager;
import app.util.ActivityLogger;
import app.util.EventLogger;
import app.util.ToastUtils;

import api.TradeApi;
import app.holder.AdapterViewHolder;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Activity.MarketActivity;
import com.garrorix.smstar.Activity.UseDeviceSizeApplication;
import com.garrorix.smstar.Bean.AgreementInfoBean;
import com.garrorix.smstar.Weight.HRecyclerView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import marketfront.api.Models.RspMarketCommodityOuterClass.RspMarketCommodity;

/**  
 * 委托单列表：定时刷新委托单，并对可撤的委托单发起撤单
 */
public class EntrustFragment extends BaseFragment3 {
	private TradeApi tradeApi;
	/**
	 * Taken from the parent fragment in initViews; the parent must be a TradeFragment, or the cast
	 * throws.
	 */
	private TextView balanceText, marginText, profitText;
	NumberFormat numberFormat = NumberFormat.getNumberInstance();
	OrderAdapter sorter = null;
	private double totalAmount = 0;
	ArrayList<RspOrder> orders = new ArrayList<RspOrder>();
	private List<String> orderNos = new ArrayList<String>();
	
	/**
	 * Set by the list view's refresh-state listener. Only initData reads it, to decide whether to
	 * start the timer, so turning it off does not stop a timer that is already running.
	 */
	private boolean refreshEnabled = true;
	//视图销毁后停止定时刷新
	private boolean destroyed = false;
	private List<RspCurrency> currencies;
	private String riskLevel;
	private String textViewValue;

	private MarketActivity marketActivity;
	private HRecyclerView orderListView;
	private AlertDialog.Builder orderDialogBuilder;

	private OrderListAdapter orderAdapter;
	int pageIndex = 0;
	/**
	 * Is 1 until the first initData of a view and 2 after it; onDestroyView sets it back to 1.
	 */
	int initState = 1;
	private ArrayList<RspMarketCommodity> commodities = null;
	private Map<String, RspMarketCommodity> commodityMap = new HashMap<>();
	private ArrayList<AgreementInfoBean> agreements = new ArrayList<>();
	Map<String, ArrayList<RspPositionDetail>> positionDetails = new ArrayMap<>();
	private double totalProfit = 0;

	/**
	 * 新实例
	 * @param sectionNumber 位置
	 * @return 碎片
	 */
	public static EntrustFragment newInstance(int sectionNumber) {
		EntrustFragment fragment = new EntrustFragment();
		Bundle args = new Bundle();
		args.putInt("section_number", sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	/**  
	 * 创建view对象
	 */ 
	@Override
	public View createView(LayoutInflater inflater) {
		return rootView = inflater.inflate(R.layout.weituo, null);
	}

	/**
	 * 初始化数据并启动定时刷新
	 */
	@Override
	public void initData() {

		// orderListView is set in initViews, so that must run first. marketActivity is set in
		// onAttach.
		orderListView.setHeaderListData(getResources().getStringArray(
				R.array.jiaoyi_weituo_title_name));
		commodityMap = marketActivity.getCommodityMap();
		refreshOrders();

		destroyed = false;
		// Message 10 starts the one-second cycle in refreshHandler. destroyed is cleared just
		// before, so the handler does not drop this message.
		if (refreshHandler != null && refreshEnabled) {

			Log.e("列表刷新","委托fragment中initdata开始启动定时器：当前线程："+Thread.currentThread().getId() );
			refreshHandler.sendEmptyMessage(10);
		}

		orderListView.setOnRefreshStateListener(new HRecyclerView.RefreshStateListener(){
			@Override
			public void onRefreshStateChanged(boolean refresh) {
				refreshEnabled = refresh;
				Log.e(EntrustFragment.class.getSimpleName(),
						" 是否可以刷新 " + refreshEnabled);
			}
		});

		// tradeApi is assigned only after the first refreshOrders call; cancelOrder checks it for
		// null before sending.
		tradeApi = ((UseDeviceSizeApplication)getActivity().getApplication()).getTradeApi();
		riskLevel = (String) SharedPrefs.get("risk", "0");
		textViewValue = (String) SharedPrefs.get("textView", "0");
		//初始化货币
		currencies = MarketCache.getInstance().getCurrencies();

		if(initState==1)
			initState++;
	}

	/**
	 * 初始化控件
	 */
	@Override
	public void initViews() {
		orderListView = (HRecyclerView) rootView.findViewById(R.id.hrlv_jiaoyi);

		balanceText =  ((TradeFragment) getParentFragment()).getRiskText();
		marginText = ((TradeFragment) getParentFragment()).getEquityText();
		profitText = ((TradeFragment) getParentFragment()).getAvailableText();
	}



	/**
	 * 刷新委托列表
	 *  获取数据并更新订单列表
	 */
	public void refreshOrders(){
		// Any exception from the activity cast or the lookup is swallowed, leaving orders as it
		// was. If the activity returns null, the size() in the log line throws and is swallowed
		// too, and the null check below then skips the adapter update.
		try {

			orders = ((MarketActivity) getActivity()).getOrders();
			Log.e("列表刷新","委托fragment中获取到数据：当前线程："+Thread.currentThread().getId()+",委托集合长度："+orders.size() );
		}catch(Exception e){
		}

		if (orders != null) {
			// The adapter is built once per view; later ticks only hand it the new list through
			// setOrders.
			if (orderAdapter == null) {
				orderAdapter = new OrderListAdapter(context, orders,
						R.layout.item_right,
						new AdapterViewHolder.ItemActionCallback(){

							@Override
							public void onItemClick(int position) {
							}

							@Override
							public void onItemLongClick(int position) {
							}
						}, commodityMap,orderListView,marketActivity);

				orderAdapter.setListener(new OrderListAdapter.OrderActionListener() {
					@Override
					public void onOrderAction(RspOrder rspOrder) {
						// Cancelling is offered only for queued, partly finished, canceling,
						// modifying and submitted orders; any other state shows a toast instead.
						if(rspOrder.getOrderState().equals(EnumList.MLOrderStateType.ML_ORDER_STATE_QUEUED)||rspOrder.getOrderState().equals(EnumList.MLOrderStateType.ML_ORDER_STATE_PARTFINISHED)||
								rspOrder.getOrderState().equals(EnumList.MLOrderStateType.ML_ORDER_STATE_CANCELING)||rspOrder.getOrderState().equals(EnumList.MLOrderStateType.ML_ORDER_STATE_MODIFYING)||
								rspOrder.getOrderState().equals(EnumList.MLOrderStateType.ML_ORDER_STATE_SUBMIT)){
							showCancelDialog(rspOrder.getLocalOrderNo());
						}else{
							ToastUtils.showShortToast(marketActivity,"该状态的委托单无法进行撤单");
						}
					}
				});
				orderListView.setAdapter(orderAdapter);
			}else{
				orderAdapter.setOrders(orders);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MarketActivity, or this cast throws. initData, cancelOrder and the
		// adapter all use this reference.
		marketActivity=(MarketActivity) activity;
	}

	/**
	 * 显示撤单确认框
	 * @param orderNo 订单号
	 */
	private void showCancelDialog(final String orderNo) {
		orderDialogBuilder = new AlertDialog.Builder(getActivity());
		orderDialogBuilder.setTitle("撤单确定");
		orderDialogBuilder.setMessage("确定要撤单吗？");
		// The positive button runs cancelOrder through CancelConfirmListener and then closes the
		// dialog.
		orderDialogBuilder.setPositiveButton("确定", new CancelConfirmListener(this, orderNo));
		orderDialogBuilder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				orderDialogBuilder.create().dismiss();
			}
		});
		orderDialogBuilder.show();
	}

	/**
	 * 撤单，数据未就绪时稍后重试
	 * @param orderNo 订单号
	 */
	private void cancelOrder(final String orderNo) {
		// Builds a delete action for the order's local number, tagged with the stored uuid and the
		// fixed user ID "1".
		ReqOrderAction.Builder builder = ReqOrderAction.newBuilder();
		builder.setClientComment("Android");
		builder.setClientUniqueId((String) SharedPrefs.get("uuid",""));
		builder.setLocalOrderNo(orderNo);
		builder.setUserID("1");
		builder.setActionFlag(EnumList.MLOrderActType.ML_ORDER_DELETE);

		ReqOrderAction reqOrderAction = builder.build();
		if (tradeApi != null) {
			//登录重连判断
			if(!SessionManager.getInstance().getClient().isLoggedIn()) return;
			// Sends only once commodities are loaded. Otherwise the same call is reposted 50 ms
			// later, so a cancel made during loading repeats until loading finishes or the view is
			// destroyed.
			if(marketActivity.isCommodityLoaded()) {
				tradeApi.send("Order/ReqOrderAction", reqOrderAction);
				EventLogger.getInstance(context)
						.log("", "开始撤单:"+orderNo);
				ActivityLogger.getInstance(context)
						.write("开始撤单:" + orderNo);
			}else{
				// This posts a Runnable rather than message 10, so the destroyed check in
				// handleMessage does not stop it; onDestroyView removes it.
				refreshHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						cancelOrder(orderNo);
					}
				}, 50);
			}
		}
	}

	@Override
	protected void onFirstVisible() {
	}
	@Override
	protected void onVisibleRefresh() {
		super.onVisibleRefresh();
	}

    /**
     * 视图销毁时重置状态并停止定时刷新
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets the next initData count as the first again; the timer and cancel retries stop here,
        // and the new list view of the next initData gets a new adapter.
        initState = 1;
		destroyed = true;
		refreshHandler.removeCallbacksAndMessages(null);
		orderAdapter = null;
    }

	@Override
	public void onResume() {
		super.onResume();

		orderNos.clear();

		// Refreshes the commodity map from the activity on every resume and passes it to an
		// existing adapter, so the rows use the latest map.
		if (marketActivity != null && marketActivity.getCommodityMap() != null) {
			commodityMap = marketActivity.getCommodityMap();
			if (orderAdapter != null) {
				orderAdapter.setCommodities(commodityMap);
			}
		}
	}


	/**
	  * 每秒刷新一次委托列表
	  */  
	private Handler refreshHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
			// After onDestroyView, a tick that is still pending ends the chain here instead of
			// rescheduling.
			if(destroyed) {
				this.removeMessages(10);
				return;
			}
			switch (msg.what) {
				case 10:

					// When this fragment or its parent is hidden, or another activity is current,
					// the tick skips the refresh but still reschedules. The loop therefore keeps
					// running at one-second intervals.
					if (EntrustFragment.this.getUserVisibleHint()&&getParentFragment().getUserVisibleHint()
							&& ActivityHelper.getInstance().currentActivity() instanceof MarketActivity) {
						refreshOrders();
					}
					// Removing pending 10s before sending keeps at most one tick queued. If
					// initData sent 10 again while a tick was pending, two chains would otherwise
					// each reschedule, and the list would refresh twice a second.
					this.removeMessages(10);
					if(!destroyed)
					this.sendEmptyMessageDelayed(10, 1000);
					break;
			}
        }
    };


	 //撤单确认按钮监听
	  private class CancelConfirmListener implements DialogInterface.OnClickListener {
        String orderNo;
        EntrustFragment fragment;

        CancelConfirmListener(EntrustFragment fragment, String s) {
            this.fragment = fragment;
            this.orderNo = s;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Cancels the order number captured when the dialog was built, so a list refresh while
            // the dialog is open does not change which order is cancelled.
            fragment.cancelOrder(orderNo);
			dialog.dismiss();
        }
    }
}
