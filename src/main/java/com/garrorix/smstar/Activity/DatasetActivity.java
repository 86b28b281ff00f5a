/*
 * Shows cached exchanges in a left list and, in a right list, the commodity beans that belong to
 * the selected exchange; all of it is read from MarketCache. initData turns the cached beans into
 * a map keyed by string and finds the views. It creates both adapters, and a tap handler that
 * refilters the map, only when there is at least one exchange. initViews fills the adapters and
 * starts the right list on the first exchange. Every onStop writes the map's values back to
 * MarketCache, so changes made to beans reached through getCommodityMap are kept.
 */
package com.garrorix.smstar.Activity;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.CommodityBeanHelper;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Adapter.Dataset_LeftAdapter;
import com.garrorix.smstar.Adapter.Dataset_RightAdapter;
import com.garrorix.smstar.Bean.Commoditybean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import widget.RecyclerSetup;

import marketfront.api.Models.RspMarketCommodityOuterClass;
import marketfront.api.Models.RspMarketExchangeOuterClass;

import app.ui.dialog.MarketCache;

public class DatasetActivity extends BaseActivity implements View.OnClickListener{

    private ImageView backButton;

    private RecyclerView exchangeListView;


    private Dataset_LeftAdapter leftAdapter;

    private List<RspMarketExchangeOuterClass.RspMarketExchange> exchanges;

    private ArrayList<RspMarketCommodityOuterClass.RspMarketCommodity> commodities;

    private Dataset_RightAdapter rightAdapter;

    private RecyclerView rightListView;
    private List<Commoditybean> commodityBeans;
    private ArrayList<Commoditybean> selectedCommodities = new ArrayList<>();
    /**
     * Stays empty when the cache has no beans, so every exchange then shows no commodities;
     * otherwise initData replaces it with the map CommodityBeanHelper.toMap returns.
     */
    private Map<String, Commoditybean> commodityMap = new HashMap<>();
    private Handler handler = new Handler();

    /**
     * Returns the field itself, not a copy, so callers change the same entries that onStop saves.
     */
    public  Map<String, Commoditybean> getCommodityMap(){
        return commodityMap;}

    @Override
    public int getLayoutId() {
        return R.layout.datasetlayout;
    }

    /**
     * Clears one shared list, refills it with the beans CommodityBeanHelper matches to exchangeNo,
     * and returns that same list object each time. An exchange with no matching beans yields an
     * empty list.
     */
    public ArrayList<Commoditybean> loadCommoditiesByExchange(String exchangeNo) {
        if (commodityMap != null) {
            selectedCommodities.clear();
            selectedCommodities.addAll(CommodityBeanHelper.filterByExchange(exchangeNo, commodityMap));

        }
        return selectedCommodities;
    }
    @Override
    protected void initViews() {
        // Each step is skipped while its adapter is null, which stays so whenever initData found
        // no exchanges.
        if (leftAdapter != null && exchanges != null) {
            leftAdapter.setItems(exchanges);
        }
        if (rightAdapter != null && exchanges != null && !exchanges.isEmpty()) {
            String defaultExchangeNo = exchanges.get(0).getExchangeNo();
            rightAdapter.setItems(loadCommoditiesByExchange(defaultExchangeNo));
        }
    }

    @Override
    protected void initData() {
        commodityBeans = MarketCache.getInstance().getCommoditybeanList();
        if(commodityBeans!=null&&!commodityBeans.isEmpty()){
            commodityMap.clear();
            commodityMap= CommodityBeanHelper.toMap(this,commodityBeans);
        }
        exchanges = MarketCache.getInstance().getExchanges();
        commodities = MarketCache.getInstance().getCommodities();

        exchangeListView=findViewById(R.id.exchange_list);
       RecyclerSetup.setup(this,exchangeListView);

        rightListView = findViewById(R.id.right_list);
        RecyclerSetup.setup(this,rightListView);

        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);

        // With no exchanges neither adapter is created, so both lists stay empty and no tap
        // handler is set.
        if(exchanges!=null&&!exchanges.isEmpty()){

            leftAdapter = new Dataset_LeftAdapter(this);
            exchangeListView.setAdapter(leftAdapter);


            rightAdapter = new Dataset_RightAdapter(this);
            rightListView.setAdapter(rightAdapter);

            leftAdapter.setListener(new Dataset_LeftAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int po) {
                    // The row position indexes straight into exchanges, the list given to the left
                    // adapter; e.g. tapping row 2 loads the commodities for exchanges.get(2).
                    leftAdapter.setSelectedPosition(po);
                    selectedCommodities.clear();
                    RspMarketExchangeOuterClass.RspMarketExchange exchange = exchanges.get(po);
                    String exchangeNo = exchange.getExchangeNo();
                    rightAdapter.setItems(loadCommoditiesByExchange(exchangeNo));
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(commodityBeans!=null&&!commodityBeans.isEmpty()){
            commodityBeans.clear();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Copies the map's values, in the map's iteration order, into a fresh list and stores it
        // as the cache's bean list. This runs on every stop, not only when the screen closes.
        List<Commoditybean> commodityBeans=new ArrayList<>();
        for (String key : commodityMap.keySet()) {
            Commoditybean commoditybean = commodityMap.get(key);
            commodityBeans.add(commoditybean);
        }
        MarketCache.getInstance().saveCommodityBeans(commodityBeans);
    }
}
