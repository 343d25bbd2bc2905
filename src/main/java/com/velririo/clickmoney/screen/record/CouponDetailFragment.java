/*
 * Shows one coupon's details, looked up by the number passed at launch, and lets the user redeem
 * it. getLaunchIntent targets a shared host activity and tells it which fragment class and title
 * to show. Once the activity is created, the detail request fills the bound views, and the use
 * button then redeems with the serial, password and name read back from those same views. A
 * successful redeem posts a CouponUpgraded event, asks for a user reload and shows a dialog whose
 * OK button closes the host activity.
 */
package com.velririo.clickmoney.screen.record;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.event.CouponUpgraded;
import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.rest.model.Coupon;
import com.velririo.clickmoney.rest.model.response.GetCouponDetailResponse;
import com.velririo.clickmoney.rest.model.response.RedeemCouponResponse;
import com.velririo.clickmoney.screen.CommonLightActivity;
import com.velririo.clickmoney.screen.base.BaseSubscriber;
import com.velririo.clickmoney.util.CommonUtils;
import com.velririo.common.BaseLoadingFragment;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class CouponDetailFragment extends BaseLoadingFragment {

    private static final String KEY_F_NO = "key_fno";

    public static Intent getLaunchIntent(Context context, String fNo) {
        Intent intent = new Intent();
        intent.setClass(context, CommonLightActivity.class);
        intent.putExtra("key_title_res_id", R.string.title_exchange);
        intent.putExtra("key_fragment_name", CouponDetailFragment.class.getName());
        // getDetail reads this key from the fragment's arguments, not from the intent, so whatever
        // creates the fragment has to carry the value over.
        intent.putExtra(KEY_F_NO, fNo);
        return intent;
    }

    @BindView(R.id.button_use)
    Button buttonUse;

    @BindView(R.id.thumbnail)
    ImageView thumbnail;

    @BindView(R.id.item_name)
    TextView itemName;

    @BindView(R.id.gift_serial)
    TextView couponSerial;

    @BindView(R.id.gift_password)
    TextView couponPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_coupon_detail, container, false);
        ButterKnife.bind(this, view);
        // Hands the inflated view to the base loading fragment; its hideContent and displayContent
        // are called around the detail request.
        setupContentReference(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDetail();
    }

    private void getDetail() {
        RetrofitManager.getUserService().getCouponDetail(getAccessToken(), getArguments().getString(KEY_F_NO))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        hideContent(false);
                    }
                })
                .subscribe(new BaseSubscriber<GetCouponDetailResponse>(this, false) {
                    @Override
                    protected void onSuccess(GetCouponDetailResponse response) {
                        setupDetail(response.coupon);
                    }
                });
    }

    private void setupDetail(Coupon coupon) {
        // A missing coupon leaves the views unfilled, but displayContent below still runs.
        if (coupon != null) {
            itemName.setText(coupon.name);
            couponSerial.setText(coupon.serial);
            couponPassword.setText(coupon.password);
            if (!TextUtils.isEmpty(coupon.imgUrl)) {
                Picasso.with(getActivity()).load(coupon.imgUrl).into(thumbnail);
            }

            // A used coupon disables the button and relabels it, so no second redeem can be
            // started from this screen.
            if (coupon.isUsed()) {
                buttonUse.setEnabled(false);
                buttonUse.setText(R.string.text_used);
            } else {
                buttonUse.setEnabled(true);
                buttonUse.setText(R.string.action_use);
            }
        }
        displayContent();
    }

    @OnClick(R.id.button_use)
    protected void onUseButtonClicked() {
        // Takes its inputs from the text views rather than from the Coupon object, so it depends
        // on setupDetail having filled them.
        doRedeem(couponSerial.getText().toString(), couponPassword.getText().toString(), itemName.getText().toString());
    }

    private void doRedeem(String serial, String password, final String title) {
        showProgressDialog(true);
        RetrofitManager.getUserService().redeemCoupon(getAccessToken(), serial, password, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<RedeemCouponResponse>(this, true) {
                    @Override
                    protected void onSuccess(RedeemCouponResponse response) {
                        showSuccessDialog(response.beforeCount, response.afterCount, title, response.imgUrl);
                        // Posted whether or not the dialog appears: if the fragment has been
                        // detached, the dialog is skipped but the event still goes out.
                        EventBus.getDefault().post(new CouponUpgraded());
                        if (response.bonusCredit > 0) {
                            CommonUtils.sendGiftToastIntent(getActivity(), response.bonusCredit);
                        }
                    }
                });
    }

    private void showSuccessDialog(int beforeCount, int afterCount, String title, String imgUrl) {
        // Returns early when the fragment is no longer attached, because both the reload intent
        // and the dialog builder need the activity; in that case nothing is shown.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        CommonUtils.sendReloadUserIntent(getActivity());
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.text_upgrade_successfully)
                .titleGravity(GravityEnum.CENTER)
                .customView(R.layout.dialog_coupon_redeem_successfully, true)
                .positiveText(android.R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Pressing OK finishes the host activity, which ends this screen after a
                        // redeem.
                        getActivity().finish();
                    }
                }).build();

        final View contentView = dialog.getCustomView();

        // getCustomView can be null, and then the dialog shows only its title and OK button.
        if (contentView != null) {
            ((TextView) contentView.findViewById(R.id.title)).setText(title);

            final ImageView thumbnail = (ImageView) contentView.findViewById(android.R.id.icon);
            if (!TextUtils.isEmpty(imgUrl)) {
                Picasso.with(getActivity()).load(imgUrl).into(thumbnail);
            }

            ((TextView) contentView.findViewById(R.id.before_text)).setText(String.valueOf(beforeCount > 1000 ? (beforeCount / 1000) + "K" : String.valueOf(beforeCount)));
            ((TextView) contentView.findViewById(R.id.after_text)).setText(String.valueOf(afterCount > 1000 ? (afterCount / 1000) + "K" : String.valueOf(afterCount)));

        }

        dialog.show();
    }

}
