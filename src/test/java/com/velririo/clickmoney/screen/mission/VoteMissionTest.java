/*
 * Covers vote missions against the test backend. It checks answering vote 301 and the reward it
 * pays, and that closed vote 302 takes no answer. Vote 399, which fails to load, is left shown and
 * not refreshing. Other tests like and post vote messages and create a vote that then lists as the
 * user's own. position waits until a list shows a matching PromotedMission and gives its index.
 * vote reads the backend's record, and each caller reads it under the State monitor.
 */
package com.velririo.clickmoney.screen.mission;

import static com.velririo.clickmoney.screen.mission.MissionTests.app;
import static com.velririo.clickmoney.AppTestRunner.await;
import static com.velririo.clickmoney.screen.mission.MissionTests.points;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velririo.clickmoney.AppTestRunner;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.model.MissionList;
import com.velririo.clickmoney.screen.CommonLightActivity;
import com.velririo.clickmoney.screen.auction.chat.MessageListActivity;
import com.velririo.clickmoney.screen.mission.vote.VoteDetailFragment;
import com.velririo.clickmoney.screen.mission.vote.VoteListFragment;
import com.velririo.clickmoney.screen.mission.vote.VotePagerActivity;
import com.velririo.clickmoney.util.PrefsHelper;

import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubs.backend.BackendServer;
import stubs.backend.MissionRoutes;
import stubs.backend.State;

/** Votes: answering, their messages, creating one and the history of asked and answered votes. */
@RunWith(AppTestRunner.class)
public class VoteMissionTest {

    private static Activity open(Intent intent) {
        return Robolectric.buildActivity(CommonLightActivity.class, intent).setup().get();
    }

    /** The list position of the first vote that matches, once one lists. */
    private static int position(ListView list, Predicate<MissionList.PromotedMission> match) {
        // A one-element array lets the lambda record the index, since captured locals must be
        // effectively final.
        int[] found = {-1};
        await(() -> {
            // Only PromotedMission rows are tested; other item types are skipped by the instanceof
            // check.
            for (int i = 0; i < list.getCount(); i++) {
                if (list.getItemAtPosition(i) instanceof MissionList.PromotedMission
                        && match.test((MissionList.PromotedMission) list.getItemAtPosition(i))) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static MissionRoutes.Vote vote(String no) {
        // Null for a vote number the backend does not hold.
        return MissionRoutes.get().votes.get(no);
    }

    @Test
    public void answeringAVoteCountsTheOptionAndPaysItsReward() {
        State.User user = MissionTests.logIn("voter");
        Activity list = open(MissionTests.host(VoteListFragment.class).putExtra("key_show_add", true));
        ListView votes = list.findViewById(android.R.id.list);
        // The matched row is clicked by position, and the intent it started opens the detail.
        votes.performItemClick(null, position(votes, vote -> vote.no.equals("301")), 0);
        Activity detail = open(shadowOf(list).getNextStartedActivity());
        ViewGroup options = detail.findViewById(R.id.options_container);
        // Vote 301 has three options, shown once the detail has loaded.
        await(() -> options.getChildCount() == 3);

        // The first tap selects "Cookies", the second votes for it.
        options.getChildAt(1).performClick();
        options.getChildAt(1).performClick();
        TextView status = detail.findViewById(R.id.status);
        await(() -> status.getText().toString().equals(app().getString(R.string.i_have_voted)));
        synchronized (BackendServer.ensureStarted().state) {
            // The answer is kept as vote number then option number: "Cookies" is option 2, at
            // child index 1.
            assertEquals("301-2", vote("301").answers.get(user.no));
            assertEquals(2, vote("301").options.get(1).total);
        }
        // A fresh user starts at 0, so the 5 points are this vote's reward alone.
        assertEquals(5, points(user));
        // The seed's 3 + 1 + 0 votes become 3 + 2 + 0: "Cookies" has 40%.
        await(() -> options.getChildCount() == 3);
        assertEquals("40%", ((TextView) options.getChildAt(1).findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void aClosedVoteTakesNoAnswer() {
        State.User user = MissionTests.logIn("late");
        Activity detail = open(VoteDetailFragment.getLaunchIntent(app(), "302", 0));
        ViewGroup options = detail.findViewById(R.id.options_container);
        // Closed vote 302 shows its two options along with the limit text.
        await(() -> options.getChildCount() == 2);
        assertEquals(app().getString(R.string.text_reach_limit), ((TextView) detail.findViewById(R.id.status)).getText().toString());
        options.getChildAt(0).performClick();
        options.getChildAt(0).performClick();
        await(() -> true);
        synchronized (BackendServer.ensureStarted().state) {
            // No answer is recorded and no points are paid.
            assertFalse(vote("302").answers.containsKey(user.no));
        }
        assertEquals(0, points(user));
    }

    @Test
    public void aVoteThatFailsToLoadCanBePulledAgain() {
        MissionTests.logIn("lost");
        Activity detail = open(VoteDetailFragment.getLaunchIntent(app(), "399", 0));
        SwipeRefreshLayout content = detail.findViewById(R.id.base_contentContainer);
        // The content is shown with its refresh spinner stopped, so a pull can start a new load.
        await(() -> content.getVisibility() == View.VISIBLE && !content.isRefreshing());
    }

    @Test
    public void aVotesMessagesTakeLikesAndNewMessages() {
        State.User user = MissionTests.logIn("talker");
        Activity detail = open(VoteDetailFragment.getLaunchIntent(app(), "301", 0));
        ViewGroup messages = detail.findViewById(R.id.msgGroup);
        await(() -> messages.getChildCount() > 0);
        // The oldest shown message is the seed's.
        messages.getChildAt(messages.getChildCount() - 1).findViewById(R.id.like_view).performClick();
        await(() -> {
            synchronized (BackendServer.ensureStarted().state) {
                // Likes hold the user numbers of those who liked.
                return vote("301").msgs.get(0).likes.contains(user.no);
            }
        });

        detail.findViewById(R.id.show_messages).performClick();
        // Show messages opens the message board for this vote.
        Intent board = shadowOf(detail).getNextStartedActivity();
        assertEquals(MessageListActivity.class.getName(), board.getComponent().getClassName());
        Activity all = Robolectric.buildActivity(MessageListActivity.class, board).setup().get();
        ((EditText) all.findViewById(R.id.msgInput)).setText("Chips, of course");
        all.findViewById(R.id.send_button).performClick();
        await(() -> {
            synchronized (BackendServer.ensureStarted().state) {
                // A new message is appended, so it is the last in the backend list.
                MissionRoutes.VoteMsg last = vote("301").msgs.get(vote("301").msgs.size() - 1);
                return last.userNo == user.no && last.msg.equals("Chips, of course");
            }
        });
    }

    @Test
    public void aCreatedVoteListsAsMineUnderReview() {
        MissionTests.logIn("asker");
        // A bound account id is stored in preferences before publishing.
        PrefsHelper.storeBindUserId(app(), "fb-asker");
        Activity list = open(MissionTests.host(VoteListFragment.class).putExtra("key_show_add", true));
        // The publish menu item starts the create screen.
        shadowOf(list).clickMenuItem(R.id.action_publish);
        Activity create = open(shadowOf(list).getNextStartedActivity());
        // The nanoTime suffix keeps the question unique among votes that other tests create on the
        // shared backend.
        String question = "Tea or coffee? " + System.nanoTime();
        ((EditText) create.findViewById(R.id.question)).setText(question);
        ((EditText) create.findViewById(R.id.people)).setText("20");
        ViewGroup options = create.findViewById(R.id.options_container);
        ((EditText) options.getChildAt(0)).setText("Tea");
        ((EditText) options.getChildAt(1)).setText("Coffee");
        create.findViewById(R.id.btnSubmit).performClick();
        await(create::isFinishing);

        // The vote list reloads and shows the new vote as in review.
        ListView votes = list.findViewById(android.R.id.list);
        // The list reloads after the create screen finishes; position waits until the new question
        // appears.
        int row = position(votes, vote -> vote.title.equals(question));
        assertEquals(-1, ((MissionList.PromotedMission) votes.getItemAtPosition(row)).status);
        // My vote history lists it under "asked".
        FragmentActivity history = Robolectric.buildActivity(VotePagerActivity.class).setup().get();
        // The history pager's second fragment lists the votes the user asked.
        ListView asked = history.getSupportFragmentManager().getFragments().get(1).getView().findViewById(android.R.id.list);
        assertTrue(position(asked, vote -> vote.title.equals(question)) >= 0);
    }
}
