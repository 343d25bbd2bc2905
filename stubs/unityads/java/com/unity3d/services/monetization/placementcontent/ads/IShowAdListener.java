// Replacement for Unity Ads (com.unity3d.ads:unity-ads, monetization API), which no registry
// serves: an ad service stand-in that is ready once initialized and whose "shown" ad finishes at
// once as completed, so the app's own flow runs. Only the members this app calls.
package com.unity3d.services.monetization.placementcontent.ads;

import com.unity3d.ads.UnityAds;

public interface IShowAdListener {
    void onAdStarted(String placementId);

    void onAdFinished(String placementId, UnityAds.FinishState finishState);
}
