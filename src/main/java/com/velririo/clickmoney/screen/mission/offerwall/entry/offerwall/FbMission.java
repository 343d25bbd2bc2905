/*
 * Menu entry that opens the mixed offer list. launch starts CommonLightActivity with a fragment
 * class name and a title resource as extras, and the getters return fixed drawable, string and
 * color resources used to draw the entry. Every lifecycle and user-data hook is a no-op.
 */
package com.velririo.clickmoney.screen.mission.offerwall.entry.offerwall;

import android.content.Intent;

import com.velririo.clickmoney.R;
import com.velririo.clickmoney.screen.CommonLightActivity;
import com.velririo.clickmoney.screen.mission.mix.MixOfferListFragment;
import com.velririo.clickmoney.screen.mission.offerwall.MissionListContract;
import com.velririo.clickmoney.screen.mission.offerwall.entry.OfferWallEntry;

public class FbMission implements OfferWallEntry {

    private MissionListContract.Presenter mPresenter;

    public FbMission(MissionListContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void launch() {
        Intent intent = new Intent(mPresenter.getView().getContext(), CommonLightActivity.class);
        // CommonLightActivity receives the fragment by its fully qualified class name, so renaming
        // or moving MixOfferListFragment changes this extra.
        intent.putExtra("key_fragment_name", MixOfferListFragment.class.getName());
        intent.putExtra("key_title_res_id", R.string.mission_title_mix_offer_list);
        mPresenter.getView().getContext().startActivity(intent);
    }

    @Override
    public int getTitleImageResId() {
        return R.drawable.title_mission_fb;
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_mission_fb;
    }

    @Override
    public int getSubTitleStringResId() {
        // The subtitle is given as a string resource id, and its background as a color resource
        // id, not a resolved color value.
        return R.string.mission_subtitle_mix_offer_list;
    }

    @Override
    public int getBackgroundResId() {
        return R.drawable.bg_mission_fb;
    }

    @Override
    public int getSubtitleBackgroundColorResId() {
        return R.color.blue_fb;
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
