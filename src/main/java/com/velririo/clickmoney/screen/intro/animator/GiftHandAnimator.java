/*
 * Moves the hand view back to rest, sliding in x and y and unrotating all at once, and only when
 * that has finished slides and fades the gift view into place. The whole sequence is built in the
 * constructor, so play() can be called right after.
 */
package com.velririo.clickmoney.screen.intro.animator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.velririo.clickmoney.R;

public class GiftHandAnimator extends BasicAnimator {

    private final View rootView;

    public GiftHandAnimator(View rootView) {
        this.rootView = rootView;
        initializeAnimator();
    }

    private void initializeAnimator() {
        View handView = rootView.findViewById(R.id.hand);
        AnimatorSet giftYAnimator = getTranslationYAnimator(rootView.findViewById(R.id.gift));
        Animator handAnimator = getHandAnimators(handView);
        // The gift set starts when the hand set ends, so the gift runs from about 300 ms to 600
        // ms.
        animator.play(giftYAnimator).after(handAnimator);
    }

    private Animator getHandAnimators(View handView) {
        AnimatorSet handAnimatorSet = new AnimatorSet();
        AnimatorSet handXAnimator = getTranslationXAnimator(handView);
        AnimatorSet handYAnimator = getTranslationYAnimator(handView);
        Animator rotationAnimator = getRotationAnimator(handView);
        // Setting the interpolator on the returned set replaces the linear curve chosen in
        // getRotationAnimator with a decelerating one.
        rotationAnimator.setInterpolator(new DecelerateInterpolator());
        handAnimatorSet.playTogether(handXAnimator, handYAnimator, rotationAnimator);
        return handAnimatorSet;
    }

}
