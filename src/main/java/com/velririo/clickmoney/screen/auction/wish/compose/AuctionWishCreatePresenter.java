/*
 * Sends a new wish to the auction service and turns the response into view feedback.
 */
package com.velririo.clickmoney.screen.auction.wish.compose;

import com.velririo.clickmoney.event.AuctionWishReloadList;
import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.rest.model.response.AuctionWishCreateResponse;
import com.velririo.clickmoney.screen.base.BaseSubscriber;

import de.greenrobot.event.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

class AuctionWishCreatePresenter implements AuctionWishCreateContract.Presenter {

  private AuctionWishCreateContract.View mView;

  AuctionWishCreatePresenter(AuctionWishCreateContract.View view) {
    mView = view;
  }

  @Override public void compose(String title, String description, String selectedCategory) {
    // Progress shows before the call is made. The request runs on the io scheduler, and its result
    // is delivered on the main thread so the view can be updated.
    mView.showProgressDialog(true);
    RetrofitManager.getAuctionService()
        .createWish(mView.getAccessToken(), title, description, "wish", selectedCategory)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new BaseSubscriber<AuctionWishCreateResponse>(mView, true) {
          @Override protected void onSuccess(AuctionWishCreateResponse response) {
            // A response that needs verification gets the in-review toast and no list reload.
            // Otherwise the success toast is shown and a reload event is posted. The screen closes
            // in both cases.
            if (response.needVerify()) {
              mView.showInReviewMessage();
            } else {
              mView.showComposeSuccessMessage();
              EventBus.getDefault().post(new AuctionWishReloadList());
            }
            mView.finish();
          }
        });
  }
}
