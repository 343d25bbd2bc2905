/*
 * Wraps one ArticleComment under a "comment" key for the request body. The constructor passes its
 * three arguments straight to ArticleComment.
 */
package com.velririo.clickmoney.rest.model.body;

import com.google.gson.annotations.SerializedName;
import com.velririo.clickmoney.rest.model.ArticleComment;

/**
 * 發表留言用的HTTP BODY資料類別
 */

public class CommentBody {

    @SerializedName("comment")
    ArticleComment comment;

    public CommentBody(String content, String articleId, boolean useNickname) {
        this.comment = new ArticleComment(content, articleId, useNickname);
    }
}
