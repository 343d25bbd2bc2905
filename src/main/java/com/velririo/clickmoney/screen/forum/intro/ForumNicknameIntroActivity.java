/*
 * Shows a three-page intro to forum nicknames, and the root background blends between three colors
 * as the pages scroll. The enter button goes straight to nickname input when the phone is already
 * verified. Otherwise it offers SMS verification, and a successful verification result also opens
 * nickname input. Page, listener and animator setup all run inside one try block. Any exception
 * there finishes the activity, and it is reported to Crashlytics only in non-debuggable builds.
 */
package com.velririo.clickmoney.screen.forum.intro;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.screen.auth.sms.SmsVerifyFragment;
import com.velririo.clickmoney.screen.forum.nickname.ForumNicknameInputFragment;
import com.velririo.clickmoney.util.PrefsHelper;
import com.redbooth.WelcomeCoordinatorLayout;

public class ForumNicknameIntroActivity extends AppCompatActivity {

  private static final int REQUEST_CODE_VERIFY_SMS = 200;

  private WelcomeCoordinatorLayout coordinatorLayout;
  private ValueAnimator backgroundAnimator;
  /**
   * The total scroll range is known only when the first scroll callback arrives, so the animator's
   * duration is set lazily at that point.
   */
  private boolean animationReady = false;
  private View vRoot;

  public static Intent getLaunchIntent(Context context) {
    return new Intent(context, ForumNicknameIntroActivity.class);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // FLAG_LAYOUT_NO_LIMITS on API 19 and above lets the layout extend behind the system bars, so
    // the colored background fills the whole screen.
    if (Build.VERSION.SDK_INT >= 19) {
      getWindow().setFlags(
          WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
          WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    setContentView(R.layout.activity_nickname_intro);

    vRoot = findViewById(R.id.root);

    Button btnEnter = (Button) findViewById(R.id.button);
    btnEnter.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (PrefsHelper.isUserPhoneVerified(ForumNicknameIntroActivity.this)) {
          // finish() removes the intro from the back stack, so pressing back from nickname input
          // does not return here.
          startActivity(ForumNicknameInputFragment.getLaunchIntent(ForumNicknameIntroActivity.this));
          finish();
        } else {
          showSmsVerifyRequiredDialog();
        }
      }
    });

    try {
      coordinatorLayout = (WelcomeCoordinatorLayout) findViewById(R.id.coordinator);
      initializePages();
      initializeListeners();
      initializeBackgroundTransitions();
    } catch (Exception e) {
      // The debuggable flag is tested with a bitmask; a non-zero result means a debug build.
      boolean isDebuggable = ( 0 != ( getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) );
      if (!isDebuggable) {
        Crashlytics.logException(e);
      }
      e.printStackTrace();
      finish();
    }
  }

  private void showSmsVerifyRequiredDialog() {
    new MaterialDialog.Builder(this)
        .content(R.string.dialog_content_sms_verify_required)
        .positiveText(android.R.string.ok)
        .negativeText(android.R.string.cancel)
        .onPositive(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            startActivityForResult(
                SmsVerifyFragment.getLaunchIntent(ForumNicknameIntroActivity.this),
                REQUEST_CODE_VERIFY_SMS);
          }
        })
        .show();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case REQUEST_CODE_VERIFY_SMS:
        // Any result other than RESULT_OK, such as the user backing out of verification, keeps the
        // intro open.
        if (resultCode == Activity.RESULT_OK) {
          startActivity(ForumNicknameInputFragment.getLaunchIntent(this));
          finish();
        }
        break;
      default:
        super.onActivityResult(requestCode, resultCode, data);
        break;
    }
  }

  private void initializePages() {
    coordinatorLayout.addPage(
        R.layout.forum_nickname_intro_1,
        R.layout.forum_nickname_intro_2,
        R.layout.forum_nickname_intro_3
    );
  }

  private void initializeListeners() {
    coordinatorLayout.setOnPageScrollListener(new WelcomeCoordinatorLayout.OnPageScrollListener() {
      @Override
      public void onScrollPage(View v, float progress, float maximum) {
        if (!animationReady) {
          animationReady = true;
          // Setting the duration to the scroll maximum maps scroll progress directly onto play
          // time. For example, with a maximum of 2000 and a progress of 1000, the fraction is 0.5,
          // and with three keyframes that lands on the middle color, light_pink.
          backgroundAnimator.setDuration((long) maximum);
        }

        backgroundAnimator.setCurrentPlayTime((long) progress);
      }

      @Override
      public void onPageSelected(View view, int position) {
      }
    });
  }

  private void initializeBackgroundTransitions() {
    Resources resources = getResources();

    final int biancaTransition = ResourcesCompat.getColor(resources, R.color.light_green_blue, getTheme());
    final int mauveTransition = ResourcesCompat.getColor(resources, R.color.light_pink, getTheme());
    final int elsieTransition = ResourcesCompat.getColor(resources, R.color.light_blue, getTheme());

    // ArgbEvaluator blends each channel between neighboring keyframes: the first color at fraction
    // 0, the second at 0.5 and the third at 1.
    backgroundAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), biancaTransition, mauveTransition, elsieTransition);

    backgroundAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animator) {
        vRoot.setBackgroundColor((int) animator.getAnimatedValue());
      }
    });

    // The starting background matches the animator's first color, so nothing jumps when the first
    // scroll callback arrives.
    vRoot.setBackgroundResource(R.color.light_green_blue);
  }
}
