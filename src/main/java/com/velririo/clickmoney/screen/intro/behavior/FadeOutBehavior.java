/*
 * Fades the target view from opacity 1 to 0.3 as scroll progress crosses the one page that begins
 * at getInitTime(). Subclasses can override that method to move the fade to a later page. At or
 * below the start point the animator is left untouched, so the view keeps whatever alpha it was
 * last given.
 */
package com.velririo.clickmoney.screen.intro.behavior;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.redbooth.WelcomeCoordinatorLayout;
import com.redbooth.WelcomePageBehavior;

public class FadeOutBehavior extends WelcomePageBehavior {

    private static final long DURATION = 10 * 1000;

    private ObjectAnimator objectAnimatorAlpha;

    @Override   // 初始化變數
    protected void onCreate(WelcomeCoordinatorLayout coordinatorLayout) {
        objectAnimatorAlpha = ObjectAnimator.ofFloat(getTargetView(),
                View.ALPHA, 1.f, 0.3f);
        objectAnimatorAlpha.setDuration(DURATION);
        objectAnimatorAlpha.setInterpolator(new DecelerateInterpolator());
    }

    @Override   // 滑動到時間
    protected void onPlaytimeChange(WelcomeCoordinatorLayout coordinatorLayout, float scrollProgress, float playTime) {
        if (scrollProgress > getInitTime()) {
            if (scrollProgress < getInitTime() + 1){
                // For example, with a start of 0, progress 0.5 seeks to 5000 ms, halfway through
                // the timeline.
                long time = (long) ((scrollProgress - getInitTime()) * DURATION);
                objectAnimatorAlpha.setCurrentPlayTime(time);
            }
            else {
                objectAnimatorAlpha.setCurrentPlayTime(DURATION);
            }
        }
    }

    /**
     * Progress at which the fade begins; 0 makes it span the first page.
     */
    protected int getInitTime() {
        return 0;
    }

}
