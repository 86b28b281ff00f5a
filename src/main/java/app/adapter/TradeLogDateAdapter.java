/*
 * Lists trade-log dates given as numbers and shows each one as digit groups, with dashes after the
 * fourth and the sixth digit.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalhwkhw.moni.R;

public class TradeLogDateAdapter extends BaseAdapter {
    private Context context;
    private Long[] dates;


    public TradeLogDateAdapter(Context context, Long[] date) {
        this.context = context;
        // Keeps the array itself rather than a copy; getCount reads its length.
        this.dates=date;
    }

    @Override
    public int getCount() {
        return dates.length;
    }

    @Override
    public Object getItem(int i) {
        return dates[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        DateViewHolder viewHolder;
        View v=view;
        if (view == null) {
            viewHolder = new DateViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.layout_tradelog_date_item, null);
            viewHolder.textView = (TextView) v.findViewById(R.id.trade_log_bottom_lv_tv);
            v.setTag(viewHolder);
        } else {
            viewHolder = (DateViewHolder) view.getTag();
        }

        // Inserting at 4 and then at 7 allows for the first dash, so 12345678 becomes
        // "1234-56-78". A value with fewer than 6 digits makes insert throw
        // StringIndexOutOfBoundsException.
        String time=dates[i]+"";
        StringBuilder sb = new StringBuilder(time);
        sb.insert(4,"-");
        sb.insert(7,"-");
        viewHolder.textView.setText(sb.toString());


        return v;
    }

    class DateViewHolder{
        TextView textView;
    }
}
