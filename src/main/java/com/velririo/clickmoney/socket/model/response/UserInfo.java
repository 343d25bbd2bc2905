/*
 * Gson maps three JSON number keys onto long fields; a key missing from the JSON leaves its field
 * at 0, so a zero cannot be told apart from an absent value.
 */
package com.velririo.clickmoney.socket.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * A user's presence on the chat server; all times in ms.
 */
public class UserInfo {

    private static final String KEY_ONLINE_TIME = "onlineTime";
    private static final String KEY_OFFLINE_TIME = "offlineTime";
    private static final String KEY_AVERAGE_RESPONSE_TIME = "averageResponseTime";

    @SerializedName(KEY_ONLINE_TIME)
    public long onlineTime;

    @SerializedName(KEY_OFFLINE_TIME)
    public long offlineTime;

    @SerializedName(KEY_AVERAGE_RESPONSE_TIME)
    public long averageResponseTime;

}
