package com.velririo.clickmoney.screen.mission.api;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.velririo.clickmoney.R;
import com.velririo.clickmoney.screen.CommonLightActivity;

/**
 * Hosts PaymentVerifySubmitFragment. The intent's extras, key_offer_no among them, become the
 * fragment's arguments. Back walks the web page history before closing the screen.
 */
public class PaymentVerifySubmitActivity extends CommonLightActivity {

    @Override
    protected Fragment onCreateFragment(Intent intent) {
        return new PaymentVerifySubmitFragment();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.root);
        if (fragment instanceof PaymentVerifySubmitFragment
                && ((PaymentVerifySubmitFragment) fragment).canGoBack()) {
            ((PaymentVerifySubmitFragment) fragment).goBack();
        } else {
            super.onBackPressed();
        }
    }
}
