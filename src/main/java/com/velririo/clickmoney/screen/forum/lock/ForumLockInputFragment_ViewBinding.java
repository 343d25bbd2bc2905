/*
 * Fills the label and input fields of ForumLockInputFragment from the inflated layout, and nulls
 * them again in unbind.
 */
package com.velririo.clickmoney.screen.forum.lock;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

public class ForumLockInputFragment_ViewBinding implements Unbinder {
  private ForumLockInputFragment target;

  public ForumLockInputFragment_ViewBinding(ForumLockInputFragment target, View source) {
    this.target = target;

    // Throws if the view is missing or of another type; the field names appear in the message.
    target.tvLabel = Utils.findRequiredViewAsType(source, R.id.label, "field 'tvLabel'", TextView.class);
    target.inputText = Utils.findRequiredViewAsType(source, R.id.editText, "field 'inputText'", EditText.class);
  }

  @Override
  public void unbind() {
    ForumLockInputFragment target = this.target;
    // The local copy lets the fields be cleared after this.target is nulled; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvLabel = null;
    target.inputText = null;
  }
}
