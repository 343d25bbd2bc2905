/*
 * Shows a four-page welcome tour and closes when the user taps the done button. onCreate marks the
 * intro as shown, then sets up the page listener and adds the pages; a failure during that setup
 * is reported and ends the activity. The listener starts page animations lazily when pages at
 * index 1 and 2 are selected, and pauses the phone animation on moving to index 2.
 */
package com.velririo.clickmoney.screen.intro;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.screen.intro.animator.GiftHandAnimator;
import com.velririo.clickmoney.screen.intro.animator.PhoneAnimator;
import com.velririo.clickmoney.util.PrefsHelper;
import com.redbooth.WelcomeCoordinatorLayout;

public class IntroActivity extends AppCompatActivity {

    private WelcomeCoordinatorLayout coordinatorLayout;
    private PhoneAnimator phoneAnimator;
    private GiftHandAnimator giftHandAnimator;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Let the window extend beyond the screen decorations
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On API 19 and later, the layout may extend under the status and navigation bars.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        setContentView(R.layout.activity_app_intro_main);
        Button btnDone = (Button) findViewById(R.id.button);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntroActivity.this.finish();
            }
        });
        // Stored before page setup, so the intro counts as shown even if the setup below fails and
        // the activity closes.
        PrefsHelper.storeIntroShowed(IntroActivity.this);

        try {
            coordinatorLayout = (WelcomeCoordinatorLayout)findViewById(R.id.coordinator);

            initializeListeners();
            initializePages();
        } catch (Exception e){
            // Exceptions go to Crashlytics only in non-debuggable builds; the stack trace is
            // printed in every build before the activity finishes.
            if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
                Crashlytics.logException(e);
            }
            e.printStackTrace();
            finish();
        }
    }

    private void initializePages(){
        coordinatorLayout.addPage(
                R.layout.app_intro_page_1,
                R.layout.app_intro_page_2,
                R.layout.app_intro_page_3,
                R.layout.app_intro_page_4
        );
    }

    private void initializeListeners(){
        coordinatorLayout.setOnPageScrollListener(new WelcomeCoordinatorLayout.OnPageScrollListener() {
            @Override
            public void onPageSelected(View currentPage, int index) {
                // Indices other than 1 and 2 leave both animators as they are.
                switch (index){
                    case 1:
                        // The first arrival creates and plays the phone animation; later arrivals
                        // resume it after the pause done for index 2.
                        if (phoneAnimator == null){
                            phoneAnimator = new PhoneAnimator(coordinatorLayout);
                            phoneAnimator.play();
                        } else {
                            phoneAnimator.resume();
                        }
                        break;
                    case 2:
                        if (phoneAnimator != null && phoneAnimator.isRunning()){
                            phoneAnimator.pause();
                        }
                        // The gift-hand animation is created and played only on the first visit;
                        // later visits to this page leave it alone.
                        if (giftHandAnimator == null){
                            giftHandAnimator = new GiftHandAnimator(coordinatorLayout);
                            giftHandAnimator.play();
                        }
                        break;
                }
            }

            @Override
            public void onScrollPage(View page, float offset, float progress) {

            }
        });
    }
}
