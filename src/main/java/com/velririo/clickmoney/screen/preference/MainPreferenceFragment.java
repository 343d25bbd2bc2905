/*
 * Settings screen built from the prefs XML resource, where most taps open another screen and the
 * notification item pauses notifications. The pause is one long in the default shared preferences
 * under the notification switch key: zero means on, and a future epoch-millisecond time means off
 * until that time. The item's summary is worked out from the stored time when the activity is
 * created and again after each choice made in the dialog. The bound-account check runs on every
 * resume and can remove an item.
 */
package com.velririo.clickmoney.screen.preference;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.screen.auction.blacklist.BlackListFragment;
import com.velririo.clickmoney.screen.auction.chat.BlockedUsersListFragment;
import com.velririo.clickmoney.screen.auth.social.GoogleAuthActivity;
import com.velririo.clickmoney.util.CommonUtils;
import com.velririo.clickmoney.util.LaunchUtils;
import com.velririo.clickmoney.util.PrefsHelper;

import org.joda.time.DateTime;

public class MainPreferenceFragment extends PreferenceFragmentCompat {

    /**
     * This key names both the notification preference item and the stored pause-until time in
     * milliseconds.
     */
    public static final String KEY_PREFS_NOTIFICATION_SWITCH = "prefs_notification_switch";
    public static final String KEY_PREFS_VIBRATE = "prefs_vibrate";
    public static final String KEY_PREFS_SOUND = "prefs_sound";
    /**
     * Counts taps on the version item, and lives only as long as this fragment instance, since it
     * is never persisted.
     */
    int unlockCounter = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.prefs, rootKey);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupSummaries();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on each resume, not only at creation, so the item disappears as soon as the
        // screen shows again after the account becomes bound.
        removeGoogleItemIfBound();
    }

    private void removeGoogleItemIfBound() {
        Preference preference = findPreference("category_old_version");
        // findPreference returns null once the item has been removed, so later resumes skip the
        // removal.
        if(preference != null && PrefsHelper.isUserAccountBound(getActivity())){
            getPreferenceScreen().removePreference(preference);
        }
    }

    private void setupSummaries() {
        setupVersionSummary();
        setupNotificationSwitchSummary();
    }

    private void setupNotificationSwitchSummary() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if(prefs != null){
            long nextTurnOnTime = prefs.getLong(KEY_PREFS_NOTIFICATION_SWITCH, 0);
            // No write is needed when the pause ends: once the current time passes the stored
            // value, this comparison alone turns the summary back to on. An absent or zero value
            // always reads as on.
            boolean turnOff = nextTurnOnTime > System.currentTimeMillis();
            Preference notificationPreference = findPreference(KEY_PREFS_NOTIFICATION_SWITCH);
            if(notificationPreference != null){
                notificationPreference.setSummary(turnOff ? R.string.text_turn_off_until_am_8 : R.string.text_on);
            }
        }
    }

    private void setupVersionSummary() {
        Preference preference = findPreference("prefs_version");
        // getCurrentVersionName returns null when the package lookup fails, and isEmpty treats
        // null as empty, so the summary is then left as the XML declares it.
        if (preference != null && !TextUtils.isEmpty(getCurrentVersionName())) {
            preference.setSummary(getCurrentVersionName());
        }
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {

        switch (preference.getKey()) {
            case "prefs_tos":
                LaunchUtils.launchTosActivity(getActivity());
                break;
            case "prefs_privacy":
                LaunchUtils.launchPrivacyActivity(getActivity());
                break;
            case "prefs_version":
                LaunchUtils.launchPlayStorePage(getActivity(), getActivity().getPackageName());
                // Every tap still opens the store page. Separately, the fourth tap stores value 2
                // through storeSaValue, shows a done toast and resets the count. Taps 1 to 3 do
                // nothing extra, and tap 8 triggers it again.
                unlockCounter++;
                if (unlockCounter > 3) {
                    unlockCounter = 0;
                    PrefsHelper.storeSaValue(getActivity(), 2);
                    CommonUtils.showToast(R.string.text_done, getActivity());
                }
                break;
            case KEY_PREFS_NOTIFICATION_SWITCH:
                showNotificationSwitchDialog();
                break;
            case "prefs_black_list":
                startActivity(BlackListFragment.getLaunchIntent(getActivity()));
                break;
            case "prefs_block_users":
                startActivity(BlockedUsersListFragment.getLaunchIntent(getActivity()));
                break;
            case "prefs_google_bind":
                startActivity(new Intent(getActivity(), GoogleAuthActivity.class));
                break;
            default:
        }

        // The cases only start extra work; the superclass handling still runs for every key,
        // including keys that match no case.
        return super.onPreferenceTreeClick(preference);
    }

    private String getCurrentVersionName() {
        try {
            return getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void showNotificationSwitchDialog() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if(prefs != null){
            long nextTurnOnTime = prefs.getLong(KEY_PREFS_NOTIFICATION_SWITCH, 0);
            boolean turnOff = nextTurnOnTime > System.currentTimeMillis();
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.title_push_notification)
                    .items(R.array.dialog_settings_push_notification)
                    .itemsCallbackSingleChoice(turnOff ? 1 : 0, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                            switch (which) {
                                // turn on
                                case 0:
                                    turnOnNotification();
                                    break;
                                // turn off
                                case 1:
                                    turnOffNotificationTemporarily();
                                    break;
                                default:
                                    break;
                            }
                            return true;
                        }
                    }).show();
        }
    }

    private void turnOnNotification() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if(prefs != null){
            // Zero is below any current time, so the summary check reads it as on.
            prefs.edit().putLong(KEY_PREFS_NOTIFICATION_SWITCH, 0).apply();
            setupNotificationSwitchSummary();
        }
    }

    private void turnOffNotificationTemporarily() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if(prefs != null){
            long nextTurnOnTime = getMillisOfTomorrowEightAM();
            prefs.edit().putLong(KEY_PREFS_NOTIFICATION_SWITCH, nextTurnOnTime).apply();
            setupNotificationSwitchSummary();
            showNextTurnOnTimeToast(nextTurnOnTime);
        }
    }

    private long getMillisOfTomorrowEightAM() {
        // Moves to midnight of the next day in the default time zone and adds eight hours. At
        // 22:30 this gives tomorrow 08:00, and just after midnight it still picks the next
        // calendar day, about 32 hours ahead.
        return new DateTime().withTimeAtStartOfDay().plusDays(1).withTimeAtStartOfDay().plusHours(8).getMillis();
    }

    private void showNextTurnOnTimeToast(long nextTurnOnTime) {
        // Integer division drops the fraction: from 22:30 to 08:00 is 9.5 hours, which is shown as
        // 9.
        int hours = (int) ((nextTurnOnTime - System.currentTimeMillis()) / (1000 * 60 * 60));
        CommonUtils.showToast(String.format(getString(R.string.text_turn_on_notification_until), hours), getActivity());
    }
}
