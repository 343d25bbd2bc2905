// Replacement for Google Analytics (play-services-analytics-impl), which no registry serves: the
// service ReferrerReceiver forwards the install referrer to. The stand-in records nothing and
// stops at once.
package com.google.android.gms.analytics;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class CampaignTrackingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("CampaignTracking", "referrer=" + (intent != null ? intent.getStringExtra("referrer") : null));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
