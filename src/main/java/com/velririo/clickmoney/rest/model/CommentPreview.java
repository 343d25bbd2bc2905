package com.velririo.clickmoney.rest.model;

import com.google.gson.annotations.SerializedName;

/**
 * One row of a user's comment list: the comment's floor in its article and a text preview.
 */
public class CommentPreview {

    @SerializedName("article_id")
    public String articleId;
    @SerializedName("article_title")
    public String articleTitle;
    @SerializedName("pos")
    public int floor;
    public String preview;
    @SerializedName("created_at")
    public long timestamp;

}
