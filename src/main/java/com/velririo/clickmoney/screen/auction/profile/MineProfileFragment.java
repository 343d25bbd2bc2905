/*
 * Profile dashboard for the signed-in user. setupUserValues reads the cached User and the badge
 * flags from PrefsHelper and writes counts, avatar, invite code, points, unread notifications and
 * badges into the bound views. It runs when the activity is created, when the "pref_user_info"
 * preference changes and on an AccountBound event. onCreate registers the fragment with EventBus
 * and the default SharedPreferences, and onDestroy removes both registrations. The click handlers
 * open related screens; opening one's own profile needs a bound account, and otherwise the bind
 * dialog is shown.
 */
package com.velririo.clickmoney.screen.auction.profile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.legacy.widget.Space;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velririo.clickmoney.R;
import com.velririo.clickmoney.event.AccountBound;
import com.velririo.clickmoney.model.User;
import com.velririo.clickmoney.screen.CommonLightActivity;
import com.velririo.clickmoney.screen.forum.ForumBaseActivity;
import com.velririo.clickmoney.screen.forum.ForumManager;
import com.velririo.clickmoney.screen.forum.mine.ForumMineFragment;
import com.velririo.clickmoney.screen.mission.vote.VotePagerActivity;
import com.velririo.clickmoney.util.LaunchUtils;
import com.velririo.clickmoney.util.PrefsHelper;
import com.velririo.common.BaseFragment;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

public class MineProfileFragment extends BaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    @BindView(R.id.tv_count_sold)
    TextView tvCountSold;
    @BindView(R.id.tv_count_invite)
    TextView tvCountInvite;
    @BindView(R.id.tv_count_gift)
    TextView tvCountGift;
    @BindView(R.id.tv_count_vote)
    TextView tvCountVote;
    @BindView(R.id.tv_current_point)
    TextView tvCurrentPoint;
    @BindView(R.id.ivUserProfilePhoto)
    CircleImageView ivUserProfilePhoto;
    @BindView(R.id.invite_code)
    TextView inviteCode;
    @BindView(R.id.btnBind)
    View btnBind;
    @BindView(R.id.unread)
    TextView tvUnreadCount;
    @BindView(R.id.gift_badge)
    View vGiftBadge;
    @BindView(R.id.record_badge)
    View vRecordBadge;
    @BindView(R.id.vSpace)
    Space vSpace;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mine_detail, container, false);
        // Binds the annotated fields and click handlers to the inflated layout; the fields stay
        // null until this runs.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Values are filled once the host activity exists. setupUserValues does nothing while the
        // fragment is not added or has no activity.
        setupUserValues();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens in onCreate and is undone in onDestroy, so updates can arrive
        // whenever the fragment exists, not only while it is visible.
        EventBus.getDefault().register(this);
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
        // Needed so that onCreateOptionsMenu is called and adds the settings entry.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only two keys matter here: a user-info change rebuilds every value, while the
        // record-badge key toggles just that one badge.
        if ("pref_user_info".equals(key)) {
            setupUserValues();
        } else if ("key_record_badge_shown".equals(key)) {
            vRecordBadge.setVisibility(PrefsHelper.shouldShowRecordBadge(getActivity()) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * EventBus calls this on the main thread after an account is bound. The bind button and spacer
     * are then hidden without waiting for a preference change.
     */
    public void onEventMainThread(AccountBound event) {
        setupUserValues();
    }

    private void setupUserValues() {
        if (isAdded() && getActivity() != null) {
            User user = PrefsHelper.getUserInfo(getActivity());
            tvCountInvite.setText(String.format(getString(R.string.counts_people), user.getInviteTimes()));
            // The sold count arrives as a string and is parsed to an int for the counts_items
            // format.
            tvCountSold.setText(String.format(getString(R.string.counts_items), Integer.parseInt(user.getAuctionCountSold())));
            tvCountGift.setText(String.format(getString(R.string.counts_items), user.getGiftsCount()));
            tvCountVote.setText(String.format(getString(R.string.counts_times), user.getVotesCount()));

            // 头像
            if (!TextUtils.isEmpty(user.getAvatarUrl())) {
                Picasso.with(getActivity()).load(user.getAvatarUrl()).placeholder(R.drawable.icon_avatar).noFade().into(ivUserProfilePhoto);
            } else {
                ivUserProfilePhoto.setImageResource(R.drawable.icon_avatar);
            }

            // 是否已绑定账号
            if (PrefsHelper.isUserAccountBound(getActivity())) {
                vSpace.setVisibility(View.GONE);
                btnBind.setVisibility(View.GONE);
            } else {
                vSpace.setVisibility(View.VISIBLE);
                btnBind.setVisibility(View.VISIBLE);
            }

            // invite_code
            inviteCode.setText(String.format(getString(R.string.holder_invite_code), user.getInviteCode()));

            // 点券
            tvCurrentPoint.setText(String.valueOf(user.getCurrentPoints()));

            // 通知
            if (user.getNotificationCount() > 0) {
                // Counts from 1 to 99 show as digits, and 100 or more show as "N"; for example, 42
                // shows "42" and 150 shows "N". A count of 0 or less hides the label.
                tvUnreadCount.setVisibility(View.VISIBLE);
                tvUnreadCount.setText(user.getNotificationCount() < 100 ? String.valueOf(user.getNotificationCount()) : "N");
            } else {
                tvUnreadCount.setVisibility(View.GONE);
            }

            // 是否有新Badge
            vGiftBadge.setVisibility((PrefsHelper.isGiftHintShown(getActivity())
                    && !PrefsHelper.isGiftBadgeShown(getActivity())) ? View.VISIBLE : View.GONE);
            // The gift badge above appears only after the gift hint has been shown and before the
            // badge is marked shown in onGiftItemClicked; the record badge follows PrefsHelper
            // alone.
            vRecordBadge.setVisibility(PrefsHelper.shouldShowRecordBadge(getActivity()) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_setting, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Whichever item was chosen, the superclass result is returned.
        if (item.getItemId() == R.id.settings) {
            LaunchUtils.launchSettingsActivity(getActivity());
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.item_record)
    void onCreditRecordClicked() {
        LaunchUtils.launchCreditRecordActivity(getActivity());
    }

    @OnClick(R.id.item_invite)
    void onInviteClicked() {
        LaunchUtils.launchInviteCodeActivity(getActivity());
    }

    @OnClick(R.id.item_notification)
    void onNotificationItemClicked() {
        LaunchUtils.launchNotificationListActivity(getActivity());
    }

    @OnClick(R.id.item_profile)
    void onProfileItemClicked() {
        // Opening one's own profile requires a bound account; otherwise the bind dialog appears
        // instead.
        if (PrefsHelper.isUserAccountBound(getActivity())) {
            final User user = PrefsHelper.getUserInfo(getActivity());
            startActivity(ProfilePagerActivity.getLaunchIntent(getActivity(), user.getUserNo()));
        } else {
            showBindAccountDialog();
        }
    }

    @OnClick(R.id.item_friends)
    void onFriendsItemClicked() {
        startActivity(LaunchUtils.getLaunchFriendListIntent(getActivity()));
    }

    @OnClick(R.id.item_account)
    void onAccountItemClicked() {
        LaunchUtils.launchVerifyMethodListActivity(getActivity());
    }

    @OnClick(R.id.item_service)
    void onCustomerServiceItemClicked() {
        LaunchUtils.launchFanPageAcitvity(getActivity());
    }

    @OnClick(R.id.btn_gift)
    void onGiftItemClicked() {
        // The badge is dismissed only when the gift hint has been shown, which matches the
        // condition that made it visible in setupUserValues. The redeem record screen opens either
        // way.
        if(PrefsHelper.isGiftHintShown(getContext())){
            PrefsHelper.setGiftBadgeShown(getActivity());
            vGiftBadge.setVisibility(View.GONE);
        }
        LaunchUtils.launchMyRedeemRecordActivity(getActivity());
    }

    @OnClick(R.id.btn_sold)
    void onSoldItemClicked() {
        Intent intent = LaunchUtils.getLaunchAuctionCategoryPagerActivityIntent(getActivity(), null, R.string.title_my_auction_list);
        // PrefsHelper's user number is converted to a string for the key_user_no extra.
        intent.putExtra("key_user_no", String.valueOf(PrefsHelper.getUserNo(getActivity())));
        startActivity(intent);
    }

    @OnClick(R.id.btn_invite)
    void onInvitedListClicked() {
        // The user number string from PrefsHelper is parsed to a long for getLaunchArguments.
        // CommonLightActivity then receives the fragment class name, the title resource and the
        // resulting "user_no" extra.
        Bundle args = InvitedUserListFragment.getLaunchArguments(Long.parseLong(PrefsHelper.getUserNo(getActivity())));
        Intent i = new Intent(getActivity(), CommonLightActivity.class);
        i.putExtra("key_fragment_name", InvitedUserListFragment.class.getName());
        i.putExtra("key_title_res_id", R.string.title_invited_list);
        i.putExtras(args);
        startActivity(i);
    }

    @OnClick(R.id.btn_vote)
    void onVoteItemClicked() {
        startActivity(new Intent(getActivity(), VotePagerActivity.class));
    }

    @OnClick(R.id.btnBind)
    void onBindButtonClicked() {
        showBindAccountDialog();
    }

    @OnClick(R.id.item_my_article)
    void onMyArticleClicked() {
        // The forum screen opens only after ForumManager reports a completed forum login; on an
        // error, nothing happens.
        ForumManager.handleForumLogin(getActivity(), this, new ForumManager.LoginCallback() {
            @Override
            public void onLoginComplete() {
                // ForumBaseActivity is told which fragment and title to show through the same
                // key_fragment_name and key_title_res_id extras used for CommonLightActivity.
                final Intent intent = new Intent(MineProfileFragment.this.getActivity(), ForumBaseActivity.class);
                intent.putExtra("key_title_res_id", R.string.title_my_forum);
                intent.putExtra("key_fragment_name", ForumMineFragment.class.getName());
                startActivity(intent);
            }

            @Override
            public void onError() {

            }
        });
    }
}
