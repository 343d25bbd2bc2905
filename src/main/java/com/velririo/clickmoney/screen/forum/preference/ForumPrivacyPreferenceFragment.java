/*
 * Shows the forum privacy settings screen: a switch that turns an article password lock on or off,
 * and a change-password entry that appears only while the lock is on. Flipping the switch does not
 * change it directly; it opens the lock input screen in set or verify mode, and onActivityResult
 * applies the outcome. Enabling succeeds as soon as a password is set, while disabling also calls
 * the forum service and waits for a successful reply. In both cases the new state is stored
 * through ForumManager, the switch and reset entry are updated, and the host activity's result
 * carries KEY_ENABLE_LOCK so its caller can react.
 */
package com.velririo.clickmoney.screen.forum.preference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.model.Base;
import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.screen.forum.ForumBaseActivity;
import com.velririo.clickmoney.screen.forum.ForumManager;
import com.velririo.clickmoney.screen.forum.lock.ForumLockInputContract;
import com.velririo.clickmoney.screen.forum.lock.ForumLockInputFragment;
import com.velririo.clickmoney.util.CommonUtils;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ForumPrivacyPreferenceFragment extends PreferenceFragmentCompat {

    /**
     * Distinct request codes let onActivityResult tell the three lock input flows apart; any other
     * code goes to the superclass.
     */
    private static final int REQUEST_CODE_ENABLE_LOCK = 100;
    private static final int REQUEST_CODE_RESET_PASSWORD = 300;
    private static final int REQUEST_CODE_DISABLE_LOCK = 200;
    /**
     * Extra set on the host activity's result intent: true after enabling the lock, false after
     * disabling it.
     */
    public static final String KEY_ENABLE_LOCK = "key_enable_lock";
    /**
     * Kept after the first lookup so the entry can be re-added after being removed, since
     * findPreference no longer finds it while it is off the screen.
     */
    private Preference preferenceResetPassword;
    /**
     * Held so onDestroy can cancel a disable request that is still running.
     */
    private Subscription disableLockSubscription;

    /**
     * Opens the host forum activity, which is told by class name which fragment to show and which
     * title to use.
     */
    public static Intent getLaunchIntent(Context context) {
        Intent intent = new Intent(context, ForumBaseActivity.class);
        intent.putExtra("key_fragment_name", ForumPrivacyPreferenceFragment.class.getName());
        intent.putExtra("key_title_res_id", R.string.title_privacy_setting);
        return intent;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.prefs_forum_privacy, rootKey);
        // Captured before setupLockEnablePreference may remove it from the screen.
        preferenceResetPassword = findPreference("prefs_change_password");
        setupLockEnablePreference();
    }

    private void setupLockEnablePreference() {
        SwitchPreferenceCompat prefLockEnable = (SwitchPreferenceCompat) findPreference("prefs_enable_article_lock");
        // The switch's starting state comes from the stored user flag, not from saved preference
        // values.
        boolean isEnabled = ForumManager.getUser(getActivity()).myArticleLocked;
        prefLockEnable.setChecked(isEnabled);
        prefLockEnable.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean isOn = (Boolean) newValue;
                if (isOn) {
                    startActivityForResult(ForumLockInputFragment.getLaunchIntent(getActivity(), ForumLockInputContract.Mode.SET_PASSWORD), REQUEST_CODE_ENABLE_LOCK);
                } else {
                    startActivityForResult(ForumLockInputFragment.getLaunchIntent(getActivity(), ForumLockInputContract.Mode.VERIFY_PASSWORD), REQUEST_CODE_DISABLE_LOCK);
                }
                // Returning false rejects the change, so the switch stays as it was until
                // onActivityResult confirms the flow and sets it explicitly.
                return false;
            }
        });
        showPreferenceResetPassword(isEnabled);
    }

    private void showPreferenceResetPassword(boolean show) {
        if (show) {
            // The findPreference check keeps the entry from being added a second time when it is
            // already shown.
            if (preferenceResetPassword != null && findPreference("prefs_change_password") == null) {
                getPreferenceScreen().addPreference(preferenceResetPassword);
            }
        } else {
            getPreferenceScreen().removePreference(preferenceResetPassword);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_ENABLE_LOCK:
                if (resultCode == Activity.RESULT_OK) {
                    setLockPreferenceEnable(true);
                    showPreferenceResetPassword(true);
                    ForumManager.setUserArticleLock(getActivity(), true);
                    Toast.makeText(getActivity(), R.string.text_password_lock_enabled, Toast.LENGTH_SHORT).show();
                    // The result reuses the activity's own launch intent with the flag added, so
                    // the caller receives it when this activity finishes.
                    Intent intent = getActivity().getIntent();
                    intent.putExtra(KEY_ENABLE_LOCK, true);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                }
                break;
            case REQUEST_CODE_DISABLE_LOCK:
                if (resultCode == Activity.RESULT_OK) {
                    // A progress dialog covers the screen while the server call runs; onError and
                    // onNext each dismiss it.
                    final MaterialDialog dialog = CommonUtils.getIndeterminatedProgressDialog(getActivity());
                    dialog.show();
                    // The request runs on an IO thread and its callbacks on the main thread, so
                    // they can touch views and show toasts.
                    disableLockSubscription = RetrofitManager.getForumService().disableArticleLock(ForumManager.getAccessToken(getActivity()))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<Base>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    dialog.dismiss();
                                    Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onNext(Base base) {
                                    dialog.dismiss();
                                    // A null response only closes the dialog and changes nothing.
                                    if (base != null) {
                                        // Only a successful reply changes local state; otherwise
                                        // the switch stays on and the server's reason is shown.
                                        if (base.success()) {
                                            setLockPreferenceEnable(false);
                                            showPreferenceResetPassword(false);
                                            ForumManager.setUserArticleLock(getActivity(), false);
                                            Toast.makeText(getActivity(), R.string.text_password_lock_disabled, Toast.LENGTH_SHORT).show();
                                            Intent intent = getActivity().getIntent();
                                            intent.putExtra(KEY_ENABLE_LOCK, false);
                                            getActivity().setResult(Activity.RESULT_OK, intent);
                                        } else {
                                            Toast.makeText(getActivity(), base.getReason(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });
                }
                break;
            case REQUEST_CODE_RESET_PASSWORD:
                if (resultCode == Activity.RESULT_OK) {
                    // Resetting the password changes no visible state here, so only a toast
                    // confirms it.
                    Toast.makeText(getActivity(), R.string.text_password_has_been_reset, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);

        }
    }

    /**
     * setChecked does not pass through the change listener, so setting the switch here opens no
     * lock input screen.
     */
    private void setLockPreferenceEnable(boolean enabled) {
        SwitchPreferenceCompat prefLockEnable = (SwitchPreferenceCompat) findPreference("prefs_enable_article_lock");
        prefLockEnable.setChecked(enabled);
    }

    @Override
    public void onDestroy() {
        // Unsubscribing keeps the callbacks from touching the dialog and activity after the
        // fragment is gone.
        if (disableLockSubscription != null) {
            disableLockSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // Clicks on the reset entry open the lock input in reset mode and are consumed by
        // returning true; other keys get the default handling.
        switch (preference.getKey()) {
            case "prefs_change_password":
                startActivityForResult(ForumLockInputFragment.getLaunchIntent(getActivity(), ForumLockInputContract.Mode.RESET_PASSWORD), REQUEST_CODE_RESET_PASSWORD);
                return true;
            default:
                return super.onPreferenceTreeClick(preference);
        }
    }
}
