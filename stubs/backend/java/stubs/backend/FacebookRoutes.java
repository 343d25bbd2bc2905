// Replacement for Facebook's servers, which the tests can't reach: the accounts, the access tokens
// Facebook's login gives an app for them, and the Graph API "me" call the Facebook SDK makes with
// such a token (FacebookAuthActivity.makeMeRequest). The SDK itself is the real one; its Graph
// host (https://graph.facebook.com) is pointed at this server by answerGraphRequests(). The forum
// login (ForumRoutes), the account binding and the mix offers' verification (MissionRoutes) check
// the tokens here, the last also the links shared through Facebook's share dialog.
package stubs.backend;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class FacebookRoutes {

    private static final Map<BackendServer, FacebookRoutes> ROUTES = Collections.synchronizedMap(new IdentityHashMap<>());

    public static class Account {
        public String id;
        public String email;
        public String name;
        /** "male" or "female". */
        public String gender;
    }

    /** A token: the account it signs in and the Facebook app it was given to. */
    private static class Grant {
        final String appId;
        final Account account;

        Grant(String appId, Account account) {
            this.appId = appId;
            this.account = account;
        }
    }

    private final BackendServer server;
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Grant> tokens = new HashMap<>();
    /** The links each account (by id) shared through Facebook's share dialog. */
    private final Map<String, Set<String>> shares = new HashMap<>();

    public FacebookRoutes(BackendServer server) {
        this.server = server;
        ROUTES.put(server, this);
        // Graph paths, as answerGraphRequests() forwards them: /graph/v7.0/me?fields=...
        server.routeMain("GET", "/graph/{version}/me", false, this::me);
        server.routeMain("GET", "/graph/me", false, this::me);
    }

    public static FacebookRoutes of(BackendServer server) {
        return ROUTES.get(server);
    }

    /**
     * Facebook's login of account id (created on first use) to the app appId: answers the access
     * token the login gives the app.
     */
    public String logIn(String appId, String id, String email, String gender) {
        synchronized (server.state) {
            Account account = accounts.computeIfAbsent(id, k -> new Account());
            account.id = id;
            account.email = email;
            account.name = "Facebook " + id;
            account.gender = gender;
            String token = "fb-" + UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, new Grant(appId, account));
            return token;
        }
    }

    /** The account a token signs in to the app appId, or null. */
    public Account accountOf(String appId, String token) {
        Grant grant = token != null ? tokens.get(token) : null;
        return grant != null && grant.appId.equals(appId) ? grant.account : null;
    }

    /** Facebook's share dialog posts link for the account a token signs in; false for a bad token. */
    public boolean share(String token, String link) {
        synchronized (server.state) {
            Grant grant = tokens.get(token);
            if (grant == null) return false;
            shares.computeIfAbsent(grant.account.id, k -> new HashSet<>()).add(link);
            return true;
        }
    }

    /** Whether the account's posts hold link. */
    public boolean hasShared(Account account, String link) {
        return shares.getOrDefault(account.id, Collections.emptySet()).contains(link);
    }

    /** GET me: the token's account, its "fields" (id, email, name, gender) only, if given. */
    private Object me(BackendServer.Request req) {
        Grant grant = tokens.get(String.valueOf(req.param("access_token")));
        if (grant == null) {
            JsonObject error = new JsonObject();
            error.addProperty("message", "Invalid OAuth access token.");
            error.addProperty("type", "OAuthException");
            error.addProperty("code", 190);
            JsonObject answer = new JsonObject();
            answer.add("error", error);
            return answer;
        }
        String fields = req.param("fields");
        JsonObject answer = new JsonObject();
        for (String field : (fields != null ? fields : "id,name").split(",")) {
            String value = null;
            switch (field.trim()) {
                case "id": value = grant.account.id; break;
                case "email": value = grant.account.email; break;
                case "name": value = grant.account.name; break;
                case "gender": value = grant.account.gender; break;
            }
            if (value != null) answer.addProperty(field.trim(), value);
        }
        return answer;
    }

    private static boolean graphAnswered;

    /**
     * From now on the JVM's https connections to a Graph host (graph.facebook.com) reach this
     * server's /graph paths; every other https address is opened as before. A JVM takes this once.
     */
    public void answerGraphRequests() {
        synchronized (FacebookRoutes.class) {
            if (graphAnswered) return;
            try {
                final URL https = new URL("https://localhost/");
                URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL url) throws IOException {
                        if (url.getHost().startsWith("graph.")) {
                            URL graph = new URL(server.url() + "/graph" + url.getFile());
                            return new GraphConnection(url, (HttpURLConnection) graph.openConnection());
                        }
                        // A URL made in the context of one from before keeps the JDK's handler.
                        return new URL(https, url.toExternalForm()).openConnection();
                    }
                });
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            graphAnswered = true;
        }
    }

    /**
     * The JDK's connection to this server, streamed only when it sends a body: the SDK turns
     * chunked streaming on for every request, which Android's connection takes on a GET and the
     * JDK's refuses. Only the members the SDK calls.
     */
    private static class GraphConnection extends HttpURLConnection {
        private final HttpURLConnection real;
        private int chunkLength = -1;

        GraphConnection(URL url, HttpURLConnection real) {
            super(url);
            this.real = real;
        }

        @Override
        public void setChunkedStreamingMode(int length) {
            chunkLength = length;
        }

        @Override
        public void setDoOutput(boolean doOutput) {
            super.setDoOutput(doOutput);
            real.setDoOutput(doOutput);
            if (doOutput && chunkLength >= 0) real.setChunkedStreamingMode(chunkLength);
        }

        @Override
        public void setRequestMethod(String method) throws ProtocolException {
            super.setRequestMethod(method);
            real.setRequestMethod(method);
        }

        @Override
        public void setRequestProperty(String key, String value) {
            real.setRequestProperty(key, value);
        }

        @Override
        public String getRequestProperty(String key) {
            return real.getRequestProperty(key);
        }

        @Override
        public void setConnectTimeout(int timeout) {
            real.setConnectTimeout(timeout);
        }

        @Override
        public void setReadTimeout(int timeout) {
            real.setReadTimeout(timeout);
        }

        @Override
        public void connect() throws IOException {
            real.connect();
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            return real.getOutputStream();
        }

        @Override
        public int getResponseCode() throws IOException {
            return real.getResponseCode();
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return real.getInputStream();
        }

        @Override
        public InputStream getErrorStream() {
            return real.getErrorStream();
        }

        @Override
        public void disconnect() {
            real.disconnect();
        }

        @Override
        public boolean usingProxy() {
            return false;
        }
    }
}
