/*
 * Switches a screen between a content view and a progress view, with or without fade animations,
 * and controls a spinner in the activity toolbar. Subclasses must call setupContentReference with
 * their root view before any switching, since it looks up all three views and marks the content as
 * shown. displayContent and hideContent both go through one private method that acts only when the
 * requested state differs from mContentShown, so repeated calls return false and change nothing.
 */
package com.velririo.common;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.velririo.clickmoney.R;

public abstract class BaseLoadingFragment extends BaseFragment {

    // The content view of the screen
    protected View mContentContainer;
    // The progress view of the screen
    protected View mProgressContainer;
    /**
     * Looked up in the activity's layout, not the fragment's. It is null when the activity has no
     * such view, and showToolbarProgress then does nothing.
     */
    private View mToolbarProgress;
    // Whether the content is being displayed.
    // This is because we can't called methods on our Fragment unless it is added to it's Activity
    // so this helps us track if we should call our show/hide content loading methods
    protected boolean mContentShown = false;

    /**
     * Needs the fragment to be attached, because the toolbar spinner is found through
     * getActivity().
     */
    protected void setupContentReference(View root) {
        mContentContainer = root.findViewById(R.id.base_contentContainer);
        mProgressContainer = root.findViewById(R.id.base_progressContainer);
        mToolbarProgress = getActivity().findViewById(R.id.progress_spinner);
        // The starting state is shown, so displayContent returns false and changes nothing until
        // hideContent has first switched to the progress view.
        mContentShown = true;
    }

    /**
     * Returns true only if the visible state actually changed.
     */
    public boolean displayContent() {
        // animate only while resumed
        if (this.isResumed()) {
            return setContentShown(true);
        } else {
            return setContentShownNoAnimation(true);
        }
    }

    public void hideContent(boolean animate) {
        setContentShown(false, animate);
    }

    private boolean setContentShown(boolean shown, boolean animate) {
        // Example: with mContentShown true, hideContent(true) flips the flag to false and fades
        // the views, while a second hideContent call finds the state equal and returns false
        // without touching them. The method also returns false when the fragment has no activity,
        // leaving the flag unchanged.
        if (mContentShown != shown && getActivity() != null) {
            mContentShown = shown;

            if (shown) {
                if (animate) {
                    final Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
                    // The progress view is hidden at once; only the content fades in.
                    mProgressContainer.setVisibility(View.GONE);
                    fadeIn.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            mContentContainer.setVisibility(View.VISIBLE); // Just to be safe
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mContentContainer.setVisibility(View.VISIBLE);
                        }
                    });
                    mContentContainer.startAnimation(fadeIn);
                } else {
                    mProgressContainer.setVisibility(View.GONE);
                    mContentContainer.setVisibility(View.VISIBLE);
                }
            } else {
                if (animate) {
                    // Hiding fades the progress view in and the content out together. The content
                    // ends INVISIBLE rather than GONE, so it keeps its space in the layout.
                    Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
                    fadeIn.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            mProgressContainer.setVisibility(View.VISIBLE); // Just to be safe
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mProgressContainer.setVisibility(View.VISIBLE);
                        }
                    });
                    mProgressContainer.startAnimation(fadeIn);

                    Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
                    fadeOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            mContentContainer.setVisibility(View.VISIBLE); // Just to be safe
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mContentContainer.setVisibility(View.INVISIBLE);
                        }
                    });
                    mContentContainer.startAnimation(fadeOut);
                } else {
                    mProgressContainer.setVisibility(View.VISIBLE);
                    mContentContainer.setVisibility(View.INVISIBLE);
                }
            }
            return true;
        }
        return false;
    }

    private boolean setContentShown(boolean shown) {
        return setContentShown(shown, true);
    }

    private boolean setContentShownNoAnimation(boolean shown) {
        return setContentShown(shown, false);
    }

    protected void showToolbarProgress(final boolean show) {
        if (mToolbarProgress != null && getActivity() != null) {
            // Posted to the UI thread, so it may be called from a worker thread such as
            // BaseHandlerFragment's background handler.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mToolbarProgress.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

}
