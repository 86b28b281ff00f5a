/*
 * Binds executed-trade records to list rows in the same way OrderAdapter binds orders, with a
 * TradeHolder kept as each row's tag and the commodity list fetched lazily from MarketCache. For
 * each row it writes the contract name, a side label and color, a price, the volume, the
 * commission, the close profit and the trade's clock time. The price is first written as raw text
 * and then replaced by a formatted value when a cached commodity with the same number supplies a
 * decimal count. Price and commission each use their own NumberFormat, both created on first use,
 * so their digit settings stay separate.
 */
package app.adapter;

import ML.Models.EnumList;
import ML.Models.Trade.RspTradeOuterClass;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalhwkhw.moni.R;
import com.zhy.autolayout.utils.AutoUtils;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.ui.dialog.MarketCache;
import app.util.NumberFormats;
import marketfront.api.Models.RspMarketCommodityOuterClass;

public class TradeAdapter extends ArrayAdapter<RspTradeOuterClass.RspTrade> {
    List<RspTradeOuterClass.RspTrade> trades;
    Context context;
    private ArrayList<RspMarketCommodityOuterClass.RspMarketCommodity> commodities;
    /**
     * Shared by all rows; its fraction digits are reset from the matching commodity before each
     * use.
     */
    private NumberFormat priceFormat;
    /**
     * Always set to exactly two decimals before formatting, so a commission of 5 shows as "5.00"
     * and 1.5 as "1.50".
     */
    private NumberFormat commissionFormat;
    public TradeAdapter(Context context, int res, List<RspTradeOuterClass.RspTrade> objects){
        super(context, res, objects);
        this.trades = objects;
        this.context = context;

    }
    @Override
    public int getCount(){
        // The count comes from the held list, so an empty list gives no rows.
        return trades.size();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Fetched on the first getView and again on later calls only while the cache keeps
        // returning null.
        if(commodities == null){
            commodities = MarketCache.getInstance().getCommodities();
        }

    View myView;
    TradeHolder holder;
    // New rows inflate chengjiao_item and cache its seven views in a holder set as the tag;
    // recycled rows read that holder back instead.
    if (convertView == null){

        // inflater layout
        myView = View.inflate(context, R.layout.chengjiao_item, null);
        holder = new TradeHolder();
        holder.contractName = (TextView)myView.findViewById(R.id.cjtv1_item);
        holder.direction = (TextView)myView.findViewById(R.id.cjtv2_item);
        holder.price = (TextView)myView.findViewById(R.id.cjtv3_item);
        holder.volume = (TextView)myView.findViewById(R.id.cjtv4_item);
        holder.time = (TextView)myView.findViewById(R.id.cjtv5_item);
        holder.commission = (TextView)myView.findViewById(R.id.cjtv6_item);
        holder.closeProfit = (TextView)myView.findViewById(R.id.cjtv7_item);

            myView.setTag(holder);
            AutoUtils.autoSize(myView);
    }
    else
    {
        myView = convertView;
        holder = (TradeHolder)convertView.getTag();

    }
        holder.contractName.setText(trades.get(position).getContractName());
        // Only the buy side gets the buy label and color; every other value is shown as a sale.
        if(trades.get(position).getDirection() == EnumList.MLSideType.ML_SIDE_BUY){
            holder.direction.setText("买");
            holder.direction.setTextColor(context.getResources().getColor(R.color.buy_color));
        }
        else
        {
            holder.direction.setText("卖");
            holder.direction.setTextColor(context.getResources().getColor(R.color.sale_color));
        }
        // The price view shows the raw price, formatted only when the trade's commodity number
        // matches a cached commodity. The first match ends the search.
        holder.price.setText(trades.get(position).getPrice()+"");
        if(commodities != null){
            for(int j=0;j<commodities.size();j++) {
                if (commodities.get(j).getCommodityNo().equals(trades.get(position).getCommodityNo())) {
                    int dot = commodities.get(j).getMarketDot();
                    if (priceFormat == null) {
                        priceFormat = NumberFormats.getNumberFormat(false);
                    }
                    priceFormat.setMinimumFractionDigits(dot);
                    priceFormat.setMaximumFractionDigits(dot);
                    holder.price.setText(priceFormat.format(trades.get(position).getPrice()));
                    break;
                }
            }
        }
        // Built once and then only reconfigured, keeping commission digits independent of the
        // per-commodity price digits.
        if (commissionFormat == null) {
            commissionFormat = NumberFormats.getNumberFormat(false);
        }
        commissionFormat.setMinimumFractionDigits(2);
        commissionFormat.setMaximumFractionDigits(2);

        holder.commission.setText(commissionFormat.format(trades.get(position).getCommission())+"");
        // Close profit and volume are converted with plain string concatenation, not through a
        // formatter, so they carry no fixed decimal count.
        holder.closeProfit.setText(trades.get(position).getCloseProfit()+"");

        holder.volume.setText(trades.get(position).getVolume()+"");
        // The 'T' separator is swapped for a space to fit the parse pattern, and only HH:mm:ss is
        // shown. A parse failure or null time is caught and clears the time view.
        try {
            String str = trades.get(position).getTradeDateTime();//得到string
            String str1=str.replace("T", " ");
            DateFormat fmt =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            DateFormat fmt2 =new SimpleDateFormat("HH:mm:ss");
            Date d = fmt.parse(str1);
            holder.time.setText(fmt2.format(d));
        } catch (Exception e) {
            e.printStackTrace();
            holder.time.setText("");
        }
    return myView;
    }
    /**
     * Holds the seven views looked up once per inflated row so rebinding does not search the
     * layout again.
     */
    class TradeHolder{
        TextView contractName;
        TextView direction;
        TextView price;
        TextView volume;
        TextView time;
        TextView commission;
        TextView closeProfit;
    }
}
