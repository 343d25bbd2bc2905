/*
 * Runs the shop screen against a billing service registered for the store's bind intent. openShop
 * launches the shop as the app does and waits for the coin packs, tap clicks a pack row, and
 * answerPurchaseScreen feeds the store's answer back through onActivityResult. The tests check the
 * listed titles and prices, and that an unpaid purchase adds no points. They also check that a
 * paid one credits 100 points and is consumed, and that the server and then the device block an
 * unverified phone.
 */
package com.velririo.clickmoney.screen.billing;

import static com.velririo.clickmoney.screen.gift.GiftTests.app;
import static com.velririo.clickmoney.AppTestRunner.await;
import static com.velririo.clickmoney.screen.gift.GiftTests.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.velririo.clickmoney.AppTestRunner;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.rest.model.LoginInfo;
import com.velririo.clickmoney.screen.gift.GiftTests;
import com.velririo.clickmoney.util.LaunchUtils;
import com.velririo.clickmoney.util.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.billing.PlayBillingStandIn;
import stubs.backend.State;

/** The store: its products, the purchase gates, and what a purchase brings. */
@RunWith(AppTestRunner.class)
public class BillingTest {

    /** Flat list positions of the coin packs: the group, then its products by price, highest first. */
    private static final int PACK_L = 1, PACK_S = 3;

    /**
     * A fresh store per test, bound in bindTheStore before each test runs.
     */
    private PlayBillingStandIn store;

    /** The store's billing service, bound as the app's billing library binds Play's. */
    @Before
    public void bindTheStore() {
        store = new PlayBillingStandIn(app());
        // Any bindService with the store's action and package now connects to this instance.
        shadowOf((Application) app()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(PlayBillingStandIn.ACTION_BIND).setPackage(PlayBillingStandIn.STORE_PACKAGE),
                new ComponentName(PlayBillingStandIn.STORE_PACKAGE, "InAppBillingService"), store);
    }

    /** The shop as the mission wall's pig mall entry opens it, once it lists the coin packs. */
    private static ExpandableListView openShop() {
        Activity missions = Robolectric.buildActivity(Activity.class).setup().get();
        LaunchUtils.launchBillActivity(missions);
        Activity shop = Robolectric.buildActivity(BillingActivity.class, shadowOf(missions).getNextStartedActivity())
                .setup().get();
        ExpandableListView list = shop.findViewById(android.R.id.list);
        // Waits until the row at PACK_S exists and has a price view, meaning the products have
        // loaded into the list.
        await(() -> list.getChildCount() > PACK_S && list.getChildAt(PACK_S).findViewById(R.id.price) != null);
        return list;
    }

    private static String text(ExpandableListView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    private static Activity tap(ExpandableListView list, int position) {
        // Clicks through the list's item-click path with the row's view, position and id; the
        // list's context is the shop activity.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        return (Activity) list.getContext();
    }

    /** Waits for the store's purchase screen and hands its answer back to the shop. */
    private void answerPurchaseScreen(Activity shop) {
        ShadowActivity shadow = shadowOf(shop);
        await(() -> shadow.getLastIntentSenderRequest() != null);
        ShadowActivity.IntentSenderRequest request = shadow.getLastIntentSenderRequest();
        // The purchase is launched through an intent sender; its pending intent's saved intent is
        // what the store's purchase screen receives.
        Intent screen = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
        Instrumentation.ActivityResult answer = store.purchaseScreen(screen);
        // Delivered with the same request code the shop used, then the main looper idles so the
        // shop handles the result.
        shadow.callOnActivityResult(request.requestCode, answer.getResultCode(), answer.getResultData());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int points(State.User user) {
        return read(() -> user.points);
    }

    @Test
    public void theStoreListsItsProductsAndAPurchaseStaysUnpaid() {
        State.User user = GiftTests.logIn("window-shopper", 0);
        ExpandableListView list = openShop();
        assertEquals(app().getString(R.string.title_iap_package), text(list, 0, android.R.id.text1));
        // Position 1 holds the 1000-coin pack at NT$300.00 and position 3 the 100-coin pack at
        // NT$30.00, higher price first.
        assertEquals("1000 pig coins", text(list, PACK_L, android.R.id.text1));
        assertEquals("NT$300.00", text(list, PACK_L, R.id.price));
        assertEquals("100 pig coins", text(list, PACK_S, android.R.id.text1));
        assertEquals("NT$30.00", text(list, PACK_S, R.id.price));

        answerPurchaseScreen(tap(list, PACK_S));
        // Without setPaid the store's screen answers, but nothing is owned and the user stays at 0
        // points.
        assertTrue(store.ownedSkus().isEmpty());
        assertEquals(0, points(user));
    }

    @Test
    public void aPaidPurchaseCreditsItsPointsAndIsConsumed() {
        State.User user = GiftTests.logIn("buyer", 0);
        store.setPaid(true);
        ExpandableListView list = openShop();
        Activity shop = tap(list, PACK_S);
        answerPurchaseScreen(shop);
        // The 100-coin pack credits 100 points on the server, and the store no longer owns it once
        // consumed.
        await(() -> points(user) == 100 && store.ownedSkus().isEmpty());
        assertEquals(app().getString(R.string.text_purchase_success),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
    }

    @Test
    public void aPurchaseNeedsAVerifiedPhone() {
        State.User user = GiftTests.logIn("unverified", 0);
        synchronized (GiftTests.server().state) {
            // Changed on the server only, so the device's stored user info still reads verified.
            user.phoneVerified = 0;
        }
        // The device still takes the user for verified: the server's check stops the purchase.
        ExpandableListView list = openShop();
        Activity shop = tap(list, PACK_S);
        await(() -> "verify your phone number first".equals(ShadowToast.getTextOfLatestToast()));
        // No purchase screen was requested after the server refused.
        assertNull(shadowOf(shop).getLastIntentSenderRequest());

        // Once the device knows, the shop leads to the verification instead.
        PrefsHelper.storeUserInfo(app(), LoginInfo.getUserInfo(user.token));
        tap(list, PACK_S);
        assertEquals(app().getString(R.string.dialog_content_upgrade_account_required),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        // The dialog asks for the account upgrade, and still no purchase screen has been
        // requested.
        assertNull(shadowOf(shop).getLastIntentSenderRequest());
    }
}
