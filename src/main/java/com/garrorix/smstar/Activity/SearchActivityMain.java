/*
 * Lets the user search the cached market contracts and opens the market screen for the one picked.
 * initData loads the cached contracts and the favorites, builds the list adapter through
 * initListView, and then hooks up the search field, the two tabs and the row click. initViews
 * gathers the contracts flagged as primary from marketContracts, so it only finds any if
 * marketContracts is already loaded when it runs. A click on either tab flips one of two flags and
 * rebuilds the adapter over the list for that pair, and typed text filters whichever adapter is
 * current. A picked row starts MarketActivity with the contract and its row position, then this
 * screen finishes.
 */
package com.garrorix.smstar.Activity;

import ML.Models.Trade.RspContractOuterClass;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.market.search.ContractSearchAdapter;
import app.ui.dialog.MarketCache;
import app.ui.dialog.SharedPrefs;
import app.util.FavoriteManager;
import app.util.ToastUtils;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Search.ClearEditText;

import java.util.ArrayList;
import java.util.List;

import marketfront.api.Models.RspMarketContractOuterClass;

public class SearchActivityMain extends BaseActivity implements View.OnClickListener {
    private ClearEditText searchInput;//搜索文本输入框
    private ListView resultList;//搜索结果listview
    /*--------------------- 源数据 -------------------------*/
    private List<RspMarketContractOuterClass.RspMarketContract> marketContracts;// 行情合约
    /**
     * Refetched from FavoriteManager in several tab branches; the casts need the manager to return
     * an ArrayList, or they throw ClassCastException.
     */
    private ArrayList<RspMarketContractOuterClass.RspMarketContract> watchList;//自选列表
    private String userName;
    private ImageView backButton;
    private TextView myTab;
    private TextView mainTab;
    private ContractSearchAdapter adapter;
    /**
     * Together with mainTabSelected this picks the shown list: neither set shows every market
     * contract, main alone shows primary contracts, my alone shows favorites, and both set shows
     * favorites that are also primary.
     */
    private boolean myTabSelected = false;
    private boolean mainTabSelected = false;
    /**
     * Begins as a copy of marketContracts and is the startup adapter's first list; tab clicks
     * clear and refill it, but their adapters are built over other lists.
     */
    List<RspMarketContractOuterClass.RspMarketContract> displayedContracts = new ArrayList<>();//显示给用户看的数据集合
    //主力合约
    ArrayList<RspMarketContractOuterClass.RspMarketContract> primaryContracts = new ArrayList<>();
    /**
     * Copy of the favorites made in initData and used as most adapters' second list; initListView
     * may drop primary-serial entries from it in place without touching watchList.
     */
    private ArrayList<RspMarketContractOuterClass.RspMarketContract> adapterSource = new ArrayList<>();
    List<RspContractOuterClass.RspContract> contracts = new ArrayList<>();


    /**
     * Each tab click is a state transition on the two flags. Each branch that goes through builds
     * a new adapter via initListView, calls setContracts and notifyDataSetChanged on it, and sets
     * the tab background to not_market_light when selecting or to transparent when clearing.
     * Returning early leaves both flags unchanged, including when no adapter exists yet.
     */
    @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.main:
                            // Both tabs on: clearing main leaves only my, so the freshly fetched
                            // favorites are shown.
                            if (mainTabSelected && myTabSelected) {
                                watchList = (ArrayList<RspMarketContractOuterClass.RspMarketContract>) FavoriteManager.getInstance().getWatchList();
                                if(adapter==null){
                                    return;
                                }
                                // When something is displayed, this path rebuilds, logs the
                                // favorites count and returns; the later branches run only when
                                // displayedContracts is empty.
                                if (displayedContracts != null && !displayedContracts.isEmpty() ) {
                                    boolean isPrimary = displayedContracts.get(0).getIsPrimary();
                                    displayedContracts.clear();
                                    displayedContracts.addAll(watchList);
                                    initListView(watchList,adapterSource);
                                    adapter.setContracts(watchList);
                                    adapter.notifyDataSetChanged();
                                    mainTabSelected = false;
                                    mainTab.setBackgroundColor(getResources().getColor(R.color.transparent));
                                    Log.e("onClick: ", watchList.size() + "..0.0");
                                    return;
                                } else if (watchList == null||watchList.isEmpty()) {
                                    return;
                                }else {
                                    initListView(watchList, adapterSource);
                                    adapter.setContracts(watchList);
                                }
                                adapter.notifyDataSetChanged();
                                mainTabSelected = false;
                                mainTab.setBackgroundColor(getResources().getColor(R.color.transparent));
                            } else if (mainTabSelected && !myTabSelected) {

                                // Only main on: clearing it shows the full market list again.
                                if(adapter==null){
                                    return;
                                }
                                // This branch and the code after it rebuild the same way; this one
                                // also refills displayedContracts and logs before returning.
                                if (displayedContracts != null && !displayedContracts.isEmpty()) {
                                    boolean isPrimary = displayedContracts.get(0).getIsPrimary();
                                    displayedContracts.clear();
                                    displayedContracts.addAll(marketContracts);
                                    initListView(marketContracts, adapterSource);
                                    adapter.setContracts(marketContracts);
                                    adapter.notifyDataSetChanged();
                                    mainTabSelected = false;
                                    mainTab.setBackgroundColor(getResources().getColor(R.color.transparent));
                                    Log.e("onClick: ", "++++++++");
                                    return;
                                }
                                initListView(marketContracts, adapterSource);
                                adapter.setContracts(marketContracts);
                                adapter.notifyDataSetChanged();
                                mainTabSelected = false;
                                mainTab.setBackgroundColor(getResources().getColor(R.color.transparent));
                            } else if (!mainTabSelected && myTabSelected) {
                                // Only my on: turning main on keeps just the favorites that are
                                // also primary contracts.
                                ArrayList<RspMarketContractOuterClass.RspMarketContract> primaryList = new ArrayList<>();
                                watchList = (ArrayList<RspMarketContractOuterClass.RspMarketContract>) FavoriteManager.getInstance().getWatchList();
                                if (watchList != null) {
                                    for (int j = 0; j < watchList.size(); j++) {
                                        for (int k = 0; k < primaryContracts.size(); k++) {

                                            // The key is exchange, commodity and contract number
                                            // joined, e.g. "DCE"+"m"+"2409" becomes "DCEm2409" on
                                            // both sides. Each favorite is added once per primary
                                            // contract with an equal key, and a null watchList
                                            // yields an empty primaryList.
                                            if ((watchList.get(j).getExchangeNo() + watchList.get(j).getCommodityNo() + watchList.get(j).getContractNo())
                                                    .equals(primaryContracts.get(k).getExchangeNo() + primaryContracts.get(k).getCommodityNo() + primaryContracts.get(k).getContractNo())) {
                                                primaryList.add(watchList.get(j));
                                                Log.e("onClick: ", (watchList.get(j).getExchangeNo() + watchList.get(j).getCommodityNo() + watchList.get(j).getContractNo()).equals(primaryContracts.get(k).getExchangeNo() + primaryContracts.get(k).getCommodityNo() + primaryContracts.get(k).getContractNo()) + "....");
                                            }
                                        }
                                    }
                                }
                                if(adapter==null){
                                    return;
                                }
                                if (displayedContracts != null && !displayedContracts.isEmpty()) {
                                    boolean isPrimary = displayedContracts.get(0).getIsPrimary();
                                    displayedContracts.clear();
                                    displayedContracts.addAll(primaryList);
                                }
                                // The same primaryList serves as both adapter lists, so
                                // initListView prunes it twice and adapterSource is not passed
                                // here.
                                initListView(primaryList, primaryList);
                                adapter.setContracts(primaryList);
                                adapter.notifyDataSetChanged();
                                mainTabSelected = true;
                                mainTab.setBackgroundColor(getResources().getColor(R.color.not_market_light));
                            } else {
                                // Neither tab on: turning main on lists every primary contract.
                                if(adapter==null){
                                    return;
                                }
                                if (displayedContracts != null && !displayedContracts.isEmpty()) {
                                    boolean isPrimary = displayedContracts.get(0).getIsPrimary();
                                    displayedContracts.clear();
                                    displayedContracts.addAll(primaryContracts);
                                }
                                initListView(primaryContracts, adapterSource);
                                adapter.setContracts(primaryContracts);
                                adapter.notifyDataSetChanged();
                                mainTabSelected = true;
                                mainTab.setBackgroundColor(getResources().getColor(R.color.not_market_light));
                            }

                            break;
                        case R.id.my:
                            // Both on: clearing my leaves main alone, so every primary contract is
                            // listed.
                            if (myTabSelected && mainTabSelected) {
                                if(adapter==null){
                                    return;
                                }
                                // With something displayed, the rebuild happens here and returns;
                                // otherwise the else branch does the same rebuild without touching
                                // displayedContracts.
                                if (displayedContracts != null && !displayedContracts.isEmpty()) {
                                    boolean isPrimary = displayedContracts.get(0).getIsPrimary();
                                    displayedContracts.clear();
                                    displayedContracts.addAll(primaryContracts);
                                    initListView(primaryContracts, adapterSource);
                                    adapter.setContracts(primaryContracts);
                                    adapter.notifyDataSetChanged();
                                    myTabSelected = false;
                                    myTab.setBackgroundColor(getResources().getColor(R.color.transparent));
                                    Log.e("onClick: ", "/*/**");
                                    return;
                                } else {
                                    initListView(primaryContracts, adapterSource);
                                    adapter.setContracts(primaryContracts);
                                }
                                adapter.notifyDataSetChanged();
                                myTabSelected = false;
                                myTab.setBackgroundColor(getResources().getColor(R.color.transparent));

                            } else if (myTabSelected && !mainTabSelected) {
                                // Only my on: clearing it goes back to all market contracts.
                                if(adapter==null){
                                    return;
                                }
                                if (displayedContracts != null && !displayedContracts.isEmpty()) {
                                    boolean isPrimary = displayedContracts.get(0).getIsPrimary();
                                    displayedContracts.clear();
                                    displayedContracts.addAll(marketContracts);
                                }
                                initListView(marketContracts, adapterSource);
                                adapter.setContracts(marketContracts);
                                adapter.notifyDataSetChanged();
                                myTabSelected = false;
                                myTab.setBackgroundColor(getResources().getColor(R.color.transparent));
                            } else if (!myTabSelected && mainTabSelected) {
                                // Only main on: turning my on lists favorites that match a primary
                                // contract by the same joined key, with adapterSource as the
                                // second list.
                                ArrayList<RspMarketContractOuterClass.RspMarketContract> primaryList = new ArrayList<>();
                                watchList = (ArrayList<RspMarketContractOuterClass.RspMarketContract>) FavoriteManager.getInstance().getWatchList();
                                if (watchList != null) {
                                    for (int j = 0; j < watchList.size(); j++) {
                                        for (int k = 0; k < primaryContracts.size(); k++) {

                                            if ((watchList.get(j).getExchangeNo() + watchList.get(j).getCommodityNo() + watchList.get(j).getContractNo())
                                                    .equals(primaryContracts.get(k).getExchangeNo() + primaryContracts.get(k).getCommodityNo() + primaryContracts.get(k).getContractNo())) {
                                                primaryList.add(watchList.get(j));
                                                Log.e("onClick: ", (watchList.get(j).getExchangeNo() + watchList.get(j).getCommodityNo() + watchList.get(j).getContractNo()).equals(primaryContracts.get(k).getExchangeNo() + primaryContracts.get(k).getCommodityNo() + primaryContracts.get(k).getContractNo()) + "....");
                                            }
                                        }
                                    }
                                }
                                if(adapter==null){
                                    return;
                                }
                                if (displayedContracts != null && !displayedContracts.isEmpty()) {
                                    boolean isPrimary = displayedContracts.get(0).getIsPrimary();
                                    displayedContracts.clear();
                                    displayedContracts.addAll(primaryList);
                                }
                                initListView(primaryList, adapterSource);
                                adapter.setContracts(primaryList);
                                adapter.notifyDataSetChanged();
                                myTabSelected = true;
                                myTab.setBackgroundColor(getResources().getColor(R.color.not_market_light));


                            } else {
                                // Neither on: turning my on lists the favorites as fetched now;
                                // when there are none, a short toast appears and my stays
                                // unselected.
                                watchList = (ArrayList<RspMarketContractOuterClass.RspMarketContract>) FavoriteManager.getInstance().getWatchList();
                                if(adapter==null){
                                    return;
                                }
                                if (watchList != null && !watchList.isEmpty()) {
                                    displayedContracts.clear();
                                    displayedContracts.addAll(watchList);
                                    initListView(watchList,adapterSource);
                                    adapter.setContracts(watchList);

                                } else {
                                    ToastUtils.showShortToast(this, "自选列表为空");
                                    return;
                                }
                                adapter.notifyDataSetChanged();
                                myTabSelected = true;
                                myTab.setBackgroundColor(getResources().getColor(R.color.not_market_light));

                            }



                            break;


                    }
             }
        /**
         * Removes every primary-serial contract from both lists in place, then installs a new
         * ContractSearchAdapter over rspMarketContracts with watchList as its second list. Because
         * it edits the lists it is given, fields like marketContracts, primaryContracts and
         * adapterSource lose those entries permanently after passing through. Typed search text is
         * applied again, so a tab change keeps the current filter.
         */
        private void initListView(List<RspMarketContractOuterClass.RspMarketContract> rspMarketContracts, List<RspMarketContractOuterClass.RspMarketContract> watchList) {
            //先剔除主力连续合约
            for (int i = 0; i < watchList.size(); i++) {
                boolean isPrimarySerial = watchList.get(i).getIsPrimarySerial();
                if (isPrimarySerial) {
                    watchList.remove(i);
                    // Moving i back rechecks the element that slid into the freed index. With [A,
                    // B, C] where A and B are serial, removing A at 0 moves B to 0, and i-- makes
                    // the next pass test B.
                    i--;
                }
            }
            for (int j = 0; j < rspMarketContracts.size(); j++) {
                boolean isPrimarySerial = rspMarketContracts.get(j).getIsPrimarySerial();
                if (isPrimarySerial) {
                    rspMarketContracts.remove(j);
                    j--;
                }
            }
            // Logs how many contracts remain after pruning.
            Log.e( "initListView: ",rspMarketContracts.size()+"/*/*");

            // Replacing the field is what lets the text watcher and row click reach the newest
            // adapter, since both read the field when they run.
            adapter = new ContractSearchAdapter(this, rspMarketContracts, watchList);
            resultList.setAdapter(adapter);
            if (searchInput.getText().length() > 0) {
                adapter.getFilter().filter(searchInput.getText());
            }
        }


    /**
     * Registered once in initData after initListView has created the adapter; onTextChanged uses
     * the adapter without a null check.
     */
    private void addSearchTextWatcher() {
        //对搜索添加监听
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

               // A tab click installs a new adapter; initListView reapplies the typed text to it.
               adapter.getFilter().filter(s);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.searchlayout;
    }

    /**
     * Adds each contract whose primary flag is set to primaryContracts. It depends on
     * marketContracts, which initData assigns, so it adds nothing if it runs first, and it appends
     * again on each call without clearing.
     */
    @Override
    protected void initViews() {
        //过滤主力合约
        if (marketContracts != null && !marketContracts.isEmpty()) {
            for (int i = 0; i < marketContracts.size(); i++) {
                if (marketContracts.get(i).getIsPrimary()) {
                    primaryContracts.add(marketContracts.get(i));
                }
            }
        }
    }


    /**
     * Loads the cached contracts and favorites, shows every market contract with a copy of the
     * favorites as the second list, and registers the listeners only once the adapter exists.
     */
    @Override
    protected void initData() {
        searchInput = (ClearEditText) findViewById(R.id.et_search);
        resultList = (ListView) findViewById(R.id.user_list);
        backButton = findViewById(R.id.back);
        mainTab = findViewById(R.id.main);
        myTab = findViewById(R.id.my);
        marketContracts = MarketCache.getInstance().getContracts();
        // A missing cache becomes an empty list, so later size checks and addAll calls never see
        // null.
        if (marketContracts == null) {
            marketContracts = new ArrayList<>();
        }
        userName = (String) SharedPrefs.get("UserName", "");
        watchList = (ArrayList<RspMarketContractOuterClass.RspMarketContract>) FavoriteManager.getInstance().getWatchList();
        // adapterSource is a separate copy, so initListView pruning it leaves this watchList
        // unchanged.
        if(watchList!=null){
            adapterSource.addAll(watchList);
        }
        if(marketContracts!=null&&marketContracts.size()!=0) {
            displayedContracts.addAll(marketContracts);
        }
          // Until the first tab click, the adapter works directly on displayedContracts.
          initListView(displayedContracts, adapterSource);
        addSearchTextWatcher();
        mainTab.setOnClickListener(this);
        myTab.setOnClickListener(this);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The contract comes from the adapter's own list, which after a tab click is the
                // list that click installed rather than displayedContracts.
                RspMarketContractOuterClass.RspMarketContract contract = adapter.getContracts().get(position);
                Intent intent = new Intent(SearchActivityMain.this, MarketActivity.class);
                intent.putExtra("rspcontract", contract);
                // The row index is sent along with the contract, and this screen finishes once
                // MarketActivity has been started.
                intent.putExtra("position", position);
                startActivity(intent);
                finish();
            }
        });


    }
}
