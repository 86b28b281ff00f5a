package com.garrorix.smstar.Activity;

import ML.Models.EnumList;
import ML.Models.Trade.RtnOrderOuterClass;
import ML.Models.Trade.RtnTradeOuterClass;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.dalhwkhw.moni.R;
import app.util.ActivityLogger;
import app.util.MarketDataManager;
import app.util.BackgroundExecutor;
import app.util.ToastUtils;
import app.util.PriceFormatter;
import app.util.MarketSubscriber;
import app.util.FlashAnimator;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garrorix.smstar.Bean.AgreementInfoBean;
import com.garrorix.smstar.Bean.Commoditybean;
import com.garrorix.smstar.Bean.NotificationEvent;
import com.garrorix.smstar.Bean.guadan;
import com.garrorix.smstar.Weight.PriceWarningPopupWindow;
import com.garrorix.smstar.Weight.StopProfitLossOpenPopupWindow;
import com.garrorix.smstar.Weight.TimePeriodPopup;
import com.garrorix.smstar.Weight.CustomAlertDialog;
import com.zhy.autolayout.AutoRelativeLayout;

import app.position.MinuteFragment;
import app.position.KLineFragment;
import app.position.OrderFragment;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import marketfront.api.Models.AddMarketResponseOuterClass;
import marketfront.api.Models.RspMarketCommodityOuterClass;
import marketfront.api.Models.RspMarketContractOuterClass;
import marketfront.api.Models.SendMarketConllectResposeOuterClass;
import marketfront.api.Models.SendMarketResposeOuterClass;

import org.greenrobot.eventbus.EventBus;

import app.ui.dialog.SharedPrefs;
import quote.MarketInfoReceiver;
import trade.TradeInfoReceiver;

public class MarketActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, TimePeriodPopup.OnPeriodSelectedListener {
    /**
     * Holds this activity weakly. The overlay dialog is built from get(), which returns this
     * instance for as long as the activity itself is reachable.
     */
    private WeakReference<MarketActivity> activityRef2 = new WeakReference<>(this);
    private net.ResponseCallback<AddMarketResponseOuterClass.AddMarketResponse> addMarketCallback;
    private net.ResponseCallback<SendMarketResposeOuterClass.SendMarketRespose> sendMarketCallback;
    private net.ResponseCallback<SendMarketConllectResposeOuterClass.SendMarketConllectRespose> collectCallback;
    private net.ResponseCallback<RtnTradeOuterClass.RtnTrade> rtnTradeCallback;
    private net.ResponseCallback<RtnOrderOuterClass.RtnOrder> rtnOrderCallback;

    @ViewInject(com.dalhwkhw.moni.R.id.dl_market)
    public DrawerLayout drawerLayout;

    private String contractCode;
    private RspMarketContractOuterClass.RspMarketContract currentContract;
    private ArrayList<guadan> guadanList;

    @ViewInject(com.dalhwkhw.moni.R.id.rl_drawline_warning)
    private AutoRelativeLayout drawLineWarningLayout;

    @ViewInject(com.dalhwkhw.moni.R.id.stop_profit_loss)
    private ImageView stopProfitLossImage;
    @ViewInject(com.dalhwkhw.moni.R.id.iv_collect)
    private ImageView collectIcon;
    @ViewInject(com.dalhwkhw.moni.R.id.market_username_tv)
    private TextView usernameText;
    @ViewInject(com.dalhwkhw.moni.R.id.iv_stop_loss)
    private ImageView stopLossIcon;
    @ViewInject(com.dalhwkhw.moni.R.id.rlyt_exit)
    private AutoRelativeLayout exitLayout;
    @ViewInject(com.dalhwkhw.moni.R.id.rlyt_yqzz)
    private AutoRelativeLayout inviteLayout;
    @ViewInject(com.dalhwkhw.moni.R.id.flush)
    private ImageView flushIcon;

    /**
     * These Boolean wrappers stay null until assigned; showTimeLineMenu unboxes all of them.
     */
    private Boolean defaultFlag;
    private Boolean showGuadan;
    private Boolean showPosition;
    private Boolean showStopLine;
    private Boolean showOrderLine;
    private Boolean showWarning;

    private int currentPage = 1;
    private boolean contractLoaded;
    private boolean accountLoaded;
    private boolean accountLoaded2, awaitingResult;
    private boolean popupShowing;
    private boolean firstLoad;

    private SimpleDateFormat dateFormat;
    private Map<String, RspMarketCommodityOuterClass.RspMarketCommodity> commodityMap;
    private PriceFormatter priceFormatter;
    private MinuteFragment minuteFragment;
    private KLineFragment klineFragment;

    private OrderFragment accountSession;
    private IntentFilter receiverFilter;
    private MarketInfoReceiver marketInfoReceiver;
    private TradeInfoReceiver tradeInfoReceiver;
    private StopProfitLossOpenPopupWindow stopProfitLossOpenPopup;

    private String accountNo;
    /**
     * This value is passed unchanged to the stop-profit/loss popup.
     */
    private String chartPeriod = "0";
    private List<Commoditybean> commodityBeans;
    /**
     * Stays 0 until setLastPrice is called.
     */
    private double lastPrice = 0;
    boolean reconnected;
    private boolean quotesReady;
    private boolean autoLoad;
    EnumList.MLCommodityType commodityType;

    /**
     * These package-private static setters let other classes in this package update the state of a
     * given instance.
     */
    static void setLastPrice(MarketActivity activity, double price) {
        activity.lastPrice = price;
    }

    static void setCurrentPage(MarketActivity activity, int page) {
        activity.currentPage = page;
    }

    static void setPopupShowing(MarketActivity activity, boolean showing) {
        activity.popupShowing = showing;
    }

    static void setAccountLoaded(MarketActivity activity, boolean loaded) {
        activity.accountLoaded = loaded;
    }

    static void setAccountLoaded2(MarketActivity activity, boolean loaded) {
        activity.accountLoaded2 = loaded;
    }

    // Re-registers the market listeners and reloads all data after the connection comes back.
    private void onReconnect() {
        try {
            ActivityLogger.getInstance(this).log("下单版页面断线重连");
            quotesReady = false;
            reconnected = true;
            resetState();

            // The three market listeners are registered before the subscribe call below, so a
            // response to that request already has a handler.
            getMarketChannel().register(AddMarketResponseOuterClass.AddMarketResponse.class, addMarketCallback);
            getMarketChannel().register(SendMarketResposeOuterClass.SendMarketRespose.class, sendMarketCallback);
            getMarketChannel().register(SendMarketConllectResposeOuterClass.SendMarketConllectRespose.class, collectCallback);

            if (tradeInfoReceiver != null) {
                tradeInfoReceiver.refresh();
            }

            bindCallbacks();

            // Resubscription only happens when a contract has been chosen; with none, no quote
            // request is sent.
            if (currentContract != null)
                MarketSubscriber.getInstance(getMarketChannel(), this).subscribe(currentContract.getExchangeNo(), currentContract.getCommodityNo(), currentContract.getContractNo());
            FlashAnimator.with(this, flushIcon).start();
            // Order reloading and icon refresh only happen when logged in. Otherwise the two
            // condition counters are hidden instead.
            if ((Boolean) SharedPrefs.get("islogin", false)) {
                refreshIcons();
                try {
                    if (getTradeChannel() != null) {
                        // The pending-order clear and the order reload run on the background
                        // executor, not the UI thread.
                        BackgroundExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (getPendingOrders(MarketActivity.this) != null && getPendingOrders(MarketActivity.this).size() != 0) {
                                    // Clearing holds the list's own monitor, so it cannot
                                    // interleave with other code that synchronizes on the same
                                    // list. A null or empty list is not cleared, but reloadOrders
                                    // still runs.
                                    synchronized (getPendingOrders(MarketActivity.this)) {
                                        getPendingOrders(MarketActivity.this).clear();
                                    }
                                }
                                MarketDataManager.getInstance().reloadOrders();
                            }
                        });
                    }
                } catch (Exception e) {
                    // A failure to schedule the reload is only printed, and the rest of the
                    // reconnect continues.
                    e.printStackTrace();
                }
            } else {
                findViewById(com.dalhwkhw.moni.R.id.condition_number).setVisibility(View.GONE);
                findViewById(com.dalhwkhw.moni.R.id.condition_msg_number).setVisibility(View.GONE);
            }

            reloadTradeData(false);
            bindOrderCallbacks();
            bindTradeCallbacks();

            pollTradeConnection();
            pollQuoteConnection();
            // Both chart fragments are reloaded with the current contract and -1, after trade and
            // quote polling have been started.
            if (minuteFragment != null) {
                minuteFragment.showContract(currentContract, -1);
            }
            if (klineFragment != null) {
                klineFragment.loadContract(currentContract, -1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The positive button opens the system overlay-permission settings. On cancel, x == 0 forwards
     * a price update; any other x forwards a position update when the trade flag is set, and
     * otherwise shows a toast.
     */
    private void showOverlayPermissionDialog(final int x) {
        final CustomAlertDialog dialog = new CustomAlertDialog(activityRef2.get()).build();
        dialog.setMessage("请打开悬浮窗权限，方便价格达到预警时弹窗提示您！");
        dialog.setPositiveButton("去设置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent I = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                startActivity(I);
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (x == 0)
                    forwardPriceUpdate(MarketActivity.this);
                else if (getTradeFlag(MarketActivity.this))
                    forwardPositionUpdate(MarketActivity.this);
                else
                    ToastUtils.showShortToast(MarketActivity.this, "请先在设置里选择显示预警线");
            }
        });
        dialog.show();
    }

    /**
     * Resets the window alpha to 1 whenever a popup using this listener is dismissed, whatever
     * alpha was set while it was showing.
     */
    class PopupDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            MarketActivity.this.setWindowAlpha(1f);
        }
    }

    private void showTimeLineMenu(View anchorView) {
        View popupView = getLayoutInflater().inflate(R.layout.short_time_line, null);
        RadioGroup h1 = (RadioGroup) popupView.findViewById(R.id.check_rg_huaixanfenxi);
        RadioGroup hx1 = (RadioGroup) popupView.findViewById(R.id.check_rg_huaxianxiadan);
        RadioGroup zyzs = (RadioGroup) popupView.findViewById(R.id.check_rg_zhixingzhisun);
        RadioGroup cc = (RadioGroup) popupView.findViewById(R.id.check_rg_chicang);
        RadioGroup warning = (RadioGroup) popupView.findViewById(R.id.check_rg_warning);
        RadioGroup guadan = (RadioGroup) popupView.findViewById(R.id.check_rg_guadan);
        RadioButton on1 = (RadioButton) popupView.findViewById(R.id.check_off_huaixanfenxi);
        RadioButton on2 = (RadioButton) popupView.findViewById(R.id.check_on_huaixanfenxi);

        RadioButton off1 = (RadioButton) popupView.findViewById(R.id.check_off_huaxianxiadan);
        RadioButton off2 = (RadioButton) popupView.findViewById(R.id.check_on_huaxianxiadan);

        RadioButton on3 = (RadioButton) popupView.findViewById(R.id.check_off_zhixingzhisun);
        RadioButton off3 = (RadioButton) popupView.findViewById(R.id.check_on_zhixingzhisun);

        RadioButton on4 = (RadioButton) popupView.findViewById(R.id.check_on_chicang);
        RadioButton off4 = (RadioButton) popupView.findViewById(R.id.check_off_chicang);


        Button yincang = (Button) popupView.findViewById(R.id.all_yincang);
        // These checks run after the listeners are attached. RadioGroup.check notifies its
        // listener only when the checked id changes, so a group that was already off posts no
        // event. The explicit setters after the checks still set all six flags in every case.
        yincang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                h1.check(R.id.check_off_huaixanfenxi);
                hx1.check(R.id.check_off_huaxianxiadan);
                zyzs.check(R.id.check_off_zhixingzhisun);
                cc.check(R.id.check_off_chicang);
                warning.check(R.id.check_off_warning);
                guadan.check(R.id.check_off_guadan);
                setStopFlag(MarketActivity.this, false);
                setPositionFlag(MarketActivity.this, false);
                setOrderLineFlag(MarketActivity.this, false);
                setAnalysisFlag(MarketActivity.this, false);
                setWarningFlag(MarketActivity.this, false);
                setGuadanFlag(MarketActivity.this, false);

            }
        });

        Button xianshi = (Button) popupView.findViewById(R.id.all_xianshi);
        // Same as the hide-all button. Only groups that were off fire their listener and post an
        // event; all six flags are set to true regardless.
        xianshi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cc.check(R.id.check_on_chicang);
                h1.check(R.id.check_on_huaixanfenxi);
                hx1.check(R.id.check_on_huaxianxiadan);
                zyzs.check(R.id.check_on_zhixingzhisun);
                warning.check(R.id.check_on_warning);
                guadan.check(R.id.check_on_guadan);
                setStopFlag(MarketActivity.this, true);
                setPositionFlag(MarketActivity.this, true);
                setOrderLineFlag(MarketActivity.this, true);
                setAnalysisFlag(MarketActivity.this, true);
                setWarningFlag(MarketActivity.this, true);
                setGuadanFlag(MarketActivity.this, true);

            }
        });

        // Initial states are set before any listener is attached below, so opening the menu posts
        // no NotificationEvent and calls no flag setter. Each of the six Boolean fields must be
        // non-null here, because unboxing a null throws.
        h1.check(defaultFlag ? R.id.check_on_huaixanfenxi : R.id.check_off_huaixanfenxi);
        hx1.check(showOrderLine ? R.id.check_on_huaxianxiadan : R.id.check_off_huaxianxiadan);
        zyzs.check(showStopLine ? R.id.check_on_zhixingzhisun : R.id.check_off_zhixingzhisun);
        cc.check(showPosition ? R.id.check_on_chicang : R.id.check_off_chicang);
        warning.check(showWarning ? R.id.check_on_warning : R.id.check_off_warning);
        guadan.check(showGuadan ? R.id.check_on_guadan : R.id.check_off_guadan);
        h1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.check_off_huaixanfenxi:
                        NotificationEvent event = new NotificationEvent();
                        event.setTypeName("count_huaxianfenxi_key");
                        event.setFlagBoolean(false);
                        EventBus.getDefault().post(event);
                        setAnalysisFlag(MarketActivity.this, false);
                        break;
                    case R.id.check_on_huaixanfenxi:
                        NotificationEvent event1 = new NotificationEvent();
                        event1.setTypeName("count_huaxianfenxi_key");
                        event1.setFlagBoolean(true);
                        EventBus.getDefault().post(event1);
                        setAnalysisFlag(MarketActivity.this, true);
                        break;
                }

            }
        });

        hx1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.check_off_huaxianxiadan:
                        NotificationEvent event = new NotificationEvent();
                        event.setTypeName("count_huaxianxiadan_key");
                        event.setFlagBoolean(false);
                        EventBus.getDefault().post(event);
                        setOrderLineFlag(MarketActivity.this, false);
                        break;
                    case R.id.check_on_huaxianxiadan:
                        NotificationEvent event1 = new NotificationEvent();
                        event1.setTypeName("count_huaxianxiadan_key");
                        event1.setFlagBoolean(true);
                        EventBus.getDefault().post(event1);
                        setOrderLineFlag(MarketActivity.this, true);
                        break;
                }

            }
        });
        zyzs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.check_off_zhixingzhisun:
                        NotificationEvent event = new NotificationEvent();
                        event.setTypeName("count_zhiyingzhisun_key");
                        event.setFlagBoolean(false);
                        EventBus.getDefault().post(event);
                        setStopFlag(MarketActivity.this, false);
                        break;
                    case R.id.check_on_zhixingzhisun:
                        NotificationEvent event1 = new NotificationEvent();
                        event1.setTypeName("count_zhiyingzhisun_key");
                        event1.setFlagBoolean(true);
                        EventBus.getDefault().post(event1);
                        setStopFlag(MarketActivity.this, true);
                        break;
                }

            }
        });
        cc.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.check_off_chicang:
                        NotificationEvent event = new NotificationEvent();
                        event.setTypeName("count_chicangxian_key");
                        event.setFlagBoolean(false);
                        EventBus.getDefault().post(event);
                        setPositionFlag(MarketActivity.this, false);
                        break;
                    case R.id.check_on_chicang:
                        NotificationEvent event1 = new NotificationEvent();
                        event1.setTypeName("count_chicangxian_key");
                        event1.setFlagBoolean(true);
                        EventBus.getDefault().post(event1);
                        setPositionFlag(MarketActivity.this, true);
                        break;
                }

            }


        });

        warning.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.check_off_warning:
                        NotificationEvent event = new NotificationEvent();
                        event.setTypeName("count_warning_key");
                        event.setFlagBoolean(false);
                        EventBus.getDefault().post(event);
                        setWarningFlag(MarketActivity.this, false);
                        break;
                    case R.id.check_on_warning:
                        NotificationEvent event1 = new NotificationEvent();
                        event1.setTypeName("count_warning_key");
                        event1.setFlagBoolean(true);
                        EventBus.getDefault().post(event1);
                        setWarningFlag(MarketActivity.this, true);
                        break;
                }

            }
        });
        guadan.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.check_off_guadan:
                        NotificationEvent event = new NotificationEvent();
                        event.setTypeName("count_guadan_key");
                        event.setFlagBoolean(false);
                        EventBus.getDefault().post(event);
                        setGuadanFlag(MarketActivity.this, false);
                        break;
                    case R.id.check_on_guadan:
                        NotificationEvent event1 = new NotificationEvent();
                        event1.setTypeName("count_guadan_key");
                        event1.setFlagBoolean(true);
                        EventBus.getDefault().post(event1);
                        setGuadanFlag(MarketActivity.this, true);
                        break;
                }

            }
        });


        final PopupWindow window = new PopupWindow(popupView,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        popupView.findViewById(R.id.back_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        WindowManager manager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = manager.getDefaultDisplay().getWidth();
        // Not focusable and not outside-touchable, so touches outside do not close it; the
        // back_right view dismisses it.
        window.setFocusable(false);
        window.setOutsideTouchable(false);
        window.setAnimationStyle(R.style.AnimationBottomFade);
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        window.setOnDismissListener(new MarketActivity.PopupDismissListener());
        // Placed 140 px below the top of the screen regardless of where the anchor sits; the
        // anchor only provides the window to attach to.
        window.showAtLocation(anchorView, Gravity.TOP, 0, 140);
    }

    private void showPriceWarning() {
        // The right drawer is closed first; the warning popup is then placed at the top-left of
        // the drawer layout.
        drawerLayout.closeDrawer(Gravity.RIGHT);
        new PriceWarningPopupWindow(this, currentContract).showAtLocation(drawerLayout, Gravity.TOP | Gravity.LEFT, 0, 0);
    }

    private void showStopProfitLossPopup() {
        // A new popup is built on every call and replaces the previous reference. It receives the
        // current contract, chart period and price formatter as they are at this moment.
        stopProfitLossOpenPopup = new StopProfitLossOpenPopupWindow(this, currentContract, chartPeriod, priceFormatter);
        stopProfitLossOpenPopup.setListener(new StopProfitLossOpenPopupWindow.OrderListener() {
            @Override
            public void placeOrder(int buySell, int orderType, double orderPrice, int orderQty, int tradePriceType, int TakeProfit, int StopLoss) {
                // Forwards the popup's seven values and fills the remaining placeOrder arguments
                // with the fixed values 1, true and false.
                MarketActivity.this.placeOrder(buySell, orderType, orderPrice,
                        orderQty, tradePriceType, 1, true, TakeProfit, StopLoss, false);
            }
        });
        stopProfitLossOpenPopup.showAtLocation(drawerLayout, Gravity.TOP, 0, 0);

    }

    // Newest position first.
    private void sortByPositionTime(ArrayList<AgreementInfoBean> list) {
        if (list != null && list.size() > 1) {
            Collections.sort(list, new Comparator<AgreementInfoBean>() {
                @Override
                public int compare(AgreementInfoBean first, AgreementInfoBean second) {
                    return second.getPositionDateTime().compareTo(first.getPositionDateTime());
                }
            });
        }
    }

}
