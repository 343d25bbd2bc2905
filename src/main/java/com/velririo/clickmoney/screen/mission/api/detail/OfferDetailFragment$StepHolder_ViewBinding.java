/*
 * Connects one step row's four TextViews to a StepHolder and later releases them. The constructor
 * finds each view in the inflated row by id and stores it in the holder field. unbind sets those
 * fields back to null.
 */
package com.velririo.clickmoney.screen.mission.api.detail;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

public class OfferDetailFragment$StepHolder_ViewBinding implements Unbinder {
  private OfferDetailFragment.StepHolder target;

  public OfferDetailFragment$StepHolder_ViewBinding(OfferDetailFragment.StepHolder target,
      View source) {
    this.target = target;

    target.dayView = Utils.findRequiredViewAsType(source, R.id.label_day, "field 'dayView'", TextView.class);
    target.titleView = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'titleView'", TextView.class);
    target.subtitleView = Utils.findRequiredViewAsType(source, android.R.id.text2, "field 'subtitleView'", TextView.class);
    target.pointsView = Utils.findRequiredViewAsType(source, R.id.credits, "field 'pointsView'", TextView.class);
  }

  @Override
  public void unbind() {
    OfferDetailFragment.StepHolder target = this.target;
    // A second call finds target already null and throws, so each binding can be unbound only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dayView = null;
    target.titleView = null;
    target.subtitleView = null;
    target.pointsView = null;
  }
}
