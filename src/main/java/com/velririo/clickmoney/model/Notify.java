/*
 * Marks one notification as read on the server. The locally stored unread count goes down through
 * PrefsHelper only when the reply's status is 1. Any other status or a thrown exception is only
 * logged, and the local count is left unchanged.
 */
package com.velririo.clickmoney.model;

import com.velririo.clickmoney.Constants;

import android.content.Context;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.velririo.clickmoney.util.PrefsHelper;

import java.util.HashMap;
import java.util.Map;

public class Notify extends Base {
    /**
     * Built once, when the class loads, from the Constants.host base.
     */
    private static final String URL = Constants.host("main", "http://backend.example") + "/api/notify";

    public static void setNotificationRead(Context context, String no) {

        try {
            HttpRequest request = HttpRequest.post(URL);

            Map<String, String> formData = new HashMap<String, String>();
            formData.put("no", no);

            String json = request.header("Authorization", PrefsHelper.getAccessToken(context)).connectTimeout(20000).form(formData).body();
            Gson gson = new Gson();
            Notify base = gson.fromJson(json, Notify.class);

            if (base.getStatus() == 1) {
                PrefsHelper.decreaseNotificationCount(context);
            } else {
                Log.e("magic", "set notify read error " + json);
            }

        } catch (Exception e) {
            Log.e("magic", "set notification read error " + e.getMessage());
        }
    }
}
