/*
 * Hosts a two-tab pager for one contract and keeps a market subscription for that contract open
 * from initViews until onDestroy; the contract's AgreementInfoBean, commodityTickSize and
 * marketDot arrive as intent extras. The query methods register market callbacks with
 * MarketDataManager once the market channel exists, retrying every 50 ms until it does. They
 * record the outcomes in the marketLoaded and commodityLoaded flags. The subscription started by
 * queryCommodityWhenReady reports itself ready only while commodityLoaded is true, so it depends
 * on querySendMarketWhenReady succeeding. refreshAllChannels is forwarded to whichever
 * SplitDoneListener was set last.
 */
package com.garrorix.smstar.Activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import callback.ResponseCallback;

import adapter.DataManager;
import app.position.BaseFragment2;
import app.position.CheckSplitFragment;
import app.position.StopSplitFragment;
import app.ui.dialog.MarketCache;
import app.util.BackgroundExecutor;
import app.util.CommodityBeanHelper;
import app.util.MarketDataManager;
import app.util.MarketSubscriber;

import com.dalhwkhw.moni.R;
import com.flyco.tablayout.SlidingTabLayout;
import com.garrorix.smstar.Bean.AgreementInfoBean;
import com.garrorix.smstar.Bean.Commoditybean;
import com.garrorix.smstar.ViewPage.LazyViewPages;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import marketfront.api.Models.AddMarketResponseOuterClass;
import marketfront.api.Models.SendMarketResposeOuterClass;

public class CheckStopSplitActivity extends BaseActivity implements View.OnClickListener{

    private ImageView ivBack;
    private LazyViewPages viewPager;
    private SlidingTabLayout slidingTabLayout;
    private BaseFragment2[] fragments;
    private String []tabTitles;
    private DataManager pagerAdapter;

    private AgreementInfoBean agreementInfo;
    private List<Commoditybean> commodityList;
    private double commodityTickSize;//最小移动价值
    /**
     * Replaced in initViews by a map built from MarketCache's commodity list; the empty map only
     * covers the time before that.
     */
    private Map<String, Commoditybean> commodityMap = new HashMap<>();
    private int marketDot;

    /**
     * Both flags start false and change only through the callbacks and retry paths of the query
     * methods below.
     */
    private boolean marketLoaded = false;
    private boolean commodityLoaded = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_check_stop_split;
    }

    @Override
    protected void initViews() {
        this.fragments = new BaseFragment2[]{
                new CheckSplitFragment(),
                new StopSplitFragment()
        };

        // These titles go to the pager adapter, so they must be loaded before initPager runs.
        this.tabTitles =getResources().getStringArray(R.array.tab_check_stop);
        this.commodityList = MarketCache.getInstance().getCommoditybeanList();
        this.commodityMap = CommodityBeanHelper.toMap(this, commodityList);

        // 接收
        Intent intent = getIntent();
        // May be null if the extra is missing. In that case no subscription is made here or
        // removed in onDestroy, and queryCommodityWhenReady does nothing.
        this.agreementInfo = (AgreementInfoBean) intent.getSerializableExtra("total");
        // Both values fall back to 0 when the sender omits them.
        commodityTickSize = intent.getDoubleExtra("commodityTickSize", 0);
        marketDot = intent.getIntExtra("marketDot", 0);

        // Needs viewPager and slidingTabLayout from initData, and tabTitles and agreementInfo set
        // above.
        initPager();

        if (super.getMarketChannel() != null && agreementInfo != null) {
            // The exchange, commodity and contract numbers here must match those passed to
            // unsubscribe in onDestroy.
            MarketSubscriber.getInstance(getMarketChannel(), this)
                    .subscribe(agreementInfo.getExchangeNo1(), agreementInfo.getCommodityNo1(), agreementInfo.getContractNo());
        }
    }

    @Override
    protected void initData() {
        ivBack = findViewById(R.id.split_back);
        slidingTabLayout = findViewById(R.id.split_tab_layout);
        viewPager = findViewById(R.id.split_timeline_viewpager);
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.split_back){
            // Going back reopens CheckStopActivity with the same three extras, then finishes this
            // screen.
            Intent intent = new Intent(this, CheckStopActivity.class);
            intent.putExtra("total", agreementInfo);
            intent.putExtra("marketDot", marketDot);
            intent.putExtra("commodityTickSize", commodityTickSize);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getMarketChannel() != null && agreementInfo != null) {
            MarketSubscriber.getInstance(getMarketChannel(), this)
                    .unsubscribe(agreementInfo.getExchangeNo1(), agreementInfo.getCommodityNo1(), agreementInfo.getContractNo());
        }
    }

    private void initPager() {
        this.pagerAdapter = new DataManager(this.getSupportFragmentManager(), this.tabTitles,agreementInfo);
        viewPager.setAdapter(this.pagerAdapter);
        viewPager.setOffscreenPageLimit(0);
        slidingTabLayout.setViewPager(viewPager);

    }

    public interface SplitDoneListener {
        void onSplitDone();
    }

    /**
     * Only one listener is held. A later set replaces it, and while it is null refreshAllChannels
     * does nothing.
     */
    private SplitDoneListener splitDoneListener;

    public void setSplitDoneListener(SplitDoneListener listener) {
        this.splitDoneListener = listener;
    }

    @Override
    public void refreshAllChannels() {
        if (splitDoneListener != null) {
            splitDoneListener.onSplitDone();
        }
    }

    /**
     * Once the market channel exists, this registers the callback and marketLoaded takes the
     * result. Without a channel it clears marketLoaded and re-posts itself on mHandle after 50 ms.
     * There is no retry limit, so the handler keeps polling until a channel appears.
     */
    public void queryMarketWhenReady(ResponseCallback<AddMarketResponseOuterClass.AddMarketResponse> callback, Handler mHandle) {
        if (super.getMarketChannel() != null) {
            MarketDataManager.getInstance().registerAddMarket(callback, new MarketDataManager.MarketDataCallback() {
                @Override
                public void onResult(boolean success) {
                    setMarketLoaded(success);
                }
            });
        } else {
            setMarketLoaded(false);
            mHandle.postDelayed(() -> queryMarketWhenReady(callback, mHandle), 50);
        }
    }

    public void setMarketLoaded(boolean success) {
        this.marketLoaded = success;
    }

    public AgreementInfoBean getAgreementInfo(){
        return agreementInfo;
    }

    public Map<String, Commoditybean> getCommodityMap() {
        return commodityMap;
    }
    public int getMarketDot(){
        return marketDot;
    }

    public double getCommodityTickSize(){
        return commodityTickSize;
    }
    public boolean isCommodityLoaded(){
        return commodityLoaded;
    }
    public void setCommodityLoaded(boolean success) {
        this.commodityLoaded = success;
    }
    /**
     * Uses the same retry pattern as queryMarketWhenReady, but for send-market data; its result
     * drives commodityLoaded rather than marketLoaded.
     */
    public void querySendMarketWhenReady(ResponseCallback<SendMarketResposeOuterClass.SendMarketRespose> callback, Handler mHandle) {
        if (super.getMarketChannel() != null) {
            MarketDataManager.getInstance().registerSendMarket(callback, new MarketDataManager.MarketDataCallback() {
                @Override
                public void onResult(boolean success) {
                    setCommodityLoaded(success);
                }
            });
        } else {
            setCommodityLoaded(false);
            mHandle.postDelayed(() -> querySendMarketWhenReady(callback, mHandle), 50);
        }
    }

    /**
     * Unlike the two methods above, this one does not retry: with no channel or no agreement it
     * returns without doing anything.
     */
    public void queryCommodityWhenReady(Handler mHandler) {
        if (super.getMarketChannel() != null && agreementInfo != null) {
            // The subscription is made on a BackgroundExecutor thread rather than the caller's.
            // Its onResult is left empty, so this method records no outcome.
            BackgroundExecutor.getInstance().execute(() -> {
                MarketDataManager.getInstance().subscribe(agreementInfo.getExchangeNo1(), agreementInfo.getCommodityNo1(), agreementInfo.getContractNo(), new MarketDataManager.MarketDataCallback() {
                    @Override
                    public boolean isReady() {
                        return isCommodityLoaded();
                    }

                    @Override
                    public void onResult(boolean success) {
                    }
                });
            });
        }
    }
}
