/*
 * Backs a ListView with plain strings, one text view per row, taken from a private copy of the
 * list passed to the constructor. Recycled rows get their text view back from a holder stored as
 * the view's tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalhwkhw.moni.R;

import java.util.ArrayList;
import java.util.List;

public class TcpLogTextAdapter extends BaseAdapter{
    private Context context;
    private List<String> items = new ArrayList<>();
    public TcpLogTextAdapter(Context context,List<String> items) {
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
        // The position serves as the id, so ids follow list order, not content.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TextItemHolder holder = null;
        // Only a newly inflated row pays for the findViewById lookup; reused rows read the cached
        // holder.
        if (view==null){
            holder = new TextItemHolder();
            view = LayoutInflater.from(context).inflate(R.layout.activity_abouttcplog_item,null);
            holder.textView = (TextView)view.findViewById(R.id.about_tcp_log_item_tv);
            view.setTag(holder);
        }else {
            holder = (TextItemHolder)view.getTag();
        }
        holder.textView.setText(items.get(i));
        return view;
    }
    class TextItemHolder{
        TextView textView;
    }
}
