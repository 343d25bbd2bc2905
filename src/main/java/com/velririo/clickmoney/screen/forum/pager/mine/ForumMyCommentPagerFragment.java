/*
 * Shows the signed-in forum user's own comments in a tabbed ViewPager, with the same layout and
 * tab setup as the article pager but with no event handling and no preselected tab. The first tab
 * lists anonymous comments, and the second lists comments under the nickname or shows the invite
 * page when no nickname is set. When ForumManager returns no user, the list stays empty and the
 * pager has no pages.
 */
package com.velririo.clickmoney.screen.forum.pager.mine;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velririo.clickmoney.R;
import com.velririo.clickmoney.rest.model.ForumUser;
import com.velririo.clickmoney.screen.forum.ForumManager;
import com.velririo.clickmoney.screen.forum.list.comment.ForumCommentListFragment;
import com.velririo.clickmoney.screen.forum.nickname.ForumInvitedNicknameFragment;
import com.velririo.common.BaseFragment;
import com.velririo.common.FragmentItemInfo;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

public class ForumMyCommentPagerFragment extends BaseFragment {

    @BindView(R.id.pager) ViewPager mPager;
    @BindView(R.id.tabs) SmartTabLayout mTabLayout;
    /**
     * Created in onActivityCreated; it stays null until then.
     */
    BasePagerAdapter mAdapter;

    public ForumMyCommentPagerFragment() {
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
        // The adapter is attached and filled before the tab layout is bound, so the tabs are
        // created from the filled adapter.
        mAdapter = new BasePagerAdapter(getActivity(), getChildFragmentManager());
        mPager.setAdapter(mAdapter);
        setupFragments();
        mTabLayout.setViewPager(mPager);
    }

    private void setupFragments() {
        mAdapter.addItems(getFragmentItemInfoList());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Returns an empty list for a null user; otherwise it returns two entries in a fixed order,
     * with the anonymous tab first.
     */
    private List<FragmentItemInfo> getFragmentItemInfoList() {
        ForumUser user = ForumManager.getUser(getActivity());
        ArrayList<FragmentItemInfo> list = new ArrayList<>();
        if (user != null) {
            // Both list tabs get the same user id, with true for the anonymous tab and false for
            // the nickname tab; that flag is the only difference between their bundles.
            Bundle anonymousArgs = ForumCommentListFragment.getLaunchBundle(user.id, true);
            list.add(new FragmentItemInfo(R.string.text_anonymous_name, ForumCommentListFragment.class.getName(), anonymousArgs));

            if (TextUtils.isEmpty(user.nickname)) {
                // The invite page is added without an argument bundle.
                list.add(new FragmentItemInfo(R.string.text_no_nickname_yet, ForumInvitedNicknameFragment.class.getName()));
            } else {
                Bundle nicknameArgs = ForumCommentListFragment.getLaunchBundle(user.id, false);
                list.add(new FragmentItemInfo(user.nickname, ForumCommentListFragment.class.getName(), nicknameArgs));
            }
        }

        return list;
    }

    /**
     * Entry order in mItems sets both the page order and the tab order.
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
            // Returns the resource string when titleResId is non-zero; otherwise it returns the
            // nickname text stored in the entry.
            return (mItems.get(position).titleResId != 0 ? mContext.getString(mItems.get(position).titleResId)
                    : mItems.get(position).title);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each call creates a new fragment by class name and attaches that entry's bundle,
            // because the state adapter may ask for the same page again after destroying it.
            Fragment fragment = Fragment.instantiate(mContext, mItems.get(position).fragmentName);
            fragment.setArguments(mItems.get(position).bundle);
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE lets a later notifyDataSetChanged replace the invite page;
            // every other page keeps its position.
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
}
