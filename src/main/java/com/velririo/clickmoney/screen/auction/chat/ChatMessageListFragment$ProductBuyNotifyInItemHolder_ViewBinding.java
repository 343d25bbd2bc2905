/*
 * Binds the incoming purchase-notice holder's avatar, title, product number, timestamp and price
 * fields from a row view, and nulls all five on unbind. A second unbind throws, since the first
 * call clears the stored target.
 */
package com.velririo.clickmoney.screen.auction.chat;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ChatMessageListFragment$ProductBuyNotifyInItemHolder_ViewBinding implements Unbinder {
  private ChatMessageListFragment.ProductBuyNotifyInItemHolder target;

  public ChatMessageListFragment$ProductBuyNotifyInItemHolder_ViewBinding(ChatMessageListFragment.ProductBuyNotifyInItemHolder target,
      View source) {
    this.target = target;

    target.avatar = Utils.findRequiredViewAsType(source, R.id.circleView, "field 'avatar'", CircleImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // productNo is looked up only by the two purchase-notice bindings; the plain product bindings
    // have no such field.
    target.productNo = Utils.findRequiredViewAsType(source, R.id.productNo, "field 'productNo'", TextView.class);
    target.timestamp = Utils.findRequiredViewAsType(source, R.id.timestamp, "field 'timestamp'", TextView.class);
    // All five lookups are required, so a layout missing any of these ids fails when the row is
    // bound, not when the field is first used.
    target.price = Utils.findRequiredViewAsType(source, R.id.price, "field 'price'", TextView.class);
  }

  @Override
  public void unbind() {
    ChatMessageListFragment.ProductBuyNotifyInItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.title = null;
    target.productNo = null;
    target.timestamp = null;
    target.price = null;
  }
}
