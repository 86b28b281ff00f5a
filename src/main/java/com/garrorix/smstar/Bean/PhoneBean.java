package com.garrorix.smstar.Bean;

import com.google.gson.annotations.SerializedName;

/**
 * Reply {Ret, Msg} of BindPhone; Ret 0 means the phone is bound.
 */
public class PhoneBean {

    @SerializedName("Ret")
    private int ret;

    @SerializedName("Msg")
    private String msg;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }
}
