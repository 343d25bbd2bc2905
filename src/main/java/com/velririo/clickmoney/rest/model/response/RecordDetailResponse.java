/*
 * Record detail: the Serial read from the JSON key item, beside the Base envelope.
 */
package com.velririo.clickmoney.rest.model.response;

import com.google.gson.annotations.SerializedName;
import com.velririo.clickmoney.model.Base;
import com.velririo.clickmoney.rest.model.Serial;

public class RecordDetailResponse extends Base {

    @SerializedName("item")
    public Serial serial;

}
