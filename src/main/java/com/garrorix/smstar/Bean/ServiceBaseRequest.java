/*
 * Only Data is mapped, and Gson skips JSON keys that have no matching field. A Ret or Msg in the
 * reply is therefore dropped, and getData is null when Data is missing.
 */
package com.garrorix.smstar.Bean;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of GetInfoForMan: the user's real-name record in Data.
 */
public class ServiceBaseRequest {

    @SerializedName("Data")
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        @SerializedName("RealName")
        private String realName;

        /**
         * The field name differs from the key, so the mapping rests on the SerializedName value,
         * not on the field or getter name.
         */
        @SerializedName("IDCardNo")
        private String iDCardNo;

        public String getRealName() {
            return realName;
        }

        public String getIDCardNo() {
            return iDCardNo;
        }
    }
}
