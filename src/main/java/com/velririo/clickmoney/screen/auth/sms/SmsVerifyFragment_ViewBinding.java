/*
 * Connects SmsVerifyFragment's fields to views in an inflated layout. It looks up the code, number
 * and send button views, failing with a message if any is missing or of the wrong type. It also
 * routes the button's clicks to onSendButtonClicked. unbind undoes all of this once, and calling
 * it twice throws.
 */
package com.velririo.clickmoney.screen.auth.sms;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;
import com.rengwuxian.materialedittext.MaterialEditText;

public class SmsVerifyFragment_ViewBinding implements Unbinder {
  private SmsVerifyFragment target;

  /**
   * The button view is kept so unbind can remove its click listener.
   */
  private View view2131362503;

  @UiThread
  public SmsVerifyFragment_ViewBinding(final SmsVerifyFragment target, View source) {
    this.target = target;

    View view;
    target.codeEdit = Utils.findRequiredViewAsType(source, R.id.code, "field 'codeEdit'", MaterialEditText.class);
    target.numberEdit = Utils.findRequiredViewAsType(source, R.id.number, "field 'numberEdit'", MaterialEditText.class);
    // findRequiredView throws with this description if the id is absent from the layout.
    view = Utils.findRequiredView(source, R.id.send_button, "field 'sendButton' and method 'onSendButtonClicked'");
    target.sendButton = Utils.castView(view, R.id.send_button, "field 'sendButton'", Button.class);
    view2131362503 = view;
    // The debouncing listener suppresses rapid repeat clicks, so one tap starts one send.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SmsVerifyFragment target = this.target;
    // The target is cleared on the first call, so any later call lands here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.codeEdit = null;
    target.numberEdit = null;
    target.sendButton = null;

    // Removing the listener drops the button's reference to the fragment.
    view2131362503.setOnClickListener(null);
    view2131362503 = null;
  }
}
