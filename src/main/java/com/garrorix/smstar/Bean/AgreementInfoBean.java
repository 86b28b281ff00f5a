/*
 * Plain serializable holder for one position row, with no checks, no derived values and no state
 * shared between instances. Each getter and setter reads or writes one field directly. The
 * 19-argument constructor fills the contract keys, prices, volume and profit fields in one call.
 * contractSize and every field after it are left at their Java defaults, and only setters fill
 * them later. Nothing recomputes v, yljc or fdyk, so code that changes a price or the volume must
 * set those fields as well.
 */
package com.garrorix.smstar.Bean;

import java.io.Serializable;

/**
 * One position of the order board: a contract held in one direction (number 1 buy, 2 sell), with
 * its volume, open price, last price, margin (one), floating profit (fdyk) and the split
 * stop-profit/stop-loss settings of the split screens. The fields ending in 1 are the position's
 * contract keys; v is volume times open price, yljc the last-minus-open price difference, small
 * the tick size and s the key of the position group the row was built from.
 */
public class AgreementInfoBean implements Serializable {

    /**
     * Kept fixed at 1 so Java serialization still accepts streams written before a compatible
     * field change; changing the value makes previously serialized rows fail to read back with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String commodityType;
    /**
     * Stored as given and never computed here: volume 3 at open price 100.5 reads 301.5 only if
     * the caller passes 301.5, and setVolume1 or setPrice1 leave it unchanged.
     */
    private double v;
    private String commodityNo1;
    private String contractNo;
    private String exchangeNo1;
    private String s;
    private double one;
    private double lastPrice1;
    private double price1;
    private int volume1;
    /**
     * Floating profit as supplied by the caller; it does not follow lastPrice1 on its own, so a
     * new last price needs a matching setFdyk.
     */
    private double fdyk;
    /**
     * Direction code kept as a plain int; the constructor and setNumber accept any value, not only
     * 1 and 2.
     */
    private int number;
    private String contractName;
    /**
     * Also not derived: with price1 100 and lastPrice1 102 it reads 2 only after setYljc(2), and
     * it keeps its old value when only setLastPrice1 is called.
     */
    private double yljc;
    private String contractNo1;
    private String currencyNo;
    private String exchangeName;
    private double small;
    private String localPositionNo;
    /**
     * The constructor does not take contractSize or any field after it, so a row built with it
     * holds 0, 0.0, false or null in these until the matching setter runs.
     */
    private double contractSize;
    private int marketDot;
    private double tradeRate;
    private String tradeDay;
    private String positionDateTime;
    /**
     * todayVolume and yesterdayVolume are stored independently of volume1; no code here keeps
     * their sum equal to it.
     */
    private int todayVolume;
    private int yesterdayVolume;
    /**
     * The three flags start false in both constructors and change only through their setters.
     */
    private boolean open;
    private boolean setLossAndSurplus;
    private boolean legalPrice;
    private String orderType;
    private String timeCodition;
    /**
     * The stop prices default to 0.0 and have no link to setLossAndSurplus; setting a price does
     * not turn that flag on, and clearing the flag does not reset the prices.
     */
    private double stopSurpPrice;
    private double stopLossPrice;
    private double floss;

    /**
     * Leaves every field at its default, so strings read null and numbers zero until set.
     */
    public AgreementInfoBean() {
    }

    /**
     * Argument order must match the fields exactly. one, lastPrice1 and price1 are three doubles
     * in a row, and contractNo1, currencyNo and exchangeName are three strings in a row, so
     * swapped arguments compile without error and silently land in the wrong fields.
     */
    public AgreementInfoBean(String commodityType, double v, String commodityNo1, String contractNo, String exchangeNo1,
                             String s, double one, double lastPrice1, double price1, int volume1, double fdyk,
                             int number, String contractName, double yljc, String contractNo1, String currencyNo,
                             String exchangeName, double small, String localPositionNo) {
        this.commodityType = commodityType;
        this.v = v;
        this.commodityNo1 = commodityNo1;
        this.contractNo = contractNo;
        this.exchangeNo1 = exchangeNo1;
        this.s = s;
        this.one = one;
        this.lastPrice1 = lastPrice1;
        this.price1 = price1;
        this.volume1 = volume1;
        this.fdyk = fdyk;
        this.number = number;
        this.contractName = contractName;
        this.yljc = yljc;
        this.contractNo1 = contractNo1;
        this.currencyNo = currencyNo;
        this.exchangeName = exchangeName;
        this.small = small;
        this.localPositionNo = localPositionNo;
    }

    public String getCommodityType() {
        return commodityType;
    }

    public void setCommodityType(String commodityType) {
        this.commodityType = commodityType;
    }

    public double getV() {
        return v;
    }

    public void setV(double v) {
        this.v = v;
    }

    public String getCommodityNo1() {
        return commodityNo1;
    }

    public void setCommodityNo1(String commodityNo1) {
        this.commodityNo1 = commodityNo1;
    }

    public String getContractNo() {
        return contractNo;
    }

    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
    }

    public String getExchangeNo1() {
        return exchangeNo1;
    }

    public void setExchangeNo1(String exchangeNo1) {
        this.exchangeNo1 = exchangeNo1;
    }

    public String getS() {
        return s;
    }

    public void setS(String s) {
        this.s = s;
    }

    public double getOne() {
        return one;
    }

    public void setOne(double one) {
        this.one = one;
    }

    public double getLastPrice1() {
        return lastPrice1;
    }

    public void setLastPrice1(double lastPrice1) {
        this.lastPrice1 = lastPrice1;
    }

    public double getPrice1() {
        return price1;
    }

    public void setPrice1(double price1) {
        this.price1 = price1;
    }

    public int getVolume1() {
        return volume1;
    }

    public void setVolume1(int volume1) {
        this.volume1 = volume1;
    }

    public double getFdyk() {
        return fdyk;
    }

    public void setFdyk(double fdyk) {
        this.fdyk = fdyk;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getContractName() {
        return contractName;
    }

    public void setContractName(String contractName) {
        this.contractName = contractName;
    }

    public double getYljc() {
        return yljc;
    }

    public void setYljc(double yljc) {
        this.yljc = yljc;
    }

    public String getContractNo1() {
        return contractNo1;
    }

    public void setContractNo1(String contractNo1) {
        this.contractNo1 = contractNo1;
    }

    public String getCurrencyNo() {
        return currencyNo;
    }

    public void setCurrencyNo(String currencyNo) {
        this.currencyNo = currencyNo;
    }

    public String getExchangeName() {
        return exchangeName;
    }

    public void setExchangeName(String exchangeName) {
        this.exchangeName = exchangeName;
    }

    public double getSmall() {
        return small;
    }

    public void setSmall(double small) {
        this.small = small;
    }

    public String getLocalPositionNo() {
        return localPositionNo;
    }

    public void setLocalPositionNo(String localPositionNo) {
        this.localPositionNo = localPositionNo;
    }

    public double getContractSize() {
        return contractSize;
    }

    public void setContractSize(double contractSize) {
        this.contractSize = contractSize;
    }

    public int getMarketDot() {
        return marketDot;
    }

    public void setMarketDot(int marketDot) {
        this.marketDot = marketDot;
    }

    public double getTradeRate() {
        return tradeRate;
    }

    public void setTradeRate(double tradeRate) {
        this.tradeRate = tradeRate;
    }

    public String getTradeDay() {
        return tradeDay;
    }

    public void setTradeDay(String tradeDay) {
        this.tradeDay = tradeDay;
    }

    public String getPositionDateTime() {
        return positionDateTime;
    }

    public void setPositionDateTime(String positionDateTime) {
        this.positionDateTime = positionDateTime;
    }

    public int getTodayVolume() {
        return todayVolume;
    }

    public void setTodayVolume(int todayVolume) {
        this.todayVolume = todayVolume;
    }

    public int getYesterdayVolume() {
        return yesterdayVolume;
    }

    public void setYesterdayVolume(int yesterdayVolume) {
        this.yesterdayVolume = yesterdayVolume;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public boolean isSetLossAndSurplus() {
        return setLossAndSurplus;
    }

    public void setSetLossAndSurplus(boolean setLossAndSurplus) {
        this.setLossAndSurplus = setLossAndSurplus;
    }

    public boolean isLegalPrice() {
        return legalPrice;
    }

    public void setLegalPrice(boolean legalPrice) {
        this.legalPrice = legalPrice;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getTimeCodition() {
        return timeCodition;
    }

    public void setTimeCodition(String timeCodition) {
        this.timeCodition = timeCodition;
    }

    public double getStopSurpPrice() {
        return stopSurpPrice;
    }

    public void setStopSurpPrice(double stopSurpPrice) {
        this.stopSurpPrice = stopSurpPrice;
    }

    public double getStopLossPrice() {
        return stopLossPrice;
    }

    public void setStopLossPrice(double stopLossPrice) {
        this.stopLossPrice = stopLossPrice;
    }

    public double getFloss() {
        return floss;
    }

    /**
     * Set on its own; nothing here derives it from fdyk or the stop prices.
     */
    public void setFloss(double floss) {
        this.floss = floss;
    }

}
