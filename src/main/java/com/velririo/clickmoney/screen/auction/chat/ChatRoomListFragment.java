/*
 * The list always shows the local room cache. queryLocalContent reads it at start, after each
 * RoomChanged event, after each server refresh and after a room is left. A server refresh waits
 * for the chat connection, retrying every three seconds. It then fetches the rooms, records who
 * the other member of each room is in peers, and writes the rooms to the cache before re-reading
 * it. A tap needs that other member's user no. to open the chat, and getPeer supplies it from
 * peers or from the last message. Leaving a room first tells the server, then drops the room from
 * the cache, then reloads.
 */
package com.velririo.clickmoney.screen.auction.chat;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.rest.model.response.ListResponse;
import com.velririo.clickmoney.socket.ChatManager;
import com.velririo.clickmoney.socket.model.ChatMessage;
import com.velririo.clickmoney.socket.model.ReadCursor;
import com.velririo.clickmoney.socket.model.Room;
import com.velririo.clickmoney.socket.model.event.RoomChanged;
import com.velririo.clickmoney.util.CommonUtils;
import com.velririo.clickmoney.util.PrefsHelper;
import com.velririo.common.AdapterItem;
import com.velririo.common.CachedRecyclerViewFragment;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * The user's chat rooms, latest first: the cached rooms at once, then the server's room list,
 * which is cached and shown in turn. A tap opens the chat with the room's other member; a long
 * press offers to leave the room.
 */
public class ChatRoomListFragment extends CachedRecyclerViewFragment<Room, ListResponse<Room>> {

    /**
     * Room id -> the other member's user no., taken from the read cursors the server sends with
     * each room (the cached rooms don't keep them).
     */
    private final Map<String, String> peers = new HashMap<>();
    /**
     * Read from prefs in initValues; compared with cursor user ids and last-message senders to
     * tell the user apart from the other member.
     */
    private String myUserNo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so RoomChanged events reach this fragment
        // for as long as it exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.base_recyclerview, container, false);
        setupContentReference(root);
        return root;
    }

    @Override
    protected void initValues(Bundle savedInstanceState) {
        super.initValues(savedInstanceState);
        // This is set before the first query and before any server answer reaches cacheItemList,
        // which compares against it.
        myUserNo = PrefsHelper.getUserNo(getActivity());
        queryLocalContent();
    }

    /**
     * Unread counts and last messages change while the list is open (ChatService, the chat screen).
     */
    public void onEventMainThread(RoomChanged event) {
        // Only the cache is re-read here; no request goes to the server.
        queryLocalContent();
    }

    @Override
    protected Observable<List<Room>> getCachedListResponse() {
        return ChatManager.getCachedRoomList(getActivity());
    }

    @Override
    protected Observable<ListResponse<Room>> getListResponse(int page) {
        // Each connection error is mapped to a three-second timer whose emission resubscribes,
        // with no cap. If the link is down for 10 s, checks run at about 0, 3, 6, 9 and 12 s, and
        // the room list is fetched after the check at 12 s.
        return ChatManager.checkConnection()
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
                .flatMap(new Func1<Void, Observable<ListResponse<Room>>>() {
                    @Override
                    public Observable<ListResponse<Room>> call(Void aVoid) {
                        return ChatManager.getRoomList(0);
                    }
                });
    }

    @Override
    protected void cacheItemList(List<Room> items) {
        // Any cursor whose user isn't the current user becomes the room's peer, so cursors [me, A]
        // give A. If several others have cursors, the last one wins.
        for (Room room : items) {
            // A room sent without cursors keeps whatever peer was recorded for it earlier.
            if (room.getReadCursorDirectly() != null) {
                for (ReadCursor cursor : room.getReadCursorDirectly()) {
                    if (!TextUtils.equals(cursor.getUserId(), myUserNo)) {
                        peers.put(room.getId(), cursor.getUserId());
                    }
                }
            }
        }
        // The server list is not shown directly; it is written to the cache first, and onNext
        // re-reads the cache.
        ChatManager.cacheRoomList(getActivity(), items)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        CommonUtils.showToast(e.getMessage(), getActivity());
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        queryLocalContent();
                    }
                });
    }

    @Override
    protected String getPrimaryKey(Room item) {
        // Rooms are keyed by their id.
        return item.getId();
    }

    /**
     * Without the server's cursors (offline), the other member is the sender of the last message
     * when that isn't the user.
     */
    private String getPeer(Room room) {
        // Example: with no recorded peer and a last message from B, the peer is B. If the user
        // sent the last message, or there is none, the result is null.
        String peer = peers.get(room.getId());
        if (peer == null && room.getLastMsg() != null
                && !TextUtils.equals(room.getLastMsg().getChatUserId(), myUserNo)) {
            peer = room.getLastMsg().getChatUserId();
        }
        return peer;
    }

    @Override
    protected void onItemClicked(int position, Room room) {
        String peer = getPeer(room);
        // With no known peer the tap does nothing.
        if (peer != null) {
            startActivity(ChatMessageListFragment.getLaunchIntent(getActivity(), peer, room.getTitle()));
        }
    }

    @Override
    protected boolean onItemLongClicked(int position, final Room room) {
        new MaterialDialog.Builder(getActivity())
                .content(R.string.text_leave_chat_room_confirm)
                .positiveText(android.R.string.yes)
                .negativeText(android.R.string.no)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        doLeaveRoom(room.getId());
                    }
                })
                .show();
        // Returning true consumes the long press, so it doesn't also count as a tap.
        return true;
    }

    private void doLeaveRoom(final String roomId) {
        // The steps run in order: connection, server leave, then cache removal. A failure at any
        // step skips the rest and shows a toast, so the cached room is removed only after the
        // server accepted the leave.
        ChatManager.checkConnection()
                .flatMap(new Func1<Void, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(Void aVoid) {
                        return ChatManager.leaveRoom(roomId);
                    }
                })
                .flatMap(new Func1<Void, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(Void aVoid) {
                        return ChatManager.removeCachedRoom(getActivity(), roomId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        CommonUtils.showToast(e.getMessage(), getActivity());
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        queryLocalContent();
                    }
                });
    }

    @Override
    protected AdapterItem createListItem(int itemType) {
        // Every row uses the same holder, whatever the item type.
        return new RoomItemHolder(getActivity());
    }

    static class RoomItemHolder implements AdapterItem<Room> {
        TextView title;
        TextView lastMsg;
        TextView time;
        TextView unread;
        Context context;

        RoomItemHolder(Context context) {
            this.context = context;
        }

        @Override
        public void bindViews(View root) {
            title = (TextView) root.findViewById(android.R.id.text1);
            lastMsg = (TextView) root.findViewById(android.R.id.text2);
            time = (TextView) root.findViewById(R.id.timestamp);
            unread = (TextView) root.findViewById(R.id.unread);
        }

        @Override
        public void setViews(View root) {
        }

        @Override
        public void handleData(Room room, int pos) {
            title.setText(room.getTitle());
            ChatMessage msg = room.getLastMsg();
            // The preview prefers text, then the photo label, then the attachment title. A message
            // with both text and an image shows its text.
            if (msg == null) {
                // The preview is cleared explicitly so a reused row doesn't keep the previous
                // room's message.
                lastMsg.setText("");
            } else if (!TextUtils.isEmpty(msg.getText())) {
                lastMsg.setText(msg.getText());
            } else if (!TextUtils.isEmpty(msg.getImage())) {
                lastMsg.setText(R.string.text_chat_photo);
            } else if (msg.getAttachment() != null) {
                lastMsg.setText(msg.getAttachment().getTitle());
            } else {
                lastMsg.setText("");
            }
            // DateUtils reads the update time as epoch milliseconds and shows it relative to now.
            time.setText(DateUtils.getRelativeTimeSpanString(room.getUpdateTime()));
            // The badge is hidden for zero or negative counts.
            unread.setVisibility(room.getUnread() > 0 ? View.VISIBLE : View.GONE);
            // The count is capped for display, so 150 unread shows as "99".
            unread.setText(String.valueOf(Math.min(room.getUnread(), 99)));
        }

        @Override
        public int getLayoutResId() {
            return R.layout.list_item_chat_room;
        }
    }
}
