/*
 * Extends Base with one UserInfo that Gson reads from the JSON key info; null if absent.
 */
package com.velririo.clickmoney.socket.model.response;

import com.google.gson.annotations.SerializedName;
import com.velririo.clickmoney.model.Base;

public class UserInfoResponse extends Base {

    private static final String KEY_INFO = "info";

    @SerializedName(KEY_INFO)
    public UserInfo info;

}
