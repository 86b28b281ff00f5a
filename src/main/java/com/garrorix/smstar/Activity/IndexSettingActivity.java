/*
 * Shows the trend and swing indicators in two grids of three columns each, loaded from
 * IndexDataManager. Leaving by the back key or the back icon saves both lists to MarketCache under
 * the keys that IndexParamModifyActivity also uses, posts a "KLineIndex" event, and sets result
 * code 2.
 */
package com.garrorix.smstar.Activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.util.IndexDataManager;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Adapter.IndexSettingAdapter;
import com.garrorix.smstar.Bean.IndexBean;
import com.garrorix.smstar.Bean.NotificationEvent;

import java.util.ArrayList;
import java.util.List;

import widget.RecyclerSetup;

import app.ui.dialog.MarketCache;

import org.greenrobot.eventbus.EventBus;

//技术指标设置
public class IndexSettingActivity extends BaseActivity implements View.OnClickListener {

	@BindView (R.id.rv_trend)
	RecyclerView rv_trend;
	@BindView (R.id.rv_swing)
	RecyclerView rv_swing;
	@BindView (R.id.iv_back)
	ImageView    iv_back;

	private IndexSettingAdapter trendAdapter, swingAdapter;

	private Context context;

	/**
	 * initViews replaces these empty lists with the manager's lists. The same fields are what get
	 * saved on exit.
	 */
	private List<IndexBean> trendList = new ArrayList<>();
	private List<IndexBean> swingList = new ArrayList<>();

	@Override
	public int getLayoutId() {
		return R.layout.activity_index_setting;
	}

	/**
	 * Needs the adapters and context created in initData, so initData must run first.
	 */
	@Override
	protected void initViews() {
		trendList = IndexDataManager.getInstance(context).getTrendIndexes();
		swingList = IndexDataManager.getInstance(context).getSwingIndexes();
		trendAdapter.setData(trendList);
		swingAdapter.setData(swingList);
	}

	@Override
	protected void initData() {
		context = this;
		ButterKnife.bind(this);

		RecyclerSetup.setupGrid(this, 3, rv_trend);
		rv_trend.setHasFixedSize(true);
		trendAdapter = new IndexSettingAdapter(this);
		rv_trend.setAdapter(trendAdapter);

		RecyclerSetup.setupGrid(this, 3, rv_swing);
		rv_swing.setHasFixedSize(true);
		swingAdapter = new IndexSettingAdapter(this);
		rv_swing.setAdapter(swingAdapter);

		iv_back.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// The save, event and result code come before super.onBackPressed, so the result is set
		// before the activity finishes.
		MarketCache.getInstance().saveList("TrendIndexList", trendList);
		MarketCache.getInstance().saveList("SwingIndexList", swingList);
		NotificationEvent event = new NotificationEvent();
		event.setTypeName("KLineIndex");
		EventBus.getDefault().post(event);
		setResult(2);
		super.onBackPressed();

		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_back:
				// Repeats the exit sequence of onBackPressed for the on-screen back icon.
				MarketCache.getInstance().saveList("TrendIndexList", trendList);
				MarketCache.getInstance().saveList("SwingIndexList", swingList);
				NotificationEvent event = new NotificationEvent();
				event.setTypeName("KLineIndex");
				EventBus.getDefault().post(event);
				setResult(2);

				finish();
				break;
		}
	}
}
