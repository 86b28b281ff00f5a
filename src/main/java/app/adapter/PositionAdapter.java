/*
 * Binds a list of position records to rows of a horizontally scrollable table. The last list entry
 * is a totals row and every earlier entry is one position. onBindViewHolder hands each row to
 * bindRow for column text, widths and colors, then wires the row tap that keeps at most one row's
 * action bar open and the four action buttons that pass the row's record to the PositionListener.
 * The totals row is filled from sums over every entry except the last, while its quantity cell
 * comes from the last entry itself. Number formats are created lazily and reused across rows, and
 * the constructor, bindRow and setItems all pass a flag to the fragment's refreshSummary through
 * updateSwipeEnabled.
 */
package app.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.holder.AdapterViewHolder;
import app.holder.AdapterViewHolder.ItemActionCallback;
import app.position.PositionFragment2;
import app.ui.dialog.MarketCache;
import app.ui.dialog.SharedPrefs;
import app.util.ButtonBackgroundUtils;
import app.util.NumberFormats;
import app.util.PriceCalculator;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Bean.AgreementInfoBean;
import com.garrorix.smstar.Bean.ServerConfigBean;
import com.garrorix.smstar.Weight.HRecyclerView;
import com.zhy.autolayout.AutoLinearLayout;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import marketfront.api.Models.RspMarketCommodityOuterClass;

/**
 * 持仓列表
 */
public class PositionAdapter extends BaseRecyclerAdapter<AgreementInfoBean> {
    private Map<String, RspMarketCommodityOuterClass.RspMarketCommodity> commodityMap = new HashMap<>();

    /**
     * Row-level receiver: handed to each holder in bindRow and called by the tap and long-press
     * handlers on the row's top layout.
     */
    private ItemActionCallback itemListener;
    /**
     * Receiver for the four action buttons; it stays null until setListener is called, and the
     * button handlers do nothing while it is null.
     */
    private PositionListener listener;
    /**
     * Its fraction digits are reset on every row to 0 or 2, depending on whether that row's
     * quantity is whole.
     */
    private NumberFormat quantityFormat;
    /**
     * Its precision is set on every row to that row's market decimal places before anything is
     * formatted.
     */
    private NumberFormat lastPriceFormat;
    /**
     * Every formatPrice call overwrites its digit settings, so it holds no fixed precision between
     * calls.
     */
    private NumberFormat priceFormat;
    /**
     * Created once with exactly two fraction digits and shared by the totals profit and each row's
     * floating profit.
     */
    private NumberFormat amountFormat;
    /**
     * Copied from the server config on each bind and left unchanged when no config is available; 0
     * hides the today/yesterday volume columns, and any other value shows them.
     */
    private int insideOutsideFlag;
    /**
     * Re-read from preferences on every bindRow, so totals computed later in the same bind use the
     * current setting.
     */
    private boolean baseCurrencyDisplay; // 是否按基础货币展示
    /**
     * Its horizontal move offset decides whether the floating contract-name hint is shown.
     */
    private HRecyclerView recyclerView;
    /**
     * Target of the refreshSummary calls made by updateSwipeEnabled, so it must be set before that
     * method first runs.
     */
    private PositionFragment2 swipeController;

    public PositionAdapter(Context context, List<AgreementInfoBean> items, int itemLayoutId,
                           ItemActionCallback itemListener, Map<String, RspMarketCommodityOuterClass.RspMarketCommodity> commodityMap, HRecyclerView recyclerView, PositionFragment2 swipeController) {
        super(context, items, itemLayoutId);
        this.itemListener = itemListener;
        this.commodityMap = commodityMap;
        this.recyclerView = recyclerView;
        this.swipeController = swipeController;
        // updateSwipeEnabled dereferences swipeController, so this call has to stay after the
        // assignment above.
        updateSwipeEnabled(false);
    }

    /**
     * Converts dp to pixels by screen density and rounds half up for positive values. At density
     * 2.75, 60dp gives 165 + 0.5, which truncates to 165, and 1dp gives 3.25, which truncates to
     * 3.
     */
    public static int dipToPx(Context context, float dip) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }


    /**
     * 获取手数合计
     */
    private int getTotalVolume() {
        if (items == null)
            return 0;
        int total = 0;
        // The loop stops before size-1 so the totals row is not counted. With 3 entries it adds
        // entries 0 and 1; with only the totals row present it returns 0.
        for (int i = 0; i < items.size()-1; i++) {
            total += items.get(i).getVolume1();
        }
        return total;
    }

    /**
     * 获取今仓合计
     */
    private int getTotalTodayVolume() {
        if (items == null)
            return 0;
        int total = 0;
        for (int i = 0; i < items.size()-1; i++) {
            total += items.get(i).getTodayVolume();
        }

        return total;
    }

    /**
     * 获取昨仓合计
     */
    private int getTotalYesterdayVolume() {
        if (items == null)
            return 0;
        int total = 0;
        for (int i = 0; i < items.size()-1; i++) {
            total += items.get(i).getYesterdayVolume();
        }

        return total;
    }


    /**
     * 获取浮动盈亏合计，非基础货币展示时乘以汇率
     */
    private double getTotalFloatingProfit() {
        if (items == null)
            return 0;
        double total = 0;
        for (int i = 0; i < items.size()-1; i++) {
            // Outside base-currency display each profit is multiplied by its trade rate, so fdyk
            // -50 at rate 7 adds -350. In base-currency display the raw fdyk is summed.
            total += baseCurrencyDisplay ? items.get(i).getFdyk() : items.get(i).getFdyk() * (items.get(i).getTradeRate());
        }
        return total;
    }


    @Override
    protected View prepareItemView(AdapterViewHolder holder) {
        LinearLayout mFixedView = (LinearLayout) holder.getView(R.id.id_move_layout);
        // Scrolls the movable column strip to the current scrollOffset, so a rebound row keeps the
        // same horizontal position as the rest of the table.
        int off = scrollOffset;
        mFixedView.scrollTo(off, 0);
        return mFixedView;
    }

    @Override
    public void onBindViewHolder(AdapterViewHolder holder, final int position) {

        if (items == null || items.isEmpty()) {
            return;
        }
        // Positions at or past the end are ignored, so nothing is bound or wired for them.
        if (position > items.size() - 1) {
            return;
        }
        // bindRow fills every column cell. The rest of this method handles the action bar, the
        // name hint and the click wiring.
        bindRow(holder, items.get(position), position);
        final AgreementInfoBean agreementInfoBean = (AgreementInfoBean) items.get(position);
        FrameLayout layout = (FrameLayout) holder.getView(R.id.layout_top);
        LinearLayout layout1 = (LinearLayout) holder.getView(R.id.layout_buttom);
        Button forprice = (Button) holder.getView(R.id.forprice);
        Button shipprice = (Button) holder.getView(R.id.shiprice);
        Button checkstop = (Button) holder.getView(R.id.checkstop);
        Button backhand = (Button) holder.getView(R.id.backhand);
        ButtonBackgroundUtils.setButtonBackground(context, forprice, true);
        ButtonBackgroundUtils.setButtonBackground(context, shipprice, true);
        ButtonBackgroundUtils.setButtonBackground(context, checkstop, true);
        ButtonBackgroundUtils.setButtonBackground(context, backhand, true);

        // The tag carries the position to the tap and long-press handlers, which read it back at
        // event time.
        layout.setTag(position);
        // Only an entry whose open flag was set by the tap handler shows its action button bar.
        if (agreementInfoBean.isOpen()) {
            layout1.setVisibility(View.VISIBLE);
        } else {
            layout1.setVisibility(View.GONE);
        }

        AutoLinearLayout hint_layout = (AutoLinearLayout) holder.getView(R.id.hint_layout);
        TextView hint_name = (TextView) holder.getView(R.id.hint_name);
        // The hint and the recycler's item layout appear together once the table has been dragged
        // more than 60dp sideways.
        hint_layout.setVisibility(recyclerView.getmMoveOffsetX() > dipToPx(context, 60f) ? View.VISIBLE : View.GONE);
        recyclerView.getItemLayout().setVisibility(recyclerView.getmMoveOffsetX() > dipToPx(context, 60f) ? View.VISIBLE : View.GONE);
        // Font size shrinks with name length: 9 or more characters gets 12sp, 7 or 8 characters
        // gets 14sp, and up to 6 characters gets 16sp. bindRow applies the same rule to
        // tv_itemname.
        if (agreementInfoBean.getContractName().length() >= 9) {
            ((TextView) holder.getView(R.id.hint_name)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        } else if (agreementInfoBean.getContractName().length() > 6 && agreementInfoBean.getContractName().length() < 9) {
            ((TextView) holder.getView(R.id.hint_name)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        } else {
            ((TextView) holder.getView(R.id.hint_name)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        hint_name.setText(items.get(position).getContractName());

        layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The tag must be below size-1, so a long press on the totals row only consumes
                // the event.
                if (items != null && items.size() - 1 > (int) v.getTag()) {
                    if (getItemListener(PositionAdapter.this) != null)
                        getItemListener(PositionAdapter.this).onItemLongClick((int) v.getTag());
                }
                return true;
            }
        });

        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // A tap on the totals row, whose tag is size-1, returns before any open flag
                    // changes.
                    if (items.size() - 1 <= (int) v.getTag()) {
                        return;
                    }
                    // Tapping an open row only closes it. Tapping a closed row first closes every
                    // row and then opens this one, so at most one bar is open, and only this
                    // opening path notifies onItemClick. Both paths redraw the whole list so every
                    // row's bar visibility is updated.
                    if (items != null && !items.isEmpty() && items.get((int) v.getTag()).isOpen()) {
                        items.get((int) v.getTag()).setOpen(false);
                        PositionAdapter.this.notifyDataSetChanged();
                    } else {
                        for (int i = 0; i < items.size(); i++) {
                            items.get(i).setOpen(false);
                        }
                        if (items != null && !items.isEmpty()) {
                            items.get((int) v.getTag()).setOpen(true);
                            if (getItemListener(PositionAdapter.this) != null) {
                                getItemListener(PositionAdapter.this).onItemClick((int) v.getTag());
                            }
                        }


                        PositionAdapter.this.notifyDataSetChanged();


                    }
                } catch (Exception e) {

                }
            }
        });

        // Each button sends the record at the position captured when the row was bound. The range
        // check skips the call if the list has since become shorter than that position.
        forprice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (getListener(PositionAdapter.this) != null) {
                        if (items != null && position <= items.size() - 1)
                            getListener(PositionAdapter.this).onForPrice(items.get(position));
                    }
                } catch (Exception e) {

                }
            }
        });
        shipprice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (getListener(PositionAdapter.this) != null) {
                        if (items != null && position <= items.size() - 1)
                            getListener(PositionAdapter.this).onShipPrice(items.get(position));
                    }
                } catch (Exception e) {

                }
            }
        });
        checkstop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (getListener(PositionAdapter.this) != null) {
                        if (items != null && position <= items.size() - 1)
                            getListener(PositionAdapter.this).onCheckStop(items.get(position));
                    }
                } catch (Exception e) {

                }
            }
        });
        backhand.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (getListener(PositionAdapter.this) != null) {
                        if (items != null && position <= items.size() - 1) {
                            getListener(PositionAdapter.this).onBackhand(items.get(position));
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * 绑定一行持仓数据，最后一行为合计行
     */
    public void bindRow(AdapterViewHolder holder, AgreementInfoBean item, final int position) {

        // This is the same range guard as in onBindViewHolder, because bindRow is public and can
        // be called on its own.
        if( items==null|| position>items.size() - 1){
            return;
        }

        // Both display settings are read again on every bind, so a change takes effect at the next
        // redraw without rebuilding the adapter.
        baseCurrencyDisplay = SharedPrefs.getValue("clientIsBaseCurrencyDisplay", false);
        ServerConfigBean configBean = MarketCache.getInstance().getServerConfig();
        if(configBean!=null) {
            insideOutsideFlag = configBean.getInsideOrOutsideFlag();
        }

        if(insideOutsideFlag==0){
            holder.getView(R.id.tv_item5_today).setVisibility(View.GONE);
            holder.getView(R.id.tv_item5_today_split).setVisibility(View.GONE);
            holder.getView(R.id.tv_item5_yesterday).setVisibility(View.GONE);
            holder.getView(R.id.tv_item5_yesterday_split).setVisibility(View.GONE);
        }else{
            holder.getView(R.id.tv_item5_today).setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_item5_today_split).setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_item5_yesterday).setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_item5_yesterday_split).setVisibility(View.VISIBLE);
        }

        // The currency column is hidden in base-currency display, matching the totals, which then
        // skip the rate conversion.
        if(baseCurrencyDisplay){
            holder.getView(R.id.tv_itembizhong).setVisibility(View.GONE);
            holder.getView(R.id.tv_itembizhong_split).setVisibility(View.GONE);
        }else{
            holder.getView(R.id.tv_itembizhong).setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_itembizhong_split).setVisibility(View.VISIBLE);
        }

        // Every separator is forced to 1dp wide and every cell to 90dp, except the quantity cell
        // tv_item3, which gets 130dp.
        LinearLayout.LayoutParams params8 = new LinearLayout.LayoutParams(dipToPx(context,1), ViewGroup.LayoutParams.MATCH_PARENT);
        holder.getView(R.id.tv_itemname_split).setLayoutParams(params8);
        holder.getView(R.id.tv_itembizhong_split).setLayoutParams(params8);
        holder.getView(R.id.tv_item2_split).setLayoutParams(params8);
        holder.getView(R.id.tv_item7_split).setLayoutParams(params8);
        holder.getView(R.id.tv_item4_split).setLayoutParams(params8);
        holder.getView(R.id.tv_item5_split).setLayoutParams(params8);
        holder.getView(R.id.tv_item6_split).setLayoutParams(params8);
        holder.getView(R.id.tv_item_yingli_split).setLayoutParams(params8);
        holder.getView(R.id.tv_item5_today_split).setLayoutParams(params8);
        holder.getView(R.id.tv_item5_yesterday_split).setLayoutParams(params8);


        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dipToPx(context,90), ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(dipToPx(context,130), ViewGroup.LayoutParams.MATCH_PARENT);
        holder.getView(R.id.tv_item1).setLayoutParams(params);
        holder.getView(R.id.tv_itemname).setLayoutParams(params);
        holder.getView(R.id.tv_itembizhong).setLayoutParams(params);
        holder.getView(R.id.tv_item2).setLayoutParams(params);
        holder.getView(R.id.tv_item7).setLayoutParams(params);
        holder.getView(R.id.tv_item4).setLayoutParams(params);
        holder.getView(R.id.tv_item5).setLayoutParams(params);
        holder.getView(R.id.tv_item6).setLayoutParams(params);
        holder.getView(R.id.tv_item3).setLayoutParams(params1);
        holder.getView(R.id.tv_item5_today).setLayoutParams(params);
        holder.getView(R.id.tv_item5_yesterday).setLayoutParams(params);
        holder.getView(R.id.tv_item_yingli).setLayoutParams(params);


        // The last position is the totals row.
        if (position == items.size() - 1) {
            // Passing true makes updateSwipeEnabled call refreshSummary(false) for this bind.
            updateSwipeEnabled(true);
            holder.setText(R.id.tv_item1, item.getContractName());
            holder.setText(R.id.tv_itemname, item.getContractName());
            holder.setText(R.id.tv_item2, "");
            // On the totals row the currency cell always shows the fixed label "USD", and it is
            // hidden in base-currency display.
            holder.setText(R.id.tv_itembizhong, "USD");
            holder.setText(R.id.tv_item5, "");
            holder.setText(R.id.tv_item6, "");
            holder.setText(R.id.tv_item4, "");
            holder.setText(R.id.tv_item_yingli, "");
            if (amountFormat == null) {
                amountFormat = NumberFormats.getNumberFormat(false);
                amountFormat.setMaximumFractionDigits(2);
                amountFormat.setMinimumFractionDigits(2);
            }
            // The quantity cell shows the last entry's own getOne value, not a sum over the rows.
            holder.setText(R.id.tv_item3, amountFormat.format(items.get(items.size() - 1).getOne()));

            //现持仓合计的浮动盈亏
            double profit = getTotalFloatingProfit();
            // A negative total takes the sell color; zero or positive takes the buy color.
            if (profit < 0) {
                holder.setTextAndColor(context, R.id.tv_item7, amountFormat.format(profit) + "", R.color.sale_colordata);
            } else {
                holder.setTextAndColor(context, R.id.tv_item7, amountFormat.format(profit) + "", R.color.buy_color);
            }
            holder.setText(R.id.tv_item4, getTotalVolume() + "");
            holder.setText(R.id.tv_item5_today, getTotalTodayVolume() + "");
            holder.setText(R.id.tv_item5_yesterday, getTotalYesterdayVolume() + "");

            holder.getView(R.id.id_move_layout).setBackground(context.getResources().getDrawable(R.drawable.chicangadapter_item_bottom_selector));
        }else {

            //若成交数量为 0，不展示
            if (item.getVolume1() == 0) {
                // A zero-volume row has every cell blanked and returns here, so its background
                // stays whatever the recycled view already had.
                holder.setText(R.id.tv_item1, "");
                holder.setText(R.id.tv_itemname, "");
                holder.setText(R.id.tv_itembizhong, "");
                holder.setText(R.id.tv_item2, "");
                holder.setText(R.id.tv_item3, "");
                holder.setText(R.id.tv_item4, "");
                holder.setText(R.id.tv_item5, "");
                holder.setText(R.id.tv_item6, "");
                holder.setText(R.id.tv_item7, "");
                holder.setText(R.id.tv_item_yingli, "");
                holder.setText(R.id.tv_item5_today, "");
                holder.setText(R.id.tv_item5_yesterday, "");
                return;
            }

            int direction = item.getNumber(); //1 为买   2为卖

            if (quantityFormat == null) {
                quantityFormat = NumberFormats.getNumberFormat(false);
            }

            // Whole-number test: 3.0 leaves a difference of 0 and prints "3", while 2.5 leaves 0.5
            // and prints "2.50". The format is shared across rows, so these digits must be set on
            // every row before formatting.
            if (item.getOne() - Math.floor(item.getOne()) < 0.0000000001) {
                //判断数量是否为整数，小数点后位数为零
                quantityFormat.setMaximumFractionDigits(0);
                quantityFormat.setMinimumFractionDigits(0);
            } else {
                quantityFormat.setMaximumFractionDigits(2);
                quantityFormat.setMinimumFractionDigits(2);
            }
            holder.setText(R.id.tv_item3, quantityFormat.format(item.getOne()));

            if (amountFormat == null) {
                amountFormat = NumberFormats.getNumberFormat(false);
                amountFormat.setMaximumFractionDigits(2);
                amountFormat.setMinimumFractionDigits(2);
            }
            // The market's decimal places fix the last-price precision exactly, so with dotNum 2 a
            // price of 12.3 prints as "12.30".
            int dotNum = item.getMarketDot();

            if (lastPriceFormat == null) {
                lastPriceFormat = NumberFormats.getNumberFormat(false);
            }
            lastPriceFormat.setMinimumFractionDigits(dotNum);
            lastPriceFormat.setMaximumFractionDigits(dotNum);
            if (priceFormat == null) {
                priceFormat = NumberFormats.getNumberFormat(false);
            }

            holder.setText(R.id.tv_item5, lastPriceFormat.format(item.getLastPrice1()) + "");//现价
            // The average price goes through formatPrice, which can show up to two more decimals
            // than the market precision.
            holder.setText(R.id.tv_item6, formatPrice(item.getPrice1(), dotNum, priceFormat));//综合价

            //现价为 0 时盈亏显示为 0
            if (item.getLastPrice1() == 0) {
                // A zero last price prints zero in the buy color without calling the calculator.
                holder.setTextAndColor(context, R.id.tv_item_yingli, lastPriceFormat.format(0), R.color.buy_color);
            } else if (item.getNumber() == 1) { //买入 1-买
                // A buy passes (last, price) to the calculator and a sell passes (price, last).
                // The color follows the sign of that same difference, and an exact tie prints zero
                // in the buy color.
                double yingliAmount = PriceCalculator.calculateRatio(item.getLastPrice1(), item.getPrice1());
                if (item.getLastPrice1() - item.getPrice1() < 0) {
                    holder.setTextAndColor(context, R.id.tv_item_yingli, formatPrice(yingliAmount, dotNum, priceFormat), R.color.sale_colordata);
                } else if (item.getLastPrice1() - item.getPrice1() == 0) {
                    holder.setTextAndColor(context, R.id.tv_item_yingli, lastPriceFormat.format(0), R.color.buy_color);
                } else {
                    holder.setTextAndColor(context, R.id.tv_item_yingli, formatPrice(yingliAmount, dotNum, priceFormat), R.color.buy_color);
                }
            } else if (item.getNumber() == 2) { //卖出 2-卖
                double yingliAmount = PriceCalculator.calculateRatio(item.getPrice1(), item.getLastPrice1());
                if (item.getPrice1() - item.getLastPrice1() < 0) {
                    holder.setTextAndColor(context, R.id.tv_item_yingli, formatPrice(yingliAmount, dotNum, priceFormat), R.color.sale_colordata);
                } else if (item.getPrice1() - item.getLastPrice1() == 0) {
                    holder.setTextAndColor(context, R.id.tv_item_yingli, lastPriceFormat.format(0), R.color.buy_color);
                } else {
                    holder.setTextAndColor(context, R.id.tv_item_yingli, formatPrice(yingliAmount, dotNum, priceFormat), R.color.buy_color);
                }
            }

            holder.setText(R.id.tv_item5_today, item.getTodayVolume() + "");
            holder.setText(R.id.tv_item5_yesterday, item.getYesterdayVolume() + "");


            //浮动盈亏的展示
            if (item.getFdyk() < 0) {
                // A negative floating profit takes the sell color with two decimals. An exact zero
                // prints the bare text "0", and a positive value prints with two decimals in the
                // buy color.
                holder.setTextAndColor(context, R.id.tv_item7, amountFormat.format(item.getFdyk()), R.color.sale_colordata);
            } else {
                if (item.getFdyk() == 0) {
                    holder.setTextAndColor(context, R.id.tv_item7, 0 + "", R.color.buy_color);
                } else {
                    holder.setTextAndColor(context, R.id.tv_item7, amountFormat.format(item.getFdyk()), R.color.buy_color);
                }
            }

            holder.setText(R.id.tv_item1, item.getContractName());
            holder.setText(R.id.tv_itemname, item.getContractName());
            if (item.getContractName().length() >= 9) {
                ((TextView) holder.getView(R.id.tv_itemname)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            } else if (item.getContractName().length() > 6 && item.getContractName().length() < 9) {
                ((TextView) holder.getView(R.id.tv_itemname)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            } else {
                ((TextView) holder.getView(R.id.tv_itemname)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }
            holder.setText(R.id.tv_itembizhong, item.getCurrencyNo());
            holder.setText(R.id.tv_item4, item.getVolume1() + "");

            //买卖方向
            //1-买 2-卖
            if (direction == 1) {
                // Any direction value other than 1 is shown as a sell.
                holder.setTextAndColor(context, R.id.tv_item2, "买", R.color.buy_color);
            } else {
                holder.setTextAndColor(context, R.id.tv_item2, "卖", R.color.sale_colordata);
            }

            // 条目长摁监听
            holder.setItemActionCallback(itemListener);


            // An open row gives the movable strip the normal selector and puts the bottom selector
            // on the action bar below it. A closed row puts the bottom selector on the strip
            // itself.
            int pos = R.id.id_move_layout;

            if (item.isOpen()) {
                holder.getView(R.id.id_move_layout).setBackground(context.getResources().getDrawable(R.drawable.chicangadapter_item_selector));
                pos = R.id.layout_buttom;
            }

            holder.getView(pos).setBackground(context.getResources().getDrawable(R.drawable.chicangadapter_item_bottom_selector));

        }
    }


    /**
     * Rounds to dotNum+2 decimals, drops trailing zeros, and pads back to dotNum decimals if fewer
     * remain, so the result shows between dotNum and dotNum+2 decimals. With dotNum 2, 1.23456
     * becomes "1.2346" and stays, while 3.1 becomes "3.1000", then "3.1", then is padded to
     * "3.10". The passed format's digit settings are changed by the call.
     */
    public String formatPrice(double price, int dotNum, NumberFormat priceFormat) {
        priceFormat.setMinimumFractionDigits(dotNum + 2);
        priceFormat.setMaximumFractionDigits(dotNum + 2);
        // Commas are removed so BigDecimal can parse the formatted text, which leaves this string
        // without grouping separators.
        String lastPrice = new BigDecimal(priceFormat.format(price).replace(",", "")).stripTrailingZeros().toPlainString();
        // With dotNum 0 the stripped value is returned as is, so 5.0 gives "5" and 5.25 gives
        // "5.25".
        if (dotNum == 0) {
            return lastPrice;
        } else {
            // The padding path formats price again, so its text carries whatever grouping the
            // format applies, while the stripped path has none.
            if (!lastPrice.contains(".") || dotNum > lastPrice.substring(lastPrice.indexOf(".") + 1).length()) {
                priceFormat.setMinimumFractionDigits(dotNum);
                priceFormat.setMaximumFractionDigits(dotNum);
                lastPrice = priceFormat.format(price);
            }
            return lastPrice;
        }
    }

    public void setItems(List<AgreementInfoBean> items) {
        // The swap and redraw run under a lock on the context. A null list is ignored and the
        // current items are kept.
        synchronized (context) {
            if (items != null) {
                try {
                    this.items = items;
                    notifyDataSetChanged();
                    // Swipe state is evaluated again for the new list with summaryRow false.
                    updateSwipeEnabled(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The anonymous listeners read the current field through these accessors when the event fires,
     * so a listener set after binding is still used.
     */
    static ItemActionCallback getItemListener(PositionAdapter example) {
        return example.itemListener;
    }

    static PositionListener getListener(PositionAdapter example) {
        return example.listener;
    }


    public void setListener(PositionListener listener) {
        this.listener = listener;
    }

    /**
     * Actions from the four row buttons; each one receives the record bound to that row.
     */
    public interface PositionListener {
        void onForPrice(AgreementInfoBean item);

        void onShipPrice(AgreementInfoBean item);

        void onCheckStop(AgreementInfoBean item);

        void onBackhand(AgreementInfoBean item);
    }

    /**
     * 有多于一行数据且选中行在范围内、且不是绑定合计行时启用，否则禁用
     */
    public void updateSwipeEnabled(boolean summaryRow) {
        if (null != items && items.size() > 1) {
            int index = currentPosition;
            // Enabled only when there is more than one item, currentPosition is neither 0 nor past
            // the end, and the caller is not binding the summary row. Every other case passes
            // false.
            if (index != 0 && index < items.size() && !summaryRow) {
                // Returning here skips the fallback below, so each call makes exactly one
                // refreshSummary call.
                swipeController.refreshSummary(true);
                return;
            }
        }
        swipeController.refreshSummary(false);
    }

}
