/*
 * Builds a fixed set of mission entries, hands them to the view, and forwards each lifecycle event
 * to every entry in list order. prepare() must run first, since the lifecycle methods only iterate
 * over what it added.
 */
package com.velririo.clickmoney.screen.mission.offerwall;

import com.velririo.clickmoney.screen.mission.offerwall.entry.MissionEntry;
import com.velririo.clickmoney.screen.mission.offerwall.entry.offerwall.FbMission;
import com.velririo.clickmoney.screen.mission.offerwall.entry.offerwall.OfferListItem;
import com.velririo.clickmoney.screen.mission.offerwall.entry.offerwall.PigMallItem;
import com.velririo.clickmoney.screen.mission.offerwall.entry.offerwall.UnityAdMission;
import com.velririo.clickmoney.screen.mission.offerwall.entry.offerwall.VoteItem;
import com.velririo.clickmoney.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

class MissionListPresenter implements MissionListContract.Presenter {
    private MissionListContract.View mView;

    /**
     * Filled only by prepare(); each entry is constructed with a reference to this presenter.
     */
    private List<MissionEntry> mEntryList = new ArrayList<>();

    MissionListPresenter(MissionListContract.View view) {
        mView = view;
    }

    @Override
    public MissionListContract.View getView() {
        return mView;
    }

    @Override
    public void prepare() {
        mEntryList.add(new PigMallItem(this));
        mEntryList.add(new VoteItem(this));
        mEntryList.add(new OfferListItem(this));
        if (PrefsHelper.isMixOfferEnabled(mView.getContext())) {
            mEntryList.add(new FbMission(this));
        }
        mEntryList.add(new UnityAdMission(this));

        // notifyDataSetChanged follows setData so the rows are redrawn with the new list.
        mView.setData(mEntryList);
        mView.notifyDataSetChanged();
    }

    @Override
    public void onCreate() {
        for (MissionEntry entry : mEntryList) {
            entry.onCreate();
        }
    }

    @Override
    public void onPause() {
        for (MissionEntry entry : mEntryList) {
            entry.onPause();
        }
    }

    @Override
    public void onResume() {
        for (MissionEntry entry : mEntryList) {
            entry.onResume();
        }
    }

    @Override
    public void onStart() {
        for (MissionEntry entry : mEntryList) {
            entry.onStart();
        }
    }

    @Override
    public void onStop() {
        for (MissionEntry entry : mEntryList) {
            entry.onStop();
        }
    }

    @Override
    public void onDestroy() {
        for (MissionEntry entry : mEntryList) {
            entry.onDestroy();
        }
    }
}
