/*
 * Subscriber for forum requests that keeps BaseSubscriber's behaviour but sends failures to a
 * ForumErrorHandler built for the same view, so a 401 code clears that view's forum token.
 */
package com.velririo.clickmoney.screen.forum;

import com.velririo.clickmoney.model.Base;
import com.velririo.clickmoney.rest.model.ResponseError;
import com.velririo.clickmoney.screen.base.BaseSubscriber;
import com.velririo.clickmoney.screen.base.ErrorHandler;
import com.velririo.clickmoney.screen.base.IBaseView;

public class ForumBaseSubscriber<T extends Base> extends BaseSubscriber<T> {

    private ErrorHandler mHandler;

    public ForumBaseSubscriber(IBaseView view, boolean checkCode) {
        super(view, checkCode);
        mHandler = new ForumErrorHandler(view);
    }

    @Override
    protected void onFailure(ResponseError error) {
        mHandler.handleError(error);
    }

}
