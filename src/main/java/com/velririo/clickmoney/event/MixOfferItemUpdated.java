package com.velririo.clickmoney.event;

/**
 * Posted after a mix offer was completed, so the mix offer list reloads.
 */
public class MixOfferItemUpdated {
}
