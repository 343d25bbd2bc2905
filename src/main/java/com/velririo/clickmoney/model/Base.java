package com.velririo.clickmoney.model;

import com.google.gson.annotations.SerializedName;
import com.velririo.clickmoney.rest.model.ResponseError;

/**
 * Common envelope of every server response: "status" (1 = ok), "reason" (text shown on failure)
 * and, on failure, "error" ({code, msg}).
 */
public class Base {

    private static final String KEY_STATUS = "status";
    private static final String KEY_REASON = "reason";
    private static final String KEY_ERROR = "error";

    @SerializedName(KEY_STATUS)
    private int status;

    @SerializedName(KEY_REASON)
    private String reason;

    @SerializedName(KEY_ERROR)
    private ResponseError error;

    public int getStatus() {
        return status;
    }

    public String getReason() {
        return reason;
    }

    public ResponseError getError() {
        return error;
    }

    public boolean success() {
        return status == 1;
    }

}
