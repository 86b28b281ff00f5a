package app.util;

import android.content.Context;

import java.io.File;
import java.util.List;

import ML.Domain.History.DomainModel.RspMarketHistoryIntervalDataOuterClass.RspMarketHistoryIntervalData;
import marketfront.api.Models.RspMarketContractOuterClass.RspMarketContract;

/**
 * Minute bars of finished trading days kept on disk: files/&lt;tag&gt;/&lt;exchange_commodity_contract&gt;/&lt;day&gt;,
 * the bars oldest first as length-delimited RspMarketHistoryIntervalData. The tags are "Minute"
 * (chart screen) and "OrderMinute" (order board).
 */
public class MinuteCacheManager {

    private static MinuteCacheManager instance;

    public static synchronized MinuteCacheManager getInstance() {
        if (instance == null) {
            instance = new MinuteCacheManager();
        }
        return instance;
    }

    /** Deletes every cached day of the tag. */
    public void clearCache(Context context, String tag) {
        KLineCacheManager.delete(new File(context.getFilesDir(), tag));
    }

    /** Deletes the cached days of one contract. */
    public void clearCache(Context context, RspMarketContract contract, String tag) {
        KLineCacheManager.delete(dir(context, contract, tag));
    }

    private static File dir(Context context, RspMarketContract contract, String tag) {
        return new File(new File(context.getFilesDir(), tag), KLineCacheManager.contractKey(contract));
    }

    synchronized List<RspMarketHistoryIntervalData> read(Context context, RspMarketContract contract, String tag, String day) {
        return KLineCacheManager.read(new File(dir(context, contract, tag), day));
    }

    synchronized void write(Context context, RspMarketContract contract, String tag, String day, List<RspMarketHistoryIntervalData> bars) {
        KLineCacheManager.write(new File(dir(context, contract, tag), day), bars);
    }
}
