/*
 * Implements the shared IBaseView contract for fragments by forwarding each call to the hosting
 * activity. Toasts go through CommonUtils, tokens and verification flags are read from
 * PrefsHelper, and the bind, Facebook-login and verification prompts are built as dialogs that
 * launch further screens. The only instance state is a progress dialog that is created on first
 * use and then reused. The calls that finish the activity or clear the forum token do nothing
 * while the fragment is detached.
 */
package com.velririo.common;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.screen.auth.BindAccountDialogFragment;
import com.velririo.clickmoney.screen.auth.social.FacebookAuthActivity;
import com.velririo.clickmoney.screen.base.IBaseView;
import com.velririo.clickmoney.screen.forum.ForumManager;
import com.velririo.clickmoney.util.CommonUtils;
import com.velririo.clickmoney.util.LaunchUtils;
import com.velririo.clickmoney.util.PrefsHelper;

public class BaseFragment extends Fragment implements IBaseView {

  /**
   * Created lazily by showProgressDialog(true) and kept for the fragment's lifetime, so repeated
   * show and hide pairs reuse one dialog.
   */
  private MaterialDialog mProgressDialog;

  @Override
  public void showToast(String message) {
    CommonUtils.showToast(message, getActivity());
  }

  @Override
  public void showToast(int stringRes) {
    CommonUtils.showToast(stringRes, getActivity());
  }

  @Override
  public void showUnknownErrorToast() {
    // Every unknown error is reported with the network error text, whatever its real cause.
    CommonUtils.showToast(R.string.toast_error_network, getActivity());
  }

  @Override
  public void finish() {
    if (getActivity() != null) {
      getActivity().finish();
    }
  }

  @Override
  public void showProgressDialog(boolean show) {
    if (show) {
      // The dialog is built only once; later calls show the same instance again.
      if (mProgressDialog == null) {
        mProgressDialog = CommonUtils.getIndeterminatedProgressDialog(getContext());
      }

      mProgressDialog.show();
    } else {
      // Hiding before any show does nothing, because no dialog exists yet.
      if (mProgressDialog != null) {
        mProgressDialog.dismiss();
      }
    }
  }

  @Override
  public String getAccessToken() {
    return PrefsHelper.getAccessToken(getActivity());
  }

  @Override
  public String getForumAccessToken() {
    return PrefsHelper.getForumAccessToken(getActivity());
  }

  @Override
  public PrefsHelper getPrefsHelper() {
    return PrefsHelper.getInstance(getActivity());
  }

  @Override
  public void showBindAccountDialog() {
    BindAccountDialogFragment.newInstance().show(getFragmentManager(), "bind");
  }

  @Override
  public void showFacebookLoginDialog() {
    // Only the positive button has an action, which opens FacebookAuthActivity (a new Facebook
    // login, then the bind). No handler is attached to cancel.
    new MaterialDialog.Builder(getActivity())
        .content(R.string.dialog_content_fb_login_needed)
        .positiveText(android.R.string.ok)
        .negativeText(android.R.string.cancel)
        .onPositive(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(MaterialDialog dialog, DialogAction which) {
            startActivity(new Intent(getActivity(), FacebookAuthActivity.class));
          }
        }).show();
  }

  @Override
  public void clearForumToken() {
    // Clears both the stored token and ForumManager's copy, so later forum calls can pick up the
    // old value from neither place.
    if (getActivity() != null) {
      PrefsHelper.storeForumAccessToken(getActivity(), null);
      ForumManager.resetAccessToken();
    }
  }

  @Override
  public void showAccountAuthenticationRequiredDialog() {
    // Confirming opens the verify-method list, while cancelling or tapping outside just closes the
    // dialog.
    new MaterialDialog.Builder(getActivity())
        .content(R.string.dialog_content_sms_verify_required)
        .positiveText(android.R.string.ok)
        .negativeText(android.R.string.cancel)
        .callback(new MaterialDialog.ButtonCallback() {
          @Override
          public void onPositive(MaterialDialog dialog) {
            LaunchUtils.launchVerifyMethodListActivity(getActivity());
          }
        })
        .cancelable(true)
        .show();
  }

  @Override
  public boolean isUserPhoneVerified() {
    return PrefsHelper.isUserPhoneVerified(getActivity());
  }

}
