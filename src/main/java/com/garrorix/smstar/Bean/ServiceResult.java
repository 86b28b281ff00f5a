package com.garrorix.smstar.Bean;

import com.google.gson.annotations.SerializedName;

/**
 * HTTP reply {Ret, Msg, Data}; Ret 0 means success.
 */
public class ServiceResult {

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

    /**
     * Real-name check state: Result 0 none, 1 passed, 2 in progress, 3 failed.
     */
    public static class DataBean {

        @SerializedName("Result")
        private int result;

        @SerializedName("Message")
        private String message;

        public int getResult() {
            return result;
        }

        public String getMessage() {
            return message;
        }
    }
}
