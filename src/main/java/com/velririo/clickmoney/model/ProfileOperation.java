/*
 * Reads and edits a user profile at /api/user/profile/{userNo}. A GET returns this class, with the
 * user, friend_status and ban fields filled by Gson. A POST of form fields returns a plain Base.
 * Both calls send the token in the Authorization header with a 20-second connect timeout, and both
 * return null on any exception.
 */
package com.velririo.clickmoney.model;

import com.velririo.clickmoney.Constants;

import android.text.TextUtils;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class ProfileOperation extends Base {

    /**
     * Ban flag value. It has the same number, 1, as STATUS_REQUEST_SENT but applies only to the
     * ban field.
     */
    private static final int STATUS_BANNED = 1;

    /**
     * Values of friend_status as returned by getFriendStatus.
     */
    public static final int STATUS_NORMAL = 0;
    public static final int STATUS_REQUEST_SENT = 1;
    public static final int STATUS_FRIEND = 2;
    public static final int STATUS_REQUEST_RECEIVED = 3;

    private static final String URL = Constants.host("main", "http://backend.example") + "/api/user/profile";
    private static final String KEY_FRIEND_STATUS = "friend_status";
    private static final String KEY_USER = "user";

    @SerializedName(KEY_FRIEND_STATUS)
    private int statusFriend; // 0: common user, 1: friend request sent, 2: friend, 3: friend request received

    @SerializedName("ban")
    private int statusBan;

    @SerializedName(KEY_USER)
    private User mUser;

    public int getFriendStatus() {
        return statusFriend;
    }

    /**
     * Only a ban value of exactly 1 counts as banned. A missing ban key leaves the field at 0,
     * which reads as not banned.
     */
    public boolean isBanned() {
        return statusBan == STATUS_BANNED;
    }

    public User getUser() {
        return mUser;
    }

    public static ProfileOperation getProfile(String token, long userNo) {

        StringBuilder urlBuilder = new StringBuilder();
        // For userNo 42 this gives /api/user/profile/42 on the base URL.
        urlBuilder.append(URL).append("/").append(userNo);

        try {
            HttpRequest request = HttpRequest.get(urlBuilder.toString());
            request.header("Authorization", token);
            request.connectTimeout(20000);

            String json = request.body();
            Gson gson = new Gson();
            return gson.fromJson(json, ProfileOperation.class);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Base editProfile(String token, long userNo, String name, String introduction, String imgUrl) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(URL).append("/").append(userNo);

        try {
            HttpRequest request = HttpRequest.post(urlBuilder.toString());
            request.connectTimeout(20000);

            // name, introduction and imgUrl are each sent only when non-null and non-empty, so
            // passing null or "" leaves that field out of the form. introduction is sent under the
            // key introduce.
            Map<String, String> formData = new HashMap<String, String>();
            if (!TextUtils.isEmpty(name)) {
                formData.put("name", name);
            }
            if (!TextUtils.isEmpty(introduction)) {
                formData.put("introduce", introduction);
            }

            if (!TextUtils.isEmpty(imgUrl)) {
                formData.put("img_url", imgUrl);
            }

            // The Authorization header is set before form, because form starts writing the request
            // body.
            String json = request.header("Authorization", token).form(formData).body();
            Gson gson = new Gson();
            return gson.fromJson(json, Base.class);

        } catch (Exception e) {
            return null;
        }
    }
}
