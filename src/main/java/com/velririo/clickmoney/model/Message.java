/*
 * Represents a chat or feed message that Gson maps from JSON and that Android can pass between
 * components as a Parcelable. Two factories build outgoing messages from the stored user profile.
 * newInstance is for text or image posts with a private flag, and newProductInstance is for a
 * message tied to a product number and price. writeToParcel and the Parcel constructor must handle
 * the same fields in the same order with the same types; if they don't, every later field is read
 * from the wrong position.
 */
package com.velririo.clickmoney.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.velririo.clickmoney.util.PrefsHelper;

public class Message implements Parcelable {
    private static final String KEY_NO              = "no";
    private static final String KEY_USER_NAME       = "user_name";
    private static final String KEY_USER_NO         = "user_no";
    private static final String KEY_MSG             = "msg";
    private static final String KEY_TIME            = "time";
    private static final String KEY_PROFILE_IMG     = "img_profile";
    private static final String KEY_PRIVATE         = "private";
    private static final String KEY_MSG_IMG         = "img_msg";
    private static final String KEY_LIKE_COUNT      = "like_number";

    private static final String KEY_OBJECT_NO       = "object_no";
    private static final String KEY_OBJECT_TYPE     = "object_type";
    private static final String KEY_OBJECT_PRICE    = "object_price";

    public static final String TYPE_PRODUCT         = "product";

    /**
     * Privacy is stored as a string, and only the exact value "1" counts as private; null, "0" or
     * any other value gives false.
     */
    public boolean isPrivate() {
        return "1".equals(privateString);
    }

    @SerializedName(KEY_NO)
    public String no;

    @SerializedName(KEY_USER_NAME)
    public String userName;

    @SerializedName(KEY_USER_NO)
    public long userNo;

    @SerializedName(KEY_MSG)
    public String msg;

    @SerializedName(KEY_TIME)
    public long timestamp;

    @SerializedName(KEY_PROFILE_IMG)
    public String imgUrl;

    /**
     * Read from the JSON key private; newInstance sets it to "1" or "0".
     */
    @SerializedName(KEY_PRIVATE)
    public String privateString;

    @SerializedName(KEY_MSG_IMG)
    public String msgImgUrl;

    @SerializedName(KEY_LIKE_COUNT)
    public int likeCount;

    @SerializedName(KEY_OBJECT_NO)
    public String objectNo;

    @SerializedName(KEY_OBJECT_TYPE)
    public String objectType;

    @SerializedName(KEY_OBJECT_PRICE)
    public int price;

    /**
     * Android requires this static field to rebuild a Message from a Parcel; newArray returns an
     * array of nulls of the requested size.
     */
    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel parcel) {
            return new Message(parcel);
        }

        @Override
        public Message[] newArray(int i) {
            return new Message[i];
        }
    };

    /**
     * Reads the fields in exactly the order that writeToParcel writes them.
     */
    public Message(Parcel parcel) {
        no              = parcel.readString();
        userName        = parcel.readString();
        userNo          = parcel.readLong();
        msg             = parcel.readString();
        timestamp       = parcel.readLong();
        imgUrl          = parcel.readString();
        privateString   = parcel.readString();
        msgImgUrl       = parcel.readString();
        likeCount       = parcel.readInt();

        objectNo        = parcel.readString();
        objectType      = parcel.readString();
        price           = parcel.readInt();
    }

    /**
     * Used by both factories, which fill in the fields afterwards.
     */
    public Message() {

    }

    /**
     * Copies the name, user number and avatar URL from the profile that PrefsHelper stores. The
     * fields no, likeCount and the object fields keep their defaults of null or 0. The millisecond
     * clock is divided by 1000, so 12345 ms becomes 12.
     */
    public static Message newInstance(Context context, String msg, String msgImgUrl, boolean isPrivate) {
        Message message = new Message();

        User userInfo = PrefsHelper.getUserInfo(context);

        message.userName = userInfo.getName();
        message.userNo = userInfo.getUserNo();
        message.imgUrl = userInfo.getAvatarUrl();

        message.msg             = msg;
        message.msgImgUrl       = msgImgUrl;
        message.timestamp       =  System.currentTimeMillis() / 1000; // epoch
        message.privateString   = isPrivate ? "1" : "0";

        return message;
    }

    /**
     * privateString is left null here, so isPrivate returns false. objectType is fixed to
     * TYPE_PRODUCT and price carries the point cost.
     */
    public static Message newProductInstance(Context context, final String productNo, final String msg, int point) {
        Message message = new Message();

        User userInfo = PrefsHelper.getUserInfo(context);

        message.userName = userInfo.getName();
        message.userNo = userInfo.getUserNo();
        message.imgUrl = userInfo.getAvatarUrl();
        message.timestamp       =  System.currentTimeMillis() / 1000; // epoch

        message.msg = msg;
        message.objectNo    = productNo;
        message.objectType  = TYPE_PRODUCT;
        message.price       = point;

        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(no);
        parcel.writeString(userName);
        parcel.writeLong(userNo);
        parcel.writeString(msg);
        parcel.writeLong(timestamp);
        parcel.writeString(imgUrl);
        parcel.writeString(privateString);
        parcel.writeString(msgImgUrl);
        parcel.writeInt(likeCount);

        parcel.writeString(objectNo);
        parcel.writeString(objectType);
        parcel.writeInt(price);
    }
}
