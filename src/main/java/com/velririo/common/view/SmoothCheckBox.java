package com.velririo.common.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round check box. Unchecked it is a grey ring; checked it is a filled green circle with a white
 * tick. With animate, the fill grows from the centre and the tick is drawn in, or both shrink
 * away when unchecked.
 */
public class SmoothCheckBox extends View {

    private static final int DURATION = 250;
    private static final int COLOR_CHECKED = 0xFF4CAF50;
    private static final int COLOR_UNCHECKED = 0xFFBDBDBD;

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mTickPath = new Path();

    /**
     * 0 shows the unchecked state, 1 the checked one; values between are animation frames.
     */
    private float mProgress = 0f;
    private ValueAnimator mAnimator;

    public SmoothCheckBox(Context context) {
        super(context);
        init();
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SmoothCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(2 * density);
        mRingPaint.setColor(COLOR_UNCHECKED);

        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(COLOR_CHECKED);

        mTickPaint.setStyle(Paint.Style.STROKE);
        mTickPaint.setStrokeWidth(2 * density);
        mTickPaint.setStrokeCap(Paint.Cap.ROUND);
        mTickPaint.setStrokeJoin(Paint.Join.ROUND);
        mTickPaint.setColor(0xFFFFFFFF);
    }

    public void setChecked(boolean checked, boolean animate) {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        float target = checked ? 1f : 0f;
        if (animate) {
            mAnimator = ValueAnimator.ofFloat(mProgress, target);
            mAnimator.setDuration(DURATION);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mProgress = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            mAnimator.start();
        } else {
            mProgress = target;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f - mRingPaint.getStrokeWidth();

        canvas.drawCircle(cx, cy, radius, mRingPaint);
        if (mProgress <= 0f) {
            return;
        }
        canvas.drawCircle(cx, cy, radius * mProgress, mFillPaint);

        // The tick: a short stroke down to the bottom point, then a long one up to the right. It
        // is drawn up to the fraction of its length that mProgress gives.
        float unit = radius / 2f;
        float x0 = cx - unit, y0 = cy;
        float x1 = cx - unit / 4f, y1 = cy + unit * 3f / 4f;
        float x2 = cx + unit, y2 = cy - unit * 2f / 3f;
        float first = (float) Math.hypot(x1 - x0, y1 - y0);
        float second = (float) Math.hypot(x2 - x1, y2 - y1);
        float drawn = (first + second) * mProgress;

        mTickPath.reset();
        mTickPath.moveTo(x0, y0);
        if (drawn <= first) {
            float f = drawn / first;
            mTickPath.lineTo(x0 + (x1 - x0) * f, y0 + (y1 - y0) * f);
        } else {
            float f = (drawn - first) / second;
            mTickPath.lineTo(x1, y1);
            mTickPath.lineTo(x1 + (x2 - x1) * f, y1 + (y2 - y1) * f);
        }
        canvas.drawPath(mTickPath, mTickPaint);
    }
}
