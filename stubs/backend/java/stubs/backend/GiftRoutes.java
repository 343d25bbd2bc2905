// The gifts tab's part of the replacement backend (see BackendServer), on the main host: the gift
// catalogue, exchanging points for a gift (a serial, password or link from the gift's stock, or an
// upgrade coupon), the exchange records with their used mark, upgrade coupons and codes, and the
// in-app billing deposit (allowpay, gppay). Seeded from /gift-seed.json; every answer is computed
// from this state and the users' points and upgrades in State.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GiftRoutes {

    private static final Gson GSON = new Gson();
    private static final int PAGE_SIZE = 20;
    /** Deposit.STATUS_DEPOSIT_ALREADY: the order was credited before. */
    private static final int DEPOSIT_ALREADY = -2;
    static final String TYPE_GIFT = "gift_serials", TYPE_COUPON = "coupon_serial";

    /** A gift of the catalogue; "points" is its price (rest.model.GiftItem). */
    public static class Gift {
        @SerializedName("no") public long no;
        @SerializedName("name") public String name;
        @SerializedName("points") public int points;
        @SerializedName("img_url") public String imgUrl;
        /** How many are left; the app sees "available" = 1 while some are. */
        @SerializedName("stock") public int stock;
        /** What an exchange hands out: "serial_password", "serial", "url" or "coupon". */
        @SerializedName("kind") public String kind;
        @SerializedName("desc") public String desc;
        /** Seconds; 0 = never expires. */
        @SerializedName("expire_time") public long expireTime;
        /** A coupon gift's upgrade and by how much. */
        @SerializedName("coupon_type") public String couponType;
        @SerializedName("coupon_amount") public int couponAmount;
        /** How many were handed out; the next code is numbered from it. */
        public transient int issued;
    }

    /** An upgrade code: seeded ones anybody may enter, or one a coupon gift handed out. */
    public static class Coupon {
        public transient long no;
        @SerializedName("serial") public String serial;
        @SerializedName("password") public String password;
        /** auction_sell_slot, friend_max or auction_max_price. */
        @SerializedName("type") public String type;
        @SerializedName("amount") public int amount;
        @SerializedName("name") public String name;
        @SerializedName("img_url") public String imgUrl;
        /** Points credited with the upgrade. */
        @SerializedName("bonus") public int bonus;
        public transient boolean used;
    }

    /** What an exchange handed out (rest.model.Serial). */
    public static class Serial {
        public long no;
        public Gift gift;
        public String serial;
        public String password;
        public String url;
    }

    /** One line of a user's exchange records (ExchangeRecordOperation.ExchangeRecord). */
    public static class Record {
        public String no;
        /** The Serial's or the Coupon's no. */
        public long fNo;
        public String type;
        public long time;
        public String name;
        public boolean used;
        public long userNo;
        public long expireTime;
        public String imgUrl;
    }

    /** A store product the server credits (the SKUs of BillingFragment). */
    public static class Product {
        @SerializedName("sku") public String sku;
        @SerializedName("points") public int points;
        /** The upgrade it brings, if any, as a Coupon's type and amount. */
        @SerializedName("type") public String type;
        @SerializedName("amount") public int amount;
        /** Deposit "title": what it brought, lines split by "|". */
        @SerializedName("title") public String title;
    }

    private static class Seed {
        @SerializedName("gifts") List<Gift> gifts;
        @SerializedName("upgrade_codes") List<Coupon> upgradeCodes;
        @SerializedName("products") List<Product> products;
    }

    private static GiftRoutes instance;

    private final BackendServer server;
    private final State state;
    /** The catalogue, in the order the app lists it. */
    public final List<Gift> gifts = new ArrayList<>();
    public final Map<Long, Serial> serials = new LinkedHashMap<>();
    public final Map<Long, Coupon> coupons = new LinkedHashMap<>();
    /** Newest last. */
    public final List<Record> records = new ArrayList<>();
    public final Map<String, Product> products = new LinkedHashMap<>();
    /** The store order ids already credited. */
    public final Set<String> depositedOrders = new HashSet<>();
    private long nextNo = 1;

    /** The routes of the running server, for tests (read them holding the server's state). */
    public static GiftRoutes get() {
        return instance;
    }

    public GiftRoutes(BackendServer server) {
        this.server = server;
        state = server.state;
        load();
        instance = this;
        // UserService.getGiftList sends no offset: the catalogue comes whole, as one page.
        // UserService.getGiftRecordDetail asks the same path with "no".
        server.routeMain("GET", "/api/gift", true, this::giftList);
        server.routeMain("GET", "/api/gift/desc", true, this::giftDescription);
        server.routeMain("POST", "/api/gift/exchange", true, this::exchange);
        server.routeMain("GET", "/api/record/exchange", true, this::recordList);
        server.routeMain("POST", "/api/record/tagexchange/{itemNo}", true, this::markUsed);
        server.routeMain("GET", "/api/coupon", true, this::couponDetail);
        server.routeMain("POST", "/api/coupon/redeem", true, this::redeemCoupon);
        server.routeMain("GET", "/api/billing/allowpay", true, this::allowPay);
        server.routeMain("POST", "/api/billing/gppay", true, this::deposit);
    }

    private void load() {
        Seed seed;
        try (Reader in = new InputStreamReader(
                GiftRoutes.class.getResourceAsStream("/gift-seed.json"), StandardCharsets.UTF_8)) {
            seed = GSON.fromJson(in, Seed.class);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read /gift-seed.json", e);
        }
        gifts.addAll(seed.gifts);
        for (Coupon coupon : seed.upgradeCodes) {
            coupon.no = nextNo++;
            coupons.put(coupon.no, coupon);
        }
        for (Product product : seed.products) products.put(product.sku, product);
    }

    private Gift gift(String no) {
        for (Gift gift : gifts) {
            if (String.valueOf(gift.no).equals(no)) return gift;
        }
        return null;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    /** GET /api/gift: a ListResponse of GiftItem; with "no", the record detail of that Serial. */
    private Object giftList(BackendServer.Request req) {
        if (req.param("no") != null) return recordDetail(req);
        JsonArray items = new JsonArray();
        for (Gift gift : gifts) {
            JsonObject item = new JsonObject();
            item.addProperty("no", gift.no);
            item.addProperty("name", gift.name);
            item.addProperty("points", gift.points);
            item.addProperty("img_url", server.link(gift.imgUrl));
            item.addProperty("available", gift.stock > 0 ? 1 : 0);
            items.add(item);
        }
        JsonObject answer = BackendServer.ok();
        answer.add("items", items);
        return answer;
    }

    /** GET /api/gift/desc?gno=: GiftDescriptionResponse. */
    private Object giftDescription(BackendServer.Request req) {
        Gift gift = gift(req.param("gno"));
        if (gift == null) return BackendServer.failure(0, 404, "no such gift");
        JsonObject answer = BackendServer.ok();
        answer.addProperty("desc", gift.desc);
        answer.addProperty("expire_time", gift.expireTime);
        return answer;
    }

    /**
     * POST /api/gift/exchange (gno): takes the gift's points and one of its stock, and answers a
     * GiftRedeemResponse with what it handed out; a coupon gift hands out a new upgrade code.
     */
    private Object exchange(BackendServer.Request req) {
        Gift gift = gift(req.param("gno"));
        if (gift == null) return BackendServer.failure(0, 404, "no such gift");
        if (gift.stock <= 0) return BackendServer.failure(-3, 410, "this gift is out of stock");
        if (req.user.points < gift.points) return BackendServer.failure(-1, 402, "not enough pig coins");
        AccountRoutes.of(server).record(req.user, "exchange", gift.name, "gift", -gift.points);
        gift.stock--;
        gift.issued++;
        String code = String.format("G%d-%04d", gift.no, gift.issued);
        String password = String.format("%04d", (int) ((gift.no * 7919 + gift.issued * 104729) % 10000));

        Record record = new Record();
        record.no = String.valueOf(nextNo++);
        record.time = now();
        record.name = gift.name;
        record.userNo = req.user.no;
        record.expireTime = gift.expireTime;
        record.imgUrl = gift.imgUrl;
        Serial serial = new Serial();
        serial.gift = gift;
        if ("coupon".equals(gift.kind)) {
            Coupon coupon = new Coupon();
            coupon.no = nextNo++;
            coupon.serial = code;
            coupon.password = password;
            coupon.type = gift.couponType;
            coupon.amount = gift.couponAmount;
            coupon.name = gift.name;
            coupon.imgUrl = gift.imgUrl;
            coupons.put(coupon.no, coupon);
            record.type = TYPE_COUPON;
            record.fNo = coupon.no;
            serial.serial = code;
            serial.password = password;
        } else {
            serial.no = nextNo++;
            if ("url".equals(gift.kind)) {
                serial.url = "http://tickets.example/redeem/" + code;
            } else {
                serial.serial = code;
                if ("serial_password".equals(gift.kind)) serial.password = password;
            }
            serials.put(serial.no, serial);
            record.type = TYPE_GIFT;
            record.fNo = serial.no;
        }
        records.add(record);
        JsonObject answer = BackendServer.ok();
        answer.add("item", serialJson(serial));
        return answer;
    }

    private JsonObject serialJson(Serial serial) {
        JsonObject item = new JsonObject();
        item.addProperty("serial", serial.serial);
        item.addProperty("password", serial.password);
        item.addProperty("url", serial.url);
        item.addProperty("img_url", server.link(serial.gift.imgUrl));
        item.addProperty("name", serial.gift.name);
        item.addProperty("points", serial.gift.points);
        item.addProperty("expire_time", serial.gift.expireTime);
        item.addProperty("desc", serial.gift.desc);
        return item;
    }

    private Record recordOf(String type, long fNo) {
        for (Record record : records) {
            if (record.type.equals(type) && record.fNo == fNo) return record;
        }
        return null;
    }

    private static String given(String value) {
        return value == null || value.isEmpty() ? null : value;
    }

    private static long number(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** GET /api/gift?no=: RecordDetailResponse of one of the user's exchanged Serials. */
    private Object recordDetail(BackendServer.Request req) {
        long no = number(req.param("no"));
        Serial serial = serials.get(no);
        Record record = recordOf(TYPE_GIFT, no);
        if (serial == null || record == null || record.userNo != req.user.no) return BackendServer.failure(0, 404, "no such record");
        JsonObject answer = BackendServer.ok();
        answer.add("item", serialJson(serial));
        return answer;
    }

    /**
     * GET /api/record/exchange?offset=&type=&user_no=&redeem=: a user's records (the token's user
     * without user_no), newest first, of one type and used mark if given.
     */
    private Object recordList(BackendServer.Request req) {
        // ExchangeRecordOperation sends an absent type or user_no as an empty value.
        String userNo = given(req.param("user_no"));
        long owner = userNo != null ? number(userNo) : req.user.no;
        String type = given(req.param("type"));
        String redeem = given(req.param("redeem"));
        String offset = given(req.param("offset"));
        List<Record> mine = new ArrayList<>();
        for (int i = records.size() - 1; i >= 0; i--) {
            Record record = records.get(i);
            if (record.userNo != owner) continue;
            if (type != null && !type.equals(record.type)) continue;
            if (redeem != null && !redeem.equals(record.used ? "1" : "0")) continue;
            mine.add(record);
        }
        int from = offset != null ? (int) Math.max(0, number(offset)) : 0;
        JsonArray items = new JsonArray();
        for (int i = from; i < Math.min(mine.size(), from + PAGE_SIZE); i++) {
            Record record = mine.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("no", record.no);
            item.addProperty("f_no", record.fNo);
            item.addProperty("table", record.type);
            item.addProperty("time", record.time);
            item.addProperty("name", record.name);
            item.addProperty("redeem", record.used ? 1 : 0);
            item.addProperty("user_no", String.valueOf(record.userNo));
            item.addProperty("expire_time", record.expireTime);
            item.addProperty("img_url", server.link(record.imgUrl));
            items.add(item);
        }
        JsonObject answer = BackendServer.ok();
        answer.add("items", items);
        return answer;
    }

    /** POST /api/record/tagexchange/{itemNo} (redeem 1 or 0): marks the user's record used or not. */
    private Object markUsed(BackendServer.Request req) {
        String no = req.param("itemNo");
        for (Record record : records) {
            if (record.no.equals(no) && record.userNo == req.user.no) {
                record.used = "1".equals(req.param("redeem"));
                return BackendServer.ok();
            }
        }
        return BackendServer.failure(0, 404, "no such record");
    }

    /** GET /api/coupon?no=: GetCouponDetailResponse of a coupon the user exchanged. */
    private Object couponDetail(BackendServer.Request req) {
        long no = number(req.param("no"));
        Coupon coupon = coupons.get(no);
        Record record = recordOf(TYPE_COUPON, no);
        if (coupon == null || record == null || record.userNo != req.user.no) {
            return BackendServer.failure(0, 404, "no such coupon");
        }
        JsonObject item = new JsonObject();
        item.addProperty("name", coupon.name);
        item.addProperty("serial", coupon.serial);
        item.addProperty("password", coupon.password);
        item.addProperty("img_url", server.link(coupon.imgUrl));
        item.addProperty("redeem", coupon.used ? 1 : 0);
        JsonObject answer = BackendServer.ok();
        answer.add("item", item);
        return answer;
    }

    /** The user's count of an upgrade type. */
    private static int upgradeCount(State.User user, String type) {
        switch (type) {
            case "auction_sell_slot": return user.auctionSellSlot;
            case "friend_max": return user.friendMaxCount;
            case "auction_max_price": return user.auctionMaxPrice;
            default: throw new IllegalArgumentException("unknown upgrade " + type);
        }
    }

    /** Applies an upgrade: slots and friends add up, the price ceiling rises to the amount. */
    private static void upgrade(State.User user, String type, int amount) {
        switch (type) {
            case "auction_sell_slot": user.auctionSellSlot += amount; break;
            case "friend_max": user.friendMaxCount += amount; break;
            case "auction_max_price": user.auctionMaxPrice = Math.max(user.auctionMaxPrice, amount); break;
            default: throw new IllegalArgumentException("unknown upgrade " + type);
        }
    }

    /**
     * POST /api/coupon/redeem (code, password, type if the screen names one): a code upgrades
     * once; answers a RedeemCouponResponse with the counts before and after.
     */
    private Object redeemCoupon(BackendServer.Request req) {
        String serial = req.param("code");
        String password = req.param("password");
        String type = req.param("type");
        Coupon coupon = null;
        for (Coupon c : coupons.values()) {
            if (c.serial.equalsIgnoreCase(serial == null ? "" : serial.trim())
                    && c.password.equals(password == null ? "" : password.trim())) {
                coupon = c;
            }
        }
        if (coupon == null) return BackendServer.failure(0, 404, "wrong serial or password");
        if (coupon.used) return BackendServer.failure(-2, 409, "this code was already used");
        if (type != null && !type.equals(coupon.type)) {
            return BackendServer.failure(-3, 400, "this code is for another upgrade");
        }
        int before = upgradeCount(req.user, coupon.type);
        upgrade(req.user, coupon.type, coupon.amount);
        AccountRoutes.of(server).record(req.user, "coupon_bonus", coupon.name, null, coupon.bonus);
        coupon.used = true;
        Record record = recordOf(TYPE_COUPON, coupon.no);
        if (record != null) record.used = true;
        JsonObject answer = BackendServer.ok();
        answer.addProperty("before_count", before);
        answer.addProperty("after_count", upgradeCount(req.user, coupon.type));
        answer.addProperty("img_url", server.link(coupon.imgUrl));
        answer.addProperty("bonus", coupon.bonus);
        return answer;
    }

    /** GET /api/billing/allowpay: only a phone-verified user may buy. */
    private Object allowPay(BackendServer.Request req) {
        if (req.user.phoneVerified != 1) return BackendServer.failure(0, 403, "verify your phone number first");
        return BackendServer.ok();
    }

    /**
     * POST /api/billing/gppay (purchaseData, signature, orderId, sku): credits a store purchase
     * once per order (Deposit: "point" credited, "title" what it brought); a repeated order
     * answers DEPOSIT_ALREADY.
     */
    private Object deposit(BackendServer.Request req) {
        String orderId = req.param("orderId");
        String sku = req.param("sku");
        Product product = products.get(sku);
        if (product == null) return BackendServer.failure(0, 404, "no such product");
        JsonObject data;
        try {
            data = JsonParser.parseString(req.param("purchaseData")).getAsJsonObject();
        } catch (RuntimeException e) {
            return BackendServer.failure(0, 400, "unreadable purchase");
        }
        if (!sku.equals(string(data, "productId")) || orderId == null || !orderId.equals(string(data, "orderId"))
                || !data.has("purchaseState") || data.get("purchaseState").getAsInt() != 0) {
            return BackendServer.failure(0, 400, "the purchase doesn't match the order");
        }
        if (!depositedOrders.add(orderId)) return BackendServer.failure(DEPOSIT_ALREADY, 409, "already credited");
        AccountRoutes.of(server).record(req.user, "deposit", product.title, product.sku, product.points);
        if (product.type != null) upgrade(req.user, product.type, product.amount);
        JsonObject answer = BackendServer.ok();
        answer.addProperty("point", product.points);
        answer.addProperty("title", product.title);
        return answer;
    }

    private static String string(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : null;
    }
}
