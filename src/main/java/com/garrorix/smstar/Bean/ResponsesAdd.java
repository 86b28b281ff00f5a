package com.garrorix.smstar.Bean;

import com.google.gson.annotations.SerializedName;

/**
 * Reply {Ret, Msg, Data} of BindBankCard; Ret 0 means the card is bound. Data is whatever the
 * server sends; the screen does not read into it.
 */
public class ResponsesAdd {

    @SerializedName("Ret")
    private int ret;

    @SerializedName("Msg")
    private String msg;

    @SerializedName("Data")
    private Object data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }
}
