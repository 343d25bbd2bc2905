package com.velririo.clickmoney.event;

/**
 * Posted after a featured (CPA) mission step was completed or submitted for review.
 */
public class CpaMissionComplete {
}
