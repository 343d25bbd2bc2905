package com.velririo.clickmoney.screen.base;

import static com.velririo.clickmoney.AppTestRunner.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velririo.clickmoney.AppTestRunner;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.model.MissionList;
import com.velririo.clickmoney.rest.model.LoginInfo;
import com.velririo.clickmoney.screen.CommonLightActivity;
import com.velririo.clickmoney.screen.gift.list.GiftListFragment;
import com.velririo.clickmoney.screen.mission.api.OfferPagerActivity;
import com.velririo.clickmoney.screen.mission.api.list.OfferListFragment;
import com.velririo.clickmoney.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;
import stubs.backend.GiftRoutes;
import stubs.backend.MissionRoutes;
import stubs.backend.State;

/**
 * A list screen on the shared framework: GiftListFragment in CommonLightActivity loads the gift
 * catalogue through its BaseListPresenter, and a failed answer goes to the presenter's
 * ErrorHandler; OfferListFragment in OfferPagerActivity pages the featured offers by offset.
 */
@RunWith(AppTestRunner.class)
public class ListPresenterTest {

    @Test
    public void listLoadsAndAFailureReachesTheErrorHandler() {
        State state = BackendServer.ensureStarted().state;
        State.User user;
        List<GiftRoutes.Gift> gifts;
        synchronized (state) {
            user = state.createUser("list-presenter-" + System.nanoTime(), 0);
            gifts = new ArrayList<>(GiftRoutes.get().gifts);
        }
        Context app = RuntimeEnvironment.getApplication();
        PrefsHelper.storeUserInfo(app, LoginInfo.getUserInfo(user.token));

        Intent intent = new Intent(app, CommonLightActivity.class)
                .putExtra("key_fragment_name", GiftListFragment.class.getName())
                .putExtra("key_title_res_id", R.string.title_gift_list);
        CommonLightActivity activity = Robolectric.buildActivity(CommonLightActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(android.R.id.list);
        SwipeRefreshLayout pullDown = activity.findViewById(R.id.pulldown_layout);

        // The first page replaces the empty list: every gift, in the server's order.
        await(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(gifts.size(), list.getAdapter().getItemCount());
        TextView firstName = list.getChildAt(0).findViewById(android.R.id.text1);
        assertEquals(gifts.get(0).name, firstName.getText().toString());
        assertFalse(pullDown.isRefreshing());

        // A refresh with a token the server no longer knows: its failure status reaches
        // SimpleErrorHandler, which shows the error's msg; the rows stay and the spinner stops.
        synchronized (state) {
            state.usersByToken.remove(user.token);
        }
        pullDown.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) activity.getSupportFragmentManager()
                .findFragmentById(R.id.root)).onRefresh();
        await(() -> "invalid token".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(gifts.size(), list.getAdapter().getItemCount());
        assertFalse(pullDown.isRefreshing());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextOffsetUntilAnEmptyPage() {
        State state = BackendServer.ensureStarted().state;
        MissionRoutes missions = MissionRoutes.get();
        List<String> added = new ArrayList<>();
        List<String> names = new ArrayList<>();
        State.User user;
        synchronized (state) {
            user = state.createUser("list-paging-" + System.nanoTime(), 0);
            // The server answers 20 offers a page: with the seed's, these make a second, shorter page.
            for (int i = 0; i < 22; i++) {
                MissionRoutes.Offer offer = new MissionRoutes.Offer();
                offer.no = "paging-" + i;
                offer.name = "Paging offer " + i;
                offer.steps = new ArrayList<>();
                missions.offers.put(offer.no, offer);
                added.add(offer.no);
            }
            for (MissionRoutes.Offer offer : missions.offers.values()) names.add(offer.name);
        }
        try {
            PrefsHelper.storeUserInfo(RuntimeEnvironment.getApplication(), LoginInfo.getUserInfo(user.token));
            FragmentActivity pager = Robolectric.buildActivity(OfferPagerActivity.class).setup().get();
            OfferListFragment fragment = (OfferListFragment) pager.getSupportFragmentManager().getFragments().get(0);
            RecyclerView list = fragment.getView().findViewById(android.R.id.list);

            // The first page: 20 offers and Paginate's loading row after them.
            await(() -> fragment.getItemCount() == 20);
            assertEquals(21, list.getAdapter().getItemCount());

            // At the end the next request starts at offset 20: its 5 rows follow the first page's
            // in the server's order, and the loading row stays after them.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            await(() -> fragment.getItemCount() == names.size());
            assertEquals(names.size() + 1, list.getAdapter().getItemCount());
            // At the end again, the empty page at offset 25 takes the loading row away.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            await(() -> list.getAdapter().getItemCount() == names.size());
            List<String> shown = new ArrayList<>();
            for (MissionList.Offer offer : fragment.getData()) shown.add(offer.name);
            assertEquals(names, shown);
            assertFalse(fragment.isLoading());
        } finally {
            synchronized (state) {
                for (String no : added) missions.offers.remove(no);
            }
        }
    }

}
