/*
 * Gson fills each annotated field from the JSON key named in its annotation. The fields read from
 * user_ keys carry data about a user, which the server sends along with the wish.
 */
package com.velririo.clickmoney.rest.model;

import com.google.gson.annotations.SerializedName;

/**
 * A wish posted on the auction board. Times are in seconds.
 */
public class AuctionWish {

    public String no;
    @SerializedName("user_no")
    public String userNo;
    @SerializedName("user_name")
    public String userName;
    @SerializedName("img_profile_small")
    public String userAvatarUrl;
    public String title;
    @SerializedName("desc")
    public String description;
    public String category;
    public int status;
    @SerializedName("create_time")
    public long timestamp;
    @SerializedName("refuse_reason")
    public String reportReason;
    @SerializedName("user_points")
    public int userPoint;
    @SerializedName("user_time_create")
    public long userCreateTime;
    @SerializedName("user_fb_users_count")
    public int userFbFriendCount;

}
