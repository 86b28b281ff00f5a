/*
 * Lets the user pick a technical indicator from one list and edit, check or reset its parameters
 * in a second list. initData binds the views, creates both adapters and their listeners, and sets
 * the context. initViews needs those adapters and that context, so initData must run first. Saved
 * edits go straight into the IndexBean objects held in indexList. onDestroy sorts those beans back
 * into trend and swing lists by type, caches both lists, and posts a "KLineIndex" notification.
 */
package com.garrorix.smstar.Activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.util.IndexDataManager;
import app.util.ToastUtils;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Adapter.IndexListAdapter;
import com.garrorix.smstar.Adapter.IndexParamsAdapter;
import com.garrorix.smstar.Bean.IndexBean;
import com.garrorix.smstar.Bean.IndexParamBean;
import com.garrorix.smstar.Bean.NotificationEvent;

import java.util.ArrayList;
import java.util.List;

import widget.DividerItemDecoration;
import widget.RecyclerSetup;

import app.ui.dialog.CommonDialog;
import app.ui.dialog.MarketCache;

import org.greenrobot.eventbus.EventBus;

//技术指标-修改参数
public class IndexParamModifyActivity extends BaseActivity implements View.OnClickListener {

	@BindView (R.id.rv_index)
	RecyclerView rv_index;
	@BindView (R.id.rv_param)
	RecyclerView rv_param;
	@BindView (R.id.iv_back)
	ImageView   iv_back;

	/**
	 * Set in initData; null before then.
	 */
	private Context context;

	/**
	 * Holds the trend indicators followed by the swing indicators, so a row position in rv_index
	 * is also an index into this list.
	 */
	private List<IndexBean> indexList = new ArrayList<>();

	private IndexListAdapter   indexAdapter;
	private IndexParamsAdapter paramsAdapter;

	@Override
	public int getLayoutId() {
		return R.layout.activity_index_param_modify;
	}

	@Override
	protected void initViews() {
		// Trend indicators are added before swing indicators, so position 0 is the first trend
		// indicator, or the first swing indicator when there are no trend indicators.
		List<IndexBean> quoteIndexes = IndexDataManager.getInstance(context).getTrendIndexes();
		List<IndexBean> tachIndexes = IndexDataManager.getInstance(context).getSwingIndexes();
		indexList.addAll(quoteIndexes);
		indexList.addAll(tachIndexes);
		indexAdapter.setItems(indexList);

		// At least one indicator is required, because get(0) on an empty list throws
		// IndexOutOfBoundsException.
		paramsAdapter.setIndexBean(indexList.get(0));
	}

	@Override
	protected void initData() {
		context = this;
		ButterKnife.bind(this);

		RecyclerSetup.setup(this, rv_index);
		rv_index.setHasFixedSize(true);
		indexAdapter = new IndexListAdapter(this);
		rv_index.setAdapter(indexAdapter);
		// A tap marks the row as selected and points the parameter list at the bean at the same
		// position in indexList.
		indexAdapter.setListener(new IndexListAdapter.IndexItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				indexAdapter.setSelectedPosition(position);
				IndexBean indexBean = indexList.get(position);
				paramsAdapter.setIndexBean(indexBean);
			}
		});

		RecyclerSetup.setup(this, rv_param);
		rv_param.setHasFixedSize(true);
		paramsAdapter = new IndexParamsAdapter(this);
		rv_param.setAdapter(paramsAdapter);
		paramsAdapter.setParamsListener(new IndexParamsAdapter.OnParamsActionListener() {
			// Shows a one-button dialog with the message. Confirm dismisses it and cancel does
			// nothing.
			private void showValidationError(String msg) {
				new CommonDialog(context, msg, "", "确定") {
					@Override
					public void onCancelClicked() {
					}

					@Override
					public void onConfirmClicked() {
						dismiss();
					}
				}.show();
			}

			@Override
			public void onSave(IndexBean indexBean) {
				List<IndexParamBean> mkdParams = indexBean.getParams();
				RecyclerView.LayoutManager layoutManager = rv_param.getLayoutManager();
				for (int i = 0; i < mkdParams.size(); i++) {
					IndexParamBean paramBean = mkdParams.get(i);
					View row = layoutManager.findViewByPosition(i);
					// Rows that are not laid out keep their current value.
					if (row == null) {
						continue;
					}
					EditText et_value = row.findViewById(R.id.et_value);
					String value = et_value.getText().toString();
					// An empty field counts as 0 and still goes through the range check, so it
					// fails when the minimum is 1.
					if (TextUtils.isEmpty(value)) {
						value = "0";
					}
					int intValue;
					try {
						intValue = Integer.parseInt(value);
					} catch (NumberFormatException e) {
						showValidationError(paramBean.getName() + "的值：" + value + "无效！\r\n有效范围：" + paramBean.getLimit());
						// Returning stops the save at the first bad row. Parameters before it keep
						// the values just set, and later ones are left unchanged.
						return;
					}
					// A maximum of 0 or less means no upper bound. For example, with min 1 and max
					// 0, a value of 500 is accepted; with min 1 and max 250, a value of 300 is
					// rejected.
					if (intValue < paramBean.getMinValue() ||
							(paramBean.getMaxValue() > 0 && intValue > paramBean.getMaxValue())) {
						String msg = paramBean.getName() + "的值：" + intValue + "无效！\r\n有效范围：" + paramBean.getLimit();
						showValidationError(msg);
						return;
					} else {
						paramBean.setValue(intValue);
					}
				}
				// Reached only when every laid-out row passed the checks.
				ToastUtils.showLongToast(context, "参数已保存");
			}

			@Override
			public void onDefault(IndexBean indexBean) {
				// Hands the bean to the IndexDataManager update method that matches its name. A
				// name with no case is not updated, but the parameter list is still redrawn.
				switch (indexBean.getName()) {
					case "MA":
						IndexDataManager.getInstance(context).updateMA(indexBean);
						break;
					case "MACD":
						IndexDataManager.getInstance(context).updateMACD(indexBean);
						break;
					case "BBI":
						IndexDataManager.getInstance(context).updateBBI(indexBean);
						break;
					case "BOLL":
						IndexDataManager.getInstance(context).updateBOLL(indexBean);
						break;
					case "DMA":
						IndexDataManager.getInstance(context).updateDMA(indexBean);
						break;
					case "SAR":
						IndexDataManager.getInstance(context).updateSAR(indexBean);
						break;
					case "EMA":
						IndexDataManager.getInstance(context).updateEMA(indexBean);
						break;

					case "WR":
						IndexDataManager.getInstance(context).updateWR(indexBean);
						break;
					case "BIAS":
						IndexDataManager.getInstance(context).updateBIAS(indexBean);
						break;
					case "KDJ":
						IndexDataManager.getInstance(context).updateKDJ(indexBean);
						break;
					case "RSI":
						IndexDataManager.getInstance(context).updateRSI(indexBean);
						break;
					case "CCI":
						IndexDataManager.getInstance(context).updateCCI(indexBean);
						break;
					case "CR":
						IndexDataManager.getInstance(context).updateCR(indexBean);
						break;
					case "PSY":
						IndexDataManager.getInstance(context).updatePSY(indexBean);
						break;
					case "PUBU":
						IndexDataManager.getInstance(context).updatePUBU(indexBean);
						break;
				}
				// Setting the bean again redraws the parameter rows with the bean's current
				// values.
				paramsAdapter.setIndexBean(indexBean);
			}
		});

		//设置分割线
		rv_index.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.HORIZONTAL, 2, ContextCompat.getColor(this, R.color.item_driver_color_dark)));

		iv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_back:
				finish();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Type 0 beans go to the trend list and type 1 beans to the swing list. A bean with any
		// other type is left out of both cached lists.
		List<IndexBean> quoteIndexes = new ArrayList<>();
		List<IndexBean> tachIndexes = new ArrayList<>();
		for (IndexBean indexBean : indexList) {
			if (indexBean.getType() == 0) {
				quoteIndexes.add(indexBean);
			} else if (indexBean.getType() == 1) {
				tachIndexes.add(indexBean);
			}
		}
		// IndexSettingActivity saves to the same cache keys, and both screens post the same
		// "KLineIndex" event after saving.
		MarketCache.getInstance().saveList("TrendIndexList", quoteIndexes);
		MarketCache.getInstance().saveList("SwingIndexList", tachIndexes);

		NotificationEvent event = new NotificationEvent();
		event.setTypeName("KLineIndex");
		EventBus.getDefault().post(event);
	}
}
