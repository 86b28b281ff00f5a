package com.garrorix.smstar.Bean;

/**
 * One K-line bar. Times are "yyyy-MM-dd HH:mm:ss": strAllDate is the bar's start, strEndDate its
 * end (exclusive) and date the time of its latest price. vol is the bar's volume and totalVol the
 * total volume last reported with it (the quote's TotalVolume once live prices update the bar).
 */
public class KLineBean {

    public String date;
    public String strAllDate;
    public String strEndDate;
    public float open;
    public float high;
    public float low;
    public float close;
    public float vol;
    public float totalVol;
    public float openInterest;
}
