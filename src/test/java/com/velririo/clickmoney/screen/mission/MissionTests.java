package com.velririo.clickmoney.screen.mission;

import android.app.Application;
import android.content.Intent;

import com.velririo.clickmoney.rest.model.LoginInfo;
import com.velririo.clickmoney.screen.CommonLightActivity;
import com.velririo.clickmoney.util.PrefsHelper;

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
     * it reloads (LoginInfo.getUserInfo), so each test starts from its own points and answers.
     */
    static State.User logIn(String name) {
        State state = BackendServer.ensureStarted().state;
        State.User user;
        synchronized (state) {
            user = state.createUser("missions-" + name + "-" + System.nanoTime(), 0);
            user.phoneVerified = 1;
        }
        PrefsHelper.storeUserInfo(app(), LoginInfo.getUserInfo(user.token));
        return user;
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
