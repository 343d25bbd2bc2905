/*
 * Connects the five view fields of a DetailWishItem to views looked up by id in its row view, and
 * clears them again on unbind. The constructor must run before handleData touches those fields;
 * every lookup is required, and the quoted field name is used in the error raised when an id is
 * absent or has the wrong type.
 */
package com.velririo.clickmoney.screen.auction.wish.list;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class AuctionWishListFragment$DetailWishItem_ViewBinding implements Unbinder {
  private AuctionWishListFragment.DetailWishItem target;

  public AuctionWishListFragment$DetailWishItem_ViewBinding(AuctionWishListFragment.DetailWishItem target,
      View source) {
    this.target = target;

    target.iconView = Utils.findRequiredViewAsType(source, android.R.id.icon, "field 'iconView'", CircleImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'tvTitle'", TextView.class);
    target.tvNumber = Utils.findRequiredViewAsType(source, R.id.number, "field 'tvNumber'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.timestamp, "field 'tvTime'", TextView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.status, "field 'tvStatus'", TextView.class);
  }

  @Override
  public void unbind() {
    AuctionWishListFragment.DetailWishItem target = this.target;
    // A second unbind call throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iconView = null;
    target.tvTitle = null;
    target.tvNumber = null;
    target.tvTime = null;
    target.tvStatus = null;
  }
}
