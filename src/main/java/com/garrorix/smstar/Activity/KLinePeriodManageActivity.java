/*
 * Edits the user's ordered list of K-line periods, loaded from KLinePeriodStore into periods and
 * shared with the adapter. Rows can be dragged, pinned to the top, removed, or selected for batch
 * delete. selectCount tracks how many rows are selected and controls whether the manage panel is
 * shown. New periods are picked in AddKLinePeriodActivity, and KLinePeriod events add or remove
 * entries. Leaving by the back key or the back icon clears the selection, saves the list, and
 * posts a "Kline_Period_Change" event.
 */
package com.garrorix.smstar.Activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.util.KLinePeriodStore;
import app.util.ToastUtils;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Bean.NotificationEvent;
import com.garrorix.smstar.KLinePeriod.KLinePeriodAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import widget.DividerItemDecoration;
import widget.DragCallback;
import widget.DragTouchHelper;
import widget.ItemMoveListener;
import kline.KLinePeriod;
import widget.KLinePeriodListener;
import widget.RecyclerSetup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

//K线周期设置
public class KLinePeriodManageActivity extends BaseActivity implements ItemMoveListener, KLinePeriodListener, View.OnClickListener {

	@BindView (R.id.rv_period)
	RecyclerView rv_period;
	@BindView (R.id.iv_back)
	ImageView    iv_back;
	@BindView (R.id.tv_add_period)
	TextView     tv_add_period;
	@BindView (R.id.ll_manage_period)
	LinearLayout ll_manage_period;
	@BindView (R.id.tv_cancel)
	TextView     tv_cancel;
	@BindView (R.id.tv_delete)
	TextView     tv_delete;

	/**
	 * initViews replaces this list with the store's list and gives the same reference to the
	 * adapter. All edits here work on that one list, so row positions and list indexes stay
	 * aligned.
	 */
	private List<KLinePeriod> periods = new ArrayList<>();

	private KLinePeriodAdapter periodAdapter;
	private DragTouchHelper    itemTouchHelper;

	//选中状态项数目
	private int selectCount = 0;

	@Override
	public int getLayoutId() {
		return R.layout.activity_kline_period_manage;
	}

	@Override
	protected void initViews() {
		periods = KLinePeriodStore.getInstance(this).getPeriods();
		periodAdapter.setItems(periods);
	}

	@Override
	protected void initData() {
		ButterKnife.bind(this);

		RecyclerSetup.setup(this, rv_period);
		rv_period.setHasFixedSize(true);
		periodAdapter = new KLinePeriodAdapter(this, this);
		rv_period.setAdapter(periodAdapter);
		//设置分割线
		rv_period.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.HORIZONTAL, 2, ContextCompat.getColor(this, R.color.item_driver_color_dark)));
		rv_period.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, 2, ContextCompat.getColor(this, R.color.item_driver_color_dark)));
		// 设置拖拽
		DragCallback callback = new DragCallback(this);
		itemTouchHelper = new DragTouchHelper(callback);
		itemTouchHelper.setLongPressDragEnabled(false);
		itemTouchHelper.setItemViewSwipeEnabled(false);
		itemTouchHelper.attachToRecyclerView(rv_period);

		iv_back.setOnClickListener(this);
		tv_add_period.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		tv_delete.setOnClickListener(this);
	}

	//更新批量选择面板
	@Override
	public void updateManagePanel(int count) {
		// A count of 1 means a row was selected, and any other value means a row was deselected.
		// For example, after selecting two rows and deselecting one, selectCount is 1 and the
		// panel stays visible. The panel hides only when the count falls back to 0.
		if (count == 1) {
			selectCount++;
			if (ll_manage_period.getVisibility() == View.GONE) {
				ll_manage_period.setVisibility(View.VISIBLE);
			}
		} else {
			selectCount--;
			if (selectCount == 0) {
				if (ll_manage_period.getVisibility() == View.VISIBLE) {
					ll_manage_period.setVisibility(View.GONE);
				}
			}
		}
	}

	//置顶操作
	@Override
	public void moveToTop(RecyclerView.ViewHolder holder) {
		if (periods == null || periods.size() == 0) {
			return;
		}
		// The period is taken from the holder's item rather than its position. It is removed and
		// inserted at index 0, and the whole list is refreshed because every row above it shifts
		// down by one.
		KLinePeriod peroid = ((KLinePeriodAdapter.KLinePeriodViewHolder) holder).getItem();
		periods.remove(peroid);
		periods.add(0, peroid);
		periodAdapter.notifyDataSetChanged();
	}

	//移除操作
	@Override
	public void removeItem(int position) {
		// A position outside the list is ignored.
		if (periods != null && position >= 0 && position < periods.size()) {
			periods.remove(position);
			periodAdapter.notifyItemRemoved(position);
		}
	}

	//开始拖拽
	@Override
	public void startDrag(RecyclerView.ViewHolder holder) {
		itemTouchHelper.startDrag(holder);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 matches the launch of AddKLinePeriodActivity. onEvent changes periods
		// without notifying the adapter, and this full refresh redraws the list after returning.
		if (requestCode == 0) {
			periodAdapter.notifyDataSetChanged();
		}
	}

	// 退出选择模式
	private void exitSelectMode() {
		// Clears every selected flag and the counter together, so selectCount and the rows stay in
		// step.
		selectCount = 0;
		for (KLinePeriod period : periods) {
			period.setSelected(false);
		}
		periodAdapter.notifyDataSetChanged();
		if (ll_manage_period.getVisibility() == View.VISIBLE) {
			ll_manage_period.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The selection is cleared before saving, so no period is stored as selected.
		exitSelectMode();
		KLinePeriodStore.getInstance(this).savePeriods(periods);
		NotificationEvent event = new NotificationEvent();
		event.setTypeName("Kline_Period_Change");
		EventBus.getDefault().post(event);
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_back:
				exitSelectMode();
				KLinePeriodStore.getInstance(this).savePeriods(periods);
				NotificationEvent event = new NotificationEvent();
				event.setTypeName("Kline_Period_Change");
				EventBus.getDefault().post(event);
				finish();
				break;
			case R.id.tv_add_period:
				Intent intent1 = new Intent(this, AddKLinePeriodActivity.class);
				// The current list is passed under the key "SelectPeriod", and the result comes
				// back with request code 0.
				intent1.putExtra("SelectPeriod", (Serializable) periods);
				startActivityForResult(intent1, 0);
				break;
			case R.id.tv_cancel:
				exitSelectMode();
				break;
			case R.id.tv_delete:
				// The iterator lets rows be removed while the loop walks the list. For example,
				// with three rows all selected, the first two are removed. The third then finds a
				// size of 1, so it is kept, deselected, and the loop ends.
				Iterator<KLinePeriod> iterator = periods.iterator();
				while (iterator.hasNext()) {
					KLinePeriod period = iterator.next();
					if (period.isSelected()) {
						// When only one period is left, deletion stops, so the list never becomes
						// empty. The remaining period is kept and deselected.
						if (periods.size() == 1) {
							ToastUtils.showShortToast(this, "请至少保留一个常用周期");
							period.setSelected(false);
							break;
						}
						iterator.remove();
					}
				}
				periodAdapter.notifyDataSetChanged();
				// Resets the count and hides the panel, since no item stays selected.
				selectCount = 0;
				if (ll_manage_period.getVisibility() == View.VISIBLE) {
					ll_manage_period.setVisibility(View.GONE);
				}
				break;
		}
	}

	@Subscribe
	public void onEvent(KLinePeriod period) {
		// An added period is appended at the end. Otherwise, only the first period with an equal
		// key is removed.
		if (period.isAdded()) {
			periods.add(period);
		} else {
			Iterator<KLinePeriod> iterator = periods.iterator();
			while (iterator.hasNext()) {
				KLinePeriod perio = iterator.next();
				if (perio.getKey().equals(period.getKey())) {
					iterator.remove();
					break;
				}
			}
		}
	}

	// 移动操作
	@Override
	public boolean onMove(int fromPosition, int toPosition) {
		// Either position being out of range returns false and leaves the list unchanged.
		// Otherwise, the two entries are swapped and the adapter is told about the move.
		if (periods == null || periods.size() == 0 || fromPosition < 0 || fromPosition >= periods.size()
				|| toPosition < 0 || toPosition >= periods.size()) {
			return false;
		}
		Collections.swap(periods, fromPosition, toPosition);
		periodAdapter.notifyItemMoved(fromPosition, toPosition);
		return true;
	}
}
