package com.velririo.clickmoney;

import android.content.pm.ProviderInfo;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import java.lang.reflect.Field;

/**
 * Robolectric builds this in place of the manifest's Application in every test (its "Test" + name
 * rule), to start each test as a fresh process would. On a device, starting the process creates
 * the manifest's content providers before Application.onCreate, and FirebaseInitProvider sets up
 * the default FirebaseApp from the build's google-services values. Robolectric creates no
 * providers, keeps one ProcessLifecycleOwner (with the activity counts earlier tests left) for the
 * whole run, and this build has no google-services values. So this does what the app relies on:
 * a ProcessLifecycleOwner with no started activity (its ON_START makes Application start
 * ChatService) and the default FirebaseApp (ChatManager asks FirebaseInstanceId for the push token
 * whenever the logged-in account changes).
 */
public class TestApplication extends Application {

    @Override
    public void onCreate() {
        try {
            Object owner = ProcessLifecycleOwner.get();
            set(owner, "mStartedCounter", 0);
            set(owner, "mResumedCounter", 0);
            set(owner, "mPauseSent", true);
            set(owner, "mStopSent", true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ProviderInfo info = new ProviderInfo();
        info.authority = getPackageName() + ".lifecycle-process";
        new ProcessLifecycleOwnerInitializer().attachInfo(this, info);

        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this, new FirebaseOptions.Builder()
                    .setApplicationId("1:100000000000:android:0000000000000000")
                    .setGcmSenderId("100000000000")
                    .setProjectId("clickmoney-test")
                    .setApiKey("test-api-key")
                    .build());
        }
        super.onCreate();
    }

    private static void set(Object target, String name, Object value) throws ReflectiveOperationException {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
