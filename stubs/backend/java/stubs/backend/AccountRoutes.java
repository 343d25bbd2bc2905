// The account area's part of the replacement backend (see BackendServer): binding a device's user
// to a Facebook or Google account, the push token and the install attribution, phone verification
// by SMS, profiles, friends, notifications, point records and invited users. Seeded from
// /account-seed.json; every answer is computed from this state and State's users.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

public class AccountRoutes {

    private static final Gson GSON = new Gson();
    private static final Map<BackendServer, AccountRoutes> ROUTES = Collections.synchronizedMap(new IdentityHashMap<>());

    private static final int PAGE_SIZE = 20;
    /** A social account may be used on this many devices; one more gets Bind.STATUS_TOO_MANY_BIND. */
    static final int MAX_DEVICES_PER_ACCOUNT = 3;
    private static final int BIND_STATUS_TOO_MANY = -3;
    private static final int BIND_STATUS_SUSPENDED = -4;
    /** SmsVerifyFragment's and SmsVerifyInputFragment's status codes. */
    private static final int SMS_STATUS_TOO_OFTEN = -2;
    private static final int SMS_STATUS_PHONE_IN_USE = -3;
    private static final int SMS_STATUS_NOT_SENT = -2;
    private static final int SMS_STATUS_TOO_MANY_TRIES = -3;
    private static final int SMS_STATUS_ALREADY_VERIFIED = -4;
    static final long SMS_INTERVAL_SECONDS = 60;
    static final int SMS_MAX_TRIES = 3;

    /** A Google account, as Google's sign-in (GoogleAuthUtil.getToken) gives the app a token for it. */
    public static class GoogleAccount {
        public String id;
        public String email;
    }

    /** A device a bound account was used on, last use in seconds. */
    public static class Device {
        @SerializedName("device_id") public String deviceId;
        @SerializedName("model") public String model;
        @SerializedName("time_login") public long time;
    }

    /** A social account bound to a user, and the devices it was bound on (oldest first). */
    public static class Binding {
        @SerializedName("type") public String type;
        @SerializedName("social_id") public String socialId;
        @SerializedName("user_no") public long userNo;
        @SerializedName("openid_token") public String openIdToken;
        /** The e-mail the app sent with the bind. */
        @SerializedName("email") public String email;
        @SerializedName("devices") public List<Device> devices = new ArrayList<>();
    }

    /** A main-host notification (rest.model.Notification). */
    public static class Notice {
        @SerializedName("no") public long no;
        @SerializedName("user_no") public long userNo;
        @SerializedName("type") public String type;
        @SerializedName("item_no") public String itemNo;
        @SerializedName("title") public String title;
        @SerializedName("time") public long time;
        @SerializedName("read") public boolean read;
    }

    /** A point record (rest.model.CreditRecord); action above 0 is a credit. */
    public static class Record {
        @SerializedName("user_no") public long userNo;
        @SerializedName("type") public String type;
        @SerializedName("name") public String name;
        @SerializedName("factory") public String factory;
        @SerializedName("action") public int action;
        @SerializedName("points") public int points;
        @SerializedName("time") public long time;
    }

    /** An install's attribution: the install referrer and AppsFlyer's conversion data (JSON). */
    public static class Conversion {
        public final String referrer;
        public final String json;

        Conversion(String referrer, String json) {
            this.referrer = referrer;
            this.json = json;
        }
    }

    /** The last code sent to a user's phone. */
    public static class SmsCode {
        public final String phone;
        public final String code;
        public final long sentAt;
        public int tries;

        SmsCode(String phone, String code, long sentAt) {
            this.phone = phone;
            this.code = code;
            this.sentAt = sentAt;
        }
    }

    private static class Seed {
        /** Users of this area's lists (friends, invitees), added to State's. */
        @SerializedName("users") List<State.User> users;
        /** The Facebook app whose tokens the binding takes (the app's R.string.app_id). */
        @SerializedName("facebook_app_id") String facebookAppId;
        @SerializedName("bindings") List<Binding> bindings;
        /** Pairs of user numbers. */
        @SerializedName("friends") List<long[]> friends;
        /** [from, to] pairs. */
        @SerializedName("friend_requests") List<long[]> friendRequests;
        /** [inviter, invitee] pairs. */
        @SerializedName("invites") List<long[]> invites;
        @SerializedName("notifications") List<Notice> notifications;
        @SerializedName("records") List<Record> records;
    }

    /** The tokens Google's sign-in gave the app (googleLogIn), with their accounts. */
    public final Map<String, GoogleAccount> googleTokens = new HashMap<>();
    public final List<Binding> bindings = new ArrayList<>();
    /** Each user's friends. */
    public final Map<Long, Set<Long>> friends = new HashMap<>();
    /** Each user's received friend requests: the senders. */
    public final Map<Long, Set<Long>> friendRequests = new HashMap<>();
    /** invitee -> inviter */
    public final Map<Long, Long> inviters = new LinkedHashMap<>();
    public final List<Notice> notifications = new ArrayList<>();
    public final List<Record> records = new ArrayList<>();
    /** UserService.uploadGcmId: each user's push token. */
    public final Map<Long, String> pushTokens = new HashMap<>();
    /** UserService.sendUserConversionData: each user's attributions as sent. */
    public final Map<Long, List<Conversion>> conversions = new HashMap<>();
    public final Map<Long, SmsCode> smsCodes = new HashMap<>();
    /** Verified phone -> its user. */
    public final Map<String, Long> verifiedPhones = new HashMap<>();
    /**
     * The campaign link (e.g. "clickmoney://iap?title=...&text=...&button=...") Facebook hands an
     * install that came from an ad, as its deferred app link; null for an install without one.
     */
    public String deferredAppLink;

    private final BackendServer server;
    private final State state;
    private final Random random = new Random();
    private String facebookAppId;
    private long nextNoticeNo = 1;

    public AccountRoutes(BackendServer server) {
        this.server = server;
        this.state = server.state;
        load();
        ROUTES.put(server, this);
        server.routeMain("POST", "/api/bind/fb", false, req -> bind(req, "facebook"));
        server.routeMain("POST", "/api/bind/google", false, req -> bind(req, "google"));
        server.routeMain("GET", "/api/user/fbbind", true, this::facebookAccounts);
        server.routeMain("GET", "/api/user/bind", true, this::deviceAccounts);
        server.routeMain("POST", "/api/user/gcm", true, this::pushToken);
        server.routeMain("POST", "/api/user/from", true, this::conversion);
        server.routeMain("GET", "/api/user/verifyphone", true, this::sendSms);
        server.routeMain("POST", "/api/user/verifyphone", true, this::verifySms);
        server.routeMain("GET", "/api/user/profile/{userNo}", true, this::profile);
        server.routeMain("POST", "/api/user/profile/{userNo}", true, this::editProfile);
        server.routeMain("GET", "/api/user/friendlist", true, this::friendList);
        server.routeMain("GET", "/api/user/friendrequest", true, this::friendRequestList);
        server.routeMain("POST", "/api/user/friend/{userNo}", true, this::sendFriendRequest);
        server.routeMain("POST", "/api/user/friendrequest/{userNo}", true, this::answerFriendRequest);
        server.routeMain("DELETE", "/api/user/friend/{userNo}", true, this::deleteFriend);
        server.routeMain("GET", "/api/notify", true, this::notificationList);
        server.routeMain("POST", "/api/notify", true, this::readNotification);
        server.routeMain("GET", "/api/activity/records", true, this::recordList);
        server.routeMain("GET", "/api/activity/invitelist", true, this::invitedList);
        // Facebook's Graph host (see FacebookRoutes.answerGraphRequests): the app's deferred link.
        server.routeMain("POST", "/graph/{version}/{appId}/activities", false, this::deferredLink);
    }

    /** The account routes of a server, for the tests. */
    public static AccountRoutes of(BackendServer server) {
        return ROUTES.get(server);
    }

    private void load() {
        Seed seed;
        try (Reader in = new InputStreamReader(
                AccountRoutes.class.getResourceAsStream("/account-seed.json"), StandardCharsets.UTF_8)) {
            seed = GSON.fromJson(in, Seed.class);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read /account-seed.json", e);
        }
        for (State.User user : seed.users) state.add(user);
        facebookAppId = seed.facebookAppId;
        bindings.addAll(seed.bindings);
        for (long[] pair : seed.friends) befriend(pair[0], pair[1]);
        for (long[] pair : seed.friendRequests) set(friendRequests, pair[1]).add(pair[0]);
        for (long[] pair : seed.invites) inviters.put(pair[1], pair[0]);
        for (Notice notice : seed.notifications) {
            notifications.add(notice);
            nextNoticeNo = Math.max(nextNoticeNo, notice.no + 1);
        }
        records.addAll(seed.records);
        // A user's invite counts follow from whom he invited and what the invites paid him.
        for (State.User user : state.users.values()) {
            user.inviteTimes = (int) inviters.values().stream().filter(no -> no == user.no).count();
            user.invitePoints = records.stream()
                    .filter(r -> r.userNo == user.no && "invite".equals(r.type)).mapToInt(r -> r.points).sum();
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private static Set<Long> set(Map<Long, Set<Long>> map, long userNo) {
        return map.computeIfAbsent(userNo, k -> new LinkedHashSet<>());
    }

    private void befriend(long a, long b) {
        set(friends, a).add(b);
        set(friends, b).add(a);
    }

    private static int offset(BackendServer.Request req) {
        String value = req.param("offset");
        return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    private static JsonObject page(List<JsonObject> all, int offset) {
        JsonArray array = new JsonArray();
        all.stream().skip(offset).limit(PAGE_SIZE).forEach(array::add);
        JsonObject answer = BackendServer.ok();
        answer.add("items", array);
        return answer;
    }

    /** The user numbered by a path or query parameter; the caller when it is absent. */
    private State.User userParam(BackendServer.Request req, String name) {
        String no = req.param(name);
        return no == null || no.isEmpty() ? req.user : state.users.get(Long.valueOf(no));
    }

    private static String md5(String text) throws Exception {
        byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, hash));
    }

    /** Another user as the friend and invite lists show him. */
    private JsonObject friendJson(long userNo) {
        State.User user = state.users.get(userNo);
        JsonObject json = new JsonObject();
        json.addProperty("user_no", String.valueOf(userNo));
        json.addProperty("name", user.name);
        json.addProperty("img_profile", user.avatarUrl);
        return json;
    }

    /** Adds an unread notification for a user and counts it in his "notify". */
    public void notify(long userNo, String type, String itemNo, String title) {
        Notice notice = new Notice();
        notice.no = nextNoticeNo++;
        notice.userNo = userNo;
        notice.type = type;
        notice.itemNo = itemNo;
        notice.title = title;
        notice.time = now();
        notifications.add(notice);
        state.users.get(userNo).notificationCount++;
    }

    /**
     * Changes a user's points by "points" (below 0 a debit) and adds the point record of the
     * change: its type (one CreditRecordListFragment titles), name and factory. No change, no record.
     */
    public void record(State.User user, String type, String name, String factory, int points) {
        if (points == 0) return;
        user.points += points;
        Record record = new Record();
        record.userNo = user.no;
        record.type = type;
        record.name = name;
        record.factory = factory;
        record.action = points > 0 ? 1 : -1;
        record.points = Math.abs(points);
        record.time = now();
        records.add(record);
    }

    /**
     * Whether another device took over the user's account since this device bound it: a binding
     * of the user lists the device, but not as the one that bound it last.
     */
    public boolean takenOver(State.User user, String deviceId) {
        for (Binding binding : bindings) {
            if (binding.userNo != user.no || binding.devices.isEmpty()) continue;
            boolean listed = binding.devices.stream().anyMatch(d -> d.deviceId.equals(deviceId));
            if (listed && !binding.devices.get(binding.devices.size() - 1).deviceId.equals(deviceId)) return true;
        }
        return false;
    }

    /**
     * model.Bind.bindAccount: "code" is the sign-in's token, "hash" the MD5 of device_id + code.
     * The device's user takes the social account, or, when the account is bound already, the
     * device moves to the account's user (the next device login gives that user).
     */
    private Object bind(BackendServer.Request req, String type) throws Exception {
        String code = req.param("code");
        String deviceId = req.param("device_id");
        if (code == null || deviceId == null || !md5(deviceId + code).equals(req.param("hash"))) {
            return BackendServer.failure(0, 400, "bad bind request");
        }
        String accountId = null;
        if (type.equals("facebook")) {
            FacebookRoutes.Account account = FacebookRoutes.of(server).accountOf(facebookAppId, code);
            if (account != null) accountId = account.id;
        } else {
            GoogleAccount account = googleTokens.get(code);
            if (account != null) accountId = account.id;
        }
        if (accountId == null) return BackendServer.failure(0, 401, "the " + type + " sign-in is not valid");
        final String socialId = accountId;
        State.User deviceUser = state.usersByDevice.get(deviceId);
        if (deviceUser == null) return BackendServer.failure(0, 404, "this device has not logged in");
        Binding binding = bindings.stream()
                .filter(b -> b.type.equals(type) && b.socialId.equals(socialId)).findFirst().orElse(null);
        State.User user = binding != null ? state.users.get(binding.userNo) : deviceUser;
        if (user.status == 0) return BackendServer.failure(BIND_STATUS_SUSPENDED, 403, "account suspended");
        if (binding == null) {
            binding = new Binding();
            binding.type = type;
            binding.socialId = socialId;
            binding.userNo = user.no;
            bindings.add(binding);
        }
        Device device = binding.devices.stream()
                .filter(d -> d.deviceId.equals(deviceId)).findFirst().orElse(null);
        if (device == null) {
            if (binding.devices.size() >= MAX_DEVICES_PER_ACCOUNT) {
                return BackendServer.failure(BIND_STATUS_TOO_MANY, 409, "bound on too many devices");
            }
            device = new Device();
            device.deviceId = deviceId;
            binding.devices.add(device);
        }
        if (state.deviceModels.containsKey(deviceId)) device.model = state.deviceModels.get(deviceId);
        binding.devices.remove(device);
        binding.devices.add(device);
        device.time = now();
        binding.openIdToken = UUID.randomUUID().toString().replace("-", "");
        if (req.param("email") != null) binding.email = req.param("email");
        state.usersByDevice.put(deviceId, user);
        JsonObject answer = BackendServer.ok();
        answer.addProperty("scoped_id", socialId);
        answer.addProperty("openid_token", binding.openIdToken);
        answer.add("user", server.userJson(user));
        return answer;
    }

    /** A bound account's use on one device, as rest.model.UserAccount. */
    private JsonObject accountJson(Binding binding, Device device) {
        State.User user = state.users.get(binding.userNo);
        JsonObject json = new JsonObject();
        json.addProperty("device_id", device.deviceId);
        json.addProperty("time_login", device.time);
        json.addProperty("model", device.model);
        json.addProperty("img_profile", user.avatarUrl);
        json.addProperty("name", user.name);
        json.addProperty("email", binding.email);
        json.addProperty("points", user.points);
        return json;
    }

    /**
     * Google's sign-in of the account email (created on first use): answers the token
     * GoogleAuthUtil.getToken gives the app for it.
     */
    public String googleLogIn(String email) {
        synchronized (state) {
            GoogleAccount account = googleTokens.values().stream()
                    .filter(a -> a.email.equals(email)).findFirst().orElse(null);
            if (account == null) {
                account = new GoogleAccount();
                account.id = "g-" + UUID.randomUUID().toString().replace("-", "");
                account.email = email;
            }
            String token = "google-" + UUID.randomUUID().toString().replace("-", "");
            googleTokens.put(token, account);
            return token;
        }
    }

    /** UserService.getFacebookBindAccountList: where the Facebook account "fb_id" was bound. */
    private Object facebookAccounts(BackendServer.Request req) {
        String fbId = req.param("fb_id");
        JsonArray users = new JsonArray();
        for (Binding binding : bindings) {
            if (binding.type.equals("facebook") && binding.socialId.equals(fbId)) {
                for (Device device : binding.devices) users.add(accountJson(binding, device));
            }
        }
        JsonObject answer = BackendServer.ok();
        answer.add("users", users);
        return answer;
    }

    /** UserService.getDeviceBoundAccountList: the accounts bound on the caller's device. */
    private Object deviceAccounts(BackendServer.Request req) {
        JsonArray users = new JsonArray();
        for (Binding binding : bindings) {
            for (Device device : binding.devices) {
                if (device.deviceId.equals(req.user.deviceId)) users.add(accountJson(binding, device));
            }
        }
        JsonObject answer = BackendServer.ok();
        answer.add("users", users);
        return answer;
    }

    private Object pushToken(BackendServer.Request req) {
        String token = req.param("id");
        if (token == null || token.isEmpty()) return BackendServer.failure(0, 400, "id is required");
        pushTokens.put(req.user.no, token);
        return BackendServer.ok();
    }

    private Object conversion(BackendServer.Request req) {
        conversions.computeIfAbsent(req.user.no, k -> new ArrayList<>())
                .add(new Conversion(req.param("referrer"), req.param("json")));
        return BackendServer.ok();
    }

    /** GET /api/user/verifyphone: sends a new 6-digit code to "phone" (kept in smsCodes). */
    private Object sendSms(BackendServer.Request req) {
        String phone = req.param("phone");
        if (phone == null || phone.isEmpty()) return BackendServer.failure(0, 400, "phone is required");
        Long owner = verifiedPhones.get(phone);
        if (owner != null && owner != req.user.no) {
            return BackendServer.failure(SMS_STATUS_PHONE_IN_USE, 409, "phone in use");
        }
        SmsCode last = smsCodes.get(req.user.no);
        if (last != null && now() - last.sentAt < SMS_INTERVAL_SECONDS) {
            return BackendServer.failure(SMS_STATUS_TOO_OFTEN, 429, "code sent too often");
        }
        smsCodes.put(req.user.no, new SmsCode(phone, String.format("%06d", random.nextInt(1000000)), now()));
        return BackendServer.ok();
    }

    /** POST /api/user/verifyphone: checks "code" against the last code sent. */
    private Object verifySms(BackendServer.Request req) {
        if (req.user.phoneVerified == 1) {
            return BackendServer.failure(SMS_STATUS_ALREADY_VERIFIED, 409, "phone already verified");
        }
        SmsCode sent = smsCodes.get(req.user.no);
        if (sent == null) return BackendServer.failure(SMS_STATUS_NOT_SENT, 404, "no code was sent");
        if (sent.tries >= SMS_MAX_TRIES) {
            return BackendServer.failure(SMS_STATUS_TOO_MANY_TRIES, 429, "too many tries");
        }
        if (!sent.code.equals(req.param("code"))) {
            sent.tries++;
            return BackendServer.failure(0, 400, "wrong code");
        }
        req.user.phoneVerified = 1;
        verifiedPhones.put(sent.phone, req.user.no);
        smsCodes.remove(req.user.no);
        return BackendServer.ok();
    }

    /** Brings a user's market counts up to date with the market's items. */
    private void countMarket(State.User user) {
        MarketRoutes market = MarketRoutes.of(server);
        if (market == null) return;
        String no = String.valueOf(user.no);
        List<MarketRoutes.Item> own = market.items.values().stream()
                .filter(i -> no.equals(i.userNo)).collect(Collectors.toList());
        user.auctionCountOnSale = String.valueOf(own.stream().filter(i -> i.status == MarketRoutes.ON_SALE).count());
        user.auctionCountSold = String.valueOf(own.stream().filter(i -> i.status == MarketRoutes.DEAL).count());
        user.auctionCountBeAppealed = String.valueOf(own.stream()
                .filter(i -> i.status == MarketRoutes.APPEAL_SENT || i.status == MarketRoutes.CUSTOMER_SERVICE
                        || i.status == MarketRoutes.REFUNDED).count());
    }

    /** 0 none, 1 I asked him, 2 friends, 3 he asked me (model.ProfileOperation). */
    private int friendStatus(long me, long other) {
        if (set(friends, me).contains(other)) return 2;
        if (set(friendRequests, other).contains(me)) return 1;
        if (set(friendRequests, me).contains(other)) return 3;
        return 0;
    }

    /** model.ProfileOperation.getProfile: the user (without his token), friendship and my blacklist. */
    private Object profile(BackendServer.Request req) {
        State.User user = userParam(req, "userNo");
        if (user == null) return BackendServer.failure(0, 404, "no such user");
        countMarket(user);
        JsonObject json = server.userJson(user);
        if (user != req.user) json.remove("token");
        MarketRoutes market = MarketRoutes.of(server);
        JsonObject answer = BackendServer.ok();
        answer.add("user", json);
        answer.addProperty("friend_status", friendStatus(req.user.no, user.no));
        answer.addProperty("ban", market != null && market.hasBlacklisted(req.user.no, user.no) ? 1 : 0);
        return answer;
    }

    /** model.ProfileOperation.editProfile: my own name, introduction and avatar; absent ones stay. */
    private Object editProfile(BackendServer.Request req) {
        if (!String.valueOf(req.user.no).equals(req.param("userNo"))) {
            return BackendServer.failure(0, 403, "not your profile");
        }
        String name = req.param("name");
        if (name != null) {
            if (name.trim().isEmpty()) return BackendServer.failure(0, 400, "the name is empty");
            req.user.name = name.trim();
        }
        if (req.param("introduce") != null) req.user.introduction = req.param("introduce");
        if (req.param("img_url") != null) req.user.avatarUrl = req.param("img_url");
        return BackendServer.ok();
    }

    private Object friendList(BackendServer.Request req) {
        List<JsonObject> found = set(friends, req.user.no).stream().map(this::friendJson).collect(Collectors.toList());
        return page(found, offset(req));
    }

    private Object friendRequestList(BackendServer.Request req) {
        List<JsonObject> found = set(friendRequests, req.user.no).stream().map(this::friendJson).collect(Collectors.toList());
        return page(found, offset(req));
    }

    private boolean atFriendLimit(State.User user) {
        return set(friends, user.no).size() >= user.friendMaxCount;
    }

    /** UserService.sendFriendRequest; a request to someone who asked me first makes us friends. */
    private Object sendFriendRequest(BackendServer.Request req) {
        State.User other = userParam(req, "userNo");
        if (other == null) return BackendServer.failure(0, 404, "no such user");
        if (other == req.user) return BackendServer.failure(0, 400, "you cannot befriend yourself");
        int status = friendStatus(req.user.no, other.no);
        if (status == 2) return BackendServer.failure(-1, 409, "already friends");
        if (status == 1) return BackendServer.failure(-1, 409, "request already sent");
        if (status == 3) return accept(req.user, other);
        if (atFriendLimit(req.user)) return BackendServer.failure(-2, 409, "your friend list is full");
        set(friendRequests, other.no).add(req.user.no);
        notify(other.no, "friend_request", String.valueOf(req.user.no), req.user.name + " wants to be your friend");
        return BackendServer.ok();
    }

    /** UserService.answerFriendRequest: accepts the request "userNo" sent me. */
    private Object answerFriendRequest(BackendServer.Request req) {
        State.User other = userParam(req, "userNo");
        if (other == null || !set(friendRequests, req.user.no).contains(other.no)) {
            return BackendServer.failure(0, 404, "no such friend request");
        }
        return accept(req.user, other);
    }

    private Object accept(State.User me, State.User asker) {
        if (atFriendLimit(me) || atFriendLimit(asker)) return BackendServer.failure(-2, 409, "the friend list is full");
        set(friendRequests, me.no).remove(asker.no);
        befriend(me.no, asker.no);
        notify(asker.no, "friend_accept", String.valueOf(me.no), me.name + " accepted your friend request");
        return BackendServer.ok();
    }

    private Object deleteFriend(BackendServer.Request req) {
        long other = Long.parseLong(req.param("userNo"));
        if (!set(friends, req.user.no).remove(other)) return BackendServer.failure(0, 404, "not your friend");
        set(friends, other).remove(req.user.no);
        return BackendServer.ok();
    }

    /**
     * GET /api/notify: my notifications, newest first. The app takes the opened list as read, and
     * so does the server: each unread one is marked read, one less in "notify".
     */
    private Object notificationList(BackendServer.Request req) {
        List<JsonObject> found = new ArrayList<>();
        for (int i = notifications.size() - 1; i >= 0; i--) {
            Notice notice = notifications.get(i);
            if (notice.userNo != req.user.no) continue;
            JsonObject json = GSON.toJsonTree(notice).getAsJsonObject();
            json.remove("user_no");
            json.remove("read");
            found.add(json);
            if (!notice.read) {
                notice.read = true;
                req.user.notificationCount = Math.max(0, req.user.notificationCount - 1);
            }
        }
        return page(found, offset(req));
    }

    /** model.Notify.setNotificationRead: marks notification "no" read, one less in "notify". */
    private Object readNotification(BackendServer.Request req) {
        String no = req.param("no");
        Notice notice = notifications.stream()
                .filter(n -> n.userNo == req.user.no && String.valueOf(n.no).equals(no)).findFirst().orElse(null);
        if (notice == null) return BackendServer.failure(0, 404, "no such notification");
        if (!notice.read) {
            notice.read = true;
            req.user.notificationCount = Math.max(0, req.user.notificationCount - 1);
        }
        return BackendServer.ok();
    }

    /**
     * GET /api/activity/records: the point records of "user_no" (else mine), newest first; type
     * "addpoint" (Mine's point records, credits and debits) keeps them all, another type only its
     * own records.
     */
    private Object recordList(BackendServer.Request req) {
        State.User user = userParam(req, "user_no");
        if (user == null) return BackendServer.failure(0, 404, "no such user");
        String type = req.param("type");
        List<JsonObject> found = new ArrayList<>();
        for (int i = records.size() - 1; i >= 0; i--) {
            Record record = records.get(i);
            if (record.userNo != user.no) continue;
            if (type != null && !"addpoint".equals(type) && !type.equals(record.type)) continue;
            JsonObject json = GSON.toJsonTree(record).getAsJsonObject();
            json.remove("user_no");
            found.add(json);
        }
        return page(found, offset(req));
    }

    /**
     * The Facebook SDK's deferred app link request (AppLinkData.fetchDeferredAppLinkData) for the
     * app's Facebook app: the campaign link as "applink_url", with the app link arguments.
     */
    private Object deferredLink(BackendServer.Request req) {
        JsonObject answer = new JsonObject();
        if (!facebookAppId.equals(req.param("appId"))) return answer;
        if (deferredAppLink != null) {
            JsonObject bridge = new JsonObject();
            bridge.addProperty("method", "applink");
            JsonObject args = new JsonObject();
            args.addProperty("version", "2");
            args.add("bridge_args", bridge);
            args.add("method_args", new JsonObject());
            answer.addProperty("applink_args", args.toString());
            answer.addProperty("applink_url", deferredAppLink);
            answer.addProperty("click_time", now());
        }
        return answer;
    }

    /** model.InvitedListOperation: the users "user_no" (else I) invited. */
    private Object invitedList(BackendServer.Request req) {
        State.User user = userParam(req, "user_no");
        if (user == null) return BackendServer.failure(0, 404, "no such user");
        List<JsonObject> found = new ArrayList<>();
        inviters.forEach((invitee, inviter) -> {
            if (inviter != user.no) return;
            State.User invited = state.users.get(invitee);
            JsonObject json = new JsonObject();
            json.addProperty("no", String.valueOf(invited.no));
            json.addProperty("name", invited.name);
            json.addProperty("img_profile", invited.avatarUrl);
            json.addProperty("time_login", invited.timeLogin);
            found.add(json);
        });
        return page(found, offset(req));
    }
}
