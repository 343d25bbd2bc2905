/*
 * Second step of phone verification: the user types the texted code, and the button sends it with
 * the access token to verifySmsCode. On success, updateUserInfo fetches the user profile in the
 * background, stores it, and finishes the host activity with RESULT_OK. SmsVerifyFragment's
 * onActivityResult receives that result. Each known failure status maps to its own toast.
 */
package com.velririo.clickmoney.screen.auth.sms;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velririo.clickmoney.Application;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.model.Base;
import com.velririo.clickmoney.model.User;
import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.rest.model.LoginInfo;
import com.velririo.clickmoney.screen.base.BaseSubscriber;
import com.velririo.clickmoney.util.CommonUtils;
import com.velririo.clickmoney.util.PrefsHelper;
import com.velririo.common.BaseFragment;
import com.nanotasks.BackgroundWork;
import com.nanotasks.Completion;
import com.nanotasks.Tasks;
import com.rengwuxian.materialedittext.MaterialEditText;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SmsVerifyInputFragment extends BaseFragment {
    /**
     * Shared with SmsVerifyFragment.showInputActivity, which stores the display number under this
     * key.
     */
    public static final String KEY_NUMBER = "key_number";
    /**
     * Status values from verifySmsCode. The values -2 and -3 mean something different here than in
     * SmsVerifyFragment because they come from another endpoint.
     */
    private static final int STATUS_CODE_INVALID = 0;
    private static final int STATUS_CODE_VERIFY_SMS_NOT_SENT_YET = -2;
    private static final int STATUS_CODE_VERIFY_SMS_TOO_MANY_TIMES = -3;
    private static final int STATUS_CODE_VERIFY_SMS_ALREADY_DONE = -4;
    @BindView(R.id.input_verify_code)
    MaterialEditText codeEdit;
    @BindView(R.id.input_note)
    TextView inputNote;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sms_verify_input, container, false);
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The fragment needs arguments to be set. The note is filled only when a number is
        // present, for example "+44 2079".
        String number = getArguments().getString(KEY_NUMBER, null);
        if (!TextUtils.isEmpty(number)) {
            inputNote.setText(String.format(getString(R.string.text_input_verify_code_note), number));
        }

        if (getActivity() != null) {
            Tracker mTracker = ((Application) getActivity().getApplication()).getTracker();
            mTracker.setScreenName("輸入簡訊碼");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @OnClick(R.id.send_button)
    protected void onVerifyCodeButtonClicked() {
        // Only emptiness is checked, so the code's format is left to the server.
        if (TextUtils.isEmpty(codeEdit.getText().toString())) {
            CommonUtils.showToast(getString(R.string.toast_input_verify_code), getActivity());
        } else {
            doVerifyCode(codeEdit.getText().toString());
        }
    }

    /**
     * 送出簡訊碼
     *
     * @param code
     */
    private void doVerifyCode(String code) {
        showProgressDialog(true);
        RetrofitManager.getUserService().verifySmsCode(PrefsHelper.getAccessToken(getActivity()), code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<Base>(this, true) {
                    @Override
                    protected void onSuccess(Base responseBase) {
                        // Success is decided by success(), and the status is compared only when
                        // that is false.
                        if (responseBase.success()) {
                            updateUserInfo();
                        } else if (responseBase.getStatus() == STATUS_CODE_INVALID) {
                            showToast(R.string.toast_error_invalid_code);
                        } else if (responseBase.getStatus() == STATUS_CODE_VERIFY_SMS_NOT_SENT_YET) {
                            showToast(R.string.toast_error_not_sent_sms_yet);
                        } else if (responseBase.getStatus() == STATUS_CODE_VERIFY_SMS_TOO_MANY_TIMES) {
                            showToast(R.string.toast_error_very_code_too_many_times);
                        } else if (responseBase.getStatus() == STATUS_CODE_VERIFY_SMS_ALREADY_DONE) {
                            showToast(R.string.toast_error_very_code_already_verified);
                        } else {
                            showToast(responseBase.getReason());
                        }
                    }
                });
    }

    /**
     * 成功送出簡訊碼後，更新用戶資訊
     */
    private void updateUserInfo() {
        // This second dialog covers the profile fetch, which runs after the verify request has
        // completed.
        final MaterialDialog progressDialog = CommonUtils.getIndeterminatedProgressDialog(getActivity());

        progressDialog.show();

        // Tasks runs doInBackground off the main thread, then calls onSuccess or onError with a
        // context.
        Tasks.executeInBackground(getActivity(), new BackgroundWork<User>() {

            @Override
            public User doInBackground() throws Exception {
                return LoginInfo.getUserInfo(PrefsHelper.getAccessToken(getActivity()));
            }

        }, new Completion<User>() {

            @Override
            public void onSuccess(Context context, User result) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // A null user means the verification went through but the profile was not loaded.
                // The user stays here, and sending the code again may return status -4.
                if (result != null) {
                    PrefsHelper.storeUserInfo(context, result);
                    CommonUtils.showToast(getString(R.string.text_done), (Activity) context);
                    // RESULT_OK makes SmsVerifyFragment finish its own activity as well.
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else {
                    CommonUtils.showToast(getString(R.string.toast_error_network), (Activity) context);
                }
            }

            @Override
            public void onError(Context context, Exception e) {
                progressDialog.dismiss();
                CommonUtils.showToast(e.getMessage(), (Activity) context);
            }
        });
    }
}
