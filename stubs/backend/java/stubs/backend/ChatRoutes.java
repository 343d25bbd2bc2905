// The chat area's endpoints of the replacement backend: the public message board of a market item
// (AuctionService.getAuctionItemMessages / addMessage). The vote board and the image upload are
// served by MissionRoutes and MarketRoutes; the 1:1 chat itself is stubs/chat.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChatRoutes {

    private static final int PAGE_SIZE = 20;
    private static final Map<BackendServer, ChatRoutes> ROUTES = Collections.synchronizedMap(new IdentityHashMap<>());

    /** A message on an item's board, with the keys of the app's model.Message. */
    public static class ItemMsg {
        public String no;
        public long userNo;
        public String msg;
        public String imgMsg;
        /** Seen only by its writer and the item's seller. */
        public boolean isPrivate;
        /** Epoch seconds. */
        public long time;
    }

    /** Item no. -> its messages, oldest first. */
    public final Map<String, List<ItemMsg>> itemMsgs = new LinkedHashMap<>();
    private final BackendServer server;
    private long nextNo = 1;

    public ChatRoutes(BackendServer server) {
        this.server = server;
        ROUTES.put(server, this);
        server.routeMain("GET", "/api/auction/msg/{pno}", true, this::itemMessages);
        server.routeMain("POST", "/api/auction/msg/{pno}", true, this::addItemMessage);
    }

    public static ChatRoutes of(BackendServer server) {
        return ROUTES.get(server);
    }

    private MarketRoutes.Item item(String no) {
        return no == null ? null : MarketRoutes.of(server).items.get(no);
    }

    /** The item's messages the viewer (a user no.) may read, newest first: not others' private ones. */
    List<ItemMsg> visible(MarketRoutes.Item item, String viewer) {
        List<ItemMsg> all = itemMsgs.getOrDefault(item.no, List.of());
        List<ItemMsg> visible = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--) {
            ItemMsg msg = all.get(i);
            boolean mayRead = String.valueOf(msg.userNo).equals(viewer) || viewer.equals(item.userNo);
            if (!msg.isPrivate || mayRead) visible.add(msg);
        }
        return visible;
    }

    /** ?offset: a page of the item's messages, newest first, without others' private ones. */
    private Object itemMessages(BackendServer.Request req) {
        MarketRoutes.Item item = item(req.param("pno"));
        if (item == null) return BackendServer.failure(0, 404, "no such item");
        List<ItemMsg> visible = visible(item, String.valueOf(req.user.no));
        String offsetParam = req.param("offset");
        int offset = offsetParam != null ? Math.min(Integer.parseInt(offsetParam), visible.size()) : 0;
        JsonArray items = new JsonArray();
        for (ItemMsg msg : visible.subList(offset, Math.min(visible.size(), offset + PAGE_SIZE))) {
            items.add(json(msg));
        }
        JsonObject answer = BackendServer.ok();
        answer.add("items", items);
        return answer;
    }

    /** Form msg, img_msg, private ("1"/"0"). */
    private Object addItemMessage(BackendServer.Request req) {
        MarketRoutes.Item item = item(req.param("pno"));
        if (item == null) return BackendServer.failure(0, 404, "no such item");
        String text = req.param("msg");
        String img = req.param("img_msg");
        if ((text == null || text.trim().isEmpty()) && (img == null || img.isEmpty())) {
            return BackendServer.failure(0, 400, "the message is empty");
        }
        ItemMsg msg = new ItemMsg();
        msg.no = String.valueOf(nextNo++);
        msg.userNo = req.user.no;
        msg.msg = text != null ? text : "";
        msg.imgMsg = img;
        msg.isPrivate = "1".equals(req.param("private"));
        msg.time = System.currentTimeMillis() / 1000L;
        itemMsgs.computeIfAbsent(item.no, k -> new ArrayList<>()).add(msg);
        return BackendServer.ok();
    }

    /** A message as the board answers it (model.Message's keys). */
    JsonObject json(ItemMsg msg) {
        State.User user = server.state.users.get(msg.userNo);
        JsonObject json = new JsonObject();
        json.addProperty("no", msg.no);
        json.addProperty("user_no", msg.userNo);
        json.addProperty("user_name", user != null ? user.name : null);
        json.addProperty("img_profile", user != null ? user.avatarUrl : null);
        json.addProperty("msg", msg.msg);
        json.addProperty("img_msg", msg.imgMsg);
        json.addProperty("private", msg.isPrivate ? "1" : "0");
        json.addProperty("time", msg.time);
        return json;
    }
}
