/*
 * Connects RichLinkPreview's icon, title, description and arrow fields to the views with those ids
 * in source. With one argument, the view itself serves as the source.
 */
package com.velririo.common.editor;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

public class RichLinkPreview_ViewBinding implements Unbinder {
  private RichLinkPreview target;

  public RichLinkPreview_ViewBinding(RichLinkPreview target) {
    this(target, target);
  }

  public RichLinkPreview_ViewBinding(RichLinkPreview target, View source) {
    this.target = target;

    target.iconView = Utils.findRequiredViewAsType(source, android.R.id.icon, "field 'iconView'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'tvTitle'", TextView.class);
    target.tvDescription = Utils.findRequiredViewAsType(source, android.R.id.text2, "field 'tvDescription'", TextView.class);
    target.arrowView = Utils.findRequiredView(source, R.id.arrow, "field 'arrowView'");
  }

  @Override
  public void unbind() {
    RichLinkPreview target = this.target;
    // unbind may run only once: target is cleared first, so a second call throws, and then the
    // four view fields are set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iconView = null;
    target.tvTitle = null;
    target.tvDescription = null;
    target.arrowView = null;
  }
}
