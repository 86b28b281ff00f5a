/*
 * Turns a list of K-line bars into MPAndroidChart entry lists: candles, volume bars and the lines,
 * bars and candles of many technical indexes. A caller loads bars with addParseKLine, passes bars
 * to the init method of each index it shows, and then reads the results through the getters. Each
 * init replaces only its own result lists, and many also rebuild barDatasKDJ, so results from
 * different calls can stem from different bars. Every index is computed with static array helpers
 * (ma, ema, sma, rsv, cci, highest, lowest) that yield one value per bar. The entries,
 * slopeEntries and stepCandles helpers then turn those arrays into entries whose x is the bar
 * index.
 */
package com.garrorix.smstar.Bean.chart;

import com.garrorix.smstar.Bean.IndexBean;
import com.garrorix.smstar.Bean.IndexParamBean;
import com.garrorix.smstar.Bean.KLineBean;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.BubbleEntry;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The K-line chart's data: the bars and the chart entries of every index computed from them with
 * the index's parameters. An entry's x is its bar's index. MA and BOLL lines start at bar n and
 * PUBU lines at bar 4n-1 (their first bars lack a full window); every other list has one entry
 * per bar, early bars using the bars there are.
 */
public class DataParse {

    /**
     * ARGB colour ints that the sky-eye methods store as entry data.
     */
    private static final int RED = 0xFFE53935;
    private static final int GREEN = 0xFF26A69A;
    private static final int YELLOW = 0xFFFFB300;
    private static final int GREY = 0xFF9E9E9E;

    /**
     * Final and refilled in place, so the reference returned by getKLineDatas stays valid across
     * reloads.
     */
    private final ArrayList<KLineBean> kLineDatas = new ArrayList<>();

    private ArrayList<CandleEntry> candleEntries = new ArrayList<>();
    private ArrayList<BarEntry> barEntries = new ArrayList<>();
    private ArrayList<BarEntry> barDatasKDJ = new ArrayList<>();

    /**
     * These hold one inner list per index parameter, in parameter order, and the getters take the
     * parameter's position.
     */
    private final List<ArrayList<Entry>> maDataL = new ArrayList<>();
    private final List<ArrayList<Entry>> emaList = new ArrayList<>();
    private final List<ArrayList<Entry>> pbList = new ArrayList<>();
    private final List<ArrayList<Entry>> rsiData = new ArrayList<>();
    private final List<ArrayList<Entry>> biasList = new ArrayList<>();
    private final List<ArrayList<Entry>> crList = new ArrayList<>();
    private ArrayList<Entry> bollDataUP = new ArrayList<>();
    private ArrayList<Entry> bollDataMB = new ArrayList<>();
    private ArrayList<Entry> bollDataDN = new ArrayList<>();
    private ArrayList<Entry> bbiList = new ArrayList<>();
    private ArrayList<SAREntity.SARModel> sarModelList = new ArrayList<>();
    private ArrayList<BubbleEntry> sarIncreaseData = new ArrayList<>();
    private ArrayList<BubbleEntry> sarDecreaseData = new ArrayList<>();
    private ArrayList<Entry> difData = new ArrayList<>();
    private ArrayList<Entry> deaData = new ArrayList<>();
    private ArrayList<BarEntry> macdData = new ArrayList<>();
    private ArrayList<Entry> kData = new ArrayList<>();
    private ArrayList<Entry> dData = new ArrayList<>();
    private ArrayList<Entry> jData = new ArrayList<>();
    private ArrayList<Entry> wrData = new ArrayList<>();
    private ArrayList<Entry> cciData = new ArrayList<>();
    private ArrayList<Entry> psyList = new ArrayList<>();
    private ArrayList<Entry> psyMaList = new ArrayList<>();
    private ArrayList<Entry> dddList = new ArrayList<>();
    private ArrayList<Entry> amaList = new ArrayList<>();
    private ArrayList<Entry> obvList = new ArrayList<>();
    private ArrayList<Entry> opidList = new ArrayList<>();
    /**
     * The divisor that maps open interest onto the volume axis; 1 means no scaling.
     */
    private float opidVolBalance = 1;
    private ArrayList<CandleEntry> skyEyeNoOneMainTrendList = new ArrayList<>();
    private ArrayList<CandleEntry> skyEyeNoOneTimeTrendList = new ArrayList<>();
    private ArrayList<Entry> skyEyeNoOneMainTrendLineList = new ArrayList<>();
    private ArrayList<Entry> skyEyeNoOneTimeTrendLineList = new ArrayList<>();
    private ArrayList<BarEntry> skyEyeNoTwoList = new ArrayList<>();
    private ArrayList<CandleEntry> skyEyeSmartKLineList = new ArrayList<>();
    private ArrayList<Entry> skyEyeSmartDreamOneLineList = new ArrayList<>();
    private ArrayList<Entry> skyEyeSmartDreamTwoLineList = new ArrayList<>();
    private ArrayList<Entry> skyEyeSmartDreamThreeLineList = new ArrayList<>();
    private ArrayList<CandleEntry> skyEyeVolumeKLineList = new ArrayList<>();
    private ArrayList<Entry> skyEyeVolumeDreamLineList = new ArrayList<>();
    private ArrayList<Entry> skyEyeVolumeMahLineList = new ArrayList<>();
    private ArrayList<Entry> skyEyeVolumeMalLineList = new ArrayList<>();

    /** Replaces the bars; the list returned by getKLineDatas stays the same object. */
    public void addParseKLine(LinkedList<KLineBean> kLines) {
        // The bar references are copied into a new list, so later changes to kLines do not reach
        // the stored list; the KLineBean objects themselves are shared.
        ArrayList<KLineBean> copy = new ArrayList<>(kLines);
        kLineDatas.clear();
        kLineDatas.addAll(copy);
    }

    public ArrayList<KLineBean> getKLineDatas() {
        return kLineDatas;
    }

    /** Forgets the bars and everything computed from them. */
    public void clearCacheValues() {
        // Only the final lists are cleared in place, while the others are swapped for new lists.
        // Lists handed out earlier by their getters therefore keep their old contents, except the
        // one from getKLineDatas, which empties.
        kLineDatas.clear();
        candleEntries = new ArrayList<>();
        barEntries = new ArrayList<>();
        barDatasKDJ = new ArrayList<>();
        maDataL.clear();
        emaList.clear();
        pbList.clear();
        rsiData.clear();
        biasList.clear();
        crList.clear();
        bollDataUP = new ArrayList<>();
        bollDataMB = new ArrayList<>();
        bollDataDN = new ArrayList<>();
        bbiList = new ArrayList<>();
        sarModelList = new ArrayList<>();
        sarIncreaseData = new ArrayList<>();
        sarDecreaseData = new ArrayList<>();
        difData = new ArrayList<>();
        deaData = new ArrayList<>();
        macdData = new ArrayList<>();
        kData = new ArrayList<>();
        dData = new ArrayList<>();
        jData = new ArrayList<>();
        wrData = new ArrayList<>();
        cciData = new ArrayList<>();
        psyList = new ArrayList<>();
        psyMaList = new ArrayList<>();
        dddList = new ArrayList<>();
        amaList = new ArrayList<>();
        obvList = new ArrayList<>();
        opidList = new ArrayList<>();
        // Back to 1, meaning no scaling.
        opidVolBalance = 1;
        skyEyeNoOneMainTrendList = new ArrayList<>();
        skyEyeNoOneTimeTrendList = new ArrayList<>();
        skyEyeNoOneMainTrendLineList = new ArrayList<>();
        skyEyeNoOneTimeTrendLineList = new ArrayList<>();
        skyEyeNoTwoList = new ArrayList<>();
        skyEyeSmartKLineList = new ArrayList<>();
        skyEyeSmartDreamOneLineList = new ArrayList<>();
        skyEyeSmartDreamTwoLineList = new ArrayList<>();
        skyEyeSmartDreamThreeLineList = new ArrayList<>();
        skyEyeVolumeKLineList = new ArrayList<>();
        skyEyeVolumeDreamLineList = new ArrayList<>();
        skyEyeVolumeMahLineList = new ArrayList<>();
        skyEyeVolumeMalLineList = new ArrayList<>();
    }

    /** Candles (with the bars' start and end times), volume bars and the empty bars sub charts highlight on. */
    public void initLineDatas(ArrayList<KLineBean> datas) {
        ArrayList<CandleEntry> candles = new ArrayList<>();
        ArrayList<BarEntry> volumes = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            KLineBean bar = datas.get(i);
            // The x value is the bar's position, not a time; the dates travel inside the entry.
            candles.add(new CandleEntry(i, bar.high, bar.low, bar.open, bar.close, bar.strAllDate, bar.strEndDate));
            volumes.add(new BarEntry(i, bar.vol, bar.open, bar.close));
        }
        candleEntries = candles;
        barEntries = volumes;
        // One zero bar per bar, all at height 0.
        barDatasKDJ = emptyBars(datas.size());
    }

    public void initKLineMA(ArrayList<KLineBean> datas, IndexBean indexBean) {
        float[] close = close(datas);
        maDataL.clear();
        for (IndexParamBean param : indexBean.getParams()) {
            // A parameter of 0 or less yields an empty list, which keeps positions aligned so that
            // getMaDataL(i) still belongs to parameter i.
            int n = param.getValue();
            // With n = 5 and 30 bars, entries cover bars 5 to 29, which is 25 points.
            maDataL.add(n <= 0 ? new ArrayList<Entry>() : entries(ma(close, n), n));
        }
    }

    public void initEMALine(ArrayList<KLineBean> datas, IndexBean indexBean) {
        float[] close = close(datas);
        emaList.clear();
        for (IndexParamBean param : indexBean.getParams()) {
            int n = param.getValue();
            // EMA is seeded with the first close, so its entries start at bar 0.
            emaList.add(n <= 0 ? new ArrayList<Entry>() : entries(ema(close, n), 0));
        }
    }

    /** PUBU (waterfall line): (EMA(C,n) + MA(C,2n) + MA(C,4n)) / 3. */
    public void initPuBuLine(ArrayList<KLineBean> datas, IndexBean indexBean) {
        float[] close = close(datas);
        pbList.clear();
        for (IndexParamBean param : indexBean.getParams()) {
            int n = param.getValue();
            if (n <= 0) {
                pbList.add(new ArrayList<Entry>());
                continue;
            }
            // For n = 5 the average is EMA 5 + MA 10 + MA 20 over 3, and the first entry is bar
            // 19; earlier bars would mix in short-window averages.
            float[] ema = ema(close, n);
            float[] ma2 = ma(close, 2 * n);
            float[] ma4 = ma(close, 4 * n);
            float[] pb = new float[close.length];
            for (int i = 0; i < close.length; i++) {
                pb[i] = (ema[i] + ma2[i] + ma4[i]) / 3;
            }
            pbList.add(entries(pb, 4 * n - 1));
        }
    }

    /** BOLL(N, P): MB = MA(C,N), UP/DN = MB ± P standard deviations. */
    public void initBOLL(ArrayList<KLineBean> datas, IndexBean indexBean) {
        float[] close = close(datas);
        // The window is clamped to at least 1 to avoid dividing by zero, and 20 and 2 are the
        // defaults when the parameters are missing.
        int n = Math.max(1, value(indexBean, 0, 20));
        int p = value(indexBean, 1, 2);
        float[] mb = ma(close, n);
        float[] up = new float[close.length];
        float[] dn = new float[close.length];
        for (int i = 0; i < close.length; i++) {
            float sum = 0;
            // This is the population deviation over the same window as mb[i], around the window
            // mean. For closes 1, 2 and 3 with n = 3 at bar 2: mb = 2, the sum is 2, sd = √(2/3) ≈
            // 0.816, so UP ≈ 3.63 and DN ≈ 0.37.
            int from = Math.max(0, i - n + 1);
            for (int j = from; j <= i; j++) {
                sum += (close[j] - mb[i]) * (close[j] - mb[i]);
            }
            float sd = (float) Math.sqrt(sum / (i - from + 1));
            up[i] = mb[i] + p * sd;
            dn[i] = mb[i] - p * sd;
        }
        bollDataMB = entries(mb, n);
        bollDataUP = entries(up, n);
        bollDataDN = entries(dn, n);
    }

    /** BBI: the mean of four moving averages. */
    public void initBBILine(ArrayList<KLineBean> datas, IndexBean indexBean) {
        float[] close = close(datas);
        float[] bbi = new float[close.length];
        List<IndexParamBean> params = indexBean.getParams();
        // Each average is added in already divided by the parameter count. For parameters 3, 6, 12
        // and 24 each MA contributes a quarter; with no parameters every value stays 0.
        for (IndexParamBean param : params) {
            // A parameter of 0 or less is clamped to 1, which is the close itself.
            float[] ma = ma(close, Math.max(1, param.getValue()));
            for (int i = 0; i < close.length; i++) {
                bbi[i] += ma[i] / params.size();
            }
        }
        bbiList = entries(bbi, 0);
    }

    /** SAR(n, step, limit); rising points go to the increase list, falling ones to the decrease list. */
    public void initSAR(ArrayList<KLineBean> datas, IndexBean indexBean) {
        // Defaults are 4, 2 and 20 for the three parameters when they are missing.
        SAREntity entity = new SAREntity(datas, value(indexBean, 0, 4), value(indexBean, 1, 2), value(indexBean, 2, 20));
        sarModelList = new ArrayList<>(entity.getModels());
        sarIncreaseData = new ArrayList<>();
        sarDecreaseData = new ArrayList<>();
        // x is the model's position in the model list, and every bubble has size 1.
        for (int i = 0; i < sarModelList.size(); i++) {
            SAREntity.SARModel model = sarModelList.get(i);
            BubbleEntry entry = new BubbleEntry(i, model.sar, 1);
            if (model.isIncrease) {
                sarIncreaseData.add(entry);
            } else {
                sarDecreaseData.add(entry);
            }
        }
    }

    /** MACD(short, long, m): DIF = EMA(short) - EMA(long), DEA = EMA(DIF, m), bars 2 × (DIF - DEA). */
    public void initMACD(ArrayList<KLineBean> datas, IndexBean indexBean) {
        float[] close = close(datas);
        // Both EMAs start at the first close, so DIF and DEA start at 0 and so does the first MACD
        // bar.
        float[] fast = ema(close, Math.max(1, value(indexBean, 0, 12)));
        float[] slow = ema(close, Math.max(1, value(indexBean, 1, 26)));
        float[] dif = new float[close.length];
        for (int i = 0; i < close.length; i++) {
            dif[i] = fast[i] - slow[i];
        }
        float[] dea = ema(dif, Math.max(1, value(indexBean, 2, 9)));
        difData = entries(dif, 0);
        deaData = entries(dea, 0);
        macdData = new ArrayList<>();
        for (int i = 0; i < close.length; i++) {
            // The bar height is twice DIF − DEA; with DIF 0.6 and DEA 0.4 it is 0.4.
            macdData.add(new BarEntry(i, 2 * (dif[i] - dea[i])));
        }
        barDatasKDJ = emptyBars(close.length);
    }

    /** KDJ(n, m1, m2) from the RSV of the last n bars. */
    public void initKDJ(ArrayList<KLineBean> datas, IndexBean indexBean) {
        int n = Math.max(1, value(indexBean, 0, 9));
        int m1 = Math.max(1, value(indexBean, 1, 3));
        int m2 = Math.max(1, value(indexBean, 2, 3));
        // RSV takes the last n bars, including the current one.
        float[] rsv = rsv(datas, n);
        // K and D are seeded with 50. With m1 = 3 and a first RSV of 80: K = (80 + 2·50)/3 = 60, D
        // = (60 + 100)/3 ≈ 53.33, and J = 180 − 106.67 ≈ 73.33.
        float[] k = sma(rsv, m1, 1, 50);
        float[] d = sma(k, m2, 1, 50);
        float[] j = new float[k.length];
        for (int i = 0; i < k.length; i++) {
            j[i] = 3 * k[i] - 2 * d[i];
        }
        kData = entries(k, 0);
        dData = entries(d, 0);
        jData = entries(j, 0);
        barDatasKDJ = emptyBars(datas.size());
    }

    public void initRSI(ArrayList<KLineBean> datas, IndexBean indexBean) {
        float[] close = close(datas);
        rsiData.clear();
        for (IndexParamBean param : indexBean.getParams()) {
            int n = param.getValue();
            if (n <= 0) {
                rsiData.add(new ArrayList<Entry>());
                continue;
            }
            float[] up = new float[close.length];
            float[] all = new float[close.length];
            // Bar 0 has no predecessor, so its gain and move stay 0.
            for (int i = 1; i < close.length; i++) {
                up[i] = Math.max(close[i] - close[i - 1], 0);
                all[i] = Math.abs(close[i] - close[i - 1]);
            }
            // Both smoothings start at 0 with the same weights, so their ratio is the share of
            // movement that was upward. For n = 6 with a first move of +6 at bar 1, both averages
            // are 1 and the RSI is 100.
            float[] upAverage = sma(up, n, 1, 0);
            float[] allAverage = sma(all, n, 1, 0);
            float[] rsi = new float[close.length];
            for (int i = 0; i < close.length; i++) {
                // Closes that never move give 0 / 0, so 50 is used instead.
                rsi[i] = allAverage[i] == 0 ? 50 : upAverage[i] / allAverage[i] * 100;
            }
            rsiData.add(entries(rsi, 0));
        }
        barDatasKDJ = emptyBars(close.length);
    }

    /** WR(n): how far the close lies below the highest high of n bars, in percent of the range. */
    public void initWR(ArrayList<KLineBean> datas, IndexBean indexBean) {
        int n = Math.max(1, value(indexBean, 0, 14));
        float[] wr = new float[datas.size()];
        for (int i = 0; i < wr.length; i++) {
            // The window covers n bars ending at bar i, or fewer at the start. For high 20, low 10
            // and close 12 the result is 80.
            float high = highest(datas, i, n);
            float low = lowest(datas, i, n);
            wr[i] = high == low ? 0 : (high - datas.get(i).close) / (high - low) * 100;
        }
        wrData = entries(wr, 0);
        barDatasKDJ = emptyBars(wr.length);
    }

    /** BIAS(n): the close's distance from its n-bar average, in percent. */
    public void initBIAS(ArrayList<KLineBean> datas, IndexBean indexBean) {
        float[] close = close(datas);
        biasList.clear();
        for (IndexParamBean param : indexBean.getParams()) {
            int n = param.getValue();
            if (n <= 0) {
                biasList.add(new ArrayList<Entry>());
                continue;
            }
            float[] ma = ma(close, n);
            float[] bias = new float[close.length];
            for (int i = 0; i < close.length; i++) {
                // An average of 0 would divide by zero, so the bias is set to 0.
                bias[i] = ma[i] == 0 ? 0 : (close[i] - ma[i]) / ma[i] * 100;
            }
            biasList.add(entries(bias, 0));
        }
        barDatasKDJ = emptyBars(close.length);
    }

    public void initCCI(ArrayList<KLineBean> datas, IndexBean indexBean) {
        // 14 is the default window.
        cciData = entries(cci(datas, Math.max(1, value(indexBean, 0, 14))), 0);
        barDatasKDJ = emptyBars(datas.size());
    }

    /**
     * The invisible line of the chart that takes the touches: the CCI list, computed with 14 bars
     * unless the CCI index already filled it for these bars.
     */
    public void initTransCCI(ArrayList<KLineBean> datas) {
        // Recomputes only when the length differs from the bar count, so a list of the same length
        // from initCCI with another n is kept.
        if (cciData.size() != datas.size()) {
            cciData = entries(cci(datas, 14), 0);
        }
        barDatasKDJ = emptyBars(datas.size());
    }

    /** CR(n, m1, m2, m3): list 0 is CR, list k its m_k-bar average. */
    public void initCR(ArrayList<KLineBean> datas, IndexBean indexBean) {
        List<IndexParamBean> params = indexBean.getParams();
        // The first parameter is the window, defaulting to 26 when there are no parameters; the
        // remaining parameters are averaging windows.
        int n = params.isEmpty() ? 26 : Math.max(1, params.get(0).getValue());
        float[] up = new float[datas.size()];
        float[] down = new float[datas.size()];
        for (int i = 1; i < datas.size(); i++) {
            // Uses the previous bar's midpoint. With previous high 12 and low 8 the midpoint is
            // 10, and a current high of 13 and low of 9 give up 3 and down 1.
            float mid = (datas.get(i - 1).high + datas.get(i - 1).low) / 2;
            up[i] = Math.max(0, datas.get(i).high - mid);
            down[i] = Math.max(0, mid - datas.get(i).low);
        }
        float[] cr = new float[datas.size()];
        for (int i = 0; i < cr.length; i++) {
            float sumUp = 0;
            float sumDown = 0;
            for (int j = Math.max(0, i - n + 1); j <= i; j++) {
                sumUp += up[j];
                sumDown += down[j];
            }
            // No downward pressure in the window gives 0 rather than dividing by zero.
            cr[i] = sumDown == 0 ? 0 : sumUp / sumDown * 100;
        }
        crList.clear();
        crList.add(entries(cr, 0));
        // Parameter k yields list k, and a value of 0 or less gives an empty list at that
        // position.
        for (int k = 1; k < params.size(); k++) {
            int m = params.get(k).getValue();
            crList.add(m <= 0 ? new ArrayList<Entry>() : entries(ma(cr, m), 0));
        }
        barDatasKDJ = emptyBars(cr.length);
    }

    /** PSY(n, m): the share of rising closes among the last n bars, and its m-bar average. */
    public void initPSY(ArrayList<KLineBean> datas, IndexBean indexBean) {
        int n = Math.max(1, value(indexBean, 0, 12));
        int m = Math.max(1, value(indexBean, 1, 6));
        float[] psy = new float[datas.size()];
        for (int i = 0; i < psy.length; i++) {
            int rising = 0;
            // The loop starts at bar 1 because each bar is compared with its predecessor.
            int from = Math.max(1, i - n + 1);
            for (int j = from; j <= i; j++) {
                if (datas.get(j).close > datas.get(j - 1).close) {
                    rising++;
                }
            }
            // The divisor is always n, even for short windows. With n = 12 at bar 3 at most three
            // rises are counted, so the value is at most 25.
            psy[i] = (float) rising / n * 100;
        }
        psyList = entries(psy, 0);
        psyMaList = entries(ma(psy, m), 0);
        barDatasKDJ = emptyBars(psy.length);
    }

    /** DMA(n1, n2, m): DDD = MA(C,n1) - MA(C,n2), AMA = MA(DDD, m). */
    public void initDMA(ArrayList<KLineBean> datas, IndexBean indexBean) {
        float[] close = close(datas);
        // Defaults are 10 and 50 for the two averages and 10 for AMA.
        float[] shortMa = ma(close, Math.max(1, value(indexBean, 0, 10)));
        float[] longMa = ma(close, Math.max(1, value(indexBean, 1, 50)));
        float[] ddd = new float[close.length];
        for (int i = 0; i < close.length; i++) {
            ddd[i] = shortMa[i] - longMa[i];
        }
        dddList = entries(ddd, 0);
        amaList = entries(ma(ddd, Math.max(1, value(indexBean, 2, 10))), 0);
        barDatasKDJ = emptyBars(close.length);
    }

    /** OBV: volume added on rising closes and taken off on falling ones. */
    public void initOBV(ArrayList<KLineBean> datas) {
        float[] obv = new float[datas.size()];
        for (int i = 1; i < obv.length; i++) {
            float change = datas.get(i).close - datas.get(i - 1).close;
            // Starts at 0 on bar 0. Closes 10, 11, 10 with volumes 100, 200, 50 give 0, 200, 150;
            // an unchanged close adds nothing.
            obv[i] = obv[i - 1] + (change > 0 ? datas.get(i).vol : change < 0 ? -datas.get(i).vol : 0);
        }
        obvList = entries(obv, 0);
        barDatasKDJ = emptyBars(obv.length);
    }

    /**
     * The volume pane's open-interest line, scaled onto the volume axis: the stored values times
     * getOpidVolBalance give the open interest back.
     */
    public void initVlumeMA(ArrayList<KLineBean> datas) {
        float maxVolume = 0;
        float maxInterest = 0;
        for (KLineBean bar : datas) {
            maxVolume = Math.max(maxVolume, bar.vol);
            maxInterest = Math.max(maxInterest, bar.openInterest);
        }
        // With a maximum interest of 5000 and a maximum volume of 1000 the ratio is 5, so an
        // interest of 2500 is drawn at 500. A zero maximum leaves 1.
        opidVolBalance = maxVolume > 0 && maxInterest > 0 ? maxInterest / maxVolume : 1;
        float[] interest = new float[datas.size()];
        for (int i = 0; i < interest.length; i++) {
            interest[i] = datas.get(i).openInterest / opidVolBalance;
        }
        opidList = entries(interest, 0);
    }

    /**
     * 天眼1号: the main trend (stochastic of 34 bars smoothed over 5) and the short trend (9 bars
     * over 3), each also as candles from its previous value to its current one.
     */
    public void initSkyEyeNoOne(ArrayList<KLineBean> datas) {
        // Both lines are RSV smoothed with weight 1/5 and 1/3 from a seed of 50, the same
        // recurrence as K in KDJ.
        float[] main = sma(rsv(datas, 34), 5, 1, 50);
        float[] time = sma(rsv(datas, 9), 3, 1, 50);
        skyEyeNoOneMainTrendLineList = entries(main, 0);
        skyEyeNoOneTimeTrendLineList = entries(time, 0);
        // Each candle spans from the previous line value to the current one.
        skyEyeNoOneMainTrendList = stepCandles(main);
        skyEyeNoOneTimeTrendList = stepCandles(time);
        barDatasKDJ = emptyBars(datas.size());
    }

    /** 天眼2号: the money flow of each bar, its volume weighted by where the close lies in the range. */
    public void initSkyEyeNoTwo(ArrayList<KLineBean> datas) {
        ArrayList<BarEntry> list = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            KLineBean bar = datas.get(i);
            float range = bar.high - bar.low;
            // For high 10, low 6, close 9 and volume 100: (3 − 1) / 4 · 100 = 50. A bar with no
            // range gives 0.
            float flow = range == 0 ? 0 : bar.vol * ((bar.close - bar.low) - (bar.high - bar.close)) / range;
            list.add(new BarEntry(i, flow));
        }
        skyEyeNoTwoList = list;
    }

    /**
     * 智能: three dream lines (EMA 5, 13 and 34) and candles coloured by the trend: red above a
     * rising middle line, green below a falling one, yellow in between.
     */
    public void initSkyEyeSmartAnalysis(ArrayList<KLineBean> datas) {
        float[] close = close(datas);
        float[] one = ema(close, 5);
        float[] two = ema(close, 13);
        float[] three = ema(close, 34);
        ArrayList<CandleEntry> candles = new ArrayList<>();
        for (int i = 0; i < close.length; i++) {
            KLineBean bar = datas.get(i);
            // Red needs both the close and EMA 5 above EMA 13, green needs both below, and any mix
            // is yellow.
            int color = close[i] > two[i] && one[i] > two[i] ? RED : close[i] < two[i] && one[i] < two[i] ? GREEN : YELLOW;
            CandleEntry candle = new CandleEntry(i, bar.high, bar.low, bar.open, bar.close, bar.strAllDate, bar.strEndDate);
            // The colour rides in the entry's data for the renderer to read.
            candle.setData(color);
            candles.add(candle);
        }
        skyEyeSmartKLineList = candles;
        skyEyeSmartDreamOneLineList = slopeEntries(one);
        skyEyeSmartDreamTwoLineList = slopeEntries(two);
        skyEyeSmartDreamThreeLineList = slopeEntries(three);
    }

    /**
     * 能量: the volume-weighted average close of 20 bars (dream line), the 10-bar averages of highs
     * (mah) and lows (mal), and candles coloured only where volume is over 1.5 times its 5-bar
     * average.
     */
    public void initSkyEyeVolumeAnalysis(ArrayList<KLineBean> datas) {
        float[] close = close(datas);
        float[] high = new float[close.length];
        float[] low = new float[close.length];
        float[] volume = new float[close.length];
        float[] dream = new float[close.length];
        float[] closeMa = ma(close, 20);
        for (int i = 0; i < close.length; i++) {
            high[i] = datas.get(i).high;
            low[i] = datas.get(i).low;
            volume[i] = datas.get(i).vol;
            float amount = 0;
            float sum = 0;
            // The window is 20 bars including bar i. Closes 10 and 12 with volumes 100 and 300
            // give (1000 + 3600) / 400 = 11.5.
            int from = Math.max(0, i - 19);
            for (int j = from; j <= i; j++) {
                amount += close[j] * volume[j];
                sum += volume[j];
            }
            // With no volume in the window, the plain 20-bar average of closes is used instead.
            dream[i] = sum > 0 ? amount / sum : closeMa[i];
        }
        float[] volumeMa = ma(volume, 5);
        ArrayList<CandleEntry> candles = new ArrayList<>();
        for (int i = 0; i < close.length; i++) {
            KLineBean bar = datas.get(i);
            // Volume 300 against a 5-bar average of 150 exceeds 225, so the candle is red if close
            // ≥ open and green otherwise; lower volume gives grey.
            int color = volume[i] > volumeMa[i] * 1.5f ? (bar.close >= bar.open ? RED : GREEN) : GREY;
            CandleEntry candle = new CandleEntry(i, bar.high, bar.low, bar.open, bar.close, bar.strAllDate, bar.strEndDate);
            candle.setData(color);
            candles.add(candle);
        }
        skyEyeVolumeKLineList = candles;
        skyEyeVolumeDreamLineList = slopeEntries(dream);
        skyEyeVolumeMahLineList = slopeEntries(ma(high, 10));
        skyEyeVolumeMalLineList = slopeEntries(ma(low, 10));
    }

    // ---- computing helpers ----

    private static int value(IndexBean indexBean, int index, int defaultValue) {
        // A null bean, null parameters or too few parameters give the default. A stored value may
        // still be 0 or negative, which is why callers clamp it.
        List<IndexParamBean> params = indexBean == null ? null : indexBean.getParams();
        return params != null && index < params.size() ? params.get(index).getValue() : defaultValue;
    }

    private static float[] close(List<KLineBean> datas) {
        float[] close = new float[datas.size()];
        for (int i = 0; i < close.length; i++) {
            close[i] = datas.get(i).close;
        }
        return close;
    }

    /** Average of the last n values (fewer at the start). */
    private static float[] ma(float[] values, int n) {
        // Requires n ≥ 1. The running sum drops the value leaving the window, and the divisor
        // grows until it reaches n. For values 2, 4, 6 with n = 2 the result is 2, 3, 5.
        float[] out = new float[values.length];
        float sum = 0;
        for (int i = 0; i < values.length; i++) {
            sum += values[i];
            if (i >= n) {
                sum -= values[i - n];
            }
            out[i] = sum / Math.min(i + 1, n);
        }
        return out;
    }

    /** Exponential average with weight 2/(n+1), starting at the first value. */
    private static float[] ema(float[] values, int n) {
        float[] out = new float[values.length];
        for (int i = 0; i < values.length; i++) {
            // The weight of the new value is 2/(n+1). For n = 12 with values 10 and 23: (10·11 +
            // 23·2) / 13 = 12.
            out[i] = i == 0 ? values[0] : (out[i - 1] * (n - 1) + values[i] * 2) / (n + 1);
        }
        return out;
    }

    /** SMA(X, n, m) = (m·X + (n-m)·previous) / n, starting from start. */
    private static float[] sma(float[] values, int n, int m, float start) {
        float[] out = new float[values.length];
        float last = start;
        for (int i = 0; i < values.length; i++) {
            // For n = 3, m = 1, start 50 and input 80: (80 + 2·50) / 3 = 60.
            last = (m * values[i] + (n - m) * last) / n;
            out[i] = last;
        }
        return out;
    }

    /** Where the close lies between the lowest low and highest high of the last n bars, 0-100. */
    private static float[] rsv(List<KLineBean> datas, int n) {
        float[] out = new float[datas.size()];
        for (int i = 0; i < out.length; i++) {
            float high = highest(datas, i, n);
            float low = lowest(datas, i, n);
            // A flat window has no range, so the midpoint 50 is used.
            out[i] = high == low ? 50 : (datas.get(i).close - low) / (high - low) * 100;
        }
        return out;
    }

    private static float[] cci(List<KLineBean> datas, int n) {
        float[] tp = new float[datas.size()];
        for (int i = 0; i < tp.length; i++) {
            KLineBean bar = datas.get(i);
            // The typical price is the mean of high, low and close.
            tp[i] = (bar.high + bar.low + bar.close) / 3;
        }
        float[] ma = ma(tp, n);
        float[] out = new float[tp.length];
        for (int i = 0; i < tp.length; i++) {
            float deviation = 0;
            int from = Math.max(0, i - n + 1);
            for (int j = from; j <= i; j++) {
                deviation += Math.abs(tp[j] - ma[i]);
            }
            deviation /= (i - from + 1);
            // For typical prices 10, 11 and 12 with n = 3 at bar 2: the mean is 11, the mean
            // deviation is 2/3, and the CCI is 1 / (0.015 · 0.667) = 100. Zero deviation gives 0.
            out[i] = deviation == 0 ? 0 : (tp[i] - ma[i]) / (0.015f * deviation);
        }
        return out;
    }

    private static float highest(List<KLineBean> datas, int i, int n) {
        float value = datas.get(i).high;
        // The current bar seeds the value and the loop covers the earlier bars of the window, so n
        // bars in all.
        for (int j = Math.max(0, i - n + 1); j < i; j++) {
            value = Math.max(value, datas.get(j).high);
        }
        return value;
    }

    private static float lowest(List<KLineBean> datas, int i, int n) {
        float value = datas.get(i).low;
        for (int j = Math.max(0, i - n + 1); j < i; j++) {
            value = Math.min(value, datas.get(j).low);
        }
        return value;
    }

    /** Entries for the bars from index from on. */
    private static ArrayList<Entry> entries(float[] values, int from) {
        ArrayList<Entry> list = new ArrayList<>();
        // A negative start is treated as 0, and a start at or past the end gives an empty list.
        for (int i = Math.max(0, from); i < values.length; i++) {
            list.add(new Entry(i, values[i]));
        }
        return list;
    }

    /** Entries coloured by direction: red where the line rises, green where it falls. */
    private static ArrayList<Entry> slopeEntries(float[] values) {
        ArrayList<Entry> list = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            // The first point and flat steps count as rising.
            boolean rising = i == 0 || values[i] >= values[i - 1];
            // The third argument carries the colour as the entry's data.
            list.add(new Entry(i, values[i], rising ? RED : GREEN));
        }
        return list;
    }

    /** Candles from each value's predecessor to the value. */
    private static ArrayList<CandleEntry> stepCandles(float[] values) {
        ArrayList<CandleEntry> list = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            // The first candle is flat at its own value.
            float previous = i == 0 ? values[0] : values[i - 1];
            list.add(new CandleEntry(i, Math.max(previous, values[i]), Math.min(previous, values[i]), previous, values[i]));
        }
        return list;
    }

    private static ArrayList<BarEntry> emptyBars(int count) {
        ArrayList<BarEntry> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // These placeholder bars all have height 0.
            list.add(new BarEntry(i, 0));
        }
        return list;
    }

    // ---- results ----

    public ArrayList<CandleEntry> getCandleEntries() {
        return candleEntries;
    }

    public ArrayList<BarEntry> getBarEntries() {
        return barEntries;
    }

    public ArrayList<BarEntry> getBarDatasKDJ() {
        // Whichever of initLineDatas or a sub-chart init ran last sets this list.
        return barDatasKDJ;
    }

    /** The MA line of the index's i-th parameter, or null. */
    public ArrayList<Entry> getMaDataL(int i) {
        // Returns null when the index had fewer parameters than i + 1; an empty list means a
        // parameter of 0 or less.
        return i < maDataL.size() ? maDataL.get(i) : null;
    }

    public ArrayList<Entry> getEmaList(int i) {
        return i < emaList.size() ? emaList.get(i) : null;
    }

    public ArrayList<Entry> getPb(int i) {
        return i < pbList.size() ? pbList.get(i) : null;
    }

    public ArrayList<Entry> getRsiData(int i) {
        return i < rsiData.size() ? rsiData.get(i) : null;
    }

    public ArrayList<Entry> getBiasList(int i) {
        return i < biasList.size() ? biasList.get(i) : null;
    }

    public ArrayList<Entry> getCrList(int i) {
        return i < crList.size() ? crList.get(i) : null;
    }

    public ArrayList<Entry> getBollDataUP() {
        return bollDataUP;
    }

    public ArrayList<Entry> getBollDataMB() {
        return bollDataMB;
    }

    public ArrayList<Entry> getBollDataDN() {
        return bollDataDN;
    }

    public ArrayList<Entry> getBbiList() {
        return bbiList;
    }

    public ArrayList<SAREntity.SARModel> getSARModelList() {
        // The raw models from SAREntity, in the same order as the bubble entries.
        return sarModelList;
    }

    public ArrayList<BubbleEntry> getSarIncreaseData() {
        return sarIncreaseData;
    }

    public ArrayList<BubbleEntry> getSarDecreaseData() {
        return sarDecreaseData;
    }

    public ArrayList<Entry> getDifData() {
        return difData;
    }

    public ArrayList<Entry> getDeaData() {
        return deaData;
    }

    public ArrayList<BarEntry> getMacdData() {
        return macdData;
    }

    public ArrayList<Entry> getkData() {
        return kData;
    }

    public ArrayList<Entry> getdData() {
        return dData;
    }

    public ArrayList<Entry> getjData() {
        return jData;
    }

    public ArrayList<Entry> getWrData() {
        return wrData;
    }

    public ArrayList<Entry> getCciData() {
        return cciData;
    }

    public ArrayList<Entry> getPsyList() {
        return psyList;
    }

    public ArrayList<Entry> getPsyMaList() {
        return psyMaList;
    }

    public ArrayList<Entry> getDddList() {
        return dddList;
    }

    public ArrayList<Entry> getAmaList() {
        return amaList;
    }

    public ArrayList<Entry> getObvList() {
        return obvList;
    }

    public ArrayList<Entry> getOpidList() {
        return opidList;
    }

    /**
     * Multiply a value from getOpidList by this to get the open interest back.
     */
    public float getOpidVolBalance() {
        return opidVolBalance;
    }

    public ArrayList<CandleEntry> getSkyEyeNoOneMainTrendList() {
        return skyEyeNoOneMainTrendList;
    }

    public ArrayList<CandleEntry> getSkyEyeNoOneTimeTrendList() {
        return skyEyeNoOneTimeTrendList;
    }

    public ArrayList<Entry> getSkyEyeNoOneMainTrendLineList() {
        return skyEyeNoOneMainTrendLineList;
    }

    public ArrayList<Entry> getSkyEyeNoOneTimeTrendLineList() {
        return skyEyeNoOneTimeTrendLineList;
    }

    public ArrayList<BarEntry> getSkyEyeNoTwoList() {
        return skyEyeNoTwoList;
    }

    public ArrayList<CandleEntry> getSkyEyeSmartKLineList() {
        return skyEyeSmartKLineList;
    }

    public ArrayList<Entry> getSkyEyeSmartDreamOneLineList() {
        return skyEyeSmartDreamOneLineList;
    }

    public ArrayList<Entry> getSkyEyeSmartDreamTwoLineList() {
        return skyEyeSmartDreamTwoLineList;
    }

    public ArrayList<Entry> getSkyEyeSmartDreamThreeLineList() {
        return skyEyeSmartDreamThreeLineList;
    }

    public ArrayList<CandleEntry> getSkyEyeVolumeKLineList() {
        return skyEyeVolumeKLineList;
    }

    public ArrayList<Entry> getSkyEyeVolumeDreamLineList() {
        return skyEyeVolumeDreamLineList;
    }

    public ArrayList<Entry> getSkyEyeVolumeMahLineList() {
        // Ten-bar averages of the highs, coloured by slope like the other dream lines.
        return skyEyeVolumeMahLineList;
    }

    public ArrayList<Entry> getSkyEyeVolumeMalLineList() {
        return skyEyeVolumeMalLineList;
    }
}
