/*
 * Binds the non-serial product creation fragment's form views into its fields and connects three
 * views to handlers. These are the submit button and the two expiry radio buttons. Unlike the
 * serial form, images are shown through a RecyclerView list, and the text inputs are typed as
 * TextInputEditText. unbind clears every field and listener once, and throws on a second call.
 */
package com.velririo.clickmoney.screen.auction.product;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.velririo.clickmoney.R;

public class AuctionCreateNonSerialFragment_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind; a null value means unbind has already run.
   */
  private AuctionCreateNonSerialFragment target;

  private View view2131362021;

  private View view2131362431;

  private View view2131362432;

  @UiThread
  public AuctionCreateNonSerialFragment_ViewBinding(final AuctionCreateNonSerialFragment target,
      View source) {
    this.target = target;

    View view;
    // The submit button serves as both a typed Button field and the onSubmit click target.
    view = Utils.findRequiredView(source, R.id.button, "field 'mButton' and method 'onSubmit'");
    target.mButton = Utils.castView(view, R.id.button, "field 'mButton'", Button.class);
    view2131362021 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmit();
      }
    });
    // These inputs must be TextInputEditText in the layout, or the typed lookup fails during
    // binding.
    target.mNameInput = Utils.findRequiredViewAsType(source, R.id.name, "field 'mNameInput'", TextInputEditText.class);
    // The image title is bound as an untyped View.
    target.mImageTitle = Utils.findRequiredView(source, R.id.image_title, "field 'mImageTitle'");
    // Bound from image_list, so this layout needs a RecyclerView where the serial form has a
    // single ImageView.
    target.mImageRecyclerView = Utils.findRequiredViewAsType(source, R.id.image_list, "field 'mImageRecyclerView'", RecyclerView.class);
    target.mCategoryGroup = Utils.findRequiredViewAsType(source, R.id.category_group, "field 'mCategoryGroup'", RadioGroup.class);
    target.mDescriptionInput = Utils.findRequiredViewAsType(source, R.id.description, "field 'mDescriptionInput'", TextInputEditText.class);
    target.mPriceInput = Utils.findRequiredViewAsType(source, R.id.price, "field 'mPriceInput'", TextInputEditText.class);
    target.mMarginText = Utils.findRequiredViewAsType(source, R.id.auction_item_margin, "field 'mMarginText'", TextView.class);
    target.mPriceLabel = Utils.findRequiredViewAsType(source, R.id.priceLabel, "field 'mPriceLabel'", TextView.class);
    target.mNameInputLayout = Utils.findRequiredViewAsType(source, R.id.nameInputLayout, "field 'mNameInputLayout'", TextInputLayout.class);
    target.mDescriptionInputLayout = Utils.findRequiredViewAsType(source, R.id.descriptionInputLayout, "field 'mDescriptionInputLayout'", TextInputLayout.class);
    // The two expiry radio buttons call separate handlers, as in the serial form.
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
  }

  @Override
  @CallSuper
  public void unbind() {
    AuctionCreateNonSerialFragment target = this.target;
    // A second unbind fails fast with IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound field is nulled so the fragment drops its view references.
    target.mButton = null;
    target.mNameInput = null;
    target.mImageTitle = null;
    target.mImageRecyclerView = null;
    target.mCategoryGroup = null;
    target.mDescriptionInput = null;
    target.mPriceInput = null;
    target.mMarginText = null;
    target.mPriceLabel = null;
    target.mNameInputLayout = null;
    target.mDescriptionInputLayout = null;
    target.mExpireRadioButton = null;
    target.mNotExpireRadioButton = null;

    // Listeners are removed only from the three views that received them in the constructor.
    view2131362021.setOnClickListener(null);
    view2131362021 = null;
    view2131362431.setOnClickListener(null);
    view2131362431 = null;
    view2131362432.setOnClickListener(null);
    view2131362432 = null;
  }
}
