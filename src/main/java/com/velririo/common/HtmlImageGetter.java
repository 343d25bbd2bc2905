/*
 * Supplies images for HTML text: each image source gets an empty placeholder drawable at once, and
 * Picasso fills it asynchronously. When the bitmap arrives, the placeholder is sized to the
 * TextView's content width, keeping the image's aspect ratio. The text is then reassigned so the
 * TextView redraws with the new bounds. If the TextView has not been laid out yet, sizing waits
 * for its next global layout, because its width would still be 0.
 */
package com.velririo.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class HtmlImageGetter implements Html.ImageGetter{

    private Context mContext;
    private TextView mTextView;


    public HtmlImageGetter(TextView textView) {
        this.mContext = textView.getContext();
        this.mTextView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        BitmapDrawablePlaceHolder bp = new BitmapDrawablePlaceHolder();
        Picasso.with(mContext)
                .load(source)
                .into(bp);

        return bp;
    }

    /**
     * Serves both as the drawable placed in the text and as Picasso's load target; until a
     * drawable is set it draws nothing and keeps the default zero bounds.
     */
    private class BitmapDrawablePlaceHolder extends BitmapDrawable implements Target {

        protected Drawable drawable;

        @Override
        public void draw(final Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }

        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
            // Example: a TextView 720 px wide with 16 px padding on each side gives width 688, so
            // a 400×200 image gets height 200*688/400 = 344.
            int width = mTextView.getWidth()-mTextView.getPaddingLeft()-mTextView.getPaddingRight();
            int height = drawable.getIntrinsicHeight()*width/drawable.getIntrinsicWidth();
            drawable.setBounds(0, 0, width, height);
            // The placeholder's own bounds must match the inner drawable's, since the text layout
            // uses the placeholder's bounds to reserve space.
            this.setBounds(0, 0, width, height);
            if (mTextView != null) {
                // Reassigning the same text makes the TextView lay out its spans again using the
                // new bounds.
                mTextView.setText(mTextView.getText());
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
            if (ViewCompat.isLaidOut(mTextView)) {
                setDrawable(new BitmapDrawable(mContext.getResources(), bitmap));
            } else {
                mTextView.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @SuppressWarnings("deprecation")
                            @Override
                            public void onGlobalLayout() {

                                // The listener removes itself first so that it runs only once.
                                mTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                setDrawable(new BitmapDrawable(mContext.getResources(), bitmap));
                            }
                        });
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // Without an error drawable the placeholder stays empty and takes no space.
            if (errorDrawable != null) {
                setDrawable(errorDrawable);
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    }
}
