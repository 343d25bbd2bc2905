/*
 * First step of phone verification: the user enters a country code and a number. The send button
 * checks them, disables itself behind a 180-second countdown, and asks the server to text a code.
 * When the server answers with status 1, SmsVerifyInputFragment is opened for a result. If that
 * screen returns RESULT_OK, this fragment's host activity also finishes with RESULT_OK, which
 * passes the success one level up. The country code is prefilled from the SIM country, and
 * mCountDownTimer is shared between the click handler and onDestroy.
 */
package com.velririo.clickmoney.screen.auth.sms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velririo.clickmoney.Application;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.model.Base;
import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.screen.CommonLightActivity;
import com.velririo.clickmoney.screen.base.BaseSubscriber;
import com.velririo.clickmoney.util.CommonUtils;
import com.velririo.clickmoney.util.PrefsHelper;
import com.velririo.common.BaseFragment;
import com.rengwuxian.materialedittext.MaterialEditText;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SmsVerifyFragment extends BaseFragment {
    /**
     * Status values from sendSmsVerifyPhone, checked in doSendSms alongside the success value 1.
     */
    public static final int STATUS_CODE_SEND_SMS_TOO_OFTEN = -2;
    public static final int STATUS_CODE_PHONE_IN_USED = -3;

    /**
     * Lets onActivityResult tell the input screen's result apart from other requests.
     */
    private static final int REQUEST_CODE_INPUT = 200;

    @BindView(R.id.number)
    MaterialEditText numberEdit;
    @BindView(R.id.code)
    MaterialEditText codeEdit;
    @BindView(R.id.send_button)
    Button sendButton;

    /**
     * Holds the running resend countdown so onDestroy can cancel it. It is replaced on each
     * accepted send, and the button stays disabled while it runs, so two timers never overlap.
     */
    CountDownTimer mCountDownTimer;

    /**
     * Builds an intent for CommonLightActivity that carries this fragment's class name and its
     * title resource.
     */
    public static Intent getLaunchIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, CommonLightActivity.class);
        intent.putExtra("key_title_res_id", R.string.title_sms_verify);
        intent.putExtra("key_fragment_name", SmsVerifyFragment.class.getName());
        return intent;
    }

    /**
     * Reads the SIM country ISO in upper case and scans R.array.CountryCodes rows shaped "dialing
     * code,ISO". It returns the first field of the first row whose trimmed second field matches.
     * For example, SIM "gb" becomes "GB", which matches row "44,GB" and returns "44". It returns
     * an empty string when no row matches, and each row needs a comma or fields[1] throws.
     */
    public static String GetCountryZipCode(Context context){
        String CountryID="";
        String CountryZipCode="";

        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        CountryID= manager.getSimCountryIso().toUpperCase();
        String[] countryCodes=context.getResources().getStringArray(R.array.CountryCodes);
        for(String row:countryCodes){
            String[] fields=row.split(",");
            if(fields[1].trim().equals(CountryID.trim())){
                CountryZipCode=fields[0];
                break;
            }
        }
        return CountryZipCode;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sms_verify, container, false);
        ButterKnife.bind(this, v);
        // The watcher inserts separators as the user types, so the text read back later may
        // contain them.
        numberEdit.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An empty result means no row matched, in which case the fixed code 886 is used instead.
        String regionCodeByTm = GetCountryZipCode(getActivity());
        if (!TextUtils.isEmpty(regionCodeByTm)) {
            codeEdit.setText(regionCodeByTm);
        } else {
            codeEdit.setText("886");
        }
        if (getActivity() != null) {
            Tracker mTracker = ((Application) getActivity().getApplication()).getTracker();
            mTracker.setScreenName("簡訊認證");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops onTick and onFinish from touching sendButton after the fragment is gone.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    @OnClick(R.id.send_button)
    protected void onSendButtonClicked() {
        String code = codeEdit.getText().toString();
        String number = numberEdit.getText().toString();
        // The number is built before validation but only used once both parts are non-empty. For
        // example, code "44" and number "2079" give "+442079".
        String phoneNumber = "+" + code + number;

        if (TextUtils.isEmpty(code)) {
            CommonUtils.showToast(getString(R.string.toast_error_please_input_country_code), getActivity());
        } else if (TextUtils.isEmpty(number)) {
            CommonUtils.showToast(getString(R.string.toast_error_please_input_phone_number), getActivity());
        } else {
            // A number that fails this check is only logged. The user sees no message and the
            // button stays enabled.
            if (PhoneNumberUtils.isWellFormedSmsAddress(phoneNumber)) {
                // The button is re-enabled only by onFinish after 180000 ms, even if the request
                // fails. Each 1000 ms tick shows whole seconds left, so 95400 ms displays "95".
                sendButton.setEnabled(false);

                mCountDownTimer = new CountDownTimer(180000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        sendButton.setText(String.format(getString(R.string.text_sec_to_send_again), String.valueOf(millisUntilFinished / 1000)));
                    }

                    @Override
                    public void onFinish() {
                        sendButton.setText(getString(R.string.text_action_resend));
                        sendButton.setEnabled(true);
                    }
                }.start();

                // The request is sent after the timer starts, whatever the outcome.
                doSendSms(phoneNumber);
            } else {
                Log.e("magic", "failed");
            }
        }
    }

    /**
     * 送出簡訊認證
     *
     * @param phoneNumber
     */
    private void doSendSms(String phoneNumber) {
        showProgressDialog(true);
        // The request is made on the io scheduler, and results come back on the main thread so the
        // toasts and startActivity can run there.
        RetrofitManager.getUserService()
                .sendSmsVerifyPhone(PrefsHelper.getAccessToken(getActivity()), phoneNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<Base>(this, true) {
                    @Override
                    protected void onSuccess(Base responseBase) {
                        // Known statuses map to fixed toasts, and any other value shows the
                        // server's reason text.
                        if (responseBase.getStatus() == 1) {//STATUS_CODE_OK
                            showInputActivity();
                        } else if (responseBase.getStatus() == STATUS_CODE_SEND_SMS_TOO_OFTEN) {
                            showToast(R.string.toast_send_sms_too_often);
                        } else if (responseBase.getStatus() == STATUS_CODE_PHONE_IN_USED) {
                            showToast(R.string.toast_send_sms_phone_in_use);
                        } else {
                            showToast(responseBase.getReason());
                        }
                    }
                });
    }

    protected void showInputActivity() {
        Intent inputIntent = new Intent();
        inputIntent.setClass(getActivity(), CommonLightActivity.class);
        inputIntent.putExtra("key_enable_swipe_back", false);
        inputIntent.putExtra("key_title_res_id", R.string.toast_input_verify_code);
        inputIntent.putExtra("key_fragment_name", SmsVerifyInputFragment.class.getName());
        inputIntent.putExtra("key_confirm_dialog_when_exit", true);
        // The number is formatted as "+code number" with a space for display only.
        // SmsVerifyInputFragment reads it under KEY_NUMBER.
        inputIntent.putExtra(SmsVerifyInputFragment.KEY_NUMBER, "+" + codeEdit.getText().toString() + " " + numberEdit.getText().toString());

        startActivityForResult(inputIntent, REQUEST_CODE_INPUT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the input screen finishes this screen. A cancel leaves the user
        // here to resend, and other request codes go to the superclass.
        switch (requestCode) {
            case REQUEST_CODE_INPUT:
                if (resultCode == Activity.RESULT_OK) {
                    if (getActivity() != null) {
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
