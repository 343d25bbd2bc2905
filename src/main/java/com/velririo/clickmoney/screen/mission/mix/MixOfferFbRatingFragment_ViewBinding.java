/*
 * Connects MixOfferFbRatingFragment to its inflated layout. The constructor stores five display
 * views in fragment fields. It wires the Verify button as both a field and a click target, the
 * Facebook button as a click target only, and the share-text group as a long-click target. Click
 * listeners forward to the fragment's onFbVerifyBtnClicked and onFbGoButtonClicked, and the
 * long-click listener returns whatever onShareTextLongClicked returns. Each wired view is also
 * kept in this object so unbind can detach its listener. unbind nulls every field and listener,
 * and it may run only once.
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

public class MixOfferFbRatingFragment_ViewBinding implements Unbinder {
  private MixOfferFbRatingFragment target;

  private View btnVerifyView;
  private View btnFbGoView;
  private View shareTextGroupView;

  public MixOfferFbRatingFragment_ViewBinding(final MixOfferFbRatingFragment target, View source) {
    this.target = target;

    View view;
    target.shareTextView = Utils.findRequiredViewAsType(source, R.id.shareText, "field 'shareTextView'", TextView.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.ad_title, "field 'titleTextView'", TextView.class);
    target.captainTextView = Utils.findRequiredViewAsType(source, R.id.ad_captain, "field 'captainTextView'", TextView.class);
    target.coverImageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'coverImageView'", ImageView.class);
    target.stepHeader = Utils.findRequiredViewAsType(source, R.id.step_header, "field 'stepHeader'", TextView.class);
    // Verify is looked up once and reused. castView checks that it is a Button before assigning
    // the field, and the same view then receives the click listener.
    view = Utils.findRequiredView(source, R.id.btnVerify, "field 'btnVerify' and method 'onFbVerifyBtnClicked'");
    target.btnVerify = Utils.castView(view, R.id.btnVerify, "field 'btnVerify'", Button.class);
    btnVerifyView = view;
    // Debouncing filters rapid repeated taps, so a double tap on Verify does not start two
    // verification requests and two progress dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFbVerifyBtnClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFbGo, "method 'onFbGoButtonClicked'");
    btnFbGoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFbGoButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.shareTextGroup, "method 'onShareTextLongClicked'");
    shareTextGroupView = view;
    // A plain long-click listener is used here, so the fragment's boolean decides whether the long
    // press is consumed.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onShareTextLongClicked();
      }
    });
  }

  @Override
  public void unbind() {
    MixOfferFbRatingFragment target = this.target;
    // A second unbind call throws instead of quietly repeating the cleanup.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.shareTextView = null;
    target.titleTextView = null;
    target.captainTextView = null;
    target.coverImageView = null;
    target.stepHeader = null;
    target.btnVerify = null;

    // Listeners are removed from the stored views so none of them keeps a reference to the
    // fragment after unbinding.
    btnVerifyView.setOnClickListener(null);
    btnVerifyView = null;
    btnFbGoView.setOnClickListener(null);
    btnFbGoView = null;
    shareTextGroupView.setOnLongClickListener(null);
    shareTextGroupView = null;
  }
}
