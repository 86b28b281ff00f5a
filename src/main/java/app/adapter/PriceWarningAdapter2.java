/*
 * Shows price warnings as rows with trigger time, contract name, trigger reason and mark. Each
 * bind attaches a delete handler for the row's bean, plus an item click that reports the bean's
 * current index to the shared callback. A bean's selected flag decides whether its row is
 * highlighted and its bottom bar shown.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Bean.PriceWarningBean;

import java.util.List;

import app.holder.AdapterViewHolder;

//价格预警列表的适配器
public class PriceWarningAdapter2 extends BaseRecyclerAdapter<PriceWarningBean> {
    private AdapterViewHolder.ItemActionCallback clickListener;
    /**
     * Must be set before any delete tap, because the delete handler calls it without a null check.
     */
    private OnDeleteListener deleteListener;

    public PriceWarningAdapter2(Context context, List<PriceWarningBean> data, int contentId, AdapterViewHolder.ItemActionCallback clickListener) {
        super(context, data, contentId);
        this.clickListener = clickListener;
    }

    public interface OnDeleteListener {
        void onDelete(PriceWarningBean bean);
    }

    public void setDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Override
    protected View prepareItemView(AdapterViewHolder holder) {
        // Scrolls the item layout horizontally to the inherited scrollOffset, so the row opens at
        // the shared offset.
        LinearLayout contentView =  holder.getView(R.id.ll_item);
        contentView.scrollTo(scrollOffset, 0);
        return ( contentView );
    }


    @Override
    public void onBindViewHolder(AdapterViewHolder holder, int position) {
        // The bean is captured per bind, so the delete handler passes on the bean this row showed
        // when it was bound.
        final PriceWarningBean bean = items.get(position);

        Button deleteButton = (Button) holder.getView(R.id.bt_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteListener.onDelete(bean);
            }
        });

        bindItem(holder, bean);
    }

    private void bindItem(AdapterViewHolder holder, final PriceWarningBean bean){
        TextView tvTime = (TextView) holder.getView(R.id.tv_time);
        TextView tvName = (TextView) holder.getView(R.id.tv_name);
        TextView tvReason = (TextView) holder.getView(R.id.tv_reason);
        TextView tvMark = (TextView) holder.getView(R.id.tv_mark);
        LinearLayout llItem = (LinearLayout)holder.getView(R.id.ll_item);
        LinearLayout llBottom = (LinearLayout)holder.getView(R.id.ll_bottom);
        //绑定控件
        llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is looked up at click time, so it stays correct if rows have shifted
                // since binding; a bean no longer in the list gives -1.
                clickListener.onItemSelected(items.indexOf(bean));
            }
        });
        tvTime.setText(bean.getTriggerTime());
        tvName.setText(bean.getContractName());
        tvReason.setText(bean.getTriggerReason());
        tvMark.setText(bean.getMark());
        // Selected rows get the selector background and a visible bottom bar. Other rows clear
        // both, which resets a recycled row.
        if(bean.isSelected()){
            llItem.setBackground(context.getResources().getDrawable(R.drawable.chicangadapter_item_selector));
            llBottom.setVisibility(View.VISIBLE);
        } else {
            llItem.setBackground(null);
            llBottom.setVisibility(View.GONE);
        }
    }
}
