package com.velririo.clickmoney.screen.auction.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.velririo.clickmoney.AppTestRunner;
import com.velririo.clickmoney.ChatService;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.model.User;
import com.velririo.clickmoney.socket.ChatManager;
import com.velririo.clickmoney.util.LaunchUtils;
import com.velririo.clickmoney.util.PrefsHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;
import stubs.backend.State;

/**
 * The chat jobs, with the app logged in as the seed user and a ChatPeer as the other user, both on
 * stubs/chat. ChatService runs as the Application starts it when the first screen comes up.
 */
@RunWith(AppTestRunner.class)
public class ChatTest {

    static final String ME = "1001";

    private Application app;
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private ServiceController<ChatService> service;
    private ChatPeer peer;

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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void receivesReadsAndReplies() throws Exception {
        int unreadBefore = unread();
        Activity list = open(LaunchUtils.getLaunchChatListActivityIntent(app));
        peer = new ChatPeer("Peer Reader");
        String roomId = peer.joinRoom(ME);
        String msgId = peer.send(roomId, "Is the lamp still for sale?").getJSONObject("message").getString("id");

        // ChatService stores the pushed message: the badge count and the room list show it.
        await("the unread count", () -> unread() == unreadBefore + 1);
        await("the room's row", () -> findText(list, "Peer Reader") != null);
        View row = rowOf(list, "Peer Reader");
        assertEquals("1", ((TextView) row.findViewById(R.id.unread)).getText().toString());

        // Opening the room shows the message and sends the read receipt.
        row.performClick();
        Activity chat = open(shadowOf(list).getNextStartedActivity());
        assertTrue(chat instanceof ChatMsgListActivity);
        await("the message", () -> findText(chat, "Is the lamp still for sale?") != null);
        await("the read receipt", () -> !peer.readReceipts.isEmpty());
        assertEquals(msgId, peer.readReceipts.get(0).getString("messageId"));
        await("the unread count", () -> unread() == unreadBefore);

        // A reply reaches the peer; once the peer reads it, the reply shows as read.
        EditText input = chat.findViewById(R.id.msgInput);
        input.setText("Yes, it is.");
        chat.findViewById(R.id.send_button).performClick();
        await("the reply", () -> peer.received.stream().anyMatch(m -> "Yes, it is.".equals(m.optString("text"))));
        JSONObject reply = peer.received.get(peer.received.size() - 1);
        View readMark = rowOf(chat, "Yes, it is.").findViewById(R.id.read_indicator);
        assertEquals(View.GONE, readMark.getVisibility());
        peer.call("readMessage", new JSONObject().put("roomId", roomId)
                .put("messageId", reply.getString("id")).put("msgTime", reply.getLong("createTime")));
        await("the read mark", () -> rowOf(chat, "Yes, it is.").findViewById(R.id.read_indicator)
                .getVisibility() == View.VISIBLE);
    }

    @Test
    public void blockingRefusesTheirMessagesUntilUnblockedInSettings() throws Exception {
        peer = new ChatPeer("Peer Spammer");
        String roomId = peer.joinRoom(ME);
        peer.send(roomId, "Buy my coins");
        Activity chat = open(ChatMessageListFragment.getLaunchIntent(app, peer.id, "Peer Spammer"));
        await("the history", () -> findText(chat, "Buy my coins") != null);

        shadowOf(chat).clickMenuItem(R.id.block_user);
        confirm();
        EditText input = chat.findViewById(R.id.msgInput);
        await("the blocked input", () -> !input.isEnabled());
        assertEquals(chat.getString(R.string.text_blocked_already), input.getText().toString());
        JSONObject refused = peer.send(roomId, "Buy more coins");
        assertEquals(0, refused.getInt("status"));

        // Settings > blocked users lists the peer; unblocking there lets their messages in again.
        LaunchUtils.launchSettingsActivity(chat);
        Activity settings = open(shadowOf(chat).getNextStartedActivity());
        PreferenceFragmentCompat prefs = (PreferenceFragmentCompat) ((FragmentActivity) settings)
                .getSupportFragmentManager().findFragmentById(R.id.root);
        Preference blockedUsers = prefs.findPreference("prefs_block_users");
        blockedUsers.performClick();
        Activity blocked = open(shadowOf(settings).getNextStartedActivity());
        await("the blocked user", () -> findText(blocked, "Peer Spammer") != null);
        rowOf(blocked, "Peer Spammer").findViewById(R.id.btnUnblock).performClick();
        confirm();
        await("the row removed", () -> findText(blocked, "Peer Spammer") == null);
        assertEquals(1, peer.send(roomId, "Sorry").getInt("status"));
    }

    @Test
    public void scrollingToTheTopLoadsOlderMessages() throws Exception {
        peer = new ChatPeer("Peer Talker");
        String roomId = peer.joinRoom(ME);
        for (int i = 1; i <= 25; i++) peer.send(roomId, "Line " + i);
        Activity chat = open(ChatMessageListFragment.getLaunchIntent(app, peer.id, "Peer Talker"));
        await("the newest page", () -> findText(chat, "Line 25") != null);

        // The first page holds the newest 20; the top of the list asks for the ones before them.
        RecyclerView list = chat.findViewById(android.R.id.list);
        await("the older page", () -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return findText(chat, "Line 1") != null;
        });
    }

    // ---- helpers ----

    /** Stores the seed user as the login answer gives it (model.User's keys). */
    static void logInAsSeedUser(Application app) {
        State state = BackendServer.ensureStarted().state;
        String json;
        synchronized (state) {
            State.User seed = state.users.get(Long.valueOf(ME));
            json = "{\"no\":" + seed.no + ",\"token\":\"" + seed.token + "\",\"name\":\"" + seed.name + "\"}";
        }
        PrefsHelper.storeUserInfo(app, new Gson().fromJson(json, User.class));
    }

    /** Starts a screen from its launch intent; the first one also starts ChatService. */
    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent);
        screens.add(screen);
        screen.setup();
        shadowOf(Looper.getMainLooper()).idle();
        if (service == null) {
            Intent start = shadowOf(app).getNextStartedService();
            assertNotNull("the Application starts ChatService", start);
            service = Robolectric.buildService(ChatService.class, start).create().startCommand(0, 1);
        }
        return screen.get();
    }

    private int unread() {
        Integer count = ChatManager.countUnreadMessages(app).toBlocking().firstOrDefault(0);
        return count != null ? count : 0;
    }

    private void confirm() {
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    static TextView findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    private static TextView findText(View view, String text) {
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
        View view = findText(activity, text);
        while (view != null && !(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        assertNotNull("a row showing " + text, view);
        return view;
    }
}
