/*
 * Connects the auction detail fragment's fields and click handlers to the views in its layout, and
 * undoes all of it on unbind. The constructor looks up every required view in the given source
 * tree and casts it where the field needs a specific type. It attaches a debounced click listener
 * to each of nine views, and each of those listeners calls one handler method on the fragment.
 * Each clickable view is also stored in a private field, so that unbind can remove its listener
 * later. Between construction and unbind, the fragment's fields point into the source tree. After
 * one unbind, a second call throws.
 */
package com.velririo.clickmoney.screen.auction.product;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class AuctionDetailFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null afterwards marks the bindings as cleared,
   * which makes a second unbind fail.
   */
  private AuctionDetailFragment target;

  /**
   * These views are kept only so unbind can detach their click listeners. The last four have no
   * matching field on the fragment and are bound for clicks alone.
   */
  private View primaryButtonView;
  private View secondaryButtonView;
  private View appealButtonView;
  private View btnImageSwitchView;
  private View buyerAvatarView;
  private View chatWithBuyerView;
  private View insuranceView;
  private View leaveMsgView;
  private View sellerGroupView;

  /**
   * Precondition: source must contain every id used below. Butter Knife's find and cast helpers
   * throw IllegalStateException, naming the field or method in the quoted text, if a view is
   * missing or has the wrong type.
   */
  public AuctionDetailFragment_ViewBinding(final AuctionDetailFragment target, View source) {
    this.target = target;

    // Scratch variable reused for each view that gets a click listener.
    View view;
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TextView.class);
    target.mDescView = Utils.findRequiredViewAsType(source, R.id.description, "field 'mDescView'", TextView.class);
    target.mBtnDescContainer = Utils.findRequiredViewAsType(source, R.id.btnDescription, "field 'mBtnDescContainer'", LinearLayout.class);
    target.mPriceView = Utils.findRequiredViewAsType(source, R.id.price, "field 'mPriceView'", TextView.class);
    target.mAvatarView = Utils.findRequiredViewAsType(source, R.id.circleView, "field 'mAvatarView'", CircleImageView.class);
    target.mNicknameView = Utils.findRequiredViewAsType(source, R.id.nickname, "field 'mNicknameView'", TextView.class);
    // This is a find followed by a separate cast, not a single typed lookup, because the raw View
    // is also needed to hold the listener. The error text names both the field and the method.
    view = Utils.findRequiredView(source, R.id.primary_button, "field 'mPrimaryButton' and method 'onPrimaryButtonClicked'");
    target.mPrimaryButton = Utils.castView(view, R.id.primary_button, "field 'mPrimaryButton'", AppCompatButton.class);
    primaryButtonView = view;
    // DebouncingOnClickListener filters out rapid repeat clicks, so a fast double tap does not
    // call the handler twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrimaryButtonClicked();
      }
    });
    target.mOnlineTimeView = Utils.findRequiredViewAsType(source, R.id.onlineTime, "field 'mOnlineTimeView'", TextView.class);
    target.mResponseTimeView = Utils.findRequiredViewAsType(source, R.id.response_time, "field 'mResponseTimeView'", TextView.class);
    target.mSoldCountView = Utils.findRequiredViewAsType(source, R.id.sold_count, "field 'mSoldCountView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.secondary_button, "field 'mSecondaryButton' and method 'onSecondaryButtonClicked'");
    target.mSecondaryButton = Utils.castView(view, R.id.secondary_button, "field 'mSecondaryButton'", AppCompatButton.class);
    secondaryButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSecondaryButtonClicked();
      }
    });
    // Bound as a plain View with no cast, so the layout may use any widget type for this id.
    target.mAppealBlock = Utils.findRequiredView(source, R.id.appealBlock, "field 'mAppealBlock'");
    target.mAppealSeparator = Utils.findRequiredView(source, R.id.appealSeparator, "field 'mAppealSeparator'");
    target.mAppealTitle = Utils.findRequiredViewAsType(source, R.id.appealTitle, "field 'mAppealTitle'", TextView.class);
    target.mAppealDesc = Utils.findRequiredViewAsType(source, R.id.appealDesc, "field 'mAppealDesc'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnAppeal, "field 'mAppealButton' and method 'onAppealButtonClicked'");
    target.mAppealButton = Utils.castView(view, R.id.btnAppeal, "field 'mAppealButton'", Button.class);
    appealButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAppealButtonClicked();
      }
    });
    // ViewStub fields hold placeholders whose layouts appear only after inflate is called. An
    // inflated stub replaces itself in the hierarchy, so the field then refers to a detached stub.
    target.mImageStub = Utils.findRequiredViewAsType(source, R.id.auction_detail_image_stub, "field 'mImageStub'", ViewStub.class);
    target.mImageSliderStub = Utils.findRequiredViewAsType(source, R.id.auction_detail_image_slide_stub, "field 'mImageSliderStub'", ViewStub.class);
    target.mImageEmptyViewStub = Utils.findRequiredViewAsType(source, R.id.auction_detail_no_image_view_stub, "field 'mImageEmptyViewStub'", ViewStub.class);
    target.mExpireText = Utils.findRequiredViewAsType(source, R.id.expireDate, "field 'mExpireText'", TextView.class);
    target.mExpireBlock = Utils.findRequiredView(source, R.id.expireBlock, "field 'mExpireBlock'");
    target.reportStub = Utils.findRequiredViewAsType(source, R.id.report_stub, "field 'reportStub'", ViewStub.class);
    target.msgGroup = Utils.findRequiredViewAsType(source, R.id.msgGroup, "field 'msgGroup'", ViewGroup.class);
    // The layout must use SwipeRefreshLayout for base_contentContainer, or the cast fails at bind
    // time.
    target.mPullDownLayout = Utils.findRequiredViewAsType(source, R.id.base_contentContainer, "field 'mPullDownLayout'", SwipeRefreshLayout.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'mScrollView'", ScrollView.class);
    target.mMsgText = Utils.findRequiredViewAsType(source, R.id.msgText, "field 'mMsgText'", TextView.class);
    target.mImageIndicator = Utils.findRequiredViewAsType(source, R.id.imageIndicator, "field 'mImageIndicator'", TextView.class);
    // The field stays an uncast View, yet it still gets a click listener.
    view = Utils.findRequiredView(source, R.id.btnImageSwitch, "field 'mBtnImageSwitch' and method 'onImageSwitchBtnClicked'");
    target.mBtnImageSwitch = view;
    btnImageSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImageSwitchBtnClicked();
      }
    });
    target.mBuyerBlockView = Utils.findRequiredView(source, R.id.buyerBlock, "field 'mBuyerBlockView'");
    target.mBuyerSeparator = Utils.findRequiredView(source, R.id.buyerSeparator, "field 'mBuyerSeparator'");
    target.mBuyerNameView = Utils.findRequiredViewAsType(source, R.id.buyerName, "field 'mBuyerNameView'", TextView.class);
    target.mBuyTimeView = Utils.findRequiredViewAsType(source, R.id.buyTime, "field 'mBuyTimeView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.buyerAvatar, "field 'mBuyerAvatar' and method 'onBuyerAvatarClicked'");
    target.mBuyerAvatar = Utils.castView(view, R.id.buyerAvatar, "field 'mBuyerAvatar'", CircleImageView.class);
    buyerAvatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBuyerAvatarClicked();
      }
    });
    // The sellerMsg view is bound only for its click, which calls onChatWithBuyerClicked; no
    // fragment field refers to it.
    view = Utils.findRequiredView(source, R.id.sellerMsg, "method 'onChatWithBuyerClicked'");
    chatWithBuyerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChatWithBuyerClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnInsurance, "method 'onBtnInsuranceClicked'");
    insuranceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnInsuranceClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnMsg, "method 'onLeaveMsgButtonClicked'");
    leaveMsgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLeaveMsgButtonClicked();
      }
    });
    // This is R.id.avatar, a different id from circleView (bound to mAvatarView above). A click
    // here calls onAvatarClicked.
    view = Utils.findRequiredView(source, R.id.avatar, "method 'onAvatarClicked'");
    sellerGroupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAvatarClicked();
      }
    });
  }

  /**
   * Copies target into a local and nulls the member before doing any work. A repeated call
   * therefore throws at once, without touching the views.
   */
  @Override
  public void unbind() {
    AuctionDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing each field drops the fragment's references into the view tree, so it holds no views
    // after unbind.
    target.mTitleView = null;
    target.mDescView = null;
    target.mBtnDescContainer = null;
    target.mPriceView = null;
    target.mAvatarView = null;
    target.mNicknameView = null;
    target.mPrimaryButton = null;
    target.mOnlineTimeView = null;
    target.mResponseTimeView = null;
    target.mSoldCountView = null;
    target.mSecondaryButton = null;
    target.mAppealBlock = null;
    target.mAppealSeparator = null;
    target.mAppealTitle = null;
    target.mAppealDesc = null;
    target.mAppealButton = null;
    target.mImageStub = null;
    target.mImageSliderStub = null;
    target.mImageEmptyViewStub = null;
    target.mExpireText = null;
    target.mExpireBlock = null;
    target.reportStub = null;
    target.msgGroup = null;
    target.mPullDownLayout = null;
    target.mScrollView = null;
    target.mMsgText = null;
    target.mImageIndicator = null;
    target.mBtnImageSwitch = null;
    target.mBuyerBlockView = null;
    target.mBuyerSeparator = null;
    target.mBuyerNameView = null;
    target.mBuyTimeView = null;
    target.mBuyerAvatar = null;

    // The constructor set all nine listener views, so none is null here. Removing each listener
    // also drops the view's reference to the fragment.
    primaryButtonView.setOnClickListener(null);
    primaryButtonView = null;
    secondaryButtonView.setOnClickListener(null);
    secondaryButtonView = null;
    appealButtonView.setOnClickListener(null);
    appealButtonView = null;
    btnImageSwitchView.setOnClickListener(null);
    btnImageSwitchView = null;
    buyerAvatarView.setOnClickListener(null);
    buyerAvatarView = null;
    chatWithBuyerView.setOnClickListener(null);
    chatWithBuyerView = null;
    insuranceView.setOnClickListener(null);
    insuranceView = null;
    leaveMsgView.setOnClickListener(null);
    leaveMsgView = null;
    sellerGroupView.setOnClickListener(null);
    sellerGroupView = null;
  }
}
