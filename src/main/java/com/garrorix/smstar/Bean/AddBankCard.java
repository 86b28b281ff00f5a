/*
 * Builds the JSON body for binding a bank card: the caller fills a DataBean through its setters,
 * attaches it and a signature with setData and setSign, and Gson writes them under the "Data" and
 * "Sign" keys.
 */
package com.garrorix.smstar.Bean;

import com.google.gson.annotations.SerializedName;

/**
 * Request body {Data: {...card...}, Sign} of BindBankCard.
 */
public class AddBankCard {

    /**
     * Stays null until setData is called; with Gson's default settings a null field is left out,
     * so the body then has no Data key.
     */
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

    /**
     * The card fields have setters but no getters, so they leave this class only through
     * serialization.
     */
    public static class DataBean {

        @SerializedName("BankAccountName")
        private String bankAccountName;

        @SerializedName("BankName")
        private String bankName;

        /**
         * The JSON key uses the server's spelling, CardNO; changing the annotation changes what
         * the server receives.
         */
        @SerializedName("CardNO")
        private String cardNO;

        @SerializedName("CityName")
        private String cityName;

        // Code of the city picked in the branch search.
        @SerializedName("PaymNumb")
        private String paymNumb;

        @SerializedName("ProvinceName")
        private String provinceName;

        @SerializedName("SubbranchName")
        private String subbranchName;

        public void setBankAccountName(String bankAccountName) {
            this.bankAccountName = bankAccountName;
        }

        public void setBankName(String bankName) {
            this.bankName = bankName;
        }

        public void setCardNO(String cardNO) {
            this.cardNO = cardNO;
        }

        public void setCityName(String cityName) {
            this.cityName = cityName;
        }

        public void setPaymNumb(String paymNumb) {
            this.paymNumb = paymNumb;
        }

        public void setProvinceName(String provinceName) {
            this.provinceName = provinceName;
        }

        public void setSubbranchName(String subbranchName) {
            this.subbranchName = subbranchName;
        }
    }

    /**
     * Adds nothing to Sign.
     */
    public static class SignBean extends Sign {
    }
}
