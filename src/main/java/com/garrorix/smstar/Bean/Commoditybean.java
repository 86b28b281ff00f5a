package com.garrorix.smstar.Bean;

import java.io.Serializable;

/**
 * Order settings of one commodity: its tick (price), the over-price points added to or taken
 * from the counter price for a 超价 order (superprice) and the default lots (volume). set and
 * setVolume tell whether the user saved the points and the lots on the settings screens; until
 * then the app defaults apply.
 */
public class Commoditybean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String exchangeno;
    private String commodityno;
    private String commodityname;
    private float price;
    private int superprice;
    private int volume;
    private boolean set;
    private boolean setVolume;

    public String getExchangeno() {
        return exchangeno;
    }

    public void setExchangeno(String exchangeno) {
        this.exchangeno = exchangeno;
    }

    public String getCommodityno() {
        return commodityno;
    }

    public void setCommodityno(String commodityno) {
        this.commodityno = commodityno;
    }

    public String getCommodityname() {
        return commodityname;
    }

    public void setCommodityname(String commodityname) {
        this.commodityname = commodityname;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getSuperprice() {
        return superprice;
    }

    public void setSuperprice(int superprice) {
        this.superprice = superprice;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public boolean isSet() {
        return set;
    }

    public void setSet(boolean set) {
        this.set = set;
    }

    public boolean isSetVolume() {
        return setVolume;
    }

    public void setSetVolume(boolean setVolume) {
        this.setVolume = setVolume;
    }

}
