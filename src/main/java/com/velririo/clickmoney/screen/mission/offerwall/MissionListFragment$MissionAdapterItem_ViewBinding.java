/*
 * Finds the four views of one offer-wall row in its root and stores them on the row holder; unbind
 * clears them again. Each lookup is required, so a layout lacking any of these ids fails at
 * construction and the error names the field.
 */
package com.velririo.clickmoney.screen.mission.offerwall;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

public class MissionListFragment$MissionAdapterItem_ViewBinding implements Unbinder {
  private MissionListFragment.MissionAdapterItem target;

  public MissionListFragment$MissionAdapterItem_ViewBinding(
      MissionListFragment.MissionAdapterItem target, View source) {
    this.target = target;

    target.ivTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'ivTitle'", ImageView.class);
    target.tvSubtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'tvSubtitle'", TextView.class);
    target.ivIcon = Utils.findRequiredViewAsType(source, android.R.id.icon, "field 'ivIcon'", ImageView.class);
    target.vBackground = Utils.findRequiredView(source, R.id.background, "field 'vBackground'");
  }

  @Override
  public void unbind() {
    MissionListFragment.MissionAdapterItem target = this.target;
    // Because target is nulled before the fields, a second unbind call throws here instead of
    // running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivTitle = null;
    target.tvSubtitle = null;
    target.ivIcon = null;
    target.vBackground = null;
  }
}
