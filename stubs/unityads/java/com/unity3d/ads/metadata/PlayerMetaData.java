// Replacement for Unity Ads (com.unity3d.ads:unity-ads, monetization API), which no registry
// serves: an ad service stand-in that is ready once initialized and whose "shown" ad finishes at
// once as completed, so the app's own flow runs. Only the members this app calls.
package com.unity3d.ads.metadata;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PlayerMetaData {

    private final Map<String, Object> values = new HashMap<>();

    public PlayerMetaData(Context context) {
    }

    public void setServerId(String serverId) {
        values.put("server_id", serverId);
    }

    /**
     * The stand-in sends nothing; the values are only logged.
     */
    public void commit() {
        Log.d("UnityAds", "player metadata " + values);
    }
}
