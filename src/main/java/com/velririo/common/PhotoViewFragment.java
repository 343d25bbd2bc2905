/*
 * All zoom and pan state lives in one Matrix: the scale and scroll detectors change it,
 * applyMatrix pulls the photo back into the view after each change, and fitImage resets it and
 * records mFitScale, the lower zoom bound. Loading starts in onActivityCreated through Picasso,
 * which hides the progress view on either outcome. Fitting needs both the drawable and the view's
 * size, so whichever of the load callback and the layout listener comes last does it.
 */
package com.velririo.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.screen.CommonLightActivity;

/**
 * Shows one photo full screen on black, hosted in CommonLightActivity with its toolbar and status
 * bar hidden. The photo starts fitted to the screen; two fingers zoom it (up to 4 times), one
 * finger moves a zoomed photo, and a double tap fits it again.
 */
public class PhotoViewFragment extends BaseFragment {

    /**
     * Read back from the fragment's arguments in onActivityCreated.
     */
    public static final String KEY_IMAGE_URL = "key_image_url";

    /**
     * A bound relative to mFitScale, not an absolute scale: a photo fitted at 0.5 can reach 2.0.
     */
    private static final float MAX_ZOOM = 4f;

    private ImageView mImageView;
    private View mProgressView;
    /**
     * Changes reach the view only through setImageMatrix in fitImage and applyMatrix.
     */
    private final Matrix mMatrix = new Matrix();
    /**
     * Scale of the fitted photo; zooming stays between it and MAX_ZOOM times it.
     */
    private float mFitScale = 1f;

    public static Intent getLaunchIntent(Context context, String imageUrl) {
        Intent intent = new Intent(context, CommonLightActivity.class);
        intent.putExtra(CommonBaseActivity.KEY_FRAGMENT_NAME, PhotoViewFragment.class.getName());
        intent.putExtra(KEY_IMAGE_URL, imageUrl);
        return intent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_photo_view, container, false);
        mImageView = (ImageView) view.findViewById(R.id.common_photo_image);
        mProgressView = view.findViewById(R.id.common_photo_progress);
        setupGestures();
        // A new size (for example after the layout first happens) fits the photo again.
        mImageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only a change of size refits; a layout that merely moves the view keeps the
                // user's zoom and pan. The first layout, from zero size, counts as a change.
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    fitImage();
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast fails if the host is not an AppCompatActivity.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        // The flag hides the status bar for the whole host window, not just this fragment.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Missing arguments give a null URL.
        String imageUrl = getArguments() != null ? getArguments().getString(KEY_IMAGE_URL) : null;
        Picasso.with(getActivity()).load(imageUrl).into(mImageView, new Callback() {
            @Override
            public void onSuccess() {
                mProgressView.setVisibility(View.GONE);
                // Before the first layout the view has no size; the layout listener fits then.
                if (ViewCompat.isLaidOut(mImageView)) {
                    fitImage();
                }
            }

            @Override
            public void onError() {
                mProgressView.setVisibility(View.GONE);
                showUnknownErrorToast();
            }
        });
    }

    private void setupGestures() {
        final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getActivity(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float current = getCurrentScale();
                        // The target scale is clamped, then the factor that reaches it is derived:
                        // with mFitScale 0.5, current 1.8 and a pinch factor of 1.25, the target
                        // is min(2.25, 2.0) = 2.0 and the factor 2.0 / 1.8, about 1.11. Pinching
                        // in likewise stops at a factor that lands exactly on mFitScale.
                        float target = Math.max(mFitScale, Math.min(current * detector.getScaleFactor(), mFitScale * MAX_ZOOM));
                        float factor = target / current;
                        // Scaling around the focus keeps the point between the fingers in place
                        // before applyMatrix corrects the position.
                        mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                        applyMatrix();
                        return true;
                    }
                });
        final GestureDetector gestureDetector = new GestureDetector(getActivity(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                        // Scroll distances are the old position minus the new one, so they are
                        // negated to move the photo with the finger.
                        mMatrix.postTranslate(-distanceX, -distanceY);
                        applyMatrix();
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        fitImage();
                        return true;
                    }
                });
        mImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scaleDetector.onTouchEvent(event);
                // During a pinch the gesture detector gets no events, so two-finger movement does
                // not also pan.
                if (!scaleDetector.isInProgress()) {
                    gestureDetector.onTouchEvent(event);
                }
                // Every touch is consumed so the view keeps receiving the rest of the gesture.
                return true;
            }
        });
    }

    /**
     * Scales the photo to fit the view and centres it.
     */
    private void fitImage() {
        Drawable drawable = mImageView.getDrawable();
        // A colour drawable reports -1 as its size, and an unlaid view has width 0; either case
        // returns, and the later of onSuccess or the layout listener fits instead.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || mImageView.getWidth() == 0) {
            return;
        }
        RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, mImageView.getWidth(), mImageView.getHeight());
        // CENTER keeps the aspect ratio: a 2000 by 1000 photo in a 1000 by 1600 view scales by 0.5
        // to 1000 by 500 and is shifted down (1600 - 500) / 2 = 550.
        mMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        // Recorded on every refit, so the zoom limits follow the current view size.
        mFitScale = getCurrentScale();
        mImageView.setImageMatrix(mMatrix);
    }

    private float getCurrentScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        // The matrix is only ever scaled uniformly and translated, never rotated or skewed, so
        // MSCALE_X alone is the zoom.
        return values[Matrix.MSCALE_X];
    }

    /**
     * Keeps the photo on screen: a side narrower than the view is centred, a wider one may not
     * leave a gap at either edge.
     */
    private void applyMatrix() {
        Drawable drawable = mImageView.getDrawable();
        if (drawable == null) {
            return;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // rect now holds the photo's on-screen bounds under the current matrix.
        mMatrix.mapRect(rect);
        float width = mImageView.getWidth();
        float height = mImageView.getHeight();

        float dx;
        if (rect.width() <= width) {
            // Example: view 1000 wide, photo 600 wide with left at 100: dx = (1000 - 600) / 2 -
            // 100 = 100, so it spans 200 to 800.
            dx = (width - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            // A wider photo with a gap on the left is pulled left: left 50 and right 1550 in a
            // 1000 view give dx = -50.
            dx = -rect.left;
        } else if (rect.right < width) {
            // A wider photo with a gap on the right is pushed right: left -700 and right 800 in a
            // 1000 view give dx = 200.
            dx = width - rect.right;
        } else {
            dx = 0;
        }

        float dy;
        if (rect.height() <= height) {
            dy = (height - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < height) {
            dy = height - rect.bottom;
        } else {
            dy = 0;
        }

        // Both axes are corrected in one translate, after the gesture's own change, so the photo
        // never shows off centre or with a gap.
        mMatrix.postTranslate(dx, dy);
        mImageView.setImageMatrix(mMatrix);
    }
}
