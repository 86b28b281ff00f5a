package app.holder;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder of the BaseRecyclerAdapter lists: finds the row's views by id once and keeps them,
 * sets texts and colours, and passes taps and long presses on the row to an ItemActionCallback
 * with the row's position.
 */
public class AdapterViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();
    private ItemActionCallback itemActionCallback;

    public AdapterViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (V) view;
    }

    public AdapterViewHolder setText(int id, CharSequence text) {
        TextView textView = getView(id);
        textView.setText(text);
        return this;
    }

    public AdapterViewHolder setTextAndColor(Context context, int id, String text, int colorRes) {
        TextView textView = getView(id);
        textView.setText(text);
        textView.setTextColor(context.getResources().getColor(colorRes));
        return this;
    }

    public AdapterViewHolder setTextWithColor(Context context, int id, String text, int colorRes) {
        return setTextAndColor(context, id, text, colorRes);
    }

    public void setItemActionCallback(ItemActionCallback callback) {
        this.itemActionCallback = callback;
        if (callback == null) {
            itemView.setOnClickListener(null);
            itemView.setOnLongClickListener(null);
            return;
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                if (itemActionCallback != null && position != RecyclerView.NO_POSITION) {
                    itemActionCallback.onItemClick(position);
                }
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = getAdapterPosition();
                if (itemActionCallback != null && position != RecyclerView.NO_POSITION) {
                    itemActionCallback.onItemLongClick(position);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * What a list does with a row: a tap, a long press, or selecting (expanding) the row. Each
     * list overrides the ones it uses.
     */
    public abstract static class ItemActionCallback {

        public void onItemClick(int position) {
        }

        public void onItemLongClick(int position) {
        }

        public void onItemSelected(int position) {
        }
    }
}
