package com.velririo.clickmoney.event;

/**
 * Posted when the mission list should reload.
 */
public class MissionItemUpdated {
}
