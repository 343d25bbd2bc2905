/*
 * Returns the discount view from its starting offset to its layout position while the user scrolls
 * from progress 2 to 3, moving in x and y together on a decelerating curve. Below 2 the view is
 * held at its start, and from 3 on it is held at rest. onCreate has to create the animators before
 * onPlaytimeChange seeks them.
 */
package com.velririo.clickmoney.screen.intro.behavior;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.redbooth.WelcomeCoordinatorLayout;
import com.redbooth.WelcomePageBehavior;

public class DiscountBehavior extends WelcomePageBehavior {

    public static final long DURATION = 10 * 1000;
    private static final int  INIT_TIME = 2;

    private ObjectAnimator objectAnimatorX;
    private ObjectAnimator objectAnimatorY;

    @Override
    protected void onCreate(WelcomeCoordinatorLayout coordinatorLayout) {

        // With one target value, the start is the view's own translation, read from the view when
        // the animator first sets up its values.
        objectAnimatorX = ObjectAnimator.ofFloat(getTargetView(), View.TRANSLATION_X, 0);
        objectAnimatorX.setDuration(DURATION);
        objectAnimatorX.setInterpolator(new DecelerateInterpolator());

        objectAnimatorY = ObjectAnimator.ofFloat(getTargetView(), View.TRANSLATION_Y, 0);
        objectAnimatorY.setDuration(DURATION);
        objectAnimatorY.setInterpolator(new DecelerateInterpolator());
    }

    @Override
    protected void onPlaytimeChange(WelcomeCoordinatorLayout coordinatorLayout, float scrollProgress, float playTime) {
        if (scrollProgress <= INIT_TIME) {
            objectAnimatorX.setCurrentPlayTime(0);
            objectAnimatorY.setCurrentPlayTime(0);
        }
        else if (scrollProgress < INIT_TIME + 1) {
            // For example, progress 2.4 gives 4000 ms, which is 40% of the time but more than 40%
            // of the distance because of the decelerating curve.
            long time = (long) ((scrollProgress - INIT_TIME) * DURATION);
            objectAnimatorX.setCurrentPlayTime(time);
            objectAnimatorY.setCurrentPlayTime(time);
        }
        else {
            objectAnimatorX.setCurrentPlayTime(DURATION);
            objectAnimatorY.setCurrentPlayTime(DURATION);
        }
    }

}
