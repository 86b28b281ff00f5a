/*
 * Shows the pending orders that MarketActivity holds and refreshes them each second through a
 * Handler loop keyed on message 10. The loop starts in initData and stops once onDestroyView sets
 * destroyed. Picking a row through the adapter's order listener opens a cancel confirmation whose
 * positive button goes to CancelConfirmListener. sendCancelRequest builds the delete request and
 * reposts itself every 50 ms on the same Handler until the trade connection, trade session and
 * commodity data are all ready. The static accessors let the anonymous classes and helper
 * listeners reach private fields.
 */
package app.position;

import ML.Models.EnumList;
import ML.Models.Trade.ReqOrderActionOuterClass;
import ML.Models.Trade.RspCurrencyAccountOuterClass;
import ML.Models.Trade.RspCurrencyOuterClass;
import ML.Models.Trade.RspPositionDetailOuterClass;
import ML.Models.Trade.RtnOrderOuterClass;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.collection.ArrayMap;

import app.adapter.ContractOrderAdapter;
import app.holder.AdapterViewHolder;
import api.TradeApi;
import app.util.ActivityHelper;
import app.ui.dialog.MarketCache;
import app.ui.dialog.SessionManager;
import app.ui.dialog.SharedPrefs;
import app.util.ActivityLogger;
import app.util.EventLogger;
import app.util.NumberFormats;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Activity.MarketActivity;
import com.garrorix.smstar.Activity.UseDeviceSizeApplication;
import com.garrorix.smstar.Bean.AgreementInfoBean;
import com.garrorix.smstar.Bean.guadan;
import com.garrorix.smstar.Weight.HRecyclerView;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
* 挂单
* */
public class PendingOrderFragment extends BaseFragment3 {
    /**
     * Set in onAttach; supplies the commodity map, the application's TradeApi and the loading
     * state checked before a cancel is sent.
     */
    private MarketActivity activity;
    private HRecyclerView listView;
    private NumberFormat priceFormat;
    private ContractOrderAdapter adapter;
    /**
     * Toggled by the list's refresh-state listener; initData reads it to decide whether the loop
     * starts, and it is not read on each tick.
     */
    private boolean canRefresh = true;
    /**
     * Set in onDestroyView and cleared in initViews, so the refresh loop can run again when the
     * view is recreated.
     */
    private boolean destroyed = false;
    int pageNo = 1;
    /**
     * Replaced by the activity's list on each refresh; the adapter gets it at creation and through
     * setData afterwards.
     */
    ArrayList<guadan> pendingOrders = new ArrayList<>();
    ArrayList<RtnOrderOuterClass.RtnOrder> orders = new ArrayList();
    int pageSize = 1;
    private ArrayList<AgreementInfoBean> agreements = new ArrayList();
    Map<String, ArrayList<RspPositionDetailOuterClass.RspPositionDetail>> positionDetails = new ArrayMap();
    private double floatingPnl = 0.0;
    private double availableFunds = 0.0;
    List<RspCurrencyAccountOuterClass.RspCurrencyAccount> currencyAccounts = new ArrayList();
    List<RspCurrencyOuterClass.RspCurrency> rspCurrencies;
    /**
     * Filled in initData; while it is still null, sendCancelRequest fetches it from the
     * application before retrying.
     */
    private TradeApi trader;
    private PopupWindow popupWindow;
    private AlertDialog.Builder cancelDialogBuilder;
    private String selectedOrderNo;

    /*
     * 创建Handler
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // After destruction, any message that still arrives returns here without reposting,
            // which ends the loop.
            if (msg.what != 10 || isDestroyed(PendingOrderFragment.this)) {
                return;
            }
            // A tick refreshes only while this page and its parent fragment are visible to the
            // user and the current activity, as ActivityHelper reports it, is a MarketActivity;
            // otherwise the tick is skipped but the loop goes on.
            if (getUserVisibleHint() && getParentFragment().getUserVisibleHint()) {
                Activity activity = ActivityHelper.getInstance().getCurrentActivity();

                if (activity instanceof MarketActivity) {
                    refreshPendingOrders();
                }
            }
            // Clearing queued ticks before reposting leaves one pending tick, so a second
            // sendEmptyMessage(10) from a repeated initData does not double the rate: two queued
            // ticks collapse into one per second.
            removeMessages(10);
            if (!isDestroyed(PendingOrderFragment.this)) {
                sendEmptyMessageDelayed(10, 1000L);
            }
        }
    };

    /**
     * These static accessors let the anonymous classes here and the separate listeners read and
     * set private state.
     */
    static boolean isDestroyed(PendingOrderFragment pendingOrderFragment) {
        return pendingOrderFragment.destroyed;
    }

    static boolean canRefresh(PendingOrderFragment pendingOrderFragment) {
        return pendingOrderFragment.canRefresh;
    }

    static MarketActivity getActivity2(PendingOrderFragment pendingOrderFragment) {
        return pendingOrderFragment.activity;
    }

    static AlertDialog.Builder getCancelDialogBuilder(PendingOrderFragment pendingOrderFragment) {
        return pendingOrderFragment.cancelDialogBuilder;
    }

    static PopupWindow getPopupWindow(PendingOrderFragment pendingOrderFragment) {
        return pendingOrderFragment.popupWindow;
    }

    static void setCanRefresh(PendingOrderFragment pendingOrderFragment, boolean z) {
        pendingOrderFragment.canRefresh = z;
    }

    static void setSelectedOrderNo(PendingOrderFragment pendingOrderFragment, String str) {
        pendingOrderFragment.selectedOrderNo = str;
    }

    static void setTrader(PendingOrderFragment pendingOrderFragment, TradeApi tradeApi) {
        pendingOrderFragment.trader = tradeApi;
    }

    /**
     * Calls sendCancelRequest at once; the 50 ms wait comes from the postDelayed callers.
     */
    static void sendCancelRequestDelayed(PendingOrderFragment pendingOrderFragment, String str) {
        pendingOrderFragment.sendCancelRequest(str);
    }

    static void showCancelDialogOnUi(PendingOrderFragment pendingOrderFragment, String str) {
        pendingOrderFragment.showCancelDialog(str);
    }

    /**
     * The request is sent only when a TradeApi exists, the trade session is ready and the
     * activity's commodities are loaded. Each missing condition reposts this method after 50 ms,
     * so it retries until all three hold or onDestroyView removes the callbacks.
     */
    private void sendCancelRequest(final String orderNo) {
        ReqOrderActionOuterClass.ReqOrderAction.Builder i = ReqOrderActionOuterClass.ReqOrderAction.newBuilder();

        i.setClientComment("Android");
        // The client id comes from the shared preference "uuid", which defaults to an empty
        // string.
        i.setClientUniqueId(((String) SharedPrefs.get("uuid", "")));
        i.setLocalOrderNo(orderNo);
        i.setUserID("1");
        i.setActionFlag(EnumList.MLOrderActType.ML_ORDER_DELETE);

        final ReqOrderActionOuterClass.ReqOrderAction operation = i.build();
        if (this.trader != null) {
            if (SessionManager.getInstance().getTradeSession().isReady()) {
                if (this.activity.isCommodityLoaded()) {
                    // Each sent cancel is logged with its order number to both the event log and
                    // the activity log.
                    this.trader.send("Order/ReqOrderAction", operation);
                    EventLogger.getInstance(this.context).log("", "开始撤单:" + orderNo);
                    ActivityLogger.getInstance(this.context).log("开始撤单:" + orderNo);
                } else {
                    this.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PendingOrderFragment.sendCancelRequestDelayed(PendingOrderFragment.this, orderNo);
                        }
                    }, 50L);
                }
            } else {
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PendingOrderFragment.sendCancelRequestDelayed(PendingOrderFragment.this, orderNo);
                    }
                }, 50L);
            }
        } else {
            // No trade connection yet: fetch it from the application and retry
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If the application still returns null, the next attempt lands in this branch
                    // again.
                    PendingOrderFragment.setTrader(PendingOrderFragment.this, ((UseDeviceSizeApplication) PendingOrderFragment.getActivity2(PendingOrderFragment.this).getApplication()).getTradeApi());
                    PendingOrderFragment.sendCancelRequestDelayed(PendingOrderFragment.this, orderNo);
                }
            }, 50L);
        }
    }

    public static PendingOrderFragment newInstance(int sectionNumber) {
        PendingOrderFragment fragment = new PendingOrderFragment();
        // The section number travels in the arguments under "section_number".
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    private void showCancelDialog(final String orderNo) {
        // The builder is kept in a field so the negative button can reach it through
        // getCancelDialogBuilder.
        cancelDialogBuilder = new AlertDialog.Builder(getActivity());
        cancelDialogBuilder.setTitle("撤单确定");
        cancelDialogBuilder.setMessage("确定要撤单吗？");
        // Confirmation hands the order number to CancelConfirmListener.
        cancelDialogBuilder.setPositiveButton("确定", new CancelConfirmListener(this, orderNo));
        cancelDialogBuilder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getCancelDialogBuilder(PendingOrderFragment.this).create().dismiss();
                // AlertDialog closes itself on a button click; after that, the popup window is
                // dismissed only when it exists and is showing.
                if (getPopupWindow(PendingOrderFragment.this) == null || !PendingOrderFragment.this.popupWindow.isShowing()) {
                    return;
                }
                PendingOrderFragment.this.popupWindow.dismiss();
            }
        });
        cancelDialogBuilder.show();
    }

    @Override
    public void initData() {
        listView.setHeaderListData(this.getResources().getStringArray(R.array.jiaoyi_guadan_title_name));
        // The first refresh runs immediately; the loop started below repeats it every 1000 ms.
        refreshPendingOrders();
        if (this.handler != null) {
            if (this.canRefresh) {
                Log.e("列表刷新","挂单fragment中开始启动定时器：当前线程："+Thread.currentThread().getId());
                this.handler.sendEmptyMessage(10);
            }
        }
        this.listView.setOnRefreshStateListener(new HRecyclerView.RefreshStateListener() {
            @Override
            public void onRefreshStateChanged(boolean canRefresh) {
                PendingOrderFragment.setCanRefresh(PendingOrderFragment.this, canRefresh);
                Log.e(PositionFragment2.class.getSimpleName(), " 是否可以刷新 " + PendingOrderFragment.canRefresh(PendingOrderFragment.this));
            }
        });

        this.trader = ((UseDeviceSizeApplication) this.activity.getApplication()).getTradeApi();
        this.rspCurrencies = MarketCache.getInstance().getCurrencies();
        this.priceFormat = NumberFormats.create(false);
        // Prices format with at most four decimals, rounded away from zero, e.g. 1.23451 becomes
        // 1.2346.
        this.priceFormat.setMaximumFractionDigits(4);
        this.priceFormat.setRoundingMode(RoundingMode.UP);
    }

    @Override
    public void initViews() {
        this.listView = (HRecyclerView) rootView.findViewById(R.id.hrlv_jiaoyi);
        this.destroyed = false;
    }

    @Override
    protected void onPrepare() {
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
    }

    public void refreshPendingOrders() {
        try {
            // Any exception here, including a cast failure when the host is not a MarketActivity,
            // is swallowed; a null list from the activity ends the refresh at the check below.
            this.pendingOrders = ((MarketActivity) getActivity()).getPendingOrders();
            Log.e("列表刷新","挂单fragment中获取到数据：当前线程："+Thread.currentThread().getId()+",挂单集合长度："+pendingOrders.size());
        } catch (Exception ex) {
        }
        if (this.pendingOrders == null) {
            return;
        }
        // The adapter is built once per view because onDestroyView clears it; later ticks only
        // pass the new list through setData.
        if (this.adapter == null) {
            // The item callbacks are left empty; selection reaches this fragment through
            // setOrderListener below.
            this.adapter = new ContractOrderAdapter(this.context, this.pendingOrders, R.layout.entryorder_item, new AdapterViewHolder.ItemActionCallback() {
                @Override
                public void onItemClick(int position) {

                }

                @Override
                public void onItemLongClick(int position) {

                }
            }, this.activity.getCommodityMap(), this.listView, this.activity);
            this.adapter.setOrderListener(new ContractOrderAdapter.OnOrderClickListener() {
                @Override
                public void onOrderSelected(guadan gua) {
                    PendingOrderFragment.setSelectedOrderNo(PendingOrderFragment.this, gua.getLocalOrderNo());
                    PendingOrderFragment.showCancelDialogOnUi(PendingOrderFragment.this, gua.getLocalOrderNo());
                }
            });
            this.listView.setAdapter(this.adapter);
            // Returning after setAdapter skips setData, because the new adapter already holds this
            // list.
            return;
        }
        this.adapter.setData(this.pendingOrders);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching to any activity other than MarketActivity throws ClassCastException here.
        this.activity = (MarketActivity) activity;
    }

    @Override
    public void onDestroyView() {
        // Stops the refresh loop and pending retries; pageNo goes back to the first page.
        super.onDestroyView();
        this.pageNo = 1;
        this.destroyed = true;
        this.handler.removeCallbacksAndMessages(null);
        // Dropping the adapter makes the next refresh build a fresh one bound to the recreated
        // list view.
        this.adapter = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The commodity map is pushed into an existing adapter only when the activity, its map and
        // the adapter are all present.
        if (this.activity != null && this.activity.getCommodityMap() != null && this.adapter != null) {
            this.adapter.setCommodityMap(this.activity.getCommodityMap());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            // Hiding the page sends pageNo back to the first page.
            this.pageNo = 1;
        }
    }

    @Override
    public View createView(LayoutInflater inflater) {
        // initViews looks up the list inside this rootView.
        rootView = inflater.inflate(R.layout.entryorderlayout, null);
        return rootView;
    }
}
