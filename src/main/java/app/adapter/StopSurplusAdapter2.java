/*
 * Binds stop-profit and stop-loss order records into rows of a sideways-scrolling list, where each
 * row has an expandable detail area holding revise and remove buttons. onBindViewHolder first
 * calls bindRow to fill the columns, then attaches click handlers. Tapping a row's top part
 * expands or collapses it, and opening one row collapses all others before the list is redrawn.
 * The two buttons pass the record to the StopSurplusActionListener given through
 * setActionListener, unless restricted mode is on without override. The price and date formats are
 * created lazily on the first bind and shared by all rows, and setItems replaces the data.
 */
package app.adapter;

import ML.Models.EnumList;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.holder.AdapterViewHolder;
import app.util.ButtonBackgroundUtils;
import app.util.NumberFormats;
import app.util.ToastUtils;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Bean.MyselfRspQryStopSurplusAndLossOuterClass;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 持仓--止盈止损
 */
public class StopSurplusAdapter2 extends BaseRecyclerAdapter<MyselfRspQryStopSurplusAndLossOuterClass> {

    /**
     * Created on the first bindRow call and reused; it both parses and reformats the creation time
     * with the same pattern.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Created on the first bindRow call with exactly decimals fraction digits; formats both
     * trigger prices and the floss column.
     */
    private NumberFormat priceFormat;
    /**
     * 价格精度
     */
    private int decimals;
    /**
     * Told the tapped position when a row is expanded, not when it is collapsed; it is also handed
     * to every bound holder.
     */
    private AdapterViewHolder.ItemActionCallback itemListener;
    /**
     * Receives revise and remove taps; it stays null until setActionListener is called, and until
     * then those taps do nothing.
     */
    private StopSurplusActionListener actionListener;
    /**
     * 服务器安全模式
     */
    private boolean restrictedMode;
    /**
     * Only matters when restrictedMode is true: if this is also true the revise and remove buttons
     * still work, otherwise they show a refusal toast.
     */
    private boolean allowedOverride;

    /**
     * Callbacks for the two buttons in an expanded row; each gets the record found at the position
     * the row was bound with.
     */
    public interface StopSurplusActionListener {
        void onRevise(MyselfRspQryStopSurplusAndLossOuterClass item);

        void onRemove(MyselfRspQryStopSurplusAndLossOuterClass item);
    }

    /**
     * The action listener is not a constructor argument, so setActionListener must be called
     * before the buttons act; decimals is read only once, when priceFormat is first created.
     */
    public StopSurplusAdapter2(Context context, List<MyselfRspQryStopSurplusAndLossOuterClass> items, int layoutId, AdapterViewHolder.ItemActionCallback itemListener, int decimals,
                               boolean restrictedMode, boolean allowedOverride) {
        super(context, items, layoutId);
        this.itemListener = itemListener;
        this.decimals = decimals;
        this.restrictedMode = restrictedMode;
        this.allowedOverride = allowedOverride;
    }

    /**
     * Multiplies dp by the screen density and adds 0.5 before the int cast, which rounds
     * non-negative results to the nearest pixel; e.g. 1 dp at density 2.75 gives 3.25, cast to 3.
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    @Override
    protected View prepareItemView(AdapterViewHolder holder) {
        LinearLayout moveLayout = (LinearLayout) holder.getView(R.id.check_item_ll_move_view);
        // Rows are scrolled to the shared scrollOffset so recycled rows match the current sideways
        // scroll.
        moveLayout.scrollTo(scrollOffset, 0);
        return moveLayout;
    }

    /**
     * Handlers are attached again on every bind because a recycled holder still carries those of
     * its previous row. The button handlers capture the bound position, so when tapped they act on
     * whatever record then sits at that index, once it passes the range check.
     */
    @Override
    public void onBindViewHolder(final AdapterViewHolder holder, final int position) {
        bindRow(holder, items.get(position), position);
        final MyselfRspQryStopSurplusAndLossOuterClass orderList = items.get(position);
        final LinearLayout top = (LinearLayout) holder.getView(R.id.check_item_ll_top);
        final LinearLayout bottom = (LinearLayout) holder.getView(R.id.check_item_ll_bottom);
        Button revise = (Button) holder.getView(R.id.revise);
        Button remove = (Button) holder.getView(R.id.remove);
        ButtonBackgroundUtils.setButtonBackground(context, revise, true);
        ButtonBackgroundUtils.setButtonBackground(context, remove, true);
        // The top view stores its position as a tag, so its click handler reads the index of the
        // row it was last bound to.
        top.setTag(position);
        // 展开状态决定子项视图是否显示
        bottom.setVisibility(orderList.isOpen() ? View.VISIBLE : View.GONE);
        // item点击事件
        top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 判断当前的position是否超出list的范围
                if ((int) view.getTag() > (items.size() - 1)) {
                    return;
                }
                // 如果数据本身就是展开的
                if (items.get((int) view.getTag()).isOpen()) {
                    // 收起子项视图  并且更新数据
                    items.get((int) view.getTag()).setOpen(false);
                } else {
                    // 如果数据本身是收起的
                    // 收起所有视图
                    for (int i = 0; i < items.size(); i++) {
                        // Collapsing every record first means opening one row closes any other
                        // open row; e.g. tapping row 3 while row 1 is open leaves only row 3 open
                        // after the redraw.
                        items.get(i).setOpen(false);
                    }
                    // 然后展开当前的视图
                    items.get((int) view.getTag()).setOpen(true);
                    // 如果 响应事件不为空
                    if (itemListener != null) {
                        // 回调item响应事件
                        itemListener.onItemClick((int) view.getTag());
                    }
                }
                // 更新数据
                notifyDataSetChanged();
            }
        });
        // 修改止盈止损点击事件
        revise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 服务器安全模块的请求提示
                if (restrictedMode && !allowedOverride) {
                    ToastUtils.showShortToast(context, context.getResources().getString(R.string.serverModleResuseToStopAndSurp));
                    return;
                }
                // Both a listener and an index still inside the list are required; otherwise the
                // tap does nothing.
                if (actionListener != null && position < items.size()) {
                    actionListener.onRevise(items.get(position));
                }
            }
        });
        // 移除止盈止损点击事件
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 服务器安全模块的请求提示
                if (restrictedMode && !allowedOverride) {
                    ToastUtils.showShortToast(context, context.getResources().getString(R.string.serverModleResuseToStopAndSurp));
                    return;
                }
                if (actionListener != null && position < items.size()) {
                    actionListener.onRemove(items.get(position));
                }
            }
        });
    }

    /**
     * Sets fixed column widths and fills each column from the record, but only for a position
     * inside items, so a stale position draws nothing. Direction, mode type, order type and status
     * values that match none of the cases below write no text, and the view keeps what it already
     * showed.
     */
    public void bindRow(AdapterViewHolder holder, final MyselfRspQryStopSurplusAndLossOuterClass orderList, int position) {
        if (position <= items.size() - 1) {
            // Separators are 1 dp wide, data columns 90 dp and the creation-time column 180 dp,
            // converted to pixels again on every bind.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dpToPx(context, 1), ViewGroup.LayoutParams.MATCH_PARENT);
            holder.getView(R.id.item_tv_item1_split).setLayoutParams(layoutParams);
            holder.getView(R.id.item_tv_item2_split).setLayoutParams(layoutParams);
            holder.getView(R.id.item_tv_item3_split).setLayoutParams(layoutParams);
            holder.getView(R.id.item_tv_item4_split).setLayoutParams(layoutParams);
            holder.getView(R.id.item_tv_item5_split).setLayoutParams(layoutParams);
            holder.getView(R.id.item_tv_item6_split).setLayoutParams(layoutParams);
            holder.getView(R.id.item_tv_item7_split).setLayoutParams(layoutParams);
            holder.getView(R.id.item_tv_item8_split).setLayoutParams(layoutParams);
            holder.getView(R.id.item_tv_item10_split).setLayoutParams(layoutParams);

            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(dpToPx(context, 90), ViewGroup.LayoutParams.MATCH_PARENT);
            holder.getView(R.id.item_tv_item1).setLayoutParams(layoutParams2);
            holder.getView(R.id.item_tv_item2).setLayoutParams(layoutParams2);
            holder.getView(R.id.item_tv_item3).setLayoutParams(layoutParams2);
            holder.getView(R.id.item_tv_item4).setLayoutParams(layoutParams2);
            holder.getView(R.id.item_tv_item5).setLayoutParams(layoutParams2);
            holder.getView(R.id.item_tv_item6).setLayoutParams(layoutParams2);
            holder.getView(R.id.item_tv_item7).setLayoutParams(layoutParams2);
            holder.getView(R.id.item_tv_item8).setLayoutParams(layoutParams2);
            holder.getView(R.id.item_tv_item10).setLayoutParams(layoutParams2);

            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(dpToPx(context, 180), ViewGroup.LayoutParams.MATCH_PARENT);
            holder.getView(R.id.item_tv_item9).setLayoutParams(layoutParams1);

            //合约名称
            holder.setText(R.id.item_tv_item1, orderList.getContractName());
            // Longer contract names get smaller text: 9 or more characters use 10sp, 7 or 8 use
            // 12sp, and 6 or fewer use 16sp.
            if (orderList.getContractName().length() >= 9) {
                ((TextView) holder.getView(R.id.item_tv_item1)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            } else if (orderList.getContractName().length() > 6 && orderList.getContractName().length() < 9) {
                ((TextView) holder.getView(R.id.item_tv_item1)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            } else {
                ((TextView) holder.getView(R.id.item_tv_item1)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }
            //方向
            if (orderList.getPositionDirection().equals(EnumList.MLSideType.ML_SIDE_BUY)) {
                holder.setText(R.id.item_tv_item2, "买");
            } else if (orderList.getPositionDirection().equals(EnumList.MLSideType.ML_SIDE_SELL)) {
                holder.setText(R.id.item_tv_item2, "卖");
            }

            //价格
            if (priceFormat == null) {
                // Minimum and maximum fraction digits are both decimals, so with decimals 2 a
                // trigger price of 3.5 shows as 3.50 and 3.456 is rounded to two places.
                priceFormat = NumberFormats.create(false);
                priceFormat.setMaximumFractionDigits(decimals);
                priceFormat.setMinimumFractionDigits(decimals);
            }

            //时间
            if (dateFormat == null) {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            }
            //类型
            holder.setText(R.id.item_tv_item3, orderList.getModeType() + "");
            // The mode type text picks the trigger price: 止盈 shows the stop-surplus price, 止损 the
            // stop-loss price, and any other text leaves the column unwritten.
            if (orderList.getModeType().equals("止盈")) {
                holder.setText(R.id.item_tv_item4, "触发价:" + priceFormat.format(orderList.getStopSurplusTriggerPrice()));
            } else if (orderList.getModeType().equals("止损")) {
                holder.setText(R.id.item_tv_item4, "触发价:" + priceFormat.format(orderList.getStopLossTriggerPrice()));
            }
            //单子的类型
            if (orderList.getOrderType() == EnumList.MLOrderType.ML_ORDER_TYPE_MARKET) {
                holder.setText(R.id.item_tv_item6, "市价");
            } else if (orderList.getOrderType() == EnumList.MLOrderType.ML_ORDER_TYPE_LIMIT) {
                holder.setText(R.id.item_tv_item6, "超价");
            }
            //手数
            holder.setText(R.id.item_tv_item5, orderList.getVolume() + "");
            //单子的状态
            //MLStopSurplusAndLossStatus
            if (orderList.getStopSurplusAndLossStatus().getNumber() == 0) {
                holder.setText(R.id.item_tv_item7, "未触发");
            } else if (orderList.getStopSurplusAndLossStatus().getNumber() == 1) {
                holder.setText(R.id.item_tv_item7, "已触发");
            } else if (orderList.getStopSurplusAndLossStatus().getNumber() == 2) {
                holder.setText(R.id.item_tv_item7, "已删除");
            } else if (orderList.getStopSurplusAndLossStatus().getNumber() == 3) {
                holder.setText(R.id.item_tv_item7, "已过期");
            } else if (orderList.getStopSurplusAndLossStatus().getNumber() == 4) {
                holder.setText(R.id.item_tv_item7, "下单成功");
            } else if (orderList.getStopSurplusAndLossStatus().getNumber() == 5) {
                holder.setText(R.id.item_tv_item7, "下单失败");
            } else if (orderList.getStopSurplusAndLossStatus().getNumber() == 6) {
                holder.setText(R.id.item_tv_item7, "已成交");
            } else if (orderList.getStopSurplusAndLossStatus().getNumber() == 7) {
                holder.setText(R.id.item_tv_item7, "未激活");
            }

            //有效期
            String getDateTime = orderList.getTimeCondition().getNumber() == 0 ? "当日有效" : "永久有效";

            // A time-condition number of 0 is shown as valid for the day; every other number is
            // shown as permanent.
            holder.setText(R.id.item_tv_item8, getDateTime);
            try {
                //创建时间
                String getCreatDateTime = orderList.getInsertDateTime().replace("T", " ");
                // Replacing the T separator and then parsing and formatting with one pattern turns
                // text in the form yyyy-MM-ddTHH:mm:ss into yyyy-MM-dd HH:mm:ss; if parsing
                // throws, the catch shows the replaced string as it is.
                Date date0 = dateFormat.parse(getCreatDateTime);
                holder.setText(R.id.item_tv_item9, dateFormat.format(date0));
            } catch (Exception e) {
                e.printStackTrace();
                holder.setText(R.id.item_tv_item9, orderList.getInsertDateTime().replace("T", " "));
            }
            // A floss of exactly 0 shows "--". It is set whether or not the creation time parses.
            holder.setText(R.id.item_tv_item10, items.get(position).getFloss() == 0 ? "--" : priceFormat.format(items.get(position).getFloss()));
            //添加相应的item事件
            holder.setItemActionCallback(itemListener);
            //设置隐藏和展开的背景色
            if (orderList.isOpen()) {
                // Only the open state restyles the bottom area, since onBindViewHolder hides that
                // area when the record is collapsed.
                holder.getView(R.id.check_item_ll_move_view).setBackground(context.getResources().getDrawable(R.drawable.chicangadapter_item_selector));
                holder.getView(R.id.check_item_ll_bottom).setBackground(context.getResources().getDrawable(R.drawable.chicangadapter_item_bottom_selector));
            } else {
                holder.getView(R.id.check_item_ll_move_view).setBackground(context.getResources().getDrawable(R.drawable.chicangadapter_item_bottom_selector));
            }
        }
    }

    /**
     * A null list is ignored and the current one kept; otherwise the list reference is replaced
     * and all rows are redrawn.
     */
    public void setItems(List<MyselfRspQryStopSurplusAndLossOuterClass> items) {
        if (items != null) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    public void setActionListener(StopSurplusActionListener actionListener) {
        this.actionListener = actionListener;
    }
}
