package com.velririo.common.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A filled circle with centred text, optionally ringed by a border. It has no intrinsic size, so
 * it fills the bounds it is given (for example an ImageView's). Text with line breaks is drawn as
 * several centred lines.
 * <pre>
 * TextDrawable.builder().beginConfig().textColor(c).fontSize(px).withBorder(px).borderColor(c)
 *         .endConfig().buildRound("A", fillColor);
 * </pre>
 */
public class TextDrawable extends Drawable {

    private final String[] mLines;
    private final Paint mFillPaint;
    private final Paint mTextPaint;
    private final Paint mBorderPaint;
    private final int mFontSize;
    private final int mBorderWidth;
    private final RectF mRect = new RectF();

    private TextDrawable(Builder builder, String text, int color) {
        mLines = text.split("\n");

        mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(color);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(builder.mTextColor);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        mBorderWidth = builder.mBorderWidth;
        mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mBorderWidth);
        // Without a border colour the ring takes the text colour.
        mBorderPaint.setColor(builder.mBorderColorSet ? builder.mBorderColor : builder.mTextColor);

        mFontSize = builder.mFontSize;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        mRect.set(bounds);
        canvas.drawOval(mRect, mFillPaint);

        if (mBorderWidth > 0) {
            // The stroke is centred on its path, so the oval is inset by half of it to keep the
            // whole ring inside the bounds.
            float half = mBorderWidth / 2f;
            mRect.inset(half, half);
            canvas.drawOval(mRect, mBorderPaint);
        }

        // Without a font size the text is half the circle's height, shared by its lines.
        float fontSize = mFontSize > 0 ? mFontSize
                : Math.min(bounds.width(), bounds.height()) / 2f / mLines.length;
        mTextPaint.setTextSize(fontSize);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        // The block of lines is centred vertically; each baseline sits ascent below its line top.
        float top = bounds.exactCenterY() - lineHeight * mLines.length / 2f;
        for (int i = 0; i < mLines.length; i++) {
            canvas.drawText(mLines[i], bounds.exactCenterX(), top + i * lineHeight - fm.ascent, mTextPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        mFillPaint.setAlpha(alpha);
        mTextPaint.setAlpha(alpha);
        mBorderPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mFillPaint.setColorFilter(colorFilter);
        mTextPaint.setColorFilter(colorFilter);
        mBorderPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * beginConfig and endConfig only bracket the settings; they return the same builder.
     */
    public static class Builder {
        private int mTextColor = 0xffffffff;
        private int mFontSize = -1;
        private int mBorderWidth = 0;
        private int mBorderColor;
        private boolean mBorderColorSet = false;

        public Builder beginConfig() {
            return this;
        }

        public Builder textColor(int color) {
            mTextColor = color;
            return this;
        }

        /**
         * In pixels.
         */
        public Builder fontSize(int size) {
            mFontSize = size;
            return this;
        }

        /**
         * Border thickness in pixels.
         */
        public Builder withBorder(int thickness) {
            mBorderWidth = thickness;
            return this;
        }

        public Builder borderColor(int color) {
            mBorderColor = color;
            mBorderColorSet = true;
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        /**
         * @param color fill colour of the circle; 0 leaves it transparent
         */
        public TextDrawable buildRound(String text, int color) {
            return new TextDrawable(this, text, color);
        }
    }
}
