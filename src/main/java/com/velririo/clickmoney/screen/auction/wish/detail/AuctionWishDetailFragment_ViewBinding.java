/*
 * Binds the fragment's views and its avatar and message-button click handlers on top of what the
 * pull-refresh base binding wires. unbind clears all of it, and each required lookup fails at bind
 * time if the id is missing or has the wrong type.
 */
package com.velririo.clickmoney.screen.auction.wish.detail;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;
import com.velririo.common.BasePullRefreshFragment_ViewBinding;

import de.hdodenhof.circleimageview.CircleImageView;

public class AuctionWishDetailFragment_ViewBinding extends BasePullRefreshFragment_ViewBinding {
  private AuctionWishDetailFragment target;

  private View view2131361995;
  private View view2131362057;

  public AuctionWishDetailFragment_ViewBinding(final AuctionWishDetailFragment target,
      View source) {
    // The base binding runs first, so inherited fields are set before this class's own.
    super(target, source);

    this.target = target;

    View view;
    // The avatar is both a bound field and a click target, so it is found once, then cast and
    // given a listener.
    view = Utils.findRequiredView(source, R.id.circleView, "field 'avatarView' and method 'onAvatarClicked'");
    target.avatarView = Utils.castView(view, R.id.circleView, "field 'avatarView'", CircleImageView.class);
    view2131362057 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAvatarClicked();
      }
    });
    target.tvName = Utils.findRequiredViewAsType(source, R.id.name, "field 'tvName'", TextView.class);
    target.tvCurrentPoint = Utils.findRequiredViewAsType(source, R.id.tv_current_point, "field 'tvCurrentPoint'", TextView.class);
    target.tvAccountCreated = Utils.findRequiredViewAsType(source, R.id.tv_account_created, "field 'tvAccountCreated'", TextView.class);
    target.tvFriendCounts = Utils.findRequiredViewAsType(source, R.id.tv_friend_counts, "field 'tvFriendCounts'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'tvTitle'", TextView.class);
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.description, "field 'tvDescription'", TextView.class);
    // btnMsgBuyer is bound as a plain View, so no cast is needed.
    view = Utils.findRequiredView(source, R.id.btnMsgBuyer, "field 'btnMsgBuyer' and method 'onBtnMsgClicked'");
    target.btnMsgBuyer = view;
    view2131361995 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnMsgClicked();
      }
    });
    // The stub is bound while still uninflated; handleRejectReason inflates it later.
    target.reportStub = Utils.findRequiredViewAsType(source, R.id.report_stub, "field 'reportStub'", ViewStub.class);
  }

  @Override
  public void unbind() {
    AuctionWishDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatarView = null;
    target.tvName = null;
    target.tvCurrentPoint = null;
    target.tvAccountCreated = null;
    target.tvFriendCounts = null;
    target.tvTitle = null;
    target.tvDescription = null;
    target.btnMsgBuyer = null;
    target.reportStub = null;

    // The listeners are detached from both stored views so late clicks no longer call into the
    // released fragment.
    view2131362057.setOnClickListener(null);
    view2131362057 = null;
    view2131361995.setOnClickListener(null);
    view2131361995 = null;

    // The superclass unbind runs last, after this class has cleared its own fields.
    super.unbind();
  }
}
