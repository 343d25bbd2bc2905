/*
 * Builds the forum hub screen and wires five rows to one click handler that launches the matching
 * screen. The privacy row is started for a result, and onActivityResult reads the new lock flag
 * from the returned intent to update the label that onCreateView first set from the stored user.
 * The articles row picks its target from the stored forum user at click time.
 */
package com.velririo.clickmoney.screen.forum.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velririo.clickmoney.R;
import com.velririo.clickmoney.rest.model.ForumUser;
import com.velririo.clickmoney.screen.forum.ForumManager;
import com.velririo.clickmoney.screen.forum.list.article.ForumMyArticleActivity;
import com.velririo.clickmoney.screen.forum.list.article.bookmark.ForumBookmarkListFragment;
import com.velririo.clickmoney.screen.forum.list.comment.ForumCommentListFragment;
import com.velririo.clickmoney.screen.forum.lock.ForumArticleLockedFragment;
import com.velririo.clickmoney.screen.forum.pager.mine.ForumMyArticlePagerFragment;
import com.velririo.clickmoney.screen.forum.preference.ForumPrivacyPreferenceFragment;
import com.velririo.clickmoney.screen.forum.subscribes.ForumSubscribesListFragment;
import com.velririo.common.BaseFragment;

/**
 * The user's forum hub: own articles, own comments, bookmarks, followed members and the privacy
 * lock of the own articles. Opened from the mine tab after the forum login.
 */
public class ForumMineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Tags the privacy screen's result so onActivityResult can tell it apart from other results.
     */
    private static final int REQUEST_CODE_PRIVACY = 100;

    private TextView tvLockState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forum_mine, container, false);
        view.findViewById(R.id.item_my_articles).setOnClickListener(this);
        view.findViewById(R.id.item_my_comments).setOnClickListener(this);
        view.findViewById(R.id.item_my_bookmarks).setOnClickListener(this);
        view.findViewById(R.id.item_my_subscribes).setOnClickListener(this);
        view.findViewById(R.id.item_privacy).setOnClickListener(this);
        tvLockState = (TextView) view.findViewById(R.id.tvLockState);
        ForumUser user = ForumManager.getUser(getActivity());
        // With no stored user, the label shows the lock as off.
        showLockState(user != null && user.myArticleLocked);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Any other id falls through and does nothing.
        switch (v.getId()) {
            case R.id.item_my_articles:
                startActivity(getMyArticlesIntent());
                break;
            case R.id.item_my_comments:
                startActivity(ForumCommentListFragment.getMyCommentsPreviewLaunchIntent(getActivity()));
                break;
            case R.id.item_my_bookmarks:
                startActivity(ForumBookmarkListFragment.getLaunchIntent(getActivity()));
                break;
            case R.id.item_my_subscribes:
                startActivity(ForumSubscribesListFragment.getLaunchIntent(getActivity()));
                break;
            case R.id.item_privacy:
                // Only this row waits for a result; the other rows never touch the label.
                startActivityForResult(ForumPrivacyPreferenceFragment.getLaunchIntent(getActivity()), REQUEST_CODE_PRIVACY);
                break;
        }
    }

    /**
     * A locked list asks for the password first. Users with no nickname who were not invited to
     * create one get the plain list of their own articles; everyone else gets the pager.
     */
    private Intent getMyArticlesIntent() {
        // The user is read again at click time, so a nickname created since the screen opened
        // changes the target.
        ForumUser user = ForumManager.getUser(getActivity());
        // The lock is checked first, so a locked user with no nickname still sees the password
        // screen.
        if (user.myArticleLocked) {
            return ForumArticleLockedFragment.getLaunchIntent(getActivity());
        } else if (!user.invitedCreateNickname && TextUtils.isEmpty(user.nickname)) {
            return ForumMyArticleActivity.getUserArticleListIntent(getActivity(), getString(R.string.title_my_article), user.id);
        } else {
            return ForumMyArticlePagerFragment.getLaunchIntent(getActivity());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or data-less result keeps the current label; the request is consumed either
        // way.
        if (requestCode == REQUEST_CODE_PRIVACY) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // An extra missing from the intent counts as unlocked.
                showLockState(data.getBooleanExtra(ForumPrivacyPreferenceFragment.KEY_ENABLE_LOCK, false));
            }
            return;
        }
        // Other request codes go to the base class unchanged.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showLockState(boolean locked) {
        // Only the text changes, between the on and off strings.
        tvLockState.setText(locked ? R.string.text_lock_on : R.string.text_lock_off);
    }
}
