package com.garrorix.smstar.Activity;

import ML.Models.Trade.RspPositionDetailOuterClass;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import androidx.viewpager.widget.ViewPager;
import app.util.ActivityHelper;
import app.util.BackgroundExecutor;
import app.util.DateUtils;
import app.util.FlashAnimator;
import app.util.MarketSubscriber;
import com.dalhwkhw.moni.R;
import com.github.mikephil.charting.utils.AnalysisLineHelper;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garrorix.smstar.Bean.AgreementInfoBean;
import com.garrorix.smstar.Bean.ServerConfigBean;
import com.garrorix.smstar.Weight.TimePeriodPopup;
import com.zhy.autolayout.AutoRelativeLayout;

import app.position.KLineFragment;
import app.position.MinuteFragment;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import marketfront.api.Models.RspMarketCommodityOuterClass;
import marketfront.api.Models.RspMarketContractOuterClass;

import org.greenrobot.eventbus.EventBus;

import app.ui.dialog.AppConfig;
import app.ui.dialog.MarketCache;
import app.ui.dialog.SharedPrefs;

/**
 * Market screen for one contract. It switches between pages, refreshes the minute and K-line
 * charts, and turns position details into AgreementInfoBean rows.
 */
public class MarketActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, TimePeriodPopup.OnPeriodSelectedListener {

    private float touchStartX;
    @ViewInject(R.id.rl_drawline_warning)
    private AutoRelativeLayout drawLineWarningLayout;
    private float touchStartY;
    private AnalysisLineHelper analysisLineHelper;//分析线辅助类
    private boolean drawLineEnabled;
    public boolean chartExpanded;
    @ViewInject(R.id.rb_jiaoyi)
    private RadioButton tradeRadioButton;//交易
    @ViewInject(R.id.iv_collect)
    private ImageView collectIcon;
    @ViewInject(R.id.flush)
    private ImageView flushIcon;//刷新
    @ViewInject(R.id.stop_profit_loss)
    private ImageView stopProfitLossImage;
    private boolean isBaseCurrencyDisplay;
    private Handler handler;
    private String accountNo;
    private MinuteFragment minuteFragment;
    private KLineFragment kLineFragment;
    private AgreementInfoBean selectedAgreement;
    private RspMarketContractOuterClass.RspMarketContract currentContract;
    @ViewInject(R.id.rl_order)
    private AutoRelativeLayout orderLayout;
    private int selectedIndex = -1;
    private Map<String, RspMarketContractOuterClass.RspMarketContract> contractMap = new HashMap<>();
    private ArrayList<AgreementInfoBean> agreementList;
    private ArrayList<AgreementInfoBean> agreements;
    private Map<String, RspMarketCommodityOuterClass.RspMarketCommodity> commodityMap;
    private boolean contractChanged;
    private boolean positionLoaded;
    private boolean commodityLoaded;
    private boolean quoteSubscribed;
    private Handler uiHandler;
    private boolean accountInfoLoaded;
    private boolean pendingRefresh;
    private boolean tradeEnabled;
    private boolean klineLoaded;
    private boolean minuteLoaded;
    private boolean orderListLoaded;
    private boolean orderPending;
    boolean forceReload;
    private boolean quickTradeEnabled;
    private boolean orderPanelShown;
    private ArrayList<TouchInterceptor> listeners;
    private boolean configLoaded;
    private boolean accountLoaded;
    private boolean paused;
    private final int maxItems;

    /**
     * A popup dims the window while it is open. When it closes, this restores full opacity.
     */
    class PopupDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            MarketActivity.this.setWindowAlpha(1.0F);
        }
    }

    /**
     * Fills the bean from a position detail and returns the same bean. Margin, floating P/L and
     * price difference are always overwritten from posD before any currency conversion, so calling
     * this again on the same bean does not convert twice.
     */
    private AgreementInfoBean fillAgreementFromPosition(AgreementInfoBean agB, RspPositionDetailOuterClass.RspPositionDetail posD) {

        // Read before the setters below, and the multiplier is written back unchanged.
        double multiplier = agB.getContractSize();
        double tradeRate1 = agB.getTradeRate();

        agB.setCommodityType(posD.getCommodityType().getNumber() + "");
        // Volume times price, without the contract multiplier.
        agB.setV(posD.getVolume() * posD.getPrice());
        agB.setCommodityNo1(posD.getCommodityNo());
        agB.setContractNo(posD.getContractNo());
        agB.setContractNo1(posD.getContractNo());
        agB.setExchangeNo1(posD.getExchangeNo());
        agB.setOne(posD.getMargin());
        agB.setLastPrice1(posD.getLastPrice());
        agB.setPrice1(posD.getPrice());
        agB.setVolume1(posD.getVolume());
        agB.setOpen(false);
        agB.setSetLossAndSurplus(false);
        agB.setLocalPositionNo(posD.getLocalPositionNo());
        // 浮动盈亏, 无最新价时为0
        double k;
        if (posD.getLastPrice() == 0) {
            k = 0;
        } else {
            // Direction 1 gains when the price rises, any other direction when it falls. For a
            // price of 100, last 105, volume 2 and multiplier 10: direction 1 gives (105-100)*2*10
            // = 100, and the other direction gives -100.
            if (posD.getDirection().getNumber() == 1) {
                k = (posD.getLastPrice() - posD.getPrice())
                        * posD.getVolume() * multiplier;

            } else {
                k = (posD.getPrice() - posD.getLastPrice())
                        * posD.getVolume() * multiplier;
            }
        }

        agB.setFdyk(k);
        agB.setNumber(posD.getDirection().getNumber());
        agB.setContractName(posD.getContractName());
        // Raw last-minus-open difference per unit. It does not depend on direction and is not
        // scaled by volume or multiplier.
        agB.setYljc((posD.getLastPrice() - posD.getPrice()));
        agB.setContractNo(posD.getContractNo());
        agB.setExchangeName(posD.getExchangeName());
        agB.setCurrencyNo(posD.getCurrencyNo());
        agB.setContractSize(multiplier);
        agB.setTradeDay(posD.getTradingDay());
        agB.setPositionDateTime(posD.getPositionDateTime());

        int volumeToday, volumeYesterday;

        // 按交易日(或持仓时间)区分今仓与昨仓
        try {
            volumeToday = 0;
            volumeYesterday = 0;

            // The trading day takes precedence over the position time. If both are null or empty,
            // today and yesterday volumes both stay 0. The "T" separator is replaced by a space
            // before the date check.
            if ((posD.getTradingDay()!=null) && (!posD.getTradingDay().isEmpty())) {
                if(DateUtils.isToday(accountNo,posD.getTradingDay().replace("T", " ")))
                {
                    volumeToday = posD.getVolume();
                } else {
                    volumeYesterday = posD.getVolume();
                }
            } else {
                if ((posD.getPositionDateTime()!=null) && (!posD.getPositionDateTime().isEmpty())) {
                    if (DateUtils.isToday(accountNo, posD.getPositionDateTime().replace("T", " "))) {
                        volumeToday = posD.getVolume();
                    } else {
                        volumeYesterday = posD.getVolume();
                    }
                }
            }

            agB.setTodayVolume(volumeToday);
            agB.setYesterdayVolume(volumeYesterday);
        } catch (Exception ex) {
            agB.setTodayVolume(0);
            agB.setYesterdayVolume(0);
        }

        // Converts into the base currency by multiplying with the trade rate. For example, a rate
        // of 7 turns a floating P/L of 100 into 700.
        if (isBaseCurrencyDisplay) {
            agB.setOne(agB.getOne() * tradeRate1);
            agB.setFdyk(agB.getFdyk() * tradeRate1);
            agB.setYljc(agB.getYljc() * tradeRate1);
        }
        return agB;
    }

    public boolean isKlineLoaded() {
        return klineLoaded;
    }

    /**
     * Does nothing without a server config. Codes 0 and 2 only close the sliding screen. Code 1
     * and any unknown code also open login.
     */
    public void logoutIfNotLoggedIn() {
        ServerConfigBean boo = MarketCache.getInstance().getServerConfig();
        if (boo != null) {
            int index = boo.getIsNoLoginShouldLogout();
            switch (index) {
                case 0:
                case 2:
                    ActivityHelper.finishActivity(SlindingActivity_new.class.getName());
                    break;
                case 1:
                default:
                    ActivityHelper.finishActivity(SlindingActivity_new.class.getName());
                    navigateToLogin();
            }
        }
    }

    public boolean isTradeEnabled() {
        return tradeEnabled;
    }

    public void markPendingRefresh() {
        pendingRefresh = true;
    }

    /**
     * Page 0 broadcasts the contract, and pages 1 and 2 reload their chart. Other pages do extra
     * work only when position subscription is enabled. Every path ends by re-applying the current
     * contract.
     */
    public void refreshPage(int page) {
        if (page == 0) {
            EventBus.getDefault().post(currentContract);
        } else if (page == 1) {
            FlashAnimator.with(this, flushIcon).start();
            minuteFragment.loadContract(currentContract, -1);
        } else if (page == 2) {
            FlashAnimator.with(this, flushIcon).start();
            kLineFragment.loadContract(currentContract, -1);
        } else if ((Boolean) SharedPrefs.get(AppConfig.KEY_SUBSCRIBE_POSITIONS, Boolean.FALSE)) {
            // 订阅持仓合约行情(最后一项除外)
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (getAgreementCache(MarketActivity.this) != null
                            && getAgreementCache(MarketActivity.this).size() > 1) {
                        // Runs on the background executor, off the UI thread.
                        for (int i = 0; i < getAgreementCache(MarketActivity.this).size() - 1; i++) {
                            MarketSubscriber.getInstance(MarketActivity.this.getMarketConnection(), MarketActivity.this)
                                    .subscribe(((AgreementInfoBean) getAgreementCache(MarketActivity.this).get(i))
                                            .getExchangeNo1(),
                                            ((AgreementInfoBean) getAgreementCache(MarketActivity.this).get(i))
                                            .getCommodityNo1(),
                                            ((AgreementInfoBean) getAgreementCache(MarketActivity.this).get(i))
                                            .getContractNo1());
                        }
                    }
                }
            });
            // When nothing is reloaded, the refresh icon still flashes and is stopped after 3
            // seconds, so the user sees a response.
            if (forceReload || isDataReady()) {
                reloadData();
            } else {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MarketActivity activity = MarketActivity.this;
                        FlashAnimator.with(activity, getFlushIcon(activity)).start();
                    }
                });
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MarketActivity activity = MarketActivity.this;
                        FlashAnimator.with(activity, getFlushIcon(activity)).stop();
                    }
                }, 3000L);
            }
        }
        setContract(currentContract);
    }

    public boolean isMinuteLoaded() {
        return minuteLoaded;
    }

    public AgreementInfoBean getSelectedAgreement()
    {
        return this.selectedAgreement;
    }

    public boolean isOrderPending() {
        return orderPending;
    }

    /**
     * Clears the open flag in both lists, skipping each list's last item. Lists with fewer than
     * two items are left as they are. An exception is printed and swallowed, so later items may
     * stay open.
     */
    public void closeOpenAgreements() {
        try {
            if (agreements != null && agreements.size() > 1) {
                for (int i = 0; i < agreements.size() - 1; i++) {
                    if (agreements.get(i).isOpen()) {
                        agreements.get(i).setOpen(false);
                    }
                }
            }

            if (agreementList != null && agreementList.size() > 1) {
                for (int i = 0; i < agreementList.size() - 1; i++) {
                    if (agreementList.get(i).isOpen()) {
                        agreementList.get(i).setOpen(false);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    public ArrayList<AgreementInfoBean> getAgreementList() {
        return this.agreementList;
    }

    public boolean isOrderListLoaded() {
        return orderListLoaded;
    }

    /**
     * Clears cached state and login preferences, then relaunches the app.
     */
    public void logoutAndRestart() {
        MarketCache.getInstance().clear();
        SharedPrefs.remove("isfrist");
        SharedPrefs.remove("InsCode");
        SharedPrefs.remove("islogin");
        deleteFile("status_type");
        SharedPrefs.remove("RiskHint");
        SharedPrefs.put("updateriskratio", Boolean.FALSE);

        finishAllActivities();
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // 268468224 is 0x10008000, which is FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK. The
        // launcher activity starts in a fresh task.
        intent.addFlags(268468224);
        startActivity(intent);
        // The process is killed after the relaunch is requested, so the new launch starts with no
        // in-memory state.
        android.os.Process.killProcess(android.os.Process.myPid());

    }

    /**
     * Returns the field itself, so changes made by callers affect this activity.
     */
    public Map<String, RspMarketContractOuterClass.RspMarketContract> getContractMap() {
        return contractMap;
    }

    public boolean isAccountLoaded() {
        return accountLoaded;
    }

    /**
     * Needs kLineFragment to be set before it is called.
     */
    public void scaleChart(float factor, float offsetX) {
        kLineFragment.scrollChart(factor, offsetX);
    }

    public Map<String, RspMarketCommodityOuterClass.RspMarketCommodity> getCommodityMap() {
        return commodityMap;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setSelectedAgreement(AgreementInfoBean s)
    {
        this.selectedAgreement = s;
    }

}
