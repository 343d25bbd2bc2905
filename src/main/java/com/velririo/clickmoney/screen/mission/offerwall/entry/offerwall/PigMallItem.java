/*
 * Menu entry whose launch hands navigation to LaunchUtils.launchBillActivity. The getters return
 * fixed drawable and color resources and no subtitle string. Every lifecycle and user-data hook is
 * a no-op.
 */
package com.velririo.clickmoney.screen.mission.offerwall.entry.offerwall;

import com.velririo.clickmoney.R;
import com.velririo.clickmoney.screen.mission.offerwall.MissionListContract;
import com.velririo.clickmoney.screen.mission.offerwall.entry.OfferWallEntry;
import com.velririo.clickmoney.util.LaunchUtils;

public class PigMallItem implements OfferWallEntry {

    private MissionListContract.Presenter mPresenter;

    public PigMallItem(MissionListContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void launch() {
        // Passes only the view's context; which activity opens and how is decided inside
        // LaunchUtils.
        LaunchUtils.launchBillActivity(mPresenter.getView().getContext());
    }

    @Override
    public int getTitleImageResId() {
        return R.drawable.title_mission_pigmall;
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_mission_pigmall;
    }

    @Override
    public int getSubTitleStringResId() {
        // Returns 0 in place of a string resource id. Android never assigns 0 to a resource, so
        // this entry supplies no subtitle text.
        return 0;
    }

    @Override
    public int getBackgroundResId() {
        return R.drawable.bg_mission_pigmall;
    }

    @Override
    public int getSubtitleBackgroundColorResId() {
        return R.color.blue_9;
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
    public void onCreate() {

    }

    @Override
    public void onUserDataChanged() {

    }
}
