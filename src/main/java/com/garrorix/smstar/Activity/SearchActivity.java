/*
 * Lets the user search the cached market contracts and pick one, which is handed back to the
 * screen that started it. initData loads the cached contracts and the favorites, builds the list
 * adapter through initListView, and then wires the text watcher, the two tab buttons and the row
 * click. initViews separately gathers the contracts flagged as primary from marketContracts, so it
 * only finds any if marketContracts is already loaded when it runs. Each tab click flips one of
 * two flags and rebuilds the adapter over the list that fits the new pair of flags, while the text
 * watcher filters whichever adapter is current. Picking a row ends the screen with result code 2
 * and the contract in the "rspcontract" extra.
 */
package com.garrorix.smstar.Activity;

import ML.Models.Trade.RspContractOuterClass;

import android.annotation.SuppressLint;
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

public class SearchActivity extends BaseActivity implements View.OnClickListener {

    private ListView resultList;//搜索结果listview
    /*--------------------- 源数据 -------------------------*/
    private List<RspMarketContractOuterClass.RspMarketContract> marketContracts;// 行情合约
    /**
     * Refetched from FavoriteManager on several tab clicks, so it holds the favorites as they are
     * at click time; the casts need the manager to return an ArrayList, or they throw
     * ClassCastException.
     */
    private ArrayList<RspMarketContractOuterClass.RspMarketContract> watchList;//自选列表
    private ClearEditText searchInput;//搜索文本输入框
    private ImageView backButton;//返回
    private TextView myTab;//我的选项卡
    private TextView mainTab;//主力选项卡
    /**
     * The two flags together pick what the list shows: neither set shows all market contracts,
     * main only shows primary contracts, my only shows favorites, and both set shows favorites
     * that are also primary contracts.
     */
    private boolean myTabSelected = false;//我的选项卡被选中
    private boolean mainTabSelected = false;//主力选项卡被选中
    /**
     * Filled by initViews from marketContracts; initListView can later remove primary-serial
     * entries from it in place, since it is passed there directly.
     */
    ArrayList<RspMarketContractOuterClass.RspMarketContract> primaryContracts = new ArrayList<>();//主力合约
    /**
     * Starts as a copy of marketContracts and is the first list of the startup adapter; tab clicks
     * clear and refill it but build their adapters over other lists.
     */
    List<RspMarketContractOuterClass.RspMarketContract> displayedContracts = new ArrayList<>();//显示给用户看的数据集合
    /**
     * Copy of the favorites taken in initData and given to most adapters as their second list;
     * being a separate ArrayList, pruning it in initListView does not alter watchList.
     */
    private ArrayList<RspMarketContractOuterClass.RspMarketContract> adapterSource = new ArrayList<>();
    List<RspContractOuterClass.RspContract> contracts = new ArrayList<>();
    private String userName;
    private ContractSearchAdapter adapter;
    /**
     * Holds the "flag" intent extra, set to 1 when the extra is absent.
     */
    private int launchFlag = 0;

    /**
     * Runs the two tabs as a small state machine: a click flips that tab's flag, and the resulting
     * pair of flags picks the list to show. Each branch that goes through builds a fresh adapter
     * in initListView, then calls setContracts and notifyDataSetChanged on it. The tab's
     * background becomes not_market_light when it is selected and transparent when it is cleared.
     * Early returns leave the flags as they were.
     */
    @Override

                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.main:
                            // Both tabs on: clearing main leaves only the favorites view, so the
                            // favorites are refetched and shown.
                            if (mainTabSelected && myTabSelected) {
                                watchList = (ArrayList<RspMarketContractOuterClass.RspMarketContract>) FavoriteManager.getInstance().getWatchList();
                                if (adapter == null) {
                                    return;
                                }
                                if (displayedContracts != null && !displayedContracts.isEmpty()) {
                                    displayedContracts.get(0).getIsPrimary();
                                    displayedContracts.clear();
                                    displayedContracts.addAll(watchList);
                                } else if (watchList == null || watchList.isEmpty()) {
                                    return;
                                }
                                // initListView already installs a new adapter over watchList, and
                                // the setContracts that follows hands that same list to the new
                                // adapter.
                                initListView(watchList, adapterSource);
                                adapter.setContracts(watchList);
                                adapter.notifyDataSetChanged();
                                mainTabSelected = false;
                                mainTab.setBackgroundColor(getResources().getColor(R.color.transparent));
                            } else if (mainTabSelected && !myTabSelected) {

                                // Only main on: clearing it goes back to the full market list.
                                if (adapter == null) {
                                    return;
                                }
                                // This branch and the code after it do the same rebuild; this one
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
                                // Only my on: turning main on narrows the favorites to those that
                                // are also primary contracts.
                                ArrayList<RspMarketContractOuterClass.RspMarketContract> primaryList = new ArrayList<>();
                                watchList = (ArrayList<RspMarketContractOuterClass.RspMarketContract>) FavoriteManager.getInstance().getWatchList();
                                if (watchList != null) {
                                    for (int j = 0; j < watchList.size(); j++) {
                                        for (int k = 0; k < primaryContracts.size(); k++) {

                                            // A favorite matches when its exchange, commodity and
                                            // contract numbers joined together equal those of a
                                            // primary contract, e.g. "SHFE"+"rb"+"2405" gives
                                            // "SHFErb2405" on both sides. A favorite is added once
                                            // for each primary contract it matches, and a null
                                            // watchList leaves primaryList empty.
                                            if ((watchList.get(j).getExchangeNo() + watchList.get(j).getCommodityNo() + watchList.get(j).getContractNo())
                                                    .equals(primaryContracts.get(k).getExchangeNo() + primaryContracts.get(k).getCommodityNo() + primaryContracts.get(k).getContractNo())) {
                                                primaryList.add(watchList.get(j));
                                                Log.e("onClick: ", (watchList.get(j).getExchangeNo() + watchList.get(j).getCommodityNo() + watchList.get(j).getContractNo()).equals(primaryContracts.get(k).getExchangeNo() + primaryContracts.get(k).getCommodityNo() + primaryContracts.get(k).getContractNo()) + "....");
                                            }
                                        }
                                    }
                                }
                                if (adapter == null) {
                                    return;
                                }
                                if (displayedContracts != null && !displayedContracts.isEmpty()) {
                                    boolean isPrimary = displayedContracts.get(0).getIsPrimary();
                                    displayedContracts.clear();
                                    displayedContracts.addAll(primaryList);
                                }
                                // primaryList is passed as both the shown list and the adapter's
                                // second list, so both pruning loops in initListView run over the
                                // same list; adapterSource is left out here.
                                initListView(primaryList, primaryList);
                                adapter.setContracts(primaryList);
                                adapter.notifyDataSetChanged();
                                mainTabSelected = true;
                                mainTab.setBackgroundColor(getResources().getColor(R.color.not_market_light));
                            } else {
                                // Neither tab on: turning main on shows every primary contract.
                                if (adapter == null) {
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
                            // Both on: clearing my leaves only main, so every primary contract is
                            // shown.
                            if (myTabSelected && mainTabSelected) {
                                if (adapter == null) {
                                    return;
                                }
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
                                // Only my on: clearing it goes back to the full market list.
                                if (adapter == null) {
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
                                // Only main on: turning my on shows the favorites that match a
                                // primary contract, using the same joined key as the main-tab
                                // branch, with adapterSource as the adapter's second list.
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
                                if (adapter == null) {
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
                                // Neither on: turning my on shows the favorites, refetched at
                                // click time. If there are none, a short toast is shown and my
                                // stays unselected.
                                watchList = (ArrayList<RspMarketContractOuterClass.RspMarketContract>) FavoriteManager.getInstance().getWatchList();
                                if (adapter == null) {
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
         * Installs a new ContractSearchAdapter over rspMarketContracts, with watchList as its
         * second list, after removing every contract flagged primary serial from both lists in
         * place. The removal edits the caller's own lists, so fields such as marketContracts,
         * primaryContracts and adapterSource lose those entries for good once they pass through
         * here. Any typed search text is applied again, so a tab switch keeps the current filter.
         */
        private void initListView(List<RspMarketContractOuterClass.RspMarketContract> rspMarketContracts, List<RspMarketContractOuterClass.RspMarketContract> watchList) {
            //先剔除主力连续合约
            for (int i = 0; i < watchList.size(); i++) {
                boolean isPrimarySerial = watchList.get(i).getIsPrimarySerial();
                if (isPrimarySerial) {
                    watchList.remove(i);
                    // Stepping back after a removal rechecks the element that moved into index i.
                    // For [A, B, C] with A and B serial, removing A at i=0 shifts B to 0, and i--
                    // makes the next pass test B.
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

            // The new adapter replaces the field, and the text watcher and row click read the
            // field when they run, so from now on they use this adapter.
            adapter = new ContractSearchAdapter(this, rspMarketContracts, watchList);
            resultList.setAdapter(adapter);
            if (searchInput.getText().length() > 0) {
                adapter.getFilter().filter(searchInput.getText());
            }
        }


    /**
     * Called once from initData after the first adapter exists; onTextChanged calls the adapter
     * with no null check, so registering earlier would fail on the first keystroke.
     */
    private void addSearchTextWatcher() {
        //对搜索添加监听
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // initListView re-applies the current text when a tab click replaces the adapter.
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
     * Appends each contract with its primary flag set to primaryContracts. It reads
     * marketContracts, which initData assigns, so it adds nothing if it runs before initData, and
     * a second call would append the same contracts again.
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
     * Startup shows all cached market contracts with a copy of the favorites as the adapter's
     * second list; listeners are registered only after initListView has created the adapter.
     */
    @SuppressLint("WrongConstant")
    @Override
    protected void initData() {
        searchInput = (ClearEditText) findViewById(R.id.et_search);
        resultList = (ListView) findViewById(R.id.user_list);
        backButton = findViewById(R.id.back);
        mainTab = findViewById(R.id.main);
        myTab = findViewById(R.id.my);
        marketContracts = MarketCache.getInstance().getContracts();
        // A missing cache becomes an empty list, so the later size checks and addAll calls never
        // get null.
        if (marketContracts == null) {
            marketContracts = new ArrayList<>();
        }
        launchFlag = getIntent().getIntExtra("flag", 1);
        userName = (String) SharedPrefs.get("UserName", "");
        // adapterSource gets its own copy, so pruning it later does not change the list returned
        // here.
        watchList = (ArrayList<RspMarketContractOuterClass.RspMarketContract>) FavoriteManager.getInstance().getWatchList();
        if (watchList != null) {
            adapterSource.addAll(watchList);
        }
        if (marketContracts != null && marketContracts.size() != 0) {
            displayedContracts.addAll(marketContracts);
        }
        // Until the first tab click, the adapter works on displayedContracts itself.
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
            @SuppressLint("WrongConstant")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The contract is taken from the adapter's own list, not from displayedContracts,
                // so it follows whichever adapter the last tab click installed.
                RspMarketContractOuterClass.RspMarketContract contract = adapter.getContracts().get(position);
                Intent data = new Intent();
                data.putExtra("rspcontract", contract);

                // Result code 2 with the contract under "rspcontract" is what the starting screen
                // receives when it launched this one for a result.
                setResult(2, data);
                finish();
            }
        });


    }
}
