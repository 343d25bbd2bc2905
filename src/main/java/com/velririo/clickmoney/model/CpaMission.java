/*
 * Defines the extras keys, the check interval and the broadcast action string used around a CPA
 * offer, along with the JSON shape of one offer step and two blocking HTTP calls that report offer
 * progress. OfferOperation.complete posts a signed completion for one step, and submitReview posts
 * a transaction id and an image URL for a mission. Both calls parse the JSON reply with Gson and
 * return null if sending or parsing throws. body() waits for the whole response, so callers must
 * run these calls off Android's main thread.
 */
package com.velririo.clickmoney.model;

import com.velririo.clickmoney.Constants;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.velririo.common.Utils;

import java.util.HashMap;
import java.util.Map;

public class CpaMission {
    public static final String KEY_OFFER_NAME           = "key_offer_name";
    public static final String KEY_REQUIRED_SECONDS     = "key_required_sec";
    public static final String KEY_HASH                 = "key_hash";
    public static final String KEY_FACTORY              = "key_factory";
    public static final String KEY_PACKAGE_NAME         = "key_package_name";
    public static final String KEY_OFFER_NO             = "key_offer_no";
    public static final String KEY_RETRIED              = "key_retried";
    /**
     * Unlike the values around it, this one has no key_ prefix, and it equals the form field name
     * that complete sends.
     */
    public static final String KEY_OFFER_STEP_NO        = "offer_day_no";

    public static final String KEY_SHOW_MSG             = "key_show_msg";
    public static final String KEY_TOAST_MSG            = "key_toast_msg";

    public static final long   CHECK_INTERVAL_IN_SEC    = 10;

    public final static String ACTION_CPA_CHECK_TOP_PKG = "com.velririo.clickmoney.mission.CHECK_PKG";

    /**
     * One step of a multi-day offer as Gson reads it from JSON; status holds one of the STATUS_
     * codes, where the negative codes mark steps that have not started or have expired.
     */
    public static class OfferSteps {
        public static final int STATUS_NOT_START_YET        = -1;
        public static final int STATUS_EXPIRED              = -2;
        public static final int STATUS_AVAILABLE            = 0;
        public static final int STATUS_DONE                 = 1;
        public static final int STATUS_IN_REVIEW            = 2;

        private static final String KEY_DAY                 = "day";
        private static final String KEY_NO                  = "no";
        private static final String KEY_START_TIME          = "start_time";
        private static final String KEY_REQUIRED_TIME       = "require_time";
        private static final String KEY_POINTS              = "point";
        private static final String KEY_TITLE               = "text";
        private static final String KEY_STATUS              = "status";

        @SerializedName(KEY_DAY)
        public int day;

        @SerializedName(KEY_NO)
        public String no;

        @SerializedName(KEY_START_TIME)
        public long startTime;

        /**
         * Filled from the JSON key require_time, which differs from the field name.
         */
        @SerializedName(KEY_REQUIRED_TIME)
        public long requiredSecond;

        @SerializedName(KEY_POINTS)
        public int points;

        @SerializedName(KEY_TITLE)
        public String title;

        @SerializedName(KEY_STATUS)
        public int status;
    }

    public static class OfferOperation extends Base {
        @SerializedName("point")
        public int points;

        @SerializedName("expire_time")
        public long expireTime;

        /**
         * Posts the offer hash, the package name under the key factory, and the step number. The
         * sig field is derived from expireT, packageName and day_no, so it changes whenever any
         * one of them changes: for example, expireT 500, package a.b and step 3 give the string
         * 500a.b3, which is then salted and hashed.
         */
        public static OfferOperation complete(String authToken, String packageName, String hash, String day_no, long expireT) {
            try {
                HttpRequest hr = HttpRequest.post(Constants.host("main", "http://server.example") + "/api/task/offeract");
                hr.connectTimeout(20000);

                Map<String, String> map = new HashMap<>();
                map.put("hash",         hash);
                map.put("factory",      packageName);
                map.put("offer_day_no", day_no);

                // request signature: MD5 of expire time, package and step number plus salt
                String prefix = String.valueOf(expireT) + packageName + day_no;
                map.put("sig", Utils.MD5(prefix + "SIG_SALT_PLACEHOLDER"));

                // Sets the Authorization header, writes the map as a form body, then body() sends
                // the POST and returns the full response text.
                final String data = hr.header("Authorization", authToken).form(map).body();


                Gson gson = new Gson();
                return gson.fromJson(data, OfferOperation.class);
            } catch(Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        /**
         * Appends mission_no to the path and posts tid and img_url. The declared return type is
         * Base, but the object is parsed as an OfferOperation, so a caller can cast it to read
         * points and expireTime.
         */
        public static Base submitReview(String basicToken, String mission_no, String tid, String img_url) {
            try {
                HttpRequest hr = HttpRequest.post(Constants.host("main", "http://server.example") + "/api/task/payofferverify/" + mission_no);
                hr.connectTimeout(20000);

                Map<String, String> map = new HashMap<>();
                map.put("tid",          tid);
                map.put("img_url",      img_url);

                final String data = hr.header("Authorization", basicToken).form(map).body();


                Gson gson = new Gson();
                return gson.fromJson(data, OfferOperation.class);
            } catch(Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }
    }
}
