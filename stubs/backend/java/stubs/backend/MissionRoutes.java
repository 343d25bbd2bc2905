// The missions tab's part of the replacement backend (see BackendServer): featured app-install
// (CPA) and paid-app offers, Facebook mix offers and votes with their messages, all on the main
// host, including the legacy model/* URLs. Seeded from /missions-seed.json; every answer is
// computed from this state and the users' points in State.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Loads the seed into ordered maps of offers, votes and mix offers, publishes the instance for
 * get, and then binds each handler to a main-host route; the handlers read and change only these
 * maps, apart from the point credits. Per-user progress is kept apart from the seeded items: takes
 * are keyed by user no and offer no, while each vote keeps its answers and each mix offer its
 * statuses, both by user no. The status sent to a client is worked out on each request, so a take
 * still executable past its expireTime reads as available again without being rewritten. Each list
 * builds every matching item and then cuts a 20-item page at the offset parameter. Completing a
 * step or casting a vote credits points through AccountRoutes, while a receipt or a mix-offer
 * submission only sets an in-review status.
 */
public class MissionRoutes {

    private static final Gson GSON = new Gson();
    private static final int PAGE_SIZE = 20;
    private static final long DAY_SEC = 86400;
    /** How long a taken app-install offer waits for its first step. */
    private static final long TAKE_EXPIRE_SEC = 3600;
    /** How long a taken paid-app offer waits for its receipt. */
    private static final long PAY_TAKE_EXPIRE_SEC = DAY_SEC;
    /** How many of a vote's messages its detail carries. */
    private static final int DETAIL_MSG_COUNT = 3;

    // Offer statuses (MissionList.Offer), step statuses (CpaMission.OfferSteps), mix offer
    // statuses (MixOfferOperation.MixOffer) and vote statuses (MissionList.PromotedMission).
    static final int OFFER_OUT_OF_STOCK = -1, OFFER_COMPLETED_FIRST = 0, OFFER_AVAILABLE = 1,
            OFFER_EXECUTABLE = 2, OFFER_IN_REVIEW = 3, OFFER_AVAILABLE_AGAIN = 4;
    static final int STEP_NOT_STARTED = -1, STEP_AVAILABLE = 0, STEP_DONE = 1, STEP_IN_REVIEW = 2;
    static final int MIX_AVAILABLE = 0, MIX_TAKEN = 1, MIX_IN_REVIEW = 3;
    static final int VOTE_IN_REVIEW = -1, VOTE_NORMAL = 1, VOTE_FINISHED = 2;

    public static class Step {
        @SerializedName("day") public int day;
        @SerializedName("require_time") public long requiredSec;
        @SerializedName("point") public int points;
        @SerializedName("text") public String title;
        /** offer no + "-" + day. */
        public transient String no;
    }

    public static class Offer {
        @SerializedName("no") public String no;
        @SerializedName("factory") public String factory;
        @SerializedName("platform") public String platform;
        @SerializedName("name") public String name;
        @SerializedName("text") public String description;
        @SerializedName("thumbnail") public String thumbnail;
        @SerializedName("url") public String url;
        @SerializedName("package") public String packageName;
        @SerializedName("hash") public String hash;
        @SerializedName("max_people") public int maxCount;
        @SerializedName("taken") public int takenCount;
        @SerializedName("max_people_pay") public int maxPayCount;
        @SerializedName("taken_pay") public int takenPayCount;
        @SerializedName("is_pay_offer") public int isPayOffer;
        @SerializedName("steps") public List<Step> steps;
    }

    /** One user's take of one offer. */
    public static class Take {
        public int status;
        public long takeTime;
        public long expireTime;
        /** Step no to STEP_DONE or STEP_IN_REVIEW; absent steps are still to do. */
        public final Map<String, Integer> steps = new HashMap<>();
        /** The paid-app receipt: transaction id and screenshot. */
        public String transactionId;
        public String receiptUrl;
    }

    public static class VoteOption {
        @SerializedName("title") public String title;
        @SerializedName("total") public int total;
        public transient String no;
        public transient String prefix;
    }

    public static class VoteMsg {
        @SerializedName("user_no") public long userNo;
        @SerializedName("user_name") public String userName;
        @SerializedName("img_profile") public String avatarUrl;
        @SerializedName("msg") public String msg;
        @SerializedName("img_msg") public String imgMsg;
        @SerializedName("time") public long time;
        @SerializedName("likes") public Set<Long> likes = new LinkedHashSet<>();
        public transient String no;
    }

    public static class Vote {
        @SerializedName("no") public String no;
        @SerializedName("user_no") public long userNo;
        @SerializedName("name") public String userName;
        @SerializedName("title") public String title;
        @SerializedName("subtitle") public String subtitle;
        @SerializedName("img") public String imgUrl;
        @SerializedName("status") public int status;
        @SerializedName("point") public int points;
        @SerializedName("limit_people") public int maxCount;
        @SerializedName("create_time") public long createTime;
        @SerializedName("end_time") public long endTime;
        @SerializedName("refuse_reason") public String refuseReason;
        @SerializedName("options") public List<VoteOption> options = new ArrayList<>();
        @SerializedName("msgs") public List<VoteMsg> msgs = new ArrayList<>();
        /** user no to option no. */
        public final transient Map<Long, String> answers = new LinkedHashMap<>();

        int joinCount() {
            int count = 0;
            for (VoteOption option : options) count += option.total;
            return count;
        }
    }

    public static class MixOffer {
        @SerializedName("no") public String no;
        @SerializedName("type") public String type;
        @SerializedName("name") public String name;
        @SerializedName("caption") public String caption;
        @SerializedName("cover_url") public String coverUrl;
        @SerializedName("thumbnail_url") public List<String> thumbnailUrls;
        @SerializedName("share_url") public String shareUrl;
        @SerializedName("promote_str") public String shareText;
        @SerializedName("object_url") public String objectUrl;
        @SerializedName("instruction") public String instruction;
        @SerializedName("point") public int points;
        @SerializedName("max_people") public int maxCount;
        @SerializedName("taken") public int takenCount;
        /** user no to MIX_TAKEN or MIX_IN_REVIEW. */
        public final transient Map<Long, Integer> statuses = new HashMap<>();
    }

    private static class Seed {
        @SerializedName("new_vote_point") int newVotePoint;
        @SerializedName("offers") List<Offer> offers;
        @SerializedName("votes") List<Vote> votes;
        @SerializedName("mixoffers") List<MixOffer> mixOffers;
    }

    private static MissionRoutes instance;

    private final BackendServer server;
    private final State state;
    public final Map<String, Offer> offers = new LinkedHashMap<>();
    /** user no + "/" + offer no. */
    public final Map<String, Take> takes = new HashMap<>();
    public final Map<String, Vote> votes = new LinkedHashMap<>();
    public final Map<String, MixOffer> mixOffers = new LinkedHashMap<>();
    public int newVotePoint;
    private long nextNo = 1;

    /** The routes of the running server, for tests (read them holding the server's state). */
    public static MissionRoutes get() {
        return instance;
    }

    public MissionRoutes(BackendServer server) {
        this.server = server;
        state = server.state;
        load();
        instance = this;

        server.routeMain("GET", "/api/task/offer", true, req -> offerList(req, false));
        server.routeMain("GET", "/api/task/afteroffer", true, req -> offerList(req, true));
        server.routeMain("GET", "/api/task/offeract/{offerNo}", true, req -> offerDetail(req, false));
        server.routeMain("GET", "/api/task/offerpay/{offerNo}", true, req -> offerDetail(req, true));
        server.routeMain("GET", "/api/task/offertake/{offerNo}", true, req -> takeOffer(req, false));
        server.routeMain("GET", "/api/task/payoffertake/{offerNo}", true, req -> takeOffer(req, true));
        // CpaMission.OfferOperation.complete and submitReview.
        server.routeMain("POST", "/api/task/offeract", true, this::completeStep);
        server.routeMain("POST", "/api/task/payofferverify/{stepNo}", true, this::submitReceipt);

        // MissionList.getVoteListObject: the vote wall, my questions, the answers of me or user_no.
        server.routeMain("GET", "/api/task", true, req -> voteList(req, "all"));
        server.routeMain("GET", "/api/task/asked", true, req -> voteList(req, "asked"));
        server.routeMain("GET", "/api/task/answered", true, req -> voteList(req, "answered"));
        server.routeMain("POST", "/api/task/create", true, this::createVote);
        server.routeMain("GET", "/api/task/option", true, this::voteDetail);
        server.routeMain("POST", "/api/task/option/{taskNo}", true, this::doVote);
        server.routeMain("GET", "/api/task/msg/{voteNo}", true, this::voteMessages);
        server.routeMain("POST", "/api/task/msg/{voteNo}", true, this::addVoteMessage);
        // VoteMsgOperation.likeMessage writes no "/" between msg and like.
        server.routeMain("POST", "/api/task/msglike/{msgNo}", true, this::likeVoteMessage);

        server.routeMain("GET", "/api/mixoffer", true, this::mixOfferList);
        server.routeMain("GET", "/api/mixoffer/offer/{no}", true, this::mixOfferDetail);
        server.routeMain("GET", "/api/mixoffer/take/{no}", true, this::takeMixOffer);
        server.routeMain("POST", "/api/mixoffer/fbverify/{no}", true, req -> submitMixOffer(req, true));
        server.routeMain("POST", "/api/mixoffer/complete/{no}", true, req -> submitMixOffer(req, false));
    }

    private void load() {
        Seed seed;
        try (Reader in = new InputStreamReader(
                MissionRoutes.class.getResourceAsStream("/missions-seed.json"), StandardCharsets.UTF_8)) {
            seed = GSON.fromJson(in, Seed.class);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read /missions-seed.json", e);
        }
        newVotePoint = seed.newVotePoint;
        for (Offer offer : seed.offers) {
            for (Step step : offer.steps) step.no = offer.no + "-" + step.day;
            offers.put(offer.no, offer);
        }
        for (Vote vote : seed.votes) {
            numberVote(vote);
            for (VoteMsg msg : vote.msgs) msg.no = nextNo();
            votes.put(vote.no, vote);
        }
        for (MixOffer offer : seed.mixOffers) mixOffers.put(offer.no, offer);
    }

    private String nextNo() {
        return "m" + nextNo++;
    }

    private void numberVote(Vote vote) {
        for (int i = 0; i < vote.options.size(); i++) {
            VoteOption option = vote.options.get(i);
            option.no = vote.no + "-" + (i + 1);
            option.prefix = String.valueOf((char) ('A' + i));
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    /** The items of one page: "offset" is an item offset. */
    private static <T> List<T> page(BackendServer.Request req, List<T> all) {
        int offset = 0;
        String raw = req.param("offset");
        if (raw != null && !raw.isEmpty()) offset = Integer.parseInt(raw);
        if (offset >= all.size()) return Collections.emptyList();
        return all.subList(offset, Math.min(all.size(), offset + PAGE_SIZE));
    }

    private static JsonObject items(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) array.add(item);
        JsonObject answer = BackendServer.ok();
        answer.add("items", array);
        return answer;
    }

    private static JsonObject notFound(String what) {
        return BackendServer.failure(0, 404, what + " not found");
    }

    // ---------------------------------------------------------------------------------------
    // App-install and paid-app offers

    private Take take(State.User user, Offer offer) {
        return takes.get(user.no + "/" + offer.no);
    }

    /** The offer's status for this user. */
    int offerStatus(State.User user, Offer offer) {
        Take take = take(user, offer);
        if (take == null) {
            boolean payOffer = offer.isPayOffer == 1;
            int max = payOffer ? offer.maxPayCount : offer.maxCount;
            int taken = payOffer ? offer.takenPayCount : offer.takenCount;
            return max > 0 && taken >= max ? OFFER_OUT_OF_STOCK : OFFER_AVAILABLE;
        }
        if (take.status == OFFER_EXECUTABLE && now() > take.expireTime) return OFFER_AVAILABLE_AGAIN;
        return take.status;
    }

    private long stepStartTime(Take take, Step step) {
        return take == null ? 0 : take.takeTime + (step.day - 1) * DAY_SEC;
    }

    int stepStatus(Take take, Step step) {
        Integer done = take != null ? take.steps.get(step.no) : null;
        if (done != null) return done;
        if (step.day == 1) return STEP_AVAILABLE;
        return take != null && now() >= stepStartTime(take, step) ? STEP_AVAILABLE : STEP_NOT_STARTED;
    }

    private Step firstPendingStep(Take take, Offer offer) {
        for (Step step : offer.steps) {
            if (take == null || !take.steps.containsKey(step.no)) return step;
        }
        return null;
    }

    private JsonObject offerJson(State.User user, Offer offer) {
        JsonObject json = GSON.toJsonTree(offer).getAsJsonObject();
        json.remove("steps");
        Take take = take(user, offer);
        int status = offerStatus(user, offer);
        json.addProperty("status", status);
        if (status == OFFER_EXECUTABLE) json.addProperty("expire_time", take.expireTime);
        Step next = firstPendingStep(take, offer);
        if (next != null) {
            json.addProperty("day", next.day);
            json.addProperty("start_time", stepStartTime(take, next));
            json.addProperty("point", next.points);
        }
        return json;
    }

    /**
     * The featured list holds the offers whose first step is still to do; the extra list the
     * offers whose first step is done and that have steps left, shown by their next step.
     */
    private Object offerList(BackendServer.Request req, boolean extra) {
        List<JsonObject> all = new ArrayList<>();
        for (Offer offer : offers.values()) {
            Take take = take(req.user, offer);
            boolean firstDone = take != null && take.status == OFFER_COMPLETED_FIRST;
            if (extra ? firstDone && firstPendingStep(take, offer) != null : !firstDone) {
                all.add(offerJson(req.user, offer));
            }
        }
        return items(page(req, all));
    }

    private Object offerDetail(BackendServer.Request req, boolean payOffer) {
        Offer offer = offers.get(req.param("offerNo"));
        if (offer == null || (offer.isPayOffer == 1) != payOffer) return notFound("offer");
        Take take = take(req.user, offer);
        JsonArray steps = new JsonArray();
        for (Step step : offer.steps) {
            JsonObject json = GSON.toJsonTree(step).getAsJsonObject();
            json.addProperty("no", step.no);
            json.addProperty("start_time", stepStartTime(take, step));
            json.addProperty("status", stepStatus(take, step));
            steps.add(json);
        }
        JsonObject answer = BackendServer.ok();
        answer.add("offer", offerJson(req.user, offer));
        answer.add("steps", steps);
        return answer;
    }

    private Object takeOffer(BackendServer.Request req, boolean payOffer) {
        Offer offer = offers.get(req.param("offerNo"));
        if (offer == null || (offer.isPayOffer == 1) != payOffer) return notFound("offer");
        int status = offerStatus(req.user, offer);
        if (status == OFFER_OUT_OF_STOCK) return BackendServer.failure(-1, 409, "this mission is out of stock");
        if (status != OFFER_AVAILABLE && status != OFFER_AVAILABLE_AGAIN) {
            return BackendServer.failure(-2, 409, "this mission was taken already");
        }
        Take take = take(req.user, offer);
        if (take == null) {
            take = new Take();
            takes.put(req.user.no + "/" + offer.no, take);
            if (payOffer) offer.takenPayCount++;
            else offer.takenCount++;
        }
        take.status = OFFER_EXECUTABLE;
        take.takeTime = now();
        take.expireTime = take.takeTime + (payOffer ? PAY_TAKE_EXPIRE_SEC : TAKE_EXPIRE_SEC);
        JsonObject answer = BackendServer.ok();
        answer.addProperty("expire_time", take.expireTime);
        return answer;
    }

    /**
     * CpaMission.OfferOperation.complete: the offer by "hash", checked against "factory"; the
     * step by "offer_day_no". Credits the step's points.
     */
    private Object completeStep(BackendServer.Request req) {
        Offer offer = null;
        for (Offer candidate : offers.values()) {
            if (candidate.hash.equals(req.param("hash"))) offer = candidate;
        }
        if (offer == null || offer.isPayOffer == 1) return notFound("offer");
        if (!offer.factory.equals(req.param("factory"))) return BackendServer.failure(0, 400, "wrong factory");
        String sig = req.param("sig");
        if (sig == null || sig.isEmpty()) return BackendServer.failure(0, 400, "sig is required");
        Take take = take(req.user, offer);
        int status = offerStatus(req.user, offer);
        if (take == null || (status != OFFER_EXECUTABLE && status != OFFER_COMPLETED_FIRST)) {
            return BackendServer.failure(-1, 409, "take the mission first");
        }
        Step step = null;
        for (Step candidate : offer.steps) {
            if (candidate.no.equals(req.param("offer_day_no"))) step = candidate;
        }
        if (step == null) return notFound("step");
        if (stepStatus(take, step) != STEP_AVAILABLE) return BackendServer.failure(-2, 409, "this step can't be done now");
        take.steps.put(step.no, STEP_DONE);
        take.status = OFFER_COMPLETED_FIRST;
        AccountRoutes.of(server).record(req.user, "mission", offer.name, offer.factory, step.points);
        JsonObject answer = BackendServer.ok();
        answer.addProperty("point", step.points);
        answer.addProperty("expire_time", take.expireTime);
        return answer;
    }

    /** CpaMission.OfferOperation.submitReview: the paid-app receipt waits for review. */
    private Object submitReceipt(BackendServer.Request req) {
        String stepNo = req.param("stepNo");
        Offer offer = offers.get(stepNo.substring(0, Math.max(0, stepNo.lastIndexOf('-'))));
        if (offer == null || offer.isPayOffer != 1) return notFound("step");
        Take take = take(req.user, offer);
        if (take == null || offerStatus(req.user, offer) != OFFER_EXECUTABLE) {
            return BackendServer.failure(-1, 409, "take the mission first");
        }
        String tid = req.param("tid");
        String img = req.param("img_url");
        if (tid == null || tid.isEmpty()) return BackendServer.failure(0, 400, "transaction id is required");
        if (img == null || img.isEmpty()) return BackendServer.failure(0, 400, "screenshot is required");
        take.steps.put(stepNo, STEP_IN_REVIEW);
        take.status = OFFER_IN_REVIEW;
        take.transactionId = tid;
        take.receiptUrl = img;
        return BackendServer.ok();
    }

    // ---------------------------------------------------------------------------------------
    // Votes

    private boolean finished(Vote vote) {
        return vote.status == VOTE_FINISHED || vote.joinCount() >= vote.maxCount;
    }

    private JsonObject promotedJson(Vote vote, long answerOf) {
        JsonObject json = new JsonObject();
        json.addProperty("no", vote.no);
        json.addProperty("action", "vote");
        json.addProperty("title", vote.title);
        json.addProperty("subtitle", vote.subtitle);
        json.addProperty("point", vote.points);
        json.addProperty("create_time", vote.createTime);
        json.addProperty("end_time", vote.endTime);
        json.addProperty("status", vote.status == VOTE_NORMAL && finished(vote) ? VOTE_FINISHED : vote.status);
        json.addProperty("answer", vote.answers.get(answerOf));
        json.addProperty("limit_people", vote.maxCount);
        json.addProperty("join_people", vote.joinCount());
        json.addProperty("show_people", 1);
        json.addProperty("url", "");
        return json;
    }

    /**
     * "all": the open and finished votes plus the asker's own ones under review, newest first;
     * "asked": the votes of user_no (else the asker); "answered": the votes user_no (else the
     * asker) answered.
     */
    private Object voteList(BackendServer.Request req, String which) {
        String userNoParam = req.param("user_no");
        long userNo = userNoParam != null ? Long.parseLong(userNoParam) : req.user.no;
        List<Vote> all = new ArrayList<>(votes.values());
        Collections.reverse(all);
        List<JsonObject> items = new ArrayList<>();
        for (Vote vote : all) {
            boolean listed;
            if ("asked".equals(which)) listed = vote.userNo == userNo;
            else if ("answered".equals(which)) listed = vote.answers.containsKey(userNo);
            else listed = vote.status == VOTE_NORMAL || vote.status == VOTE_FINISHED || vote.userNo == req.user.no;
            if (listed) items.add(promotedJson(vote, userNo));
        }
        return items(page(req, items));
    }

    private Object createVote(BackendServer.Request req) {
        String question = req.param("question");
        String people = req.param("people");
        List<String> options = req.params("option[]");
        if (question == null || question.trim().isEmpty()) return BackendServer.failure(0, 400, "question is required");
        if (options.size() < 2) return BackendServer.failure(0, 400, "at least two options are required");
        int maxCount = people != null && people.matches("\\d+") ? Integer.parseInt(people) : 0;
        if (maxCount <= 0) return BackendServer.failure(0, 400, "people must be above 0");
        Vote vote = new Vote();
        vote.no = String.valueOf(300 + votes.size() + 1);
        vote.userNo = req.user.no;
        vote.userName = req.user.name;
        vote.title = question;
        vote.subtitle = "";
        vote.imgUrl = req.param("image_url");
        vote.status = VOTE_IN_REVIEW;
        vote.points = newVotePoint;
        vote.maxCount = maxCount;
        vote.createTime = now();
        vote.endTime = vote.createTime + 7 * DAY_SEC;
        for (String title : options) {
            VoteOption option = new VoteOption();
            option.title = title;
            vote.options.add(option);
        }
        numberVote(vote);
        votes.put(vote.no, vote);
        return BackendServer.ok();
    }

    private JsonObject messageJson(VoteMsg msg) {
        JsonObject json = new JsonObject();
        json.addProperty("no", msg.no);
        json.addProperty("user_no", msg.userNo);
        json.addProperty("user_name", msg.userName);
        json.addProperty("img_profile", msg.avatarUrl);
        json.addProperty("msg", msg.msg);
        json.addProperty("img_msg", msg.imgMsg);
        json.addProperty("time", msg.time);
        json.addProperty("private", "0");
        json.addProperty("like_number", msg.likes.size());
        return json;
    }

    /** VoteOperation: the vote, its options with their counts and the choice of user_no (else the asker). */
    private Object voteDetail(BackendServer.Request req) {
        Vote vote = votes.get(req.param("no"));
        if (vote == null) return notFound("vote");
        String userNoParam = req.param("user_no");
        long userNo = userNoParam != null ? Long.parseLong(userNoParam) : req.user.no;

        JsonObject row = new JsonObject();
        row.addProperty("no", vote.no);
        row.addProperty("status", vote.status);
        row.addProperty("title", vote.title);
        row.addProperty("subtitle", vote.subtitle);
        row.addProperty("name", vote.userName);
        row.addProperty("user_no", vote.userNo);
        row.addProperty("img", vote.imgUrl);
        row.addProperty("join_people", vote.joinCount());
        row.addProperty("limit_people", vote.maxCount);
        row.addProperty("msg_count", vote.msgs.size());
        row.addProperty("refuse_reason", vote.refuseReason);

        JsonArray options = new JsonArray();
        for (VoteOption option : vote.options) {
            JsonObject json = new JsonObject();
            json.addProperty("no", option.no);
            json.addProperty("pos", option.prefix);
            json.addProperty("title", option.title);
            json.addProperty("total", option.total);
            options.add(json);
        }

        JsonArray msgs = new JsonArray();
        JsonArray liked = new JsonArray();
        for (int i = vote.msgs.size() - 1; i >= 0; i--) {
            VoteMsg msg = vote.msgs.get(i);
            if (msgs.size() < DETAIL_MSG_COUNT) msgs.add(messageJson(msg));
            if (msg.likes.contains(req.user.no)) liked.add(msg.no);
        }
        JsonObject myLog = new JsonObject();
        myLog.add("msg_like_json", liked);
        JsonObject myOption = new JsonObject();
        myOption.addProperty("option_no", vote.answers.get(userNo));

        JsonObject answer = BackendServer.ok();
        answer.add("row", row);
        answer.add("option_list", options);
        answer.addProperty("finish", finished(vote));
        answer.add("msg", msgs);
        answer.add("myLog", myLog);
        answer.add("mylog_option", myOption);
        return answer;
    }

    /** One answer per user, while the vote is open; counts it and credits the vote's points. */
    private Object doVote(BackendServer.Request req) {
        Vote vote = votes.get(req.param("taskNo"));
        if (vote == null) return notFound("vote");
        if (vote.status != VOTE_NORMAL || finished(vote)) return BackendServer.failure(-1, 409, "this vote is closed");
        if (vote.answers.containsKey(req.user.no)) return BackendServer.failure(-2, 409, "you have voted already");
        VoteOption chosen = null;
        for (VoteOption option : vote.options) {
            if (option.no.equals(req.param("option_no"))) chosen = option;
        }
        if (chosen == null) return notFound("option");
        chosen.total++;
        vote.answers.put(req.user.no, chosen.no);
        AccountRoutes.of(server).record(req.user, "task_option", vote.title, null, vote.points);
        if (finished(vote)) vote.status = VOTE_FINISHED;
        return BackendServer.ok();
    }

    private Object voteMessages(BackendServer.Request req) {
        Vote vote = votes.get(req.param("voteNo"));
        if (vote == null) return notFound("vote");
        List<JsonObject> all = new ArrayList<>();
        for (int i = vote.msgs.size() - 1; i >= 0; i--) all.add(messageJson(vote.msgs.get(i)));
        return items(page(req, all));
    }

    private Object addVoteMessage(BackendServer.Request req) {
        Vote vote = votes.get(req.param("voteNo"));
        if (vote == null) return notFound("vote");
        String text = req.param("msg");
        String img = req.param("img_msg");
        if ((text == null || text.trim().isEmpty()) && (img == null || img.isEmpty())) {
            return BackendServer.failure(0, 400, "the message is empty");
        }
        VoteMsg msg = new VoteMsg();
        msg.no = nextNo();
        msg.userNo = req.user.no;
        msg.userName = req.user.name;
        msg.avatarUrl = req.user.avatarUrl;
        msg.msg = text != null ? text : "";
        msg.imgMsg = img;
        msg.time = now();
        vote.msgs.add(msg);
        return BackendServer.ok();
    }

    private Object likeVoteMessage(BackendServer.Request req) {
        Vote vote = votes.get(req.param("task_no"));
        if (vote == null) return notFound("vote");
        for (VoteMsg msg : vote.msgs) {
            if (msg.no.equals(req.param("msgNo"))) {
                if ("like".equals(req.param("act"))) msg.likes.add(req.user.no);
                else msg.likes.remove(req.user.no);
                return BackendServer.ok();
            }
        }
        return notFound("message");
    }

    // ---------------------------------------------------------------------------------------
    // Facebook mix offers

    int mixStatus(State.User user, MixOffer offer) {
        Integer status = offer.statuses.get(user.no);
        return status != null ? status : MIX_AVAILABLE;
    }

    private JsonObject mixOfferJson(State.User user, MixOffer offer) {
        JsonObject json = GSON.toJsonTree(offer).getAsJsonObject();
        json.addProperty("status", mixStatus(user, offer));
        return json;
    }

    private Object mixOfferList(BackendServer.Request req) {
        List<JsonObject> all = new ArrayList<>();
        for (MixOffer offer : mixOffers.values()) all.add(mixOfferJson(req.user, offer));
        return items(page(req, all));
    }

    private Object mixOfferDetail(BackendServer.Request req) {
        MixOffer offer = mixOffers.get(req.param("no"));
        if (offer == null) return notFound("mission");
        JsonObject answer = BackendServer.ok();
        answer.add("offer", mixOfferJson(req.user, offer));
        return answer;
    }

    private Object takeMixOffer(BackendServer.Request req) {
        MixOffer offer = mixOffers.get(req.param("no"));
        if (offer == null) return notFound("mission");
        if (mixStatus(req.user, offer) != MIX_AVAILABLE) return BackendServer.failure(-2, 409, "this mission was taken already");
        if (offer.maxCount > 0 && offer.takenCount >= offer.maxCount) return BackendServer.failure(-1, 409, "this mission is out of stock");
        offer.takenCount++;
        offer.statuses.put(req.user.no, MIX_TAKEN);
        return BackendServer.ok();
    }

    /**
     * A taken mix offer goes to review: a page rating or a share once the user's Facebook "token"
     * comes with it (fbverify), a share only once Facebook shows that account's post of its
     * share_url; a pre-registration as it is (complete).
     */
    private Object submitMixOffer(BackendServer.Request req, boolean needsFbToken) {
        MixOffer offer = mixOffers.get(req.param("no"));
        if (offer == null) return notFound("mission");
        if (mixStatus(req.user, offer) != MIX_TAKEN) return BackendServer.failure(-1, 409, "take the mission first");
        String token = req.param("token");
        if (needsFbToken && (token == null || token.isEmpty())) {
            return BackendServer.failure(0, 401, "log in to Facebook first");
        }
        if (needsFbToken) {
            FacebookRoutes facebook = FacebookRoutes.of(server);
            FacebookRoutes.Account account = facebook.accountOf(ForumRoutes.of(server).facebookAppId, token);
            if (account == null) return BackendServer.failure(0, 401, "the Facebook login is not valid");
            if ("share".equals(offer.type) && !facebook.hasShared(account, offer.shareUrl)) {
                return BackendServer.failure(0, 409, "the share was not found on Facebook");
            }
        }
        offer.statuses.put(req.user.no, MIX_IN_REVIEW);
        return BackendServer.ok();
    }
}
