/*
 * Fetches the user's current points from the user service and passes them to the view. A progress
 * dialog is shown first. The request runs on the io scheduler, and its result is delivered on the
 * Android main thread, so the view is updated there.
 */
package com.velririo.clickmoney.screen.pigcoin;

import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.rest.model.response.GetUserInfoResponse;
import com.velririo.clickmoney.screen.base.BaseSubscriber;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PigCoinUpdatePresenter implements PigCoinUpdateContract.Presenter {

    private PigCoinUpdateContract.View mView;

    public PigCoinUpdatePresenter(PigCoinUpdateContract.View view) {
        mView = view;
    }

    @Override
    public void getLatestPoints() {
        mView.showProgressDialog(true);
        RetrofitManager.getUserService().getUserPoints(mView.getAccessToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<GetUserInfoResponse>(mView, true) {
                    @Override
                    protected void onSuccess(GetUserInfoResponse response) {
                        // Responses with no user object are ignored, which leaves the displayed
                        // points as they were.
                        if(response.user != null){
                            PigCoinUpdatePresenter.this.mView.updatePoints(response.user.getCurrentPoints());
                        }
                    }
                });
    }

}
