/*
 * Drives the offer detail screen. getDetail fetches an offer and its steps on an IO thread, stores
 * both, and hands them to the view on the main thread. After that, setupButtonStateAndText and
 * handleButtonClicked switch on the stored offer status to pick a button state or an action.
 * Taking an offer posts to the server and then rewrites the local status to 2 with the returned
 * expiry. Running a step first copies the first unfinished step into fields that executeMission
 * reads, so getCurrentRequiredInfo must run before executeMission.
 */
package com.velririo.clickmoney.screen.mission.api.detail;

import android.text.TextUtils;

import com.velririo.clickmoney.model.CpaMission;
import com.velririo.clickmoney.model.MissionList;
import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.rest.model.response.FeatureMissionDetailResponse;
import com.velririo.clickmoney.rest.model.response.OfferOperationResponse;
import com.velririo.clickmoney.screen.base.BaseSubscriber;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

class OfferDetailPresenter implements OfferDetailContract.Presenter {

    private OfferDetailContract.View mView;

    /**
     * Last offer received from getDetail. It stays null until the first response, and while it is
     * null both status switches fall back: the button shows the unknown state and clicks do
     * nothing. takeOffer changes it in place.
     */
    private MissionList.Offer mCurrentOffer;
    /**
     * Set by getCurrentRequiredInfo from the first step with status 0 and read by executeMission.
     * When no step qualifies, it keeps the value from the previous pick. A value of 0 means no
     * foreground check is scheduled.
     */
    private long currentRequiredSecond = 0;
    private String currentRequiredStep;
    /**
     * Steps from the same response as mCurrentOffer. The status 0 branches iterate over it, so it
     * has to be set whenever mCurrentOffer is set.
     */
    private List<CpaMission.OfferSteps> mStepsList;

    private String currentStepNo;

    OfferDetailPresenter(OfferDetailContract.View view) {
        this.mView = view;
    }

    @Override
    public MissionList.Offer getCurrentOffer() {
        return mCurrentOffer;
    }

    @Override
    public void setupButtonStateAndText() {
        if (mCurrentOffer != null) {
            // Status -1 leads to the out-of-stock state, 1 and 4 to the takeable state, 2 to a
            // taken offer with a deadline, and 0 to per-step progress. Any other value shows the
            // unknown state and stops the timer.
            switch (mCurrentOffer.status) {
                case -1:
                    mView.setStateOutOfStock();
                    break;
                case 1:
                case 4:
                    mView.setStateCanTake();
                    break;
                case 2:
                    if (mView.isPackageInstalled(mCurrentOffer.packageName)) {
                        mView.setStateExecutable();
                    } else {
                        mView.setStateDownload();
                    }
                    // An expireTime of 0 means there is no deadline, so the timer is cancelled
                    // instead of started.
                    if (mCurrentOffer.expireTime != 0) {
                        mView.setCountDownTimer(mCurrentOffer.expireTime);
                    } else {
                        mView.cancelTimer();
                    }
                    break;
                case 0:
                    if (mView.isPackageInstalled(mCurrentOffer.packageName)) {
                        // Steps are checked in order, and the last state set wins unless a step
                        // with status 0 is reached; that step sets executable and ends the loop.
                        // For example, statuses [1, -1, 0] pass through done, then not started,
                        // then executable. [1, 1] ends at done, and an empty list leaves the
                        // button unchanged.
                        for (CpaMission.OfferSteps step : mStepsList) {
                            if (step.status == 0) {
                                mView.setStateExecutable();
                                break;
                            } else if (step.status == -1) {
                                mView.setStateNotStartedYet();
                            } else {
                                mView.setStateDone();
                            }
                        }
                    } else {
                        mView.setStateDownload();
                    }
                    break;
                default:
                    mView.setStateUnknown();
                    mView.cancelTimer();
            }
        } else {
            mView.setStateUnknown();
        }
    }

    @Override
    public void getDetail(String offerNo) {
        // The request is subscribed on the IO scheduler and observed on the main thread, so
        // onSuccess can update the view directly.
        RetrofitManager.getMissionService()
                .getFeatureDetail(mView.getAccessToken(), offerNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<FeatureMissionDetailResponse>(mView, false) {

                    @Override
                    protected void onSuccess(FeatureMissionDetailResponse response) {
                        // Both fields are stored before setupDetail so that any later
                        // setupButtonStateAndText or handleButtonClicked call sees this response.
                        mCurrentOffer = response.offer;
                        mStepsList = response.stepList;
                        mView.setupDetail(response.offer, response.stepList);
                    }
                });
    }

    private void takeOffer(final String offerNo) {
        mView.showProgressDialog(true);
        RetrofitManager.getMissionService()
                .takeFeatureOffer(mView.getAccessToken(), offerNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<OfferOperationResponse>(mView, true) {
                    @Override
                    protected void onSuccess(OfferOperationResponse response) {
                        // Status and deadline are updated locally instead of reloading, so the
                        // next click and the next setupButtonStateAndText take the status 2 branch
                        // with this expiry.
                        mCurrentOffer.status = 2;
                        mCurrentOffer.expireTime = response.expireTime;
                        if (mView.isPackageInstalled(mCurrentOffer.packageName)) {
                            mView.setStateExecutable();
                        } else {
                            mView.setStateDownload();
                        }
                        mView.setCountDownTimer(response.expireTime);
                        mView.showTakeSuccessfullyDialog();
                    }
                });
    }

    @Override
    public void handleButtonClicked() {
        if (mCurrentOffer != null) {
            // Uses the same status mapping as setupButtonStateAndText. A click does nothing for
            // status -1 or any unlisted value.
            switch (mCurrentOffer.status) {
                case 1:
                case 4:
                    handleTakeMission();
                    break;
                case 2:
                    if (mView.isPackageInstalled(mCurrentOffer.packageName)) {
                        handleExecuteMission();
                    } else {
                        mView.launchGooglePlayPage(mCurrentOffer.packageName);
                    }
                    break;
                case 0:
                    if (mView.isPackageInstalled(mCurrentOffer.packageName)) {
                        // A step runs only if some step has status 0. When every step is finished
                        // or not yet started, the click is ignored.
                        for (CpaMission.OfferSteps step : mStepsList) {
                            if (step.status == 0) {
                                handleExecuteMission();
                                break;
                            }
                        }
                    } else {
                        mView.launchGooglePlayPage(mCurrentOffer.packageName);
                    }
                    break;
            }
        }
    }

    private void handleTakeMission() {
        // Taking an offer requires a verified phone. Otherwise the authentication dialog is shown
        // and no request is sent.
        if (mView.isUserPhoneVerified()) {
            takeOffer(mCurrentOffer.no);
        } else {
            mView.showAccountAuthenticationRequiredDialog();
        }
    }

    private void handleExecuteMission() {
        // Must come first, because executeMission reads the fields this call fills.
        getCurrentRequiredInfo();
        // When the overlay permission is needed, the view takes over and executeMission is not
        // called here. It stays reachable through the presenter contract.
        if (mView.shouldUseSystemAlertPermission()) {
            mView.handleSystemAlertPermission();
        } else {
            executeMission();
        }
    }

    private void getCurrentRequiredInfo() {
        // Picks the first step with status 0. If there is none, the three fields keep their
        // earlier values.
        if (!mStepsList.isEmpty()) {
            for (CpaMission.OfferSteps step : mStepsList) {
                if (step.status == 0) {
                    currentRequiredSecond = step.requiredSecond;
                    currentRequiredStep = step.title;
                    currentStepNo = step.no;
                    break;
                }
            }
        }
    }


    @Override
    public void executeMission() {
        // Nothing happens without a package name. A required time of 0 skips scheduling the
        // foreground check, but the target app is still started.
        if (mCurrentOffer != null && !TextUtils.isEmpty(mCurrentOffer.packageName)) {
            if (currentRequiredSecond != 0) {
                mView.scheduleCheckTopPkg(mCurrentOffer.packageName, currentRequiredSecond, currentRequiredStep, mCurrentOffer.hash, mCurrentOffer.factory, currentStepNo, mCurrentOffer.name);
            }
            mView.startTargetApp(mCurrentOffer.packageName);
        }
    }
}
