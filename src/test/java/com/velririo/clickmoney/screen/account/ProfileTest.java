/*
 * Exercises the account screens reached from the home screen's mine tab under Robolectric, against
 * a backend whose state the tests seed and read directly. Helpers log a user in and store a bind
 * id in prefs so the screens treat the user as bound. They write friend requests and friendships
 * into the shared server state under its lock, and read that state back through read. Each test
 * opens a screen, waits with await until loaded data shows in the views, then checks view text and
 * server state. seedUsersMineTab and mineTab build a HomeActivity on its tab at index 4, and
 * openFrom clicks a row there and builds the activity the click started.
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
import static com.velririo.clickmoney.screen.account.AccountTests.seedUser;
import static com.velririo.clickmoney.screen.account.AccountTests.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.velririo.clickmoney.AppTestRunner;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.model.VoteOperation;
import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.screen.HomeActivity;
import com.velririo.clickmoney.screen.SplashActivity;
import com.velririo.clickmoney.screen.auction.chat.FriendRequestListFragment;
import com.velririo.clickmoney.screen.auction.profile.ProfilePagerActivity;
import com.velririo.clickmoney.util.LaunchUtils;
import com.velririo.clickmoney.util.PrefsHelper;

import java.util.Collections;
import java.util.LinkedHashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubs.backend.State;

/** The mine tab's screens: profiles, friends, notifications, records and invites. */
@RunWith(AppTestRunner.class)
public class ProfileTest {

    private static String text(View root, int id) {
        // Casts whatever view carries the id to TextView. A missing id therefore fails with a
        // NullPointerException, and a non-text view fails with a ClassCastException. It serves
        // both list rows and whole screens.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        // Searches from the window's decor view, so ids inside fragments and the toolbar are found
        // as well as the content view's.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** A bound user logged in on the device. */
    private static State.User boundUser(String name) {
        // The stored bind id is built from the name and the user's number, e.g. "fb-me-42" for
        // user 42 named "me", so each user gets a distinct id.
        State.User user = logIn(newUser(name, 0));
        PrefsHelper.storeBindUserId(app(), "fb-" + name + "-" + user.no);
        return user;
    }

    private static void asks(State.User asker, State.User asked) {
        // Locks the same server state object that the tests' other direct writes lock on, so the
        // map is not changed while the backend reads it.
        synchronized (server().state) {
            // Adds asker.no to the asked user's pending set, creating the set on first use. The
            // LinkedHashSet keeps arrival order and ignores the same asker twice.
            accounts().friendRequests.computeIfAbsent(asked.no, k -> new LinkedHashSet<>()).add(asker.no);
        }
    }

    private static boolean friends(State.User a, State.User b) {
        // Checks one direction only: whether b is in a's set. A user with no entry counts as
        // having no friends instead of throwing.
        return read(() -> accounts().friends.getOrDefault(a.no, Collections.emptySet()).contains(b.no));
    }

    @Test
    public void aProfileShowsTheUserAndItsFriendButtonAcceptsHisRequest() {
        // The asker is only created. The later boundUser call logs the device in as me, so the
        // profile is viewed by me.
        State.User asker = newUser("Asker", 0);
        State.User me = boundUser("me");
        asks(asker, me);
        ProfilePagerActivity profile = open(ProfilePagerActivity.getLaunchIntent(app(), asker.no));
        Button friend = profile.findViewById(R.id.btnFriend);
        // The friend button becomes visible only once the profile has loaded, so the text asserts
        // wait for it first.
        await(() -> friend.getVisibility() == View.VISIBLE);
        assertEquals("Asker", text(profile, R.id.name));
        assertEquals(asker.inviteCode, text(profile, R.id.tv_invite_code));
        // Because the viewed user has a pending request to me, the button offers to accept it.
        assertEquals(app().getString(R.string.text_accept_request), friend.getText().toString());

        click(friend);
        // The button turns disabled once the accept has been handled. The friendship checks must
        // follow this wait, or they could read the state before it was written.
        await(() -> !friend.isEnabled());
        // Accepting writes the friendship in both directions, hence the two checks.
        assertTrue(friends(me, asker));
        assertTrue(friends(asker, me));
    }

    @Test
    public void myProfileMenuEditsMyNameAndIntroduction() {
        State.User me = boundUser("editor");
        ProfilePagerActivity profile = open(ProfilePagerActivity.getLaunchIntent(app(), me.no));
        // Waits until my own name shows, i.e. my profile has loaded, before using its menu.
        await(() -> "editor".equals(text(profile, R.id.name)));
        shadowOf(profile).clickMenuItem(R.id.action_edit);

        // The edit screen is started for a result, so it is taken from the profile's for-result
        // queue and built from that intent.
        FragmentActivity edit = open(shadowOf(profile).getNextStartedActivityForResult().intent);
        EditText name = edit.findViewById(R.id.name);
        assertEquals("editor", name.getText().toString());
        name.setText("Renamed");
        ((EditText) edit.findViewById(R.id.description)).setText("I sell stickers");
        click(edit.findViewById(R.id.button));
        // Saving finishes the screen with RESULT_OK. The server-side user object is then read
        // through read to see the new values.
        await(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("Renamed", read(() -> me.name));
        assertEquals("I sell stickers", read(() -> me.introduction));
    }

    @Test
    public void anAcceptedFriendRequestMovesToTheFriendList() {
        State.User me = boundUser("host");
        State.User friend = newUser("Old Friend", 0);
        State.User asker = newUser("New Friend", 0);
        synchronized (server().state) {
            // Seeds an existing friendship both ways, the same shape an accepted request produces.
            accounts().friends.computeIfAbsent(me.no, k -> new LinkedHashSet<>()).add(friend.no);
            accounts().friends.computeIfAbsent(friend.no, k -> new LinkedHashSet<>()).add(me.no);
        }
        asks(asker, me);
        FragmentActivity friendList = open(LaunchUtils.getLaunchFriendListIntent(app()));
        RecyclerView friends = friendList.findViewById(android.R.id.list);
        // Exactly one row: the pending asker is not yet counted as a friend.
        await(() -> friends.getChildCount() == 1);
        assertEquals("Old Friend", text(friends.getChildAt(0), android.R.id.text1));

        // Both list screens stay alive, so after the accept the first list's child count is
        // checked without reopening it.
        FragmentActivity requests = open(LaunchUtils.getLaunchFriendRequestIntent(app()));
        RecyclerView asked = requests.findViewById(android.R.id.list);
        await(() -> asked.getChildCount() == 1);
        View row = asked.getChildAt(0);
        assertEquals("New Friend", text(row, android.R.id.text1));
        click(row.findViewById(R.id.btnAccept));

        // A single wait covers both screens updating: the friend list grows from 1 to 2 rows and
        // the request list empties.
        await(() -> friends.getChildCount() == 2 && asked.getChildCount() == 0);
        assertTrue(friends(me, asker));
    }

    /** The seed user (1001, who invited user 1004) on the home's mine tab. */
    private static HomeActivity seedUsersMineTab() {
        // Seed user 1001 has seeded records and notifications. The three pref writes mark it bound
        // and mark the deferred and intro steps as done before the home is built.
        logIn(seedUser(1001));
        PrefsHelper.storeBindUserId(app(), "seed-fb-1001");
        PrefsHelper.storeDeferredHandled(app());
        PrefsHelper.storeIntroShowed(app());
        return mineTab();
    }

    /** The home's mine tab. */
    private static HomeActivity mineTab() {
        // setup() takes the activity through create, start and resume, so the views exist when the
        // tab is switched.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app(), HomeActivity.class)).setup().get();
        ((AHBottomNavigation) home.findViewById(R.id.bottomBar)).setCurrentItem(4);
        await(() -> true);
        return home;
    }

    private static <A extends Activity> A openFrom(Activity home, int id) {
        // The caller's variable type fixes A, so a wrong expectation fails with a
        // ClassCastException at the assignment.
        click(home.findViewById(id));
        return openNext(home);
    }

    @Test
    public void theMineTabCountsMyVotesAndGiftsAndOpensMyRecordsMyInviteCodeAndWhomIInvited() {
        // A vote answered (5 points) and a gift exchanged (300), as their screens send them.
        String token = seedUser(1001).token;
        // Both calls go through the app's own REST code with the seed user's token, before the
        // home is built, so the mine tab's first load already includes them.
        assertTrue(VoteOperation.doVote(token, "301", "301-1").success());
        assertTrue(RetrofitManager.getUserService().redeemGift(token, "301").toBlocking().first().success());
        HomeActivity home = seedUsersMineTab();
        // The balance and both counts of 1 include the vote and the gift above, on top of the
        // seeded data.
        assertEquals("1205", text(home, R.id.tv_current_point));
        assertEquals(String.format(app().getString(R.string.holder_invite_code), "RT"), text(home, R.id.invite_code));
        assertEquals(String.format(app().getString(R.string.counts_times), 1), text(home, R.id.tv_count_vote));
        assertEquals(String.format(app().getString(R.string.counts_items), 1), text(home, R.id.tv_count_gift));

        FragmentActivity records = openFrom(home, R.id.item_record);
        RecyclerView rows = records.findViewById(android.R.id.list);
        // Waits for more than three rows because rows 0 to 3 are read.
        await(() -> rows.getChildCount() > 3);
        // Newest first: the gift just exchanged, then the vote made before it, then older seeded
        // records.
        assertEquals("Exchanged Coffee voucher", text(rows.getChildAt(0), R.id.title));
        assertEquals("-300", text(rows.getChildAt(0), R.id.points));
        assertEquals("Answered: Which snack do you like best?", text(rows.getChildAt(1), R.id.title));
        assertEquals("+5", text(rows.getChildAt(1), R.id.points));
        assertEquals("Exchanged Gift card", text(rows.getChildAt(2), R.id.title));
        assertEquals("Mission: Daily check-in", text(rows.getChildAt(3), R.id.title));
        assertEquals("+20", text(rows.getChildAt(3), R.id.points));

        FragmentActivity invite = openFrom(home, R.id.item_invite);
        assertEquals("RT", text(invite, R.id.invite_code));
        // One invited user earning 50 credits matches the seed user's one invitee, who appears in
        // the list opened below.
        assertEquals("1", text(invite, R.id.invite_count));
        assertEquals("50", text(invite, R.id.invite_credits));
        click(invite.findViewById(R.id.button_copy_invite_code));
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the bare invite code on the system clipboard, read back here as the
        // first item of the primary clip.
        assertEquals("RT", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        FragmentActivity invited = openFrom(home, R.id.btn_invite);
        ListView list = invited.findViewById(android.R.id.list);
        // This list is a ListView filled after loading, so both an adapter and a laid-out child
        // are awaited before row 0 is read.
        await(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals("Invited Friend", text(list.getChildAt(0), android.R.id.text1));
    }

    @Test
    public void theMineTabOpensMyNotificationsWhoseRowsOpenTheirScreensAndTheFanPage() {
        HomeActivity home = seedUsersMineTab();
        assertEquals("2", text(home, R.id.unread));
        FragmentActivity notices = openFrom(home, R.id.item_notification);
        RecyclerView rows = notices.findViewById(android.R.id.list);
        await(() -> rows.getChildCount() == 2);
        // Opening the list resets the stored notification count to 0.
        assertEquals(0, PrefsHelper.getUserInfo(app()).getNotificationCount());
        assertEquals("The market is open", text(rows.getChildAt(0), android.R.id.text1));
        // Tapping the second row starts a screen hosting FriendRequestListFragment, named by its
        // key_fragment_name extra.
        click(rows.getChildAt(1));
        Intent requests = shadowOf(notices).getNextStartedActivity();
        assertEquals(FriendRequestListFragment.class.getName(), requests.getStringExtra("key_fragment_name"));

        click(home.findViewById(R.id.item_service));
        // The service row starts an ACTION_VIEW intent for a Facebook page, and the home itself
        // stays open.
        Intent fanPage = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, fanPage.getAction());
        assertTrue(fanPage.getDataString().startsWith("https://www.facebook.com/"));
        assertFalse(home.isFinishing());

        // Started again, the device login brings back no unread count.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "seed-device-1001");
        // With the seed device's ANDROID_ID, the splash logs in again through the device login.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash is done once it has started its next screen. Peeking leaves that intent in
        // the queue.
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // A new mine tab built after the login hides the unread badge.
        assertEquals(View.GONE, mineTab().findViewById(R.id.unread).getVisibility());
    }
}
