/*
 * Connects a list row's view holder to its title, subtitle and icon views, then lets them be
 * released. The constructor looks up the three platform ids in the given row view and fails if any
 * view is missing or has the wrong type; unbind clears all three references and can run only once.
 */
package com.velririo.clickmoney.screen.auction.profile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class VerifyMethodListFragment$ViewHolder_ViewBinding implements Unbinder {
  private VerifyMethodListFragment.ViewHolder target;

  public VerifyMethodListFragment$ViewHolder_ViewBinding(VerifyMethodListFragment.ViewHolder target,
      View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'title'", TextView.class);
    target.subTitle = Utils.findRequiredViewAsType(source, android.R.id.text2, "field 'subTitle'", TextView.class);
    target.icon = Utils.findRequiredViewAsType(source, android.R.id.icon, "field 'icon'", ImageView.class);
  }

  @Override
  public void unbind() {
    VerifyMethodListFragment.ViewHolder target = this.target;
    // A second unbind finds the target already null and throws, so the bindings are never cleared
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.subTitle = null;
    target.icon = null;
  }
}
