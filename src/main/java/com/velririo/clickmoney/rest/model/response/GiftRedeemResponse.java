package com.velririo.clickmoney.rest.model.response;

import com.google.gson.annotations.SerializedName;
import com.velririo.clickmoney.model.Base;
import com.velririo.clickmoney.rest.model.Serial;

/**
 * Status 2 means the redemption is waiting for review and carries no serial yet.
 */
public class GiftRedeemResponse extends Base {

    @SerializedName("item")
    public Serial serial;

}
