/*
 * Reports where the user came from by posting the from value to /api/user/howtocome, with the
 * token in the Authorization header. The reply, including a point count, is read into this class,
 * and any exception gives null.
 */
package com.velririo.clickmoney.model;

import com.velririo.clickmoney.Constants;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class WhereFromOperation extends Base {
    private static final String URL = Constants.host("main", "http://backend.example") + "/api/user/howtocome";

    /**
     * Points from the reply's point key, or 0 when the key is absent.
     */
    @SerializedName("point")
    public int points;

    public static WhereFromOperation submitWhereFrom(String token, String from) {
        try {
            HttpRequest request = HttpRequest.post(URL);
            request.connectTimeout(20000);
            request.header("Authorization", token);

            Map<String, String> map = new HashMap<String, String>();
            map.put("from", from);

            Gson gson = new Gson();
            return gson.fromJson(request.form(map).body(), WhereFromOperation.class);

        } catch (Exception e) {
            return null;
        }
    }
}
