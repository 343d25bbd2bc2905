/*
 * A gift as Gson fills it. The JSON key points lands in price, and the int available becomes a
 * boolean through isAvailable.
 */
package com.velririo.clickmoney.rest.model;

import com.google.gson.annotations.SerializedName;

public class GiftItem {

    @SerializedName("no")
    private long no;

    @SerializedName("name")
    private String name;

    @SerializedName("points")
    private int price;

    @SerializedName("img_url")
    private String imgUrl;

    @SerializedName("available")
    private int available;

    public long getNo() {
        return no;
    }

    public String getName() {
        return name;
    }

    public int getPrice() {
        return price;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    /**
     * Only 1 means available; 0 or a missing key gives false.
     */
    public boolean isAvailable() {
        return available == 1;
    }

}
