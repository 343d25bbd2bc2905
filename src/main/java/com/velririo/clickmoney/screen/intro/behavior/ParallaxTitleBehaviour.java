/*
 * Gives the title view a horizontal parallax by moving translationX linearly from argStart to
 * minus `translations`, seeking by the playTime the layout reports. A page with a left margin of 0
 * is handled as the first page, and any other page gets a start delay and a longer, wider
 * movement. The page must be measured and its layout params must be FrameLayout.LayoutParams, or
 * the cast fails.
 */
package com.velririo.clickmoney.screen.intro.behavior;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.redbooth.WelcomeCoordinatorLayout;
import com.redbooth.WelcomePageBehavior;

public class ParallaxTitleBehaviour extends WelcomePageBehavior {

    private static final int PARALLAX_FACTOR = 2;

    private ObjectAnimator parallaxAnimator;

    @Override
    protected void onCreate(WelcomeCoordinatorLayout coordinatorLayout) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getPage().getLayoutParams();
        long startDelay;
        long duration;
        long translations;
        float argStart;
        if (layoutParams.leftMargin == 0) {
            startDelay = 0;
            // For example, a page 1080 wide gives a duration of 1080 and a move from 0 to -540
            // that begins at playTime 0.
            duration = getPage().getMeasuredWidth();
            translations = duration / 2;
            argStart = 0;
        } else {
            // For example, a margin of 2160 in a layout 1080 wide gives a delay of 1080, a
            // duration of 2160 and a move from +1080 to -1080.
            startDelay = layoutParams.leftMargin - coordinatorLayout.getMeasuredWidth();
            duration = getPage().getMeasuredWidth() * PARALLAX_FACTOR;
            translations = duration / 2;
            argStart = translations;
        }
        float argEnd = -translations;
        parallaxAnimator = ObjectAnimator.ofFloat(getTargetView(), View.TRANSLATION_X, argStart, argEnd);
        parallaxAnimator.setInterpolator(new LinearInterpolator());
        parallaxAnimator.setTarget(getTargetView());
        parallaxAnimator.setStartDelay(startDelay);
        parallaxAnimator.setDuration(duration);
    }

    @Override
    protected void onPlaytimeChange(WelcomeCoordinatorLayout coordinatorLayout, float scrollProgress, float playTime) {
        long playTimeAfterDelay;
        // The delay is subtracted here because the seek is done by hand, so until playTime reaches
        // the delay the view is held at argStart.
        if (playTime >= parallaxAnimator.getStartDelay()) {
            playTimeAfterDelay = (long) (playTime - parallaxAnimator.getStartDelay());
        } else {
            playTimeAfterDelay = 0;
        }
        parallaxAnimator.setCurrentPlayTime(playTimeAfterDelay);
    }

}
