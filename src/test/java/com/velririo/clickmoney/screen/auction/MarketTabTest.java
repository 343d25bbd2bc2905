/*
 * Robolectric tests that drive the market screens against the stub backend server. Users are
 * created straight in the server's state, items go on sale through the app's own service call, and
 * then each screen is built from its launch intent and its views are read. The first test walks
 * from the category list through the category pager to an item's detail, checking each recorded
 * intent's component and extras rather than running the started screen. The second checks the
 * search wiring in the manifest, then that a search intent lists only matching titles.
 */
package com.velririo.clickmoney.screen.auction;

import static com.velririo.clickmoney.screen.auction.MarketTests.app;
import static com.velririo.clickmoney.screen.auction.MarketTests.await;
import static com.velririo.clickmoney.screen.auction.MarketTests.clickRow;
import static com.velririo.clickmoney.screen.auction.MarketTests.findText;
import static com.velririo.clickmoney.screen.auction.MarketTests.host;
import static com.velririo.clickmoney.screen.auction.MarketTests.logIn;
import static com.velririo.clickmoney.screen.auction.MarketTests.market;
import static com.velririo.clickmoney.screen.auction.MarketTests.newUser;
import static com.velririo.clickmoney.screen.auction.MarketTests.sell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velririo.clickmoney.AppTestRunner;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.screen.CommonLightActivity;
import com.velririo.clickmoney.screen.auction.product.AuctionDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubs.backend.BackendServer;
import stubs.backend.State;

/** The market tab and the market search. */
@RunWith(AppTestRunner.class)
public class MarketTabTest {

    @Test
    public void theTabListsCategoriesWithTheirCounts_andARowOpensItsPagerWithItsItems() throws Exception {
        // The seller needs points to list an item; the buyer is the one logged in on the device,
        // so the screens load as a viewer, not the owner.
        State.User seller = newUser("tab-seller", 1000);
        logIn(newUser("tab-buyer", 0));
        // The nanoTime suffix keeps the title unique on the shared server, so clickRow later finds
        // only this item's row.
        String title = "sword" + System.nanoTime();
        String no = sell(seller, title, 100, "game");
        long onSale;
        // The expected count is read from the server's own item map under the state lock, so it
        // also covers game items that other tests put on sale; only status 1 items count.
        synchronized (BackendServer.ensureStarted().state) {
            onSale = market().items.values().stream()
                    .filter(i -> "game".equals(i.category) && i.status == 1).count();
        }

        // HomeActivity adds the tab by its class name, as the generic host does.
        Activity home = Robolectric.buildActivity(CommonLightActivity.class, host(AuctionCategoryFragment.class)).setup().get();
        ViewGroup categories = home.findViewById(R.id.category_list);
        // The rows arrive from a background request; await runs the main looper until all four are
        // attached.
        await(() -> categories.getChildCount() == 4);
        // Position 2 is the game row in the list's fixed order.
        View game = categories.getChildAt(2);
        assertEquals("Game items", ((TextView) game.findViewById(android.R.id.text1)).getText().toString());
        // With, say, 3 game items at status 1, the label reads "3 on sale".
        assertEquals(onSale + " on sale", ((TextView) game.findViewById(android.R.id.text2)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.banner_slider).getVisibility());

        game.performClick();
        // The click does not run the pager; Robolectric records the started intent, which is taken
        // here and used to build the pager by hand.
        Intent pagerIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(AuctionCategoryPagerActivity.class.getName(), pagerIntent.getComponent().getClassName());
        assertEquals("game", pagerIntent.getStringExtra("key_category"));

        // Serial, physical and wish tabs; the physical list shows the item and opens it.
        Activity pager = Robolectric.buildActivity(AuctionCategoryPagerActivity.class, pagerIntent).setup().get();
        // The pager takes its title from the category key it was given.
        assertEquals("Game items", pager.getTitle().toString());
        clickRow(pager.findViewById(R.id.pager), title);
        Intent detail = shadowOf(pager).getNextStartedActivity();
        assertEquals(AuctionDetailActivity.class.getName(), detail.getComponent().getClassName());
        // sell answers the number as a string while the extra is a long; the default of 0 makes a
        // missing extra fail the match.
        assertEquals(Long.parseLong(no), detail.getLongExtra("key_pno", 0));
    }

    @Test
    public void aSearchListsTheItemsWhoseTitleHoldsTheQuery() throws Exception {
        // GET_META_DATA is needed, or metaData would be null and the searchable lookup would
        // throw.
        ActivityInfo info = app().getPackageManager().getActivityInfo(
                new ComponentName(app(), AuctionSearchActivity.class), PackageManager.GET_META_DATA);
        assertEquals(R.xml.auction_searchable, info.metaData.getInt("android.app.searchable"));
        // Restricting the search intent to this package checks that the system's search action
        // resolves to this activity.
        assertEquals(AuctionSearchActivity.class.getName(), app().getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_SEARCH).setPackage(app().getPackageName()), 0).activityInfo.name);

        State.User seller = newUser("search-seller", 1000);
        logIn(newUser("search-buyer", 0));
        String word = "camera" + System.nanoTime();
        // Both items share a category and the word "Old", so only the unique word can tell them
        // apart in the result.
        sell(seller, "Old " + word, 200, "other");
        sell(seller, "Old lamp", 200, "other");

        // What the SearchView sends through the searchable configuration.
        Intent search = new Intent(app(), AuctionSearchActivity.class)
                .setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, word);
        Activity activity = Robolectric.buildActivity(AuctionSearchActivity.class, search).setup().get();
        View root = activity.findViewById(R.id.root);
        // Absence is checked only after the match shows, so the list has loaded; on an empty list
        // assertNull would pass for nothing.
        await(() -> findText(root, "Old " + word) != null);
        assertNull(findText(root, "Old lamp"));
        // The title ends with a space and the query, e.g. "… camera123" for the query "camera123".
        assertTrue(activity.getTitle().toString().endsWith(" " + word));
    }
}
