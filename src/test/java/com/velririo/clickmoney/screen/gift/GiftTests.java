package com.velririo.clickmoney.screen.gift;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velririo.clickmoney.rest.model.LoginInfo;
import com.velririo.clickmoney.screen.CommonLightActivity;
import com.velririo.clickmoney.util.PrefsHelper;

import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;
import stubs.backend.State;

/** What the gifts tab's and the store's tests share. */
public final class GiftTests {

    private GiftTests() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * A new phone-verified user with the given points on the server, logged in on the device as
     * the app stores a user it reloads (LoginInfo.getUserInfo) and bound to an account.
     */
    public static State.User logIn(String name, int points) {
        State.User user;
        synchronized (server().state) {
            user = server().state.createUser("gifts-" + name + "-" + System.nanoTime(), 0);
            user.phoneVerified = 1;
            user.points = points;
        }
        PrefsHelper.storeUserInfo(app(), LoginInfo.getUserInfo(user.token));
        PrefsHelper.storeBindUserId(app(), "fb-" + user.no);
        return user;
    }

    public static BackendServer server() {
        return BackendServer.ensureStarted();
    }

    /** A value of the server's state, read holding its lock. */
    public static <T> T read(Supplier<T> value) {
        synchronized (server().state) {
            return value.get();
        }
    }

    /** The app's generic host, as the screens' own launch intents build it. */
    public static Intent host(Class<?> fragment) {
        return new Intent(app(), CommonLightActivity.class).putExtra("key_fragment_name", fragment.getName());
    }

    public static Activity open(Intent intent) {
        return Robolectric.buildActivity(CommonLightActivity.class, intent).setup().get();
    }

}
