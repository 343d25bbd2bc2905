/*
 * Tests the market's rules by calling the app's own service and model methods directly against the
 * stub backend, with no screen involved. Each test makes users with set points and lists items. It
 * then steps through purchase, delivery, appeal, refund and blacklist calls, checking each call's
 * status or success flag together with the item's backend status and both users' points. list() is
 * the shared query helper and returns item names in the order the backend sends them.
 */
package com.velririo.clickmoney.screen.auction;

import static com.velririo.clickmoney.screen.auction.MarketTests.item;
import static com.velririo.clickmoney.screen.auction.MarketTests.newUser;
import static com.velririo.clickmoney.screen.auction.MarketTests.points;
import static com.velririo.clickmoney.screen.auction.MarketTests.sell;
import static com.velririo.clickmoney.screen.auction.MarketTests.sellSerial;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velririo.clickmoney.AppTestRunner;
import com.velririo.clickmoney.model.Auction;
import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.rest.service.AuctionService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.backend.BackendServer;
import stubs.backend.State;

/** The rules the market rests on, through the app's own calls. */
@RunWith(AppTestRunner.class)
public class MarketRulesTest {

    private final AuctionService service = RetrofitManager.getAuctionService();

    /**
     * Passes null as the second argument and all as the last, so only the owner, keyword, filter
     * and category vary; a null among those leaves that criterion unset.
     */
    private List<String> list(State.User asker, Long userNo, String keyword, String filter, String category) {
        List<String> names = new ArrayList<>();
        for (Auction.AuctionItem item : service.getAuctionList(asker.token, null, userNo, keyword, filter, category, "all")
                .toBlocking().first().getItems()) {
            names.add(item.name);
        }
        return names;
    }

    @Test
    public void afterSaleStepsRefuseTheWrongPartyAndOrder_andPointsWaitInEscrow() {
        State.User seller = newUser("seller", 1000);
        State.User buyer = newUser("buyer", 500);
        String no = sell(seller, "lamp", 300, "other");
        // Listing at 300 holds 5%, which is 15, so 1000 becomes 985.
        assertEquals("the 5% margin is held", 985, points(seller));

        assertFalse("no shipping before a sale", service.itemDelivered(seller.token, no).toBlocking().first().success());
        // Status 1 means the purchase went through: 300 leaves the buyer's 500 at 200, and the
        // seller's points stay put until the sale ends.
        assertEquals(1, Auction.AuctionPurchase.purchaseItem(buyer.token, no).getStatus());
        assertEquals(200, points(buyer));
        assertEquals(985, points(seller));
        assertEquals(Auction.AuctionItem.STATUS_WAITING_DELIVERY, item(no).status);
        // A second purchase of the same item returns -2 instead of charging again.
        assertEquals(-2, Auction.AuctionPurchase.purchaseItem(buyer.token, no).getStatus());

        assertFalse("no receipt before delivery", Auction.AuctionPurchase.pay(buyer.token, no).success());
        assertFalse("only the seller ships", service.itemDelivered(buyer.token, no).toBlocking().first().success());
        assertTrue(service.itemDelivered(seller.token, no).toBlocking().first().success());
        assertEquals(1, Auction.AuctionReport.report(buyer.token, no, "broken", "http://localhost:9/img/broken.jpg").getStatus());
        assertEquals(Auction.AuctionItem.STATUS_APPEAL_SENT, item(no).status);
        // The seller's involve call passes the appeal to customer service, and after that the
        // buyer can no longer cancel it.
        assertEquals(1, Auction.AuctionReport.involve(seller.token, no).getStatus());
        assertFalse("an appeal in customer service's hands can't be taken back",
                Auction.AuctionReport.cancel(buyer.token, no).success());

        assertEquals(1, Auction.AuctionRefund.refund(seller.token, no).getStatus());
        assertEquals(Auction.AuctionItem.STATUS_REFUNDED, item(no).status);
        assertEquals(500, points(buyer));
        // The refund returns all 300 to the buyer and the 15 margin to the seller, restoring both
        // starting balances.
        assertEquals(1000, points(seller));
    }

    @Test
    public void aCanceledAppealPaysTheSeller_andALaterRefundNeedsHisPoints() {
        State.User seller = newUser("code-seller", 10);
        State.User buyer = newUser("code-buyer", 200);
        State.User other = newUser("code-other", 0);
        String no = sellSerial(seller, "voucher", 200);
        // A 200 listing holds 10, taking the seller from 10 to 0.
        assertEquals(0, points(seller));
        assertNull("the code is hidden before the sale",
                service.getItemDetail(other.token, no).toBlocking().first().getItem().imgUrl);

        assertEquals(1, Auction.AuctionPurchase.purchaseItem(buyer.token, no).getStatus());
        // A code needs no shipping step, so the purchase moves it straight to shipped.
        assertEquals("a code is delivered at once", Auction.AuctionItem.STATUS_SHIPPED, item(no).status);
        assertNotNull(service.getItemDetail(buyer.token, no).toBlocking().first().getItem().imgUrl);
        // Only the buyer sees the code image, and anyone else still gets null.
        assertNull(service.getItemDetail(other.token, no).toBlocking().first().getItem().imgUrl);

        assertEquals(1, Auction.AuctionReport.report(buyer.token, no, "used code", "http://localhost:9/img/used.jpg").getStatus());
        assertEquals(1, Auction.AuctionReport.cancel(buyer.token, no).getStatus());
        assertEquals(Auction.AuctionItem.STATUS_SOLD, item(no).status);
        // Canceling the appeal completes the sale: 0 + 200 + 10 = 210.
        assertEquals(210, points(seller));

        // Points are changed directly under the backend state's lock, leaving the seller short of
        // the 200 a refund needs.
        synchronized (BackendServer.ensureStarted().state) {
            seller.points = 50;
        }
        assertEquals(Auction.AuctionRefund.STATUS_CREDITS_NOT_ENOUGH, Auction.AuctionRefund.refund(seller.token, no).getStatus());
        assertEquals(Auction.AuctionItem.STATUS_SOLD, item(no).status);
        // The refused refund leaves the item sold and the buyer still at 0.
        assertEquals(0, points(buyer));
    }

    @Test
    public void aPurchaseNeedsEnoughPoints_andASellerWhoHasNotBlacklistedTheBuyer() {
        State.User seller = newUser("bl-seller", 100);
        State.User buyer = newUser("bl-buyer", 150);
        String dear = sell(seller, "dear", 200, "game");
        String cheap = sell(seller, "cheap", 100, "game");

        assertEquals(Auction.AuctionPurchase.STATUS_NOT_ENOUGH_POINT,
                Auction.AuctionPurchase.purchaseItem(buyer.token, dear).getStatus());
        assertEquals(150, points(buyer));
        assertEquals(Auction.AuctionItem.STATUS_NORMAL, item(dear).status);

        assertTrue(service.blackListUser(seller.token, String.valueOf(buyer.no), "rude").toBlocking().first().success());
        Auction.AuctionPurchase refused = Auction.AuctionPurchase.purchaseItem(buyer.token, cheap);
        assertFalse(refused.success());
        // A seller's blacklist blocks the purchase with this reason text, even though the buyer
        // can afford the 100 item.
        assertEquals("the seller does not sell to you", refused.getReason());
        assertEquals(150, points(buyer));

        assertTrue(service.removeBlackListUser(seller.token, String.valueOf(buyer.no)).toBlocking().first().success());
        assertEquals(1, Auction.AuctionPurchase.purchaseItem(buyer.token, cheap).getStatus());
        // Once the entry is removed the same purchase goes through: 150 - 100 = 50.
        assertEquals(50, points(buyer));
    }

    @Test
    public void listsFilterBySellerStatusCategoryAndKeyword() {
        String kite = "kite" + System.nanoTime();
        State.User seller = newUser("kite-seller", 1000);
        State.User buyer = newUser("kite-buyer", 1000);
        State.User other = newUser("kite-other", 0);
        sell(seller, "red " + kite, 100, "other");
        String blue = sell(seller, "blue " + kite, 100, "game");
        Auction.AuctionPurchase.purchaseItem(buyer.token, blue);

        // The blue kite is bought, so a stranger sees only the red one, and nothing under the game
        // category.
        assertEquals(List.of("red " + kite), list(other, null, kite, null, null));
        assertEquals(List.of(), list(other, null, kite, null, "game"));
        assertEquals(List.of("red " + kite), list(other, seller.no, null, null, null));
        // The seller's own list still includes his bought item, with blue before red.
        assertEquals(List.of("blue " + kite, "red " + kite), list(seller, seller.no, null, null, null));
        assertEquals(List.of("blue " + kite), list(seller, seller.no, null, "waiting", null));
        // The waiting filter finds the bought item for both its seller and its buyer.
        assertEquals(List.of("blue " + kite), list(buyer, buyer.no, null, "waiting", null));
        // Keyword, sale filter and category together narrow the seller's list to the red kite.
        assertEquals(List.of("red " + kite), list(seller, seller.no, kite, "sale", "other"));
    }
}
