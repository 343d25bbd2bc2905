/*
 * Binds PickerGridFragment's bottom sheet views and folder list on top of the base grid binding,
 * and sends taps on the sheet header to onBottomSheetHeaderClicked. The constructor calls the
 * superclass first so the base fields are bound as well. unbind clears this class's fields and
 * detaches the click listener, then calls the superclass to clear the rest.
 */
package com.velririo.common.imagepicker.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;
import com.velririo.common.AbstractGridFragment_ViewBinding;

public class PickerGridFragment_ViewBinding extends AbstractGridFragment_ViewBinding {
  private PickerGridFragment target;

  /**
   * Kept so unbind can detach the click listener from the header view.
   */
  private View bottomSheetHeaderView;

  @UiThread
  public PickerGridFragment_ViewBinding(final PickerGridFragment target, View source) {
    super(target, source);

    this.target = target;

    target.bottomSheetView = Utils.findRequiredView(source, R.id.bottomSheet, "field 'bottomSheetView'");
    target.bottomHeaderTextView = Utils.findRequiredViewAsType(source, R.id.bottomSheetHeaderText, "field 'bottomHeaderTextView'", TextView.class);
    target.arrowView = Utils.findRequiredViewAsType(source, R.id.arrowView, "field 'arrowView'", ImageView.class);
    target.mFolderView = Utils.findRequiredViewAsType(source, R.id.folderList, "field 'mFolderView'", RecyclerView.class);
    bottomSheetHeaderView = Utils.findRequiredView(source, R.id.bottomSheetHeader, "method 'onBottomSheetHeaderClicked'");
    // ButterKnife's DebouncingOnClickListener drops a click that comes before the previous one has
    // been handled, so a quick double tap toggles the sheet only once.
    bottomSheetHeaderView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBottomSheetHeaderClicked();
      }
    });
  }

  @Override
  public void unbind() {
    PickerGridFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before clearing fields makes a second unbind hit the check above and throw.
    this.target = null;

    target.bottomSheetView = null;
    target.bottomHeaderTextView = null;
    target.arrowView = null;
    target.mFolderView = null;

    bottomSheetHeaderView.setOnClickListener(null);
    bottomSheetHeaderView = null;

    super.unbind();
  }
}
