/*
 * Loads one page of the users invited by a given user: a GET with an offset and an optional user
 * number, parsed into userList. It returns null if the request or parsing throws.
 */
package com.velririo.clickmoney.model;

import com.velririo.clickmoney.Constants;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvitedListOperation extends Base{
    private static final String URL = Constants.host("main", "http://server.example") + "/api/activity/invitelist";

    @SerializedName("items")
    public List<InvitedUser> userList;

    public static class InvitedUser {
        @SerializedName("no")
        public String no;

        @SerializedName("name")
        public String userName;

        @SerializedName("img_profile")
        public String avatarUrl;

        /**
         * Filled from the JSON key time_login.
         */
        @SerializedName("time_login")
        public long lastLoginTime;
    }

    /**
     * A userNo of 0 leaves user_no out of the query. For example, userNo 42 and offset 20 send
     * both offset=20 and user_no=42, in whatever order the HashMap gives.
     */
    public static InvitedListOperation getInvitedUsers(String authToken, long userNo, int offset) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("offset", String.valueOf(offset));

            if(userNo != 0) {
                map.put("user_no", String.valueOf(userNo));
            }

            String data = HttpRequest.get(HttpRequest.append(URL, map)).header("Authorization",   authToken).connectTimeout(20000).body();
            Gson gson = new Gson();
            return gson.fromJson(data, InvitedListOperation.class);
        } catch(Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
