/*
 * Connects each @BindView field of GiftExchangeFragment to its view in the inflated layout, and
 * later clears those references. The constructor looks up every id under the source view and
 * assigns it to the matching field; unbind drops them. ButterKnife.bind in the fragment leads to
 * this constructor.
 */
package com.velririo.clickmoney.screen.gift.exchange;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

public class GiftExchangeFragment_ViewBinding implements Unbinder {
  private GiftExchangeFragment target;

  /**
   * findRequiredViewAsType throws when an id is absent or has the wrong type, and the message
   * names the field. Because of this, a layout change surfaces at bind time rather than as a later
   * null field.
   */
  public GiftExchangeFragment_ViewBinding(GiftExchangeFragment target, View source) {
    this.target = target;

    target.mContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", ViewGroup.class);
    target.imageThumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'imageThumbnail'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.textview_exchange_gift_name, "field 'tvName'", TextView.class);
    target.tvPoints = Utils.findRequiredViewAsType(source, R.id.textview_exchange_gift_points, "field 'tvPoints'", TextView.class);
    target.tvExpireDate = Utils.findRequiredViewAsType(source, R.id.expireDate, "field 'tvExpireDate'", TextView.class);
    target.btnYellow = Utils.findRequiredViewAsType(source, R.id.btnYellow, "field 'btnYellow'", Button.class);
    target.btnBlue = Utils.findRequiredViewAsType(source, R.id.btnBlue, "field 'btnBlue'", Button.class);
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.gift_description, "field 'tvDescription'", TextView.class);
    target.stubInReview = Utils.findRequiredViewAsType(source, R.id.stub_in_review, "field 'stubInReview'", ViewStub.class);
    target.stubSerialPassword = Utils.findRequiredViewAsType(source, R.id.stub_serial_password, "field 'stubSerialPassword'", ViewStub.class);
    target.stubGiftUrl = Utils.findRequiredViewAsType(source, R.id.stub_gift_url, "field 'stubGiftUrl'", ViewStub.class);
    // vButtonGroup is typed as a plain View, so no cast is needed and only its presence is
    // checked.
    target.vButtonGroup = Utils.findRequiredView(source, R.id.buttonGroup, "field 'vButtonGroup'");
  }

  @Override
  public void unbind() {
    GiftExchangeFragment target = this.target;
    // unbind may run only once; a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before its fields, so the binding no longer holds the fragment.
    this.target = null;

    target.mContainer = null;
    target.imageThumbnail = null;
    target.tvName = null;
    target.tvPoints = null;
    target.tvExpireDate = null;
    target.btnYellow = null;
    target.btnBlue = null;
    target.tvDescription = null;
    target.stubInReview = null;
    target.stubSerialPassword = null;
    target.stubGiftUrl = null;
    target.vButtonGroup = null;
  }
}
