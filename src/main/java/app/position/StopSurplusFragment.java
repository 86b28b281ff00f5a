/*
 * Displays a list of triggered stop entries supplied by the hosting HightcloadActivity. initData
 * sets up the formats, takes the activity's triggered list if it has one, binds the header, queues
 * a first render and then registers the fragment with the activity through setListener. After
 * that, the activity pushes new lists through showTriggered. That call replaces stopSurplusList
 * and re-renders only while the list view reports refreshing as allowed. refreshList posts all
 * rendering to the UI thread; it creates the adapter on the first render and hands later lists to
 * it.
 */
package app.position;

import ML.Models.Trade.RspQryStopSurplusAndLossOuterClass;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import api.TradeApi;

import app.adapter.StopSurplusAdapter;
import app.util.NumberFormats;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Activity.HightcloadActivity;
import com.garrorix.smstar.Activity.UseDeviceSizeApplication;
import com.garrorix.smstar.Bean.MyselfRspQryStopSurplusAndLossOuterClass;
import com.garrorix.smstar.Weight.HRecyclerView;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class StopSurplusFragment extends BaseFragment2 implements HightcloadActivity.StopLossView {

	private HRecyclerView listView;
	
	public ArrayList<MyselfRspQryStopSurplusAndLossOuterClass> cachedStopList = new ArrayList<MyselfRspQryStopSurplusAndLossOuterClass>();
	public ArrayList<MyselfRspQryStopSurplusAndLossOuterClass> stopSurplusList = new ArrayList<MyselfRspQryStopSurplusAndLossOuterClass>();
	private StopSurplusAdapter adapter;
	private NumberFormat numberFormat;
	private SimpleDateFormat dateFormat;
	private SimpleDateFormat timeFormat;

	public ArrayList<RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss> rawStopSurplus = new ArrayList<RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss>();
	public ArrayList<RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss> rawStopSurplusCache = new ArrayList<RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss>();
	private TradeApi tradeApi;
	/**
	 * Toggled by the list view's refresh-state listener, which is attached when the adapter is
	 * created. While it is false, pushed lists are stored but not rendered.
	 */
	private boolean refreshEnabled = true;

	private final int sectionIndex = 0;

	public static StopSurplusFragment newInstance(int sectionNumber) {
		StopSurplusFragment fragment = new StopSurplusFragment();
		Bundle args = new Bundle();
		args.putInt("section_number", sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Message 0 re-renders the list through refreshList.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				refreshList();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View createView(LayoutInflater inflater) {
		return rootView = inflater.inflate(R.layout.list, null);
	}

	@Override
	protected void initData() {
		Activity activity = getActivity();
		UseDeviceSizeApplication app = (UseDeviceSizeApplication) activity.getApplication();
		tradeApi = app.getTradeApi();
		// The formats must exist before refreshList builds the adapter, which receives
		// numberFormat and dateFormat.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		timeFormat = new SimpleDateFormat("HH:mm:ss");
		numberFormat = NumberFormats.getFormat(false);

		// Starts from the activity's triggered list when there is one; otherwise it keeps the
		// empty list created with the field.
		if (((HightcloadActivity) getActivity()).getTriggeredList() != null) {
			stopSurplusList = ((HightcloadActivity) getActivity()).getTriggeredList();
		}

		listView.setHeaderListData2(getResources().getStringArray(
				R.array.alreadystopsurp_lv_title), 180);
		// The first render is queued before the fragment registers for pushes through setListener.
		refreshList();
		((HightcloadActivity)getActivity()).setListener(this);
	}





	@Override
	public void initViews() {
		listView = (HRecyclerView) rootView
				.findViewById(R.id.hrlv_already_stopsurp);
	}
	
	/**
	 * Rendering is posted to the UI thread, so this may be called from any thread. Once the
	 * fragment is detached, a late push is ignored.
	 */
	public  void refreshList() {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		//runOnUiThread刷新
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (adapter != null || listView == null || dateFormat == null
						|| (stopSurplusList == null)) {
					adapter.setData(stopSurplusList);
				} else {
					// Reached when no adapter exists yet and the list view, the date format and
					// the list are all set. This holds on the first render after initData.
					adapter = new StopSurplusAdapter(context, stopSurplusList,
							R.layout.item_notlist_layout, numberFormat, dateFormat);
					listView.setAdapter(adapter);
					//刷新状态监听
					listView.setOnRefreshStateListener(new HRecyclerView.RefreshStateListener(){
						@Override
						public void onRefreshStateChanged(boolean refresh) {
							refreshEnabled = refresh;
						}
					});
				}
			}
		});
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// tradeApi is set only in initData, so the lists are cleared only if initData ran.
		if (tradeApi != null) {
			try {
				rawStopSurplusCache.clear();
				stopSurplusList.clear();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * refresh and showUntriggered belong to StopLossView and do nothing here.
	 */
	@Override
	public void refresh() {
	}

	@Override
	public void showUntriggered(ArrayList<MyselfRspQryStopSurplusAndLossOuterClass> untriggeredStopList) {
	}

	@Override
	public void showTriggered(ArrayList<MyselfRspQryStopSurplusAndLossOuterClass> triggeredStopList) {
		// A null push is ignored, and the current list stays.
		if (triggeredStopList != null) {
			stopSurplusList = triggeredStopList;
			// While refreshing is disabled, the new list is kept but not shown; a later
			// refreshList call displays it.
			if (refreshEnabled) {
				refreshList();
			}
		}
	}
}
