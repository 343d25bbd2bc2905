/*
 * Holds one room id, set by the constructor; the field stays public and writable.
 */
package com.velririo.clickmoney.socket.model.event;

public class ReadMessageChanged {

    public String roomId;

    public ReadMessageChanged(String roomId) {
        this.roomId = roomId;
    }

}
