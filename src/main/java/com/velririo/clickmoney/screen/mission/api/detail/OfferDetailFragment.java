/*
 * Shows one offer's details (title, thumbnail, daily steps, and an action button with its
 * explanation and an optional countdown) and carries out the device-side actions the presenter
 * asks for. The fragment creates its OfferDetailPresenter in onCreate. It asks the presenter to
 * load the offer in onActivityCreated, on pull-to-refresh and on each CpaMissionComplete event.
 * The presenter answers through setupDetail, which asks the presenter back for a button state, and
 * that lands in one of the setState methods. Button clicks go to the presenter, which may then
 * call the permission, store, launch, dialog, timer and service methods here. The EventBus
 * registration and the countdown timer are released in onDestroy.
 */
package com.velririo.clickmoney.screen.mission.api.detail;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velririo.clickmoney.MissionHelperService;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.event.CpaMissionComplete;
import com.velririo.clickmoney.model.CpaMission;
import com.velririo.clickmoney.model.MissionList;
import com.velririo.clickmoney.screen.CommonLightActivity;
import com.velririo.clickmoney.util.CommonUtils;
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

/**
 * Offer detail display fragment.
 */
public class OfferDetailFragment extends BasePullRefreshFragment implements OfferDetailContract.View {
    /**
     * onActivityCreated reads the offer number from getArguments() under this key, so the number
     * must reach the fragment's arguments there.
     */
    private static final String KEY_OFFER_NO = "key_offer_no";

    /**
     * Builds an explicit intent for the shared host activity with the screen title resource, this
     * fragment's class name and the offer number as extras.
     */
    public static Intent getLaunchIntent(Context context, String offerNo) {
        Intent intent = new Intent();
        intent.setClass(context, CommonLightActivity.class);
        intent.putExtra("key_title_res_id", R.string.text_mission_detail);
        intent.putExtra("key_fragment_name", OfferDetailFragment.class.getName());
        intent.putExtra(KEY_OFFER_NO, offerNo);
        return intent;
    }

    // Offer thumbnail
    @BindView(android.R.id.icon)
    public ImageView ivImage;

    // Offer title
    @BindView(R.id.title)
    public TextView tvTitle;

    /**
     * Countdown label and value; showReservedTime always toggles both together, and only
     * setCountDownTimer makes them visible.
     */
    @BindView(R.id.reservedTimeTitle)
    public View vReservedTimeTitle;
    @BindView(R.id.reservedTime)
    public TextView tvReservedTime;

    /**
     * The single action button; the setState methods set its text and enabled flag, and its click
     * goes to the presenter.
     */
    @BindView(R.id.button)
    public Button mButton;

    /**
     * Holds one inflated row per step plus dividers, rebuilt on each setupSteps call.
     */
    @BindView(R.id.stepsContainer)
    public ViewGroup mStepsContainer;

    /**
     * Holds the title/description pairs that explain the button's current action.
     */
    @BindView(R.id.desc_container)
    public ViewGroup mDescContainer;

    private OfferDetailContract.Presenter mPresenter;

    /**
     * Only the most recently started timer is held, and that is the one cancelTimer stops.
     */
    private CountDownTimer mCountDownTimer;

    /**
     * Set in onActivityCreated; used for every load and sent to the service in
     * scheduleCheckTopPkg.
     */
    private String mOfferNo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must exist before onActivityCreated, which starts the first load through
        // it.
        mPresenter = new OfferDetailPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mission_feature_detail, container, false);
        // Content starts hidden; setupDetail calls displayContent once the offer has been filled
        // in.
        setupContentReference(view);
        hideContent(false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getArguments() must be non-null here, or this line throws.
        mOfferNo = getArguments().getString(KEY_OFFER_NO);

        // Registration lets onEvent receive CpaMissionComplete; onDestroy unregisters, so the two
        // calls must stay paired.
        EventBus.getDefault().register(this);
        onRefresh();
    }

    /**
     * Set on every pause. The first resume after creation therefore skips the recompute, because
     * the initial load already sets the button.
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
            // Only the button state and text are recomputed from the presenter's current data; the
            // offer is not fetched again.
            mPresenter.setupButtonStateAndText();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stops a running countdown so its callbacks stop firing for a destroyed fragment.
        cancelTimer();
    }

    /**
     * EventBus delivers events here through the onEvent method-name convention. A completed
     * mission reloads the whole offer, including its steps and button.
     */
    public void onEvent(CpaMissionComplete event) {
        // reload when a mission completes
        onRefresh();
    }

    /**
     * Drag down to refresh content.
     */
    @Override
    public void onRefresh() {
        // The presenter's answer comes back through setupDetail, which also ends the refresh
        // indicator.
        mPresenter.getDetail(mOfferNo);
    }

    @Override
    public boolean isPackageInstalled(String packageName) {
        return Utils.isPackageInstalled(packageName, getActivity());
    }

    @Override
    public void setupDetail(MissionList.Offer offer, List<CpaMission.OfferSteps> steps) {
        // Title
        tvTitle.setText(offer.name);

        // Image
        if (!TextUtils.isEmpty(offer.thumbnail)) {
            // The thumbnail is loaded with corners rounded by 8 dp converted to pixels. An empty
            // or null url uses the bundled featured-mission icon instead.
            Picasso.with(getActivity())
                    .load(offer.thumbnail)
                    .transform(new RoundedTransformation(Utils.convertDpToPx(getActivity(), 8.0f), 0))
                    .into(ivImage);
        } else {
            ivImage.setImageResource(R.drawable.ic_mission_featured);
        }

        // Steps are built before the presenter is called back for the button state. Refreshing
        // stops and content is shown only after both.
        setupSteps(steps);

        // Button
        mPresenter.setupButtonStateAndText();

        setRefreshing(false);
        displayContent();
    }

    private void setupSteps(List<CpaMission.OfferSteps> steps) {
        // Null or empty steps hide the container entirely.
        if (steps == null || steps.isEmpty()) {
            mStepsContainer.setVisibility(View.GONE);
            return;
        }

        mStepsContainer.setVisibility(View.VISIBLE);
        // Old rows are cleared first because refreshes and mission-complete events rebuild into
        // the same container.
        mStepsContainer.removeAllViews();

        // first day mission
        if (steps.size() > 1 && steps.get(0).status == 0) {
            // With two or more steps and the first one ready (status 0), only day one is shown
            // plus a greyed placeholder for the rest. For example, 5 steps whose first status is 0
            // give two rows and one divider. A single ready step takes the full-list path instead.
            setupFirstStepsAndExtraItem(steps.get(0));
        } else {
            setupRealSteps(steps);
        }
    }

    /**
     * Shows the day-one step as an enabled row, then a divider, then one disabled row that stands
     * for days 2 to N with "+?" points.
     */
    private void setupFirstStepsAndExtraItem(CpaMission.OfferSteps steps) {
        // first day content=>Today
        View itemView = View.inflate(getActivity(), R.layout.cpa_item_cell, null);
        StepHolder stepHolder = new StepHolder(itemView);
        stepHolder.titleView.setText(steps.title);
        stepHolder.pointsView.setText("+" + steps.points);
        // The day label fills a resource pattern with the step's day number.
        stepHolder.dayView.setText(String.format(getString(R.string.text_day_no), steps.day));
        stepHolder.subtitleView.setText(getString(R.string.text_ready_to_go));
        stepHolder.setStateEnabled(true);

        mStepsContainer.addView(itemView);
        // divider
        View dividerView = View.inflate(getActivity(), R.layout.list_item_divider, null);
        mStepsContainer.addView(dividerView);

        // N day content
        View itemviewN = View.inflate(getActivity(), R.layout.cpa_item_cell, null);
        StepHolder stepHolderN = new StepHolder(itemviewN);
        stepHolderN.titleView.setText(R.string.text_cpa_item_more);
        stepHolderN.pointsView.setText("+?");
        stepHolderN.dayView.setText(R.string.text_day_2_to_n);
        stepHolderN.subtitleView.setText(R.string.text_not_start_yet);
        stepHolderN.setStateEnabled(false);

        mStepsContainer.addView(itemviewN);
    }

    private void setupRealSteps(List<CpaMission.OfferSteps> steps) {
        // Adds one row per step in list order, with a divider between consecutive rows. For
        // example, 3 steps give row, divider, row, divider, row.
        for (int index = 0; index < steps.size(); index++) {
            CpaMission.OfferSteps offerSteps = steps.get(index);
            View itemView = View.inflate(getActivity(), R.layout.cpa_item_cell, null);
            StepHolder stepHolder = new StepHolder(itemView);
            stepHolder.titleView.setText(offerSteps.title);
            stepHolder.pointsView.setText("+" + offerSteps.points);
            stepHolder.dayView.setText(String.format(getString(R.string.text_day_no), offerSteps.day));

            // Status picks the subtitle and the row colours. A status outside -2, -1, 0, 1 and 2
            // leaves both as inflated.
            switch (offerSteps.status) {
                case -2:
                    stepHolder.subtitleView.setText(getString(R.string.text_expired));
                    stepHolder.setStateEnabled(false);
                    break;

                // 代表尚未開始, 開始時間取得秒數
                case -1:
                    // A zero start time gets the generic not-started text instead of a remaining
                    // time.
                    if (offerSteps.startTime == 0) {
                        stepHolder.subtitleView.setText(R.string.text_not_start_yet);
                    } else {
                        // startTime is in seconds and is scaled to millis before subtracting now.
                        // A start 5,400 s away gives 5,400,000 ms, which is hour 1 with min 30
                        // left over, so the hour-and-minute text is used. A start 1,800 s away
                        // gives hour 0 and min 30, so the minutes-only text is used.
                        long millis = (offerSteps.startTime * 1000L) - System.currentTimeMillis();
                        long hour = TimeUnit.MILLISECONDS.toHours(millis);
                        long min = TimeUnit.MILLISECONDS.toMinutes(millis - TimeUnit.HOURS.toMillis(hour));

                        if (hour != 0) {
                            stepHolder.subtitleView.setText(String.format(getString(R.string.text_not_start_yet_hour_min), hour, min));
                        } else {
                            stepHolder.subtitleView.setText(String.format(getString(R.string.text_not_start_yet_min), min));
                        }
                    }
                    stepHolder.setStateEnabled(false);
                    break;

                // 可執行
                case 0:
                    stepHolder.subtitleView.setText(getString(R.string.text_ready_to_go));
                    stepHolder.setStateEnabled(true);
                    break;

                // done, 審核過程中
                case 2:
                    stepHolder.subtitleView.setText(getString(R.string.text_in_review));
                    // A step under review keeps enabled colours, unlike done or expired steps.
                    stepHolder.setStateEnabled(true);
                    break;

                // 已完成
                case 1:
                    stepHolder.subtitleView.setText(getString(R.string.text_done));
                    stepHolder.setStateEnabled(false);
                    break;
            }

            mStepsContainer.addView(itemView);

            if (index < steps.size() - 1) {
                View dividerView = View.inflate(getActivity(), R.layout.list_item_divider, null);
                mStepsContainer.addView(dividerView);
            }
        }
    }

    /**
     * Offer can be taken: hides the countdown, shows a caution and an explanation of taking, and
     * enables the take button.
     */
    @Override
    public void setStateCanTake() {
        showReservedTime(false);
        mDescContainer.setVisibility(View.VISIBLE);
        mDescContainer.removeAllViews();
        mDescContainer.addView(getButtonDescriptionView(R.string.text_caution,
                R.string.description_mission_first_download_only));
        mDescContainer.addView(getButtonDescriptionView(R.string.text_take_mission,
                R.string.description_take_mission));
        mButton.setEnabled(true);
        mButton.setText(R.string.text_take_mission);
    }

    @Override
    public void setStateExecutable() {
        // Executable and download leave the countdown views unchanged, so a running countdown
        // stays visible in these states.
        mDescContainer.setVisibility(View.VISIBLE);
        mDescContainer.removeAllViews();
        mDescContainer.addView(getButtonDescriptionView(R.string.text_execute,
                R.string.description_execute_mission));
        mButton.setText(R.string.text_execute);
        mButton.setEnabled(true);
    }

    @Override
    public void setStateNotStartedYet() {
        showReservedTime(false);
        mDescContainer.setVisibility(View.VISIBLE);
        mDescContainer.removeAllViews();
        mDescContainer.addView(getButtonDescriptionView(R.string.text_execute,
                R.string.text_not_start_yet));
        mButton.setEnabled(false);
        mButton.setText(R.string.text_execute);
    }

    @Override
    public void setStateDownload() {
        mDescContainer.setVisibility(View.VISIBLE);
        mDescContainer.removeAllViews();
        mDescContainer.addView(getButtonDescriptionView(R.string.text_download,
                R.string.description_app_uninstalled));
        mButton.setText(getString(R.string.text_download));
        mButton.setEnabled(true);
    }

    @Override
    public void setStateDone() {
        showReservedTime(false);
        // Descriptions are removed, but the panel's visibility is left as it was.
        mDescContainer.removeAllViews();
        mButton.setEnabled(false);
        mButton.setText(R.string.text_done);
    }

    @Override
    public void setStateUnknown() {
        showReservedTime(false);
        // INVISIBLE keeps the panel's space, and its previous children are not removed.
        mDescContainer.setVisibility(View.INVISIBLE);
        mButton.setEnabled(false);
        mButton.setText(R.string.text_take_mission);
    }

    /**
     * Not part of the contract; its only caller in this file is the countdown's onFinish.
     */
    public void setStatusExpired() {
        mDescContainer.setVisibility(View.VISIBLE);
        mDescContainer.removeAllViews();
        mDescContainer.addView(getButtonDescriptionView(R.string.text_expired,
                R.string.description_mission_expired));
        mButton.setEnabled(false);
        mButton.setText(R.string.text_expired);
    }

    @Override
    public void setStateOutOfStock() {
        showReservedTime(false);
        mDescContainer.setVisibility(View.VISIBLE);
        mDescContainer.removeAllViews();
        mDescContainer.addView(getButtonDescriptionView(R.string.text_out_of_stock, R.string.description_mission_out_of_stock));
        mButton.setEnabled(false);
        mButton.setText(R.string.text_out_of_stock);
    }

    /**
     * Inflates a fresh two-line item from a title and a description resource for the caller to add
     * to mDescContainer.
     */
    private View getButtonDescriptionView(int titleRes, int desRes) {
        View view = View.inflate(getActivity(), R.layout.item_two_line_text, null);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        TextView contentView = (TextView) view.findViewById(R.id.content);
        titleView.setText(titleRes);
        contentView.setText(desRes);
        return view;
    }

    @OnClick(R.id.button)
    protected void onButtonClicked() {
        mPresenter.handleButtonClicked();
    }

    private void showReservedTime(boolean show) {
        vReservedTimeTitle.setVisibility(show ? View.VISIBLE : View.GONE);
        tvReservedTime.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setCountDownTimer(long endTimeSec) {
        showReservedTime(true);
        // endTimeSec is absolute time in seconds, so an end 90 s away gives 90,000 ms remaining. A
        // past end gives a non-positive duration, for which CountDownTimer calls onFinish at once
        // when started.
        long millis = (endTimeSec * 1000) - System.currentTimeMillis();
        final DateFormat sdf = new SimpleDateFormat(getString(R.string.text_mm_ss), Locale.getDefault());
        // UTC formatting treats the remaining millis as an offset from the epoch. This keeps
        // 90,000 ms at one minute thirty instead of shifting it by the device's zone offset.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Ticks once per second with the time left, and finishes by switching the screen to the
        // expired state.
        mCountDownTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Callbacks can arrive after the fragment loses its activity or is detached, so
                // they return without touching views.
                if (getActivity() == null || isDetached()) return;
                tvReservedTime.setText(sdf.format(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                if (getActivity() == null || isDetached()) return;
                setStatusExpired();
            }
        };

        mCountDownTimer.start();
    }

    @Override
    public void cancelTimer() {
        // Hides the countdown even when no timer was ever started; the cancelled timer stays in
        // the field.
        showReservedTime(false);
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    @Override
    public void launchGooglePlayPage(String packageName) {
        try {
            // The market: scheme is tried first. If no activity handles it, the same package page
            // opens over https.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    @Override
    public void showTakeSuccessfullyDialog() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.title_mission_taken_successfully)
                .content(R.string.content_mission_taken_successfully)
                .positiveText(android.R.string.yes)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The url is read from the presenter's current offer when the button is
                        // pressed, not when the dialog is built.
                        startMission(mPresenter.getCurrentOffer().url);
                    }
                })
                .show();
    }

    /**
     * An empty or null url shows a not-started toast; a failure to launch the ACTION_VIEW intent
     * shows a no-browser toast.
     */
    private void startMission(String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(url));
            try {
                startActivity(browserIntent);
            } catch (final Exception e) {
                Toast.makeText(getActivity(), R.string.error_toast_no_browser, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), R.string.toast_error_mission_not_started, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void handleSystemAlertPermission() {
        // Without the overlay permission the user is sent to the settings dialog instead; with it,
        // the presenter executes the mission immediately.
        boolean drawOverAppsPermissionGranted = Settings.canDrawOverlays(getActivity());
        if (!drawOverAppsPermissionGranted) {
            showAccessRequiredDialog();
        } else {
            mPresenter.executeMission();
        }
    }

    @Override
    public void showAccessRequiredDialog() {
        // cancelable(false) disables dismissal by back press or outside touch, so the user must
        // pick settings or cancel.
        new MaterialDialog.Builder(getActivity())
                .content(R.string.dialog_content_overlay_window_required)
                .positiveText(R.string.dialog_button_go_settings_page)
                .negativeText(android.R.string.cancel)
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // A package: uri opens the overlay settings for this app only. Devices
                        // without that screen get a short toast instead.
                        final Intent intent =
                                new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse(
                                        "package:" + getActivity().getPackageName()));
                        try {
                            startActivity(intent);
                        } catch (final ActivityNotFoundException e) {
                            showToast("activity not found");
                        }
                    }
                })
                .show();
    }

    @Override
    public boolean shouldUseSystemAlertPermission() {
        // True on API 25 and newer, false below it.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1;
    }

    @Override
    public void startTargetApp(String packageName) {
        // getLaunchIntentForPackage returns null when the package has no launchable activity. In
        // that case no app starts and the network-error toast is shown.
        Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // We found the activity now start the activity
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            CommonUtils.showToast(R.string.toast_error_network, getActivity());
        }
    }

    @Override
    public void scheduleCheckTopPkg(String packageName, long requiredSec, String toastMsg, String hash, String factory, String dayNo, String offerName) {
        // setClass makes the intent explicit, so it goes to MissionHelperService in this app; the
        // action string names the job.
        Intent intent = new Intent("com.velririo.clickmoney.mission.CHECK_PKG");
        intent.setClass(getActivity(), MissionHelperService.class);
        // package name
        intent.putExtra("key_package_name", packageName);
        // required sec for executing mission
        intent.putExtra("key_required_sec", requiredSec);
        // toast msg after mission done
        if (!TextUtils.isEmpty(toastMsg)) {
            // An empty message is left out, so the service sees no toast extra rather than an
            // empty string.
            intent.putExtra("key_toast_msg", toastMsg);
        }
        // hash
        intent.putExtra("key_hash", hash);
        // mission factory
        intent.putExtra("key_factory", factory);
        // mission day no
        intent.putExtra("offer_day_no", dayNo);
        // not retried yet
        intent.putExtra("key_retried", false);
        // show msg after complete
        intent.putExtra("key_show_msg", true);
        // offer no
        intent.putExtra("key_offer_no", mOfferNo);
        // offer name
        intent.putExtra("key_offer_name", offerName);

        // The offer number sent is the fragment's own mOfferNo, not a parameter. Every call here
        // sends retried as false and show-message as true.
        getActivity().startService(intent);
    }

    /**
     * Row holder for one step; ButterKnife.bind fills its fields through the matching binding
     * class and fails if a view is missing.
     */
    static class StepHolder {
        @BindView(R.id.label_day)
        TextView dayView;
        @BindView(android.R.id.text1)
        TextView titleView;
        @BindView(android.R.id.text2)
        TextView subtitleView;
        @BindView(R.id.credits)
        TextView pointsView;

        StepHolder(View view) {
            ButterKnife.bind(this, view);
        }

        /**
         * Enabled rows use dark day and title text, a grey subtitle and red points; disabled rows
         * draw all four in one grey. All colours are resolved from the row's own context.
         */
        void setStateEnabled(boolean enabled) {
            int color = ContextCompat.getColor(titleView.getContext(), R.color.text_dark_05);
            int iconColor = ContextCompat.getColor(titleView.getContext(), R.color.grey_06);
            int subtitleColor = ContextCompat.getColor(titleView.getContext(), R.color.text_grey_04);
            int darkColor = ContextCompat.getColor(titleView.getContext(), R.color.red_01);
            dayView.setTextColor(enabled ? color : iconColor);
            titleView.setTextColor(enabled ? color : iconColor);
            subtitleView.setTextColor(enabled ? subtitleColor : iconColor);
            pointsView.setTextColor(enabled ? darkColor : iconColor);
        }
    }
}
