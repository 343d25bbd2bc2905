package com.velririo.clickmoney.rest.model;

/**
 * Element of the friend and friend-request lists. No screen in this tree reads its fields.
 */
public class Friend {
}
