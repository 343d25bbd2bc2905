/*
 * Connects the three view fields of a PickerGridFragment.ImageCellItem to views under a given
 * root, and disconnects them again. The constructor looks up each view by id, and ButterKnife's
 * findRequired helpers throw if a view is missing or has the wrong type. unbind nulls the fields
 * and the held target, so a second call fails.
 */
package com.velririo.common.imagepicker.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

public class PickerGridFragment$ImageCellItem_ViewBinding implements Unbinder {
  private PickerGridFragment.ImageCellItem target;

  @UiThread
  public PickerGridFragment$ImageCellItem_ViewBinding(PickerGridFragment.ImageCellItem target,
      View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", ImageView.class);
    target.orderView = Utils.findRequiredViewAsType(source, com.velririo.clickmoney.R.id.order, "field 'orderView'", TextView.class);
    target.orderContainer = Utils.findRequiredView(source, com.velririo.clickmoney.R.id.orderContainer, "field 'orderContainer'");
  }

  @Override
  public void unbind() {
    PickerGridFragment.ImageCellItem target = this.target;
    // Copying target into a local first lets this check reject a repeated unbind with a clear
    // message instead of a null pointer.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.orderView = null;
    target.orderContainer = null;
  }
}
