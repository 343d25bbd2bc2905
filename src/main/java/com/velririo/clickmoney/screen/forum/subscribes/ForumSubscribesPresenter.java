/*
 * Supplies the subscription list page by page and sends follow and unfollow requests for the rows
 * of ForumSubscribesListFragment.
 */
package com.velririo.clickmoney.screen.forum.subscribes;

import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.rest.model.SubscribedForumUser;
import com.velririo.clickmoney.rest.model.response.ListResponse;
import com.velririo.clickmoney.screen.base.BaseListPresenter;
import com.velririo.clickmoney.screen.base.BaseSubscriber;
import com.velririo.clickmoney.screen.base.IBaseLoadMoreListView;
import com.velririo.clickmoney.screen.forum.ForumManager;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

class ForumSubscribesPresenter extends BaseListPresenter<SubscribedForumUser, ListResponse<SubscribedForumUser>> implements ForumSubscribesContract.Presenter {

    ForumSubscribesPresenter(IBaseLoadMoreListView<SubscribedForumUser> loadMoreView) {
        super(loadMoreView);
    }

    @Override
    public Observable<ListResponse<SubscribedForumUser>> getListResponse(int page) {
        // The page number goes to the service unchanged, along with whatever access token
        // ForumManager has available.
        return RetrofitManager.getForumService().getSubscribers(ForumManager.getAccessTokenIfAvailable(), page);
    }

    @Override
    public void followNickname(String accessToken, String userId) {
        // The request runs on an IO thread with callbacks on the main thread, and the result goes
        // only to a BaseSubscriber for the view; the list is not reloaded, because the fragment
        // tracks follow state itself.
        RetrofitManager.getForumService().followNickname(accessToken, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber(getView(), false));
    }

    @Override
    public void unFollowNickname(String accessToken, String userId) {
        // Same threading and result handling as followNickname, but against the unfollow endpoint.
        RetrofitManager.getForumService().unfollowNickname(accessToken, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber(getView(), false));
    }
}
