/*
 * Walks users through the item screen against the stub backend, logging them in and out between
 * steps and checking both the views and the backend's record of the item. Users are made with set
 * points so that each step's point moves can be asserted. Listing at price p holds 5% of p from
 * the seller, a purchase takes p from the buyer, and a completed sale or a withdrawn appeal pays
 * the seller p plus the held margin. Titles carry a nanoTime suffix so they stay distinct from
 * other items on the same backend.
 */
package com.velririo.clickmoney.screen.auction;

import static com.velririo.clickmoney.screen.auction.MarketTests.answer;
import static com.velririo.clickmoney.screen.auction.MarketTests.app;
import static com.velririo.clickmoney.screen.auction.MarketTests.await;
import static com.velririo.clickmoney.screen.auction.MarketTests.confirm;
import static com.velririo.clickmoney.screen.auction.MarketTests.findText;
import static com.velririo.clickmoney.screen.auction.MarketTests.item;
import static com.velririo.clickmoney.screen.auction.MarketTests.logIn;
import static com.velririo.clickmoney.screen.auction.MarketTests.market;
import static com.velririo.clickmoney.screen.auction.MarketTests.newUser;
import static com.velririo.clickmoney.screen.auction.MarketTests.openItem;
import static com.velririo.clickmoney.screen.auction.MarketTests.photo;
import static com.velririo.clickmoney.screen.auction.MarketTests.points;
import static com.velririo.clickmoney.screen.auction.MarketTests.sell;
import static com.velririo.clickmoney.screen.auction.MarketTests.sellSerial;
import static com.velririo.clickmoney.screen.auction.MarketTests.tapAndConfirm;
import static com.velririo.clickmoney.screen.auction.MarketTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velririo.clickmoney.AppTestRunner;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.model.Auction;
import com.velririo.clickmoney.screen.CommonLightActivity;
import com.velririo.clickmoney.screen.auction.product.AuctionPigInsuranceFragment;
import com.velririo.clickmoney.util.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.State;

/** Viewing an item, buying it and the after-sale steps. */
@RunWith(AppTestRunner.class)
public class AuctionItemTest {

    @Test
    public void anItemShowsItsDetails_itsHistory_theProtectionPage_andTakesAReport() {
        State.User viewer = newUser("view-viewer", 0);
        String title = "radio" + System.nanoTime();
        String no = sell(newUser("view-seller", 1000), title, 150, "other");
        logIn(viewer);

        Activity detail = openItem(no);
        assertEquals(title, text(detail, R.id.title));
        assertEquals("150", text(detail, R.id.price));
        assertEquals("view-seller", text(detail, R.id.nickname));
        assertEquals("desc of " + title, text(detail, R.id.description));
        // A viewer who neither sold nor bought the item is offered Buy on the secondary button.
        assertEquals("Buy", text(detail, R.id.secondary_button));

        shadowOf(detail).clickMenuItem(R.id.auction_history);
        // The menu item only fires an intent, so the history screen is built from that intent
        // before its content can be checked.
        Activity history = Robolectric.buildActivity(CommonLightActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        await(() -> findText(history.findViewById(R.id.root), "Listed for 150 points") != null);

        detail.findViewById(R.id.btnInsurance).performClick();
        // The protection button opens the shared host activity, and its key_fragment_name extra
        // names the fragment to show.
        assertEquals(AuctionPigInsuranceFragment.class.getName(),
                shadowOf(detail).getNextStartedActivity().getStringExtra("key_fragment_name"));

        shadowOf(detail).clickMenuItem(R.id.auction_report_illegal);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).setSelectedIndex(2);
        // Two confirmations follow the choice before the report is sent.
        confirm();
        confirm();
        await(() -> !item(no).illegalReports.isEmpty());
        // Each report is stored as the reporter's user number, a colon and the reason text.
        assertEquals(viewer.no + ": Scam", item(no).illegalReports.get(0));
    }

    @Test
    public void theBuyersPointsWaitUntilTheSellerDeliversAndTheBuyerConfirms() {
        State.User seller = newUser("buy-seller", 1000);
        State.User buyer = newUser("buy-buyer", 500);
        String no = sell(seller, "teapot" + System.nanoTime(), 300, "other");

        logIn(buyer);
        tapAndConfirm(openItem(no), R.id.secondary_button, "Buy");
        await(() -> item(no).status == Auction.AuctionItem.STATUS_WAITING_DELIVERY);
        // Worked points: the buyer paid 300 of 500, leaving 200, and the seller's 1000 dropped to
        // 985 by the 15 margin held on a 300 listing.
        assertEquals(200, points(buyer));
        assertEquals(985, points(seller));
        // The purchase reloads the buyer in the background; it must land before the seller logs in.
        await(() -> PrefsHelper.getUserInfo(app()).getCurrentPoints() == 200);

        // After each login switch the item screen is opened afresh, so the buttons match the
        // current user.
        logIn(seller);
        tapAndConfirm(openItem(no), R.id.secondary_button, "Mark as delivered");
        await(() -> item(no).status == Auction.AuctionItem.STATUS_SHIPPED);

        logIn(buyer);
        tapAndConfirm(openItem(no), R.id.secondary_button, "Confirm receipt");
        await(() -> item(no).status == Auction.AuctionItem.STATUS_SOLD);
        // The sale releases the price and the margin to the seller: 985 + 15 + 300 = 1300.
        assertEquals(1300, points(seller));
        assertEquals(200, points(buyer));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aBuyerAsksARefundWithAPhoto_thenTakesTheAppealBack() {
        State.User seller = newUser("appeal-seller", 100);
        State.User buyer = newUser("appeal-buyer", 300);
        String no = sellSerial(seller, "code" + System.nanoTime(), 200);
        // The purchase goes straight through the model call, so the test starts from a bought
        // voucher; 200 moves from the buyer's 300, leaving 100.
        Auction.AuctionPurchase.purchaseItem(buyer.token, no);
        logIn(buyer);

        Activity detail = openItem(no);
        tapAndConfirm(detail, R.id.btnAppeal, "Ask a refund");
        // The refund form lives in a dialog fragment found by its requestrefund tag; the fragment
        // creates its dialog only after it runs, hence the wait that follows.
        DialogFragment refund = (DialogFragment) ((FragmentActivity) detail).getSupportFragmentManager()
                .findFragmentByTag("requestrefund");
        await(() -> refund.getDialog() != null);
        MaterialDialog dialog = (MaterialDialog) refund.getDialog();
        ((EditText) dialog.findViewById(R.id.reason)).setText("The code was used");
        dialog.findViewById(R.id.appeal_image).performClick();
        // Feeds a result with photo()'s path under key_single_path back to the detail screen, as
        // the photo pick.
        answer(detail, new Intent().putExtra("key_single_path", photo().getPath()));
        await(() -> dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        await(() -> item(no).status == Auction.AuctionItem.STATUS_APPEAL_SENT);
        assertEquals("The code was used", item(no).reportReason);
        // The stored report image name must match a file the backend received as an upload.
        assertTrue(market().uploads.containsKey(item(no).reportImage));

        tapAndConfirm(openItem(no), R.id.btnAppeal, "Cancel the refund request");
        await(() -> item(no).status == Auction.AuctionItem.STATUS_SOLD);
        // Taking the appeal back completes the sale. The seller had 90 after the 10 margin on a
        // 200 listing and gets the 200 price plus that margin, 300, while the buyer keeps 100.
        assertEquals(300, points(seller));
        assertEquals(100, points(buyer));
    }
}
