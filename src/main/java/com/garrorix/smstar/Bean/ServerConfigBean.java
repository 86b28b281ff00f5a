package com.garrorix.smstar.Bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Feature switches the server sends with the base data; kept by MarketCache.
 */
public class ServerConfigBean implements Serializable {

    private static final long serialVersionUID = 1L;

    // 0 shows the disconnect banner, any other value hides it.
    @SerializedName("Offlinetipdisabled")
    private int offlinetipdisabled;

    @SerializedName("HideFuncOfRegisterInsUser")
    private int hideFuncOfRegisterInsUser;

    @SerializedName("HideFuncOfResetInsUserPwd")
    private int hideFuncOfResetInsUserPwd;

    // 0 means the user does not rely on a phone number.
    @SerializedName("UserRelyPhone")
    private int userRelyPhone;

    // 0 hides the close-priority row and the today/yesterday columns.
    @SerializedName("InsideOrOutsideFlag")
    private int insideOrOutsideFlag;

    // 2 lets the user choose the main-contract display.
    @SerializedName("MainContractDisplay")
    private int mainContractDisplay;

    @SerializedName("IsNoLoginShouldLogout")
    private int isNoLoginShouldLogout;

    @SerializedName("TradingDay")
    private String tradingDay;

    // Query window of the balance bill, in days.
    @SerializedName("Getbalancebilldate")
    private int getbalancebilldate;

    public int getOfflinetipdisabled() {
        return offlinetipdisabled;
    }

    public int getHideFuncOfRegisterInsUser() {
        return hideFuncOfRegisterInsUser;
    }

    public int getHideFuncOfResetInsUserPwd() {
        return hideFuncOfResetInsUserPwd;
    }

    public int getUserRelyPhone() {
        return userRelyPhone;
    }

    public int getInsideOrOutsideFlag() {
        return insideOrOutsideFlag;
    }

    public int getMainContractDisplay() {
        return mainContractDisplay;
    }

    public int getIsNoLoginShouldLogout() {
        return isNoLoginShouldLogout;
    }

    public String getTradingDay() {
        return tradingDay;
    }

    public int getGetbalancebilldate() {
        return getbalancebilldate;
    }
}
