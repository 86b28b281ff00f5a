/*
 * Backs a ListView with TCP log entries, showing each entry's message, id, name and time in one
 * row. The constructor copies the given entries into the adapter's own list, so adding to or
 * removing from the caller's list afterwards does not change the rows.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import tcplog.TcpLogEntry;

import com.dalhwkhw.moni.R;

import java.util.ArrayList;
import java.util.List;

public class TcpLogDetailAdapter extends BaseAdapter{
    private Context context;
    private List<TcpLogEntry> items = new ArrayList<>();
    public TcpLogDetailAdapter(Context context,List<TcpLogEntry> items) {
        this.context = context;
        this.items.addAll(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the item id, so ids are not tied to entries and change if
        // the list order changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        DetailHolder holder = null;
        // The four text views are looked up only when a row is first inflated, then kept in a
        // holder stored as the view's tag for reuse.
        if (view == null){
            holder = new DetailHolder();
            view = LayoutInflater.from(context).inflate(R.layout.activity_abouttcplog_detail_item,null);
            holder.messageText = (TextView)view.findViewById(R.id.tcp_log_detail_message);
            holder.idText = (TextView)view.findViewById(R.id.tcp_log_detail_id);
            holder.nameText = (TextView)view.findViewById(R.id.tcp_log_detail_name);
            holder.timeText = (TextView)view.findViewById(R.id.tcp_log_detail_time);
            view.setTag(holder);
        }else {
            holder = (DetailHolder)view.getTag();
        }
        holder.messageText.setText(items.get(i).getMessage());
        // Concatenating with an empty string turns the id into text before it is shown.
        holder.idText.setText(items.get(i).getId()+"");
        holder.nameText.setText(items.get(i).getName());
        holder.timeText.setText(items.get(i).getTime());
        return view;
    }
    class DetailHolder{
        TextView messageText;
        TextView idText;
        TextView nameText;
        TextView timeText;
    }
}
