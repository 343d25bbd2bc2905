/*
 * Handles forum response errors for a view: code 401 is the only case acted on, by asking the view
 * to clear its forum token, and every other code is ignored.
 */
package com.velririo.clickmoney.screen.forum;

import com.velririo.clickmoney.rest.model.ResponseError;
import com.velririo.clickmoney.screen.base.ErrorHandler;
import com.velririo.clickmoney.screen.base.IBaseView;

public class ForumErrorHandler implements ErrorHandler {

    private IBaseView mView;

    public ForumErrorHandler(IBaseView view) {
        mView = view;
    }

    public IBaseView getView() {
        return mView;
    }

    @Override
    public void handleError(ResponseError error) {
        switch (error.code) {
            case 401:
                // token over due
                mView.clearForumToken();
                break;
        }
    }

}
