/*
 * Joins a load-more list of one user's comments to a presenter that pages GetUserCommentsResponse,
 * likes and unlikes comments, and fetches one comment for showSingleComment.
 */
package com.velririo.clickmoney.screen.forum.usercomments;

import com.velririo.clickmoney.rest.model.ArticleComment;
import com.velririo.clickmoney.rest.model.response.GetUserCommentsResponse;
import com.velririo.clickmoney.screen.base.IBaseListPresenter;
import com.velririo.clickmoney.screen.base.IBaseLoadMoreListView;

import java.util.List;

interface ForumUserCommentsContract {

    interface View extends IBaseLoadMoreListView {

        void showSingleComment(ArticleComment comment);
    }

    interface Presenter extends IBaseListPresenter<GetUserCommentsResponse> {

        void likeComment(String accessToken, String commentId);

        void unlikeComment(String accessToken, String commentId);

        /**
         * Locates a comment by its article and floor rather than by a comment id.
         */
        void getSingleComment(String articleId, int floor);

        List<String> getLikedCommentId();
    }
}
