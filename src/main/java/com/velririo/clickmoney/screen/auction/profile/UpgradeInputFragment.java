/*
 * Lets the user redeem a coupon upgrade by entering a serial number and password. getLaunchIntent
 * builds an intent for CommonLightActivity that carries this fragment's class name, a title
 * resource and an upgrade type. The upgrade button is enabled only while both fields contain text.
 * Pressing it sends a redeem request on an IO thread and handles the result on the main thread. On
 * success, the fragment shows a dialog with the before and after counts, posts a CouponUpgraded
 * event, and may show a gift toast. Pressing OK in that dialog finishes the host activity.
 */
package com.velririo.clickmoney.screen.auction.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxbinding.widget.TextViewAfterTextChangeEvent;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.event.CouponUpgraded;
import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.rest.model.response.RedeemCouponResponse;
import com.velririo.clickmoney.screen.CommonLightActivity;
import com.velririo.clickmoney.screen.base.BaseSubscriber;
import com.velririo.clickmoney.util.CommonUtils;
import com.velririo.clickmoney.util.LaunchUtils;
import com.velririo.common.BaseFragment;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UpgradeInputFragment extends BaseFragment {

  @BindView(R.id.button) Button btnUpgrade;
  @BindView(R.id.serial) EditText serialInput;
  @BindView(R.id.password) EditText passwordInput;
  @BindView(R.id.upgrade_note) TextView tvUpgradeNote;

  /**
   * The host activity is generic: it is told through the extras which fragment to show and which
   * title resource to use. The "type" extra is the upgrade type.
   */
  public static Intent getLaunchIntent(Context context, String type, int titleResId) {
    Intent intent = new Intent();
    intent.setClass(context, CommonLightActivity.class);
    intent.putExtra("key_fragment_name", UpgradeInputFragment.class.getName());
    intent.putExtra("key_title_res_id", titleResId);
    intent.putExtra("type", type);
    return intent;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_input_upgrade, container, false);
    ButterKnife.bind(this, rootView);

    // The button stays disabled until one of the text watchers below sees both fields non-empty.
    btnUpgrade.setEnabled(false);

    // Both watchers run the same check on both fields, so editing either one re-evaluates the
    // pair. For example, serial "A1" with an empty password stays disabled, and typing "x" into
    // the password then enables the button.
    RxTextView.afterTextChangeEvents(serialInput).subscribe(new Action1<TextViewAfterTextChangeEvent>() {
      @Override
      public void call(TextViewAfterTextChangeEvent textViewAfterTextChangeEvent) {
        boolean valid = serialInput.getEditableText().length() != 0 && passwordInput.getEditableText().length() != 0;
        btnUpgrade.setEnabled(valid);
      }
    });

    RxTextView.afterTextChangeEvents(passwordInput).subscribe(new Action1<TextViewAfterTextChangeEvent>() {
      @Override
      public void call(TextViewAfterTextChangeEvent textViewAfterTextChangeEvent) {
        boolean valid = serialInput.getEditableText().length() != 0 && passwordInput.getEditableText().length() != 0;
        btnUpgrade.setEnabled(valid);
      }
    });

    return rootView;
  }

  @OnClick(R.id.button_iap)
  public void onBtnGoIapClicked() {
    LaunchUtils.launchBillActivity(getActivity());
  }

  @OnClick(R.id.button)
  public void onBtnUpgradeClick() {
    // Sends the raw field text unchanged. The type is read from the fragment arguments, not from
    // the intent, so the arguments must exist and hold a "type" string.
    doRedeem(serialInput.getEditableText().toString(), passwordInput.getEditableText().toString(), getArguments().getString("type"));
  }

  private void doRedeem(String serial, String password, String type) {
    showProgressDialog(true);
    // subscribeOn moves the network call off the main thread. observeOn returns the result to the
    // main thread, so onSuccess can touch views and dialogs.
    RetrofitManager.getUserService()
        .redeemCoupon(getAccessToken(), serial, password, type)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new BaseSubscriber<RedeemCouponResponse>(this, true) {
          @Override
          protected void onSuccess(RedeemCouponResponse response) {
            // The dialog's title text comes from the host activity's title, which is the title the
            // launcher passed in.
            showSuccessDialog(response.beforeCount, response.afterCount, UpgradeInputFragment.this.getActivity().getTitle().toString(), response.imgUrl);
            // Posted after the dialog is shown so any EventBus subscriber learns of the upgrade.
            // The gift toast is sent only when bonusCredit is positive.
            EventBus.getDefault().post(new CouponUpgraded());
            if (response.bonusCredit > 0) {
              CommonUtils.sendGiftToastIntent(UpgradeInputFragment.this.getActivity(), response.bonusCredit);
            }
          }
        });
  }

  private void showSuccessDialog(int beforeCount, int afterCount, String title, String imgUrl) {
    MaterialDialog dialog =
        new MaterialDialog.Builder(getActivity())
            .title(R.string.text_upgrade_successfully)
            .titleGravity(GravityEnum.CENTER)
            .customView(R.layout.dialog_coupon_redeem_successfully, true)
            .positiveText(android.R.string.ok)
            .callback(new MaterialDialog.ButtonCallback() {
              @Override
              public void onPositive(MaterialDialog dialog) {
                // OK closes the whole host activity, not just the dialog, which ends the upgrade
                // screen.
                getActivity().finish();
              }
            })
            .build();

    View dialogView = dialog.getCustomView();
    // If the dialog has no custom view, none of the fields below are filled in, but the dialog is
    // still shown.
    if (dialogView != null) {
      TextView tvTitle = (TextView) dialogView.findViewById(R.id.title);
      tvTitle.setText(title);

      ImageView imageView = (ImageView) dialogView.findViewById(android.R.id.icon);
      // The image is loaded only for a non-empty URL. Otherwise the icon keeps whatever the layout
      // sets.
      if (!TextUtils.isEmpty(imgUrl)) {
        Picasso.with(getActivity()).load(imgUrl).into(imageView);
      }

      TextView tvBefore = (TextView) dialogView.findViewById(R.id.before_text);
      // Values strictly above 1000 are shown in whole thousands using integer division, so the
      // number truncates. For example, 2500 gives "2K" and 1999 gives "1K", while exactly 1000
      // stays "1000".
      String text = beforeCount > 1000 ? beforeCount / 1000 + "K" : String.valueOf(beforeCount);
      tvBefore.setText(text);

      TextView tvAfter = (TextView) dialogView.findViewById(R.id.after_text);
      // Uses the same rule as the before count, so 15600 becomes "15K".
      String text2 = afterCount > 1000 ? afterCount / 1000 + "K" : String.valueOf(afterCount);
      tvAfter.setText(text2);
    }

    dialog.show();
  }
}
