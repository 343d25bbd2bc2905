/*
 * Binds the outgoing product-message holder's title, timestamp, price and read-indicator fields
 * from a row view, and clears them on unbind.
 */
package com.velririo.clickmoney.screen.auction.chat;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

public class ChatMessageListFragment$ProductOutItemHolder_ViewBinding implements Unbinder {
  private ChatMessageListFragment.ProductOutItemHolder target;

  public ChatMessageListFragment$ProductOutItemHolder_ViewBinding(ChatMessageListFragment.ProductOutItemHolder target,
      View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.timestamp = Utils.findRequiredViewAsType(source, R.id.timestamp, "field 'timestamp'", TextView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.price, "field 'price'", TextView.class);
    // readIndicator is found untyped as a View, so the layout may use any view class at that id.
    target.readIndicator = Utils.findRequiredView(source, R.id.read_indicator, "field 'readIndicator'");
  }

  @Override
  public void unbind() {
    ChatMessageListFragment.ProductOutItemHolder target = this.target;
    // Unbind works once; the stored target is nulled, so a second call throws instead of clearing
    // the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.timestamp = null;
    target.price = null;
    target.readIndicator = null;
  }
}
