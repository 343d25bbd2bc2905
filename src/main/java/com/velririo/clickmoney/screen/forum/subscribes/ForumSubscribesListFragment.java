/*
 * Lists the forum users the current user subscribes to, with a follow toggle on each row, and
 * loads the pages through ForumSubscribesPresenter. Unfollowed users stay in the list. Their ids
 * are kept in unsubscribedUserId, a single list shared by the fragment and every row, and a row's
 * toggle shows checked unless its user's id is in that list. Toggling a row asks the presenter to
 * follow, or to unfollow after a confirmation dialog, and updates the shared list. Opening a
 * user's profile and returning with RESULT_OK also updates the list from the profile's result and
 * rebinds the rows.
 */
package com.velririo.clickmoney.screen.forum.subscribes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.rest.model.SubscribedForumUser;
import com.velririo.clickmoney.screen.forum.ForumBaseActivity;
import com.velririo.clickmoney.screen.forum.ForumManager;
import com.velririo.clickmoney.screen.forum.list.article.ForumProfileArticleActivity;
import com.velririo.common.AbsBaseRecyclerViewFragment;
import com.velririo.common.AdapterItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ForumSubscribesListFragment extends AbsBaseRecyclerViewFragment<SubscribedForumUser>
        implements ForumSubscribesContract.View {

    private static final int REQUEST_CODE_LAUNCH_PROFILE = 200;

    public static Intent getLaunchIntent(Context context) {
        Intent intent = new Intent(context, ForumBaseActivity.class);
        intent.putExtra("key_title_res_id", R.string.title_my_subscribes);
        intent.putExtra("key_fragment_name", ForumSubscribesListFragment.class.getName());
        return intent;
    }

    /**
     * Ids of listed users now shown as not followed; every row holds this same list, so changes
     * made by rows and by onActivityResult are seen by all of them.
     */
    private List<String> unsubscribedUserId = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater rootInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = rootInflater.inflate(R.layout.fragment_forum_subscribes, container, false);
        setupContentReference(view);
        return view;
    }

    @Override
    protected AdapterItem createListItem(int viewType) {
        // Every row gets the same list instance and presenter.
        return new SubscribesItem(unsubscribedUserId, getPresenter());
    }

    @Override
    protected ForumSubscribesContract.Presenter getPresenter() {
        // The cast assumes the base class holds the presenter made by initPresenter.
        return (ForumSubscribesContract.Presenter) super.getPresenter();
    }

    @Override
    protected ForumSubscribesContract.Presenter initPresenter() {
        return new ForumSubscribesPresenter(this);
    }

    @Override
    protected void onItemClicked(int position, SubscribedForumUser item) {
        // Picks the avatar in the same order as handleData, testing male, then female, then pig; a
        // user matching none of these gets the any-gender icon.
        int avatarIconRes;
        if (item.isMale()) {
            avatarIconRes = R.drawable.ic_avatar_male_circle_bg;
        } else if (item.isFemale()) {
            avatarIconRes = R.drawable.ic_avatar_female_circle_bg;
        } else if (item.isPig()) {
            avatarIconRes = R.drawable.ic_avatar_pig_circle_bg;
        } else {
            avatarIconRes = R.drawable.ic_avatar_any_gender_circle_bg;
        }
        // Launched for a result so that a follow change made on the profile screen can be shown
        // here.
        startActivityForResult(ForumProfileArticleActivity.getLaunchIntent(getActivity(), item.userId, item.nickname, avatarIconRes), REQUEST_CODE_LAUNCH_PROFILE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_LAUNCH_PROFILE:
                if (resultCode == Activity.RESULT_OK) {
                    boolean isFollowing = ForumProfileArticleActivity.parseSubscribeIntentResult(data);
                    String userId = ForumProfileArticleActivity.parseUserIdIntentResult(data);
                    // An empty or missing user id leaves the list untouched.
                    if (!TextUtils.isEmpty(userId)) {
                        // Example: the profile returns following false for id A, so A is added
                        // once; a second such result adds nothing more, and on rebind the row's
                        // toggle shows off.
                        if (isFollowing) {
                            unsubscribedUserId.remove(userId);
                        } else if (!unsubscribedUserId.contains(userId)) {
                            unsubscribedUserId.add(userId);
                        }
                        // Rebinding lets handleData read the updated list.
                        notifyDataSetChanged();
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * One row's views and actions; it reads its user id from the toggle's tag, which handleData
     * sets.
     */
    class SubscribesItem implements AdapterItem<SubscribedForumUser> {

        @BindView(R.id.ic_gender)
        ImageView icGender;
        @BindView(R.id.name)
        TextView tvName;
        @BindView(R.id.btnFollow)
        ToggleButton btnFollow;
        ForumSubscribesContract.Presenter presenter;
        List<String> unSubscribedUserId;

        SubscribesItem(List<String> unsubscribedId, ForumSubscribesContract.Presenter presenter) {
            this.unSubscribedUserId = unsubscribedId;
            this.presenter = presenter;
        }

        @Override
        public int getLayoutResId() {
            return R.layout.list_item_forum_subscribes;
        }

        @Override
        public void bindViews(View root) {
            ButterKnife.bind(this, root);
        }

        @Override
        public void setViews(View view) {
            btnFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A ToggleButton has already flipped its state when onClick runs, so checked
                    // here means the user just turned following on.
                    if (btnFollow.isChecked()) {
                        presenter.followNickname(ForumManager.getAccessToken(getContext()), btnFollow.getTag().toString());
                        unSubscribedUserId.remove(btnFollow.getTag().toString());
                    } else {
                        // Unfollowing needs confirmation, so the toggle goes back on until the
                        // dialog's positive button is pressed; cancelling leaves it on.
                        btnFollow.setChecked(true);
                        showUnFollowConfirmDialog(tvName.getText().toString(), btnFollow.getTag().toString());
                    }
                }
            });
        }

        private void showUnFollowConfirmDialog(String subscribedUserNickname, final String userId) {
            MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                    .content(String.format(Locale.getDefault(), getString(R.string.prefix_un_follow_subscribed_forum_user), subscribedUserNickname))
                    .positiveText(R.string.text_un_follow)
                    .positiveColorRes(R.color.red_700)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            presenter.unFollowNickname(ForumManager.getAccessToken(getContext()), userId);
                            btnFollow.setChecked(false);
                            // Added to the shared list so a later rebind keeps this row unchecked.
                            unSubscribedUserId.add(btnFollow.getTag().toString());
                        }
                    })
                    .negativeText(R.string.text_negative)
                    .build();
            dialog.show();
        }

        @Override
        public void handleData(SubscribedForumUser item, int position) {
            if (item.isMale()) {
                icGender.setImageResource(R.drawable.ic_avatar_male_circle_bg);
            } else if (item.isFemale()) {
                icGender.setImageResource(R.drawable.ic_avatar_female_circle_bg);
            } else if (item.isPig()) {
                icGender.setImageResource(R.drawable.ic_avatar_pig_circle_bg);
            } else {
                icGender.setImageResource(R.drawable.ic_avatar_any_gender_circle_bg);
            }
            tvName.setText(item.nickname);
            // The toggle state comes from the shared list, not from the item, so follow changes
            // made here survive scrolling and rebinding.
            btnFollow.setChecked(!unsubscribedUserId.contains(item.userId));
            // The tag carries the user id that the click listener and the dialog read.
            btnFollow.setTag(item.userId);
        }
    }
}
