/*
 * Lets a user edit a profile name and description and save them to the server. onActivityCreated
 * fills the two fields from the fragment arguments and adds text watchers that enable the button
 * only while isDataValid passes. A click sends the edit through an AsyncTask: a progress dialog
 * shows on the main thread, ProfileOperation.editProfile runs in the background, and the result is
 * handled back on the main thread. On status 1 the locally stored user gets the new name, the
 * activity result is set to RESULT_OK and the host activity finishes.
 */
package com.velririo.clickmoney.screen.auction.profile;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.textfield.TextInputLayout;
import com.velririo.clickmoney.Application;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.model.Base;
import com.velririo.clickmoney.model.ProfileOperation;
import com.velririo.clickmoney.model.User;
import com.velririo.clickmoney.util.CommonUtils;
import com.velririo.clickmoney.util.PrefsHelper;

public class ProfileEditFragment extends Fragment {

    @BindView(R.id.inputLayoutName)
    TextInputLayout mNameInputLayout;
    @BindView(R.id.inputLayoutDescription)
    TextInputLayout mDescriptionInputLayout;
    @BindView(R.id.name)
    EditText mNameEdit;
    @BindView(R.id.description)
    EditText mDescriptionEdit;
    @BindView(R.id.button)
    Button mButton;

    /**
     * User number read from the arguments in onActivityCreated and sent with the edit request;
     * getLong yields 0 when the key is absent.
     */
    private long mUserNo;

    /**
     * Argument keys; ProfileFragment sets the same keys as intent extras when it opens this
     * screen.
     */
    public static final String KEY_DESCRIPTION = "key_description";
    public static final String KEY_NAME = "key_name";
    public static final String KEY_USER_NO = "key_user_no";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile_edit, container, false);
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // A missing or empty value leaves the field as inflated from the layout.
        String name = getArguments().getString(KEY_NAME, null);
        if (!TextUtils.isEmpty(name)) {
            mNameEdit.setText(name);
        }

        String description = getArguments().getString(KEY_DESCRIPTION, null);
        if (!TextUtils.isEmpty(description)) {
            mDescriptionEdit.setText(description);
        }

        mUserNo = getArguments().getLong(KEY_USER_NO);

        super.onActivityCreated(savedInstanceState);

        if (getActivity() != null) {
            Tracker tracker = ((Application) getActivity().getApplication()).getTracker();
            tracker.setScreenName("個人資料修改");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        // These setText calls run before the watchers are attached, so prefilled text does not
        // change the button state; the button is re-evaluated only from the first edit onward.
        mNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                mButton.setEnabled(isDataValid());
            }
        });

        mDescriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                mButton.setEnabled(isDataValid());
            }
        });
    }

    /**
     * Name needs 2 to max-1 characters and description 1 to max-1, where max is each
     * TextInputLayout's counter limit. For example, with a limit of 20 a 19-character name passes
     * but a 20-character one fails.
     */
    private boolean isDataValid() {
        return (mNameEdit.getText().length() < mNameInputLayout.getCounterMaxLength()) && (mNameEdit.getText().length() > 1)
                && (mDescriptionEdit.getText().length() < mDescriptionInputLayout.getCounterMaxLength()) && (mDescriptionEdit.getText().length() > 0);
    }

    @OnClick(R.id.button)
    public void onButtonClicked() {
        // Re-checks the rules so a click never posts data that fails them.
        if (isDataValid()) {
            postProfileData();
        }
    }

    private void postProfileData() {
        new AsyncTask<Void, Void, Base>() {
            // Created in onPreExecute and dismissed in onPostExecute, both on the main thread.
            MaterialDialog progressDialog;

            @Override
            protected void onPreExecute() {
                progressDialog = new MaterialDialog.Builder(getActivity())
                        .content(R.string.loading)
                        .progress(true, 0)
                        .build();
                // Showing is wrapped so a failure to display the dialog does not stop the request.
                try {
                    progressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected Base doInBackground(Void... params) {
                // Runs off the main thread and reads the current field text there; the last
                // argument is passed as null.
                return ProfileOperation.editProfile(PrefsHelper.getAccessToken(getActivity()),
                        mUserNo, mNameEdit.getText().toString(), mDescriptionEdit.getText().toString(), null);
            }

            @Override
            protected void onPostExecute(Base base) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A null result is treated as a network error; status 1 is success, and any other
                // status shows the server's reason text.
                if (base != null) {
                    if (base.getStatus() == 1) {
                        if (getActivity() != null) {
                            // RESULT_OK is what makes ProfileFragment.onActivityResult reload the
                            // profile.
                            getActivity().setResult(Activity.RESULT_OK);
                            // Only the name is written back to the locally stored user; the
                            // description is not cached.
                            User user = PrefsHelper.getUserInfo(getActivity());
                            user.setName(mNameEdit.getText().toString());
                            PrefsHelper.storeUserInfo(getActivity(), user);
                            CommonUtils.showToast(getString(R.string.text_done), getActivity());
                            getActivity().finish();
                        }
                    } else {
                        CommonUtils.showToast(base.getReason(), getActivity());
                    }
                } else {
                    if (getActivity() != null) {
                        CommonUtils.showToast(getString(R.string.toast_error_network), getActivity());
                    }
                }
            }
        }.execute();
    }

}
