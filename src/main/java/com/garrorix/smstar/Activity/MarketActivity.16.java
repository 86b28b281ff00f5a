package com.garrorix.smstar.Activity;

import ML.Models.RspBaseInfoOuterClass;
import ML.Models.RspErrInfoOuterClass;
import ML.Models.Trade.RspOrderOuterClass;
import ML.Models.Trade.RspTradeOuterClass;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import callback.ResponseCallback;
import com.github.mikephil.charting.data.PieEntry;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garrorix.smstar.Bean.Commoditybean;
import com.garrorix.smstar.Weight.CustomAlertDialog;
import com.garrorix.smstar.Weight.DrawLineAnalysisPopupWindow;
import com.garrorix.smstar.Weight.DrawLineWarningPopupWindow;
import com.garrorix.smstar.Weight.MarketViewPager;
import com.garrorix.smstar.Weight.TimePeriodPopup;
import com.zhy.autolayout.AutoRelativeLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import marketfront.api.Models.RspMarketContractOuterClass;
import marketfront.api.Models.SendMarketResposeOuterClass;
import model.KLinePeriod;
import app.ui.dialog.AppConfig;
import app.ui.dialog.SharedPrefs;
import app.util.ActivityHelper;
import app.util.ImportNoticeEvent;
import app.util.MarketDataManager;
import app.util.ThemeManager;
import app.util.ViewCallback;

public class MarketActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, TimePeriodPopup.OnPeriodSelectedListener {

    private ResponseCallback clearCallback;
    private ResponseCallback<RspOrderOuterClass.RspOrder> orderCallback;
    @ViewInject(com.dalhwkhw.moni.R.id.iv_stop_loss)
    private ImageView stopLossIcon;
    @ViewInject(com.dalhwkhw.moni.R.id.market_username_tv)
    private TextView marketUsername;
    @ViewInject(com.dalhwkhw.moni.R.id.vp_market)
    private MarketViewPager marketViewPager;
    private CustomAlertDialog alertDialog;
    private String loginResult;
    private boolean isBaseCurrencyDisplay;
    private SendMarketResposeOuterClass.SendMarketRespose sendMarketResponse;
    private ResponseCallback<SendMarketResposeOuterClass.SendMarketRespose> sendMarketCallback;
    private int selectedPeriodIndex;
    private List<KLinePeriod> periodList;
    private DrawLineWarningPopupWindow warningPopup;
    private DrawLineAnalysisPopupWindow analysisPopup;
    @ViewInject(com.dalhwkhw.moni.R.id.dataset)
    private AutoRelativeLayout datasetLayout;
    private RspMarketContractOuterClass.RspMarketContract currentContract;
    private float lastTouchY;
    private int currentPage = 1;
    private int selectedIndex = -1;
    private List<PieEntry> pieEntries = new ArrayList<>();
    private Map<String, Commoditybean> commodityMap;
    private Handler handler;
    private boolean accountLoaded;
    private boolean tradeRequested;
    private boolean orderRequested;
    private boolean awaitingResult;
    private ArrayList<RspTradeOuterClass.RspTrade> tradeList;
    private Map<String, ArrayList<RspTradeOuterClass.RspTrade>> tradeMap;
    private final int holdingTabIndex;
    private boolean autoLoad;
    private boolean tradeListBuilt;

    /**
     * Handles one pushed trade record and ignores null input. Records arrive as a stream; a record
     * flagged as last ends the batch and carries no trade to store.
     */
    public void onTradeUpdate(RspTradeOuterClass.RspTrade trade) {
        // Locking on tradeMap keeps concurrent calls of this method from interleaving the map
        // updates and the one-time list build.
        synchronized (tradeMap) {
            if (trade != null) {
                try {
                    RspBaseInfoOuterClass.RspBaseInfo baseInfo = trade.getBaseInfo();
                    RspErrInfoOuterClass.RspErrInfo errInfo = baseInfo.getErrInfo();
                    if (!baseInfo.getBlsLast()) {
                        // Only records whose error message is exactly "success" are stored; any
                        // other record is dropped silently.
                        if (errInfo.getErrorMsg().equals("success")) {
                            // trades are grouped by exchange, commodity, contract, direction and position effect
                            String key = trade.getExchangeNo() + trade.getCommodityNo() + trade.getContractNo() + trade.getDirection().getNumber() + trade.getPositionEffect().getNumber();

                            if (tradeMap.containsKey(key)) {
                                // A record already present in its group, as judged by
                                // indexOfTrade, is not added a second time, so a repeated push
                                // leaves the group unchanged.
                                int tradeIndex = indexOfTrade(tradeMap.get(key), trade, null);
                                if (tradeIndex == -1) {
                                    tradeMap.get(key).add(trade);
                                }
                            } else {
                                ArrayList<RspTradeOuterClass.RspTrade> tempTradeList = new ArrayList<>();
                                tempTradeList.add(trade);
                                tradeMap.put(key, tempTradeList);
                            }
                        }
                    } else {
                        // The display preference is read again at each batch end and defaults to
                        // false when unset.
                        isBaseCurrencyDisplay = (Boolean) SharedPrefs.get("clientIsBaseCurrencyDisplay", Boolean.FALSE);
                        autoLoad = true;
                        // The list is built only at the first batch end for this activity; later
                        // batch ends only refresh the views.
                        if (!tradeListBuilt) {
                            tradeListBuilt = true;
                            buildTradeList();
                        }
                        updateTradeViews();
                    }
                } catch (Exception e) {
                    return;
                }
            }
        }
    }

    public void refreshTradeState() {
        if (getTradeChannel() != null) {
            // Once the trade channel exists, the manager's callback drives the loading indicator.
            MarketDataManager.getInstance().registerCallback(clearCallback, new MarketDataManager.MarketDataCallback() {
                @Override
                public void onResult(boolean isLoading) {
                    setTradeLoading(isLoading);
                }
            });
            return;
        }
        // The indicator stays off while the channel is missing, and this method posts itself again
        // every 50 ms.
        setTradeLoading(false);
        // retry until the trade channel is available
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshTradeState();
            }
        }, 50L);
    }

    public List<PieEntry> getPieEntries() {
        return pieEntries;
    }

    public void refreshIcons() {
        // The icon update is posted to the UI thread, so this method can be called from any
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // While a notice is pending, both icons use their highlighted drawables.
                if (ImportNoticeEvent.getInstance().hasNotice()) {
                    ThemeManager.getInstance().setMarked(true);
                    getRightImage(MarketActivity.this).setImageDrawable(getResources().getDrawable(com.dalhwkhw.moni.R.drawable.right_iv_ture, getTheme()));
                    getMessageImage(MarketActivity.this).setImageDrawable(getResources().getDrawable(com.dalhwkhw.moni.R.drawable.message_iv_ture, getTheme()));
                    return;
                }
                ThemeManager.getInstance().setMarked(false);
                if (ThemeManager.getInstance().isMarked()) {
                    getRightImage(MarketActivity.this).setImageDrawable(getResources().getDrawable(com.dalhwkhw.moni.R.drawable.right_iv_ture, getTheme()));
                } else {
                    getRightImage(MarketActivity.this).setImageDrawable(getResources().getDrawable(com.dalhwkhw.moni.R.drawable.right_iv, getTheme()));
                }
                getMessageImage(MarketActivity.this).setImageDrawable(getResources().getDrawable(com.dalhwkhw.moni.R.drawable.message, getTheme()));
            }
        });
    }

    public void refreshOrderState() {
        if (getTradeChannel() != null) {
            MarketDataManager.getInstance().registerOrderCallback(orderCallback, new MarketDataManager.MarketDataCallback() {
                @Override
                public void onResult(boolean isLoading) {
                    setTouchLocked(isLoading);
                }
            });
            return;
        }
        setTouchLocked(false);
        // retry until the trade channel is available
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshOrderState();
            }
        }, 50L);
    }

    public List<KLinePeriod> getContractList() {
        return periodList;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 and 0 are Activity.RESULT_OK and RESULT_CANCELED; 2 is this screen's own code for a
        // chosen contract.
        if (resultCode == -1) {
            // -1 means that no page was recorded for restoring.
            selectedIndex = -1;
            loginResult = data.getExtras().getString("result");
            marketViewPager.setCurrentItem(currentPage, false);
            boolean needModifyPwd = data.getExtras().getBoolean("needModifyPwd");
            // Trade and quote data are reloaded only when the returned result is "成功".
            if (loginResult.equals("成功")) {
                boolean changeGroupLogin = (Boolean) SharedPrefs.get("isChangeGroupLogin", Boolean.FALSE);
                if (changeGroupLogin) {
                    // Server configuration is loaded again only when the login switched group.
                    loadServerConfig();
                }
                reloadTradeData(true);
                pollTradeConnection();
                pollQuoteConnection();
                if (needModifyPwd) {
                    // The dialog cannot be cancelled. The user must either leave the app, which
                    // clears the stored flags, or open the password change screen.
                    alertDialog.reset()
                            .setTitle("安全提醒")
                            .setMessage("你的账号存在安全风险，建议修改密码，否则无法使用")
                            .setCancelable(false).setNegativeButton("不予修改", new ViewCallback() {
                        @Override
                        public void onViewClick(View v) {
                            SharedPrefs.put("IS_SHOW_EXIT_ALERTDIALOG", false);
                            SharedPrefs.put(AppConfig.FLAG_KEY, false);
                            SharedPrefs.remove("risk");
                            SharedPrefs.remove("textView");
                            ActivityHelper.exitApp(MarketActivity.this.getPackageName());
                        }
                    }).setPositiveButton("立即修改", new ViewCallback() {
                        @Override
                        public void onViewClick(View v) {
                            Intent intent = new Intent(MarketActivity.this, ChangePswActivity.class);
                            MarketActivity.this.startActivity(intent);
                        }
                    }).show();
                    return;
                }
                return;
            }
            return;
        } else if (resultCode == 0) {
            // On cancel, the page recorded before the launch is selected again. If none was
            // recorded, the current page is kept.
            int id = selectedIndex;
            if (id == -1) {
                id = marketViewPager.getCurrentItem();
            }
            selectPage(id);
            selectedIndex = -1;
            awaitingResult = false;
            return;
        } else if (resultCode == 2) {
            // Result code 2 carries the chosen contract under "rspcontract".
            if (data == null) {
                return;
            }
            RspMarketContractOuterClass.RspMarketContract contract = (RspMarketContractOuterClass.RspMarketContract) data.getSerializableExtra("rspcontract");
            // currentContract is overwritten even when the extra is missing, but the switch
            // happens only for a non-null contract.
            currentContract = contract;
            if (contract != null) {
                switchContract(contract, false);
            }
            // Open agreements are closed whether or not a contract came back.
            closeOpenAgreements();
            return;
        } else {
            return;
        }
    }
}
