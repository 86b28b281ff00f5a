package com.garrorix.smstar.Bean;

import com.google.gson.annotations.SerializedName;

/**
 * Request body {Sign} of the calls that carry no data, e.g. QueryBankCards.
 */
public class Signs {

    @SerializedName("Sign")
    private SignBean sign;

    public void setSign(SignBean sign) {
        this.sign = sign;
    }

    public static class SignBean extends Sign {
    }
}
