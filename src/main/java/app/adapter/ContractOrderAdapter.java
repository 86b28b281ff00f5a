/*
 * Binds a list of guadan entries into horizontally scrollable rows of a HRecyclerView, showing
 * contract name, buy or sell side, limit price, volume, remaining volume and insert time.
 * onBindViewHolder first calls bindItemViews to fill the columns, then wires the row's expandable
 * bottom bar, its name hints and its backhand button. Tapping a row's top area flips the isopen
 * flags on the items and redraws the whole list, so the expansion state lives in the data rather
 * than in the views. The shared priceFormat is reset on every row from that row's market dot
 * count. setData and setCommodityMap replace the backing data only when given non-null values.
 */
package app.adapter;

import ML.Models.EnumList;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Activity.MarketActivity;
import com.garrorix.smstar.Bean.guadan;
import com.garrorix.smstar.Weight.HRecyclerView;
import com.zhy.autolayout.AutoLinearLayout;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.holder.AdapterViewHolder;
import app.util.NumberFormats;
import marketfront.api.Models.RspMarketCommodityOuterClass;

/**
 * 挂单合约列表
 */

public class ContractOrderAdapter extends BaseRecyclerAdapter<guadan> {
    /**
     * Handed to each bound holder at the end of bindItemViews.
     */
    private AdapterViewHolder.ItemActionCallback clickListener;
    //商品的具体信息集合
    private Map<String, RspMarketCommodityOuterClass.RspMarketCommodity> commodityMap = new HashMap<>();
    /**
     * Created lazily on the first bind and then shared by all rows, so its fraction digits are set
     * again on every bind.
     */
    private NumberFormat priceFormat;
    /**
     * Read on each bind for its move offset and its item layout, which decide whether the name
     * hints are shown.
     */
    private HRecyclerView recyclerView;
    private MarketActivity activity;

    public interface OnOrderClickListener {
        void onOrderSelected(guadan contractOrder);
    }

    /**
     * Null until setOrderListener is called; in that case the backhand click does nothing.
     */
    private OnOrderClickListener orderListener;

    public ContractOrderAdapter(Context context, List<guadan> data, int contentId, AdapterViewHolder.ItemActionCallback clickListener, Map<String, RspMarketCommodityOuterClass.RspMarketCommodity> commodityMap, HRecyclerView recyclerView, MarketActivity activity) {
        super(context, data, contentId);
        this.clickListener = clickListener;
        this.commodityMap = commodityMap;
        this.recyclerView = recyclerView;
        this.activity = activity;
    }

    public void setOrderListener(OnOrderClickListener listener) {
        this.orderListener = listener;
    }

    @Override
    protected View prepareItemView(AdapterViewHolder holder) {
        // Scrolls the movable part of the row to the inherited scrollOffset, so a newly prepared
        // row starts at the same horizontal offset that the base adapter holds.
        LinearLayout contentView = (LinearLayout) holder.getView(R.id.id_move_layout);
        contentView.scrollTo(scrollOffset, 0);
        return (contentView);
    }

    /**
     * Converts dp to pixels with the display density and adds 0.5 so the int cast rounds to
     * nearest: 60 dp at density 2.0 gives 120.5 and so 120 px, and 1 dp at density 1.5 gives
     * exactly 2 px.
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public void onBindViewHolder(AdapterViewHolder holder, final int position) {
        // An empty or null list, or a position at or past the end, binds nothing and leaves the
        // recycled view untouched.
        if (items != null && !items.isEmpty() && position < items.size()) {
            final guadan bean = items.get(position);
            bindItemViews(holder, bean);
            final guadan data = items.get(position);
            FrameLayout layoutTop = holder.getView(R.id.layout_top);
            LinearLayout layoutBottom = holder.getView(R.id.layout_buttom);
            Button buttonBack = holder.getView(R.id.backhand);
            // The position is stored on the top layout so the click handler reads it back from the
            // view when the tap happens.
            layoutTop.setTag(position);
            // Visibility comes from the item's isopen flag, so recycled views show the right state
            // after notifyDataSetChanged.
            layoutBottom.setVisibility(data.isIsopen() ? View.VISIBLE : View.GONE);
            AutoLinearLayout hintlayout = holder.getView(R.id.hint_layout);
            TextView hint_name = holder.getView(R.id.hint_name);
            // The row's hint layout and the recycler's item layout both appear only when
            // getmMoveOffsetX exceeds 60 dp in pixels, which at density 2.0 means more than 120
            // px.
            if (recyclerView.getmMoveOffsetX() > dpToPx(context, 60)) {
                hintlayout.setVisibility(View.VISIBLE);

            } else {
                hintlayout.setVisibility(View.GONE);

            }
            if (recyclerView.getmMoveOffsetX() > dpToPx(context, 60)) {
                recyclerView.getItemLayout().setVisibility(View.VISIBLE);

            } else {
                recyclerView.getItemLayout().setVisibility(View.GONE);

            }
            // Uses the same size steps as the name column in bindItemViews: 9 or more characters
            // get 12 sp, 7 or 8 get 14 sp, and 6 or fewer get 16 sp, so an 8-character name gets
            // 14 sp.
            if (data.getContractName().length() >= 9) {
                ((TextView) holder.getView(R.id.hint_name)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            } else {
                if (data.getContractName().length() > 6 && data.getContractName().length() < 9) {
                    ((TextView) holder.getView(R.id.hint_name)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                } else {
                    ((TextView) holder.getView(R.id.hint_name)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                }
            }
            ;
            hint_name.setText(data.getContractName());

            layoutTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Tapping an open row closes it. Tapping a closed row first closes every
                        // row and then opens the tapped one, so after an opening tap only one row
                        // is expanded.
                        if (items != null && !items.isEmpty() && ((int) v.getTag()) < items.size()) {

                            if (items.get((int) v.getTag()).isIsopen()) {
                                items.get((int) v.getTag()).setIsopen(false);
                                notifyDataSetChanged();
                                return;
                            } else {
                                for (int i = 0; i < items.size(); i++) {
                                    items.get(i).setIsopen(false);
                                }
                                if (items != null && !items.isEmpty() && ((int) v.getTag()) < items.size()) {
                                    items.get((int) v.getTag()).setIsopen(true);
                                    // A full redraw is needed because the loop above may have
                                    // closed other visible rows.
                                    notifyDataSetChanged();

                                }
                            }
                        } else {
                            // When the tag is not a valid index, every row is closed and the guard
                            // below opens none.
                            for (int i = 0; i < items.size(); i++) {
                                items.get(i).setIsopen(false);
                            }
                            if (items != null && !items.isEmpty() && ((int) v.getTag()) < items.size()) {
                                items.get((int) v.getTag()).setIsopen(true);
                                notifyDataSetChanged();

                            }
                        }

                    } catch (Exception e) {

                    }
                }
            });

            buttonBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Uses the position captured at bind time rather than the tag. The tap is
                        // ignored when no listener is set or when that position is now past the
                        // end of the list.
                        if (orderListener != null && items != null) {
                            if (position <= items.size() - 1) {
                                orderListener.onOrderSelected(items.get(position));
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            });
        }

    }

    public void bindItemViews(AdapterViewHolder holder, guadan data) {
        data.getDirection().getNumber();

        // Splitters are fixed at 1 dp wide, the five data columns at 90 dp and the time column at
        // 120 dp, all matching the parent's height.
        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(dpToPx(context, 1), LinearLayout.LayoutParams.MATCH_PARENT);

        holder.getView(R.id.tv_item_split).setLayoutParams(lps);
        holder.getView(R.id.tv_item1_split).setLayoutParams(lps);
        holder.getView(R.id.tv_item2_split).setLayoutParams(lps);
        holder.getView(R.id.tv_item3_split).setLayoutParams(lps);
        holder.getView(R.id.tv_item4_split).setLayoutParams(lps);


        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dpToPx(context, 90), LinearLayout.LayoutParams.MATCH_PARENT);

        holder.getView(R.id.tv_item).setLayoutParams(lp);
        holder.getView(R.id.tv_item1).setLayoutParams(lp);
        holder.getView(R.id.tv_item2).setLayoutParams(lp);
        holder.getView(R.id.tv_item3).setLayoutParams(lp);
        holder.getView(R.id.tv_item4).setLayoutParams(lp);
        LinearLayout.LayoutParams lpZ = new LinearLayout.LayoutParams(dpToPx(context, 120), LinearLayout.LayoutParams.MATCH_PARENT);

        holder.getView(R.id.tv_item5).setLayoutParams(lpZ);
        //判断Price展示的位数
        holder.setText(R.id.tv_item3, data.getVolume() + "");//挂单量
        // marketDot sets both the minimum and maximum fraction digits, so a limit price of 12.5
        // shows as 12.50 with 2 dots and with no fraction digits with 0 dots.
        int dotNumber = data.getMarketDot();
        if (priceFormat == null) {
            priceFormat = NumberFormats.create(false);
        }
        priceFormat.setMinimumFractionDigits(dotNumber);
        priceFormat.setMaximumFractionDigits(dotNumber);
        //委托价格
        holder.setText(R.id.tv_item2, priceFormat.format(data.getLimitPrice()) + "");
        // Only ML_SIDE_BUY gets the buy label and colour; every other direction value is shown
        // with the sell label and colour.
        if (data.getDirection() == EnumList.MLSideType.ML_SIDE_BUY) {
            holder.setTextAndColor(context, R.id.tv_item1, "买", R.color.buy_color);

        } else {
            holder.setTextAndColor(context, R.id.tv_item1, "卖", R.color.sale_color1);

        }
        holder.setText(R.id.tv_item, data.getContractName());
        if (data.getContractName().length() >= 9) {
            ((TextView) holder.getView(R.id.tv_item)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        } else {
            if (data.getContractName().length() > 6 && data.getContractName().length() < 9) {
                ((TextView) holder.getView(R.id.tv_item)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            } else {
                ((TextView) holder.getView(R.id.tv_item)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

            }
        }

        // Remaining volume is volume minus traded volume. The subtraction runs before the string
        // concatenation, so 10 and 3 show as 7.
        holder.setText(R.id.tv_item4, data.getVolume() - data.getGetVolumeTraded() + "");

        try {
            // The "T" separator is replaced to match the parse pattern, and only the time part is
            // shown. A parse failure leaves tv_item5 blank.
            String strData = data.getInsertDateTime().replace("T", " ");
            SimpleDateFormat dformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            DateFormat df = new SimpleDateFormat("HH:mm:ss");

            java.util.Date date = dformat.parse(strData);

            holder.setText(R.id.tv_item5, df.format(date));

        } catch (Exception e) {
            holder.setText(R.id.tv_item5, "");
            e.printStackTrace();
        }

        // The shared click callback is attached only after all views are filled.
        holder.setItemActionCallback(clickListener);
    }

    /**
     * A null map is ignored and the current one is kept.
     */
    public void setCommodityMap(Map<String, RspMarketCommodityOuterClass.RspMarketCommodity> commodityMap) {
        if (commodityMap != null) {
            this.commodityMap = commodityMap;
        }
    }

    /**
     * Replaces the list while holding a lock on the context and redraws every row; null input
     * changes nothing.
     */
    public void setData(List<guadan> contractOrders) {
        synchronized (context) {
            if (contractOrders != null) {
                items = contractOrders;
                notifyDataSetChanged();
            }
        }
    }
}
