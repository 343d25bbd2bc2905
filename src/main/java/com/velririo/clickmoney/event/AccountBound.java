package com.velririo.clickmoney.event;

/**
 * Posted after the account has been bound to Facebook or Google.
 */
public class AccountBound {
}
