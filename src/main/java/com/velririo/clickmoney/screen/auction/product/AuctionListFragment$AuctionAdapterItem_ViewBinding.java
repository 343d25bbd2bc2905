/*
 * Wires the five views of one auction list row into an AuctionAdapterItem and later releases them.
 * The constructor looks up each view by id in the row root and assigns it to the matching field of
 * the item, failing if an id is missing or its view has the wrong type; unbind nulls those fields
 * again and may run only once.
 */
package com.velririo.clickmoney.screen.auction.product;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

public class AuctionListFragment$AuctionAdapterItem_ViewBinding implements Unbinder {
  private AuctionListFragment.AuctionAdapterItem target;

  public AuctionListFragment$AuctionAdapterItem_ViewBinding(AuctionListFragment.AuctionAdapterItem target, View source) {
    this.target = target;

    target.icon = Utils.findRequiredViewAsType(source, android.R.id.icon, "field 'icon'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'name'", TextView.class);
    target.sellerName = Utils.findRequiredViewAsType(source, android.R.id.text2, "field 'sellerName'", TextView.class);
    target.cost = Utils.findRequiredViewAsType(source, R.id.cost, "field 'cost'", TextView.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
  }

  @Override
  public void unbind() {
    AuctionListFragment.AuctionAdapterItem target = this.target;
    // A second unbind call finds target already null and throws, so each binding is released
    // exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.name = null;
    target.sellerName = null;
    target.cost = null;
    target.status = null;
  }
}
