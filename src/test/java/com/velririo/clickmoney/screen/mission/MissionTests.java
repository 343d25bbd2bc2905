package com.velririo.clickmoney.screen.mission;


import android.app.Application;
import android.content.Intent;

import butterknife.internal.DebouncingOnClickListener;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.velririo.clickmoney.rest.model.LoginInfo;
import com.velririo.clickmoney.screen.CommonLightActivity;
import com.velririo.clickmoney.util.PrefsHelper;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;
import stubs.backend.State;

/** What the missions tab's tests share. */
final class MissionTests {

    private MissionTests() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * A new phone-verified user on the server, logged in on the device as the app stores a user
     * it reloads (LoginInfo.getUserInfo), so each test starts from its own points and answers. A
     * change of user makes ChatManager renew its Firebase token: the FirebaseApp that the
     * manifest's FirebaseInitProvider starts on a device (Robolectric starts no provider) is
     * started here.
     */
    static State.User logIn(String name) {
        if (FirebaseApp.getApps(app()).isEmpty()) {
            FirebaseApp.initializeApp(app(), new FirebaseOptions.Builder().setApplicationId("1:1:android:1")
                    .setApiKey("A" + "x".repeat(38)).setProjectId("clickmoney").setGcmSenderId("1").build());
        }
        State state = BackendServer.ensureStarted().state;
        State.User user;
        synchronized (state) {
            user = state.createUser("missions-" + name + "-" + System.nanoTime(), 0);
            user.phoneVerified = 1;
        }
        PrefsHelper.storeUserInfo(app(), LoginInfo.getUserInfo(user.token));
        enableClicks();
        return user;
    }

    /**
     * ButterKnife's debounced clicks wait, after each click, for a re-enable posted to the main
     * looper; a test that ends right after a click leaves that post behind when Robolectric resets
     * the looper, and every later debounced click would be ignored.
     */
    private static void enableClicks() {
        try {
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static int points(State.User user) {
        synchronized (BackendServer.ensureStarted().state) {
            return user.points;
        }
    }

    /** The app's generic host, as the screens' own launch intents build it. */
    static Intent host(Class<?> fragment) {
        return new Intent(app(), CommonLightActivity.class).putExtra("key_fragment_name", fragment.getName());
    }

}
