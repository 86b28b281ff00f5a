package com.garrorix.smstar.Bean;

import com.google.gson.annotations.SerializedName;

/**
 * The signature block of a user-centre request: Sign is the digest of Nonstr + TimeStamp + the
 * secret key from the login (AppConfig.digest). The request beans' nested SignBean classes are
 * this same JSON object.
 */
public class Sign {

    // Seconds since the epoch.
    @SerializedName("TimeStamp")
    private int timeStamp;

    @SerializedName("Nonstr")
    private String nonstr;

    @SerializedName("Sign")
    private String sign;

    public void setTimeStamp(int timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setNonstr(String nonstr) {
        this.nonstr = nonstr;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
