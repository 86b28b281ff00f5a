/*
 * Pairs a contract's fixed identity, held in final fields set once, with two prices that setters
 * overwrite as quotes arrive. One instance per contract is therefore updated in place rather than
 * replaced. Unlike PriceWarningBean, it is not Serializable.
 */
package com.garrorix.smstar.Bean;

/**
 * The latest quote of a contract that has a price warning: last price and previous settlement,
 * 0 until the first quote arrives.
 */
public class PriceWarningTemp {

    /**
     * The identity fields are final, so tracking a different contract needs a new instance.
     */
    private final String exchangeNo;
    private final String commodityNo;
    private final String contractNo;
    private final String contractName;
    private double lastPrice;
    /**
     * While this is still 0 before the first quote, dividing by it in double arithmetic gives
     * Infinity, or NaN when lastPrice is also 0, rather than an exception. A rise computed as
     * (last - pre) / pre should therefore check for 0 first.
     */
    private double preSettlementPrice;

    public PriceWarningTemp(String exchangeNo, String commodityNo, String contractNo, String contractName,
                            double lastPrice, double preSettlementPrice) {
        this.exchangeNo = exchangeNo;
        this.commodityNo = commodityNo;
        this.contractNo = contractNo;
        this.contractName = contractName;
        this.lastPrice = lastPrice;
        this.preSettlementPrice = preSettlementPrice;
    }

    public String getExchangeNo() {
        return exchangeNo;
    }

    public String getCommodityNo() {
        return commodityNo;
    }

    public String getContractNo() {
        return contractNo;
    }

    public String getContractName() {
        return contractName;
    }

    public double getLastPrice() {
        return lastPrice;
    }

    /**
     * Overwrites the previous quote; no history is kept.
     */
    public void setLastPrice(double lastPrice) {
        this.lastPrice = lastPrice;
    }

    public double getPreSettlementPrice() {
        return preSettlementPrice;
    }

    public void setPreSettlementPrice(double preSettlementPrice) {
        this.preSettlementPrice = preSettlementPrice;
    }
}
