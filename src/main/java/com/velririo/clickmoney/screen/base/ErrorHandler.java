package com.velririo.clickmoney.screen.base;

import com.velririo.clickmoney.rest.model.ResponseError;

/**
 * Handles the error object of a response whose success() is false.
 */
public interface ErrorHandler {
    void handleError(ResponseError error);
}
