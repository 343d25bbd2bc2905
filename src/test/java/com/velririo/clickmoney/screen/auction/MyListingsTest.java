/*
 * One scenario on the seller's own listings pager: three items go on sale, a buyer buys one, and
 * the seller cancels that order, removes another and renames the third. Each action is done
 * through the detail screen's buttons and then awaited on the stub server's state, with point
 * balances read under the state lock. openRow ties the steps together: it taps a row on a given
 * page, builds the detail screen from the recorded intent and waits until its primary button
 * shows. The seller logs in only after the setup, so the pager loads as the owner.
 */
package com.velririo.clickmoney.screen.auction;

import static com.velririo.clickmoney.screen.auction.MarketTests.app;
import static com.velririo.clickmoney.screen.auction.MarketTests.await;
import static com.velririo.clickmoney.screen.auction.MarketTests.clickRow;
import static com.velririo.clickmoney.screen.auction.MarketTests.findText;
import static com.velririo.clickmoney.screen.auction.MarketTests.item;
import static com.velririo.clickmoney.screen.auction.MarketTests.logIn;
import static com.velririo.clickmoney.screen.auction.MarketTests.newUser;
import static com.velririo.clickmoney.screen.auction.MarketTests.page;
import static com.velririo.clickmoney.screen.auction.MarketTests.points;
import static com.velririo.clickmoney.screen.auction.MarketTests.sell;
import static com.velririo.clickmoney.screen.auction.MarketTests.tapAndConfirm;
import static com.velririo.clickmoney.screen.auction.MarketTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velririo.clickmoney.AppTestRunner;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.model.Auction;
import com.velririo.clickmoney.screen.CommonLightActivity;
import com.velririo.clickmoney.screen.auction.product.AuctionDetailActivity;
import com.velririo.clickmoney.util.LaunchUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.State;

/** My listings by status, and the seller's actions on them. */
@RunWith(AppTestRunner.class)
public class MyListingsTest {

    /** Opens the item of the page's row as a tap does, once its buttons show. */
    private static Activity openRow(Activity pager, int position, String title) {
        // page finds the fragment by the ViewPager's switcher tag, so the page must already have
        // been selected and created, hence setCurrentItem before each call.
        clickRow(page(pager, position), title);
        Activity detail = Robolectric.buildActivity(AuctionDetailActivity.class, shadowOf(pager).getNextStartedActivity())
                .setup().get();
        // The detail loads its item in the background; the wait ensures the button labels are
        // final before a test reads them.
        await(() -> detail.findViewById(R.id.primary_button).isShown());
        return detail;
    }

    @Test
    public void aSellerCancelsADelivery_removesOneListing_andEditsAnother() {
        // The leading space gives titles such as "chair 12345…", unique on the shared server.
        String n = " " + System.nanoTime();
        State.User seller = newUser("my-seller", 1000);
        State.User buyer = newUser("my-buyer", 1000);
        String chair = sell(seller, "chair" + n, 100, "other");
        String table = sell(seller, "table" + n, 200, "other");
        String bench = sell(seller, "bench" + n, 300, "other");
        // The purchase goes through the app's model call, not the UI, so bench waits on the seller
        // when the seller opens it.
        Auction.AuctionPurchase.purchaseItem(buyer.token, bench);
        // After listing three items and the purchase, the seller's balance is asserted 30 below
        // the starting 1000.
        assertEquals(970, points(seller));
        logIn(seller);

        // The mine tab's "my items" button.
        Intent mine = LaunchUtils.getLaunchAuctionCategoryPagerActivityIntent(app(), null, R.string.title_my_auction_list)
                .putExtra("key_user_no", String.valueOf(seller.no));
        // The user number extra makes the pager list this user's items, as the mine tab's button
        // does.
        Activity pager = Robolectric.buildActivity(AuctionCategoryPagerActivity.class, mine).setup().get();
        ViewPager tabs = pager.findViewById(R.id.pager);
        assertEquals(7, tabs.getAdapter().getCount());

        // Page 1 holds the bought item awaiting the seller.
        tabs.setCurrentItem(1);
        Activity waiting = openRow(pager, 1, "bench" + n);
        tapAndConfirm(waiting, R.id.primary_button, "Cancel the order");
        // The buyer is back at the full 1000 they started with once the order is canceled.
        await(() -> item(bench).status == Auction.AuctionItem.STATUS_CANCELED);
        assertEquals(1000, points(buyer));

        tabs.setCurrentItem(2);
        await(() -> findText(page(pager, 2), "chair" + n) != null);
        // The canceled bench no longer lists on page 2, while chair and table do.
        assertNull(findText(page(pager, 2), "bench" + n));
        Activity remove = openRow(pager, 2, "table" + n);
        // For a listing without a buyer the secondary button removes it.
        assertEquals("Remove", text(remove, R.id.secondary_button));
        remove.findViewById(R.id.secondary_button).performClick();
        // This dialog's "yes" is its negative button.
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // The status constant is used as the model spells it.
        await(() -> item(table).status == Auction.AuctionItem.STATUS_NOT_AVAILALE);
        // After the cancel and the removal the seller's balance is asserted at 1000 - 5.
        assertEquals(1000 - 5, points(seller));

        Activity edit = openRow(pager, 2, "chair" + n);
        // The primary button of an unsold listing opens the edit form in the generic host, built
        // next from the recorded intent.
        edit.findViewById(R.id.primary_button).performClick();
        Activity form = Robolectric.buildActivity(CommonLightActivity.class, shadowOf(edit).getNextStartedActivity())
                .setup().get();
        // The form is prefilled with the current name before it is changed.
        assertEquals("chair" + n, text(form, R.id.name));
        ((EditText) form.findViewById(R.id.name)).setText("armchair" + n);
        form.findViewById(R.id.button).performClick();
        // The rename shows up in the server's item only once the form's request completes.
        await(() -> ("armchair" + n).equals(item(chair).name));
    }
}
