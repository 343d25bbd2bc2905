/*
 * Checks the missions tab, CommonLightActivity hosting MissionListFragment, against the test
 * backend. A refresh shows the balance the server holds, and rows open the vote list, the featured
 * offer pager and the mix offer list. The last row plays a rewarded video until a push reports the
 * daily cap, and a stored play time two days old lifts the cap. Each test logs in its own user and
 * sets the mix preference before openWall. Rows are then reached through row and open, which need
 * the row laid out in the RecyclerView.
 */
package com.velririo.clickmoney.screen.mission;

import static com.velririo.clickmoney.screen.mission.MissionTests.app;
import static com.velririo.clickmoney.AppTestRunner.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velririo.clickmoney.AppTestRunner;
import com.velririo.clickmoney.PigFireBaseMessageHandler;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.screen.CommonLightActivity;
import com.velririo.clickmoney.screen.mission.api.OfferPagerActivity;
import com.velririo.clickmoney.screen.mission.mix.MixOfferListFragment;
import com.velririo.clickmoney.screen.mission.offerwall.MissionListFragment;
import com.velririo.clickmoney.screen.mission.vote.VoteListFragment;
import com.velririo.clickmoney.util.PrefsHelper;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import stubs.backend.BackendServer;
import stubs.backend.State;

/** The missions tab: its balance, its rows and the rewarded video with its daily cap. */
@RunWith(AppTestRunner.class)
public class MissionWallTest {

    private Activity wall;
    private RecyclerView rows;

    /**
     * Idles the main looper after setup so the list is bound before rows are looked up; the row
     * count depends on the mix preference set before this call.
     */
    private void openWall() {
        wall = Robolectric.buildActivity(CommonLightActivity.class, MissionTests.host(MissionListFragment.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        rows = wall.findViewById(android.R.id.list);
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so this
        // throws for such a position.
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private Intent open(int position) {
        row(position).performClick();
        // Answers the intent the click started, or null if it started no activity.
        return shadowOf(wall).getNextStartedActivity();
    }

    @Test
    public void refreshShowsTheServersBalanceAndEachRowOpensItsMissions() {
        State.User user = MissionTests.logIn("wall");
        PrefsHelper.setMixOfferEnabled(app(), true);
        openWall();
        TextView points = wall.findViewById(R.id.tvPoints);
        assertEquals("0", points.getText().toString());

        // The server reads the same State object, so the write takes its monitor, as MissionTests
        // does for reads.
        synchronized (BackendServer.ensureStarted().state) {
            user.points = 120;
        }
        wall.findViewById(R.id.btnRefresh).performClick();
        // The refresh answer arrives off the main thread; await holds the test until the label
        // shows the server's 120.
        await(() -> "120".equals(points.getText().toString()));

        // Pig mall, votes, featured missions, Facebook missions (enabled) and the video.
        assertEquals(5, rows.getAdapter().getItemCount());
        // Row 1 is the vote list, opened with the add action shown.
        Intent votes = open(1);
        assertEquals(VoteListFragment.class.getName(), votes.getStringExtra("key_fragment_name"));
        assertEquals(true, votes.getBooleanExtra("key_show_add", false));
        assertEquals(OfferPagerActivity.class.getName(), open(2).getComponent().getClassName());
        assertEquals(MixOfferListFragment.class.getName(), open(3).getStringExtra("key_fragment_name"));
    }

    @Test
    public void watchedVideosCountTowardsTheDailyCap() {
        MissionTests.logIn("video");
        PrefsHelper.setMixOfferEnabled(app(), false);
        openWall();
        // The video row is last, so its position follows from the count whatever rows the mix
        // setting adds.
        int video = rows.getAdapter().getItemCount() - 1;
        assertEquals(View.VISIBLE, row(video).findViewById(R.id.ivPlay).getVisibility());

        row(video).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, adsShown());

        // The server's reward push tells how many videos were watched today: the cap (5) is reached.
        Map<String, String> push = new HashMap<>();
        push.put("type", "mission");
        push.put("factory", "unity");
        push.put("current_video_viewed", "5");
        push.put("points", "10");
        // The handler gets the same data map a push carries; a viewed count of 5 equals the cap.
        new PigFireBaseMessageHandler(app()).onMessageReceived(push);
        shadowOf(Looper.getMainLooper()).idle();
        row(video).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Still one: the click at the cap shows no ad.
        assertEquals(1, adsShown());
        // Rebinding the rows lets the video row pick up the capped state.
        rows.getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, row(video).findViewById(R.id.tvNoVideo).getVisibility());

        // On another day the count no longer holds.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putLong("video_unity_played_time", System.currentTimeMillis() - 2 * 86_400_000L).apply();
        // With the played time 2 * 86,400,000 ms, two days, back, today's count no longer applies
        // and the click shows a second ad.
        row(video).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, adsShown());
    }

    private static long adsShown() {
        // Counts UnityAds-tagged log lines with the shown-ad prefix, one per ad shown.
        return ShadowLog.getLogsForTag("UnityAds").stream().filter(log -> log.msg.startsWith("stand-in ad shown")).count();
    }
}
