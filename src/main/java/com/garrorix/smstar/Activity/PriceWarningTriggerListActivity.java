/*
 * Shows the cached price warnings whose isTriggered is true and lets the user delete one after
 * confirming. Warnings are read once from MarketCache under "PriceWarning" in initViews, and the
 * triggered ones are copied into triggeredWarnings, the list given to the adapter. A confirmed
 * delete edits both lists, stores the full list back in the cache and posts a PriceWarningChanged
 * notification for other listeners.
 */
package com.garrorix.smstar.Activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.adapter.PriceWarningAdapter2;
import app.ui.dialog.MarketCache;
import app.holder.AdapterViewHolder;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Bean.NotificationEvent;
import com.garrorix.smstar.Bean.PriceWarningBean;
import com.garrorix.smstar.Weight.CustomAlertDialog;
import com.garrorix.smstar.Weight.HRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PriceWarningTriggerListActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    @BindView(R.id.rv_triggered_warning)
    HRecyclerView rv_triggered_warning;
    @BindView(R.id.iv_back)
    ImageView iv_back;
    /**
     * Complete cached list, kept so a delete can store every warning back and not only the
     * triggered ones.
     */
    private List<PriceWarningBean> allWarnings;
    private List<PriceWarningBean> triggeredWarnings = new ArrayList<PriceWarningBean>();
    private PriceWarningAdapter2 adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_price_warning_triggered;
    }

    @Override
    protected void initViews() {
        allWarnings = MarketCache.getInstance().getList("PriceWarning");
        // A null cache result becomes an empty list, so the screen shows no rows and deletes still
        // have a list to edit.
        if (allWarnings == null) {
            allWarnings = new ArrayList<>();
        }
        triggeredWarnings.clear();
        for (PriceWarningBean it : allWarnings) {
            if (it.isTriggered()) {
                triggeredWarnings.add(it);
            }
        }

        adapter = new PriceWarningAdapter2(context, triggeredWarnings, R.layout.item_triggered_warning_list, new AdapterViewHolder.ItemActionCallback() {
            @Override
            public void onItemClick(int position) {


            }

            @Override
            public void onItemSelected(int position) {
                // Tapping a selected row clears it; tapping any other row clears every row, then
                // selects that one.
                PriceWarningBean mTrader = triggeredWarnings.get(position);
                if (mTrader.isSelected()) {
                    mTrader.setSelected(false);
                } else {
                    for (int i = 0; i < triggeredWarnings.size(); i++) {
                        triggeredWarnings.get(i).setSelected(false);
                    }
                    mTrader.setSelected(true);
                }
                adapter.notifyDataSetChanged();
            }
        }

        );

        // Delete requests go through the confirmation dialog rather than removing at once.
        adapter.setDeleteListener(new PriceWarningAdapter2.OnDeleteListener() {
            @Override
            public void onDelete(PriceWarningBean bean) {
                confirmDelete("确定删除？", bean);
            }
        });

        rv_triggered_warning.setHeaderListData2(getResources().getStringArray(R.array.triggered_warning_title_name), 300);
        rv_triggered_warning.setAdapter(adapter);
    }

    @Override
    protected void initData() {

        context = this;
        // Must run before iv_back is used below, since it fills the @BindView fields.
        ButterKnife.bind(this);
        iv_back.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    /**
     * No method here subscribes to the event posted below, so the dialog updates this screen's
     * list itself.
     */
    public void confirmDelete(String message, final PriceWarningBean bean) {

        CustomAlertDialog builder = new CustomAlertDialog(context).build();
        builder.setMessage(message);
        builder.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
                //修改本地数据
                allWarnings.remove(bean);
                // The bean came from allWarnings by way of triggeredWarnings, so removing it by
                // object takes it out of the list that is cached.
                MarketCache.getInstance().putList("PriceWarning", allWarnings);
                //刷新页面
                triggeredWarnings.remove(bean);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                // Lets other screens subscribed to PriceWarningChanged, such as the untriggered
                // list, rebuild from the updated cache.
                NotificationEvent event = new NotificationEvent();
                event.setTypeName("PriceWarningChanged");
                EventBus.getDefault().post(event);
            }
        });
        builder.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        builder.show();
    }


}
