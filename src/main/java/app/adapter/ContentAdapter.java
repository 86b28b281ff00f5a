/*
 * Backs a ListView of plain strings with one highlighted row. The adapter keeps its own copy of
 * the strings. getView reuses each row's holder from the view tag and sets the text. It colors the
 * row at selectedPosition with a fixed color resource and every other row with a theme color, and
 * it sizes the text by string length. setSelectedPosition redraws the list, but setItems does not,
 * so callers of setItems refresh the list themselves.
 */
package app.adapter;

import android.app.Activity;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import app.theme.ThemeUtils;

import com.dalhwkhw.moni.R;
import com.zhy.autolayout.attr.TextSizeAttr;
import com.zhy.autolayout.utils.AutoLayoutHelper;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

public class ContentAdapter extends BaseAdapter {

    private List<String> items = new ArrayList<>();
    /**
     * Holds the row bound most recently; getView overwrites it on every call.
     */
    ContentViewHolder viewHolder;

    /**
     * -1 matches no row, since positions start at 0, so nothing is highlighted until
     * setSelectedPosition is called.
     */
    private int selectedPosition = -1;
    private Activity activity;

    public ContentAdapter(Activity activity, List<String> items) {
        this.activity = activity;
        // Copies the strings, so later changes to the caller's list do not reach the adapter; a
        // null or empty list leaves it empty.
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
    }


    /**
     * A null list keeps the current strings and does not clear them.
     */
    public void setItems(List<String> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (items != null && items.size() > 0 ? items.size() : 0);
    }

    @Override
    public Object getItem(int i) {
        // Returns null when the list is empty instead of indexing into it.
        return (items != null && items.size() > 0 ? items.get(i) : null);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public View getView(int pos, View v, ViewGroup parent) {
        if (v == null) {
            viewHolder = new ContentViewHolder();
            v = LayoutInflater.from(activity).inflate(R.layout.content_item, null);
            viewHolder.textView = (TextView) v.findViewById(R.id.item_textview);
            v.setTag(viewHolder);//控件与viewholder绑定
            // Scales a new row once, when it is inflated; reused rows keep that scaling.
            AutoUtils.autoSize(v);

        } else {
            viewHolder = (ContentViewHolder) v.getTag();
        }

        // Any exception while binding is caught, so getView still returns the row.
        try {
            if (items != null && pos < items.size()) {
                viewHolder.textView.setText(items.get(pos));

                if (selectedPosition == pos) {
                    viewHolder.textView.setTextColor(activity.getResources().getColor(R.color.not_market));
                } else {
                    viewHolder.textView.setTextColor(ThemeUtils.getThemeAttrData(activity, R.attr.color_text_white_or_black));
                }


                // Strings of 9 or more characters get 23 px text and shorter ones get 26 px. The
                // size is both registered with AutoLayout's size attributes and set directly in
                // pixels.
                if (items.get(pos).length() >= 9) {
                    TextSizeAttr textSizeAttr = new TextSizeAttr(23, 0, 0);
                    AutoLayoutHelper.AutoLayoutParams autoParams = (AutoLayoutHelper.AutoLayoutParams) viewHolder.textView.getLayoutParams();
                    autoParams.getAutoLayoutInfo().addAttr(textSizeAttr);
                    viewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 23);
                    viewHolder.textView.setText(items.get(pos));
                } else {
                    TextSizeAttr textSizeAttr = new TextSizeAttr(26, 0, 0);
                    AutoLayoutHelper.AutoLayoutParams autoParams = (AutoLayoutHelper.AutoLayoutParams) viewHolder.textView.getLayoutParams();
                    autoParams.getAutoLayoutInfo().addAttr(textSizeAttr);
                    viewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26);
                    viewHolder.textView.setText(items.get(pos));
                }
            }
        } catch (Exception e) {
        }

        return v;
    }

    public static class ContentViewHolder {
        public TextView textView;

    }
}
