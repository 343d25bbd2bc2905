package com.velririo.clickmoney.screen.webview;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.velririo.clickmoney.R;
import com.velririo.clickmoney.screen.CommonLightActivity;
import com.velririo.common.BaseWebViewFragment;

/**
 * Shows the page of "key_url" in a BaseWebViewFragment, titled by "key_title". Back walks the
 * page history before closing the screen.
 */
public class WebViewActivity extends CommonLightActivity {

    @Override
    protected Fragment onCreateFragment(Intent intent) {
        return new BaseWebViewFragment();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.root);
        if (fragment instanceof BaseWebViewFragment && ((BaseWebViewFragment) fragment).canGoBack()) {
            ((BaseWebViewFragment) fragment).goBack();
        } else {
            super.onBackPressed();
        }
    }
}
