/*
 * Builds the forum login request. The app id sits at the top level, and every other credential and
 * device detail goes into a nested "user" object. SerializedName renames each Gson key.
 */
package com.velririo.clickmoney.rest.model.body;

import com.google.gson.annotations.SerializedName;

/**
 * 論壇登入用的HTTP BODY資料類別
 */

public class ForumLoginBody {
    @SerializedName("app_id")
    public String facebookAppId;

    @SerializedName("user")
    public LoginUser user;

    public ForumLoginBody(String facebookAppId, String facebookScopedUserId, String facebookAccessToken, String fcmId,
                          String uniqueIdentity, String pigUserId, String appVersion, String osVersion, String deviceModel) {
        this.facebookAppId = facebookAppId;
        // The nested object is created before any user field is assigned. Each argument is then
        // copied into it one to one.
        this.user = new LoginUser();
        user.facebookScopedUserId = facebookScopedUserId;
        user.facebookAccessToken = facebookAccessToken;
        user.fcmId = fcmId;
        user.uniqueIdentity = uniqueIdentity;
        user.pigUserId = pigUserId;
        user.appVersion = appVersion;
        user.osVersion = osVersion;
        user.deviceModel = deviceModel;
    }

    private class LoginUser {
        @SerializedName("open_id")
        String facebookScopedUserId;

        @SerializedName("token")
        String facebookAccessToken;

        @SerializedName("push_id")
        String fcmId;

        /**
         * The value passed as uniqueIdentity is sent under the key idfa.
         */
        @SerializedName("idfa")
        String uniqueIdentity;

        @SerializedName("pig_user_id")
        String pigUserId;

        @SerializedName("app_version")
        String appVersion;

        @SerializedName("os_version")
        String osVersion;

        @SerializedName("device_model")
        String deviceModel;

        /**
         * This value is fixed rather than taken from the constructor, so every login body reports
         * the device as android.
         */
        @SerializedName("device")
        String device = "android";


    }
}
