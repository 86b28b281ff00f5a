/*
 * Shows a list of chart indexes and chooses the layout for each row from IndexBean.isCanEdit.
 * Editable rows use KLineIndexHolder, display the index name, mark the row at selectedPosition as
 * selected and report taps to the IndexItemClickListener. Rows that cannot be edited use a plain
 * layout and are never bound. The holder remembers tvName's original margins, so a holder reused
 * after showing "MACD", which gets a custom top margin, can be restored.
 */
package com.garrorix.smstar.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Bean.IndexBean;

import java.util.ArrayList;
import java.util.List;

public class IndexListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<IndexBean> items = new ArrayList<>();
    private Context context;
    private IndexItemClickListener listener;
    /**
     * Row 0 is selected by default; setSelectedPosition rebinds all rows to move the selection.
     */
    private int selectedPosition = 0;

    public IndexListAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<IndexBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(IndexItemClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public class KLineIndexHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_name)
        TextView tvName;
        /**
         * Left, top, right and bottom margins are read once from the inflated layout, before any
         * bind changes them.
         */
        private int[] defaultMargins;

        public KLineIndexHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Requires tvName's layout params to be MarginLayoutParams, or this cast throws.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tvName.getLayoutParams();
            defaultMargins = new int[]{params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin};
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getListener(IndexListAdapter.this) != null) {
                        listener.onItemClick(itemView, getLayoutPosition());
                    }
                }
            });
        }
    }

    public class CannotEditViewHolder extends RecyclerView.ViewHolder {
        public CannotEditViewHolder(View itemView) {
            super(itemView);

        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // Editable indexes use type 0, the others type 1
    @Override
    public int getItemViewType(int position) {
        // Called during both creation and binding, so the type for a position follows the current
        // item's isCanEdit value.
        if (items.get(position).isCanEdit()) {
            return 0;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            // This is an exact, case-sensitive name match. The cast below needs tvName's parent to
            // be a RelativeLayout, and the 20 is in pixels.
            if (items.get(position).getName().equals("MACD")) {
                RelativeLayout.LayoutParams tempParams = (RelativeLayout.LayoutParams) ((KLineIndexHolder) holder).tvName.getLayoutParams();
                tempParams.setMargins(0, 20, 0, 0);
                ((KLineIndexHolder) holder).tvName.setLayoutParams(tempParams);
            } else {
                ViewGroup.MarginLayoutParams tempParams = (ViewGroup.MarginLayoutParams) ((KLineIndexHolder) holder).tvName.getLayoutParams();
                int[] m = ((KLineIndexHolder) holder).defaultMargins;
                // Restoring the saved margins undoes a MACD margin left on a reused holder.
                tempParams.setMargins(m[0], m[1], m[2], m[3]);
                ((KLineIndexHolder) holder).tvName.setLayoutParams(tempParams);
            }
            ((KLineIndexHolder) holder).tvName.setText(items.get(position).getName());
            // Both branches set the state, so a reused holder does not keep an earlier selection.
            if (selectedPosition == position) {
                ((KLineIndexHolder) holder).tvName.setSelected(true);
            } else {
                ((KLineIndexHolder) holder).tvName.setSelected(false);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 gets the editable layout and KLineIndexHolder; type 1 gets the plain layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_index_list, parent, false);
            return new KLineIndexHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_index_list_cannot_edit, parent, false);
            return new CannotEditViewHolder(view);
        }
    }

    /**
     * Static accessor that the holder's click listener uses to check whether a listener is set.
     */
    static IndexItemClickListener getListener(IndexListAdapter adapter) {
        return adapter.listener;
    }

    public interface IndexItemClickListener {
        void onItemClick(View view, int position);
    }

}
