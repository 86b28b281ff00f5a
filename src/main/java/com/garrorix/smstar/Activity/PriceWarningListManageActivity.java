/*
 * Lists the cached price warnings that have not fired yet, keeps their contracts subscribed for
 * market data and records each contract's latest quote prices. The warnings are read from
 * MarketCache under "PriceWarning" into allWarnings, then filtered into untriggeredWarnings (the
 * rows shown) and a parallel tempList that holds prices. Market events reach OnReceiverMarketEvent
 * on the main thread and are passed to handler11, which writes prices into matching tempList
 * entries; getLastPrice and getPreSettlementPrice read them back for the warning opened in the
 * modify popup. A confirmed delete writes the shortened list back to the cache and posts
 * PriceWarningChanged, and this activity reloads its lists when that event reaches it. The buttons
 * lead to the add screen, with an overlay-permission prompt first, and to the triggered list.
 */
package com.garrorix.smstar.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.adapter.PriceWarningAdapter;
import app.ui.dialog.MarketCache;
import app.ui.dialog.SessionManager;
import app.util.MarketSubscriber;
import app.util.QuoteRefresher;
import app.holder.AdapterViewHolder;
import event.MarketEvent;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Bean.NotificationEvent;
import com.garrorix.smstar.Bean.PriceWarningBean;
import com.garrorix.smstar.Bean.PriceWarningTemp;
import com.garrorix.smstar.Weight.CustomAlertDialog;
import com.garrorix.smstar.Weight.HRecyclerView;
import com.garrorix.smstar.Weight.PriceWarningPopupWindow;

import java.util.ArrayList;
import java.util.List;

import marketfront.api.Models.SendMarketResposeOuterClass;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PriceWarningListManageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to the activity itself in initData, then used for the adapter, dialogs and intents.
     */
    private Context context;
    @BindView(R.id.ll_price_warning)
    LinearLayout ll_price_warning;
    @BindView(R.id.rv_price_warning)
    HRecyclerView rv_price_warning;
    @BindView(R.id.iv_add_price_warning)
    ImageView iv_add_price_warning;
    @BindView(R.id.iv_triggered)
    ImageView iv_triggered;
    @BindView(R.id.iv_back)
    ImageView iv_back;

    private PriceWarningPopupWindow popupWindow;
    /**
     * Complete cached list, both triggered and untriggered; deletions edit it and store it back
     * under the same cache key.
     */
    private List<PriceWarningBean> allWarnings;
    /**
     * Untriggered warnings in cache order; this same list object is passed to the adapter and is
     * only ever cleared and refilled, never replaced.
     */
    private List<PriceWarningBean> untriggeredWarnings = new ArrayList<>();
    private PriceWarningAdapter adapter;
    /**
     * One entry per untriggered warning, in the same order, carrying the contract codes plus the
     * prices that handler11 writes in.
     */
    private List<PriceWarningTemp> tempList = new ArrayList<PriceWarningTemp>();
    /**
     * Warning last passed to showPopup; the two price getters match against it, so it must be set
     * before either is called.
     */
    private PriceWarningBean selectedBean;

    @Override
    public int getLayoutId() {
        return R.layout.activity_price_warning_manage;
    }

    /**
     * Any other type name is ignored; for PriceWarningChanged both lists are rebuilt from the
     * cache before the adapter is told to redraw.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnPriceWarningChangedEvent(NotificationEvent event) {
        if (event.getTypeName().equals("PriceWarningChanged")) {
            loadWarnings();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }


    //截取行情数据 最新价、昨收价
    private final int marketMessageWhat = 5;

    /**
     * Does no work here and only hands the event to handler11 as a message tagged with
     * marketMessageWhat; if handler11 is null the event is dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnReceiverMarketEvent(MarketEvent event) {

        Message message2 = Message.obtain();
        message2.what = marketMessageWhat;
        message2.obj = event;
        if (handler11 != null) {
            handler11.sendMessage(message2);
        }
    }


    @SuppressLint("HandlerLeak")
    Handler handler11 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == marketMessageWhat) {

                List<SendMarketResposeOuterClass.SendMarketRespose> list = ((MarketEvent) (msg.obj)).getMarketList();

                if (tempList != null && !tempList.isEmpty()) {
                    for (SendMarketResposeOuterClass.SendMarketRespose item : list) {
                        for (PriceWarningTemp temp : tempList) {
                            // Quote and warning match when exchange, commodity and contract codes
                            // joined in that order are equal; for example codes X, Y and 01 give
                            // XY01 on both sides. Every matching entry is updated, so two warnings
                            // on one contract share the same prices.
                            if ((temp.getExchangeNo() + temp.getCommodityNo() + temp.getContractNo()).equals(item.getExchangeID() + item.getCommodityNo() + item.getInstrumentID())) {
                                temp.setPreSettlementPrice(item.getPreSettlementPrice());
                                temp.setLastPrice(item.getLastPrice());
                            }
                        }
                    }
                }
            }
        }
    };


    @Override
    protected void initViews() {
        // A null cache result becomes an empty list so the loop below and later deletions work on
        // a real list.
        allWarnings = MarketCache.getInstance().getList("PriceWarning");
        if (allWarnings == null) {
            allWarnings = new ArrayList<>();
        }
        // Cleared before refilling so repeated calls do not duplicate rows or price entries.
        untriggeredWarnings.clear();
        tempList.clear();
        for (PriceWarningBean it : allWarnings) {
            if (!it.isTriggered()) {
                untriggeredWarnings.add(it);
                tempList.add(new PriceWarningTemp(it.getExchangeNo(), it.getCommodityNo(), it.getContractNo(), it.getContractName(), 0, 0));


            }
        }
        // Requests market data for each listed contract so handler11 starts receiving their
        // quotes.
        subscribeAllWarnings();

        adapter = new PriceWarningAdapter(context, untriggeredWarnings, R.layout.item_price_warning_list, new AdapterViewHolder.ItemActionCallback() {
            @Override
            public void onItemClick(int position) {

            }

            @Override
            public void onItemSelected(int position) {
                // Tapping a selected row clears it; tapping any other row first clears every row,
                // then selects the tapped one.
                PriceWarningBean mTrader = untriggeredWarnings.get(position);
                if (mTrader.isSelected()) {
                    mTrader.setSelected(false);
                } else {
                    for (int i = 0; i < untriggeredWarnings.size(); i++) {
                        untriggeredWarnings.get(i).setSelected(false);
                    }
                    mTrader.setSelected(true);
                }
                adapter.notifyDataSetChanged();
            }
        });
        // Delete goes through a confirmation dialog first; modify opens the popup over this
        // screen.
        adapter.setListener(new PriceWarningAdapter.WarningActionListener() {
            @Override
            public void onDelete(PriceWarningBean bean) {
                confirmDelete("确定删除？", bean);
            }

            @Override
            public void onModify(PriceWarningBean bean) {
                showPopup(bean);
            }
        });

        rv_price_warning.setHeaderListData2(getResources().getStringArray(R.array.price_warning_title_name), 300);
        rv_price_warning.setAdapter(adapter);
    }

    @Override
    protected void initData() {

        context = this;
        // Must run before the listener calls below, because it fills the @BindView fields they
        // use.
        ButterKnife.bind(this);
        iv_back.setOnClickListener(this);
        iv_triggered.setOnClickListener(this);
        iv_add_price_warning.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add_price_warning:
                if (!Settings.canDrawOverlays(context)) {    //判断是否有浮窗权限
                    showOverlayPermissionDialog();
                } else {
                    Intent intent = new Intent(context, AddPriceWarningActivity.class);
                    startActivity(intent);
                }


                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_triggered:
                Intent intent = new Intent(context, PriceWarningTriggerListActivity.class);
                startActivity(intent);
                break;
        }
    }


    /**
     * The positive button opens the system overlay-permission settings and stays on this screen;
     * the negative button closes the dialog and opens AddPriceWarningActivity without the
     * permission.
     */
    private void showOverlayPermissionDialog() {
        CustomAlertDialog builder = new CustomAlertDialog(context).build();
        builder.setMessage("请打开悬浮窗权限，方便价格达到预警时弹窗提示您！");
        builder.setPositiveButton("去设置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                startActivity(intent);
                builder.dismiss();
            }
        });
        builder.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
                Intent intent = new Intent(PriceWarningListManageActivity.this.context, AddPriceWarningActivity.class);
                startActivity(intent);

            }
        });
        builder.show();
    }

    /**
     * Same filtering as initViews, but a null cache result leaves both lists empty. Rebuilding
     * tempList drops the prices already received, so the getters return whatever the fresh entries
     * hold until the next market event refills them.
     */
    private void loadWarnings() {
        allWarnings = MarketCache.getInstance().getList("PriceWarning");
        untriggeredWarnings.clear();
        tempList.clear();

        if (allWarnings != null) {
            for (PriceWarningBean bean : allWarnings) {
                if (!bean.isTriggered()) {
                    untriggeredWarnings.add(bean);
                    tempList.add(new PriceWarningTemp(bean.getExchangeNo(), bean.getCommodityNo(), bean.getContractNo(), bean.getContractName(), 0, 0));
                }
            }
        }

    }

    /**
     * Remembers the bean before showing the popup so the price getters can find its quote while
     * the popup is open.
     */
    private void showPopup(PriceWarningBean bean) {
        selectedBean = bean;
        popupWindow = new PriceWarningPopupWindow(this, bean);
        popupWindow.showAtLocation(ll_price_warning, Gravity.TOP | Gravity.LEFT, 0, 0);
    }

    /**
     * Returns the last price of the first tempList entry whose joined codes match selectedBean, or
     * 0 when no entry matches.
     */
    public double getLastPrice() {
        for (PriceWarningTemp item : tempList) {
            if ((item.getExchangeNo() + item.getCommodityNo() + item.getContractNo()).equals(selectedBean.getExchangeNo() + selectedBean.getCommodityNo() + selectedBean.getContractNo())) {
                return item.getLastPrice();
            }
        }

        return 0;
    }

    /**
     * Same lookup as getLastPrice, returning the pre-settlement price, or 0 when no entry matches.
     */
    public double getPreSettlementPrice() {
        for (PriceWarningTemp item : tempList) {
            if ((item.getExchangeNo() + item.getCommodityNo() + item.getContractNo()).equals(selectedBean.getExchangeNo() + selectedBean.getCommodityNo() + selectedBean.getContractNo())) {
                return item.getPreSettlementPrice();
            }
        }

        return 0;
    }


    /**
     * Subscribes each untriggered warning through two channels, the session's market client and
     * MarketSubscriber; a contract shared by several warnings is subscribed once per warning.
     */
    private void subscribeAllWarnings() {
        for (PriceWarningBean bean : untriggeredWarnings) {
            String exchangeNo = bean.getExchangeNo();
            String commodityNo = bean.getCommodityNo();
            String contractNo = bean.getContractNo();

            SessionManager.getInstance().getMarketClient().subscribe(exchangeNo, commodityNo, contractNo);

            MarketSubscriber.getInstance(getMarketChannel(), this).subscribe(true, exchangeNo, commodityNo, contractNo);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only unregisters when registered, so this is safe whether or not registration took
        // place.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any exception while starting the quote refresher is printed and swallowed so the
        // subscriptions below still run.
        try {
            QuoteRefresher.getInstance(getMarketChannel(), this).setEnabled(true).start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Repeated on every resume, so contracts in the current list are requested again after
        // returning from another screen.
        subscribeAllWarnings();

    }


    /**
     * Deletion happens only on the positive button; the negative button just closes the dialog.
     */
    public void confirmDelete(String message, final PriceWarningBean bean) {
        CustomAlertDialog builder = new CustomAlertDialog(context).build();
        builder.setMessage(message);
        builder.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
                //修改本地缓存
                allWarnings.remove(bean);
                // The bean was taken from the current allWarnings, so remove drops that same
                // object before the list replaces the cached one.
                MarketCache.getInstance().putList("PriceWarning", allWarnings);
                //重新刷新页面

                MarketSubscriber.getInstance(getMarketChannel(), PriceWarningListManageActivity.this).unsubscribe(bean.getExchangeNo(), bean.getCommodityNo(), bean.getContractNo());

                // This screen's rows are not edited here; they are rebuilt when this event reaches
                // OnPriceWarningChangedEvent.
                NotificationEvent event = new NotificationEvent();
                event.setTypeName("PriceWarningChanged");
                EventBus.getDefault().post(event);
            }
        });
        builder.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        builder.show();
    }
}
