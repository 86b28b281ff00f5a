package com.garrorix.smstar.Bean;

/**
 * Stop settings of one commodity for new orders: stop-profit (zhiying) and stop-loss (zhisun) in
 * ticks, and whether orders of this commodity carry them (userOrder). It shares the commodity keys
 * and the set flag with Commoditybean, so the same map helpers serve both.
 */
public class Commoditybeans extends Commoditybean {

    private static final long serialVersionUID = 1L;

    private double commodityTickSize;
    private int zhisun;
    private int zhiying;
    private boolean userOrder;

    public double getCommodityTickSize() {
        return commodityTickSize;
    }

    public void setCommodityTickSize(double commodityTickSize) {
        this.commodityTickSize = commodityTickSize;
    }

    public int getZhisun() {
        return zhisun;
    }

    public void setZhisun(int zhisun) {
        this.zhisun = zhisun;
    }

    public int getZhiying() {
        return zhiying;
    }

    public void setZhiying(int zhiying) {
        this.zhiying = zhiying;
    }

    public boolean isUserOrder() {
        return userOrder;
    }

    public void setUserOrder(boolean userOrder) {
        this.userOrder = userOrder;
    }

}
