/*
 * Wires the chooser fragment's three option views to its click handlers when ButterKnife.bind
 * runs, and detaches them again in unbind. The view references are kept in fields only so that
 * unbind can remove the same listeners later.
 */
package com.velririo.clickmoney.screen.auction.product;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

public class AuctionCreateChooser_ViewBinding implements Unbinder {
  /**
   * Set to null in unbind; a null target marks the binding as already cleared.
   */
  private AuctionCreateChooser target;

  private View view2131362505;

  private View view2131362372;

  private View view2131361925;

  @UiThread
  public AuctionCreateChooser_ViewBinding(final AuctionCreateChooser target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the inflated layout, so a layout without
    // this view fails at bind time.
    view = Utils.findRequiredView(source, R.id.serialProduct, "method 'onCreateSerialProductClicked'");
    view2131362505 = view;
    // DebouncingOnClickListener drops repeated taps that arrive too quickly, so one quick double
    // tap opens one screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreateSerialProductClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.nonSerialProduct, "method 'onCreateNonSerialProductClicked'");
    view2131362372 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreateNonSerialProductClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.auction_wish, "method 'onWantedClicked'");
    view2131361925 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWantedClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Calling unbind a second time throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Listeners are removed so the views stop holding references to the fragment.
    view2131362505.setOnClickListener(null);
    view2131362505 = null;
    view2131362372.setOnClickListener(null);
    view2131362372 = null;
    view2131361925.setOnClickListener(null);
    view2131361925 = null;
  }
}
