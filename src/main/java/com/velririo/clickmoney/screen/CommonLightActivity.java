/*
 * Supplies the light layout to CommonBaseActivity through getLayoutResId. Once the base onCreate
 * has run, it recolors the toolbar title dark.
 */
package com.velririo.clickmoney.screen;

import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.velririo.clickmoney.R;
import com.velririo.common.CommonBaseActivity;

public class CommonLightActivity extends CommonBaseActivity {
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_light;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar is read only after super.onCreate. A null toolbar is skipped.
        if (mToolbar != null) {
            // 設定工具列的文字顏色
            mToolbar.setTitleTextColor(ContextCompat.getColor(CommonLightActivity.this, R.color.text_dark_05));
        }
    }
}
