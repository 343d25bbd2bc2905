package com.velririo.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * ImageView the user paints on with a finger, over the image it shows. Each finger stroke is kept
 * with its own colour and width, so undoOperation removes the strokes one by one, last first. The
 * drawing cache holds the image with the strokes.
 */
public class DrawingView extends AppCompatImageView {

    private static class Stroke {
        final Path path = new Path();
        final Paint paint;

        Stroke(int color, int width) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setColor(color);
            paint.setStrokeWidth(width);
        }
    }

    private final List<Stroke> mStrokes = new ArrayList<>();
    private Stroke mCurrentStroke;
    private int mDrawingColor = Color.BLACK;
    private int mDrawingStroke = 10;

    public DrawingView(Context context) {
        super(context);
    }

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Colour of the strokes drawn from now on.
     */
    public void setDrawingColor(int color) {
        mDrawingColor = color;
    }

    /**
     * Width in pixels of the strokes drawn from now on.
     */
    public void setDrawingStroke(int width) {
        mDrawingStroke = width;
    }

    public int getDrawingStroke() {
        return mDrawingStroke;
    }

    /**
     * Removes the last stroke; does nothing when there is none.
     */
    public void undoOperation() {
        if (!mStrokes.isEmpty()) {
            mStrokes.remove(mStrokes.size() - 1);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Stroke stroke : mStrokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mCurrentStroke = new Stroke(mDrawingColor, mDrawingStroke);
                mCurrentStroke.path.moveTo(x, y);
                // A tap without moving still leaves a dot.
                mCurrentStroke.path.lineTo(x, y);
                mStrokes.add(mCurrentStroke);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mCurrentStroke != null) {
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        mCurrentStroke.path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    mCurrentStroke.path.lineTo(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mCurrentStroke = null;
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }
}
