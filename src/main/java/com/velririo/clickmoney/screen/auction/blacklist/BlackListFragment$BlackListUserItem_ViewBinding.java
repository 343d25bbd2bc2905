/*
 * Fills the four view fields of a BlackListUserItem from an inflated row and sets them back to
 * null on unbind. name and reason are read from the platform ids text1 and text2, not from app
 * ids, so the row layout must use those ids. If any id is missing or has the wrong widget type,
 * the constructor throws.
 */
package com.velririo.clickmoney.screen.auction.blacklist;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class BlackListFragment$BlackListUserItem_ViewBinding implements Unbinder {
  private BlackListFragment.BlackListUserItem target;

  public BlackListFragment$BlackListUserItem_ViewBinding(BlackListFragment.BlackListUserItem target,
      View source) {
    this.target = target;

    target.avatar = Utils.findRequiredViewAsType(source, R.id.circleView, "field 'avatar'", CircleImageView.class);
    target.name = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'name'", TextView.class);
    target.reason = Utils.findRequiredViewAsType(source, android.R.id.text2, "field 'reason'", TextView.class);
    target.btnUnblock = Utils.findRequiredViewAsType(source, R.id.btnUnblock, "field 'btnUnblock'", Button.class);
  }

  @Override
  public void unbind() {
    BlackListFragment.BlackListUserItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled before the fields, so calling unbind twice throws instead of clearing the
    // fields a second time.
    this.target = null;

    target.avatar = null;
    target.name = null;
    target.reason = null;
    target.btnUnblock = null;
  }
}
