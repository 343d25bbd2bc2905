/*
 * Finds the five views of one video row in its root and stores them on the video row holder;
 * unbind clears them. Every lookup must succeed and match its expected type, or construction fails
 * with the field named in the error.
 */
package com.velririo.clickmoney.screen.mission.offerwall;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

public class MissionListFragment$VideoAdapterItem_ViewBinding implements Unbinder {
  private MissionListFragment.VideoAdapterItem target;

  public MissionListFragment$VideoAdapterItem_ViewBinding(
      MissionListFragment.VideoAdapterItem target, View source) {
    this.target = target;

    // The class is checked here, so a layout that uses a different widget class for any of these
    // ids fails now rather than at a later cast.
    target.ivBackground = Utils.findRequiredViewAsType(source, R.id.ivBackground, "field 'ivBackground'", ImageView.class);
    target.ivPlay = Utils.findRequiredViewAsType(source, R.id.ivPlay, "field 'ivPlay'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvNoVideo = Utils.findRequiredViewAsType(source, R.id.tvNoVideo, "field 'tvNoVideo'", TextView.class);
    target.bottomControl = Utils.findRequiredViewAsType(source, R.id.bottomControl, "field 'bottomControl'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MissionListFragment.VideoAdapterItem target = this.target;
    // A second unbind call throws, since target is already null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBackground = null;
    target.ivPlay = null;
    target.tvName = null;
    target.tvNoVideo = null;
    target.bottomControl = null;
  }
}
