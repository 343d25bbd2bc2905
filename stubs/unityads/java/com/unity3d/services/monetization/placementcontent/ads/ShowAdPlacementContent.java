// Replacement for Unity Ads (com.unity3d.ads:unity-ads, monetization API), which no registry
// serves: an ad service stand-in that is ready once initialized and whose "shown" ad finishes at
// once as completed, so the app's own flow runs. Only the members this app calls.
package com.unity3d.services.monetization.placementcontent.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.unity3d.ads.UnityAds;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

public class ShowAdPlacementContent extends PlacementContent {

    public ShowAdPlacementContent(String placementId) {
        super(placementId, "SHOW_AD");
    }

    /**
     * Shows no video: reports on the main thread that the ad started and then that it was
     * watched to the end.
     */
    public void show(Activity activity, final IShowAdListener listener) {
        Log.i("UnityAds", "stand-in ad shown for placement " + getPlacementId());
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdStarted(getPlacementId());
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFinished(getPlacementId(), UnityAds.FinishState.COMPLETED);
            }
        });
    }
}
