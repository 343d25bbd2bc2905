package com.velririo.clickmoney.rest.model;

import com.google.gson.annotations.SerializedName;

/**
 * A redeemed gift: its serial code, password and/or URL, plus the gift's display fields.
 */
public class Serial {

    @SerializedName("serial")
    private String id;
    @SerializedName("password")
    private String password;
    @SerializedName("url")
    private String url;

    @SerializedName("img_url")
    public String thumbnailUrl;
    public String name;
    public int points;
    @SerializedName("expire_time")
    public long expireTime;
    public String desc;

    public String getId() {
        return id;
    }

    public String getPassword() {
        return password;
    }

    public String getUrl() {
        return url;
    }

}
