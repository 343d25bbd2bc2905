package com.velririo.clickmoney.event;

/**
 * Posted after a wish was created or removed, so the wish lists reload.
 */
public class AuctionWishReloadList {
}
