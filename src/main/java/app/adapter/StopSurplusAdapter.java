/*
 * Shows stop-profit and stop-loss records in a recycler list whose rows all share one horizontal
 * scroll offset. onBindViewHolder hands each position to bindItem, which fixes column widths in
 * dp, writes the contract name with a size picked by its length, and fills side, mode, trigger
 * price, volume, status, time condition and trigger time. The trigger price is printed with as
 * many decimals as its double's string form shows, using a NumberFormat that the caller supplies
 * and this adapter changes on every bind. An item's open flag decides whether the bottom panel is
 * visible and which background selectors apply. setData swaps in a new list and refreshes all
 * rows.
 */
package app.adapter;

import ML.Models.EnumList;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Bean.MyselfRspQryStopSurplusAndLossOuterClass;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import app.holder.AdapterViewHolder;

public class StopSurplusAdapter extends BaseRecyclerAdapter<MyselfRspQryStopSurplusAndLossOuterClass> {

    /**
     * Owned by the caller but mutated here: every stop-profit or stop-loss bind rewrites its min
     * and max fraction digits, so settings made by the caller do not survive a bind.
     */
    private NumberFormat numberFormat;
    /**
     * Used both to parse the trigger time and to print it again, so the displayed text follows
     * whatever pattern the caller chose.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Holds only the decimal count of the most recently bound trigger price; each bind overwrites
     * it.
     */
    private int fractionDigits;

    /**
     * Takes a raw List, so its element type is not checked when the adapter is built.
     */
    public StopSurplusAdapter(Context context, List datas, int layoutId,NumberFormat numberFormat,SimpleDateFormat dateFormat) {
        super(context, datas, layoutId);
        this.numberFormat = numberFormat;
        this.dateFormat = dateFormat;
    }
    /**
     * dip转换px
     */
    public static int dpToPx(Context context, float dip) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 90 dip at
        // density 2.0 gives 180.5, cast to 180; 1 dip at density 1.5 gives 2.0, cast to 2.
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    /**
     * Every bound row is scrolled to the adapter's current scrollOffset, so all rows share one
     * horizontal offset.
     */
    @Override
    protected View prepareItemView(AdapterViewHolder holder) {
        LinearLayout view = (LinearLayout) holder.getView(R.id.notlist_item_ll_move_view);
        view.scrollTo(scrollOffset, 0);
        return view;

    }


    @Override
    public void onBindViewHolder(AdapterViewHolder holder, int position) {
        // Binding is delegated so the row logic lives in bindItem, which can also be called
        // directly with an item and position.
        bindItem(holder, items.get(position), position);
    }


    public void bindItem(final AdapterViewHolder holder, final MyselfRspQryStopSurplusAndLossOuterClass item, final int position) {
            // The body runs only when position is at most the last index; otherwise the row is
            // left exactly as it was.
            if(position<= items.size()-1) {
                // Widths are rebuilt on every bind: eight separators are set to 1 dp, columns one
                // to eight to 90 dp, and column nine (trigger time) to 180 dp, all matching the
                // parent's height.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dpToPx(context, 1), WindowManager.LayoutParams.MATCH_PARENT);
                holder.getView(R.id.item_tv_item1_split).setLayoutParams(params);
                holder.getView(R.id.item_tv_item2_split).setLayoutParams(params);
                holder.getView(R.id.item_tv_item3_split).setLayoutParams(params);
                holder.getView(R.id.item_tv_item4_split).setLayoutParams(params);
                holder.getView(R.id.item_tv_item5_split).setLayoutParams(params);
                holder.getView(R.id.item_tv_item6_split).setLayoutParams(params);
                holder.getView(R.id.item_tv_item7_split).setLayoutParams(params);
                holder.getView(R.id.item_tv_item8_split).setLayoutParams(params);

                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(dpToPx(context, 90), WindowManager.LayoutParams.MATCH_PARENT);
                holder.getView(R.id.tv_item1).setLayoutParams(params2);
                holder.getView(R.id.tv_item2).setLayoutParams(params2);
                holder.getView(R.id.tv_item3).setLayoutParams(params2);
                holder.getView(R.id.tv_item4).setLayoutParams(params2);
                holder.getView(R.id.tv_item5).setLayoutParams(params2);
                holder.getView(R.id.tv_item6).setLayoutParams(params2);
                holder.getView(R.id.tv_item7).setLayoutParams(params2);
                holder.getView(R.id.tv_item8).setLayoutParams(params2);

                LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(dpToPx(context, 180), WindowManager.LayoutParams.MATCH_PARENT);
                holder.getView(R.id.tv_item9).setLayoutParams(params3);

                holder.setText(R.id.tv_item1, item.getContractName());
                // Longer names get smaller text: 9 or more characters use 10 sp, 7 or 8 use 12 sp,
                // and 6 or fewer use 16 sp, so a 7-character name is shown at 12 sp.
                if (item.getContractName().length() >= 9) {
                    ((TextView) holder.getView(R.id.tv_item1)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                } else if (item.getContractName().length() > 6 && item.getContractName().length() < 9) {
                    ((TextView) holder.getView(R.id.tv_item1)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

                } else {
                    ((TextView) holder.getView(R.id.tv_item1)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                }
                // Only buy and sell map to labels; any other side leaves the view's previous text.
                if (item.getPositionDirection().equals(EnumList.MLSideType.ML_SIDE_BUY)) {
                    holder.setText(R.id.tv_item2, "买");
                } else if (item.getPositionDirection().equals(EnumList.MLSideType.ML_SIDE_SELL)) {
                    holder.setText(R.id.tv_item2, "卖");
                }

                // The mode text is shown as-is and also selects the branch below; a mode matching
                // neither label leaves the trigger price and floss columns unchanged.
                holder.setText(R.id.tv_item3, item.getModeType());

                if (item.getModeType().equals("止盈")) {
                    // Decimals are counted from the double's string form: 3.25 gives "3.25" and 2
                    // digits, while 3.0 gives "3.0" and 1 digit, so it prints "3.0". For finite
                    // values the string always holds a dot, so parts[1] exists.
                    String[] parts = String.valueOf(item.getStopSurplusTriggerPrice()).split("\\.");
                    fractionDigits = parts[1].length();
                    numberFormat.setMaximumFractionDigits(fractionDigits);
                    numberFormat.setMinimumFractionDigits(fractionDigits);
                    // Commas are stripped after formatting so grouping separators never appear;
                    // the prefix has none, so replacing on the whole string or only on the number
                    // gives the same text.
                    holder.setText(R.id.tv_item4, ("触发价:" + numberFormat.format(item.getStopSurplusTriggerPrice())).replace(",",""));
                    holder.setText(R.id.tv_item8, "--");
                } else if (item.getModeType().equals("止损")) {
                    String[] parts = String.valueOf(item.getStopLossTriggerPrice()).split("\\.");
                    fractionDigits = parts[1].length();
                    numberFormat.setMaximumFractionDigits(fractionDigits);
                    numberFormat.setMinimumFractionDigits(fractionDigits);
                    holder.setText(R.id.tv_item4, "触发价:" + numberFormat.format(item.getStopLossTriggerPrice()).replace(",",""));
                    // A floss of exactly zero is shown as "--" rather than "0.0".
                    if (item.getFloss() != 0) {
                        holder.setText(R.id.tv_item8, String.valueOf(item.getFloss()));
                    } else {
                        holder.setText(R.id.tv_item8, "--");
                    }
                }

                holder.setText(R.id.tv_item5, item.getVolume() + "");

                // Status numbers 0 through 7 each map to one label; any other number leaves the
                // status view unchanged.
                if (item.getStopSurplusAndLossStatus().getNumber() == 0) {
                    holder.setText(R.id.tv_item6, "未触发");
                } else if (item.getStopSurplusAndLossStatus().getNumber() == 1) {
                    holder.setText(R.id.tv_item6, "已触发");
                } else if (item.getStopSurplusAndLossStatus().getNumber() == 2) {
                    holder.setText(R.id.tv_item6, "已删除");
                } else if (item.getStopSurplusAndLossStatus().getNumber() == 3) {
                    holder.setText(R.id.tv_item6, "已过期");
                } else if (item.getStopSurplusAndLossStatus().getNumber() == 4) {
                    holder.setText(R.id.tv_item6, "下单成功");
                } else if (item.getStopSurplusAndLossStatus().getNumber() == 5) {
                    holder.setText(R.id.tv_item6, "下单失败");
                } else if (item.getStopSurplusAndLossStatus().getNumber() == 6) {
                    holder.setText(R.id.tv_item6, "已成交");
                } else if (item.getStopSurplusAndLossStatus().getNumber() == 7) {
                    holder.setText(R.id.tv_item6, "未激活");
                }

                // Only number 0 gets the day-only label; every other value, known or not, is shown
                // as the permanent label.
                if (item.getTimeCondition().getNumber() == 0) {
                    holder.setText(R.id.tv_item7, "当日有效");
                } else {
                    holder.setText(R.id.tv_item7, "永久有效");
                }

                // The 'T' is replaced before parsing, then the result is reformatted with the same
                // caller-supplied pattern. A failed parse, or a null string, is caught and shows
                // "--" in the time view.
                try {
                    String str = item.getTriggerDateTime();//得到string
                    String str1 = str.replace("T", " ");
                    Date d = dateFormat.parse(str1);
                    holder.setText(R.id.tv_item9, dateFormat.format(d));
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.setText(R.id.tv_item9, "--");
                }
                // An open item shows the bottom panel and sets selectors on both parts; a closed
                // item hides the panel and gives the moving row the bottom-panel selector.
                if (item.isOpen()) {
                    holder.getView(R.id.notlist_item_ll_bottom).setVisibility(View.VISIBLE);
                    holder.getView(R.id.notlist_item_ll_move_view).setBackground(context.getResources().getDrawable(R.drawable.chicangadapter_item_selector));
                    holder.getView(R.id.notlist_item_ll_bottom).setBackground(context.getResources().getDrawable(R.drawable.chicangadapter_item_bottom_selector));
                } else {
                    holder.getView(R.id.notlist_item_ll_bottom).setVisibility(View.GONE);
                    holder.getView(R.id.notlist_item_ll_move_view).setBackground(context.getResources().getDrawable(R.drawable.chicangadapter_item_bottom_selector));

                }
            }
    }

    /**
     * A null list is ignored and the current items stay in place; otherwise the new list is kept
     * by reference and every row is rebound.
     */
    public void setData(List datas) {
        if (datas != null) {
            this.items = datas;
            notifyDataSetChanged();
        }
    }

}
