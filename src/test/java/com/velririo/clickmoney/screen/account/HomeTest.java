/*
 * Tests the home screen's startup rules against the replacement backend. Each test seeds a user on
 * the server, stores it on the device with logIn, opens HomeActivity and runs the main looper
 * until the app's background requests have answered. Server state is changed only inside a block
 * synchronized on it, because the app's requests reach it from other threads. Tests that change
 * shared server data undo it in finally so that later tests in the same JVM see the seed.
 */
package com.velririo.clickmoney.screen.account;

import static com.velririo.clickmoney.screen.account.AccountTests.accounts;
import static com.velririo.clickmoney.screen.account.AccountTests.app;
import static com.velririo.clickmoney.AppTestRunner.await;
import static com.velririo.clickmoney.screen.account.AccountTests.click;
import static com.velririo.clickmoney.screen.account.AccountTests.logIn;
import static com.velririo.clickmoney.screen.account.AccountTests.newUser;
import static com.velririo.clickmoney.screen.account.AccountTests.read;
import static com.velririo.clickmoney.screen.account.AccountTests.server;
import static com.velririo.clickmoney.screen.account.AccountTests.startFacebook;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.velririo.clickmoney.AppTestRunner;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.screen.HomeActivity;
import com.velririo.clickmoney.screen.intro.IntroActivity;
import com.velririo.clickmoney.util.PrefsHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.AccountRoutes;
import stubs.backend.State;

/** The home's rules: update prompts, the first-use steps and the attribution. */
@RunWith(AppTestRunner.class)
public class HomeTest {

    /** The home as the launcher opens it. */
    private static HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app(), HomeActivity.class)).setup().get();
        // await checks its condition first, so with a constant true it skips the loop and idles
        // the main looper once, which runs work the activity posted during setup.
        await(() -> true);
        return home;
    }

    private static MaterialDialog dialog() {
        // Returns the last dialog shown in this test, cast on the assumption that the home shows
        // MaterialDialogs.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aForcedUpdateOffersOnlyToLeaveAndASkippedVersionIsNotOfferedAgain() {
        State.User user = newUser("update", 0);
        // With forceUpdateVersion equal to the user's version 5, the update is forced.
        synchronized (server().state) {
            user.version = 5;
            user.forceUpdateVersion = 5;
        }
        logIn(user);
        HomeActivity forced = home();
        // A forced update's negative button reads text_leave, and clicking it finishes the home.
        assertEquals(app().getString(R.string.text_leave), dialog().getActionButton(DialogAction.NEGATIVE).getText());
        click(dialog().getActionButton(DialogAction.NEGATIVE));
        assertTrue(forced.isFinishing());

        synchronized (server().state) {
            // With forceUpdateVersion back to 0, the same version 5 becomes an optional update
            // that can be skipped.
            user.forceUpdateVersion = 0;
        }
        logIn(user);
        HomeActivity home = home();
        click(dialog().getActionButton(DialogAction.NEGATIVE));
        assertFalse(home.isFinishing());
        // Skipping stores the offered version, 5, as the skipped one.
        assertEquals(5, PrefsHelper.getCurrentSkippedVersion(app()));
        MaterialDialog skipped = dialog();
        // A third home adds no dialog, so the latest dialog is still the one from the skip.
        home();
        assertSame(skipped, dialog());
    }

    @Test
    public void theIntroFollowsAHandledLinkButNotAFirstUseWithoutPoints() {
        // A user with 50 points whose deferred link was already handled gets IntroActivity
        // started.
        logIn(newUser("intro", 50));
        PrefsHelper.storeDeferredHandled(app());
        HomeActivity home = home();
        assertEquals(IntroActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // A new user with 0 points gets nothing started, yet the intro is marked as shown.
        logIn(newUser("first", 0));
        home = home();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(PrefsHelper.getIntroShowed(app()));
    }

    @Test
    public void accountsBoundOnTheDeviceBeforeLeadToTheMineTab() {
        State.User user = newUser("reminder", 0);
        // Binding this device into the server's first account binding makes the app find an
        // account already bound to it.
        synchronized (server().state) {
            AccountRoutes.Device device = new AccountRoutes.Device();
            device.deviceId = user.deviceId;
            accounts().bindings.get(0).devices.add(device);
        }
        try {
            logIn(user);
            HomeActivity home = home();
            // The dialog comes after a background request, so the test waits until any dialog
            // appears.
            await(() -> ShadowDialog.getLatestDialog() != null);
            assertEquals(app().getString(R.string.dialog_title_there_are_already_accounts),
                    dialog().getTitleView().getText().toString());
            assertEquals(1, dialog().getRecyclerView().getAdapter().getItemCount());
            click(dialog().getActionButton(DialogAction.POSITIVE));
            await(() -> true);
            // The positive click selects item 4 of the bottom bar.
            assertEquals(4, ((AHBottomNavigation) home.findViewById(R.id.bottomBar)).getCurrentItem());
        } finally {
            synchronized (server().state) {
                // Removes the added device so binding 0 is left as seeded for other tests.
                accounts().bindings.get(0).devices.removeIf(d -> d.deviceId.equals(user.deviceId));
            }
        }
    }

    @Test
    public void anAdCampaignsDeferredLinkOffersItsDealAndLeadsToTheMissions() {
        logIn(newUser("campaign", 100));
        PrefsHelper.storeIntroShowed(app());
        startFacebook();
        synchronized (server().state) {
            // The link's query parameters become the dialog's title, content and positive button,
            // with "+" read as a space: "Pig+mall" becomes "Pig mall".
            accounts().deferredAppLink = "clickmoney://iap?title=Pig+mall&text=Coins+half+price&button=Take+me";
        }
        try {
            HomeActivity home = home();
            await(() -> ShadowDialog.getLatestDialog() != null
                    && "Pig mall".equals(dialog().getTitleView().getText().toString()));
            assertEquals("Coins half price", dialog().getContentView().getText().toString());
            assertEquals("Take me", dialog().getActionButton(DialogAction.POSITIVE).getText().toString());
            // The link is already marked handled once its dialog shows.
            assertTrue(PrefsHelper.getDefferedHandled(app()));
            click(dialog().getActionButton(DialogAction.POSITIVE));
            // The positive click selects bottom bar item 1 and sets the pig mall badge.
            assertEquals(1, ((AHBottomNavigation) home.findViewById(R.id.bottomBar)).getCurrentItem());
            assertTrue(PrefsHelper.getShowPigMallBadge(app()));
        } finally {
            synchronized (server().state) {
                // Clears the link so other tests' homes get no deferred link.
                accounts().deferredAppLink = null;
            }
        }
    }

    /** The listener AppsFlyer hands the install's conversion data to (AppsFlyer keeps it in a static). */
    private static AppsFlyerConversionListener conversionListener() throws IllegalAccessException {
        // Takes the first static field of the listener's type, whatever its name, and fails if
        // AppsFlyerLib declares none.
        for (Field field : AppsFlyerLib.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == AppsFlyerConversionListener.class) {
                field.setAccessible(true);
                return (AppsFlyerConversionListener) field.get(null);
            }
        }
        throw new IllegalStateException("no conversion listener field");
    }

    @Test
    public void theInstallAttributionIsSentOnceWithTheReferrer() throws Exception {
        State.User user = logIn(newUser("attribution", 0));
        // A referrer that is not valid percent-encoding is stored as it came, too.
        app().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app().getPackageName()).putExtra("referrer", "utm_source=100%"));
        await(() -> "utm_source=100%".equals(PrefsHelper.getReferrer(app())));
        app().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app().getPackageName()).putExtra("referrer", "utm_source=friends"));
        // A second referrer broadcast replaces the stored one.
        await(() -> "utm_source=friends".equals(PrefsHelper.getReferrer(app())));
        home();
        // The listener is read only after a home has opened.
        AppsFlyerConversionListener listener = conversionListener();
        // AppsFlyer delivers the install's conversion data.
        listener.onInstallConversionDataLoaded(Collections.singletonMap("media_source", "friends"));
        await(() -> PrefsHelper.isConversionSent(app()));
        // Exactly one conversion is recorded for the user. Its referrer is the last broadcast's
        // value followed by "&af_uid=".
        assertEquals(1, (int) read(() -> accounts().conversions.get(user.no).size()));
        String referrer = read(() -> accounts().conversions.get(user.no).get(0).referrer);
        assertTrue(referrer.startsWith("utm_source=friends&af_uid="));

        home();
        // A second home leaves the same listener in place.
        assertSame(listener, conversionListener());
    }
}
