/*
 * Models two kinds of task record. MissionList wraps the JSON items array as PromotedMission
 * entries and loads one page at a time through getVoteListObject, which is given one of the three
 * list URLs declared here. Offer is a separate Parcelable record for an app-install offer, holding
 * counts, a status code, a hash, an expiry and a pay-offer flag. Both records are read from JSON
 * by Gson through their SerializedName keys. For Offer, the Parcel constructor must mirror
 * writeToParcel field for field.
 */
package com.velririo.clickmoney.model;

import com.velririo.clickmoney.Constants;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MissionList extends Base{
    public static final String KEY_MISSION_ITEMS    = "items";

    /**
     * These three endpoints are meant to be passed as the url argument of getVoteListObject; each
     * is built once, when the class initialises.
     */
    public static final String VOTE_URL             = Constants.host("main", "http://server.example") + "/api/task";
    public static final String ASKED_URL            = Constants.host("main", "http://server.example") + "/api/task/asked";
    public static final String ANSWERED_URL         = Constants.host("main", "http://server.example") + "/api/task/answered";

    /**
     * Stays null if the reply has no items key.
     */
    @SerializedName(KEY_MISSION_ITEMS)
    private List<PromotedMission> mMissoinList;

    /**
     * This is a non-static inner class; its static fields are compile-time constants, which Java
     * allows in inner classes.
     */
    public class PromotedMission {
        private static final String KEY_NO              = "no";
        private static final String KEY_ACTION          = "action";
        private static final String KEY_TITLE           = "title";
        private static final String KEY_SUBTITLE        = "subtitle";
        private static final String KEY_POINT           = "point";
        private static final String KEY_URL             = "url";
        private static final String KEY_START_TIME      = "create_time";
        private static final String KEY_END_TIME        = "end_time";
        private static final String KEY_STATUS          = "status";
        private static final String KEY_ANSWER          = "answer";
        private static final String KEY_LIMIT_PEOPLE    = "limit_people";
        private static final String KEY_PEOPLE_COUNT    = "join_people";
        private static final String KEY_SHOW_PEOPLE     = "show_people";

        /**
         * These codes apply to the status field: the negative values mark missions under review or
         * rejected, and only STATUS_FINISHED makes isFinished return true.
         */
        public static final int STATUS_REVIEW_IN_PROGRESS   = -1;
        public static final int STATUS_SUSPENDED            = 0;
        public static final int STATUS_NORMAL               = 1;
        public static final int STATUS_FINISHED             = 2;
        public static final int STATUS_REJECTED             = -2;

        @SerializedName(KEY_NO)
        public String no;

        @SerializedName(KEY_ACTION)
        public String action;

        @SerializedName(KEY_TITLE)
        public String title;

        @SerializedName(KEY_SUBTITLE)
        public String subTitle;

        @SerializedName(KEY_POINT)
        public int points;

        @SerializedName(KEY_START_TIME)
        public long startTime;

        @SerializedName(KEY_ANSWER)
        public String answer;

        @SerializedName(KEY_LIMIT_PEOPLE)
        public int limitCount;

        @SerializedName(KEY_PEOPLE_COUNT)
        public int peopleCount;

        @SerializedName(KEY_SHOW_PEOPLE)
        public int showPeopleCount;

        /**
         * Two missions are equal when no, title, subtitle, start time, end time and url all match;
         * points, status, action, answer and the people counts are ignored. TextUtils.equals
         * treats two nulls as equal. So two entries that differ only in peopleCount compare equal.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof PromotedMission)) return false;
            PromotedMission mission = (PromotedMission)o;
            return TextUtils.equals(no, mission.no) && TextUtils.equals(title, mission.title) && TextUtils.equals(subTitle, mission.subTitle) &&
                    startTime == mission.startTime && endTime == mission.endTime && TextUtils.equals(url, mission.url);
        }

        /**
         * This field is declared after equals but is used inside it; field order has no effect in
         * Java.
         */
        @SerializedName(KEY_END_TIME)
        public long endTime;

        @SerializedName(KEY_STATUS)
        public int status;

        @SerializedName(KEY_URL)
        public String url;

        public boolean isFinished() {
            return status == STATUS_FINISHED;
        }
    }

    /**
     * Returns the parsed list itself, which may be null.
     */
    public List<PromotedMission> getMissionList() {
        return mMissoinList;
    }

    /**
     * offset is sent as a string, and user_no is added only when userNo is not 0. For example,
     * offset 40 and userNo 0 send only offset=40 to the given url. Any exception is caught without
     * logging and leads to null.
     */
    public static MissionList getVoteListObject(String authToken, long userNo, final String url, final int offset) {
        try {
            String data;
            Map<String, String> map = new HashMap<>();
            map.put("offset", String.valueOf(offset));

            if(userNo != 0) {
                map.put("user_no", String.valueOf(userNo));
            }

            HttpRequest hr = HttpRequest.get(HttpRequest.append(url, map));
            data = hr.header("Authorization", authToken).connectTimeout(20000).body();
            Gson gson = new Gson();
            return gson.fromJson(data, MissionList.class);
        } catch (Exception ex) {
        }

        return null;
    }

    /**
     * A static nested Parcelable record for an app-install offer. taken_count and max_count track
     * all takers, while taken_pay_count and max_pay_count track the pay variant.
     */
    public static class Offer implements Parcelable {
        /**
         * The status codes are not in numeric order: 0 means completed first, 4 means available
         * again, and the negative values mark offers that are out of stock or were installed
         * before.
         */
        public static final int STATUS_OUT_OF_STOCK     = -1;
        public static final int STATUS_INSTALLED_BEFORE = -2;
        public static final int STATUS_AVAILABLE        = 1;
        public static final int STATUS_EXECUTABLE       = 2;
        public static final int STATUS_IN_REVIEW        = 3;
        public static final int STATUS_COMPLETED_FIRST  = 0;
        public static final int STATUS_AVAILABLE_AGAIN  = 4;

        private static final String KEY_NO              = "no";
        private static final String KEY_FACTORY         = "factory";
        private static final String KEY_PLATFORM        = "platform";
        private static final String KEY_NAME            = "name";
        private static final String KEY_DESCRIPTION     = "text";
        private static final String KEY_THUMBNAIL       = "thumbnail";
        private static final String KEY_URL             = "url";
        private static final String KEY_POINTS          = "point";
        private static final String KEY_TAKEN           = "taken";
        private static final String KEY_TAKEN_PAY       = "taken_pay";
        private static final String KEY_PACKAGE_NAME    = "package";
        private static final String KEY_MAX_COUNT       = "max_people";
        private static final String KEY_MAX_PAY_COUNT   = "max_people_pay";
        private static final String KEY_STATUS          = "status";
        private static final String KEY_EXPIRE_TIME     = "expire_time";
        private static final String KEY_START_TIME      = "start_time";
        private static final String KEY_DAY             = "day";
        private static final String KEY_HASH            = "hash";
        private static final String KEY_IS_PAY_OFFER    = "is_pay_offer";


        @SerializedName(KEY_NO)
        public String no;

        @SerializedName(KEY_FACTORY)
        public String factory;

        @SerializedName(KEY_PLATFORM)
        public String platform;

        @SerializedName(KEY_NAME)
        public String name;

        @SerializedName(KEY_DESCRIPTION)
        public String description;

        @SerializedName(KEY_THUMBNAIL)
        public String thumbnail;

        @SerializedName(KEY_URL)
        public String url;

        @SerializedName(KEY_POINTS)
        public int points;

        @SerializedName(KEY_TAKEN)
        public int taken_count;

        @SerializedName(KEY_PACKAGE_NAME)
        public String packageName;

        @SerializedName(KEY_MAX_COUNT)
        public int max_count;

        @SerializedName(KEY_STATUS)
        public int status;

        @SerializedName(KEY_EXPIRE_TIME)
        public long expireTime;

        @SerializedName(KEY_START_TIME)
        public long startTime;

        @SerializedName(KEY_DAY)
        public int day;

        @SerializedName(KEY_HASH)
        public String hash;

        @SerializedName(KEY_MAX_PAY_COUNT)
        public int max_pay_count;

        @SerializedName(KEY_TAKEN_PAY)
        public int taken_pay_count;

        /**
         * Holds the raw int from JSON. Java allows this field to share its name with the
         * isPayOffer() method.
         */
        @SerializedName(KEY_IS_PAY_OFFER)
        public int isPayOffer;

        /**
         * Returns true only for 1; 0 and any other value mean the offer is not a pay offer.
         */
        public boolean isPayOffer() {
            return isPayOffer == 1;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The last three ints follow the hash string; the private Parcel constructor reads them in
         * the same order.
         */
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(no);
            parcel.writeString(factory);
            parcel.writeString(platform);
            parcel.writeString(name);
            parcel.writeString(description);
            parcel.writeString(thumbnail);
            parcel.writeString(url);
            parcel.writeInt(points);
            parcel.writeInt(taken_count);
            parcel.writeString(packageName);
            parcel.writeInt(max_count);
            parcel.writeInt(status);
            parcel.writeLong(expireTime);
            parcel.writeLong(startTime);
            parcel.writeInt(day);
            parcel.writeString(hash);

            parcel.writeInt(max_pay_count);
            parcel.writeInt(taken_pay_count);

            parcel.writeInt(isPayOffer);
        }

        /**
         * Used by Android to rebuild an Offer from a Parcel; this is the only path to the private
         * constructor.
         */
        public static final Parcelable.Creator<Offer> CREATOR = new Parcelable.Creator<Offer>() {
            @Override
            public Offer createFromParcel(Parcel parcel) {
                return new Offer(parcel);
            }

            @Override
            public Offer[] newArray(int i) {
                return new Offer[i];
            }
        };

        /**
         * A public no-argument constructor for building an Offer in code.
         */
        public Offer() {}
        /**
         * Reads each field in the same order and with the same type as writeToParcel, including
         * the trailing pay counts and the isPayOffer flag.
         */
        private Offer(Parcel parcel) {
            no              = parcel.readString();
            factory         = parcel.readString();
            platform        = parcel.readString();
            name            = parcel.readString();
            description     = parcel.readString();
            thumbnail       = parcel.readString();
            url             = parcel.readString();
            points          = parcel.readInt();
            taken_count     = parcel.readInt();
            packageName     = parcel.readString();
            max_count       = parcel.readInt();
            status          = parcel.readInt();
            expireTime      = parcel.readLong();
            startTime       = parcel.readLong();
            day             = parcel.readInt();
            hash            = parcel.readString();

            max_pay_count   = parcel.readInt();
            taken_pay_count = parcel.readInt();

            isPayOffer      = parcel.readInt();
        }
    }
}
