/*
 * Shows a forum user's profile header with a follow toggle, and puts ForumCommentPagerFragment's
 * class name in the launch intent under key_fragment_name. On create it binds the views and ties
 * the toolbar title to the app bar's collapse state. It hides the toggle when the profile belongs
 * to the signed-in forum user. It then fetches the profile to set the follow state and the
 * follower count. A tap on the toggle sends a follow or unfollow request; on success the new state
 * is written into the launch intent and returned through setResult, where callers read it with the
 * two static parse methods.
 */
package com.velririo.clickmoney.screen.forum.list.article;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.model.Base;
import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.rest.model.response.ForumUserProfileResponse;
import com.velririo.clickmoney.screen.forum.ForumBaseActivity;
import com.velririo.clickmoney.screen.forum.ForumManager;
import com.velririo.clickmoney.screen.forum.pager.comment.ForumCommentPagerFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ForumProfileArticleActivity extends ForumBaseActivity {
    /**
     * Holds the drawable resource id for the header avatar; setupViews falls back to
     * ic_avatar_any_gender_circle_bg when the extra is absent.
     */
    static final String KEY_GENDER_RES_ID = "key_gender_res_id";
    /**
     * Result extra holding the follow state after a successful follow or unfollow; read back by
     * parseSubscribeIntentResult.
     */
    private static final String KEY_SUBSCRIBED = "key_subscribed";

    /**
     * nickName serves as both the title and the header name, but key_nickname is only set when it
     * is non-empty, so an empty or null nickName leaves the header name blank.
     */
    public static Intent getLaunchIntent(Context context, String userId, String nickName, int genderResId) {
        Intent intent = new Intent(context, ForumProfileArticleActivity.class);
        intent.putExtra("key_title", nickName);
        intent.putExtra("key_fragment_name", ForumCommentPagerFragment.class.getName());
        intent.putExtra("key_user_id", userId);
        intent.putExtra("key_show_nickname", false);
        if (!TextUtils.isEmpty(nickName)) {
            intent.putExtra("key_nickname", nickName);
        }
        intent.putExtra(KEY_GENDER_RES_ID, genderResId);
        return intent;
    }

    @BindView(R.id.headerGender)
    CircleImageView headerGender;
    @BindView(R.id.headerName)
    TextView headerName;
    @BindView(R.id.headerDescription)
    TextView headerDescription;
    @BindView(R.id.btnFollow)
    ToggleButton btnFollow;
    @BindView(R.id.collapsingLayout)
    CollapsingToolbarLayout collapsingLayout;
    @BindView(R.id.appBarLayout)
    AppBarLayout appBarLayout;
    @BindView(R.id.coordinator)
    CoordinatorLayout coordinatorLayout;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_forum_profile;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before setupViews runs, since it reads every bound field.
        ButterKnife.bind(this);
        setupViews();
    }

    /**
     * The title is shown only once the bar is fully collapsed, for example with a scroll range of
     * 300: an offset of -300 gives 300 >= 300, so the title is set, while -150 clears it to "".
     */
    private void setupAppBarLayout() {
        collapsingLayout = findViewById(R.id.collapsingLayout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    collapsingLayout.setTitle(getTitle());
                } else {
                    collapsingLayout.setTitle("");
                }
            }
        });
    }

    private void setupViews() {
        setupAppBarLayout();
        // The follow toggle is hidden when the signed-in forum user's id equals the profile's
        // key_user_id.
        if (ForumManager.getUser(this).id.equals(getIntent().getStringExtra("key_user_id"))) {
            btnFollow.setVisibility(View.GONE);
        } else {
            btnFollow.setVisibility(View.VISIBLE);
            btnFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ToggleButton flips its checked state before onClick runs, so checked here
                    // means the user has just asked to follow.
                    if (btnFollow.isChecked()) {
                        followNickname();
                    } else {
                        unFollowNickname();
                    }
                }
            });
        }

        int genderResId = getIntent().getIntExtra(KEY_GENDER_RES_ID, R.drawable.ic_avatar_any_gender_circle_bg);
        headerGender.setImageResource(genderResId);

        String title = getIntent().getStringExtra("key_nickname");
        headerName.setText(title);

        // Loads the profile using the access token, the profile's user id and the app_id string;
        // work runs on the io scheduler and results are delivered on the main thread.
        RetrofitManager.getForumService().getProfile(ForumManager.getAccessToken(this),
                getIntent().getStringExtra("key_user_id"),
                getString(R.string.app_id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ForumUserProfileResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(ForumProfileArticleActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(ForumUserProfileResponse response) {
                        // A null or unsuccessful response shows a network error and closes the
                        // screen, so the header is never left half filled.
                        if (response == null || !response.success()) {
                            Toast.makeText(ForumProfileArticleActivity.this, R.string.toast_error_network, Toast.LENGTH_SHORT).show();
                            finish();
                            return;
                        }
                        // The toggle takes the server's subscribed flag, and the follower count is
                        // shown only when the response includes a user.
                        setButtonFollowed(response.subscribed);
                        if (response.user != null) {
                            setAuthorInfo(response.user.subscribers );
                        }
                    }
                });
    }

    /**
     * The toggle already shows the checked state when this starts, so any failure moves it back to
     * unchecked. On success the state is confirmed, recorded as the activity result, and a
     * snackbar is shown.
     */
    private void followNickname() {
        RetrofitManager
                .getForumService()
                .followNickname(ForumManager.getAccessToken(this), getIntent().getStringExtra("key_user_id"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Base>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        setButtonFollowed(false);
                        Toast.makeText(ForumProfileArticleActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Base base) {
                        if (base == null || !base.success()) {
                            setButtonFollowed(false);
                            Toast.makeText(ForumProfileArticleActivity.this, R.string.toast_error_network, Toast.LENGTH_SHORT).show();
                        } else {
                            setButtonFollowed(true);
                            setSubscribeResult(true);
                            showFollowedMessage();
                        }
                    }
                });
    }

    /**
     * Mirrors followNickname: a failure moves the toggle back to checked, and success records the
     * unfollowed state without showing a snackbar.
     */
    private void unFollowNickname() {
        RetrofitManager
                .getForumService()
                .unfollowNickname(ForumManager.getAccessToken(this), getIntent().getStringExtra("key_user_id"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Base>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        setButtonFollowed(true);
                        Toast.makeText(ForumProfileArticleActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Base base) {
                        if (base == null || !base.success()) {
                            setButtonFollowed(true);
                            Toast.makeText(ForumProfileArticleActivity.this, R.string.toast_error_network, Toast.LENGTH_SHORT).show();
                        } else {
                            setButtonFollowed(false);
                            setSubscribeResult(false);
                        }
                    }
                });
    }

    /**
     * Enables the button as well as setting its state.
     */
    private void setButtonFollowed(boolean followed) {
        btnFollow.setEnabled(true);
        btnFollow.setChecked(followed);
    }

    /**
     * Fills the text_forum_author_info format with the follower count, for example 12.
     */
    private void setAuthorInfo(int followers) {
        headerDescription.setText(String.format(getString(R.string.text_forum_author_info), followers));
    }

    /**
     * Styles the snackbar by hand: the Material snackbar_text view gets white text, and the bar
     * gets the snack_bar_bg_grey background.
     */
    private void showFollowedMessage() {
        Snackbar sb = Snackbar
                .make(coordinatorLayout, R.string.text_forum_profile_header_desc, Snackbar.LENGTH_LONG);
        View snackbarView = sb.getView();
        TextView tvContent = snackbarView.findViewById( R.id.snackbar_text );
        tvContent.setTextColor( Color.WHITE );
        snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.snack_bar_bg_grey));
        sb.show();
    }

    /**
     * The activity's own launch intent is reused as the result, so it still carries key_user_id
     * for parseUserIdIntentResult. Each call replaces the earlier result, so only the last
     * successful toggle is reported.
     */
    private void setSubscribeResult(boolean subscribed) {
        Intent intent = getIntent();
        intent.putExtra(KEY_SUBSCRIBED, subscribed);
        setResult(Activity.RESULT_OK, intent);
    }

    /**
     * A null intent gives true. Otherwise a missing extra gives false; for example, the result
     * after an unfollow gives false.
     */
    public static boolean parseSubscribeIntentResult(Intent intent) {
        if (intent == null) {
            return true;
        }

        return intent.getBooleanExtra(KEY_SUBSCRIBED, false);
    }

    /**
     * Gives the key_user_id copied from the launch intent, or null when no result intent came
     * back.
     */
    public static String parseUserIdIntentResult(Intent intent) {
        if (intent != null) {
            return intent.getStringExtra("key_user_id");
        }
        return null;
    }
}
