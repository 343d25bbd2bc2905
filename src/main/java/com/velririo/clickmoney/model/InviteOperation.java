/*
 * Posts an invite code for the signed-in user and parses the reply into an InviteOperation, whose
 * points field is read from point. The two STATUS_ constants name negative result codes. The call
 * returns null if sending or parsing throws.
 */
package com.velririo.clickmoney.model;

import com.velririo.clickmoney.Constants;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class InviteOperation extends Base{
    public final static int STATUS_INVALID_CODE     = -2;
    public final static int STATUS_ALREADY_LINKED   = -1;

    private static final String URL = Constants.host("main", "http://server.example") + "/api/user/invite";

    @SerializedName("point")
    public int points;


    public static InviteOperation submitInviteCode(String authToken, final String code) {
        try {
            HttpRequest hr = HttpRequest.post(URL);
            hr.connectTimeout(20000);
            // The header is set before form() because writing the body opens the connection, and
            // request headers can't be added after that.
            hr.header("Authorization",  authToken);

            Map<String, String> map = new HashMap<>();
            map.put("code",         code);

            String data = hr.form(map).body();

            Gson gson = new Gson();
            return gson.fromJson(data, InviteOperation.class);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
