/*
 * Robolectric tests of the gifts tab against the stub backend's GiftRoutes: the catalogue list,
 * the gift detail, exchanging through a confirmation dialog, and the my-gifts record list. Detail
 * screens are opened by taking the intent a tap started and hosting it again in
 * CommonLightActivity. Each test reads points, stock and records from the server under its lock
 * before and after acting, and compares them with what the screens show.
 */
package com.velririo.clickmoney.screen.gift;

import static com.velririo.clickmoney.screen.gift.GiftTests.app;
import static com.velririo.clickmoney.AppTestRunner.await;
import static com.velririo.clickmoney.screen.gift.GiftTests.open;
import static com.velririo.clickmoney.screen.gift.GiftTests.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velririo.clickmoney.AppTestRunner;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.rest.model.response.GiftRedeemResponse;
import com.velririo.clickmoney.screen.auction.MarketTests;
import com.velririo.clickmoney.screen.gift.list.GiftListFragment;
import com.velririo.clickmoney.util.LaunchUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.GiftRoutes;
import stubs.backend.State;

/** The gifts tab: the catalogue, exchanging points for a gift, and my gifts. */
@RunWith(AppTestRunner.class)
public class GiftsTest {

    private static GiftRoutes gifts() {
        return GiftRoutes.get();
    }

    private static GiftRoutes.Gift gift(long no) {
        // Runs under the state lock; get() throws NoSuchElementException if no gift has that
        // number.
        return read(() -> gifts().gifts.stream().filter(g -> g.no == no).findFirst().get());
    }

    /** The gifts tab, once its catalogue shows. */
    private static RecyclerView catalogue() {
        RecyclerView list = open(GiftTests.host(GiftListFragment.class)).findViewById(android.R.id.list);
        // More than two rows are awaited because the tests read position 2 as well as position 0.
        await(() -> list.getChildCount() > 2);
        return list;
    }

    private static String rowText(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition gives null for a row not laid out, which would fail
        // here with a NullPointerException.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** The gift detail the catalogue row at position opens. */
    private static Activity openGift(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // open always builds CommonLightActivity, so the started intent's extras, not its
        // component, choose the screen.
        return open(shadowOf((Activity) list.getContext()).getNextStartedActivity());
    }

    /** The first record row of my gifts, once it shows. */
    private static View firstRow(ListView list) {
        // A row counts only once it holds usage_view, the view the tests tap.
        await(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.usage_view) != null);
        return list.getChildAt(0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void exchangingAGiftFromTheCatalogueHandsOutItsSerialForItsPoints() {
        State.User user = GiftTests.logIn("exchanger", 1000);
        // Stock before the exchange, so the end can expect exactly one less.
        int stock = read(() -> gift(301).stock);
        RecyclerView list = catalogue();
        assertEquals("Coffee voucher", rowText(list, 0, android.R.id.text1));
        // Gift 301 costs 300 points; 1000 - 300 leaves the 700 asserted below.
        assertEquals("300", rowText(list, 0, R.id.cost));
        assertEquals(app().getString(R.string.text_gift_status_available), rowText(list, 0, android.R.id.text2));
        // Its picture shows, loaded from the link the server names (Picasso hands loads over in batches).
        MarketTests.await(() -> ((ImageView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(android.R.id.icon)).getDrawable() instanceof BitmapDrawable);
        Activity detail = openGift(list, 0);
        assertEquals("Coffee voucher", text(detail, R.id.textview_exchange_gift_name));
        assertEquals("300", text(detail, R.id.textview_exchange_gift_points));

        // The exchange button opens a confirmation dialog; only its positive button sends the
        // exchange, after which the serial view appears.
        detail.findViewById(R.id.btnYellow).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        await(() -> detail.findViewById(R.id.gift_serial) != null);

        // The serial is the one whose number matches the fNo of one of this user's records.
        GiftRoutes.Serial serial = read(() -> gifts().serials.values().stream()
                .filter(s -> gifts().records.stream().anyMatch(r -> r.fNo == s.no && r.userNo == user.no))
                .findFirst().get());
        assertEquals(serial.serial, text(detail, R.id.gift_serial));
        assertEquals(serial.password, text(detail, R.id.gift_password));
        assertEquals(700, (int) read(() -> user.points));
        assertEquals(stock - 1, (int) read(() -> gift(301).stock));
    }

    @Test
    public void myGiftsListTheExchangeWithItsSerialAndKeepItsUsedMark() {
        State.User user = GiftTests.logIn("owner", 1000);
        GiftRedeemResponse exchanged = RetrofitManager.getUserService().redeemGift(user.token, "301")
                .toBlocking().first();
        // A bare activity launches my gifts through LaunchUtils; its started intent is kept so the
        // list can be opened a second time.
        Activity mine = Robolectric.buildActivity(Activity.class).setup().get();
        LaunchUtils.launchMyRedeemRecordActivity(mine);
        Intent myGifts = shadowOf(mine).getNextStartedActivity();
        Activity records = open(myGifts);
        View row = firstRow(records.findViewById(android.R.id.list));
        assertEquals("Coffee voucher", ((TextView) row.findViewById(android.R.id.text1)).getText());

        // Tapping usage_view sends the used mark; the server record is awaited, since the list
        // itself may not change at once.
        row.findViewById(R.id.usage_view).performClick();
        await(() -> read(() -> gifts().records.stream().anyMatch(r -> r.userNo == user.no && r.used)));
        // Opened again, the record keeps its mark.
        Activity reopened = open(myGifts);
        ListView list = reopened.findViewById(android.R.id.list);
        row = firstRow(list);
        assertEquals(app().getString(R.string.text_already_used),
                ((TextView) row.findViewById(R.id.check_text)).getText().toString());

        // A gift's record opens its detail with the serial and password.
        list.performItemClick(row, 0, 0);
        Activity detail = open(shadowOf(reopened).getNextStartedActivity());
        await(() -> detail.findViewById(R.id.gift_serial) != null);
        assertEquals(exchanged.serial.getId(), text(detail, R.id.gift_serial));
        assertEquals(exchanged.serial.getPassword(), text(detail, R.id.gift_password));
    }

    @Test
    public void anExchangeNeedsThePointsAndTheStock() {
        // 100 points is below the 300 cost, so the exchange is refused and points, stock and
        // records stay unchanged.
        State.User user = GiftTests.logIn("poor", 100);
        int stock = read(() -> gift(301).stock);
        RecyclerView list = catalogue();
        Activity detail = openGift(list, 0);
        detail.findViewById(R.id.btnYellow).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        await(() -> "not enough pig coins".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(100, (int) read(() -> user.points));
        assertEquals(stock, (int) read(() -> gift(301).stock));
        assertTrue(read(() -> gifts().records.stream().noneMatch(r -> r.userNo == user.no)));

        // Gift 303 has none left: the screen offers no exchange and the server refuses one.
        assertEquals(app().getString(R.string.text_gift_status_not_available), rowText(list, 2, android.R.id.text2));
        // The sold-out detail disables the exchange button, and a direct redeem of gift 303
        // through the service is refused as well.
        Activity soldOut = openGift(list, 2);
        assertEquals(app().getString(R.string.gift_item_unavailable), text(soldOut, R.id.textview_exchange_gift_points));
        assertFalse(((Button) soldOut.findViewById(R.id.btnYellow)).isEnabled());
        GiftRedeemResponse refused = RetrofitManager.getUserService().redeemGift(user.token, "303").toBlocking().first();
        assertFalse(refused.success());
    }
}
