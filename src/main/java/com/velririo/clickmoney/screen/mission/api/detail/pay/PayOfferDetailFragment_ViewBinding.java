/*
 * Connects PayOfferDetailFragment's view fields to its layout and its button to onButtonClicked.
 * The constructor looks up each required view by id and casts it to the field's type, and unbind
 * reverses every assignment. unbind may run only once per binding, and the fragment must not use
 * these fields afterwards.
 */
package com.velririo.clickmoney.screen.mission.api.detail.pay;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;
import com.velririo.common.BasePullRefreshFragment_ViewBinding;

public class PayOfferDetailFragment_ViewBinding extends BasePullRefreshFragment_ViewBinding {

  private PayOfferDetailFragment target;

  private View buttonView;

  public PayOfferDetailFragment_ViewBinding(final PayOfferDetailFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.ivImage = Utils.findRequiredViewAsType(source, android.R.id.icon, "field 'ivImage'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'tvTitle'", TextView.class);
    // The button is fetched once and kept in buttonView so that unbind can remove its listener.
    // The description string names both the field and the method for the lookup's error message.
    view = Utils.findRequiredView(source, R.id.button, "field 'mButton' and method 'onButtonClicked'");
    target.mButton = Utils.castView(view, R.id.button, "field 'mButton'", Button.class);
    buttonView = view;
    // DebouncingOnClickListener drops clicks that arrive right after one it has just handled, so
    // rapid taps reach onButtonClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onButtonClicked();
      }
    });
    target.mDescContainer = Utils.findRequiredViewAsType(source, R.id.desc_container, "field 'mDescContainer'", ViewGroup.class);
    target.tvMissionDescription = Utils.findRequiredViewAsType(source, R.id.missionDescription, "field 'tvMissionDescription'", TextView.class);
    target.vReservedTimeTitle = Utils.findRequiredView(source, R.id.reservedTimeTitle, "field 'vReservedTimeTitle'");
    target.tvReservedTime = Utils.findRequiredViewAsType(source, R.id.reservedTime, "field 'tvReservedTime'", TextView.class);
    target.tvPoints = Utils.findRequiredViewAsType(source, R.id.points, "field 'tvPoints'", TextView.class);
  }

  @Override
  public void unbind() {
    PayOfferDetailFragment target = this.target;
    // A second unbind throws because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivImage = null;
    target.tvTitle = null;
    target.mButton = null;
    target.mDescContainer = null;
    target.tvMissionDescription = null;
    target.vReservedTimeTitle = null;
    target.tvReservedTime = null;
    target.tvPoints = null;

    buttonView.setOnClickListener(null);
    buttonView = null;

    // The base binding is released last, after this class's fields and listener.
    super.unbind();
  }
}
