package com.velririo.clickmoney.event;

/**
 * Posted after a coupon or upgrade code was redeemed.
 */
public class CouponUpgraded {
}
