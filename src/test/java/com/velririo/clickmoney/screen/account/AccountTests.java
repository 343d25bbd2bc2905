package com.velririo.clickmoney.screen.account;

import static com.velririo.clickmoney.AppTestRunner.await;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.facebook.FacebookSdk;
import com.velririo.clickmoney.FacebookSignIn;
import com.velririo.clickmoney.rest.model.LoginInfo;
import com.velririo.clickmoney.screen.CommonLightActivity;
import com.velririo.clickmoney.util.PrefsHelper;

import java.util.concurrent.Executors;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.AccountRoutes;
import stubs.backend.BackendServer;
import stubs.backend.FacebookRoutes;
import stubs.backend.State;

/** What the start, home, mine, account and push tests share. */
final class AccountTests {

    private AccountTests() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static BackendServer server() {
        return BackendServer.ensureStarted();
    }

    static AccountRoutes accounts() {
        return AccountRoutes.of(server());
    }

    /** A value of the server's state, read holding its lock. */
    static <T> T read(Supplier<T> value) {
        synchronized (server().state) {
            return value.get();
        }
    }

    /**
     * The Facebook SDK, initialized for the app's Facebook app as on a device, with its Graph
     * requests answered by the replacement backend (FacebookRoutes); no one signed in. The device
     * has no Play services, so their advertising-id service can't be bound: Robolectric would
     * accept the binding and the SDK's thread would wait for it forever (as it does when earlier
     * tests started the SDK; so it gets threads of its own here).
     */
    static void startFacebook() {
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        FacebookSdk.setExecutor(Executors.newCachedThreadPool());
        FacebookSignIn.appId();
        FacebookRoutes.of(server()).answerGraphRequests();
        FacebookSignIn.signOut();
    }

    /** A fresh device: a new ANDROID_ID, nothing stored. Answers the id. */
    static String freshDevice(String name) {
        String deviceId = "device-" + name + "-" + System.nanoTime();
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        return deviceId;
    }

    /** A new user on the server for this device, with these points. */
    static State.User newUser(String name, int points) {
        State state = server().state;
        synchronized (state) {
            State.User user = state.createUser(freshDevice(name), 0);
            user.name = name;
            user.points = points;
            return user;
        }
    }

    /** The user logged in on the device as the app stores a user it reloads. */
    static State.User logIn(State.User user) {
        PrefsHelper.storeUserInfo(app(), LoginInfo.getUserInfo(user.token));
        return user;
    }

    static State.User seedUser(long no) {
        return read(() -> server().state.users.get(no));
    }

    /** The app's generic host, as the screens' own launch intents build it. */
    static Intent host(Class<?> fragment) {
        return new Intent(app(), CommonLightActivity.class).putExtra("key_fragment_name", fragment.getName());
    }

    /** Starts the activity the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    static <A extends Activity> A open(Intent intent) {
        try {
            Class<A> type = (Class<A>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity started last from this one, started. */
    static <A extends Activity> A openNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) fail("nothing was started");
        return open(next);
    }

    /**
     * Clicks the view and runs the main looper: ButterKnife's click handlers take one click until
     * the looper runs again.
     */
    static void click(View view) {
        view.performClick();
        await(() -> true);
    }

}
