package com.garrorix.smstar.Bean;

import com.google.gson.annotations.SerializedName;

/**
 * Reply {Ret, Msg, Data} of UpLoadPhoto and SubmitInfoForManNew; after an upload, Data is the
 * server path of the stored file.
 */
public class RequesonNew {

    @SerializedName("Ret")
    private int ret;

    @SerializedName("Msg")
    private String msg;

    @SerializedName("Data")
    private String data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
