/*
 * Checks an item's public board end to end. The test lists an item for a new seller, seeds its
 * board in the server's ChatRoutes with one public and one private message from two users, and
 * opens the board as the seed user. The seed user sees only the public message and posts one,
 * which the server stores under user 1001. The post shows again on a fresh board, and the item's
 * detail screen shows the visible messages and their count.
 */
package com.velririo.clickmoney.screen.auction.chat;

import static com.velririo.clickmoney.screen.auction.MarketTests.sell;
import static com.velririo.clickmoney.screen.auction.chat.ChatScreens.await;
import static com.velririo.clickmoney.screen.auction.chat.ChatScreens.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.velririo.clickmoney.AppTestRunner;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.screen.auction.product.AuctionDetailActivity;
import com.velririo.clickmoney.util.LaunchUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;
import stubs.backend.ChatRoutes;
import stubs.backend.State;

/** The public message board of a market item, on stubs/backend. */
@RunWith(AppTestRunner.class)
public class MessageBoardTest {

    @Test
    public void postsToTheItemBoard_hidesOthersPrivateMessages_andTheItemShowsTheBoard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ChatScreens.logInAsSeedUser(app);
        BackendServer server = BackendServer.ensureStarted();
        State.User seller, other;
        synchronized (server.state) {
            // Two fresh users, made unique by nanoTime; the seller gets 1000 points before
            // listing.
            seller = server.state.createUser("board-seller-" + System.nanoTime(), 0);
            seller.points = 1000;
            other = server.state.createUser("board-other-" + System.nanoTime(), 0);
        }
        String itemNo = sell(seller, "Board lamp", 100, "other");
        synchronized (server.state) {
            // computeIfAbsent gives the item a board list if it has none; the seeded messages are
            // appended under the State's lock.
            List<ChatRoutes.ItemMsg> board = ChatRoutes.of(server).itemMsgs.computeIfAbsent(itemNo, k -> new java.util.ArrayList<>());
            board.add(message(seller, "Ships tomorrow", false));
            board.add(message(other, "I pay double, text me", true));
        }

        Activity board = openBoard(itemNo);
        await("the seller's message", () -> findText(board, "Ships tomorrow") != null);
        // The other user's private message stays hidden from the seed user.
        assertNull(findText(board, "I pay double, text me"));

        EditText input = board.findViewById(R.id.msgInput);
        input.setText("Is it new?");
        board.findViewById(R.id.send_button).performClick();
        await("the posted message", () -> findText(board, "Is it new?") != null);
        synchronized (server.state) {
            List<ChatRoutes.ItemMsg> stored = ChatRoutes.of(server).itemMsgs.get(itemNo);
            // The last stored entry is the post: its text, and user number 1001, the seed user.
            assertEquals("Is it new?", stored.get(stored.size() - 1).msg);
            assertEquals(1001L, stored.get(stored.size() - 1).userNo);
        }

        // Opened again, the board shows it from the server.
        Activity again = openBoard(itemNo);
        await("the message from the server", () -> findText(again, "Is it new?") != null);

        // The item's screen shows the board as its reader sees it: the count and the messages.
        Activity item = Robolectric.buildActivity(AuctionDetailActivity.class,
                AuctionDetailActivity.getLaunchIntent(app, itemNo, null)).setup().get();
        // Two of the three stored messages, the seed user's post and the seller's public one; the
        // private one is not counted.
        await("the item's messages", () -> findText(item, "Messages (2)") != null);
        assertNotNull(findText(item, "Is it new?"));
        assertNotNull(findText(item, "Ships tomorrow"));
    }

    private static ChatRoutes.ItemMsg message(State.User user, String text, boolean isPrivate) {
        ChatRoutes.ItemMsg msg = new ChatRoutes.ItemMsg();
        // The number is built from the user's number and the text's hash, so the two seeded
        // messages differ; the time is in seconds.
        msg.no = user.no + "-" + text.hashCode();
        msg.userNo = user.no;
        msg.msg = text;
        msg.isPrivate = isPrivate;
        msg.time = System.currentTimeMillis() / 1000L;
        return msg;
    }

    /** The board as the item detail screen opens it (LaunchUtils.launchAuctionMsgActivity). */
    private static Activity openBoard(String itemNo) {
        // A bare Activity launches the board, so the test gets the exact intent the app builds.
        // The board is then built from that intent and the main looper idled.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        LaunchUtils.launchAuctionMsgActivity(from, itemNo);
        Intent intent = shadowOf(from).getNextStartedActivity();
        Activity board = Robolectric.buildActivity(MessageListActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return board;
    }
}
