/*
 * Fills a ListView-style list with one row per market contract, showing name, combined commodity
 * and contract code, last price, change, change rate, total volume and open interest. getView
 * reuses the ViewHolder stored as a recycled row's tag and inflates a new row only when none is
 * offered. A single priceFormat is shared by all rows and switched within each getView call: first
 * to the contract's market dot count with UP rounding for prices, then to two digits with HALF_UP
 * for the rate. Primary contracts get a name mark, and a task posted after layout picks its
 * compact or full form. A zero last price means no quote, and every figure then shows as --.
 */
package app.adapter;

import android.content.Context;
import android.text.Layout;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalhwkhw.moni.R;
import com.zhy.autolayout.attr.TextSizeAttr;
import com.zhy.autolayout.utils.AutoLayoutHelper;
import com.zhy.autolayout.utils.AutoUtils;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.List;

import app.theme.ThemeUtils;
import app.util.NumberFormats;
import marketfront.api.Models.RspMarketContractOuterClass;

/**
 * 行情合约列表
 */

public class MarketContractAdapter extends BaseAdapter {
    private Context context;
    /**
     * May be null; getCount and getItem treat null as an empty list.
     */
    private List<RspMarketContractOuterClass.RspMarketContract> contracts;
    //行情合约的价格格式化
    private NumberFormat priceFormat;

    public MarketContractAdapter(Context context, List<RspMarketContractOuterClass.RspMarketContract> data) {
        this.context = context;
        this.contracts = data;
        priceFormat = NumberFormats.create(false);
        // These starting digits are replaced on every quoted row before anything is formatted.
        priceFormat.setMaximumFractionDigits(2);
        // getView sets UP again for the prices of each row before switching to HALF_UP for the
        // rate.
        priceFormat.setRoundingMode(RoundingMode.UP);
    }

    @Override
    public RspMarketContractOuterClass.RspMarketContract getItem(int position) {
        // Returns null for a null or empty list, or for a position past the end, instead of
        // throwing.
        if (contracts == null || contracts.size() == 0 || position > contracts.size() - 1) {
            return null;
        }
        return contracts.get(position);
    }

    @Override
    public int getCount() {
        return contracts == null ? 0 : contracts.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when the list above it changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View viewRoot = null;
        // A new row is built only when no view is offered for reuse; a recycled row already
        // carries its ViewHolder as its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            viewRoot = View.inflate(context, R.layout.item_contract_list, null);
            holder.tvName = (TextView) viewRoot.findViewById(R.id.tv_contract_name);
            holder.contractNoView = (TextView) viewRoot.findViewById(R.id.tv_contract_No);
            //现价
            holder.tvLastPrice = (TextView) viewRoot.findViewById(R.id.tv_last_price);
            //涨跌幅
            holder.tvIncreaseRate = (TextView) viewRoot.findViewById(R.id.tv_increase_rate);
            //涨跌额
            holder.tvIncreaseChange = (TextView) viewRoot.findViewById(R.id.tv_increase_value);
            //成交总数
            holder.tvVolVolume = (TextView) viewRoot.findViewById(R.id.tv_total_volume);
            //总持仓
            holder.tvVolOpenInterest = (TextView) viewRoot.findViewById(R.id.tv_open_interest);
            //涨跌幅View
            holder.tvVolRate = (TextView) viewRoot.findViewById(R.id.tv_open_zhangfu);
            //现价涨跌额
            holder.tvVolChange = (TextView) viewRoot.findViewById(R.id.tv_open_diefu);

            //持仓
            holder.tvIncreaseOpenInterest = (TextView) viewRoot.findViewById(R.id.tv_increase_chicang);
            //成交
            holder.tvIncreaseVolume = (TextView) viewRoot.findViewById(R.id.tv_increase_chengjiao);

            holder.primaryMark = (ImageView) viewRoot.findViewById(R.id.iv_contract_name_sign);
            // Both marks start hidden; the bind step below decides which one, if any, to show.
            holder.primaryMark.setVisibility(View.GONE);
            holder.primaryMarkCompact = (ImageView) viewRoot.findViewById(R.id.iv_contract_name_sign_temp);
            holder.primaryMarkCompact.setVisibility(View.GONE);

            viewRoot.setTag(holder);
            // Autolayout sizing is applied once, at inflation, and recycled rows keep it.
            AutoUtils.autoSize(viewRoot);
        } else {
            holder = (ViewHolder) convertView.getTag();
            viewRoot = convertView;
        }

        // The posted task needs a final reference, since holder is assigned in two branches and is
        // not effectively final.
        final ViewHolder captured = holder;
        final RspMarketContractOuterClass.RspMarketContract bean = contracts.get(position);
        holder.tvName.setText(contracts.get(position).getContractName());
        // The bean is stored on the name view so the posted task can tell whether the row still
        // shows this contract.
        holder.tvName.setTag(bean);
        if (bean.getIsPrimary()) {
            // Posted because the ellipsis count exists only after the TextView has been laid out.
            // If the row is recycled first, the check does nothing.
            holder.tvName.post(new Runnable() {
                @Override
                public void run() {
                    // Compared by identity: if the recycled row now holds another bean, the task
                    // leaves the marks alone.
                    if (captured.tvName.getTag() != bean) {
                        return;
                    }
                    int ellipsisCount = 0;
                    Layout layout = captured.tvName.getLayout();
                    if (layout != null) {
                        // Counts the ellipsized characters on the last line. Any count above zero
                        // means the name is cut and the compact mark is used; a null layout counts
                        // as not cut.
                        ellipsisCount = layout.getEllipsisCount(captured.tvName.getLineCount() - 1);
                    }
                    if (ellipsisCount > 0) {
                        //已折叠
                        captured.primaryMarkCompact.setVisibility(View.VISIBLE);
                        captured.primaryMark.setVisibility(View.GONE);
                    } else {
                        captured.primaryMarkCompact.setVisibility(View.GONE);
                        captured.primaryMark.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            // Non-primary rows hide both marks, which clears any mark left on a recycled row.
            holder.primaryMark.setVisibility(View.GONE);
            holder.primaryMarkCompact.setVisibility(View.GONE);
        }

        //合约代码过长时缩小字号
        if ((contracts.get(position).getCommodityNo() + contracts.get(position).getContractNo()).length() > 6) {
            TextSizeAttr textSizeAttr = new TextSizeAttr(22, 0, 0);
            ((AutoLayoutHelper.AutoLayoutParams) holder.contractNoView.getLayoutParams()).getAutoLayoutInfo().addAttr(textSizeAttr);
            holder.contractNoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22);
            holder.contractNoView.setText(contracts.get(position).getCommodityNo() + "" + contracts.get(position).getContractNo());
        } else {
            holder.contractNoView.setText(contracts.get(position).getCommodityNo() + "" + contracts.get(position).getContractNo());
        }
        //最新价格
        double lastPrice = bean.getLastPrice();
        //昨结算价
        double preSettlementPrice = bean.getPreSettlementPrice();
        //总持仓
        double openInterest = bean.getOpenInterest();
        //成交总数
        int totalVolume = bean.getTotalVolume();
        // A last price of exactly 0 is treated as having no quote.
        if (lastPrice != 0) {
            int dot = bean.getMarketDot();
            // UP rounds away from zero, so with 1 dot a price of 3.25 shows as 3.3 and a change of
            // -0.25 shows as -0.3.
            priceFormat.setMinimumFractionDigits(dot);
            priceFormat.setMaximumFractionDigits(dot);
            priceFormat.setRoundingMode(RoundingMode.UP);
            //设置最新价格
            holder.tvLastPrice.setText(priceFormat.format(lastPrice));
            //涨跌额
            double increaseValue = lastPrice - preSettlementPrice;
            // The change is last price minus previous settlement, formatted with the same dot
            // count, and both change views get the same text.
            holder.tvIncreaseChange.setText(priceFormat.format(increaseValue));
            //现价涨跌额
            holder.tvVolChange.setText(priceFormat.format(increaseValue));

            // Two fixed digits with HALF_UP are used for the percentage only.
            priceFormat.setMinimumFractionDigits(2);
            priceFormat.setMaximumFractionDigits(2);
            priceFormat.setRoundingMode(RoundingMode.HALF_UP);
            //涨跌幅
            if (preSettlementPrice != 0) {
                // The rate is the change divided by the previous settlement, times 100: a change
                // of 2.5 on 100 gives 2.5, shown as 2.50.
                double div = increaseValue / preSettlementPrice * 100;
                holder.tvIncreaseRate.setText(priceFormat.format(div));
                holder.tvVolRate.setText(priceFormat.format(div));
            } else {
                // With no previous settlement price, the rate shows as 0.00 instead of dividing by
                // zero.
                holder.tvIncreaseRate.setText(priceFormat.format(0));
                holder.tvVolRate.setText(priceFormat.format(0));
            }

            // Colour follows the sign of the change: theme red when the last price is above the
            // previous settlement, the not_market colour when they are equal, and theme green when
            // it is below.
            if (preSettlementPrice < lastPrice) {
                //涨
                holder.tvLastPrice.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.app_red_text_color));
                holder.tvIncreaseRate.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.app_red_text_color));
                holder.tvIncreaseChange.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.app_red_text_color));
                holder.tvVolRate.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.app_red_text_color));
                holder.tvVolChange.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.app_red_text_color));
            } else if (preSettlementPrice == lastPrice) {
                //平
                holder.tvLastPrice.setTextColor(context.getResources().getColor(R.color.not_market));
                holder.tvIncreaseChange.setTextColor(context.getResources().getColor(R.color.not_market));
                holder.tvIncreaseRate.setTextColor(context.getResources().getColor(R.color.not_market));
                holder.tvVolRate.setTextColor(context.getResources().getColor(R.color.not_market));
                holder.tvVolChange.setTextColor(context.getResources().getColor(R.color.not_market));
            } else {
                //跌
                holder.tvLastPrice.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.app_green_text_color));
                holder.tvIncreaseChange.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.app_green_text_color));
                holder.tvIncreaseRate.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.app_green_text_color));
                holder.tvVolRate.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.app_green_text_color));
                holder.tvVolChange.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.app_green_text_color));
            }
            holder.tvVolVolume.setText("" + totalVolume);
            // Open interest is truncated to an int, so 1234.9 shows as 1234.
            holder.tvVolOpenInterest.setText("" + (int) openInterest);
            holder.tvIncreaseVolume.setText("" + totalVolume);
            holder.tvIncreaseOpenInterest.setText("" + (int) openInterest);
        } else {
            //无最新价时显示--
            //最新价格
            holder.tvLastPrice.setText("--");
            // Every figure is replaced with -- and recoloured with the item name colour, which
            // also overwrites any red or green left on a recycled row.
            holder.tvLastPrice.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.color_text_main_item_name));
            //涨跌额
            holder.tvIncreaseChange.setText("--");
            holder.tvIncreaseChange.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.color_text_main_item_name));
            //现价涨跌额
            holder.tvVolChange.setText("--");
            holder.tvVolChange.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.color_text_main_item_name));
            //涨跌幅
            holder.tvIncreaseRate.setText("--");
            holder.tvIncreaseRate.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.color_text_main_item_name));
            //涨跌幅
            holder.tvVolRate.setText("--");
            holder.tvVolRate.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.color_text_main_item_name));
            //成交总数
            holder.tvVolVolume.setText("--");
            holder.tvVolVolume.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.color_text_main_item_name));
            //总持仓
            holder.tvVolOpenInterest.setText("--");
            holder.tvVolOpenInterest.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.color_text_main_item_name));
            //成交
            holder.tvIncreaseVolume.setText("--");
            holder.tvIncreaseVolume.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.color_text_main_item_name));
            //持仓
            holder.tvIncreaseOpenInterest.setText("--");
            holder.tvIncreaseOpenInterest.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.color_text_main_item_name));
        }

        return viewRoot;
    }

    /**
     * Holds the row's views, found once at inflation and reached later through the row's tag.
     */
    public static class ViewHolder {
        //合约名称
        public TextView tvName;
        //合约名称标识
        public ImageView primaryMark;
        //合约名称标识（名称被省略时）
        public ImageView primaryMarkCompact;
        //合约代码
        public TextView contractNoView;
        //最新价
        public TextView tvLastPrice;
        //涨跌幅
        public TextView tvIncreaseRate;
        //涨跌额
        public TextView tvIncreaseChange;
        //成交总数
        public TextView tvVolVolume;
        //总持仓
        public TextView tvVolOpenInterest;
        //持仓
        public TextView tvIncreaseOpenInterest;
        //成交
        public TextView tvIncreaseVolume;
        //涨跌幅View
        public TextView tvVolRate;
        //现价涨跌额
        public TextView tvVolChange;


    }
}
