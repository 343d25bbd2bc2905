/*
 * Drives the launcher against the stub backend and checks both ends of the device login. With a
 * fresh device id, the backend creates a user whose number and mix-offer flag end up in the app's
 * preferences, and the launcher hands over to the home, which opens on the market tab. A seeded
 * suspended user instead gets a refusal dialog, and dismissing it closes the app with nothing
 * saved. launch() is the shared first step: it returns only once the splash has either started an
 * activity or shown a dialog.
 */
package com.velririo.clickmoney.screen.account;

import static com.velririo.clickmoney.screen.account.AccountTests.app;
import static com.velririo.clickmoney.AppTestRunner.await;
import static com.velririo.clickmoney.screen.account.AccountTests.click;
import static com.velririo.clickmoney.screen.account.AccountTests.freshDevice;
import static com.velririo.clickmoney.screen.account.AccountTests.read;
import static com.velririo.clickmoney.screen.account.AccountTests.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.AppTestRunner;
import com.velririo.clickmoney.screen.HomeActivity;
import com.velririo.clickmoney.screen.SplashActivity;
import com.velririo.clickmoney.screen.auction.AuctionCategoryFragment;
import com.velririo.clickmoney.util.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.State;

/** The launcher: the device login, then the five-tab home. */
@RunWith(AppTestRunner.class)
public class StartTest {

    /** Starts the launcher and waits for it to open the home or to stop. */
    private static SplashActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // peek leaves the started intent queued, so the test can still take it later with
        // getNextStartedActivity.
        await(() -> shadowOf(splash).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != null);
        return splash;
    }

    @Test
    public void aFreshDeviceGetsANewUserAndTheHomeShowsTheMarketTab() {
        String deviceId = freshDevice("start");
        SplashActivity splash = launch();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The backend files the new user under the device id that freshDevice returned, and the
        // app must store that same user number.
        State.User user = read(() -> server().state.usersByDevice.get(deviceId));
        assertNotNull(user);
        assertEquals(user.no, PrefsHelper.getUserInfo(app()).getUserNo());
        // The backend keeps the flag as a number and the app as a boolean, and only the value 1
        // counts as enabled.
        assertEquals(read(() -> server().state.mixOfferEnable) == 1, PrefsHelper.isMixOfferEnabled(app()));

        // The home is built from the very intent the launcher sent, so whatever that intent
        // carries reaches it.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        await(() -> true);
        AHBottomNavigation bar = home.findViewById(R.id.bottomBar);
        // Index 2 of the bar, the third of the five tabs counting from zero, is the market.
        assertEquals(2, bar.getCurrentItem());
        assertEquals(app().getString(R.string.title_auction_list), home.getTitle().toString());
        // Each fragment in the home must be visible exactly when it is the market's category list,
        // so every other tab stays hidden.
        for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
            assertEquals(tab.getClass() == AuctionCategoryFragment.class, !tab.isHidden());
        }
    }

    @Test
    public void aSuspendedAccountIsToldWhyAndTheAppCloses() {
        // The seed's banned user logs in from his device.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "seed-device-1002");
        SplashActivity splash = launch();
        MaterialDialog refusal = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("account suspended", refusal.getContentView().getText().toString());
        click(refusal.getActionButton(DialogAction.POSITIVE));
        assertTrue(splash.isFinishing());
        // After a refusal the launcher starts nothing and stores no user.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertNull(PrefsHelper.getUserInfo(app()));
    }
}
