/*
 * Connects the avatar, title and description fields of a SimpleWishItem to views found by id in
 * its row view, and nulls them on unbind. Each lookup is required and names its field in the error
 * raised when an id is missing or has the wrong type.
 */
package com.velririo.clickmoney.screen.auction.wish.list;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class AuctionWishListFragment$SimpleWishItem_ViewBinding implements Unbinder {
  private AuctionWishListFragment.SimpleWishItem target;

  public AuctionWishListFragment$SimpleWishItem_ViewBinding(AuctionWishListFragment.SimpleWishItem target,
      View source) {
    this.target = target;

    target.avatarView = Utils.findRequiredViewAsType(source, R.id.circleView, "field 'avatarView'", CircleImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'tvTitle'", TextView.class);
    target.tvDescription = Utils.findRequiredViewAsType(source, android.R.id.text2, "field 'tvDescription'", TextView.class);
  }

  @Override
  public void unbind() {
    AuctionWishListFragment.SimpleWishItem target = this.target;
    // Unbinding twice throws; the target reference is dropped before its fields are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatarView = null;
    target.tvTitle = null;
    target.tvDescription = null;
  }
}
