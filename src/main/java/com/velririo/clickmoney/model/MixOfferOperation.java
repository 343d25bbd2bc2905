/*
 * Wraps the backend's mix-offer endpoints. Each static method builds a URL from the Constants.host
 * base plus /api/mixoffer, puts the caller's token in the Authorization header, sets a 20-second
 * connect timeout, and uses Gson to map the JSON reply onto this class or onto Base. One class
 * shapes every offer reply, so whichever of offer, items or expire_time a reply lacks stays null
 * or 0. MixOffer holds a single offer and can be passed through a Parcel. A network or parse
 * exception turns into a null return, so callers must check for null.
 */
package com.velririo.clickmoney.model;

import com.velririo.clickmoney.Constants;

import android.os.Parcel;
import android.os.Parcelable;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MixOfferOperation extends Base {

    /**
     * Holds one offer as the server sends it. The Parcel write and read sequences below must match
     * field for field.
     */
    public static class MixOffer implements Parcelable {

        public static final String TYPE_FB_RATING = "fbrating";
        public static final String TYPE_PRE_REGISTER = "preregister";
        public static final String TYPE_SHARE = "share";
        public static final String TYPE_POST = "post";

        @SerializedName("caption")
        public String caption;

        @SerializedName("cover_url")
        public String coverUrl;

        @SerializedName("thumbnail_url")
        public List<String> thumbnailUrlList;

        @SerializedName("max_people")
        public int max_count;

        @SerializedName("type")
        public String type;

        @SerializedName("taken")
        public int taken_count;

        @SerializedName("name")
        public String name;

        @SerializedName("no")
        public String no;

        @SerializedName("point")
        public int point;

        @SerializedName("share_url")
        public String shareUrl;

        @SerializedName("promote_str")
        public String shareText;

        @SerializedName("object_url")
        public String objectUrl;

        @SerializedName("instruction")
        public String instruction;

        /**
         * Status values the server puts in the status field.
         */
        public static final int STATUS_AVAILABLE = 0;
        public static final int STATUS_TAKEN= 1;
        public static final int STATUS_COMPLETED = 2;
        public static final int STATUS_IN_REVIEW = 3;

        @SerializedName("status")
        public int status; // 0 -> available, 1 -> taken, 2 -> completed, 3 -> in review

        public MixOffer() {
        }

        //
        // Parcel
        //
        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags are reported.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fields are written in a fixed order that the Parcel constructor reads back in the
            // same sequence. A new field must go in at the same position in both places, or every
            // later field is read from the wrong slot.
            dest.writeString(this.no);
            dest.writeString(this.caption);
            dest.writeString(this.coverUrl);
            dest.writeString(this.type);
            dest.writeString(this.name);
            dest.writeInt(this.point);
            dest.writeInt(this.max_count);
            dest.writeInt(this.taken_count);
            dest.writeInt(this.status);
            dest.writeString(this.shareUrl);
            dest.writeString(this.objectUrl);
            // Android writes a null list as a length marker, and createStringArrayList turns that
            // marker back into null.
            dest.writeStringList(this.thumbnailUrlList);
            dest.writeString(shareText);
            dest.writeString(this.instruction);
        }

        /**
         * Reads in the order writeToParcel wrote: five strings, four ints, two strings, the list,
         * then two strings.
         */
        protected MixOffer(Parcel in) {
            this.no = in.readString();
            this.caption = in.readString();
            this.coverUrl = in.readString();
            this.type= in.readString();
            this.name = in.readString();
            this.point = in.readInt();
            this.max_count= in.readInt();
            this.taken_count = in.readInt();
            this.status = in.readInt();
            this.shareUrl = in.readString();
            this.objectUrl = in.readString();
            this.thumbnailUrlList = in.createStringArrayList();
            shareText = in.readString();
            this.instruction = in.readString();
        }

        /**
         * Android uses this to rebuild offers from a Parcel, so it must stay public, static and
         * named CREATOR.
         */
        public static final Creator<MixOffer> CREATOR = new Creator<MixOffer>() {
            public MixOffer createFromParcel(Parcel source) {
                return new MixOffer(source);
            }

            public MixOffer[] newArray(int size) {
                return new MixOffer[size];
            }
        };

    }

    @SerializedName("offer")
    public MixOffer offerDetail;

    @SerializedName("items")
    public List<MixOffer> mixOfferList;

    @SerializedName("expire_time")
    public long expireTime;

    /**
     * Pages through offers. index is sent as an encoded offset query parameter, so index 20
     * requests /api/mixoffer?offset=20. Returns null if the request or JSON parsing throws.
     */
    public static MixOfferOperation getOfferList(String token, int index) {
        try {
            HttpRequest request = HttpRequest.get(Constants.host("main", "http://backend.example") + "/api/mixoffer", true, "offset", index);
            String jsonString = request.header("Authorization", token).connectTimeout(20000).body();

            Gson gson = new Gson();
            return gson.fromJson(jsonString, MixOfferOperation.class);

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Fetches one offer at /api/mixoffer/offer/{no}. no is appended to the path as given, with no
     * encoding.
     */
    public static MixOfferOperation getOfferDetail(String token, String no) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(Constants.host("main", "http://backend.example") + "/api/mixoffer").append("/offer/");
        urlBuilder.append(no);
        try {
            HttpRequest request = HttpRequest.get(urlBuilder.toString());
            String jsonString = request.header("Authorization", token).connectTimeout(20000).body();

            Gson gson = new Gson();
            return gson.fromJson(jsonString, MixOfferOperation.class);

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Takes an offer with a GET to /api/mixoffer/take/{no}. On failure this is the one method here
     * that prints the stack trace before returning null.
     */
    public static MixOfferOperation takeOffer(String token, String no) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(Constants.host("main", "http://backend.example") + "/api/mixoffer").append("/take/");
        urlBuilder.append(no);
        try {
            HttpRequest request = HttpRequest.get(urlBuilder.toString());
            String jsonString = request.header("Authorization", token).connectTimeout(20000).body();

            Gson gson = new Gson();
            return gson.fromJson(jsonString, MixOfferOperation.class);

        } catch (Exception e) {

            e.printStackTrace();

            return null;
        }
    }

    /**
     * Posts a Facebook access token as the form field token to /api/mixoffer/fbverify/{no}. The
     * app token stays in the Authorization header, and the reply is read only as a plain Base.
     */
    public static Base verifyOffer(String token, String no, String fbAccessToken) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(Constants.host("main", "http://backend.example") + "/api/mixoffer").append("/fbverify/");
        urlBuilder.append(no);
        try {
            HttpRequest request = HttpRequest.post(urlBuilder.toString());
            Map<String, String> map = new HashMap<String, String>();
            map.put("token", fbAccessToken);

            String jsonString = request.header("Authorization", token).form(map).connectTimeout(20000).body();

            Gson gson = new Gson();
            return gson.fromJson(jsonString, Base.class);

        } catch (Exception e) {
            return null;
        }
    }
}
