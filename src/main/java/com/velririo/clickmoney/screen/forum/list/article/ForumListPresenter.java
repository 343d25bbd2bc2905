/*
 * Picks one of three forum list requests for each page from the view's fragment arguments and
 * hands the resulting Observable to DualListPresenter, which drives paging. The arguments and the
 * forum access token are read again on every request, and ForumErrorHandler is built around the
 * same view to report failures.
 */
package com.velririo.clickmoney.screen.forum.list.article;

import android.os.Bundle;

import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.rest.model.Article;
import com.velririo.clickmoney.rest.model.response.ArticleListResponse;
import com.velririo.clickmoney.screen.base.DualListPresenter;
import com.velririo.clickmoney.screen.forum.ForumErrorHandler;

import rx.Observable;

/**
 * Loads the articles the fragment arguments ask for: a search (key_query), one user's articles
 * (key_user_id) or a board's list of one type (key_type, key_board_id).
 */
public class ForumListPresenter extends DualListPresenter<Article, ArticleListResponse>
        implements ForumListContract.Presenter {

    public ForumListPresenter(ForumListContract.View view) {
        super(view, new ForumErrorHandler(view));
    }

    @Override
    protected ForumListContract.View getView() {
        // The cast holds because the constructor only accepts a ForumListContract.View.
        return (ForumListContract.View) super.getView();
    }

    @Override
    public Observable<ArticleListResponse> getListResponse(int page) {
        Bundle args = getView().getArguments();
        String token = getView().getForumAccessToken();
        // The order sets precedence: a query wins even when a user id is also present.
        if (args.containsKey(ForumListFragment.KEY_QUERY)) {
            return RetrofitManager.getForumService().searchArticles(token,
                    args.getString(ForumListFragment.KEY_QUERY), page);
        } else if (args.containsKey(ForumListFragment.KEY_USER_ID)) {
            return RetrofitManager.getForumService().getUserArticleList(token,
                    args.getString(ForumListFragment.KEY_USER_ID),
                    args.getString(ForumListFragment.KEY_NICKNAME), page);
        } else {
            // This is the fallback, and Bundle.getString yields null for an absent type or board
            // id.
            return RetrofitManager.getForumService().getArticleList(token,
                    args.getString(ForumListFragment.KEY_TYPE),
                    args.getString(ForumListFragment.KEY_BOARD_ID), page);
        }
    }
}
