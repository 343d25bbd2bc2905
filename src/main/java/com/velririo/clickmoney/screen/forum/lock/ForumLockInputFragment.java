/*
 * Hosts the password keypad screen and forwards typed input to a presenter that decides what each
 * entry means. The launch intent carries a mode value that onCreateView hands to the presenter,
 * and the presenter calls back the view methods here to change the label, clear the field or
 * finish. On success the activity result is set to RESULT_OK before the screen closes, which is
 * what callers such as the locked article screen check.
 */
package com.velririo.clickmoney.screen.forum.lock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velririo.clickmoney.R;
import com.velririo.clickmoney.screen.forum.ForumManager;
import com.velririo.common.BaseFragment;

public class ForumLockInputFragment extends BaseFragment implements ForumLockInputContract.View {

    /**
     * Argument key for the mode value; getLaunchIntent writes it as an int extra and onCreateView
     * reads it back from the arguments.
     */
    private static final String KEY_MODE = "key_mode";


    @BindView(R.id.label)
    TextView tvLabel;

    @BindView(R.id.editText)
    EditText inputText;


    private ForumLockInputContract.Presenter mPresenter;


    public static Intent getLaunchIntent(Context context, ForumLockInputContract.Mode mode) {
        Intent i = new Intent(context, ForumLockInputActivity.class);
        i.putExtra("key_fragment_name", ForumLockInputFragment.class.getName());
        i.putExtra(KEY_MODE, mode.getValue());
        return i;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate because onCreateView calls setMode on it right away.
        mPresenter = new ForumLockInputPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_forum_lock_input, container, false);
        ButterKnife.bind(this, rootView);

        // Used when the arguments carry no mode, so a missing value means verify.
        int default_mode = ForumLockInputContract.Mode.VERIFY_PASSWORD.getValue();
        // setMode calls back into setXxxPasswordView, which writes to tvLabel, so it must run
        // after ButterKnife.bind has filled the fields.
        mPresenter.setMode(getArguments().getInt(KEY_MODE, default_mode));
        setupViews();

        return rootView;
    }

    private void setupViews() {
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only entries longer than three characters are sent: "123" is ignored and "1234"
                // is submitted. Each later keystroke submits again, and the clear() calls in the
                // callbacks below fire this with an empty string, which is skipped.
                if (s.toString().length() > 3) {
                    mPresenter.onPasswordInput(s.toString());
                }
            }
        });
    }

    @Override
    public void onPasswordVerified() {
        // The result is set before leaving so the caller's onActivityResult receives RESULT_OK.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().onBackPressed();
    }

    @Override
    public void onPasswordVerifyFailed() {
        // Also runs for every failed request through the presenter's error handler, so the user
        // starts the entry again.
        inputText.getText().clear();
    }

    @Override
    public void setVerifyPasswordView() {
        tvLabel.setText(R.string.text_enter_password);
        getActivity().setTitle(R.string.text_enter_password);
    }

    @Override
    public void setSetPasswordView() {
        tvLabel.setText(R.string.text_enter_password);
        getActivity().setTitle(R.string.text_setup_password);
    }

    @Override
    public void setResetPasswordView() {
        tvLabel.setText(R.string.text_enter_old_password);
        getActivity().setTitle(R.string.text_reset_password);
    }

    @Override
    public void onPasswordEnteredDifferently() {
        tvLabel.setText(R.string.text_password_different);
        inputText.getText().clear();
    }

    @Override
    public void showPasswordDoubleConfirm() {
        tvLabel.setText(R.string.text_enter_password_again);
        inputText.getText().clear();
    }

    @Override
    public void onPasswordSetupComplete() {
        // Records locally that the article lock is now on before reporting success to the caller.
        ForumManager.setUserArticleLock(getActivity(), true);
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().onBackPressed();
    }

    @Override
    public void showEnterNewPassword() {
        inputText.getText().clear();
        tvLabel.setText(R.string.text_enter_new_password);
    }
    
}
