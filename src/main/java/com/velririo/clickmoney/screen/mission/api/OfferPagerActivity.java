/*
 * Shows a two-tab pager of offer lists and keeps asking for usage access while that access is
 * missing. Both tabs use OfferListFragment, and only the second gets the key_is_extra flag. On
 * creation it sets the title and sends a screen view to Google Analytics. Every onResume re-checks
 * whether usage access is needed. If it is, the activity shows a dialog that cannot be cancelled.
 * The dialog either opens the usage-access settings page or closes the activity.
 */
package com.velririo.clickmoney.screen.mission.api;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velririo.clickmoney.Application;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.screen.mission.api.list.OfferListFragment;
import com.velririo.clickmoney.util.CommonUtils;
import com.velririo.common.BasePagerActivity;
import com.velririo.common.FragmentItemInfo;
import com.velririo.common.Utils;

import java.util.ArrayList;
import java.util.List;

public class OfferPagerActivity extends BasePagerActivity {

  /**
   * Kept so onResume can tell whether the dialog is already on screen and avoid stacking a second
   * copy.
   */
  private MaterialDialog mAccessDialog;

  @Override
  protected List<FragmentItemInfo> getFragmentItemInfoList() {
    // Both entries name the same fragment class. They differ only by the argument bundle on the
    // second entry, so the fragment must read key_is_extra to tell the tabs apart.
    List<FragmentItemInfo> itemList = new ArrayList<>();
    itemList.add(new FragmentItemInfo(R.string.title_feature_mission_main, OfferListFragment.class.getName()));

    Bundle argv = new Bundle();
    argv.putBoolean("key_is_extra", true);
    itemList.add(new FragmentItemInfo(R.string.title_feature_mission_extra, OfferListFragment.class.getName(), argv));
    return itemList;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setTitle(R.string.mission_title_offer_list);

    // GA
    Tracker t = ((Application) getApplication()).getTracker();
    t.setScreenName("嚴選任務");
    t.send(new HitBuilders.ScreenViewBuilder().build());
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Checking on every resume means that coming back from the settings page re-evaluates the
    // condition. Once access is granted, the dialog stops appearing.
    if ((mAccessDialog == null || !mAccessDialog.isShowing()) && shouldShowAccessRequiredDialog()) {
      showAccessRequiredDialog();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The toolbar home/up button behaves exactly like the back button.
      case android.R.id.home:
        onBackPressed();
        return true;

      default:
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_base_pager;
  }

  /**
   * All three conditions must hold: API 21 or higher, a settings activity that handles the
   * usage-access intent, and Utils.getTopPkgM returning null. The version test comes first because
   * ACTION_USAGE_ACCESS_SETTINGS exists only from API 21.
   */
  private boolean shouldShowAccessRequiredDialog() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
            && UsageAccessSettingsPageExists()
            && Utils.getTopPkgM(this) == null;
  }

  private boolean UsageAccessSettingsPageExists() {
    PackageManager pm = getPackageManager();
    Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
    // A null or empty result means no activity can open the page, so the dialog is suppressed on
    // such devices.
    List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    return list != null && list.size() > 0;
  }

  private void showAccessRequiredDialog() {
    // Because cancelable is false, only the buttons close the dialog. Cancel finishes the
    // activity, so the offers stay unreachable until access is granted or the page turns out to be
    // missing. Going to settings catches ActivityNotFoundException and shows a toast instead of
    // crashing.
    mAccessDialog = new MaterialDialog.Builder(this)
            .content(R.string.dialog_content_access_usage_required)
            .positiveText(R.string.dialog_button_go_settings_page)
            .negativeText(android.R.string.cancel)
            .cancelable(false)
            .callback(new MaterialDialog.ButtonCallback() {
              @Override
              public void onPositive(MaterialDialog dialog) {
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                try {
                  startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                  CommonUtils.showToast("activity not found", OfferPagerActivity.this);
                }
              }

              @Override
              public void onNegative(MaterialDialog dialog) {
                finish();
              }
            })
            .show();
  }
}
