/*
 * Shows an offer's objectUrl page in a WebView whose JavaScript calls onComplete through the
 * bridge, and that call enables the next button. The goToShare flag decides what the button does.
 * When it is true, the button opens the Facebook share screen and finishes this one. When it is
 * false, the button submits the offer for review through Retrofit and RxJava, and on success a
 * dialog sets RESULT_OK for the caller and finishes. The pending submit subscription is the shared
 * state that onDestroy cleans up.
 */
package com.velririo.clickmoney.screen.mission.mix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.model.Base;
import com.velririo.clickmoney.model.MixOfferOperation;
import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.screen.CommonLightActivity;
import com.velririo.clickmoney.util.CommonUtils;
import com.velririo.clickmoney.util.PrefsHelper;
import com.velririo.common.BaseWebViewFragment;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MixOfferObjectWebViewFragment extends BaseWebViewFragment {

    private static final String KEY_MIX_OFFER_ITEM = "key_mix_offer";
    /**
     * Readers default this to true when it is absent, but getLaunchIntent always writes it.
     */
    private static final String KEY_GO_TO_SHARE_PAGE = "key_go_to_share";

    protected Button mButton;

    private Subscription mSubmitSubscription;

    /**
     * This overload passes false, so it leads to the submit-for-review path rather than the share
     * screen.
     */
    public static Intent getLaunchIntent(Context context, MixOfferOperation.MixOffer mixOffer) {
        return getLaunchIntent(context, mixOffer, false);
    }

    public static Intent getLaunchIntent(Context context, MixOfferOperation.MixOffer mixOffer,
                                         boolean goToShare) {
        Intent intent = new Intent(context, CommonLightActivity.class);
        intent.putExtra("key_fragment_name",
                MixOfferObjectWebViewFragment.class.getName());
        intent.putExtra("key_title_res_id", R.string.text_mission_detail);
        intent.putExtra(KEY_MIX_OFFER_ITEM, mixOffer);
        // The page address is placed under key_url next to the offer itself.
        intent.putExtra("key_url", mixOffer.objectUrl);
        intent.putExtra(KEY_GO_TO_SHARE_PAGE, goToShare);

        return intent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_button_webview, container, false);
        mWebView = (WebView) root.findViewById(R.id.webview);
        mProgress = root.findViewById(R.id.progress);
        mButton = (Button) root.findViewById(R.id.btnNext);
        // Stays disabled until the page's script calls onComplete.
        mButton.setEnabled(false);

        // The bind attaches onNextButtonClicked to btnNext, while mButton is still found by hand
        // above.
        ButterKnife.bind(this, root);

        // Only the submit path changes the label; the share path keeps the layout's text.
        boolean goToShare = getArguments().getBoolean(KEY_GO_TO_SHARE_PAGE, true);
        if (!goToShare) {
            mButton.setText(R.string.text_submit_review);
        }

        return root;
    }

    /**
     * Returns the bridge object, whose onComplete method the page's JavaScript calls.
     */
    @Override
    protected Object getJavaInterface() {
        return new MixOfferObjectWebViewFragment.JavaScriptInterface(getActivity());
    }

    /**
     * JavascriptInterface methods run on the WebView's own background thread, so enabling the
     * button is posted to the UI thread.
     */
    protected void onMissionStepComplete() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mButton.setEnabled(true);
            }
        });
    }

    @OnClick(R.id.btnNext)
    protected void onNextButtonClicked() {
        // The arguments are read again on each click; a missing offer makes the click do nothing.
        MixOfferOperation.MixOffer mixOfferItem = getArguments().getParcelable(KEY_MIX_OFFER_ITEM);
        boolean goToShare = getArguments().getBoolean(KEY_GO_TO_SHARE_PAGE, true);

        if (mixOfferItem != null) {
            if (goToShare) {
                startFbSharePage(mixOfferItem);
                // Finishing here means going back from the share screen does not return to this
                // page.
                getActivity().finish();
            } else {
                submitResult(mixOfferItem);
            }
        }
    }

    private void startFbSharePage(MixOfferOperation.MixOffer mixOfferItem) {
        startActivity(MixOfferFbShareFragment.getLaunchIntent(getActivity(), mixOfferItem));
    }

    /**
     * The request runs on the io scheduler and its result is delivered on the main thread. The
     * progress dialog is dismissed in both onNext and onError, and the subscription is kept so
     * onDestroy can cancel it.
     */
    private void submitResult(MixOfferOperation.MixOffer mixOfferItem) {
        final Dialog dialog = CommonUtils.getIndeterminatedProgressDialog(getActivity());
        dialog.show();

        mSubmitSubscription = RetrofitManager
                .getMissionService()
                .completeMixOffer(PrefsHelper.getAccessToken(getActivity()), mixOfferItem.no)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Base>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dialog.dismiss();
                        Toast.makeText(getActivity(), R.string.toast_error_network, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Base base) {
                        dialog.dismiss();

                        if (base != null) {
                            // A Base whose success() is false shows the server's reason, and a
                            // null Base falls back to the network error toast.
                            if (base.success()) {
                                showSubmitSuccessfullyDialog();
                            } else {
                                Toast.makeText(getActivity(), base.getReason(),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), R.string.toast_error_network,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Unsubscribing stops a pending submit from calling back into a destroyed fragment.
        if (mSubmitSubscription != null) {
            mSubmitSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    private void showSubmitSuccessfullyDialog() {
        new MaterialDialog.Builder(getActivity())
                .content(R.string.text_mission_submit_review)
                .positiveText(android.R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // RESULT_OK is set only after the user confirms the success dialog, so the
                        // caller sees it only for a submit that succeeded.
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                })
                .show();
    }

    /**
     * The class is an inner class so that it can reach the fragment's onMissionStepComplete.
     */
    public class JavaScriptInterface {
        Activity activity;

        JavaScriptInterface(Activity act) {
            activity = act;
        }

        /**
         * Without this annotation the method would not be callable from the page's JavaScript on
         * current Android versions.
         */
        @JavascriptInterface
        public void onComplete() {
            // callback from javascript code
            onMissionStepComplete();
        }
    }
}
