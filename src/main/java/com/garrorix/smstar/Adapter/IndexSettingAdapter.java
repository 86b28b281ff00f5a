/*
 * Shows each index as a selectable grid cell and toggles its selection on tap while keeping at
 * least one index selected. setData stores the list and counts how many entries are already
 * selected. Each cell's click handler then keeps selectedCount, the bean's select flag and the
 * view's selected state in step.
 */
package com.garrorix.smstar.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.util.ToastUtils;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Bean.IndexBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 指标管理界面的适配器
 */

public class IndexSettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<IndexBean> indexes = new ArrayList<>();

    //记录已选中的数量
    private int selectedCount = 0;

    public IndexSettingAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<IndexBean> indexes) {
        // The list is kept by reference, so toggling a cell changes the caller's beans directly.
        this.indexes = indexes;
        // The count is rebuilt from scratch on every setData: 3 selected entries out of 5 give
        // selectedCount 3.
        this.selectedCount = 0;
        for (IndexBean index : indexes) {
            if (index.isSelect()) this.selectedCount++;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return indexes.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((KLineIndexViewHolder) holder).bindIndex(indexes.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflater = LayoutInflater.from(context).inflate(R.layout.item_index_grid, parent, false);
        return new KLineIndexViewHolder(inflater);
    }

    public class KLineIndexViewHolder extends RecyclerView.ViewHolder {

        private IndexBean index;
        @BindView(R.id.tv_name)
        TextView tvName;

        public KLineIndexViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        private void bindIndex(IndexBean index) {
            this.index = index;
            tvName.setText(index.getName());
            tvName.setSelected(index.isSelect());
            tvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap asks for the opposite of the bean's current state; with 2 selected,
                    // one can be cleared (count 1), after which the last one refuses to clear and
                    // only shows the toast.
                    boolean selected = !index.isSelect();
                    if (selected) {
                        //如果之前没选中，那么现在就是要选中了
                        selectedCount++;
                    } else {
                        //现在是要取消选中
                        if (selectedCount == 1) {
                            //如果已选中的数量为1，不能取消选中，直接return；
                            ToastUtils.showShortToast(context, "至少选中一个指标");
                            return;
                        } else {
                            selectedCount--;
                        }
                    }
                    // Bean and view change only after the count check passes, so a refused
                    // deselection leaves all three values as they were.
                    index.setSelect(selected);
                    tvName.setSelected(selected);
                }
            });
        }

    }
}
