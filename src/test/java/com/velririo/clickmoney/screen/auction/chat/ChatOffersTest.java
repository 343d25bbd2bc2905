/*
 * Chat tests built on ChatScreens, whose peer, open, await and rowOf they use, with a ChatPeer
 * standing on the other side of the room. Each test drives the chat or detail screen, answers any
 * screen started for a result by hand, then waits until the peer has received a message matching a
 * predicate and checks its JSON against the stub server's uploads and items. The photo test
 * uploads before sending, the product test goes through the chooser and sell screens started from
 * the chat, and the purchase test starts from an item's detail. Native graphics mode lets the
 * shared photo helper write a real JPEG.
 */
package com.velririo.clickmoney.screen.auction.chat;

import static com.velririo.clickmoney.screen.auction.MarketTests.answer;
import static com.velririo.clickmoney.screen.auction.MarketTests.item;
import static com.velririo.clickmoney.screen.auction.MarketTests.market;
import static com.velririo.clickmoney.screen.auction.MarketTests.sell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.velririo.clickmoney.AppTestRunner;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.screen.auction.MarketTests;
import com.velririo.clickmoney.screen.auction.product.AuctionDetailActivity;
import com.velririo.clickmoney.util.PrefsHelper;
import com.velririo.common.PhotoViewFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;
import stubs.backend.MarketRoutes;

/**
 * What a private chat carries beside text: a photo, a private product made for the peer, and the
 * notice that a buyer's purchase sends to the seller.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatOffersTest extends ChatScreens {

    @Test
    public void sendsAPhotoUploadedFirst() throws Exception {
        // The greeting only comes from the peer; the screen counts as loaded once it shows.
        Activity chat = openChatWith("Peer Viewer", "A photo, please");

        // Attach > photo opens the picker; its answer is uploaded, then sent as the message's image.
        chat.findViewById(R.id.attach_button).performClick();
        // The attach button opens a bottom sheet; its photo item starts the picker for a result.
        pickFromSheet(R.id.attach_photo);
        // The picker's reply carries one path to a real JPEG under the single-path key.
        answer(chat, shadowOf(chat).getNextStartedActivityForResult(),
                new Intent().putExtra("key_single_path", MarketTests.photo().getPath()));
        JSONObject sent = awaitReceived(m -> !m.optString("image").isEmpty());
        // The image value must be a key of the server's uploads, so the file was uploaded before
        // the message went out.
        assertTrue(market().uploads.containsKey(sent.getString("image")));

        // Tapping the photo, the newest row, opens the viewer on it.
        RecyclerView list = chat.findViewById(android.R.id.list);
        // Position 0 is the newest row, here the photo.
        await("the delivered photo", () -> list.findViewHolderForAdapterPosition(0) != null);
        // It shows loaded from the link it was uploaded to, not the grey placeholder (Picasso hands
        // its loads over in 200 ms batches, so the wait lets the clock run).
        MarketTests.await(() -> ((ImageView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);
        // Tapping the loaded photo starts the generic host with the photo viewer fragment.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent viewer = shadowOf(chat).getNextStartedActivity();
        assertEquals(PhotoViewFragment.class.getName(), viewer.getStringExtra("key_fragment_name"));
    }

    @Test
    public void sendsAPrivateProductMadeThroughTheSellScreens() throws Exception {
        // The chat user is stored with a bound account before the sell screens run, as logIn does
        // for the market tests.
        PrefsHelper.storeBindUserId(app, "sso-" + ME);
        Activity chat = openChatWith("Peer Shopper", "Anything for me?");

        // Attach > product opens the type chooser, which answers with the sell screen for the
        // peer; the listing made there goes out as the message's attachment.
        chat.findViewById(R.id.attach_button).performClick();
        pickFromSheet(R.id.attach_product);
        // The recorded start is kept for its request code, which the reply must match.
        ShadowActivity.IntentForResult chooserStart = shadowOf(chat).getNextStartedActivityForResult();
        Activity chooser = open(chooserStart.intent);
        chooser.findViewById(R.id.nonSerialProduct).performClick();
        // The chooser's result, set when the physical-product option is tapped, is handed back to
        // the chat, which then starts the sell screen.
        answer(chat, chooserStart, shadowOf(chooser).getResultIntent());

        ShadowActivity.IntentForResult sellStart = shadowOf(chat).getNextStartedActivityForResult();
        Activity sell = open(sellStart.intent);
        // The "+" row starts the image picker, answered with a one-path list under the path-list
        // key.
        rowOf(sell, "+").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        answer(sell, shadowOf(sell).getNextStartedActivityForResult(), new Intent().putStringArrayListExtra(
                "key_path_list", new ArrayList<>(Collections.singletonList(MarketTests.photo().getPath()))));
        ((EditText) sell.findViewById(R.id.name)).setText("Desk lamp");
        ((EditText) sell.findViewById(R.id.price)).setText("150");
        // The expiry choice is set and the looper idled so the form sees it before submitting.
        sell.findViewById(R.id.radio_wont_expire).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        sell.findViewById(R.id.button).performClick();
        // The sell screen finishes once its listing is published; its result goes back to the
        // chat.
        await("the listing", sell::isFinishing);
        answer(chat, sellStart, shadowOf(sell).getResultIntent());

        JSONObject attachment = awaitReceived(m -> m.optJSONObject("attachment") != null).getJSONObject("attachment");
        assertEquals("product", attachment.getString("type"));
        // The attachment's price is the 150 typed into the form, as a number.
        assertEquals(150, attachment.getInt("price"));
        MarketRoutes.Item item = item(attachment.getString("no"));
        assertEquals("Desk lamp", item.name);
        // The item is made for this peer, as a private product.
        assertEquals(peer.id, item.targetUser);
        // Tapping the product's row opens its detail.
        rowOf(chat, "Desk lamp").performClick();
        Intent detail = shadowOf(chat).getNextStartedActivity();
        assertEquals(AuctionDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(Long.parseLong(attachment.getString("no")), detail.getLongExtra("key_pno", 0));
    }

    @Test
    public void aPurchaseNoticesTheSellerAndOpensTheirChat() throws Exception {
        peer = new ChatPeer("Peer Seller");
        synchronized (BackendServer.ensureStarted().state) {
            // The seller needs points to list; the field is set under the state lock.
            peer.user.points = 1000;
        }
        PrefsHelper.storeBindUserId(app, "sso-" + ME);
        String no = sell(peer.user, "Teapot", 150, "other");

        // The detail opens for the chat user as buyer; its secondary button is the buy action,
        // confirmed in a dialog.
        Activity detail = open(AuctionDetailActivity.getLaunchIntent(app, no, null));
        await("the buy button", () -> detail.findViewById(R.id.secondary_button).isShown());
        detail.findViewById(R.id.secondary_button).performClick();
        confirm();

        // The peer, as seller, receives the bought-item notice naming the item's number.
        JSONObject notice = awaitReceived(m -> m.optJSONObject("attachment") != null);
        assertEquals("productBoughtNotify", notice.getJSONObject("attachment").getString("type"));
        assertEquals(no, notice.getJSONObject("attachment").getString("no"));
        await("the seller's chat", () -> {
            // Peeking leaves the intent queued, so the later getNextStartedActivity still reads
            // it.
            Intent next = shadowOf(detail).peekNextStartedActivity();
            return next != null && ChatMsgListActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // The chat opened after the purchase is with the seller.
        assertEquals(peer.id, shadowOf(detail).getNextStartedActivity().getStringExtra("key_user_no"));
    }

    // ---- helpers ----

    private Activity openChatWith(String name, String greeting) throws Exception {
        // The peer joins a room with ME and sends the greeting before the chat screen opens.
        peer = new ChatPeer(name);
        peer.send(peer.joinRoom(ME), greeting);
        Activity chat = open(ChatMessageListFragment.getLaunchIntent(app, peer.id, name));
        // The greeting showing means the room and its history have loaded.
        await("the room", () -> findText(chat, greeting) != null);
        return chat;
    }

    private JSONObject awaitReceived(Predicate<JSONObject> match) throws Exception {
        await("the peer's message", () -> peer.received.stream().anyMatch(match));
        // The wait ensures a match exists, so get does not throw; the first match is returned.
        return peer.received.stream().filter(match).findFirst().get();
    }

    /** Taps the item of the latest bottom sheet (its adapter holds the menu's items). */
    private static void pickFromSheet(int itemId) {
        // Idling first lets the sheet's dialog show before its views are searched.
        shadowOf(Looper.getMainLooper()).idle();
        AdapterView<?> sheet = adapterView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < sheet.getAdapter().getCount(); i++) {
            Object item = sheet.getAdapter().getItem(i);
            if (item instanceof MenuItem && ((MenuItem) item).getItemId() == itemId) {
                // The item is clicked by position with no view; if no item has the id, nothing is
                // clicked.
                sheet.performItemClick(null, i, i);
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AdapterView<?> adapterView(View view) {
        // Depth-first over the children in order: the first AdapterView found wins, or null if
        // there is none.
        if (view instanceof AdapterView) return (AdapterView<?>) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> found = adapterView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
