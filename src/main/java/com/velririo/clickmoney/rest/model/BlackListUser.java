/*
 * Row of the list returned by getBlackListUsers; reason is read from the server's reason key.
 */
package com.velririo.clickmoney.rest.model;

import com.google.gson.annotations.SerializedName;

public class BlackListUser {

    @SerializedName("user_no")
    public String userNo;
    public String name;
    @SerializedName("img_profile")
    public String avatarUrl;
    public String reason;

}
