package com.velririo.clickmoney.event;

/**
 * Posted after an article was edited. It carries what was sent and the preview the server made,
 * so lists can update the article without reloading.
 */
public class ForumArticleUpdated {
    public final String articleId;
    public final String title;
    public final String content;
    public final String preview;

    public ForumArticleUpdated(String articleId, String title, String content, String preview) {
        this.articleId = articleId;
        this.title = title;
        this.content = content;
        this.preview = preview;
    }
}
