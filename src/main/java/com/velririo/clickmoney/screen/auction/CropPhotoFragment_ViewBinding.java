/*
 * ButterKnife binding for CropPhotoFragment. The constructor fills cropImageView and wires the
 * rotate button to onRotateBtnClicked. unbind clears both, so the fragment keeps no reference to
 * those views afterwards.
 */
package com.velririo.clickmoney.screen.auction;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.isseiaoki.simplecropview.CropImageView;
import com.velririo.clickmoney.R;

public class CropPhotoFragment_ViewBinding implements Unbinder {
  private CropPhotoFragment target;

  /**
   * Held only so unbind can detach the rotate button's listener.
   */
  private View view7f0a00e1;

  public CropPhotoFragment_ViewBinding(final CropPhotoFragment target, View source) {
    this.target = target;

    View view;
    target.cropImageView = Utils.findRequiredViewAsType(source, R.id.cropImageView, "field 'cropImageView'", CropImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_rotate, "method 'onRotateBtnClicked'");
    view7f0a00e1 = view;
    // DebouncingOnClickListener ignores repeat clicks that arrive while a previous click is still
    // being settled, so one quick double tap does not rotate twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRotateBtnClicked();
      }
    });
  }

  @Override
  public void unbind() {
    CropPhotoFragment target = this.target;
    // A second unbind throws, since the first one already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cropImageView = null;

    view7f0a00e1.setOnClickListener(null);
    view7f0a00e1 = null;
  }
}
