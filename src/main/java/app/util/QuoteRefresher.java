/*
 * A single shared instance listens on one TradeApi channel for both single quotes and quote
 * batches, and both callbacks turn their data into a list for onQuotes on the main thread.
 * Listening begins only after getInstance has supplied a channel and setEnabled(true) has been
 * called before start(). registeredOn records which channel holds the two callbacks, so start
 * never registers them twice on one channel and unregister knows where to remove them. The
 * warnings themselves live in MarketCache; this class only turns untriggered entries into
 * triggered ones and writes the list back.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.media.RingtoneManager;
import android.text.TextUtils;

import com.garrorix.smstar.Activity.BaseActivity;
import com.garrorix.smstar.Bean.NotificationEvent;
import com.garrorix.smstar.Bean.PriceWarningBean;

import org.greenrobot.eventbus.EventBus;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import api.TradeApi;
import app.ui.dialog.MarketCache;
import app.ui.dialog.SharedPrefs;
import callback.ResponseCallback;
import event.MarketEvent;
import marketfront.api.Models.SendMarketConllectResposeOuterClass;
import marketfront.api.Models.SendMarketResposeOuterClass;

/**
 * Keeps quotes flowing to the price-warning screens: once started it takes every quote the market
 * channel pushes, posts it as a MarketEvent and checks it against the untriggered warnings in
 * MarketCache "PriceWarning". A warning fires when the last price reaches its price above/below or
 * the rise against the previous settlement reaches its % above/below; it is then marked triggered
 * with time and reason, saved, announced as "PriceWarningChanged" and shown on the current screen,
 * which also vibrates or rings as the user chose for warnings (prefs yujinghuibao_*).
 */
public class QuoteRefresher {

    /**
     * Created by the first getInstance call and then shared by every caller.
     */
    private static QuoteRefresher instance;

    /**
     * The channel that the next start() registers on.
     */
    private TradeApi channel;
    /**
     * Null whenever nothing is registered.
     */
    private TradeApi registeredOn;
    /**
     * False by default, so start() does nothing until setEnabled(true).
     */
    private boolean enabled;

    /**
     * Kept in a field so that unregister passes the very object that register received.
     */
    private final ResponseCallback<SendMarketResposeOuterClass.SendMarketRespose> quoteCallback =
            new ResponseCallback<SendMarketResposeOuterClass.SendMarketRespose>() {
                @Override
                public void onResponse(SendMarketResposeOuterClass.SendMarketRespose quote) {
                    // A lone quote becomes a one-element list, so both callbacks share onQuotes.
                    ArrayList<SendMarketResposeOuterClass.SendMarketRespose> quotes = new ArrayList<>();
                    quotes.add(quote);
                    onQuotes(quotes);
                }

                @Override
                public boolean callOnMainThread() {
                    // onQuotes shows dialogs and posts events, so delivery is requested on the
                    // main thread.
                    return true;
                }
            };

    private final ResponseCallback<SendMarketConllectResposeOuterClass.SendMarketConllectRespose> batchCallback =
            new ResponseCallback<SendMarketConllectResposeOuterClass.SendMarketConllectRespose>() {
                @Override
                public void onResponse(SendMarketConllectResposeOuterClass.SendMarketConllectRespose batch) {
                    // Copied into a new ArrayList because onQuotes takes that type.
                    onQuotes(new ArrayList<>(batch.getMarketListList()));
                }

                @Override
                public boolean callOnMainThread() {
                    return true;
                }
            };

    /** The channel given last is the one start() listens on. */
    public static synchronized QuoteRefresher getInstance(TradeApi channel, Context context) {
        if (instance == null) {
            instance = new QuoteRefresher();
        }
        // A null channel keeps the current one, so callers without a channel can still fetch the
        // instance.
        if (channel != null) {
            instance.channel = channel;
        }
        return instance;
    }

    /** Disabling stops listening at once. */
    public synchronized QuoteRefresher setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            unregister();
        }
        return this;
    }

    /** Starts listening on the channel, unless disabled or already listening on it. */
    public synchronized void start() {
        // This returns when disabled, when there is no channel, or when already registered on this
        // channel, so a repeated start does nothing.
        if (!enabled || channel == null || channel == registeredOn) {
            return;
        }
        // If the channel changed since the last start, the callbacks leave the old channel first,
        // so quotes do not arrive from both.
        unregister();
        channel.register(SendMarketResposeOuterClass.SendMarketRespose.class, quoteCallback);
        channel.register(SendMarketConllectResposeOuterClass.SendMarketConllectRespose.class, batchCallback);
        registeredOn = channel;
    }

    private void unregister() {
        if (registeredOn != null) {
            registeredOn.unregister(SendMarketResposeOuterClass.SendMarketRespose.class, quoteCallback);
            registeredOn.unregister(SendMarketConllectResposeOuterClass.SendMarketConllectRespose.class, batchCallback);
            registeredOn = null;
        }
    }

    // Main thread.
    private void onQuotes(ArrayList<SendMarketResposeOuterClass.SendMarketRespose> quotes) {
        // The quote is posted before warnings are checked, so screens get every quote even when no
        // warning fires.
        MarketEvent event = new MarketEvent();
        event.setMarkets(quotes);
        EventBus.getDefault().post(event);
        checkWarnings(quotes);
    }

    private void checkWarnings(List<SendMarketResposeOuterClass.SendMarketRespose> quotes) {
        List<PriceWarningBean> warnings = MarketCache.getInstance().getList("PriceWarning");
        if (warnings == null || warnings.isEmpty()) {
            return;
        }
        List<PriceWarningBean> fired = new ArrayList<>();
        for (SendMarketResposeOuterClass.SendMarketRespose quote : quotes) {
            // Quote and warning must give the same concatenated exchange + commodity + contract
            // text, e.g. "X" + "ab" + "01" gives "Xab01" on both sides.
            String key = quote.getExchangeID() + quote.getCommodityNo() + quote.getInstrumentID();
            for (PriceWarningBean warning : warnings) {
                // A triggered warning is skipped, so within a batch a second quote for the same
                // contract cannot fire it again.
                if (warning.isTriggered()
                        || !key.equals(warning.getExchangeNo() + warning.getCommodityNo() + warning.getContractNo())) {
                    continue;
                }
                String reason = reasonOf(warning, quote.getLastPrice(), quote.getPreSettlementPrice());
                if (reason != null) {
                    warning.setTriggered(true);
                    // Local time to the second.
                    warning.setTriggerTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                    warning.setTriggerReason(reason);
                    fired.add(warning);
                }
            }
        }
        // When nothing fired, nothing is saved, posted or shown.
        if (fired.isEmpty()) {
            return;
        }
        // The whole list is written back, untouched warnings included.
        MarketCache.getInstance().putList("PriceWarning", warnings);
        NotificationEvent changed = new NotificationEvent();
        changed.setTypeName("PriceWarningChanged");
        EventBus.getDefault().post(changed);
        Activity current = ActivityHelper.getCurrentActivity();
        // Dialogs and reminders need a BaseActivity on screen; otherwise the warning is still
        // saved as triggered but not shown.
        if (current instanceof BaseActivity) {
            for (PriceWarningBean warning : fired) {
                ((BaseActivity) current).showPriceWarningDialog(warning.getContractName() + " 价格预警", warning.getTriggerReason(), false);
            }
            // The reminder ways the user chose for warnings (预警回报), as order pushes use theirs.
            if ((Boolean) SharedPrefs.get("yujinghuibao_zhendong", Boolean.FALSE)) {
                // One vibration and one ring per call, however many warnings fired.
                VibrationHelper.vibrate(current, 1000L);
            }
            if ((Boolean) SharedPrefs.get("yujinghuibao_lingsheng", Boolean.FALSE)) {
                RingtoneManager.getRingtone(current.getApplicationContext(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).play();
            }
        }
    }

    /** Why the quote fires the warning, or null when it does not; no trade yet (0) fires nothing. */
    private static String reasonOf(PriceWarningBean warning, double last, double preSettlement) {
        if (last == 0) {
            return null;
        }
        // Checks run in the order price top, price bottom, rise top, rise bottom; the first match
        // alone gives the reason.
        Double top = number(warning.getPriceTop());
        if (top != null && last >= top) {
            return "最新价" + trim(last) + "高于" + warning.getPriceTop();
        }
        Double bottom = number(warning.getPriceBottom());
        if (bottom != null && last <= bottom) {
            return "最新价" + trim(last) + "低于" + warning.getPriceBottom();
        }
        // A zero previous settlement would divide by zero, so the rise checks are skipped.
        if (preSettlement != 0) {
            // E.g. last 105 against 100 gives 5.0, shown as "5.00%"; an increase top of "5" then
            // gives "涨幅5.00%高于5%".
            double rise = (last - preSettlement) / preSettlement * 100;
            String riseText = String.format(Locale.US, "%.2f", rise) + "%";
            Double riseTop = number(warning.getIncreaseTop());
            if (riseTop != null && rise >= riseTop) {
                return "涨幅" + riseText + "高于" + warning.getIncreaseTop() + "%";
            }
            Double riseBottom = number(warning.getIncreaseBottom());
            if (riseBottom != null && rise <= riseBottom) {
                return "涨幅" + riseText + "低于" + warning.getIncreaseBottom() + "%";
            }
        }
        return null;
    }

    private static Double number(String text) {
        // A blank or unparsable bound gives null, which turns that check off.
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return Double.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String trim(double value) {
        // E.g. 3520.50 gives "3520.5" and 100.0 gives "100".
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }
}
