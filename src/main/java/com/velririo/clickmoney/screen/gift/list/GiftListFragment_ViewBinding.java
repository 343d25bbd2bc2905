/*
 * Wires the gift list fragment's points TextView and refresh button. The constructor looks them up
 * and routes button clicks to onBtnRefreshClicked, and unbind clears the field and the click
 * listener.
 */
package com.velririo.clickmoney.screen.gift.list;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

public class GiftListFragment_ViewBinding implements Unbinder {
  private GiftListFragment target;

  /**
   * Keeps the refresh button so unbind can detach its listener.
   */
  private View view2131361998;

  public GiftListFragment_ViewBinding(final GiftListFragment target, View source) {
    this.target = target;

    View view;
    target.mTvPoints = Utils.findRequiredViewAsType(source, R.id.tvPoints, "field 'mTvPoints'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnRefresh, "method 'onBtnRefreshClicked'");
    view2131361998 = view;
    // The debouncing listener drops repeat clicks that arrive before the first is handled, so a
    // double tap requests the points only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBtnRefreshClicked();
      }
    });
  }

  @Override
  public void unbind() {
    GiftListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvPoints = null;

    view2131361998.setOnClickListener(null);
    view2131361998 = null;
  }
}
