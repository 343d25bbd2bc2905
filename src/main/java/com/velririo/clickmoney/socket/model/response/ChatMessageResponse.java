/*
 * Extends Base with one ChatMessage that Gson builds from the JSON object under the key message;
 * null when absent.
 */
package com.velririo.clickmoney.socket.model.response;

import com.google.gson.annotations.SerializedName;
import com.velririo.clickmoney.model.Base;
import com.velririo.clickmoney.socket.model.ChatMessage;

public class ChatMessageResponse extends Base {

    private static final String KEY_MESSAGE = "message";

    @SerializedName(KEY_MESSAGE)
    public ChatMessage message;

}
