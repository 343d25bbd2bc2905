/*
 * Holds a user's account data as Gson maps it from the server's JSON keys. fromJson and
 * toJsonString convert between this object and that JSON, so a user can be stored as a string and
 * read back with every annotated field, the access token included. The flags isFirstRegister,
 * isAuctionFastPass and isPhoneVerified are true only when the field equals 1, while the ban check
 * tests for 0. The auction counts are kept as strings and fall back to "0". Setters for name,
 * points and three limits change only this in-memory object.
 */
package com.velririo.clickmoney.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class User {

    /**
     * JSON key names used by the annotations below. Gson skips static fields, so these constants
     * are never written out themselves.
     */
    private static final String KEY_NO = "no";
    private static final String KEY_POINTS = "points";
    private static final String KEY_MAX_VIDEO_PLAY_TIMES = "android_video_play_times";
    private static final String KEY_NOTIFICATION_COUNT = "notify";
    private static final String KEY_ACCESS_TOKEN = "token";
    private static final String KEY_ACCOUNT_CREATE_TIME = "time_create";
    private static final String KEY_AUCTION_ON_SALE = "auction_onsale";
    private static final String KEY_AUCTION_FAST_PASS = "auction_fastpass";
    private static final String KEY_AUCTION_SOLD = "auction_sell";
    private static final String KEY_AUCTION_BE_APPEALED = "auction_report";
    private static final String KEY_BADGE_DAY = "badge_day";
    private static final String KEY_AVATAR_URL = "img_profile";
    private static final String KEY_IMG_COVER_PHOTO = "img_cover";
    private static final String KEY_NAME = "name";
    private static final String KEY_LOGIN_TIME = "time_login";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_VERSION = "version_pig";
    private static final String KEY_FORCE_UPDATE_VER = "force_version";
    private static final String KEY_TOS_VERSION= "contact_version";
    private static final String KEY_PROFILE_DESCRIPTION = "introduce";
    private static final String KEY_INVITE_CODE = "invite_code";
    private static final String KEY_INVITE_POINTS = "invite_points";
    private static final String KEY_INVITE_TIMES = "invite_times";
    private static final String KEY_PHONE_VERIFIED = "phone_verify";

    @SerializedName(KEY_FORCE_UPDATE_VER)
    private int forceUpdateVersion;

    @SerializedName(KEY_VERSION)
    private int version;

    @SerializedName(KEY_NOTIFICATION_COUNT)
    private int notificationCount;

    @SerializedName(KEY_IMG_COVER_PHOTO)
    private String coverPhotoUrl;

    @SerializedName(KEY_NAME)
    private String name;

    @SerializedName(KEY_EMAIL)
    private String email;

    @SerializedName(KEY_LOGIN_TIME)
    private long loginTimestamp;

    @SerializedName(KEY_INVITE_CODE)
    private String inviteCode;

    @SerializedName(KEY_INVITE_POINTS)
    private int invitePoints;

    @SerializedName(KEY_POINTS)
    private int currentPoints;

    @SerializedName(KEY_INVITE_TIMES)
    private int inviteTimes;

    /**
     * The three auction counts are stored as strings, and their getters return "0" in place of
     * null or an empty string.
     */
    @SerializedName(KEY_AUCTION_ON_SALE)
    private String auctionCountOnSale;

    @SerializedName(KEY_AUCTION_SOLD)
    private String auctionCountSold;

    @SerializedName(KEY_AUCTION_BE_APPEALED)
    private String auctionCountBeAppealed;

    @SerializedName(KEY_AVATAR_URL)
    private String avatarUrl;

    @SerializedName("img_profile_big")
    private String avatarUrlBig;

    @SerializedName(KEY_ACCOUNT_CREATE_TIME)
    private long accountCreateTime;

    @SerializedName("status")
    private int accountBanStatus; // 1 -> normal, 0 -> banned

    @SerializedName("fb_users_count")
    private int fbFriendCount;

    @SerializedName("votes")
    private int votesCount;

    /**
     * toJsonString serializes this field along with the rest, so the resulting JSON string carries
     * the token.
     */
    @SerializedName(KEY_ACCESS_TOKEN)
    private String accessToken;

    @SerializedName(KEY_NO)
    private long userNo;

    @SerializedName(KEY_PROFILE_DESCRIPTION)
    private String profileDescription;

    @SerializedName(KEY_AUCTION_FAST_PASS)
    private int auctionFastPass;

    @SerializedName(KEY_BADGE_DAY)
    private int badgeDay;

    @SerializedName("gifts")
    private int giftsCount;

    @SerializedName("device_first_reg")
    private int firstRegister;

    @SerializedName("auction_max_price")
    private int auctionMaxPrice;

    @SerializedName("auction_sell_slot")
    private int auctionSellSlot;

    @SerializedName("friend_max")
    private int friendMaxCount;

    @SerializedName(KEY_PHONE_VERIFIED)
    private int phoneVerified;

    @SerializedName(KEY_TOS_VERSION)
    private int tosVersion;

    @SerializedName(KEY_MAX_VIDEO_PLAY_TIMES)
    private int maxVideoPlayTimes;

    public int getAuctionMaxPrice() {
        return auctionMaxPrice;
    }

    public int getAuctionSellSlot() {
        return auctionSellSlot;
    }

    public int getFriendMaxCount() {
        return friendMaxCount;
    }

    /**
     * These limit setters change only this object. Nothing here sends the new values to the
     * server.
     */
    public void setAuctionMaxPrice(int max) {
        auctionMaxPrice = max;
    }

    public void setAuctionSellSlot(int count) {
        auctionSellSlot = count;
    }

    public void setFriendMaxCount(int count) {
        friendMaxCount = count;
    }

    /**
     * Any value other than 1 gives false, including the 0 a missing key leaves. isAuctionFastPass
     * and isPhoneVerified follow the same rule.
     */
    public boolean isFirstRegister() {
        return (firstRegister == 1);
    }

    public String getCoverPhotoUrl() {
        return coverPhotoUrl;
    }

    public int getForceUpdateVersion() {
        return forceUpdateVersion;
    }

    public boolean isAuctionFastPass() {
        return (auctionFastPass == 1);
    }

    public boolean isPhoneVerified() {
        return (phoneVerified == 1);
    }

    public String getProfileDescription() {
        return profileDescription;
    }

    /**
     * TextUtils.isEmpty covers both null and the empty string, so an absent key shows as "0".
     */
    public String getAuctionCountOnSale() {
        return TextUtils.isEmpty(auctionCountOnSale) ? "0" : auctionCountOnSale;
    }

    public String getAuctionCountSold() {
        return TextUtils.isEmpty(auctionCountSold) ? "0" : auctionCountSold;
    }

    public String getAuctionCountBeAppealed() {
        return TextUtils.isEmpty(auctionCountBeAppealed) ? "0" : auctionCountBeAppealed;
    }

    public int getTosVersion() {
        return tosVersion;
    }

    /**
     * Clamps at zero. From 3 the count becomes 2, while from 0 it becomes -1 and is reset to 0, so
     * repeated calls never leave it negative.
     */
    public void decreaseNotificationCount() {
        --notificationCount;
        if (notificationCount < 0) {
            notificationCount = 0;
        }
    }

    public void resetNotificationCount() {
        notificationCount = 0;
    }

    public int getNotificationCount() {
        return notificationCount;
    }

    public int getBadgeDay() {
        return badgeDay;
    }

    public int getInviteTimes() {
        return inviteTimes;
    }

    public int getInvitePoints() {
        return invitePoints;
    }

    public int getLatestVersion() {
        return version;
    }

    public long getUserNo() {
        return userNo;
    }

    public int getCurrentPoints() {
        return currentPoints;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getLoginTimestamp() {
        return loginTimestamp;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    /**
     * Gson writes each non-static, non-transient field under its SerializedName key. It leaves
     * null fields out by default, and fromJson of the result restores them as null.
     */
    public String toJsonString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getAvatarBigUrl() {
        return avatarUrlBig;
    }

    public String getEmail() {
        return email;
    }

    public long getAccountCreateTime() {
        return accountCreateTime;
    }

    /**
     * Gson returns null for a null string and throws JsonSyntaxException on malformed JSON. This
     * method does not catch that exception.
     */
    public static User fromJson(String jsonStr) {
        Gson gson = new Gson();
        return gson.fromJson(jsonStr, User.class);
    }

    /**
     * Reversed compared with the other flags: a status of 0 means banned. A user whose JSON has no
     * status key is left at 0 and also reads as banned.
     */
    public boolean isAccountBanned() {
        return (accountBanStatus == 0);
    }

    public int getFacebookFriendsCount() {
        return fbFriendCount;
    }

    public int getVotesCount() {
        return votesCount;
    }

    public int getGiftsCount() {
        return giftsCount;
    }

    public void setCurrentPoints(int points) {
        currentPoints = points;
    }

    public int getMaxVideoPlayTimes() {
        return maxVideoPlayTimes;
    }

}
