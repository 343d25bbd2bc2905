package com.velririo.clickmoney.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The viewer's own state on one article, sent with the article detail.
 */
public class ArticlePreference {

    public boolean liked;
    public boolean followed;
    public boolean bookmarked;
    @SerializedName("liked_comment_ids")
    public List<String> likedCommentIds;

}
