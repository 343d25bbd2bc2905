/*
 * Loads one exchange record and fills the inherited gift exchange view with it. start reads the
 * record number and passes it to getGiftDescription. getGiftDescription fetches the record with
 * the user's access token, hides the buttons and content while waiting, then fills each field from
 * the response's serial and reveals the content.
 */
package com.velririo.clickmoney.screen.gift.exchange.record;

import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.rest.model.response.RecordDetailResponse;
import com.velririo.clickmoney.screen.base.BaseSubscriber;
import com.velririo.clickmoney.screen.gift.exchange.GiftExchangeContract;
import com.velririo.clickmoney.screen.gift.exchange.GiftExchangePresenter;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class GiftRecordDetailPresenter extends GiftExchangePresenter {

    GiftRecordDetailPresenter(GiftExchangeContract.View view) {
        super(view);
    }

    @Override
    public void start() {
        // Reads the record number that GiftRecordDetailFragment.getLaunchIntent puts under
        // "key_gno".
        String gno = mView.getArguments().getString("key_gno");
        getGiftDescription(gno);
    }

    @Override
    public void getGiftDescription(String gno) {
        // The request runs on the IO scheduler and results arrive on the main thread, so onSuccess
        // can update views directly.
        RetrofitManager.getUserService().getGiftRecordDetail(mView.getAccessToken(), gno)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Runs when subscribe is called, before the request starts; onSuccess
                        // never shows the buttons again, so they stay hidden on this screen.
                        mView.hideAllButtons();
                        mView.hideContent(false);
                    }
                })
                .subscribe(new BaseSubscriber<RecordDetailResponse>(mView, false) {
                    @Override
                    protected void onSuccess(RecordDetailResponse resp) {
                        mView.setGiftThumbnail(resp.serial.thumbnailUrl);
                        mView.setGiftName(resp.serial.name);
                        mView.setGiftPoints(String.valueOf(resp.serial.points));
                        mView.setupExpireDate(resp.serial.expireTime);
                        mView.setupDescription(resp.serial.desc);
                        mView.setupGiftSerial(resp.serial);
                        mView.displayContent();
                    }
                });
    }
}
