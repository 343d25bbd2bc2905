/*
 * Supplies the notification list's data and handles read-state changes for
 * ForumNotificationListFragment. Page loading goes through BaseListPresenter, which calls
 * getListResponse with a page number. The two mark-read calls send their request on the io
 * scheduler and deliver the result on the main thread. Only on success do they call back into the
 * fragment to update its rows.
 */
package com.velririo.clickmoney.screen.forum.notification;

import androidx.annotation.NonNull;

import com.velririo.clickmoney.model.Base;
import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.rest.model.ForumNotification;
import com.velririo.clickmoney.rest.model.response.ListResponse;
import com.velririo.clickmoney.screen.base.BaseListPresenter;
import com.velririo.clickmoney.screen.base.BaseSubscriber;
import com.velririo.clickmoney.screen.forum.ForumErrorHandler;
import com.velririo.clickmoney.screen.forum.ForumManager;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

class ForumNotificationPresenter extends BaseListPresenter<ForumNotification, ListResponse<ForumNotification>> implements ForumNotificationContract.Presenter {

    ForumNotificationPresenter(@NonNull ForumNotificationContract.View view) {
        // Errors from these requests go to ForumErrorHandler, which is built around the same view.
        super(view, new ForumErrorHandler(view));
    }

    @Override
    protected ForumNotificationListFragment getView() {
        return (ForumNotificationListFragment) super.getView();
    }

    @Override
    public Observable<ListResponse<ForumNotification>> getListResponse(int page) {
        // Sends the access token if one is available, along with the page number given by the base
        // presenter.
        return RetrofitManager.getForumService().getNotificationList(ForumManager.getAccessTokenIfAvailable(), page);
    }

    @Override
    public void setNotificationRead(final int position, String notificationId) {
        // No progress dialog is shown for a single row, and the subscriber is built with false.
        // The mark-all call shows the dialog and passes true.
        RetrofitManager.getForumService().setNotificationRead(ForumManager.getAccessTokenIfAvailable(), notificationId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<Base>(getView(), false) {
                    @Override
                    protected void onSuccess(Base item) {
                        // The row index is captured when the call is made, and observeOn ensures
                        // this adapter update runs on the main thread.
                        ForumNotificationPresenter.this.getView().updateNotificationToRead(position);
                    }
                });
    }

    @Override
    public void setNotificationAllRead() {
        // The dialog is shown before the request starts, so the user sees progress while the
        // request is in flight.
        getView().showProgressDialog(true);
        RetrofitManager.getForumService().setNotificationAllRead(ForumManager.getAccessTokenIfAvailable())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<Base>(getView(), true) {
                    @Override
                    protected void onSuccess(Base item) {
                        ForumNotificationPresenter.this.getView().updateNotificationAllRead();
                    }
                });
    }

}
