/*
 * Drives a forum article detail screen, where the article is the header and its comments form a
 * paged list that the parent list presenter loads through getListResponse. The first load (start
 * 0) fetches the article detail in the stored comment sort and caches the viewer's preference and
 * the related articles. Later loads fetch 100 comments at a time. Each user action (commenting,
 * author replies, likes, bookmarks, follows, reports, removals, featuring) calls the forum service
 * on the io scheduler and handles the result on the main thread, usually by updating the cached
 * preference or the view's comment list. That list may hold null rows for floors not loaded yet,
 * and a comment at list index i is refreshed at adapter position i + 1.
 */
package com.velririo.clickmoney.screen.forum.detail;

import com.velririo.clickmoney.R;
import com.velririo.clickmoney.event.ForumArticleRemoved;
import com.velririo.clickmoney.event.ForumArticleUnBookmark;
import com.velririo.clickmoney.model.Base;
import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.rest.model.Article;
import com.velririo.clickmoney.rest.model.ArticleComment;
import com.velririo.clickmoney.rest.model.ArticlePreference;
import com.velririo.clickmoney.rest.model.ResponseError;
import com.velririo.clickmoney.rest.model.body.CommentBody;
import com.velririo.clickmoney.rest.model.body.ReportBody;
import com.velririo.clickmoney.rest.model.response.ArticleDetailResponse;
import com.velririo.clickmoney.rest.model.response.ArticleLikeResponse;
import com.velririo.clickmoney.rest.model.response.CommentPostResponse;
import com.velririo.clickmoney.rest.model.response.GetCommentResponse;
import com.velririo.clickmoney.screen.base.HeaderPreloadListPresenter;
import com.velririo.clickmoney.screen.forum.ForumBaseSubscriber;
import com.velririo.clickmoney.screen.forum.ForumErrorHandler;
import com.velririo.clickmoney.screen.forum.ForumManager;

import de.greenrobot.event.EventBus;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Holds article-level state that the load path and the action methods share: the current article,
 * the preference, the related articles, the reply target and the nickname flag.
 */
class ForumDetailPresenter extends HeaderPreloadListPresenter<Article, ArticleComment, ArticleDetailResponse> implements
        ForumDetailContract.Presenter, ForumDetailContract.LikedCommentIdsWrapper {

    /**
     * Narrows the parent's view to the detail contract. The cast holds because the constructor
     * only accepts a ForumDetailContract.View.
     */
    @Override
    protected ForumDetailContract.View getView() {
        return (ForumDetailContract.View) super.getView();
    }

    /**
     * The comment that postAuthorReply answers. It is set through setCurrentReplyComment and must
     * be non-null before postAuthorReply runs, since that method reads its id.
     */
    private ArticleComment mCurrentReplyComment;
    /**
     * The viewer's like, follow and bookmark state for the article. It is set only from a detail
     * response that carries a preference, so a response without one keeps the previous value. It
     * stays null until the first such response; followArticle, unfollowArticle and
     * getLikedCommentId read it without a check, so they need it loaded first.
     */
    private ArticlePreference mPreference;

    /**
     * Replaced on every first-page load, with null if that response has no related list.
     */
    private List<Article> relatedArticlesList;

    /**
     * Cached when the parent delivers header data. likeArticle, unlikeArticle and postComment then
     * change its likes and comments counts locally.
     */
    private Article mCurrentArticle;

    public Article getCurrentArticle() {
        return mCurrentArticle;
    }

    /**
     * Calls the parent first so its own header handling runs, then keeps the article for the
     * action methods.
     */
    @Override
    protected void onHeaderDataObtained(Article data) {
        super.onHeaderDataObtained(data);
        mCurrentArticle = data;
    }

    /**
     * Scrolls once to the position asked for by the launching intent. Clearing it afterwards stops
     * later loads from scrolling again, and a position of 0 or less means there is no target.
     */
    @Override
    public void onFirstDataLoaded() {
        int position = getView().getIntentScrollTargetPosition();

        if (position > 0) {
            getView().scrollToPosition(position);
            getView().clearTargetScrollPosition();
        }
    }

    public List<Article> getRelatedArticles() {
        return relatedArticlesList;
    }

    /**
     * A start position of 0 loads the detail response with its header article, while any other
     * value loads comments from that position in batches of 100. Both branches use the sort stored
     * in prefs, so the order stays the same across pages.
     */
    @Override
    public Observable<ArticleDetailResponse> getListResponse(int startPos) {
        // Both branches read the article id from the view's arguments under "key_id".
        String articleId = getView().getArguments().getString("key_id");
        if (startPos == 0) {
            Observable<ArticleDetailResponse> detailResponseObservable = RetrofitManager.getForumService().getArticleDetail(ForumManager.getAccessTokenIfAvailable(), articleId, getView().getPrefsHelper().getForumCommentSort());
            // doOnNext runs as each response passes through, before the parent's subscriber sees
            // it. That keeps the preference and the related list in step with every refresh.
            return detailResponseObservable.doOnNext(new Action1<ArticleDetailResponse>() {
                @Override
                public void call(ArticleDetailResponse response) {
                    if (response.preference != null) {
                        mPreference = response.preference;
                    }
                    relatedArticlesList = response.relatedArticlesList;
                }
            });
        } else {
            return RetrofitManager.getForumService().getArticleComments(articleId,
                    getView().getPrefsHelper().getForumCommentSort(), startPos, 100);
        }
    }

    /**
     * Installs DetailErrorHandler, so failed loads also check for the removed-article code.
     */
    ForumDetailPresenter(ForumDetailContract.View view) {
        super(view, new DetailErrorHandler(view));
    }

    @Override
    public ArticlePreference getArticlePreference() {
        return mPreference;
    }

    /**
     * Stores the target and shows it in the view; postAuthorReply later reads its id.
     */
    @Override
    public void setCurrentReplyComment(ArticleComment reply) {
        mCurrentReplyComment = reply;
        getView().setCurrentReplyView(reply);
    }

    /**
     * Sends the trimmed content as an author reply to the stored comment, with a null id and the
     * nickname flag false in the body. On success it clears the author-reply input and copies the
     * returned comment's authorReply into the matching loaded row. The progress dialog is hidden
     * in both onNext and onError.
     */
    @Override
    public void postAuthorReply(String content) {
        getView().showProgressDialog(true);
        RetrofitManager.getForumService().postAuthorReplyComment(getView().getForumAccessToken(),
                mCurrentReplyComment.id, new CommentBody(null, content.trim(), false))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CommentPostResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        getView().showToast(e.getMessage());
                        getView().showProgressDialog(false);

                    }

                    @Override
                    public void onNext(CommentPostResponse commentPostResponse) {
                        getView().showProgressDialog(false);
                        // There are three outcomes: a null response, a success, or a failure whose
                        // server reason is shown as a toast.
                        if (commentPostResponse != null) {
                            if (commentPostResponse.success()) {
                                getView().resetAuthorReplyInput();
                                if (commentPostResponse.comment != null) {
                                    updateCommentReply(commentPostResponse.comment);
                                }
                            } else {
                                getView().showToast(commentPostResponse.getReason());
                            }
                        } else {
                            getView().showToast("null response");
                        }
                    }
                });
    }

    /**
     * The count is whatever the view reports through getRealItemCount, not the article's comments
     * field.
     */
    @Override
    public int getCommentCounts() {
        return getView().getRealItemCount();
    }

    /**
     * Posts a comment on the article with the current nickname flag. On success it clears the
     * input, appends the returned comment at its floor, resets the article's comments count to the
     * list size and updates the floor shown with the input.
     */
    @Override
    public void postComment(String token, String id, String content) {
        getView().showProgressDialog(true);
        RetrofitManager.getForumService().postComment(token, new CommentBody(id, content.trim(), useNicknameReply))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CommentPostResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        getView().showToast(e.getMessage());
                        getView().showProgressDialog(false);

                    }

                    @Override
                    public void onNext(CommentPostResponse commentPostResponse) {
                        getView().showProgressDialog(false);
                        if (commentPostResponse != null) {
                            if (commentPostResponse.success()) {
                                getView().resetInput();
                                if (commentPostResponse.comment != null) {
                                    appendComment(commentPostResponse.comment);
                                    // The size includes placeholder rows. For example, with 5 rows
                                    // loaded and a returned comment on floor 8, appendComment adds
                                    // 2 nulls and then the comment, so the size and the comments
                                    // count both become 8.
                                    getCurrentArticle().comments = getView().getData().size();
                                    getView().setupCurrentInputFloor();
                                }
                            } else {
                                getView().showToast(commentPostResponse.getReason());
                            }
                        } else {
                            getView().showToast("null response");
                        }
                    }
                });
    }

    /**
     * First copies the returned replyCounts onto every loaded comment by the same user. It then
     * pads and appends the new comment, redraws the whole list and scrolls to the list size, which
     * is the new row's position once the offset of one used in updateCommentReply is applied.
     */
    private void appendComment(ArticleComment comment) {
        if (comment != null) {
            for (int i = 0; i < getView().getData().size(); i++) {
                ArticleComment parent = getView().getData().get(i);
                if (parent != null) {
                    // Null placeholder rows are skipped, but every loaded row needs a non-null
                    // userId for this check.
                    if (parent.userId.equals(comment.userId)) {
                        parent.replyCounts = comment.replyCounts;
                    }
                }
            }
            // pad not yet loaded floors with placeholders so the new comment lands at its floor
            while (getView().getData().size() < comment.floor - 1) {
                getView().getData().add(null);
            }
            getView().getData().add(comment);
            getView().notifyDataSetChanged();
            getView().scrollToPosition(getView().getData().size());
        }
    }

    /**
     * Finds the loaded comment with the same id, copies in the new authorReply and stops at the
     * first match. A comment that is not loaded is left alone.
     */
    private void updateCommentReply(ArticleComment comment) {
        if (comment != null) {
            for (int i = 0; i < getView().getData().size(); i++) {
                ArticleComment compare = getView().getData().get(i);
                if (compare != null && compare.id.equals(comment.id)) {
                    compare.authorReply = comment.authorReply;
                    // This writes back the same object; the notify call below is what redraws the
                    // row, at index + 1.
                    getView().getData().set(i, compare);
                    getView().notifyItemChanged(i + 1);
                    break;
                }
            }
        }
    }

    /**
     * Sent with each new comment from postComment; setUseNickname changes it.
     */
    private boolean useNicknameReply = false;

    @Override
    public void setUseNickname(boolean useNicknameReply) {
        this.useNicknameReply = useNicknameReply;
    }

    /**
     * Does nothing when the floor is above the article's comments count, so with 20 comments a
     * request for floor 25 is ignored. Otherwise it shows the loaded comment on that floor, or
     * fetches it by floor and article id from the server.
     */
    @Override
    public void getCommentIfExists(String id, int floor) {
        if (getCurrentArticle().comments >= floor) {
            // The list order may not follow floors, and rows not loaded yet are null.
            ArticleComment loaded = null;
            for (ArticleComment comment : getView().getData()) {
                // The loop does not break, so if several rows share a floor the last one wins.
                if (comment != null && comment.floor == floor) loaded = comment;
            }
            if (loaded != null) {
                getView().showSingleComment(loaded);
            } else {
                getView().showProgressDialog(true);
                RetrofitManager.getForumService().getComment(floor, id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ForumBaseSubscriber<GetCommentResponse>(getView(), true) {
                            @Override
                            protected void onSuccess(GetCommentResponse base) {
                                ForumDetailPresenter.this.getView().showSingleComment(base.comment);
                            }
                        });
            }
        }
    }

    /**
     * Updates the view before the request: it marks the article liked and followed, shows the
     * heart with 5 and adds one like. On success, the server's followed value replaces the local
     * one, and the header is redrawn only when the two differ.
     */
    @Override
    public void likeArticle(String token, String id) {
        if (mPreference != null) {
            mPreference.liked = true;
            mPreference.followed = true;
            getView().showFloatHeart(5);
        }
        mCurrentArticle.likes += 1;
        RetrofitManager.getForumService().likeArticle(token, id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ForumBaseSubscriber<ArticleLikeResponse>(getView(), false) {
                    @Override
                    protected void onSuccess(ArticleLikeResponse base) {
                        if (getArticlePreference() != null && getArticlePreference().followed != base.followed) {
                            getArticlePreference().followed = base.followed;
                            ForumDetailPresenter.this.getView().notifyItemChanged(0);
                        }
                    }
                });
    }

    /**
     * Mirrors likeArticle: it clears liked and followed and takes one like off before the request.
     * The default subscriber handles the result.
     */
    @Override
    public void unlikeArticle(String token, String id) {
        if (mPreference != null) {
            mPreference.liked = false;
            mPreference.followed = false;
        }
        mCurrentArticle.likes -= 1;

        RetrofitManager.getForumService().unlikeArticle(token, id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ForumBaseSubscriber<Base>(getView(), false));
    }

    /**
     * Sets the local flag before the request. On success it runs the parent handling and then
     * shows the bookmarked message.
     */
    @Override
    public void bookmarkArticle(String token, String id) {
        if (mPreference != null) {
            mPreference.bookmarked = true;
        }
        RetrofitManager.getForumService().bookmarkArticle(token, id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ForumBaseSubscriber<Base>(getView(), false) {
                    @Override
                    protected void onSuccess(Base base) {
                        super.onSuccess(base);
                        ForumDetailPresenter.this.getView().showBookmarkedMessage();
                    }
                });
    }

    /**
     * Clears the local flag before the request. On success it posts ForumArticleUnBookmark with
     * the id on the default EventBus, so that subscribers elsewhere can react; the id is final so
     * the inner class can capture it.
     */
    @Override
    public void unBookmarkArticle(String token, final String id) {
        if (mPreference != null) {
            mPreference.bookmarked = false;
        }
        RetrofitManager.getForumService().unBookmarkArticle(token, id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ForumBaseSubscriber<Base>(getView(), false) {
                    @Override
                    protected void onSuccess(Base base) {
                        super.onSuccess(base);
                        EventBus.getDefault().post(new ForumArticleUnBookmark(id));
                    }
                });
    }

    /**
     * Sets followed before the request. On failure it restores false and redraws position 0. The
     * preference must already be loaded.
     */
    @Override
    public void followArticle(String token, String id) {
        getArticlePreference().followed = true;
        RetrofitManager.getForumService().followArticle(token, id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ForumBaseSubscriber<Base>(getView(), false) {
                    @Override
                    protected void onFailure(ResponseError error) {
                        super.onFailure(error);
                        getArticlePreference().followed = false;
                        ForumDetailPresenter.this.getView().notifyItemChanged(0);
                    }
                });
    }

    /**
     * Mirrors followArticle: followed is cleared first and set back to true with a header redraw
     * on failure.
     */
    @Override
    public void unfollowArticle(String token, String id) {
        getArticlePreference().followed = false;
        RetrofitManager.getForumService().unfollowArticle(token, id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ForumBaseSubscriber<Base>(getView(), false) {
                    @Override
                    protected void onFailure(ResponseError error) {
                        super.onFailure(error);
                        getArticlePreference().followed = true;
                        ForumDetailPresenter.this.getView().notifyItemChanged(0);
                    }
                });
    }

    /**
     * Fire and forget: the subscriber ignores every event, and no local liked-comment state is
     * changed here.
     */
    @Override
    public void likeComment(String token, String commentId) {
        RetrofitManager.getForumService().likeComment(token, commentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Base>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Base base) {

                    }
                });
    }

    /**
     * Same as likeComment, for the unlike endpoint.
     */
    @Override
    public void unlikeComment(String token, String commentId) {
        RetrofitManager.getForumService().unlikeComment(token, commentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Base>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Base base) {

                    }
                });
    }

    /**
     * Sends the reason in a ReportBody. A success shows the sent-action string resource, a failure
     * shows the server reason, and a null response shows a fixed message.
     */
    @Override
    public void reportArticle(String token, String id, String reason) {
        getView().showProgressDialog(true);
        RetrofitManager.getForumService().reportArticle(token, id, new ReportBody(reason))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Base>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        getView().showToast(e.getMessage());
                        getView().showProgressDialog(false);

                    }

                    @Override
                    public void onNext(Base response) {
                        getView().showProgressDialog(false);
                        if (response != null) {
                            if (response.success()) {
                                getView().showToast(R.string.text_action_sent);
                            } else {
                                getView().showToast(response.getReason());
                            }
                        } else {
                            getView().showToast("null response error");
                        }
                    }
                });
    }

    /**
     * The same flow as reportArticle, applied to a comment id.
     */
    @Override
    public void reportComment(String token, String id, String reason) {
        getView().showProgressDialog(true);
        RetrofitManager.getForumService().reportComment(token, id, new ReportBody(reason))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Base>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        getView().showToast(e.getMessage());
                        getView().showProgressDialog(false);

                    }

                    @Override
                    public void onNext(Base response) {
                        getView().showProgressDialog(false);
                        if (response != null) {
                            if (response.success()) {
                                getView().showToast(R.string.text_action_sent);
                            } else {
                                getView().showToast(response.getReason());
                            }
                        } else {
                            getView().showToast("null response error");
                        }
                    }
                });
    }

    /**
     * Removes the article only after the user confirms the dialog's positive action.
     */
    @Override
    public void handleRemoveArticle(final String token, final String id) {
        getView().showRemoveArticleConfirmDialog(token, id, new ForumDetailContract.DialogCallback() {
            @Override
            public void onPositive() {
                removeArticle(token, id);
            }
        });
    }

    /**
     * On success it posts ForumArticleRemoved with the id on the default EventBus and asks the
     * view to refresh.
     */
    private void removeArticle(String token, final String id) {
        getView().showProgressDialog(true);
        RetrofitManager.getForumService().removeArticle(token, id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ForumBaseSubscriber<Base>(getView(), true) {
                    @Override
                    protected void onSuccess(Base base) {
                        EventBus.getDefault().post(new ForumArticleRemoved(id));
                        ForumDetailPresenter.this.getView().doRefresh();
                    }
                });
    }

    /**
     * A null reason from the dialog sends no request.
     */
    @Override
    public void handleAdminRemoveArticle(final String token, final String id) {
        getView().showAdminDeleteReasonDialog(new ForumDetailContract.DialogSingleChoiceCallback() {
            @Override
            public void onSelection(String reason) {
                if (reason != null) {
                    adminRemoveArticle(token, id, reason);
                }
            }
        });
    }

    /**
     * Deletes with the chosen reason; success follows the same path as removeArticle.
     */
    private void adminRemoveArticle(String token, final String id, String reason) {
        getView().showProgressDialog(true);
        RetrofitManager.getForumService().adminDeleteArticle(token, id, reason)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ForumBaseSubscriber<Base>(getView(), true) {
                    @Override
                    protected void onSuccess(Base base) {
                        EventBus.getDefault().post(new ForumArticleRemoved(id));
                        ForumDetailPresenter.this.getView().doRefresh();
                    }
                });
    }

    /**
     * Only calls the caller's callback on success; the comment list is not changed here.
     */
    @Override
    public void adminRemoveComment(String token, String articleId, String commentId, ForumDetailContract.OperationCallback callback) {
        getView().showProgressDialog(true);
        RetrofitManager.getForumService().adminDeleteComment(token, articleId, commentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ForumBaseSubscriber<Base>(getView(), true) {
                    @Override
                    protected void onSuccess(Base base) {
                        callback.onComplete();
                    }
                });
    }

    /**
     * Features the article only after the user confirms, then refreshes the view on success.
     */
    @Override
    public void handleAdminFeatureArticle(String token, final String id) {
        getView().showAdminFeatureArticleConfirmDialog(new ForumDetailContract.DialogCallback() {
            @Override
            public void onPositive() {
                adminFeatureArticle(token, id);
            }
        });
    }

    private void adminFeatureArticle(String token, final String id) {
        getView().showProgressDialog(true);
        RetrofitManager.getForumService().adminFeatureArticle(token, id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ForumBaseSubscriber<Base>(getView(), true) {
                    @Override
                    protected void onSuccess(Base base) {
                        ForumDetailPresenter.this.getView().doRefresh();
                    }
                });
    }

    /**
     * Same shape as adminRemoveComment: the callback runs only on success, and updating the list
     * is left to it.
     */
    @Override
    public void removeComment(String token, final String id, final ForumDetailContract.OperationCallback callback) {
        getView().showProgressDialog(true);
        RetrofitManager.getForumService().removeComment(token, id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ForumBaseSubscriber<Base>(getView(), true) {
                    @Override
                    protected void onSuccess(Base base) {
                        callback.onComplete();
                    }
                });
    }

    /**
     * Returns the preference's list as it is held, so the preference must already be loaded.
     */
    @Override
    public List<String> getLikedCommentId() {
        return getArticlePreference().likedCommentIds;
    }

    /**
     * Only the stored value "floor" selects floor sort; any other value, including null, selects
     * heart sort.
     */
    @Override
    public void handleSwitchView(ForumDetailContract.ViewSortSwitcher switcher) {
        String currentSort = getView().getPrefsHelper().getForumCommentSort();
        if ("floor".equals(currentSort)) {
            switcher.setSortByFloor();
        } else {
            switcher.setSortByHeart();
        }
    }

    /**
     * Stores "floor" and reloads from position 0, so the detail and the comments come back in the
     * new order. After setSortLoading, this method makes no further call on the switcher.
     */
    @Override
    public void setCommentSortByFloor(ForumDetailContract.ViewSortSwitcher switcher) {
        switcher.setSortLoading();
        getView().getPrefsHelper().storeForumCommentSort("floor");
        fetchData(0);
    }

    /**
     * Same as setCommentSortByFloor with the stored value "hot".
     */
    @Override
    public void setCommentSortByHeart(ForumDetailContract.ViewSortSwitcher switcher) {
        switcher.setSortLoading();
        getView().getPrefsHelper().storeForumCommentSort("hot");
        fetchData(0);
    }

    /**
     * Adds the removed-article case to the shared forum error handling for this screen.
     */
    private static class DetailErrorHandler extends ForumErrorHandler {

        DetailErrorHandler(ForumDetailContract.View view) {
            super(view);
        }

        @Override
        public ForumDetailContract.View getView() {
            return (ForumDetailContract.View) super.getView();
        }

        /**
         * The parent handling runs first for every error; only code 408 also calls
         * showArticleRemoveError with the error message.
         */
        @Override
        public void handleError(ResponseError error) {
            super.handleError(error);
            // 408: the article has been removed
            if (error.code == 408) {
                getView().showArticleRemoveError(error.msg);
            }
        }
    }
}
