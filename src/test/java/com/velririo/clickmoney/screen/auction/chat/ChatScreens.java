/*
 * Sets up and tears down each chat test. Before a test it stores the seed user (number 1001) as
 * the logged-in user and creates the lifecycle provider. open builds a screen from a launch intent
 * and, on its first call, starts the ChatService the Application asked for. After the test the
 * peer, every opened screen and the service are shut down in that order. Static helpers find
 * visible texts and list rows, and wait with named timeouts.
 */
package com.velririo.clickmoney.screen.auction.chat;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.velririo.clickmoney.AppTestRunner;
import com.velririo.clickmoney.ChatService;
import com.velririo.clickmoney.model.User;
import com.velririo.clickmoney.util.PrefsHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;
import stubs.backend.State;

/**
 * The chat tests' fixture: the app logged in as the seed user, a ChatPeer as the other user, both
 * on stubs/chat. ChatService runs as the Application starts it when the first screen comes up.
 */
public abstract class ChatScreens {

    static final String ME = "1001";

    Application app;
    /**
     * Every screen opened by open, kept so closeAll can take each through pause, stop and destroy.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Null until the first open; that call builds the service from the intent the Application
     * started.
     */
    private ServiceController<ChatService> service;
    ChatPeer peer;

    @Before
    public void logIn() {
        app = RuntimeEnvironment.getApplication();
        logInAsSeedUser(app);
        // Android creates the merged manifest's providers when the process starts; Robolectric
        // leaves that to the test. This one drives ProcessLifecycleOwner, on whose ON_START
        // Application starts ChatService.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class,
                app.getPackageName() + ".lifecycle-process");
    }

    @After
    public void closeAll() {
        if (peer != null) peer.close();
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        if (service != null) service.destroy();
        // Runs main-looper work posted up to one second ahead, so tasks queued during teardown run
        // before the next test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    // ---- helpers ----

    /** Stores the seed user as the login answer gives it (model.User's keys). */
    static void logInAsSeedUser(Application app) {
        State state = BackendServer.ensureStarted().state;
        String json;
        synchronized (state) {
            State.User seed = state.users.get(Long.valueOf(ME));
            // Read under the State's lock; the JSON carries only no, token and name, which Gson
            // maps onto model.User.
            json = "{\"no\":" + seed.no + ",\"token\":\"" + seed.token + "\",\"name\":\"" + seed.name + "\"}";
        }
        PrefsHelper.storeUserInfo(app, new Gson().fromJson(json, User.class));
    }

    /** Starts a screen from its launch intent; the first one also starts ChatService. */
    @SuppressWarnings("unchecked")
    Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent);
        screens.add(screen);
        screen.setup();
        // Idled so posted start-up work has run before the started-service check below.
        shadowOf(Looper.getMainLooper()).idle();
        if (service == null) {
            Intent start = shadowOf(app).getNextStartedService();
            assertNotNull("the Application starts ChatService", start);
            // Flags 0 and start id 1; later opens reuse this service and skip the check.
            service = Robolectric.buildService(ChatService.class, start).create().startCommand(0, 1);
        }
        return screen.get();
    }

    void confirm() {
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Clicks the positive button of whichever MaterialDialog was shown last. The idles before
        // and after let the dialog appear and its action's work run.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** AppTestRunner.await, naming what timed out. */
    static void await(String what, BooleanSupplier condition) {
        try {
            AppTestRunner.await(condition);
        } catch (AssertionError e) {
            // The original error's message is replaced by what timed out.
            throw new AssertionError("timed out waiting for " + what);
        }
    }

    static TextView findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    private static TextView findText(View view, String text) {
        // Depth-first: the first TextView whose text equals exactly and which isShown (it and its
        // ancestors visible) wins. Returns null when none matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())
                && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list row that shows text. */
    static View rowOf(Activity activity, String text) {
        // Climbs from the text to the view whose parent is the RecyclerView, which is the item
        // view; fails when the text is not shown.
        View view = findText(activity, text);
        while (view != null && !(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        assertNotNull("a row showing " + text, view);
        return view;
    }
}
