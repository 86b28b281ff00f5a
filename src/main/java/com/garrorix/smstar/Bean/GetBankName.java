/*
 * Read-only reply holder: Gson fills the fields by reflection from the capitalized JSON keys, and
 * the class offers only getters. data is null when a reply has no Data key, and each DataBean
 * pairs a code with its display name.
 */
package com.garrorix.smstar.Bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply {Ret, Msg, Data: [{Code, Name}]} shared by GetBankName, GetProvArea, GetCityArea and
 * GetOrgaName.
 */
public class GetBankName {

    @SerializedName("Ret")
    private int ret;

    @SerializedName("Msg")
    private String msg;

    @SerializedName("Data")
    private List<DataBean> data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        @SerializedName("Code")
        private String code;

        @SerializedName("Name")
        private String name;

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }
    }
}
