/*
 * Drives the gift exchange screen purely through the View interface. start fills in the gift from
 * the launch arguments, installs the exchange button and loads the description. redeem calls the
 * server and chooses between the in-review view and the serial view. Both requests run on the IO
 * scheduler and deliver their results on the Android main thread, so every mView call happens on
 * the UI thread. The gift id always comes from the "key_gno" argument.
 */
package com.velririo.clickmoney.screen.gift.exchange;

import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.rest.model.response.GiftDescriptionResponse;
import com.velririo.clickmoney.rest.model.response.GiftRedeemResponse;
import com.velririo.clickmoney.screen.base.BaseSubscriber;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class GiftExchangePresenter implements GiftExchangeContract.Presenter {
    protected GiftExchangeContract.View mView;

    public GiftExchangePresenter(GiftExchangeContract.View mView) {
        this.mView = mView;
    }

    @Override
    public void start() {
        mView.hideContent(false);
        mView.displayContent();

        mView.setupGiftInfo();
        // Called after setupGiftInfo; it leaves the enabled state alone, so a button disabled for
        // an unavailable gift stays disabled.
        mView.setButtonExchange();
        getGiftDescription(mView.getArguments().getString("key_gno"));
    }


    @Override
    public void getGiftDescription(String gno) {
        RetrofitManager.getUserService().getGiftDescription(mView.getAccessToken(), gno)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // The progress row appears when the request is subscribed, which happens
                        // before any network work starts.
                        mView.showDescriptionProgress(true);
                    }
                })
                .subscribe(new BaseSubscriber<GiftDescriptionResponse>(mView, false) {

                    @Override
                    protected void onSuccess(GiftDescriptionResponse response) {
                        // The progress row is removed before the description and expiry date are
                        // filled in.
                        mView.showDescriptionProgress(false);
                        mView.setupDescription(response.description);
                        mView.setupExpireDate(response.expireTime);
                    }

                });
    }

    @Override
    public void redeem() {
        // A progress dialog is shown before the request so the user waits for the outcome.
        mView.showProgressDialog(true);
        RetrofitManager.getUserService().redeemGift(mView.getAccessToken(), mView.getArguments().getString("key_gno"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<GiftRedeemResponse>(mView, true) {
                    @Override
                    protected void onSuccess(GiftRedeemResponse response) {
                        // status 2: the redemption is still under review
                        if (response.getStatus() == 2) {
                            // A gift under review has no serial yet, so all buttons are hidden and
                            // no gift details are shown.
                            mView.setupGiftInReview();
                            mView.hideAllButtons();
                        } else {
                            // Any status other than 2 is treated as delivered, and the serial
                            // decides between the URL view and the serial/password view.
                            mView.setupGiftSerial(response.serial);
                            mView.handleGiftHint();
                        }

                        // The completion message is sent in both branches once the server answers
                        // successfully.
                        mView.showPurchaseCompleteMessage();
                    }
                });
    }
}
