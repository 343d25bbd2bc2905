/*
 * Wires the view fields of a DetailAuctionListFragment.DetailedAuctionAdapterItem to the views
 * inside one row layout, and later releases them. The constructor looks up all ten views by ID
 * under the given root and stores each on the target. unbind clears the same fields and may run
 * only once per binding.
 */
package com.velririo.clickmoney.screen.auction.product;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class DetailAuctionListFragment$DetailedAuctionAdapterItem_ViewBinding implements Unbinder {
  /**
   * Kept so unbind knows which item to clear; it is set to null once unbinding has run.
   */
  private DetailAuctionListFragment.DetailedAuctionAdapterItem target;

  /**
   * Each lookup throws an exception naming the field if the ID is absent under source or the view
   * has a different type, so the layout must contain every listed view.
   */
  public DetailAuctionListFragment$DetailedAuctionAdapterItem_ViewBinding(DetailAuctionListFragment.DetailedAuctionAdapterItem target, View source) {
    this.target = target;

    // The icon uses the platform's android.R.id.icon rather than an app ID.
    target.icon = Utils.findRequiredViewAsType(source, android.R.id.icon, "field 'icon'", CircleImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.points = Utils.findRequiredViewAsType(source, R.id.points, "field 'points'", TextView.class);
    target.number = Utils.findRequiredViewAsType(source, R.id.number, "field 'number'", TextView.class);
    target.buyer = Utils.findRequiredViewAsType(source, R.id.buyer, "field 'buyer'", TextView.class);
    target.timestamp = Utils.findRequiredViewAsType(source, R.id.timestamp, "field 'timestamp'", TextView.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
    target.soldTimestamp = Utils.findRequiredViewAsType(source, R.id.sold_timestamp, "field 'soldTimestamp'", TextView.class);
    target.payStatusView = Utils.findRequiredViewAsType(source, R.id.pay_status, "field 'payStatusView'", TextView.class);
    target.payTimeView = Utils.findRequiredViewAsType(source, R.id.pay_timestamp, "field 'payTimeView'", TextView.class);
  }

  @Override
  public void unbind() {
    DetailAuctionListFragment.DetailedAuctionAdapterItem target = this.target;
    // A second call finds the target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the references lets the row's views be released apart from the item object.
    target.icon = null;
    target.title = null;
    target.points = null;
    target.number = null;
    target.buyer = null;
    target.timestamp = null;
    target.status = null;
    target.soldTimestamp = null;
    target.payStatusView = null;
    target.payTimeView = null;
  }
}
