/*
 * Exercises the featured app-install mission (offer 501, package PUZZLE), the paid mission (offer
 * 601, CHESS) and the Facebook mix missions end to end against the test backend. Assertions cover
 * both the screens and what MissionRoutes recorded, read under the State monitor. Device state is
 * faked through Robolectric shadows: install registers a launcher activity for a package, and
 * inFront adds a usage-stats entry with a newer last-used time. startCheck builds the
 * MissionHelperService check that counts seconds in front. Screens are chained by building each
 * next activity from the intent the previous one started.
 */
package com.velririo.clickmoney.screen.mission;

import static com.velririo.clickmoney.screen.mission.MissionTests.app;
import static com.velririo.clickmoney.AppTestRunner.await;
import static com.velririo.clickmoney.screen.mission.MissionTests.points;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.velririo.clickmoney.AppTestRunner;
import com.velririo.clickmoney.FacebookSignIn;
import com.velririo.clickmoney.MissionHelperService;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.screen.CommonLightActivity;
import com.velririo.clickmoney.screen.mission.api.OfferPagerActivity;
import com.velririo.clickmoney.screen.mission.api.PaymentVerifySubmitActivity;
import com.velririo.clickmoney.screen.mission.api.detail.OfferDetailFragment;
import com.velririo.clickmoney.screen.mission.api.detail.pay.PayOfferDetailFragment;
import com.velririo.clickmoney.screen.mission.mix.MixOfferListFragment;
import com.velririo.clickmoney.screen.mission.mix.MixOfferObjectWebViewFragment;
import com.velririo.clickmoney.screen.mission.mix.auth.FacebookPermissionActivity;
import com.velririo.clickmoney.util.PrefsHelper;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import stubs.backend.BackendServer;
import stubs.backend.MissionRoutes;
import stubs.backend.State;

/** Featured app-install missions with the foreground check, paid-app and Facebook missions. */
@RunWith(AppTestRunner.class)
public class OfferMissionTest {

    /**
     * PUZZLE is the app of offer 501, CHESS the app installed for paid offer 601.
     */
    private static final String PUZZLE = "com.example.puzzlegarden";
    private static final String CHESS = "com.example.chesspro";
    /**
     * Grows by one per inFront call, so the package of the latest call carries the greatest
     * last-used time.
     */
    private static long lastUsed;

    @Test
    public void playingATakenMissionsAppLongEnoughCreditsItsStep() {
        State.User user = MissionTests.logIn("cpa");
        // Set before the check starts, so the puzzle app is the newest usage entry whenever the
        // check looks.
        inFront(PUZZLE);
        FragmentActivity pager = Robolectric.buildActivity(OfferPagerActivity.class).setup().get();
        RecyclerView offers = pager.getSupportFragmentManager().getFragments().get(0).getView().findViewById(android.R.id.list);
        // The pager's first fragment loads its offers asynchronously; the test waits until all
        // three are listed.
        await(() -> offers.getAdapter().getItemCount() == 3);
        offers.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The row click only records an intent; the detail screen is built from it in the generic
        // host.
        ActivityController<CommonLightActivity> detail =
                Robolectric.buildActivity(CommonLightActivity.class, shadowOf(pager).getNextStartedActivity()).setup();
        Button button = detail.get().findViewById(R.id.button);
        await(() -> button.getText().toString().equals(text(R.string.text_take_mission)));

        button.performClick();
        await(() -> button.getText().toString().equals(text(R.string.text_download)));
        // Installing only registers a launcher activity; the label switches to execute after the
        // pause and resume below.
        install(PUZZLE);
        // Back from the store, the mission can start.
        detail.pause().resume();
        assertEquals(text(R.string.text_execute), button.getText().toString());
        ShadowSettings.setCanDrawOverlays(true);
        button.performClick();
        // Execute launches the mission app by its own package.
        assertEquals(PUZZLE, shadowOf(detail.get()).getNextStartedActivity().getComponent().getPackageName());

        // The app also starts its chat service.
        Intent check = shadowOf(app()).getNextStartedService();
        while (!check.getComponent().getClassName().equals(MissionHelperService.class.getName())) {
            check = shadowOf(app()).getNextStartedService();
        }
        // The day key joins offer 501 and day 1.
        assertEquals("501-1", check.getStringExtra("offer_day_no"));
        // Robolectric records started services without running them, so the check is created and
        // started by hand.
        Robolectric.buildService(MissionHelperService.class, check).create().startCommand(0, 1);
        // Day 1 asks for 30 seconds in front: three checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Day 1 pays 50 points: first credited on the server, then reloaded into the stored user
        // info.
        await(() -> points(user) == 50);
        await(() -> PrefsHelper.getUserInfo(app()).getCurrentPoints() == 50);
        // CpaMissionComplete reloads the detail: day 1 done, day 2 not started yet.
        await(() -> stepState(detail.get(), 1).equals(text(R.string.text_done)));
    }

    @Test
    public void takingAMissionWhoseAppIsInstalledLetsItStartAtOnce() {
        // Installed before the take, so no download step comes between take and execute.
        MissionTests.logIn("cpa-installed");
        install(PUZZLE);
        // getLaunchIntent builds the host intent for offer 501's detail.
        Activity detail = Robolectric.buildActivity(CommonLightActivity.class, OfferDetailFragment.getLaunchIntent(app(), "501")).setup().get();
        Button button = detail.findViewById(R.id.button);
        await(() -> button.getText().toString().equals(text(R.string.text_take_mission)));
        button.performClick();
        await(() -> button.getText().toString().equals(text(R.string.text_execute)));
    }

    @Test
    public void leavingTheAppOrLackingUsageAccessCompletesNothing() {
        State.User user = MissionTests.logIn("cpa-left");
        // Takes the offer through the app's Retrofit service, blocking for the first response, so
        // the checks below run on a taken mission without the UI.
        RetrofitManager.getMissionService().takeFeatureOffer(user.token, "501").toBlocking().first();

        // Usage access not granted: nothing is known to be in front. The check ends (the service
        // stops) without completing.
        MissionHelperService unknown = startCheck();
        // Sixty seconds, twice the 30 required, gives the check time to end on its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        await(() -> shadowOf(unknown).isStoppedBySelf());
        assertEquals(0, points(user));

        inFront(PUZZLE);
        // The check starts with the puzzle app in front; after 10 seconds, under the 30 required,
        // the launcher becomes the newest entry.
        MissionHelperService left = startCheck();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        inFront("com.android.launcher");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        await(() -> shadowOf(left).isStoppedBySelf());
        // The toast names the mission from the offer name extra that startCheck passes.
        assertEquals(app().getString(R.string.toast_cpa_mission_left_early, "Puzzle Garden"), ShadowToast.getTextOfLatestToast());
        assertEquals(0, points(user));
    }

    @Test
    public void aPaidMissionOpensTheReceiptPageOfItsStep() {
        MissionTests.logIn("pay");
        install(CHESS);
        Activity detail = Robolectric.buildActivity(CommonLightActivity.class, PayOfferDetailFragment.getLaunchIntent(app(), "601")).setup().get();
        Button button = detail.findViewById(R.id.button);
        await(() -> button.getText().toString().equals(text(R.string.text_take_mission)));
        button.performClick();
        await(() -> button.getText().toString().equals(text(R.string.text_submit_review)));
        // The step stays taken for a day: the countdown shows its hours.
        TextView left = detail.findViewById(R.id.reservedTime);
        // The step is held for 24 hours, so within the first minute the countdown reads 23:59:ss.
        await(() -> left.getText().toString().startsWith("23:59:"));
        button.performClick();
        Intent receipt = shadowOf(detail).getNextStartedActivity();
        assertEquals(PaymentVerifySubmitActivity.class.getName(), receipt.getComponent().getClassName());
        // The receipt screen gets the step key of offer 601, day 1.
        assertEquals("601-1", receipt.getStringExtra("key_offer_no"));

        // The Google payments page, whose script reports the chosen purchase's transaction id.
        Activity verify = Robolectric.buildActivity(PaymentVerifySubmitActivity.class, receipt).setup().get();
        WebView page = verify.findViewById(R.id.webView);
        // Robolectric's WebView loads nothing and only records the URL it was given.
        assertEquals("https://payments.google.com/payments/home#oneTimePurchase", shadowOf(page).getLastLoadedUrl());
        assertNotNull(shadowOf(page).getJavascriptInterface("HtmlViewer"));
        verify.onBackPressed();
        assertTrue(verify.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSentReceiptWaitsForReviewWithItsTransactionIdAndScreenshot() throws Exception {
        State.User user = MissionTests.logIn("receipt");
        // Taken through the service directly, so only the receipt screen is driven through the UI.
        RetrofitManager.getMissionService().takeFeaturePayOffer(user.token, "601").toBlocking().first();
        Intent receipt = new Intent(app(), PaymentVerifySubmitActivity.class).putExtra("key_offer_no", "601-1");
        Activity verify = Robolectric.buildActivity(PaymentVerifySubmitActivity.class, receipt).setup().get();
        WebView page = verify.findViewById(R.id.webView);
        // Robolectric's WebView keeps no frame from its layout; it gets the size it measured, for the screenshot.
        page.setRight(page.getMeasuredWidth());
        page.setBottom(page.getMeasuredHeight());

        // The chosen purchase's page sends its submit request, which shows the button.
        shadowOf(page).getWebViewClient().shouldInterceptRequest(page, "https://payments.google.com/payments/u/0/timelineview/submit?tx=1");
        // Idling runs the main-looper work the intercepted request queued before the button is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        Button send = verify.findViewById(R.id.button);
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        // The injected script's answer (Robolectric's WebView runs no script).
        Object viewer = shadowOf(page).getJavascriptInterface("HtmlViewer");
        // getMethod finds the public method by name on the runtime class; setAccessible lets it be
        // invoked even when that class is not public.
        Method assign = viewer.getClass().getMethod("assignTransactionId", String.class);
        assign.setAccessible(true);
        assign.invoke(viewer, "GPA.3312-4455-6677-88990");
        // Once the id arrives, the screen sends id and screenshot and finishes; the backend record
        // is checked after that.
        await(verify::isFinishing);
        synchronized (BackendServer.ensureStarted().state) {
            // Takes are keyed by user number, a slash, then offer number.
            MissionRoutes.Take take = MissionRoutes.get().takes.get(user.no + "/601");
            assertEquals("GPA.3312-4455-6677-88990", take.transactionId);
            assertTrue(take.receiptUrl.endsWith(".jpg"));
            assertEquals(Integer.valueOf(2), take.steps.get("601-1"));
        }
    }

    @Test
    public void aSharedLinkAndThenARatedPageGoToReviewWithTheFacebookLogin() {
        State.User user = MissionTests.logIn("mix");
        Activity list = Robolectric.buildActivity(CommonLightActivity.class, MissionTests.host(MixOfferListFragment.class)).setup().get();
        ListView offers = list.findViewById(android.R.id.list);
        // The mix list loads asynchronously; the test waits for its three offers.
        await(() -> offers.getCount() == 3);
        // A device starts the Facebook SDK with the app and grants INTERNET at install.
        FacebookSignIn.appId();
        shadowOf(app()).grantPermissions(Manifest.permission.INTERNET);

        // The share mission: its page, once the page's script reports it read, leads to the share page.
        Activity page = takeMixOffer(list, offers, 2);
        WebView web = page.findViewById(R.id.webview);
        Object script = shadowOf(web).getJavascriptInterface("JSFunction");
        ((MixOfferObjectWebViewFragment.JavaScriptInterface) script).onComplete();
        shadowOf(Looper.getMainLooper()).idle();
        page.findViewById(R.id.btnNext).performClick();
        Activity share = Robolectric.buildActivity(CommonLightActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        // The share waits for the text to be copied.
        assertFalse(share.findViewById(R.id.btnFbShare).isEnabled());
        // A long press on the share text copies it, and that enables the share button.
        share.findViewById(R.id.shareTextGroup).performLongClick();
        assertTrue(share.findViewById(R.id.btnFbShare).isEnabled());
        share.findViewById(R.id.btnFbShare).performClick();
        // Facebook's permission login stores the token, then the share dialog posts the link.
        Intent permission = shadowOf(share).getNextStartedActivityForResult().intent;
        Activity login = Robolectric.buildActivity(FacebookPermissionActivity.class, permission).setup().get();
        FacebookSignIn.finishLogin(login, "sharer", "male");
        await(login::isFinishing);
        assertNotNull(PrefsHelper.getFbToken(app()));
        // receiveResult passes the login's result code to the share screen as onActivityResult
        // would.
        shadowOf(share).receiveResult(permission, shadowOf(login).getResultCode(), null);
        FacebookSignIn.finishShare(share);
        await(share::isFinishing);

        // The rating mission verifies with the token that login stored.
        Activity rating = takeMixOffer(list, offers, 0);
        install("com.facebook.katana");
        rating.findViewById(R.id.btnFbGo).performClick();
        // The go button opens the page's reviews URL.
        assertEquals("https://www.facebook.com/clickmoney.example/reviews", shadowOf(rating).getNextStartedActivity().getDataString());
        shadowOf(Looper.getMainLooper()).idle();
        rating.findViewById(R.id.btnVerify).performClick();
        await(rating::isFinishing);
        synchronized (BackendServer.ensureStarted().state) {
            // Both completed mix offers end with status 3 for this user.
            assertEquals(Integer.valueOf(3), MissionRoutes.get().mixOffers.get("703").statuses.get(user.no));
            assertEquals(Integer.valueOf(3), MissionRoutes.get().mixOffers.get("701").statuses.get(user.no));
        }
    }

    /** Takes the mix offer at a row of the list; answers the screen the detail opens for it. */
    private static Activity takeMixOffer(Activity list, ListView offers, int row) {
        // A null view still reaches the list's item click listener at that position.
        offers.performItemClick(null, row, 0);
        Activity take = Robolectric.buildActivity(CommonLightActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        View takeButton = take.findViewById(R.id.btnTake);
        // The take button shows only once the offer detail has loaded.
        await(() -> takeButton.getVisibility() == View.VISIBLE);
        takeButton.performClick();
        // Taking finishes this screen and starts the offer's own screen, which is built and
        // returned.
        await(take::isFinishing);
        return Robolectric.buildActivity(CommonLightActivity.class, shadowOf(take).getNextStartedActivity()).setup().get();
    }

    /** The intent OfferDetailFragment gives MissionHelperService for day 1 of the puzzle mission. */
    private static MissionHelperService startCheck() {
        // The extras match day 1 of offer 501: 30 required seconds, day key 501-1 and the offer
        // name that the left-early toast shows.
        Intent intent = new Intent("com.velririo.clickmoney.mission.CHECK_PKG").setClass(app(), MissionHelperService.class)
                .putExtra("key_package_name", PUZZLE).putExtra("key_required_sec", 30L)
                .putExtra("key_hash", "9f2c41a7").putExtra("key_factory", "cpa_puzzle").putExtra("offer_day_no", "501-1")
                .putExtra("key_offer_no", "501").putExtra("key_offer_name", "Puzzle Garden");
        // create then startCommand runs the check as the system would for a started service.
        return Robolectric.buildService(MissionHelperService.class, intent).create().startCommand(0, 1).get();
    }

    /** The app the usage stats show as used last. */
    private static void inFront(String pkg) {
        // Entries add up across calls; the counter gives each new entry a greater last-used time,
        // so the latest call's package is the one used last. The time span stretches from 0 to
        // half of Long.MAX_VALUE.
        ShadowUsageStatsManager usage = shadowOf(app().getSystemService(UsageStatsManager.class));
        usage.addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(pkg).setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE / 2).setLastTimeUsed(++lastUsed).build());
    }

    private static void install(String pkg) {
        // A launcher activity under the package is all that install sets up; the app finds the
        // package as installed and launchable through it.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    private static String text(int res) {
        return app().getString(res);
    }

    /** The state line of a day row of the detail's step list. */
    private static String stepState(Activity detail, int day) {
        // Day d's row is child 2 * (d - 1): day 1 at 0, day 2 at 2. While the rows are not yet
        // added, the answer is empty text, so await keeps waiting.
        ViewGroup steps = detail.findViewById(R.id.stepsContainer);
        // Rows and dividers alternate.
        if (steps.getChildCount() <= 2 * (day - 1)) return "";
        return ((TextView) steps.getChildAt(2 * (day - 1)).findViewById(android.R.id.text2)).getText().toString();
    }
}
