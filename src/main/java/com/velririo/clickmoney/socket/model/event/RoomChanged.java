/*
 * An empty class: its instances carry no data beyond their type.
 */
package com.velririo.clickmoney.socket.model.event;

public class RoomChanged {
}
