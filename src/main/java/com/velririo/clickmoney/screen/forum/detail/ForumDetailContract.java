/*
 * Declares the contract between the forum detail screen's view and its presenter. View lists what
 * the presenter can ask the screen to show. Presenter lists the article and comment actions the
 * screen can request. The small callback interfaces carry answers back the other way: dialog
 * requests pass a DialogCallback or DialogSingleChoiceCallback, comment removal reports through an
 * OperationCallback, and the sort requests hand over a ViewSortSwitcher.
 */
package com.velririo.clickmoney.screen.forum.detail;

import com.velririo.clickmoney.rest.model.Article;
import com.velririo.clickmoney.rest.model.ArticleComment;
import com.velririo.clickmoney.rest.model.ArticlePreference;
import com.velririo.clickmoney.rest.model.response.ArticleDetailResponse;
import com.velririo.clickmoney.screen.base.IBaseListPresenter;
import com.velririo.clickmoney.screen.base.IHeaderPreloadListView;

import java.util.List;

/**
 * Forum detail fragment contract
 */

public interface ForumDetailContract {

    /**
     * Exposes liked comment ids as plain strings in a list.
     */
    interface LikedCommentIdsWrapper {
        List<String> getLikedCommentId();
    }

    /**
     * Rows come typed as Article through IHeaderPreloadListView, while getData returns
     * ArticleComment items, so the two element types must not be mixed up.
     */
    interface View extends IHeaderPreloadListView<Article> {
        List<ArticleComment> getData();

        void resetInput();

        void setupCurrentInputFloor();

        void showSingleComment(ArticleComment newComment);

        /**
         * The chosen reason comes back as one String through onSelection, the same type as the
         * reason parameter of Presenter.adminRemoveComment.
         */
        void showAdminDeleteReasonDialog(DialogSingleChoiceCallback callback);

        void showFloatHeart(int v);

        void setCurrentReplyView(ArticleComment cachedArticleComment);

        void showBookmarkedMessage();

        void showAdminFeatureArticleConfirmDialog(DialogCallback featureCallback);

        /**
         * Unlike the admin feature dialog above, the caller supplies both title and message text
         * here.
         */
        void showRemoveArticleConfirmDialog(String title, String msg, DialogCallback removeCallback);

        void showArticleRemoveError(String msg);

        void scrollToPosition(int i);

        int getIntentScrollTargetPosition();

        void clearTargetScrollPosition();

        void resetAuthorReplyInput();

        void showImageUploadNotCompleted();
    }

    /**
     * Page loading is typed by ArticleDetailResponse through IBaseListPresenter, while the action
     * methods below take article, comment and user ids as strings.
     */
    interface Presenter extends IBaseListPresenter<ArticleDetailResponse> {
        void setCurrentReplyComment(ArticleComment floor);

        void postComment(String articleId, String content, String replyCommentId);

        void postAuthorReply(String replyCommentId);

        void likeArticle(String replyPage, String articleId);

        void unlikeArticle(String replyPage, String articleId);

        void likeComment(String articleId, String commentId);

        void unlikeComment(String articleId, String commentId);

        void followArticle(String articleId, String userId);

        void unfollowArticle(String articleId, String userId);

        void reportArticle(String type, String articleId, String userId);

        void reportComment(String articleId, String commentId, String type);

        void setUseNickname(boolean isChecked);

        ArticlePreference getArticlePreference();

        void bookmarkArticle(String replyPage, String articleId);

        void handleAdminFeatureArticle(String articleId, String userId);

        Article getCurrentArticle();

        /**
         * A caller must supply both the comment id and its floor number.
         */
        void getCommentIfExists(String commentId, int floor);

        void handleRemoveArticle(String articleId, String userId);

        void handleAdminRemoveArticle(String articleId, String userId);

        /**
         * The plain variant takes no reason and the admin variant below adds one; both report
         * completion or failure through the OperationCallback rather than through a return value.
         */
        void removeComment(String articleId, String commentId, OperationCallback callback);

        void adminRemoveComment(String articleId, String commentId, String reason, OperationCallback callback);

        int getCommentCounts();

        /**
         * Each sort method receives the switcher itself, so calls to setSortLoading,
         * setSortByFloor or setSortByHeart can be made from inside the presenter.
         */
        void setCommentSortByHeart(ViewSortSwitcher switcher);

        void setCommentSortByFloor(ViewSortSwitcher switcher);

        void handleSwitchView(ViewSortSwitcher switcher);

        void unBookmarkArticle(String replyPage, String articleId);

        List<Article> getRelatedArticles();
    }

    /**
     * Three states a sort control can be put into: loading, ordered by floor or ordered by heart.
     */
    interface ViewSortSwitcher {
        void setSortLoading();

        void setSortByFloor();

        void setSortByHeart();
    }

    /**
     * onComplete and onError are the two alternative outcomes of one operation; onError carries
     * the Throwable that caused the failure.
     */
    interface OperationCallback {
        void onComplete();

        void onError(Throwable e);
    }

    interface DialogCallback {
        void onPositive();
    }

    interface DialogSingleChoiceCallback {
        void onSelection(String reason);
    }
}
