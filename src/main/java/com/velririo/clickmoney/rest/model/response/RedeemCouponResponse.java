package com.velririo.clickmoney.rest.model.response;

import com.google.gson.annotations.SerializedName;
import com.velririo.clickmoney.model.Base;

/**
 * beforeCount and afterCount are shown in the success dialog; a bonusCredit above 0 is announced
 * as extra points.
 */
public class RedeemCouponResponse extends Base {

    @SerializedName("before_count")
    public int beforeCount;

    @SerializedName("after_count")
    public int afterCount;

    @SerializedName("img_url")
    public String imgUrl;

    @SerializedName("bonus")
    public int bonusCredit;

}
