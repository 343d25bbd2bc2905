/*
 * Binds the serial-product creation fragment's form views into its fields and routes four views to
 * click handlers. These are the submit button, the two expiry radio buttons and the image switch
 * button. Typed lookups cast each view to the field's declared class at bind time. unbind nulls
 * every field and removes the four listeners, and can run only once.
 */
package com.velririo.clickmoney.screen.auction.product;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.velririo.clickmoney.R;

public class AuctionCreateFragment_ViewBinding implements Unbinder {
  /**
   * Nulled first in unbind; a null value means the bindings were already cleared.
   */
  private AuctionCreateFragment target;

  private View view2131362021;

  private View view2131362431;

  private View view2131362432;

  private View view2131361993;

  @UiThread
  public AuctionCreateFragment_ViewBinding(final AuctionCreateFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType both requires the view and casts it, failing at bind time if the id
    // is missing or has another widget type.
    target.mNameInput = Utils.findRequiredViewAsType(source, R.id.name, "field 'mNameInput'", EditText.class);
    target.mDescriptionInput = Utils.findRequiredViewAsType(source, R.id.description, "field 'mDescriptionInput'", EditText.class);
    target.mPriceInput = Utils.findRequiredViewAsType(source, R.id.price, "field 'mPriceInput'", EditText.class);
    target.mProductImageview = Utils.findRequiredViewAsType(source, R.id.image, "field 'mProductImageview'", ImageView.class);
    // The submit button is bound twice: castView stores it typed as a Button field, and the raw
    // view keeps its click listener for unbind.
    view = Utils.findRequiredView(source, R.id.button, "field 'mButton' and method 'onSubmit'");
    target.mButton = Utils.castView(view, R.id.button, "field 'mButton'", Button.class);
    view2131362021 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmit();
      }
    });
    // The expire and won't-expire radio buttons each call their own handler instead of relying on
    // a RadioGroup change listener.
    view = Utils.findRequiredView(source, R.id.radio_will_expire, "field 'mExpireRadioButton' and method 'onExpireBtnClicked'");
    target.mExpireRadioButton = Utils.castView(view, R.id.radio_will_expire, "field 'mExpireRadioButton'", RadioButton.class);
    view2131362431 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExpireBtnClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.radio_wont_expire, "field 'mNotExpireRadioButton' and method 'onWontExpireBtnClicked'");
    target.mNotExpireRadioButton = Utils.castView(view, R.id.radio_wont_expire, "field 'mNotExpireRadioButton'", RadioButton.class);
    view2131362432 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWontExpireBtnClicked();
      }
    });
    target.mMarginText = Utils.findRequiredViewAsType(source, R.id.auction_item_margin, "field 'mMarginText'", TextView.class);
    target.mOriginalImageTitle = Utils.findRequiredViewAsType(source, R.id.image_title, "field 'mOriginalImageTitle'", TextView.class);
    target.mImageTitleHint = Utils.findRequiredViewAsType(source, R.id.image_title_hint, "field 'mImageTitleHint'", TextView.class);
    // Bound as a plain View with no cast, so any widget type under this id works.
    target.mLabelCategory = Utils.findRequiredView(source, R.id.label_auction_category, "field 'mLabelCategory'");
    target.mCategoryGroup = Utils.findRequiredViewAsType(source, R.id.category_group, "field 'mCategoryGroup'", RadioGroup.class);
    target.mImageIndicator = Utils.findRequiredViewAsType(source, R.id.imageIndicator, "field 'mImageIndicator'", TextView.class);
    // The image switch control is also an untyped View, assigned directly without castView.
    view = Utils.findRequiredView(source, R.id.btnImageSwitch, "field 'mBtnImageSwitch' and method 'onImageSwitchBtnClicked'");
    target.mBtnImageSwitch = view;
    view2131361993 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImageSwitchBtnClicked();
      }
    });
    target.mPriceLabel = Utils.findRequiredViewAsType(source, R.id.priceLabel, "field 'mPriceLabel'", TextView.class);
    target.mNameInputLayout = Utils.findRequiredViewAsType(source, R.id.nameInputLayout, "field 'mNameInputLayout'", TextInputLayout.class);
    // The name and description layouts are bound separately from their EditText inputs.
    target.mDescriptionInputLayout = Utils.findRequiredViewAsType(source, R.id.descriptionInputLayout, "field 'mDescriptionInputLayout'", TextInputLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy keeps the fragment reachable for clearing its fields after this.target is
    // nulled.
    AuctionCreateFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the views, so the fragment no longer references them.
    target.mNameInput = null;
    target.mDescriptionInput = null;
    target.mPriceInput = null;
    target.mProductImageview = null;
    target.mButton = null;
    target.mExpireRadioButton = null;
    target.mNotExpireRadioButton = null;
    target.mMarginText = null;
    target.mOriginalImageTitle = null;
    target.mImageTitleHint = null;
    target.mLabelCategory = null;
    target.mCategoryGroup = null;
    target.mImageIndicator = null;
    target.mBtnImageSwitch = null;
    target.mPriceLabel = null;
    target.mNameInputLayout = null;
    target.mDescriptionInputLayout = null;

    // Each stored view loses its listener before its own reference is dropped.
    view2131362021.setOnClickListener(null);
    view2131362021 = null;
    view2131362431.setOnClickListener(null);
    view2131362431 = null;
    view2131362432.setOnClickListener(null);
    view2131362432 = null;
    view2131361993.setOnClickListener(null);
    view2131361993 = null;
  }
}
