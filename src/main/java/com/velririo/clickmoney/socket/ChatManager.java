/*
 * Keeps one process-wide socket.io client for the chat service and wraps its connect, authenticate
 * and request/acknowledge calls as RxJava Observables, alongside a greenDAO SQLite cache of rooms,
 * messages, senders, attachments and read cursors. Connection state lives in static fields:
 * connect() and maintainAuthState() change isConnecting and isAuthed as socket events arrive,
 * while checkConnection(), isReady() and observeSocketConnection() only read them. Socket
 * listeners registered per connect attempt or per observer are grouped under a random id in
 * trackingMap, so offAllEventById can detach one group without touching the rest. Server replies
 * arrive through acknowledgement callbacks, are parsed with the shared Gson and turned into onNext
 * or onError, while most cache methods run on the io scheduler.
 */
package com.velririo.clickmoney.socket;

import com.velririo.clickmoney.Constants;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.velririo.clickmoney.model.Base;
import com.velririo.clickmoney.rest.model.response.ListResponse;
import com.velririo.clickmoney.socket.model.BaseModel;
import com.velririo.clickmoney.socket.model.BlockedUser;
import com.velririo.clickmoney.socket.model.ChatMessage;
import com.velririo.clickmoney.socket.model.ChatMessageDao;
import com.velririo.clickmoney.socket.model.ChatUser;
import com.velririo.clickmoney.socket.model.DaoMaster;
import com.velririo.clickmoney.socket.model.DaoSession;
import com.velririo.clickmoney.socket.model.MsgAttachment;
import com.velririo.clickmoney.socket.model.ReadCursor;
import com.velririo.clickmoney.socket.model.Room;
import com.velririo.clickmoney.socket.model.RoomDao;
import com.velririo.clickmoney.socket.model.event.RoomChanged;
import com.velririo.clickmoney.socket.model.response.BlockRoomResponse;
import com.velririo.clickmoney.socket.model.response.ChatMessageResponse;
import com.velririo.clickmoney.socket.model.response.ReadMessageEvent;
import com.velririo.clickmoney.socket.model.response.RoomResponse;
import com.velririo.clickmoney.socket.model.response.UserInfo;
import com.velririo.clickmoney.socket.model.response.UserInfoResponse;
import com.velririo.common.gson.EmptyCheckTypeAdapterFactory;

import de.greenrobot.event.EventBus;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.emitter.Emitter.Listener;

import java.lang.reflect.Type;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Every member is static, so there is one socket, one user id and token, and one pair of state
 * flags per process; instances carry no state of their own.
 */
public class ChatManager {

    /**
     * Evaluated once at class load; initSocket reads it only when it creates the socket.
     */
    private static final String CHAT_URL = Constants.host("chat", "http://messaging.example:3000");

    /**
     * Created lazily by initSocket and never set back to null, so every later initSocket call
     * reuses this same client, even after disconnect().
     */
    private static Socket sSocket;
    /**
     * Sent as "token" in the authenticate request; setCurrentAccessToken ignores empty values, so
     * the last non-empty token stays in use.
     */
    private static String accessToken;
    /**
     * Sent as "id" when authenticating; a change from one non-empty value to another runs
     * handleAccountChanged.
     */
    private static String userId;
    /**
     * True only after the server acknowledged authenticate with status 1; cleared when the socket
     * is created, on disconnect, and on connect errors and timeouts.
     */
    private static AtomicBoolean isAuthed = new AtomicBoolean(false);
    /**
     * Set true only by maintainAuthState's connecting and reconnecting listener, and cleared on
     * connect, reconnect, errors and disconnect; while it is true, connect() and checkConnection()
     * fail at once instead of waiting.
     */
    private static AtomicBoolean isConnecting = new AtomicBoolean(false);
    /**
     * Shared by every reply parser. serializeNulls writes null fields instead of omitting them,
     * and the exclusion strategy skips any field declared directly on BaseModel, in both
     * directions, so only fields declared in other classes such as subclasses are read or written.
     */
    public static Gson gson = new GsonBuilder().serializeNulls()
            .registerTypeAdapterFactory(new EmptyCheckTypeAdapterFactory())
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    return f.getDeclaringClass().equals(BaseModel.class);
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            }).create();

    /**
     * Maps a random UUID per connect attempt or per observer to the event-name-to-listener pairs
     * it registered, so offAllEventById can remove exactly that group; a group holds at most one
     * listener per event name.
     */
    private static ConcurrentHashMap<String, HashMap<String, Listener>> trackingMap = new ConcurrentHashMap<>();

    /**
     * Last total computed by countUnreadMessages as the sum of every cached room's unread column;
     * starts at 0 and changes only when that observable runs and the query returns a row.
     */
    public static int sUnreadMessageCount = 0;

    /**
     * Creates the client only when none exists, and creating it does not connect. Most entry
     * points call this first; leaveRoom and getBlockUsersList do not, so they need the socket to
     * exist already.
     */
    public static void initSocket() {
        if (sSocket == null) {
            try {
                IO.Options options = new IO.Options();
                // Automatic reconnection waits about 1 s before the first retry and backs off to
                // at most 5 s between attempts; each connect attempt gives up after 10 s, which
                // fires EVENT_CONNECT_TIMEOUT.
                options.reconnection = true;
                options.reconnectionDelay = 1000;
                options.reconnectionDelayMax = 5000;
                options.timeout = 10 * 1000;
                sSocket = IO.socket(CHAT_URL, options);
                // A fresh client has never authenticated, so an auth flag left from an earlier
                // socket must not carry over.
                isAuthed.set(false);
            } catch (URISyntaxException e) {
                // A malformed CHAT_URL cannot be recovered here, so it surfaces as an unchecked
                // exception from whichever call first needs the socket.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Runs only when an instance of this class is garbage collected, yet it tears down the shared
     * static socket and every tracked listener group, which affects all callers in the process.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        sSocket.disconnect();
        trackingMap.clear();
        // off() with no arguments removes every listener on the socket, including those not
        // recorded in trackingMap, such as the ones from receiveMessages and receiveReadMessages.
        sSocket.off();
        isAuthed.set(false);
        isConnecting.set(false);
    }

    /**
     * Null or empty tokens are ignored, keeping the previous token; a new token is only used by
     * the next authenticate and does not re-authenticate by itself.
     */
    public static void setCurrentAccessToken(String token) {
        Log.e("magic", "set current access token");
        if (!TextUtils.isEmpty(token)) {
            accessToken = token;
        }
    }

    /**
     * Empty ids are ignored. The first non-empty id is simply stored, a later different id first
     * runs handleAccountChanged and only then replaces userId, and the same id again does nothing.
     */
    public static void setCurrentUserId(String userIdNew) {
        Log.e("magic", "set current user id to: " + userIdNew);
        if (!TextUtils.isEmpty(userIdNew)) {
            if (!userIdNew.equals(userId)) {
                if (!TextUtils.isEmpty(userId)) {
                    Log.e("magic", "id changed ");
                    // Runs while userId still holds the previous id; doAuth reads userId at call
                    // time, so authenticate calls made after this method returns send the new id.
                    handleAccountChanged();
                }
                userId = userIdNew;
            }
        }
    }

    /**
     * Drops the current session and reconnects. Because disconnect() keeps sSocket, initSocket
     * normally reuses the same client, and the plain sSocket.connect() here registers no
     * authenticate step of its own. updateUserToken then uploads the push token once the socket
     * reports authenticated.
     */
    private static void handleAccountChanged() {
        disconnect();
        initSocket();
        sSocket.connect();
        updateUserToken();
    }


    //return false if is still in connecting step
    public static boolean isConnected() {
        // Creates the socket if needed, so it never dereferences null, and reports transport state
        // only; isReady also requires authentication.
        initSocket();
        return sSocket.connected();
    }

    /**
     * Unlike isConnected, this never creates the socket and returns false when none exists; it
     * needs both a live connection and a successful authenticate.
     */
    public static boolean isReady() {
        return sSocket != null && sSocket.connected() && isAuthed.get();
    }

    /**
     * Does nothing until a socket exists. The flags are cleared even when the socket was not
     * connected, but listeners stay attached and sSocket is kept for reuse.
     */
    public static void disconnect() {
        if (sSocket != null) {
            Log.e("magic", "trigger disconnect");
            // While the socket is not connected, including during automatic reconnection attempts,
            // disconnect() is not called on it, so a reconnection already in progress continues.
            if (sSocket.connected()) {
                sSocket.disconnect();
            }
            isAuthed.set(false);
            isConnecting.set(false);
        }
    }

    /**
     * Deferred, so each subscription re-reads the flags. It emits one null and completes once the
     * socket is connected and authenticated, connecting and authenticating first as needed; it
     * errors on connect error, timeout, a rejected authenticate, or when a connection attempt is
     * already marked in progress.
     */
    public static Observable<Void> connect() {
        initSocket();
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {
                // This flag becomes true only through maintainAuthState's connecting listener, so
                // without that observer subscribed this guard does not fire.
                if (isConnecting.get()) {
                    subscriber.onError(new RuntimeException("already connecting"));
                } else {
                    if (sSocket.connected()) {
                        // Already connected, so any leftover in-progress mark is cleared before
                        // deciding whether to authenticate.
                        isConnecting.set(false);
                        Log.e("magic", "is connected, check auth, socket id " + sSocket.id());
                        if (isAuthed.get()) {
                            Log.e("magic", "auth already, proceed");
                            subscriber.onNext(null);
                            subscriber.onCompleted();
                        } else {
                            Log.e("magic", "not auth yet, proceed auth");
                            // doComplete is true here, so the subscriber completes right after the
                            // first successful authenticate.
                            doAuth(subscriber, true);
                        }
                    } else {
                        // A fresh id per attempt keeps these three one-shot listeners apart from
                        // those of other concurrent subscriptions and observers.
                        final String uuid = UUID.randomUUID().toString();
                        HashMap<String, Listener> listenerMap = new HashMap<>();
                        trackingMap.put(uuid, listenerMap);
                        Listener onConnectError = new Listener() {
                            @Override
                            public void call(Object... args) {
                                Log.e("magic", "connect error");
                                // Whichever of the three events fires first removes all three, so
                                // the remaining listeners cannot call onError or doAuth on this
                                // subscriber after it has already terminated.
                                offAllEventById(uuid);
                                subscriber.onError(new RuntimeException("connect error"));
                            }
                        };
                        Listener onConnectTimeout = new Listener() {
                            @Override
                            public void call(Object... args) {
                                Log.e("magic", "connect timeout");
                                offAllEventById(uuid);
                                subscriber.onError(new RuntimeException("connection timeout"));
                            }
                        };
                        Listener onConnect = new Listener() {
                            @Override
                            public void call(Object... args) {
                                Log.e("magic", "on connect");
                                isConnecting.set(false);
                                offAllEventById(uuid);
                                doAuth(subscriber, true);
                            }
                        };
                        listenerMap.put(Socket.EVENT_CONNECT, onConnect);
                        listenerMap.put(Socket.EVENT_CONNECT_TIMEOUT, onConnectTimeout);
                        listenerMap.put(Socket.EVENT_CONNECT_ERROR, onConnectError);
                        // once() would drop only the listener that fired; the other two are
                        // removed through the trackingMap group.
                        sSocket.once(Socket.EVENT_CONNECT, onConnect);
                        sSocket.once(Socket.EVENT_CONNECT_TIMEOUT, onConnectTimeout);
                        sSocket.once(Socket.EVENT_CONNECT_ERROR, onConnectError);
                        Log.e("magic", "do connect");
                        // The listeners are attached before connect() is called, so an early
                        // connect event is not missed.
                        sSocket.connect();
                    }
                }
            }
        });
    }

    /**
     * Read-only counterpart of connect(): it never connects or authenticates. It completes only
     * when the socket is connected and authenticated and otherwise errors with the reason, which
     * lets retry loops such as the one in updateUserToken() wait for readiness.
     */
    public static Observable<Void> checkConnection() {
        initSocket();
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {
                if (isConnecting.get()) {
                    subscriber.onError(new RuntimeException("waiting connecting"));
                } else {
                    if (sSocket.connected()) {
                        Log.e("magic", "is connected, check auth, socket id " + sSocket.id());
                        if (isAuthed.get()) {
                            Log.e("magic", "auth already, proceed");
                            subscriber.onNext(null);
                            subscriber.onCompleted();
                        } else {
                            Log.e("magic", "not auth yet, return error");
                            subscriber.onError(new RuntimeException("not authed"));
                        }
                    } else {
                        subscriber.onError(new RuntimeException("not connected"));
                    }
                }
            }
        });
    }

    /**
     * The group is removed from trackingMap before its listeners are detached, so a second call
     * with the same id finds nothing and does nothing; an unknown id is likewise a no-op.
     */
    private static void offAllEventById(String uuid) {
        HashMap<String, Listener> listenerMap = trackingMap.remove(uuid);
        if (listenerMap != null) {
            for (String eventName : listenerMap.keySet()) {
                sSocket.off(eventName, listenerMap.get(eventName));
            }
        }
    }

    /**
     * Long-lived observer that keeps isAuthed and isConnecting in step with socket lifecycle
     * events and re-authenticates after every automatic reconnect. It emits null after each
     * successful re-authentication, never completes by itself and errors if a re-authentication is
     * rejected. The id and listener map are created when this method is called rather than per
     * subscription, and unsubscribing detaches the whole group.
     */
    public static Observable<Void> maintainAuthState() {
        initSocket();
        final String uuid = UUID.randomUUID().toString();
        final HashMap<String, Listener> listenerMap = new HashMap<>();
        trackingMap.put(uuid, listenerMap);
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {
                Log.e("magic", "maintain auth state called with uuid " + uuid);
                Listener onConnectError = new Listener() {
                    @Override
                    public void call(Object... args) {
                        Log.e("magic", "maintain auth state: connect error");
                        isAuthed.set(false);
                        isConnecting.set(false);
                    }
                };
                Listener onConnectTimeout = new Listener() {
                    @Override
                    public void call(Object... args) {
                        Log.e("magic", "maintain auth state: connect timeout");
                        isAuthed.set(false);
                        isConnecting.set(false);
                    }
                };
                Listener onReconnect = new Listener() {
                    @Override
                    public void call(Object... args) {
                        Log.e("magic", "maintain auth state: on reconnect");
                        // Polls every 500 ms and proceeds on the first tick at which connected()
                        // is true; takeFirst then ends the poll, so authenticate is sent once per
                        // reconnect event.
                        Observable.interval(500, TimeUnit.MILLISECONDS)
                                .takeFirst(new Func1<Long, Boolean>() {
                                    @Override
                                    public Boolean call(Long aLong) {
                                        return sSocket.connected();
                                    }
                                }).subscribe(new Action1<Long>() {
                            @Override
                            public void call(Long aLong) {
                                Log.e("magic", "maintain auth state do auth");
                                isConnecting.set(false);
                                // doComplete is false, so the subscription stays open for later
                                // reconnects and each success sends another onNext.
                                doAuth(subscriber, false);
                            }
                        });
                    }
                };
                Listener onDisconnect = new Listener() {
                    @Override
                    public void call(Object... args) {
                        Log.e("magic", "maintain auth state: disconnect");
                        isAuthed.set(false);
                        isConnecting.set(false);
                    }
                };
                Listener onConnecting = new Listener() {
                    @Override
                    public void call(Object... args) {
                        Log.e("magic", "maintain auth state: connecting");
                        // The only place isConnecting becomes true; the same listener serves both
                        // the first connect attempt and later reconnect attempts.
                        isConnecting.set(true);
                    }
                };
                listenerMap.put(Socket.EVENT_CONNECT_TIMEOUT, onConnectTimeout);
                listenerMap.put(Socket.EVENT_CONNECT_ERROR, onConnectError);
                listenerMap.put(Socket.EVENT_RECONNECT, onReconnect);
                listenerMap.put(Socket.EVENT_DISCONNECT, onDisconnect);
                listenerMap.put(Socket.EVENT_CONNECTING, onConnecting);
                listenerMap.put(Socket.EVENT_RECONNECTING, onConnecting);
                // A failed reconnect attempt and giving up on reconnection reuse the error and
                // timeout listeners, which only clear both flags.
                listenerMap.put(Socket.EVENT_RECONNECT_ERROR, onConnectError);
                listenerMap.put(Socket.EVENT_RECONNECT_FAILED, onConnectTimeout);
                // on() rather than once(), because these listeners must survive any number of
                // disconnect and reconnect cycles until unsubscription.
                sSocket.on(Socket.EVENT_CONNECT_TIMEOUT, onConnectTimeout);
                sSocket.on(Socket.EVENT_CONNECT_ERROR, onConnectError);
                sSocket.on(Socket.EVENT_RECONNECT, onReconnect);
                sSocket.on(Socket.EVENT_DISCONNECT, onDisconnect);
                sSocket.on(Socket.EVENT_CONNECTING, onConnecting);
                sSocket.on(Socket.EVENT_RECONNECTING, onConnecting);
                sSocket.on(Socket.EVENT_RECONNECT_ERROR, onConnectError);
                sSocket.on(Socket.EVENT_RECONNECT_FAILED, onConnectTimeout);
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                Log.e("magic", "observe socket connected un subscribe");
                // Detaches only this observer's listeners; those added by connect() or by other
                // observers stay registered.
                offAllEventById(uuid);
            }
        });
    }

    /**
     * Sends the stored user id and token and waits for the server's acknowledgement. Status 1
     * marks the socket authenticated and emits null, completing only when doComplete is true; any
     * other status errors with the server's reason. If userId or accessToken is still null,
     * JSONObject.put removes that key instead of sending a null value.
     */
    private static void doAuth(final Subscriber<? super Void> subscriber, final boolean doComplete) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", userId);
            json.put("token", accessToken);
            Log.e("magic", "do auth with id: " + userId);
            sSocket.emit("authenticate", json, new Ack() {
                @Override
                public void call(Object... args) {
                    Log.e("magic", "on auth callback, do complete? " + doComplete);
                    Base base = gson.fromJson(args[0].toString(), Base.class);
                    if (base.getStatus() == 1) {
                        isAuthed.set(true);
                        subscriber.onNext(null);
                        if (doComplete) {
                            subscriber.onCompleted();
                        }
                    } else {
                        Log.e("magic", "auth error " + base.getReason());
                        // The server's reason becomes the error message; a null reason yields an
                        // exception with no message.
                        subscriber.onError(new RuntimeException(base.getReason()));
                    }
                }
            });
        } catch (JSONException e) {
            subscriber.onError(e);
        }
    }

    //observe connection
    public static Observable<Boolean> observeSocketConnection() {
        // Reports connection health as booleans: false on each connect error or timeout, and true
        // once after each connect or reconnect as soon as the socket is both connected and
        // authenticated. It never completes, and unsubscribing removes its listeners. As in
        // maintainAuthState, the id and listener group are made per method call.
        initSocket();
        final String uuid = UUID.randomUUID().toString();
        final HashMap<String, Listener> listenerMap = new HashMap<>();
        trackingMap.put(uuid, listenerMap);
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                Log.e("magic", "observe socket connection called with uuid " + uuid);
                Listener onConnectError = new Listener() {
                    @Override
                    public void call(Object... args) {
                        Log.e("magic", "ob connection: connect error");
                        subscriber.onNext(false);
                    }
                };
                Listener onConnectTimeout = new Listener() {
                    @Override
                    public void call(Object... args) {
                        Log.e("magic", "ob connection: connect timeout");
                        subscriber.onNext(false);
                    }
                };
                Listener onReconnect = new Listener() {
                    @Override
                    public void call(Object... args) {
                        Log.e("magic", "ob connection: on reconnect");
                        // This observer never authenticates, so the poll emits true only after
                        // another path, such as doAuth from maintainAuthState or connect(), has
                        // set isAuthed.
                        Observable.interval(500, TimeUnit.MILLISECONDS)
                                .takeFirst(new Func1<Long, Boolean>() {
                                    @Override
                                    public Boolean call(Long aLong) {
                                        return sSocket.connected() && isAuthed.get();
                                    }
                                }).subscribe(new Action1<Long>() {
                            @Override
                            public void call(Long aLong) {
                                subscriber.onNext(true);
                            }
                        });
                    }
                };

                Listener onConnect = new Listener() {
                    @Override
                    public void call(Object... args) {
                        Log.e("magic", "ob connection: on connect");
                        Observable.interval(500, TimeUnit.MILLISECONDS)
                                .takeFirst(new Func1<Long, Boolean>() {
                                    @Override
                                    public Boolean call(Long aLong) {
                                        return sSocket.connected() && isAuthed.get();
                                    }
                                }).subscribe(new Action1<Long>() {
                            @Override
                            public void call(Long aLong) {
                                subscriber.onNext(true);
                            }
                        });
                    }
                };
                // Only these four events are watched, so a disconnect by itself emits nothing
                // here.
                listenerMap.put(Socket.EVENT_CONNECT_TIMEOUT, onConnectTimeout);
                listenerMap.put(Socket.EVENT_CONNECT_ERROR, onConnectError);
                listenerMap.put(Socket.EVENT_RECONNECT, onReconnect);
                listenerMap.put(Socket.EVENT_CONNECT, onConnect);
                sSocket.on(Socket.EVENT_CONNECT_TIMEOUT, onConnectTimeout);
                sSocket.on(Socket.EVENT_CONNECT_ERROR, onConnectError);
                sSocket.on(Socket.EVENT_RECONNECT, onReconnect);
                sSocket.on(Socket.EVENT_CONNECT, onConnect);
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                Log.e("magic", "observe socket connected un subscribe");
                offAllEventById(uuid);
            }
        });
    }

    //region local db
    private static class DBHelper {
        /**
         * Lazily created singleton holding one greenDAO session over the chat database; every
         * cache method below reaches its DAOs through getInstance.
         */
        private final static String DB_NAME = "chat.db";
        private static DBHelper sInstance;
        private DaoSession daoSession;

        /**
         * Only the first call's context is used; later calls return the same helper whatever
         * context they pass.
         */
        public static DBHelper getInstance(Context context) {
            if (sInstance == null) {
                //use app context
                sInstance = new DBHelper(context.getApplicationContext());
            }
            return sInstance;
        }

        private DBHelper(Context context) {
            // greenDAO's DevOpenHelper drops and recreates every table when the schema version
            // increases, so cached chat data does not survive a schema upgrade. The writable
            // database is opened here, on the thread of the first getInstance call.
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, DB_NAME, null);
            SQLiteDatabase db = helper.getWritableDatabase();
            daoSession = new DaoMaster(db).newSession();
        }

        public DaoSession getDaoSession() {
            return daoSession;
        }
    }

    /**
     * Reads all cached rooms, most recently updated first, on the io scheduler, and emits the list
     * once, possibly empty, before completing.
     */
    public static Observable<List<Room>> getCachedRoomList(final Context context) {
        return Observable.create(new Observable.OnSubscribe<List<Room>>() {
            @Override
            public void call(Subscriber<? super List<Room>> subscriber) {
                List<Room> rooms = DBHelper.getInstance(context).getDaoSession().getRoomDao().queryBuilder()
                        .orderDesc(RoomDao.Properties.UpdateTime).list();
                subscriber.onNext(rooms);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Writes one room with its read cursors and last message, then emits the same room object.
     * prepareForInsert runs on each object before it is written, and the read cursors are prepared
     * with the room's id and written in a single transaction.
     */
    public static Observable<Room> cacheRoom(final Context context, final Room room) {
        return Observable.create(new Observable.OnSubscribe<Room>() {
            @Override
            public void call(Subscriber<? super Room> subscriber) {
                room.prepareForInsert();
                DBHelper.getInstance(context).getDaoSession().getRoomDao()
                        .insertOrReplace(room);
                List<ReadCursor> readCursors = room.getReadCursorDirectly();
                if (readCursors != null && !readCursors.isEmpty()) {
                    for (ReadCursor cursor : readCursors) {
                        cursor.prepareForInsert(room.getId());
                    }
                    DBHelper.getInstance(context).getDaoSession().getReadCursorDao()
                            .insertOrReplaceInTx(readCursors);
                }
                // The last message goes through doCacheChatMessage, so its sender and attachment
                // rows are written too.
                if (room.getLastMsgDirectly() != null) {
                    doCacheChatMessage(context, room.getLastMsgDirectly(), room);
                }
                subscriber.onNext(room);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Deletes only the room row by its key; the room's messages and read cursors stay in their
     * tables. The returned Observable comes from greenDAO's rx wrapper and does the delete when
     * subscribed.
     */
    public static Observable<Void> removeCachedRoom(final Context context, final String roomId) {
        return DBHelper.getInstance(context).getDaoSession().getRoomDao().rx().deleteByKey(roomId);
    }

    /**
     * Batch form of cacheRoom for a whole page of rooms: all rooms, all their read cursors and all
     * last messages are written in up to three transactions. A null or empty list writes nothing
     * but still emits null and completes.
     */
    public static Observable<Void> cacheRoomList(final Context context, final List<Room> roomList) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                if (roomList != null && !roomList.isEmpty()) {
                    List<ReadCursor> cursorList = new ArrayList<>();
                    List<ChatMessage> msgList = new ArrayList<>();
                    for (Room room : roomList) {
                        room.prepareForInsert();
                        if (room.getReadCursorDirectly() != null && !room.getReadCursorDirectly().isEmpty()) {
                            // The cursors are added by reference, so preparing them in the loop
                            // below still affects the objects inserted later.
                            cursorList.addAll(room.getReadCursorDirectly());
                            for (ReadCursor readCursor : room.getReadCursorDirectly()) {
                                readCursor.prepareForInsert(room.getId());
                            }
                        }
                        ChatMessage lastMsg = room.getLastMsgDirectly();
                        // Last messages without an id are skipped, and unlike cacheRoom, their
                        // senders and attachments are not written here.
                        if (lastMsg != null && lastMsg.getId() != null) {
                            lastMsg.prepareForInsert(room);
                            msgList.add(lastMsg);
                        }
                    }
                    // Rooms are written only after every room and cursor in the list has been
                    // prepared.
                    DBHelper.getInstance(context).getDaoSession().getRoomDao()
                            .insertOrReplaceInTx(roomList);
                    if (!cursorList.isEmpty()) {
                        DBHelper.getInstance(context).getDaoSession().getReadCursorDao()
                                .insertOrReplaceInTx(cursorList);
                    }
                    if (!msgList.isEmpty()) {
                        DBHelper.getInstance(context).getDaoSession().getChatMessageDao()
                                .insertOrReplaceInTx(msgList);
                    }
                }
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Runs synchronously on the caller's thread. For a cached room, the returned room gets this
     * message as its last message, the message's time as update time and a fresh unread count;
     * these changes stay in memory and are not saved. An uncached room returns null.
     */
    public static Room queryRoomIfExist(final Context context, final ChatMessage lastMsg) {
        Room room = DBHelper.getInstance(context).getDaoSession().getRoomDao().load(lastMsg.getRoomId());
        if (room != null) {
            room.setLastMsg(lastMsg);
            room.setUpdateTime(lastMsg.getCreateTime());
            // Counts unread messages from this message's sender in the room; for example, three
            // cached messages from that sender with one already read give 2.
            room.setUnread(countUnreadByMsg(context, lastMsg.getRoomId(), lastMsg.getSender().getId()));
        }
        return room;
    }

    /**
     * Counts rows in the room from the given sender whose HasRead is not true.
     */
    private static int countUnreadByMsg(Context context, String roomId, String chatUserId) {
        return (int) DBHelper.getInstance(context).getDaoSession().getChatMessageDao().queryBuilder()
                .where(ChatMessageDao.Properties.RoomId.eq(roomId),
                        ChatMessageDao.Properties.ChatUserId.eq(chatUserId),
                        ChatMessageDao.Properties.HasRead.notEq(true))
                .count();
    }

    /**
     * Synchronous bookkeeping after messages were read: moves the existing read cursor, zeroes the
     * room's unread count and flags earlier messages as read. The userId parameter shadows the
     * static field of the same name.
     */
    public static void updateReadCursorAndReadState(Context context, String userId, String roomId, long time, String msgId) {
        String cursorId = ReadCursor.genId(userId, roomId);
        ReadCursor readCursor = DBHelper.getInstance(context).getDaoSession().getReadCursorDao().load(cursorId);
        // An existing cursor is updated in place; when none is cached, none is created.
        if (readCursor != null) {
            readCursor.setMsgTime(time);
            readCursor.setReadMsgId(msgId);
            DBHelper.getInstance(context).getDaoSession().getReadCursorDao().update(readCursor);
        }
        Room room = DBHelper.getInstance(context).getDaoSession().getRoomDao().load(roomId);
        // The room is reset and saved only when cached; a missing room is logged and the message
        // pass below still runs.
        if (room != null) {
            room.resetUnread();
            room.update();
        } else {
            Log.e("magic", "********updateReadCursorAndReadState: room id null " + roomId);
        }
        //update to read
        List<ChatMessage> chatMessages = DBHelper.getInstance(context).getDaoSession().getChatMessageDao().queryBuilder()
                .where(ChatMessageDao.Properties.RoomId.eq(roomId), ChatMessageDao.Properties.ChatUserId.notEq(userId), ChatMessageDao.Properties.HasRead.eq(false))
                .list();
        // Only unread messages in the room not sent by userId were loaded. Each is marked read
        // only when created at or before time: with time 100, a message at 90 becomes read and one
        // at 120 stays unread.
        if (chatMessages != null && !chatMessages.isEmpty()) {
            for (ChatMessage message : chatMessages) {
                message.setHasRead(message.getCreateTime() <= time);
                Log.e("magic", "set msg: " + message.getText() + " to read");
            }
        }
        // Every message from the pass is written back in one transaction, including those whose
        // flag stayed false.
        DBHelper.getInstance(context).getDaoSession().getChatMessageDao().updateInTx(chatMessages);
    }

    /**
     * Synchronous, on the caller's thread. Writes the message prepared for the given room, then
     * its sender, then its attachment when present, each with insertOrReplace so an existing row
     * with the same key is overwritten.
     */
    public static void doCacheChatMessage(Context context, ChatMessage msg, Room room) {
        msg.prepareForInsert(room);
        DBHelper.getInstance(context).getDaoSession().getChatMessageDao()
                .insertOrReplaceInTx(msg);
        DBHelper.getInstance(context).getDaoSession()
                .insertOrReplace(msg.getSenderDirectly());
        if (msg.getAttachmentDirectly() != null) {
            DBHelper.getInstance(context).getDaoSession()
                    .insertOrReplace(msg.getAttachmentDirectly());
        }
    }

    /**
     * Writes a page of messages together with their senders and attachments, then emits the same
     * list. Attachments are stored only when their number is non-empty, and senders are collected
     * per message, so a repeated sender just replaces the same row.
     */
    public static Observable<List<ChatMessage>> cacheMessageList(final Context context, final List<ChatMessage> itemList, final Room room) {
        return Observable.create(new Observable.OnSubscribe<List<ChatMessage>>() {
            @Override
            public void call(Subscriber<? super List<ChatMessage>> subscriber) {
                List<ChatUser> users = new ArrayList<>();
                List<MsgAttachment> attachmentList = new ArrayList<>();
                for (ChatMessage msg : itemList) {
                    msg.prepareForInsert(room);
                    users.add(msg.getSenderDirectly());
                    if (msg.getAttachmentDirectly() != null && !TextUtils.isEmpty(msg.getAttachmentDirectly().getNo())) {
                        attachmentList.add(msg.getAttachmentDirectly());
                    }
                }
                DBHelper.getInstance(context).getDaoSession().getChatMessageDao()
                        .insertOrReplaceInTx(itemList);
                if (!users.isEmpty()) {
                    DBHelper.getInstance(context).getDaoSession().getChatUserDao()
                            .insertOrReplaceInTx(users);
                }
                if (!attachmentList.isEmpty()) {
                    DBHelper.getInstance(context).getDaoSession().getMsgAttachmentDao()
                            .insertOrReplaceInTx(attachmentList);
                }
                // observeOn only changes the thread on which onNext and onCompleted are delivered;
                // the inserts above run on whichever thread subscribes.
                subscriber.onNext(itemList);
                subscriber.onCompleted();
            }
        }).observeOn(Schedulers.io());
    }

    /**
     * Cached messages of one room, newest first, read on the io scheduler.
     */
    public static Observable<List<ChatMessage>> getCachedMessageList(final Context context, final String roomId) {
        return Observable.create(new Observable.OnSubscribe<List<ChatMessage>>() {
            @Override
            public void call(Subscriber<? super List<ChatMessage>> subscriber) {
                List<ChatMessage> msgList = DBHelper.getInstance(context).getDaoSession().getChatMessageDao().queryBuilder()
                        .where(ChatMessageDao.Properties.RoomId.eq(roomId))
                        .orderDesc(ChatMessageDao.Properties.CreateTime)
                        .list();
                subscriber.onNext(msgList);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Returns every cached message that still carries a uuid, across all rooms, oldest first.
     * getUpdateLocalMsgDeliverStateObservable clears the uuid when a delivered copy replaces the
     * pending one, which takes that message out of this list.
     */
    public static Observable<List<ChatMessage>> getCachedUndeliveredMsgs(final Context context) {
        return Observable.create(new Observable.OnSubscribe<List<ChatMessage>>() {
            @Override
            public void call(Subscriber<? super List<ChatMessage>> subscriber) {
                List<ChatMessage> msgList = DBHelper.getInstance(context).getDaoSession().getChatMessageDao().queryBuilder()
                        .where(ChatMessageDao.Properties.Uuid.isNotNull())
                        .orderAsc(ChatMessageDao.Properties.CreateTime)
                        .list();
                subscriber.onNext(msgList);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Sums the unread column over every cached room, stores the total in sUnreadMessageCount and
     * emits it once. Any exception is only printed, so a failed query completes without emitting a
     * value.
     */
    public static Observable<Integer> countUnreadMessages(final Context context) {
        return Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                Cursor cursor = null;
                try {
                    // The column name comes from RoomDao's generated properties, while the table
                    // name ROOM is written literally in the SQL.
                    cursor = DBHelper.getInstance(context).getDaoSession().getDatabase()
                            .rawQuery("SELECT sum(" + RoomDao.Properties.Unread.columnName + ") FROM ROOM", null);

                    if (cursor != null && cursor.moveToFirst()) {
                        sUnreadMessageCount = cursor.getInt(0);
                        subscriber.onNext(sUnreadMessageCount);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        // Closed in finally so the cursor is released on both the success and the
                        // exception path.
                        cursor.close();
                    }
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io());
    }
    //endregion

    //region socket api
    public static Observable<ListResponse<Room>> getRoomList(final long timeStamp) {
        // Sends the timestamp on "roomList" and, on status 1, emits the parsed page and completes;
        // any other status errors with the server's reason. No scheduler is applied: the emit runs
        // on the subscribing thread and the reply arrives on the socket client's event thread.
        initSocket();
        return Observable.create(new Observable.OnSubscribe<ListResponse<Room>>() {
            @Override
            public void call(final Subscriber<? super ListResponse<Room>> subscriber) {
                JSONObject json = new JSONObject();
                try {
                    json.put("timeStamp", timeStamp);
                    Log.e("magic", "emit get room list");
                    sSocket.emit("roomList", json, new Ack() {
                        @Override
                        public void call(Object... args) {
                            Log.e("magic", "get room list response " + args[0]);
                            // The TypeToken keeps the generic element type at runtime, so Gson
                            // builds Room objects instead of plain maps.
                            ListResponse<Room> response = gson.fromJson(args[0].toString(), new TypeToken<ListResponse<Room>>() {
                            }.getType());
                            if (response.getStatus() == 1) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(new RuntimeException(response.getReason()));
                            }
                        }
                    });
                } catch (JSONException e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * Sends targetUserId on "joinRoom" and, on status 1, emits the room object carried in the
     * reply.
     */
    public static Observable<Room> joinRoom(final String targetUserId) {
        initSocket();
        return Observable.create(
                new Observable.OnSubscribe<Room>() {
                    @Override
                    public void call(
                            final Subscriber<? super Room> subscriber) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("userId", targetUserId);
                            sSocket.emit("joinRoom", json, new Ack() {
                                @Override
                                public void call(Object... args) {
                                    Log.e("magic", "join room response " + args[0].toString());
                                    RoomResponse response = gson.fromJson(args[0].toString(), RoomResponse.class);
                                    // Status 1 is the success code for most replies parsed here;
                                    // leaveRoom, getUserInfo and updateUserToken use success()
                                    // instead, and blockUserApi also accepts -1.
                                    if (response.getStatus() == 1) {
                                        subscriber.onNext(response.room);
                                        subscriber.onCompleted();
                                    } else {
                                        subscriber.onError(new RuntimeException(response.getReason()));
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            subscriber.onError(e);
                        }
                    }
                }
        );
    }

    /**
     * Leaves a room by id. Success is judged by Base.success() rather than status 1, and
     * initSocket is not called, so sSocket must already exist when this is subscribed.
     */
    public static Observable<Void> leaveRoom(final String roomId) {
        return Observable.create(
                new Observable.OnSubscribe<Void>() {
                    @Override
                    public void call(
                            final Subscriber<? super Void> subscriber) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("roomId", roomId);
                            sSocket.emit("leaveRoom", json, new Ack() {
                                @Override
                                public void call(Object... args) {
                                    Base response = gson.fromJson(args[0].toString(), Base.class);
                                    if (response.success()) {
                                        subscriber.onNext(null);
                                        subscriber.onCompleted();
                                    } else {
                                        subscriber.onError(new RuntimeException(response.getReason()));
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            subscriber.onError(e);
                        }
                    }
                }
        );
    }

    /**
     * Package-private socket call behind doBlockUser; isBlock chooses the blockUser or unblockUser
     * event. Status 1 and status -1 are both accepted and emit the room id from the reply, which
     * may be null or empty, while other statuses error with the reason. subscribeOn places the
     * emit on the Android main thread.
     */
    static Observable<String> blockUserApi(final String targetUserId, final boolean isBlock) {
        initSocket();
        return Observable.create(
                new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(
                            final Subscriber<? super String> subscriber) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("userId", targetUserId);
                            sSocket.emit(isBlock ? "blockUser" : "unblockUser", json, new Ack() {
                                @Override
                                public void call(Object... args) {
                                    BlockRoomResponse response = gson.fromJson(args[0].toString(), BlockRoomResponse.class);
                                    if (response.getStatus() == 1 || response.getStatus() == -1) {
                                        subscriber.onNext(response.roomId);
                                        subscriber.onCompleted();
                                    } else {
                                        subscriber.onError(new RuntimeException(response.getReason()));
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            subscriber.onError(e);
                        }
                    }
                }
        ).subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Calls the block API, loads the room it names from the cache and stores the new blocked flag
     * there. The subscribeOn(main thread) inside blockUserApi is nearest the source, so the emit
     * still starts on the main thread and the later subscribeOn calls do not move it. Emits one
     * null and completes, even when the room is not cached.
     */
    public static Observable<Void> doBlockUser(Context context, String targetUserId, boolean isBlock) {
        return blockUserApi(targetUserId, isBlock)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<Room>>() {
                    @Override
                    public Observable<Room> call(String roomId) {
                        // An empty room id ends the chain with a NullPointerException as its
                        // error, so no cache update happens.
                        if (!TextUtils.isEmpty(roomId)) {
                            return DBHelper.getInstance(context).getDaoSession().getRoomDao().rx().load(roomId);
                        } else {
                            return Observable.error(new NullPointerException("room id is null"));
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Room, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(final Room room) {
                        return Observable.create(new Observable.OnSubscribe<Void>() {
                            @Override
                            public void call(Subscriber<? super Void> subscriber) {
                                // A room missing from the cache leaves nothing to update, and the
                                // chain still completes normally.
                                if (room != null) {
                                    room.setIsBlocked(isBlock);
                                    room.update();
                                }
                                subscriber.onNext(null);
                                subscriber.onCompleted();
                            }
                        });
                    }
                });
    }

    /**
     * Requests a page of blocked users starting at offset on "blackList" and emits the parsed list
     * on status 1. Like leaveRoom, it does not call initSocket.
     */
    public static Observable<ListResponse<BlockedUser>> getBlockUsersList(final int offset) {
        return Observable.create(
                new Observable.OnSubscribe<ListResponse<BlockedUser>>() {
                    @Override
                    public void call(
                            final Subscriber<? super ListResponse<BlockedUser>> subscriber) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("offset", offset);
                            sSocket.emit("blackList", json, new Ack() {
                                @Override
                                public void call(Object... args) {
                                    ListResponse<BlockedUser> response = gson.fromJson(args[0].toString(), new TypeToken<ListResponse<BlockedUser>>() {
                                    }.getType());
                                    if (response.getStatus() == 1) {
                                        subscriber.onNext(response);
                                        subscriber.onCompleted();
                                    } else {
                                        subscriber.onError(new RuntimeException(response.getReason()));
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            subscriber.onError(e);
                        }
                    }
                }
        );
    }


    /**
     * Fetches one room's details from the server; subscription, and so the emit, happens on the io
     * scheduler, while the reply arrives through the socket's acknowledgement callback.
     */
    public static Observable<Room> roomInfo(final String roomId) {
        initSocket();
        return Observable.create(
                new Observable.OnSubscribe<Room>() {
                    @Override
                    public void call(
                            final Subscriber<? super Room> subscriber) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("roomId", roomId);
                            sSocket.emit("roomInfo", json, new Ack() {
                                @Override
                                public void call(Object... args) {
                                    Log.e("magic", "room info response " + args[0].toString());
                                    RoomResponse response = gson.fromJson(args[0].toString(), RoomResponse.class);
                                    if (response.getStatus() == 1) {
                                        subscriber.onNext(response.room);
                                        subscriber.onCompleted();
                                    } else {
                                        subscriber.onError(new RuntimeException(response.getReason()));
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            subscriber.onError(e);
                        }
                    }
                }
        ).subscribeOn(Schedulers.io());
    }

    /**
     * Requests history for a room. A non-empty mostRecentMsgId wins and is sent as messageId with
     * after set to false; otherwise a non-empty mostOldMsgId is sent with after set to true; with
     * neither, only roomId is sent. For example, ids "a" and "b" send messageId "a" with after
     * false.
     */
    public static Observable<ListResponse<ChatMessage>> getMessageHistory(final String roomId, final String mostRecentMsgId, final String mostOldMsgId) {
        initSocket();
        return Observable.create(
                new Observable.OnSubscribe<ListResponse<ChatMessage>>() {
                    @Override
                    public void call(
                            final Subscriber<? super ListResponse<ChatMessage>> subscriber) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("roomId", roomId);
                            if (!TextUtils.isEmpty(mostRecentMsgId)) {
                                json.put("messageId", mostRecentMsgId);
                                json.put("after", false);
                            } else if (!TextUtils.isEmpty(mostOldMsgId)) {
                                json.put("messageId", mostOldMsgId);
                                json.put("after", true);
                            }
                            Log.e("magic", "get history message");
                            sSocket.emit("historyMessages", json, new Ack() {
                                @Override
                                public void call(Object... args) {
                                    Log.e("magic", "get history msg response " + args[0]);
                                    ListResponse<ChatMessage> response = gson.fromJson(args[0].toString(), new TypeToken<ListResponse<ChatMessage>>() {
                                    }.getType());
                                    if (response.getStatus() == 1) {
                                        subscriber.onNext(response);
                                        subscriber.onCompleted();
                                    } else {
                                        subscriber.onError(new RuntimeException(response.getReason()));
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            subscriber.onError(e);
                        }
                    }
                }
        );
    }

    /**
     * Sends a chat message on "message" and emits the server's response on status 1. Empty text,
     * image and uuid are left out of the payload rather than sent empty. The uuid, together with
     * the room id, is what getUpdateLocalMsgDeliverStateObservable later matches to find the
     * pending local copy.
     */
    public static Observable<ChatMessageResponse> addMessage(final ChatMessage msg) {
        initSocket();
        return Observable.create(
                new Observable.OnSubscribe<ChatMessageResponse>() {
                    @Override
                    public void call(
                            final Subscriber<? super ChatMessageResponse> subscriber) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("roomId", msg.getRoomId());
                            if (!TextUtils.isEmpty(msg.getText())) {
                                json.put("text", msg.getText());
                            }
                            if (!TextUtils.isEmpty(msg.getImage())) {
                                json.put("image", msg.getImage());
                            }
                            if (!TextUtils.isEmpty(msg.getUuid())) {
                                json.put("uuid", msg.getUuid());
                            }
                            // The attachment goes along only when present and not empty by its own
                            // isEmpty check; type, title, no and price are copied one by one into
                            // a nested object.
                            if (msg.getAttachmentDirectly() != null && !msg.getAttachmentDirectly().isEmpty()) {
                                JSONObject attachmentJson = new JSONObject();
                                attachmentJson.put("type", msg.getAttachmentDirectly().getType());
                                attachmentJson.put("title", msg.getAttachmentDirectly().getTitle());
                                attachmentJson.put("no", msg.getAttachmentDirectly().getNo());
                                attachmentJson.put("price", msg.getAttachmentDirectly().getPrice());
                                json.put("attachment", attachmentJson);
                            }
                            Log.e("magic", "emit add message " + sSocket.connected());
                            sSocket.emit("message", json, new Ack() {
                                @Override
                                public void call(Object... args) {
                                    Log.e("magic", "add message response " + args[0]);
                                    ChatMessageResponse response = gson.fromJson(args[0].toString(), ChatMessageResponse.class);
                                    if (response.getStatus() == 1) {
                                        subscriber.onNext(response);
                                        subscriber.onCompleted();
                                    } else {
                                        subscriber.onError(new RuntimeException(response.getReason()));
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            subscriber.onError(e);
                        }
                    }
                }
        );
    }

    /**
     * Streams each batch pushed on the "messages" event: the batch is acknowledged to the server
     * by id and then emitted. A new socket listener is registered per subscription, and the
     * observable never completes.
     */
    public static Observable<List<ChatMessage>> receiveMessages() {
        initSocket();
        return Observable.create(new Observable.OnSubscribe<List<ChatMessage>>() {
            @Override
            public void call(final Subscriber<? super List<ChatMessage>> subscriber) {
                sSocket.on("messages", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        // Unsubscription is noticed only when the next batch arrives: the listener
                        // then removes itself, and that batch is neither acknowledged nor emitted.
                        if (subscriber.isUnsubscribed()) {
                            sSocket.off("messages", this);
                        } else {
                            Type listType = new TypeToken<ArrayList<ChatMessage>>() {
                            }.getType();
                            Log.e("magic", "received msgs " + args[0].toString());
                            // Parsed with the shared Gson, so any BaseModel fields present in the
                            // payload are skipped.
                            List<ChatMessage> messages = gson.fromJson(args[0].toString(), listType);
                            List<String> receivedIds = new ArrayList<>(messages.size());
                            for (ChatMessage message : messages) {
                                receivedIds.add(message.getId());
                            }
                            // The acknowledgement is sent before onNext, so the server is told of
                            // receipt before subscribers cache or show the messages.
                            emitMessagesAck(receivedIds);
                            subscriber.onNext(messages);
                        }
                    }
                });
            }
        });
    }

    /**
     * Fire-and-forget: the ids go as a JSON array under messagesId with no acknowledgement
     * callback, so nothing confirms that the server received them, and a JSON error is only
     * printed.
     */
    private static void emitMessagesAck(List<String> messageIds) {
        try {
            JSONObject json = new JSONObject();
            json.put("messagesId", new JSONArray(messageIds));
            sSocket.emit("messagesAck", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts a new message, makes it the last message of its cached room, moves the room's update
     * time to the message's time and posts RoomChanged on the default EventBus. It runs on the
     * subscribing thread and emits the message even when no room is cached.
     */
    public static Observable<ChatMessage> getInsertMsgObservable(final Context context, final ChatMessage msg) {
        return Observable.create(new Observable.OnSubscribe<ChatMessage>() {
            @Override
            public void call(Subscriber<? super ChatMessage> subscriber) {
                //insert chat message
                DBHelper.getInstance(context).getDaoSession().getChatMessageDao().insertInTx(msg);
                //update room
                Room room = DBHelper.getInstance(context).getDaoSession().getRoomDao().load(msg.getRoomId());
                if (room != null) {
                    room.setLastMsg(msg);
                    room.setUpdateTime(msg.getCreateTime());
                    room.update();
                    // RoomChanged is posted only when a cached room was actually updated.
                    EventBus.getDefault().post(new RoomChanged());
                } else {
                    Log.e("magic", "*******room null when insert msg");
                }
                subscriber.onNext(msg);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Matches on room id and uuid; greenDAO's unique() throws when more than one row matches.
     * Without a match nothing is written, but msg is still emitted.
     */
    public static Observable<ChatMessage> getUpdateLocalMsgDeliverStateObservable(final Context context, final ChatMessage msg) {
        return Observable.create(new Observable.OnSubscribe<ChatMessage>() {
            @Override
            public void call(Subscriber<? super ChatMessage> subscriber) {
                //replace the pending local copy with the delivered message
                ChatMessage existMsg = DBHelper.getInstance(context).getDaoSession().getChatMessageDao().queryBuilder()
                        .where(ChatMessageDao.Properties.RoomId.eq(msg.getRoomId()), ChatMessageDao.Properties.Uuid.eq(msg.getUuid()))
                        .unique();
                if (existMsg != null) {
                    existMsg.delete();
                    // Clearing the uuid keeps the stored message out of getCachedUndeliveredMsgs;
                    // prepareForInsert receives null here instead of a room.
                    msg.setUuid(null);
                    msg.prepareForInsert(null);
                    DBHelper.getInstance(context).getDaoSession().getChatMessageDao().insertOrReplace(msg);
                }
                subscriber.onNext(msg);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Room id last passed to setCurrentRoomId; null until set or after null is passed.
     */
    private static String currentRoomId = null;

    public static void setCurrentRoomId(String roomId) {
        Log.e("magic", "set current room id " + roomId);
        currentRoomId = roomId;
    }

    /**
     * Compares against that id and returns false while it is null; the argument itself must not be
     * null.
     */
    public static boolean isInCurrentRoom(String roomId) {
        return roomId.equals(currentRoomId);
    }

    /**
     * Reports a read position on "readMessage" with roomId, messageId and msgTime. Nothing is
     * returned to the caller: the reply is only logged, and JSON errors are printed.
     */
    public static void emitReadMessageEvent(String roomId, String messageId, long msgTime) {
        initSocket();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("roomId", roomId);
            jsonObject.put("messageId", messageId);
            jsonObject.put("msgTime", msgTime);
            sSocket.emit("readMessage", jsonObject, new Ack() {
                @Override
                public void call(Object... args) {
                    Base base = gson.fromJson(args[0].toString(), Base.class);
                    if (base.getStatus() == 1) {
                        Log.e("magic", "read message success");
                    } else {
                        Log.e("magic", "read message error " + base.getReason());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Streams read notices pushed on "readMessage", parsed into ReadMessageEvent, with one
     * listener per subscription. Like receiveMessages, it never completes and detaches itself only
     * on the first event after unsubscription.
     */
    public static Observable<ReadMessageEvent> receiveReadMessages() {
        initSocket();
        return Observable.create(new Observable.OnSubscribe<ReadMessageEvent>() {
            @Override
            public void call(final Subscriber<? super ReadMessageEvent> subscriber) {
                sSocket.on("readMessage", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        if (subscriber.isUnsubscribed()) {
                            sSocket.off("readMessage", this);
                        } else {
                            Log.e("magic", "received read msg " + args[0].toString());
                            ReadMessageEvent event = gson.fromJson(args[0].toString(), ReadMessageEvent.class);
                            subscriber.onNext(event);
                        }
                    }
                });
            }
        });
    }


    /**
     * Sends the given number under the userId key on "userInfo" and emits the info object from the
     * reply. A null reply, a failed reply and a JSON error all end in a RuntimeException without a
     * message.
     */
    public static Observable<UserInfo> getUserInfo(String userNo) {
        initSocket();
        return Observable.create(
                new Observable.OnSubscribe<UserInfo>() {
                    @Override
                    public void call(
                            final Subscriber<? super UserInfo> subscriber) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("userId", userNo);
                            sSocket.emit("userInfo", json, new Ack() {
                                @Override
                                public void call(Object... args) {
                                    UserInfoResponse response = gson.fromJson(args[0].toString(), UserInfoResponse.class);
                                    if (response != null && response.success()) {
                                        subscriber.onNext(response.info);
                                        subscriber.onCompleted();
                                    } else {
                                        subscriber.onError(new RuntimeException());
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            subscriber.onError(new RuntimeException());
                        }
                    }
                }
        );
    }

    /**
     * Uploads a push token on "UpdateUserToken". It completes on success, errors with the server's
     * reason on failure, and errors with a message-less RuntimeException when the reply parses to
     * null or the payload cannot be built.
     */
    public static Observable<Void> updateUserToken(String token) {
        initSocket();
        return Observable.create(
                new Observable.OnSubscribe<Void>() {
                    @Override
                    public void call(
                            final Subscriber<? super Void> subscriber) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("token", token);
                            sSocket.emit("UpdateUserToken", json, new Ack() {
                                @Override
                                public void call(Object... args) {
                                    Base response = gson.fromJson(args[0].toString(), Base.class);
                                    if (response != null) {
                                        if (response.success()) {
                                            subscriber.onNext(null);
                                            subscriber.onCompleted();
                                        } else {
                                            Log.e("magic", "error " + response.getReason());
                                            subscriber.onError(new RuntimeException(response.getReason()));
                                        }
                                    } else {
                                        subscriber.onError(new RuntimeException());
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            subscriber.onError(new RuntimeException());
                        }
                    }
                }
        );
    }

    /**
     * Fetches the Firebase instance token and, when it is non-empty, sends it once the socket is
     * authenticated. Only a success listener is attached, so a failed token fetch leads to
     * nothing.
     */
    private static void updateUserToken() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(instanceIdResult -> {
            String token = instanceIdResult.getToken();
            if (!TextUtils.isEmpty(token)) {
                // Every error, whether from checkConnection or from the upload, is retried after 3
                // seconds with no limit, so the chain keeps waiting until the socket is connected
                // and authenticated and the server accepts the token.
                checkConnection().subscribeOn(Schedulers.io())
                        .flatMap(v -> updateUserToken(token))
                        .retryWhen(observable -> observable.flatMap((Func1<Throwable, Observable<?>>) throwable -> Observable.timer(3, TimeUnit.SECONDS)))
                        .subscribe(v -> {
                            Log.e("magic", "account changed: update token to chat server success");
                        });
            }
        });
    }


    //endregion
}
