/*
 * Shows trade-log entries in a ListView, one reused row per TraderLogBean. Each row gets the time
 * part of the entry's timestamp and the user name followed by the message. It also shows the
 * message again, split into lines at commas. When the message contains a colon, the row gets an
 * icon that matches the light or dark theme.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalhwkhw.moni.R;
import com.github.mikephil.charting.utils.Config;
import com.garrorix.smstar.Bean.TraderLogBean;

import java.util.List;

public class TraderLogAdapter extends BaseAdapter {

    private List<TraderLogBean> traderLogs;
    private Context context;


    public TraderLogAdapter(Context context, List<TraderLogBean> traderLogs) {
        this.traderLogs = traderLogs;
        this.context = context;
    }

    /**
     * Keeps the caller's list rather than a copy, then redraws.
     */
    public void setTraderLogs(List<TraderLogBean> traderLogs) {
        this.traderLogs = traderLogs;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return traderLogs.size();
    }

    @Override
    public Object getItem(int i) {
        return traderLogs.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        TraderLogViewHolder viewHolder;
        View v = view;
        if (view == null) {
            viewHolder = new TraderLogViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.traderlog_item, null);
            viewHolder.timeView = (TextView) v.findViewById(R.id.item_tv_time);
            viewHolder.messageView = (TextView) v.findViewById(R.id.item_tv_message);
            viewHolder.messageBottomView = (TextView) v.findViewById(R.id.item_tv_message_bottom);
            viewHolder.signView = (ImageView) v.findViewById(R.id.item_iv_sign);
            v.setTag(viewHolder);
        } else {
            viewHolder = (TraderLogViewHolder) view.getTag();
        }

        // Shows only the part after the first space, for example "A B" becomes "B". A null or
        // empty time clears the text.
        if (traderLogs.get(i).getItem_time() != null && traderLogs.get(i).getItem_time().length() > 0) {
            String [] times=traderLogs.get(i).getItem_time().split(" ");
           if(times.length>1){
               viewHolder.timeView.setText(times[1]);
           }else {
               viewHolder.timeView.setText(traderLogs.get(i).getItem_time());
           }

        } else {
            viewHolder.timeView.setText("");
        }
        // The user name and the message are joined with nothing between them.
        viewHolder.messageView.setText(traderLogs.get(i).getUserName()+traderLogs.get(i).getMessage());
        // Every comma becomes a line break, so "a,b" shows as two lines.
        viewHolder.messageBottomView.setText(traderLogs.get(i).getMessage().replace(",","\n"));

        // Messages with a colon get the icon, picked by Config.isDefaultLight. All other messages
        // have the icon cleared, so a reused row drops an earlier one.
        if(traderLogs.get(i).getMessage().contains(":")){
            if(Config.isDefaultLight){
                viewHolder.signView.setBackground(context.getResources().getDrawable(R.drawable.black_tradelog_down));
            }else{
                viewHolder.signView.setBackground(context.getResources().getDrawable(R.drawable.white_tradelog_down));
            }
        }else{
            viewHolder.signView.setBackground(null);
        }
        return v;
    }

    public static class TraderLogViewHolder {
        public TextView timeView;
        public TextView messageView;
        public TextView messageBottomView;
        public ImageView signView;
    }
}
