package com.velririo.clickmoney.rest.model;

/**
 * The "error" object of a failed response. Code 401 means the forum token has expired, 408 that
 * the article has been removed.
 */
public class ResponseError {

    public int code;
    public String msg;

}
