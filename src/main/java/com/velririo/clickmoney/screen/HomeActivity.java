/*
 * Hosts the main screen: five fragments share one container and are switched by a bottom
 * navigation bar whose tab index picks the fragment, title, toolbar colours and analytics screen
 * name. Badges on tabs 0, 2 and 4 come from forum counts, unread chat counts and user or gift
 * preferences. Each source updates the badge at once while the activity is resumed; otherwise it
 * sets a flag that the next onResume acts on. onCreate registers listeners, builds views and
 * fragments, then runs a version check, install attribution and a first-use flow that may show a
 * bound-accounts dialog, a campaign dialog or the intro.
 */
package com.velririo.clickmoney.screen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.aurelhubert.ahbottomnavigation.notification.AHNotification;
import com.crashlytics.android.Crashlytics;
import com.facebook.applinks.AppLinkData;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velririo.clickmoney.Application;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.event.ForumNotificationChanged;
import com.velririo.clickmoney.event.MissionItemUpdated;
import com.velririo.clickmoney.model.Base;
import com.velririo.clickmoney.model.User;
import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.rest.model.UserAccount;
import com.velririo.clickmoney.rest.model.response.FBBindAccountListResponse;
import com.velririo.clickmoney.screen.auction.AuctionCategoryFragment;
import com.velririo.clickmoney.screen.auction.profile.MineProfileFragment;
import com.velririo.clickmoney.screen.forum.ForumManager;
import com.velririo.clickmoney.screen.forum.pager.all.ForumHomeListPagerFragment;
import com.velririo.clickmoney.screen.gift.list.GiftListFragment;
import com.velririo.clickmoney.screen.intro.IntroActivity;
import com.velririo.clickmoney.screen.mission.offerwall.MissionListFragment;
import com.velririo.clickmoney.socket.ChatManager;
import com.velririo.clickmoney.socket.model.event.RoomChanged;
import com.velririo.clickmoney.util.PrefsHelper;
import com.velririo.common.AdapterItem;
import com.velririo.common.Utils;
import com.velririo.common.adapter.CommonRcvAdapter;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.MainThreadSubscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.observables.ConnectableObservable;
import rx.schedulers.Schedulers;

public class HomeActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

  /**
   * These three flags start true so the first onResume fills every badge; each is cleared when its
   * update runs and set again by a change that arrives while the activity is paused.
   */
  private boolean shouldUpdateMineNotification = true;
  private boolean shouldUpdateUnreadCount = true;
  private boolean shouldUpdateForumCount = true;
  /**
   * True only between onResume and onPause; the event and preference handlers read it to choose
   * between updating now and deferring to the next onResume.
   */
  private boolean isResumed = false;
  /**
   * Set only when the attribution listener is actually registered, so onDestroy unregisters it
   * only in that case.
   */
  private boolean conversionListenerRegistered = false;
  /**
   * Kept so onDestroy can unsubscribe and stop the bound-accounts callback from showing a dialog
   * on a destroyed activity.
   */
  private Subscription boundAccountsSubscription;

  AHBottomNavigation bottomNavigationBar;
  private Toolbar mToolbar;

  /**
   * Fragment class names in tab order; each entry is both the tag of its fragment and, by its
   * index, the tab position, so this order must match the items added to the bar.
   */
  List<String> fragmentNameList = new ArrayList<>();

  /**
   * Static, so the package lookup is shared by every instance and done at most once per process
   * once it succeeds.
   */
  private static PackageInfo pi;

  /**
   * Fragments are added before the bar is set up, because selecting the default tab there shows a
   * fragment found by its tag.
   */
  protected void setupContentViews() {
    setContentView(getLayoutResId());
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    if (toolbar != null) {
      setSupportActionBar(toolbar);
      getSupportActionBar().setDisplayShowTitleEnabled(true);
      toolbar.setBackgroundColor(Utils.getPrimaryColor(this));
    }
    initFragments();

    setupBottomNavigationBar();
  }

  private void setupBottomNavigationBar() {
    bottomNavigationBar = findViewById(R.id.bottomBar);
    bottomNavigationBar.setDefaultBackgroundResource(R.color.grey_0);
    bottomNavigationBar.setAccentColor(ContextCompat.getColor(this, R.color.colorPrimary));
    bottomNavigationBar.setInactiveColor(ContextCompat.getColor(this, R.color.text_white_disabled));
    bottomNavigationBar.setForceTint(true);
    bottomNavigationBar.setColored(false);
    bottomNavigationBar.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);

    // publish() shares a single tab listener between the two subscribers below; connect() installs
    // it only after both have subscribed, so neither misses a selection.
    final ConnectableObservable<Integer> observable =
        rxWrapTabSelector(bottomNavigationBar).publish();
    // Every selection is handled on the main thread; an error in the stream is only logged to
    // Crashlytics.
    observable.observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<Integer>() {
          @Override
          public void onCompleted() {
          }

          @Override
          public void onError(Throwable e) {
            Crashlytics.logException(e);
          }

          @Override
          public void onNext(Integer aInt) {
            handleOnTabChanged(aInt);
          }
        });
    // Debounces forum refreshes: a refresh runs only after 10 seconds with no further tab change,
    // so switching at 0s and again at 4s gives one refresh at about 14s.
    observable.throttleWithTimeout(10, TimeUnit.SECONDS)
        .subscribe(new Action1<Integer>() {
          @Override
          public void call(Integer integer) {
            ForumManager.refreshNotificationCount(HomeActivity.this);
          }
        });
    observable.connect();

    // Items are added in the same order as fragmentNameList; the default tab selected afterwards
    // is position 2, the auction entry.
    bottomNavigationBar.addItem(new AHBottomNavigationItem(getString(R.string.title_forum),
        R.drawable.ic_navi_forum));
    bottomNavigationBar.addItem(new AHBottomNavigationItem(getString(R.string.title_mission_list),
        R.drawable.ic_navi_coin));
    bottomNavigationBar.addItem(new AHBottomNavigationItem(getString(R.string.title_auction_list),
        R.drawable.ic_navi_market));
    bottomNavigationBar.addItem(new AHBottomNavigationItem(getString(R.string.title_gift_list),
        R.drawable.ic_navi_gift));
    bottomNavigationBar.addItem(new AHBottomNavigationItem(getString(R.string.title_mine),
        R.drawable.ic_navi_mine));

    // Select default tab
    bottomNavigationBar.setCurrentItem(2);
  }

  /**
   * Shows the fragment first, then sets the tracked screen name, title and toolbar colours for the
   * tab; an index past 4 would already throw in fragmentNameList.get.
   */
  private void handleOnTabChanged(int index) {
    showFragment(fragmentNameList.get(index));
    switch (index) {
      case 0:
        sendGATrackScreen("論壇");
        setTitle(R.string.text_board_name_all);
        // Only the forum tab uses the coloured toolbar; every other tab passes false and gets the
        // light one.
        toggleToolbarColor(true);
        break;
      case 1:
        sendGATrackScreen("豬幣");
        setTitle(R.string.title_mission_list);
        toggleToolbarColor(false);
        break;
      case 2:
        sendGATrackScreen("市集");
        setTitle(R.string.title_auction_list);
        toggleToolbarColor(false);
        break;
      case 3:
        sendGATrackScreen("獎品");
        setTitle(R.string.title_gift_list);
        toggleToolbarColor(false);
        break;
      case 4:
        sendGATrackScreen("我的");
        setMineTitle();
        toggleToolbarColor(false);
        break;
    }
  }

  /**
   * The mine tab shows the stored user's name once an account is bound, and a fixed trial-account
   * title otherwise.
   */
  private void setMineTitle() {
    if (PrefsHelper.isUserAccountBound(this)) {
      setTitle(PrefsHelper.getUserInfo(this).getName());
    } else {
      setTitle(R.string.text_trial_account);
    }
  }

  /**
   * Turns tab selections into an Observable: subscribing installs a listener that emits each
   * position, and unsubscribing removes it. After unsubscription the listener returns false and
   * emits nothing.
   */
  private Observable<Integer> rxWrapTabSelector(final AHBottomNavigation navigationBar) {
    return Observable.create(new Observable.OnSubscribe<Integer>() {
      @Override
      public void call(final Subscriber<? super Integer> subscriber) {
        navigationBar.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
          @Override
          public boolean onTabSelected(int position, boolean wasSelected) {
            if (!subscriber.isUnsubscribed()) {
              subscriber.onNext(position);
              return true;
            } else {
              return false;
            }
          }
        });
        // MainThreadSubscription runs onUnsubscribe on the main thread, so the view's listener is
        // cleared there even when unsubscribe is called from another thread.
        subscriber.add(new MainThreadSubscription() {
          @Override
          protected void onUnsubscribe() {
            navigationBar.setOnTabSelectedListener(null);
          }
        });
      }
    });
  }

  /**
   * Clearing first keeps the list at exactly five entries if this runs again.
   */
  private void initFragmentNames() {
    fragmentNameList.clear();
    fragmentNameList.add(ForumHomeListPagerFragment.class.getName());
    fragmentNameList.add(MissionListFragment.class.getName());
    fragmentNameList.add(AuctionCategoryFragment.class.getName());
    fragmentNameList.add(GiftListFragment.class.getName());
    fragmentNameList.add(MineProfileFragment.class.getName());
  }

  /**
   * After a configuration change or a restored process, the fragment manager may already hold
   * fragments under these tags, so those are skipped rather than added twice. New ones are added
   * hidden, and commitNow makes them findable by tag before the first tab is selected.
   */
  private void initFragments() {
    initFragmentNames();
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    for (String className : fragmentNameList) {
      if (getSupportFragmentManager().findFragmentByTag(className) != null) {
        continue;
      }
      Fragment fragment = Fragment.instantiate(this, className);
      ft.add(R.id.contentContainer, fragment, className);
      ft.hide(fragment);
    }
    ft.commitNow();
  }

  /**
   * Hides every visible fragment, then shows the one tagged className; an unknown tag leaves them
   * all hidden. commitAllowingStateLoss lets a tab switch after onSaveInstanceState go through
   * without throwing, though that change may not be saved.
   */
  private void showFragment(String className) {
    List<Fragment> fragments = getSupportFragmentManager().getFragments();
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    if (fragments != null) {
      for (Fragment fragment : fragments) {
        if (fragment != null && !fragment.isHidden()) {
          ft.hide(fragment);
        }
      }
    }
    Fragment shownFragment = getSupportFragmentManager().findFragmentByTag(className);
    if (shownFragment != null) {
      ft.show(shownFragment);
    }
    ft.commitAllowingStateLoss();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Paired with unregister in onDestroy; the onEventMainThread methods below receive posted
    // events on the main thread.
    EventBus.getDefault().register(this);

    setupContentViews();

    PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener
        (this);

    // Runs after the views exist, since the version dialog, the attribution callback and the
    // first-use dialogs all rely on this activity being set up.
    checkVersion();
    doAppFlyersTracking();
    handleFirstUseFlow();
  }

  @Override
  protected void onPause() {
    // Cleared before super so events arriving from now on are deferred through the flags instead
    // of touching the paused screen.
    isResumed = false;
    super.onPause();
  }

  @Override
  protected void onResume() {
    isResumed = true;
    super.onResume();
    // A flag is true on the first resume or after its source changed while paused. The unread flag
    // is cleared only when the asynchronous count arrives, so a count that never arrives is
    // requested again on the next resume.
    if (shouldUpdateMineNotification) {
      updateMineNotification(PrefsHelper.getUserInfo(this));
    }
    if (shouldUpdateUnreadCount) {
      countUnreadInboxMessages();
    }
    if (shouldUpdateForumCount) {
      updateForumCountView();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The listener is unregistered only when doAppFlyersTracking registered it, that is, when no
    // conversion had been sent yet at creation.
    if (conversionListenerRegistered) {
      AppsFlyerLib.getInstance().unregisterConversionListener();
    }
    if (boundAccountsSubscription != null) {
      boundAccountsSubscription.unsubscribe();
    }
    PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener
        (this);
    EventBus.getDefault().unregister(this);
  }

  /**
   * A chat room change means the unread total on the market tab may be stale.
   */
  public void onEventMainThread(RoomChanged event) {
    if (isResumed) {
      countUnreadInboxMessages();
    } else {
      shouldUpdateUnreadCount = true;
    }
  }

  public void onEventMainThread(ForumNotificationChanged event) {
    if (isResumed) {
      updateForumCountView();
    } else {
      shouldUpdateForumCount = true;
    }
  }

  /**
   * The badge and options menu are refreshed only when loadNotificationCount returns true, yet the
   * flag is cleared either way, so a false result is not retried until another
   * ForumNotificationChanged arrives.
   */
  private void updateForumCountView() {
    if (ForumManager.loadNotificationCount(HomeActivity.this)) {
      if (ForumManager.sCurrentUnreadCount > 0) {
        showForumNotification();
      } else {
        hideForumNotification();
      }
      invalidateOptionsMenu();
    }
    shouldUpdateForumCount = false;
  }

  private void countUnreadInboxMessages() {
    ChatManager.countUnreadMessages(this)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Integer>() {
          @Override
          public void call(Integer unreadCount) {
            shouldUpdateUnreadCount = false;
            invalidateOptionsMenu();
            if (unreadCount > 0) {
              // The count is capped for display, so 150 unread messages show as 99 on tab 2.
              showMarketNotification(Math.min(unreadCount, 99));
            } else {
              hideMarketNotification();
            }
          }
        });
  }

  /**
   * The forum badge on tab 0 shows a fixed letter instead of a count.
   */
  private void showForumNotification() {
    if (bottomNavigationBar != null) {
      bottomNavigationBar.setNotification(
          getUncountableNotificationView(),
          0);
    }
  }

  private void hideForumNotification() {
    if (bottomNavigationBar != null) {
      // Empty text removes the badge from the tab.
      bottomNavigationBar.setNotification("", 0);
    }
  }

  private void showMarketNotification(int count) {
    if (bottomNavigationBar != null) {
      bottomNavigationBar.setNotification(
          getNotificationView(count),
          2);
    }
  }

  private void hideMarketNotification() {
    if (bottomNavigationBar != null) {
      bottomNavigationBar.setNotification("", 2);
    }
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    // Only these two keys change the mine badge; any other preference change is ignored.
    if ("pref_user_info".equals(key)
        || "key_gift_badge_shown".equals(key)) {
      if (isResumed) {
        updateMineNotification(PrefsHelper.getUserInfo(this));
      } else {
        shouldUpdateMineNotification = true;
      }
    }
  }

  /**
   * The toolbar is looked up once and cached. The forum tab gets a blue background and white
   * title, the other tabs a white background with dark title text.
   */
  private void toggleToolbarColor(boolean isForum) {
    if (mToolbar == null) {
      mToolbar = (Toolbar) findViewById(R.id.toolbar);
    }
    mToolbar.setBackgroundColor(ContextCompat.getColor(this,
        isForum ? R.color.blue_3 : R.color.white_1));
    mToolbar.setTitleTextColor(isForum ? Color.WHITE : ContextCompat.getColor(this, R.color
        .text_dark_05));
    setStatusBarColor(isForum);
  }

  private void setStatusBarColor(boolean isForum) {
    // Window.setStatusBarColor exists only from API 21, so older devices keep their default status
    // bar.
    if (Build.VERSION.SDK_INT >= 21) {
      Window window = this.getWindow();

      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(ContextCompat.getColor(this, isForum ? R.color.blue_4
          : R.color.grey_400));
    }
  }

  /**
   * The badge count is the user's notification count plus 1 when the gift hint was shown but the
   * gift badge not yet, capped at 99. For example, 3 notifications with a pending gift badge show
   * 4, while 0 notifications and no pending gift hide the badge. A null argument reloads the
   * stored user.
   */
  private void updateMineNotification(@Nullable User mRawUser) {
    int giftBadgeCount = 0;
    if (mRawUser == null) {
      mRawUser = PrefsHelper.getUserInfo(this);
    }
    if (PrefsHelper.isGiftHintShown(this) && !PrefsHelper.isGiftBadgeShown(this)) {
      giftBadgeCount = 1;
    }
    if (mRawUser.getNotificationCount() > 0 || giftBadgeCount > 0) {
      showMineNotification(Math.min(99, mRawUser.getNotificationCount() +
          giftBadgeCount));
    } else {
      hideMineNotification();
    }
    shouldUpdateMineNotification = false;
  }

  private void showMineNotification(int count) {
    if (bottomNavigationBar != null) {
      bottomNavigationBar.setNotification(
          getNotificationView(count),
          4);
    }
  }

  private void hideMineNotification() {
    if (bottomNavigationBar != null) {
      bottomNavigationBar.setNotification("", 4);
    }
  }

  /**
   * A fixed-text badge for the forum tab, where no count is shown.
   */
  private AHNotification getUncountableNotificationView() {
    return new AHNotification.Builder()
        .setText("N")
        .setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.red_0))
        .setTextColor(Color.WHITE)
        .build();
  }

  private AHNotification getNotificationView(int count) {
    return new AHNotification.Builder()
        .setText(String.valueOf(count))
        .setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.red_0))
        .setTextColor(Color.WHITE)
        .build();
  }

  /**
   * Each call sends one screen-view hit under the given name to the application's shared tracker.
   */
  protected void sendGATrackScreen(String screenName) {
    Tracker mTracker = ((Application) getApplication()).getTracker();
    mTracker.setScreenName(screenName);
    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
  }

  /**
   * Runs on every creation until the server confirms a conversion, because the sent flag is stored
   * only on a successful response; a failed request or absent data leads to another attempt next
   * time. The stored referrer gets the AppsFlyer UID appended as af_uid.
   */
  private void doAppFlyersTracking() {
    if (PrefsHelper.isConversionSent(this)) {
      return;
    }
    final String accessToken = PrefsHelper.getAccessToken(this);
    final String referrer = PrefsHelper.getReferrer(this) + "&af_uid="
        + AppsFlyerLib.getInstance().getAppsFlyerUID(this);
    conversionListenerRegistered = true;
    AppsFlyerLib.getInstance().registerConversionListener(getApplication(),
        new AppsFlyerConversionListener() {
          @Override
          public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
            // Results are handled on an io thread, which is enough here since they only write a
            // preference and never touch views.
            RetrofitManager.getUserService().sendUserConversionData(accessToken, referrer,
                getJsonStringByMap(conversionData))
                .observeOn(Schedulers.io())
                .subscribe(new Subscriber<Base>() {
                  @Override
                  public void onCompleted() {
                  }

                  @Override
                  public void onError(Throwable e) {
                    e.printStackTrace();
                  }

                  @Override
                  public void onNext(Base base) {
                    if (base != null && base.success()) {
                      PrefsHelper.storeSentConversion(HomeActivity.this);
                    }
                  }
                });
          }

          @Override
          public void onInstallConversionFailure(String errorMessage) {

          }

          @Override
          public void onAppOpenAttribution(Map<String, String> conversionData) {

          }

          @Override
          public void onAttributionFailure(String errorMessage) {

          }

          // Copies each map entry into a JSON object and returns its text; an entry that fails to
          // be put is logged and left out, while the remaining entries are still included.
          private String getJsonStringByMap(Map<String, String> map) {
            JSONObject jsonObject = new JSONObject();
            for (String key : map.keySet()) {
              try {
                jsonObject.put(key, map.get(key));
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }
            return jsonObject.toString();
          }
        });
  }

  /**
   * The dialog appears only when the installed versionCode is below the server's latest and the
   * skipped version stored on this device is also below it; it is forced when the installed
   * version is below the force-update version. Example: installed 10, latest 12, skipped 11 shows
   * it; skipped 12 does not; a force version of 11 makes it forced.
   */
  public void checkVersion() {
    User mRawUser = PrefsHelper.getUserInfo(this);
    if (mRawUser == null) {
      return;
    }
    int latestVersion = mRawUser.getLatestVersion();
    if (getVersionCode() < latestVersion && PrefsHelper.getCurrentSkippedVersion(this) <
        latestVersion) {
      showAppNewVersionDialog(this, isForceUpdate(getVersionCode(), mRawUser
          .getForceUpdateVersion()));
    }
  }

  /**
   * The dialog cannot be cancelled, so the user must choose; in forced mode the negative button
   * closes the activity instead of recording a skip.
   */
  private void showAppNewVersionDialog(final Context context, final boolean forceUpdate) {
    Drawable drawable = context.getApplicationInfo().loadIcon(context.getPackageManager());
    new MaterialDialog.Builder(context)
        .icon(drawable)
        .title(R.string.dialog_title_new_version)
        .content(R.string.dialog_body_new_version)
        .positiveText(R.string.dialog_button_update)
        .negativeText(forceUpdate ? R.string.text_leave : R.string.dialog_button_skip)
        .callback(new MaterialDialog.ButtonCallback() {
          @Override
          public void onPositive(MaterialDialog dialog) {
            onUpdateButtonClicked();
          }

          @Override
          public void onNegative(MaterialDialog dialog) {
            if (forceUpdate) {
              finish();
            } else {
              onSkipButtonSkipped();
            }
          }
        })
        .cancelable(false)
        .show();
  }

  /**
   * Opens the store app first; if starting that intent throws, for example because no app handles
   * the scheme, the same intent is retried with a web address. Either way the activity finishes.
   */
  private void onUpdateButtonClicked() {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    try {
      intent.setData(Uri.parse("market://details?id=com.velririo.clickmoney"));
      startActivity(intent);
      finish();
    } catch (Exception e) {
      intent.setData(Uri.parse("https://play.google" +
          ".com/store/apps/details?id=com.velririo.clickmoney"));
      startActivity(intent);
      finish();
    }
  }

  /**
   * Records the skip so checkVersion stops prompting; there the stored value is compared against
   * the server's latest version.
   */
  private void onSkipButtonSkipped() {
    PrefsHelper.storeSkippedVersion(this);
  }

  private int getVersionCode() {
    PackageInfo info = getPackageInfo();
    return info.versionCode;
  }

  /**
   * The info is fetched once and cached in the static field; a failed lookup is only logged and
   * leaves the cache empty, so the next call tries again.
   */
  private PackageInfo getPackageInfo() {
    if (pi == null) {
      try {
        pi = getPackageManager()
            .getPackageInfo(getPackageName(), 0);
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
    }
    return pi;
  }

  /**
   * Three paths: a user with zero points and no bound account gets the bound-accounts check, and
   * the intro is marked shown so it will not appear. If the deferred link was already handled, the
   * intro shows unless seen before; otherwise the deferred link is fetched, which falls back to
   * the intro when there is none.
   */
  private void handleFirstUseFlow() {
    if (PrefsHelper.getUserInfo(this).getCurrentPoints() == 0
        && !PrefsHelper.isUserAccountBound(this)) {
      // first time using, check if we have accounts already bound on user's device.
      handleDeviceBoundAccountsDialog();
      PrefsHelper.storeIntroShowed(this);
    } else if (PrefsHelper.getDefferedHandled(this)) {
      showIntroIfNeed();
    } else {
      registerAppDataLink();
    }
  }

  private void showIntroIfNeed() {
    if (!PrefsHelper.getIntroShowed(this)) {
      startActivity(new Intent(this, IntroActivity.class));
    }
  }

  /**
   * A fetched link is marked handled whether parsing succeeds or throws, so it is processed at
   * most once. A null link leaves the flag unset and only shows the intro, so the fetch runs again
   * on a later creation.
   */
  private void registerAppDataLink() {
    AppLinkData.fetchDeferredAppLinkData(this, new AppLinkData.CompletionHandler() {

      @Override
      public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
        if (appLinkData != null) {
          try {
            String urlData = appLinkData.getArgumentBundle().getString("com.facebook.platform" +
                ".APPLINK_NATIVE_URL");
            Uri uri = Uri.parse(urlData);

            String title = uri.getQueryParameter("title");
            String text = uri.getQueryParameter("text");
            String btnTxt = uri.getQueryParameter("button");

            handleCampaign(title, text, btnTxt, uri);
            PrefsHelper.storeDeferredHandled(HomeActivity.this);
          } catch (Exception e) {
            e.printStackTrace();
            PrefsHelper.storeDeferredHandled(HomeActivity.this);
          }
        } else {
          showIntroIfNeed();
        }
      }
    });
  }

  /**
   * Nothing happens when both title and text are empty; of the link's hosts only "iap" is acted
   * on, by logging an event and showing the campaign dialog.
   */
  private void handleCampaign(final String title, final String text,
                              final String btnText, Uri uri) {
    if (TextUtils.isEmpty(title) && TextUtils.isEmpty(text)) {
      return;
    }
    String host = uri.getHost();
    switch (host) {
      case "iap":
        ((Application) getApplication()).getTracker()
            .send(new HitBuilders.EventBuilder()
                .setCategory("廣告")
                .setAction("IAP_CAMPAIGN")
                .setLabel("秀Dialog")
                .build());
        showIapCampaignDialog(title, text, btnText);
        break;
      default:
        break;
    }
  }

  /**
   * Building the dialog is posted with runOnUiThread, so this is safe to call from the link
   * callback; any exception while building or showing it is only logged. Empty button text falls
   * back to the system OK label.
   */
  private void showIapCampaignDialog(final String title, final String text,
                                     final String btnText) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          new MaterialDialog.Builder(HomeActivity.this)
              .title(title)
              .content(text)
              .positiveText(TextUtils.isEmpty(btnText)
                  ? HomeActivity.this.getString(android.R.string.ok) : btnText)
              .negativeText(android.R.string.cancel)
              .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog,
                                    @NonNull DialogAction which) {
                  ((Application) getApplication()).getTracker().send(
                      new HitBuilders.EventBuilder()
                          .setCategory("廣告")
                          .setAction("IAP_CAMPAIGN")
                          .setLabel("帶我去小豬商城")
                          .build());
                  // On accept, the badge flag is stored before MissionItemUpdated is posted so
                  // listeners that reload see the new value; then tab 1, the missions tab, is
                  // selected.
                  PrefsHelper.storeShowPigMallBadge(HomeActivity.this, true);
                  EventBus.getDefault().post(new MissionItemUpdated());
                  AHBottomNavigation bottomNavigation = (AHBottomNavigation)
                      findViewById(R.id.bottomBar);
                  if (bottomNavigation != null) {
                    bottomNavigation.setCurrentItem(1);
                  }
                }
              })
              .show();
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    });
  }

  /**
   * Errors are ignored, and the dialog is shown only for a non-null, non-empty list.
   */
  private void handleDeviceBoundAccountsDialog() {
    boundAccountsSubscription = RetrofitManager.getUserService().getDeviceBoundAccountList(
        PrefsHelper.getAccessToken(HomeActivity.this))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<FBBindAccountListResponse>() {
          @Override
          public void onCompleted() {

          }

          @Override
          public void onError(Throwable e) {

          }

          @Override
          public void onNext(FBBindAccountListResponse response) {
            if (response.listAccounts != null
                && !response.listAccounts.isEmpty()) {
              showDeviceBoundAccountsDialog(response.listAccounts);
            }
          }
        });
  }

  /**
   * The positive button switches to tab 4, the mine tab; the list rows use AccountAdapter and are
   * not clickable.
   */
  private void showDeviceBoundAccountsDialog(List<UserAccount> list) {
    new MaterialDialog.Builder(this)
        .title(R.string.dialog_title_there_are_already_accounts)
        .content(R.string.dialog_content_there_are_already_accounts)
        .adapter(new AccountAdapter(list), null)
        .positiveText(R.string.text_go_bind)
        .positiveColorRes(R.color.colorPrimary)
        .onPositive(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            bottomNavigationBar.setCurrentItem(4);
          }
        })
        .show();
  }

  /**
   * Strictly less than, so an installed version equal to the force-update version is not forced.
   */
  private boolean isForceUpdate(int currentVersionCode, int forceUpdateVersion) {
    return currentVersionCode < forceUpdateVersion;
  }

  /**
   * Protected so a subclass can supply another layout; it must contain the toolbar, bottomBar and
   * contentContainer ids used here, since the bar is used without a null check.
   */
  protected int getLayoutResId() {
    return R.layout.activity_home;
  }

  /**
   * Every row uses one view type, and clicks and long clicks do nothing.
   */
  private static class AccountAdapter extends CommonRcvAdapter<UserAccount> {

    AccountAdapter(List<UserAccount> mList) {
      super(mList);
    }

    @Override
    public int getItemType(UserAccount data) {
      return 0;
    }

    @Override
    public AdapterItem createItem(int type) {
      return new AccountHolder();
    }

    @Override
    public void onListItemClicked(int position, UserAccount data) {

    }

    @Override
    public boolean onListItemLongClicked(int position, UserAccount data) {
      return false;
    }
  }

  /**
   * Row view for one bound account; the fields are filled by ButterKnife in bindViews.
   */
  static class AccountHolder implements AdapterItem<UserAccount> {
    @BindView(android.R.id.text1)
    TextView name;
    @BindView(android.R.id.text2)
    TextView email;
    @BindView(android.R.id.icon)
    CircleImageView avatar;
    @BindView(R.id.points)
    TextView points;

    @Override
    public void bindViews(View root) {
      ButterKnife.bind(this, root);
    }

    @Override
    public void setViews(View root) {
    }

    @Override
    public void handleData(UserAccount data, int position) {
      // With a URL the avatar loads with a placeholder. Without one, any earlier load on this
      // reused view is cancelled first so an old image cannot arrive later, then the default
      // avatar is set.
      if (!TextUtils.isEmpty(data.imgUrl)) {
        Picasso.with(avatar.getContext())
            .load(data.imgUrl)
            .placeholder(R.drawable.icon_avatar)
            .noFade()
            .into(avatar);
      } else {
        Picasso.with(avatar.getContext()).cancelRequest(avatar);
        avatar.setImageResource(R.drawable.icon_avatar);
      }

      // INVISIBLE rather than GONE keeps the row's layout the same whether or not a name is
      // present.
      if (!TextUtils.isEmpty(data.name)) {
        name.setVisibility(View.VISIBLE);
        name.setText(data.name);
      } else {
        name.setVisibility(View.INVISIBLE);
      }

      if (!TextUtils.isEmpty(data.email)) {
        email.setVisibility(View.VISIBLE);
        email.setText(data.email);
      } else {
        email.setVisibility(View.INVISIBLE);
      }

      // Points are always shown as a plain number.
      points.setText(String.valueOf(data.points));
    }

    @Override
    public int getLayoutResId() {
      return R.layout.list_item_bound_account;
    }
  }
}
