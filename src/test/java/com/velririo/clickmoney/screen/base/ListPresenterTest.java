package com.velririo.clickmoney.screen.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velririo.clickmoney.AppTestRunner;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.rest.model.LoginInfo;
import com.velririo.clickmoney.screen.CommonLightActivity;
import com.velririo.clickmoney.screen.gift.list.GiftListFragment;
import com.velririo.clickmoney.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;
import stubs.backend.GiftRoutes;
import stubs.backend.State;

/**
 * A list screen on the shared framework: GiftListFragment in CommonLightActivity loads the gift
 * catalogue through its BaseListPresenter, and a failed answer goes to the presenter's
 * ErrorHandler.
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

    /** Runs the main looper until done holds; the request runs on an Rx io thread. */
    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
