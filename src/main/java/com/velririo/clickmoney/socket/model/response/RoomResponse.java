/*
 * Extends Base with one Room that Gson builds from the JSON key room; the field stays null when
 * that key is absent.
 */
package com.velririo.clickmoney.socket.model.response;

import com.google.gson.annotations.SerializedName;
import com.velririo.clickmoney.model.Base;
import com.velririo.clickmoney.socket.model.Room;

public class RoomResponse extends Base {

    private static final String KEY_ROOM = "room";

    @SerializedName(KEY_ROOM)
    public Room room;

}
