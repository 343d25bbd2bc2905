/*
 * Connects the share fragment's view fields to the inflated layout and wires the share button
 * click and the share-text long press to their handlers. unbind undoes both, so the views no
 * longer point at the fragment.
 */
package com.velririo.clickmoney.screen.mission.mix;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

public class MixOfferFbShareFragment_ViewBinding implements Unbinder {
  private MixOfferFbShareFragment target;

  private View btnFbShareView;

  private View shareTextGroupView;

  /**
   * Each required lookup throws an IllegalStateException naming the field or method if its id is
   * missing from the layout, so the layout must contain all seven ids.
   */
  public MixOfferFbShareFragment_ViewBinding(final MixOfferFbShareFragment target, View source) {
    this.target = target;

    target.shareTextView = Utils.findRequiredViewAsType(source, R.id.shareText, "field 'shareTextView'", TextView.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.ad_title, "field 'titleTextView'", TextView.class);
    target.captainTextView = Utils.findRequiredViewAsType(source, R.id.ad_captain, "field 'captainTextView'", TextView.class);
    target.coverImageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'coverImageView'", ImageView.class);
    target.stepHeader = Utils.findRequiredViewAsType(source, R.id.step_header, "field 'stepHeader'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btnFbShare, "field 'btnFbShare' and method 'onShareButtonClicked'");
    target.btnFbShare = Utils.castView(view, R.id.btnFbShare, "field 'btnFbShare'", Button.class);
    btnFbShareView = view;
    // ButterKnife's debouncing listener ignores rapid repeat taps, so a double tap does not start
    // the token activity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareButtonClicked();
      }
    });
    // The long-press group itself is not stored on the fragment; only its listener is attached,
    // and it returns the fragment's boolean.
    view = Utils.findRequiredView(source, R.id.shareTextGroup, "method 'onShareTextLongClicked'");
    shareTextGroupView = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onShareTextLongClicked();
      }
    });
  }

  /**
   * A second call throws because target is already null; the first call clears the fragment's
   * fields and removes both listeners.
   */
  @Override
  public void unbind() {
    MixOfferFbShareFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.shareTextView = null;
    target.titleTextView = null;
    target.captainTextView = null;
    target.coverImageView = null;
    target.stepHeader = null;
    target.btnFbShare = null;

    btnFbShareView.setOnClickListener(null);
    btnFbShareView = null;
    shareTextGroupView.setOnLongClickListener(null);
    shareTextGroupView = null;
  }
}
