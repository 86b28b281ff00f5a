/*
 * Feeds a drop-down from its own copy of the names given to setData. Each row is the platform's
 * single-line item showing the name at that position, and a row's id is its position.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down list of saved user names on the login screens. Row positions follow the order of the
 * list given to setData.
 */
public class UserInfoAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * The caller's list is copied here, so later changes to it show only after setData is called
     * again.
     */
    private final List<String> names = new ArrayList<>();

    public UserInfoAdapter(Activity activity) {
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * Replaces the names; null empties the list.
     */
    public void setData(List<String> data) {
        names.clear();
        if (data != null) {
            names.addAll(data);
        }
        // Redraws the list after every replacement, including when null empties it.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Reuses a recycled row when one is given and inflates only fresh rows, without attaching
        // them, so the list places them itself.
        if (view == null) {
            view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView text = (TextView) view.findViewById(android.R.id.text1);
        text.setText(names.get(position));
        return view;
    }
}
