package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of simple list/grid adapters over items of type T. The adapter keeps its own list:
 * setData appends the given items and clear empties it, each redrawing the list. The subclass
 * builds each row in getItemView.
 */
public abstract class ContextListAdapter<T> extends BaseAdapter {

    protected Context context;
    private final List<T> items = new ArrayList<>();

    public ContextListAdapter(Context context) {
        this.context = context;
    }

    protected abstract View getItemView(int position, View convertView, ViewGroup parent);

    public List<T> getItems() {
        return items;
    }

    public void setData(List<T> data) {
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }
}
