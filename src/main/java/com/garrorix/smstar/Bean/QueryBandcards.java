/*
 * Gson fills ret and the card list from the reply. When Data is absent, getData returns null
 * rather than an empty list, so callers must check before iterating.
 */
package com.garrorix.smstar.Bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply {Ret, Data: [{CardNO}]} of QueryBankCards: the user's bound bank cards.
 */
public class QueryBandcards {

    @SerializedName("Ret")
    private int ret;

    @SerializedName("Data")
    private List<DataBean> data;

    public int getRet() {
        return ret;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Static so Gson can create each card entry without an enclosing instance.
     */
    public static class DataBean {

        @SerializedName("CardNO")
        private String cardNO;

        public String getCardNO() {
            return cardNO;
        }
    }
}
