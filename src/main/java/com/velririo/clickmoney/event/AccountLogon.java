package com.velririo.clickmoney.event;

/**
 * Posted after the user has logged on; ChatService then connects to the chat server.
 */
public class AccountLogon {
}
