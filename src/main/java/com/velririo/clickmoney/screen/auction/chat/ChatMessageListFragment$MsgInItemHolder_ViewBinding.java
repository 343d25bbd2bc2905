/*
 * Binds the incoming text-message holder's four view fields to views looked up by id in an
 * inflated row, and clears them on unbind. The constructor sets the target, so unbind can run
 * once; a second call throws because the reference is already null.
 */
package com.velririo.clickmoney.screen.auction.chat;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ChatMessageListFragment$MsgInItemHolder_ViewBinding implements Unbinder {
  private ChatMessageListFragment.MsgInItemHolder target;

  public ChatMessageListFragment$MsgInItemHolder_ViewBinding(ChatMessageListFragment.MsgInItemHolder target,
      View source) {
    this.target = target;

    // Each required lookup fails with an exception naming the field when the id is missing from
    // the row or the view has the wrong type.
    target.avatar = Utils.findRequiredViewAsType(source, R.id.circleView, "field 'avatar'", CircleImageView.class);
    target.timestamp = Utils.findRequiredViewAsType(source, R.id.timestamp, "field 'timestamp'", TextView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
    target.container = Utils.findRequiredView(source, R.id.container, "field 'container'");
  }

  @Override
  public void unbind() {
    ChatMessageListFragment.MsgInItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.timestamp = null;
    target.content = null;
    target.container = null;
  }
}
