// Replacement for Fabric, which no registry serves: a stand-in that starts nothing. Only the
// members this app calls.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static Fabric instance;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Object... kits) {
        if (instance == null) {
            instance = new Fabric();
            Log.i("Fabric", "stand-in: " + kits.length + " kit(s), nothing is reported");
        }
        return instance;
    }
}
