/*
 * Shows one user's forum activity as two tabs, their articles and their comments. Both tabs are
 * driven by the user id and nickname extras of the hosting activity's intent. Once the activity
 * exists, the adapter is created, filled with the page descriptions and set on the pager, and only
 * then is the tab strip bound to it. Pages are held by a state-saving adapter, so fragments that
 * leave the pager are removed and can be rebuilt from saved state.
 */
package com.velririo.clickmoney.screen.forum.pager.comment;

import android.content.Context;
import android.os.Bundle;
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
import com.velririo.clickmoney.screen.forum.list.article.ForumListFragment;
import com.velririo.clickmoney.screen.forum.list.comment.ForumCommentListFragment;
import com.velririo.clickmoney.screen.forum.nickname.ForumInvitedNicknameFragment;
import com.velririo.common.BaseFragment;
import com.velririo.common.FragmentItemInfo;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

public class ForumCommentPagerFragment extends BaseFragment {

    @BindView(R.id.pager)
    ViewPager mPager;
    @BindView(R.id.tabs)
    SmartTabLayout mTabLayout;

    BasePagerAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_forum_pager, container, false);

        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        mAdapter = new BasePagerAdapter(getActivity(), getChildFragmentManager());
        mPager.setAdapter(mAdapter);
        setupFragments();
        mTabLayout.setViewPager(mPager);
    }

    private void setupFragments() {
        mAdapter.addItems(getFragmentItemInfoList());
        mAdapter.notifyDataSetChanged();
    }

    private List<FragmentItemInfo> getFragmentItemInfoList() {
        List<FragmentItemInfo> list = new ArrayList<>();

        // Without a host activity or intent, the list stays empty and the pager shows no tabs. A
        // missing extra comes back as null and is passed on unchanged.
        if (getActivity() != null && getActivity().getIntent() != null) {
            String userId = getActivity().getIntent().getStringExtra("key_user_id");
            String nickname = getActivity().getIntent().getStringExtra("key_nickname");
            Bundle bundle = ForumListFragment.getUserArticleBundle(userId, nickname);

            FragmentItemInfo info = new FragmentItemInfo(R.string.title_article_list, ForumListFragment.class.getName(), bundle);
            list.add(info);

            // The comment tab needs only the user id, read again from the same extra. Articles end
            // up at position 0 and comments at position 1.
            bundle = ForumCommentListFragment.getLaunchBundle(getActivity().getIntent().getStringExtra("key_user_id"), false);
            info = new FragmentItemInfo(R.string.title_comment_list, ForumCommentListFragment.class.getName(), bundle);
            list.add(info);
        }


        return list;

    }

    private class BasePagerAdapter extends FragmentStatePagerAdapter {
        private Context mContext;
        private ArrayList<FragmentItemInfo> mItems = new ArrayList<>();

        BasePagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            mContext = context;
        }

        void addItems(List<FragmentItemInfo> items) {
            mItems.addAll(items);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A title resource id of 0 means none was given, so the plain title string is used
            // instead.
            if (mItems.get(position).titleResId != 0) {
                return mContext.getString(mItems.get(position).titleResId);
            }
            return mItems.get(position).title;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Fragment getItem(int position) {

            Fragment f = Fragment.instantiate(mContext, mItems.get(position).fragmentName);
            f.setArguments(mItems.get(position).bundle);

            return f;
        }

        /**
         * Nickname-invite pages report POSITION_NONE, so notifyDataSetChanged removes them and
         * calls getItem again. All other pages keep the base answer, which leaves them in place.
         */
        @Override
        public int getItemPosition(Object object) {
            if (object instanceof ForumInvitedNicknameFragment) {
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        /**
         * Only empties the list; the pager learns of the change after notifyDataSetChanged.
         */
        public void clear() {
            mItems.clear();
        }
    }

}
