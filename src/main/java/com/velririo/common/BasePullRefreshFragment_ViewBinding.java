/*
 * ButterKnife binder for the fragment's pull-down layout. The constructor stores the
 * SwipeRefreshLayout found under base_contentContainer, failing if that view is missing or of
 * another type. unbind clears the field, and a second unbind throws IllegalStateException.
 */
package com.velririo.common;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import com.velririo.clickmoney.R;

public class BasePullRefreshFragment_ViewBinding implements Unbinder {
  private BasePullRefreshFragment target;

  public BasePullRefreshFragment_ViewBinding(BasePullRefreshFragment target, View source) {
    this.target = target;

    target.mPullDownLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.base_contentContainer, "field 'mPullDownLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    BasePullRefreshFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPullDownLayout = null;
  }
}
