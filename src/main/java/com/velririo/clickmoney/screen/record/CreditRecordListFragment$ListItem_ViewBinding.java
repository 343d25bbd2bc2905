/*
 * Looks up the title, timestamp and points text views of a credit record row by id and stores them
 * into the given ListItem; Utils.findRequiredViewAsType fails when a view is missing or is not a
 * TextView, and unbind nulls those fields again.
 */
package com.velririo.clickmoney.screen.record;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

public class CreditRecordListFragment$ListItem_ViewBinding implements Unbinder {
  private CreditRecordListFragment.ListItem target;

  public CreditRecordListFragment$ListItem_ViewBinding(CreditRecordListFragment.ListItem target,
      View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.timestamp = Utils.findRequiredViewAsType(source, R.id.timestamp, "field 'timestamp'", TextView.class);
    target.points = Utils.findRequiredViewAsType(source, R.id.points, "field 'points'", TextView.class);
  }

  @Override
  public void unbind() {
    CreditRecordListFragment.ListItem target = this.target;
    // A second unbind throws, since the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.timestamp = null;
    target.points = null;
  }
}
