/*
 * A forum account as parsed by Gson, carrying the identifier and token used to bind it plus
 * profile fields and flags. Helpers turn it into a JSON string and back, and sex and role are
 * checked against fixed codes.
 */
package com.velririo.clickmoney.rest.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class ForumUser {

    public String id;
    public String open_id;
    public String openid_token;
    public String nickname;
    public String sex;
    public int subscribers;
    public String role;
    @SerializedName("invited_nickname")
    public boolean invitedCreateNickname;
    @SerializedName("my_article_locked")
    public boolean myArticleLocked;
    @SerializedName("nickname_articles")
    public int nicknameArticles;

    private static final String SEX_MALE = "m";
    private static final String SEX_FEMALE = "f";
    private static final String SEX_PIG = "p";

    /**
     * Fills only the two identifiers; every other field stays null, 0 or false until a parsed
     * instance replaces it.
     */
    public ForumUser(String openId, String openIdToken) {
        this.open_id = openId;
        openid_token = openIdToken;
    }

    public boolean isMale() {
        return SEX_MALE.equals(sex);
    }

    public boolean isFemale() {
        return SEX_FEMALE.equals(sex);
    }

    public boolean isPig() {
        return SEX_PIG.equals(sex);
    }

    /**
     * The role must equal "admin" exactly, case included; a null role gives false.
     */
    public boolean isAdmin() {
        return "admin".equals(role);
    }

    public String toJsonString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static ForumUser fromJson(String jsonString) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, ForumUser.class);
    }

}
