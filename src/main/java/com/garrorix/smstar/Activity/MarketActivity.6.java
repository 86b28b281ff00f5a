package com.garrorix.smstar.Activity;

import ML.Models.EnumList;
import ML.Models.Trade.RspCurrencyAccountOuterClass;
import ML.Models.Trade.RspCurrencyOuterClass;
import ML.Models.Trade.RspOrderOuterClass;
import ML.Models.Trade.RspTradeOuterClass;
import ML.Models.Trade.RtnPositionDetailOuterClass;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;
import app.util.MinuteCacheManager;
import callback.ResponseCallback;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garrorix.smstar.Bean.AgreementInfoBean;
import com.garrorix.smstar.Bean.Commoditybeans;
import com.garrorix.smstar.Bean.guadan;
import com.garrorix.smstar.Weight.CustomAlertDialog;
import com.garrorix.smstar.Weight.DrawLineAnalysisPopupWindow;
import com.garrorix.smstar.Weight.DrawLineOrderPopupWindow;
import com.garrorix.smstar.Weight.DrawLineStopProfitLossPopupWindow;
import com.garrorix.smstar.Weight.DrawLineWarningPopupWindow;
import com.garrorix.smstar.Weight.MarketViewPager;
import com.garrorix.smstar.Weight.OrderOptionPopup;
import com.garrorix.smstar.Weight.StopProfitLossOpenPopupWindow;
import com.garrorix.smstar.Weight.TimePeriodPopup;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kline.KLinePeriod;
import marketfront.api.Models.AddMarketResponseOuterClass;
import marketfront.api.Models.RspMarketContractOuterClass;
import marketfront.api.Models.SendMarketConllectResposeOuterClass;
import marketfront.api.Models.SendMarketResposeOuterClass;
import app.ui.dialog.SessionManager;

public class MarketActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener,
        View.OnClickListener,
        TimePeriodPopup.OnPeriodSelectedListener {

    @ViewInject(com.dalhwkhw.moni.R.id.rl_price_warning)
    private AutoRelativeLayout priceWarningLayout;

    @ViewInject(com.dalhwkhw.moni.R.id.rl_drawline_warning)
    private AutoRelativeLayout drawLineWarningLayout;

    @ViewInject(com.dalhwkhw.moni.R.id.rl_price_warning_manage)
    private AutoRelativeLayout priceWarningManageLayout;

    private boolean drawLineEnabled;

    @ViewInject(com.dalhwkhw.moni.R.id.Kline)
    private RadioButton klineRadio;

    @ViewInject(com.dalhwkhw.moni.R.id.rl_clear_cur_data)
    private AutoRelativeLayout clearCurDataLayout;

    @ViewInject(com.dalhwkhw.moni.R.id.rb_home)
    private RadioButton homeRadio;

    @ViewInject(com.dalhwkhw.moni.R.id.iv_clear_cur_data)
    private ImageView clearCurDataIcon;

    @ViewInject(com.dalhwkhw.moni.R.id.rb_more)
    private RadioButton moreRadio;

    @ViewInject(com.dalhwkhw.moni.R.id.tv_clear_cur)
    private TextView clearCurText;

    @ViewInject(com.dalhwkhw.moni.R.id.tv_title)
    private TextView titleText;

    @ViewInject(com.dalhwkhw.moni.R.id.iv_collect)
    private ImageView collectIcon;

    private ResponseCallback<RtnPositionDetailOuterClass.RtnPositionDetail> rtnPositionDetailCallback;

    @ViewInject(com.dalhwkhw.moni.R.id.iv_stop_loss)
    private ImageView stopLossIcon;

    @ViewInject(com.dalhwkhw.moni.R.id.rlyt_clear)
    private AutoRelativeLayout clearLayout;

    @ViewInject(com.dalhwkhw.moni.R.id.iv_order_start)
    private ImageView orderStartIcon;

    @ViewInject(com.dalhwkhw.moni.R.id.iv_order)
    private ImageView orderIcon;

    @ViewInject(com.dalhwkhw.moni.R.id.short_time_line)
    private AutoRelativeLayout shortTimeLineLayout;

    @ViewInject(com.dalhwkhw.moni.R.id.iv_warning)
    private ImageView warningIcon;

    @ViewInject(com.dalhwkhw.moni.R.id.iv_analysis)
    private ImageView analysisIcon;

    @ViewInject(com.dalhwkhw.moni.R.id.search)
    private ImageView searchIcon;

    @ViewInject(com.dalhwkhw.moni.R.id.rightmenu)
    private ImageView rightMenuIcon;

    @ViewInject(com.dalhwkhw.moni.R.id.market_username_tv)
    private TextView marketUsernameText;

    @ViewInject(com.dalhwkhw.moni.R.id.light_order)
    private ImageView lightOrderIcon;

    public int marketDot;

    @ViewInject(butterknife.R.id.time)
    private ImageView timeIcon;

    @ViewInject(com.dalhwkhw.moni.R.id.stop_profit_loss)
    private ImageView stopProfitLossImage;

    public double accountRate;

    @ViewInject(com.dalhwkhw.moni.R.id.fl_rightmenu)
    private FrameLayout rightMenuLayout;

    private OrderOptionPopup dialog;
    private SendMarketResposeOuterClass.SendMarketRespose sendMarketResponse;
    private ResponseCallback<SendMarketResposeOuterClass.SendMarketRespose> sendMarketCallback;
    private int cachedValue;
    private ResponseCallback<SendMarketConllectResposeOuterClass.SendMarketConllectRespose> collectCallback;
    private ResponseCallback<AddMarketResponseOuterClass.AddMarketResponse> marketCallback;
    private TimePeriodPopup timePeriodPopup;
    private StopProfitLossOpenPopupWindow stopProfitLossOpenPopup;

    @ViewInject(com.dalhwkhw.moni.R.id.dl_market)
    public DrawerLayout drawerLayout;

    private List<KLinePeriod> kLinePeriods;

    @ViewInject(com.dalhwkhw.moni.R.id.ll_title_bar)
    private LinearLayout titleBar;

    public KLinePeriod selectedPeriod;
    private DrawLineStopProfitLossPopupWindow stopProfitLossPopup;
    private DrawLineOrderPopupWindow drawLineOrderPopup;
    private DrawLineAnalysisPopupWindow drawLineAnalysisPopup;
    private SimpleDateFormat dateFormat;
    private RspMarketContractOuterClass.RspMarketContract currentContract;
    private float cachedFloat;
    private String currentDisplayValue = "0";
    private String chartPeriod = "0";
    private String currentTab = "0";
    /**
     * Starts on page 1, which the clear-cache dialog treats as the minute chart.
     */
    private int currentPage = 1;
    /**
     * A weak reference to this activity, used as the dialog and cache context.
     */
    private WeakReference<MarketActivity> activityRef = new WeakReference<>(this);
    public List<RspCurrencyAccountOuterClass.RspCurrencyAccount> currencyAccounts;
    private ArrayList<AgreementInfoBean> agreementList;
    private ArrayList<AgreementInfoBean> agreements;
    private Map<String, Commoditybeans> commodityBeanMap;
    private Map<String, RspCurrencyOuterClass.RspCurrency> currencyMap;
    private Map<String, AgreementInfoBean> agreementMap;
    private boolean checkFlag;
    private boolean readyFlag;
    int counter;
    private ArrayList<RspOrderOuterClass.RspOrder> orderList;
    private ArrayList<guadan> guadanList;
    private ArrayList<RspTradeOuterClass.RspTrade> tradeList;
    private ArrayList<RspTradeOuterClass.RspTrade> detailTradeList;
    private boolean lockFlag;
    EnumList.MLCommodityType commodityType;
    EnumList.MLPositionEffectType positionEffectType;

    /**
     * Tabs map as follows: 0 is the detail report, 1 is minute, 2 is K-line and 3 is order. Any
     * other value is ignored.
     */
    private void onTabChecked(int tab) {
        if (tab != 0) {
            if (tab != 1) {
                if (tab != 2) {
                    if (tab == 3) {
                        this.showOrderTab();
                    }
                } else {
                    Log.e("checkedRG: ", "checkedRG");
                    this.showKlineTab();
                }
            } else {
                this.showMinuteTab();
            }
        } else {
            this.showDetailReport();
        }

    }

    /**
     * Switches the title bar and menu to the K-line view. Any exception is printed and swallowed,
     * which can leave the view partly updated.
     */
    private void showKlineTab() {
        try {
            this.klineRadio.setChecked(true);
            // Daily, weekly and monthly periods drop the leading count and add 线, so "1日" becomes
            // "日线"; any other period name is shown unchanged. A null selectedPeriod throws here,
            // and the catch below then skips every view change that follows.
            if ("1日".equals(this.selectedPeriod.getName()) || "1周".equals(this.selectedPeriod.getName()) || "1月".equals(this.selectedPeriod.getName())) {
                this.titleText.setText(this.selectedPeriod.getName().substring(1) + "线");
            } else {
                this.titleText.setText(this.selectedPeriod.getName());
            }

            this.stopLossIcon.setVisibility(View.GONE);
            this.orderIcon.setVisibility(View.GONE);
            this.warningIcon.setVisibility(View.GONE);
            this.analysisIcon.setVisibility(View.GONE);
            this.collectIcon.setVisibility(View.VISIBLE);
            this.searchIcon.setVisibility(View.VISIBLE);
            this.lightOrderIcon.setVisibility(View.VISIBLE);
            this.marketUsernameText.setVisibility(View.GONE);
            // The time selector is hidden while draw-line mode is on. The panel below is shown
            // only when draw-line mode is off.
            if (drawLineEnabled) {
                this.timeIcon.setVisibility(View.GONE);
            } else {
                this.timeIcon.setVisibility(View.VISIBLE);
            }
            this.stopProfitLossImage.setVisibility(View.GONE);
            this.rightMenuLayout.setVisibility(View.VISIBLE);
            this.clearCurDataLayout.setVisibility(View.VISIBLE);
            this.clearCurDataIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), com.dalhwkhw.moni.R.drawable.ic_clear_kline_file));
            this.clearCurText.setText("清除当前K线缓存");
            this.priceWarningLayout.setVisibility(View.VISIBLE);
            if (!drawLineEnabled) {
                setPanelVisibility(true);
            } else {
                setPanelVisibility(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Static accessors like this read the given instance's field directly. They do no null check,
     * so the activity must be non-null.
     */
    static ImageView getRightMenuIcon(MarketActivity activity) {
        return activity.rightMenuIcon;
    }

    private void clearCachedData() {
        if (this.agreementList != null) {
            this.agreementList.clear();
        }

        if (this.agreements != null) {
            this.agreements.clear();
            this.agreementMap.clear();
        }

        if (this.detailTradeList != null) {
            this.detailTradeList.clear();
        }

        if (this.tradeList != null) {
            this.tradeList.clear();
        }

        // currencyMap is cleared without a null check, so it must already exist when this runs.
        // agreementMap is likewise cleared only when agreements is non-null.
        this.currencyMap.clear();
        if (this.currencyAccounts != null) {
            this.currencyAccounts.clear();
        }

        if (this.orderList != null) {
            this.orderList.clear();
        }

        if (this.guadanList != null) {
            this.guadanList.clear();
        }
    }

    /**
     * Switches the title bar and menu to the minute view. It uses the same exception handling as
     * the K-line tab.
     */
    private void showMinuteTab() {
        try {
            this.moreRadio.setChecked(true);
            this.titleText.setText("分时图");
            this.stopLossIcon.setVisibility(View.GONE);
            this.orderIcon.setVisibility(View.GONE);
            this.warningIcon.setVisibility(View.GONE);
            this.analysisIcon.setVisibility(View.GONE);
            this.collectIcon.setVisibility(View.VISIBLE);
            this.searchIcon.setVisibility(View.VISIBLE);
            this.lightOrderIcon.setVisibility(View.VISIBLE);
            this.marketUsernameText.setVisibility(View.GONE);
            // Unlike the K-line tab, the minute tab always hides the time selector.
            this.timeIcon.setVisibility(View.GONE);
            this.stopProfitLossImage.setVisibility(View.GONE);
            this.rightMenuLayout.setVisibility(View.VISIBLE);
            this.clearCurDataLayout.setVisibility(View.VISIBLE);
            this.clearCurDataIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), com.dalhwkhw.moni.R.drawable.ic_clear_minute_data));
            this.clearCurText.setText("清除当前分时缓存");
            this.priceWarningLayout.setVisibility(View.VISIBLE);
            if (!drawLineEnabled) {
                setPanelVisibility(true);
            } else {
                setPanelVisibility(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showClearCacheDialog() {
        final CustomAlertDialog alertDialog = (new CustomAlertDialog(this.activityRef.get())).build();
        // currentPage 1 shows the minute-chart wording and 2 shows the K-line wording. Any other
        // value leaves the message unset.
        if (this.currentPage == 1) {
            alertDialog.setMessage("确定清除当前分时本地缓存吗？");
        } else if (this.currentPage == 2) {
            alertDialog.setMessage("确定清除当前K线本地缓存吗？");
        }

        alertDialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action is chosen by the current tab, not by currentPage. Tab 1 clears the
                // minute cache for the current contract and then requests a reload. Tab 2 clears
                // through the order manager and then reloads K-line data. Any other tab only
                // dismisses the dialog.
                if (MarketActivity.getCurrentTab(MarketActivity.this) == 1) {
                    MinuteCacheManager.getInstance().clearCache((Context) MarketActivity.getActivityRef(MarketActivity.this).get(),
                            MarketActivity.getCurrentContract(MarketActivity.this), "Minute");
                    MarketActivity.getRequestService(MarketActivity.this).reloadMinuteData(MarketActivity.getCurrentContract(MarketActivity.this), -1);
                } else if (MarketActivity.getCurrentTab(MarketActivity.this) == 2) {
                    MarketActivity.getOrderManager(MarketActivity.this).clearData();
                    MarketActivity.getOrderManager(MarketActivity.this).reloadKLineData(MarketActivity.getCurrentContract(MarketActivity.this), -1);
                }

                alertDialog.dismiss();
            }
        });
        alertDialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    static AutoRelativeLayout getShortTimeLineLayout(MarketActivity activity) {
        return activity.shortTimeLineLayout;
    }

    // Deep copy through Java serialization; falls back to the original object on failure.
    private <Tbean> Tbean cloneBean(Tbean bean) {
        try {
            ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
            ObjectOutputStream objectOutput = new ObjectOutputStream(byteOutput);
            objectOutput.writeObject(bean);
            // ObjectOutputStream buffers its output, so it is flushed before toByteArray; without
            // this the copy could be read from incomplete bytes.
            objectOutput.flush();
            ByteArrayInputStream byteInput = new ByteArrayInputStream(byteOutput.toByteArray());
            ObjectInputStream objectInput = new ObjectInputStream(byteInput);
            Object copy = objectInput.readObject();
            objectOutput.close();
            objectInput.close();
            // The cast is unchecked, and the caller gets back the type it passed in.
            return (Tbean) copy;
        } catch (IOException | ClassNotFoundException e) {
            Log.e("bean clone exception", e.getMessage());
            return bean;
        }
    }

    private void showDrawLineAnalysis() {
        // 5 is Gravity.RIGHT, which closes the right-side drawer before the draw-line popup opens.
        this.drawerLayout.closeDrawer(5);
        this.analysisIcon.setVisibility(View.VISIBLE);
        this.searchIcon.setVisibility(View.GONE);
        this.lightOrderIcon.setVisibility(View.GONE);
        this.timeIcon.setVisibility(View.GONE);
        this.rightMenuLayout.setVisibility(View.GONE);
        // drawerLayout.getHeight() is 0 until the layout has been measured, so this popup is sized
        // from the current layout pass.
        this.drawLineAnalysisPopup = new DrawLineAnalysisPopupWindow(this, this.drawerLayout.getHeight(), this.currentContract);
        this.drawLineAnalysisPopup.showAsDropDown(this.titleBar);
    }

    static StopProfitLossOpenPopupWindow getStopProfitLossOpenPopup(MarketActivity activity) {
        return activity.stopProfitLossOpenPopup;
    }

    /**
     * The start icon is swapped for the order icon while the draw-line order popup is open.
     */
    private void showDrawLineOrder() {
        this.drawerLayout.closeDrawer(5);
        this.orderStartIcon.setVisibility(View.GONE);
        this.orderIcon.setVisibility(View.VISIBLE);
        this.searchIcon.setVisibility(View.GONE);
        this.lightOrderIcon.setVisibility(View.GONE);
        this.timeIcon.setVisibility(View.GONE);
        this.rightMenuLayout.setVisibility(View.GONE);
        this.drawLineOrderPopup = new DrawLineOrderPopupWindow(this, this.drawerLayout.getHeight(), this.currentContract);
        this.drawLineOrderPopup.showAsDropDown(this.titleBar);
        this.drawLineOrderPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    static SimpleDateFormat getDateFormat(MarketActivity activity) {
        return activity.dateFormat;
    }

    private void showOrderOptionPopup(View view) {
        this.dialog = new OrderOptionPopup(this, this.currentContract, this.chartPeriod, this.currentDisplayValue, this.currentTab, this.commodityBeanMap);

        this.dialog.setAgreementList(this.agreementList);
        this.dialog.setOrderListener(new OrderOptionPopup.OrderSubmitListener() {

            @Override
            public void submitOrder(int buySell, int openClose, double price, int volume, int orderMode, int validDays, boolean triggerRequired, int stopLoss, int takeProfit) {
                // The trailing false is always passed for orders submitted from this popup.
                MarketActivity.this.placeOrder(buySell, openClose, price, volume, orderMode, validDays, triggerRequired, stopLoss, takeProfit, false);
            }
        });

        // 80 is Gravity.BOTTOM, which anchors the order popup to the bottom edge of the drawer
        // layout. A new popup is built on every call.
        this.dialog.showAtLocation(this.drawerLayout, 80, 0, 0);
    }

    private void showDrawLineStopProfit() {
        this.drawerLayout.closeDrawer(5);
        this.stopLossIcon.setVisibility(View.VISIBLE);
        this.searchIcon.setVisibility(View.GONE);
        this.lightOrderIcon.setVisibility(View.GONE);
        this.timeIcon.setVisibility(View.GONE);
        this.rightMenuLayout.setVisibility(View.GONE);
        this.stopProfitLossPopup = new DrawLineStopProfitLossPopupWindow(this, this.drawerLayout.getHeight(), this.currentContract);
        this.stopProfitLossPopup.showAsDropDown(this.titleBar);
        this.stopProfitLossPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Closing the stop-profit/loss popup refreshes market state. The other draw-line
                // popups do nothing on dismiss.
                MarketActivity.refreshMarketState(MarketActivity.this);
            }
        });
    }

    static MarketViewPager getMarketViewPager(MarketActivity activity) {
        return activity.marketViewPager;
    }

    private void showDrawLineWarning() {
        // This sets process-wide static state. It stays true after this popup closes unless
        // something else resets it.
        SessionManager.drawLineWarningMode = true;
        this.warningSelected = Boolean.FALSE;
        this.drawerLayout.closeDrawer(5);
        this.warningIcon.setVisibility(View.VISIBLE);
        this.searchIcon.setVisibility(View.GONE);
        this.lightOrderIcon.setVisibility(View.GONE);
        this.timeIcon.setVisibility(View.GONE);
        this.rightMenuLayout.setVisibility(View.GONE);
        this.drawLineWarningPopup = new DrawLineWarningPopupWindow(this, this.drawerLayout.getHeight(), this.currentContract);
        this.drawLineWarningPopup.showAsDropDown(this.titleBar);
        this.drawLineWarningPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        this.updateSelectedWarning();
        // On page 2 the warning lines are refreshed 300 ms later on the handler. This runs after
        // the popup is shown and after updateSelectedWarning has run.
        if (this.currentPage == 2) {
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MarketActivity.getOrderManager(MarketActivity.this).refreshWarningLines();
                }
            }, 300L);
        }

    }

    static double getPriceValue(MarketActivity activity) {
        return activity.priceValue;
    }

    /**
     * The activity is recreated with the same intent, so its extras carry over. finish runs first,
     * and the new instance starts after this one is finishing.
     */
    private void restartActivity() {
        Intent intent = this.getIntent();
        this.finish();
        this.startActivity(intent);
    }

    static void setConditionOrders(MarketActivity activity, ArrayList list) {
        activity.conditionOrders = list;
    }

    private void showTimePeriodPopup() {
        try {
            // The popup is built once and then reused. setPeriods runs only here, so a list
            // assigned to kLinePeriods later is not passed to the existing popup.
            if (this.timePeriodPopup == null) {
                this.timePeriodPopup = new TimePeriodPopup(this);
                this.timePeriodPopup.setPeriods(this.kLinePeriods);
                this.timePeriodPopup.setOnPeriodSelectedListener(this);
                this.timePeriodPopup.showAtLocation(this.drawerLayout, 80, 0, 0);
            } else if (!this.timePeriodPopup.isShowing()) {
                this.timePeriodPopup.showAtLocation(this.drawerLayout, 80, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void setChartPeriod(MarketActivity activity, String period) {
        activity.chartPeriod = period;
    }
}
