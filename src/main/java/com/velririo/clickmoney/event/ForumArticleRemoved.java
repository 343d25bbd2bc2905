package com.velririo.clickmoney.event;

/**
 * Posted after the article articleId was removed by its author or an admin.
 */
public class ForumArticleRemoved {
    public final String articleId;

    public ForumArticleRemoved(String articleId) {
        this.articleId = articleId;
    }
}
