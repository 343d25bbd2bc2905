/*
 * Binds and releases the six views of an offer list row. The constructor looks up each view by id
 * in source and assigns it to the matching OfferItem field, and unbind sets those fields back to
 * null.
 */
package com.velririo.clickmoney.screen.mission.api.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

public class OfferListFragment$OfferItem_ViewBinding implements Unbinder {
  private OfferListFragment.OfferItem target;

  public OfferListFragment$OfferItem_ViewBinding(OfferListFragment.OfferItem target, View source) {
    this.target = target;

    // Each lookup is required, so a row layout lacking any of these ids fails at bind time instead
    // of leaving a null field.
    target.icon = Utils.findRequiredViewAsType(source, android.R.id.icon, "field 'icon'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'title'", TextView.class);
    target.subTitle = Utils.findRequiredViewAsType(source, android.R.id.text2, "field 'subTitle'", TextView.class);
    target.payTag = Utils.findRequiredViewAsType(source, R.id.text4, "field 'payTag'", TextView.class);
    target.points = Utils.findRequiredViewAsType(source, R.id.right_text, "field 'points'", TextView.class);
    target.text3 = Utils.findRequiredViewAsType(source, R.id.text3, "field 'text3'", TextView.class);
  }

  @Override
  public void unbind() {
    OfferListFragment.OfferItem target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.title = null;
    target.subTitle = null;
    target.payTag = null;
    target.points = null;
    target.text3 = null;
  }
}
