/*
 * Gives the article list bookmark behaviour: each page comes from the bookmark article endpoint
 * using the view's forum access token, and an unbookmark event removes that article from the list
 * on screen.
 */
package com.velririo.clickmoney.screen.forum.list.article.bookmark;

import com.velririo.clickmoney.event.ForumArticleUnBookmark;
import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.rest.model.response.ArticleListResponse;
import com.velririo.clickmoney.screen.forum.list.article.ForumListContract;
import com.velririo.clickmoney.screen.forum.list.article.ForumListPresenter;

import rx.Observable;

class ForumBookmarkListPresenter extends ForumListPresenter {

    ForumBookmarkListPresenter(ForumListContract.View view) {
        super(view);
    }

    @Override
    public Observable<ArticleListResponse> getListResponse(int page) {
        return RetrofitManager.getForumService().getBookmarkArticleList(getView().getForumAccessToken(), page );
    }

    /**
     * Removes the article with the event's articleId if it is listed; when it is not, nothing
     * changes.
     */
    public void onEvent(ForumArticleUnBookmark unBookmark) {
        getView().removeItemIfExists(unBookmark.articleId);
    }
}
