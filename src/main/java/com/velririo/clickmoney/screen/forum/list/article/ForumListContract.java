package com.velririo.clickmoney.screen.forum.list.article;

import com.velririo.clickmoney.rest.model.Article;
import com.velririo.clickmoney.rest.model.response.ArticleListResponse;
import com.velririo.clickmoney.screen.base.IBaseListPresenter;
import com.velririo.clickmoney.screen.base.IDualListView;

public interface ForumListContract {

    /**
     * An article list; the pinned articles of the first page come as header rows.
     */
    interface View extends IDualListView<Article> {

        void removeItemIfExists(String articleId);
    }

    interface Presenter extends IBaseListPresenter<ArticleListResponse> {
    }
}
