package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.holder.AdapterViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the order-board lists shown in an HRecyclerView: rows from one layout, items of type T.
 * Each row has a part that scrolls sideways with the list's header; the subclass names it in
 * prepareItemView. Those parts are collected in getItemViews so the HRecyclerView can move them
 * together, and every bound row is put at the last committed offset (setOffsetX).
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<AdapterViewHolder> {

    protected Context context;
    protected List<T> items;
    private final int layoutId;
    /** The sideways offset in px every row's moving part is scrolled to. */
    protected int scrollOffset;
    /** The position of the row bound last. */
    protected int currentPosition;
    private final ArrayList<View> itemViews = new ArrayList<>();

    public BaseRecyclerAdapter(Context context, List<T> items, int layoutId) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
    }

    /** The part of the row that scrolls sideways with the header, or null if none. */
    protected View prepareItemView(AdapterViewHolder holder) {
        return null;
    }

    @Override
    public AdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        AdapterViewHolder holder = new AdapterViewHolder(view);
        View moving = prepareItemView(holder);
        if (moving != null && !itemViews.contains(moving)) {
            itemViews.add(moving);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(AdapterViewHolder holder, int position, List<Object> payloads) {
        currentPosition = position;
        prepareItemView(holder);
        onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public ArrayList<View> getItemViews() {
        return itemViews;
    }

    public void setOffsetX(int offsetX) {
        this.scrollOffset = offsetX;
    }
}
