/*
 * Holds one comment on an article as parsed from JSON, with server keys mapped to field names, and
 * can be passed between Android components as a Parcelable. The status integer also works as a
 * deletion flag: 0 means removed by the author, -1 means removed by an admin, and any other value
 * counts as not deleted. writeToParcel and the Parcel constructor must handle the same fields in
 * the same order and with the same types.
 */
package com.velririo.clickmoney.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ArticleComment implements Parcelable {

    @SerializedName("id")
    public String id;
    @SerializedName("user_id")
    public String userId;
    @SerializedName("user_sex")
    public String sex;
    @SerializedName("context")
    public String content;
    /**
     * The server's "pos" value is kept as the comment's floor number.
     */
    @SerializedName("pos")
    public int floor;
    @SerializedName("created_at")
    public long timestamp;
    @SerializedName("likes")
    public int likes;
    @SerializedName("article_id")
    public String articleId;
    @SerializedName("status")
    public int status;
    @SerializedName("user_comments")
    public int replyCounts;
    @SerializedName("reply")
    public String authorReply;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("use_nickname")
    public boolean useNickname;

    public boolean isMale() {
        return "m".equals(sex);
    }

    public boolean isFemale() {
        return "f".equals(sex);
    }

    public boolean isPig() {
        return "p".equals(sex);
    }

    /**
     * Both markers only change the local status field; nothing here tells the server.
     */
    public void markDeletedByAuthor() {
        status = 0;
    }

    public void markDeletedByAdmin() {
        status = -1;
    }

    public boolean deletedByAuthor() {
        return status == 0;
    }

    public boolean deletedByAdmin() {
        return status == -1;
    }

    /**
     * Example: status 1 gives false, while 0 or -1 gives true.
     */
    public boolean deleted() {
        return status == 0 || status == -1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the Parcel constructor exactly, because adding a field to only one
     * side shifts every later read. The boolean goes in as a byte of 1 or 0, and any non-zero byte
     * reads back as true.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.userId);
        dest.writeString(this.sex);
        dest.writeString(this.content);
        dest.writeInt(this.floor);
        dest.writeLong(this.timestamp);
        dest.writeInt(this.likes);
        dest.writeString(this.articleId);
        dest.writeInt(this.status);
        dest.writeInt(this.replyCounts);
        dest.writeString(this.authorReply);
        dest.writeString(this.nickname);
        dest.writeByte(this.useNickname ? (byte) 1 : (byte) 0);
    }

    public ArticleComment() {
    }

    protected ArticleComment(Parcel in) {
        this.id = in.readString();
        this.userId = in.readString();
        this.sex = in.readString();
        this.content = in.readString();
        this.floor = in.readInt();
        this.timestamp = in.readLong();
        this.likes = in.readInt();
        this.articleId = in.readString();
        this.status = in.readInt();
        this.replyCounts = in.readInt();
        this.authorReply = in.readString();
        this.nickname = in.readString();
        this.useNickname = in.readByte() != 0;
    }

    /**
     * Used to compose a new comment: only the article id, the text and the nickname choice are
     * set, and every other field keeps its Java default of null, 0 or false.
     */
    public ArticleComment(String articleId, String content, boolean useNickname) {
        this.articleId = articleId;
        this.content = content;
        this.useNickname = useNickname;
    }

    /**
     * Required by the Parcelable contract, which finds the creator through this public static
     * field named CREATOR.
     */
    public static final Parcelable.Creator<ArticleComment> CREATOR = new Parcelable.Creator<ArticleComment>() {
        @Override
        public ArticleComment createFromParcel(Parcel source) {
            return new ArticleComment(source);
        }

        @Override
        public ArticleComment[] newArray(int size) {
            return new ArticleComment[size];
        }
    };

    public static final String SORT_BY_FLOOR = "floor";
    public static final String SORT_BY_HEART = "hot";

}
