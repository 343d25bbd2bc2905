/*
 * Reads a nickname, refuses a blank one locally, and sends it with the forum access token on an IO
 * thread, handling the reply on the main thread. The success path stores the returned profile
 * before posting the event, so anything reacting to the event that reads the stored user finds the
 * new profile. After that it closes the screen.
 */
package com.velririo.clickmoney.screen.forum.nickname;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.velririo.clickmoney.R;
import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.rest.model.response.ForumUserProfileResponse;
import com.velririo.clickmoney.screen.forum.ForumBaseActivity;
import com.velririo.clickmoney.screen.forum.ForumBaseSubscriber;
import com.velririo.clickmoney.screen.forum.ForumManager;
import com.velririo.clickmoney.screen.forum.pager.mine.ForumMyArticlePagerFragment;
import com.velririo.clickmoney.util.PrefsHelper;
import com.velririo.common.BaseFragment;

import de.greenrobot.event.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Creates the user's forum nickname. On success the stored forum user is replaced and the
 * my-article pager rebuilds its tabs (NicknameSetupFinishEvent).
 */
public class ForumNicknameInputFragment extends BaseFragment {

    /**
     * Kept as a field so the click handler reads the text at tap time.
     */
    private EditText mInput;

    public static Intent getLaunchIntent(Context context) {
        Intent intent = new Intent(context, ForumBaseActivity.class);
        intent.putExtra("key_fragment_name", ForumNicknameInputFragment.class.getName());
        intent.putExtra("key_title_res_id", R.string.title_create_nickname);
        return intent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forum_nickname_input, container, false);
        mInput = (EditText) view.findViewById(R.id.editText);
        view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means input of only spaces counts as empty.
                submit(mInput.getText().toString().trim());
            }
        });
        return view;
    }

    private void submit(String nickname) {
        // Checked before any dialog or request, so an empty name costs no network call.
        if (TextUtils.isEmpty(nickname)) {
            showToast(R.string.toast_error_nickname_empty);
            return;
        }
        showProgressDialog(true);
        RetrofitManager.getForumService().createNickname(ForumManager.getAccessToken(getActivity()), nickname)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ForumBaseSubscriber<ForumUserProfileResponse>(this, true) {
                    @Override
                    protected void onSuccess(ForumUserProfileResponse response) {
                        // Replaces the stored forum user with the profile the server returned.
                        PrefsHelper.storeForumUser(getActivity(), response.user);
                        // Posted after storing, so a receiver that reads the stored user sees the
                        // new profile.
                        EventBus.getDefault().post(new ForumMyArticlePagerFragment.NicknameSetupFinishEvent());
                        showToast(R.string.toast_nickname_created);
                        // Reached only on success; this is the one place here that closes the
                        // screen.
                        finish();
                    }
                });
    }
}
