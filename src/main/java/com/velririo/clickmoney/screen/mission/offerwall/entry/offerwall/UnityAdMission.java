/*
 * Rewarded-video mission built on Unity Monetization. onCreate initializes the SDK with this
 * object as its listener and sets the player's server id. Readiness, state changes and SDK errors
 * all lead to a list redraw through onVideoAvailabilityChanged. The base class applies its daily
 * limit around playVideo, which shows the rewardedVideo placement with this object as the show
 * listener, so onAdFinished re-initializes the SDK and redraws the list.
 */
package com.velririo.clickmoney.screen.mission.offerwall.entry.offerwall;

import com.velririo.clickmoney.R;
import com.velririo.clickmoney.screen.mission.offerwall.MissionListContract;
import com.velririo.clickmoney.screen.mission.offerwall.entry.AbstractVideoMission;
import com.velririo.common.Utils;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.PlayerMetaData;
import com.unity3d.services.UnityServices;
import com.unity3d.services.monetization.IUnityMonetizationListener;
import com.unity3d.services.monetization.UnityMonetization;
import com.unity3d.services.monetization.placementcontent.ads.IShowAdListener;
import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

public class UnityAdMission extends AbstractVideoMission implements IUnityMonetizationListener, IShowAdListener {

    private static final String GAME_ID = "YOUR_UNITY_GAME_ID";
    private static final String PLACEMENT_ID = "rewardedVideo";

    public UnityAdMission(MissionListContract.Presenter presenter) {
        super(presenter);
    }

    @Override
    protected void playVideo() {
        // Get a placement content from the ad server
        if (UnityMonetization.isReady(PLACEMENT_ID)) {
            PlacementContent placementContent = UnityMonetization.getPlacementContent(PLACEMENT_ID);
            // Only SHOW_AD content is shown, compared without regard to case. Any other content
            // type, or a placement that is not ready, ends without any feedback.
            if (placementContent.getType().equalsIgnoreCase("SHOW_AD")) {
                ((ShowAdPlacementContent) placementContent).show(mPresenter.getView().getActivity(), this);
            }
        }
    }

    @Override
    protected boolean isVideoAvailable() {
        // Only readiness is checked here; the base class adds the daily cap when it computes
        // isVideoReady.
        return UnityMonetization.isReady(PLACEMENT_ID);
    }

    @Override
    public void onUserDataChanged() {
        setupUserId();
    }

    private void setupUserId() {
        PlayerMetaData playerMetaData = new PlayerMetaData(mPresenter.getView().getContext());
        // The server id comes from Utils.getIdFor3rdSdk, and commit applies it. This runs both at
        // init and whenever user data changes, so the id follows the current user.
        playerMetaData.setServerId(Utils.getIdFor3rdSdk(mPresenter.getView().getContext()));
        playerMetaData.commit();
    }

    @Override
    public void onCreate() {
        init();
    }

    private void init() {
        // The fourth argument turns test mode off.
        UnityMonetization.initialize(mPresenter.getView().getActivity(), GAME_ID, this, false);
        setupUserId();
    }

    @Override
    public void doWhenVideoNotReady() {

    }

    @Override
    protected String getIdentityKey() {
        // Yields the preference keys video_unity_played_time and video_unity_played_counts.
        return "unity";
    }

    @Override
    public int getTitleResId() {
        return R.string.mission_title_unity_video;
    }

    @Override
    public void onPlacementContentReady(String s, PlacementContent placementContent) {
        // Each of these three SDK callbacks only asks the list to redraw; none of them reads its
        // arguments.
        onVideoAvailabilityChanged();
    }

    @Override
    public void onPlacementContentStateChange(String s, PlacementContent placementContent, UnityMonetization.PlacementContentState placementContentState, UnityMonetization.PlacementContentState placementContentState1) {
        onVideoAvailabilityChanged();
    }

    @Override
    public void onUnityServicesError(UnityServices.UnityServicesError unityServicesError, String s) {
        onVideoAvailabilityChanged();
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onAdStarted(String placementId) {

    }

    @Override
    public void onAdFinished(String s, UnityAds.FinishState finishState) {
        // Runs initialization and the user id setup again for the next placement, then redraws the
        // list so it shows the new state. The finish state is not checked.
        init();
        onVideoAvailabilityChanged();
    }
}
