/*
 * Binds the five views of a BlockedUserItem from an inflated row and nulls them on unbind. A
 * second unbind throws. indicator is found without a type check, so any View with that id is
 * accepted. The other four must match their declared widget types or the constructor throws.
 */
package com.velririo.clickmoney.screen.auction.chat;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class BlockedUsersListFragment$BlockedUserItem_ViewBinding implements Unbinder {
  private BlockedUsersListFragment.BlockedUserItem target;

  public BlockedUsersListFragment$BlockedUserItem_ViewBinding(
      BlockedUsersListFragment.BlockedUserItem target, View source) {
    this.target = target;

    target.avatar = Utils.findRequiredViewAsType(source, R.id.circleView, "field 'avatar'", CircleImageView.class);
    // name and reason come from the platform ids text1 and text2 in the row layout.
    target.name = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'name'", TextView.class);
    target.reason = Utils.findRequiredViewAsType(source, android.R.id.text2, "field 'reason'", TextView.class);
    target.btnUnblock = Utils.findRequiredViewAsType(source, R.id.btnUnblock, "field 'btnUnblock'", Button.class);
    target.indicator = Utils.findRequiredView(source, R.id.blockIndicator, "field 'indicator'");
  }

  @Override
  public void unbind() {
    BlockedUsersListFragment.BlockedUserItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.name = null;
    target.reason = null;
    target.btnUnblock = null;
    target.indicator = null;
  }
}
