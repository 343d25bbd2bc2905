/*
 * Models replies from the auction API and wraps each auction endpoint as a static, blocking call.
 * Each call builds an HttpRequest with a 20-second connect timeout, sets the token in the
 * Authorization header, reads the reply body and maps it with Gson onto a reply type. On any
 * exception the call returns null. Auction is the list reply of AuctionItem entries, adding a
 * verify flag and a product number. The nested Base subclasses carry the replies for category,
 * update, delete, purchase, report, rate, refund and history calls. AuctionItem is also
 * Parcelable, so a parsed item can be passed between Android components.
 */
package com.velririo.clickmoney.model;

import com.velririo.clickmoney.Constants;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.velririo.clickmoney.rest.model.response.ListResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Auction extends ListResponse<Auction.AuctionItem> {

    /**
     * Each endpoint is computed once, when the class loads, from Constants.host plus a fixed path.
     * Update, remove and refund later append "/" and an id to their URL.
     */
    private static final String URL = Constants.host("main", "http://backend.example") + "/api/auction";
    private static final String URL_PAY = Constants.host("main", "http://backend.example") + "/api/auction/pay";
    private static final String URL_CREATE = Constants.host("main", "http://backend.example") + "/api/auction/create";
    private static final String URL_UPDATE = Constants.host("main", "http://backend.example") + "/api/auction/update";
    private static final String URL_REMOVE = Constants.host("main", "http://backend.example") + "/api/auction/remove";
    private static final String URL_REQUEST_CUSTOMER_SERVICE = Constants.host("main", "http://backend.example") + "/api/auction/involve";
    private static final String URL_REFUND = Constants.host("main", "http://backend.example") + "/api/auction/refund";
    private static final String URL_REPORT = Constants.host("main", "http://backend.example") + "/api/auction/askrefund";
    private static final String URL_CANCEL_REPORT = Constants.host("main", "http://backend.example") + "/api/auction/cancelaskrefund";

    /**
     * FILTER_ALL is null rather than a token, so it stands for sending no filter value at all; the
     * other constants are the literal status tokens.
     */
    public static final String FILTER_ALL = null; // all available items
    public static final String FILTER_ON_SALE = "sale"; // on sale items
    public static final String FILTER_WAITING = "waiting"; // waiting items
    public static final String FILTER_SOLD = "deal"; // sold items
    public static final String FILTER_SHIPPING = "shipping"; // shipping items
    public static final String FILTER_REFUND = "refund"; // refund items
    public static final String FILTER_REPORTED = "report"; // reported items
    public static final String FILTER_APPEALING = "appealing"; // appealing items
    public static final String FILTER_REMOVED = "remove"; // removed items
    public static final String FILTER_CANCELED = "cancel"; // canceled items
    public static final String FILTER_IN_JUDGE = "judge";
    public static final String FILTER_IN_REVIEW = "review";

    private static final String KEY_ITEMS = "items";
    private static final String KEY_NEED_VERIFY = "verify";
    private static final String KEY_PRODUCT_NO = "product_no";
    private static final String KEY_SINGLE_ITEM = "item";


    // 1 means verification is needed
    @SerializedName(KEY_NEED_VERIFY)
    private int bitVerify;
    @SerializedName(KEY_PRODUCT_NO)
    private String productNo;

    public String getProductNo() {
        return productNo;
    }

    /**
     * Only the exact value 1 counts. A reply without the "verify" key leaves Gson's default of 0,
     * and a value such as 2 also gives false.
     */
    public boolean needVerify() {
        return bitVerify == 1;
    }

    /**
     * Blocking create call. It returns the parsed Auction, whose productNo and needVerify()
     * describe the new listing, or null when the request or parsing throws.
     */
    public static Auction publishItem(String authToken, String title,
                                      String description, String imgUrl, String maskImgUrl, String points, long expire,
                                      String category, String targetUser) {
        Auction auction = null;
        try {
            HttpRequest request = HttpRequest.post(URL_CREATE);
            request.connectTimeout(20 * 1000);
            Map<String, String> params = new HashMap<>();
            params.put("title", title);
            // Description, category and target user are sent only when non-empty, while title,
            // points and both image URLs are put into the form every time.
            if(!TextUtils.isEmpty(description))
                params.put("desc", description);
            params.put("points", points);
            params.put("img_url", imgUrl);
            params.put("mask_img_url", maskImgUrl);
            // The caller passes milliseconds and the server gets whole seconds by integer
            // division. For example, 90_061_500 becomes "90061", and any remainder below one
            // second is dropped.
            params.put("expire", String.valueOf(expire / 1000l));
            if (!TextUtils.isEmpty(category)) {
                params.put("category", category);
            }
            if (!TextUtils.isEmpty(targetUser)) {
                params.put("target_user", targetUser);
            }
            // The header is set before form() because form() starts writing the request body, and
            // after that point request headers can no longer be added.
            String json = request.header("Authorization", authToken).form(params).body();
            Gson gson = new Gson();
            // Gson returns null for an empty body, so this method can also return null without any
            // exception being thrown.
            auction = gson.fromJson(json, Auction.class);
        } catch (Exception e) {
            return null;
        }
        return auction;
    }

    /**
     * The item id is appended straight after "/illegal/" with no separator added. The reply is
     * read through the AuctionRate type and returned as Base. On failure the exception message is
     * logged and null is returned.
     */
    public static Base reportIllegal(String token, String id, String reason) {
        try {
            HttpRequest request = HttpRequest.post(Constants.host("main", "http://backend.example") + "/api/auction/illegal/" + id);
            request.connectTimeout(20 * 1000);
            request.header("Authorization", token);
            Map<String, String> params = new HashMap<>();
            params.put("reason", reason);
            String json = request.form(params).body();
            Gson gson = new Gson();
            return gson.fromJson(json, AuctionRate.class);
        } catch (Exception e) {
            Log.e("magic", e.getMessage());
        }
        return null;
    }

    /**
     * Reply from the main auction endpoint, holding the banner list and the category list. A list
     * stays null when its key is missing from the reply.
     */
    public static class AuctionCategoryMainOperation extends Base {
        private static final String URL = Constants.host("main", "http://backend.example") + "/api/auction/main";

        private static final String KEY_BANNER = "banner";
        private static final String KEY_CATEGORY = "category";

        @SerializedName(KEY_BANNER)
        public List<AuctionBanner> bannerList;
        @SerializedName(KEY_CATEGORY)
        public List<AuctionCategory> categoryList;

        /**
         * GET request with the token header. connectTimeout can follow header here because both
         * are set before body() opens the connection. Returns null on any failure.
         */
        public static AuctionCategoryMainOperation getCategoryMain(String authToken) {
            AuctionCategoryMainOperation operation = null;
            try {
                HttpRequest request = HttpRequest.get(URL);
                String json = request.header("Authorization", authToken)
                        .connectTimeout(20 * 1000).body();
                Gson gson = new Gson();
                operation = gson.fromJson(json, AuctionCategoryMainOperation.class);
            } catch (Exception e) {
                return null;
            }
            return operation;
        }
    }

    /**
     * Plain holder for one banner entry, filled by Gson from the "img_url", "type", "url" and
     * "title" keys.
     */
    public static class AuctionBanner {
        private static final String KEY_IMG_URL = "img_url";
        private static final String KEY_TYPE = "type";
        private static final String KEY_URL = "url";
        private static final String KEY_TITLE = "title";

        @SerializedName(KEY_IMG_URL)
        public String imgUrl;
        @SerializedName(KEY_TYPE)
        public String type;
        @SerializedName(KEY_URL)
        public String url;
        @SerializedName(KEY_TITLE)
        public String title;
    }

    /**
     * One category entry. count is read from the "number" key and chineseName from the "cname"
     * key.
     */
    public static class AuctionCategory {
        private static final String KEY_COUNT = "number";
        private static final String KEY_NAME = "name";
        private static final String KEY_CNAME = "cname";

        @SerializedName(KEY_COUNT)
        public int count;
        @SerializedName(KEY_NAME)
        public String name;
        @SerializedName(KEY_CNAME)
        public String chineseName;
    }

    /**
     * Reply to an item update. item holds the item as returned in the reply's "item" key.
     */
    public static class AuctionUpdate extends Base {
        /**
         * Reply-specific code. The same meaning uses -4 in AuctionDelete and -3 in
         * AuctionPurchase, so compare only against the status of this reply type.
         */
        public static final int STATUS_ALREADY_SOLD = 2;
        public static final String KEY_ITEM = "item";

        @SerializedName(KEY_ITEM)
        AuctionItem item;

        public AuctionItem getItem() {
            return item;
        }

        /**
         * Partial update posted to URL_UPDATE plus "/" and the id. Only the fields the caller
         * supplies are sent, so the form may be empty when nothing is supplied.
         */
        public static AuctionUpdate update(String authToken, long itemId, String title, String description,
                                           String points, long expire, String category) {
            AuctionUpdate update = null;
            try {
                HttpRequest request = HttpRequest.post(URL_UPDATE + "/" + itemId);
                request.connectTimeout(20 * 1000);
                Map<String, String> params = new HashMap<>();
                // An empty or null title, description, points or category is left out of the form,
                // so that field is not sent at all.
                if (!TextUtils.isEmpty(title)) {
                    params.put("title", title);
                }
                if (!TextUtils.isEmpty(description)) {
                    params.put("desc", description);
                }
                if (!TextUtils.isEmpty(points)) {
                    params.put("points", points);
                }
                // A negative expire leaves expiry out of the request, but 0 is still sent as "0".
                // For example, 3_600_000 ms is sent as "3600".
                if (expire >= 0) {
                    params.put("expire", String.valueOf(expire / 1000l));
                }
                if (!TextUtils.isEmpty(category)) {
                    params.put("category", category);
                }
                String json = request.header("Authorization", authToken).form(params).body();
                Gson gson = new Gson();
                update = gson.fromJson(json, AuctionUpdate.class);
            } catch (Exception e) {
                return null;
            }
            return update;
        }
    }

    /**
     * Reply to an item removal, with its own already-sold code of -4.
     */
    public static class AuctionDelete extends Base{
        public static final int STATUS_ALREADY_SOLD = -4;

        /**
         * This field has no SerializedName, so Gson maps it only from a JSON key literally named
         * "mItem". setItem lets the caller attach an item themselves.
         */
        private AuctionItem mItem;

        public AuctionItem getItem() {
            return mItem;
        }

        public void setItem(AuctionItem mItem) {
            this.mItem = mItem;
        }

        /**
         * Sends no form fields, only the token header. The item id travels as a path segment after
         * URL_REMOVE.
         */
        public static AuctionDelete delete(String authToken, long itemId) {
            AuctionDelete delete = null;
            try {
                HttpRequest request = HttpRequest.post(URL_REMOVE + "/" + itemId);
                request.connectTimeout(20 * 1000);
                String json = request.header("Authorization", authToken).body();
                Gson gson = new Gson();
                delete = gson.fromJson(json, AuctionDelete.class);
            } catch (Exception e) {
                return null;
            }
            return delete;
        }
    }

    /**
     * Reply to buy and pay calls. Its negative status codes distinguish too few points (-1), an
     * item already bought (-2) and an item already sold (-3).
     */
    public static class AuctionPurchase extends Base {
        public static final int STATUS_NOT_ENOUGH_POINT = -1;
        public static final int STATUS_ALREADY_BOUGHT = -2;
        public static final int STATUS_ALREADY_SOLD = -3;

        private static final String KEY_ITEM = "item";

        @SerializedName(KEY_ITEM)
        AuctionItem item;

        public AuctionItem getItem() {
            return item;
        }

        /**
         * Posts the item number as "pno" to the base auction URL, the same address as the list
         * endpoint. Returns null after logging the error when the request or parsing fails.
         */
        public static AuctionPurchase purchaseItem(String authToken, String itemNo) {
            AuctionPurchase purchase = null;
            try {
                HttpRequest request = HttpRequest.post(URL);
                request.connectTimeout(20 * 1000);
                request.header("Authorization", authToken);
                String json = request.form("pno", itemNo).body();
                Gson gson = new Gson();
                purchase = gson.fromJson(json, AuctionPurchase.class);
            } catch (Exception e) {
                Log.e("magic", e.getMessage());
                return null;
            }
            return purchase;
        }

        /**
         * Same request shape as purchaseItem, but sent to the pay endpoint, and the reply is
         * returned directly.
         */
        public static AuctionPurchase pay(String authToken, String itemNo) {
            try {
                HttpRequest request = HttpRequest.post(URL_PAY);
                request.connectTimeout(20 * 1000);
                request.header("Authorization", authToken);
                String json = request.form("pno", itemNo).body();
                Gson gson = new Gson();
                return gson.fromJson(json, AuctionPurchase.class);
            } catch (Exception e) {
                Log.e("magic", e.getMessage());
                return null;
            }
        }

    }

    /**
     * Shared reply type for three calls: report, cancel report and involve. Each posts "pno" with
     * the token and reads the reply into this class.
     */
    public static class AuctionReport extends Base {

        /**
         * Sends the item number, the reason text and an image URL, with all three put into the
         * form unconditionally.
         */
        public static AuctionReport report(String authToken, String itemNo, String reason, String imgUrl) {
            try {
                HttpRequest request = HttpRequest.post(URL_REPORT);
                request.connectTimeout(20 * 1000);
                request.header("Authorization", authToken);
                Map<String, String> params = new HashMap<>();
                params.put("pno", itemNo);
                params.put("reason", reason);
                params.put("img", imgUrl);
                String json = request.form(params).body();
                Gson gson = new Gson();
                return gson.fromJson(json, AuctionReport.class);
            } catch (Exception e) {
                Log.e("magic", e.getMessage());
                return null;
            }
        }

        /**
         * Posts only "pno" to the cancel-report endpoint.
         */
        public static AuctionReport cancel(String authToken, String itemNo) {
            try {
                HttpRequest request = HttpRequest.post(URL_CANCEL_REPORT);
                request.connectTimeout(20 * 1000);
                request.header("Authorization", authToken);
                Map<String, String> params = new HashMap<>();
                params.put("pno", itemNo);
                String json = request.form(params).body();
                Gson gson = new Gson();
                return gson.fromJson(json, AuctionReport.class);
            } catch (Exception e) {
                Log.e("magic", e.getMessage());
                return null;
            }
        }

        /**
         * Posts only "pno" to the customer-service endpoint (URL_REQUEST_CUSTOMER_SERVICE).
         */
        public static AuctionReport involve(String authToken, String itemNo) {
            try {
                HttpRequest request = HttpRequest.post(URL_REQUEST_CUSTOMER_SERVICE);
                request.connectTimeout(20 * 1000);
                request.header("Authorization", authToken);
                Map<String, String> params = new HashMap<>();
                params.put("pno", itemNo);
                String json = request.form(params).body();
                Gson gson = new Gson();
                return gson.fromJson(json, AuctionReport.class);
            } catch (Exception e) {
                Log.e("magic", e.getMessage());
                return null;
            }
        }
    }

    /**
     * This URL already ends in "/", so rateItem appends the item number directly. For example,
     * "P9" gives ".../api/auction/rate/P9".
     */
    public static class AuctionRate extends Base {
        private static final String URL = Constants.host("main", "http://backend.example") + "/api/auction/rate/";

        public static AuctionRate rateItem(String authToken, String itemNo) {
            try {
                HttpRequest request = HttpRequest.post(URL + itemNo);
                request.connectTimeout(20 * 1000);
                request.header("Authorization", authToken);
                // Nothing is written to the body, so the request carries only the token header.
                String json = request.body();
                Gson gson = new Gson();
                return gson.fromJson(json, AuctionRate.class);
            } catch (Exception e) {
                // After logging, control falls through to the final return, so failures also yield
                // null.
                Log.e("magic", e.getMessage());
            }
            return null;
        }
    }

    /**
     * Reply to a refund request, where -2 signals too few credits. The item number is appended
     * after URL_REFUND and "/".
     */
    public static class AuctionRefund extends Base {
        public static final int STATUS_CREDITS_NOT_ENOUGH = -2;

        public static AuctionRefund refund(String authToken, String itemNo) {
            try {
                HttpRequest request = HttpRequest.post(URL_REFUND + "/" + itemNo);
                request.connectTimeout(20 * 1000);
                request.header("Authorization", authToken);
                String json = request.body();
                Gson gson = new Gson();
                return gson.fromJson(json, AuctionRefund.class);
            } catch (Exception e) {
                Log.e("magic", e.getMessage());
                return null;
            }
        }
    }

    /**
     * Paged history log for one item. historyList is filled from the reply's "items" key.
     */
    public static class AuctionHistoryOperation extends Base {

        private static final String URL = Constants.host("main", "http://backend.example") + "/api/auction/log";
        private static final String KEY_ITEMS = "items";

        @SerializedName(KEY_ITEMS)
        List<AuctionHistory> historyList;

        public List<AuctionHistory> getHistoryList() {
            return historyList;
        }

        /**
         * Builds the log URL for itemNo and adds an offset query only for later pages.
         */
        public static AuctionHistoryOperation fetchHistoryList(String authToken, String itemNo, int offset) {
            AuctionHistoryOperation operation = null;
            try {
                HashMap<String, Object> params = new HashMap<>();
                // An offset of 0 or below adds nothing, so the first page is fetched from the bare
                // URL without a query string.
                if (offset > 0) {
                    params.put("offset", offset);
                }
                String url = URL + "/" + itemNo;
                // With itemNo "A1" and offset 20, append adds the query to give
                // ".../log/A1?offset=20", and encode then escapes the full URL. When params is
                // empty, the URL is left untouched.
                url = !params.isEmpty() ? HttpRequest.encode(HttpRequest.append(url, params)) : url;
                HttpRequest request = HttpRequest.get(url);
                String json = request.header("Authorization", authToken)
                        .connectTimeout(20 * 1000).body();
                Gson gson = new Gson();
                operation = gson.fromJson(json, AuctionHistoryOperation.class);
            } catch (Exception e) {
                return null;
            }
            return operation;
        }

        /**
         * One log entry, holding a timestamp read from "time" and message text read from "msg".
         */
        public static class AuctionHistory {
            private static final String KEY_TIME = "time";
            private static final String KEY_MSG = "msg";

            @SerializedName(KEY_TIME)
            public long timestamp;
            @SerializedName(KEY_MSG)
            public String msg;
        }
    }

    /**
     * One auction item as sent by the server. Gson fills its fields by the KEY_* names. The same
     * fields can also be flattened into a Parcel and rebuilt from it in a fixed order.
     */
    public static class AuctionItem implements Parcelable {
        private static final String KEY_NAME = "name";
        private static final String KEY_USER_NO = "user_no";
        private static final String KEY_NO = "no";
        private static final String KEY_USER_NAME = "user_name";
        private static final String KEY_USER_AVATAR_URL = "img_profile_small";
        private static final String KEY_DESCRIPTION = "desc";
        private static final String KEY_IMAGE_URL = "img_url";
        private static final String KEY_MASK_IMAGE_URL = "mask_img_url";
        private static final String KEY_REPORT_REASON = "refuse_reason";
        private static final String KEY_REPORT_IMAGE = "refuse_img";
        private static final String KEY_CATEGORY = "category";
        private static final String KEY_STATUS = "status";
        private static final String KEY_BUYER_NO = "buyer_no";
        private static final String KEY_BUYER_NAME = "buyer_name";
        private static final String KEY_POINTS = "points";
        private static final String KEY_BUY_TIME = "buy_time";
        private static final String KEY_PAY_TIME = "pay_time";
        private static final String KEY_MSG_COUNT = "msg_num";
        private static final String KEY_EXPIRE_TIME = "expire_time";
        private static final String KEY_CREATE_TIME = "create_time";
        private static final String KEY_MSGS = "msgs";
        private static final String KEY_TARGET_USER_IMG = "target_user_img_profile";
        private static final String KEY_BUYER_PROFILE = "buyer_img_profile_small";

        /**
         * Values compared against productType, which Gson reads from the "type" key.
         */
        public static final String PRODUCT_TYPE_SERIAL = "serial";
        public static final String PRODUCT_TYPE_ALL = "all";
        public static final String PRODUCT_TYPE_NON_SERIAL = "nonserial";

        /**
         * Values compared against category.
         */
        public static final String CATEGORY_TYPE_LINE = "line";
        public static final String CATEGORY_TYPE_STORE = "store";
        public static final String CATEGORY_TYPE_GAME = "game";
        public static final String CATEGORY_TYPE_OTHER = "other";

        /**
         * Item status codes read from the "status" key. Only STATUS_NORMAL passes isAvailable().
         * Sold (2), shipped (3) and waiting for delivery (4) are separate values, so a check for
         * any sold item must test each one it needs.
         */
        public static final int STATUS_NOT_AVAILALE = -1;
        public static final int STATUS_IN_REVIEW = 0;
        public static final int STATUS_NORMAL = 1;
        public static final int STATUS_REJECT = -2;
        public static final int STATUS_SOLD = 2;
        public static final int STATUS_EXPIRED = -3;
        public static final int STATUS_BE_APPEALED = -4;
        public static final int STATUS_APPEAL_SENT = -5;
        public static final int STATUS_CUSTOM_SERVICE_REQUESTED = -6;
        public static final int STATUS_REFUNDED = -7;
        public static final int STATUS_CALL_POLICE = -8;
        public static final int STATUS_APPEAL_REJECT = -9;
        public static final int STATUS_WAITING_DELIVERY = 4;
        public static final int STATUS_SHIPPED = 3;
        public static final int STATUS_CANCELED = -10;

        // no = item no
        @SerializedName(KEY_NO)
        public String no;

        @SerializedName(KEY_USER_NO)
        public String userNo;
        @SerializedName(KEY_NAME)
        public String name;
        @SerializedName(KEY_POINTS)
        public int points;
        @SerializedName(KEY_IMAGE_URL)
        public String imgUrl;
        @SerializedName(KEY_CREATE_TIME)
        public long timestamp;
        @SerializedName(KEY_STATUS)
        public int status;
        @SerializedName(KEY_USER_NAME)
        public String sellerName;
        @SerializedName(KEY_USER_AVATAR_URL)
        public String sellerAvatarUrl;
        @SerializedName(KEY_DESCRIPTION)
        public String description;
        @SerializedName(KEY_EXPIRE_TIME)
        public long expireTime;
        @SerializedName(KEY_MSG_COUNT)
        public int msgCount;
        /**
         * Package-private and read through getMessages(). After Gson parsing it is null when
         * "msgs" is absent, but after unparcelling it is never null.
         */
        @SerializedName(KEY_MSGS)
        List<Message> mMessages;
        @SerializedName(KEY_BUYER_NO)
        public String buyerNo;
        @SerializedName(KEY_BUYER_NAME)
        public String buyerName;
        @SerializedName(KEY_BUY_TIME)
        public long buyTime;
        @SerializedName(KEY_MASK_IMAGE_URL)
        public String maskImgUrl;
        @SerializedName(KEY_PAY_TIME)
        public long payTime;
        @SerializedName(KEY_REPORT_REASON)
        public String reportReason;
        @SerializedName(KEY_REPORT_IMAGE)
        public String reportImage;
        @SerializedName(KEY_CATEGORY)
        public String category;
        @SerializedName(KEY_TARGET_USER_IMG)
        public String targetUserImg;
        @SerializedName("type")
        public String productType;
        @SerializedName("auction_sell")
        public int sellerSoldCount;
        @SerializedName("imgs")
        public List<String> imageList;
        @SerializedName("ship_time")
        public long shipTime;
        @SerializedName(KEY_BUYER_PROFILE)
        public String buyerProfileUrl;

        public List<Message> getMessages() {
            return mMessages;
        }

        public boolean isAvailable() {
            return status == STATUS_NORMAL;
        }

        public boolean isRejected() {
            return status == STATUS_REJECT;
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them. Any new field must be added
         * at the same position in both methods, or every later field is read from the wrong bytes.
         * Gson does not call this constructor when parsing replies.
         */
        public AuctionItem(Parcel in) {
            this.no = in.readString();
            this.userNo = in.readString();
            this.name = in.readString();
            this.points = in.readInt();
            this.imgUrl = in.readString();
            this.timestamp = in.readLong();
            this.status = in.readInt();
            this.sellerName = in.readString();
            this.sellerAvatarUrl = in.readString();
            this.description = in.readString();
            this.expireTime = in.readLong();
            this.msgCount = in.readInt();
            this.buyerNo = in.readString();
            this.buyerName = in.readString();
            this.buyTime = in.readLong();
            // writeList writes a null list as -1, and readList then reads no entries. The list
            // therefore comes back empty rather than null.
            mMessages = new ArrayList<>();
            in.readList(mMessages, Message.class.getClassLoader());
            this.maskImgUrl = in.readString();
            this.payTime = in.readLong();
            this.reportReason = in.readString();
            this.reportImage = in.readString();
            this.category = in.readString();
            this.targetUserImg = in.readString();
            this.productType = in.readString();
            this.sellerSoldCount = in.readInt();
            // imageList behaves the same way: a null list written by writeStringList is rebuilt as
            // an empty list.
            this.imageList = new ArrayList<>();
            in.readStringList(this.imageList);
            this.shipTime = in.readLong();
            this.buyerProfileUrl = in.readString();
        }

        /**
         * Android locates the creator by this exact public static field name when rebuilding items
         * from a Parcel.
         */
        public static final Parcelable.Creator<AuctionItem> CREATOR = new Parcelable.Creator<AuctionItem>() {

            @Override
            public AuctionItem createFromParcel(Parcel source) {
                return new AuctionItem(source);
            }

            @Override
            public AuctionItem[] newArray(int size) {
                return new AuctionItem[size];
            }
        };

        /**
         * 0 means the parcel contains no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Write order is the contract for the Parcel constructor: strings, ints, longs and the two
         * lists must stay aligned with the reads above.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.no);
            dest.writeString(userNo);
            dest.writeString(name);
            dest.writeInt(points);
            dest.writeString(imgUrl);
            dest.writeLong(timestamp);
            dest.writeInt(status);
            dest.writeString(sellerName);
            dest.writeString(sellerAvatarUrl);
            dest.writeString(description);
            dest.writeLong(expireTime);
            dest.writeInt(msgCount);
            dest.writeString(buyerNo);
            dest.writeString(buyerName);
            dest.writeLong(buyTime);
            dest.writeList(mMessages);
            dest.writeString(maskImgUrl);
            dest.writeLong(payTime);
            dest.writeString(reportReason);
            dest.writeString(reportImage);
            dest.writeString(category);
            dest.writeString(targetUserImg);
            dest.writeString(productType);
            dest.writeInt(sellerSoldCount);
            dest.writeStringList(this.imageList);
            dest.writeLong(shipTime);
            dest.writeString(buyerProfileUrl);
        }
    }
}
