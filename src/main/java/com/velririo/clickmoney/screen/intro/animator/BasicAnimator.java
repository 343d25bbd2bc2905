/*
 * Builds short 300 ms property animations that return a view from whatever offset it has to its
 * resting state: translation to 0, rotation to 0 and alpha to 1. Subclasses combine these pieces
 * into the shared `animator` set in their constructors, and callers then use play, pause, resume
 * or isRunning on that one set.
 */
package com.velririo.clickmoney.screen.intro.animator;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

class BasicAnimator {

    /**
     * Shared set that each subclass fills while it is being constructed; every public method here
     * acts on it.
     */
    AnimatorSet animator;

    public BasicAnimator() {
        animator = new AnimatorSet();
    }

    /**
     * With a single target value, each ObjectAnimator starts from the view's current property
     * value, so the view slides vertically back to 0 while fading in to opacity 1. The 300 ms set
     * on the set applies to both children.
     */
    AnimatorSet getTranslationYAnimator(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(view,
                View.TRANSLATION_Y, 0);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view,
                View.ALPHA, 1);
        alphaAnimator.setInterpolator(new AccelerateInterpolator());
        animatorSet.playTogether(translationYAnimator, alphaAnimator);
        return animatorSet;
    }

    AnimatorSet getTranslationXAnimator(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(view,
                View.TRANSLATION_X, 0);
        // Eases in and out, unlike the vertical slide, which keeps the default curve.
        translationXAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.play(translationXAnimator);
        return animatorSet;
    }

    AnimatorSet getRotationAnimator(View view) {
        AnimatorSet rotationAnimatorSet = new AnimatorSet();
        rotationAnimatorSet.setDuration(300);
        ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(view,
                View.ROTATION, 0);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimatorSet.play(rotationAnimator);
        return rotationAnimatorSet;
    }

    public void play() {
        animator.start();
    }

    public boolean isRunning() {
        return animator.isRunning();
    }

    public void pause() {
        // AnimatorSet.pause and resume exist only from API 19 (KITKAT), so on older devices these
        // calls do nothing and the set keeps running.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            animator.pause();
        }
    }

    public void resume() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            animator.resume();
        }
    }

}
