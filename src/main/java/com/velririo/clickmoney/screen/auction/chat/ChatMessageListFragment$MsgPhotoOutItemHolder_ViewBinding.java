/*
 * Binds the outgoing photo-message holder's timestamp, image and read-indicator fields from a row
 * view, and releases them on unbind. Unlike the incoming photo binding, it looks up no avatar.
 */
package com.velririo.clickmoney.screen.auction.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

public class ChatMessageListFragment$MsgPhotoOutItemHolder_ViewBinding implements Unbinder {
  private ChatMessageListFragment.MsgPhotoOutItemHolder target;

  public ChatMessageListFragment$MsgPhotoOutItemHolder_ViewBinding(ChatMessageListFragment.MsgPhotoOutItemHolder target,
      View source) {
    this.target = target;

    target.timestamp = Utils.findRequiredViewAsType(source, R.id.timestamp, "field 'timestamp'", TextView.class);
    target.attachImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'attachImage'", ImageView.class);
    // readIndicator is found as a plain View, so any view class with the read_indicator id
    // satisfies it.
    target.readIndicator = Utils.findRequiredView(source, R.id.read_indicator, "field 'readIndicator'");
  }

  @Override
  public void unbind() {
    ChatMessageListFragment.MsgPhotoOutItemHolder target = this.target;
    // A null target means the bindings were already cleared, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.timestamp = null;
    target.attachImage = null;
    target.readIndicator = null;
  }
}
