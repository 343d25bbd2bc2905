/*
 * Shows another user's profile as a collapsing header above a pager of four pages, and lets the
 * viewer act on the friendship with that user. The pages scroll and report offsets to
 * onScrollChanged; translateTab then moves, fades and parallaxes the header views, and
 * propagateScroll copies the same offset to the other pages. setupUiByUser fills the header from a
 * User and stores the friend status, which onBtnFriendClicked reads later. The friend actions call
 * the user service off the main thread, show a progress dialog while it runs, and update the
 * button and show a toast from the response status.
 */
package com.velririo.clickmoney.screen.auction.profile;

import com.velririo.clickmoney.Constants;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.github.ksoichiro.android.observablescrollview.Scrollable;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.event.FriendOperationMsg;
import com.velririo.clickmoney.model.Base;
import com.velririo.clickmoney.model.User;
import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.screen.mission.vote.VoteListFragment;
import com.velririo.clickmoney.screen.record.ExchangeRecordList;
import com.velririo.clickmoney.util.CommonUtils;
import com.velririo.clickmoney.util.LaunchUtils;
import com.velririo.clickmoney.util.PrefsHelper;
import com.velririo.common.FragmentItemInfo;
import com.velririo.common.PhotoViewFragment;
import com.velririo.common.flexiable.BaseCacheFragmentStatePagerActivity;
import com.velririo.common.flexiable.SpaceFlexible;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class ProfilePagerActivity extends BaseCacheFragmentStatePagerActivity {
    /**
     * Intent extra key for the profile owner's number; getLaunchIntent writes it, while onCreate
     * and getFragmentItemInfoList read it with a default of 0.
     */
    public static final String KEY_USER_NO = "key_user_no";

    @BindView(R.id.backdrop)
    ImageView appBarImageView;

    @BindView(R.id.background)
    View backgroundView;

    @BindView(R.id.name)
    TextView tvName;

    @BindView(R.id.btnFriend)
    Button btnFriend;

    @BindView(R.id.profileContainer)
    View profileContainer;

    @BindView(R.id.tv_count_be_appealed)
    TextView tvCountBeAppealed;

    @BindView(R.id.tv_count_sold)
    TextView tvCountSold;

    /**
     * Cached result of getFlexibleRange; 0 means it has not been computed yet.
     */
    int flexibleRange = 0;
    @BindView(R.id.overlay)
    View overlayView;

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;

    @BindView(R.id.tv_count_onsale)
    TextView tvCountOnSale;

    @BindView(R.id.ivUserProfilePhoto)
    CircleImageView profileImageView;

    @BindView(R.id.blacklist_indicator)
    View blackListIndicator;

    /**
     * Header height in pixels, including the status bar when it counts; set once in
     * setupFlexibleItems.
     */
    private int mFlexibleSpaceHeight;
    private int mTabHeight;
    private long mUserNo;
    /**
     * Last offset passed to translateTab, kept so a late cover image can be laid out at the
     * current scroll position.
     */
    private int currentScrollY = 0;
    /**
     * Friend status passed to setupUiByUser (0 to 3); onBtnFriendClicked branches on it.
     */
    private int statusFriend;
    /**
     * Held in a field because Picasso keeps only a weak reference to a Target, so a Target held
     * only by a local could be collected before the cover image arrives.
     */
    private Target appBarImageCallback;

    /**
     * Builds the intent that opens this screen for the user with the given number.
     */
    public static Intent getLaunchIntent(Context context, long userNo) {
        Intent intent = new Intent();
        intent.setClass(context, ProfilePagerActivity.class);
        intent.putExtra(KEY_USER_NO, userNo);
        return intent;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so mUserNo is already set if the page list is built during
        // that call, since getFragmentItemInfoList reads it.
        mUserNo = getIntent().getLongExtra(KEY_USER_NO, 0L);
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate because it uses the bound views and mTabLayout, which must
        // already exist.
        setupFlexibleItems();
    }

    @Override
    protected void setupContentViews() {
        setContentView(getLayoutResId());
        ButterKnife.bind(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        // Shows the default header image until setupUiByUser loads a cover photo.
        Picasso.with(this).load(R.drawable.bg_profile_default_header).into(appBarImageView);
    }
    /**
     * Computes the header and tab heights and, once views are laid out, sizes the overlay and
     * cover image and places the tab for scroll 0.
     */
    private void setupFlexibleItems() {
        appBarImageCallback = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                appBarImageView.setImageBitmap(bitmap);
                // Re-applies the current offset so the new bitmap gets the same parallax position
                // as the rest of the header.
                translateTab(currentScrollY, false);
            }

            // A failed load leaves the placeholder that onPrepareLoad set.
            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                appBarImageView.setImageDrawable(placeHolderDrawable);
            }
        };

        mFlexibleSpaceHeight = getFlexibleSpaceHeight();
        mTabHeight = getResources().getDimensionPixelSize(R.dimen.sliding_tab_height);

        ScrollUtils.addOnGlobalLayoutListener(mTabLayout, new Runnable() {

            @Override
            public void run() {
                translateTab(0, false);
            }
        });

        ScrollUtils.addOnGlobalLayoutListener(overlayView, new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams overlayLayoutParams = overlayView.getLayoutParams();
                // The overlay covers exactly the header area, status bar included, so it can fade
                // in over the image.
                overlayLayoutParams.height = getFlexibleSpaceHeight();
                overlayView.requestLayout();
            }
        });


        ScrollUtils.addOnGlobalLayoutListener(appBarImageView, new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams imageLayoutParams = appBarImageView.getLayoutParams();
                imageLayoutParams.height = getFlexibleSpaceHeight();
                appBarImageView.requestLayout();
            }
        });
    }

    /**
     * Header height = dimension flexible_space_image_height plus the status bar height from
     * getStatusBarHeightIfNeeded.
     */
    public int getFlexibleSpaceHeight() {
        return getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height)
                + getStatusBarHeightIfNeeded();
    }

    /**
     * Returns 0 below KitKat, or when the platform has no status_bar_height dimension
     * (getIdentifier returns 0).
     */
    private int getStatusBarHeightIfNeeded() {
        int statusBarHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
        }
        return statusBarHeight;
    }

    /**
     * Reads the theme's actionBarSize in pixels and returns -1 when the attribute does not
     * resolve.
     */
    protected int getActionBarSize() {
        TypedValue typedValue = new TypedValue();
        int[] textSizeAttr = new int[]{R.attr.actionBarSize};
        int indexOfAttrTextSize = 0;
        TypedArray a = obtainStyledAttributes(typedValue.data, textSizeAttr);
        int actionBarSize = a.getDimensionPixelSize(indexOfAttrTextSize, -1);
        a.recycle();
        return actionBarSize;
    }

    /**
     * Scroll distance over which the header collapses: header height minus tab, action bar and
     * status bar. For example 264 - 48 - 56 - 24 = 136. It must not be called before
     * setupFlexibleItems sets the heights, because the first nonzero result is cached for the life
     * of the activity.
     */
    private int getFlexibleRange() {
        if (flexibleRange == 0)
            flexibleRange = mFlexibleSpaceHeight
                    - mTabHeight
                    - getActionBarSize()
                    - getStatusBarHeightIfNeeded();
        return flexibleRange;
    }

    /**
     * Only the scrollable of the page now shown in the pager drives the header; events from other
     * pages, or before the page's view exists, are ignored.
     */
    public void onScrollChanged(int scrollY, Scrollable scrollable) {
        SpaceFlexible pageFlexible = (SpaceFlexible) mAdapter.getItemAt(mPager.getCurrentItem());
        if (pageFlexible == null) {
            return;
        }

        View view = pageFlexible.getView();
        if (view == null) {
            return;
        }
        Scrollable scrollableView = pageFlexible.getScrollable(view);
        if (scrollableView == null) return;

        if (scrollableView == scrollable) {
            // Clamps the offset so the header stops once it is fully collapsed. With a range of
            // 136, scrolling to 500 still uses 136.
            int adjustedScrollY = Math.min(scrollY, getFlexibleRange());
            translateTab(adjustedScrollY, false);
            propagateScroll(adjustedScrollY);
        }
    }

    /**
     * Places every header view for a scroll offset. With header 264, tab 48, range 136 and scrollY
     * 68: the overlay moves -68, the image moves -34 (half speed, integer division), and the
     * background moves to max(0, 264 - 68) = 196. The overlay and title alpha become 0.5, the
     * profile block alpha becomes 1 - 0.5, and the tab moves to 264 - 48 - 68 = 148, clamped to
     * 0..216.
     */
    private void translateTab(int scrollY, boolean animated) {
        currentScrollY = scrollY;
        float flexibleRange = getFlexibleRange();
        // Lower bound for the overlay and image translation, so neither moves up further than the
        // header height minus the tab height.
        int tabHeightIfFixed = (int) (mTabHeight - getFlexibleSpaceHeight());
        // Translate overlay and image
        ViewHelper.setTranslationY(overlayView, ScrollUtils.getFloat(-scrollY, tabHeightIfFixed, 0));
        ViewHelper.setTranslationY(appBarImageView, ScrollUtils.getFloat(-scrollY / 2, tabHeightIfFixed, 0));
        ViewHelper.setTranslationY(backgroundView, Math.max(0, mFlexibleSpaceHeight + (-scrollY)));
        ViewHelper.setAlpha(overlayView, ScrollUtils.getFloat(scrollY / flexibleRange, 0, 1));
        ViewHelper.setAlpha(toolbarTitle, ScrollUtils.getFloat(scrollY / flexibleRange, 0, 1));
        ViewHelper.setAlpha(profileContainer, 1 - ScrollUtils.getFloat(scrollY / flexibleRange, 0, 1));

        // Keeps the profile block resting right above the tab and moving up with the scroll; it
        // depends on profileContainer already having a measured height.
        int scrollToY = mFlexibleSpaceHeight - mTabHeight - profileContainer.getHeight() - scrollY;

        ViewHelper.setTranslationY(profileContainer, scrollToY);


        // Translate tab
        ViewPropertyAnimator.animate(mTabLayout).cancel();
        float newMTabScrollY = ScrollUtils.getFloat(-scrollY + mFlexibleSpaceHeight - mTabHeight, 0, mFlexibleSpaceHeight - mTabHeight);
        if (animated) {
            ViewPropertyAnimator.animate(mTabLayout).translationY(newMTabScrollY)
                    .setDuration(200).start();
        } else {
            ViewHelper.setTranslationY(mTabLayout, newMTabScrollY);
        }
    }

    /**
     * Keeps every page at the same header offset so switching pages does not make the header jump.
     */
    private void propagateScroll(int scrollY) {
        // Set scrollY for the fragments that are not created yet
        mAdapter.setScrollY(scrollY);
        // Set scrollY for the active fragments
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // Skip current item
            if (i == mPager.getCurrentItem()) {
                // The current page already scrolled itself, so it is not changed here.
                continue;
            }

            SpaceFlexible flexible = (SpaceFlexible) mAdapter.getItemAt(i);
            if (flexible != null && flexible.getView() != null) {
                // Only pages whose view exists are adjusted; the others take the offset the
                // adapter stored above.
                flexible.setScrollY(scrollY, mFlexibleSpaceHeight);
                flexible.updateFlexibleSpace(scrollY);
            }
        }
    }
    /**
     * Keeps the default action bar title empty and shows the text in toolbarTitle, whose alpha
     * translateTab ties to the scroll.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(null);
        toolbarTitle.setText(title);
    }

    /**
     * Builds the four pages in this order: profile, exchange gift record, invited users and answer
     * history. Each gets the user number in its arguments.
     */
    @Override
    protected List<FragmentItemInfo> getFragmentItemInfoList() {
        List<FragmentItemInfo> mFragments = new ArrayList<>();

        Bundle bundle = new Bundle();
        // The profile page reads the number straight from the intent, defaulting to 0 like
        // onCreate.
        bundle.putLong(KEY_USER_NO, getIntent().getLongExtra(KEY_USER_NO, 0));
        mFragments.add(new FragmentItemInfo(R.string.text_profile_title, ProfileFragment.class.getName(), bundle));
        // 상품권 로그
        mFragments.add(new FragmentItemInfo(R.string.title_exchange_gift_record, ExchangeRecordList.class.getName(), ExchangeRecordList.getExchangeGiftBundle(mUserNo, "gift_serials", false)));
        // 친구초대
        Bundle bundle2 = new Bundle();
        // bundle2 goes only to the answer-history page below; the invited-list page gets its
        // arguments from InvitedUserListFragment.getLaunchArguments.
        bundle2.putString("key_custom_url", Constants.host("main", "http://service.example") + "/api/task/answered");
        bundle2.putLong("user_no", mUserNo);
        mFragments.add(new FragmentItemInfo(R.string.title_invited_list, InvitedUserListFragment.class.getName(), InvitedUserListFragment.getLaunchArguments(mUserNo)));
        // 과거기록
        mFragments.add(new FragmentItemInfo(R.string.title_answered_history, VoteListFragment.class.getName(), bundle2));

        return mFragments;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed so the swipe-back exit animation replaces the default
        // transition.
        overridePendingTransition(R.anim.swipeback_stack_to_front, R.anim.swipeback_stack_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Sends the toolbar's up button through onBackPressed so it uses the same exit
            // animation.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_profile_pager;
    }

    /**
     * Fills the header from the user and records account_friend for later button clicks. blacklist
     * decides whether the indicator bounces in or is hidden at once.
     */
    public void setupUiByUser(final User user, int account_friend, boolean blacklist) {
        this.statusFriend = account_friend;
        // 배경 이미지 설정
        if (!TextUtils.isEmpty(user.getCoverPhotoUrl())) {
            // Goes through appBarImageCallback instead of straight into the view, so the loaded
            // bitmap also re-applies the header offset.
            Picasso.with(this).load(user.getCoverPhotoUrl()).placeholder(R.drawable.bg_profile_default_header).into(appBarImageCallback);
        } else {
            Picasso.with(this).load(R.drawable.bg_profile_default_header).into(appBarImageView);
        }
        // 타이틀 설정
        setTitle(user.getName());
        // 옥션 관련 수 설정
        tvCountSold.setText(user.getAuctionCountSold());
        tvCountOnSale.setText(user.getAuctionCountOnSale());
        tvCountBeAppealed.setText(user.getAuctionCountBeAppealed());

        // An empty name falls back to the anonymous label in the header, though setTitle above
        // still gets the raw name.
        if (!TextUtils.isEmpty(user.getName()))
            tvName.setText(user.getName());
        else tvName.setText(R.string.text_anonymous);
        //Profile Photo
        if (!TextUtils.isEmpty(user.getAvatarUrl())) {
            Picasso.with(this).load(user.getAvatarUrl()).placeholder(R.drawable.icon_avatar).error(R.drawable.icon_avatar).noFade().into(profileImageView);
        } else {
            profileImageView.setImageResource(R.drawable.icon_avatar);
        }

        // The avatar opens the large photo only when a large URL exists; otherwise no click
        // listener is set here.
        if (!TextUtils.isEmpty(user.getAvatarBigUrl())) {
            profileImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(PhotoViewFragment.getLaunchIntent(ProfilePagerActivity.this, user.getAvatarBigUrl()));
                }
            });
        }

        // Must run after statusFriend is stored, because the button text chosen here and the click
        // handling both depend on the same status.
        setupFriendButtonState(user, account_friend);

        if (blacklist) {
            showBlacklistIndicator();
        } else {
            // 레이블을 가린다.
            blackListIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Scales the indicator from 0 to full size on both axes together over 600 ms, with a bounce.
     */
    public void showBlacklistIndicator() {
        AnimatorSet mAnimatorSet = new AnimatorSet();

        ObjectAnimator scalePvhX = ObjectAnimator.ofFloat(blackListIndicator, View.SCALE_X, 0.0f, 1);
        scalePvhX.setInterpolator(new BounceInterpolator());
        scalePvhX.setDuration(600);
        ObjectAnimator scalePvhY = ObjectAnimator.ofFloat(blackListIndicator, View.SCALE_Y, 0.0f, 1);
        scalePvhY.setInterpolator(new BounceInterpolator());
        scalePvhY.setDuration(600);

        mAnimatorSet.playTogether(scalePvhX, scalePvhY);
        mAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible only when the animation starts, so it first appears at scale 0 and
                // never flashes at full size.
                blackListIndicator.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mAnimatorSet.start();
    }

    /**
     * Shrinks the indicator to 0 on both axes in 100 ms, then removes it from layout.
     */
    public void hideBlacklistIndicator() {
        AnimatorSet mAnimatorSet = new AnimatorSet();

        ObjectAnimator scalePvhX = ObjectAnimator.ofFloat(blackListIndicator, View.SCALE_X, 0.0f);
        scalePvhX.setInterpolator(new LinearInterpolator());
        scalePvhX.setDuration(100);
        ObjectAnimator scalePvhY = ObjectAnimator.ofFloat(blackListIndicator, View.SCALE_Y, 0.0f);
        scalePvhY.setInterpolator(new LinearInterpolator());
        scalePvhY.setDuration(100);

        mAnimatorSet.playTogether(scalePvhX, scalePvhY);
        mAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                blackListIndicator.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Set to GONE only after the shrink ends, so the animation stays visible while it
                // runs.
                blackListIndicator.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mAnimatorSet.start();
    }

    /**
     * The three count buttons open the same auction list for this user, differing only in title
     * and the filter string passed on.
     */
    @OnClick(R.id.btn_on_sale)
    protected void onBtnOnSaleClicked() {
        LaunchUtils.launchDetailAuctionListActivity(this, R.string.text_auction_status_normal, mUserNo, "sale", false, false);
    }

    @OnClick(R.id.btn_sold)
    protected void onBtnSoldClicked() {
        LaunchUtils.launchDetailAuctionListActivity(this, R.string.text_auction_status_sold, mUserNo, "deal", false, false);
    }

    @OnClick(R.id.btn_be_appealed)
    protected void onBtnBeAppealedClicked() {
        LaunchUtils.launchDetailAuctionListActivity(this, R.string.text_auction_status_be_appealed, mUserNo, "report", false, false);
    }

    /**
     * True only when a stored user exists, userNo is non-empty, and the stored user's number, as
     * text, equals it.
     */
    private boolean iAmTheUser(String userNo) {
        User myInfo = PrefsHelper.getUserInfo(this);
        return myInfo != null && (!TextUtils.isEmpty(userNo)
                && String.valueOf(myInfo.getUserNo()).equals(userNo));
    }

    /**
     * Hides the button on the viewer's own profile. Otherwise the status picks the label: 0 add, 1
     * request sent (button disabled), 2 unfriend, 3 accept. Any other value leaves the label
     * unchanged but the button visible and enabled.
     */
    private void setupFriendButtonState(User targetUser, int statusFriend) {
        if (!iAmTheUser(String.valueOf(targetUser.getUserNo()))) {
            btnFriend.setVisibility(View.VISIBLE);
            btnFriend.setEnabled(true);
            switch (statusFriend) {
                case 0:
                    btnFriend.setText(getString(R.string.text_add_friend));
                    break;
                case 1:
                    btnFriend.setEnabled(false);
                    btnFriend.setText(getString(R.string.text_action_sent));
                    break;
                case 2:
                    btnFriend.setText(getString(R.string.text_unfriend));
                    break;
                case 3:
                    btnFriend.setText(getString(R.string.text_accept_request));
                    break;
            }
        } else {
            btnFriend.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the status stored by setupUiByUser; the request results below change the button but not
     * statusFriend.
     */
    @OnClick(R.id.btnFriend)
    protected void onBtnFriendClicked() {
        switch (statusFriend) {
            case 0:
                // Sending a request needs a bound account; without one, a dialog offers to start
                // verification.
                if (PrefsHelper.isUserAccountBound(this)) {
                    doFriendRequest();
                } else {
                    showAccountAuthenticationRequiredDialog(this, R.string.dialog_content_upgrade_account_required);
                }
                break;
            case 1:
                // A sent request needs no action, and the button is already disabled for this
                // status.
                break;
            case 2:
                showRemoveFriendConfirmDialog();
                break;
            case 3:
                doAcceptFriend();
                break;
        }
    }

    /**
     * Sends a friend request for mUserNo. On status 1 the button is disabled and shows the sent
     * text, status 0 shows the network error toast, and any other status shows the server's
     * reason.
     */
    private void doFriendRequest() {
        final MaterialDialog progressDialog = CommonUtils.getIndeterminatedProgressDialog(this);
        RetrofitManager.getUserService().sendFriendRequest(PrefsHelper.getAccessToken(this), String.valueOf(mUserNo))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    // doOnSubscribe sits after subscribeOn, so it runs on the subscribing main
                    // thread and can show the dialog before the request starts.
                    @Override
                    public void call() {
                        progressDialog.show();
                    }
                })
                .subscribe(new Subscriber<Base>() {
                    @Override
                    public void onCompleted() {
                        // The dialog is closed in both onCompleted and onError, which are the two
                        // ways the stream ends.
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressDialog.dismiss();
                        CommonUtils.showToast(e.getMessage(), ProfilePagerActivity.this);
                    }

                    @Override
                    public void onNext(Base responseResult) {
                        if (responseResult.getStatus() == 1) {
                            CommonUtils.showToast(getString(R.string.text_action_sent), ProfilePagerActivity.this);
                            btnFriend.setEnabled(false);
                            btnFriend.setText(getString(R.string.text_action_sent));
                        } else if (responseResult.getStatus() == 0) {
                            CommonUtils.showToast(getString(R.string.toast_error_network), ProfilePagerActivity.this);
                        } else {
                            CommonUtils.showToast(responseResult.getReason(), ProfilePagerActivity.this);
                        }
                    }
                });
    }

    /**
     * Accepts the pending request from mUserNo; the response handling matches doFriendRequest
     * except for the success text.
     */
    private void doAcceptFriend() {
        final MaterialDialog progressDialog = CommonUtils.getIndeterminatedProgressDialog(this);
        RetrofitManager.getUserService().answerFriendRequest(PrefsHelper.getAccessToken(this), String.valueOf(mUserNo), null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        progressDialog.show();
                    }
                })
                .subscribe(new Subscriber<Base>() {
                    @Override
                    public void onCompleted() {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressDialog.dismiss();
                        CommonUtils.showToast(e.getMessage(), ProfilePagerActivity.this);
                    }

                    @Override
                    public void onNext(Base responseResult) {
                        if (responseResult.getStatus() == 1) {
                            CommonUtils.showToast(getString(R.string.text_done), ProfilePagerActivity.this);
                            btnFriend.setEnabled(false);
                            btnFriend.setText(getString(R.string.text_done));
                            // Broadcasts the change on the default EventBus so subscribers
                            // elsewhere can react for this user number.
                            EventBus.getDefault().post(new FriendOperationMsg(1, String.valueOf(mUserNo)));
                        } else if (responseResult.getStatus() == 0) {
                            CommonUtils.showToast(getString(R.string.toast_error_network), ProfilePagerActivity.this);
                        } else {
                            CommonUtils.showToast(responseResult.getReason(), ProfilePagerActivity.this);
                        }
                    }
                });
    }

    /**
     * Confirming opens the verification method list; cancelling or dismissing only closes the
     * dialog.
     */
    private void showAccountAuthenticationRequiredDialog(final Context context, int message) {
        new MaterialDialog.Builder(context)
                .content(message)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog materialDialog) {
                        LaunchUtils.launchVerifyMethodListActivity(context);
                    }
                })
                .cancelable(true)
                .show();
    }

    /**
     * Removing a friend runs only after the user confirms; the negative button does nothing more
     * than close the dialog.
     */
    private void showRemoveFriendConfirmDialog() {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.dialog_title_remove_friend_confirm)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        doRemoveFriend();
                    }
                    @Override
                    public void onNegative(MaterialDialog dialog) {

                    }
                })
                .build();
        dialog.show();
    }

    /**
     * Deletes the friendship with mUserNo, following the same progress and status handling as the
     * other friend calls.
     */
    private void doRemoveFriend() {
        final MaterialDialog progressDialog = CommonUtils.getIndeterminatedProgressDialog(this);
        RetrofitManager.getUserService()
                .deleteFriend(PrefsHelper.getAccessToken(this), String.valueOf(mUserNo))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        progressDialog.show();
                    }
                })
                .subscribe(new Subscriber<Base>() {
                    @Override
                    public void onCompleted() {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressDialog.dismiss();
                        CommonUtils.showToast(e.getMessage(), ProfilePagerActivity.this);
                    }

                    @Override
                    public void onNext(Base responseResult) {
                        if (responseResult.getStatus() == 1) {
                            CommonUtils.showToast(getString(R.string.text_removed), ProfilePagerActivity.this);
                            btnFriend.setEnabled(false);
                            btnFriend.setText(getString(R.string.text_removed));
                            // Posts the same message code, 1, as an accepted request.
                            EventBus.getDefault().post(new FriendOperationMsg(1, String.valueOf(mUserNo)));
                        } else if (responseResult.getStatus() == 0) {
                            CommonUtils.showToast(getString(R.string.toast_error_network), ProfilePagerActivity.this);
                        } else {
                            CommonUtils.showToast(responseResult.getReason(), ProfilePagerActivity.this);
                        }
                    }
                });
    }
}
