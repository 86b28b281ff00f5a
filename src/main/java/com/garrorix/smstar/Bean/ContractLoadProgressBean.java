package com.garrorix.smstar.Bean;

/**
 * Progress of the exchange / commodity / contract base-data load, shared through MarketCache.
 */
public class ContractLoadProgressBean {

    // Version of the loaded contract data.
    private int isversion;
    // Version pushed by the server that differs from the loaded one.
    private int tempisversion;
    private boolean hyIsLoadComplete;
    private boolean finishExchange;
    private boolean finishCommodity;
    private boolean finishContract;
    private int marketListIndex;
    private int commodityListIndex;

    public int getIsversion() {
        return isversion;
    }

    public void setTempisversion(int tempisversion) {
        this.tempisversion = tempisversion;
    }

    public void setHyIsLoadComplete(boolean hyIsLoadComplete) {
        this.hyIsLoadComplete = hyIsLoadComplete;
    }

    public void setFinishExchange(boolean finishExchange) {
        this.finishExchange = finishExchange;
    }

    public void setFinishCommodity(boolean finishCommodity) {
        this.finishCommodity = finishCommodity;
    }

    public void setFinishContract(boolean finishContract) {
        this.finishContract = finishContract;
    }

    public void setMarketListIndex(int marketListIndex) {
        this.marketListIndex = marketListIndex;
    }

    public void setCommodityListIndex(int commodityListIndex) {
        this.commodityListIndex = commodityListIndex;
    }
}
