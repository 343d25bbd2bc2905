/*
 * Checks the blacklist both in the backend's map and on the screens. One user is added through the
 * API beforehand and another through the profile menu. The Settings list then removes the first,
 * and the profile menu removes the second. blacklistOf takes its snapshot under the backend
 * state's lock, so the assertions compare a fixed copy.
 */
package com.velririo.clickmoney.screen.auction;

import static com.velririo.clickmoney.screen.auction.MarketTests.app;
import static com.velririo.clickmoney.screen.auction.MarketTests.await;
import static com.velririo.clickmoney.screen.auction.MarketTests.confirm;
import static com.velririo.clickmoney.screen.auction.MarketTests.findText;
import static com.velririo.clickmoney.screen.auction.MarketTests.logIn;
import static com.velririo.clickmoney.screen.auction.MarketTests.market;
import static com.velririo.clickmoney.screen.auction.MarketTests.newUser;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.velririo.clickmoney.AppTestRunner;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.screen.CommonLightActivity;
import com.velririo.clickmoney.screen.auction.blacklist.BlackListFragment;
import com.velririo.clickmoney.screen.auction.profile.ProfilePagerActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;
import stubs.backend.State;

/** The blacklist: add and remove from a profile, the list from Settings. */
@RunWith(AppTestRunner.class)
public class BlackListTest {

    private static Map<Long, String> blacklistOf(State.User owner) {
        synchronized (BackendServer.ensureStarted().state) {
            // An owner with no entry yields an empty map, and because this is a copy, later
            // changes on the backend don't alter a value already read.
            return Map.copyOf(market().blacklists.getOrDefault(owner.no, Map.of()));
        }
    }

    private static Activity profile(State.User user) {
        Activity profile = Robolectric.buildActivity(ProfilePagerActivity.class,
                ProfilePagerActivity.getLaunchIntent(app(), user.no)).setup().get();
        // Idling runs whatever the profile posted to the main loop before the test uses its menu.
        shadowOf(Looper.getMainLooper()).idle();
        return profile;
    }

    @Test
    public void aUserIsBlacklistedFromHisProfile_listedInSettings_andTakenOff() {
        State.User me = newUser("bl-me", 0);
        State.User rude = newUser("bl-rude", 0);
        State.User scam = newUser("bl-scam", 0);
        // Blocking on the first emission makes the call finish before the UI is touched.
        RetrofitManager.getAuctionService().blackListUser(me.token, String.valueOf(scam.no), "Scam").toBlocking().first();
        logIn(me);

        Activity rudeProfile = profile(rude);
        shadowOf(rudeProfile).clickMenuItem(R.id.add_to_black_list);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).setSelectedIndex(1);
        confirm();
        await(() -> blacklistOf(me).containsKey(rude.no));
        assertEquals("Rude messages", blacklistOf(me).get(rude.no));

        Activity list = Robolectric.buildActivity(CommonLightActivity.class, BlackListFragment.getLaunchIntent(app()))
                .setup().get();
        View root = list.findViewById(R.id.root);
        await(() -> findText(root, "bl-rude") != null && findText(root, "Rude messages") != null);
        View row = findText(root, "bl-scam");
        while (row.findViewById(R.id.btnUnblock) == null) row = (View) row.getParent();
        row.findViewById(R.id.btnUnblock).performClick();
        confirm();
        await(() -> findText(root, "bl-scam") == null);
        // Only the entry added through the profile remains, with its reason.
        assertEquals(Map.of(rude.no, "Rude messages"), blacklistOf(me));

        shadowOf(profile(rude)).clickMenuItem(R.id.remove_from_black_list);
        confirm();
        await(() -> blacklistOf(me).isEmpty());
    }
}
