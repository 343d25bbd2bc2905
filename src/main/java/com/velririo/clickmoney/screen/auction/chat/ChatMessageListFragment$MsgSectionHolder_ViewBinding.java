/*
 * Binds the section header holder's single timestamp field to the platform text1 view of a row,
 * and clears it on unbind.
 */
package com.velririo.clickmoney.screen.auction.chat;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ChatMessageListFragment$MsgSectionHolder_ViewBinding implements Unbinder {
  private ChatMessageListFragment.MsgSectionHolder target;

  public ChatMessageListFragment$MsgSectionHolder_ViewBinding(ChatMessageListFragment.MsgSectionHolder target,
      View source) {
    this.target = target;

    // The id comes from android.R rather than the app's R class, which is why no app resource
    // import is needed here.
    target.timestamp = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'timestamp'", TextView.class);
  }

  @Override
  public void unbind() {
    ChatMessageListFragment.MsgSectionHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.timestamp = null;
  }
}
