/*
 * Wraps a new post's fields under an "article" key, so Gson serializes it as one nested JSON
 * object. The constructor builds that inner object right away.
 */
package com.velririo.clickmoney.rest.model.body;

import com.google.gson.annotations.SerializedName;

/**
 * 發表文章用的HTTP BODY資料類別
 */

public class ArticleComposeBody {

    @SerializedName("article")
    ArticleBody body;

    public ArticleComposeBody(String title, String context, String boardId, String repliedId, boolean useNickname) {
        body = new ArticleBody(title, context, boardId, repliedId, useNickname);
    }

    /**
     * These fields have no SerializedName, so their own names become the JSON keys, such as
     * board_id and use_nickname.
     */
    private class ArticleBody {
        String title;
        String context;

        String board_id;
        String replied_id;

        boolean use_nickname;

        ArticleBody(String title, String context, String boardId, String repliedId, boolean useNickname) {
            this.board_id = boardId;
            this.title = title;
            this.context = context;
            this.replied_id = repliedId;
            this.use_nickname = useNickname;
        }
    }
}
