/*
 * Shows two configurable lists of index settings, one for price change and one for volume, and
 * saves them when the user leaves. initData creates both RecyclerViews and their adapters, and
 * initViews then loads the lists from IndexDataManager into those adapters. The back button and
 * system back both write the same list references to DataManager under fixed keys before
 * finishing.
 */
package com.garrorix.smstar.Activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import data.DataManager;
import app.util.IndexDataManager;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Adapter.IndexSettingAdapter;
import com.garrorix.smstar.Bean.IndexBean;

import java.util.List;

import widget.RecyclerSetup;

public class SettingTaitouActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView changeIndexRecycler;
    private RecyclerView volumeIndexRecycler;
    private IndexSettingAdapter changeAdapter;
    private IndexSettingAdapter volumeAdapter;
    private List<IndexBean> changeList;
    private List<IndexBean> volumeList;
    private Context context;
    private ImageView backButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_offer_setting;
    }

    /**
     * Uses context and both adapters assigned in initData, so it must run after initData.
     */
    @Override
    protected void initViews() {
        changeList = IndexDataManager.getInstance(context).getIncreaseIndexs();
        volumeList = IndexDataManager.getInstance(context).getVolumeIndexs();
        changeAdapter.setData(changeList);
        volumeAdapter.setData(volumeList);
    }
    /**
     * context is assigned here because initViews passes it to IndexDataManager.
     */
    @Override
    protected void initData() {
        context = this;
        backButton = findViewById(R.id.iv_back);
        changeIndexRecycler = (RecyclerView) findViewById(R.id.zhangdie);
        volumeIndexRecycler = (RecyclerView) findViewById(R.id.chengjaioliang);
        RecyclerSetup.setup(this,changeIndexRecycler);
        changeIndexRecycler.setHasFixedSize(true);
        changeAdapter = new IndexSettingAdapter(this);
        changeIndexRecycler.setAdapter(changeAdapter);
        RecyclerSetup.setup(this,volumeIndexRecycler);
        volumeIndexRecycler.setHasFixedSize(true);
        volumeAdapter = new IndexSettingAdapter(this);
        volumeIndexRecycler.setAdapter(volumeAdapter);
        backButton.setOnClickListener(this);
    }

    /**
     * System back saves the same way as the on-screen back button, so both exits persist the
     * lists.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        DataManager.getInstance().saveList("zhangdieList",changeList);
        DataManager.getInstance().saveList("chengjiaoliangList",volumeList);
        finish();
    }

    @Override
    public void onClick(View view) {
        // Saves the exact list objects handed to the adapters in initViews, so whatever state
        // those lists hold on exit is what gets stored.
        if (view.getId() == R.id.iv_back) {//返回按钮
            DataManager.getInstance().saveList("zhangdieList",changeList);
            DataManager.getInstance().saveList("chengjiaoliangList",volumeList);
            finish();
        }

    }


}
