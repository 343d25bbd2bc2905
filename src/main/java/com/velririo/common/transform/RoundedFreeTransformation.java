package com.velririo.common.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds only the chosen corners of a bitmap and leaves the others
 * square.
 */
public class RoundedFreeTransformation implements Transformation {

    public enum Corners {
        /**
         * Top-left and bottom-left.
         */
        LEFT
    }

    private final int radius;
    private final Corners corners;

    /**
     * @param radius corner radius in pixels
     */
    public RoundedFreeTransformation(int radius, Corners corners) {
        this.radius = radius;
        this.corners = corners;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        // The whole bitmap is drawn with round corners, then the corners that stay square are
        // painted over with plain rectangles.
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        switch (corners) {
            case LEFT:
                canvas.drawRect(width - radius, 0, width, height, paint);
                break;
        }

        // Picasso requires the source to be recycled when a new bitmap is returned.
        source.recycle();
        return output;
    }

    @Override
    public String key() {
        return "rounded_free(radius=" + radius + ", corners=" + corners + ")";
    }
}
