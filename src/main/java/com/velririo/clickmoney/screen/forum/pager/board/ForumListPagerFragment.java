/*
 * Presents one forum board as three swipeable tabs of article lists, and lets the user search or
 * compose a post from the menu. The board arrives as a parcelable argument, and the tabs, the
 * compose checks and the event handler all read it back through getCurrentBoard. After the
 * activity is created, the adapter is filled with three page descriptions and the tab strip is
 * attached to the pager. The fragment also listens on the default EventBus. When an article is
 * posted to this same board, it switches to the latest tab and reloads that page.
 */
package com.velririo.clickmoney.screen.forum.pager.board;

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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.event.ForumArticleComposed;
import com.velririo.clickmoney.rest.model.ForumBoard;
import com.velririo.clickmoney.screen.forum.ForumBaseActivity;
import com.velririo.clickmoney.screen.forum.ForumManager;
import com.velririo.clickmoney.screen.forum.ForumSearchActivity;
import com.velririo.clickmoney.screen.forum.ForumStandAloneHelper;
import com.velririo.clickmoney.screen.forum.compose.ForumComposeFragment;
import com.velririo.clickmoney.screen.forum.list.article.ForumListFragment;
import com.velririo.common.BaseFragment;
import com.velririo.common.FragmentItemInfo;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a single forum board as tabs: hot rank, latest and featured articles.
 */
public class ForumListPagerFragment extends BaseFragment {

    /**
     * Key under which the board is stored: it is the intent extra key in getLaunchIntent and the
     * argument key read by getCurrentBoard.
     */
    private static final String KEY_FORUM_BOARD = "key_forum_board";

    @BindView(R.id.pager)
    ViewPager mPager;
    @BindView(R.id.tabs)
    SmartTabLayout mTabLayout;

    BasePagerAdapter mAdapter;

    /**
     * Builds an intent for the shared forum host activity, naming this class as the fragment to
     * show, the board title for the bar, and the board itself as a parcelable extra.
     */
    public static Intent getLaunchIntent(Context context, ForumBoard board) {
        Intent intent = new Intent(context, ForumBaseActivity.class);
        intent.putExtra("key_fragment_name", ForumListPagerFragment.class.getName());
        intent.putExtra("key_title", board.title);
        intent.putExtra(KEY_FORUM_BOARD, board);
        return intent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_forum_pager, container, false);

        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter must be set on the pager before setupFragments so that notifyDataSetChanged
        // reaches it, and the tab strip is attached last so it builds its tabs from the three
        // titles already added.
        setHasOptionsMenu(true);
        mAdapter = new BasePagerAdapter(getActivity(), getChildFragmentManager());
        mPager.setAdapter(mAdapter);
        setupFragments();

        mTabLayout.setViewPager(mPager);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the bus stops delivering to this fragment
        // once it is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_forum_list_single_board, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_search:
                Intent searchIntent = new Intent(getActivity(), ForumSearchActivity.class);
                startActivity(searchIntent);
                break;
            case R.id.forum_compose:
                // Composing first goes through the login flow, and the board is checked only in
                // the success callback. A male user is refused on a girls-only board, a
                // stand-alone board shows a redirect dialog, and any other board opens the compose
                // screen for this board.
                ForumManager.handleForumLogin(getActivity(), this, new ForumManager.LoginCallback() {
                    @Override
                    public void onLoginComplete() {
                        if (!ForumManager.getUser(getActivity()).isFemale() && getCurrentBoard().isGirl()) {
                            // if current board is 女孩板, and current user is a male return error dialog
                            showGirlOnlyDialog();
                        } else {
                            if (ForumStandAloneHelper.isBoardStandAlone(getCurrentBoard().id)) {
                                ForumStandAloneHelper.getRedirectDialog(getActivity(), getCurrentBoard().id).show();
                            } else {
                                startActivity(ForumComposeFragment.getLaunchIntent(getActivity(), getCurrentBoard(), null));
                            }
                        }
                    }

                    @Override
                    public void onError() {

                    }
                });

                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the board from the fragment arguments on every call; no copy is kept in a field.
     */
    private ForumBoard getCurrentBoard() {
        return getArguments().getParcelable(KEY_FORUM_BOARD);
    }

    private void showGirlOnlyDialog() {
        new MaterialDialog.Builder(getActivity())
                .content(R.string.dialog_content_girl_board_girl_only)
                .positiveColorRes(R.color.forumPrimary)
                .positiveText(android.R.string.yes)
                .show();
    }

    private void setupFragments() {

        // Items must be added before notifying, because getCount reads the list size; calling this
        // twice would append a second set of three tabs.
        mAdapter.addItems(getFragmentItemInfoList());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The order fixes the tab positions: rank is 0, latest is 1 and featured is 2. Each page is a
     * ForumListFragment that differs only in its list type string, and all share the board id.
     */
    private List<FragmentItemInfo> getFragmentItemInfoList() {
        List<FragmentItemInfo> list = new ArrayList<>();

        // hot rank
        Bundle bundle = ForumListFragment.getBundle("rank", getCurrentBoard().id);
        FragmentItemInfo info = new FragmentItemInfo(R.string.text_hot_rank, ForumListFragment.class.getName(), bundle);
        list.add(info);

        // latest
        bundle = ForumListFragment.getBundle("latest", getCurrentBoard().id);
        info = new FragmentItemInfo(R.string.text_latest, ForumListFragment.class.getName(), bundle);
        list.add(info);

        // featured
        bundle = ForumListFragment.getBundle("feature", getCurrentBoard().id);
        info = new FragmentItemInfo(R.string.text_featured, ForumListFragment.class.getName(), bundle);
        list.add(info);

        return list;
    }

    /**
     * EventBus calls this for each posted ForumArticleComposed. If the target board equals this
     * board, it selects position 1, which getFragmentItemInfoList makes the latest tab. It then
     * refreshes the fragment the adapter currently has registered at that position.
     */
    public void onEvent(ForumArticleComposed articleComposed) {
        if (articleComposed.targetBoard.equals(getCurrentBoard())) {
            mPager.setCurrentItem(1);
            ForumListFragment forumListFragment = (ForumListFragment) mAdapter.getRegisteredFragment(1);
            forumListFragment.doRefresh();
        }
    }

    /**
     * Turns the FragmentItemInfo list into pages and remembers which fragment is live at each
     * position, so the host can reach it.
     */
    private class BasePagerAdapter extends FragmentPagerAdapter {
        private Context mContext;
        private ArrayList<FragmentItemInfo> mItems = new ArrayList<>();

        /**
         * Position-to-fragment map, filled in instantiateItem and cleared in destroyItem, so it
         * holds only pages the pager currently has instantiated.
         */
        SparseArray<Fragment> registeredFragments = new SparseArray<>();

        BasePagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            mContext = context;
        }

        void addItems(List<FragmentItemInfo> items) {
            mItems.addAll(items);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mContext.getString(mItems.get(position).titleResId);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Fragment getItem(int position) {

            // Called only when the fragment manager has no fragment for this position yet. The
            // class is instantiated by name and given that tab's bundle.
            Fragment f = Fragment.instantiate(mContext, mItems.get(position).fragmentName);
            f.setArguments(mItems.get(position).bundle);

            return f;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base method either reattaches an existing fragment or creates one through
            // getItem; in both cases the result is recorded here.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);

            // save the appropriate reference depending on position
            registeredFragments.put(position, fragment);

            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        // fragment currently instantiated at the given position, or null
        Fragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }
    }

}
