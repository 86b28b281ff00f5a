/*
 * Shows stop-profit and stop-loss orders as rows of a RecyclerView, built on BaseRecyclerAdapter,
 * which supplies items, context and scrollOffset. Each bind fills fixed-width text columns through
 * bindItemContent and shows the row's bottom panel only when the item is open. It also wires three
 * clicks: the top part opens one row at a time, and revise and remove pass the item to a
 * StopListener. When isRestricted is set without isPermitted, revise and remove show a toast
 * instead. The open flag is stored on the items themselves, which are shared by reference with the
 * caller.
 */
package app.adapter;

import ML.Models.EnumList;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.ButtonBackgroundUtils;
import app.util.NumberFormats;
import app.util.ToastUtils;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Bean.MyselfRspQryStopSurplusAndLossOuterClass;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import app.holder.AdapterViewHolder;
import app.holder.AdapterViewHolder.ItemActionCallback;

public class StopSurplusLossAdapter extends BaseRecyclerAdapter<MyselfRspQryStopSurplusAndLossOuterClass> {

    private ItemActionCallback itemListener;

    /**
     * Decimal count for trigger prices and floss values, used as both the minimum and the maximum.
     */
    private int fractionDigits;
    private boolean isRestricted;
    private boolean isPermitted;
    /**
     * Created on the first bind and then reused for every row.
     */
    private NumberFormat numberFormat;
    private SimpleDateFormat dateFormat;

    public StopSurplusLossAdapter(Context context, List<MyselfRspQryStopSurplusAndLossOuterClass> items, int resId, ItemActionCallback itemActionCallback, int fractionDigits, boolean isRestricted, boolean isPermitted) {
        super(context, items, resId);
        this.itemListener = itemActionCallback;
        this.fractionDigits = fractionDigits;
        this.isRestricted = isRestricted;
        this.isPermitted = isPermitted;

    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel. At density 1.5, 1 dp gives 1.5 + 0.5 =
     * 2 px, and 90 dp gives 135.5, which truncates to 135 px.
     */
    public static int dpToPx(Context c, float dp) {
        return (int) (dp * c.getResources().getDisplayMetrics().density + 0.5f);
    }


    @Override
    protected View prepareItemView(AdapterViewHolder adapterViewHolder) {
        // Scrolls the row's movable strip to the shared scrollOffset, so a recycled row lines up
        // with the columns of the other rows.
        LinearLayout myView = (LinearLayout) adapterViewHolder.getView(R.id.check_item_ll_move_view);
        myView.scrollTo(scrollOffset, 0);
        return myView;
    }

    @Override
    public void onBindViewHolder(AdapterViewHolder viewHolder, int position) {
        // Fills the columns first; the rest of this method handles only the open state and the
        // clicks.
        bindItemContent(viewHolder, items.get(position), position);
        MyselfRspQryStopSurplusAndLossOuterClass item = items.get(position);

        View topView = viewHolder.getView(R.id.check_item_ll_top);
        View bottomView = viewHolder.getView(R.id.check_item_ll_bottom);

        View revise = viewHolder.getView(R.id.revise);
        View remove = viewHolder.getView(R.id.remove);

        ButtonBackgroundUtils.setButtonBackground(context, revise, true);
        ButtonBackgroundUtils.setButtonBackground(context, remove, true);

        // The top view carries its position in its tag, and the click handler reads it back.
        topView.setTag(position);
        bottomView.setVisibility(item.isOpen() ? View.VISIBLE : View.GONE);

        topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps whose stored position is past the end of the current list.
                if ((int) view.getTag() > items.size() - 1) {
                    return;
                }
                if (items.get((int) view.getTag()).isOpen()) {
                    items.get((int) view.getTag()).setOpen(false);
                } else {
                    // Opening a row first closes every row, so at most one is open. Tapping the
                    // open row closes it, and the callback fires only when a row opens.
                    for (int i = 0; i < items.size(); i++) {
                        items.get(i).setOpen(false);
                    }
                    items.get((int) view.getTag()).setOpen(true);
                    if (itemListener != null) {
                        itemListener.onItemSelected((Integer) view.getTag());
                    }
                }
                // Redraws all rows, so each bind shows or hides its bottom panel from the new
                // flags.
                notifyDataSetChanged();
            }
        });

        revise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When restricted and not permitted, both revise and remove show this toast and
                // stop.
                if (isRestricted && !isPermitted) {
                    ToastUtils.showShortToast(context, context.getResources().getString(R.string.serverModleResuseToStopAndSurp));
                    return;
                }
                // Uses the position captured at bind time; a null listener or a position past the
                // end makes the tap do nothing.
                if (listener != null) {
                    if (position < items.size()) {
                        listener.onReviseClick(items.get(position));
                    }
                }
            }
        });


        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRestricted && !isPermitted) {
                    ToastUtils.showShortToast(context, context.getResources().getString(R.string.serverModleResuseToStopAndSurp));
                    return;
                }
                if (listener != null) {
                    if (position < items.size()) {
                        listener.onRemoveClick(items.get(position));
                    }
                }
            }
        });
    }


    public void bindItemContent(AdapterViewHolder viewHolder, MyselfRspQryStopSurplusAndLossOuterClass item, int position) {
        if (position <= items.size() - 1) {
            // Every bind sets the layout again: 1 dp dividers, 90 dp columns, and one 180 dp
            // column that holds the insert time.
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(dpToPx(context, 1), LinearLayout.LayoutParams.MATCH_PARENT);
            viewHolder.getView(R.id.item_tv_item1_split).setLayoutParams(linearParams);
            viewHolder.getView(R.id.item_tv_item2_split).setLayoutParams(linearParams);
            viewHolder.getView(R.id.item_tv_item3_split).setLayoutParams(linearParams);
            viewHolder.getView(R.id.item_tv_item4_split).setLayoutParams(linearParams);
            viewHolder.getView(R.id.item_tv_item5_split).setLayoutParams(linearParams);
            viewHolder.getView(R.id.item_tv_item6_split).setLayoutParams(linearParams);
            viewHolder.getView(R.id.item_tv_item7_split).setLayoutParams(linearParams);
            viewHolder.getView(R.id.item_tv_item8_split).setLayoutParams(linearParams);
            viewHolder.getView(R.id.item_tv_item10_split).setLayoutParams(linearParams);


            linearParams = new LinearLayout.LayoutParams(dpToPx(context, 90), LinearLayout.LayoutParams.MATCH_PARENT);
            viewHolder.getView(R.id.item_tv_item1).setLayoutParams(linearParams);
            viewHolder.getView(R.id.item_tv_item2).setLayoutParams(linearParams);
            viewHolder.getView(R.id.item_tv_item3).setLayoutParams(linearParams);
            viewHolder.getView(R.id.item_tv_item4).setLayoutParams(linearParams);
            viewHolder.getView(R.id.item_tv_item5).setLayoutParams(linearParams);
            viewHolder.getView(R.id.item_tv_item6).setLayoutParams(linearParams);
            viewHolder.getView(R.id.item_tv_item7).setLayoutParams(linearParams);
            viewHolder.getView(R.id.item_tv_item8).setLayoutParams(linearParams);
            viewHolder.getView(R.id.item_tv_item10).setLayoutParams(linearParams);

            linearParams = new LinearLayout.LayoutParams(dpToPx(context, 180), LinearLayout.LayoutParams.MATCH_PARENT);
            viewHolder.getView(R.id.item_tv_item9).setLayoutParams(linearParams);

            // Name text shrinks with length: 9 or more characters get 10 sp, 7 or 8 get 12 sp, and
            // up to 6 get 16 sp.
            if (item.getContractName().length() >= 9) {
                viewHolder.setText(R.id.item_tv_item1, item.getContractName());
                ((TextView) viewHolder.getView(R.id.item_tv_item1)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            } else if (item.getContractName().length() > 6 && item.getContractName().length() < 9) {
                viewHolder.setText(R.id.item_tv_item1, item.getContractName());
                ((TextView) viewHolder.getView(R.id.item_tv_item1)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            } else {
                viewHolder.setText(R.id.item_tv_item1, item.getContractName());
                ((TextView) viewHolder.getView(R.id.item_tv_item1)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }

            // Only the buy and sell directions set a label; any other direction leaves the column
            // as it was.
            if (item.getPositionDirection().equals(EnumList.MLSideType.ML_SIDE_BUY)) {
                viewHolder.setText(R.id.item_tv_item2, "买");
            } else if (item.getPositionDirection().equals(EnumList.MLSideType.ML_SIDE_SELL)) {
                viewHolder.setText(R.id.item_tv_item2, "卖");
            }

            // Built once per adapter. With fractionDigits 2, every price shows exactly two
            // decimals, so 3.5 becomes 3.50.
            if (numberFormat == null) {
                numberFormat = NumberFormats.create(false);
                numberFormat.setMaximumFractionDigits(fractionDigits);
                numberFormat.setMinimumFractionDigits(fractionDigits);
            }

            if (dateFormat == null) {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            }

            viewHolder.setText(R.id.item_tv_item3, "" + item.getModeType());
            // The mode type string chooses between the stop-surplus trigger price and the
            // stop-loss trigger price. Any other mode type leaves the column as it was.
            if (item.getModeType().equals("止盈")) {
                viewHolder.setText(R.id.item_tv_item4, "触发价:" + numberFormat.format(item.getStopSurplusTriggerPrice()));
            } else if (item.getModeType().equals("止损")) {
                viewHolder.setText(R.id.item_tv_item4, "触发价:" + numberFormat.format(item.getStopLossTriggerPrice()));
            }


            viewHolder.setText(R.id.item_tv_item5, "" + item.getVolume());

            // Market and limit orders each get a label; other order types leave the column as it
            // was.
            if (item.getOrderType() == EnumList.MLOrderType.ML_ORDER_TYPE_MARKET) {
                viewHolder.setText(R.id.item_tv_item6, "市价");
            } else if (item.getOrderType() == EnumList.MLOrderType.ML_ORDER_TYPE_LIMIT) {
                viewHolder.setText(R.id.item_tv_item6, "超价");
            }

            // Status numbers 0 to 7 each map to one label; any other number leaves the column as
            // it was.
            if (item.getStopSurplusAndLossStatus().getNumber() == 0) {
                viewHolder.setText(R.id.item_tv_item7, "未触发");
            } else if (item.getStopSurplusAndLossStatus().getNumber() == 1) {
                viewHolder.setText(R.id.item_tv_item7, "已触发");
            } else if (item.getStopSurplusAndLossStatus().getNumber() == 2) {
                viewHolder.setText(R.id.item_tv_item7, "已删除");
            } else if (item.getStopSurplusAndLossStatus().getNumber() == 3) {
                viewHolder.setText(R.id.item_tv_item7, "已过期");
            } else if (item.getStopSurplusAndLossStatus().getNumber() == 4) {
                viewHolder.setText(R.id.item_tv_item7, "下单成功");
            } else if (item.getStopSurplusAndLossStatus().getNumber() == 5) {
                viewHolder.setText(R.id.item_tv_item7, "下单失败");
            } else if (item.getStopSurplusAndLossStatus().getNumber() == 6) {
                viewHolder.setText(R.id.item_tv_item7, "已成交");
            } else if (item.getStopSurplusAndLossStatus().getNumber() == 7) {
                viewHolder.setText(R.id.item_tv_item7, "未激活");
            }

            // Time condition 0 gets the same-day label, and every other value gets the permanent
            // one.
            if (item.getTimeCondition().getNumber() == 0) {
                viewHolder.setText(R.id.item_tv_item8, "当日有效");
            } else {
                viewHolder.setText(R.id.item_tv_item8, "永久有效");
            }

            // If parsing or formatting throws, the exception is printed and both the time and
            // floss columns are skipped for this bind.
            try {
                // Swaps a "T" date-time separator for a space. Parsing and reformatting then give
                // the exact yyyy-MM-dd HH:mm:ss form.
                String showTime = item.getInsertDateTime().replace("T", " ");

                Date date = dateFormat.parse(showTime);
                showTime = dateFormat.format(date);

                viewHolder.setText(R.id.item_tv_item9, showTime);

                // A floss of exactly 0 shows as "--" rather than as a formatted zero.
                if (items.get(position).getFloss() == 0) {
                    viewHolder.setText(R.id.item_tv_item10, "--");
                } else {
                    viewHolder.setText(R.id.item_tv_item10, numberFormat.format(items.get(position).getFloss()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            //显示是否展开
            viewHolder.setItemActionCallback(itemListener);
            // An open row gets the item selector on its strip and the bottom selector on its
            // panel; a closed row gets the bottom selector on its strip.
            if (item.isOpen()) {
                viewHolder.getView(R.id.check_item_ll_move_view).setBackground(context.getResources().getDrawable(R.drawable.chicangadapter_item_selector));
                viewHolder.getView(R.id.check_item_ll_bottom).setBackground(context.getResources().getDrawable(R.drawable.chicangadapter_item_bottom_selector));
            } else {
                viewHolder.getView(R.id.check_item_ll_move_view).setBackground(context.getResources().getDrawable(R.drawable.chicangadapter_item_bottom_selector));
            }

        }
    }


    /**
     * Keeps the caller's list itself rather than a copy, then redraws; null is ignored.
     */
    public void setItems(List<MyselfRspQryStopSurplusAndLossOuterClass> items) {
        if (items != null) {
            this.items = items;
            notifyDataSetChanged();
        }
    }


    private StopListener listener;


    public void setListener(StopListener listener) {
        this.listener = listener;
    }


    /**
     * Receives the item whose revise or remove button was tapped, after the restriction check has
     * passed.
     */
    public interface StopListener {
        void onReviseClick(MyselfRspQryStopSurplusAndLossOuterClass stopSurplusAndLossInfo);

        void onRemoveClick(MyselfRspQryStopSurplusAndLossOuterClass stopSurplusAndLossInfo);

    }
}
