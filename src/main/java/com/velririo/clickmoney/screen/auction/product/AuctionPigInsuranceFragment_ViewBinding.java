/*
 * Connects the protection screen's button to onPigButtonClicked through a debouncing click
 * listener and detaches that listener on unbind.
 */
package com.velririo.clickmoney.screen.auction.product;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

public class AuctionPigInsuranceFragment_ViewBinding implements Unbinder {
  private AuctionPigInsuranceFragment target;

  /**
   * The bound button is kept so unbind can remove its listener.
   */
  private View view2131361997;

  public AuctionPigInsuranceFragment_ViewBinding(final AuctionPigInsuranceFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnPigService, "method 'onPigButtonClicked'");
    view2131361997 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPigButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // Throws on a second call, since the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131361997.setOnClickListener(null);
    view2131361997 = null;
  }
}
