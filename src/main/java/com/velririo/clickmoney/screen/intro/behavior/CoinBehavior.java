/*
 * Drives the coin view from the welcome pager's scroll progress rather than from a clock. onCreate
 * builds five animators on a 10-second timeline, and onPlaytimeChange seeks them to a time derived
 * from the progress. Between progress 1 and 2 the coin moves right by the layout's width, drops 32
 * dp and grows to 1.7 times its size. Past 2 it fades from opacity 1 to 0.3. The animators are
 * only ever seeked, never started, so onCreate must have run before any progress change.
 */
package com.velririo.clickmoney.screen.intro.behavior;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.velririo.common.Utils;
import com.redbooth.WelcomeCoordinatorLayout;
import com.redbooth.WelcomePageBehavior;

public class CoinBehavior extends WelcomePageBehavior {

    /**
     * Nominal length onto which one page of scroll is mapped; one whole unit of progress equals
     * 10000 ms of play time.
     */
    public static final long DURATION = 10 * 1000;
    /**
     * Progress value at which the coin starts to move.
     */
    private static final int  INIT_TIME = 1;

    private ObjectAnimator objectAnimatorX;
    private ObjectAnimator objectAnimatorY;
    private ObjectAnimator scaleXAnimator;
    private ObjectAnimator scaleYAnimator;
    private ObjectAnimator objectAnimatorAlpha;

    @Override   // 初始化變數
    protected void onCreate(WelcomeCoordinatorLayout layout) {
        // The end x is the layout width read at creation time, so a later change in width does not
        // move the end point.
        objectAnimatorX = ObjectAnimator.ofFloat(getTargetView(),
                View.TRANSLATION_X, 0, coordinatorLayout.getWidth());
        objectAnimatorX.setDuration(DURATION);
        objectAnimatorX.setInterpolator(new LinearInterpolator());

        // 32 dp is converted to pixels so the drop is the same physical size on any screen
        // density.
        objectAnimatorY = ObjectAnimator.ofFloat(getTargetView(),
                View.TRANSLATION_Y, 0, Utils.convertDpToPx(getTargetView().getContext(), 32));
        objectAnimatorY.setDuration(DURATION);
        objectAnimatorY.setInterpolator(new LinearInterpolator());

        scaleXAnimator = ObjectAnimator.ofFloat(getTargetView(),
                View.SCALE_X, 1, 1.7f);
        scaleXAnimator.setDuration(DURATION);
        scaleXAnimator.setInterpolator(new LinearInterpolator());

        scaleYAnimator = ObjectAnimator.ofFloat(getTargetView(),
                View.SCALE_Y, 1, 1.7f);
        scaleYAnimator.setDuration(DURATION);
        scaleYAnimator.setInterpolator(new LinearInterpolator());

        objectAnimatorAlpha = ObjectAnimator.ofFloat(getTargetView(),
                View.ALPHA, 1.f, 0.3f);
        objectAnimatorAlpha.setDuration(DURATION);
        // A decelerating curve makes most of the fade happen early in its page.
        objectAnimatorAlpha.setInterpolator(new DecelerateInterpolator());
    }

    @Override   // 滑動到時間
    protected void onPlaytimeChange(WelcomeCoordinatorLayout coordinatorLayout, float scrollProgress, float playTime) {
        // Before the coin's page, everything is held at its start, so scrolling back restores the
        // coin fully.
        if (scrollProgress <= INIT_TIME) {
            objectAnimatorX.setCurrentPlayTime(0);
            objectAnimatorY.setCurrentPlayTime(0);
            scaleXAnimator.setCurrentPlayTime(0);
            scaleYAnimator.setCurrentPlayTime(0);
            objectAnimatorAlpha.setCurrentPlayTime(0);
        }
        else if (scrollProgress < INIT_TIME + 1) {
            // For example, progress 1.25 gives 0.25 × 10000 = 2500 ms: x at a quarter of the width
            // and scale 1.175. Alpha stays at its start, fully opaque.
            long time = (long) ((scrollProgress - INIT_TIME) * DURATION);
            objectAnimatorX.setCurrentPlayTime(time);
            objectAnimatorY.setCurrentPlayTime(time);
            scaleXAnimator.setCurrentPlayTime(time);
            scaleYAnimator.setCurrentPlayTime(time);
            objectAnimatorAlpha.setCurrentPlayTime(0);
        }
        else {
            objectAnimatorX.setCurrentPlayTime(DURATION);
            objectAnimatorY.setCurrentPlayTime(DURATION);
            scaleXAnimator.setCurrentPlayTime(DURATION);
            scaleYAnimator.setCurrentPlayTime(DURATION);
            // Movement and scale are pinned at their end while the fade follows the next page; for
            // example, progress 2.5 seeks the fade to 5000 ms.
            objectAnimatorAlpha.setCurrentPlayTime((long) ((scrollProgress - 1 - INIT_TIME) * DURATION));
        }
    }

}
