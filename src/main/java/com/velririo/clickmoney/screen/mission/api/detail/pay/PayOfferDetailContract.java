/*
 * Pairs the pay-offer detail view with its presenter. The presenter loads an offer by number,
 * exposes it, chooses the button state and handles clicks. The view reports installed packages,
 * opens the store, runs the expiry countdown and switches between the button states.
 */
package com.velririo.clickmoney.screen.mission.api.detail.pay;

import com.velririo.clickmoney.model.CpaMission;
import com.velririo.clickmoney.model.MissionList;
import com.velririo.clickmoney.screen.base.IBaseView;

import java.util.List;

class PayOfferDetailContract {

    interface View extends IBaseView {

        boolean isPackageInstalled(String targetApp);

        void launchGooglePlayPage(String targetApp);

        void setCountDownTimer(long expireTime);

        void cancelTimer();

        void setStateInReview();

        void setStateCanTake();

        void setStateExecutable();

        void setStateDownload();

        void setStateDone();

        void setStateUnknown();

        void setStateOutOfStock();

        void showDownloadNoticeDialog();

        void startPaymentVerifyActivity(String offerNo);

        /**
         * Receives the offer together with its steps; the shown fragment reads only the first
         * step, for points and description.
         */
        void setupDetail(MissionList.Offer response, List<CpaMission.OfferSteps> stepsList);
    }

    interface Presenter {

        void getDetail(String mOfferNo);

        MissionList.Offer getCurrentOffer();

        void setupButtonStateAndText();

        void handleButtonClicked();
    }
}
