/*
 * Binds the single TextView field of a PickerGridFragment.SimpleFolderItem to the platform text1
 * view under the given root, and unbind clears it again.
 */
package com.velririo.common.imagepicker.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PickerGridFragment$SimpleFolderItem_ViewBinding implements Unbinder {
  private PickerGridFragment.SimpleFolderItem target;

  @UiThread
  public PickerGridFragment$SimpleFolderItem_ViewBinding(PickerGridFragment.SimpleFolderItem target,
      View source) {
    this.target = target;

    target.textView = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'textView'", TextView.class);
  }

  @Override
  public void unbind() {
    PickerGridFragment.SimpleFolderItem target = this.target;
    // Nulling the held target below means a second unbind reaches this check and throws instead of
    // touching fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
  }
}
