package com.velririo.clickmoney.rest.model.response;

import com.google.gson.annotations.SerializedName;
import com.velririo.clickmoney.rest.model.Article;
import com.velririo.clickmoney.rest.model.ArticleComment;
import com.velririo.clickmoney.rest.model.ArticlePreference;

import java.util.List;

/**
 * An article with a page of its comments. The first page also carries the article itself, the
 * total comment count, the viewer's preference and related articles; later pages only items.
 */
public class ArticleDetailResponse extends ListResponse<ArticleComment>
        implements WithHeaderList<Article, ArticleComment> {

    @SerializedName("article")
    private Article article;

    @SerializedName("total")
    private int totalCounts;

    public ArticlePreference preference;

    @SerializedName("related_articles")
    public List<Article> relatedArticlesList;

    @Override
    public Article getHeaderData() {
        return article;
    }

    @Override
    public int getTotalCounts() {
        return totalCounts;
    }

}
