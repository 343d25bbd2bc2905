package com.velririo.clickmoney;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.internal.NativeProtocol;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubs.backend.BackendServer;
import stubs.backend.FacebookRoutes;

/**
 * The device's side of a Facebook sign-in and of its share dialog, with the stand-in Facebook
 * (stubs.backend.FacebookRoutes) as the server: the real SDK then holds the token that server gave the app's Facebook app
 * (R.string.app_id), as after a real login, and its Graph calls reach that server.
 */
public final class FacebookSignIn {

    private FacebookSignIn() {
    }

    private static FacebookRoutes facebook() {
        FacebookRoutes facebook = FacebookRoutes.of(BackendServer.ensureStarted());
        facebook.answerGraphRequests();
        return facebook;
    }

    /** The app's Facebook app; starts the SDK first, as the library's init provider does on a device. */
    public static String appId() {
        Context context = RuntimeEnvironment.getApplication();
        String appId = context.getString(R.string.app_id);
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.setApplicationId(appId);
            FacebookSdk.setAutoLogAppEventsEnabled(false);
            FacebookSdk.sdkInitialize(context);
        }
        return appId;
    }

    private static AccessToken token(String appId, String accountId, String email, String gender) {
        String token = facebook().logIn(appId, accountId, email, gender);
        long now = System.currentTimeMillis();
        return new AccessToken(token, appId, accountId, Arrays.asList("public_profile", "email"), null, null,
                AccessTokenSource.WEB_VIEW, new Date(now + TimeUnit.DAYS.toMillis(60)), new Date(now), null);
    }

    /** Account accountId ("male" or "female") is signed in on the device: the current AccessToken. */
    public static AccessToken signIn(String accountId, String gender) {
        AccessToken token = token(appId(), accountId, accountId + "@facebook.example", gender);
        AccessToken.setCurrentAccessToken(token);
        return token;
    }

    public static void signOut() {
        if (FacebookSdk.isInitialized()) AccessToken.setCurrentAccessToken(null);
    }

    /**
     * Answers the Facebook login activity started last for a result (LoginManager's): account
     * accountId accepts, and the activity gets what Facebook's login screen hands back.
     */
    public static void finishLogin(Activity activity, String accountId, String gender) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Bundle extras = started.intent.getBundleExtra("com.facebook.LoginFragment:Request");
        Parcelable request = extras.getParcelable("request");
        AccessToken token = token(appId(), accountId, accountId + "@facebook.example", gender);
        Intent data = new Intent();
        data.putExtra("com.facebook.LoginFragment:Result", tokenResult(request, token));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Answers the Facebook share dialog started last for a result: the signed-in account posts the
     * shared link, and the dialog hands back the post as Facebook's does.
     */
    public static void finishShare(Activity activity) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        String link = NativeProtocol.getMethodArgumentsFromIntent(started.intent).getBundle("params").getString("link");
        String post = facebook().share(AccessToken.getCurrentAccessToken().getToken(), link) ? "post-" + link.hashCode() : null;
        Bundle results = new Bundle();
        results.putString("post_id", post);
        Intent data = NativeProtocol.createProtocolResultIntent(started.intent, results, null);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** LoginClient.Result.createTokenResult, which the SDK keeps to its own package. */
    private static Parcelable tokenResult(Parcelable request, AccessToken token) {
        try {
            Class<?> result = Class.forName("com.facebook.login.LoginClient$Result");
            Method create = result.getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
            create.setAccessible(true);
            return (Parcelable) create.invoke(null, request, token);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
