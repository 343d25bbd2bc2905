/*
 * Drives the chat screens against a live peer. The peer writes, and the app's unread count and
 * room list reflect it. Opening the room shows the message and sends a read receipt, a long press
 * copies text, and a reply travels back and turns read. Blocking from the chat's menu makes the
 * server refuse the peer until the peer is unblocked in settings. A 25-message history loads in
 * two pages.
 */
package com.velririo.clickmoney.screen.auction.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.velririo.clickmoney.AppTestRunner;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.socket.ChatManager;
import com.velririo.clickmoney.util.LaunchUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** Chat: receiving with the unread badge, read receipts, replies, blocking, paging. */
@RunWith(AppTestRunner.class)
public class ChatTest extends ChatScreens {

    @Test
    public void receivesReadsAndReplies() throws Exception {
        // Compared against the count before the test, so the check holds whatever the seed user
        // had unread already.
        int unreadBefore = unread();
        // The list opens first, so ChatService is running before the peer's message is pushed.
        Activity list = open(LaunchUtils.getLaunchChatListActivityIntent(app));
        peer = new ChatPeer("Peer Reader");
        String roomId = peer.joinRoom(ME);
        // The send ack carries the stored message; its id is later matched against the read
        // receipt.
        String msgId = peer.send(roomId, "Is the lamp still for sale?").getJSONObject("message").getString("id");

        // ChatService stores the pushed message: the badge count and the room list show it.
        await("the unread count", () -> unread() == unreadBefore + 1);
        await("the room's row", () -> findText(list, "Peer Reader") != null);
        View row = rowOf(list, "Peer Reader");
        assertEquals("1", ((TextView) row.findViewById(R.id.unread)).getText().toString());

        // Opening the room shows the message and sends the read receipt.
        row.performClick();
        // The row click only starts an intent; open builds the chat screen from it.
        Activity chat = open(shadowOf(list).getNextStartedActivity());
        assertTrue(chat instanceof ChatMsgListActivity);
        await("the message", () -> findText(chat, "Is the lamp still for sale?") != null);
        await("the read receipt", () -> !peer.readReceipts.isEmpty());
        assertEquals(msgId, peer.readReceipts.get(0).getString("messageId"));
        await("the unread count", () -> unread() == unreadBefore);

        // A long press on a text offers to copy it.
        rowOf(chat, "Is the lamp still for sale?").findViewById(R.id.container).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView().getChildAt(0).performClick();
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals("Is the lamp still for sale?", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // A reply reaches the peer; once the peer reads it, the reply shows as read.
        EditText input = chat.findViewById(R.id.msgInput);
        input.setText("Yes, it is.");
        chat.findViewById(R.id.send_button).performClick();
        await("the reply", () -> peer.received.stream().anyMatch(m -> "Yes, it is.".equals(m.optString("text"))));
        // The await above saw the reply, so the last pushed message is taken as it.
        JSONObject reply = peer.received.get(peer.received.size() - 1);
        // The server pushes the reply before it answers the app, which then stores it as delivered;
        // the peer reads it after that, as a person would.
        String replyId = reply.getString("id");
        // Polls the app's cached messages for the reply's server id with no uuid left, the state
        // the comment above calls delivered.
        await("the reply stored as delivered", () -> ChatManager.getCachedMessageList(app, roomId).toBlocking().first()
                .stream().anyMatch(m -> replyId.equals(m.getId()) && m.getUuid() == null));
        View readMark = rowOf(chat, "Yes, it is.").findViewById(R.id.read_indicator);
        // Hidden before the peer reads, so the later VISIBLE check shows the receipt's effect.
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
        // Opens the room straight from the fragment's launch intent with the peer's number and
        // name, skipping the list screen.
        Activity chat = open(ChatMessageListFragment.getLaunchIntent(app, peer.id, "Peer Spammer"));
        await("the history", () -> findText(chat, "Buy my coins") != null);

        shadowOf(chat).clickMenuItem(R.id.block_user);
        confirm();
        EditText input = chat.findViewById(R.id.msgInput);
        await("the blocked input", () -> !input.isEnabled());
        // When blocked, the input is disabled and shows the blocked text in place of a draft.
        assertEquals(chat.getString(R.string.text_blocked_already), input.getText().toString());
        JSONObject refused = peer.send(roomId, "Buy more coins");
        // Sent with send, not call, since a refusal arrives as status 0.
        assertEquals(0, refused.getInt("status"));

        // Settings > blocked users lists the peer; unblocking there lets their messages in again.
        LaunchUtils.launchSettingsActivity(chat);
        Activity settings = open(shadowOf(chat).getNextStartedActivity());
        PreferenceFragmentCompat prefs = (PreferenceFragmentCompat) ((FragmentActivity) settings)
                .getSupportFragmentManager().findFragmentById(R.id.root);
        // The preference key; its click starts the blocked-users screen, which open then builds.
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

    private int unread() {
        // An empty stream gives 0 through firstOrDefault, and a null element is mapped to 0 too.
        Integer count = ChatManager.countUnreadMessages(app).toBlocking().firstOrDefault(0);
        return count != null ? count : 0;
    }
}
