/*
 * Shows a one-to-one chat as a list of messages with day header rows, and sends text, photo and
 * product messages into it. Loading takes two routes: getCachedListResponse reads the room's local
 * cache and inserts headers, while getListResponse waits for a socket connection, joins the room
 * with the other user, caches the room and then fetches history. onRoomObtained stores roomId and
 * currentRoom, which the send, read-receipt, menu and event handlers depend on. A sent message is
 * first written locally and shown, then emitted to the server, and then the whole cached list is
 * reloaded. EventBus events for message and read-state changes reload from the cache, and a
 * connection observer drives the status text, the send button and a refresh after reconnect.
 */
package com.velririo.clickmoney.screen.auction.chat;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cocosw.bottomsheet.BottomSheet;
import com.crashlytics.android.Crashlytics;
import com.daasuu.bl.BubbleLayout;
import com.daasuu.bl.BubblePopupHelper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velririo.clickmoney.Application;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.model.User;
import com.velririo.clickmoney.rest.model.response.ListResponse;
import com.velririo.clickmoney.screen.auction.product.AuctionCreateChooser;
import com.velririo.clickmoney.screen.auction.product.AuctionDetailActivity;
import com.velririo.clickmoney.socket.ChatManager;
import com.velririo.clickmoney.socket.model.ChatMessage;
import com.velririo.clickmoney.socket.model.ChatUser;
import com.velririo.clickmoney.socket.model.Room;
import com.velririo.clickmoney.socket.model.event.ChatMessageChanged;
import com.velririo.clickmoney.socket.model.event.ReadMessageChanged;
import com.velririo.clickmoney.socket.model.event.RoomChanged;
import com.velririo.clickmoney.socket.model.response.ChatMessageResponse;
import com.velririo.clickmoney.util.CommonUtils;
import com.velririo.clickmoney.util.LaunchUtils;
import com.velririo.clickmoney.util.PrefsHelper;
import com.velririo.common.AdapterItem;
import com.velririo.common.CachedRecyclerViewFragment;
import com.velririo.common.CommonStatusActivity;
import com.velririo.common.LeavePhotoDialogFragment;
import com.velririo.common.PhotoViewFragment;
import com.velririo.common.Utils;
import com.velririo.common.transform.RoundedTransformation;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Message lists keep the newest message at index 0: doLeaveMsg inserts there, handleReadMessage
 * scans from there, and getSectionedMessageList walks from the end to build headers in time order.
 */
public class ChatMessageListFragment extends
        CachedRecyclerViewFragment<ChatMessage, ListResponse<ChatMessage>> {

    /**
     * These three keys carry uniqueTimestamp, roomId and targetUserNo through onSaveInstanceState;
     * KEY_USER_NO is also the intent extra set by getLaunchIntent and the argument initValues
     * reads when nothing was saved.
     */
    private static final String KEY_UNI_TIMESTAMP = "key_uni_timestamp";
    private static final String KEY_ROOM_ID = "key_room_id";
    private static final String KEY_USER_NO = "key_user_no";

    /**
     * View type codes returned by getListItemType and turned into holders by createListItem; each
     * In/Out pair differs only in whether the sender id equals the signed-in user's number.
     */
    private static final int TYPE_MSG_IN = 0;
    private static final int TYPE_MSG_OUT = 1;
    private static final int TYPE_PHOTO_IN = 2;
    private static final int TYPE_PHOTO_OUT = 3;
    private static final int TYPE_PRODUCT_IN = 4;
    private static final int TYPE_PRODUCT_OUT = 5;
    private static final int TYPE_SECTION = 6;
    private static final int TYPE_BUY_NOTIFY_IN = 7;
    private static final int TYPE_BUY_NOTIFY_OUT = 8;

    /**
     * When true in the arguments, getEmptyView inflates the fraud notice instead of the plain
     * empty text, and an empty cached list may show the fraud hint bubble.
     */
    private static final String KEY_SHOW_FRAUD_HINT = "key_fraud_hint";
    /**
     * Null until a room is joined in onRoomObtained or restored in initValues; while it is null,
     * handleReadMessage returns early and photo events never match.
     */
    protected String roomId;
    /**
     * Signed-in user loaded in initValues; its user number, as a string, is compared with sender
     * ids to tell outgoing messages from incoming ones.
     */
    private User myself;
    @BindView(R.id.send_button)
    View btnSend;


    // counter part user no
    private String targetUserNo;

    /**
     * The chooser's result is itself an intent, which onActivityResult starts again under
     * REQUEST_CODE_PRIVATE_PRODUCT; only that second result carries the product to send.
     */
    private static final int REQUEST_CODE_PRIVATE_PRODUCT = 333;
    private static final int REQUEST_CODE_PRIVATE_PRODUCT_CHOOSER = 444;

    @BindView(R.id.msgInput)
    EditText mMsgInput;

    /**
     * One instance of each format is shared by all holders made in createListItem; dateFormat puts
     * the marker first, so 15:07 prints as PM 3:07 in an English locale, and sectionFormat gives
     * weekday and date, such as Monday, Mar05.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("a h:mm", Locale.getDefault());
    private SimpleDateFormat sectionFormat = new SimpleDateFormat("EEEE, MMMdd", Locale.getDefault());

    /**
     * Stamped when the photo picker opens and passed to it, so
     * onEventMainThread(SendPhotoInstruction) sends only a photo from that same opening; it is
     * saved so the match still holds after recreation.
     */
    private long uniqueTimestamp;

    @BindView(R.id.root)
    View rootView;

    /**
     * Room returned by joinRoom; null until then, which keeps both block menu items hidden. It is
     * also the room handed to cacheMessageList.
     */
    private Room currentRoom;

    @BindView(R.id.privateMsg)
    View privateMsgView;

    /**
     * Created once by showNewMsgBubble and reused; dismissed by scrolling to position 0 and in
     * onDestroy.
     */
    private PopupWindow newMsgPopup;
    /**
     * Stays set from the first onResume until onDestroy, so pausing does not stop connection
     * updates and a later onResume does not subscribe twice.
     */
    private Subscription connectionSubscription;
    @BindView(R.id.input_container)
    View inputContainer;

    @BindView(R.id.attach_divider)
    View attachDivider;
    @BindView(R.id.attach_button)
    View attachButton;

    /**
     * Targets ChatMsgListActivity with the other user's number, a title and this fragment's class
     * name; no room id is passed, because the room is found by joining with the user number.
     */
    public static Intent getLaunchIntent(Context context, String userNo, String title) {
        Intent i = new Intent();
        i.setClass(context, ChatMsgListActivity.class);
        i.putExtra(KEY_USER_NO, userNo);
        i.putExtra("key_title", title);
        i.putExtra("key_fragment_name", ChatMessageListFragment.class.getName());
        return i;
    }

    /**
     * Adds the fraud hint flag read by getEmptyView and getCachedListResponse.
     */
    public static Intent getLaunchIntent(Context context, String userNo, String title, boolean showHint) {
        Intent i = getLaunchIntent(context, userNo, title);
        i.putExtra(KEY_SHOW_FRAUD_HINT, showHint);
        return i;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so room events still reach a paused
        // fragment and reload its list.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clears the room id handed to ChatManager in onResume while the screen is not in front.
        ChatManager.setCurrentRoomId(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        ChatManager.setCurrentRoomId(roomId);
        // Runs after super.onResume() because handleReadMessage returns early unless isResumed()
        // is true.
        handleReadMessage(this.getItemList());

        // Observed once until destroy, so a reconnect while paused still refreshes the list.
        if (connectionSubscription == null) {
            observeConnectionState();
        }
    }

    /**
     * Finds the first entry from index 0 that is not a header, was sent by targetUserNo and is
     * unread. For it, on an io thread, it emits a read event and moves the local read cursor, then
     * stops, so only that one message is reported. With items [header, my message, their unread B,
     * their unread A], only B is sent. RoomChanged is then posted on the main thread; if nothing
     * matches, the observable never emits and nothing is posted.
     */
    private void handleReadMessage(final List<ChatMessage> items) {
        if (roomId == null ||
                items == null ||
                items.size() <= 0 ||
                !isResumed()) {
            return;
        }

        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                for(int i=0;i<items.size();i++) {
                    ChatMessage item = items.get(i);
                    if(!item.isSection() &&
                            item.getChatUserId().equals(targetUserNo) &&
                            !item.getHasRead()) {
                        Log.e("magic", "send read message:  " + item.getText());
                        ChatManager.emitReadMessageEvent(roomId, item.getId(), item.getCreateTime());
                        // The reader recorded in the local cursor is the signed-in user, given as
                        // a string user number.
                        ChatManager.updateReadCursorAndReadState(getActivity(),
                                String.valueOf(myself.getUserNo()),
                                item.getRoomId(),
                                item.getCreateTime(),
                                item.getId());
                        // The break ends the scan after the first match, so onNext and onCompleted
                        // fire at most once.
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                        break;
                    }
                }
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                EventBus.getDefault().post(new RoomChanged());
                Log.e("magic", "handle read message done");
            }
        });
    }

    /**
     * doOnSubscribe sets the status text from the current connection state right away, before any
     * change arrives; each later emission shows or hides the status text and turns the send button
     * on or off. The getActivity checks skip the status text when the fragment has no activity,
     * and the cast needs the host activity to be a CommonStatusActivity.
     */
    private void observeConnectionState() {
        connectionSubscription = ChatManager.observeSocketConnection()
            .doOnSubscribe(new Action0() {
                @Override
                public void call() {
                    if (getActivity() != null) {
                        if (ChatManager.isConnected()) {
                            ((CommonStatusActivity) getActivity()).hideStatusText();
                        } else {
                            ((CommonStatusActivity) getActivity()).showStatusText(
                                    R.string.text_connecting);
                        }
                    }
                }
            })
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean connected) {
                    if (connected) {
                        if (getActivity() != null) {
                            ((CommonStatusActivity) getActivity()).hideStatusText();
                        }

                        btnSend.setEnabled(true);

                        // A reconnect reloads the list, which goes through getListResponse and so
                        // joins the room and fetches history again.
                        onRefresh();
                    } else {
                        if (getActivity() != null) {
                            ((CommonStatusActivity) getActivity()).showStatusText(
                                    R.string.text_connecting);
                        }
                        btnSend.setEnabled(false);
                    }
                }
            });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Popup windows still showing would outlive the activity window, so they are dismissed here.
        if (popupHint != null && popupHint.isShowing()) {
            popupHint.dismiss();
        }
        tryToDismissNewMsgPopup();

        if (connectionSubscription != null) {
            connectionSubscription.unsubscribe();
            connectionSubscription = null;
        }

        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.base_list_chat_input_text, container, false);

        setupContentReference(contentView);
        ButterKnife.bind(this, contentView);

        // Only IME_NULL with a key-down event sends, so a hardware Enter sends once instead of on
        // both key down and key up; returning true consumes every editor action, so the keyboard's
        // own action never runs.
        mMsgInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_NULL
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    onSendText(v.getText().toString());
                }
                return true;
            }
        });

        // Starts in step with the current text, and the watcher keeps it that way. Text of only
        // spaces still enables the button, but onSendText drops it after trimming.
        btnSend.setEnabled(mMsgInput.getText().length() != 0);
        mMsgInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                btnSend.setEnabled(s.length() != 0);
            }
        });

        rootView.setBackgroundColor(getResources().getColor(R.color.grey_200));

        // Position 0 holds the newest message, so once it is fully visible the user is at the
        // latest message and the new-message bubble is no longer needed.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                int first = llm.findFirstCompletelyVisibleItemPosition();
                if (first == 0) {
                    tryToDismissNewMsgPopup();
                }

                super.onScrolled(recyclerView, dx, dy);
            }
        });

        privateMsgView.setVisibility(View.GONE);

        return contentView;
    }

    @Override
    protected View getEmptyView(View contentView) {
        // Picks one of two stubs by the fraud hint argument; a ViewStub can be inflated only once,
        // so this must not run twice for the same content view.
        return ((ViewStub) contentView.findViewById(getArguments().getBoolean(KEY_SHOW_FRAUD_HINT,
                false) ? R.id.stub_fraud_notice : R.id.stub_empty_text)).inflate();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_chat_msg_list, menu);
    }

    /**
     * Block and unblock ask for confirmation first. The profile opens only when targetUserNo is
     * non-empty, and Long.valueOf needs it to be a decimal number.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.block_user:
                showBlockConfirmDialog(targetUserNo);
                return true;
            case R.id.unblock_user:
                showUnblockConfirmDialog(targetUserNo);
                return true;
            case R.id.menu_user_info:
                if (!TextUtils.isEmpty(targetUserNo)) {
                    LaunchUtils.launchProfileActivity(getActivity(), Long.valueOf(targetUserNo));
                }
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Both block items stay hidden until a room is known; after that exactly one shows, chosen by
     * currentRoom.getIsBlocked().
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.block_user);
        if (item != null) {
            if (currentRoom != null) {
                item.setVisible(!currentRoom.getIsBlocked());
            } else {
                item.setVisible(false);
            }
        }

        item = menu.findItem(R.id.unblock_user);
        if (item != null) {
            if (currentRoom != null) {
                item.setVisible(currentRoom.getIsBlocked());
            } else {
                item.setVisible(false);
            }
        }
    }

    /**
     * Only the positive button acts; pressing no or dismissing leaves the block state unchanged.
     */
    private void showBlockConfirmDialog(final String userNo) {
        new MaterialDialog.Builder(getActivity())
                .content(R.string.text_notify_block_user)
                .positiveColorRes(R.color.colorPrimary)
                .positiveText(android.R.string.yes)
                .negativeColorRes(R.color.colorAccent)
                .negativeText(android.R.string.no)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                            @NonNull DialogAction which) {
                        doBlockUser(userNo, true);
                    }
                })
                .show();
    }

    private void showUnblockConfirmDialog(final String userNo) {
        new MaterialDialog.Builder(getActivity())
                .content(R.string.text_remove_blocked_user_confirm)
                .positiveColorRes(R.color.colorPrimary)
                .positiveText(android.R.string.yes)
                .negativeText(android.R.string.no)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                            @NonNull DialogAction which) {
                        doBlockUser(userNo, false);
                    }
                })
                .show();
    }

    /**
     * Shows a progress dialog until ChatManager answers. On success the room's blocked flag is
     * updated before onUserBlocked changes the input, so onPrepareOptionsMenu shows the opposite
     * menu item next time; on error the message is toasted and nothing changes. currentRoom must
     * be set here, which holds because the menu items leading here are hidden while it is null.
     */
    private void doBlockUser(final String userNo, final boolean block) {
        final MaterialDialog dialog = CommonUtils.getIndeterminatedProgressDialog(getActivity());
        dialog.show();
        ChatManager.doBlockUser(getActivity(), userNo, block)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dialog.dismiss();
                        CommonUtils.showToast(e.getMessage(), getActivity());
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        dialog.dismiss();
                        currentRoom.setIsBlocked(block);
                        onUserBlocked(block);
                    }
                });
    }

    /**
     * Blocking puts a notice into the input, disables it and hides the attach controls; unblocking
     * clears the text and restores them. onRoomObtained uses the input's enabled state to tell
     * whether the blocked UI needs undoing.
     */
    private void onUserBlocked(final boolean blocked) {
        mMsgInput.setText(blocked ? getString(R.string.text_blocked_already) : "");
        mMsgInput.setEnabled(!blocked);
        attachButton.setVisibility(blocked ? View.GONE : View.VISIBLE);
        attachDivider.setVisibility(blocked ? View.GONE : View.VISIBLE);
        // Must come last: setText above fires afterTextChanged, which enables send for the
        // non-empty notice text, and this line overrides that.
        btnSend.setEnabled(!blocked);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // initValues checks for this key to decide whether saved state exists.
        outState.putLong(KEY_UNI_TIMESTAMP, uniqueTimestamp);
        outState.putString(KEY_ROOM_ID, roomId);
        outState.putString(KEY_USER_NO, targetUserNo);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        // Reports one screen view under a fixed screen name each time the activity is created.
        sendGATrackEvent();
    }

    /**
     * With saved state, restores the timestamp, room and other user, and tells ChatManager the
     * room at once. Without it, only the other user's number comes from the arguments, and roomId
     * stays null until the room is joined.
     */
    @Override
    protected void initValues(Bundle savedInstanceState) {
        super.initValues(savedInstanceState);
        myself = PrefsHelper.getUserInfo(getActivity());

        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_UNI_TIMESTAMP)) {
            uniqueTimestamp = savedInstanceState.getLong(KEY_UNI_TIMESTAMP);
            roomId = savedInstanceState.getString(KEY_ROOM_ID);
            ChatManager.setCurrentRoomId(roomId);
            targetUserNo = savedInstanceState.getString(KEY_USER_NO);
        } else {
            targetUserNo = getArguments().getString(KEY_USER_NO);
        }
    }

    private void sendGATrackEvent() {
        if (getActivity() != null) {
            Tracker tracker = ((Application) getActivity().getApplication()).getTracker();
            tracker.setScreenName("好友聊天室");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * Only inserts at position 0, the newest slot, matter. A new message from the other user while
     * the user is scrolled away shows the bubble instead of jumping; one's own messages, or any
     * message while already at the newest, scroll to position 0.
     */
    @Override
    protected void onItemInserted(int position, ChatMessage item) {
        if (position == 0) {
            if (!isFirstItemVisible() && !item.getSender()
                    .getId()
                    .equals(String.valueOf(myself.getUserNo()))) {
                showNewMsgBubble();
            } else {
                mRecyclerView.scrollToPosition(0);
            }
        }
    }

    /**
     * Set once the fraud bubble is placed, so getCachedListResponse does not show it again in this
     * fragment; PrefsHelper's one-to-one flag, set when the attach button is pressed, stops it
     * across sessions.
     */
    private boolean fraudHintShowed = false;
    /**
     * Dismissed in onDestroy if it is still showing.
     */
    PopupWindow popupHint;

    /**
     * Builds the hint popup, then waits for the input container's next global layout so the attach
     * button has a screen position and height before the popup shows above it. The y value is the
     * button's top minus its height minus its top padding twice: a button at y 1800, 120 high with
     * 12 top padding, gives 1800 - 120 - 12 - 12 = 1656.
     */
    private void showFraudHintBubble() {
        View bubble = LayoutInflater.from(getActivity())
                .inflate(R.layout.popup_hint_bubble, null);
        TextView text = (TextView) bubble.findViewById(R.id.text);
        if (text != null) {
            text.setText(R.string.text_notice_fraud);
        }

        popupHint = new PopupWindow(getActivity());
        popupHint.setContentView(bubble);
        popupHint.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupHint.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupHint.setAnimationStyle(android.R.style.Animation_Dialog);
        popupHint.setBackgroundDrawable(
                ContextCompat.getDrawable(getActivity(), R.drawable.popup_window_transparent));
        popupHint.setOutsideTouchable(true);
        popupHint.setTouchable(true);
        popupHint.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch that reaches the popup closes it, and returning true consumes the
                // touch.
                popupHint.dismiss();
                return true;
            }
        });
        inputContainer.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed first, so later layouts do not show the popup again.
                        inputContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        int[] pos = new int[2];
                        attachButton.getLocationOnScreen(pos);
                        popupHint.showAtLocation(mContentContainer, Gravity.TOP | Gravity.START,
                                pos[0], pos[1] - attachButton.getHeight() -
                                        attachButton.getPaddingTop() -
                                        attachButton.getPaddingTop());

                        fraudHintShowed = true;
                    }
                });
    }

    /**
     * Tapping the bubble scrolls smoothly to the newest message but does not close it; the scroll
     * listener closes it once position 0 is fully visible. It shows centred at the bottom, raised
     * by the input container's height so it sits just above the input bar.
     */
    private void showNewMsgBubble() {
        if (newMsgPopup == null) {
            BubbleLayout bubbleLayout = (BubbleLayout) LayoutInflater.from(getActivity())
                    .inflate(R.layout.popup_new_msg_bubble, null);

            newMsgPopup = BubblePopupHelper.create(getActivity(), bubbleLayout);
            newMsgPopup.setOutsideTouchable(false);
            newMsgPopup.setTouchable(true);
            newMsgPopup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mRecyclerView.smoothScrollToPosition(0);
                    return true;
                }
            });
        }

        newMsgPopup.showAtLocation(mContentContainer, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                inputContainer.getHeight());
    }

    private void tryToDismissNewMsgPopup() {
        if (newMsgPopup != null && newMsgPopup.isShowing()) {
            newMsgPopup.dismiss();
        }
    }

    /**
     * Reloads from the local cache only for events about this room; before a room is known, every
     * event is ignored.
     */
    public void onEventMainThread(ChatMessageChanged event) {
        if (!TextUtils.isEmpty(roomId) && event.roomId.equals(roomId)) {
            queryLocalContent();
        }
    }

    /**
     * Same reload for read-state changes; with roomId still null the equals test is false, so
     * nothing happens.
     */
    public void onEventMainThread(ReadMessageChanged event) {
        if (event.roomId.equals(roomId)) {
            queryLocalContent();
        }
    }

    /**
     * Casts to LinearLayoutManager, as the scroll listener also does.
     */
    private boolean isFirstItemVisible() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        return layoutManager.findFirstCompletelyVisibleItemPosition() == 0;
    }

    /**
     * When CommonUtils.isCurrentLocaleZh() is true, both a bound account and a verified phone are
     * needed, and each missing step shows its own message leading to the verification screen.
     * Otherwise only a bound account is needed, and a missing one goes to showBindAccountDialog.
     */
    private void onAttachProductClicked() {
        if (CommonUtils.isCurrentLocaleZh()) {
            if (PrefsHelper.isUserAccountBound(getActivity())) {
                if (PrefsHelper.isUserPhoneVerified(getActivity())) {
                    launchAuctionTypeChooser();
                } else {
                    showAccountAuthenticationRequiredDialog(getActivity(),
                            R.string.dialog_content_sms_verify_required);
                }
            } else {
                showAccountAuthenticationRequiredDialog(getActivity(),
                        R.string.dialog_content_upgrade_account_required);
            }
        } else {
            if (PrefsHelper.isUserAccountBound(getActivity())) {
                launchAuctionTypeChooser();
            } else {
                showBindAccountDialog();
            }
        }
    }

    /**
     * The chooser is given the other user's number, and its result comes back as
     * REQUEST_CODE_PRIVATE_PRODUCT_CHOOSER.
     */
    private void launchAuctionTypeChooser() {
        startActivityForResult(AuctionCreateChooser.getPrivateProductLaunchIntent(getActivity(),
                targetUserNo), REQUEST_CODE_PRIVATE_PRODUCT_CHOOSER);
    }

    /**
     * The positive button opens the verification method list; cancel or back just closes the
     * dialog.
     */
    private void showAccountAuthenticationRequiredDialog(Context context, int resId) {
        new MaterialDialog.Builder(context)
                .content(resId)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        LaunchUtils.launchVerifyMethodListActivity(getActivity());
                    }
                })
                .cancelable(true)
                .show();
    }

    /**
     * The product step reads number, title and price as string extras and sends a product message;
     * the chooser step starts the returned intent as the product step. Results other than
     * RESULT_OK are ignored, and super still receives every result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_PRIVATE_PRODUCT:
                if (resultCode == Activity.RESULT_OK) {
                    String no = data.getStringExtra("key_product_no");
                    String title = data.getStringExtra("key_title");
                    String price = data.getStringExtra("key_price");
                    // parseInt needs a whole-number string: "1200" sends 1200, while null or
                    // "12.5" throws.
                    doSendProduct(no, title, Integer.parseInt(price));
                }
                break;
            case REQUEST_CODE_PRIVATE_PRODUCT_CHOOSER:
                if (resultCode == Activity.RESULT_OK) {
                    // data is the next screen's intent here, so it must be non-null whenever the
                    // result is OK.
                    startActivityForResult(data, REQUEST_CODE_PRIVATE_PRODUCT);
                }
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the trimmed text and clears the input only when something remains: "  hi " sends "hi",
     * while "   " sends nothing and stays in the box.
     */
    private void onSendText(String msgText) {
        if (!TextUtils.isEmpty(msgText.trim())) {
            doSentText(msgText.trim());
            mMsgInput.setText("");
        }
    }

    private void doSentText(String text) {
        // Text messages carry no image; doSendPhoto uses the same factory the other way round,
        // with no text and an image URL.
        ChatMessage msg = ChatMessage.getInstance(text, null, roomId, getSenderOfMe());
        doLeaveMsg(msg);
    }

    private void doSendProduct(String no, String title, int price) {
        // The first argument is null for a product message; price is already an int from
        // onActivityResult.
        ChatMessage msg = ChatMessage.getProductInstance(null, no, title, price, roomId, getSenderOfMe());
        doLeaveMsg(msg);
    }

    private void doSendPhoto(String imgUrl) {
        ChatMessage msg = ChatMessage.getInstance(null, imgUrl, roomId, getSenderOfMe());
        doLeaveMsg(msg);
    }

    /**
     * Writes the message to the local store on an io thread, then on the main thread puts it at
     * index 0 and re-sections the list so it shows at once. Next it emits the message through
     * ChatManager.addMessage, updates the stored copy from the server's returned message, and
     * reloads the whole cached list to replace what is shown. A failure at any step toasts the
     * error and ends the chain.
     */
    private void doLeaveMsg(final ChatMessage msg) {
        ChatManager.getInsertMsgObservable(getActivity(), msg)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<ChatMessage>() {
                    @Override
                    public void call(ChatMessage message) {
                        // Adding at index 0 makes the new message the newest entry in the
                        // adapter's list.
                        getData().add(0, message);
                        // Headers already in getData() are skipped and rebuilt, so re-sectioning
                        // adds a header only when the new message starts a new day.
                        updateDataList(getSectionedMessageList(getData()));
                    }
                })
                .flatMap(new Func1<ChatMessage, Observable<ChatMessageResponse>>() {
                    @Override
                    public Observable<ChatMessageResponse> call(ChatMessage message) {
                        // Inner observables from flatMap are subscribed on the thread that
                        // delivers the item, here the main thread after observeOn; the subscribeOn
                        // calls between steps only change where the upstream subscription begins.
                        return ChatManager.addMessage(message);
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<ChatMessageResponse, Observable<ChatMessage>>() {
                    @Override
                    public Observable<ChatMessage> call(ChatMessageResponse message) {
                        // The response's message, not the locally built one, updates the stored
                        // delivery state.
                        return ChatManager.getUpdateLocalMsgDeliverStateObservable(getActivity(),
                                message.message);
                    }
                })
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<ChatMessage, Observable<List<ChatMessage>>>() {
                    @Override
                    public Observable<List<ChatMessage>> call(ChatMessage message) {
                        // The updated message itself is discarded; the list is reread from the
                        // cache with headers, so delivery state shows on every row.
                        return getCachedListResponse();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<ChatMessage>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        CommonUtils.showToast(e.getMessage(), getActivity());
                        new Exception(e).printStackTrace();
                    }

                    @Override
                    public void onNext(List<ChatMessage> messages) {
                        updateDataList(messages);
                    }
                });
    }

    private ChatUser chatUserOfMe = null;

    /**
     * Built once from myself on first use and reused for every send; later profile changes are not
     * picked up by this fragment.
     */
    private ChatUser getSenderOfMe() {
        if (chatUserOfMe == null) {
            ChatUser user = new ChatUser();
            user.setImgUrl(myself.getAvatarUrl());
            user.setName(myself.getName());
            user.setId(String.valueOf(myself.getUserNo()));
            chatUserOfMe = user;
        }

        return chatUserOfMe;
    }

    /**
     * Headers come first. Direction compares the sender id with the signed-in user's number as
     * strings, so sender "42" and user 42 give an outgoing row. An attachment of type product or
     * productBoughtNotify picks the product or notice row; any other attachment, or none, falls
     * back to a photo row when an image URL is present and a text row otherwise. Example: my
     * message with an image and no attachment gives TYPE_PHOTO_OUT (3).
     */
    @Override
    protected int getListItemType(ChatMessage item) {
        if (item.isSection()) {
            return TYPE_SECTION;
        }

        boolean msgIn = true;
        // When the sender, its id or myself is null, the message is treated as incoming and the
        // cause goes to Crashlytics instead of crashing the list.
        try {
            msgIn = !item.getSender().getId().equals(String.valueOf(myself.getUserNo()));
        } catch (NullPointerException e) {
            e.printStackTrace();

            boolean senderNull = false,
                    senderIdNull = false,
                    myselfNull = false;

            if (item.getSender() == null) {
                senderNull = true;
            }

            // senderNull short-circuits, so getSender() is not dereferenced again when it is null.
            senderIdNull = (senderNull || item.getSender().getId() == null);
            myselfNull = (myself == null);

            Crashlytics.log(Log.ERROR, "chat null crash ",
                    "chat user id : " + item.getChatUserId() +
                            ", sender null ? " + senderNull +
                            ", id null? " + senderIdNull +
                            ", myself null? " + myselfNull);
            Crashlytics.logException(e);
        }

        if (item.getAttachment() != null) {
            switch (item.getAttachment().getType()) {
                case "product":
                    return msgIn ? TYPE_PRODUCT_IN : TYPE_PRODUCT_OUT;
                case "productBoughtNotify":
                    return msgIn ? TYPE_BUY_NOTIFY_IN : TYPE_BUY_NOTIFY_OUT;
                default:
                    return msgIn ? (TextUtils.isEmpty(item.getImage()) ? TYPE_MSG_IN :
                            TYPE_PHOTO_IN) : (TextUtils.isEmpty(item.getImage()) ? TYPE_MSG_OUT :
                            TYPE_PHOTO_OUT);
            }
        } else {
            if (!TextUtils.isEmpty(item.getImage())) {
                return msgIn ? TYPE_PHOTO_IN : TYPE_PHOTO_OUT;
            }

            return msgIn ? TYPE_MSG_IN : TYPE_MSG_OUT;
        }
    }

    /**
     * The two purchase-notice holders get sectionFormat, so their timestamp shows a weekday and
     * date instead of a time; any unknown type falls back to an incoming text row.
     */
    @Override
    protected AdapterItem createListItem(int type) {
        switch (type) {
            case TYPE_MSG_IN:
                return new MsgInItemHolder(dateFormat);
            case TYPE_MSG_OUT:
                return new MsgOutItemHolder(dateFormat);
            case TYPE_SECTION:
                return new MsgSectionHolder(sectionFormat);
            case TYPE_PHOTO_IN:
                return new MsgPhotoInItemHolder(dateFormat);
            case TYPE_PHOTO_OUT:
                return new MsgPhotoOutItemHolder(dateFormat);
            case TYPE_PRODUCT_IN:
                return new ProductInItemHolder(dateFormat);
            case TYPE_PRODUCT_OUT:
                return new ProductOutItemHolder(dateFormat);
            case TYPE_BUY_NOTIFY_IN:
                return new ProductBuyNotifyInItemHolder(sectionFormat);
            case TYPE_BUY_NOTIFY_OUT:
                return new ProductBuyNotifyOutHolder(sectionFormat);
            default:
                return new MsgInItemHolder(dateFormat);
        }
    }

    @Override
    protected boolean enableDivider() {
        return false;
    }

    /**
     * Returns true to ask the base class for a reversed layout, which matches lists that keep the
     * newest message at index 0.
     */
    @Override
    protected boolean isLayoutReversed() {
        return true;
    }

    @Override
    protected boolean supportLoadMore() {
        return true;
    }

    /**
     * Reads this room's cached messages and inserts day headers. When the sectioned list is empty,
     * the fraud hint argument is set, the hint has not been shown in this fragment and the prefs
     * flag is unset, the hint bubble is shown; an empty list has no headers, so size 0 means no
     * messages at all.
     */
    @Override
    protected Observable<List<ChatMessage>> getCachedListResponse() {
        return ChatManager.getCachedMessageList(getActivity(), roomId)
                .flatMap(new Func1<List<ChatMessage>, Observable<List<ChatMessage>>>() {
                    @Override
                    public Observable<List<ChatMessage>> call(List<ChatMessage> chatMessages) {
                        return getAddMessageSectionObservable(chatMessages);
                    }
                })
                .doOnNext(new Action1<List<ChatMessage>>() {
                    @Override
                    public void call(List<ChatMessage> messages) {
                        if (!fraudHintShowed && messages != null && messages.size() == 0) {
                            if (getArguments().getBoolean(KEY_SHOW_FRAUD_HINT,
                                    false)) {
                                if (!PrefsHelper.isOneToOneHintShown(getActivity())) {
                                    showFraudHintBubble();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Wraps sectioning in an observable that emits once and completes, so it can sit inside a
     * flatMap.
     */
    private Observable<List<ChatMessage>> getAddMessageSectionObservable(final List<ChatMessage> messageList) {
        return Observable.create(new Observable.OnSubscribe<List<ChatMessage>>() {
            @Override
            public void call(Subscriber<? super List<ChatMessage>> subscriber) {
                subscriber.onNext(getSectionedMessageList(messageList));
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Drops any existing headers and rebuilds them. It walks from the oldest entry at the last
     * index to the newest, adds a header before the first message of each calendar day, then
     * reverses. With [C day 2, B day 1, A day 1] it builds [hA, A, B, hC, C] and returns [C, hC,
     * B, A, hA], so each header follows its day's messages in index order. Each header is built
     * from the id and time of its day's first message; null or empty input gives an empty list.
     */
    private List<ChatMessage> getSectionedMessageList(List<ChatMessage> messages) {
        List<ChatMessage> result = new ArrayList<>();
        if (messages == null || messages.isEmpty()) {
            return result;
        }

        ChatMessage last = null;
        for (int i = messages.size() - 1; i >= 0; i--) {
            ChatMessage msg = messages.get(i);
            // The year check keeps messages that share a day number in different years, such as
            // day 60 of two years, in separate sections.
            if (!msg.isSection()) {
                // start a new section whenever the calendar day changes
                if (last == null || getDayOfYear(last.getCreateTime()) != getDayOfYear(
                        msg.getCreateTime()) || getYear(last.getCreateTime()) != getYear(
                        msg.getCreateTime())) {
                    result.add(ChatMessage.getSectionInstance(msg.getId(), msg.getCreateTime()));
                }
                result.add(msg);
                last = msg;
            }
        }
        // Reversing restores newest-first order, matching the input.
        Collections.reverse(result);

        return result;
    }

    /**
     * Both helpers read the time in the device's default zone, so a message at 23:30 UTC falls on
     * the next day for a user at UTC+8.
     */
    private int getDayOfYear(long currentTimeMs) {
        return new DateTime(currentTimeMs, DateTimeZone.getDefault()).getDayOfYear();
    }

    private int getYear(long currentTimeMs) {
        return new DateTime(currentTimeMs, DateTimeZone.getDefault()).getYear();
    }

    /**
     * Stores a fetched page only when it differs from what is shown; after storing,
     * queryLocalContent reloads from the cache, so the displayed rows come back through
     * getCachedListResponse with headers.
     */
    @Override
    protected void cacheItemList(List<ChatMessage> items) {
        if (shouldCacheItemList(items)) {
            ChatManager.cacheMessageList(getActivity(), items, currentRoom)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<List<ChatMessage>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            CommonUtils.showToast(e.getMessage(), getActivity());
                        }

                        @Override
                        public void onNext(List<ChatMessage> chatMessages) {
                            queryLocalContent();
                        }
                    });
        }
    }

    /**
     * More items than are shown always means a store. Otherwise the page is skipped only when the
     * shown item at index 0 and the shown item at the page's last index have the same ids as the
     * page's first and last entries. Showing 30 rows and fetching 20 whose first and 20th ids
     * match rows 0 and 19 skips the store; one differing id stores it.
     */
    private boolean shouldCacheItemList(List<ChatMessage> items) {
        if (items == null || items.isEmpty()) {
            return false;
        }

        if (items.size() > getItemCount()) {
            return true;
        } else {
            ChatMessage first = getItem(0);
            ChatMessage last = getItem(items.size() - 1);

            return !(first != null &&
                    first.getId().equals(items.get(0).getId()) &&
                    last != null &&
                    last.getId().equals(items.get(items.size() - 1).getId()));
        }
    }

    @Override
    protected String getPrimaryKey(ChatMessage data) {
        return data.getId();
    }

    /**
     * Loads a page of history. Paging asks for messages before the item at from - 1, so from 20
     * uses item 19's id, and from 0 asks for the newest. The chain waits for a connection, joins
     * the room with targetUserNo and caches the room, then on the main thread calls onRoomObtained
     * before requesting history for that room. The send button is turned off at subscription, and
     * onRoomObtained or a later connection change may turn it back on.
     */
    @Override
    protected Observable<ListResponse<ChatMessage>> getListResponse(int from) {
        final String beforeId = from > 0 ? getItem(from - 1).getId() : null;

        return ChatManager.checkConnection()
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> observable) {
                        return observable.flatMap(new Func1<Throwable, Observable<?>>() {
                            @Override
                            public Observable<?> call(Throwable throwable) {
                                // Every failure maps to a 3 second timer whose tick resubscribes
                                // to checkConnection; there is no cap, so the load waits as long
                                // as the connection is down.
                                return Observable.timer(3, TimeUnit.SECONDS);
                            }
                        });
                    }
                })
                .flatMap(new Func1<Void, Observable<Room>>() {
                    @Override
                    public Observable<Room> call(Void aVoid) {
                        return ChatManager.joinRoom(targetUserNo);
                    }
                })
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Room, Observable<Room>>() {
                    @Override
                    public Observable<Room> call(Room room) {
                        return ChatManager.cacheRoom(getActivity(), room);
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Runs on the main thread because of the subscribeOn that follows it.
                        btnSend.setEnabled(false);
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<Room, Observable<ListResponse<ChatMessage>>>() {
                    @Override
                    public Observable<ListResponse<ChatMessage>> call(Room room) {
                        // Called on the main thread because it updates views and the input state.
                        onRoomObtained(room);

                        return ChatManager.getMessageHistory(room.getId(), beforeId, null);
                    }
                });
    }

    /**
     * Runs before the history request, so roomId is set for the cache reload, read receipts and
     * photo matching. The input is then brought in line: a blocked room gets the blocked UI; an
     * enabled input, meaning the room was not blocked before, just syncs send with the text; a
     * disabled input on an unblocked room means it was blocked earlier, so the blocked UI is
     * undone.
     */
    private void onRoomObtained(Room room) {
        roomId = room.getId();
        currentRoom = room;

        ChatManager.setCurrentRoomId(room.getId());
        queryLocalContent();

        if (room.getIsBlocked()) {
            onUserBlocked(true);
        } else if (mMsgInput.isEnabled()) {
            btnSend.setEnabled(mMsgInput.getText().length() != 0);
        } else {
            onUserBlocked(false);
        }
    }

    /**
     * Each non-empty cached load marks the newest unread incoming message as read, if the fragment
     * is resumed.
     */
    @Override
    protected void onCachedItemObtained(List<ChatMessage> list) {
        if (list != null && !list.isEmpty()) {
            Log.e("magic", "on cached item obtained handle read msg");
            handleReadMessage(list);
        }
    }

    /**
     * Headers ignore clicks. Product and purchase-notice messages open the auction detail by
     * attachment number; other attachment types do nothing even with an image, and a message
     * without an attachment opens the photo viewer only when it has an image.
     */
    @Override
    protected void onItemClicked(int index, ChatMessage item) {
        int type = this.getListItemType(item);
        if (type == TYPE_SECTION) {
            return;
        }

        if (item.getAttachment() != null) {
            switch (item.getAttachment().getType()) {
                case "product":
                case "productBoughtNotify":
                    startActivity(AuctionDetailActivity.getLaunchIntent(getActivity(),
                            item.getAttachment().getNo(), false));
                    break;
                default:
                    break;
            }
        } else {
            if (!TextUtils.isEmpty(item.getImage())) {
                startActivity(PhotoViewFragment.getLaunchIntent(getActivity(), item.getImage()));
            }
        }
    }

    @OnClick(R.id.send_button)
    protected void onSendBtnClicked() {
        onSendText(mMsgInput.getText().toString());
    }

    @OnClick(R.id.attach_button)
    @Optional
    protected void onAttachBtnClicked() {
        PrefsHelper.setOnetoOneHintShown(getActivity());
        new BottomSheet.Builder(getActivity()).title(R.string.title_send_a_message)
                .sheet(R.menu.menu_private_chat)
                .listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onAttachedMenuSelected(which);
                    }
                })
                .show();
    }

    /**
     * Static, so it holds no reference to this fragment and hands the chosen photo back as an
     * EventBus event instead. The uniqueTimestamp it sends is the dialog's own value, set through
     * setUniqueTimestamp, not this fragment's field.
     */
    public static class ChooseImageDialogFragment
            extends LeavePhotoDialogFragment {

        @Override
        protected void doAfterAttached() {
            handleChoosePhoto();
        }

        @Override
        protected void onSubmit(String no, String msg, String imgUrl, boolean isPrivateMsgChecked) {
            // no is the item number given through setItemNo, which is the room id here.
            EventBus.getDefault().post(new SendPhotoInstruction(no, msg, imgUrl, uniqueTimestamp));
        }
    }

    /**
     * Event posted by the photo dialog; the receiving fragment matches no against its room id and
     * uniqueTimestamp against its own before sending imgUrl.
     */
    public static class SendPhotoInstruction {
        public String no;
        public String msg;
        public String imgUrl;
        public long uniqueTimestamp;

        public SendPhotoInstruction(String no, String msg, String imgUrl, long uniqueTimestamp) {
            this.no = no;
            this.msg = msg;
            this.imgUrl = imgUrl;
            this.uniqueTimestamp = uniqueTimestamp;
        }
    }

    /**
     * Both checks must pass, so only the fragment that opened this dialog sends the photo, and a
     * result from an earlier opening is ignored once a new timestamp is stamped.
     */
    public void onEventMainThread(SendPhotoInstruction event) {
        if (roomId != null && roomId.equals(event.no) && event.uniqueTimestamp == uniqueTimestamp) {
            doSendPhoto(event.imgUrl);
        }
    }

    /**
     * Returns true for the two handled items. Opening the photo picker stamps a new
     * uniqueTimestamp first, so the dialog and this fragment hold the same value.
     */
    protected boolean onAttachedMenuSelected(int menuResId) {
        switch (menuResId) {
            case R.id.attach_product:
                onAttachProductClicked();
                return true;
            case R.id.attach_photo:
                uniqueTimestamp = System.currentTimeMillis();
                new ChooseImageDialogFragment()
                        .setItemNo(roomId)
                        .setUniqueTimestamp(uniqueTimestamp)
                        .show(getFragmentManager(), "tag");

                return true;
            default:
                break;
        }

        return false;
    }

    /**
     * Header row that shows its createTime with the shared sectionFormat; it sets up no listeners.
     */
    static class MsgSectionHolder implements AdapterItem<ChatMessage> {

        @BindView(android.R.id.text1)
        public TextView timestamp;

        private SimpleDateFormat dateFormat;

        public MsgSectionHolder(SimpleDateFormat dateFormat) {
            this.dateFormat = dateFormat;
        }

        @Override
        public int getLayoutResId() {
            return R.layout.list_item_time_section;
        }

        @Override
        public void bindViews(View root) {
            ButterKnife.bind(this, root);
        }

        @Override
        public void setViews(View root) {

        }

        @Override
        public void handleData(ChatMessage item, int position) {
            timestamp.setText(dateFormat.format(new Date(item.getCreateTime())));
        }
    }

    /**
     * Incoming text row. The timestamp shows only when the id differs from the uuid, the same test
     * every message holder uses. Long-pressing opens a list dialog, and choosing any entry copies
     * the text. The avatar loads from the sender's image URL with a placeholder; without a URL,
     * any pending request is cancelled first so a recycled row's earlier load cannot replace the
     * default icon.
     */
    static class MsgInItemHolder implements AdapterItem<ChatMessage> {
        @BindView(R.id.circleView)
        public CircleImageView avatar;
        @BindView(R.id.timestamp)
        public TextView timestamp;
        @BindView(R.id.content)
        public TextView content;

        @BindView(R.id.container)
        public View container;

        private SimpleDateFormat dateFormat;

        public MsgInItemHolder(SimpleDateFormat dateFormat) {
            this.dateFormat = dateFormat;
        }

        @Override
        public int getLayoutResId() {
            return R.layout.list_item_chat_msg_in;
        }

        @Override
        public void bindViews(View root) {
            ButterKnife.bind(this, root);
        }

        @Override
        public void setViews(final View root) {
            container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new MaterialDialog.Builder(root.getContext()).items(R.array.dialog_msg_util)
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                    Utils.copyToClipboard(root.getContext(), content.getText().toString());
                                }
                            })
                            .show();
                    return true;
                }
            });
        }

        @Override
        public void handleData(ChatMessage item, int position) {
            if (!item.getId().equals(item.getUuid())) {
                timestamp.setVisibility(View.VISIBLE);
                timestamp.setText(dateFormat.format(new Date(item.getCreateTime())));
            } else {
                timestamp.setVisibility(View.GONE);
            }

            content.setText(item.getText());

            if (item.getSender() != null && !TextUtils.isEmpty(item.getSender().getImgUrl())) {
                Picasso.with(content.getContext())
                        .load(item.getSender().getImgUrl())
                        .placeholder(R.drawable.icon_avatar)
                        .noFade()
                        .into(avatar);
            } else {
                Picasso.with(content.getContext()).cancelRequest(avatar);
                avatar.setImageResource(R.drawable.icon_avatar);
            }
        }
    }

    /**
     * Outgoing text row with the same long-press copy and timestamp rule; the read indicator shows
     * only once the message is marked read.
     */
    static class MsgOutItemHolder implements AdapterItem<ChatMessage> {
        @BindView(R.id.timestamp)
        TextView timestamp;
        @BindView(R.id.content)
        TextView content;
        @BindView(R.id.container)
        View container;
        @BindView(R.id.read_indicator)
        View readIndicator;
        private SimpleDateFormat dateFormat;

        public MsgOutItemHolder(SimpleDateFormat dateFormat) {
            this.dateFormat = dateFormat;
        }

        @Override
        public int getLayoutResId() {
            return R.layout.list_item_chat_msg_out;
        }

        @Override
        public void bindViews(View root) {
            ButterKnife.bind(this, root);
        }

        @Override
        public void setViews(final View root) {
            container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new MaterialDialog.Builder(root.getContext()).items(R.array.dialog_msg_util)
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                    Utils.copyToClipboard(root.getContext(), content.getText().toString());
                                }
                            })
                            .show();
                    return true;
                }
            });
        }

        @Override
        public void handleData(ChatMessage item, int position) {
            content.setText(item.getText());

            if (!item.getId().equals(item.getUuid())) {
                timestamp.setVisibility(View.VISIBLE);
                timestamp.setText(dateFormat.format(new Date(item.getCreateTime())));
            } else {
                timestamp.setVisibility(View.GONE);
            }

            readIndicator.setVisibility(item.getHasRead() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Outgoing product row. It expects an attachment, which getListItemType ensures for this type,
     * and prints the price as a plain number, such as 1200.
     */
    static class ProductOutItemHolder implements AdapterItem<ChatMessage> {
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.timestamp)
        TextView timestamp;
        @BindView(R.id.price)
        TextView price;
        @BindView(R.id.read_indicator)
        View readIndicator;

        private SimpleDateFormat dateFormat;

        public ProductOutItemHolder(SimpleDateFormat dateFormat) {
            this.dateFormat = dateFormat;
        }

        @Override
        public int getLayoutResId() {
            return R.layout.list_item_chat_product_out;
        }

        @Override
        public void bindViews(View root) {
            ButterKnife.bind(this, root);
        }

        @Override
        public void setViews(View root) {

        }

        @Override
        public void handleData(ChatMessage item, int position) {
            if (!item.getId().equals(item.getUuid())) {
                timestamp.setVisibility(View.VISIBLE);
                timestamp.setText(dateFormat.format(new Date(item.getCreateTime())));
            } else {
                timestamp.setVisibility(View.GONE);
            }

            title.setText(item.getAttachment().getTitle());
            price.setText(String.valueOf(item.getAttachment().getPrice()));

            readIndicator.setVisibility(item.getHasRead() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Incoming purchase-notice row. It expects a non-null sender and attachment, formats the
     * product number into the text_auction_item_no string and, being built with sectionFormat,
     * shows the date rather than the time.
     */
    static class ProductBuyNotifyInItemHolder implements AdapterItem<ChatMessage> {
        @BindView(R.id.circleView)
        CircleImageView avatar;
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.productNo)
        TextView productNo;
        @BindView(R.id.timestamp)
        TextView timestamp;
        @BindView(R.id.price)
        TextView price;

        private SimpleDateFormat dateFormat;

        public ProductBuyNotifyInItemHolder(SimpleDateFormat dateFormat) {
            this.dateFormat = dateFormat;
        }

        @Override
        public int getLayoutResId() {
            return R.layout.list_item_chat_buy_notify_in;
        }

        @Override
        public void bindViews(View root) {
            ButterKnife.bind(this, root);
        }

        @Override
        public void setViews(View root) {

        }

        @Override
        public void handleData(ChatMessage item, int position) {
            if (!TextUtils.isEmpty(item.getSender().getImgUrl())) {
                Picasso.with(avatar.getContext())
                        .load(item.getSender().getImgUrl())
                        .placeholder(R.drawable.icon_avatar)
                        .noFade()
                        .into(avatar);
            } else {
                Picasso.with(avatar.getContext()).cancelRequest(avatar);
                avatar.setImageResource(R.drawable.icon_avatar);
            }

            if (!item.getId().equals(item.getUuid())) {
                timestamp.setVisibility(View.VISIBLE);
                timestamp.setText(dateFormat.format(new Date(item.getCreateTime())));
            } else {
                timestamp.setVisibility(View.GONE);
            }

            productNo.setText(String.format(productNo.getContext()
                    .getString(R.string.text_auction_item_no), item.getAttachment().getNo()));
            title.setText(item.getAttachment().getTitle());
            price.setText(String.valueOf(item.getAttachment().getPrice()));
        }
    }

    /**
     * Outgoing purchase-notice row: the incoming notice's fields without the avatar, plus the read
     * indicator.
     */
    static class ProductBuyNotifyOutHolder implements AdapterItem<ChatMessage> {
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.productNo)
        TextView productNo;
        @BindView(R.id.timestamp)
        TextView timestamp;
        @BindView(R.id.price)
        TextView price;
        @BindView(R.id.read_indicator)
        View readIndicator;

        private SimpleDateFormat dateFormat;

        public ProductBuyNotifyOutHolder(SimpleDateFormat dateFormat) {
            this.dateFormat = dateFormat;
        }

        @Override
        public int getLayoutResId() {
            return R.layout.list_item_chat_buy_notify_out;
        }

        @Override
        public void bindViews(View root) {
            ButterKnife.bind(this, root);
        }

        @Override
        public void setViews(View root) {

        }

        @Override
        public void handleData(ChatMessage item, int position) {
            if (!item.getId().equals(item.getUuid())) {
                timestamp.setVisibility(View.VISIBLE);
                timestamp.setText(dateFormat.format(new Date(item.getCreateTime())));
            } else {
                timestamp.setVisibility(View.GONE);
            }

            title.setText(item.getAttachment().getTitle());
            productNo.setText(String.format(productNo.getContext()
                    .getString(R.string.text_auction_item_no), item.getAttachment().getNo()));
            price.setText(String.valueOf(item.getAttachment().getPrice()));

            readIndicator.setVisibility(item.getHasRead() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Incoming product row: avatar, title, price and timestamp, with the avatar handled as in the
     * incoming notice row.
     */
    static class ProductInItemHolder implements AdapterItem<ChatMessage> {
        @BindView(R.id.circleView)
        CircleImageView avatar;
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.timestamp)
        TextView timestamp;
        @BindView(R.id.price)
        TextView price;

        private SimpleDateFormat dateFormat;

        public ProductInItemHolder(SimpleDateFormat dateFormat) {
            this.dateFormat = dateFormat;
        }

        @Override
        public int getLayoutResId() {
            return R.layout.list_item_chat_product_in;
        }

        @Override
        public void bindViews(View root) {
            ButterKnife.bind(this, root);
        }

        @Override
        public void setViews(View root) {

        }

        @Override
        public void handleData(ChatMessage item, int position) {
            if (!TextUtils.isEmpty(item.getSender().getImgUrl())) {
                Picasso.with(avatar.getContext())
                        .load(item.getSender().getImgUrl())
                        .placeholder(R.drawable.icon_avatar)
                        .noFade()
                        .into(avatar);
            } else {
                Picasso.with(avatar.getContext()).cancelRequest(avatar);
                avatar.setImageResource(R.drawable.icon_avatar);
            }

            if (!item.getId().equals(item.getUuid())) {
                timestamp.setVisibility(View.VISIBLE);
                timestamp.setText(dateFormat.format(new Date(item.getCreateTime())));
            } else {
                timestamp.setVisibility(View.GONE);
            }

            title.setText(item.getAttachment().getTitle());
            price.setText(String.valueOf(item.getAttachment().getPrice()));
        }
    }

    /**
     * Outgoing photo row. The image loads with a progress placeholder and corners rounded by 8dp,
     * converted to pixels for the device, and the read indicator follows the read state.
     */
    static class MsgPhotoOutItemHolder implements AdapterItem<ChatMessage> {
        @BindView(R.id.timestamp)
        TextView timestamp;
        @BindView(R.id.image)
        public ImageView attachImage;
        @BindView(R.id.read_indicator)
        View readIndicator;

        private SimpleDateFormat dateFormat;

        public MsgPhotoOutItemHolder(SimpleDateFormat dateFormat) {
            this.dateFormat = dateFormat;
        }

        @Override
        public int getLayoutResId() {
            return R.layout.list_item_chat_msg_photo_out;
        }

        @Override
        public void bindViews(View root) {
            ButterKnife.bind(this, root);
        }

        @Override
        public void setViews(View root) {

        }

        @Override
        public void handleData(ChatMessage item, int position) {
            if (!TextUtils.isEmpty(item.getImage())) {
                Picasso.with(attachImage.getContext())
                        .load(item.getImage())
                        .placeholder(R.drawable.progress_anim)
                        .transform(new RoundedTransformation(
                                Utils.convertDpToPx(attachImage.getContext(), 8), 0))
                        .into(attachImage);
            }

            if (!item.getId().equals(item.getUuid())) {
                timestamp.setVisibility(View.VISIBLE);
                timestamp.setText(dateFormat.format(new Date(item.getCreateTime())));
            } else {
                timestamp.setVisibility(View.GONE);
            }

            readIndicator.setVisibility(item.getHasRead() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Incoming photo row: the timestamp rule and avatar handling of the other incoming rows, then
     * the image loaded with rounded corners as in the outgoing photo row.
     */
    static class MsgPhotoInItemHolder implements AdapterItem<ChatMessage> {
        @BindView(R.id.circleView)
        public CircleImageView avatar;
        @BindView(R.id.timestamp)
        public TextView timestamp;
        @BindView(R.id.image)
        public ImageView attachImage;

        private SimpleDateFormat dateFormat;

        public MsgPhotoInItemHolder(SimpleDateFormat dateFormat) {
            this.dateFormat = dateFormat;
        }

        @Override
        public int getLayoutResId() {
            return R.layout.list_item_chat_msg_photo_in;
        }

        @Override
        public void bindViews(View root) {
            ButterKnife.bind(this, root);
        }

        @Override
        public void setViews(View root) {

        }

        @Override
        public void handleData(ChatMessage item, int position) {
            if (!item.getId().equals(item.getUuid())) {
                timestamp.setVisibility(View.VISIBLE);
                timestamp.setText(dateFormat.format(new Date(item.getCreateTime())));
            } else {
                timestamp.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(item.getSender().getImgUrl())) {
                Picasso.with(avatar.getContext())
                        .load(item.getSender().getImgUrl())
                        .placeholder(R.drawable.icon_avatar)
                        .noFade()
                        .into(avatar);
            } else {
                Picasso.with(avatar.getContext()).cancelRequest(avatar);
                avatar.setImageResource(R.drawable.icon_avatar);
            }

            if (!TextUtils.isEmpty(item.getImage())) {
                Picasso.with(attachImage.getContext())
                        .load(item.getImage())
                        .placeholder(R.drawable.progress_anim)
                        .transform(new RoundedTransformation(
                                Utils.convertDpToPx(attachImage.getContext(), 8), 0))
                        .into(attachImage);
            }
        }
    }
}
