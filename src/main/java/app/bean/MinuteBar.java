package app.bean;

import com.github.mikephil.charting.entity.IMinuteLine;

import java.util.Date;

/**
 * One minute of the minute chart, keyed by its start ("yyyy-MM-dd HH:mm"). volume is the minute's
 * own volume; totalVolume, turnover and cumulativeVolume run from the start of the trading day,
 * and avgPrice = turnover / cumulativeVolume. A price of 0 means the minute has not traded yet.
 */
public class MinuteBar implements IMinuteLine {

    private Date date;
    private long time;
    private float price;
    private float avgPrice;
    private float volume;
    private double totalVolume;
    private double turnover;
    private double cumulativeVolume;

    @Override
    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /** Time of the latest price in this minute (epoch milliseconds). */
    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    @Override
    public float getAvgPrice() {
        return avgPrice;
    }

    public void setAvgPrice(float avgPrice) {
        this.avgPrice = avgPrice;
    }

    @Override
    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public double getTotalVolume() {
        return totalVolume;
    }

    public void setTotalVolume(double totalVolume) {
        this.totalVolume = totalVolume;
    }

    public double getTurnover() {
        return turnover;
    }

    public void setTurnover(double turnover) {
        this.turnover = turnover;
    }

    public double getCumulativeVolume() {
        return cumulativeVolume;
    }

    public void setCumulativeVolume(double cumulativeVolume) {
        this.cumulativeVolume = cumulativeVolume;
    }

    public double getSumVolume() {
        return getCumulativeVolume();
    }
}
