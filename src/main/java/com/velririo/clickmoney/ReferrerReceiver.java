/*
 * Handles the install-referrer broadcast from the Play Store. It stores the referrer string in
 * preferences and passes it to the analytics CampaignTrackingService. The decoded form is computed
 * only for the log line.
 */
package com.velririo.clickmoney;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingService;
import com.velririo.clickmoney.util.PrefsHelper;

import java.net.URLDecoder;

public class ReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other exception ends handling before the referrer is stored or forwarded; a malformed
        // percent sequence only makes the log line show the raw referrer as the decoded one.
        try {
            if (intent == null)
                return;
            // Only the INSTALL_REFERRER action is processed. A null action throws
            // NullPointerException here, which the outer catch absorbs.
            if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
                String referrer = intent.getStringExtra("referrer");
                if (referrer != null) {
                    String decoded;
                    try {
                        decoded = URLDecoder.decode(referrer, "UTF-8");
                    } catch (Exception e) {
                        decoded = referrer;
                    }
                    Log.i("magic", "ReferrerReceiver.onReceive(Context, Intent)\nRaw referrer: " + referrer + "\nReferrer: " + decoded);
                    // The raw, undecoded referrer is stored. An empty string is not stored but is
                    // still forwarded below.
                    if (!TextUtils.isEmpty(referrer)) {
                        PrefsHelper.storeReferrer(context, referrer);
                        Log.i("magic", "referrer stored: " + referrer);
                    }
                    // Forwarding happens for any non-null referrer, including an empty one.
                    Intent i = new Intent(context, CampaignTrackingService.class);
                    i.putExtra("referrer", referrer);
                    context.startService(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
