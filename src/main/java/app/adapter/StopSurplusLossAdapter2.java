/*
 * Binds stop-profit and stop-loss order records to horizontally scrollable rows whose detail strip
 * opens like an accordion. `onBindViewHolder` first calls `bindItem` to size the columns and fill
 * the texts, then wires the header and button clicks. A header click toggles the `isOpen` flag on
 * the items themselves, closing every other item, and rebinds all rows so visibility and
 * backgrounds follow. The revise and remove buttons pass the item to the listener registered with
 * `setListener`. When `restricted` is set and `unlocked` is not, both buttons show a toast
 * instead.
 */
package app.adapter;

import ML.Models.EnumList;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.ButtonBackgroundUtils;
import app.util.ToastUtils;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Bean.MyselfRspQryStopSurplusAndLossOuterClass;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import app.holder.AdapterViewHolder;

public class StopSurplusLossAdapter2 extends BaseRecyclerAdapter<MyselfRspQryStopSurplusAndLossOuterClass> {

	/**
	 * Shared by every row; each trigger price resets its fraction digits before formatting.
	 */
	private NumberFormat numberFormat;
	private SimpleDateFormat dateFormat;
	private AdapterViewHolder.ItemActionCallback itemListener;
	private boolean restricted;
	private boolean unlocked;
	private OnItemActionListener listener;
	/**
	 * Overwritten on every take-profit or stop-loss bind; it holds the digit count of the last
	 * price formatted.
	 */
	private int decimalDigits;

	/**
	 * Rounds to the nearest pixel, e.g. 1dp at density 2.75 gives 2.75 + 0.5 = 3.25, cast to 3.
	 */
	public static int dpToPx(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	public StopSurplusLossAdapter2(
			Context context,
			List<MyselfRspQryStopSurplusAndLossOuterClass> items,
			int rowLayoutResourceId,
			NumberFormat numberFormat,
			SimpleDateFormat dateFormat,
			AdapterViewHolder.ItemActionCallback itemListener,
			boolean restricted,
			boolean unlocked
	) {
		super(context, items, rowLayoutResourceId);
		this.numberFormat = numberFormat;
		this.dateFormat = dateFormat;
		this.itemListener = itemListener;
		this.restricted = restricted;
		this.unlocked = unlocked;
	}

	@Override
	protected View prepareItemView(AdapterViewHolder holder) {
		LinearLayout moveView = (LinearLayout) holder.getView(R.id.notlist_item_ll_move_view);
		moveView.scrollTo(scrollOffset, 0);
		return moveView;
	}

	@Override
	public void onBindViewHolder(AdapterViewHolder holder, final int position) {
		// Text and column widths are set before the click wiring.
		bindItem(holder, items.get(position), position);

		MyselfRspQryStopSurplusAndLossOuterClass item = items.get(position);

		LinearLayout headRoot = (LinearLayout) holder.getView(R.id.notlist_item_ll_head);
		LinearLayout bottomRoot = (LinearLayout) holder.getView(R.id.notlist_item_ll_bottom);
		Button reviseButton = (Button) holder.getView(R.id.revise);
		Button removeButton = (Button) holder.getView(R.id.remove);

		ButtonBackgroundUtils.setButtonBackground(context, reviseButton, true);
		ButtonBackgroundUtils.setButtonBackground(context, removeButton, true);

		//设置Tag标签
		headRoot.setTag(position);

		//设置 Item 打开关闭 状态
		bottomRoot.setVisibility(item.isOpen() ? View.VISIBLE : View.GONE);

		// The header tag holds the row position. Positions past the current list end are ignored.
		// An open item is closed. Otherwise all items are closed, this one is opened and
		// `itemListener` is told which row was selected. Either way, the full rebind updates every
		// row.
		headRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//当前点击的长度是否 在 列表的最后一条记录之后
				if ( (int)v.getTag() > (items.size() - 1) ) {
					return;
				}

				//该项目效果
				if (	items.get((int)v.getTag()).isOpen()
				) {
					items.get((int)v.getTag()).setOpen(false);
				} else {
					//其余记录 归位
					for (int index = 0; index < items.size(); index++) {
						items.get(index).setOpen(false);
					}

					items.get((int)v.getTag()).setOpen(true);

					if (itemListener != null) {
						itemListener.onItemSelected((int)v.getTag());
					}
				}

				//更新视图
				notifyDataSetChanged();
			}
		});

		reviseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// When `restricted` is set and not `unlocked`, a toast is shown and no listener is
				// called.
				if (	restricted &&
						!unlocked
				) {
					ToastUtils.showShortToast(
							context,
							context.getResources().getString(R.string.serverModleResuseToStopAndSurp)
					);

					return;
				}

				// The position was captured at bind time, so it is checked against the list size,
				// which may have changed through `setItems`.
				if (    listener != null &&
						position < items.size()
				) {
					listener.onRevise(items.get(position));
				}
			}
		});

		removeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (
						restricted &&
								!unlocked
				) {
					ToastUtils.showShortToast(
							context,
							context.getResources().getString(R.string.serverModleResuseToStopAndSurp)
					);

					return;
				}

				if (	listener != null &&
						position < items.size()
				) {
					listener.onRemove(items.get(position));
				}
			}
		});

	}

	/**
	 * Fixes the column widths: each divider is 1dp wide, columns one to eight are 90dp and the
	 * time column is 180dp. It then fills each column from the record.
	 */
	public void bindItem(AdapterViewHolder holder, final MyselfRspQryStopSurplusAndLossOuterClass obj, final int position) {
		if (position > items.size() - 1) {
			return;
		}

		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(dpToPx(context, 1), LinearLayout.LayoutParams.MATCH_PARENT);
		holder.getView(R.id.item_tv_item1_split).setLayoutParams(lp1);
		holder.getView(R.id.item_tv_item2_split).setLayoutParams(lp1);
		holder.getView(R.id.item_tv_item3_split).setLayoutParams(lp1);
		holder.getView(R.id.item_tv_item4_split).setLayoutParams(lp1);
		holder.getView(R.id.item_tv_item5_split).setLayoutParams(lp1);
		holder.getView(R.id.item_tv_item6_split).setLayoutParams(lp1);
		holder.getView(R.id.item_tv_item7_split).setLayoutParams(lp1);
		holder.getView(R.id.item_tv_item8_split).setLayoutParams(lp1);

		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(dpToPx(context, 90), LinearLayout.LayoutParams.MATCH_PARENT);
		holder.getView(R.id.tv_item1).setLayoutParams(lp2);
		holder.getView(R.id.tv_item2).setLayoutParams(lp2);
		holder.getView(R.id.tv_item3).setLayoutParams(lp2);
		holder.getView(R.id.tv_item4).setLayoutParams(lp2);
		holder.getView(R.id.tv_item5).setLayoutParams(lp2);
		holder.getView(R.id.tv_item6).setLayoutParams(lp2);
		holder.getView(R.id.tv_item7).setLayoutParams(lp2);
		holder.getView(R.id.tv_item8).setLayoutParams(lp2);

		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(dpToPx(context, 180), LinearLayout.LayoutParams.MATCH_PARENT);
		holder.getView(R.id.tv_item9).setLayoutParams(lp3);

		//合约位置
		holder.setText(R.id.tv_item1, obj.getContractName());
		// The font shrinks with the contract name length. Nine or more characters use 10sp, seven
		// or eight use 12sp, and six or fewer use 16sp; for example, a 7-character name gets 12sp.
		if (obj.getContractName().length() >= 9) {
			((TextView) holder.getView(R.id.tv_item1)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		} else if (obj.getContractName().length() > 6 && obj.getContractName().length() < 9) {
			((TextView) holder.getView(R.id.tv_item1)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		} else {
			((TextView) holder.getView(R.id.tv_item1)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		}

		// Only the buy and sell directions set text; any other direction leaves `tv_item2` as it
		// was.
		String direction;
		//买卖方向
		if (obj.getPositionDirection().equals(EnumList.MLSideType.ML_SIDE_BUY)) {
			direction = "买";
			holder.setText(R.id.tv_item2, direction);
		} else if (obj.getPositionDirection().equals(EnumList.MLSideType.ML_SIDE_SELL)) {
			direction = "卖";
			holder.setText(R.id.tv_item2, direction);
		}

		//触发条件
		holder.setText(R.id.tv_item3, obj.getModeType());

		//触发价
		if (obj.getModeType().equals("止盈")) {
			// The fraction digits shown match the price's own string form; for example, 3.25 gives
			// "3.25", which has 2 digits. Grouping commas are then stripped, so 3,450.5 shows as
			// 3450.5. A take-profit row always shows "--" in `tv_item8`.
			String triggerPriceStr = String.valueOf(obj.getStopSurplusTriggerPrice());
			String[] arr = triggerPriceStr.split("\\.");
			decimalDigits = arr[1].length();
			numberFormat.setMaximumFractionDigits(decimalDigits);
			numberFormat.setMinimumFractionDigits(decimalDigits);
			String triggerPrice = numberFormat.format(obj.getStopSurplusTriggerPrice()).replace(",", "");
			holder.setText(R.id.tv_item4, "触发价:" + triggerPrice);
			holder.setText(R.id.tv_item8, "--");
		} else if (obj.getModeType().equals("止损")) {
			String triggerPriceStr = String.valueOf(obj.getStopLossTriggerPrice());
			String[] arr = triggerPriceStr.split("\\.");
			decimalDigits = arr[1].length();
			numberFormat.setMaximumFractionDigits(decimalDigits);
			numberFormat.setMinimumFractionDigits(decimalDigits);
			String triggerPrice = numberFormat.format(obj.getStopLossTriggerPrice()).replace(",", "");
			holder.setText(R.id.tv_item4, "触发价:" + triggerPrice);
			// For a stop-loss row, `tv_item8` shows `getFloss()` when it is nonzero and "--" when
			// it is zero.
			if (obj.getFloss() != 0) {
				holder.setText(R.id.tv_item8, String.valueOf(obj.getFloss()));
			} else {
				holder.setText(R.id.tv_item8, "--");
			}
		}

		//下单手数
		holder.setText(R.id.tv_item5, obj.getVolume() + "");

		//下单结果
		if (obj.getStopSurplusAndLossStatus().getNumber() == 0) {
			// Status numbers 0 through 7 each map to a label; any other number sets no text on
			// `tv_item6`.
			holder.setText(R.id.tv_item6, "未触发");
		} else if (obj.getStopSurplusAndLossStatus().getNumber() == 1) {
			holder.setText(R.id.tv_item6, "已触发");
		} else if (obj.getStopSurplusAndLossStatus().getNumber() == 2) {
			holder.setText(R.id.tv_item6, "已删除");
		} else if (obj.getStopSurplusAndLossStatus().getNumber() == 3) {
			holder.setText(R.id.tv_item6, "已过期");
		} else if (obj.getStopSurplusAndLossStatus().getNumber() == 4) {
			holder.setText(R.id.tv_item6, "下单成功");
		} else if (obj.getStopSurplusAndLossStatus().getNumber() == 5) {
			holder.setText(R.id.tv_item6, "下单失败");
		} else if (obj.getStopSurplusAndLossStatus().getNumber() == 6) {
			holder.setText(R.id.tv_item6, "已成交");
		} else if (obj.getStopSurplusAndLossStatus().getNumber() == 7) {
			holder.setText(R.id.tv_item6, "未激活");
		}

		//有效期限
		String timeCondition;
		// Time condition 0 shows same-day validity; any other value shows permanent validity.
		if (obj.getTimeCondition().getNumber() == 0) {
			timeCondition = "当日有效";
		} else {
			timeCondition = "永久有效";
		}
		holder.setText(R.id.tv_item7, timeCondition);


		//委托时间
		try {
			// The 'T' date/time separator is replaced by a space before dateFormat parses it. If
			// parsing fails, the stack trace is printed and tv_item9 shows "--".
			String insetTime = obj.getInsertDateTime().replace("T", " ");
			Date date = dateFormat.parse(insetTime);
			holder.setText(R.id.tv_item9, dateFormat.format(date));
		} catch (Exception e) {
			e.printStackTrace();
			holder.setText(R.id.tv_item9, "--");
		}

		// The holder gets the same callback that the header click uses for `onItemSelected`.
		holder.setItemActionCallback(itemListener);

		// An open row uses the item selector on the movable view and the bottom selector on the
		// detail strip. A closed row uses the bottom selector on the movable view.
		if (obj.isOpen()) {
			holder.getView(R.id.notlist_item_ll_move_view).setBackground(context.getResources().getDrawable(R.drawable.chicangadapter_item_selector));
			holder.getView(R.id.notlist_item_ll_bottom).setBackground(context.getResources().getDrawable(R.drawable.chicangadapter_item_bottom_selector));
		} else {
			holder.getView(R.id.notlist_item_ll_move_view).setBackground(context.getResources().getDrawable(R.drawable.chicangadapter_item_bottom_selector));
		}

	}

	/**
	 * A null list is ignored and the current items stay shown.
	 */
	public void setItems(List<MyselfRspQryStopSurplusAndLossOuterClass> listItems) {
		if (listItems != null) {
			this.items = listItems;
			notifyDataSetChanged();
		}
	}

	/**
	 * Until this is called, the revise and remove clicks reach no listener.
	 */
	public void setListener(OnItemActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Receives the record behind a row when its revise or remove button is clicked.
	 */
	public interface OnItemActionListener {
		void onRevise(MyselfRspQryStopSurplusAndLossOuterClass object);

		void onRemove(MyselfRspQryStopSurplusAndLossOuterClass object);
	}

}
