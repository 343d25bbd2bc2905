/*
 * Runs a Facebook login, then binds that Facebook account to the app's user through the server.
 * onCreate starts the login, and onActivityResult passes the result to the CallbackManager, which
 * calls onSuccess, onCancel or onError. onSuccess asks the Graph API for the user's id and email.
 * onScopeIdObtained then asks the server which accounts are already bound to that id, and
 * doAccountBinding performs the bind and saves the login state. Every path in this class ends by
 * finishing the activity, and only a successful bind sets RESULT_OK.
 */
package com.velririo.clickmoney.screen.auth.social;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.event.AccountBound;
import com.velririo.clickmoney.model.Bind;
import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.rest.model.UserAccount;
import com.velririo.clickmoney.rest.model.response.FBBindAccountListResponse;
import com.velririo.clickmoney.util.CommonUtils;
import com.velririo.clickmoney.util.PrefsHelper;
import com.velririo.common.Utils;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class FacebookAuthActivity extends Activity implements FacebookCallback<LoginResult> {

    /*package-private*/ CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();
        // The callback is registered before the login starts because the login's result comes back
        // through onActivityResult and is dispatched to whatever callback this manager holds at
        // that point.
        LoginManager.getInstance().registerCallback(callbackManager, this);
        LoginManager.getInstance().logInWithReadPermissions(this, getReadPermissionList());
    }

    /**
     * Protected, so a subclass can change the permission set; the Graph request below reads only
     * id and email.
     */
    protected List<String> getReadPermissionList() {
        List<String> permissions = new ArrayList<String>();
        permissions.add("public_profile");
        permissions.add("email");
        permissions.add("user_likes");
        permissions.add("user_friends");
        return permissions;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // 連線成功，取得 token 進行 Request
        makeMeRequest(loginResult.getAccessToken());
    }

    @Override
    public void onCancel() {
        finish();
    }

    @Override
    public void onError(FacebookException e) {
        // An authorization failure while a token is still current logs the user out of Facebook,
        // clearing that session before the toast and finish.
        if (e instanceof FacebookAuthorizationException && AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }
        CommonUtils.showToast(e.getMessage(), this);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the CallbackManager never sees the login screen's result, and
        // none of onSuccess, onCancel or onError runs.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void makeMeRequest(final AccessToken accessToken) {
        // The callback runs once the asynchronous request completes. A Graph error, an empty token
        // or an empty id each end in the generic bind-error toast and finish. The email is not
        // checked, so the flow continues even when it is missing.
        GraphRequest request = GraphRequest.newMeRequest(accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        if (response.getError() != null) {
                            showErrorToast();
                            finish();
                        } else {
                            String email = object.optString("email");
                            String fb_id = object.optString("id");
                            if (!TextUtils.isEmpty(accessToken.getToken()) && !TextUtils.isEmpty(fb_id)) {
                                onScopeIdObtained(fb_id, accessToken.getToken(), email);
                            } else {
                                showErrorToast();
                                finish();
                            }
                        }
                    }
                });
        Bundle parameters = request.getParameters();
        // Limits the response to the two fields the callback reads.
        parameters.putString("fields", "id,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Checks existing bindings for this Facebook id before binding. The request runs on the io
     * scheduler and its results are delivered on the main thread, so the dialog and toasts in the
     * subscriber work on the UI. The progress dialog is shown on subscription and dismissed in
     * both onError and onNext.
     */
    protected void onScopeIdObtained(String scope_id, final String accessToken, final String email) {
        final MaterialDialog pd = CommonUtils.getIndeterminatedProgressDialog(FacebookAuthActivity.this);
        RetrofitManager.getUserService().getFacebookBindAccountList(PrefsHelper.getAccessToken(this), scope_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        pd.show();
                    }
                })
                .subscribe(new Subscriber<FBBindAccountListResponse>() {
                    @Override
                    public void onCompleted() {
                        // Do nothing
                    }

                    @Override
                    public void onError(Throwable e) {
                        pd.dismiss();
                        CommonUtils.showToast(e.getMessage(), FacebookAuthActivity.this);
                        finish();
                    }

                    @Override
                    public void onNext(FBBindAccountListResponse response) {
                        pd.dismiss();
                        if (response.success()) {
                            if ((response.listAccounts == null)
                                    || response.listAccounts.isEmpty()) {
                                doAccountBinding(accessToken, email);
                            } else {
                                // Only the last account in the list is compared, and the warning
                                // appears only when its device id is non-null and differs from
                                // this device's id. Example: for [A, B] with B.deviceId null,
                                // binding starts at once whatever A holds.
                                UserAccount ua = response.listAccounts.get(response.listAccounts.size() - 1);
                                if ((ua.deviceId != null) && !ua.deviceId.equals(Utils.getDeviceId(FacebookAuthActivity.this))) {
                                    showLogoutWarningDialog(ua, accessToken, email);
                                } else {
                                    doAccountBinding(accessToken, email);
                                }
                            }
                        } else {
                            CommonUtils.showToast(response.getReason(), FacebookAuthActivity.this);
                            finish();
                        }
                    }
                });
    }

    private void showLogoutWarningDialog(final UserAccount ua, final String accessToken, final String email) {
        // 在此裝置登出其他帳號並登入此帳號？
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
        // The timestamp is multiplied by 1000 because Date takes milliseconds, so the server value
        // is treated as seconds; 1 becomes 1000 ms. Yes binds, No finishes.
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.dialog_title_important)
                .content(String.format(getString(R.string.text_account_will_be_logout),
                        email,
                        sdf.format(new Date(ua.timestamp * 1000l)),
                        ua.model))
                .positiveText(android.R.string.yes)
                .positiveColorRes(R.color.colorPrimary)
                .negativeText(android.R.string.no)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        doAccountBinding(accessToken, email);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        finish();
                    }
                })
                .build();
        // Back or an outside touch triggers neither button callback, so this listener finishes the
        // activity on that path too.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Binds off the main thread through Bind.bindAccount with provider "facebook". The token
     * arrives as the execute argument, and the email is captured from the enclosing call.
     */
    protected void doAccountBinding(final String accessToken, final String email) {
        new AsyncTask<String, Void, Bind>() {
            MaterialDialog pd = CommonUtils.getIndeterminatedProgressDialog(FacebookAuthActivity.this);

            @Override
            protected void onPreExecute() {
                // A failure to show the dialog only prints the stack trace, and the bind still
                // runs.
                try {
                    pd.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected Bind doInBackground(String... params) {
                String accessToken = params[0];
                return Bind.bindAccount(FacebookAuthActivity.this, accessToken, email, "facebook");
            }

            @Override
            protected void onPostExecute(Bind ret) {
                try {
                    // The dismiss runs only if the dialog is still showing and is guarded by try,
                    // so handling of the result always goes on.
                    if (pd.isShowing()) pd.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Status 1 stores the bound id, the openId token, the user info when present and
                // the login type, then posts AccountBound and sets RESULT_OK. Status -3 and -4 get
                // their own toasts, any other status shows the server's reason, and a null Bind
                // shows the generic error.
                if (ret != null) {
                    if (ret.getStatus() == 1) {
                        /* 儲存登入狀態到 Preference */
                        // 儲存 user_id
                        PrefsHelper.storeBindUserId(FacebookAuthActivity.this, ret.scopedId);
                        // 儲存 openId 的 access token
                        PrefsHelper.storeOpenIdToken(FacebookAuthActivity.this, ret.openIdToken);
                        // 更新登入使用者的基本資料
                        if (ret.user != null) {
                            PrefsHelper.storeUserInfo(FacebookAuthActivity.this, ret.user);
                        }
                        // 儲存登入的 login type
                        PrefsHelper.storeLoginType(FacebookAuthActivity.this, "facebook");
                        // 廣播帳號綁定成功
                        EventBus.getDefault().post(new AccountBound());
                        CommonUtils.showToast(getString(R.string.toast_bind_successfully), FacebookAuthActivity.this);
                        setResult(RESULT_OK);
                    } else if (ret.getStatus() == -3) {
                        FacebookAuthActivity.this.showTooManyBindErrorToast();
                    } else if (ret.getStatus() == -4) {
                        FacebookAuthActivity.this.showBindSuspendErrorToast();
                    } else {
                        CommonUtils.showToast(ret.getReason(), FacebookAuthActivity.this);
                    }
                } else {
                    FacebookAuthActivity.this.showErrorToast();
                }
                // Reached on every outcome of the bind.
                FacebookAuthActivity.this.finish();
            }
        }.execute(accessToken);
    }

    private void showErrorToast() {
        Toast.makeText(FacebookAuthActivity.this, R.string.toast_error_bind, Toast.LENGTH_LONG).show();
    }

    /**
     * Goes through runOnUiThread so it can be called from any thread; from the main thread, as in
     * onPostExecute, the toast shows immediately.
     */
    private void showTooManyBindErrorToast() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(FacebookAuthActivity.this, R.string.toast_error_too_many_binds, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showBindSuspendErrorToast() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(FacebookAuthActivity.this, R.string.toast_error_suspended_when_bind, Toast.LENGTH_LONG).show();
            }
        });
    }
}
