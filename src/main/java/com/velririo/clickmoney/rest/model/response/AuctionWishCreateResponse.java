package com.velririo.clickmoney.rest.model.response;

import com.google.gson.annotations.SerializedName;
import com.velririo.clickmoney.model.Base;

public class AuctionWishCreateResponse extends Base {

    // 1 means the new wish waits for review
    @SerializedName("verify")
    private int bitVerify;

    public boolean needVerify() {
        return bitVerify == 1;
    }

}
