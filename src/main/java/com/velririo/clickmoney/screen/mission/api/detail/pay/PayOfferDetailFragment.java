/*
 * Shows one pay offer. getLaunchIntent opens it inside a shared host activity with the offer
 * number as an extra. onActivityCreated reads that number back and asks the presenter for the
 * detail, and setupDetail fills the title, image and first step before asking the presenter to set
 * the button. The presenter then calls back into the setState methods, each of which rewrites the
 * description container and the button, and into setCountDownTimer for the deadline.
 * Pull-to-refresh and a CpaMissionComplete event reload the whole detail, while resuming after a
 * pause re-evaluates only the button.
 */
package com.velririo.clickmoney.screen.mission.api.detail.pay;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.event.CpaMissionComplete;
import com.velririo.clickmoney.model.CpaMission;
import com.velririo.clickmoney.model.MissionList;
import com.velririo.clickmoney.screen.CommonLightActivity;
import com.velririo.clickmoney.screen.mission.api.PaymentVerifySubmitActivity;
import com.velririo.common.BasePullRefreshFragment;
import com.velririo.common.Utils;
import com.velririo.common.transform.RoundedTransformation;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class PayOfferDetailFragment extends BasePullRefreshFragment implements PayOfferDetailContract.View {

    private static final String KEY_OFFER_NO = "key_offer_no";

    /**
     * The host CommonLightActivity receives the title resource and this fragment's class name as
     * extras, alongside the offer number that onActivityCreated reads back.
     */
    public static Intent getLaunchIntent(Context context, String offerNo) {
        Intent intent = new Intent();
        intent.setClass(context, CommonLightActivity.class);
        intent.putExtra("key_title_res_id", R.string.text_mission_detail);
        intent.putExtra("key_fragment_name", PayOfferDetailFragment.class.getName());
        intent.putExtra(KEY_OFFER_NO, offerNo);
        return intent;
    }

    private PayOfferDetailContract.Presenter mPresenter;
    private String mOfferNo;

    @BindView(android.R.id.icon)
    public ImageView ivImage;

    @BindView(R.id.title)
    public TextView tvTitle;

    @BindView(R.id.missionDescription)
    public TextView tvMissionDescription;

    @BindView(R.id.button)
    public Button mButton;

    @BindView(R.id.desc_container)
    public ViewGroup mDescContainer;

    @BindView(R.id.reservedTime)
    public TextView tvReservedTime;

    @BindView(R.id.reservedTimeTitle)
    public View vReservedTimeTitle;

    @BindView(R.id.points)
    public TextView tvPoints;

    /**
     * Holds the most recently started timer so that cancelTimer, and through it onDestroy, can
     * stop it. It is null until the first countdown.
     */
    private CountDownTimer mCountDownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPresenter = new PayOfferDetailPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay_mission_detail, container, false);
        setupContentReference(view);
        // Content is hidden here while loading; setupDetail calls displayContent once the detail
        // arrives.
        hideContent(false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mOfferNo = getArguments().getString(KEY_OFFER_NO);

        // Registered here and unregistered in onDestroy, so a CpaMissionComplete event refreshes
        // the detail in between.
        EventBus.getDefault().register(this);

        mPresenter.getDetail(mOfferNo);
    }

    /**
     * Set on every pause, so the first resume after a pause re-evaluates the button, for example
     * after the target app was installed while the user was away. The initial resume skips this
     * because the flag starts false.
     */
    boolean reloadNextTime = false;

    @Override
    public void onPause() {
        super.onPause();

        reloadNextTime = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (reloadNextTime) {
            reloadNextTime = false;
            mPresenter.setupButtonStateAndText();
        }
    }

    @Override
    public void onRefresh() {
        mPresenter.getDetail(mOfferNo);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stopping the timer here keeps its callbacks from firing after the fragment is destroyed.
        cancelTimer();
    }

    public void onEvent(CpaMissionComplete complete) {
        onRefresh();
    }

    @Override
    public void setupDetail(MissionList.Offer offer, List<CpaMission.OfferSteps> stepsList) {
        tvTitle.setText(offer.name);
        // Without a thumbnail, the default featured icon is shown. The rounded corner radius is 8
        // dp converted to pixels.
        if (!TextUtils.isEmpty(offer.thumbnail)) {
            Picasso.with(getActivity())
                    .load(offer.thumbnail)
                    .transform(new RoundedTransformation(Utils.convertDpToPx(getActivity(), 8), 0))
                    .into(ivImage);
        } else {
            ivImage.setImageResource(R.drawable.ic_mission_featured);
        }

        setupSteps(stepsList);

        // The presenter picks the button state from the offer it already stored; only then does
        // the refresh indicator stop and the content appear.
        mPresenter.setupButtonStateAndText();
        setRefreshing(false);
        displayContent();
    }

    private void setupSteps(List<CpaMission.OfferSteps> stepsList) {
        // Only the first step is used: its points fill the points label, and its title fills the
        // description format together with the offer name. An empty list throws
        // IndexOutOfBoundsException here.
        tvPoints.setText(String.valueOf(stepsList.get(0).points));
        tvMissionDescription.setText(String.format(
                getString(R.string.description_in_app_purchase),
                mPresenter.getCurrentOffer().name,
                stepsList.get(0).title));
    }

    @Override
    public boolean isPackageInstalled(String targetApp) {
        return Utils.isPackageInstalled(targetApp, getActivity());
    }

    @Override
    public void launchGooglePlayPage(String targetApp) {
        try {
            // try to launch by market://
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + targetApp)));
        } catch (ActivityNotFoundException anfe) {
            // Reached when no installed app handles the market scheme; the same package id is then
            // opened as a web store page.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + targetApp)));
        }
    }

    private void showReservedTime(boolean visible) {
        vReservedTimeTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
        tvReservedTime.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setCountDownTimer(long expireTime) {
        showReservedTime(true);
        // expireTime is in epoch seconds, and the remaining time is its millisecond value minus
        // now. For example, an expireTime 3,725 s after now gives 3,725,000 ms. onTick then shows
        // hours as 1 before the formatted remainder, so a minutes-and-seconds pattern yields
        // 1:02:05.
        long currentTime = System.currentTimeMillis();
        long expireTimeMillis = TimeUnit.SECONDS.toMillis(expireTime);
        long countDownMillis = expireTimeMillis - currentTime;

        final DateFormat formatter = new SimpleDateFormat(getString(R.string.text_mm_ss), Locale.getDefault());
        // UTC keeps the formatter from shifting the remaining duration by the device's offset,
        // since those millis are formatted as an instant after the epoch.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Ticks once per second. A remaining time of zero or less makes CountDownTimer call
        // onFinish right after start, which marks the offer expired.
        mCountDownTimer = new CountDownTimer(countDownMillis, 1 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // fragment may be detached before timer cancelled
                if (getActivity() != null && !isDetached()) {
                    long hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
                    String mmss = formatter.format(millisUntilFinished);
                    tvReservedTime.setText(hours > 0 ? hours + ":" + mmss : mmss);
                }
            }

            @Override
            public void onFinish() {
                // fragment may be detached before timer cancelled
                if (getActivity() != null && !isDetached()) {
                    setStatusExpired();
                }
            }
        }.start();
    }

    @Override
    public void cancelTimer() {
        // The reserved-time views are hidden even when no timer has been created, so the countdown
        // area is cleared either way.
        showReservedTime(false);
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    @Override
    public void setStateInReview() {
        showReservedTime(false);
        mDescContainer.setVisibility(View.VISIBLE);
        View view = getButtonDescriptionView(R.string.text_in_review, R.string.description_pay_offer_in_review);
        mDescContainer.removeAllViews();
        mDescContainer.addView(view);
        mButton.setEnabled(false);
        mButton.setText(R.string.text_in_review);
    }

    @Override
    public void setStateCanTake() {
        showReservedTime(false);
        mDescContainer.setVisibility(View.VISIBLE);
        View view = getButtonDescriptionView(R.string.text_notice_items, R.string.description_take_mission);
        mDescContainer.removeAllViews();
        mDescContainer.addView(view);
        mButton.setEnabled(true);
        mButton.setText(R.string.text_take_mission);
    }

    /**
     * Unlike the in-review, can-take, done and out-of-stock states, executable and download leave
     * the reserved-time views as they are, so a running countdown stays visible.
     */
    @Override
    public void setStateExecutable() {
        mDescContainer.setVisibility(View.VISIBLE);
        View view = getButtonDescriptionView(R.string.text_submit_review, R.string.description_submit_review);
        mDescContainer.removeAllViews();
        mDescContainer.addView(view);
        mButton.setText(R.string.text_submit_review);
        mButton.setEnabled(true);
    }

    @Override
    public void setStateDownload() {
        mDescContainer.setVisibility(View.VISIBLE);
        View view = getButtonDescriptionView(R.string.text_download, R.string.description_app_uninstalled);
        mDescContainer.removeAllViews();
        mDescContainer.addView(view);
        mButton.setText(getString(R.string.text_download));
        mButton.setEnabled(true);
    }

    @Override
    public void setStateDone() {
        showReservedTime(false);
        // Done removes the description but leaves the container's visibility as it was.
        mDescContainer.removeAllViews();
        mButton.setEnabled(false);
        mButton.setText(R.string.text_done);
    }

    @Override
    public void setStateUnknown() {
        showReservedTime(false);
        // INVISIBLE keeps the container's space; the states that add a description make it visible again.
        mDescContainer.setVisibility(View.INVISIBLE);
        mButton.setEnabled(false);
        mButton.setText(R.string.text_take_mission);
    }

    /**
     * Called only from the timer's onFinish. It is not part of the contract, and the offer status
     * held by the presenter is not changed.
     */
    private void setStatusExpired() {
        mDescContainer.setVisibility(View.VISIBLE);
        mDescContainer.removeAllViews();
        mDescContainer.addView(getButtonDescriptionView(R.string.text_expired, R.string.description_mission_expired));
        mButton.setEnabled(false);
        mButton.setText(R.string.text_expired);
    }

    @Override
    public void setStateOutOfStock() {
        showReservedTime(false);
        mDescContainer.removeAllViews();
        mDescContainer.setVisibility(View.VISIBLE);
        mDescContainer.addView(getButtonDescriptionView(R.string.text_out_of_stock, R.string.description_mission_out_of_stock));
        mButton.setEnabled(false);
        mButton.setText(R.string.text_out_of_stock);
    }

    private View getButtonDescriptionView(int title, int content) {
        // Inflated without a parent, so it gets its layout params when added to the container.
        // Each setter that adds a description first removes the previous one, so at most one is
        // shown.
        View view = View.inflate(getActivity(), R.layout.item_two_line_text, null);
        TextView tvTitle = view.findViewById(R.id.title);
        TextView tvContent = view.findViewById(R.id.content);
        tvTitle.setText(title);
        tvContent.setText(content);
        return view;
    }

    @OnClick(R.id.button)
    protected void onButtonClicked() {
        mPresenter.handleButtonClicked();
    }

    @Override
    public void startPaymentVerifyActivity(String offerNo) {
        // An empty offer number starts nothing.
        if (!TextUtils.isEmpty(offerNo)) {
            Intent intent = new Intent(getActivity(), PaymentVerifySubmitActivity.class);
            // The verify activity receives the offer number under the same extra key that this
            // fragment's launch intent uses.
            intent.putExtra(KEY_OFFER_NO, offerNo);
            startActivity(intent);
        }
    }

    @Override
    public void showDownloadNoticeDialog() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.text_have_not_download_yet)
                .content(R.string.text_download_at_google_play)
                .positiveText(R.string.dialog_button_migrate_positive)
                .negativeText(android.R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The package name is read from the presenter when the button is pressed,
                        // not when the dialog is built.
                        launchGooglePlayPage(mPresenter.getCurrentOffer().packageName);
                    }
                })
                .show();
    }
}
