/*
 * Logging in runs as one Rx chain: an FCM token lookup that turns any failure into a null token,
 * then the login request, with the answer handled on the main thread. handleLoginInfo picks one of
 * four outcomes from the answer: a migrate prompt, storing the user and moving on, clearing the
 * bound account and logging in again, or a closing dialog. Every dialog blocks the screen until a
 * button is pressed, and each button either calls login() again or finishes the activity.
 * mSubscription always holds the most recent login chain.
 */
package com.velririo.clickmoney.screen;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.event.AccountLogon;
import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.rest.model.LoginInfo;
import com.velririo.clickmoney.util.LaunchUtils;
import com.velririo.clickmoney.util.PrefsHelper;

import de.greenrobot.event.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * The launcher. It logs the device in (with the FCM token when there is one), stores the user and
 * the mix-offer switch, tells the chat service (AccountLogon) and opens HomeActivity. A bound
 * account logged out from this device is dropped and the device logs in again on its own; any
 * other refusal shows the server's reason and closes.
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * login() replaces this on every call, including retries and the re-login after a logout
     * answer, so onDestroy cancels only the most recent chain.
     */
    private Subscription mSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // There is no saved-state check, so a recreated activity starts a fresh login too.
        login();
    }

    @Override
    protected void onDestroy() {
        if (mSubscription != null) {
            // Unsubscribing stops onNext and onError from running after destruction, where they
            // would show dialogs or start HomeActivity from a dead activity.
            mSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    private void login() {
        // getFireBaseInstanceId works on an IO thread, so the login form (which blocks on the ad
        // id) is built and sent there too.
        mSubscription = LoginInfo.getFireBaseInstanceId()
                .onErrorReturn(new Func1<Throwable, String>() {
                    // Turning the error into null lets the flatMap below still run. Only a failure
                    // of the login request itself reaches onError.
                    @Override
                    public String call(Throwable throwable) {
                        // No token (no Play services): the login goes without one.
                        return null;
                    }
                })
                .flatMap(new Func1<String, Observable<LoginInfo>>() {
                    @Override
                    public Observable<LoginInfo> call(String token) {
                        // This runs on the thread that delivered the token, so the request is
                        // built there and not on the main thread.
                        return RetrofitManager.getUserService()
                                .login(LoginInfo.getLoginFieldMap(SplashActivity.this, token));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LoginInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reached only when the login request fails, because a token failure was
                        // already swallowed above.
                        showRetryDialog();
                    }

                    @Override
                    public void onNext(LoginInfo info) {
                        handleLoginInfo(info);
                    }
                });
    }

    private void handleLoginInfo(LoginInfo info) {
        // The migrate check comes before the status, so even a status 1 answer with a migrate
        // package stores nothing and only offers the store page.
        if (!TextUtils.isEmpty(info.getMigratePkg())) {
            showMigrateDialog(info.getReason(), info.getMigratePkg());
            return;
        }
        switch (info.getStatus()) {
            case 1:
                // The user and the mix-offer switch are written to prefs before the event is
                // posted and before HomeActivity is started.
                PrefsHelper.storeUserInfo(this, info.getUser());
                PrefsHelper.setMixOfferEnabled(this, info.isMixOfferEnabled());
                EventBus.getDefault().post(new AccountLogon());
                startActivity(new Intent(this, HomeActivity.class));
                // Finishing removes the splash, so Back from HomeActivity does not come back here.
                finish();
                break;
            case LoginInfo.STATUS_ACCOUNT_LOGOUT:
                // The bound account now lives on another device: forget it here and log this
                // device in by itself.
                PrefsHelper.storeBindUserId(this, null);
                PrefsHelper.storeOpenIdToken(this, null);
                PrefsHelper.storeLoginType(this, "local");
                // This reruns the whole chain, token lookup included, and replaces mSubscription.
                login();
                break;
            default:
                // STATUS_ACCOUNT_SUSPENDED, STATUS_BIND_BUT_NO_ID and any other refusal.
                showClosingDialog(info.getReason());
                break;
        }
    }

    /**
     * An empty or null reason falls back to the network-error text. Because the dialog can't be
     * cancelled, OK is the only way out, and it closes the activity.
     */
    private void showClosingDialog(String reason) {
        new MaterialDialog.Builder(this)
                .content(TextUtils.isEmpty(reason) ? getString(R.string.toast_error_network) : reason)
                .positiveText(android.R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        finish();
                    }
                })
                .cancelable(false)
                .show();
    }

    /**
     * There is no way to continue in this app: the button opens the store page for packageName and
     * finishes.
     */
    private void showMigrateDialog(String reason, final String packageName) {
        new MaterialDialog.Builder(this)
                .content(TextUtils.isEmpty(reason) ? getString(R.string.text_app_moved) : reason)
                .positiveText(R.string.dialog_button_update)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        LaunchUtils.launchPlayStorePage(SplashActivity.this, packageName);
                        finish();
                    }
                })
                .cancelable(false)
                .show();
    }

    /**
     * Retry calls login() again, replacing mSubscription. Cancel finishes the activity. Back can't
     * dismiss the dialog.
     */
    private void showRetryDialog() {
        new MaterialDialog.Builder(this)
                .content(R.string.text_splash_login_failed)
                .positiveText(R.string.text_retry)
                .negativeText(android.R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        login();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        finish();
                    }
                })
                .cancelable(false)
                .show();
    }
}
