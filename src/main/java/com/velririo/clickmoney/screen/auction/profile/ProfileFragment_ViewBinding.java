/*
 * Assigns ProfileFragment's six text-view fields by looking up their ids in the inflated layout.
 * Each lookup is required, so a missing id or a view of the wrong type fails binding. unbind nulls
 * the fields and can run only once.
 */
package com.velririo.clickmoney.screen.auction.profile;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

public class ProfileFragment_ViewBinding implements Unbinder {
  private ProfileFragment target;

  public ProfileFragment_ViewBinding(ProfileFragment target, View source) {
    this.target = target;

    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    target.lastLogin = Utils.findRequiredViewAsType(source, R.id.tv_last_login, "field 'lastLogin'", TextView.class);
    target.tvInviteCode = Utils.findRequiredViewAsType(source, R.id.tv_invite_code, "field 'tvInviteCode'", TextView.class);
    target.tvAccountCreateTime = Utils.findRequiredViewAsType(source, R.id.tv_account_created, "field 'tvAccountCreateTime'", TextView.class);
    target.tvAccountStatus = Utils.findRequiredViewAsType(source, R.id.tv_account_status, "field 'tvAccountStatus'", TextView.class);
    target.tvFriendCounts = Utils.findRequiredViewAsType(source, R.id.tv_friend_counts, "field 'tvFriendCounts'", TextView.class);
  }

  @Override
  public void unbind() {
    ProfileFragment target = this.target;
    // The target is cleared on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.description = null;
    target.lastLogin = null;
    target.tvInviteCode = null;
    target.tvAccountCreateTime = null;
    target.tvAccountStatus = null;
    target.tvFriendCounts = null;
  }
}
