/*
 * Keeps the app's small persistent state in the default SharedPreferences of whatever Context is
 * passed in: the logged-in User, sign-in tokens and IDs, one-time tutorial and badge flags, forum
 * drafts and caches, and the push registration ID. Each method opens the preferences itself and
 * writes with apply(), so a new value can be read back at once while the disk write finishes in
 * the background. Most methods are static and take a Context; a few are instance methods reached
 * through getInstance. The User, ForumUser and forum board list are stored as JSON strings and
 * rebuilt on each read. Saving the User also pushes its access token and number into ChatManager,
 * and the registration ID is saved with the app's versionCode so that an app update makes it read
 * as missing.
 */
package com.velririo.clickmoney.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velririo.clickmoney.model.User;
import com.velririo.clickmoney.rest.model.ForumBoard;
import com.velririo.clickmoney.rest.model.ForumUser;
import com.velririo.clickmoney.socket.ChatManager;

import java.util.List;

public class PrefsHelper {
    /**
     * Written together by storeRegistrationId and compared by getRegistrationId; changing either
     * key string makes every saved registration read as missing.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Holds the whole User as one JSON string; getUserInfo, getUserNo, getAccessToken,
     * isUserPhoneVerified, decreaseNotificationCount and storeSkippedVersion all read from this
     * single value.
     */
    public static final String PREF_KEY_USER_INFO = "pref_user_info";
    private static final String PREF_KEY_OPENID_TOKEN = "pref_openid_token";
    /**
     * Saved values are found by the key string, not by the constant's name, so a constant can be
     * renamed freely but editing the string loses what devices have already stored.
     */
    private static final String PREF_KEY_SSO_USER_ID = "pref_fb_user_id";
    private static final String PREF_KEY_FB_TOKEN = "pref_fb_token";
    private static final String PREF_KEY_FB_EMAIL = "pref_fb_email";
    private static final String PREF_KEY_SKIPPED_VERSION = "pref_skipped_version";
    public static final String PREF_KEY_LOGIN_TYPE = "pref_login_type";
    private static final String PREFS_KEY_BRUSH_SIZE = "key_brush_size";
    /**
     * Only the string value reaches storage; the constant's own spelling has no effect on saved
     * data.
     */
    private static final String RPEFS_KEY_USER_LEARNED_EXECUT_EFEATURE = "key_learned_execute_feature";
    private static final String PREFS_KEY_USER_LEARNED_AUCTION_CREATE = "key_learned_auction_create";
    private static final String PREFS_KEY_USER_LEARNED_SEARCH = "key_learned_search";
    private static final String PREFS_KEY_USER_LEARNED_BRUSH = "key_learned_brush";
    private static final String PREFS_KEY_FIRE_BASE_INSTANCE_ID_TOKEN = "key_fb_instance_id_token";
    private static final String PREFS_KEY_CLICK_HEADER_PROFILE_DIALOG_LEARNED = "key_header_profile_click_dialog_learned";
    private static final String PREFS_KEY_CURRENT_AGREED_TOS_VERSION = "key_current_tos_num";
    private static final String PREFS_KEY_CLICK_DETAIL_PROFILE_LEARNED = "key_detail_profile_click_learned";
    private static final String PREFS_KEY_SENT_USER_CONVERSION = "key_sent_conversion";
    private static final String PREFS_KEY_FROM_REFERRER = "key_from_referrer";
    private static final String PREFS_KEY_SA_VALUE = "key_sa_value";
    private static final String PREFS_KEY_INTRO_SHOWED = "key_intro_showed";
    private static final String PREFS_KEY_DEFFERED_HANDLED = "key_deffered_handled";
    private static final String PREFS_KEY_SHOW_PIG_MALL_BADGE = "key_pig_mall_badge";
    private static final String PREFS_KEY_FORUM_TOKEN = "key_forum_token";
    private static final String PREFS_KEY_FORUM_USER = "key_forum_user";
    private static final String PREFS_KEY_FORUM_BOARDS = "key_forum_boards";
    /**
     * Only refreshForumBoardTime writes this key, stamping System.currentTimeMillis() each time
     * storeForumBoards runs.
     */
    private static final String PREFS_KEY_FORUM_BOARDS_STORE_TIME = "key_forum_board_store_time";

    private static final String PREFS_CACHED_ARTICLE_TITLE = "key_cached_article_title";
    private static final String PREFS_CACHED_ARTICLE_CONTENT = "key_cached_article_content";
    private static final String PREFS_KEY_CACHED_REPLY_ARTICLE = "key_cached_reply_article";

    private static final String PREFS_FORUM_UNREAD_NOTIFICATION_COUNT = "key_unread_noti_count";
    public static final String PREFS_KEY_RECORD_BADGE_SHOWN = "key_record_badge_shown";
    private static final String PREFS_ONE_TO_ONE_HINT_SHOWN = "key_one_to_one_hint_shown";
    public static final String PREFS_KEY_GIFT_BADGE_SHOWN = "key_gift_badge_shown";
    private static final String PREFS_KEY_ENABLE_MIX_OFFER = "key_enable_mix_offer";

    private static final String PREFS_KEY_LOCK_MY_ARTICLE_SHOWN = "key_lock_my_article_shown";
    private static final String PREFS_KEY_SORT_FORUM_COMMENT_BY = "key_sort_forum_comment_by";
    private static final String PREFS_KEY_GIFT_HINT_SHOWN = "key_gift_hint_shown";
    private static final String PREFS_KEY_WISH_FRAUD_NOTICE_SHOWN = "key_wish_fraud_notice_shown";
    private static final String PREFS_KEY_LAST_COMPOSE_ARTICLE_TIME = "key_last_compose_article_time";

    /**
     * Used only by the instance methods; every static method takes its own Context instead, so the
     * two styles can be given different contexts and still reach the same default preferences.
     */
    private Context mContext;

    /**
     * Each call builds a new wrapper, and nothing is cached; holding one instance or asking again
     * gives the same results because all state lives in SharedPreferences.
     */
    public static PrefsHelper getInstance(Context context){
        return new PrefsHelper(context);
    }

    private PrefsHelper(Context context){
        this.mContext = context;
    }

    public void storeFirebaseInstanceIdToken(String fireBaseInstanceIdToken){
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString(PREFS_KEY_FIRE_BASE_INSTANCE_ID_TOKEN, fireBaseInstanceIdToken).apply();
    }

    public String getFirebaseInstanceIdToken(){
        return PreferenceManager.getDefaultSharedPreferences(mContext).getString(PREFS_KEY_FIRE_BASE_INSTANCE_ID_TOKEN, null);
    }

    public void storeForumCommentSort(String sortType){
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString(PREFS_KEY_SORT_FORUM_COMMENT_BY, sortType).apply();
    }

    public String getForumCommentSort(){
        // When nothing has been saved this returns "floor", so a fresh install already has a sort
        // order.
        return PreferenceManager.getDefaultSharedPreferences(mContext).getString(PREFS_KEY_SORT_FORUM_COMMENT_BY, "floor");
    }

    public long getLastComposeArticleTime(){
        // Returns 0 when no compose time was saved, so now minus this value is the whole epoch in
        // milliseconds and any elapsed-time check passes at once.
        return PreferenceManager.getDefaultSharedPreferences(mContext).getLong(PREFS_KEY_LAST_COMPOSE_ARTICLE_TIME, 0);
    }

    public void storeLastComposeArticleTime(long millisecond){
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putLong(PREFS_KEY_LAST_COMPOSE_ARTICLE_TIME, millisecond).apply();
    }

    /**
     * This flag and the other one-way flags (hints, learned features, intro, deferred, conversion,
     * gift badge) are only ever written as true in this class, so once set each stays set until
     * app data is cleared.
     */
    public static void setLockMyArticleShown(Context context){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREFS_KEY_LOCK_MY_ARTICLE_SHOWN, true).apply();
    }

    public static boolean isLockMyArticleShown(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREFS_KEY_LOCK_MY_ARTICLE_SHOWN, false);
    }

    /**
     * Unlike the one-way flags, this takes a boolean, so the badge can be turned on and off again;
     * reading it returns the last value written, or false before any write.
     */
    public static void setRecordBadgeShow(Context context, boolean shouldShow){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREFS_KEY_RECORD_BADGE_SHOWN, shouldShow).apply();
    }

    public static boolean shouldShowRecordBadge(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREFS_KEY_RECORD_BADGE_SHOWN, false);
    }

    public static void setOnetoOneHintShown(Context context){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREFS_ONE_TO_ONE_HINT_SHOWN, true).apply();
    }

    public static boolean isOneToOneHintShown(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREFS_ONE_TO_ONE_HINT_SHOWN, false);
    }

    public static void setGiftBadgeShown(Context context){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREFS_KEY_GIFT_BADGE_SHOWN, true).apply();
    }

    public static boolean isGiftBadgeShown(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREFS_KEY_GIFT_BADGE_SHOWN, false);
    }

    public static void setGiftHintShown(Context context){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREFS_KEY_GIFT_HINT_SHOWN, true).apply();
    }

    public static boolean isGiftHintShown(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREFS_KEY_GIFT_HINT_SHOWN, false);
    }

    public static void setWishFraudNoticeShown(Context context){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREFS_KEY_WISH_FRAUD_NOTICE_SHOWN, true).apply();
    }

    public static boolean isWishFraudNoticeShown(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREFS_KEY_WISH_FRAUD_NOTICE_SHOWN, false);
    }

    /**
     * The count is stored as given, with no clamping, so a negative value is kept as it is; the
     * getter returns 0 when nothing was stored.
     */
    public static void storeForumUnreadNotificationCount(Context context, int count){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PREFS_FORUM_UNREAD_NOTIFICATION_COUNT, count).apply();
    }

    public static int getForumUnreadNotificatoinCount(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREFS_FORUM_UNREAD_NOTIFICATION_COUNT, 0);
    }

    /**
     * The title, the content and the reply are kept under three separate keys with separate
     * apply() calls, so reading one says nothing about whether the others were saved; each getter
     * returns null when its key is absent.
     */
    public static void storeArticleTitle(Context context, String articleTitleJson){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREFS_CACHED_ARTICLE_TITLE, articleTitleJson).apply();
    }

    public static void storeArticleContent(Context context, String articleContentJson){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREFS_CACHED_ARTICLE_CONTENT, articleContentJson).apply();
    }

    public static void storeReplyArticleJson(Context context, String reply){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREFS_KEY_CACHED_REPLY_ARTICLE, reply).apply();
    }

    public static String getCachedArticleTitle(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREFS_CACHED_ARTICLE_TITLE, null);
    }

    public static String getCachedArticleContent(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREFS_CACHED_ARTICLE_CONTENT, null);
    }

    public static String getCachedReplyArticleJson(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREFS_KEY_CACHED_REPLY_ARTICLE, null);
    }

    public static long getForumBoardStoreTime(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(PREFS_KEY_FORUM_BOARDS_STORE_TIME, 0);
    }

    /**
     * Private because the timestamp should only move when the board list itself is replaced.
     */
    private static void refreshForumBoardTime(Context context){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(PREFS_KEY_FORUM_BOARDS_STORE_TIME, System.currentTimeMillis()).apply();
    }

    public static List<ForumBoard> getForumBoards(Context context){
        String boardJson = PreferenceManager.getDefaultSharedPreferences(context).getString(PREFS_KEY_FORUM_BOARDS, null);
        // TextUtils.isEmpty treats both a missing key (null) and an empty string as no cache, so
        // both cases return null.
        if(!TextUtils.isEmpty(boardJson)){
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic type List<ForumBoard> at runtime,
            // so Gson builds ForumBoard elements rather than generic maps.
            return gson.fromJson(boardJson, new TypeToken<List<ForumBoard>>(){}.getType());
        }
        return null;
    }

    public static void storeForumBoards(Context context, List<ForumBoard> boards){
        // Gson turns a null list into the text null, which getForumBoards reads back as null, the
        // same as no cache.
        String storeString = new Gson().toJson(boards);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREFS_KEY_FORUM_BOARDS, storeString).apply();
        // The timestamp is written in a second edit after the list, so getForumBoardStoreTime
        // reports when the list was last replaced, and 0 if it never was.
        refreshForumBoardTime(context);
    }

    public static void storeForumUser(Context context, ForumUser forumUser){
        // forumUser must not be null, because toJsonString() is called on it before anything is
        // written.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREFS_KEY_FORUM_USER, forumUser.toJsonString()).apply();
    }

    public static ForumUser getForumUser(Context context){
        String userJson = PreferenceManager.getDefaultSharedPreferences(context).getString(PREFS_KEY_FORUM_USER, null);
        // Unlike getUserInfo, an empty string is treated as no user here, so ForumUser.fromJson
        // only ever receives non-empty text.
        return !TextUtils.isEmpty(userJson) ? ForumUser.fromJson(userJson) : null;
    }

    public static void storeForumAccessToken(Context context, String token){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREFS_KEY_FORUM_TOKEN, token).apply();
    }

    public static String getForumAccessToken(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREFS_KEY_FORUM_TOKEN, null);
    }

    public static void storeShowPigMallBadge(Context context, boolean show){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREFS_KEY_SHOW_PIG_MALL_BADGE, show).apply();
    }

    public static boolean getShowPigMallBadge(Context context){
        // This null check, and the same one in getDefferedHandled, getIntroShowed and getSaValue,
        // returns the default instead of reading; most other methods here expect a non-null
        // Context.
        if(context != null) return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREFS_KEY_SHOW_PIG_MALL_BADGE, false);
        return false;
    }

    public static void storeDeferredHandled(Context context){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREFS_KEY_DEFFERED_HANDLED, true).apply();
    }

    public static boolean getDefferedHandled(Context context){
        if(context != null) return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREFS_KEY_DEFFERED_HANDLED, false);
        return false;
    }

    public static void storeIntroShowed(Context context){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREFS_KEY_INTRO_SHOWED, true).apply();
    }

    public static boolean getIntroShowed(Context context){
        if(context != null) return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREFS_KEY_INTRO_SHOWED, false);
        return false;
    }

    public static void storeSaValue(Context context, int value){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PREFS_KEY_SA_VALUE, value).apply();
    }

    public static int getSaValue(Context context){
        // Both a missing key and a null Context give 1, not 0, so callers see 1 until storeSaValue
        // writes something else.
        if(context != null) return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREFS_KEY_SA_VALUE, 1);
        return 1;
    }

    public static void storeReferrer(Context context, String referrer){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREFS_KEY_FROM_REFERRER, referrer).apply();
    }

    public static String getReferrer(Context context){
        // Returns an empty string rather than null when no referrer was saved, so callers can use
        // the result without a null check.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREFS_KEY_FROM_REFERRER, "");
    }

    public static void storeSentConversion(Context context){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREFS_KEY_SENT_USER_CONVERSION, true).apply();
    }

    public static boolean isConversionSent(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREFS_KEY_SENT_USER_CONVERSION, false);
    }

    public static void setUserLearnedHeaderProfileDialog(Context context){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREFS_KEY_CLICK_HEADER_PROFILE_DIALOG_LEARNED, true).apply();
    }

    public static boolean isUserLearnedClickHeaderProfileDialog(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREFS_KEY_CLICK_HEADER_PROFILE_DIALOG_LEARNED, false);
    }

    public static boolean isUserLearnedClickDetailProfile(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREFS_KEY_CLICK_DETAIL_PROFILE_LEARNED, false);
    }

    public static void setUserLearnedDetailProfile(Context context){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREFS_KEY_CLICK_DETAIL_PROFILE_LEARNED, true).apply();
    }

    public static int getCurrentAgreedTosVersion(Context context){
        // Returns 0 until storeCurrentAgreedTosVersion runs, so any non-zero result is a version
        // that was explicitly saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREFS_KEY_CURRENT_AGREED_TOS_VERSION, 0);
    }

    public static void storeCurrentAgreedTosVersion(Context context, int version){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PREFS_KEY_CURRENT_AGREED_TOS_VERSION, version).apply();
    }



    public static boolean isUserLearnedExecuteFeature(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(RPEFS_KEY_USER_LEARNED_EXECUT_EFEATURE, false);
    }

    public static void setUserLearnedExecuteFeature(Context context){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(RPEFS_KEY_USER_LEARNED_EXECUT_EFEATURE, true).apply();
    }

    public static boolean isUserLearnedAuctionCreate(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREFS_KEY_USER_LEARNED_AUCTION_CREATE, false);
    }

    public static void setUserLearnedAuctionCreate(Context context){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREFS_KEY_USER_LEARNED_AUCTION_CREATE, true).apply();
    }

    public static boolean isUserLearnedBrush(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREFS_KEY_USER_LEARNED_BRUSH, false);
    }

    public static void setUserLearnedBrush(Context context){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREFS_KEY_USER_LEARNED_BRUSH, true).apply();
    }

    public static int getStoredBrushSize(Context context, int defaultSize){
        // The caller chooses the fallback; for example, getStoredBrushSize(ctx, 10) returns 10
        // until storeBrushSize writes a size.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREFS_KEY_BRUSH_SIZE, defaultSize);
    }

    public static void storeBrushSize(Context context, int size){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PREFS_KEY_BRUSH_SIZE, size).apply();
    }

    public static boolean isUserLearnedSearch(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREFS_KEY_USER_LEARNED_SEARCH, false);
    }

    public static void setUserLearnedSearch(Context context){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREFS_KEY_USER_LEARNED_SEARCH, true).apply();
    }

    public static boolean isMixOfferEnabled(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREFS_KEY_ENABLE_MIX_OFFER, false);
    }

    public static void setMixOfferEnabled(Context context, boolean enabled){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREFS_KEY_ENABLE_MIX_OFFER, enabled).apply();
    }

    /**
     * Reads, changes and rewrites the stored User in three steps; when no user is stored, nothing
     * is changed and ChatManager is not touched.
     */
    public static void decreaseNotificationCount(Context context){
        User user = getUserInfo(context);
        if(user != null){
            user.decreaseNotificationCount();
            // Saving through storeUserInfo rather than a direct put also refreshes the ChatManager
            // token and user ID, which does not matter here but keeps every user write on one
            // path.
            storeUserInfo(context, user);
        }
    }

    public static void storeUserInfo(Context context, User user){
        // With a null user or a null context, nothing is written and ChatManager keeps its
        // previous values.
        if(user != null && context != null) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_KEY_USER_INFO, user.toJsonString()).apply();

            // Each successful save also sets ChatManager's static token and user ID from this
            // User, so the chat layer follows whichever user was stored last.
            ChatManager.setCurrentAccessToken(user.getAccessToken());
            // The user number is turned into text, so a user number of 42 is passed as "42".
            ChatManager.setCurrentUserId(String.valueOf(user.getUserNo()));
        }
    }

    public static User getUserInfo(Context context){
        if(context != null) {
            String userJson = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_KEY_USER_INFO, null);
            // Only a missing key returns null here; an empty stored string is still handed to
            // User.fromJson.
            if (userJson != null) return User.fromJson(userJson);
        }
        return null;
    }

    /**
     * Gets its result by rebuilding the full User from JSON and turning its number into text, so
     * it returns null when there is no context or no stored user.
     */
    public static String getUserNo(Context context){
        if(context != null) {
            User user = getUserInfo(context);
            if (user != null) return String.valueOf(user.getUserNo());
        }
        return null;
    }

    /**
     * Rebuilds the User on each call, so the token always matches the last storeUserInfo; null
     * when no user is stored or the context is null.
     */
    public static String getAccessToken(Context context){
        User user = getUserInfo(context);
        if(user != null) return user.getAccessToken();
        return null;
    }

    public static boolean isUserAccountBound(Context context){
        // Any non-null stored ID counts as bound, even an empty string; only a key that was never
        // written (or a null context) gives false.
        return context != null && PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_KEY_SSO_USER_ID, null) != null;
    }

    public static boolean isUserPhoneVerified(Context context){
        User user = getUserInfo(context);
        // False both when no user is stored and when the stored user is not verified; callers
        // cannot tell the two cases apart from this result.
        return user != null && user.isPhoneVerified();
    }

    public static void storeBindUserId(Context context, String ssoId){
        // Writes the same key that isUserAccountBound checks, so storing any non-null ID here
        // makes the account read as bound.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_KEY_SSO_USER_ID, ssoId).apply();
    }

    public static String getBindUserId(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_KEY_SSO_USER_ID, null);
    }

    public static void storeOpenIdToken(Context context, String openIdToken){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_KEY_OPENID_TOKEN, openIdToken).apply();
    }

    public static String getOpenIdToken(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_KEY_OPENID_TOKEN, null);
    }

    public static void storeFbToken(Context context, String fbToken){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_KEY_FB_TOKEN, fbToken).apply();
    }

    public static String getFbToken(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_KEY_FB_TOKEN, null);
    }

    public static void storeLoginType(Context context, String loginType){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_KEY_LOGIN_TYPE, loginType).apply();
    }

    public static String getLoginType(Context context){
        // Defaults to "local" when no login type was saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_KEY_LOGIN_TYPE, "local");
    }

    public static void storeUserEmail(Context context, String email){
        // A null or empty email is ignored, so the email saved earlier stays in place instead of
        // being erased.
        if(!TextUtils.isEmpty(email)) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_KEY_FB_EMAIL, email).apply();
        }
    }

    public static String getUserFbEmail(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_KEY_FB_EMAIL, null);
    }

    /**
     * Gets the current registration ID for application on GCM service.
     * <p>
     * If result is empty, the registration ID is not cached and the application should be registered again.
     * @return registration ID.
     */
    public static String getRegistrationId(Context context){
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i("magic", "Registration not found.");
            return "";
        }

        // A registration ID stored under another app version is treated as missing
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        // The version is read from the installed package each time, so an app update changes it
        // without any write to the preferences.
        int currentVersion = getAppVersion(context);

        // A saved ID with no saved version reads Integer.MIN_VALUE, which never equals a real
        // versionCode (Android requires it to be positive); an ID saved at version 12 and read at
        // version 13 also returns "", and storing it again records 13.
        if(registeredVersion != currentVersion){
            Log.i("magic", "App version changed.");
            return "";
        }
        return registrationId;
    }

    private static SharedPreferences getGCMPreferences(Context context){
        // Uses the same default preferences file as every other key here, so the registration keys
        // share one namespace with the rest.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     *
     * @return app versionCode of current application
     */
    private static int getAppVersion(Context context){
        try{
            // Looks up this app's own package by name with no extra flags; only versionCode is
            // used from the result.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e){
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }


    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param registrationId registration ID
     */
    public static void storeRegistrationId(Context context, String registrationId){
        final SharedPreferences prefs = getGCMPreferences(context);
        // The version is taken at write time, so the saved pair records the build that received
        // this ID.
        int appVersion = getAppVersion(context);
        Log.i("magic", "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, registrationId);
        // The ID and the version go into one editor and one apply(), so they are saved together
        // and getRegistrationId never sees one without the other from this call.
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.apply();
    }

    public static int getCurrentSkippedVersion(Context context){
        // Returns 0 when no version has been skipped yet.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_KEY_SKIPPED_VERSION, 0);
    }

    public static void storeSkippedVersion(Context context){
        // The skipped version comes from the stored User's latest version, not from an argument,
        // so nothing is saved when no user is stored; a stored latest version of 57 records 57.
        User user = getUserInfo(context);
        if(user != null) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PREF_KEY_SKIPPED_VERSION, user.getLatestVersion()).apply();
        }
    }
}
