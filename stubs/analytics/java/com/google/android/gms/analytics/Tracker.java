// Replacement for Google Analytics (play-services-analytics-impl), which no registry serves: a
// stand-in that records nothing remotely; hits go to the device log only. Only the members this
// app calls.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private static final String TAG = "Tracker";

    private String screenName;

    Tracker() {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.d(TAG, "screen=" + screenName + " " + hit);
    }
}
