// The market's endpoints of the replacement backend: AuctionService and the legacy model.Auction
// URLs. Items, wishes, blacklists and uploads (served at their links) live here; the categories
// and banners come from /market-seed.json. A purchase moves the buyer's points into the item's
// escrow, and the item then walks the after-sale steps; publishing holds a 5% margin of the
// seller's, given back when the listing ends.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MarketRoutes {

    // Item statuses (model.Auction.AuctionItem.STATUS_*).
    static final int REMOVED = -1;
    static final int REVIEW = 0;
    static final int ON_SALE = 1;
    static final int DEAL = 2;
    static final int SHIPPED = 3;
    static final int WAITING_DELIVERY = 4;
    static final int EXPIRED = -3;
    static final int APPEAL_SENT = -5;
    static final int CUSTOMER_SERVICE = -6;
    static final int REFUNDED = -7;
    static final int CANCELED = -10;

    /** The list filters (model.Auction.FILTER_*) and the status each selects. */
    static final Map<String, Integer> FILTERS = Map.ofEntries(
            Map.entry("sale", ON_SALE), Map.entry("waiting", WAITING_DELIVERY), Map.entry("deal", DEAL),
            Map.entry("shipping", SHIPPED), Map.entry("refund", REFUNDED), Map.entry("report", -4),
            Map.entry("appealing", APPEAL_SENT), Map.entry("remove", REMOVED), Map.entry("cancel", CANCELED),
            Map.entry("judge", CUSTOMER_SERVICE), Map.entry("review", REVIEW));

    private static final int PAGE_SIZE = 10;
    /** How many of its newest board messages an item's detail carries. */
    private static final int DETAIL_MSG_COUNT = 3;
    private static final Gson GSON = new Gson();
    private static final Map<BackendServer, MarketRoutes> ROUTES = Collections.synchronizedMap(new IdentityHashMap<>());

    public static class Item {
        @SerializedName("no") public String no;
        @SerializedName("user_no") public String userNo;
        @SerializedName("name") public String name;
        @SerializedName("desc") public String description;
        @SerializedName("points") public int points;
        @SerializedName("category") public String category;
        /** "serial" or "nonserial". */
        @SerializedName("type") public String productType;
        /** A serial item's photo with its code: only its seller and buyer see it. */
        @SerializedName("img_url") public String imgUrl;
        @SerializedName("mask_img_url") public String maskImgUrl;
        @SerializedName("imgs") public List<String> imageList;
        @SerializedName("status") public int status;
        @SerializedName("create_time") public long createTime;
        @SerializedName("expire_time") public long expireTime;
        @SerializedName("buyer_no") public String buyerNo;
        @SerializedName("buy_time") public long buyTime;
        @SerializedName("ship_time") public long shipTime;
        @SerializedName("pay_time") public long payTime;
        @SerializedName("refuse_reason") public String reportReason;
        @SerializedName("refuse_img") public String reportImage;
        /** The only user who may see and buy a private item, or null. */
        public transient String targetUser;
        /** The buyer's points held until the deal is done or refunded. */
        public transient int escrow;
        /** The seller's margin held while the listing runs. */
        public transient int margin;
        public final transient List<JsonObject> log = new ArrayList<>();
        public final transient List<String> illegalReports = new ArrayList<>();
    }

    public static class Wish {
        @SerializedName("no") public String no;
        @SerializedName("user_no") public String userNo;
        @SerializedName("title") public String title;
        @SerializedName("desc") public String description;
        @SerializedName("category") public String category;
        @SerializedName("status") public int status;
        @SerializedName("create_time") public long createTime;
        @SerializedName("refuse_reason") public String reportReason;
        public final transient List<String> illegalReports = new ArrayList<>();
    }

    private static class Seed {
        @SerializedName("banner") JsonArray banners;
        @SerializedName("category") List<JsonObject> categories;
    }

    /** Items and wishes share one number space, as the remove and illegal URLs serve both. */
    public final Map<String, Item> items = new LinkedHashMap<>();
    public final Map<String, Wish> wishes = new LinkedHashMap<>();
    /** Each user's blacklist: blacklisted user no -> reason. */
    public final Map<Long, Map<Long, String>> blacklists = new LinkedHashMap<>();
    /** Links of the uploaded images, with the picture each came with. */
    public final Map<String, BackendServer.Picture> uploads = new LinkedHashMap<>();
    private final Seed seed;
    private final BackendServer server;
    private final State state;
    private long nextNo = 5001;

    public MarketRoutes(BackendServer server) {
        this.server = server;
        this.state = server.state;
        try (Reader in = new InputStreamReader(
                MarketRoutes.class.getResourceAsStream("/market-seed.json"), StandardCharsets.UTF_8)) {
            seed = GSON.fromJson(in, Seed.class);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read /market-seed.json", e);
        }
        ROUTES.put(server, this);
        server.routeMain("GET", "/api/auction/main", true, this::main);
        server.routeMain("GET", "/api/auction", true, this::list);
        server.routeMain("GET", "/api/auction/item/{pno}", true, this::detail);
        server.routeMain("GET", "/api/auction/log/{pno}", true, this::log);
        server.routeMain("POST", "/api/auction/create", true, this::create);
        server.routeMain("POST", "/api/auction/update/{pno}", true, this::update);
        server.routeMain("POST", "/api/auction/remove/{pno}", true, this::remove);
        server.routeMain("POST", "/api/auction/illegal/{pno}", true, this::reportIllegal);
        server.routeMain("POST", "/api/auction", true, this::purchase);
        server.routeMain("POST", "/api/auction/ship/{pno}", true, this::ship);
        server.routeMain("POST", "/api/auction/cancelship/{pno}", true, this::cancelShip);
        server.routeMain("POST", "/api/auction/pay", true, this::pay);
        server.routeMain("POST", "/api/auction/askrefund", true, this::askRefund);
        server.routeMain("POST", "/api/auction/cancelaskrefund", true, this::cancelAskRefund);
        server.routeMain("POST", "/api/auction/involve", true, this::involve);
        server.routeMain("POST", "/api/auction/refund/{pno}", true, this::refund);
        server.routeMain("GET", "/api/auction/wish", true, this::wishList);
        server.routeMain("GET", "/api/auction/wish/{no}", true, this::wishDetail);
        server.routeMain("POST", "/api/upload", true, this::upload);
        server.routeMain("GET", "/uploads/{name}", false, this::uploaded);
        server.routeMain("GET", "/api/user/blacklist", true, this::blacklist);
        server.routeMain("POST", "/api/user/blacklist/{userNo}", true, this::addToBlacklist);
        server.routeMain("DELETE", "/api/user/blacklist/{userNo}", true, this::removeFromBlacklist);
    }

    /** The market routes of a server, for the tests and for other areas (e.g. a profile's "ban"). */
    public static MarketRoutes of(BackendServer server) {
        return ROUTES.get(server);
    }

    /** Whether owner has put user on his blacklist. */
    public boolean hasBlacklisted(long ownerNo, long userNo) {
        return blacklists.getOrDefault(ownerNo, Map.of()).containsKey(userNo);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private static int intParam(BackendServer.Request req, String name) {
        String value = req.param(name);
        return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String me(BackendServer.Request req) {
        return String.valueOf(req.user.no);
    }

    private State.User user(String no) {
        return no == null ? null : state.users.get(Long.valueOf(no));
    }

    private static void addLog(Item item, String msg) {
        JsonObject entry = new JsonObject();
        entry.addProperty("time", now());
        entry.addProperty("msg", msg);
        item.log.add(entry);
    }

    /** An item on sale past its expiry date ends as expired. */
    private void expireIfDue(Item item) {
        if (item.status == ON_SALE && item.expireTime > 0 && item.expireTime < now()) {
            item.status = EXPIRED;
            endListing(item, "Expired");
        }
    }

    /** Gives the seller his margin back, once. */
    private void endListing(Item item, String msg) {
        AccountRoutes.of(server).record(user(item.userNo), "auction_margin_back", item.name, null, item.margin);
        item.margin = 0;
        addLog(item, msg);
    }

    /** The buyer's escrow goes to the seller: the deal is done. */
    private void closeDeal(Item item, String msg) {
        AccountRoutes.of(server).record(user(item.userNo), "auction_sell", item.name, null, item.escrow);
        item.escrow = 0;
        item.status = DEAL;
        item.payTime = now();
        endListing(item, msg);
    }

    private boolean visibleTo(Item item, String viewer) {
        return item.targetUser == null || item.targetUser.equals(viewer) || item.userNo.equals(viewer);
    }

    /** The item as model.Auction.AuctionItem reads it, for the viewer. */
    private JsonObject itemJson(Item item, String viewer) {
        JsonObject json = GSON.toJsonTree(item).getAsJsonObject();
        if ("serial".equals(item.productType) && !viewer.equals(item.userNo) && !viewer.equals(item.buyerNo)) {
            json.remove("img_url");
        }
        State.User seller = user(item.userNo);
        json.addProperty("user_name", seller.name);
        json.addProperty("img_profile_small", seller.avatarUrl);
        State.User buyer = user(item.buyerNo);
        if (buyer != null) {
            json.addProperty("buyer_name", buyer.name);
            json.addProperty("buyer_img_profile_small", buyer.avatarUrl);
        }
        State.User target = user(item.targetUser);
        if (target != null) json.addProperty("target_user_img_profile", target.avatarUrl);
        json.addProperty("auction_sell",
                items.values().stream().filter(i -> i.userNo.equals(item.userNo) && i.status == DEAL).count());
        // The item's public board as the viewer reads it: its count and newest messages.
        ChatRoutes board = ChatRoutes.of(server);
        List<ChatRoutes.ItemMsg> msgs = board.visible(item, viewer);
        JsonArray newest = new JsonArray();
        msgs.stream().limit(DETAIL_MSG_COUNT).map(board::json).forEach(newest::add);
        json.addProperty("msg_num", msgs.size());
        json.add("msgs", newest);
        return json;
    }

    private static JsonObject page(List<JsonObject> all, int offset) {
        JsonArray array = new JsonArray();
        all.stream().skip(offset).limit(PAGE_SIZE).forEach(array::add);
        JsonObject answer = BackendServer.ok();
        answer.add("items", array);
        return answer;
    }

    /** model.Auction.AuctionCategoryMainOperation: the banners, and each category's items on sale. */
    private Object main(BackendServer.Request req) {
        items.values().forEach(this::expireIfDue);
        JsonArray categories = new JsonArray();
        for (JsonObject seeded : seed.categories) {
            JsonObject category = seeded.deepCopy();
            String name = category.get("name").getAsString();
            category.addProperty("number", items.values().stream()
                    .filter(i -> i.status == ON_SALE && i.targetUser == null && name.equals(i.category))
                    .count());
            categories.add(category);
        }
        JsonObject answer = BackendServer.ok();
        JsonArray banners = seed.banners.deepCopy();
        for (JsonElement banner : banners) {
            JsonObject json = banner.getAsJsonObject();
            json.addProperty("img_url", server.link(json.get("img_url").getAsString()));
        }
        answer.add("banner", banners);
        answer.add("category", categories);
        return answer;
    }

    /**
     * AuctionService.getAuctionList: newest first. Anyone sees the public items on sale; the
     * user_no's own list (user_no = the asker) holds every item he sells or bought, by "filter".
     */
    private Object list(BackendServer.Request req) {
        String userNo = req.param("user_no");
        String filter = req.param("filter");
        String category = req.param("category");
        String type = req.param("type");
        String keyword = req.param("keyword");
        if (filter != null && !FILTERS.containsKey(filter)) return BackendServer.failure(0, 400, "unknown filter");
        boolean mine = me(req).equals(userNo);
        List<JsonObject> found = new ArrayList<>();
        List<Item> all = new ArrayList<>(items.values());
        Collections.reverse(all);
        for (Item item : all) {
            expireIfDue(item);
            if (!mine && item.status != ON_SALE) continue;
            if (filter != null && item.status != FILTERS.get(filter)) continue;
            if (userNo != null && !userNo.equals(item.userNo) && !(mine && userNo.equals(item.buyerNo))) continue;
            if (!visibleTo(item, me(req))) continue;
            if (category != null && !category.equals(item.category)) continue;
            if (type != null && !"all".equals(type) && !type.equals(item.productType)) continue;
            if (keyword != null && !contains(item.name, keyword) && !contains(item.description, keyword)) continue;
            found.add(itemJson(item, me(req)));
        }
        return page(found, intParam(req, "offset"));
    }

    private static boolean contains(String text, String keyword) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT));
    }

    private Item findItem(String no) {
        Item item = no == null ? null : items.get(no);
        if (item != null) expireIfDue(item);
        return item;
    }

    private Object detail(BackendServer.Request req) {
        Item item = findItem(req.param("pno"));
        if (item == null || !visibleTo(item, me(req))) return BackendServer.failure(0, 404, "no such item");
        JsonObject answer = BackendServer.ok();
        answer.add("item", itemJson(item, me(req)));
        return answer;
    }

    private Object log(BackendServer.Request req) {
        Item item = findItem(req.param("pno"));
        if (item == null) return BackendServer.failure(0, 404, "no such item");
        List<JsonObject> newestFirst = new ArrayList<>(item.log);
        Collections.reverse(newestFirst);
        return page(newestFirst, intParam(req, "offset"));
    }

    /**
     * Auction.publishItem (no "type": serial), AuctionService.publishNonSerialItem
     * (type=nonserial) and AuctionService.createWish (type=wish).
     */
    private Object create(BackendServer.Request req) {
        String type = req.param("type");
        String title = req.param("title");
        String category = req.param("category");
        String no = String.valueOf(nextNo);
        if (empty(title)) return BackendServer.failure(0, 400, "title is required");
        if ("wish".equals(type)) {
            if (empty(category)) return BackendServer.failure(0, 400, "category is required");
            Wish wish = new Wish();
            wish.no = no;
            wish.userNo = me(req);
            wish.title = title;
            wish.description = req.param("desc");
            wish.category = category;
            wish.status = ON_SALE;
            wish.createTime = now();
            wishes.put(no, wish);
            nextNo++;
            JsonObject answer = BackendServer.ok();
            answer.addProperty("verify", 0);
            return answer;
        }
        int points = intParam(req, "points");
        String targetUser = req.param("target_user");
        if (targetUser == null && empty(category)) return BackendServer.failure(0, 400, "category is required");
        if (points <= 0 || points > req.user.auctionMaxPrice) {
            return BackendServer.failure(0, 400, "the price must be 1 to " + req.user.auctionMaxPrice + " points");
        }
        long onSale = items.values().stream().filter(i -> i.userNo.equals(me(req)) && i.status == ON_SALE).count();
        if (onSale >= req.user.auctionSellSlot) return BackendServer.failure(0, 403, "every selling slot is taken");
        int margin = Math.round(points * 5 / 100f);
        if (req.user.points < margin) return BackendServer.failure(0, 403, "not enough points for the margin");
        Item item = new Item();
        item.no = no;
        item.userNo = me(req);
        item.name = title;
        item.description = req.param("desc");
        item.points = points;
        item.category = category;
        item.targetUser = targetUser;
        item.expireTime = intParam(req, "expire");
        if ("nonserial".equals(type)) {
            item.productType = "nonserial";
            item.imageList = new ArrayList<>(req.params("imgs[]"));
            item.imgUrl = item.imageList.isEmpty() ? null : item.imageList.get(0);
        } else {
            item.productType = "serial";
            item.imgUrl = req.param("img_url");
            item.maskImgUrl = req.param("mask_img_url");
            if (empty(item.imgUrl) || empty(item.maskImgUrl)) return BackendServer.failure(0, 400, "both photos are required");
        }
        item.status = ON_SALE;
        item.createTime = now();
        item.margin = margin;
        AccountRoutes.of(server).record(req.user, "auction_margin", item.name, null, -margin);
        items.put(no, item);
        nextNo++;
        addLog(item, "Listed for " + points + " points");
        JsonObject answer = BackendServer.ok();
        answer.addProperty("verify", 0);
        answer.addProperty("product_no", no);
        return answer;
    }

    /** Auction.AuctionUpdate / AuctionService.updateItem: only the seller, only before a sale. */
    private Object update(BackendServer.Request req) {
        Item item = findItem(req.param("pno"));
        if (item == null || !item.userNo.equals(me(req))) return BackendServer.failure(0, 404, "no such item of yours");
        if (item.status != ON_SALE && item.status != REVIEW) {
            JsonObject answer = BackendServer.failure(2, 409, "already sold");
            answer.add("item", itemJson(item, me(req)));
            return answer;
        }
        if (!empty(req.param("title"))) item.name = req.param("title");
        if (req.param("desc") != null) item.description = req.param("desc");
        if (!empty(req.param("points"))) {
            int points = intParam(req, "points");
            if (points <= 0 || points > req.user.auctionMaxPrice) {
                return BackendServer.failure(0, 400, "the price must be 1 to " + req.user.auctionMaxPrice + " points");
            }
            item.points = points;
        }
        if (!empty(req.param("category"))) item.category = req.param("category");
        if (!empty(req.param("expire"))) item.expireTime = intParam(req, "expire");
        addLog(item, "Updated");
        JsonObject answer = BackendServer.ok();
        answer.add("item", itemJson(item, me(req)));
        return answer;
    }

    /** Auction.AuctionDelete and AuctionService.deleteWish share this URL. */
    private Object remove(BackendServer.Request req) {
        Wish wish = wishes.get(req.param("pno"));
        if (wish != null) {
            if (!wish.userNo.equals(me(req))) return BackendServer.failure(0, 403, "not your wish");
            wish.status = REMOVED;
            return BackendServer.ok();
        }
        Item item = findItem(req.param("pno"));
        if (item == null || !item.userNo.equals(me(req))) return BackendServer.failure(0, 404, "no such item of yours");
        if (item.status != ON_SALE && item.status != REVIEW) return BackendServer.failure(-4, 409, "already sold");
        item.status = REMOVED;
        endListing(item, "Removed by the seller");
        return BackendServer.ok();
    }

    private Object reportIllegal(BackendServer.Request req) {
        String reason = req.param("reason");
        if (empty(reason)) return BackendServer.failure(0, 400, "reason is required");
        Wish wish = wishes.get(req.param("pno"));
        if (wish != null) {
            wish.illegalReports.add(me(req) + ": " + reason);
            return BackendServer.ok();
        }
        Item item = findItem(req.param("pno"));
        if (item == null) return BackendServer.failure(0, 404, "no such item");
        item.illegalReports.add(me(req) + ": " + reason);
        return BackendServer.ok();
    }

    /**
     * Auction.AuctionPurchase.purchaseItem: -1 not enough points, -2 already bought, -3 sold. The
     * price moves into escrow; a serial item's code is delivered at once (shipped), a physical
     * one waits for the seller's delivery.
     */
    private Object purchase(BackendServer.Request req) {
        Item item = findItem(req.param("pno"));
        if (item == null || !visibleTo(item, me(req))) return BackendServer.failure(0, 404, "no such item");
        if (item.status != ON_SALE) {
            return me(req).equals(item.buyerNo)
                    ? BackendServer.failure(-2, 409, "already bought")
                    : BackendServer.failure(-3, 409, "already sold");
        }
        if (item.userNo.equals(me(req))) return BackendServer.failure(0, 403, "this is your own item");
        if (hasBlacklisted(Long.parseLong(item.userNo), req.user.no)) {
            return BackendServer.failure(0, 403, "the seller does not sell to you");
        }
        if (req.user.points < item.points) return BackendServer.failure(-1, 402, "not enough points");
        AccountRoutes.of(server).record(req.user, "exchange", item.name, "product", -item.points);
        item.escrow = item.points;
        item.buyerNo = me(req);
        item.buyTime = now();
        if ("serial".equals(item.productType)) {
            item.status = SHIPPED;
            item.shipTime = item.buyTime;
        } else {
            item.status = WAITING_DELIVERY;
        }
        addLog(item, "Bought by " + req.user.name + "; " + item.points + " points held");
        JsonObject answer = BackendServer.ok();
        answer.add("item", itemJson(item, me(req)));
        return answer;
    }

    /** A step of the after-sale path: the item, its role check and the status it must be in. */
    private Item step(BackendServer.Request req, String no, boolean seller, int... from) {
        Item item = findItem(no);
        if (item == null) return null;
        String who = seller ? item.userNo : item.buyerNo;
        if (!me(req).equals(who)) return null;
        for (int status : from) {
            if (item.status == status) return item;
        }
        return null;
    }

    private static Object notAllowed() {
        return BackendServer.failure(-99, 409, "not allowed in this state");
    }

    private Object ship(BackendServer.Request req) {
        Item item = step(req, req.param("pno"), true, WAITING_DELIVERY);
        if (item == null) return notAllowed();
        item.status = SHIPPED;
        item.shipTime = now();
        addLog(item, "Delivered by the seller");
        return BackendServer.ok();
    }

    /** The seller cancels before delivery: the buyer gets his points back. */
    private Object cancelShip(BackendServer.Request req) {
        Item item = step(req, req.param("pno"), true, WAITING_DELIVERY);
        if (item == null) return notAllowed();
        AccountRoutes.of(server).record(user(item.buyerNo), "auction_refund", item.name, null, item.escrow);
        item.escrow = 0;
        item.status = CANCELED;
        endListing(item, "Canceled by the seller; points returned to the buyer");
        JsonObject answer = BackendServer.ok();
        answer.addProperty("new_status", item.status);
        return answer;
    }

    /** Auction.AuctionPurchase.pay: the buyer confirms receipt. */
    private Object pay(BackendServer.Request req) {
        Item item = step(req, req.param("pno"), false, SHIPPED);
        if (item == null) return notAllowed();
        closeDeal(item, "Receipt confirmed; " + item.points + " points paid to the seller");
        return BackendServer.ok();
    }

    /** Auction.AuctionReport.report: the buyer asks a refund, with a reason and a photo. */
    private Object askRefund(BackendServer.Request req) {
        if (empty(req.param("reason"))) return BackendServer.failure(0, 400, "reason is required");
        Item item = step(req, req.param("pno"), false, SHIPPED);
        if (item == null) return notAllowed();
        item.status = APPEAL_SENT;
        item.reportReason = req.param("reason");
        item.reportImage = req.param("img");
        addLog(item, "Refund asked: " + item.reportReason);
        return BackendServer.ok();
    }

    /** Auction.AuctionReport.cancel: the buyer takes his appeal back, which closes the deal. */
    private Object cancelAskRefund(BackendServer.Request req) {
        Item item = step(req, req.param("pno"), false, APPEAL_SENT);
        if (item == null) return notAllowed();
        closeDeal(item, "Appeal canceled; " + item.points + " points paid to the seller");
        return BackendServer.ok();
    }

    /** Auction.AuctionReport.involve: either side calls customer service into an appeal. */
    private Object involve(BackendServer.Request req) {
        String no = req.param("pno");
        Item item = step(req, no, true, APPEAL_SENT);
        if (item == null) item = step(req, no, false, APPEAL_SENT);
        if (item == null) return notAllowed();
        item.status = CUSTOMER_SERVICE;
        addLog(item, "Customer service called in");
        return BackendServer.ok();
    }

    /**
     * Auction.AuctionRefund.refund: the seller gives the price back, from the escrow, or after
     * the deal from his own points (-2 when he has too few).
     */
    private Object refund(BackendServer.Request req) {
        Item item = step(req, req.param("pno"), true, DEAL, APPEAL_SENT, CUSTOMER_SERVICE);
        if (item == null) return notAllowed();
        if (item.status == DEAL) {
            if (req.user.points < item.points) return BackendServer.failure(-2, 402, "not enough points to refund");
            AccountRoutes.of(server).record(req.user, "product_refund", item.name, null, -item.points);
        } else {
            item.escrow = 0;
        }
        AccountRoutes.of(server).record(user(item.buyerNo), "auction_refund", item.name, null, item.points);
        item.status = REFUNDED;
        endListing(item, "Refunded " + item.points + " points to the buyer");
        return BackendServer.ok();
    }

    private JsonObject wishJson(Wish wish) {
        JsonObject json = GSON.toJsonTree(wish).getAsJsonObject();
        State.User owner = user(wish.userNo);
        json.addProperty("user_name", owner.name);
        json.addProperty("img_profile_small", owner.avatarUrl);
        json.addProperty("user_points", owner.points);
        json.addProperty("user_time_create", owner.timeCreate);
        json.addProperty("user_fb_users_count", 0);
        return json;
    }

    /** AuctionService.getWishList: the live wishes, newest first, by category and wisher. */
    private Object wishList(BackendServer.Request req) {
        String category = req.param("category");
        String userNo = req.param("user_no");
        List<JsonObject> found = new ArrayList<>();
        List<Wish> all = new ArrayList<>(wishes.values());
        Collections.reverse(all);
        for (Wish wish : all) {
            if (wish.status != ON_SALE) continue;
            if (category != null && !category.equals(wish.category)) continue;
            if (userNo != null && !userNo.equals(wish.userNo)) continue;
            found.add(wishJson(wish));
        }
        return page(found, intParam(req, "offset"));
    }

    private Object wishDetail(BackendServer.Request req) {
        Wish wish = wishes.get(req.param("no"));
        if (wish == null || (wish.status == REMOVED && !wish.userNo.equals(me(req)))) {
            return BackendServer.failure(0, 404, "no such wish");
        }
        JsonObject answer = BackendServer.ok();
        answer.add("item", wishJson(wish));
        return answer;
    }

    /** AuctionService.uploadImage, a multipart "image" part: keeps the picture and answers its link. */
    private Object upload(BackendServer.Request req) throws IOException {
        BackendServer.Picture picture = BackendServer.picture(req.part("image"));
        if (picture == null) return BackendServer.failure(0, 400, "no image");
        String link = server.url() + "/uploads/" + (uploads.size() + 1) + "." + picture.suffix;
        uploads.put(link, picture);
        JsonObject answer = BackendServer.ok();
        answer.addProperty("link", link);
        return answer;
    }

    /** GET of an uploaded image's link: the picture's bytes. */
    private Object uploaded(BackendServer.Request req) {
        BackendServer.Picture picture = uploads.get(server.url() + req.path);
        return picture != null ? picture : BackendServer.failure(0, 404, "no such image");
    }

    private Object blacklist(BackendServer.Request req) {
        List<JsonObject> found = new ArrayList<>();
        blacklists.getOrDefault(req.user.no, Map.of()).forEach((userNo, reason) -> {
            State.User user = state.users.get(userNo);
            JsonObject json = new JsonObject();
            json.addProperty("user_no", String.valueOf(userNo));
            json.addProperty("name", user.name);
            json.addProperty("img_profile", user.avatarUrl);
            json.addProperty("reason", reason);
            found.add(json);
        });
        return page(found, intParam(req, "offset"));
    }

    private Object addToBlacklist(BackendServer.Request req) {
        State.User user = user(req.param("userNo"));
        if (user == null) return BackendServer.failure(0, 404, "no such user");
        if (user.no == req.user.no) return BackendServer.failure(0, 400, "you cannot blacklist yourself");
        blacklists.computeIfAbsent(req.user.no, k -> new LinkedHashMap<>()).put(user.no, req.param("reason"));
        return BackendServer.ok();
    }

    private Object removeFromBlacklist(BackendServer.Request req) {
        Map<Long, String> list = blacklists.get(req.user.no);
        if (list == null || list.remove(Long.valueOf(req.param("userNo"))) == null) {
            return BackendServer.failure(0, 404, "not on your blacklist");
        }
        return BackendServer.ok();
    }
}
