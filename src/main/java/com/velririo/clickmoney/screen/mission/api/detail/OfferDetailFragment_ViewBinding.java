/*
 * Binds the offer-detail fragment's views and button click, and undoes both on unbind. The
 * constructor lets the base pull-refresh binding attach its views first. It then looks up each
 * field by id and fails if a required view is missing or of the wrong type. unbind clears the
 * fields and the click listener, then releases the base part last.
 */
package com.velririo.clickmoney.screen.mission.api.detail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;
import com.velririo.common.BasePullRefreshFragment_ViewBinding;

public class OfferDetailFragment_ViewBinding extends BasePullRefreshFragment_ViewBinding {
  private OfferDetailFragment target;

  private View buttonView;

  /**
   * target is final so the click listener can call it; super binds the pull-refresh views before
   * this fragment's own.
   */
  public OfferDetailFragment_ViewBinding(final OfferDetailFragment target, View source) {
    super(target, source);

    this.target = target;

    target.ivImage = Utils.findRequiredViewAsType(source, android.R.id.icon, "field 'ivImage'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'tvTitle'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.button, "field 'mButton' and method 'onButtonClicked'");
    target.mButton = Utils.castView(view, R.id.button, "field 'mButton'", Button.class);
    buttonView = view;
    // The debouncing listener ignores further clicks until it re-enables itself on the main
    // thread, so a fast double tap reaches onButtonClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onButtonClicked();
      }
    });
    target.mStepsContainer = Utils.findRequiredViewAsType(source, R.id.stepsContainer, "field 'mStepsContainer'", ViewGroup.class);
    target.mDescContainer = Utils.findRequiredViewAsType(source, R.id.desc_container, "field 'mDescContainer'", ViewGroup.class);
    target.vReservedTimeTitle = Utils.findRequiredView(source, R.id.reservedTimeTitle, "field 'vReservedTimeTitle'");
    target.tvReservedTime = Utils.findRequiredViewAsType(source, R.id.reservedTime, "field 'tvReservedTime'", TextView.class);
  }

  @Override
  public void unbind() {
    OfferDetailFragment target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivImage = null;
    target.tvTitle = null;
    target.mButton = null;
    target.mStepsContainer = null;
    target.mDescContainer = null;
    target.vReservedTimeTitle = null;
    target.tvReservedTime = null;

    // Removing the listener keeps the button from holding a reference to the fragment through the
    // binding.
    buttonView.setOnClickListener(null);
    buttonView = null;

    super.unbind();
  }
}
