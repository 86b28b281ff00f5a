/*
 * Shows a searchable list of market contracts taken from MarketCache and returns the one the user
 * taps to the calling activity. initData loads the contracts, builds the first adapter and wires
 * the listeners, while initViews derives the primary-contract subset from whatever allContracts
 * holds when it runs. Two flags, toggled by the main and my tabs, pick one of four lists: all
 * contracts, primaries, favorites from FavoriteManager, or favorites that are also primaries.
 * Every list switch goes through refreshAdapter, which strips primary-serial entries from the
 * given lists in place and installs a new adapter, and typed text filters whichever adapter is
 * current.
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

import app.ui.dialog.MarketCache;
import app.market.search.ContractSearchAdapter;
import app.util.FavoriteManager;
import app.util.ToastUtils;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Search.ClearEditText;

import java.util.ArrayList;
import java.util.List;

import marketfront.api.Models.RspMarketContractOuterClass;

public class ConditionSearchActivity extends BaseActivity implements View.OnClickListener {
    private ClearEditText searchInput;
    private ListView contractList;
    private ImageView backButton;
    private ContractSearchAdapter adapter;
    /**
     * Holds the list returned by MarketCache; the branches that show all contracts pass this very
     * list to refreshAdapter, which removes its primary-serial entries in place.
     */
    private List<RspMarketContractOuterClass.RspMarketContract> allContracts;
    private TextView mainTab;
    private TextView myTab;
    /**
     * Reloaded from FavoriteManager each time a branch needs it; the cast requires the returned
     * list to be an ArrayList.
     */
    private ArrayList<RspMarketContractOuterClass.RspMarketContract> selfSelectList;//自选list
    /**
     * Together with isIndexSelected this picks the shown list: neither set shows all contracts,
     * only this one shows favorites, only isIndexSelected shows primaries, and both show favorites
     * that are also primaries.
     */
    private boolean isMyTabSelected = false;
    private boolean isIndexSelected = false;

    /**
     * Filled once in initViews and not rebuilt afterwards; refreshAdapter can remove its
     * primary-serial entries in place.
     */
    ArrayList<RspMarketContractOuterClass.RspMarketContract> primaryContracts = new ArrayList<>();
    private ArrayList<RspMarketContractOuterClass.RspMarketContract> zixuanlist = new ArrayList<>();

    List<RspContractOuterClass.RspContract> selectLisst=new ArrayList<>();
    /**
     * Working copy seeded with every cached contract; onClick overwrites its contents with each
     * newly shown list, but in most branches only while it is non-empty.
     */
    List<RspMarketContractOuterClass.RspMarketContract> selectLisst1=new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.searchlayout;
    }

    @Override
    protected void initViews() {
        // allContracts is assigned in initData, so primaryContracts stays empty if it is still
        // null or empty at this point.
        if (allContracts != null && !allContracts.isEmpty()) {
            for (int i = 0; i < allContracts.size(); i++) {
                if (allContracts.get(i).getIsPrimary()) {
                    primaryContracts.add(allContracts.get(i));
                }
            }
        }
    }

    @Override
    protected void initData() {
        searchInput = findViewById(R.id.et_search);
        contractList = findViewById(R.id.user_list);
        backButton = findViewById(R.id.back);
        mainTab = findViewById(R.id.main);
        myTab = findViewById(R.id.my);

        allContracts = MarketCache.getInstance().getContracts();
        // The copy goes to refreshAdapter, so the first strip of primary-serial entries acts on
        // selectLisst1 rather than on the cached list.
        selectLisst1.addAll(allContracts);
        // Creates the first adapter; the adapter null checks in onClick and the search watcher
        // both depend on this having run.
        refreshAdapter(selectLisst1,zixuanlist);
        bindSearchWatcher();

        mainTab.setOnClickListener(this);
        myTab.setOnClickListener(this);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        contractList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the row from the adapter's own list rather than selectLisst1, because
                // after a tab switch the adapter holds a different list.
                RspMarketContractOuterClass.RspMarketContract contract = (RspMarketContractOuterClass.RspMarketContract) adapter.getContracts().get(i);
                Intent intent = new Intent();
                intent.putExtra("rspcontract", contract);
                // Result code 0 is the value of Activity.RESULT_CANCELED; the picked contract
                // travels only in the "rspcontract" extra.
                setResult(0, intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each tab click toggles its own flag and rebuilds the adapter for the new flag pair; when
        // adapter is null the click breaks out early and the flags stay unchanged.
        switch (v.getId()) {
            case R.id.main:
                // Both flags set: turning the index filter off leaves the full favorites list.
                if(isMyTabSelected&&isIndexSelected){//点击主力
                    selfSelectList = (ArrayList<RspMarketContractOuterClass.RspMarketContract>) FavoriteManager.getInstance().getFavoriteContracts();
                    if (adapter == null)
                        break;
                    // Both branches below act alike: a non-empty selectLisst1 is overwritten with
                    // the new list, an empty one stays empty.
                    boolean hadContracts = selectLisst1 != null && !selectLisst1.isEmpty();
                    if (hadContracts) {
                        if (selectLisst1.get(0).getIsPrimary()) {
                            selectLisst1.clear();
                            selectLisst1.addAll(selfSelectList);
                        } else {
                            selectLisst1.clear();
                            selectLisst1.addAll(selfSelectList);
                        }
                    }
                    // refreshAdapter builds a new adapter around selfSelectList, so the
                    // setContracts and notifyDataSetChanged calls that follow act on that new
                    // instance.
                    refreshAdapter(selfSelectList,zixuanlist);
                    adapter.setContracts(selfSelectList);
                    adapter.notifyDataSetChanged();
                    isIndexSelected=false;
                    mainTab.setBackgroundColor(getResources().getColor(R.color.transparent));
                    if (hadContracts)
                        Log.e("onClick: ",selfSelectList.size()+"..0.0");
                }
                else if (!isMyTabSelected && isIndexSelected){
                    if (adapter == null)
                        break;
                    boolean hadContracts = selectLisst1 != null && !selectLisst1.isEmpty();
                    if (hadContracts) {
                        if (selectLisst1.get(0).getIsPrimary()) {
                            selectLisst1.clear();
                            selectLisst1.addAll(allContracts);
                        } else {
                            selectLisst1.clear();
                            selectLisst1.addAll(allContracts);
                        }
                    }
                    refreshAdapter(allContracts,zixuanlist);
                    adapter.setContracts(allContracts);
                    adapter.notifyDataSetChanged();
                    isIndexSelected=false;
                    mainTab.setBackgroundColor(getResources().getColor(R.color.transparent));
                    if (hadContracts)
                        Log.e("onClick: ","++++++++");
                }
                else if (isMyTabSelected && !isIndexSelected){
                    ArrayList<RspMarketContractOuterClass.RspMarketContract> splitlist = new ArrayList<>();
                    selfSelectList = (ArrayList<RspMarketContractOuterClass.RspMarketContract>) FavoriteManager.getInstance().getFavoriteContracts();
                    if (selfSelectList!=null)
                    for (int i=0;i<selfSelectList.size();i++){
                        for (int j=0;j<primaryContracts.size();j++){
                            // The key joins exchange, commodity and contract numbers; a favorite
                            // with parts "X", "Y", "01" gives "XY01" and matches a primary with
                            // the same parts. A favorite matching two primaries with equal keys is
                            // added twice.
                            if ((selfSelectList.get(i).getExchangeNo() + selfSelectList.get(i).getCommodityNo() + selfSelectList.get(i).getContractNo()).equals(primaryContracts.get(j).getExchangeNo()+primaryContracts.get(j).getCommodityNo()+primaryContracts.get(j).getContractNo())){
                                splitlist.add(selfSelectList.get(i));
                                // Logs the same comparison, which is always true inside this
                                // branch.
                                Log.e( "onClick: ",(selfSelectList.get(i).getExchangeNo() + selfSelectList.get(i).getCommodityNo() + selfSelectList.get(i).getContractNo()).equals(primaryContracts.get(j).getExchangeNo()+primaryContracts.get(j).getCommodityNo()+primaryContracts.get(j).getContractNo()) + "....");
                            }
                        }

                    }
                    if (adapter == null)
                        break;
                         if (selectLisst1 != null && !selectLisst1.isEmpty()) {
                             if (selectLisst1.get(0).getIsPrimary()) {
                            selectLisst1.clear();
                            selectLisst1.addAll(splitlist);

                        } else {
                            selectLisst1.clear();
                            selectLisst1.addAll(splitlist);
                        }
                    }
                    // splitlist is passed as both lists, so the adapter's second list is also the
                    // matches, and refreshAdapter's second loop finds nothing left to remove.
                    refreshAdapter(splitlist,splitlist);
                    adapter.setContracts(splitlist);
                    adapter.notifyDataSetChanged();
                    isIndexSelected=true;
                    mainTab.setBackgroundColor(getResources().getColor(R.color.not_market_light));
                }else {
                    if (adapter == null)
                        break;
                    if (selectLisst1 != null && !selectLisst1.isEmpty()) {
                        if (selectLisst1.get(0).getIsPrimary()) {
                            selectLisst1.clear();
                            selectLisst1.addAll(primaryContracts);
                        } else {
                            selectLisst1.clear();
                            selectLisst1.addAll(primaryContracts);
                        }
                    }
                    refreshAdapter(primaryContracts,zixuanlist);
                    adapter.setContracts(primaryContracts);
                    adapter.notifyDataSetChanged();
                    isIndexSelected=true;
                    mainTab.setBackgroundColor(getResources().getColor(R.color.not_market_light));
                }
                break;
            case R.id.my:
                // Both flags set: turning favorites off leaves the primaries.
                if(isMyTabSelected&&isIndexSelected){
                    if (adapter == null)
                        break;
                    boolean hadContracts = selectLisst1 != null && !selectLisst1.isEmpty();
                    if (hadContracts) {
                        if (selectLisst1.get(0).getIsPrimary()) {
                            selectLisst1.clear();
                            selectLisst1.addAll(primaryContracts);
                        } else {
                            selectLisst1.clear();
                            selectLisst1.addAll(primaryContracts);
                        }
                    }
                    refreshAdapter(primaryContracts,zixuanlist);
                    adapter.setContracts(primaryContracts);
                    adapter.notifyDataSetChanged();
                    isMyTabSelected=false;
                    myTab.setBackgroundColor(getResources().getColor(R.color.transparent));
                    if (hadContracts)
                        Log.e("onClick: ","/*/**");
                }
                else if (isMyTabSelected && !isIndexSelected){
                    if (adapter == null)
                        break;
                    if (selectLisst1 != null && !selectLisst1.isEmpty()) {
                        if (selectLisst1.get(0).getIsPrimary()) {
                            selectLisst1.clear();
                            selectLisst1.addAll(allContracts);
                        } else {
                            selectLisst1.clear();
                            selectLisst1.addAll(allContracts);
                        }
                    }
                    refreshAdapter(allContracts,zixuanlist);
                    adapter.setContracts(allContracts);
                    adapter.notifyDataSetChanged();
                    isMyTabSelected=false;
                    myTab.setBackgroundColor(getResources().getColor(R.color.transparent));
                }
                else if (isIndexSelected&&!isMyTabSelected){
                    // Only the index filter set: turning favorites on narrows to favorites that
                    // are primaries, with the same key match as the main-tab branch, but here the
                    // adapter's second list stays zixuanlist.
                    ArrayList<RspMarketContractOuterClass.RspMarketContract> splitlist = new ArrayList<>();
                    selfSelectList = (ArrayList<RspMarketContractOuterClass.RspMarketContract>) FavoriteManager.getInstance().getFavoriteContracts();
                    if (selfSelectList!=null)
                    for (int i=0;i<selfSelectList.size();i++){
                        for (int j=0;j<primaryContracts.size();j++){
                            if ((selfSelectList.get(i).getExchangeNo() + selfSelectList.get(i).getCommodityNo() + selfSelectList.get(i).getContractNo()).equals(primaryContracts.get(j).getExchangeNo()+primaryContracts.get(j).getCommodityNo()+primaryContracts.get(j).getContractNo())){
                                splitlist.add(selfSelectList.get(i));
                                Log.e( "onClick: ",(selfSelectList.get(i).getExchangeNo() + selfSelectList.get(i).getCommodityNo() + selfSelectList.get(i).getContractNo()).equals(primaryContracts.get(j).getExchangeNo()+primaryContracts.get(j).getCommodityNo()+primaryContracts.get(j).getContractNo()) + "....");
                            }
                        }
                    }
                    if (adapter == null)
                        break;
                    if (selectLisst1 != null && !selectLisst1.isEmpty()) {
                        if (selectLisst1.get(0).getIsPrimary()) {
                            selectLisst1.clear();
                            selectLisst1.addAll(splitlist);
                        } else {
                            selectLisst1.clear();
                            selectLisst1.addAll(splitlist);
                        }
                    }
                    refreshAdapter(splitlist,zixuanlist);
                    adapter.setContracts(splitlist);
                    adapter.notifyDataSetChanged();
                    isMyTabSelected=true;
                    myTab.setBackgroundColor(getResources().getColor(R.color.not_market_light));
                }else {
                    // Neither flag set: shows favorites, but a null or empty favorites list only
                    // raises a toast and leaves isMyTabSelected false, so the next click tries
                    // again.
                    selfSelectList = (ArrayList<RspMarketContractOuterClass.RspMarketContract>) FavoriteManager.getInstance().getFavoriteContracts(); // 获取自选列表
                    if (adapter == null)
                        break;
                    if (selfSelectList == null || selfSelectList.isEmpty()) {
                        ToastUtils.showShortToast(this, "自选列表为空");
                        break;
                    }
                    // Unlike the other branches, selectLisst1 is cleared and refilled here even
                    // when it was empty.
                    selectLisst1.clear();
                    selectLisst1.addAll(selfSelectList);
                    refreshAdapter(selfSelectList,zixuanlist);
                    adapter.setContracts(selfSelectList);
                    adapter.notifyDataSetChanged();
                    isMyTabSelected = true;
                    myTab.setBackgroundColor(getResources().getColor(R.color.not_market_light));
                }
                break;
        }
    }

    // Drops primary-serial entries from both lists, then rebuilds the list adapter.
    private void refreshAdapter(List<RspMarketContractOuterClass.RspMarketContract> primaryContracts,List<RspMarketContractOuterClass.RspMarketContract>zixuanlist) {
        // Decrementing i after a removal re-checks the element that shifted into slot i: for [s1,
        // s2, c] with s1 and s2 primary-serial, i=0 removes s1, i returns to 0 and removes s2,
        // then c at 0 stays.
        for (int i=0;i<zixuanlist.size();i++){
             if (zixuanlist.get(i).getIsPrimarySerial()){
                 zixuanlist.remove(i);
                 i--;
             }
        }
        // This parameter shadows the field of the same name, so the list stripped here is
        // whichever list the caller passed.
        for (int i1=0;i1<primaryContracts.size();i1++){
            if (primaryContracts.get(i1).getIsPrimarySerial()){
                primaryContracts.remove(i1);
                i1--;
            }
        }
        // The field is reassigned on every call, so later setContracts, item clicks and filter
        // calls all reach this newest adapter.
        adapter = new ContractSearchAdapter(this, primaryContracts,zixuanlist);
        contractList.setAdapter(adapter);
    }

    private void bindSearchWatcher() {
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The adapter field is read at each keystroke, so the full current text filters
                // whichever adapter the latest refreshAdapter installed.
                adapter.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }
}
