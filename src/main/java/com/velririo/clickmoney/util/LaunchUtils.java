/*
 * Builds Android Intents for the app's screens and starts most of them right away. Most in-app
 * screens open through CommonLightActivity. It receives the class name of the fragment to host
 * under "key_fragment_name" and, usually, a title string resource under "key_title_res_id". Other
 * methods target dedicated activities, a web view with a fixed URL, or outside apps through
 * implicit ACTION_VIEW and ACTION_SEND intents. Several screens have a getter that only builds the
 * Intent, paired with a launcher that starts it. The class holds no state; the only side effect
 * besides starting activities is the record badge flag written through PrefsHelper.
 */
package com.velririo.clickmoney.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.velririo.clickmoney.R;
import com.velririo.clickmoney.model.User;
import com.velririo.clickmoney.screen.CommonLightActivity;
import com.velririo.clickmoney.screen.NotificationListFragment;
import com.velririo.clickmoney.screen.auction.AuctionCategoryPagerActivity;
import com.velririo.clickmoney.screen.auction.chat.ChatListActivity;
import com.velririo.clickmoney.screen.auction.chat.FriendListFragment;
import com.velririo.clickmoney.screen.auction.chat.FriendRequestListFragment;
import com.velririo.clickmoney.screen.auction.chat.MessageListActivity;
import com.velririo.clickmoney.screen.auction.chat.MessageListFragment;
import com.velririo.clickmoney.screen.auction.product.DetailAuctionListFragment;
import com.velririo.clickmoney.screen.auction.profile.ProfilePagerActivity;
import com.velririo.clickmoney.screen.auction.profile.VerifyMethodListFragment;
import com.velririo.clickmoney.screen.auth.sms.SmsVerifyFragment;
import com.velririo.clickmoney.screen.billing.BillingActivity;
import com.velririo.clickmoney.screen.billing.BillingFragment;
import com.velririo.clickmoney.screen.mission.invite.ShareInviteFragment;
import com.velririo.clickmoney.screen.preference.MainPreferenceFragment;
import com.velririo.clickmoney.screen.record.CreditRecordListFragment;
import com.velririo.clickmoney.screen.record.ExchangeRecordList;
import com.velririo.clickmoney.screen.webview.WebViewActivity;

public class LaunchUtils {

    /**
     * The fno argument is passed through unchanged under "KEY_FNO", an upper-case key unlike the
     * others here. FLAG_ACTIVITY_SINGLE_TOP makes Android hand the intent to an existing
     * MessageListActivity on top of the task instead of stacking a second copy.
     */
    public static void launchAuctionMsgActivity(Context context, String fno) {
        Intent intent = new Intent();
        intent.setClass(context, MessageListActivity.class);
        intent.putExtra("KEY_FNO", fno);
        intent.putExtra("key_fragment_name", MessageListFragment.class.getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Only builds the Intent; launchNotificationListActivity below starts it, so both paths carry
     * the same title and fragment extras.
     */
    public static Intent getLaunchNotificationIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, CommonLightActivity.class);
        intent.putExtra("key_title_res_id", R.string.title_notification_list);
        intent.putExtra("key_fragment_name", NotificationListFragment.class.getName());
        return intent;
    }

    public static void launchNotificationListActivity(Context context) {
        context.startActivity(getLaunchNotificationIntent(context));
    }

    /**
     * BillingActivity gets only the fragment name, with no title extra.
     */
    public static void launchBillActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, BillingActivity.class);
        intent.putExtra("key_fragment_name", BillingFragment.class.getName());
        context.startActivity(intent);
    }

    /**
     * A titleRes of 0 leaves the title key out entirely, so the receiver sees no title rather than
     * resource id 0. The user number, filter and both booleans are always written, even when
     * filter is null.
     */
    public static void launchDetailAuctionListActivity(Context context, int titleRes,
                                                       long userNo, String filter, boolean showMenu, boolean showFAB) {
        Intent intent = new Intent();
        intent.setClass(context, CommonLightActivity.class);
        intent.putExtra("key_user_no", userNo);
        if (titleRes != 0) {
            intent.putExtra("key_title_res_id", titleRes);
        }
        intent.putExtra("key_fragment_name", DetailAuctionListFragment.class.getName());
        intent.putExtra("key_filter", filter);
        intent.putExtra("key_show_menu", showMenu);
        intent.putExtra("key_show_fab", showFAB);
        context.startActivity(intent);
    }

    /**
     * The "type"="addpoint" bundle is merged first and the title and fragment keys are added after
     * it. No keys overlap now, but a later putExtra with the same name would overwrite the
     * bundle's value.
     */
    public static Intent getlaunchCreditRecordIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, CommonLightActivity.class);
        intent.putExtras(getAddPointBundle());
        intent.putExtra("key_title_res_id", R.string.title_records);
        intent.putExtra("key_fragment_name", CreditRecordListFragment.class.getName());
        return intent;
    }

    public static void launchCreditRecordActivity(Context context) {
        // The badge flag is cleared before starting, so it stays cleared even if startActivity
        // throws.
        PrefsHelper.setRecordBadgeShow(context, false);
        context.startActivity(getlaunchCreditRecordIntent(context));
    }

    /**
     * Returns a fresh Bundle on each call, so callers can change it without affecting other
     * intents.
     */
    private static Bundle getAddPointBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("type", "addpoint");
        return bundle;
    }

    public static void launchMyRedeemRecordActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, CommonLightActivity.class);
        intent.putExtra("key_title_res_id", R.string.title_exchange);
        intent.putExtra("key_fragment_name", ExchangeRecordList.class.getName());
        // Extras from getExchangeGiftBundle are merged last, so any key it shares with the title
        // or fragment entries replaces them.
        intent.putExtras(ExchangeRecordList.getExchangeGiftBundle(0L, null, true));
        context.startActivity(intent);
    }

    /**
     * The title is resolved from resources when the method is called, and the page address is a
     * fixed URL under "key_url". SINGLE_TOP reuses a web view already on top.
     */
    public static void launchTosActivity(Context context) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("key_title", context.getString(R.string.item_title_tos));
        intent.putExtra("key_url", "http://company.example/api/meta/service");
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Implicit ACTION_VIEW to a fixed web page with no handler check, so an
     * ActivityNotFoundException reaches the caller if no app can open it.
     */
    public static void launchFanPageAcitvity(Context context) {

        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example.fanpage"));
        context.startActivity(browse);
    }

    /**
     * Tries the market: scheme first. If startActivity throws anything, for example when no store
     * app is installed, the same intent is pointed at the https store page. That second start is
     * not guarded.
     */
    public static void launchRatingActivity(Context context) {
        Intent rateIntent = new Intent(Intent.ACTION_VIEW);
        try {
            rateIntent.setData(Uri.parse(
                    "market://details?id=com.velririo.clickmoney"));
            context.startActivity(rateIntent);
        } catch (Exception ex) {
            rateIntent.setData(Uri.parse(
                    "https://play.google.com/store/apps/details?id=com.velririo.clickmoney"));
            context.startActivity(rateIntent);
        }
    }

    public static void launchPlayStorePage(Context context, String packageName) {
        String marketUri = "market://details?id=" + packageName;
        String browserUri = "https://play.google" +
                ".com/store/apps/details?id=" + packageName;
        Intent rateIntent = new Intent(Intent.ACTION_VIEW);
        try {
            rateIntent.setData(Uri.parse(marketUri));
            context.startActivity(rateIntent);
        } catch (Exception ex) {
            rateIntent.setData(Uri.parse(browserUri));
            context.startActivity(rateIntent);
        }
    }

    /**
     * ACTION_SEND with the "message/rfc822" type limits the handlers to mail-capable apps, and the
     * recipient is fixed through EXTRA_EMAIL. A subject is added only when a saved user exists;
     * otherwise the mail has a body but no subject.
     */
    public static void launchContactUsActivity(Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@company.example"});
        User user = PrefsHelper.getUserInfo(context);

        if (user != null) {
            // The version stays 0 if the package lookup fails, so the subject still gets built
            // with "0".
            int version = 0;
            try {
                version = context.getPackageManager().
                        getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // The format arguments go in the order invite code, Build.DEVICE, then version as a
            // string. The placeholders in mail_title_contact_us must accept them in that order.
            intent.putExtra(Intent.EXTRA_SUBJECT,
                    String.format(context.getString(R.string.mail_title_contact_us),
                            user.getInviteCode(), Build.DEVICE, String.valueOf(version)));
        }

        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.mail_body_contact_us));
        intent.setType("message/rfc822");
        // Only ActivityNotFoundException is caught here. It shows a short toast instead of
        // crashing when no mail app is installed.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "no email APP found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Intent construction is delegated to ProfilePagerActivity, which decides how userNo is
     * stored.
     */
    public static void launchProfileActivity(Context context, long userNo) {
        context.startActivity(ProfilePagerActivity.getLaunchIntent(context, userNo));
    }

    /**
     * The SMS verify fragment builds its own launch intent.
     */
    public static void launchSmsVerifyActivity(Context context) {
        context.startActivity(SmsVerifyFragment.getLaunchIntent(context));
    }

    public static void launchVerifyMethodListActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, CommonLightActivity.class);
        intent.putExtra("key_title_res_id", R.string.title_account_verify);
        intent.putExtra("key_fragment_name", VerifyMethodListFragment.class.getName());
        context.startActivity(intent);
    }

    /**
     * An explicit intent with no extras; launchChatListActivity starts it.
     */
    public static Intent getLaunchChatListActivityIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ChatListActivity.class);
        return intent;
    }

    public static void launchChatListActivity(Context context) {
        context.startActivity(getLaunchChatListActivityIntent(context));
    }

    /**
     * Has no launcher counterpart in this class, so callers must start the returned Intent
     * themselves.
     */
    public static Intent getLaunchFriendListIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, CommonLightActivity.class);
        intent.putExtra("key_title_res_id", R.string.title_friend_list);
        intent.putExtra("key_fragment_name", FriendListFragment.class.getName());
        return intent;
    }

    /**
     * Shares the CommonLightActivity pattern; launchFriendRequestListActivity starts it.
     */
    public static Intent getLaunchFriendRequestIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, CommonLightActivity.class);
        intent.putExtra("key_title_res_id", R.string.title_friend_request);
        intent.putExtra("key_fragment_name", FriendRequestListFragment.class.getName());
        return intent;
    }

    public static void launchFriendRequestListActivity(Context context) {
        context.startActivity(getLaunchFriendRequestIntent(context));
    }

    public static void launchInviteCodeActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, CommonLightActivity.class);
        intent.putExtra("key_title_res_id", R.string.title_invite_friend);
        intent.putExtra("key_fragment_name", ShareInviteFragment.class.getName());
        context.startActivity(intent);
    }

    public static void launchSettingsActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, CommonLightActivity.class);
        intent.putExtra("key_title_res_id", R.string.title_preference);
        intent.putExtra("key_fragment_name", MainPreferenceFragment.class.getName());
        context.startActivity(intent);
    }

    /**
     * Mirrors launchTosActivity with a different fixed URL, and its title reuses the
     * text_bind_agree_privacy_click resource.
     */
    public static void launchPrivacyActivity(Context context) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("key_title", context.getString(R.string.text_bind_agree_privacy_click));
        intent.putExtra("key_url", "http://company.example/api/meta/privacy");
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Unlike launchDetailAuctionListActivity, the title id is always written, even 0. The category
     * is stored as given, including null, and the Intent is returned without being started.
     */
    public static Intent getLaunchAuctionCategoryPagerActivityIntent(Context context, String category, int titleRes) {
        Intent intent = new Intent();
        intent.setClass(context, AuctionCategoryPagerActivity.class);
        intent.putExtra("key_title_res_id", titleRes);
        intent.putExtra("key_category", category);
        return intent;
    }
}
