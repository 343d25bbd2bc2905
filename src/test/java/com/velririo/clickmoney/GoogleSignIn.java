package com.velririo.clickmoney;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.GoogleAuthUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import stubs.backend.AccountRoutes;
import stubs.backend.BackendServer;

/**
 * The device's side of a Google sign-in, which needs Google Play services: the account picker's
 * answer, and (as a Robolectric shadow, @Config(shadows = GoogleSignIn.TokenStandIn.class)) the
 * token GoogleAuthUtil.getToken gives, issued by the replacement backend (AccountRoutes.googleLogIn).
 */
public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    /** Answers the account picker started last for a result: the user picks email. */
    public static void pickAccount(Activity activity, String email) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Intent data = new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email)
                .putExtra(AccountManager.KEY_ACCOUNT_TYPE, GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stand-in for Play services' token service: the account's token, as Google would give it. */
    @Implements(GoogleAuthUtil.class)
    public static class TokenStandIn {
        @Implementation
        public static String getToken(Context context, String accountName, String scope) {
            return AccountRoutes.of(BackendServer.ensureStarted()).googleLogIn(accountName);
        }
    }
}
