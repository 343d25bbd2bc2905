/*
 * Connects SmsVerifyInputFragment's code field and note text to views in an inflated layout,
 * failing with a message if either is missing. It also routes clicks on send_button to
 * onVerifyCodeButtonClicked. unbind clears all of these once.
 */
package com.velririo.clickmoney.screen.auth.sms;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;
import com.rengwuxian.materialedittext.MaterialEditText;

public class SmsVerifyInputFragment_ViewBinding implements Unbinder {
  private SmsVerifyInputFragment target;

  /**
   * Only the listener is attached to this button, and the view is kept so unbind can remove it.
   */
  private View view2131362503;

  @UiThread
  public SmsVerifyInputFragment_ViewBinding(final SmsVerifyInputFragment target, View source) {
    this.target = target;

    View view;
    target.codeEdit = Utils.findRequiredViewAsType(source, R.id.input_verify_code, "field 'codeEdit'", MaterialEditText.class);
    target.inputNote = Utils.findRequiredViewAsType(source, R.id.input_note, "field 'inputNote'", TextView.class);
    // The button gets no field, only a click handler.
    view = Utils.findRequiredView(source, R.id.send_button, "method 'onVerifyCodeButtonClicked'");
    view2131362503 = view;
    // Rapid repeat clicks are suppressed, so one tap sends the code once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVerifyCodeButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SmsVerifyInputFragment target = this.target;
    // The target is cleared on the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.codeEdit = null;
    target.inputNote = null;

    // Detaching the listener releases the button's reference to the fragment.
    view2131362503.setOnClickListener(null);
    view2131362503 = null;
  }
}
