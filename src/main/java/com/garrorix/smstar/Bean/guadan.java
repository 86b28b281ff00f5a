package com.garrorix.smstar.Bean;

import ML.Models.EnumList;

import java.io.Serializable;

/**
 * A working (挂单) order of the order board: limit price, volume and the part already traded,
 * side, contract, insert time and local order number. isopen tells whether its row shows the
 * cancel buttons.
 */
public class guadan implements Serializable {

    private static final long serialVersionUID = 1L;

    private double limitPrice;
    private int volume;
    private EnumList.MLSideType direction;
    private String contractName;
    private int getVolumeTraded;
    private String insertDateTime;
    private String localOrderNo;
    private String commodityNo;
    private String exchangeNo;
    private int marketDot;
    private boolean isopen;

    public guadan(double limitPrice, int volume, EnumList.MLSideType direction, String contractName, int volumeTraded,
                  String insertDateTime, String localOrderNo, String commodityNo, String exchangeNo, int marketDot) {
        this.limitPrice = limitPrice;
        this.volume = volume;
        this.direction = direction;
        this.contractName = contractName;
        this.getVolumeTraded = volumeTraded;
        this.insertDateTime = insertDateTime;
        this.localOrderNo = localOrderNo;
        this.commodityNo = commodityNo;
        this.exchangeNo = exchangeNo;
        this.marketDot = marketDot;
    }

    public double getLimitPrice() {
        return limitPrice;
    }

    public int getVolume() {
        return volume;
    }

    public EnumList.MLSideType getDirection() {
        return direction;
    }

    public String getContractName() {
        return contractName;
    }

    public int getGetVolumeTraded() {
        return getVolumeTraded;
    }

    public String getInsertDateTime() {
        return insertDateTime;
    }

    public String getLocalOrderNo() {
        return localOrderNo;
    }

    public String getCommodityNo() {
        return commodityNo;
    }

    public String getExchangeNo() {
        return exchangeNo;
    }

    public int getMarketDot() {
        return marketDot;
    }

    public boolean isIsopen() {
        return isopen;
    }

    public void setIsopen(boolean isopen) {
        this.isopen = isopen;
    }

}
