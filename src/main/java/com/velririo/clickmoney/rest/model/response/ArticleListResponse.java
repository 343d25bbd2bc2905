package com.velririo.clickmoney.rest.model.response;

import com.google.gson.annotations.SerializedName;
import com.velririo.clickmoney.rest.model.Article;

import java.util.List;

/**
 * A page of articles. The first page may also carry the pinned articles shown above the list.
 */
public class ArticleListResponse extends ListResponse<Article> implements WithDualList<Article> {

    @SerializedName("top_items")
    private List<Article> topItems;

    @Override
    public List<Article> getHeaderItems() {
        return topItems;
    }

}
