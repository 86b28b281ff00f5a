/*
 * Shows an array of numeric day values in a ListView, turning each eight-digit yyyyMMdd number
 * into yyyy-MM-dd text. One row at a time is highlighted. setSelectedPosition moves the highlight
 * and redraws every row through notifyDataSetChanged, and getView picks each row's background by
 * comparing its index with selectedPosition.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalhwkhw.moni.R;

public class RunningLogAdapter extends BaseAdapter {

    private Context context;
    private Long[] items;
    /**
     * Starts at 0, so the first row is highlighted before any selection is made.
     */
    private int selectedPosition;

    public RunningLogAdapter(Context context,Long[] items) {
        this.context = context;
        this.items = items;
    }

    public void setSelectedPosition(int position) {
        // A position at or past the array length is ignored, and the current highlight stays.
        if (items.length>position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int i) {
        return items[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ItemViewHolder holder;
        // Rows are recycled: a new view caches its TextView in a holder kept in the view's tag,
        // and reused views read it back.
        if (view == null) {
            holder = new ItemViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.activity_uprunninglog_lv_item_layout, null);
            holder.textView = view.findViewById(R.id.runninglog_lv_item_tv);
            view.setTag(holder);
        } else {
            holder = (ItemViewHolder) view.getTag();
        }


        if (selectedPosition == i) {
            holder.textView.setBackground(context.getResources().getDrawable(R.drawable.order_shapedown));
        } else {
            holder.textView.setBackground(context.getResources().getDrawable(R.drawable.order_shape));
        }

        // yyyyMMdd -> yyyy-MM-dd
        StringBuilder sb = new StringBuilder(String.valueOf(items[i]));
        // Inserting the first dash shifts the later digits one place right, so the second dash
        // goes at index 7, not 6. For example, 12345678 becomes 1234-5678, then 1234-56-78.
        int index = 4;
        sb.insert(index, "-");
        index += 3;
        sb.insert(index, "-");
        holder.textView.setText(sb.toString());
        return view;
    }

    class ItemViewHolder {
        public TextView textView;
    }
}
