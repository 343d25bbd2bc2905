/*
 * Looks up each required view of the vote detail layout in the source view, assigns it to the
 * fragment's fields, and attaches debounced click listeners for the avatar and the show-messages
 * button. unbind reverses this: it clears the fields, detaches the two listeners and drops the
 * target, and a second call throws. Both methods must stay in step with the fragment's field list.
 */
package com.velririo.clickmoney.screen.mission.vote;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Binds the vote detail views by id. The avatar is both a field and the profile click source; the
 * show-messages view is only a click source.
 */
public class VoteDetailFragment_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, and that null is what marks the bindings as cleared.
   */
  private VoteDetailFragment target;

  /**
   * These two views are kept only so unbind can detach their click listeners.
   */
  private View avatarView;

  private View showMessagesView;

  public VoteDetailFragment_ViewBinding(final VoteDetailFragment target, View source) {
    this.target = target;

    View view;
    // A view missing from source or of another type fails here, with the quoted description naming
    // the field in the error.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.name, "field 'tvName'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'tvTitle'", TextView.class);
    // Looked up untyped first because the same view serves both a field and a click method.
    view = Utils.findRequiredView(source, R.id.avatar, "field 'ivAvatar' and method 'onUserAvatarClicked'");
    target.ivAvatar = Utils.castView(view, R.id.avatar, "field 'ivAvatar'", CircleImageView.class);
    avatarView = view;
    // Debouncing drops rapid repeat taps, so a quick double tap calls onUserAvatarClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onUserAvatarClicked();
      }
    });
    target.tvVotedCount = Utils.findRequiredViewAsType(source, R.id.voted_count, "field 'tvVotedCount'", TextView.class);
    target.tvVotesLeft = Utils.findRequiredViewAsType(source, R.id.votes_left, "field 'tvVotesLeft'", TextView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.status, "field 'tvStatus'", TextView.class);
    target.optionsContainer = Utils.findRequiredViewAsType(source, R.id.options_container, "field 'optionsContainer'", LinearLayout.class);
    target.mPullDownLayout = Utils.findRequiredViewAsType(source, R.id.base_contentContainer, "field 'mPullDownLayout'", SwipeRefreshLayout.class);
    target.tvMsgSeparator = Utils.findRequiredViewAsType(source, R.id.msg_separator, "field 'tvMsgSeparator'", TextView.class);
    target.msgGroup = Utils.findRequiredViewAsType(source, R.id.msgGroup, "field 'msgGroup'", ViewGroup.class);
    target.reportStub = Utils.findRequiredViewAsType(source, R.id.report_stub, "field 'reportStub'", ViewStub.class);
    // No field receives this view; it is needed only for its click.
    view = Utils.findRequiredView(source, R.id.show_messages, "method 'onLeaveMsgButtonClicked'");
    showMessagesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onLeaveMsgButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    VoteDetailFragment target = this.target;
    // Unbinding twice fails loudly here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so the guard above trips on any later call.
    this.target = null;

    target.imageView = null;
    target.tvName = null;
    target.tvTitle = null;
    target.ivAvatar = null;
    target.tvVotedCount = null;
    target.tvVotesLeft = null;
    target.tvStatus = null;
    target.optionsContainer = null;
    target.mPullDownLayout = null;
    target.tvMsgSeparator = null;
    target.msgGroup = null;
    target.reportStub = null;

    // Listeners are removed so the views stop holding handlers that reference the fragment.
    avatarView.setOnClickListener(null);
    avatarView = null;
    showMessagesView.setOnClickListener(null);
    showMessagesView = null;
  }
}
