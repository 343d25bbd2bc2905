package com.velririo.clickmoney.screen.mission.offerwall.entry;

/**
 * A rewarded-video row of the mission wall.
 */
public interface VideoMission extends MissionEntry {

    boolean isVideoReady();

    void onVideoAvailabilityChanged();

    void doWhenVideoNotReady();

    int getTitleResId();
}
