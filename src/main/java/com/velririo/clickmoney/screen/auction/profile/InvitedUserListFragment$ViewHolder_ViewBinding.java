/*
 * Connects a friend-list row to its ViewHolder: the constructor looks up four child views by id
 * and stores them in the holder's fields, and unbind clears those fields again.
 */
package com.velririo.clickmoney.screen.auction.profile;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class InvitedUserListFragment$ViewHolder_ViewBinding implements Unbinder {
  private InvitedUserListFragment.ViewHolder target;

  public InvitedUserListFragment$ViewHolder_ViewBinding(InvitedUserListFragment.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing from the row or has
    // another view type, so the holder is not left with a null view.
    target.avatar = Utils.findRequiredViewAsType(source, android.R.id.icon, "field 'avatar'", CircleImageView.class);
    target.title = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, android.R.id.text2, "field 'subtitle'", TextView.class);
    target.text3 = Utils.findRequiredViewAsType(source, R.id.text3, "field 'text3'", TextView.class);
  }

  @Override
  public void unbind() {
    InvitedUserListFragment.ViewHolder target = this.target;
    // A second call to unbind throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.title = null;
    target.subtitle = null;
    target.text3 = null;
  }
}
