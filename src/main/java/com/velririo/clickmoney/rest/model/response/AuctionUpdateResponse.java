package com.velririo.clickmoney.rest.model.response;

import com.google.gson.annotations.SerializedName;
import com.velririo.clickmoney.model.Auction;
import com.velririo.clickmoney.model.Base;

/**
 * Status 2 means the item was already sold and could not be changed.
 */
public class AuctionUpdateResponse extends Base {

    @SerializedName("item")
    private Auction.AuctionItem item;

    public Auction.AuctionItem getItem() {
        return item;
    }

}
