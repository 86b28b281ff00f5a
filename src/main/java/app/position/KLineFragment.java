/*
 * Shows one contract's candlestick chart together with a quote panel of ask, bid, open interest,
 * total volume, last price and change. initData builds a KLineDataLoader from the hosting
 * MarketActivity's contract and period, and loadFirstData resets the loader and starts it. The
 * loader answers through the KLineDataCallback methods, which hand history and snapshots to the
 * KLineCombinedChart; the chart in turn asks for older bars through onLoadRequested. Quotes reach
 * the text views through updateQuote, either directly from loadData or through uiHandler from
 * onMarketSnapshot. Main-thread EventBus events toggle chart overlays and switch the period, and a
 * gesture detector registered on the activity turns vertical flings into panel switches.
 */
package app.position;

import ML.Domain.History.DomainModel.RspMarketHistoryIntervalDataOuterClass.RspMarketHistoryIntervalData;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.chart.color.PreferenceKeys;
import app.theme.ThemeUtils;
import app.ui.dialog.SharedPrefs;
import app.util.ImageLoader2;
import app.util.KLineCacheManager;
import app.util.KLineDataLoader;
import app.util.PriceFormatter;
import app.util.TagLog;
import app.util.ToastUtils;

import com.dalhwkhw.moni.R;
import com.github.mikephil.charting.charts.CombinedChart;
import com.garrorix.smstar.Bean.PriceWarningBean;
import com.github.mikephil.charting.utils.CommonUtil;
import com.github.mikephil.charting.utils.Config;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garrorix.smstar.Activity.MarketActivity;
import com.garrorix.smstar.Activity.UseDeviceSizeApplication;
import com.garrorix.smstar.Bean.NotificationEvent;
import com.garrorix.smstar.Bean.RadioButtonCheckEvent;
import com.garrorix.smstar.zxchart.KLineCombinedChart;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kline.KLinePeriod;

import marketfront.api.Models.RspMarketCommodityOuterClass.RspMarketCommodity;
import marketfront.api.Models.RspMarketContractOuterClass.RspMarketContract;
import marketfront.api.Models.SendMarketResposeOuterClass.SendMarketRespose;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * K线图 模块
 *
 */
@SuppressLint("ValidFragment")
public class KLineFragment extends BaseFragment3 implements KLineCombinedChart.KLineLoadListener, KLineDataLoader.KLineDataCallback {

    /**
     * While refreshChart animates, shows a bitmap copy of contentLayout; otherwise hidden.
     */
    @ViewInject(R.id.iv_cover)
    private ImageView coverImage;
    /**
     * Drawn into the snapshot bitmap by refreshChart, so its current width and height set the
     * bitmap size.
     */
    @ViewInject(R.id.ll_content)
    private LinearLayout contentLayout;
    @ViewInject(R.id.klineCombinedChart)
    private KLineCombinedChart chart;
    @ViewInject(R.id.ll_bottom)
    private LinearLayout bottomLayout;
    /**
     * Ask price 1. Like the bid and last price views, its colour comes from comparing the price
     * with preSettlementPrice in updateQuote.
     */
    @ViewInject(R.id.tell_price)
    private TextView tellPriceView;
    @ViewInject(R.id.tell_vol)
    private TextView tellVolView;
    @ViewInject(R.id.buy_price)
    private TextView buyPriceView;
    @ViewInject(R.id.buy_vol)
    private TextView buyVolView;
    /**
     * Shows either openInterestText or openInterestWanText, chosen by expanded; volumeLayout
     * clicks flip the choice.
     */
    @ViewInject(R.id.open_interest)
    private TextView openInterestView;
    @ViewInject(R.id.total_volume)
    private TextView totalVolumeView;
    @ViewInject(R.id.last_price)
    private TextView lastPriceView;
    @ViewInject(R.id.amplitude)
    private TextView amplitudeView;

    /**
     * The click target that toggles expanded for the open interest and total volume views.
     */
    @ViewInject(R.id.ll_volume)
    private LinearLayout volumeLayout;

    private UseDeviceSizeApplication app;
    /**
     * Formats prices with the contract's market digits. initPriceFormatter builds it with the
     * commodity map, and loadData builds it again without that map.
     */
    private PriceFormatter priceFormatter;
    /**
     * Created only by initPriceFormatter when a contract exists. updateQuote switches it to one
     * fraction digit and then to two, so every call leaves it at two digits with HALF_UP rounding.
     */
    private NumberFormat numberFormat;

    private Context context;
    private KLineDataLoader loader;

    /**
     * Decimal places from priceFormatter.getMarketDot(), also handed to the chart through
     * setMarketdot.
     */
    private int priceDigits;
    /**
     * Reference price for the change figure and every up/down colour in updateQuote.
     */
    private double preSettlementPrice;
    /**
     * Full and divided-by-10000 texts for open interest and total volume. The "Wan" pair is
     * cleared to null by initPriceFormatter and filled only for values longer than six characters.
     */
    private String openInterestText;
    private String totalVolumeText;
    private String openInterestWanText;
    private String totalVolumeWanText;
    /**
     * Read from the activity's contractInfo in initData and again for every "Kline_Period_Checked"
     * event; the loader and buildKLines both use it.
     */
    private KLinePeriod period;
    private double openInterestValue = 0;
    private boolean primarySerial;
    /**
     * Kept as a field so onDestroy can remove the same instance it added to the activity.
     */
    private MarketActivity.TouchInterceptor touchListener;

    private GestureDetector gestureDetector;
    private KLineGestureListener gestureListener = new KLineGestureListener();

    /**
     * Bitmap made by refreshChart; onDestroy recycles it if it has not been recycled already.
     */
    private Bitmap snapshot;
    /**
     * False shows the divided values when they exist; true shows the full numbers.
     */
    private boolean expanded = false;

    private String allowTradeTime;//可交易时段描述

    public RspMarketContract contract;
    /**
     * Passed to PriceFormatter. Taken from the activity in initData and refreshed in onResume
     * whenever the activity's map is non-null.
     */
    private Map<String, RspMarketCommodity> commodities = new HashMap<>();
    /**
     * Set true only in onHistoryLoaded and reset to false by initPriceFormatter on every first
     * load.
     */
    public boolean historyLoaded = false; // 历史数据是否已加载

    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that builds the fragment. Only what == 0 is handled, and obj must then be a
     * SendMarketRespose; onDestroy sets the field to null.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == 0) {
                updateQuote((SendMarketRespose) msg.obj);
            }
        }
    };


    /**
     * Sets the contract up front; initData then skips asking the activity for one.
     */
    public KLineFragment(RspMarketContract rspMarketContract) {
        this.contract = rspMarketContract;

    }

    /**
     * Leaves contract null, so initData takes the activity's contract instead.
     */
    public KLineFragment() {


    }

    @Override
    public View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.kmy, null);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void initData() {
        app = (UseDeviceSizeApplication) getActivity().getApplication();
        commodities = ((MarketActivity) getActivity()).getCommodityMap();
        period = ((MarketActivity) getActivity()).contractInfo;
        TagLog.d("tagtag", "KFragment:initData");
        if (contract == null) {
            // Built by the system with the no-argument constructor: the contract is the activity's.
            contract = ((MarketActivity) getActivity()).getContract();
        }
        if (contract != null) {
            // Without a contract the loader stays null, which the null checks in loadFirstData,
            // reloadChartData and pushQuotes allow for.
            loader = new KLineDataLoader(context, getChannel(), contract, "KLine");
            loader.setCallback(this);
            loader.setLoadingMore(false);
            loader.init();
            // The shared loading flag is cleared before the first load; onLoadRequested sets it
            // again for each older-data request.
            CommonUtil.isLoadingK = false;
            loadFirstData();
        }
    }

    /**
     * Captures context here; initData, initPriceFormatter and updateQuote all read it later.
     */
    @Override
    public void initViews() {
        context = getContext();
        // Pairs with the unregister in onDestroyView; without registering, neither @Subscribe
        // method receives events.
        EventBus.getDefault().register(this);
        gestureDetector = new GestureDetector(getActivity(), gestureListener);
        gestureDetector.setIsLongpressEnabled(true);
        // Every touch the activity forwards goes to gestureDetector, and its return value tells
        // the activity whether the gesture was consumed.
        touchListener = new MarketActivity.TouchInterceptor() {
            @Override
            public boolean onTouch(MotionEvent ev) {
                return gestureDetector.onTouchEvent(ev);
            }
        };
        ((MarketActivity) getActivity()).addTouchListener(touchListener);

        volumeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a Wan text is empty, as it is for short values or right after
                // initPriceFormatter, the full text shows in both states.
                expanded = !expanded;
                openInterestView.setText((expanded || TextUtils.isEmpty(openInterestWanText)) ? openInterestText : openInterestWanText);
                totalVolumeView.setText((expanded || TextUtils.isEmpty(totalVolumeWanText)) ? totalVolumeText : totalVolumeWanText);
            }
        });
    }

    /**
     * Checks whether the activity's contract differs from the one held here. Matching exchange,
     * commodity and contract numbers, joined into one string, only redraw the chart; a different
     * or missing contract triggers a full first load. The latest quote is then pushed to the
     * panel. A null activity contract or null quote ends the method early, and any exception is
     * printed.
     */
    @Override
    public void loadData() {
        TagLog.d("tagtag", "KFragment:loadData");
        try {
            RspMarketContract rspMarketContract = ((MarketActivity) getActivity()).getContract();
            if (rspMarketContract == null)
                return;
            if (this.contract == null || !(this.contract.getExchangeNo() + this.contract.getCommodityNo() + this.contract.getContractNo()).equals(rspMarketContract.getExchangeNo() + rspMarketContract.getCommodityNo() + rspMarketContract.getContractNo())) {
                loadFirstData();
            } else {
                chart.invalidate();
            }

            SendMarketRespose sendMarketRespose = ((MarketActivity) getActivity()).getSendMarketRespose();
            if (sendMarketRespose == null)
                return;
            // Rebuilt from the activity's contract on every call, and priceDigits is re-read so
            // the chart and the panel format prices alike.
            priceFormatter = new PriceFormatter(context, ((MarketActivity) getActivity()).getContract().getExchangeNo(), ((MarketActivity) getActivity()).getContract().getCommodityNo());
            priceDigits = priceFormatter.getMarketDot();
            chart.setMarketdot(priceDigits);
            updateQuote(sendMarketRespose);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on the fragment, so two deliveries never reach chart.onMarketUpdate at the same
     * time. A detached fragment, where getActivity() is null, does nothing.
     */
    private synchronized void showHistory(List<SendMarketRespose> responses, KLinePeriod period) {
        MarketActivity activity = (MarketActivity) getActivity();
        if (activity == null)
            return;
        boolean isRefresh = false;
        // The chart redraws only when the fragment is visible on tab 2, the activity is not
        // blocking refresh, and PreferenceKeys.popupShowing is off. Otherwise it takes the data
        // without redrawing.
        if (getUserVisibleHint() && activity.getCurrentPage() == 2 && !activity.isPaused() && !PreferenceKeys.popupShowing) {
            isRefresh = true;
        }
        chart.onMarketUpdate(responses, period, isRefresh);
    }


    /**
     * Until initData has created the loader, incoming responses are dropped.
     */
    public void pushQuotes(List<SendMarketRespose> responses) {
        if (loader != null) {
            loader.appendMarketResponses(responses);
        }
    }


    /**
     * Saves the period name under "kline_period" before reloading. The caller has already stored
     * the new period in the field, which reloadChartData reads.
     */
    private void changePeriod(KLinePeriod period) {
        SharedPrefs.put("kline_period", period.getName());
        reloadChartData();
    }

    /**
     * Unlike loadFirstData, it stops the chart countdown and keeps the current contract and
     * formatter rather than re-reading them from the activity.
     */
    private void reloadChartData() {
        TagLog.d("tagtag", "KFragment:changePeriodLoadData");
        chart.stopCountDown();
        chart.setPrepending();
        chart.clearCachedData();
        if (loader != null) {
            loader.reset();
            loader.setContract(contract);
            loader.setPeriod(period);
            loader.load();
        }
    }

    /**
     * Hides the fragment's loading view and the activity's loading dialog on the UI thread, since
     * the call arrives from the loader's onLoadFinished.
     */
    private void refreshMarketPage() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                if (getActivity() != null) {
                    ((MarketActivity) getActivity()).closeLoadingDialog();
                }
            }
        });

    }

    /**
     * Reloads the chart for a contract, with anim choosing the cover animation. When anim is -1
     * there is no cover, and calls are throttled through lastRefreshTime: a call at 1000 ms runs,
     * a call at 1300 ms returns early, and a call at 1600 ms runs again.
     */
    public void refreshChart(RspMarketContract rspMarketContract, int anim) {
        try {
            contract = rspMarketContract;

            // anim 为 -1 时，500ms 内不重复刷新
            if (anim == -1) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastRefreshTime < 500)
                    return;
                lastRefreshTime = currentTime;
            }

            if (anim != -1 && contentLayout.getWidth() > 0 && contentLayout.getHeight() > 0) {
                // The current content is copied into an RGB_565 bitmap and shown on the cover
                // while ImageLoader2 animates it and the new data loads. With a zero width or
                // height there is no snapshot and the data loads without the cover.
                snapshot = Bitmap.createBitmap(contentLayout.getWidth(), contentLayout.getHeight(), Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(snapshot);
                contentLayout.draw(canvas);
                coverImage.setImageBitmap(snapshot);
                coverImage.setVisibility(View.VISIBLE);
                ImageLoader2.getInstance().playCoverAnimation(coverImage, anim);
                // Asks the VM to collect right after allocating a full-size bitmap.
                System.gc();
            }
            // loadFirstData reads the contract from the activity again, so the one assigned above
            // lasts only until that call.
            loadFirstData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters. The contract is re-read first, initPriceFormatter then sets digits, primary
     * flag and trade time, and the chart receives those values before its cached data is cleared
     * and the loader is reset and restarted. Exceptions are printed and stop the sequence where
     * they occur.
     */
    private void loadFirstData() {
        TagLog.d("tagtag", "KFragment:firstLoadData");
        try {
            contract = ((MarketActivity) getActivity()).getContract();
            initPriceFormatter();
            chart.setPrimarySerial(primarySerial);
            chart.setAllowTradeTime(allowTradeTime);
            chart.setPrepending();
            chart.clearCachedData();
            // Passed again after initPriceFormatter, so the chart uses the new contract's digits.
            chart.setMarketdot(priceDigits);
            if (loader != null) {
                loader.reset();
                loader.setContract(contract);
                loader.setPeriod(period);
                loader.load();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public void refreshIndicators() {
        chart.refreshData();
    }

    /**
     * Returns a new bean holding the exchange, commodity and contract numbers, contract name and
     * top and bottom prices copied from the argument; null returns null.
     */
    private PriceWarningBean toPriceWarningBean(com.garrorix.smstar.Bean.PriceWarningBean bean) {
        if (bean == null)
            return null;
        PriceWarningBean priceWarningBean = new PriceWarningBean();
        priceWarningBean.setExchangeNo(bean.getExchangeNo());
        priceWarningBean.setCommodityNo(bean.getCommodityNo());
        priceWarningBean.setContractNo(bean.getContractNo());
        priceWarningBean.setContractName(bean.getContractName());
        priceWarningBean.setPriceTop(bean.getPriceTop());
        priceWarningBean.setPriceBottom(bean.getPriceBottom());
        return priceWarningBean;
    }

    /**
     * Fills the quote panel from one market response. The change equals last price minus
     * preSettlementPrice, and its percentage is that difference times 100 divided by the
     * pre-settlement price. For last 105 and pre-settlement 100 the view shows the formatted 5
     * followed by "/5.00%". Any exception, such as from a priceFormatter or numberFormat not yet
     * created, is printed and ends the update at that point.
     */
    private void updateQuote(SendMarketRespose sendMarketRespose) {
        if (sendMarketRespose == null)
            return;
        try {
            openInterestValue = sendMarketRespose.getOpenInterest();
            preSettlementPrice = sendMarketRespose.getPreSettlementPrice();
            tellPriceView.setText(priceFormatter.format(sendMarketRespose.getAskPrice1()));
            tellVolView.setText(sendMarketRespose.getAskVolume1() + "");
            buyPriceView.setText(priceFormatter.format(sendMarketRespose.getBidPrice1()));
            buyVolView.setText(sendMarketRespose.getBidVolume1() + "");
            numberFormat.setMaximumFractionDigits(1);
            numberFormat.setMinimumFractionDigits(1);
            numberFormat.setRoundingMode(RoundingMode.HALF_UP);

            // Open interest becomes a plain decimal string with trailing zeros removed. For
            // 1234567.0 that gives "1234567", seven characters, so the divided text is 123.4567
            // rounded HALF_UP to one digit: "123.5万".
            openInterestText = trimTrailingZeros(BigDecimal.valueOf(openInterestValue).toPlainString());
            if (openInterestText.length() > 6) {
                double wanValue = openInterestValue / 10000.00;
                openInterestWanText = numberFormat.format(wanValue) + "万";
                openInterestView.setText(expanded ? openInterestText : openInterestWanText);
            } else {
                openInterestView.setText(openInterestText);
            }

            totalVolumeText = sendMarketRespose.getTotalVolume() + "";
            // Seven or more characters switch to the divided form: 25000000 becomes "2500.0万".
            // Shorter values show as they are.
            if (totalVolumeText.length() > 6) {
                double wanValue = sendMarketRespose.getTotalVolume() / 10000.00;
                totalVolumeWanText = numberFormat.format(wanValue) + "万";
                totalVolumeView.setText(expanded ? totalVolumeText : totalVolumeWanText);
            } else {
                totalVolumeView.setText(totalVolumeText);
            }

            lastPriceView.setText(priceFormatter.format(sendMarketRespose.getLastPrice()));

            double high = sendMarketRespose.getLastPrice() - preSettlementPrice;
            String f = priceFormatter.format(high);

            numberFormat.setMaximumFractionDigits(2);
            numberFormat.setMinimumFractionDigits(2);
            numberFormat.setRoundingMode(RoundingMode.HALF_UP);

            double percent = high * 100 / sendMarketRespose.getPreSettlementPrice();

            String content = numberFormat.format(percent) + "%";
            // With a zero pre-settlement price the view shows "0%" and ignores the percent
            // computed above.
            if (preSettlementPrice == 0) {
                amplitudeView.setText("0%");
            } else {
                amplitudeView.setText(f + "/" + content);
            }

            // Green when the price is below preSettlementPrice, red otherwise. The equality checks
            // below then replace both colours with black or white, depending on
            // Config.isDefaultLight.
            tellPriceView.setTextColor(preSettlementPrice > sendMarketRespose.getAskPrice1() ? ThemeUtils.getThemeAttrData(context, R.attr.app_green_text_color) : ThemeUtils.getThemeAttrData(context, R.attr.app_red_text_color));
            lastPriceView.setTextColor(preSettlementPrice > sendMarketRespose.getLastPrice() ? ThemeUtils.getThemeAttrData(context, R.attr.app_green_text_color) : ThemeUtils.getThemeAttrData(context, R.attr.app_red_text_color));
            buyPriceView.setTextColor(preSettlementPrice > sendMarketRespose.getBidPrice1() ? ThemeUtils.getThemeAttrData(context, R.attr.app_green_text_color) : ThemeUtils.getThemeAttrData(context, R.attr.app_red_text_color));
            amplitudeView.setTextColor(preSettlementPrice > sendMarketRespose.getLastPrice() ? ThemeUtils.getThemeAttrData(context, R.attr.app_green_text_color) : ThemeUtils.getThemeAttrData(context, R.attr.app_red_text_color));

            if (preSettlementPrice == sendMarketRespose.getAskPrice1()) {
                if (Config.isDefaultLight) {
                    tellPriceView.setTextColor(context.getResources().getColor(R.color.black));
                } else {
                    tellPriceView.setTextColor(context.getResources().getColor(R.color.white));
                }
            }
            if (preSettlementPrice == sendMarketRespose.getLastPrice()) {
                if (Config.isDefaultLight) {
                    lastPriceView.setTextColor(context.getResources().getColor(R.color.black));
                    amplitudeView.setTextColor(context.getResources().getColor(R.color.black));
                } else {
                    lastPriceView.setTextColor(context.getResources().getColor(R.color.white));
                    amplitudeView.setTextColor(context.getResources().getColor(R.color.white));
                }

            }
            if (preSettlementPrice == sendMarketRespose.getBidPrice1()) {
                if (Config.isDefaultLight) {
                    buyPriceView.setTextColor(context.getResources().getColor(R.color.black));
                } else {
                    buyPriceView.setTextColor(context.getResources().getColor(R.color.white));
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Time in milliseconds of the last anim == -1 refresh that got past the 500 ms throttle.
     */
    long lastRefreshTime = 0; //上次刷新的时间

    // 去掉小数末尾多余的 0 和小数点
    public static String trimTrailingZeros(String txtval) {
        // Strips trailing zeros and then a bare trailing dot, but only when a dot appears after
        // the first character: "12.500" gives "12.5", "3.0" gives "3", and "100" and ".50" stay as
        // they are.
        return txtval.indexOf(".") > 0 ? txtval.replaceAll("0+?$", "").replaceAll("[.]$", "") : txtval;
    }

    /**
     * Needs a non-null loader. Creates a cache file index for the contract and period when the
     * loader has none, then saves it and loads it back through the loader.
     */
    public void ensureKLineIndex() {
        if (loader.fileIndex == null) {
            KLineCacheManager cacheManager = new KLineCacheManager();
            loader.fileIndex = cacheManager.createFileIndex(context, contract, period, "KLine");
        }
        if (loader.fileIndex != null) {
            loader.saveIndex(context, contract, loader.fileIndex);
            loader.loadIndex(context, contract, loader.fileIndex);
        }
    }

    //界面滑动到左边调用,请求更多的数据
    @Override
    public void onLoadRequested(final String time) {
        // Returns for a missing contract, a hidden fragment, or a load already in progress.
        // Otherwise it marks the loader and the shared flag as loading more and then requests bars
        // before the given time.
        if (contract == null || !isVisible())
            return;
        TagLog.d("tagtag", "KFragment:onLoadMore");
        if (loader.isLoading()) return;
        loader.setLoadingMore(true);
        CommonUtil.isLoadingK = true;
        loader.loadMore(time);
    }

    /**
     * Posts the toast through runOnUiThread, so it works on whichever thread the loader calls back
     * from.
     */
    @Override
    public void onNoMoreData() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showLongToast(context, "没有更多数据");
            }
        });
    }

    /**
     * Uses anim -1, so a reload shows no cover and is subject to the 500 ms throttle.
     */
    @Override
    public void onReload() {
        refreshChart(contract, -1);
    }

    /**
     * context is the activity captured in initViews, cast here to start its flush animation on the
     * UI thread.
     */
    @Override
    public void onChartUpdated() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MarketActivity) context).startFlushAnimation();
            }
        });
    }


    @Override
    public void onLoadFinished() {
        refreshMarketPage();
    }

    /**
     * Hands 300 to postDelayedUpdate on the UI thread.
     */
    @Override
    public void onDelayedUpdate() {
        delayScrollToEnd();
    }

    /**
     * Saved so the next loadFirstData can pass it to the chart again, although initPriceFormatter
     * first replaces it with the contract's own value.
     */
    @Override
    public void onAllowTradeTime(String allowTradeTime) {
        this.allowTradeTime = allowTradeTime;
        chart.setAllowTradeTime(allowTradeTime);
    }

    /**
     * The flag is set only after applyHistoryData returns, and it still gets set if that method
     * caught an exception.
     */
    @Override
    public void onHistoryLoaded(List<RspMarketHistoryIntervalData> dataList) {
        applyHistoryData(dataList);
        historyLoaded = true;
    }

    @Override
    public void onClearChart() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chart.clearData();
            }
        });
    }

    /**
     * The quote panel updates only when the fragment is visible and the activity is on page 2. In
     * that case the list's last element is sent through uiHandler and rsps must be non-empty. The
     * chart always receives the whole list through showHistory, whatever the visibility.
     */
    @Override
    public void onMarketSnapshot(List<SendMarketRespose> rsps) {
        boolean bang = getUserVisibleHint() && ((MarketActivity) context).getCurrentPage() == 2 ? true : false;
        if (bang) {
            Message msg = Message.obtain();
            msg.what = 0;
            msg.obj = rsps.get(rsps.size() - 1);
            if (uiHandler != null) {
                uiHandler.sendMessage(msg);
            }
        }

        showHistory(rsps, period);
    }


    /**
     * Turns raw interval data into chart bars for the current period, then triggers the activity's
     * flush animation; exceptions are printed.
     */
    private void applyHistoryData(List<RspMarketHistoryIntervalData> dataList) {
        try {
            chart.setKLineData(loader.buildKLines(dataList, period), period);
            onChartUpdated();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a contract only the listener, the Wan texts and historyLoaded are updated, and
     * numberFormat stays as it was or null. The fraction digits set here last only until
     * updateQuote sets its own, but the grouping stays off.
     */
    private void initPriceFormatter() {
        if (contract != null) {
            try {
                allowTradeTime = contract .getAllowTradeTime();
                priceFormatter = new PriceFormatter(context, contract.getExchangeNo(), contract.getCommodityNo(), commodities);
                priceDigits = priceFormatter.getMarketDot();
                primarySerial = contract.getIsPrimarySerial();
                numberFormat = NumberFormat.getNumberInstance();
                numberFormat.setMinimumFractionDigits(priceDigits);
                numberFormat.setMaximumFractionDigits(priceDigits);
                numberFormat.setGroupingUsed(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        chart.setKLineLoadListener(this);
        // Clearing these makes the volume toggle show the full numbers until updateQuote computes
        // new divided texts.
        openInterestWanText = null;
        totalVolumeWanText = null;
        historyLoaded = false;
    }

    private void delayScrollToEnd() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                postDelayedUpdate(300);
            }
        });
    }

    /**
     * Exposes the chart's inner CombinedChart.
     */
    public CombinedChart getCombinedChart2() {
        return chart.getCombinedChart();
    }

    /**
     * Recycles the snapshot and removes the activity touch listener. The handler is set to null,
     * so onMarketSnapshot's null check stops any further posts.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (snapshot != null && !snapshot.isRecycled()) {
            snapshot.recycle();
        }
        ((MarketActivity) getActivity()).removeTouchListener(touchListener);
        uiHandler = null;
    }

    /**
     * Releases the chart's handler and data, drops pending uiHandler messages, releases the loader
     * and unregisters from EventBus, each step guarded against nulls; exceptions are printed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (chart != null) {
                chart.releaseHandler();
                chart.clearAll();
            }
            if (uiHandler != null) {
                uiHandler.removeCallbacksAndMessages(null);
            }
            if (loader != null) {
                loader.release();
            }
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Picks up a commodity map the activity may have replaced, so later PriceFormatter builds use
     * it; a null map keeps the old one.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (((MarketActivity) getActivity()).getCommodityMap() != null) {
            commodities = ((MarketActivity) getActivity()).getCommodityMap();
        }
    }

    /**
     * Only flings act. onDown returns true, so gestureDetector.onTouchEvent reports a down event
     * as consumed.
     */
    public class KLineGestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Screen y grows downward, so a negative velocityY is an upward fling and gives
            // switchPanel(2, 1); any other fling gives switchPanel(2, 0).
            if (velocityY < 0) {
                ((MarketActivity) getActivity()).switchPanel(2, 1);
            } else {
                ((MarketActivity) getActivity()).switchPanel(2, 0);
            }
            return true;
        }
    }


    /**
     * Dispatches on the event's type name, and names not listed are ignored. Most cases switch
     * chart overlays on or off with the event's boolean flag, and the DrawLine cases also pass
     * lists or beans taken from the activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationEvent(NotificationEvent messageEvent) {
        switch (messageEvent.getTypeName()) {
            case "KLineIndex":
                chart.reloadIndexes();
                break;
            case "Kline_Period_Checked":
                // Stores the activity's period in the field before changePeriod, because
                // reloadChartData reads the field, not the argument.
                changePeriod(period = ((MarketActivity) getActivity()).contractInfo);
                break;
            case "count_guadan_key":
                chart.setGuadanTempVisible(messageEvent.isFlagBoolean());
                break;
            case "count_warning_key":
                chart.setWarningTempVisible(messageEvent.isFlagBoolean());
                break;
            case "count_chicangxian_key":
                chart.setPositionTempVisible(messageEvent.isFlagBoolean());
                break;
            case "count_huaxianfenxi_key":
                chart.setAnalysisTempVisible(messageEvent.isFlagBoolean());
                break;
            case "count_huaxianxiadan_key":
                chart.setOrderTempVisible(messageEvent.isFlagBoolean());
                break;
            case "count_zhiyingzhisun_key":
                chart.setStopLossTempVisible(messageEvent.isFlagBoolean());
                break;
            case "DrawLine_Data_Change":
                chart.setPositionType(messageEvent.getFlagInt());
                break;
            case "DrawLine_GuadanData_Change":
                chart.setGuadanList(messageEvent.isFlagBoolean(), ((MarketActivity) context).getConditionOrderDataList());
                break;
            case "DrawLine_Warning_Change":
                chart.setPriceWarning(messageEvent.isFlagBoolean(), toPriceWarningBean(( (MarketActivity) getActivity()).getWarningBean()));
                break;
            case "DrawLine_Analysis_Change":
                chart.setAnalysisList(messageEvent.isFlagBoolean(), ((MarketActivity) context).getAnalysisLines());
                break;
            case "DrawLine_OrderData_Change":
                chart.setOrderList(messageEvent.isFlagBoolean(), ((MarketActivity) context).getConditionOrders());
                break;
        }
    }

    /**
     * Only the count-down and show-label keys act; any other type name is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRadioButtonCheckEvent(RadioButtonCheckEvent messageEvent) {
        if (messageEvent.getTypeName().equals(PreferenceKeys.COUNT_DOWN_ENABLED)) {
            chart.updateCountDownState();
        } else if (messageEvent.getTypeName().equals(PreferenceKeys.SHOW_LABEL_ENABLED)) {
            chart.refreshXAxisLabels();
        }
    }


    /**
     * Returns the screen y of bottomLayout's top edge, or 0 when bottomLayout is null.
     */
    public float getChartTopOnScreen() {
        int[] coords = new int[2];
        if (bottomLayout != null) {
            bottomLayout.getLocationOnScreen(coords);
        }
        return coords[1];
    }

    /**
     * Forwards both offsets to the chart's zoomCharts.
     */
    public void scrollChart(float moveX, float moveY) {
        chart.zoomCharts(moveX, moveY);
    }

    /**
     * Returns the chart's isDataEmpty result unchanged.
     */
    public boolean hasDrawData(){
        return chart.isDataEmpty();
    }

}
