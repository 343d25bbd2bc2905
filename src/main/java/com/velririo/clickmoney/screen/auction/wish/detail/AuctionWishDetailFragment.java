/*
 * Shows one auction wish with a summary of its creator. The viewer can message the creator, open
 * their profile or report the wish, and the creator can remove it. The wish number comes from the
 * fragment arguments. onActivityCreated calls onRefresh, the presenter fetches the detail and
 * calls setupDetailView, and that method fills the views and reveals the content hidden in
 * onCreateView. Menu picks and confirmed dialogs are forwarded to the presenter, which answers
 * through the toast methods.
 */
package com.velririo.clickmoney.screen.auction.wish.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velririo.clickmoney.Application;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.rest.model.AuctionWish;
import com.velririo.clickmoney.screen.CommonLightActivity;
import com.velririo.clickmoney.screen.auction.chat.ChatMessageListFragment;
import com.velririo.clickmoney.util.LaunchUtils;
import com.velririo.clickmoney.util.PrefsHelper;
import com.velririo.common.BasePullRefreshFragment;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Months;

public class AuctionWishDetailFragment extends BasePullRefreshFragment
    implements AuctionWishDetailContract.View {

  @BindView(R.id.circleView) CircleImageView avatarView;
  @BindView(R.id.name) TextView tvName;
  @BindView(R.id.tv_current_point) TextView tvCurrentPoint;
  @BindView(R.id.tv_account_created) TextView tvAccountCreated;
  @BindView(R.id.tv_friend_counts) TextView tvFriendCounts;
  @BindView(R.id.title) TextView tvTitle;
  @BindView(R.id.description) TextView tvDescription;
  @BindView(R.id.btnMsgBuyer) View btnMsgBuyer;
  @BindView(R.id.report_stub) ViewStub reportStub;

  /**
   * Guards the one-time inflation in handleRejectReason. A ViewStub can be inflated only once,
   * because it is removed from the hierarchy when inflated.
   */
  boolean isInflated = false;

  private static final String KEY_WISH_NO = "key_wish_no";

  private AuctionWishDetailContract.Presenter mPresenter;

  /**
   * itemNo is stored under KEY_WISH_NO and read back by getCurrentWishNo.
   */
  public static Intent getLaunchIntent(Context context, String itemNo) {
    Intent intent = new Intent(context, CommonLightActivity.class);
    intent.putExtra("key_fragment_name", AuctionWishDetailFragment.class.getName());
    intent.putExtra(KEY_WISH_NO, itemNo);
    return intent;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mPresenter = new AuctionWishDetailPresenter(this);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View contentView = inflater.inflate(R.layout.fragment_auction_wish_detail, container, false);
    setupContentReference(contentView);
    ButterKnife.bind(this, contentView);
    // content will be displayed after data retrieved
    hideContent(false);
    return contentView;
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The menu stays off until setupDetailView finds a status of 0 or 1.
    setHasOptionsMenu(false);
    sendGAScreen();
    // start load item
    onRefresh();
  }

  private void sendGAScreen(){
    if (getActivity() != null){
      Tracker t = ((Application) getActivity().getApplication()).getTracker();
      // Sends a fixed screen name, once for each activity creation.
      t.setScreenName("市集徵求頁面");
      t.send(new HitBuilders.ScreenViewBuilder().build());
    }
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // The creator and other viewers get different menus, and onOptionsItemSelected handles the
    // remove and report-illegal ids from them.
    inflater.inflate(mPresenter.iAmCreator()
        ? R.menu.menu_auction_wish_detail_creator
        : R.menu.menu_auction_wish_detail, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.auction_wish_remove:
        showRemoveConfirmDialog();
        break;
      case R.id.auction_report_illegal:
        onReportIllegalSelected();
        break;
    }
    // Both handled cases still return the superclass result.
    return super.onOptionsItemSelected(item);
  }

  private void onReportIllegalSelected() {
    // A single-choice list with nothing preselected (-1). Returning true from the callback accepts
    // the pick, and the chosen reason text goes to a second confirmation dialog before it reaches
    // the presenter.
    new MaterialDialog.Builder(getActivity())
        .title(R.string.dialog_title_report_wish_illegal)
        .titleColorRes(R.color.colorPrimary)
        .positiveText(R.string.text_action_send)
        .items(R.array.dialog_report_wish_illegal_reasons)
        .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
          @Override public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
            if (text != null) {
              showReportIllegalConfirmDialog(text.toString());
            }
            return true;
          }
        })
        .show();
  }

  private void showReportIllegalConfirmDialog(final String text) {
    new MaterialDialog.Builder(getActivity())
        .content(R.string.dialog_title_report_illegal_warning)
        .positiveText(android.R.string.yes)
        .negativeText(android.R.string.no)
        .onPositive(new MaterialDialog.SingleButtonCallback() {
          @Override public void onClick(MaterialDialog dialog, DialogAction which) {
            // An empty reason text is not submitted.
            if (!TextUtils.isEmpty(text)) {
              mPresenter.submitReportIllegal(text);
            }
          }
        })
        .show();
  }

  protected void showRemoveConfirmDialog() {
    new MaterialDialog.Builder(getActivity())
        .content(R.string.text_auction_item_remove_confirmation)
        .positiveText(android.R.string.yes)
        .negativeText(android.R.string.no)
        .onPositive(new MaterialDialog.SingleButtonCallback() {
          @Override public void onClick(MaterialDialog dialog, DialogAction which) {
            mPresenter.removeItem();
          }
        })
        .show();
  }

  @OnClick(R.id.circleView) protected void onAvatarClicked() {
    // userNo is held as a string and is parsed to a long for the profile launcher.
    LaunchUtils.launchProfileActivity(getActivity(),
        Long.parseLong(mPresenter.getCurrentWish().userNo));
  }

  @OnClick(R.id.btnMsgBuyer) protected void onBtnMsgClicked() {
    startActivity(ChatMessageListFragment.getLaunchIntent(getActivity(),
        mPresenter.getCurrentWish().userNo, mPresenter.getCurrentWish().userName, true));
  }

  private String getCurrentWishNo() {
    // Returns null when the arguments have no wish number.
    return getArguments().getString(KEY_WISH_NO, null);
  }

  /**
   * This is also the pull-to-refresh callback, and each refresh fetches the same wish number
   * again.
   */
  @Override public void onRefresh() {
    mPresenter.getDetail(getCurrentWishNo());
  }

  @Override public String getUserNo() {
    return PrefsHelper.getUserNo(getActivity());
  }

  @Override public void setMsgBtnVisibility(boolean visible) {
    btnMsgBuyer.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  @Override
  public void setupDetailView(AuctionWish wish){
    // Remove and report are offered only for statuses 0 and 1; any other status leaves the menu
    // off.
    if ( wish.status  == 1 || wish.status == 0){
      setHasOptionsMenu(true);
    }
    getActivity().setTitle(String.format(getString(R.string.text_auction_item_detail_number), wish.no));
    if (!TextUtils.isEmpty(wish.userAvatarUrl)) {
      Picasso.with(getActivity()).load(wish.userAvatarUrl).noFade().placeholder(R.drawable.icon_avatar).error(R.drawable.icon_avatar).into(avatarView);
    } else {
      avatarView.setImageResource(R.drawable.icon_avatar);
    }
    tvName.setText(wish.userName);
    tvTitle.setText(wish.title);
    if (!TextUtils.isEmpty(wish.description)){
      tvDescription.setText(wish.description);
    }else {
      tvDescription.setText(R.string.text_auction_wish_no_description);
    }
    tvCurrentPoint.setText(String.valueOf(wish.userPoint));
    // Converts seconds to milliseconds, and the long factor keeps the product in long arithmetic.
    // For example, 1,500,000,000 s becomes 1,500,000,000,000 ms.
    setPigAccountSinceDay(wish.userCreateTime * (long)1000);
    setFbFriendCounts(wish.userFbFriendCount);
    handleRejectReason(wish.reportReason);
    // Stops any refresh spinner and then shows the content that onCreateView hid.
    setRefreshing(false);
    displayContent();
  }

  @Override public void showItemRemoveSuccessMessage() {
    showToast(R.string.toast_auciton_item_removed);
  }

  @Override public void showReportSuccessMessage() {
    showToast(R.string.text_action_sent);
  }

  private void setPigAccountSinceDay(long createTimeMillis){
    // Counts whole calendar days from the local creation date to today's local date, so the time
    // of day is ignored.
    int days = Days.daysBetween(new DateTime(createTimeMillis).toLocalDate(), new DateTime(System.currentTimeMillis()).toLocalDate()).getDays();
    // Up to 30 days shows as days, and anything longer shows as whole months. So exactly 30 days
    // shows "30 days", and 45 days shows "1 month".
    if (days > 30){
      int months = Months.monthsBetween(new DateTime(createTimeMillis).toLocalDate(), new DateTime(System.currentTimeMillis()).toLocalDate()).getMonths();
      tvAccountCreated.setText(String.format(getString(R.string.counts_month), months));

    }else {
      tvAccountCreated.setText(String.format(getString(R.string.counts_day), days));
    }
  }

  private void setFbFriendCounts(int friendCounts){
    // Shows a range instead of the exact count: 0, 1–100, 101–300, 301–500 or 501–1000. Anything
    // else, negative values included, falls to the thousands text. For example, 250 shows the
    // 101–300 range.
    if (friendCounts == 0){
      tvFriendCounts.setText(R.string.text_facebook_friend_zero);
    } else if (friendCounts > 0 && friendCounts <=100){
      tvFriendCounts.setText(String.format(getString(R.string.text_facebook_friend_count), 1 ,100));
    } else if (friendCounts > 100 && friendCounts <=300){
      tvFriendCounts.setText(String.format(getString(R.string.text_facebook_friend_count), 101 ,300));
    } else if (friendCounts > 300 && friendCounts <=500){
      tvFriendCounts.setText(String.format(getString(R.string.text_facebook_friend_count), 301 ,500));
    } else if (friendCounts > 500 && friendCounts <= 1000){
      tvFriendCounts.setText(String.format(getString(R.string.text_facebook_friend_count), 501 ,1000));
    } else {
      tvFriendCounts.setText(R.string.text_facebook_friend_thousands);
    }
  }

  private void handleRejectReason(String reason) {
    // The reason panel appears only for a non-empty reason, only while attached to an activity,
    // and only the first time. Later refreshes neither update nor remove it.
    if (!TextUtils.isEmpty(reason) && getActivity() != null && !isInflated) {
      View view = reportStub.inflate();
      isInflated = true;
      Button btnReport = (Button) view.findViewById(R.id.btnReport);
      btnReport.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          LaunchUtils.launchFanPageAcitvity(getActivity());
        }
      });
      TextView tvReason = (TextView) view.findViewById(R.id.report_description);
      tvReason.setText(reason);
    }
  }
}
