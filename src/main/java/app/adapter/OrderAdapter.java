/*
 * Binds order records to rows of a list view, turning each order's state, side, time condition and
 * insert time into display text and formatting its prices with the decimal count of a matching
 * cached commodity. getView inflates item_right only when no recycled row is offered, keeps its
 * ten text views in an OrderHolder stored as the row's tag, and refills every view it sets on each
 * call. The commodity list is fetched from MarketCache lazily inside getView, and the adapter
 * stops fetching once it holds a non-null list. A single NumberFormat is shared by all rows and
 * has its fraction digits reset before each use.
 */
package app.adapter;

import ML.Models.EnumList;
import ML.Models.Trade.RspOrderOuterClass;

import android.content.Context;
import android.util.Log;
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

public class OrderAdapter extends ArrayAdapter<RspOrderOuterClass.RspOrder> {
    /**
     * Same list that is handed to the superclass; getCount and getView read it directly, so its
     * contents decide which rows exist.
     */
    List<RspOrderOuterClass.RspOrder> orders;
    Context context;
    private ArrayList<RspMarketCommodityOuterClass.RspMarketCommodity> commodities;
    /**
     * Created on the first commodity match and reused for every row afterwards; because it is
     * shared, its min and max fraction digits must be set again before each format call.
     */
    private NumberFormat numberFormat;
    public OrderAdapter(Context context, int res, List<RspOrderOuterClass.RspOrder> objects){
        super(context, res, objects);
        this.orders = objects;
        this.context = context;

    }
    @Override
    public int getCount(){
        // The row count comes from the held list, so an empty list gives zero rows and getView is
        // not called.
        return orders.size();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Fetched on the first getView; if the cache returns null, the fetch is tried again on the
        // next call and price views stay blank meanwhile.
        if(commodities == null){
            commodities = MarketCache.getInstance().getCommodities();
        }

        View myView;
        OrderHolder holder;
        // A null convertView means a new row is needed: the layout is inflated, its views are
        // looked up once into a holder, and the holder is attached as the tag that recycled rows
        // read back below.
        if (convertView == null){
            holder = new OrderHolder();
            // inflater layout
            myView = View.inflate(getContext(), R.layout.item_right, null);
            holder.contractName = (TextView)myView.findViewById(R.id.tv_item);
            holder.state = (TextView)myView.findViewById(R.id.tv_item1);
            holder.direction = (TextView)myView.findViewById(R.id.tv_item2);
            holder.limitPrice  = (TextView)myView.findViewById(R.id.tv_item3);
            holder.stopPrice = (TextView)myView.findViewById(R.id.tv_item4);
            holder.volume = (TextView)myView.findViewById(R.id.tv_item5);
            holder.volumeTraded = (TextView)myView.findViewById(R.id.tv_item6);
            holder.priceTraded = (TextView)myView.findViewById(R.id.tv_item7);
            holder.timeCondition = (TextView)myView.findViewById(R.id.tv_item8);
            holder.insertTime = (TextView)myView.findViewById(R.id.tv_item9);
            myView.setTag(holder);
            // Runs only for freshly inflated rows; recycled rows skip it.
            AutoUtils.autoSize(myView);
        }
        else
        {
            myView = convertView;
            holder = (OrderHolder)convertView.getTag();
        }
        holder.contractName.setText(orders.get(position).getContractName());
        // Each known state maps to one label; a state outside this chain leaves the view's text as
        // it was.
        if(orders.get(position).getOrderState() == EnumList.MLOrderStateType.ML_ORDER_STATE_SUBMIT){
            holder.state.setText("终端提交");
        }else if(orders.get(position).getOrderState() == EnumList.MLOrderStateType.ML_ORDER_STATE_QUEUED ){
            holder.state.setText("已排队");
        }else if(orders.get(position).getOrderState() == EnumList.MLOrderStateType.ML_ORDER_STATE_PARTFINISHED ){
            holder.state.setText("部分成交");
        }else if(orders.get(position).getOrderState() == EnumList.MLOrderStateType.ML_ORDER_STATE_FINISHED ){
            holder.state.setText("完全成交");
        }else if(orders.get(position).getOrderState() == EnumList.MLOrderStateType.ML_ORDER_STATE_CANCELING ){
            holder.state.setText("待撤销");
        }else if(orders.get(position).getOrderState() == EnumList.MLOrderStateType.ML_ORDER_STATE_MODIFYING ){
            holder.state.setText("待修改");
        }else if(orders.get(position).getOrderState() == EnumList.MLOrderStateType.ML_ORDER_STATE_CANCELED ){
            holder.state.setText("完全撤单");
        }else if(orders.get(position).getOrderState() == EnumList.MLOrderStateType.ML_ORDER_STATE_LEFTDELETED ){
            holder.state.setText("部分撤单");
        }else if(orders.get(position).getOrderState() == EnumList.MLOrderStateType.ML_ORDER_STATE_FAIL ){
            holder.state.setText("指令失败");
        }
        // Only the buy side gets the buy label and color; every other value, including unset ones,
        // is shown as a sale with the sale color.
        if(orders.get(position).getDirection() == EnumList.MLSideType.ML_SIDE_BUY){
            holder.direction.setText("买");
            holder.direction.setTextColor(context.getResources().getColor(R.color.buy_color));
        }
        else
        {
            holder.direction.setText("卖");
            holder.direction.setTextColor(context.getResources().getColor(R.color.sale_color));
        }
        int mVolumeTraded = orders.get(position).getVolumeTraded();
        // Price decimals come from the first commodity whose number matches the order's. If
        // nothing matches, or the cache is null, the three price views are left blank.
        holder.limitPrice.setText("");
        holder.stopPrice.setText("");
        holder.priceTraded.setText("");
        if(commodities != null){
            for(int j=0;j<commodities.size();j++) {
                if (commodities.get(j).getCommodityNo().equals(orders.get(position).getCommodityNo())) {
                    int dot = commodities.get(j).getMarketDot();
                    Log.e("getView:marketDot ",dot+"");
                    // Built lazily here so no formatter is created when no commodity ever matches.
                    if (numberFormat == null) {
                        numberFormat = NumberFormats.getNumberFormat(false);
                    }
                    // Setting both bounds to the same value fixes the decimal count, so with dot 2
                    // a price of 12.5 shows as "12.50".
                    numberFormat.setMinimumFractionDigits(dot);
                    numberFormat.setMaximumFractionDigits(dot);
                    holder.limitPrice.setText(numberFormat.format(orders.get(position).getLimitPrice())+"");
                    holder.stopPrice.setText(numberFormat.format(orders.get(position).getStopPrice())+"");
                    holder.priceTraded.setText(numberFormat.format(orders.get(position).getPriceTraded())+"");
                    // The first commodity whose number matches wins; later entries with the same
                    // number are ignored.
                    break;
                }
            }
        }
        holder.volume.setText(orders.get(position).getVolume()+"");
        holder.volumeTraded.setText(mVolumeTraded+"");
        // Only these five time conditions get a label; any other value leaves the view's text
        // unchanged.
        if(orders.get(position).getTimeCondition() == EnumList.MLTimeInForceType.ML_ORDER_TIMEINFORCE_GFD){
            holder.timeCondition.setText("当日有效");

        }
        else if(orders.get(position).getTimeCondition() == EnumList.MLTimeInForceType.ML_ORDER_TIMEINFORCE_GTC){
            holder.timeCondition.setText("永久有效");

        }
        else if(orders.get(position).getTimeCondition() == EnumList.MLTimeInForceType.ML_ORDER_TIMEINFORCE_GTD){
            holder.timeCondition.setText("GTD");

        }
        else if(orders.get(position).getTimeCondition() == EnumList.MLTimeInForceType.ML_ORDER_TIMEINFORCE_FAK){
            holder.timeCondition.setText("FAK");

        }
        else if( orders.get(position).getTimeCondition() == EnumList.MLTimeInForceType.ML_ORDER_TIMEINFORCE_FOK){
            holder.timeCondition.setText("FOK");

        }
        // The insert time is expected with a 'T' between date and time. Replacing it with a space
        // lets the text fit the "yyyy-MM-dd HH:mm:ss" pattern, and only HH:mm:ss is shown.
        // DateFormat.parse ignores trailing text such as fractional seconds. A failed parse, or a
        // null string, is caught and leaves the time view blank.
        try {

            String str = orders.get(position).getInsertDateTime();//得到string
            String str1=str.replace("T", " ");
            // Both formats are built per call; the first parses the full date and time, the second
            // keeps only the clock part, so text ending in "T09:30:15" displays as "09:30:15".
            DateFormat fmt =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            DateFormat fmt2 =new SimpleDateFormat("HH:mm:ss");
            Date d = fmt.parse(str1);
            holder.insertTime.setText(fmt2.format(d));
        }catch (Exception e){
            holder.insertTime.setText("");
            e.printStackTrace();
        }
        return myView;
    }
    /**
     * Holds the views found once per inflated row so recycled rows reach them through the tag
     * without searching the layout again.
     */
    class OrderHolder{
        TextView contractName;
        TextView state;
        TextView direction;
        TextView limitPrice;
        TextView stopPrice;
        TextView volume;
        TextView volumeTraded;
        TextView priceTraded;
        TextView timeCondition;
        TextView insertTime;
    }
}
