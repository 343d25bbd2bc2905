/*
 * Turns a Firebase data payload, a map of strings, into effects on the device: system
 * notifications, toasts with a coin sound, refreshed user data in preferences, and EventBus posts
 * that let open screens reload. onMessageReceived reads a type key and dispatches on it. Each
 * branch picks a launch intent and hands it to one of the send*Notification methods. Those methods
 * share one channel and four fixed notification ids, so a new notification of the same kind
 * replaces the one shown before. Toasts and sound go through a Handler on the main looper, and
 * user preferences decide whether a notification is posted and whether it sounds or vibrates.
 */
package com.velririo.clickmoney;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.velririo.clickmoney.event.ForumNotificationChanged;
import com.velririo.clickmoney.event.FriendOperationMsg;
import com.velririo.clickmoney.event.LeaveMessage;
import com.velririo.clickmoney.event.VoteItemUpdated;
import com.velririo.clickmoney.model.User;
import com.velririo.clickmoney.rest.model.LoginInfo;
import com.velririo.clickmoney.screen.HomeActivity;
import com.velririo.clickmoney.screen.auction.chat.ChatMessageListFragment;
import com.velririo.clickmoney.screen.auction.product.AuctionDetailActivity;
import com.velririo.clickmoney.screen.auction.product.AuctionListFragment;
import com.velririo.clickmoney.screen.auction.wish.detail.AuctionWishDetailFragment;
import com.velririo.clickmoney.screen.forum.ForumManager;
import com.velririo.clickmoney.screen.forum.detail.ForumDetailFragment;
import com.velririo.clickmoney.screen.forum.pager.mine.ForumMyArticlePagerFragment;
import com.velririo.clickmoney.screen.gift.exchange.record.GiftRecordDetailFragment;
import com.velririo.clickmoney.screen.webview.WebViewActivity;
import com.velririo.clickmoney.socket.ChatManager;
import com.velririo.clickmoney.util.LaunchUtils;
import com.velririo.clickmoney.util.PrefsHelper;
import com.velririo.common.transform.CircleTransform;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * Build one instance per context. The constructor registers the channel that every builder below
 * names, so on Android O and later the channel exists before any notification is posted.
 */
public class PigFireBaseMessageHandler {

    /**
     * Announcements and invite results share id 1, chat uses 2, missions 3 and the forum 4.
     * Posting again under an id replaces what is shown there, so only the latest notification of
     * each kind stays visible.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final int NOTIFICATION_MESSAGE_ID = 2;
    private static final int NOTIFICATION_MISSION_ID = 3;
    private static final int NOTIFICATION_FORUM_ID = 4;
    private static final String CHANNEL_ID_ALL = "channel_id_all";
    /**
     * Bound to the main looper; toasts and the Picasso image load are posted here because
     * onMessageReceived may be called off the main thread.
     */
    private Handler mHandler;
    protected Context mContext;
    // One coin pool for the process, so repeated toasts share its native audio resources.
    private static SoundPool sCoinSoundPool;
    /**
     * The sample id comes back from load, and the listener later overwrites it. The loaded flag is
     * set only by that listener, and until it is true, calls to playCoinSound skip playback.
     */
    private static int sCoinSoundId;
    private static boolean sCoinSoundLoaded;

    public PigFireBaseMessageHandler(Context context) {
        mContext = context;
        mHandler = new Handler(Looper.getMainLooper());
        // Notification channels exist only from API 26; on older versions the channel id passed to
        // NotificationCompat.Builder is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
    }

    /**
     * Registers the single channel at default importance, titled with the forum string. Repeating
     * this with the same id on every construction does not create a second channel.
     */
    private void createNotificationChannel() {
        CharSequence name = mContext.getString(R.string.title_forum_notification);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID_ALL, name, importance);
        NotificationManager notificationManager = mContext.getSystemService(NotificationManager.class);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Every field is read up front, and a missing key yields null. A non-empty type2 wins over
     * type. Branches that check reloaduser equal to "1" refresh the stored user: they show a
     * points toast when points is non-empty and refresh silently otherwise.
     */
    public void onMessageReceived(Map<String, String> data) {
        String type = data.get("type2");
        if (TextUtils.isEmpty(type))
            type = data.get("type");
        String points = data.get("points");
        String factoryType = data.get("factory");
        String title = data.get("title");
        String body = data.get("text");
        String f_no = data.get("f_no");
        String notifyNo = data.get("notify_no");
        String id = data.get("id");
        String postition = data.get("pos");
        // This check comes after the fallback, so a payload with neither key returns here without
        // any effect.
        if (TextUtils.isEmpty(type))
            return;
        switch (type) {
            case "toast":
                showToast(title);
                return;
            // The notification is posted first, then the user is refreshed silently when
            // reloaduser is "1". The empty Bundle has no toast_msg, so no toast or sound follows.
            case "announce": {
                Intent intent = LaunchUtils.getLaunchNotificationIntent(mContext);
                sendAnnounceNotificationIfEnable(title, body, intent);
                String reloadUser = data.get("reloaduser");
                if (reloadUser != null && reloadUser.equals("1")) {
                    updatePointsAndToast(new Bundle());
                }
                return;
            }
            case "newuser":
                // points is put into the toast text as received; a missing value shows up as the
                // text null.
                updatePointsAndToast(R.string.toast_new_user, points, true);
                return;
            case "reload_user":
                updatePointsAndToast(new Bundle());
                return;
            // Stores the viewed-video count under a key built from factory. For example, factory
            // "abc" with current_video_viewed "3" stores 3 under video_abc_played_counts.
            // Non-numeric text makes Integer.valueOf throw, which ends handling before the
            // notification and the toast.
            case "mission":
                String currentVideo = data.get("current_video_viewed");
                if (!TextUtils.isEmpty(currentVideo))
                    PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                            .putInt("video_" + factoryType + "_played_counts",
                                    Integer.valueOf(currentVideo))
                            .apply();
                sendMissionSuccessNotification(title, body, factoryType, points, notifyNo);
                updatePointsAndToast(R.string.toast_completed_mission, points, true);
                return;
            // Here the points refresh runs before the notification. Afterwards
            // FriendOperationMsg(1, null) is posted so that subscribers on the default bus can
            // react.
            case "friend_accept": {
                String reloadUser = data.get("reloaduser");
                if (reloadUser != null && reloadUser.equals("1")) {
                    if (!TextUtils.isEmpty(points))
                        updatePointsAndToast(R.string.toast_received_points, points, true);
                    else
                        updatePointsAndToast(new Bundle());
                }
                Intent intent = LaunchUtils.getLaunchFriendListIntent(mContext);
                sendAnnounceNotificationIfEnable(title, body, intent);
                EventBus.getDefault().post(new FriendOperationMsg(1, null));
                return;
            }
            case "friend_request": {
                String reloadUser = data.get("reloaduser");
                if (reloadUser != null && reloadUser.equals("1")) {
                    if (!TextUtils.isEmpty(points))
                        updatePointsAndToast(R.string.toast_received_points, points, true);
                    else
                        updatePointsAndToast(new Bundle());
                }
                Intent intent = LaunchUtils.getLaunchFriendRequestIntent(mContext);
                sendAnnounceNotificationIfEnable(title, body, intent);
                return;
            }
            // All these auction and product kinds share one flow. A notification opens the auction
            // detail for f_no and notify_no, an optional points refresh follows, then a reload
            // event goes to auction lists; product_msg also posts LeaveMessage for that f_no.
            case "auction_sell":
            case "auction_involve":
            case "product_add":
            case "product_msg":
            case "product_revoke":
            case "product_reportok":
            case "product_refund":
            case "product_cancelship":
            case "product_reportcancel":
            case "product_ship":
            case "product_detail":
            case "product_refuse":
            case "product_reported":
            case "product_shipexpire": {
                Intent intent = AuctionDetailActivity.getLaunchIntent(mContext, f_no, notifyNo);
                sendAnnounceNotificationIfEnable(title, body, intent);
                String reloadUser = data.get("reloaduser");
                if (reloadUser != null && reloadUser.equals("1")) {
                    if (!TextUtils.isEmpty(points))
                        updatePointsAndToast(R.string.toast_received_points, points, true);
                    else
                        updatePointsAndToast(new Bundle());
                }
                if (type.equals("product_msg"))
                    EventBus.getDefault().post(LeaveMessage.newInstance(true, f_no));
                EventBus.getDefault().post(new AuctionListFragment.AuctionReloadList());
                return;
            }
            case "wish_register":
            case "wish_refuse":
            case "wish_refuse_active":
            case "wish_add": {
                Intent intent = AuctionWishDetailFragment.getLaunchIntent(mContext, f_no);
                sendAnnounceNotificationIfEnable(title, body, intent);
                return;
            }
            // The invite notification uses fixed resource texts and ignores the payload's title
            // and body.
            case "inviter":
                sendInviteSuccessNotification(notifyNo);
                updatePointsAndToast(R.string.toast_invite_user, points, true);
                return;
            case "invited":
                updatePointsAndToast(R.string.toast_invited, points, true);
                return;
            // Opens the gift record detail for f_no; these types trigger no points refresh.
            case "exchange_manual":
            case "cash_purchase": {
                Intent intent = GiftRecordDetailFragment.getLaunchIntent(mContext, f_no);
                sendAnnounceNotificationIfEnable(title, body, intent);
                return;
            }
            // isAdd is false here, so the record badge flag is not set. The plain exchange type
            // below is accepted and ignored.
            case "exchange_reload":
                updatePointsAndToast(R.string.toast_exchange, points, false);
                return;
            case "exchange":
                return;
            case "gift":
                updatePointsAndToast(R.string.toast_gift, points, true);
                return;
            // f_no is appended to the URL as received; a missing value becomes the text null in
            // the URL.
            case "news": {
                String url = "http://front.example/page/news?no=" + data.get("f_no");
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("key_url", url);
                sendAnnounceNotificationIfEnable(title, body, intent);
                return;
            }
            // Chat payloads skip the points logic. They are notified only when the user is not
            // already in that room.
            case "message":
                Log.e("magic", "type received gcm chat");
                String senderId = data.get("senderId");
                String roomId = data.get("roomId");
                String roomTitle = data.get("roomTitle");
                String imgUrl = data.get("imgUrl");
                handleChatMessageGcm(title, body, senderId, roomId, roomTitle, imgUrl);
                return;
            // No notification is posted for this type. The refresh follows the reloaduser rule,
            // then VoteItemUpdated carries the vote's f_no to listeners.
            case "vote_result": {
                String reloadUser = data.get("reloaduser");
                String voteNo = data.get("f_no");
                if (reloadUser != null && reloadUser.equals("1")) {
                    if (!TextUtils.isEmpty(points))
                        updatePointsAndToast(R.string.toast_received_points, points, true);
                    else
                        updatePointsAndToast(new Bundle());
                }
                EventBus.getDefault().post(new VoteItemUpdated(voteNo));
                return;
            }
            // A notification is posted only when both title and body are non-empty. The points
            // toast depends only on points being non-empty, not on reloaduser.
            case "offer_report": {
                String url = "http://front.example/page/offerreport/" + data.get("f_no");
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("key_url", url);
                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(body)) {
                    sendAnnounceNotificationIfEnable(title, body, intent);
                }
                if (!TextUtils.isEmpty(points))
                    updatePointsAndToast(R.string.toast_received_points, points, true);
                return;
            }
            // Needs both title and body. pos defaults to 0, and a non-numeric pos throws before
            // anything is shown. After posting, ForumManager receives a count of 1, and
            // ForumNotificationChanged tells listeners to reread it.
            case "article":
                if (TextUtils.isEmpty(title) || TextUtils.isEmpty(body))
                    return;
                int pos = 0;
                if (!TextUtils.isEmpty(postition))
                    pos = Integer.valueOf(postition);
                Intent intent = ForumDetailFragment.getLaunchIntentFromGcm(mContext, id, pos);
                sendForumNotificationIfEnable(title, body, intent);
                ForumManager.storeCurrentNotificationCount(mContext, 1);
                EventBus.getDefault().post(new ForumNotificationChanged());
                return;
            // Unlike article, either a title or a body is enough here. It opens
            // ForumMyArticlePagerFragment with argument 1.
            case "invited_nickname":
                if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(body)) {
                    Intent nickNameIntent = ForumMyArticlePagerFragment.getLaunchIntent(mContext, 1);
                    sendForumNotificationIfEnable(title, body, nickNameIntent);
                    ForumManager.storeCurrentNotificationCount(mContext, 1);
                    EventBus.getDefault().post(new ForumNotificationChanged());
                }
                return;
            // Unknown types still notify when both title and body are present, opening
            // HomeActivity, and still toast when points is given. The intent variable is the one
            // declared in the article case; switch scope allows this, and it is assigned before
            // use.
            default:
                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(body)) {
                    intent = new Intent(mContext, HomeActivity.class);
                    sendAnnounceNotificationIfEnable(title, body, intent);
                }
                if (!TextUtils.isEmpty(points))
                    updatePointsAndToast(R.string.toast_received_points, points, true);
        }
    }

    /**
     * roomId alone decides whether to notify; senderId and roomTitle only feed the launch intent.
     * When ChatManager reports the room as current, nothing is shown.
     */
    private void handleChatMessageGcm(final String title, final String body, String senderId, String roomId, String roomTitle, final String imgUrl) {
        if (!ChatManager.isInCurrentRoom(roomId)) {
            Intent intent = ChatMessageListFragment.getLaunchIntent(mContext, senderId, roomTitle);
            sendChatMessageNotification(title, body, intent, imgUrl);
        }
    }

    /**
     * Builds the toast text from a string resource and points. For example, a template containing
     * %s with points "100" yields that text with 100 in place. isAdd true also sets the record
     * badge flag before the shared refresh runs.
     */
    private void updatePointsAndToast(int toastId, String points, boolean isAdd) {
        Bundle args = new Bundle();
        args.putString("toast_msg", String.format(mContext.getString(toastId), points));
        args.putBoolean("add_point", isAdd);
        if (isAdd)
            PrefsHelper.setRecordBadgeShow(mContext, true);
        updatePointsAndToast(args);
    }

    /**
     * Fetches user info with the stored access token on the calling thread. The toast and coin
     * sound go to the main thread only when toast_msg is non-empty, and the user is stored only
     * when the fetch returned one.
     */
    private void updatePointsAndToast(Bundle args) {
        User user = LoginInfo.getUserInfo(PrefsHelper.getAccessToken(mContext));
        final String msg = args.getString("toast_msg");
        if (!TextUtils.isEmpty(msg)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    playCoinSound();
                }
            });
        }
        if (user != null)
            PrefsHelper.storeUserInfo(mContext, user);
    }

    /**
     * A plain toast with no coin sound and no user refresh; empty text is ignored.
     */
    private void showToast(final String msgRaw) {
        if (TextUtils.isEmpty(msgRaw))
            return;
        if (mHandler == null)
            return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, msgRaw, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the pool on the first call, with up to 5 streams on STREAM_MUSIC, and reuses it after.
     * Loading is asynchronous, so the first playback waits for the listener.
     */
    private void playCoinSound() {
        // Once the pool exists, a call plays only if the sample is marked loaded. A call made
        // while loading is still running returns silently.
        if (sCoinSoundPool != null) {
            if (sCoinSoundLoaded)
                sCoinSoundPool.play(sCoinSoundId, 1, 1, 1, 0, 1);
            return;
        }
        // Arguments are max streams, stream type and quality 0. The pool is published before load
        // starts, so a second call during loading does not build another pool.
        SoundPool soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        sCoinSoundPool = soundPool;
        sCoinSoundId = soundPool.load(mContext.getApplicationContext(), R.raw.sound_coin, 1);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // status 0 means the sample loaded successfully
                if (status == 0) {
                    sCoinSoundId = sampleId;
                    sCoinSoundLoaded = true;
                    // Plays the sample that triggered the first load, so the toast that created
                    // the pool is also heard.
                    soundPool.play(sampleId, 1, 1, 1, 0, 1);
                }
            }
        });
    }

    /**
     * Posts without checking the mute timestamp or the sound preferences. It uses id 1, so it
     * replaces any announcement on screen.
     */
    private void sendInviteSuccessNotification(String notifyNo) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(mContext);
        Intent intent = LaunchUtils.getlaunchCreditRecordIntent(mContext);
        intent.putExtra("notify_no", notifyNo);
        // Every notification method uses request code 1000 with FLAG_UPDATE_CURRENT. When two
        // intents are equal by Intent.filterEquals, the existing PendingIntent is reused and its
        // extras are replaced by the newer ones.
        final int REQUEST_CODE = 1000;
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID_ALL)
                .setSmallIcon(getNotificationIcon())
                .setAutoCancel(true)
                .setContentTitle(mContext.getString(R.string.notification_title_invite_success))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(mContext.getString(R.string.notification_content_invite_success)))
                .setContentText(mContext.getString(R.string.notification_content_invite_success));
        builder.setContentIntent(pendingIntent);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Posts regardless of the mute timestamp but applies the sound and vibrate preferences through
     * setDefaults. An empty title falls back to a mission label, with factory inserted when
     * present. An empty body falls back to the completed-mission text with points.
     */
    private void sendMissionSuccessNotification(String title, String body, String factoryType, String points, String notifyNo) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(mContext);
        Intent intent = LaunchUtils.getlaunchCreditRecordIntent(mContext);
        if (!TextUtils.isEmpty(notifyNo))
            intent.putExtra("notify_no", notifyNo);
        final int REQUEST_CODE = 1000;
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        if (TextUtils.isEmpty(title)) {
            if (TextUtils.isEmpty(factoryType))
                title = mContext.getString(R.string.record_type_mission);
            else
                title = String.format(mContext.getString(R.string.record_type_mission_template), factoryType);
        }
        if (TextUtils.isEmpty(body)) {
            body = String.format(mContext.getString(R.string.toast_completed_mission), points);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID_ALL)
                .setSmallIcon(getNotificationIcon())
                .setAutoCancel(true)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setDefaults(getNotificationDefaultByPrefs())
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_STATUS)
                .setContentText(body);
        builder.setContentIntent(pendingIntent);
        manager.notify(NOTIFICATION_MISSION_ID, builder.build());
    }

    /**
     * Honors the mute timestamp, then posts under id 2. When the built notification has a
     * contentView and imgUrl is set, Picasso loads the image on the main thread, resizes it, crops
     * it to a circle, sets it into android.R.id.icon and re-notifies under the same id.
     */
    private void sendChatMessageNotification(String title, String body, Intent intent, final String imgUrl) {
        if (!isNotificationEnabled()) {
            return;
        }
        NotificationManagerCompat manager = NotificationManagerCompat.from(mContext);
        final int REQUEST_CODE = 1000;
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID_ALL)
                .setSmallIcon(getNotificationIcon())
                .setAutoCancel(true)
                .setContentTitle(Html.fromHtml(title == null ? "" : title).toString())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher))
                .setContentText(body);
        builder.setContentIntent(pendingIntent);
        setMessageNotificationDefaultsByPrefs(builder);
        final Notification notification = builder.build();
        manager.notify(NOTIFICATION_MESSAGE_ID, builder.build());
        final RemoteViews contentView = notification.contentView;
        if (contentView != null && !TextUtils.isEmpty(imgUrl)) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Picasso.with(mContext.getApplicationContext())
                                .load(imgUrl)
                                .resizeDimen(R.dimen.notification_icon_width_height,
                                        R.dimen.notification_icon_width_height)
                                .transform(new CircleTransform())
                                .into(contentView, android.R.id.icon, NOTIFICATION_MESSAGE_ID, notification);
                    }
                });

        }
    }

    /**
     * Shared by most payload types. It uses id 1, so each new announcement replaces the last, and
     * the body appears both collapsed and, through BigTextStyle, expanded.
     */
    private void sendAnnounceNotificationIfEnable(String title, String bodyRaw, Intent intent) {
        // check if timeout for not hearing from notification
        if (!isNotificationEnabled()) {
            return;
        }
        NotificationManagerCompat manager = NotificationManagerCompat.from(mContext);
        final int REQUEST_CODE = 1000;
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID_ALL)
                .setSmallIcon(getNotificationIcon())
                .setAutoCancel(true)
                .setContentTitle(Html.fromHtml(title == null ? "" : title).toString())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(bodyRaw))
                .setDefaults(getNotificationDefaultByPrefs())
                .setCategory(NotificationCompat.CATEGORY_SOCIAL)
                .setContentText(bodyRaw);
        builder.setContentIntent(pendingIntent);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Posts only when the mute timestamp has passed and the forum switch is on. After setDefaults,
     * it also applies the explicit light, sound and vibrate settings from
     * setMessageNotificationDefaultsByPrefs.
     */
    private void sendForumNotificationIfEnable(String title, String bodyRaw, Intent intent) {
        // check if timeout for not hearing from notification
        if (!isNotificationEnabled() || !isForumNotificationEnabled()) {
            return;
        }
        NotificationManagerCompat manager = NotificationManagerCompat.from(mContext);
        final int REQUEST_CODE = 1000;
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID_ALL)
                .setSmallIcon(getNotificationIcon())
                .setAutoCancel(true)
                .setContentTitle(Html.fromHtml(title == null ? "" : title).toString())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(bodyRaw))
                .setDefaults(getNotificationDefaultByPrefs())
                .setCategory(NotificationCompat.CATEGORY_SOCIAL)
                .setContentText(bodyRaw);
        builder.setContentIntent(pendingIntent);
        setMessageNotificationDefaultsByPrefs(builder);
        manager.notify(NOTIFICATION_FORUM_ID, builder.build());
    }

    /**
     * Returns the bit mask for setDefaults: lights always, plus sound and vibrate when their
     * preferences are true, which they are by default. For example, sound on and vibrate off gives
     * DEFAULT_LIGHTS | DEFAULT_SOUND. The starting -1, equal to DEFAULT_ALL, is returned only when
     * no preferences object is available.
     */
    private int getNotificationDefaultByPrefs() {
        int defaultOption = -1;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (pref != null) {
            boolean isSoundEnable = pref.getBoolean("prefs_sound", true);
            boolean isVibrateEnable = pref.getBoolean("prefs_vibrate", true);
            defaultOption = Notification.DEFAULT_LIGHTS;
            if (isSoundEnable)
                defaultOption |= Notification.DEFAULT_SOUND;
            if (isVibrateEnable)
                defaultOption |= Notification.DEFAULT_VIBRATE;
        }
        return defaultOption;
    }

    /**
     * Applies the same choices explicitly: a green light 100 ms on and 100 ms off, the system
     * default notification sound, and a vibrate pattern of 100 ms wait then 100 ms vibrate. On O
     * and later the channel settings govern instead of these builder values.
     */
    private void setMessageNotificationDefaultsByPrefs(NotificationCompat.Builder builder) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (pref != null) {
            boolean isSoundEnable = pref.getBoolean("prefs_sound", true);
            boolean isVibrateEnable = pref.getBoolean("prefs_vibrate", true);
            builder.setLights(Color.GREEN, 100, 100);
            if (isSoundEnable)
                builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
            if (isVibrateEnable)
                builder.setVibrate(new long[]{100, 100});
        } else {
            builder.setDefaults(getNotificationDefaultByPrefs());
        }
    }

    /**
     * From Lollipop, small icons are drawn as a silhouette from their alpha, so a single-color
     * drawable is used there and the launcher icon is used before.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_silhouette_pig : R.mipmap.ic_launcher;
    }

    /**
     * The preference holds a time in milliseconds until which notifications are off, and the
     * default of 0 keeps them on. For example, a stored value one hour ahead mutes every gated
     * notification for that hour.
     */
    private boolean isNotificationEnabled() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (pref == null)
            return true;
        long switchTimeOut = pref.getLong("prefs_notification_switch", 0);
        return switchTimeOut < System.currentTimeMillis();
    }

    /**
     * A forum-only switch that defaults to on; only sendForumNotificationIfEnable checks it.
     */
    private boolean isForumNotificationEnabled() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (pref == null)
            return true;
        return pref.getBoolean("prefs_forum_notification", true);
    }
}
