// Replacement for Unity Ads (com.unity3d.ads:unity-ads, monetization API), which no registry
// serves: an ad service stand-in that is ready once initialized and whose "shown" ad finishes at
// once as completed, so the app's own flow runs. Only the members this app calls.
package com.unity3d.services.monetization;

import com.unity3d.services.UnityServices;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

public interface IUnityMonetizationListener {
    void onPlacementContentReady(String placementId, PlacementContent placementContent);

    void onPlacementContentStateChange(String placementId, PlacementContent placementContent,
                                       UnityMonetization.PlacementContentState previousState,
                                       UnityMonetization.PlacementContentState newState);

    void onUnityServicesError(UnityServices.UnityServicesError error, String message);
}
