/*
 * Handles single Base responses. It hides the progress dialog when bHasDialog is set and toasts
 * transport errors. Each response is routed to onSuccess, or, after its reason is toasted, to
 * onFailure; both hooks do nothing unless overridden.
 */
package com.velririo.clickmoney.screen.base;

import com.velririo.clickmoney.model.Base;
import com.velririo.clickmoney.rest.model.ResponseError;

import rx.Subscriber;

public class BaseSubscriber<T extends Base> extends Subscriber<T>{
    private IBaseView mView;
    private boolean bHasDialog;

    public BaseSubscriber(IBaseView mView, boolean bHasDialog) {
        this.mView = mView;
        this.bHasDialog = bHasDialog;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        if (mView != null) {
            mView.showToast(e.getMessage());
            if (bHasDialog) mView.showProgressDialog(false);
        }
    }

    @Override
    public void onNext(T base) {
        // Every mView call is guarded, so with a null view onSuccess and onFailure still run.
        if (mView != null) {
            if (bHasDialog) mView.showProgressDialog(false);
        }

        if (base != null) {

            if (base.success()) {
                onSuccess(base);
            } else {
                if (mView != null)
                    mView.showToast(base.getReason());
                onFailure(base.getError());
            }

        } else {
            // A null response calls neither hook.
            if (mView != null) {
                mView.showToast("null response error");
            }
        }
    }

    protected void onSuccess(T data) {

    }

    protected void onFailure(ResponseError error) {
    }
}
