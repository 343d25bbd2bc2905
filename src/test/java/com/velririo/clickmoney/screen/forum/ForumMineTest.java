/*
 * Tests the member's own forum screens under Robolectric against the stub backend: the "my forum"
 * hub, a member's profile, and creating a nickname. Each test signs in through forumUser and seeds
 * state, sometimes by calling the forum REST service directly and blocking on the result so the
 * data exists before any screen opens. It then starts an activity, clicks items, and uses follow
 * to take the next started activity and await the expected text. signOut clears the sign-in and
 * forum token after each test.
 */
package com.velririo.clickmoney.screen.forum;

import static com.velririo.clickmoney.screen.forum.ForumTests.app;
import static com.velririo.clickmoney.screen.forum.ForumTests.await;
import static com.velririo.clickmoney.screen.forum.ForumTests.click;
import static com.velririo.clickmoney.screen.forum.ForumTests.findText;
import static com.velririo.clickmoney.screen.forum.ForumTests.follow;
import static com.velririo.clickmoney.screen.forum.ForumTests.forumUser;
import static com.velririo.clickmoney.screen.forum.ForumTests.lock;
import static com.velririo.clickmoney.screen.forum.ForumTests.myToken;
import static com.velririo.clickmoney.screen.forum.ForumTests.postArticle;
import static com.velririo.clickmoney.screen.forum.ForumTests.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.velririo.clickmoney.AppTestRunner;
import com.velririo.clickmoney.FacebookSignIn;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.screen.forum.list.article.ForumMyArticleActivity;
import com.velririo.clickmoney.screen.forum.list.article.ForumProfileArticleActivity;
import com.velririo.clickmoney.screen.forum.mine.ForumMineFragment;
import com.velririo.clickmoney.screen.forum.pager.mine.ForumMyArticlePagerFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import stubs.backend.ForumRoutes;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ForumMineTest {

    /**
     * Clears both the sign-in and the forum access token after every test so the next test begins
     * logged out.
     */
    @After
    public void signOut() {
        FacebookSignIn.signOut();
        ForumManager.resetAccessToken();
    }

    /** The hub opens my own (anonymous) articles, my bookmarks and the members I follow. */
    @Test
    public void myForumHubOpensMyArticlesBookmarksAndFollows() {
        forumUser("male");
        postArticle(myToken(), "2", "My anonymous diary", "Nobody knows it is me who writes this diary.");
        // Blocking on first() makes the bookmark and the follow exist in the stub before the hub
        // opens.
        RetrofitManager.getForumService().bookmarkArticle(myToken(), "103").toBlocking().first();
        RetrofitManager.getForumService().followNickname(myToken(), "2001").toBlocking().first();
        // As the mine tab opens it (MineProfileFragment).
        Intent hub = new Intent(app(), ForumBaseActivity.class)
                .putExtra("key_title_res_id", R.string.title_my_forum)
                .putExtra("key_fragment_name", ForumMineFragment.class.getName());
        // The hub is built from a plain intent whose two string extras give ForumBaseActivity its
        // title resource and the fragment class to show.
        FragmentActivity mine = start(ForumBaseActivity.class, hub);

        click(mine.findViewById(R.id.item_my_articles));
        Activity articles = follow(mine);
        // The "my articles" item must open ForumMyArticleActivity, which lists the anonymous
        // article posted above.
        assertTrue(articles instanceof ForumMyArticleActivity);
        await(() -> findText(articles, "My anonymous diary") != null);

        click(mine.findViewById(R.id.item_my_bookmarks));
        Activity bookmarks = follow(mine);
        // The bookmarks screen shows the title the stub gives article 103, the article bookmarked
        // above.
        await(() -> findText(bookmarks, "Looking for a puzzle game") != null);

        click(mine.findViewById(R.id.item_my_subscribes));
        Activity follows = follow(mine);
        // The follows screen lists "Captain", the nickname followed through id 2001.
        await(() -> findText(follows, "Captain") != null);
    }

    /** A member's nickname articles, and following the member from the profile. */
    @Test
    public void followsAMemberFromTheProfile() {
        ForumRoutes.Member me = forumUser("female");
        // Opens the articles of nickname 2001, shown as "Captain" with the male avatar.
        Intent intent = ForumProfileArticleActivity.getLaunchIntent(app(), "2001", "Captain", R.drawable.ic_avatar_male_circle_bg);
        FragmentActivity profile = start(ForumProfileArticleActivity.class, intent);
        await(() -> findText(profile, "Which gift card is the best deal?") != null);
        // Only that nickname's articles are listed, so another article's title must be absent.
        assertNull(findText(profile, "Looking for a puzzle game"));

        // The follow button becomes enabled only after the screen has loaded, so the click waits
        // for it.
        await(() -> profile.findViewById(R.id.btnFollow).isEnabled());
        click(profile.findViewById(R.id.btnFollow));
        await(() -> {
            synchronized (lock()) {
                // The follow is checked in the stub member's follows set, read under lock.
                return me.follows.contains("2001");
            }
        });
    }

    /** An invited member without a nickname creates one; the pager's tab then names it. */
    @Test
    public void createsANickname() {
        ForumRoutes.Member me = forumUser("female");
        synchronized (lock()) {
            // Marks the member as invited under lock before the pager opens, so the
            // invite-nickname tab offers the create action.
            me.invitedNickname = true;
        }
        // Opens the pager directly on the invite-nickname tab.
        Intent intent = ForumMyArticlePagerFragment.getLaunchIntent(app(), ForumMyArticlePagerFragment.TAB_POSITION_INVITE_NICKNAME);
        FragmentActivity pager = start(ForumMyArticleActivity.class, intent);
        await(() -> findText(pager, app().getString(R.string.forum_action_create_nickname)) != null);
        click(findText(pager, app().getString(R.string.forum_action_create_nickname)));

        // The create action opens an intro screen, and its button leads to the input screen.
        Activity intro = follow(pager);
        click(intro.findViewById(R.id.button));
        Activity input = follow(intro);
        // Building the nickname from the member id keeps it distinct for each member.
        String nickname = "Star" + me.id;
        ((EditText) input.findViewById(R.id.editText)).setText(nickname);
        click(input.findViewById(R.id.button));
        await(input::isFinishing);
        synchronized (lock()) {
            assertEquals(nickname, me.nickname);
        }
        SmartTabLayout tabs = pager.findViewById(R.id.tabs);
        // After the nickname is created, the pager's second tab is labelled with it.
        assertEquals(nickname, ((TextView) tabs.getTabAt(1)).getText().toString());
    }
}
