/*
 * Binds two views of a BillingFragment: the constructor looks up the list view and the
 * pull-to-refresh layout inside the given source view and stores them in the fragment's fields,
 * and unbind later clears those fields and its own target reference.
 */
package com.velririo.clickmoney.screen.billing;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;
import com.velririo.common.widget.AnimatedExpandableListView;

public class BillingFragment_ViewBinding implements Unbinder {
  private BillingFragment target;

  public BillingFragment_ViewBinding(BillingFragment target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mListView'", AnimatedExpandableListView.class);
    target.mPullDownLayout = Utils.findRequiredViewAsType(source, R.id.pulldown_layout, "field 'mPullDownLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    BillingFragment target = this.target;
    // A second unbind finds the target already null and throws, so each binding can be released
    // once only.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mPullDownLayout = null;
  }
}
