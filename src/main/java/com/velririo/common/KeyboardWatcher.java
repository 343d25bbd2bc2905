package com.velririo.common;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard of an activity opens or closes. After each layout it compares the
 * window's visible area with the whole window: when more than a quarter of the height is covered
 * the keyboard counts as shown. The listener hears only changes. Call destroy when done.
 */
public class KeyboardWatcher {

    public interface OnKeyboardToggleListener {
        /**
         * @param keyboardSize covered height in pixels
         */
        void onKeyboardShown(int keyboardSize);

        void onKeyboardClosed();
    }

    private View mRootView;
    private OnKeyboardToggleListener mListener;
    private boolean mKeyboardShown = false;

    private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect visible = new Rect();
            mRootView.getWindowVisibleDisplayFrame(visible);
            int windowHeight = mRootView.getRootView().getHeight();
            int covered = windowHeight - visible.bottom;
            boolean shown = covered > windowHeight / 4;

            if (shown != mKeyboardShown) {
                mKeyboardShown = shown;
                if (mListener != null) {
                    if (shown) {
                        mListener.onKeyboardShown(covered);
                    } else {
                        mListener.onKeyboardClosed();
                    }
                }
            }
        }
    };

    public KeyboardWatcher(Activity activity) {
        mRootView = activity.findViewById(android.R.id.content);
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    public void setListener(OnKeyboardToggleListener listener) {
        mListener = listener;
    }

    public void destroy() {
        if (mRootView != null) {
            mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
            mRootView = null;
        }
        mListener = null;
    }
}
