/*
 * Drives PigFirebaseMessagingService with data maps shaped like arriving pushes, and checks the
 * notification it posts and the intent its tap carries. setUp logs in a fresh user and creates one
 * service per test. push clears all notifications, delivers a map built from alternating keys and
 * values, and returns the first notification posted, or null. opens and fragment unwrap the
 * notification's content PendingIntent to its saved intent and key_fragment_name extra. The mute
 * test changes the notification switch through the settings screen's dialog, and the token test
 * checks that a new token reaches both the server state and prefs.
 */
package com.velririo.clickmoney.screen.account;

import static com.velririo.clickmoney.screen.account.AccountTests.accounts;
import static com.velririo.clickmoney.screen.account.AccountTests.app;
import static com.velririo.clickmoney.AppTestRunner.await;
import static com.velririo.clickmoney.screen.account.AccountTests.click;
import static com.velririo.clickmoney.screen.account.AccountTests.logIn;
import static com.velririo.clickmoney.screen.account.AccountTests.newUser;
import static com.velririo.clickmoney.screen.account.AccountTests.open;
import static com.velririo.clickmoney.screen.account.AccountTests.openNext;
import static com.velririo.clickmoney.screen.account.AccountTests.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.velririo.clickmoney.AppTestRunner;
import com.velririo.clickmoney.PigFirebaseMessagingService;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.screen.HomeActivity;
import com.velririo.clickmoney.screen.NotificationListFragment;
import com.velririo.clickmoney.screen.auction.chat.FriendListFragment;
import com.velririo.clickmoney.screen.auction.chat.FriendRequestListFragment;
import com.velririo.clickmoney.screen.gift.exchange.record.GiftRecordDetailFragment;
import com.velririo.clickmoney.screen.record.CreditRecordListFragment;
import com.velririo.clickmoney.screen.webview.WebViewActivity;
import com.velririo.clickmoney.util.LaunchUtils;
import com.velririo.clickmoney.util.PrefsHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.State;
import standin.fcm.FirebaseMessagingStandIn;

/** Push messages: each type's notification and the screen it opens, the mute window, the token. */
@RunWith(AppTestRunner.class)
public class PushTest {

    /**
     * Logged in in setUp. The token test looks up this user's number in the server's pushTokens.
     */
    private State.User user;
    private PigFirebaseMessagingService service;

    @Before
    public void setUp() {
        user = logIn(newUser("push", 0));
        // Created only, not started or bound. The same instance takes every push in a test.
        service = Robolectric.buildService(PigFirebaseMessagingService.class).create().get();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Delivers a data message; answers the notification it posted, or null. */
    private Notification push(String... keysAndValues) {
        // Cancelling everything first makes get(0) the notification from this delivery. A push
        // that posts nothing then gives null rather than an older notification.
        notifications().cancelAll();
        Map<String, String> data = new HashMap<>();
        // Reads pairs: ("type", "announce", "text", "Read it") becomes type→announce and text→Read
        // it. An odd count throws ArrayIndexOutOfBoundsException on the last key, and a repeated
        // key keeps its last value.
        for (int i = 0; i < keysAndValues.length; i += 2) data.put(keysAndValues[i], keysAndValues[i + 1]);
        FirebaseMessagingStandIn.deliver(service, data);
        await(() -> true);
        List<Notification> posted = shadowOf(notifications()).getAllNotifications();
        return posted.isEmpty() ? null : posted.get(0);
    }

    /** The screen a notification's tap opens. */
    private static Intent opens(Notification notification) {
        // The saved intent is the one the PendingIntent wraps, i.e. what tapping the notification
        // would start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private static String fragment(Notification notification) {
        // Answers null for a tap that starts an activity without this extra, such as the home or
        // the web view.
        return opens(notification).getStringExtra("key_fragment_name");
    }

    @Test
    public void eachTypeNotifiesAndOpensItsScreen() {
        assertEquals(NotificationListFragment.class.getName(),
                fragment(push("type", "announce", "title", "News", "text", "Read it")));
        // A push may come without a title: the notification then has an empty one.
        assertEquals("Read it", push("type", "announce", "text", "Read it").extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // An invited_nickname push also posts a notification carrying its text.
        assertEquals("Renamed", push("type", "invited_nickname", "text", "Renamed").extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(FriendRequestListFragment.class.getName(),
                fragment(push("type", "friend_request", "title", "A request", "text", "Someone asks")));
        assertEquals(FriendListFragment.class.getName(),
                fragment(push("type", "friend_accept", "title", "Accepted", "text", "You are friends")));
        assertEquals(GiftRecordDetailFragment.class.getName(),
                fragment(push("type", "cash_purchase", "title", "Bought", "text", "Your gift", "f_no", "12")));
        Notification invite = push("type", "inviter", "points", "50", "notify_no", "9");
        assertEquals(CreditRecordListFragment.class.getName(), fragment(invite));
        // The notify_no from the push is passed on to the record screen's intent.
        assertEquals("9", opens(invite).getStringExtra("notify_no"));
        // An inviter push also shows a toast with toast_invite_user formatted with its points,
        // here "50".
        assertEquals(String.format(app().getString(R.string.toast_invite_user), "50"), ShadowToast.getTextOfLatestToast());
        // type2 wins over type; an unknown type opens the home.
        assertEquals(HomeActivity.class.getName(), opens(push("type", "news", "type2", "promo",
                "title", "Promo", "text", "Come back")).getComponent().getClassName());

        // A news push with f_no 7 opens WebViewActivity, whose loaded page ends with "?no=7".
        Intent news = opens(push("type", "news", "title", "News", "text", "Read it", "f_no", "7"));
        assertEquals(WebViewActivity.class.getName(), news.getComponent().getClassName());
        // Building the web activity from the notification's intent shows which URL it actually
        // loads.
        WebViewActivity page = open(news);
        assertEquals("http://front.example/page/news?no=7",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        // A mission notifies whatever the mute window says, and counts the factory's videos.
        Notification mission = push("type", "mission", "factory", "unity", "points", "30", "current_video_viewed", "2");
        assertEquals(CreditRecordListFragment.class.getName(), fragment(mission));
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app()).getInt("video_unity_played_counts", 0));
        // A mission push also turns on the record badge flag.
        assertTrue(PrefsHelper.shouldShowRecordBadge(app()));
    }

    /** Settings: picks the notification switch's choice (0 on, 1 off until 8 am). */
    private static void switchNotifications(FragmentActivity settings, int choice) {
        // The settings fragment sits in the container with id root.
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                settings.getSupportFragmentManager().findFragmentById(R.id.root);
        fragment.findPreference("prefs_notification_switch").performClick();
        // The switch opens a MaterialDialog list. Its RecyclerView is measured and laid out at
        // 600×600 by hand, because rows that are not laid out have no view holder.
        RecyclerView choices = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        choices.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        choices.layout(0, 0, 600, 600);
        // findViewHolderForAdapterPosition answers null for a row that is not laid out, which the
        // layout above prevents for the two choices.
        click(choices.findViewHolderForAdapterPosition(choice).itemView);
    }

    @Test
    public void notificationsMutedInTheSettingsStayQuietUntilTurnedOnAgain() {
        // A plain activity used only to launch settings from. openNext builds what it started.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        LaunchUtils.launchSettingsActivity(from);
        FragmentActivity settings = openNext(from);
        switchNotifications(settings, 1);
        // Choice 1 stores a time in milliseconds under the switch's key, and pushes stay quiet
        // until that time.
        long until = PreferenceManager.getDefaultSharedPreferences(app()).getLong("prefs_notification_switch", 0);
        assertTrue(until > System.currentTimeMillis());
        // The end lies ahead of now and at most 32 hours away: 32 × 3600 × 1000 = 115,200,000 ms.
        assertTrue(until - System.currentTimeMillis() <= 32L * 3600 * 1000);
        // While muted, the announce posts nothing, so push answers null.
        assertEquals(null, push("type", "announce", "title", "News", "text", "Read it"));

        // The same settings screen is used again. Choice 0 stores 0, and reading with default -1
        // proves the key was written rather than left unset.
        switchNotifications(settings, 0);
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app()).getLong("prefs_notification_switch", -1));
        assertEquals(NotificationListFragment.class.getName(),
                fragment(push("type", "announce", "title", "News", "text", "Read it")));
    }

    @Test
    public void aNewTokenGoesToTheServer() {
        // Hands the service a new token and returns it.
        String token = FirebaseMessagingStandIn.newToken(service);
        // The upload happens after the call returns, so the test waits until the server maps this
        // user's number to the token.
        await(() -> token.equals(read(() -> accounts().pushTokens.get(user.no))));
        // The token is also kept locally in prefs.
        assertEquals(token, PrefsHelper.getInstance(app()).getFirebaseInstanceIdToken());
    }
}
