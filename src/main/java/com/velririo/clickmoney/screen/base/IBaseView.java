package com.velririo.clickmoney.screen.base;

import android.os.Bundle;

import com.velririo.clickmoney.util.PrefsHelper;

/**
 * What presenters, subscribers and error handlers may ask of a screen. BaseFragment implements
 * it; getArguments() comes from Fragment.
 */
public interface IBaseView {

    void showToast(String message);

    void showToast(int stringRes);

    void showUnknownErrorToast();

    void finish();

    void showProgressDialog(boolean show);

    String getAccessToken();

    String getForumAccessToken();

    PrefsHelper getPrefsHelper();

    void showBindAccountDialog();

    void showFacebookLoginDialog();

    void clearForumToken();

    void showAccountAuthenticationRequiredDialog();

    boolean isUserPhoneVerified();

    Bundle getArguments();
}
