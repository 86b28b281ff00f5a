/*
 * Binds trading orders into rows of a horizontally scrollable table, on top of
 * BaseRecyclerAdapter, which provides items, context and scrollOffset. Each bind sets fixed column
 * widths and formats price, status, side, volume, time condition and insert time into the row's
 * columns. Tapping a row's top area toggles its bottom button bar, keeping at most one row open.
 * The bar's button passes that row's order to the OrderActionListener. setOrders replaces the list
 * while synchronized on the context and redraws.
 */
package app.adapter;

import ML.Models.EnumList;
import ML.Models.Trade.RspOrderOuterClass;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.NumberFormats;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Activity.MarketActivity;
import com.garrorix.smstar.Weight.HRecyclerView;
import com.zhy.autolayout.AutoLinearLayout;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.holder.AdapterViewHolder;
import marketfront.api.Models.RspMarketCommodityOuterClass;

public class OrderListAdapter extends BaseRecyclerAdapter<RspOrderOuterClass.RspOrder> {

    private Map<String, RspMarketCommodityOuterClass.RspMarketCommodity> commodities = new HashMap<>();

    /**
     * Both are created once on first bind. The ratio format stays at two decimals, while the price
     * format's digit count is reset for every row.
     */
    private NumberFormat ratioFormat, priceFormat;
    private AdapterViewHolder.ItemActionCallback swipeListener;
    private HRecyclerView swipeRecyclerView;
    private MarketActivity activity;

    public interface OrderActionListener {

       void onOrderAction(RspOrderOuterClass.RspOrder order);

    }

    private OrderActionListener listener;

    public OrderListAdapter(Context context, List<RspOrderOuterClass.RspOrder> orders, int itemlayout,
                            AdapterViewHolder.ItemActionCallback swipeListener,
                            Map<String, RspMarketCommodityOuterClass.RspMarketCommodity> commodities,
                            HRecyclerView swipeRecyclerView, MarketActivity activity) {
        super(context, orders, itemlayout);
        this.swipeListener = swipeListener;
        this.commodities = commodities;
        this.swipeRecyclerView = swipeRecyclerView;
        this.activity = activity;
    }
    /**
     * Rounds density times dp to the nearest pixel for non-negative input: at density 2.75, 60dp
     * gives 165.5, which truncates to 165, and 1dp gives 3.25, which truncates to 3.
     */
    public static int dp2px(Context c, float f) {
        return (int) (c.getResources().getDisplayMetrics().density * f + 0.5F);
    }

    @Override
    protected View prepareItemView(AdapterViewHolder holder) {
        // Scrolls the row's movable part to the shared scrollOffset, so this row shows the same
        // horizontal position as the rows already on screen.
        LinearLayout swipeLayout = (LinearLayout) holder.getView(R.id.id_move_layout);
        swipeLayout.scrollTo(scrollOffset, 0);
        return swipeLayout;
    }

    @Override
    public void onBindViewHolder(AdapterViewHolder holder, final int p) {
        // Skips positions that no longer exist in the list.
        if(items==null||items.isEmpty()||p >= items.size())
            return;
        bindFields(holder, items.get(p), p);

        final RspOrderOuterClass.RspOrder order = items.get(p);
        FrameLayout weituo_layout_top = (FrameLayout) holder.getView(R.id.weituo_layout_top);
        AutoLinearLayout hint_layout = (AutoLinearLayout) holder.getView(R.id.hint_layout);
        TextView hint_name = (TextView) holder.getView(R.id.hint_name);
        LinearLayout layout_buttom = (LinearLayout)holder.getView(R.id.layout_buttom);
        Button backhand =(Button) holder.getView(R.id.backhand);
        // The position is stored on the view so the click handler reads it when the tap happens,
        // not when the row was bound.
        weituo_layout_top.setTag(p);
        // Each order's isopen flag decides whether its bottom bar shows; the click handler below
        // changes the flag and redraws.
        layout_buttom.setVisibility( order.isIsopen()?View.VISIBLE: View.GONE);
        // The pinned name hint appears once the table has scrolled more than 60dp; at density 2
        // that is over 120 pixels.
        hint_layout.setVisibility(swipeRecyclerView.getmMoveOffsetX()>dp2px(context,60)? View.VISIBLE: View.GONE);
        swipeRecyclerView.getItemLayout().setVisibility(swipeRecyclerView.getmMoveOffsetX()>dp2px(context,60)? View.VISIBLE: View.GONE);
        // Longer names get smaller text: 9 or more characters use 12sp, 7 or 8 use 14sp, and up to
        // 6 use 16sp. For example, an 8-character name gets 14sp.
        if(items.get(p).getContractName().length()>=9) {
            ((TextView) holder.getView(R.id.hint_name)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
        }else if(items.get(p).getContractName().length()>6 && items.get(p).getContractName().length()<9){
            ((TextView) holder.getView(R.id.hint_name)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        }else{
            ((TextView) holder.getView(R.id.hint_name)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        }
        hint_name.setText(items.get(p).getContractName());
        // Tapping an open row closes it. Tapping any other row first closes all rows and then
        // opens the tapped one. Each change redraws the list so the bars update, and any exception
        // is swallowed.
        weituo_layout_top.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    // For example, with row 2 open, tapping row 2 closes it, while tapping row 5
                    // closes row 2 and opens row 5.
                    if(items!=null &&!items.isEmpty()&& (int) view.getTag()<items.size()&& items.get((int) view.getTag()).isIsopen()) {
                        items.get((int) view.getTag()).setIsopen(false);
                        notifyDataSetChanged();
                    }else{
                        for (int i = 0; i < items.size(); i++) {
                            items.get(i).setIsopen(false);
                        }
                        if(items!=null &&!items.isEmpty()&& (int) view.getTag()<items.size()) {
                            items.get((int) view.getTag()).setIsopen(true);
                            notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
        // Uses the position captured at bind time, and fires only if a listener is set and that
        // position is still inside the list.
        backhand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (listener != null) {
                        if (items != null && p <= items.size() - 1)
                            listener.onOrderAction(items.get(p));
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Sets every column's width on each bind: 1dp for the separators, 90dp for the data columns
     * and 130dp for the remark column tv_item10.
     */
    public void bindFields(AdapterViewHolder holder, RspOrderOuterClass.RspOrder item, final int p) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(OrderListAdapter.dp2px(context,1),LinearLayout.LayoutParams.MATCH_PARENT);
        holder.getView(R.id.tv_item_split).setLayoutParams(layoutParams);
        holder.getView(R.id.tv_item1_split).setLayoutParams(layoutParams);
        holder.getView(R.id.tv_item2_split).setLayoutParams(layoutParams);
        holder.getView(R.id.tv_item3_split).setLayoutParams(layoutParams);
        holder.getView(R.id.tv_item4_split).setLayoutParams(layoutParams);
        holder.getView(R.id.tv_item5_split).setLayoutParams(layoutParams);
        holder.getView(R.id.tv_item6_split).setLayoutParams(layoutParams);
        holder.getView(R.id.tv_item7_split).setLayoutParams(layoutParams);
        holder.getView(R.id.tv_item8_split).setLayoutParams(layoutParams);
        holder.getView(R.id.tv_item9_split).setLayoutParams(layoutParams);
        holder.getView(R.id.tv_item11_split).setLayoutParams(layoutParams);
        layoutParams = new LinearLayout.LayoutParams(OrderListAdapter.dp2px(context,90),LinearLayout.LayoutParams.MATCH_PARENT);
        holder.getView(R.id.tv_item).setLayoutParams(layoutParams);
        holder.getView(R.id.tv_item1).setLayoutParams(layoutParams);
        holder.getView(R.id.tv_item2).setLayoutParams(layoutParams);
        holder.getView(R.id.tv_item3).setLayoutParams(layoutParams);
        holder.getView(R.id.tv_item4).setLayoutParams(layoutParams);
        holder.getView(R.id.tv_item5).setLayoutParams(layoutParams);
        holder.getView(R.id.tv_item6).setLayoutParams(layoutParams);
        holder.getView(R.id.tv_item7).setLayoutParams(layoutParams);
        holder.getView(R.id.tv_item8).setLayoutParams(layoutParams);
        holder.getView(R.id.tv_item9).setLayoutParams(layoutParams);
        holder.getView(R.id.tv_item11).setLayoutParams(layoutParams);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(OrderListAdapter.dp2px(context,130),LinearLayout.LayoutParams.MATCH_PARENT);
        holder.getView(R.id.tv_item10).setLayoutParams(layoutParams2);
        if (ratioFormat == null) {
            ratioFormat = NumberFormats.getFormat(false);
            ratioFormat.setMaximumFractionDigits(2);
            ratioFormat.setMinimumFractionDigits(2);
        }
        // The order's decimal count sets both the minimum and the maximum digits, so with 2 a
        // price of 3.5 shows as "3.50" and with 0 it is rounded to a whole number.
        int dot=item.getMarketDot_();
        if (priceFormat == null) {
            priceFormat = NumberFormats.getFormat(false);
        }
        // The shared format must be reset here, before any price is formatted, because the
        // previous row may have had a different decimal count.
        priceFormat.setMinimumFractionDigits(dot);
        priceFormat.setMaximumFractionDigits(dot);
        holder.setText(R.id.tv_item3, priceFormat.format(item.getLimitPrice())+ "");//委托价格
        holder.setText(R.id.tv_item4, priceFormat.format(item.getStopPrice())+"");// 止损
        holder.setText(R.id.tv_item7, priceFormat.format(item.getPriceTraded())+"");//成交价格
        holder.setText(R.id.tv_item, item.getContractName());//名
        if(item.getContractName().length()>=9) {
            ((TextView) holder.getView(R.id.tv_item)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
        }else if(item.getContractName().length()>6 && item.getContractName().length()<9){
            ((TextView) holder.getView(R.id.tv_item)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        }else{
            ((TextView) holder.getView(R.id.tv_item)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        }
        holder.setText(R.id.tv_item10, item.getFailReason());//委托备注
        // A state not listed below leaves tv_item1 unchanged, so a recycled row keeps its old
        // label.
        EnumList.MLOrderStateType state = item.getOrderState();
        if (state == EnumList.MLOrderStateType.ML_ORDER_STATE_SUBMIT)
            holder.setText(R.id.tv_item1, "终端提交");
        else if (state == EnumList.MLOrderStateType.ML_ORDER_STATE_QUEUED)
            holder.setText(R.id.tv_item1, "已排队");
        else if (state == EnumList.MLOrderStateType.ML_ORDER_STATE_PARTFINISHED)
            holder.setText(R.id.tv_item1, "部分成交");
        else if (state == EnumList.MLOrderStateType.ML_ORDER_STATE_FINISHED)
            holder.setText(R.id.tv_item1, "完全成交");
        else if (state == EnumList.MLOrderStateType.ML_ORDER_STATE_CANCELING)
            holder.setText(R.id.tv_item1, "待撤销");
        else if (state == EnumList.MLOrderStateType.ML_ORDER_STATE_MODIFYING)
            holder.setText(R.id.tv_item1, "待修改");
        else if (state == EnumList.MLOrderStateType.ML_ORDER_STATE_CANCELED)
            holder.setText(R.id.tv_item1, "完全撤单");
        else if (state == EnumList.MLOrderStateType.ML_ORDER_STATE_LEFTDELETED)
            holder.setText(R.id.tv_item1, "部分撤单");
        else if (state == EnumList.MLOrderStateType.ML_ORDER_STATE_FAIL)
            holder.setText(R.id.tv_item1, "指令失败");

        // Every direction other than buy is shown as sell.
        if (item.getDirection() == EnumList.MLSideType.ML_SIDE_BUY) {
            holder.setTextWithColor(context, R.id.tv_item2, "买", R.color.buy_color);
        } else {
            holder.setTextWithColor(context, R.id.tv_item2, "卖", R.color.sale_color);
        }
        holder.setText(R.id.tv_item5, item.getVolume() + "");//委托数量
        holder.setText(R.id.tv_item6, item.getVolumeTraded() + "");//成交数量
        EnumList.MLTimeInForceType type = item.getTimeCondition();
        // A time condition not listed leaves tv_item8 unchanged, as with the state column.
        if (type == EnumList.MLTimeInForceType.ML_ORDER_TIMEINFORCE_GFD)
            holder.setText(R.id.tv_item8, "当日有效");//有效期
        else if (type == EnumList.MLTimeInForceType.ML_ORDER_TIMEINFORCE_GTC)
            holder.setText(R.id.tv_item8, "永久有效");//有效期
        else if (type == EnumList.MLTimeInForceType.ML_ORDER_TIMEINFORCE_GTD)
            holder.setText(R.id.tv_item8, "GTD");
        else if (type == EnumList.MLTimeInForceType.ML_ORDER_TIMEINFORCE_FAK)
            holder.setText(R.id.tv_item8, "FAK");
        else if (type == EnumList.MLTimeInForceType.ML_ORDER_TIMEINFORCE_FOK)
            holder.setText(R.id.tv_item8, "FOK");
        try {
            // The insert time comes with a "T" between date and time. It is turned into
            // "yyyy-MM-dd HH:mm:ss", parsed, and split into time (tv_item9) and date (tv_item11).
            // If parsing fails, both columns are cleared and the stack trace is printed.
            // Parsing and formatting use the same default time zone, so the shown value is not
            // shifted.
            String Time1 = item.getInsertDateTime().replace("T", " ");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("HH:mm:ss");
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
            // Both columns come from the same parsed value. SimpleDateFormat is lenient by default
            // and parse(String) stops after the seconds, so trailing text such as fractional
            // seconds does not cause a failure.
            holder.setText(R.id.tv_item9, simpleDateFormat1.format(simpleDateFormat.parse(Time1)));//委托时间
            holder.setText(R.id.tv_item11, simpleDateFormat2.format(simpleDateFormat.parse(Time1)));//委托日期
        } catch (Exception e) {
            holder.setText(R.id.tv_item9, "");
            holder.setText(R.id.tv_item11, "");
            e.printStackTrace();
        }
        // The swipe callback is attached again on every bind, so recycled holders always carry the
        // current one.
        holder.setItemActionCallback(swipeListener);
    }

    /**
     * A null map is ignored and the previous one is kept.
     */
    public void setCommodities(Map<String, RspMarketCommodityOuterClass.RspMarketCommodity> commodities) {
        if (commodities != null)
            this.commodities = commodities;
    }

    public void setOrders(List<RspOrderOuterClass.RspOrder> orders) {
        // The list swap and redraw run while holding the context's monitor, so they cannot
        // interleave with other code that synchronizes on the same context. A null list is
        // ignored, and the given list is kept by reference.
        synchronized ((Object)context) {
            if (orders != null) {
                items = orders;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Used only by the bottom bar's button; with no listener set, its taps do nothing.
     */
    public void setListener(OrderActionListener listener) {
        this.listener = listener;
    }

}
