/*
 * Binds the five views of one message row in the auction detail list into a MsgItemHolder: avatar,
 * nickname, message text, timestamp and attached image. unbind nulls those fields once and throws
 * if it is called again.
 */
package com.velririo.clickmoney.screen.auction.product;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class AuctionDetailFragment$MsgItemHolder_ViewBinding implements Unbinder {
  /**
   * Nulled in unbind; a null value marks the bindings as already cleared.
   */
  private AuctionDetailFragment.MsgItemHolder target;

  @UiThread
  public AuctionDetailFragment$MsgItemHolder_ViewBinding(AuctionDetailFragment.MsgItemHolder target,
      View source) {
    this.target = target;

    // The avatar view must be a CircleImageView from the hdodenhof library, or the typed lookup
    // fails.
    target.avatar = Utils.findRequiredViewAsType(source, R.id.circleView, "field 'avatar'", CircleImageView.class);
    target.nickname = Utils.findRequiredViewAsType(source, R.id.nickname, "field 'nickname'", TextView.class);
    target.msg = Utils.findRequiredViewAsType(source, R.id.msg, "field 'msg'", TextView.class);
    target.timestamp = Utils.findRequiredViewAsType(source, R.id.timestamp, "field 'timestamp'", TextView.class);
    // attach_image is required, so every row layout must include it.
    target.attachImage = Utils.findRequiredViewAsType(source, R.id.attach_image, "field 'attachImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Keeps a local reference so the holder's fields can be cleared after the binding drops it.
    AuctionDetailFragment.MsgItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields releases the holder's references to its row views.
    target.avatar = null;
    target.nickname = null;
    target.msg = null;
    target.timestamp = null;
    target.attachImage = null;
  }
}
