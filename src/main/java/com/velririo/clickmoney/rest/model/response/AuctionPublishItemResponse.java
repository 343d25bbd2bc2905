/*
 * Response of publishNonSerialItem. Beside the Base envelope, it holds the review flag and the
 * product number under product_no.
 */
package com.velririo.clickmoney.rest.model.response;

import com.google.gson.annotations.SerializedName;
import com.velririo.clickmoney.model.Base;

public class AuctionPublishItemResponse extends Base {

    // 1 means the new item waits for review
    @SerializedName("verify")
    private int bitVerify;

    @SerializedName("product_no")
    private String productNo;

    /**
     * 0 or a missing verify key gives false.
     */
    public boolean needVerify() {
        return bitVerify == 1;
    }

    public String getProductNo() {
        return productNo;
    }

}
