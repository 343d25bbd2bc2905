/*
 * A forum article parsed by Gson, with snake_case server keys bound to field names through
 * SerializedName, plus helpers that turn an instance into a JSON string and back. The sex code
 * stays package-private and is read only through three exact-match checks.
 */
package com.velririo.clickmoney.rest.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class Article {

    public static final String TYPE_FEATURE = "feature";
    public static final String TYPE_RANK = "rank";
    public static final String TYPE_LATEST = "latest";

    public String id;
    public String title;
    public String nickname;
    @SerializedName("board_id")
    public String boardId;
    @SerializedName("board_name")
    public String boardName;
    public String board;
    public String context;

    public int comments;
    public int views;
    public int likes;
    public String preview;

    /**
     * Has no SerializedName, so Gson matches the key "isTop" exactly; when that key is absent the
     * initialiser's false remains.
     */
    public boolean isTop = false;
    @SerializedName("feature")
    public boolean isFeature = false;

    public int weight;
    @SerializedName("user_id")
    public String authorId;
    @SerializedName("reply")
    public Article rePostArticle;
    @SerializedName("deleted_reason")
    public String reasonDeleted;
    @SerializedName("created_at")
    public long timestamp;

    static final String SEX_MALE = "m";
    static final String SEX_FEMALE = "f";
    static final String SEX_PIG = "p";

    @SerializedName("user_sex")
    String sex;

    /**
     * Calls equals on the constant, so a null or unknown sex makes all three checks return false.
     */
    public boolean isMale() {
        return SEX_MALE.equals(sex);
    }

    public boolean isFemale() {
        return SEX_FEMALE.equals(sex);
    }

    public boolean isPig() {
        return SEX_PIG.equals(sex);
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public static Article fromJson(String jsonString) {
        return new Gson().fromJson(jsonString, Article.class);
    }

}
