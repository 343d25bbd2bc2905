/*
 * Connects a PaintPhotoFragment to its inflated layout. The constructor finds the drawing view and
 * two buttons in source, keeps the buttons so their listeners can be removed later, and sends
 * debounced clicks to the fragment's brush and undo handlers. unbind undoes all of this and works
 * only once.
 */
package com.velririo.clickmoney.screen.auction;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;
import com.velririo.common.view.DrawingView;

public class PaintPhotoFragment_ViewBinding implements Unbinder {
  private PaintPhotoFragment target;

  private View view7f0a00d8;

  private View view7f0a00e3;

  public PaintPhotoFragment_ViewBinding(final PaintPhotoFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if source has no view with this id or if that view is not a
    // DrawingView, so a broken layout fails here instead of leaving a null field.
    target.mDrawingView = Utils.findRequiredViewAsType(source, R.id.drawingView, "field 'mDrawingView'", DrawingView.class);
    view = Utils.findRequiredView(source, R.id.iv_brush_btn, "method 'onBrushBtnClicked'");
    view7f0a00d8 = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been handled, so
    // a quick double tap calls onBrushBtnClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBrushBtnClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_undo, "method 'onUndoBtnClicked'");
    view7f0a00e3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUndoBtnClicked();
      }
    });
  }

  @Override
  public void unbind() {
    PaintPhotoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Because target is cleared first, a second unbind call hits the exception above instead of
    // running on views that were already released.
    this.target = null;

    target.mDrawingView = null;

    view7f0a00d8.setOnClickListener(null);
    view7f0a00d8 = null;
    view7f0a00e3.setOnClickListener(null);
    view7f0a00e3 = null;
  }
}
