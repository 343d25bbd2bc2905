/*
 * Tests the forum article screens under Robolectric against a stub backend. Each test signs in a
 * member, seeds articles and comments through the ForumTests helpers, starts an activity from its
 * launch intent, and acts on its views. It then uses await to wait until the screen, or the stub's
 * state read under lock(), shows the result. The static helpers openArticle, row and photo are
 * shared within the class. signOut runs after every test so each test starts logged out.
 */
package com.velririo.clickmoney.screen.forum;

import static com.velririo.clickmoney.screen.forum.ForumTabTest.dialog;
import static com.velririo.clickmoney.screen.forum.ForumTests.app;
import static com.velririo.clickmoney.screen.forum.ForumTests.article;
import static com.velririo.clickmoney.screen.forum.ForumTests.await;
import static com.velririo.clickmoney.screen.forum.ForumTests.choose;
import static com.velririo.clickmoney.screen.forum.ForumTests.click;
import static com.velririo.clickmoney.screen.forum.ForumTests.comment;
import static com.velririo.clickmoney.screen.forum.ForumTests.findText;
import static com.velririo.clickmoney.screen.forum.ForumTests.follow;
import static com.velririo.clickmoney.screen.forum.ForumTests.forum;
import static com.velririo.clickmoney.screen.forum.ForumTests.forumUser;
import static com.velririo.clickmoney.screen.forum.ForumTests.lock;
import static com.velririo.clickmoney.screen.forum.ForumTests.logIn;
import static com.velririo.clickmoney.screen.forum.ForumTests.myToken;
import static com.velririo.clickmoney.screen.forum.ForumTests.newUser;
import static com.velririo.clickmoney.screen.forum.ForumTests.otherMember;
import static com.velririo.clickmoney.screen.forum.ForumTests.postArticle;
import static com.velririo.clickmoney.screen.forum.ForumTests.start;
import static com.velririo.clickmoney.screen.forum.ForumTests.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.velririo.clickmoney.AppTestRunner;
import com.velririo.clickmoney.FacebookSignIn;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.rest.model.ArticleComment;
import com.velririo.clickmoney.rest.model.ForumBoard;
import com.velririo.clickmoney.screen.forum.compose.ForumComposeActivity;
import com.velririo.clickmoney.screen.forum.compose.ForumComposeFragment;
import com.velririo.clickmoney.screen.forum.detail.ForumDetailFragment;
import com.velririo.clickmoney.screen.forum.notification.ForumNotificationListFragment;
import com.velririo.common.editor.RichTextEditor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import stubs.backend.ForumRoutes;
import stubs.backend.State;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ForumArticleTest {

    /**
     * Runs after every test and clears both the sign-in and the forum access token, so no test
     * inherits the previous test's member.
     */
    @After
    public void signOut() {
        FacebookSignIn.signOut();
        ForumManager.resetAccessToken();
    }

    static FragmentActivity openArticle(String id) {
        // Hosts the detail fragment in ForumBaseActivity using the intent ForumDetailFragment
        // builds for the id; the last argument is passed as an empty string.
        return start(ForumBaseActivity.class, ForumDetailFragment.getLaunchIntent(app(), id, ""));
    }

    /** The row holding this text in the article's comment list. */
    static View row(Activity detail, String text) {
        // Comments load asynchronously, so the text is awaited before looking it up; a lookup done
        // too early would give null.
        await(() -> findText(detail, text) != null);
        // The loop below climbs from the text view to the nearest ancestor whose id is R.id.root
        // and that still has a parent, and that view is returned as the row.
        View view = findText(detail, text);
        while (view.getId() != R.id.root || view.getParent() == null) view = (View) view.getParent();
        return view;
    }

    /** An article from the hot list, with its comments; a heart and a bookmark for it. */
    @Test
    public void readsAnArticleAndGivesItAHeartAndABookmark() {
        // The returned stub member's id is what the stub puts into the article's liked, bookmarked
        // and followed sets.
        ForumRoutes.Member me = forumUser("female");
        FragmentActivity forumTab = start(ForumBaseActivity.class, ForumTabTest.forumTab());
        tapRow(forumTab, "Which gift card is the best deal?");
        // follow returns the activity that the tap on the hot-list row started, here the article's
        // detail screen.
        Activity detail = follow(forumTab);
        await(() -> findText(detail, "The coffee card, always.") != null);

        click(detail.findViewById(R.id.bottomBtnHeart));
        click(detail.findViewById(R.id.bottomBtnFlag));
        // The heart and bookmark requests finish asynchronously, so both sets are read in one
        // block under the stub's lock until both contain the member.
        await(() -> {
            synchronized (lock()) {
                return article("102").likedBy.contains(me.id) && article("102").bookmarkedBy.contains(me.id);
            }
        });
        // No follow button is tapped, so the follow recorded here comes from the heart or bookmark
        // action.
        assertTrue(article("102").followedBy.contains(me.id));
    }

    /** A comment is posted, edited in its own screen, then removed by its author. */
    @Test
    public void commentsThenEditsAndRemovesTheComment() {
        forumUser("male");
        // Another member posts the article, so the signed-in member is not its author; the
        // returned id keys every later lookup.
        String articleId = postArticle(otherMember("female"), "3", "Best racing game?", "Which racing game runs well on an old phone?");
        FragmentActivity detail = openArticle(articleId);
        await(() -> findText(detail, "Best racing game?") != null);
        ((RichTextEditor) detail.findViewById(R.id.msgInput)).setText("The one with the pig cars");
        click(detail.findViewById(R.id.btnAction));
        // The stub stores the sent comment; the test waits until it is the article's only comment.
        await(() -> article(articleId).comments.size() == 1);
        // Keeps the stub's own comment object, so the later edit and removal show up in its
        // fields.
        ForumRoutes.Comment mine = article(articleId).comments.get(0);

        click(row(detail, "The one with the pig cars").findViewById(R.id.btn_menu));
        choose(detail, app().getString(R.string.text_edit_comment));
        // The edit entry starts the editor for a result, which Robolectric does not launch by
        // itself, so the recorded intent is started by hand below.
        ShadowActivity.IntentForResult editing = shadowOf(detail).getNextStartedActivityForResult();
        FragmentActivity edit = start(ForumBaseActivity.class, editing.intent);
        ((RichTextEditor) edit.findViewById(R.id.edit_comment_content)).setText("The one with the pig cars, Pig Kart");
        shadowOf(edit).clickMenuItem(R.id.action_send);
        await(edit::isFinishing);
        assertEquals("The one with the pig cars, Pig Kart", mine.content);
        // Passes the editor's result code and intent back to the detail screen, which must take it
        // in before the row can be found by its edited text.
        shadowOf(detail).receiveResult(editing.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        click(row(detail, "The one with the pig cars, Pig Kart").findViewById(R.id.btn_menu));
        choose(detail, app().getString(R.string.forum_action_remove_comment));
        // Confirms the removal dialog that the menu entry opens.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        await(() -> findText(detail, app().getString(R.string.text_comment_deleted_by_author)) != null);
        // An author's removal leaves the comment with status 0, while an admin's removal gives -1.
        assertEquals(0, mine.status);
    }

    /** The article's author answers a comment under it. */
    @Test
    public void theAuthorRepliesToAComment() {
        forumUser("female");
        // myToken posts as the signed-in member, who is then the article's author and the one
        // replying below.
        String articleId = postArticle(myToken(), "2", "Lost my cat", "A grey cat with a red collar, near the station.");
        comment(otherMember("male"), articleId, "I saw a grey cat by the bakery");
        FragmentActivity detail = openArticle(articleId);
        // Opens the author-reply input for that comment's row.
        click(row(detail, "I saw a grey cat by the bakery").findViewById(R.id.btn_reply));
        ((RichTextEditor) detail.findViewById(R.id.authorReplyInput)).setText("Thank you, found her there!");
        click(detail.findViewById(R.id.btnAuthorReply));
        await(() -> findText(detail, "Thank you, found her there!") != null);
        // The reply is stored as the first comment's authorReply field, not as a new comment.
        assertEquals("Thank you, found her there!", article(articleId).comments.get(0).authorReply);
    }

    /** An article with a picture is composed; the picture goes up to the image host first. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void composesAnArticleWithAPicture() throws IOException {
        forumUser("male");
        // The image count is taken under lock before composing, so the new upload can be found at
        // index before.
        int before;
        synchronized (lock()) {
            before = forum().images.size();
        }
        // Opens the composer for board "3", named "Games", with null as the last argument.
        Intent intent = ForumComposeFragment.getLaunchIntent(app(), new ForumBoard("3", "Games"), null);
        FragmentActivity compose = start(ForumComposeActivity.class, intent);
        ((EditText) compose.findViewById(R.id.edit_article_title)).setText("My puzzle pick");
        RichTextEditor editor = compose.findViewById(R.id.richEditor);
        editor.setText("Two Dots is a calm puzzle game without any ads.");
        editor.insertImage(photo().getPath());
        // The editor processes the inserted image asynchronously; sending waits until it reports
        // ready content that includes images.
        await(() -> editor.isContentReady() && editor.includingImages());

        shadowOf(compose).clickMenuItem(R.id.action_send);
        // Sending asks for confirmation, and the positive button posts the article.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        await(compose::isFinishing);
        // After it finishes, the composer starts the detail screen, and the new article's id is
        // read from that intent's extra.
        String articleId = shadowOf(compose).getNextStartedActivity().getStringExtra(ForumDetailFragment.KEY_ARTICLE_ID);
        ForumRoutes.Article article = article(articleId);
        // Because the article carries a picture, the stored title gets the "[Pics] " prefix.
        assertEquals("[Pics] My puzzle pick", article.title);
        assertEquals("3", article.boardId);
        synchronized (lock()) {
            assertEquals(before + 1, forum().images.size());
            // Picks the new link by position, which needs the stub's images map to iterate in
            // insertion order.
            String link = (String) forum().images.keySet().toArray()[before];
            // The picture is posted with the size the image host read from it.
            assertTrue(article.content.contains("[img size=64x48]" + link + "[/img]"));
        }
        // The article shows the picture, loaded from its link.
        FragmentActivity shown = openArticle(articleId);
        // Waits until the body's image view holds a BitmapDrawable, meaning the picture was
        // fetched from its link and decoded.
        await(() -> shown.findViewById(R.id.article_body) != null
                && shown.findViewById(R.id.article_body).findViewById(R.id.image) != null
                && ((ImageView) shown.findViewById(R.id.article_body).findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);
    }

    /**
     * Writes a 64 by 48 solid green JPEG to the cache dir; these dimensions are the "size=64x48"
     * expected in the article content.
     */
    static File photo() throws IOException {
        File file = File.createTempFile("forum-photo", ".jpg", app().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.GREEN);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** A comment on my article is told; reading it opens the article; all can be read. */
    @Test
    public void readsForumNotifications() {
        ForumRoutes.Member me = forumUser("female");
        // The signed-in member writes the article, so the other member's two comments produce
        // notifications for them.
        String articleId = postArticle(myToken(), "2", "Movie night", "Which film should we watch this Friday?");
        String other = otherMember("male");
        comment(other, articleId, "A comedy, please");
        comment(other, articleId, "Or a cartoon");
        FragmentActivity list = start(ForumBaseActivity.class, ForumNotificationListFragment.getLaunchIntent(app()));
        // The list loads asynchronously; the test waits for the notification naming the article's
        // title.
        await(() -> findText(list, "A new comment on Movie night") != null);

        tapRow(list, "A new comment on Movie night");
        // Tapping the notification starts the detail screen for the commented article.
        assertEquals(articleId, shadowOf(list).getNextStartedActivity().getStringExtra(ForumDetailFragment.KEY_ARTICLE_ID));
        // After the tap, exactly one of this member's notifications is marked read in the stub.
        await(() -> {
            synchronized (lock()) {
                return forum().notifications.stream().filter(n -> n.userId.equals(me.id) && n.read).count() == 1;
            }
        });
        // The read_all menu item must leave none of this member's notifications unread.
        shadowOf(list).clickMenuItem(R.id.read_all);
        await(() -> {
            synchronized (lock()) {
                return forum().notifications.stream().noneMatch(n -> n.userId.equals(me.id) && !n.read);
            }
        });
    }

    /** An admin removes a member's comment, which keeps its floor, marked as such. */
    @Test
    public void anAdminRemovesAComment() {
        State.User user = newUser("female");
        // Registers a forum member with the admin role under the new user's number before logging
        // in, so the signed-in member is that admin.
        synchronized (lock()) {
            ForumRoutes.Member admin = new ForumRoutes.Member();
            admin.id = String.valueOf(user.no);
            admin.sex = "f";
            admin.role = "admin";
            forum().members.put(admin.id, admin);
        }
        logIn(user);
        String articleId = postArticle(otherMember("male"), "2", "Cheap phones", "Which cheap phone has the best battery?");
        // The returned comment's id is used below to look up its stored status.
        ArticleComment ad = comment(otherMember("male"), articleId, "Buy at cheap-phones dot example");
        FragmentActivity detail = openArticle(articleId);
        click(row(detail, "Buy at cheap-phones dot example").findViewById(R.id.btn_menu));
        choose(detail, app().getString(R.string.forum_action_admin_delete_comment));
        // Picks the first option offered in the admin's removal dialog before confirming.
        dialog().setSelectedIndex(0);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        await(() -> findText(detail, app().getString(R.string.text_comment_deleted_by_admin)) != null);
        synchronized (lock()) {
            // An admin removal sets status to -1; the row stays in place and shows the
            // admin-removal text.
            assertEquals(-1, forum().comments.get(ad.id).status);
        }
    }
}
