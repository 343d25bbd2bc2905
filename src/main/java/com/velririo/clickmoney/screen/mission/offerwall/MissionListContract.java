package com.velririo.clickmoney.screen.mission.offerwall;

import android.app.Activity;
import android.content.Context;

import com.velririo.clickmoney.screen.mission.offerwall.entry.MissionEntry;

import java.util.List;

/**
 * Contract between MissionListFragment and MissionListPresenter. The entries reach the screen's
 * context and activity through the presenter's view.
 */
public interface MissionListContract {

    interface View {

        void setData(List<MissionEntry> entryList);

        void notifyDataSetChanged();

        Context getContext();

        Activity getActivity();
    }

    /**
     * The lifecycle calls are forwarded to every entry.
     */
    interface Presenter {

        View getView();

        void prepare();

        void onCreate();

        void onStart();

        void onResume();

        void onPause();

        void onStop();

        void onDestroy();
    }
}
