// Replacement for Unity Ads (com.unity3d.ads:unity-ads, monetization API), which no registry
// serves: an ad service stand-in that is ready once initialized and whose "shown" ad finishes at
// once as completed, so the app's own flow runs. Only the members this app calls.
package com.unity3d.services;

public final class UnityServices {

    /**
     * The stand-in never fails, so there are no errors to report.
     */
    public enum UnityServicesError {
    }

    private UnityServices() {
    }
}
