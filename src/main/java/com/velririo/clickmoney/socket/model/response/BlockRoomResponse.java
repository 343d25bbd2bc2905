/*
 * Extends Base and adds one room id that Gson reads from the JSON key roomId.
 */
package com.velririo.clickmoney.socket.model.response;

import com.google.gson.annotations.SerializedName;
import com.velririo.clickmoney.model.Base;

public class BlockRoomResponse extends Base {

    private static final String KEY_ROOM_ID = "roomId";

    @SerializedName(KEY_ROOM_ID)
    public String roomId;

}
