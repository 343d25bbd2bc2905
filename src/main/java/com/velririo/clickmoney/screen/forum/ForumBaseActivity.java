/*
 * Base for forum screens that loads the stored forum access token into ForumManager after the
 * parent's onCreate.
 */
package com.velririo.clickmoney.screen.forum;

import android.os.Bundle;

import com.velririo.common.CommonBaseActivity;

public class ForumBaseActivity extends CommonBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ForumManager.prepare(this);
    }

}
