/*
 * Drives a pay-offer detail screen. getDetail fetches the offer and its step list on an IO thread
 * and delivers them on the main thread, where they are cached in mCurrentOffer and mStepsList and
 * handed to the view. setupButtonStateAndText and handleButtonClicked both branch on the cached
 * offer's status, so they only act once getDetail has succeeded. A click may take the offer
 * through a second request, which updates the cached status and expiry in place. It may also open
 * payment verification for the first step whose status is 0, or open the store page when the
 * package is missing.
 */
package com.velririo.clickmoney.screen.mission.api.detail.pay;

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

class PayOfferDetailPresenter
    implements PayOfferDetailContract.Presenter {

  private PayOfferDetailContract.View mView;
  /**
   * Set only by a successful getDetail and null before that, which both button methods check
   * first.
   */
  private MissionList.Offer           mCurrentOffer;
  /**
   * Steps from the same response, scanned in order for the first step with status 0.
   */
  private List<CpaMission.OfferSteps> mStepsList;

  PayOfferDetailPresenter(PayOfferDetailContract.View view) {
    mView = view;
  }

  @Override
  public MissionList.Offer getCurrentOffer() {
    return mCurrentOffer;
  }

  @Override
  public void getDetail(String operation_no) {
    RetrofitManager.getMissionService()
        .getFeaturePayDetail(mView.getAccessToken(), operation_no)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new BaseSubscriber<FeatureMissionDetailResponse>(mView, false) {
          @Override
          protected void onSuccess(FeatureMissionDetailResponse response) {
            mCurrentOffer = response.offer;
            mStepsList = response.stepList;
            mView.setupDetail(response.offer, response.stepList);
          }
        });
  }

  @Override
  public void setupButtonStateAndText() {
    if (mCurrentOffer != null) {
      // Maps each status to one view state. Status 2 also starts or cancels the countdown, and
      // unrecognised values also cancel it.
      switch (mCurrentOffer.status) {
        case 1:
          mView.setStateCanTake();
          break;

        case 2:
          if (mView.isPackageInstalled(mCurrentOffer.packageName)) {
            mView.setStateExecutable();
          } else {
            mView.setStateDownload();
          }

          // A zero expireTime cancels any running timer instead of counting down to it.
          if (mCurrentOffer.expireTime != 0) {
            mView.setCountDownTimer(mCurrentOffer.expireTime);
          } else {
            mView.cancelTimer();
          }
          break;

        case 3:
          mView.setStateInReview();
          break;

        case -1:
          mView.setStateOutOfStock();
          break;

        case 4:
          mView.setStateCanTake();
          break;

        case 0:
          if (mView.isPackageInstalled(mCurrentOffer.packageName)) {
            // The loop stops at the first step with status 0 and shows executable, while each
            // earlier step sets done first. For example, statuses [1, 0] end as executable and [1,
            // 1] end as done, and an empty list changes nothing.
            for (CpaMission.OfferSteps steps : mStepsList) {
              if (steps.status == 0) {
                mView.setStateExecutable();
                break;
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
          break;
      }
    } else {
      mView.setStateUnknown();
    }
  }

  @Override
  public void handleButtonClicked() {
    if (mCurrentOffer != null) {
      // Statuses 1 and 4 both take the offer, matching their shared can-take state. Status 3, -1
      // and any other value ignore the click.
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
            // Executes only when some step still has status 0; otherwise the click has no effect.
            for (CpaMission.OfferSteps steps : mStepsList) {
              if (steps.status == 0) {
                handleExecuteMission();
                break;
              }
            }
          } else {
            mView.launchGooglePlayPage(mCurrentOffer.packageName);
          }
          break;

        default:
          break;
      }
    }
  }

  private void handleTakeMission() {
    takeOffer(mCurrentOffer.no);
  }

  /**
   * On success the cached offer is switched to status 2 locally with the returned expiry. A later
   * setupButtonStateAndText or click then follows the status-2 branch without another getDetail.
   */
  private void takeOffer(final String offerNo) {
    mView.showProgressDialog(true);

    RetrofitManager.getMissionService()
        .takeFeaturePayOffer(mView.getAccessToken(), offerNo)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new BaseSubscriber<OfferOperationResponse>(mView, true) {
          @Override
          protected void onSuccess(OfferOperationResponse response) {
            mCurrentOffer.status = 2;
            mCurrentOffer.expireTime = response.expireTime;
            mView.setCountDownTimer(mCurrentOffer.expireTime);

            if (mView.isPackageInstalled(mCurrentOffer.packageName)) {
              mView.setStateExecutable();
            } else {
              // A missing package shows a notice dialog before switching to the download state.
              mView.showDownloadNoticeDialog();
              mView.setStateDownload();
            }
          }
        });
  }

  private void handleExecuteMission() {
    String stepNo = getCurrentStepNo();
    // A null result, meaning no step has status 0, opens nothing.
    if (!TextUtils.isEmpty(stepNo)) {
      mView.startPaymentVerifyActivity(stepNo);
    }
  }

  /**
   * Returns the no of the first step with status 0. It returns null when there is no offer, the
   * list is empty or every step has another status.
   */
  private String getCurrentStepNo() {
    String stepNo = null;
    if (mCurrentOffer != null && !mStepsList.isEmpty()) {
      for (CpaMission.OfferSteps step : mStepsList) {
        if (step.status == 0) {
          stepNo = step.no;
          break;
        }
      }
    }
    return stepNo;
  }
}
