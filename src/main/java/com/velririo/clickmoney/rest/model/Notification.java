package com.velririo.clickmoney.rest.model;

import com.google.gson.annotations.SerializedName;

/**
 * A main-host notification. itemNo is the id of whatever the type points at.
 */
public class Notification {

    public String type;
    @SerializedName("item_no")
    public String itemNo;
    public String title;
    @SerializedName("time")
    public long timestamp;

}
