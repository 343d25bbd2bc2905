/*
 * Shows a user's profile in a scroll view with a flexible header. onActivityCreated queues a load
 * message, and its handler fetches the profile with ProfileOperation.getProfile, then posts
 * setupUI's view updates to the UI thread and reveals the content. The userBanned flag is set by
 * the load and by the blacklist add/remove Rx requests. onPrepareOptionsMenu reads that flag to
 * show one blacklist item or the other. The edit action opens ProfileEditFragment for a result,
 * and a RESULT_OK return queues the same load message again.
 */
package com.velririo.clickmoney.screen.auction.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velririo.clickmoney.Application;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.model.Base;
import com.velririo.clickmoney.model.ProfileOperation;
import com.velririo.clickmoney.model.User;
import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.screen.CommonLightActivity;
import com.velririo.clickmoney.util.CommonUtils;
import com.velririo.clickmoney.util.LaunchUtils;
import com.velririo.clickmoney.util.PrefsHelper;
import com.velririo.common.flexiable.FlexibleSpaceWithImageScrollViewFragment;

import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Months;
import org.ocpsoft.prettytime.PrettyTime;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ProfileFragment extends FlexibleSpaceWithImageScrollViewFragment {

    public static final String KEY_USER_NO = "key_user_no";
    /**
     * The request code and the message code share the value 100 but are checked in separate paths
     * (onActivityResult and the message handler), so they never collide.
     */
    private static final int REQUEST_CODE_EDIT = 100;
    private static final int MSG_LOAD_USER_INFO = 100;

    @BindView(R.id.description)
    TextView description;
    @BindView(R.id.tv_last_login)
    TextView lastLogin;
    @BindView(R.id.tv_invite_code)
    TextView tvInviteCode;
    @BindView(R.id.tv_account_created)
    TextView tvAccountCreateTime;
    @BindView(R.id.tv_account_status)
    TextView tvAccountStatus;
    @BindView(R.id.tv_friend_counts)
    TextView tvFriendCounts;

    private long mUserNo;
    /**
     * Name from the last successful load, handed to the edit screen as its initial value.
     */
    private String mUserName;
    /**
     * Drives which blacklist menu item is visible; set by the profile load and flipped by
     * successful blacklist requests.
     */
    private boolean userBanned;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile, container, false);
        ButterKnife.bind(this, v);
        setupContentReference(v);
        // The flexible-space height is applied only when the host is ProfilePagerActivity.
        if (getActivity() instanceof ProfilePagerActivity) {
            flexibleStuffInject(v, ((ProfilePagerActivity) getActivity()).getFlexibleSpaceHeight());
        }

        // Content starts hidden; displayContent in setupUI reveals it once a profile has loaded.
        hideContent(false);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mUserNo must be set before the load message is queued, because the handler sends it with
        // the request.
        mUserNo = getArguments().getLong(KEY_USER_NO);
        setHasOptionsMenu(true);
        getActivity().setTitle("");

        sendMessage(MSG_LOAD_USER_INFO);

        if (getActivity() != null) {
            Tracker tracker = ((Application) getActivity().getApplication()).getTracker();
            tracker.setScreenName("個人資料");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    protected void doHandleMessageInBackground(Message msg) {
        if (msg.what == MSG_LOAD_USER_INFO) {
            // Skips the request if the fragment has lost its activity or is detached.
            if (getActivity() == null || isDetached()) return;

            ProfileOperation profileOperation = ProfileOperation.getProfile(PrefsHelper.getAccessToken(getActivity()), mUserNo);
            // Status 1 means success; a null result or any other status shows the network-error
            // toast instead.
            if (profileOperation != null && profileOperation.getStatus() == 1) {
                User user = profileOperation.getUser();
                userBanned = profileOperation.isBanned();
                setupUI(user, profileOperation.getFriendStatus(), userBanned);
            } else {
                if (!isDetached() && isAdded() && getActivity() != null) {
                    CommonUtils.showToast(getString(R.string.toast_error_network), getActivity());
                }
            }
        }
    }

    private void setupUI(final User user, final int friendStatus, final boolean userBanned) {
        // A missing activity or a null user skips the update, and the content stays hidden.
        if (getActivity() != null && user != null) {
            FragmentActivity activity = getActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the runnable can run after the fragment has lost its
                    // activity.
                    if (getActivity() != null) {
                        if (getActivity() instanceof ProfilePagerActivity) {
                            ((ProfilePagerActivity) getActivity()).setupUiByUser(user, friendStatus, userBanned);
                        }

                        String desc = user.getProfileDescription();
                        // An empty description leaves the current text unchanged.
                        if (!TextUtils.isEmpty(desc)) {
                            description.setText(desc);
                        }

                        mUserName = user.getName();

                        tvInviteCode.setText(user.getInviteCode());

                        // Login timestamp is in seconds, so it is scaled to milliseconds;
                        // PrettyTime turns it into a relative phrase in the device locale.
                        lastLogin.setText(new PrettyTime(Locale.getDefault()).format(new Date(user.getLoginTimestamp() * 1000L)));

                        tvAccountStatus.setText(user.isAccountBanned() ? R.string.text_account_status_banned : R.string.text_normal);
                        // Creation time is also in seconds and is converted to milliseconds here.
                        setPigAccountSinceDay(user.getAccountCreateTime() * 1000L);
                        setFbFriendCounts(user.getFacebookFriendsCount());

                        displayContent();
                    }
                }
            });
        }
    }

    /**
     * Counts calendar days between the creation date and today; above 30 it switches to whole
     * months. For example, 45 days gives a month count of 1, while exactly 30 days shows "30" with
     * the day string.
     */
    private void setPigAccountSinceDay(long accountCreateTime) {
        int daysBetween = Days.daysBetween(new DateTime(accountCreateTime).toLocalDate(),
                new DateTime(System.currentTimeMillis()).toLocalDate()).getDays();
        if (daysBetween > 30) {
            int monthsBetween = Months.monthsBetween(new DateTime(accountCreateTime).toLocalDate(),
                    new DateTime(System.currentTimeMillis()).toLocalDate()).getMonths();
            tvAccountCreateTime.setText(String.format(getString(R.string.counts_month), monthsBetween));
        } else {
            tvAccountCreateTime.setText(String.format(getString(R.string.counts_day), daysBetween));
        }
    }

    /**
     * Maps the count to a range label: 0 uses the zero text; 1–100, 101–300, 301–500 and 501–1000
     * fill the range string with their bounds (for example, 250 gives 101 and 300); anything else,
     * including above 1000 or negative, uses the thousands text.
     */
    private void setFbFriendCounts(int fbFriendCounts) {
        if (fbFriendCounts == 0) {
            tvFriendCounts.setText(R.string.text_facebook_friend_zero);
        } else if (fbFriendCounts > 0 && fbFriendCounts <= 100) {
            tvFriendCounts.setText(String.format(getString(R.string.text_facebook_friend_count), 1, 100));
        } else if (fbFriendCounts > 100 && fbFriendCounts <= 300) {
            tvFriendCounts.setText(String.format(getString(R.string.text_facebook_friend_count), 101, 300));
        } else if (fbFriendCounts > 300 && fbFriendCounts <= 500) {
            tvFriendCounts.setText(String.format(getString(R.string.text_facebook_friend_count), 301, 500));
        } else if (fbFriendCounts > 500 && fbFriendCounts <= 1000) {
            tvFriendCounts.setText(String.format(getString(R.string.text_facebook_friend_count), 501, 1000));
        } else {
            tvFriendCounts.setText(R.string.text_facebook_friend_thousands);
        }
    }

    /**
     * Re-reads the user number from the arguments and compares it with the locally stored user;
     * returns false when no user is stored.
     */
    private boolean isMyself() {
        mUserNo = getArguments().getLong(KEY_USER_NO);
        User thisUser = PrefsHelper.getUserInfo(getActivity());
        if (thisUser != null && thisUser.getUserNo() == mUserNo) {
            return true;
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(isMyself() ? R.menu.menu_my_profile : R.menu.menu_other_profile, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Either blacklist item may be absent from the inflated menu, hence the null checks.
        MenuItem add = menu.findItem(R.id.add_to_black_list);
        if (add != null) {
            add.setVisible(!userBanned);
        }

        MenuItem remove = menu.findItem(R.id.remove_from_black_list);
        if (remove != null) {
            remove.setVisible(userBanned);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.add_to_black_list: {
                showBlackListConfirmDialog();
                break;
            }

            case R.id.remove_from_black_list: {
                showRemoveBlackListDialog();
                break;
            }

            case R.id.action_edit: {
                // Edit and upgrade act only while content is shown, so the edit screen gets loaded
                // values.
                if (mContentShown) {
                    launchEditProfileActivity();
                }
                break;
            }
            case R.id.action_upgrade: {
                if (mContentShown) {
                    LaunchUtils.launchVerifyMethodListActivity(getActivity());
                }
                break;
            }
        }
        // Every selection is also passed to the superclass after being handled here.
        return super.onOptionsItemSelected(item);
    }

    private void showBlackListConfirmDialog() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.text_put_in_black_list)
                .content(R.string.text_add_to_black_list_title)
                .positiveText(R.string.text_action_send)
                .positiveColorRes(R.color.colorPrimary)
                .negativeText(android.R.string.cancel)
                .items(R.array.black_list_reasons)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // With no chosen text, no blacklist request is sent.
                        if (text != null) {
                            doPutInBlackList(text.toString());
                        }
                        return true;
                    }
                })
                .show();
    }

    private void doPutInBlackList(String reason) {
        // The progress dialog is dismissed in both onError and onNext.
        final MaterialDialog dialog = CommonUtils.getIndeterminatedProgressDialog(getActivity());
        dialog.show();
        // The request runs on the io scheduler and its callbacks run on the main thread, so they
        // can update views and dialogs directly.
        RetrofitManager.getAuctionService().blackListUser(PrefsHelper.getAccessToken(getActivity()), String.valueOf(mUserNo), reason)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Base>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dialog.dismiss();
                        CommonUtils.showToast(e.getMessage(), getActivity());
                    }

                    @Override
                    public void onNext(Base base) {
                        dialog.dismiss();
                        if (base.success()) {
                            // The menu shows the new flag the next time it is prepared.
                            userBanned = true;
                            if (getActivity() != null && getActivity() instanceof ProfilePagerActivity) {
                                ((ProfilePagerActivity) getActivity()).showBlacklistIndicator();
                            }
                        } else {
                            CommonUtils.showToast(base.getReason(), getActivity());
                        }
                    }
                });
    }

    private void showRemoveBlackListDialog() {
        new MaterialDialog.Builder(getActivity())
                .content(R.string.text_remove_from_black_list_confirm)
                .positiveText(android.R.string.yes)
                .positiveColorRes(R.color.colorPrimary)
                .negativeText(android.R.string.no)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        doRemoveFromBlackList();
                    }
                }).show();
    }

    private void doRemoveFromBlackList() {
        final MaterialDialog dialog = CommonUtils.getIndeterminatedProgressDialog(getActivity());
        dialog.show();
        // Same flow as adding to the blacklist, except a success clears the flag and hides the
        // indicator.
        RetrofitManager.getAuctionService().removeBlackListUser(PrefsHelper.getAccessToken(getActivity()), String.valueOf(mUserNo))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Base>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dialog.dismiss();
                        CommonUtils.showToast(e.getMessage(), getActivity());
                    }

                    @Override
                    public void onNext(Base base) {
                        dialog.dismiss();
                        if (base.success()) {
                            userBanned = false;
                            if (getActivity() != null && getActivity() instanceof ProfilePagerActivity) {
                                ((ProfilePagerActivity) getActivity()).hideBlacklistIndicator();
                            }
                        } else {
                            CommonUtils.showToast(base.getReason(), getActivity());
                        }
                    }
                });
    }

    /**
     * Opens CommonLightActivity, telling it which fragment class and title to show, and passes the
     * values ProfileEditFragment reads by these keys.
     */
    private void launchEditProfileActivity() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), CommonLightActivity.class);
        intent.putExtra("key_fragment_name", ProfileEditFragment.class.getName());
        intent.putExtra("key_title_res_id", R.string.text_edit_profile);
        intent.putExtra(ProfileEditFragment.KEY_NAME, mUserName);
        // Uses the displayed text, so it is whatever the last load put there.
        intent.putExtra(ProfileEditFragment.KEY_DESCRIPTION, description.getText().toString());
        intent.putExtra(ProfileEditFragment.KEY_USER_NO, mUserNo);
        startActivityForResult(intent, REQUEST_CODE_EDIT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for the edit request reloads the profile; other request codes go to the
        // superclass.
        if (requestCode == REQUEST_CODE_EDIT) {
            if (resultCode == Activity.RESULT_OK) {
                sendMessage(MSG_LOAD_USER_INFO);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public ObservableScrollView getScrollable(View view) {
        // A null root view yields null.
        if (view == null) {
            return null;
        }
        return ((ObservableScrollView) view.findViewById(R.id.base_contentContainer));
    }
}
