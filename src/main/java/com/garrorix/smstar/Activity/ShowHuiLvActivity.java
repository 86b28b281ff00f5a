/*
 * Shows currency exchange rates that arrive as a stream of RspCurrency messages from the market
 * data channel. The registered callback buffers messages until one flagged as last arrives. Then
 * it removes duplicates, saves the batch through DataManager and posts a new list adapter on the
 * UI thread. Subscribing waits, by polling every 50 ms, until the trade channel exists. Pausing
 * cancels that polling, unregisters the callback and clears the buffer; resuming subscribes again.
 */
package com.garrorix.smstar.Activity;

import ML.Models.Trade.RspCurrencyOuterClass.RspCurrency;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import callback.ResponseCallback;

import app.adapter.CurrencyRateAdapter;
import data.DataManager;
import app.util.MarketDataManager;

import com.dalhwkhw.moni.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ShowHuiLvActivity extends BaseActivity implements View.OnClickListener {

    private ListView huilvListView;
    /**
     * Shared between the callback thread and onPause; every access is synchronized on the activity
     * instance.
     */
    private List<RspCurrency> dataList = new ArrayList<>();
    private ImageView backButton;
    private ResponseCallback<RspCurrency> callback;
    private CurrencyRateAdapter adapter;
    private boolean dataReady = false;
    /**
     * Runs the 50 ms retry loop of subscribeWhenReady; onPause cancels it.
     */
    private Handler handler12 = new Handler();
    private boolean paused = false;
    public void registerCallback() {
        callback = new ResponseCallback<RspCurrency>() {
            @Override
            public boolean isOneShot() {
                return super.isOneShot();
            }




            @Override
            public void onResponse(final RspCurrency response) {
                super.onResponse(response);
                // The message flagged as last only closes the batch and is not itself added. An
                // empty buffer, for example right after onPause cleared it, ends without touching
                // the list.
                if (response.getBaseInfo().getBlsLast()){
                    synchronized (ShowHuiLvActivity.this) {
                    if ((dataList==null||dataList.isEmpty())) {
                        return;
                    }
                        // Runs under the lock so onPause cannot clear the list mid-way; the order
                        // of entries after this is HashSet order, not arrival order.
                        dataList = removeDuplicates(dataList);
                        DataManager.getInstance().saveRates(dataList);
                        // A copy goes to the adapter so later buffering or clearing of dataList
                        // does not change the rows being shown.
                        final List<RspCurrency> shown = new ArrayList<>(dataList);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter = new CurrencyRateAdapter(ShowHuiLvActivity.this,shown);
                                huilvListView.setAdapter(adapter);
                            }
                        });
                    }
                }else {
                    synchronized (ShowHuiLvActivity.this) {
                        dataList.add(response);
                    }
                }


            }
        };
        subscribeWhenReady();
    }

    /**
     * Until getTradeChannel returns non-null, readiness is forced to false and this method
     * reschedules itself 50 ms later; once it is non-null the callback is registered and
     * MarketDataManager's result sets readiness.
     */
    public void subscribeWhenReady(){
        if (getTradeChannel()!=null){
            MarketDataManager.getInstance().registerCallback(callback, new MarketDataManager.MarketDataCallback() {
                @Override
                public void onResult(boolean ready) {
                    setDataReady(ready);
                }
            });
        }else {
            setDataReady(false);
            handler12.postDelayed(new Runnable() {
                @Override
                public void run() {
                    subscribeWhenReady();
                }
            },50);
        }
    }

    public boolean isDataReady() {
        return dataReady;
    }
    /**
     * Empties and refills the given list in place and returns it; equality comes from
     * RspCurrency's equals and hashCode.
     */
    public List removeDuplicates(List list){
        HashSet<RspCurrency> set = new HashSet<>(list);
        list.clear();
        list.addAll(set);
        return  list;
    }
    public void setDataReady(boolean ready) {
        this.dataReady = ready;
    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_huilv_layout;
    }
    @Override
    protected void initViews() {
        registerCallback();
        // Readiness is reported through isDataReady, which the onResult passed to registerCallback keeps
        // up to date.
        MarketDataManager.getInstance().addReadyListener(new MarketDataManager.MarketDataCallback() {
            @Override
            public void onResult(boolean ready) {

            }
            @Override
            public boolean isReady() {
                return isDataReady();
            }
        });
    }

    @Override
    protected void initData() {
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);
        huilvListView = (ListView) findViewById(R.id.huilv_lv);
    }

    //点击事件
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        }
    }

    /**
     * Only re-subscribes after a real pause and once registerCallback has created the callback, so
     * the first resume, before initViews, does nothing here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (paused && callback != null) {
            paused = false;
            subscribeWhenReady();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        // Stops any pending retry so it cannot register the callback while the activity is paused.
        handler12.removeCallbacksAndMessages(null);
        if (callback!=null&&getTradeChannel()!=null){
            try {
                getTradeChannel().unregister(RspCurrency.class, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Clearing under the same lock as the callback discards any partly received batch; a batch
        // begun before the pause is not shown.
        synchronized (this) {
            if (dataList != null) {
                dataList.clear();
            }
        }
    }

}
