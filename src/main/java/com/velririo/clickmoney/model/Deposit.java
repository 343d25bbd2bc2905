/*
 * Sends a store purchase to the billing endpoint and looks up an earlier order by its id. Each
 * call returns the JSON reply parsed into a Deposit carrying point and title. Only the Gson step
 * sits inside a try block, so an exception thrown while sending the request reaches the caller,
 * while a parse failure returns null.
 */
package com.velririo.clickmoney.model;

import com.velririo.clickmoney.Constants;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

import org.solovyev.android.checkout.Purchase;

public class Deposit extends Base{
    @SerializedName("point")
    public int point;

    @SerializedName("title")
    public String title;

    public final static int STATUS_DEPOSIT_ALREADY  = -2;
    private final static String KEY_POINT           = "point";
    /**
     * Both URLs are built once, when the class initialises, from the host that Constants.host
     * returns.
     */
    private static final String DEPOSIT_URL = Constants.host("main", "http://server.example") + "/api/billing/gppay";
    private static final String VERIFY_URL = Constants.host("main", "http://server.example") + "/api/billing/";

    /**
     * Forwards the purchase's raw data, signature, order id and SKU as form fields, with a
     * 20-second connect timeout.
     */
    public static Deposit doDeposit(String authToken, Purchase purchase) {
        HttpRequest hr = HttpRequest.post(DEPOSIT_URL);
        hr.connectTimeout(20000);

        String data = null;
        Map<String, String> map = new HashMap<>();
        map.put("purchaseData",     purchase.data);
        map.put("signature",        purchase.signature);
        map.put("orderId",          purchase.orderId);
        map.put("sku",              purchase.sku);

        data = hr.header("Authorization", authToken).form(map).body();

        Gson gson = new Gson();
        try {
            return gson.fromJson(data, Deposit.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends a GET to the billing path with orderId appended. No connect timeout is set here,
     * unlike in doDeposit.
     */
    public static Deposit doVerify(String authToken, String orderId) {
        String data;
        HttpRequest hr = HttpRequest.get(VERIFY_URL + orderId);

        data = hr.header("Authorization", authToken).body();

        Gson gson = new Gson();
        try {
            return gson.fromJson(data, Deposit.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
