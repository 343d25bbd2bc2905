/*
 * Loads one user's comments on an article page by page, and sends the like, unlike and
 * single-floor requests for the user comments fragment. The article id, the current comment, the
 * max floor and the liked ids are all read from the view's arguments. The liked-id list it hands
 * out comes straight from the arguments bundle on each call.
 */
package com.velririo.clickmoney.screen.forum.usercomments;

import com.velririo.clickmoney.model.Base;
import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.rest.model.ArticleComment;
import com.velririo.clickmoney.rest.model.response.GetCommentResponse;
import com.velririo.clickmoney.rest.model.response.GetUserCommentsResponse;
import com.velririo.clickmoney.screen.base.BaseListPresenter;
import com.velririo.clickmoney.screen.base.IBaseLoadMoreListView;
import com.velririo.clickmoney.screen.forum.ForumBaseSubscriber;
import com.velririo.clickmoney.screen.forum.detail.ForumDetailContract;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

class ForumUserCommentsPresenter extends BaseListPresenter<ArticleComment, GetUserCommentsResponse> implements
        ForumUserCommentsContract.Presenter, ForumDetailContract.LikedCommentIdsWrapper {

    ForumUserCommentsPresenter(IBaseLoadMoreListView<ArticleComment> view) {
        super(view);
    }

    @Override
    protected ForumUserCommentsContract.View getView() {
        return (ForumUserCommentsContract.View) super.getView();
    }

    @Override
    public Observable<GetUserCommentsResponse> getListResponse(int pageIndex) {
        // The comment passed at launch supplies the user id, so each page holds only that user's
        // comments on the article.
        ArticleComment intentObj = getView().getArguments().getParcelable("key_current_comment");
        return RetrofitManager.getForumService().getComments(getView().getArguments().getString("key_article_id"),
                intentObj.userId, pageIndex);
    }

    @Override
    public void likeComment(String accessToken, String articleId) {
        // The request runs on the io scheduler and delivers on the main thread. The fragment has
        // already changed the like count and the liked ids before this call.
        RetrofitManager.getForumService().likeComment(accessToken, articleId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Base>() {
                    @Override
                    public void onCompleted() {
                        // empty
                    }

                    @Override
                    public void onError(Throwable e) {
                        // empty
                    }

                    @Override
                    public void onNext(Base response) {
                        // empty
                    }
                });
    }

    @Override
    public void unlikeComment(String accessToken, String articleId) {
        // This mirrors likeComment but calls the unlike endpoint.
        RetrofitManager.getForumService().unlikeComment(accessToken, articleId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Base>() {
                    @Override
                    public void onCompleted() {
                        // empty
                    }

                    @Override
                    public void onError(Throwable e) {
                        // empty
                    }

                    @Override
                    public void onNext(Base response) {
                        // empty
                    }
                });
    }

    @Override
    public void getSingleComment(String articleId, int floor) {
        // Floors above the max passed at launch are skipped with no request and no progress
        // dialog. With a max of 20, floor 21 returns here and floor 20 goes ahead.
        if (getView().getArguments().getInt("key_max_floors") < floor) {
            return;
        }
        getView().showProgressDialog(true);
        RetrofitManager.getForumService().getComment(floor, articleId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ForumBaseSubscriber<GetCommentResponse>(getView(), true) {
                    @Override
                    protected void onSuccess(GetCommentResponse response) {
                        // On success the fetched comment is handed to the view, which opens it in
                        // a dialog.
                        ForumUserCommentsPresenter.this.getView().showSingleComment(response.comment);
                    }
                });
    }

    @Override
    public List<String> getLikedCommentId() {
        // This is read afresh from the arguments on every call. The fragment adds ids to and
        // removes them from the list it gets back.
        return getView().getArguments().getStringArrayList("key_liked_article_ids");
    }
}
