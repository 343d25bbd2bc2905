/*
 * Keeps the chat socket and its message streams running while the app is in use, and stops itself
 * after a delay once the app leaves the foreground. Application sends it STAY_ALIVE and
 * PREPARE_TO_STOP start commands; onStartCommand cancels or schedules a delayed stop message
 * through MsgHandler, and starts the streams only while the process is at least STARTED. The
 * streams are RxJava subscriptions on ChatManager that cache incoming messages and rooms, track
 * read receipts, resend undelivered messages after each reconnect and keep authentication up,
 * announcing changes as EventBus events. An AccountLogon event starts the user streams after
 * login, and onDestroy tears every stream down and disconnects.
 */
package com.velririo.clickmoney;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.velririo.clickmoney.event.AccountLogon;
import com.velririo.clickmoney.socket.ChatManager;
import com.velririo.clickmoney.socket.model.ChatMessage;
import com.velririo.clickmoney.socket.model.Room;
import com.velririo.clickmoney.socket.model.event.ChatMessageChanged;
import com.velririo.clickmoney.socket.model.event.ReadMessageChanged;
import com.velririo.clickmoney.socket.model.event.RoomChanged;
import com.velririo.clickmoney.socket.model.response.ChatMessageResponse;
import com.velririo.clickmoney.socket.model.response.ReadMessageEvent;
import com.velririo.clickmoney.util.PrefsHelper;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.observables.GroupedObservable;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * service send/fetch messages on background
 */

public class ChatService extends Service {

    /**
     * The what value of the only Message the handler acts on; handleMessage ignores any other
     * value.
     */
    private static final int MSG_TRY_TO_STOP_SELF = 100;

    /**
     * Delay between a stop request and stopSelf: 30 seconds, i.e. 30000 ms.
     */
    private static final long MILLIS_SERVICE_TIMEOUT =
            TimeUnit.SECONDS.toMillis(30);

    /**
     * Sent when the process leaves the foreground; package-private so Application can build the
     * intent with getLaunchIntent.
     */
    static final String ACTION_NAME_PREPARE_TO_STOP =
            "velririo.chatservice.action.WENT_BACKGROUND";
    /**
     * Sent when the process comes to the foreground; it also cancels any pending stop.
     */
    static final String ACTION_NAME_STAY_ALIVE =
            "velririo.chatservice.action.EXTEND_LIFE";

    /**
     * Collects one subscription per resend pass started by resentUndeliveredMessages; they are
     * released only in onDestroy.
     */
    private CompositeSubscription mSubscriptions;

    /**
     * Each long-lived stream keeps its own field so it can be checked before a restart. A stream
     * is created again only when its field is null or already unsubscribed, so repeated start
     * commands or logons do not stack duplicate streams.
     */
    private Subscription receivingMsgSubscription;
    private Subscription connectionStateSubscription;
    private Subscription receivingReadMsgSubscription;
    private Subscription maintainAuthStateSubscription;
    private Subscription maintainConnectionSubscription;

    /**
     * Created in onCreate, which Android runs before any onStartCommand, so onStartCommand can use
     * it without a null check.
     */
    private Handler mHandler;

    /**
     * The action names the command; setClass makes the intent explicit for this service.
     */
    public static Intent getLaunchIntent(Context context, String action) {
        return new Intent(action).setClass(context, ChatService.class);
    }

    @Override
    public void onCreate() {
        Log.e("magic", "chat service on create");
        super.onCreate();
        mSubscriptions = new CompositeSubscription();
        // ChatManager gets the stored token and user number before any stream is built on it.
        ChatManager.setCurrentAccessToken(PrefsHelper.getAccessToken(getBaseContext()));
        ChatManager.setCurrentUserId(PrefsHelper.getUserNo(getBaseContext()));
        // Registration lets onEvent(AccountLogon) receive logons posted anywhere in the app;
        // onDestroy undoes it.
        EventBus.getDefault().register(this);
        initHandler();
    }

    private void initHandler() {
        mHandler = new MsgHandler(this);
    }

    private void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_TRY_TO_STOP_SELF:
                tryToStopSelf();
                break;
        }
    }

    private void tryToStopSelf() {
        // Reached only if no STAY_ALIVE removed the queued message during the 30 second wait.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        Log.e("magic", "chat service on destroy");
        super.onDestroy();

        EventBus.getDefault().unregister(this);
        // The null checks cover streams that were never started, for example when no user was
        // stored or the app never reached the foreground.
        if (mSubscriptions != null) {
            mSubscriptions.unsubscribe();
        }
        if (receivingMsgSubscription != null) {
            receivingMsgSubscription.unsubscribe();
        }
        if (connectionStateSubscription != null) {
            connectionStateSubscription.unsubscribe();
        }
        if (receivingReadMsgSubscription != null) {
            receivingReadMsgSubscription.unsubscribe();
        }
        if (maintainAuthStateSubscription != null) {
            maintainAuthStateSubscription.unsubscribe();
        }
        if (maintainConnectionSubscription != null) {
            maintainConnectionSubscription.unsubscribe();
        }
        ChatManager.disconnect();
    }

    /**
     * greenrobot EventBus calls methods named onEvent on the thread that posted the event. A logon
     * starts the user streams, but not the connection keeper, which only STAY_ALIVE starts.
     */
    public void onEvent(AccountLogon accountLogon) {
        Log.e("magic", "account logon!");
        initSubscriptions();
    }

    private void initSubscriptions() {
        // With no stored user info nothing is started; a later AccountLogon event or STAY_ALIVE
        // command calls this again.
        if (PrefsHelper.getUserInfo(getBaseContext()) == null) {
            return;
        }
        if (receivingMsgSubscription == null || receivingMsgSubscription.isUnsubscribed()) {
            subscribeReceiveMessage();
        }
        if (connectionStateSubscription == null || connectionStateSubscription.isUnsubscribed()) {
            subscribeConnectionState();
        }
        if (receivingReadMsgSubscription == null || receivingReadMsgSubscription.isUnsubscribed()) {
            subscribeReadMessage();
        }

        if (maintainAuthStateSubscription == null || maintainAuthStateSubscription.isUnsubscribed()) {
            subscribeAuthStateSubscription();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no command and is ignored; START_NOT_STICKY asks the system not to
        // recreate the service after killing it.
        if (intent != null) {
            switch (intent.getAction()) {
                case ACTION_NAME_STAY_ALIVE:
                    // Cancels any stop queued by an earlier PREPARE_TO_STOP. For example, leaving
                    // the app at 0 s queues a stop for 30 s; returning at 10 s removes it, and the
                    // service keeps running.
                    mHandler.removeMessages(MSG_TRY_TO_STOP_SELF);
                    // A STAY_ALIVE that arrives while the process is not started opens nothing and
                    // instead schedules the normal 30 second stop.
                    if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState()
                            .isAtLeast(Lifecycle.State.STARTED)) {
                        Log.e("magic", "make service stay alive");
                        initSubscriptions();
                        if (maintainConnectionSubscription == null
                                || maintainConnectionSubscription.isUnsubscribed()) {
                            subscribeMaintainConnection();
                        }
                    } else {
                        Log.e("magic", "start service but in bg, stop in 3 mins");
                        mHandler.sendEmptyMessageDelayed(MSG_TRY_TO_STOP_SELF, MILLIS_SERVICE_TIMEOUT);
                    }
                    break;
                case ACTION_NAME_PREPARE_TO_STOP:
                    // Removing before sending keeps exactly one stop pending, so repeated
                    // background transitions restart the 30 second wait instead of stacking stops.
                    mHandler.removeMessages(MSG_TRY_TO_STOP_SELF);
                    mHandler.sendEmptyMessageDelayed(MSG_TRY_TO_STOP_SELF, MILLIS_SERVICE_TIMEOUT);
                    Log.e("magic",  "attempt to stop in 30 seconds");
                    break;
            }
        }
        return START_NOT_STICKY;
    }

    private void subscribeMaintainConnection() {
        // Connects and, on any error, waits 3 seconds and subscribes to connect() again, without
        // limit. Each error emits a timer tick, and that tick triggers the resubscription.
        maintainConnectionSubscription = ChatManager.connect()
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> observable) {
                        return observable.flatMap(new Func1<Throwable, Observable<?>>() {
                            @Override
                            public Observable<?> call(Throwable throwable) {
                                return Observable.timer(3, TimeUnit.SECONDS);
                            }
                        });
                    }
                })
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        Log.e("magic", "maintainConnectionSubscription: connected");
                    }
                });
    }

    private void subscribeReceiveMessage() {
        // Once connected, the stream receives message batches and caches each batch. It reduces
        // the batch to one message per room, looks up or fetches each room, caches the room and
        // announces it on the main thread.
        receivingMsgSubscription = ChatManager.checkConnection()
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<Void, Observable<List<ChatMessage>>>() {
                    @Override
                    public Observable<List<ChatMessage>> call(Void aVoid) {
                        return ChatManager.receiveMessages();
                    }
                })
                .flatMap(new Func1<List<ChatMessage>, Observable<List<ChatMessage>>>() {
                    @Override
                    public Observable<List<ChatMessage>> call(List<ChatMessage> chatMessages) {
                        return ChatManager.cacheMessageList(getBaseContext(), chatMessages, null);
                    }
                })
                .flatMap(new Func1<List<ChatMessage>, Observable<ChatMessage>>() {
                    @Override
                    public Observable<ChatMessage> call(List<ChatMessage> chatMessages) {
                        // Reversing in place puts the end of the batch first, so the loop keeps
                        // the last message each room has in the batch; for example, [a1, b1, a2]
                        // becomes [a2, b1, a1] and yields a2 and b1.
                        Collections.reverse(chatMessages);
                        HashSet<String> unreadRoomIds = new HashSet<>();
                        List<ChatMessage> unreadMessages = new ArrayList<>();
                        for (ChatMessage chatMsg : chatMessages) {
                            if (!unreadRoomIds.contains(chatMsg.getRoomId())) {
                                unreadMessages.add(chatMsg);
                                unreadRoomIds.add(chatMsg.getRoomId());
                            }
                        }
                        return Observable.from(unreadMessages);
                    }
                })
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<ChatMessage, Observable<Room>>() {
                    @Override
                    public Observable<Room> call(ChatMessage chatMessage) {
                        Log.e("magic", "received msg room id " + chatMessage.getRoomId());
                        // A room already in the local store is used as is; only unknown rooms cost
                        // a server request.
                        Room localRoom = ChatManager.queryRoomIfExist(
                                getBaseContext(), chatMessage); //if room info exist
                        if (localRoom != null) {
                            return Observable.just(localRoom);
                        }
                        return ChatManager.roomInfo(chatMessage.getRoomId());
                    }
                })
                .subscribeOn(Schedulers.io())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e("magic", "on error " + throwable.getMessage());
                    }
                })
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> observable) {
                        return observable.flatMap(new Func1<Throwable, Observable<?>>() {
                            @Override
                            public Observable<?> call(Throwable throwable) {
                                return Observable.timer(3, TimeUnit.SECONDS);
                            }
                        });
                    }
                })
                .flatMap(new Func1<Room, Observable<Room>>() {
                    @Override
                    public Observable<Room> call(Room room) {
                        Log.e("magic", "insert or update room " + room.getTitle());
                        return ChatManager.cacheRoom(getBaseContext(), room);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Room>() {
                    @Override
                    public void call(Room room) {
                        // Both events go out on the main thread: one for the room's messages and
                        // one for the room list.
                        EventBus.getDefault().post(new ChatMessageChanged(room.getId()));
                        EventBus.getDefault().post(new RoomChanged());
                    }
                });
    }

    private void subscribeConnectionState() {
        // retry() resubscribes at once on every error, with no limit and no delay.
        connectionStateSubscription = ChatManager.observeSocketConnection()
                .observeOn(Schedulers.io())
                .retry()
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isConnected) {
                        Log.e("magic", "ob connection in service, connected? " + isConnected);
                        // Each reconnect starts a resend pass; a false value does nothing.
                        if (isConnected) {
                            resentUndeliveredMessages();
                        }
                    }
                });
    }

    private void resentUndeliveredMessages() {
        Log.e("magic", "redelivering msgs " + Thread.currentThread().getName());
        // Every call adds another subscription to mSubscriptions, and none is removed before
        // onDestroy.
        mSubscriptions.add(ChatManager.getCachedUndeliveredMsgs(getBaseContext())
                .observeOn(Schedulers.io())
                .flatMap(new Func1<List<ChatMessage>, Observable<ChatMessage>>() {
                    @Override
                    public Observable<ChatMessage> call(List<ChatMessage> chatMessages) {
                        return Observable.from(chatMessages);
                    }
                })
                .flatMap(new Func1<ChatMessage, Observable<ChatMessageResponse>>() {
                    @Override
                    public Observable<ChatMessageResponse> call(ChatMessage chatMessage) {
                        Log.e("magic", "resend msg: " + chatMessage.getText() + " uuid " + chatMessage.getUuid());
                        // Each message is sent as a separate request; flatMap lets the responses
                        // arrive in any order.
                        return ChatManager.addMessage(chatMessage);
                    }
                })
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<ChatMessageResponse, Observable<ChatMessage>>() {
                    @Override
                    public Observable<ChatMessage> call(ChatMessageResponse chatMessageResponse) {
                        // The message echoed in the server response is used to mark the local copy
                        // as delivered.
                        return ChatManager.getUpdateLocalMsgDeliverStateObservable(
                                getBaseContext(), chatMessageResponse.message);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .groupBy(new Func1<ChatMessage, String>() {
                    @Override
                    public String call(ChatMessage chatMessage) {
                        return chatMessage == null ? null : chatMessage.getRoomId();
                    }
                })
                .flatMap(new Func1<GroupedObservable<String, ChatMessage>, Observable<ChatMessage>>() {
                    @Override
                    public Observable<ChatMessage> call(GroupedObservable<String, ChatMessage> group) {
                        return group.debounce(100, TimeUnit.MILLISECONDS);
                    }
                })
                .subscribe(new Subscriber<ChatMessage>() {
                    @Override
                    public void onCompleted() {
                        Log.e("magic", "send messages on completed ");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // This pass has no retry, so one failing message ends the whole pass.
                        new Exception(e).printStackTrace();
                    }

                    @Override
                    public void onNext(ChatMessage chatMessage) {
                        Log.e("magic", "send messages on next");
                        if (chatMessage != null) {
                            EventBus.getDefault().post(new ChatMessageChanged(chatMessage.getRoomId()));
                        }
                    }
                }));
    }

    private void subscribeAuthStateSubscription() {
        // Uses the same fixed 3 second, unlimited retry as the other streams.
        maintainAuthStateSubscription = ChatManager.maintainAuthState()
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> observable) {
                        return observable.flatMap(new Func1<Throwable, Observable<?>>() {
                            @Override
                            public Observable<?> call(Throwable throwable) {
                                return Observable.timer(3, TimeUnit.SECONDS);
                            }
                        });
                    }
                })
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        Log.e("magic", "re auth done");
                    }
                });
    }

    private void subscribeReadMessage() {
        // Read receipts follow the same connect-then-listen pattern and the same 3 second
        // unlimited retry as incoming messages.
        receivingReadMsgSubscription = ChatManager.checkConnection()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Func1<Void, Observable<ReadMessageEvent>>() {
                    @Override
                    public Observable<ReadMessageEvent> call(Void aVoid) {
                        return ChatManager.receiveReadMessages();
                    }
                })
                .observeOn(Schedulers.io())
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> observable) {
                        return observable.flatMap(new Func1<Throwable, Observable<?>>() {
                            @Override
                            public Observable<?> call(Throwable throwable) {
                                return Observable.timer(3, TimeUnit.SECONDS);
                            }
                        });
                    }
                })
                .observeOn(Schedulers.io())
                .subscribe(new Subscriber<ReadMessageEvent>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        new Exception(e).printStackTrace();
                    }

                    @Override
                    public void onNext(ReadMessageEvent readMessageEvent) {
                        // Runs on an io thread, so the read cursor is stored off the main thread,
                        // and ReadMessageChanged is posted from that io thread rather than from
                        // the main thread like the message events.
                        ChatManager.updateReadCursorAndReadState(
                                getBaseContext(), readMessageEvent.userId,
                                readMessageEvent.roomId, readMessageEvent.msgTime, readMessageEvent.messageId);
                        EventBus.getDefault().post(new ReadMessageChanged(readMessageEvent.roomId));
                    }
                });
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; only startService commands drive the service.
        return null;
    }

    /**
     * Static with a weak reference, so queued delayed messages do not keep a destroyed service
     * reachable; a message that arrives after the service is collected is dropped. The no-argument
     * Handler constructor binds it to the looper of the creating thread, which is the main thread
     * in onCreate.
     */
    static class MsgHandler extends Handler {
        private WeakReference<ChatService> mService;

        MsgHandler(ChatService service) {
            mService = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            ChatService service = mService.get();
            if (service != null) {
                service.handleMessage(msg);
            }

        }
    }
}
