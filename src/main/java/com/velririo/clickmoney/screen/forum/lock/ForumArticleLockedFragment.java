/*
 * Shows the locked state of the user's own forum articles and opens them only after the password
 * is confirmed. Tapping the button starts the password input screen in verify mode and waits for
 * its result. Only a RESULT_OK reply leads to a forum login through ForumManager. After login, the
 * user's nickname state decides whether the plain article list or the article pager opens.
 */
package com.velririo.clickmoney.screen.forum.lock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velririo.clickmoney.R;
import com.velririo.clickmoney.rest.model.ForumUser;
import com.velririo.clickmoney.screen.forum.ForumManager;
import com.velririo.clickmoney.screen.forum.list.article.ForumMyArticleActivity;
import com.velririo.clickmoney.screen.forum.pager.mine.ForumMyArticlePagerFragment;
import com.velririo.common.BaseFragment;

public class ForumArticleLockedFragment extends BaseFragment {

    /**
     * Ties the password screen's reply to this fragment in onActivityResult; the two uses must
     * stay equal.
     */
    private static final int REQUEST_CODE_VERIFY_PASSWORD = 100;


    /**
     * The intent targets ForumMyArticleActivity and names this fragment class and the title
     * resource in extras.
     */
    public static Intent getLaunchIntent(Context context) {
        Intent i = new Intent(context, ForumMyArticleActivity.class);
        i.putExtra("key_fragment_name", ForumArticleLockedFragment.class.getName());
        i.putExtra("key_title_res_id", R.string.title_my_article);
        return i;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_forum_article_locked, container, false);
        ButterKnife.bind(this, rootView);


        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A reply to the password request is consumed here whatever its result code, so a
        // cancelled entry just leaves the locked screen showing and super never sees it.
        if (requestCode == REQUEST_CODE_VERIFY_PASSWORD) {
            if (resultCode == Activity.RESULT_OK) {
                launchMyArticleFragment();
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void launchMyArticleFragment() {
        ForumManager.handleForumLogin(getActivity(), this, new ForumManager.LoginCallback() {
            @Override
            public void onLoginComplete() {
                ForumUser user = ForumManager.getUser(getActivity());
                // A user who was not invited to create a nickname and has none gets the list for
                // their id; any other user gets the pager.
                if (!user.invitedCreateNickname && TextUtils.isEmpty(user.nickname)) {
                    String title = getString(R.string.title_my_article);
                    startActivity(ForumMyArticleActivity.getUserArticleListIntent(getActivity(), title, user.id));
                } else {
                    startActivity(ForumMyArticlePagerFragment.getLaunchIntent(getActivity()));
                }
            }

            // Nothing happens here when login fails, so the locked screen stays as it was.
            @Override
            public void onError() {

            }
        });
    }

    @OnClick(R.id.button)
    protected void onCheckContentClicked() {
        // Verify mode makes the input screen check the existing password on the server instead of
        // setting a new one.
        startActivityForResult(ForumLockInputFragment.getLaunchIntent(getActivity(),
                ForumLockInputContract.Mode.VERIFY_PASSWORD), REQUEST_CODE_VERIFY_PASSWORD);
    }

}
