/*
 * Tests forum rules enforced by the screens under Robolectric against the stub backend: setting
 * and checking the article lock password, comment sort order and its saved preference, floor links
 * under the heart sort, the one-minute gap between articles, and a comment edit the server
 * refuses. The helpers lockInput, label, contents, compose and count are shared by the tests.
 * contents reads the detail fragment's data list rather than its views, and count reads the stub's
 * articles under lock(). signOut clears the sign-in and forum token after each test.
 */
package com.velririo.clickmoney.screen.forum;

import static com.velririo.clickmoney.screen.forum.ForumTabTest.dialog;
import static com.velririo.clickmoney.screen.forum.ForumTests.app;
import static com.velririo.clickmoney.screen.forum.ForumTests.await;
import static com.velririo.clickmoney.screen.forum.ForumTests.choose;
import static com.velririo.clickmoney.screen.forum.ForumTests.click;
import static com.velririo.clickmoney.screen.forum.ForumTests.comment;
import static com.velririo.clickmoney.screen.forum.ForumTests.findText;
import static com.velririo.clickmoney.screen.forum.ForumTests.forum;
import static com.velririo.clickmoney.screen.forum.ForumTests.forumUser;
import static com.velririo.clickmoney.screen.forum.ForumTests.lock;
import static com.velririo.clickmoney.screen.forum.ForumTests.myToken;
import static com.velririo.clickmoney.screen.forum.ForumTests.otherMember;
import static com.velririo.clickmoney.screen.forum.ForumTests.postArticle;
import static com.velririo.clickmoney.screen.forum.ForumTests.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.velririo.clickmoney.AppTestRunner;
import com.velririo.clickmoney.FacebookSignIn;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.rest.model.ArticleComment;
import com.velririo.clickmoney.rest.model.ForumBoard;
import com.velririo.clickmoney.screen.forum.compose.ForumComposeActivity;
import com.velririo.clickmoney.screen.forum.compose.ForumComposeFragment;
import com.velririo.clickmoney.screen.forum.detail.ForumDetailFragment;
import com.velririo.clickmoney.screen.forum.editcomment.ForumEditCommentFragment;
import com.velririo.clickmoney.screen.forum.lock.ForumLockInputActivity;
import com.velririo.clickmoney.screen.forum.lock.ForumLockInputContract;
import com.velririo.clickmoney.screen.forum.lock.ForumLockInputFragment;
import com.velririo.clickmoney.util.PrefsHelper;
import com.velririo.common.editor.RichTextEditor;
import com.velririo.common.editor.RichViewer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.ForumRoutes;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ForumRulesTest {

    /**
     * Runs after every test so the next one starts without this test's sign-in or forum access
     * token.
     */
    @After
    public void signOut() {
        FacebookSignIn.signOut();
        ForumManager.resetAccessToken();
    }

    /**
     * Starts the lock input screen in the given mode, set or verify.
     */
    static Activity lockInput(ForumLockInputContract.Mode mode) {
        return start(ForumLockInputActivity.class, ForumLockInputFragment.getLaunchIntent(app(), mode));
    }

    /**
     * Returns the prompt currently shown above the password field.
     */
    static String label(Activity activity) {
        return ((TextView) activity.findViewById(R.id.label)).getText().toString();
    }

    /**
     * The lock password is set by entering it twice alike (a different second entry starts over);
     * a wrong password is cleared to try again, the right one lets the user through.
     */
    @Test
    public void theArticleLockPasswordIsEnteredTwiceAndThenChecked() {
        ForumRoutes.Member me = forumUser("male");
        Activity set = lockInput(ForumLockInputContract.Mode.SET_PASSWORD);
        EditText input = set.findViewById(R.id.editText);
        // Entering four digits is enough for the screen to act; no button is pressed.
        input.setText("1234");
        assertEquals(app().getString(R.string.text_enter_password_again), label(set));
        input.setText("4321");
        // A different second entry shows the mismatch prompt and clears the field, so setting
        // starts over from the first entry.
        assertEquals(app().getString(R.string.text_password_different), label(set));
        assertEquals("", input.getText().toString());
        // A fresh first entry, followed by the same second entry, completes the setting.
        input.setText("1234");
        input.setText("1234");
        await(set::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        synchronized (lock()) {
            assertEquals("1234", me.lockPassword);
        }
        // Besides the stub storing the password, the local user record is flagged myArticleLocked.
        assertTrue(ForumManager.getUser(app()).myArticleLocked);

        Activity verify = lockInput(ForumLockInputContract.Mode.VERIFY_PASSWORD);
        EditText password = verify.findViewById(R.id.editText);
        password.setText("0000");
        // A wrong password gives this toast text, clears the field, and leaves the screen open.
        await(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", password.getText().toString());
        assertFalse(verify.isFinishing());
        password.setText("1234");
        // The right password finishes the screen with RESULT_OK.
        await(verify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
    }

    /** Comments come by floor, or most hearts first once sorted by hearts (which is remembered). */
    @Test
    public void commentsAreSortedByFloorOrByHearts() {
        forumUser("female");
        String author = otherMember("male");
        String articleId = postArticle(author, "2", "Breakfast ideas", "What do you eat for breakfast before work?");
        // Comments are posted in floor order: toast, then eggs, then fruit.
        comment(author, articleId, "Toast and tea");
        ArticleComment eggs = comment(otherMember("female"), articleId, "Eggs, always");
        ArticleComment fruit = comment(otherMember("male"), articleId, "Fruit salad");
        // Hearts are added straight into the stub under lock: eggs gets 1, fruit gets 2, toast
        // gets 0.
        synchronized (lock()) {
            forum().comments.get(eggs.id).likedBy.add("2001");
            forum().comments.get(fruit.id).likedBy.add("2001");
            forum().comments.get(fruit.id).likedBy.add("2002");
        }
        FragmentActivity detail = start(ForumBaseActivity.class, ForumDetailFragment.getLaunchIntent(app(), articleId, ""));
        await(() -> findText(detail, "Toast and tea") != null);
        // The default order is by floor, the order the comments were posted.
        assertEquals(List.of("Toast and tea", "Eggs, always", "Fruit salad"), contents(detail));

        TextView sorter = detail.findViewById(R.id.tvSorter);
        assertEquals(app().getString(R.string.text_sort_by_floor), sorter.getText().toString());
        click(sorter);
        choose(detail, app().getString(R.string.text_sort_by_heart));
        await(() -> contents(detail).get(0).equals("Fruit salad"));
        // Sorted by hearts, fruit (2) comes before eggs (1), which comes before toast (0).
        assertEquals(List.of("Fruit salad", "Eggs, always", "Toast and tea"), contents(detail));
        // The chosen sort is saved in the preferences.
        assertEquals(ArticleComment.SORT_BY_HEART, PrefsHelper.getInstance(app()).getForumCommentSort());
    }

    /** A floor link opens that floor's comment whatever order the comments are in. */
    @Test
    public void aFloorLinkOpensItsFloorUnderTheHeartSort() {
        forumUser("female");
        String author = otherMember("male");
        String articleId = postArticle(author, "2", "Lunch ideas", "What do you eat for lunch at work?");
        // This first comment is floor 1, the floor that "B1" in the next comment refers to.
        comment(author, articleId, "Soup");
        ArticleComment answer = comment(otherMember("female"), articleId, "Soup too, as B1 says");
        synchronized (lock()) {
            // One heart moves the answer to the top under the heart sort, so the floor it links to
            // is no longer first.
            forum().comments.get(answer.id).likedBy.add("2001");
        }
        FragmentActivity detail = start(ForumBaseActivity.class, ForumDetailFragment.getLaunchIntent(app(), articleId, ""));
        await(() -> findText(detail, "Soup") != null);
        click(detail.findViewById(R.id.tvSorter));
        choose(detail, app().getString(R.string.text_sort_by_heart));
        await(() -> contents(detail).get(0).equals(answer.content));

        // Clicks the first clickable span in the answer's text, the floor link.
        TextView link = (TextView) findText(detail, answer.content);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        RichViewer shown = dialog().getCustomView().findViewById(android.R.id.text1);
        // The dialog shows floor 1's comment, even though the heart sort moved it down the list.
        assertEquals("Soup", ((TextView) shown.getChildAt(0)).getText().toString());
    }

    static List<String> contents(FragmentActivity detail) {
        // Reads the comment order from the fragment's data rather than from its views.
        ForumDetailFragment fragment = (ForumDetailFragment) detail.getSupportFragmentManager().findFragmentById(R.id.root);
        List<String> contents = new ArrayList<>();
        for (ArticleComment comment : fragment.getData()) contents.add(comment.content);
        return contents;
    }

    /** A second article within a minute of the last one is refused before it is sent. */
    @Test
    public void articlesAreAMinuteApart() {
        ForumRoutes.Member me = forumUser("female");
        compose("First of two", "Some words to reach the minimum of characters.");
        // Confirms the first article's send dialog, so it is posted.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        await(() -> count(me) == 1);

        compose("Second of two", "More words to reach the minimum of characters.");
        // The second send, right after the first, is refused with the interval toast, and no
        // confirmation is clicked.
        assertEquals(app().getString(R.string.text_compose_interval_too_short), ShadowToast.getTextOfLatestToast());
        // The stub still has one article from this member, so the refusal happened before sending.
        assertEquals(1, count(me));
    }

    /**
     * Opens the composer for board "2", "Chit-chat", fills in the title and text, and taps send;
     * the caller handles any confirmation dialog.
     */
    static Activity compose(String title, String text) {
        Activity compose = start(ForumComposeActivity.class,
                ForumComposeFragment.getLaunchIntent(app(), new ForumBoard("2", "Chit-chat"), null));
        ((EditText) compose.findViewById(R.id.edit_article_title)).setText(title);
        ((RichTextEditor) compose.findViewById(R.id.richEditor)).setText(text);
        shadowOf(compose).clickMenuItem(R.id.action_send);
        return compose;
    }

    /**
     * Counts the stub's articles written by this member, read under lock.
     */
    static long count(ForumRoutes.Member member) {
        synchronized (lock()) {
            return forum().articles.values().stream().filter(a -> a.authorId.equals(member.id)).count();
        }
    }

    /** A comment edit the server refuses (the comment is gone) keeps the editor open. */
    @Test
    public void aRefusedCommentEditKeepsTheEditorOpen() {
        forumUser("male");
        String articleId = postArticle(otherMember("female"), "2", "Refused edit", "A text long enough for an article.");
        ArticleComment mine = comment(myToken(), articleId, "Soon removed");
        // Removing the comment through the service, and blocking until that is done, makes the
        // comment gone before the editor opens.
        RetrofitManager.getForumService().removeComment(myToken(), mine.id).toBlocking().first();
        // Opens the comment editor directly with the comment's id, floor, and content, and false
        // as the last argument.
        Activity edit = start(ForumBaseActivity.class,
                ForumEditCommentFragment.getLaunchIntent(app(), mine.id, mine.floor, mine.content, false));
        ((RichTextEditor) edit.findViewById(R.id.edit_comment_content)).setText("Changed my mind");
        shadowOf(edit).clickMenuItem(R.id.action_send);
        // The server refuses the edit, and this toast text is shown.
        await(() -> "no such comment".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the editor is not finishing, so the text can still be changed.
        assertFalse(edit.isFinishing());
    }
}
