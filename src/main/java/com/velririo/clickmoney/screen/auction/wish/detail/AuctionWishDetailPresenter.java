/*
 * Loads one auction wish by its number, keeps it as the current wish, and lets the view delete it
 * or report it as illegal. getDetail must succeed before removeItem, submitReportIllegal,
 * getCurrentWish or iAmCreator are used, because each of them reads mCurrentWish, which stays null
 * until the first successful response. Every request runs on the io scheduler and delivers to the
 * main thread, so the view callbacks run on the UI thread. A successful delete posts
 * AuctionWishReloadList, which AuctionWishListFragment handles by refreshing its list, and then
 * closes the screen.
 */
package com.velririo.clickmoney.screen.auction.wish.detail;

import com.velririo.clickmoney.event.AuctionWishReloadList;
import com.velririo.clickmoney.model.Base;
import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.rest.model.AuctionWish;
import com.velririo.clickmoney.rest.model.response.AuctionWishDetailResponse;
import com.velririo.clickmoney.screen.base.BaseSubscriber;

import de.greenrobot.event.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

class AuctionWishDetailPresenter implements AuctionWishDetailContract.Presenter {

    private AuctionWishDetailContract.View mView;
    /**
     * Set only in getDetail's success callback and replaced on each reload.
     */
    private AuctionWish mCurrentWish;


    AuctionWishDetailPresenter(AuctionWishDetailContract.View view) {
        mView = view;
    }

    @Override
    public void getDetail(String wishNo) {
        RetrofitManager.getAuctionService()
                .getWishDetail(mView.getAccessToken(), wishNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<AuctionWishDetailResponse>(mView, false) {
                    @Override
                    protected void onSuccess(AuctionWishDetailResponse data) {
                        mCurrentWish = data.wishItem;
                        mView.setupDetailView(data.wishItem);
                        // The message button is shown only to users who did not create the wish;
                        // this must run after mCurrentWish is assigned, since iAmCreator reads it.
                        mView.setMsgBtnVisibility(!iAmCreator());
                    }
                });
    }

    @Override
    public void removeItem() {
        mView.showProgressDialog(true);
        RetrofitManager.getAuctionService()
                .deleteWish(mView.getAccessToken(), mCurrentWish.no)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<Base>(mView, true) {
                    @Override
                    protected void onSuccess(Base data) {
                        mView.showItemRemoveSuccessMessage();
                        // Posted before finish so that any open wish list refreshes and drops the
                        // deleted item.
                        EventBus.getDefault().post(new AuctionWishReloadList());
                        mView.finish();
                    }
                });
    }

    @Override
    public void submitReportIllegal(String reason) {
        mView.showProgressDialog(true);
        RetrofitManager.getAuctionService()
                .reportWishIllegal(mView.getAccessToken(), mCurrentWish.no, reason)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<Base>(mView, true) {
                    @Override
                    protected void onSuccess(Base data) {
                        mView.showReportSuccessMessage();
                    }
                });
    }

    @Override
    public AuctionWish getCurrentWish() {
        return mCurrentWish;
    }

    @Override
    public boolean iAmCreator() {
        // Compares the viewer's user number with the wish owner's; getUserNo must not return null,
        // because equals is called on it.
        return mView.getUserNo().equals(mCurrentWish.userNo);
    }
}
