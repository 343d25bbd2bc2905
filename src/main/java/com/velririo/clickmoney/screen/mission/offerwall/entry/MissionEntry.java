package com.velririo.clickmoney.screen.mission.offerwall.entry;

/**
 * One row of the mission wall. launch runs when the row is tapped; the lifecycle calls follow the
 * hosting fragment's.
 */
public interface MissionEntry {

    void launch();

    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onUserDataChanged();
}
