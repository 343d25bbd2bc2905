/*
 * Connects MineProfileFragment to its layout. The constructor finds each annotated view by id,
 * assigns it to the fragment's fields and attaches click listeners that forward to the fragment's
 * handler methods. unbind reverses this: it nulls the fragment's view fields and removes every
 * listener, and afterwards the instance cannot be unbound again.
 */
package com.velririo.clickmoney.screen.auction.profile;

import android.view.View;
import android.widget.TextView;

import androidx.legacy.widget.Space;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MineProfileFragment_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, and a null value marks the bindings as already cleared.
   */
  private MineProfileFragment target;

  /**
   * Each clickable view is kept here so unbind can remove its listener, including views the
   * fragment has no field for.
   */
  private View btnBindView;
  private View itemRecordView;
  private View itemInviteView;
  private View itemNotificationView;
  private View itemProfileView;
  private View itemFriendsView;
  private View itemAccountView;
  private View itemServiceView;
  private View btnGiftView;
  private View btnSoldView;
  private View btnInviteView;
  private View btnVoteView;
  private View itemMyArticleView;

  public MineProfileFragment_ViewBinding(final MineProfileFragment target, View source) {
    // The constructor parameter is final because each anonymous listener captures it. The
    // listeners call the fragment directly, not this field, which unbind clears.
    this.target = target;

    // One local variable is reused for every view that needs both a lookup and a listener.
    View view;
    // Lookups throw if an id is missing from the source view or has the wrong view type, so a
    // layout that drops one of these ids fails here at binding rather than later.
    target.ivUserProfilePhoto = Utils.findRequiredViewAsType(source, R.id.ivUserProfilePhoto, "field 'ivUserProfilePhoto'", CircleImageView.class);
    // btnBind is both a field and a click target, so the same view is stored in the fragment and
    // in btnBindView.
    view = Utils.findRequiredView(source, R.id.btnBind, "field 'btnBind' and method 'onBindButtonClicked'");
    target.btnBind = view;
    btnBindView = view;
    // The debouncing listener drops a click that follows another too quickly, so a double tap does
    // not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBindButtonClicked();
      }
    });
    target.inviteCode = Utils.findRequiredViewAsType(source, R.id.invite_code, "field 'inviteCode'", TextView.class);
    target.tvCountSold = Utils.findRequiredViewAsType(source, R.id.tv_count_sold, "field 'tvCountSold'", TextView.class);
    target.tvCountInvite = Utils.findRequiredViewAsType(source, R.id.tv_count_invite, "field 'tvCountInvite'", TextView.class);
    target.tvCountGift = Utils.findRequiredViewAsType(source, R.id.tv_count_gift, "field 'tvCountGift'", TextView.class);
    target.tvCountVote = Utils.findRequiredViewAsType(source, R.id.tv_count_vote, "field 'tvCountVote'", TextView.class);
    target.tvUnreadCount = Utils.findRequiredViewAsType(source, R.id.unread, "field 'tvUnreadCount'", TextView.class);
    // The badges are declared as plain views, so no type check is requested.
    target.vGiftBadge = Utils.findRequiredView(source, R.id.gift_badge, "field 'vGiftBadge'");
    target.vRecordBadge = Utils.findRequiredView(source, R.id.record_badge, "field 'vRecordBadge'");
    target.vSpace = Utils.findRequiredViewAsType(source, R.id.vSpace, "field 'vSpace'", Space.class);
    target.tvCurrentPoint = Utils.findRequiredViewAsType(source, R.id.tv_current_point, "field 'tvCurrentPoint'", TextView.class);
    // From here on, the views have no fragment field; only their click handlers are wired.
    view = Utils.findRequiredView(source, R.id.item_record, "method 'onCreditRecordClicked'");
    itemRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreditRecordClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_invite, "method 'onInviteClicked'");
    itemInviteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInviteClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_notification, "method 'onNotificationItemClicked'");
    itemNotificationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNotificationItemClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_profile, "method 'onProfileItemClicked'");
    itemProfileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProfileItemClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_friends, "method 'onFriendsItemClicked'");
    itemFriendsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFriendsItemClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_account, "method 'onAccountItemClicked'");
    itemAccountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAccountItemClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_service, "method 'onCustomerServiceItemClicked'");
    itemServiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCustomerServiceItemClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_gift, "method 'onGiftItemClicked'");
    btnGiftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGiftItemClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_sold, "method 'onSoldItemClicked'");
    btnSoldView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSoldItemClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_invite, "method 'onInvitedListClicked'");
    btnInviteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInvitedListClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_vote, "method 'onVoteItemClicked'");
    btnVoteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVoteItemClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_my_article, "method 'onMyArticleClicked'");
    itemMyArticleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMyArticleClicked();
      }
    });
  }

  @Override
  public void unbind() {
    MineProfileFragment target = this.target;
    // A second call to unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields means the fragment no longer holds the views after unbinding.
    target.ivUserProfilePhoto = null;
    target.btnBind = null;
    target.inviteCode = null;
    target.tvCountSold = null;
    target.tvCountInvite = null;
    target.tvCountGift = null;
    target.tvCountVote = null;
    target.tvUnreadCount = null;
    target.vGiftBadge = null;
    target.vRecordBadge = null;
    target.vSpace = null;
    target.tvCurrentPoint = null;

    // Each listener is removed before its reference is dropped, so the views no longer call back
    // into the fragment.
    btnBindView.setOnClickListener(null);
    btnBindView = null;
    itemRecordView.setOnClickListener(null);
    itemRecordView = null;
    itemInviteView.setOnClickListener(null);
    itemInviteView = null;
    itemNotificationView.setOnClickListener(null);
    itemNotificationView = null;
    itemProfileView.setOnClickListener(null);
    itemProfileView = null;
    itemFriendsView.setOnClickListener(null);
    itemFriendsView = null;
    itemAccountView.setOnClickListener(null);
    itemAccountView = null;
    itemServiceView.setOnClickListener(null);
    itemServiceView = null;
    btnGiftView.setOnClickListener(null);
    btnGiftView = null;
    btnSoldView.setOnClickListener(null);
    btnSoldView = null;
    btnInviteView.setOnClickListener(null);
    btnInviteView = null;
    btnVoteView.setOnClickListener(null);
    btnVoteView = null;
    itemMyArticleView.setOnClickListener(null);
    itemMyArticleView = null;
  }
}
