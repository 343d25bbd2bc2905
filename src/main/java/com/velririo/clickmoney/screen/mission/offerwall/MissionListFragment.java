/*
 * Shows the list of earning missions and the user's current points, and forwards lifecycle events
 * to a presenter that owns the mission entries. In onCreate it builds MissionListPresenter, whose
 * prepare() hands the entry list back through setData, and registers for preference changes.
 * Tapping refresh asks the coin presenter for points, which arrive through updatePoints and are
 * saved to preferences. The visible points change only when a pref_user_info change is reported.
 * The adapter maps OfferWallEntry and VideoMission items to two row holders and launches an entry
 * on tap.
 */
package com.velririo.clickmoney.screen.mission.offerwall;

import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velririo.clickmoney.R;
import com.velririo.clickmoney.model.User;
import com.velririo.clickmoney.screen.mission.offerwall.entry.MissionEntry;
import com.velririo.clickmoney.screen.mission.offerwall.entry.OfferWallEntry;
import com.velririo.clickmoney.screen.mission.offerwall.entry.VideoMission;
import com.velririo.clickmoney.screen.pigcoin.PigCoinUpdateContract;
import com.velririo.clickmoney.screen.pigcoin.PigCoinUpdatePresenter;
import com.velririo.clickmoney.util.PrefsHelper;
import com.velririo.common.AdapterItem;
import com.velririo.common.BaseFragment;
import com.velririo.common.adapter.CommonRcvAdapter;

import java.util.List;

public class MissionListFragment extends BaseFragment implements MissionListContract.View, PigCoinUpdateContract.View, SharedPreferences.OnSharedPreferenceChangeListener {
    @BindView(android.R.id.list)
    RecyclerView mRecyclerView;
    @BindView(R.id.tvPoints)
    TextView mTvPoints;

    /**
     * Created in onCreate; the activity-created, pause, resume and destroy callbacks below are
     * forwarded to it.
     */
    private MissionListContract.Presenter mPresenter;

    /**
     * Initialised with the fragment rather than in onCreateView, so prepare() can hand it data in
     * onCreate before any RecyclerView exists.
     */
    private CommonRcvAdapter<MissionEntry> mAdapter = new CommonRcvAdapter<MissionEntry>() {

        private static final int TYPE_OFFER_WALL = 0;
        private static final int TYPE_VIDEO = 1;

        // Chooses the row type from the entry's class; an entry that is neither an OfferWallEntry
        // nor a VideoMission gets the offer-wall type.
        @Override
        public int getItemType(MissionEntry item) {
            if (item instanceof OfferWallEntry) {
                return TYPE_OFFER_WALL;
            } else if (item instanceof VideoMission) {
                return TYPE_VIDEO;
            } else {
                return TYPE_OFFER_WALL;
            }
        }

        @Override
        public AdapterItem createItem(int type) {
            if (type == TYPE_OFFER_WALL) {
                return new MissionAdapterItem();
            } else if (type == TYPE_VIDEO) {
                return new VideoAdapterItem();
            } else {
                return new MissionAdapterItem();
            }
        }

        @Override
        public void onListItemClicked(int position, MissionEntry item) {
            item.launch();
        }

        @Override
        public boolean onListItemLongClicked(int position, MissionEntry item) {
            return false;
        }
    };
    private PigCoinUpdateContract.Presenter mCoinPresenter;

    public MissionListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // prepare() runs here, before onCreateView, so the adapter already holds the entries when
        // it is attached; prepare() reads the context, which is available once the fragment is
        // attached.
        mPresenter = new MissionListPresenter(this);
        mPresenter.prepare();
        mCoinPresenter = new PigCoinUpdatePresenter(this);

        // Registered here and removed in onDestroy, so points follow preference changes for the
        // whole fragment lifetime, including while paused.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Entries get their onCreate only after the host activity is created, well after prepare()
        // built them.
        mPresenter.onCreate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_mission_list, container, false);
        ButterKnife.bind(this, root);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mAdapter);

        updatePointsView();

        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        mPresenter.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mPresenter.onDestroy();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void setData(List<MissionEntry> entryList) {
        mAdapter.setData(entryList);
    }

    @Override
    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the user-info key matters; changes to any other preference are ignored.
        if ("pref_user_info".equals(key)) {
            updatePointsView();
        }
    }

    private void updatePointsView() {
        User user = PrefsHelper.getUserInfo(getActivity());
        if (user != null) {
            mTvPoints.setText(String.valueOf(user.getCurrentPoints()));
        }
    }

    @Override
    public void updatePoints(int currentPoints) {
        // Writes only when the value differs: stored 120 and new 150 saves 150, while 150 again
        // skips the write. The text view is not set here; it changes when a pref_user_info change
        // reaches onSharedPreferenceChanged.
        User user = PrefsHelper.getUserInfo(getActivity());
        if (user != null && user.getCurrentPoints() != currentPoints) {
            user.setCurrentPoints(currentPoints);
            PrefsHelper.storeUserInfo(getActivity(), user);
        }
    }

    @OnClick(R.id.btnRefresh)
    protected void onBtnRefreshClicked() {
        mCoinPresenter.getLatestPoints();
    }

    /**
     * Row holder for a VideoMission, toggling between a playable preview and a no-video state.
     */
    static class VideoAdapterItem implements AdapterItem<VideoMission> {
        @BindView(R.id.ivBackground)
        ImageView ivBackground;
        @BindView(R.id.ivPlay)
        ImageView ivPlay;
        @BindView(R.id.tvName)
        TextView tvName;
        @BindView(R.id.tvNoVideo)
        TextView tvNoVideo;
        @BindView(R.id.bottomControl)
        LinearLayout bottomControl;

        @Override
        public void bindViews(View root) {
            ButterKnife.bind(this, root);
        }

        @Override
        public void setViews(View root) {

        }

        @Override
        public void handleData(VideoMission data, int position) {
            // Each branch sets all four views, so a recycled row never keeps the previous item's
            // state: ready shows background and play icon and hides the no-video text and bottom
            // controls, otherwise the reverse.
            if (data.isVideoReady()) {
                ivBackground.setVisibility(View.VISIBLE);
                ivPlay.setVisibility(View.VISIBLE);
                tvNoVideo.setVisibility(View.GONE);
                bottomControl.setVisibility(View.GONE);
            } else {
                ivBackground.setVisibility(View.GONE);
                ivPlay.setVisibility(View.GONE);
                tvNoVideo.setVisibility(View.VISIBLE);
                bottomControl.setVisibility(View.VISIBLE);
            }

            tvName.setText(data.getTitleResId());
        }

        @Override
        public int getLayoutResId() {
            return R.layout.list_item_offerwall_video;
        }
    }

    /**
     * Row holder for an OfferWallEntry, filled entirely from resource ids on the entry.
     */
    static class MissionAdapterItem implements AdapterItem<OfferWallEntry> {

        @BindView(R.id.title)
        ImageView ivTitle;
        @BindView(R.id.subtitle)
        TextView tvSubtitle;
        @BindView(android.R.id.icon)
        ImageView ivIcon;
        @BindView(R.id.background)
        View vBackground;

        @Override
        public void bindViews(View root) {
            ButterKnife.bind(this, root);
        }

        @Override
        public void setViews(View root) {}

        @Override
        public void handleData(OfferWallEntry data, int position) {
            ivTitle.setImageResource(data.getTitleImageResId());

            // A subtitle resource id of 0 means no subtitle, so the view is hidden; it is shown
            // again when the row is reused for an entry that has one.
            if (data.getSubTitleStringResId() != 0) {
                tvSubtitle.setVisibility(View.VISIBLE);
                tvSubtitle.setText(data.getSubTitleStringResId());
                // SRC mode replaces the badge drawable's colour with the entry's subtitle colour.
                tvSubtitle.getBackground().setColorFilter(ContextCompat.getColor(tvSubtitle.getContext(), data.getSubtitleBackgroundColorResId()), PorterDuff.Mode.SRC);
            } else {
                tvSubtitle.setVisibility(View.GONE);
            }
            ivIcon.setImageResource(data.getIconResId());
            // The icon background takes the same subtitle colour and is tinted even when the
            // subtitle is hidden.
            ivIcon.getBackground().setColorFilter(ContextCompat.getColor(ivIcon.getContext(), data.getSubtitleBackgroundColorResId()), PorterDuff.Mode.SRC);

            vBackground.setBackgroundResource(data.getBackgroundResId());
        }

        @Override
        public int getLayoutResId() {
            return R.layout.list_item_offerwall_mission;
        }
    }
}
