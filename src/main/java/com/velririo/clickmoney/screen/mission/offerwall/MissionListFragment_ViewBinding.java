/*
 * Connects the mission list fragment to its layout: finds the RecyclerView and the points text
 * view, and wires the refresh button to onBtnRefreshClicked through a debouncing click listener.
 * unbind clears the fields and removes that listener.
 */
package com.velririo.clickmoney.screen.mission.offerwall;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

public class MissionListFragment_ViewBinding implements Unbinder {
  private MissionListFragment target;

  private View view7f0a00ce;

  public MissionListFragment_ViewBinding(final MissionListFragment target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mRecyclerView'", RecyclerView.class);
    target.mTvPoints = Utils.findRequiredViewAsType(source, R.id.tvPoints, "field 'mTvPoints'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnRefresh, "method 'onBtnRefreshClicked'");
    // The button is kept only so unbind can remove its click listener.
    view7f0a00ce = view;
    // The debouncing listener ignores taps that arrive before the previous click has been handled,
    // limiting duplicate refresh requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBtnRefreshClicked();
      }
    });
  }

  @Override
  public void unbind() {
    MissionListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mTvPoints = null;

    view7f0a00ce.setOnClickListener(null);
    view7f0a00ce = null;
  }
}
