package com.velririo.clickmoney.rest.model;

import com.google.gson.annotations.SerializedName;

/**
 * Element of the friend and friend-request lists: the other user.
 */
public class Friend {

    @SerializedName("user_no")
    public String userNo;
    public String name;
    @SerializedName("img_profile")
    public String avatarUrl;

}
