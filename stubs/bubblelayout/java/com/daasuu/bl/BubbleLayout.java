// Replacement for BubbleLayout (com.daasuu.bl), which no registry serves: only what this app
// uses. A FrameLayout drawn as a rounded speech bubble whose arrow points down from the middle
// of its bottom edge; app:bl_bubbleColor sets the fill (white by default).
package com.daasuu.bl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BubbleLayout extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF body = new RectF();
    private final float arrowHeight;
    private final float cornerRadius;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        arrowHeight = 8 * density;
        cornerRadius = 8 * density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BubbleLayout);
        paint.setColor(a.getColor(R.styleable.BubbleLayout_bl_bubbleColor, Color.WHITE));
        a.recycle();
        // The arrow is drawn below the content.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(),
                getPaddingBottom() + (int) arrowHeight);
        setWillNotDraw(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        body.set(0, 0, w, h - arrowHeight);
        path.reset();
        path.addRoundRect(body, cornerRadius, cornerRadius, Path.Direction.CW);
        path.moveTo(w / 2f - arrowHeight, body.bottom);
        path.lineTo(w / 2f, h);
        path.lineTo(w / 2f + arrowHeight, body.bottom);
        path.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
