/*
 * Handles votes on the backend: creating one, loading its detail, and casting a vote. getDetail
 * and doVote both map their reply onto this class, so after either call the same fields hold the
 * vote info, option totals, finish flag, messages and log entries. createVote returns a plain
 * Base. Each call sends the token in the Authorization header with a 20-second connect timeout and
 * returns null on any exception.
 */
package com.velririo.clickmoney.model;

import com.velririo.clickmoney.Constants;

import android.text.TextUtils;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoteOperation extends Base {

    private static final String INFO_URL = Constants.host("main", "http://backend.example") + "/api/task/option";

    /**
     * Holds the option number from the reply's mylog_option object.
     */
    public static class MyLogOption {

        @SerializedName("option_no")
        public String optionNo;

    }

    /**
     * Holds the list of message numbers under msg_like_json inside the reply's myLog object.
     */
    public static class MyLog {

        @SerializedName("msg_like_json")
        public List<String> userLikedMsgNo;

    }

    public static class VoteInfo {

        /**
         * Values compared against status. 1 is normal, and the negative values mark the in-review
         * and rejected states.
         */
        public static final int STATUS_NORMAL = 1;
        public static final int STATUS_IN_REVIEW = -1;
        public static final int STATUS_REJECT = -2;

        @SerializedName("status")
        public int status;

        @SerializedName("title")
        public String title;

        @SerializedName("subtitle")
        public String subtitle;

        @SerializedName("name")
        public String userName;

        @SerializedName("user_no")
        public long userNo;

        @SerializedName("img_profile_small")
        public String avatarUrl;

        @SerializedName("img")
        public String imgUrl;

        @SerializedName("no")
        public String no;

        @SerializedName("join_people")
        public int votedCount;

        @SerializedName("limit_people")
        public int maxCount;

        @SerializedName("msg_count")
        public int msgCount;

        @SerializedName("refuse_reason")
        public String refuseReason;
    }

    public static class Option {

        @SerializedName("no")
        public String no;

        @SerializedName("pos")
        public String prefix;

        @SerializedName("title")
        public String title;

        @SerializedName("total")
        public int totalVotes;
    }

    public static Base createVote(String token, String title, List<String> options, String imgUrl, int maxCount) {
        try {
            Gson gson = new Gson();

            HttpRequest request = HttpRequest.post(Constants.host("main", "http://backend.example") + "/api/task/create");
            request.connectTimeout(20000);

            request.header("Authorization", token);

            Map<String, String> map = new HashMap<String, String>();
            map.put("people", String.valueOf(maxCount));
            map.put("question", title);
            if (!TextUtils.isEmpty(imgUrl)) {
                map.put("image_url", imgUrl);
            }
            for (String option : options) {
                // Each option becomes a repeated option[] field, written before the map entries.
                // Options ["A","B"] with maxCount 10 send option[]=A, option[]=B, then people=10
                // and question. An empty list sends no option[] field.
                request.form("option[]", option);
            }
            return gson.fromJson(request.form(map).body(), Base.class);
        } catch (Exception e) {
            Log.e("magic", e.getMessage());
            return null;
        }
    }

    /**
     * Gson fills the fields below from getDetail and doVote replies. A key missing from a reply
     * leaves its field null, false or 0.
     */
    @SerializedName("row")
    public VoteInfo detail;

    @SerializedName("option_list")
    public List<Option> optionList;

    @SerializedName("finish")
    public boolean finished;

    @SerializedName("msg")
    public List<Message> msgList;

    @SerializedName("myLog")
    public MyLog myLog;

    @SerializedName("mylog_option")
    public MyLogOption myLogOption;

    public static VoteOperation getDetail(String token, String taskNo, long userNo) {

        try {

            HashMap<String, Object> query = new HashMap<String, Object>();
            query.put("no", taskNo);

            // user_no is added only for a positive userNo, so passing 0 leaves it out. For taskNo
            // abc and userNo 7, HttpRequest.append adds no=abc, user_no=7 and format=json in
            // whatever order the HashMap yields.
            if (userNo > 0L) {
                query.put("user_no", userNo);
            }
            query.put("format", "json");
            String fullUrl = HttpRequest.append(INFO_URL, query);

            HttpRequest request = HttpRequest.get(fullUrl);

            String jsonString = request.header("Authorization", token).connectTimeout(20000).body();

            Gson gson = new Gson();
            return gson.fromJson(jsonString, VoteOperation.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Votes by posting option_no to INFO_URL/{taskNo}. The reply is read into the same fields that
     * getDetail fills.
     */
    public static VoteOperation doVote(String token, String taskNo, String optionNo) {

        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(INFO_URL).append("/").append(taskNo);

        String url = urlBuilder.toString();

        try {
            HttpRequest request = HttpRequest.post(url);
            request.connectTimeout(20000);

            request.header("Authorization", token);

            Map<String, String> map = new HashMap<String, String>();
            map.put("option_no", optionNo);

            Gson gson = new Gson();
            String json = request.form(map).body();

            return gson.fromJson(json, VoteOperation.class);

        } catch (Exception e) {
            Log.e("magic", e.getMessage());
            return null;
        }
    }
}
