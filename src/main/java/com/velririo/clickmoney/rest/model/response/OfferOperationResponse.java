/*
 * Result of an offer operation: the Base status plus expire_time, which is 0 when the key is
 * missing.
 */
package com.velririo.clickmoney.rest.model.response;

import com.google.gson.annotations.SerializedName;
import com.velririo.clickmoney.model.Base;

public class OfferOperationResponse extends Base {

    @SerializedName("expire_time")
    public long expireTime;

}
