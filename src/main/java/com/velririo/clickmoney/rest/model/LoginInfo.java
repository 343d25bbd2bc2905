/*
 * Gathers what a login request carries and models the login response. getLoginFieldMap builds a
 * string map with device and locale data, app and OS versions, an emulator score, the advertising
 * id, a bitmask of installed apps and stored binding tokens. getFireBaseInstanceId supplies the
 * push token as an Observable. getUserInfo makes a blocking authorised GET and returns the user
 * only when the response status is 1. Response fields are filled by Gson using the server's key
 * names.
 */
package com.velririo.clickmoney.rest.model;

import com.velririo.clickmoney.Constants;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.velririo.clickmoney.model.Base;
import com.velririo.clickmoney.model.User;
import com.velririo.clickmoney.util.PrefsHelper;
import com.velririo.common.Utils;
import com.velririo.common.emulator.FindEmulator;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class LoginInfo extends Base {

    /**
     * Negative status codes that callers can compare with the response status; getUserInfo below
     * accepts only 1 as success.
     */
    public static final int STATUS_BIND_BUT_NO_ID = -1;
    public static final int STATUS_ACCOUNT_SUSPENDED = -2;
    public static final int STATUS_ACCOUNT_LOGOUT = -4;

    private static final String KEY_USER = "user";

    @SerializedName("users")
    private List<UserAccount> listAccounts;
    @SerializedName(KEY_USER)
    protected User user;

    private static final String KEY_MIGRATE_PKG = "migrate_pkg";
    @SerializedName(KEY_MIGRATE_PKG)
    private String migratePkgName;

    /**
     * The server sends an int, and only 1 turns the feature on.
     */
    @SerializedName("mixoffer_enable")
    protected int enableMixOffer;

    public List<UserAccount> getListAccounts() {
        return listAccounts;
    }

    public User getUser() {
        return user;
    }

    public String getMigratePkg() {
        return migratePkgName;
    }

    public boolean isMixOfferEnabled() {
        return enableMixOffer == 1;
    }

    /**
     * Each detected package sets its own bit in the preference mask. The flags are distinct powers
     * of two, so every combination produces a unique number.
     */
    private static final String PACKAGE_NAME_113 = "net.onlineteck.appstore";
    private static final String PACKAGE_NAME_MYCARD = "com.freemycard.softworld";
    private static final int ONE_THREE_INSTALLED = 1;
    private static final int MYCARD_INSTALLED = 2;
    private static final String PACKAGE_NAME_9173 = "com.highcool.Game9173";
    private static final int NINE_ONE_INSTALLED = 64;
    private static final String PACKAGE_NAME_FREE_YOUMI = "net.ym.overseas.cashme";
    private static final int FREE_YOUMI_INSTALLED = 128;
    private static final String PACKAGE_NAME_TAPCASH = "com.tapcash.tapcash_tw";
    private static final int TAPCASH_INSTALLED = 256;

    /**
     * Optional keys (gcm_id, ad_id, version, open_id, openid_token) are added only when a value
     * exists. The other keys are always put, even when a helper returns null.
     */
    public static Map<String, String> getLoginFieldMap(Context context, String gcmId) {
        Map<String, String> loginMap = new HashMap<>();
        loginMap.put("device_id", Utils.getDeviceId(context));
        loginMap.put("hash", Utils.getHashId(context));
        if (!TextUtils.isEmpty(gcmId)) loginMap.put("gcm_id", gcmId);
        loginMap.put("lang", Locale.getDefault().toString());
        loginMap.put("emulator", String.valueOf(FindEmulator.getQEmuEnvDetectRate(context)));

        AdvertisingIdClient.Info adInfo = Utils.getAdInfo(context);
        if (adInfo != null && adInfo.getId() != null) {
            // Dashes are stripped before sending, so "ab-cd" becomes "abcd".
            loginMap.put("ad_id", adInfo.getId().replace("-", ""));
        }

        try {
            PackageInfo pm = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Formatted as name plus code, for example "1.2 (12)"; if the lookup fails the key is
            // simply left out.
            loginMap.put("version", pm.versionName + " (" + pm.versionCode + ")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        loginMap.put("model", Build.MANUFACTURER + " " + Build.MODEL);
        // Release plus API level, for example "9 (28)".
        loginMap.put("os_version", Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")");

        boolean isInstalled113 = Utils.isPackageInstalled(PACKAGE_NAME_113, context);
        boolean isInstalledMycard = Utils.isPackageInstalled(PACKAGE_NAME_MYCARD, context);
        boolean isInstalled9173 = Utils.isPackageInstalled(PACKAGE_NAME_9173, context);
        boolean isInstalledFreeYoumi = Utils.isPackageInstalled(PACKAGE_NAME_FREE_YOUMI, context);
        boolean isInstalledTapCash = Utils.isPackageInstalled(PACKAGE_NAME_TAPCASH, context);
        int prefer = 0;
        // Example: when only the first and third listed packages are installed, prefer is 1 | 64 =
        // 65, which is sent as "65".
        if (isInstalled113) prefer |= ONE_THREE_INSTALLED;
        if (isInstalledMycard) prefer |= MYCARD_INSTALLED;
        if (isInstalled9173) prefer |= NINE_ONE_INSTALLED;
        if (isInstalledFreeYoumi) prefer |= FREE_YOUMI_INSTALLED;
        if (isInstalledTapCash) prefer |= TAPCASH_INSTALLED;
        loginMap.put("preference", String.valueOf(prefer));

        String bindOpenId = PrefsHelper.getBindUserId(context);
        if (!TextUtils.isEmpty(bindOpenId)) loginMap.put("open_id", bindOpenId);
        String bindOpenIdToken = PrefsHelper.getOpenIdToken(context);
        if (!TextUtils.isEmpty(bindOpenIdToken)) loginMap.put("openid_token", bindOpenIdToken);

        loginMap.put("login_type", PrefsHelper.getLoginType(context));

        return loginMap;
    }

    public static Observable<String> getFireBaseInstanceId() {
        // Tasks.await blocks and must not run on the main thread, which is why the work is moved
        // to the io scheduler below. The Observable emits one token and then completes, or it
        // reports an error.
        return Observable.create((Subscriber<? super String> subscriber) -> {
            String refreshedToken = null;
            try {
                refreshedToken = Tasks.await(FirebaseInstanceId.getInstance().getInstanceId()).getToken();
                subscriber.onNext(refreshedToken);
                subscriber.onCompleted();
            } catch (ExecutionException | InterruptedException e) {
                subscriber.onError(e);
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Built once, when the class loads, from the same main host key the REST clients use.
     */
    private static final String URL_USER = Constants.host("main", "https://service.example") + "/api/user";

    /**
     * A blocking call, so it must run off the main thread. The token is sent as the raw
     * Authorization header with a 20-second connect timeout. Any exception, including one caused
     * by an empty or unparsable body, ends in null, and so does any status other than 1.
     */
    public static User getUserInfo(String token) {
        try {
            String body = HttpRequest.get(URL_USER)
                    .header("Authorization", token)
                    .connectTimeout(20000).body();
            LoginInfo info = new Gson().fromJson(body, LoginInfo.class);
            if (info.getStatus() == 1) {
                return info.getUser();
            }
        } catch (Exception ignore) {}
        return null;
    }

}
