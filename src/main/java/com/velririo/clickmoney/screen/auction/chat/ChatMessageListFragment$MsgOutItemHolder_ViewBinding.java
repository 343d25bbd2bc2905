/*
 * Binds the outgoing text-message holder's timestamp, content, container and read-indicator fields
 * from a row view, and nulls them on unbind, which may be called only once per binding.
 */
package com.velririo.clickmoney.screen.auction.chat;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

public class ChatMessageListFragment$MsgOutItemHolder_ViewBinding implements Unbinder {
  private ChatMessageListFragment.MsgOutItemHolder target;

  public ChatMessageListFragment$MsgOutItemHolder_ViewBinding(ChatMessageListFragment.MsgOutItemHolder target,
      View source) {
    this.target = target;

    target.timestamp = Utils.findRequiredViewAsType(source, R.id.timestamp, "field 'timestamp'", TextView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
    // container and readIndicator are looked up as plain View, so any view class at those ids is
    // accepted.
    target.container = Utils.findRequiredView(source, R.id.container, "field 'container'");
    target.readIndicator = Utils.findRequiredView(source, R.id.read_indicator, "field 'readIndicator'");
  }

  @Override
  public void unbind() {
    ChatMessageListFragment.MsgOutItemHolder target = this.target;
    // A null target means unbind already ran, so a repeat call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.timestamp = null;
    target.content = null;
    target.container = null;
    target.readIndicator = null;
  }
}
