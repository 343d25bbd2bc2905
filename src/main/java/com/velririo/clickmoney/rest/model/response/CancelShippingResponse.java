package com.velririo.clickmoney.rest.model.response;

import com.google.gson.annotations.SerializedName;
import com.velririo.clickmoney.model.Base;

/**
 * newStatus is the item's status after the shipping was cancelled.
 */
public class CancelShippingResponse extends Base {

    @SerializedName("new_status")
    public int newStatus;

}
