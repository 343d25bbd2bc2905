/*
 * Plays a three-step intro on the phone screen. The download arrow slides and fades in at once,
 * the monster slides horizontally after a 200 ms wait, and the ad board and coin slide and fade in
 * together once the monster stops. The sequence is built in the constructor.
 */
package com.velririo.clickmoney.screen.intro.animator;

import android.animation.AnimatorSet;
import android.view.View;

import com.velririo.clickmoney.R;

public class PhoneAnimator extends BasicAnimator {

    private final View rootView;

    public PhoneAnimator(View rootView) {
        this.rootView = rootView;
        initializeAnimator();
    }

    private void initializeAnimator() {
        View downArrowView = rootView.findViewById(R.id.download_arrow);
        View boardView = rootView.findViewById(R.id.ad_board);
        View coinView = rootView.findViewById(R.id.coin);
        View monsterView = rootView.findViewById(R.id.monster);

        AnimatorSet arrowYAnimator = getTranslationYAnimator(downArrowView);
        AnimatorSet monsterXAnimator = getTranslationXAnimator(monsterView);
        AnimatorSet adboardYAnimator = getAdBoardSetAnimator(boardView, coinView);

        animator.play(arrowYAnimator);
        // after(200) puts a 200 ms delay in front of the monster, so it runs from 200 to 500 ms
        // and the board and coin run from 500 to 800 ms.
        animator.play(monsterXAnimator).after(200);
        animator.play(adboardYAnimator).after(monsterXAnimator);
    }

    /**
     * Board and coin each get the vertical slide plus fade-in, played at the same moment.
     */
    private AnimatorSet getAdBoardSetAnimator(View boardView, View coinView) {
        AnimatorSet boardAnimatorSet = new AnimatorSet();
        AnimatorSet boardAnimator = getTranslationYAnimator(boardView);
        AnimatorSet coinAnimator = getTranslationYAnimator(coinView);
        boardAnimatorSet.playTogether(boardAnimator, coinAnimator);
        return boardAnimatorSet;
    }

}
