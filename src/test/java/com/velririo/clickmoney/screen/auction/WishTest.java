/*
 * One scenario with two users taking turns on the same device: the wisher posts a wish from the
 * wish tab, another user reports it, and the wisher deletes it. wishTab builds the category pager
 * for "line" and selects its wish page, wish looks up the server's record by title under the state
 * lock, and start builds the generic host from a recorded intent. Each login swap is followed by
 * building a fresh screen, so it loads as the newly stored user. The detail intent from the
 * viewer's tap is kept and reused for the wisher.
 */
package com.velririo.clickmoney.screen.auction;

import static com.velririo.clickmoney.screen.auction.MarketTests.app;
import static com.velririo.clickmoney.screen.auction.MarketTests.await;
import static com.velririo.clickmoney.screen.auction.MarketTests.clickRow;
import static com.velririo.clickmoney.screen.auction.MarketTests.confirm;
import static com.velririo.clickmoney.screen.auction.MarketTests.findText;
import static com.velririo.clickmoney.screen.auction.MarketTests.logIn;
import static com.velririo.clickmoney.screen.auction.MarketTests.market;
import static com.velririo.clickmoney.screen.auction.MarketTests.newUser;
import static com.velririo.clickmoney.screen.auction.MarketTests.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.velririo.clickmoney.AppTestRunner;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.screen.CommonLightActivity;
import com.velririo.clickmoney.util.LaunchUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;
import stubs.backend.MarketRoutes;
import stubs.backend.State;

/** Wishes: list, create, view, report, delete. */
@RunWith(AppTestRunner.class)
public class WishTest {

    private static Activity wishTab() {
        // Page 2 is the wish tab, after the serial and physical ones.
        Intent intent = LaunchUtils.getLaunchAuctionCategoryPagerActivityIntent(app(), "line", R.string.text_auction_category_line);
        Activity pager = Robolectric.buildActivity(AuctionCategoryPagerActivity.class, intent).setup().get();
        ((ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(2);
        return pager;
    }

    private static MarketRoutes.Wish wish(String title) {
        synchronized (BackendServer.ensureStarted().state) {
            // The first wish with this title, or null; callers read its fields at once, so a
            // missing record fails the test.
            return market().wishes.values().stream().filter(w -> title.equals(w.title)).findFirst().orElse(null);
        }
    }

    private static Activity start(Intent intent) {
        return Robolectric.buildActivity(CommonLightActivity.class, intent).setup().get();
    }

    @Test
    public void aWishIsPostedFromItsTab_reportedByAnotherUser_andDeletedByItsWisher() {
        State.User wisher = newUser("wisher", 0);
        State.User viewer = newUser("wish-viewer", 0);
        // The suffix keeps the title unique with at most five digits.
        String title = "blue stickers " + System.nanoTime() % 100000;
        logIn(wisher);

        Activity tab = wishTab();
        // The publish menu item opens the compose form, which is built from the recorded intent.
        shadowOf(tab).clickMenuItem(R.id.action_publish);
        Activity compose = start(shadowOf(tab).getNextStartedActivity());
        ((EditText) compose.findViewById(R.id.name)).setText(title);
        ((EditText) compose.findViewById(R.id.description)).setText("any blue ones");
        compose.findViewById(R.id.button).performClick();
        // The form finishes once the post succeeds.
        await(compose::isFinishing);
        // The wish takes its category from the pager's "line" key.
        assertEquals("line", wish(title).category);
        // The wisher's open tab picks up the new wish without being rebuilt.
        await(() -> findText(tab.findViewById(R.id.pager), title) != null);

        logIn(viewer);
        // A new tab is built after the login swap, so it loads as the viewer.
        Activity viewerTab = wishTab();
        clickRow(viewerTab.findViewById(R.id.pager), title);
        Intent detailIntent = shadowOf(viewerTab).getNextStartedActivity();
        Activity detail = start(detailIntent);
        await(() -> title.equals(text(detail, R.id.title)));
        assertEquals("wisher", text(detail, R.id.name));
        // The message button shows for another user; for the wisher it is gone, as checked further
        // down.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btnMsgBuyer).getVisibility());
        shadowOf(detail).clickMenuItem(R.id.auction_report_illegal);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).setSelectedIndex(1);
        // The first confirm sends the reason picked at index 1; the second presses the positive
        // button of the dialog shown next.
        confirm();
        confirm();
        // The report lands in the wish's list of illegal reports on the server.
        await(() -> !wish(title).illegalReports.isEmpty());

        logIn(wisher);
        // The viewer's recorded intent is reused, so the same wish opens as its owner.
        Activity own = start(detailIntent);
        await(() -> title.equals(text(own, R.id.title)));
        assertEquals(View.GONE, own.findViewById(R.id.btnMsgBuyer).getVisibility());
        shadowOf(own).clickMenuItem(R.id.auction_wish_remove);
        confirm();
        await(own::isFinishing);
        // The removed wish stays in the server's map with status -1, so the lookup still finds it.
        assertEquals(-1, wish(title).status);
    }
}
