/*
 * Connects an ImageItem holder to its inflated row: the constructor looks up the required image
 * view in the source view and stores it on the item, and unbind clears that reference again.
 */
package com.velririo.clickmoney.screen.auction.product;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

public class AuctionCreateNonSerialFragment$ImageItem_ViewBinding implements Unbinder {
  private AuctionCreateNonSerialFragment.ImageItem target;

  public AuctionCreateNonSerialFragment$ImageItem_ViewBinding(
      AuctionCreateNonSerialFragment.ImageItem target, View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    AuctionCreateNonSerialFragment.ImageItem target = this.target;
    // A second unbind finds the target already null and throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
  }
}
