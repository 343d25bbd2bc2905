/*
 * Binds a history row holder's title and time fields to the two text views of a two-line list
 * item, and clears them on unbind; a second unbind throws IllegalStateException.
 */
package com.velririo.clickmoney.screen.auction.product;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AuctionItemHistoryFragment$ViewHolder_ViewBinding implements Unbinder {
  private AuctionItemHistoryFragment.ViewHolder target;

  public AuctionItemHistoryFragment$ViewHolder_ViewBinding(AuctionItemHistoryFragment.ViewHolder target,
      View source) {
    this.target = target;

    // Uses the platform ids text1 and text2, so any row layout with those two TextViews fits.
    target.title = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'title'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, android.R.id.text2, "field 'time'", TextView.class);
  }

  @Override
  public void unbind() {
    AuctionItemHistoryFragment.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.time = null;
  }
}
