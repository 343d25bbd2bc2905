/*
 * Binds the incoming product-message holder's avatar, title, timestamp and price fields from a row
 * view, and clears them on unbind.
 */
package com.velririo.clickmoney.screen.auction.chat;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ChatMessageListFragment$ProductInItemHolder_ViewBinding implements Unbinder {
  private ChatMessageListFragment.ProductInItemHolder target;

  public ChatMessageListFragment$ProductInItemHolder_ViewBinding(ChatMessageListFragment.ProductInItemHolder target,
      View source) {
    this.target = target;

    // The avatar id is the same circleView used by the other incoming bindings, each typed as
    // CircleImageView.
    target.avatar = Utils.findRequiredViewAsType(source, R.id.circleView, "field 'avatar'", CircleImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.timestamp = Utils.findRequiredViewAsType(source, R.id.timestamp, "field 'timestamp'", TextView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.price, "field 'price'", TextView.class);
  }

  @Override
  public void unbind() {
    ChatMessageListFragment.ProductInItemHolder target = this.target;
    // The local copy lets the method clear the stored field first and still null the holder's
    // views afterward; a second call hits the null check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.title = null;
    target.timestamp = null;
    target.price = null;
  }
}
