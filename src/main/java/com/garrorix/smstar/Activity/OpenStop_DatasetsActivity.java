/*
 * Shows exchanges from MarketCache in a left list and, for the tapped exchange, its commodities in
 * a right list, then writes the commodity beans back to the cache when the screen stops. initData
 * reads the cache and turns the bean list into commodityMap through CommodityBeanHelper. Only when
 * exchanges exist does it create both adapters and wire a left-list click to refill the right
 * list. initViews does nothing unless initData has already created the adapters, and then it shows
 * the first exchange's commodities. Every filter pass reads commodityMap and onStop saves its
 * values, so that map is the state this screen edits and persists.
 */
package com.garrorix.smstar.Activity;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.CommodityBeanHelper;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Adapter.OpenStop_DatasetLeftAdapter;
import com.garrorix.smstar.Adapter.OpenStop_DatasetsRightAdapter;
import com.garrorix.smstar.Bean.Commoditybeans;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import widget.RecyclerSetup;

import marketfront.api.Models.RspMarketCommodityOuterClass;
import marketfront.api.Models.RspMarketExchangeOuterClass;

import app.ui.dialog.MarketCache;

public class OpenStop_DatasetsActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView exchangeList, rightList;
    public List<Commoditybeans> commodityList;
    private List<RspMarketExchangeOuterClass.RspMarketExchange> exchanges;
    private ArrayList<RspMarketCommodityOuterClass.RspMarketCommodity> commodities;
    private OpenStop_DatasetLeftAdapter leftAdapter;
    private OpenStop_DatasetsRightAdapter rightAdapter;
    private ImageView backButton;
    /**
     * Starts empty and is replaced only when the cache holds beans, so with no beans every filter
     * returns an empty list and onStop writes an empty list back.
     */
    private Map<String,Commoditybeans> commodityMap = new HashMap<>();
    /**
     * One list object is reused for every filter result and refilled in place rather than
     * allocated again.
     */
    private List<Commoditybeans> selectedCommodities = new ArrayList<>();
    private Handler handler10 = new Handler();

    @Override
    public int getLayoutId() {
        return R.layout.opendatasetting;
    }

    @Override
    protected void initViews() {
        if(leftAdapter!=null && exchanges!=null && !exchanges.isEmpty()){
            leftAdapter.setExchanges(exchanges);
        }
        if(rightAdapter!=null && exchanges!=null && !exchanges.isEmpty()){
            rightAdapter.setCommodities(loadCommoditiesByExchange(exchanges.get(0).getExchangeNo()));
        }
    }

    /**
     * Returns selectedCommodities itself, so results from two calls are the same object and both
     * hold only the later exchange's commodities.
     */
    public List<Commoditybeans> loadCommoditiesByExchange(String exchangeNo) {
        if (commodityMap != null) {
            selectedCommodities.clear();
            // 使用公共方法获取指定交易所的商品列表
            selectedCommodities.addAll(CommodityBeanHelper.filterByExchange(exchangeNo, commodityMap));
        }
        return selectedCommodities;
    }

    @Override
    protected void initData() {
        MarketCache cache = MarketCache.getInstance();
        commodityList = cache.getCommoditybeansList();
        if(commodityList != null && !commodityList.isEmpty()) {
            commodityMap.clear();
            commodityMap = CommodityBeanHelper.toMap(this, commodityList);
        }
        exchanges=cache.getExchanges();
        commodities=cache.getCommodities();

        exchangeList = findViewById(R.id.exchange_list);
        rightList = findViewById(R.id.right_list);

        RecyclerSetup.setup(this, exchangeList);
        RecyclerSetup.setup(this, rightList);

        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);

        // 有交易所数据时才创建适配器
        if (exchanges != null && !exchanges.isEmpty()) {
            leftAdapter = new OpenStop_DatasetLeftAdapter(this);
            exchangeList.setAdapter(leftAdapter);

            rightAdapter = new OpenStop_DatasetsRightAdapter(this);
            rightList.setAdapter(rightAdapter);

            // 点击左侧交易所时刷新右侧商品
            leftAdapter.setListener(new OpenStop_DatasetLeftAdapter.OnItemClickListener() {
                // The position indexes exchanges directly, which holds because initViews hands
                // leftAdapter this same list.
                @Override
                public void onItemClick(View view, int position) {
                    // 1. 通知左侧适配器选中项
                    leftAdapter.setSelectedPosition(position);
                    // 2. 清空原有的数据
                    selectedCommodities.clear();
                    // 3. 获取选中的交易所编号
                    String exchangeNo = exchanges.get(position).getExchangeNo();
                    // 4. 加载该交易所对应的商品
                    rightAdapter.setCommodities(loadCommoditiesByExchange(exchangeNo));
                }
            });
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onStop has already stored a separate list built from commodityMap, so clearing the list
        // read in initData does not empty that saved list.
        if(commodityList != null && !commodityList.isEmpty()) {
            commodityList.clear();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        List<Commoditybeans> result = new ArrayList<>();
        // HashMap iteration has no fixed order, so the saved list need not follow the order of
        // commodityList.
        for (Map.Entry<String, Commoditybeans> entry : commodityMap.entrySet()) {
            result.add(entry.getValue());
        }
        MarketCache cache = MarketCache.getInstance();
        cache.setCommodityBeans(result);
    }

    /**
     * Returns the live map, not a copy, so edits made through it are what onStop writes to the
     * cache.
     */
    public Map<String, Commoditybeans> getCommodityMap() {
        return commodityMap;
    }
}
