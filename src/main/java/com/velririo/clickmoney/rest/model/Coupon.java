/*
 * A coupon as Gson fills it, returned in GetCouponDetailResponse.
 */
package com.velririo.clickmoney.rest.model;

import com.google.gson.annotations.SerializedName;

public class Coupon {

    public String name;
    public String serial;
    public String password;
    @SerializedName("img_url")
    public String imgUrl;
    @SerializedName("redeem")
    private int used;

    /**
     * Only 1 counts as used; 0, 2 or a missing redeem key all read as unused.
     */
    public boolean isUsed() {
        return used == 1;
    }

}
