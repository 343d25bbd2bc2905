/*
 * Wires the web view fragment's btnNext to onNextButtonClicked through a debouncing click
 * listener. unbind detaches the listener and throws if it is called a second time.
 */
package com.velririo.clickmoney.screen.mission.mix;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

public class MixOfferObjectWebViewFragment_ViewBinding implements Unbinder {
  private MixOfferObjectWebViewFragment target;

  private View btnNextView;

  public MixOfferObjectWebViewFragment_ViewBinding(final MixOfferObjectWebViewFragment target,
      View source) {
    this.target = target;

    View view;
    // Throws if the layout has no btnNext, so any layout used with this fragment must contain it.
    view = Utils.findRequiredView(source, R.id.btnNext, "method 'onNextButtonClicked'");
    btnNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextButtonClicked();
      }
    });
  }

  /**
   * After the first call target is null, so any later call fails with "Bindings already cleared."
   */
  @Override
  public void unbind() {
    MixOfferObjectWebViewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    btnNextView.setOnClickListener(null);
    btnNextView = null;
  }
}
