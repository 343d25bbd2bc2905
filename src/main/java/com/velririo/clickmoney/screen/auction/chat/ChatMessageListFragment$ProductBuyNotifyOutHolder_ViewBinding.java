/*
 * Binds the outgoing purchase-notice holder's title, product number, timestamp, price and
 * read-indicator fields from a row view, and releases them on unbind. It matches the incoming
 * notice binding, with the read indicator in place of the avatar.
 */
package com.velririo.clickmoney.screen.auction.chat;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

public class ChatMessageListFragment$ProductBuyNotifyOutHolder_ViewBinding implements Unbinder {
  private ChatMessageListFragment.ProductBuyNotifyOutHolder target;

  public ChatMessageListFragment$ProductBuyNotifyOutHolder_ViewBinding(ChatMessageListFragment.ProductBuyNotifyOutHolder target,
      View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.productNo = Utils.findRequiredViewAsType(source, R.id.productNo, "field 'productNo'", TextView.class);
    target.timestamp = Utils.findRequiredViewAsType(source, R.id.timestamp, "field 'timestamp'", TextView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.price, "field 'price'", TextView.class);
    // readIndicator is the only untyped lookup here; any view class at that id is accepted.
    target.readIndicator = Utils.findRequiredView(source, R.id.read_indicator, "field 'readIndicator'");
  }

  @Override
  public void unbind() {
    ChatMessageListFragment.ProductBuyNotifyOutHolder target = this.target;
    // Null means the bindings were already cleared, so a repeated unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.productNo = null;
    target.timestamp = null;
    target.price = null;
    target.readIndicator = null;
  }
}
