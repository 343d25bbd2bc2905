package com.velririo.clickmoney.screen.mission.api.detail;

import com.velririo.clickmoney.model.CpaMission;
import com.velririo.clickmoney.model.MissionList;
import com.velririo.clickmoney.screen.base.IBaseView;

import java.util.List;

/**
 * {@link OfferDetailFragment} Contract interface, includes view and presenter part.
 *
 * Provides minimum abstraction between {@link OfferDetailFragment} and {@link OfferDetailPresenter}.
 */
public interface OfferDetailContract {

    /**
     * View side, implemented by OfferDetailFragment. Each setState method rebuilds the action
     * button and the description rows beneath it.
     */
    interface View extends IBaseView {

        /**
         * Pop up dialog requesting the "Draw over other apps" permission.
         */
        void showAccessRequiredDialog();

        /**
         * Setup description steps info.
         */
        void setupDetail(MissionList.Offer offer, List<CpaMission.OfferSteps> steps);

        /**
         * set button state as can take
         */
        void setStateCanTake();

        /**
         * set button state as executable
         */
        void setStateExecutable();

        /**
         * set button state as not started yet
         */
        void setStateNotStartedYet();

        /**
         * set button state as download
         */
        void setStateDownload();

        /**
         * set button state as done
         */
        void setStateDone();

        /**
         * set button state as nothing
         */
        void setStateUnknown();

        /**
         * set button state as out of stock
         */
        void setStateOutOfStock();

        /**
         * Check whether the provided package name is installed or not.
         */
        boolean isPackageInstalled(String packageName);

        /**
         * Launch Google Play page for provided package.
         */
        void launchGooglePlayPage(String packageName);

        /**
         * Mission taken successfully, show a dialog whose button opens the mission page.
         */
        void showTakeSuccessfullyDialog();

        /**
         * Execute the mission if the "Draw over other apps" permission is granted, otherwise request it.
         */
        void handleSystemAlertPermission();

        /**
         * Whether the permission "Draw over other apps" should be requested.
         */
        boolean shouldUseSystemAlertPermission();

        /**
         * Start the target package to execute the mission.
         */
        void startTargetApp(String packageName);

        /**
         * endTimeSec is an epoch time in seconds. If it is already past, the countdown finishes at
         * once and the view switches to the expired state.
         */
        void setCountDownTimer(long endTimeSec);

        /**
         * This also hides the reserved-time row, even when no timer is running.
         */
        void cancelTimer();

        /**
         * Hands these values to MissionHelperService as intent extras. An empty toastMsg is left
         * out rather than sent empty.
         */
        void scheduleCheckTopPkg(String packageName, long requiredSec, String toastMsg, String hash, String factory, String dayNo, String offerName);
    }

    /**
     * The view calls getDetail on every refresh and calls setupButtonStateAndText again after each
     * resume that follows a pause.
     */
    interface Presenter {

        /**
         * Get offer step info
         * @param offerNo offer no
         */
        void getDetail(String offerNo);

        /**
         * Setup button states and display text.
         */
        void setupButtonStateAndText();

        /**
         * handle button clicked event, action triggered based on current state.
         */
        void handleButtonClicked();

        /**
         * Execute the mission.
         */
        void executeMission();

        /**
         * Read when the take-success dialog is confirmed, to get the URL to open.
         */
        MissionList.Offer getCurrentOffer();
    }
}
