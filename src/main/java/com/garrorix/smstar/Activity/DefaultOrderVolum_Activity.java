/*
 * Pairs a list of cached exchanges with a list of the commodity beans filed under the selected
 * exchange. initData reads the bean list, exchanges and commodities from MarketCache, turns the
 * beans into a map keyed by string and finds the back button and both lists. Only when exchanges
 * exist does it create the two adapters and a left-row tap handler that refilters the map into the
 * right list. initViews fills the adapters and opens on the first exchange. Each onStop copies the
 * map's values back into MarketCache.
 */
package com.garrorix.smstar.Activity;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.CommodityBeanHelper;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Adapter.DefauleOrderVolum_LeftAdapter;
import com.garrorix.smstar.Adapter.DefaultOrderVolum_RightAdapter;
import com.garrorix.smstar.Bean.Commoditybean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import widget.RecyclerSetup;

import marketfront.api.Models.RspMarketCommodityOuterClass;
import marketfront.api.Models.RspMarketExchangeOuterClass;

import app.ui.dialog.MarketCache;

public class DefaultOrderVolum_Activity extends BaseActivity implements View.OnClickListener{
    private ImageView backButton;

    private RecyclerView exchangeListView;

    private RecyclerView rightListView;


    private List<RspMarketExchangeOuterClass.RspMarketExchange> exchanges;

    private ArrayList<RspMarketCommodityOuterClass.RspMarketCommodity> commodities;

    private List<Commoditybean> commodityBeans;

    private DefauleOrderVolum_LeftAdapter leftAdapter;
    private DefaultOrderVolum_RightAdapter rightAdapter;

    /**
     * Empty unless the cache holds beans; otherwise it is replaced by the map
     * CommodityBeanHelper.toMap returns, which both getCommodityMap and onStop use.
     */
    private Map<String, Commoditybean> commodityMap = new HashMap<String, Commoditybean>();
    private ArrayList<Commoditybean> selectedCommodities = new ArrayList<>();

    /**
     * Hands out the field itself, so entries a caller changes are the ones onStop later saves.
     */
    public Map<String, Commoditybean> getCommodityMap() {
        return commodityMap;
    }

    @Override
    public int getLayoutId() {

        return R.layout.activity_default_order_volum;
    }

    /**
     * Returns the same selectedCommodities object on every call, cleared and refilled with the
     * beans CommodityBeanHelper matches to exchangeNo; an exchange with no match gives an empty
     * list.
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
        // Both fills need the adapters that initData creates only for a non-empty exchanges list;
        // without them nothing happens here.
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
        // Each cache read is guarded, so a null bean list leaves the map empty and a null exchange
        // list leaves exchanges null.
        if(MarketCache.getInstance().getCommoditybeanList()!=null){
            commodityBeans = MarketCache.getInstance().getCommoditybeanList();
            if(commodityBeans!=null&&!commodityBeans.isEmpty()){
                commodityMap.clear();
                commodityMap= CommodityBeanHelper.toMap(this,commodityBeans);
            }
        }

        if (MarketCache.getInstance().getExchanges()!=null) {
            exchanges = MarketCache.getInstance().getExchanges();
        }
        if (MarketCache.getInstance().getCommodities() == null) {
            commodities = MarketCache.getInstance().getCommodities();
        }

        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);

        exchangeListView=findViewById(R.id.volume_exchange_list);
        RecyclerSetup.setup(this,exchangeListView);

        rightListView=findViewById(R.id.volume_right_list);
        RecyclerSetup.setup(this,rightListView);

        // Without exchanges the lists get no adapter and left-row taps get no handler.
        if(exchanges!=null&&!exchanges.isEmpty()){
            leftAdapter = new DefauleOrderVolum_LeftAdapter(this);
            exchangeListView.setAdapter(leftAdapter);

            rightAdapter = new DefaultOrderVolum_RightAdapter(this);
            rightListView.setAdapter(rightAdapter);

            leftAdapter.setListener(new DefauleOrderVolum_LeftAdapter.LeftItemClickListener() {
                @Override
                public void onItemClick(View view, int po) {
                    leftAdapter.setSelectedPosition(po);
                    selectedCommodities.clear();
                    // The row position is used directly as an index into exchanges, the same list
                    // the left adapter shows; e.g. row 0 loads the first exchange's commodities.
                    RspMarketExchangeOuterClass.RspMarketExchange exchange = exchanges.get(po);
                    String exchangeNo = exchange.getExchangeNo();
                    rightAdapter.setItems(loadCommoditiesByExchange(exchangeNo));
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back:
                this.finish();
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Rebuilds a list of every map value in the map's iteration order and saves it as the
        // cache's bean list; an empty map saves an empty list.
        List<Commoditybean> commodityBeans=new ArrayList<>();
        for (String key : commodityMap.keySet()) {
            Commoditybean commoditybean = commodityMap.get(key);
            commodityBeans.add(commoditybean);
        }
        MarketCache.getInstance().saveCommodityBeans(commodityBeans);
    }


}
