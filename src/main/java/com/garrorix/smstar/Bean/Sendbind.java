package com.garrorix.smstar.Bean;

import com.google.gson.annotations.SerializedName;

/**
 * Request body {Data: {Code, Phone}, Sign} of BindPhone: the phone number and the SMS code sent
 * to it.
 */
public class Sendbind {

    @SerializedName("Data")
    private DataBean data;

    @SerializedName("Sign")
    private SignBean sign;

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setSign(SignBean sign) {
        this.sign = sign;
    }

    public static class DataBean {

        @SerializedName("Code")
        private String code;

        @SerializedName("Phone")
        private String phone;

        public void setCode(String code) {
            this.code = code;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }

    public static class SignBean extends Sign {
    }
}
