/*
 * Menu entry that opens the vote list. launch starts CommonLightActivity with a title resource,
 * the VoteListFragment class name and a key_show_add flag, and the getters supply fixed drawable,
 * string and color resources for the entry. Every lifecycle and user-data hook is a no-op.
 */
package com.velririo.clickmoney.screen.mission.offerwall.entry.offerwall;

import android.content.Intent;

import com.velririo.clickmoney.R;
import com.velririo.clickmoney.screen.CommonLightActivity;
import com.velririo.clickmoney.screen.mission.offerwall.MissionListContract;
import com.velririo.clickmoney.screen.mission.offerwall.entry.OfferWallEntry;
import com.velririo.clickmoney.screen.mission.vote.VoteListFragment;

public class VoteItem implements OfferWallEntry {

    private MissionListContract.Presenter mPresenter;

    public VoteItem(MissionListContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void launch() {
        // Sets the target with setClass on an empty Intent, which gives the same result as the
        // two-argument constructor used by the other entries.
        Intent intent = new Intent();
        intent.setClass(mPresenter.getView().getContext(), CommonLightActivity.class);
        intent.putExtra("key_title_res_id", R.string.mission_title_vote);
        intent.putExtra("key_fragment_name", VoteListFragment.class.getName());
        // Unlike FbMission, which opens the same activity, this entry also passes key_show_add as
        // true.
        intent.putExtra("key_show_add", true);
        mPresenter.getView().getContext().startActivity(intent);
    }

    @Override
    public int getTitleImageResId() {
        return R.drawable.title_mission_vote;
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_mission_vote;
    }

    @Override
    public int getSubTitleStringResId() {
        return R.string.subtitle_mission_vote;
    }

    @Override
    public int getBackgroundResId() {
        return R.drawable.bg_mission_vote;
    }

    @Override
    public int getSubtitleBackgroundColorResId() {
        return R.color.yellow;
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
