/*
 * Connects CouponDetailFragment's annotated fields and its use-button handler to views in an
 * inflated layout, and undoes the connection on unbind. The constructor looks up each view by id
 * in the source view and fails if a view is missing or of another type. unbind clears the fields
 * and the click listener, and it may be called only once.
 */
package com.velririo.clickmoney.screen.record;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

public class CouponDetailFragment_ViewBinding implements Unbinder {
  private CouponDetailFragment target;

  private View buttonUseView;

  public CouponDetailFragment_ViewBinding(final CouponDetailFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.button_use, "field 'buttonUse' and method 'onUseButtonClicked'");
    target.buttonUse = Utils.castView(view, R.id.button_use, "field 'buttonUse'", Button.class);
    buttonUseView = view;
    // The debouncing listener forwards clicks to onUseButtonClicked and drops rapid repeated taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUseButtonClicked();
      }
    });
    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    target.itemName = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'itemName'", TextView.class);
    target.couponSerial = Utils.findRequiredViewAsType(source, R.id.gift_serial, "field 'couponSerial'", TextView.class);
    target.couponPassword = Utils.findRequiredViewAsType(source, R.id.gift_password, "field 'couponPassword'", TextView.class);
  }

  @Override
  public void unbind() {
    CouponDetailFragment target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonUse = null;
    target.thumbnail = null;
    target.itemName = null;
    target.couponSerial = null;
    target.couponPassword = null;

    // The view reference is kept only so the listener can be detached here.
    buttonUseView.setOnClickListener(null);
    buttonUseView = null;
  }
}
