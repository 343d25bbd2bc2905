/*
 * Connects RichImageView's bound fields to the views found by id in source, and sends retry-button
 * clicks to onRetryButtonClicked. With one argument, the view itself serves as the source.
 */
package com.velririo.common.editor;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

public class RichImageView_ViewBinding implements Unbinder {
  private RichImageView target;

  private View btnRetryView;

  public RichImageView_ViewBinding(RichImageView target) {
    this(target, target);
  }

  public RichImageView_ViewBinding(final RichImageView target, View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", AppCompatImageView.class);
    target.vRetry = Utils.findRequiredView(source, com.velririo.clickmoney.R.id.vRetry, "field 'vRetry'");
    target.progressView = Utils.findRequiredView(source, com.velririo.clickmoney.R.id.progress, "field 'progressView'");
    target.vGreyLayer = Utils.findRequiredView(source, com.velririo.clickmoney.R.id.greyLayer, "field 'vGreyLayer'");
    btnRetryView = Utils.findRequiredView(source, com.velririo.clickmoney.R.id.btnRetry, "method 'onRetryButtonClicked'");
    // The debouncing listener drops extra clicks that arrive before the current one has been
    // handled, so one tap starts at most one retry.
    btnRetryView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRetryButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    RichImageView target = this.target;
    // unbind may run only once; a second call throws because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.vRetry = null;
    target.progressView = null;
    target.vGreyLayer = null;

    // The listener is removed so the button no longer reaches back into the view.
    btnRetryView.setOnClickListener(null);
    btnRetryView = null;
  }
}
