/*
 * Write-only upload body: setters fill the two fields and there are no getters, so Gson's
 * serializer reads the fields directly and names them ErrorID and ErrorMsg.
 */
package com.garrorix.smstar.Bean;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a running-log upload: {ErrorID, ErrorMsg}.
 */
public class ErrorData {

    @SerializedName("ErrorID")
    private String errorID;

    @SerializedName("ErrorMsg")
    private String errorMsg;

    public void setErrorID(String errorID) {
        this.errorID = errorID;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
