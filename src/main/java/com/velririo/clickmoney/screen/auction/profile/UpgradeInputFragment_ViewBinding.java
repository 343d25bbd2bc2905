/*
 * Wires an UpgradeInputFragment to its views under a given root view. The constructor assigns the
 * upgrade button, both input fields and the note text to the fragment's fields. It also attaches
 * debouncing listeners that forward clicks on the upgrade and in-app purchase buttons to the
 * fragment's handlers. unbind nulls those fields and removes both listeners, and a second call
 * throws.
 */
package com.velririo.clickmoney.screen.auction.profile;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

public class UpgradeInputFragment_ViewBinding implements Unbinder {
  private UpgradeInputFragment target;

  private View btnUpgradeClickView;
  private View btnGoIapView;

  public UpgradeInputFragment_ViewBinding(final UpgradeInputFragment target, View source) {
    this.target = target;

    View view;
    // The upgrade button is both a field and a click target, so a single lookup serves both the
    // cast and the listener.
    view = Utils.findRequiredView(source, R.id.button, "field 'btnUpgrade' and method 'onBtnUpgradeClick'");
    target.btnUpgrade = Utils.castView(view, R.id.button, "field 'btnUpgrade'", Button.class);
    btnUpgradeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnUpgradeClick();
      }
    });
    target.serialInput = Utils.findRequiredViewAsType(source, R.id.serial, "field 'serialInput'", EditText.class);
    target.passwordInput = Utils.findRequiredViewAsType(source, R.id.password, "field 'passwordInput'", EditText.class);
    target.tvUpgradeNote = Utils.findRequiredViewAsType(source, R.id.upgrade_note, "field 'tvUpgradeNote'", TextView.class);
    // button_iap has a handler but no field. Its view is kept only so unbind can detach the
    // listener.
    view = Utils.findRequiredView(source, R.id.button_iap, "method 'onBtnGoIapClicked'");
    btnGoIapView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnGoIapClicked();
      }
    });
  }

  @Override
  public void unbind() {
    UpgradeInputFragment target = this.target;
    // Clearing target before the rest makes a repeated unbind fail here instead of touching
    // already-nulled views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnUpgrade = null;
    target.serialInput = null;
    target.passwordInput = null;
    target.tvUpgradeNote = null;

    btnUpgradeClickView.setOnClickListener(null);
    btnUpgradeClickView = null;
    btnGoIapView.setOnClickListener(null);
    btnGoIapView = null;
  }
}
