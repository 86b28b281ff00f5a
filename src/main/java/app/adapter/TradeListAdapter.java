/*
 * Shows a list of trades in a sideways-scrolling table whose last item is treated as a totals row
 * rather than a trade. bindRow fills normal rows from each trade, with prices from formatPrice and
 * the time of day from the trade timestamp. It fills the last row with sums over all earlier items
 * from sumVolume, getTotalCommission and getTotalCloseProfit. onBindViewHolder adds a name hint
 * that appears once the shared HRecyclerView is swiped past 60 dp. updateFooter toggles the
 * fragment's bottom bar and hides it whenever the totals row is bound; setTrades swaps the list
 * and evaluates the bar again.
 */
package app.adapter;

import ML.Models.EnumList;
import ML.Models.Trade.RspTradeOuterClass;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.holder.AdapterViewHolder;
import app.position.MarketTradeFragment;
import app.ui.dialog.SharedPrefs;
import app.util.NumberFormats;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Weight.HRecyclerView;
import com.zhy.autolayout.AutoLinearLayout;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import marketfront.api.Models.RspMarketCommodityOuterClass;

/**
 * 成交适配器
 */
public class TradeListAdapter extends BaseRecyclerAdapter<RspTradeOuterClass.RspTrade> {

    /**
     * Supplies the current sideways offset that decides whether the name hint is shown.
     */
    private HRecyclerView swipeView;
    /**
     * Receives every updateBottomBar call from updateFooter, starting in the constructor, so it
     * must be non-null.
     */
    private MarketTradeFragment footer;
    private AdapterViewHolder.ItemActionCallback moveListener;
    /**
     * Replaced through setCommodities whenever a non-null map is passed.
     */
    private Map<String, RspMarketCommodityOuterClass.RspMarketCommodity> commodities = new HashMap<String, RspMarketCommodityOuterClass.RspMarketCommodity>();
    /**
     * Created on first use with no fixed digits; formatPrice sets its fraction digits again on
     * every call.
     */
    private NumberFormat priceFormat;
    /**
     * Always two fraction digits; formats commission and close profit on trade rows and on the
     * totals row.
     */
    private NumberFormat amountFormat;
    /**
     * Read from SharedPrefs in the constructor and again in setCommodities; when false, the totals
     * convert each trade by its trade rate.
     */
    private boolean baseCurrencyDisplay;
    private TradeAdapterHook listener;

    public interface TradeAdapterHook {
    }

    /**
     * Reads the display preference and calls updateFooter(false) before any row is bound, so the
     * bottom bar starts in the state that the initial list and currentPosition give.
     */
    public TradeListAdapter(Context context, List<RspTradeOuterClass.RspTrade> items, int layoutId, AdapterViewHolder.ItemActionCallback moveListener, Map<String, RspMarketCommodityOuterClass.RspMarketCommodity> commodities, HRecyclerView swipeView, MarketTradeFragment footer) {
        super(context, items, layoutId);
        this.moveListener = moveListener;
        baseCurrencyDisplay = (boolean) SharedPrefs.get("clientIsBaseCurrencyDisplay", false);
        this.commodities = commodities;
        this.swipeView = swipeView;
        this.footer = footer;
        updateFooter(false);
    }

    /**
     * Rounds dp times density to the nearest pixel by adding 0.5 before the cast; e.g. 60 dp at
     * density 1.5 is 90.5, cast to 90.
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 除最后一行（合计行）外的成交手数之和
     */
    private int sumVolume() {
        int sum = 0;
        if (items == null) {
            return 0;
        }
        // Stops before the last index, so with three items only the first two volumes are added,
        // and with one item the sum is 0.
        for (int i = 0; i < items.size() - 1; i++) {
            sum += items.get(i).getVolume();
        }
        return sum;
    }

    /**
     * 每一个item
     */
    @Override

    protected View prepareItemView(AdapterViewHolder holder) {
        LinearLayout moveLayout = (LinearLayout) holder.getView(R.id.id_move_layout);

        // Every bound row is scrolled to the shared scrollOffset so recycled rows line up with the
        // current sideways scroll.
        moveLayout.scrollTo(scrollOffset, 0);
        return moveLayout;
    }

    /**
     * Returns early on a null, empty or out-of-range list, so the later items.get calls stay in
     * range.
     */
    @Override
    public void onBindViewHolder(AdapterViewHolder holder, int position) {
        if (null == items || items.isEmpty() || position >= items.size()) {
            return;
        }
        bindRow(holder, items.get(position), position);

        // 提示控件的显示与隐藏
        AutoLinearLayout hintLayout = (AutoLinearLayout) holder.getView(R.id.hint_layout);
        TextView hintName = (TextView) holder.getView(R.id.hint_name);
        // The hint and the swipe view's item layout are shown only while the shared offset is more
        // than 60 dp in pixels.
        hintLayout.setVisibility(swipeView.getmMoveOffsetX() > dpToPx(context, 60) ? View.VISIBLE : View.GONE);
        swipeView.getItemLayout().setVisibility(swipeView.getmMoveOffsetX() > dpToPx(context, 60) ? View.VISIBLE : View.GONE);

        // Hint text shrinks for long names: 9 or more characters use 12sp, 7 or 8 use 14sp, and 6
        // or fewer use 16sp.
        if (items.get(position).getContractName().length() >= 9) {
            ((TextView) holder.getView(R.id.hint_name)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        } else if (items.get(position).getContractName().length() > 6 && items.get(position).getContractName().length() < 9) {
            ((TextView) holder.getView(R.id.hint_name)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        } else {
            ((TextView) holder.getView(R.id.hint_name)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        hintName.setText(items.get(position).getContractName());

    }

    /**
     * Sets the column widths on every bind, then draws the last index as a totals row and every
     * other index as a trade row; unlike onBindViewHolder it does no range check of its own.
     */
    public void bindRow(AdapterViewHolder holder, RspTradeOuterClass.RspTrade trade, final int position) {

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dpToPx(context, 1), ViewGroup.LayoutParams.MATCH_PARENT);

        holder.getView(R.id.cjtv1_item_split).setLayoutParams(layoutParams);
        holder.getView(R.id.cjtv8_item_split).setLayoutParams(layoutParams);
        holder.getView(R.id.cjtv2_item_split).setLayoutParams(layoutParams);
        holder.getView(R.id.cjtv3_item_split).setLayoutParams(layoutParams);
        holder.getView(R.id.cjtv4_item_split).setLayoutParams(layoutParams);
        holder.getView(R.id.cjtv6_item_split).setLayoutParams(layoutParams);
        holder.getView(R.id.cjtv7_item_split).setLayoutParams(layoutParams);

        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(dpToPx(context, 90), ViewGroup.LayoutParams.MATCH_PARENT);

        holder.getView(R.id.cjtv1_item).setLayoutParams(layoutParams2);
        holder.getView(R.id.cjtv8_item).setLayoutParams(layoutParams2);
        holder.getView(R.id.cjtv2_item).setLayoutParams(layoutParams2);
        holder.getView(R.id.cjtv3_item).setLayoutParams(layoutParams2);
        holder.getView(R.id.cjtv4_item).setLayoutParams(layoutParams2);
        holder.getView(R.id.cjtv6_item).setLayoutParams(layoutParams2);
        holder.getView(R.id.cjtv7_item).setLayoutParams(layoutParams2);

        // The time column gets 120 dp, against 90 dp for the other columns and 1 dp for
        // separators.
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(dpToPx(context, 120), ViewGroup.LayoutParams.MATCH_PARENT);

        holder.getView(R.id.cjtv5_item).setLayoutParams(layoutParams1);

        if (amountFormat == null) {
            amountFormat = NumberFormats.create(false);
            amountFormat.setMaximumFractionDigits(2);
            amountFormat.setMinimumFractionDigits(2);
        }
        // Binding the last item calls updateFooter(true), which always hides the bottom bar. The
        // totals row then shows sums over the earlier items, with the effect, price, direction and
        // time columns left blank.
        if (position == items.size() - 1) {
            // 最后一行为合计行
            updateFooter(true);
            holder.setText(R.id.cjtv1_item, trade.getContractName());
            holder.setText(R.id.cjtv6_item, amountFormat.format(getTotalCommission()));
            holder.setText(R.id.cjtv7_item, amountFormat.format(getTotalCloseProfit()));
            holder.setText(R.id.cjtv8_item, "");
            holder.setText(R.id.cjtv3_item, "");
            holder.setTextWithColor(context, R.id.cjtv2_item, "", R.color.buy_color);
            holder.setText(R.id.cjtv5_item, "");
            holder.setText(R.id.cjtv4_item, String.valueOf(sumVolume()));

        } else {
            if (priceFormat == null) {
                priceFormat = NumberFormats.create(false);
            }


            // The trade's market dot sets how many decimal places its price gets.
            holder.setText(R.id.cjtv3_item, formatPrice(trade.getPrice(), trade.getMarketDot_(), priceFormat));

            holder.setText(R.id.cjtv1_item, trade.getContractName());
            if (trade.getContractName().length() >= 9) {
                ((TextView) holder.getView(R.id.cjtv1_item)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            } else if (trade.getContractName().length() > 6 && trade.getContractName().length() < 9) {
                ((TextView) holder.getView(R.id.cjtv1_item)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            } else {
                ((TextView) holder.getView(R.id.cjtv1_item)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }

            holder.setText(R.id.cjtv6_item, amountFormat.format(trade.getCommission()));
            holder.setText(R.id.cjtv7_item, amountFormat.format(trade.getCloseProfit()));
            // Position effects other than open, cover and cover-open write nothing to this column.
            if (trade.getPositionEffect() == EnumList.MLPositionEffectType.ML_PositionEffect_OPEN) {
                holder.setText(R.id.cjtv8_item, "开仓");
            } else if (trade.getPositionEffect() == EnumList.MLPositionEffectType.ML_PositionEffect_COVER) {
                holder.setText(R.id.cjtv8_item, "平仓");
            } else if (trade.getPositionEffect() == EnumList.MLPositionEffectType.ML_PositionEffect_COVER_OPEN) {
                holder.setText(R.id.cjtv8_item, "平开");
            }
            // Any direction other than buy is shown as sell.
            if (trade.getDirection() == EnumList.MLSideType.ML_SIDE_BUY) {
                holder.setTextWithColor(context,R.id.cjtv2_item, "买", R.color.buy_color);
            }else {
                holder.setTextWithColor(context,R.id.cjtv2_item, "卖", R.color.sale_color);
            }
            holder.setText(R.id.cjtv4_item, trade.getVolume() + "");
            try {
                // The trade time is parsed as "yyyy-MM-dd HH:mm:ss" after the "T" separator is
                // replaced, and only the time of day is shown. If parsing fails, the error is
                // logged and the time column is cleared.
                String getDateTime = trade.getTradeDateTime().replace("T", " ");
                SimpleDateFormat format0 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date0 = format0.parse(getDateTime);
                SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
                String finalDatetime = format.format(date0);
                holder.setText(R.id.cjtv5_item, finalDatetime);

            } catch (Exception e) {
                e.printStackTrace();
                holder.setText(R.id.cjtv5_item, "");
            }
        }

        // Set on both totals and trade rows.
        holder.setItemActionCallback(moveListener);
    }

    /**
     * 该币种总平仓盈亏
     *
     * @return
     */

    public double getTotalCloseProfit() {
        double profit = 0;
        if (null != items && items.size() > 0) {
            // Skips the last item, the totals row. With baseCurrencyDisplay false each profit is
            // multiplied by its trade rate, e.g. profits 10 and 5 with rates 7 and 1 sum to 75;
            // when true they sum to 15.
            for (int i = 0; i < items.size() - 1; i++) {
                if (baseCurrencyDisplay) {
                    profit += items.get(i).getCloseProfit();
                } else {
                    profit += items.get(i).getCloseProfit() * items.get(i).getTradeRate_();
                }
            }
        }
        return profit;
    }

    /**
     * 该币种总佣金
     *
     * @return
     */
    public double getTotalCommission() {
        double commission = 0;
        if (null != items && items.size() > 0) {
            // Same walk as getTotalCloseProfit: every item but the last, converted by its trade
            // rate unless baseCurrencyDisplay is true.
            for (int i = 0; i < items.size() - 1; i++) {
                if (baseCurrencyDisplay) {
                    commission += items.get(i).getCommission();
                } else {
                    commission += items.get(i).getCommission() * items.get(i).getTradeRate_();
                }
            }
        }
        return commission;
    }

    /**
     * Formats with two digits more than actual, strips commas and trailing zeros, and keeps that
     * text if it still has at least actual decimals; otherwise it formats again with exactly
     * actual digits. E.g. at actual 2, 1.2345 stays 1.2345, while 1.5 becomes 1.5000, strips to
     * 1.5, and is shown as 1.50. The digit settings of the passed format are changed as a side
     * effect.
     */
    public String formatPrice(double price, int actual, NumberFormat priceFormat) {
        priceFormat.setMinimumFractionDigits(actual + 2);
        priceFormat.setMaximumFractionDigits(actual + 2);


        BigDecimal moving_average_5_data = new BigDecimal(priceFormat.format(price).replace(",", ""));
        String move_5 = moving_average_5_data.stripTrailingZeros().toPlainString();
        // With actual 0 the stripped text is returned, so 12.5 formats to 12.50, strips to 12.5
        // and shows as 12.5 rather than a whole number.
        if (actual == 0) {
            return move_5;
        }
        // A stripped value with no decimal point falls through to the reformat; e.g. 1.999999 at
        // actual 2 rounds to 2.0000, strips to 2, and shows as 2.00.
        if (move_5.contains(".") && actual <= move_5.substring(move_5.indexOf(".") + 1).length()) {
            return move_5;
        } else {
            priceFormat.setMinimumFractionDigits(actual);
            priceFormat.setMaximumFractionDigits(actual);
            return priceFormat.format(price);
        }
    }

    /**
     * A null map is ignored; otherwise the map is stored and the display preference read again, so
     * later totals use the current setting.
     */
    public void setCommodities(Map<String, RspMarketCommodityOuterClass.RspMarketCommodity> commodities) {
        if (commodities != null) {
            this.commodities = commodities;
            // 同步币币交易显示
            this.baseCurrencyDisplay = (boolean) SharedPrefs.get("clientIsBaseCurrencyDisplay", false);
        }
    }

    /**
     * Holds the context's monitor while swapping, and a null list is ignored. Otherwise the list
     * is replaced, all rows redrawn, and updateFooter(false) evaluates the bottom bar again.
     */
    public void setTrades(List<RspTradeOuterClass.RspTrade> items) {
        synchronized (context) {
            if (items != null) {
                this.items = items;
                notifyDataSetChanged();
                updateFooter(false);
            }
        }
    }

    public void setListener(TradeAdapterHook listener) {
        this.listener = listener;
    }

    /**
     * Shows the bar only with at least two items, currentPosition neither 0 nor past the end, and
     * isScroll false; e.g. with 5 items, currentPosition 3 shows it while 0 or 5 hides it. Passing
     * true always hides it.
     */
    public void updateFooter(boolean isScroll) {
        if (items != null && items.size() > 1 && currentPosition != 0 && currentPosition < items.size() && !isScroll) {
            footer.updateBottomBar(true);
        } else {
            footer.updateBottomBar(false);
        }
    }
}
