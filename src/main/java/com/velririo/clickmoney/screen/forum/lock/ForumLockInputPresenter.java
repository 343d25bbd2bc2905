/*
 * Runs the password entry logic for the lock screen as a small state machine driven by each
 * submitted input. The mode chosen in setMode picks the flow. Set up asks twice and saves the
 * matching password on the server. Reset first checks the old password on the server, then runs
 * the same two-step entry. Verify sends a single check. Network calls run on the io scheduler and
 * report back on the main thread. Any failure goes through LockErrorHandler, which also clears the
 * input.
 */
package com.velririo.clickmoney.screen.forum.lock;

import android.text.TextUtils;

import com.velririo.clickmoney.model.Base;
import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.rest.model.ResponseError;
import com.velririo.clickmoney.screen.forum.ForumBaseSubscriber;
import com.velririo.clickmoney.screen.forum.ForumErrorHandler;
import com.velririo.clickmoney.screen.forum.ForumManager;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

class ForumLockInputPresenter implements ForumLockInputContract.Presenter {

    /**
     * Stays fixed after setMode and selects the branch in onPasswordInput.
     */
    private int mMode;
    /**
     * First entry of a new password awaiting confirmation; null or empty means the next input is
     * treated as the first entry.
     */
    private String firstEnteredPassword;
    private ForumLockInputContract.View mView;
    private LockErrorHandler mErrorHandler;
    /**
     * Becomes true in reset mode once the server accepts the old password, switching later inputs
     * to the new-password flow.
     */
    private boolean passwordVerified = false;


    ForumLockInputPresenter(ForumLockInputContract.View view) {
        mView = view;
        mErrorHandler = new LockErrorHandler(view);
    }

    // Mode values: 1 = set up password, 2 = reset password, anything else = verify password
    @Override
    public void setMode(int mode) {
        mMode = mode;
        if (mode == 1) {
            mView.setSetPasswordView();
        } else if (mode == 2) {
            mView.setResetPasswordView();
        } else {
            mView.setVerifyPasswordView();
        }
    }

    @Override
    public void onPasswordInput(String input) {
        if (mMode == 1) {
            // Example: "1234" is stored and a confirm prompt shows; a second "1234" goes to the
            // server, while "1235" drops the stored value and the next input counts as a first
            // entry again.
            if (TextUtils.isEmpty(firstEnteredPassword)) {
                firstEnteredPassword = input;
                mView.showPasswordDoubleConfirm();
            } else {
                if (input.equals(firstEnteredPassword)) {
                    setupPassword(input);
                } else {
                    firstEnteredPassword = null;
                    mView.onPasswordEnteredDifferently();
                }
            }

        } else if (mMode == 2) {
            // Until the old password passes, each input goes to the server as the old password;
            // afterwards the same two-entry check as set-up mode applies.
            if (passwordVerified) {
                if (TextUtils.isEmpty(firstEnteredPassword)) {
                    firstEnteredPassword = input;
                    mView.showPasswordDoubleConfirm();
                } else {
                    if (input.equals(firstEnteredPassword)) {
                        setupPassword(input);
                    } else {
                        firstEnteredPassword = null;
                        mView.onPasswordEnteredDifferently();
                    }
                }
            } else {
                verifyResetPassword(input);
            }

        } else {
            verifyPassword(input);
        }

    }

    private void verifyResetPassword(String password) {
        // The progress dialog is requested before the call, and the subscriber is given the view.
        mView.showProgressDialog(true);
        RetrofitManager.getForumService().verifyMyArticlePassword(
                ForumManager.getAccessTokenIfAvailable(), password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ForumBaseSubscriber<Base>(mView, true) {
                    @Override
                    protected void onSuccess(Base base) {
                        // Set before showing the new prompt so the next submitted input is handled
                        // as a new password.
                        passwordVerified = true;
                        mView.showEnterNewPassword();
                    }

                    @Override
                    protected void onFailure(ResponseError e) {
                        mErrorHandler.handleError(e);
                    }
                });


    }

    private void verifyPassword(String password) {
        mView.showProgressDialog(true);
        RetrofitManager.getForumService().verifyMyArticlePassword(
                ForumManager.getAccessTokenIfAvailable(), password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ForumBaseSubscriber<Base>(mView, true) {
                    @Override
                    protected void onSuccess(Base base) {
                        mView.onPasswordVerified();
                    }

                    @Override
                    protected void onFailure(ResponseError e) {
                        mErrorHandler.handleError(e);
                    }
                });
    }

    private void setupPassword(String password) {
        mView.showProgressDialog(true);
        RetrofitManager.getForumService().setMyArticlePassword(
                ForumManager.getAccessTokenIfAvailable(), password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ForumBaseSubscriber<Base>(mView, true) {
                    @Override
                    protected void onSuccess(Base base) {
                        mView.onPasswordSetupComplete();
                    }

                    @Override
                    protected void onFailure(ResponseError e) {
                        mErrorHandler.handleError(e);
                    }
                });
    }


    /**
     * Runs the shared forum error handling, then makes the view clear its input. It does this for
     * failures in all three requests, including a failed set-up. A failed set-up leaves
     * firstEnteredPassword in place, so the next entry is compared against it.
     */
    private static class LockErrorHandler extends ForumErrorHandler {

        LockErrorHandler(ForumLockInputContract.View view) {
            super(view);
        }

        @Override
        public ForumLockInputContract.View getView() {
            return (ForumLockInputContract.View) super.getView();
        }


        @Override
        public void handleError(ResponseError error) {
            super.handleError(error);
            getView().onPasswordVerifyFailed();
        }
    }
}
