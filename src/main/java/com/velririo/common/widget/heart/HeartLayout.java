package com.velririo.common.widget.heart;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Random;

/**
 * Overlay that floats hearts up from its bottom centre. Each heart drifts sideways, fades out
 * near the top and is removed when it gets there.
 */
public class HeartLayout extends FrameLayout {

    private static final int[] COLORS = {0xFFF44336, 0xFFE91E63, 0xFFFF9800, 0xFFFFC107, 0xFF9C27B0};
    private static final int HEART_SIZE_DP = 32;
    private static final int RISE_DURATION = 2000;
    /**
     * Gap between the starts of hearts sent together.
     */
    private static final int STAGGER = 150;

    private final Random mRandom = new Random();

    public HeartLayout(Context context) {
        super(context);
    }

    public HeartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeartLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sends count hearts up, one after another.
     */
    public void addHeart(int count) {
        int size = (int) (HEART_SIZE_DP * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            final HeartView heart = new HeartView(getContext(), COLORS[mRandom.nextInt(COLORS.length)]);
            LayoutParams lp = new LayoutParams(size, size);
            lp.leftMargin = (getWidth() - size) / 2;
            lp.topMargin = getHeight() - size;
            heart.setAlpha(0f);
            addView(heart, lp);

            // Up to a third of the width either way.
            float drift = (mRandom.nextFloat() - 0.5f) * getWidth() * 2f / 3f;
            ObjectAnimator rise = ObjectAnimator.ofPropertyValuesHolder(heart,
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f, -(getHeight() - size)),
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0f, drift),
                    // Fully shown at the start, gone at the top.
                    PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f));
            rise.setStartDelay(i * STAGGER);
            rise.setDuration(RISE_DURATION);
            rise.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    removeView(heart);
                }
            });
            rise.start();
        }
    }

    private static class HeartView extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();

        HeartView(Context context, int color) {
            super(context);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(color);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Two lobes meeting at the top centre and a point at the bottom centre.
            mPath.reset();
            mPath.moveTo(w / 2f, h * 0.3f);
            mPath.cubicTo(w * 0.5f, h * 0.05f, 0, h * 0.05f, 0, h * 0.35f);
            mPath.cubicTo(0, h * 0.6f, w * 0.35f, h * 0.75f, w / 2f, h * 0.95f);
            mPath.cubicTo(w * 0.65f, h * 0.75f, w, h * 0.6f, w, h * 0.35f);
            mPath.cubicTo(w, h * 0.05f, w * 0.5f, h * 0.05f, w / 2f, h * 0.3f);
            mPath.close();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(mPath, mPaint);
        }
    }
}
