/*
 * Connects a MixOfferTakeDetailFragment to its inflated layout. The constructor looks up the
 * title, description, refresh layout, take button and points views by id, stores them in the
 * fragment's fields, and sends take-button clicks through a debouncing listener to
 * onTakeButtonClicked. unbind undoes this once, nulling each field and removing the click
 * listener.
 */
package com.velririo.clickmoney.screen.mission.mix;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

public class MixOfferTakeDetailFragment_ViewBinding implements Unbinder {
  private MixOfferTakeDetailFragment target;

  /**
   * Kept so unbind can remove the click listener once target is cleared.
   */
  private View btnTakeView;

  public MixOfferTakeDetailFragment_ViewBinding(final MixOfferTakeDetailFragment target,
      View source) {
    this.target = target;

    target.mMissionTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mMissionTitleView'", TextView.class);
    target.mMissionDescription = Utils.findRequiredViewAsType(source, R.id.description, "field 'mMissionDescription'", TextView.class);
    target.mPullDownLayout = Utils.findRequiredViewAsType(source, R.id.base_contentContainer, "field 'mPullDownLayout'", SwipeRefreshLayout.class);
    View view;
    // The lookup and the cast are separate steps so the uncast view can also receive the listener.
    view = Utils.findRequiredView(source, R.id.btnTake, "field 'btnTake' and method 'onTakeButtonClicked'");
    target.btnTake = Utils.castView(view, R.id.btnTake, "field 'btnTake'", Button.class);
    btnTakeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTakeButtonClicked();
      }
    });
    target.tvPoints = Utils.findRequiredViewAsType(source, R.id.points, "field 'tvPoints'", TextView.class);
  }

  @Override
  public void unbind() {
    MixOfferTakeDetailFragment target = this.target;
    // A second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMissionTitleView = null;
    target.mMissionDescription = null;
    target.mPullDownLayout = null;
    target.btnTake = null;
    target.tvPoints = null;

    btnTakeView.setOnClickListener(null);
    btnTakeView = null;
  }
}
