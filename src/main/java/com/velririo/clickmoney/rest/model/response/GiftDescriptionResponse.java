/*
 * A gift's description from desc and its expiry from expire_time; expireTime is 0 when that key is
 * missing.
 */
package com.velririo.clickmoney.rest.model.response;

import com.google.gson.annotations.SerializedName;
import com.velririo.clickmoney.model.Base;

public class GiftDescriptionResponse extends Base {

    @SerializedName("desc")
    public String description;

    @SerializedName("expire_time")
    public long expireTime;

}
