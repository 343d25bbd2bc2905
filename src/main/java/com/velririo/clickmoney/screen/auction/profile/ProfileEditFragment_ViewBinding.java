/*
 * Connects ProfileEditFragment's annotated fields to views in the inflated layout by id. It also
 * routes button clicks to onButtonClicked through a debouncing listener. unbind reverses both
 * steps and may run only once.
 */
package com.velririo.clickmoney.screen.auction.profile;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.velririo.clickmoney.R;

public class ProfileEditFragment_ViewBinding implements Unbinder {
  private ProfileEditFragment target;

  /**
   * Keeps the button so unbind can detach its click listener.
   */
  private View view7f0a00e5;

  public ProfileEditFragment_ViewBinding(final ProfileEditFragment target, View source) {
    this.target = target;

    View view;
    target.mNameInputLayout = Utils.findRequiredViewAsType(source, R.id.inputLayoutName, "field 'mNameInputLayout'", TextInputLayout.class);
    target.mDescriptionInputLayout = Utils.findRequiredViewAsType(source, R.id.inputLayoutDescription, "field 'mDescriptionInputLayout'", TextInputLayout.class);
    target.mNameEdit = Utils.findRequiredViewAsType(source, R.id.name, "field 'mNameEdit'", EditText.class);
    target.mDescriptionEdit = Utils.findRequiredViewAsType(source, R.id.description, "field 'mDescriptionEdit'", EditText.class);
    // One lookup serves both the mButton field and the click binding.
    view = Utils.findRequiredView(source, R.id.button, "field 'mButton' and method 'onButtonClicked'");
    target.mButton = Utils.castView(view, R.id.button, "field 'mButton'", Button.class);
    view7f0a00e5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ProfileEditFragment target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNameInputLayout = null;
    target.mDescriptionInputLayout = null;
    target.mNameEdit = null;
    target.mDescriptionEdit = null;
    target.mButton = null;

    view7f0a00e5.setOnClickListener(null);
    view7f0a00e5 = null;
  }
}
