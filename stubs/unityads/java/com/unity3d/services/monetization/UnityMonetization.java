// Replacement for Unity Ads (com.unity3d.ads:unity-ads, monetization API), which no registry
// serves: an ad service stand-in that is ready once initialized and whose "shown" ad finishes at
// once as completed, so the app's own flow runs. Only the members this app calls.
package com.unity3d.services.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class UnityMonetization {

    /**
     * The stand-in's placements are always ready and never change state.
     */
    public enum PlacementContentState {
    }

    private static final Map<String, ShowAdPlacementContent> placements = new LinkedHashMap<>();
    private static boolean initialized;

    private UnityMonetization() {
    }

    /**
     * Marks the service ready and tells the listener, on the main thread, that every placement
     * asked for so far is ready.
     */
    public static synchronized void initialize(Activity activity, String gameId,
                                               final IUnityMonetizationListener listener, boolean testMode) {
        initialized = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<ShowAdPlacementContent> ready;
                synchronized (UnityMonetization.class) {
                    ready = new ArrayList<>(placements.values());
                }
                for (ShowAdPlacementContent content : ready) {
                    listener.onPlacementContentReady(content.getPlacementId(), content);
                }
            }
        });
    }

    public static synchronized boolean isReady(String placementId) {
        content(placementId);
        return initialized;
    }

    public static synchronized PlacementContent getPlacementContent(String placementId) {
        return content(placementId);
    }

    private static ShowAdPlacementContent content(String placementId) {
        ShowAdPlacementContent content = placements.get(placementId);
        if (content == null) {
            content = new ShowAdPlacementContent(placementId);
            placements.put(placementId, content);
        }
        return content;
    }
}
