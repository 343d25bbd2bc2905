// The forum tab's part of the replacement backend (see BackendServer), on the forum host: the
// forum login with a Facebook token (checked with FacebookRoutes), boards, article lists and
// search, articles with their comments, hearts, bookmarks, follows of articles and of members,
// reports, the admin's removals and featuring, the lock password of a member's own articles,
// nicknames and notifications; and the image upload on the imgur host, which serves the pictures
// back. Seeded from /forum-seed.json; every answer is computed from this state.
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
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Serves a forum and an image host through BackendServer routes, using in-memory maps that the
 * constructor fills from the seed; the constructor also registers the instance in ROUTES so that
 * of(server) finds it. A forum login checks the Facebook token with FacebookRoutes and keys the
 * member by the main user's number. It then maps a fresh forum token to that user, which
 * member(req.user) and caller(req) resolve later. A single counter, nextId, numbers articles,
 * comments and notifications alike and starts past the largest seeded id. Comments, reposts,
 * nickname posts and admin actions add notifications, which the notification routes list newest
 * first in pages of PAGE_SIZE.
 */
public class ForumRoutes {

    private static final Gson GSON = new Gson();
    private static final Map<BackendServer, ForumRoutes> ROUTES = Collections.synchronizedMap(new IdentityHashMap<>());
    private static final int PAGE_SIZE = 20;
    /** Comments that come with the article; the app asks for the rest by offset and limit. */
    private static final int FIRST_COMMENTS = 20;
    private static final int PREVIEW_LENGTH = 60;
    /** ResponseError codes the app acts on: the forum token is gone, the article was removed. */
    private static final int CODE_TOKEN_EXPIRED = 401, CODE_ARTICLE_REMOVED = 408;
    /** What a comment quoting a floor writes (the app's count_floors, "B%d"). */
    private static final Pattern FLOOR_QUOTE = Pattern.compile("B(\\d+)");
    /** A picture as the app posts it (RichImageView): [img size=WxH]link[/img]. */
    private static final Pattern POSTED_IMAGE = Pattern.compile("\\[img size=(\\d+)x(\\d+)\\](.+?)\\[/img\\]");
    private static final Pattern TAG = Pattern.compile("<[^>]*>");

    public static class Board {
        @SerializedName("id") public String id;
        @SerializedName("title") public String title;
        @SerializedName("rules") public String rules;
        /** 1 = adults only. */
        @SerializedName("adult") public int adult;
        /** Only members of this sex ("f") may post, when set. */
        @SerializedName("sex_only") public String sexOnly;
    }

    /** A forum member; a member logged in from the app has its main user's number as id. */
    public static class Member {
        @SerializedName("id") public String id;
        @SerializedName("open_id") public String openId;
        @SerializedName("nickname") public String nickname;
        /** "m", "f" or "p". */
        @SerializedName("sex") public String sex;
        @SerializedName("role") public String role;
        @SerializedName("invited_nickname") public boolean invitedNickname;
        /** The lock password of the member's own articles; null = not locked. */
        @SerializedName("lock_password") public String lockPassword;
        /** Ids of the members whose nickname this member follows. */
        @SerializedName("follows") public Set<String> follows = new LinkedHashSet<>();
    }

    public static class Article {
        @SerializedName("id") public String id;
        @SerializedName("board_id") public String boardId;
        @SerializedName("user_id") public String authorId;
        @SerializedName("title") public String title;
        @SerializedName("context") public String content;
        @SerializedName("use_nickname") public boolean useNickname;
        /** The reposted article. */
        @SerializedName("replied_id") public String repliedId;
        @SerializedName("isTop") public boolean isTop;
        @SerializedName("feature") public boolean feature;
        @SerializedName("created_at") public long createdAt;
        @SerializedName("views") public int views;
        /** Set when the author removed it: it is gone. */
        @SerializedName("removed") public boolean removed;
        /** Set when an admin removed it: it shows with the reason, out of every list. */
        @SerializedName("deleted_reason") public String deletedReason;
        @SerializedName("liked_by") public Set<String> likedBy = new LinkedHashSet<>();
        @SerializedName("followed_by") public Set<String> followedBy = new LinkedHashSet<>();
        @SerializedName("bookmarked_by") public Set<String> bookmarkedBy = new LinkedHashSet<>();
        public transient List<Comment> comments = new ArrayList<>();
    }

    public static class Comment {
        @SerializedName("id") public String id;
        @SerializedName("article_id") public String articleId;
        @SerializedName("user_id") public String authorId;
        @SerializedName("context") public String content;
        @SerializedName("use_nickname") public boolean useNickname;
        @SerializedName("pos") public int floor;
        @SerializedName("created_at") public long createdAt;
        /** 1 = shown, 0 = removed by its author, -1 = removed by an admin. */
        @SerializedName("status") public int status = 1;
        /** The article author's reply to this comment. */
        @SerializedName("reply") public String authorReply;
        @SerializedName("liked_by") public Set<String> likedBy = new LinkedHashSet<>();
    }

    public static class Notification {
        public String id;
        public String userId;
        public String type;
        public String title;
        public String targetId;
        public String targetParentId;
        public String metadata;
        public long createdAt;
        public boolean read;
    }

    public static class Report {
        public String reporterId;
        public String kind;
        public String targetId;
        public String reason;
    }

    private static class Seed {
        /** The Facebook app whose tokens the forum login takes (the app's R.string.app_id). */
        @SerializedName("facebook_app_id") String facebookAppId;
        @SerializedName("boards") List<Board> boards;
        @SerializedName("members") List<Member> members;
        @SerializedName("articles") List<Article> articles;
        @SerializedName("comments") List<Comment> comments;
    }

    private final BackendServer server;
    private final State state;
    public final String facebookAppId;
    public final Map<String, Board> boards = new LinkedHashMap<>();
    public final Map<String, Member> members = new LinkedHashMap<>();
    public final Map<String, Article> articles = new LinkedHashMap<>();
    public final Map<String, Comment> comments = new LinkedHashMap<>();
    public final List<Notification> notifications = new ArrayList<>();
    public final List<Report> reports = new ArrayList<>();
    /** The images uploaded to the imgur host: link → picture. */
    public final Map<String, BackendServer.Picture> images = new LinkedHashMap<>();
    private long nextId = 1;

    public ForumRoutes(BackendServer server) {
        this.server = server;
        this.state = server.state;
        Seed seed;
        try (Reader in = new InputStreamReader(
                ForumRoutes.class.getResourceAsStream("/forum-seed.json"), StandardCharsets.UTF_8)) {
            seed = GSON.fromJson(in, Seed.class);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read /forum-seed.json", e);
        }
        facebookAppId = seed.facebookAppId;
        for (Board board : seed.boards) boards.put(board.id, board);
        for (Member member : seed.members) members.put(member.id, member);
        for (Article article : seed.articles) {
            articles.put(article.id, article);
            nextId = Math.max(nextId, Long.parseLong(article.id) + 1);
        }
        for (Comment comment : seed.comments) {
            comments.put(comment.id, comment);
            articles.get(comment.articleId).comments.add(comment);
            nextId = Math.max(nextId, Long.parseLong(comment.id) + 1);
        }
        ROUTES.put(server, this);
        // The forum login checks its Facebook tokens with the stand-in Facebook, made here.
        new FacebookRoutes(server);

        server.routeForum("POST", "/api/login", false, this::login);
        server.routeForum("GET", "/api/boards", false, this::boards);
        server.routeForum("GET", "/api/articles", false, this::articleList);
        server.routeForum("GET", "/api/search", false, this::search);
        server.routeForum("POST", "/api/articles", true, this::compose);
        server.routeForum("GET", "/api/articles/{id}", false, this::detail);
        server.routeForum("PUT", "/api/articles/{id}", true, this::editArticle);
        server.routeForum("DELETE", "/api/articles/{id}", true, this::removeArticle);
        server.routeForum("GET", "/api/articles/{id}/comments", false, this::commentPage);
        server.routeForum("GET", "/api/articles/{id}/comments/{floor}", false, this::commentOnFloor);
        server.routeForum("GET", "/api/articles/{id}/users/{userId}/comments", false, this::memberCommentsInArticle);
        server.routeForum("POST", "/api/articles/{id}/like", true, req -> likeArticle(req, true));
        server.routeForum("DELETE", "/api/articles/{id}/like", true, req -> likeArticle(req, false));
        server.routeForum("POST", "/api/articles/{id}/bookmark", true, req -> mark(req, a -> a.bookmarkedBy, true));
        server.routeForum("DELETE", "/api/articles/{id}/bookmark", true, req -> mark(req, a -> a.bookmarkedBy, false));
        server.routeForum("POST", "/api/articles/{id}/follow", true, req -> mark(req, a -> a.followedBy, true));
        server.routeForum("DELETE", "/api/articles/{id}/follow", true, req -> mark(req, a -> a.followedBy, false));
        server.routeForum("POST", "/api/articles/{id}/report", true, req -> report(req, "article"));
        server.routeForum("POST", "/api/comments", true, this::postComment);
        server.routeForum("PUT", "/api/comments/{id}", true, this::editComment);
        server.routeForum("DELETE", "/api/comments/{id}", true, this::removeComment);
        server.routeForum("POST", "/api/comments/{id}/reply", true, this::authorReply);
        server.routeForum("POST", "/api/comments/{id}/like", true, req -> likeComment(req, true));
        server.routeForum("DELETE", "/api/comments/{id}/like", true, req -> likeComment(req, false));
        server.routeForum("POST", "/api/comments/{id}/report", true, req -> report(req, "comment"));
        server.routeForum("POST", "/api/admin/articles/{id}/delete", true, this::adminDeleteArticle);
        server.routeForum("DELETE", "/api/admin/articles/{articleId}/comments/{commentId}", true, this::adminDeleteComment);
        server.routeForum("POST", "/api/admin/articles/{id}/feature", true, this::adminFeature);
        server.routeForum("POST", "/api/me/article_lock/verify", true, this::verifyLock);
        server.routeForum("POST", "/api/me/article_lock", true, this::setLock);
        server.routeForum("DELETE", "/api/me/article_lock", true, this::disableLock);
        server.routeForum("POST", "/api/me/nickname", true, this::createNickname);
        server.routeForum("GET", "/api/me/subscriptions", true, this::subscriptions);
        server.routeForum("GET", "/api/me/bookmarks", true, this::bookmarks);
        server.routeForum("GET", "/api/users/{id}", true, this::profile);
        server.routeForum("POST", "/api/users/{id}/follow", true, req -> followMember(req, true));
        server.routeForum("DELETE", "/api/users/{id}/follow", true, req -> followMember(req, false));
        server.routeForum("GET", "/api/users/{id}/articles", false, this::memberArticles);
        server.routeForum("GET", "/api/users/{id}/comments", true, req -> memberComments(req, false));
        server.routeForum("GET", "/api/users/{id}/nickname_comments", false, req -> memberComments(req, true));
        server.routeForum("GET", "/api/notifications/unread_count", true, this::unreadCount);
        server.routeForum("GET", "/api/notifications", true, this::notificationList);
        server.routeForum("POST", "/api/notifications/read_all", true, this::readAll);
        server.routeForum("POST", "/api/notifications/{id}/read", true, this::read);
        server.routeForum("GET", "/api/link_preview", false, this::linkPreview);
        server.routeImgur("POST", "/3/image", this::uploadImage);
        server.routeImgur("GET", "/3/i/{name}", this::image);
    }

    public static ForumRoutes of(BackendServer server) {
        return ROUTES.get(server);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private String newId() {
        return String.valueOf(nextId++);
    }

    // ---- members and tokens

    /** The member of the token's user, created on its first forum login. */
    public Member member(State.User user) {
        return members.get(String.valueOf(user.no));
    }

    /** The member whose forum token came with the request, if any (for routes open to all). */
    private Member caller(BackendServer.Request req) {
        if (req.user == null) {
            String token = req.headers.getFirst("X-Authorization");
            req.user = token != null ? state.usersByForumToken.get(token) : null;
        }
        return req.user != null ? member(req.user) : null;
    }

    private static String id(Member member) {
        return member != null ? member.id : null;
    }

    private static boolean isAdmin(Member member) {
        return member != null && "admin".equals(member.role);
    }

    private JsonObject memberJson(Member member) {
        JsonObject json = new JsonObject();
        json.addProperty("id", member.id);
        json.addProperty("open_id", member.openId);
        json.addProperty("nickname", member.nickname);
        json.addProperty("sex", member.sex);
        json.addProperty("role", member.role);
        json.addProperty("subscribers", members.values().stream().filter(m -> m.follows.contains(member.id)).count());
        json.addProperty("invited_nickname", member.invitedNickname);
        json.addProperty("my_article_locked", member.lockPassword != null);
        json.addProperty("nickname_articles", articles.values().stream()
                .filter(a -> member.id.equals(a.authorId) && a.useNickname && visible(a)).count());
        return json;
    }

    /**
     * ForumManager.handleForumLogin: the Facebook token must have been issued for the forum's
     * Facebook app to the open_id sent with it; pig_user_id names the app's user.
     */
    private Object login(BackendServer.Request req) {
        JsonObject body = req.json != null ? req.json.getAsJsonObject() : new JsonObject();
        JsonObject user = body.has("user") ? body.getAsJsonObject("user") : new JsonObject();
        String appId = str(body, "app_id"), openId = str(user, "open_id"), token = str(user, "token");
        FacebookRoutes.Account account = FacebookRoutes.of(server).accountOf(appId, token);
        if (!facebookAppId.equals(appId) || account == null || !account.id.equals(openId)) {
            return BackendServer.failure(0, CODE_TOKEN_EXPIRED, "the Facebook login is not valid");
        }
        String userNo = str(user, "pig_user_id");
        State.User mainUser = userNo != null && userNo.matches("\\d+") ? state.users.get(Long.parseLong(userNo)) : null;
        if (mainUser == null) return BackendServer.failure(0, 404, "no such user");
        Member member = members.get(String.valueOf(mainUser.no));
        if (member == null) {
            member = new Member();
            member.id = String.valueOf(mainUser.no);
            member.sex = "female".equals(account.gender) ? "f" : "m";
            members.put(member.id, member);
        }
        member.openId = openId;
        String forumToken = UUID.randomUUID().toString().replace("-", "");
        state.usersByForumToken.put(forumToken, mainUser);
        JsonObject answer = BackendServer.ok();
        answer.addProperty("access_token", forumToken);
        answer.add("user", memberJson(member));
        return answer;
    }

    // ---- boards and article lists

    private Object boards(BackendServer.Request req) {
        JsonArray items = new JsonArray();
        for (Board board : boards.values()) {
            JsonObject json = GSON.toJsonTree(board).getAsJsonObject();
            json.addProperty("articles", articles.values().stream()
                    .filter(a -> board.id.equals(a.boardId) && listed(a)).count());
            items.add(json);
        }
        JsonObject answer = BackendServer.ok();
        answer.add("items", items);
        return answer;
    }

    private static boolean visible(Article article) {
        return !article.removed;
    }

    /** Articles in lists: neither removed by their author nor by an admin. */
    private static boolean listed(Article article) {
        return !article.removed && article.deletedReason == null;
    }

    private static int hearts(Article article) {
        return article.likedBy.size();
    }

    /** "rank": most hearts and comments first; "feature": featured ones; "latest" otherwise. */
    private static Comparator<Article> order(String type) {
        Comparator<Article> latest = Comparator.comparingLong((Article a) -> a.createdAt).reversed()
                .thenComparing(a -> -Long.parseLong(a.id));
        if ("rank".equals(type)) {
            return Comparator.comparingInt((Article a) -> hearts(a) + a.comments.size()).reversed().thenComparing(latest);
        }
        return latest;
    }

    /**
     * A page of article JSONs; the first page also carries the pinned articles ("top_items"),
     * which the page itself leaves out.
     */
    private JsonObject articlePage(List<Article> found, List<Article> pinned, BackendServer.Request req) {
        int offset = intParam(req, "offset");
        JsonArray items = new JsonArray();
        for (int i = offset; i < Math.min(found.size(), offset + PAGE_SIZE); i++) {
            items.add(articleJson(found.get(i), false));
        }
        JsonArray top = new JsonArray();
        if (offset == 0) {
            for (Article article : pinned) top.add(articleJson(article, false));
        }
        JsonObject answer = BackendServer.ok();
        answer.add("items", items);
        answer.add("top_items", top);
        return answer;
    }

    private Object articleList(BackendServer.Request req) {
        String type = req.param("type");
        String boardId = req.param("board_id");
        boolean allBoards = boardId == null || "all".equals(boardId);
        List<Article> inBoard = articles.values().stream()
                .filter(a -> listed(a) && (allBoards || boardId.equals(a.boardId)))
                .collect(Collectors.toList());
        List<Article> pinned = inBoard.stream().filter(a -> a.isTop).collect(Collectors.toList());
        List<Article> found = inBoard.stream()
                .filter(a -> !a.isTop && (!"feature".equals(type) || a.feature))
                .sorted(order(type))
                .collect(Collectors.toList());
        return articlePage(found, pinned, req);
    }

    /** Articles whose title or text holds every word of q; nothing for an empty q. */
    private Object search(BackendServer.Request req) {
        String q = req.param("q") == null ? "" : req.param("q").trim().toLowerCase(Locale.ROOT);
        List<Article> found = new ArrayList<>();
        if (!q.isEmpty()) {
            String[] words = q.split("\\s+");
            for (Article article : articles.values()) {
                String text = (article.title + " " + plain(article.content)).toLowerCase(Locale.ROOT);
                boolean all = listed(article);
                for (String word : words) all &= text.contains(word);
                if (all) found.add(article);
            }
            found.sort(order("latest"));
        }
        return articlePage(found, Collections.<Article>emptyList(), req);
    }

    /**
     * A member's articles under the nickname, for anybody; or, with no nickname asked, the
     * member's anonymous articles, for the member alone.
     */
    private Object memberArticles(BackendServer.Request req) {
        String memberId = req.param("id");
        String nickname = req.param("nickname");
        Member caller = caller(req);
        boolean underNickname = nickname != null;
        if (!underNickname && !memberId.equals(id(caller))) {
            return BackendServer.failure(0, 403, "these articles are private");
        }
        List<Article> found = articles.values().stream()
                .filter(a -> listed(a) && memberId.equals(a.authorId) && a.useNickname == underNickname)
                .sorted(order("latest"))
                .collect(Collectors.toList());
        return articlePage(found, Collections.<Article>emptyList(), req);
    }

    private Object bookmarks(BackendServer.Request req) {
        String me = member(req.user).id;
        List<Article> found = articles.values().stream()
                .filter(a -> visible(a) && a.bookmarkedBy.contains(me))
                .sorted(order("latest"))
                .collect(Collectors.toList());
        return articlePage(found, Collections.<Article>emptyList(), req);
    }

    private static String plain(String content) {
        return content == null ? "" : TAG.matcher(content).replaceAll(" ").replaceAll("\\s+", " ").trim();
    }

    /** Posted content as the app's RichViewer reads it: each posted picture as an img tag. */
    private static String html(String content) {
        return content == null ? null : POSTED_IMAGE.matcher(content)
                .replaceAll("<img src=\"$3\" width=\"$1\" height=\"$2\"/>");
    }

    private static String preview(String content) {
        String text = plain(html(content));
        return text.length() > PREVIEW_LENGTH ? text.substring(0, PREVIEW_LENGTH) : text;
    }

    private JsonObject articleJson(Article article, boolean withContent) {
        JsonObject json = new JsonObject();
        Member author = members.get(article.authorId);
        Board board = boards.get(article.boardId);
        json.addProperty("id", article.id);
        json.addProperty("title", article.title);
        if (article.useNickname && author != null) json.addProperty("nickname", author.nickname);
        json.addProperty("board_id", article.boardId);
        json.addProperty("board_name", board != null ? board.title : null);
        json.addProperty("board", board != null ? board.title : null);
        if (withContent) json.addProperty("context", html(article.content));
        json.addProperty("preview", preview(article.content));
        json.addProperty("comments", article.comments.size());
        json.addProperty("views", article.views);
        json.addProperty("likes", hearts(article));
        json.addProperty("isTop", article.isTop);
        json.addProperty("feature", article.feature);
        json.addProperty("user_id", article.authorId);
        json.addProperty("user_sex", author != null ? author.sex : null);
        json.addProperty("created_at", article.createdAt);
        json.addProperty("deleted_reason", article.deletedReason);
        if (withContent && article.repliedId != null && articles.containsKey(article.repliedId)) {
            json.add("reply", articleJson(articles.get(article.repliedId), false));
        }
        return json;
    }

    // ---- one article

    private Article article(String id) {
        Article article = articles.get(id);
        return article != null && visible(article) ? article : null;
    }

    private static Object removedArticle() {
        return BackendServer.failure(0, CODE_ARTICLE_REMOVED, "the article was removed");
    }

    /** "hot": most hearts first, then by floor; "floor" (or none): by floor. */
    private static List<Comment> sorted(Article article, String sort) {
        List<Comment> list = new ArrayList<>(article.comments);
        Comparator<Comment> byFloor = Comparator.comparingInt(c -> c.floor);
        if ("hot".equals(sort)) {
            list.sort(Comparator.comparingInt((Comment c) -> c.likedBy.size()).reversed().thenComparing(byFloor));
        } else {
            list.sort(byFloor);
        }
        return list;
    }

    private JsonObject commentJson(Comment comment) {
        JsonObject json = new JsonObject();
        Member author = members.get(comment.authorId);
        Article article = articles.get(comment.articleId);
        json.addProperty("id", comment.id);
        json.addProperty("user_id", comment.authorId);
        json.addProperty("user_sex", author != null ? author.sex : null);
        json.addProperty("context", comment.status == 1 ? comment.content : "");
        json.addProperty("pos", comment.floor);
        json.addProperty("created_at", comment.createdAt);
        json.addProperty("likes", comment.likedBy.size());
        json.addProperty("article_id", comment.articleId);
        json.addProperty("status", comment.status);
        json.addProperty("user_comments", article.comments.stream().filter(c -> c.authorId.equals(comment.authorId)).count());
        json.addProperty("reply", comment.authorReply);
        json.addProperty("use_nickname", comment.useNickname);
        if (comment.useNickname && author != null) json.addProperty("nickname", author.nickname);
        return json;
    }

    private JsonArray commentsJson(List<Comment> list, int from, int count) {
        JsonArray array = new JsonArray();
        for (int i = from; i < Math.min(list.size(), from + count); i++) array.add(commentJson(list.get(i)));
        return array;
    }

    /** The article, its first comments, the caller's marks on it and a few related articles. */
    private Object detail(BackendServer.Request req) {
        Article article = article(req.param("id"));
        if (article == null) return removedArticle();
        Member caller = caller(req);
        String me = id(caller);
        article.views++;
        JsonObject preference = new JsonObject();
        preference.addProperty("liked", article.likedBy.contains(me));
        preference.addProperty("followed", article.followedBy.contains(me));
        preference.addProperty("bookmarked", article.bookmarkedBy.contains(me));
        JsonArray likedComments = new JsonArray();
        for (Comment comment : article.comments) {
            if (comment.likedBy.contains(me)) likedComments.add(comment.id);
        }
        preference.add("liked_comment_ids", likedComments);
        JsonArray related = new JsonArray();
        articles.values().stream()
                .filter(a -> listed(a) && a != article && a.boardId.equals(article.boardId))
                .sorted(order("latest")).limit(3)
                .forEach(a -> related.add(articleJson(a, false)));
        JsonObject answer = BackendServer.ok();
        answer.add("article", articleJson(article, true));
        answer.addProperty("total", article.comments.size());
        answer.add("preference", preference);
        answer.add("related_articles", related);
        answer.add("items", commentsJson(sorted(article, req.param("sort")), 0, FIRST_COMMENTS));
        return answer;
    }

    private Object commentPage(BackendServer.Request req) {
        Article article = article(req.param("id"));
        if (article == null) return removedArticle();
        int limit = req.param("limit") != null ? intParam(req, "limit") : FIRST_COMMENTS;
        JsonObject answer = BackendServer.ok();
        answer.add("items", commentsJson(sorted(article, req.param("sort")), intParam(req, "offset"), limit));
        return answer;
    }

    private Object commentOnFloor(BackendServer.Request req) {
        Article article = article(req.param("id"));
        if (article == null) return removedArticle();
        int floor = Integer.parseInt(req.param("floor"));
        for (Comment comment : article.comments) {
            if (comment.floor == floor) {
                JsonObject answer = BackendServer.ok();
                answer.add("comment", commentJson(comment));
                return answer;
            }
        }
        return BackendServer.failure(0, 404, "no comment on floor " + floor);
    }

    private Object memberCommentsInArticle(BackendServer.Request req) {
        Article article = article(req.param("id"));
        if (article == null) return removedArticle();
        String memberId = req.param("userId");
        List<Comment> list = sorted(article, "floor").stream()
                .filter(c -> c.authorId.equals(memberId)).collect(Collectors.toList());
        JsonObject answer = BackendServer.ok();
        answer.add("items", commentsJson(list, intParam(req, "offset"), PAGE_SIZE));
        return answer;
    }

    // ---- writing articles

    private JsonObject body(BackendServer.Request req, String root) {
        if (req.json == null || !req.json.isJsonObject() || !req.json.getAsJsonObject().has(root)) return new JsonObject();
        return req.json.getAsJsonObject().getAsJsonObject(root);
    }

    /** ForumComposePresenter: title, text, board, the reposted article, nickname or not. */
    private Object compose(BackendServer.Request req) {
        Member me = member(req.user);
        JsonObject body = body(req, "article");
        Board board = boards.get(str(body, "board_id"));
        String title = str(body, "title"), content = str(body, "context");
        if (board == null) return BackendServer.failure(0, 400, "choose a board");
        if (board.sexOnly != null && !board.sexOnly.equals(me.sex)) {
            return BackendServer.failure(0, 403, "this board takes articles from girls only");
        }
        if (title == null || title.trim().isEmpty() || plain(content).isEmpty()) {
            return BackendServer.failure(0, 400, "an article needs a title and some text");
        }
        boolean useNickname = bool(body, "use_nickname") && me.nickname != null;
        Article article = new Article();
        article.id = newId();
        article.boardId = board.id;
        article.authorId = me.id;
        article.title = title;
        article.content = content;
        article.useNickname = useNickname;
        article.createdAt = now();
        String repliedId = str(body, "replied_id");
        Article replied = repliedId != null ? article(repliedId) : null;
        if (replied != null) {
            article.repliedId = replied.id;
            notifyMember(replied.authorId, me.id, "replied_article",
                    "Your article <b>" + replied.title + "</b> was reposted", article.id, null, null);
        }
        articles.put(article.id, article);
        if (useNickname) {
            for (Member follower : members.values()) {
                if (follower.follows.contains(me.id)) {
                    notifyMember(follower.id, me.id, "subscribed_article",
                            "<b>" + me.nickname + "</b> posted <b>" + title + "</b>", article.id, null, null);
                }
            }
        }
        JsonObject answer = BackendServer.ok();
        answer.addProperty("article_id", article.id);
        return answer;
    }

    private Object editArticle(BackendServer.Request req) {
        Article article = article(req.param("id"));
        if (article == null) return removedArticle();
        Member me = member(req.user);
        if (!article.authorId.equals(me.id)) return BackendServer.failure(0, 403, "only its author edits an article");
        JsonObject body = body(req, "article");
        if (str(body, "title") != null) article.title = str(body, "title");
        if (str(body, "context") != null) article.content = str(body, "context");
        article.useNickname = bool(body, "use_nickname") && me.nickname != null;
        JsonObject answer = BackendServer.ok();
        answer.addProperty("preview", preview(article.content));
        return answer;
    }

    private Object removeArticle(BackendServer.Request req) {
        Article article = article(req.param("id"));
        if (article == null) return removedArticle();
        if (!article.authorId.equals(member(req.user).id)) return BackendServer.failure(0, 403, "only its author removes an article");
        article.removed = true;
        return BackendServer.ok();
    }

    // ---- hearts, bookmarks, follows, reports

    private Object likeArticle(BackendServer.Request req, boolean like) {
        Article article = article(req.param("id"));
        if (article == null) return removedArticle();
        String me = member(req.user).id;
        JsonObject answer = BackendServer.ok();
        if (like) {
            article.likedBy.add(me);
            // A heart follows the article too.
            article.followedBy.add(me);
            answer.addProperty("followed", true);
        } else {
            article.likedBy.remove(me);
        }
        return answer;
    }

    private interface Marks {
        Set<String> of(Article article);
    }

    private Object mark(BackendServer.Request req, Marks marks, boolean on) {
        Article article = article(req.param("id"));
        if (article == null) return removedArticle();
        String me = member(req.user).id;
        if (on) marks.of(article).add(me);
        else marks.of(article).remove(me);
        return BackendServer.ok();
    }

    private Object report(BackendServer.Request req, String kind) {
        String targetId = req.param("id");
        boolean exists = "article".equals(kind) ? article(targetId) != null : comments.containsKey(targetId);
        if (!exists) return BackendServer.failure(0, 404, "nothing to report");
        Report report = new Report();
        report.reporterId = member(req.user).id;
        report.kind = kind;
        report.targetId = targetId;
        report.reason = str(body(req, "item"), "reason");
        reports.add(report);
        return BackendServer.ok();
    }

    // ---- comments

    private Object postComment(BackendServer.Request req) {
        Member me = member(req.user);
        JsonObject body = body(req, "comment");
        Article article = article(str(body, "article_id"));
        if (article == null) return removedArticle();
        if (article.deletedReason != null) return BackendServer.failure(0, 403, "the article was removed by the admins");
        Board board = boards.get(article.boardId);
        if (board != null && board.sexOnly != null && !board.sexOnly.equals(me.sex)) {
            return BackendServer.failure(0, 403, "this board takes comments from girls only");
        }
        String content = str(body, "context");
        if (plain(content).isEmpty()) return BackendServer.failure(0, 400, "a comment needs some text");
        Comment comment = new Comment();
        comment.id = newId();
        comment.articleId = article.id;
        comment.authorId = me.id;
        comment.content = content;
        comment.useNickname = bool(body, "use_nickname") && me.nickname != null;
        comment.floor = article.comments.size() + 1;
        comment.createdAt = now();
        article.comments.add(comment);
        comments.put(comment.id, comment);

        notifyMember(article.authorId, me.id, "comment",
                "A new comment on <b>" + article.title + "</b>", article.id, article.id, String.valueOf(comment.floor));
        for (String follower : article.followedBy) {
            if (!follower.equals(article.authorId)) {
                notifyMember(follower, me.id, "replied_article",
                        "A new comment on <b>" + article.title + "</b>", article.id, null, null);
            }
        }
        Matcher quote = FLOOR_QUOTE.matcher(plain(content));
        Set<String> tagged = new LinkedHashSet<>();
        while (quote.find()) {
            int floor = Integer.parseInt(quote.group(1));
            for (Comment quoted : article.comments) {
                if (quoted.floor == floor && tagged.add(quoted.authorId)) {
                    notifyMember(quoted.authorId, me.id, "tagged_comment",
                            "You were mentioned in <b>" + article.title + "</b>", null, article.id, String.valueOf(comment.floor));
                }
            }
        }
        JsonObject answer = BackendServer.ok();
        answer.add("comment", commentJson(comment));
        return answer;
    }

    private Comment comment(String id) {
        Comment comment = comments.get(id);
        return comment != null && article(comment.articleId) != null ? comment : null;
    }

    private Object editComment(BackendServer.Request req) {
        Comment comment = comment(req.param("id"));
        if (comment == null || comment.status != 1) return BackendServer.failure(0, 404, "no such comment");
        Member me = member(req.user);
        if (!comment.authorId.equals(me.id)) return BackendServer.failure(0, 403, "only its author edits a comment");
        JsonObject body = body(req, "comment");
        String content = str(body, "context");
        if (plain(content).isEmpty()) return BackendServer.failure(0, 400, "a comment needs some text");
        comment.content = content;
        comment.useNickname = bool(body, "use_nickname") && me.nickname != null;
        JsonObject answer = BackendServer.ok();
        answer.addProperty("context", comment.content);
        return answer;
    }

    private Object removeComment(BackendServer.Request req) {
        Comment comment = comment(req.param("id"));
        if (comment == null || comment.status != 1) return BackendServer.failure(0, 404, "no such comment");
        if (!comment.authorId.equals(member(req.user).id)) return BackendServer.failure(0, 403, "only its author removes a comment");
        comment.status = 0;
        return BackendServer.ok();
    }

    /** The article's author answers a comment (or rewrites the answer). */
    private Object authorReply(BackendServer.Request req) {
        Comment comment = comment(req.param("id"));
        if (comment == null || comment.status != 1) return BackendServer.failure(0, 404, "no such comment");
        Article article = articles.get(comment.articleId);
        Member me = member(req.user);
        if (!article.authorId.equals(me.id)) return BackendServer.failure(0, 403, "only the article's author replies");
        String content = str(body(req, "comment"), "context");
        if (plain(content).isEmpty()) return BackendServer.failure(0, 400, "a reply needs some text");
        comment.authorReply = content;
        notifyMember(comment.authorId, me.id, "replied_comment",
                "The author replied to you in <b>" + article.title + "</b>", null, article.id, String.valueOf(comment.floor));
        JsonObject answer = BackendServer.ok();
        answer.add("comment", commentJson(comment));
        return answer;
    }

    private Object likeComment(BackendServer.Request req, boolean like) {
        Comment comment = comment(req.param("id"));
        if (comment == null || comment.status != 1) return BackendServer.failure(0, 404, "no such comment");
        String me = member(req.user).id;
        if (like) comment.likedBy.add(me);
        else comment.likedBy.remove(me);
        return BackendServer.ok();
    }

    // ---- the admins

    private Object adminDeleteArticle(BackendServer.Request req) {
        if (!isAdmin(member(req.user))) return BackendServer.failure(0, 403, "admins only");
        Article article = article(req.param("id"));
        if (article == null) return removedArticle();
        String reason = req.param("reason");
        article.deletedReason = reason != null && !reason.isEmpty() ? reason : "breaking the rules";
        notifyMember(article.authorId, member(req.user).id, "removed_article",
                "Your article <b>" + article.title + "</b> was removed: " + article.deletedReason, article.id, null, null);
        return BackendServer.ok();
    }

    private Object adminDeleteComment(BackendServer.Request req) {
        if (!isAdmin(member(req.user))) return BackendServer.failure(0, 403, "admins only");
        Comment comment = comment(req.param("commentId"));
        if (comment == null || !comment.articleId.equals(req.param("articleId"))) {
            return BackendServer.failure(0, 404, "no such comment");
        }
        comment.status = -1;
        notifyMember(comment.authorId, member(req.user).id, "removed_comment",
                "Your comment was removed", null, comment.articleId, String.valueOf(comment.floor));
        return BackendServer.ok();
    }

    private Object adminFeature(BackendServer.Request req) {
        if (!isAdmin(member(req.user))) return BackendServer.failure(0, 403, "admins only");
        Article article = article(req.param("id"));
        if (article == null) return removedArticle();
        article.feature = true;
        notifyMember(article.authorId, member(req.user).id, "featured_article",
                "Your article <b>" + article.title + "</b> is featured", null, article.id, null);
        return BackendServer.ok();
    }

    // ---- the member's own things

    private Object setLock(BackendServer.Request req) {
        String password = req.param("password");
        if (password == null || password.isEmpty()) return BackendServer.failure(0, 400, "enter a password");
        member(req.user).lockPassword = password;
        return BackendServer.ok();
    }

    private Object verifyLock(BackendServer.Request req) {
        Member me = member(req.user);
        if (me.lockPassword == null) return BackendServer.failure(0, 400, "your articles are not locked");
        if (!me.lockPassword.equals(req.param("password"))) return BackendServer.failure(0, 403, "wrong password");
        return BackendServer.ok();
    }

    private Object disableLock(BackendServer.Request req) {
        member(req.user).lockPassword = null;
        return BackendServer.ok();
    }

    /** The nickname of a member invited to take one; nicknames are unique and given once. */
    private Object createNickname(BackendServer.Request req) {
        Member me = member(req.user);
        String nickname = req.param("nickname") == null ? "" : req.param("nickname").trim();
        if (nickname.isEmpty()) return BackendServer.failure(0, 400, "enter a nickname");
        if (me.nickname != null) return BackendServer.failure(0, 403, "you have a nickname already");
        if (!me.invitedNickname) return BackendServer.failure(0, 403, "nicknames are by invitation");
        for (Member other : members.values()) {
            if (nickname.equalsIgnoreCase(other.nickname)) return BackendServer.failure(0, 409, "this nickname is taken");
        }
        me.nickname = nickname;
        JsonObject answer = BackendServer.ok();
        answer.add("user", memberJson(me));
        return answer;
    }

    private Object profile(BackendServer.Request req) {
        Member member = members.get(req.param("id"));
        if (member == null) return BackendServer.failure(0, 404, "no such member");
        JsonObject answer = BackendServer.ok();
        answer.addProperty("subscribed", member(req.user).follows.contains(member.id));
        answer.add("user", memberJson(member));
        return answer;
    }

    private Object followMember(BackendServer.Request req, boolean follow) {
        Member member = members.get(req.param("id"));
        Member me = member(req.user);
        if (member == null || member.nickname == null) return BackendServer.failure(0, 404, "no such nickname");
        if (member == me) return BackendServer.failure(0, 400, "you cannot follow yourself");
        if (follow) me.follows.add(member.id);
        else me.follows.remove(member.id);
        return BackendServer.ok();
    }

    private Object subscriptions(BackendServer.Request req) {
        List<JsonObject> items = new ArrayList<>();
        for (String id : member(req.user).follows) {
            Member member = members.get(id);
            JsonObject json = new JsonObject();
            json.addProperty("user_id", member.id);
            json.addProperty("nickname", member.nickname);
            json.addProperty("user_sex", member.sex);
            items.add(json);
        }
        return page(items, intParam(req, "offset"));
    }

    /** A member's comments under the nickname, or the caller's own anonymous ones. */
    private Object memberComments(BackendServer.Request req, boolean underNickname) {
        String memberId = req.param("id");
        if (!underNickname && !memberId.equals(member(req.user).id)) {
            return BackendServer.failure(0, 403, "these comments are private");
        }
        List<JsonObject> items = new ArrayList<>();
        List<Comment> found = comments.values().stream()
                .filter(c -> c.authorId.equals(memberId) && c.useNickname == underNickname && c.status == 1
                        && article(c.articleId) != null)
                .sorted(Comparator.comparingLong((Comment c) -> c.createdAt).reversed()
                        .thenComparing(c -> -Long.parseLong(c.id)))
                .collect(Collectors.toList());
        for (Comment comment : found) {
            JsonObject json = new JsonObject();
            json.addProperty("article_id", comment.articleId);
            json.addProperty("article_title", articles.get(comment.articleId).title);
            json.addProperty("pos", comment.floor);
            json.addProperty("preview", preview(comment.content));
            json.addProperty("created_at", comment.createdAt);
            items.add(json);
        }
        return page(items, intParam(req, "offset"));
    }

    // ---- notifications

    /** Tells member memberId what actor did; nobody is told of their own doing. */
    private void notifyMember(String memberId, String actorId, String type, String title,
                              String targetId, String targetParentId, String metadata) {
        if (memberId == null || memberId.equals(actorId)) return;
        Notification notification = new Notification();
        notification.id = newId();
        notification.userId = memberId;
        notification.type = type;
        notification.title = title;
        notification.targetId = targetId;
        notification.targetParentId = targetParentId;
        notification.metadata = metadata;
        notification.createdAt = now();
        notifications.add(notification);
    }

    private List<Notification> notificationsOf(Member member) {
        List<Notification> list = new ArrayList<>();
        for (int i = notifications.size() - 1; i >= 0; i--) {
            if (notifications.get(i).userId.equals(member.id)) list.add(notifications.get(i));
        }
        return list;
    }

    private Object unreadCount(BackendServer.Request req) {
        JsonObject answer = BackendServer.ok();
        answer.addProperty("unread_count", notificationsOf(member(req.user)).stream().filter(n -> !n.read).count());
        return answer;
    }

    private Object notificationList(BackendServer.Request req) {
        List<JsonObject> items = new ArrayList<>();
        for (Notification notification : notificationsOf(member(req.user))) {
            JsonObject json = new JsonObject();
            json.addProperty("id", notification.id);
            json.addProperty("type", notification.type);
            json.addProperty("title", notification.title);
            json.addProperty("metadata", notification.metadata);
            json.addProperty("target_id", notification.targetId);
            json.addProperty("target_parent_id", notification.targetParentId);
            json.addProperty("created_at", notification.createdAt);
            json.addProperty("read", notification.read);
            items.add(json);
        }
        return page(items, intParam(req, "offset"));
    }

    private Object read(BackendServer.Request req) {
        for (Notification notification : notificationsOf(member(req.user))) {
            if (notification.id.equals(req.param("id"))) {
                notification.read = true;
                return BackendServer.ok();
            }
        }
        return BackendServer.failure(0, 404, "no such notification");
    }

    private Object readAll(BackendServer.Request req) {
        for (Notification notification : notificationsOf(member(req.user))) notification.read = true;
        return BackendServer.ok();
    }

    // ---- links and images

    /** What the stand-in knows of a page without fetching it: its address. */
    private Object linkPreview(BackendServer.Request req) {
        String url = req.param("url");
        Matcher host = url == null ? null : Pattern.compile("^https?://([^/?#]+)").matcher(url);
        if (host == null || !host.find()) return BackendServer.failure(0, 400, "not a web address");
        JsonObject answer = BackendServer.ok();
        answer.addProperty("title", host.group(1));
        answer.addProperty("context", url);
        answer.addProperty("url", url);
        return answer;
    }

    /**
     * ImgUrService.uploadImage, a multipart "image" part: keeps the picture and answers imgur's
     * envelope with its link and its size in pixels.
     */
    private Object uploadImage(BackendServer.Request req) throws IOException {
        BackendServer.Picture picture = BackendServer.picture(req.part("image"));
        JsonObject answer = new JsonObject();
        if (picture == null) {
            answer.addProperty("success", false);
            answer.addProperty("status", 400);
            return answer;
        }
        // Links are numbered in upload order, so the first one ends in i/1 plus the picture's
        // suffix, and they point back at this server's imgur host, where image() serves them;
        // imgur itself gives each upload a random id on its own image host.
        String link = server.imgurUrl() + "i/" + (images.size() + 1) + "." + picture.suffix;
        images.put(link, picture);
        // Only link, width and height go into data, whereas imgur's real answer also carries
        // fields such as id, type and deletehash.
        JsonObject data = new JsonObject();
        data.addProperty("link", link);
        data.addProperty("width", picture.width);
        data.addProperty("height", picture.height);
        answer.add("data", data);
        answer.addProperty("success", true);
        answer.addProperty("status", 200);
        return answer;
    }

    /** GET of an uploaded image's link: the picture's bytes. */
    private Object image(BackendServer.Request req) {
        BackendServer.Picture picture = images.get(server.imgurUrl() + "i/" + req.param("name"));
        return picture != null ? picture : BackendServer.failure(0, 404, "no such image");
    }

    // ---- helpers

    private static JsonObject page(List<JsonObject> all, int offset) {
        JsonArray items = new JsonArray();
        for (int i = offset; i < Math.min(all.size(), offset + PAGE_SIZE); i++) items.add(all.get(i));
        JsonObject answer = BackendServer.ok();
        answer.add("items", items);
        return answer;
    }

    private static int intParam(BackendServer.Request req, String name) {
        String value = req.param(name);
        return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    private static String str(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static boolean bool(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value != null && !value.isJsonNull() && value.getAsBoolean();
    }
}
