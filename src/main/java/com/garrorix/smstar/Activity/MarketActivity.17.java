package com.garrorix.smstar.Activity;

import ML.Models.Trade.RspBalanceBillOuterClass;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import chart.DrawLineState;
import com.github.mikephil.charting.utils.Config;
import com.github.mikephil.charting.utils.PrefsUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garrorix.smstar.Weight.DrawLineAnalysisPopupWindow;
import com.garrorix.smstar.Weight.DrawLineOrderPopupWindow;
import com.garrorix.smstar.Weight.DrawLineStopProfitLossPopupWindow;
import com.garrorix.smstar.Weight.DrawLineWarningPopupWindow;
import com.garrorix.smstar.Weight.TimePeriodPopup;
import com.zhy.autolayout.AutoRelativeLayout;
import app.ui.dialog.AppConfig;
import app.ui.dialog.SessionManager;
import app.ui.dialog.SharedPrefs;
import app.position.KLineFragment;
import app.position.MinuteFragment;

import java.lang.ref.WeakReference;
import java.util.List;
import marketfront.api.Models.RspMarketContractOuterClass;
import marketfront.api.Models.SendMarketResposeOuterClass;
import callback.ResponseCallback;
import app.util.ActivityLogger;
import app.util.BackgroundExecutor;
import app.util.EventLogger;
import app.util.FavoriteManager;
import util.NoticeManager;
import app.util.ToastUtils;

/**
 * Screen for one contract's minute and K-line charts. Toolbar, drawer and drawing-line buttons
 * share the single onClick dispatcher below.
 */
public class MarketActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, TimePeriodPopup.OnPeriodSelectedListener {
    /**
     * Kline clicks cycle the period only once this is true and periodList is non-null.
     */
    private boolean periodListReady;
    @ViewInject(com.dalhwkhw.moni.R.id.idea)
    private AutoRelativeLayout ideaLayout;
    @ViewInject(com.dalhwkhw.moni.R.id.iv_collect)
    private ImageView collectImage;
    @ViewInject(com.dalhwkhw.moni.R.id.iv_stop_loss)
    private ImageView stopLossImage;
    @ViewInject(com.dalhwkhw.moni.R.id.rlyt_clear)
    private AutoRelativeLayout clearLayout;
    @ViewInject(com.dalhwkhw.moni.R.id.iv_order_start)
    private ImageView orderStartImage;
    @ViewInject(com.dalhwkhw.moni.R.id.iv_order)
    private ImageView orderImage;
    @ViewInject(com.dalhwkhw.moni.R.id.short_time_line)
    private AutoRelativeLayout shortTimeLineLayout;
    @ViewInject(com.dalhwkhw.moni.R.id.iv_warning)
    private ImageView warningImage;
    @ViewInject(com.dalhwkhw.moni.R.id.iv_analysis)
    private ImageView analysisImage;
    @ViewInject(com.dalhwkhw.moni.R.id.search)
    private ImageView searchImage;
    @ViewInject(com.dalhwkhw.moni.R.id.market_username_tv)
    private TextView marketUsernameText;
    @ViewInject(com.dalhwkhw.moni.R.id.light_order)
    private ImageView lightOrderImage;
    private com.garrorix.smstar.Weight.CustomAlertDialog pagerAdapter2;
    @ViewInject(butterknife.R.id.time)
    private ImageView timeImage;
    @ViewInject(com.dalhwkhw.moni.R.id.fl_rightmenu)
    private FrameLayout rightMenuLayout;
    private boolean resumed;
    private SendMarketResposeOuterClass.SendMarketRespose sendMarketResponse;
    private ResponseCallback<RspBalanceBillOuterClass.RspBalanceBill> balanceBillCallback;
    private int pageIndex;
    private double lastPrice;
    @ViewInject(com.dalhwkhw.moni.R.id.dl_market)
    public DrawerLayout drawerLayout;
    private List<model.KLinePeriod> periodList;
    public model.KLinePeriod contractInfo;
    private DrawLineStopProfitLossPopupWindow stopProfitLossPopup;
    private DrawLineOrderPopupWindow orderPopup;
    private MinuteFragment minuteFragment;
    private DrawLineWarningPopupWindow warningPopup;
    private KLineFragment kLineFragment;
    private DrawLineAnalysisPopupWindow analysisPopup;
    /**
     * The four show...Line flags are set to FALSE while their drawing popup is open and reloaded
     * from preferences (default TRUE) when it closes. They are unboxed in onClick, so each must be
     * non-null before its button can be pressed.
     */
    private Boolean showPositionLine;
    private Boolean showStopLossLine;
    private Boolean showOrderLine;
    private Boolean showAnalysisLine;
    private RspMarketContractOuterClass.RspMarketContract currentContract;
    private double currentPrice = 0.0;
    /**
     * 1: time-sharing chart, 2: K-line chart
     */
    private int chartType = 1;
    /**
     * Used as the Context for several Intents below. get() returns this activity for as long as it
     * is reachable.
     */
    private WeakReference<MarketActivity> activityRef = new WeakReference<>(this);
    private Boolean showWarningLine;
    /**
     * onClick only ever sets this. While it stays true, later Kline clicks do nothing.
     */
    private boolean periodSwitching;
    private boolean serverModelRestricted;
    private Handler uiHandler;
    private boolean isTransferLogin;
    private boolean openAuthPage;
    private boolean openIdeaPage;
    private boolean initialized;
    /**
     * Goes from 0 to 1 on the first Kline click and is not changed after that by onClick.
     */
    int klineClickCount;
    private boolean tradeReady;
    private boolean marketReady;

    /**
     * Actions that break out of the switch need a login and end at navigateToLogin. Actions that
     * return skip the login screen.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        Resources resources;
        int stringId;
        String message;
        String hint;
        Handler handler;
        Runnable runnable;
        BackgroundExecutor executor;
        Runnable task;
        switch (view.getId()) {
            // This case and the idea case run the same requestAccessToken on the background
            // executor. Only the flag set before it differs.
            case com.dalhwkhw.moni.R.id.Auth_usename:
                if ((Boolean) SharedPrefs.get(AppConfig.KEY_LOGIN, Boolean.FALSE)) {
                    openAuthPage = true;
                    executor = BackgroundExecutor.getInstance();
                    task = new Runnable() {
                        @Override
                        public void run() {
                            MarketActivity.this.requestAccessToken();
                        }
                    };
                    executor.execute(task);
                    return;
                }
                break;
            case com.dalhwkhw.moni.R.id.Kline:
                {
                    // The first click is only counted; later clicks switch to the next K-line period, wrapping around
                    int clickCount = this.klineClickCount;
                    if (clickCount == 0) {
                        this.klineClickCount = clickCount + 1;
                        return;
                    }
                    // All three conditions must hold, otherwise the click is dropped silently.
                    // periodSwitching is set at once so that a second click cannot start another
                    // switch.
                    if (periodListReady && periodList != null && !periodSwitching) {
                        periodSwitching = true;
                        // The stored period name is matched against KLinePeriod.getName(). The
                        // default applies when nothing has been stored.
                        String period = (String) SharedPrefs.get("kline_period", "1\u65e5");
                        // Every item is cleared first, so at most one period ends up selected.
                        for (model.KLinePeriod item : periodList) {
                            item.setSelected(false);
                        }
                        int index = 0;
                        while (index < periodList.size()) {
                            if (!periodList.get(index).getName().equals(period)) {
                                index++;
                                continue;
                            }
                            Object next;
                            // Wraps from the last entry to the first. For example, with periods
                            // [A, B, C] and C stored, A is selected. With A stored, B is selected.
                            if (index == periodList.size() - 1) {
                                periodList.get(0).setSelected(true);
                                next = periodList.get(0);
                            } else {
                                List<model.KLinePeriod> periods = periodList;
                                int nextIndex = index + 1;
                                periods.get(nextIndex).setSelected(true);
                                next = periodList.get(nextIndex);
                            }
                            contractInfo = (model.KLinePeriod) next;
                            break;
                        }
                        // If the stored name matches no entry, nothing is selected and
                        // contractInfo keeps its previous value, which may be null. That value is
                        // still passed on here.
                        onPeriodSelected(contractInfo);
                        return;
                    }
                    return;
                }
            case com.dalhwkhw.moni.R.id.about:
                intent = new Intent(activityRef.get(), AboutActivity.class);
                startActivity(intent);
                return;
            case com.dalhwkhw.moni.R.id.back:
                finish();
                return;
            case com.dalhwkhw.moni.R.id.check_ll:
                if ((Boolean) SharedPrefs.get(AppConfig.KEY_LOGIN, Boolean.FALSE)) {
                    intent = new Intent(this, HightcloadActivity.class);
                    startActivity(intent);
                    return;
                }
                break;
            case com.dalhwkhw.moni.R.id.condition:
                if ((Boolean) SharedPrefs.get(AppConfig.KEY_LOGIN, Boolean.FALSE)) {
                    intent = new Intent(this, ConditionActivity.class);
                    startActivity(intent);
                    return;
                }
                break;
            case com.dalhwkhw.moni.R.id.dataset:
                if ((Boolean) SharedPrefs.get(AppConfig.KEY_LOGIN, Boolean.FALSE)) {
                    intent = new Intent(this, DatasetActivity.class);
                    startActivity(intent);
                    return;
                }
                break;
            case com.dalhwkhw.moni.R.id.fl_rightmenu:
                showLoginDrawer();
                return;
            case com.dalhwkhw.moni.R.id.idea:
                if ((Boolean) SharedPrefs.get(AppConfig.KEY_LOGIN, Boolean.FALSE)) {
                    openIdeaPage = true;
                    executor = BackgroundExecutor.getInstance();
                    task = new Runnable() {
                        @Override
                        public void run() {
                            MarketActivity.this.requestAccessToken();
                        }
                    };
                    executor.execute(task);
                    return;
                }
                break;
            case com.dalhwkhw.moni.R.id.iv_analysis:
                {
                    // 8 and 0 are View.GONE and View.VISIBLE. Closing a drawing mode hides its own
                    // button and restores the toolbar.
                    analysisImage.setVisibility(8);
                    collectImage.setVisibility(0);
                    searchImage.setVisibility(0);
                    lightOrderImage.setVisibility(0);
                    // The period selector button is shown only on the K-line chart (chartType 2).
                    if (chartType == 2) {
                        timeImage.setVisibility(0);
                    } else {
                        timeImage.setVisibility(8);
                    }
                    rightMenuLayout.setVisibility(0);
                    // Restores the flag that rl_analysis set to FALSE when drawing started.
                    showAnalysisLine = (Boolean) SharedPrefs.get("isShowAnalysisLine", Boolean.TRUE);
                    PopupWindow popup = analysisPopup;
                    // The drawing state is cleared only when a popup exists to dismiss. Otherwise
                    // DrawLineState.isDrawing keeps its current value.
                    if (popup != null) {
                        popup.dismiss();
                        DrawLineState.isDrawing = false;
                    }
                    loadLineAnalysis();
                    // On the K-line chart, the redraw is posted 300 ms later on uiHandler instead
                    // of running immediately.
                    if (chartType == 2) {
                        handler = uiHandler;
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                MarketActivity.getOrderManager(MarketActivity.this).refreshChart();
                            }
                        };
                        handler.postDelayed(runnable, 300L);
                        return;
                    }
                    return;
                }
            case com.dalhwkhw.moni.R.id.iv_collect:
                {
                    String toast;
                    // The tag must already hold an Integer: 0 means not a favourite, 1 means
                    // favourite. Every branch writes the opposite value back, so the next click
                    // toggles again.
                    if (((Integer) collectImage.getTag()).intValue() == 0) {
                        FavoriteManager.getInstance().add(currentContract);
                        collectImage.setImageResource(com.dalhwkhw.moni.R.drawable.ic_collect_fill);
                        collectImage.setTag(Integer.valueOf(1));
                        toast = "\u6dfb\u52a0\u81ea\u9009\u6210\u529f";
                    } else {
                        FavoriteManager.getInstance().remove(currentContract);
                        collectImage.setImageResource(com.dalhwkhw.moni.R.drawable.ic_collect_bound);
                        collectImage.setTag(Integer.valueOf(0));
                        toast = "\u53d6\u6d88\u81ea\u9009\u6210\u529f";
                    }
                    ToastUtils.showSuccessToast(this, toast);
                    return;
                }
            case com.dalhwkhw.moni.R.id.iv_order:
                {
                    orderImage.setVisibility(8);
                    orderStartImage.setVisibility(0);
                    collectImage.setVisibility(0);
                    searchImage.setVisibility(0);
                    lightOrderImage.setVisibility(0);
                    if (chartType == 2) {
                        timeImage.setVisibility(0);
                    } else {
                        timeImage.setVisibility(8);
                    }
                    rightMenuLayout.setVisibility(0);
                    // Restores the flag that iv_order_start and rl_order set to FALSE while the
                    // order popup is open.
                    showOrderLine = (Boolean) SharedPrefs.get("isShowOrderLine", Boolean.TRUE);
                    PopupWindow popup = orderPopup;
                    if (popup != null) {
                        popup.dismiss();
                        DrawLineState.isDrawing = false;
                    }
                    notifyOrderChange();
                    return;
                }
            case com.dalhwkhw.moni.R.id.iv_order_start:
                {
                    String loginKey = AppConfig.KEY_LOGIN;
                    Boolean falseValue = Boolean.FALSE;
                    // Same flow as rl_order, but without the serverModelRestricted check.
                    if ((Boolean) SharedPrefs.get(loginKey, falseValue)) {
                        if (showOrderLine) {
                            int type = chartType;
                            // If the fragment for the current chart has not finished loading, the
                            // click is ignored without a message.
                            if (type == 1) {
                                if (!minuteFragment.isLoaded) {
                                    return;
                                }
                            } else if (type == 2 && !kLineFragment.isLoaded) {
                                return;
                            }
                            DrawLineState.isDrawing = true;
                            showOrderPopup();
                            // Clearing the flag stops a second click from opening another popup
                            // until iv_order reloads it from preferences.
                            showOrderLine = falseValue;
                            notifyOrderChange();
                            if (chartType == 2) {
                                handler = uiHandler;
                                runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        MarketActivity.getOrderManager(MarketActivity.this).refreshChart();
                                    }
                                };
                                handler.postDelayed(runnable, 300L);
                                return;
                            }
                            return;
                        }
                        // Shown when the order line is switched off in preferences.
                        ToastUtils.showToast(this,
                                "\u8bf7\u5148\u5728\u8bbe\u7f6e\u91cc\u9009\u62e9\u663e\u793a\u6761\u4ef6\u5355\u7ebf");
                        return;
                    }
                    break;
                }
            case com.dalhwkhw.moni.R.id.iv_stop_loss:
                {
                    stopLossImage.setVisibility(8);
                    collectImage.setVisibility(0);
                    searchImage.setVisibility(0);
                    lightOrderImage.setVisibility(0);
                    if (chartType == 2) {
                        timeImage.setVisibility(0);
                    } else {
                        timeImage.setVisibility(8);
                    }
                    rightMenuLayout.setVisibility(0);
                    Boolean defaultShow = Boolean.TRUE;
                    // Both flags use the same default, and either one being true lets rl_stop_loss
                    // start drawing.
                    showPositionLine = (Boolean) SharedPrefs.get("isShowPositionLine", defaultShow);
                    showStopLossLine = (Boolean) SharedPrefs.get("isShowStopLossLine", defaultShow);
                    PopupWindow popup = stopProfitLossPopup;
                    if (popup != null) {
                        popup.dismiss();
                        DrawLineState.isDrawing = false;
                    }
                    refreshAll();
                    if (chartType == 2) {
                        // Unlike the other close actions, this one refreshes the K-line fragment
                        // directly and without a delay.
                        kLineFragment.refreshChart();
                    }
                    return;
                }
            case com.dalhwkhw.moni.R.id.iv_warning:
                {
                    warningImage.setVisibility(8);
                    collectImage.setVisibility(0);
                    searchImage.setVisibility(0);
                    lightOrderImage.setVisibility(0);
                    if (chartType == 2) {
                        timeImage.setVisibility(0);
                    } else {
                        timeImage.setVisibility(8);
                    }
                    rightMenuLayout.setVisibility(0);
                    showWarningLine = (Boolean) SharedPrefs.get("isShowWarningLine", Boolean.TRUE);
                    PopupWindow popup = warningPopup;
                    if (popup != null) {
                        popup.dismiss();
                        DrawLineState.isDrawing = false;
                    }
                    updateSelectedWarning();
                    return;
                }
            case com.dalhwkhw.moni.R.id.light_order:
                if ((Boolean) SharedPrefs.get(AppConfig.KEY_LOGIN, Boolean.FALSE)) {
                    showLightOrder(drawerLayout);
                    return;
                }
                break;
            case com.dalhwkhw.moni.R.id.money_Data:
                if ((Boolean) SharedPrefs.get(AppConfig.KEY_LOGIN, Boolean.FALSE)) {
                    showMoneyData();
                    return;
                }
                break;
            case com.dalhwkhw.moni.R.id.myself_content:
                intent = new Intent(this, MyCollectContractManageActivity.class);
                startActivity(intent);
                return;
            case com.dalhwkhw.moni.R.id.right:
                // 5 is Gravity.RIGHT, the side the menu drawer opens from. The second argument
                // animates the close.
                drawerLayout.closeDrawer(5, true);
                return;
            case com.dalhwkhw.moni.R.id.rl_analysis:
                if (showAnalysisLine) {
                    // On the minute chart, drawing is allowed only when getSelectedDay() returns
                    // 0.
                    if (chartType == 1 && minuteFragment.getSelectedDay() != 0) {
                        message = "\u4ec5\u663e\u793a\u5f53\u65e5\u5206\u65f6\u624d\u80fd\u753b\u7ebf";
                        ToastUtils.showToast(this, message);
                        return;
                    }
                    DrawLineState.isDrawing = true;
                    showAnalysisPopup();
                    // Set to FALSE while drawing, and reloaded from preferences by iv_analysis.
                    showAnalysisLine = Boolean.FALSE;
                    loadLineAnalysis();
                    if (chartType == 2) {
                        handler = uiHandler;
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                MarketActivity.getOrderManager(MarketActivity.this).refreshChart();
                            }
                        };
                        handler.postDelayed(runnable, 300L);
                        return;
                    }
                    return;
                }
                hint = "\u8bf7\u5148\u5728\u8bbe\u7f6e\u91cc\u9009\u62e9\u663e\u793a\u753b\u7ebf\u5206\u6790";
                ToastUtils.showToast(this, hint);
                return;
            case com.dalhwkhw.moni.R.id.rl_analysis_manage:
                intent = new Intent(activityRef.get(), AnalysisLineManageActivity.class);
                startActivity(intent);
                return;
            case com.dalhwkhw.moni.R.id.rl_clear_cur_data:
                clearCurrentData();
                return;
            case com.dalhwkhw.moni.R.id.rl_drawline_warning:
                // Drawing a warning line needs overlay permission. The request code (1 here, 0 for
                // price warnings) tells the two requests apart.
                if (!Settings.canDrawOverlays(activityRef.get())) {
                    requestOverlayPermission(1);
                    return;
                }
                if (showWarningLine) {
                    showWarningLinePopup();
                    return;
                }
                hint = "\u8bf7\u5148\u5728\u8bbe\u7f6e\u91cc\u9009\u62e9\u663e\u793a\u9884\u8b66\u7ebf";
                ToastUtils.showToast(this, hint);
                return;
            case com.dalhwkhw.moni.R.id.rl_order:
                {
                    // When the server model is restricted, the order line cannot be drawn,
                    // whatever the login state.
                    if (serverModelRestricted) {
                        resources = getResources();
                        stringId = com.dalhwkhw.moni.R.string.serverModleResuseToCondition;
                        message = resources.getString(stringId);
                        ToastUtils.showToast(this, message);
                        return;
                    }
                    String loginKey = AppConfig.KEY_LOGIN;
                    Boolean falseValue = Boolean.FALSE;
                    if ((Boolean) SharedPrefs.get(loginKey, falseValue)) {
                        if (showOrderLine) {
                            int type = chartType;
                            if (type == 1) {
                                if (!minuteFragment.isLoaded) {
                                    return;
                                }
                            } else if (type == 2 && !kLineFragment.isLoaded) {
                                return;
                            }
                            DrawLineState.isDrawing = true;
                            showOrderPopup();
                            showOrderLine = falseValue;
                            notifyOrderChange();
                            if (chartType == 2) {
                                handler = uiHandler;
                                runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        MarketActivity.getOrderManager(MarketActivity.this).refreshChart();
                                    }
                                };
                                handler.postDelayed(runnable, 300L);
                                return;
                            }
                            return;
                        }
                        ToastUtils.showToast(this,
                                "\u8bf7\u5148\u5728\u8bbe\u7f6e\u91cc\u9009\u62e9\u663e\u793a\u6761\u4ef6\u5355\u7ebf");
                        return;
                    }
                    break;
                }
            case com.dalhwkhw.moni.R.id.rl_price_warning:
                if (!Settings.canDrawOverlays(activityRef.get())) {
                    requestOverlayPermission(0);
                    return;
                }
                showPriceWarning();
                return;
            case com.dalhwkhw.moni.R.id.rl_price_warning_manage:
                intent = new Intent(activityRef.get(), PriceWarningListManageActivity.class);
                startActivity(intent);
                return;
            case com.dalhwkhw.moni.R.id.rl_stop_loss:
                {
                    if (serverModelRestricted) {
                        resources = getResources();
                        stringId = com.dalhwkhw.moni.R.string.serverModleResuseToStopAndSurp;
                        message = resources.getString(stringId);
                        ToastUtils.showToast(this, message);
                        return;
                    }
                    String loginKey = AppConfig.KEY_LOGIN;
                    Boolean falseValue = Boolean.FALSE;
                    if ((Boolean) SharedPrefs.get(loginKey, falseValue)) {
                        // Drawing needs at least one of the position line or the stop-loss line to
                        // be enabled.
                        if (!showPositionLine && !showStopLossLine) {
                            hint = "\u5f53\u524d\u4e0d\u652f\u6301\u6b62\u76c8\u6b62\u635f\u753b\u7ebf";
                            ToastUtils.showToast(this, hint);
                            return;
                        }
                        DrawLineState.isDrawing = true;
                        showStopLossPopup();
                        // Both flags are cleared together and restored together by iv_stop_loss.
                        showPositionLine = falseValue;
                        showStopLossLine = falseValue;
                        refreshAll();
                        if (chartType == 2) {
                            handler = uiHandler;
                            runnable = new Runnable() {
                                @Override
                                public void run() {
                                    MarketActivity.getOrderManager(MarketActivity.this).refreshChart();
                                }
                            };
                            handler.postDelayed(runnable, 300L);
                            return;
                        }
                        return;
                    }
                    break;
                }
            case com.dalhwkhw.moni.R.id.rlyt_check_while:
                // Reads the stored theme, using Config.isDefaultLight as the default. Then it
                // switches to the opposite theme and records the new choice before
                // applyThemeChange runs.
                if (PrefsUtils.read(this, "theme_config", Config.isDefaultLight)) {
                    setTheme(com.dalhwkhw.moni.R.style.ThemeDark);
                    Config.setDefaultLight_my(false);
                } else {
                    setTheme(com.dalhwkhw.moni.R.style.ThemeLight);
                    Config.setDefaultLight_my(true);
                }
                applyThemeChange();
                return;
            case com.dalhwkhw.moni.R.id.rlyt_clear:
                // Asks for confirmation first. Only the positive button dismisses the dialog and
                // calls logoutAndRestart.
                pagerAdapter2.builder().setTitle("\u63d0\u793a")
                        .setMessage("\u6e05\u9664\u7f13\u5b58\u4f1a\u91cd\u542f\u5e94\u7528\uff0c\u786e\u5b9a\u6267\u884c?")
                        .setNegativeButton("\u53d6\u6d88", null).setPositiveButton("\u786e\u5b9a", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MarketActivity.getPagerAdapter(MarketActivity.this).dismiss();
                        MarketActivity.this.logoutAndRestart();
                    }
                }).show();
                return;
            case com.dalhwkhw.moni.R.id.rlyt_exit:
                {
                    String loginKey = AppConfig.KEY_LOGIN;
                    Boolean falseValue = Boolean.FALSE;
                    if ((Boolean) SharedPrefs.get(loginKey, falseValue)) {
                        marketUsernameText.setText("");
                        marketUsernameText.setVisibility(8);
                        // The stored login flag is cleared before the trade logout is queued. Any
                        // login check made after this point treats the user as logged out.
                        SharedPrefs.put(AppConfig.KEY_LOGIN, falseValue);
                        SharedPrefs.remove("RiskHint");
                        SharedPrefs.put("updateriskratio", falseValue);
                        ActivityLogger.with(this).log("", "\u9000\u51fa\u767b\u5f55");
                        EventLogger.with(this).record("\u9000\u51fa\u767b\u5f55");
                        // The trade API logout runs on the background executor. The image updates
                        // after it are posted to the UI thread.
                        BackgroundExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                SessionManager.getInstance().getTradeApi().logout(0);
                            }
                        });
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The flag is cleared just before it is read, so the branch below
                                // normally picks right_iv.
                                NoticeManager.getInstance().setHasNew(false);
                                ImageView view;
                                Resources resources;
                                int drawableId;
                                if (NoticeManager.getInstance().hasNew()) {
                                    view = MarketActivity.getRightMenuImage(MarketActivity.this);
                                    resources = MarketActivity.this.getResources();
                                    drawableId = com.dalhwkhw.moni.R.drawable.right_iv_ture;
                                } else {
                                    view = MarketActivity.getRightMenuImage(MarketActivity.this);
                                    resources = MarketActivity.this.getResources();
                                    drawableId = com.dalhwkhw.moni.R.drawable.right_iv;
                                }
                                view.setImageDrawable(resources.getDrawable(drawableId));
                                MarketActivity.getMessageImage(MarketActivity.this)
                                        .setImageDrawable(MarketActivity.this.getResources()
                                        .getDrawable(com.dalhwkhw.moni.R.drawable.message));
                            }
                        });
                        logoutIfNotLoggedIn();
                    } else {
                        navigateToLogin();
                    }
                    // Runs after both the logout path and the login path, so the drawer always
                    // closes.
                    drawerLayout.closeDrawer(5);
                    return;
                }
            case com.dalhwkhw.moni.R.id.rlyt_history_result:
                if ((Boolean) SharedPrefs.get(AppConfig.KEY_LOGIN, Boolean.FALSE)) {
                    intent = new Intent(activityRef.get(), FindCloseBill.class);
                    startActivity(intent);
                    return;
                }
                break;
            case com.dalhwkhw.moni.R.id.rlyt_yqzz:
                if ((Boolean) SharedPrefs.get(AppConfig.KEY_LOGIN, Boolean.FALSE)) {
                    // The flag is set before login is called. The login uses the stored user name,
                    // the stored password passed through AppConfig.encrypt, and the device id.
                    isTransferLogin = true;
                    SessionManager.getInstance().getTradeApi().login((String) SharedPrefs.get("UserName", ""), AppConfig.encrypt((String) SharedPrefs.get("password", "")), AppConfig.getDeviceId(this));
                    return;
                }
                break;
            case com.dalhwkhw.moni.R.id.search:
                {
                    Intent searchIntent = new Intent(this, SearchActivity.class);
                    // Started for a result with request code 1, with flag 2 passed in the extras.
                    searchIntent.putExtra("flag", 2);
                    startActivityForResult(searchIntent, 1);
                    return;
                }
            case com.dalhwkhw.moni.R.id.short_time_line:
                // Opens the short time line view anchored to its layout, and then closes every
                // open drawer.
                showShortTimeLine(shortTimeLineLayout);
                drawerLayout.closeDrawers();
                return;
            case com.dalhwkhw.moni.R.id.stop_profit_loss:
                showStopProfitLoss();
                return;
            case com.dalhwkhw.moni.R.id.system_setting:
                intent = new Intent(this, SystemSetting.class);
                startActivity(intent);
                return;
            case butterknife.R.id.time:
                showTimeSelector();
                return;
            default:
                return;
        }
        // Actions that need a logged-in user fall through to the login screen
        navigateToLogin();
    }
}
