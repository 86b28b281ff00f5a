package com.garrorix.smstar.Bean;

import com.google.gson.annotations.SerializedName;

/**
 * Reply {Ret} of SubmitInfoForManNew as the bank-card and form submissions read it.
 */
public class Requeson {

    @SerializedName("Ret")
    private int ret;

    public int getRet() {
        return ret;
    }
}
