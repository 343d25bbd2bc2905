package com.velririo.clickmoney.rest.model;

import com.google.gson.annotations.SerializedName;

/**
 * An account bound to a device or a Facebook id. timestamp is the last login, in seconds.
 */
public class UserAccount {

    @SerializedName("device_id")
    public String deviceId;
    @SerializedName("time_login")
    public long timestamp;
    public String model;
    @SerializedName("img_profile")
    public String imgUrl;
    public String name;
    public String email;
    public int points;

}
