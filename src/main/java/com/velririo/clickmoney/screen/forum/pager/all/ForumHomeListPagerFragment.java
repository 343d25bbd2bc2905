/*
 * Forum home screen: four swipeable tabs (boards, hot ranking, latest, featured) behind a
 * SmartTabLayout, with search, compose and notification actions in the toolbar. The tabs are built
 * from FragmentItemInfo entries and kept in BasePagerAdapter, which tracks the live fragment at
 * each position. Each resume pushes a signal into a PublishSubject, and a subscription made in
 * onActivityCreated debounces those signals before refreshing the unread count.
 * onPrepareOptionsMenu draws the badge from ForumManager.sCurrentUnreadCount. An event-bus
 * subscription refreshes the latest tab after an article is composed. Composing and opening
 * notifications both go through ForumManager's login flow first.
 */
package com.velririo.clickmoney.screen.forum.pager.all;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velririo.clickmoney.R;
import com.velririo.clickmoney.event.ForumArticleComposed;
import com.velririo.clickmoney.screen.forum.ForumManager;
import com.velririo.clickmoney.screen.forum.ForumSearchActivity;
import com.velririo.clickmoney.screen.forum.board.ForumBoardListFragment;
import com.velririo.clickmoney.screen.forum.compose.ForumComposeFragment;
import com.velririo.clickmoney.screen.forum.list.article.ForumListFragment;
import com.velririo.clickmoney.screen.forum.notification.ForumNotificationListFragment;
import com.velririo.common.BaseFragment;
import com.velririo.common.FragmentItemInfo;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

public class ForumHomeListPagerFragment extends BaseFragment {

    @BindView(R.id.pager)
    ViewPager mPager;
    @BindView(R.id.tabs)
    SmartTabLayout mTabLayout;
    BasePagerAdapter mAdapter;
    /**
     * A PublishSubject drops values sent before anyone subscribes, so the subscription has to
     * exist before the first onResume emits.
     */
    private PublishSubject<Void> mOnResumeSubject = PublishSubject.create();
    private Subscription mBadgeRefreshSubscription;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so onEvent can fire while the
        // fragment's view is absent.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forum_pager, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // The child fragment manager ties the tab fragments to this fragment's lifecycle rather
        // than the activity's.
        mAdapter = new BasePagerAdapter(getActivity(), getChildFragmentManager());
        mPager.setAdapter(mAdapter);
        // preload page
        mPager.setOffscreenPageLimit(3);
        // Items are added before the tab layout is attached, because setViewPager reads the
        // adapter's count and titles at that point.
        setupFragments();
        mTabLayout.setViewPager(mPager);
        // Index 1 is the hot-rank tab in the order built by getFragmentItemInfoList.
        mPager.setCurrentItem(1); // 預設看熱門排行

        // This runs in onActivityCreated, before the first onResume, so the first resume signal is
        // not lost.
        setupRefreshSubscription();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 每次回到此頁，更新未讀訊息數量(debounce 10 seconds)
        mOnResumeSubject.onNext(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any pending debounced refresh from calling refreshNotificationCount after the
        // fragment is destroyed.
        if (mBadgeRefreshSubscription != null && !mBadgeRefreshSubscription.isUnsubscribed()) {
            mBadgeRefreshSubscription.unsubscribe();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_forum_list, menu);
        MenuItem item = menu.findItem(R.id.forum_notification);
        // The notification item uses a custom action view, so its clicks are handled by this
        // listener instead of onOptionsItemSelected.
        item.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForumManager.handleForumLogin(getActivity(), ForumHomeListPagerFragment.this,
                        new ForumManager.LoginCallback() {
                            @Override
                            public void onLoginComplete() {
                                startActivity(ForumNotificationListFragment.getLaunchIntent(getActivity()));
                            }

                            @Override
                            public void onError() {
                            }
                        });

            }
        });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.forum_notification);
        View actionView = item.getActionView();
        TextView unreadView = (TextView) actionView.findViewById(R.id.unread);
        if (unreadView != null) {
            // Any positive count shows the same "N" badge. The badge pops in from scale 0 to 1
            // with an overshoot over 150 ms, and this replays each time the menu is prepared.
            if (ForumManager.sCurrentUnreadCount > 0) {
                unreadView.setScaleX(0f);
                unreadView.setScaleY(0f);
                unreadView.setVisibility(View.VISIBLE);
                unreadView.setText("N");
                unreadView.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .setInterpolator(new OvershootInterpolator())
                        .setDuration(150)
                        .start();
            } else {
                unreadView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                // 開啟搜尋畫面
                startActivity(new Intent(getActivity(), ForumSearchActivity.class));
                break;
            case R.id.forum_compose:
                // 開啟撰寫文章頁
                ForumManager.handleForumLogin(getActivity(), this, new ForumManager.LoginCallback() {
                    @Override
                    public void onLoginComplete() {
                        startActivity(ForumComposeFragment.getLaunchIntent(getActivity(), null, null));
                    }

                    @Override
                    public void onError() {

                    }
                });
                break;
        }

        // Handled items still fall through to the superclass result instead of returning true.
        return super.onOptionsItemSelected(item);
    }

    private void setupRefreshSubscription() {
        // Guards against stacking a second subscription on the subject if this runs again while
        // one is active.
        if (mBadgeRefreshSubscription == null || mBadgeRefreshSubscription.isUnsubscribed()) {
            mBadgeRefreshSubscription = mOnResumeSubject
                    .throttleWithTimeout(10, TimeUnit.SECONDS)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void v) {
                            ForumManager.refreshNotificationCount(getContext());
                        }
                    });
        }
    }

    private void setupFragments() {
        mAdapter.addItems(getFragmentItemInfoList());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * List order fixes the tab positions: 0 boards, 1 hot rank, 2 latest, 3 featured.
     * onActivityCreated and onEvent both depend on these indexes.
     */
    private List<FragmentItemInfo> getFragmentItemInfoList() {
        Bundle bundle;
        ArrayList<FragmentItemInfo> fragmentItemInfoList = new ArrayList<>();

        fragmentItemInfoList.add(new FragmentItemInfo(R.string.text_forum_board, ForumBoardListFragment.class.getName()));
        bundle = ForumListFragment.getBundle("rank", null);
        fragmentItemInfoList.add(new FragmentItemInfo(R.string.text_hot_rank, ForumListFragment.class.getName(), bundle));
        bundle = ForumListFragment.getBundle("latest", null);
        fragmentItemInfoList.add(new FragmentItemInfo(R.string.text_latest, ForumListFragment.class.getName(), bundle));
        bundle = ForumListFragment.getBundle("feature", null);
        fragmentItemInfoList.add(new FragmentItemInfo(R.string.text_featured, ForumListFragment.class.getName(), bundle));

        return fragmentItemInfoList;
    }

    public void onEvent(ForumArticleComposed event) {
        // Index 2 is the latest tab, so a newly composed article appears after its refresh.
        ForumListFragment forumFragment = (ForumListFragment) mAdapter.getRegisteredFragment(2);
        //noinspection ConstantConditions
        forumFragment.doRefresh();
    }

    private class BasePagerAdapter extends FragmentPagerAdapter {

        private ArrayList<FragmentItemInfo> mItems;
        private Context mContext;
        /**
         * Maps a position to the fragment currently attached there. Entries are added in
         * instantiateItem and removed in destroyItem.
         */
        SparseArray<Fragment> registeredFragments = new SparseArray<>();

        BasePagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            mItems = new ArrayList<>();
            mContext = context;
        }

        void addItems(List<FragmentItemInfo> list) {
            mItems.addAll(list);
        }

        @Override
        public CharSequence getPageTitle(int i) {
            return mContext.getString(mItems.get(i).titleResId);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Fragment getItem(int i) {
            // Each page's fragment is created reflectively from its stored class name, and the
            // entry's bundle becomes its arguments.
            Fragment fragment = Fragment.instantiate(mContext, mItems.get(i).fragmentName);
            fragment.setArguments(mItems.get(i).bundle);
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may return a fragment the manager already holds instead of calling
            // getItem. Registering it here covers both cases.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        Fragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }
    }
}
