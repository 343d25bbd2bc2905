/*
 * Copies views from an inflated layout into an AbstractGridFragment's fields, and unbind sets
 * those fields back to null. The list and the empty view are required, and the constructor fails
 * if either id is missing. The pull-down layout is optional and may be left null.
 */
package com.velririo.common;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import com.velririo.clickmoney.R;

public class AbstractGridFragment_ViewBinding implements Unbinder {
  private AbstractGridFragment target;

  @UiThread
  public AbstractGridFragment_ViewBinding(AbstractGridFragment target, View source) {
    this.target = target;

    target.mRecyclerView = butterknife.internal.Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyView = butterknife.internal.Utils.findRequiredView(source, android.R.id.empty, "field 'mEmptyView'");
    target.mPullDownLayout = butterknife.internal.Utils.findOptionalViewAsType(source, R.id.pulldown_layout, "field 'mPullDownLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AbstractGridFragment target = this.target;
    // A second unbind throws, because the first one has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mEmptyView = null;
    target.mPullDownLayout = null;
  }
}
