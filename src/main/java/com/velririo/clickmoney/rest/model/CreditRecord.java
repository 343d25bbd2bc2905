/*
 * A read-only points-history entry. Gson writes its private fields directly from the annotated
 * JSON keys, and the getters return them unchanged; nothing here checks or converts the values.
 */
package com.velririo.clickmoney.rest.model;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the points history. An action above 0 is a credit, otherwise a debit.
 */
public class CreditRecord {

    @SerializedName("type")
    private String type;

    @SerializedName("name")
    private String name;

    @SerializedName("factory")
    private String factory;

    @SerializedName("action")
    private int action;

    @SerializedName("points")
    private int points;

    /**
     * Kept as a long exactly as the JSON time key gives it; no unit conversion happens here.
     */
    @SerializedName("time")
    private long timestamp;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getFactory() {
        return factory;
    }

    public int getAction() {
        return action;
    }

    public int getPoints() {
        return points;
    }

    public long getTimestamp() {
        return timestamp;
    }

}
