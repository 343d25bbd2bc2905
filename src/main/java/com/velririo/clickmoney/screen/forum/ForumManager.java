/*
 * Holds process-wide forum state in static fields, a cached access token and the last seen unread
 * count, and coordinates forum login, board loading and notification refresh. The token is copied
 * from preferences by prepare, so getAccessTokenIfAvailable returns whatever the last prepare
 * loaded, or null before any. handleForumLogin checks account binding and the Facebook token
 * before calling the forum login API, which stores token and user in preferences. Boards come from
 * a three-hour disk cache before the network, and refreshed unread counts are stored and announced
 * over EventBus.
 */
package com.velririo.clickmoney.screen.forum;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.event.ForumNotificationChanged;
import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.rest.model.ForumBoard;
import com.velririo.clickmoney.rest.model.ForumUser;
import com.velririo.clickmoney.rest.model.body.ForumLoginBody;
import com.velririo.clickmoney.rest.model.response.ForumBadgeCountResponse;
import com.velririo.clickmoney.rest.model.response.ForumLoginResponse;
import com.velririo.clickmoney.rest.model.response.ListResponse;
import com.velririo.clickmoney.screen.base.BaseSubscriber;
import com.velririo.clickmoney.screen.base.IBaseView;
import com.velririo.clickmoney.util.PrefsHelper;
import com.velririo.common.Utils;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ForumManager {
    /**
     * Last unread count seen by loadNotificationCount, compared with the stored count to detect a
     * change.
     */
    public static int sCurrentUnreadCount;
    /**
     * Cached copy of the stored forum token, reloaded by prepare and set to null by
     * resetAccessToken.
     */
    private static String sAccessToken;

    /**
     * A null context leaves the cached token unchanged.
     */
    static void prepare(Context context) {
        if (context != null) {
            sAccessToken = PrefsHelper.getForumAccessToken(context);
        }
    }

    public static void resetAccessToken() {
        sAccessToken = null;
    }

    public static String getAccessTokenIfAvailable() {
        return sAccessToken;
    }

    /**
     * Re-reads preferences first, so a token stored by doForumLogin, which never sets the field
     * directly, is seen here.
     */
    public static String getAccessToken(Context context) {
        prepare(context);
        return sAccessToken;
    }

    public static ForumUser getUser(Context context) {
        if (context != null) {
            return PrefsHelper.getForumUser(context);
        }
        return null;
    }

    public static void setUserArticleLock(Context context, boolean isLocked) {
        ForumUser u = getUser(context);
        u.myArticleLocked = isLocked;
        PrefsHelper.storeForumUser(context, u);
    }

    public static void storeCurrentNotificationCount(Context context, int currentNotificationCount) {
        PrefsHelper.storeForumUnreadNotificationCount(context, currentNotificationCount);
    }

    /**
     * Returns true and updates sCurrentUnreadCount only when the stored count differs, e.g. stored
     * 3 with field 0 gives true, and an immediate second call gives false.
     */
    public static boolean loadNotificationCount(Context context) {
        int cacheUnreadCount = PrefsHelper.getForumUnreadNotificatoinCount(context);
        if (sCurrentUnreadCount == cacheUnreadCount) {
            return false;
        } else {
            sCurrentUnreadCount = PrefsHelper.getForumUnreadNotificatoinCount(context);
            return true;
        }
    }

    /**
     * An unbound account shows the bind dialog, or calls onError when there is no view; an invalid
     * Facebook token logs out and asks the view to clear the forum token and log in again, without
     * calling the callback; otherwise an existing forum token completes at once and a missing one
     * starts doForumLogin.
     */
    public static void handleForumLogin(final Context context, final IBaseView view, LoginCallback callback) {
        if (PrefsHelper.isUserAccountBound(context)) {
            if (isFacebookTokenValid(context)) {
                if (TextUtils.isEmpty(ForumManager.getAccessToken(context))) {
                    doForumLogin(context, view, callback);
                } else {
                    callback.onLoginComplete();
                }
            } else {
                LoginManager.getInstance().logOut();
                if (view != null) {
                    view.clearForumToken();
                    view.showFacebookLoginDialog();
                }
            }
        } else {
            if (view != null) {
                view.showBindAccountDialog();
            } else {
                callback.onError();
            }
        }
    }

    /**
     * Valid means a current token exists, is non-empty and was issued for this app's app_id.
     */
    private static boolean isFacebookTokenValid(Context context) {
        return AccessToken.getCurrentAccessToken() != null && !TextUtils.isEmpty(AccessToken.getCurrentAccessToken().getToken()) && AccessToken.getCurrentAccessToken().getApplicationId().equals(context.getString(R.string.app_id));
    }

    /**
     * Fetches advertising info and posts the login body on an io thread, with results handled on
     * the main thread; both error and response paths hide the progress dialog and end in
     * onLoginComplete or onError.
     */
    private static void doForumLogin(final Context context, final IBaseView view, final LoginCallback callback) {
        if (view != null) {
            view.showProgressDialog(true);
        }
        Utils.rxGetAdInfo(context).flatMap(new Func1<AdvertisingIdClient.Info, Observable<ForumLoginResponse>>() {
            @Override
            public Observable<ForumLoginResponse> call(AdvertisingIdClient.Info info) {
                return RetrofitManager.getForumService().login(getForumLoginBody(context, info));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ForumLoginResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (view != null) {
                    view.showProgressDialog(false);
                    view.showToast(e.getMessage());
                }
                callback.onError();
            }

            @Override
            public void onNext(ForumLoginResponse forumLoginResponse) {
                if (view != null) {
                    view.showProgressDialog(false);
                }
                if (forumLoginResponse != null) {
                    if (forumLoginResponse.success()) {
                        // Token and user go to preferences; the next getAccessToken call loads the
                        // token into the static cache.
                        PrefsHelper.storeForumAccessToken(context, forumLoginResponse.accessToken);
                        PrefsHelper.storeForumUser(context, forumLoginResponse.user);
                        callback.onLoginComplete();
                    } else {
                        if (view != null) {
                            view.showToast(forumLoginResponse.getReason());
                        }
                        callback.onError();
                    }
                } else {
                    if (view != null) {
                        view.showToast(R.string.toast_error_network);
                    }
                    callback.onError();
                }
            }
        });
    }

    /**
     * The version string is versionName plus versionCode, e.g. "1.2 (12)", and stays null if the
     * package lookup fails; a null advertising info sends a null id. The current Facebook token is
     * read here, which handleForumLogin has already checked.
     */
    private static ForumLoginBody getForumLoginBody(Context context, AdvertisingIdClient.Info info) {
        String gmsVersionName = null;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            gmsVersionName = pInfo.versionName + " (" + String.valueOf(pInfo.versionCode) + ")";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new ForumLoginBody(context.getString(R.string.app_id), AccessToken.getCurrentAccessToken().getUserId(), AccessToken.getCurrentAccessToken().getToken(),
                PrefsHelper.getInstance(context).getFirebaseInstanceIdToken(), info != null ? info.getId() : null,
                Utils.getIdFor3rdSdk(context),
                gmsVersionName, Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")", Build.MANUFACTURER + " " + Build.MODEL);
    }

    public static int getPrimaryColor(Context context) {
        return ContextCompat.getColor(context, R.color.forumPrimary);
    }

    public static Observable<List<ForumBoard>> getBoards(Context context) {
        // The disk check runs when getBoards is called; concat then emits that result before
        // subscribing to the network, and takeFirst stops at the first non-null list, so the
        // network is queried only when the cache is missing or stale, and if both give null the
        // stream completes empty.
        return Observable.concat(getBoardsFromDisk(context), getBoardsFromNetwork(context)).takeFirst(new Func1<List<ForumBoard>, Boolean>() {
            @Override
            public Boolean call(List<ForumBoard> forumBoards) {
                return forumBoards != null;
            }
        });
    }

    private static Observable<List<ForumBoard>> getBoardsFromNetwork(final Context context) {
        return RetrofitManager.getForumService().getBoardList().flatMap(new Func1<ListResponse<ForumBoard>, Observable<List<ForumBoard>>>() {
            @Override
            public Observable<List<ForumBoard>> call(ListResponse<ForumBoard> forumBoardListResponse) {
                // A failed or null response becomes a null list so that the filter in getBoards
                // rejects it.
                if (forumBoardListResponse != null && forumBoardListResponse.success()) {
                    return Observable.just(forumBoardListResponse.getItems());
                }
                return Observable.just(null);
            }
        }).doOnNext(new Action1<List<ForumBoard>>() {
            @Override
            public void call(List<ForumBoard> boards) {
                cacheBoardListToDisk(context, boards);
            }
        });
    }

    private static void cacheBoardListToDisk(Context context, List<ForumBoard> list) {
        PrefsHelper.storeForumBoards(context, list);
    }

    private static Observable<List<ForumBoard>> getBoardsFromDisk(Context context) {
        long lastStoreTs = PrefsHelper.getForumBoardStoreTime(context);
        // The cache counts as fresh for under three hours after the stored time: stored at t, a
        // call at t plus 2h59m reads disk, one at t plus 3h returns null.
        if (System.currentTimeMillis() - lastStoreTs < TimeUnit.HOURS.toMillis(3l)) {
            return Observable.just(PrefsHelper.getForumBoards(context));
        } else {
            return Observable.just(null);
        }
    }

    public static void refreshNotificationCount(final Context context) {
        // The new count is only written to preferences; sCurrentUnreadCount changes when someone
        // later calls loadNotificationCount.
        RetrofitManager.getForumService().getForumNotificationCount(getAccessToken(context)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<ForumBadgeCountResponse>(null, false) {
            @Override
            protected void onSuccess(ForumBadgeCountResponse forumBadgeCountResponse) {
                ForumManager.storeCurrentNotificationCount(context, forumBadgeCountResponse.unreadCount);
                EventBus.getDefault().post(new ForumNotificationChanged());
            }
        });
    }

    /**
     * Login result; not called when handleForumLogin shows a dialog on the view instead.
     */
    public interface LoginCallback {
        void onLoginComplete();

        void onError();
    }
}
