package com.velririo.clickmoney.screen.forum;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velririo.clickmoney.FacebookSignIn;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.rest.model.ArticleComment;
import com.velririo.clickmoney.rest.model.body.ArticleComposeBody;
import com.velririo.clickmoney.rest.model.body.CommentBody;
import com.velririo.clickmoney.rest.model.body.ForumLoginBody;
import com.velririo.clickmoney.rest.model.LoginInfo;
import com.velririo.clickmoney.screen.auction.MarketTests;
import com.velririo.clickmoney.util.PrefsHelper;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubs.backend.BackendServer;
import stubs.backend.FacebookRoutes;
import stubs.backend.ForumRoutes;
import stubs.backend.State;

/** What the forum tab's tests share. */
final class ForumTests {

    private ForumTests() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static ForumRoutes forum() {
        return ForumRoutes.of(BackendServer.ensureStarted());
    }

    static Object lock() {
        return BackendServer.ensureStarted().state;
    }

    /**
     * A new user logged in on the device, its account bound to Facebook account "fb-NO", which is
     * signed in on the device (the forum login needs both).
     */
    static State.User newUser(String gender) {
        State state = BackendServer.ensureStarted().state;
        State.User user;
        synchronized (state) {
            user = state.createUser("forum-" + System.nanoTime(), 0);
            user.phoneVerified = 1;
        }
        PrefsHelper.storeUserInfo(app(), LoginInfo.getUserInfo(user.token));
        PrefsHelper.storeBindUserId(app(), "fb-" + user.no);
        FacebookSignIn.signIn("fb-" + user.no, gender);
        return user;
    }

    /** newUser, logged in to the forum through ForumManager, the way every forum screen does. */
    static ForumRoutes.Member forumUser(String gender) {
        return logIn(newUser(gender));
    }

    static ForumRoutes.Member logIn(State.User user) {
        boolean[] done = new boolean[1];
        ForumManager.handleForumLogin(app(), null, new ForumManager.LoginCallback() {
            @Override
            public void onLoginComplete() {
                done[0] = true;
            }

            @Override
            public void onError() {
                fail("forum login failed");
            }
        });
        await(() -> done[0]);
        synchronized (lock()) {
            return forum().member(user);
        }
    }

    /** An activity started from an intent the app builds, shown and resumed. */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Starts the activity the given one started last, as Android would. */
    static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("nothing was started", next != null);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return start(type, next);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until done holds; requests run on background threads. */
    static void await(BooleanSupplier done) {
        MarketTests.await(done);
    }

    /** Lays the activity's views out on a phone-sized screen, so lists bind their rows. */
    static void layOut(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The TextView on screen under root with exactly this text (pages beside a pager's aren't); or null. */
    static View findText(View root, String text) {
        return findText(root, text, true);
    }

    private static View findText(View root, String text, boolean onScreen) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())
                && (!onScreen || root.getGlobalVisibleRect(new Rect()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text, onScreen);
                if (found != null) return found;
            }
        }
        return null;
    }

    static View findText(Activity activity, String text) {
        layOut(activity);
        return findText(activity.getWindow().getDecorView(), text);
    }

    /** Taps the view; ButterKnife's listeners take the next tap only after the main looper ran. */
    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a shown row with this text, then taps the row holding it. */
    static void tapRow(Activity activity, String text) {
        await(() -> findText(activity, text) != null);
        View view = findText(activity, text);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the item with this text in the popup (menu, dropdown) the activity shows last. */
    static void choose(Activity activity, String text) {
        WindowManager windows = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
        View popup = views.get(views.size() - 1);
        popup.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        popup.layout(0, 0, popup.getMeasuredWidth(), popup.getMeasuredHeight());
        View item = null;
        for (int i = views.size() - 1; i >= 0 && item == null; i--) item = findText(views.get(i), text, false);
        assertTrue("no popup item " + text + " in " + views, item != null);
        while (!(item.getParent() instanceof AbsListView)) item = (View) item.getParent();
        AbsListView list = (AbsListView) item.getParent();
        int position = list.getPositionForView(item);
        list.performItemClick(item, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Another forum member, logged in elsewhere: answers its forum token. */
    static String otherMember(String gender) {
        State.User user;
        synchronized (lock()) {
            user = BackendServer.ensureStarted().state.createUser("forum-other-" + System.nanoTime(), 0);
        }
        String appId = app().getString(R.string.app_id);
        String fbToken = FacebookRoutes.of(BackendServer.ensureStarted()).logIn(appId, "fb-" + user.no, null, gender);
        return RetrofitManager.getForumService().login(new ForumLoginBody(appId, "fb-" + user.no, fbToken,
                null, null, String.valueOf(user.no), null, null, null)).toBlocking().first().accessToken;
    }

    /** The device's forum token, as the forum login stored it. */
    static String myToken() {
        return PrefsHelper.getForumAccessToken(app());
    }

    /** An anonymous article posted with the token through the app's forum service: its id. */
    static String postArticle(String token, String boardId, String title, String text) {
        return RetrofitManager.getForumService()
                .postArticle(token, new ArticleComposeBody(title, text, boardId, null, false))
                .toBlocking().first().articleId;
    }

    static ArticleComment comment(String token, String articleId, String text) {
        return RetrofitManager.getForumService().postComment(token, new CommentBody(articleId, text, false))
                .toBlocking().first().comment;
    }

    static ForumRoutes.Article article(String id) {
        synchronized (lock()) {
            return forum().articles.get(id);
        }
    }
}
