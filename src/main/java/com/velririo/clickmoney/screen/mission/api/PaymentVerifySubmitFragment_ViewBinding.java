/*
 * Connects the fragment's three views by id and routes debounced clicks on the button to
 * onBtnClicked. unbind reverses this: it clears the fields and the click listener, and it throws
 * if called a second time.
 */
package com.velririo.clickmoney.screen.mission.api;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

public class PaymentVerifySubmitFragment_ViewBinding implements Unbinder {
  private PaymentVerifySubmitFragment target;

  private View btnSubmitView;

  public PaymentVerifySubmitFragment_ViewBinding(final PaymentVerifySubmitFragment target, View view) {
    this.target = target;
    target.webView = Utils.findRequiredViewAsType(view, R.id.webView, "field 'webView'", WebView.class);
    target.progressBar = Utils.findRequiredViewAsType(view, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    // The button is looked up once, cast into btnSubmit and kept in btnSubmitView so unbind can
    // detach its listener.
    View view2 = Utils.findRequiredView(view, R.id.button, "field 'btnSubmit' and method 'onBtnClicked'");
    target.btnSubmit = Utils.castView(view2, R.id.button, "field 'btnSubmit'", Button.class);
    btnSubmitView = view2;
    view2.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBtnClicked();
      }
    });
  }

  @Override
  public void unbind() {
    PaymentVerifySubmitFragment target = this.target;
    // Clearing target first makes a repeated unbind fail fast instead of touching fields that were
    // already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.progressBar = null;
    target.btnSubmit = null;

    btnSubmitView.setOnClickListener(null);
    btnSubmitView = null;
  }
}
