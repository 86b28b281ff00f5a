/*
 * Gson maps this class to the JSON body {"Data": {"UserType", "UserCode"}, "Sign": ...}, with the
 * key names taken from the SerializedName annotations.
 */
package com.garrorix.smstar.Bean;

import com.google.gson.annotations.SerializedName;

/**
 * Request body {Data: {UserType, UserCode}, Sign} of IsAuthed and GetInfoForMan.
 */
public class XUserModel {

    /**
     * Gson writes this field under "Data" whatever the Java field is named.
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

    public static class DataBean {

        @SerializedName("UserType")
        private int userType;

        @SerializedName("UserCode")
        private String userCode;

        public void setUserType(int userType) {
            this.userType = userType;
        }

        public void setUserCode(String userCode) {
            this.userCode = userCode;
        }
    }

    /**
     * Adds no fields, so the "Sign" object carries exactly the fields Sign declares.
     */
    public static class SignBean extends Sign {
    }
}
