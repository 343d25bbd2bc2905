/*
 * The Coupon comes from the JSON key item, not coupon, beside the Base envelope.
 */
package com.velririo.clickmoney.rest.model.response;

import com.google.gson.annotations.SerializedName;
import com.velririo.clickmoney.model.Base;
import com.velririo.clickmoney.rest.model.Coupon;

public class GetCouponDetailResponse extends Base {

    @SerializedName("item")
    public Coupon coupon;

}
