/*
 * Posts messages on a vote and likes or unlikes them. Both methods send the token in the
 * Authorization header with a 20-second connect timeout. addMessage maps the reply onto this class
 * and likeMessage onto a plain Base. On failure, both log the exception message and return null.
 */
package com.velririo.clickmoney.model;

import com.velririo.clickmoney.Constants;

import android.text.TextUtils;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class VoteMsgOperation extends Base {

    private static final String URL_MSG = Constants.host("main", "http://backend.example") + "/api/task/msg";

    public static VoteMsgOperation addMessage(String token, String voteNo, String msg, String imgMsg) {
        StringBuilder urlBuilder = new StringBuilder();
        // For voteNo 9 the request goes to URL_MSG followed by /9.
        urlBuilder.append(URL_MSG).append("/").append(voteNo);
        String url = urlBuilder.toString();

        try {
            HttpRequest request = HttpRequest.post(url);
            request.connectTimeout(20000);

            request.header("Authorization", token);

            Map<String, String> map = new HashMap<String, String>();
            map.put("msg", msg);
            // msg is always sent, while img_msg is added only when imgMsg is non-null and
            // non-empty.
            if (!TextUtils.isEmpty(imgMsg)) {
                map.put("img_msg", imgMsg);
            }

            Gson gson = new Gson();
            String json = request.form(map).body();

            return gson.fromJson(json, VoteMsgOperation.class);

        } catch (Exception e) {
            Log.e("magic", e.getMessage());
            return null;
        }
    }

    public static Base likeMessage(String token, String voteNo, String msgNo, boolean like) {
        StringBuilder urlBuilder = new StringBuilder();
        // The path is URL_MSG followed by like, a slash and msgNo. The vote number travels in the
        // form as task_no, not in the path.
        urlBuilder.append(URL_MSG).append("like").append("/").append(msgNo);
        String url = urlBuilder.toString();

        try {
            HttpRequest request = HttpRequest.post(url);
            request.connectTimeout(20000);

            request.header("Authorization", token);

            Map<String, String> map = new HashMap<String, String>();
            // One endpoint serves both actions, and the like flag selects the act value.
            String act = like ? "like" : "unlike";
            map.put("act", act);
            map.put("task_no", voteNo);

            Gson gson = new Gson();
            String json = request.form(map).body();

            Log.e("magic", "like msg response " + json);

            return gson.fromJson(json, Base.class);

        } catch (Exception e) {
            Log.e("magic", e.getMessage());
            return null;
        }
    }
}
