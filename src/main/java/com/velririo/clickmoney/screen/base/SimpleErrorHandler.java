/*
 * Reports a server error to the user by toasting its msg field on the view given at construction.
 */
package com.velririo.clickmoney.screen.base;

import com.velririo.clickmoney.rest.model.ResponseError;

public class SimpleErrorHandler implements ErrorHandler {

    private IBaseView mView;

    public SimpleErrorHandler(IBaseView view){
        this.mView = view;
    }

    @Override
    public void handleError(ResponseError error) {
        mView.showToast(error.msg);
    }
}
