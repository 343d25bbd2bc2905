/*
 * Robolectric tests that drive the forum tab through ForumBaseActivity hosting
 * ForumHomeListPagerFragment, against the in-process stub backend. The tests switch pager pages,
 * tap board rows, open the search screen and press the compose menu item, then check what the app
 * shows or starts against the backend's forum data. The backend is read under its state lock,
 * because the app's requests run on background threads. After each test, both sign-ins are
 * cleared, so no test inherits another's forum login.
 */
package com.velririo.clickmoney.screen.forum;

import static com.velririo.clickmoney.screen.forum.ForumTests.app;
import static com.velririo.clickmoney.screen.forum.ForumTests.await;
import static com.velririo.clickmoney.screen.forum.ForumTests.findText;
import static com.velririo.clickmoney.screen.forum.ForumTests.follow;
import static com.velririo.clickmoney.screen.forum.ForumTests.forum;
import static com.velririo.clickmoney.screen.forum.ForumTests.forumUser;
import static com.velririo.clickmoney.screen.forum.ForumTests.lock;
import static com.velririo.clickmoney.screen.forum.ForumTests.newUser;
import static com.velririo.clickmoney.screen.forum.ForumTests.start;
import static com.velririo.clickmoney.screen.forum.ForumTests.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.arlib.floatingsearchview.FloatingSearchView;
import com.velririo.clickmoney.AppTestRunner;
import com.velririo.clickmoney.FacebookSignIn;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.rest.model.Article;
import com.velririo.clickmoney.screen.forum.compose.ForumComposeActivity;
import com.velririo.clickmoney.screen.forum.list.article.ForumListFragment;
import com.velririo.clickmoney.screen.forum.pager.all.ForumHomeListPagerFragment;
import com.velririo.clickmoney.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;
import stubs.backend.State;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ForumTabTest {

    /**
     * Clearing both the Facebook sign-in and ForumManager's token makes each test's forum login
     * start from nothing instead of reusing a token left by an earlier test.
     */
    @After
    public void signOut() {
        FacebookSignIn.signOut();
        ForumManager.resetAccessToken();
    }

    /** The forum tab's fragment, hosted as the app hosts its screens. */
    static Intent forumTab() {
        // The fragment to show travels as its class name under "key_fragment_name", so renaming
        // the fragment class keeps this intent in step.
        return new Intent(app(), ForumBaseActivity.class)
                .putExtra("key_fragment_name", ForumHomeListPagerFragment.class.getName());
    }

    /**
     * Titles come in the list's own order, so tests can assert ordering, such as the pinned rules
     * article coming first.
     */
    static List<String> titles(ForumListFragment list) {
        List<String> titles = new ArrayList<>();
        for (Article article : list.getData()) titles.add(article.title);
        return titles;
    }

    /** Shows the pager's tab and answers its list. */
    static ForumListFragment tab(FragmentActivity activity, int tab) {
        // Passing false switches pages without animation, and idling the main looper lets the
        // pager attach the page's fragment before it is looked up.
        ViewPager pager = activity.findViewById(R.id.pager);
        pager.setCurrentItem(tab, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The pages are children of the fragment in R.id.root, so they must be found through its
        // child fragment manager, not the activity's.
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.root);
        // FragmentPagerAdapter's tag for the page at a position.
        Fragment page = host.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
        // A page of another type gives null instead of a cast failure; callers that only want a
        // page shown, like tab 0 here, ignore the result.
        return page instanceof ForumListFragment ? (ForumListFragment) page : null;
    }

    /**
     * The cast fails with ClassCastException if the latest dialog was not a MaterialDialog.
     */
    static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** The tab opens on the hot list, pinned rules first; boards and featured beside. */
    @Test
    public void browsesBoardsHotLatestAndFeatured() {
        // Only the device and Facebook sign-ins exist here; no forum login is made before
        // browsing.
        newUser("male");
        FragmentActivity forumTab = start(ForumBaseActivity.class, forumTab());
        // Waiting for a known title means the first list has loaded before tab 1's data is read.
        await(() -> findText(forumTab, "Which gift card is the best deal?") != null);
        List<String> hot = titles(tab(forumTab, 1));
        assertEquals("Read this first: the forum rules", hot.get(0));
        assertEquals("Which gift card is the best deal?", hot.get(1));

        // The featured list loads on its own, so its size is awaited before it is read.
        ForumListFragment featured = tab(forumTab, 3);
        await(() -> featured.getData().size() == 2);
        assertEquals("Which gift card is the best deal?", titles(featured).get(1));

        tab(forumTab, 0);
        await(() -> findText(forumTab, "Games") != null);
        // The expected count comes from the backend: board "3", excluding removed articles and
        // those with a deletion reason. For example, five articles with one removed must read "4
        // articles".
        long games;
        synchronized (lock()) {
            games = forum().articles.values().stream().filter(a -> "3".equals(a.boardId) && !a.removed && a.deletedReason == null).count();
        }
        // The count is a sibling view in the same row as the board's name.
        View row = (View) findText(forumTab, "Games").getParent();
        assertEquals(games + " articles", ((TextView) row.findViewById(R.id.count)).getText().toString());
    }

    /** An adult board asks first; a board lists its own articles; girls only post on theirs. */
    @Test
    public void opensOneBoard() {
        // Unlike newUser, forumUser also completes the forum login before the tab opens.
        forumUser("male");
        FragmentActivity forumTab = start(ForumBaseActivity.class, forumTab());
        tab(forumTab, 0);
        // An adult board starts nothing until the dialog's positive button confirms; then the
        // started intent carries the board's name as "key_title".
        tapRow(forumTab, "After dark");
        assertNull(shadowOf(forumTab).getNextStartedActivity());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("After dark", shadowOf(forumTab).getNextStartedActivity().getStringExtra("key_title"));

        tapRow(forumTab, "Games");
        // The gift-card article is absent from the Games board, which shows the board lists only
        // its own articles.
        Activity games = follow(forumTab);
        await(() -> findText(games, "Looking for a puzzle game") != null);
        assertNull(findText(games, "Which gift card is the best deal?"));

        tapRow(forumTab, "Girls");
        Activity girls = follow(forumTab);
        // A male user composing on the girls' board gets the girl-only dialog and no compose
        // screen.
        shadowOf(girls).clickMenuItem(R.id.forum_compose);
        assertEquals(app().getString(R.string.dialog_content_girl_board_girl_only), dialog().getContentView().getText().toString());
        assertNull(shadowOf(girls).getNextStartedActivity());
    }

    /** Searching finds the articles holding the words. */
    @Test
    public void searchesArticles() {
        newUser("female");
        FragmentActivity search = start(ForumSearchActivity.class, new Intent(app(), ForumSearchActivity.class));
        FloatingSearchView searchView = search.findViewById(R.id.search_view);
        searchView.setSearchFocused(true);
        searchView.setSearchText("puzzle game");
        // Results arrive from a background request, so they are awaited; an article without the
        // words must not appear.
        await(() -> findText(search, "Looking for a puzzle game") != null);
        assertNull(findText(search, "Which gift card is the best deal?"));
    }

    /**
     * Writing needs the forum login, done with the device's Facebook token; without a
     * valid token the user is sent to sign in to Facebook first.
     */
    @Test
    public void logsInToTheForumBeforeWriting() {
        // This user has the Facebook sign-in on the device but no forum token yet.
        State.User user = newUser("female");
        FragmentActivity forumTab = start(ForumBaseActivity.class, forumTab());
        shadowOf(forumTab).clickMenuItem(R.id.forum_compose);
        // Pressing compose runs the forum login first; the stored token shows it finished, and
        // only then is the compose screen started.
        await(() -> PrefsHelper.getForumAccessToken(app()) != null);
        assertEquals(ForumComposeActivity.class.getName(), shadowOf(forumTab).getNextStartedActivity().getComponent().getClassName());
        synchronized (lock()) {
            // The server records "f" for the female sign-in and maps the stored token to this same
            // user object, compared by identity.
            assertEquals("f", forum().member(user).sex);
            assertTrue(BackendServer.ensureStarted().state.usersByForumToken.get(PrefsHelper.getForumAccessToken(app())) == user);
        }

        // With neither a forum token nor a Facebook sign-in, compose shows the Facebook-login
        // dialog and starts nothing.
        PrefsHelper.storeForumAccessToken(app(), null);
        FacebookSignIn.signOut();
        shadowOf(forumTab).clickMenuItem(R.id.forum_compose);
        assertEquals(app().getString(R.string.dialog_content_fb_login_needed), dialog().getContentView().getText().toString());
        assertFalse(shadowOf(forumTab).getNextStartedActivity() != null);
    }
}
