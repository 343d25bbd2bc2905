/*
 * Fetches one page of exchange history as a GET whose query holds an offset plus optional filters
 * taken from a Bundle. Gson parses the reply into recordList and, when the item key is present,
 * into serial. The TYPE_ strings name the kinds of record in the table field. The method returns
 * null if the request or parsing throws.
 */
package com.velririo.clickmoney.model;

import com.velririo.clickmoney.Constants;

import android.os.Bundle;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.velririo.clickmoney.rest.model.Serial;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExchangeRecordOperation extends Base {
    /**
     * -1 is also the default that getRecordExchangeList reads for redeem, and it means no redeem
     * filter is sent.
     */
    public static final int STATUS_ALL              = -1;
    public static final int STATUS_NOT_USED_YET     = 0;
    public static final int STATUS_USED             = 1;

    public static final String KEY_TYPE             = "type";
    public static final String KEY_REDEEM_STATUS    = "redeem";
    public static final String KEY_USER_NO          = "user_no";

    public static final String TYPE_COUPON          = "coupon_serial";
    public static final String TYPE_GIFT_SERIAL     = "gift_serials";
    public static final String TYPE_PRODUCT         = "product";

    @SerializedName("items")
    public List<ExchangeRecord> recordList;

    @SerializedName("item")
    public Serial serial;

    public static class ExchangeRecord {
        @SerializedName("f_no")
        public long fNo;

        @SerializedName("no")
        public String no;

        @SerializedName("table")
        public String type;

        @SerializedName("time")
        public long exchangedTimestamp;

        @SerializedName("name")
        public String name;

        @SerializedName("redeem")
        public int used;

        @SerializedName("user_no")
        public String userNo;

        @SerializedName("expire_time")
        public long expireTime;

        @SerializedName("img_url")
        public String img_url;
    }

    /**
     * With null args, only offset is sent. For example, args holding type coupon_serial and redeem
     * 1 give offset, type, user_no and redeem=1; if redeem is absent or -1, that key is left out.
     */
    public static ExchangeRecordOperation getRecordExchangeList(String authToken, Bundle args, int offset) {
        Map<String, Object> map = new HashMap<>();
        map.put("offset", String.valueOf(offset));

        if(args != null) {
            // Bundle.getString returns null for a missing key, so these entries can hold null
            // values.
            map.put("type",     args.getString("type"));
            map.put("user_no",  args.getString("user_no"));
            int value = args.getInt(KEY_REDEEM_STATUS, -1);
            if(value != -1) {
                map.put(KEY_REDEEM_STATUS, value);
            }
        }

        // append adds the map to the base path as a query string.
        final String url = HttpRequest.append(Constants.host("main", "http://server.example") + "/api/record/exchange", map);

        String data;

        try {
            HttpRequest hr = HttpRequest.get(url);
            data = hr.header("Authorization", authToken).connectTimeout(20000).body();

            Gson gson = new Gson();
            return gson.fromJson(data, ExchangeRecordOperation.class);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        return null;
    }
}
