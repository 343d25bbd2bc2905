/*
 * Fills the four row views of a VoteListFragment.ViewHolder by looking each one up by id in the
 * given row view, and clears them again in unbind. The constructor stops with an exception if a
 * view is missing or has the wrong type.
 */
package com.velririo.clickmoney.screen.mission.vote;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

public class VoteListFragment$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; null means the bindings are already released.
   */
  private VoteListFragment.ViewHolder target;

  public VoteListFragment$ViewHolder_ViewBinding(VoteListFragment.ViewHolder target,
      View source) {
    this.target = target;

    target.icon = Utils.findRequiredViewAsType(source, android.R.id.icon, "field 'icon'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, android.R.id.text2, "field 'subtitle'", TextView.class);
    target.rightText = Utils.findRequiredViewAsType(source, R.id.text3, "field 'rightText'", TextView.class);
  }

  @Override
  public void unbind() {
    VoteListFragment.ViewHolder target = this.target;
    // A second unbind finds the target already null and throws, so each binding can be released
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.title = null;
    target.subtitle = null;
    target.rightText = null;
  }
}
