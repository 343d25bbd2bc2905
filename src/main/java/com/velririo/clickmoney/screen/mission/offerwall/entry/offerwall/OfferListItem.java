/*
 * Menu entry that opens OfferPagerActivity from the view's context. It passes no extras, and the
 * getters return fixed drawable, string and color resource ids for the entry's card. The lifecycle
 * and user-data hooks are all empty because the entry keeps no state besides the presenter.
 */
package com.velririo.clickmoney.screen.mission.offerwall.entry.offerwall;

import android.content.Intent;

import com.velririo.clickmoney.R;
import com.velririo.clickmoney.screen.mission.api.OfferPagerActivity;
import com.velririo.clickmoney.screen.mission.offerwall.MissionListContract;
import com.velririo.clickmoney.screen.mission.offerwall.entry.OfferWallEntry;

public class OfferListItem implements OfferWallEntry {

    private MissionListContract.Presenter mPresenter;

    public OfferListItem(MissionListContract.Presenter presenter) {
        mPresenter = presenter;
    }
    @Override
    public void launch() {
        // Unlike the CommonLightActivity entries, it sends no fragment name or title extras; the
        // target activity needs nothing beyond its class.
        Intent intent = new Intent(mPresenter.getView().getContext(), OfferPagerActivity.class);
        mPresenter.getView().getContext().startActivity(intent);
    }

    @Override
    public int getTitleImageResId() {
        return R.drawable.title_mission_em;
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_mission_em;
    }

    @Override
    public int getSubTitleStringResId() {
        return R.string.mission_subtitle_offer_list;
    }

    @Override
    public int getBackgroundResId() {
        return R.drawable.bg_mission_em;
    }

    @Override
    public int getSubtitleBackgroundColorResId() {
        return R.color.green_blue;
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
