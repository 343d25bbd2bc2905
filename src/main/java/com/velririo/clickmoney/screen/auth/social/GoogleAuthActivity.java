/*
 * Gets a Google OAuth2 access token for the profile scope and binds that Google account to the
 * app's user through the server. onCreate calls doGetToken, which opens the account picker while
 * no email is known. The picked email comes back in onActivityResult, and doGetToken runs again to
 * start GetTokenTask. A token leads to onTokenObtained, which binds, stores the login state and
 * finishes. Recoverable Google errors open a recovery screen, whose result handleAuthorizeResult
 * uses to retry or give up. mEmail is the state shared across these steps and must be set before
 * any token request.
 */
package com.velririo.clickmoney.screen.auth.social;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.event.AccountBound;
import com.velririo.clickmoney.model.Bind;
import com.velririo.clickmoney.util.CommonUtils;
import com.velririo.clickmoney.util.PrefsHelper;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class GoogleAuthActivity extends Activity {

    /**
     * onActivityResult routes on these request codes, and both recovery codes go to
     * handleAuthorizeResult.
     */
    static final int REQUEST_CODE_PICK_ACCOUNT = 1000;
    static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1001;
    static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1002;

    /**
     * The "oauth2:" prefix makes GoogleAuthUtil.getToken return an OAuth2 access token for the
     * scope that follows.
     */
    private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile";

    /**
     * Null until an account is picked; doGetToken uses that to decide whether to show the picker.
     */
    String mEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doGetToken();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picker result other than OK or CANCELED neither requests a token nor finishes, and
        // falls through to super.
        if (requestCode == REQUEST_CODE_PICK_ACCOUNT) {
            if (resultCode == RESULT_OK) {
                mEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                doGetToken();
            } else if (resultCode == RESULT_CANCELED) {
                finish();
            }
        } else if (requestCode == REQUEST_CODE_RECOVER_FROM_AUTH_ERROR ||
                requestCode == REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR) {
            // Returns early so recovery results never reach super.onActivityResult.
            handleAuthorizeResult(resultCode, data);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void handleAuthorizeResult(int resultCode, Intent data) {
        // A null Intent counts as failure before the result code is checked, so even RESULT_OK
        // without data ends with the error toast.
        if (data == null) {
            showErrorToast();
            finish();
            return;
        }
        if (resultCode == RESULT_OK) {
            Log.i("magic", "Retrying");
            // Retries with the same email and scope in a new task, because an AsyncTask instance
            // can execute only once.
            new GetTokenTask(GoogleAuthActivity.this, mEmail, SCOPE).execute();
            return;
        }
        if (resultCode == RESULT_CANCELED) {
            finish();
            return;
        }
        showErrorToast();
        finish();
    }

    private void doGetToken() {
        if (mEmail == null) {
            pickUserAccount();
        } else {
            // When offline, a toast is shown, no token is requested and the activity finishes.
            if (isDeviceOnline()) {
                new GetTokenTask(GoogleAuthActivity.this, mEmail, SCOPE).execute();
            } else {
                Toast.makeText(this, "No network connection available", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    public void show(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Binds with provider "google". The token arrives through execute, and mEmail is read from the
     * activity and stored on success. A failure status with an empty reason falls back to the
     * generic bind-error toast.
     */
    public void onTokenObtained(String token) {
        /* 取得 Google Access Token 後, 呼叫 API 進行帳號綁定 */
        new AsyncTask<String, Void, Bind>() {
            ProgressDialog pd;

            {
                pd = new ProgressDialog(GoogleAuthActivity.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            }

            @Override
            protected void onPreExecute() {
                pd.setMessage(GoogleAuthActivity.this.getString(R.string.loading));
                // Back can dismiss the dialog without stopping the task, which is why
                // onPostExecute checks isShowing before dismissing.
                pd.setCancelable(true);
                pd.setIndeterminate(true);
                pd.show();
            }

            @Override
            protected Bind doInBackground(String... params) {
                String token = params[0];
                return Bind.bindAccount(GoogleAuthActivity.this, token, mEmail, "google");
            }

            @Override
            protected void onPostExecute(Bind ret) {
                try {
                    if (pd.isShowing()) pd.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (ret != null) {
                    if (ret.getStatus() == 1) {
                        /* 儲存登入狀態到 Preference */
                        // 儲存 user_id
                        PrefsHelper.storeBindUserId(GoogleAuthActivity.this, ret.scopedId);
                        // 儲存 openId 的 access token
                        PrefsHelper.storeOpenIdToken(GoogleAuthActivity.this, ret.openIdToken);
                        // 儲存 Google 帳號的 email address
                        PrefsHelper.storeUserEmail(GoogleAuthActivity.this, mEmail);
                        // 更新登入使用者的基本資料
                        if (ret.user != null) {
                            PrefsHelper.storeUserInfo(GoogleAuthActivity.this, ret.user);
                        }
                        // 儲存登入的 login type
                        PrefsHelper.storeLoginType(GoogleAuthActivity.this, "google");
                        // 廣播帳號綁定成功
                        EventBus.getDefault().post(new AccountBound());
                        CommonUtils.showToast(getString(R.string.toast_bind_successfully), GoogleAuthActivity.this);
                    } else if (ret.getStatus() == -3) {
                        showTooManyBindErrorToast();
                    } else if (ret.getStatus() == -4) {
                        showBindSuspendErrorToast();
                    } else if (!TextUtils.isEmpty(ret.getReason())) {
                        CommonUtils.showToast(ret.getReason(), GoogleAuthActivity.this);
                    } else {
                        showErrorToast();
                    }
                } else {
                    showErrorToast();
                }
                // Every outcome finishes the activity.
                finish();
            }
        }.execute(token);
    }

    /**
     * Goes through runOnUiThread because GetTokenTask.onError calls it from doInBackground on a
     * worker thread.
     */
    private void showErrorToast() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(GoogleAuthActivity.this, R.string.toast_error_bind, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showTooManyBindErrorToast() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(GoogleAuthActivity.this, R.string.toast_error_too_many_binds, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showBindSuspendErrorToast() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(GoogleAuthActivity.this, R.string.toast_error_suspended_when_bind, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void pickUserAccount() {
        String[] accountTypes = new String[]{"com.google"};
        // The picker is limited to Google accounts with no account preselected; the chosen name
        // returns as AccountManager.KEY_ACCOUNT_NAME under REQUEST_CODE_PICK_ACCOUNT.
        Intent intent = AccountPicker.newChooseAccountIntent(null, null,
                accountTypes, false, null, null, null, null);
        startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
    }

    private boolean isDeviceOnline() {
        ConnectivityManager connMgr =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // getActiveNetworkInfo can return null when no network is active, which counts as offline.
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Called from GetTokenTask's worker thread, so it moves to the main thread before showing UI.
     * The availability exception is checked first because it is a subclass of
     * UserRecoverableAuthException. Both branches use codes that onActivityResult passes to
     * handleAuthorizeResult, and any other exception type is ignored.
     */
    public void handleException(final Exception e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (e instanceof GooglePlayServicesAvailabilityException) {
                    int connectionStatusCode = ((GooglePlayServicesAvailabilityException) e)
                            .getConnectionStatusCode();
                    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(connectionStatusCode,
                            GoogleAuthActivity.this, REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
                    dialog.show();
                } else if (e instanceof UserRecoverableAuthException) {
                    Intent intent = ((UserRecoverableAuthException) e).getIntent();
                    GoogleAuthActivity.this.startActivityForResult(intent, REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
                }
            }
        });
    }

    /**
     * Fetches the token off the main thread and yields null on any failure. A null token means
     * no bind starts; after an error the activity is finished.
     */
    private class GetTokenTask extends AsyncTask<Void, Void, String> {

        private static final String TAG = "magic";

        protected GoogleAuthActivity mActivity;

        protected String mScope;

        protected String mEmail;

        /**
         * Set only by onError. A null token without this flag means recovery UI is pending, so
         * onPostExecute leaves the activity open for the recovery result.
         */
        private boolean mFailed;

        GetTokenTask(GoogleAuthActivity activity, String name, String scope) {
            this.mActivity = activity;
            this.mScope = scope;
            this.mEmail = name;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                return fetchToken();
            } catch (IOException e) {
                // The fetchToken() method handles Google-specific exceptions,
                // so this indicates something went wrong at a higher level.
                onError(e);
                return null;
            }
        }

        protected void onError(Exception e) {
            if (e != null) {
                Log.e(TAG, "Exception: ", e);
            }
            mFailed = true;
            mActivity.showErrorToast();
        }

        protected String fetchToken() throws IOException {
            try {
                // UserRecoverableAuthException is caught before its superclass
                // GoogleAuthException, so recoverable cases go to the recovery UI and leave
                // mFailed false.
                return GoogleAuthUtil.getToken(mActivity, mEmail, mScope);
            } catch (UserRecoverableAuthException userRecoverableException) {
                // Let the activity show the UI the user needs to recover.
                mActivity.handleException(userRecoverableException);
            } catch (GoogleAuthException fatalException) {
                onError(fatalException);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String token) {
            // Does nothing if the activity is already finishing, such as when it was closed during
            // the fetch.
            if (mActivity != null && !mActivity.isFinishing()) {
                if (token != null) {
                    mActivity.onTokenObtained(token);
                } else if (mFailed) {
                    mActivity.finish();
                }
            }
        }
    }
}
