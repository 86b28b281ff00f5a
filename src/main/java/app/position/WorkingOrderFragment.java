/*
 * Lists the user's working orders from the trade server and lets a long press modify or cancel
 * one. initData takes the TradeApi from the application, registers one callback for order replies
 * and one for order-action replies, then sends the order query on a new thread. The order callback
 * collects orders in queued, part-finished, canceling or modifying state until the reply flagged
 * last, then posts them through the Handler, where they are appended to workingOrders and the list
 * is rebuilt. Modify and cancel go out as ReqOrderAction requests whose replies close the dialogs
 * and toast the server message. The static accessors let ItemLongClickListener and
 * OrderItemClickListener reach the dialogs and send requests.
 */
package app.position;

import ML.Models.EnumList;
import ML.Models.RspBaseInfoOuterClass;
import ML.Models.RspErrInfoOuterClass;
import ML.Models.Trade.ReqOrderActionOuterClass;
import ML.Models.Trade.ReqQryOrderOuterClass;
import ML.Models.Trade.RspOrderActionOuterClass;
import ML.Models.Trade.RspOrderOuterClass;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import callback.ResponseCallback;
import api.TradeApi;

import app.util.ToastUtils;

import com.dalhwkhw.moni.R;
import com.longsh.optionframelibrary.OptionCenterDialog;
import com.garrorix.smstar.Activity.UseDeviceSizeApplication;
import com.garrorix.smstar.Units.MyListView;
import com.garrorix.smstar.Units.MySyncHorizontalScrollView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/*
 * 挂单
 * */
public class WorkingOrderFragment extends BaseFragment2 {

    /**
     * Set in initData and null before that; onDestroy checks for null and setUserVisibleHint
     * guards its use with a try.
     */
    private TradeApi tradeClient;
    private MyListView listView;
    /**
     * Registered in registerCallbacks and removed when the fragment is hidden.
     */
    private ResponseCallback<RspOrderOuterClass.RspOrder> orderCallback;
    private ResponseCallback<RspOrderActionOuterClass.RspOrderAction> actionCallback;
    /**
     * Kept so the "关闭" button and the action reply can reach the confirmation.
     */
    private AlertDialog.Builder cancelDialogBuilder;
    /**
     * The modify dialog, stored by OrderItemClickListener and closed by the action reply.
     */
    private AlertDialog optionDialog;
    /**
     * The long-press menu, stored by ItemLongClickListener and closed once a cancel is confirmed
     * or the modify dialog opens.
     */
    private OptionCenterDialog optionCenterDialog;

    /**
     * Created with no Looper argument, so it posts to the looper of the thread that constructs the
     * fragment; the order callback uses it to touch the list there.
     */
    private Handler handler = new Handler();


    public static WorkingOrderFragment newInstance(int sectionNumber) {
        WorkingOrderFragment fragment = new WorkingOrderFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Confirming sends the delete request at once and closes the long-press menu; the server's
     * answer comes back through actionCallback.
     */
    private void showCancelConfirm(final String orderNo) {
        cancelDialogBuilder = new AlertDialog.Builder(this.getActivity());
        cancelDialogBuilder.setTitle("撤单确定");
        cancelDialogBuilder.setMessage("确定要撤单吗？");
        cancelDialogBuilder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        cancelOrderAsync(WorkingOrderFragment.this, orderNo);
                        // Reached from the menu's "撤单" entry, after ItemLongClickListener has
                        // stored the menu.
                        getOptionCenterDialog(WorkingOrderFragment.this).dismiss();
                    }
                });
        cancelDialogBuilder.setNegativeButton("关闭",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        getCancelBuilder(WorkingOrderFragment.this).create().dismiss();
                    }
                });
        cancelDialogBuilder.show();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Clears the list the adapter holds and notifies it; rows reappear only after the
        // next refresh.
        clearWorkingOrders();
    }

    /**
     * The list is cleared in place, so OrderAdapter, which holds the same list, shows no rows once
     * notified; the notify runs only when the attached adapter is an ArrayAdapter, as OrderAdapter
     * is.
     */
    private void clearWorkingOrders() {
        workingOrders.clear();
        if (listView != null && listView.getAdapter() instanceof ArrayAdapter) {
            ((ArrayAdapter<?>) listView.getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // tradeClient and actionCallback are set only in initData.
        if (tradeClient != null && actionCallback != null) {
            tradeClient.removeCallback(RspOrderActionOuterClass.RspOrderAction.class, actionCallback);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Both directions clear the list. Hiding also unregisters the order callback, so query
        // replies stop being collected, and the try covers tradeClient still being null.
        if (isVisibleToUser) {
            clearWorkingOrders();
        } else {
            clearWorkingOrders();
            try {
                tradeClient.removeCallback(RspOrderOuterClass.RspOrder.class, orderCallback);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public View createView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.guadan, null);
        return rootView;
    }

    @Override
    protected void initData() {
        Log.e("initData()returned:", "2");
        tradeClient = ((UseDeviceSizeApplication) this.getActivity().getApplication()).getTradeApi();

        try {
            // Callbacks are registered before the query is sent so its replies have a receiver; a
            // failure here is printed and the query still goes out.
            registerCallbacks();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The query is sent off the calling thread; replies come back only through orderCallback.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                queryOrders();
            }
        });
        thread.start();
    }


    private void registerCallbacks() {
        orderCallback = new ResponseCallback<RspOrderOuterClass.RspOrder>() {
            public boolean handled = false;
            // Gathers orders across the replies of one query until the reply flagged last.
            private final ArrayList<RspOrderOuterClass.RspOrder> pending = new ArrayList<RspOrderOuterClass.RspOrder>();

            @Override
            public void onResponse(RspOrderOuterClass.RspOrder response) {
                RspBaseInfoOuterClass.RspBaseInfo baseInfo = response.getBaseInfo();
                RspErrInfoOuterClass.RspErrInfo errInfo = baseInfo.getErrInfo();
                // Each reply before the last one carries an order. The order is kept only when the
                // error message is exactly "success" and its state is one of the four below, so
                // orders in any other state are dropped.
                if (!baseInfo.getBlsLast()) {
                    String errMsg = errInfo.getErrorMsg();
                    int errID = errInfo.getErrorID();
                    if (errMsg.equals("success")) {
                        final RspOrderOuterClass.RspOrder curRsp = response;
                        EnumList.MLOrderStateType orderState = curRsp.getOrderState();
                        if (orderState.equals(EnumList.MLOrderStateType.ML_ORDER_STATE_QUEUED)) {
                            pending.add(curRsp);
                        } else if (orderState.equals(EnumList.MLOrderStateType.ML_ORDER_STATE_PARTFINISHED)) {
                            pending.add(curRsp);
                        } else if (orderState.equals(EnumList.MLOrderStateType.ML_ORDER_STATE_CANCELING)) {
                            pending.add(curRsp);
                        } else if (orderState.equals(EnumList.MLOrderStateType.ML_ORDER_STATE_MODIFYING)) {
                            pending.add(curRsp);
                        }
                    }
                } else {
                    // Last packet of the query: show the collected orders
                    final ArrayList<RspOrderOuterClass.RspOrder> received = new ArrayList<RspOrderOuterClass.RspOrder>(pending);
                    // The batch is copied before clearing, so the posted task keeps it while
                    // pending is reused for the next query.
                    pending.clear();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Orders are appended rather than replacing the list; only
                            // clearWorkingOrders empties it, on pause and on each visibility
                            // change.
                            workingOrders.addAll(received);
                            refreshListRunnable.run();
                        }
                    });
                }
            }
        };

        // Order replies are dispatched by message class; setUserVisibleHint removes this same
        // instance.
        tradeClient.addCallback(RspOrderOuterClass.RspOrder.class, orderCallback);

        // The previous action callback, if any, is removed before this one is registered;
        // onDestroy removes it as well.
        if (actionCallback != null) {
            tradeClient.removeCallback(RspOrderActionOuterClass.RspOrderAction.class, actionCallback);
        }
        actionCallback = new ResponseCallback<RspOrderActionOuterClass.RspOrderAction>() {
            public boolean handled = false;

            // It closes dialogs and shows a toast.
            @Override
            public boolean callOnMainThread() {
                return true;
            }

            @Override
            public void onResponse(RspOrderActionOuterClass.RspOrderAction response) {
                RspBaseInfoOuterClass.RspBaseInfo baseInfo = response.getBaseInfo();
                RspErrInfoOuterClass.RspErrInfo errInfo = baseInfo.getErrInfo();
                if (baseInfo.getBlsLast()) {
                    String errMsg = errInfo.getErrorMsg();
                    int errID = errInfo.getErrorID();

                    // The action result (one reply, flagged last, as MarketActivity.showCancelResult
                    // reads it) closes the modify dialog and a dialog built from the cancel
                    // builder, then shows the server's message, whether it is a success or an
                    // error.
                    if (getOptionDialog(WorkingOrderFragment.this) != null) {
                        getOptionDialog(WorkingOrderFragment.this).dismiss();
                    }
                    if (getCancelBuilder(WorkingOrderFragment.this) != null) {
                        getCancelBuilder(WorkingOrderFragment.this).create().dismiss();
                    }
                    ToastUtils.showShortToast(context, errInfo.getErrorMsg());
                }
            }
        };
        tradeClient.addCallback(RspOrderActionOuterClass.RspOrderAction.class, actionCallback);
    }

    /**
     * Builds a modify action that sets cancelPrice as the new limit price and num as the volume
     * change for the local order number. It then sends the action without the readiness checks
     * PendingOrderFragment makes; the reply reaches actionCallback.
     */
    private void sendModifyOrder(double cancelPrice, String orderNo, int num) {
        ReqOrderActionOuterClass.ReqOrderAction.Builder i = ReqOrderActionOuterClass.ReqOrderAction.newBuilder();
        i.setUserID("1");
        i.setLimitPrice(cancelPrice);
        i.setActionFlag(EnumList.MLOrderActType.ML_ORDER_MODIFY);
        i.setLocalOrderNo(orderNo);
        i.setVolumeChange(num);
        final ReqOrderActionOuterClass.ReqOrderAction req = i.build();
        tradeClient.send("Order/ReqOrderAction", req);
    }

    /**
     * Sends a delete action carrying only the order number, the user id and the flag; the reply
     * reaches actionCallback.
     */
    private void sendCancelOrder(String orderNo) {
        ReqOrderActionOuterClass.ReqOrderAction.Builder i = ReqOrderActionOuterClass.ReqOrderAction.newBuilder();
        i.setLocalOrderNo(orderNo);
        i.setUserID("1");
        i.setActionFlag(EnumList.MLOrderActType.ML_ORDER_DELETE);
        final ReqOrderActionOuterClass.ReqOrderAction req = i.build();
        tradeClient.send("Order/ReqOrderAction", req);
    }

    /**
     * Asks for the orders of user and account "1"; each reply arrives at orderCallback.
     */
    private void queryOrders() {
        ReqQryOrderOuterClass.ReqQryOrder.Builder b = ReqQryOrderOuterClass.ReqQryOrder.newBuilder();
        b.setUserID("1");
        b.setUserAccountNo("1");
        final ReqQryOrderOuterClass.ReqQryOrder req = b.build();
        tradeClient.send("Order/ReqQryOrder", req);
    }

    /**
     * Builds a new adapter on workingOrders and then reverses that list in place, so the adapter
     * shows the reversed order: orders received as A, B, C show as C, B, A. A later batch appended
     * without clearing flips the list again, e.g. C, B, A plus D becomes D, A, B, C.
     */
    Runnable refreshListRunnable = new Runnable() {
        @Override
        public void run() {
            OrderAdapter adapter = new OrderAdapter(context, 0, workingOrders);
            Collections.reverse(workingOrders);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void initViews() {
        MySyncHorizontalScrollView horizonTitleScrollView = (MySyncHorizontalScrollView) rootView.findViewById(R.id.rightTitleHorscrollView);
        MySyncHorizontalScrollView horizonContentScrollView = (MySyncHorizontalScrollView) rootView.findViewById(R.id.rightContentHorscrollView);
        // Each scroll view is registered with the other, in both directions.
        horizonTitleScrollView.setmSyncView(horizonContentScrollView);
        horizonContentScrollView.setmSyncView(horizonTitleScrollView);

        listView = (MyListView) rootView.findViewById(R.id.lst);
        // A long press opens the modify/cancel menu for that row.
        listView.setOnItemLongClickListener(new ItemLongClickListener(this));
    }

    /**
     * Shared by OrderAdapter's rows, ItemLongClickListener's position lookup and the order
     * callback; it changes only in Handler posts and lifecycle callbacks.
     */
    ArrayList<RspOrderOuterClass.RspOrder> workingOrders = new ArrayList<RspOrderOuterClass.RspOrder>();

    /**
     * Caches the six TextViews of a row view through setTag, so recycled rows skip findViewById.
     */
    class OrderRowHolder {
        TextView contractView;
        TextView directionView;
        TextView priceView;
        TextView volumeView;
        TextView remainingView;
        TextView timeView;

    }

    /**
     * getCount reads the list passed in, while getView reads workingOrders; refreshListRunnable
     * passes workingOrders, so both name the same list. getView inflates entryorder_item itself
     * rather than using the resource id 0.
     */
    public class OrderAdapter extends ArrayAdapter<RspOrderOuterClass.RspOrder> {
        List<RspOrderOuterClass.RspOrder> orders;
        Context context;

        public OrderAdapter(Context context, int textViewResourceId,
                            List<RspOrderOuterClass.RspOrder> orders) {
            super(context, textViewResourceId, orders);
            this.orders = orders;
            this.context = context;
        }

        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            OrderRowHolder holder;
            if (view == null) {
                view = View.inflate(getActivity(), R.layout.entryorder_item, null);
                holder = new OrderRowHolder();
                holder.contractView = ((TextView) view.findViewById(R.id.tv_item1));
                holder.directionView = ((TextView) view.findViewById(R.id.tv_item2));
                holder.priceView = ((TextView) view.findViewById(R.id.tv_item3));
                holder.volumeView = ((TextView) view.findViewById(R.id.tv_item4));
                holder.remainingView = ((TextView) view.findViewById(R.id.tv_item5));
                holder.timeView = ((TextView) view.findViewById(R.id.tv_item6));
                view.setTag(holder);
            } else {
                holder = (OrderRowHolder) view.getTag();
            }
            holder.contractView.setText(workingOrders.get(position).getContractName());
            // Any side other than ML_SIDE_BUY is shown as "卖" in the sell color.
            if (workingOrders.get(position).getDirection() == EnumList.MLSideType.ML_SIDE_BUY) {
                holder.directionView.setText("买");
                holder.directionView.setTextColor(getResources().getColor(R.color.buy_color));
            } else {
                holder.directionView.setText("卖");
                holder.directionView.setTextColor(getResources().getColor(R.color.sale_color));
            }

            holder.priceView.setText(workingOrders.get(position).getLimitPrice() + "");
            holder.volumeView.setText(workingOrders.get(position).getVolume() + "");
            int tradeVolume = workingOrders.get(position).getVolumeTraded();
            // Remaining volume is volume minus traded, e.g. 10 ordered with 3 traded shows "7".
            holder.remainingView.setText((workingOrders.get(position).getVolume() - tradeVolume) + "");
            try {
                // Replacing the "T" separator lets the value match the yyyy-MM-dd HH:mm:ss
                // pattern; only the time is shown. If parsing fails, the time is left blank.
                String inserttime = workingOrders.get(position).getInsertDateTime().replace("T", " ");
                DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                DateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
                Date date = sdf.parse(inserttime);
                String inserttime2 = sdf2.format(date);
                holder.timeView.setText(inserttime2);
            } catch (Exception ex) {
                holder.timeView.setText("");
                ex.printStackTrace();
            }

            return view;

        }

    }


    /**
     * Sends the cancel at once on the calling thread.
     */
    static void cancelOrderAsync(final WorkingOrderFragment fragment, final String orderNo) {
        fragment.sendCancelOrder(orderNo);
    }


    /**
     * These static accessors give the helper listeners access to private fields and requests.
     */
    static Handler getHandler(WorkingOrderFragment fragment) {
        return fragment.handler;
    }


    static MyListView getListView(WorkingOrderFragment fragment) {
        return fragment.listView;
    }


    /**
     * Sends the modify request at once on the calling thread.
     */
    static void modifyOrderDelayed(final WorkingOrderFragment fragment, final double price, final String orderNo, final int volume) {
        fragment.sendModifyOrder(price, orderNo, volume);
    }


    static AlertDialog.Builder getCancelBuilder(WorkingOrderFragment fragment) {
        return fragment.cancelDialogBuilder;
    }


    /**
     * Sends the query on the calling thread.
     */
    static void queryOrdersAsync(final WorkingOrderFragment fragment) {
        fragment.queryOrders();
    }


    static void confirmCancelOnUi(final WorkingOrderFragment fragment, final String orderNo) {
        fragment.showCancelConfirm(orderNo);
    }


    static AlertDialog getOptionDialog(WorkingOrderFragment fragment) {
        return fragment.optionDialog;
    }


    static OptionCenterDialog getOptionCenterDialog(WorkingOrderFragment fragment) {
        return fragment.optionCenterDialog;
    }


    static void setOptionDialog(WorkingOrderFragment fragment, AlertDialog alertDialog) {
        fragment.optionDialog = alertDialog;
    }


    static void setOptionCenterDialog(WorkingOrderFragment fragment, OptionCenterDialog optionCenterDialog) {
        fragment.optionCenterDialog = optionCenterDialog;
    }

}
