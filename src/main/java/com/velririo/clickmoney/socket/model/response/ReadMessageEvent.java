package com.velririo.clickmoney.socket.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * Pushed by the chat server as "readMessage": userId has read roomId up to messageId.
 */
public class ReadMessageEvent {

    private static final String KEY_USER_ID = "userId";
    private static final String KEY_ROOM_ID = "roomId";
    private static final String KEY_MESSAGE_ID = "messageId";
    private static final String KEY_MSG_TIME = "msgTime";

    @SerializedName(KEY_USER_ID)
    public String userId;

    @SerializedName(KEY_ROOM_ID)
    public String roomId;

    @SerializedName(KEY_MESSAGE_ID)
    public String messageId;

    @SerializedName(KEY_MSG_TIME)
    public long msgTime;

}
