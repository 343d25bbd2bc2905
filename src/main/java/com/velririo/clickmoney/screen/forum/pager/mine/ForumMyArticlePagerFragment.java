/*
 * Shows the signed-in forum user's own articles in a two-tab ViewPager: index 0 lists posts made
 * anonymously, and index 1 lists posts under the user's nickname, or holds the invite page while
 * the nickname is empty. Tabs are described as FragmentItemInfo entries kept by the inner adapter,
 * which creates each page fragment from a class name and an argument bundle. onActivityCreated
 * fills the adapter once. A NicknameSetupFinishEvent received through EventBus between onCreate
 * and onDestroy rebuilds the list, so the second tab switches from the invite page to the nickname
 * article list.
 */
package com.velririo.clickmoney.screen.forum.pager.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velririo.clickmoney.R;
import com.velririo.clickmoney.rest.model.ForumUser;
import com.velririo.clickmoney.screen.forum.ForumManager;
import com.velririo.clickmoney.screen.forum.list.article.ForumListFragment;
import com.velririo.clickmoney.screen.forum.list.article.ForumMyArticleActivity;
import com.velririo.clickmoney.screen.forum.nickname.ForumInvitedNicknameFragment;
import com.velririo.common.BaseFragment;
import com.velririo.common.FragmentItemInfo;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ForumMyArticlePagerFragment extends BaseFragment {

    /**
     * Argument and extra key for the tab index to open; a missing value reads as -1, which leaves
     * the pager on its current page.
     */
    private static final String KEY_SET_TAB_POSITION = "key_set_tab_position";

    @BindView(R.id.pager) ViewPager mPager;
    @BindView(R.id.tabs) SmartTabLayout mTabLayout;
    /**
     * Created in onActivityCreated, so onEvent depends on it having been set before a nickname
     * event arrives.
     */
    BasePagerAdapter mAdapter;

    /**
     * Index of the second tab, the slot that holds either the invite page or the nickname article
     * list; callers can pass it to getLaunchIntent(Context, int).
     */
    public static final int TAB_POSITION_INVITE_NICKNAME = 1;

    public ForumMyArticlePagerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy, so nickname events reach this fragment for
        // its whole lifetime.
        EventBus.getDefault().register(this);
    }

    /**
     * Builds an intent for ForumMyArticleActivity, passing the title string resource and this
     * fragment's class name as extras under plain string keys.
     */
    public static Intent getLaunchIntent(Context context) {
        Intent intent = new Intent(context, ForumMyArticleActivity.class);
        intent.putExtra("key_title_res_id", R.string.title_my_article);
        intent.putExtra("key_fragment_name", ForumMyArticlePagerFragment.class.getName());
        return intent;
    }

    /**
     * Same intent plus a tab index to select; for example, TAB_POSITION_INVITE_NICKNAME opens the
     * second tab.
     */
    public static Intent getLaunchIntent(Context context, int tabPosition) {
        Intent intent = getLaunchIntent(context);
        intent.putExtra(KEY_SET_TAB_POSITION, tabPosition);
        return intent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forum_pager, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // The order matters: the adapter is attached and filled before the tab layout is bound, so
        // the tabs are built from a populated adapter, and the stored position is applied last,
        // once pages exist.
        mAdapter = new BasePagerAdapter(getActivity(), getChildFragmentManager());
        mPager.setAdapter(mAdapter);
        setupFragments();
        mTabLayout.setViewPager(mPager);
        handleSetTabPosition();
    }

    /**
     * Reads the tab index from the fragment arguments, not from the launch intent; with no
     * arguments or a value of -1 the pager stays where it is.
     */
    private void handleSetTabPosition() {
        if (getArguments() != null) {
            int position = getArguments().getInt(KEY_SET_TAB_POSITION, -1);
            if (position != -1) {
                mPager.setCurrentItem(position);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers the event here by its onEvent name. The method rebuilds both tabs with the
     * nickname now known, and it expects ForumManager to return a non-null user that has a
     * nickname.
     */
    public void onEvent(NicknameSetupFinishEvent event) {
        // Emptying the list first keeps the count at two; without it the new entries would be
        // added after the old ones, giving four pages.
        mAdapter.clear();
        ForumUser user = ForumManager.getUser(getActivity());
        ArrayList<FragmentItemInfo> list = new ArrayList<>();

        Bundle anonymousArgs = ForumListFragment.getMyArticleBundle(user.id, null, 0);
        list.add(new FragmentItemInfo(R.string.text_anonymous_name, ForumListFragment.class.getName(), anonymousArgs));

        Bundle nicknameArgs = ForumListFragment.getMyArticleBundle(user.id, user.nickname, R.layout.fragment_forum_nickname_article);
        list.add(new FragmentItemInfo(user.nickname, ForumListFragment.class.getName(), nicknameArgs));

        mAdapter.addItems(list);
        // getItemPosition reports the old invite page as POSITION_NONE, so the pager drops it and
        // asks getItem for the nickname list at index 1, while the anonymous page keeps its place.
        // The tab title at index 1 is then set by hand, because the tab strip is not rebuilt here.
        mAdapter.notifyDataSetChanged();
        ((TextView) mTabLayout.getTabAt(1)).setText(user.nickname);
    }

    private void setupFragments() {

        mAdapter.addItems(getFragmentItemInfoList());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Builds two entries in a fixed order: the anonymous article list first, then the invite page
     * when the nickname is null or empty, or otherwise the nickname article list.
     */
    private List<FragmentItemInfo> getFragmentItemInfoList() {
        ForumUser user = ForumManager.getUser(getActivity());
        ArrayList<FragmentItemInfo> list = new ArrayList<>();

        // The anonymous list gets no nickname and a layout id of 0, while the nickname list gets
        // the nickname and its own layout.
        Bundle anonymousArgs = ForumListFragment.getMyArticleBundle(user.id, null, 0);
        list.add(new FragmentItemInfo(R.string.text_anonymous_name, ForumListFragment.class.getName(), anonymousArgs));

        if (TextUtils.isEmpty(user.nickname)) {
            // This entry carries no argument bundle, unlike the two list entries.
            list.add(new FragmentItemInfo(R.string.text_no_nickname_yet, ForumInvitedNicknameFragment.class.getName()));
        } else {
            Bundle nicknameArgs = ForumListFragment.getMyArticleBundle(user.id, user.nickname, R.layout.fragment_forum_nickname_article);
            list.add(new FragmentItemInfo(user.nickname, ForumListFragment.class.getName(), nicknameArgs));
        }

        return list;
    }

    /**
     * Keeps the tab descriptors in order, so an entry's index in mItems is both its page index and
     * its tab index.
     */
    private class BasePagerAdapter extends FragmentStatePagerAdapter {

        private ArrayList<FragmentItemInfo> mItems;
        private Context mContext;

        BasePagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            mItems = new ArrayList();
            mContext = context;
        }

        void addItems(List<FragmentItemInfo> list) {
            mItems.addAll(list);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Uses the string resource when titleResId is non-zero; otherwise it returns the
            // stored title text, which is how the nickname tab shows the raw nickname.
            return (mItems.get(position).titleResId != 0 ? mContext.getString(mItems.get(position).titleResId)
                    : mItems.get(position).title);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Creates a new fragment from the stored class name each time the pager asks for a
            // page. FragmentStatePagerAdapter can destroy pages and request them again later, so
            // the bundle is applied on every call.
            Fragment fragment = Fragment.instantiate(mContext, mItems.get(position).fragmentName);
            fragment.setArguments(mItems.get(position).bundle);
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // On notifyDataSetChanged, only the invite page is treated as removable; every other
            // page keeps its position.
            if (object instanceof ForumInvitedNicknameFragment) {
                return POSITION_NONE;
            } else {
                return super.getItemPosition(object);
            }
        }

        public void clear() {
            mItems.clear();
        }
    }

    public static class NicknameSetupFinishEvent {
    }
}
