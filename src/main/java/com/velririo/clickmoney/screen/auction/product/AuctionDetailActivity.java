/*
 * An activity that shows a single auction product by hosting AuctionDetailFragment. onCreate sends
 * a Google Analytics screen view after the base setup. The static helpers build intents carrying
 * the product number as a Long. One helper also carries an optional notification number; the other
 * carries a flag for showing the message button.
 */
package com.velririo.clickmoney.screen.auction.product;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velririo.clickmoney.Application;
import com.velririo.clickmoney.screen.CommonLightActivity;

public class AuctionDetailActivity extends CommonLightActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate runs first; the analytics hit is sent only afterwards.
        super.onCreate(savedInstanceState);
        sendGATrackEvent();
    }

    /**
     * Protected, so a subclass can replace or suppress the screen-view hit.
     */
    protected void sendGATrackEvent() {
        // The app's application class must be com.velririo.clickmoney.Application, or this cast
        // throws.
        Tracker tracker = ((Application)getApplication()).getTracker();
        tracker.setScreenName("市集商品頁面");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected Fragment onCreateFragment(Intent intent) {
        return new AuctionDetailFragment();
    }

    /**
     * Long.valueOf throws NumberFormatException for a null or non-numeric pno. The boxed Long goes
     * through putExtra's Serializable overload.
     */
    public static Intent getLaunchIntent(Context context, String pno, String notify_no) {
        Intent i = new Intent(context, AuctionDetailActivity.class);
        i.putExtra(AuctionDetailFragment.KEY_PNO, Long.valueOf(pno));
        // The notify_no extra is set only for non-empty values, so null and "" both leave it
        // absent.
        if(!TextUtils.isEmpty(notify_no)) {
            i.putExtra("notify_no", notify_no);
        }
        return i;
    }

    /**
     * This overload always writes the message-button flag and never writes notify_no.
     */
    public static Intent getLaunchIntent(Context context, String pno, boolean showMsgButton) {
        Intent i = new Intent(context, AuctionDetailActivity.class);
        i.putExtra(AuctionDetailFragment.KEY_PNO, Long.valueOf(pno));
        i.putExtra(AuctionDetailFragment.KEY_SHOW_MSG_BTN, showMsgButton);
        return i;
    }
}
