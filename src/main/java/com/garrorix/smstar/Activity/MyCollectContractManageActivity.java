/*
 * Lists, per exchange in the market cache, a collapsible section holding a horizontal strip of
 * that exchange's commodities and a grid of its contracts. initViews reads exchanges, contracts
 * and commodities from MarketCache, indexes commodities by exchange number followed by commodity
 * number, and inflates one section per exchange into llContainer. It relies on context and
 * llContainer, which are set in initData. Picking a commodity in a strip swaps the grid's adapter
 * for one holding only that commodity's contracts, and the first strip entry stands for all of
 * them. The header toggle expands or collapses every section at once, keeping its state in the tag
 * of ll_exp.
 */
package com.garrorix.smstar.Activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ToastUtils;
import app.util.CommodityBeanHelper;

import com.dalhwkhw.moni.R;

import app.adapter.ContractAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import marketfront.api.Models.RspMarketCommodityOuterClass.RspMarketCommodity;
import marketfront.api.Models.RspMarketContractOuterClass.RspMarketContract;
import marketfront.api.Models.RspMarketExchangeOuterClass.RspMarketExchange;

import app.ui.dialog.MarketCache;

public class MyCollectContractManageActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack, ivArrow;
    private LinearLayout llExpand, llContainer;
    private Context context;

    private List<RspMarketExchange> exchanges = new ArrayList<>();
    private List<RspMarketContract> contracts = new ArrayList<>();
    private List<RspMarketCommodity> commodities = new ArrayList<>();
    /**
     * Looked up by exchange number followed directly by commodity number; replaced in initViews
     * when the cache has commodities.
     */
    private Map<String, RspMarketCommodity> commodityMap = new HashMap<String, RspMarketCommodity>();

    /**
     * Assumes each child of llContainer is a LinearLayout whose first child is a LinearLayout with
     * the arrow ImageView at index 1, and whose second child is the part to show or hide; any
     * other structure fails the casts.
     */
    private void setAllExpanded(boolean expanded) {
        int childCount = llContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            LinearLayout group = (LinearLayout) llContainer.getChildAt(i);
            View view = group.getChildAt(1);
            LinearLayout layout = (LinearLayout) group.getChildAt(0);
            ImageView imageView = (ImageView) layout.getChildAt(1);
            // Uses the same arrow drawable for each state as the per-exchange toggle.
            if (expanded) {
                view.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.jiantouxia);
            } else {
                view.setVisibility(View.GONE);
                imageView.setImageResource(R.drawable.youjiantou);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_collect_manage;
    }

    @Override
    protected void initViews() {
        /**
         * 获取交易所，商品，和合约数据
         */
        List<RspMarketExchange> exchanges = MarketCache.getInstance().getExchanges();
        // These locals shadow the fields of the same names; the fields are filled from them below.
        ArrayList<RspMarketContract> contracts = MarketCache.getInstance().getContracts();
        List<RspMarketCommodity> commodities = MarketCache.getInstance().getCommodities();

        //没有获取到数据
        if (exchanges == null || contracts == null || commodities == null)
            ToastUtils.showShortToast(context, "没有数据，请检查网络连接");
        else{
            this.exchanges.addAll(exchanges);
            this.contracts.addAll(contracts);
            // The map is cleared and only replaced when commodities is non-empty; with an empty
            // list every lookup below returns null and each strip holds just the "全部" entry.
            commodityMap .clear();
            if (!commodities.isEmpty()) {
                commodityMap = CommodityBeanHelper.toCommodityMap(commodities);
            }
            // One section per exchange, appended in cache order.
            for (int i = 0; i < this.exchanges.size(); i++) {
                View view = View.inflate(context, R.layout.item_collect_contract_manage_list, null);
                final LinearLayout ll_item_content;//合约列表父Linearlayout

                LinearLayout ll_exchange;//交易所点击组件
                TextView tv_exchange_name;//交易所名称
                final ImageView iv_arrow;//箭头
                final RecyclerView recyclerView;
                final GridView gv_contract;
                ll_exchange = view.findViewById(R.id.ll_exchange);
                tv_exchange_name = view.findViewById(R.id.tv_exchange_name);
                iv_arrow = view.findViewById(R.id.iv_arrow);
                recyclerView = view.findViewById(R.id.recyclerView);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                recyclerView.setLayoutManager(layoutManager);
                // Horizontal, so the commodities scroll side by side above the grid.
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                gv_contract = view.findViewById(R.id.gv_contract);
                ll_item_content = view.findViewById(R.id.ll_item_content);

                final ArrayList<RspMarketContract> exchangeContracts = new ArrayList<>();
                //此交易所的所有合约
                if(this.contracts!=null&&!this.contracts.isEmpty()) {
                    // A contract joins a section only when its exchange number equals that
                    // exchange's; a contract whose exchange is not in the list shows in no
                    // section.
                    for (int j = 0; j < this.contracts.size(); j++) {
                        if (this.contracts.get(j).getExchangeNo().equals(this.exchanges.get(i).getExchangeNo())) {
                            exchangeContracts.add(this.contracts.get(j));
                        }
                    }
                }

                final ArrayList<RspMarketCommodity> commodityItems = new ArrayList<>();//创建集合封装商品数据(用于主要控件数据显示)
                commodityItems.add(RspMarketCommodity.getDefaultInstance());//在展示的时候 添加一个"全部" 这个固定的数据
                // Records every key seen, even when commodityMap has no entry and the value put is
                // null, so containsKey still blocks a second attempt for that key.
                Map<String,RspMarketCommodity> map = new HashMap<>();
                map.clear();
                // Each commodity is added once, in the order of its first contract. The entry
                // added is what commodityMap holds for that key, if it holds one.
                for (int j = 0; j < exchangeContracts.size(); j++) {
                    // Example: contracts with commodity keys A, B, A give commodityItems =
                    // [placeholder, A, B]; if commodityMap lacks B, the result is [placeholder,
                    // A].
                    if (!map.containsKey(exchangeContracts.get(j).getExchangeNo()+exchangeContracts.get(j).getCommodityNo())) {
                        map.put(exchangeContracts.get(j).getExchangeNo()+exchangeContracts.get(j).getCommodityNo(), commodityMap.get(exchangeContracts.get(j).getExchangeNo() + exchangeContracts.get(j).getCommodityNo()));
                        if (commodityMap.get(exchangeContracts.get(j).getExchangeNo() + exchangeContracts.get(j).getCommodityNo()) != null) {
                            commodityItems.add(commodityMap.get(exchangeContracts.get(j).getExchangeNo() + exchangeContracts.get(j).getCommodityNo()));
                        }
                    }
                }
                CommodityAdapter commodityAdapter = new CommodityAdapter(commodityItems);
                tv_exchange_name.setText(this.exchanges.get(i).getExchangeName());

                // Each section gets its own listener capturing its own commodityItems and
                // exchangeContracts, so selections never mix sections. Position 0 shows every
                // contract of the exchange. Any other position keeps the contracts whose exchange
                // number plus commodity number equals the selected commodity's, and every click
                // builds a new ContractAdapter.
                final OnItemClickListener itemClickListener = new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        RspMarketCommodity rspMarketCommodity = commodityItems.get(position);
                        ArrayList<RspMarketContract> contracts1 = new ArrayList<>();
                        ContractAdapter contractAdapter;
                        //"全部"
                        if(position==0){
                            contractAdapter = new ContractAdapter(context, exchangeContracts);
                        }else {
                            for (int j = 0; j < exchangeContracts.size(); j++) {
                                if ((exchangeContracts.get(j).getExchangeNo() + exchangeContracts.get(j).getCommodityNo()).equals(rspMarketCommodity.getExchangeNo() + rspMarketCommodity.getCommodityNo())) {
                                    contracts1.add(exchangeContracts.get(j));
                                }
                            }
                            contractAdapter = new ContractAdapter(context, contracts1);
                        }
                        gv_contract.setAdapter(contractAdapter);
                    }
                };
                // Fills the grid with all of the exchange's contracts before any click, matching
                // the adapter, which starts with index 0 marked selected.
                itemClickListener.onItemClick(0);//默认为0
                recyclerView.setAdapter(commodityAdapter);
                // onBindViewHolder attaches row click handlers only when a listener is set, so
                // this must be set before rows are bound.
                commodityAdapter.setOnItemClickListener(itemClickListener);
                // Toggles only this section; the header tag is not changed.
                ll_exchange.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ll_item_content.getVisibility() == View.VISIBLE) {
                            ll_item_content.setVisibility(View.GONE);
                            iv_arrow.setImageResource(R.drawable.youjiantou);
                        } else {
                            ll_item_content.setVisibility(View.VISIBLE);
                            iv_arrow.setImageResource(R.drawable.jiantouxia);
                        }
                    }
                });
                // setAllExpanded walks these added views by index.
                llContainer.addView(view);
            }
        }
    }

    @Override
    protected void initData() {
        // Must be set before initViews, which uses it to inflate sections, build adapters and show
        // the toast.
        context = this;
        ivBack = findViewById(R.id.iv_back);
        ivArrow = findViewById(R.id.iv_jiantou);
        llExpand = findViewById(R.id.ll_exp);
        llContainer = findViewById(R.id.ll_container);
        ivBack.setOnClickListener(this);
        llExpand.setOnClickListener(this);
        // Tag 1 marks the expanded state, paired with the arrow drawable set next; onClick flips
        // it between 1 and 0.
        llExpand.setTag(1);
        ivArrow.setImageResource(R.drawable.jiantouxia);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_exp:
                // The tag holds an autoboxed int from setTag, so the cast works. On 0 (collapsed)
                // the click expands every section and stores 1; otherwise it collapses them and
                // stores 0.
                if ((Integer) llExpand.getTag() == 0) {
                    ivArrow.setImageResource(R.drawable.jiantouxia);
                    setAllExpanded(true);
                    llExpand.setTag(1);
                } else {
                    ivArrow.setImageResource(R.drawable.youjiantou);
                    setAllExpanded(false);
                    llExpand.setTag(0);
                }
                break;
        }
    }

    /**
     * Receives the adapter position of a clicked commodity; position 0 is the "全部" entry.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    //商品Adapter
    class CommodityAdapter extends RecyclerView.Adapter<CommodityAdapter.CommodityViewHolder> {

        private OnItemClickListener listener = null;
        /**
         * One flag per entry, parallel to commodities by index; for the lists built in initViews,
         * which always hold the placeholder, exactly one is true after construction and after each
         * click.
         */
        private List<Boolean> selectedFlags;

        ArrayList<RspMarketCommodity> commodities;

        /**
         * Keeps the caller's list itself and marks index 0 as selected.
         */
        public CommodityAdapter(ArrayList<RspMarketCommodity> commodities) {
            this.commodities = commodities;
            this.selectedFlags = new ArrayList<>();
            for (int i = 0; i < commodities.size(); i++) {
                if (i == 0) {
                    selectedFlags.add(true);
                } else
                    selectedFlags.add(false);
            }
        }

        @Override
        public CommodityAdapter.CommodityViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new CommodityAdapter.CommodityViewHolder(LayoutInflater.from(context).inflate(R.layout.item_commodity, viewGroup, false));
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onBindViewHolder(CommodityAdapter.CommodityViewHolder holder, final int position) {
            // Position 0 always reads "全部", whatever its data holds.
            if (position == 0) {
                holder.nameView.setText("全部");
            } else if (commodities.get(position).getCommodityName() != null) {
                holder.nameView.setText(commodities.get(position).getCommodityName());
            } else {
                holder.nameView.setText("");
            }
            Log.e("onBindViewHolder: ", "/*/*/*//*" + commodities.get(position).getCommodityName());
            if (listener != null) {
                // A click clears every flag, marks this position, rebinds all rows so the colors
                // update, then reports the position to the listener.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.M)
                    @Override
                    public void onClick(View v) {
                        for (int i = 0; i < selectedFlags.size(); i++) {
                            selectedFlags.set(i, false);
                        }
                        selectedFlags.set(position, true);
                        notifyDataSetChanged();
                        listener.onItemClick(position);//点击后返回此商品的位置
                    }
                });
            }
            // The selected entry uses the "other" color and every other entry uses white.
            boolean flag = selectedFlags.get(position);
            if (flag) {
                holder.nameView.setTextColor(getResources().getColor(R.color.other));
            } else {
                holder.nameView.setTextColor(getResources().getColor(R.color.white));
            }
        }

        /**
         * 设置点击监听
         */
        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            // Includes the "全部" placeholder at index 0.
            return commodities.size();
        }

        class CommodityViewHolder extends RecyclerView.ViewHolder {

            TextView nameView;

            public CommodityViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.tv_name);
            }
        }

    }

}
