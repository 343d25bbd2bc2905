package com.velririo.clickmoney.screen.billing;

import android.content.Intent;
import android.os.Bundle;

import com.velririo.clickmoney.Application;
import com.velririo.clickmoney.screen.CommonLightActivity;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.Checkout;

/**
 * Hosts BillingFragment (LaunchUtils.launchBillActivity) and the Checkout it buys through, which
 * lives as long as this activity.
 */
public class BillingActivity extends CommonLightActivity {

    private ActivityCheckout mCheckout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Made before super.onCreate: a restored BillingFragment attaches there and asks for it.
        mCheckout = Checkout.forActivity(this, Application.get().getBilling());
        mCheckout.start();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        mCheckout.stop();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The store's purchase screen answers here; the checkout hands it to its purchase flow.
        mCheckout.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    public ActivityCheckout getCheckout() {
        return mCheckout;
    }
}
