package com.velririo.clickmoney.screen.auction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.velririo.clickmoney.R;
import com.velririo.clickmoney.model.Auction;
import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.rest.model.LoginInfo;
import com.velririo.clickmoney.screen.CommonLightActivity;
import com.velririo.clickmoney.screen.auction.product.AuctionDetailActivity;
import com.velririo.clickmoney.util.PrefsHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;
import stubs.backend.MarketRoutes;
import stubs.backend.State;

/** What the market tab's tests share. */
public final class MarketTests {

    private MarketTests() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static MarketRoutes market() {
        return MarketRoutes.of(BackendServer.ensureStarted());
    }

    /** A new bound, phone-verified user with these points on the server. */
    static State.User newUser(String name, int points) {
        State state = BackendServer.ensureStarted().state;
        synchronized (state) {
            State.User user = state.createUser("market-" + name + "-" + System.nanoTime(), 0);
            user.name = name;
            user.points = points;
            user.phoneVerified = 1;
            return user;
        }
    }

    /**
     * Logs the user in on the device as the app stores a reloaded user, with a bound account.
     */
    static void logIn(State.User user) {
        PrefsHelper.storeUserInfo(app(), LoginInfo.getUserInfo(user.token));
        PrefsHelper.storeBindUserId(app(), "sso-" + user.no);
    }

    static int points(State.User user) {
        synchronized (BackendServer.ensureStarted().state) {
            return user.points;
        }
    }

    public static MarketRoutes.Item item(String no) {
        synchronized (BackendServer.ensureStarted().state) {
            return market().items.get(no);
        }
    }

    /** A physical item put on sale through the app's service call; answers its number. */
    public static String sell(State.User seller, String title, int points, String category) {
        return RetrofitManager.getAuctionService()
                .publishNonSerialItem(seller.token, title, "desc of " + title, String.valueOf(points), category,
                        null, Collections.singletonList("http://localhost:9/img/" + title + ".jpg"), "nonserial", 0L)
                .toBlocking().first().getProductNo();
    }

    /** A voucher-code item put on sale through the app's legacy call. */
    static String sellSerial(State.User seller, String title, int points) {
        return Auction.publishItem(seller.token, title, null, "http://localhost:9/img/code.jpg",
                "http://localhost:9/img/masked.jpg", String.valueOf(points), 0L, "store", null).getProductNo();
    }

    /** The app's generic host, as the screens' own launch intents build it. */
    static Intent host(Class<?> fragment) {
        return new Intent(app(), CommonLightActivity.class).putExtra("key_fragment_name", fragment.getName());
    }

    /**
     * Runs the main looper, frames included, until done holds; requests run on background
     * threads.
     */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A small real JPEG, as the image picker hands back (needs native graphics). */
    public static File photo() {
        try {
            File file = File.createTempFile("market-photo", ".jpg", app().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.BLUE);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return file;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hands the activity the result of the activity it started last for a result. */
    static void answer(Activity activity, Intent data) {
        answer(activity, shadowOf(activity).getNextStartedActivityForResult(), data);
    }

    /**
     * Hands the activity the result of an activity it started for a result. (Robolectric's
     * receiveResult finds the request by the intent's component alone, and the screens here all
     * start the same host activity.)
     */
    public static void answer(Activity activity, ShadowActivity.IntentForResult started, Intent data) {
        shadowOf(activity).callOnActivityResult(started.requestCode, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The item's detail screen as a list row or a notification opens it, once its buttons show. */
    static Activity openItem(String no) {
        Activity activity = Robolectric.buildActivity(AuctionDetailActivity.class,
                AuctionDetailActivity.getLaunchIntent(app(), no, null)).setup().get();
        await(() -> activity.findViewById(R.id.secondary_button).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.primary_button).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.btnAppeal).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** Taps the button, which must carry this label, and confirms its dialog. */
    static void tapAndConfirm(Activity activity, int button, String label) {
        assertEquals(label, text(activity, button));
        activity.findViewById(button).performClick();
        confirm();
    }

    /** The view of a pager activity's page. */
    static View page(Activity pager, int position) {
        return ((FragmentActivity) pager).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    /** The shown TextView (or Button) with exactly this text under root, or null. */
    static TextView findText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits for a list row showing text and clicks it, as a tap on the row does. */
    static void clickRow(View root, String text) {
        await(() -> findText(root, text) != null);
        View row = findText(root, text);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the positive button of the dialog on top. */
    static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
