/*
 * Adds pull-to-refresh to loading fragments. The content container id must be a
 * SwipeRefreshLayout, which shows its spinner from onActivityCreated and reports to this
 * fragment's onRefresh, left to subclasses.
 */
package com.velririo.common;

import android.os.Bundle;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velririo.clickmoney.R;

public abstract class BasePullRefreshFragment extends BaseLoadingFragment
    implements SwipeRefreshLayout.OnRefreshListener {

  @BindView(R.id.base_contentContainer)
  SwipeRefreshLayout mPullDownLayout;

  @Override
  protected void setupContentReference(View root) {
    super.setupContentReference(root);
    // Binds after the base lookup, filling mPullDownLayout from the same base_contentContainer
    // view.
    ButterKnife.bind(this, root);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    if (mPullDownLayout != null) {
      mPullDownLayout.setRefreshing(true);
      mPullDownLayout.setOnRefreshListener(this);
      mPullDownLayout.setColorSchemeColors(Utils.getPrimaryColor(getActivity()));
    }
  }

  protected void setRefreshing(boolean refreshing) {
    mPullDownLayout.setRefreshing(refreshing);
  }
}
