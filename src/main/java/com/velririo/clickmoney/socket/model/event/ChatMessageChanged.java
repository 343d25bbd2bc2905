/*
 * Holds one room id, set by the constructor; the field stays public and writable.
 */
package com.velririo.clickmoney.socket.model.event;

public class ChatMessageChanged {

    public String roomId;

    public ChatMessageChanged(String roomId) {
        this.roomId = roomId;
    }

}
