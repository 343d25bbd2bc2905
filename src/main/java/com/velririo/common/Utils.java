package com.velririo.common;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.util.PrefsHelper;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * Static helpers for units, colours, the clipboard, HTML escaping and the device's identity.
 */
public final class Utils {

    /**
     * How far back getTopPkgM looks for app usage.
     */
    private static final long TOP_PKG_WINDOW_IN_MILLIS = 60 * 60 * 1000L;

    private Utils() {
    }

    public static int getPrimaryColor(Context context) {
        return ContextCompat.getColor(context, R.color.colorPrimary);
    }

    /**
     * dp to whole pixels, rounded. For example 10dp on a density 2 screen gives 20.
     */
    public static int convertDpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * sp to whole pixels, rounded. It follows the user's font scale.
     */
    public static int convertSpToPx(Context context, float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Puts the text on the clipboard as plain text and toasts that it was copied.
     */
    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        Toast.makeText(context, R.string.toast_copied_to_clipboard, Toast.LENGTH_SHORT).show();
    }

    /**
     * Escapes the characters < > & " and ' as HTML entities.
     */
    public static String escapeHtml(String text) {
        return TextUtils.htmlEncode(text);
    }

    /**
     * Turns the entities escapeHtml writes (and &apos;/&#039; for ') back into characters. The
     * ampersand entity goes last, so an escaped entity text stays one level escaped. null stays
     * null.
     */
    public static String unescapeHtml(String text) {
        if (text == null) return null;
        return text.replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&quot;", "\"")
                .replace("&#39;", "'")
                .replace("&#039;", "'")
                .replace("&apos;", "'")
                .replace("&amp;", "&");
    }

    /**
     * The Google advertising id info. It blocks, so it must not run on the main thread. null when
     * Play services cannot give it.
     */
    public static AdvertisingIdClient.Info getAdInfo(Context context) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * getAdInfo when subscribed, on the subscribing scheduler. It emits null when there is no
     * info.
     */
    public static Observable<AdvertisingIdClient.Info> rxGetAdInfo(final Context context) {
        return Observable.fromCallable(new Callable<AdvertisingIdClient.Info>() {
            @Override
            public AdvertisingIdClient.Info call() {
                return getAdInfo(context);
            }
        });
    }

    /**
     * The device's ANDROID_ID.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * MD5 of the device id, sent with it on login.
     */
    public static String getHashId(Context context) {
        return MD5(getDeviceId(context));
    }

    /**
     * MD5 of the device id followed by the social sign-in token, sent with both when an account
     * is bound.
     */
    public static String getTokenHashId(Context context, String token) {
        return MD5(getDeviceId(context) + token);
    }

    /**
     * The id third-party SDKs know the user by: the user number, or null before login.
     */
    public static String getIdFor3rdSdk(Context context) {
        return PrefsHelper.getUserNo(context);
    }

    /**
     * The package of the app used last, from the usage stats of the past hour. null before
     * Lollipop, when usage access has not been granted, or when nothing was used in that time.
     */
    public static String getTopPkgM(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return null;

        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);

        long now = System.currentTimeMillis();
        List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST,
                now - TOP_PKG_WINDOW_IN_MILLIS, now);

        UsageStats top = null;
        for (UsageStats usageStats : stats) {
            if (top == null || usageStats.getLastTimeUsed() > top.getLastTimeUsed()) {
                top = usageStats;
            }
        }
        return top != null ? top.getPackageName() : null;
    }

    public static boolean isCameraAvailable(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes of text.
     */
    public static String MD5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
