/*
 * Shows each K-line period as a text cell whose background marks the selected period, and turns a
 * tap into a single-selection change. A tap clears the selected flag on every item, sets it on the
 * tapped one, redraws the list, then reports that period to the listener set through setListener.
 * When no listener is set, taps change nothing.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.theme.ThemeUtils;

import com.dalhwkhw.moni.R;

import kline.KLinePeriod;

public class PeriodAdapter extends ContextListAdapter<KLinePeriod> {
    private OnPeriodSelectListener listener;

    public void setListener(OnPeriodSelectListener listener) {
        this.listener = listener;
    }

    public PeriodAdapter(Context context) {
        super(context);
    }

    @Override
    protected View getItemView(final int position, View convertView, ViewGroup parent) {
        // The holder is stored as the row view's tag on first inflation and read back when the
        // view is recycled, so the findViewById lookup runs once per row view.
        PeriodViewHolder holder = null;
        if (convertView == null) {
            holder = new PeriodViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_peroid_time, null);
            holder.textView = (TextView) convertView.findViewById(R.id.tv_item);
            convertView.setTag(holder);
        } else {
            holder = (PeriodViewHolder) convertView.getTag();
        }
        // Selected items get the fixed selected drawable. Others take the drawable referenced by
        // the current theme's attribute, so the unselected look follows the theme.
        holder.textView.setBackgroundResource(getItems().get(position).isSelected() ? R.drawable.button_selected : ThemeUtils.getThemeAttrResourceId(context,R.attr.kline_select_peroid_board_item));
        holder.textView.setText(getItems().get(position).getName());
        // A fresh listener is attached on every bind so that the captured position matches the
        // item this recycled view now shows.
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null)
                    return;
                // 单选：只保留当前项为选中
                for (int i = 0; i <  getItems().size(); i++) {
                    getItems().get(i).setSelected(false);
                }
                getItems().get(position).setSelected(true);
                // Redrawing makes the previously selected cell drop its selected background before
                // the listener is told.
                notifyDataSetChanged();
                listener.onPeriodSelected(getItems().get(position));
            }
        });
        return convertView;
    }

    class PeriodViewHolder {
        public TextView textView;
    }


    public interface OnPeriodSelectListener {
        public void onPeriodSelected(KLinePeriod period);
    }
}
