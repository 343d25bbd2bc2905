package com.velririo.clickmoney.event;

/**
 * Posted after the bookmark on the article articleId was removed.
 */
public class ForumArticleUnBookmark {
    public final String articleId;

    public ForumArticleUnBookmark(String articleId) {
        this.articleId = articleId;
    }
}
