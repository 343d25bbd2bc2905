/*
 * Wires the fragment's annotated fields and its submit click handler to views in the inflated
 * layout, and undoes that wiring in unbind. Each lookup is required, so a missing id or a view of
 * the wrong type fails at bind time. The error names the quoted field or method.
 */
package com.velririo.clickmoney.screen.auction.wish.compose;

import android.view.View;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.velririo.clickmoney.R;

public class AuctionWishCreateFragment_ViewBinding implements Unbinder {
  private AuctionWishCreateFragment target;

  /**
   * Keeps the submit button so that unbind can detach its listener.
   */
  private View view2131362021;

  public AuctionWishCreateFragment_ViewBinding(final AuctionWishCreateFragment target,
      View source) {
    this.target = target;

    View view;
    target.editTitle = Utils.findRequiredViewAsType(source, R.id.name, "field 'editTitle'", TextInputEditText.class);
    target.editDescription = Utils.findRequiredViewAsType(source, R.id.description, "field 'editDescription'", TextInputEditText.class);
    target.inputLayoutName = Utils.findRequiredViewAsType(source, R.id.inputLayoutName, "field 'inputLayoutName'", TextInputLayout.class);
    target.inputLayoutDescription = Utils.findRequiredViewAsType(source, R.id.inputLayoutDescription, "field 'inputLayoutDescription'", TextInputLayout.class);
    target.mCategoryGroup = Utils.findRequiredViewAsType(source, R.id.category_group, "field 'mCategoryGroup'", RadioGroup.class);
    view = Utils.findRequiredView(source, R.id.button, "method 'onSubmitButtonClicked'");
    view2131362021 = view;
    // The debouncing listener ignores clicks that follow too closely on an earlier one, so a quick
    // double tap calls onSubmitButtonClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmitButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    AuctionWishCreateFragment target = this.target;
    // Clearing target first makes a second unbind throw instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editTitle = null;
    target.editDescription = null;
    target.inputLayoutName = null;
    target.inputLayoutDescription = null;
    target.mCategoryGroup = null;

    // Detaching the listener stops a late click from reaching the fragment after its fields are
    // null.
    view2131362021.setOnClickListener(null);
    view2131362021 = null;
  }
}
