/*
 * RecyclerView adapter that lists K-line periods and adds one final "+" cell after them. Tapping a
 * period's name toggles whether it is selected, tapping its delete icon passes it to
 * OnAddPeriodListener.onDeletePeriod, and tapping the "+" cell calls onAddPeriod. A static counter
 * of selected periods is shared by the adapter and its holders; setItems recounts it, and each
 * toggle or delete adjusts it so that at least one period stays selected. Every selection change
 * is posted on the default EventBus as the changed KLinePeriod.
 */
package com.garrorix.smstar.KLinePeriod;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.util.ToastUtils;

import com.dalhwkhw.moni.R;

import java.util.ArrayList;
import java.util.List;

import period.OnAddPeriodListener;
import kline.KLinePeriod;

import org.greenrobot.eventbus.EventBus;

public class AddKLinePeriodAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<KLinePeriod> items = new ArrayList<>();

    /**
     * Static, so all adapter instances share this count; it is valid only for the list most
     * recently passed to setItems.
     */
    private static int selectedCount;

    private Context context;

    private OnAddPeriodListener listener;

    public AddKLinePeriodAdapter(Context context, OnAddPeriodListener listener) {
        this.context = context;
        this.listener = listener;
    }

    static int getSelectedCount() {
        return selectedCount;
    }

    static void setSelectedCount(int selectedCount) {
        AddKLinePeriodAdapter.selectedCount = selectedCount;
    }

    /**
     * Replaces the list and recounts the selected items; for example, three items with two
     * selected give a count of 2.
     */
    public void setItems(List<KLinePeriod> items) {
        this.items = items;
        notifyDataSetChanged();
        selectedCount = 0;
        for (KLinePeriod item : items) {
            if (item.isSelected()) {
                selectedCount++;
            }
        }
    }

    @Override
    public int getItemCount() {
        // The extra slot holds the "+" cell, so an empty list still shows one cell.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 4 periods, getItemCount is 5 and position 4 is the add cell (type 1); positions 0
        // to 3 are type 0.
        if (position == getItemCount() - 1) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The add cell is fully set up in its constructor, so only period rows are bound to data.
        if (getItemViewType(position) == 0) {
            KLinePeriodViewHolder.bindItem((KLinePeriodViewHolder) holder, items.get(position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_add_kline_period, viewGroup, false);
            return new KLinePeriodViewHolder(view, listener);
        } else {
            // The add cell reuses the period row layout; its constructor enlarges the text to "+"
            // and hides the delete icon.
            View view = LayoutInflater.from(context).inflate(R.layout.item_add_kline_period, viewGroup, false);
            return new AddKLinePeriodViewHolder(view, listener);
        }
    }

    public static class KLinePeriodViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.iv_delete)
        ImageView iv_delete;
        /**
         * Replaced on each bind, so the click listeners always act on the period currently shown
         * in this recycled holder.
         */
        private KLinePeriod item;
        private OnAddPeriodListener listener;

        public KLinePeriodViewHolder(View itemView, OnAddPeriodListener listener) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.listener = listener;
        }

        static OnAddPeriodListener getListener(KLinePeriodViewHolder holder) {
            return holder.listener;
        }

        static KLinePeriod getItem(KLinePeriodViewHolder holder) {
            return holder.item;
        }

        static void bindItem(KLinePeriodViewHolder holder, KLinePeriod item) {
            holder.updateView(item);
        }

        /**
         * Listeners are reattached on every bind, and each one reads the holder's current item
         * through getItem rather than a captured value.
         */
        private void updateView(KLinePeriod item) {
            this.item = item;
            tvName.setText(item.getName());
            if (item.isDeletable()) {
                iv_delete.setVisibility(View.VISIBLE);
            } else {
                iv_delete.setVisibility(View.GONE);
            }
            if (this.item.isSelected()) {
                tvName.setSelected(true);
            } else {
                tvName.setSelected(false);
            }
            tvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deselecting first decrements the shared count and rolls it back if it
                    // reaches 0. With a count of 1, the tap shows a toast asking to keep at least
                    // one period, the count returns to 1 and nothing is posted; with a count of 3,
                    // the count becomes 2 and the item is deselected.
                    if (getItem(KLinePeriodViewHolder.this).isSelected()) {
                        setSelectedCount(getSelectedCount() - 1);
                        if (getSelectedCount() == 0) {
                            ToastUtils.showShortToast(tvName.getContext(), "请至少保留一个常用周期");
                            setSelectedCount(getSelectedCount() + 1);
                            return;
                        } else {
                            getItem(KLinePeriodViewHolder.this).setSelected(false);
                            tvName.setSelected(false);
                        }
                    } else {
                        getItem(KLinePeriodViewHolder.this).setSelected(true);
                        tvName.setSelected(true);
                        setSelectedCount(getSelectedCount() + 1);
                    }
                    // Reached after either a select or a successful deselect, so subscribers
                    // receive the period with its new selected state.
                    EventBus.getDefault().post(getItem(KLinePeriodViewHolder.this));
                }
            });
            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A selected period can be deleted only if another one stays selected; it is
                    // deselected and the count lowered first. An unselected period is passed
                    // straight on without changing the count.
                    if (getItem(KLinePeriodViewHolder.this).isSelected()) {
                        setSelectedCount(getSelectedCount() - 1);
                        if (getSelectedCount() == 0) {
                            ToastUtils.showShortToast(tvName.getContext(), "请至少保留一个常用周期");
                            setSelectedCount(getSelectedCount() + 1);
                            return;
                        } else {
                            getItem(KLinePeriodViewHolder.this).setSelected(false);
                        }
                    }
                    // Removing the period from the list is left to the listener; this adapter only
                    // reports which period to delete.
                    getListener(KLinePeriodViewHolder.this).onDeletePeriod(getItem(KLinePeriodViewHolder.this));
                }
            });
        }
    }

    public static class AddKLinePeriodViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.iv_delete)
        ImageView iv_delete;

        public AddKLinePeriodViewHolder(View itemView, OnAddPeriodListener listener) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The size is in raw pixels, so the "+" looks larger or smaller depending on screen
            // density.
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
            tvName.setText("+");
            iv_delete.setVisibility(View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onAddPeriod();
                }
            });
        }

    }
}
