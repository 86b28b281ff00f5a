/*
 * Shows market contracts with live prices, plus a horizontal strip of commodity buttons that jumps
 * the list to a commodity's first contract. Push callbacks store each quote in the host's
 * sendMarketResponseMap and post it on EventBus. A 300 ms timer copies the stored quotes of
 * on-screen rows into their contracts and views. subscribeMarket must register the add-market
 * handler and set isAddSubscibe before resubscribe registers the push callbacks, and both retry
 * every 50 ms until ready. Showing, resuming and scroll-idle subscribe the on-screen contracts,
 * while hiding and pausing unsubscribe the visible rows. Two header buttons cycle each value
 * column among 涨幅 (change rate), 涨跌 (change), 成交量 (volume) and 持仓量 (open interest).
 */
package app.position;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CommodityButtonAdapter;
import app.adapter.MarketContractAdapter;
import callback.ResponseCallback;
import api.TradeApi;
import app.chart.color.AppSettings;
import app.chart.color.PreferenceKeys;
import app.event.ItemClickListener;
import event.MarketEvent;
import app.theme.ThemeUtils;
import app.util.ActivityHelper;
import app.ui.dialog.AppConfig;
import app.ui.dialog.MarketCache;
import app.ui.dialog.SharedPrefs;
import app.ui.dialog.SessionManager;
import app.util.BackgroundExecutor;
import app.util.DensityUtil;
import app.util.FavoriteManager;
import app.util.FlashAnimator;
import app.util.IndexDataManager;
import app.util.MarketSubscriber;
import app.util.NumberFormats;
import app.util.StringUtils;
import app.util.ToastUtils;

import com.dalhwkhw.moni.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garrorix.smstar.Activity.FingerPrint_LoginActivity;
import com.garrorix.smstar.Activity.LoginActivity;
import com.garrorix.smstar.Activity.MarketActivity;
import com.garrorix.smstar.Activity.SlindingActivity_new;
import com.garrorix.smstar.Activity.UseDeviceSizeApplication;
import com.garrorix.smstar.Bean.IndexBean;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.attr.HeightAttr;
import com.zhy.autolayout.config.AutoLayoutConifg;
import com.zhy.autolayout.utils.AutoLayoutHelper;
import com.zhy.autolayout.utils.AutoUtils;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import marketfront.api.Models.AddMarketResponseOuterClass;
import marketfront.api.Models.RspMarketCommodityOuterClass;
import marketfront.api.Models.RspMarketContractOuterClass;
import marketfront.api.Models.SendMarketConllectResposeOuterClass;
import marketfront.api.Models.SendMarketResposeOuterClass;

import org.greenrobot.eventbus.EventBus;

/**
 * Must be hosted by SlindingActivity_new. createView casts getActivity() to it, and most methods
 * read its quote map, commodity map, isPublic flags or selected title through that reference.
 */
public class ContractListFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Leaves contractList empty; rows arrive later through setContracts.
     */
    public  ContractListFragment() {
        super();
    }
    /**
     * Copies the given list into contractList, so later adds or removes on the caller's list do
     * not reach this fragment. A null list leaves it empty. The contract objects themselves are
     * shared, and setContractPrice and refresh later write prices into them.
     */
    @SuppressLint("ValidFragment")
    public ContractListFragment(List<RspMarketContractOuterClass.RspMarketContract> contractSelectedList) {
        contractList.clear();
        if (contractSelectedList!=null){
            contractList.addAll(contractSelectedList);
        }
    }
    /**
     * Header button and label of the first value column. Tapping it cycles tvIncrease through the
     * names in mSelectIncreaseList; see onClick.
     */
    @ViewInject(R.id.spinner_increase)
    private RelativeLayout spinnerIncrease;
    @ViewInject(R.id.tv_increase)
    private TextView tvIncrease;
    /**
     * Header button and label of the second value column, cycled through mSelectVolumeList.
     */
    @ViewInject(R.id.spin_vol)
    private RelativeLayout spinVol;
    @ViewInject(R.id.tv_vol)
    private TextView tvVol;

    /**
     * Contract rows. Each attached row's tag is a MarketContractAdapter.ViewHolder, which refresh,
     * the column switches and the header taps all read.
     */
    @ViewInject(R.id.lv_contract)
    private ListView lvContract;

    /**
     * Hidden in initData when AppSettings.getBottomSlideMode() returns "0".
     */
    @ViewInject(R.id.llyt_bottom_slide)
    private LinearLayout llytBottomSlide;

    /**
     * Tapping it moves the commodity strip back toward its start; see onClick.
     */
    @ViewInject(R.id.im_zuo)
    private ImageView imZuo;

    /**
     * Tapping it moves the commodity strip forward by about one screenful of buttons.
     */
    @ViewInject(R.id.im_you)
    private ImageView imYou;
    /**
     * Horizontal strip of commodity buttons, fed by commodityAdapter and laid out by
     * mLayoutManager.
     */
    @ViewInject(R.id.rlv_main)
    private RecyclerView rlvMain;
    /**
     * The host activity, set in createView. setContractPrice does nothing while it is null.
     */
    private Context context;
    /**
     * Shared formatter. refresh resets its digits and rounding for every row, so a row does not
     * depend on what the previous row or initData left in it.
     */
    private NumberFormat numberFormat;
    private MarketContractAdapter adapter;
    private CommodityButtonAdapter commodityAdapter;
    /**
     * Handler for single-quote pushes. It is created in registListener, registered by resubscribe
     * and unregistered by unSubscribeAll.
     */
    private ResponseCallback<SendMarketResposeOuterClass.SendMarketRespose> marketCallback;
    /**
     * Handler for batches of quotes, with the same lifecycle as marketCallback.
     */
    private ResponseCallback<SendMarketConllectResposeOuterClass.SendMarketConllectRespose> sendMarketConllectCallback;
    /**
     * Handler for the add-market reply. subscribeMarket registers it, and a failed reply makes it
     * call subscribeMarket again.
     */
    private ResponseCallback<AddMarketResponseOuterClass.AddMarketResponse> addMarketCallback;
    private LinearLayoutManager mLayoutManager;
    private SlindingActivity_new slindingActivity;
    /**
     * This object is handed to MarketContractAdapter in initData. setContracts refills it in place
     * rather than replacing the reference.
     */
    private List<RspMarketContractOuterClass.RspMarketContract> contractList = new ArrayList<>();  // 品种合约集合
    /**
     * Commodities keyed by exchangeNo + commodityNo, taken from the host. setCommodityList and
     * setContractPrice do nothing while it is empty.
     */
    private Map<String, RspMarketCommodityOuterClass.RspMarketCommodity> commodityMap = new ArrayMap<>();
    /**
     * Distinct commodities of contractList, in order of first appearance, shown as buttons in the
     * strip.
     */
    private ArrayList<RspMarketCommodityOuterClass.RspMarketCommodity> commodityList = new ArrayList<>();
    /**
     * Keys already added to commodityList during the current setCommodityList pass; used to drop
     * duplicates.
     */
    private Map<String, RspMarketCommodityOuterClass.RspMarketCommodity> commodityMap2 = new HashMap<>();
    private boolean isSubscibe = false; // 是否已经订阅
    /**
     * Set true when subscribeMarket registers addMarketCallback, and cleared by a failed reply.
     * resubscribe waits for it before registering the push callbacks.
     */
    private boolean isAddSubscibe = false;
    private boolean isLogined;

    /**
     * Pre-settlement price per exchangeNo + commodityNo + contractNo. refresh fills it, and the
     * row click passes the whole map to MarketActivity.
     */
    private HashMap<String, Double> preCloseMap = new HashMap<>();

    private int Sort_price = 1;


    /**
     * False while the list is dragged or flung. refresh does nothing until the scroll settles and
     * the listener sets it back to true.
     */
    private boolean mFlag = true;
    /**
     * One event object is reused for every post. Each callback swaps in a fresh market list before
     * posting it.
     */
    private MarketEvent marketEvent = new MarketEvent();
    private ArrayList<SendMarketResposeOuterClass.SendMarketRespose> liveMarkets;
    /**
     * Bound to the looper of the thread that constructs the fragment. Visible-row work is posted
     * here so that it runs as a later message on that thread.
     */
    Handler uiHandler = new Handler();
    /**
     * Used only for the 50 ms retry posts of the subscription methods.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Indexes marked selected in IndexDataManager, in the order it returns them; loadIndex
     * rebuilds both lists. Their size and order decide which cycle onClick applies.
     */
    private List<IndexBean> mSelectIncreaseList = new ArrayList<>();
    private List<IndexBean> mSelectVolumeList = new ArrayList<>();

    /**
     * True between onResume and onPause. The subscription paths check it, so a paused fragment
     * does not subscribe rows.
     */
    private boolean resume = false;
    /**
     * The refresh timer and its task, both null while stopped. startTimer is called only where
     * timer is null.
     */
    private TimerTask myTask;
    private Timer timer;
    /**
     * Rows that fit on one screen, and the number of such pages over contractList; both are set by
     * computePageSize.
     */
    private int page = 0;
    private int totalpage = 0;
    private int myPage = 0;
    private int reMainder = 0;
    /**
     * Does nothing until both the trade API and the host are present, so calls made before
     * createView are ignored. Showing the page registers the push callbacks, subscribes visible
     * rows when the host is on top and resumed, and starts the timer. Hiding it unregisters the
     * callbacks, unsubscribes the visible rows when the host is on top, and stops the timer.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(getTradeApi()!= null && slindingActivity != null){
            if (isVisibleToUser) {
                resubscribe();
                // The resume flag keeps a page that becomes visible while the fragment is paused
                // from subscribing; onResume subscribes later.
                if (ActivityHelper.getInstance().getTopActivity() instanceof SlindingActivity_new && resume){
                    subscribeVisible();
                }
                if (timer == null) {
                    startTimer();
                }
            } else {
                unSubscribeAll();
                // Unlike the visible branch, this does not check resume, so hiding a paused page
                // still releases its visible rows.
                if (ActivityHelper.getInstance().getTopActivity() instanceof SlindingActivity_new  ){
                    unsubscribeVisible();
                }
                if (timer != null){
                    stopTimer();
                }
            }
        }
    }
    /**
     * 注册行情数据接口回调
     */
    private void registListener() {
        // Built before the subscribeMarket call below, which registers it right away.
        addMarketCallback = new ResponseCallback<AddMarketResponseOuterClass.AddMarketResponse>() {
            public boolean isHandle = false;

            @Override
            public void onResponse(AddMarketResponseOuterClass.AddMarketResponse addMarketResponse) {
                super.onResponse(addMarketResponse);
                // Only replies with blsLast false are examined. A final reply goes to super and is
                // otherwise ignored.
                boolean last = addMarketResponse.getBaseInfo().getBlsLast();
                if (!last) {
                    String errMsg = addMarketResponse.getBaseInfo().getErrInfo().getErrorMsg();
                    int errID = addMarketResponse.getBaseInfo().getErrInfo().getErrorID();
                    // Either the message "success" or error ID 0 counts as success. On failure a
                    // toast reports that the subscription failed, and registration is retried
                    // after 50 ms; this repeats for each failed reply.
                    if (errMsg.equals("success") || errID == 0) {
                        isAddSubscibe = true;
                    } else {
                        ToastUtils.showShortToast(context,"订阅行情失败");
                        isAddSubscibe = false;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                subscribeMarket();
                            }
                        }, 50);
                    }

                }
            }
        };
        // Runs before the two push callbacks below exist. Those are registered separately by
        // resubscribe, which also waits for isAddSubscibe.
        subscribeMarket();

        marketCallback = new ResponseCallback<SendMarketResposeOuterClass.SendMarketRespose>() {
            @Override
            public boolean isPersistent() {
                return false;
            }

            @Override
            public void onResponse(SendMarketResposeOuterClass.SendMarketRespose sendMarketRespose) {
                super.onResponse(sendMarketRespose);
                // A fresh list for each quote, so a subscriber that still holds the previous
                // event's list does not see it change.
                liveMarkets = new ArrayList<>();
                liveMarkets.add(sendMarketRespose);

                marketEvent.setMarkets(liveMarkets);
                EventBus.getDefault().post(marketEvent);

                // Stored under exchangeID + commodityNo + instrumentID, the same concatenation
                // refresh builds from exchangeNo + commodityNo + contractNo. For exchange X,
                // commodity Y and instrument 2405 the key is XY2405, and a newer quote replaces
                // the older one.
                slindingActivity.sendMarketResponseMap.put(sendMarketRespose.getExchangeID()+sendMarketRespose.getCommodityNo()+sendMarketRespose.getInstrumentID(),sendMarketRespose);


            }
        };
        sendMarketConllectCallback = new ResponseCallback<SendMarketConllectResposeOuterClass.SendMarketConllectRespose>() {
            @Override
            public boolean isPersistent() {
                return false;
            }
            @Override
            public void onResponse(SendMarketConllectResposeOuterClass.SendMarketConllectRespose sendMarketUpdateRespose) {
                super.onResponse(sendMarketUpdateRespose);
                // A null market list still posts an event, carrying an empty list.
                liveMarkets = new ArrayList<>();
                List<SendMarketResposeOuterClass.SendMarketRespose> list = sendMarketUpdateRespose.getMarketListList();
                if (list != null) {
                    liveMarkets.addAll(list);
                }
                marketEvent.setMarkets(liveMarkets);
                EventBus.getDefault().post(marketEvent);

                // Each quote in the batch overwrites its key in the host map, so if the batch
                // repeats a contract, the last quote wins.
                if (list!=null && list.size()>0){
                    for (SendMarketResposeOuterClass.SendMarketRespose sendMarketRespose : list) {
                        slindingActivity.sendMarketResponseMap.put(sendMarketRespose.getExchangeID()+sendMarketRespose.getCommodityNo()+sendMarketRespose.getInstrumentID(),sendMarketRespose);
                    }
                }

            }
        };

    }

    /**
     * 取消当前可见合约的行情订阅
     */
    private void unsubscribeVisible() {
        // The whole body sits in a catch that drops any exception. Without a trade API it retries
        // every 50 ms. Otherwise it reads the visible range through uiHandler and does the
        // unsubscribing on BackgroundExecutor.
        try {
            if (contractList != null) {
                if (getTradeApi() != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The visible range is read on the handler's thread, not in the
                            // background task, because it is ListView state.
                            final int firstVisible = lvContract.getFirstVisiblePosition();
                            final int lastVisible = lvContract.getLastVisiblePosition();
                            // A copy taken on the UI thread, so a refill there does not change what
                            // the background pass reads.
                            final List<RspMarketContractOuterClass.RspMarketContract> contractList = new ArrayList<>(ContractListFragment.this.contractList);
                            BackgroundExecutor.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    // Skips when no row is attached, since lastVisible is then -1,
                                    // or when the visible range reaches past the copied list. For
                                    // rows 3..9 of a 20-row list it visits indices 3 through 9 and
                                    // unsubscribes each one MarketSubscriber still tracks.
                                    if (firstVisible >= 0 && lastVisible >= 0 && contractList.size() > lastVisible) {
                                        // Both branches run the same unsubscribe loop over the
                                        // same range; the selected-title test only decides which
                                        // of the two is taken.
                                        if (getActivity() != null && !StringUtils.isEmpty(((SlindingActivity_new) getActivity()).getSelectedTitle())) {
                                            for (int i = firstVisible; i <= lastVisible; i++) {
                                                if (MarketSubscriber.getInstance(getTradeApi(), getActivity()).getContract(contractList.get(i).getExchangeNo(),contractList.get(i).getCommodityNo(),contractList.get(i).getContractNo())!=null){
                                                    MarketSubscriber.getInstance(getTradeApi(), getActivity()).unsubscribe(contractList.get(i).getExchangeNo(),contractList.get(i).getCommodityNo(),contractList.get(i).getContractNo());
                                                }
                                            }
                                        } else {
                                            for (int i = firstVisible; i <= lastVisible; i++) {
                                                if (MarketSubscriber.getInstance(getTradeApi(), getActivity()).getContract(contractList.get(i).getExchangeNo(),contractList.get(i).getCommodityNo(),contractList.get(i).getContractNo())!=null){
                                                    MarketSubscriber.getInstance(getTradeApi(), getActivity()).unsubscribe(contractList.get(i).getExchangeNo(),contractList.get(i).getCommodityNo(),contractList.get(i).getContractNo());
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    });
                } else {
                    // Keeps retrying every 50 ms for as long as getTradeApi() returns null.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            unsubscribeVisible();
                        }
                    }, 50);
                }
            }
        } catch (Exception e) {

        }
    }
    /**
     * Builds a full-width drop-down under the long-pressed row with two actions: toggling the
     * contract in the watchlist and placing an order. Only texts[0] is read; it is 添加自选 (add to
     * watchlist) or 删除自选 (remove from watchlist).
     */
    private void showPopupWindow(final View anchor, String[] texts, final RspMarketContractOuterClass.RspMarketContract rspContract) {
        int width = getResources().getDisplayMetrics().widthPixels;
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.layout_alert_dialog, null);
        final TextView My = (TextView) contentView.findViewById(R.id.My);
        ImageView My_icon = (ImageView) contentView.findViewById(R.id.My_icon);
        TextView order = (TextView) contentView.findViewById(R.id.order);
        ImageView order_icon = (ImageView) contentView.findViewById(R.id.order_icon);
        AutoLinearLayout ll = (AutoLinearLayout) contentView.findViewById(R.id.ll);
        // The width passed here is the screen width in pixels; setWidth below then switches it to
        // MATCH_PARENT before the popup is shown.
        final PopupWindow popupWindow = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        AutoLayoutHelper.AutoLayoutParams myLayoutParams = (AutoLayoutHelper.AutoLayoutParams) ll.getLayoutParams();

        myLayoutParams.getAutoLayoutInfo().addAttr(new HeightAttr(60, 0, 0));
        contentView.setLayoutParams(myLayoutParams);

        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Drawable drawable = new ColorDrawable(getResources().getColor(R.color.white));
        // A background, focus and outside touches are all enabled, so a tap outside the popup or
        // Back dismisses it.
        popupWindow.setBackgroundDrawable(drawable);
        popupWindow.setFocusable(true);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Shown directly under the anchor row, with no offset.
        popupWindow.showAsDropDown(anchor, 0, 0);
        My.setText(texts[0]);
        // The icon pair mirrors the label: for an add the My icon is selected, for a remove the
        // order icon is selected.
        if ("添加自选".equals(My.getText().toString())) {
            My_icon.setSelected(true);
            order_icon.setSelected(false);
        } else if ("删除自选".equals(My.getText().toString())) {
            My_icon.setSelected(false);
            order_icon.setSelected(true);
        }

        //下单
        order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // KEY_LOGIN decides between opening MarketActivity straight away with flag 3 and
                // sending the user to log in first.
                if ((boolean) SharedPrefs.get(AppConfig.KEY_LOGIN,false)==true){
                    Intent intent = new Intent(context, MarketActivity.class);
                    intent.putExtra("rspcontract",rspContract);
                    intent.putExtra("flag",3);
                    startActivity(intent);
                }else {
                    boolean fingerprintLogin = (boolean) SharedPrefs.get(PreferenceKeys.FINGERPRINT_ENABLED,false);
                    String userName=(String) SharedPrefs.get("UserName","");
                    Intent intent;
                    // The fingerprint screen opens only when fingerprint login is enabled and a
                    // user name is stored. Every other case opens LoginActivity.
                    if (fingerprintLogin){
                        if (userName.length()>0){
                            intent = new Intent(context, FingerPrint_LoginActivity.class);
                        }else {
                            intent = new Intent(context, LoginActivity.class);
                        }
                    }else {
                        intent = new Intent(context, LoginActivity.class);
                    }
                    // Started from the host activity with request code 1001, so the result arrives
                    // in that activity's onActivityResult, not in this fragment.
                    ContractListFragment.this.getActivity().startActivityForResult(intent, 1001);

                }
                // Dismissed in both branches, after the next screen has been started.
                popupWindow.dismiss();
            }
        });


        My.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The label is read before the watchlist changes, so the toast joins the contract
                // name, 已 and the action just taken.
                Toast.makeText(context, rspContract.getContractName() + "已" + My.getText().toString(), Toast.LENGTH_SHORT).show();
                if (My.getText().toString().equals("添加自选")) {
                    // The label decides the action, so add and remove follow whatever state the
                    // long press saw when it built the popup.
                    FavoriteManager.getInstance().addContract(rspContract);
                } else if (My.getText().toString().equals("删除自选")) {
                    FavoriteManager.getInstance().remove(rspContract);
                }
                popupWindow.dismiss();
                ((SlindingActivity_new) getActivity()).loadWatchlist();
            }
        });


    }
    //加载指标方法
    private void loadIndex() {
        // Rebuilds both selection lists from IndexDataManager, keeping only entries marked
        // selected, in the order returned. updateSelectionLabels must run after this, because it
        // checks the headers against these lists.
        mSelectIncreaseList.clear();
        List<IndexBean> mIncreaseData = IndexDataManager.getInstance(context).getIncreaseIndexs();
        for (int i = 0; i < mIncreaseData.size(); i++) {
            if (mIncreaseData.get(i).isSelect()) {
                mSelectIncreaseList.add(mIncreaseData.get(i));
            }
        }

        mSelectVolumeList.clear();
        List<IndexBean> mVolueData = IndexDataManager.getInstance(context).getVolumeIndexs();
        for (int i = 0; i < mVolueData.size(); i++) {
            if (mVolueData.get(i).isSelect()) {
                mSelectVolumeList.add(mVolueData.get(i));
            }
        }
    }
    /**
     * 获取合约列表中的品种
     */
    private void setCommodityList() {
        // Clears both collections first, so an empty commodityMap leaves the strip empty. Keys are
        // exchangeNo + commodityNo, so two contracts of one commodity add one button. A commodity
        // missing from commodityMap adds a single null entry, which the button click handler
        // ignores.
        commodityList.clear();
        commodityMap2.clear();
        if (commodityMap == null || commodityMap.isEmpty()) return;
        for (RspMarketContractOuterClass.RspMarketContract contract : contractList) {
            if (!commodityMap2.containsKey(contract.getExchangeNo() + contract.getCommodityNo())) {
                commodityMap2.put(contract.getExchangeNo() + contract.getCommodityNo(), commodityMap.get(contract.getExchangeNo() + contract.getCommodityNo()));
                commodityList.add(commodityMap.get(contract.getExchangeNo() + contract.getCommodityNo()));
            }
        }
    }

    /**
     * 按品种设置合约的小数位和最小变动价位
    */
    private void setContractPrice(final List<RspMarketContractOuterClass.RspMarketContract> marketContracts) {

        // Copies the commodity's price decimals and tick size onto each contract, so the rows and
        // MarketActivity use the commodity's precision. Contracts whose commodity is missing keep
        // their own values. Nothing happens without a context or a commodity map.
        if (context == null) return;
        if (commodityMap == null || commodityMap.isEmpty()) return;

        for (RspMarketContractOuterClass.RspMarketContract contract : marketContracts) {
            if (commodityMap.containsKey(contract.getExchangeNo() + contract.getCommodityNo())) {
                contract.setMarketDot(commodityMap.get(contract.getExchangeNo() + contract.getCommodityNo()).getMarketDot());
                contract.setCommodityTickSize(commodityMap.get(contract.getExchangeNo() + contract.getCommodityNo()).getCommodityTickSize());
            }
        }


    }

    /**
     * 刷新所有可见行数据
     */
    private void refresh() {
                // Runs every 300 ms from the timer, after a scroll stops, and after a commodity
                // jump. It is skipped while the page is hidden or the list is scrolling.
                if (getUserVisibleHint() && mFlag) {
                    int firstVisible = lvContract.getFirstVisiblePosition();
                    int lastVisible = lvContract.getLastVisiblePosition();
                    // Both positions must be valid; an empty list returns here without work.
                    if (firstVisible >= 0 && lastVisible >= 0) {
                        for (int i = firstVisible; i <= lastVisible; i++) {
                            RspMarketContractOuterClass.RspMarketContract contract = adapter.getItem(i);
                            // A null adapter item ends the whole pass, so later rows wait for the
                            // next tick. A missing quote or a detached view only skips that one
                            // row.
                            if (contract == null) {
                                return;
                            }
                            //订阅返回的行情数据
                            SendMarketResposeOuterClass.SendMarketRespose sendMarketUpdateResponse = slindingActivity.sendMarketResponseMap.get(contract.getExchangeNo() + contract.getCommodityNo() + contract.getContractNo());
                            if (sendMarketUpdateResponse == null) {
                                continue;
                            }
                            // Child views are counted from the first visible row, so position i
                            // maps to child i - firstVisible; with firstVisible 12, position 14 is
                            // child 2.
                            View view = lvContract.getChildAt(i - firstVisible);
                            if (view == null) continue;
                            final MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) view.getTag();
                            // Re-checks the three IDs because the map key joins them without
                            // separators. Exchange AB with commodity C and exchange A with
                            // commodity BC both start their key with ABC.
                            if (contract.getExchangeNo().equals(sendMarketUpdateResponse.getExchangeID())
                                    && contract.getCommodityNo().equals(sendMarketUpdateResponse.getCommodityNo())
                                    && contract.getContractNo().equals(sendMarketUpdateResponse.getInstrumentID())) {

                                // A primary contract shows one of two markers, chosen after layout
                                // in the posted runnable. Every other contract hides both.
                                if (contract.getIsPrimary()) {
                                    // 名称被省略时显示紧凑标记
                                    holder.tvName.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The ellipsis count is only known after the name has
                                            // been laid out, hence the post. A truncated name gets
                                            // the compact primary marker, a full one the normal
                                            // marker. If the row is recycled first, the check
                                            // does nothing.
                                            if (holder.tvName.getTag() != contract) {
                                                return;
                                            }
                                            int ellipsisCount2 =0;
                                            if (holder.tvName.getLayout()!=null){
                                                // Reads the ellipsis count of the last line only.
                                                // Before the name has a layout the count stays 0,
                                                // which picks the normal marker.
                                                ellipsisCount2= holder.tvName.getLayout().getEllipsisCount(holder.tvName.getLineCount() - 1);
                                            }
                                            if (ellipsisCount2 > 0) {
                                                holder.primaryMarkCompact.setVisibility(View.VISIBLE);
                                                holder.primaryMark.setVisibility(View.GONE);
                                            } else {
                                                holder.primaryMarkCompact.setVisibility(View.GONE);
                                                holder.primaryMark.setVisibility(View.VISIBLE);
                                            }

                                        }
                                    });

                                } else {
                                    holder.primaryMarkCompact.setVisibility(View.GONE);
                                    holder.primaryMark.setVisibility(View.GONE);
                                }

                                // The quote's fields are written into the contract object itself.
                                // Later readers of contractList, such as the list cached for
                                // MarketActivity on a row click, see the latest values.
                                contract.setLastPrice(sendMarketUpdateResponse.getLastPrice());
                                contract.setPreSettlementPrice(sendMarketUpdateResponse.getPreSettlementPrice());
                                contract.setOpenInterest(sendMarketUpdateResponse.getOpenInterest());
                                contract.setTotalVolume(sendMarketUpdateResponse.getTotalVolume());
                                double current = contract.getLastPrice();
                                double preclose = contract.getPreSettlementPrice();
                                // Recorded on every pass for the click handler, which sends the
                                // whole map to MarketActivity.
                                preCloseMap.put(contract.getExchangeNo() + contract.getCommodityNo() + contract.getContractNo(), preclose);
                                double chicang = contract.getOpenInterest();
                                int sum = contract.getTotalVolume();
                                int dot = contract.getMarketDot();
                                // Price and change use the contract's own decimals with
                                // RoundingMode.UP, which rounds away from zero. With dot 2, a
                                // price of 3.141 shows 3.15 and a change of -0.011 shows -0.02.
                                numberFormat.setMinimumFractionDigits(dot);
                                numberFormat.setMaximumFractionDigits(dot);
                                numberFormat.setRoundingMode(RoundingMode.UP);
                                holder.tvLastPrice.setText(numberFormat.format(current));
                                // The change goes to both value columns, so whichever index a
                                // header currently shows already has fresh data.
                                holder.tvIncreaseChange.setText(numberFormat.format(current - preclose));
                                holder.tvVolChange.setText(numberFormat.format(current - preclose));
                                // The percentage is formatted at 2 decimals with HALF_UP; the
                                // prices above are set back to UP on every row.
                                numberFormat.setMinimumFractionDigits(2);
                                numberFormat.setMaximumFractionDigits(2);
                                numberFormat.setRoundingMode(RoundingMode.HALF_UP);
                                // A zero pre-settlement price shows 0.00 instead of dividing by
                                // zero. Otherwise, for example, last 105 and pre-settlement 100
                                // give (5 / 100) * 100, shown as 5.00.
                                if (preclose != 0) {
                                    holder.tvIncreaseRate.setText(numberFormat.format((current - preclose) / preclose * 100));
                                    holder.tvVolRate.setText(numberFormat.format((current - preclose) / preclose * 100));
                                } else {
                                    holder.tvIncreaseRate.setText(numberFormat.format(0));
                                    holder.tvVolRate.setText(numberFormat.format(0));
                                }

                                // The colour follows the sign of the change across all five value
                                // fields. Above pre-settlement uses the theme's red text
                                // attribute, equal uses not_market, and below uses the theme's
                                // green text attribute.
                                if (preclose < current) {
                                    holder.tvLastPrice.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.app_red_text_color));
                                    holder.tvIncreaseRate.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.app_red_text_color));
                                    holder.tvIncreaseChange.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.app_red_text_color));
                                    holder.tvVolRate.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.app_red_text_color));
                                    holder.tvVolChange.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.app_red_text_color));
                                } else if (preclose == current) {
                                    holder.tvLastPrice.setTextColor(context.getResources().getColor(R.color.not_market));
                                    holder.tvIncreaseChange.setTextColor(context.getResources().getColor(R.color.not_market));
                                    holder.tvIncreaseRate.setTextColor(context.getResources().getColor(R.color.not_market));
                                    holder.tvVolRate.setTextColor(context.getResources().getColor(R.color.not_market));
                                    holder.tvVolChange.setTextColor(context.getResources().getColor(R.color.not_market));
                                } else {
                                    holder.tvLastPrice.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.app_green_text_color));
                                    holder.tvIncreaseChange.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.app_green_text_color));
                                    holder.tvIncreaseRate.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.app_green_text_color));
                                    holder.tvVolRate.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.app_green_text_color));
                                    holder.tvVolChange.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.app_green_text_color));

                                }

                                // Volume and open interest go into both columns as whole numbers.
                                // Open interest is a double, and the int cast drops its fraction,
                                // so 1234.9 shows 1234.
                                holder.tvVolVolume.setText("" + sum);
                                holder.tvVolOpenInterest.setText("" + (int) chicang);

                                holder.tvIncreaseVolume.setText("" + sum);
                                holder.tvIncreaseOpenInterest.setText("" + (int) chicang);
                            }
                        }
                    }
                }
            }



    /**
     * Creates the timer and task when missing, then schedules the task. Scheduling a TimerTask
     * that is already scheduled throws IllegalStateException, so callers check timer == null first
     * and stopTimer clears myTask as well.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        if (myTask == null) {
            myTask = new TimerTask() {

                @Override
                public void run() {
                    // The task runs on the timer's own thread. refresh touches views, so it is
                    // passed to the host's UI thread.
                    slindingActivity.runOnUiThread(new Runnable() {

                        public void run() {

                            refresh();
                        }
                    });
                }
            };
        }
        //300毫秒后开始，每300毫秒刷新一次
        timer.schedule(myTask, 300, 300);
    }

    /**
     * A cancelled Timer cannot schedule again, so both references are cleared and the next
     * startTimer builds new ones.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (myTask != null) {
            myTask.cancel();
            myTask = null;
        }
    }

    /**
     * Registers addMarketCallback once a trade API exists and the session is logged in, polling
     * every 50 ms until both hold. isAddSubscibe is set when registration happens, before any
     * reply arrives; a failed reply clears it and calls this method again. Without a trade API it
     * retries only while the host is set.
     */
    public void subscribeMarket() {
        if (getTradeApi() != null) {
            try {
                isLogined = SessionManager.getInstance().getSession().isLoggedIn();
                if (isLogined) {
                    getTradeApi().register(AddMarketResponseOuterClass.AddMarketResponse.class, addMarketCallback);
                    isAddSubscibe = true;

                } else {
                    isAddSubscibe = false;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            subscribeMarket();
                        }
                    }, 50);
                }
            } catch (Exception e) {
                // Exceptions, for example from a missing session, are printed and not retried.
                e.printStackTrace();
            }
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (slindingActivity != null) {
                        subscribeMarket();
                    }
                }
            }, 50);
        }
    }
    /**
     * 订阅当前可见pos的合约
     */
    public void subscribeVisible() {
        try {
            // Work is posted to uiHandler, and an exception thrown while posting is dropped.
            // Visible rows are subscribed through both the host's subscribeWhenReady and
            // MarketSubscriber. Every other row goes to unsubscribeContract, which subscribes it
            // again if it carries a warning and otherwise leaves it alone.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    int firstVisible = lvContract.getFirstVisiblePosition();
                    int lastVisible = lvContract.getLastVisiblePosition();
                    // Skips when no row is attached (lastVisible is -1), when the list is empty,
                    // or when the list is shorter than the visible range.
                    if (firstVisible >= 0 && lastVisible >= 0 && contractList != null && contractList.size() > 0 && contractList.size() > lastVisible) {
                        // With firstVisible 0, the test i <= lastVisible equals the general
                        // branch's range test, so both branches pick the same rows. For rows 0..7
                        // visible out of 20, rows 0..7 are subscribed and rows 8..19 are checked
                        // for warnings.
                        if (firstVisible == 0) {
                            for (int i = 0; i < contractList.size(); i++) {
                                if (i <= lastVisible) {
                                    subscribeContract(getTradeApi(), contractList.get(i).getExchangeNo(), contractList.get(i).getCommodityNo(), contractList.get(i).getContractNo());
                                    MarketSubscriber.getInstance(getTradeApi(), getActivity()).subscribe(contractList.get(i).getExchangeNo(), contractList.get(i).getCommodityNo(), contractList.get(i).getContractNo());
                                } else {
                                    unsubscribeContract(contractList.get(i).getExchangeNo(), contractList.get(i).getCommodityNo(), contractList.get(i).getContractNo());
                                }
                            }
                        } else {
                            for (int i = 0; i < contractList.size(); i++) {
                                if (i >= firstVisible && i <= lastVisible) {
                                    subscribeContract(getTradeApi(), contractList.get(i).getExchangeNo(), contractList.get(i).getCommodityNo(), contractList.get(i).getContractNo());
                                    MarketSubscriber.getInstance(getTradeApi(), getActivity()).subscribe(contractList.get(i).getExchangeNo(), contractList.get(i).getCommodityNo(), contractList.get(i).getContractNo());
                                } else {
                                    unsubscribeContract(contractList.get(i).getExchangeNo(), contractList.get(i).getCommodityNo(), contractList.get(i).getContractNo());
                                }
                            }
                        }


                    }
                }
            });
        } catch (Exception E) {

        }
    }


    /**
     * 注销行情推送回调
     */
    public void unSubscribeAll() {
        try {
            // Unregisters both push callbacks; quotes already stored in the host map stay there.
            // Any exception, including one from a missing trade API, is printed and ignored.
            getTradeApi().unregister(SendMarketResposeOuterClass.SendMarketRespose.class, marketCallback);
            getTradeApi().unregister(SendMarketConllectResposeOuterClass.SendMarketConllectRespose.class, sendMarketConllectCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 计算当前fragment显示区域行数
     */
    public void computePageSize() {
        //获取屏幕高度
        int fullHeight = AutoLayoutConifg.getInstance().getScreenHeight();
        // The heights below are AutoUtils percentage sizes of the design values 60, 2, 60, 70 and
        // 80, so they scale with the screen. The list area is the screen minus the status bar,
        // label, tab and bottom buttons.
        int statusBarHeight = DensityUtil.getStatusBarHeight(context);
        //item高度
        int itemHeight = AutoUtils.getPercentHeightSize(60);
        //分隔线高度
        int dividerHeight = AutoUtils.getPercentHeightSize(2);
        //顶部label高度
        int labelHeight = AutoUtils.getPercentHeightSize(60);
        //顶部tab高度
        int tabHeight = AutoUtils.getPercentHeightSize(70);
        //底部切换按钮高度
        int buttonHeight = AutoUtils.getPercentHeightSize(80);
        //列表用屏幕高度
        int listPageHeight = fullHeight - statusBarHeight - labelHeight - tabHeight - buttonHeight;
        //计算pagesize
        int temp = itemHeight + dividerHeight;
        // page is the ceiling of listPageHeight / (itemHeight + dividerHeight). With 1000 px and a
        // 62 px row, 1000 / 62 is 16 remainder 8, so page is 17.
        int remainder = listPageHeight % temp;
        int quotient = listPageHeight / temp;
        page = remainder == 0 ? quotient : (quotient + 1);

        // totalpage uses the same ceiling over the contract count: 40 contracts at 17 per page
        // give 2 remainder 6, so 3 pages. An empty list leaves totalpage at its old value.
        if (contractList != null && contractList.size() > 0) {
            totalpage = contractList.size() % page == 0 ? (contractList.size() / page) : ((contractList.size() / page) + 1);
        }

    }

    public List<RspMarketContractOuterClass.RspMarketContract> getContracts() {
        // Returns the field itself, not a copy, so a caller that changes it changes this
        // fragment's rows.
        return contractList;
    }
    public  boolean containsIndex(List<IndexBean> list,String name){
        // True when some entry's name equals name exactly. A null or empty list, or an empty name,
        // gives false. updateSelectionLabels uses it to test whether a header still names a
        // selected index.
        if (list!=null&&!list.isEmpty()){
            if (!name.isEmpty()){
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getName().equals(name)){
                        return true;
                    }
                }
            }
        }
        return false;
    }
    /**
     * 设置合约list，刷新adapter
     */
    public void setContracts(final List<RspMarketContractOuterClass.RspMarketContract> cs) {
        // Registers the push callbacks first. It then reloads the commodity map and strip and
        // refills contractList in place from cs; a null cs keeps the current rows.
        resubscribe();
        if (slindingActivity != null){
            commodityMap = slindingActivity.getCommodityMap();
        }
        // This first strip update runs on the old contracts; the one after the refill below brings
        // it in line with cs.
        if (commodityAdapter != null) {
            if (commodityList != null) {
                setCommodityList();
                commodityAdapter.setCommodities(commodityList);
            }
        } else if (rlvMain != null) {
            if (commodityList != null) {
                commodityAdapter = new CommodityButtonAdapter(context, commodityList);
                rlvMain.setAdapter(commodityAdapter);
            }
        }
        if (contractList != null && cs != null) {
            contractList.clear();
            contractList.addAll(cs);
            // Decimals are stamped onto the new contracts before any row is redrawn.
            setContractPrice(contractList);
            // The button strip is rebuilt from the new contracts.
            if (commodityAdapter != null) {
                setCommodityList();
                commodityAdapter.setCommodities(commodityList);
            }
            // Before initData has created the adapter, only contractList changes and no
            // subscription is made.
            if (adapter != null) {
                // Headers are checked against the selection lists before the rows are redrawn.
                updateSelectionLabels();
                adapter.notifyDataSetChanged();

                slindingActivity.refreshCommodityViews();
                // isPublic1 and isPublic2 are one-shot host flags. Each flag that is set triggers
                // one subscribeVisible and is then cleared, so two set flags give two passes.
                // onResume skips its own pass while isPublic1 is set and leaves it to this call.
                if ( this.getUserVisibleHint()
                        && ActivityHelper.getInstance().getTopActivity() instanceof SlindingActivity_new
                        && resume){
                    if (((SlindingActivity_new) getActivity()).isPublic1) {
                        subscribeVisible();
                        ((SlindingActivity_new) getActivity()).isPublic1 = false;
                    }
                    if (((SlindingActivity_new) getActivity()).isPublic2) {
                        subscribeVisible();
                        ((SlindingActivity_new) getActivity()).isPublic2 = false;
                    }
                }
            }
        }
    }

    /**
     * 刷新adapter
     */
    public void refreshAdapter() {
        // Rebuilds commodityList from the host's current commodity map and redraws the strip.
        // Contract rows are not touched, and without a host the strip redraws its existing list.
        if (contractList != null) {
            if (slindingActivity != null) {
                commodityMap = slindingActivity.getCommodityMap();
                setCommodityList();
            }
        }
        if (commodityAdapter != null) {
            commodityAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 从合约界面主动订阅某合约
     */
    public void subscribeContract(final TradeApi tradeApi, final String exchangeNo, final String commodityNo, final String contractNo) {
        // With a trade API, hands the contract to the host's subscribeWhenReady, and does nothing
        // when the host is missing. Without an API it retries every 50 ms while the fragment is
        // still attached.
        if (tradeApi != null) {
            if (slindingActivity != null) {
                slindingActivity.subscribeWhenReady(exchangeNo, commodityNo, contractNo);
            }
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        subscribeContract(tradeApi, exchangeNo, commodityNo, contractNo);
                    }
                }
            }, 50);
        }
    }

    /**
     * 订阅当前可见pos的合约，退订不可见且无预警的合约
     */
    public void subscribeAllVisible() {
        try {
            // Posted to uiHandler, and any exception is dropped. It needs a valid visible range
            // inside the list, as in subscribeVisible.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    int firstVisible = lvContract.getFirstVisiblePosition();
                    int lastVisible = lvContract.getLastVisiblePosition();
                    if (firstVisible >= 0 && lastVisible >= 0 && contractList != null && contractList.size() > 0 && contractList.size() > lastVisible) {
                        for (int i = firstVisible; i <= lastVisible; i++) {
                            // MarketSubscriber.subscribe runs for a visible row only when the row
                            // is untracked or its subscription count is 0, so a row that is
                            // already counted is not subscribed again. The count key joins the
                            // three IDs with commas, e.g. X,Y,2405. The host's subscribeWhenReady
                            // runs for every visible row.
                            if (MarketSubscriber.getInstance(getTradeApi(), getActivity()).getContract(contractList.get(i).getExchangeNo(),contractList.get(i).getCommodityNo(),contractList.get(i).getContractNo())==null
                                    || MarketSubscriber.getInstance(getTradeApi(), getActivity()).getSubscriptionCount(contractList.get(i).getExchangeNo() + "," + contractList.get(i).getCommodityNo() + "," + contractList.get(i).getContractNo())==0){
                                MarketSubscriber.getInstance(getTradeApi(), getActivity()).subscribe(contractList.get(i).getExchangeNo(), contractList.get(i).getCommodityNo(), contractList.get(i).getContractNo());
                            }
                            subscribeContract(getTradeApi(), contractList.get(i).getExchangeNo(), contractList.get(i).getCommodityNo(), contractList.get(i).getContractNo());

                        }
                        // Rows above and below the visible range are unsubscribed if
                        // MarketSubscriber tracks them and they carry no warning. With 30 rows and
                        // rows 10..17 visible, rows 0..9 and 18..29 are checked.
                        if (firstVisible > 0) {
                            for (int i = 0; i < firstVisible; i++) {
                                if (MarketSubscriber.getInstance(getTradeApi(), getActivity()).getContract(contractList.get(i).getExchangeNo(), contractList.get(i).getCommodityNo(), contractList.get(i).getContractNo()) != null) {
                                    if (!MarketSubscriber.getInstance(getTradeApi(), getActivity()).getContract(contractList.get(i).getExchangeNo(),contractList.get(i).getCommodityNo(),contractList.get(i).getContractNo()).isWarning()){
                                        MarketSubscriber.getInstance(getTradeApi(), getActivity()).unsubscribe(contractList.get(i).getExchangeNo(),contractList.get(i).getCommodityNo(),contractList.get(i).getContractNo());

                                    }
                                }
                            }
                        }
                        if (lastVisible < contractList.size() - 1) {

                            for (int i = lastVisible + 1; i < contractList.size(); i++) {
                                if (MarketSubscriber.getInstance(getTradeApi(), getActivity()).getContract(contractList.get(i).getExchangeNo(), contractList.get(i).getCommodityNo(), contractList.get(i).getContractNo()) != null) {
                                    if (!MarketSubscriber.getInstance(getTradeApi(), getActivity()).getContract(contractList.get(i).getExchangeNo(),contractList.get(i).getCommodityNo(),contractList.get(i).getContractNo()).isWarning()){

                                        MarketSubscriber.getInstance(getTradeApi(), getActivity()).unsubscribe(contractList.get(i).getExchangeNo(),contractList.get(i).getCommodityNo(),contractList.get(i).getContractNo());
                                    }

                                }
                            }
                        }

                    }

                }
            });
        } catch (Exception e) {

        }
    }

    public void updateSelectionLabels() {
        // A header whose text is no longer among the selected indexes is reset to the first
        // selected one, then its column is shown in the attached rows. The fallback reads get(0),
        // so each group needs at least one selected index at that point.
        if (tvIncrease!=null){
            if ((!containsIndex(mSelectIncreaseList,tvIncrease.getText().toString().trim()))){
                tvIncrease.setText(mSelectIncreaseList.get(0).getName());
            }
            showIncreaseColumn(tvIncrease.getText().toString().trim());
        }
        if (tvVol!=null){
            if ((!containsIndex(mSelectVolumeList,tvVol.getText().toString().trim()))){
               tvVol.setText(mSelectVolumeList.get(0).getName());
            }
            showVolumeColumn(tvVol.getText().toString().trim());
        }

    }
    private void showVolumeColumn(final String name) {
        // Posted to uiHandler. It makes exactly one of the four second-column fields visible in
        // each attached row, matching name.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (name.equals("涨幅")) {
                    // The loop runs up to getCount(), but getChildAt returns null past the
                    // attached children, so only on-screen rows change. The header text is set
                    // only when some row is attached, and an unknown name changes nothing.
                    for (int i = 0; i < lvContract.getCount(); i++) {
                        View v = lvContract.getChildAt(i);
                        if (v != null) {
                            MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v.getTag();
                            holder.tvVolRate.setVisibility(View.VISIBLE);
                            holder.tvVolChange.setVisibility(View.GONE);
                            holder.tvVolVolume.setVisibility(View.GONE);
                            holder.tvVolOpenInterest.setVisibility(View.GONE);
                            tvVol.setText("涨幅");
                        }
                    }
                } else if (name.equals("涨跌")) {
                    for (int i = 0; i < lvContract.getCount(); i++) {
                        View v = lvContract.getChildAt(i);
                        if (v != null) {
                            MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v.getTag();
                            holder.tvVolRate.setVisibility(View.GONE);
                            holder.tvVolChange.setVisibility(View.VISIBLE);
                            holder.tvVolVolume.setVisibility(View.GONE);
                            holder.tvVolOpenInterest.setVisibility(View.GONE);
                            tvVol.setText("涨跌");
                        }
                    }
                } else if (name.equals("成交量")) {
                    for (int i = 0; i < lvContract.getCount(); i++) {
                        View v = lvContract.getChildAt(i);
                        if (v != null) {
                            MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v.getTag();
                            holder.tvVolRate.setVisibility(View.GONE);
                            holder.tvVolChange.setVisibility(View.GONE);
                            holder.tvVolVolume.setVisibility(View.VISIBLE);
                            holder.tvVolOpenInterest.setVisibility(View.GONE);
                            tvVol.setText("成交量");
                        }
                    }
                } else if (name.equals("持仓量")) {
                    for (int i = 0; i < lvContract.getCount(); i++) {
                        View v = lvContract.getChildAt(i);
                        if (v != null) {
                            MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v.getTag();
                            holder.tvVolRate.setVisibility(View.GONE);
                            holder.tvVolChange.setVisibility(View.GONE);
                            holder.tvVolVolume.setVisibility(View.GONE);
                            holder.tvVolOpenInterest.setVisibility(View.VISIBLE);
                            tvVol.setText("持仓量");
                        }
                    }
                }
            }
        });
    }
    private void showIncreaseColumn(final String name) {
        // Works like showVolumeColumn, but for the first column's four fields and tvIncrease.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (name.equals("涨幅")) {
                    for (int i = 0; i < lvContract.getCount(); i++) {
                        View v = lvContract.getChildAt(i);
                        if (v != null) {
                            MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v.getTag();
                            holder.tvIncreaseRate.setVisibility(View.VISIBLE);
                            holder.tvIncreaseChange.setVisibility(View.GONE);
                            holder.tvIncreaseVolume.setVisibility(View.GONE);
                            holder.tvIncreaseOpenInterest.setVisibility(View.GONE);
                            tvIncrease.setText("涨幅");
                        }
                    }
                } else if (name.equals("涨跌")) {
                    for (int i = 0; i < lvContract.getCount(); i++) {
                        View v = lvContract.getChildAt(i);
                        if (v != null) {
                            MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v.getTag();
                            holder.tvIncreaseRate.setVisibility(View.GONE);
                            holder.tvIncreaseChange.setVisibility(View.VISIBLE);
                            holder.tvIncreaseVolume.setVisibility(View.GONE);
                            holder.tvIncreaseOpenInterest.setVisibility(View.GONE);
                            tvIncrease.setText("涨跌");
                        }
                    }
                } else if (name.equals("成交量")) {
                    for (int i = 0; i < lvContract.getCount(); i++) {
                        View v = lvContract.getChildAt(i);
                        if (v != null) {
                            MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v.getTag();
                            holder.tvIncreaseRate.setVisibility(View.GONE);
                            holder.tvIncreaseChange.setVisibility(View.GONE);
                            holder.tvIncreaseVolume.setVisibility(View.VISIBLE);
                            holder.tvIncreaseOpenInterest.setVisibility(View.GONE);
                            tvIncrease.setText("成交量");
                        }
                    }
                } else if (name.equals("持仓量")) {
                    for (int i = 0; i < lvContract.getCount(); i++) {
                        View v = lvContract.getChildAt(i);
                        if (v != null) {
                            MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v.getTag();
                            holder.tvIncreaseRate.setVisibility(View.GONE);
                            holder.tvIncreaseChange.setVisibility(View.GONE);
                            holder.tvIncreaseVolume.setVisibility(View.GONE);
                            holder.tvIncreaseOpenInterest.setVisibility(View.VISIBLE);
                            tvIncrease.setText("持仓量");
                        }
                    }
                }
            }
        });
    }
    /*
     * 注册行情推送回调，未就绪时50毫秒后重试
     * */
    public void resubscribe() {

        try {
            // Three conditions must hold in order: a trade API, a logged-in session, and
            // isAddSubscibe from subscribeMarket. Any missing one clears isSubscibe and schedules
            // another attempt, so each failing call starts its own 50 ms retry chain that ends
            // when registration succeeds.
            if (getTradeApi() != null) {
                isLogined = SessionManager.getInstance().getSession().isLoggedIn();
                if (isLogined) {
                    if (isAddSubscibe) {
                        getTradeApi().register(SendMarketResposeOuterClass.SendMarketRespose.class, marketCallback);
                        getTradeApi().register(SendMarketConllectResposeOuterClass.SendMarketConllectRespose.class, sendMarketConllectCallback);
                        isSubscibe = true;
                    } else {
                        isSubscibe = false;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                resubscribe();
                            }
                        }, 50);
                    }
                } else {
                    isSubscibe = false;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            resubscribe();
                        }
                    }, 50);
                }
            } else {
                isSubscibe = false;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        resubscribe();
                    }
                }, 50);
            }
        } catch (Exception e) {
            // An exception, such as a missing session, is printed and ends that chain without a
            // retry.
            e.printStackTrace();
        }

    }
    /**
     * 不可见的合约若设有预警则保持订阅
     */
    public void unsubscribeContract(String exchangeNo, String commodityNo, String constractNo) {

        // Acts only on contracts that MarketSubscriber already tracks and that carry a warning;
        // those are subscribed again through both the host and MarketSubscriber. Contracts without
        // a warning, and untracked ones, are left as they are, and nothing here unsubscribes.
        if (MarketSubscriber.getInstance(getTradeApi(), getActivity()).getContract(exchangeNo,commodityNo,constractNo)!=null){
            if (MarketSubscriber.getInstance(getTradeApi(), getActivity()).getContract(exchangeNo,commodityNo,constractNo).isWarning()){
                subscribeContract(getTradeApi(), exchangeNo, commodityNo, constractNo);
                MarketSubscriber.getInstance(getTradeApi(), getActivity()).subscribe(exchangeNo,commodityNo,constractNo);
            }
        }
    }

    /**
     * Handles the two strip scroll buttons and the two header buttons. Each header tap moves its
     * column to the next index in a cycle fixed by the size and order of the selected list. It
     * then shows the matching field in each attached row and updates the header text.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.im_you:
                // Forward: when more than a screenful of buttons remains after the last fully
                // visible one, it jumps one screenful on; otherwise it goes to the end. With 20
                // buttons, last fully visible 4 and 5 attached, 20 - 4 = 16 > 5, so the target is
                // 9.
                int lastPosition= mLayoutManager.findLastCompletelyVisibleItemPosition();
                int mItemCount = mLayoutManager.getItemCount();
                int childCount = mLayoutManager.getChildCount();
                if (mItemCount-lastPosition>childCount){
                    rlvMain.scrollToPosition(lastPosition+childCount);
                }else {
                    rlvMain.scrollToPosition(mItemCount-1);
                }
                break;
            case R.id.im_zuo:
                // Back: with 20 buttons, last fully visible 17 and 5 attached, 20 - 17 = 3 < 5, so
                // the target is 12. With last fully visible 9, 11 is not below 5, so the strip
                // goes to 0.
                int lastPosition2= mLayoutManager.findLastCompletelyVisibleItemPosition();
                int mItemCount2 = mLayoutManager.getItemCount();
                int childCount2 = mLayoutManager.getChildCount();
                if (mItemCount2-lastPosition2<childCount2){
                    rlvMain.scrollToPosition(lastPosition2-childCount2);
                }else {
                    rlvMain.scrollToPosition(0);
                }
                break;
            case R.id.spinner_increase:
                    // A single selected index leaves nothing to cycle to.
                    if (mSelectIncreaseList.size()==1){
                        return;
                    }
                    else if (mSelectIncreaseList.size()==2){

                        // Each listed pair toggles: the first entry goes to the second, and any
                        // other header text goes back to the first. A pair in an order not listed
                        // here leaves the column unchanged.
                        if (mSelectIncreaseList.get(0).getName().equals("涨幅") && mSelectIncreaseList.get(1).getName().equals("涨跌")) {

                            if (tvIncrease.getText().toString().equals("涨幅")) {
                                for (int i = 0; i < lvContract.getCount(); i++) {
                                    View v1 = lvContract.getChildAt(i);
                                    if (v1 != null) {

                                        MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v1.getTag();
                                        holder.tvIncreaseRate.setVisibility(View.GONE);
                                        holder.tvIncreaseChange.setVisibility(View.VISIBLE);
                                        holder.tvIncreaseOpenInterest.setVisibility(View.GONE);
                                        holder.tvIncreaseVolume.setVisibility(View.GONE);
                                    }
                                }
                                // The header text changes even when no row is attached, so rows
                                // bound later can be matched to it.
                                tvIncrease.setText("涨跌");
                            } else {
                                for (int i = 0; i < lvContract.getCount(); i++) {
                                    View v1 = lvContract.getChildAt(i);
                                    if (v1 != null) {

                                        MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v1.getTag();
                                        holder.tvIncreaseRate.setVisibility(View.VISIBLE);
                                        holder.tvIncreaseChange.setVisibility(View.GONE);
                                        holder.tvIncreaseOpenInterest.setVisibility(View.GONE);
                                        holder.tvIncreaseVolume.setVisibility(View.GONE);
                                    }
                                }
                                tvIncrease.setText("涨幅");
                            }
                        } else if (mSelectIncreaseList.get(0).getName().equals("涨幅") && mSelectIncreaseList.get(1).getName().equals("成交量")) {


                            if (tvIncrease.getText().toString().equals("涨幅")) {
                                for (int i = 0; i < lvContract.getCount(); i++) {
                                    View v1 = lvContract.getChildAt(i);
                                    if (v1 != null) {

                                        MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v1.getTag();
                                        holder.tvIncreaseRate.setVisibility(View.GONE);
                                        holder.tvIncreaseChange.setVisibility(View.GONE);
                                        holder.tvIncreaseOpenInterest.setVisibility(View.GONE);
                                        holder.tvIncreaseVolume.setVisibility(View.VISIBLE);
                                    }
                                }
                                tvIncrease.setText("成交量");
                            } else {
                                for (int i = 0; i < lvContract.getCount(); i++) {
                                    View v1 = lvContract.getChildAt(i);
                                    if (v1 != null) {

                                        MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v1.getTag();
                                        holder.tvIncreaseRate.setVisibility(View.VISIBLE);
                                        holder.tvIncreaseChange.setVisibility(View.GONE);
                                        holder.tvIncreaseOpenInterest.setVisibility(View.GONE);
                                        holder.tvIncreaseVolume.setVisibility(View.GONE);
                                    }
                                }
                                tvIncrease.setText("涨幅");
                            }

                        } else if (mSelectIncreaseList.get(0).getName().equals("成交量") && mSelectIncreaseList.get(1).getName().equals("持仓量")) {


                            if (tvIncrease.getText().toString().equals("成交量")) {
                                for (int i = 0; i < lvContract.getCount(); i++) {
                                    View v1 = lvContract.getChildAt(i);
                                    if (v1 != null) {

                                        MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v1.getTag();
                                        holder.tvIncreaseRate.setVisibility(View.GONE);
                                        holder.tvIncreaseChange.setVisibility(View.GONE);
                                        holder.tvIncreaseOpenInterest.setVisibility(View.VISIBLE);
                                        holder.tvIncreaseVolume.setVisibility(View.GONE);
                                    }
                                }
                                tvIncrease.setText("持仓量");
                            } else {
                                for (int i = 0; i < lvContract.getCount(); i++) {
                                    View v1 = lvContract.getChildAt(i);
                                    if (v1 != null) {

                                        MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v1.getTag();
                                        holder.tvIncreaseRate.setVisibility(View.GONE);
                                        holder.tvIncreaseChange.setVisibility(View.GONE);
                                        holder.tvIncreaseOpenInterest.setVisibility(View.GONE);
                                        holder.tvIncreaseVolume.setVisibility(View.VISIBLE);
                                    }
                                }
                                tvIncrease.setText("成交量");
                            }

                        } else if (mSelectIncreaseList.get(0).getName().equals("涨幅") && mSelectIncreaseList.get(1).getName().equals("持仓量")) {


                            if (tvIncrease.getText().toString().equals("涨幅")) {
                                for (int i = 0; i < lvContract.getCount(); i++) {
                                    View v1 = lvContract.getChildAt(i);
                                    if (v1 != null) {

                                        MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v1.getTag();
                                        holder.tvIncreaseRate.setVisibility(View.GONE);
                                        holder.tvIncreaseChange.setVisibility(View.GONE);
                                        holder.tvIncreaseOpenInterest.setVisibility(View.VISIBLE);
                                        holder.tvIncreaseVolume.setVisibility(View.GONE);
                                    }
                                }
                                tvIncrease.setText("持仓量");
                            } else {
                                for (int i = 0; i < lvContract.getCount(); i++) {
                                    View v1 = lvContract.getChildAt(i);
                                    if (v1 != null) {

                                        MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v1.getTag();
                                        holder.tvIncreaseRate.setVisibility(View.VISIBLE);
                                        holder.tvIncreaseChange.setVisibility(View.GONE);
                                        holder.tvIncreaseOpenInterest.setVisibility(View.GONE);
                                        holder.tvIncreaseVolume.setVisibility(View.GONE);
                                    }
                                }
                                tvIncrease.setText("涨幅");
                            }

                        } else if (mSelectIncreaseList.get(0).getName().equals("涨跌") && mSelectIncreaseList.get(1).getName().equals("成交量")) {

                            if (tvIncrease.getText().toString().equals("涨跌")) {
                                for (int i = 0; i < lvContract.getCount(); i++) {
                                    View v1 = lvContract.getChildAt(i);
                                    if (v1 != null) {

                                        MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v1.getTag();
                                        holder.tvIncreaseRate.setVisibility(View.GONE);
                                        holder.tvIncreaseChange.setVisibility(View.GONE);
                                        holder.tvIncreaseOpenInterest.setVisibility(View.GONE);
                                        holder.tvIncreaseVolume.setVisibility(View.VISIBLE);
                                    }
                                }
                                tvIncrease.setText("成交量");
                            } else {
                                for (int i = 0; i < lvContract.getCount(); i++) {
                                    View v1 = lvContract.getChildAt(i);
                                    if (v1 != null) {

                                        MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v1.getTag();
                                        holder.tvIncreaseRate.setVisibility(View.GONE);
                                        holder.tvIncreaseChange.setVisibility(View.VISIBLE);
                                        holder.tvIncreaseOpenInterest.setVisibility(View.GONE);
                                        holder.tvIncreaseVolume.setVisibility(View.GONE);
                                    }
                                }
                                tvIncrease.setText("涨跌");
                            }

                        } else if (mSelectIncreaseList.get(0).getName().equals("涨跌") && mSelectIncreaseList.get(1).getName().equals("持仓量")) {

                            if (tvIncrease.getText().toString().equals("涨跌")) {
                                for (int i = 0; i < lvContract.getCount(); i++) {
                                    View v1 = lvContract.getChildAt(i);
                                    if (v1 != null) {

                                        MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v1.getTag();
                                        holder.tvIncreaseRate.setVisibility(View.GONE);
                                        holder.tvIncreaseChange.setVisibility(View.GONE);
                                        holder.tvIncreaseOpenInterest.setVisibility(View.VISIBLE);
                                        holder.tvIncreaseVolume.setVisibility(View.GONE);
                                    }
                                }
                                tvIncrease.setText("持仓量");
                            } else {
                                for (int i = 0; i < lvContract.getCount(); i++) {
                                    View v1 = lvContract.getChildAt(i);
                                    if (v1 != null) {

                                        MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v1.getTag();
                                        holder.tvIncreaseRate.setVisibility(View.GONE);
                                        holder.tvIncreaseChange.setVisibility(View.VISIBLE);
                                        holder.tvIncreaseOpenInterest.setVisibility(View.GONE);
                                        holder.tvIncreaseVolume.setVisibility(View.GONE);
                                    }
                                }
                                tvIncrease.setText("涨跌");
                            }

                        }
                    }
                   else if (mSelectIncreaseList.size()==3){

                        // Cycle 涨幅 → 涨跌 → 成交量 → 涨幅; a header holding anything else also goes back
                        // to 涨幅.
                        if (mSelectIncreaseList.get(0).getName().equals("涨幅") && mSelectIncreaseList.get(1).getName().equals("涨跌") && mSelectIncreaseList.get(2).getName().equals("成交量")) {

                            if (tvIncrease.getText().toString().equals("涨幅")) {
                                for (int i = 0; i < lvContract.getCount(); i++) {
                                    View v1 = lvContract.getChildAt(i);
                                    if (v1 != null) {

                                        MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v1.getTag();
                                        holder.tvIncreaseRate.setVisibility(View.GONE);
                                        holder.tvIncreaseChange.setVisibility(View.VISIBLE);
                                        holder.tvIncreaseOpenInterest.setVisibility(View.GONE);
                                        holder.tvIncreaseVolume.setVisibility(View.GONE);
                                    }
                                }
                                tvIncrease.setText("涨跌");
                            } else if (tvIncrease.getText().toString().equals("涨跌")) {
                                for (int i = 0; i < lvContract.getCount(); i++) {
                                    View v1 = lvContract.getChildAt(i);
                                    if (v1 != null) {

                                        MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v1.getTag();
                                        holder.tvIncreaseRate.setVisibility(View.GONE);
                                        holder.tvIncreaseChange.setVisibility(View.GONE);
                                        holder.tvIncreaseOpenInterest.setVisibility(View.GONE);
                                        holder.tvIncreaseVolume.setVisibility(View.VISIBLE);
                                    }
                                }
                                tvIncrease.setText("成交量");
                            } else {
                                for (int i = 0; i < lvContract.getCount(); i++) {
                                    View v1 = lvContract.getChildAt(i);
                                    if (v1 != null) {

                                        MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v1.getTag();
                                        holder.tvIncreaseRate.setVisibility(View.VISIBLE);
                                        holder.tvIncreaseChange.setVisibility(View.GONE);
                                        holder.tvIncreaseOpenInterest.setVisibility(View.GONE);
                                        holder.tvIncreaseVolume.setVisibility(View.GONE);
                                    }
                                }
                                tvIncrease.setText("涨幅");
                            }


                        } else if (mSelectIncreaseList.get(0).getName().equals("涨幅") && mSelectIncreaseList.get(1).getName().equals("涨跌") && mSelectIncreaseList.get(2).getName().equals("持仓量")) {

                            // For 涨幅, 涨跌, 持仓量 the cycle is 涨幅 → 涨跌 → 持仓量 → 涨幅.
                            if (tvIncrease.getText().toString().equals("涨幅")) {
                                for (int i = 0; i < lvContract.getCount(); i++) {
                                    View v1 = lvContract.getChildAt(i);
                                    if (v1 != null) {

                                        MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v1.getTag();
                                        holder.tvIncreaseRate.setVisibility(View.GONE);
                                        holder.tvIncreaseChange.setVisibility(View.VISIBLE);
                                        holder.tvIncreaseOpenInterest.setVisibility(View.GONE);
                                        holder.tvIncreaseVolume.setVisibility(View.GONE);
                                    }
                                }
                                tvIncrease.setText("涨跌");
                            } else if (tvIncrease.getText().toString().equals("涨跌")) {
                                for (int i = 0; i < lvContract.getCount(); i++) {
                                    View v1 = lvContract.getChildAt(i);
                                    if (v1 != null) {

                                        MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v1.getTag();
                                        holder.tvIncreaseRate.setVisibility(View.GONE);
                                        holder.tvIncreaseChange.setVisibility(View.GONE);
                                        holder.tvIncreaseOpenInterest.setVisibility(View.VISIBLE);
                                        holder.tvIncreaseVolume.setVisibility(View.GONE);
                                    }
                                }
                                tvIncrease.setText("持仓量");
                            } else {
                                for (int i = 0; i < lvContract.getCount(); i++) {
                                    View v1 = lvContract.getChildAt(i);
                                    if (v1 != null) {

                                        MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v1.getTag();
                                        holder.tvIncreaseRate.setVisibility(View.VISIBLE);
                                        holder.tvIncreaseChange.setVisibility(View.GONE);
                                        holder.tvIncreaseOpenInterest.setVisibility(View.GONE);
                                        holder.tvIncreaseVolume.setVisibility(View.GONE);
                                    }
                                }
                                tvIncrease.setText("涨幅");
                            }


                        } else {


                            // Every other set of three uses this cycle: first entry → 成交量 → 持仓量,
                            // and any other header → first entry.
                            if (tvIncrease.getText().toString().equals(mSelectIncreaseList.get(0).getName())) {
                                for (int i = 0; i < lvContract.getCount(); i++) {
                                    View v1 = lvContract.getChildAt(i);
                                    if (v1 != null) {

                                        MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v1.getTag();
                                        holder.tvIncreaseRate.setVisibility(View.GONE);
                                        holder.tvIncreaseChange.setVisibility(View.GONE);
                                        holder.tvIncreaseOpenInterest.setVisibility(View.GONE);
                                        holder.tvIncreaseVolume.setVisibility(View.VISIBLE);
                                    }
                                }
                                tvIncrease.setText("成交量");
                            } else if (tvIncrease.getText().toString().equals("成交量")) {

                                for (int i = 0; i < lvContract.getCount(); i++) {
                                    View v1 = lvContract.getChildAt(i);
                                    if (v1 != null) {

                                        MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v1.getTag();
                                        holder.tvIncreaseRate.setVisibility(View.GONE);
                                        holder.tvIncreaseChange.setVisibility(View.GONE);
                                        holder.tvIncreaseOpenInterest.setVisibility(View.VISIBLE);
                                        holder.tvIncreaseVolume.setVisibility(View.GONE);
                                    }
                                }
                                tvIncrease.setText("持仓量");
                            } else {

                                for (int i = 0; i < lvContract.getCount(); i++) {
                                    View v1 = lvContract.getChildAt(i);
                                    if (v1 != null) {

                                        MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v1.getTag();
                                        // Going back to the first entry shows the rate field when
                                        // it is 涨幅 and the change field otherwise. For 涨跌, 成交量,
                                        // 持仓量 the header returns to 涨跌 with the change field
                                        // shown.
                                        holder.tvIncreaseRate.setVisibility("涨幅".equals(mSelectIncreaseList.get(0).getName()) ? View.VISIBLE : View.GONE);
                                        holder.tvIncreaseChange.setVisibility("涨幅".equals(mSelectIncreaseList.get(0).getName()) ? View.GONE : View.VISIBLE);
                                        holder.tvIncreaseOpenInterest.setVisibility(View.GONE);
                                        holder.tvIncreaseVolume.setVisibility(View.GONE);
                                    }
                                }
                                tvIncrease.setText(mSelectIncreaseList.get(0).getName());
                            }

                        }


                    }else if (mSelectIncreaseList.size()==4){


                        // With all four selected, the order is fixed by the header text, not by
                        // list order: 涨幅 → 涨跌 → 成交量 → 持仓量 → 涨幅.
                        if (tvIncrease.getText().toString().equals("涨幅")) {
                            for (int i = 0; i < lvContract.getCount(); i++) {
                                View v1 = lvContract.getChildAt(i);
                                if (v1 != null) {

                                    MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v1.getTag();
                                    holder.tvIncreaseRate.setVisibility(View.GONE);
                                    holder.tvIncreaseChange.setVisibility(View.VISIBLE);
                                    holder.tvIncreaseOpenInterest.setVisibility(View.GONE);
                                    holder.tvIncreaseVolume.setVisibility(View.GONE);
                                }
                            }
                            tvIncrease.setText("涨跌");
                        } else if (tvIncrease.getText().toString().equals("涨跌")) {
                            for (int i = 0; i < lvContract.getCount(); i++) {
                                View v1 = lvContract.getChildAt(i);
                                if (v1 != null) {

                                    MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v1.getTag();
                                    holder.tvIncreaseRate.setVisibility(View.GONE);
                                    holder.tvIncreaseChange.setVisibility(View.GONE);
                                    holder.tvIncreaseOpenInterest.setVisibility(View.GONE);
                                    holder.tvIncreaseVolume.setVisibility(View.VISIBLE);
                                }
                            }
                            tvIncrease.setText("成交量");
                        } else if (tvIncrease.getText().toString().equals("成交量")) {

                            for (int i = 0; i < lvContract.getCount(); i++) {
                                View v1 = lvContract.getChildAt(i);
                                if (v1 != null) {

                                    MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v1.getTag();
                                    holder.tvIncreaseRate.setVisibility(View.GONE);
                                    holder.tvIncreaseChange.setVisibility(View.GONE);
                                    holder.tvIncreaseOpenInterest.setVisibility(View.VISIBLE);
                                    holder.tvIncreaseVolume.setVisibility(View.GONE);
                                }
                            }
                            tvIncrease.setText("持仓量");
                        } else {

                            for (int i = 0; i < lvContract.getCount(); i++) {
                                View v1 = lvContract.getChildAt(i);
                                if (v1 != null) {

                                    MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v1.getTag();
                                    holder.tvIncreaseRate.setVisibility(View.VISIBLE);
                                    holder.tvIncreaseChange.setVisibility(View.GONE);
                                    holder.tvIncreaseOpenInterest.setVisibility(View.GONE);
                                    holder.tvIncreaseVolume.setVisibility(View.GONE);
                                }
                            }
                            tvIncrease.setText("涨幅");
                        }

                    }

                break;
            case R.id.spin_vol:
                    // As in the first column, a single selected index leaves the header as it is.
                    if (mSelectVolumeList.size()==1){
                        return;
                    }else if (mSelectVolumeList.size()==2){
                        // The listed pairs (成交量, 持仓量), (成交量, 涨幅), (成交量, 涨跌), (持仓量, 涨幅) and (涨幅,
                        // 涨跌) go from the first entry to the second and back. Pairs not listed
                        // leave the column unchanged.
                        if (mSelectVolumeList.get(0).getName().equals("成交量") && mSelectVolumeList.get(1).getName().equals("持仓量")) {


                            if (tvVol.getText().toString().equals("成交量")) {
                                for (int i = 0; i < lvContract.getCount(); i++) {
                                    View v1 = lvContract.getChildAt(i);
                                    if (v1 != null) {

                                        MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v1.getTag();
                                        holder.tvVolRate.setVisibility(View.GONE);
                                        holder.tvVolChange.setVisibility(View.GONE);
                                        holder.tvVolOpenInterest.setVisibility(View.VISIBLE);
                                        holder.tvVolVolume.setVisibility(View.GONE);
                                    }
                                }
                                tvVol.setText("持仓量");
                            } else {
                                for (int i = 0; i < lvContract.getCount(); i++) {
                                    View v1 = lvContract.getChildAt(i);
                                    if (v1 != null) {

                                        MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v1.getTag();
                                        holder.tvVolRate.setVisibility(View.GONE);
                                        holder.tvVolChange.setVisibility(View.GONE);
                                        holder.tvVolOpenInterest.setVisibility(View.GONE);
                                        holder.tvVolVolume.setVisibility(View.VISIBLE);
                                    }
                                }
                                tvVol.setText("成交量");
                            }

                        } else if (mSelectVolumeList.get(0).getName().equals("成交量") && mSelectVolumeList.get(1).getName().equals("涨幅")) {


                            if (tvVol.getText().toString().equals("成交量")) {
                                for (int i = 0; i < lvContract.getCount(); i++) {
                                    View v1 = lvContract.getChildAt(i);
                                    if (v1 != null) {

                                        MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v1.getTag();
                                        holder.tvVolRate.setVisibility(View.VISIBLE);
                                        holder.tvVolChange.setVisibility(View.GONE);
                                        holder.tvVolOpenInterest.setVisibility(View.GONE);
                                        holder.tvVolVolume.setVisibility(View.GONE);
                                    }
                                }
                                tvVol.setText("涨幅");
                            } else {
                                for (int i = 0; i < lvContract.getCount(); i++) {
                                    View v1 = lvContract.getChildAt(i);
                                    if (v1 != null) {

                                        MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v1.getTag();
                                        holder.tvVolRate.setVisibility(View.GONE);
                                        holder.tvVolChange.setVisibility(View.GONE);
                                        holder.tvVolOpenInterest.setVisibility(View.GONE);
                                        holder.tvVolVolume.setVisibility(View.VISIBLE);
                                    }
                                }
                                tvVol.setText("成交量");
                            }

                        } else if (mSelectVolumeList.get(0).getName().equals("成交量") && mSelectVolumeList.get(1).getName().equals("涨跌")) {


                            if (tvVol.getText().toString().equals("成交量")) {
                                for (int i = 0; i < lvContract.getCount(); i++) {
                                    View v1 = lvContract.getChildAt(i);
                                    if (v1 != null) {

                                        MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v1.getTag();
                                        holder.tvVolRate.setVisibility(View.GONE);
                                        holder.tvVolChange.setVisibility(View.VISIBLE);
                                        holder.tvVolOpenInterest.setVisibility(View.GONE);
                                        holder.tvVolVolume.setVisibility(View.GONE);
                                    }
                                }
                                tvVol.setText("涨跌");
                            } else {
                                for (int i = 0; i < lvContract.getCount(); i++) {
                                    View v1 = lvContract.getChildAt(i);
                                    if (v1 != null) {

                                        MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v1.getTag();
                                        holder.tvVolRate.setVisibility(View.GONE);
                                        holder.tvVolChange.setVisibility(View.GONE);
                                        holder.tvVolOpenInterest.setVisibility(View.GONE);
                                        holder.tvVolVolume.setVisibility(View.VISIBLE);
                                    }
                                }
                                tvVol.setText("成交量");
                            }

                        } else if (mSelectVolumeList.get(0).getName().equals("持仓量") && mSelectVolumeList.get(1).getName().equals("涨幅")) {


                            if (tvVol.getText().toString().equals("持仓量")) {
                                for (int i = 0; i < lvContract.getCount(); i++) {
                                    View v1 = lvContract.getChildAt(i);
                                    if (v1 != null) {

                                        MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v1.getTag();
                                        holder.tvVolRate.setVisibility(View.VISIBLE);
                                        holder.tvVolChange.setVisibility(View.GONE);
                                        holder.tvVolOpenInterest.setVisibility(View.GONE);
                                        holder.tvVolVolume.setVisibility(View.GONE);
                                    }
                                }
                                tvVol.setText("涨幅");
                            } else {
                                for (int i = 0; i < lvContract.getCount(); i++) {
                                    View v1 = lvContract.getChildAt(i);
                                    if (v1 != null) {

                                        MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v1.getTag();
                                        holder.tvVolRate.setVisibility(View.GONE);
                                        holder.tvVolChange.setVisibility(View.GONE);
                                        holder.tvVolOpenInterest.setVisibility(View.VISIBLE);
                                        holder.tvVolVolume.setVisibility(View.GONE);
                                    }
                                }
                                tvVol.setText("持仓量");
                            }

                        } else if (mSelectVolumeList.get(0).getName().equals("持仓量") && mSelectVolumeList.get(1).getName().equals("涨跌")) {

                            // For (持仓量, 涨跌) the test is on 涨跌, which goes to 持仓量. Any other
                            // header, including 持仓量, goes to 涨跌.
                            if (tvVol.getText().toString().equals("涨跌")) {
                                for (int i = 0; i < lvContract.getCount(); i++) {
                                    View v1 = lvContract.getChildAt(i);
                                    if (v1 != null) {

                                        MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v1.getTag();
                                        holder.tvVolRate.setVisibility(View.GONE);
                                        holder.tvVolChange.setVisibility(View.GONE);
                                        holder.tvVolOpenInterest.setVisibility(View.VISIBLE);
                                        holder.tvVolVolume.setVisibility(View.GONE);
                                    }
                                }
                                tvVol.setText("持仓量");
                            } else {
                                for (int i = 0; i < lvContract.getCount(); i++) {
                                    View v1 = lvContract.getChildAt(i);
                                    if (v1 != null) {

                                        MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v1.getTag();
                                        holder.tvVolRate.setVisibility(View.GONE);
                                        holder.tvVolChange.setVisibility(View.VISIBLE);
                                        holder.tvVolOpenInterest.setVisibility(View.GONE);
                                        holder.tvVolVolume.setVisibility(View.GONE);
                                    }
                                }
                                tvVol.setText("涨跌");
                            }

                        }else if (mSelectVolumeList.get(0).getName().equals("涨幅") && mSelectVolumeList.get(1).getName().equals("涨跌")) {

                            if (tvVol.getText().toString().equals("涨幅")) {
                                for (int i = 0; i < lvContract.getCount(); i++) {
                                    View v1 = lvContract.getChildAt(i);
                                    if (v1 != null) {

                                        MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v1.getTag();
                                        holder.tvVolRate.setVisibility(View.GONE);
                                        holder.tvVolChange.setVisibility(View.VISIBLE);
                                        holder.tvVolOpenInterest.setVisibility(View.GONE);
                                        holder.tvVolVolume.setVisibility(View.GONE);
                                    }
                                }
                                tvVol.setText("涨跌");
                            } else {
                                for (int i = 0; i < lvContract.getCount(); i++) {
                                    View v1 = lvContract.getChildAt(i);
                                    if (v1 != null) {

                                        MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v1.getTag();
                                        holder.tvVolRate.setVisibility(View.VISIBLE);
                                        holder.tvVolChange.setVisibility(View.GONE);
                                        holder.tvVolOpenInterest.setVisibility(View.GONE);
                                        holder.tvVolVolume.setVisibility(View.GONE);
                                    }
                                }
                                tvVol.setText("涨幅");
                            }

                        }

                    } else if (mSelectVolumeList.size()==3){
                        // Cycle 成交量 → 持仓量 → 涨幅 → 成交量.
                        if (mSelectVolumeList.get(0).getName().equals("成交量") && mSelectVolumeList.get(1).getName().equals("持仓量") && mSelectVolumeList.get(2).getName().equals("涨幅")) {

                            if (tvVol.getText().toString().equals("成交量")) {
                                for (int i = 0; i < lvContract.getCount(); i++) {
                                    View v1 = lvContract.getChildAt(i);
                                    if (v1 != null) {

                                        MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v1.getTag();
                                        holder.tvVolRate.setVisibility(View.GONE);
                                        holder.tvVolChange.setVisibility(View.GONE);
                                        holder.tvVolOpenInterest.setVisibility(View.VISIBLE);
                                        holder.tvVolVolume.setVisibility(View.GONE);
                                    }
                                }
                                tvVol.setText("持仓量");
                            } else if (tvVol.getText().toString().equals("持仓量")) {

                                for (int i = 0; i < lvContract.getCount(); i++) {
                                    View v1 = lvContract.getChildAt(i);
                                    if (v1 != null) {

                                        MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v1.getTag();
                                        holder.tvVolRate.setVisibility(View.VISIBLE);
                                        holder.tvVolChange.setVisibility(View.GONE);
                                        holder.tvVolOpenInterest.setVisibility(View.GONE);
                                        holder.tvVolVolume.setVisibility(View.GONE);
                                    }
                                }
                                tvVol.setText("涨幅");
                            } else {
                                for (int i = 0; i < lvContract.getCount(); i++) {
                                    View v1 = lvContract.getChildAt(i);
                                    if (v1 != null) {

                                        MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v1.getTag();
                                        holder.tvVolRate.setVisibility(View.GONE);
                                        holder.tvVolChange.setVisibility(View.GONE);
                                        holder.tvVolOpenInterest.setVisibility(View.GONE);
                                        holder.tvVolVolume.setVisibility(View.VISIBLE);
                                    }
                                }
                                tvVol.setText("成交量");
                            }

                        } else if (mSelectVolumeList.get(0).getName().equals("成交量") && mSelectVolumeList.get(1).getName().equals("持仓量") && mSelectVolumeList.get(2).getName().equals("涨跌")) {


                            // Cycle 成交量 → 持仓量 → 涨跌 → 成交量.
                            if (tvVol.getText().toString().equals("成交量")) {
                                for (int i = 0; i < lvContract.getCount(); i++) {
                                    View v1 = lvContract.getChildAt(i);
                                    if (v1 != null) {

                                        MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v1.getTag();
                                        holder.tvVolRate.setVisibility(View.GONE);
                                        holder.tvVolChange.setVisibility(View.GONE);
                                        holder.tvVolOpenInterest.setVisibility(View.VISIBLE);
                                        holder.tvVolVolume.setVisibility(View.GONE);
                                    }
                                }
                                tvVol.setText("持仓量");
                            } else if (tvVol.getText().toString().equals("持仓量")) {
                                for (int i = 0; i < lvContract.getCount(); i++) {
                                    View v1 = lvContract.getChildAt(i);
                                    if (v1 != null) {

                                        MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v1.getTag();
                                        holder.tvVolRate.setVisibility(View.GONE);
                                        holder.tvVolChange.setVisibility(View.VISIBLE);
                                        holder.tvVolOpenInterest.setVisibility(View.GONE);
                                        holder.tvVolVolume.setVisibility(View.GONE);
                                    }
                                }
                                tvVol.setText("涨跌");
                            } else {
                                for (int i = 0; i < lvContract.getCount(); i++) {
                                    View v1 = lvContract.getChildAt(i);
                                    if (v1 != null) {

                                        MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v1.getTag();
                                        holder.tvVolRate.setVisibility(View.GONE);
                                        holder.tvVolChange.setVisibility(View.GONE);
                                        holder.tvVolOpenInterest.setVisibility(View.GONE);
                                        holder.tvVolVolume.setVisibility(View.VISIBLE);
                                    }
                                }
                                tvVol.setText("成交量");
                            }

                        } else {

                            // Every other set of three uses this cycle: first entry → 涨幅 → 涨跌, and
                            // any other header → first entry.
                            if (tvVol.getText().toString().equals(mSelectVolumeList.get(0).getName())) {
                                for (int i = 0; i < lvContract.getCount(); i++) {
                                    View v1 = lvContract.getChildAt(i);
                                    if (v1 != null) {

                                        MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v1.getTag();
                                        holder.tvVolRate.setVisibility(View.VISIBLE);
                                        holder.tvVolChange.setVisibility(View.GONE);
                                        holder.tvVolOpenInterest.setVisibility(View.GONE);
                                        holder.tvVolVolume.setVisibility(View.GONE);
                                    }
                                }
                                tvVol.setText("涨幅");
                            } else if (tvVol.getText().toString().equals("涨幅")) {
                                for (int i = 0; i < lvContract.getCount(); i++) {
                                    View v1 = lvContract.getChildAt(i);
                                    if (v1 != null) {

                                        MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v1.getTag();
                                        holder.tvVolRate.setVisibility(View.GONE);
                                        holder.tvVolChange.setVisibility(View.VISIBLE);
                                        holder.tvVolOpenInterest.setVisibility(View.GONE);
                                        holder.tvVolVolume.setVisibility(View.GONE);
                                    }
                                }
                                tvVol.setText("涨跌");
                            } else {
                                for (int i = 0; i < lvContract.getCount(); i++) {
                                    View v1 = lvContract.getChildAt(i);
                                    if (v1 != null) {

                                        MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v1.getTag();
                                        holder.tvVolRate.setVisibility(View.GONE);
                                        holder.tvVolChange.setVisibility(View.GONE);
                                        // Going back to the first entry shows the volume field
                                        // when it is 成交量 and the open-interest field otherwise.
                                        // For 持仓量, 涨幅, 涨跌 the header returns to 持仓量.
                                        holder.tvVolOpenInterest.setVisibility("成交量".equals(mSelectVolumeList.get(0).getName()) ? View.GONE : View.VISIBLE);
                                        holder.tvVolVolume.setVisibility("成交量".equals(mSelectVolumeList.get(0).getName()) ? View.VISIBLE : View.GONE);
                                    }
                                }
                                tvVol.setText(mSelectVolumeList.get(0).getName());
                            }

                        }

                    }else if (mSelectVolumeList.size()==4){
                        // With all four selected: 成交量 → 持仓量 → 涨幅 → 涨跌 → 成交量, and any other header
                        // text goes to 成交量.
                        if (tvVol.getText().toString().equals("成交量")) {

                            for (int i = 0; i < lvContract.getCount(); i++) {
                                View v1 = lvContract.getChildAt(i);
                                if (v1 != null) {

                                    MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v1.getTag();
                                    holder.tvVolRate.setVisibility(View.GONE);
                                    holder.tvVolChange.setVisibility(View.GONE);
                                    holder.tvVolOpenInterest.setVisibility(View.VISIBLE);
                                    holder.tvVolVolume.setVisibility(View.GONE);
                                }
                            }
                            tvVol.setText("持仓量");

                        } else if (tvVol.getText().toString().equals("持仓量")) {

                            for (int i = 0; i < lvContract.getCount(); i++) {
                                View v1 = lvContract.getChildAt(i);
                                if (v1 != null) {

                                    MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v1.getTag();
                                    holder.tvVolRate.setVisibility(View.VISIBLE);
                                    holder.tvVolChange.setVisibility(View.GONE);
                                    holder.tvVolOpenInterest.setVisibility(View.GONE);
                                    holder.tvVolVolume.setVisibility(View.GONE);
                                }
                            }
                            tvVol.setText("涨幅");

                        } else if (tvVol.getText().toString().equals("涨幅")) {
                            for (int i = 0; i < lvContract.getCount(); i++) {
                                View v1 = lvContract.getChildAt(i);
                                if (v1 != null) {

                                    MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v1.getTag();
                                    holder.tvVolRate.setVisibility(View.GONE);
                                    holder.tvVolChange.setVisibility(View.VISIBLE);
                                    holder.tvVolOpenInterest.setVisibility(View.GONE);
                                    holder.tvVolVolume.setVisibility(View.GONE);
                                }
                            }
                            tvVol.setText("涨跌");

                        } else {
                            for (int i = 0; i < lvContract.getCount(); i++) {
                                View v1 = lvContract.getChildAt(i);
                                if (v1 != null) {

                                    MarketContractAdapter.ViewHolder holder = (MarketContractAdapter.ViewHolder) v1.getTag();
                                    holder.tvVolRate.setVisibility(View.GONE);
                                    holder.tvVolChange.setVisibility(View.GONE);
                                    holder.tvVolOpenInterest.setVisibility(View.GONE);
                                    holder.tvVolVolume.setVisibility(View.VISIBLE);
                                }
                            }
                            tvVol.setText("成交量");
                        }

                    }
                break;
            default:
                break;
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Stops the refresh timer, so no further refresh is posted for a view being torn down.
        stopTimer();
    }

    public void onPause() {
        super.onPause();
        // resume is read here before it is cleared, so only a pause that follows a resume releases
        // the visible rows. The timer keeps running until onStop.
        if (getUserVisibleHint()
                && ActivityHelper.getInstance().getTopActivity() instanceof SlindingActivity_new
                && resume){
            unsubscribeVisible();
        }
        resume = false;
    }

    public void onResume() {
        super.onResume();
        // resume is set before the checks that depend on it.
        if (!resume) resume = true;
        resubscribe();


        // Skipped while the host's isPublic1 flag is set; in that case setContracts subscribes the
        // visible rows and clears the flag.
        if ( this.getUserVisibleHint()
                && ActivityHelper.getInstance().getTopActivity() instanceof SlindingActivity_new
                && resume
                && slindingActivity != null && !slindingActivity.isPublic1 ){

       subscribeVisible();
        }

        // The timer restarts only for a visible page; setUserVisibleHint starts it later for a
        // hidden one.
        if (this.getUserVisibleHint() && timer == null) {
            startTimer();
        }
        // Indexes are reloaded before the headers are checked against them, so a selection changed
        // elsewhere shows up on return.
        loadIndex();//加载指标
        updateSelectionLabels();


    }
    public void onStop() {
        super.onStop();
        if (timer != null){
            stopTimer();
        }

    }
    @Override
    protected void initData() {
        // Fills the freshly injected view: bottom bar, headers, number format, push callbacks, row
        // adapter, page size and commodity strip.
        if (AppSettings.getBottomSlideMode().equals("0")) {
            llytBottomSlide.setVisibility(View.GONE);
        }

        loadIndex();//加载指标
        updateSelectionLabels();
        // Default of 2 decimals with rounding UP; refresh sets its own digits and rounding for
        // each row.
        numberFormat = NumberFormats.getFormat(false);
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setRoundingMode(RoundingMode.UP);
        // Everything below needs the host. Without it the list gets no adapter and no callbacks
        // are registered.
        if (slindingActivity != null) {
            UseDeviceSizeApplication mApp = (UseDeviceSizeApplication) slindingActivity.getApplication();
            commodityMap = slindingActivity.getCommodityMap();
            try {
                // registListener also calls subscribeMarket, so the add-market registration and
                // its retries start here.
                registListener();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Decimals are stamped before the adapter is created, so the first rows already use
            // each commodity's precision.
            setContractPrice(contractList);
            adapter = new MarketContractAdapter(context, contractList);
            lvContract.setAdapter(adapter);
            // Runs after the adapter is set, using the contract count already in contractList.
            computePageSize();
            slindingActivity.refreshCommodityViews();
            setCommodityList();
            commodityAdapter = new CommodityButtonAdapter(context, commodityList);
            rlvMain.setAdapter(commodityAdapter);
            commodityAdapter.setOnItemClickListener(new CommodityButtonAdapter.CommodityClickListener() {
                @Override
                public void onItemClick(View view, int pos, RspMarketCommodityOuterClass.RspMarketCommodity rspCommodity) {

                    // Jumps the list to the first contract whose commodityNo matches; the exchange
                    // is not compared. It then re-registers, subscribes the visible rows and
                    // refreshes at once instead of waiting for the timer. A null commodity, as
                    // produced for one missing from commodityMap, or an empty commodity number
                    // does nothing.
                    if (rspCommodity == null || StringUtils.isEmpty(rspCommodity.getCommodityNo())) {
                        return;
                    }
                    for (int i = 0; i < contractList.size(); i++) {
                        if (rspCommodity.getCommodityNo().equals(contractList.get(i).getCommodityNo())) {
                            lvContract.setSelection(i);
                            resubscribe();
                            if (getUserVisibleHint() && ActivityHelper.getInstance().getTopActivity() instanceof SlindingActivity_new) {
                                subscribeAllVisible();
                            }
                            refresh();

                            break;
                        }
                    }
                }
            });
        }
    }

    /**
     * 创建view，绑定控件和监听
     */
    @Override
    protected View createView(android.view.LayoutInflater inflater) {
        // context and slindingActivity both point to the host activity; the cast throws
        // ClassCastException under any other host. ViewUtils.inject fills the @ViewInject fields,
        // so it must run before the listeners below use them.
        context = getActivity();
        View view = View.inflate(context, R.layout.fragment_contract_list, null);
        ViewUtils.inject(this, view);
        slindingActivity = (SlindingActivity_new) getActivity();
        spinnerIncrease.setOnClickListener(this);
        spinVol.setOnClickListener(this);
        imYou.setOnClickListener(this);
        imZuo.setOnClickListener(this);
        mLayoutManager = new LinearLayoutManager(context);//传入上下文
        rlvMain.setLayoutManager(mLayoutManager);//加入布局管理
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);//设置横向
        //合约点击事件监听
        lvContract.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(View view, int pos) {

                // Stores exchangeNo + "," + commodityNo + contractNo on the host, e.g. X,Y2405. It
                // then opens MarketActivity (flag 1) with the contract, its precision, the row
                // position and preCloseMap. The whole list is cached in MarketCache under
                // "contractList" first.
                if (contractList != null && contractList.size() > 0) {
                    RspMarketContractOuterClass.RspMarketContract rspContract = contractList.get(pos);
                    ((SlindingActivity_new) getActivity()).setExchangeName(rspContract.getExchangeNo() + "," + rspContract.getCommodityNo() + rspContract.getContractNo());
                    Intent intent = new Intent(ContractListFragment.this.mActivity, MarketActivity.class);
                    intent.putExtra("marketDot", rspContract.getMarketDot());
                    intent.putExtra("commodityTickSize", rspContract.getCommodityTickSize());
                    intent.putExtra("rspcontract",rspContract);
                    MarketCache.getInstance().putList("contractList", contractList);//放入缓存
                    intent.putExtra("position", pos);
                    intent.putExtra("flag", 1);
                    intent.putExtra("preCloseMap", preCloseMap);
                    startActivity(intent);
                    FlashAnimator.with(mActivity, ((SlindingActivity_new) getActivity()).getFlushIcon()).start();
                }
            }
        });
        // 停止滚动后重新订阅可见合约并刷新
        lvContract.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Touch scrolling and flinging pause refresh through mFlag. When scrolling stops,
                // refresh resumes, and the push callbacks are registered again. On-screen rows are
                // subscribed and off-screen rows without warnings released, and the new rows are
                // painted at once.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                            || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                        mFlag = false;
                    }
                } else {
                    mFlag = true;
                    resubscribe();
                    // Subscribing needs the page visible, the host on top and the fragment
                    // resumed. The refresh below runs in any case.
                    if (getUserVisibleHint() && ActivityHelper.getInstance().getTopActivity() instanceof SlindingActivity_new && resume){
                        subscribeAllVisible();
                    }
                    refresh();
                }
            }
        });
        lvContract.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup label comes from the current favorite state. The anchor is the row's
                // child view, found by subtracting the first visible position; a row without an
                // attached view gets no popup.
                final RspMarketContractOuterClass.RspMarketContract rspcontract = contractList.get(position);
                String[] strings = {FavoriteManager.getInstance().isFavorite(rspcontract) ? "删除自选" : "添加自选"};
                View anchor = lvContract.getChildAt(position - lvContract.getFirstVisiblePosition());//获取显示区域的位置

                if (anchor != null) {
                    showPopupWindow(anchor, strings, rspcontract);
                }

                // Returning true consumes the long press, so the item click does not also fire.
                return true;
            }
        });
        return view;
    }

}
