// Replacement for the app's chat server, which can't be had: a Socket.IO 2.x server (Engine.IO 3,
// the protocol socket.io-client-java 1.x speaks) on netty-socketio. It holds 1:1 rooms, messages,
// read cursors and blocks in memory and answers every event ChatManager emits from that state;
// "authenticate" checks the user's number and REST token against the replacement backend's users
// (stubs.backend, same JVM). Messages pushed to a user stay queued until that user's messagesAck,
// and are pushed again every few seconds while the user is connected.
package stubs.chat;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import stubs.backend.BackendServer;
import stubs.backend.State;

public class ChatServer {

    /** Rows per page of historyMessages and blackList. */
    static final int PAGE_SIZE = 20;
    /** How often queued messages are pushed again to a connected user who hasn't acked them. */
    private static final long REPUSH_MILLIS = 2000;

    public static class Msg {
        public final String id;
        public final String roomId;
        public final String senderId;
        public final String text;
        public final String image;
        /** The client's uuid of the pending copy, echoed in the ack of "message". */
        public final String uuid;
        /** {type, title, no, price} as sent, or null. */
        public final Map<String, Object> attachment;
        public final long createTime;

        Msg(String id, String roomId, String senderId, Map<String, Object> data, long createTime) {
            this.id = id;
            this.roomId = roomId;
            this.senderId = senderId;
            this.text = str(data.get("text"));
            this.image = str(data.get("image"));
            this.uuid = str(data.get("uuid"));
            this.attachment = map(data.get("attachment"));
            this.createTime = createTime;
        }
    }

    /** How far a member has read a room. */
    public static class Cursor {
        public long msgTime;
        public String readMsgId;
    }

    public static class Room {
        public final String id;
        public final List<String> members;
        public final long createTime;
        /** Oldest first. */
        public final List<Msg> messages = new ArrayList<>();
        public final Map<String, Cursor> cursors = new HashMap<>();
        /** Members who left the room; it shows in their room list again with the next message. */
        public final Set<String> leftBy = new HashSet<>();

        Room(String id, String a, String b, long createTime) {
            this.id = id;
            this.members = List.of(a, b);
            this.createTime = createTime;
            for (String member : members) cursors.put(member, new Cursor());
        }

        String other(String userId) {
            return members.get(0).equals(userId) ? members.get(1) : members.get(0);
        }

        Msg last() {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }

    private interface Handler {
        /** The ack's one argument, or null for none. */
        Object handle(SocketIOClient client, Map<String, Object> data);
    }

    public final Map<String, Room> rooms = new LinkedHashMap<>();
    /** Blocker's user no. -> the user nos. they blocked, in blocking order. */
    public final Map<String, Set<String>> blocked = new HashMap<>();
    /** Recipient's user no. -> messages pushed but not acked yet. */
    public final Map<String, List<Msg>> undelivered = new HashMap<>();
    /** User no. -> the FCM token sent with UpdateUserToken. */
    public final Map<String, String> pushTokens = new HashMap<>();

    private final Map<UUID, String> sessions = new HashMap<>();
    private final Map<String, Long> onlineTime = new HashMap<>();
    private final Map<String, Long> offlineTime = new HashMap<>();
    private long nextId = 1;
    private long lastTime;

    private final SocketIOServer server;
    private final int port;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "chat-repush");
        thread.setDaemon(true);
        return thread;
    });

    public ChatServer() {
        port = freePort();
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.getSocketConfig().setReuseAddress(true);
        server = new SocketIOServer(config);
        server.addDisconnectListener(this::onDisconnect);

        on("authenticate", this::authenticate);
        on("messagesAck", this::messagesAck);
        on("UpdateUserToken", this::updateUserToken);
        on("joinRoom", this::joinRoom);
        on("leaveRoom", this::leaveRoom);
        on("roomInfo", this::roomInfo);
        on("roomList", this::roomList);
        on("historyMessages", this::historyMessages);
        on("message", this::message);
        on("readMessage", this::readMessage);
        on("blockUser", (client, data) -> block(client, data, true));
        on("unblockUser", (client, data) -> block(client, data, false));
        on("blackList", this::blackList);
        on("userInfo", this::userInfo);
    }

    private static ChatServer running;

    /**
     * Starts one server per JVM (with the backend whose tokens it checks), points the app's chat
     * host at it and returns it.
     */
    public static synchronized ChatServer ensureStarted() {
        if (running == null) {
            BackendServer.ensureStarted();
            running = new ChatServer().start();
            System.setProperty("clickmoney.host.chat", running.url());
        }
        return running;
    }

    public ChatServer start() {
        server.start();
        timer.scheduleWithFixedDelay(this::repush, REPUSH_MILLIS, REPUSH_MILLIS, TimeUnit.MILLISECONDS);
        return this;
    }

    public void stop() {
        timer.shutdownNow();
        server.stop();
    }

    /** http://127.0.0.1:PORT */
    public String url() {
        return "http://127.0.0.1:" + port;
    }

    /** The 1:1 room of two users, or null. */
    public synchronized Room roomOf(String a, String b) {
        for (Room room : rooms.values()) {
            if (room.members.contains(a) && room.members.contains(b)) return room;
        }
        return null;
    }

    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void on(String event, Handler handler) {
        server.addEventListener(event, Map.class, (SocketIOClient client, Map data, AckRequest ack) -> {
            Object answer;
            synchronized (ChatServer.this) {
                answer = handler.handle(client, data != null ? data : new HashMap<String, Object>());
            }
            if (answer != null && ack.isAckRequested()) ack.sendAckData(answer);
        });
    }

    // ---- events ----

    /** {"id": user no., "token": REST access token} */
    private Object authenticate(SocketIOClient client, Map<String, Object> data) {
        String id = str(data.get("id"));
        String token = str(data.get("token"));
        State backend = BackendServer.ensureStarted().state;
        boolean valid;
        synchronized (backend) {
            State.User user = token != null ? backend.usersByToken.get(token) : null;
            valid = user != null && String.valueOf(user.no).equals(id);
        }
        if (!valid) return failure("invalid token");
        if (!sessions.containsValue(id)) onlineTime.put(id, System.currentTimeMillis());
        sessions.put(client.getSessionId(), id);
        return ok();
    }

    private void onDisconnect(SocketIOClient client) {
        synchronized (this) {
            String userId = sessions.remove(client.getSessionId());
            if (userId != null && !sessions.containsValue(userId)) {
                offlineTime.put(userId, System.currentTimeMillis());
            }
        }
    }

    /** {"messagesId": [id, ...]}: the pushed messages the client has stored. No ack. */
    private Object messagesAck(SocketIOClient client, Map<String, Object> data) {
        String me = sessions.get(client.getSessionId());
        List<Msg> queue = me != null ? undelivered.get(me) : null;
        Object ids = data.get("messagesId");
        if (queue != null && ids instanceof List) {
            queue.removeIf(msg -> ((List<?>) ids).contains(msg.id));
        }
        return null;
    }

    /** {"token": FCM registration token} */
    private Object updateUserToken(SocketIOClient client, Map<String, Object> data) {
        String me = sessions.get(client.getSessionId());
        if (me == null) return failure("not authenticated");
        pushTokens.put(me, str(data.get("token")));
        return ok();
    }

    /** {"userId": the other user}: their 1:1 room, created on first join. */
    private Object joinRoom(SocketIOClient client, Map<String, Object> data) {
        String me = sessions.get(client.getSessionId());
        if (me == null) return failure("not authenticated");
        String other = str(data.get("userId"));
        if (other == null || other.equals(me) || user(other) == null) return failure("no such user");
        Room room = roomOf(me, other);
        if (room == null) {
            room = new Room("r" + nextId++, me, other, now());
            rooms.put(room.id, room);
        }
        room.leftBy.remove(me);
        return roomAnswer(room, me);
    }

    /** {"roomId"}: hides the room from the user's room list until its next message. */
    private Object leaveRoom(SocketIOClient client, Map<String, Object> data) {
        String me = sessions.get(client.getSessionId());
        if (me == null) return failure("not authenticated");
        Room room = memberRoom(me, data);
        if (room == null) return failure("no such room");
        room.leftBy.add(me);
        return ok();
    }

    /** {"roomId"} */
    private Object roomInfo(SocketIOClient client, Map<String, Object> data) {
        String me = sessions.get(client.getSessionId());
        if (me == null) return failure("not authenticated");
        Room room = memberRoom(me, data);
        return room != null ? roomAnswer(room, me) : failure("no such room");
    }

    /** {"timeStamp"}: the user's rooms updated after timeStamp (0: all), latest first. */
    private Object roomList(SocketIOClient client, Map<String, Object> data) {
        String me = sessions.get(client.getSessionId());
        if (me == null) return failure("not authenticated");
        long since = num(data.get("timeStamp"));
        List<Room> list = new ArrayList<>();
        for (Room room : rooms.values()) {
            if (room.members.contains(me) && !room.leftBy.contains(me) && updateTime(room) > since) {
                list.add(room);
            }
        }
        list.sort((a, b) -> Long.compare(updateTime(b), updateTime(a)));
        List<Object> items = new ArrayList<>();
        for (Room room : list) items.add(roomJson(room, me));
        return listAnswer(items);
    }

    /**
     * {"roomId"[, "messageId", "after"]}: a page of messages, newest first; with messageId, those
     * older than it (after false) or newer (after true).
     */
    private Object historyMessages(SocketIOClient client, Map<String, Object> data) {
        String me = sessions.get(client.getSessionId());
        if (me == null) return failure("not authenticated");
        Room room = memberRoom(me, data);
        if (room == null) return failure("no such room");
        int from = 0;
        int to = room.messages.size();
        String messageId = str(data.get("messageId"));
        if (messageId != null) {
            int index = indexOf(room, messageId);
            if (index < 0) {
                from = to;
            } else if (Boolean.TRUE.equals(data.get("after"))) {
                from = index + 1;
                to = Math.min(to, from + PAGE_SIZE);
            } else {
                to = index;
            }
        }
        from = Math.max(from, to - PAGE_SIZE);
        List<Object> items = new ArrayList<>();
        for (int i = to - 1; i >= from; i--) items.add(msgJson(room, room.messages.get(i), false));
        return listAnswer(items);
    }

    /**
     * {"roomId", "text"?, "image"?, "uuid"?, "attachment"?}: stores the message, pushes it to the
     * other member and answers the stored copy with the uuid echoed. A uuid already stored in the
     * room (a resend) answers the stored copy again.
     */
    private Object message(SocketIOClient client, Map<String, Object> data) {
        String me = sessions.get(client.getSessionId());
        if (me == null) return failure("not authenticated");
        Room room = memberRoom(me, data);
        if (room == null) return failure("no such room");
        String uuid = str(data.get("uuid"));
        if (uuid != null) {
            for (Msg msg : room.messages) {
                if (uuid.equals(msg.uuid)) return messageAnswer(room, msg);
            }
        }
        String other = room.other(me);
        if (isBlocked(other, me)) return failure("you have been blocked by this user");
        if (isBlocked(me, other)) return failure("you have blocked this user");
        if (str(data.get("text")) == null && str(data.get("image")) == null && map(data.get("attachment")) == null) {
            return failure("empty message");
        }
        Msg msg = new Msg("m" + nextId++, room.id, me, data, now());
        room.messages.add(msg);
        room.leftBy.clear();
        undelivered.computeIfAbsent(other, k -> new ArrayList<>()).add(msg);
        push(other, Collections.singletonList(msg));
        return messageAnswer(room, msg);
    }

    /**
     * {"roomId", "messageId", "msgTime"}: moves the user's read cursor forward and tells the other
     * member.
     */
    private Object readMessage(SocketIOClient client, Map<String, Object> data) {
        String me = sessions.get(client.getSessionId());
        if (me == null) return failure("not authenticated");
        Room room = memberRoom(me, data);
        if (room == null) return failure("no such room");
        Cursor cursor = room.cursors.get(me);
        long msgTime = num(data.get("msgTime"));
        if (msgTime > cursor.msgTime) {
            cursor.msgTime = msgTime;
            cursor.readMsgId = str(data.get("messageId"));
        }
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("userId", me);
        event.put("roomId", room.id);
        event.put("messageId", cursor.readMsgId);
        event.put("msgTime", cursor.msgTime);
        for (SocketIOClient peer : clientsOf(room.other(me))) peer.sendEvent("readMessage", event);
        return ok();
    }

    /** {"userId"}: answers the 1:1 room's id; status -1 when the block was already so. */
    private Object block(SocketIOClient client, Map<String, Object> data, boolean block) {
        String me = sessions.get(client.getSessionId());
        if (me == null) return failure("not authenticated");
        String other = str(data.get("userId"));
        if (other == null || other.equals(me) || user(other) == null) return failure("no such user");
        Room room = roomOf(me, other);
        if (room == null) {
            room = new Room("r" + nextId++, me, other, now());
            rooms.put(room.id, room);
        }
        Set<String> mine = blocked.computeIfAbsent(me, k -> new LinkedHashSet<>());
        boolean changed = block ? mine.add(other) : mine.remove(other);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", changed ? 1 : -1);
        answer.put("roomId", room.id);
        return answer;
    }

    /** {"offset"}: a page of the users the user blocked. */
    private Object blackList(SocketIOClient client, Map<String, Object> data) {
        String me = sessions.get(client.getSessionId());
        if (me == null) return failure("not authenticated");
        List<String> all = new ArrayList<>(blocked.getOrDefault(me, Collections.emptySet()));
        int offset = (int) Math.min(num(data.get("offset")), all.size());
        List<Object> items = new ArrayList<>();
        for (String userId : all.subList(offset, Math.min(all.size(), offset + PAGE_SIZE))) {
            items.add(userJson(userId));
        }
        return listAnswer(items);
    }

    /**
     * {"userId"}: when the user came online, when they went offline (0 while online) and how long
     * they take on average to answer a message in their rooms.
     */
    private Object userInfo(SocketIOClient client, Map<String, Object> data) {
        String userId = str(data.get("userId"));
        if (userId == null || user(userId) == null) return failure("no such user");
        long total = 0;
        int count = 0;
        for (Room room : rooms.values()) {
            if (!room.members.contains(userId)) continue;
            Msg previous = null;
            for (Msg msg : room.messages) {
                if (previous != null && msg.senderId.equals(userId) && !previous.senderId.equals(userId)) {
                    total += msg.createTime - previous.createTime;
                    count++;
                }
                previous = msg;
            }
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("onlineTime", onlineTime.getOrDefault(userId, 0L));
        info.put("offlineTime", sessions.containsValue(userId) ? 0L : offlineTime.getOrDefault(userId, 0L));
        info.put("averageResponseTime", count > 0 ? total / count : 0L);
        Map<String, Object> answer = ok();
        answer.put("info", info);
        return answer;
    }

    // ---- pushes ----

    private void push(String userId, List<Msg> msgs) {
        List<SocketIOClient> clients = clientsOf(userId);
        if (clients.isEmpty() || msgs.isEmpty()) return;
        List<Object> list = new ArrayList<>();
        for (Msg msg : msgs) list.add(msgJson(rooms.get(msg.roomId), msg, false));
        for (SocketIOClient client : clients) client.sendEvent("messages", list);
    }

    private synchronized void repush() {
        for (Map.Entry<String, List<Msg>> entry : undelivered.entrySet()) {
            push(entry.getKey(), entry.getValue());
        }
    }

    private List<SocketIOClient> clientsOf(String userId) {
        List<SocketIOClient> clients = new ArrayList<>();
        for (Map.Entry<UUID, String> session : sessions.entrySet()) {
            if (session.getValue().equals(userId)) {
                SocketIOClient client = server.getClient(session.getKey());
                if (client != null) clients.add(client);
            }
        }
        return clients;
    }

    // ---- state ----

    private boolean isBlocked(String blocker, String userId) {
        return blocked.getOrDefault(blocker, Collections.emptySet()).contains(userId);
    }

    private Room memberRoom(String userId, Map<String, Object> data) {
        Room room = rooms.get(str(data.get("roomId")));
        return room != null && room.members.contains(userId) ? room : null;
    }

    private static int indexOf(Room room, String messageId) {
        for (int i = 0; i < room.messages.size(); i++) {
            if (room.messages.get(i).id.equals(messageId)) return i;
        }
        return -1;
    }

    private static long updateTime(Room room) {
        Msg last = room.last();
        return last != null ? last.createTime : room.createTime;
    }

    /** Now in ms, strictly after every earlier message, so createTime orders them. */
    private long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    private static State.User user(String userId) {
        State backend = BackendServer.ensureStarted().state;
        synchronized (backend) {
            try {
                return backend.users.get(Long.valueOf(userId));
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }

    // ---- JSON (the keys of the app's socket.model classes) ----

    /** ChatUser / BlockedUser: {id, name, imgUrl}. */
    private static Map<String, Object> userJson(String userId) {
        State.User user = user(userId);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", userId);
        json.put("name", user != null ? user.name : null);
        json.put("imgUrl", user != null ? user.avatarUrl : null);
        return json;
    }

    /** ChatMessage; hasRead: the recipient's cursor has reached it. */
    private static Map<String, Object> msgJson(Room room, Msg msg, boolean withUuid) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", msg.id);
        json.put("roomId", msg.roomId);
        json.put("text", msg.text);
        json.put("image", msg.image);
        json.put("attachment", msg.attachment);
        json.put("sender", userJson(msg.senderId));
        json.put("createTime", msg.createTime);
        json.put("hasRead", room.cursors.get(room.other(msg.senderId)).msgTime >= msg.createTime);
        if (withUuid) json.put("uuid", msg.uuid);
        return json;
    }

    /** Room as the user sees it: titled with the other member's name, their unread count. */
    private Map<String, Object> roomJson(Room room, String me) {
        String other = room.other(me);
        long readTime = room.cursors.get(me).msgTime;
        int unread = 0;
        for (Msg msg : room.messages) {
            if (msg.senderId.equals(other) && msg.createTime > readTime) unread++;
        }
        List<Object> cursors = new ArrayList<>();
        for (String member : room.members) {
            Cursor cursor = room.cursors.get(member);
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("userId", member);
            json.put("msgTime", cursor.msgTime);
            json.put("readMsgId", cursor.readMsgId);
            cursors.add(json);
        }
        State.User otherUser = user(other);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", room.id);
        json.put("title", otherUser != null ? otherUser.name : other);
        json.put("updateTime", updateTime(room));
        json.put("unread", unread);
        json.put("isBlocked", isBlocked(me, other));
        json.put("lastMsg", room.last() != null ? msgJson(room, room.last(), false) : null);
        json.put("readCursor", cursors);
        return json;
    }

    private Map<String, Object> roomAnswer(Room room, String me) {
        Map<String, Object> answer = ok();
        answer.put("room", roomJson(room, me));
        return answer;
    }

    private static Map<String, Object> messageAnswer(Room room, Msg msg) {
        Map<String, Object> answer = ok();
        answer.put("message", msgJson(room, msg, true));
        return answer;
    }

    private static Map<String, Object> listAnswer(List<Object> items) {
        Map<String, Object> answer = ok();
        answer.put("items", items);
        return answer;
    }

    private static Map<String, Object> ok() {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", 1);
        return answer;
    }

    private static Map<String, Object> failure(String reason) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", 0);
        answer.put("reason", reason);
        return answer;
    }

    private static String str(Object value) {
        return value == null || "".equals(value) ? null : String.valueOf(value);
    }

    private static long num(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return value instanceof Map && !((Map<?, ?>) value).isEmpty() ? (Map<String, Object>) value : null;
    }
}
