/*
 * Response of getWishDetail: the Base envelope plus the wish, read from the JSON key item.
 */
package com.velririo.clickmoney.rest.model.response;

import com.google.gson.annotations.SerializedName;
import com.velririo.clickmoney.model.Base;
import com.velririo.clickmoney.rest.model.AuctionWish;

public class AuctionWishDetailResponse extends Base {

    @SerializedName("item")
    public AuctionWish wishItem;

}
