/*
 * Facebook login variant that asks only for the user_posts read permission and, once a token
 * arrives, stores it in preferences and finishes with RESULT_OK.
 */
package com.velririo.clickmoney.screen.mission.mix.auth;

import com.velririo.clickmoney.screen.auth.social.FacebookAuthActivity;
import com.velririo.clickmoney.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

public class FacebookPermissionActivity extends FacebookAuthActivity {
    @Override
    protected List<String> getReadPermissionList() {
        List<String> permissionList = new ArrayList<>();

        permissionList.add("user_posts");

        return permissionList;
    }

    @Override
    protected void onScopeIdObtained(String userId, String userToken, String userName) {
        PrefsHelper.storeFbToken(this, userToken);

        // RESULT_OK tells the launching screen that the token is stored.
        setResult(RESULT_OK);
        finish();
    }
}
