package com.velririo.clickmoney.socket.model;

/**
 * Base of the chat models. ChatManager's Gson skips fields declared here, and
 * EmptyCheckTypeAdapterFactory reads an empty JSON object of any subtype as null.
 */
public abstract class BaseModel {
}
