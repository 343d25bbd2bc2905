/*
 * Wires a message list row holder to the views of one row and clears those references again. The
 * constructor looks up the avatar, nickname, message, timestamp and attached-image views in the
 * given row view, and each must exist with the expected type. unbind then nulls the same five
 * fields so the holder no longer points at the row's views.
 */
package com.velririo.clickmoney.screen.auction.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MessageListFragment$MsgItemHolder_ViewBinding implements Unbinder {
  private MessageListFragment.MsgItemHolder target;

  public MessageListFragment$MsgItemHolder_ViewBinding(MessageListFragment.MsgItemHolder target,
      View source) {
    this.target = target;

    target.avatar = Utils.findRequiredViewAsType(source, R.id.circleView, "field 'avatar'", CircleImageView.class);
    target.nickname = Utils.findRequiredViewAsType(source, R.id.nickname, "field 'nickname'", TextView.class);
    target.msg = Utils.findRequiredViewAsType(source, R.id.msg, "field 'msg'", TextView.class);
    target.timestamp = Utils.findRequiredViewAsType(source, R.id.timestamp, "field 'timestamp'", TextView.class);
    target.attachImage = Utils.findRequiredViewAsType(source, R.id.attach_image, "field 'attachImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    MessageListFragment.MsgItemHolder target = this.target;
    // A second unbind call fails here because the first one already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.nickname = null;
    target.msg = null;
    target.timestamp = null;
    target.attachImage = null;
  }
}
