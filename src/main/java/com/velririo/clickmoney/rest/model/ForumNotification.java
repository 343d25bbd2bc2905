package com.velririo.clickmoney.rest.model;

import com.google.gson.annotations.SerializedName;

/**
 * A forum notification. targetId and targetParentId are article ids; metadata holds the comment
 * floor where the type needs one.
 */
public class ForumNotification {

    public String id;
    public String type;
    public String title;
    public String metadata;
    @SerializedName("target_id")
    public String targetId;
    @SerializedName("target_parent_id")
    public String targetParentId;
    @SerializedName("created_at")
    public long timestamp;
    @SerializedName("read")
    private boolean read;

    public boolean hasRead() {
        return read;
    }

    public void setRead() {
        read = true;
    }

}
