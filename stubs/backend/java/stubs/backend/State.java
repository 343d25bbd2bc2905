// In-memory state of the replacement backend (see BackendServer), seeded from /backend-seed.json
// on the test class path. Access it only from a handler (the server runs handlers one at a time
// under the State's lock) or while holding that lock.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class State {

    private static final Gson GSON = new Gson();

    public final Map<Long, User> users = new LinkedHashMap<>();
    public final Map<String, User> usersByDevice = new HashMap<>();
    public final Map<String, User> usersByToken = new HashMap<>();
    /** The model ("maker model") each device last logged in with. */
    public final Map<String, String> deviceModels = new HashMap<>();
    /** Forum access tokens (X-Authorization) of the users logged in to the forum. */
    public final Map<String, User> usersByForumToken = new HashMap<>();

    /** Values a user created by a device login starts with. */
    public User newUser;
    /** LoginInfo "mixoffer_enable". */
    public int mixOfferEnable;
    public long nextUserNo = 1;

    private static class Seed {
        @SerializedName("mixoffer_enable")
        int mixOfferEnable;
        @SerializedName("new_user")
        User newUser;
        @SerializedName("users")
        List<User> users;
    }

    public static State load() {
        Seed seed;
        try (Reader in = new InputStreamReader(
                State.class.getResourceAsStream("/backend-seed.json"), StandardCharsets.UTF_8)) {
            seed = GSON.fromJson(in, Seed.class);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read /backend-seed.json", e);
        }
        State state = new State();
        state.mixOfferEnable = seed.mixOfferEnable;
        state.newUser = seed.newUser != null ? seed.newUser : new User();
        if (seed.users != null) {
            for (User user : seed.users) state.add(user);
        }
        return state;
    }

    public void add(User user) {
        users.put(user.no, user);
        if (user.deviceId != null) usersByDevice.put(user.deviceId, user);
        if (user.token != null) usersByToken.put(user.token, user);
        nextUserNo = Math.max(nextUserNo, user.no + 1);
    }

    /** A new user for a device, from the newUser values, with a fresh number and token. */
    public User createUser(String deviceId, long now) {
        User user = GSON.fromJson(GSON.toJson(newUser), User.class);
        user.no = nextUserNo;
        user.deviceId = deviceId;
        user.token = UUID.randomUUID().toString().replace("-", "");
        if (user.name == null) user.name = "User " + user.no;
        user.inviteCode = Long.toString(user.no, 36).toUpperCase(Locale.ROOT);
        user.timeCreate = now;
        add(user);
        return user;
    }

    /**
     * A user record. Its JSON keys are those of the app's model.User, so it is sent as is as the
     * "user" object; device_id is the server's own (the key of a device login).
     */
    public static class User {
        @SerializedName("no")
        public long no;
        @SerializedName("token")
        public String token;
        @SerializedName("device_id")
        public String deviceId;
        @SerializedName("name")
        public String name;
        @SerializedName("img_profile")
        public String avatarUrl;
        @SerializedName("points")
        public int points;
        /** 1 = normal, 0 = banned. */
        @SerializedName("status")
        public int status = 1;
        @SerializedName("time_create")
        public long timeCreate;
        @SerializedName("time_login")
        public long timeLogin;
        /** 1 when the last login created this user. */
        @SerializedName("device_first_reg")
        public int firstRegister;
        @SerializedName("phone_verify")
        public int phoneVerified;
        @SerializedName("invite_code")
        public String inviteCode;
        @SerializedName("notify")
        public int notificationCount;
        @SerializedName("version_pig")
        public int version;
        @SerializedName("force_version")
        public int forceUpdateVersion;
        @SerializedName("contact_version")
        public int tosVersion;
        @SerializedName("auction_max_price")
        public int auctionMaxPrice;
        @SerializedName("auction_sell_slot")
        public int auctionSellSlot;
        @SerializedName("friend_max")
        public int friendMaxCount;
        @SerializedName("android_video_play_times")
        public int maxVideoPlayTimes;
        /** The profile's self-introduction, set by the profile edit. */
        @SerializedName("introduce")
        public String introduction;
        /** Market counts as the app reads them (strings); AccountRoutes keeps them current. */
        @SerializedName("auction_onsale")
        public String auctionCountOnSale = "0";
        @SerializedName("auction_sell")
        public String auctionCountSold = "0";
        @SerializedName("auction_report")
        public String auctionCountBeAppealed = "0";
        @SerializedName("invite_times")
        public int inviteTimes;
        @SerializedName("invite_points")
        public int invitePoints;
    }
}
