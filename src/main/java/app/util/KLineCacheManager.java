package app.util;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import ML.Domain.History.DomainModel.RspMarketHistoryIntervalDataOuterClass.RspMarketHistoryIntervalData;
import kline.KLinePeriod;
import marketfront.api.Models.RspMarketContractOuterClass.RspMarketContract;

/**
 * K-line bars kept on disk per screen, contract and period: files/&lt;tag&gt;/&lt;exchange_commodity_contract&gt;/&lt;period&gt;,
 * the bars oldest first as length-delimited RspMarketHistoryIntervalData. The tags are "KLine"
 * (chart screen) and "OrderKLine" (order board).
 */
public class KLineCacheManager {

    /** The cache file of a contract and period. */
    public File createFileIndex(Context context, RspMarketContract contract, KLinePeriod period, String tag) {
        File dir = new File(new File(context.getFilesDir(), tag), contractKey(contract));
        dir.mkdirs();
        return new File(dir, period.getName());
    }

    /** Deletes every cached bar of the tag. */
    public void clearCache(Context context, String tag) {
        delete(new File(context.getFilesDir(), tag));
    }

    static String contractKey(RspMarketContract contract) {
        return contract.getExchangeNo() + "_" + contract.getCommodityNo() + "_" + contract.getContractNo();
    }

    static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** The bars of a cache file; empty when it is missing or unreadable. */
    static List<RspMarketHistoryIntervalData> read(File file) {
        List<RspMarketHistoryIntervalData> bars = new ArrayList<>();
        if (file == null || !file.exists()) {
            return bars;
        }
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            RspMarketHistoryIntervalData bar;
            while ((bar = RspMarketHistoryIntervalData.parseDelimitedFrom(in)) != null) {
                bars.add(bar);
            }
        } catch (IOException e) {
            e.printStackTrace();
            bars.clear();
        }
        return bars;
    }

    static void write(File file, List<RspMarketHistoryIntervalData> bars) {
        if (file == null) {
            return;
        }
        file.getParentFile().mkdirs();
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            for (RspMarketHistoryIntervalData bar : bars) {
                bar.writeDelimitedTo(out);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
