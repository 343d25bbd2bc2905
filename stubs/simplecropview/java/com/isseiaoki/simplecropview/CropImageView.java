// Replacement for SimpleCropView (com.isseiaoki.simplecropview), which no registry serves: only
// the members this app calls. An ImageView that shows its image fitted and turned by
// rotateImage, with a crop frame the user drags (inside to move it, near a corner to resize it);
// getCroppedBitmap returns the framed part of the turned image at full resolution.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    public enum RotateDegrees {
        ROTATE_270D(270);

        private final int value;

        RotateDegrees(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private static final int OVERLAY_COLOR = 0xAA000000;

    private final Matrix imageMatrix = new Matrix();
    private final RectF imageRect = new RectF();
    private final RectF frame = new RectF();
    private final Paint overlayPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleSize;
    private final float minFrameSize;
    private int angle;
    private int touchMode;       // 0 none, 1 move, 2..5 corner (left-top, right-top, left-bottom, right-bottom)
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        handleSize = 24 * density;
        minFrameSize = 48 * density;
        overlayPaint.setColor(OVERLAY_COLOR);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Called by the ImageView constructor before this class's fields exist.
        if (imageRect != null) {
            angle = 0;
            layoutImage();
        }
    }

    /**
     * The image turns at once in this stub, while SimpleCropView animates the turn by default.
     */
    public void rotateImage(RotateDegrees degrees) {
        angle = (angle + degrees.getValue()) % 360;
        layoutImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    /**
     * Fits the turned image into the view and resets the frame to the whole image.
     */
    private void layoutImage() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            imageRect.setEmpty();
            frame.setEmpty();
            invalidate();
            return;
        }
        float width = drawable.getIntrinsicWidth();
        float height = drawable.getIntrinsicHeight();
        boolean sideways = angle % 180 != 0;
        float turnedWidth = sideways ? height : width;
        float turnedHeight = sideways ? width : height;
        float scale = Math.min(viewWidth / turnedWidth, viewHeight / turnedHeight);
        imageMatrix.reset();
        imageMatrix.postTranslate(-width / 2, -height / 2);
        imageMatrix.postRotate(angle);
        imageMatrix.postScale(scale, scale);
        imageMatrix.postTranslate(getPaddingLeft() + viewWidth / 2f, getPaddingTop() + viewHeight / 2f);
        imageRect.set(0, 0, width, height);
        imageMatrix.mapRect(imageRect);
        frame.set(imageRect);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null || imageRect.isEmpty()) {
            return;
        }
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        canvas.save();
        canvas.concat(imageMatrix);
        drawable.draw(canvas);
        canvas.restore();

        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, frame.top, overlayPaint);
        canvas.drawRect(imageRect.left, frame.bottom, imageRect.right, imageRect.bottom, overlayPaint);
        canvas.drawRect(imageRect.left, frame.top, frame.left, frame.bottom, overlayPaint);
        canvas.drawRect(frame.right, frame.top, imageRect.right, frame.bottom, overlayPaint);
        canvas.drawRect(frame, framePaint);
        float r = handleSize / 4;
        framePaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(frame.left, frame.top, r, framePaint);
        canvas.drawCircle(frame.right, frame.top, r, framePaint);
        canvas.drawCircle(frame.left, frame.bottom, r, framePaint);
        canvas.drawCircle(frame.right, frame.bottom, r, framePaint);
        framePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (imageRect.isEmpty()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchMode = hitTest(x, y);
                lastX = x;
                lastY = y;
                if (touchMode != 0) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return touchMode != 0;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    moveFrame(x - lastX, y - lastY);
                } else if (touchMode != 0) {
                    resizeFrame(x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = 0;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return false;
    }

    private int hitTest(float x, float y) {
        boolean left = Math.abs(x - frame.left) <= handleSize;
        boolean right = Math.abs(x - frame.right) <= handleSize;
        boolean top = Math.abs(y - frame.top) <= handleSize;
        boolean bottom = Math.abs(y - frame.bottom) <= handleSize;
        if (left && top) return 2;
        if (right && top) return 3;
        if (left && bottom) return 4;
        if (right && bottom) return 5;
        return frame.contains(x, y) ? 1 : 0;
    }

    private void moveFrame(float dx, float dy) {
        dx = Math.max(imageRect.left - frame.left, Math.min(dx, imageRect.right - frame.right));
        dy = Math.max(imageRect.top - frame.top, Math.min(dy, imageRect.bottom - frame.bottom));
        frame.offset(dx, dy);
    }

    private void resizeFrame(float x, float y) {
        float minWidth = Math.min(minFrameSize, imageRect.width());
        float minHeight = Math.min(minFrameSize, imageRect.height());
        if (touchMode == 2 || touchMode == 4) {
            frame.left = Math.max(imageRect.left, Math.min(x, frame.right - minWidth));
        } else {
            frame.right = Math.min(imageRect.right, Math.max(x, frame.left + minWidth));
        }
        if (touchMode == 2 || touchMode == 3) {
            frame.top = Math.max(imageRect.top, Math.min(y, frame.bottom - minHeight));
        } else {
            frame.bottom = Math.min(imageRect.bottom, Math.max(y, frame.top + minHeight));
        }
    }

    /**
     * The part of the image inside the frame, turned like on screen, at the image's own
     * resolution. Null when there is no image.
     */
    public Bitmap getCroppedBitmap() {
        Drawable drawable = getDrawable();
        if (drawable == null || imageRect.isEmpty()) {
            return null;
        }
        Bitmap source;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            source = ((BitmapDrawable) drawable).getBitmap();
        } else {
            source = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(source);
            drawable.setBounds(0, 0, source.getWidth(), source.getHeight());
            drawable.draw(canvas);
        }
        Matrix rotation = new Matrix();
        rotation.postRotate(angle);
        Bitmap turned = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), rotation, true);
        // The drawable may be a scaled copy of the bitmap, so map through the bitmap's own size.
        float toBitmap = (float) turned.getWidth() / imageRect.width();
        int left = Math.round((frame.left - imageRect.left) * toBitmap);
        int top = Math.round((frame.top - imageRect.top) * toBitmap);
        int width = Math.min(Math.round(frame.width() * toBitmap), turned.getWidth() - left);
        int height = Math.min(Math.round(frame.height() * toBitmap), turned.getHeight() - top);
        return Bitmap.createBitmap(turned, left, top, Math.max(1, width), Math.max(1, height));
    }
}
