package com.garrorix.smstar.Bean;

import com.google.gson.annotations.SerializedName;

/**
 * Reply {Ret, Msg, Data: {BindPhone}} of GetUserInfo; Ret 0 means success.
 */
public class InsUserData {

    @SerializedName("Ret")
    private int ret;

    @SerializedName("Msg")
    private String msg;

    @SerializedName("Data")
    private DataBean data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        // null while the user has bound no phone.
        @SerializedName("BindPhone")
        private String bindPhone;

        public String getBindPhone() {
            return bindPhone;
        }
    }
}
