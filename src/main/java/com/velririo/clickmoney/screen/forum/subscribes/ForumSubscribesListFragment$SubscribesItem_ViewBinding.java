/*
 * Binds the three views of a subscriptions list row to the fields of a SubscribesItem and clears
 * them again on unbind.
 */
package com.velririo.clickmoney.screen.forum.subscribes;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

public class ForumSubscribesListFragment$SubscribesItem_ViewBinding implements Unbinder {
  private ForumSubscribesListFragment.SubscribesItem target;

  public ForumSubscribesListFragment$SubscribesItem_ViewBinding(ForumSubscribesListFragment.SubscribesItem target,
      View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the view with that id is missing or is of another
    // type.
    target.icGender = Utils.findRequiredViewAsType(source, R.id.ic_gender, "field 'icGender'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.name, "field 'tvName'", TextView.class);
    target.btnFollow = Utils.findRequiredViewAsType(source, R.id.btnFollow, "field 'btnFollow'", ToggleButton.class);
  }

  @Override
  public void unbind() {
    ForumSubscribesListFragment.SubscribesItem target = this.target;
    // Unbinding twice is an error, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icGender = null;
    target.tvName = null;
    target.btnFollow = null;
  }
}
