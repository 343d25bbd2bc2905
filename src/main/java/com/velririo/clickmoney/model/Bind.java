/*
 * Links an external sign-in to the account by posting the sign-in code, device id and a hash to
 * the Google or Facebook bind endpoint. Gson maps the reply onto this class, giving the scoped id,
 * OpenID token and user. Any failure yields null.
 */
package com.velririo.clickmoney.model;

import com.velririo.clickmoney.Constants;

import android.content.Context;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.velririo.common.Utils;

import java.util.HashMap;
import java.util.Map;

public class Bind extends Base {
    public static final int STATUS_TOO_MANY_BIND = -3;
    public static final int STATUS_ACCOUNT_SUSPEND = -4;

    private static final String URL_GOOGLE = Constants.host("main", "http://backend.example") + "/api/bind/google";
    private static final String URL_FB = Constants.host("main", "http://backend.example") + "/api/bind/fb";

    private static final String KEY_SCOPED_ID = "scoped_id";
    private static final String KEY_OPENID_TOKEN = "openid_token";
    private static final String KEY_USER = "user";

    @SerializedName(KEY_SCOPED_ID)
    public String scopedId;
    @SerializedName(KEY_OPENID_TOKEN)
    public String openIdToken;
    @SerializedName(KEY_USER)
    public User user;

    /**
     * Only a type equal to "google" selects the Google endpoint, and any other value goes to the
     * Facebook endpoint. A null type throws inside the try block, so it also returns null.
     */
    public static Bind bindAccount(Context context, String authToken, String email, String type) {
        Bind bind = null;
        try {
            HttpRequest request = HttpRequest.post(type.equals("google") ? URL_GOOGLE : URL_FB);
            request.connectTimeout(20 * 1000);
            Map<String, String> params = new HashMap<>();
            params.put("code", authToken);
            params.put("device_id", Utils.getDeviceId(context));
            params.put("hash", Utils.getTokenHashId(context, authToken));
            // Only null is skipped. An empty email is still sent, unlike the TextUtils.isEmpty
            // checks used elsewhere.
            if (email != null) {
                params.put("email", email);
            }
            String json = request.form(params).body();
            Gson gson = new Gson();
            bind = gson.fromJson(json, Bind.class);
        } catch (Exception e) {
            return null;
        }
        return bind;
    }
}
