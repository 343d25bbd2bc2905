// Replacement for the app's backend, which can't be had: a small HTTP server (the JDK's
// com.sun.net.httpserver) that computes every answer from the request and an in-memory State
// seeded from /backend-seed.json. It listens on three loopback ports, one per host name the app
// reaches through Constants.host(name, own): "main" (service/backend/server/vote-api.example, whose
// URL paths don't clash), "forum" (whose /api/... paths would clash with the main ones) and "imgur"
// (served under /3/). Only the endpoints the tests use so far are routed.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

public class BackendServer {

    /** LoginInfo.STATUS_ACCOUNT_SUSPENDED and STATUS_ACCOUNT_LOGOUT. */
    private static final int LOGIN_STATUS_ACCOUNT_SUSPENDED = -2;
    private static final int LOGIN_STATUS_ACCOUNT_LOGOUT = -4;

    private static final Gson GSON = new Gson();
    private static final Pattern PATH_PARAM = Pattern.compile("\\{(\\w+)\\}");

    public interface Handler {
        /** The answer, written as JSON with HTTP 200 (a Bytes answer as its bytes). */
        Object handle(Request req) throws Exception;
    }

    public static class Request {
        public final String method;
        public final String path;
        public final Headers headers;
        public final Map<String, String> pathParams = new HashMap<>();
        public final Map<String, List<String>> query;
        public final Map<String, List<String>> form;
        /** The JSON body, or null. */
        public final JsonElement json;
        /** The body's bytes. */
        public final byte[] body;
        /** The user whose token came with the request; set on the routes that need a token. */
        public State.User user;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            headers = exchange.getRequestHeaders();
            query = parseForm(exchange.getRequestURI().getRawQuery());
            byte[] bytes = exchange.getRequestBody().readAllBytes();
            // The Facebook SDK gzips its Graph request bodies.
            if (bytes.length > 0 && "gzip".equalsIgnoreCase(headers.getFirst("Content-Encoding"))) {
                bytes = new GZIPInputStream(new ByteArrayInputStream(bytes)).readAllBytes();
            }
            this.body = bytes;
            String body = new String(bytes, StandardCharsets.UTF_8);
            String type = headers.getFirst("Content-Type");
            boolean isForm = type != null && type.startsWith("application/x-www-form-urlencoded");
            boolean isJson = type != null && type.startsWith("application/json") && !body.isEmpty();
            form = isForm ? parseForm(body) : new HashMap<>();
            json = isJson ? JsonParser.parseString(body) : null;
        }

        /** A path parameter, else the first value of a form field, else of a query parameter. */
        public String param(String name) {
            if (pathParams.containsKey(name)) return pathParams.get(name);
            List<String> values = params(name);
            return values.isEmpty() ? null : values.get(0);
        }

        /** Every value of a form field (e.g. "option[]"), else of a query parameter. */
        public List<String> params(String name) {
            List<String> values = form.get(name);
            if (values == null) values = query.get(name);
            return values != null ? values : Collections.<String>emptyList();
        }

        /** The bytes of the multipart/form-data part with this name, or null. */
        public byte[] part(String name) {
            String type = headers.getFirst("Content-Type");
            Matcher boundary = Pattern.compile("^multipart/form-data;.*boundary=\"?([^\";]+)").matcher(String.valueOf(type));
            if (!boundary.find()) return null;
            // ISO-8859-1 maps each byte to one char, so the text's indexes are the body's.
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String delimiter = "\r\n--" + boundary.group(1);
            Pattern named = Pattern.compile("[;\\s]name=\"" + Pattern.quote(name) + "\"");
            int start = text.indexOf(delimiter.substring(2));
            while (start >= 0) {
                int content = text.indexOf("\r\n\r\n", start);
                int end = text.indexOf(delimiter, start);
                if (content < 0 || end < 0) return null;
                if (named.matcher(text.substring(start, content)).find()) {
                    return Arrays.copyOfRange(body, content + 4, end);
                }
                start = end + 2;
            }
            return null;
        }

        private static Map<String, List<String>> parseForm(String raw) {
            Map<String, List<String>> map = new HashMap<>();
            if (raw == null || raw.isEmpty()) return map;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                map.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
            }
            return map;
        }
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final boolean needsToken;
        final Handler handler;

        Route(String method, String path, boolean needsToken, Handler handler) {
            this.method = method;
            this.needsToken = needsToken;
            this.handler = handler;
            StringBuilder regex = new StringBuilder();
            Matcher m = PATH_PARAM.matcher(path);
            int last = 0;
            while (m.find()) {
                regex.append(Pattern.quote(path.substring(last, m.start()))).append("([^/]+)");
                names.add(m.group(1));
                last = m.end();
            }
            regex.append(Pattern.quote(path.substring(last)));
            pattern = Pattern.compile(regex.toString());
        }
    }

    /** One port: its routes, the header its token comes in and the tokens it accepts. */
    private class Site {
        final String tokenHeader;
        final Map<String, State.User> tokens;
        final List<Route> routes = new ArrayList<>();
        HttpServer server;

        Site(String tokenHeader, Map<String, State.User> tokens) {
            this.tokenHeader = tokenHeader;
            this.tokens = tokens;
        }

        /** path may hold {name} segments, read with req.param(name). */
        void route(String method, String path, boolean needsToken, Handler handler) {
            routes.add(new Route(method, path, needsToken, handler));
        }

        void start() throws IOException {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", this::exchange);
            server.start();
        }

        String url() {
            return "http://127.0.0.1:" + server.getAddress().getPort();
        }

        private void exchange(HttpExchange exchange) throws IOException {
            int code = 200;
            Object answer;
            try {
                Request req = new Request(exchange);
                Route route = match(req);
                if (route == null) {
                    code = 404;
                    answer = failure(0, 404, "no route for " + req.method + " " + req.path);
                } else {
                    synchronized (state) {
                        if (route.needsToken) {
                            String token = req.headers.getFirst(tokenHeader);
                            req.user = token != null ? tokens.get(token) : null;
                        }
                        answer = route.needsToken && req.user == null
                                ? failure(0, 401, "invalid token")
                                : route.handler.handle(req);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                code = 500;
                answer = failure(0, 500, String.valueOf(e));
            }
            boolean raw = answer instanceof Bytes;
            byte[] bytes = raw ? ((Bytes) answer).data : GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", raw ? ((Bytes) answer).type : "application/json; charset=utf-8");
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }

        private Route match(Request req) {
            for (Route route : routes) {
                Matcher m = route.pattern.matcher(req.path);
                if (route.method.equals(req.method) && m.matches()) {
                    for (int i = 0; i < route.names.size(); i++) {
                        req.pathParams.put(route.names.get(i), m.group(i + 1));
                    }
                    return route;
                }
            }
            return null;
        }
    }

    public final State state;
    private final Site main;
    private final Site forum;
    private final Site imgur;
    private final MissionRoutes missions;
    private final GiftRoutes gifts;

    public BackendServer() {
        this(State.load());
    }

    public BackendServer(State state) {
        this.state = state;
        main = new Site("Authorization", state.usersByToken);
        forum = new Site("X-Authorization", state.usersByForumToken);
        imgur = new Site(null, Collections.<String, State.User>emptyMap());

        main.route("POST", "/api/login", false, this::login);
        // UserService.getUserPoints asks for "/api/user?cols=points".
        main.route("GET", "/api/user", true, this::getUser);
        main.route("GET", "/img/{name}", false, this::seededPicture);
        // Each area of the app adds its routes through its own class, one line each below.
        new MarketRoutes(this);
        missions = new MissionRoutes(this);
        gifts = new GiftRoutes(this);
        new ChatRoutes(this);
        new ForumRoutes(this);
        new AccountRoutes(this);
    }

    /** Adds a route on the main host; path may hold {name} segments, read with req.param(name). */
    public void routeMain(String method, String path, boolean needsToken, Handler handler) {
        main.route(method, path, needsToken, handler);
    }

    /** Adds a route on the forum host (its token comes in X-Authorization). */
    public void routeForum(String method, String path, boolean needsToken, Handler handler) {
        forum.route(method, path, needsToken, handler);
    }

    /** Adds a route on the image-upload host (paths start with /3/). */
    public void routeImgur(String method, String path, Handler handler) {
        imgur.route(method, path, false, handler);
    }

    private static BackendServer running;

    /**
     * Starts one server per JVM, points the app's hosts at it and returns it. The tests' runner
     * keeps this class out of Robolectric's sandboxes, so every test reaches this one server.
     */
    public static synchronized BackendServer ensureStarted() {
        if (running == null) {
            running = new BackendServer().start();
            System.setProperty("clickmoney.host.main", running.url());
            System.setProperty("clickmoney.host.forum", running.forumUrl());
            System.setProperty("clickmoney.host.imgur", running.imgurUrl());
        }
        return running;
    }

    public BackendServer start() {
        try {
            main.start();
            forum.start();
            imgur.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    public void stop() {
        main.server.stop(0);
        forum.server.stop(0);
        imgur.server.stop(0);
    }

    /** The main host: http://127.0.0.1:PORT */
    public String url() {
        return main.url();
    }

    /** A seeded picture's link: its /img/ path on this server; other links as they are. */
    public String link(String imgUrl) {
        return imgUrl != null && imgUrl.startsWith("/") ? url() + imgUrl : imgUrl;
    }

    /** GET of a seeded picture: the bytes of /img/{name} in the resources. */
    private Object seededPicture(Request req) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/img/" + req.param("name"))) {
            return in != null ? picture(in.readAllBytes()) : failure(0, 404, "no such image");
        }
    }

    public String forumUrl() {
        return forum.url();
    }

    /** The imgur base URL, with its "/3/" path. */
    public String imgurUrl() {
        return imgur.url() + "/3/";
    }

    /** An answer written as these bytes, of this Content-Type, instead of as JSON. */
    public static class Bytes {
        public final String type;
        public final byte[] data;

        public Bytes(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    /** An uploaded picture, answered as its bytes where it is served. */
    public static class Picture extends Bytes {
        /** Its file suffix and its size in pixels, as javax.imageio reads them. */
        public final String suffix;
        public final int width;
        public final int height;

        Picture(String type, byte[] data, String suffix, int width, int height) {
            super(type, data);
            this.suffix = suffix;
            this.width = width;
            this.height = height;
        }
    }

    /** The picture in these bytes (e.g. an upload's part), or null if javax.imageio reads none. */
    public static Picture picture(byte[] bytes) throws IOException {
        if (bytes == null || bytes.length == 0) return null;
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (!readers.hasNext()) return null;
            ImageReader reader = readers.next();
            try {
                reader.setInput(in);
                ImageReaderSpi format = reader.getOriginatingProvider();
                return new Picture(format.getMIMETypes()[0], bytes, format.getFileSuffixes()[0],
                        reader.getWidth(0), reader.getHeight(0));
            } finally {
                reader.dispose();
            }
        }
    }

    public static JsonObject ok() {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 1);
        return answer;
    }

    /** A failed answer: the app toasts "reason" and hands "error" to its error handlers. */
    public static JsonObject failure(int status, int code, String msg) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("msg", msg);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("reason", msg);
        answer.add("error", error);
        return answer;
    }

    /** The user as the app's model.User reads it, with his votes answered and gifts exchanged counted. */
    public JsonObject userJson(State.User user) {
        JsonObject json = GSON.toJsonTree(user).getAsJsonObject();
        json.remove("device_id");
        json.addProperty("votes", missions.votes.values().stream().filter(v -> v.answers.containsKey(user.no)).count());
        json.addProperty("gifts", gifts.records.stream().filter(r -> r.userNo == user.no).count());
        return json;
    }

    /**
     * UserService.login with LoginInfo.getLoginFieldMap: finds the device's user by "device_id",
     * or creates it, keeps the device's "model" and answers a LoginInfo. A device whose bound
     * account another device took over no longer holds it: it is told STATUS_ACCOUNT_LOGOUT, and
     * its next login (SplashActivity's, as a device on its own) gives it a new user.
     */
    private Object login(Request req) {
        String deviceId = req.param("device_id");
        if (deviceId == null || deviceId.isEmpty()) return failure(0, 400, "device_id is required");
        long now = System.currentTimeMillis() / 1000L;
        if (req.param("model") != null) state.deviceModels.put(deviceId, req.param("model"));
        State.User user = state.usersByDevice.get(deviceId);
        if (user != null && AccountRoutes.of(this).takenOver(user, deviceId)) {
            state.usersByDevice.remove(deviceId);
            return failure(LOGIN_STATUS_ACCOUNT_LOGOUT, 409, "the account was logged in on another device");
        }
        boolean created = user == null;
        if (created) user = state.createUser(deviceId, now);
        if (user.status == 0) return failure(LOGIN_STATUS_ACCOUNT_SUSPENDED, 403, "account suspended");
        user.firstRegister = created ? 1 : 0;
        user.timeLogin = now;
        JsonObject answer = ok();
        answer.add("user", userJson(user));
        answer.addProperty("mixoffer_enable", state.mixOfferEnable);
        return answer;
    }

    /** GET /api/user: the token's user, or only its "cols" (comma-separated keys) if given. */
    private Object getUser(Request req) {
        JsonObject user = userJson(req.user);
        String cols = req.param("cols");
        if (cols != null) {
            JsonObject only = new JsonObject();
            for (String col : cols.split(",")) {
                if (user.has(col)) only.add(col, user.get(col));
            }
            user = only;
        }
        JsonObject answer = ok();
        answer.add("user", user);
        return answer;
    }
}
