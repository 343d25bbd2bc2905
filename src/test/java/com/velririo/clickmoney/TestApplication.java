package com.velririo.clickmoney;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import butterknife.internal.DebouncingOnClickListener;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.velririo.clickmoney.socket.ChatManager;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Robolectric builds this in place of the manifest's Application in every test (its "Test" + name
 * rule), so that each test starts as a fresh process would: Robolectric keeps the static state of
 * one run. Without this, a test would find what earlier tests left: ChatManager's socket, its
 * logged-in user and its database helper bound to an earlier test's files; ProcessLifecycleOwner's
 * state, activity counts and the observers of earlier tests' Applications (a test that sets it up
 * would get no ON_START, on which Application starts ChatService); the default EventBus, with
 * earlier tests' subscribers and a main-thread poster that stops delivering when its task was
 * dropped at the end of the previous test; and ButterKnife's click debouncer, which stays off for
 * the same reason.
 * It also sets up the default FirebaseApp, as FirebaseInitProvider does on a device from the
 * build's google-services values (this build has none): ChatManager asks FirebaseInstanceId for
 * the push token whenever the logged-in account changes. Firebase then calls Google over HTTPS,
 * so HTTPS goes to a closed loopback proxy port: nothing leaves the machine (the replacement
 * servers are plain HTTP on loopback).
 */
public class TestApplication extends Application {

    @Override
    public void onCreate() {
        try {
            ChatManager.disconnect();
            set(ChatManager.class, null, "sSocket", null);
            set(ChatManager.class, null, "userId", null);
            set(ChatManager.class, null, "accessToken", null);
            set(ChatManager.class, null, "currentRoomId", null);
            set(ChatManager.class, null, "isAuthed", new AtomicBoolean(false));
            set(ChatManager.class, null, "isConnecting", new AtomicBoolean(false));
            ((Map<?, ?>) get(ChatManager.class, "trackingMap")).clear();
            ChatManager.sUnreadMessageCount = 0;
            set(Class.forName(ChatManager.class.getName() + "$DBHelper"), null, "sInstance", null);

            LifecycleOwner owner = ProcessLifecycleOwner.get();
            set(owner.getClass(), owner, "mRegistry", new LifecycleRegistry(owner));
            set(owner.getClass(), owner, "mStartedCounter", 0);
            set(owner.getClass(), owner, "mResumedCounter", 0);
            set(owner.getClass(), owner, "mPauseSent", true);
            set(owner.getClass(), owner, "mStopSent", true);

            set(DebouncingOnClickListener.class, null, "enabled", true);
            set(EventBus.class, null, "defaultInstance", null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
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

    private static Object get(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
